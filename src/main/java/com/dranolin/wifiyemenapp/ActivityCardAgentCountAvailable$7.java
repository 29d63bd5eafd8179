package com.dranolin.wifiyemenapp;

import android.view.View;

/**
 * Closes the activity's confirmDialog, which must be non-null when this is clicked.
 */
class ActivityCardAgentCountAvailable$7 implements View.OnClickListener
{
    ActivityCardAgentCountAvailable activity;

    @Override
    public void onClick(View v)
    {
        activity.confirmDialog.cancel();
    }
}
