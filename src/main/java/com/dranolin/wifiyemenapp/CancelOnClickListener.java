/*
 * Click listener that cancels the activity's alertDialog, so activity and that dialog must be set
 * first.
 */
package com.dranolin.wifiyemenapp;

import android.view.View;

class CancelOnClickListener implements View.OnClickListener {
    ActivityCardTypeShiping activity;
    @Override
    public void onClick(View v) {
        activity.alertDialog.cancel();
    }
}
