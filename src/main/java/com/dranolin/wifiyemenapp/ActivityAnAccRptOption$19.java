package com.dranolin.wifiyemenapp;

import android.view.View;

/**
 * Closes the activity's options dialog. activity and its optionsDialog must be set before a click.
 */
class CancelOptionsClickListener implements View.OnClickListener {
    ActivityAnAccRptOption activity;

    @Override
    public void onClick(View view) {
        activity.optionsDialog.cancel();
    }
}
