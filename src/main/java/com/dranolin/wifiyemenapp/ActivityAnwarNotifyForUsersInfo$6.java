package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

/**
 * Shares shareText as plain text through the system chooser, headed by the app name and a newline.
 * activity and shareText must be set before the click.
 */
class ActivityAnwarNotifyForUsersInfo$6 implements View.OnClickListener {
    ActivityAnwarNotifyForUsersInfo activity;
    String shareText;
    @Override
    public void onClick(View view) {
        try{
            String pakeageName = activity.context.getPackageName();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, activity.context.getString(R.string.app_name) + "\n"+shareText );
            intent .setType("text/plain");
            activity.context.startActivity(Intent.createChooser(intent, "إرسال محتوى رسالة "+activity.context.getString(R.string.app_name)+" بواسطة"));
        }catch (Exception ex){activity.showToast(ex.getMessage());}
    }
}
