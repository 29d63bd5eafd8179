/*
 * Shows one day's card sales per sell point for the report row passed in through the static
 * cardAgentRpt. It fetches the rows from the server and lists them with a search by name. onCreate
 * builds the title from that row, installs the custom action bar through setupSearchBar, wires the
 * buttons and the list, then starts LoadJSONData when no list is held. The task creates JSONClass
 * in the background, then posts a request carrying the day's date, and its callback parses the
 * reply into CardAgentRpt rows that replace rptList, the adapter and the search suggestions.
 * showProgress and hideProgress bracket each load by swapping the list for a shimmer and a message
 * dialog, and tapping a row passes that row to the per-card report screen through its static
 * field.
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
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardBalanceRptSellPoint extends AppCompatActivity {

    public static int rptNo = 0;
    /**
     * Set by the opening screen before this activity starts. onCreate reads its day name and date
     * for the title, and each load sends its date and copies its month, year and day fields into
     * every parsed row. If it is null, onCreate's catch shows an error toast and the rest of setup
     * is skipped.
     */
    public static CardAgentRpt cardAgentRpt;
    public static String currencyName ="";
    public static String date1 , date2;

    ListView listView;
    Context context;
    CardAgentRptList rptAdapter;
    /**
     * Replaced as a whole by each successful parse and read by row clicks and the suggestion
     * lookup. It stays null until the first load succeeds, and onCreate uses that to decide
     * whether to load.
     */
    ArrayList<CardAgentRpt> rptList;
    JSONClass jsonClass ;
    JSONArray jsonArray;
    JSONObject jsonItem;
    ImageView backButton ,searchButton,refreshButton;
    ActionBar actionBar;
    AutoCompleteTextView searchText;
    TextView titleText , countText;

    String selectedName = "";
    /**
     * Sent as pID and code with every request, starting at -1.
     */
    long code = -1 , pId = -1;
    /**
     * Holds the row count of the last successful parse, which is what countText shows.
     */
    private int success = 0;
    private ProgressDialog pDialog;
    String title = "";
    /**
     * Tracks whether the search field or the title is showing in the action bar.
     */
    Boolean searchVisible = false;
    boolean loading ;
    /**
     * Placeholder animation shown in place of the list while a load runs.
     */
    private ShimmerFrameLayout mShimmerViewContainer;
    private Dialog mDialog;

    /**
     * Inflates the custom action bar and keeps references to its title, search field and three
     * icons. It must run before onCreate attaches listeners to backButton, refreshButton and
     * searchText, which are null until then. showRefresh and showSearch hide the matching icon
     * with GONE, so it takes no space. Any failure here, such as a missing action bar, ends in a
     * toast.
     */
    void setupSearchBar(Boolean showRefresh , Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            try {
                actionBar = getSupportActionBar();
            } catch (Exception ex) {
            }
            actionBar.setDisplayShowCustomEnabled(true);


            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView) v.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchText = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) v.findViewById(R.id.imgB);
            refreshButton = (ImageView) v.findViewById(R.id.imgR);
            searchButton = (ImageView) v.findViewById(R.id.imgSearch);

            refreshButton.setVisibility( (showRefresh) ? View.VISIBLE : View.GONE );
            searchButton.setVisibility((showSearch ? View.VISIBLE : View.GONE ));

            // SRC_ATOP tints all three icons white, replacing the drawables' colors while keeping
            // their shapes.
            int filterColor =  context.getResources().getColor(R.color.white);
            backButton.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // Each tap flips between the title and the search field and swaps the icon to
                    // match. Focusing the field on open lets typing start at once.
                    searchVisible = !searchVisible;
                    if (searchVisible) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchText.setVisibility(View.VISIBLE);
                        searchText.requestFocus();
                    } else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchText.setVisibility(View.GONE);
                    }
                }});

            actionBar.setCustomView(v);

        }catch (Exception ex){  showToast(ex.getMessage()); }
    }

    /**
     * Runs when a suggestion is chosen. It scans rptList for the first row whose main title
     * exactly equals the chosen text and scrolls the list to it. With two customers of the same
     * name only the first is reached, and with no match the list stays where it is. For example,
     * picking the name held by the row at index 5 calls setSelection(5).
     */
    private AdapterView.OnItemClickListener autCLickedName =new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try{
                selectedName  = parent.getItemAtPosition(position).toString();
                for(int i = 0 ; i< rptList.size(); i++)
                {
                    if (selectedName.equals(rptList.get(i).getMainTitle()))
                    {
                        listView.setSelection(i);
                        break;
                    }
                }
            }catch (Exception ex){showToast(ex.getMessage());}
        }
    };
    /**
     * Kept in a field so the OK button's listener can close the dialog it belongs to. Each
     * showAlert call replaces it.
     */
    AlertDialog alertDialog =null;
    /**
     * Shows msg in a custom dialog that is not cancelable, so only its OK button closes it. Errors
     * while building it are dropped without any message.
     */
    void showAlert(String msg)
    {
        try {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View promptView = layoutInflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView msgText = (TextView) promptView.findViewById(R.id.txtMessage);
            final Button btnOK = (Button) promptView.findViewById(R.id.btnOK);
            final ImageView imgSend = (ImageView) promptView.findViewById(R.id.imgSend);

            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Shares the app name and the message as plain text through the system
                        // chooser.
                        Intent sendIntent =new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.app_name)+"\n"+msg);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent,"إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة"));
                    }catch (Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            msgText.setText(msg);
            alertDialogBuilder.setView(promptView);

            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception ignored){}
    }
    /**
     * Starts a fresh LoadJSONData. It is called from onCreate and from the refresh icon.
     */
    void loadData(){
        try {
            new LoadJSONData().execute("");
        }catch (Exception ex){
            showToast(ex.getMessage());
        }
    }
    /**
     * Shows msg in a long toast built from a custom layout and centered vertically. If building it
     * fails, a plain toast with the error text is shown instead.
     */
    void showToast(String msg)
    {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View promptView = inflater.inflate(R.layout.activity_anwar_toast, null);

            TextView txtMsg = (TextView) promptView.findViewById(R.id.txtToastMsg);
            txtMsg.setText(msg);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(promptView);

            toast.show();

        }catch (Exception ex){
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Shows the unauthorized-access notice and opens the login screen through its intent action,
     * with a scene transition and slide animation on Lollipop and later. This activity is not
     * finished, so it stays on the back stack.
     */
    void redirectToLogin() {
        try {

            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {

                startActivity(intent);
            }
        }
        catch (Exception ex){ showToast(ex.getMessage());

        }
    }

    /**
     * Fetches and shows the report for the day held in cardAgentRpt. Only JSONClass creation runs
     * on the background thread. The request itself is made from onPostExecute on the main thread,
     * and its reply is handled in the callback.
     */
    private class LoadJSONData extends AsyncTask<String,String,String> {

        String result=null;
        JSONObject json=null;
        String url = "";


        @Override
        protected String doInBackground(String... strings) {
            try
            {
                // On failure, result carries the message, and onPostExecute shows it if the
                // request step then fails.
                jsonClass =new JSONClass(context);
            }
            catch (Exception ex){ result = "There's an error, that's all I know right now.. :\n"+ex.getMessage(); }

            // Null when JSONClass was created without error.
            return result;

        }


        @Override
        protected void onPostExecute(String backgroundResult)
        {
            try
            {
                // The POST body carries the logged-in user's ID and info, pId, code and the report
                // date.
                JSONObject request = new JSONObject();
                request.put("userID", "" + MainActivity.user.getAccountID());
                request.put("pID",  pId);
                request.put("code" , code);
                request.put("userInfo", "" + MainActivity.user.getUserInfo());

                    request.put("theDate", cardAgentRpt.getTheDate());

                url = AnApp.anwar+"GWACSRPTS";
                // If jsonClass is still null because its creation failed, this call throws, and
                // the outer catch shows backgroundResult instead of the null pointer message.
                jsonClass.AnServerData(Request.Method.POST,
                        url,
                        request,
                        new JSONClass.VolleyCallback() {
                            @Override
                            public void onSuccessResponse(String resultsJSON) {
                                result = resultsJSON;
                                try
                                {
                                    // The reply must be a JSON object whose GWACSRPTS entry is
                                    // read as text and parsed as the array of rows. A reply that
                                    // is not JSON lands in the JSONException branch.
                                    json = new JSONObject(result);
                                    jsonArray =new JSONArray();


                                    jsonArray = new JSONArray(json.getString("GWACSRPTS"));
                                }

                                catch (JSONException ex){
                                    try {
                                        // A reply carrying the server's unauthorized-access text
                                        // goes to login. Any other non-JSON reply gets the
                                        // connection error toast, with the raw reply added after a
                                        // newline unless it contains MainActivity.url. In both
                                        // cases the count drops to 0 while the list keeps its
                                        // previous rows.
                                        if (result.contains("دخول غير مصرح")) {
                                            hideProgress();

                                            redirectToLogin();
                                        } else {
                                            showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (!result.toString().contains(MainActivity.url) ? "\n" + result : ""));
                                        }

                                        if (pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        hideProgress();
                                        countText.setText("0");
                                        return;
                                    }catch (Exception e){
                                        if (pDialog.isShowing())
                                        {pDialog.dismiss();}hideProgress();
                                        showToast("Error onPostExecute :\n" + e.getMessage().toString());
                                        return;
                                    }
                                }
                                catch (Exception ex){
                                    // Errors other than JSON parsing also show a toast and set the
                                    // count to 0, again leaving the previous rows in place.
                                    try {
                                        showToast("Exception Error :\n Convert Data Error  : \n---_"+ex.getMessage()+"_msg---");

                                        if (pDialog.isShowing())
                                        {pDialog.dismiss();}hideProgress();
                                        countText.setText("0");
                                        return;
                                    }catch (Exception e){
                                        if (pDialog.isShowing())
                                        {pDialog.dismiss();}hideProgress();
                                        showToast("Error onPostExecute :\n" + e.getMessage().toString());
                                        return;
                                    }
                                }
                                try {

                                    // A missing key or wrong type in any one item throws to the
                                    // catch below, so the count, the list and the adapter keep
                                    // the earlier load.


                                    ArrayList<CardAgentRpt> newList =new ArrayList<>();


                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        // Each row copies month, year, date and day name from
                                        // cardAgentRpt. The item supplies the stop flag, account
                                        // ID, customer name and phone, plus counts and totals for
                                        // sales and shipping. The customer name becomes the main
                                        // title and the phone the subtitle.
                                        jsonItem = jsonArray.getJSONObject(i);

                                    CardAgentRpt rptItem =new CardAgentRpt();


                                        rptItem.setMonthNo(cardAgentRpt.getMonthNo());
                                        rptItem.setMonthName(cardAgentRpt.getMonthName());
                                        rptItem.setYear(cardAgentRpt.getYear());
                                        rptItem.setTheDate(cardAgentRpt.getTheDate());
                                        rptItem.setDayName(cardAgentRpt.getDayName());

                                        rptItem.setStop(jsonItem.getBoolean("isS"));
                                        rptItem.setAccountID(jsonItem.getLong("accID"));

                                        rptItem.setCustomerName(jsonItem.getString("cn"));
                                        rptItem.setTellNo(jsonItem.getString("t"));

                                        rptItem.setMainTitle(rptItem.getCustomerName());
                                        rptItem.setSubTitle(rptItem.getTellNo());

                                        rptItem.setSellCount(jsonItem.getDouble("cs"));
                                        rptItem.setSellTotal(jsonItem.getDouble("ts"));
                                        rptItem.setShipingCount(jsonItem.getDouble("csh"));
                                        rptItem.setShipingTotal(jsonItem.getDouble("tsh"));


                                        newList.add(rptItem);
                                    }
                                    // For example, an array of 3 items sets success to 3 and
                                    // countText to "3". An empty array shows 0 and an empty list.
                                    success = jsonArray.length();
                                    countText.setText(""+success);
                                    rptList = newList;
                                    rptAdapter = new CardAgentRptList(context,rptList);
                                    listView.setAdapter(rptAdapter);

                                    // The suggestions are rebuilt from the new adapter, so
                                    // searching matches only the rows just loaded.
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>
                                            (context, android.R.layout.simple_spinner_item, rptAdapter.GetSearchListName());
                                    searchText.setAdapter(adapter);// Add the name in AutoCompleteTextView
                                    // Tapping the field opens the full suggestion list without
                                    // typing anything.
                                    searchText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            searchText.showDropDown();
                                        }
                                    });
                                    listView.setVisibility(View.VISIBLE);
                                    hideProgress();

                                    // A reply that parsed but still carries the
                                    // unauthorized-access text also goes to login, after the rows
                                    // are shown.
                                    if (result.contains("دخول غير مصرح")) {
                                        redirectToLogin();
                                        return;
                                    } else {
                                        if (pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                } catch (Exception ex) {
                                    if (pDialog.isShowing())
                                    {pDialog.dismiss();}hideProgress();
                                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                                }
                            }
                        });
            }
            catch (Exception ex){
                if (pDialog.isShowing())
                {pDialog.dismiss();}
                countText.setText("0");
                hideProgress();
                showToast(backgroundResult != null ? backgroundResult : "Error onPostExecute :\n" + ex.getMessage());
            }
            finally {
                // Runs as soon as the request is handed to AnServerData, which may be before its
                // callback has run.
                loading =false;
            }
        }

        @Override
        protected void onPreExecute() {
            // pDialog must exist before any reply arrives, since the reply and error paths call
            // pDialog.isShowing(). Only the dialog from showProgress is actually shown.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات الوكلاء...");
            pDialog.setCancelable(false);
            showProgress(context,"جاري جلب بيانات "+title + "...",false);
        }
    }

    /**
     * Hides the list, starts the shimmer and shows a titleless dialog with the message. cancelable
     * controls both the back key and touches outside the dialog. Each call creates a new dialog
     * and stores it in mDialog.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        listView.setVisibility(View.GONE);

        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        TextView progressText = (TextView) mDialog.findViewById(R.id.progress_text);
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);



        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }
    /**
     * Dismisses the held dialog and clears the field, so a second call skips the dismiss. It then
     * shows the list again and stops the shimmer.
     */
    public void hideProgress() {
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
        // Dismissing here keeps the progress dialog from outliving the activity's window.
        hideProgress();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_balance_rpt_sell_point);
        try {

            // context must be set first, because setupSearchBar, the toasts and the dialogs all
            // use it.
            context =this;

            title ="مبيعـات "+cardAgentRpt.getDayName()+" "+cardAgentRpt.getTheDate() ;
            setupSearchBar(true,true);

            mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
            backButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    finish();
                }});

            refreshButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    try {
                        loadData();
                    }catch (Exception ex) { showToast(ex.getMessage());  }
                }});
            // Suggestions appear after one typed character.
            searchText.setThreshold(1);
            searchText.setOnItemClickListener(autCLickedName); // Click in suggestion name


            listView = (ListView) findViewById(R.id.lstVData);
            countText =(TextView) findViewById(R.id.txtCountRecords);


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int pos, long id) {
                    try {


                        // The clicked row goes to the per-card screen through that screen's static
                        // cardAgentRpt field, which must be set before startActivity. If rptList
                        // is still null or the index is outside it, the error is shown in an
                        // alert.
                        CardAgentRpt rptItem =rptList.get(pos);


                        Intent cardIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDBALANCERPTDAILYSELLPOINTCARD");


                        ActivityCardBalanceRptSellPointCard.cardAgentRpt = rptItem;
                        startActivity(cardIntent);

                    } catch (Exception ex) {
                        showAlert(ex.getMessage());
                    }
                }
            });
            // Loads only when no list is held yet.
            if (rptList ==null)
            {
                loadData();
            }

        }catch (Exception ex){ showToast(ex.getMessage());}
    }



}
