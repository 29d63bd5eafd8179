/*
 * Activity that collects a network connect code and an SMS activation code, checks that mobile or
 * Wi-Fi is connected, and then posts both codes to the server under the tag "ACC" together with
 * the logged-in user's account ID and info. The create button's handler fills the shared fields
 * connectCode and activeCode, and the LoadJSONActiveAccount task reads them. The task's callback
 * parses the reply, keeps the last item's ID and notes, and then either finishes the activity with
 * a toast or shows the notes in a dialog. An unauthorized reply sends the user to the login
 * screen, and every exit path closes the progress dialog.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom action bar, toast, alert and progress helpers are shared by the click handler and the
 * async task, and all of them run on the UI thread.
 */
public class ActivityCardAgentConnect extends AppCompatActivity {

    ActionBar actionBar;
    TextView titleText;
    ImageView searchIcon, refreshIcon, backButton;
    AutoCompleteTextView searchInput;
    Context context;
    EditText phoneInput, connectCodeInput, smsCodeInput, passwordInput, confirmPasswordInput;
    Button createButton;
    JSONClass jsonHelper;
    String notes;

    /**
     * Recomputed on each tap of the create button, from the current mobile and Wi-Fi state.
     */
    boolean connected = false;
    /**
     * Nothing in this class assigns it, so every request sends "code" as -1.
     */
    long code = -1;
    /**
     * Sent as pID, so the first request sends -1. After a reply with items it holds the last
     * item's ID, which a later tap sends instead.
     */
    long itemId = -1;
    /**
     * Like connectCode, filled by the create handler with all spaces removed before the task
     * starts.
     */
    String activeCode = "";
    String connectCode = "";
    /**
     * Number of items in the last parsed reply. The notes are shown only when it is above zero.
     */
    private int success = 0;
    JSONObject currentItem;
    JSONArray itemsArray;
    private ProgressDialog pDialog;
    String activateUserLabel = "";
    /**
     * Toggled by the search icon, which onCreate hides, so it starts false and stays so unless the
     * icon is shown.
     */
    Boolean searchMode = false;
    /**
     * Rebuilt on each showAlertDialog call, and the OK button cancels whichever dialog this field
     * holds at click time.
     */
    AlertDialog alertDialog = null;
    /**
     * The progress dialog that is actually shown. hideProgress nulls it, so calling hideProgress
     * twice does nothing the second time.
     */
    private Dialog mDialog;

