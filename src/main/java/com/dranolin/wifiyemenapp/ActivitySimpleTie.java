/*
 * Sends an amount to one of three places: a customer's account, an account number the user types
 * in, or an account inside a card agent's network. For the network case it also lists that agent's
 * recent top-ups. onCreate reads the static customer, cardAgent, isCustomer and title fields,
 * builds the action bar and attaches listeners to the buttons, and onStart decides whether the
 * records list shows. Each server call is an AsyncTask, and most of them only prepare the shared
 * jsonClient in doInBackground and then post a JSON body from onPostExecute through AnServerData.
 * The callback parses the array named after the endpoint into shared fields such as jsonArray, pID
 * and responseMessage, and closes the mDialog progress through hideProgress on its result and
 * error paths.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranolin.wifiyemenapp.fragments.SendMoneyWifi;
import com.dranolin.wifiyemenapp.fragments.SendMoneyWifiList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transfer screen. With customer set it sends money to that customer's account; with neither
 * customer nor cardAgent set, to the account number typed in (both through SDM). With cardAgent
 * set it tops up an account within the agent's network and lists that agent's recent top-ups.
 * The mode and the title come from static fields read in onCreate.
 */
@SuppressWarnings("ALL")
public class ActivitySimpleTie extends AppCompatActivity {
    /**
     * Static, so that the records task can write to it through the class name. It holds the number
     * of rows last loaded, and is set to "0" when loading or parsing fails.
     */
    @SuppressLint("StaticFieldLeak")
    static TextView recordCountText;
    /**
     * Taken from the custom action-bar view in setupActionBar. It is hidden while the search field
     * is shown.
     */
    TextView titleText;
    @SuppressLint("StaticFieldLeak")
    static ListView recordsListView;
    /**
     * The first three come from the action-bar layout inflated in setupActionBar, and
     * searchImageView from the activity layout. onCreate attaches listeners to backButton and
     * refreshButton only after setupActionBar has filled them in.
     */
    ImageView backButton,refreshButton,searchToggleButton,searchImageView;
    AutoCompleteTextView searchInput;
    /**
     * onCreate overwrites this before setupActionBar copies it into titleText, so a value set
     * beforehand never reaches the screen.
     */
    public static String title = "";
    /**
     * Replaced together with wifiListAdapter after each successful records load. The adapter is
     * built over the new list.
     */
    static ArrayList<SendMoneyWifi> wifiList;
    static SendMoneyWifiList wifiListAdapter;
    /**
     * codeInput is hidden in onCreate and by resetInputs. The other three supply the account
     * number, amount and notes for the send and search tasks.
     */
    EditText accountPhoneInput,amountInput,notesInput,codeInput;
    AutoCompleteTextView currencyInput;
    Button sendButton;
    /**
     * Created by LoadJSONCur only while it is null, and then appended to. The currencies array and
     * the currency dropdown are rebuilt from its full contents.
     */
    static public ArrayList<Currency> lstCur = null;
    public static String[] currencies;

    /**
     * Built once in onCreate with a single OK button whose listener does nothing, so pressing it
     * just closes the dialog.
     */
    AlertDialog infoDialog;
    /**
     * Shared by every task. Most tasks create it only when it is null, while LoadJSONDataRpt
     * always replaces it with a new instance.
     */
    JSONClass jsonClient;
    Context context;
    /**
     * Both are overwritten by whichever task callback parses a response last. Tasks running at the
     * same time therefore share the same row and array.
     */
    JSONObject currentJsonObject;
    JSONArray jsonArray;
    boolean isConnected = false;
    /**
     * A value of -1 stands for "none". Both are sent with every request. pID is replaced by the ID
     * in the last row of each search or send response, and resetInputs returns both to -1.
     */
    long code = -1,pID = -1;
    /**
     * Holds the notes text of the last response row, or the raw response when a search returns no
     * rows. It is shown to the user and checked for the success word بنجاح.
     */
    String responseMessage = "";
    /**
     * Holds the row count of the last parsed array. It is never negative, so the success >= 0
     * checks pass for any parsed response.
     */
    private int success = 0;
    /**
     * amount is parsed from amountInput when Send is pressed, and is sent as a number and used to
     * adjust balances. mcAmount is set equal to amount.
     */
    private double amount,mcAmount;
    /**
     * currencyName is filled when a currency is picked from the dropdown. The send bodies below
     * put currencyID 1 and an empty currencyName regardless of it.
     */
    private long currencyID;
    /**
     * accountPhone is captured on the UI thread before a task starts, so the task sends the value
     * typed at click time. notes is built just before a send.
     */
    private String currencyName ="",accountPhone,notes;
    /**
     * A non-null value selects network mode: the network title, the refresh button, the records
     * list and the SDMWifi send. It also supplies the agent fields in those bodies.
     */
    public static CardAgent cardAgent;

