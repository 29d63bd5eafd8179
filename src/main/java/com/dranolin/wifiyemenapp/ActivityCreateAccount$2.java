package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

/**
 * Share handler for the dialog text. It sends the app name and message as plain text through a
 * chooser.
 */
class ActivityCreateAccount$2
    implements View.OnClickListener
{
    String message;
    ActivityCreateAccount activity;

    @Override
    public void onClick(View v)
    {
        try
        {
            // The return value is discarded.
            activity.context.getPackageName();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", (new StringBuilder()).append(activity.getBaseContext().getString(R.string.app_name)).append("\n").append(message).toString());
            intent.setType("text/plain");
            activity.startActivity(Intent.createChooser(intent, (new StringBuilder()).append("\u0625\u0631\u0633\u0627\u0644 \u0645\u062D\u062A\u0648\u0649 \u0631\u0633\u0627\u0644\u0629 ").append(activity.getBaseContext().getString(R.string.app_name)).append(" \u0628\u0648\u0627\u0633\u0637\u0629").toString()));
        }
        catch(Exception e)
        {
            activity.showToast(e.getMessage());
        }
    }
}
