/*
 * Lists the card agents returned by the server and opens either the card-sell report or the
 * shipping report for a tapped agent, depending on the static isSell flag. onCreate builds a
 * custom action bar with back, refresh and search controls, then calls loadData, which either
 * reuses the agent list cached in AnList or starts LoadJSONData. LoadJSONData posts to the server
 * through JSONClass, fills cardAgents, the cache, the adapter and the search suggestions, and then
 * calls loadLogos. loadLogos copies cached logos onto agents by ID, or starts LoadJSONLogoData to
 * fetch them. While an agent request runs, showProgress and hideProgress swap the list for a
 * shimmer placeholder and a dialog.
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

public class ActivityCardSell extends AppCompatActivity {


    TextView titleView;
    ImageView backButton, refreshButton, searchButton;
    AutoCompleteTextView searchInput;
    Context context;
    ListView listView;
    TextView recordCountView;
    private Dialog mDialog;
    private ShimmerFrameLayout mShimmerViewContainer;

    /**
     * The list the adapter shows. After either load path it is the same list object as
     * AnList.cardAgentList, so logo updates made through it also change the cache.
     */
    ArrayList<CardAgent> cardAgents;
    CardAgentList adapter;
    String selectedName = "";
    boolean loading;

    private ProgressDialog pDialog;
    /**
     * Created on demand in loadData and stored in AnList.jsonClass. Both tasks send their requests
     * through this one instance.
     */
    JSONClass serverData;
    JSONObject currentItem;
    /**
     * Shared by both tasks' callbacks. It holds whichever JSON array was parsed last, agents or
     * logos.
     */
    JSONArray array;

    /**
     * requestCode and pId are sent as "code" and "pID" in every request. Nothing in this class
     * changes them from -1.
     */
    long requestCode = -1;

    long pId = -1;
    /**
     * Row count of the last parsed array. The agent task also displays it; the logo task
     * overwrites it without displaying it.
     */
    private int success = 0;
    String message = "", title = "";
    ActionBar actionBar;
    /**
     * Toggled by the search button; true while the search input replaces the title.
     */
    Boolean searchOpen = false;
    /**
     * Static, so it must be set before the activity is created. onCreate reads it for the title,
     * and each list tap reads it to pick which report to open.
     */
    public static boolean isSell;


    /**
     * Runs when a suggestion is picked. It stops at the first agent whose trade name, two spaces
     * and phone number equal the picked text, and scrolls the list there. For example, trade name
     * "Net" and phone "777" match the text "Net  777". If no agent matches, the list does not
     * move.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            selectedName = parent.getItemAtPosition(pos).toString();
            for (int i = 0; i < cardAgents.size(); i++) {
                if (selectedName.equals(cardAgents.get(i).getTradeName() + "  " + cardAgents.get(i).getTellNo())) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
    };

    /**
     * Inflates the custom action bar view and stores its widgets in fields. onCreate wires
     * backButton, refreshButton and searchInput afterwards, so this must run first, and context
     * must already be set because the inflater comes from it. Any exception only shows a toast,
     * and the later widgets stay null.
     */
    void setupActionBar(Boolean hasRefresh, Boolean hasSearch) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleView = v.findViewById(R.id.txtTitle);
            titleView.setText(title);
            searchInput = v.findViewById(R.id.eTxtSearch);
            backButton = v.findViewById(R.id.imgB);
            refreshButton = v.findViewById(R.id.imgR);
            searchButton = v.findViewById(R.id.imgSearch);
            // onCreate passes true for both, so the refresh and search icons are both shown.
            refreshButton.setVisibility(hasRefresh ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(hasSearch ? View.VISIBLE : View.GONE);
            int iconColor = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap hides the title and shows and focuses the input. The next tap
                    // swaps back and restores the search icon.
                    searchOpen = !searchOpen;
                    if (searchOpen) {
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

            actionBar.setCustomView(v);

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Kept as a field so the OK button's listener can reach the dialog it belongs to.
     */
    AlertDialog alertDialog = null;

    /**
     * Shows a message in a custom dialog that cannot be cancelled. OK closes it, and the send icon
     * shares the app name plus the message through a chooser. Exceptions while building the dialog
     * are dropped without any notice.
     */
    void showAlertDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View alertView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView messageView = alertView.findViewById(R.id.txtMessage);
            Button okButton = alertView.findViewById(R.id.btnOK);
            ImageView img = (ImageView) alertView.findViewById(R.id.imgSend);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Here message is this method's parameter, not the field, so the shared
                        // text is the dialog's own message.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            messageView.setText(message);
            builder.setView(alertView);
            alertDialog = builder.create();
            // Back and outside taps do nothing, so OK is the only way to close the dialog.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Set by the refresh button so the next loadData skips the cache. loadData clears it again.
     */
    boolean forceReload = false;

    /**
     * Picks one of three paths. With forceReload set, it fetches. With a non-empty cache, for
     * example 12 agents and no adapter yet, it builds the adapter and the suggestions and selects
     * position 11; if an adapter already exists, it only notifies it. With a null or empty cache,
     * it fetches.
     */
    void loadData() {
        try {
            if (serverData == null)
                serverData = new JSONClass(context);
            // Stores the same JSONClass instance in AnList.jsonClass.
            AnList.jsonClass = serverData;
            if (forceReload)
                new ActivityCardSell.LoadJSONData().execute("");
            else if (AnList.cardAgentList != null && AnList.cardAgentList.size() > 0) {
                cardAgents = AnList.cardAgentList;
                if (adapter == null) {
                    adapter = new CardAgentList(context, cardAgents);
                    listView.setAdapter(adapter);
                    ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, adapter.GetAgentCardListName());
                    searchInput.setAdapter(nameAdapter);
                    searchInput.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // Selecting the last position, count - 1, scrolls the list to its end.
                    listView.setSelection(adapter.getCount() - 1);
                } else
                    adapter.notifyDataSetChanged();
            } else
                new ActivityCardSell.LoadJSONData().execute("");
            // Cleared as soon as the task is started, before its response arrives. If an exception
            // skips this line, the flag stays true and the next loadData fetches again.
            forceReload = false;
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows a long, vertically centred toast with a custom layout. If inflating or showing it
     * fails, it falls back to a plain toast that carries the error text.
     */
    void showToast(String message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View toastView = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtMSG = toastView.findViewById(R.id.txtToastMsg);
            txtMSG.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastView);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a toast, then starts the login screen by its action string. On API 21 and above it
     * adds a scene transition and slide animations. It does not call finish, so this activity
     * stays in the back stack.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent i = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");

            //check if app running in android version 5 at least or no
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(i, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else
                startActivity(i);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Needs cardAgents and adapter to be set; it is called only after LoadJSONData has set them.
     * Each cached logo is copied to every agent with the same ID, for a cost of logos times
     * agents. For example, cached logos for IDs 3 and 5 with agents 5 and 7 update agent 5 and
     * leave agent 7 as it was. An empty cache starts a logo fetch instead.
     */
    void loadLogos() {
        try {
            if (AnList.cardAgentLogoList != null && AnList.cardAgentLogoList.size() > 0) {
                for (int x = 0; x < AnList.cardAgentLogoList.size(); x++) {
                    for (int i = 0; i < cardAgents.size(); i++) {
                        if (cardAgents.get(i).getID() == AnList.cardAgentLogoList.get(x).getID()) {
                            cardAgents.get(i).setImgLogo(AnList.cardAgentLogoList.get(x).getImgLogo());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else
                new ActivityCardSell.LoadJSONLogoData().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Order matters here. context is set before setupActionBar uses it, and setupActionBar must
     * run before its widgets get listeners. The shimmer, listView and recordCountView are looked
     * up before loadData, because showProgress and the task callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_sell);
        try {
            context = this;
            title = isSell? context.getString(R.string.cardSellRpt): context.getString(R.string.shipingRpt);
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
                        forceReload = true;
                        loadData();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // Suggestions appear after the first typed character.
            searchInput.setThreshold(1);
            searchInput.setOnItemClickListener(autCLickedName);
            listView = findViewById(R.id.lstVData);
            recordCountView = findViewById(R.id.txtCountRecords);


            // Hands the tapped agent to the report activity through a static field on that
            // activity, not through intent extras, and then starts it by action string. Errors are
            // shown in the alert dialog, not as a toast.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        CardAgent cardAgent = cardAgents.get(i);
                        Intent reportIntent;
                        if (isSell){
                            reportIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDSELLRPT");
                            ActivityCardSellRpt.cardAgent = cardAgent;
                        }else{
                            reportIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDSHIPINGRPT");
                            ActivityCardShipingRpt.cardAgent = cardAgent;
                        }

                        startActivity(reportIntent);
                    } catch (Exception ex) {
                        showAlertDialog(ex.getMessage());
                    }
                }
            });
            // cardAgents is null on a fresh create, so loading starts here.
            if (cardAgents == null)
                loadData();

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Only calls super; this activity stores no state of its own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    // The request is sent from onPostExecute through JSONClass; doInBackground only passes a placeholder.
    private class LoadJSONData extends AsyncTask<String, String, String> {
        /**
         * Returned unchanged by doInBackground. The callback overwrites it with the server's
         * response text.
         */
        String response = "sample";

        @Override
        protected void onPreExecute() {
            // pDialog is configured but not shown in this class, so the later isShowing checks
            // find it hidden. The visible dialog is the one showProgress opens.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات الوكلاء...");
            pDialog.setCancelable(false);
            // Not cancellable, so the dialog stays until hideProgress runs.
            showProgress(context, "جاري جلب بيانات شبكات الواي فاي...", false);
        }

        @Override
        protected String doInBackground(String... args) {
            return response;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                JSONObject parameter = new JSONObject();
                // If MainActivity.user is null, the outer catch handles it: it closes the
                // progress, sets the count to 0 and shows the error.
                parameter.put("userID", "" + MainActivity.user.getAccountID());
                parameter.put("pID", pId);
                parameter.put("code", requestCode);
                parameter.put("userInfo", MainActivity.user.getUserInfo() + "");
                String url = AnApp.anwar + "GACT";
                serverData.AnServerData(Request.Method.POST, url, parameter, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try {
                            ActivityCardSell.LoadJSONData.this.response = response;
                            try {
                                // The value under "GACT" is read as a string and parsed again. It
                                // may therefore arrive either as a JSON array or as a string that
                                // holds one.
                                JSONObject json = new JSONObject(ActivityCardSell.LoadJSONData.this.response);
                                array = new JSONArray();
                                array = new JSONArray(json.getString("GACT"));
                            } catch (JSONException e) {
                                // The text checked here is the same phrase that redirectToLogin's
                                // toast contains, and it leads to the login screen. Any other
                                // unparsable reply is shown as a toast, with the raw text appended
                                // unless it contains MainActivity.url. Either way the count shows
                                // 0, and the list and cache stay as they were.
                                if (ActivityCardSell.LoadJSONData.this.response.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"+(ActivityCardSell.LoadJSONData.this.response.toString().contains(MainActivity.url)?"":"\n" + ActivityCardSell.LoadJSONData.this.response));
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                recordCountView.setText("0");
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                recordCountView.setText("0");
                                return;
                            }
                            // The rows are read into a new list, so cardAgents, the cache and the
                            // count change only once every row has been read.
                            ArrayList<CardAgent> newAgents = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                currentItem = array.getJSONObject(i);
                                CardAgent cardAgent = new CardAgent();
                                // A missing field makes getLong, getString or getDouble throw. The
                                // outer handler catches it and stops the loop, leaving the list,
                                // the cache and the count as they were.
                                cardAgent.setID(currentItem.getLong("ID"));
                                cardAgent.setAccountID(currentItem.getLong("acc"));
                                cardAgent.setAgentName(currentItem.getString("an"));
                                cardAgent.setTradeName(currentItem.getString("trdN"));
                                cardAgent.setTellNo(currentItem.getString("tNo"));
                                cardAgent.setBalance(currentItem.getDouble("b"));
                                // Any logo value other than the string a is Base64-decoded into
                                // the agent's image; with a, the agent keeps no logo.
                                if (!currentItem.getString("logo").equals("a"))
                                    cardAgent.setImgLogo(ImageUtils.Base64Decode(currentItem.getString("logo")));

                                newAgents.add(cardAgent);
                            }
                            // For example, 8 rows give success 8 and show "8" in the count view.
                            success = array.length();
                            recordCountView.setText(success + "");
                            cardAgents = newAgents;
                            AnList.cardAgentList = cardAgents;
                            // Each load builds a new adapter and a new suggestion adapter. From
                            // now on, tapping the search input opens the suggestion list.
                            adapter = new CardAgentList(context, cardAgents);
                            listView.setAdapter(adapter);
                            ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, adapter.GetAgentCardListName());
                            searchInput.setAdapter(nameAdapter);
                            searchInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchInput.showDropDown();
                                }
                            });
                            listView.setSelection(adapter.getCount() - 1);
                            hideProgress();
                            // Even after a good parse, a reply containing that same phrase sends
                            // the user to login. Otherwise logos are loaded. Because loadLogos
                            // prefers the logo cache, a refresh reuses earlier logos when that
                            // cache is filled.
                            if (ActivityCardSell.LoadJSONData.this.response.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            } else {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                if (success >= 0) {
                                    if (pId != -1 && message.toString().replace("\n", " ").toString().contains("بنجاح")) {

                                    } else {

                                    }
                                }
                                loadLogos();
                            }
                        } catch (Exception ex) {
                            showToast("Error :\n" + ex.getMessage());
                            hideProgress();
                        }
                    }
                });
            } catch (Exception ex) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                recordCountView.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            } finally {
                loading = false;
            }
        }
    }

    /**
     * Fetches logos only: each row gives an ID and an optional Base64 logo. The rows go into
     * AnList.cardAgentLogoList and are then copied onto cardAgents by ID. onPreExecute opens no
     * progress, and hideProgress here only shows the list and stops the shimmer.
     */
    private class LoadJSONLogoData extends AsyncTask<String, String, String> {
        String response = "sample";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            return response;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                JSONObject parameter = new JSONObject();
                parameter.put("userID", "" + MainActivity.user.getAccountID());
                parameter.put("pID", pId);
                parameter.put("code", requestCode);
                parameter.put("userInfo", MainActivity.user.getUserInfo() + "");
                String url = AnApp.anwar + "GACTL";
                serverData.AnServerData(Request.Method.POST, url, parameter, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try {
                            ActivityCardSell.LoadJSONLogoData.this.response = response;
                            try {
                                JSONObject json = new JSONObject(ActivityCardSell.LoadJSONLogoData.this.response);
                                array = new JSONArray();
                                // Logos are read from the "GACTL" field, parsed again as for the
                                // agent list.
                                array = new JSONArray(json.getString("GACTL"));
                            } catch (JSONException e) {
                                if (ActivityCardSell.LoadJSONLogoData.this.response.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"+(ActivityCardSell.LoadJSONLogoData.this.response.toString().contains(MainActivity.url)?"":"\n" + ActivityCardSell.LoadJSONLogoData.this.response));
                                hideProgress();
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                hideProgress();
                                return;
                            }
                            success = array.length();
                            // The cache is emptied before it is refilled, so entries from an
                            // earlier fetch do not stay. If a row throws partway through, the
                            // cache keeps only the rows read before it.
                            if (AnList.cardAgentLogoList == null)
                                AnList.cardAgentLogoList = new ArrayList<>();
                            else
                                AnList.cardAgentLogoList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                currentItem = array.getJSONObject(i);
                                CardAgent cardAgent = new CardAgent();
                                cardAgent.setID(currentItem.getLong("ID"));
                                if (!currentItem.getString("logo").equals("a"))
                                    cardAgent.setImgLogo(ImageUtils.Base64Decode(currentItem.getString("logo")));
                                AnList.cardAgentLogoList.add(cardAgent);
                            }
                            // Same ID match as loadLogos, run on the freshly filled cache. It
                            // needs cardAgents and adapter to be set already.
                            for (int x = 0; x < AnList.cardAgentLogoList.size(); x++) {
                                for (int i = 0; i < cardAgents.size(); i++) {
                                    if (cardAgents.get(i).getID() == AnList.cardAgentLogoList.get(x).getID()) {
                                        cardAgents.get(i).setImgLogo(AnList.cardAgentLogoList.get(x).getImgLogo());
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            hideProgress();
                            if (ActivityCardSell.LoadJSONLogoData.this.response.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            } else {
                                if (success >= 0) {
                                    if (pId != -1 && message.toString().replace("\n", " ").toString().contains("بنجاح")) {

                                    } else {

                                    }
                                }
                            }
                        } catch (Exception ex) {
                            showToast("Error :\n" + ex.getMessage());
                            hideProgress();
                        }
                    }
                });
            } catch (Exception ex) {
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            } finally {
                loading = false;
            }
        }
    }

    /**
     * Hides the list, starts the shimmer, and opens a new untitled dialog with the given text. The
     * cancelable argument controls both the back key and outside taps. The new dialog replaces
     * whatever mDialog held.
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
     * Nulls mDialog after dismissing it, so a second call skips the dismiss. Either way it shows
     * the list again and stops and hides the shimmer.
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
        // Closes any open progress dialog before the activity is destroyed, so none stays on its
        // window.
        hideProgress();
        super.onDestroy();
    }
}
