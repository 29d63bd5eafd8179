/*
 * Lets the user create, edit or delete one agent group (name, discount, notes and four permission
 * flags) and open that group's pricing screen. The caller sets the static group and isAdd before
 * starting the activity, and onCreate uses isAdd to pick between an empty add form and a filled
 * edit form. Each button first checks the network. Add, and update or delete after a confirm
 * dialog, copies the form into group and runs one of three AsyncTasks. Each task posts JSON to its
 * own server endpoint, reads back an ID and notes, and on success clears the shared statics and
 * finishes.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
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
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen for a single group. Its request state (resultArray, currentJson, parentId,
 * resultNotes, success) lives in fields shared by all three request tasks, so the last reply
 * processed overwrites whatever an earlier one left.
 */
public class ActivityCardAgentGroupData extends AppCompatActivity {

    /**
     * The group being edited, shared through a static so the caller can hand it in. Every button
     * copies the form into it, and a successful request sets it to null, so the caller must set it
     * again before the next edit-mode launch.
     */
    public static Group group;
    /**
     * Must be set by the caller before launch. true shows only the Add button; false shows Update,
     * Delete and Pricing and fills the form from group.
     */
    public static boolean isAdd;

    TextView titleView;
    ImageView searchToggleImage;
    AutoCompleteTextView searchField;
    Context context;
    EditText groupNameField;
    EditText discountField;
    EditText notesField;
    CheckBox canSellCheck;
    CheckBox canShippingCheck;
    CheckBox canReceiveMoneyCheck;
    CheckBox defaultGroupCheck;
    Button addButton;
    Button updateButton;
    Button deleteButton;
    Button groupPricingButton;
    /**
     * Built and given a message in each task's onPreExecute but not shown in this file. Callbacks
     * still test isShowing before dismissing it, and the spinner the user actually sees is
     * mDialog.
     */
    private ProgressDialog pDialog;
    /**
     * The visible progress dialog. showProgress assigns it and hideProgress dismisses it and sets
     * it back to null, so calling hideProgress a second time does nothing.
     */
    private Dialog mDialog;


    /**
     * Created lazily by whichever task's doInBackground runs first, then reused by the later
     * tasks.
     */
    JSONClass serverClient;
    JSONObject currentJson;
    /**
     * Array parsed from the reply; its entries supply parentId and resultNotes.
     */
    JSONArray resultArray;
    /**
     * Rewritten by every button from the current mobile/wifi state, so it only reflects the latest
     * click.
     */
    boolean connected = false;
    /**
     * Sent as "code" in every request payload.
     */
    long code = -1;
    /**
     * Starts at -1 and is sent as "pID". After a reply it holds the ID of the last array entry,
     * and a value of zero or less is treated as a failed or rejected request. An empty reply array
     * leaves the previous value in place.
     */
    long parentId = -1;
    /**
     * Holds the number of entries in the last reply array.
     */
    private int success = 0;
    /**
     * Message text from the last reply entry. It is shown to the user and scanned for the marker
     * word that decides whether the screen closes.
     */
    String resultNotes = "" ;
    String title = "";
    /**
     * Flipped by SearchToggleListener; true means the search field is showing in place of the
     * title.
     */
    Boolean searchOpen = false ;

