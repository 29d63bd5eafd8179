/*
 * Click handler that shares text through an ACTION_SEND chooser as plain text, with the app name
 * and a newline before shareText. activity and shareText must be assigned before a click, and any
 * failure is shown through the activity's toast.
 */
package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

class ShareTextClickListener implements View.OnClickListener {

    ActivityAccountDetails activity;

    String shareText;

    @Override
    public void onClick(View v) {

        try{

            Intent share = new Intent();

            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT,activity. getBaseContext().getString(R.string.app_name)+"\n"+shareText);

            share.setType("text/plain");

            activity.startActivity(Intent.createChooser(share, "إرسال محتوى رسالة "+activity. getBaseContext().getString(R.string.app_name)+ " بواسطة"));

        }catch (Exception ex){
            activity.showToast(ex.getMessage());
        }
    }
}
