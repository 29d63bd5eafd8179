/*
 * Shows a server-supplied list of card agents with their balances, lets the user jump to an agent
 * through a search box in the action bar, and opens a details screen for a tapped agent. onCreate
 * builds the custom action bar first, then wires the views that setupActionBar assigned and starts
 * LoadJSONData. LoadJSONData posts the user, point, agent code and the static date range to the
 * "GACB" endpoint, then rebuilds the agent list, adapter and search suggestions from the reply.
 * After a good load, loadLogos fills agent logos from the shared AnList.cardAgentLogoList cache
 * or, when that is empty, fetches them from "GACTL" through LoadJSONLogoData. showProgress and
 * hideProgress swap the list for a shimmer placeholder and a modal dialog while the first request
 * runs.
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

public class ActivityCardBalance extends AppCompatActivity {

    /**
     * Progress dialog built by showProgress; hideProgress dismisses it and sets it back to null,
     * so a later hideProgress call skips the dismiss.
     */
    private Dialog mDialog;
    Context context;
    ActionBar actionBar;
    TextView titleText;
    ImageView backButton, refreshButton, searchButton;
    AutoCompleteTextView searchInput;
    /**
     * Holds the suggestion text last picked in the search box.
     */
    String selectedName = "";
    /**
     * Sent as "code" and "pID" in both requests; they start at -1 and nothing shown here changes
     * them.
     */
    long agentCode = -1, pointId = -1;
    /**
     * Entry being parsed, shared by the agent loop and the logo loop.
     */
    JSONObject currentItem;
    TextView recordCountText;

    /**
     * Read by LoadJSONData with spaces stripped before sending, so both dates must be set before
     * this screen loads; a null date makes replace throw, and the outer catch then shows a count
     * of "0".
     */
    public static String date1, date2, currencyName = "";
    public static int rptNo = 0;

    private ProgressDialog pDialog;
    /**
     * Entry count of the array parsed most recently, written by both loaders.
     */
    private int success = 0;
    boolean loading;

    String statusMessage = "";
    String title = "";

    /**
     * Parsed reply array, overwritten by whichever loader answers last.
     */
    JSONArray items;
    /**
     * Toggled by the search icon; true while the search box replaces the title.
     */
    Boolean searchVisible = false;
    /**
     * Null until the first good load; row positions in the list view match indexes here, so both
     * click handlers index it directly.
     */
    ArrayList<CardAgent> agents;
    CardAgentBalanceList adapter;
    /**
     * Rebuilt in each loader's doInBackground and then used in its onPostExecute to send the
     * request.
     */
    JSONClass serverClient;
    ListView listView;
    private ShimmerFrameLayout mShimmerViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and title are set first because setupActionBar reads both, and setupActionBar
        // must run before the listeners below because it assigns backButton, refreshButton and
        // searchInput. If it fails, those stay null, the first setOnClickListener throws, and the
        // outer catch leaves the screen with no listeners and no load.
        setContentView(R.layout.activity_card_balance);
        try {
            context = ActivityCardBalance.this;
            title = context.getString(R.string.cardBalance);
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
                        // A refresh reloads every agent, but logos then come from the AnList cache
                        // when it holds entries.
                        loadData();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            searchInput.setThreshold(1);
            searchInput.setOnItemClickListener(autCLickedName);
            listView = (ListView) findViewById(R.id.lstVData);
            recordCountText = (TextView) findViewById(R.id.txtCountRecords);
            // The tapped agent is handed over through the static
            // ActivityCardBalanceDetails.cardAgent field instead of an intent extra, and the
            // details screen is started by its action string.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        CardAgent item = agents.get(position);
                        Intent i = new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDBALANCEDETAILS");
                        ActivityCardBalanceDetails.cardAgent = item;
                        startActivity(i);
                    } catch (Exception ex) {
                        showAlertDialog(ex.getMessage());
                    }
                }
            });
            // agents is an instance field, so each new instance of this screen starts with null
            // and loads once here.
            if (agents == null) {
                loadData();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compares the picked text with each agent's trade name, two spaces and phone number, in that
     * order; for example, trade name "Cafe" and number "777" match "Cafe  777". The first match
     * scrolls the list to that row, and no match leaves it where it was. A null agents list
     * throws, and the error is shown as a toast.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                selectedName = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < agents.size(); i++) {
                    if (selectedName.equals(agents.get(i).getTradeName() + "  " + agents.get(i).getTellNo())) {
                        listView.setSelection(i);
                        return;
                    }
                }
            } catch (Exception ex) {
                showToast(ex.getMessage());
            }
        }
    };

    /**
     * refresh and search choose whether those two icons show; the custom view carries the title,
     * the hidden search box and the back, refresh and search icons.
     */
    void setupActionBar(Boolean refresh, Boolean search) {
        try {
            actionBar = getSupportActionBar();
            try {
                actionBar = getSupportActionBar();
            } catch (Exception ignored) {

            }
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView) v.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchInput = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) v.findViewById(R.id.imgB);
            refreshButton = (ImageView) v.findViewById(R.id.imgR);
            searchButton = (ImageView) v.findViewById(R.id.imgSearch);
            refreshButton.setVisibility((refresh ? View.VISIBLE : View.GONE));
            searchButton.setVisibility(search ? View.VISIBLE : View.GONE);
            // Tints the three icons white so that they share one colour whatever their drawables
            // hold.
            int iconColor = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            // Each tap flips searchVisible and swaps the title for the search box or back,
            // changing the icon to match.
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
            // Set last, so an exception earlier in this method leaves the default action bar and
            // only shows a toast.
            actionBar.setCustomView(v);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so only OK closes it; the share icon sends the app
     * name and the message through a system chooser.
     */
    void showAlertDialog(final String error) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView message = (TextView) v.findViewById(R.id.txtMessage);
            Button btnOK = (Button) v.findViewById(R.id.btnOK);
            ImageView imgShared = (ImageView) v.findViewById(R.id.imgSend);
            imgShared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + error);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // alertDialog is assigned below before the dialog is shown, so it is set by
                    // the time OK can be tapped.
                    alertDialog.cancel();
                }
            });
            message.setText(error);


            builder.setView(v);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (Exception e) {

        }
    }

    /**
     * Holds the dialog from the latest showAlertDialog call; each call replaces it.
     */
    AlertDialog alertDialog = null;

    /**
     * Starts a new LoadJSONData on each call; the request itself is sent from that task's
     * onPostExecute.
     */
    void loadData() {
        try {
            new LoadJSONData().execute("");
        } catch (Exception ex) {
        }
    }

    /**
     * doInBackground only constructs the client and returns null, or the error text if
     * construction threw. onPostExecute builds the request body and sends it, and the reply is
     * handled in the callback.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String response = null;
        JSONObject json = null;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات الوكلاء...");
            pDialog.setCancelable(false);
            // Hides the list behind the shimmer placeholder and shows a dialog that cannot be
            // cancelled until hideProgress runs.
            showProgress(context, "جاري جلب بيانات شبكات الواي فاي...", false);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                serverClient = new JSONClass(context);
            } catch (Exception e) {
                response = "There's an error, that's all I know right now.. :" + "\n" + e.getMessage();
            }
            return response;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                response = result;
                JSONObject userInfo = new JSONObject();
                // Request body: account ID, point and agent code, the two dates with spaces
                // removed, and the user info string.
                userInfo.put("userID", "" + MainActivity.user.getAccountID());
                userInfo.put("pID", pointId);
                userInfo.put("code", agentCode);
                userInfo.put("date1", date1.replace(" ", ""));
                userInfo.put("date2", date2.replace(" ", ""));
                userInfo.put("userInfo", "" + MainActivity.user.getUserInfo());
                String url = AnApp.anwar + "GACB";
                serverClient.AnServerData(Request.Method.POST, url, userInfo, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            try {
                                // Expects an object whose "GACB" value is an array; getString
                                // returns the array's text, which is parsed again into items.
                                json = new JSONObject(response);
                                items = new JSONArray();
                                items = new JSONArray(json.getString("GACB"));
                            } catch (JSONException e) {
                                // Reached when the reply is not JSON or lacks "GACB". A reply
                                // containing the marker text sends the user to login; anything
                                // else shows a toast with the raw reply appended unless it
                                // contains MainActivity.url. The count reads "0" while agents and
                                // the list keep their previous contents.
                                if (response.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    goToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + ((response.toString().contains(MainActivity.url)) ? "" : "\n" + response));
                                }
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                recordCountText.setText("0");
                                return;
                            } catch (Exception e) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                recordCountText.setText("0");
                                return;
                            }
                            // A new list is filled on each load, and the adapter is recreated
                            // below from it.
                            ArrayList<CardAgent> newAgents = new ArrayList<>();
                            // Every field is read with a throwing getter, so an entry missing any
                            // key aborts the whole load.
                            for (int i = 0; i < items.length(); i++) {
                                currentItem = items.getJSONObject(i);
                                CardAgent agent = new CardAgent();
                                agent.setID(currentItem.getLong("ID"));
                                agent.setAccountID(currentItem.getLong("acc"));
                                agent.setAgentName(currentItem.getString("an"));
                                agent.setTradeName(currentItem.getString("trdN"));
                                agent.setTellNo(currentItem.getString("tNo"));
                                agent.setBalance(currentItem.getDouble("b"));
                                agent.setCountCard(currentItem.getDouble("co"));
                                agent.setTotal(currentItem.getDouble("t"));
                                agent.setCountShiping(currentItem.getDouble("coSh"));
                                agent.setTotalShiping(currentItem.getDouble("tSh"));
                                // A logo value of "a" means the agent has no logo; any other value
                                // is decoded as Base64. A missing key throws and skips the rest of
                                // the loop, so the count, the list and the adapter stay as they
                                // were.
                                if (!currentItem.getString("logo").equals("a")) {
                                    agent.setImgLogo((ImageUtils.Base64Decode(currentItem.getString("logo"))));
                                }
                                newAgents.add(agent);
                            }
                            // The record count shows the number of array entries.
                            success = items.length();
                            recordCountText.setText("" + success);
                            // agents is replaced only after every entry has parsed, so the click
                            // handlers never see a half-filled list.
                            agents = newAgents;
                            adapter = new CardAgentBalanceList(context, agents);
                            listView.setAdapter(adapter);
                            // Suggestions come from the adapter's name list, which the
                            // autocomplete listener compares in the trade name plus two spaces
                            // plus number form.
                            ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, adapter.GetAgentCardListName());
                            searchInput.setAdapter(nameAdapter);
                            // Tapping the box opens the whole dropdown; otherwise the threshold of
                            // 1 would need a typed character first.
                            searchInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    searchInput.showDropDown();
                                }
                            });
                            // Selecting position getCount() - 1 scrolls the list to its end after
                            // each load.
                            listView.setSelection(adapter.getCount() - 1);
                            hideProgress();
                            // The marker text is checked again on a parsed reply, so a valid array
                            // carrying it still sends the user to login.
                            if (response.contains("دخول غير مصرح")) {
                                goToLogin();
                                return;
                            }
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            if (success >= 0) {
                                String responseText = statusMessage.toString().replace("\n", " ");
                                responseText.toString().contains("بنجاح");
                            }
                            // Runs last because loadLogos reads agents and refreshes adapter,
                            // which are both set above.
                            loadLogos();
                        } catch (Exception ex) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                        }
                    }
                });
            } catch (Exception e) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                recordCountText.setText("0");
                hideProgress();
            } finally {
                // Runs when onPostExecute returns, whether or not the callback has run yet.
                loading = false;
            }
        }
    }

    /**
     * Shows a long, vertically centred toast in a custom layout; if inflating that layout fails, a
     * plain toast carries the error text instead.
     */
    void showToast(final String msg) {
        try {
            LayoutInflater l = LayoutInflater.from(context);
            View layout = l.inflate(R.layout.activity_anwar_toast, null);
            final TextView txt = (TextView) layout.findViewById(R.id.txtToastMsg);
            txt.setText(msg);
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
     * Starts the login screen by its action string, with a scene transition and slide animations
     * on API 21 and above; this screen is not finished.
     */
    void goToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent i = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(i, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(i);
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Copies cached logos onto agents with matching IDs; for example, a cache entry with ID 7 sets
     * the logo of the agent with ID 7, and agents with no entry keep the logo from the GACB reply.
     * A null or empty cache starts LoadJSONLogoData instead.
     */
    void loadLogos() {
        try {
            if (AnList.cardAgentLogoList != null && AnList.cardAgentLogoList.size() > 0) {
                for (int i = 0; i < AnList.cardAgentLogoList.size(); i++) {
                    for (int j = 0; j < agents.size(); j++) {
                        if (agents.get(j).getID() == AnList.cardAgentLogoList.get(i).getID()) {
                            agents.get(j).setImgLogo(AnList.cardAgentLogoList.get(i).getImgLogo());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                new LoadJSONLogoData().execute("");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows no progress of its own; its hideProgress calls find mDialog already null and only
     * reset the list and shimmer.
     */
    private class LoadJSONLogoData extends AsyncTask<String, String, String> {
        String result = "anwar";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                serverClient = new JSONClass(context);
            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :" + "\n" + e.getMessage();
            }
            return result;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String s) {
            try {
                JSONObject userInfo = new JSONObject();
                userInfo.put("userID", "" + MainActivity.user.getAccountID());
                userInfo.put("pID", pointId);
                userInfo.put("code", agentCode);
                userInfo.put("userInfo", "" + MainActivity.user.getUserInfo());
                // Requests only IDs and logos from "GACTL"; unlike the agent request, no dates are
                // sent.
                String url = AnApp.anwar + "GACTL";
                serverClient.AnServerData(Request.Method.POST, url, userInfo, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try {
                            result = response;
                            try {
                                JSONObject json = new JSONObject(result);
                                items = new JSONArray();
                                items = new JSONArray(json.getString("GACTL"));
                            } catch (JSONException e) {
                                if (result.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    goToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + ((result.toString().contains(MainActivity.url)) ? "" : "\n" + result));
                                }
                                hideProgress();
                                return;
                            } catch (Exception e) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                hideProgress();
                                return;
                            }
                            // Overwrites success with the logo count.
                            success = items.length();
                            // The cache is static, so it outlives this screen; it is cleared
                            // before each refill so that IDs from an earlier reply do not remain.
                            if (AnList.cardAgentLogoList == null) {
                                AnList.cardAgentLogoList = new ArrayList<>();
                            } else {
                                AnList.cardAgentLogoList.clear();
                            }
                            for (int i = 0; i < items.length(); i++) {
                                currentItem = items.getJSONObject(i);
                                CardAgent item = new CardAgent();
                                item.setID(currentItem.getLong("ID"));
                                if (!currentItem.getString("logo").equals("a")) {
                                    item.setImgLogo((ImageUtils.Base64Decode(currentItem.getString("logo"))));
                                }
                                AnList.cardAgentLogoList.add(item);
                            }
                            // Same ID matching as loadLogos, run here on the freshly filled cache.
                            for (int i = 0; i < AnList.cardAgentLogoList.size(); i++) {
                                for (int j = 0; j < agents.size(); j++) {
                                    if (agents.get(j).getID() == AnList.cardAgentLogoList.get(i).getID()) {
                                        agents.get(j).setImgLogo(AnList.cardAgentLogoList.get(i).getImgLogo());
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            hideProgress();
                            // As in the agent loader, the marker text in an otherwise valid reply
                            // sends the user to login after the logos are applied.
                            if (result.contains("دخول غير مصرح")) {
                                goToLogin();
                                return;
                            }
                            if (success >= 0) {
                                String responseText = statusMessage.toString().replace("\n", " ");
                                responseText.toString().contains("بنجاح");
                            }
                        } catch (Exception ex) {
                            hideProgress();
                        }
                    }
                });
            } catch (Exception ex) {
                hideProgress();
            }
        }
    }

    /**
     * The list stays hidden and the shimmer runs until hideProgress; cancelable controls both
     * back-button and outside-touch cancelling, and LoadJSONData passes false.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        TextView text = (TextView) mDialog.findViewById(R.id.progress_text);
        text.setText(message);
        text.setVisibility(View.VISIBLE);

        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Can run when no dialog exists; it still restores the list and stops the shimmer.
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
        // Dismisses any open progress dialog before the window goes away, so that it is not left
        // attached to a destroyed activity.
        hideProgress();
        super.onDestroy();
    }
}
