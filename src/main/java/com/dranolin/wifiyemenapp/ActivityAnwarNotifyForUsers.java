/*
 * Lets a user write a notification title and text, pick a customer group in a spinner, confirm,
 * and post the notification to the server, then offers to share the server's reply. On start the
 * group list is taken from the static lst if it already holds entries; otherwise LoadJSONDataGroup
 * posts to the GCGI endpoint and fills lst and the spinner, with an all-groups entry first. The
 * send button runs its checks and opens a confirm dialog, whose OK button starts
 * LoadJSONUSendAnNotify; that task posts to SUAN and reads back ID and notes. The busy flag blocks
 * overlapping sends, and showToast and hideProgress both clear it, so every path that reports an
 * error or ends a progress dialog frees the button again. Both requests go through
 * JSONClass.AnServerData with a callback, and a reply containing the unauthorized-access text
 * leads to redirectToLogin.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAnwarNotifyForUsers  extends AppCompatActivity {

    Spinner groupSpinner;
    ImageView refreshButton;
    ImageView groupRefreshButton;
    EditText titleInput;
    EditText contentInput;
    Button sendButton;
    Button showNotifyButton;
    /**
     * Used in onPostExecute to post requests. The group loader always builds a fresh one in
     * doInBackground; the send task only creates one when none exists.
     */
    JSONClass jsonClass;
    JSONObject currentGroupJson; // current element of groupsArray
    /**
     * Parsed array from the latest reply. Both the group loader (GCGI) and the send task (SUAN)
     * write into it, so its content depends on which reply came last.
     */
    JSONArray groupsArray;
    /**
     * Set by the send button before its checks. It is cleared by showToast, hideProgress, the
     * confirm dialog's cancel button and the send task's finally block. The group refresh icon
     * does nothing while it is true.
     */
    boolean busy=false;
    boolean online=false;
    /**
     * Both are sent as code and pID with every request. code stays -1 in the shown code, while
     * parentId takes the ID of the last element in a send reply, so later requests carry that
     * value.
     */
    long code = -1, parentId = -1;
    private ProgressDialog pDialog;
    /**
     * Element count of the last parsed array; the send task shows the share dialog only when it is
     * above zero.
     */
    private int success = 0;
    /**
     * The notes text from the last element of a send reply, shown in the share dialog.
     */
    String notes= "";
    /**
     * The spinner choice. It is null until onItemSelected runs or after onNothingSelected, and the
     * send button refuses to go on while it is null.
     */
    Group selectedGroup;
    /**
     * Static, so the group list outlives this activity: onStart reuses lst when it has entries
     * instead of fetching again. onDestroy clears adapterList but keeps lst.
     */
    public static GroupList adapterList;
    public static ArrayList<Group> lst;
    /**
     * Created on first use by the send button; it holds the trimmed title and content that the
     * send task posts.
     */
    AnNotify notification;
    private Dialog mDialog;
    /**
     * Shared by showShareDialog and showConfirmDialog. Each stores its new dialog here, and their
     * buttons cancel whatever this field holds at click time.
     */
    AlertDialog dialog = null;

    ActionBar actionBar;
    TextView titleText;
    ImageView backButton;
    AutoCompleteTextView searchInput;
    ImageView searchButton;
    /**
     * Toggled by the search icon to swap the title text with the search field.
     */
    Boolean searchVisible = false;
    /**
     * Set to this at the start of onCreate; every helper builds its views, dialogs and toasts from
     * it.
     */
    Context context;
    String title = "";

    /**
     * Replaces the action bar content with the custom search layout and keeps references to its
     * views. onCreate relies on backButton and refreshButton being assigned here before it
     * attaches listeners to them. showRefresh and showSearch only choose whether the two icons are
     * visible.
     */
    void setupSearchActionBar(Boolean showRefresh,Boolean showSearch){
        try {
            actionBar = getSupportActionBar();
            // add the custom view to the action bar
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView)v.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchInput = (AutoCompleteTextView)v.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) v.findViewById(R.id.imgB);
            refreshButton = (ImageView) v.findViewById(R.id.imgR);
            searchButton = (ImageView) v.findViewById(R.id.imgSearch);


            refreshButton.setVisibility(showRefresh?View.VISIBLE:View.GONE);
            searchButton.setVisibility(showSearch?View.VISIBLE:View.GONE);

            // All three icons are tinted with the white resource using SRC_ATOP, which keeps each
            // icon's shape and replaces its colour.
            int color = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Each tap flips the flag: the first shows and focuses the search field, the
                    // second restores the title.
                    searchVisible =!searchVisible;
                    if (searchVisible) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    }else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });

            // The view is attached last, after every child is set up; an exception earlier skips
            // this and is reported by toast.
            actionBar.setCustomView(v);

        }catch (Exception e){
            showToast(e.getMessage());
        }
    }


    /**
     * Shows the given message with an OK button and a send icon. The icon opens a chooser that
     * shares the app name, a newline and the message as plain text. The dialog cannot be dismissed
     * by back or by touching outside, only by OK.
     */
    void showShareDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View dialogView = layoutInflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            final TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtMessage);
            Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) dialogView.findViewById(R.id.imgSend);

            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Example: with message "done" the shared text is the app name, then a new
                        // line, then done.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, ""+context.getString(R.string.app_name)+"\n"+message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            txtMsg.setText(message);
            builder.setView(dialogView);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Builds the same dialog layout as showShareDialog, with an optional cancel button that
     * visible shows or hides. action picks what OK does: only 1 is handled, and it starts the send
     * task; any other value shows a toast.
     */
    void showConfirmDialog(final String message, boolean visible, final int action){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View dialogView = layoutInflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            final TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtMessage);
            Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
            if(!visible){
                btnCancel.setVisibility(View.GONE);
            }else{
                btnCancel.setVisibility(View.VISIBLE);
            }
            ImageView imgSend = (ImageView) dialogView.findViewById(R.id.imgSend);

            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, ""+context.getString(R.string.app_name)+"\n"+message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });


            // Cancel must clear busy itself, because the send button set it and no toast or
            // progress call follows on this path.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    busy=false;
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(action == 1){
                            // Starting the send task here leaves busy true until that task ends or
                            // reports an error.
                            new LoadJSONUSendAnNotify().execute("");
                        }else{
                            showToast("خيار خاطئ");
                        }
                        // Runs after starting the task or showing the toast, so the dialog closes
                        // in both cases.
                        dialog.cancel();
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }

                }
            });

            txtMsg.setText(message);
            builder.setView(dialogView);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();

        }catch (Exception e){
            showToast(e.getMessage());
        }
    }

    /**
     * Starts a new LoadJSONDataGroup on each call. The refresh icon calls it without checking
     * busy, while the group refresh icon checks first.
     */
    void loadGroups(){
        try{
            new LoadJSONDataGroup().execute("");
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }

    /**
     * Besides showing a centred long toast from a custom layout, it clears busy, so every error
     * report also re-enables the send button. If the custom toast fails, a plain platform toast
     * shows the error instead.
     */
    void showToast(String message){
        try{
            busy=false;
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast,null);
            TextView toastMsg = (TextView) layout.findViewById(R.id.txtToastMsg);
            toastMsg.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }catch (Exception e){
            Toast.makeText(context,"Show Toast Error :\n"+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the unauthorized-access message and starts the login activity by its action string.
     * This activity is not finished, so it stays on the back stack.
     */
    void redirectToLogin(){
        try{
            busy=false;
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN"));
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }

    /**
     * Loads the customer groups from the server
     * */
    private class LoadJSONDataGroup extends AsyncTask<String, String, String> {
        /**
         * Starts as null and is replaced by the server reply inside the callback.
         */
        String result = null;
        JSONObject responseJson = null;

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            // A non-cancelable progress dialog; hideProgress closes it on each outcome of the
            // callback.
            showProgress(context,"جاري جلب بيانات المجموعات...",false);
        }

        @Override
        protected String doInBackground(String... args) {

            // Only builds a fresh JSONClass off the main thread. It returns null unless
            // construction throws, in which case it returns the error text. The request itself is
            // made in onPostExecute.
            try {
                if(jsonClass==null) {
                    jsonClass = new JSONClass(context);
                }else{
                    jsonClass=null;
                    jsonClass = new JSONClass(context);
                }
            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String r) {

            try {
                result = r;

                // Request body: account ID and user info as strings, plus the current pID and code
                // numbers. On a first load, for example, pID and code are both -1.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userID", ""+MainActivity.user.getAccountID());
                jsonObject.put("pID", parentId);
                jsonObject.put("code", code);

                jsonObject.put("userInfo", ""+MainActivity.user.getUserInfo());
                // The endpoint name GCGI is appended to the base address, and the same name is the
                // key read from the reply.
                String url = AnApp.anwar+"GCGI";
                // Create POST request to AnServer by providing the method GET, POST, etc.. , JSONObject request Object, the server request string
                jsonClass.AnServerData(Request.Method.POST,url, jsonObject, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        LoadJSONDataGroup.this.result = result;

                        try {
                            responseJson = new JSONObject(result);
                            groupsArray = new JSONArray();
                            // The reply must be an object whose GCGI value parses as a JSON array;
                            // otherwise the JSONException branch runs.
                            groupsArray = new JSONArray(responseJson.getString("GCGI"));
                        } catch (JSONException e) {
                            try {
                                hideProgress();
                                // A reply that is not the expected JSON is first checked for the
                                // unauthorized-access text. Any other failure shows a generic
                                // error, with the raw reply appended only when it does not contain
                                // MainActivity.url.
                                if(result.contains("دخول غير مصرح")){
                                    redirectToLogin();
                                }else{
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n"+(!result.toString().contains(MainActivity.url)?"\n"+result:""));
                                }
                                return;
                            } catch (Exception e2) {
                                busy = false;
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e2.getMessage().toString());
                                return;
                            }
                        } catch (Exception e) {
                            try {
                                hideProgress();
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                return;
                            } catch (Exception e2) {
                                busy = false;
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e2.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            // success records how many groups the server sent; the list built
                            // below holds one more because of the all-groups entry.
                            success = groupsArray.length();
                            ArrayList<Group> newGroups = new ArrayList<Group>();
                            // The all-groups entry is placed at index 0 of lst, and only its name
                            // is set here.
                            Group dummy = new Group();
                            dummy.groupName="كافة المجموعات";
                            newGroups.add(dummy);
                            // Every element needs the keys ID, g, d, s, sh, r and ds. A missing
                            // key jumps to the catch below before lst is replaced, so lst and an
                            // adapter built earlier on it stay as they were.
                            for (int i = 0; i < groupsArray.length(); i++) {
                                currentGroupJson = groupsArray.getJSONObject(i);
                                // create a new group object
                                Group g = new Group();
                                // Example:
                                // {"ID":7,"g":"A","d":false,"s":true,"sh":false,"r":true,"ds":2.5}
                                // gives a group with ID 7, name A and discount 2.5, allowed to
                                // sell and to receive money but not to ship.
                                g.ID = currentGroupJson.getLong("ID");
                                g.groupName = currentGroupJson.getString("g");
                                g.isDefault = currentGroupJson.getBoolean("d");
                                g.canSell = currentGroupJson.getBoolean("s");
                                g.canShiping = currentGroupJson.getBoolean("sh");
                                g.canReceiveMoney = currentGroupJson.getBoolean("r");
                                g.discount = currentGroupJson.getDouble("ds");
                                newGroups.add(g);
                            }

                            // Assigned only after the whole array has parsed; a new adapter is
                            // then built on it so the spinner shows the fresh list.
                            lst = newGroups;
                            adapterList = new GroupList(context, R.layout.list_customer_group, lst);
                            groupSpinner.setAdapter(adapterList);

                            hideProgress();
                            // A reply can parse correctly and still carry the unauthorized-access
                            // text. In that case the new list stays in the spinner, but the user
                            // is sent to login.
                            if (result.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }

                        } catch (Exception e) {
                            // busy is cleared here as well as by hideProgress and showToast, and
                            // the progress dialog closes before the error toast.
                            busy = false;
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }});

            } catch (Exception e) {
                // close dialog
                hideProgress();
                // Reached when building the request body or handing it to AnServerData throws, for
                // example when MainActivity.user is null.
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }

    }


    /**
     * Sends the notification to the selected group
     * */
    private class LoadJSONUSendAnNotify extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject responseJson = null;

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            // Reads selectedGroup.groupName, so selectedGroup must be non-null; the send button
            // refuses to reach the confirm dialog without it.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري إرسـال إشعـار إلى : "+selectedGroup.groupName+" ...");
            pDialog.setCancelable(false);
            // show progress dialog
            showProgress(context,"جاري إرسـال إشعـار إلى : "+selectedGroup.groupName+" ...",false);
        }

        @Override
        protected String doInBackground(String... args) {

            // Reuses the existing JSONClass and only creates one when none exists. It returns null
            // unless construction throws.
            try {
                if(jsonClass==null) {
                    jsonClass = new JSONClass(context);
                }
            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String r) {

            try {
                result = r;

                // The request body adds the notification's title and text and the chosen group's
                // ID and name to the fields the group loader also sends.
                JSONObject post_dict = new JSONObject();
                post_dict.put("userID", ""+MainActivity.user.getAccountID());
                post_dict.put("pID", parentId);
                post_dict.put("code", code);
                post_dict.put("title", notification.title);
                post_dict.put("contentTxt", notification.contentText);
                post_dict.put("groupID", selectedGroup.ID);
                post_dict.put("groupName", selectedGroup.groupName);

                post_dict.put("userInfo", ""+MainActivity.user.getUserInfo());

                String url = AnApp.anwar+"SUAN";

                jsonClass.AnServerData(Request.Method.POST,url, post_dict, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String r) {
                        result = r;

                        try {
                            responseJson = new JSONObject(result);
                            groupsArray = new JSONArray();
                            // Expects an object whose SUAN value parses as a JSON array; that
                            // array is written into the shared groupsArray.
                            groupsArray = new JSONArray(responseJson.getString("SUAN"));
                        } catch (JSONException e) {
                            try{
                                // A non-JSON reply is checked for the unauthorized-access text.
                                // Otherwise a generic retry message is shown, without the raw
                                // reply.
                                if(result.contains("دخول غير مصرح")){
                                    hideProgress();
                                    redirectToLogin();
                                }else{
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                return;
                            }catch (Exception e2) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e2.getMessage().toString());
                                return;
                            }
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");

                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                return;
                            } catch (Exception e2) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e2.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            success = groupsArray.length();
                            // Each element overwrites parentId and notes, so only the last one
                            // counts. With elements of ID 5 and ID 9, parentId ends as 9 and notes
                            // holds the second element's text. Each element needs the ID and notes
                            // keys; a missing key lands in the catch below.
                            for (int i = 0; i < groupsArray.length(); i++) {
                                currentGroupJson = groupsArray.getJSONObject(i);
                                parentId = currentGroupJson.getLong("ID");
                                notes = currentGroupJson.getString("notes");
                            }
                            // The raw reply is checked for the unauthorized-access text before
                            // anything is shown, and busy is cleared again after redirectToLogin.
                            if (result.contains("دخول غير مصرح")) {
                                hideProgress();
                                redirectToLogin();
                                busy = false;
                                return;
                            }
                            hideProgress();
                            // New lines in notes become spaces before the check, but the share
                            // dialog below still gets the original notes.
                            String msg = notes.toString().toString().replace("\n", " ").toString();
                            if (msg.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            // An empty array leaves success at 0, so nothing is shown beyond
                            // closing the progress dialog, and notes keeps any earlier value.
                            if (success > 0) {
                                showShareDialog(notes);
                                msg.toString().contains("بنجاح");
                            }
                        } catch (Exception e) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });

            } catch (Exception e) {
                // close dialog
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            } finally {
                // Clears busy as soon as this method returns, whether or not the callback has run
                // yet; the callback clears it again through hideProgress or showToast.
                busy =false;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anwar_notify_users);
        try {
            // context must be set before setupSearchActionBar, which inflates and tints through
            // it.
            context = this;
            title = context.getString(R.string.sendNotify);
            // Both action-bar icons are hidden, but refreshButton still gets a click listener
            // below. If setup threw before backButton was assigned, the next call throws into the
            // outer catch.
            setupSearchActionBar(false,false);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            groupSpinner = (Spinner) findViewById(R.id.spGroup);
            groupRefreshButton = (ImageView) findViewById(R.id.imgRGroup);
            titleInput = (EditText)findViewById(R.id.eTxtTitle);
            contentInput = (EditText)findViewById(R.id.eTxtContentText);
            titleInput.requestFocus();
            sendButton = (Button)findViewById(R.id.btnSend);
            showNotifyButton = (Button)findViewById(R.id.btnShowNotify);

            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        loadGroups();
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(busy){
                            return;
                        }

                        // Set before the checks so a second tap returns at once; each early exit
                        // below resets it.
                        busy=true;

                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        // a network type the device lacks gives null
                        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // The device counts as online when either the mobile or the Wi-Fi network
                        // reports CONNECTED; other network types are not checked.
                        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                            online = true;
                        } else {
                            online= false;
                        }

                        if(!online){
                            showToast("تأكد من إتصالك بالإنترنت");
                            busy=false;
                            return;
                        }

                        if(notification==null){
                            notification = new AnNotify();
                        }
                        // The trimmed text is tested, so a title of only spaces is refused; the
                        // content field behaves the same way.
                        if(titleInput.getText().toString().trim().equals("")){
                            showToast("عفواً قم بإدخـال عنوان الإشعار");
                            busy = false;
                            titleInput.requestFocus();
                            return;
                        }
                        if(contentInput.getText().toString().trim().equals("")){
                            showToast("عفواً قم بإدخـال محتوى الإشعـار");
                            busy = false;
                            contentInput.requestFocus();
                            return;
                        }
                        // A group is required. Only after this check passes are the trimmed title
                        // and text copied into notification, so a refused attempt leaves the
                        // earlier values in place.
                        if(selectedGroup==null){
                            showToast("عفواً قم بإختيـار المجموعة التي سيتم إرسال الإشعار إليها");
                            busy= false;
                            groupSpinner.requestFocus();
                            return;
                        }else{
                            notification.title = titleInput.getText().toString().trim();
                            notification.contentText = contentInput.getText().toString().trim();
                        }
                        // Example: title Offer and group A give a question naming Offer and A.
                        // Action 1 makes the confirm dialog's OK button start the send task.
                        String text = "هل تريد إرسال الإشعـار : "+notification.title+"\nإلى : "+selectedGroup.groupName+" بالفعل؟";
                        showConfirmDialog(text,true, 1);

                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            showNotifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Opens ActivityAnwarNotifyForUsersInfo with no extras.
                        Intent i = new Intent(context, ActivityAnwarNotifyForUsersInfo.class);
                        startActivity(i);
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            groupRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!busy) {
                            loadGroups();
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });


            groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    try{
                        // pos indexes lst directly, since the adapter is built on lst; index 0 of
                        // lst is the all-groups entry.
                        selectedGroup = lst.get(pos);
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    try{
                        selectedGroup = null;
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

        }catch (Exception e){
            showToast(e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try{
            // Reuses the static list when it holds entries, so coming back to this activity or
            // creating it again skips the server; otherwise it fetches. A successful load always
            // leaves at least the all-groups entry.
            if(lst!=null && lst.size()>0){
                adapterList = new GroupList(context, R.layout.list_customer_group, lst);
                groupSpinner.setAdapter(adapterList);
            }else{
                new LoadJSONDataGroup().execute("");
            }

        }catch (Exception e){
            showToast(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // adapterList is cleared but lst is kept for the next onStart. hideProgress dismisses any
        // progress dialog still showing and clears busy.
        adapterList = null;
        hideProgress();
        super.onDestroy();
    }

    /**
     * Displays a progress dialog and prevents motion events to pass through
     *
     * @param context A reference to a context that will be used to construct a dialog
     * @param message A message to display to the user
     * @param cancell should the progress can cancell?
     */
    public void showProgress(Context context, String message, boolean cancell )
    {
        // Callers pair each call with hideProgress. A second call before that dismisses the
        // earlier dialog first, so none is left on screen.
        if ( mDialog != null )
            mDialog.dismiss();
        // A new Dialog is built on each call from the context argument, not from the context
        // field.
        mDialog = new Dialog( context );

        // No dialog title
        mDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );

        // Set the custom layout for this dialog
        mDialog.setContentView( R.layout.anwar_prograss_bar_dialog);

        // Set the message for this dialog
        TextView textView = (TextView) mDialog.findViewById( R.id.progress_text );
        textView.setText( message );
        textView.setVisibility( View.VISIBLE );

        // Set dialog properties
        mDialog.setCancelable( cancell );
        mDialog.setCanceledOnTouchOutside( cancell );


        mDialog.show();
    }


    /**
     * Hide the dialog shown by showProgress if it is displayed, otherwise do nothing
     */
    public void hideProgress()
    {
        // When no dialog is shown it leaves the dialog alone but still clears busy, which several
        // error paths rely on.
        if ( mDialog != null )
        {
            mDialog.dismiss();
            mDialog = null;
        }
        busy = false;
    }


}
