/*
 * Sends shareText as plain text through the system share chooser, with the app name on the line
 * above it, using the linked activity's context. If building or starting the intent fails, the
 * activity's toast shows the error message.
 */
package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

class ShareClickListener implements View.OnClickListener {
    ActivityCardBalanceRptSellPointCard activity;
    String shareText;

    @Override
    public void onClick(View view) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + activity.context.getString(R.string.app_name) + "\n" + shareText);
            shareIntent.setType("text/plain");
            activity.context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + activity.context.getString(R.string.app_name) + " بواسطة"));
        } catch (Exception ex) {
            activity.showToast(ex.getMessage());
        }
    }
}
