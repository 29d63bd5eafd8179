package com.dranolin.wifiyemenapp;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    ActivityQuick activity;

    @Override
    public void onClick(View view) {

        // alertDialog must be assigned before this listener fires.
        activity.alertDialog.cancel();
    }
}
