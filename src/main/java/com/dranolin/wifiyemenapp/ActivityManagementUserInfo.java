/*
 * Shows a list of app users fetched from a server, with a shimmer placeholder and a progress
 * dialog while the request is running. onCreate wires the custom action bar, the buttons and the
 * list, then starts the first load. LoadJSONData builds the client off the main thread and sends a
 * POST from onPostExecute; the callback parses the rows into UserApp objects, swaps in a new
 * adapter and updates the counter. showProgress and hideProgress bracket every load, and the list
 * views they touch must exist before a load starts. Other screens are opened through implicit
 * intent actions, and the chosen user and type are handed over in their static fields.
 */
package com.dranolin.wifiyemenapp;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityManagementUserInfo extends AppCompatActivity {
    /**
     * Holds the last parsed server array; each successful load replaces it.
     */
    JSONArray userArray;
    JSONObject currentItem;
    ListView userList;
    /**
     * Static, so its value stays the same for every instance of this screen; "a" selects the agent
     * title in onCreate, and any other value selects the point-of-sale title.
     */
    public static String userType =  "a";
    public static String agentName = "";
    ImageView addButton;
    ImageView backButton;
    ImageView refreshButton;
    ImageView searchButton;
    AutoCompleteTextView searchText;
    TextView countText;
    TextView titleText;
    ActionBar actionBar;
    ArrayList<UserApp> userApps;
    UserAppList adapter;
    Context context;
    private ProgressDialog pDialog;
    private Dialog mDialog;
    private ShimmerFrameLayout mShimmerViewContainer;
    JSONClass serverClient;
    boolean isLoading;
    /**
     * Sent as "pID" and "code" with every request; nothing in this class assigns them, so here
     * they stay -1.
     */
    long pointId = -1, serviceCode = -1;
    /**
     * Row count of the last successful parse, shown in countText.
     */
    private int success = 0;
    String resultMessage = "", headerTitle = "";
    /**
     * Tracks whether the action bar shows the search field (true) or the title (false); flipped on
     * each tap of the search icon.
     */
    Boolean searchOpen = false;

    /**
     * Kept as a field so the OK button's listener can cancel the dialog that was shown last.
     */
    AlertDialog alertDialog = null;


    /**
     * Fills the support action bar with a custom view and stores its title, search, back and
     * refresh views in fields. onCreate relies on backButton and refreshButton being set here
     * before it adds their listeners. context must already be assigned, because it is used to get
     * the inflater and the white color.
     */
    void setupActionBar(Boolean showRefresh, Boolean showSearch)
    {
        try
        {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.an_actionbar_search, null);

            titleText = customView.findViewById(R.id.txtTitle);
            titleText.setText(headerTitle);
            searchText = customView.findViewById(R.id.eTxtSearch);
            backButton = customView.findViewById(R.id.imgB);
            refreshButton = customView.findViewById(R.id.imgR);
            searchButton = customView.findViewById(R.id.imgSearch);
            // Views that are not wanted are set to GONE, not INVISIBLE, so they take no room in
            // the bar.
            refreshButton.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(showSearch ? View.VISIBLE : View.GONE);
            // The same white tint is applied to all three icons with SRC_ATOP, which keeps each
            // icon's shape and replaces its colour.
            int color =  context.getResources().getColor(R.color.white);
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchOpen = !searchOpen;
                    // Opening search hides the title, shows the text field, focuses it and swaps
                    // the icon to the cancel image. Closing it reverses each of these steps.
                    if (searchOpen) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchText.setVisibility(View.VISIBLE);
                        searchText.requestFocus();
                    }
                    else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchText.setVisibility(View.GONE);
                    }
                }
            });
            actionBar.setCustomView(customView);
        }
        catch (Exception error)
        {
            showToast(error.getMessage());
        }
    }

    /**
     * Shows a non-cancelable custom dialog with the message, an OK button and an icon that shares
     * the message text through the system chooser.
     */
    void showMessageDialog(final String errorMessage)
    {
        try
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.activity_anwar_alert_dialog,null);
            final TextView message = view.findViewById(R.id.txtMessage);
            Button yesButton = view.findViewById(R.id.btnOK);
            ImageView sender = view.findViewById(R.id.imgSend);
            sender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name, a newline, then the message.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, (context.getString(R.string.app_name)+"\n"+errorMessage));
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    }catch (Exception error)
                    {
                        showToast(error.getMessage());
                    }
                }
            });
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });
            message.setText(errorMessage);
            // Build the dialog box
            alertDialogBuilder.setView(view);
            alertDialog = alertDialogBuilder.create();
            // With setCancelable(false), back presses and outside taps do nothing, so the OK
            // button is the only way to close it.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
        catch (Exception ex){
        }
    }

    /**
     * Starts one LoadJSONData task; any failure while starting it is shown as a toast.
     */
    void loadUsers()
    {
        try
        {
            new LoadJSONData().execute("");
            }
            catch (Exception error){
            showToast((error.getMessage()));
        }
    }

    /**
     * Shows a long toast centered vertically with the custom toast layout. If inflating or showing
     * fails, it falls back to a standard toast that starts with "Show Toast Error" and the
     * exception message.
     */
    void showToast(String txt)
    {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(
                    R.layout.activity_anwar_toast,
                    null
            );
            TextView text = view.findViewById(R.id.txtToastMsg);
            text.setText(txt);
            final Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
        }
        catch (Exception error)
        {
            Toast t = Toast.makeText(context, "Show Toast Error :\n"+ error.getMessage(), Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * Shows a notice, then opens the login screen through its implicit intent action. This
     * activity is left on the back stack.
     */
    void redirectToLogin()
    {
        try
        {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            // Scene transitions and slide animations are used only on Lollipop and newer; older
            // versions start the activity without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Apply activity transition
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityManagementUserInfo.this);
                startActivity(intent, options.toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                // Swap without transition
                startActivity(intent);
            }
        }
        catch (Exception error)
        {
            showToast(error.getMessage());
        }
    }

    /**
     * The task is used as a two-step loader: doInBackground only makes sure serverClient exists,
     * and onPostExecute, which runs on the main thread, sends the request and handles the reply in
     * a callback.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {

        String error = null;
        JSONObject responseJson = null;
        @Override
        protected String doInBackground(String... strings) {
            try
            {
                // The client is created once and reused by later loads, because the field is kept
                // between tasks.
                if (serverClient == null) {
                    serverClient = new JSONClass(context);
                }
            }
            catch (Exception ex){
                error = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }

            // Returns null when the client was ready, or the error text otherwise; onPostExecute
            // receives this value as s.
            return error;
        }

        @Override
        protected void onPostExecute(String s) {
            try
            {
                // If the client could not be created, serverClient is still null, so the
                // AnServerData call below throws and the outer catch resets the counter and hides
                // the progress views.
                error = s;
                JSONObject parameters = new JSONObject();
                // All four values are sent as request parameters; the account ID and user info are
                // converted to strings by adding them to an empty string.
                parameters.put("userID", ""+ MainActivity.user.getAccountID());
                parameters.put("pID", pointId);
                parameters.put("code", serviceCode);
                parameters.put("userInfo", "" + MainActivity.user.getUserInfo());
                // The endpoint name is added to the base address in AnApp.anwar, and the reply is
                // read back under the same key "GUA".
                String url = AnApp.anwar+ "GUA";
                serverClient.AnServerData(Request.Method.POST, url, parameters, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        error = result;
                        try
                        {
                            try
                            {
                                responseJson = new JSONObject(error);
                                userArray = new JSONArray();
                                // The "GUA" value is read with getString and then parsed, so the
                                // array can arrive either as JSON text inside a string or as a
                                // real array, which getString turns into text.
                                userArray = new JSONArray(responseJson.getString("GUA"));
                            }
                            catch (JSONException jsonErr)
                            {
                                // The server answers with this text when the session is no longer authorized
                                if (error.contains("دخول غير مصرح"))
                                {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                // pDialog is created in onPreExecute, so it is not null here; it
                                // is only dismissed if it is showing.
                                if (pDialog.isShowing())
                                {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                countText.setText("0");
                                return;
                            }
                            catch (Exception exData)
                            {
                                // Any non-JSON failure while reading the reply shows its message
                                // and clears the counter, as the JSON branch does.
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + exData.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                countText.setText("0");
                                return;
                            }
                            // The rows are read into a new list, which replaces userApps only once
                            // every row has been read. onCreate also uses userApps to decide
                            // whether the first load has run.
                            ArrayList<UserApp> newUserApps = new ArrayList<>();
                            for (int i = 0; i < userArray.length(); i++)
                            {
                                currentItem = userArray.getJSONObject(i);
                                UserApp userApp = new UserApp();
                                // Each getX call throws if its key is missing or has the wrong
                                // type. One bad record sends control to the catch below, with
                                // userApps and the counter as they were.
                                userApp.setID(currentItem.getLong("ID"));
                                userApp.setUserAppName(currentItem.getString("uAn"));
                                userApp.setTellNo(currentItem.getString("tel"));
                                userApp.setAmountSlating(currentItem.getDouble("am"));
                                userApp.setBalance(currentItem.getDouble("b"));
                                userApp.setUserName(currentItem.getString("un"));
                                userApp.setEnterTime(currentItem.getString("eT"));
                                userApp.setActive(currentItem.getBoolean("isA"));
                                userApp.setActiveTime(currentItem.getString("acT"));
                                userApp.setUserActive(currentItem.getString("uA"));
                                userApp.setStop(currentItem.getBoolean("isS"));
                                userApp.setStopTime(currentItem.getString("sT"));
                                userApp.setUserStop(currentItem.getString("uS"));
                                userApp.setAdmin(currentItem.getBoolean("isAdmin"));
                                userApp.setReasonStop(currentItem.getString("rs"));
                                newUserApps.add(userApp);
                            }
                            // The counter is updated only after every row was read. For example,
                            // 12 rows set success to 12 and show "12".
                            success = userArray.length();
                            countText.setText("" + success);
                            userApps = newUserApps;
                            // A new adapter is built on the new list, so list positions match
                            // userApps indexes, which the item click handler depends on.
                            adapter = new UserAppList(context, userApps);
                            userList.setAdapter(adapter);
                            // Selecting the last position, one less than the item count, scrolls
                            // the list to its last row.
                            userList.setSelection(adapter.getCount() - 1);
                            hideProgress();

                            // This check runs after the rows are shown, so a reply that parsed but
                            // still contains the unauthorized marker shows its rows and then
                            // redirects.
                            if (error.contains("دخول غير مصرح"))
                            {
                                redirectToLogin();
                                return;
                            }

                            if (pDialog.isShowing())
                            {
                                pDialog.dismiss();
                            }

                            if (success >= 0 && (pointId == -1 && !resultMessage.toString().replace("\n", " ").toString().contains("بنجاح"))){
                            }
                        }
                        catch (Exception error){
                            // Reached when a row is missing a key or has a wrong type. It hides
                            // the progress views but leaves the old list and counter on screen.
                            if (pDialog.isShowing())
                            {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + error.getMessage().toString());
                        }
                    }
                });
            }
            catch (Exception ex)
            {
                // Catches failures before or while sending the request. The counter is reset to 0
                // here, while the list keeps its old adapter.
                if (pDialog.isShowing())
                {
                    pDialog.dismiss();
                }
                countText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
            finally {
                // Runs as soon as onPostExecute returns, that is once the request has been handed
                // to serverClient.
                isLoading = false;
            }
        }

        @Override
        protected void onPreExecute() {
            // pDialog is built but not shown here; the visible progress comes from showProgress.
            // It is created so that the isShowing checks in the callback always have an object to
            // check.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات المستخدمين...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري جلب بيانات المستخدمين...", false);
        }

    }






    /**
     * Dismisses and clears mDialog, so repeated calls skip the dialog step. It then shows the list
     * again and stops and hides the shimmer. userList and mShimmerViewContainer must already be
     * set, or this throws.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        userList.setVisibility(View.VISIBLE);
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Dismissing the progress dialog here keeps it from staying attached to a window that is
        // being destroyed.
        hideProgress();
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_user_info);

        try
        {
            // Assigned before setupActionBar, which uses context to inflate the bar and read
            // colors.
            context = ActivityManagementUserInfo.this;
            // For example, userType "a" with agentName "X" gives the agent title followed by " X";
            // every other type gets the point-of-sale title without a name.
            headerTitle = (userType.equals("a")) ? "إدارة مستخدمين الوكيل " + agentName : "إدارة مستخدمين نقطة البيع";

            // The refresh icon is shown and the search icon is hidden. If this step fails,
            // backButton is still null, the next line throws, and the rest of onCreate is skipped.
            setupActionBar(true, false);
            mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        loadUsers();
                    }
                    catch (Exception exce)
                    {
                        showToast(exce.getMessage());
                    }
                }
            });

            addButton = findViewById(R.id.imgAdd);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intentManagementUsers = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTUSER");
                        // The add screen is set up through its static fields before it starts: "a"
                        // selects the agent title, "c" the distributor title, and any other value
                        // the point-of-sale title.
                        ActivityManagementUser.userType = userType;
                        ActivityManagementUser.title = userType.equals("a") ? "إدارة مستخدمين تطبيق الوكيل" : userType.equals("c") ? "إدارة مستخدمين تطبيق الموزع" : "إدارة مستخدمين تطبيق نقطة البيع";
                        startActivity(intentManagementUsers);
                    }
                    catch (Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });

            userList = findViewById(R.id.lstVData);
            countText = findViewById(R.id.txtCountRecords);
            userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // The tapped position indexes userApps directly, which works because the
                        // adapter was built from that same list.
                        UserApp item = userApps.get(i);
                        Intent intentManagementUserUpdate = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTUSERUPDATE");
                        ActivityManagementUserUpdate.userType = userType;
                        // The chosen record is passed to the update screen through a static field,
                        // not through intent extras.
                        ActivityManagementUserUpdate.userApp = item;
                        startActivity(intentManagementUserUpdate);
                    } catch (Exception ex) {
                        showMessageDialog(ex.getMessage());
                    }
                }
            });


            // userApps is an instance field and is null on every new instance, so each creation
            // starts a load; after that, reloads come from the refresh button.
            if (userApps == null)
            {
                loadUsers();
            }
        }
        catch (Exception error)
        {
            showToast(error.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Hides the list, starts the shimmer placeholder and shows a new progress dialog with the
     * given text. isCancelable controls both back-press and outside-touch cancelling. Each call
     * replaces mDialog with a new dialog, which hideProgress later dismisses.
     */
    public void showProgress(Context context, String text, boolean isCancelable) {
        userList.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txtView = mDialog.findViewById(R.id.progress_text);
        txtView.setText(text);
        txtView.setVisibility(View.VISIBLE);
        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(isCancelable);
        mDialog.show();
    }
}
