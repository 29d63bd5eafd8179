/*
 * Lets a signed-in user link to a Wi-Fi network by entering a connect code, either typed in or
 * taken from a list of nearby scanned networks, and sends that code to a server. The activity owns
 * an AnwarWifiReceiver that is created and registered in onPostResume and unregistered in onPause,
 * so scan results reach the list only while the screen is in the foreground. A scan is started
 * only after Wi-Fi is on, location permission is granted and the GPS provider is enabled. Both the
 * create button and the confirm dialog's OK button store the stripped code in connectCode and
 * start LoadJSONActiveAccount. That task's onPostExecute posts the request and handles the reply
 * in a callback, which updates accountId and notes and closes the screen when a fixed marker text
 * appears in the notes.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared between the click handlers and the request task: the codes to send, the
 * last account ID and notes returned by the server, and the two progress dialogs.
 */
public class ActivityCardAgentConnectNew extends AppCompatActivity {
    /**
     * Set to this in onCreate. Every helper that inflates views, reads resources or shows toasts
     * uses it, so none of them may run before onCreate assigns it.
     */
    Context context;
    /**
     * Created on the first run of LoadJSONActiveAccount.doInBackground and reused by later
     * requests, because the null check skips creating it again.
     */
    JSONClass serverClient;
    /**
     * Built in onPreExecute as a non-cancelable dialog. The reply handlers dismiss it only when
     * isShowing reports true.
     */
    private ProgressDialog pDialog;
    /**
     * Filled from the "ACCN" value of each reply. currentItem points at the element being read in
     * the loop.
     */
    JSONArray resultArray;
    JSONObject currentItem;
    ActionBar actionBar;
    /**
     * The progress dialog made by showProgress. hideProgress nulls it, so later calls to
     * hideProgress do nothing.
     */
    private Dialog mDialog;

    EditText smsCodeField,connectCodeField;
    Button createButton;
    /**
     * Request code for the location permission. onRequestPermissionsResult switches on it, so
     * every requestPermissions call in this class passes the same value.
     */
    private final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 1;
    /**
     * Records the last answer to the location request: true after a denial and false after a
     * grant.
     */
    private boolean isPermissionBlocked = false;
    /**
     * Recomputed on every tap of the create button from the current mobile and Wi-Fi states.
     */
    boolean connected = false;

    /**
     * Both start at -1 and are posted as "code" and "pID". accountId is overwritten by each ID in
     * a server reply, so a later request sends the last returned ID instead of -1.
     */
    long code = -1,accountId = -1;
    /**
     * activeCode is reset to "" before each request. connectCode holds the code field's text with
     * every space removed.
     */
    String notes,activeCode = "",connectCode = "";
    /**
     * Number of elements in the last "ACCN" array. Only a value above zero leads to the notes
     * being shown.
     */
    private int success = 0;
    private ListView wifiList;
    /**
     * Replaced with a fresh instance on every onPostResume and unregistered in onPause.
     */
    AnwarWifiReceiver wifiReceiver;
    private WifiManager wifiManager;
    String title = "";
    /**
     * Toggled by the search icon's click handler set up in showSearchActionBar.
     */
    Boolean searchMode = false;
    TextView titleView;
    ImageView backButton;
    ImageView rightIcon;
    AutoCompleteTextView searchField;
    ImageView searchIcon;
    /**
     * The dialog currently built by showAlertDialog. Its OK and Cancel handlers close it through
     * this field.
     */
    AlertDialog alertDialog = null;

