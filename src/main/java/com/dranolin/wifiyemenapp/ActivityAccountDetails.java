/*
 * Shows an account statement fetched from a server, chosen by static fields (rptNo, withBalance,
 * currencyID, date1, date2) that must be set before the activity starts. onCreate binds the header
 * views, builds the title from those fields, wires the action bar and print buttons, then calls
 * loadData. loadData checks connectivity and runs LoadJSONTotal when rptNo is 1, LoadJSONDetails
 * otherwise. Both post the same parameters and parse the "RAB" array. Totals go straight into a
 * ListView, while detail rows are grouped by currency and inflated into listLayout by
 * PrepareListItems, which then sets the totals. A single progress dialog field is shared by
 * showProgress and hideProgress across these tasks.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.pdf.PdfDocument;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAccountDetails extends AppCompatActivity {

    /**
     * Report selector: 1 runs the totals loader and hides the title layout; 2 gives a
     * single-currency title; any other value gives the all-networks title. Every value but 1 uses
     * LoadJSONDetails. Being static, it keeps its value between instances.
     */
    public static int rptNo;
    public static Boolean withBalance = false;
    /**
     * Sent unchanged as "currencyID" in every request; -1 is only the initial value.
     */
    public static long currencyID=-1;
    /**
     * Read by onCreate for the rptNo 2 title. LoadJSONDetails resets it to "" and then sets it to
     * each row's "curN", so after a load it holds the last row's currency.
     */
    public static String currencyName = "";
    /**
     * Sent unchanged in the request and shown in the report title; no format is checked here.
     */
    public static String date1, date2;

    ActionBar actionBar;
    TextView titleView ;
    ImageView backButton;
    ImageView refreshButton;
    ImageView searchButton;
    AutoCompleteTextView searchText ;

    TextView reportTitleView;
    TextView dateView;
    TextView userNameView;

    /**
     * Created on the first print click and reused for later clicks.
     */
    AnwarPDFPrinter pdfPrinter;
    /**
     * Print area: CreatePdf sizes its page to this layout's current width and height, and the
     * print button hands it to the PDF printer.
     */
    LinearLayout scrollLayout;
    /**
     * Receives one inflated view per detail adapter item from PrepareListItems; it is emptied
     * before each detail load.
     */
    LinearLayout listLayout;
    ImageView printButton;
    Bitmap pdfBitmap;

    ArrayList<AccountDetailsB> detailsBList;
    ArrayList<AccountDetails> detailsList;

    LinearLayout titleLayout;

    /**
     * hideProgress acts only on the dialog most recently created by showProgress.
     */
    private Dialog mDialog;

    AccountDetailsBList detailsBAdapter ;
    AccountDetailsList detailsAdapter ;

    ListView listView;
    TextView totalDebitView ;
    TextView totalCreditView ;
    TextView balanceView ;
    TextView countView;

    Context context;

    JSONClass jsonClass;
    JSONObject currentRecord;
    /**
     * Shared by both loaders' callbacks; each successful parse replaces it.
     */
    JSONArray records;

    boolean isOnline=false;
    /**
     * Number of rows the server returned, not counting the currency header rows added in detail
     * mode.
     */
    private int recordCount = 0;

    /**
     * Built once in onCreate; used as the action bar title, the report header, the base of the PDF
     * file name and the printer's text.
     */
    String reportText="";

    Boolean isSearching=false;

    /**
     * Combined with the fixed storage root by both CreatePdf and OpenGeneratedPDF, so the two must
     * keep building the same path.
     */
    String
            folderName = "كويكـ واي فاي",
            fileName="AccountReport";

    /**
     * Read by CancelDialogClickListener, which cancels it.
     */
    AlertDialog confirmDialog =null;

    /**
     * Renders scrollLayout as one PDF page of the same size: snapshot it into a bitmap, draw it at
     * the origin, then write to <root>/<folderName>/<fileName>.pdf. The layout must already be
     * measured, since a zero width or height makes the bitmap creation throw, and the outer catch
     * then shows the message.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void CreatePdf() {

        try {
            showToast("جاري طباعة التقرير إلى PDF ...");
            // Colons are dropped and newlines become " _ ", e.g. reportText "T\nfrom : a to : b"
            // gives the prefix + "T _ from  a to  b".
            fileName = "كشف حساب_"+reportText.replace(":","").replace("\n"," _ ");

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            PdfDocument mypPdfDocument = new PdfDocument();
            // Page number 1, with the page size in PDF units equal to the layout's pixel size.
            PdfDocument.Page myPage  = mypPdfDocument.startPage(new PdfDocument.PageInfo.Builder(scrollLayout.getWidth(), scrollLayout.getHeight(), 1).create());
            Canvas canvas = myPage.getCanvas();

            Paint paint = new Paint();
            pdfBitmap = LoadBitmapFromView(scrollLayout, scrollLayout.getWidth(),scrollLayout.getHeight());
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(pdfBitmap,0,0,null);
            mypPdfDocument.finishPage(myPage);

            // Creates the folder and any missing parents on the first export.
            File dir = new File("/storage/emulated/0/"+folderName);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String path =  "/storage/emulated/0/"+folderName+"/" + fileName + ".pdf";
            File myFile = new File(path);

            // try-with-resources closes the stream even when writeTo throws.
            try (FileOutputStream outStream = new FileOutputStream(myFile)) {
                mypPdfDocument.writeTo(outStream);
            } catch (IOException e) {
                showToast("Something wrong: " + e.toString());
                mypPdfDocument.close();
                return;
            }
            // Releases the document's page data. It must come after writeTo; a failed write
            // closes the document in the catch above.
            mypPdfDocument.close();

            showToast("تمت عملية تصدير البيانات إلى ملف PDF بنجـاح");

        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Rebuilds the path from folderName and the current fileName, so it finds the export only
     * after CreatePdf has set fileName in this instance; otherwise it looks for
     * "AccountReport.pdf". If the file is missing it does nothing.
     */
    private void OpenGeneratedPDF(){

        File file = new File("/storage/emulated/0/"+folderName+"/" + fileName + ".pdf");
        if (file.exists())
        {
            Intent intent=new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try
            {
                // When no installed app handles PDFs, the catch below shows the error instead.
                startActivity(intent);
            }
            catch(ActivityNotFoundException e)
            {
                showToast("Open PDF Printed Error :\n" + e.getMessage());
            }
        }

    }

    /**
     * Draws the view in its current state onto a new ARGB bitmap of the given size; anything
     * outside that size is clipped. Width and height must be above zero.
     */
    public Bitmap LoadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * US locale grouping with commas and up to four decimals, with trailing zeros dropped and
     * DecimalFormat's half-even rounding. E.g. 1234567.891 gives "1,234,567.891", 2.50 gives
     * "2.5", and 0.00004 gives "0".
     */
    String formatAmount(double amount) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(amount);
    }

    /**
     * Inflates the custom action bar view and stores its title, search field and buttons in
     * fields. onCreate adds listeners to backButton and refreshButton after this call, so it must
     * run first. Any failure is shown as a toast and leaves the default bar.
     */
    void setupActionBar(Boolean hasRefrshButton, Boolean hasSearchButton) {

        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            // Needs context already set; onCreate assigns it before calling.
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleView = (TextView) v.findViewById(R.id.txtTitle);
            titleView.setText(reportText);

            searchText = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);

            backButton = v.findViewById(R.id.imgB);
            refreshButton = v.findViewById(R.id.imgR);
            searchButton = v.findViewById(R.id.imgSearch);

            // onCreate passes (true, false), so refresh is shown and the search button is hidden.
            refreshButton.setVisibility(hasRefrshButton ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(hasSearchButton ? View.VISIBLE : View.GONE);

            //Tint the action bar buttons.
            int btnClr = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(btnClr, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(btnClr, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(btnClr, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap flips between showing the search field with a cancel icon and
                    // showing the title with the search icon.
                    isSearching = !isSearching;

                    if (isSearching) {
                        //Case : When Switche to Searching.

                        //Change Search Button Icon
                        searchButton.setImageResource(R.drawable.canecled);

                        //Show Search Edit Text
                        titleView.setVisibility(View.GONE);
                        searchText.setVisibility(View.VISIBLE);

                        searchText.requestFocus();

                    } else {
                        //Case : When User Click On Cancel Search Button.
                        //Reset to normal title.

                        //Change Search Button Icon
                        searchButton.setImageResource(R.drawable.search_icon);

                        //Hide Search Edit Text
                        titleView.setVisibility(View.VISIBLE);
                        searchText.setVisibility(View.GONE);

                    }
                }
            });

            actionBar.setCustomView(v);

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows msg in the custom toast layout, centred vertically and long. If inflating or showing
     * fails, it falls back to a plain toast that carries the error text.
     */
    void showToast(String msg) {

       try {
           LayoutInflater inflater = getLayoutInflater();
           View layout = inflater.inflate(R.layout.activity_anwar_toast,null);

           TextView textView = (TextView)layout.findViewById(R.id.txtToastMsg);
           textView.setText(msg);

           Toast toast = new Toast(getApplicationContext());
           toast.setDuration(Toast.LENGTH_LONG);

           toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
           toast.setView(layout);
           toast.show();

       }catch (Exception ex){
           Toast.makeText(getBaseContext(), "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
       }

    }

    /**
     * Counts the device as online when either the mobile or the Wi-Fi network is connected. When
     * offline, it shows a toast and sends no request. Each call creates a new task instance, since
     * an AsyncTask can run only once.
     */
    void loadData(){

        try
        {
            //Check Connection:
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Can be null on devices without mobile networking, hence the null check.
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                isOnline=true;
            }
            else {
                isOnline=false;
            }

            if(!isOnline){
                showToast("تأكد من إتصالك بالإنترنت");
                return;
            }

            if(rptNo==1){
                new LoadJSONTotal().execute("");
            }else{
                new LoadJSONDetails().execute("");
            }

        } catch (Exception e) {
            //Error
            showToast(e.getMessage());
        }
    }


    /**
     * Opens the login screen by its action string. This activity is not finished, so it stays on
     * the back stack.
     */
    void redirectToLogin(){

        try{

            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN"));

        }catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }


    /**
     * Does nothing when no dialog exists or it is already dismissed.
     */
    public void hideProgress(){
        if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing so that it does not outlive the activity window.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_details);

        try{

            context =this;

            titleLayout = (LinearLayout) findViewById(R.id.linearTitle);
            reportTitleView = (TextView) findViewById(R.id.txtRptTitle);
            dateView = (TextView) findViewById(R.id.txtTheDate);
            userNameView = (TextView) findViewById(R.id.txtUserName);

            String rptTitle="";

            // Header timestamp on a 12-hour clock with an AM/PM marker; Locale.US keeps the digits
            // and marker in Latin form.
            String currentDateAndTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US).format(new Date());
            dateView.setText(currentDateAndTime);

            // Shows the part of the user name before the first underscore, e.g. "name_12" gives
            // "name"; a name with no underscore is shown whole. MainActivity.user must be
            // non-null.
            userNameView.setText(MainActivity.user.getuName().split("_")[0].toString());

            if(rptNo==1){
                titleLayout.setVisibility(View.GONE);
                setTitle("كشف حسابي _ إجمالي");
                rptTitle ="كشف حسابي _ إجمالي\nمن : "+ date1 + " إلى : " + date2;
            }else if(rptNo==2){
                setTitle("كشف حسابي _ تفصيلي");
                rptTitle ="كشف حسابي _ " + currencyName +" من : "+ date1 + " إلى : " + date2;
            } else{
                setTitle("كشف حسابي _ كافة الشبكات");
                rptTitle ="كشف حسابي _ كافة الشبكات\nمن : "+ date1 + " إلى : " + date2;
            }

            reportText=rptTitle;
            reportTitleView.setText(reportText);

            // Must come before the listeners below, because it assigns backButton and
            // refreshButton.
            setupActionBar(true, false);

            //Capture Button Back
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            //Capture Button Refresh
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Re-runs whichever loader rptNo selects; that rebuilds the list and
                        // totals from a fresh response.
                        loadData();

                    }catch (Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });

            listView = (ListView)findViewById(R.id.lstVUserEntries);

            totalDebitView = (TextView)findViewById(R.id.txtTotalDebit);
            totalCreditView = (TextView)findViewById(R.id.txtTotalCredit);
            balanceView =(TextView)findViewById(R.id.txtBalance);

            countView = (TextView)findViewById(R.id.txtCountRecords);
            countView.setOnClickListener(new View.OnClickListener(){

                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View v) {
                }
            });

            listLayout =(LinearLayout)findViewById(R.id.linearLst);
            scrollLayout=(LinearLayout)findViewById(R.id.llScroll);

            //Print Button
            printButton = (ImageView) findViewById(R.id.imgPrintPdf);
            printButton.setOnClickListener(new View.OnClickListener(){
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View v) {

                    try {
                        // The printer is bound to scrollLayout once and reused on later clicks.
                        if(pdfPrinter==null) {
                            pdfPrinter = new AnwarPDFPrinter(context,scrollLayout);
                        }

                        pdfPrinter.AnCreatePDF("كشف الحساب",reportText);

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });

            try{

                // Called last, so every view the callbacks touch is bound before a response
                // arrives.
                loadData();

            }catch (Exception ex){
                showToast(ex.getMessage());
            }

        }catch (Exception ex){
            showToast(ex.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Creates a new title-less dialog on each call. isCanceled controls both the back key and
     * outside touches: the totals loader passes false and the details loader passes true.
     */
    public void showProgress(Context context, String message, boolean isCanceled){
        mDialog = new Dialog(context);
        //Get Dialog Without Title Bar
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Apply Layout Design
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        TextView txtMessage= (TextView) mDialog.findViewById(R.id.progress_text);
        txtMessage.setText(message);
        txtMessage.setVisibility(View.VISIBLE);
        mDialog.setCancelable(isCanceled);
        mDialog.setCanceledOnTouchOutside(isCanceled);

        mDialog.show();;
    }

    //region AsyncTask To Get JASON Info From Server :
    private class LoadJSONTotal extends AsyncTask<String, String, String> {
        String errorMessage = null;
        JSONObject response=null;

        @Override
        protected void onPreExecute() {

            showProgress(context,"جاري جلب كشف الحساب",false);
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                jsonClass = new JSONClass(context);

            }  catch (Exception e) {
                errorMessage = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }

            return errorMessage;
        }
        @Override
        protected void onPostExecute(final String s) {

            try {

                // Same parameter set as LoadJSONDetails; the server request carries the current
                // static selections.
                JSONObject parm = new JSONObject();
                parm.put("userID", MainActivity.user.getAccountID());
                parm.put("rptNo",rptNo);
                parm.put("withBalance",withBalance);
                parm.put("currencyID",currencyID);
                parm.put("date1",date1);
                parm.put("date2",date2);
                parm.put("userInfo",MainActivity.user.getUserInfo());

                // The endpoint name matches the "RAB" key read from the reply.
                String url = AnApp.anwar + "RAB";

                jsonClass.AnServerData(Request.Method.POST, url, parm,
                        new JSONClass.VolleyCallback() {
                            @Override
                            public void onSuccessResponse(String result) {

                                // errorMessage is reused to hold the raw response body.
                                errorMessage=result;

                                try {

                                    try {

                                        // The body must be a JSON object whose "RAB" value holds
                                        // the JSON array text; anything else lands in the catch
                                        // below.
                                        response = new JSONObject(errorMessage);
                                        records = new JSONArray();
                                        records = new JSONArray( response.getString("RAB"));
                                    }
                                    catch (JSONException j){

                                        // A non-JSON body that contains this marker text sends the
                                        // user to login; any other non-JSON body gets the generic
                                        // server-error toast.
                                        if (errorMessage.contains("دخول غير مصرح")){
                                            redirectToLogin();
                                        }else{
                                            showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                        }

                                        hideProgress();
                                        return;

                                    }catch (Exception j){

                                        showToast("Exception Error :\n Convert Data Error  : \n---_" + j.getMessage() + "_msg---");
                                        showToast("r\n" + errorMessage);

                                        hideProgress();
                                        return;
                                    }

                                    // A new list is filled on each refresh, so repeated loads do
                                    // not append and a row that fails leaves the shown list as it
                                    // was.
                                    ArrayList<AccountDetails> newDetails = new ArrayList<>();

                                    // Empties scrollLayout of its child views before the new rows
                                    // are shown.
                                    scrollLayout.removeAllViews();

                                    // Each row needs curN, am, am2, mc and mc2. A missing or
                                    // non-numeric field throws to the outer catch, and because
                                    // newDetails is not yet assigned, the shown list stays as it
                                    // was.
                                    for(int i=0; i < records.length(); i++){

                                        currentRecord = records.getJSONObject(i);

                                        AccountDetails detailsObj = new AccountDetails();

                                        detailsObj.setCurrencyName(currentRecord.getString("curN"));
                                        detailsObj.setDebit(currentRecord.getDouble("am"));
                                        detailsObj.setCredit(currentRecord.getDouble("am2"));
                                        detailsObj.setMCDebit(currentRecord.getDouble("mc"));
                                        detailsObj.setMCCredit(currentRecord.getDouble("mc2"));

                                        newDetails.add(detailsObj);
                                    }

                                    recordCount = records.length();
                                    countView.setText("" + recordCount);
                                    detailsList = newDetails;
                                    detailsAdapter = new AccountDetailsList(context,detailsList);
                                    //Show Data In ListView
                                    listView.setAdapter(detailsAdapter);
                                    //Navigate To Last Entry
                                    listView.setSelection(detailsAdapter.getCount() - 1);

                                    //Total
                                    totalDebitView.setText(formatAmount(detailsAdapter.getTotalDebit()));
                                    totalCreditView.setText(formatAmount(detailsAdapter.getTotalCredit()));

                                    double balance = detailsAdapter.getBalance();

                                    // Only an exact zero gets the zero label. Otherwise a negative
                                    // balance is shown as its absolute value in red under the
                                    // first label, e.g. -250.5 shows "250.5". A positive balance
                                    // is shown in green under the second label; 0.00001 takes this
                                    // branch and shows "0".
                                    if(balance == 0){
                                        balanceView.setText("0 رصيد صفري" );
                                        balanceView.setTextColor(Color.parseColor("#00695C"));

                                    }else{

                                        if(balance < 0) {
                                            balanceView.setText("عليكم " + formatAmount(balance *-1));
                                            balanceView.setTextColor(Color.parseColor("#D50000"));

                                        }else {
                                            balanceView.setText("لكم " + formatAmount(balance));
                                            balanceView.setTextColor(Color.parseColor("#00695C"));

                                        }
                                    }

                                    hideProgress();

                                }catch (Exception ex){

                                    hideProgress();

                                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());

                                }

                            }
                        });

            } catch (Exception ex) {

                hideProgress();

                showToast("Error onPostExecute :\n" + ex.getMessage().toString());

                showToast(s);
                countView.setText("0");

            }
        }

    }

    /**
     * Detail report. It reuses an existing JSONClass and sends the same request as LoadJSONTotal.
     * It then builds a row list with currency header rows and hands the view building to
     * PrepareListItems. On success errorMessage is still "", so s is "".
     */
    private class LoadJSONDetails extends AsyncTask<String, String, String> {
        String errorMessage ="";
        JSONObject response=null;

        @Override
        protected void onPreExecute() {

            showProgress(context,"جاري جلب كشف الحساب ...",true);
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                if(jsonClass==null){
                    jsonClass = new JSONClass(context);
                }

            }  catch (Exception e) {
                errorMessage = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }

            return errorMessage;
        }
        @Override
        protected void onPostExecute(final String s) {

            try {

                JSONObject parm = new JSONObject();
                parm.put("userID", MainActivity.user.getAccountID());
                parm.put("rptNo",rptNo);
                parm.put("withBalance",withBalance);
                parm.put("currencyID",currencyID);
                parm.put("date1",date1);
                parm.put("date2",date2);
                parm.put("userInfo",MainActivity.user.getUserInfo());

                String url = AnApp.anwar + "RAB";

                jsonClass.AnServerData(Request.Method.POST, url, parm,
                        new JSONClass.VolleyCallback() {
                            @Override
                            public void onSuccessResponse(String result) {

                                errorMessage=result;

                                try {

                                    try {

                                        response = new JSONObject(errorMessage);
                                        records = new JSONArray();
                                        records = new JSONArray( response.getString("RAB"));
                                    }
                                    catch (JSONException j){

                                        if (errorMessage.toString().contains("دخول غير مصرح")){
                                            redirectToLogin();
                                        }else{
                                            showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                        }

                                        hideProgress();
                                        return;

                                    }catch (Exception j){

                                        showToast("Exception Error :\n Convert Data Error  : \n---_" + j.getMessage() + "_msg---");
                                        showToast("r\n" + errorMessage);

                                        hideProgress();
                                        return;
                                    }

                                    // Filled fresh on each load so that rows are never appended to
                                    // a previous result.
                                    ArrayList<AccountDetailsB> newDetailsB = new ArrayList<>();

                                    currencyName="";

                                    // The dialog is closed before the rows are built, so it is
                                    // gone while PrepareListItems adds the views.
                                    hideProgress();

                                    String tmpCurrencyName="";

                                    // A header row (empty doc and date, zero amounts, note prefix
                                    // + currency) goes before the first row and before every
                                    // change of curN. E.g. currencies A,A,B,A give header A, A, A,
                                    // header B, B, header A, A: 7 items for 4 records. A currency
                                    // that comes back after another gets a second header.
                                    for(int i=0; i < records.length(); i++){

                                        currentRecord = records.getJSONObject(i);

                                        currencyName = currentRecord.getString("curN");

                                        if(i==0){
                                            // Setting tmpCurrencyName here makes the change check
                                            // below false for row 0, so it gets only one header.
                                            tmpCurrencyName=currentRecord.getString("curN");

                                            AccountDetailsB detailsTitleObj = new AccountDetailsB();

                                            detailsTitleObj.setDocName("");
                                            detailsTitleObj.setTheDate("");
                                            detailsTitleObj.setCurrencyName(tmpCurrencyName);
                                            detailsTitleObj.setDebit(0);
                                            detailsTitleObj.setCredit(0);
                                            detailsTitleObj.setMCDebit(0);
                                            detailsTitleObj.setMCCredit(0);
                                            detailsTitleObj.setNote("كشف حساب "+tmpCurrencyName);

                                            newDetailsB.add(detailsTitleObj);
                                        }

                                        //A header row starts each new currency group.
                                        if(!tmpCurrencyName.toString().equals(currencyName)){

                                            tmpCurrencyName = currencyName;

                                            AccountDetailsB detailsTitleObj = new AccountDetailsB();

                                            detailsTitleObj.setDocName("");
                                            detailsTitleObj.setTheDate("");
                                            detailsTitleObj.setCurrencyName(tmpCurrencyName);
                                            detailsTitleObj.setDebit(0);
                                            detailsTitleObj.setCredit(0);
                                            detailsTitleObj.setMCDebit(0);
                                            detailsTitleObj.setMCCredit(0);
                                            detailsTitleObj.setNote("كشف حساب "+tmpCurrencyName);

                                            newDetailsB.add(detailsTitleObj);

                                        }

                                        AccountDetailsB detailsObj = new AccountDetailsB();

                                        detailsObj.setDocName(currentRecord.getString("docN"));
                                        detailsObj.setTheDate(currentRecord.getString("date"));
                                        detailsObj.setCurrencyName(currentRecord.getString("curN"));
                                        detailsObj.setDebit(currentRecord.getDouble("am"));
                                        detailsObj.setCredit(currentRecord.getDouble("am2"));
                                        detailsObj.setMCDebit(currentRecord.getDouble("mc"));
                                        detailsObj.setMCCredit(currentRecord.getDouble("mc2"));
                                        detailsObj.setNote(currentRecord.getString("n"));

                                        newDetailsB.add(detailsObj);

                                    }

                                    // Counts server rows only: 4 in the example above, while the
                                    // adapter holds 7 items.
                                    recordCount = records.length();
                                    countView.setText("" + recordCount);
                                    detailsBList = newDetailsB;

                                    // Also runs for an empty array: listLayout is cleared and the
                                    // totals are recomputed over no rows.
                                    if (recordCount >= 0 ){

                                        //First : Clear List
                                        listLayout.removeAllViews();

                                        //Next : Populate list by Data:
                                        detailsBAdapter = new AccountDetailsBList(context,detailsBList);

                                        PrepareListItems listItems=new PrepareListItems();
                                        listItems.execute("");

                                    }

                                }catch (Exception ex){

                                    hideProgress();

                                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());

                                }

                            }
                        });

            } catch (Exception ex) {

                hideProgress();

                countView.setText("0");
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());


            }
        }

    }

    /**
     * doInBackground publishes a single progress update. onProgressUpdate then inflates every
     * adapter item into listLayout on the main thread. Both messages go to the main thread in
     * order, so the rows are added before onPostExecute sets the totals and balance.
     */
    private class PrepareListItems extends AsyncTask<String, String, String> {
        String errorMessage = null;
        int progress = -1;

        @Override
        protected String doInBackground(String... arg0) {
            try {
                progress = 0;
                publishProgress(""+progress);

            } catch (Exception e) {
                errorMessage = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }

            return errorMessage;
        }

        @Override
        protected void onPostExecute(String msg) {

            try {

                //Total
                totalDebitView.setText(formatAmount(detailsBAdapter.getTotalDebit()));
                totalCreditView.setText(formatAmount(detailsBAdapter.getTotalCredit()));

                double balance = detailsBAdapter.getBalance();

                // Same three-way balance display as the totals loader: exact zero, then negative
                // in red as its absolute value, then positive in green.
                if (balance == 0){

                    balanceView.setText("0 رصيد صفري");
                    balanceView.setTextColor(Color.parseColor("#00695C"));
                }
                else{

                    if(balance < 0) {
                        balanceView.setText("عليكم " + formatAmount(balance *-1));
                        balanceView.setTextColor(Color.parseColor("#D50000"));

                    }else {
                        balanceView.setText("لكم " + formatAmount(balance));
                        balanceView.setTextColor(Color.parseColor("#00695C"));

                    }

                }

            } catch (Exception e) {
                countView.setText("0");
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(String... values)
        {

            try {

                int cnt=0;

                //Add one row view per adapter item to the list layout.
                while(cnt< detailsBAdapter.getCount()){
                    // Passing a null convertView makes each row a new view; listLayout is the
                    // parent used for its layout parameters.
                    View item = detailsBAdapter.getView(cnt, null, listLayout);
                    listLayout.addView(item);

                    cnt += 1;

                    // A running count that includes the header rows, so it ends at the adapter
                    // count (7 in the earlier example), replacing the record count shown before.
                    countView.setText("" + (cnt));
                }

            }catch (Exception ex){

            }

        }
    }

    /**
     * Shows a non-cancelable progress dialog, then runs CreatePdf on the main thread in
     * onPostExecute; doInBackground does no work. PdfDocument needs API 19.
     */
    private class AnSyncCreatePDF extends AsyncTask<String, String, String> {
        String errorMessage = null;

        @Override
        protected void onPreExecute() {
            showProgress(context,"جاري طباعة التقرير إلى PDF ...",false);
        }

        @Override
        protected String doInBackground(String... arg0) {
            return errorMessage;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String msg) {

            try {

                // CreatePdf catches its own exceptions, so hideProgress below still runs after a
                // failed export.
                CreatePdf();

                hideProgress();

            } catch (Exception e) {

                hideProgress();

                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }

        }
    }
    //endregion

}
