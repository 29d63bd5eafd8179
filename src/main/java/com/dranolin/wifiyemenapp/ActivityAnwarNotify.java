/*
 * Shows the user's notifications in a list fetched from the server, with a custom action bar
 * offering back, refresh and autocomplete search. onCreate wires the bar and list and, on first
 * creation, starts LoadJSONData. Its onPostExecute posts userID, tellNo and userInfo through
 * jclass, and the callback parses the returned array into AnNotify rows. Those rows replace
 * notifies and feed both the list adapter and the search suggestions. showProgress and
 * hideProgress bracket each load with a shimmer placeholder and a message dialog, while onStart
 * fills tellNo from the local database and derives userInfo from device build properties. Tapping
 * a row opens a dialog whose share icon and OK button are handled by ShareClickListener and
 * CloseClickListener.
 */
package com.dranolin.wifiyemenapp;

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

import com.android.volley.Request;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the notification list; most fields are shared state written by the load tasks'
 * callbacks and read by the click listeners.
 */
public class ActivityAnwarNotify extends AppCompatActivity {

    ListView listView;
    Context context;
    private ProgressDialog pDialog;

    /**
     * Created lazily by the first task's doInBackground and reused by every later load.
     */
    JSONClass jclass;
    /**
     * Array from the latest response, reassigned on each successful parse before its rows are
     * copied into AnNotify objects.
     */
    JSONArray items;

    AnNotifyList notifyAdapter;
    /**
     * Null until the first successful load; onCreate starts a load only while it is null, and row
     * clicks and search picks index into it by position.
     */
    ArrayList<AnNotify> notifies;
    /**
     * userInfo is derived once in onStart and kept while non-empty; the three values are read when
     * a task builds its request body.
     */
    public String userName = "", tellNo = "", userInfo = "";

    boolean loading;

    public static boolean isAllCustomer = true;
    TextView recordCount;
    String selectedName = "";

    /**
     * The row being read inside the parse loop, kept as a field rather than a local.
     */
    JSONObject currentItem;

    public DBAdapter db;
    long lastId = -1;
    /**
     * Row count of the last successful load, shown in recordCount.
     */
    private int success = 0;
    String resultMessage = "";
    String title = "";

