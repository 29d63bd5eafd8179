/*
 * Switches ActivityCardAgentInfoData's action bar between title and search field on each click,
 * keeping the state in owner.searchOpen and swapping the icon between the cancel and search
 * images.
 */
package com.dranolin.wifiyemenapp;

import android.view.View;

class InfoDataSearchToggleListener implements View.OnClickListener {
    /**
     * Must be assigned before the first click, because onClick reads and writes its fields
     * directly.
     */
    ActivityCardAgentInfoData owner ;
    @Override
    public void onClick(View view) {
        owner.searchOpen = ! owner.searchOpen ;
        if(owner.searchOpen) {
            owner.searchToggleImage.setImageResource(R.drawable.canecled);
            owner.titleView.setVisibility(View.GONE);
            owner.searchField.setVisibility(View.VISIBLE);
            owner.searchField.requestFocus();
        } else {
            owner.searchToggleImage.setImageResource(R.drawable.search_icon);
            owner.titleView.setVisibility(View.VISIBLE);
            owner.searchField.setVisibility(View.GONE);
        }
    }
}
