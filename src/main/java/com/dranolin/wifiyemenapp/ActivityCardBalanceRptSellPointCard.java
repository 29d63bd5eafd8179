/*
 * Shows the card sales of one sell point for the date in the static cardAgentRpt, one row per
 * returned item, titled by card type. onCreate builds a custom action bar with back, refresh and
 * search controls, then loadData runs LoadJSONData. That task shows a shimmer and a progress
 * dialog, creates the server helper in the background, and on the UI thread posts the user, date,
 * account and sell point name to the report endpoint. The callback parses the reply into
 * CardAgentRpt rows that copy their date and customer fields from the parent, puts them in a new
 * list adapter and feeds the search dropdown. On errors the progress is hidden and a toast is
 * shown; a reply holding the unauthorized phrase opens the login screen.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardBalanceRptSellPointCard extends AppCompatActivity {
    public static int rptNo=0;
    public static String date1,date2,currencyName="";
    /**
     * Parent report row for the sell point and date being detailed. It must be set before this
     * activity is created, because onCreate builds the title from it and each request and row
     * copies its date, account and customer fields. If it is null, the title step throws and the
     * rest of onCreate's setup is skipped with a toast.
     */
    public static CardAgentRpt cardAgentRpt;
    AutoCompleteTextView searchText;
    Context context;
    ListView listView;
    ImageView refreshButton, backButton, searchButton;
    TextView countText;
    private Dialog mDialog;
    //shimmer
    private ShimmerFrameLayout mShimmerViewContainer;

    /**
     * Rows from the latest successful load; it stays null until one completes and is then replaced
     * as a whole, never appended to.
     */
    ArrayList<CardAgentRpt> reports;

    CardAgentRptList adapter;
    private ProgressDialog pDialog;
    boolean loading;

    JSONClass serverData;
    JSONObject currentItem;
    JSONArray items;

    ActionBar actionBar;
    TextView titleText;

    String selectedName = "";
    /**
     * code and parentId are posted as code and pID with every request; nothing in this class
     * changes them from -1.
     */
    long code = -1;
    long parentId = -1;

    private int success = 0;
    String title = "";

    /**
     * Tracks whether the action bar shows the search field instead of the title; each
     * search-button click flips it.
     */
    Boolean searchOpen = false;
    /**
     * Jumps the list to the first report whose main title equals the picked suggestion text; if
     * none matches, the list stays where it is, and any exception becomes a toast.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                selectedName = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < reports.size(); i++) {
                    if (selectedName.equals(reports.get(i).getMainTitle())) {
                        listView.setSelection(i);
                        break;
                    }
                }
            } catch (Exception ex) {
                showToast(ex.getMessage());
            }
        }
    };




    /**
     * Inflates the custom action bar layout and binds the title, search field and three icon
     * buttons to fields. onCreate attaches the back and refresh handlers afterwards, so this must
     * run first, and it reads context, so context must already be set. The two flags only show or
     * hide the refresh and search icons.
     */
    void setupActionBar(Boolean visableRefreshButton, Boolean visableSearchButton ){
        try{
            actionBar = getSupportActionBar();
            try {
                actionBar = getSupportActionBar();
            } catch (Exception ex) {
            }
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);

            titleText = ((TextView)v.findViewById(R.id.txtTitle));
            titleText.setText(title);

            searchText = ((AutoCompleteTextView) v.findViewById(R.id.eTxtSearch));

            backButton = ((ImageView) v.findViewById(R.id.imgB));
            refreshButton = ((ImageView) v.findViewById(R.id.imgR));
            searchButton = ((ImageView) v.findViewById(R.id.imgSearch));

            refreshButton.setVisibility(visableRefreshButton ? View.VISIBLE : View.GONE);

            searchButton.setVisibility(visableSearchButton ? View.VISIBLE : View.GONE);
            // Tints all three icons with the white color resource, drawn over their own pixels
            // through SRC_ATOP.
            int color = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening swaps the title for the search field and focuses it; closing
                    // restores the title but leaves any typed text in the field.
                    searchOpen = !searchOpen;

                    if (searchOpen) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchText.setVisibility(View.VISIBLE);
                        searchText.requestFocus();
                    } else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchText.setVisibility(View.GONE);
                    }
                }
            });

            actionBar.setCustomView(v);
        }catch (Exception ex){
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows msg in a custom layout, vertically centered, for the long duration; if inflating or
     * showing it fails, a plain toast reports that failure's message instead.
     */
    void showToast(String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);

            TextView text = (TextView) layout.findViewById(R.id.txtToastMsg);
            text.setText(msg);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a fresh LoadJSONData task, since an AsyncTask instance can run only once, so each
     * refresh needs a new one.
     */
    void loadData() {
        try {
            new LoadJSONData().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows the unauthorized message and opens the login screen through an implicit intent action;
     * this activity is not finished, so it stays on the back stack. On API 21 and later the launch
     * uses scene-transition options, and the slide animations are then set as the pending
     * transition.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ActivityCardBalanceRptSellPointCard.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(intent);
            }
        }
        catch (Exception ex){
            showToast(ex.getMessage());
        }
    }

    /**
     * Undoes showProgress: dismisses and clears mDialog, so a repeat call skips the dismiss, then
     * shows the list and stops and hides the shimmer. It runs on every response path and again in
     * onDestroy.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_balance_rpt_sell_point_card);
        try {
            context = this;
            // The title has two lines: a fixed prefix with the customer name, then the report
            // date.
            title = "مبيعـات "+cardAgentRpt.getCustomerName()+"\n"+cardAgentRpt.getTheDate();
            setupActionBar(true, true);

            // The shimmer and the list must be bound before loadData, because showProgress hides
            // the list and starts the shimmer at once.
            mShimmerViewContainer = ((ShimmerFrameLayout) findViewById(R.id.shimmer_view_container));

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        loadData();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // Suggestions appear after one typed character; the list behind them is set only after
            // a load succeeds.
            searchText.setThreshold(1);
            searchText.setOnItemClickListener(autCLickedName);

            listView = ((ListView) findViewById(R.id.lstVData));
            countText = ((TextView) findViewById(R.id.txtCountRecords));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                }
            });

            // reports is an instance field, so on a fresh activity it is always null and the first
            // load starts here.
            if (reports == null)
                loadData();

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }

    }

    AlertDialog dialog = null;

    /**
     * Runs one report load. onPreExecute and onPostExecute run on the UI thread, and only the
     * JSONClass construction runs in the background. response starts null and is non-null after
     * doInBackground only when that construction threw, so onPostExecute's result then carries the
     * error text.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String response = null;
        JSONObject responseJson = null;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات الوكلاء...");
            pDialog.setCancelable(false);
            // Hides the list, starts the shimmer and opens a non-cancelable dialog naming the
            // title; each completion path below calls hideProgress to undo it.
            showProgress(context, "جاري جلب بيانات " + title + "...", false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // If this throws, serverData keeps its earlier value, which is null on the first
                // load, so the request call in onPostExecute throws and its catch shows the error
                // text returned here.
                serverData = new JSONClass(context);
            } catch (Exception ex) {
                response = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The request body holds the signed-in user's account ID and info from
                // MainActivity.user, the fixed code and pID, and the parent row's date, account ID
                // and customer name as sellPointName.
                JSONObject postData = new JSONObject();
                postData.put("userID", "" + MainActivity.user.getAccountID());

                postData.put("pID", parentId);
                postData.put("code", code);
                postData.put("userInfo", "" + MainActivity.user.getUserInfo());

                postData.put("theDate", cardAgentRpt.getTheDate());
                postData.put("accountID", cardAgentRpt.getAccountID());
                postData.put("sellPointName",cardAgentRpt.getCustomerName());

                // The endpoint name is appended to the base address in AnApp.anwar, and the same
                // name is the reply key that holds the item array.
                String url = AnApp.anwar + "GWACSRPTSCT";
                serverData.AnServerData(Request.Method.POST, url, postData, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            // The reply must be a JSON object whose GWACSRPTSCT value is a string
                            // containing a JSON array; any other reply, such as plain error text,
                            // raises JSONException and takes the branch below.
                            responseJson = new JSONObject(response);

                            items = new JSONArray();
                            items = new JSONArray(responseJson.getString("GWACSRPTSCT"));
                        } catch (JSONException jsonEx) {
                            try {
                                // A reply with the fixed unauthorized phrase goes to the login
                                // screen. Any other unparsable reply is appended to the generic
                                // toast unless it contains MainActivity.url, in which case only
                                // the generic message is shown.
                                if (response.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (response.toString().contains(MainActivity.url) ? "" : "\n" + response));
                                if (pDialog.isShowing())
                                    pDialog.dismiss();

                                hideProgress();

                                countText.setText("0");
                            } catch (Exception cDex) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + cDex.getMessage().toString());
                            }
                            // Returning here leaves reports, the adapter and the search
                            // suggestions from the previous load untouched; only the count is
                            // reset to 0.
                            return;

                        } catch (Exception ex) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();

                                hideProgress();

                                countText.setText("0");
                            } catch (Exception cDex) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + cDex.getMessage().toString());
                            }
                            return;
                        }
                        try {
                            ArrayList<CardAgentRpt> newReports = new ArrayList<CardAgentRpt>();

                            // Date, account, customer and phone come from the parent cardAgentRpt.
                            // Only the stop flag, type and four figures are read per item. A
                            // missing key throws and skips the updates below, so the old count and
                            // list stay shown.
                            for (int i = 0; i < items.length(); i++) {
                                currentItem = items.getJSONObject(i);

                                CardAgentRpt card = new CardAgentRpt();
                                // Every row gets the parent's month, year, date and day name, so
                                // rows differ only in the per-item fields read below.
                                card.setMonthNo(cardAgentRpt.getMonthNo());
                                card.setMonthName(cardAgentRpt.getMonthName());
                                card.setYear(cardAgentRpt.getYear());
                                card.setTheDate(cardAgentRpt.getTheDate());
                                card.setDayName(cardAgentRpt.getDayName());

                                card.setAccountID(cardAgentRpt.getAccountID());
                                card.setCustomerName( cardAgentRpt.getCustomerName());

                                card.setTellNo(cardAgentRpt.getTellNo());
                                card.setStop(currentItem.getBoolean("isS"));
                                card.setCardType(currentItem.getString("ct"));
                                // A value of s equal to UM gives the first fixed label; any other
                                // value, for example HS, gives the second.
                                card.setSysType(currentItem.getString("s").equals("UM")?"يوزر منجر":"هوت سبوت");
                                // The card type becomes the row title, which the search handler
                                // compares against the picked suggestion.
                                card.setMainTitle(card.getCardType());
                                card.setSubTitle(card.getSysType());
                                // The four figures are read with getDouble, which also accepts
                                // numeric strings and throws on anything else.
                                card.setSellCount(currentItem.getDouble("cs"));
                                card.setSellTotal(currentItem.getDouble("ts"));

                                card.setShipingCount(currentItem.getDouble("csh"));
                                card.setShipingTotal(currentItem.getDouble("tsh"));
                                newReports.add(card);
                            }

                            // The item count is shown as the record count.
                            success = items.length();
                            countText.setText("" + success);
                            reports = newReports;
                            // A new adapter is built for each load instead of updating the old
                            // one, and its search names become the suggestion dropdown.
                            adapter = new CardAgentRptList(context, reports);
                            listView.setAdapter(adapter);
                            ArrayAdapter<String> searchArrayList = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, adapter.GetSearchListName());

                            searchText.setAdapter(searchArrayList);

                            // Tapping the search field opens the full suggestion list without
                            // typing.
                            searchText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    searchText.showDropDown();
                                }
                            });

                            listView.setVisibility(View.VISIBLE);
                            hideProgress();

                            // A reply that parsed as data is still checked for the unauthorized
                            // phrase; if it is found, the new rows stay loaded while the login
                            // screen opens.
                            if (response.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            } else {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                countText.setText("0");
                hideProgress();
                showToast(result != null ? result : "Error onPostExecute :\n" + ex.getMessage());
            } finally {
                // loading is cleared here whether or not building and sending the request
                // succeeded.
                loading = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog and stops the shimmer before the activity goes away.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Each call builds a new dialog from the progress layout and keeps it in mDialog for
     * hideProgress. With canCancel false, as LoadJSONData passes, back presses and outside taps do
     * not close it.
     */
    public void showProgress(Context ctx, String msg, boolean canCancel) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();

        mDialog = new Dialog(ctx);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        final TextView progressText = (TextView) mDialog.findViewById(R.id.progress_text);
        progressText.setText(msg);
        progressText.setVisibility(View.VISIBLE);
        mDialog.setCancelable(canCancel);
        mDialog.setCanceledOnTouchOutside(canCancel);
        mDialog.show();
    }
}
