/*
 * Lets the user list, add, rename and delete wifi network names held on a server, using one input
 * field and a list. onCreate wires the custom action bar, the list and the three buttons, prefills
 * the input with the connected network's name, and calls reloadWifiNames, which runs LoadJSONData.
 * Each of the four AsyncTask classes only creates the shared JSONClass in doInBackground. In
 * onPostExecute it posts a JSON body to a server path and handles the reply in a callback, with
 * showProgress's dialog covering the list until hideProgress closes it. The tasks share state
 * through fields: selectedWifi supplies the name and ID to send, parentId goes out as pID and is
 * replaced from each add, update or delete reply, and items, currentItem and notes hold the latest
 * reply.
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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in package-private fields set up in onCreate. The inner task classes and
 * listeners read and write these fields directly, so a field is only usable once onCreate has
 * passed the line that assigns it.
 */
public class ActivityAgentWifiName extends AppCompatActivity {
    ImageView backImage, refreshImage, searchImage;
    AutoCompleteTextView searchText;
    String title = "";
    TextView titleView;
    ActionBar actionBar;
    ListView listView;
    Context context;

    /**
     * wifiNames and wifiNameAdapter are replaced together after each successful load. List clicks
     * index wifiNames by adapter position, so both must come from the same reply. wifiNames stays
     * null until the first load succeeds, which the guard at the end of onCreate relies on.
     */
    ArrayList<WifiName> wifiNames;
    WifiNameList wifiNameAdapter;

    String searchQuery = "";
    /**
     * Each onPreExecute creates and configures pDialog, and every error path checks it with
     * isShowing before dismissing. mDialog is the dialog that showProgress displays and
     * hideProgress clears.
     */
    private ProgressDialog pDialog;
    private Dialog mDialog;
    LinearLayout listLayout;
    LayoutInflater inflater;
    /**
     * Cleared in every task's finally block and on the early returns of the button handlers.
     */
    boolean busy;

