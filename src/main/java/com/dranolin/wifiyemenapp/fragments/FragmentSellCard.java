/*
 * Runs a screen for selling cards of the agent held in ActivityCardAgentWifi.cardAgent and for
 * listing that agent's past sales. Tapping the refresh image starts LoadJSONDataCard, which posts
 * to "ACT", fills the card-type spinner and then chains into LoadJSONDataRpt, which posts to "GCS"
 * and fills the sales list. The sell button checks the network, the selected card type and the
 * customer phone, then opens a confirmation dialog whose OK button runs LoadJSONSellCard against
 * "SC". A completed sale lowers the agent balance, clears the phone field and reloads the report.
 * The views, the lists and the agent live in static fields, so a later fragment instance can show
 * the cached data.
 */
package com.dranolin.wifiyemenapp.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dranolin.wifiyemenapp.ActivityCardAgent;
import com.dranolin.wifiyemenapp.ActivityCardAgentWifi;
import com.dranolin.wifiyemenapp.AnApp;
import com.dranolin.wifiyemenapp.CardAgent;
import com.dranolin.wifiyemenapp.CardSellList;
import com.dranolin.wifiyemenapp.CardType;
import com.dranolin.wifiyemenapp.ContactInfo;
import com.dranolin.wifiyemenapp.ContactInfoList;
import com.dranolin.wifiyemenapp.JSONClass;
import com.dranolin.wifiyemenapp.MainActivity;
import com.dranolin.wifiyemenapp.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each AsyncTask here only prepares the connector in doInBackground. The request itself is issued
 * from onPostExecute on the main thread, and the reply is handled in the connector's callback,
 * which also closes the progress dialog.
 */
public class FragmentSellCard extends Fragment {
    /**
     * Card types of the current agent, in the same order as the spinner. The spinner listener
     * indexes it by position, so it is only replaced together with a new spinner adapter. It is
     * set to null when the fragment is created for a different agent.
     */
    public static ArrayList<CardType> lstCardType;
    /**
     * Follows the spinner selection and becomes null on onNothingSelected. The sell button refuses
     * while it is null, and LoadJSONSellCard reads the agent fields, the card fields and the cost
     * from it.
     */
    private CardType cardType = null;
    public static CardTypeListArray cardTypeList;
    /**
     * These static views are reassigned on every onCreateView, so they point at the views of the
     * most recently created fragment instance.
     */
    static Spinner spCardType;
    Context context;
    static ImageView imgRCard;
    ImageView imgContact;
    /**
     * Created lazily by onCreateView and by the sell and report tasks. LoadJSONDataCard builds a
     * fresh one on every run.
     */
    JSONClass serverConnector;
    JSONObject currentItem = null;
    /**
     * Shared by all three request callbacks. Each callback reassigns it from its own reply before
     * reading it.
     */
    JSONArray responseArray;
    private Dialog mDialog;
    static ListView lstVData;
    static TextView txtCountRecord;
    static EditText eTxtCustomerNo;
    /**
     * Captured when the sell button is pressed and sent as "tellNo". It is empty when the phone
     * field is blank.
     */
    String customerPhone = "";
    /**
     * True from showProgress until hideProgress. The refresh image ignores taps while it is set.
     */
    boolean busy = false;
    boolean connected = false;
    /**
     * Sent unchanged as "code" in every request body. No method here assigns it.
     */
    long code = -1;
    /**
     * Sent as "pID" in every request. The sale callback overwrites it with the ID of the last
     * reply row, and it keeps that value for later card and report requests.
     */
    long productId = -1;
    /**
     * Holds the row count of the most recently parsed reply.
     */
    private int success = 0;
    /**
     * Server message from the last sale reply. It is reset to empty before each sale reply is
     * read.
     */
    String notes = "";
    /**
     * Sales report rows of the current agent, set only after a whole report reply has parsed. It
     * is dropped to null when the agent changes.
     */
    public static ArrayList<CardType> lst;
    /**
     * Agent whose data the static lists currently hold. On create it is compared by ID with
     * ActivityCardAgentWifi.cardAgent to decide whether the cached lists are stale.
     */
    public static CardAgent cardAgent;
    public static CardSellList customerList;
    /**
     * Read and then cleared only in onCreate.
     */
    public static boolean isClicked;
    /**
     * The single open contact picker. showContactPicker cancels a showing one before it builds a
     * new one.
     */
    AlertDialog contactDialog = null;