    /**
     * Created in onPreExecute by most tasks. Every dismiss is guarded by isShowing, while the
     * spinner the user sees is mDialog.
     */
    private ProgressDialog pDialog;
    /**
     * Holds the single progress dialog shown by showProgress. It is null when no progress dialog
     * is open.
     */
    private Dialog mDialog;
    Boolean searchVisible = false;
    /**
     * When true, the account number field and the search row are hidden and the customer's account
     * ID is used as the destination. It is sent to SDM as "1", or "2" when false.
     */
    public static boolean isCustomer = true;
    RelativeLayout searchLayout;
    /**
     * When non-null, its type ID picks the title wording and its balance is raised after a
     * successful SDM transfer. It is checked before cardAgent in onCreate.
     */
    public static Customer customer;

    ActionBar actionBar;
    /**
     * Replaces the action-bar content with the custom search layout. It fills in the title and the
     * three icon fields and tints the icons white. It needs context to be set first, because it
     * inflates through context's inflater. If any step throws, a toast shows and the remaining
     * button fields stay null.
     */
    void setupActionBar(Boolean showRefresh,Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            @SuppressWarnings("ConstantConditions") View v = inflator.inflate(R.layout.an_actionbar_search, null);
            this.titleText = (TextView) v.findViewById(R.id.txtTitle);
            this.titleText.setText(title);
            searchInput = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) v.findViewById(R.id.imgB);
            refreshButton = (ImageView) v.findViewById(R.id.imgR);
            searchToggleButton = (ImageView) v.findViewById(R.id.imgSearch);
            // The refresh icon appears only when onCreate passes true, which happens in network
            // mode. The search toggle is hidden in every call made here.
            refreshButton.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
            searchToggleButton.setVisibility(showSearch ? View.VISIBLE : View.GONE);
            int iconColor = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            searchToggleButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            // Each tap flips searchVisible. The title and the search field swap places and the
            // icon changes, with focus moving to the search field when it opens.
            searchToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchVisible = !searchVisible;
                    if (searchVisible) {
                        searchToggleButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    } else {
                        searchToggleButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });
            // Installed only after every view in it is configured. setDisplayShowCustomEnabled
            // above lets the action bar show it.
            actionBar.setCustomView(v);
        } catch (Exception ee) {
            showToast(ee.getMessage());
        }
    }

    /**
     * Shows message in a custom, non-cancelable dialog, so the back key and outside taps don't
     * close it. The OK listener cancels whatever dialog the alertDialog field holds when it is
     * clicked, so the field is assigned before show. Any failure here is ignored and no toast
     * appears.
     */
    void showAlertDialog(final String message) {
        try {
            this.alertDialog = null;
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            LayoutInflater li = getLayoutInflater();
            @SuppressLint("InflateParams") View v = li.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = (TextView) v.findViewById(R.id.txtMessage);
            Button btnOk = (Button) v.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) v.findViewById(R.id.imgSend);

            // The send icon shares the app name and the message as plain text through the system
            // chooser. The chooser title is built from a fixed Arabic prefix plus the app name.
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final String appLocalName = getBaseContext().getString(R.string.app_name);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, appLocalName + "\n" + message);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + getBaseContext().getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });

            txtMessage.setText(message);
            ad.setView(v);
            alertDialog = ad.create();
            // Being non-cancelable, this dialog closes only through the OK button, or stays behind
            // when the share chooser opens over it.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception eee) {
        }
    }


    /**
     * Prepares the form for a new transfer. pID and code go back to -1, so the next request
     * doesn't carry IDs from the previous response. The currency field is not cleared.
     */
    void resetInputs() {
        code = -1L;
        pID = -1L;
        accountPhoneInput.setText("");
        amountInput.setText("");
        notesInput.setText("");
        codeInput.setVisibility(View.GONE);
    }

    /**
     * Shows message in a custom layout as a long toast centered vertically. If inflating or
     * showing fails, a plain toast with the error text is shown instead.
     */
    void showToast(String message) {

        try {
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View Layout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = (TextView) Layout.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(Layout);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * execute runs onPreExecute on the calling thread before returning. An exception there, such
     * as one from a null cardAgent, is caught here and shown as a toast.
     */
    void loadRecords(){
        try {
            new LoadJSONDataRpt().execute("");
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Shows the unauthorized notice and opens the login screen through its implicit action string.
     * On Lollipop and later it uses a scene transition and slide animations. This activity is not
     * finished, so it stays on the back stack.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent loginIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(loginIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else startActivity(loginIntent);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Nulling the field after dismissing makes a repeated call do nothing. This lets error paths
     * call it more than once.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open progress dialog before the activity's window goes away.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: context is set first for setupActionBar, the title is set
        // before setupActionBar copies it, and the back and refresh listeners come after
        // setupActionBar creates those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tie);

        try {
            context = ActivitySimpleTie.this;
            // The base title is reset on every creation and then given a suffix. Type ID 1 adds
            // the distributor label, 2 the point-of-sale label, and any other value the agent
            // label, each followed by the customer name. Because customer is tested first, a
            // screen with both customer and cardAgent set gets the customer title. With neither
            // set, only the base title remains and setTitle is not called.
            ActivitySimpleTie.title = "تحويل مبلغ إلى حساب ";
            if(customer!=null){
                //if is customer
                setTitle("تحويل مبلغ إلى حساب");
                if(customer.getCustomerTypeID()==1L){
                    ActivitySimpleTie.title = ActivitySimpleTie.title + " الموزع "+customer.getCustomerName();
                }else if(customer.getCustomerTypeID()==2L){
                    ActivitySimpleTie.title = ActivitySimpleTie.title + " نقطة البيع "+customer.getCustomerName();
                }else{
                    ActivitySimpleTie.title = ActivitySimpleTie.title + " الوكيل "+customer.getCustomerName();
                }
            }else  if(cardAgent!=null){
                setTitle("تغذية حساب شبكة");
                ActivitySimpleTie.title = "تغذية حساب ضمن شبكة\n"+cardAgent.getTradeName();
            }
            // With cardAgent set, the refresh icon shows, even when customer also gave the title.
            setupActionBar(cardAgent!=null,false);

            this.searchLayout = (RelativeLayout) findViewById(R.id.linearSearch);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Reloads the records first and then clears the form. The reload reads pID and code
            // later, in its onPostExecute, so by then they are already -1.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        loadRecords();
                        resetInputs();
                    } catch (Exception ee) {
                        showToast(ee.getMessage());
                    }
                }
            });

            this.infoDialog = new AlertDialog.Builder(this).create();
            this.infoDialog.setCancelable(false);
            this.infoDialog.setTitle("معلومات تحويل المبلغ");
            this.infoDialog.setIcon(R.mipmap.ic_launcher);
            this.infoDialog.setButton("موافق", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // Looks up the typed beneficiary account through the SN task. It is reachable only
            // when isCustomer is false, because the search row is hidden otherwise.
            this.searchImageView = (ImageView) findViewById(R.id.imgSearch);
            searchImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Either mobile data or Wi-Fi counts as online. If the device lacks one of
                        // these types, getNetworkInfo returns null, and that type counts as not
                        // connected.
                        isConnected = ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED));
                        if (!isConnected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                        } else if (accountPhoneInput.getText().toString().trim().equals("")) {
                            accountPhoneInput.requestFocus();
                            showToast("عفواً ، قم بإدخـال رقم حساب المستفيد");
                        } else {
                            accountPhone = accountPhoneInput.getText().toString().trim();
                            new LoadJSONSearch().execute("");
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // The click listeners above read these fields only when clicked, so assigning them
            // after the listeners is enough.
            this.accountPhoneInput = (EditText) findViewById(R.id.eTxtAccountPhone);
            this.amountInput = (EditText) findViewById(R.id.eTxtAmount);
            this.notesInput = (EditText) findViewById(R.id.eTxtNotes);
            this.codeInput = (EditText) findViewById(R.id.eTxtCodeTies);
            this.codeInput.setVisibility(View.GONE);
            this.amountInput.requestFocus();

            // This visibility also serves later as the customer flag in onStart, which tests
            // whether accountPhoneInput is GONE.
            if(ActivitySimpleTie.isCustomer){
                this.accountPhoneInput.setVisibility(View.GONE);
                this.searchLayout.setVisibility(View.GONE);
            }else{
                this.accountPhoneInput.setVisibility(View.VISIBLE);
                this.accountPhoneInput.requestFocus();
                this.searchLayout.setVisibility(View.VISIBLE);
            }
            // Suggestions appear after one typed character, and gaining or losing focus opens the
            // dropdown. Its entries come from the adapter that LoadJSONCur sets.
            this.currencyInput = (AutoCompleteTextView) findViewById(R.id.acTxtCurrency);
            this.currencyInput.setThreshold(1);
            this.currencyInput.setOnItemClickListener(autCLickedCurr);
            this.currencyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    currencyInput.showDropDown();
                }
            });

            this.sendButton = (Button) findViewById(R.id.btnSendSimpleTie);
            this.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Same online test as the search button: mobile data or Wi-Fi, with a
                        // missing network type counting as not connected.
                        isConnected = ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED));
                        if (!isConnected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        } else if(!isCustomer){
                            if (accountPhoneInput.getText().toString().trim().equals("")) {
                                showToast("عفواً ، قم بإدخـال رقم حساب المستفيد");
                                accountPhoneInput.requestFocus();
                                return;
                            } else {
                                accountPhone = accountPhoneInput.getText().toString().trim();
                            }
                        } else {
                            accountPhone = ActivitySimpleTie.customer.getAccountID()+"";
                        }

                        // The amount checks run only after the destination is settled, so an empty
                        // account number is reported before an empty amount.
                        if (amountInput.getText().toString().trim().equals("")) {
                            showToast("قم بإدخال المبلغ");
                            amountInput.requestFocus();
                        } else {
                                // Spaces are stripped before parsing, so "1 500" becomes 1500. The
                                // text is parsed as a double, so it keeps double precision.
                                // Non-numeric text throws, and the catch below shows the exception
                                // message as a toast.
                                amount = Double.parseDouble(amountInput.getText().toString().replace(" ","").trim());
                                // The comparison is on the parsed double, so "0.00" or "0" takes
                                // this branch, while "-5" goes to the negative branch below.
                                if (amount == 0) {
                                    // not zero
                                    showToast("عفواً ، لا يمكن أن يكون المبلغ صفر");
                                    amountInput.requestFocus();

                                } else if (amount < 0) {
                                    //less than zero
                                    showToast("عفواً ، لا يمكن أن يكون المبلغ بالسالب");
                                    amountInput.requestFocus();
                                } else {
                                    // Notes get a fixed Arabic app tag. An empty field becomes the
                                    // tag alone, and "rent" becomes "rent _ " followed by the tag.
                                    mcAmount = amount * 1;
                                    if (notesInput.getText().toString().trim().equals("")) {
                                        notes = "من التطبيق";
                                    } else {
                                        notes = notesInput.getText().toString().trim() + " _ من التطبيق";
                                    }
                                    // Without a network the transfer goes through SDM, to the
                                    // customer or, in beneficiary mode, to the typed account
                                    // number. With cardAgent set the network top-up SDMWifi runs.
                                    if (ActivitySimpleTie.cardAgent == null) {
                                        new LoadJSONSend().execute("");
                                    } else {
                                        new LoadJSONSendWifi().execute("");
                                    }
                                }
                        }
                    } catch (Exception eee) {
                        showToast(eee.getMessage());
                    }

                }
            });


            // These static views are assigned last in onCreate. onStart and the records task reach
            // them through the class name.
            ActivitySimpleTie.recordsListView = (ListView) findViewById(R.id.lstVData);
            ActivitySimpleTie.recordCountText = (TextView) findViewById(R.id.txtCountRecords);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }
    /**
     * Stores the text of the picked suggestion in currencyName. Typing without picking leaves the
     * previous value.
     */
    private AdapterView.OnItemClickListener autCLickedCurr = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            currencyName = parent.getItemAtPosition(position).toString();
        }
    };

    /**
     * Runs on every return to the screen, so in network mode the records reload each time the
     * activity becomes visible again.
     */
    @Override
    protected void onStart() {
        try {
            super.onStart();
            // The visibility that onCreate set from isCustomer serves as the customer flag here.
            // The records are the top-ups of cardAgent's network (LoadJSONDataRpt reads it), so
            // only the network mode shows and loads them.
            if(this.accountPhoneInput.getVisibility()==View.GONE || cardAgent == null) {
                //is customer
                this.amountInput.requestFocus();
                ActivitySimpleTie.recordsListView.setVisibility(View.GONE);
                ActivitySimpleTie.recordCountText.setVisibility(View.GONE);
            } else {
                //isn't customer
                this.accountPhoneInput.requestFocus();
                ActivitySimpleTie.recordsListView.setVisibility(View.VISIBLE);
                ActivitySimpleTie.recordCountText.setVisibility(View.VISIBLE);
                loadRecords();
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }
    /**
     * Each call first closes any dialog still held in mDialog, then builds a new one there.
     * hideProgress closes only the dialog held there, so each call is paired with one hideProgress.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        // Closing any held dialog first keeps a single progress dialog on screen and in mDialog.
        hideProgress();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressText = (TextView) mDialog.findViewById(R.id.progress_text);
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);

        // When cancelable is true, both the back key and outside taps close it. The calls here all
        // pass false.
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }


    // Records  --- start //
    private class LoadJSONDataRpt extends AsyncTask<String, String, String> {
        String response = null;
        JSONObject jsonObject = null;

        /**
         * Always replaces jsonClient with a new instance. It returns null unless construction
         * throws, in which case it returns error text. onPostExecute stores that value but the
         * callback overwrites it, so the request is sent either way.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                if (jsonClient == null) {
                    jsonClient = new JSONClass(context);
                } else {
                    jsonClient = null;
                    jsonClient = new JSONClass(context);
                }

            } catch (Exception e) {
                response = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return response;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String _response) {
            try {
                response = _response;
                JSONObject requestBody = new JSONObject();
                requestBody.put("userID", MainActivity.user.getAccountID() + "");
                requestBody.put("pID", pID);
                requestBody.put("code", code);
                requestBody.put("agentID", cardAgent.getID());
                requestBody.put("agentName", cardAgent.getTradeName());
                requestBody.put("userInfo", MainActivity.user.getUserInfo() + "");

                String systemToolName = "GWSBI";
                // The endpoint name serves twice: as the URL suffix after the AnApp.anwar base,
                // and as the response key read in the callback.
                String requestURL = AnApp.anwar + systemToolName;

                jsonClient.AnServerData(Request.Method.POST, requestURL, requestBody, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            try {
                                jsonObject = new JSONObject(response);
                                jsonArray = new JSONArray();
                                // getString returns the value under the key as text, whether the
                                // server sent an array or a string holding one, and the JSONArray
                                // constructor parses that text. A missing key or non-JSON body
                                // throws JSONException.
                                jsonArray = new JSONArray(jsonObject.getString(systemToolName));
                            }catch( JSONException je) {
                                // Text containing the unauthorized phrase opens login. Other
                                // failures show a generic error with the raw response appended,
                                // unless that response contains MainActivity.url. Either way the
                                // count shows "0" and the list keeps its old adapter.
                                if (response.contains("دخول غير مصرح")) {
                                    // unauthorized, redirect to login
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + ((response.contains(MainActivity.url)) ? "" : "\n" + response));
                                }
                                hideProgress();
                                ActivitySimpleTie.recordCountText.setText("0");
                                return;
                            } catch (Exception e) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                hideProgress();
                                ActivitySimpleTie.recordCountText.setText("0");
                                return;
                            }

                            // wifiList is static and is handed to the adapter. It is replaced
                            // only once every row has been read.
                            ArrayList<SendMoneyWifi> newWifiList = new ArrayList<>();

                            // Each row needs "date", "amt" and "d". A row lacking any of them
                            // throws into the outer catch, leaving wifiList and the count
                            // unchanged. Every row shows the agent's logo.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJsonObject = jsonArray.getJSONObject(i);
                                SendMoneyWifi record = new SendMoneyWifi();
                                record.setTheDate(currentJsonObject.getString("date"));
                                record.setAmount(currentJsonObject.getDouble("amt"));
                                record.setDetails(currentJsonObject.getString("d"));
                                record.setImgLogo(cardAgent.getImgLogo());
                                newWifiList.add(record);
                            }
                            success = jsonArray.length();
                            ActivitySimpleTie.recordCountText.setText(success+"");
                            ActivitySimpleTie.wifiList = newWifiList;

                            // A new adapter is built for each load rather than notifying the old
                            // one, so the list always reflects the newest array.
                            ActivitySimpleTie.wifiListAdapter = new SendMoneyWifiList(ActivitySimpleTie.this.context, ActivitySimpleTie.wifiList);
                            ActivitySimpleTie.recordsListView.setAdapter(ActivitySimpleTie.wifiListAdapter);
                            // Selecting the position one less than the count scrolls to the last
                            // row.
                            ActivitySimpleTie.recordsListView.setSelection(ActivitySimpleTie.wifiListAdapter.getCount() - 1);

                            hideProgress();
                            // A body can still carry the unauthorized phrase after parsing
                            // succeeds. This check sends the user to login after the rows are
                            // shown.
                            if (response.contains("دخول غير مصرح")) {
                                // unauthorized, redirect to login
                                redirectToLogin();
                            } else if (success >= 0) {
                                if (responseMessage.toString().replace("\n", " ").contains("بنجاح")) {
                                }

                            }
                        } catch (Exception ee) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ee.getMessage());
                        }
                    }
                });
            } catch (Exception ee) {
                ActivitySimpleTie.recordCountText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ee.getMessage());
            }

        }


        @Override
        protected void onPreExecute() {
            // The progress text names the agent. A null cardAgent throws here, inside execute.
            showProgress(context, "جاري جلب عمليات تغذية حسابات " + ActivitySimpleTie.cardAgent.getTradeName()+"...", false);
        }
    }
    // Records  --- end  //

    // Search Accounts information --- start --- //

    private class LoadJSONSearch extends AsyncTask<String, String, String> {
        String response = null;
        JSONObject jsonObject = null;
        /**
         * Reuses an existing jsonClient and creates one only when it is null. It returns null
         * unless construction throws.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                if (jsonClient == null) {
                    jsonClient = new JSONClass(context);
                }

            } catch (Exception e) {
                response = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String _response) {
            try {
                response = _response;
                // The lookup sends the account number captured when the search was clicked, along
                // with the current pID and code, to the SN endpoint.
                JSONObject requestBody = new JSONObject();
                requestBody.put("userID", MainActivity.user.getAccountID() + "");
                requestBody.put("pID", pID);
                requestBody.put("code", code);
                requestBody.put("accountNo", accountPhone);
                requestBody.put("userInfo", MainActivity.user.getUserInfo() + "");

                String systemToolName = "SN";
                String requestURL = AnApp.anwar + systemToolName;

                jsonClient.AnServerData(Request.Method.POST, requestURL, requestBody, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            try {
                                jsonObject = new JSONObject(response);
                                jsonArray = new JSONArray();
                                jsonArray = new JSONArray(jsonObject.getString(systemToolName));
                            }catch( JSONException je) {
                                if (response.contains("دخول غير مصرح")) {
                                    // unauthorized, redirect to login
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                // pDialog was created in this task's onPreExecute, so the
                                // isShowing check has an object to test.
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                return;
                            } catch (Exception e) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                return;
                            }
                            success = jsonArray.length();
                            // An empty result means the server gave no row. The whole raw response
                            // is then shown in the alert, unless it carries the unauthorized
                            // phrase.
                            if (jsonArray.length() <= 0) {
                                responseMessage = response;
                                if (responseMessage.toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                    // unauthorized, redirect to login
                                    redirectToLogin();
                                } else showAlertDialog(responseMessage);
                                hideProgress();
                                return;
                            }
                            // The last row's ID becomes pID, which the next SDM or SDMWifi send
                            // includes. A successful send then clears it again through
                            // resetInputs.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJsonObject = jsonArray.getJSONObject(i);
                                pID = currentJsonObject.getLong("ID");
                                responseMessage = currentJsonObject.getString("notes");

                            }
                            if (responseMessage.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                // unauthorized, redirect to login
                                hideProgress();
                                redirectToLogin();
                                return;
                            }
                            if (pDialog.isShowing()) pDialog.dismiss();
                            hideProgress();
                            // The notes of the found account are shown in the share-capable alert,
                            // after the progress dialogs close.
                            showAlertDialog(responseMessage);
                        } catch (Exception ee) {
                            if (pDialog.isShowing()) pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ee.getMessage());
                        }
                    }
                });
            }catch (Exception ee) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ee.getMessage());
            }
        }
        @Override
        protected void onPreExecute() {
            // pDialog is created before the callback's error paths test it with isShowing.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري التحقق من بيانات رقم حساب المستفيد...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري التحقق من بيانات رقم حساب المستفيد...", false);
        }
    }

    /**
     * Holds the dialog last created by showAlertDialog. That dialog's OK listener reads this field
     * when clicked.
     */
    AlertDialog alertDialog = null;

    // currency list -- start  //////


    private class LoadJSONCur extends AsyncTask<String, String, String> {
        String response = null;
        @Override
        protected String doInBackground(String... params) {
            try {
                String systemToolName = "GetCur";
                String requestURL = AnApp.anwar + systemToolName ;
                if (jsonClient == null) {
                    jsonClient = new JSONClass(context);
                }
                response = jsonClient.ServerData(requestURL);
            } catch (Exception e) {
                // The error text is not JSON, so parsing fails in onPostExecute and the generic
                // server error toast shows.
                response = "There's an error, that's all I know right now.. :";
            }
            return response;
        }
        @Override
        protected void onPostExecute(String _response) {

            try {
                try {
                    JSONObject jsonObject = new JSONObject(_response);

                    jsonObject = new JSONObject(_response);
                    jsonArray = new JSONArray();
                    // The currency rows sit under the "GetCurResult" key, and each one needs "ID"
                    // and "curN".
                    jsonArray = new JSONArray(jsonObject.getString("GetCurResult"));
                }catch( JSONException je) {
                    if (_response.contains("دخول غير مصرح")) {
                        // unauthorized, redirect to login
                        redirectToLogin();
                    } else {
                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                    }
                    if (pDialog.isShowing()) pDialog.dismiss();
                    return;
                } catch (Exception e) {
                    showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                    showToast("r\n"+_response);
                    if (pDialog.isShowing()) pDialog.dismiss();
                    return;
                }

                ActivitySimpleTie.this.success = ActivitySimpleTie.this.jsonArray.length();

                // The list is created only when it is null, and the new rows are appended after
                // any already there.
                if (lstCur == null) {
                    lstCur = new ArrayList<>();
                }

                for (int i = 0; i < ActivitySimpleTie.this.jsonArray.length(); i++) {

                    ActivitySimpleTie.this.currentJsonObject = ActivitySimpleTie.this.jsonArray.getJSONObject(i);
                    Currency cur = new Currency();
                    cur.setSourceCurID(ActivitySimpleTie.this.currentJsonObject.getLong("ID"));
                    cur.setSourceCurName(ActivitySimpleTie.this.currentJsonObject.getString("curN"));
                    lstCur.add(cur);
                }
                if (pDialog.isShowing()) pDialog.dismiss();

                // The currencies array is rebuilt from every entry in lstCur. It backs a new
                // ArrayAdapter on currencyInput using the platform's simple_spinner_item layout.
                if (ActivitySimpleTie.this.success >= 0) {
                    ActivitySimpleTie.currencies = new String[ActivitySimpleTie.lstCur.size()];
                    for (int i = 0; i < ActivitySimpleTie.lstCur.size(); ++i) {
                        Currency cur = ActivitySimpleTie.lstCur.get(i);
                        ActivitySimpleTie.currencies[i] = cur.getSourceCurName();
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivitySimpleTie.this.context, android.R.layout.simple_spinner_item, ActivitySimpleTie.currencies);
                    ActivitySimpleTie.this.currencyInput.setAdapter(adapter);
                }
            } catch (Exception ee) {

                if (pDialog.isShowing()) pDialog.dismiss();
                showToast("Error onPostExecute :\n" + ee.getMessage());
            }
        }
        @Override
        protected void onPreExecute() {
            // Creates pDialog so the isShowing checks in onPostExecute have an object. This task
            // opens no mDialog.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات العملات...");
        }
    }

    // currency list -- end  /////

    // customer send money  -- start  //

    private class LoadJSONSendCustomer extends AsyncTask<String, String, String> {
        String response = null;
        @Override
        protected String doInBackground(String... params) {
            // Builds a GET URL from slash-separated path segments: the user's account ID, pID,
            // code, the account and amount text, 1, a fixed currency name, the notes and userInfo.
            // In notes each space becomes "+", so "rent _ tag" is sent as "rent+_+tag".
            try {
                String systemToolName = "SendMoney";
                String requestURL = AnApp.anwar + systemToolName +
                        "/" + MainActivity.user.getAccountID() +
                        "/" + pID +
                        "/" + code +
                        "/" + accountPhoneInput.getText().toString() +
                        "/" + amountInput.getText().toString() +
                        "/" + 1 +
                        "/" + ("ريال+يمني") +
                        "/" + notes.replace(" ", "+") +
                        "/" + MainActivity.user.getUserInfo();
                if (jsonClient == null) jsonClient = new JSONClass(context);
                response = jsonClient.ServerData(requestURL);
            } catch (Exception e) {
                response = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String _response) {
            try {
                try {
                    JSONObject jsonObject = new JSONObject(_response);
                    jsonArray = new JSONArray();
                    // The result rows sit under "SendMoneyResult". A body that isn't JSON,
                    // including the error text from doInBackground, goes to the JSONException
                    // branch.
                    jsonArray = new JSONArray(jsonObject.getString("SendMoneyResult"));
                }catch( JSONException je) {
                    if (_response.contains("دخول غير مصرح")) {
                        // unauthorized, redirect to login
                        hideProgress();
                        redirectToLogin();
                    } else {
                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                    }
                    if (pDialog.isShowing()) pDialog.dismiss();
                    hideProgress();
                    return;
                } catch (Exception e) {
                    showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                    if (pDialog.isShowing()) pDialog.dismiss();
                    hideProgress();
                    return;
                }
                success = jsonArray.length();
                // Cleared before the loop, so an empty array leaves an empty message for the alert
                // below.
                responseMessage = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    currentJsonObject = jsonArray.getJSONObject(i);
                    pID = currentJsonObject.getLong("ID");
                    responseMessage = currentJsonObject.getString("notes");

                }

                if (responseMessage.toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                    // unauthorized, redirect to login
                    hideProgress();
                    redirectToLogin();
                    return;
                }

                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                // success is a row count, so this branch runs for any parsed array. Inputs are
                // reset only when the notes contain the success word بنجاح.
                if (success >= 0) {
                    showAlertDialog(responseMessage);
                    if (responseMessage.replace("\n", " ").toString().contains("بنجاح")) {
                        resetInputs();
                    }
                }

            } catch (Exception ee) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ee.getMessage());
            }
        }
        @Override
        protected void onPreExecute() {
            // pDialog is created before the callbacks test it, and the visible progress text is
            // shown through showProgress.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تحويل المبلغ...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري تحويل المبلغ...", false);
        }
    }

