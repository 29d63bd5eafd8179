/*
 * Shows the card shipping records of one agent for one chosen date, fetched from the server and
 * listed with a count and a search box. onCreate builds a custom action bar, a date picker and the
 * list, then calls loadCardTypes. That call runs LoadJSONData: onPreExecute shows the shimmer and
 * a progress dialog, doInBackground only creates the JSONClass helper, and onPostExecute posts a
 * JSON request with the user, agent and date. Its callback parses the "GCSH" array into CardType
 * rows, rebuilds the adapter and the search suggestions, and hides the progress. The static
 * cardAgent and MainActivity.user must be set before this screen starts, and picking a new date
 * reloads the list.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardShipingRpt extends AppCompatActivity {

    ImageView backButton, refreshButton, searchButton;
    AutoCompleteTextView searchInput;
    ImageView dateButton;
    EditText dateInput;
    JSONClass jsonClass;
    private ShimmerFrameLayout mShimmerViewContainer;
    private Dialog mDialog;
    boolean loading;
    AlertDialog errorDialog;
    AlertDialog messageDialog = null;
    Context context;
    TextView titleText;
    ListView cardList;
    /**
     * Flipped by the search button; while true the search input replaces the title in the action
     * bar.
     */
    Boolean searchMode = false;
    /**
     * Nothing in this class changes these from -1; they are sent to the server as the "code" and
     * "pID" fields.
     */
    long code = -1, productId = -1;
    String selectedName = "";
    private int year;
    /**
     * Kept 1-based, unlike Calendar and DatePicker, so the date text can be built from it
     * directly; onCreateDialog subtracts 1 again.
     */
    private int month;
    private int day;
    /**
     * Holds the number of records from the last successful parse, which is also shown in
     * countText.
     */
    private int success = 0;
    private Calendar calendar;
    private DatePicker datePicker;
    private ProgressDialog pDialog;
    JSONArray cardArray;
    JSONObject currentRecord;
    /**
     * Null until the first successful load, and replaced by a new list on each later load; its
     * indexes match list positions, so click handlers can index it directly.
     */
    ArrayList<CardType> cardTypes;
    CardShipingList cardShipingAdapter;
    String resultMessage = "";
    ActionBar actionBar;
    TextView countText;
    /**
     * Must be assigned by the caller before the activity starts; if it is null, onCreate's try
     * stops at the title line and shows a toast, so the rest of the setup is skipped.
     */
    public static CardAgent cardAgent;
    String title = "";


    /**
     * Inflates the custom action bar and assigns titleText, searchInput and the three button
     * fields. onCreate wires listeners on these fields, so this must run first, and context and
     * title must already be set.
     */
    void setupActionBar(Boolean showRefresh, Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView) v.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchInput = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) v.findViewById(R.id.imgB);
            refreshButton = (ImageView) v.findViewById(R.id.imgR);
            searchButton = (ImageView) v.findViewById(R.id.imgSearch);
            // The flags only hide or show the buttons; the listeners are attached either way.
            refreshButton.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(showSearch ? View.VISIBLE : View.GONE);

            int iconColor = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap toggles the mode, swapping the title for the search input and
                    // switching the icon between search and cancel.
                    searchMode = !searchMode;
                    if (searchMode) {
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
            // The view is attached only after every lookup succeeded; if any step throws, the bar
            // is left unchanged and a toast shows the error.
            actionBar.setCustomView(v);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * DatePicker months are zero-based, so 1 is added to keep the field 1-based. For example,
     * selectedMonth 2 and selectedDay 5 end the text with "-03-05". The list is then reloaded,
     * because the request sends this text as date1.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view,
                                      int selectedYear, int selectedMonth, int selectedDay) {
                    year = selectedYear;
                    month = selectedMonth + 1;
                    day = selectedDay;
                    dateInput.setText(year + "-" + ((month <= 9) ? "0" + month : month) + "-" + ((day <= 9) ? "0" + day : day));
                    loadCardTypes();
                }
            };
    /**
     * Compares the picked suggestion with each card's type, a space and its user-pass, then
     * scrolls the list to the first match. Only suggestions in that exact form move the list;
     * anything else leaves it where it is.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedName = parent.getItemAtPosition(position).toString();
            for (int i = 0; i < cardTypes.size(); i++) {
                if (selectedName.equals(cardTypes.get(i).getCardType() + " " + cardTypes.get(i).getCardUserPass())) {
                    cardList.setSelection(i);
                    break;
                }
            }

        }
    };

    /**
     * Builds a dialog that cannot be dismissed by back or by tapping outside; only OK closes it.
     * It is stored in messageDialog so the OK listener can reach it. Any error while building it
     * is dropped without a message.
     */
    void showMessageDialog(String msg) {
        try {
            final String message = msg;
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
            Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) dialogView.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text puts the app name on its own line above the message.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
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
            builder.setView(dialogView);
            messageDialog = builder.create();
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * An AsyncTask instance can run only once, so each reload creates a new LoadJSONData.
     */
    void loadCardTypes() {
        try {
            LoadJSONData loadData = new LoadJSONData();
            loadData.execute("");
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Shows the text in a custom layout, centered vertically; if inflating fails, a plain toast
     * shows the failure text instead.
     */
    void showToast(String text) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = (TextView) dialogView.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(text);
            Toast toast = new Toast(this.context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(dialogView);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(this.context, "Show Toast Error :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the login screen through an implicit action string after a toast; on Lollipop and
     * later it adds a scene transition and slide animation. This activity is not finished, so it
     * stays on the back stack.
     */
    void gotoLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent nextScreenIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(nextScreenIntent, ActivityOptions.makeSceneTransitionAnimation(ActivityCardShipingRpt.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(nextScreenIntent);
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    void updateDateText() {
        // Pads single digits with a leading zero, so month 7 becomes "07" while 12 stays "12".
        dateInput.setText(year + "-" + ((month <= 9) ? "0" + month : month) + "-" + ((day <= 9) ? "0" + day : day));
    }

    /**
     * Dismisses the progress dialog and nulls it, so a second call skips the dismissal. It then
     * shows the list again and stops the shimmer; cardList and mShimmerViewContainer must already
     * be assigned.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        cardList.setVisibility(View.VISIBLE);
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_shiping_rpt);
        // Created before the try block so the date button's error path has a dialog even if later
        // setup steps fail.
        errorDialog = new AlertDialog.Builder(this).setMessage("").create();
        try {
            context = this;
            // The title is read before setupActionBar, which puts it into the custom bar.
            title = "عمليات شحن كروت _ " + cardAgent.getTradeName();
            setupActionBar(true, true);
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
                    try {
                        loadCardTypes();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            int iconColor = context.getResources().getColor(R.color.colorPrimaryDark);
            dateInput = (EditText) findViewById(R.id.eTxtDate1);
            dateButton = (ImageView) findViewById(R.id.imgDate);
            dateButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            dateButton.setOnClickListener(new
                                                  View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          try {
                                                              // A managed dialog: the Activity calls
                                                              // onCreateDialog once for id 999 and reuses that
                                                              // dialog on later opens, so the starting date comes
                                                              // from the fields as they were at the first open.
                                                              showDialog(999);
                                                          } catch (Exception ex) {
                                                              errorDialog.setMessage(ex.getMessage().toString());
                                                              errorDialog.show();
                                                          }
                                                      }
                                                  });
            // Starts on today's date; Calendar.MONTH is zero-based, hence the +1.
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1; // Note: zero based!
            day = calendar.get(Calendar.DAY_OF_MONTH);
            updateDateText();

            // Suggestions appear from the first typed character; the adapter itself is only set
            // after the first successful load.
            searchInput.setThreshold(1);//will start working from first character
            searchInput.setOnItemClickListener(autCLickedName);

            // showProgress and hideProgress use cardList, so it must be found before loadCardTypes
            // runs below.
            cardList = findViewById(R.id.lstVData);
            countText = (TextView) findViewById(R.id.txtCountRecords);

            cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String msg = "";
                    try {
                        // position indexes cardTypes directly, because the adapter is built from
                        // that same list.
                        CardType c = cardTypes.get(position);
                        msg = c.getCardType() + "\n" + c.getAmount() + "\n" + c.getCostAmount();
                        showToast(msg);
                    } catch (Exception ex) {
                        showMessageDialog(ex.getMessage());
                    }
                }

            });
            // A new instance always starts with cardTypes null, so each creation of the screen
            // triggers one load.
            if (cardTypes == null)
                loadCardTypes();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 999 is the only id handled; any other id gets null and no dialog.
        switch (id) {
            case 999:
                // set date picker as current date
                return new DatePickerDialog(this, myDateListener, year, month - 1, day);
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);

    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that may still be showing before the window goes away.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Hides the list behind the shimmer and opens a title-less dialog with the message, storing it
     * in mDialog for hideProgress. With cancelable false, the user cannot close it while loading.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        cardList.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView tvMessage = (TextView) mDialog.findViewById(R.id.progress_text);
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * The background step only builds the JSONClass helper; the request itself is issued from
     * onPostExecute on the main thread, and parsing and UI updates happen in the Volley callback.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        /**
         * Holds a background error first, then is overwritten with the raw server response inside
         * the callback.
         */
        String errorMessage = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Created lazily once and reused by later loads, since it is kept in the activity
                // field.
                if (jsonClass == null)
                    jsonClass = new JSONClass(context);
            } catch (Exception ex) {
                errorMessage = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            // Null on success; the value reaches onPostExecute as s.
            return errorMessage;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String s) {
            try {
                errorMessage = s;
                JSONObject dataJSON = new JSONObject();
                // The empty-string prefix sends the account id and the user info as strings.
                dataJSON.put("userID", "" + MainActivity.user.getAccountID());
                dataJSON.put("pID", productId);
                dataJSON.put("code", code);
                dataJSON.put("agentID", cardAgent.getID());
                dataJSON.put("agentName", cardAgent.getTradeName());
                dataJSON.put("date1", dateInput.getText().toString());
                dataJSON.put("userInfo", "" + MainActivity.user.getUserInfo());

                String strURL = AnApp.anwar + "GCSH";
                // The callback runs later, when the response arrives; the finally block below has
                // already run by then.
                jsonClass.AnServerData(Request.Method.POST, strURL, dataJSON, new JSONClass.VolleyCallback() {

                    @Override
                    public void onSuccessResponse(String result) {
                        errorMessage = result;

                        try {
                            // Expects a JSON object whose "GCSH" key holds the array as a string,
                            // which is parsed a second time. A non-JSON reply or a missing key
                            // goes to the JSONException branch.
                            responseJson = new JSONObject(errorMessage);

                            cardArray = new JSONArray();
                            cardArray = new JSONArray(responseJson.getString("GCSH"));
                        } catch (JSONException jex) {
                            try {
                                // A reply containing this marker text sends the user to login.
                                // Otherwise a connection error toast is shown, with the raw reply
                                // appended unless it contains MainActivity.url.
                                if (errorMessage.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    gotoLogin();
                                } else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"
                                            + (errorMessage.toString().contains(MainActivity.url) ? "" : "\n" + errorMessage));
                                // pDialog is non-null here because onPreExecute created it before
                                // this callback could run.
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                // Only the count is reset; the adapter and cardTypes keep the
                                // previous rows.
                                countText.setText("0");
                            } catch (Exception e) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            // Returning here skips the list rebuild below.
                            return;
                        } catch (Exception ex) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                countText.setText("0");
                            } catch (Exception e) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            return;
                        }
                        try {

                            // A new list is filled on each reload, so rows from an earlier date
                            // do not pile up and the shown adapter's list never changes under it.
                            // The adapter is rebuilt from it below.
                            ArrayList<CardType> newTypes = new ArrayList<>();
                            // Each record must have every key read here. One missing or mistyped
                            // key throws into the catch at the end, which discards the whole batch
                            // and leaves the previous list shown.
                            for (int i = 0; i < cardArray.length(); i++) {
                                currentRecord = cardArray.getJSONObject(i);
                                CardType cardType = new CardType();
                                cardType.setID(currentRecord.getLong("ID"));
                                cardType.setCardType(currentRecord.getString("t"));
                                cardType.setCardSize(currentRecord.getString("s"));
                                cardType.setHourTime(currentRecord.getString("h"));
                                cardType.setDays(currentRecord.getString("d"));
                                cardType.setCostAmount(currentRecord.getDouble("cost"));
                                cardType.setAmount(currentRecord.getDouble("amt"));
                                cardType.setCardUserPass(currentRecord.getString("up"));
                                cardType.setUserAdd(currentRecord.getString("u"));
                                cardType.setStatusID(currentRecord.getInt("stat"));
                                // Agent fields come from the static cardAgent, not from the server
                                // record.
                                cardType.setAgentName(cardAgent.getTradeName());
                                cardType.setAgentID(cardAgent.getID());
                                cardType.setAgentAccountID(cardAgent.getAccountID());
                                cardType.setImgLogo(cardAgent.getImgLogo());
                                newTypes.add(cardType);
                            }

                            success = cardArray.length();

                            countText.setText("" + success);
                            // The list is assigned before the adapter is built, so click positions
                            // and cardTypes indexes stay in step.
                            cardTypes = newTypes;
                            cardShipingAdapter = new CardShipingList(context, cardTypes);
                            cardList.setAdapter(cardShipingAdapter);

                            // Suggestions are rebuilt from the new adapter's names on each load.
                            searchInput.setAdapter(new ArrayAdapter<String>(ActivityCardShipingRpt.this.context,
                                    android.R.layout.simple_spinner_item,
                                    cardShipingAdapter.GetCardTypeListName()));
                            // Tapping the box opens the full suggestion list without typing.
                            searchInput.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    searchInput.showDropDown();
                                }
                            });
                            // Scrolls to the last row; for example, 12 rows select position 11.
                            cardList.setSelection(cardShipingAdapter.getCount() - 1);
                            hideProgress();

                            // The login marker is checked on the success path too, since a valid
                            // JSON reply can still carry it.
                            if (errorMessage.toString().contains("دخول غير مصرح"))
                                gotoLogin();
                            else {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                if (success >= 0) {

                                    long oldPurchaseId = -1;
                                    String normalizedMessage = resultMessage.toString().replace("\n", " ").toString();
                                    if (productId != oldPurchaseId) {
                                        if (normalizedMessage.contains("بنجاح")) {
                                            oldPurchaseId = productId;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                // Reached when building the request body fails, for example when MainActivity.user
                // or cardAgent is null, or when JSONClass was not created.
                if (pDialog.isShowing())
                    pDialog.dismiss();
                countText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            } finally {
                loading = false;
            }
        }

        @Override
        protected void onPreExecute() {
            // pDialog is only configured here and later checked with isShowing before dismiss; the
            // indicator the user sees comes from showProgress.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب فئات كروت " + cardAgent.getTradeName() + "...");
            pDialog.setCancelable(false);
            // Not cancelable, so the user cannot dismiss the shimmer and dialog while the request
            // is pending.
            showProgress(context, "جاري جلب فئات كروت " + cardAgent.getTradeName() + "...", false);
        }
    }
}
