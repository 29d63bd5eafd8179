package com.dranolin.wifiyemenapp;

import android.view.View;

/**
 * Closes the activity's alertDialog. It must be non-null here, because this call is not guarded.
 */
class ActivityAnwarNotifyForUsersInfo$7 implements View.OnClickListener {
    ActivityAnwarNotifyForUsersInfo activity;
    @Override
    public void onClick(View view) {
        activity.alertDialog.cancel();
    }
}
