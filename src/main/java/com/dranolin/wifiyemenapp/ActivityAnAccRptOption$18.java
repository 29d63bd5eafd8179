package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Shares the app name, a newline, then shareText as plain text through a system chooser. activity
 * must be set before a click.
 */
class ShareTextClickListener implements View.OnClickListener {
    ActivityAnAccRptOption activity;
    String shareText;

    @Override
    public void onClick(View view) {
        try {
            Context context = activity.context;
            context.getPackageName();
            Intent t = new Intent();
            t.setAction(android.content.Intent.ACTION_SEND);
            t.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                    + "\n" + shareText);
            t.setType("text/plain");
            context.startActivity(Intent.createChooser(t, "إرسال محتوى رسالة " +
                    context.getString(R.string.app_name) + " بواسطة"));
        } catch (Exception e) {
            activity.showToast(e.getMessage());
        }
    }
}
