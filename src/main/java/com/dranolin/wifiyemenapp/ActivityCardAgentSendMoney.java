/*
 * Shows the card agents fetched from the server in a list, lets the user jump to one by its trade
 * name, and opens a follow-up screen for the agent that is tapped. onCreate builds the custom
 * action bar, wires the listeners and calls loadRecords. loadRecords either reuses the agents
 * cached in AnList or runs LoadJSONData, which posts a request, parses the reply into CardAgent
 * objects, replaces the static lst and its adapter, and then calls loadLogos. loadLogos copies
 * logos onto lst by ID, from AnList's logo cache or from a LoadJSONLogoData request. Both tasks
 * show or clear the progress UI through showProgress and hideProgress.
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
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

public class ActivityCardAgentSendMoney extends AppCompatActivity {
    /**
     * Set to this activity at the start of onCreate. setupActionBar, the dialogs and the toasts
     * all use it, so it must be assigned before any of them run.
     */
    Context context;
    ListView listView;
    TextView countText;
    /**
     * Created on first use in loadRecords and also published to AnList.jsonClass. Both tasks send
     * their requests through it.
     */
    JSONClass jsonClient;
    /**
     * Shared by both tasks and holds the array from whichever reply was parsed last.
     */
    JSONArray jsonArray;
    JSONObject currentJsonObject;
    /**
     * Static, so both fields outlive this activity instance. onCreate clears customerList, so
     * loadRecords builds a new adapter for each instance.
     */
    public static ArrayList<CardAgent> lst;
    /**
     * Adapter over lst. loadRecords only builds a new one when this is null; otherwise it
     * refreshes the existing one.
     */
    public static CardAgentList customerList;
    boolean busy;
    String selectedName = "";

    /**
     * Both stay -1 in this class and are sent as the "pID" and "code" parameters with each
     * request.
     */
    long code = -1, pID = -1;
    /**
     * Set to the length of the last parsed array, which is also the count LoadJSONData shows.
     */
    private int success = 0;
    String responseMessage = "";

    AutoCompleteTextView searchField;
    /**
     * Flipped by the right icon before a forced reload.
     */
    boolean showAll = true;

    private Dialog mDialog;
    private ShimmerFrameLayout mShimmerViewContainer;
    TextView titleView;
    String title = "";
    /**
     * Whether the search field currently replaces the title. The search icon's click handler
     * toggles it.
     */
    Boolean searchVisible = false;
    ActionBar actionBar;
    ImageView searchIcon, rightIcon, backButton, addButton;


    public static boolean isSell = true;

    /**
     * Autocomplete pick handler. It looks up the chosen text in lst and scrolls the list to the
     * first agent whose trade name matches exactly. With duplicate names the earlier row wins, and
     * with no match nothing moves.
     */
    private AdapterView.OnItemClickListener autoCompleteClickListener
            = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedName = parent.getItemAtPosition(position).toString();
            for (int i = 0; i < lst.size(); i++) {
                if (selectedName.equals(lst.get(i).getTradeName())) {
                    listView.setItemsCanFocus(true);
                    listView.setSelection( i);
                    listView.setSelected(true);
                    break;
                }
            }
        }
    };

    /**
     * Inflates the custom action-bar view and assigns titleView, searchField, backButton,
     * rightIcon and searchIcon from it. Those fields stay null until this succeeds, so onCreate
     * calls it before wiring any of them. It reads title, so title must be set first. Any
     * exception is reported as a toast instead of being thrown.
     */
    void setupActionBar(Boolean showRight, Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleView = (TextView) v.findViewById(R.id.txtTitle);
            titleView.setText(title);
            searchField = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) v.findViewById(R.id.imgB);
            rightIcon = (ImageView) v.findViewById(R.id.imgR);
            searchIcon = (ImageView) v.findViewById(R.id.imgSearch);
            // Each flag only hides or shows its icon with GONE or VISIBLE. Listeners are attached
            // whether or not the icon is shown.
            rightIcon.setVisibility(showRight ? View.VISIBLE : View.GONE);
            searchIcon.setVisibility(showSearch ? View.VISIBLE : View.GONE);

            // All three icons are tinted with the same white, drawn over the icon's own pixels
            // with SRC_ATOP.
            int clr = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(clr, PorterDuff.Mode.SRC_ATOP);
            searchIcon.setColorFilter(clr, PorterDuff.Mode.SRC_ATOP);
            rightIcon.setColorFilter(clr, PorterDuff.Mode.SRC_ATOP);

            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap swaps the title and the search field. Opening the search also
                    // focuses it and shows the cancel icon, and closing it restores the search
                    // icon and the title.
                    searchVisible = !searchVisible;
                    if (searchVisible) {
                        searchIcon.setImageResource(R.drawable.canecled);
                        titleView.setVisibility(View.GONE);
                        searchField.setVisibility(View.VISIBLE);
                        searchField.requestFocus();
                    } else {
                        searchIcon.setImageResource(R.drawable.search_icon);
                        titleView.setVisibility(View.VISIBLE);
                        searchField.setVisibility(View.GONE);
                    }
                }
            });
            actionBar.setCustomView(v);
        } catch (Exception ea) {
            showToast(ea.getMessage());
        }
    }

    /**
     * Keeps the dialog most recently built by showAlertDialog, so the OK button's listener can
     * cancel it.
     */
    AlertDialog alertDialog = null;

    /**
     * Shows msg in a custom dialog that cannot be dismissed with back, only with OK. The send icon
     * shares the app name and msg as plain text through the system chooser. Errors while building
     * the dialog are swallowed, so nothing appears in that case.
     */
    void showAlertDialog(String msg) {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMessage = (TextView)v.findViewById(R.id.txtMessage);
            Button btnOK = (Button) v.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) v.findViewById(R.id.imgSend);

            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + msg);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception e) { showToast(e.getMessage()); }
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });

            txtMessage.setText(msg);

            alertBuilder.setView(v);
            alertDialog = alertBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (Exception e) { }
    }

    /**
     * Set by the right icon to force loadRecords to fetch from the server even when the cache is
     * filled. loadRecords clears it after dispatching.
     */
    boolean reloadRequested = false;

    /**
     * Decides where the list comes from. A forced reload or an empty or null AnList cache starts
     * LoadJSONData. Otherwise the cached agents become lst and are bound without a network call.
     * For example, with 12 cached agents and customerList null, a new adapter is built, the count
     * shows "12", and the list scrolls to index 11.
     */
    void loadRecords() {
        try {
            if (jsonClient == null)
                jsonClient = new JSONClass(context);
            // Publishes the client to AnList before any task runs.
            AnList.jsonClass = jsonClient;

            if (reloadRequested)
                new LoadJSONData().execute("");
            else {
                if (AnList.cardAgentList != null && AnList.cardAgentList.size() > 0) {
                    lst = AnList.cardAgentList;
                    if (customerList == null) {
                        customerList = new CardAgentList(context, lst);
                        listView.setAdapter(customerList);
                        countText.setText(lst.size() + "");
                        // The autocomplete suggestions come from the adapter's agent names. The
                        // click listener opens the dropdown on a tap without waiting for typed
                        // text.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, customerList.GetAgentCardListName()); searchField.setAdapter(adapter);
                        searchField.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { searchField.showDropDown(); } });
                        // getCount() - 1 targets the last row. With an empty adapter this is -1.
                        listView.setSelection(customerList.getCount() - 1);
                    }
                    else {
                        // The existing adapter is reused, refreshed and set on the list again,
                        // then the count and suggestions are rebuilt as in the branch above.
                        customerList.notifyDataSetChanged(); listView.setAdapter(customerList);
                        countText.setText(lst.size() + "");
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, customerList.GetAgentCardListName()); searchField.setAdapter(adapter);
                        searchField.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) { searchField.showDropDown(); } });
                        listView.setSelection(customerList.getCount() - 1);
                    }
                } else
                    new ActivityCardAgentSendMoney.LoadJSONData().execute("");
            }
            // Runs after either branch has started, so the next call uses the cache again unless
            // the right icon is tapped again.
            reloadRequested = false;
        } catch (Exception ea) { showToast(ea.getMessage()); }
    }

    /**
     * Shows msg in a long, vertically centred toast inflated from a custom layout. If that fails,
     * it falls back to a standard toast that carries the exception text.
     */
    void showToast(String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView messageView = (TextView)v.findViewById(R.id.txtToastMsg);
            messageView.setText(msg);
            Toast myToast = new Toast(context);
            myToast.setDuration(Toast.LENGTH_LONG);
            myToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            myToast.setView(v);
            myToast.show();
        } catch (Exception e) {
            Toast.makeText(context, "Show Toast Error :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the unauthorized message and opens the login screen through an implicit intent action.
     * On Lollipop and later it adds a scene transition and a slide animation; earlier versions
     * start it plainly.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent loginIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                startActivity(loginIntent, ActivityOptions.makeSceneTransitionAnimation(ActivityCardAgentSendMoney.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            else
                startActivity(loginIntent);
        } catch (Exception ea) { showToast(ea.getMessage()); }
    }

    /**
     * Gates the logo request so only one is in flight. It is cleared before sending and set again
     * as soon as a response arrives, whether or not it parses.
     */
    boolean logoRequestAllowed = true;

    /**
     * Merges logos into lst by matching IDs, then refreshes the adapter. Each logo is compared
     * with every agent, so 3 logos and 40 agents make 120 comparisons. An empty or null logo cache
     * triggers a server request instead. lst and customerList must already be set, which is why
     * LoadJSONData calls this last.
     */
    void loadLogos() {
        try
        {
            if (AnList.cardAgentLogoList != null && AnList.cardAgentLogoList.size() > 0)
            {
                for (int y = 0 ; y < AnList.cardAgentLogoList.size() ; y++)
                {
                    for (int i = 0 ; i < lst.size() ; i++)
                    {
                        if (lst.get(i).getID() == AnList.cardAgentLogoList.get(y).getID())
                            lst.get(i).setImgLogo(AnList.cardAgentLogoList.get(y).getImgLogo());
                    }
                }
                customerList.notifyDataSetChanged();
            }
            else {
            new LoadJSONLogoData().execute("");
            }
        }
        catch (Exception e) { showToast(e.getMessage()); }
    }

    ///////////////////////-------- GET CARD AGENT LOGOS --------///////////////////////
    private class LoadJSONLogoData extends AsyncTask<String, String, String> {
        /**
         * Field holding the raw reply text once it arrives. The background step does no work and
         * returns this value unchanged, so the request is built and sent from onPostExecute, on
         * the main thread.
         */
        String result = "anwar";
        @Override
        protected void onPreExecute() { }
        @Override
        protected String doInBackground(String... arg0) {
            return result;
        }

        /**
         * Sends the logo request and handles its reply in the callback. Unlike LoadJSONData, this
         * task shows no progress dialog; hideProgress is still called and then only restores the
         * list and stops the shimmer.
         */
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String strFromDoInBg) {
            try {
                    // The parameters are built before the gate check, so a blocked call still
                    // fails here if MainActivity.user is null. In that case the outer catch
                    // reports it.
                    JSONObject params = new JSONObject();
                    params.put("userID", MainActivity.user.getAccountID() + "");
                    params.put("pID", pID);
                    params.put("code", code);
                    params.put("userInfo", MainActivity.user.getUserInfo() + "");

                    if (!logoRequestAllowed)
                        return;
                    logoRequestAllowed = false;

                    String command = "GACTL";
                    // The request command is AnApp.anwar followed by the endpoint name. The reply
                    // is expected to carry the array under the same name.
                    command = AnApp.anwar + command;

                    jsonClient.AnServerData(Request.Method.POST, command, params, new JSONClass.VolleyCallback() {

                        @Override
                        public void onSuccessResponse(String result) {
                            logoRequestAllowed = true;
                            try {
                                LoadJSONLogoData.this.result = result;

                                try {
                                    JSONObject jsonObject = new JSONObject(LoadJSONLogoData.this.result);
                                    // get JSONArray values.
                                    jsonArray = new JSONArray();
                                    // The value under "GACTL" is read as text and parsed as an
                                    // array. A reply that is not JSON, lacks the key, or holds no
                                    // array ends in the JSONException branch below.
                                    jsonArray = new JSONArray(jsonObject.getString("GACTL"));
                                } catch (JSONException e) {
                                    // A reply containing the unauthorized phrase sends the user to
                                    // login. Any other parse failure shows a generic server error.
                                    if (LoadJSONLogoData.this.result.contains("دخول غير مصرح")) {
                                        hideProgress(); redirectToLogin();
                                    }
                                    else
                                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (LoadJSONLogoData.this.result.toString().contains(MainActivity.url) ? "" : "\n" + LoadJSONLogoData.this.result));
                                    hideProgress();
                                    return;
                                } catch (Exception ex) {
                                    showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                    hideProgress();
                                    return;
                                }

                                success = jsonArray.length();

                                // The shared logo cache is created or emptied before refilling. If
                                // an entry then fails to parse, the outer catch runs and the cache
                                // keeps only the entries added before it.
                                if (AnList.cardAgentLogoList == null)
                                    AnList.cardAgentLogoList = new ArrayList<>();
                                else
                                    AnList.cardAgentLogoList.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    currentJsonObject = jsonArray.getJSONObject(i);

                                    CardAgent agent = new CardAgent();
                                    agent.setID(currentJsonObject.getLong("ID"));

                                    // An entry whose logo is exactly "a" gets no image. Any other
                                    // value is Base64-decoded into the agent's logo.
                                    if (!currentJsonObject.getString("logo").equals("a"))
                                        agent.setImgLogo(ImageUtils.Base64Decode(currentJsonObject.getString("logo")));

                                    AnList.cardAgentLogoList.add(agent);
                                }
                                logoRequestAllowed = true;

                                // Same ID merge as in loadLogos, run on the freshly filled cache
                                // so the list shows logos without a second call.
                                for (int y = 0 ; y < AnList.cardAgentLogoList.size() ; y++)
                                {
                                    for (int i = 0 ; i < lst.size() ; i++)
                                    {
                                        if (lst.get(i).getID() == AnList.cardAgentLogoList.get(y).getID())
                                            lst.get(i).setImgLogo(AnList.cardAgentLogoList.get(y).getImgLogo());
                                    }
                                }
                                customerList.notifyDataSetChanged();

                                hideProgress();
                                // This check runs after the list and logos are updated. A reply
                                // that parsed but still contains the unauthorized phrase redirects
                                // at this point.
                                if (result.contains("دخول غير مصرح")) {
                                    redirectToLogin();
                                    return;
                                }
                                if (success >= 0) {
                                    String response = responseMessage.toString().replace("\n", " ");
                                    response.toString().contains("بنجاح");
                                }

                                busy = false;
                            } catch (Exception ea) {
                                busy = false;
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ea.getMessage().toString());
                            }
                        }
                    });
                } catch (Exception e) {
                busy = false;
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }
    }

    ///////////////////////-------- GET ALL CARD AGENTS DATA --------///////////////////////
    private class LoadJSONData extends AsyncTask<String, String, String> {
        /**
         * Same pattern as the logo task: the background step passes result straight through, and
         * the server request is made in onPostExecute on the main thread.
         */
        String result = "anwar";
        @Override
        protected void onPreExecute() {
            // Not cancelable, so only hideProgress closes this dialog.
            showProgress(context, "جاري جلب بيانات شبكات الواي فاي...", false);
        }
        @Override
        protected String doInBackground(String... arg0) {
            return result;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String strFromDoInBg) {
            try {
                    JSONObject params = new JSONObject();
                    params.put("userID", MainActivity.user.getAccountID() + "");
                    params.put("pID", pID);
                    params.put("code", code);
                    params.put("userInfo", MainActivity.user.getUserInfo() + "");

                    String command = "GACT";
                    command = AnApp.anwar + command;

                    jsonClient.AnServerData(Request.Method.POST, command, params, new JSONClass.VolleyCallback() {

                        // Parses the agent array, replaces lst, the AnList cache and the adapter,
                        // then starts loadLogos. Parse failures reset the count to "0" and leave
                        // the previous list in place.
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public void onSuccessResponse(String result) {
                            try {
                                LoadJSONData.this.result = result;

                                try {
                                    JSONObject jsonObject = new JSONObject(LoadJSONData.this.result);
                                    // get JSONArray values.
                                    jsonArray = new JSONArray();
                                    // As with "GACTL", the "GACT" value is read as text and parsed
                                    // as an array. Failures go to the branches below.
                                    jsonArray = new JSONArray(jsonObject.getString("GACT"));
                                } catch (JSONException e) {
                                    if (LoadJSONData.this.result.contains("دخول غير مصرح")) {
                                        hideProgress(); redirectToLogin();
                                    }
                                    else
                                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (LoadJSONData.this.result.toString().contains(MainActivity.url) ? "" : "\n" + LoadJSONData.this.result));
                                    hideProgress();
                                    // Shows zero after a failed load even though the earlier list
                                    // and adapter are kept.
                                    countText.setText("0");
                                    return;
                                } catch (Exception ex) {
                                    showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                    hideProgress();
                                    countText.setText("0");
                                    return;
                                }

                                // Filled into a new list, so lst and AnList.cardAgentList keep
                                // their entries until the loop completes.
                                ArrayList<CardAgent> parsed = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    currentJsonObject = jsonArray.getJSONObject(i);

                                    CardAgent agent = new CardAgent();
                                    // Each entry must supply ID, acc, an, trdN, tNo and b. These
                                    // are read with get*, so a missing key throws and the outer
                                    // catch reports it.
                                    agent.setID(currentJsonObject.getLong("ID"));
                                    agent.setAccountID(currentJsonObject.getLong("acc"));
                                    agent.setAgentName(currentJsonObject.getString("an"));
                                    agent.setTradeName(currentJsonObject.getString("trdN"));
                                    agent.setTellNo(currentJsonObject.getString("tNo"));
                                    agent.balance = currentJsonObject.getDouble("b");

                                    // Same "a" rule as for logos. The remaining keys are read with
                                    // get*, so a missing key throws and ends the loop with lst
                                    // left as it was.
                                    if (!currentJsonObject.getString("logo").equals("a"))
                                        agent.setImgLogo(ImageUtils.Base64Decode(currentJsonObject.getString("logo")));

                                    parsed.add(agent);
                                }
                                // The count shown is the array length, set once every entry has
                                // been parsed.
                                success = jsonArray.length();
                                countText.setText("" + success);
                                // Only now is the previous list replaced.
                                lst = parsed;

                                // The cache and lst point to the same list object, so later
                                // changes to lst, such as merged logos, are also seen through
                                // AnList.cardAgentList.
                                AnList.cardAgentList = lst;
                                // A new adapter is built on every successful load, unlike the
                                // cache path in loadRecords, which reuses the existing one.
                                customerList = new CardAgentList(context, lst);
                                listView.setAdapter(customerList);

                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, customerList.GetAgentCardListName()); searchField.setAdapter(adapter);
                                searchField.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) { searchField.showDropDown(); } });

                                listView.setSelection(customerList.getCount() - 1);
                                hideProgress();
                                if (result.contains("دخول غير مصرح")) {
                                    redirectToLogin();
                                    return;
                                }
                                if (success >= 0) {
                                    String response = responseMessage.toString().replace("\n", " ");
                                    response.toString().contains("بنجاح");
                                }

                                // Must follow the assignments above, because loadLogos merges into
                                // lst and refreshes customerList.
                                loadLogos();
                            } catch (Exception ea) {
                                showToast("Error :\n" + ea.getMessage());
                                hideProgress();
                            }
                        }
                    });
            } catch (Exception ea) {
                countText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ea.getMessage().toString());
            } finally {
                busy = false;
            }
        }
    }

    /**
     * Can be called more than once: the dialog is dismissed only while mDialog is set. The
     * unauthorized-reply branches of both tasks call it twice and rely on this.
     */
    public void hideProgress() {
        // Clearing mDialog after dismissing is what makes the later calls no-ops for the dialog.
        // The list and shimmer lines still run on every call.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        listView.setVisibility(View.VISIBLE);
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    /**
     * Dismisses any open progress dialog before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }


    /**
     * Order matters here: context and title must be set before setupActionBar, whose views the
     * following lines use. listView and countText must be found before loadRecords binds data to
     * them. Any exception stops the rest of the setup and is shown as a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_send_money);

        try {
            context = ActivityCardAgentSendMoney.this;

            titleView = (TextView) findViewById(R.id.txtTitle);
            title = context.getString(R.string.ReceiveMoney);

            setupActionBar(true, true);

            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);

            backButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { finish(); } });

            // Toggles showAll and forces a fresh server load through loadRecords.
            rightIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) { try {
                    showAll = !showAll;
                    reloadRequested = true;
                    loadRecords();
                } catch (Exception ex) {
                    showToast(ex.getMessage());
                } }
            });

            addButton = (ImageView) findViewById(R.id.imgAdd);
            int clr = context.getResources().getColor(R.color.colorPrimary);
            addButton.setColorFilter(clr, PorterDuff.Mode.SRC_ATOP);
            // The add button is shown only when isPer1() is true and isPer7() is false. In every
            // other case it is hidden.
            if (MainActivity.permissions.isPer1() && !MainActivity.permissions.isPer7())
                addButton.setVisibility(View.VISIBLE);
            else
                addButton.setVisibility(View.GONE);

            addButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { try {
                Intent intent = new Intent(ActivityCardAgentSendMoney.this, ActivityCardAgentConnectNew.class);
                startActivity(intent);
            } catch (Exception ex) { showToast(ex.getMessage()); } } });

            // With a threshold of 1, suggestions appear after one typed character.
            searchField.setThreshold(1);
            searchField.setOnItemClickListener(autoCompleteClickListener);

            listView = (ListView) findViewById(R.id.lstVData);
            countText = (TextView) findViewById(R.id.txtCountRecords);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // position indexes lst directly. This works because the adapter was built
                        // over lst, so rows and entries line up.
                        CardAgent cardAgent = lst.get(position);

                        // The target screen reads its inputs from static fields, so they are set
                        // before it starts: no customer, the tapped agent, the non-customer mode,
                        // and a title that includes the trade name.
                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYSIMPLETIE");
                        ActivitySimpleTie.customer = null;
                        ActivitySimpleTie.cardAgent = cardAgent;
                        ActivitySimpleTie.isCustomer = false;
                        ActivitySimpleTie.title = "تغذية حساب ضمن شبكة\n" + cardAgent.getTradeName();
                        startActivity(intent);
                    } catch (Exception ea) {
                        showAlertDialog(ea.getMessage());
                    }
                }
            });
            customerList = null;
            loadRecords();
        } catch (Exception ea) { showToast(ea.getMessage()); }
    }

    /**
     * The home (up) item closes this screen. The item is still passed to the superclass
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Hides the list behind a running shimmer and shows a title-less dialog with message.
     * cancelable controls both the back key and touches outside the dialog. The dialog is kept in
     * mDialog so that hideProgress can dismiss it.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progress_text = mDialog.findViewById(R.id.progress_text);
        progress_text.setText(message);
        progress_text.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }
}
