/*
 * Lets a signed-in user change their password from three text fields. The button handler checks
 * that a mobile or Wi-Fi network is connected, that each field has non-blank text and that the two
 * new entries match. It then copies the trimmed values into fields and starts JSONUpdatePass. That
 * task lazily creates the shared JSONClass, then on the UI thread posts a JSON body built from
 * those fields and MainActivity.user. The response callback parses the returned list, then either
 * clears the session, calls HideItem on the static mainActivity and closes, or shows the server's
 * notes in a dialog.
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
import android.os.AsyncTask;
import android.os.Build;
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

public class ActivityUpdatePasswordRenew extends AppCompatActivity {
    EditText oldPassInput,newPassInput,confirmPassInput;
    Button updateButton;
    Context appContext;
    JSONArray resultArray;
    JSONObject currentItem;
    boolean connected = false;
    JSONClass jsonServer;
    private int success = 0;
    String oldPass = "";
    String newPass = "";
    String newPassConfirm = "";
    String message = "";
    /**
     * code is reset to -1 before every request, while recordId is only changed by server results,
     * so a value from an earlier reply is sent again as pID on the next attempt.
     */
    long code = -1,recordId = -1;
    private Dialog mDialog;
    private ProgressDialog pDialog;
    /**
     * Static and assigned outside this class; the success path calls HideItem on it, and if it is
     * null the exception lands in the result handler's catch and shows a toast instead of
     * finishing.
     */
    public static MainActivity mainActivity;
    AlertDialog alertDialog = null;
    /**
     * Shows msg in a custom dialog that the back key cannot close; the OK button cancels it and
     * the share icon sends the app name and msg as plain text through a chooser.
     */
    void showMessageDialog(final String msg) {
        try {
            alertDialog = null;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            LayoutInflater dInflater = this.getLayoutInflater();
            View dView = dInflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            final TextView txtMessage = (TextView) dView
                    .findViewById(R.id.txtMessage);

            final Button btnOK = (Button) dView.findViewById(R.id.btnOK);

            ImageView imgShare = (ImageView) dView.findViewById(R.id.imgSend);
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getBaseContext().getString(R.string.app_name) + "\n" + msg);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + getBaseContext().getString(R.string.app_name)+ " بواسطة"));
                    } catch (Exception Ex) {
                        showToast(Ex.getMessage());
                    }
                }
            });

            // The listener reads the alertDialog field when clicked, so it cancels whichever
            // dialog was created last.
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            txtMessage.setText(msg);
            dialog.setView(dView);

            alertDialog = dialog.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (Exception Ex) {
            showToast(Ex.getMessage());
        }
    }
    /**
     * Uses appContext, which onCreate sets, so this must run after onCreate; the login screen is
     * started by its action string rather than by class.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intLogin = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appContext.startActivity(intLogin);
            } else {
                appContext.startActivity(intLogin);
            }
        } catch (Exception Ex) {
            showToast(Ex.getMessage());
        }
    }
    /**
     * Any failure while inflating or showing the custom toast falls back to a standard long toast
     * carrying the error text.
     */
    void showToast(String msg){
        try{
            LayoutInflater inflater = getLayoutInflater();
            View toastLayout = inflater.inflate(R.layout.activity_anwar_toast,null);
            TextView yourMessage = (TextView) toastLayout.findViewById(R.id.txtToastMsg);

            yourMessage.setText(msg);
            Toast yourCustomizedToast=new Toast(getApplicationContext());
            yourCustomizedToast.setDuration(Toast.LENGTH_LONG);
            yourCustomizedToast.setGravity(Gravity.CENTER_VERTICAL, 0,0);
            yourCustomizedToast.setView(toastLayout);
            yourCustomizedToast.show();
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The layout is set outside the try, so a failure there is not caught; failures in the view
     * wiring below are shown as a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password_renew);
        try{
            appContext = this;
            oldPassInput = findViewById(R.id.eTxtOldPass);
            newPassInput = findViewById(R.id.eTxtPass);
            confirmPassInput = findViewById(R.id.eTxtPass2);

            updateButton = findViewById(R.id.btnUpdatePass);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // connected is recomputed on each click, so an earlier result is never
                        // reused.
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Checks both the mobile and Wi-Fi networks. A network type that is
                        // absent on the device counts as not connected.
                        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                            connected = true;
                        } else {
                            connected = false;
                        }

                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }
                        // These emptiness checks use the trimmed text, so an input of only
                        // spaces is rejected here.
                        if (oldPassInput.getText().toString().trim().equals("")) {
                            showToast("قم بإدخـال كلمة السر القديمة");
                            oldPassInput.requestFocus();
                            return;
                        }
                        if (newPassInput.getText().toString().trim().equals("")) {
                            showToast("قم بإدخـال كلمة السر");
                            newPassInput.requestFocus();
                            return;
                        }
                        if (confirmPassInput.getText().toString().trim().equals("")) {
                            showToast("قم بتأكيد كلمة السر الخاصة بك");
                            confirmPassInput.requestFocus();
                            return;
                        }
                        // Stored values are trimmed, so surrounding spaces are dropped before
                        // comparison and sending; for example "abc " and "abc" count as matching.
                        oldPass = oldPassInput.getText().toString().trim().toString();

                        newPass = newPassInput.getText().toString().trim().toString();
                        newPassConfirm = confirmPassInput.getText().toString().trim().toString();
                        // Exact, case-sensitive comparison of the trimmed new password and its
                        // confirmation.
                        if (!newPass.toString().equals(newPassConfirm.toString())) {
                            showToast("عفواً ، كلمة السر غير متطابقة");
                            confirmPassInput.requestFocus();
                            return;
                        }
                        code = -1;
                        // The string argument is not read by doInBackground; all request data
                        // comes from the fields set above.
                        new JSONUpdatePass().execute("");
                    } catch (Exception Ex) {
                        showToast(Ex.getMessage());
                    }
                }
            });
        }catch(Exception ex){
            showToast(ex.getMessage());
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState){
        super.onSaveInstanceState(outState, outPersistentState);
    }
    /**
     * Shows a title-less custom dialog with message; cancelable controls both the back key and
     * taps outside, and the reference kept in mDialog is what hideProgress later dismisses.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressText = (TextView) mDialog.findViewById(R.id.progress_text);
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }
    /**
     * The null check and reset let every error path and onDestroy call this again without
     * dismissing the same dialog twice.
     */
    public void hideProgress() {
        if(mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    @Override
    protected void onDestroy() {
        // Dismissed before the activity is torn down so the dialog does not outlive its window.
        hideProgress();
        super.onDestroy();
    }
    /**
     * onPreExecute shows the progress dialog, doInBackground only ensures jsonServer exists, and
     * onPostExecute, back on the UI thread, sends the request; the outcome is handled in the
     * Volley callback, not by the task's return value.
     */
    class JSONUpdatePass extends AsyncTask<String,String,String>{
        String response = null;
        @Override
        protected String doInBackground(String... strings){
            try{
                // jsonServer is an activity field, so one JSONClass is reused across later clicks.
                if(jsonServer == null) {
                    jsonServer = new JSONClass(appContext);
                }
            }catch(Exception ex){
                // If construction throws, jsonServer stays null and the request call in
                // onPostExecute throws, which its outer catch reports as a toast.
                response = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result){
            try {
                this.response = result;
                // The body carries the ids, code, the phone number as userName, the three trimmed
                // passwords and user info; the empty-string prefixes send userID and userInfo as
                // JSON strings.
                JSONObject data = new JSONObject();
                data.put("userID", "" + MainActivity.user.getAccountID());
                data.put("pID", recordId);
                data.put("code", code);
                data.put("userName", MainActivity.user.getPhoneNo());
                data.put("oldPass", oldPass);
                data.put("pass", newPass);
                data.put("pass2", newPassConfirm);
                data.put("userInfo", "" + MainActivity.user.getUserInfo());

                // The endpoint is the base in AnApp.anwar with UPR appended; the same name is the
                // key read from the reply.
                String API = AnApp.anwar + "UPR";
                jsonServer.AnServerData(Request.Method.POST, API, data, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            // Expects a JSON object whose UPR value is read as text and parsed as
                            // an array of items carrying ID and notes.
                            JSONObject jsonObj = new JSONObject(response);
                            resultArray = new JSONArray(); // create a new object
                            resultArray = new JSONArray(jsonObj.getString("UPR"));
                        } catch (JSONException ej) {
                            try {
                                if (response.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            } catch (Exception e) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                                return;
                            }
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            } catch (Exception e2) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e2.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            // success holds the number of items returned.
                            success = resultArray.length();
                            // Only the last item's ID and notes are kept. With an empty array,
                            // recordId stays as it was and message is empty.
                            message = "";
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);
                                recordId = currentItem.getLong("ID");
                                message = currentItem.getString("notes");
                            }

                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();

                            // Either the success word in notes or a positive ID counts as success.
                            // For example [{"ID":15,"notes":"x"}] sets recordId to 15 and takes
                            // this branch; an empty array on the first attempt leaves recordId at
                            // -1 and message empty, so an empty dialog is shown.
                            if (message.contains("بنجاح") || recordId > 0) {
                                oldPassInput.setText("");
                                newPassInput.setText("");
                                confirmPassInput.setText("");

                                showToast(message);
                                MainActivity.user.reset();
                                MainActivity.permissions.ClearData();
                                mainActivity.HideItem();
                                finish();
                            } else {
                                showMessageDialog(message);
                            }
                        } catch (Exception Ex) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + Ex.getMessage().toString());
                        }
                    }
                });
            }catch(Exception ex){
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
        @Override
        protected void onPreExecute(){
            // pDialog must exist before any response arrives, since every cleanup path calls
            // isShowing on it; the progress the user sees is the custom dialog, which cannot be
            // cancelled.
            pDialog = new ProgressDialog(appContext);
            pDialog.setMessage("جاري التحقق من البيانات...");
            pDialog.setCancelable(false);
            showProgress(appContext, "جاري التحقق من البيانات...", false);
        }
    }
}
