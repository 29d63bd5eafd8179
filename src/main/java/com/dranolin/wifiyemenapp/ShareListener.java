/*
 * Click handler that shares message as plain text through the system chooser, with the app name on
 * a line before it. showMessageDialog sets message and owner before attaching it.
 */
package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

class ShareListener implements View.OnClickListener {
    CardTypeInfoList owner;
    String message;

    @Override
    public void onClick(View view) {
        try{
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, owner.context.getString(R.string.app_name)+"\n"+message);
            sendIntent.setType("text/plain");
            owner.context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "+owner.context.getString(R.string.app_name)+" بواسطة"));
        }catch (Exception ex){
            // Failures, such as no app accepting the share, are shown as a toast.
            owner.showToast(ex.getMessage());
        }
    }
}
