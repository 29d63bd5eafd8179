package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

/**
 * Shares the captured message through the system chooser, prefixed with the app name and a
 * newline. Any exception is shown as a toast.
 */
class CardShipingList$2 implements View.OnClickListener {
    String val$message;
    CardShipingList this$0;

    @Override
    public void onClick(View v) {
        try {
            String appNameStr = this.this$0.context.getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.setAction("android.intent.action.SEND");
            sendIntent.putExtra("android.intent.extra.TEXT", this.this$0.context.getString(R.string.app_name) + "\n" + this.val$message);
            sendIntent.setType("text/plain");
            this.this$0.context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + this.this$0.context.getString(R.string.app_name) + " بواسطة"));
        } catch (Exception e) {
            this.this$0.showToast(e.getMessage());
        }
    }
}
