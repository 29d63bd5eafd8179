package com.dranolin.wifiyemenapp;

import android.view.View;

class CancelClickListener implements  View.OnClickListener{
    ActivityManagementCustomer activity;

    @Override
    public void onClick(View v) {
        // showShareDialog replaces alertDialog, so the cancel closes the dialog just opened.
        activity.showShareDialog("Cancel");
        activity.alertDialog.cancel();
    }
}
