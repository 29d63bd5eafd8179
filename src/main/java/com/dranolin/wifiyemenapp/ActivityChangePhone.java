/*
 * Sends a form of phone number, password, reason and notes to a server endpoint in up to two
 * rounds, the second carrying a numeric code the user types. The form button validates the fields,
 * copies them into static fields and starts LoadJSONChangePhone with pId and code both -1. That
 * task builds the JSON client in the background, then posts the static fields and reads the
 * reply's array, whose last entry sets pId and lastNotes. Those two values choose a link dialog, a
 * code-entry dialog or a message dialog, and the code dialog's OK resubmits with the typed code.
 * The request state is static, so it outlives one activity instance, and onStart uses it to reopen
 * the code dialog.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class ActivityChangePhone extends AppCompatActivity {
    /**
     * Set to this in onCreate; the dialogs, the progress dialog and the JSON client are all built
     * from it.
     */
    Context context;
    JSONObject currentItem;
    JSONArray itemsArray;
    JSONClass jsonClient;
    EditText tellNoEditText, codeEditText, userNameEditText, notesEditText, passEditText, changeReasonEditText;
    /**
     * These are static, and the task reads its request values from them rather than from the form.
     * After a submit, userName always equals tellNo.
     */
    static String userName = "", tellNo = "", notes = "", pass = "", changeReason = "";
    /**
     * The notes text from the last reply entry. onStart and the reply handler both test it for the
     * same fixed phrase to decide whether a code is expected.
     */
    static String lastNotes = "";
    /**
     * Static and never set back to null here, so onStart can tell that a code dialog was created
     * earlier in this process.
     */
    static AlertDialog codeDialog;
    /**
     * A value of -1 means no pending request (pId) or no typed code (code). pId comes from the
     * reply's ID: values above 1 lead to the code dialog, and -66 leads to the link dialog.
     */
    static long code = -1,pId = -1;
    Button changePhoneButton;
    Uri soundUri;
    private Dialog mDialog;
    private ProgressDialog pDialog;
    boolean connected = false;
    /**
     * Number of entries in the last parsed reply array; only a positive count lets a dialog be
     * shown.
     */
    private int success = 0;
    /**
     * Shared by showMessageDialog and showLinkDialog. The reply handler checks it to decide
     * whether resetForm must wait until this dialog is cancelled.
     */
    AlertDialog alertDialog = null;
    public String NOTIFICATION_TITLE = "\u0631\u0645\u0632 \u062a\u0623\u0643\u064a\u062f \u062d\u0633\u0627\u0628\u0643\u0645";
    public String CONTENT_TEXT = "\u0642\u0645 \u0628\u0627\u0644\u0646\u0642\u0631 \u0639\u0644\u0649 \u0627\u0644\u0625\u0634\u0639\u0640\u0627\u0631 \u0644\u0625\u062f\u062e\u0627\u0644 \u0631\u0645\u0632 \u0627\u0644\u062a\u0623\u0643\u064a\u062f \u0627\u0644\u062e\u0627\u0635 \u0628\u0643\n\u064a\u0633\u0639\u062f\u0646\u0627 \u062a\u0639\u0627\u0645\u0644\u0643\u0645 \u0645\u0639\u0646\u0627";
    /**
     * Sent unchanged as the userInfo field of each request.
     */
    public static String phoneInfo = "";

    /**
     * Posts a notification that shows the current code in both its collapsed and expanded custom
     * layouts. Notification id 0 is fixed, so each call replaces the previous notification instead
     * of adding another.
     */
    private void sendNotification() {
        // The sound URI is built from the package name and the raw resource id, so it points at a
        // sound bundled in this app.
        soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.an_notify);
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews notificationView = new RemoteViews(context.getPackageName(),
                R.layout.view_expanded_notification);
        // FORMAT_SHOW_TIME gives the time of day only, with no date.
        notificationView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        notificationView.setTextViewText(R.id.notification_message, CONTENT_TEXT);
        notificationView.setTextViewText(R.id.content_text, NOTIFICATION_TITLE + " : " + code);
        // The left and right buttons reach NotificationIntentService under the actions "left" and
        // "right". The different actions and request codes 0 and 1 keep the two PendingIntents
        // separate, so FLAG_UPDATE_CURRENT cannot merge them.
        Intent leftIntent = new Intent(context, NotificationIntentService.class);
        leftIntent.setAction("left");
        PendingIntent pendingLeftIntent = PendingIntent.getService(context, 0,
                leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.left_button, pendingLeftIntent);
        Intent rightIntent = new Intent(context, NotificationIntentService.class);
        rightIntent.setAction("right");
        PendingIntent pendingRightIntent = PendingIntent.getService(context, 1,
                rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.right_button, pendingRightIntent);
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews notificationCollapsedView = new RemoteViews(context.getPackageName(),
                R.layout.view_collapsed_notification);
        notificationCollapsedView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        notificationCollapsedView.setTextViewText(R.id.content_text, NOTIFICATION_TITLE + " : " + code);

        // Create Notification using NotificationCompat.Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                // Set Icon
                .setSmallIcon(R.drawable.bg_notify)
                .setContentTitle(NOTIFICATION_TITLE + " : " + code)
                .setContentText(CONTENT_TEXT)
                // Dismiss Notification
                .setAutoCancel(true)
                .setSound(soundUri)
                // Set PendingIntent into Notification
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, ActivityChangePhone.class), 0))
                // Set RemoteViews into Notification
                .setCustomContentView(notificationCollapsedView)
                .setCustomBigContentView(notificationView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        // Get Notification Manager
        NotificationManager notificationmanager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Build Notification with Notification Manager
        notificationmanager.notify(0, builder.build());
    }

    /**
     * Shows a message with OK and share actions, keeping only one such dialog at a time. It cannot
     * be dismissed by back or outside taps, and any exception while building it is shown as a toast.
     */
    void showMessageDialog(String msg) {
        try {
            // Cancelling the old dialog before building a new one keeps at most one message dialog
            // on screen.
            if (alertDialog != null) {
                if (alertDialog.isShowing()) alertDialog.cancel();
            }
            alertDialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View v = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView myMsg = (TextView) v.findViewById(R.id.txtMessage);
            Button btnOK = (Button) v.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) v.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name, a newline, then the message.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getBaseContext().getString(R.string.app_name) + "\n" + msg);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "\u0625\u0631\u0633\u0627\u0644 \u0645\u062d\u062a\u0648\u0649 \u0631\u0633\u0627\u0644\u0629 " + getBaseContext().getString(R.string.app_name) + " \u0628\u0648\u0627\u0633\u0637\u0629"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling, rather than dismissing, fires any OnCancelListener attached
                    // later by the reply handler, and that listener is what runs resetForm after a
                    // successful reply.
                    alertDialog.cancel();

                }
            });
            myMsg.setText(msg);
            builder.setView(v);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Same layout and share action as showMessageDialog, but built from context and stored in
     * alertDialog as the newest dialog. When isUpdate is true, OK first opens the store page for
     * this package and calls MainActivity.user.reset(), then cancels the dialog.
     */
    void showLinkDialog(String msg, final boolean isUpdate) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView myMsg = (TextView) v.findViewById(R.id.txtMessage);
            Button btnOK = (Button) v.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) v.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + msg);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "\u0625\u0631\u0633\u0627\u0644 \u0645\u062d\u062a\u0648\u0649 \u0631\u0633\u0627\u0644\u0629 " + context.getString(R.string.app_name) + " \u0628\u0648\u0627\u0633\u0637\u0629"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The only call shown passes true, from the reply branch where pId is -66.
                    if (isUpdate == true) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The details URL is built from this app's package name.
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ActivityChangePhone.this.getPackageName()));
                        startActivity(i);
                        MainActivity.user.reset();
                    }
                    alertDialog.cancel();
                }
            });
            myMsg.setText(msg);
            builder.setView(v);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Clears every field and closes the activity. The static request state (pId, code, lastNotes)
     * is not reset, so onStart still sees it; the next submit starts over with pId and code -1.
     */
    void resetForm() {
        userNameEditText.setText("");
        tellNoEditText.setText("");
        notesEditText.setText("");
        passEditText.setText("");
        changeReasonEditText.setText("");
        codeEditText.setText("");
        codeEditText.setVisibility(View.GONE);
        if (codeDialog != null) codeDialog.cancel();
        finish();
    }

    /**
     * Shows the code-entry dialog in the static codeDialog, cancelling any one already open.
     * Cancel clears pId. OK checks connectivity and, when a request is pending, requires a numeric
     * code; it then resubmits the stored form fields together with that code.
     */
    void showCodeDialog(String msg) {
        try {
            if (codeDialog != null) {
                if (codeDialog.isShowing()) codeDialog.cancel();
            }
            codeDialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.activity_anwar_code_active, null);
            TextView myMsg = (TextView) v.findViewById(R.id.txtMessage);
            final EditText eTxtCodeSMS = (EditText) v.findViewById(R.id.eTxtCodeSMS);
            Button btnOK = (Button) v.findViewById(R.id.btnOK);
            Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
            ImageView imgSend = (ImageView) v.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getBaseContext().getString(R.string.app_name) + "\n" + msg);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "\u0625\u0631\u0633\u0627\u0644 \u0645\u062d\u062a\u0648\u0649 \u0631\u0633\u0627\u0644\u0629 " + getBaseContext().getString(R.string.app_name) + " \u0628\u0648\u0627\u0633\u0637\u0629"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With pId back at -1, a later OK on a reshown dialog takes the else branch
                    // and sends code -1 with no request id.
                    pId = -1;
                    codeDialog.cancel();

                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // The device counts as connected only if the mobile or Wi-Fi network
                        // reports CONNECTED; any other transport counts as not connected.
                        if ((mobileInfo != null && mobileInfo.getState() ==
                                NetworkInfo.State.CONNECTED) ||
                                (wifiInfo != null && wifiInfo.getState() ==
                                        NetworkInfo.State.CONNECTED)) {
                            //we are connected to a network
                            connected = true;
                        } else
                            connected = false;
                        if (!connected) {
                            showToast("\u062a\u0623\u0643\u062f \u0645\u0646 \u0625\u062a\u0635\u0627\u0644\u0643 \u0628\u0627\u0644\u0625\u0646\u062a\u0631\u0646\u062a");
                        } else {
                            // While a request is pending, an empty code field shows a toast and
                            // leaves the dialog open without sending anything.
                            if (pId != -1) {
                                String txt = eTxtCodeSMS.getText().toString().trim();
                                if (txt.equals("")) {
                                    showToast("\u0642\u0645 \u0628\u0625\u062f\u062e\u0640\u0627\u0644 \u0631\u0645\u0632 \u0627\u0644\u062a\u0623\u0643\u064a\u062f");
                                    return;
                                } else {
                                    // Long.parseLong throws NumberFormatException for text such as
                                    // "12a" or a 20-digit number. The outer catch then shows the
                                    // exception message as a toast, and no request is sent.
                                    code = Long.parseLong(txt);
                                }
                            } else {
                                code = -1;
                            }


                            // A new task is created for each send because an AsyncTask instance
                            // can run only once.
                            LoadJSONChangePhone changePhoneTask = new LoadJSONChangePhone();
                            changePhoneTask.execute("");
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            myMsg.setText(msg);
            builder.setView(v);
            codeDialog = builder.create();
            codeDialog.setCancelable(false);
            codeDialog.show();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Shows a long, vertically centred toast with a custom layout. If inflating or filling that
     * layout fails, it falls back to a plain toast that carries the error text.
     */
    void showToast(String msg) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_anwar_toast, (ViewGroup) findViewById(R.id.anwar_toast_layout));
            TextView txtToastMsg = (TextView) layout.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(msg);
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Setting mDialog to null makes repeated calls harmless, so onDestroy can call this whether or
     * not a request is in progress.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the progress dialog before the activity is destroyed keeps its window from
        // outliving the activity.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        try {
            context = this;
            // With an AppCompat theme getActionBar can return null, so the resulting exception is
            // swallowed. The support bar is hidden in its own try block, so a failure in one
            // attempt does not skip the other.
            try {
                getActionBar().hide();
            } catch (Exception e) {
            }
            try {
                getSupportActionBar().hide();
            } catch (Exception e) {
            }
            // This is the code field in the activity layout, separate from the field of the same
            // id inside the code dialog; resetForm clears and hides it.
            codeEditText = findViewById(R.id.eTxtCodeSMS);
            userNameEditText = findViewById(R.id.eTxtUserName);
            userNameEditText.requestFocus();
            tellNoEditText = findViewById(R.id.eTxtTellNo);
            notesEditText = findViewById(R.id.eTxtNotes);
            passEditText = findViewById(R.id.eTxtPass);
            changeReasonEditText = findViewById(R.id.eTxtChangeReason);
            changePhoneButton = findViewById(R.id.btnChangePhone);
            changePhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if ((mobileInfo != null && mobileInfo.getState() ==
                                NetworkInfo.State.CONNECTED) ||
                                (wifiInfo != null && wifiInfo.getState() ==
                                        NetworkInfo.State.CONNECTED)) {
                            //we are connected to a network
                            connected = true;
                        } else
                            connected = false;
                        if (!connected) {
                            showToast("\u062a\u0623\u0643\u062f \u0645\u0646 \u0625\u062a\u0635\u0627\u0644\u0643 \u0628\u0627\u0644\u0625\u0646\u062a\u0631\u0646\u062a");
                        } else {
                            // Fields are checked in this order: phone, password, reason. The first
                            // empty one gets a toast and the focus, and nothing is sent; notes are
                            // optional.
                            if (tellNoEditText.getText().toString().trim().equals("")) {
                                showToast("\u0642\u0645 \u0628\u0625\u062f\u062e\u0640\u0627\u0644 \u0631\u0642\u0645 \u0627\u0644\u0647\u0627\u062a\u0641");
                                tellNoEditText.requestFocus();
                                return;
                            }
                            // Only exactly empty notes become the fixed placeholder. Notes of "  "
                            // are not empty, so after trim they are sent as "".
                            notes = (notesEditText.getText().toString().equals("") ? "\u0644\u0627\u064a\u0648\u062c\u062f" : notesEditText.getText().
                                    toString().trim().toString());
                            if (passEditText.getText().toString().trim().equals("")) {
                                showToast("\u0642\u0645 \u0628\u0625\u062f\u062e\u0640\u0627\u0644 \u0643\u0644\u0645\u0629 \u0627\u0644\u0633\u0631");
                                passEditText.requestFocus();
                                return;
                            }
                            // This check does not trim, so a reason made only of spaces passes and
                            // is then sent as an empty string after the trim below.
                            if (changeReasonEditText.getText().toString().equals("")) {
                                showToast("\u0642\u0645 \u0628\u0625\u062f\u062e\u0640\u0627\u0644 \u0633\u0628\u0628 \u062a\u063a\u064a\u064a\u0631 \u0627\u0644\u062c\u0647\u0627\u0632");
                                changeReasonEditText.requestFocus();
                                return;
                            }
                            tellNo = tellNoEditText.getText().toString().trim().toString();
                            // Inner spaces are removed as well, for example "12 34 56" becomes
                            // "123456".
                            tellNo = tellNo.replace(" ", "");
                            userName = tellNo;
                            pass = passEditText.getText().toString().trim().toString();
                            changeReason = changeReasonEditText.getText().toString().trim().toString();
                            // Resetting both values marks this as the first round, so the server
                            // gets no request id and no code.
                            pId = -1;
                            code = -1;

                            LoadJSONChangePhone changePhoneTask = new LoadJSONChangePhone();
                            changePhoneTask.execute("");
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * On every start, if the last reply asked for a code (the fixed phrase, or pId above 1) and a
     * code dialog was created before, a new one replaces it. Because the state is static, this
     * also happens for a freshly created instance of the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (lastNotes.contains("\u062a\u0645 \u0625\u0631\u0633\u0627\u0644 \u0631\u0645\u0632 \u0627\u0644\u062a\u0623\u0643\u064a\u062f") || pId > 1 ) {
                if(codeDialog != null) showCodeDialog("\u0642\u0645 \u0628\u0625\u062f\u062e\u0627\u0644 \u0631\u0645\u0632 \u062a\u0623\u0643\u064a\u062f \u0637\u0644\u0628 \u062a\u063a\u064a\u064a\u0631 \u062c\u0647\u0627\u0632 \u062c\u062f\u064a\u062f \u0627\u0644\u062e\u0627\u0635 \u0628\u0643\u0645");
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Runs one round of the request. doInBackground only creates the JSON client if it does not
     * exist yet. The post and its reply handling happen in onPostExecute, on the UI thread,
     * through the client's callback.
     */
    private class LoadJSONChangePhone extends AsyncTask<String, String, String> {
        JSONObject responseObject = null;
        String result = null;

        @Override
        protected String doInBackground(String... urls) {
            try {
                if (jsonClient == null) {
                    jsonClient = new JSONClass(context);
                }
            } catch (Exception e) {
                // On an exception this text becomes the result; otherwise result stays null.
                // Either way, onPostExecute keeps the value and the reply body overwrites it
                // later.
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                this.result = result;
                JSONObject jsonObject = new JSONObject();

                // A fixed app version string is sent with every request.
                jsonObject.put("versionApp", "4.8.43");
                // In the first round pId and code are both -1; in the second round they carry the
                // reply's ID and the code the user typed.
                jsonObject.put("pID", pId);
                jsonObject.put("code", code);
                jsonObject.put("userName", userName);
                jsonObject.put("tellNo", tellNo);
                jsonObject.put("notes", notes);
                jsonObject.put("pass", pass);
                jsonObject.put("changeReason", changeReason);
                jsonObject.put("userInfo", phoneInfo);

                // The same key is appended to the base address to form the endpoint and is used to
                // read the array out of the reply.
                String finalUrl = AnApp.anwar + "PHAEQC";

                jsonClient.AnServerData(Request.Method.POST, finalUrl, jsonObject, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        LoadJSONChangePhone.this.result = result;
                        try {
                            // The reply must be a JSON object whose PHAEQC value holds an array.
                            // getString returns that value as text, whether it is stored as a
                            // string or as an array, and the text is then parsed as an array.
                            LoadJSONChangePhone.this.responseObject = new JSONObject(LoadJSONChangePhone.this.result);
                            itemsArray = new JSONArray();
                            itemsArray = new JSONArray(LoadJSONChangePhone.this.responseObject.getString("PHAEQC"));
                        } catch (JSONException e) {
                            try {
                                showToast("\u062d\u062f\u062b \u062e\u0637\u0623 \u0639\u0646\u062f \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0633\u064a\u0631\u0641\u0631 \u064a\u0631\u062c\u0649 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            } catch (Exception ee) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ee.getMessage().toString());
                            }
                            return;
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            } catch (Exception ee) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ee.getMessage().toString());
                            }
                            return;
                        }
                        try {
                            // success holds the entry count. An empty array shows nothing, so
                            // the values left from the previous reply are not shown again.
                            success = itemsArray.length();

                            // the last entry of the response decides the request id and message
                            for (int i = 0; i < itemsArray.length(); i++) {
                                currentItem = itemsArray.getJSONObject(i);
                                // A missing ID or notes key throws and goes to the catch below.
                                // For entries with ID 5 and then ID 9, pId ends up as 9.
                                pId = currentItem.getLong("ID");
                                lastNotes = currentItem.getString("notes");

                            }

                            // The progress dialog is closed before any result dialog opens, so the
                            // two never overlap.
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            if (success > 0) {
                                // pId -66 opens the link dialog, and the return skips the reset
                                // check, so the form stays filled.
                                if (pId == -66) {
                                    showLinkDialog(lastNotes, true);
                                    return;
                                } else if (lastNotes.contains("\u062a\u0645 \u0625\u0631\u0633\u0627\u0644 \u0631\u0645\u0632 \u0627\u0644\u062a\u0623\u0643\u064a\u062f") || pId > 1) {
                                    showToast(lastNotes);
                                    showCodeDialog("\u0642\u0645 \u0628\u0625\u062f\u062e\u0627\u0644 \u0631\u0645\u0632 \u062a\u0623\u0643\u064a\u062f \u0637\u0644\u0628 \u062a\u063a\u064a\u064a\u0631 \u062c\u0647\u0627\u0632 \u062c\u062f\u064a\u062f \u0627\u0644\u062e\u0627\u0635 \u0628\u0643\u0645");
                                } else {
                                    showMessageDialog(lastNotes);
                                }
                                // This runs after whichever dialog was chosen above. If the reply
                                // text contains the marker word, with newlines turned into spaces,
                                // the form is cleared and the activity closes, after the message
                                // dialog is closed if one is showing.
                                if (lastNotes.toString().replace("\n", " ").toString().contains("\u0628\u0646\u062c\u0627\u062d")) {
                                    // If a message dialog is open, resetForm waits until its OK
                                    // cancels it, so the user can read the reply before the
                                    // activity closes.
                                    if (alertDialog != null && alertDialog.isShowing()) {
                                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {
                                                resetForm();
                                            }
                                        });
                                    } else {
                                        resetForm();
                                    }
                                }

                            }

                        } catch (Exception e) {
                            // Errors while reading the entries or choosing a dialog close the
                            // progress dialog and show the error text.
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });
            } catch (Exception e) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }

        /**
         * Runs on the UI thread before doInBackground. It prepares pDialog and shows the
         * non-cancellable progress dialog through showProgress, which hideProgress later closes.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("\u062c\u0627\u0631\u064a \u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0644\u062a\u0642\u062f\u064a\u0645 \u0637\u0644\u0628 \u062a\u063a\u064a\u064a\u0631 \u062c\u0647\u0627\u0632 \u062c\u062f\u064a\u062f...");
            pDialog.setCancelable(false);
            showProgress(context, "\u062c\u0627\u0631\u064a \u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0644\u062a\u0642\u062f\u064a\u0645 \u0637\u0644\u0628 \u062a\u063a\u064a\u064a\u0631 \u062c\u0647\u0627\u0632 \u062c\u062f\u064a\u062f...", false);
        }
    }

    /**
     * Shows an untitled dialog with the given message in mDialog. The cancel flag controls both
     * the back button and taps outside the dialog; hideProgress is where it is dismissed.
     */
    public void showProgress(Context ctx, String message, boolean cancel) {
        mDialog = new Dialog(ctx);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        final TextView progress_text;
        progress_text = (TextView) mDialog.findViewById(R.id.progress_text);

        progress_text.setText(message);
        progress_text.setVisibility(View.VISIBLE);

        mDialog.setCancelable(cancel);
        mDialog.setCanceledOnTouchOutside(cancel);

        mDialog.show();
    }

}
