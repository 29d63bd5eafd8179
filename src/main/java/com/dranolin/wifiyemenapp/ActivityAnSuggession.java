/*
 * Collects a suggestion's title, message and optional notes, asks the user to confirm, then posts
 * it to the server and handles the reply. The send button checks the input and copies it into the
 * shared suggestion object. Confirming with action 1 starts LoadJSONSendData: onPreExecute shows
 * the progress dialog, doInBackground only creates the JSON client, and onPostExecute builds the
 * payload and posts it. The reply callback parses the returned items and closes the progress
 * dialog. It then either shows the server's notes in a dialog or toasts them and finishes the
 * activity. Open dialogs are tracked in the alertDialog and mDialog fields, and the handlers close
 * them through those fields.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAnSuggession extends AppCompatActivity {
    /**
     * The custom progress dialog from showProgress. hideProgress dismisses it and sets it back to
     * null, so a second hideProgress call does nothing.
     */
    private Dialog mDialog;
    AnSugesstion suggestion;
    Context context;
    JSONObject currentItem;
    JSONArray items;
    Button sendButton;
    JSONClass jsonClass;
    /**
     * Starts at -1 and is reset before each reply is read. If a response array is empty, the ID
     * stays -1 and the notes stay empty.
     */
    long itemId = -1;
    private ProgressDialog pDialog;
    private int success = 0;
    EditText titleInput ;
    EditText messageInput ;
    EditText notesInput ;
    TextView searchLabel;
    ImageView searchIcon;
    AutoCompleteTextView searchInput;
    String itemNotes = "";
    Boolean searchOpen = false ;


    /**
     * Holds the dialog most recently built by showMessage or showConfirm. Their button handlers
     * close whatever this field points to at the moment of the click.
     */
    AlertDialog alertDialog = null;

    /**
     * The dialog cannot be cancelled, so only OK closes it. The send icon shares the app name and
     * the message as plain text through a chooser. Errors while building the dialog are shown as a
     * toast.
     */
    void showMessage(final String message) {
        try {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            final TextView msg = (TextView) dialogView.findViewById(R.id.txtMessage);
            final Button okBtn = (Button) dialogView.findViewById(R.id.btnOK);
            final ImageView btnSend = (ImageView) dialogView.findViewById(R.id.imgSend);
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String text = context.getString(R.string.app_name) + "\n" + message;
                        Intent myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_SEND);
                        myIntent.putExtra(Intent.EXTRA_TEXT, text);
                        myIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(myIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            okBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    alertDialog.cancel();
                }
            });

            msg.setText(message);
            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();


        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Shows a non-cancellable confirm dialog with the same share icon as showMessage, and shows
     * the cancel button only when cancel is true. Pressing OK with action 1 starts the send task,
     * any other action shows an error toast, and the dialog is closed in both cases.
     */
    void showConfirm(final String message, boolean cancel, final int action) {
        try {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            final TextView msg = (TextView) dialogView.findViewById(R.id.txtMessage);
            final Button okBtn = (Button) dialogView.findViewById(R.id.btnOK);
            final Button cancelBtn = (Button) dialogView.findViewById(R.id.btnCancel);
            final ImageView btnSend = (ImageView) dialogView.findViewById(R.id.imgSend);


            if (cancel == false) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
            }

            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String text = context.getString(R.string.app_name) + "\n" + message;
                        Intent myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_SEND);
                        myIntent.putExtra(Intent.EXTRA_TEXT, text);
                        myIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(myIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    alertDialog.cancel();
                }
            });
            okBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        if (action == 1) {
                            // execute returns at once, so the cancel below closes this confirm
                            // dialog before the reply callback can point alertDialog at a new
                            // message dialog.
                            new LoadJSONSendData().execute("");
                        } else {
                            showToast("خيار خاطئ");
                        }
                        alertDialog.cancel();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            msg.setText(message);
            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();


        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Toasts a fixed notice and opens ActivityLogin. This activity is not finished here, so it
     * stays on the back stack.
     */
    void showLoginRequired() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent myIntent = new Intent(context,ActivityLogin.class);
            startActivity(myIntent);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }


    /**
     * Shows a long toast, centred vertically, built from the custom toast layout. If inflating or
     * showing it throws, it falls back to a plain toast that carries the error text.
     */
    void showToast(String str) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.activity_anwar_toast, null);

            TextView txt = (TextView) view.findViewById(R.id.txtToastMsg);
            txt.setText(str);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    public void hideProgress() {

        if (mDialog != null) {

            mDialog.dismiss();
            mDialog = null;
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog that is still open, so its window is not left attached to
        // the activity being destroyed.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_suggession);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {

        }
        try {
            context = this;
            if (suggestion == null) {
                suggestion = new AnSugesstion();
            }
            // The suggestion is cleared on every creation, so a recreated activity starts with
            // empty title, message and notes.
            suggestion.ClearData();

            titleInput = (EditText) findViewById(R.id.eTxtTitle);
            messageInput = (EditText) findViewById(R.id.eTxtMessage);
            notesInput = (EditText) findViewById(R.id.eTxtNotes);
            sendButton = (Button) findViewById(R.id.btnSend);

            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The title is checked before the message, so when both are blank only the
                        // title error shows and the title field gets focus.
                        if(titleInput.getText().toString().trim().equals("")){
                            showToast("عفواً ، قم بتسجيل عنوان المقترح");
                            titleInput.requestFocus();
                        }else if(messageInput.getText().toString().trim().equals("")){
                            showToast("عفواً ، قم بتسجيل محتوى المقترح الخاص بك");
                            messageInput.requestFocus();
                        }else {
                            suggestion.title = titleInput.getText().toString().trim();
                            suggestion.message = messageInput.getText().toString().trim();
                            // Blank notes are replaced by a fixed placeholder, so this path never
                            // sends an empty notes value.
                            suggestion.notes =  notesInput.getText().toString().trim().equals("") ? "لا يوجد" : notesInput.getText().toString().trim();
                            String msg = "هل تريد بالفعل إرسال المقترح الخاص بك :\n" + suggestion.title +"\n"+ "بالفعل؟";
                            // Passing true shows the cancel button, and action 1 makes OK start
                            // LoadJSONSendData.
                            showConfirm(msg, true, 1);
                        }

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });


        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Shows a title-less dialog with the progress layout and the given text. cancelable controls
     * both back-button and outside-touch dismissal, and the dialog is kept in mDialog for
     * hideProgress.
     */
    public void showProgress(Context activity, String msg, boolean cancelable) {

        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progress_text = (TextView) mDialog
                .findViewById(R.id.progress_text);
        progress_text.setText(msg);
        progress_text.setVisibility(View.VISIBLE);

        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);

        mDialog.show();

    }
    private class LoadJSONSendData extends AsyncTask<String, String, String> {

        String result = null;
        JSONObject response = null;

        @Override
        protected void onPreExecute() {


            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري إرسال المقترح...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري إرسال المقترح...", false);

        }


        @Override
        protected String doInBackground(String... params) {


            // Only creates jsonClass when it is still null. result stays null unless construction
            // throws, in which case it carries the error text.
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }


            } catch (Exception ex) {
                result = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }

            return result;
        }


        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String taskResult) {
            try {
                // taskResult is stored here, but the callback below overwrites result with the
                // server's reply body before reading it.
                this.result = taskResult;

                    JSONObject data = new JSONObject();
                    // The account ID and user info are sent as strings by appending an empty
                    // string.
                    data.put("userID", MainActivity.user.getAccountID() + "");
                    data.put("title", suggestion.title);
                    data.put("message", suggestion.message);
                    data.put("notes", suggestion.notes);
                    data.put("userInfo", MainActivity.user.getUserInfo() + "");

                    // The endpoint is AnApp.anwar followed by SUAS, and the same key names the
                    // array in the reply.
                    String url = AnApp.anwar + "SUAS";

                    jsonClass.AnServerData(Request.Method.POST, url, data, new JSONClass.VolleyCallback() {
                        @Override
                        public void onSuccessResponse(String response) {
                            result = response;
                            try {

                                try {
                                    // The reply is parsed as an object, and its SUAS entry, read
                                    // as text, is parsed again as an array. A non-JSON body or a
                                    // missing key lands in the JSONException branch.
                                    LoadJSONSendData.this.response = new JSONObject(result);
                                    items = new JSONArray();
                                    items = new JSONArray(LoadJSONSendData.this.response.getString("SUAS"));

                                } catch (JSONException e) {
                                    // A body that fails to parse but contains this fixed phrase
                                    // sends the user to login. Any other such body shows an error
                                    // toast, with the raw body appended unless it contains
                                    // MainActivity.url.
                                    if (result.contains("دخول غير مصرح") == true) {
                                        hideProgress();
                                        showLoginRequired();
                                    } else {
                                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" +
                                                (result.toString().contains(MainActivity.url) == true ?
                                                        "" : "\n" + result));
                                    }
                                    if (pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                    // In the login case hideProgress has already run, so this
                                    // second call does nothing because mDialog is null.
                                    hideProgress();
                                    return;
                                } catch (Exception ex) {
                                    showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                    if (pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                    hideProgress();
                                    return;
                                }



                                // Each pass overwrites itemId and itemNotes, so only the last item
                                // counts. For items [{ID:7,...},{ID:0,...}], itemId ends as 0.
                                // success records the item count.
                                success = items.length();
                                itemId = -1;
                                itemNotes = "";
                                for (int i = 0; i < items.length(); i++) {
                                    currentItem = items.getJSONObject(i);
                                    itemId = currentItem.getLong("ID");
                                    itemNotes = currentItem.getString("notes");

                                }
                                hideProgress();
                                // The raw body is checked for the login phrase even after a
                                // successful parse, so a valid array that carries it still leads
                                // to login before any notes are shown.
                                if (result.contains("دخول غير مصرح") == true) {

                                    showLoginRequired();
                                    return;
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                                // A non-positive ID whose notes lack the success word shows the
                                // server notes in a dialog, and the form stays open so the user can
                                // retry.
                                if (itemId <= 0 && itemNotes.toString().contains("بنجاح") != true) {
                                    showMessage(itemNotes);
                                }
                                // A positive ID or the success word falls through. For example, ID
                                // 42 toasts the notes, clears the suggestion and finishes the
                                // activity, and ID 0 with the success word in its notes does the
                                // same.
                                if (itemId <= 0 && itemNotes.toString().contains("بنجاح") != true) {
                                    return;
                                }
                                showToast(itemNotes);
                                suggestion.ClearData();
                                finish();
                            } catch (Exception ex) {
                                // Errors reading an item, such as a missing ID or notes key making
                                // getLong or getString throw, end here with the progress closed
                                // and the form left open.
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                        }
                    });

            } catch (Exception e) {
                // Failures while building the payload or calling AnServerData close the progress
                // dialog and show the error text.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }

    }
}
