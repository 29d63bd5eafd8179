/*
 * Shows one competition question for a card agent, lists its answer choices fetched from the
 * server, and lets the user submit one choice. The caller fills the static question, agent and
 * flag fields before the activity starts. onCreate builds the custom action bar and views, and
 * onStart calls loadChoices, which runs LoadJSONData to post the question and agent IDs and fill
 * the list. Tapping a choice opens a confirm dialog whose OK button runs LoadJSONSend, which posts
 * the chosen ID and shows the server's notes in a result dialog. showProgress and hideProgress
 * bracket each request, and both dialog kinds share the messageDialog field.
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

public class ActivityCardAgentComititionQustionChoiceAnswer extends AppCompatActivity {

    /**
     * Question being answered. onCreate, onStart and both tasks read it, so it must be set before
     * this activity is created.
     */
    public static ComititionQustion qustion;
    /**
     * Agent the answer is recorded for. Its ID and trade name go into every request, and an ID of
     * zero or less makes a choice tap do nothing.
     */
    public static CardAgent cardAgent;
    /**
     * Copied onto each new list adapter after a load.
     */
    public static boolean isNewQustion;
    /**
     * Adapter rebuilt on every successful load. Because it is static, it outlives this activity
     * instance.
     */
    public static ComititionChoiceList customerList;

    /**
     * Choices of the current question in list order. A row position indexes straight into this
     * list, so it is cleared and refilled in place on each load.
     */
    public static ArrayList<ComititionChoice> lst;
    /**
     * When true, each choice's isC flag is read from the server reply and passed to the adapter;
     * otherwise every choice is marked not correct.
     */
    public static boolean isAgent;
    TextView questionText;
    ImageView backButton, refreshButton, searchButton;
    TextView titleText, countText;
    AutoCompleteTextView searchInput;
    ListView listView;
    JSONClass serverClient;
    JSONArray itemsArray;
    boolean isLoading, needsReload;
    JSONObject currentItem;
    ActionBar actionBar;
    /**
     * Both start at -1. pollId takes the ID of the last item in a send reply and is then sent as
     * pID on later requests; codeId is sent as code but never changed here.
     */
    long codeId = -1, pollId = -1;
    /**
     * Item count of the latest reply.
     */
    private int success = 0;
    /**
     * Server notes from the last send reply. The result dialog's OK button checks this text.
     */
    String notes = "";
    boolean ascending = true;
    String title = "";
    Context context;
    ImageView addButton;
    MorphButton addBorderButton;
    Boolean searchVisible = false;
    /**
     * Holds whichever result or confirm dialog was shown last. Each dialog's buttons cancel this
     * field, not their own dialog.
     */
    AlertDialog messageDialog = null;
    /**
     * Progress dialog open between showProgress and hideProgress; null when none is shown.
     */
    private Dialog mDialog;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Choice tapped last. LoadJSONSend reads its firstId as the choiceID.
     */
    private ComititionChoice choice;

    /**
     * Inflates the custom action bar layout and keeps its title, search input and icon views in
     * fields that onCreate wires up afterwards, so it must run before those listeners are set.
     * showAction toggles the refresh icon and showSearch toggles the search icon.
     */
    void setupSearchActionBar(Boolean showAction, Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            try {
                actionBar = getSupportActionBar();

            } catch (Exception e) {
            }
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") final View customActionBarView = inflater.inflate(R.layout.an_actionbar_search, null);
            titleText = customActionBarView.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchInput = customActionBarView.findViewById(R.id.eTxtSearch);
            backButton = customActionBarView.findViewById(R.id.imgB);
            refreshButton = customActionBarView.findViewById(R.id.imgR);
            searchButton = customActionBarView.findViewById(R.id.imgSearch);

            refreshButton.setVisibility(showAction ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(showSearch ? View.VISIBLE : View.GONE);

            // Tints all three icons white over whatever color the drawables carry.
            int color = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips between search mode, which hides the title and focuses the
                    // input, and normal mode, which restores the title and swaps the icon back.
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

            actionBar.setCustomView(customActionBarView);
        } catch (Exception ex) {
            // Any failure here, for example a missing view, becomes a toast instead of stopping
            // the activity.
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows the server's answer text in a non-cancelable dialog. Its OK button may close the whole
     * activity, and its send icon shares the text.
     */
    void showResultDialog(final String message) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater factory = LayoutInflater.from(context);
            @SuppressLint("InflateParams") final View presenterLayout = factory.inflate(R.layout.activity_anwar_alert_dialog, null);

            final TextView messageText = presenterLayout.findViewById(R.id.txtMessage);
            Button okButton = presenterLayout.findViewById(R.id.btnOK);
            ImageView sendButton = presenterLayout.findViewById(R.id.imgSend);


            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Shares the app name and the message as plain text through the system
                        // chooser, so the user picks the target app.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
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
                public void onClick(View view) {
                    // Closes the activity once the answer counts as recorded: either pollId is
                    // positive after a send reply, or the notes, with line breaks flattened to
                    // spaces, contain the Arabic word for "successfully". Otherwise only the
                    // dialog closes and the user stays on the question.
                    if (pollId > 0 || notes.toString().replace("\n", " ").toString().contains("بنجاح"))
                        finish();
                    messageDialog.cancel();
                }
            });
            messageText.setText(message);

            builder.setView(presenterLayout);
            messageDialog = builder.create(); // create the AlertDialog object
            // Not cancelable, so the dialog closes only through its OK button.
            messageDialog.setCancelable(false);
            messageDialog.show();

        } catch (Exception ex) {
        }
    }

    /**
     * showCancel shows or hides the cancel button. action selects the OK action: 1 sends the
     * answer through LoadJSONSend, and any other value only shows a toast.
     */
    void showConfirmDialog(final String message, final boolean showCancel, final int action) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater factory = LayoutInflater.from(context);
            @SuppressLint("InflateParams") final View presenterLayout = factory.inflate(R.layout.activity_anwar_alert_dialog, null);

            final TextView messageText = presenterLayout.findViewById(R.id.txtMessage);
            Button okButton = presenterLayout.findViewById(R.id.btnOK);
            Button cancelButton = presenterLayout.findViewById(R.id.btnCancel);

            if (!showCancel) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            ImageView sendButton = presenterLayout.findViewById(R.id.imgSend);


            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
                        sendIntent.setType("text/plain");

                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.cancel();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Only the list click passes action 1, and that starts the send task. The
                        // dialog is cancelled right after execute returns, before the task's reply
                        // can replace messageDialog, because onPostExecute runs later on this same
                        // UI thread.
                        if (action == 1) {

                            new ActivityCardAgentComititionQustionChoiceAnswer.LoadJSONSend().execute("");

                        } else {
                            showToast("خيار خاطئ");
                        }
                        messageDialog.cancel();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            messageText.setText(message);

            builder.setView(presenterLayout);
            messageDialog = builder.create(); // create the AlertDialog object
            // Back press and outside touches do nothing, so the dialog closes only through OK or
            // cancel.
            messageDialog.setCancelable(false);
            messageDialog.show();

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Called from onStart and from the refresh icon.
     */
    void loadChoices() {
        try {

            // load the question's choices in background
            new ActivityCardAgentComititionQustionChoiceAnswer.LoadJSONData().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }

    }

    /**
     * Shows a long toast with the app's custom layout, centered vertically. If inflating fails, it
     * falls back to a plain toast that carries the error text.
     */
    void showToast(final String message) {

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.activity_anwar_toast, null);

            TextView textView = view.findViewById(R.id.txtToastMsg);
            textView.setText(message);

            Toast mToast = new Toast(context);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            mToast.setView(view);
            mToast.show();
        } catch (Exception er) {
            Toast.makeText(context, "Show Toast Error :\n" + er.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Used when a server reply contains the unauthorized-access phrase. It starts the login screen
     * through an implicit intent action, using a scene transition plus a slide animation on
     * Lollipop and later. This activity is not finished here.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent loginIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(loginIntent, ActivityOptions.makeSceneTransitionAnimation(ActivityCardAgentComititionQustionChoiceAnswer.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(loginIntent);
            }

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }

    }

    /**
     * Undoes showProgress: it dismisses and clears the dialog, shows the list again, and stops and
     * hides the shimmer placeholder. Calling it again with no dialog open only repeats the view
     * changes.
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
        // Dismisses any progress dialog still open before the window goes away.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_comitition_qustion_choice_answer);
        try {
            // Every helper inflates and shows UI from this context, so it is set before anything
            // else.
            context = ActivityCardAgentComititionQustionChoiceAnswer.this;


            // The title joins the competition label and the agent's trade name, and
            // setupSearchActionBar copies it into the custom title view.
            title = context.getString(R.string.Comitition) + " " + cardAgent.getTradeName();
            setTitle(title);

            // Refresh icon shown, search icon hidden. This call creates backButton, refreshButton
            // and searchInput, which are used just below.
            setupSearchActionBar(true, false);

            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Reloads the choices from the server after flipping ascending and marking
                        // needsReload.
                        ascending = !ascending;
                        needsReload = true;
                        loadChoices();

                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            addButton = findViewById(R.id.imgAdd);

            int colorFilter = context.getResources().getColor(R.color.colorPrimary);
            addButton.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);

            addBorderButton = findViewById(R.id.imgAddBorder);


            // The add controls appear only when isPer1 is true and isPer7 is false.
            addButton.setVisibility(MainActivity.permissions.isPer1() && !MainActivity.permissions.isPer7() ? View.VISIBLE : View.GONE);
            addBorderButton.setVisibility(MainActivity.permissions.isPer1() && !MainActivity.permissions.isPer7() ? View.VISIBLE : View.GONE);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // Opens ActivityCardAgentConnectNew. When the user returns, onStart
                        // reloads the choices.
                        startActivity(new Intent(context, ActivityCardAgentConnectNew.class));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // Suggestions start after one typed character.
            searchInput.setThreshold(1);

            questionText = findViewById(R.id.txtQustion);
            questionText.setText(qustion.question);

            listView = findViewById(R.id.lstVData);
            listView.setTextFilterEnabled(true);

            countText = findViewById(R.id.txtCountRecords);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Row position i indexes lst directly because the adapter was built from
                        // that same list. A tap does nothing when the agent ID is zero or less;
                        // otherwise the tapped choice is kept in choice and a confirm dialog with
                        // action 1 quotes its text.
                        choice = lst.get(i);
                        if (cardAgent.getID() <= 0) return;
                        String msg = "هل أنت متأكد من إجـابتك :\n" + choice.text;
                        showConfirmDialog(msg, true, 1);

                    } catch (Exception e) {
                        // Errors here, such as an index outside lst, are shown in the result
                        // dialog.
                        showResultDialog(e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs each time the screen becomes visible, so the question text and its choices are
            // refreshed on every return, not only at first launch.
            questionText.setText(qustion.question);
            loadChoices();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Hides the list behind the shimmer placeholder and shows a progress dialog with the message.
     * Any older dialog is dismissed first, so at most one stays open. With cancelable false,
     * neither back nor an outside touch closes it.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();

        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txt = mDialog.findViewById(R.id.progress_text);
        txt.setText(message);
        txt.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Loads the choices of the question. doInBackground only creates the server client; the POST
     * is built and sent from onPostExecute, and the reply callback fills lst and the adapter.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        /**
         * Returned from doInBackground unchanged unless the client cannot be created.
         */
        String errorMessage = "jdoe";

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                JSONObject data = new JSONObject();


                // Request body: account ID, current pollId and codeId, agent ID and name, question
                // ID and user info.
                data.put("userID", "" + MainActivity.user.getAccountID());
                data.put("pID", pollId);
                data.put("code", codeId);

                data.put("agentID", cardAgent.getID());
                data.put("agentName", cardAgent.getTradeName());

                data.put("comititionID", qustion.ID);

                data.put("userInfo", "" + MainActivity.user.getUserInfo());

                String url = AnApp.anwar + "GWACCHFU";

                serverClient.AnServerData(Request.Method.POST, url, data, new JSONClass.VolleyCallback() {

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public void onSuccessResponse(String result) {
                        try {

                            errorMessage = result;
                            JSONObject response = null;
                            try {
                                response = new JSONObject(errorMessage);
                                itemsArray = new JSONArray();
                                // The reply is a JSON object whose value under the endpoint's own
                                // name is a string holding the array of choices.
                                itemsArray = new JSONArray(response.getString("GWACCHFU"));
                            } catch (JSONException er) {

                                // A reply that is not this JSON is checked for the
                                // unauthorized-access phrase, which leads to login. Otherwise a
                                // retry toast is shown, with the raw reply appended only when it
                                // does not contain MainActivity.url. Either way the count shows 0
                                // and the list keeps its old rows.
                                if (errorMessage.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {

                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (!errorMessage.toString().contains(MainActivity.url) ? "\n" + errorMessage : ""));
                                }
                                hideProgress();
                                countText.setText("0");

                                return;

                            } catch (Exception er) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + er.getMessage() + "_msg---");
                                hideProgress();
                                countText.setText("0");

                                return;
                            }

                            // For example, a reply array of 4 items shows 4 in the counter and
                            // adds 4 rows.
                            success = itemsArray.length();
                            countText.setText("" + success);

                            // Reuses the static list when it exists; a new one is made only on the
                            // first load.
                            if (lst == null) {
                                lst = new ArrayList<>();
                            } else {
                                lst.clear();
                            }

                            ComititionChoice newChoice = null;
                            for (int i = 0; i < itemsArray.length(); i++) {
                                currentItem = itemsArray.getJSONObject(i);

                                newChoice = new ComititionChoice();
                                // The ID field becomes firstId, which is later sent as choiceID;
                                // no becomes secondId, and ch becomes the shown text.
                                newChoice.firstId = currentItem.getLong("ID");
                                newChoice.secondId = currentItem.getLong("no");
                                newChoice.text = currentItem.getString("ch");
                                // isC is read only for agents, so if an agent's reply lacks it,
                                // getBoolean throws and the catch below empties the list.
                                newChoice.isCorrect = isAgent ? currentItem.getBoolean("isC") : false;

                                lst.add(newChoice);

                            } // end for


                            // A new adapter is set on each load, carrying isAgent and
                            // isNewQustion.
                            customerList = new ComititionChoiceList(context, lst, isAgent);
                            customerList.isNewQustion = isNewQustion;
                            listView.setAdapter(customerList);


                            hideProgress();

                            // A parsed reply can still carry the unauthorized-access phrase in its
                            // raw text. In that case the list is shown but the login screen is
                            // opened as well.
                            if (errorMessage.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            if (success >= 0) {
                                if (pollId > 0) {
                                }


                            }

                        } catch (Exception ex) {
                            // Any failure while building rows, such as a missing key, empties the
                            // list, refreshes the old adapter and resets the count to 0.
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
                // Failures while building the request show a zero count and close the progress
                // display without a message.
                countText.setText("0");
                hideProgress();

            } finally {
                // Cleared when this method ends, whether or not the request was handed to the
                // client.
                isLoading = false;
            }
        }

        @Override
        protected void onPreExecute() {

            // Shows the question's number in the progress message and blocks the screen until
            // hideProgress runs.
            showProgress(context, "جاري جلب خيارات السؤال رقم : " + qustion.theNumber + "...", false);

        }

        @Override
        protected String doInBackground(String... args) {
            // create the server client

            try {

                // A new client is created on every load, replacing any earlier one.
                serverClient = new JSONClass(context);

            } catch (Exception ex) {

                errorMessage = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return this.errorMessage;
        }


    }

    /**
     * Records the tapped choice as the answer. As in LoadJSONData, only client creation happens in
     * doInBackground; onPostExecute posts the choice, and the reply callback reads back pollId and
     * notes.
     */
    private class LoadJSONSend extends AsyncTask<String, String, String> {
        /**
         * Stays null unless client creation fails. onPostExecute copies the task result into it,
         * and the reply text later overwrites it.
         */
        String errorMessage = null;
        JSONObject responseObject = null;

        @Override
        protected void onPostExecute(String result) {
            try {

                errorMessage = result;
                JSONObject data = new JSONObject();


                data.put("userID", "" + MainActivity.user.getAccountID());
                data.put("pID", pollId);
                data.put("code", codeId);
                data.put("agentID", cardAgent.getID());
                data.put("agentName", cardAgent.getTradeName());

                data.put("comititionID", qustion.ID);
                // Same fields as the load request, plus choiceID, which is the firstId of the
                // tapped choice.
                data.put("choiceID", choice.firstId);

                data.put("userInfo", "" + MainActivity.user.getUserInfo());

                String url = AnApp.anwar + "IWACCHA";

                serverClient.AnServerData(Request.Method.POST, url, data, new JSONClass.VolleyCallback() {

                    @Override
                    public void onSuccessResponse(String result) {
                        try {

                            errorMessage = result;
                            try {
                                responseObject = new JSONObject(errorMessage);
                                itemsArray = new JSONArray();
                                itemsArray = new JSONArray(responseObject.getString("IWACCHA"));
                            } catch (JSONException er) {

                                // Unparseable replies are handled as in LoadJSONData, but the
                                // count is left as it was.
                                if (errorMessage.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {

                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (!errorMessage.contains(MainActivity.url) ? "\n" + errorMessage : ""));
                                }
                                hideProgress();
                                return;

                            } catch (Exception er) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + er.getMessage() + "_msg---");
                                hideProgress();
                                return;
                            }

                            success = itemsArray.length();

                            // Each item overwrites pollId and notes, so with several items the
                            // last one wins. An empty array keeps the previous values.
                            for (int i = 0; i < itemsArray.length(); i++) {
                                currentItem = itemsArray.getJSONObject(i);

                                pollId = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");
                            } // end for


                            // The server can report an expired login inside notes, and that opens
                            // the login screen instead of the result dialog.
                            if (notes.toString().toString().replace("\n", " ").contains("دخول غير مصرح")) {
                                hideProgress();
                                redirectToLogin();
                                return;
                            }
                            hideProgress();
                            // With an empty array no dialog appears, and only the progress display
                            // closes.
                            if (success > 0) {
                                if (pollId > 0) {
                                }
                                // The server's notes text of this reply becomes the result message.
                                showResultDialog(notes);
                            }

                        } catch (Exception ex) {
                            // A missing ID or notes key lands here, and pollId may already hold an
                            // earlier item's value.
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage());
                        }
                    }


                });
            } catch (Exception ex) {
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage());
            }

        }

        @Override
        protected void onPreExecute() {

            showProgress(context, "جاري تسجيل الجواب الخاص بك...", false);

        }


        @Override
        protected String doInBackground(String... args) {
            // create the server client if needed

            try {

                // Reuses the client made by the earlier load and creates one only if none exists.
                if (serverClient == null) {
                    serverClient = new JSONClass(context);
                }
            } catch (Exception ex) {

                errorMessage = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return this.errorMessage;
        }


    }


}
