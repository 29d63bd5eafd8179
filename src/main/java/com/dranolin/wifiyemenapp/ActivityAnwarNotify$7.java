package com.dranolin.wifiyemenapp;

import android.view.View;

/**
 * Closes activity.alertDialog, which must already be assigned when the button is clicked.
 */
class ActivityAnwarNotify$7 implements View.OnClickListener {
    ActivityAnwarNotify activity;

    @Override
    public void onClick(View v) {
        activity.alertDialog.cancel();
    }
}
