package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

/**
 * Shares the app name and message as plain text through the system chooser. activity and message
 * must be set before a click.
 */
class ActivityAnwarNotify$6 implements View.OnClickListener {
    ActivityAnwarNotify activity;
    String message;

    @Override
    public void onClick(View v) {
        try {
            String packageName = activity.context.getPackageName();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            intent.putExtra(Intent.EXTRA_TEXT,
                    activity.context.getString(R.string.app_name) + "\n"
                    + message
            );

            intent.setType("text/plain");
            activity.context.startActivity(Intent.createChooser(intent, "إرسال محتوى رسالة " + activity.context.getString(R.string.app_name) + " بواسطة"));
        } catch (Exception ex) {
            activity.showToast(ex.getMessage());
        }
    }
}
