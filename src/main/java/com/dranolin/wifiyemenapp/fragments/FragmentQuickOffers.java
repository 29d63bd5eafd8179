/*
 * Lets a user pick a bundle category for the current card agent, enter a customer account number
 * and submit a charge, while listing that agent's past charges. Opening the view starts a chain:
 * LoadJSONDataCard posts to the GQWAO endpoint and fills the category spinner, then calls
 * loadReport, whose LoadJSONDataRpt posts to GQWCSH and fills the history list. The search icon
 * runs LoadJSONSearch against SN, and the charge button opens a confirm dialog whose OK runs
 * LoadJSONShiping against SCSHQW; on success, that task lowers the agent's cached balance and
 * reloads the history. Views, loaded lists and the agent live in static fields, so a later
 * fragment instance can reuse them. The loading flag, set by showProgress and cleared by
 * hideProgress, is checked before the click-driven and view-creation card loads start.
 */
package com.dranolin.wifiyemenapp.fragments;

import com.android.volley.Request;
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

import com.dranolin.wifiyemenapp.ActivityQuick;
import com.dranolin.wifiyemenapp.ActivityQuickService;
import com.dranolin.wifiyemenapp.AnApp;
import com.dranolin.wifiyemenapp.CardAgent;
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
 * Keeps per-instance request state (pId, code, accountNo, notes, itemCount) alongside the static
 * caches. Every request body built by the inner tasks reads pId and code from these fields, so a
 * value one task stores is sent by the next one.
 */
public class FragmentQuickOffers extends Fragment {
    Context context;
    private Dialog progressDialog;
    /**
     * The agent whose data is cached in cardTypes and wifiList. onCreate and onCreateView compare
     * its ID with ActivityQuick.cardAgent, drop both caches when the IDs differ, and then copy the
     * current agent in.
     */
    public static CardAgent cardAgent;
    private final int REQUEST_MULTIPLE_PERMISSIONS = 124;
    /**
     * The spinner's adapter and the category list it shows. Both are static, so a recreated
     * fragment can rebind them without a request. Their order must match, because onItemSelected
     * indexes cardTypes by the spinner position.
     */
    private static CardTypeListArray cardTypeAdapter;
    private static ArrayList<CardType> cardTypes;
    JSONClass jsonClass;
    JSONObject currentItem;
    JSONArray itemsArray;
    ImageView contactImage;
    TextInputLayout customerNoLayout;

    /**
     * Set from outside this class to ask for a card load in onCreate. onCreate loads only while
     * wifiList is still null, then clears the flag.
     */
    public static boolean isClicked;
    /**
     * The selected category. It stays null until the spinner reports a selection, and the charge
     * button will not build a confirm message while it is null. LoadJSONDataCard's loop declares a
     * local of the same name, which hides this field inside that loop.
     */
    private CardType cardType=null;
    /**
     * True between showProgress and hideProgress. The card icon and onCreateView skip loadCards
     * while it is set.
     */
    boolean loading=false;
    boolean connected=false;
    /**
     * These views are static, so they keep pointing at the last inflated layout. onCreate uses
     * them before the new layout exists, and each task callback writes to whichever view the field
     * holds when the reply arrives.
     */
    static ImageView cardImage;

    static Spinner cardTypeSpinner;
    static EditText customerNoInput;
    static ImageView searchImage;
    static Button shippingButton;
    /**
     * Both start at -1 and are sent as pID and code in every request body. The charge and search
     * tasks overwrite pId with the last returned row's ID, so later card and report requests carry
     * that value.
     */
    long code=-1;
    long pId=-1;
    /**
     * Row count of the most recent parsed reply, whichever task parsed it.
     */
    private int itemCount=0;
    /**
     * notes holds the last row's notes from a charge or search reply, or the whole reply text when
     * a search returns no rows. accountNo is the trimmed input, captured just before a search or
     * charge task starts.
     */
    String notes="";
    String accountNo="";
    static ListView resultList;
    /**
     * Charge history for the current agent. Null means not loaded yet, which makes onCreateView
     * start a load. An empty list counts as loaded.
     */
    private static ArrayList<SendMoneyWifi> wifiList;
    static TextView countText;
    static SendMoneyWifiList sendMoneyAdapter;
    /**
     * Each holds the last dialog its method built. showContactPicker closes any open picker before
     * replacing it. showConfirmDialog and showMessageDialog both store into messageDialog, so
     * their buttons cancel whatever that field holds at click time.
     */
    AlertDialog contactDialog=null;
    AlertDialog messageDialog=null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = getContext();
            // is cardAgent is not null & cardAgent id not equal current cardAgent id reset data
            if (cardAgent != null && cardAgent.getID() != ActivityQuick.cardAgent.getID()) {
                // Clearing both caches makes the spinner and history refill for the new agent
                // instead of showing the previous agent's rows.
                cardTypes = null;
                wifiList = null;
            }

