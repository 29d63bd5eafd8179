package com.dranolin.wifiyemenapp;

import android.view.View;

/**
 * Closes the receiver's dialog, which must be non-null when this is clicked.
 */
class MyAlarmReceiver$2 implements View.OnClickListener {
    MyAlarmReceiver receiver;
    @Override
    public void onClick(View v) {
        receiver.dialog.cancel();
    }
}
