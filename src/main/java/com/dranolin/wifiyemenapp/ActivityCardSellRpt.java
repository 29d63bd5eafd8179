/*
 * Shows the cards sold for one agent on one day, and lets the user change the day or reload.
 * onCreate builds a custom action bar, wires the back, refresh and date controls, sets the date
 * text to today and starts the first load. Each load runs a LoadJSONData task. Its onPreExecute
 * hides the list behind a shimmer and opens a progress dialog. Its onPostExecute posts the user,
 * agent and date to the server through JSONClass, and the callback turns the returned rows into
 * CardType objects shown by a CardSellList adapter. The static cardAgent and MainActivity.user
 * supply request fields, so both must be set before this activity starts.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cardAgent is read without a null check in onCreate, onPreExecute and the response handler. If it
 * is unset, onCreate's catch only shows the exception message as a toast and the rest of the setup
 * is skipped.
 */
public class ActivityCardSellRpt extends AppCompatActivity {
    ActionBar actionBar;
    TextView titleText;
    AutoCompleteTextView searchText;
    ImageView backButton, refreshButton, searchButton;
    ListView listView;
    Context context;
    boolean loading;
    private ProgressDialog pDialog;
    String selectedName = "";
    //------------------
    EditText dateText;
    ImageView dateButton;
    /////----------------------------
    String title = "";
    /**
     * Flips on each tap of the search icon; true means the search field is shown in place of the
     * title.
     */
    Boolean searchVisible = false;
    /** This integer will uniquely define the dialog to be used for displaying date picker.*/
    static final int DATE_DIALOG_ID = 999;
    //----------------------------
    long code = -1;
    TextView countText;
    /**
     * Holds the row count of the last load that parsed fully; the count label shows the same
     * number.
     */
    private int success = 0;
    String message_ = "";
    //--------------------------------
    ArrayList<CardType> cardTypes;
    JSONClass jsonClass;
    //----
    CardSellList adapter;
    JSONObject item;
    JSONArray items;
    //------response data
    AlertDialog alertDialog;
    //---_
    public static CardAgent cardAgent;
    /**
     * Sent as pID in every request. While it is -1, the post-load branch that checks message_ is
     * taken.
     */
    long productId = -1;
    //--------------------------------------
    AlertDialog messageDialog = null;

