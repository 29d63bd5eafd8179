/*
 * Shows a list of card agents fetched from the server. A search box in a custom action bar jumps
 * to an agent by trade name, and tapping a row opens a question screen for that agent. Each
 * onStart, or each refresh tap, runs LoadJSONData: its pre-step hides the list behind a shimmer
 * and a progress dialog, its background step builds a JSONClass, and its post-step posts the
 * user's ids to the server. The response callback parses the agent array into the static lst,
 * wraps it in the static customerList adapter, fills the search suggestions and calls
 * hideProgress. setupActionBar must run in onCreate before any of its views are used.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.wnafee.vector.MorphButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardAgentComitition extends AppCompatActivity {

    private Dialog mDialog;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Static, so the list and its adapter are shared by every instance of this activity; each
     * successful load builds a new customerList and refills lst in place.
     */
    public static CardAgentList customerList;
    public static ArrayList<CardAgent> lst;
    boolean isLoading, refreshRequested;

    ActionBar actionBar;
    ImageView backButton, refreshButton, addButton, searchButton;
    MorphButton addBorderButton;
    AutoCompleteTextView searchInput;
    JSONClass jsonClass;
    ListView listView;
    TextView countText, titleText;

    public static boolean isSell = true;

    String selectedName = "";
    /**
     * Sent as code and pID in the request body; nothing in this class assigns them, so both are
     * sent as -1.
     */
    long agentCode = -1;
    long parentId = -1;

    Context context;
    /**
     * Number of agents in the last parsed response, also written into countText.
     */
    private int success = 0;
    String resultMessage = "";
    boolean reloadFlag = true;
    String title = "";
    Boolean searchVisible = false;

    /**
     * Array parsed from the response; c holds the entry being converted during the fill loop.
     */
    JSONArray cardAgetArray;
    JSONObject c;

    /**
     * The Boolean arguments are unboxed, so a null argument throws inside the try and ends in a
     * toast, leaving the action-bar views unassigned.
     */
    void setupActionBar(Boolean showRight, Boolean showSearch) {
        try {
            boolean isShowRight = showRight ? true : false,isShowSearchInput = showSearch?true:false;

            actionBar = this.getSupportActionBar();
            try {
                actionBar = this.getSupportActionBar();
            } catch (Exception e) {

            }
            actionBar.setDisplayShowCustomEnabled(true);
            // The custom view replaces the default title; the title, search input and three icons
            // are all looked up in this inflated view, so those fields stay null until this method
            // succeeds.
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);

            titleText = (TextView) v.findViewById(R.id.txtTitle);
            titleText.setText(title);

            searchInput = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);

            backButton = (ImageView) v.findViewById(R.id.imgB);
            refreshButton = (ImageView) v.findViewById(R.id.imgR);
            searchButton = (ImageView) v.findViewById(R.id.imgSearch);
            if (isShowRight) {
                refreshButton.setVisibility(View.VISIBLE); // visible
            } else {
                refreshButton.setVisibility(View.GONE); // hidden
            }
            if (isShowSearchInput) {
                searchButton.setVisibility(View.VISIBLE); // visible
            } else {
                searchButton.setVisibility(View.GONE); // hidden
            }

            // SRC_ATOP tints the icons white while keeping their transparent pixels transparent.
            int color = context.getResources().getColor(R.color.white);

            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            // Toggles between title and search input: the first tap shows and focuses the input
            // and swaps the icon, and the next tap restores the title and hides the input.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchVisible = !searchVisible;
                    if (searchVisible) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    } else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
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
     * Kept as a field so the OK button's listener can close the dialog that showAlertDialog
     * creates later.
     */
    AlertDialog alertDialog = null;

    /**
     * Shows a modal message that only its OK button closes; any failure while building it is
     * ignored, so no dialog appears.
     */
    void showAlertDialog(String msg) {
        try {
            final String message = msg;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater li = LayoutInflater.from(context);
            View dialogView = li.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtMessage);
            Button btnOk = (Button) dialogView.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) dialogView.findViewById(R.id.imgSend);
            // The send icon shares the app name, a newline and the message as plain text through
            // the system chooser.
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        String applicationName = context.getString(R.string.app_name);
                        Intent txtIntent = new Intent();
                        txtIntent.setAction(Intent.ACTION_SEND);
                        txtIntent.putExtra(Intent.EXTRA_TEXT, applicationName + "\n" + message);
                        txtIntent.setType("text/plain");

                        context.startActivity(Intent.createChooser(txtIntent, "إرسال محتوى رسالة " + applicationName + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    alertDialog.cancel();

                }
            });
            txtMsg.setText(msg);
            alertDialogBuilder.setView(dialogView);
            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (Exception ex) {

        }
    }

    /**
     * Each call starts a new task, so repeated refresh taps can run several loads at once;
     * showProgress replaces any open dialog each time.
     */
    void loadData() {
        try {
            new LoadJSONData().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }


    /**
     * doInBackground only builds JSONClass off the main thread; the request is sent from
     * onPostExecute, and the list is filled in the asynchronous response callback, not when the
     * task ends.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String resp = "tester";

        @Override
        protected void onPreExecute() {
            showProgress(context, "جاري جلب بيانات شبكات الواي فاي...", false);
        }

        @Override
        protected String doInBackground(String... args) {
            try {

                // If construction fails, jsonClass keeps its previous value; on the first load it
                // stays null, so onPostExecute throws and its outer catch shows a count of 0.
                jsonClass = new JSONClass(context);

            } catch (Exception ex) {
                resp = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return resp;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String args) {
            try {

                // Body fields: userID and userInfo are sent as strings, while pID and code are
                // sent as numbers taken from parentId and agentCode.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userID", "" + MainActivity.user.getAccountID());
                jsonObject.put("pID", parentId);
                jsonObject.put("code", agentCode);
                jsonObject.put("userInfo", "" + MainActivity.user.getUserInfo());

                jsonClass.AnServerData(Request.Method.POST, AnApp.anwar + "GWAIHC", jsonObject, new JSONClass.VolleyCallback() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public void onSuccessResponse(String result) {

                        try {
                            JSONObject jsonObject;
                            resp = result;
                            try {

                                // The response object holds the agent array as a string under
                                // GWAIHC, so that string is parsed a second time into a JSONArray;
                                // a body of any other shape lands in the JSONException branch.
                                jsonObject = new JSONObject(resp);

                                cardAgetArray = new JSONArray();
                                cardAgetArray = new JSONArray(jsonObject.getString("GWAIHC"));

                            } catch (JSONException ex) {

                                // not a data response: either an unauthorized-access message or a server error
                                if (resp.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    openLoginScreen();
                                } else {
                                    // The raw response text is appended to the message unless it
                                    // contains MainActivity.url.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"
                                            + (resp.toString().contains(MainActivity.url) ? "" : "\n" + resp));
                                }
                                hideProgress();

                                countText.setText("0");
                                return;
                            } catch (Exception ex) {

                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                hideProgress();
                                countText.setText("0");
                                return;
                            }
                            // For example, an array of three agents sets success to 3 and
                            // countText to 3, and the later setSelection targets index 2; an empty
                            // array gives 0 and -1.
                            success = cardAgetArray.length();

                            countText.setText(success + "");

                            // lst is static and is refilled in the same order the adapter receives
                            // it, so positions line up.
                            if (lst == null) {
                                lst = new ArrayList<CardAgent>();
                            } else {
                                lst.clear();
                            }

                            for (int i = 0; i < cardAgetArray.length(); i++) {
                                c = cardAgetArray.getJSONObject(i);
                                CardAgent cardAgent = new CardAgent();
                                // A missing key or a wrong type throws here, and the outer catch
                                // then empties lst and resets the count.
                                cardAgent.setID(c.getLong("ID"));
                                cardAgent.setAccountID(c.getLong("acc"));
                                cardAgent.setAgentName(c.getString("an"));
                                cardAgent.setTradeName(c.getString("trdN"));
                                cardAgent.setTellNo(c.getString("tNo"));
                                cardAgent.balance = c.getDouble("b");
                                // When the logo value is exactly "a", no logo is set; any other
                                // value is passed to ImageUtils.Base64Decode.
                                if (!c.getString("logo").equals("a"))
                                    cardAgent.setImgLogo(ImageUtils.Base64Decode(c.getString("logo")));

                                lst.add(cardAgent);
                            }
                            // A new adapter is built on every load; onDestroy compares it with the
                            // list's current adapter.
                            customerList = new CardAgentList(context, lst);
                            listView.setAdapter(customerList);

                            // Suggestions come from the adapter's name list; picking one runs
                            // autCLickedName, which matches the choice against trade names.
                            ArrayAdapter<String> adp = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, customerList.GetAgentCardListName());
                            searchInput.setAdapter(adp);
                            searchInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchInput.showDropDown();
                                }
                            });

                            searchInput.addTextChangedListener(searchWatcher);

                            // Selecting index getCount() - 1 scrolls to the last row.
                            listView.setSelection(customerList.getCount() - 1);

                            hideProgress();

                            // Checked again after a successful parse, so a body that parsed as
                            // data but still contains the unauthorized-access text also opens the
                            // login screen.
                            if (resp.contains("دخول غير مصرح")) {
                                openLoginScreen();
                            } else if (success >= 0) {
                                resultMessage.toString().replace("\n", " ").toString().contains("بنجاح");
                            }
                        } catch (Exception ex) {
                            // Any failure while building rows empties the shared list and
                            // refreshes the existing adapter, so the screen does not keep a
                            // partial list.
                            if (lst != null) {
                                lst.clear();
                            }
                            if (customerList != null) {
                                customerList.notifyDataSetChanged();
                            }
                            countText.setText("0");
                            hideProgress();
                            showToast(ex.getMessage());
                        }
                    }
                });
            } catch (Exception ex) {
                countText.setText("0");
                hideProgress();
            } finally {
                // Runs as soon as the request is handed to JSONClass, before the response
                // callback.
                isLoading = false;
            }
        }

    } // end AsyncTask

    /**
     * Registered on the search input; all three callbacks are empty, so typing only drives the
     * AutoCompleteTextView's own suggestions.
     */
    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shows a long, vertically centred toast with the custom layout; if inflating it fails, a
     * plain toast with the error text is shown instead.
     */
    void showToast(String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView textHeader = (TextView) layout.findViewById(R.id.txtToastMsg);
            textHeader.setText(msg);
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
     * Opens the login screen through an implicit intent action. On API 21 and above it uses a
     * scene transition plus slide animations. This activity is not finished, so it stays in the
     * back stack.
     */
    void openLoginScreen() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ActivityCardAgentComitition.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(intent);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Closes the progress dialog if one is open and clears mDialog, then brings back the list and
     * stops the shimmer. It expects listView and mShimmerViewContainer to be assigned already.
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
        setContentView(R.layout.activity_card_agent_comitition);
        try {
            // Assigned before setupActionBar, which uses context to inflate its view.
            context = this;

            title = context.getString(R.string.Comitition);
            this.setTitle(title);
            // Must run before the listener setup below, because backButton, refreshButton and
            // searchInput are assigned only inside setupActionBar; if it fails, the next call
            // throws and the rest of onCreate is skipped.
            setupActionBar(true, true);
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
                        // In this class reloadFlag and refreshRequested are only set here; the
                        // reload itself is done by loadData.
                        reloadFlag = !reloadFlag;
                        refreshRequested = true;
                        loadData();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });


            addButton = (ImageView) findViewById(R.id.imgAdd);
            int colorDrawble = context.getResources().getColor(R.color.colorPrimary);
            addButton.setColorFilter(colorDrawble, PorterDuff.Mode.SRC_ATOP);

            addBorderButton = (MorphButton) findViewById(R.id.imgAddBorder);
            // The add buttons are visible only when isPer1 is true and isPer7 is false.
            if (MainActivity.permissions.isPer1() && !MainActivity.permissions.isPer7()) {
                addButton.setVisibility(View.VISIBLE);
                addBorderButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
                addBorderButton.setVisibility(View.GONE);
            }

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(context, ActivityCardAgentConnectNew.class));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            //when Click on text box
            searchInput.setThreshold(1);

            // With the threshold of 1 set just above, suggestions appear after one typed
            // character; choosing one runs autCLickedName.
            searchInput.setOnItemClickListener(autCLickedName);
            searchInput.addTextChangedListener(searchWatcher);

            // listView and countText are assigned after the action bar; loading starts only in
            // onStart, so both exist before showProgress and the response callback use them.
            listView = (ListView) findViewById(R.id.lstVData);
            listView.setTextFilterEnabled(true);
            countText = (TextView) findViewById(R.id.txtCountRecords);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    try {

                        // The static field hands the selected agent to the next screen instead of
                        // passing it through the Intent. The agent is taken from the adapter, so a
                        // filtered list opens the row tapped.
                        CardAgent cardAgent = (CardAgent) parent.getItemAtPosition(position);
                        Intent intent = new Intent(context, ActivityCardAgentComititionQustion.class);
                        ActivityCardAgentComititionQustion.cardAgent = cardAgent;
                        startActivity(intent);
                    } catch (Exception ex) {
                        // Errors from opening the question screen are shown in the alert dialog
                        // rather than a toast.
                        showAlertDialog(ex.getMessage());
                    }


                }
            });
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Scans lst for the first agent whose trade name equals the chosen suggestion and scrolls the
     * list to that row; when nothing matches, the list is left as it is. The index comes from lst,
     * which is in the same order as the full adapter.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedName = parent.getItemAtPosition(position).toString();
            for (int i = 0; i < lst.size(); i++) {
                if (selectedName.equals(lst.get(i).getTradeName())) {
                    listView.setItemsCanFocus(true);
                    listView.setSelection(i);
                    listView.setSelected(true);
                    break;
                }
            }
        }
    };

    @Override
    protected void onStart() {

        // Loading runs on every start, so returning to this screen from the question or add
        // screens fetches the list again.
        super.onStart();
        try {

            loadData();

        } catch (Exception ex) {

            showToast(ex.getMessage());

        }
    }

    @Override
    protected void onDestroy() {
        // The static adapter is cleared only when this list still shows it, so an adapter built by
        // another instance is kept.
        if (listView != null && listView.getAdapter() == customerList) {
            customerList = null;
        }
        hideProgress();
        super.onDestroy();
    }

    /**
     * When cancelable is false, neither back nor an outside touch closes the dialog; only
     * hideProgress does. Each call dismisses any earlier dialog before creating a new one and
     * storing it in mDialog.
     */
    public void showProgress(Context context, String msg, boolean cancelable) {
        // Hides the list behind the shimmer placeholder until hideProgress reverses this.
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txt = (TextView) mDialog.findViewById(R.id.progress_text);
        txt.setText(msg);
        txt.setVisibility(View.VISIBLE);

        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }
}
