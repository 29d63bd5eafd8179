/*
 * Lets a user pick a report type, a date range and, for one type, a card agent, then opens the
 * matching report screen. onCreate wires the views and listeners, fills the agent spinner through
 * loadCardAgents, and sets both date fields to today. loadCardAgents either reuses the agent list
 * cached in AnList or runs LoadJSONData, which posts to the GACT endpoint and rebuilds cardAgents,
 * the cache and the spinner from the reply. The radio listener keeps reportType and the visible
 * inputs in step. The show button copies reportType, the dates and the agent into static fields of
 * the target activity before starting it.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are package-private and shared between onCreate, the view listeners and the
 * LoadJSONData callback, which all run on the main thread.
 */
public class ActivityAccountDetailsOption extends AppCompatActivity {

    /**
     * Created at the start of onCreate, before its try block, so every catch in the listeners has
     * a dialog to show the exception message in.
     */
    AlertDialog errorDialog;
    /**
     * Set only by the spinner listener, and null until an item is selected or when the spinner
     * reports nothing selected. The show button sends its ID only for report type 2.
     */
    CardAgent selectedAgent;
    /**
     * Current agent rows, and spinner positions index into this list. LoadJSONData replaces it as
     * a whole, or it is taken from AnList.cardAgentList.
     */
    ArrayList<CardAgent> cardAgents;
    /**
     * Used here only for its GetAgentCardListName result, which supplies the texts of the spinner
     * items.
     */
    CardAgentList cardAgentListAdapter;
    Context context;
    /**
     * Scratch holders for the GACT array and the row being read in the LoadJSONData callback.
     */
    JSONArray agentsJson;
    JSONObject agentJson;
    ImageView backButton, refreshButton, searchButton;
    AutoCompleteTextView searchInput;
    TextView titleText;
    ActionBar actionBar;
    JSONClass serverConnector;
    /**
     * Sent as the code and pID fields of the GACT request. Nothing in this class changes them from
     * -1.
     */
    long requestCode = -1, pId = -1;
    Button fromButton, toButton, showButton;
    LinearLayout dateLayout, currencyLayout;
    RadioGroup reportTypeGroup;
    RadioButton totalRadio, detailsRadio, cardBalanceRadio,detailsAllRadio, agentBalanceRadio, quickBalanceRadio;
    CheckBox withBalanceCheck;
    EditText fromDateInput, toDateInput;
    /**
     * Report number handed to the next screen. It is 1 for total, 2 for details or quick balance,
     * 3 for all details or agent balance, and 4 for card balance, which opens a different
     * activity. The radio listener and the isPer7 branch of onCreate set it, and it starts at 3.
     */
    int reportType = 3;
    /**
     * Refreshed from the current network state on every show-button click and read only there.
     */
    boolean connected = false;
    private Calendar calendar;
    /**
     * From date, with a one-based month. The date picker works zero-based, so the listener adds 1
     * and onCreateDialog subtracts 1.
     */
    private int year, month, day;
    /**
     * To date, kept the same way as year, month and day.
     */
    private int year2, month2, day2;
    /**
     * Writes both dates as year-month-day and pads a one-digit month or day with a leading zero:
     * month 3 gives 03, while 11 stays 11. It must run after all six date fields are set, as it
     * does in onCreate.
     */
    private void setDefaultDates()
    {
        fromDateInput.setText(year+"-"+(month<=9?("0"+month):month)+"-"+(day<=9?("0"+day):day));
        toDateInput.setText(year2+"-"+(month2<=9?("0"+month2):month2)+"-"+(day2<=9?("0"+day2):day2));
    }
    Spinner currencySpinner;
    private ProgressDialog pDialog;
    private int success = 0;

