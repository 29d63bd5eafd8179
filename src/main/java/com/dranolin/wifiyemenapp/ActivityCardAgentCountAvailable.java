/*
 * Lists the card types available to the signed-in agent, with the remaining count of each, as
 * fetched from the server. onCreate builds a custom action bar, wires the back, refresh, search
 * and list listeners, then calls loadData. loadData runs LoadJSONData: onPreExecute shows the
 * shimmer placeholder and a progress dialog, doInBackground creates the JSONClass client, and
 * onPostExecute posts the request and parses the reply into CardAgentRpt rows. Those rows feed
 * both the list adapter and the search suggestions. The listeners and the loader share the fields
 * reports, reportArray, serverClient and confirmDialog.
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardAgentCountAvailable extends AppCompatActivity {

    Context context;
    ListView listView;
    ImageView backButton, refreshButton,searchButton;
    TextView recordCountView, titleView;
    CardAgentCountAvailableList reportAdapter;
    ArrayList<CardAgentRpt> reports;
    JSONClass serverClient;
    private ProgressDialog pDialog;
    JSONObject currentItem;
    JSONArray reportArray;
    ActionBar actionBar;
    boolean isLoading;
    AutoCompleteTextView searchInput;
    /**
     * Holds the text of the last autocomplete suggestion the user picked.
     */
    String selectedName = "";
    public static CardAgentRpt cardAgentRpt;
    /**
     * Both start at -1 and are sent as "code" and "pID" in every request; no method in this class
     * assigns them.
     */
    long code = -1, providerId = -1;
    /**
     * Row count of the last reply that parsed fully; it is the number shown in recordCountView.
     */
    private int success = 0;
    public static String date1, date2, currencyName = "";
    public static int rptNo;
    String screenTitle = "";
    Boolean isSearchVisible = false;
    /**
     * Compares the picked suggestion with each report's main title in list order and scrolls to
     * the first match, so with duplicate titles the earliest row wins; if nothing matches, the
     * list stays where it was.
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


    private ShimmerFrameLayout mShimmerViewContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_count_available);
        try {
            context = this;
            screenTitle = context.getString(R.string.cardCountAvailable);
            // Must run before the listeners below, because it is what assigns backButton,
            // refreshButton and searchInput; if it fails, those fields stay null, the next line
            // throws, and the catch at the end skips the rest of onCreate.
            setupActionBar(true,true);

            mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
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
                        loadData();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });
            // With a threshold of 1, suggestions appear after a single typed character.
            searchInput.setThreshold(1);
            searchInput.setOnItemClickListener(autCLickedName);
            // listView is assigned before loadData runs, because showProgress and hideProgress
            // touch it at once.
            listView = (ListView) findViewById(R.id.lstVData);
            recordCountView = (TextView) findViewById(R.id.txtCountRecords);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The position indexes reports directly, because the adapter is built from
                        // that same list.
                        CardAgentRpt report = reports.get(position);
                        View promptView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
                        ShareClickListener share = new ShareClickListener();
                        share.activity = ActivityCardAgentCountAvailable.this;
                        share.text = report.getMainTitle() + "\n" + report.getSubTitle();
                        CloseClickListener close = new CloseClickListener();
                        close.activity = ActivityCardAgentCountAvailable.this;
                        ((TextView) promptView.findViewById(R.id.txtMessage)).setText(share.text);
                        promptView.findViewById(R.id.imgSend).setOnClickListener(share);
                        promptView.findViewById(R.id.btnOK).setOnClickListener(close);
                        // Only the OK button remains, and the dialog is made non-cancelable, so
                        // back presses and outside taps cannot close it.
                        promptView.findViewById(R.id.btnCancel).setVisibility(View.GONE);
                        // Kept in a field so that CloseClickListener can cancel this dialog later.
                        confirmDialog = new AlertDialog.Builder(context).setView(promptView).create();
                        confirmDialog.setCancelable(false);
                        confirmDialog.show();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // reports is an instance field that starts as null, so each new activity loads once
            // here; after that, only the refresh button reloads.
            if(reports == null)
                loadData();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Creates a new task on every call, since an AsyncTask instance can be executed only once.
     */
    void loadData(){
        try {
            new LoadJSONData().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows the refusal message, then opens the login screen through its intent action. On
     * Lollipop and later it uses a scene-transition bundle plus a slide animation. This activity
     * is not finished and stays on the back stack.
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
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * visible controls the refresh button and showSearch controls the search button; the back
     * button is always shown. The inflated views are stored in fields for onCreate and the loader
     * to use.
     */
    void setupActionBar(Boolean visible,Boolean showSearch) {
        try {

            actionBar = getSupportActionBar();

            try {
                actionBar = getSupportActionBar();
            } catch (Exception ex) {
            }

            // Custom display must be enabled, or the view set at the end of this method is not
            // drawn.
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);

            titleView = (TextView) v.findViewById(R.id.txtTitle);
            titleView.setText(screenTitle);

            searchInput = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) v.findViewById(R.id.imgB);
            refreshButton = (ImageView) v.findViewById(R.id.imgR);
            searchButton = (ImageView) v.findViewById(R.id.imgSearch);
            refreshButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(showSearch ? View.VISIBLE : View.GONE);
            int color = context.getResources().getColor(R.color.white);
            // SRC_ATOP paints white only over the icon's own pixels, so each icon keeps its shape.
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Search mode swaps the title for the input and shows the cancel icon. Leaving
                    // search mode hides the input again but keeps whatever text was typed.
                    isSearchVisible = !isSearchVisible;
                    if(isSearchVisible){
                        searchButton.setImageResource(R.drawable.canecled);
                        titleView.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    }
                    else{
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleView.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });
            actionBar.setCustomView(v);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }


    }

    /**
     * Shows a long, vertically centred toast built from a custom layout. If inflating or showing
     * it throws, it falls back to a plain toast that carries the error text.
     */
    void showToast(String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView text = (TextView) view.findViewById(R.id.txtToastMsg);
            text.setText(msg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    AlertDialog confirmDialog = null;

    /**
     * Locale.US fixes comma grouping and a dot decimal point, with up to four fraction digits and
     * no trailing zeros. For example, 1234567.5 gives "1,234,567.5", 12.0 gives "12" and 0.123456
     * gives "0.1235".
     */
    String formatAmount(double amount) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        decimalFormat.applyPattern("#,###.####");
        return decimalFormat.format(amount);
    }


    /**
     * Hides the list behind the shimmer placeholder and also opens a titleless dialog showing the
     * message. preventLeaving is passed straight to both cancel settings, so the false passed by
     * onPreExecute stops back presses and outside taps from closing the dialog.
     */
    public void showProgress(Context context,
                             String message, boolean preventLeaving) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txt = (TextView) mDialog.findViewById(R.id.progress_text);
        txt.setText(message);
        txt.setVisibility(View.VISIBLE);
        mDialog.setCancelable(preventLeaving);
        mDialog.setCanceledOnTouchOutside(preventLeaving);
        mDialog.show();
    }

    private Dialog mDialog;
    /**
     * Can be called repeatedly because of the null check. Each call restores the list and stops
     * the shimmer, even when no dialog is open.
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
        // Dismisses any open progress dialog before the activity's window goes away.
        hideProgress();
        super.onDestroy();
    }


    /**
     * Its callbacks run in AsyncTask order: onPreExecute and onPostExecute on the UI thread, and
     * doInBackground off it. The only background work is creating the client; the request itself
     * is started from onPostExecute.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {

        String response = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                // If construction throws, serverClient keeps whatever an earlier load left there
                // (null on the first load). The message placed in response becomes the task's
                // result, but onPostExecute does not read its result parameter.
                serverClient = new JSONClass(context);
            } catch (Exception ex) {
                response = "There's an error, that's all I know right now.. :\n" + ex.getMessage();

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // userID and userInfo are sent as strings, and pID and code as numbers. If
                // MainActivity.user is null, this throws, and the outer catch resets the count to
                // 0.
                JSONObject sendObject = new JSONObject();
                sendObject.put("userID", ""+MainActivity.user.getAccountID());
                sendObject.put("pID", providerId);
                sendObject.put("code", code);
                sendObject.put("userInfo", ""+MainActivity.user.getUserInfo());

                // The endpoint is AnApp.anwar followed by "GWACARPR", the same key that names the
                // array in the reply.
                serverClient.AnServerData(Request.Method.POST,AnApp.anwar + "GWACARPR", sendObject, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;

                        try {
                            try {
                                // The reply must be a JSON object whose "GWACARPR" member holds
                                // the rows. getString accepts either a real array or a string that
                                // contains one. Example:
                                // {"GWACARPR":[{"isS":false,"ct":"A","s":"UM","co":25}]}.
                                responseJson = new JSONObject(response);
                                reportArray = new JSONArray();
                                reportArray = new JSONArray(responseJson.getString("GWACARPR"));
                            } catch (JSONException ex) {
                                // When parsing fails, a reply that contains the same Arabic phrase
                                // used in redirectToLogin's message sends the user to login. Any
                                // other failed reply shows an error with the raw reply appended,
                                // unless the reply contains MainActivity.url.
                                if (response.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" +
                                            ((response.toString().contains(MainActivity.url)) ? "" :


                                                    ("\n" + response)));
                                }
                                // pDialog is dismissed only if it is showing; the on-screen
                                // progress is handled by hideProgress.
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                // Only the counter drops to 0; the list and reports from the
                                // previous load remain on screen.
                                recordCountView.setText("0");
                                return;
                            } catch (Exception e) {
                                showToast("Exception Error :\n" + " Convert Data Error  : \n" + "---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                recordCountView.setText("0");
                                return;
                            }

                            // Each load replaces the list entirely; nothing from an earlier load
                            // is kept. The rows are read into a new list first, so a row that
                            // fails leaves the count, reports and the shown list as they were.
                            ArrayList<CardAgentRpt> newReports = new ArrayList<CardAgentRpt>();
                            // Each row needs the keys isS (boolean), ct (string), s (string) and
                            // co (number). A missing or mistyped key throws and jumps to the catch
                            // near the end of the callback.
                            for (int i = 0; i < reportArray.length(); i++) {
                                currentItem = reportArray.getJSONObject(i);
                                CardAgentRpt rptObj = new CardAgentRpt();
                                rptObj.setStop(currentItem.getBoolean("isS"));
                                rptObj.setCardType(currentItem.getString("ct"));
                                // Only the exact value "UM" gets the first label; any other value
                                // gets the second.
                                rptObj.setSysType(currentItem.getString("s").equals("UM") ? "يوزر منجر" : "هوت سبوت");
                                rptObj.setMainTitle(rptObj.getCardType());
                                // The count goes through formatAmount, so a co of 1500 appears as
                                // "1,500" after the Arabic prefix.
                                rptObj.setSubTitle("المتبقي : " + formatAmount(currentItem.getDouble("co")));
                                newReports.add(rptObj);
                            }
                            success = reportArray.length();
                            recordCountView.setText(success+"");

                            if (reports != null) {
                                reports = null;
                            }

                            reports = newReports;

                            // A new adapter is built on every load, and the suggestions come from
                            // the names the adapter's GetSearchListName returns.
                            reportAdapter = new CardAgentCountAvailableList(context, reports);
                            listView.setAdapter(reportAdapter);
                            ArrayAdapter adapterName = new ArrayAdapter(context, android.R.layout.simple_spinner_item, reportAdapter.GetSearchListName());
                            searchInput.setAdapter(adapterName);

                            // A tap on the input opens the full drop-down even before anything is
                            // typed.
                            searchInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchInput.showDropDown();
                                }
                            });
                            listView.setVisibility(View.VISIBLE);

                            hideProgress();
                            // Even a reply that parsed is checked for the login phrase, in which
                            // case the user is redirected after the list has already been filled.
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
                recordCountView.setText("0");
                hideProgress();

            } finally {

                // Clears the flag as soon as onPostExecute returns, whether or not the request
                // path threw.
                isLoading = false;

            }
        }

        @Override
        protected void onPreExecute() {

            // pDialog is set up here, but the progress the user sees comes from the showProgress
            // call below.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات " + screenTitle + "...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري جلب بيانات " + screenTitle + "...", false);
        }


    }

    /**
     * The activity and text fields must be set before the click. The click shares the app name
     * followed by the text through a system chooser.
     */
    static class ShareClickListener implements View.OnClickListener
    {
        ActivityCardAgentCountAvailable activity;
        String text;
        @Override
        public void onClick(View v)
        {
            try {
                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, activity.context.getString(R.string.app_name)+"\n"+text);
                intent.setType("text/plain");
                activity.context.startActivity(Intent.createChooser(intent, "إرسال محتوى رسالة "+ activity.context.getString(R.string.app_name)+" بواسطة"));

            } catch (Exception ex) {
                activity.showToast(ex.getMessage());
            }
        }
    }

    /**
     * The activity field must be set and its confirmDialog created before the click, because the
     * click cancels that dialog.
     */
    static class CloseClickListener implements View.OnClickListener
    {
        ActivityCardAgentCountAvailable activity;

        @Override
        public void onClick(View v)
        {
            activity.confirmDialog.cancel();
        }
    }
}