    /**
     * Created lazily by the first task's doInBackground and reused by later tasks while it is
     * non-null.
     */
    JSONClass server;
    /**
     * items holds the array parsed from the latest reply, and currentItem holds the row being read
     * from it. All four tasks write these same fields.
     */
    JSONObject currentItem;
    JSONArray items;
    /**
     * connected is recomputed by each button handler before any request. firstLoad lets the first
     * reloadWifiNames keep the network name that onCreate prefilled.
     */
    boolean connected = false, firstLoad = true;
    /**
     * Both start at -1 and go out as code and pID in every request; code is not changed anywhere
     * here. parentId is overwritten with the ID of the last row in each add, update or delete
     * reply, so later requests, reloads included, send that value.
     */
    long code = -1, parentId = -1;
    /**
     * Set to the number of rows in the latest parsed reply.
     */
    private int success = 0;
    /**
     * Holds the notes text of the last row of an add, update or delete reply. It is shown as a
     * toast and tested for the Arabic success word and the unauthorized phrase. LoadJSONData
     * resets it to empty.
     */
    String notes = "";
    Button addButton, updateButton, deleteButton;
    EditText wifiNameInput;
    /**
     * Set by a list click, or otherwise created by a button handler with ID -1. Reloads do not
     * clear it, so it keeps the last entry that was picked or created.
     */
    WifiName selectedWifi;
    Boolean searchOpen = false;
    public static boolean isAllCustomer = true;
    /**
     * Replaces the action bar with a custom view holding a title, a search field and back, refresh
     * and search icons, and stores those views in fields. The refresh and search flags decide
     * whether their icons show. This must run before anything uses backImage, refreshImage or
     * searchText; if it throws, a toast appears and the remaining fields stay null.
     */
    void setupActionBar(Boolean refresh, Boolean search) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflaterActionBar = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //Inflate the Custom Layout
            View v = inflaterActionBar.inflate(R.layout.an_actionbar_search, null);
            titleView = (TextView) v.findViewById(R.id.txtTitle);
            titleView.setText(title);
            searchText = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);

            backImage = (ImageView) v.findViewById(R.id.imgB);
            refreshImage = (ImageView) v.findViewById(R.id.imgR);
            searchImage = (ImageView) v.findViewById(R.id.imgSearch);
            refreshImage.setVisibility(refresh ? View.VISIBLE : View.GONE);
            searchImage.setVisibility(search ? View.VISIBLE : View.GONE);

            // All three icons are tinted white wherever they are drawn, keeping their shapes.
            int color = context.getResources().getColor(R.color.white);
            backImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips searchOpen and swaps the icon's image. Opening hides the
                    // title and focuses the search field; closing brings the title back without
                    // clearing the typed text.
                    searchOpen = !searchOpen;
                    if (searchOpen) {
                        searchImage.setImageResource(R.drawable.canecled);
                        titleView.setVisibility(View.GONE);
                        searchText.setVisibility(View.VISIBLE);
                        searchText.requestFocus();
                    } else {
                        searchImage.setImageResource(R.drawable.search_icon);
                        titleView.setVisibility(View.VISIBLE);
                        searchText.setVisibility(View.GONE);
                    }
                }
            });

            actionBar.setCustomView(v);
        } catch (Exception ex) {
            showToast((ex.getMessage()));
        }
    }

    /**
     * Kept in a field so the OK listener, which is created before the dialog exists, can cancel
     * it. Each showMessageDialog call replaces it.
     */
    AlertDialog messageDialog = null;
    /**
     * Shows message in a dialog that back presses and outside taps cannot cancel, so only OK
     * closes it. The send icon shares the app name plus the message as plain text through a system
     * chooser. If building the dialog fails, the error is ignored and nothing appears.
     */
    void showMessageDialog(final String message){
        try {
            AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View rootView = layoutInflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            final TextView messageTextView = (TextView)rootView.findViewById(R.id.txtMessage);
            Button ButtonOK = (Button) rootView.findViewById(R.id.btnOK);
            ImageView imageViewSend = (ImageView) rootView.findViewById(R.id.imgSend);

            imageViewSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" +message);
                        share.setType("text/plain");
                        context.startActivity(Intent.createChooser(share, "إرسال محتوى رسالة "+ context.getString(R.string.app_name) +" بواسطة"));
                    }catch (Exception ex){showToast(ex.getMessage());}
                }
            });
            ButtonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.cancel();
                }
            });
            messageTextView.setText(message);
            mDialogBuilder.setView(rootView);
            // The OK listener reads messageDialog only when tapped, which is after show, so the
            // field is already set by then.
            messageDialog = mDialogBuilder.create();
            messageDialog.setCancelable(false);
            messageDialog.show();
        }catch (Exception e){}
    }

    /**
     * Returns the screen to add mode and starts a fresh LoadJSONData. On the first call from
     * onCreate, firstLoad is still true, so the prefilled network name stays in the input. Any
     * later call, from the refresh icon or after a successful add, update or delete, empties the
     * input first.
     */
    void reloadWifiNames(){
        try {
            if (!firstLoad)
                wifiNameInput.setText("");
            firstLoad = false;
            addButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            new LoadJSONData().execute("");
        }catch (Exception e){showToast(e.getMessage());}
    }

    /**
     * Shows message in a long toast using the custom layout, centred vertically. If inflating or
     * showing it fails, a plain toast appears instead with the error text added, so some message
     * is still shown.
     */
    void showToast(String message){
        try {
            LayoutInflater inflater =  LayoutInflater.from(context);
            final View layout = inflater.inflate(R.layout.activity_anwar_toast,null);
            TextView msgTextView = (TextView) layout.findViewById(R.id.txtToastMsg);
            msgTextView.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }catch (Exception ex){
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the unauthorized notice, then opens the login screen through an implicit intent with
     * that action string. On Lollipop (API 21) and later it passes a scene transition bundle and
     * slide animations; older versions start it plainly. This activity itself is not finished
     * here.
     */
    void redirectToLogin(){
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent accountIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
                startActivity(accountIntent,ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(accountIntent);
            }
        }catch (Exception e){showToast(e.getMessage());}
    }

    /**
     * Closes the dialog shown by showProgress, if there is one, and makes the list visible again.
     * Setting mDialog to null lets the many error paths each call this without dismissing twice.
     * listView must already be assigned, which onCreate does before any task starts.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_wifi_name);

        try {
            context = this;
            listLayout = (LinearLayout) findViewById(R.id.linearLis);
            inflater = LayoutInflater.from(context);
            title = context.getString(R.string.wifiName);
            setupActionBar(true, true);

            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        reloadWifiNames();
                    }catch (Exception e){showToast(e.getMessage());}
                }
            });
            wifiNameInput = (EditText)findViewById(R.id.eTxtWifiName);
            addButton = (Button) findViewById(R.id.btnAdd);
            updateButton = (Button) findViewById(R.id.btnUpdate);
            deleteButton = (Button) findViewById(R.id.btnDelete);
            listView = (ListView) findViewById(R.id.lstVData);
            // A threshold of 1 shows suggestions after the first typed character; picking one runs
            // autCLickedName.
            searchText.setThreshold(1);
            searchText.setOnItemClickListener(autCLickedName);

            // Switches to edit mode for the tapped row. position indexes wifiNames directly, which
            // matches because LoadJSONData builds the adapter from that same list. The row's name
            // fills the input, and only update and delete stay visible. If the lookup throws, the
            // error shows in a dialog and add mode returns.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    try {
                        selectedWifi = wifiNames.get(position);
                        wifiNameInput.setText(selectedWifi.getWifiName());
                        wifiNameInput.requestFocus();
                        addButton.setVisibility(View.GONE);
                        updateButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        showMessageDialog(e.getMessage());
                        addButton.setVisibility(View.VISIBLE);
                        updateButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                    }
                }
            });

            // Checks connectivity and a non-empty input, then fills selectedWifi with the trimmed
            // text and starts AddJsonData. With no row picked, a new entry with ID -1 is created;
            // otherwise the picked entry is renamed in place. AddJsonData sends only the name.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ConnectivityManager cm = ( ConnectivityManager ) getSystemService ( Context.CONNECTIVITY_SERVICE );

                        // Either mobile data or wifi being connected is enough.
                        if ( ( cm.getNetworkInfo ( ConnectivityManager.TYPE_MOBILE ) != null && cm.getNetworkInfo ( ConnectivityManager.TYPE_MOBILE ).getState () == NetworkInfo.State.CONNECTED )
                                || ( cm.getNetworkInfo ( ConnectivityManager.TYPE_WIFI ) != null && cm.getNetworkInfo ( ConnectivityManager.TYPE_WIFI ).getState () == NetworkInfo.State.CONNECTED ) )
                            connected = true;
                        else
                            connected = false;

                        // Without a connection, nothing is sent and the button does nothing
                        // further.
                        if(!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            busy = false;

                            return;
                        }

                        // This emptiness test runs on the raw text; trimming happens only when the
                        // name is stored below.
                        if (wifiNameInput.getText().toString().equals("")){
                            showToast("عفواً قم بإدخـال إسم واير لس الشبكة");
                            busy = false;
                            wifiNameInput.requestFocus();
                            return;
                        }

                        if (selectedWifi == null) {
                            selectedWifi = new WifiName(
                                    -1L,
                                    wifiNameInput.getText().toString().trim().toString());
                        } else {
                            selectedWifi.setWifiName(wifiNameInput.getText().toString().trim().toString());
                        }

                        new AddJsonData().execute("");
                    }catch (Exception e){
                            showToast(e.getMessage());}
                }
            });

            // Runs the same checks as the add handler, then UpdateJsonData sends selectedWifi's ID
            // and new name. After a list click the ID is the row's server ID; without a click, the
            // newly created entry carries -1.
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ConnectivityManager cm = ( ConnectivityManager ) getSystemService ( Context.CONNECTIVITY_SERVICE );

                        if ( ( cm.getNetworkInfo ( ConnectivityManager.TYPE_MOBILE ) != null && cm.getNetworkInfo ( ConnectivityManager.TYPE_MOBILE ).getState () == NetworkInfo.State.CONNECTED )
                                || ( cm.getNetworkInfo ( ConnectivityManager.TYPE_WIFI ) != null && cm.getNetworkInfo ( ConnectivityManager.TYPE_WIFI ).getState () == NetworkInfo.State.CONNECTED ) )
                            connected = true;
                        else
                            connected = false;

                        if(!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            busy = false;

                            return;
                        }

                        if (wifiNameInput.getText().toString().equals("")){
                            showToast("عفواً قم بإدخـال إسم واير لس الشبكة");
                            busy = false;
                            wifiNameInput.requestFocus();
                            return;
                        }
                        if (selectedWifi == null) {
                            selectedWifi = new WifiName(
                                    -1L,
                                    wifiNameInput.getText().toString().trim().toString());
                        } else {
                            selectedWifi.setWifiName(wifiNameInput.getText().toString().trim().toString());
                        }
                        new UpdateJsonData().execute("");
                    }catch (Exception e){showToast(e.getMessage());}
                }
            });

            // Runs the add handler's checks before DeletwJsonData. The trimmed text in the input
            // replaces the picked entry's name, and the task sends both that name and the entry's
            // ID.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ConnectivityManager cm = ( ConnectivityManager ) getSystemService ( Context.CONNECTIVITY_SERVICE );

                        if ( ( cm.getNetworkInfo ( ConnectivityManager.TYPE_MOBILE ) != null && cm.getNetworkInfo ( ConnectivityManager.TYPE_MOBILE ).getState () == NetworkInfo.State.CONNECTED )
                                || ( cm.getNetworkInfo ( ConnectivityManager.TYPE_WIFI ) != null && cm.getNetworkInfo ( ConnectivityManager.TYPE_WIFI ).getState () == NetworkInfo.State.CONNECTED ) )
                            connected = true;
                        else
                            connected = false;

                        if(!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            busy = false;

                            return;
                        }

                        if (wifiNameInput.getText().toString().equals("")){
                            showToast("عفواً قم بإدخـال إسم واير لس الشبكة");
                            busy = false;
                            wifiNameInput.requestFocus();
                            return;
                        }

                        if (selectedWifi == null) {
                            selectedWifi = new WifiName(
                                    -1L,
                                    wifiNameInput.getText().toString().trim().toString());
                        } else {
                            selectedWifi.setWifiName(wifiNameInput.getText().toString().trim().toString());
                        }
                        new DeletwJsonData().execute("");
                    }catch (Exception e){showToast(e.getMessage());}
                }
            });

            // Keeps the first reloadWifiNames from clearing the network name written just below.
            firstLoad = true;
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Prefill the input with the currently connected network name
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // getSSID wraps a UTF-8 name in double quotes, so every quote is stripped before
                // prefilling. The empty catch means a failing wifi service just leaves the input
                // blank.
                wifiNameInput.setText(wifiInfo.getSSID().replace("\"", ""));
            }catch (Exception e){}

            // wifiNames is null on a fresh create, so the first load starts here.
            if (wifiNames == null)
                reloadWifiNames();
        }catch (Exception e){
            showToast(e.getMessage());
        }

    }

    /**
     * Fetches the saved names. doInBackground only creates the shared JSONClass when it is
     * missing; the request itself is issued from onPostExecute on the main thread and handled in
     * the onSuccessResponse callback. If creating JSONClass failed, server stays null, so the call
     * in onPostExecute throws into its catch, which closes the progress dialog and shows the
     * error.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject response = null;
        @Override
        protected String doInBackground(String... params) {
            try {
                if (server == null)
                    server = new JSONClass(context);
            }catch (Exception e){
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                result = res;
                notes = "";
                // The body carries the user's account ID and user info from MainActivity.user,
                // plus the shared pID and code. It is posted to the GAWN path under AnApp.anwar.
                JSONObject postdata = new JSONObject();
                postdata.put("userID", "" + MainActivity.user.getAccountID());
                postdata.put("pID", parentId);
                postdata.put("code", code);
                postdata.put("userInfo", "" + MainActivity.user.getUserInfo());

                server.AnServerData(Request.Method.POST, AnApp.anwar + "GAWN", postdata, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        LoadJSONData.this.result = result;
                        try{
                            // The reply must be a JSON object whose GAWN value is text that parses
                            // as a JSON array. Any other reply goes to the JSONException branch.
                            response = new JSONObject(LoadJSONData.this.result);
                            items = new JSONArray();
                            items = new JSONArray(response.getString("GAWN"));

                        } catch (JSONException e) {
                            try {
                                // A reply that is not valid JSON but contains the Arabic
                                // unauthorized phrase leads to login. Any other such reply gives a
                                // retry message, with the raw reply appended unless it contains
                                // MainActivity.url.
                                if (result.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"
                                                    + (result.toString().contains(MainActivity.url) ?
                                                        "" :
                                                        ("\n" + result))
                                    );
                                // Both dialogs are closed on each error exit so the list comes
                                // back into view.
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            }catch (Exception ex){
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            }catch (Exception ex){
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        }
                        try {
                            // Each row must carry a numeric ID and a string wn. One bad row throws
                            // into the catch below before wifiNames is touched, so the list from
                            // the previous load stays on screen.
                            success = items.length();
                            // The rows are read into a new list, which replaces wifiNames only once
                            // every row has been read, together with the adapter the click
                            // handlers index through.
                            ArrayList<WifiName> newNames = new ArrayList<WifiName>();
                            for (int i = 0; i < items.length(); i++) {
                                currentItem = items.getJSONObject(i);

                                newNames.add(new WifiName(
                                        currentItem.getLong("ID"),
                                        currentItem.getString("wn")));
                            }
                            wifiNames = newNames;
                            wifiNameAdapter = new WifiNameList(context, wifiNames);
                            listView.setAdapter(wifiNameAdapter);

                            View separatorLayout = inflater.inflate(R.layout.separator_layout, listLayout, false);

                            separatorLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });

                            // The suggestions are rebuilt from the adapter's names on each load,
                            // so they match the list. Tapping the field opens the full dropdown
                            // without any typing.
                            ArrayAdapter<String> newAdapter = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_item, wifiNameAdapter.GetListName());
                            searchText.setAdapter(newAdapter);
                            searchText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchText.showDropDown();
                                }
                            });
                            // The last position, one less than the name count, scrolls the list
                            // to its end.
                            listView.setSelection(newAdapter.getCount() - 1);

                            hideProgress();
                            if(notes.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }

                            if (pDialog.isShowing())
                                pDialog.dismiss();

                            if(success >=0){

                                notes.toString().replace("\n", " ").toString().contains("بنجاح");
                            }
                        } catch (Exception ex) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });
            } catch (Exception e) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            } finally {
                // Runs once the request has been handed to server, and also when building it
                // threw.
                busy = false;
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. The message names the screen title,
            // and showProgress hides the list behind a dialog that cannot be cancelled until
            // hideProgress runs.
            String message = "جاري جلب بيانات " + title +"...";
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(message);
            pDialog.setCancelable(false);
            showProgress(context, message, false);
        }
    }

    /**
     * Sends selectedWifi's name to the AAWN path and shows the server's notes. onPreExecute reads
     * selectedWifi, so the add handler must set it before calling execute.
     */
    private class AddJsonData extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject response = null;
        @Override
        protected String doInBackground(String... params) {
            try {
                if (server == null)
                    server = new JSONClass(context);
            }catch (Exception e){
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                result = res;
                JSONObject postdata = new JSONObject();
                postdata.put("userID", "" + MainActivity.user.getAccountID());
                postdata.put("pID", parentId);
                postdata.put("code", code);
                // Only the name is sent; an add does not include the entry's ID.
                postdata.put("wifiName", selectedWifi.getWifiName());
                postdata.put("userInfo", "" + MainActivity.user.getUserInfo());
                server.AnServerData(Request.Method.POST, AnApp.anwar + "AAWN", postdata, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        AddJsonData.this.result = result;
                        try{
                            response = new JSONObject(AddJsonData.this.result);
                            items = new JSONArray();
                            items = new JSONArray(response.getString("AAWN"));

                        } catch (JSONException e) {
                            try {
                                if (result.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            }catch (Exception ex){
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            }catch (Exception ex){
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        }
                        try {
                            // Every row overwrites parentId and notes, so the last row's values
                            // remain, and an empty array leaves both unchanged. For example, rows
                            // with IDs 7 and 9 leave parentId at 9, which the next request sends
                            // as pID.
                            success = items.length();
                            for (int i = 0; i < items.length(); i++) {
                                currentItem = items.getJSONObject(i);

                            parentId = currentItem.getLong("ID");
                            notes = currentItem.getString("notes");
                            }
                            hideProgress();
                            // An unauthorized note goes to login without a reload. Otherwise the
                            // note is shown, and if it contains the Arabic success word,
                            // reloadWifiNames refreshes the list and empties the input.
                            if(notes.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            showToast(notes);
                            if (notes.toString().replace("\n", " ").toString().contains("بنجاح")) {
                                reloadWifiNames();
                            }
                        } catch (Exception ex) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });

            } catch (Exception e) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            } finally {
                busy = false;
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress text includes the name being added, read from selectedWifi.
            String message = "جاري إضافة إسم الواير لس " + selectedWifi.getWifiName() + " ...";
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(message);
            pDialog.setCancelable(false);
            showProgress(context, message, false);
        }
    }

    /**
     * Sends selectedWifi's ID as wID with its new name to the UAWN path. The reply is read the
     * same way as an add reply: the last row's ID and notes win, and a note with the success word
     * triggers a reload.
     */
    private class UpdateJsonData extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject response = null;
        @Override
        protected String doInBackground(String... params) {
            try {
                if (server == null)
                    server = new JSONClass(context);
            }catch (Exception e){
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                result = res;
                JSONObject postdata = new JSONObject();
                postdata.put("userID", "" + MainActivity.user.getAccountID());
                postdata.put("pID", parentId);
                postdata.put("code", code);
                // wID is the ID that LoadJSONData read for the tapped row, or -1 for an entry
                // created from typed text.
                postdata.put("wID", selectedWifi.getID());
                postdata.put("wifiName", selectedWifi.getWifiName());
                postdata.put("userInfo", "" + MainActivity.user.getUserInfo());
                server.AnServerData(Request.Method.POST, AnApp.anwar + "UAWN", postdata, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        UpdateJsonData.this.result = result;
                        try{
                            response = new JSONObject(UpdateJsonData.this.result);
                            items = new JSONArray();
                            items = new JSONArray(response.getString("UAWN"));

                        } catch (JSONException e) {
                            try {
                                if (result.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            }catch (Exception ex){
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            }catch (Exception ex){
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        }
                        try {
                            success = items.length();
                            for (int i = 0; i < items.length(); i++) {
                                currentItem = items.getJSONObject(i);

                                parentId = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");

                            }
                            hideProgress();
                            if(notes.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            showToast(notes);
                            if (notes.toString().replace("\n", " ").toString().contains("بنجاح")) {
                                reloadWifiNames();
                            }
                        } catch (Exception ex) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });

            } catch (Exception e) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            } finally {
                busy = false;
            }
        }

        @Override
        protected void onPreExecute() {
            String message = "جاري تعديل إسم الواير لس " + selectedWifi.getWifiName() + " ...";
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(message);
            pDialog.setCancelable(false);
            showProgress(context, message, false);
        }
    }

    /**
     * Scrolls the list to the chosen suggestion. The picked text is compared with each entry's
     * name in list order, and the first exact match is selected, so with duplicate names the
     * earliest wins. A suggestion with no match leaves the list where it is; searchQuery keeps the
     * last pick.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adpter, View view, int pos, long id) {
            searchQuery = adpter.getItemAtPosition(pos).toString();
            for (int i = 0; i < wifiNames.size(); i++) {
                if (searchQuery.equals(wifiNames.get(i).getWifiName())) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
    };

    /**
     * Posts selectedWifi's ID and name as wID and wifiName to the DAWN path. The reply's last row
     * supplies parentId and notes, as it does for an add.
     */
    private class DeletwJsonData extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject response = null;
        @Override
        protected String doInBackground(String... params) {
            try {
                if (server == null)
                    server = new JSONClass(context);
            }catch (Exception e){
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                result = res;
                JSONObject postdata = new JSONObject();
                postdata.put("userID", "" + MainActivity.user.getAccountID());
                postdata.put("pID", parentId);
                postdata.put("code", code);
                postdata.put("wID", selectedWifi.getID());
                postdata.put("wifiName", selectedWifi.getWifiName());
                postdata.put("userInfo", "" + MainActivity.user.getUserInfo());
                server.AnServerData(Request.Method.POST, AnApp.anwar + "DAWN", postdata, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        DeletwJsonData.this.result = result;
                        try{
                            response = new JSONObject(DeletwJsonData.this.result);
                            items = new JSONArray();
                            items = new JSONArray(response.getString("DAWN"));

                        } catch (JSONException e) {
                            try {
                                if (result.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            }catch (Exception ex){
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            }catch (Exception ex){
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        }
                        try {
                            success = items.length();

                            for (int i = 0; i < items.length(); i++) {
                                currentItem = items.getJSONObject(i);

                            parentId = currentItem.getLong("ID");
                            notes = currentItem.getString("notes");
                            }
                            hideProgress();
                            // An unauthorized note goes to login. Otherwise the notes show as a
                            // toast, and a note containing the Arabic success word reloads the
                            // list.
                            if(notes.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            showToast(notes);
                            if (notes.toString().replace("\n", " ").toString().contains("بنجاح"))
                                reloadWifiNames();
                        } catch (Exception ex) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });

            } catch (Exception e) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            } finally {
                busy = false;
            }
        }

        @Override
        protected void onPreExecute() {

            // The progress text names the entry being deleted, read from selectedWifi.
            String message = "جاري حـذف إسم الواير لس " + selectedWifi.getWifiName() + " ...";
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(message);
            pDialog.setCancelable(false);
            showProgress(context, message, false);
        }
    }

    /**
     * Hides the list and shows a dialog with no title and the given message. isCancelable controls
     * both back-button and outside-touch dismissal, and each caller here passes false. The dialog
     * is kept in mDialog so hideProgress can close it and show the list again.
     */
    public void showProgress(Context context, String message, boolean isCancelable) {
        listView.setVisibility(View.GONE);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView view = (TextView) mDialog.findViewById(R.id.progress_text);
        view.setText(message);
        view.setVisibility(View.VISIBLE);
        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(isCancelable);
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }
}