    /**
     * Shows the unauthorized-access message, then starts the login screen by its intent action. A
     * failure to start it is reported as a toast with the exception text.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent logInt = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            startActivity(logInt);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Formats with the US locale, so grouping always uses a comma and decimals use a dot whatever
     * the device locale is. The pattern allows up to four decimals and drops trailing zeros:
     * 1500.5 gives "1,500.5" and 2000 gives "2,000".
     */
    String formatAmount(double amount) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(amount);
    }

    /**
     * Builds a dialog listing every contact, with a search box on top. Choosing a suggestion or
     * tapping a list row writes that contact's number, without spaces, into phoneInput and closes
     * the dialog. Any exception while building the dialog is swallowed, so nothing opens.
     */
    void showContactPicker(final EditText phoneInput, String customerName, final ArrayList<ContactInfo> lstCustomer) {
        try {
            final ContactInfoList lstAdapterContact = new ContactInfoList(context, lstCustomer);
            if (contactDialog != null && contactDialog.isShowing()) {
                contactDialog.cancel();
                contactDialog = null;
            } else {
                contactDialog = null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View contactLayout = LayoutInflater.from(context).inflate(R.layout.an_contact_activity, null);
            TextView txtTitle = (TextView) contactLayout.findViewById(R.id.txtCountRecords);
            // The header shows the full contact count, not a filtered count.
            txtTitle.setText(lstCustomer.size() + "");
            final AutoCompleteTextView eTxtSearch = (AutoCompleteTextView) contactLayout.findViewById(R.id.eTxtSearch);
            final ListView lstVCustomer = (ListView) contactLayout.findViewById(R.id.lstVData);
            eTxtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The suggestion is a plain string, so the matching contact is found by
                        // rebuilding "name number" for each entry and comparing. The first equal
                        // entry wins, and when none matches the dialog stays open.
                        String selectCustomer = parent.getItemAtPosition(position).toString();
                        boolean find = false;
                        for (int i = 0; i < lstCustomer.size(); i++) {
                            if (selectCustomer.equals(lstCustomer.get(i).getName() + " " + lstCustomer.get(i).getNumber())) {
                                lstVCustomer.setSelection(i);
                                // Spaces are removed before the number is written, so "777 123
                                // 456" becomes "777123456".
                                phoneInput.setText(lstCustomer.get(i).getNumber().replace(" ", ""));
                                find = true;
                                break;
                            } else
                                find = false;

                        }
                        if (find) {
                            contactDialog.cancel();
                        }
                    } catch (Exception e) {

                    }
                }
            });
            lstVCustomer.setAdapter(lstAdapterContact);

            lstVCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Rows of this list are ContactInfo objects supplied by ContactInfoList,
                        // so the cast reads the contact directly.
                        ContactInfo customerInfo = (ContactInfo) parent.getItemAtPosition(position);
                        phoneInput.setText(customerInfo.getNumber().replace(" ", ""));
                        contactDialog.cancel();
                    } catch (Exception e) {
                    }
                }
            });
            // The suggestions come from the adapter's name list, and the comparison above relies
            // on them.
            eTxtSearch.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, lstAdapterContact.GetCustomerListName()));
            // A tap on the search field opens the whole suggestion list, without any typing
            // needed.
            eTxtSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eTxtSearch.showDropDown();
                }
            });
            builder.setView(contactLayout);
            contactDialog = builder.create();
            contactDialog.setCancelable(true);
            contactDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Shows a custom dialog with the message, an OK button, an optional cancel button and a share
     * icon. The back key and outside taps cannot close it, so the user must choose. kind selects
     * the OK action: only 1 (sell card) is handled, and any other value shows an error toast. The
     * dialog is kept in confirmDialog so its buttons can close it.
     */
    void showConfirmDialog(final String msg, boolean showCancel, final int kind) {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = layout.findViewById(R.id.txtMessage);
            Button btnAlertOK = layout.findViewById(R.id.btnOK);
            Button btnAlertCancel = layout.findViewById(R.id.btnCancel);

            if (!showCancel) {
                btnAlertCancel.setVisibility(View.GONE);
            } else {
                btnAlertCancel.setVisibility(View.VISIBLE);
            }


            ImageView imgSend = layout.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Shares the app name followed by the message through the system chooser
                        // as plain text.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + msg);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }

                }
            });
            btnAlertCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only closes the dialog. No request is sent.
                    confirmDialog.cancel();
                }
            });
            btnAlertOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        switch (kind) {
                            case 1://sell card
                                // The sale task starts before the dialog closes. Its onPreExecute
                                // opens the progress dialog and marks the fragment busy.
                                new LoadJSONSellCard().execute("");
                                break;
                            default:
                                showToast("خيار خاطئ");
                                break;
                        }
                        confirmDialog.cancel();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            txtMessage.setText(msg);
            alertBuilder.setView(layout);
            confirmDialog = alertBuilder.create();
            // Not cancelable, so the sale starts only through OK.
            confirmDialog.setCancelable(false);
            confirmDialog.show();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    void showToast(final String msg) {
        try {
            View toastView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast, null);
            TextView txtToast = (TextView) toastView.findViewById(R.id.txtToastMsg);
            txtToast.setText(msg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastView);
            toast.show();
        } catch (Exception e) {
            // Falls back to a plain toast that carries the error text when the custom layout
            // cannot be inflated or shown.
            Toast.makeText(context, "Show Toast Error :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        // Closes any progress dialog before the fragment is destroyed, so the dialog does not stay
        // on screen after it.
        hideProgress();
        super.onDestroy();
    }

    public void showProgress(Context context, String msg, boolean isCancelable) {
        // the first load starts in onCreate, before onCreateView has bound the list
        if (lstVData != null)
            lstVData.setVisibility(View.GONE);// ListView
        busy = true;
        // Each call builds a new dialog and stores it in mDialog, which hideProgress later
        // dismisses.
        mDialog = new Dialog(context);
        // no title for the dialog
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView tv = (TextView) mDialog.findViewById(R.id.progress_text);
        tv.setText(msg);
        tv.setVisibility(View.VISIBLE);
        // Every caller in this class passes false, so the progress dialog cannot be dismissed by
        // the user while a request runs.
        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(isCancelable);
        mDialog.show();
    }

    public void hideProgress() {
        // mDialog is nulled after it is dismissed, so repeated hideProgress calls dismiss it only
        // once.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // Shows the list again and clears busy, undoing showProgress.
        lstVData.setVisibility(View.VISIBLE);// ListView
        busy = false;
    }

    /**
     * Starts the full refresh: the card types first, then the sales report chained from their
     * callback.
     */
    void loadCardTypes() {
        try {
            new LoadJSONDataCard().execute("");
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Reloads only the sales report. It is called after card types load and after a completed
     * sale.
     */
    void loadSellReport() {
        try {
            new LoadJSONDataRpt().execute("");
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Sells the selected card: it posts the user, agent, card type and customer phone to "SC",
     * reports the server notes, and on success adjusts the cached agent balance and reloads the
     * report.
     */
    private class LoadJSONSellCard extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject response = null;

        /**
         * The returned value is null unless constructing the connector threw. onPostExecute then
         * sends the request anyway.
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                if (serverConnector == null) {
                    serverConnector = new JSONClass(context);
                }
            } catch (Exception ex) {
                result = "There's an error, that's all I know right now.. :";
            }
            return result;
        }


        @Override
        protected void onPostExecute(String res) {
            result = res;
            try {
                // The body combines the logged-in user, the current productId and code, the
                // selected card type with its agent fields, and the captured phone.
                JSONObject sendObj = new JSONObject();
                sendObj.put("userID", MainActivity.user.getAccountID() + "");
                sendObj.put("pID", productId);
                sendObj.put("code", code);
                sendObj.put("agentID", cardType.getAgentID());
                sendObj.put("agentAccountID", cardType.getAgentAccountID());
                sendObj.put("agentName", cardType.getAgentName());
                sendObj.put("cardTypeID", cardType.getID());
                sendObj.put("cardTypeName", cardType.getCardType());
                sendObj.put("tellNo", customerPhone);
                sendObj.put("userInfo", MainActivity.user.getUserInfo() + "");
                // The URL is the AnApp prefix plus "SC". The reply carries its result array under
                // the same key, "SC".
                String url = AnApp.anwar + "SC";
                serverConnector.AnServerData(Request.Method.POST, url, sendObj, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String res) {
                        result = res;

                        try {
                            // A reply that is not JSON or has no "SC" key raises JSONException.
                            // The raw text is then checked for the known server messages:
                            // unauthorized access opens the login screen, "operation has been
                            // requested" is shown as is, and anything else gives the generic
                            // connection error.
                            response = new JSONObject(result);
                            responseArray = new JSONArray();
                            responseArray = new JSONArray(response.getString("SC"));
                        } catch (JSONException e) {
                            try {
                                if (result.contains("دخول غير مصرح"))// unauthorized access
                                {
                                    hideProgress();
                                    redirectToLogin();
                                    hideProgress();
                                    return;
                                } else if (result.contains("لقد تم طلب تنفيذ العملية")) { //Operation has been requested
                                    showToast("لقد تم طلب تنفيذ العملية");
                                    hideProgress();
                                    return;
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                    hideProgress();
                                    return;
                                }

                            } catch (Exception ex) {
                                busy = false;
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                                return;
                            }
                        } catch (Exception e) {
                            // Other exceptions, such as a null reply, show the conversion error
                            // and close the progress dialog.
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                hideProgress();
                                return;
                            } catch (Exception ex) {
                                busy = false;
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                                return;
                            }
                        }

                        // Only the last element's ID and notes are kept. A positive productId
                        // marks a completed sale. An empty array leaves productId as it was
                        // before this request and notes empty.
                        try {
                            success = responseArray.length();
                            notes = "";
                            for (int i = 0; i < responseArray.length(); i++) {
                                currentItem = responseArray.getJSONObject(i);
                                productId = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");
                            }
                            // The progress dialog closes before the notes are shown, and the notes
                            // are shown even when empty.
                            hideProgress();
                            showToast(notes);
                            // success is an array length: an empty response changes nothing.
                            if (success > 0) {
                                if (productId > 0) {
                                    // The cost is deducted locally. For example, a balance of
                                    // 10000 with a cost of 800 becomes 9200. The new balance is
                                    // copied to the first agent in ActivityCardAgent.lst with the
                                    // same ID, and that list's adapter is refreshed.
                                    ActivityCardAgentWifi.cardAgent.setBalance(ActivityCardAgentWifi.cardAgent.getBalance() - cardType.getCostAmount());
                                    for (int i = 0; i < ActivityCardAgent.lst.size(); i++) {
                                        if (ActivityCardAgent.lst.get(i).getID() == ActivityCardAgentWifi.cardAgent.getID()) {
                                            ActivityCardAgent.lst.get(i).setBalance(ActivityCardAgentWifi.cardAgent.getBalance());
                                            ActivityCardAgent.customerList.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                                // Notes containing the word for "successfully" also count as
                                // success, even without a positive ID. In both cases the phone
                                // field is cleared and the report is reloaded.
                                if (notes.toString().replace("\n", " ").toString().contains("بنجاح") || productId > 0) {
                                    eTxtCustomerNo.setText("");
                                    loadSellReport();
                                }
                            }
                        } catch (Exception e) {
                            busy = false;
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());

                        }

                    }


                });
            } catch (Exception ex) {
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());

            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground and reads cardType, which the sell
            // button has already checked is not null.
            showProgress(context, "جاري عملية بيع كرت " + cardType.getAgentName() + " للزبون...", false);

        }

    }

    /**
     * Loads the card types of cardAgent from "ACT". On success it replaces lstCardType and the
     * spinner adapter, then chains into the sales report.
     */
    private class LoadJSONDataCard extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject response = null;

        @Override
        protected String doInBackground(String... params) {

            try {
                if (serverConnector == null) {
                    serverConnector = new JSONClass(context);
                } else {
                    serverConnector = null;
                    serverConnector = new JSONClass(context);
                }
            } catch (Exception ex) {
                result = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return result;
        }


        /**
         * Every run builds a new connector in doInBackground, even when one exists, and the
         * request uses that one.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String res) {
            result = res;
            try {
                JSONObject sendObj = new JSONObject();
                sendObj.put("userID", MainActivity.user.getAccountID() + "");
                // The card-type request also carries pID and code, with whatever values the last
                // sale left.
                sendObj.put("pID", productId);
                sendObj.put("code", code);
                sendObj.put("agentID", cardAgent.getID());
                sendObj.put("agentName", cardAgent.getTradeName());
                sendObj.put("userInfo", MainActivity.user.getUserInfo() + "");
                String url = AnApp.anwar + "ACT";
                serverConnector.AnServerData(Request.Method.POST, url, sendObj, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String res) {
                        result = res;

                        try {
                            response = new JSONObject(result);
                            responseArray = new JSONArray();
                            responseArray = new JSONArray(response.getString("ACT"));
                        } catch (JSONException e) {
                            try {
                                hideProgress();
                                // The progress dialog closes first, then the unauthorized check
                                // sends the user to login.
                                if (result.contains("دخول غير مصرح"))//unauthorized access
                                {
                                    redirectToLogin();
                                } else {
                                    // The raw reply is added to the generic error unless it
                                    // contains MainActivity.url, so a reply that includes the
                                    // server address is not shown.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" + (!result.toString().contains(MainActivity.url) ? "\n" + result : ""));
                                }
                                // An unparsed reply resets the shown record count to 0.
                                txtCountRecord.setText("0");
                                return;
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                                return;
                            }
                        } catch (Exception e) {
                            try {
                                hideProgress();
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                txtCountRecord.setText("0");
                                return;
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                                return;
                            }
                        }

                        try {
                            success = responseArray.length();
                            // The rows are parsed into a new list, which replaces the static
                            // lstCardType only once every row has been read; the adapter below is
                            // then rebuilt from it.
                            ArrayList<CardType> newCardTypes = new ArrayList<>();
                            for (int i = 0; i < responseArray.length(); i++) {
                                // Each row gives the ID, the type, size, hours and days texts, the
                                // cost, the amount and the hide flag.
                                currentItem = responseArray.getJSONObject(i);
                                CardType cT = new CardType();
                                cT.setID(currentItem.getLong("ID"));
                                cT.setCardType(currentItem.getString("t"));
                                cT.setCardSize(currentItem.getString("s"));
                                cT.setHourTime(currentItem.getString("h"));
                                cT.setDays(currentItem.getString("d"));
                                cT.setCostAmount(currentItem.getDouble("cost"));
                                cT.setAmount(currentItem.getDouble("amt"));
                                // The agent name, IDs and logo come from cardAgent, not from the
                                // reply.
                                cT.setAgentName(cardAgent.getTradeName());
                                cT.setAgentID(cardAgent.getID());
                                cT.setAgentAccountID(cardAgent.getAccountID());
                                cT.setImgLogo(cardAgent.getImgLogo());
                                // The hide flag decides whether the sell button requires a
                                // customer phone for this type.
                                cT.setHideCardPass(currentItem.getBoolean("hide"));
                                newCardTypes.add(cT);
                            }
                            lstCardType = newCardTypes;
                            cardTypeList = new CardTypeListArray(context, R.layout.list_card_wifi, lstCardType);
                            // The spinner listener reads lstCardType by position, so the list is
                            // assigned before this adapter is set.
                            spCardType.setAdapter(cardTypeList);
                            hideProgress();
                            // This check runs only after the reply has parsed as JSON with the
                            // "ACT" key.
                            if (result.contains("دخول غير مصرح"))// unauthorized access
                            {
                                redirectToLogin();
                                return;
                            }
                            // success is an array length, so the report load follows every parsed
                            // reply, even an empty one.
                            if (success >= 0) {
                                loadSellReport();
                            }
                        } catch (Exception e) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());

                        }

                    }


                });
            } catch (Exception ex) {
                // A failure while building or sending the request resets the count, closes the
                // progress dialog and reports the error.
                txtCountRecord.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());

            }
        }

        @Override
        protected void onPreExecute() {
            // Uses cardAgent, which onCreate and onCreateView set from ActivityCardAgentWifi.
            showProgress(context, "جاري جلب بيانات فئات كروت " + cardAgent.getTradeName() + "...", false);

        }

    }

    /**
     * Loads the sales made for ActivityCardAgentWifi.cardAgent from "GCS" and shows them in
     * lstVData with their count.
     */
    private class LoadJSONDataRpt extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject response = null;

        @Override
        protected String doInBackground(String... params) {

            try {
                if (serverConnector == null) {
                    serverConnector = new JSONClass(context);
                }
            } catch (Exception ex) {
                result = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return result;
        }


        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String res) {
            try {
                result = res;
                JSONObject sendObj = new JSONObject();
                sendObj.put("userID", MainActivity.user.getAccountID() + "");
                sendObj.put("pID", productId);
                sendObj.put("code", code);
                sendObj.put("agentID", ActivityCardAgentWifi.cardAgent.getID());
                sendObj.put("agentName", ActivityCardAgentWifi.cardAgent.getTradeName());
                // date1 is always sent as an empty string.
                sendObj.put("date1", "");
                sendObj.put("userInfo", MainActivity.user.getUserInfo() + "");
                String url = AnApp.anwar + "GCS";
                serverConnector.AnServerData(Request.Method.POST, url, sendObj, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String res) {
                        result = res;

                        try {
                            response = new JSONObject(result);
                            responseArray = new JSONArray();
                            // Error handling follows the card-type task: unauthorized opens login,
                            // other failures show the generic error and reset the count to 0.
                            responseArray = new JSONArray(response.getString("GCS"));
                        } catch (JSONException e) {
                            try {
                                hideProgress();
                                if (result.contains("دخول غير مصرح"))// unauthorized access
                                {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (!result.toString().contains(MainActivity.url) ? "\n" + result : ""));
                                }
                                hideProgress();
                                txtCountRecord.setText("0");
                                return;
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                                return;
                            }
                        } catch (Exception e) {
                            try {
                                hideProgress();
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                hideProgress();
                                txtCountRecord.setText("0");
                                return;
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                                return;
                            }
                        }

                        try {
                            // The rows are parsed into a new list first, so a row that fails leaves
                            // the count, the list and the shown adapter as they were.
                            ArrayList<CardType> newList = new ArrayList<>();
                            for (int i = 0; i < responseArray.length(); i++) {
                                currentItem = responseArray.getJSONObject(i);
                                CardType cT = new CardType();
                                cT.setID(currentItem.getLong("ID"));
                                cT.setCardType(currentItem.getString("t"));
                                cT.setCardSize(currentItem.getString("s"));
                                cT.setHourTime(currentItem.getString("h"));
                                cT.setDays(currentItem.getString("d"));
                                cT.setCostAmount(currentItem.getDouble("cost"));
                                cT.setAmount(currentItem.getDouble("amt"));
                                // Report rows add the "up" and "u" fields, which the card-type
                                // rows lack.
                                cT.setCardUserPass(currentItem.getString("up"));
                                cT.setUserAdd(currentItem.getString("u"));
                                cT.setAgentName(ActivityCardAgentWifi.cardAgent.getTradeName());
                                cT.setAgentID(ActivityCardAgentWifi.cardAgent.getID());
                                cT.setAgentAccountID(ActivityCardAgentWifi.cardAgent.getAccountID());
                                cT.setImgLogo(ActivityCardAgentWifi.cardAgent.getImgLogo());
                                newList.add(cT);
                            }
                            // The record count shown is the number of rows in this reply.
                            success = responseArray.length();
                            txtCountRecord.setText("" + success);
                            lst = newList;
                            customerList = new CardSellList(context, lst);
                            lstVData.setAdapter(customerList);
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, customerList.GetCardTypeListName());
                            // The position passed is the last row.
                            lstVData.setSelection(customerList.getCount() - 1);
                            hideProgress();
                            if (result.contains("دخول غير مصرح")) { //unauthorized access
                                redirectToLogin();
                                return;
                            }
                            if (success >= 0) {
                                String operationCode = productId > 0 || notes.toString().replace("\n", " ").toString().contains("بنجاح") ? result : "";
                            }
                        } catch (Exception e) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());

                        }

                    }


                });
            } catch (Exception ex) {
                txtCountRecord.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            } finally {
                // Clears busy whether or not building the request threw. hideProgress in the
                // callback also clears it.
                busy = false;
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress text names ActivityCardAgentWifi.cardAgent, the same agent the request
            // uses.
            showProgress(context, "جاري جلب عمليات بيع كروت " + ActivityCardAgentWifi.cardAgent.getTradeName() + "...", false);
        }

    }

    /**
     * Drops the cached lists when the agent changed, records the current agent, starts a load when
     * isClicked asks for one, and binds any cached lists to the static views left by an earlier
     * instance. Any exception is swallowed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = getContext();
            // Agents are compared by ID. For example, lists cached for agent 5 are cleared when
            // agent 7 is now selected, so another agent's data is never shown.
            if (cardAgent != null && cardAgent.getID() != ActivityCardAgentWifi.cardAgent.getID()) {
                lstCardType = null;
                lst = null;
            }
            cardAgent = ActivityCardAgentWifi.cardAgent;
            // isClicked is a one-shot flag reset at the end of this method, so only the first
            // creation after it is set triggers a load, and only when no sales list is cached.
            if (isClicked && lst == null)
                loadCardTypes();
            // spCardType is the static spinner of an earlier view. On the first creation it is not
            // bound yet.
            if (lstCardType != null) {
                cardTypeList = new CardTypeListArray(context, R.layout.list_card_wifi, lstCardType);
                spCardType.setAdapter(cardTypeList);
            }
            // lstVData is checked here because onCreate runs before onCreateView binds the views.
            if (lst != null && lstVData != null) {
                customerList = new CardSellList(context, lst);
                lstVData.setAdapter(customerList);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, customerList.GetCardTypeListName());
                lstVData.setSelection(customerList.getCount() - 1);
                txtCountRecord.setText(lst.size() + "");
            }
            isClicked = false;
        } catch (Exception ex) {

        }
    }

    /**
     * Inflates the layout, binds the static views, wires the refresh, contact and sell handlers,
     * and shows any cached lists. It returns null after a toast when anything throws.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        context = getContext();
        try {
            if (cardAgent != null && cardAgent.getID() != ActivityCardAgentWifi.cardAgent.getID()) {
                lstCardType = null;
                lst = null;
            }
            cardAgent = ActivityCardAgentWifi.cardAgent;
            if (serverConnector == null)
                serverConnector = new JSONClass(context);
            view = inflater.inflate(R.layout.fragment_sell_card, container, false);
            imgRCard = (ImageView) view.findViewById(R.id.imgRCard);
            // Tints the refresh image with the primary colour.
            int bkColor = context.getResources().getColor(R.color.colorPrimary);
            imgRCard.setColorFilter(bkColor, PorterDuff.Mode.SRC_ATOP);
            spCardType = (Spinner) view.findViewById(R.id.spCardType);
            spCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position indexes lstCardType, which was used to build the spinner
                    // adapter.
                    cardType = lstCardType.get(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    cardType = null;
                }
            });

            btnSellCard = (Button) view.findViewById(R.id.btnSellCard);
            lstVData = (ListView) view.findViewById(R.id.lstVData);
            txtCountRecord = (TextView) view.findViewById(R.id.txtCountRecords);
            eTxtCustomerNo = (EditText) view.findViewById(R.id.eTxtCustomNo);
            imgRCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The busy guard keeps taps from starting a second load while one is in
                        // progress.
                        if (busy) return;
                        loadCardTypes();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            imgContact = view.findViewById(R.id.imgContact);
            imgContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A null contact list means the contacts were not read, and the message
                        // tells the user that contacts access was not granted.
                        if (ActivityCardAgentWifi.lstContact == null) {
                            showToast("لم تقم بمنح التطبيق صلاحية الوصول إلى جهات الإتصال لذلك لن تتمكن من عملية البحث عن رقم زبون مسجل في بيانات جهات الإتصال الخاصة بك");
                            return;
                        }
                        showContactPicker(eTxtCustomerNo, "", ActivityCardAgentWifi.lstContact);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnSellCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // The user counts as connected when either the mobile or the Wi-Fi network
                        // reports CONNECTED.
                        ConnectivityManager cm =
                                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            //we are connected to a network
                            connected = true;
                        } else
                            connected = false;

                        // Without a network the sale stops here, before any dialog opens.
                        if (connected == false) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }
                        // A card type must be selected. For card types with a hidden password, a
                        // customer phone is required, since the customer is the one notified of
                        // the card number.
                        if (cardType == null) {
                            showToast("عفواً ، قم باختيار فئة الباقة");
                            return;
                        }
                        if (cardType.isHideCardPass() && eTxtCustomerNo.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإدخـال رقم هاتف الزبون الذي سيتم إشعاره برقم الكرت للباقة : "+cardType.getCardType());
                            eTxtCustomerNo.requestFocus();
                            return;
                        }
                        // The trimmed phone is stored, or an empty string when the field is blank.
                        customerPhone = !eTxtCustomerNo.getText().toString().trim().equals("") ? eTxtCustomerNo.getText().toString().trim() : "";
                        // The confirmation text names the agent and the card type and shows the
                        // value and the cost through formatAmount, so an amount of 1000 reads
                        // "1,000".
                        String msg = "رسالة تأكيد بيع كرت " + cardType.getAgentName() + "\n" + cardType.getCardType() + "\nقيمة الكرت :" + formatAmount(cardType.getAmount()) + " ريال\n" + "التكلفة عليكم :" + formatAmount(cardType.getCostAmount()) + " ريال";
                        // Kind 1 makes the OK button run LoadJSONSellCard.
                        showConfirmDialog(msg, true, 1);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            // Restores the spinner from the cached card types when the view is recreated.
            if (lstCardType != null) {
                cardTypeList = new CardTypeListArray(context, R.layout.list_card_wifi, lstCardType);
                spCardType.setAdapter(cardTypeList);
            }
            // Restores the sales list, the count and the last-row scroll position from the cached
            // report rows.
            if (lst != null) {
                customerList = new CardSellList(context, lst);
                lstVData.setAdapter(customerList);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, customerList.GetCardTypeListName());
                lstVData.setSelection(customerList.getCount() - 1);
                txtCountRecord.setText(lst.size() + "");
            }
        } catch (Exception e) {
            showToast(e.getMessage());
            // The fragment gets no view when building it failed.
            return null;
        }
        return view;
    }

    /**
     * Only the default state is saved. The lists and the agent persist in static fields.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Set by showConfirmDialog and closed by that dialog's buttons.
     */
    AlertDialog confirmDialog = null;
    /**
     * Static like the other views, and reassigned on each onCreateView.
     */
    static Button btnSellCard;
}