// customer send money  -- end  //


    // card agent send money wifi  -- start  //

    private class LoadJSONSendWifi extends AsyncTask<String, String, String> {
        String response = null;
        JSONObject jsonObject = null;
        @Override
        protected String doInBackground(String... params) {
            // Only makes sure jsonClient exists. It returns null unless construction throws, and
            // onPostExecute sends the request either way.
            try {
                if (jsonClient == null) {
                    jsonClient = new JSONClass(context);
                }
            } catch (Exception e) {
                response = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String _response) {
            try {
                response = _response;
                // Besides the common fields, the top-up body names the agent by ID, trade name and
                // account ID. It carries the destination account, the amount as a number, currency
                // ID 1 and the notes.
                JSONObject requestBody = new JSONObject();
                requestBody.put("userID", MainActivity.user.getAccountID() + "");
                requestBody.put("pID", pID);
                requestBody.put("code", code);
                requestBody.put("agentID", cardAgent.getID());
                requestBody.put("agentName", cardAgent.getTradeName());
                requestBody.put("agentAccountID", cardAgent.getAccountID());
                requestBody.put("accountPhone", accountPhone);
                requestBody.put("Amount", amount);
                requestBody.put("currencyID", 1);
                requestBody.put("currencyName", "");
                requestBody.put("notes", notes);
                requestBody.put("userInfo", MainActivity.user.getUserInfo() + "");

                String systemToolName = "SDMWifi";
                String requestURL = AnApp.anwar + systemToolName;

                jsonClient.AnServerData(Request.Method.POST, requestURL, requestBody, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            try {
                                jsonObject = new JSONObject(response);
                                jsonArray = new JSONArray();
                                jsonArray = new JSONArray(jsonObject.getString(systemToolName));

                            }catch( JSONException je) {
                                if (response.contains("دخول غير مصرح")) {
                                    // unauthorized, redirect to login
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    // The raw response is added below the generic message only
                                    // when it does not contain MainActivity.url.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"+((response.contains(MainActivity.url))?"":"\n"+response));
                                }
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                return;
                            } catch (Exception e) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                return;
                            }

                            success = jsonArray.length();
                            // Only the last row's ID and notes survive this loop. With rows A and
                            // B, pID and responseMessage end up holding B's values. An empty array
                            // leaves pID as it was after the previous request and responseMessage empty.
                            responseMessage = "";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJsonObject = jsonArray.getJSONObject(i);
                                pID = currentJsonObject.getLong("ID");
                                responseMessage = currentJsonObject.getString("notes");
                            }

                            if (responseMessage.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                // unauthorized, redirect to login
                                hideProgress();
                                redirectToLogin();
                                return;
                            }

                            if (pDialog.isShowing()) pDialog.dismiss();
                            hideProgress();
                            if (success >= 0) {
                                // This mode reports the server's notes as a toast, not through the
                                // share-capable alert that SDM uses.
                                showToast(responseMessage);
                                if (responseMessage.toString().replace("\n", " ").contains("بنجاح")) {
                                    // A successful top-up lowers the agent's balance by the
                                    // amount: 10000 less 1500 leaves 8500. The matching row in
                                    // ActivityCardAgentSendMoney.lst is found by ID, given the
                                    // same balance, and its adapter is notified, so that list
                                    // shows the new figure.
                                    cardAgent.setBalance(cardAgent.getBalance()-amount);
                                    for (int i = 0; i < ActivityCardAgentSendMoney.lst.size(); ++i) {
                                        if (ActivityCardAgentSendMoney.lst.get(i).getID() == cardAgent.getID()) {
                                            ActivityCardAgentSendMoney.lst.get(i).setBalance(cardAgent.getBalance());
                                            ActivityCardAgentSendMoney.customerList.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                    // resetInputs runs before loadRecords, so the records request
                                    // sends -1 for pID and code.
                                    resetInputs();
                                    loadRecords();
                                }
                            }
                        } catch (Exception ee) {
                            if (pDialog.isShowing()) pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ee.getMessage());
                        }
                    }
                });
            }catch (Exception ee) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ee.getMessage());
            }
        }
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            // The progress message names the agent's network, read from cardAgent's trade name.
            pDialog.setMessage("جاري تغذية حساب ضمن شبكة "+ActivitySimpleTie.cardAgent.getTradeName()+" ...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري تغذية حساب ضمن شبكة "+ ActivitySimpleTie.cardAgent.getTradeName()+" ...", false);
        }
    }

    // card agent send money wifi  -- end  //

    // customer account send money  -- start  //

    private class LoadJSONSend extends AsyncTask<String, String, String> {
        String response = null;
        JSONObject jsonObject = null;
        @Override
        protected String doInBackground(String... params) {
            // Only makes sure jsonClient exists. It returns null unless construction throws.
            try {
                if (jsonClient == null) {
                    jsonClient = new JSONClass(context);
                }
            } catch (Exception e) {
                response = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String _response) {
            try {
                response = _response;
                // The SDM body carries the destination account, the amount as a number, currency
                // ID 1 and the notes. isCustomer tells the server whether accountPhone is a
                // customer's account ID ("1") or a typed account number ("2").
                JSONObject requestBody = new JSONObject();
                requestBody.put("userID", MainActivity.user.getAccountID() + "");
                requestBody.put("pID", pID);
                requestBody.put("code", code);
                requestBody.put("isCustomer", ActivitySimpleTie.isCustomer ? "1" : "2");
                requestBody.put("accountPhone", accountPhone);
                requestBody.put("Amount", amount);
                requestBody.put("currencyID", 1);
                requestBody.put("currencyName", "");
                requestBody.put("notes", notes);
                requestBody.put("userInfo", MainActivity.user.getUserInfo() + "");

                String systemToolName = "SDM";
                String requestURL = AnApp.anwar + systemToolName;

                jsonClient.AnServerData(Request.Method.POST, requestURL, requestBody, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            try {
                                jsonObject = new JSONObject(response);
                                jsonArray = new JSONArray();
                                jsonArray = new JSONArray(jsonObject.getString(systemToolName));
                            }catch( JSONException je) {
                                if (response.contains("دخول غير مصرح")) {
                                    // unauthorized, redirect to login
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    // The generic error gets the raw response appended unless that
                                    // response contains MainActivity.url.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"+((response.contains(MainActivity.url))?"":"\n"+response));
                                }
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                return;
                            } catch (Exception e) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                return;
                            }

                            success = jsonArray.length();
                            responseMessage = "";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJsonObject = jsonArray.getJSONObject(i);
                                // As in the other send tasks, the last row decides pID and
                                // responseMessage, and an empty array keeps pID from the
                                // request before and leaves responseMessage empty.
                                pID = currentJsonObject.getLong("ID");
                                responseMessage = currentJsonObject.getString("notes");
                            }

                            if (responseMessage.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                // unauthorized, redirect to login
                                hideProgress();
                                redirectToLogin();
                                return;
                            }

                            if (pDialog.isShowing()) pDialog.dismiss();
                            hideProgress();
                            if (success >= 0) {
                                // The notes are shown in the share-capable alert for any parsed
                                // array. An empty array gives an alert with no text.
                                showAlertDialog(responseMessage);
                                if (responseMessage.replace("\n", " ").toString().contains("بنجاح")) {
                                    // Here the customer's balance grows by the amount, the
                                    // opposite direction to the network top-up. The copy in
                                    // ActivitySimpleTieAccount.lst is found by ID so both screens
                                    // show the same figure.
                                    // There is no customer row in beneficiary mode.
                                    if (customer != null) customer.setBalance(customer.getBalance()+amount);
                                    for (int i = 0; customer != null && i < ActivitySimpleTieAccount.lst.size(); ++i) {
                                        if (ActivitySimpleTieAccount.lst.get(i).getID() == customer.getID()) {
                                            ActivitySimpleTieAccount.lst.get(i).setBalance(customer.getBalance());
                                            ActivitySimpleTieAccount.customerList.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                    // Only the form is cleared here. There is no records list to
                                    // reload in these modes.
                                    resetInputs();
                                }
                            }
                        } catch (Exception ee) {
                            if (pDialog.isShowing()) pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ee.getMessage());
                        }
                    }
                });
            }catch (Exception ee) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ee.getMessage());
            }
        }
        @Override
        protected void onPreExecute() {
            // pDialog is created before any callback tests it, and the progress shown is the
            // non-cancelable mDialog.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تحويل المبلغ...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري تحويل المبلغ...", false);
        }
    }

// customer account send money  -- end  //
}
