/*
 * Lets a user top up an account on the network of the card agent chosen in ActivityCardAgentWifi,
 * check a beneficiary account number, and list that agent's earlier top-ups. The send button
 * validates the form and opens a confirmation dialog. Its OK button starts LoadJSONSendWifi, and a
 * reply whose notes hold the success text lowers the agent's balance, clears the form and reloads
 * the list through LoadJSONDataRpt. Each POST task only creates jsonClass in doInBackground, then
 * sends its request from onPostExecute and parses the reply in a callback. The reply is read as a
 * JSON array under a key named after the endpoint. Views, the cached rows and the agent are
 * static, so they outlive one fragment instance and are dropped when the selected agent's ID
 * changes.
 */
package com.dranolin.wifiyemenapp.fragments;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranolin.wifiyemenapp.ActivityCardAgent;
import com.dranolin.wifiyemenapp.ActivityCardAgentWifi;
import com.dranolin.wifiyemenapp.ActivitySimpleTieAccount;
import com.dranolin.wifiyemenapp.AnApp;
import com.dranolin.wifiyemenapp.CardAgent;
import com.dranolin.wifiyemenapp.ContactInfo;
import com.dranolin.wifiyemenapp.ContactInfoList;
import com.dranolin.wifiyemenapp.Currency;
import com.dranolin.wifiyemenapp.Customer;
import com.dranolin.wifiyemenapp.JSONClass;
import com.dranolin.wifiyemenapp.MainActivity;
import com.dranolin.wifiyemenapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSendMoneyWifi extends Fragment {

    /**
     * These view fields are static and reassigned by every onCreateView, so they point at the most
     * recently inflated layout and are shared by all instances of this fragment.
     */
    static EditText accountPhoneEdit;
    static EditText amountEdit;
    static EditText notesEdit;
    static EditText codeTiesEdit;
    ImageView contactImage;
    static Button sendButton;
    private Dialog mDialog;
    private ProgressDialog pDialog;
    /**
     * Set by showProgress, and cleared by hideProgress and by the finally block of
     * LoadJSONDataRpt. The refresh icon checks it so that a new transaction load is not started
     * while it is true.
     */
    boolean progressShowing = false;
    boolean connected = false;
    Context context;
    JSONArray jsonArray;
    JSONClass jsonClass;
    JSONObject currentJson;
    /**
     * The agent whose network receives top-ups. On creation its ID is compared with
     * ActivityCardAgentWifi.cardAgent to detect a switch to another agent, which discards the
     * cached rows.
     */
    public static CardAgent cardAgent;
    private String accountPhone;
    private double amount;
    private double mcAmount;
    /**
     * Both start at -1 and are sent as pID and code with every request. Search and send replies
     * set paymentId to the ID of their last row, and clearForm puts both back to -1.
     */
    long transactionCode = -1;
    long paymentId = -1;
    /**
     * Holds the notes of the last row of the latest reply, or the whole raw reply when a search
     * returns an empty array. It is then tested for the unauthorized-access text and for the
     * success text.
     */
    String lastMessage = "";
    private String notes;
    /**
     * Row count of the most recently parsed reply. The send tasks act on a reply only when this is
     * above zero.
     */
    private int success = 0;
    /**
     * isCustomer decides whether the account comes from customer or from the typed field, and
     * LoadJSONSend sends it as 1 or 2. isClicked, when true at onCreate with nothing cached, makes
     * onCreate load the transactions, and onCreate then resets it.
     */
    public static boolean isCustomer = true, isClicked = false;
    static AutoCompleteTextView currencyView;
    public static String[] currencies;
    public static Customer customer;

    /**
     * Filled by LoadJSONCur. The list is created only when null, so each run appends to the
     * entries already there.
     */
    public static ArrayList<Currency> lstCur;
    private String currencyName = "";
    private long currencyID;
    /**
     * contactDialog holds the open contact picker. messageDialog is shared by the confirmation and
     * message dialogs, so their buttons cancel whichever dialog the field holds at the moment of
     * the click.
     */
    AlertDialog contactDialog = null, messageDialog = null;
    static ImageView searchImage, refreshImage;
    /**
     * Last loaded transaction rows and their adapter, kept across fragment instances so a
     * recreated view can show them without a new request. Both are set to null when the agent
     * changes.
     */
    static ArrayList<SendMoneyWifi> sendMoneyList;
    static SendMoneyWifiList sendMoneyAdapter;
    static ListView recordsList;
    static TextView countText;

    /**
     * Closes the progress dialog, shows the unauthorized-access toast and opens the login screen
     * by its action string. If starting that activity throws, the exception message is toasted
     * instead. This method does not finish the current screen.
     */
    void redirectToLogin() {
        try {
            hideProgress();
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN"));
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Opens a searchable contact list. Picking a contact writes its number, with spaces removed,
     * into numberInput. Errors inside the picker are swallowed, so a failure simply leaves the field
     * unchanged.
     */
    void showContactPicker(EditText numberInput, String accountID, ArrayList<ContactInfo> contacts) {
        try {
            // The anonymous listeners below read the contact list and the target field through
            // these final locals.
            final ArrayList<ContactInfo> lstContact = contacts;
            final EditText targetInput = numberInput;

            ContactInfoList contactAdapter;

            contactAdapter = new ContactInfoList(context, lstContact);

            // A picker that is still showing is cancelled before a new one is built, so
            // contactDialog only ever refers to the newest picker.
            if (contactDialog != null && contactDialog.isShowing()) contactDialog.cancel();

            contactDialog = null;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.an_contact_activity, null);

            TextView txtCount = dialogView.findViewById(R.id.txtCountRecords);
            txtCount.setText("" + contacts.size());
            final AutoCompleteTextView searchView = dialogView.findViewById(R.id.eTxtSearch);
            final ListView lstVData = dialogView.findViewById(R.id.lstVData);

            searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // A picked suggestion is mapped back to a contact only when it equals that
                        // contact's name, one space and its number, and the first equal entry
                        // wins. For example, for name Home and number 711 222 333 the suggestion
                        // must read exactly Home 711 222 333, and the field receives 711222333.
                        String pickedText = adapterView.getItemAtPosition(i).toString();
                        boolean found = false;
                        for (int j = 0; j < lstContact.size(); j++) {
                            if (pickedText.equals(lstContact.get(j).getName() + " " + lstContact.get(j).getNumber())) {
                                found = true;
                                lstVData.setSelection(j);
                                targetInput.setText(lstContact.get(j).getNumber().replace(" ", ""));
                                break;
                            }
                        }
                        // Only a match closes the picker. A suggestion that matches no contact
                        // leaves the dialog open, and errors inside this handler are ignored.
                        if (found) contactDialog.cancel();
                    } catch (Exception e) {
                    }
                }
            });

            lstVData.setAdapter(contactAdapter);
            // Tapping a row reads the ContactInfo straight from the adapter, so no text matching
            // is needed on this path. The number is written with its spaces removed and the picker
            // closes.
            lstVData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        ContactInfo contact = (ContactInfo) parent.getItemAtPosition(position);
                        targetInput.setText(contact.getNumber().replace(" ", ""));
                        contactDialog.cancel();
                    } catch (Exception e) {
                    }
                }
            });

            searchView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, contactAdapter.GetCustomerListName()));

            // Tapping the search box opens the full suggestion list without any typing.
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchView.showDropDown();
                }
            });

            dialogBuilder.setView(dialogView);

            contactDialog = dialogBuilder.create();
            contactDialog.setCancelable(true);
            contactDialog.show();

        } catch (Exception ex) {

        }
    }

    /**
     * Shows message in the custom alert layout with OK, a share icon and, when showCancel is true,
     * a cancel button. OK acts on dlgType, and the dialog is cancelled afterwards whichever branch
     * ran.
     */
    void showConfirmDialog(String message, boolean showCancel, int dlgType) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMsg = dialogView.findViewById(R.id.txtMessage);
            Button btnOK = dialogView.findViewById(R.id.btnOK);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            ImageView imgShare = dialogView.findViewById(R.id.imgSend);

            if (!showCancel) btnCancel.setVisibility(View.GONE);
            else btnCancel.setVisibility(View.VISIBLE);
            // Shares the app name and the message as plain text through the system chooser. A
            // failure only produces a toast.
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                                + "\n"
                                + message);
                        shareIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels whatever dialog messageDialog holds at click time, which is this one
                    // unless another dialog has replaced the field since.
                    messageDialog.cancel();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Only type 1 has an action, which starts the send. Any other value shows
                        // a wrong-choice toast and the dialog still closes.
                        switch (dlgType) {
                            case 1:
                                // The send task reads accountPhone, amount and notes, which the
                                // send button stores before it opens this dialog. This is why the
                                // confirmation has to come after validation.
                                new LoadJSONSendWifi().execute("");
                                break;
                            default:
                                showToast("خيار خاطئ");
                                break;
                        }
                        messageDialog.cancel();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });

            txtMsg.setText(message);
            dialogBuilder.setView(dialogView);
            messageDialog = dialogBuilder.create();
            // The dialog cannot be dismissed with back or an outside touch. When showCancel is
            // false the cancel button is hidden, so OK is the only way out.
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows an informational dialog with OK and share but no cancel. It inflates through the
     * fragment's own getLayoutInflater and drops any error without a message.
     */
    void showMessageDialog(String message) {
        try {
            // Clearing the field first means that if building the dialog throws, no older dialog
            // stays referenced by messageDialog.
            messageDialog = null;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMsg = dialogView.findViewById(R.id.txtMessage);
            Button btnOK = dialogView.findViewById(R.id.btnOK);
            ImageView imgShare = dialogView.findViewById(R.id.imgSend);

            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                                + "\n"
                                + message);
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.cancel();
                }
            });

            txtMsg.setText(message);
            dialogBuilder.setView(dialogView);
            messageDialog = dialogBuilder.create();
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows message in the custom toast layout for the long duration, centred vertically. If
     * inflating or showing that layout throws, a plain toast with the error text is shown instead.
     */
    void showToast(String message) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_anwar_toast,
                    null);
            TextView textMsg = layout.findViewById(R.id.txtToastMsg);
            textMsg.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(context, "Show Toast Error :\n" + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears progressShowing and dismisses the dialog that showProgress stored. When no dialog is
     * open the call only clears the flag, so the tasks can call it more than once on the same
     * reply.
     */
    public void hideProgress() {
        progressShowing = false;
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = getContext();

            // ActivityCardAgentWifi.cardAgent has to be non-null here, because its ID is read
            // whenever a previous agent is stored.
            if (cardAgent != null)
                if (cardAgent.getID() != ActivityCardAgentWifi.cardAgent.getID()) {
                    sendMoneyAdapter = null;
                    sendMoneyList = null;
                }

            cardAgent = ActivityCardAgentWifi.cardAgent;
            if (isClicked && sendMoneyList == null)
                loadTransactions();

            // This rebinds the cached rows to recordsList, which is static and may still be the
            // list view from an earlier view hierarchy. Selecting index getCount() - 1 scrolls to
            // the last row.
            if (sendMoneyList != null && recordsList != null) {
                sendMoneyAdapter = new SendMoneyWifiList(context, sendMoneyList);
                recordsList.setAdapter(sendMoneyAdapter);
                recordsList.setSelection(sendMoneyAdapter.getCount() - 1);
                countText.setText("" + sendMoneyList.size());
            }
            isClicked = false;
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();

        try {
            if (cardAgent != null)
                if (cardAgent.getID() != ActivityCardAgentWifi.cardAgent.getID()) {
                    sendMoneyAdapter = null;
                    sendMoneyList = null;
                }
            cardAgent = ActivityCardAgentWifi.cardAgent;
            isCustomer = false;

            View view = inflater.inflate(R.layout.fragment_send_money_wifi, container, false);

            searchImage = view.findViewById(R.id.imgSearch);
            // A search needs a connection and a non-blank account number. The trimmed number is
            // stored in accountPhone, and LoadJSONSearch sends it from there.
            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // The action proceeds only if the mobile or Wi-Fi network reports
                        // CONNECTED; a device without a mobile radio has no mobile network info,
                        // which counts as not connected.
                        if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
                                ||
                                conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                        } else {
                            connected = false;
                        }

                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }

                        if (accountPhoneEdit.getText().toString().trim().equals(""))
                        {
                            accountPhoneEdit.requestFocus();
                            showToast("عفواً ، قم بإدخـال رقم حساب المستفيد");
                            return;
                        }
                        accountPhone = accountPhoneEdit.getText().toString().trim();
                        new LoadJSONSearch().execute("");

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            refreshImage = view.findViewById(R.id.imgR);
            // SRC_ATOP keeps the icon's shape and paints it in the primary colour.
            int color = context.getResources().getColor(R.color.colorPrimary);
            refreshImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The click is ignored while a progress dialog is flagged, so a second
                        // load cannot start on top of one that is running.
                        if (!progressShowing) loadTransactions();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            accountPhoneEdit = (EditText) view.findViewById(R.id.eTxtAccountPhone);

            contactImage = (ImageView) view.findViewById(R.id.imgContact);
            contactImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A null contact list gets a toast explaining that contact lookup is
                        // unavailable, in place of the picker.
                        if (ActivityCardAgentWifi.lstContact == null) {
                            showToast("لم تقم بمنح التطبيق صلاحية الوصول إلى جهات الإتصال لذلك لن تتمكن من عملية البحث عن رقم زبون مسجل في بيانات جهات الإتصال الخاصة بك");
                        } else
                            showContactPicker(accountPhoneEdit, "", ActivityCardAgentWifi.lstContact);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });


            amountEdit = (EditText) view.findViewById(R.id.eTxtAmount);
            notesEdit = (EditText) view.findViewById(R.id.eTxtNotes);
            codeTiesEdit = (EditText) view.findViewById(R.id.eTxtCodeTies);
            // The code field starts hidden, and clearForm hides it again after each successful
            // send.
            codeTiesEdit.setVisibility(View.GONE);

            accountPhoneEdit.requestFocus();

            recordsList = view.findViewById(R.id.lstVData);
            countText = (TextView) view.findViewById(R.id.txtCountRecords);
            // When the view is recreated, cached rows are shown at once, scrolled to the last row,
            // with the count label set to the list size.
            if (sendMoneyList != null) {
                sendMoneyAdapter = new SendMoneyWifiList(context, sendMoneyList);
                recordsList.setAdapter(sendMoneyAdapter);
                recordsList.setSelection(sendMoneyAdapter.getCount() - 1);
                countText.setText("" + sendMoneyList.size());
            }

            currencyView = (AutoCompleteTextView) view.findViewById(R.id.acTxtCurrency);
            // Suggestions appear after one typed character. The focus listener opens the dropdown
            // on every focus change, both gain and loss. The adapter comes only from LoadJSONCur.
            currencyView.setThreshold(1);
            currencyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    currencyView.showDropDown();
                }
            });

            sendButton = (Button) view.findViewById(R.id.btnSendSimpleTie);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // This is the same connectivity test as the search icon, so a send is
                        // refused while neither network reports CONNECTED.
                        if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
                                ||
                                conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                        } else {
                            connected = false;
                        }

                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }

                        isCustomer = false;
                        if (isCustomer) {
                            accountPhone = "" + customer.getAccountID();
                        } else {
                            // A blank account number stops the send and moves focus to the field.
                            if (accountPhoneEdit.getText().toString().trim().equals("")) {
                                showToast("عفواً ، قم بإدخـال رقم حساب المستفيد");
                                accountPhoneEdit.requestFocus();
                                return;
                            }
                            accountPhone = accountPhoneEdit.getText().toString().trim();
                        }

                        if (amountEdit.getText().toString().trim().equals("")) {
                            showToast("قم بإدخال المبلغ");
                            amountEdit.requestFocus();
                            return;
                        }
                        // Spaces are removed before parsing, so 1 500 becomes 1500.0. Text that is
                        // not a number throws, and the catch below toasts its message.
                        amount = Double.parseDouble(amountEdit.getText().toString().replace(" ", "").trim());
                        // Zero and negative amounts are refused, each with its own message, so
                        // only a positive parsed value reaches the confirmation.
                        if (amount == 0) {
                            showToast("عفواً ، لا يمكن أن يكون المبلغ صفر");
                            amountEdit.requestFocus();
                            return;
                        } else if (amount < 0) {
                            showToast("عفواً ، لا يمكن أن يكون المبلغ بالسالب");
                            amountEdit.requestFocus();
                            return;
                        }
                        mcAmount = amount * 1.0;

                        // The notes are never empty. A blank field gives the app tag alone, and
                        // typed text becomes that text, then " _ ", then the tag.
                        if (notesEdit.getText().toString().trim().equals("")) notes = "من التطبيق";
                        else
                            notes = notesEdit.getText().toString().trim() + " _ من التطبيق";

                        // The confirmation shows the agent's trade name, the account and the
                        // amount formatted by doubleToStringNoDecimal. Nothing is sent until OK is
                        // pressed.
                        String msg = "رسالة تأكديد تغذية حساب ضمن شبكة : " + cardAgent.getTradeName() + "\n" +
                                "الحساب : " + accountPhone + "\n" +
                                "المبلغ : " + cardAgent.doubleToStringNoDecimal(amount) + "";

                        showConfirmDialog(msg, true, 1);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            return view;
        } catch (Exception ex) {
            showToast(ex.getMessage());
            return null;
        }
    }

    @Override
    public void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    /**
     * Opens an untitled dialog with the progress layout and shows msg in it. Each call creates a
     * new dialog and stores it in mDialog, and hideProgress dismisses whichever one mDialog holds.
     * With cancelable false, neither back nor an outside touch closes it.
     */
    public void showProgress(Context context, String msg, boolean cancelable) {
        progressShowing = true;

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txtMsg = mDialog.findViewById(R.id.progress_text);
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Resets both identifiers to -1 and empties the account, amount and notes fields. The currency
     * field and the transaction list are left as they are.
     */
    void clearForm() {
        paymentId = -1;
        transactionCode = -1;
        accountPhoneEdit.setText("");
        amountEdit.setText("");
        notesEdit.setText("");
        codeTiesEdit.setVisibility(View.GONE);
    }

    /**
     * Each call runs a fresh LoadJSONDataRpt. AsyncTask instances run only once, so a new object
     * is needed every time.
     */
    void loadTransactions() {
        try {
            new LoadJSONDataRpt().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }

    }

    //    Check the beneficiary account number
    private class LoadJSONSearch extends AsyncTask<String, String, String> {

        /**
         * Per-run state. result is overwritten by the reply text in the callback.
         */
        String result = null;
        JSONObject response = null;

        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري التحقق من بيانات رقم حساب المستفيد...");
            pDialog.setCancelable(false);
            // A non-cancelable progress dialog blocks input while the account is being checked.
            showProgress(context, "جاري التحقق من بيانات رقم حساب المستفيد...", false);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                if (jsonClass == null) jsonClass = new JSONClass(context);
            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String strings) {
            try {
                result = strings;
                JSONObject params = new JSONObject();
                // Posts the user ID and info, the current pID and code, and the account number to
                // the SN endpoint under AnApp.anwar.
                params.put("userID", "" + MainActivity.user.getAccountID());
                params.put("pID", paymentId);
                params.put("code", transactionCode);
                params.put("accountNo", accountPhone);
                params.put("userInfo", "" + MainActivity.user.getUserInfo());

                String URL = AnApp.anwar + "SN";

                jsonClass.AnServerData(Request.Method.POST, URL, params, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String s) {
                        result = s;
                        try {
                            try {
                                // A reply that is not JSON, or has no SN array, goes to the
                                // JSONException branch. There the unauthorized text leads to
                                // login, and any other reply leads to a generic server-error
                                // toast.
                                response = new JSONObject(result);
                                jsonArray = new JSONArray();
                                jsonArray = new JSONArray(response.getString("SN"));
                            } catch (JSONException jsonEx) {
                                try {
                                    if (result.contains("دخول غير مصرح"))
                                        redirectToLogin();
                                    else
                                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");

                                    if (pDialog.isShowing()) pDialog.dismiss();
                                    hideProgress();
                                    return;
                                } catch (Exception e) {
                                    if (pDialog.isShowing()) pDialog.dismiss();
                                    hideProgress();
                                    showToast("Error onPostExecute :\n" + e.getMessage().toString());
                                }
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                return;
                            }

                            success = jsonArray.length();
                            // An empty array means no row came back. The raw reply is shown in a
                            // dialog, or the user is sent to login if the reply holds the
                            // unauthorized text.
                            if (jsonArray.length() <= 0) {
                                lastMessage = result;
                                hideProgress();

                                if (lastMessage.toString().toString().replace("\n", " ")
                                        .toString().contains("دخول غير مصرح"))
                                    redirectToLogin();
                                else
                                    showMessageDialog(lastMessage);
                                return;
                            }


                            // Only the last row counts. With rows (ID 4, notes A) and (ID 9, notes
                            // B), paymentId becomes 9 and B is shown, and that 9 is sent as pID by
                            // the next request.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJson = jsonArray.getJSONObject(i);
                                paymentId = currentJson.getLong("ID");
                                lastMessage = currentJson.getString("notes");
                            }

                            if (lastMessage.toString().toString().replace("\n", " ")
                                    .toString().contains("دخول غير مصرح")) redirectToLogin();
                            else {
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                showMessageDialog(lastMessage);
                            }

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
    }

    //    Load currencies From Standard Webservice
    private class LoadJSONCur extends AsyncTask<String, String, String> {

        /**
         * Unlike the POST tasks, this one fetches in doInBackground through jsonClass.ServerData
         * on the GetCur endpoint and parses the result in onPostExecute.
         */
        String result = null;

        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات العملات...");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                String URL = AnApp.anwar + "GetCur";
                if (jsonClass == null) jsonClass = new JSONClass(context);
                result = jsonClass.ServerData(URL);
            } catch (Exception e) {
                // The error text is not JSON, so onPostExecute takes the JSONException branch and
                // shows the server-error toast.
                result = "There's an error, that's all I know right now.. :";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String str) {
            try {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    jsonObject = new JSONObject(str);
                    jsonArray = new JSONArray();
                    jsonArray = new JSONArray(jsonObject.getString("GetCurResult"));
                } catch (JSONException jsonEx) {
                    try {
                        if (str.contains("دخول غير مصرح")) {
                            redirectToLogin();
                        } else {
                            showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                        }
                        if (pDialog.isShowing()) pDialog.dismiss();
                        return;
                    } catch (Exception e) {
                        if (pDialog.isShowing()) pDialog.dismiss();
                        showToast("Error onPostExecute :\n" + e.getMessage().toString());
                    }
                    return;
                } catch (Exception ex) {
                    showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                    showToast("r\n" + str);
                    if (pDialog.isShowing()) pDialog.dismiss();
                    return;
                }

                success = jsonArray.length();
                // lstCur is created only once, so rows from every successful run accumulate, and
                // currencies is rebuilt from all of them.
                if (lstCur == null) lstCur = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    currentJson = jsonArray.getJSONObject(i);
                    Currency currency = new Currency();
                    currency.setSourceCurID(currentJson.getLong("ID"));
                    currency.setSourceCurName(currentJson.getString("curN"));
                    lstCur.add(currency);
                }

                if (pDialog.isShowing()) pDialog.dismiss();

                // A JSONArray length is never negative, so this block runs after every successful
                // parse. It copies the names into currencies and attaches them to currencyView.
                if (success >= 0) {
                    currencies = new String[lstCur.size()];
                    for (int i = 0; i < lstCur.size(); i++) {
                        Currency currency = lstCur.get(i);
                        currencies[i] = currency.getSourceCurName();
                    }

                    ArrayAdapter<String> currenciesAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, currencies);
                    currencyView.setAdapter(currenciesAdapter);
                }
            } catch (Exception e) {
                if (pDialog.isShowing()) pDialog.dismiss();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }
    }

    //    Send Simple Tie Wifi From Standard Webservice
    private class LoadJSONSendWifi extends AsyncTask<String, String, String> {

        String result = null;
        JSONObject response = null;

        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تغذية حساب ضمن شبكة " + cardAgent.getTradeName() + " ...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري تغذية حساب ضمن شبكة " + cardAgent.getTradeName() + " ...", false);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                if (jsonClass == null) jsonClass = new JSONClass(context);
            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String strings) {
            try {
                result = strings;
                // Posts the agent's ID, trade name and account ID with the account phone, amount
                // and notes to SDMWifi. currencyID is fixed at 1 with an empty name.
                JSONObject params = new JSONObject();
                params.put("userID", "" + MainActivity.user.getAccountID());
                params.put("pID", paymentId);
                params.put("code", transactionCode);
                params.put("agentID", cardAgent.getID());
                params.put("agentName", cardAgent.getTradeName());
                params.put("agentAccountID", cardAgent.getAccountID());

                params.put("accountPhone", accountPhone);
                params.put("Amount", amount);
                params.put("currencyID", 1);
                params.put("currencyName", "");
                params.put("notes", notes);
                params.put("userInfo", "" + MainActivity.user.getUserInfo());

                String URL = AnApp.anwar + "SDMWifi";

                jsonClass.AnServerData(Request.Method.POST, URL, params, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String s) {
                        result = s;
                        try {
                            try {
                                response = new JSONObject(result);
                                jsonArray = new JSONArray();
                                // The reply must be a JSON object holding an SDMWifi array.
                                // Anything else is handled as a parse failure.
                                jsonArray = new JSONArray(response.getString("SDMWifi"));
                            } catch (JSONException jsonEx) {
                                try {
                                    if (result.contains("دخول غير مصرح")) {
                                        hideProgress();
                                        redirectToLogin();
                                    } else
                                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (result.toString().contains(MainActivity.url) ? "" : "\n" + result));

                                    if (pDialog.isShowing()) pDialog.dismiss();
                                    hideProgress();
                                    return;
                                } catch (Exception e) {
                                    if (pDialog.isShowing()) pDialog.dismiss();
                                    hideProgress();
                                    showToast("Error onPostExecute :\n" + e.getMessage().toString());
                                }
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                return;
                            }

                            success = jsonArray.length();
                            lastMessage = "";


                            // success keeps the row count from the loop below. An empty reply
                            // fails the success > 0 test further down, and otherwise the success
                            // text in the notes decides what happens.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJson = jsonArray.getJSONObject(i);
                                paymentId = currentJson.getLong("ID");
                                lastMessage = currentJson.getString("notes");
                            }

                            if (lastMessage.toString().toString().replace("\n", " ")
                                    .toString().contains("دخول غير مصرح")) redirectToLogin();
                            else {
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                // If the last notes contain the success text, the agent balance,
                                // the agent list, the form and the transaction list are all
                                // updated. Any other notes are only toasted.
                                if (success > 0) {
                                    showToast(lastMessage);
                                    if (lastMessage.toString().replace("\n", " ")
                                            .toString().contains("بنجاح")) {
                                        // The balance is lowered locally by the sent amount, so
                                        // 5000 with 1500 sent leaves 3500. The first row of
                                        // ActivityCardAgent.lst with the same ID receives the new
                                        // value, and its list is refreshed.
                                        cardAgent.setBalance(cardAgent.getBalance() - amount);
                                        for (int i = 0; i < ActivityCardAgent.lst.size(); i++) {
                                            if (ActivityCardAgent.lst.get(i).getID() == cardAgent.getID()) {
                                                ActivityCardAgent.lst.get(i).setBalance(cardAgent.getBalance());
                                                ActivityCardAgent.customerList.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                        // clearForm runs before loadTransactions, so the report
                                        // request sends pID and code as -1.
                                        clearForm();
                                        loadTransactions();
                                    }
                                }
                            }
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
    }

    //    Send Simple Tie From Standard Webservice
    private class LoadJSONSend extends AsyncTask<String, String, String> {

        String result = null;
        JSONObject response = null;

        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تحويل المبلغ...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري تحويل المبلغ...", false);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                if (jsonClass == null) jsonClass = new JSONClass(context);
            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String strings) {
            try {
                result = strings;
                JSONObject params = new JSONObject();
                params.put("userID", "" + MainActivity.user.getAccountID());
                params.put("pID", paymentId);
                params.put("code", transactionCode);
                // isCustomer is sent as the string 1 when true and 2 otherwise.
                params.put("isCustomer", isCustomer ? "1" : "2");
                params.put("accountPhone", accountPhone);
                params.put("Amount", amount);
                params.put("currencyID", 1);
                params.put("currencyName", "");
                params.put("notes", notes);
                params.put("userInfo", "" + MainActivity.user.getUserInfo());
                // Posts to SDM and reads the reply array from the SDM key.
                String URL = AnApp.anwar + "SDM";

                jsonClass.AnServerData(Request.Method.POST, URL, params, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String s) {
                        result = s;
                        try {
                            try {
                                response = new JSONObject(result);
                                jsonArray = new JSONArray();
                                jsonArray = new JSONArray(response.getString("SDM"));
                            } catch (JSONException jsonEx) {
                                try {
                                    if (result.contains("دخول غير مصرح")) {
                                        hideProgress();
                                        redirectToLogin();
                                    } else
                                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (result.toString().contains(MainActivity.url) ? "" : "\n" + result));

                                    if (pDialog.isShowing()) pDialog.dismiss();
                                    hideProgress();
                                    return;
                                } catch (Exception e) {
                                    if (pDialog.isShowing()) pDialog.dismiss();
                                    hideProgress();
                                    showToast("Error onPostExecute :\n" + e.getMessage().toString());
                                }
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                return;
                            }

                            success = jsonArray.length();
                            lastMessage = "";


                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJson = jsonArray.getJSONObject(i);
                                paymentId = currentJson.getLong("ID");
                                lastMessage = currentJson.getString("notes");
                            }

                            if (lastMessage.toString().toString().replace("\n", " ")
                                    .toString().contains("دخول غير مصرح")) redirectToLogin();
                            else {
                                if (pDialog.isShowing()) pDialog.dismiss();
                                hideProgress();
                                if (success > 0) {
                                    // Unlike the network send, the result appears in a dialog and
                                    // the transaction list is not reloaded.
                                    showMessageDialog(lastMessage);
                                    if (lastMessage.toString().replace("\n", " ")
                                            .toString().contains("بنجاح")) {
                                        // Here the amount is added to the customer's balance. The
                                        // first matching row of ActivitySimpleTieAccount.lst takes
                                        // the new value before its list is refreshed.
                                        customer.setBalance(customer.getBalance() + amount);
                                        for (int i = 0; i < ActivitySimpleTieAccount.lst.size(); i++) {
                                            if (ActivitySimpleTieAccount.lst.get(i).getID() == customer.getID()) {
                                                ActivitySimpleTieAccount.lst.get(i).setBalance(customer.getBalance());
                                                ActivitySimpleTieAccount.customerList.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                        clearForm();
                                    }
                                }
                            }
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
    }

    //    Send Simple Tie From Service
    private class LoadJSONSendCustomer extends AsyncTask<String, String, String> {

        String result = null;

        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تحويل المبلغ...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري تحويل المبلغ...", false);

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url;

                // Builds a GET path from these segments in order: user ID, pID, code, the account
                // and amount field text as typed, currency 1 with its name, the notes with spaces
                // turned into plus signs, and the user info.
                url = AnApp.anwar + "SendMoney/" +
                        MainActivity.user.getAccountID() + "/"
                        + paymentId + "/" + transactionCode + "/"
                        + accountPhoneEdit.getText().toString()
                        + "/" + amountEdit.getText().toString() + "/1/ريال+يمني/" + notes.replace(" ", "+") + "/"
                        + MainActivity.user.getUserInfo();

                if (jsonClass == null) jsonClass = new JSONClass(context);
                result = jsonClass.ServerData(url);
            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String str) {
            try {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    jsonArray = new JSONArray();
                    // The reply array is read from the SendMoneyResult key.
                    jsonArray = new JSONArray(jsonObject.getString("SendMoneyResult"));
                } catch (JSONException jsonEx) {
                    try {
                        if (str.contains("دخول غير مصرح")) {
                            hideProgress();
                            redirectToLogin();
                        } else {
                            showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                        }
                        if (pDialog.isShowing()) pDialog.dismiss();
                        hideProgress();
                        return;
                    } catch (Exception e) {
                        if (pDialog.isShowing()) pDialog.dismiss();
                        hideProgress();
                        showToast("Error onPostExecute :\n" + e.getMessage().toString());
                    }
                    return;
                } catch (Exception ex) {
                    showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                    if (pDialog.isShowing()) pDialog.dismiss();
                    hideProgress();
                    return;
                }

                success = jsonArray.length();
                lastMessage = "";


                for (int i = 0; i < jsonArray.length(); i++) {
                    currentJson = jsonArray.getJSONObject(i);
                    paymentId = currentJson.getLong("ID");
                    lastMessage = currentJson.getString("notes");
                }

                if (lastMessage.toString().toString().replace("\n", " ")
                        .toString().contains("دخول غير مصرح")) redirectToLogin();
                else {
                    if (pDialog.isShowing()) pDialog.dismiss();
                    hideProgress();
                    if (success > 0) {
                        showMessageDialog(lastMessage);

                        // On the success text only the form is cleared. No balance is changed by
                        // this task.
                        if (lastMessage.toString().replace("\n", " ")
                                .toString().contains("بنجاح"))

                            clearForm();
                    }
                }
            } catch (Exception e) {
                if (pDialog.isShowing()) pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }
    }

    //    All Simple Ties Report By Agent
    private class LoadJSONDataRpt extends AsyncTask<String, String, String> {

        String result = null;
        JSONObject response = null;

        protected void onPreExecute() {
            // The agent and its trade name are read from ActivityCardAgentWifi.cardAgent, not from
            // the cardAgent field.
            showProgress(context, "جاري جلب عمليات تغذية حسابات " + ActivityCardAgentWifi.cardAgent.getTradeName() + "...", false);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // A new JSONClass is created on every report load, replacing any earlier instance.
                if (jsonClass == null) {


                    jsonClass = new JSONClass(context);
                } else {
                    jsonClass = null;
                    jsonClass = new JSONClass(context);

                }
            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        /**
         * Marks onPostExecute as needing API level 19 or later.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String strings) {
            try {
                result = strings;
                JSONObject params = new JSONObject();
                // Posts the user, pID, code and the agent's ID and name to GWSBI.
                params.put("userID", "" + MainActivity.user.getAccountID());
                params.put("pID", paymentId);
                params.put("code", transactionCode);
                params.put("agentID", ActivityCardAgentWifi.cardAgent.getID());
                params.put("agentName", ActivityCardAgentWifi.cardAgent.getTradeName());
                params.put("userInfo", "" + MainActivity.user.getUserInfo());

                String URL = AnApp.anwar + "GWSBI";

                jsonClass.AnServerData(Request.Method.POST, URL, params, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String s) {
                        result = s;
                        try {
                            try {
                                response = new JSONObject(result);
                                jsonArray = new JSONArray();
                                jsonArray = new JSONArray(response.getString("GWSBI"));
                            } catch (JSONException jsonEx) {
                                try {
                                    if (result.contains("دخول غير مصرح")) {
                                        hideProgress();
                                        redirectToLogin();
                                    } else
                                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (result.toString().contains(MainActivity.url) ? "" : "\n" + result));

                                    hideProgress();
                                    // On a parse failure the count label shows 0, while the rows
                                    // already in the list stay visible.
                                    countText.setText("0");
                                    return;
                                } catch (Exception e) {
                                    hideProgress();
                                    showToast("Error onPostExecute :\n" + e.getMessage().toString());
                                }
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                hideProgress();
                                countText.setText("0");
                                return;
                            }

                            // The rows are parsed into a new list first. A failure while reading a
                            // row leaves the count, the list and the shown adapter as they were.
                            ArrayList<SendMoneyWifi> newList = new ArrayList<>();

                            // looping through all records
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJson = jsonArray.getJSONObject(i);

                                // Each record maps date, amt and d onto a row, and every row gets
                                // the agent's logo.
                                SendMoneyWifi row = new SendMoneyWifi();
                                row.setTheDate(currentJson.getString("date"));
                                row.setAmount(currentJson.getDouble("amt"));
                                row.setDetails(currentJson.getString("d"));
                                row.setImgLogo(ActivityCardAgentWifi.cardAgent.getImgLogo());
                                newList.add(row);
                            }

                            success = jsonArray.length();
                            // The count, the cache and the adapter are replaced together, only
                            // after every row was read.
                            countText.setText("" + success);
                            sendMoneyList = newList;
                            sendMoneyAdapter = new SendMoneyWifiList(context, sendMoneyList);
                            recordsList.setAdapter(sendMoneyAdapter);
                            // Selecting the last index scrolls to the newest row at the bottom.
                            recordsList.setSelection(sendMoneyAdapter.getCount() - 1);

                            hideProgress();

                            // The raw reply is checked for the unauthorized text even after its
                            // rows have been shown.
                            if (result.contains("دخول غير مصرح"))
                                redirectToLogin();
                            else
                                if (success >= 0) {
                                    lastMessage.toString().replace("\n", " ")
                                            .toString().contains("بنجاح");
                                }

                        } catch (Exception e) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });

            } catch (Exception e) {
                countText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            } finally {
                // This runs as soon as onPostExecute returns, after the request was handed to
                // jsonClass and possibly before the reply arrives. The callback clears the flag
                // again through hideProgress.
                progressShowing = false;
            }
        }
    }

}
