/*
 * Click listener that opens a share chooser for plain text made of the app name, a newline and
 * text. It is started from the activity's context, and any failure is reported through the
 * activity's toast. activity must be set before a click.
 */
package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

class ShareOnClickListener implements View.OnClickListener {
    String text;
    ActivityCardTypeShiping activity;

    @Override
    public void onClick(View v) {
        try {
            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_SEND);
            // The leading empty string turns the message into string concatenation, so a null text
            // shows as "null".
            myIntent.putExtra(Intent.EXTRA_TEXT, "" + activity.context.getString(R.string.app_name) + "\n" + text);
            myIntent.setType("text/plain");
            activity.context.startActivity(Intent.createChooser(myIntent, "إرسال محتوى رسالة " + activity.context.getString(R.string.app_name) + " بواسطة"));
            myIntent = null;
        } catch (Exception ex) {
            activity.showToast(ex.getMessage());
        }
    }
}
