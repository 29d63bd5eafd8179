/*
 * Shows the card types that the agent in the static cardAgent offers for top-up, and lets the user
 * jump to one through a search box. onCreate builds a custom action bar, wires its buttons and
 * calls loadData. loadData runs LoadJSONData, whose onPostExecute posts the user, product, code
 * and agent to the server. The callback then parses the reply into CardType objects that fill the
 * list view, the record count and the search suggestions. showProgress and hideProgress bracket
 * the request, pairing a shimmer placeholder with a modal dialog.
 */
package com.dranolin.wifiyemenapp;

import android.annotation.SuppressLint;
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

public class ActivityCardTypeShiping extends AppCompatActivity {
    /**
     * Must be set before this activity starts. onCreate, the request body and each built CardType
     * read it, and if it is null the resulting exception ends onCreate early with only a toast.
     */
    public static CardAgent cardAgent;

    Context context;
    ListView listView;
    TextView countText;
    TextView titleView;
    ImageView backButton;
    ImageView refreshButton;
    ImageView searchButton;

    JSONClass jsonClass;
    JSONObject cardTypeJson;
    JSONArray cardTypeArray;
    private ProgressDialog pDialog;

    AutoCompleteTextView searchTextView;
    CardTypeList cardTypeAdapter;
    ArrayList<CardType> cardTypes;
    boolean reloadRequested = false;

    ActionBar actionBar;