    /**
     * Moves the device one step toward a Wi-Fi scan per call. If Wi-Fi is off, it only asks for
     * Wi-Fi to be turned on. Otherwise, on API 23 and up, it requests location permission when
     * that is missing; once permission exists, it checks the GPS provider and either shows a toast
     * or starts a scan. Scan results arrive through the registered receiver, not from this method.
     */
    private void GetWifi()
    {
        try {
            // Turning Wi-Fi on does not also scan in this call. The scan waits for a later call,
            // such as the next resume or a tap on the scan button.
            if (!wifiManager.isWifiEnabled()) {
                showToast("\u0639\u0641\u0648\u0627\u064b \u060c \u0642\u0645 \u0628\u062a\u0634\u063a\u064a\u0644 \u0648\u0627\u064a \u0641\u0627\u064a \u0627\u0644\u0647\u0627\u062a\u0641...");
                wifiManager.setWifiEnabled(true);
            } else {
                // Below API 23 location permission is granted at install time, so the runtime
                // request is skipped and only the GPS check remains.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

                {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The answer arrives later in onRequestPermissionsResult, which starts the
                        // scan itself if permission is granted and GPS is on.
                        ActivityCompat.requestPermissions(ActivityCardAgentConnectNew.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_ACCESS_FINE_LOCATION);
                    } else {
                        LocationManager lm = (LocationManager)
                                getSystemService(Context.LOCATION_SERVICE);

                        // With the GPS provider off, no scan is started; the user only sees a
                        // toast.
                        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showToast("\u064a\u0631\u062c\u0649 \u062a\u0634\u063a\u064a\u0644 \u062e\u062f\u0645\u0629 GPS \u062a\u062d\u062f\u064a\u062f \u0627\u0644\u0645\u0648\u0642\u0639 \u0644\u064a\u062a\u0645 \u0639\u0631\u0636 \u0627\u0644\u0634\u0628\u0643\u0627\u062a \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a \u0627\u0644\u0645\u062a\u0648\u0641\u0631\u0629 \u0641\u064a \u0645\u0646\u0637\u0642\u062a\u0643 \u0648\u0627\u0644\u0645\u0631\u062a\u0628\u0637\u0629 \u0628\u062e\u062f\u0645\u0629 \u0643\u0648\u064a\u0643\u0640");
                        } else {
                            showToast("\u064a\u0631\u062c\u0649 \u0627\u0644\u0625\u0646\u062a\u0638\u0640\u0627\u0631 \u061b \u0633\u064a\u062a\u0645 \u062c\u0644\u0628 \u0627\u0644\u0634\u0628\u0643\u0627\u062a");
                            wifiManager.startScan();
                        }

                    }
                } else {
                    LocationManager lm = (LocationManager)
                            getSystemService(Context.LOCATION_SERVICE);

                    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showToast("\u064a\u0631\u062c\u0649 \u062a\u0634\u063a\u064a\u0644 \u062e\u062f\u0645\u0629 GPS \u062a\u062d\u062f\u064a\u062f \u0627\u0644\u0645\u0648\u0642\u0639 \u0644\u064a\u062a\u0645 \u0639\u0631\u0636 \u0627\u0644\u0634\u0628\u0643\u0627\u062a \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a \u0627\u0644\u0645\u062a\u0648\u0641\u0631\u0629 \u0641\u064a \u0645\u0646\u0637\u0642\u062a\u0643 \u0648\u0627\u0644\u0645\u0631\u062a\u0628\u0637\u0629 \u0628\u062e\u062f\u0645\u0629 \u0643\u0648\u064a\u0643\u0640");
                    } else {
                        showToast("\u064a\u0631\u062c\u0649 \u0627\u0644\u0625\u0646\u062a\u0638\u0640\u0627\u0631 \u061b \u0633\u064a\u062a\u0645 \u062c\u0644\u0628 \u0627\u0644\u0634\u0628\u0643\u0627\u062a");
                        wifiManager.startScan();
                    }
                }}
        }catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }

    /**
     * Inflates a custom action bar view and stores its title, search field and three icons in
     * fields. onCreate relies on backButton being assigned here before it attaches its listener.
     * The two flags only switch the right icon and the search icon between VISIBLE and GONE.
     */
    void showSearchActionBar(Boolean showRight,Boolean showSearch)
    {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleView = (TextView) v.findViewById(R.id.txtTitle);
            titleView.setText(title);
            searchField = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) v.findViewById(R.id.imgB);
            rightIcon = (ImageView) v.findViewById(R.id.imgR);
            searchIcon = (ImageView) v.findViewById(R.id.imgSearch);
            if (!showRight) {
                rightIcon.setVisibility(View.GONE);
            } else {
                rightIcon.setVisibility(View.VISIBLE);
            }
            if (!showSearch) {
                searchIcon.setVisibility(View.GONE);
            } else {
                searchIcon.setVisibility(View.VISIBLE);
            }
            // All three icons are tinted with the white color resource. SRC_ATOP keeps each icon's
            // shape and replaces its color.
            int color = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            rightIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips searchMode. When it turns true, the cancel image replaces the
                    // search image, the title hides, and the search field appears and takes focus.
                    // When it turns false, those steps are reversed.
                    searchMode = !searchMode;
                    if (searchMode) {
                        searchIcon.setImageResource(R.drawable.canecled);
                        titleView.setVisibility(View.GONE);
                        searchField.setVisibility(View.VISIBLE);
                        searchField.requestFocus();
                    } else {
                        searchIcon.setImageResource(R.drawable.search_icon);
                        titleView.setVisibility(View.VISIBLE);
                        searchField.setVisibility(View.GONE);
                    }
                }
            });
            // The custom view is installed only after every child view and listener is set up.
            actionBar.setCustomView(v);
        }
        catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows message in the custom toast layout, centered vertically, for the long duration. If
     * building that toast throws, it falls back to a plain toast that shows the error text
     * instead.
     */
    void showToast(String message){
        try {
            LayoutInflater inflater = LayoutInflater.from(context);

            //Inflate the Layout Design
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);

            //Initialize and Assign Variables
            TextView txtMsg = layout.findViewById(R.id.txtToastMsg);

            txtMsg.setText(message);

            //Initialize Toast
            Toast toast = new Toast(context);

            //Set Duration and Gravity
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

            //Set Custom View
            toast.setView(layout);

            //Display Toast
            toast.show();
        }catch (Exception ex){Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();}
    }

    /**
     * Builds a non-cancelable dialog with an OK button, an optional Cancel button and a share
     * image. OK reads the code field again when pressed, so a code filled in by a list click can
     * still be edited before confirming. An exception while building the dialog is swallowed, and
     * no dialog appears.
     */
    void showAlertDialog(String message,boolean showCancel){
        try{
            // Cleared first, so a failed build does not leave the field pointing at an older
            // dialog.
            alertDialog = null;

            //Initialize the Alert Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            //Inflate the Layout Design
            View layout = getLayoutInflater().inflate(R.layout.activity_anwar_alert_dialog, null);

            //Initialize and Assign Variables
            TextView txtMsg = layout.findViewById(R.id.txtMessage);
            Button btnOK = layout.findViewById(R.id.btnOK);
            Button btnCancel = layout.findViewById(R.id.btnCancel);
            // When showCancel is false, the back key cannot close the dialog because of
            // setCancelable(false). Sharing leaves it open, so only OK closes it.
            if(!showCancel)
                btnCancel.setVisibility(View.GONE);
            else
                btnCancel.setVisibility(View.VISIBLE);
            ImageView imgSend = layout.findViewById(R.id.imgSend);

            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v){
                    // alertDialog is assigned before show(), so by the time this button can be
                    // pressed the field refers to this dialog.
                    alertDialog.cancel();
                }
            });

            // Opens a chooser for a plain-text share intent. Its text contains the app name and a
            // store link built from this app's package name. The dialog stays open afterwards.
            imgSend.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v){
                    try {
                        String appPackageName = context.getPackageName();
                        /* Send Implicit Intent */
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "\u0645\u0631\u062d\u0628\u0627\u064b \u0642\u0645 \u0628\u062a\u062d\u0645\u064a\u0644 \u062a\u0637\u0628\u064a\u0642 _ " + context.getString(R.string.app_name) + "\n\u0639\u0628\u0631 \u0627\u0644\u0631\u0627\u0628\u0637 \u0627\u0644\u062a\u0627\u0644\u064a \u0645\u0646 \u0645\u062a\u062c\u0631 \u062c\u0648\u062c\u0644 \u0628\u0644\u0627\u064a\n" + "https://play.google.com/store/apps/details?id=" + appPackageName);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "\u0625\u0631\u0633\u0627\u0644 \u062a\u0637\u0628\u064a\u0642 " + context.getString(R.string.app_name) + " \u0628\u0648\u0627\u0633\u0637\u0629"));
                    }catch (Exception ex){showToast(ex.getMessage());}
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v){
                    try {
                        // Strips the code the same way the create button does, so " 12 34 "
                        // becomes "1234". Unlike that button, this path runs no empty check first.
                        connectCode = connectCodeField.getText().toString().replace(" ","").trim().toString();
                        activeCode = "";
                        new ActivityCardAgentConnectNew.LoadJSONActiveAccount().execute("");
                    }catch (Exception ex){showToast(ex.getMessage());}
                    finally {
                        // The finally block closes the dialog even when starting the task throws.
                        alertDialog.cancel();
                    }
                }
            });

            //Set Custom Layout to Alert Dialog
            txtMsg.setText(message);
            builder.setView(layout);

            alertDialog = builder.create();
            // Back presses and outside touches do not dismiss the dialog; only its buttons close
            // it.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception ex){ }
    }

    /**
     * Shows a toast, then starts the login screen through its action string. On Lollipop and up it
     * passes a scene-transition bundle and applies a slide animation.
     */
    void openLogin()
    {
        try {
            showToast("\u0639\u0641\u0648\u0627\u064b \u060c \u062f\u062e\u0648\u0644 \u063a\u064a\u0631 \u0645\u0635\u0631\u062d \u0628\u0647 \u060c \u064a\u0631\u062c\u0649 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649");
            /* Open Activity Login */
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ActivityCardAgentConnectNew.this).toBundle());
                // overridePendingTransition must follow startActivity to apply to that transition.
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(intent);
            }
        }catch (Exception ex){showToast(ex.getMessage());}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The layout is set before the try block, so every findViewById below searches this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_connect_new);
        try {
            // context must be assigned before showSearchActionBar, which uses it for the inflater
            // and the white color.
            context = this;
            title = this.getString(R.string.connectWIfi);
            // Passing false for both flags hides the right icon and the search icon.
            showSearchActionBar(false,false);
            // backButton was assigned by showSearchActionBar. If that method failed, this call
            // throws, and the outer catch skips the rest of the setup.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        finish();
                    }
                    catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });

            smsCodeField = findViewById(R.id.eTxtCodeSMS);
            connectCodeField = findViewById(R.id.eTxtCodeConnect);
            createButton = findViewById(R.id.btnCreate);
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // The device counts as online if either the mobile or the Wi-Fi
                        // NetworkInfo reports CONNECTED. A null NetworkInfo, for a device without
                        // that network type, counts as not connected.
                        ConnectivityManager cm =
                                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                            //we are connected to a network
                            connected = true;
                        }
                        else
                            connected = false;

                        if(!connected)
                            showToast("\u062a\u0623\u0643\u062f \u0645\u0646 \u0625\u062a\u0635\u0627\u0644\u0643 \u0628\u0627\u0644\u0625\u0646\u062a\u0631\u0646\u062a");
                        else {
                            // The check uses the stripped text, so a field holding only spaces
                            // is treated as empty.
                            if (connectCodeField.getText().toString().replace(" ","").trim().equals("")) {
                                showToast("\u0642\u0645 \u0628\u0625\u062f\u062e\u0640\u0627\u0644 \u0643\u0648\u062f \u0627\u0644\u0634\u0628\u0643\u0629");
                                connectCodeField.requestFocus();
                                return;
                            }
                            connectCode = connectCodeField.getText().toString().replace(" ","").trim().toString();
                            activeCode = "";
                            // Each tap builds a new task instance, because an AsyncTask instance
                            // can be executed only once.
                            new ActivityCardAgentConnectNew.LoadJSONActiveAccount().execute("");
                        }
                    }catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // This list view is handed to each receiver built in onPostResume, which fills it with
            // scan results.
            wifiList = (ListView) findViewById(R.id.wifiList);
            // Initializing the button.
            Button scanBtn = (Button) findViewById(R.id.scanBtn);

            // The Wi-Fi service is taken from the application context rather than from the
            // activity.
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi is only switched on here. Scanning happens later, through GetWifi on resume or
            // through the scan button.
            if (!wifiManager.isWifiEnabled()) {
                showToast("\u0639\u0641\u0648\u0627\u064b \u060c \u0642\u0645 \u0628\u062a\u0634\u063a\u064a\u0644 \u0648\u0627\u064a \u0641\u0627\u064a \u0627\u0644\u0647\u0627\u062a\u0641...");
                wifiManager.setWifiEnabled(true);

            }

            // Follows the same steps as GetWifi but skips the API-level check, and checks the
            // permission a second time right before scanning.
            scanBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (!wifiManager.isWifiEnabled()) {
                        showToast("\u0639\u0641\u0648\u0627\u064b \u060c \u0642\u0645 \u0628\u062a\u0634\u063a\u064a\u0644 \u0648\u0627\u064a \u0641\u0627\u064a \u0627\u0644\u0647\u0627\u062a\u0641...");
                        wifiManager.setWifiEnabled(true);
                    } else
                    {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ActivityCardAgentConnectNew.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_ACCESS_FINE_LOCATION);
                        }
                        else
                        {
                            LocationManager lm = (LocationManager)
                                    getSystemService(Context.LOCATION_SERVICE);

                            if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                            {
                                showToast("\u064a\u0631\u062c\u0649 \u062a\u0634\u063a\u064a\u0644 \u062e\u062f\u0645\u0629 GPS \u062a\u062d\u062f\u064a\u062f \u0627\u0644\u0645\u0648\u0642\u0639 \u0644\u064a\u062a\u0645 \u0639\u0631\u0636 \u0627\u0644\u0634\u0628\u0643\u0627\u062a \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a \u0627\u0644\u0645\u062a\u0648\u0641\u0631\u0629 \u0641\u064a \u0645\u0646\u0637\u0642\u062a\u0643 \u0648\u0627\u0644\u0645\u0631\u062a\u0628\u0637\u0629 \u0628\u062e\u062f\u0645\u0629 \u0643\u0648\u064a\u0643\u0640");
                            }else
                            {
                                // Resets btnPressed on the receiver created in onPostResume before
                                // each manual scan.
                                wifiReceiver.btnPressed = false;
                                showToast("\u064a\u0631\u062c\u0649 \u0627\u0644\u0625\u0646\u062a\u0638\u0640\u0627\u0631 \u061b \u0633\u064a\u062a\u0645 \u062c\u0644\u0628 \u0627\u0644\u0634\u0628\u0643\u0627\u062a");
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(ActivityCardAgentConnectNew.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            MY_PERMISSIONS_ACCESS_FINE_LOCATION);
                                }
                                else
                                    wifiManager.startScan();
                            }
                        }
                    }
                }
            });

            // position indexes the static AnwarWifiReceiver.lst, so the list rows must stay in the
            // same order as that list. The tapped entry's getTellNo value fills the code field,
            // and its getTradeName value appears in the confirm dialog.
            wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try
                    {
                        connectCodeField.setText(AnwarWifiReceiver.lst.get(position).getTellNo());
                        showAlertDialog("\u0647\u0644 \u062a\u0631\u064a\u062f \u0627\u0644\u0631\u0628\u0637 \u0645\u0639 \u0634\u0628\u0643\u0629 :\n" + AnwarWifiReceiver.lst.get(position).getTradeName() + "\n\u0628\u0627\u0644\u0641\u0639\u0644\u061f", true);
                    }
                    catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });
        }catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Pairs with the registration in onPostResume. Each resume registers a new receiver, and each
     * pause removes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(wifiReceiver);
    }

    /**
     * Builds and registers a fresh receiver for scan results. Then, if location permission is
     * already granted, it runs GetWifi; if not, it shows a toast but does not request the
     * permission.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        wifiReceiver = new AnwarWifiReceiver(wifiManager,wifiList,false);
        // The filter admits only SCAN_RESULTS_AVAILABLE_ACTION broadcasts, so the receiver hears
        // nothing else.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            showToast("\u064a\u0631\u062c\u0649 \u062a\u0641\u0639\u064a\u0644 \u0635\u0644\u0627\u062d\u064a\u0629 \u0627\u0644\u0648\u0635\u0648\u0644 \u0644\u0644\u0645\u0648\u0642\u0639 \u0644\u062a\u0637\u0628\u064a\u0642 \u0643\u0648\u064a\u0643\u0640 \u0648\u0627\u064a \u0641\u0627\u064a \u061b \u0625\u0630\u0627 \u0623\u0631\u062f\u062a \u0627\u0644\u0625\u0633\u062a\u0641\u0627\u062f\u0629 \u0645\u0646 \u0645\u064a\u0632\u0629 \u0627\u0644\u0628\u062d\u062b \u0639\u0646 \u0627\u0644\u0634\u0628\u0643\u0627\u062a \u0627\u0644\u0645\u062c\u0627\u0648\u0631\u0629 \u0644\u0643 \u0648\u0627\u0644\u062a\u064a \u062a\u062a\u0648\u0641\u0631 \u0641\u064a\u0647\u0627 \u062e\u062f\u0645\u0629 \u0643\u0648\u064a\u0643\u0640 \u0648\u0627\u064a \u0641\u0627\u064a");
        }
        else
        {
            GetWifi();
        }
    }

    /**
     * Adds nothing to the saved state; it only calls the superclass.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Handles the answer to every location request made in this class. A grant leads to the GPS
     * check and, if GPS is on, a scan. A denial leaves scanning off and sets isPermissionBlocked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showToast("\u062a\u0645 \u0645\u0646\u062d \u0627\u0644\u0635\u0644\u0627\u062d\u064a\u0629");
                    isPermissionBlocked = false;

                    LocationManager lm = (LocationManager)
                            getSystemService(Context.LOCATION_SERVICE);

                    // Even after a grant, the scan starts only if the GPS provider is enabled.
                    if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    {
                        showToast("\u064a\u0631\u062c\u0649 \u062a\u0634\u063a\u064a\u0644 \u062e\u062f\u0645\u0629 GPS \u062a\u062d\u062f\u064a\u062f \u0627\u0644\u0645\u0648\u0642\u0639 \u0644\u064a\u062a\u0645 \u0639\u0631\u0636 \u0627\u0644\u0634\u0628\u0643\u0627\u062a \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a \u0627\u0644\u0645\u062a\u0648\u0641\u0631\u0629 \u0641\u064a \u0645\u0646\u0637\u0642\u062a\u0643 \u0648\u0627\u0644\u0645\u0631\u062a\u0628\u0637\u0629 \u0628\u062e\u062f\u0645\u0629 \u0643\u0648\u064a\u0643\u0640");
                    }else
                    {
                        wifiManager.startScan();
                    }

                } else {
                    // permission denied: the nearby networks feature stays off
                    showToast("\u0644\u0645 \u062a\u0642\u0645 \u0628\u0645\u0646\u062d \u0627\u0644\u0635\u0644\u0627\u062d\u064a\u0629 \u060c \u0644\u0630\u0644\u0643 \u0644\u0646 \u062a\u0633\u062a\u0641\u064a\u062f \u0628\u0645\u064a\u0632\u0629 \u0639\u0631\u0636 \u0634\u0628\u0643\u0627\u062a \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a \u0627\u0644\u0645\u062a\u0648\u0641\u0631\u0629 \u0641\u064a \u062e\u062f\u0645\u0629 \u0643\u0648\u064a\u0643\u0640 \u0648\u0627\u064a \u0641\u0627\u064a");
                    // Set to true so the denial is remembered until a later grant clears it.
                    isPermissionBlocked = true;
                }
                return;
            }
        }
    }

    /**
     * Creates a new title-less dialog on every call and overwrites mDialog. The cancel flag sets
     * both back-key cancelling and cancelling on an outside touch.
     */
    public void showProgress(Context context, String message, boolean cancel) {

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txtMessage = (TextView) mDialog.findViewById(R.id.progress_text);
        txtMessage.setText(message);
        txtMessage.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancel);
        mDialog.setCanceledOnTouchOutside(cancel);
        mDialog.show();

    }

    /**
     * Safe to call twice, because the null check and the reset make the second call do nothing.
     */
    public void hideProgress() {

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog before the activity's window is torn down.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Runs one activation request. onPreExecute shows the progress dialog. doInBackground only
     * makes sure serverClient exists and returns an error text or null. onPostExecute, on the main
     * thread, builds the POST body from the activity fields and passes it to serverClient with a
     * callback that parses the reply.
     */
    private class LoadJSONActiveAccount extends AsyncTask<String, String, String> {
        String error = null;
        JSONObject response = null;

        @Override
        protected String doInBackground(String... params) {

            try {
                if (serverClient == null)
                    serverClient = new JSONClass(ActivityCardAgentConnectNew.this.context);
            } catch (Exception ex) {
                // This text becomes the task result, which onPostExecute copies into error.
                error = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }

            return error;
        }

        @Override
        protected void onPreExecute() {
            // pDialog is configured as non-cancelable. showProgress then shows mDialog with the
            // same message, also non-cancelable, so the user cannot dismiss it while the request
            // runs.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("\u062c\u0627\u0631\u064a \u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0644\u062a\u0641\u0639\u064a\u0644 \u062d\u0633\u0627\u0628\u0643 \u0627\u0644\u062e\u0627\u0635...");
            pDialog.setCancelable(false);
            showProgress(context,"\u062c\u0627\u0631\u064a \u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0644\u062a\u0641\u0639\u064a\u0644 \u062d\u0633\u0627\u0628\u0643 \u0627\u0644\u062e\u0627\u0635...", false);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                try {
                    /* Assign Data */
                    error = result;
                    /* Build the request parameters */
                    JSONObject postedParameters = new JSONObject();
                    // "userID" and "userInfo" are prefixed with "" and so are sent as strings,
                    // while "pID" and "code" go out as numbers. On a first request, for example,
                    // the body holds "pID": -1 and "code": -1.
                    postedParameters.put("userID", "" + MainActivity.user.getAccountID());
                    postedParameters.put("pID", accountId);
                    postedParameters.put("code", code);
                    postedParameters.put("codeActive", activeCode);
                    postedParameters.put("codeConnect", connectCode);
                    postedParameters.put("userInfo", ""+ MainActivity.user.getUserInfo());
                    // The endpoint name "ACCN" is appended to AnApp.anwar. The same name is used
                    // as the key read from the reply.
                    String url=AnApp.anwar+"ACCN";

                    // onSuccessResponse runs later, when the reply text arrives. All parsing,
                    // dialog dismissal and navigation happen inside it.
                    serverClient.AnServerData(Request.Method.POST, url, postedParameters, new JSONClass.VolleyCallback() {

                        @Override
                        public void onSuccessResponse(String result) {
                            error = result;
                            // errors thrown while handling a parse failure end in the handler below
                            try
                            {
                                try {
                                    // The reply must be a JSON object with an "ACCN" entry.
                                    // getString coerces that value to text, so either a JSON array
                                    // or a string holding one parses, for example
                                    // {"ACCN":[{"ID":5,"notes":"..."}]}.
                                    response = new JSONObject(error);
                                    resultArray = new JSONArray();
                                    resultArray = new JSONArray(response.getString("ACCN"));
                                }catch (JSONException ex) {
                                    // A JSONException means the reply is not the expected JSON. If
                                    // the raw text contains a fixed marker, the user is sent to
                                    // the login screen; otherwise a generic error toast is shown.
                                    if(error.contains("\u062f\u062e\u0648\u0644 \u063a\u064a\u0631 \u0645\u0635\u0631\u062d"))
                                    {
                                        hideProgress();
                                        openLogin();
                                    }
                                    else
                                    {
                                        hideProgress();
                                        showToast("\u062d\u062f\u062b \u062e\u0637\u0623 \u0639\u0646\u062f \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0633\u064a\u0631\u0641\u0631 \u064a\u0631\u062c\u0649 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649");
                                    }
                                    if(pDialog.isShowing())
                                        pDialog.dismiss();
                                    hideProgress();
                                    // Returning here skips the loop, so accountId and notes keep
                                    // their values from any earlier reply.
                                    return;
                                }catch (Exception ex) {
                                    // Any other parse failure shows its message and ends the
                                    // callback the same way.
                                    showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                    if(pDialog.isShowing())
                                        pDialog.dismiss();
                                    hideProgress();
                                    return;
                                }
                                success = resultArray.length();
                                // Only the last element's values survive the loop. With
                                // [{"ID":5,...},{"ID":9,...}], success is 2 and accountId ends as
                                // 9.
                                for (int i = 0; i < resultArray.length(); i++) {
                                    currentItem = resultArray.getJSONObject(i);
                                    accountId = currentItem.getLong("ID");
                                    // With an empty array the loop does not run, and the check
                                    // below skips showing notes.
                                    notes = currentItem.getString("notes");
                                }
                                if(pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                if (success > 0) {
                                    // Newlines are turned into spaces before the notes are
                                    // searched for a fixed marker. A match shows the notes and
                                    // closes the screen; otherwise the notes are shown and the
                                    // screen stays open for another try.
                                    if(notes.toString().replace("\n"," ").toString().contains("\u0628\u0646\u062c\u0627\u062d")) {
                                        showToast(notes);
                                        finish();
                                    }
                                    else {
                                        showToast(notes);
                                    }
                                }
                            }catch (Exception ex){
                                // Catches errors from getJSONObject, getLong or getString, such as
                                // a missing "ID" or "notes" key, after closing the progress
                                // dialogs.
                                if(pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                        }
                    });

                } catch (Exception ex) {
                    // Catches errors thrown while building the body or handing it to serverClient,
                    // before any reply arrives.
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    hideProgress();
                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                }
            }finally {}
        }
    }
}
