/*
 * Each click flips the activity's searchOpen flag and updates the screen to match: it swaps the
 * icon, shows or hides the label and search box, and focuses the box when it opens.
 */
package com.dranolin.wifiyemenapp;

import android.view.View;

class SearchToggleListener implements View.OnClickListener {
    /**
     * This must be assigned before the first click, because onClick reads and writes the
     * activity's fields through it.
     */
    ActivityAnSuggession activity;

    @Override
    public void onClick(View v) {
        activity.searchOpen = !activity.searchOpen;

        if (activity.searchOpen) {
            activity.searchIcon.setImageResource(R.drawable.canecled);
            activity.searchLabel.setVisibility(View.GONE);
            activity.searchInput.setVisibility(View.VISIBLE);
            activity.searchInput.requestFocus();
        } else {
            activity.searchIcon.setImageResource(R.drawable.search_icon);
            activity.searchLabel.setVisibility(View.VISIBLE);
            activity.searchInput.setVisibility(View.GONE);
        }
    }
}
