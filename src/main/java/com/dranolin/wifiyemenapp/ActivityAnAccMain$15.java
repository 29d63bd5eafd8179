package com.dranolin.wifiyemenapp;

import android.view.View;

/**
 * Cancels the activity's dialog, which must be non-null when clicked.
 */
class ActivityAnAccMain$15 implements View.OnClickListener {
    ActivityAnAccMain activity;

    @Override
    public void onClick(View v)
    {
        activity.dialog.cancel();
    }
}
