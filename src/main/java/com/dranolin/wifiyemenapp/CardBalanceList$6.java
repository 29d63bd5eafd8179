package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

class CardBalanceList$6 implements View.OnClickListener {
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
            // sending is cleared only after startActivity returns. If anything above throws,
            // sending stays true.
            owner.sending = false;
        } catch (Exception ex) {
            owner.showToast(ex.getMessage());
        }
    }
}
