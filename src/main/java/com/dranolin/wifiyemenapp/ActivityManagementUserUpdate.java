/*
 * Shows one app user's account (name, tellNo, balance, active and stop state, admin flag and
 * amount) for editing, and sends either a full update or an amount renewal to the server. The
 * static userApp and userType are read in onCreate, so a caller must set them before starting this
 * activity. Each button click checks the busy flag and connectivity, parses the amount field into
 * amount, then opens showConfirmDialog, whose OK button picks LoadJSONUpdate or
 * LoadJsonAmountSlating by option number. Each task shows a progress dialog and posts through the
 * shared jsonClass. Its callback reads the reply array, keeps the last row's ID in pId and its
 * notes in lastNotes, shows the notes in showShareDialog and clears busy.
 */
package com.dranolin.wifiyemenapp;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields carry state between the click handlers, the dialogs and both tasks.
 * doInBackground touches only jsonClass; everything else is set and read from the handlers, the
 * dialogs and the task callbacks.
 */
public class ActivityManagementUserUpdate extends AppCompatActivity {
    /**
     * Read in onCreate, in both onPreExecute methods and in both request builders with no null
     * check. If it is unset when the activity starts, the getUserAppName call in onCreate throws
     * and the outer catch shows the message instead of building the screen.
     */
    public static UserApp userApp;
    /**
     * Chooses the title in onCreate: "a" and "c" each get their own title and any other value gets
     * the third. The same string is sent as userType in both requests.
     */
    public static String userType = "a";
    ActionBar actionBar;
    TextView titleText;
    ImageView backImage, refreshImage, searchImage;
    AutoCompleteTextView searchEdit;
    Context context;
    TextView userNameText, tellNoText, activeText, stopText, activeTimeText, stopTimeText, balanceText, enterTimeInfoText;
    ImageView statusImage, stopImage;
    CheckBox isAdminCheckBox;
    EditText amountEdit, reasonStopEdit;
    RadioGroup statusRadioGroup;
    RadioButton activeRadioButton, stopRadioButton;
    Button amountSlatingButton, saveButton;
    /**
     * Set only by the save click, from reasonStopEdit with spaces turned into '+' and a
     * placeholder when empty; LoadJSONUpdate sends it as reasonStop.
     */
    String reasonStop = "";
    /**
     * Parsed from amountEdit on each save or amount click, with empty text giving 0, and sent by
     * both tasks.
     */
    double amount = 0;
    /**
     * busy is set by a click before the confirm dialog opens. It is cleared by a failed check, by
     * the dialog's cancel button or by the task's reply handling, so a second click in between
     * returns at once. connected holds only the result of the latest check.
     */
    boolean busy = false, connected = false;

    /**
     * Locale.US fixes ',' for grouping and '.' for decimals whatever the device locale. The
     * pattern groups by thousands and keeps up to four fraction digits without trailing zeros:
     * 1234567.5 gives "1,234,567.5", 12.345678 gives "12.3457" and 2000.0 gives "2,000".
     */
    String formatAmount(double number) {
        DecimalFormat myFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        myFormatter.applyPattern("#,###.####");
        return myFormatter.format(number);
    }

