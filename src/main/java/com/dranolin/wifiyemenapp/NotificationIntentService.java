package com.dranolin.wifiyemenapp;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Target of the "left" and "right" buttons of CardService's shipping notification. Both close
 * that notification, posted under CardService.index.
 */
public class NotificationIntentService extends IntentService {

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManagerCompat.from(this).cancel(CardService.index);
    }
}
