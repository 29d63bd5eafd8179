package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

/**
 * Shares the app name, a newline, then text as text/plain through a chooser. Any exception is
 * shown as a toast.
 */
class CardBalanceList$1 implements View.OnClickListener {
    String text;
    CardBalanceList owner;

    @Override
    public void onClick(View v) {
        try {
            String packageName = owner.context.getPackageName();
            Intent stia1 = new Intent();
            stia1.setAction(Intent.ACTION_SEND);
            stia1.putExtra(Intent.EXTRA_TEXT, owner.context.getString(R.string.app_name) + "\n" + text);
            stia1.setType("text/plain");
            owner.context.startActivity(Intent.createChooser(stia1, "إرسال محتوى رسالة " + owner.context.getString(R.string.app_name) + " بواسطة"));
        } catch (Exception ex) {
            owner.showToast(ex.getMessage());
        }
    }
}
