/*
 * Shows a per-card-type list of card movements for the agent held in the static cardAgent,
 * reloading it from the server on first creation and on the refresh button. LoadJSONData shows a
 * shimmer placeholder and a progress dialog, then posts the user, agent and date range through
 * serverClient. Its callback parses the reply into CardType rows, installs a fresh CardBalanceList
 * adapter and feeds the card-type names to the action-bar search box. Picking a suggestion scrolls
 * the list to the first row with that name. cardAgent, MainActivity.user and
 * ActivityCardBalance.date1/date2 must be set before this activity starts.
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

public class ActivityCardBalanceDetails extends AppCompatActivity {
    ActionBar actionBar;
    /**
     * Toggled by the search button: true while the search box replaces the title.
     */
    Boolean searchVisible = false;
    private ShimmerFrameLayout mShimmerViewContainer;
    ImageView backButton,refreshButton,searchButton;
    TextView titleView;
    AutoCompleteTextView searchInput;
    /**
     * Static, so the caller sets it before starting the activity; onCreate reads its trade name at
     * once, and a null agent ends in the catch with a toast.
     */
    public static CardAgent cardAgent;
    Context context;
    ArrayList<CardType> cardTypes;
    CardBalanceList cardTypeAdapter;
    ListView listView;
    /**
     * selectedName is the last suggestion picked in the search box.
     */
    String selectedName = "",resultMessage= "";
    boolean isLoading;
    AlertDialog messageDialog = null;
    JSONClass serverClient;
    String title = "";
    /**
     * Row count of the last successful load, also shown in countView.
     */
    private int success = 0;
    TextView countView;
    /**
     * Both start at -1 and are sent unchanged as the pID and code request parameters.
     */
    long pId = -1,cardCode = -1;
    private ProgressDialog pDialog;
   /**
    * Both are fields so the network callback can fill and read them; itemsArray holds the last
    * parsed reply array.
    */
   JSONObject currentItem ;
   JSONArray itemsArray;
    /**
     * Only the most recent dialog from showProgress; hideProgress dismisses it and clears the
     * field.
     */
    private Dialog mDialog;

    /**
     * Search-box suggestion listener that maps a chosen name back to a list position.
     */
    private AdapterView.OnItemClickListener autCLickedName =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedName = parent.getItemAtPosition(position).toString();
            // Linear scan by exact name; with duplicate names the first row wins, and an unknown
            // name leaves the list where it is.
            for(int i = 0 ; i < cardTypes.size() ; i++){
                if( selectedName.equals(cardTypes.get(i).getCardType())){
                    listView.setSelection(i);
                    break;
                }
            }
        }
    };
    /**
     * Inflates a custom action bar and stores its title, search box and icon views in fields,
     * which onCreate then wires; so it must run after context is set and before those fields are
     * used.
     */
    void setupActionBar(Boolean showRefresh,Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customActionBarView = inflater.inflate(R.layout.an_actionbar_search, null);
            titleView = (TextView) customActionBarView.findViewById(R.id.txtTitle);
            titleView.setText(title);
            searchInput = (AutoCompleteTextView) customActionBarView.findViewById(R.id.eTxtSearch);
            backButton = (ImageView)customActionBarView.findViewById(R.id.imgB);
            refreshButton = (ImageView)customActionBarView.findViewById(R.id.imgR);
            searchButton = (ImageView)customActionBarView.findViewById(R.id.imgSearch);
            if(showRefresh){
                refreshButton.setVisibility(View.VISIBLE);
            } else{
                refreshButton.setVisibility(View.GONE);
            }
            if(showSearch){
                searchButton.setVisibility(View.VISIBLE);
            } else{
                searchButton.setVisibility(View.GONE);
            }
            // One white tint on all three icons so they match the custom bar.
            int iconColor = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(iconColor,PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(iconColor,PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(iconColor,PorterDuff.Mode.SRC_ATOP);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips between search mode (search box shown and focused, cancel
                    // icon) and title mode (title shown, search icon).
                    searchVisible = !searchVisible;
                    if(searchVisible) {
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

            actionBar.setCustomView(customActionBarView);
        }
        catch (Exception e){
            showToast(e.getMessage());
        }
    }
    /**
     * Shows a non-cancelable custom dialog with the message, an OK button that closes it and a
     * share icon. The message parameter is captured by the share listener, so it must stay
     * effectively final.
     */
    void showMessageDialog(String message) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogLayout = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = (TextView) dialogLayout.findViewById(R.id.txtMessage);
            Button btnOK = (Button) dialogLayout.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) dialogLayout.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name on its own line followed by the message.
                        i.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
                        i.setType("text/plain");
                        context.startActivity(Intent.createChooser(i, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.cancel();
                }
            });
            txtMessage.setText(message);
            builder.setView(dialogLayout);
            messageDialog = builder.create();
            // With cancel disabled, the OK button is the only way to close the dialog.
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception ex) {

        }
    }


    /**
     * Starts a new LoadJSONData task; a failure to start is shown as a toast.
     */
    void loadCardTypes(){
        try{
            new LoadJSONData().execute("");
        }
        catch (Exception e){
            showToast(e.getMessage());
        }
    }
    /**
     * Shows a long, vertically centred toast using a custom layout.
     */
    void showToast(String message){
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogLayout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = (TextView) dialogLayout.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(dialogLayout);
            toast.show();
        } catch (Exception ex) {
            // If the custom layout can't be built, falls back to a plain toast carrying the
            // inflation error.
            Toast toast = Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }
    /**
     * Warns the user, then opens the login screen by its intent action; this activity stays in the
     * back stack.
     */
    void redirectToLogin(){
        try{
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent targetIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            // Scene transitions need Lollipop or later, so older devices get a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(targetIntent, ActivityOptions.makeSceneTransitionAnimation(ActivityCardBalanceDetails.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            else{
                startActivity(targetIntent);
            }
        }
        catch (Exception e){
            showToast(e.getMessage());
        }
    }
    /**
     * Wires the views in order: context first (setupActionBar and the dialogs use it), then the
     * action bar, whose back, refresh and search views get listeners, then the list and count
     * views. Any failure in this chain is shown as a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_card_balance_details);

        try{
            context = ActivityCardBalanceDetails.this;
            title = "حركة كروت _ " + cardAgent.getTradeName();
            setupActionBar(true,true);
            mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
            // backButton and refreshButton only exist after setupActionBar; if it failed they are
            // null and this call throws into the outer catch.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCardBalanceDetails.this.finish();
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        loadCardTypes();
                    }
                    catch(Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });

            // Suggestions appear after a single typed character.
            searchInput.setThreshold(1);
            searchInput.setOnItemClickListener(autCLickedName);

            listView = (ListView)findViewById(R.id.lstVData);
            countView = (TextView)findViewById(R.id.txtCountRecords);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                    try{
                        cardTypes.get(position);
                    }
                    catch(Exception ex){
                        showMessageDialog(ex.getMessage());
                    }
                }
            });

            // cardTypes is only assigned in the load callback, so a freshly created activity
            // always loads here.
            if(cardTypes == null)
                loadCardTypes();

    }
        catch (Exception e){
        showToast(e.getMessage());
    }
    }
    /**
     * Runs one load: onPreExecute shows the progress UI, doInBackground makes sure a server client
     * exists, and onPostExecute sends the request and handles the reply in a callback.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject response = null;
        /**
         * Creates serverClient once and reuses it later. Returns null on success, or error text
         * when the client can't be built.
         */
        @Override
        protected String doInBackground(String... args){
            try{
                // A reused activity keeps its client, so repeated refreshes construct it only
                // once.
                if(serverClient == null)
                    serverClient = new JSONClass(context);
            }
            catch(Exception ex){
                result = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return result;
        }
        /**
         * Builds the request parameters and posts them. If the client could not be built,
         * serverClient is null and the call throws, so the outer catch shows the error text
         * returned by doInBackground.
         */
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                this.result = result;
                JSONObject params = new JSONObject();
                params.put("userID", "" + MainActivity.user.getAccountID());
                params.put("pID", pId);
                params.put("code", cardCode);
                params.put("agentID", cardAgent.getID());
                params.put("agentName", cardAgent.getTradeName());
                // Spaces in the shared date bounds become '+', so a value "a b" is sent as "a+b".
                params.put("date1",ActivityCardBalance.date1.replace(" ", "+"));
                params.put("date2",ActivityCardBalance.date2.replace(" ", "+"));
                params.put("userInfo", "" + MainActivity.user.getUserInfo());
                String url = AnApp.anwar + "GACBD";
                serverClient.AnServerData(Request.Method.POST, url, params, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        LoadJSONData.this.result = result;
                        try {
                            // Expects an object with a GACBD key whose value, read as a string,
                            // parses as a JSON array; any other reply lands in the JSONException
                            // handler.
                            response = new JSONObject(LoadJSONData.this.result);
                            itemsArray = new JSONArray();
                            itemsArray = new JSONArray(response.getString("GACBD"));
                        } catch (JSONException jsone) {
                            try{
                                // A reply holding this marker phrase means the session is refused,
                                // so the user is sent to log in. hideProgress runs again below,
                                // which is harmless because it checks mDialog for null.
                                if(LoadJSONData.this.result.contains("دخول غير مصرح")){
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else{
                                    // The raw reply is appended to the message unless it contains
                                    // MainActivity.url, in which case only the generic text is
                                    // shown.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (LoadJSONData.this.result.toString().contains(MainActivity.url) ? "" : "\n" + LoadJSONData.this.result));
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                countView.setText("0");
                                return;
                            }
                            catch (Exception ex){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }
                        } catch (Exception e) {
                            try{
                                // Non-JSON failures while reading the reply get their own message,
                                // then the same cleanup and a zero count.
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                countView.setText("0");
                                return;
                            }catch (Exception ex){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }
                        }
                        try {
                            // A new list on each reload, so rows never accumulate across
                            // refreshes and the shown adapter's list never changes under it.
                            ArrayList<CardType> newTypes = new ArrayList<CardType>();

                            // Each item needs the keys ID, t, h, co and total. A missing key ends
                            // the loop and skips the count, adapter and search setup below.
                            for (int i = 0; i < itemsArray.length(); i++) {
                                currentItem = itemsArray.getJSONObject(i);
                                CardType type = new CardType();
                                type.setID(currentItem.getLong("ID"));
                                type.setCardType(currentItem.getString("t"));
                                type.setHourTime(currentItem.getString("h"));
                                type.setCountCard(currentItem.getDouble("co"));
                                type.setTotal(currentItem.getDouble("total"));
                                type.setAgentName(cardAgent.getTradeName());
                                type.setAgentID(cardAgent.getID());
                                type.setAgentAccountID(cardAgent.getAccountID());
                                type.setImgLogo(cardAgent.getImgLogo());
                                newTypes.add(type);

                            }

                            // Count, list and adapter are only updated after every item parsed, so
                            // a bad item leaves the previous list on screen.
                            success = itemsArray.length();
                            countView.setText("" + success);
                            cardTypes = newTypes;
                            cardTypeAdapter = new CardBalanceList(context, cardTypes);
                            listView.setAdapter(cardTypeAdapter);
                            // Suggestions come from the new adapter's name list, so they follow
                            // each reload.
                            searchInput.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cardTypeAdapter.GetCardTypeListName()));
                            searchInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchInput.showDropDown();
                                }
                            });
                            // Scrolls back to the top after every reload.
                            listView.setSelection(0);

                            hideProgress();
                            // Even a reply that parsed can carry the login-refused phrase; the
                            // rows are shown first, then the user is redirected.
                            if(LoadJSONData.this.result.contains("دخول غير مصرح")){
                                redirectToLogin();
                                return;
                            }
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }


                        } catch (Exception e) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                        }
                    }
                });
            }
            catch (Exception e){
                // Covers failures while building or sending the request: clears the UI and shows
                // either the client error text or the exception message.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                countView.setText("0");
                hideProgress();
                showToast(result != null ? result : e.getMessage());
            }
            finally {
                // Cleared on every path out of onPostExecute, including the early returns.
                isLoading = false;
            }
        }

        /**
         * Runs on the UI thread before the background step. It builds pDialog and also shows the
         * shimmer and progress dialog, both worded with the agent's trade name.
         */
        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب فئات كروت " + cardAgent.getTradeName() + "...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري جلب فئات كروت " + cardAgent.getTradeName() + "...", false);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);

    }
    /**
     * Hides the list behind a running shimmer and shows an untitled dialog with the given text.
     * Each call creates a new dialog and replaces mDialog.
     */
    public void showProgress(Context context, String text, boolean canceledOnTouchOutside) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressBarText = (TextView)mDialog.findViewById(R.id.progress_text);
        progressBarText.setText(text);
        progressBarText.setVisibility(View.VISIBLE);
        // The one flag controls both back-button cancel and touch-outside cancel; LoadJSONData
        // passes false, so only hideProgress closes it.
        mDialog.setCancelable(canceledOnTouchOutside);
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        mDialog.show();
    }

    /**
     * Dismisses any open progress dialog so it isn't left attached to the window of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    /**
     * Reverses showProgress: the list shows again and the shimmer stops. Safe to call more than
     * once, since it only dismisses the dialog when mDialog is non-null.
     */
    public void hideProgress(){
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        listView.setVisibility(View.VISIBLE);
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE
        );
    }

}
