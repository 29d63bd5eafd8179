/*
 * Collects an account number, an optional amount, notes and two flags, posts them to a server
 * endpoint to add a user account, and shows the server's reply. The add button checks connectivity
 * and input and sets busy to block repeat taps, then starts an AsyncTask. The task's background
 * step only creates the shared JSONClass; onPostExecute builds and sends the request on the UI
 * thread, and a callback handles the reply. The static title, userType and customerID are read
 * when the screen is built and when the request is sent, and nothing here assigns them, so they
 * must hold the intended values before this activity runs. The notes in the reply decide whether
 * to redirect to login, show an alert, or close the screen after a success.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityManagementUser extends AppCompatActivity {

    /**
     * Used both as the window title and as the text of txtUserTitle in onCreate.
     */
    public static String title="إدارة المستخدمين";
    /**
     * Sent unchanged as userType. "a" and "c" each pick their own progress text, and any other
     * value, including the empty default, gets a third text.
     */
    public static String userType="";
    /**
     * Sent as customerID in every request; it stays -1 unless it is set before the screen opens.
     */
    public static long customerID=-1;

    Context context;
    private Dialog mDialog;
    TextView titleText;
    CheckBox adminCheckBox,activeCheckBox;
    EditText amountInput,accountNoInput,notesInput;
    Button addUserButton;
    /**
     * Filled by the click handler from the inputs, with inner spaces turned into '+', and read
     * later when onPostExecute builds the request.
     */
    String userNo="",notes="";
    double amount=0.0;
    /**
     * busy is set at the start of a tap and cleared on every exit path, so only one request is
     * built at a time; connected is recomputed on each tap.
     */
    boolean busy=false,connected=false;
    private ProgressDialog pDialog;
    /**
     * Created lazily in doInBackground and reused by later submissions from the same screen.
     */
    JSONClass server;
    JSONObject currentObject;
    JSONArray resultArray;
    /**
     * Sent as code and pID. Nothing here changes code from -1, while recordId takes the ID of the
     * last row of each reply, so a second submission sends the previous reply's ID.
     */
    long code=-1,recordId=-1;

    /**
     * Row count of the latest reply array; an alert is shown only when it is above zero.
     */
    private int success = 0;
    String resultNotes="";

    /**
     * Holds the most recently built alert, so onPostExecute can attach a finish-on-dismiss
     * listener to the one just shown.
     */
    AlertDialog alertDialog =null;
    /**
     * The OK listener reads the alertDialog field when clicked, so it closes whatever dialog the
     * field holds at that moment. The dialog is not cancelable, so OK is the only way to close it.
     * Any error while building it is shown as a toast.
     */
    void showAlert(final String message)
    {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater li = LayoutInflater.from(context);
            final View promptView = li.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView msgText = (TextView) promptView.findViewById(R.id.txtMessage);
            Button okButton = (Button) promptView.findViewById(R.id.btnOK);
            ImageView sendButton=(ImageView)promptView.findViewById(R.id.imgSend);

            // Shares the message, prefixed with the app name and a newline, through the system
            // chooser for ACTION_SEND plain text.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        String dataToSend = context.getString(R.string.app_name)+"\n"+message;

                        sendIntent.putExtra(Intent.EXTRA_TEXT,dataToSend);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة"));
                    }catch(Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });

            okButton.setOnClickListener(
                    new View.OnClickListener(){
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    }
            );

            msgText.setText(message);


            alertDialogBuilder.setView(promptView);

            alertDialog=alertDialogBuilder
                    .create();

            // disable dismiss by tapping outside of the dialog
            alertDialog.setCancelable(false);

            // show it
            alertDialog.show();
        } catch (Exception ex2)
        {
            showToast(ex2.getMessage());
        }
    }

    /**
     * Sends the user to login through an implicit intent action string and leaves this activity
     * open. On Lollipop and later it uses a scene transition plus slide animations.
     */
    void redirectToLogin(){
        try
        {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else
                startActivity(intent);

        }catch(Exception ex){
            showToast(ex.getMessage());
        }
    }

    /**
     * Inflates a custom toast layout centred vertically and shown for the long duration. If that
     * fails, it falls back to a stock toast that carries the error text.
     */
    void showToast(String message)
    {
        try {
            View toastView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast, null);
            TextView toastMsg = (TextView) toastView.findViewById(R.id.txtToastMsg);

            toastMsg.setText(message);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastView);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets mDialog to null after dismissing it, so repeated calls, such as the one from onDestroy,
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
        // Dismisses the progress dialog before the window goes away, so it does not outlive the
        // activity.
        hideProgress();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_user);
        try
        {
            // Assigned first because showToast, showAlert and the dialogs all build on this field.
            context=this;
            setTitle(title);

            titleText=(TextView)findViewById(R.id.txtUserTitle);
            titleText.setText(title);

            adminCheckBox=(CheckBox)findViewById(R.id.chkAdmin);
            activeCheckBox=(CheckBox)findViewById(R.id.chkActive);

            accountNoInput=(EditText)findViewById(R.id.eTxtAccountNo);
            accountNoInput.requestFocus();

            amountInput=(EditText)findViewById(R.id.eTxtAmount);
            notesInput=(EditText)findViewById(R.id.eTxtNotes);

            addUserButton=(Button)findViewById(R.id.btnAddUser);

            addUserButton.setOnClickListener(new View.OnClickListener()
            {
                // Steps run in a fixed order: busy guard, connectivity check, account number
                // check, amount parse, notes default, then the task. Each early exit clears busy.
                public void onClick(View v) {
                    try {
                        if (busy)
                            return;
                        busy = true;
                        ConnectivityManager connectivityManager = (ConnectivityManager)
                                getSystemService(CONNECTIVITY_SERVICE);
                        // On a device lacking mobile or Wi-Fi, getNetworkInfo returns null for that
                        // type, and it counts as not connected.
                        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                            connected = true;
                        } else {
                            connected = false;
                        }
                        if(!connected)
                        {
                            showToast("تأكد من إتصالك بالإنترنت");
                            busy=false;
                            return;
                        }

                        // An account number that is blank after trimming stops the request before
                        // any parsing.
                        if(accountNoInput.getText().toString().trim().equals(""))
                        {
                            showToast("عفواً ، قم بإدخـال رقم حساب المستخدم" );
                            busy=false;
                            return;
                        }
                        // Trims the text and turns inner spaces into '+', so "77 123" is sent as
                        // "77+123".
                        userNo=accountNoInput.getText().toString().trim().replace(" ","+");

                        // A blank amount counts as 0. Other text goes to Double.parseDouble, so "
                        // 12.5 " gives 12.5, while "12,5" throws and lands in the catch below,
                        // which shows the message and clears busy.
                        if(amountInput.getText().toString().trim().equals(""))
                            amount=0;
                        else
                            amount=Double.parseDouble(amountInput.getText().toString().trim().replace(" ","+"));

                        // Blank notes are replaced by a fixed placeholder text, so the server
                        // always gets a non-empty notes value.
                        if(notesInput.getText().toString().trim().equals(""))
                            notes="لايوجد";
                        else
                            notes=notesInput.getText().toString().trim().replace(" ","+");

                        (new LoadJSONAddUser()).execute("");
                    }catch(Exception ex){
                        showToast(ex.getMessage());
                        busy=false;
                    }
                }
            });
        }catch(Exception e){
            showToast(e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Replaces mDialog with a new untitled dialog showing the given message; hideProgress
     * dismisses only the dialog held in mDialog at that moment.
     */
    public void showProgress(Context context, String message, boolean isCancelable)
    {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txt = (TextView) mDialog.findViewById(R.id.progress_text);
        txt.setText(message);
        txt.setVisibility(View.VISIBLE);
        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(isCancelable);// If true, the dialog will be
        //canceled when a touch occurs outside of the window.
        mDialog.show();
    }

    /**
     * onPreExecute shows progress on the UI thread, doInBackground runs on a worker thread, then
     * onPostExecute sends the request from the UI thread.
     */
    private class LoadJSONAddUser extends AsyncTask<String, String, String>
    {
        String response = null;
        JSONObject responseJson=null;

        @Override
        protected String doInBackground(String... args)
        {
            try {
                if(server==null)
                    server=new JSONClass(context);

            } catch (Exception e) {
                response = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }

            return response;
        }

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري إضافة حساب مستخدم " + (userType.equals("a") ? "وكيل" : "عميل") + " جديد ...");
            pDialog.setCancelable(false);
            // The message shown depends on userType: "a", "c", or anything else.
            if(userType.equals("a"))
                showProgress(context, "جاري إضافة حساب مستخدم وكيل جديد ...", false);
            else if(userType.equals("c"))
                showProgress(context, "جاري إضافة حساب مستخدم موزع جديد ...", false);
            else
                showProgress(context, "جاري إضافة حساب مستخدم نقطة بيع جديد ...", false);
        }

        @Override
        protected void onPostExecute(final String res)
        {
            try {
                    response = res;

                    JSONObject jsonRequest = new JSONObject();
                    // The acting user's account ID and userInfo come from MainActivity.user and
                    // are sent as strings. The two check boxes are sent as "1" or "0".
                    jsonRequest.put("userID", MainActivity.user.getAccountID()+"");
                    jsonRequest.put("pID", recordId);
                    jsonRequest.put("code", code);

                    jsonRequest.put("userType", userType);

                    jsonRequest.put("customerID", customerID);

                    jsonRequest.put("userNo", userNo);

                    jsonRequest.put("amount", amount);

                    jsonRequest.put("isActive", (activeCheckBox.isChecked()) ? "1" : "0");
                    jsonRequest.put("isAdmin",(adminCheckBox.isChecked())?"1":"0");

                    jsonRequest.put("notes", notes);

                    jsonRequest.put("userInfo", MainActivity.user.getUserInfo() + "");

                    // The endpoint path "AUA" is also the key under which the reply carries its
                    // result rows.
                    String url = AnApp.anwar + "AUA";

                    server.AnServerData(Request.Method.POST, url, jsonRequest, new JSONClass.VolleyCallback()
                    {
                        @Override
                        public void onSuccessResponse(String result)
                        {
                            response=result;
                            try
                            {
                                // The reply must be a JSON object whose "AUA" member holds a JSON
                                // array in string form; text that cannot be parsed goes to the
                                // JSONException branch.
                                responseJson = new JSONObject(response);
                                resultArray = new JSONArray();
                                resultArray = new JSONArray(responseJson.getString("AUA"));
                            } catch (JSONException e)
                            {
                                try {
                                    // A reply that is not JSON but contains the unauthorized
                                    // marker text leads to login. Any other such reply gets a
                                    // generic retry toast. Both paths stop here after the progress
                                    // is removed.
                                    if (response.contains("دخول غير مصرح")) {
                                        hideProgress();
                                        redirectToLogin();
                                    } else
                                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");

                                    if (pDialog.isShowing())
                                        pDialog.dismiss();

                                    hideProgress();
                                    return;
                                } catch (Exception ex) {
                                    if (pDialog.isShowing())
                                        pDialog.dismiss();
                                    hideProgress();
                                    showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                                    return;
                                }
                            } catch (Exception e)
                            {
                                try {
                                    showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                    if (pDialog.isShowing())
                                        pDialog.dismiss();
                                    hideProgress();
                                    return;
                                } catch (Exception ex) {
                                    if (pDialog.isShowing())
                                        pDialog.dismiss();
                                    hideProgress();
                                    showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                                    return;
                                }
                            }

                            try
                            {
                                // Only the last row's ID and notes are kept. An empty array shows
                                // nothing, so notes from an earlier reply are not shown again.
                                success = resultArray.length();
                                for (int i = 0; i < resultArray.length(); i++) {
                                    currentObject = resultArray.getJSONObject(i);
                                    recordId = currentObject.getLong("ID");
                                    resultNotes=currentObject.getString("notes");
                                }
                                // Progress is removed before the notes are inspected, so it is
                                // gone on the login, alert and empty-reply paths alike.
                                hideProgress();

                                // The unauthorized marker is searched in the last row's notes,
                                // with newlines turned into spaces, and takes priority over
                                // showing the notes.
                                if(resultNotes.toString().toString().replace("\n"," ").toString().contains("دخول غير مصرح")) {
                                    redirectToLogin();
                                    return;
                                } else {
                                    if(pDialog.isShowing())
                                        pDialog.dismiss();

                                    // With at least one row, the notes are shown. If they contain
                                    // the success marker, the screen finishes when the alert is
                                    // dismissed, which only its OK button can do. If no alert is
                                    // showing, it finishes at once.
                                    if(success>0)
                                    {
                                        showAlert(resultNotes);

                                        if(resultNotes.toString().replace("\n"," ").toString().contains("بنجاح")) {
                                            if (alertDialog != null && alertDialog.isShowing())
                                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface d) {
                                                        ActivityManagementUser.this.finish();
                                                    }
                                                });
                                            else
                                                finish();
                                        }
                                    }
                                }
                            } catch (Exception e2)
                            {
                                // Catches errors while reading rows, such as a row without ID or
                                // notes, and reports them after removing the progress.
                                if(pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n"+e2.getMessage().toString());
                            }
                        }
                    });
            } catch(Exception ex){
                // Catches errors while building or sending the request, for example a null server
                // or MainActivity.user.
                if(pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
            }
            finally
            {
                // Runs once AnServerData has returned or building the request has failed, so busy
                // is cleared then, whether or not the reply has been handled.
                busy=false;
            }
        }
    }
}
