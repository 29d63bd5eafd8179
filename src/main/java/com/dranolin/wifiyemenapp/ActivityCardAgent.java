/*
 * Shows a list of card agents, either reused from the shared AnList.cardAgentList cache or fetched
 * from the server, under a custom action bar with back, refresh and search controls. onCreate
 * wires the views and then calls loadData, which binds the cached list or starts LoadJSONData.
 * That task posts a request, parses the reply into a new lst, rebinds the CardAgentList adapter
 * and the search suggestions, and then calls applyCachedLogos, which copies cached logos or starts
 * LoadJSONLogoData to fetch them. Tapping a row puts the agent into a static field of the next
 * screen, chosen by isSell. showProgress and hideProgress bracket each fetch with a dialog and a
 * shimmer placeholder.
 */
package com.dranolin.wifiyemenapp;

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

import com.android.volley.Request;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.wnafee.vector.MorphButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardAgent extends AppCompatActivity {

    /**
     * Adapter over lst, rebuilt on every bind in loadData and LoadJSONData and set to null in
     * onDestroy; applyCachedLogos and the logo task call notifyDataSetChanged on it, so it must be
     * set before they run.
     */
    public static CardAgentList customerList ;
    ListView listView;
    Context context;
    TextView countText,titleText;
    /**
     * Text of the last suggestion picked in the search field, compared against each agent's trade
     * name.
     */
    String selectedName = "";
    String title = "";
    JSONClass jsonClass;
    JSONObject currentObject;
    JSONArray jsonArray;
    ActionBar actionBar;
    /**
     * Only canRequest starts as true; isLoading starts false. canRequest lets just one logo
     * request be outstanding at a time, and isLoading is cleared when either task finishes or
     * fails.
     */
    boolean isLoading,canRequest = true;
    /**
     * Sent as "code" in both request bodies; stays -1 in this class.
     */
    long requestCode = -1;
    /**
     * Sent as "pID" in both request bodies; stays -1 in this class.
     */
    long productId = -1;
    private Dialog mDialog;
    /**
     * Number of entries in the JSON array of the latest parsed reply, from either the agent or the
     * logo request.
     */
    private int success = 0;
    String message = "";
    /**
     * Flipped on each tap of the refresh icon.
     */
    boolean toggleState = true;
    /**
     * The agent list bound to the adapter. LoadJSONData replaces it with a new list and stores the
     * same list in AnList.cardAgentList; loadData takes it from that cache.
     */
    public static ArrayList<CardAgent> lst;
    /**
     * Tracks whether the action bar shows the search field (true) or the title (false); flipped by
     * the search icon.
     */
    Boolean isSearchOpen = false;
    /**
     * Picks both the screen title and the screen a tapped agent opens; defaults to true, the
     * selling path.
     */
    public static boolean isSell = true;
    ImageView addButton,backButton,refreshButton,searchButton;
    AutoCompleteTextView searchInput;
    MorphButton addBorderButton;


    /**
     * When a suggestion is picked, scans lst from the start for the first agent whose trade name
     * equals the picked text and scrolls the list to that row. Picking the name of the third agent
     * calls setSelection(2). With duplicate trade names only the first match is used, and if
     * nothing matches the list stays where it is.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int index, long id) {
            selectedName = av.getItemAtPosition(index).toString();
            for (int i = 0 ; i < lst.size(); i++)
            {
                if(selectedName.equals(lst.get(i).getTradeName()))
                {
                    listView.setItemsCanFocus(true);
                    listView.setSelection(i);
                    listView.setSelected(true);
                    break;
                }
            }
        }
    };

    /**
     * Registered on the search field in onCreate and again after each agent fetch. All three
     * callbacks are empty, so typing only drives the AutoCompleteTextView's own suggestion
     * filtering.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Inflates the custom action bar layout and stores its title, search field and icon views in
     * the fields that onCreate later wires. It must run after context is set and before any code
     * touches backButton, refreshButton or searchInput. Any failure is shown as a toast and leaves
     * those fields null.
     */
    void setupActionBar(Boolean showRightIcon,Boolean showSearchIcon){
        try{
            actionBar = getSupportActionBar();
            try{
                actionBar = getSupportActionBar();
            }catch (Exception e){}

            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this
                    .context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleText = v.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchInput = v.findViewById(R.id.eTxtSearch);
            backButton = v.findViewById(R.id.imgB);
            refreshButton = v.findViewById(R.id.imgR);
            searchButton = v.findViewById(R.id.imgSearch);
            // The two flags decide whether refresh and search appear; onCreate passes true for
            // both.
            refreshButton.setVisibility(showRightIcon ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(showSearchIcon ? View.VISIBLE : View.GONE);
            // All three icons are tinted the same white from resources so they stand out on the
            // bar.
            int tintColor = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap swaps between title mode and search mode, changing the icon and
                    // giving the field focus when it opens.
                    isSearchOpen = !isSearchOpen;
                    if(isSearchOpen)
                    {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    }
                    else{
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }

                }
            });
            // set the custom actionbar
            actionBar.setCustomView(v);
        }catch (Exception ex){
            showToast(ex.getMessage());
        }

    }

    /**
     * Kept as a field so the OK button's listener can cancel the same dialog it belongs to; each
     * call to showAlertDialog replaces it.
     */
    AlertDialog alertDialog = null;
    /**
     * Shows a dialog that cannot be dismissed with back, with the given message, an OK button that
     * closes it, and a send icon that shares the app name plus the message as plain text through
     * the system chooser. Failures while building the dialog are ignored; failures while sharing
     * are shown as a toast.
     */
    void showAlertDialog(String  message){
        try{
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            Button btnOK = dialogView.findViewById(R.id.btnOK);
            ImageView msgSend = dialogView.findViewById(R.id.imgSend);
            msgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                context.getString(R.string.app_name) + "\n" +
                                        message);
                        sendIntent.setType("text/plain");
                        // The chooser title is fixed text around the app name.
                        context.startActivity(Intent.createChooser(sendIntent, "\u0625\u0631\u0633\u0627\u0644 \u0645\u062d\u062a\u0648\u0649 \u0631\u0633\u0627\u0644\u0629 " +context.getString(R.string.app_name) + " \u0628\u0648\u0627\u0633\u0637\u0629"));
                    }catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            txtMessage.setText(message);
            dialogBuilder.setView(dialogView);

            alertDialog = dialogBuilder.create();
            // With cancel turned off, back presses and outside taps leave the dialog open, so OK
            // is the only way to close it.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception xd)
        {

        }

    }

    /**
     * Set by the refresh icon to force a server fetch; loadData clears it on every call.
     */
    boolean isReload = false;

    /**
     * Makes sure jsonClass exists, shares it through AnList.jsonClass, then picks a path. A
     * refresh always fetches. Otherwise a non-empty cache is bound directly: on a second opening
     * after a fetch of 40 agents, the list shows 40 rows and the count reads 40 with no request. A
     * null or empty cache also starts a fetch.
     */
    void loadData()
    {
        try{
            if(jsonClass == null)
                jsonClass = new JSONClass(context);
            AnList.jsonClass = jsonClass;
            if (isReload)
                new LoadJSONData().execute("");
            else
            {
                // Both null and empty count as having no cache, so either one leads to a fetch.
                if(AnList.cardAgentList != null && AnList.cardAgentList.size() > 0)
                {
                    lst = AnList.cardAgentList;
                    // customerList is static but released in onDestroy, so a new opening builds a
                    // new adapter on its own context.
                    if(customerList == null){
                        customerList = new CardAgentList(context, lst);
                        listView.setAdapter(customerList);
                        countText.setText("" + lst.size());
                        // Suggestions come from the adapter's agent names. Tapping the field opens
                        // the drop-down even before anything is typed.
                        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item,customerList.GetAgentCardListName());
                        searchInput.setAdapter(adapter);
                        searchInput.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                searchInput.showDropDown();
                            }
                        });
                        // The last index is passed as the selection position after binding.
                        listView.setSelection(customerList.getCount() - 1);
                    }
                    else
                    {
                        // A refresh replaces AnList.cardAgentList with a new list, so the adapter
                        // left by an earlier opening is rebuilt over the current one.
                        customerList = new CardAgentList(context, lst);
                        listView.setAdapter(customerList);
                        countText.setText("" + lst.size());
                        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item,customerList.GetAgentCardListName());
                        searchInput.setAdapter(adapter);
                        searchInput.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                searchInput.showDropDown();
                            }
                        });
                        listView.setSelection(customerList.getCount() - 1);
                    }
                }
                else
                {
                    new LoadJSONData().execute("");
                }
            }
            // Cleared right after the fetch is started or the cache is bound, so the next call
            // uses the cache again unless refresh is tapped once more.
            isReload = false;
        }catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows a long toast, centered vertically, with the custom toast layout. If inflating or
     * showing it fails, it falls back to a plain system toast that includes the error message.
     */
    void showToast(String message)
    {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layoutToast = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = layoutToast.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layoutToast);
            toast.show();

        }catch (Exception ex)
        {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows a fixed message and starts the login screen by its action string. On Lollipop and
     * later it adds a scene transition and slide animations. Errors are shown as a toast.
     */
    void redirectToLogin(){
        try {
            showToast("\u0639\u0641\u0648\u0627\u064b \u060c \u062f\u062e\u0648\u0644 \u063a\u064a\u0631 \u0645\u0635\u0631\u062d \u0628\u0647 \u060c \u064a\u0631\u062c\u0649 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ActivityCardAgent.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(intent);
            }
        }catch (Exception ex)
        {
            showToast(ex.getMessage());
            return;
        }
    }

    /**
     * Copies logos from AnList.cardAgentLogoList onto agents with the same ID. This is a nested
     * scan: 5 logos against 40 agents is 200 ID comparisons. If no logos are cached, it fetches
     * them instead. It needs lst and customerList to be set. Any exception is swallowed.
     */
    void applyCachedLogos()
    {
        try{
            if(AnList.cardAgentLogoList != null && AnList.cardAgentLogoList.size() > 0)
            {
                for (int i = 0; i < AnList.cardAgentLogoList.size() ; i++)
                {
                    for (int j = 0; j < lst.size(); j++){
                        if(lst.get(j).getID() == AnList.cardAgentLogoList.get(i).getID()){
                            lst.get(j).setImgLogo(AnList.cardAgentLogoList.get(i).getImgLogo());
                        }
                    }
                }
                // Called once after all copies, so the list redraws a single time for every logo
                // applied.
                customerList.notifyDataSetChanged();
            }else
            new LoadJSONLogoData().execute("");
        }catch (Exception ex)
        {
        }

    }

    /**
     * Loads agent logos from "GACTL" into AnList.cardAgentLogoList, then applies them to the
     * current lst the same way applyCachedLogos does.
     */
    private class LoadJSONLogoData extends AsyncTask<String, String, String> {
        /**
         * Starts as a placeholder and is replaced by the server reply in the callback; the value
         * returned from doInBackground is not read by onPostExecute.
         */
        String result = "sample";

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The background step only builds a new JSONClass into the shared field; the
                // request itself is sent from onPostExecute on the main thread.
                jsonClass = new JSONClass(context);
            } catch (Exception ex) {
                result = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return result;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {
            try{
                // The request body carries the user's account ID and user info as strings, plus
                // productId and requestCode.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userID", "" + MainActivity.user.getAccountID());
                jsonObject.put("pID", productId);
                jsonObject.put("code", requestCode);
                jsonObject.put("userInfo", "" + MainActivity.user.getUserInfo());
                // only one logo request runs at a time
                if(!canRequest)
                    return;
                // Cleared before sending and set back to true when the reply arrives. If no reply
                // arrives, later logo requests from this activity return early here.
                canRequest = false;
                // The endpoint is the shared base address from AnApp with the logo suffix
                // appended.
                String urlName = AnApp.anwar + "GACTL";
                jsonClass.AnServerData(Request.Method.POST, urlName, jsonObject, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String data) {
                        try{
                            result = data;
                            canRequest = true;
                            try {
                                JSONObject object = new JSONObject(result);
                                jsonArray = new JSONArray();
                                // The reply must be a JSON object whose "GACTL" member is a string
                                // holding a JSON array. Any other shape goes to the JSONException
                                // branch below.
                                jsonArray = new JSONArray(object.getString("GACTL"));
                            }catch (JSONException exxl)
                            {
                                // When the reply contains a fixed phrase, the user is sent to
                                // login. Otherwise the fixed error toast is shown, with the raw
                                // reply appended unless it contains MainActivity.url.
                                if(result.contains("\u062f\u062e\u0648\u0644 \u063a\u064a\u0631 \u0645\u0635\u0631\u062d"))
                                {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                    showToast("\u062d\u062f\u062b \u062e\u0637\u0623 \u0639\u0646\u062f \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0633\u064a\u0631\u0641\u0631 \u064a\u0631\u062c\u0649 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649" + (result.toString().contains(MainActivity.url) ? "" : "\n" + result));
                                hideProgress();
                                return;
                            } catch (Exception exllp)
                            {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" +exllp.getMessage() +"_msg---");
                                hideProgress();
                                return;
                            }
                            success = jsonArray.length();
                            // The cache is created on first use and cleared on later ones, so
                            // afterwards it holds only this reply's logos.
                            if (AnList.cardAgentLogoList == null)
                            {
                                AnList.cardAgentLogoList = new ArrayList<>();
                            }
                            else
                            {
                                AnList.cardAgentLogoList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentObject = jsonArray.getJSONObject(i);
                                CardAgent cardAgent = new CardAgent();
                                cardAgent.setID(currentObject.getLong("ID"));
                                // A "logo" value of "a" leaves setImgLogo uncalled; any other
                                // value is Base64-decoded into the image.
                                if (!currentObject.getString("logo").equals("a"))
                                {
                                    cardAgent.setImgLogo(ImageUtils.Base64Decode(currentObject.getString("logo")));
                                }

                                AnList.cardAgentLogoList.add(cardAgent);
                            }
                            canRequest = true;
                            // This is the same ID matching as applyCachedLogos, applied straight
                            // away to the new cache. Each agent gets the logo of the last cached
                            // entry with its ID.
                            for (int i = 0; i < AnList.cardAgentLogoList.size() ; i++)
                            {
                                for (int j = 0; j < lst.size(); j++){
                                    if(lst.get(j).getID() == AnList.cardAgentLogoList.get(i).getID()){
                                        lst.get(j).setImgLogo(AnList.cardAgentLogoList.get(i).getImgLogo());
                                    }
                                }
                            }
                            customerList.notifyDataSetChanged();
                            hideProgress();
                            // The reply is checked for the same phrase after binding too, so a
                            // valid array that also carries it still leads to login.
                            if(result.contains("\u062f\u062e\u0648\u0644 \u063a\u064a\u0631 \u0645\u0635\u0631\u062d"))
                            {
                                redirectToLogin();
                                return;
                            }
                            if (success >= 0) {
                                message.toString().replace("\n", " ").toString().contains("\u0628\u0646\u062c\u0627\u062d");
                            }
                            isLoading = false;
                        }catch (Exception ex)
                        {
                            isLoading = false;
                        }
                    }
                });
            }catch (Exception ex)
            {
                // Covers failures while building the body or sending the request; the progress UI
                // is cleared and the error text shown.
                isLoading = false;
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Fetches the full agent list. onPreExecute shows the progress UI, the background step builds
     * a new JSONClass, and onPostExecute posts the request. The callback parses each agent, swaps
     * in the new list, rebinds the adapter and search suggestions, and then applies logos.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String result = "sample";

        @Override
        protected String doInBackground(String... strings) {
            try {
                jsonClass = new JSONClass(context);
            } catch (Exception ex) {
                result = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return result;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String response) {
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userID", "" + MainActivity.user.getAccountID());
                jsonObject.put("pID", productId);
                jsonObject.put("code", requestCode);
                jsonObject.put("userInfo", "" + MainActivity.user.getUserInfo());
                // Same base address as the logo request, with the agent-list suffix; the body
                // fields are identical.
                String urlName = AnApp.anwar + "GACT";
                jsonClass.AnServerData(Request.Method.POST, urlName, jsonObject, new JSONClass.VolleyCallback() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public void onSuccessResponse(String data) {
                        try{
                            result = data;
                            try {
                                JSONObject object = new JSONObject(result);
                                jsonArray = new JSONArray();
                                // Expects a "GACT" member whose string value is itself a JSON
                                // array; any other shape is handled by the catch below.
                                jsonArray = new JSONArray(object.getString("GACT"));
                            }catch (JSONException exxl)
                            {
                                if(result.contains("\u062f\u062e\u0648\u0644 \u063a\u064a\u0631 \u0645\u0635\u0631\u062d"))
                                {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                    showToast("\u062d\u062f\u062b \u062e\u0637\u0623 \u0639\u0646\u062f \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0633\u064a\u0631\u0641\u0631 \u064a\u0631\u062c\u0649 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649" + (result.toString().contains(MainActivity.url) ? "" : "\n" + result));
                                hideProgress();
                                // On a parse failure the count shows 0, while lst and the adapter
                                // keep their earlier contents.
                                countText.setText("0");
                                return;
                            } catch (Exception exllp)
                            {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" +exllp.getMessage() +"_msg---");
                                hideProgress();
                                countText.setText("0");
                                return;
                            }
                            // The agents are parsed into a new list, which replaces lst and
                            // AnList.cardAgentList only once every entry has been read.
                            ArrayList<CardAgent> newAgents = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentObject = jsonArray.getJSONObject(i);
                                CardAgent cardAgent = new CardAgent();
                                // Each entry needs "ID", "acc", "an", "trdN", "tNo", "b" and
                                // "logo". A missing or wrongly typed key throws to the outer
                                // catch, which only hides the progress UI, so the earlier list
                                // stays bound.
                                cardAgent.setID(currentObject.getLong("ID"));
                                cardAgent.setAccountID(currentObject.getLong("acc"));
                                cardAgent.setAgentName(currentObject.getString("an"));
                                cardAgent.setTradeName(currentObject.getString("trdN"));
                                cardAgent.setTellNo(currentObject.getString("tNo"));
                                cardAgent.balance = currentObject.getDouble("b");
                                if (!currentObject.getString("logo").equals("a"))
                                {
                                    cardAgent.setImgLogo(ImageUtils.Base64Decode(currentObject.getString("logo")));
                                }

                                newAgents.add(cardAgent);
                            }
                            // success is the number of agents received. A reply with an empty
                            // "GACT" array shows a count of 0 and an empty lst.
                            success = jsonArray.length();
                            countText.setText("" + success);
                            lst = newAgents;
                            AnList.cardAgentList = lst;

                            // A new adapter is needed because lst is now a different list object
                            // from the one the old adapter wraps.
                            customerList = new CardAgentList(context, lst);
                            listView.setAdapter(customerList);
                            ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item,customerList.GetAgentCardListName());
                            searchInput.setAdapter(adapter);
                            searchInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchInput.showDropDown();
                                }
                            });

                            // The watcher is added again each time a fetch completes.
                            searchInput.addTextChangedListener(searchWatcher);
                            listView.setSelection(customerList.getCount() - 1);
                            hideProgress();
                            if(result.contains("\u062f\u062e\u0648\u0644 \u063a\u064a\u0631 \u0645\u0635\u0631\u062d"))
                            {
                                redirectToLogin();
                                return;
                            }
                            if (success >= 0) {
                                message.toString().replace("\n", " ").toString().contains("\u0628\u0646\u062c\u0627\u062d");
                            }
                            // Logos are applied only after lst has been rebuilt.
                            // applyCachedLogos matches logos by ID against this list.
                            applyCachedLogos();
                        }catch (Exception ex)
                        {
                            hideProgress();
                        }
                    }
                });
            }catch (Exception ex)
            {
                countText.setText("0");
                hideProgress();
            }finally {
                isLoading = false;
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, and the list stays hidden behind the
            // shimmer until hideProgress runs.
            showProgress(context,"\u062c\u0627\u0631\u064a \u062c\u0644\u0628 \u0628\u064a\u0627\u0646\u0627\u062a \u0634\u0628\u0643\u0627\u062a \u0627\u0644\u0648\u0627\u064a \u0641\u0627\u064a...", false);
        }
    }

    /**
     * Placeholder view that replaces the list while a fetch is running; showProgress starts it and
     * hideProgress stops it.
     */
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * The order of steps matters. context is set first because the title and setupActionBar use
     * it. setupActionBar must finish before the back, refresh and search views are wired, and
     * listView and countText must be found before loadData binds into them. Any failure is shown
     * as a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent);
        try {

            context = this;
            // The title comes from a string resource when selling and from fixed text otherwise.
            title = (isSell ? context.getString(R.string.sellCard) : "\u0628\u064a\u0639 \u0648\u0634\u062d\u0646 \u0643\u0631\u0648\u062a \u0634\u0628\u0643\u0629");
            setTitle(title);
            this.setupActionBar(true, true);

            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();

                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        toggleState = !toggleState;
                        // Setting isReload makes loadData fetch from the server even when the
                        // cache is full.
                        isReload = true;
                        loadData();
                    }catch (Exception ex){showToast(ex.getMessage());}

                }
            });
            addButton = (ImageView) findViewById(R.id.imgAdd);
            int color = context.getResources().getColor(R.color.colorPrimary);
            addButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            addBorderButton = (MorphButton) findViewById(R.id.imgAddBorder);
            // The add controls appear only when isPer1 is true and isPer7 is false; both views use
            // the same rule.
            addButton.setVisibility(MainActivity.permissions.isPer1() && !MainActivity.permissions.isPer7()? View.VISIBLE : View.GONE);
            addBorderButton.setVisibility(MainActivity.permissions.isPer1() && !MainActivity.permissions.isPer7()? View.VISIBLE : View.GONE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Intent intent = new Intent(ActivityCardAgent.this, ActivityCardAgentConnectNew.class);
                        startActivity(intent);
                    }catch (Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });

            // Suggestions start after a single typed character.
            searchInput.setThreshold(1);
            searchInput.setOnItemClickListener(autCLickedName);
            searchInput.addTextChangedListener(searchWatcher);
            listView = (ListView) findViewById(R.id.lstVData);
            listView.setTextFilterEnabled(true);
            countText = (TextView) findViewById(R.id.txtCountRecords);
            // The agent is taken from the adapter, so a filtered list opens the row tapped.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        CardAgent cardAgent = (CardAgent) parent.getItemAtPosition(position);
                        Intent intent ;

                        // isSell chooses the target screen: an action string when selling, or the
                        // explicit wifi class otherwise. The agent is stored in that screen's
                        // static field before it starts.
                        if(isSell){
                            intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDTYPE");
                            ActivityCardType.cardAgent = cardAgent;
                        }else
                        {
                            ActivityCardAgentWifi.cardAgent = cardAgent;
                            intent = new Intent(ActivityCardAgent.this.context,ActivityCardAgentWifi.class);
                        }
                        ActivityCardAgent.this.startActivity(intent);
                    }
                    catch (Exception x){
                        // Failures are shown in the alert dialog, which also lets the user share
                        // the error text.
                        showAlertDialog(x.getMessage());
                    }

                }
            });
            loadData();
        }catch (Exception ex)
        {
            showToast(ex.getMessage());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen in the same way as the custom back icon.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // hideProgress also dismisses any progress dialog still open, so it is not left attached
        // to a finished activity.
        customerList = null;
        hideProgress();
        super.onDestroy();
    }

    /**
     * Hides the list, starts the shimmer and shows a dialog with msg; isCancel controls both
     * back-press and outside-touch cancelling. It needs listView and the shimmer view, so it can
     * only run after onCreate has found them.
     */
    public void showProgress(Context context, String msg, boolean isCancel) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txt = (TextView) mDialog.findViewById(R.id.progress_text);
        txt.setText(msg);
        txt.setVisibility(View.VISIBLE);
        mDialog.setCancelable(isCancel);
        mDialog.setCanceledOnTouchOutside(isCancel);
        mDialog.show();
    }
    /**
     * Dismisses the dialog only if one is showing, but always shows the list again and stops the
     * shimmer. This lets every success and error path call it.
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
}