            cardAgent = ActivityQuick.cardAgent;


            // A flagged visit reuses cached history when it exists and loads only when wifiList is
            // null.
            if (isClicked) {
                if (wifiList == null) {
                    loadCards();
                }
            }

            // Rebinds cached data onto the static views left from an earlier layout. If those
            // views are still null, the empty catch below swallows the exception and the rest of
            // onCreate is skipped.
            if (cardTypes != null) {
                cardTypeAdapter = new CardTypeListArray(context, R.layout.list_card_wifi, cardTypes);
                cardTypeSpinner.setAdapter(cardTypeAdapter);
            }
            if (wifiList != null) {
                sendMoneyAdapter = new SendMoneyWifiList(context, wifiList);
                resultList.setAdapter(sendMoneyAdapter);


                resultList.setSelection(sendMoneyAdapter.getCount() - 1);
                countText.setText("" + wifiList.size());
            }
            isClicked = false;
        } catch (Exception ex) {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        try {
            context = getContext();
            // is cardAgent is not null & cardAgent id not equal current cardAgent id reset data
            if (cardAgent != null && cardAgent.getID() != ActivityQuick.cardAgent.getID()) {
                cardTypes = null;
                wifiList = null;
            }

            cardAgent = ActivityQuick.cardAgent;
            // Created once per fragment instance and shared by the inner tasks. LoadJSONDataRpt
            // replaces it with a fresh instance on every run.
            if (jsonClass == null) jsonClass = new JSONClass(context);

            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.fragment_quick_offers, container, false);

            cardImage = (ImageView) view.findViewById(R.id.imgRCard);

            // SRC_ATOP paints the primary color only where the icon already has pixels, so the
            // icon keeps its shape and takes the theme color.
            int color = context.getResources().getColor(R.color.colorPrimary);
            cardImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchImage = (ImageView) view.findViewById(R.id.imgSearch);
            customerNoInput = (EditText) view.findViewById(R.id.eTxtCustomNo);
            customerNoLayout = (TextInputLayout) view.findViewById(R.id.linear_CustomerNo);

            contactImage = (ImageView) view.findViewById(R.id.imgContact);
            contactImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // lstContact is filled outside this class. While it is null, a toast is
                        // shown and the picker is not opened.
                        if (ActivityQuickService.lstContact == null) {
                            showToast("لم تقم بمنح التطبيق صلاحية الوصول إلى جهات الإتصال لذلك لن تتمكن من عملية البحث عن " +
                                    "رقم زبون مسجل في بيانات جهات الإتصال الخاصة بك");
                        } else {
                            showContactPicker(customerNoInput, "", ActivityQuickService.lstContact);
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            customerNoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            customerNoInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false leaves the touch to the EditText's own handling, so typing
                    // and focus work as usual.
                    return false;
                }
            });

            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Treats the device as online when either the mobile or the Wi-Fi network
                        // reports CONNECTED. The mobile entry is null-checked before its state is
                        // read.
                        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                                con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                        } else {
                            connected = false;
                        }

                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                        } else {
                            // An empty or all-space account number stops the search here and moves
                            // focus to the field.
                            if (customerNoInput.getText().toString().trim().equals("")) {
                                customerNoInput.requestFocus();
                                showToast("عفواً ، قم بإدخـال رقم حساب المستفيد");
                                return;
                            }

                            // Stored in a field because the task's onPostExecute reads accountNo
                            // later, when it builds the request body, after this handler has
                            // returned.
                            accountNo = customerNoInput.getText().toString().trim();
                            new LoadJSONSearch().execute("");
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }


                }
            });

            cardTypeSpinner = (Spinner) view.findViewById(R.id.spCardType);
            cardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps straight into cardTypes. This works only because the
                    // adapter was built over that same list, in the same order.
                    cardType = FragmentQuickOffers.cardTypes.get(position);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    cardType = null;
                }
            });

            shippingButton = (Button) view.findViewById(R.id.btnShipingCard);
            resultList = (ListView) view.findViewById(R.id.lstVData);
            countText = (TextView) view.findViewById(R.id.txtCountRecords);
            cardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Skipped while any request shows progress, so repeated taps on the icon
                        // do not start overlapping card loads.
                        if (!loading) {
                            loadCards();
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            shippingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // The same online test as the search icon. Without a connection, only a
                        // toast is shown.
                        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                                con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                        } else {
                            connected = false;
                        }

                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                        } else {
                            // Checks run in order: account number first, then category. A confirm
                            // message is built only when both are present.
                            if (TextUtils.isEmpty(customerNoInput.getText().toString().trim())) {
                                showToast("عفواً ، قم بإدخـال رقم حساب الوكيل");
                                customerNoInput.requestFocus();
                            } else if (cardType == null) {
                                showToast("عفواً ، قم باختيار فئة الباقة");
                            } else {
                                accountNo = customerNoInput.getText().toString().trim();
                                // The message lists agent name, category name, account number and
                                // the formatted price; for example, an amount of 1500.0 shows as
                                // 1,500. The same text can be shared from the dialog.
                                String msg = "رسالة تأكيد شحن باقة " + cardType.getAgentName() + "\n" +
                                        cardType.getCardType() + "\n" +
                                        "رقم حساب الوكيل : " + accountNo + "\n" +
                                        "قيمة الباقة :" + formatAmount(cardType.getAmount()) + " ريال" + "\n";
                                // Mode 1 is the only mode the confirm dialog turns into a charge
                                // request. The cancel button is shown so the user can back out
                                // without a request.
                                showConfirmDialog(msg,true,1);

                            }
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // Repeats the rebinding from onCreate, because the views just inflated have replaced
            // the static ones onCreate used.
            if (cardTypes != null) {
                cardTypeAdapter = new CardTypeListArray(context, R.layout.list_card_wifi, cardTypes);
                cardTypeSpinner.setAdapter(cardTypeAdapter);
            }

            // Cached history is shown without a request. Only a null list with no load running
            // starts loadCards, which in turn loads the history.
            if (wifiList != null) {

                sendMoneyAdapter = new SendMoneyWifiList(context, wifiList);
                resultList.setAdapter(sendMoneyAdapter);
                resultList.setSelection(sendMoneyAdapter.getCount() - 1);
                countText.setText("" + wifiList.size());
            } else if (!loading) {
                loadCards();
            }

            return view;
        } catch (Exception ex) {
            // On any failure while building the view, a toast is shown and the method returns a
            // null view.
            showToast(ex.getMessage());
        }
        return null;
    }

    /**
     * Closes progress, shows a toast and opens the login screen through an implicit intent with an
     * app-specific action string. Every task calls it when a reply contains the login marker text.
     */
    void showLoginRequired() {
        try {
            hideProgress();
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            startActivity(intent);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Uses US separators, groups thousands and keeps up to four decimals with no trailing zeros.
     * For example, 1500.0 gives 1,500 and 1234.56789 gives 1,234.5679.
     */
    String formatAmount(double amount) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");

        return formatter.format(amount);
    }


    /**
     * Shows a searchable contact list and writes the chosen contact's number, with spaces removed,
     * into editText. The dialog can be dismissed without a pick.
     */
    void showContactPicker(final EditText editText, String titleText, final ArrayList<ContactInfo> contacts) {
        try {


            final ContactInfoList contactInfoList = new ContactInfoList(context, contacts);
            // Cancels a picker that is still open, so only one exists at a time.
            if (contactDialog != null) {
                if (contactDialog.isShowing()) {
                    contactDialog.cancel();
                }
            }
            contactDialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.an_contact_activity, null);
            TextView txtCountRecords = layout.findViewById(R.id.txtCountRecords);
            final AutoCompleteTextView autoCompleteTextView = layout.findViewById(R.id.eTxtSearch);
            final ListView listView = layout.findViewById(R.id.lstVData);

            // The header shows how many contacts were passed in, before any filtering.
            txtCountRecords.setText("" + contacts.size());

            autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {

                        // The dropdown offers strings from GetCustomerListName, so a pick is
                        // matched back to a contact by comparing it with name, a space and number.
                        // The first match wins, and a pick that matches no contact leaves the
                        // dialog open.
                        String text = adapterView.getItemAtPosition(position).toString();
                        boolean isEqual = false;

                        for (int i = 0; i < contacts.size(); i++) {
                            if (text.equals(contacts.get(i).getName() + " " + contacts.get(i).getNumber())) {
                                // scroll list to desired item
                                listView.setSelection(i);

                                isEqual = true;
                                editText.setText(contacts.get(i).getNumber().replace(" ", ""));
                                break;
                            }
                        }
                        if (isEqual) {
                            contactDialog.cancel();
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            listView.setAdapter(contactInfoList);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // The list adapter yields ContactInfo objects directly, so this path needs
                        // no text matching before filling the field and closing.
                        ContactInfo contactInfo = (ContactInfo) adapterView.getItemAtPosition(position);
                        editText.setText(contactInfo.getNumber().replace(" ", ""));

                        contactDialog.cancel();
                    } catch (Exception ex) {
                    }
                }
            });

            // The suggestion strings come from the same ContactInfoList that backs the list, so
            // both views draw on one contact set.
            ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, contactInfoList.GetCustomerListName());
            autoCompleteTextView.setAdapter(arrayAdapter);

            autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap opens the full dropdown without typing, so every suggestion can be
                    // browsed.
                    autoCompleteTextView.showDropDown();
                }
            });
            builder.setView(layout);
            contactDialog = builder.create();
            contactDialog.setCancelable(true);
            contactDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a dialog from the shared alert layout that back and outside taps cannot close. OK
     * with confirmMode 1 starts LoadJSONShiping, and any other mode shows an error toast; both
     * paths then close the dialog. Cancel is hidden when hasCancelButton is false.
     */
    void showConfirmDialog(String message, boolean hasCancelButton, int confirmMode) {
        try {


            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = layout.findViewById(R.id.txtMessage);
            Button btnOk = layout.findViewById(R.id.btnOK);
            Button btnCancel = layout.findViewById(R.id.btnCancel);
            if (!hasCancelButton) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
            }
            ImageView imgSend = layout.findViewById(R.id.imgSend);
            // The send icon shares the app name and the message as plain text through a system
            // chooser, and the dialog stays open.
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Create the implicit intent to use to start a new Activity
                        Intent sendIntent = new Intent();

// Set the action of the intent to SEND
                        sendIntent.setAction(Intent.ACTION_SEND);

// Add extra text content
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);

