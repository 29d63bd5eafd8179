/*
 * Lets the user enter a MikroTik router address, port, login, user-manager admin name and version,
 * then tests the login against the router and stores the settings only if the test succeeds.
 * onCreate calls dbAdapter.GetLocalWifiSetting and then fills the inputs from the AnAppMikrotik
 * static values. The save button checks that five fields are not blank and starts
 * LoadJSONDataMikConnect. That task shows a non-cancelable progress dialog, opens and logs into an
 * ApiConnection off the UI thread, and then hides the dialog. It then either saves through
 * dbAdapter and closes the activity, or shows the failure text in a custom dialog.
 */
package com.dranolin.wifiyemenapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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

import javax.net.SocketFactory;

import me.legrange.mikrotik.ApiConnection;

public class ActivityAnAppMikrotik extends AppCompatActivity {
    Context activityContext;
    DBAdapter dbAdapter;
    EditText ipInput;
    EditText portInput;
    EditText userNameInput;
    EditText passwordInput;
    EditText userManagerNameInput;
    EditText versionInput;

    Button saveButton;
    /**
     * Holds the last dialog built by showMessageDialog so the OK button's listener can cancel it;
     * each call replaces it.
     */
    AlertDialog alertDialog = null;

    /**
     * Builds a non-cancelable dialog from a custom layout that shows the message. The OK button
     * closes it, and the image shares the text through a chooser. Any failure while building is
     * swallowed, so nothing is shown.
     */
    void showMessageDialog(final String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            LayoutInflater inflater = LayoutInflater.from(activityContext);
            final View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
            Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) dialogView.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // محتوى رسالة التطبيق عند ارسالها
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name, a newline, then the message.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, activityContext.getString(R.string.app_name) + "\n" + message);
                        sendIntent.setType("text/plain");
                        activityContext.startActivity(Intent
                                .createChooser(sendIntent, "إرسال محتوى رسالة " + activityContext.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            txtMessage.setText(message);
            builder.setView(dialogView);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {
        }

    }

    /**
     * Shows the message in a long, vertically centred toast with a custom layout. If inflating or
     * showing fails, it falls back to a standard toast carrying the error text instead of the
     * message.
     */
    void showToast(String message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(activityContext);
            View view = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = (TextView) view.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(message);
            Toast toast = new Toast(activityContext);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(activityContext,
                    "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * The progress dialog created by showProgress; it is null when none is open.
     */
    private Dialog mDialog;

    /**
     * Dismisses and clears the progress dialog. Calling it with no dialog open does nothing, so
     * onPostExecute can call it on both of its paths.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_app_mikrotik);
        // This must be set before any helper runs, because every dialog and toast helper builds
        // from it.
        activityContext = ActivityAnAppMikrotik.this;
        try {
            // A failure to lock portrait orientation is ignored so the form still loads.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
        }

        try {
            dbAdapter = new DBAdapter(activityContext);
            ipInput = (EditText) findViewById(R.id.eTxtIP);
            portInput = (EditText) findViewById(R.id.eTxtPort);
            userNameInput = (EditText) findViewById(R.id.eTxtUserName);
            passwordInput = (EditText) findViewById(R.id.eTxtPass);
            userManagerNameInput = (EditText) findViewById(R.id.eTxtUserManagerName);
            versionInput = (EditText) findViewById(R.id.eTxtVersion);
            saveButton = (Button) findViewById(R.id.btnSave);
            // The static AnAppMikrotik values are read only after this call, so the form shows
            // whatever they hold at that point.
            dbAdapter.GetLocalWifiSetting();
            ipInput.setText(AnAppMikrotik.IP);
            portInput.setText(AnAppMikrotik.Port);
            userNameInput.setText(AnAppMikrotik.UserName);
            passwordInput.setText(AnAppMikrotik.Password);
            userManagerNameInput.setText(AnAppMikrotik.UserManagerAdminName);
            // The version box shows both version parts joined by a dot, so 6 and 45 give 6.45. On
            // save the box text is stored as typed.
            versionInput.setText(AnAppMikrotik.CurrentVersion + "." + AnAppMikrotik.NewVersion);

            ipInput.requestFocus();

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Fields are checked in on-screen order, and the first one that is blank
                        // after trimming gets a toast and focus, so only one error shows per tap.
                        // The version box is not checked.
                        if (ipInput.getText().toString().trim().equals("")) {
                            showToast("عفواً قم بإدخـال عنوان الميكروتيك");
                            ipInput.requestFocus();
                            return;
                        }
                        if (portInput.getText().toString().trim().equals("")) {
                            showToast("عفواً قم بإدخـال رقم المنفذ");
                            portInput.requestFocus();
                            return;
                        }
                        if (userNameInput.getText().toString().trim().equals("")) {
                            showToast("عفواً قم بإدخـال إسم المستخدم");
                            userNameInput.requestFocus();
                            return;
                        }
                        if (passwordInput.getText().toString().trim().equals("")) {
                            showToast("عفواً قم بإدخـال كلمة السر");
                            passwordInput.requestFocus();
                            return;
                        }
                        if (userManagerNameInput.getText().toString().trim().equals("")) {
                            showToast("عفواً قم بإدخـال إسم مستخدم اليوزر مانجر");
                            userManagerNameInput.requestFocus();
                            return;
                        }
                        // The connection test runs off the UI thread; doInBackground never reads
                        // the empty-string argument.
                        new LoadJSONDataMikConnect().execute("");
                        // This flag is set as soon as validation passes, before the background
                        // check reports back.
                        ActivityCardAgentInfo.isEdited = true;
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });
        } catch (Exception ex) {

        }

    }

    /**
     * Replaces mDialog with a new untitled dialog showing the message. The cancelable flag
     * controls dismissal by both the back button and a touch outside.
     */
    public void showProgress(Context mContext, String message,
                             boolean cancelable) {
        mDialog = new Dialog(mContext);
        // no title for the dialog
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView tv = (TextView) mDialog.findViewById(R.id.progress_text);
        tv.setText(message);
        tv.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Tests the typed address and credentials against the router and returns a message string
     * whose wording onPostExecute uses to tell success from failure.
     */
    private class LoadJSONDataMikConnect extends AsyncTask<String, String, String> {
        String result = null;

        protected String doInBackground(String... params) {
            // Starts as the failure text, so only a login that ends with isConnected() returning
            // true changes it.
            String sResult = "لم يتم الإتصال بالميكروتيك" + "\n" + "يرجى التأكد من العنوان أو المستخدم وكلمة السر";
            ApiConnection con = null;
            try {
                // The text fields are read here on the background thread. A non-numeric or empty
                // port makes parseInt throw, which lands in the catch below and yields the failure
                // text. The last argument is the connect timeout, 45000.
                con = ApiConnection.connect(SocketFactory.getDefault(), ipInput.getText().toString().trim(), Integer.parseInt(portInput.getText().toString().trim()), 45000);
                con.login(userNameInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                if (con.isConnected()) {
                    con.close();
                    sResult = "تم الإتصال بالميكروتيك بنجاح";
                }
            } catch (Exception ap) {
                // A connection that opened but then failed is closed. Any error from closing is
                // ignored so the failure text is still returned.
                if (con != null) {
                    try {
                        con.close();
                    } catch (Exception closeEx) {
                    }
                }
                sResult = "لم يتم الإتصال بالميكروتيك" + "\n" + "يرجى التأكد من العنوان أو المستخدم وكلمة السر";
            }
            return sResult;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                this.result = result;
                hideProgress();
                // Only the success text contains this word, so it selects the save path. Any other
                // result goes to the message dialog with its share option.
                if (this.result.contains("بنجاح")) {
                    showToast(this.result);
                    dbAdapter.InsertWifiSetting(ipInput.getText().toString().trim(), portInput.getText().toString().trim(),
                            userNameInput.getText().toString().trim(), passwordInput.getText().toString().trim(),
                            userManagerNameInput.getText().toString().trim(),
                            !versionInput.getText().toString().trim().equals("") ? versionInput.getText().toString().trim() : "");

                    showToast("تم حفظ الإعدادات بنجـاح");

                    // The settings are reloaded right after the insert, before finish() closes the
                    // form.
                    dbAdapter.GetLocalWifiSetting();
                    finish();
                } else {
                    showMessageDialog(this.result);
                }
            } catch (Exception e) {
                hideProgress();
                // hideProgress runs again here so that a failure in the save path does not leave
                // the progress dialog open.
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }


        }

        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, so the user cannot dismiss it while the
            // check is running.
            showProgress(activityContext, "جاري فحص الإتصال بالميكروتيك...", false);
        }
    }
}
