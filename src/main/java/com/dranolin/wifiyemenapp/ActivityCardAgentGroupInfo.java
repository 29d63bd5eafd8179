/*
 * Shows the card agent groups fetched from the server in a list, lets the user jump to a group by
 * picking its name in an autocomplete search field, and opens ActivityCardAgentGroupData to add a
 * group or edit the tapped one. onCreate builds the custom action bar and wires listeners, and
 * onStart and the refresh button call loadGroups, which runs LoadJSONData. Its onPreExecute shows
 * the shimmer and a progress dialog, doInBackground does no work, and onPostExecute sends a POST
 * through JSONClass. The success callback parses the reply's "GCGI" array into Group objects, then
 * sets the count, the list adapter and the search suggestions before hiding the progress. The
 * detail screen gets its mode and group through static fields of ActivityCardAgentGroupData, not
 * through intent extras.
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
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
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

public class ActivityCardAgentGroupInfo extends AppCompatActivity {
    ActionBar actionBar;
    Context context;
    TextView titleView;
    AutoCompleteTextView searchInput;
    ImageView backButton, refreshButton, searchButton, addButton;
    ListView listView;
    private Dialog mDialog;
    private ProgressDialog pDialog;
    TextView recordCountView;
    JSONClass dataClient;
    ArrayList<Group> groups;
    JSONArray groupsJson;
    JSONObject currentGroupJson;
    GroupList groupAdapter;
    String selectedName = "";
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Sent as "code" in each request; this class assigns it nowhere else, so every request sends
     * -1, and parentId below is the same.
     */
    long groupCode = -1;
    long parentId = -1;
    /**
     * Holds the number of groups in the last parsed reply, which is what recordCountView shows.
     */
    private int success = 0;
    String resultMessage = "";
    boolean reloadFlag = false;
    String title = "";
    /**
     * True while the search field is shown in place of the title; only the search button's
     * listener flips it.
     */
    Boolean searchVisible = false;
    /**
     * Assigns titleView, searchInput, backButton, refreshButton and searchButton from the inflated
     * view, and onCreate adds listeners to these fields afterwards, so it must run first, after
     * context is set. If it throws, only a toast is shown and the fields stay null, so onCreate's
     * later listener setup throws into its own catch.
     */
    void setupActionBar(Boolean showRefresh, Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.an_actionbar_search, null);
            titleView = (TextView) view.findViewById(R.id.txtTitle);
            titleView.setText(title);
            searchInput = (AutoCompleteTextView) view.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) view.findViewById(R.id.imgB);
            refreshButton = (ImageView) view.findViewById(R.id.imgR);
            searchButton = (ImageView) view.findViewById(R.id.imgSearch);

            refreshButton.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(showSearch ? View.VISIBLE : View.GONE);

            int color = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips the state; while it is open the icon becomes the cancel image
                    // and the field takes focus.
                    searchVisible = !searchVisible ;
                    if(searchVisible) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleView.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    } else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleView.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });
            actionBar.setCustomView(view);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    /**
     * Kept in a field so the OK button's listener can cancel the dialog; each showAlertDialog call
     * replaces it.
     */
    AlertDialog messageDialog = null;
    /**
     * Builds a dialog that cannot be cancelled by back or outside touch, so only the OK button
     * closes it; the send icon shares the message as plain text through a chooser.
     */
    void showAlertDialog(final String value) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            View view = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView textView = (TextView) view.findViewById(R.id.txtMessage);
            Button button = (Button) view.findViewById(R.id.btnOK);
            ImageView imgSend = view.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name on its own line followed by the message.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + value);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.cancel();
                }
            });
            textView.setText(value);

            builder.setView(view);
            messageDialog = builder.create();
            messageDialog.setCancelable(false);
            messageDialog.show();

        } catch (Exception ex) {
        }
    }

    /**
     * An AsyncTask instance can be executed only once, so each load creates a new LoadJSONData;
     * the "" argument is not read by doInBackground.
     */
    void loadGroups() {
        try {
            new LoadJSONData().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows the message in a custom layout centred vertically for the long duration; if inflating
     * or showing it throws, a standard toast with the error text is shown instead.
     */
    void showToast(String value) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast, null);
            TextView text = view.findViewById(R.id.txtToastMsg);
            text.setText(value);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
        } catch (Exception exx) {
            Toast.makeText(context, "Show Toast Error :\n" + exx.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the login screen through its action string, with a scene transition and slide
     * animations on Lollipop and later; this activity is not finished, so it stays on the back
     * stack.
     */
    void goToLogin() {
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
     * Dismisses and clears the progress dialog only when one exists, so repeated calls do not
     * dismiss it twice, then shows the list again and stops the shimmer.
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
        setContentView(R.layout.activity_card_agent_group_info);
        try {
            // Set before setupActionBar, which uses context to get the inflater.
            context = this;
            titleView = (TextView) findViewById(R.id.txtTitle);
            title = context.getString(R.string.groupPricing);
            setupActionBar(true, true);

            // Sets a static flag on CardTypeList, so the value is shared with every screen that
            // reads it.
            CardTypeList.isSell = true;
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
                    try {
                        reloadFlag = !reloadFlag;
                        loadGroups();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            // Suggestions appear from the first typed character.
            searchInput.setThreshold(1);//will start working from first character
            searchInput.setOnItemClickListener(autCLickedName);
            addButton = (ImageView) findViewById(R.id.imgAdd);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, ActivityCardAgentGroupData.class);
                        // The detail screen reads these static fields after it starts, so they
                        // must be set before startActivity; a null group with isAdd true marks a
                        // new group.
                        ActivityCardAgentGroupData.isAdd = true;
                        ActivityCardAgentGroupData.group = null;
                        startActivity(intent);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            listView = (ListView) findViewById(R.id.lstVData);
            recordCountView = (TextView) findViewById(R.id.txtCountRecords);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        Intent intent = new Intent(context, ActivityCardAgentGroupData.class);
                        ActivityCardAgentGroupData.isAdd = false;
                        // Position i matches groups because the adapter is built from this same
                        // list.
                        ActivityCardAgentGroupData.group = groups.get(i);
                        startActivity(intent);
                    } catch (Exception ex) {
                        showAlertDialog(ex.getMessage());
                    }
                }
            });

            // One client is created per activity instance and reused by every load.
            if (dataClient == null) {
                dataClient = new JSONClass(context);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState,
                                    PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }
    @Override
    protected void onDestroy() {
        // Closes any open progress dialog before the activity goes, so it is not left showing on a
        // destroyed window.
        hideProgress();
        super.onDestroy();
    }
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs each time the activity becomes visible, so returning from the detail screen
            // reloads the list.
            loadGroups();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    /**
     * Hides the list behind the shimmer and shows a title-less dialog with the message; the
     * context argument is used for the dialog instead of the field.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        // A dialog left from an earlier call is dismissed before the field is overwritten, so no
        // open dialog loses its reference.
        if (mDialog != null) {
            mDialog.dismiss();
        }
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
    
    private class LoadJSONData extends AsyncTask<String, String, String> {

        String responseText = null;
        JSONObject responseJson = null;

        /**
         * Returns the field's initial null, so onPostExecute receives null and the request itself
         * is started there, on the main thread.
         */
        @Override
        protected String doInBackground(String... strings) {
            return responseText;
        }
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String response_result) {
            try {
                responseText = response_result;
                JSONObject parmeters = new JSONObject();
                // The user ID and user info are sent as strings by concatenating with "", while
                // pID and code go as numbers.
                parmeters.put("userID", "" + MainActivity.user.getAccountID());
                parmeters.put("pID", parentId);
                parmeters.put("code", groupCode);
                parmeters.put("userInfo", "" + MainActivity.user.getUserInfo());
                dataClient.AnServerData(Request.Method.POST, AnApp.anwar + "GCGI", parmeters, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        try {
                            responseText = result;
                            try {
                                responseJson = new JSONObject(responseText);
                                groupsJson = new JSONArray();
                                // The reply must be a JSON object whose "GCGI" value parses as a
                                // JSON array; any parse failure here goes to the JSONException
                                // branch below.
                                groupsJson = new JSONArray(responseJson.getString("GCGI"));
                            } catch (JSONException ex) {
                                // A reply that is not the expected JSON and contains the
                                // unauthorized-access text sends the user to login; any other
                                // reply shows the connection error toast, with the raw reply
                                // appended unless it contains MainActivity.url.
                                if (responseText.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    goToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" + (responseText.toString().contains(MainActivity.url) ? "" : "\n" + responseText));
                                }
                                // pDialog was created in onPreExecute, so it is not null here.
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                // The count is reset to 0 while the list and adapter from the
                                // previous load stay as they were.
                                recordCountView.setText("0");
                                return;
                            } catch (Exception exx) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + exx.getMessage() + "_msg---");
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                recordCountView.setText("0");
                                return;
                            }
                            // The groups are parsed into a new list first. A missing key in any
                            // element throws to the outer catch, leaving the count, the list and
                            // the shown adapter unchanged.
                            ArrayList<Group> newGroups = new ArrayList<Group>();
                            // Each element needs the keys ID, g, d, s, sh, r, ds and n with the
                            // types read below, or getLong, getString, getBoolean or getDouble
                            // throws.
                            for (int k = 0; k < groupsJson.length(); k++) {
                                currentGroupJson = groupsJson.getJSONObject(k);
                                Group group = new Group();

                                group.ID = currentGroupJson.getLong("ID");
                                group.groupName = currentGroupJson.getString("g");
                                group.isDefault = currentGroupJson.getBoolean("d");
                                group.canSell = currentGroupJson.getBoolean("s");
                                group.canShiping = currentGroupJson.getBoolean("sh");
                                group.canReceiveMoney = currentGroupJson.getBoolean("r");
                                group.discount = currentGroupJson.getDouble("ds");
                                group.notes = currentGroupJson.getString("n");
                                newGroups.add(group);
                            }
                            // For example, a 3-element array shows "3". The adapter built below
                            // holds only this reply's groups.
                            success = groupsJson.length();
                            recordCountView.setText("" + success);
                            groups = newGroups;
                            groupAdapter = new GroupList(context, R.id.lstVData, groups);
                            listView.setAdapter(groupAdapter);
                            // The search suggestions are the names the adapter returns, so picking
                            // one matches against groups by name below.
                            searchInput.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, groupAdapter.GetItemListName()));
                            // Tapping the field opens the whole suggestion list even before
                            // anything is typed.
                            searchInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchInput.showDropDown();
                                }
                            });
                            // Scrolls to the last row; with an empty array getCount is 0, so the
                            // selection index is -1.
                            listView.setSelection(groupAdapter.getCount() - 1);
                            hideProgress();
                            // A second check covers a reply that parsed as valid JSON but still
                            // contains the unauthorized-access text.
                            if (responseText.contains("دخول غير مصرح")) {
                                goToLogin();
                            } else {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                if (success >= 0) {
                                    resultMessage.toString().replace("\n", " ").toString().contains("بنجاح");
                                }
                            }
                        } catch (Exception ex) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                recordCountView.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

        /**
         * Runs on the main thread before the task; it creates pDialog, which the result handlers
         * dismiss if it is showing, and shows the shimmer and progress dialog with the screen
         * title in the message.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات " + title + "...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري جلب بيانات " + title + "...", false);
        }
    }

    /**
     * Scrolls the list to the first group whose name equals the picked suggestion; with duplicate
     * names the first one wins, and with no match nothing changes.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedName = parent.getItemAtPosition(position).toString();
            for (int i = 0; i < groups.size(); i++) {
                if (selectedName.equals((groups.get(i)).groupName)) {
                    listView.setItemsCanFocus(true);
                    listView.setSelection(i);
                    listView.setSelected(true);
                    break;
                }
            }
        }
    };
}