    /**
     * Reads the context field and activateUserLabel, so onCreate must set both first. If any step
     * throws, the error goes to a toast and the view fields assigned after that step stay null.
     */
    void setupActionBar(Boolean showRefresh, Boolean showSearch) {
        try {

            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView) v.findViewById(R.id.txtTitle);
            titleText.setText(activateUserLabel);
            searchInput = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) v.findViewById(R.id.imgB);
            refreshIcon = (ImageView) v.findViewById(R.id.imgR);
            refreshIcon.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
            searchIcon = (ImageView) v.findViewById(R.id.imgSearch);
            searchIcon.setVisibility(showSearch ? View.VISIBLE : View.GONE);
            int tColor = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(tColor, PorterDuff.Mode.SRC_ATOP);
            searchIcon.setColorFilter(tColor, PorterDuff.Mode.SRC_ATOP);
            refreshIcon.setColorFilter(tColor, PorterDuff.Mode.SRC_ATOP);

            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap flips between the title and the search box, and swaps the icon to
                    // match.
                    searchMode = !searchMode;
                    if (searchMode) {
                        searchIcon.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    } else {
                        searchIcon.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }

                }
            });
            actionBar.setCustomView(v);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows the message in a custom dialog that only its OK button closes. Any exception while
     * building it is swallowed silently.
     */
    void showAlertDialog(String message) {
        try {
            alertDialog = null;
            final AlertDialog.Builder anBuilder = new AlertDialog.Builder(ActivityCardAgentConnect.this);
            final View anwarView = getLayoutInflater().inflate(R.layout.activity_anwar_alert_dialog, null);
            final TextView anTxtMsg = (TextView) anwarView.findViewById(R.id.txtMessage);
            final Button btnOk = (Button) anwarView.findViewById(R.id.btnOK);
            final ImageView anImgSend = (ImageView) anwarView.findViewById(R.id.imgSend);

            // The share icon sends the app name and the message as plain text through the system
            // chooser.
            anImgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getBaseContext().getString(R.string.app_name) + "\n" + message);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + getBaseContext().getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            anTxtMsg.setText(message);
            anBuilder.setView(anwarView);
            alertDialog = anBuilder.create();
            // Not cancelable, so back presses and outside touches leave it open.
            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Empties all five inputs and hides the SMS code field again.
     */
    void clearInputs() {
        phoneInput.setText("");
        smsCodeInput.setText("");
        connectCodeInput.setText("");
        passwordInput.setText("");
        confirmPasswordInput.setText("");
        smsCodeInput.setText("");
        smsCodeInput.setVisibility(View.GONE);
    }

    /**
     * Inflates a custom toast centred vertically. If inflation fails, it falls back to a stock
     * toast that carries the error text.
     */
    void showToast(String message) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_anwar_toast, (ViewGroup) findViewById(R.id.anwar_toast_layout));
            TextView txtToast = (TextView) layout.findViewById(R.id.txtToastMsg);
            txtToast.setText(message);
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
     * Opens the login screen by its action string. This activity is not finished, so it stays on
     * the back stack.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent i = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            // Scene transitions need Lollipop or later. Older devices get a plain start with no
            // transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(i, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(i);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog's window from outliving the activity.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_card_agent_connect);
        try {
            // Must come before setupActionBar, which uses context to inflate and to read colours.
            context = this;
            activateUserLabel = context.getString(R.string.activateUser);
            // actionbar
            setupActionBar(false, false);

            // If setupActionBar failed early, backButton is null, and this throws into the outer
            // catch. That skips every view lookup below.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finish();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });


            smsCodeInput = (EditText) findViewById(R.id.eTxtCodeSMS);
            connectCodeInput = (EditText) findViewById(R.id.eTxtCodeConnect);
            phoneInput = (EditText) findViewById(R.id.eTxtTellNo);
            passwordInput = (EditText) findViewById(R.id.eTxtPass);
            confirmPasswordInput = (EditText) findViewById(R.id.eTxtPass2);

            createButton = (Button) findViewById(R.id.btnCreate);
            // Checks run in order: connectivity, then the connect code, then the SMS code. Each
            // failed check shows a toast and returns before the task starts.
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // Either network being CONNECTED is enough.
                        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                            connected = true;
                        } else {
                            connected = false;
                        }

                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }

                        // The emptiness test runs on the raw text. Input made only of spaces
                        // passes this test and becomes "" after stripping.
                        if (connectCodeInput.getText().toString().equals("")) {
                            showToast("قم بإدخـال كود تفعيل الشبكة");
                            connectCodeInput.requestFocus();
                            return;
                        }

                        // Every space is removed, not just the ends, so "12 34 " becomes "1234".
                        connectCode = connectCodeInput.getText().toString().replace(" ", "").trim().toString();

                        if (smsCodeInput.getText().toString().equals("")) {
                            showToast("قم بإدخـال رمز التفعيل");
                            smsCodeInput.requestFocus();
                            return;
                        }

                        activeCode = smsCodeInput.getText().toString().replace(" ", "").trim().toString();

                        // The argument is ignored by doInBackground.
                        new LoadJSONActiveAccount().execute("");

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });
        } catch (
                Exception e) {
            showToast(e.getMessage());
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    /**
     * Builds a title-less dialog with the given text. The cancelable flag governs both back
     * presses and outside touches.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progress_text = (TextView) mDialog.findViewById(R.id.progress_text);
        progress_text.setText(message);
        progress_text.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * The background step only creates the JSON helper. The request itself is built in
     * onPostExecute on the UI thread, and its reply is handled in the Volley callback.
     */
    private class LoadJSONActiveAccount extends AsyncTask<String, String, String> {

        String result = null;

        JSONObject responseObject = null;

        @Override
        protected void onPreExecute() {
            // Every later exit path checks this dialog's isShowing before dismissing it.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري التحقق من البيانات لتفعيل حسابك الخاص...");
            pDialog.setCancelable(false);
            // Not cancelable, so the user waits until one of the callback paths calls
            // hideProgress.
            showProgress(context, "جاري التحقق من البيانات لتفعيل حسابك الخاص...", false);
        }

        @Override
        protected String doInBackground(String... args) {

            try {

                // Created once and reused on later taps, because the field belongs to the activity
                // and not to the task.
                if (jsonHelper == null) {
                    jsonHelper = new JSONClass(context);
                }

            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            // Null when no exception occurred, otherwise the error text. onPostExecute stores it
            // but does not act on it.
            return result;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {

            try {

                result = strFromDoInBg;

                JSONObject dataToSend = new JSONObject();
                // userID and userInfo are sent as strings, and pID and code as numbers.
                dataToSend.put("userID", "" + MainActivity.user.getAccountID());
                dataToSend.put("pID", itemId);
                dataToSend.put("code", code);
                dataToSend.put("codeActive", activeCode);
                dataToSend.put("codeConnect", connectCode);
                dataToSend.put("userInfo", "" + MainActivity.user.getUserInfo());

                // The same tag is the URL suffix and the key read from the reply.
                final String tag = "ACC";
                final String requestUrl = AnApp.anwar + tag;

                jsonHelper.AnServerData(Request.Method.POST, requestUrl, dataToSend, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        // Keeps the raw reply on the task before parsing.
                        LoadJSONActiveAccount.this.result = result;
                        try {
                            responseObject = new JSONObject(result);
                            itemsArray = new JSONArray();
                            // The reply must be an object whose "ACC" value parses as a JSON
                            // array. getString also returns the text of a nested array, so either
                            // a string or a real array works, for example
                            // {"ACC":[{"ID":9,"notes":"..."}]}.
                            itemsArray = new JSONArray(responseObject.getString(tag));
                        } catch (JSONException j) {
                            try {
                                // A reply that is not the expected JSON is checked for the
                                // unauthorized marker text. If it matches, the user is sent to
                                // login; otherwise a generic server error is shown.
                                if (result.contains("دخول غير مصرح")) {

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
                            } catch (Exception ex) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                                return;
                            }
                        } catch (Exception ex) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n" + "---_" + ex.getMessage() + "_msg---");
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            } catch (Exception ex2) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex2.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            // With an empty array, notes keeps its earlier value, and it is not
                            // shown because success is zero.
                            success = itemsArray.length();
                            // Each pass overwrites itemId and notes, so only the last item counts.
                            // With IDs 7 and 9, itemId ends as 9.
                            for (int i = 0; i < itemsArray.length(); i++) {
                                currentItem = itemsArray.getJSONObject(i);

                                // Storing each json item in variable
                                itemId = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");
                            }

                            // The dialogs close before the result is shown, so the toast or alert
                            // is not hidden behind them.
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();

                            if (success > 0) {
                                // Newlines become spaces before the search. Notes containing the
                                // success word get a toast, cleared inputs and a finished
                                // activity. Any other notes stay on screen in a dialog so the user
                                // can retry.
                                if (notes.toString().replace("\n", " ").toString().contains("بنجاح")) {
                                    showToast(notes);
                                    clearInputs();
                                    finish();
                                } else {
                                    showAlertDialog(notes);
                                }
                            }
                        } catch (Exception ex) {
                            // A missing ID or notes key in an item lands here after success has
                            // already been set.
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }

                });

            } catch (Exception ex) {
                // Failures while building the payload or sending the request end here, with both
                // dialogs closed.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

    }

}
