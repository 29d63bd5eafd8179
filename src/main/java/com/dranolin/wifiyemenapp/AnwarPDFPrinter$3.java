package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

/**
 * Shares messageText as plain text, prefixed by the app name, through a chooser. printer and
 * messageText must be set before a click.
 */
class AnwarPDFPrinter$3 implements View.OnClickListener {
    String messageText;
    AnwarPDFPrinter printer;

    @Override
    public void onClick(View v) {
        try {
            String ansPackageName = printer.context.getPackageName();
            Intent shareAppIntent = new Intent();
            shareAppIntent.setAction(Intent.ACTION_SEND);
            shareAppIntent.putExtra(Intent.EXTRA_TEXT, printer.context.getString(R.string.app_name) + "\n" + messageText);
            shareAppIntent.setType("text/plain");
            printer.context.startActivity(Intent.createChooser(shareAppIntent, "إرسال محتوى رسالة " + printer.context.getString(R.string.app_name) + " بواسطة"));
        } catch (Exception mEx) {
            printer.showToast(mEx.getMessage());
        }
    }
}
