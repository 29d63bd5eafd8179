package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.view.View;

class ShareClickListener implements View.OnClickListener {

   /**
    * activity and text must be set before a click, or the catch shows an error toast.
    */
   ActivityQuick activity;
    String text;

    @Override
    public void onClick(View view) {
        try{

            activity.context.getPackageName();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the app name, a newline, then text.
            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.context.getString(R.string.app_name) + "\n" +  text);
            shareIntent.setType("text/plain");
            activity.context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + activity.context.getString(R.string.app_name) + " بواسطة"));
        }catch (Exception e){
            activity.showToast(e.getMessage());
        }
    }
}
