/*
 * Dismisses the notification with ID 1 whenever a broadcast reaches it, through
 * NotificationManagerCompat; the intent itself is not read.
 */
package com.dranolin.wifiyemenapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationReceiver extends BroadcastReceiver {

    public static int ID =1;
    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        int NID = 1;
        notificationManager.cancel(NID);

    }
}