    /**
     * Inflates the custom bar and assigns titleView, searchTextView and the three buttons.
     * onCreate wires listeners on those fields right after this, so it must run first, and title
     * must already hold its text. Any failure shows as a toast and leaves the default bar.
     */
    void setupActionBar(Boolean showRefresh, Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View v = inflator.inflate(R.layout.an_actionbar_search, null);

            titleView = v.findViewById(R.id.txtTitle);
            titleView.setText(title);
            searchTextView = v.findViewById(R.id.eTxtSearch);

            backButton = v.findViewById(R.id.imgB);
            refreshButton = v.findViewById(R.id.imgR);
            searchButton = v.findViewById(R.id.imgSearch);

            refreshButton.setVisibility((showRefresh) ? View.VISIBLE : View.GONE);
            searchButton.setVisibility((showSearch) ? View.VISIBLE : View.GONE);

            int tint = context.getResources().getColor(R.color.white);

            backButton.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips between two states: the search field shown and focused with
                    // the cancel icon, or the title shown again with the search icon.
                    searchVisible = !searchVisible;
                    if (searchVisible) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleView.setVisibility(View.GONE);
                        searchTextView.setVisibility(View.VISIBLE);
                        searchTextView.requestFocus();
                    } else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleView.setVisibility(View.VISIBLE);
                        searchTextView.setVisibility(View.GONE);
                    }
                }
            });

            actionBar.setCustomView(v);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Opens the login screen through an implicit intent action and leaves this activity on the
     * back stack. Scene transition options and slide animations are used only on API 21 and above.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ActivityCardTypeShiping.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(intent);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_type_shiping);
        try {
            context = this;

            // Must be set before setupActionBar, which copies it into titleView.
            title = "شحن باقة " + cardAgent.getTradeName();
            setupActionBar(true, true);

            // Static state shared with CardTypeList, so it is cleared before any adapter for this
            // screen is built.
            CardTypeList.isSell = false;
            // showProgress and hideProgress use this view, so it is looked up before loadData can
            // run.
            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        reloadRequested = !reloadRequested;
                        loadData();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            // With a threshold of 1, suggestions appear after a single typed character.
            searchTextView.setThreshold(1);
            searchTextView.setOnItemClickListener(autCLickedName);
            listView = findViewById(R.id.lstVData);
            countText = findViewById(R.id.txtCountRecords);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
               }
            });
            if (jsonClass == null) {
                jsonClass = new JSONClass(context);
            }
            // cardTypes is null on a fresh creation, so data is fetched once here. After a
            // successful load it holds the list.
            if (cardTypes == null)
                loadData();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }

    }

    /**
     * Holds the number of items in the last parsed reply and is shown in countText.
     */
    private int success = 0;
    String resultMessage = "";

    /**
     * Builds a new task on each call, because an AsyncTask instance can be executed only once.
     * Errors thrown while starting it become a toast.
     */
    void loadData() {
        try {
            new ActivityCardTypeShiping.LoadJSONData().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }


    /**
     * onPreExecute shows the progress UI and doInBackground only returns null. The request body is
     * built in onPostExecute, and its callback does the parsing and binding.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject jsonResponse = null;

        @Override
        protected void onPreExecute() {
            // Assigned before any callback runs, so the later pDialog.isShowing checks never meet
            // null.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب فئات كروت " + cardAgent.getTradeName() + "...");
            pDialog.setCancelable(false);
            // Not cancelable, so the dialog stays until hideProgress is called.
            showProgress(context, "جاري جلب فئات كروت " + cardAgent.getTradeName() + "...", false);
        }

        // The request itself is sent from onPostExecute.
        @Override
        protected String doInBackground(String... params) {
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // s is the null returned by doInBackground. result is replaced by the server body
                // in the callback.
                result = s;
                JSONObject jsonObject = new JSONObject();
                // MainActivity.user must be non-null here. code and productId are sent as they
                // stand and default to -1.
                jsonObject.put("userID", "" + MainActivity.user.getAccountID());
                jsonObject.put("pID", productId);
                jsonObject.put("code", code);
                jsonObject.put("agentID", cardAgent.getID());
                jsonObject.put("agentName", cardAgent.getTradeName());
                jsonObject.put("userInfo", MainActivity.user.getUserInfo() + "");
                String url = AnApp.anwar + "ACTSH";
                jsonClass.AnServerData(Request.Method.POST, url, jsonObject, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String _result) {
                        result = _result;
                        try {
                            // The value under ACTSH is read as a string and re-parsed. org.json
                            // coerces a nested array to its text, so the value may arrive either
                            // as an array or as a string that holds one.
                            jsonResponse = new JSONObject(result);
                            cardTypeArray = new JSONArray();
                            cardTypeArray = new JSONArray(jsonResponse.getString("ACTSH"));
                        } catch (JSONException JSONEx) {
                            try {
                                // A reply that is not valid JSON and contains the same
                                // unauthorized-access phrase as redirectToLogin sends the user to
                                // login. Any other such reply gives an error toast, with the raw
                                // body appended unless it contains MainActivity.url.
                                if (result.contains("دخول غير مصرح"))
                                {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n"
                                            + ((!result.toString().contains(MainActivity.url)) ? "\n" + result : ""));
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                // The count is reset to 0, but the adapter and cardTypes from any
                                // earlier load stay in place.
                                countText.setText("0");
                                return;
                            } catch (Exception e) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                                return;
                            }
                        } catch (Exception exC) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + exC.getMessage() + "_msg---");
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                countText.setText("0");
                                return;
                            } catch (Exception e2) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e2.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            // A new list is filled, so a refresh replaces the items instead of
                            // appending to them.
                            ArrayList<CardType> newTypes = new ArrayList<>();

                            // Each item needs ID, t, s, h, d, cost and amt. A missing key stops
                            // the loop at the catch below. cardTypes, the count and the list
                            // view's adapter then stay as they were.
                            for (int i = 0; i < cardTypeArray.length(); i++) {
                                cardTypeJson = cardTypeArray.getJSONObject(i);
                                CardType res = new CardType();
                                res.setID(cardTypeJson.getLong("ID"));
                                res.setCardType(cardTypeJson.getString("t"));
                                res.setCardSize(cardTypeJson.getString("s"));
                                res.setHourTime(cardTypeJson.getString("h"));
                                res.setDays(cardTypeJson.getString("d"));
                                res.setCostAmount(cardTypeJson.getDouble("cost"));
                                res.setAmount(cardTypeJson.getDouble("amt"));
                                res.setAgentName(cardAgent.getTradeName());
                                res.setAgentID(cardAgent.getID());
                                res.setAgentAccountID(cardAgent.getAccountID());
                                res.setImgLogo(cardAgent.getImgLogo());
                                newTypes.add(res);
                            }
                            // For a reply array of 3 items, success becomes 3 and the count shows
                            // "3".
                            success = cardTypeArray.length();
                            countText.setText("" + success);
                            // cardTypes is replaced only after every item has parsed, so a bad
                            // item leaves the old list untouched.
                            cardTypes = newTypes;
                            //call the cardTypeAdapter
                            cardTypeAdapter = new CardTypeList(ActivityCardTypeShiping.this.context, cardTypes);
                            listView.setAdapter(cardTypeAdapter);
                            // The suggestion strings come from the adapter. The click handler in
                            // autCLickedName rebuilds the same strings to find a row, so the two
                            // formats must stay in step.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cardTypeAdapter.GetCardTypeListName());
                            searchTextView.setAdapter(adapter);
                            // Tapping the field opens the full suggestion list even before any
                            // text is typed.
                            searchTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchTextView.showDropDown();
                                }
                            });
                            // Scrolls to the last row.
                            listView.setSelection(cardTypeAdapter.getCount() - 1);
                            hideProgress();

                            // Even after a successful parse, a body containing the
                            // unauthorized-access phrase still redirects to login, after the list
                            // has been shown.
                            if (result.contains("دخول غير مصرح"))
                            {
                                redirectToLogin();
                            }
                            else
                            {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        } catch (Exception e2) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e2.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                countText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }

    /**
     * Rebuilds each card type's label as type, a space, the amount with commas removed, a space
     * and the currency word. It scrolls the list to the first label equal to the chosen suggestion
     * and does nothing if none matches. cardTypes is already filled, because suggestions exist
     * only after a load.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> listView, View view, int position, long l) {
            selectedName = listView.getItemAtPosition(position).toString();
            for (int i = 0; i < cardTypes.size(); i++) {
                if (selectedName.equals(cardTypes.get(i).getCardType() + " " + cardTypes.get(i).doubleToStringNoDecimal(cardTypes.get(i).getAmount()).replace(",", "") + " ريال")) {
                    ActivityCardTypeShiping.this.listView.setSelection(i);
                    break;
                }
            }
        }
    };

    /**
     * Only delegates to super, so nothing of the list is saved. A recreated activity starts with
     * cardTypes null and fetches the data again in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }

    long code = -1;
    long productId = -1;
    private Dialog mDialog;
    private ShimmerFrameLayout mShimmerViewContainer;
    String title = "";

    /**
     * Hides the list behind the shimmer placeholder and shows a dialog with message. Each call
     * creates a new dialog and overwrites mDialog, so hideProgress dismisses only the latest one.
     * With cancelable false, neither the back key nor an outside touch closes it.
     */
    public void showProgress(Context mContext, String message, boolean cancelable) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView text = mDialog.findViewById(R.id.progress_text);
        text.setText(message);
        text.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Dismisses and clears mDialog, then swaps the shimmer back for the list. A second call skips
     * the dismiss because mDialog is already null.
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
        // Dismisses any open progress dialog so it does not outlive the activity window.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Read by CancelOnClickListener, which cancels it.
     */
    AlertDialog alertDialog = null;
    String selectedName = "";
    Boolean searchVisible = false;

    /**
     * Shows a long, vertically centered toast built from a custom layout. If inflating or showing
     * it throws, it falls back to a plain toast with the error message.
     */
    void showToast(String _Message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View toastView = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtMessage = toastView.findViewById(R.id.txtToastMsg);
            txtMessage.setText(_Message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastView);
            toast.show();
            inflater = null;
            toast = null;
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