    /**
     * Replaces the action bar with a custom view and stores its views in fields that onCreate uses
     * right after. It reads context and title, so both must be set first, as onCreate does. If
     * anything throws, the error goes to a toast and the image fields may stay null, which makes
     * the backImage line in onCreate throw and skip the rest of its setup.
     */
    void setupActionBar(Boolean refresh, Boolean search) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView) view.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchEdit = view.findViewById(R.id.eTxtSearch);
            backImage = view.findViewById(R.id.imgB);
            refreshImage = view.findViewById(R.id.imgR);
            searchImage = view.findViewById(R.id.imgSearch);
            // refresh and search are Boolean objects, and comparing them with == true unboxes
            // them, so a null argument throws into the catch below.
            refreshImage.setVisibility(refresh == true ? View.VISIBLE : View.GONE);
            searchImage.setVisibility(search == true ? View.VISIBLE : View.GONE);
            int iconColor = context.getResources().getColor(R.color.white);
            // The same white colour filter is applied to all three icons with SRC_ATOP, which
            // tints each drawable's visible pixels.
            backImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            searchImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            refreshImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            searchImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View V) {
                    // Each tap flips searchVisible and swaps the title for the search field or
                    // back, switching the icon between two drawables to match the state.
                    searchVisible = !searchVisible;
                    if (searchVisible) {
                        searchImage.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchEdit.setVisibility(View.VISIBLE);
                        searchEdit.requestFocus();
                    } else {
                        searchImage.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchEdit.setVisibility(View.GONE);
                    }
                }
            });

            actionBar.setCustomView(view);

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }

    }

    /**
     * Shows message in a non-cancelable dialog whose send image offers the text to other apps
     * through a chooser. The built dialog is stored in alertDialog, replacing any earlier one. The
     * layout's cancel button is not touched here, so it keeps the visibility the layout gives it.
     */
    void showShareDialog(String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView text = (TextView) dialogView.findViewById(R.id.txtMessage);
            Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            ImageView img = (ImageView) dialogView.findViewById(R.id.imgSend);
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name, a newline, then the message itself.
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
                    // Cancels whatever the alertDialog field points to at click time. The code
                    // below sets it to this dialog before it is shown.
                    alertDialog.cancel();
                }
            });
            text.setText(message);
            alertDialogBuilder.setView(dialogView);
            alertDialog = alertDialogBuilder.create();
            // setCancelable(false) stops the back key from closing it, so only the OK button does.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Asks the user to confirm and, on OK, starts the task chosen by option: 1 runs
     * LoadJSONUpdate, 2 runs LoadJsonAmountSlating, and any other value only shows a toast. The
     * click handlers set busy before calling this. Only the cancel button clears it here; after OK
     * it stays set until the started task handles its reply. cancelButton shows or hides that
     * button.
     */
    void showConfirmDialog(String message, boolean cancelButton, int option) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView text = (TextView) dialogView.findViewById(R.id.txtMessage);
            Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
            if (cancelButton == false) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
            }
            ImageView img = (ImageView) dialogView.findViewById(R.id.imgSend);
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    // Cancelling gives up the action, so busy is cleared to let the next click
                    // through.
                    busy = false;

                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // execute("") only starts the task: its request is sent from
                        // onPostExecute. The dialog is closed right after the start, not when the
                        // reply arrives.
                        switch (option) {
                            case 1:
                                new LoadJSONUpdate().execute("");
                                break;
                            case 2:
                                new LoadJsonAmountSlating().execute("");
                                break;
                            default:
                                showToast("خيار خاطئ");
                                break;
                        }


                        alertDialog.cancel();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            text.setText(message);
            alertDialogBuilder.setView(dialogView);
            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            // Non-cancelable, so the back key does not close it and busy is released only through
            // the two buttons or the task.
            alertDialog.show();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Both are sent as code and pID in every request. code is never reassigned within this class.
     * pId starts at -1 and is replaced by the ID of the last row of each reply, so a second
     * request from this screen carries the ID the server returned for the first.
     */
    long code = -1, pId = -1;
    /**
     * Holds the dialog most recently built by showShareDialog or showConfirmDialog; their buttons
     * close it through this field.
     */
    AlertDialog alertDialog = null;
    /**
     * Shows a toast, then opens the login screen by its implicit action string. It does not finish
     * this activity, so back returns here. On Lollipop and later it passes a scene-transition
     * bundle and then a slide animation; older versions get a plain start. Both task callbacks
     * clear busy before calling it.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent i = null;
            i = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(i, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(i);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Built once in onCreate from userType and the user's name, before setupActionBar reads it.
     */
    String title = "";
    Boolean searchVisible = false;
    /**
     * Created lazily by whichever task runs first, then shared by both.
     */
    JSONClass jsonClass;
    JSONObject itemObject;
    JSONArray dataArray;
    /**
     * successCount is the row count of the latest parsed reply. lastNotes holds the notes of its
     * last row and keeps that value when a later reply has no rows.
     */
    private int successCount = 0;
    /**
     * Starts empty, so the login check after the row loop cannot match until some reply has had a
     * row.
     */
    String lastNotes = "";


    /**
     * Inflates a custom toast layout and shows it for the long duration, centred vertically. If
     * building the custom toast throws, a plain toast with the error text is shown instead.
     */
    void showToast(String message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View toastView = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView toastText = (TextView) toastView.findViewById(R.id.txtToastMsg);
            toastText.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastView);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Created and configured in each task's onPreExecute, so it is non-null by the time the
     * callbacks check isShowing. The progress text that showProgress puts up lives in mDialog, not
     * here.
     */
    private ProgressDialog pDialog;


    /**
     * Renews the user's ceiling. doInBackground only makes sure jsonClass exists. The request
     * itself is sent from onPostExecute on the UI thread, and its reply arrives later in the
     * VolleyCallback. backgroundResult is null unless creating JSONClass threw.
     */
    private class LoadJsonAmountSlating extends AsyncTask<String, String, String> {
        /**
         * Holds the doInBackground result first. The callback then overwrites it with the raw
         * reply text, which the login check reads when parsing fails.
         */
        String response = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... args) {

            try {
                // Only the first task to run builds JSONClass, and it does so on the background
                // thread.
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }
            } catch (Exception ex) {
                // When the constructor throws, this text is returned and jsonClass stays null.
                response = "There's an error, that's all I know right now.. :\n" + ex.getMessage();

            }
            return response;
        }


        @Override
        protected void onPostExecute(String backgroundResult) {

            try {
                // backgroundResult is null on the normal path. It is replaced by the reply text
                // once the callback runs.
                response = backgroundResult;
                try {
                    // The body holds the account ID from MainActivity.user as a string, pID and
                    // code, userType, the edited user's ID and name, the parsed amount and
                    // userInfo. pId here is the value left by the previous reply, or -1.
                    JSONObject param = new JSONObject();
                    param.put("userID", "" + MainActivity.user.getAccountID());
                    param.put("pID", pId);
                    param.put("code", code);
                    param.put("userType", userType);
                    param.put("ID", userApp.getID());
                    param.put("userName", userApp.getUserAppName());
                    param.put("amount", amount);
                    param.put("userInfo", MainActivity.user.getUserInfo() + "");
                    // The endpoint name is appended to AnApp.anwar; the same name is the key of
                    // the reply's data in the callback.
                    String requestUrl = AnApp.anwar + "UUAAMS";
                    // AnServerData returns at once and the callback runs later, so busy and the
                    // progress dialog stay as they are until it does.
                    jsonClass.AnServerData(Request.Method.POST, requestUrl, param, new JSONClass.VolleyCallback() {
                        @Override
                        public void onSuccessResponse(String result) {
                            response = result;
                            try {
                                try {
                                    // The reply must be a JSON object whose UUAAMS value is a JSON
                                    // array, stored either as an array or as a string holding one.
                                    // getString yields the array's text in both cases, and the
                                    // JSONArray constructor parses it again.
                                    responseJson = new JSONObject(response);
                                    dataArray = new JSONArray();
                                    dataArray = new JSONArray(responseJson.getString("UUAAMS"));
                                } catch (JSONException ex) {
                                    busy = false;
                                    // A reply that is not the expected JSON is searched as raw
                                    // text for the login marker. If found, the user is sent to
                                    // login; otherwise a generic server error toast is shown.
                                    if (response.contains("دخول غير مصرح")) {
                                        hideProgress();
                                        redirectToLogin();
                                    } else {
                                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                    }
                                    // The login branch above already called hideProgress. Calling
                                    // it again does nothing, because it clears mDialog after
                                    // dismissing.
                                    if (pDialog.isShowing())
                                        pDialog.dismiss();
                                    hideProgress();
                                    return;
                                } catch (Exception ex) {
                                    // Failures other than JSONException end the same way, with
                                    // their message in the toast.
                                    showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                    if (pDialog.isShowing())
                                        pDialog.dismiss();
                                    busy = false;
                                    hideProgress();
                                    return;
                                }
                                // Only the last row counts: its ID becomes pId and its notes
                                // become the message shown. An empty array shows nothing, so
                                // notes from an earlier request are not shown again.
                                successCount = dataArray.length();
                                for (int r = 0; r < dataArray.length(); r++) {
                                    itemObject = dataArray.getJSONObject(r);
                                    // getLong and getString throw if a row lacks ID or notes. That
                                    // lands in the outer catch, which shows the error and clears
                                    // busy; rows read before the failing one have already updated
                                    // pId and lastNotes.
                                    pId = itemObject.getLong("ID");
                                    lastNotes = itemObject.getString("notes");
                                }
                                hideProgress();
                                // Newlines are turned into spaces before the login-marker search,
                                // so a marker written across a line break still matches. With an
                                // empty array, this tests lastNotes from an earlier reply.
                                if (lastNotes.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                    busy = false;
                                    redirectToLogin();
                                    return;
                                }
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                if (successCount > 0) {
                                    showShareDialog(lastNotes);
                                    if (lastNotes.toString().replace("\n", " ").toString().contains("بنجاح")) {

                                    }
                                }
                                busy = false;

                            } catch (Exception ex) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                busy = false;
                                hideProgress();

                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                        }
                    });
                } catch (Exception ex) {
                    if (pDialog.isShowing())
                        pDialog.dismiss();

                    busy = false;
                    hideProgress();
                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                }
            } finally {

            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress is up before the
            // request is built. Both message strings read userApp's name.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تجديد سقف المستخدم " + userApp.getUserAppName() + " ...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري تجديد سقف المستخدم " + userApp.getUserAppName() + " ...", false);
        }
    }

    /**
     * Sends the full account edit to the UUA endpoint: the same base fields as the amount renewal,
     * plus the active, admin and stop flags and reasonStop. As with LoadJsonAmountSlating,
     * doInBackground only makes sure jsonClass exists and the request goes out from onPostExecute.
     * The reply is handled the same way, with the array read under the UUA key.
     */
    private class LoadJSONUpdate extends AsyncTask<String, String, String> {
        String response = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... args) {

            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }
            } catch (Exception ex) {
                response = "There's an error, that's all I know right now.. :\n" + ex.getMessage();

            }
            return response;
        }


        @Override
        protected void onPostExecute(String backgroundResult) {

            try {
                response = backgroundResult;
                try {
                    JSONObject param = new JSONObject();
                    param.put("userID", "" + MainActivity.user.getAccountID());
                    param.put("pID", pId);
                    param.put("code", code);
                    param.put("userType", userType);
                    param.put("ID", userApp.getID());
                    param.put("userName", userApp.getUserAppName());
                    param.put("amount", amount);
                    // Flags are sent as "1" or "0" from the current checked state of the controls,
                    // not from userApp, so edits made on screen are what get saved.
                    param.put("isActive", activeRadioButton.isChecked() == true ? "1" : "0");
                    param.put("isAdmin", isAdminCheckBox.isChecked() == true ? "1" : "0");
                    param.put("isStop", stopRadioButton.isChecked() == true ? "1" : "0");
                    // reasonStop is sent even when the active button is checked. It then holds the
                    // hidden field's text in '+' form, or the placeholder.
                    param.put("reasonStop", reasonStop);
                    param.put("userInfo", MainActivity.user.getUserInfo() + "");
                    String requestUrl = AnApp.anwar + "UUA";
                    jsonClass.AnServerData(Request.Method.POST, requestUrl, param, new JSONClass.VolleyCallback() {
                        @Override
                        public void onSuccessResponse(String result) {
                            response = result;
                            try {
                                try {
                                    responseJson = new JSONObject(response);
                                    dataArray = new JSONArray();
                                    // Same reply shape as the amount task, under the UUA key.
                                    dataArray = new JSONArray(responseJson.getString("UUA"));
                                } catch (JSONException ex) {
                                    busy = false;
                                    if (response.contains("دخول غير مصرح")) {
                                        hideProgress();
                                        redirectToLogin();
                                    } else {
                                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                    }
                                    if (pDialog.isShowing())
                                        pDialog.dismiss();
                                    hideProgress();
                                    return;
                                } catch (Exception ex) {
                                    showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                    if (pDialog.isShowing())
                                        pDialog.dismiss();
                                    busy = false;
                                    hideProgress();
                                    return;
                                }
                                // As in LoadJsonAmountSlating, only the last row's ID and notes
                                // are kept.
                                successCount = dataArray.length();
                                for (int r = 0; r < dataArray.length(); r++) {
                                    itemObject = dataArray.getJSONObject(r);
                                    pId = itemObject.getLong("ID");
                                    lastNotes = itemObject.getString("notes");
                                }
                                hideProgress();
                                // Same login-marker check on the last notes, with newlines turned
                                // into spaces.
                                if (lastNotes.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                    busy = false;
                                    redirectToLogin();
                                    return;
                                }
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                if (successCount > 0) {
                                    showShareDialog(lastNotes);
                                    if (lastNotes.toString().replace("\n", " ").toString().contains("بنجاح")) {

                                    }
                                }
                                busy = false;
                            } catch (Exception ex) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                busy = false;
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                        }
                    });
                } catch (Exception ex) {
                    if (pDialog.isShowing())
                        pDialog.dismiss();

                    busy = false;
                    hideProgress();
                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                }
            } finally {

            }
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تعديل بيانات حساب العميل " + userApp.getUserAppName() + " ...");
            pDialog.setCancelable(false);
            // Only this text is passed to showProgress; the pDialog message above is set on a
            // dialog that nothing here shows.
            showProgress(context, "جاري تعديل بيانات المستخدم " + userApp.getUserAppName() + " ...", false);
        }
    }

    /**
     * Does nothing when no progress dialog is open, so the callbacks and onDestroy can call it
     * more than once.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a progress dialog from outliving its window when
        // the activity is destroyed mid-request.
        hideProgress();
        super.onDestroy();
    }

    private Dialog mDialog;

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Adds nothing of this screen to the saved state; the framework calls this overload only
        // for persistable activities.
        super.onSaveInstanceState(outState, outPersistentState);

    }

    /**
     * Builds a title-less dialog from the progress layout, with message as its text, and stores it
     * in mDialog for hideProgress to dismiss. Both tasks pass false for cancelable, so neither
     * back nor an outside tap closes it; only hideProgress does.
     */
    public void showProgress(Context context, String message, boolean cancelable) {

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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_user_update);
        try {
            // context must be set before anything that inflates or toasts, including
            // setupActionBar and showToast.
            context = this;
            // userType "a" and "c" each get their own title prefix and any other value gets the
            // third, each followed by the user's name.
            title = userType.equals("a") ? "تعديل مستخدم وكيل : " + userApp.getUserAppName() : userType.equals("c") ? "تعديل مستخدم موزع : " + userApp.getUserAppName() : "تعديل مستخدم نقطة البيع  : " + userApp.getUserAppName();
            // Both the refresh and the search icon are hidden in the bar.
            setupActionBar(false, false);
            // backImage exists only if setupActionBar succeeded. Otherwise this line throws and
            // the rest of onCreate is skipped.
            backImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            userNameText = (TextView) findViewById(R.id.txtUserName);
            tellNoText = (TextView) findViewById(R.id.txtTellNo);

            statusImage = (ImageView) findViewById(R.id.imgStatus);
            stopImage = (ImageView) findViewById(R.id.imgStop);

            activeText = (TextView) findViewById(R.id.txtUserActive);
            activeTimeText = (TextView) findViewById(R.id.txtActiveTime);

            stopText = (TextView) findViewById(R.id.txtUserStop);
            stopTimeText = (TextView) findViewById(R.id.txtStopTime);

            amountEdit = (EditText) findViewById(R.id.eTxtAmount);
            balanceText = (TextView) findViewById(R.id.txtBalance);
            enterTimeInfoText = (TextView) findViewById(R.id.txtEnterTimeInfo);
            enterTimeInfoText.setText(userApp.getUserName() + " _ " + userApp.getEnterTime());
            isAdminCheckBox = findViewById(R.id.chkAdmin);

            // The name starts grey. The stop and active blocks below may recolour it, and the
            // active block runs last, so a user who is both stopped and active shows green.
            userNameText.setTextColor(Color.parseColor("#3e3e3e"));
            // String concatenation shows the raw value, not formatAmount's grouping.
            amountEdit.setText(userApp.getAmountSlating() + "");
            isAdminCheckBox.setChecked(userApp.isAdmin());

            // Zero shows "0" in grey. A positive balance shows one prefix and the grouped amount
            // in green. A negative balance shows another prefix with the sign dropped, in red:
            // -1500.5 becomes that prefix plus "1,500.5".
            double bal = userApp.getBalance();
            if (bal == 0) {
                balanceText.setText("0");
                balanceText.setTextColor(Color.parseColor("#3e3e3e"));
            } else if (bal > 0) {
                balanceText.setText("له " + formatAmount(bal));
                balanceText.setTextColor(Color.parseColor("#00695C"));
            } else {
                balanceText.setText("عليه " + formatAmount(bal * -1));
                balanceText.setTextColor(Color.parseColor("#D50000"));
            }

            userNameText.setText(userApp.getUserAppName());
            tellNoText.setText(userApp.getTellNo());

            // A stopped user gets the stop text, time and icon and a red name; otherwise the stop
            // fields are cleared and the icon hidden.
            if (userApp.isStop() == true) {
                stopText.setText(userApp.getUserStop());
                stopTimeText.setText(userApp.getStopTime());
                stopImage.setVisibility(View.VISIBLE);
                userNameText.setTextColor(Color.parseColor("#D50000"));
            } else {
                stopText.setText("");
                stopTimeText.setText("");
                stopImage.setVisibility(View.GONE);
            }

            // An inactive user gets the active texts cleared and the status icon hidden; an active
            // one gets the done icon and the active text and time.
            if (userApp.isActive() == false) {
                activeText.setText("");
                activeTimeText.setText("");
                statusImage.setVisibility(View.GONE);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.drawable.done_icon);
                statusImage.setImageDrawable(drawable);
                activeText.setText(userApp.getUserActive());
                activeTimeText.setText(userApp.getActiveTime());
                userNameText.setTextColor(Color.parseColor("#00695C"));
            }

            reasonStopEdit = (EditText) findViewById(R.id.eTxtReasonStop);
            statusRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
            activeRadioButton = (RadioButton) findViewById(R.id.rbtnActive);
            stopRadioButton = (RadioButton) findViewById(R.id.rbtnStop);
            // The listener is registered before the setChecked calls below, so restoring the state
            // also sets the reason field's visibility: hidden when active is checked, shown when
            // stop is checked. If neither ends up checked, the field keeps its layout visibility.
            statusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (activeRadioButton.isChecked()) {
                        reasonStopEdit.setVisibility(View.GONE);
                    } else if (stopRadioButton.isChecked()) {
                        reasonStopEdit.setVisibility(View.VISIBLE);
                    }
                }
            });
            reasonStopEdit.setText(userApp.getReasonStop());
            activeRadioButton.setChecked(userApp.isActive());
            stopRadioButton.setChecked(userApp.isStop());
            amountSlatingButton = (Button) findViewById(R.id.btnAmountSlating);
            saveButton = (Button) findViewById(R.id.btnSave);

            // Restores every field from userApp and discards unsaved edits to the amount, flags
            // and reason. It reads userApp as it is now, and the requests in this class do not
            // change it.
            refreshImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        isAdminCheckBox.setChecked(userApp.isAdmin());

                        userNameText.setTextColor(Color.parseColor("#3e3e3e"));
                        amountEdit.setText(userApp.getAmountSlating() + "");
                        double bal = userApp.getBalance();
                        if (bal == 0) {
                            balanceText.setText("0");
                            balanceText.setTextColor(Color.parseColor("#3e3e3e"));
                        } else if (bal > 0) {
                            balanceText.setText("له " + formatAmount(bal));
                            balanceText.setTextColor(Color.parseColor("#00695C"));
                        } else {
                            balanceText.setText("عليه " + formatAmount(bal * -1));
                            balanceText.setTextColor(Color.parseColor("#D50000"));
                        }

                        userNameText.setText(userApp.getUserAppName());
                        tellNoText.setText(userApp.getTellNo());

                        if (userApp.isStop() == true) {
                            stopText.setText(userApp.getUserStop());
                            stopTimeText.setText(userApp.getStopTime());
                            stopImage.setVisibility(View.VISIBLE);
                            userNameText.setTextColor(Color.parseColor("#D50000"));
                        } else {
                            stopText.setText("");
                            stopTimeText.setText("");
                            stopImage.setVisibility(View.GONE);
                        }

                        if (userApp.isActive() == false) {
                            activeText.setText("");
                            activeTimeText.setText("");
                            statusImage.setVisibility(View.GONE);
                        } else {
                            Drawable drawable = context.getResources().getDrawable(R.drawable.done_icon);
                            statusImage.setImageDrawable(drawable);
                            activeText.setText(userApp.getUserActive());
                            activeTimeText.setText(userApp.getActiveTime());
                            userNameText.setTextColor(Color.parseColor("#00695C"));
                        }

                        // Setting the radio buttons again may fire the group listener, which
                        // brings the reason field's visibility back in line with the restored
                        // state.
                        activeRadioButton.setChecked(userApp.isActive());
                        stopRadioButton.setChecked(userApp.isStop());
                        reasonStopEdit.setText(userApp.getReasonStop());
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            // Checks run in order: busy guard, connectivity, amount, stop reason. Each failure
            // clears busy so the user can try again. When all pass, busy stays set and
            // showConfirmDialog takes over with option 1.
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (busy)
                            return;
                        busy = true;
                        // Only TYPE_MOBILE and TYPE_WIFI are checked. A device connected only
                        // through some other transport is treated as offline.
                        ConnectivityManager conMgr = (ConnectivityManager) ActivityManagementUserUpdate.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Devices without a mobile (or wifi) radio return null for that network type
                        NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                            connected = true;
                        } else {
                            connected = false;

                        }
                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            busy = false;
                            return;
                        }
                        // Empty text gives 0. Otherwise spaces are removed before parsing, so "1
                        // 500" becomes 1500.0. Text such as "1,500" makes parseDouble throw, and
                        // the catch shows the message with busy cleared.
                        if (amountEdit.getText().toString().trim().equals("")) {
                            amount = 0;
                        } else {
                            amount = Double.parseDouble(amountEdit.getText().toString().trim().replace(" ", ""));
                        }
                        // A reason is required only while the field is visible, which the group
                        // listener ties to the stop button being checked.
                        if (reasonStopEdit.getText().toString().trim().equals("") && reasonStopEdit.getVisibility() == View.VISIBLE) {
                            showToast("عفواً ، قم بإدخـال سبب التوقيف");
                            busy = false;
                            return;
                        }
                        // Spaces in the reason become '+', so "late payment" becomes
                        // "late+payment". An empty reason is replaced by a fixed placeholder text.
                        reasonStop = (reasonStopEdit.getText().toString().trim().replace(" ", "+").equals("") ? "لايوجد" : reasonStopEdit.getText().toString().trim().replace(" ", "+"));
                        showConfirmDialog("هل تريد تعديل بيانات المستخدم : "+userApp.getUserAppName()+" بالفعل؟",true,1);
                        return;
                    } catch (Exception ex) {
                        busy = false;
                        showToast(ex.getMessage());
                    }
                }
            });
            // Same guard, connectivity check and amount parse as save, without the reason check.
            // The confirm text shows the amount through formatAmount, so 2500 appears as "2,500",
            // and option 2 starts LoadJsonAmountSlating.
            amountSlatingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (busy)
                            return;
                        busy = true;
                        ConnectivityManager conMgr = (ConnectivityManager) ActivityManagementUserUpdate.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Devices without a mobile (or wifi) radio return null for that network type
                        NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                            connected = true;
                        } else {
                            connected = false;

                        }
                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            busy = false;
                            return;
                        }
                        if (amountEdit.getText().toString().trim().equals("")) {
                            amount = 0;
                        } else {
                            // Same parse as the save handler: spaces removed and empty text giving
                            // 0. A parse failure goes to the catch, which clears busy.
                            amount = Double.parseDouble(amountEdit.getText().toString().trim().replace(" ", ""));
                        }
                        showConfirmDialog("هل تريد تجديد السقف الخاص بالمستخدم : \n" + userApp.getUserAppName() + "\n" + "مبلغ السقف : " + formatAmount(amount) + "\n" + " بالفعل؟", true, 2);
                        return;
                    } catch (Exception ex) {
                        busy = false;
                        showToast(ex.getMessage());
                    }
                }
            });

        } catch (Exception ex) {
            // Any failure during setup, including a null userApp, ends here with its message in a
            // toast. Views after the failing step are left without values or listeners.
            showToast(ex.getMessage());
        }
    }
}
