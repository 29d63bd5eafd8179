/*
 * Shows one customer's account statement for a date range, fetched from the server and drawn as
 * rows grouped by currency, with totals and a signed balance. onCreate reads the static customer,
 * date1, date2 and withBalance fields, builds the title and action bar, then calls
 * checkConnectionAndLoad. That call starts LoadJSONDetails, which posts the request and turns the
 * reply into AccountDetailsB entries. PrepareListItems then adds one view per entry to linearLst
 * and fills the totals. The shared progress dialog in mDialog is opened before each load and
 * closed on every exit path of the reply handler.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ActivityManagementCustomerBalance extends AppCompatActivity {

    TextView titleView, reportTitleView, dateView, userNameView;
    JSONObject currentEntry;
    ActionBar actionBar ;
    AutoCompleteTextView searchInput;
    ImageView backIcon , rightIcon , searchIcon;
    Context context;
    JSONClass serverClient;
    JSONArray entriesJson;
    private ProgressDialog pDialog;
    /**
     * Must be assigned before this activity starts. onCreate reads its name for the title, and if
     * it is null the exception skips the rest of setup and only shows a toast.
     */
    public static Customer customer;
    String reportTitle = "";
    LinearLayout scrollContainer, linearLst;
    ArrayList <AccountDetailsB> entries;
    /**
     * Used as-is in the report title and sent unchanged to the server, so their format is whatever
     * the caller and server agree on.
     */
    public static String date1, date2;
    public static long currencyID = -1;
    AccountDetailsBList entryList;
    /**
     * Sent to the server as a JSON boolean under the key withBalance.
     */
    public static Boolean withBalance = false;
    TextView txtTotalDebit, txtTotalCredit , txtBalance, txtCountRecords;
    Bitmap bitmap;
    private Dialog mDialog;

    public static int rptNo;

    boolean connected = false;
    private int success = 0;
    /**
     * Flipped by the search icon to switch the custom action bar between showing the title and
     * showing the search field.
     */
    Boolean searchMode = false;
    /**
     * After a load, holds the currency name of the last row received, or an empty string when the
     * reply has no rows.
     */
    public static String currencyName = "";

    AlertDialog alertDialog = null;

    AnwarPDFPrinter pdfPrinter;

    ImageView imgPrintPdf;

    /**
     * Folder under the shared external storage root where CreatePdf writes its file.
     */
    String folderName = "كويكـ واي فاي";
    String fileName = "DefaultReport";

    /**
     * Renders the current on-screen content of scrollContainer into a single-page PDF of the same
     * pixel size. The view must already be laid out; a zero width or height makes bitmap creation
     * throw, and the outer catch reports it as a toast.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void CreatePdf() {

        try
        {
            showToast("جاري طباعة التقرير إلى PDF ...");

            // Colons are removed and the title's line break becomes " _ ", so the two-line report
            // title fits in one file name.
            fileName = "كشف حساب_" + reportTitle.replace(":" , "").replace("\n" , " _ ");

            PdfDocument document;

            document = new PdfDocument();

            // create a page description
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(scrollContainer.getWidth() ,
                    scrollContainer.getHeight(), 1).create();

            // start a page
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();

            Paint paint = new Paint();

            // The view is drawn to an off-screen bitmap and then onto the page canvas, so the PDF
            // holds a raster image of the view, not text.
            bitmap = LoadBitmapFromView(scrollContainer , scrollContainer.getWidth(), scrollContainer.getHeight());
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(bitmap, 0, 0 , null);

            document.finishPage(page);

            // Missing folders are created on first use; the path is fixed rather than asked from
            // the platform.
            File folder = new File("/storage/emulated/0/" + folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            String targetPdf = "/storage/emulated/0/" + folderName + "/" + fileName + ".pdf";
            File filePath;
            filePath = new File(targetPdf);

            try
            {
                document.writeTo(new FileOutputStream(filePath));
            }
            catch (IOException e)
            {
                showToast("Something wrong: " + e.toString());
            }

            document.close();

            showToast("تمت عملية تصدير البيانات إلى ملف PDF بنجــاح");
        }
        catch (Exception e)
        {
            showToast(e.getMessage());
        }
    }

    /**
     * Creates an ARGB_8888 bitmap at 4 bytes per pixel and draws the view into it. For example,
     * 1080 by 3000 takes about 13 MB, so very tall statements use a lot of memory.
     */
    public Bitmap LoadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Formats with US grouping and up to four decimals, dropping trailing zeros. For example,
     * 1234567.891234 gives "1,234,567.8912" and 5.0 gives "5".
     */
    String formatAmount(double val)
    {

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("#,###.####");
        return df.format(val);
    }

    /**
     * Sends the given text, preceded by the app name on its own line, through the system share
     * chooser as plain text.
     */
    class ShareClickListener implements View.OnClickListener {

        String shareText;
        ActivityManagementCustomerBalance owner;

        @Override
        public void onClick(View v) {

            try {


                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT , owner.getBaseContext().getString(R.string.app_name) + "\n" + shareText);
                shareIntent.setType("text/plain");

                owner.startActivity(Intent.createChooser(shareIntent,"إرسال محتوى رسالة " + owner.getBaseContext().getString(R.string.app_name) + " بواسطة"));
            } catch (Exception e) {

                owner.showToast(e.getMessage());
            }
        }

        /**
         * parent supplies the context used for the string lookup, startActivity and toasts.
         */
        ShareClickListener(ActivityManagementCustomerBalance parent , String msg) {
            owner = parent;
            shareText = msg;
        }


    }

    class CancelClickListener implements View.OnClickListener {

        ActivityManagementCustomerBalance owner;

        @Override
        public void onClick(View v) {

            owner.alertDialog.cancel();

        }
    }

    /**
     * Inflates the custom action bar layout and stores its title, search field and icon views in
     * fields. Later code in onCreate uses backIcon and rightIcon, so this must run before those
     * listeners are set.
     */
    void setupActionBar(Boolean showRightIcon , Boolean showSearchIcon)
    {
        try
        {

            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);

            // Inflated with no parent because setCustomView attaches it afterwards.
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);

            titleView = (TextView) v.findViewById(R.id.txtTitle);
            titleView.setText(reportTitle);
            searchInput = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);

            backIcon = (ImageView) v.findViewById(R.id.imgB);
            rightIcon = (ImageView) v.findViewById(R.id.imgR);
            searchIcon = (ImageView) v.findViewById(R.id.imgSearch);

            // The flags only set visibility. Click handling for the back and right icons is
            // attached by the caller.
            rightIcon.setVisibility( showRightIcon? View.VISIBLE : View.GONE );
            searchIcon.setVisibility( showSearchIcon? View.VISIBLE : View.GONE );

            // The white tint is applied with SRC_ATOP, so each icon's shape keeps its alpha but is
            // painted in one colour.
            int iconColor = context.getResources().getColor( R.color.white );
            backIcon.setColorFilter(iconColor , PorterDuff.Mode.SRC_ATOP);
            searchIcon.setColorFilter(iconColor , PorterDuff.Mode.SRC_ATOP);
            rightIcon.setColorFilter(iconColor , PorterDuff.Mode.SRC_ATOP);

            // toggle between the title and the search field
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When search turns on, the icon switches to the cancel image and the search
                    // field takes focus. Turning it off restores the title.
                    searchMode = !searchMode;
                    if( searchMode ) {
                        searchIcon.setImageResource(R.drawable.canecled);
                        titleView.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    }
                    else {
                        searchIcon.setImageResource(R.drawable.search_icon);
                        titleView.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });

            actionBar.setCustomView(v);
        }
        catch (Exception e)
        {
            showToast(e.getMessage());
        }
    }

    /**
     * Shows a long, vertically centred toast built from the custom toast layout. If inflating or
     * showing it fails, it falls back to a plain system toast that includes the error text.
     */
    void showToast( String msg)
    {
        try
        {

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_anwar_toast,
                    null);

            TextView text = (TextView) layout.findViewById(R.id.txtToastMsg);
            text.setText(msg);

            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();

        }
        catch (Exception ex)
        {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" +ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_management_customer_balance);

        try
        {

            context = this;

            reportTitleView = (TextView) findViewById(R.id.txtRptTitle);
            dateView = (TextView) findViewById(R.id.txtTheDate);
            userNameView = (TextView) findViewById(R.id.txtUserName);

            // The date and time of opening use a 12-hour clock with an AM/PM marker, formatted in
            // the US locale.
            String dateString = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US).format(new Date());

            dateView.setText(dateString);
            // Only the part of the user name before the first underscore is shown. For example,
            // "ab_12" displays as "ab".
            userNameView.setText(MainActivity.user.getuName().split("_")[0].toString());

            // The title has two lines: the customer name, then the date range. CreatePdf reuses it
            // for the file name, and the PDF printer uses it as the subtitle.
            reportTitle = "كشف حساب " + customer.getCustomerName() + "\n" + "من : " + date1 + " إلى : " + date2;
            reportTitleView.setText(reportTitle);

            // The refresh icon is shown and the search icon is hidden for this screen.
            setupActionBar(true, false);

            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityManagementCustomerBalance.this.finish();
                }
            });


            // reload the statement
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        checkConnectionAndLoad();

                    } catch (Exception e) {

                        showToast(e.getMessage());
                    }
                }
            });


            txtTotalDebit = (TextView) findViewById(R.id.txtTotalDebit);
            txtTotalCredit = (TextView) findViewById(R.id.txtTotalCredit);
            txtBalance = (TextView) findViewById(R.id.txtBalance);
            txtCountRecords = (TextView) findViewById(R.id.txtCountRecords);
            linearLst = (LinearLayout) findViewById(R.id.linearLst);

            // This container is the area exported to PDF, both by the print icon and by CreatePdf.
            scrollContainer = (LinearLayout) findViewById(R.id.llScroll);

            // reference the print icon
            imgPrintPdf = (ImageView) findViewById(R.id.imgPrintPdf);
            imgPrintPdf.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View v) {
                    try {
                        // The printer is created once, on first tap, and reused for later prints
                        // of the same container.
                        if( pdfPrinter == null )
                            pdfPrinter = new AnwarPDFPrinter (context, scrollContainer);

                        pdfPrinter.AnCreatePDF("كشف الحساب" , reportTitle);
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });


            try
            {
                // The first load runs as soon as the views are wired. The refresh icon repeats the
                // same call.
                checkConnectionAndLoad();
            }
            catch (Exception e)
            {showToast(e.getMessage());}

        }catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Loads only when the mobile or Wi-Fi network reports CONNECTED; otherwise it shows a toast
     * and returns. Any exception while reading network state also ends in a toast and no load.
     */
    void checkConnectionAndLoad()
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                    || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
            }
            else
                connected = false;

            if(!connected){
                showToast("تأكد من إتصالك بالإنترنت");
                return;
            }
            else
            {
                // Each call creates a new task, because an AsyncTask instance can run only once.
                new ActivityManagementCustomerBalance.LoadJSONDetails().execute("");
            }
        }
        catch (Exception e)
        {
            showToast(e.getMessage());
        }

    }

    /**
     * Opens the login screen through an implicit action string rather than a class reference. On
     * API 21 and above it adds a scene transition and slide animations.
     */
    void redirectToLogin()
    {
        try
        {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent loginIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(loginIntent, ActivityOptions.makeSceneTransitionAnimation(ActivityManagementCustomerBalance.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            else
                startActivity(loginIntent);
        }
        catch (Exception e)
        {
            showToast(e.getMessage());
        }

    }

    /**
     * doInBackground only makes sure serverClient exists. The request itself is sent from
     * onPostExecute, and its callback does all parsing and UI updates.
     */
    private class LoadJSONDetails extends AsyncTask<String, String, String> {

        String responseText = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... params) {
            try {

                // The client is created once and kept in the activity field, so reloads reuse it.
                if(serverClient == null) serverClient = new JSONClass(context);

            } catch (Exception ex) {
                responseText = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }

            return responseText;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // Request body: the signed-in account, the customer's id and name, the balance
                // flag, the date range and the user info from MainActivity.user.
                JSONObject params = new JSONObject();
                params.put("userID", MainActivity.user.getAccountID());
                params.put("customerID", ActivityManagementCustomerBalance.customer.getID());
                params.put("customerName", ActivityManagementCustomerBalance.customer.getCustomerName());
                params.put("withBalance", ActivityManagementCustomerBalance.withBalance);
                params.put("date1", ActivityManagementCustomerBalance.date1);
                params.put("date2", ActivityManagementCustomerBalance.date2);
                params.put("userInfo", MainActivity.user.getUserInfo());

                // The endpoint name RAWCB is also the key under which the reply carries its rows.
                String url = AnApp.anwar + "RAWCB";

                // Volley delivers this callback on the main thread, so the views can be updated
                // directly inside it.
                serverClient.AnServerData(Request.Method.POST, url, params, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {

                        try {
                            responseText = result;
                            try
                            {
                                // A reply that is not a JSON object lands in the JSONException
                                // branch below, which either redirects to login or shows a generic
                                // error.
                                responseJson = new JSONObject(responseText);

                                entriesJson = new JSONArray();
                                // Reading the value with getString and parsing it again accepts
                                // RAWCB whether it arrives as a JSON array or as a string
                                // containing array text.
                                entriesJson = new JSONArray(responseJson.getString("RAWCB"));

                            } catch (JSONException e) {

                                // a non-JSON reply may mean the session is no longer authorized
                                if (responseText.toString().contains("دخول غير مصرح"))
                                    redirectToLogin();
                                else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");

                                // Every early return closes both pDialog and the mDialog progress
                                // window, so neither stays on screen after a failed load.
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();

                                return;

                            }
                            catch (Exception e) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                showToast("r\n" + responseText);
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }

                            try
                            {
                                // Rows are built into a fresh list and stored in entries only
                                // after all of them parse. A missing key such as docN or am throws
                                // first, and the old list stays in place.
                                ArrayList<AccountDetailsB> newEntries = new ArrayList<AccountDetailsB>();

                                String currency = "";
                                // Reset before the loop so an empty reply leaves it empty rather
                                // than keeping the previous load's value.
                                currencyName = "";

                                for (int i = 0; i < entriesJson.length(); i++) {

                                    currentEntry = entriesJson.getJSONObject(i);
                                    currencyName = currentEntry.getString("curN");
                                    // header row for the first currency group
                                    if(i == 0){
                                        currency = currentEntry.getString("curN");

                                        AccountDetailsB accountDetailB = new AccountDetailsB();
                                        accountDetailB.setDocName("");
                                        accountDetailB.setTheDate("");
                                        accountDetailB.setCurrencyName(currency);
                                        accountDetailB.setDebit(0);
                                        accountDetailB.setCredit(0);
                                        accountDetailB.setMCDebit(0);
                                        accountDetailB.setMCCredit(0);
                                        accountDetailB.setNote("كشف حساب " + currency);

                                        newEntries.add(accountDetailB);
                                    }

                                    // header row whenever the currency changes
                                    if(!currency.toString().equals(currencyName)){
                                        // A header row is added before the first row of each new
                                        // currency. On the first row, currency was just set equal
                                        // to curN, so this check does not add a second header. For
                                        // example, rows in A, A, B produce: header A, A, A, header
                                        // B, B.
                                        currency = currencyName;

                                        AccountDetailsB accountDetailB = new AccountDetailsB();
                                        accountDetailB.setDocName("");
                                        accountDetailB.setTheDate("");
                                        accountDetailB.setCurrencyName(currency);
                                        accountDetailB.setDebit(0);
                                        accountDetailB.setCredit(0);
                                        accountDetailB.setMCDebit(0);
                                        accountDetailB.setMCCredit(0);
                                        accountDetailB.setNote("كشف حساب " + currency);

                                        newEntries.add(accountDetailB);
                                    }

                                    // Each server row maps am to debit, am2 to credit, mc and mc2
                                    // to the MC debit and credit, and n to the note.
                                    AccountDetailsB accountDetailB = new AccountDetailsB();
                                    accountDetailB.setDocName( currentEntry.getString("docN"));
                                    accountDetailB.setTheDate(currentEntry.getString("date"));
                                    accountDetailB.setCurrencyName(currentEntry.getString("curN"));
                                    accountDetailB.setDebit(currentEntry.getDouble("am"));
                                    accountDetailB.setCredit(currentEntry.getDouble("am2"));
                                    accountDetailB.setMCDebit(currentEntry.getDouble("mc"));
                                    accountDetailB.setMCCredit(currentEntry.getDouble("mc2"));
                                    accountDetailB.setNote(currentEntry.getString("n"));

                                    newEntries.add(accountDetailB);
                                }
                                // Counts server rows only, not the header rows added above.
                                // onProgressUpdate later rewrites the label as it adds views.
                                success = entriesJson.length() ;
                                txtCountRecords.setText("" + success);
                                entries = newEntries;
                                hideProgress();
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                                if(success>=0) {
                                    // A new list adapter is built over the new entries each load,
                                    // and linearLst is emptied before the rows are added again.
                                    entryList = new AccountDetailsBList(context, entries);
                                    // Old row views are removed before PrepareListItems adds new
                                    // ones, so a reload does not duplicate rows. entries is
                                    // replaced above for the same reason.
                                    linearLst.removeAllViews();

                                    entryList = new AccountDetailsBList(context, entries);

                                    // Row views and totals are filled in by PrepareListItems
                                    // through its progress and post-execute callbacks, both on the
                                    // main thread.
                                    new ActivityManagementCustomerBalance.PrepareListItems().execute("");

                                }

                            }catch (Exception e) {

                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                                return;
                            }
                        } catch (Exception e) {

                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            return;
                        }

                    }

                });

            } catch (Exception ex) {
                // Failures while building or sending the request reset the row count to 0 and show
                // the error.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                    hideProgress();
                }
                hideProgress();
                txtCountRecords.setText("0");
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }

        }

        @Override
        protected void onPreExecute() {
            // The visible waiting indicator comes from showProgress, which the user cannot cancel.
            // pDialog is created here with a message so the reply handler's dismiss checks can use
            // it.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب كشف الحساب...");
            showProgress(context, "جاري جلب كشف الحساب ...", false);



        }
    }

    /**
     * Its background step only publishes one progress update, so the row views are created in
     * onProgressUpdate on the main thread. Totals and balance are filled afterwards in
     * onPostExecute.
     */
    private class PrepareListItems extends AsyncTask<String, String, String> {

        int itemCount = -1;
        String errorMessage = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Publishing progress is what causes onProgressUpdate to run on the main thread.
                itemCount = 0;
                publishProgress("" + itemCount);
            } catch (Exception ex) {
                errorMessage = ("There's an error, that's all I know right now.. :\n" + ex.getMessage());
            }

            return errorMessage;
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected void onPostExecute(String result) {

            try
            {

                //fill totals
                txtTotalDebit.setText(formatAmount(entryList.getTotalDebit()));
                txtTotalCredit.setText(formatAmount(entryList.getTotalCredit()));

                // A negative balance is shown as its magnitude in red with the first label, a
                // positive one in green with the second, and zero in green with a zero-balance
                // text. For example, -1500.5 is shown as 1,500.5 in red.
                double balance = entryList.getBalance();

                if (balance==0)
                {
                    txtBalance.setText("0 رصيد صفري");
                    txtBalance.setTextColor(Color.parseColor("#00695C"));
                }
                else if (balance<0) {
                    txtBalance.setText("عليكم " + formatAmount(((balance) * -1)));
                    txtBalance.setTextColor(Color.parseColor("#D50000"));
                }
                else {
                    txtBalance.setText("لكم " + formatAmount(balance));
                    txtBalance.setTextColor(Color.parseColor("#00695C"));
                }
            }
            catch (Exception e)
            {
                txtCountRecords.setText("0");
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }

        @Override
        protected void onProgressUpdate(String... text) {
            try
            {
                // One view is added per entry, header rows included, and the count label shows the
                // running number of views added.
                for (int i = 0; i < entryList.getCount(); i++) {
                    View v = entryList.getView(i, null, linearLst);
                    linearLst.addView(v);
                    txtCountRecords.setText("" + (i + 1));
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens a fresh title-less dialog with the given message and keeps it in mDialog. callCancel
     * controls both back-button and outside-touch cancelling.
     */
    public void showProgress(Context context, String msg , boolean callCancel) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView textView = (TextView) mDialog.findViewById(R.id.progress_text);
        textView.setText(msg);
        textView.setVisibility(View.VISIBLE);
        mDialog.setCancelable(callCancel);
        mDialog.setCanceledOnTouchOutside(callCancel);
        mDialog.show();
    }

    /**
     * Clearing mDialog after dismissing makes extra calls harmless, which matters because error
     * paths call this more than once.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * The progress window is closed before the activity is destroyed, so it is not left attached
     * to a finished activity.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }
}
