/*
 * Runs a screen that asks a server to change a password for a phone number, in one or two rounds.
 * The update button checks connectivity and the form, stores the cleaned phone, password and notes
 * in fields, resets passwordId and code to -1 and starts JSONUpdatePass. That task makes sure a
 * JSONClass connector exists, then posts those fields plus the current passwordId and code to the
 * "UP" endpoint. The reply's last record sets passwordId and serverNotes, and the notes text picks
 * the next step: a Play Store dialog, a code-entry dialog, a toast that closes the screen, or a
 * plain message. The code dialog's OK button sends the same stored values again with the typed
 * code, so the second round relies on the passwordId kept from the first reply.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUpdatePassword extends AppCompatActivity {
    EditText phoneField,notesField,passwordField,confirmField;
    String notes = "";
    boolean online=false;
    private ProgressDialog pDialog;
    /**
     * success holds the number of records in the latest reply; confirmPassword is only compared
     * against password before sending.
     */
    private int success = 0; String confirmPassword;
    JSONClass connector;

    Button updateButton;
    Context context;
    JSONArray passwordRecords;
    JSONObject currentRecord;
    /**
     * passwordId is -1 while no request exists, takes the server's "ID" after each reply, and -66
     * marks the Play Store case; userName, password and serverNotes carry one submission into the
     * async callback.
     */
    long passwordId = -1; String serverNotes="",userName="",password="";
    /**
     * The confirmation code sent as "code"; -1 means none was typed.
     */
    long code=-1;
    /**
     * Kept in a field so the reply handler can close the code dialog when the server rejects the
     * code, and so a new one can replace an open one.
     */
    AlertDialog codeDialog = null;

    /**
     * Shared by showMessage and showMessageWithStore; each OK listener reads this field when
     * clicked, so it closes whichever dialog was created last.
     */
    AlertDialog messageDialog = null;

    /**
     * Shows message in a non-cancelable custom dialog whose only ways out are OK or the share
     * icon; any failure building the dialog is reported as a toast instead.
     */
    void showMessage(String message) {

        try {
            messageDialog = null;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityUpdatePassword.this);
            LayoutInflater inflater = getLayoutInflater();
            View alertDialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = alertDialogView.findViewById(R.id.txtMessage);

            Button btnOK = alertDialogView.findViewById(R.id.btnOK);
            ImageView m_imgSend = alertDialogView.findViewById(R.id.imgSend);
            // The share icon hands the app name, a newline and the message to any app that accepts
            // plain text, through a system chooser.
            m_imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, getBaseContext().getString(R.string.app_name) + "\n" +  message);
                        share.setType("text/plain");
                        startActivity(
                                Intent.createChooser(share, "إرسال محتوى رسالة " + getBaseContext().getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.cancel();
                }
            });
            txtMessage.setText(message);
            dialogBuilder.setView(alertDialogView);

            messageDialog = dialogBuilder.create();
            // Not cancelable, so Back or an outside tap cannot dismiss it; only OK closes it.
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Same dialog as showMessage, but built from the context field. When goToStore is true, OK
     * first opens this package's Play Store page and then closes the dialog.
     */
    void showMessageWithStore(String message,boolean goToStore) {

        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View alertDialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = alertDialogView.findViewById(R.id.txtMessage);
            Button btnOK = alertDialogView.findViewById(R.id.btnOK);
            ImageView m_imgSend = alertDialogView.findViewById(R.id.imgSend);
            m_imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" +  message);
                        share.setType("text/plain");
                        context.startActivity(
                                Intent.createChooser(share, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Only the -66 reply passes true here, so other messages never leave the app.
                if(goToStore) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                }
                    messageDialog.cancel();
                }
            });
            txtMessage.setText(message);
            dialogBuilder.setView(alertDialogView);
            messageDialog = dialogBuilder.create();
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    /**
     * Shows a non-cancelable dialog for typing the confirmation code. OK sends the stored request
     * again with that code; Cancel drops the request by resetting passwordId.
     */
    void showCodeDialog(String message) {

        try {

            // Closes a code dialog that is still open so a repeat "code sent" reply does not stack
            // two dialogs.
            if (codeDialog != null && codeDialog.isShowing())
                codeDialog.cancel();

            codeDialog = null;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View alertDialogView = inflater.inflate(R.layout.activity_anwar_code_active, null);
            TextView txtMessage = alertDialogView.findViewById(R.id.txtMessage);

            EditText codeInput = alertDialogView.findViewById(R.id.eTxtCodeSMS);

            Button btnOK = alertDialogView.findViewById(R.id.btnOK);
            Button btnCancel = alertDialogView.findViewById(R.id.btnCancel);

            ImageView m_imgSend = alertDialogView.findViewById(R.id.imgSend);
            m_imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, getBaseContext().getString(R.string.app_name) + "\n" + message);
                        share.setType("text/plain");
                        startActivity(
                                Intent.createChooser(share, "إرسال محتوى رسالة " + getBaseContext().getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resetting to -1 means the next OK, or the next update-button press, starts a
                    // new request instead of continuing this one.
                    passwordId = -1;
                    codeDialog.cancel();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Same online test as the update button; without it the send would start
                        // with no network and only fail inside the request.
                        ConnectivityManager connection_manager =
                                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                        // A network type the device lacks counts as not connected.
                        boolean mobile = connection_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connection_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;

                        if (mobile || (connection_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connection_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            online = true;
                        } else {
                            online = false;
                        }

                        if (!online) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }

                        // a confirmation code is only sent once the server has returned a request id
                        if (passwordId!=-1) {
                            if (codeInput.getText().toString().trim().equals("")) {
                                showToast("قم بإدخـال رمز التأكيد");
                                return;
                            }
                            // Non-numeric input makes parseLong throw; the catch below shows that
                            // as a toast and nothing is sent.
                            code = Long.parseLong(codeInput.getText().toString().trim());
                        }
                       else {
                            code=-1;
                        }

                        // Sends the userName, password and notes saved by the last update-button
                        // press, not the current text of the form fields, together with the kept
                        // passwordId and the new code.
                        new JSONUpdatePass().execute("");

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            txtMessage.setText(message);
            dialogBuilder.setView(alertDialogView);
            codeDialog = dialogBuilder.create();
            codeDialog.setCancelable(false);
            codeDialog.show();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }


    /**
     * Shows message in a custom layout as a long toast centred vertically; if inflating the layout
     * fails, a plain toast shows the error instead.
     */
    void showToast(String message) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView text = layout.findViewById(R.id.txtToastMsg);
            text.setText(message);

            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toast.setView(layout);
            toast.show();

        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The custom progress dialog opened by showProgress; null while none is shown.
     */
    private Dialog mDialog;
    /**
     * Dismisses and clears mDialog, so repeat calls, as made from several reply paths, do nothing.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open progress dialog before the activity's window goes away, so no dialog
        // stays bound to a destroyed activity.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        try {

       // Stored for the dialogs and the async task, which need an activity context and cannot use
       // their own this.
       context=this;

            phoneField = findViewById(R.id.eTxtTellNo);
            notesField = findViewById(R.id.eTxtNotes);
            passwordField = findViewById(R.id.eTxtPass);
            confirmField = findViewById(R.id.eTxtPass2);
            updateButton = findViewById(R.id.btnUpdatePass);

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        ConnectivityManager connection_manager =
                                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                        boolean mobile = connection_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connection_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;

                        if (mobile || (connection_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connection_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            online = true;
                        } else {
                            online = false;
                        }

                        if (!online) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }


                        // Checks run in a fixed order (phone, then password, then confirmation),
                        // and each failure focuses the field at fault and stops before anything is
                        // sent.
                        if (phoneField.getText().toString().trim().equals("")) {
                            showToast("قم بإدخـال رقم الهاتف");
                            phoneField.requestFocus();
                            return;
                        }
                        // Empty raw text becomes the default Arabic "none" word; text of spaces
                        // only is not empty here, so it is trimmed to an empty string and sent as
                        // that.
                        notes = notesField.getText().toString().equals("") ? "لا يوجد" : notesField.getText().toString().trim().toString();
                        if (passwordField.getText().toString().trim().equals("")) {
                            showToast("قم بإدخـال كلمة السر");
                            passwordField.requestFocus();
                            return;
                        }
                        if (confirmField.getText().toString().trim().equals("")) {
                            showToast("قم بتأكيد كلمة السر الخاصة بك");
                            confirmField.requestFocus();
                            return;
                        }
                        userName = phoneField.getText().toString().trim().toString();
                        password = passwordField.getText().toString().trim().toString();

                        confirmPassword = confirmField.getText().toString().trim().toString();

                        // Both values were trimmed, so "abc " and "abc" count as matching.
                        if (!password.toString().equals(confirmPassword.toString())) {
                            showToast("عفواً ، كلمة السر غير متطابقة");
                            confirmField.requestFocus();
                            return;
                        }

                       // Each pass halves runs of spaces, so three passes bring runs of up to
                       // eight down to one: five spaces become three, then two, then one. Runs of
                       // nine or more keep at least two spaces.
                       userName = userName.replace("  ", " ").replace("  ", " ").replace("  ", " ");
                       notes = notes.replace("  ", " ").replace("  ", " ").replace("  ", " ");

                        // This button always starts a new request, so passwordId and code go out
                        // as -1. Only the code dialog continues an existing request.
                        passwordId = -1;
                        code = -1;
                        new JSONUpdatePass().execute("");

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Only passes the call on to the superclass; no screen state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }

    //---------------------------ProgressDialoge-----------------------
    public void showProgress(Context context, String message, boolean cancellable) {
        // Builds a new untitled dialog from the progress layout with message as its text;
        // cancellable controls both the Back key and taps outside it.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog
                .setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txt = mDialog
                .findViewById(R.id.progress_text);
        txt.setText(message);
        txt.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancellable);
        mDialog.setCanceledOnTouchOutside(cancellable);
        mDialog.show();
    }


    //------------------------------Async JSON---------------------------
    class JSONUpdatePass extends AsyncTask<String, String, String> {
        /**
         * Starts null and stays null unless creating the connector throws, so the callback later
         * overwrites it with the raw reply.
         */
        String errorMessage=null;

        JSONObject response = null;
        @Override
        protected void onPreExecute() {
            // instantiate dialog and show it
            pDialog = new ProgressDialog(context);
            // This ProgressDialog is only configured here; the dialog the user sees comes from
            // showProgress below, and the reply handlers close both.
            pDialog.setMessage("جاري التحقق من البيانات...");

            pDialog.setCancelable(false);


            // Not cancellable, so the user cannot leave the wait while the reply is pending.
            showProgress(context, "جاري التحقق من البيانات...", false);

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // The connector is created once and reused by later submissions, because it is
                // kept in an activity field.
                if (connector == null)
                    connector = new JSONClass(context);

            } catch (Exception ex) {
                errorMessage = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }

            // The returned text reaches onPostExecute as message; it is null when the connector
            // was built without error.
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String message) {
            try {

                // The request below is built even when connector creation failed; if connector is
                // then null, the call throws and the outer catch shows the error.
                errorMessage = message;
                // pID and code are -1 for a fresh request and carry the server's ID and the typed
                // code on the confirmation round; versionApp is a fixed string.
                JSONObject data = new JSONObject();
                data.put("versionApp", "4.8.43");
                data.put("pID", passwordId);
                data.put("code", code);
                data.put("userName", "" + userName);
                data.put("pass", "" + password);
                data.put("notes", "" + notes);
                data.put("userInfo", "" + MainActivity.user.getUserInfo());

                // The endpoint is the shared base address from AnApp with "UP" appended.
                String myUrl = AnApp.anwar + "UP";
                // The POST runs asynchronously, so onPostExecute returns at once and all reply
                // handling happens in onSuccessResponse.
                connector.AnServerData(Request.Method.POST, myUrl, data, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        // The raw reply string is reused as the text to parse.
                        errorMessage = result;
                        try {
                            //converting result to JSON
                            try {
                                response = new JSONObject(errorMessage);
                                passwordRecords = new JSONArray();
                                // The reply must be an object whose "UP" value is itself a JSON
                                // array string; a missing key or bad JSON goes to the catch below.
                                passwordRecords = new JSONArray(response.getString("UP"));
                                success =  passwordRecords.length();
                            } catch (JSONException e) {
                                // On a parse failure the dialogs close and passwordId and
                                // serverNotes keep their earlier values.
                                showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");

                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                return;

                            } catch (Exception e) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");

                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                return;
                            }

                            // Only the last record's ID and notes are kept. An empty array keeps
                            // the ID but clears the notes, so an earlier reply's text is not reused.
                            serverNotes = "";
                            // A record without "ID" or "notes" throws here, which the outer catch
                            // reports after closing the dialogs.
                            for (int i = 0; i < passwordRecords.length(); i++) {
                                currentRecord = passwordRecords.getJSONObject(i);
                                passwordId = currentRecord.getLong("ID");
                                serverNotes = currentRecord.getString("notes");
                            }

                            // Both dialogs close before any message is shown, so the result is
                            // never hidden behind the progress dialog.
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            // -66 leads to a dialog whose OK button opens the Play Store page
                            if (passwordId==-66) {
                                showMessageWithStore(serverNotes,true);
                                return;
                            }
                            else if (serverNotes.contains("تم إرسال رمز التأكيد") ) {
                                // Matches the Arabic phrase the server uses when it has sent a
                                // code; the dialog then asks for that code, and passwordId keeps
                                // the ID from this reply for the next send.
                                showCodeDialog("قم بإدخال رمز تأكيد طلب نسيان كلمة السر الخاصة بكم");
                            }
                            else if (serverNotes.contains("بنجاح") && passwordId!=-1  ) {
                                // Needs both the Arabic success word and a real request ID. With
                                // an empty "UP" array on a fresh request, passwordId stays -1 and
                                // serverNotes is "", so neither this nor the code branch matches
                                // and the else path shows an empty message.
                                showToast(serverNotes);
                                finish();
                            }
                            else {
                                // Any other reply is shown in full and the shared user object is
                                // reset.
                                showMessage(serverNotes);
                                MainActivity.user.reset();
                            }

                            // Runs after the branches above, except after the -66 case, which
                            // returned; when the server reports the code as incorrect, the open
                            // code dialog is closed, so a new round needs the update button.
                            if (serverNotes.contains("غير صحيح") && codeDialog != null)
                                codeDialog.cancel();

                        } catch (Exception e) {
                            // Also catches errors thrown inside the branches, such as a dialog
                            // that fails to show.
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }

                    }
                });

            } catch (Exception e) {
                // Reached when building the payload or starting the request throws, for example
                // with a null connector; the dialogs close so the screen does not stay blocked.
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                    showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }
    }
}