    /**
     * Toggled by the search icon to swap the title text for the search field.
     */
    Boolean searchVisible = false;
    AutoCompleteTextView searchText;
    TextView titleText;
    ImageView searchButton, backButton, refreshButton;
    ActionBar actionBar;

    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Non-null only between showProgress and hideProgress; hideProgress uses the null check to
     * dismiss at most once.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_anwar_notify);
        try {
            // Set first, because setupActionBar and showToast both go through context.
            context = this;

            title = "إشعاراتي";

            // Must run before the listeners below: backButton, refreshButton and searchText are
            // only assigned inside setupActionBar, so using them earlier would throw and skip the
            // rest of onCreate.
            setupActionBar(true, true);
            // Looked up before loadData, because showProgress starts this container's animation as
            // soon as the task begins.
            mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);

            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            // Refresh starts a fresh LoadJSONData; the rows it parses replace notifies and a new
            // adapter.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                         loadData();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // listView must be assigned before loadData runs, since showProgress hides it and the
            // callback sets its adapter.
            listView = (ListView) findViewById(R.id.lstVData);
            recordCount = (TextView) findViewById(R.id.txtCountRecords);

            // A threshold of 1 makes suggestions appear after the first typed character.
            searchText.setThreshold(1);
            searchText.setOnItemClickListener(autCLickedName);//when click on item,do it

            // Tapping a row opens a modal detail dialog for that notification.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // position maps straight into notifies because the adapter was built from
                        // this same list.
                        AnNotify notify = notifies.get(position);
                        View promptView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
                        ShareClickListener share = new ShareClickListener();
                        share.activity = ActivityAnwarNotify.this;
                        // One string serves as both the dialog text and the shared text: entry
                        // time, title and content on three lines.
                        share.message = notify.enterTime + "\n" + notify.title + "\n" + notify.contentText;
                        CloseClickListener close = new CloseClickListener();
                        close.activity = ActivityAnwarNotify.this;
                        ((TextView) promptView.findViewById(R.id.txtMessage)).setText(share.message);
                        promptView.findViewById(R.id.imgSend).setOnClickListener(share);
                        promptView.findViewById(R.id.btnOK).setOnClickListener(close);
                        // Only OK and share remain; with Cancel hidden and setCancelable(false),
                        // OK via CloseClickListener is the way to close the dialog.
                        promptView.findViewById(R.id.btnCancel).setVisibility(View.GONE);
                        // Stored in the field so CloseClickListener can reach and cancel the
                        // dialog currently showing.
                        alertDialog = new AlertDialog.Builder(context).setView(promptView).create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // Skips the fetch when notifies already holds rows.
            if (notifies == null)
                loadData();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // A new DBAdapter is opened on every start; GetLocalUserInfo fills userName and
            // phoneNo, which are copied into the fields below.
            db = new DBAdapter(context);
            db.GetLocalUserInfo();

            // If db.userName is null, equals throws and the catch reports it, leaving userName and
            // tellNo as they were.
            userName = db.userName.equals("") ? "" : db.userName;
            tellNo = db.phoneNo;

            // device signature built from the lengths of the build properties
            if (userInfo.equals(""))
                userInfo = "700000000" + (Build.BOARD.length() % 10)
                        + (Build.BRAND.length() % 10)
                        + (Build.CPU_ABI.length() % 10)
                        + (Build.DEVICE.length() % 10)
                        + (Build.MANUFACTURER.length() % 10)
                        + (Build.MODEL.length() % 10)
                        + (Build.PRODUCT.length() % 10);

        } catch (Exception e) {
            // Any failure here, such as an unavailable database, only produces a toast; the
            // request is then sent with whatever tellNo and userInfo held.
            showToast(e.getMessage());
        }
    }

    /**
     * Reached when the server reply carries the unauthorized phrase; it opens the login screen by
     * implicit action and does not finish this activity, so it stays underneath.
     */
    void showLoginRequired() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");

            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            startActivity(intent);

        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Handles a pick from the search suggestions by scrolling the list to the matching
     * notification.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedName = parent.getItemAtPosition(position).toString();// مصفوفة بالاسماء فقط

            for (int i = 0; i < notifies.size(); i++) {
                // A row matches only when the suggestion text equals its title, two spaces, then
                // its contentText; the first match wins, and with no match the list does not move.
                if (selectedName.equals(notifies.get(i).title + "  " + notifies.get(i).contentText)) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
    };

    /**
     * Every error path reports through here, so it must not throw: a failure while building the
     * custom toast falls back to a plain system toast carrying the error text.
     */
    void showToast(final String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflated with no parent because the view becomes the toast's own content.
            View customToastroot = inflater.inflate(R.layout.activity_anwar_toast, null);
// Initiate the Toast instance.
            Toast customtoast = new Toast(context);
            TextView tView = ((TextView) customToastroot.findViewById(R.id.txtToastMsg));
            tView.setText(msg);
            customtoast.setDuration(Toast.LENGTH_LONG);
            // Centred vertically with no offset.
            customtoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

// Set custom view in toast.
            customtoast.setView(customToastroot);

            customtoast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The detail dialog currently showing, replaced on each row tap.
     */
    AlertDialog alertDialog = null;

    /**
     * Builds the custom action bar and assigns the bar's view fields; the two flags choose whether
     * the refresh and search icons are shown.
     */
    void setupActionBar(Boolean setRefreshVisible, Boolean setSearchVisible) {
        try {
            // If the theme supplies no support action bar this is null; the next line then throws
            // into the catch and the bar views stay unassigned.
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customBarView = inflater.inflate(R.layout.an_actionbar_search, null);

            titleText = (TextView) customBarView.findViewById(R.id.txtTitle);
            titleText.setText(title);

            searchText = (AutoCompleteTextView) customBarView.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) customBarView.findViewById(R.id.imgB);
            refreshButton = (ImageView) customBarView.findViewById(R.id.imgR);
            searchButton = (ImageView) customBarView.findViewById(R.id.imgSearch);

            refreshButton.setVisibility(setRefreshVisible ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(!setSearchVisible ? View.GONE : View.VISIBLE);

            // The same white tint is applied to all three icons so they match the bar's title.
            int color = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            // Each tap flips searchVisible and swaps the title for the search field; the icon
            // image changes to show which state is active.
            searchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchVisible = !searchVisible;

                    if (searchVisible) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchText.setVisibility(View.VISIBLE);
                        // Focusing the field lets the user start typing straight away.
                        searchText.requestFocus();
                    } else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchText.setVisibility(View.GONE);
                    }
                }
            });

            actionBar.setCustomView(customBarView);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Each call starts a new LoadJSONData; the empty argument is not read by doInBackground.
     */
    void loadData() {
        try {
            new LoadJSONData().execute("");
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Fetches the notification list: onPreExecute shows progress, doInBackground only ensures
     * jclass exists, and onPostExecute sends the request whose callback parses rows and updates
     * the list, count and search suggestions.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {

        String result = null;
        JSONObject responseJson = null;

        @Override
        protected void onPreExecute() {
            // pDialog is kept so the later isShowing checks can dismiss it; the visible progress
            // comes from showProgress.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب إشعـاراتي ...");
            pDialog.setCancelable(false);

            //الواسطة أدناه لإظهار أنيمشن خاص بالتحميل من خلاله
            showProgress(context, "جاري جلب إشعـاراتي ...", false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The only background work is creating jclass; result stays null unless the
                // constructor throws.
                if (jclass == null)
                    jclass = new JSONClass(context);

            } catch (Exception e) {
                // This message is passed to onPostExecute, but the callback replaces result with
                // the server reply before it is read.
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                MainActivity.db.GetLocalUserInfo();//newFunction ,that use to get the id to get data only for this id user


                this.result = result;

                JSONObject json = new JSONObject();
                // userID is sent as text, "-1" when MainActivity.user is null; tellNo and userInfo
                // are read as they stand when this runs.
                json.put("userID", (MainActivity.user != null ? MainActivity.user.getAccountID() : -1L) + "");
                json.put("tellNo", tellNo);
                json.put("userInfo", userInfo);

                // The endpoint name is appended to the base address held in AnApp.anwar.
                String url = AnApp.anwar + "GUAND";

                // If jclass is still null because its creation failed, this call throws into the
                // outer catch, which shows the error and zeroes the count.
                jclass.AnServerData(Request.Method.POST, url, json, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        try {
                            // The assignment inside the argument stores the raw reply first, so
                            // the error branch can still inspect it when parsing fails.
                            responseJson = new JSONObject(
                                    LoadJSONData.this.result = result);

                            items = new JSONArray();
                            // getString turns the GUAND value into text whether the server sent a
                            // nested array or an array encoded as a string, and that text is then
                            // parsed as the array.
                            items = new JSONArray("" + responseJson.getString("GUAND"));
                        } catch (JSONException e) {
                            try {
                                // A reply with the unauthorized phrase sends the user to login;
                                // any other reply is shown in a toast, with the raw text appended
                                // unless it mentions MainActivity.url.
                                if (LoadJSONData.this.result.contains("دخول غير مصرح")) {

                                    hideProgress();
                                    showLoginRequired();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"
                                            + (LoadJSONData.this.result.toString().contains(MainActivity.url) ? "" : "\n" + LoadJSONData.this.result)
                                    );
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                                hideProgress();
                                // On failure the count reads 0, while the list keeps the rows from
                                // the previous load.
                                recordCount.setText("0");
                            } catch (Exception e1) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e1.getMessage().toString());
                            }
                            return;
                        } catch (Exception ex) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_"
                                        + ex.getMessage()
                                        + "_msg---"
                                );

                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                recordCount.setText("0");
                            } catch (Exception e1) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e1.getMessage().toString());
                            }
                            return;
                        }

                        try {
                            // The rows are parsed into a new list, which replaces notifies only
                            // once every row has been read.
                            ArrayList<AnNotify> newNotifies = new ArrayList<>();

                            // An empty array gives zero rows, so the list is cleared and the count
                            // shows 0.
                            for (int i = 0; i < items.length(); i++) {
                                currentItem = items.getJSONObject(i);
                                AnNotify notifyItem = new AnNotify();

                                // getString throws if a row lacks t, txt, eT or shT, sending
                                // control to the catch below before notifies is replaced.
                                notifyItem.title = currentItem.getString("t");
                                notifyItem.contentText = currentItem.getString("txt");
                                notifyItem.enterTime = currentItem.getString("eT");

                                // isSh must be a boolean or the text true or false, otherwise
                                // getBoolean throws.
                                notifyItem.isShown = currentItem.getBoolean("isSh");
                                notifyItem.shownTime = currentItem.getString("shT");

                                newNotifies.add(notifyItem);
                            }

                            success = items.length();

                            // For example, a reply holding 5 rows sets success to 5 and shows "5".
                            recordCount.setText(success + "");

                            notifies = newNotifies;
                            // A new adapter is built for each load rather than updating the old
                            // one.
                            notifyAdapter = new AnNotifyList(context, notifies);
                            listView.setAdapter(notifyAdapter);

                            // The selection target is the last index, at the end of the list.
                            listView.setSelection(notifyAdapter.getCount() - 1);

                            // Suggestions come from the adapter's name list and must match the
                            // title-and-content form that autCLickedName compares against.
                            ArrayAdapter<String> adapterOfNames = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_item, notifyAdapter.GetNotifyListName());

                            searchText.setAdapter(adapterOfNames);
                            // Tapping the field opens the full suggestion list even before
                            // anything is typed.
                            searchText.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    searchText.showDropDown();
                                }
                            });

                            // Progress is hidden before the login check so the shimmer does not
                            // stay over the list.
                            hideProgress();

                            if (resultMessage.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                showLoginRequired();
                                return;
                            }

                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            if (success >= 0) {
                                resultMessage.toString().replace("\n", " ").toString().contains("بنجاح");
                            }
                        } catch (Exception e) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });

            } catch (Exception e) {
                // Covers failures while building the request, including a null jclass or
                // MainActivity.db.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                recordCount.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            } finally {
                // Clears loading once onPostExecute returns, whether or not the callback has run
                // by then.
                loading = false;
            }
        }
    }

    /**
     * Follows the same request, parsing and error steps as LoadJSONData, with only its progress
     * message differing; it posts to the same GUAND endpoint and reads the same row keys.
     */
    private class LoadJSONDataSendNotifyData extends AsyncTask<String, String, String> {

        String result = null;
        JSONObject responseJson = null;

        @Override
        protected void onPreExecute() {
            // As in LoadJSONData, pDialog exists for the isShowing checks while showProgress
            // provides what the user sees.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب الإشعارات المرسلة ...");
            pDialog.setCancelable(false);

            //الواسطة أدناه لإظهار أنيمشن خاص بالتحميل من خلاله
            showProgress(context, "جاري جلب الإشعارات المرسلة ...", false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (jclass == null)
                    jclass = new JSONClass(context);

            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                MainActivity.db.GetLocalUserInfo();//newFunction ,that use to get the id to get data only for this id user


                // Overwritten by the reply inside the callback before the error branch reads it.
                this.result = result;

                JSONObject json = new JSONObject();
                json.put("userID", (MainActivity.user != null ? MainActivity.user.getAccountID() : -1L) + "");
                json.put("tellNo", tellNo);
                json.put("userInfo", userInfo);

                String url = AnApp.anwar + "GUAND";

                jclass.AnServerData(Request.Method.POST, url, json, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        try {
                            // The reply is stored before parsing so the error branch can search it
                            // for the unauthorized phrase.
                            responseJson = new JSONObject(
                                    LoadJSONDataSendNotifyData.this.result = result);

                            items = new JSONArray();
                            items = new JSONArray("" + responseJson.getString("GUAND"));
                        } catch (JSONException e) {
                            try {
                                if (LoadJSONDataSendNotifyData.this.result.contains("دخول غير مصرح")) {

                                    hideProgress();
                                    showLoginRequired();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"
                                            + (LoadJSONDataSendNotifyData.this.result.toString().contains(MainActivity.url) ? "" : "\n" + LoadJSONDataSendNotifyData.this.result)
                                    );
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                                hideProgress();
                                recordCount.setText("0");
                            } catch (Exception e1) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e1.getMessage().toString());
                            }
                            return;
                        } catch (Exception ex) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_"
                                        + ex.getMessage()
                                        + "_msg---"
                                );

                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                recordCount.setText("0");
                            } catch (Exception e1) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e1.getMessage().toString());
                            }
                            return;
                        }

                        try {
                            ArrayList<AnNotify> newNotifies = new ArrayList<>();

                            for (int i = 0; i < items.length(); i++) {
                                currentItem = items.getJSONObject(i);
                                AnNotify notifyItem = new AnNotify();

                                notifyItem.title = currentItem.getString("t");
                                notifyItem.contentText = currentItem.getString("txt");
                                notifyItem.enterTime = currentItem.getString("eT");

                                notifyItem.isShown = currentItem.getBoolean("isSh");
                                notifyItem.shownTime = currentItem.getString("shT");

                                newNotifies.add(notifyItem);
                            }

                            success = items.length();

                            recordCount.setText(success + "");

                            // notifies is replaced only after every row has parsed, so a bad row
                            // leaves the previous list showing.
                            notifies = newNotifies;
                            notifyAdapter = new AnNotifyList(context, notifies);
                            listView.setAdapter(notifyAdapter);

                            listView.setSelection(notifyAdapter.getCount() - 1);

                            ArrayAdapter<String> adapterOfNames = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_item, notifyAdapter.GetNotifyListName());

                            searchText.setAdapter(adapterOfNames);
                            searchText.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    searchText.showDropDown();
                                }
                            });

                            hideProgress();

                            if (resultMessage.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                showLoginRequired();
                                return;
                            }

                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            if (success >= 0) {
                                resultMessage.toString().replace("\n", " ").toString().contains("بنجاح");
                            }
                        } catch (Exception e) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });

            } catch (Exception e) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                recordCount.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            } finally {
                loading = false;
            }
        }
    }

    /**
     * Swaps the list for the shimmer placeholder and shows an untitled dialog with the given
     * message; both tasks pass cancelable as false so the user cannot dismiss it mid-load.
     */
    public void showProgress(Context context, String message,
                             boolean cancelable) {

        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();

        // A new Dialog is created on each call and kept in mDialog for hideProgress.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressHeader = (TextView) mDialog.findViewById(R.id.progress_text);

        progressHeader.setText(message);
        progressHeader.setVisibility(View.VISIBLE);
        // The same flag governs the back key and outside touches.
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);

            mDialog.show();
            return;
    }

    /**
     * Safe to call more than once: the null check dismisses the dialog only once, and the list and
     * shimmer are reset every time.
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
        // Dismissing the progress dialog before the activity is destroyed keeps it from staying
        // attached to a finished activity's window.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Share handler for the detail dialog; activity and message are set by the row-click code
     * before the listener is attached.
     */
    static class ShareClickListener implements View.OnClickListener {
        ActivityAnwarNotify activity;
        String message;

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);

                // The shared text is the app name on its own line, followed by the dialog's
                // message.
                intent.putExtra(Intent.EXTRA_TEXT,
                        activity.context.getString(R.string.app_name) + "\n"
                        + message
                );

                // Plain text lets any app that accepts text appear in the chooser.
                intent.setType("text/plain");
                // The chooser always lets the user choose a target app, with a title built from
                // the app name.
                activity.context.startActivity(Intent.createChooser(intent, "إرسال محتوى رسالة " + activity.context.getString(R.string.app_name) + " بواسطة"));
            } catch (Exception ex) {
                activity.showToast(ex.getMessage());
            }
        }
    }

    /**
     * OK handler for the detail dialog; activity must be set before a click, or the lookup below
     * throws.
     */
    static class CloseClickListener implements View.OnClickListener {
        ActivityAnwarNotify activity;

        @Override
        public void onClick(View v) {
            // Cancels whichever dialog the activity's alertDialog field holds at click time, which
            // is the one just opened.
            activity.alertDialog.cancel();
        }
    }
}
