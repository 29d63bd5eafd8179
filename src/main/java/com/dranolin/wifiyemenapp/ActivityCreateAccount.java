/*
 * Collects a phone number, a password and optional email, address and notes, checks them, and
 * posts them as JSON to a server endpoint through JSONClass. Signup takes two rounds. The first
 * request sends pendingId and code as -1. If the reply carries an ID above 1 or a fixed
 * confirmation phrase, a code dialog opens, and its OK button resends the same fields with that ID
 * and the typed code. The form values, pending ID, server notes and code dialog are static, so
 * they outlive one activity instance and let onStart reopen the dialog. A success phrase in the
 * reply saves the credentials locally and closes the screen.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCreateAccount extends AppCompatActivity {
    Context context;

    private ProgressDialog pDialog;
    /**
     * Number of entries in the last reply's array. It is only tested for being above zero, which
     * gates every follow-up action in the callback.
     */
    private int success = 0;

    JSONArray jsonArray;
    JSONObject currentJson;

    /**
     * Stays -1 while no request is pending. The server's "ID" replaces it. A value above 1 means a
     * confirmation code is awaited, and -66 selects the alert path.
     */
    static long pendingId = -1;
    /**
     * Sent as -1 with a fresh request. The code dialog sets it to the parsed confirmation code
     * before resending.
     */
    static long code=-1;
    /**
     * These values are static and are what onPostExecute sends. The code dialog resends them as
     * they are, without reading the form again.
     */
    static String userName = "";
    static String tellNo = "";
    static String email = "";
    static String address = "";
    static String notes = "";
    static String pass = "";
    static String confirmPass = "";
    /**
     * Holds the "notes" text of the last reply entry. The next step is chosen by checking it for
     * fixed phrases.
     */
    static String serverNotes = "";
    /**
     * Static, so onStart of a later instance can see that a dialog existed and show a fresh one.
     */
    static AlertDialog codeDialog;


    EditText codeSmsField,userNameField,tellNoField,emailField,addressField,notesField,passField,confirmPassField;
    Button createButton;
    /**
     * Created on the first background run and reused by later submissions from the same instance.
     */
    JSONClass  serverData;
    /**
     * Worked out again on every button press, just before it is read.
     */
    boolean connected=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        try {
            context=this;
            // Each hide has its own try, because either action bar may be absent. A throw here
            // must not skip the view lookups that follow.
            try{ getActionBar().hide();} catch(Exception er) {}
            try{  getSupportActionBar().hide();} catch(Exception er) {}
            codeSmsField=(EditText) findViewById(R.id.eTxtCodeSMS);
            userNameField=(EditText) findViewById(R.id.eTxtUserName);
            tellNoField=(EditText) findViewById(R.id.eTxtTellNo);
            tellNoField.requestFocus();
            emailField=(EditText) findViewById(R.id.eTxtEmail);
            addressField=(EditText) findViewById(R.id.eTxtAddress);
            notesField=(EditText) findViewById(R.id.eTxtNotes);
            passField=(EditText) findViewById(R.id.eTxtPass);
            confirmPassField=(EditText) findViewById(R.id.eTxtPass2);

            createButton = (Button) findViewById(R.id.btnCreate);
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Connectvitymanager
                        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        // Only mobile and Wi-Fi are checked. A connection of any other type, or a
                        // type the device lacks, counts as offline.
                        if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            connected = true;
                        }
                        else { connected = false; }
                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }
                        // The check runs on the trimmed text, so a value of only spaces counts
                        // as empty.
                        if (tellNoField.getText().toString().trim().equals("")) {
                            showToast("قم بإدخـال رقم الهاتف");
                            tellNoField.requestFocus();
                            return;
                        }

                        // The empty test is done before trimming. A value of only spaces takes the
                        // else branch and is sent as an empty string. For address and notes, that
                        // value is sent empty instead of as the placeholder.
                        if (emailField.getText().toString().equals("")) {
                            email="";
                        } else {email=emailField.getText().toString().trim().toString();}

                        // An empty address or empty notes is replaced by a fixed placeholder text,
                        // while an empty email stays empty.
                        if (addressField.getText().toString().equals("")) {
                            address="لايوجد";
                        } else {address=addressField.getText().toString().trim().toString();}

                        if (notesField.getText().toString().equals("")) {
                            notes="لايوجد";
                        } else {notes=notesField.getText().toString().trim().toString();}

                        if (passField.getText().toString().trim().equals("")) {
                            showToast("قم بإدخـال كلمة السر الخاصة بك");
                            passField.requestFocus();
                            return;
                        }
                        if (confirmPassField.getText().toString().trim().equals("")) {
                            showToast("قم بكتابة كلمة السر مرة أخرى لتأكيدها");
                            confirmPassField.requestFocus();
                            return;
                        }
                        // Trims, then removes every inner space, so "777 123 456" becomes
                        // "777123456". The result also becomes the user name.
                        tellNo=tellNoField.getText().toString().trim().toString().replace(" ","");
                        userName=tellNo;

                        // Both passwords are trimmed before they are compared and sent. Leading
                        // and trailing spaces never count toward a mismatch.
                        pass = passField.getText().toString().trim().toString();
                        confirmPass = confirmPassField.getText().toString().trim().toString();
                        if (!pass.toString().equals(confirmPass.toString())) {
                            showToast("عفواً ، كلمة السر غير متطابقة");
                            confirmPassField.requestFocus();
                            return;
                        } else {
                            // Resetting both values makes the server treat this as a new request,
                            // not as the confirmation of an earlier pending one.
                            pendingId = -1;
                            code = -1;
                            // The string argument is ignored by doInBackground.
                            new LoadJSONCreateAccount().execute("");
                        }
                    } catch (Exception er) {
                        showToast(er.getMessage());
                    }
                }
            });
        } catch (Exception er) {
            showToast(er.getMessage());
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs each time the activity comes to the front. It shows a fresh code dialog only if
            // a dialog has already been created, and either the last notes had the confirmation
            // phrase or an ID above 1 is pending.
            if (serverNotes.contains("تم إرسال رمز التأكيد") || pendingId > 1) {
                if (codeDialog != null) {
                    showCodeDialog("قم بإدخال رمز تأكيد طلب إنشاء مستخدم جديد الخاص بكم");
                }
            }
        } catch (Exception er) {
            showToast(er.getMessage());
        }
    }

    /**
     * Inflates a custom toast layout and shows it long and centred vertically. If that fails, it
     * falls back to a plain toast with the error text. The context field is set at the start of
     * onCreate, so it must be set before this is called.
     */
    void showToast(String text) {
        try {
            View layout = getLayoutInflater().inflate(R.layout.activity_anwar_toast, (ViewGroup) findViewById(R.id.anwar_toast_layout));
            TextView txt_msg = (TextView) layout.findViewById(R.id.txtToastMsg);
            txt_msg.setText(text);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        } catch (Exception er) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + er.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private Dialog mDialog;

    /**
     * Builds a title-less dialog from a custom layout with the given text. The cancelable flag
     * controls both the back button and touches outside.
     */
    public void showProgress(Context mContext, String message, boolean cancelable) {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        TextView dialogMessageTextView = (TextView) mDialog.findViewById(R.id.progress_text);
        dialogMessageTextView.setText(message);
        dialogMessageTextView.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * The reference is cleared after dismissing, so later calls, such as the one from onDestroy,
     * do nothing.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the progress dialog's window does not stay attached after the
        // activity is gone.
        hideProgress();
        super.onDestroy();
    }



    /**
     * The background step only makes sure a JSONClass exists. The request is built and sent from
     * onPostExecute on the main thread, and the reply comes back through the VolleyCallback. Each
     * path through onPostExecute and the success callback dismisses the progress dialog.
     */
    private class LoadJSONCreateAccount extends AsyncTask<String, String, String> {
        String  responseText=null;
        JSONObject jsonResponse=null;
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري التحقق من البيانات لتقديم طلب المستخدم الجديد...");
            pDialog.setCancelable(false);
            // The progress dialog cannot be cancelled, so the user cannot dismiss it while
            // waiting.
            showProgress(context, "جاري التحقق من البيانات لتقديم طلب المستخدم الجديد...", false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // responseText stays null unless the constructor throws. onPostExecute only stores
                // the returned text and builds the request either way.
                if(serverData!=null)
                {}
                else {
                    serverData=new JSONClass(context);
                }
            } catch (Exception er) {
                responseText ="There's an error, that's all I know right now.. :\n"+er.getMessage();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                this.responseText=result;
                // Together, pID and code mark the round. Both are -1 for a new request, and both
                // carry the server ID and the typed code for a confirmation. All other fields come
                // from the static values.
                JSONObject js = new JSONObject();
                js.put("versionApp", "4.8.43");
                js.put("pID", pendingId);
                js.put("code", code);
                js.put("userName", userName);
                js.put("tellNo", tellNo);
                js.put("email", email);
                js.put("address", address);
                js.put("notes", notes);
                js.put("pass", pass);
                // String concatenation turns a null result into the text "null" rather than
                // leaving the field null.
                js.put("userInfo", ""+MainActivity.user.getUserInfo());

                // The endpoint is the base address held by AnApp plus a fixed suffix. The same
                // suffix is the reply key read below.
                String connectURL=AnApp.anwar+"AEQC";
                serverData.AnServerData(Request.Method.POST, connectURL, js, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        // The reply must be a JSON object whose "AEQC" member is a string holding
                        // a JSON array. Each element of that array needs a long "ID" and a string
                        // "notes".
                        LoadJSONCreateAccount.this.responseText=result;
                        try {
                            try {
                                jsonResponse = new JSONObject(LoadJSONCreateAccount.this.responseText);
                                jsonArray = new JSONArray();
                                jsonArray =new JSONArray(jsonResponse.getString("AEQC"));
                            } catch (JSONException e) {
                                showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();

                                return;
                            } catch (Exception e) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage()+"_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();

                                return;
                            }

                            // With several entries, the last one's ID and notes win. An empty array
                            // shows nothing, so values from an earlier reply are not shown again.
                            success=jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                //extract the JSON object from the array
                                currentJson = jsonArray.getJSONObject(i);
                                // A missing or non-numeric "ID" throws JSONException here. The
                                // outer catch of the callback handles it.
                                pendingId = currentJson.getLong("ID");
                                serverNotes = currentJson.getString("notes");
                            }
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();

                            if (success > 0) {
                                if (pendingId > 1) {
                                    showCodeDialog("قم بإدخال رمز تأكيد طلب إنشاء مستخدم جديد الخاص بكم");
                                }
                                // ID -66 shows only the alert, whose OK button opens the store
                                // page. It skips the toast and all phrase checks.
                                if(pendingId==-66){
                                    showAlertDialog(serverNotes,true);}
                                else {
                                    showToast(serverNotes);
                                    if (serverNotes.contains("تم إرسال رمز التأكيد") || pendingId > 1) {
                                        showCodeDialog("قم بإدخال رمز تأكيد طلب إنشاء مستخدم جديد الخاص بكم");
                                    } else {
                                        // Reached only when no code is awaited. If the notes
                                        // contain the success phrase, the user name, phone and
                                        // password are saved in the local database, and resetForm
                                        // closes the activity.
                                        if (serverNotes.toString().replace("\n", " ").toString().contains("بنجاح")) {
                                            MainActivity.db.InsertUserInfo(userName, tellNo, pass);
                                            resetForm();
                                        }
                                    }
                                    if (serverNotes.contains("غير صحيح") && codeDialog != null) {
                                        codeDialog.cancel();
                                    }
                                }//else 66

                            }
                        } catch (Exception e) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n"+e.getMessage().toString());
                        }

                    }
                });
            } catch (Exception e) {
                // Catches failures while building or sending the request, such as serverData still
                // being null after a failed construction.
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n"+e.getMessage().toString());
            }

        }
    }//LoadJSONCreateAccount


        /**
         * Shows a non-cancelable dialog with the message, so OK is the only way out. The share
         * icon sends the app name and the message to a chooser. With state true, OK opens this
         * package's store page and resets MainActivity.user before closing.
         */
        void showAlertDialog(final String message, final boolean state) {
            try {
                LayoutInflater layoutInflater = null;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                layoutInflater = LayoutInflater.from(context);
                final View dialogView= layoutInflater.inflate(R.layout.activity_anwar_alert_dialog, null);
                final TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
                final Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
                ImageView imgSend=(ImageView) dialogView.findViewById(R.id.imgSend);
                imgSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)+"\n"+message);
                            intent.setType("text/plain");
                            context.startActivity(Intent.createChooser(intent,"إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة"));
                        } catch (Exception e) {
                            showToast(e.getMessage());
                        }
                        }
                });
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(state) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            startActivity(intent);
                            MainActivity.user.reset();
                        }
                        // Reads the field when clicked. That is the dialog assigned below, unless
                        // a later call has replaced it.
                        alertDialog.cancel();
                    }
                });
                txtMessage.setText(message);
                alertDialogBuilder.setView(dialogView);

                alertDialog = alertDialogBuilder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            }//try
            catch (Exception e) {
                showToast(e.getMessage());
            }
        }
    /**
     * The latest dialog built by showAlertDialog. CloseClickListener also cancels this one.
     */
    AlertDialog alertDialog=null;


    void showCodeDialog(final String message) {
        try {
            // Any visible code dialog is cancelled and the reference cleared first, so only the
            // newest one stays referenced.
            if(codeDialog!=null&&codeDialog.isShowing())
                codeDialog.cancel();
            codeDialog=null;

            LayoutInflater layoutInflater = null;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            layoutInflater = LayoutInflater.from(context);
            final View dialogView= layoutInflater.inflate(R.layout.activity_anwar_code_active, null);
            final TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
            final EditText eTxtCodeSMS=(EditText) dialogView.findViewById(R.id.eTxtCodeSMS);
            final Button btnOK=(Button) dialogView.findViewById(R.id.btnOK);
            final Button btnCancel=(Button) dialogView.findViewById(R.id.btnCancel);
            ImageView imgSend=(ImageView) dialogView.findViewById(R.id.imgSend);


            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing pendingId stops onStart from reopening the dialog through the ID
                    // test. The notes-phrase test can still reopen it.
                    pendingId=-1;
                    codeDialog.cancel();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                        if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                                (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            connected = true;
                        }
                        else {
                            connected = false;
                        }
                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return ;
                        }
                        // With pendingId -1 the typed code is ignored, and the resend goes out as
                        // a new request with code -1.
                        if(pendingId!=-1) {
                            if (eTxtCodeSMS.getText().toString().trim().equals("")) {
                                showToast("قم بإدخـال رمز التأكيد");
                                return;
                            }
                            // Input such as "12a4", or a number beyond the long range, throws
                            // NumberFormatException. The catch below shows it as a toast and no
                            // request is sent.
                            code=Long.parseLong(eTxtCodeSMS.getText().toString().trim());
                        }
                        else{
                            code=-1;
                        }
                        // The dialog stays open. The next reply decides whether it is replaced,
                        // cancelled or closed through resetForm.
                        new LoadJSONCreateAccount().execute("");
                    }
                    catch (Exception er){
                        showToast(er.getMessage());
                    }

                }
            });
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // Shares the app name and the dialog message through a chooser, the same
                        // way the alert dialog's share icon does.
                        intent.putExtra(Intent.EXTRA_TEXT, getBaseContext().getString(R.string.app_name)+"\n"+message);
                        intent.setType("text/plain");
                        startActivity(Intent.createChooser(intent,"إرسال محتوى رسالة "+getBaseContext().getString(R.string.app_name)+" بواسطة"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            txtMessage.setText(message);

            alertDialogBuilder.setView(dialogView);
            codeDialog = alertDialogBuilder.create();
            codeDialog.setCancelable(false);
            codeDialog.show();
        }//try
        catch (Exception e) {
            showToast(e.getMessage());
        }
    }


    /**
     * Clears every field, hides the SMS code field, cancels the code dialog and finishes the
     * activity. The static pendingId, code and serverNotes keep their values.
     */
    void resetForm() {
        userNameField.setText("");
        tellNoField.setText("");
        emailField.setText("");
        addressField.setText("");
        notesField.setText("");
        passField.setText("");
        confirmPassField.setText("");
        codeSmsField.setText("");
        codeSmsField.setVisibility(View.GONE);
        if(codeDialog!=null)
            codeDialog.cancel();
        finish();
    }
    /**
     * Title and body text shared by the collapsed and expanded notification layouts. The title is
     * shown with the current code appended.
     */
    public String    NOTIFICATION_TITLE="رمز تأكيد حسابكم";
    public String  CONTENT_TEXT="قم بالنقر على الإشعـار لإدخال رمز التأكيد الخاص بك\nيسعدنا تعاملكم معنا";

    Uri soundUri;
    /**
     * Posts a notification with custom collapsed and expanded views, both showing the time and the
     * title with the current code. The expanded view's two buttons start NotificationIntentService
     * with actions "left" and "right", each with its own request code. Tapping the notification
     * opens this activity.
     */
    private void sendNotification() {
        // The sound is a raw resource addressed through an android.resource URI built from the
        // package name.
        soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.one_sms);
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_expanded_notification);

        remoteViews.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        remoteViews.setTextViewText(R.id.notification_message, CONTENT_TEXT);
        remoteViews.setTextViewText(R.id.content_text, NOTIFICATION_TITLE + " : " + code);
        Intent leftIntent = new Intent(context, NotificationIntentService.class);
        leftIntent.setAction("left");
        remoteViews.setOnClickPendingIntent(R.id.left_button, PendingIntent.getService(context, 0, leftIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent rightIntent = new Intent(context, NotificationIntentService.class);
        rightIntent.setAction("right");
        remoteViews.setOnClickPendingIntent(R.id.right_button, PendingIntent.getService(context, 1, rightIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        RemoteViews remoteSmallViews = new RemoteViews(context.getPackageName(), R.layout.view_collapsed_notification);
        remoteSmallViews.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        remoteSmallViews.setTextViewText(R.id.content_text, NOTIFICATION_TITLE + " : " + code);

        // Notification Builder
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.bg_notify)
                .setContentTitle(NOTIFICATION_TITLE+ " : " + code)
                .setContentText(CONTENT_TEXT)
                .setAutoCancel(true).setSound(soundUri)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, ActivityCreateAccount.class), 0))
                .setCustomContentView(remoteSmallViews)
                .setCustomBigContentView(remoteViews)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses a fixed ID of 0, so a new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Same share action as the dialogs' share icons. Both activity and message must be assigned
     * before a click, because onClick reads activity without a null check.
     */
    static class ShareClickListener
        implements View.OnClickListener
    {
        String message;
        ActivityCreateAccount activity;

        @Override
        public void onClick(View v)
        {
            try
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, (new StringBuilder()).append(activity.getBaseContext().getString(R.string.app_name)).append("\n").append(message).toString());
                intent.setType("text/plain");
                activity.startActivity(Intent.createChooser(intent, (new StringBuilder()).append("\u0625\u0631\u0633\u0627\u0644 \u0645\u062D\u062A\u0648\u0649 \u0631\u0633\u0627\u0644\u0629 ").append(activity.getBaseContext().getString(R.string.app_name)).append(" \u0628\u0648\u0627\u0633\u0637\u0629").toString()));
            }
            catch(Exception e)
            {
                activity.showToast(e.getMessage());
            }
        }
    }

    /**
     * Cancels the activity's current alertDialog. activity must be set and an alert must have been
     * created before a click.
     */
    static class CloseClickListener
        implements View.OnClickListener
    {
        ActivityCreateAccount activity;

        @Override
        public void onClick(View v)
        {
            activity.alertDialog.cancel();
        }
    }
}
