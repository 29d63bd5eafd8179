/*
 * Lets the user pick a Wi-Fi card category from the current card agent and ship it to a customer
 * number, and lists the shipments already made for that agent. Card types and shipments are kept
 * in static lists, so they survive the fragment being recreated; they are cleared only when
 * ActivityCardAgentWifi.cardAgent has a different ID from the agent that filled them. Loading is
 * chained: LoadJSONDataCard fetches the card types, fills the spinner and then starts
 * LoadJSONDataRpt, which fetches and lists the shipments. Shipping runs from the ship button's
 * checks, through a confirmation dialog, to LoadJSONShiping. On success that task lowers the
 * agent's balance, starts card checking and reloads the list. Each task opens a modal progress
 * dialog through showProgress and closes it through hideProgress, and the isLoading flag set
 * between those calls makes taps on the card image do nothing while a load runs.
 */
package com.dranolin.wifiyemenapp.fragments;

import android.annotation.SuppressLint;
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
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.dranolin.wifiyemenapp.CardService;
import com.dranolin.wifiyemenapp.CardShipingList;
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

public class FragmentShiping extends Fragment {

    private final int REQUEST_MULTIPLE_PERMISSIONS = 124;
    /**
     * When this is true at onCreate and no shipment list is cached, a card-type load starts.
     * onCreate then sets it back to false, so one setting triggers at most one automatic load.
     */
    public static boolean isClicked = false;
    Context context;
    /**
     * The view fields are static and are reassigned in every onCreateView. The tasks and callbacks
     * reach the views through these fields, so they always work on the most recently inflated
     * layout.
     */
    static Spinner cardTypeSpinner;
    static ImageView cardImageView;
    static EditText customerNoField;
    TextInputLayout customerNoLayout;
    ImageView contactImageView;

    /**
     * Holds the spinner's current selection and is set only by the spinner listener. It stays null
     * until an item is selected, and the ship button refuses to continue while it is null.
     * LoadJSONShiping reads it to build its request.
     */
    private CardType cardType = null;
    JSONClass jsonClass;
    JSONObject currentJson;
    JSONArray jsonArray;
    boolean isLoading = false;
    /**
     * Static caches for the current agent. cardTypes feeds the spinner and shipCards feeds the
     * list. The load tasks replace each list as a whole, and onCreate and onCreateView set both to
     * null when the agent ID changes.
     */
    private static ArrayList<CardType> cardTypes, shipCards;
    private static CardTypeListArray cardTypeAdapter;
    private static CardShipingList customerAdapter;
    boolean isConnected = false;
    static Button shipButton;
    static ListView customerListView;
    static TextView countText;
    /**
     * The agent that the cached lists belong to. Its ID is compared with
     * ActivityCardAgentWifi.cardAgent to decide whether the caches are still valid.
     */
    public static CardAgent cardAgent;
    /**
     * Every request sends these values as "code" and "pID". pendingCode stays -1 here. cardId
     * starts at -1 and is overwritten from each shipping reply, so later requests carry the most
     * recent shipped card ID.
     */
    long pendingCode = -1, cardId = -1;
    /**
     * Row count of the last reply array that was parsed. The shipping path uses it to tell an
     * empty reply from a real result.
     */
    private int success = 0;
    String notes = "";
    /**
     * The trimmed customer number, taken when the confirmation message is built. The shipping
     * request sends this value, not whatever the field holds later.
     */
    String customerNo = "";

    AlertDialog contactDialog = null;
    AlertDialog messageDialog = null;


