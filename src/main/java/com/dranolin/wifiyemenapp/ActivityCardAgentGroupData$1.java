package com.dranolin.wifiyemenapp;

import android.view.View;

/**
 * Toggles between the title and the search field on each click. The activity field must be set
 * before the first click.
 */
class ActivityCardAgentGroupData$1 implements  View.OnClickListener{
    ActivityCardAgentGroupData activity ;
    @Override
    public void onClick(View view) {
        activity.searchOpen = !activity.searchOpen ;

        if (activity.searchOpen==true) {
            activity.searchToggleImage.setImageResource(R.drawable.canecled);
            activity.titleView.setVisibility(View.GONE);
            activity.searchField.setVisibility(View.VISIBLE);
            activity.searchField.requestFocus();
        } else {
            activity.searchToggleImage.setImageResource(R.drawable.search_icon);
            activity.titleView.setVisibility(View.VISIBLE);
            activity.searchField.setVisibility(View.GONE);

        }
    }
}
