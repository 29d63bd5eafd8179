/*
 * Signs a user in against the ULG endpoint and, from the links on the login screen, starts the
 * sign-up, activation, forgotten-password and change-device screens by intent action. Both the
 * button and the fingerprint path end in login. login posts the phone, password, app version and
 * device string with a progress dialog up. The callback closes the dialog, shows every row's notes
 * and hands the first row with a positive ID to signIn. signIn copies that row into the shared
 * MainActivity.user and MainActivity.permissions, stores the credentials in the local database,
 * refreshes the home tiles through mainActivity and finishes.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in (ULG). On success it fills MainActivity.user and MainActivity.permissions, stores the
 * credentials locally and refreshes the home tiles. With fingerprint login on, a recognised
 * finger signs in with the stored credentials. Also the way to sign-up, agent activation,
 * forgotten password and change of device.
 */
public class ActivityLogin extends AppCompatActivity {
    /**
     * Set by MainActivity.openLogin; its tiles are refreshed after a sign-in.
     */
    public static MainActivity mainActivity;
    /**
     * Set to this activity in onCreate; showToast, showProgress and the JSONClass all use it.
     */
    Context context;
    EditText phoneField, passField;
    /**
     * Created on the first login and reused for later attempts.
     */
    JSONClass jsonClass;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            context = this;
            phoneField = (EditText) findViewById(R.id.eTxtTellNo);
            passField = (EditText) findViewById(R.id.eTxtPass);
            findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The blank checks trim first, so a phone made only of spaces is refused here.
                    if (phoneField.getText().toString().trim().equals("")) {
                        showToast("قم بإدخـال رقم الهاتف");
                        phoneField.requestFocus();
                    } else if (passField.getText().toString().trim().equals("")) {
                        showToast("قم بإدخـال كلمة السر الخاصة بك");
                        passField.requestFocus();
                    } else {
                        // Spaces inside the phone number are removed as well as those at the ends,
                        // so "771 000 001" is sent as 771000001; the password is only trimmed.
                        login(phoneField.getText().toString().trim().replace(" ", ""), passField.getText().toString().trim());
                    }
                }
            });
            findViewById(R.id.txtCreateAccount).setOnClickListener(openScreen);
            findViewById(R.id.txtActivateAccount).setOnClickListener(openScreen);
            findViewById(R.id.txtForgetPass).setOnClickListener(openScreen);
            findViewById(R.id.txtChangePhone).setOnClickListener(openScreen);

            // Loads the stored credentials into MainActivity.db. Fingerprint sign-in needs a
            // stored phone, the flag on, and Android M or later for the fingerprint API.
            MainActivity.db.GetLocalUserInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MainActivity.db.isFingerPrint == 1 && !MainActivity.db.phoneNo.equals("")) {
                findViewById(R.id.txtFingerError).setVisibility(View.VISIBLE);
                // startAuth receives this activity, whose LoginFingerPrint is called on a
                // recognised finger.
                new AnFingerprintHandler(this, this).startAuth((FingerprintManager) getSystemService(FINGERPRINT_SERVICE), null);
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    View.OnClickListener openScreen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();
                // The intent action is built from the clicked view; any view other than the first
                // three opens the change-device screen.
                String name = id == R.id.txtCreateAccount ? "ACTIVITYCREATEACCOUNT"
                        : id == R.id.txtActivateAccount ? "ACTIVITYACTIVATEUSERACCOUNT"
                        : id == R.id.txtForgetPass ? "ACTIVITYUPDATEPASSWORD" : "ACTIVITYCHANGEPHONE";
                // the change-device screen sends this device string as userInfo
                ActivityChangePhone.phoneInfo = MainActivity.user.getUserInfo();
                startActivity(new Intent("com.dranolin.wifiyemenapp." + name));
            } catch (Exception e) {
                showToast(e.getMessage());
            }
        }
    };

    /**
     * Called by AnFingerprintHandler on a recognised finger.
     */
    public void LoginFingerPrint() {
        // Uses the credentials GetLocalUserInfo loaded in onCreate, which are the ones the last
        // successful sign-in stored.
        login(MainActivity.db.phoneNo, MainActivity.db.pass);
    }

    void login(final String phone, final String pass) {
        try {
            if (jsonClass == null)
                jsonClass = new JSONClass(context);
            JSONObject body = new JSONObject();
            body.put("userName", phone);
            body.put("pass", pass);
            body.put("versionApp", "4.8.43");
            // Concatenated with an empty string so a null device string is sent as the text null
            // rather than the key being dropped by JSONObject.put.
            body.put("userInfo", "" + MainActivity.user.getUserInfo());
            // Shown before the request is queued; the callback closes it first thing, and the
            // catch below closes it if building the request throws.
            showProgress(context, "جاري تسجيل الدخول...", false);
            jsonClass.AnServerData(Request.Method.POST, AnApp.anwar + "ULG", body, new JSONClass.VolleyCallback() {
                @Override
                public void onSuccessResponse(String result) {
                    hideProgress();
                    try {
                        JSONArray rows;
                        try {
                            // A reply that is not an object holding a ULG array string lands in
                            // the catch, including the error text JSONClass passes on a failed
                            // request.
                            rows = new JSONArray(new JSONObject(result).getString("ULG"));
                        } catch (JSONException e) {
                            // An unauthorised reply gets its own message. Anything else gets the
                            // generic one, with the raw reply appended only when it does not
                            // contain MainActivity.url.
                            if (result.contains("دخول غير مصرح"))
                                showToast("عفواً ، دخول غير مصرح به");
                            else
                                showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (!result.contains(MainActivity.url) ? "\n" + result : ""));
                            return;
                        }
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            // Every row's notes are shown; for a row with ID 0 or less this toast
                            // is the only effect, and the loop goes on to the next row.
                            showToast(row.getString("notes"));
                            if (row.getLong("ID") > 0) {
                                // The first row with a positive ID signs in and ends the loop, so
                                // later rows are not read.
                                signIn(row, phone, pass);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        showToast("Error onPostExecute :\n" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            hideProgress();
            showToast(e.getMessage());
        }
    }

    /**
     * Takes over the account of a successful ULG row; userInfo (the device string) is kept.
     */
    void signIn(JSONObject row, String phone, String pass) throws Exception {
        UserAccount user = MainActivity.user;
        // Switching to a different account resets the shared user first, so nothing of the
        // previous account carries over; signing in again with the same ID skips the reset.
        if (user.getAccountID() != row.getLong("ID")) user.reset();
        user.setAccountID(row.getLong("ID"));
        user.setuName(row.getString("uName"));
        user.setEmail(row.getString("email"));
        user.setPhoneNo(row.getString("phoneNo"));
        user.setBalance(row.getDouble("balance"));
        Permissions permissions = MainActivity.permissions;
        // A missing key makes getBoolean throw after the account fields above are already set; the
        // callback shows the error, and nothing is stored locally then.
        permissions.setPer1(row.getBoolean("per1"));
        permissions.setPer2(row.getBoolean("per2"));
        permissions.setPer3(row.getBoolean("per3"));
        permissions.setPer4(row.getBoolean("per4"));
        permissions.setPer5(row.getBoolean("per5"));
        permissions.setPer6(row.getBoolean("per6"));
        permissions.setPer7(row.getBoolean("per7"));
        permissions.setPer8(row.getBoolean("per8"));
        permissions.setPer9(row.getBoolean("per9"));
        permissions.setPer10(row.getBoolean("per10"));
        permissions.setNotes(row.getString("notes"));
        // The fingerprint flag is carried over from the loaded row, so signing in neither turns
        // fingerprint login on nor off.
        MainActivity.db.InsertUserInfo(user.getuName(), phone, pass, MainActivity.db.isFingerPrint);
        // mainActivity is null when MainActivity.openLogin never set it; the tiles are then not
        // refreshed from here.
        if (mainActivity != null)
            mainActivity.HideItem();
        finish();
    }

    void showToast(String msg) {
        try {
            // The custom layout is tried first; if inflating or showing it throws, a plain toast
            // shows the same text.
            View toastLayout = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast, null);
            ((TextView) toastLayout.findViewById(R.id.txtToastMsg)).setText(msg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastLayout);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    public void showProgress(Context context, String message, boolean cancelable) {
        // Each call replaces mDialog with a new dialog, so hideProgress only closes the latest
        // one.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txtMessage = (TextView) mDialog.findViewById(R.id.progress_text);
        txtMessage.setText(message);
        txtMessage.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    public void hideProgress() {
        // Clearing mDialog after dismissing makes a second call do nothing.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
