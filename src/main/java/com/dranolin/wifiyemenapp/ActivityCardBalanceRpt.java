/*
 * Shows a per-month report of card sales and shipping, loaded from the server and listed one row
 * per month. onCreate builds a custom action bar, wires the back, refresh, list and button
 * listeners, and loads data once while agentRpts is still null. loadData runs LoadJSONData: its
 * background step only builds the JSONClass helper, and onPostExecute posts the request and parses
 * the reply into CardAgentRpt rows inside a Volley callback. While a load runs, showProgress swaps
 * the list for a shimmer placeholder and a dialog, and every exit path calls hideProgress to swap
 * them back. Tapping a row hands that row to the daily report screen through a static field.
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

public class ActivityCardBalanceRpt extends AppCompatActivity {

    Context context;
    /**
     * Both start at -1 and are sent as pID and code in every request; nothing in this class
     * assigns them again.
     */
    long code = -1, pId = -1;
    private ProgressDialog pDialog;
    /**
     * Number of rows in the last parsed response; it is the value shown in countCustomers.
     */
    private int success = 0;
    boolean isLoading;
    String title = "";
    /**
     * Flipped by the search icon; true while the search field replaces the title in the action
     * bar.
     */
    Boolean searchOpen = false;
    /**
     * Holds the dialog last built by showMessageDialog, so that its OK button can cancel it.
     */
    AlertDialog alertDialog = null;
    JSONClass jsonHelper;
    JSONObject currentJson;
    JSONArray jsonArray;
    /**
     * Stays null until the first successful parse. onCreate uses this to decide whether to load,
     * and list clicks index into it by position.
     */
    ArrayList<CardAgentRpt> agentRpts;
    Button btnShow;
    ListView listView;
    CardAgentRptList adapter;

    ActionBar actionBar;
    TextView txtTitle, countCustomers;
    AutoCompleteTextView eTxtSearch;
    ImageView imgB, imgRefresh, imgSearch;
    public static String date1, date2;
    public static int rptNo;
    private ShimmerFrameLayout mShimmerViewContainer;
    public static String currencyName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_balance_rpt);
        try {
            context = this;
            title = context.getString(R.string.rptSells);

            // Must run before the listeners below, because it assigns imgB, imgRefresh and
            // eTxtSearch from the inflated bar; if it fails, those calls throw and the outer catch
            // shows a toast. Here the refresh icon is shown and the search icon is hidden.
            setupActionBar(true, false);
            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);

            imgB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            imgRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Refresh always starts a new load, even when rows are already listed.
                        loadData();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // Suggestions appear after a single typed character.
            eTxtSearch.setThreshold(1);
            listView = findViewById(R.id.lstVData);
            countCustomers = findViewById(R.id.txtCountRecords);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        // The position maps straight into agentRpts because the adapter is built
                        // over that same list.
                        CardAgentRpt cardAgentRpt = agentRpts.get(position);
                        final Intent mIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDBALANCERPTDAILY");
                        // The row is stored before startActivity, so it is already in place when
                        // the daily screen, resolved by the action string above, is launched.
                        ActivityCardBalanceRptDaily.cardAgentRpt = cardAgentRpt;
                        startActivity(mIntent);

                    } catch (Exception e) {

                        showMessageDialog(e.getMessage());
                    }
                }
            });

            btnShow = findViewById(R.id.btnShow);
            btnShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDAGENTCOUNTAVAILABLE"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });


            // The first load happens only when no rows are held yet.
            if (agentRpts == null) loadData();

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Inflates the search-style bar layout and keeps its views in fields; the two flags set the
     * visibility of the refresh and search icons, and all three icons are tinted white.
     */
    void setupActionBar(Boolean isRefreshShow, Boolean isSearchby) {
        try {
            actionBar = getSupportActionBar();
            try {
                actionBar = getSupportActionBar();
            } catch (Exception ex) {
            }

            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

            // No parent is passed; the bar gets its layout parameters from setCustomView.
            View v = inflator.inflate(R.layout.an_actionbar_search, null);

            txtTitle = v.findViewById(R.id.txtTitle);
            txtTitle.setText(title);

            eTxtSearch = v.findViewById(R.id.eTxtSearch);
            imgB = v.findViewById(R.id.imgB);
            imgRefresh = v.findViewById(R.id.imgR);
            imgSearch = v.findViewById(R.id.imgSearch);

            imgRefresh.setVisibility(isRefreshShow ? View.VISIBLE : View.GONE);
            imgSearch.setVisibility(isSearchby ? View.VISIBLE : View.GONE);
            int iconColor = context.getResources().getColor(R.color.white);
            imgB.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            imgSearch.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            imgRefresh.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            imgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    searchOpen = !searchOpen;
                    // When open, the search icon shows the cancel drawable and the field takes
                    // focus; closing restores the title and the search icon.
                    if (searchOpen) {
                        imgSearch.setImageResource(R.drawable.canecled);
                        txtTitle.setVisibility(View.GONE);
                        eTxtSearch.setVisibility(View.VISIBLE);
                        eTxtSearch.requestFocus();
                    } else {
                        imgSearch.setImageResource(R.drawable.search_icon);
                        txtTitle.setVisibility(View.VISIBLE);
                        eTxtSearch.setVisibility(View.GONE);
                    }

                }
            });



            // Set last, so the bar appears with its views already filled, tinted and wired.
            actionBar.setCustomView(v);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }

    }

    /**
     * Shows a non-cancelable custom dialog with the message, an OK button and a share icon; any
     * exception while building it is swallowed without notice.
     */
    void showMessageDialog(final String message) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            Button btnOk = dialogView.findViewById(R.id.btnOK);
            ImageView imgSend = dialogView.findViewById(R.id.imgSend);


            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Context context = ActivityCardBalanceRpt.this.context;
                        // The shared text is the app name, a newline, then the message, for
                        // example "AppName\nTimeout".
                        String messageSuffix = "\n" + message;

                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_TEXT, "" + context.getString(R.string.app_name) + messageSuffix);
                        i.setType("text/plain");
                        context.startActivity(Intent.createChooser(i, "إرسال محتوى رسالة "+ context.getString(R.string.app_name)+" بواسطة"));

                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The OK listener reads the field only after the dialog is shown, so
                    // alertDialog is set by then.
                    alertDialog.cancel();

                }
            });
            txtMessage.setText(message);
            builder.setView(dialogView);
            alertDialog = builder.create();
            // Back press and outside touches do not close it; only OK does.
            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (Exception ex) {

        }
    }

    /**
     * Shows a long toast centred vertically using a custom layout; if inflating or showing it
     * fails, it falls back to a plain toast that carries the error text.
     */
    void showToast(String message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView text = (TextView) layout.findViewById(R.id.txtToastMsg);
            text.setText(message);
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
     * Each call starts a fresh LoadJSONData; the empty string argument is not read by
     * doInBackground.
     */
    void loadData() {

        try {
            new  LoadJSONData().execute("");

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }

    }

    /**
     * Shows the re-login toast and opens the login screen by action string; on API 21 and later it
     * adds a scene transition and slide animations. This activity stays on the back stack.
     */
    void redirectToLogin() {

        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            final Intent mIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(ActivityCardBalanceRpt.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(mIntent);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Set by showProgress and reset to null by hideProgress, so it is non-null only while a
     * progress dialog exists.
     */
    private Dialog mDialog;


    /**
     * Can be called any number of times: the dialog is dismissed only when present. The list is
     * always shown again and the shimmer stopped and hidden.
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

    /**
     * The cancelable flag controls both back-press and outside-touch dismissal of the dialog.
     */
    public void showProgress(final Context context, String msg, boolean cancelable) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        final TextView progressText = mDialog.findViewById(R.id.progress_text);
        progressText.setText(msg);
        progressText.setVisibility(View.VISIBLE);

        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive its window.
        hideProgress();
        super.onDestroy();
    }

    /**
     * The request is sent from onPostExecute on the UI thread, and its result is handled in the
     * Volley callback, not in the task itself.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        /**
         * Starts as the background error text and is later overwritten with the raw server
         * response.
         */
        String errorMsg = null;
        JSONObject jsonResponse = null;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات الوكلاء...");
            pDialog.setCancelable(false);
            // The message is built from title, which onCreate sets from the rptSells string.
            showProgress(context, "جاري جلب بيانات " + title + "...", false);

        }

        /**
         * Creates the JSON helper used for the server request
         */
        protected String doInBackground(String... params) {
            try {
                jsonHelper = new JSONClass(context);
            } catch (Exception ex) {
                // The returned text is not checked by onPostExecute; if jsonHelper is still null,
                // the request call there throws and the outer catch shows this message.
                errorMsg = "There's an error, that's all I know right now.. :" + "\n" + ex.getMessage();
            }
            return errorMsg;
        }

        /**
         * Requests the report from the server and fills the list with the response
         **/
        protected void onPostExecute(String backgroundError) {

            try {
                JSONObject dataToSend = new JSONObject();
                // userID and userInfo are sent as strings, while pID and code go out as numbers.
                dataToSend.put("userID", "" + MainActivity.user.getAccountID());

                dataToSend.put("pID", pId);
                dataToSend.put("code", code);
                dataToSend.put("userInfo", "" + MainActivity.user.getUserInfo());
                // POSTs to AnApp.anwar followed by "GWACSRPT"; the reply arrives as raw text in
                // onSuccessResponse.
                jsonHelper.AnServerData(Request.Method.POST, AnApp.anwar + "GWACSRPT", dataToSend, new JSONClass.VolleyCallback() {

                    @Override
                    public void onSuccessResponse(String result) {
                        // errorMsg now holds the raw reply, and the checks below read it.
                        errorMsg = result;
                        try {
                            try {
                                jsonResponse = new JSONObject(errorMsg);
                                jsonArray = new JSONArray();
                                // The reply must be an object whose "GWACSRPT" key holds the rows;
                                // the value is read as text and then parsed into a JSONArray.
                                jsonArray = new JSONArray(jsonResponse.getString("GWACSRPT"));
                            } catch (JSONException ex) {
                                // A reply that is not the expected JSON is tested for the
                                // unauthorized marker and sends the user to log in; otherwise a
                                // connection toast appears, with the raw text appended unless it
                                // contains MainActivity.url.
                                if (errorMsg.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (errorMsg.toString().contains(MainActivity.url) ? "" : "\n" + errorMsg));
                                }

                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                // Only the count is reset; rows from an earlier load stay in the
                                // list.
                                countCustomers.setText("0");
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :" + "\n" + " Convert Data Error  : " + "\n" + "---_" + ex.getMessage() + "_msg---");
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                countCustomers.setText("0");
                                return;
                            }

                            // The rows are parsed into a new list first. If a row lacks one of
                            // its keys, the count, the list and the old adapter stay as they were.
                            // The list is replaced rather than cleared, so a previous adapter
                            // never sees its backing list change.
                            ArrayList<CardAgentRpt> newRpts = new ArrayList<>();

                               for (int i = 0; i < jsonArray.length(); i++) {
                                currentJson = jsonArray.getJSONObject(i);
                                CardAgentRpt cardAgentRpt = new CardAgentRpt();
                                   // Keys per row: n month number, mn month name, y year, cs and
                                   // ts sell count and total, csh and tsh shipping count and
                                   // total. For n=3 and mn "March", the main title is "3  March"
                                   // with two spaces, and the subtitle is the year as text.
                                   cardAgentRpt.setMonthNo(currentJson.getInt("n"));
                                   cardAgentRpt.setMonthName(currentJson.getString("mn"));
                                   cardAgentRpt.setYear(currentJson.getInt("y"));
                                   cardAgentRpt.setMainTitle(cardAgentRpt.getMonthNo()+ "  " +cardAgentRpt.getMonthName());
                                   cardAgentRpt.setSubTitle(""+ cardAgentRpt.getYear());
                                   cardAgentRpt.setSellCount(currentJson.getDouble("cs"));
                                   cardAgentRpt.setSellTotal(currentJson.getDouble("ts"));
                                   cardAgentRpt.setShipingCount(currentJson.getDouble("csh"));
                                   cardAgentRpt.setShipingTotal(currentJson.getDouble("tsh"));
                                newRpts.add(cardAgentRpt);
                            }

                            // Equal to newRpts.size(), since every array entry adds exactly one
                            // row or the loop throws.
                            success = jsonArray.length();
                            countCustomers.setText("" + success);
                            agentRpts = newRpts;
                            adapter = new CardAgentRptList(context, agentRpts );
                            listView.setAdapter(adapter);
                            // Selecting index getCount() - 1 scrolls the list to its last row.
                            listView.setSelection(adapter.getCount() - 1);
                            listView.setVisibility(View.VISIBLE);
                            hideProgress();

                            // Even after a successful parse, the raw text is checked for the
                            // unauthorized marker and leads to a login redirect.
                            if (errorMsg.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            } else {
                                if (pDialog.isShowing()) pDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            if (pDialog.isShowing()) pDialog.dismiss();
                            hideProgress();
                            // Covers a row with a missing or mistyped key; the count and list keep
                            // their earlier values.
                            showToast("Error onPostExecute :" + "\n" + ex.getMessage().toString());
                        }
                    }
                });

            } catch (Exception ex) {
                // Clears both progress indicators, shows a count of 0 and reports the error when
                // building or sending the request fails.
                if (pDialog.isShowing()) pDialog.dismiss();
                countCustomers.setText("0");
                hideProgress();
                showToast(errorMsg != null ? errorMsg : ex.getMessage());

            } finally {
                // Runs when onPostExecute returns, whether or not the callback has fired yet.
                isLoading = false;
            }

        }
    }

}
