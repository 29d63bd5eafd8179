/*
 * Click handler that cancels the confirmDialog of its assigned account activity; activity must be
 * set first.
 */
package com.dranolin.wifiyemenapp;

import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {

    ActivityAccountDetails activity;

    @Override
    public void onClick(View view) {
        activity.confirmDialog.cancel();
    }
}