// Set the type of the content
                        sendIntent.setType("text/plain");

// In this case, the sharing target is specified by the installed application,
// so we don't need to specify the package name.

                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the dialog held in messageDialog at click time.
                    messageDialog.cancel();

                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (confirmMode == 1) {
                            // The charge task reads cardType and accountNo from fields when it
                            // runs, so they still need to hold the confirmed values at that point.
                            new LoadJSONShiping().execute("");
                        } else {
                            showToast("خيار خاطئ");
                        }
                        messageDialog.cancel();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });
            txtMessage.setText(message);
            builder.setView(layout);

            messageDialog = builder.create();
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }


    /**
     * Uses the same layout as the confirm dialog, but OK only closes it and the cancel button's
     * visibility is left as the layout sets it. The charge and search tasks use it to show server
     * notes.
     */
    void showMessageDialog(String message) {
        try {


            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = layout.findViewById(R.id.txtMessage);
            Button btnOk = layout.findViewById(R.id.btnOK);
            ImageView imgSend = layout.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Create the implicit intent to use to start a new Activity
                        Intent sendIntent = new Intent();

// Set the action of the intent to SEND
                        sendIntent.setAction(Intent.ACTION_SEND);

// Add extra text content
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);

// Set the type of the content
                        sendIntent.setType("text/plain");

// In this case, the sharing target is specified by the installed application,
// so we don't need to specify the package name.

                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    messageDialog.cancel();
                }
            });
            txtMessage.setText(message);
            builder.setView(layout);

            messageDialog = builder.create();
            // Not cancelable, so only OK closes it.
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a long, vertically centered toast with the custom layout. If inflating or showing
     * fails, a standard toast shows the error text instead.
     */
    void showToast(String message) {
        try {

            View layout = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast, null);
            TextView txtMessage = layout.findViewById(R.id.txtToastMsg);

            txtMessage.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears loading and shows the history list again. The dismiss is null-guarded, so a second
     * call after the dialog is gone only resets the list and the flag.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        resultList.setVisibility(View.VISIBLE);
        loading=false;
    }

    /**
     * Hides the history list and sets loading before anything else. Any older dialog is dismissed
     * first, so only the newest progress dialog remains. With isCancelable false, neither back nor
     * an outside touch closes it.
     */
    public void showProgress(Context context, String message, boolean isCancelable) {
        resultList.setVisibility(View.GONE);
        loading=true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progress_text = (TextView) progressDialog.findViewById(R.id.progress_text);
        progress_text.setText(message);
        progress_text.setVisibility(View.VISIBLE);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setCanceledOnTouchOutside(isCancelable);
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        // Dismisses a progress dialog that is still open when the fragment is destroyed.
        hideProgress();
        super.onDestroy();
    }


    /**
     * Starts the category task, which chains into the history task through loadReport. Only the
     * callers' loading checks keep a second load from starting.
     */
    void loadCards() {
        try {
            new LoadJSONDataCard().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Called after categories load and after a successful charge, so the history list refreshes
     * from the server.
     */
    void loadReport() {
        try {
            new LoadJSONDataRpt().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Fetches the agent's bundle categories. doInBackground only makes sure jsonClass exists. The
     * request itself is issued from onPostExecute on the main thread, and the reply is parsed in
     * the callback.
     */
    private class LoadJSONDataCard extends AsyncTask<String, String, String> {
        String resultText = null;


        JSONObject resultJson = null;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs inside execute(), so loading is already true by the time loadCards
            // returns.
            showProgress(context, "جاري جلب بيانات فئات كروت " + cardAgent.getTradeName() + "...", false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);

                }

            } catch (Exception ex) {
                resultText = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return resultText;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                resultText = s;

                // The body sends the signed-in user's account ID and info as strings, together
                // with the current pId and code.
                JSONObject body = new JSONObject();
                body.put("userID", "" + MainActivity.user.getAccountID());
                body.put("pID", pId);
                body.put("code", code);
                body.put("userInfo", "" + MainActivity.user.getUserInfo());
                // The request URL is AnApp.anwar followed by the same key that the reply's rows
                // are read from below, so the two must change together.
                String url = AnApp.anwar + "GQWAO";
                jsonClass.AnServerData(Request.Method.POST, url, body, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        resultText = result;
                        try {
                            try {
                                resultJson = new JSONObject(resultText);
                                itemsArray = new JSONArray();

                                // The rows arrive as a JSON array string under a key equal to the
                                // endpoint name. A reply without it, including a plain-text error,
                                // falls into the JSONException branch.
                                itemsArray = new JSONArray(resultJson.getString("GQWAO"));
                            } catch (
                                    JSONException ex) {
                                hideProgress();
                                if (resultText.contains("دخول غير مصرح")) {
                                    showLoginRequired();
                                } else {
                                    String details = "";
                                    // The raw reply is appended to the error toast only when it
                                    // does not contain MainActivity.url.
                                    if (!resultText.toString().contains(MainActivity.url)) {
                                        details = "\n" + resultText;
                                    }
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" + details);
                                }
                                // A failed load shows 0 and keeps the previous cardTypes.
                                countText.setText("0");

                                return;
                            } catch (Exception ex) {

                                hideProgress();
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                countText.setText("0");
                                return;
                            }

                            try {
                                itemCount = itemsArray.length();

                                // The rows are read into a new list, which replaces the static
                                // list only once every row has been read.
                                ArrayList<CardType> newTypes = new ArrayList<CardType>();

                                for (int i = 0; i < itemsArray.length(); i++) {
                                    currentItem = itemsArray.getJSONObject(i);
                                    CardType cardType = new CardType();
                                    cardType.setID(currentItem.getLong("ID"));
                                    cardType.setCardType(currentItem.getString("n"));
                                    // p is read as an int and shown with no decimals, followed by
                                    // a points suffix. amt fills both cost and price. The agent
                                    // fields copy cardAgent, so the confirm message and the
                                    // balance update need no further lookup.
                                    cardType.setCardSize(cardType.doubleToStringNoDecimal(Double.parseDouble("" + currentItem.getInt("p"))) + " نقطة");
                                    cardType.setHourTime("تكلفة النقطة : " + cardAgent.doubleToStringNoDecimal(currentItem.getDouble("pAmt")) + " ريال");
                                    cardType.setDays(currentItem.getString("d"));
                                    cardType.setCostAmount(currentItem.getDouble("amt"));
                                    cardType.setAmount(currentItem.getDouble("amt"));
                                    cardType.setAgentName(cardAgent.getTradeName());
                                    cardType.setAgentID(cardAgent.getID());
                                    cardType.setAgentAccountID(cardAgent.getAccountID());
                                    cardType.setImgLogo(cardAgent.getImgLogo());
                                    newTypes.add(cardType);
                                }
                                cardTypes = newTypes;

                                // A new adapter is set over the new list so the spinner's
                                // positions match cardTypes.
                                cardTypeAdapter = new CardTypeListArray(context, R.layout.list_card_wifi, cardTypes);
                                cardTypeSpinner.setAdapter(cardTypeAdapter);

                                hideProgress();
                                // The login marker is checked on a parsed reply too. Otherwise the
                                // history load follows, so in this chain categories are loaded
                                // before history.
                                if (resultText.contains("دخول غير مصرح")) {
                                    showLoginRequired();
                                } else {
                                    if (itemCount >= 0) {
                                        if (pId > 0) {
                                        }
                                    }
                                    loadReport();
                                }

                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                        } catch (Exception ex) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }

                    }
                });
            } catch (
                    Exception ex) {
                countText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

    }

    /**
     * Fetches the charge history for ActivityQuick.cardAgent. doInBackground replaces jsonClass
     * with a new instance on each run, and onPostExecute posts to GQWCSH with the same user fields
     * as the category request.
     */
    private class LoadJSONDataRpt extends AsyncTask<String, String, String> {
        String resultText = null;


        JSONObject resultJson = null;

        @Override
        protected void onPreExecute() {
            showProgress(context, "جاري جلب عمليات شحن باقات " + ActivityQuick.cardAgent.getTradeName() + "...", false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);

                } else {
                    jsonClass = null;
                    jsonClass = new JSONClass(context);
                }

            } catch (Exception ex) {
                resultText = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return resultText;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                resultText = s;

                JSONObject body = new JSONObject();
                body.put("userID", "" + MainActivity.user.getAccountID());
                body.put("pID", pId);
                body.put("code", code);
                body.put("userInfo", "" + MainActivity.user.getUserInfo());
                String url = AnApp.anwar + "GQWCSH";
                jsonClass.AnServerData(Request.Method.POST, url, body, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        resultText = result;
                        try {
                            try {
                                resultJson = new JSONObject(resultText);
                                itemsArray = new JSONArray();

                                itemsArray = new JSONArray(resultJson.getString("GQWCSH"));
                            } catch (
                                    JSONException ex) {
                                // On a login reply, showLoginRequired already hides progress. The
                                // hideProgress call after this branch runs in both branches, and
                                // the second call finds no dialog to dismiss.
                                if (resultText.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    showLoginRequired();
                                } else {
                                    String details="";
                                    if(!resultText.toString().contains(MainActivity.url)){
                                        details="\n"+resultText;
                                    }
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"+details);
                                }
                                hideProgress();
                                countText.setText("0");
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                hideProgress();
                                countText.setText("0");
                                return;
                            }

                            try {
                                // The rows are read into a new list, which replaces the static
                                // list only once every row has been read.
                                ArrayList<SendMoneyWifi> newWifiList = new ArrayList<SendMoneyWifi>();

                                for (int i = 0; i < itemsArray.length(); i++) {
                                    currentItem = itemsArray.getJSONObject(i);

                                    SendMoneyWifi sendMoneyWifi = new SendMoneyWifi();
                                    // Each row maps date, amt and d onto a history entry. Every
                                    // row takes the agent's logo.
                                    sendMoneyWifi.setTheDate(currentItem.getString("date"));
                                    sendMoneyWifi.setAmount(currentItem.getDouble("amt"));
                                    sendMoneyWifi.setDetails(currentItem.getString("d"));
                                    sendMoneyWifi.setImgLogo(ActivityQuick.cardAgent.getImgLogo());


                                    newWifiList.add(sendMoneyWifi);
                                }

                                itemCount = itemsArray.length();
                                // The count shows the number of rows read; for example, 3 rows
                                // display as 3.
                                countText.setText("" + itemCount);
                                wifiList = newWifiList;
                                sendMoneyAdapter = new SendMoneyWifiList(context, wifiList);
                                resultList.setAdapter(sendMoneyAdapter);


                                // Selecting the last row scrolls the list to its final entry.
                                resultList.setSelection(sendMoneyAdapter.getCount() - 1);
                                hideProgress();
                                if (resultText.contains("دخول غير مصرح")) {
                                    showLoginRequired();
                                } else {
                                    if (itemCount >= 0) {
                                        if (pId > 0) {
                                        }
                                    }
                                }

                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                        } catch (Exception ex) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }

                    }
                });
            } catch (
                    Exception ex) {
                countText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            } finally {
                // Clears loading as soon as onPostExecute returns, which can be before the
                // request's callback has run.
                loading=false;
            }
        }

    }

    /**
     * Submits a charge for accountNo with the selected category's ID and name. onPreExecute
     * already reads cardType, so it has to be set before execute; the charge button checks this
     * before the confirm dialog opens.
     */
    private class LoadJSONShiping extends AsyncTask<String, String, String> {
        String resultText = null;


        JSONObject resultJson = null;

        @Override
        protected void onPreExecute() {
            showProgress(context, "جاري عملية شحن " + cardType.getAgentName() + " للزبون...", false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);

                }

            } catch (Exception ex) {
                resultText = "There's an error, that's all I know right now.. :";
            }
            return resultText;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                resultText = s;

                JSONObject body = new JSONObject();
                // Besides the user fields, pId and code, the body carries the customer number
                // under custmoerNo and the category's ID and name.
                body.put("userID", "" + MainActivity.user.getAccountID());
                body.put("pID", pId);
                body.put("code", code);
                body.put("custmoerNo", accountNo);
                body.put("cardTypeID", cardType.getID());
                body.put("cardTypeName", cardType.getCardType());
                body.put("userInfo", "" + MainActivity.user.getUserInfo());
                String url = AnApp.anwar + "SCSHQW";
                jsonClass.AnServerData(Request.Method.POST, url, body, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        resultText = result;
                        try {
                            try {
                                resultJson = new JSONObject(resultText);
                                itemsArray = new JSONArray();

                                itemsArray = new JSONArray(resultJson.getString("SCSHQW"));
                            } catch (
                                    JSONException ex) {
                                hideProgress();
                                if (resultText.contains("دخول غير مصرح")) {
                                    showLoginRequired();
                                } else {
                                    // A reply containing a fixed phrase replaces the generic error
                                    // toast with that phrase alone.
                                    String txt="حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى";
                                    if(resultText.contains("لقد تم طلب تنفيذ العملية")){
                                        txt="لقد تم طلب تنفيذ العملية";
                                    }
                                    showToast(txt);
                                }
                                return;
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                return;
                            }

                            try {
                                itemCount = itemsArray.length();
                                // notes is reset so a reply with no rows cannot reuse an older
                                // message.
                                notes = "";


                                // Only the last row's ID and notes survive the loop. The ID is
                                // also sent as pID with later requests. An empty array leaves the
                                // ID as it was and notes empty, and changes nothing.
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    currentItem = itemsArray.getJSONObject(i);
                                    pId = currentItem.getLong("ID");
                                    notes = currentItem.getString("notes");


                                }

                                hideProgress();

                                // With no rows, nothing is shown beyond closing progress. A charge
                                // counts as succeeded when notes, with newlines turned into
                                // spaces, contains a fixed marker word, or when pId is positive;
                                // for example, a row with ID 57 succeeds even if its notes lack
                                // the word.
                                if (itemCount > 0) {
                                    if (notes.toString().replace("\n", " ").toString().contains("بنجاح") || pId > 0) {

                                        showToast(notes);
                                        customerNoInput.setText("");

                                        // Deducts the category's cost from the agent's cached
                                        // balance, without a request. For example, 10000 minus
                                        // 1500 leaves 8500. The history is then reloaded to show
                                        // the new charge.
                                        ActivityQuick.cardAgent.setBalance(ActivityQuick.cardAgent.getBalance() - cardType.getCostAmount());
                                        loadReport();

                                    } else {
                                        // Otherwise the notes appear in a message dialog that
                                        // stays open until OK.
                                        showMessageDialog(notes);
                                    }

                                }

                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                        } catch (Exception ex) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }

                    }
                });
            } catch (
                    Exception ex) {
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

    }

    /**
     * Checks an account number against the SN endpoint and shows what the server returns. Apart
     * from the dialog, it changes only pId, notes and itemCount.
     */
    private class LoadJSONSearch extends AsyncTask<String, String, String> {
        String resultText = null;


        JSONObject resultJson = null;

        @Override
        protected void onPreExecute() {
            showProgress(context, "جاري التحقق من بيانات رقم حساب المستفيد...", false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);

                }

            } catch (Exception ex) {
                resultText = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return resultText;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                resultText = s;

                JSONObject body = new JSONObject();
                body.put("userID", "" + MainActivity.user.getAccountID());
                body.put("pID", pId);
                body.put("code", code);
                // The account number captured by the search icon's handler is sent with the user
                // fields, pId and code.
                body.put("accountNo", accountNo);
                body.put("userInfo", "" + MainActivity.user.getUserInfo());
                String url = AnApp.anwar + "SN";
                jsonClass.AnServerData(Request.Method.POST, url, body, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        resultText = result;
                        try {
                            try {
                                resultJson = new JSONObject(resultText);
                                itemsArray = new JSONArray();

                                itemsArray = new JSONArray(resultJson.getString("SN"));
                            } catch (
                                    JSONException ex) {
                                // showLoginRequired hides progress itself. The hideProgress call
                                // after this branch runs on both branches.
                                if (resultText.contains("دخول غير مصرح")) {
                                    showLoginRequired();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");

                                }
                                hideProgress();
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                hideProgress();
                                return;
                            }

                            try {
                                itemCount = itemsArray.length();

                                // an empty result carries the server's message as plain text
                                if (itemsArray.length() <= 0) {
                                    // The whole reply text becomes the message. If it carries the
                                    // login marker, the login screen opens instead.
                                    notes = resultText;
                                    if (notes.toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                        showLoginRequired();
                                    } else {
                                        hideProgress();
                                        showMessageDialog(notes);
                                    }
                                    return;
                                }

                                // Only the last row's ID and notes are kept. That ID is sent as
                                // pID by later requests.
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    currentItem = itemsArray.getJSONObject(i);
                                    pId = currentItem.getLong("ID");
                                    notes = currentItem.getString("notes");

                                }

                                // The login marker is checked in the last row's notes. Otherwise
                                // those notes are shown in a message dialog.
                                if (notes.toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                    showLoginRequired();
                                } else {
                                    hideProgress();
                                    showMessageDialog(notes);
                                }

                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                        } catch (Exception ex) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }

                    }
                });
            } catch (
                    Exception ex) {
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

    }

}
