package com.dranolin.wifiyemenapp;

import android.view.View;

/**
 * Any choice other than 1 shows an error toast. The dialog is cancelled either way.
 */
class ChoiceClickListener implements View.OnClickListener {
    ActivityAnAccRptOption activity;
    int choice;

    @Override
    public void onClick(View view) {
        try {
            if (choice != 1)
                activity.showToast("خيار خاطئ");
            activity.optionsDialog.cancel();
        } catch (Exception e) {
            activity.showToast(e.getMessage());
        }
    }
}
