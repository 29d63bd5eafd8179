/*
 * Shows a list of competition questions fetched from a server and lets the user open one to answer
 * it. onStart calls loadData, which runs LoadJSONData: onPreExecute shows a shimmer and a progress
 * dialog, doInBackground builds the JSONClass client, and onPostExecute posts the request. The
 * reply callback parses the question array into the static lst, binds a ComititionQustionInfoList
 * adapter and hides the progress views. setupActionBar must run before onCreate wires the action
 * bar buttons, and listView and the shimmer container must be found before showProgress or
 * hideProgress run. Static fields hand the tapped question and cardAgent to the answer screen.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

public class ActivityCardAgentComititionQustionInfo extends AppCompatActivity {
    /**
     * Shared across instances; created on the first row tap if still null, then handed to the
     * answer screen.
     */
    public static CardAgent cardAgent = null;

    Context context;
    TextView titleText;
    ImageView backButton, refreshButton, searchButton;
    AutoCompleteTextView searchInput;
    ImageView addButton;
    MorphButton addBorderButton;
    ImageView addQuestionButton;
    ListView listView;
    /**
     * Reused across loads: it is cleared and refilled, not replaced, and row taps index into it,
     * so list positions match its order.
     */
    public static ArrayList<ComititionQustion> lst;
    /**
     * Rebuilt on each successful load and set to null in onDestroy.
     */
    public static ComititionQustionInfoList customerList;
    TextView countText;
    /**
     * Both start at -1 and are sent as the "code" and "pID" request fields.
     */
    long code = -1, parentId = -1;

    private Dialog mDialog;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Holds the item count of the last parsed reply, which is also shown in countText.
     */
    private int success = 0;

    //'''''''' object web service Http Post Request JSON ''''''
    JSONClass serverClient;
    JSONObject currentItem;
    JSONArray itemsArray;
    ActionBar actionBar;
    String message = "";
    boolean loading;
    public static boolean isSell = true;

    boolean forceReload;
    boolean toggleState = true;
    String title = "";
    /**
     * Flipped by the search button; true means the search input is showing in place of the title.
     */
    Boolean searchOpen = false;
    AlertDialog alertDialog = null;

    /**
     * Inflates the custom action bar and assigns titleText, searchInput and the back, refresh and
     * search buttons, which onCreate then uses. If this throws part way, those fields can stay
     * null, and onCreate's later setOnClickListener calls throw into its catch. showRight controls
     * the refresh icon and showSearchIcon the search icon.
     */
    void setupActionBar(Boolean showRight, Boolean showSearchIcon) {
        try {
            actionBar = getSupportActionBar();
            try {
                actionBar = getSupportActionBar();
            } catch (Exception ex) {
            }

            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View customView = inflater.inflate(R.layout.an_actionbar_search, null);

            titleText = (TextView) customView.findViewById(R.id.txtTitle);
            titleText.setText(title);

            //searchInput
            searchInput = (AutoCompleteTextView) customView.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) customView.findViewById(R.id.imgB);
            refreshButton = (ImageView) customView.findViewById(R.id.imgR);
            searchButton = (ImageView) customView.findViewById(R.id.imgSearch);
            refreshButton.setVisibility(showRight ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(showSearchIcon ? View.VISIBLE : View.GONE);
            // Every action bar icon is tinted white with SRC_ATOP, so only the drawn pixels take
            // the color.
            int searchButtonImgColor = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(searchButtonImgColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(searchButtonImgColor, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(searchButtonImgColor, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: the first tap sets searchOpen to true, swaps the icon to the cancel
                    // drawable, hides the title and focuses the input; a second tap restores the
                    // title.
                    searchOpen = !searchOpen;
                    if (searchOpen) {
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

            // The custom view is attached only after all views are found and wired, so an
            // exception earlier leaves the default bar in place.
            actionBar.setCustomView(customView);

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }


    /**
     * Shows a non-cancelable dialog with the message, an OK button and a share icon. Any exception
     * here is swallowed without feedback.
     */
    void showMessageDialog(String Message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Get the layout inflater
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View view = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView anText = (TextView) view.findViewById(R.id.txtMessage);
            Button btnOK = (Button) view.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) view.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name, a newline, then the message.
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                context.getString(R.string.app_name) + "\n" + Message);
                        shareIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(shareIntent,
                                "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the alertDialog field at click time, so it closes whichever dialog was
                    // stored last.
                    alertDialog.cancel();
                }
            });
            anText.setText(Message);
            builder.setView(view);
            // Stored in the field before show so the OK listener above can reach it.
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {

        }
    }





    /**
     * Creates a fresh task on each call because an AsyncTask instance can execute only once; the
     * empty argument is not read by doInBackground.
     */
    void loadData() {
        try {
            new ActivityCardAgentComititionQustionInfo.LoadJSONData().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Uses a custom toast layout, shown long and centered vertically; if inflating fails it falls
     * back to a plain toast carrying the error text.
     */
    void showToast(String value) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView anText = (TextView) view.findViewById(R.id.txtToastMsg);
            anText.setText(value);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a toast asking the user to log in again, then starts the login screen through an
     * implicit intent action. On Lollipop and later it adds a scene transition and slide
     * animations.
     */
    void openLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent,
                        ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(intent);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Nulling mDialog after dismiss makes repeated calls harmless for the dialog. Also called from
     * onDestroy, so listView and the shimmer container must already be set.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // Swaps back from the shimmer placeholder to the real list.
        listView.setVisibility(View.VISIBLE);
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_comitition_qustion_info);
        try {
            context = this;
            title = context.getString(R.string.Comitition);
            setTitle(title);
            setupActionBar(true, false);
            mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);

            // backButton exists only if setupActionBar succeeded above.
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
                        // Each refresh tap flips toggleState, sets forceReload and starts a new
                        // load.
                        toggleState = !toggleState;
                        forceReload = true;
                        loadData();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            addButton = (ImageView) findViewById(R.id.imgAdd);
            int addButtonImgColor = context.getResources().getColor(R.color.colorPrimary);
            addButton.setColorFilter(addButtonImgColor, PorterDuff.Mode.SRC_ATOP);

            addBorderButton = (MorphButton) findViewById(R.id.imgAddBorder);
            // The add buttons show only when isPer1 is true and isPer7 is false; every other
            // combination hides both.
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
                        Intent intent = new Intent(context, ActivityCardAgentConnectNew.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // Suggestions would appear after a single typed character.
            searchInput.setThreshold(1);

            addQuestionButton = (ImageView) findViewById(R.id.imgAddQustion);
            addQuestionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        Intent intent = new Intent(context, ActivityCardAgentComititionNewAddQ.class);
                        startActivity(intent);
                    }catch (Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });

            listView = (ListView) findViewById(R.id.lstVData);
            listView.setTextFilterEnabled(true);
            countText = (TextView) findViewById(R.id.txtCountRecords);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Positions map straight into lst because the adapter is built from the
                        // same list in the same order.
                        final ComititionQustion item = lst.get(position);
                        Intent intent = new Intent(context, ActivityCardAgentComititionQustionChoiceAnswer.class);
                        // The static fields are set before startActivity so the answer screen
                        // reads this question, marked as an agent view of an existing question.
                        if(cardAgent==null)cardAgent = new CardAgent();

                        ActivityCardAgentComititionQustionChoiceAnswer.cardAgent = cardAgent;
                        ActivityCardAgentComititionQustionChoiceAnswer.qustion = item;
                        ActivityCardAgentComititionQustionChoiceAnswer.isAgent = true;
                        ActivityCardAgentComititionQustionChoiceAnswer.isNewQustion = false;
                        startActivity(intent);
                    } catch (Exception ex) {
                        showMessageDialog(ex.getMessage());
                    }
                }
            });

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs every time the screen becomes visible, so returning from the add screens
            // reloads the list.
            loadData();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before hideProgress so the static adapter is not kept after the screen is gone.
        customerList = null;
        hideProgress();
        super.onDestroy();
    }

    /**
     * Hides the list, starts the shimmer placeholder and shows a titled progress dialog whose
     * cancelability follows isCancelable.
     */
    public void showProgress(Context context, String titleText, boolean isCancelable) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();

        // A new dialog replaces the mDialog reference each time this is called, after the
        // earlier one is dismissed.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView mTitle = (TextView) mDialog.findViewById(R.id.progress_text);
        mTitle.setText(titleText);
        mTitle.setVisibility(View.VISIBLE);
        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(isCancelable);
        mDialog.show();

    }

    // Loads the competition questions from the server
    private class LoadJSONData extends AsyncTask<String, String, String> {
        /**
         * Stays "none" when the client is built; the value returned from doInBackground is not
         * read by onPostExecute.
         */
        String result = "none";
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Only the client is built off the main thread. The request itself is sent from
                // onPostExecute and its reply arrives through the callback. If construction
                // throws, serverClient keeps its previous value, which is null on the first load,
                // so the AnServerData call in onPostExecute throws into that method's outer catch.
                serverClient = new JSONClass(context);
            } catch (Exception ex) {
                result = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return result;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                JSONObject postDataParam = new JSONObject();
                // The empty-string prefix turns the account ID and user info into strings before
                // they are put in the request.
                postDataParam.put("userID", "" + MainActivity.user.getAccountID());
                postDataParam.put("pID", parentId);
                postDataParam.put("code", code);
                postDataParam.put("userInfo", "" + MainActivity.user.getUserInfo());
                // The request goes to the base address in AnApp.anwar with "GWCAI" appended.
                String endPoint = AnApp.anwar + "GWCAI";
                serverClient.AnServerData(Request.Method.POST, endPoint, postDataParam, new JSONClass.VolleyCallback() {
                    @Override
                    @SuppressLint("ClickableViewAccessibility")
                    public void onSuccessResponse(String resultVolley) {
                        try {
                            result = resultVolley;
                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                itemsArray = new JSONArray();
                                // The reply must be a JSON object whose GWCAI value is read as
                                // text and parsed again as an array; anything else lands in one of
                                // the catches below.
                                itemsArray = new JSONArray(jsonObj.getString("GWCAI"));
                            } catch (JSONException e1) {
                                // A reply that is not valid JSON and carries the
                                // unauthorized-access text sends the user to login. Otherwise a
                                // generic error toast appends the raw reply unless that reply
                                // contains MainActivity.url.
                                if (result.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    openLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (!result.toString().contains(MainActivity.url) ? "\n" + result : ""));
                                }
                                // This can run right after the hideProgress call above. That is
                                // harmless because hideProgress nulls mDialog after dismissing it.
                                hideProgress();
                                countText.setText("0");
                                return;
                            } catch (Exception e) {
                                // Other failures while reading the reply zero the count and hide
                                // progress without touching the current list.
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                hideProgress();
                                countText.setText("0");
                                return;
                            }
                            // The count is shown before the items are parsed. Every key below is
                            // required, so a missing or mistyped key in any item throws to the
                            // catch at the end of this callback. That happens before the adapter
                            // is replaced.
                            success = itemsArray.length();
                            countText.setText(success + "");
                            // Created once and cleared on later loads, so the adapter and item
                            // click see the same list object.
                            if (lst == null) {
                                lst = new ArrayList<>();
                            } else {
                                lst.clear();
                            }
                            // Each element's short keys map onto ComititionQustion fields, for
                            // example "cN" to comititionName and "coAT" to countAnswerTrue.
                            for (int i = 0; i < itemsArray.length(); i++) {
                                currentItem = itemsArray.getJSONObject(i);
                                ComititionQustion qustion = new ComititionQustion();
                                qustion.ID = currentItem.getLong("ID");
                                qustion.theNumber = currentItem.getLong("no");
                                qustion.comititionName = currentItem.getString("cN");
                                qustion.question = currentItem.getString("q");
                                qustion.dateStart = currentItem.getString("dS");
                                qustion.dateEnd = currentItem.getString("dE");
                                qustion.timeStartTxt = currentItem.getString("tS");
                                qustion.timeEndText = currentItem.getString("tE");
                                qustion.countWiner = currentItem.getInt("coW");
                                qustion.prizeAmount = currentItem.getDouble("amt");
                                qustion.countAnswer = currentItem.getInt("coA");
                                qustion.countAnswerTrue = currentItem.getInt("coAT");
                                qustion.countAnswerFalse = currentItem.getInt("coAF");
                                qustion.isEnd = currentItem.getBoolean("isE");

                                lst.add(qustion);
                            }
                            // A new adapter is built from the refilled list on every successful
                            // load.
                            customerList = new ComititionQustionInfoList(context, lst);
                            listView.setAdapter(customerList);
                            // Moves the selection to the last row, at getCount() - 1.
                            listView.setSelection(customerList.getCount() - 1);
                            hideProgress();
                            // A reply that parsed yet contains the unauthorized-access text still
                            // forces a login after the list is shown.
                            if (result.contains("دخول غير مصرح")) {
                                openLogin();
                                return;
                            }
                            if (success >= 0) {
                                message.toString().replace("\n", " ").toString().contains("بنجاح");
                            }

                        } catch (Exception ex) {
                            // Clearing lst and notifying the old adapter removes stale rows left
                            // over from the previous load.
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
                // Reached when building or sending the request throws; the count is zeroed and
                // progress hidden without a toast.
                countText.setText("0");
                hideProgress();
            } finally {
                // Runs as soon as the request is handed to the client, before any reply arrives.
                loading = false;
            }

        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be dismissed by the user; it stays until a reply or error path
            // calls hideProgress.
            showProgress(context, "جاري جلب بيانات " + title + "...", false);
        }
    }



}
