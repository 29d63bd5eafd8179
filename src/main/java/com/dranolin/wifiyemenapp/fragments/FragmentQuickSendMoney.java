/*
 * Handles topping up a beneficiary account inside the current card agent's network and shows that
 * agent's list of past top-up operations. onCreate and onCreateView first align the static
 * cardAgent with ActivityQuick.cardAgent, dropping the cached report rows when the agent ID
 * changes. They then either bind the cached rows or start LoadJSONDataRpt. The search and send
 * buttons validate input and start an AsyncTask whose doInBackground only prepares jsonHelper;
 * onPostExecute posts a JSON request through AnServerData, and the callback parses an array stored
 * under a key named like the endpoint. pID, code and lastMessage are shared across these tasks,
 * and a successful send lowers the local balance, resets the form and reloads the report.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.dranolin.wifiyemenapp.ActivityQuick;
import com.dranolin.wifiyemenapp.ActivityQuickService;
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

public class FragmentQuickSendMoney extends Fragment {
    /**
     * Taken from getContext() in both onCreate and onCreateView, and used for every dialog, toast,
     * adapter and JSONClass built here.
     */
    Context context;

    /**
     * Each send, search and currency task builds a fresh ProgressDialog here, and every exit path
     * dismisses it if it is showing; the spinner built by showProgress is held separately in
     * mDialog.
     */
    private ProgressDialog pDialog;
    /**
     * Shared by all tasks; LoadJSONDataRpt replaces it on every run, while the other tasks create
     * one only when it is null.
     */
    JSONClass jsonHelper;
    /**
     * Shared scratch fields that each task's response overwrites; every parse and the loop that
     * reads the rows run inside the same callback, so one task reads its own array.
     */
    JSONArray jsonArray;
    JSONObject currentJsonObject;

    /**
     * Row count of the most recently parsed response array; zero or less means the server returned
     * no rows.
     */
    private int success = 0;
    /**
     * Static so it outlives a single fragment instance; the lifecycle methods compare its ID with
     * ActivityQuick.cardAgent to detect an agent switch.
     */
    static public Customer customer ;
    static public CardAgent cardAgent ;
    /**
     * When true and no rows are cached, onCreate starts a report load; onCreate clears it again
     * before returning.
     */
    public static boolean isClicked = false;
    /**
     * onCreateView sets this to false, and the send handler sets it to false before testing it, so
     * the beneficiary number is read from accountPhoneInput.
     */
    public static boolean isCustomer = true;
    /**
     * The view references are static and are reassigned by each onCreateView; task callbacks and
     * onCreate write to whatever views these fields hold at that moment.
     */
    static ImageView searchImage, refreshImage;
    static EditText accountPhoneInput, amountInput, notesInput, codeTiesInput;
    static AutoCompleteTextView currencyInput;
    static Button sendButton;
    /**
     * Cached report rows; static so a rebuilt fragment can rebind them without a new request. Null
     * means "not loaded" and causes loadReport to run.
     */
    static ArrayList<SendMoneyWifi> sendMoneyWifis;
    static SendMoneyWifiList sendMoneyWifiList;
    static TextView recordCountText;
    static ListView dataListView;
    /**
     * Currency rows filled by LoadJSONCur; currencies is rebuilt from it in the same order.
     */
    public static ArrayList<Currency> lstCur;

    public static String[] currencies ;
    /**
     * Guards loadReport from starting twice. showProgress sets it, and hideProgress and the report
     * task's finally block clear it.
     */
    boolean progressShowing = false;
    boolean networkConnected = false;
    /**
     * Both start at -1 and are sent with every request. The send and search responses overwrite
     * pID with the ID of their last row, and resetForm puts both back to -1.
     */
    long code = -1, pID = -1;
    /**
     * Notes text of the last row of the latest send or search response; it is tested for the
     * unauthorized-access phrase and the success word.
     */
    String lastMessage = "";
    private String accountPhone, notes;
    private double amount, mcAmount;
    private  long currencyID;
    private String currencyName = "";
    ImageView contactImage;
    /**
     * Held in fields so the click listeners created inside the dialogs can cancel the dialog that
     * contains them.
     */
    AlertDialog contactDialog = null;
    AlertDialog messageDialog = null;

    /**
     * Closes the progress spinner, shows a toast, then opens the login screen by its action
     * string; any failure is reported as a toast instead of being thrown.
     */
    void showLoginRequired() {
        try {
            hideProgress();
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN"));
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Builds a cancelable dialog that lists the given contacts and has a search box above the
     * list. Picking a row from the list or a match from the search drop-down writes that contact's
     * number, with its spaces removed, into numberInput and then closes the dialog.
     */
    void showContactPicker(final EditText numberInput, String searchText, final ArrayList<ContactInfo> contacts) {
        try {
            ContactInfoList contactInfoList;
            contactInfoList = new ContactInfoList(context, contacts);
            // Cancels any picker that is still open, so that contactDialog refers to only one
            // dialog when the listeners below cancel it.
            if (contactDialog != null && contactDialog.isShowing()) {
                contactDialog.cancel();
            }
            contactDialog = null;

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.an_contact_activity, null);
            final TextView countText ;
            final ListView contactListView;
            countText = dialogView.findViewById(R.id.txtCountRecords);
            // The record count shows how many contacts were passed in, not how many the search
            // matches.
            countText.setText("" + contacts.size());

            final AutoCompleteTextView customersSearch = dialogView.findViewById(R.id.eTxtSearch);
            contactListView = dialogView.findViewById(R.id.lstVData);
            customersSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // The drop-down text is matched back to a contact by comparing it with name +
                    // " " + number, and the first equal entry wins. For example, a contact named
                    // "Office" with number "77 12 34" matches the entry "Office 77 12 34" and
                    // writes "771234" into the input.
                    String selectedItem = parent.getItemAtPosition(position).toString();
                    boolean isEndSearch = false;
                    int i = 0;
                    for (i = 0; i < contacts.size(); i++) {
                        if (selectedItem.equals(contacts.get(i).getName() + " " +contacts.get(i).getNumber())) {
                            contactListView.setSelection(i);
                            numberInput.setText(contacts.get(i).getNumber().replace(" ",""));
                            isEndSearch = true;
                            break;
                        }
                    }
                    // The dialog stays open when no contact matches the selected text.
                    if (isEndSearch == true){ contactDialog.cancel();}
                }
                catch (Exception ex){}
                }
            });

            contactListView.setAdapter(contactInfoList);
            contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // List rows hold ContactInfo objects, so the number is read directly from the
                    // clicked item without any text matching.
                    ContactInfo contactInfo = (ContactInfo) (parent.getItemAtPosition(position));
                    numberInput.setText(contactInfo.getNumber().replace(" ",""));
                    contactDialog.cancel();
                }
                catch (Exception ex){}
                }
            });

            // The search suggestions come from contactInfoList.GetCustomerListName(), and their
            // text must match the name-plus-number form that the listener above compares against.
            customersSearch.setAdapter(new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, contactInfoList.GetCustomerListName()));
            // Tapping the search box opens the full drop-down without the user typing anything.
            customersSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customersSearch.showDropDown();
                }
            });

            dialogBuilder.setView(dialogView);
            contactDialog = dialogBuilder.create();
            contactDialog.setCancelable(true);
            contactDialog.show();
        }
        catch (Exception ex){}
    }

    /**
     * Shows message in a dialog that cannot be cancelled by back or by an outside touch, so the OK
     * button is the only way to close it. The share icon sends the app name and the message as
     * plain text through the system chooser, and leaves the dialog open.
     */
    void showMessageDialog(final String message) {
        try {
            messageDialog = null;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = getLayoutInflater();
            // get my activity_anwar_alert_dialog to use for alert
            final View dialoglayout = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            final TextView messageText = dialoglayout.findViewById(R.id.txtMessage);
            final Button okButton = dialoglayout.findViewById(R.id.btnOK);
            final ImageView shareImage;
            shareImage = dialoglayout.findViewById(R.id.imgSend);
            shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text puts the app name on the first line and the message on the
                    // lines after it.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة"));

                } catch (Exception e) {
                    showToast(e.getMessage());
                }
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.cancel();
                }
            });
            messageText.setText(message);
            alertDialogBuilder.setView(dialoglayout);
            messageDialog = alertDialogBuilder.create();
            messageDialog.setCancelable(false);
            messageDialog.show();
        }
        catch (Exception ex){}
    }
    /**
     * Shows strText in a toast built from a custom layout, centred vertically and held for the
     * long duration. If inflating or showing that layout throws, a plain toast shows the error
     * text instead.
     */
    void showToast(String strText) {
    try {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_anwar_toast, null);
        TextView text = (TextView) layout.findViewById(R.id.txtToastMsg);
        text.setText(strText);
        Toast toast = new Toast(this.context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(layout);
        toast.show();
    } catch (Exception e) {
        Toast.makeText(context, "Show Toast Error :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
    }
    }


    /**
     * The spinner created by showProgress. hideProgress dismisses it and sets it to null, so
     * calling hideProgress a second time does nothing to any dialog.
     */
    private Dialog mDialog;

    /**
     * Clears progressShowing even when no spinner exists, which lets loadReport run again.
     */
    public void hideProgress() {
        progressShowing = false;
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        try {
            if (FragmentQuickSendMoney.cardAgent != null) {
                if (FragmentQuickSendMoney.cardAgent.getID() != ActivityQuick.cardAgent.getID()) {
                    // reset
                    FragmentQuickSendMoney.sendMoneyWifiList = null;
                    FragmentQuickSendMoney.sendMoneyWifis = null;
                }
            }
            // after check
            FragmentQuickSendMoney.cardAgent = ActivityQuick.cardAgent;

            // AsyncTask.execute runs onPreExecute synchronously, and that calls showProgress,
            // which sets progressShowing. The guarded loadReport below therefore does not start a
            // second load after this one.
            if (isClicked && FragmentQuickSendMoney.sendMoneyWifis == null) {
                this.loadReport();
            }
            if (FragmentQuickSendMoney.sendMoneyWifis != null) {

                sendMoneyWifiList = new SendMoneyWifiList(this.context, FragmentQuickSendMoney.sendMoneyWifis);
                dataListView.setAdapter(sendMoneyWifiList);
                // Selecting index count - 1 scrolls the list to the newest row; on an empty list
                // this is -1.
                dataListView.setSelection(sendMoneyWifiList.getCount() - 1);
                recordCountText.setText("" + FragmentQuickSendMoney.sendMoneyWifis.size());
            } else {
                if (!progressShowing)
                    loadReport();
            }
            // Cleared on every pass, so a later onCreate does not force a reload unless isClicked
            // is set to true again.
            isClicked = false;
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        try {


            if (FragmentQuickSendMoney.cardAgent != null) {
                if (FragmentQuickSendMoney.cardAgent.getID() != ActivityQuick.cardAgent.getID()) {
                    // reset
                    FragmentQuickSendMoney.sendMoneyWifiList = null;
                    FragmentQuickSendMoney.sendMoneyWifis = null;
                }
            }
            // after check
            FragmentQuickSendMoney.cardAgent = ActivityQuick.cardAgent;
            this.isCustomer = false;
            View view = inflater.inflate(R.layout.fragment_quick_send_money, container, false);
            searchImage = view.findViewById(R.id.imgSearch);
            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The device counts as online when the mobile or the Wi-Fi network reports
                        // CONNECTED; only the mobile network info is checked for null.
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            networkConnected = true;
                        } else networkConnected = false;
                        if (networkConnected == false) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }
                        // The search needs a non-blank beneficiary number; the trimmed value goes
                        // into accountPhone, which LoadJSONSearch sends as accountNo.
                        if (accountPhoneInput.getText().toString().trim().equals("")) {
                            accountPhoneInput.requestFocus();
                            showToast("عفواً ، قم بإدخِال رقم حساب المستفيد");
                            return;
                        } else accountPhone = accountPhoneInput.getText().toString().trim();

                        new LoadJSONSearch().execute("");
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            refreshImage = view.findViewById(R.id.imgR);
            // Tints the refresh icon with the primary colour, drawn over the icon's own pixels.
            int color = context.getResources().getColor(R.color.colorPrimary);
            refreshImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A tap is ignored while a progress spinner is marked as showing.
                        if (!progressShowing)
                            loadReport();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            accountPhoneInput = view.findViewById(R.id.eTxtAccountPhone);
            contactImage = view.findViewById(R.id.imgContact);
            contactImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A null contact list is treated as missing contact access, so only an
                        // explanatory toast appears and no picker opens.
                        if (ActivityQuickService.lstContact == null) {
                            showToast("لم تقم بمنح التطبيق صلاحية الوصول إلى جهات الإتصال لذلك لن تتمكن من عملية البحث عن رقم زبون مسجل في بيانات جهات الإتصال الخاصة بك");

                        } else
                            showContactPicker(accountPhoneInput, "", ActivityQuickService.lstContact);
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            amountInput = view.findViewById(R.id.eTxtAmount);
            notesInput = view.findViewById(R.id.eTxtNotes);
            codeTiesInput = view.findViewById(R.id.eTxtCodeTies);
            // The code field starts hidden, and resetForm hides it again.
            codeTiesInput.setVisibility(View.GONE);
            accountPhoneInput.requestFocus();

            dataListView = view.findViewById(R.id.lstVData);
            recordCountText = view.findViewById(R.id.txtCountRecords);
            if (FragmentQuickSendMoney.sendMoneyWifis != null) {
                sendMoneyWifiList = new SendMoneyWifiList(this.context, FragmentQuickSendMoney.sendMoneyWifis);
                dataListView.setAdapter(sendMoneyWifiList);
                dataListView.setSelection(sendMoneyWifiList.getCount() - 1);
                recordCountText.setText("" + FragmentQuickSendMoney.sendMoneyWifis.size());
            }
            currencyInput = view.findViewById(R.id.acTxtCurrency);


            // Suggestions appear after one typed character.
            currencyInput.setThreshold(1);

            // The drop-down opens on any focus change, both when the field gains focus and when it
            // loses it.
            currencyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    currencyInput.showDropDown();
                }
            });
            sendButton = view.findViewById(R.id.btnSendSimpleTie);

            // Checks the network, reads and validates the beneficiary number, the amount and the
            // notes into fields, and only then starts LoadJSONSendWifi. Each failed check shows a
            // toast, moves focus to the field at fault and returns.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            networkConnected = true;
                        } else networkConnected = false;
                        if (networkConnected == false) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }
                        isCustomer = false;
                        if (isCustomer == true) {
                            accountPhone = "" + FragmentQuickSendMoney.customer.getAccountID();
                        } else {
                            if (accountPhoneInput.getText().toString().trim().equals("")) {
                                showToast("عفواً ، قم بإدخِال رقم حساب المستفيد");
                                accountPhoneInput.requestFocus();
                                return;
                            } else accountPhone = accountPhoneInput.getText().toString().trim();
                        }
                        if (amountInput.getText().toString().trim().equals("")) {
                            showToast("قم بإدخال المبلغ");
                            amountInput.requestFocus();
                            return;
                        } else amount = Double.parseDouble(amountInput.getText().toString().replace(" ", "").trim());

                        // Zero and negative amounts are rejected here, so only positive amounts
                        // reach the server.
                        if (amount == 0) {
                            showToast("عفواً ، لا يمكن أن يكون المبلغ صفر");
                            amountInput.requestFocus();
                            return;
                        } else if (amount < 0) {
                            showToast("عفواً ، لا يمكن أن يكون المبلغ بالسالب");

                            amountInput.requestFocus();
                            return;
                        } else mcAmount = amount * 1.0;


                        // Blank notes are replaced by a fixed phrase; otherwise that phrase is
                        // appended after " _ ", so "rent" is sent as "rent _ " followed by the
                        // phrase.
                        if (notesInput.getText().toString().trim().equals("")) notes = "من التطبيق";
                        else
                            notes = notesInput.getText().toString().trim() + " _ من التطبيق";

                        new LoadJSONSendWifi().execute("");
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            if (FragmentQuickSendMoney.sendMoneyWifis != null) {
                sendMoneyWifiList = new SendMoneyWifiList(this.context, FragmentQuickSendMoney.sendMoneyWifis);
                dataListView.setAdapter(sendMoneyWifiList);
                dataListView.setSelection(sendMoneyWifiList.getCount() - 1);
                recordCountText.setText("" + FragmentQuickSendMoney.sendMoneyWifis.size());
            } else {
                // Starts a report load only when no rows are cached and no load is already marked
                // as running.
                if (!progressShowing)
                    loadReport();
            }


            return view;
        } catch (Exception e) {
            showToast(e.getMessage());
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the spinner so that it is not left on screen after the fragment is destroyed.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Builds a dialog with no title that shows msg, and sets progressShowing. closeWatching
     * decides whether back or an outside touch may close it; every caller here passes false.
     */
    public void showProgress(Context context, String msg, boolean closeWatching) {
        progressShowing = true;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView textView = mDialog.findViewById(R.id.progress_text);
        textView.setText(msg);
        textView.setVisibility(View.VISIBLE);
        mDialog.setCancelable(closeWatching);
        mDialog.setCanceledOnTouchOutside(closeWatching);
        mDialog.show();
    }


    /**
     * Puts pID and code back to -1 and clears the number, amount and notes; the selected currency
     * and the cached rows are kept.
     */
    void resetForm() {
        pID = -1;
        code = -1;
        accountPhoneInput.setText("");
        amountInput.setText("");
        notesInput.setText("");
        codeTiesInput.setVisibility(View.GONE);
    }

    /**
     * Any exception raised while starting the task is shown as a toast.
     */
    void loadReport() {
        try {
            new LoadJSONDataRpt().execute("");
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }


    // Load JSON Begin
    private class LoadJSONDataRpt extends AsyncTask<String, String, String> {
        /**
         * doInBackground only builds jsonHelper. onPostExecute then posts the request, and its
         * callback replaces the cached rows and rebinds the list. response keeps the raw reply so
         * that the later checks can search it for text.
         */
        String response = null;
        JSONObject json = null;

        @Override
        protected void onPreExecute() {
            // The spinner text names the current agent's trade name.
            showProgress(context, "جاري جلب عمليات تغذية حسابات " + ActivityQuick.cardAgent.getTradeName() + "...", false);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Both branches build a new JSONClass, so each report load uses a fresh helper.
                if (jsonHelper == null) {
                    jsonHelper = new JSONClass(context);
                } else {
                    jsonHelper = null;
                    jsonHelper = new JSONClass(context);
                }

            } catch (Exception e) {
                // On success response stays null; onPostExecute copies it and then replaces it
                // with the server reply.
                response = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String result) {
            try {
                response = result;



                // The report request sends userID, pID, code and userInfo. After a successful
                // send, resetForm has already put pID and code back to -1.
                JSONObject param = new JSONObject();
                param.put("userID", "" + MainActivity.user.getAccountID());
                param.put("pID", pID);
                param.put("code", code);
                param.put("userInfo", "" + MainActivity.user.getUserInfo());
                String url = AnApp.anwar + "GWSQBI";
                jsonHelper.AnServerData(Request.Method.POST, url, param, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String resultss) {
                        response = resultss ;
                try {
                    json = new JSONObject(response);
                    jsonArray = new JSONArray();
                    // The reply must be a JSON object with a GWSQBI entry. getString returns the
                    // text of that value, so both a nested array and a string holding an array
                    // parse here.
                    jsonArray = new JSONArray(json.getString("GWSQBI"));
                } catch (JSONException e) {
                    // On a parse failure, a reply that contains the unauthorized-access phrase
                    // leads to the login screen. Any other reply gives a generic error toast, with
                    // the raw reply appended unless it contains MainActivity.url. The row count is
                    // set to 0 in both cases.
                    if (response.contains("دخول غير مصرح")) {
                        hideProgress();
                        showLoginRequired();
                    } else
                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (response.toString().contains(MainActivity.url) ? "" : "\n" + response));
                    hideProgress();
                    recordCountText.setText("0");
                    return;
                } catch (Exception ee) {
                    showToast("Exception Error :\n Convert Data Error  : \n---_" + ee.getMessage() + "_msg---");
                    hideProgress();
                    recordCountText.setText("0");
                    return;
                }

                try {

                    // The rows are parsed into a new list, which replaces the static list only once
                    // every row has been read.
                    ArrayList<SendMoneyWifi> newWifis = new ArrayList<SendMoneyWifi>();

                    // Each row needs date, amt and d, and takes its logo from the current agent. A
                    // missing key throws and jumps to the catch below, which leaves the cached
                    // list as it was.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        currentJsonObject = jsonArray.getJSONObject(i);


                        SendMoneyWifi reportWifi = new SendMoneyWifi();

                        reportWifi.setTheDate(currentJsonObject.getString("date"));
                        reportWifi.setAmount(currentJsonObject.getDouble("amt"));
                        reportWifi.setDetails(currentJsonObject.getString("d"));
                        reportWifi.setImgLogo(ActivityQuick.cardAgent.getImgLogo());
                        newWifis.add(reportWifi);
                    }

                    // The count shown is the number of rows the server returned.
                    success = jsonArray.length();
                    recordCountText.setText("" + success);
                    sendMoneyWifis = newWifis;
                    sendMoneyWifiList = new SendMoneyWifiList(context, sendMoneyWifis);
                    dataListView.setAdapter(sendMoneyWifiList);

                    hideProgress();
                    // Selecting index getCount() - 1 scrolls the list to its last row.
                    dataListView.setSelection(sendMoneyWifiList.getCount() - 1);

                    hideProgress();
                    // The raw reply is also searched for the unauthorized-access phrase after the
                    // rows have been bound.
                    if (response.contains("دخول غير مصرح")) {
                        showLoginRequired();
                        return;
                    }

                    if (success >= 0) {
                        if (pID > 0 && (lastMessage.toString().replace("\n", " ").toString().contains("بنجاح"))) {
                        }
                    }

                } catch (Exception ee) {
                    hideProgress();
                    showToast("Error onPostExecute :\n" + ee.getMessage().toString());
                }

                    }
        });
        }
            catch (Exception e) {
                recordCountText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
        }
            finally {
                // The finally block runs when onPostExecute itself returns after handing the
                // request to AnServerData, so progressShowing is cleared whether or not the
                // callback has run by then.
                progressShowing = false;
            }

        }

    }
    /**
     * Fetches the currency list with a blocking ServerData call in doInBackground. onPostExecute
     * parses the GetCurResult array, appends each ID and name to lstCur, rebuilds currencies and
     * sets it as the suggestions for currencyInput.
     */
    private class LoadJSONCur extends AsyncTask<String, String, String> {
        String response = null;

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب بيانات العملات...");
        }

        @Override
        protected String doInBackground(String... args) {
            try {

                String url = AnApp.anwar + "GetCur";

                if (jsonHelper == null) {
                    jsonHelper = new JSONClass(context);
                }

                response = jsonHelper.ServerData(url);
            } catch (Exception e) {
                // This error text is not JSON, so onPostExecute hits its JSONException branch and
                // shows the generic server-error toast.
                response = "There's an error, that's all I know right now.. :";
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                JSONObject json = new JSONObject(result);

                json = new JSONObject(result);
                jsonArray = new JSONArray();
                jsonArray = new JSONArray(json.getString("GetCurResult"));

            } catch (JSONException e) {
                if (result.contains("دخول غير مصرح")) {
                    showLoginRequired();
                } else
                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                if (pDialog.isShowing())
                    pDialog.dismiss();
                return;
            } catch (Exception ee) {
                showToast("Exception Error :\n Convert Data Error  : \n---_" + ee.getMessage() + "_msg---");
                showToast("r\n" + result);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                return;
            }

            try {

                success = jsonArray.length();
                Currency cur;
                // lstCur is created only when it is null; the rows are appended to whatever it
                // already holds.
                if (lstCur == null) {
                    lstCur = new ArrayList<>();
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    currentJsonObject = jsonArray.getJSONObject(i);

                    cur = new Currency();
                    cur.setSourceCurID(currentJsonObject.getLong("ID"));
                    cur.setSourceCurName(currentJsonObject.getString("curN"));

                    lstCur.add(cur);
                }

                if (pDialog.isShowing())
                    pDialog.dismiss();

                if (success >= 0) {
                    // currencies is sized to lstCur and filled in the same order, so currencies[i]
                    // is the name of lstCur.get(i).
                    currencies = new String[lstCur.size()];

                    for (int i = 0; i < lstCur.size(); i++) {
                        cur = lstCur.get(i);
                        currencies[i] = cur.getSourceCurName();
                    }

                    currencyInput.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, currencies));
                }
            } catch (Exception ee) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                showToast("Error onPostExecute :\n" + ee.getMessage().toString());
            }

        }
    }
    // Load JSON End

    // Load JSON to Send
    private class LoadJSONSendWifi extends AsyncTask<String, String, String> {
        /**
         * doInBackground only ensures jsonHelper exists; onPostExecute posts the top-up request,
         * and the callback interprets the rows of the SQWB array.
         */
        String response = null;
        JSONObject json = null;

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تغذية حساب ضمن شبكة " + cardAgent.getTradeName() + " ...");
            pDialog.setCancelable(false);
            // The spinner names the agent whose network is being topped up.
            showProgress(context, "جاري تغذية حساب وكيل شبكة " + cardAgent.getTradeName() + " ...", false);


        }

        @Override
        protected String doInBackground(String... args) {
            try {
                if (jsonHelper == null) {
                    jsonHelper = new JSONClass(context);
                }
            } catch (Exception e) {
                response = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                response = result ;

                // The request carries the validated accountPhone, amount and notes along with pID
                // and code; the currency is sent as ID 1 with an empty name.
                JSONObject param = new JSONObject();
                param.put("userID", "" + MainActivity.user.getAccountID());
                param.put("pID", pID);
                param.put("code", code);
                param.put("accountPhone", accountPhone);
                param.put("Amount", amount);
                param.put("currencyID", 1);
                param.put("currencyName", "");

                param.put("notes", notes);
                param.put("userInfo", "" + MainActivity.user.getUserInfo());
                String url = AnApp.anwar + "SQWB";

                jsonHelper.AnServerData(Request.Method.POST, url, param, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String resultss) {
                        response = resultss ;
                        try {
                            json = new JSONObject(response);
                            jsonArray = new JSONArray();
                            // As in the report, the array is read from the entry named after the
                            // endpoint.
                            jsonArray = new JSONArray(json.getString("SQWB"));

                        } catch (JSONException e) {
                            if (response.contains("دخول غير مصرح")) {
                                hideProgress();
                                showLoginRequired();
                            } else
                                showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"+ (response.toString().contains(MainActivity.url)?"":"\n"+response));
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            return;
                        } catch (Exception ee) {
                            showToast("Exception Error :\n Convert Data Error  : \n---_" + ee.getMessage() + "_msg---");

                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            return;
                        }


                        try {

                            success = jsonArray.length();
                            lastMessage = "";


                            // Only the last row counts: with two rows, pID and lastMessage hold
                            // the second row's ID and notes.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJsonObject = jsonArray.getJSONObject(i);
                                pID = currentJsonObject.getLong("ID");
                                lastMessage = currentJsonObject.getString("notes");
                            }
                            hideProgress();
                            // An unauthorized-access phrase in the notes leads to the login screen
                            // before any result is shown.
                            if (lastMessage.toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {

                                showLoginRequired();
                                return;
                            }

                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();

                            // With rows present, notes that contain the success word show a toast
                            // and lower the local balance by the amount; for example, 5000 - 1200
                            // leaves 3800, which is copied to ActivityQuickService.cardAgent. Any
                            // other notes are shown in the message dialog. An empty array shows
                            // nothing beyond closing the spinner.
                            if (success > 0) {
                                if (lastMessage.toString().replace("\n", " ").toString().contains("بنجاح")) {
                                    showToast(lastMessage);
                                    cardAgent.setBalance( cardAgent.getBalance() - amount);
                                    ActivityQuickService.cardAgent.setBalance(cardAgent.getBalance());
                                    // Resetting first means the following report request is sent
                                    // with pID and code back at -1.
                                    resetForm();
                                    loadReport();
                                } else {
                                    showMessageDialog(lastMessage);
                                }
                            }

                        } catch (Exception ee) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ee.getMessage().toString());
                        }
                    }
                });



            } catch (Exception e) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }

        }



    }
    // Start Load JSONSearch Begin
    private class LoadJSONSearch extends AsyncTask<String, String, String> {
        /**
         * Checks the beneficiary number in accountPhone against the server with the SN endpoint
         * and shows the server's notes in the message dialog. The ID of the last row is kept in
         * pID, and that pID is sent with the next send request unless resetForm runs first.
         */
        String response = null;
        JSONObject json = null;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري التحقق من بيانات رقم حساب المستفيد...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري التحقق من بيانات رقم حساب المستفيد...", false);

        }

        @Override
        protected String doInBackground(String... args) {
            try {
                if (jsonHelper == null) {
                    jsonHelper = new JSONClass(context);
                }


            } catch (Exception e) {
                response = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                response = result ;

                JSONObject param = new JSONObject();
                param.put("userID", "" + MainActivity.user.getAccountID());
                param.put("pID", pID);
                param.put("code", code);
                // The number is sent under accountNo, not under the accountPhone key that the send
                // request uses.
                param.put("accountNo", accountPhone);
                param.put("userInfo", "" + MainActivity.user.getUserInfo());
                String url = AnApp.anwar + "SN";
                jsonHelper.AnServerData(Request.Method.POST, url, param, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String resultss) {
                        response = resultss ;
                        try {
                            json = new JSONObject(response);
                            jsonArray = new JSONArray();
                            jsonArray = new JSONArray(json.getString("SN"));
                        } catch (JSONException e) {
                            if (response.contains("دخول غير مصرح")) {
                                showLoginRequired();
                            } else
                                showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            return;
                        } catch (Exception ee) {
                            showToast("Exception Error :\n Convert Data Error  : \n---_" + ee.getMessage() + "_msg---");
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            return;
                        }

                        try {

                            success = jsonArray.length();


                            // An empty array shows the whole raw reply in the message dialog,
                            // unless the reply contains the unauthorized-access phrase.
                            if (success <= 0) {
                                lastMessage = response;
                                if (lastMessage.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                    showLoginRequired();

                                } else {
                                    hideProgress();
                                    showMessageDialog(lastMessage);
                                }
                                return;
                            }

                            // As with sending, the ID and notes of the last row win.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJsonObject = jsonArray.getJSONObject(i);
                                pID = currentJsonObject.getLong("ID");
                                lastMessage = currentJsonObject.getString("notes");
                            }

                            if (lastMessage.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                showLoginRequired();
                                return;
                            }

                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showMessageDialog(lastMessage);
                        } catch (Exception ee) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ee.getMessage().toString());
                        }


                    }
                });

            } catch (Exception e) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }

        }

    }
    /**
     * Sends money by building a request path from slash-separated values and calling ServerData in
     * the background. onPostExecute reads the SendMoneyResult array, shows the notes of the last
     * row, and resets the form when they contain the success word.
     */
    private class LoadJSONSendCustomer extends AsyncTask<String, String, String> {
        String response = null;

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تحويل المبلغ...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري تحويل المبلغ...", false);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // The number and amount are inserted as typed, while the notes have their spaces
                // turned into "+" ("a b" becomes "a+b"). The currency segments are fixed to ID 1
                // and its name. If notes is still null, the exception is caught and response holds
                // the error text.
                String url = AnApp.anwar + "SendMoney/" + MainActivity.user.getAccountID() + "/" + pID + "/" + code + "/"
                        + accountPhoneInput.getText().toString() + "/" + amountInput.getText().toString()
                        + "/1/ريال+يمني/" + notes.replace(" ", "+") + "/" + MainActivity.user.getUserInfo();

                if (jsonHelper == null) {
                    jsonHelper = new JSONClass(context);
                }

                response = jsonHelper.ServerData(url);
            } catch (Exception e) {
                response = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                JSONObject json = new JSONObject(result);

                jsonArray = new JSONArray();
                jsonArray = new JSONArray(json.getString("SendMoneyResult"));

            } catch (JSONException e) {
                if (result.contains("دخول غير مصرح")) {
                    hideProgress();
                    showLoginRequired();
                } else
                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                return;
            } catch (Exception ee) {
                showToast("Exception Error :\n Convert Data Error  : \n---_" + ee.getMessage() + "_msg---");
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                return;
            }

            try {

                success = jsonArray.length();
                lastMessage = "";


                for (int i = 0; i < jsonArray.length(); i++) {
                    currentJsonObject = jsonArray.getJSONObject(i);

                    pID = currentJsonObject.getLong("ID");
                    lastMessage = currentJsonObject.getString("notes");

                }
                // An unauthorized-access phrase in the last notes leads to the login screen, and
                // the spinners are left for showLoginRequired to handle.
                if (lastMessage.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                    showLoginRequired();
                    return;
                }

                if (pDialog.isShowing())
                    pDialog.dismiss();

                hideProgress();


                // Unlike LoadJSONSendWifi, a successful transfer here always shows the message
                // dialog, and it neither changes the agent balance nor reloads the report.
                if (success > 0) {
                    showMessageDialog(lastMessage);

                    if (lastMessage.toString().replace("\n", " ").toString().contains("بنجاح")) {
                        resetForm();
                    }
                }

            } catch (Exception ee) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ee.getMessage().toString());
            }

        }



    }
    // Load JSON Send Money End
}
