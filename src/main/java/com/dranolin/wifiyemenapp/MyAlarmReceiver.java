/*
 * Polls a server when a broadcast arrives and turns each item in the reply into a sound and a
 * system notification. onReceive loads the stored user through DBAdapter and builds a device
 * string in the static userInfo. When a phone number is stored and mobile or Wi-Fi is connected,
 * it starts LoadJSON. LoadJSON keeps the broadcast open with goAsync, creates the JSONClass helper
 * off the main thread, then POSTs tellNo and userInfo and parses the reply's "GUAN" list in the
 * callback. Each item's ID goes through the static index into showNotification, and the item count
 * updates MainActivity's badge when that view exists.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAlarmReceiver extends BroadcastReceiver {

    public static final String ACTION="com.anwarprogrammer.anwaralarmbackgrondserviceexample.alarm";
    public static final int REQUEST_CODE=12345;
    /**
     * These are static, so values set in onReceive are read by LoadJSON and shared with any other
     * receiver instance in the process.
     */
    public static String userName="";
    public static String userInfo="";
    public static String tellNo="";

    Uri soundUri;
    private int success = 0;
    Context context;
    String responseText="";
    public static DBAdapter db;
    public MediaPlayer ring;
    public static String ringPath,DBPath;
    /**
     * Static slot through which the loop hands the current item's ID to showNotification.
     */
    public static  int index;
    long currentId=-1;
    boolean connected = false;
    public static long ID=-1;

    /**
     * Default title and text; each item's "t" and "txt" overwrite them before a notification is
     * shown.
     */
    public String NOTIFICATION_TITLE ="إشعارات واي فاي" ;
    public String CONTENT_TEXT = "قم بالنقر على الإشعـار" + " للحصول على تفاصيل العملية الخاص بك" + "\nيسعدنا تعاملكم معنا";

    // JSON
    JSONClass jsonHelper;
    JSONArray items;
    JSONObject currentItem;
    //=================================
    private boolean isRunning;

    /**
     * Read by CloseClickListener, which cancels it.
     */
    AlertDialog dialog = null;

    @Override

    public void onReceive(final Context context, Intent intent) {
        // Stored so that playRing, showToast, the listeners and the request callback can reach a
        // Context after onReceive returns.
        this.context=context;

        try{
            this.db = new DBAdapter(context);
            // This must run before the reads below, because it fills db.userName and db.phoneNo.
            this.db.GetLocalUserInfo();
            // showNotification uses this as the notification sound, so it needs onReceive to have
            // run first on the same instance.
            this.soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.an_notify);
            this.userName=  db.userName.equals("") ? "" : this.db.userName ;
            this.tellNo=  db.phoneNo;

            if (userInfo.equals("")){
                // The string is built only while it is empty, so each process builds it once. It
                // is string concatenation, not addition: a fixed prefix followed by seven digits,
                // each the length of a Build field modulo 10. For example, a 7-character BOARD
                // adds "7" and a 12-character BRAND adds "2".
                userInfo = "700000000" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                        + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                        + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
            }

            // No request is made without a stored phone number. isRunning is an instance field
            // that starts false.
            if (!isRunning && !this.tellNo.equals("")) {

                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                // Network types 0 and 1 are ConnectivityManager's mobile and Wi-Fi types. A device
                // without a mobile radio has no type 0, which counts as not connected.
                if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
                        || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                } else
                    connected = false;

                // Returning here, before LoadJSON is constructed, means goAsync is never called
                // and the broadcast ends normally.
                if (!connected) return;

                // The empty argument is not read. doInBackground runs off the main thread, and
                // onPostExecute then sends the request from the main thread.
                new LoadJSON().execute("");
            }//end if isrunning

        }catch (Exception ex){
            // Any failure is only logged, and the broadcast ends without a request.
            ex.printStackTrace();
        }
    }//end onReceive

    /**
     * Drops the reference to an earlier player without stopping it. This is called once per reply
     * item, so several sounds can overlap; each player releases itself on completion.
     */
    void playRing(){

        if (ring!=null) ring = null;
        ring = MediaPlayer.create(this.context, R.raw.an_notify);
        ring.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        ring.start();
        ring.setLooping(false);
    }


    // show toast ...
    void showToast(String info){
        try {
            // Inflates the custom layout and puts info in its txtToastMsg view. If any step
            // throws, a plain long toast with the exception message is shown instead.
            LayoutInflater li = LayoutInflater.from(this.context);
            View toastsLayout = li.inflate(R.layout.activity_anwar_toast, null);
            TextView msg = (TextView)toastsLayout.findViewById(R.id.txtToastMsg);
            msg.setText(info) ;
            Toast toast = new Toast(this.context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastsLayout);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(this.context, "Show Toast Error :\n" + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    // .......................................
    // JSON CLASS

    private class LoadJSON extends AsyncTask<String, String, String>{

        /**
         * Stays null when the helper is built; otherwise it holds the error text.
         */
        String result = null;
        JSONObject response =null;
        // Taken while onReceive runs, so the broadcast stays open, and the process alive, until
        // the reply has been handled.
        final PendingResult pending = goAsync();
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(final String... params) {
            try {
                 // Created lazily on the background thread and then used by onPostExecute. The
                 // field belongs to the receiver, so a new receiver instance builds a new helper.
                 if (jsonHelper == null ){
                     jsonHelper = new JSONClass(context);
                 }

            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n"
                        + e.getMessage();
            }
            // onPostExecute sends the request even when this returns error text. If the helper is
            // still null, the call throws into the catch that finishes the broadcast.
            return result;
        }

        @Override
        protected void onPostExecute(final String s) {

            this.result = s;
            JSONObject parms = new JSONObject();
            try {

                // The body carries only these two keys, both read from the statics that onReceive
                // filled.
                parms.put("tellNo", MyAlarmReceiver.tellNo);
                parms.put("userInfo", MyAlarmReceiver.userInfo);


                // The reply arrives through onSuccessResponse, where pending is finished. If
                // sending throws instead, pending is finished in the catch below.
                jsonHelper.AnServerData(Request.Method.POST, AnApp.anwar + "GUAN", parms,
                        new JSONClass.VolleyCallback(){
                            @Override
                            public void onSuccessResponse(String result) {
                                // Runs once this reply has been handled, whichever way it returns.
                                new Handler(Looper.getMainLooper()).post(pending::finish);

                                LoadJSON.this.result = result;
                                try {
                                    // The reply must be a JSON object with a "GUAN" key. That
                                    // value is read with getString and parsed again, so it may be
                                    // an array or a string holding one. For example,
                                    // {"GUAN":"[{\"ID\":5,\"t\":\"A\",\"txt\":\"B\"}]"} yields one
                                    // item. Any other shape throws JSONException.
                                    LoadJSON.this.response = new JSONObject(result);

                                    MyAlarmReceiver.this.items = new JSONArray();

                                    MyAlarmReceiver.this.items = new JSONArray(LoadJSON
                                            .this.response.getString("GUAN"));

                                } catch (JSONException ex) {
                                    // A reply of the wrong shape ends handling here, with no
                                    // notification and no badge change.
                                    try {
                                        isRunning = false;
                                        if (result.contains("دخول غير مصرح")) {

                                        }
                                        return;
                                    } catch (Exception e) {
                                        isRunning = false;
                                        return;
                                    }
                                } catch (Exception ex){ // end of try ...
                                    try {
                                        isRunning = false;
                                        return;
                                    } catch (Exception e) {
                                        isRunning = false;
                                        return;
                                    }
                                }// ------------------------------------------------------------

                                try {

                                    // success counts the items, and that count is shown on the
                                    // badge.
                                    success = MyAlarmReceiver.this.items.length();
                                    ///////////////////////////////////////////////////
                                    if (MyAlarmReceiver.this.items.length() <=0){
                                        responseText = result;
                                        if (responseText.toString().toString().replace("\n", " ").toString()
                                                .contains("دخول غير مصرح")) {

                                            isRunning = false;
                                            return;

                                        }
                                    }//end if
                                    ///////////////////////////////////////////////////
                                    if (success > 0){

                                        // The badge is written only while MainActivity's static
                                        // LinearNotify is set; otherwise the count is not shown.
                                        if (MainActivity.LinearNotify !=null){

                                            MainActivity.txtNotifyCount.setText("" + success);
                                            MainActivity.txtNotifyCount.setVisibility(View.VISIBLE);
                                        }
                                    }
                                     //جلب البيانات......................................
                                    for (int i= 0; i < items.length(); i++){

                                        // Each item needs "ID", "t" and "txt". A missing key
                                        // throws, and the remaining items are skipped.
                                        currentItem = items.getJSONObject(i);

                                        // The (int) cast keeps the low 32 bits, so ID 5 gives
                                        // notification ID 5. Two items with the same ID share one
                                        // notification, and the later one replaces the earlier.
                                        // index must be set before showNotification runs, because
                                        // that method reads it.
                                        currentId = currentItem.getLong("ID");
                                        index = (int)currentId;

                                        playRing();
                                        //=============
                                        NOTIFICATION_TITLE = currentItem.getString("t");
                                        responseText = currentItem.getString("txt");
                                        CONTENT_TEXT= responseText ;
                                        // The title and text are stored in the fields first and
                                        // then passed in. Each item gets its own Intent for
                                        // ActivityAnwarNotify.
                                        showNotification(context,NOTIFICATION_TITLE,CONTENT_TEXT,
                                                new Intent(context, ActivityAnwarNotify.class));
                                    }// end for .......................................

                                } catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                //=========================
                                isRunning = false;

                                isRunning = false;
                            }
                        }
                );
            } catch (Exception e) {
                // Building the body or sending failed, so no callback will finish the broadcast;
                // it is finished here directly.
                isRunning = false;
                pending.finish();
            }
        }// end of postextecute
    }//---------------------------------------------

    /**
     * Posts a high-importance notification whose BigTextStyle lets long text expand. Tapping it
     * opens the given intent and removes the notification.
     */
    public void showNotification(Context context, String title, String text, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Taken from the static index that the caller's loop sets, not from a parameter.
        int  NOTIFICATION_ID = this.index ;

        String channelId = "channel-01";
        String channelName = "Channel Name";

        // Channels exist only from Android 8.0. Creating one again with the same ID keeps the
        // importance it already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }//end if
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context, channelId)
                //قوم بالتعديل حسب الصور المطلوبة ...
                .setSmallIcon(R.drawable.notify_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.bg_notify))
                .setContentTitle(title)
                .setContentText(text)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setColor( ContextCompat.getColor(context,R.color.colorPrimaryDark) )
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(text));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, and each call updates it with the latest intent's extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // Posting with an ID that is already shown replaces that notification.
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * receiver and message must be set before a click. The shared text is the app name, a line
     * break, then message.
     */
    static class ShareClickListener implements View.OnClickListener {
        String message;
        MyAlarmReceiver receiver;
        @Override
        public void onClick(View v) {

            try{

                Intent i = new Intent();

                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT,
                       receiver.context.getString(R.string.app_name) + "\n" + 	message);
                i.setType("text/plain");
                receiver.context.startActivity(Intent.createChooser(i,
                		"إرسال محتوى رسالة " +  receiver.context.getString(R.string.app_name) + " بواسطة"));

            }catch (Exception ex){
                // Any error while starting the chooser is shown as a toast through the receiver.
                receiver.showToast(ex.getMessage());
            }
        }
    }

    /**
     * Cancels the receiver's dialog, so receiver and its dialog field must both be set before a
     * click.
     */
    static class CloseClickListener implements View.OnClickListener {
        MyAlarmReceiver receiver;
        @Override
        public void onClick(View v) {
            receiver.dialog.cancel();
        }
    }
}