    /**
     * Holds whichever dialog was built last, by either showMessageDialog or showConfirmDialog. The
     * button listeners cancel this field, not their own dialog, so a newer dialog replaces what
     * they close.
     */
    AlertDialog alertDialog = null ;
    /**
     * Shows a non-cancelable dialog with the message, an OK button and a share icon. Any exception
     * while building it is swallowed, so the call can fail silently.
     */
    void showMessageDialog ( final String message) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);

            Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) dialogView.findViewById(R.id.imgSend);

            // The share icon sends the app name and the message as plain text through the system
            // chooser. A failure to start it is shown as a toast.
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.app_name)+"\n"+message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent,"إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة")); ;
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Non-cancelable dialog, so OK is the only way to close it.
                    alertDialog.cancel();
                }
            });

            txtMessage.setText(message);

            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (Exception ex) {
        }
    }
    /**
     * Shows a non-cancelable yes/no dialog. action chooses what OK runs: 1 starts LoadJSONUpdate,
     * 2 starts LoadJSONDelete, and any other value only shows an error toast. group must already
     * hold the form values, because the task reads group when it starts.
     */
    void showConfirmDialog ( final String message,final boolean enableNO,final int action) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);

            Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
            // With enableNO false the cancel button is hidden, so the user can only confirm or
            // share.
            if (!enableNO){
                btnCancel.setVisibility(View.GONE);
            } else btnCancel.setVisibility(View.VISIBLE);

            ImageView imgSend = (ImageView) dialogView.findViewById(R.id.imgSend);

            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.app_name)+"\n"+message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent,"إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة")); ;
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Example: the Delete button passes 2, so OK runs LoadJSONDelete. Update
                        // passes 1, which runs LoadJSONUpdate.
                        switch (action) {
                            case 2:
                                new ActivityCardAgentGroupData.LoadJSONDelete().execute("");
                                break;
                            case 1:
                                new ActivityCardAgentGroupData.LoadJSONUpdate().execute("");
                                break;
                            default:
                                showToast("خيار خاطئ") ;
                                break;
                        }
                        // Closes the dialog after the task has been queued. The task's own
                        // progress dialog then takes over.
                        alertDialog.cancel();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            txtMessage.setText(message);

            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Used when the server reply contains the unauthorized-access text. Shows a toast and starts
     * ActivityLogin without finishing this screen.
     */
    void redirectToLogin () {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent(context, ActivityLogin.class);
            startActivity(intent);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Inflates a custom toast layout, centered vertically and shown for the long duration. If
     * inflation or display throws, it falls back to a plain system toast that includes the
     * exception text.
     */
    void showToast ( String toastMessage) {
        try {
            View toastView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = (TextView) toastView.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(toastMessage);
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
     * Safe to call repeatedly: it does nothing once mDialog is null. Both the request callbacks
     * and onDestroy rely on this.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog before the window goes away, since a request may
        // still be in flight.
        hideProgress();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_group_data);

        try {
            this.context = this;
            titleView=findViewById(R.id.txtTitle) ;
            groupNameField = findViewById(R.id.eTxtGroupName);
            discountField = findViewById(R.id.eTxtDiscount);
            notesField = findViewById(R.id.eTxtNotes);
            canSellCheck = findViewById(R.id.chkCanSell);
            canShippingCheck = findViewById(R.id.chkCanShiping);
            canReceiveMoneyCheck = findViewById(R.id.chkCanReceiveMoney);
            defaultGroupCheck = findViewById(R.id.chkDefaultGroup);
            addButton = findViewById(R.id.btnAdd);
            updateButton = findViewById(R.id.btnUpdate);
            deleteButton = findViewById(R.id.btnDelete);
            groupPricingButton = findViewById(R.id.btnGroupPrice);

            groupNameField.requestFocus();
            // Add mode: keeps an existing group object if the caller left one, but blanks only its
            // name. Its other fields keep old values until the Add click overwrites them all from
            // the form.
            if (ActivityCardAgentGroupData.isAdd == true) {
                if (group==null) group = new Group();
                group.groupName="" ;
                title=  "إضافة " + context.getString(R.string.groupPricing);
                titleView.setText(title);

                addButton.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                groupPricingButton.setVisibility(View.GONE);
            } else {

                // Edit mode needs a non-null group, because its name and fields are read straight
                // away. A null group throws here, and the outer catch shows the exception as a
                // toast.
                title =  "بيانات المجموعة : " +group.groupName;
                titleView.setText(title);
                addButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                groupPricingButton.setVisibility(View.VISIBLE);

                groupNameField.setText(group.groupName);
                // Strips the grouping commas from the formatted discount so the text can be read
                // back by Double.parseDouble on save. For example, if formatNumber gave "1,250",
                // the field shows "1250".
                discountField.setText(group.formatNumber(group.discount).replace(",",""));
                canSellCheck.setChecked(group.canSell);
                canShippingCheck.setChecked(group.canShiping);
                canReceiveMoneyCheck.setChecked(group.canReceiveMoney);
                defaultGroupCheck.setChecked(group.isDefault);
                notesField.setText(group.notes);

            }
            // Add flow: network check, then name check, then copy the form into group, then run
            // LoadJSONAddData. No confirm dialog is shown. Any exception, such as a discount that
            // is not a number, ends up as a toast and no request is sent.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // Online means either the mobile or the wifi network reports CONNECTED.
                        // The result goes into the connected field, and the next line reads it.
                        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                                wifi.getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                        } else {
                            connected = false;
                        }
                        if (connected==false) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }

                        // A name that is empty after trimming blocks the request and puts the
                        // cursor back in the name field.
                        if (groupNameField.getText().toString().trim().isEmpty()) {
                            showToast("عفواً ، قم بإدخـال إسم المجموعة") ;
                            groupNameField.requestFocus();
                            return;
                        }
                        // An empty discount becomes 0. Otherwise the trimmed text is parsed, so
                        // "12.5" becomes 12.5, and "abc" throws NumberFormatException into the
                        // catch below.
                        if (discountField.getText().toString().trim().isEmpty()) {
                            group.discount=0 ;
                        } else group.discount= Double.parseDouble(discountField.getText().toString().trim());

                        group.groupName=groupNameField.getText().toString().trim();
                        group.canSell = canSellCheck.isChecked();
                        group.canShiping = canShippingCheck .isChecked();
                        group.canReceiveMoney = canReceiveMoneyCheck .isChecked();
                        group .isDefault= defaultGroupCheck.isChecked();
                        // The emptiness test uses the untrimmed text. Whitespace-only notes still
                        // end up as "" because of the trim.
                        group.notes = notesField.getText().toString().isEmpty() ? "" :notesField.getText().toString().trim() ;

                        // doInBackground only prepares serverClient. The request itself is sent
                        // from onPostExecute on the main thread.
                        new LoadJSONAddData().execute("");

                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            // Update flow: same checks and form copy as Add, but the request starts only after the
            // user confirms (action 1).
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                                wifi.getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                        } else {
                            connected = false;
                        }
                        if (connected==false) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }

                        if (groupNameField.getText().toString().trim().isEmpty()) {
                            showToast("عفواً ، قم بإدخـال إسم المجموعة") ;
                            groupNameField.requestFocus();
                            return;
                        }
                        if (discountField.getText().toString().trim().isEmpty()) {
                            group.discount=0 ;
                        } else group.discount= Double.parseDouble(discountField.getText().toString().trim());

                        group.groupName=groupNameField.getText().toString().trim();
                        group.canSell = canSellCheck.isChecked();
                        group.canShiping = canShippingCheck .isChecked();
                        group.canReceiveMoney = canReceiveMoneyCheck .isChecked();
                        group .isDefault= defaultGroupCheck.isChecked();
                        group.notes = notesField.getText().toString().isEmpty() ? "" :notesField.getText().toString().trim() ;

                        // The confirm text includes the trimmed name just copied into group.
                        String message = "هل تريد تعديل المجموعة :\n"+ group.groupName+"\nبالفعل؟" ;
                        showConfirmDialog(message,true,1);

                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            // Delete flow: validates and copies the whole form exactly as Update does, though the
            // delete payload uses only ID and groupName. It then asks for confirmation with action
            // 2.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                                wifi.getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                        } else {
                            connected = false;
                        }
                        if (connected==false) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }

                        // An empty name blocks deletion too, even though the record is identified
                        // by group.ID.
                        if (groupNameField.getText().toString().trim().isEmpty()) {
                            showToast("عفواً ، قم بإدخـال إسم المجموعة") ;
                            groupNameField.requestFocus();
                            return;
                        }

                        if (discountField.getText().toString().trim().isEmpty()) {
                            group.discount=0 ;
                        } else group.discount= Double.parseDouble(discountField.getText().toString().trim());

                        group.groupName=groupNameField.getText().toString().trim();
                        group.canSell = canSellCheck.isChecked();
                        group.canShiping = canShippingCheck .isChecked();
                        group.canReceiveMoney = canReceiveMoneyCheck .isChecked();
                        group .isDefault= defaultGroupCheck.isChecked();
                        group.notes = notesField.getText().toString().isEmpty() ? "" :notesField.getText().toString().trim() ;

                        String message = "هل تريد حذف المجموعة :\n"+ group.groupName+"\nبالفعل؟" ;
                        showConfirmDialog(message,true,2);


                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }

                }
            });
            // Opens the pricing screen for this group after the network check. It needs group to
            // be non-null, so it only works in edit mode, where this button is visible.
            groupPricingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                                wifi.getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                        } else {
                            connected = false;
                        }
                        if (connected==false) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }

                        Intent intent = new Intent(context, ActivityCardAgentGroupPricing.class);
                        // The target screen reads its group through this static, so it must be set
                        // before startActivity.
                        ActivityCardAgentGroupPricing.groupID = group.ID;
                        startActivity(intent);

                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }

                }
            });

        } catch (Exception e) {
            showToast(e.getMessage());
        }

    }

    /**
     * Only delegates to the superclass. Form state is not saved here, so the screen depends on the
     * static group.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }
    /**
     * Builds a new titleless progress dialog with the given text and stores it in mDialog. Any
     * dialog mDialog held before is replaced without being dismissed, so call hideProgress first
     * if one may be open.
     */
    public void showProgress(Context c, String message, boolean isCancelale) {
        mDialog = new Dialog(c);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView text = (TextView) mDialog.findViewById(R.id.progress_text);
        text.setText(message);
        text.setVisibility(View.VISIBLE);
        mDialog.setCancelable(isCancelale);
        mDialog.setCanceledOnTouchOutside(isCancelale);
        mDialog.show();
    }
    /**
     * Sends the edited group to the update endpoint. onPreExecute shows progress, doInBackground
     * makes sure serverClient exists, and onPostExecute builds the payload and posts it. The reply
     * is handled in the Volley callback.
     */
    private class  LoadJSONUpdate extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                if ( serverClient== null) {
                    serverClient = new JSONClass(context);
                }
            } catch (Exception e) {
                responseText = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return responseText;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            // This value is replaced by the server reply inside the callback, so it is not used
            // further here.
            responseText = result;
            try {
                // The update payload includes the record ID along with every editable field.
                // userID and userInfo are sent as strings.
                JSONObject postvalue = new JSONObject();
                postvalue.put("userID",""+MainActivity.user.getAccountID());
                postvalue.put("pID",parentId);
                postvalue.put("code",code);
                postvalue.put("ID", group.ID);
                postvalue.put("groupName",group.groupName);
                postvalue.put("notes",group.notes);
                postvalue.put("canSell",group.canSell);
                postvalue.put("canShiping",group.canShiping);
                postvalue.put("canReceiveMoney",group.canReceiveMoney);
                postvalue.put("discount",group.discount);
                postvalue.put("isDefault",group.isDefault);
                postvalue.put("userInfo",""+ MainActivity.user.getUserInfo());

                // The endpoint name is appended to the base address in AnApp.anwar. The reply must
                // be a JSON object whose "UWCTG" member holds a JSON array as a string.
                String serverURL =  AnApp.anwar + "UWCTG" ;
                serverClient.AnServerData(Request.Method.POST, serverURL, postvalue, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        responseText = result;
                        try {
                            // A reply that is not this JSON shape throws JSONException, which goes
                            // to the branch below.
                            responseJson = new JSONObject(responseText);

                            resultArray = new JSONArray();
                            resultArray = new JSONArray(responseJson.getString("UWCTG"));

                        } catch (JSONException ex) {

                            try {

                                // A non-JSON reply with the unauthorized-access text goes to
                                // login. Any other non-JSON reply is shown as a connection error.
                                if (responseText.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    // The raw reply is added to the toast only if it does not
                                    // contain MainActivity.url.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n"
                                            +( responseText.toString().contains(MainActivity.url)==false ? "\n"+responseText : "")
                                    );
                                }
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                            } catch (Exception e) {
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            return;
                        } catch (Exception ex3) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex3.getMessage() + "_msg---");
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                            } catch (Exception e) {
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            return;
                        }

                        try {
                            // Every entry overwrites parentId and resultNotes, so only the last
                            // entry counts. Example: [{"ID":7,"notes":"A"},{"ID":9,"notes":"B"}]
                            // leaves parentId 9 and notes "B".
                            success = resultArray.length();
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentJson = resultArray.getJSONObject(i);
                                parentId=currentJson.getLong("ID");
                                resultNotes = currentJson.getString("notes");
                            }

                            // Progress is hidden first so that it closes on every path below,
                            // including the login redirect.
                            hideProgress();

                            if (responseText.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            if (pDialog.isShowing()) pDialog.dismiss();
                            // An ID of zero or less makes the server notes appear in a dialog that
                            // must be acknowledged.
                            if (parentId <=0 ) {
                                showMessageDialog (resultNotes) ;
                            }
                            // Stays on the screen only when the ID is zero or less and the notes
                            // lack the marker word. Example: ID 0 with notes lacking the marker
                            // shows the dialog and returns; ID 0 with notes containing it shows
                            // the dialog and still closes; ID 15 closes without the dialog. An
                            // empty array leaves parentId at -1 and notes "", so the screen stays.
                            if (parentId <=0 && resultNotes.toString().contains("بنجاح")==false) return;
                            showToast(resultNotes) ;
                            // On success it clears the shared group and the pricing screen's
                            // cached list in ActivityCardAgentGroupPricing.lstG, then closes this
                            // screen.
                            group = null ;
                            ActivityCardAgentGroupPricing.lstG = null;
                            finish();
                        } catch (Exception e) {
                            if (pDialog.isShowing()) pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });
            } catch (Exception e) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }
        @Override
        protected void onPreExecute() {
            // Reads group.groupName, so group must be non-null when the task starts.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تعديل المجموعة : "+group.groupName+"...");
            pDialog.setCancelable(false);
            showProgress(context,"جاري تعديل المجموعة : "+group.groupName+"...",false);
        }
    }
    /**
     * Deletes the group through the "DWCTG" endpoint. It follows the same three-step flow and
     * reply handling as LoadJSONUpdate.
     */
    private class LoadJSONDelete extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                if (serverClient == null) {
                    serverClient = new JSONClass(context);
                }
            } catch (Exception e) {
                responseText = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return responseText;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            responseText = result;
            try {
                // The delete payload identifies the record by ID, groupName and the user and
                // parent identifiers only. Flags, notes and discount are not sent.
                JSONObject postvalue = new JSONObject();
                postvalue.put("userID",""+MainActivity.user.getAccountID());
                postvalue.put("pID",parentId);
                postvalue.put("code",code);
                postvalue.put("ID", group.ID);
                postvalue.put("groupName",group.groupName);
                postvalue.put("userInfo",""+ MainActivity.user.getUserInfo());

                String serverURL =  AnApp.anwar + "DWCTG" ;
                serverClient.AnServerData(Request.Method.POST, serverURL, postvalue, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        responseText = result;
                        try {
                            responseJson = new JSONObject(responseText);

                            resultArray = new JSONArray();
                            // The reply's JSON array is expected under the "DWCTG" key, the same
                            // name as the endpoint.
                            resultArray = new JSONArray(responseJson.getString("DWCTG"));

                        } catch (JSONException ex) {

                            try {

                                if (responseText.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n"
                                            +( responseText.toString().contains(MainActivity.url)==false ? "\n"+responseText : "")
                                    );
                                }
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                            } catch (Exception e) {
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            return;
                        } catch (Exception ex3) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex3.getMessage() + "_msg---");
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                            } catch (Exception e) {
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            return;
                        }

                        try {
                            // The same rule as for update applies: the last entry's ID and notes
                            // decide the outcome.
                            success = resultArray.length();
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentJson = resultArray.getJSONObject(i);
                                parentId=currentJson.getLong("ID");
                                resultNotes = currentJson.getString("notes");
                            }

                            hideProgress();

                            if (responseText.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            if (pDialog.isShowing()) pDialog.dismiss();
                            if (parentId <=0 ) {
                                showMessageDialog (resultNotes) ;
                            }
                            // A positive ID, or notes containing the marker word, lead on to
                            // closing the screen.
                            if (parentId <=0 && resultNotes.toString().contains("بنجاح")==false) return;
                            showToast(resultNotes) ;
                            // A confirmed delete also clears group, so the caller must supply a
                            // new group before opening the edit form again.
                            group=null ;
                            ActivityCardAgentGroupPricing.lstG = null;
                            finish();
                        } catch (Exception e) {
                            if (pDialog.isShowing()) pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });
            } catch (Exception e) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري حـذف الباقة : "+group.groupName+"...");
            pDialog.setCancelable(false);
            showProgress(context,"جاري حـذف المجموعة : "+group.groupName+"...",false);
        }
    }
    /**
     * Creates a group through the "IWCTG" endpoint. It follows the same three-step flow and reply
     * handling as LoadJSONUpdate.
     */
    private class  LoadJSONAddData extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                if ( serverClient== null) {
                    serverClient = new JSONClass(context);
                }
            } catch (Exception e) {
                responseText = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return responseText;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            responseText = result;
            try {
                // The add payload carries every editable field but no ID, so the new record's ID
                // comes only from the reply entry that sets parentId.
                JSONObject postvalue = new JSONObject();
                postvalue.put("userID",""+MainActivity.user.getAccountID());
                postvalue.put("pID",parentId);
                postvalue.put("code",code);
                postvalue.put("groupName",group.groupName);
                postvalue.put("notes",group.notes);
                postvalue.put("canSell",group.canSell);
                postvalue.put("canShiping",group.canShiping);
                postvalue.put("canReceiveMoney",group.canReceiveMoney);
                postvalue.put("discount",group.discount);
                postvalue.put("isDefault",group.isDefault);
                postvalue.put("userInfo",""+ MainActivity.user.getUserInfo());

                String serverURL =  AnApp.anwar + "IWCTG" ;
                serverClient.AnServerData(Request.Method.POST, serverURL, postvalue, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        responseText = result;
                        try {
                            responseJson = new JSONObject(responseText);

                            resultArray = new JSONArray();
                            // The reply's JSON array is expected under the "IWCTG" key.
                            resultArray = new JSONArray(responseJson.getString("IWCTG"));

                        } catch (JSONException ex) {

                            try {

                                if (responseText.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n"
                                            +( responseText.toString().contains(MainActivity.url)==false ? "\n"+responseText : "")
                                    );
                                }
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                            } catch (Exception e) {
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            return;
                        } catch (Exception ex3) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex3.getMessage() + "_msg---");
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                            } catch (Exception e) {
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            return;
                        }

                        try {
                            // Example: a reply array [{"ID":21,"notes":"N"}] sets parentId 21, so
                            // the screen shows "N" as a toast and closes.
                            success = resultArray.length();
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentJson = resultArray.getJSONObject(i);
                                parentId=currentJson.getLong("ID");
                                resultNotes = currentJson.getString("notes");
                            }

                            hideProgress();

                            if (responseText.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            if (pDialog.isShowing()) pDialog.dismiss();
                            if (parentId <=0 ) {
                                showMessageDialog (resultNotes) ;
                            }
                            // An ID of zero or less together with notes lacking the marker word
                            // keeps the form open, so the user can fix the input and press Add
                            // again.
                            if (parentId <=0 && resultNotes.toString().contains("بنجاح")==false) return;
                            showToast(resultNotes) ;
                            // A successful add clears the shared group and the cached pricing
                            // list, then closes the screen.
                            group = null ;
                            ActivityCardAgentGroupPricing.lstG = null;
                            finish();
                        } catch (Exception e) {
                            if (pDialog.isShowing()) pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });
            } catch (Exception e) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }
        @Override
        protected void onPreExecute() {
            // group was just filled by the Add click, so its name is available for the progress
            // text.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري إضافة المجموعة : "+group.groupName +"...");
            pDialog.setCancelable(false);
            showProgress(context,"جاري إضافة المجموعة : "+group.groupName +"...",false);
        }
    }

    /**
     * Click listener that swaps the title for the search field and back. Its activity field must
     * be assigned before a click, and that activity's searchToggleImage, searchField and titleView
     * must already be bound.
     */
    static class SearchToggleListener implements  View.OnClickListener{
        ActivityCardAgentGroupData activity ;
        @Override
        public void onClick(View view) {
            // Each click reverses the state. Opening shows the cancel icon, hides the title, shows
            // the search field and focuses it; closing restores the search icon and the title and
            // hides the field.
            activity.searchOpen = !activity.searchOpen ;

            if (activity.searchOpen==true) {
                activity.searchToggleImage.setImageResource(R.drawable.canecled);
                activity.titleView.setVisibility(View.GONE);
                activity.searchField.setVisibility(View.VISIBLE);
                activity.searchField.requestFocus();
            } else {
                activity.searchToggleImage.setImageResource(R.drawable.search_icon);
                activity.titleView.setVisibility(View.VISIBLE);
                activity.searchField.setVisibility(View.GONE);

            }
        }
    }
}