    /**
     * Uses Locale.US so the grouping separator is always a comma and the decimal mark a point,
     * whatever the device locale. The pattern keeps up to four decimals and drops trailing zeros:
     * 1234.5 gives "1,234.5" and 2000.0 gives "2,000".
     */
    String formatAmount(double amount) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(amount);
    }

    /**
     * Shows a dialog with a searchable list of contacts. Both the search box and a list tap write
     * the chosen number, with its spaces removed, into numberField and then close the dialog. Any
     * exception while building the dialog is swallowed, so a failure simply shows nothing.
     */
    void showContactPicker(final EditText numberField, String title, final ArrayList<ContactInfo> contacts) {
        try {
            final ContactInfoList contactAdapter = new ContactInfoList(context, contacts);
            // A picker still on screen is cancelled first, so only one is ever open. The field is
            // then rebuilt for the new dialog.
            if (contactDialog != null) {
                if (contactDialog.isShowing())
                    contactDialog.cancel();
            }
            contactDialog = null;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams")
            View dialogView = inflater.inflate(R.layout.an_contact_activity, null);
            TextView txtCount = (TextView) dialogView.findViewById(R.id.txtCountRecords);
            // The counter shows the total number of contacts passed in, not the number of matches.
            txtCount.setText("" + contacts.size());
            final AutoCompleteTextView serachNo = (AutoCompleteTextView) dialogView.findViewById(R.id.eTxtSearch);
            final ListView contactView = (ListView) dialogView.findViewById(R.id.lstVData);
            serachNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        boolean isMatched = false;
                        // A suggestion is accepted only when its text equals a contact's name, a
                        // space and that contact's number, and the first such contact wins. For
                        // example, a contact with number "777 123" writes "777123" into the field.
                        String selection = adapterView.getItemAtPosition(i).toString();
                        for (int x = 0; x < contacts.size(); x++) {
                            if (selection.equals(contacts.get(x).getName() + " " + contacts.get(x).getNumber())) {
                                isMatched = true;
                                // Selected text matches "name number" of a contact
                                contactView.setSelection(x);
                                numberField.setText(contacts.get(x).getNumber().replace(" ", ""));
                                break;
                            }
                        }

                        // The dialog closes only when a match is found. A selection that matches
                        // no contact leaves the picker open.
                        if (isMatched) {
                            contactDialog.cancel();
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            contactView.setAdapter(contactAdapter);

            contactView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ContactInfo contact = (ContactInfo) parent.getItemAtPosition(position);
                        // A tap on the list uses the ContactInfo at that row directly, so no text
                        // matching is needed on this path.
                        numberField.setText(contact.getNumber().replace(" ", ""));
                        contactDialog.cancel();
                    } catch (Exception ex) {
                    }
                }
            });
            serachNo.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, contactAdapter.GetCustomerListName()));
            serachNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the suggestion list on a tap, before anything has been typed.
                    serachNo.showDropDown();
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
     * Shows a dialog that cannot be dismissed by back or by tapping outside. OK runs the given
     * action, Cancel is shown only when isCancel is true, and the send icon shares the message
     * text. Action 1 starts LoadJSONShiping, and any other value only shows an error toast. The
     * dialog is kept in messageDialog so the button listeners can close it.
     */
    void showConfirmDialog(final String message, boolean isCancel, final int action) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams")
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
            Button btnOk = (Button) dialogView.findViewById(R.id.btnOK);
            Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

            if (!isCancel) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
            }
            ImageView imgSend = (ImageView) dialogView.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The shared text is the app name on one line followed by the message.
                        // Sharing leaves the dialog open.
                        String shareBody = context.getString(R.string.app_name) + "\n" + message;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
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
                    // Closes whatever dialog messageDialog holds at the time of the tap, which is
                    // the one most recently shown.
                    messageDialog.cancel();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        switch (action) {
                            case 1:
                                // The shipping task reads cardType and customerNo when it starts,
                                // and both were checked before this dialog was built.
                                new LoadJSONShiping().execute("");
                                break;
                            default:
                                showToast("خيار خاطئ");
                                break;
                        }
                        // The dialog closes after the task has been started, and the task goes on
                        // by itself with its own progress dialog.
                        messageDialog.cancel();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            txtMessage.setText(message);
            dialogBuilder.setView(dialogView);
            messageDialog = dialogBuilder.create();
            // Because Cancel may be hidden, OK can be the only way out of this dialog.
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows a long, vertically centered toast using the custom layout. If inflating or filling
     * that layout throws, it falls back to a plain long toast that carries the error message.
     */
    void showToast(String msg) {
        try {
            // Getting layout-file-of-toast
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams")
            View toastLayout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView textMessage = (TextView) toastLayout.findViewById(R.id.txtToastMsg);
            textMessage.setText(msg);
            Toast toast = new Toast(context);
            // Toast can be Short or Long
            toast.setDuration(Toast.LENGTH_LONG);
            // Centered vertically
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            // Getting our custom-layout defined above
            toast.setView(toastLayout);
            // Displaying our toast
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, ("Show Toast Error :\n" + ex.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The progress dialog that is open now, or null when none is.
     */
    private Dialog mDialog;

    /**
     * Dismisses and clears the progress dialog, makes the list visible again and clears isLoading.
     * When no dialog is open, only the list visibility and the flag change.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        customerListView.setVisibility(View.VISIBLE);
        isLoading = false;
    }

    @Override
    public void onDestroy() {
        // Closes any open progress dialog before the fragment is destroyed.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Used when a reply contains the server's login-rejection phrase. It closes the progress
     * dialog, shows a notice and opens the login screen through its intent action.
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
     * Runs before onCreateView. It drops the caches if the agent changed, adopts the current agent
     * and may start a load. The whole body is inside a try that ignores any exception.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = getContext();
            if (cardAgent != null) {
                // Agents are compared by ID, so a different object for the same agent keeps the
                // caches.
                if (cardAgent.getID() != ActivityCardAgentWifi.cardAgent.getID()) {
                    cardTypes = null;
                    shipCards = null;
                }
            }
            cardAgent = ActivityCardAgentWifi.cardAgent;

            // The card-type task starts the shipment load itself once it finishes, so one call
            // here loads both lists.
            if (isClicked) {
                if (shipCards == null) {
                    loadCardTypes();
                }
            }
            // At this point the static views still belong to the previous layout, if there is one.
            // onCreateView binds the cached data again to the newly inflated views.
            if (cardTypes != null) {
                cardTypeAdapter = new CardTypeListArray(context, R.layout.list_card_wifi, cardTypes);
                cardTypeSpinner.setAdapter(cardTypeAdapter);
            }
            if (shipCards != null) {
                if (customerListView != null) {
                    customerAdapter = new CardShipingList(context, shipCards);
                    customerListView.setAdapter(customerAdapter);
                    ArrayAdapter serach = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, customerAdapter.GetCardTypeListName());
                    // Selecting position getCount() - 1 scrolls the list to its last row.
                    customerListView.setSelection(customerAdapter.getCount() - 1);

                    countText.setText("" + shipCards.size());
                }
            }
            // Cleared even when no load was started, so a later recreation does not reload unless
            // the flag is set again.
            isClicked = false;
        } catch (Exception ex) {

        }
    }

    /**
     * Inflates the layout, stores its views in the static fields, wires every listener and rebinds
     * any cached lists. If any step throws, it shows a toast and returns null.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            context = getContext();
            if (cardAgent != null) {
                if (cardAgent.getID() != ActivityCardAgentWifi.cardAgent.getID()) {
                    cardTypes = null;
                    shipCards = null;
                }
            }
            cardAgent = ActivityCardAgentWifi.cardAgent;
            // The helper is created once here. Each task also creates a fresh one in
            // doInBackground before it sends its request.
            if (jsonClass == null) {
                jsonClass = new JSONClass(this.context);
            }
            View view = inflater.inflate(R.layout.fragment_shiping, container, false);
            cardImageView = (ImageView) view.findViewById(R.id.imgRCard);
            // Tints the card image with the primary color. The same image works as the manual
            // reload control further down.
            cardImageView.setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            customerNoField = (EditText) view.findViewById(R.id.eTxtCustomNo);
            customerNoLayout = (TextInputLayout) view.findViewById(R.id.linear_CustomerNo);
            contactImageView = (ImageView) view.findViewById(R.id.imgContact);
            contactImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A null contact list means the contacts are not available, so a toast
                        // explains this instead of opening the picker.
                        if (ActivityCardAgentWifi.lstContact == null) {
                            showToast("لم تقم بمنح التطبيق صلاحية الوصول إلى جهات الإتصال لذلك لن تتمكن من عملية البحث عن رقم زبون مسجل في بيانات جهات الإتصال الخاصة بك");
                        } else {
                            showContactPicker(customerNoField, "", ActivityCardAgentWifi.lstContact);
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            customerNoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            customerNoField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
            cardTypeSpinner = (Spinner) view.findViewById(R.id.spCardType);
            cardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes cardTypes directly. This works because the spinner
                    // adapter is always built from the same list object that cardTypes holds.
                    cardType = cardTypes.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    cardType = null;
                }
            });
            shipButton = (Button) view.findViewById(R.id.btnShipingCard);
            customerListView = (ListView) view.findViewById(R.id.lstVData);
            countText = (TextView) view.findViewById(R.id.txtCountRecords);
            cardImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Taps are ignored while isLoading is set, so a second card-type load
                        // cannot start on top of one already running.
                        if (!isLoading) {
                            loadCardTypes();
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            shipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The device counts as online if the mobile network exists and is
                        // connected, or if Wi-Fi is connected. For example, Wi-Fi off and mobile
                        // data connected gives true.
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            //we are connected to a network
                            isConnected = true;
                        } else
                            isConnected = false;
                        if (!isConnected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                        } else {
                            // The checks run in order: network first, then a non-blank customer
                            // number, then a selected card type. Only the first failing check
                            // shows its message.
                            if (TextUtils.isEmpty(customerNoField.getText().toString().trim())) {
                                showToast("عفواً ، قم بإدخــال الرقم المميز");
                                customerNoField.requestFocus();
                            } else if (cardType == null) {
                                showToast("عفواً ، قم باختيار فئة الباقة");
                            } else {
                                // The confirmation shows the agent, the card type, the number, and
                                // the card's value and cost, both passed through formatAmount, so
                                // an amount of 1000 appears as "1,000".
                                customerNo = customerNoField.getText().toString().trim();
                                showConfirmDialog("رسالة تأكيد شحن كرت " + cardType.getAgentName() + "\n" + cardType.getCardType() + "\nالرقم المميز : " + customerNo + "\nقيمة الكرت :" + formatAmount(cardType.getAmount()) + " ريال\nالتكلفة عليكم :" + formatAmount(cardType.getCostAmount()) + " ريال", true, 1);
                            }
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            // Binds the cached lists to the views just inflated, scrolls the list to its last row
            // and sets the counter to the number of shipments.
            if (cardTypes != null) {
                cardTypeAdapter = new CardTypeListArray(context, R.layout.list_card_wifi, cardTypes);
                cardTypeSpinner.setAdapter(cardTypeAdapter);
            }
            if (shipCards != null) {
                customerAdapter = new CardShipingList(context, shipCards);
                customerListView.setAdapter(customerAdapter);
                ArrayAdapter serach = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, customerAdapter.GetCardTypeListName());
                customerListView.setSelection(customerAdapter.getCount() - 1);
                countText.setText("" + shipCards.size());
            }
            return view;
        } catch (Exception ex) {
            showToast(ex.getMessage());
            return null;
        }
    }

    /**
     * Hides the list, sets isLoading and shows a dialog with no title that displays msg. Every
     * caller in this class passes false for cancelable, so the user cannot close the dialog.
     */
    public void showProgress(Context context, String msg, boolean cancelable) {
        // the first load starts in onCreate, before onCreateView has bound the list
        if (customerListView != null)
            customerListView.setVisibility(View.GONE);
        isLoading = true;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progress_text = (TextView) mDialog.findViewById(R.id.progress_text);
        progress_text.setText(msg);
        progress_text.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Starts the full chain, which loads the card types and then the shipment list.
     */
    void loadCardTypes() {
        try {
            new LoadJSONDataCard().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Reloads only the shipment list. It is called after card types load and after a successful
     * shipment.
     */
    void loadCustomerList() {
        try {
            new LoadJSONDataRpt().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Sends the selected card shipping request to the server
     */
    private class LoadJSONShiping extends AsyncTask<String, String, String> {
        /**
         * Each task instance keeps its own reply state. jsonArray and currentJson, by contrast,
         * are fields of the fragment that all tasks share.
         */
        String response = null;
        JSONObject responseJson = null;

        @Override
        protected void onPreExecute() {
            // Reads cardType, which the ship button's checks have already made non-null before
            // this task can be started.
            showProgress(context, "جاري عملية شحن " + cardType.getAgentName() + " للزبون...", false);
        }

        /**
         * Only creates a new JSONClass on the worker thread. It returns null unless that creation
         * throws, in which case it returns an error text. The request itself is sent from
         * onPostExecute.
         */
        protected String doInBackground(String... args) {
            try {
                jsonClass = new JSONClass(context);
            } catch (Exception jsonEx) {
                response = "There's an error, that's all I know right now.. :";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The value stored here is later replaced by the server's reply inside the
                // callback.
                response = result;
                // The request body carries the user account, the last card ID and the pending
                // code, the agent's IDs and name, the customer number, the card type's ID and
                // name, and the user info.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("userID", "" + MainActivity.user.getAccountID());
                jsonObj.put("pID", cardId);
                jsonObj.put("code", pendingCode);
                jsonObj.put("agentID", cardType.getAgentID());
                jsonObj.put("agentAccountID", cardType.getAgentAccountID());
                jsonObj.put("agentName", cardType.getAgentName());
                jsonObj.put("custmoerNo", customerNo);
                jsonObj.put("cardTypeID", cardType.getID());
                jsonObj.put("cardTypeName", cardType.getCardType());
                jsonObj.put("userInfo", MainActivity.user.getUserInfo() + "");
                // The callback expects a JSON object whose "SCSH" member, read as a string, parses
                // as a JSON array of result rows.
                jsonClass.AnServerData(Request.Method.POST, AnApp.anwar + "SCSH", jsonObj, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            responseJson = new JSONObject(response);
                            jsonArray = new JSONArray();
                            jsonArray = new JSONArray(responseJson.getString("SCSH"));
                        } catch (JSONException jsonEx) {
                            try {
                                hideProgress();
                                if (response.contains("دخول غير مصرح")) {
                                    redirectToLogin();
                                } else {
                                    String msg;
                                    if (response.contains("لقد تم طلب تنفيذ العملية"))
                                        msg = "لقد تم طلب تنفيذ العملية";
                                    else
                                        msg = "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى";
                                    showToast(msg);
                                }
                            } catch (Exception ex) {
                                hideProgress();
                            }
                            return;
                        } catch (Exception ex) {
                            try {
                                hideProgress();
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                            } catch (Exception ex2) {
                                hideProgress();
                            }
                            return;
                        }
                        try {
                            // An empty array gives success 0, which skips the balance change, the
                            // card check and the list reload below.
                            success = jsonArray.length();
                            notes = "";
                            // Only the last row counts. Its ID and notes overwrite cardId and
                            // notes. An empty array leaves cardId as it was and notes empty.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJson = jsonArray.getJSONObject(i);
                                cardId = currentJson.getLong("ID");
                                notes = currentJson.getString("notes");
                            }
                            hideProgress();
                            // A positive card ID is stored in CardService.ID before StartCheckCard
                            // runs, so the check works on the card just shipped.
                            if (success > 0 && cardId > 0) {
                                CardService.ID = cardId;
                                MainActivity.cardService.StartCheckCard();
                            }

                            // The notes of the last row are shown in all cases. After an empty
                            // array they are an empty string.
                            showToast(notes);
                            if (success > 0) {
                                if (cardId > 0) {
                                    // Lowers the local balance by the card's cost without fetching
                                    // it again. For example, a balance of 5000 and a cost of 950
                                    // leave 4050. The new value is also copied into the first
                                    // entry of ActivityCardAgent.lst with the same agent ID, and
                                    // that list's adapter is notified.
                                    ActivityCardAgentWifi.cardAgent.setBalance(ActivityCardAgentWifi.cardAgent.getBalance() - cardType.getCostAmount());
                                    for (int x = 0; x < ActivityCardAgent.lst.size(); x++) {
                                        if (ActivityCardAgent.lst.get(x).getID() == ActivityCardAgentWifi.cardAgent.getID()) {
                                            ActivityCardAgent.lst.get(x).setBalance(ActivityCardAgentWifi.cardAgent.getBalance());
                                            ActivityCardAgent.customerList.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                                // Newlines in the notes are replaced by spaces before looking for
                                // the success word. Either that word or a positive card ID clears
                                // the number field and reloads the shipment list.
                                if (notes.toString().replace("\n", " ").toString().contains("بنجاح") || cardId > 0) {
                                    customerNoField.setText("");
                                    loadCustomerList();
                                }
                            }

                        } catch (Exception ex) {
                            // Errors after the reply has been parsed only close the progress
                            // dialog and show no message.
                            hideProgress();
                        }
                    }
                });
            } catch (Exception ex) {
                hideProgress();
            }
        }
    }

    /**
     * Loads the card types of the current agent from the server
     */
    private class LoadJSONDataCard extends AsyncTask<String, String, String> {
        /**
         * Per-instance reply state, as in the shipping task.
         */
        String response = null;
        JSONObject responseJson = null;

        @Override
        protected void onPreExecute() {
            // Names the agent from the cardAgent field, which onCreate and onCreateView set from
            // ActivityCardAgentWifi.
            showProgress(context, "جاري جلب بيانات فئات كروت " + cardAgent.getTradeName() + "...", false);
        }

        /**
         * Same worker step as the other tasks: only a fresh JSONClass is created here, and the
         * request goes out from onPostExecute.
         */
        protected String doInBackground(String... args) {
            try {
                jsonClass = new JSONClass(context);
            } catch (Exception jsonEx) {
                response = "There's an error, that's all I know right now.. :\n" + jsonEx.getMessage();
            }
            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                response = result;
                // The body identifies the user and the agent and carries no card fields, because
                // the reply lists every card type of that agent.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("userID", "" + MainActivity.user.getAccountID());
                jsonObj.put("pID", cardId);
                jsonObj.put("code", pendingCode);
                jsonObj.put("agentID", cardAgent.getID());
                jsonObj.put("agentName", cardAgent.getTradeName());
                jsonObj.put("userInfo", MainActivity.user.getUserInfo() + "");
                // The reply is expected to hold an "ACTSH" member that parses as an array of
                // card-type rows.
                jsonClass.AnServerData(Request.Method.POST, AnApp.anwar + "ACTSH", jsonObj, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            responseJson = new JSONObject(response);
                            jsonArray = new JSONArray();
                            jsonArray = new JSONArray(responseJson.getString("ACTSH"));
                        } catch (JSONException jsonEx) {
                            try {
                                hideProgress();
                                if (response.contains("دخول غير مصرح")) {
                                    redirectToLogin();
                                } else {
                                    String msg = "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى";
                                    msg += "\n" + (!response.toString().contains(MainActivity.url) ? "\n" + response : "");
                                    showToast(msg);
                                }
                                countText.setText("0");
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception ex) {
                            try {
                                hideProgress();
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                if (response.contains("دخول غير مصرح")) {
                                    redirectToLogin();
                                }
                                countText.setText("0");
                            } catch (Exception ex2) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex2.getMessage().toString());
                            }
                            return;
                        }
                        try {
                            success = jsonArray.length();
                            // The login-rejection phrase is checked even when the reply parsed,
                            // because such a reply can still hold a valid array.
                            if (response.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            } else {
                                // The rows are parsed into a new list, which replaces the static
                                // list only once every row has been read. The spinner adapter is
                                // then rebuilt over it.
                                ArrayList<CardType> newTypes = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    currentJson = jsonArray.getJSONObject(i);
                                    CardType newCard = new CardType();
                                    newCard.setID(currentJson.getLong("ID"));
                                    newCard.setCardType(currentJson.getString("t"));
                                    newCard.setCardSize(currentJson.getString("s"));
                                    newCard.setHourTime(currentJson.getString("h"));
                                    newCard.setDays(currentJson.getString("d"));
                                    newCard.setCostAmount(currentJson.getDouble("cost"));
                                    newCard.setAmount(currentJson.getDouble("amt"));
                                    // Each type copies the agent's name, IDs and logo. This lets
                                    // the shipping request take every agent field from cardType
                                    // alone.
                                    newCard.setAgentName(cardAgent.getTradeName());
                                    newCard.setAgentID(cardAgent.getID());
                                    newCard.setAgentAccountID(cardAgent.getAccountID());
                                    newCard.setImgLogo(cardAgent.getImgLogo());
                                    newTypes.add(newCard);
                                }
                                cardTypes = newTypes;
                                cardTypeAdapter = new CardTypeListArray(context, R.layout.list_card_wifi, cardTypes);
                                // The spinner gets a new adapter over the new list, so the
                                // positions used by the selection listener match cardTypes again.
                                cardTypeSpinner.setAdapter(cardTypeAdapter);
                                hideProgress();
                                if (response.contains("دخول غير مصرح")) {
                                    redirectToLogin();
                                    return;
                                }
                                // The shipment load starts only after this task's progress dialog
                                // has been closed, so the list task opens its own.
                                loadCustomerList();
                            }
                        } catch (Exception ex) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                // Reached when building the body or sending the request throws. The counter is
                // reset, and a login rejection found in the stored response opens the login screen
                // instead of showing the error.
                countText.setText("0");
                hideProgress();
                if (response != null && response.contains("دخول غير مصرح")) {
                    redirectToLogin();
                    return;
                }
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }

    /**
     * Loads the shipped cards of the current agent from the server
     */
    private class LoadJSONDataRpt extends AsyncTask<String, String, String> {
        /**
         * Per-instance reply state, as in the other tasks.
         */
        String response = null;
        JSONObject responseJson = null;

        @Override
        protected void onPreExecute() {
            // Reads the agent straight from ActivityCardAgentWifi rather than from the cardAgent
            // field.
            showProgress(context, "جاري جلب عمليات شحن كروت " + ActivityCardAgentWifi.cardAgent.getTradeName() + "...", false);
        }

        protected String doInBackground(String... args) {
            try {
                jsonClass = new JSONClass(context);
            } catch (Exception jsonEx) {
                response = "There's an error, that's all I know right now.. :\n" + jsonEx.getMessage();
            }
            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {

            try {
                response = result;
                // Same body as the card-type request plus an empty "date1" value.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("userID", "" + MainActivity.user.getAccountID());
                jsonObj.put("pID", cardId);
                jsonObj.put("code", pendingCode);
                jsonObj.put("agentID", ActivityCardAgentWifi.cardAgent.getID());
                jsonObj.put("agentName", ActivityCardAgentWifi.cardAgent.getTradeName());
                jsonObj.put("date1", "");
                jsonObj.put("userInfo", MainActivity.user.getUserInfo() + "");
                // The reply is expected to hold a "GCSH" member that parses as an array of
                // shipment rows.
                jsonClass.AnServerData(Request.Method.POST, AnApp.anwar + "GCSH", jsonObj, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        response = result;
                        try {
                            responseJson = new JSONObject(response);
                            jsonArray = new JSONArray();
                            jsonArray = new JSONArray(responseJson.getString("GCSH"));
                        } catch (JSONException jsonEx) {
                            try {
                                if (response.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    String msg = "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى";
                                    msg += (!response.toString().contains(MainActivity.url) ? "\n" + response : "");
                                    showToast(msg);
                                }
                                hideProgress();
                                countText.setText("0");
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception ex) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                hideProgress();
                                countText.setText("0");
                            } catch (Exception ex2) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex2.getMessage().toString());
                            }
                            return;
                        }
                        try {
                            // The rows are parsed into a new list first, as for cardTypes. If
                            // parsing fails, the count and the list keep their old contents.
                            ArrayList<CardType> newShipCards = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJson = jsonArray.getJSONObject(i);
                                CardType newCard = new CardType();
                                newCard.setID(currentJson.getLong("ID"));
                                newCard.setCardType(currentJson.getString("t"));
                                newCard.setCardSize(currentJson.getString("s"));
                                newCard.setHourTime(currentJson.getString("h"));
                                newCard.setDays(currentJson.getString("d"));
                                newCard.setCostAmount(currentJson.getDouble("cost"));
                                newCard.setAmount(currentJson.getDouble("amt"));
                                // Shipment rows carry three more values than card-type rows, read
                                // into setCardUserPass, setUserAdd and setStatusID.
                                newCard.setCardUserPass(currentJson.getString("up"));
                                newCard.setUserAdd(currentJson.getString("u"));
                                newCard.setStatusID(currentJson.getInt("stat"));
                                newCard.setAgentName(ActivityCardAgentWifi.cardAgent.getTradeName());
                                newCard.setAgentID(ActivityCardAgentWifi.cardAgent.getID());
                                newCard.setAgentAccountID(ActivityCardAgentWifi.cardAgent.getAccountID());
                                newCard.setImgLogo(ActivityCardAgentWifi.cardAgent.getImgLogo());
                                newShipCards.add(newCard);
                            }
                            success = jsonArray.length();
                            // The counter shows the array length once the rows are parsed.
                            countText.setText("" + success);
                            // The static list and the adapter are replaced together, so a later
                            // rebinding in onCreate or onCreateView shows the same rows.
                            shipCards = newShipCards;
                            customerAdapter = new CardShipingList(context, shipCards);
                            customerListView.setAdapter(customerAdapter);
                            ArrayAdapter serach = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, customerAdapter.GetCardTypeListName());
                            // Scrolls to the last row. An empty list passes -1 here.
                            customerListView.setSelection(customerAdapter.getCount() - 1);
                            hideProgress();
                            // As with card types, a login rejection is checked only after the rows
                            // have been parsed and shown.
                            if (response.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }

                        } catch (Exception ex) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                countText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            } finally {
                isLoading = false;
            }
        }
    }

}
