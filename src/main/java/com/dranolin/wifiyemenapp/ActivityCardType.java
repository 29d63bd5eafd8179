/*
 * Loads the card types one agent sells from the server and shows them in a list. A custom action
 * bar offers back, refresh and a search box that jumps to a matching row. onCreate builds that
 * action bar first, because the back, refresh and search setup use the views it looks up, then
 * starts a load if no list exists yet. LoadJSONData hides the list behind a shimmer and a dialog,
 * posts a request built from the static cardAgent, MainActivity.user, productId and cardCode, and
 * turns the reply into CardType rows, a new adapter and search suggestions. Every path of the
 * reply ends in hideProgress.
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

public class ActivityCardType extends AppCompatActivity {
    Context context;
    private ProgressDialog pDialog;
    ListView listView;
    TextView countText;
    ArrayList<CardType> cardTypes;
    JSONObject currentObject;
    JSONArray itemsArray;
    CardTypeList adapter;
    /**
     * Static, so it is shared by all instances and must be assigned before this activity starts.
     * onCreate reads its trade name for the title, and each load reads its ID, trade name, account
     * ID and logo.
     */
    public static CardAgent cardAgent;
    JSONClass jsonClass;
    ImageView searchImage, backImage, refreshImage;
    AutoCompleteTextView searchText;
    /**
     * Text of the last search suggestion picked, used only to find the matching row.
     */
    String selectedName = "";
    /**
     * Sent as "code" and "pID" in every request; no code in this class assigns them, so they go
     * out as -1.
     */
    long cardCode = -1, productId = -1;
    /**
     * Item count from the last parsed reply, shown in countText.
     */
    private int success = 0;
    String resultText = "";
    boolean reloadFlag = false;
    private Dialog mDialog;
    /**
     * Set in onDestroy so a server reply that arrives after the activity is gone returns before
     * touching any view.
     */
    private boolean destroyed = false;
    private ShimmerFrameLayout mShimmerViewContainer;
    TextView titleText;
    String titleValue = "";
    ActionBar actionBar;
    /**
     * Tracks which of the title and the search box is showing in the action bar.
     */
    Boolean searchVisible = false;
    /**
     * Inflates the custom action bar and stores its views in fields, so it must run before
     * anything uses backImage, refreshImage, searchImage or searchText, and after context is set,
     * since it inflates through context. Any failure, such as a null support action bar, is only
     * shown as a toast and leaves those fields null.
     */
    void setupActionBar(Boolean refreshVisible, Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.an_actionbar_search, null);
            titleText = view.findViewById(R.id.txtTitle);
            titleText.setText(titleValue);
            searchText = view.findViewById(R.id.eTxtSearch);
            backImage = view.findViewById(R.id.imgB);
            refreshImage = view.findViewById(R.id.imgR);
            searchImage = view.findViewById(R.id.imgSearch);
            // Set Visibility
            refreshImage.setVisibility(refreshVisible ? View.VISIBLE : View.GONE);
            searchImage.setVisibility(showSearch ? View.VISIBLE : View.GONE);
            // Set Color
            int search_color = context.getResources().getColor(R.color.white);
            backImage.setColorFilter(search_color, PorterDuff.Mode.SRC_ATOP);
            searchImage.setColorFilter(search_color, PorterDuff.Mode.SRC_ATOP);
            refreshImage.setColorFilter(search_color, PorterDuff.Mode.SRC_ATOP);
            // Set Click
            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first tap swaps the title for the search box with a cancel icon and
                    // focuses it; the next tap restores the title. Typed text is not cleared.
                    searchVisible = !searchVisible;
                    if(searchVisible) {
                        searchImage.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchText.setVisibility(View.VISIBLE);
                        searchText.requestFocus();
                    } else {
                        searchImage.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchText.setVisibility(View.GONE);
                    }
                }
            });
            actionBar.setCustomView(view);
        } catch (Exception exception) {
            showToast(exception.getMessage());
        }
    }
    void loadData() {
        try {
            new LoadJSONData().execute("");
        } catch (final Exception error) {
            showToast(error.getMessage());
        }
    }

    /**
     * Maps a chosen suggestion back to a list row by rebuilding each card's label from its type,
     * its amount formatted by doubleToStringNoDecimal with commas removed, and the currency word.
     * If the amount is formatted as "1,000", the label becomes "type 1000 ريال". The first equal
     * label scrolls the list to that row; if none matches, nothing happens.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedName = parent.getItemAtPosition(position).toString();
            for (int i = 0; i < cardTypes.size(); i++) {
                if (selectedName.equals(cardTypes.get(i).getCardType() + " " + cardTypes.get(i).doubleToStringNoDecimal(cardTypes.get(i).getAmount()).replace(",", "") + " ريال")) {
                    listView.setItemsCanFocus(true);
                    listView.setSelection(i);
                    listView.setSelected(true);
                    break;
                }
            }
        }
    };
    /**
     * Kept as a field so the OK button's listener can cancel the dialog it sits in; each
     * showAlertDialog call replaces it.
     */
    AlertDialog alertDialog = null;
    /**
     * Shows a dialog that cannot be cancelled with back or an outside tap, so only OK closes it.
     * The send image shares the app name and the message as plain text through a chooser. Errors
     * while building the dialog are dropped without notice.
     */
    void showAlertDialog(final String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View promptsView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView textView = promptsView.findViewById(R.id.txtMessage);
            Button button = promptsView.findViewById(R.id.btnOK);
            ImageView image_send = (ImageView) promptsView.findViewById(R.id.imgSend);
            image_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
                        shareIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception error) {
                        showToast(error.getMessage());
                    }
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });
            textView.setText(message);
            builder.setView(promptsView);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception exception) {
        }
    }
    /**
     * Shows the message in a custom layout, centred vertically, for the long duration. If
     * inflating or showing it throws, a plain toast shows that error text instead.
     */
    void showToast(String message) {
        try {
            View child = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast, null);
            TextView txtMsg = child.findViewById(R.id.txtToastMsg);
            txtMsg.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(child);
            toast.show();
        } catch (Exception exc) {
            Toast toast = Toast.makeText(context, "Show Toast Error :\n" + exc.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }
    /**
     * Starts the login screen through an implicit action string, on Lollipop and later with a
     * scene transition and slide animations. This activity is not finished, so it stays on the
     * back stack.
     */
    void openLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intObj = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intObj, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(intObj);
            }
        } catch (Exception exc) {
            showToast(exc.getMessage());
        }
    }
    /**
     * Can be called more than once: mDialog is set to null after dismissing, so a later call skips
     * the dismiss but still shows the list and stops the shimmer.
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
        setContentView(R.layout.activity_card_type);
        try {
            context = this;
            titleText = findViewById(R.id.txtTitle);
            // A null cardAgent throws here, and the outer catch then skips every step below,
            // including the listeners and the first load.
            titleValue = "بيع كرت " + cardAgent.getTradeName();
            setupActionBar(true, true);
            // Static flag on CardTypeList, set before any adapter in this activity is built.
            CardTypeList.isSell = true;
            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        reloadFlag = !reloadFlag;
                        // Each tap starts a new load, whose reply replaces the list, the adapter
                        // and the suggestions.
                        loadData();
                    } catch (final Exception error) {
                        showToast(error.getMessage());
                    }
                }
            });
            // Suggestions appear after a single typed character.
            searchText.setThreshold(1);
            searchText.setOnItemClickListener(autCLickedName);
            listView = findViewById(R.id.lstVData);
            countText = findViewById(R.id.txtCountRecords);
            // Tapping a row shows its type, amount and cost; a position outside cardTypes is
            // reported in the alert dialog.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        CardType currentCardType = cardTypes.get(position);
                        showToast(currentCardType.getCardType() + "\n" + currentCardType.getAmount() + "\n" + currentCardType.getCostAmount());
                    } catch (Exception exception) {
                        showAlertDialog(exception.getMessage());
                    }
                }
            });
            if(jsonClass == null) {
                jsonClass = new JSONClass(context);
            }
            // cardTypes stays null until the first reply is parsed, so a new instance always
            // loads.
            if(cardTypes == null) {
                loadData();
            }
        } catch (Exception exception) {
            showToast(exception.getMessage());
        }
    }
    @Override
    public void onSaveInstanceState(Bundle bundle, PersistableBundle persistentState) {
        super.onSaveInstanceState(bundle, persistentState);
    }
    @Override
    protected void onDestroy() {
        // Set before hideProgress so any reply still pending returns early instead of updating
        // dismissed views.
        destroyed = true;
        hideProgress();
        super.onDestroy();
    }
    /**
     * Hides the list, starts the shimmer and shows a dialog without a title bar carrying the
     * message. cancelable controls both the back key and outside taps.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView textView = mDialog.findViewById(R.id.progress_text);
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * The background step does no work and returns responseText, which is still null then. The
     * request is sent from onPostExecute on the UI thread through jsonClass.AnServerData, and the
     * real work happens in its callback.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseObject = null;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب فئات كروت " + cardAgent.getTradeName() + "...");
            pDialog.setCancelable(false);
            // The same loading message, naming the agent, is placed on the shimmer dialog.
            showProgress(context, "جاري جلب فئات كروت " + cardAgent.getTradeName() + "...", false);
        }

        @Override
        protected String doInBackground(String... args) {
            return responseText;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                responseText = result;
                // Request body: userID and userInfo are turned into strings by prefixing an empty
                // string, while pID, code and agentID go in as numbers.
                JSONObject dataToSend = new JSONObject();
                dataToSend.put("userID", "" + MainActivity.user.getAccountID());
                dataToSend.put("pID", productId);
                dataToSend.put("code", cardCode);
                dataToSend.put("agentID", cardAgent.getID());
                dataToSend.put("agentName", cardAgent.getTradeName());
                dataToSend.put("userInfo", "" + MainActivity.user.getUserInfo());
                // The path ends in "ACT", the same key under which the reply holds the item array.
                final String selectedURL = AnApp.anwar + "ACT";
                jsonClass.AnServerData(Request.Method.POST, selectedURL, dataToSend, new JSONClass.VolleyCallback() {
                            @Override
                            public void onSuccessResponse(String result) {
                                if (destroyed) {
                                    return;
                                }
                                responseText = result;
                                try {
                                    // The reply must be a JSON object with an "ACT" entry, which
                                    // is read as a string and parsed as an array. A non-JSON reply
                                    // or a missing key lands in the JSONException branch below.
                                    responseObject = new JSONObject(responseText);
                                    itemsArray = new JSONArray();
                                    itemsArray = new JSONArray(responseObject.getString("ACT"));
                                } catch (JSONException exception) {
                                    try {
                                        // A reply containing the unauthorized phrase sends the
                                        // user to login. Any other parse failure shows a retry
                                        // message with the raw reply appended, unless the reply
                                        // contains MainActivity.url.
                                        if (responseText.contains("دخول غير مصرح")) {
                                            hideProgress();
                                            openLogin();
                                        } else {
                                            showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" + (!responseText.toString().contains(MainActivity.url) ? "\n" + responseText : ""));
                                        }
                                        if (pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        hideProgress();
                                        // The count is reset to 0, but the list keeps whatever
                                        // adapter it already had.
                                        countText.setText("0");
                                        return;
                                    } catch (Exception error) {
                                        if (pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        hideProgress();
                                        showToast("Error onPostExecute :\n" + error.getMessage().toString());
                                        return;
                                    }
                                } catch (Exception error) {
                                    try {
                                        // Covers errors other than JSONException while parsing,
                                        // such as a null reply; the outcome matches the branch
                                        // above.
                                        showToast("Exception Error :\n Convert Data Error  : \n---_" + error.getMessage() + "_msg---");
                                        if (pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        hideProgress();
                                        countText.setText("0");
                                        return;
                                    } catch (Exception exception2) {
                                        if (pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        hideProgress();
                                        showToast("Error onPostExecute :\n" + exception2.getMessage().toString());
                                        return;
                                    }
                                }
                                try {
                                    // A new list is filled on each reload, so old rows never mix
                                    // with new ones and the shown adapter's list never changes
                                    // under it. The adapter is then rebuilt over it.
                                    ArrayList<CardType> newTypes = new ArrayList<>();
                                    for (int i = 0; i < itemsArray.length(); ++i) {
                                        // Every item needs ID, t, s, h, d, cost and amt. A missing
                                        // key throws JSONException, which the catch below reports,
                                        // and the list and count stay as they were.
                                        currentObject = itemsArray.getJSONObject(i);
                                        CardType cardType = new CardType();
                                        cardType.setID(currentObject.getLong("ID"));
                                        cardType.setCardType(currentObject.getString("t"));
                                        cardType.setCardSize(currentObject.getString("s"));
                                        cardType.setHourTime(currentObject.getString("h"));
                                        cardType.setDays(currentObject.getString("d"));
                                        cardType.setCostAmount(currentObject.getDouble("cost"));
                                        cardType.setAmount(currentObject.getDouble("amt"));
                                        cardType.setAgentName(cardAgent.getTradeName());
                                        cardType.setAgentID(cardAgent.getID());
                                        cardType.setAgentAccountID(cardAgent.getAccountID());
                                        cardType.setImgLogo(cardAgent.getImgLogo());
                                        newTypes.add(cardType);
                                    }
                                    // success is always the item count here, so the later check
                                    // against 0 always passes.
                                    success = itemsArray.length();
                                    countText.setText("" + success);
                                    cardTypes = newTypes;
                                    // The list and the search box get fresh adapters, so
                                    // suggestions follow the same reply as the rows.
                                    adapter = new CardTypeList(context, cardTypes);
                                    listView.setAdapter(adapter);
                                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, adapter.GetCardTypeListName());
                                    searchText.setAdapter(arrayAdapter);
                                    searchText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            searchText.showDropDown();
                                        }
                                    });
                                    // Scrolls to the last row after each load.
                                    listView.setSelection(adapter.getCount() - 1);
                                    hideProgress();
                                    // Even after a successful parse, the unauthorized phrase
                                    // anywhere in the reply opens the login screen.
                                    if (responseText.contains("دخول غير مصرح")) {
                                        openLogin();
                                    } else {
                                        if (pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        if(success >= 0) {
                                            // the result of this check is not used
                                            if (resultText.toString().replace("\n", " ").toString().contains("بنجاح")) {
                                            }
                                        }
                                    }
                                } catch (Exception error) {
                                    // A bad item, for example a missing key or a wrong type, ends
                                    // here: the progress hides and the error is shown, and the
                                    // earlier list and count stay.
                                    if (pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                    hideProgress();
                                    showToast("Error onPostExecute :\n" + error.getMessage().toString());
                                }
                            }
                        } );
            } catch (Exception error) {
                // Catches failures before the request is sent, such as a null MainActivity.user or
                // cardAgent while building the body.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                countText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + error.getMessage().toString());
            }
        }
    }


}
