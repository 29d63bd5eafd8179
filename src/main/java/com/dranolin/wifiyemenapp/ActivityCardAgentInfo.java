/*
 * Lists the network's card packages and merges in packages read from a MikroTik router. A load
 * starts from onStart, the refresh button or a change of the UM/HS radio group. LoadJSONData posts
 * to the "GACTDI" endpoint through JSONClass, rebuilds cardTypes and binds it to CardTypeInfoList
 * and the search suggestions. If AnAppMikrotik.Password is not empty, it then starts
 * LoadJSONDataMik followed by LoadJSONDataMikProfile for UM, or LoadJSONDataMikHS for HS. Each
 * later stage reads the lists the earlier stage left in cardTypes and mikrotikCardTypes, so the
 * stages must run in that order. Taps hand the selected package to ActivityCardAgentInfoData
 * through its static fields.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;

import me.legrange.mikrotik.ApiConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardAgentInfo extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this activity. loadData and onCreate clear it,
     * the radio group sets it, and onStart reloads whenever it is true.
     */
    public static boolean isEdited = false;
    String selectedName = "";

    /**
     * Finds the chosen suggestion in cardTypes and scrolls the list to it. A row matches if the
     * suggestion text contains either the row's card type or its amount with commas removed; for
     * example, "1,000" becomes "1000", so a suggestion containing "1000" matches. Because contains
     * is used, a short type name can match a longer suggestion, and the loop breaks at the first
     * match.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {

            selectedName =parent.getItemAtPosition(position).toString();

            for (int i = 0; i < cardTypes.size(); i++) {
                if (selectedName.contains(cardTypes.get(i).getCardType()) || selectedName.contains(cardTypes.get(i).doubleToStringNoDecimal(cardTypes.get(i).getAmount()).replace(",", ""))){
                    listView.setItemsCanFocus(true);
                    listView.setSelection(i);
                    listView.setSelected(true);
                    break;
                }
            }


        }
    };
    ActionBar actionBar;
    TextView titleView;
    AutoCompleteTextView searchText;
    ImageView backButton, searchButton, refreshButton;
    Context context;
    ListView listView;
    TextView recordCountText;
    private ShimmerFrameLayout mShimmerViewContainer;
    ImageView addButton;
    RadioGroup typeGroup;
    RadioButton umRadioButton;
    CardTypeInfoList cardTypeAdapter;
    ArrayList<CardType> cardTypes;
    ArrayList<CardTypeMikrotik> mikrotikCardTypes;
    JSONClass jsonClient;
    JSONArray cardArray;
    String systemType = "UM";
    /**
     * They are sent as "code" and "pID" in every request, and nothing in this class changes them
     * from -1.
     */
    long cardCode = -1, profileId = -1;
    /**
     * Index of the last tapped row, used to restore the scroll position after a reload. -1 means
     * nothing has been tapped, so the list scrolls to its last row instead.
     */
    int selectedIndex = -1;
    /**
     * Row count of the last successful server load, shown in recordCountText.
     */
    private int success = 0;
    /**
     * Each task's onPreExecute replaces it, and the error paths call isShowing on it, so a task
     * must have created it before those paths run.
     */
    private ProgressDialog pDialog;
    /**
     * The custom progress dialog. showProgress and hideProgress keep at most one of these open at
     * a time.
     */
    private Dialog mDialog;
    /**
     * Scratch object reused by every parsing loop in the tasks below, and overwritten on each row.
     */
    JSONObject currentJson;
    boolean reloadFlag = false;
    /**
     * Copied into the action bar by setupActionBar and used in the loading messages, so it must be
     * set before setupActionBar runs.
     */
    String title = "";
    /**
     * Tracks whether the search field is shown in place of the title.
     */
    Boolean searchVisible = false;
    /**
     * Inflates the custom action bar and assigns titleView, searchText, backButton, refreshButton
     * and searchButton. onCreate attaches listeners to these afterwards, so this must run first.
     * It uses context, so context must already be set. If inflation fails, the views stay null,
     * and the listener setup that follows throws into onCreate's catch.
     */
    void setupActionBar(Boolean showRefresh, Boolean showSearch) {
        try {
            actionBar = this.getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customActionBar = inflater.inflate(R.layout.an_actionbar_search, null);
            titleView = customActionBar.findViewById(R.id.txtTitle);
            titleView.setText(title);
            searchText = customActionBar.findViewById(R.id.eTxtSearch);
            backButton = customActionBar.findViewById(R.id.imgB);
            refreshButton = customActionBar.findViewById(R.id.imgR);
            searchButton = customActionBar.findViewById(R.id.imgSearch);
            refreshButton.setVisibility(showRefresh?View.VISIBLE:View.GONE);
            searchButton.setVisibility(showSearch?View.VISIBLE:View.GONE);
            int iconColor = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the mode. Opening search swaps the title for the field and
                    // focuses it; closing search restores the title and hides the field.
                    searchVisible=!searchVisible;
                    if (searchVisible) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleView.setVisibility(View.GONE);
                        searchText.setVisibility(View.VISIBLE);
                        searchText.requestFocus();
                    } else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleView.setVisibility(View.VISIBLE);
                        searchText.setVisibility(View.GONE);
                    }
                }
            });

            actionBar.setCustomView(customActionBar);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Holds the dialog most recently built by either dialog method; each call overwrites it.
     */
    AlertDialog alertDialog = null;
    /**
     * Shows msg in a dialog that cannot be cancelled. Only the OK button closes it, and the send
     * icon shares the app name plus msg as plain text through a chooser. Any failure while
     * building the dialog is swallowed, so nothing is shown.
     */
    void showShareDialog(String msg){
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            View layoutView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView msgTxt = layoutView.findViewById(R.id.txtMessage);
            Button dialogButton = layoutView.findViewById(R.id.btnOK);
            ImageView shared=layoutView.findViewById(R.id.imgSend);
            shared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)+"\n"+msg);
                        sharingIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sharingIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    }catch(Exception ex){showToast(ex.getMessage());}
                }
            });
            // The listener is attached before the dialog exists, so it reads the dialog from the
            // view's tag at click time.
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss dialog
                    ((AlertDialog) layoutView.getTag()).cancel();
                }
            });
            msgTxt.setText(msg);
            dialogBuilder.setView(layoutView);
            alertDialog = dialogBuilder.create();
            // Must happen after create(). Otherwise the OK listener's getTag() would return null.
            layoutView.setTag(alertDialog);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception ex){
        }
    }

    /**
     * Clears isEdited first, so onStart does not start a second load until something sets the flag
     * again. LoadJSONData then drives the whole chain of loads.
     */
    void loadData() {
        try {
            isEdited = false;
            new LoadJSONData().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }

    }

    /**
     * Same dialog as showShareDialog, except OK also opens ActivityAnAppMikrotik after closing.
     * LoadJSONData shows it when no router password is stored.
     */
    void showMikrotikSetupDialog(String msg){
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            View layoutView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView msgTxt = layoutView.findViewById(R.id.txtMessage);
            Button dialogButton = layoutView.findViewById(R.id.btnOK);
            ImageView shared=layoutView.findViewById(R.id.imgSend);
            shared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)+"\n"+msg);
                        sharingIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sharingIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    }catch(Exception ex){showToast(ex.getMessage());}
                }
            });
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss dialog
                    ((AlertDialog) layoutView.getTag()).cancel();
                    startActivity(new Intent(context, ActivityAnAppMikrotik.class));
                }
            });
            msgTxt.setText(msg);
            dialogBuilder.setView(layoutView);
            alertDialog = dialogBuilder.create();
            layoutView.setTag(alertDialog);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception ex){
        }
    }
    /**
     * Shows the unauthorized message and opens the login screen by its action string. On Lollipop
     * and later it uses a scene transition followed by a slide animation. This activity is not
     * finished here.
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
     * Shows a long, vertically centred toast with a custom layout. Nearly every catch block
     * reports through it. If inflating the layout fails, it falls back to a plain toast carrying
     * the error text.
     */
    void showToast(String msgstring) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View layoutView = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView msgTxt = layoutView.findViewById(R.id.txtToastMsg);
            msgTxt.setText(msgstring);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layoutView);
            toast.show();
        } catch (Exception e1) {
            Toast.makeText(context, "Show Toast Error :\n" + e1.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the list and starts the shimmer placeholder while data loads. Any existing dialog is
     * dismissed before a new one is built, so only one progress dialog is open at a time.
     * isCancelable controls both the back key and touches outside the dialog.
     */
    public void showProgress(Context context, String title, boolean isCancelable) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressText = mDialog.findViewById(R.id.progress_text);
        progressText.setText(title);
        progressText.setVisibility(View.VISIBLE);
        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(isCancelable);
        mDialog.show();
    }

    /**
     * Dismisses and clears the dialog if one is open, then always restores the list and stops the
     * shimmer. This makes repeated calls from the many error paths harmless.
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
     * Dismisses the progress dialog before the window goes away, which avoids a leaked-window
     * error if a load is still running.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }




    /**
     * Order matters here: context is set before setupActionBar, which assigns the buttons that the
     * following listeners use. listView is assigned before onStart, whose load calls showProgress
     * on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_agent_info);
        try {

            // This runs in its own try block, so a failure to lock portrait orientation does not
            // skip the rest of the setup.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {

        }
        try {
            context = this;
            isEdited = false;
            titleView = findViewById(R.id.txtTitle);

            title = "باقات شبكتي";

            //setup ActionBar View and Interactions //Refresh and Search Ability
            setupActionBar(true, true);

            CardTypeList.isSell = true;
            LinearLayout linearList = (LinearLayout) findViewById(R.id.linearList);
            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);

            //Back Arrow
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
                        reloadFlag = !reloadFlag;
                        loadData();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            searchText.setThreshold(1);//will start working from first character
            searchText.setOnItemClickListener(autCLickedName);

            addButton = findViewById(R.id.imgAdd);
            // Sets the static fields of ActivityCardAgentInfoData before starting it: add mode, no
            // package, and the current system type.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, ActivityCardAgentInfoData.class);
                        ActivityCardAgentInfoData.isAdd = true;
                        ActivityCardAgentInfoData.cardType = null;
                        ActivityCardAgentInfoData.sysT = systemType;
                        startActivity(intent);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            listView = (ListView) findViewById(R.id.lstVData);
            recordCountText = findViewById(R.id.txtCountRecords);

            // Records the tapped index so the next reload scrolls back to it. The row passed on
            // may be a router-only entry with ID -1. Errors here are shown in the share dialog
            // rather than as a toast.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        selectedIndex = i;
                        Intent intent = new Intent(context, ActivityCardAgentInfoData.class);
                        ActivityCardAgentInfoData.isAdd = false;
                        ActivityCardAgentInfoData.sysT = systemType;
                        ActivityCardAgentInfoData.cardType = cardTypes.get(i);
                        startActivity(intent);
                    } catch (Exception ex) {
                        showShareDialog(ex.getMessage());
                    }
                }
            });

            // The client is created only once per instance and reused by every load.
            if (jsonClient == null)
                jsonClient = new JSONClass(context);

            //Interactions
            typeGroup = (RadioGroup) findViewById(R.id.rbtnGroup);
            RadioButton hsRadioButton = (RadioButton) findViewById(R.id.rbtnHS);
            umRadioButton = (RadioButton) findViewById(R.id.rbtnUM);
            // systemType is derived only from umRadioButton, so any checked state other than UM
            // gives "HS". Each change reloads the list for the new type.
            typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        systemType = umRadioButton.isChecked() ? "UM" : "HS";
                        isEdited = true;
                        loadData();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Only passes the call through to the superclass.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    /**
     * Reloads when there is no list yet, when the list is empty, or when isEdited is set.
     * Returning to a filled list with isEdited false keeps the current data without a request. An
     * empty server result leaves cardTypes empty, so every onStart tries again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (cardTypes == null || cardTypes.size() <= 0
                    || isEdited) {
                loadData();
            }

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }


    /**
     * The background step does no work and passes null through. onPostExecute, on the UI thread,
     * sends the request through JSONClass, and all parsing happens in the callback. onPostExecute
     * therefore returns before data arrives, and the progress set up in onPreExecute stays visible
     * until the callback hides it.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String response = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... args) {

            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String backgroundResult) {
            try {
                response = backgroundResult;
                // The request carries the user's account ID and user info from MainActivity.user,
                // plus profileId, cardCode and the current systemType.
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("userID", "" + MainActivity.user.getAccountID());
                jsonParam.put("pID", profileId);
                jsonParam.put("code", cardCode);
                jsonParam.put("cardSysType", systemType);
                jsonParam.put("userInfo", "" + MainActivity.user.getUserInfo());
                // The reply is expected to be a JSON object whose "GACTDI" value is a string that
                // itself parses as a JSON array of package rows.
                jsonClient.AnServerData(Request.Method.POST, AnApp.anwar + "GACTDI", jsonParam, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;

                        try {
                            responseJson = new JSONObject(response);
                            cardArray = new JSONArray();
                            cardArray = new JSONArray(responseJson.getString("GACTDI"));

                        } catch (JSONException e) {
                            // The reply is not the expected JSON. If it contains the unauthorized
                            // phrase, the user is sent to login; otherwise an error is shown. The
                            // count is set to 0, but the previous cardTypes and adapter stay in
                            // place.
                            try {
                                if (response.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    // The raw reply is appended to the error only when it does not
                                    // contain MainActivity.url.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" +
                                            (!response.toString().contains(MainActivity.url) ? "\n" + response : ""));
                                }

                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                recordCountText.setText("0");
                                return;
                            } catch (Exception ex12) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex12.getMessage().toString());
                                return;
                            }
                        } catch (Exception e1) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n" +
                                        "---_" + e1.getMessage() +
                                        "_msg---");
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                recordCountText.setText("0");
                                return;
                            } catch (Exception ex1) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex1.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            // The rows are read into a new list, which replaces cardTypes and the
                            // count only once every row has been read.
                            ArrayList<CardType> newTypes = new ArrayList<CardType>();

                            // getLong, getString and getBoolean throw if a key is missing or has
                            // the wrong type. One bad row sends control to the catch below with
                            // the old list still bound.
                            for (int x = 0; x < cardArray.length(); x++) {
                                currentJson = cardArray.getJSONObject(x);
                                CardType t = new CardType();
                                t.setID(currentJson.getLong("ID"));
                                t.setCardType(currentJson.getString("t"));
                                t.setSystemType(currentJson.getString("sysT"));
                                t.setStop(currentJson.getBoolean("isS"));
                                t.setStopReason(currentJson.getString("sr"));
                                t.setNotes(currentJson.getString("n"));
                                t.setCardSize(currentJson.getString("s"));
                                t.setHourTime(currentJson.getString("h"));
                                t.setDays(currentJson.getString("d"));

                                // The license is derived from "d" by removing every "d" and
                                // turning the open-ended word into "0"; for example, "30d" becomes
                                // "30".
                                t.setCardLisence(currentJson.getString("d").replace("d", "").replace("مفتوح", "0"));
                                t.setCostAmount(currentJson.getDouble("cost"));
                                t.setAmount(currentJson.getDouble("amt"));
                                t.setAgentName("");
                                t.setHideCardPass(currentJson.getBoolean("hide"));
                                newTypes.add(t);
                            }
                            success = cardArray.length();
                            recordCountText.setText("" + success);
                            cardTypes = newTypes;
                            cardTypeAdapter = new CardTypeInfoList(context, cardTypes);
                            listView.setAdapter(cardTypeAdapter);
                            // Restores the last tapped row if it is still in range, otherwise
                            // scrolls to the last row. For an empty list, the last row is index
                            // -1.
                            listView.setSelection(selectedIndex>=0&&selectedIndex<cardTypes.size()?selectedIndex:cardTypes.size() - 1);

                            // These names are what autCLickedName later matches against the types
                            // and amounts in cardTypes.
                            searchText.setAdapter(new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_item,
                                    cardTypeAdapter.GetCardTypeListName()));
                            // Tapping the field opens the full suggestion list without typing a
                            // character.
                            searchText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchText.showDropDown();
                                }
                            });
                            hideProgress();
                            // The unauthorized phrase is checked again, because a reply can parse
                            // as valid JSON and still carry it.
                            if (response.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            } else {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                // Router stages run only when a password is stored. Otherwise the
                                // user is offered the MikroTik setup screen, and only the server's
                                // packages are shown.
                                if (AnAppMikrotik.Password.equals("")) {
                                    showMikrotikSetupDialog("عفواً ، قم بضبط إعدادات الربط والإتصال بالميكروتيك ، لتتمكن من التعامل مع باقات وكروت الميكروتيك الخاصة بشبكتك  بكل سهولة");
                                } else {
                                    // UM goes through two chained tasks (limitations, then
                                    // profiles); HS uses a single task.
                                    if (systemType.equals("UM")) {
                                        showToast("سيتم جلب باقات الميكروتيك _ يوزر مانجر");
                                        new LoadJSONDataMik().execute("");
                                    } else {
                                        showToast("سيتم جلب باقات الميكروتيك _ هوت سبوت");
                                        new LoadJSONDataMikHS().execute("");
                                    }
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
                recordCountText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

        /**
         * Shows the shimmer and progress dialog before the request is sent. pDialog is created
         * here so the callback's isShowing checks have an object to call.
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
     * Reads User Manager limitation rows from the router into results. The returned string carries
     * only failure text; onPostExecute ignores it and reads results. When connecting or logging in
     * fails, results stays null.
     */
    private class LoadJSONDataMik extends AsyncTask<String, String, String> {
        List<Map<String, String>> results = null;

        @Override
        protected String doInBackground(String... args) {
            String response = "";
            ApiConnection con = null;

            // Port is parsed here, so a non-numeric port throws into the catch below, and its
            // message becomes the response.
            try {
                con = ApiConnection.connect(
                        SocketFactory.getDefault(),
                        AnAppMikrotik.IP,
                        Integer.parseInt(AnAppMikrotik.Port),
                        45000     // timeout in milliseconds
                ); // connect over plaintext
                con.login(AnAppMikrotik.UserName, AnAppMikrotik.Password);

                // Checks that the connection survived login before running any command.
                if (!con.isConnected()) {
                    return "لم يتم الإتصال بالميكروتيك\n" +
                            "يرجى التأكد من العنوان أو المستخدم وكلمة السر";
                }

                results = con.execute("/tool/user-manager/profile/limitation/print");
                for (Map<String, String> item : results) {
                }
            } catch (Exception ex) {
                try {
                    response = "Exception Connect Mikrotik :\n" + ex.getMessage();
                } catch (Exception ex2) {
                }
            } finally {
                // Closes the connection whether the command succeeded or failed, as long as it is
                // still open.
                try {
                    if (con != null && con.isConnected())
                        con.close();
                } catch (Exception e) {
                }
            }
            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String backgroundResult) {
            try {
                try {

                    // The list is reused and cleared, so repeated loads do not pile up entries.
                    if (mikrotikCardTypes == null)
                        mikrotikCardTypes = new ArrayList<CardTypeMikrotik>();
                    else
                        mikrotikCardTypes.clear();

                    for (int x = 0; x < results.size(); x++) {
                        currentJson = new JSONObject(results.get(x));
                        CardTypeMikrotik t = new CardTypeMikrotik();
                        t.setId_Limitition(currentJson.getString(".id"));
                        t.setName(currentJson.getString("name"));
                        t.setTransfer_limit(currentJson.getString("transfer-limit"));
                        t.setUptime_limit(currentJson.getString("uptime-limit"));
                        // A zero uptime limit reported as "0s" is stored as "0".
                        t.setUptime_limit(t.getUptime_limit().toLowerCase().trim().equals("0s") ? "0" : t.getUptime_limit());
                        // The transfer limit is read as a byte count and converted to megabytes.
                        // At 1024 MB or more it is shown in gigabytes; for example, 2147483648
                        // becomes 2048 MB, then 2.0, then "2.0G", then "2G", while 524288000 gives
                        // "500M". A value that is not a plain number throws, and the whole stage
                        // stops in the catch.
                        double transferLimit = Double.parseDouble(t.getTransfer_limit());
                        transferLimit = (transferLimit / 1024.0) / 1024.0;

                        if (transferLimit / 1024.0 >= 1) {
                            t.setTransfer_limit(((transferLimit / 1024.0) + "G").replace(".0", ""));
                        } else {
                            t.setTransfer_limit((transferLimit + "M").replace(".0", ""));
                        }

                        mikrotikCardTypes.add(t);
                    }
                    // The profile stage fills validity, price and shared users into these same
                    // entries, so it is started only after this list is complete.
                    hideProgress();
                    new LoadJSONDataMikProfile().execute("");
                } catch (Exception ex) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    hideProgress();
                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                }
            } finally {
            }
        }

        /**
         * Only creates pDialog; this stage does not show a progress dialog of its own.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات باقات الميكروتيك ...");
            pDialog.setCancelable(false);
        }
    }

    /**
     * Reads User Manager profile rows and merges them into the entries from the limitation stage,
     * then into cardTypes. The concatenated response is not used by onPostExecute.
     */
    private class LoadJSONDataMikProfile extends AsyncTask<String, String, String> {
        List<Map<String, String>> results = null;

        @Override
        protected String doInBackground(String... args) {
            String response = "";
            ApiConnection con = null;

            try {
                con = ApiConnection.connect(
                        SocketFactory.getDefault(),
                        AnAppMikrotik.IP,
                        Integer.parseInt(AnAppMikrotik.Port),
                        45000     // timeout in milliseconds
                ); // connect over plaintext
                con.login(AnAppMikrotik.UserName, AnAppMikrotik.Password);

                if (!con.isConnected()) {
                    return "لم يتم الإتصال بالميكروتيك\n" +
                            "يرجى التأكد من العنوان أو المستخدم وكلمة السر";
                }

                results = con.execute("/tool/user-manager/profile/print");
                for (Map<String, String> item : results) {
                    response += item.toString();
                }
            } catch (Exception ex) {
                try {
                    response = "Exception Connect Mikrotik :\n" + ex.getMessage();
                } catch (Exception ex2) {
                }
            } finally {
                try {
                    if (con != null && con.isConnected())
                        con.close();
                } catch (Exception e) {
                }
            }
            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String backgroundResult) {
            try {
                try {
                    // When both lists have the same length, rows are paired by position, which
                    // assumes the router lists profiles and limitations in the same order.
                    // Otherwise each profile is matched by trimmed, case-insensitive name, and a
                    // profile with no matching limitation is dropped.
                    if (results.size() == mikrotikCardTypes.size()) {
                        for (int x = 0; x < results.size(); x++) {
                            currentJson = new JSONObject(results.get(x));

                            CardTypeMikrotik t = new CardTypeMikrotik();
                            t.setId(currentJson.getString(".id"));
                            t.setName(currentJson.getString("name"));
                            t.setName_for_users(currentJson.getString("name-for-users"));
                            t.setPrice(currentJson.getString("price"));
                            t.setOverride_shared_users(currentJson.getString("override-shared-users"));
                            t.setValidity(currentJson.getString("validity"));
                            t.setValidity(t.getValidity().toLowerCase().trim().equals("0s") ? "0" : t.getValidity());

                            // Weeks are converted to days. For example, "2w3d" splits into "2" and
                            // "3d", giving 2*7+3, so "17d"; "1w" gives 7+0, so "7d".
                            if (t.getValidity().toLowerCase().contains("w")) {
                                t.setValidity(Integer.parseInt(t.getValidity().toLowerCase().split("w")[0].replace("w", "")) * 7 + Integer.parseInt(t.getValidity().toLowerCase().contains("d") ? t.getValidity().toLowerCase().split("w")[1].replace("d", "") : "0") + "d");
                            }


                            // Only the profile fields are copied, so the name, transfer limit and
                            // uptime limit from the limitation row are kept.
                            mikrotikCardTypes.get(x).setId(t.getId());
                            mikrotikCardTypes.get(x).setName_for_users(t.getName_for_users());
                            mikrotikCardTypes.get(x).setPrice(t.getPrice());
                            mikrotikCardTypes.get(x).setOverride_shared_users(t.getOverride_shared_users());
                            mikrotikCardTypes.get(x).setValidity(t.getValidity());

                        }
                    } else {
                        for (int x = 0; x < results.size(); x++) {
                            currentJson = new JSONObject(results.get(x));

                            CardTypeMikrotik t = new CardTypeMikrotik();
                            t.setId(currentJson.getString(".id"));
                            t.setName(currentJson.getString("name"));
                            t.setName_for_users(currentJson.getString("name-for-users"));
                            t.setPrice(currentJson.getString("price"));
                            t.setOverride_shared_users(currentJson.getString("override-shared-users"));
                            t.setValidity(currentJson.getString("validity"));
                            t.setValidity(t.getValidity().toLowerCase().trim().equals("0s") ? "0" : t.getValidity());

                            if (t.getValidity().toLowerCase().contains("w")) {
                                t.setValidity(Integer.parseInt(t.getValidity().toLowerCase().split("w")[0].replace("w", "")) * 7 + Integer.parseInt(t.getValidity().toLowerCase().contains("d") ? t.getValidity().toLowerCase().split("w")[1].replace("d", "") : "0") + "d");
                            }


                            for (int y = 0; y < mikrotikCardTypes.size(); y++) {
                                if (mikrotikCardTypes.get(y).getName().toLowerCase().trim().equals(t.getName().toLowerCase().trim())) {
                                    mikrotikCardTypes.get(y).setId(t.getId());
                                    mikrotikCardTypes.get(y).setName_for_users(t.getName_for_users());
                                    mikrotikCardTypes.get(y).setPrice(t.getPrice());
                                    mikrotikCardTypes.get(y).setOverride_shared_users(t.getOverride_shared_users());
                                    mikrotikCardTypes.get(y).setValidity(t.getValidity());
                                    break;
                                }
                            }
                        }
                    }

                    hideProgress();
                    // Each router entry whose trimmed, case-insensitive name equals a server card
                    // type is attached to that row. Any other entry is appended as a new package
                    // with ID -1. cardTypes is rebuilt on every server load, so appends do not
                    // build up across reloads. A later duplicate name matches the row just
                    // appended and replaces its attached entry.
                    for (int x = 0; x < mikrotikCardTypes.size(); x++) {
                        boolean isExist = false;
                        for (int y = 0; y < cardTypes.size(); y++) {
                            if (mikrotikCardTypes.get(x).getName().toLowerCase().trim().equals(cardTypes.get(y).getCardType().toLowerCase().trim())) {
                                isExist = true;
                                cardTypes.get(y).cardTypeMikrotik = mikrotikCardTypes.get(x);
                                break;
                            }
                        }
                        if (!isExist) {
                            //Not exist add to list

                            CardType t = new CardType();
                            t.setID(-1);
                            t.setCardType(mikrotikCardTypes.get(x).getName());
                            t.setSystemType(systemType);
                            t.setStop(false);
                            t.setStopReason("");
                            t.setNotes("");
                            // Size, hours and days come from the formatted router values, such as
                            // "2G", "0" or "17d". Days and license both use the normalized
                            // validity.
                            t.setCardSize(mikrotikCardTypes.get(x).getTransfer_limit());
                            t.setHourTime(mikrotikCardTypes.get(x).getUptime_limit());
                            t.setDays(mikrotikCardTypes.get(x).getValidity());
                            t.setCardLisence(mikrotikCardTypes.get(x).getValidity());
                            // The price must parse as a number. If it does not, the loop stops in
                            // the catch, and entries appended before it remain in the list.
                            t.setCostAmount(Double.parseDouble(mikrotikCardTypes.get(x).getPrice()));
                            t.setAmount(Double.parseDouble(mikrotikCardTypes.get(x).getPrice()));
                            t.setAgentName("");
                            t.setHideCardPass(false);
                            t.cardTypeMikrotik = mikrotikCardTypes.get(x);
                            cardTypes.add(t);
                        }
                    }

                    // The count now includes router-only rows. cardTypeAdapter was built over
                    // cardTypes in LoadJSONData, and it is asked here to refresh.
                    recordCountText.setText("" + cardTypes.size());
                    cardTypeAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    hideProgress();
                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                }
            } finally {
            }
        }

        /**
         * Only creates pDialog, so the catch block below has an object to check.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب تفاصيل باقات الميكروتيك ...");
            pDialog.setCancelable(false);
        }
    }

    /**
     * HotSpot stage: a single query of hotspot user profiles, merged straight into cardTypes with
     * no limitation step.
     */
    private class LoadJSONDataMikHS extends AsyncTask<String, String, String> {
        List<Map<String, String>> results = null;

        @Override
        protected String doInBackground(String... args) {
            String response = "";
            ApiConnection con = null;

            try {
                con = ApiConnection.connect(
                        SocketFactory.getDefault(),
                        AnAppMikrotik.IP,
                        Integer.parseInt(AnAppMikrotik.Port),
                        45000     // timeout in milliseconds
                ); // connect over plaintext
                con.login(AnAppMikrotik.UserName, AnAppMikrotik.Password);

                if (!con.isConnected()) {
                    return "لم يتم الإتصال بالميكروتيك\n" +
                            "يرجى التأكد من العنوان أو المستخدم وكلمة السر";
                }

                results = con.execute("/ip/hotspot/user/profile/print");
                for (Map<String, String> item : results) {
                    response += item.toString();
                }
            } catch (Exception ex) {
                try {
                    response = "Exception Connect Mikrotik :\n" + ex.getMessage();
                } catch (Exception ex2) {
                }
            } finally {
                try {
                    if (con != null && con.isConnected())
                        con.close();
                } catch (Exception e) {
                }
            }
            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String backgroundResult) {
            try {
                try {

                    if (mikrotikCardTypes == null)
                        mikrotikCardTypes = new ArrayList<CardTypeMikrotik>();
                    else
                        mikrotikCardTypes.clear();

                    // Each row needs ".id", "name" and "shared-users"; a missing rate limit is
                    // stored as an empty string. A row missing any of the required keys stops the
                    // whole merge in the catch.
                    for (int x = 0; x < results.size(); x++) {
                        currentJson = new JSONObject(results.get(x));
                        CardTypeMikrotik t = new CardTypeMikrotik();
                        t.setId(currentJson.getString(".id"));
                        t.setName(currentJson.getString("name"));
                        try {
                            t.setRate_limit(currentJson.getString("rate-limit"));
                        } catch (Exception ex) {
                            t.setRate_limit("");
                        }
                        t.setOverride_shared_users(currentJson.getString("shared-users"));
                        mikrotikCardTypes.add(t);
                    }
                    hideProgress();
                    // The merge matches by trimmed, case-insensitive name, as in the User Manager
                    // stage. Appended router-only rows get only the name, system type and
                    // defaults, with no size, time, days or price.
                    for (int x = 0; x < mikrotikCardTypes.size(); x++) {
                        boolean isExist = false;
                        for (int y = 0; y < cardTypes.size(); y++) {
                            if (mikrotikCardTypes.get(x).getName().toLowerCase().trim().equals(cardTypes.get(y).getCardType().toLowerCase().trim())) {
                                isExist = true;
                                cardTypes.get(y).cardTypeMikrotik = mikrotikCardTypes.get(x);
                                cardTypes.get(y).setCardType(cardTypes.get(y).getCardType());
                                break;
                            }
                        }
                        if (!isExist) {
                            //Not exist add to list

                            CardType t = new CardType();
                            t.setID(-1);
                            t.setCardType(mikrotikCardTypes.get(x).getName());
                            t.setSystemType(systemType);
                            t.setStop(false);
                            t.setStopReason("");
                            t.setNotes("");

                            t.setAgentName("");
                            t.setHideCardPass(false);
                            t.cardTypeMikrotik = mikrotikCardTypes.get(x);
                            cardTypes.add(t);
                        }
                    }

                    // The count includes the appended rows, and the adapter that was bound in
                    // LoadJSONData is asked to refresh.
                    recordCountText.setText("" + cardTypes.size());
                    cardTypeAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    hideProgress();
                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                }
            } finally {
            }
        }

        @Override
        protected void onPreExecute() {
            // Only creates pDialog for the isShowing check in the catch above.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات باقات الميكروتيك ...");
            pDialog.setCancelable(false);
        }
    }
}
