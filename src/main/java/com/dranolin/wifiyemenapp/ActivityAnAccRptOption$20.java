package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Same as ShareTextClickListener: app name, newline and shareText sent as plain text. Errors
 * surface as a toast on activity.
 */
class ShareTextClickListener2 implements View.OnClickListener {
    ActivityAnAccRptOption activity;
    String shareText;

    @Override
    public void onClick(View view) {
        try {
            Context context = activity.context;
            context.getPackageName();
            Intent t = new Intent();
            t.setAction(Intent.ACTION_SEND);
            t.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" +
                    shareText);
            t.setType("text/plain");
            context.startActivity(Intent.createChooser(t, "إرسال محتوى رسالة " +
                    context.getString(R.string.app_name) + " بواسطة"));
        } catch (Exception e) {
            activity.showToast(e.getMessage());
        }
    }
}
