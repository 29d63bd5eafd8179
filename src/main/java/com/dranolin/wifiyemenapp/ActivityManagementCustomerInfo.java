/*
 * Lists the customers of a sell point and lets the user search, open, add or refresh them.
 * onCreate builds the custom action bar and wires the views, then starts LoadJSONData when no list
 * is held yet. LoadJSONData shows the shimmer and a dialog, posts a request through jsonClient,
 * and in the callback parses each row into a Customer, installs a CustomerList adapter, fills the
 * totals and the search suggestions, and hides the progress views. The static flags isAllCustomer
 * and customerType choose the endpoint and the customer type sent in the request, and a picked row
 * reaches ActivityManagementCustomerUpdate through its static customer field.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityManagementCustomerInfo extends AppCompatActivity {
    /**
     * Chooses the request: true posts to the GC endpoint and reads the GC key of the reply, false
     * uses GCFAS for both, so the path and the key always match.
     */
    public static boolean isAllCustomer = true;
    /**
     * Sent as customerType in every load request; it is static, so every instance shares it.
     */
    public static String customerType = "c";

    Context context;
    ActionBar actionBar;
    JSONClass jsonClient;
    /**
     * Method to hide both progress bar elements
     */
    public void hideProgress() {
        // mDialog is null when no progress dialog is open, so the check stops a second call from
        // dismissing twice; clearing it lets showProgress create a fresh one.
        if (mDialog != null){
            mDialog.dismiss();
            mDialog = null;
        }
        listView.setVisibility(View.VISIBLE);
        // remove progress shimmerShop
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    Boolean isSearching = false;
    private ProgressDialog pDialog;
    JSONObject currentItem;
    JSONArray customersArray;
    ArrayList<Customer> customers;

    CustomerList customerListAdapter;
    ListView listView;
    LinearLayout linearLayout;


    String selectedName="";
    /**
     * A picked suggestion selects a row only if its text equals the customer name, two spaces,
     * then the phone number; the first match wins and no match leaves the list where it was.
     */
    private AdapterView.OnItemClickListener autCLickedName=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedName=parent.getItemAtPosition(position).toString();
            for(int i=0;i<customers.size();i++){
                if (selectedName.equals(customers.get(i).getCustomerName()+"  "+customers.get(i).getTellNo())){
                  listView.setSelection(i);
                  break;
                }
            }
        }
    };

    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Both start at -1 and are sent as code and pID in the load request.
     */
    long resultCode=-1,
            pointId=-1;

    private Dialog mDialog;

    ImageView addButton;

    ImageView backButton,searchButton,refreshButton;
    TextView totalDebitText,totalCreditText,totalBalanceText,titleText,countText;
    AutoCompleteTextView searchEditText;

    private int success = 0;
    String errorMessage = "",sellPointTitle="";

    LayoutInflater layoutInflater;
    AlertDialog alertDialog = null;
    /**
     * Must run before onCreate touches backButton, refreshButton or searchEditText, because it
     * assigns them from the inflated bar. showBack controls the refresh icon, not the back icon,
     * which always stays visible. If inflating fails, the toast shows the error and those fields
     * stay null.
     */
    void setupActionBar(Boolean showBack, Boolean showSearch){

        try {
            //تنظیم ایکشن بار
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.an_actionbar_search,null);

            titleText = (TextView)view.findViewById(R.id.txtTitle);
            titleText.setText(sellPointTitle);
            searchEditText = (AutoCompleteTextView)view.findViewById(R.id.eTxtSearch);

            backButton = (ImageView) view.findViewById(R.id.imgB);
            refreshButton = (ImageView) view.findViewById(R.id.imgR);

            searchButton = (ImageView)view.findViewById(R.id.imgSearch);
            refreshButton.setVisibility(showBack==true ? View.VISIBLE : View.GONE);

            searchButton.setVisibility(showSearch==true ? View.VISIBLE : View.GONE);

            // White is applied to all three icons with SRC_ATOP, so each icon keeps its shape but
            // takes the bar's single color.
            int newColor = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(newColor,PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(newColor,PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips between title mode and search mode; the icon swaps to the
                    // cancel image while the search field is shown.
                    isSearching = !isSearching;
                    if (isSearching) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchEditText.setVisibility(View.VISIBLE);
                        searchEditText.requestFocus();
                    }else{
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchEditText.setVisibility(View.GONE);
                    }
                }
            });
            actionBar.setCustomView(view);

        }catch (Exception ex){
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows a message in a dialog that cannot be dismissed by back or outside taps, so only OK
     * closes it. The send icon shares the app name, a newline and the message as plain text
     * through a chooser. Errors while building the dialog are dropped without a message.
     */
    void showShareDialog(String message){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog,null);

            TextView txtMsg = (TextView) view.findViewById(R.id.txtMessage);
            Button btnOK = (Button) view.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) view.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)+"\n"+message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));

                    }catch (Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // alertDialog is the field set below, so it always refers to the dialog this
                    // button belongs to.
                    alertDialog.cancel();
                }
            });
            txtMsg.setText(message);

            builder.setView(view);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception ex){
        }
    }

    /**
     * Shows a long toast with a custom layout centered vertically; if inflating that layout fails,
     * it falls back to a plain toast that carries the error text.
     */
    void showToast(String message){
        try{
            View view = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast,null);
            TextView txtMsg = (TextView) view.findViewById(R.id.txtToastMsg);
            txtMsg.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toast.setView(view);
            toast.show();
        }catch (Exception ex){
            Toast.makeText(context,"Show Toast Error :\n"+ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    boolean isLoading;
    /**
     * Each call starts a new LoadJSONData task; isLoading is not checked here, and refresh and
     * onCreate both go through this method.
     */
    void loadCustomers(){
        try{
            new LoadJSONData().execute("");
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_customer_info);
        try{
            // context is set first because setupActionBar, showToast and the task all use it.
            context = this;

            linearLayout = (LinearLayout)findViewById(R.id.linearLis);
            layoutInflater = LayoutInflater.from(context);

            sellPointTitle = context.getString(R.string.sellPoint);
            // The search and refresh icons are both enabled; the title comes from the sellPoint
            // string.
            setupActionBar(true, true);

            // The shimmer and listView must be found before loadCustomers, because showProgress
            // hides the list and starts the shimmer.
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
                    try{
                        loadCustomers();
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });
            addButton = (ImageView) findViewById(R.id.imgAdd);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Opens the add-customer screen by action string, not by class.
                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTCUSTOMER");
                        startActivity(intent);
                    }catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            listView = (ListView)findViewById(R.id.lstVData);
            countText = (TextView) findViewById(R.id.txtCountRecords);
            // Suggestions appear after one typed character; the adapter is set only after a load
            // succeeds.
            searchEditText.setThreshold(1);
            searchEditText.setOnItemClickListener(autCLickedName);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try{
                        // The position indexes customers directly, which works because the adapter
                        // is built from that same list.
                        Customer selected = customers.get(position);

                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTCUSTOMERUPDATE");
                        // The update screen reads the customer from this static field, so it is
                        // set before startActivity.
                        ActivityManagementCustomerUpdate.customer = selected;
                        startActivity(intent);
                    }catch (Exception e){
                        showShareDialog(e.getMessage());
                    }
                }
            });
            totalDebitText = (TextView)findViewById(R.id.txtTotalDebit);
            totalCreditText = (TextView)findViewById(R.id.txtTotalCredit);

            totalBalanceText = (TextView)findViewById(R.id.txtTotalBalance);
            // customers is null only before the first successful load, so this is when the initial
            // fetch happens.
            if (customers==null){
                loadCustomers();
            }
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog so it is not left attached to a destroyed window.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Swaps the list for the shimmer and opens a title-less dialog with the given message;
     * hideProgress reverses both.
     */
    public void showProgress(Context context, String message, boolean iscancelable){
        // Start progress shimmerShop
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView tv = (TextView) mDialog.findViewById( R.id.progress_text);
        tv.setText(message);
        tv.setVisibility(View.VISIBLE);
        mDialog.setCancelable(iscancelable);
        mDialog.setCanceledOnTouchOutside(iscancelable);
        mDialog.show();
    }

    /**
     * onPreExecute shows the progress views, doInBackground only creates jsonClient, and
     * onPostExecute builds and posts the request; the list is filled in the request callback.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String error =null;
        JSONObject response = null;
        @Override
        protected void onPreExecute() {
            // Showing progress dialog
            pDialog = new ProgressDialog(context);
            // pDialog is created here, so the later isShowing checks never meet null.
            pDialog.setMessage("جاري جلب بيانات نقاط البيع...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري جلب بيانات نقاط البيع...", false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try{

                // jsonClient is made once and reused by later loads. If its constructor throws, it
                // stays null, the error text is returned, and the post in onPostExecute fails into
                // the outer catch there.
                if(jsonClient==null){
                    jsonClient = new JSONClass(context);
                }

            }catch (Exception ex){
                error="There's an error, that's all I know right now.. :\n"+ex.getMessage();
            }
            return error;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                error = s;
                JSONObject jsonv = new JSONObject();
                // The request carries the logged-in user's account ID and user info from
                // MainActivity.user, the point and result codes, and the customer type.
                jsonv.put("userID", ""+MainActivity.user.getAccountID());
                jsonv.put("pID", pointId);
                jsonv.put("code", resultCode);
                jsonv.put("customerType", ActivityManagementCustomerInfo.customerType);
                jsonv.put("userInfo", ""+MainActivity.user.getUserInfo());

                String url = AnApp.anwar + (isAllCustomer?"GC":"GCFAS");
                jsonClient.AnServerData(Request.Method.POST, url, jsonv, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        error = result;
                        try{
                            // The reply is a JSON object whose GC or GCFAS member holds the
                            // customer array as a string, so it is parsed twice.
                            response = new JSONObject(error);
                            customersArray = new JSONArray();
                            customersArray = new JSONArray(response.getString(isAllCustomer?"GC":"GCFAS"));
                        }catch (JSONException eJ) {
                            try {
                                // A reply that is not valid JSON and contains the unauthorized
                                // phrase sends the user to login; any other bad reply shows a
                                // retry message.
                                if (error.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    // The raw reply is appended to the message unless it contains
                                    // MainActivity.url.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (!error.toString().contains(MainActivity.url) ? "\n" + error : ""));
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                // Each failure path shows a count of 0 and returns before the list
                                // is touched, so the old rows stay visible.
                                countText.setText("0");
                                return;
                            }catch (Exception ex){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                                return;
                            }
                        }catch (Exception e) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" +
                                        ""+e.getMessage() + "_msg---");
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                countText.setText("0");
                                return;
                            }catch (Exception ex){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            // Rows are parsed into a new list, which replaces customers only once
                            // every row has been read.
                            ArrayList<Customer> parsedCustomers = new ArrayList<Customer>();
                            // Every key is required. One missing or mistyped field throws, jumps
                            // to the catch below, and leaves customers and the shown list as they
                            // were.
                            for (int i = 0; i <customersArray.length() ; i++) {
                                currentItem = customersArray.getJSONObject(i);
                                Customer customer= new Customer();
                                customer.setID(currentItem.getLong("ID"));
                                customer.setGroupID(currentItem.getLong("g"));
                                customer.setCustomerTypeID(currentItem.getLong("ct"));
                                customer.setCustomerName(currentItem.getString("cn"));
                                customer.setTellNo(currentItem.getString("tel"));
                                customer.setAmountSlating(currentItem.getDouble("am"));
                                customer.setUserName(currentItem.getString("un"));
                                customer.setEnterTime(currentItem.getString("eT"));
                                customer.setActive(currentItem.getBoolean("isA"));
                                customer.setActiveTime(currentItem.getString("acT"));
                                customer.setUserActive(currentItem.getString("uA"));
                                customer.setStop(currentItem.getBoolean("isS"));
                                customer.setStopTime(currentItem.getString("sT"));
                                customer.setUserStop(currentItem.getString("uS"));
                                customer.setBalance(currentItem.getDouble("b"));
                                customer.setReasonStop(currentItem.getString("rs"));

                                parsedCustomers.add(customer);
                            }
                            // success is the row count; it is set only after every row parsed.
                            success = customersArray.length();
                            countText.setText(""+success);
                            customers = parsedCustomers;
                            // AnList.customerList shares the same list object, so other screens
                            // see these rows.
                            AnList.customerList = customers;
                            customerListAdapter = new CustomerList(context, customers);
                            listView.setAdapter(customerListAdapter);

                            // Debit and credit totals come from the adapter and are printed with
                            // no decimals.
                            totalDebitText.setText(customerListAdapter.doubleToStringNoDecimal(customerListAdapter.getTotalDebit()) + " ");
                            totalCreditText.setText(customerListAdapter.doubleToStringNoDecimal(customerListAdapter.getTotalCredit()) + " ");

                            String total = "";
                            double amount = 0.0;

                            // The sign picks the wording and color: for example a total of -1500
                            // gives amount 1500, red text and the "owed by them" prefix, while
                            // +1500 gives green text and the "owed to them" prefix. The last
                            // branch is reached only when none of the comparisons holds, as with a
                            // NaN total.
                            if (customerListAdapter.getTotalBalance() < 0) {
                                amount = customerListAdapter.getTotalBalance() * -1;
                                totalBalanceText.setTextColor(Color.parseColor("#D50000"));
                                total = "عليهم " + customerListAdapter.doubleToStringNoDecimal(amount) + " ";
                            } else if (customerListAdapter.getTotalBalance() > 0) {
                                totalBalanceText.setTextColor(Color.parseColor("#00695C"));
                                total = "لهم " + customerListAdapter.doubleToStringNoDecimal(customerListAdapter.getTotalBalance()) + " ";
                            } else if (customerListAdapter.getTotalBalance() == 0) {
                                totalBalanceText.setTextColor(Color.parseColor("#00695C"));
                                total = customerListAdapter.doubleToStringNoDecimal(customerListAdapter.getTotalBalance()) + " ";
                            } else {
                                totalBalanceText.setTextColor(Color.parseColor("#3e3e3e"));
                                total = "صفر ";
                            }
                            totalBalanceText.setText(total);
                            // inflate a separator view
                            View separatorView = layoutInflater.inflate(R.layout.separator_layout, linearLayout, false);
                            separatorView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });

                            // Suggestions come from the adapter's name list, which autCLickedName
                            // matches against the name and phone text.
                            ArrayAdapter<String> customerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, customerListAdapter.GetCustomerListName());
                            searchEditText.setAdapter(customerAdapter);
                            // A tap on the field opens the full dropdown without typing.
                            searchEditText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    searchEditText.showDropDown();
                                }
                            });
                            // Scrolls to the last row after each load.
                            listView.setSelection(customerListAdapter.getCount() - 1);

                            hideProgress();
                            if (errorMessage.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            if (success>= 0) {
                                errorMessage.toString().replace("\n", " ").toString().contains("بنجاح");
                            }
                        }catch (Exception e){
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // Hides the progress views even when parsing fails part way, so the
                            // screen is never left on the shimmer.
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                // Reached when building or posting the request throws, for example when jsonClient
                // is still null.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                countText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }finally {
                // Runs whether the request was posted or failed.
                isLoading = false;
            }
        }
    }

    /**
     * Opens the login screen by action string without finishing this one. From Lollipop on it uses
     * a scene transition with the slide animations; older versions start it plainly.
     */
    void redirectToLogin(){
        try{
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ActivityManagementCustomerInfo.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(intent);
            }
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }
}
