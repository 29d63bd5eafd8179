package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

/**
 * Share handler. It sends the app name, a newline, then shareText as plain text through the system
 * chooser.
 */
class ActivityAnAccMain$13 implements View.OnClickListener {
    String shareText;
    ActivityAnAccMain activity;

    @Override
    public void onClick(View v)
    {
        try
        {
            String shareBody = activity.context.getPackageName();
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            // A null shareText is sent as the text "null".
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                    activity.context.getString(R.string.app_name) + "\n" +
                            shareText);
            sharingIntent.setType("text/plain");
            activity.context.startActivity(Intent.createChooser(sharingIntent,
                    "إرسال محتوى رسالة " +
                            activity.context.getString(R.string.app_name) + " بواسطة")
            );
        }
        catch(Exception t)
        {
            activity.showToast(t.getMessage());
        }
    }
}
