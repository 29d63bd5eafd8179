package com.dranolin.wifiyemenapp;

import android.view.View;

/**
 * Cancels the dialog, resets the shared user, then closes the menu. The user must be non-null.
 */
class ActivityAnAccMain$18 implements View.OnClickListener {
    ActivityAnAccMain activity;

    @Override
    public void onClick(View v)
    {
        activity.dialog.cancel();
        ActivityAnAccMain.user.reset();
        activity.finish();
    }
}
