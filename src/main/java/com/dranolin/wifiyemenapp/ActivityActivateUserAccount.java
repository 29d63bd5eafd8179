/*
 * Runs the screen where an agent activates an account: the user enters a phone number, an
 * activation code and a password twice, and pressing the create button checks connectivity and
 * each input before sending them to the server. Pressing the download button instead opens a
 * dialog that opens or shares a download link. LoadJSONCreateAccount lazily builds the shared
 * serverClient, then posts the form as JSON; its callback reads the "AUACC" array, shows the
 * server's notes, and then forces an update dialog, finishes the activity, or leaves the form for
 * another try. The progress dialog is shown through mDialog and removed by hideProgress on each
 * path that ends a request, and on destroy.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

public class ActivityActivateUserAccount extends AppCompatActivity {
    TextView titleView;
    ImageView backButton,refreshButton,searchButton;
    ActionBar actionBar;
    AutoCompleteTextView searchInput;
    Context context;
    JSONClass serverClient;
    EditText smsCodeInput,connectCodeInput,phoneInput,passwordInput,passwordConfirmInput;
    boolean isConnected = false;
    /**
     * Both start at -1 and are sent as "code" and "pID"; productId is replaced by the ID of the
     * last item in each reply, so a second submission in the same activity sends that ID instead
     * of -1.
     */
    long code = -1L, productId = -1L;
    /**
     * These strings are filled from the form just before a request starts and are read by
     * onPostExecute when it builds the JSON body, so they must be set before the task runs.
     */
    String serverNotes,phoneNumber="",password="",passwordConfirm = "",activeCode = "",
            connectCode= "",downloadUrl = "";
    JSONObject currentItem;
    JSONArray responseArray;
    /**
     * Holds the item count of the latest reply; only a count above zero lets the notes be shown.
     */
    private int success = 0;
    String actionBarTitle = "";
    /**
     * Toggled by the search icon; true means the search field replaces the title in the action
     * bar.
     */
    Boolean searchMode = false;
    /**
     * Shared by both dialog methods; each OK handler cancels whatever dialog this field holds,
     * which is the one built most recently.
     */
    AlertDialog alertDialog = null;
    TextView titleText;
    Button createButton,downloadButton;
    /**
     * Built in onPreExecute so the isShowing checks in the callback have an object to test; the
     * progress the user sees comes from mDialog.
     */
    private ProgressDialog pDialog;
    /**
     * Set by showProgress and cleared by hideProgress, so null means no progress dialog is open.
     */
    private Dialog mDialog;

    /**
     * Replaces the action bar with a custom view holding a title and back, refresh and search
     * icons; the two flags only decide whether refresh and search are visible. It needs context
     * and actionBarTitle set first. Any failure, such as getSupportActionBar returning null under
     * a theme without an action bar, ends in a toast and leaves the default bar.
     */
    void setupActionBar(Boolean showRefresh, Boolean showSearch){
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleView = (TextView)v.findViewById(R.id.txtTitle);
            titleView.setText(actionBarTitle);
            searchInput = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) v.findViewById(R.id.imgB);
            refreshButton = (ImageView) v.findViewById(R.id.imgR);
            searchButton = (ImageView) v.findViewById(R.id.imgSearch);
            refreshButton.setVisibility(showRefresh? View.VISIBLE: View.GONE);
            searchButton.setVisibility(showSearch? View.VISIBLE: View.GONE);
            // All three icons are tinted white so they share one colour whatever their drawable.
            int color = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips the mode, so taps alternate between showing the search field
                    // with a cancel icon and restoring the title with the search icon.
                    searchMode = !searchMode;
                    if (searchMode==true) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleView.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    }else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleView.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);

                    }
                }
            });
            //assign the view to the actionbar
            actionBar.setCustomView(v);
        }catch (Exception e){
            showToast(e.getMessage());
        }

    }
    //==============================================================================================
    void showDownloadDialog(String message){
        // Builds a non-cancelable dialog with the message, an OK button that opens downloadUrl and
        // closes the dialog, and a send icon that shares the link. Because the back key cannot
        // close it, OK is the only way out; sharing leaves it open.
        try {
            alertDialog = null;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityActivateUserAccount.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = (TextView)dialogView.findViewById(R.id.txtMessage);
            Button okButton = (Button)dialogView.findViewById(R.id.btnOK);
            ImageView sendButton = (ImageView)dialogView.findViewById(R.id.imgSend);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name, the message, a label line and the link,
                        // each on its own line, so the receiver gets the link without seeing the
                        // dialog.
                        String msgBody = getBaseContext().getString(R.string.app_name) + "\n" + message+
                                "\nرابط التنزيل :\n"+downloadUrl;
                        sendIntent.putExtra(Intent.EXTRA_TEXT, msgBody);
                        sendIntent.setType("text/plain");
                        // createChooser makes the user pick the sharing app each time instead of
                        // using a remembered default.
                        startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "+getBaseContext().getString(R.string.app_name)+" بواسطة"));

                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens the link with whatever app handles it; if none does, startActivity
                        // throws and the catch shows the message, leaving the dialog open.
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                        startActivity(myIntent);
                        alertDialog.cancel();
                    }catch (Exception e){
                        showToast(e.getMessage().toString());
                    }
                }
            });
            txtMessage.setText(message);
            dialogBuilder.setView(dialogView);

            alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }
    //==============================================================================================
    void showUpdateDialog(String message, boolean mandatory){
        // Uses the same dialog layout for an update notice. With mandatory true, OK opens this
        // app's store page and calls MainActivity.user.reset() before closing; with false, OK only
        // closes the dialog. The share icon sends the app name and message without a link.
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = (TextView)dialogView.findViewById(R.id.txtMessage);
            Button okButton = (Button)dialogView.findViewById(R.id.btnOK);
            ImageView sendButton = (ImageView)dialogView.findViewById(R.id.imgSend);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        String msgBody = context.getString(R.string.app_name) + "\n" + message;
                        sendIntent.putExtra(Intent.EXTRA_TEXT, msgBody);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة"));

                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(mandatory == true){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The store page is built from getPackageName(), so it follows the package
                        // the app is installed under.
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);
                        MainActivity.user.reset();
                    }
                    alertDialog.cancel();
                }
            });
            txtMessage.setText(message);
            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }
    //==============================================================================================
    void clearInputs(){
        // Empties every field and hides smsCodeInput again; it is called just before finish on
        // success.
        phoneInput.setText("");
        smsCodeInput.setText("");
        connectCodeInput.setText("");
        passwordInput.setText("");
        passwordConfirmInput.setText("");
        smsCodeInput.setText("");
        smsCodeInput.setVisibility(View.GONE);
    }
    //==============================================================================================
    void showToast(String message){
        // Shows the message in a custom centred long toast; if inflating the layout fails, it
        // falls back to a plain toast that includes the failure message.
        try {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_anwar_toast,null);
            TextView txtMsg = (TextView)layout.findViewById(R.id.txtToastMsg);
            txtMsg.setText(message);
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }catch (Exception e){
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
    //==============================================================================================
    public void hideProgress(){
        // The null check makes repeated calls harmless, which matters because some callback paths
        // call this twice in a row.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog before the activity's window goes away, so the dialog
        // does not outlive the activity.
        hideProgress();
        super.onDestroy();
    }
    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set outside the try, so a failure to inflate the layout is not caught here.
        setContentView(R.layout.activity_activate_user_account);
        try {
            // context must be set before setupActionBar, which inflates the view through it.
            context = this;
            actionBarTitle = context.getString(R.string.activateUser);
            downloadUrl = "https://files.example/agent-account-setup";
            // The refresh and search icons both stay hidden on this screen.
            setupActionBar(false,false);
            titleText = (TextView)findViewById(R.id.txtActiveAgentAccount_title);
            titleText.setText("إذا كنت وكيل جديد ضمن شبكة نسيم نت قم بالنقر على تنزيل البرنامج الخاص بفتح حساب وقم بتشغيله في جهاز كمبيوتر أو لابتوب ");
            smsCodeInput = (EditText)findViewById(R.id.eTxtCodeSMS);
            connectCodeInput = (EditText)findViewById(R.id.eTxtCodeConnect);
            phoneInput = (EditText)findViewById(R.id.eTxtTellNo);
            passwordInput = (EditText)findViewById(R.id.eTxtPass);
            passwordConfirmInput = (EditText)findViewById(R.id.eTxtPass2);
            createButton = (Button)findViewById(R.id.btnCreate);
            downloadButton = (Button)findViewById(R.id.btnDownload);
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Only mobile and Wi-Fi count; any other connected network type leaves
                        // isConnected false, so no request is sent.
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                                (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            //we are connected to a network
                            isConnected = true;
                        }
                        else
                            isConnected = false;
                        if (isConnected==false){
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }
                        // Each check stops at the first missing field, shows a toast and moves
                        // focus there, so the user fixes one field at a time.
                        if (phoneInput.getText().toString().trim().equals("")){
                            showToast("قم بإدخـال رقم الهاتف");
                            phoneInput.requestFocus();
                            return;
                        }
                        // All spaces are removed, not only those at the ends: " 77 12 34 " becomes
                        // "771234".
                        phoneNumber = phoneInput.getText().toString().replace(" ","");
                        // codeConnect in the request carries the cleaned phone number.
                        connectCode = phoneNumber;
                        // This check does not trim, so a code made only of spaces passes, and
                        // activeCode becomes empty once the spaces are removed.
                        if (smsCodeInput.getText().toString().equals("")){
                            showToast("قم بإدخـال رمز التفعيل");
                            smsCodeInput.requestFocus();
                            return;
                        }
                        activeCode =smsCodeInput.getText().toString().replace(" ","").trim().toString();
                        // The empty checks run on the trimmed text, so a password made only of
                        // spaces counts as empty.
                        if (passwordInput.getText().toString().trim().equals("")){
                            showToast("قم بإدخـال كلمة السر الخاصة بك");
                            passwordInput.requestFocus();
                            return;}

                        if (passwordConfirmInput.getText().toString().trim().equals("")){
                            showToast("قم بتأكيد كلمة السر الخاصة بك");
                            passwordConfirmInput.requestFocus();
                            return; }
                        password = passwordInput.getText().toString().trim().toString();
                        passwordConfirm = passwordConfirmInput.getText().toString().trim().toString();
                        // Passwords are compared after trimming, so "abc " and "abc" match, and
                        // "abc" is what gets sent.
                        if (!password.toString().equals(passwordConfirm.toString())){
                            showToast("عفواً ، كلمة السر غير متطابقة");
                            passwordInput.requestFocus();
                            return; }
                        // The string argument goes to doInBackground, which ignores it.
                        new LoadJSONCreateAccount().execute("");
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showDownloadDialog("تنزيل برنامج فتح حساب وكيل جديد ضمن شبكة نسيم نت\n" +
                                "قم بالنقر على أيقونة الإرسال لإرسال رابط التنزيل أو مشاركته عبر تطبيقات التواصل الإجتماعي");
                    }catch (Exception e){
                        showToast(e.getMessage().toString());
                    }
                }
            });
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }
    //==============================================================================================
    public void showProgress(Context context, String title, boolean cancelable) {
        // Each call makes a new dialog in mDialog; the title text is always shown, and cancelable
        // controls both the back key and touches outside. Pair each call with hideProgress.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressText = (TextView) mDialog.findViewById(R.id.progress_text);
        progressText.setText(title);
        progressText.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);

        mDialog.show();
    }
    //==============================================================================================

    // AsyncTask Class
    //*********************************************************************************************
    //==============================================================================================
    private class LoadJSONCreateAccount extends AsyncTask<String, String, String> {
        /**
         * error carries a construction failure from doInBackground to onPostExecute and later
         * holds the raw server reply.
         */
        String error = null;
        JSONObject responseJson = null;
        //**********************************
        // Before Start
        @Override
        protected void onPreExecute() {
            // Start Show ProgressDialog
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري التحقق من البيانات لتفعيل حسابك الخاص...");
            pDialog.setCancelable(false);
            // Passing false means the user cannot dismiss the progress while the request runs.
            showProgress(context,"جاري التحقق من البيانات لتفعيل حسابك الخاص...",false);
        }
        //**********************************
        // JSON String
        @Override
        protected String doInBackground(String... args) {
            //..............................................
            try{
                // Runs off the UI thread and does only this lazy construction; the client is kept
                // in the activity field so later submissions reuse it.
                if (serverClient == null)
                    serverClient = new JSONClass(context);
            } catch (Exception e) {
                error = "There's an error, that's all I know right now.. :\n"+e.getMessage();
            }
            // Returns null when construction succeeds, otherwise the error text.
            return error;
        }
        //**********************************
        // After Ended the Method. Show result
        @Override
        protected void onPostExecute(String json) {
            try {
                // The value from doInBackground is only stored, and the request is built and sent
                // either way; if construction failed, serverClient is still null and the call
                // below throws into the outer catch.
                error = json;
                JSONObject postJson = new JSONObject();
                postJson.put("versionApp","4.8.43");
                postJson.put("pID",productId);
                postJson.put("code",code);
                postJson.put("userTellNo",phoneNumber);
                postJson.put("codeActive",activeCode);
                postJson.put("codeConnect",connectCode);
                postJson.put("pass",password);
                // Concatenating with "" turns the user info into a string, giving "null" if the
                // call returns null.
                postJson.put("userInfo",MainActivity.user.getUserInfo()+"");
                // The URL ends in "AUACC", the same key the response array is read from.
                String url = AnApp.anwar + "AUACC";
                // The network call returns at once, and everything below runs later in
                // onSuccessResponse, so onPostExecute ends while the progress dialog is still up.
                serverClient.AnServerData(Request.Method.POST,url,postJson,new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        try {
                            try {
                                error = result;
                                responseJson = new JSONObject(error);
                                responseArray = new JSONArray();
                                // getString also returns the JSON text of an array, so "AUACC" may
                                // hold an array or a string containing one; for example
                                // {"AUACC":[{"ID":5,"notes":"x"}]} yields one item.
                                responseArray = new JSONArray(responseJson.getString("AUACC"));
                            } catch (JSONException e) {
                                // A reply containing this text only closes the progress, with no
                                // toast.
                                if (error.contains("دخول غير مصرح")){
                                    hideProgress();
                                }
                                else{
                                    // The raw reply is appended to the toast unless it contains
                                    // MainActivity.url, in which case only the fixed text is
                                    // shown.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"+(error.toString().contains(MainActivity.url)?"":"\n"+error));
                                }
                                if(pDialog.isShowing()){
                                    pDialog.dismiss();}
                                hideProgress();
                                return;
                            } catch (Exception e) {
                                // Any other failure while reading the reply ends the same way,
                                // with its message in the toast.
                                showToast("Exception Error :\n Convert Data Error  : \n---_"+e.getMessage()+"_msg---");
                                if(pDialog.isShowing()){
                                    pDialog.dismiss();}
                                hideProgress();
                                return;
                            }
                            // An empty array shows nothing, so values left from an earlier reply
                            // are never shown again.
                            success = responseArray.length();
                            // Each item overwrites productId and serverNotes, so only the last
                            // item counts.
                            for (int i = 0; i < responseArray.length(); i++) {
                                // getLong and getString throw if an item lacks "ID" or "notes",
                                // which lands in the outer catch with an error toast.
                                currentItem = responseArray.getJSONObject(i);
                                productId = currentItem.getLong("ID");
                                serverNotes = currentItem.getString("notes");
                            }
                            if(pDialog.isShowing()){
                                pDialog.dismiss();
                            }
                            hideProgress();
                            if (success > 0){
                                // An ID of -66 in the last item selects the mandatory update
                                // dialog instead of a toast, and the screen stays open.
                                if (productId==-66)
                                {   // Force Update App
                                    showUpdateDialog(serverNotes,true);
                                    return;
                                }
                                showToast(serverNotes);
                                // The activity closes only when the notes contain the Arabic word
                                // for "successfully"; otherwise the notes are shown and the form
                                // stays filled for another try.
                                if (serverNotes.toString().replace("\n"," ").toString().contains("بنجاح")){    // Close Activity
                                    clearInputs();
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            if(pDialog.isShowing()){
                                pDialog.dismiss();}
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });
            }catch (Exception e){
                // Reached when building the body or starting the request throws before any reply
                // arrives.
                if(pDialog.isShowing()){
                    pDialog.dismiss();}
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }

        }
    }
}
