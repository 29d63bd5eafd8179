package com.dranolin.wifiyemenapp;

import android.view.View;

/**
 * Closes the activity's current alert dialog.
 */
class ActivityCreateAccount$3
    implements View.OnClickListener
{
    ActivityCreateAccount activity;

    @Override
    public void onClick(View v)
    {
        activity.alertDialog.cancel();
    }
}