    /**
     * year, month and day hold the chosen report date, with month kept 1-based (1 to 12). Calendar
     * and DatePicker count months from 0, so onCreate adds one, onDateSet adds one and
     * onCreateDialog subtracts one again.
     */
    private int year;
    private int month;
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_sell_rpt);
        // All setup is in one try, so an exception at any step skips every later step, including
        // the first load, and only shows a toast.
        try {
            context = this;
            title = "الكروت المباعة _ "+cardAgent.getTradeName();
            // Must run before the listeners below, because it is what assigns backButton and
            // refreshButton from the inflated custom bar. Refresh is shown and search is hidden.
            setupActionBar(true,false);
            //-----------
            mShimmerViewContainer = (ShimmerFrameLayout)findViewById(R.id.shimmer_view_container);
            //------------------
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            //---------
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Reloads with whatever date the date field currently shows.
                        loadData();
                    }catch (Exception ex){showToast(ex.getMessage());}
                }
            });

            //----------------------------------
            int dateIconColor = context.getResources().getColor(R.color.colorPrimaryDark);
            dateText = (EditText) findViewById(R.id.eTxtDate1);
            dateButton = findViewById(R.id.imgDate);
            dateButton.setColorFilter(dateIconColor, PorterDuff.Mode.SRC_ATOP);
            dateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Uses the activity's managed dialogs. The picker is built by
                        // onCreateDialog on first use and then kept, so later opens do not re-read
                        // year, month and day.
                        showDialog(DATE_DIALOG_ID);
                    }catch (Exception ex){
                        alertDialog.setMessage(ex.getMessage().toString());
                        alertDialog.show();
                    }
                }
            });
            // get the current date
            calendar = Calendar.getInstance();
            // Today's date seeds the report. On 5 January, Calendar gives month 0, which becomes 1
            // below, and the field then reads year-01-05.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            // Calendar months are zero-based
            month++;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            // set current date into textview
            updateDateText();

            //--------------------------------------------------------------------------------
            listView = findViewById(R.id.lstVData);
            countText = findViewById(R.id.txtCountRecords);
            //----------------------
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        // The position maps straight into cardTypes because the adapter was built
                        // from that same list.
                        CardType cardType = cardTypes.get(position);
                        showToast(""+ cardType.getCardType()+"\n"+cardType.getAmount()+"\n"+cardType.getCostAmount());
                    }catch (Exception ex){showMessageDialog(ex.getMessage());}
                }
            });
            // A new instance always starts with cardTypes null, so the first load is started from
            // here.
            if(cardTypes == null) {
                loadData();
            }
        }catch (Exception ex){
            showToast(ex.getMessage());
        }
    }

    /**
     * Inflates the custom bar layout and binds its title, search field and icons to fields. The
     * two flags set whether refresh and search are visible, and all three icons are tinted white.
     */
    void setupActionBar(Boolean showRefreshBtn, Boolean showSearchBtn){
        try{
            //----------------
            actionBar = getSupportActionBar();
            // Custom display has to be enabled, or the view set by setCustomView at the end would
            // not be drawn.
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionBarView = inflater.inflate(R.layout.an_actionbar_search,null);
            titleText = (TextView) actionBarView.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchText = (AutoCompleteTextView) actionBarView.findViewById(R.id.eTxtSearch);
            //---------------------------------------
            backButton = (ImageView) actionBarView.findViewById(R.id.imgB);
            refreshButton = (ImageView) actionBarView.findViewById(R.id.imgR);
            searchButton = (ImageView) actionBarView.findViewById(R.id.imgSearch);
            //---------------------------------------
            ///set visibility
            refreshButton.setVisibility(showRefreshBtn ? View.VISIBLE : View.GONE);
            // Same effect as showSearchBtn ? VISIBLE : GONE.
            searchButton.setVisibility(!showSearchBtn ? View.GONE : View.VISIBLE);
            int iconColor = context.getResources().getColor(R.color.white);

            backButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            //----
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first tap swaps the title for the search field and shows the cancel
                    // icon. The next tap restores the title and the search icon.
                    searchVisible = !searchVisible;
                    if (searchVisible){
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchText.setVisibility(View.VISIBLE);
                        searchText.requestFocus();
                    }else{
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchText.setVisibility(View.GONE);
                    }
                }
            });
            //-----
            actionBar.setCustomView(actionBarView);
        }catch (Exception ex){showToast(ex.getMessage());}
    }

    /** Callback received when the user "picks" a date in the dialog */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth+1;
            day = selectedDay;
            // Same yyyy-MM-dd format as updateDateText. This text is what the next request sends
            // as date1.
            dateText.setText(String.valueOf(year)+"-"+(month <= 9 ? "0"+month : month) +"-"+(day <= 9 ? "0"+day : day));
            loadData();
        }
    };
    private Dialog mDialog;
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // set date picker as current date
                return new DatePickerDialog(this, myDateListener, year, month-1, day);
        }
        return null;
    }

    /**
     * Pads month and day to two digits when they are 9 or less. Month 3 and day 5 give year-03-05,
     * while month 12 and day 25 stay as they are.
     */
    void updateDateText(){
        dateText.setText(String.valueOf(year)+"-"+(month <= 9 ? "0"+month : month) +"-"+(day <= 9 ? "0"+day : day));
    }

    private Calendar calendar;
    private DatePicker datePicker;
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            selectedName = adapterView.getItemAtPosition(position).toString();
            for(int i=0;i<cardTypes.size(); i++){
                if(selectedName.equals(cardTypes.get(i).getCardType() + " " + cardTypes.get(i).getCardUserPass())){
                    listView.setSelection(i);
                    break;
                }
            }
        }
    };

    void loadData() {
        try {
            // A new task is created on every call because an AsyncTask instance can execute only
            // once. The empty argument is not read by doInBackground.
            new LoadJSONData().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows msg through the custom toast layout, centered vertically, for the long duration. If
     * inflating or showing that fails, a plain toast with the error text is shown instead.
     */
    void showToast(String msg){
        try{
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.activity_anwar_toast,null);
            TextView text = (TextView) view.findViewById(R.id.txtToastMsg);
            text.setText(msg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
        }catch (Exception ex){
            Toast.makeText(context, "Show Toast Error :\n"+ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    void goToLogin(){
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            // Opens the login screen through its action string. This activity is not finished, so
            // it stays on the back stack.
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            // Scene-transition options exist only from Lollipop on. Older versions get a plain
            // start with no slide animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ActivityCardSellRpt.this).toBundle());
                this.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
            }else{
                startActivity(intent);
            }
        }catch (Exception ex){showToast(ex.getMessage());}
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * doInBackground only makes sure jsonClass exists. The request itself is built and sent from
     * onPostExecute on the main thread, and its answer comes back through the VolleyCallback,
     * which is where the progress views are hidden.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String response = null;
        JSONObject responseJson =null;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // jsonClass is kept in the activity, so one instance is created and then reused by
                // every later load.
                if(jsonClass == null){
                    jsonClass = new JSONClass(context);
                }
            }catch (Exception ex){
                response = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            // On success response is still null, so onPostExecute receives null.
            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String taskResult) {
            try {
                response = taskResult;
                // Request body: userID as text, pID, code, agentID, agentName, date1 taken from
                // the date field in yyyy-MM-dd form, and userInfo as text.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userID",""+MainActivity.user.getAccountID());
                jsonObject.put("pID",productId);
                jsonObject.put("code",code);
                jsonObject.put("agentID",cardAgent.getID());
                jsonObject.put("agentName",cardAgent.getTradeName());
                jsonObject.put("date1",dateText.getText().toString());
                jsonObject.put("userInfo", "" + MainActivity.user.getUserInfo());
                // The endpoint is the base string from AnApp with GCS appended.
                String url = AnApp.anwar+"GCS";
                jsonClass.AnServerData(Request.Method.POST, url, jsonObject, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {

                        try {
                            response = result;
                            try {
                                // The body must be a JSON object with a GCS key. Its value is read
                                // as text and parsed again as an array, so either a nested array
                                // or a string holding one is accepted.
                                responseJson = new JSONObject(response);
                                items = new JSONArray();
                                items = new JSONArray(responseJson.getString("GCS"));
                            }catch (JSONException ex2){
                                // When the body is not usable JSON, a body containing the same
                                // unauthorized-access phrase sends the user to login. Any other
                                // body gives a retry toast that includes the raw body, unless the
                                // body contains MainActivity.url.
                                if(response.contains("دخول غير مصرح")){
                                    hideProgress();
                                    goToLogin();
                                }else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (response.toString().contains(MainActivity.url) ? "" : "\n" + response));
                                }
                                if(pDialog.isShowing()){pDialog.dismiss();}
                                hideProgress();
                                // The count shows 0 but cardTypes and the adapter are left alone,
                                // so the rows from the previous load stay in the list.
                                countText.setText("0");
                                return;
                            }catch (Exception exception){
                                // Covers any other failure while reading the body, such as a null
                                // response, and resets the count the same way.
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + exception.getMessage() + "_msg---");
                                if(pDialog.isShowing()){pDialog.dismiss();}
                                hideProgress();
                                countText.setText("0");
                                return;
                            }
                            //------------------------------------------
                            // A new list is filled on each load, so a refresh replaces the old
                            // rows instead of appending to them.
                            ArrayList<CardType> newTypes = new ArrayList<>();
                            //------------
                            for (int i = 0; i < items.length(); i++) {
                                // A missing key makes getX throw and jumps to the outer catch.
                                // cardTypes, the count and the adapter stay as they were.
                                item = items.getJSONObject(i);
                                // Row keys are short: t is the type, s the size, h the hours, d
                                // the days, cost and amt the two amounts, up the user/pass text
                                // and u the adding user.
                                CardType cardType = new CardType();
                                cardType.setID(item.getLong("ID"));
                                cardType.setCardType(item.getString("t"));
                                cardType.setCardSize(item.getString("s"));
                                cardType.setHourTime(item.getString("h"));
                                cardType.setDays(item.getString("d"));
                                cardType.setCostAmount(item.getDouble("cost"));
                                cardType.setAmount(item.getDouble("amt"));
                                cardType.setCardUserPass(item.getString("up"));
                                cardType.setUserAdd(item.getString("u"));
                                // The agent fields are copied from cardAgent, not read from the
                                // row, so every row carries the agent this screen was opened for.
                                cardType.setAgentName(cardAgent.getTradeName());
                                cardType.setAgentID(cardAgent.getID());
                                cardType.setAgentAccountID(cardAgent.getAccountID());
                                cardType.setImgLogo(cardAgent.getImgLogo());
                                //---------------
                                newTypes.add(cardType);
                            }
                            // success is set only after every row parsed. An empty GCS array gives
                            // 0 here, a count of 0 and an empty list.
                            success = items.length();
                            countText.setText(""+success);
                            cardTypes = newTypes;
                            //--------------------------------
                            adapter = new CardSellList(context, cardTypes);
                            listView.setAdapter(adapter);
                            // Scrolls the list to its last row.
                            listView.setSelection(adapter.getCount() - 1);
                            //--------response-----------
                            hideProgress();
                            // A body that parsed as valid JSON can still contain the
                            // unauthorized-access phrase, and that case also goes to login.
                            if (response.contains("دخول غير مصرح")){
                                goToLogin();
                            }else {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                if (success >= 0) {
                                    if (productId == -1) {
                                        if (message_.toString().replace("\n", " ").toString().contains("بنجاح")) {
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            if (pDialog.isShowing()) {pDialog.dismiss();}
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });
            }catch (Exception ex){
                if (pDialog.isShowing()) {pDialog.dismiss();}
                countText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }finally {
                // Runs once this method returns, and is the only place in the activity that
                // changes loading.
                loading = false;
            }
        }

        @Override
        protected void onPreExecute() {
            // pDialog is assigned here, before the request is sent, so the callback's isShowing
            // checks have an object to call.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب فئات كروت "+cardAgent.getTradeName()+"...");
            pDialog.setCancelable(false);
            // Not cancelable, so the user cannot dismiss the loading dialog with back or by
            // touching outside it.
            showProgress(context, "جاري جلب فئات كروت "+cardAgent.getTradeName()+"...", false);
        }
    }

    //-----------------------------------
    public void hideProgress() {
        // mDialog is set to null after it is dismissed. A second call then only resets the list
        // and shimmer views, which is why both the callback paths and onDestroy can call this.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        listView.setVisibility(View.VISIBLE);
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog so it does not outlive the activity's window.
        hideProgress();
        super.onDestroy();
    }

    private ShimmerFrameLayout mShimmerViewContainer;

    /**
     * Hides the list behind a shimmer placeholder and shows a progress dialog with the given
     * message. cancelable controls both back-button and outside-touch cancelling.
     */
    public void showProgress(Context context, String message, boolean cancelable) {

        // The list is hidden behind the animated placeholder while a load runs. hideProgress
        // undoes these three steps.
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();

        // mDialog is the handle hideProgress later uses to dismiss this dialog.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txt = (TextView) mDialog.findViewById(R.id.progress_text);
        txt.setText(message);
        txt.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Shows message in a non-cancellable dialog that only OK closes. The send icon shares the app
     * name followed by message as plain text.
     */
    void showMessageDialog(String message){
        try{
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View messageView = inflater.inflate(R.layout.activity_anwar_alert_dialog,null);
            //----------------------------------------
            TextView txtV = messageView.findViewById(R.id.txtMessage);
            // Finds the OK button, the message text and the share icon in the inflated layout.
            Button btnOK = (Button) messageView.findViewById(R.id.btnOK);
            ImageView image = (ImageView) messageView.findViewById(R.id.imgSend);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n"+message);
                        intent.setType("text/plain");

                        context.startActivity(Intent.createChooser(intent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.cancel();
                }
            });
            txtV.setText(message);
            dialogBuilder.setView(messageView);
            // Stored in the field before it is shown, so the OK listener can cancel this dialog
            // through messageDialog.
            messageDialog = dialogBuilder.create();
            messageDialog.setCancelable(false);
            messageDialog.show();
            //--------------
        }catch (Exception ex){
            // failures while showing the dialog are ignored
        }
    }
}
