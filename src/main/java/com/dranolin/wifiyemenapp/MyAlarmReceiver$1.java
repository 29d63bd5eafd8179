package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

/**
 * Shares the app name and message as plain text through a chooser. receiver and message must be
 * set before the first click.
 */
class MyAlarmReceiver$1 implements View.OnClickListener {
    String message;
    MyAlarmReceiver receiver;
    @Override
    public void onClick(View v) {

        try{

            Intent i = new Intent();
            String packageName =   receiver.context.getPackageName() ;

            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT,
                   receiver.context.getString(R.string.app_name) + "\n" + 	message);
            i.setType("text/plain");
            receiver.context.startActivity(Intent.createChooser(i,
            		"إرسال محتوى رسالة " +  receiver.context.getString(R.string.app_name) + " بواسطة"));

        }catch (Exception ex){
            receiver.showToast(ex.getMessage());
        }
    }
}
