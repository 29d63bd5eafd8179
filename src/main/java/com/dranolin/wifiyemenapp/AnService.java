/*
 * Android service that, once started, waits one interval on the main thread and then launches an
 * update check as an AsyncTask. The isDone flag lets only one check run at a time: checkForUpdates
 * clears it before starting LoadJSO, and onPostExecute sets it again in a finally block. onCreate
 * creates the Handler that onStartCommand posts to, so it must run first, and onDestroy removes
 * any pending post. Lifecycle steps report themselves through showToast.
 */
package com.dranolin.wifiyemenapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AnService extends Service {
    Context context;

    /**
     * The no-argument form, used when the system creates the service, makes the service itself the
     * context that showToast uses.
     */
    public AnService(){
        this.context = this;
    }
    /**
     * Lets a caller supply the context that showToast inflates and displays with.
     */
    public AnService(Context con)
    {
        context=con;
    }


    private int success = 0;

    private static final String TAG_BOOT_EXECUTE_SERVICE = "BOOT_BROADCAST_SERVICE";
    public static String url = "http://192.168.1.113:8091/WebService_JSON_Service.BL.WebService_JSON/";
    LoadJSO loader;
    private boolean isDone = true;
    public static String ServerName = "http://192.168.1.113:8091/WebService_JSON_Service.BL.WebService_JSON/";

    private String NOTIFICATION_TITLE = "هناك تعديل في أسعار صرف العملات";
    private String CONTENT_TEXT = "عزيزي  المستخدم ، لقد تم تعديل أسعار صرف العملات يرجى الاطلاع ع التعديل";

    /**
     * Skipped while a check is in flight; myTask runs on the thread whose looper the Handler took
     * in onCreate, and onPostExecute runs on the main thread, so the flag is touched from one
     * thread only.
     */
    void checkForUpdates(){
        if(isDone) {
            isDone = false;
            loader = new LoadJSO();
            loader.execute("");
        }
    }
    private class LoadJSO extends AsyncTask<String, String, String>
    {
        String errorMessage=null;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params)
        {
            try
            {
            }catch (Exception ex)
            {errorMessage="There's an error, that's all I know right now.. :";}
            return errorMessage;
        }


        @Override
        protected void onPostExecute(String jsonStr) {
            try {
                showToast("CheckForUpdates : onPostExecute");

            }catch (Exception ex) {
            }finally {
                // Resetting in finally keeps later checks possible even when the toast above
                // throws.
                isDone = true;
                showToast(""+isDone);
            }

        }
    }

    void showToast(String msg){
        try {
            LayoutInflater li = LayoutInflater.from(context);
            View toastlayout = li.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = (TextView) toastlayout.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(msg);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastlayout);
            toast.show();
        }catch (Exception ex)
        {Toast.makeText(context, "Show Toast Error :\n"+ex.getMessage(), Toast.LENGTH_LONG).show();}
    }

    public static String ringPath;
    public static String DBPath;

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            showToast("onCreate AnService");

            // Created here so it binds to the looper of the thread running onCreate;
            // onStartCommand and onDestroy both rely on it being set.
            mHandler = new Handler();
        }catch (Exception ex)
        {
            showToast("onCreate AnService Exception :\n"+ex.getMessage());
        }
    }
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();

            showToast("onDestroy AnService");

            // Drops a delayed run that has not fired yet, so no new check starts from this service
            // after it is destroyed.
            mHandler.removeCallbacks(myTask);
        }catch (Exception ex)
        {
            showToast("onDestroy AnService Exception :\n"+ex.getMessage());
        }
    }

    private static final int interval = 1000; // delay in milliseconds before the update check
    public Handler mHandler;
    private boolean isRunning;
    private Thread AnThrea;

    /**
     * Swallows any error so a failing check cannot crash the thread that runs the Handler.
     */
    private Runnable myTask = new Runnable() {
        public void run() {
            try {
                checkForUpdates();
            }catch (Exception ex) {}
        }};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            showToast("onStartCommand AnService");
            // Each start command queues one more delayed run of myTask; runs that overlap are held
            // back by the isDone guard in checkForUpdates.
            mHandler.postDelayed(myTask, interval);
            // Both paths return the start mode chosen by the Service default.
            return super.onStartCommand(intent, flags, startId);
        }catch (Exception ex)
        {
            showToast("onStartCommand AnService Exception :\n"+ex.getMessage());
            return super.onStartCommand(intent, flags, startId);
        }
    }

}