    /**
     * Receives the picker opened through id 999 and updates only the from date.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new  DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view,
                              int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            // DatePicker months run from 0 to 11, so the stored month is shifted to 1 to 12 to
            // match the text and the Calendar setup in onCreate.
            month = selectedMonth+1;
            day = selectedDay;
            fromDateInput.setText(year+"-"+(month<=9?("0"+month):month)+"-"+(day<=9?("0"+day):day));
        }
    };

    /**
     * Same as myDateListener, but for id 888 and the to date.
     */
    private DatePickerDialog.OnDateSetListener myDateListener2 = new  DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view,
                              int selectedYear, int selectedMonth, int selectedDay) {
            year2 = selectedYear;
            month2 = selectedMonth+1;
            day2 = selectedDay;
            toDateInput.setText(year2+"-"+(month2<=9?("0"+month2):month2)+"-"+(day2<=9?("0"+day2):day2));
        }
    };
    /**
     * Set by the refresh button so that loadCardAgents skips the AnList cache and fetches again.
     * It is cleared at the end of loadCardAgents.
     */
    boolean reloadRequested = false;
    /**
     * Shown in the title view of the action bar. onCreate fills it before calling setupActionBar.
     */
    String title = "";
    /**
     * Replaces the action bar with a custom inflated view and keeps references to its title, its
     * search input and its three buttons, so onCreate can attach listeners to them. The flags only
     * decide whether the refresh and search buttons are shown. Any exception becomes a toast, and
     * in that case the button fields may stay unassigned.
     */
    void  setupActionBar(Boolean withRefresh, Boolean withSearch)
    {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView)v.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchInput = (AutoCompleteTextView)v.findViewById(R.id.eTxtSearch);
            backButton = (ImageView)v.findViewById(R.id.imgB);
            refreshButton = (ImageView)v.findViewById(R.id.imgR);
            searchButton = (ImageView)v.findViewById(R.id.imgSearch);
            refreshButton.setVisibility(withRefresh?View.VISIBLE:View.GONE);
            searchButton.setVisibility(withSearch?View.VISIBLE:View.GONE);
            // All three icons get the same white tint with SRC_ATOP, so they keep their shapes but
            // take that colour.
            int c = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips search mode. In search mode the title is hidden, the input is
                    // shown and focused, and the icon changes. The next tap restores the title and
                    // the search icon.
                    searchVisible = !searchVisible;
                    if(searchVisible)
                    {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    }
                    else
                    {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });
            actionBar.setCustomView(v);
        }
        catch (Exception ex)
        { showToast(ex.getMessage());}
    }
    void showToast(String msg) {
        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
    }
    /**
     * Fills the agent spinner, but only for users whose permissions.isPer7() is false; for other
     * users it does nothing. A refresh request, or a null or empty AnList cache, starts
     * LoadJSONData. Otherwise the cached list is reused, and both branches set a new ArrayAdapter
     * of agent names on the spinner. The connector is rebuilt on every call and shared through
     * AnList.jsonClass.
     */
    void loadCardAgents(){
        try {
            serverConnector = new JSONClass(context);
            if (!MainActivity.permissions.isPer7()) {
                AnList.jsonClass = serverConnector;
                if (reloadRequested) {
                    new LoadJSONData().execute("");
                }
                else {
                    // A cached list is used only when it is non-empty, so an empty earlier reply
                    // causes another fetch next time.
                    if (AnList.cardAgentList != null && AnList.cardAgentList.size() > 0) {
                        this.cardAgents = AnList.cardAgentList;
                        if (this.cardAgentListAdapter == null) {
                            this.cardAgentListAdapter = new CardAgentList(this.context, this.cardAgents);
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                                    (this.context,android.R.layout.simple_spinner_item,this.cardAgentListAdapter.GetAgentCardListName());
                            this.currencySpinner.setAdapter(adapter);
                        }
                        else {
                            // The existing CardAgentList adapter is only notified. The spinner
                            // still gets a fresh ArrayAdapter, because it shows the name strings
                            // rather than that adapter.
                            this.cardAgentListAdapter.notifyDataSetChanged();

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                                    (this.context,android.R.layout.simple_spinner_item,this.cardAgentListAdapter.GetAgentCardListName());
                            this.currencySpinner.setAdapter(adapter);
                        }
                    }
                    else {
                        new LoadJSONData().execute("");
                    }
                }
                // Reset even when a fetch was started, because LoadJSONData never reads this flag.
                reloadRequested = false;
            }
        }
        catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    boolean searchVisible = false;

    /**
     * Shows a toast and starts the login screen through its intent action. On Lollipop and later
     * it uses a scene transition and slide animations. This activity is not finished here.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            final Intent loginIntent =new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(loginIntent, ActivityOptions.makeSceneTransitionAnimation(ActivityAccountDetailsOption.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
            }
            else
                startActivity(loginIntent);
        }
        catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    /**
     * Builds the screen in a fixed order. The action bar comes first because later lines attach
     * listeners to its buttons, then the views and their listeners, then loadCardAgents. The
     * default dates are set last in a separate try, so an exception in the block above does not
     * stop them from being filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details_option);
        errorDialog = new AlertDialog.Builder(this).create();
        try{
            context = this;
            title = context.getString(R.string.userEntriesOption);
            setupActionBar(true, false);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Forces a fresh GACT fetch instead of using the cached list.
                        reloadRequested = true;
                        loadCardAgents();
                    }
                    catch (Exception ex) {
                        errorDialog.setMessage(ex.getMessage().toString());
                        errorDialog.show();
                    }
                }
            });
            withBalanceCheck = (CheckBox)findViewById(R.id.chkWithBalance);
            currencySpinner = (Spinner)findViewById(R.id.spinnerCurOption);
            currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position is used directly as an index into cardAgents, so the spinner
                    // adapter must list the agents in that same order.
                    selectedAgent = cardAgents.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    selectedAgent = null;
                }
            });
            dateLayout = (LinearLayout)findViewById(R.id.linearDate);
            // reportType still holds its initial 3 here, so the date layout stays visible at
            // start.
            if(reportType == 1)
                dateLayout.setVisibility(View.GONE);
            currencyLayout = (LinearLayout) findViewById(R.id.LinearCur);
            fromDateInput = (EditText)findViewById(R.id.eTxtDate1);
            toDateInput = (EditText)findViewById(R.id.eTxtDate2);
            // The two date fields and the From/To buttons open the same two pickers: 999 for the
            // from date and 888 for the to date.
            fromDateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showDialog(999);
                    }
                    catch (Exception ex) {
                        errorDialog.setMessage(ex.getMessage().toString());
                        errorDialog.show();
                    }
                }
            });
            toDateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showDialog(888);
                    }
                    catch (Exception ex) {
                        errorDialog.setMessage(ex.getMessage().toString());
                        errorDialog.show();
                    }
                }
            });
            reportTypeGroup = (RadioGroup)findViewById(R.id.radioGroup1);
            totalRadio = (RadioButton)findViewById(R.id.rbtnTotal);
            detailsRadio = (RadioButton)findViewById(R.id.rbtnDetails);
            detailsAllRadio = (RadioButton)findViewById(R.id.rbtnDetailsAll);
            cardBalanceRadio = (RadioButton)findViewById(R.id.rbtnCardBalance);
            agentBalanceRadio = (RadioButton)findViewById(R.id.rbtnAgentBalance);
            quickBalanceRadio = (RadioButton)findViewById(R.id.rbtnQuickBalance);
            // Users with isPer7 see only the agent balance and quick balance options, with agent
            // balance preselected as type 3. Other users see the details, all-details and card
            // balance options instead. Neither branch changes the total option.
            if (MainActivity.permissions.isPer7()) {
                detailsAllRadio.setVisibility(View.GONE);
                detailsRadio.setVisibility(View.GONE);
                cardBalanceRadio.setVisibility(View.GONE);
                agentBalanceRadio.setVisibility(View.VISIBLE);
                quickBalanceRadio.setVisibility(View.VISIBLE);
                reportType = 3;
                agentBalanceRadio.setChecked(true);
            }
            else {
                detailsAllRadio.setVisibility(View.VISIBLE);
                detailsRadio.setVisibility(View.VISIBLE);
                cardBalanceRadio.setVisibility(View.VISIBLE);
                agentBalanceRadio.setVisibility(View.GONE);
                quickBalanceRadio.setVisibility(View.GONE);
            }
            // Works out the type by asking each radio in turn rather than using checkedId, and the
            // first checked one wins. Each branch also shows or hides the date, currency and
            // balance inputs. The last two branches touch only the date layout and leave the other
            // inputs as they were.
            reportTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(totalRadio.isChecked())
                    {
                        reportType = 1;
                        dateLayout.setVisibility(View.GONE);
                        currencyLayout.setVisibility(View.GONE);
                        withBalanceCheck.setVisibility(View.GONE);
                    }
                    else if(detailsRadio.isChecked())
                    {
                        reportType = 2;
                        currencyLayout.setVisibility(View.VISIBLE);
                        dateLayout.setVisibility(View.VISIBLE);
                        withBalanceCheck.setVisibility(View.VISIBLE);
                    }
                    else if(detailsAllRadio.isChecked())
                    {
                        reportType = 3;
                        currencyLayout.setVisibility(View.GONE);
                        dateLayout.setVisibility(View.VISIBLE);
                        withBalanceCheck.setVisibility(View.VISIBLE);
                    }
                    else if(cardBalanceRadio.isChecked())
                    {
                        reportType = 4;
                        currencyLayout.setVisibility(View.GONE);
                        dateLayout.setVisibility(View.VISIBLE);
                        withBalanceCheck.setVisibility(View.GONE);
                    }
                    else if(agentBalanceRadio.isChecked())
                    {
                        // Agent balance reuses type 3 and quick balance reuses type 2, so the next
                        // screen receives the same numbers as for all-details and details.
                        reportType = 3;
                        dateLayout.setVisibility(View.VISIBLE);
                    }
                    else if(quickBalanceRadio.isChecked())
                    {
                        reportType = 2;
                        dateLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            fromButton = (Button)findViewById(R.id.btnFrom);
            toButton = (Button)findViewById(R.id.btnTo);
            showButton = (Button)findViewById(R.id.btnShow);
            fromButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showDialog(999);
                    }
                    catch (Exception ex) {
                        errorDialog.setMessage(ex.getMessage().toString());
                        errorDialog.show();
                    }
                }
            });
            toButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showDialog(888);
                    }
                    catch (Exception ex) {
                        errorDialog.setMessage(ex.getMessage().toString());
                        errorDialog.show();
                    }
                }
            });
            // Requires the mobile or the Wi-Fi network to be connected. It then passes the choices
            // through static fields of the target activity, which must be set before
            // startActivity. Type 4 opens the card balance screen with the dates only. Any other
            // type opens the account details screen with the dates, the balance flag and a
            // currency.
            showButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent activityIntent;
                    try {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        //we are connected to a network
                        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                                (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED))
                            connected = true;
                        else
                            connected = false;
                        if (!connected)
                            showToast("تأكد من إتصالك بالإنترنت");
                        else
                        {
                            if (reportType == 4) {
                                activityIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDBALANCE");
                                ActivityCardBalance.rptNo = reportType;
                                ActivityCardBalance.date1 = fromDateInput.getText().toString();
                                ActivityCardBalance.date2 = toDateInput.getText().toString();
                            }
                            else {
                                activityIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYACCOUNTDETAILS");
                                ActivityAccountDetails.rptNo = reportType;
                                ActivityAccountDetails.date1 = fromDateInput.getText().toString();
                                ActivityAccountDetails.date2 = toDateInput.getText().toString();
                                ActivityAccountDetails.withBalance = withBalanceCheck.isChecked();
                                String currencyName = "";
                                // Only type 2 with a selected agent sends an agent ID and trade
                                // name. Every other case sends -1 and an empty name.
                                if (selectedAgent != null && reportType == 2) {
                                    ActivityAccountDetails.currencyID = selectedAgent.getID();
                                    currencyName = selectedAgent.getTradeName();
                                }
                                else {
                                    ActivityAccountDetails.currencyID = -1;
                                }
                                ActivityAccountDetails.currencyName = currencyName;
                            }
                            startActivity(activityIntent);
                        }
                    }
                    catch (Exception ex) {
                        errorDialog.setMessage(ex.getMessage().toString());
                        errorDialog.show();
                    }
                }
            });
            // Runs before the dates are set below. The spinner it fills was already found above.
            loadCardAgents();
        }
        catch (Exception ex) {
            errorDialog.setMessage(ex.getMessage().toString());
            errorDialog.show();
        }
        try {
            // Both ends of the range start at today. Calendar.MONTH is zero-based, hence the +1.
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH)+1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            year2 = year;
            month2 = month;
            day2 = day;
            setDefaultDates();
        }
        catch (Exception e)
        {
            showToast(e.getMessage());
        }

    }

    /**
     * Called by Activity.showDialog, which builds each id's dialog once and reuses it afterwards.
     * The date fields are therefore read only on the first open, and after that the picker keeps
     * its own last choice. Any other id gives null.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            // month-1 turns the stored one-based month back into the picker's zero-based month.
            return new DatePickerDialog(this, myDateListener, year, month-1, day);
        }
        if (id == 888){
            return new DatePickerDialog(this, myDateListener2, year2, month2-1, day2);
        }
        return null;
    }
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        //This calls the proper superclass method
    }
    @Override
    protected void onStart() {
        super.onStart();

    }
    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog still open, for example while a fetch is pending, before
        // the activity is torn down.
        hideProgress();
        super.onDestroy();
    }
    /**
     * Shows the progress dialog, then in onPostExecute posts the user's identity together with pId
     * and requestCode to the GACT endpoint through serverConnector. The Volley callback handles
     * the reply and fills cardAgents, the AnList cache and the spinner. doInBackground does no
     * work and only returns the starting value of responseText.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {

        /**
         * Holds the server reply once onSuccessResponse receives it. Its starting value is only
         * what doInBackground returns.
         */
        String responseText = "jordan";
        @Override
        protected void onPreExecute() {
            // Neither the back button nor an outside touch can cancel the dialog. It is dismissed
            // by hideProgress in the response handling or in onDestroy.
            showProgress(context, "جاري جلب بيانات شبكات الواي فاي...", false);
        }
        @Override
        protected String doInBackground(String... args) { return responseText;

        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String backgroundResult) {
            try
            {
                // userID and userInfo are sent as strings by appending an empty string, while pID
                // and code are sent as numbers.
                JSONObject parameters = new JSONObject();
                parameters.put("userID", MainActivity.user.getAccountID()+"");
                parameters.put("pID", pId);
                parameters.put("code", requestCode);
                parameters.put("userInfo", MainActivity.user.getUserInfo() + "");
                serverConnector.AnServerData(Request.Method.POST, AnApp.anwar + "GACT", parameters, new JSONClass.VolleyCallback() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public void onSuccessResponse(String result) {
                        try {
                            responseText = result;
                            try
                            {
                                // The reply must be a JSON object whose GACT member is a string
                                // holding a JSON array. Failure at either step lands in the
                                // JSONException branch.
                                JSONObject replyObject = new JSONObject(responseText);
                                agentsJson = new JSONArray();
                                agentsJson = new JSONArray(replyObject.getString("GACT"));
                            }
                            catch (JSONException e)
                            {
                                hideProgress();
                                // If an unparsable reply contains the phrase also used in the
                                // toast of redirectToLogin, the user is sent to login. Otherwise a
                                // generic error toast is shown, with the raw reply appended unless
                                // it contains MainActivity.url.
                                if( responseText.contains("دخول غير مصرح"))
                                {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (responseText.toString().contains(MainActivity.url) ? "" : "\n" + responseText));
                                }
                                hideProgress();
                                return;
                            }
                            catch (Exception e)
                            {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                hideProgress();
                                return;
                            }
                            // Number of rows received; it can never be negative.
                            success = agentsJson.length();
                            // The rows are parsed into a new list, which replaces cardAgents and
                            // the AnList cache only once every row has been read.
                            ArrayList<CardAgent> newAgents = new ArrayList<>();
                            for (int i = 0; i < agentsJson.length(); i++) {
                                // Every row must have ID, acc, an, trdN, tNo, b and logo. A
                                // missing key or a wrong type throws, the outer catch only hides
                                // the progress dialog, and the earlier list stays in place.
                                agentJson = agentsJson.getJSONObject(i);
                                CardAgent cardAgent = new CardAgent();
                                cardAgent.setID(agentJson.getLong("ID"));
                                cardAgent.setAccountID(agentJson.getLong("acc"));
                                cardAgent.setAgentName(agentJson.getString("an"));
                                cardAgent.setTradeName(agentJson.getString("trdN"));
                                cardAgent.setTellNo(agentJson.getString("tNo"));
                                cardAgent.balance = agentJson.getDouble("b");
                                // A logo value equal to "a" leaves the image unset. Any other
                                // value is decoded from Base64.
                                if(!agentJson.getString("logo").equals("a"))
                                    cardAgent.setImgLogo(ImageUtils.Base64Decode(agentJson.getString("logo")));
                                newAgents.add(cardAgent);
                            }
                            cardAgents = newAgents;
                            AnList.cardAgentList = cardAgents;
                            cardAgentListAdapter = new CardAgentList(context, cardAgents);
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                                    (context,android.R.layout.simple_spinner_item,cardAgentListAdapter.GetAgentCardListName());
                            currencySpinner.setAdapter(adapter);
                            hideProgress();
                            // A reply that parsed can still contain the phrase. In that case the
                            // spinner is filled before the redirect.
                            if( responseText.contains("دخول غير مصرح"))
                            {
                                redirectToLogin();
                            }
                            else
                            {
                                if (success >= 0)
                                {
                                    if(pId == -1)
                                    {

                                    }
                                    else
                                    {

                                    }

                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            hideProgress();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                hideProgress();
                showToast( "Error onPostExecute :\n" + e.getMessage().toString());
            }
        }
    }

    /**
     * The single progress dialog: showProgress sets it, and hideProgress dismisses and clears it.
     */
    private Dialog mDialog;

    /**
     * A second call, or a call with no dialog open, does nothing because mDialog is null then.
     */
    public void hideProgress() {

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

    }

    /**
     * Builds a dialog without a title from the progress layout and shows the message in it. The
     * flag controls cancelling both by the back button and by an outside touch.
     */
    public void showProgress(Context context,String message, final boolean cancelable) {
        mDialog = new Dialog(context);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView text = (TextView) mDialog.findViewById(R.id.progress_text);
        text.setText(message);
        text.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }
}
