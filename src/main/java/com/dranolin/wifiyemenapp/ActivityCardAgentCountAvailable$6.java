package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

/**
 * Shares text, prefixed by the app name and a newline, through the system chooser. activity and
 * text must be set before a click.
 */
class ActivityCardAgentCountAvailable$6 implements View.OnClickListener
{
    ActivityCardAgentCountAvailable activity;
    String text;
    @Override
    public void onClick(View v)
    {
        try {
            activity.context.getPackageName();
            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, activity.context.getString(R.string.app_name)+"\n"+text);
            intent.setType("text/plain");
            activity.context.startActivity(Intent.createChooser(intent, "إرسال محتوى رسالة "+ activity.context.getString(R.string.app_name)+" بواسطة"));

        } catch (Exception ex) {
            activity.showToast(ex.getMessage());
        }
    }
}
