/*
 * Polls a server every five seconds, on a background HandlerThread, for the result of the
 * operation whose id is in the static ID, and turns the reply into a notification, an alert dialog
 * or a stop. StartCheckCard posts a Runnable that reschedules itself; each tick runs
 * CheckForUpdates, which starts LoadJSON, and LoadJSON posts the ids to the CHKCSH endpoint and
 * parses the reply in its callback. The isRunning flag keeps ticks from starting overlapping
 * requests. StopCheckCard only removes the pending tick, so polling ends whenever any branch calls
 * it.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardService {

    public static String ringPath;
    public static String DBPath;

    Uri soundUri;
    String notes = "";
    /**
     * Both start at -1 and are sent as code and pID on every poll; cardId takes the ID of the last
     * card in a reply and keeps it across later polls, and only a value above -1 lets a reply
     * raise a notification.
     */
    long code = -1, cardId = -1;
    JSONObject currentCard;
    JSONArray cards;
    /**
     * Number of cards in the latest reply; StartCheckCard resets it to 0.
     */
    private int success = 0;

    public CardService() {

    }

    public CardService(Context context) {
        this.context = context;
    }

    /**
     * Shown in both custom layouts and the plain notification text; CONTENT_TEXT is overwritten
     * with a card's notes just before each notification.
     */
    public String NOTIFICATION_TITLE = "إشعار عملية شحن فئة شبكة واي فاي";
    public String CONTENT_TEXT = "قم بالنقر على الإشعـار للحصول على تفاصيل العملية الخاص بك" +
            "\nيسعدنا تعاملكم معنا";

    /**
     * Set while a LoadJSON round is being started so a tick arriving meanwhile returns at once;
     * onPostExecute's finally clears it as soon as the request is handed to dataClient, not when
     * the reply arrives.
     */
    private boolean isRunning;
    /**
     * Id of the operation being checked; 0 or below makes StartCheckCard do nothing and makes a
     * running tick stop polling.
     */
    public static long ID = -1;
    Context context;
    /**
     * Created lazily by the first LoadJSON run and reused by later polls.
     */
    JSONClass dataClient;

    private void CheckForUpdates() {
        if (isRunning)
            return;
        isRunning = true;
        // Checked again on every tick because ID is static and can change while a tick is already
        // scheduled.
        if (ID <= 0) {
            isRunning = false;
            StopCheckCard();
            return;
        }
        new LoadJSON().execute("");
    }

    private void sendNotification() {
        soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.an_notify);
        RemoteViews expandedView = new RemoteViews(context.getPackageName(),
                R.layout.view_expanded_notification);
        expandedView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(context,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        expandedView.setTextViewText(R.id.notification_message, CONTENT_TEXT);
        expandedView.setTextViewText(R.id.content_text, NOTIFICATION_TITLE);

        // register for intents on button clicks
        Intent leftIntent = new Intent(context, NotificationIntentService.class);
        leftIntent.setAction("left");
        // The distinct request codes 0 and 1 and the distinct actions keep the two PendingIntents
        // apart, so FLAG_UPDATE_CURRENT on one does not replace the other.
        PendingIntent leftPendingIntent = PendingIntent.getService(context, 0,
                leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.left_button, leftPendingIntent);

        Intent rightIntent = new Intent(context, NotificationIntentService.class);
        rightIntent.setAction("right");
        PendingIntent rightPendingIntent = PendingIntent.getService(context, 1,
                rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.right_button, rightPendingIntent);

        RemoteViews collapsedView = new RemoteViews(context.getPackageName(),
                R.layout.view_collapsed_notification);
        collapsedView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(context,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        collapsedView.setTextViewText(R.id.content_text, NOTIFICATION_TITLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(R.drawable.bg_notify).setContentTitle(NOTIFICATION_TITLE)
                .setContentText(CONTENT_TEXT).setAutoCancel(true).setSound(soundUri)

                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, ActivityCardSell.class), 0))

                .setCustomContentView(collapsedView).setCustomBigContentView(expandedView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        ActivityCardSell.isSell = false;

        // Polling is stopped before the notification is posted, so this check starts no further
        // request.
        StopCheckCard();

        NotificationManager notificationManager = ((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE));
        // From Android 8 a notification is shown only on a channel; the one MyAlarmReceiver uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH));
        // Uses the static index, which every StartCheckCard raises by one, so each started check
        // gets its own notification id instead of replacing the previous one.
        notificationManager.notify(index, notificationBuilder.build());
    }

    public static int index;
    /**
     * Delay in milliseconds between two polls.
     */
    private static final int interval = 5000;
    /**
     * Until StartCheckCard replaces it with a Handler on the worker thread's Looper, it is bound
     * to the thread that built this object.
     */
    Handler handler = new Handler();
    HandlerThread handlerThread;
    Looper looper;

    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            // The tick is rescheduled before checking, so a StopCheckCard inside CheckForUpdates
            // runs after the repost and removes it; in the other order one tick would stay queued
            // after a stop.
            handler.postDelayed(this, interval);
            CheckForUpdates();
        }
    };

    public void StartCheckCard() {
        try {
            if (ID <= 0)
                return;
            success = 0;
            index++;
            // A previous worker thread has its tick removed and is quit before a new one is made,
            // so a restart leaves only one looper polling.
            if (handlerThread != null) {
                StopCheckCard();
                handlerThread.quit();
                handlerThread = null;
            }
            handlerThread = new HandlerThread("MyHandlerThread");
            handlerThread.start();
            looper = handlerThread.getLooper();
            handler = new Handler(looper);
            handler.post(runnableCode);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    public void StopCheckCard() {
        handler.removeCallbacks(runnableCode);
    }

    /**
     * doInBackground only makes sure dataClient exists; the request is issued from onPostExecute
     * and its reply is handled in the Volley callback.
     */
    private class LoadJSON extends AsyncTask<String, String, String> {

        String result = null;
        JSONObject response = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (dataClient == null)
                    dataClient = new JSONClass(context);
            } catch (Exception ex) {
                // This text reaches onPostExecute only as its argument; if creation failed,
                // dataClient stays null and the request call throws into the outer catch, which
                // stops polling.
                result = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                this.result = result;
                final JSONObject jsonData = new JSONObject();
                jsonData.put("userID", "" + MainActivity.user.getAccountID());
                jsonData.put("pID", cardId);
                jsonData.put("code", code);
                jsonData.put("ID", ID);
                jsonData.put("userInfo", "" + MainActivity.user.getUserInfo());
                // The callback below runs later, after finally has already cleared isRunning.
                dataClient.AnServerData(Request.Method.POST, AnApp.anwar + "CHKCSH", jsonData, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        LoadJSON.this.result = result;
                        try {
                            try {
                                response = new JSONObject(result);
                                cards = new JSONArray();
                                // The reply must be an object whose CHKCSH field is a string
                                // holding a JSON array; any other shape lands in the catches below
                                // and stops polling.
                                cards = new JSONArray(response.getString("CHKCSH"));

                            } catch (JSONException jsonex) {
                                // A reply containing the fixed Arabic phrase checked here stops
                                // polling without a toast; other unparsable replies show a toast
                                // first.
                                if (!result.contains("دخول غير مصرح"))
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                StopCheckCard();
                                return;
                            } catch (Exception ex) {
                                StopCheckCard();
                                return;
                            }
                            success = cards.length();
                            if (cards.length() > 0) {
                                // Only the last card survives the loop: for cards with ID 7 then
                                // 9, cardId ends as 9 and notes holds the second card's notes.
                                for (int i = 0; i < cards.length(); i++) {
                                    currentCard = cards.getJSONObject(i);

                                    cardId = currentCard.getLong("ID");
                                    notes = currentCard.getString("notes");
                                }
                            } else {
                                // With an empty array the whole raw reply becomes notes and,
                                // unless it has the phrase, is shown in a dialog; polling then
                                // continues only if an earlier reply already set cardId.
                                notes = result;
                                if (notes.toString().replace("\n", " ").contains("دخول غير مصرح"))
                                    StopCheckCard();
                                else
                                    showAlertDialog(notes);
                            }
                            if (notes.toString().replace("\n", " ").contains("دخول غير مصرح")) {
                                StopCheckCard();
                                return;
                            }
                            // cardId still at -1 means no card has been seen, so polling stops;
                            // otherwise non-blank notes become the notification text, and
                            // sendNotification ends polling.
                            if (cardId <= -1)
                                StopCheckCard();
                            else if (!notes.toString().trim().equals("")) {
                                CONTENT_TEXT = notes;
                                sendNotification();
                            }
                            isRunning = false;
                        } catch (Exception ex) {
                            // An error while reading card fields shows a toast but does not stop
                            // polling.
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                isRunning = false;
                StopCheckCard();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            } finally {
                isRunning = false;
            }
        }
    }

    /**
     * Holds the last dialog that showAlertDialog built; the OK button and CloseClickListener
     * cancel this one.
     */
    AlertDialog dialog = null;

    /**
     * The dialog cannot be cancelled by back or outside touch, only by OK, and its send icon
     * shares the message, with the app name as first line, through a chooser; any error while
     * building it is swallowed.
     */
    void showAlertDialog(final String message) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
            View promptView = layoutInflaterAndroid.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = (TextView) promptView.findViewById(R.id.txtMessage);
            Button btnOK = (Button) promptView.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) promptView.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, (context.getString(R.string.app_name)
                                + "\n" + message));
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " +
                                context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception anex) {
                        showToast(anex.getMessage());
                    }
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            txtMessage.setText(message);
            dialogBuilder.setView(promptView);
            dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the message in the custom toast layout, centred vertically; if inflating or showing
     * fails, a plain long toast with the error text appears instead.
     */
    void showToast(final String message) {
        try {
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
            View promptView = layoutInflaterAndroid.inflate(R.layout.activity_anwar_toast, null);
            TextView errorTextview = (TextView) promptView.findViewById(R.id.txtToastMsg);
            errorTextview.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(promptView);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage()
                    , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shares message with the app name as first line; service and message must be assigned before
     * a click, since service.context is read on click.
     */
    static class ShareClickListener implements View.OnClickListener {
        String message;
        CardService service;

        @Override
        public void onClick(View v) {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, service.context.getString(R.string.app_name) + "\n" + message);
                sendIntent.setType("text/plain");
                service.context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + service.context.getString(R.string.app_name) + " بواسطة"));
            } catch (Exception e) {
                service.showToast(e.getMessage());
            }
        }
    }

    /**
     * Cancels service.dialog, which exists only after showAlertDialog has run.
     */
    static class CloseClickListener implements View.OnClickListener {
        CardService service;

        @Override
        public void onClick(View v) {
            service.dialog.cancel();
        }
    }
}
