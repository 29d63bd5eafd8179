/*
 * Runs a payment screen for phone and internet services. The user enters a subscriber number, and
 * the screen works out the service from the number's prefix or from the selected radio button. It
 * then asks the server for a balance, offers or price classes, and posts a payment once the user
 * confirms. Every server call is an AsyncTask whose doInBackground only creates the shared
 * JSONClass; onPostExecute builds a JSON body from the activity's transaction fields, sends it
 * with AnServerData and parses the reply in a callback. Those tasks share and overwrite activity
 * fields such as items, item, pId, notes, success and mobileType, so the order in which they
 * finish decides what later requests send. Edits to the phone field drive onPhoneNumberChanged,
 * which can chain a balance query into an offers query; the charge button checks the input and
 * opens a confirmation whose OK button starts the payment.
 */
package com.dranolin.wifiyemenapp.MobilePayment;

import com.android.volley.Request;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranolin.wifiyemenapp.ActivityQuick;
import com.dranolin.wifiyemenapp.AnApp;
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
 * All form and transaction state lives in plain fields of this activity rather than in a model
 * object. Click handlers, dialogs and the server tasks below read and write those fields directly,
 * so changing one field's meaning affects every request body that sends it.
 */
public class ActivityMobilePayment extends AppCompatActivity {
    /**
     * Progress dialog created by showProgress and cleared by hideProgress. Each showProgress call
     * replaces the reference, so hideProgress dismisses only the most recently shown dialog.
     */
    private Dialog mDialog;
    /*GUI Control*/
    Context context; AlertDialog messageDialog = null;
    /**
     * classLayout holds the class spinner and is visible only when a preset class sets the price.
     * serviceLayout's background colour changes with the detected service, and mobileTypeGroup
     * holds the prepaid and postpaid choice.
     */
    Spinner classSpinner; ListView offersList; LinearLayout serviceLayout,classLayout; RadioGroup phoneTypeGroup, mobileTypeGroup;
    /**
     * mobileRadio, phoneRadio and internetRadio sit in phoneTypeGroup and choose the kind of
     * service. prePaidRadio and postPaidRadio sit in mobileTypeGroup and set mobileType to 1 or 2.
     * codeInput is kept hidden and is only ever cleared.
     */
    RadioButton mobileRadio,phoneRadio,internetRadio,prePaidRadio,postPaidRadio; EditText phoneInput,amountInput,codeInput;
    /**
     * refreshButton is inflated inside the custom action bar by setupSearchActionBar, so that call
     * must come before onCreate attaches the refresh listener. balanceView and responseView are
     * plain text outputs that resetForm clears.
     */
    TextView balanceView, responseView; Button chargeButton,balanceButton; ImageView serviceIcon,refreshButton,classesRefreshButton;
    /**
     * Both dialogs are created once in onCreate. infoDialog's title is switched between payment
     * and balance wording before requests, and errorDialog shows exceptions raised by the charge
     * button.
     */
    AlertDialog errorDialog,infoDialog;
    /**
     * offers feeds offersList through offersAdapter and is replaced as a whole by LoadJSONOffers.
     * newOffers and newOffersAdapter are filled by LoadJSONOffersNew and bound to the same list
     * view, so whichever task finishes last decides which rows are shown.
     */
    ArrayList<MobileOffers> offers; MobileOffersList offersAdapter;ArrayList<MobileOffersNew> newOffers;
    MobilesOffersNewList newOffersAdapter;
    /**
     * The spinner listener looks up serviceClasses by position, so serviceClasses and
     * classesAdapter are replaced together in LoadJSONClasses. selectedClass holds the spinner's
     * current choice, and the charge button reads its ID and amount.
     */
    ArrayList<MobileServiceClasses> serviceClasses; MobileServiceClassesList classesAdapter;MobileServiceClasses selectedClass;
    /**
     * These views are inflated by setupSearchActionBar. searchButton swaps titleView for
     * searchView and back again.
     */
    ActionBar actionBar; TextView titleView;ImageView backButton, searchButton,contactButton; AutoCompleteTextView searchView;
    /*End*/

    /*Server*/
    JSONArray items=null; JSONClass server=null;JSONObject item=null;
    /**
     * Each task's onPreExecute builds a new one. Every exit path checks isShowing before
     * dismissing it, and pairs that with hideProgress.
     */
    private ProgressDialog pDialog;
    /*End*/

    /*Transaction Info*/
    boolean classMode=false; long code=-1,pId =-1,mobileType=-1,classId=-1;  double amount=0.0; String notes="",
            serviceType="",sac="-1",serviceName="",phoneNumber="";int selectedOfferPosition; String offerIds="-1";
    /*End*/

    /*Others*/
    boolean online=false;
    /**
     * Number of records in the last parsed reply. LoadJSONPayment opens its result dialog only
     * when this is above zero.
     */
    private int success=0;
    /**
     * payType is static and is read once in onCreate. A value of 1 offers only mobile payments;
     * any other value offers landline and internet, with landline preselected. searchVisible flips
     * on each press of the search button.
     */
    String title=""; Boolean searchVisible=false; AlertDialog contactDialog=null; public static int payType=1;
    /*End*/

    String formatAmount(double value)
    {
        // Uses US number symbols whatever the device locale, groups thousands and keeps up to four
        // decimals without trailing zeros. For example, 1500 becomes "1,500" and 2.5 becomes
        // "2.5".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,##0.####");
        return formatter.format(value);
    }


    //Contact dialog chooser
    void showContactPicker(final EditText editTextPhone,final String name,final ArrayList<ContactInfo> contactList) {
        // Shows the given contacts in a dialog with a search field. Picking a contact, either from
        // the list or from the search dropdown, writes its number into editTextPhone with the
        // spaces removed. Writing the number fires that field's TextWatcher, exactly as typing
        // would.
        try {
            final ContactInfoList adapter = new ContactInfoList(context, contactList);

            // Only one picker is kept open. A dialog still showing from an earlier call is
            // cancelled before the new dialog replaces the field.
            if (contactDialog != null && contactDialog.isShowing()) {
                contactDialog.cancel();
            }
            contactDialog = null;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View alertLayout = inflater.inflate(R.layout.an_contact_activity, null);

            TextView txtCountRecords = (TextView) alertLayout.findViewById(R.id.txtCountRecords);
            // Shows how many contacts were passed in, counted before any search narrows them down.
            txtCountRecords.setText("" + contactList.size());
            AutoCompleteTextView editSearch = (AutoCompleteTextView) alertLayout.findViewById(R.id.eTxtSearch);
            ListView lstVData = (ListView) alertLayout.findViewById(R.id.lstVData);
            editSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Dropdown entries are plain strings, so the contact is found by
                        // rebuilding each entry as the name, a space, then the number, and
                        // comparing. The first equal entry wins and stops the loop.
                        String s = parent.getItemAtPosition(position).toString();
                        boolean contain = false;
                        for (int i = 0; i < contactList.size(); i++) {
                            if (s.equals(contactList.get(i).getName() + " " + contactList.get(i).getNumber())) {
                                contain = true;
                                // Scrolls the list to the matching contact before filling the
                                // phone field.
                                lstVData.setSelection(i);
                                // Spaces are stripped, so "77 123 4567" becomes "771234567" and
                                // then passes the nine-digit length checks.
                                editTextPhone.setText(contactList.get(i).getNumber().replace(" ", ""));
                                break;
                            }
                        }
                        // If no contact matches the chosen string, the dialog stays open and the
                        // phone field is left unchanged.
                        if (contain)
                            contactDialog.cancel();

                    } catch (Exception ex) {
                    }
                }
            });


            lstVData.setAdapter(adapter);
            lstVData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // List rows hold ContactInfo objects, so the number is read directly, with
                        // no string matching.
                        ContactInfo info = (ContactInfo) parent.getItemAtPosition(position);
                        editTextPhone.setText(info.getNumber().replace(" ", ""));
                        contactDialog.cancel();
                    } catch (Exception ex) {
                    }
                }
            });
            // A dropdown choice fills the phone field only when its text equals a contact's name,
            // a space and the number, as compared in the listener above.
            editSearch.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, adapter.GetCustomerListName()));
            editSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the search field opens the whole dropdown without typing first.
                    editSearch.showDropDown();
                }
            });
            builder.setView(alertLayout);
            contactDialog = builder.create();
            contactDialog.setCancelable(true);
            contactDialog.show();
        }catch(Exception ex){
        }
    }
    //End
    //ActionBar & Searching
    void setupSearchActionBar(Boolean requiredRefresh,Boolean requiredSearch) {
        // Replaces the default action bar with a custom view that holds the title, back, refresh
        // and search controls. The two flags only decide which buttons are visible; onCreate
        // attaches the refresh listener later.
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.an_actionbar_search, null);
            titleView= (TextView) v.findViewById(R.id.txtTitle);
            titleView.setText(title);
            searchView= (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backButton= (ImageView) v.findViewById(R.id.imgB);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes this screen at once, with no prompt, even while the form holds
                    // entered data.
                    finish();
                }
            });
            refreshButton = (ImageView) v.findViewById(R.id.imgR);
            searchButton = (ImageView) v.findViewById(R.id.imgSearch );
            // refreshButton is always looked up and tinted, even when hidden, because onCreate
            // attaches its listener in every case.
            if(requiredRefresh)
                refreshButton.setVisibility(View.VISIBLE);
            else
                refreshButton.setVisibility(View.GONE);

            if(requiredSearch)
                searchButton.setVisibility(View.VISIBLE);
            else
                searchButton.setVisibility(View.GONE);

            // SRC_ATOP paints white only over each icon's opaque pixels, so the icons keep their
            // shapes but turn white.
            backButton.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first, so the branch below shows the new state. When it
                    // becomes true, the title gives way to the focused search field and the icon
                    // changes to a cancel icon.
                    searchVisible=!searchVisible;
                    if(searchVisible){
                        searchButton.setImageResource(R.drawable.canecled);
                        titleView.setVisibility(View.GONE);
                        searchView.setVisibility(View.VISIBLE);
                        searchView.requestFocus();
                    }else{
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleView.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);
                    }

                }
            });
            actionBar.setCustomView(v);
        } catch (Exception ex) {
            // Failures while building the bar appear as a toast and leave the default action bar
            // in place.
            showToast(ex.getMessage());
        }
    }
    //End
    void showMessageDialog(final String message)
    {
        // Shows message in the shared alert layout with an OK button and a share icon. The dialog
        // is not cancelable, so only OK closes it.
        try {
            // The field is cleared first, and the new dialog is assigned to it further down; the
            // OK handler reads the field when clicked, so it cancels this dialog.
            messageDialog=null;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            final TextView textMessage = (TextView) dialogView
                    .findViewById(R.id.txtMessage);
            Button btnOk= (Button) dialogView.findViewById(R.id.btnOK);
            ImageView imgShare= (ImageView) dialogView.findViewById(R.id.imgSend);
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name on one line, followed by the message.
                        sendIntent.putExtra(Intent.EXTRA_TEXT,getBaseContext().getString(R.string.app_name)+"\n"+message);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "+getBaseContext().getString(R.string.app_name)+" بواسطة"));
                    }catch(Exception ex){
                        showToast(ex.getMessage());
                    }

                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // messageDialog is read when OK is clicked, not when the listener is created.
                    messageDialog.cancel();
                }
            });
            textMessage.setText(message);
            dialogBuilder.setView(dialogView);
            messageDialog = dialogBuilder.create();
            messageDialog.setCancelable(false);
            messageDialog.show();
        }catch(Exception ex){
        }
    }

    /**
     * Asks the user to confirm message. With option 1, OK starts LoadJSONPayment; any other option
     * only shows an error toast. cancelable controls only whether the Cancel button is visible,
     * because the dialog itself is always non-cancelable and needs OK or Cancel to close.
     */
    void showConfirmDialog(final String message,boolean cancelable,final int option)
    {
        try {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            final TextView textMessage = (TextView) dialogView
                    .findViewById(R.id.txtMessage);
            Button btnOk= (Button) dialogView.findViewById(R.id.btnOK);
            Button btnCancel= (Button) dialogView.findViewById(R.id.btnCancel);
            // With cancelable false the Cancel button is removed, which leaves OK as the only way
            // to close the dialog.
            if(!cancelable)
                btnCancel.setVisibility(View.GONE);
            else
                btnCancel.setVisibility(View.VISIBLE);
            ImageView imgShare= (ImageView) dialogView.findViewById(R.id.imgSend);
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)+"\n"+message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة"));
                    }catch(Exception ex){
                        showToast(ex.getMessage());
                    }

                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog. No transaction field is reset, so the user
                    // can press charge again with the same values.
                    messageDialog.cancel();
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The payment task starts before this dialog is cancelled. The task's
                        // reply arrives later, and showMessageDialog then points messageDialog at
                        // the result dialog.
                        if (option == 1) {
                            new LoadJSONPayment().execute("");
                        } else {
                            showToast("خيار خاطئ");
                        }
                        messageDialog.cancel();
                    }catch(Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });
            textMessage.setText(message);
            dialogBuilder.setView(dialogView);
            messageDialog = dialogBuilder.create();
            messageDialog.setCancelable(false);
            messageDialog.show();
        }catch(Exception ex){
            // Errors while building the dialog appear as a toast, and no payment is started.
            showToast(ex.getMessage());
        }
    }

    /**
     * Works out the service again from phoneNumber and chooses the next request. In mobile mode
     * the two-digit prefix sets serviceType, and then length and service decide between a balance
     * query, loading the class list, or typing an amount. Outside mobile mode, only an eight-digit
     * landline number triggers a balance query.
     */
    void onPhoneNumberChanged()
    {
        // Any earlier server reply is cleared as soon as the number changes.
        responseView.setText("");
        Drawable draw=null;
        // The visibility test keeps this branch from running whenever payType has hidden the
        // mobile option.
        if(mobileRadio.isChecked() && mobileRadio.getVisibility()==View.VISIBLE)
        {
            // The operator is picked from the number prefix
            if(phoneNumber.startsWith("77")){
                // Each known prefix sets sac to 0 and gives a fixed serviceType, name, colour and
                // icon. "77" gives 42103, "73" gives 42102, "71" gives 42101 and "70" gives 42104.
                sac="0";
                serviceType="42103";
                serviceName="يمن موبايل";
                serviceLayout.setBackgroundResource(R.color.coloryemenmobile);
                draw = getResources().getDrawable(R.drawable.ym_icon_small);
                serviceIcon.setImageDrawable(draw);
            }else if(phoneNumber.startsWith("73")){
                sac="0";
                serviceType="42102";
                serviceName="MTN";
                serviceLayout.setBackgroundResource(R.color.mtnColor);
                draw = getResources().getDrawable(R.drawable.mtn_icon_small);
                serviceIcon.setImageDrawable(draw);
            }else if(phoneNumber.startsWith("71")){
                sac="0";
                serviceType="42101";
                serviceName="سبأفون";
                serviceLayout.setBackgroundResource(R.color.sabafonColor);
                draw = getResources().getDrawable(R.drawable.sabafone_icon_small);
                serviceIcon.setImageDrawable(draw);
            }else if(phoneNumber.startsWith("70")){
                sac="0";
                serviceType="42104";
                serviceName="واي";
                serviceLayout.setBackgroundResource(R.color.y);
                draw = getResources().getDrawable(R.drawable.y_icon_small);
                serviceIcon.setImageDrawable(draw);
            }else{
                // Any other prefix returns the generic state with serviceType -1, which the charge
                // and balance buttons refuse. This includes a single digit such as "7", which is
                // too short to match a prefix.
                sac="-1";
                serviceType="-1";
                serviceName="الهاتف النقال";
                serviceLayout.setBackgroundResource(R.color.colorLayout);
                draw = getResources().getDrawable(R.drawable.bg_notify);
                serviceIcon.setImageDrawable(draw);
                responseView.setText("");
            }
            // Offers belong to the previous number, so they are dropped and hidden on every
            // change.
            if(offers!=null){offers.clear();offersList.setVisibility(View.GONE);}
            // Below nine digits, or with an unknown prefix, only the amount field is shown. For
            // example, "7712" gives 42103 but has length 4, so no request is sent yet.
            if((serviceType.equals("-1") || phoneNumber.length()!=9))
            {
                classMode=false;
                amountInput.setVisibility(View.VISIBLE);
                classLayout.setVisibility(View.GONE);
                mobileTypeGroup.setVisibility(View.GONE);
            }else if(serviceType.equals("42103") && phoneNumber.length()==9){
                classMode=false;
                amountInput.setVisibility(View.VISIBLE);
                classLayout.setVisibility(View.GONE);
                infoDialog.setTitle("معلومات الرصيد");
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                //MARK:يمن موبيل
                new LoadJSONBalance().execute("");
            }else if(serviceType.equals("42102")){
                // Prefix 73 at nine digits is priced by class. mobileType is 0, no prepaid or
                // postpaid choice is offered, the amount field is hidden and the class list is
                // fetched.
                classMode=true;mobileType=0;
                classLayout.setVisibility(View.VISIBLE);
                mobileTypeGroup.setVisibility(View.GONE);
                amountInput.setVisibility(View.GONE);
                loadServiceClasses();
            }else{
                // This leaves 42101 and 42104 at nine digits. Prepaid is preselected, which means
                // class mode with mobileType 1, until the user switches to postpaid.
                mobileTypeGroup.setVisibility(View.VISIBLE);
                prePaidRadio.setChecked(true); classMode=true; mobileType=1;
                classLayout.setVisibility(View.VISIBLE);
                amountInput.setVisibility(View.GONE);
                loadServiceClasses();
            }
        }else if(serviceType.equals("42106") && phoneNumber.length()==8){
            //MARK:الهاتف الارضي
            classLayout.setVisibility(View.GONE);
            mobileTypeGroup.setVisibility(View.GONE);
            infoDialog.setTitle("معلومات الرصيد");
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
            new LoadJSONBalance().execute("");
        }
    }

    void showToast(String value)
    {
        // Shows value in a custom layout, centred vertically, for the long duration. If inflating
        // that layout throws, a plain system toast shows the error text instead.
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View toastRoot = inflater.inflate(R.layout.activity_anwar_toast, null);
            final TextView textView = (TextView) toastRoot.findViewById(R.id.txtToastMsg);
            textView.setText(value);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastRoot);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the form to an empty mobile-style state: the amount field instead of classes,
     * cleared inputs and reply, the generic look and no offers. sac, mobileType, classId and
     * amount keep their current values.
     */
    void resetForm()
    {
        classMode=false;
        classLayout.setVisibility(View.GONE);
        mobileTypeGroup.setVisibility(View.GONE);
        amountInput.setVisibility(View.VISIBLE);
        // pId and code go back to -1, which is what the next request body will carry.
        pId =-1;code=-1;codeInput.setVisibility(View.GONE);
        codeInput.setText("");
        // Clearing phoneInput fires its TextWatcher with empty text. That only empties
        // phoneNumber; it does not call onPhoneNumberChanged.
        phoneInput.setText("");
        amountInput.setText("");
        codeInput.setText("");balanceView.setText("");responseView.setText("");
        // serviceType becomes -1. Callers that need another service, such as the landline and
        // internet radios, must set serviceType after calling this.
        serviceType="-1";serviceName="الهاتف النقال";serviceLayout.setBackgroundResource(R.color.colorLayout);
        Drawable draw = getResources().getDrawable(R.drawable.bg_notify);
        serviceIcon.setImageDrawable(draw);
        // Only offers.clear() sits under the null check. Hiding offersList runs on every call.
        if(offers!=null)offers.clear();offersList.setVisibility(View.GONE);
    }

    /**
     * Starts LoadJSONClasses for the current serviceType, serviceName and mobileType, and returns
     * at once. The spinner is refilled when the reply arrives.
     */
    void loadServiceClasses()
    {
        try {

            new LoadJSONClasses().execute("");

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Fetches offers only for serviceType 42103 with a nine-digit number; in every other state the
     * old list is cleared and hidden. The list is made visible before the request, so the rows
     * appear in place when they arrive.
     */
    void loadOffers()
    {
        try {

            if(serviceType.equals("42103") && phoneNumber.length()==9){
                if(offers!=null){
                    offers.clear();offersList.setVisibility(View.VISIBLE);
                }

                offersList.setVisibility(View.VISIBLE);
                new LoadJSONOffers().execute("");
            }else{
                if(offers!=null)
                    offers.clear();
                offersList.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Tells the user the session is not authorised and starts the login screen through an implicit
     * intent action. finish() is not called, so this activity stays on the back stack.
     */
    void redirectToLogin(){
        try{
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            // Scene transitions need API 21 or later. Older devices start the login screen
            // plainly, with no animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
                startActivity(intent, options.toBundle());//activity transation
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);//activity transation
            } else {
                startActivity(intent);
            }
        }catch(Exception ex){
            showToast(ex.getMessage());
        }
    }
    //MARK:Server
    private class LoadJSONPayment extends AsyncTask<String, String, String>
    {
        /**
         * These hold the raw reply and its parsed object for this task only. The record array goes
         * into the activity's shared items field.
         */
        String response=null;
        JSONObject json=null;
        @Override
        protected String doInBackground(String... params) {

            // The only background work is creating the shared JSONClass once. The request is sent
            // from onPostExecute, and AnServerData hands the reply to the callback below.
            try {
                if(server==null)
                    server=new JSONClass(context);
            }catch(Exception ex){
                response="There's an error, that's all I know right now.. :\n"+ex.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {

            try {
                // Every transaction field is sent as it stands. The charge button sets amount,
                // classId, mobileType, sac and phoneNumber just before the confirmation, and this
                // body reads them when OK is pressed.
                JSONObject object = new JSONObject();
                object.put("userID", MainActivity.user.getAccountID());
                object.put("pID", pId);
                object.put("code", code);
                object.put("serviceType", serviceType);
                object.put("serviceName", serviceName);
                object.put("mobileType", mobileType);
                object.put("sac", sac);
                object.put("classID", classId);
                object.put("phoneNumber", phoneNumber);
                object.put("Amount", amount);
                object.put("userInfo", MainActivity.user.getUserInfo());
                // The endpoint name after AnApp.anwar is also the key of the record array in the
                // reply, which here is "PM". The other tasks follow the same pattern.
                String url = AnApp.anwar + "PM";

                server.AnServerData(Request.Method.POST, url, object, new JSONClass.VolleyCallback(){
                    @Override
                    public void onSuccessResponse(String result) {
                        response=result;
                        try {
                            // A reply that is not JSON, or that lacks the key, throws
                            // JSONException. The callback then ends without touching notes or pId.
                            json = new JSONObject(response);
                            items = new JSONArray();
                            items = new JSONArray(json.getString("PM"));
                        } catch(JSONException e) {
                            try{
                                // The unauthorised-access phrase is searched for in the exception
                                // text after line breaks are turned into spaces, so a phrase split
                                // across lines still matches. Any other parse failure gets a
                                // generic retry message.
                                if(e.getMessage().toString().replace("\n"," ").toString().contains("دخول غير مصرح")){
                                    redirectToLogin();
                                }else{
                                    showToast( "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                // Returning here keeps the record loop from running on a reply
                                // that failed to parse.
                                return;
                            }catch(Exception es){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"+es.getMessage().toString());
                                return;
                            }
                        }catch(Exception e){
                            // Failures that are not JSON errors show their message. They then
                            // close the progress views and stop the same way.
                            showToast("Exception Error :\n Convert Data Error  : \n-"
                                    +"--_"+e.getMessage()+"_msg---");
                            try{
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }catch(Exception ex){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            // loop through All Record
                            success = items.length();
                            notes = "";
                            // Only the last record survives. pId and notes are overwritten on each
                            // pass, and both are shared activity fields that other tasks also
                            // write. An empty array leaves notes empty.
                            for (int i = 0; i < items.length(); i++) {
                                item = items.getJSONObject(i);
                                pId =item.getLong("ID");
                                notes =item.getString("notes");
                            }
                            // The notes of the last record become the on-screen reply, even when
                            // no result dialog opens.
                            responseView.setText(notes);
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            // success is an array length: an empty array opens no result dialog
                            // and changes nothing.
                            if(success>0){
                                showMessageDialog(notes);
                                // The form resets when the server returns a positive ID, or notes
                                // that contain the success word. With an ID of 0 and other text,
                                // the entered data stays for another try.
                                if(pId>0 || notes.toString().replace("\n"," ").toString().contains("بنجاح")) {
                                    resetForm();
                                }

                            }


                        } catch (Exception ex) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                        }
                    }

                });
                }catch(Exception ex){
                    // This runs when building the body or handing it to AnServerData throws, so
                    // neither callback will arrive to close the progress views.
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    hideProgress();
                    showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                }
        }

        @Override
        protected void onPreExecute()
        {
            // onPreExecute runs before doInBackground, so the progress dialog is up while
            // JSONClass is created. It stays up until one of the callback paths calls
            // hideProgress.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تسديد المبلغ...");
            pDialog.setCancelable(false);
            showProgress(context,"جاري تسديد المبلغ...",false);
        }

    }

    private class LoadJSONClasses extends AsyncTask<String, String, String>
    {
        String response=null;
        JSONObject json=null;
        @Override
        protected String doInBackground(String... params) {

            try {
                if(server==null)
                    server=new JSONClass(context);
            }catch(Exception ex){
                response="There's an error, that's all I know right now.. :\n"+ex.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {

            try {
                // The body has no phone number or amount. Classes depend only on the service
                // fields and mobileType, so mobileType must be set before this task starts.
                JSONObject object = new JSONObject();
                object.put("userID", MainActivity.user.getAccountID());
                object.put("pID", pId);
                object.put("code", code);
                object.put("serviceType", serviceType);
                object.put("serviceName", serviceName);
                object.put("mobileType", mobileType);
                object.put("userInfo", MainActivity.user.getUserInfo());
                String url = AnApp.anwar + "GSC";

                server.AnServerData(Request.Method.POST, url, object, new JSONClass.VolleyCallback(){
                    @Override
                    public void onSuccessResponse(String result) {
                        response=result;
                        try {
                            json = new JSONObject(response);
                            items = new JSONArray();
                            // A reply without a "GSC" array ends in the catch blocks below, and
                            // the spinner keeps its previous classes.
                            items = new JSONArray(json.getString("GSC"));
                        } catch(JSONException e) {
                            try{
                                // The same phrase test as in the payment task decides between
                                // going to login and showing a retry toast.
                                if(e.getMessage().toString().replace("\n"," ").toString().contains("دخول غير مصرح")){
                                    redirectToLogin();
                                }else{
                                    showToast( "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }catch(Exception es){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"+es.getMessage().toString());
                                return;
                            }
                        }catch(Exception e){
                            showToast("Exception Error :\n Convert Data Error  : \n---_"
                                    +e.getMessage()+"_msg---");

                            try {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }catch(Exception ex){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            // loop through All Record
                            success = items.length();
                            // Classes are parsed into a new list and swapped in only after every
                            // record has parsed. A record missing a field throws before the swap
                            // and leaves the spinner as it was.
                            ArrayList<MobileServiceClasses> newClasses = new ArrayList<>();
                            for (int i = 0; i < items.length(); i++) {
                                item = items.getJSONObject(i);
                                MobileServiceClasses servClass=new MobileServiceClasses();
                                // Each record gives an ID, a class name under "cn" and an amount
                                // under "amt". That amount is charged unchanged when the class is
                                // selected.
                                servClass.setID(item.getLong("ID"));
                                servClass.setClassName(item.getString("cn"));
                                servClass.setAmount(item.getDouble("amt"));
                                newClasses.add(servClass);
                            }
                            serviceClasses = newClasses;
                            classesAdapter = new MobileServiceClassesList(context, R.layout.list_mobile_service_classes, serviceClasses);
                            // A new adapter replaces the spinner's items. selectedClass keeps its
                            // previous object until the spinner reports a selection from the new
                            // list.
                            classSpinner.setAdapter(classesAdapter);
                            // pId is cleared so the next request body carries -1 instead of an ID
                            // from an earlier reply.
                            pId =-1;
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            if(success>=0){
                                if(pId>0 || notes.toString().replace("\n"," ").toString().contains("بنجاح")) {

                                }

                            }


                        } catch (Exception ex) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            // A parse failure partway through the records shows its message, and
                            // serviceClasses stays unchanged.
                            showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                        }
                    }

                });
            }catch(Exception ex){
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(context);
            // The progress text includes serviceName, so the user sees which service's classes are
            // loading.
            pDialog.setMessage("جاري جلب فئات " +serviceName+" ...");
            pDialog.setCancelable(false);
            showProgress(context,"جاري جلب فئات " +serviceName+" ...",false);
        }

    }

    private class LoadJSONOffers extends AsyncTask<String, String, String>
    {
        String response=null;
        JSONObject json=null;
        @Override
        protected String doInBackground(String... params) {

            try {
                if(server==null)
                    server=new JSONClass(context);
            }catch(Exception ex){
                response="There's an error, that's all I know right now.. :\n"+ex.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {

            try {
                JSONObject object = new JSONObject();
                object.put("userID", MainActivity.user.getAccountID());
                // Offers are requested for the exact phoneNumber, sent along with the current pId
                // and code.
                object.put("pID", pId);
                object.put("code", code);
                object.put("serviceType", serviceType);
                object.put("serviceName", serviceName);
                object.put("phoneNumber", phoneNumber);
                object.put("userInfo", MainActivity.user.getUserInfo());
                String url = AnApp.anwar + "GPHOFF";

                server.AnServerData(Request.Method.POST, url, object, new JSONClass.VolleyCallback(){
                    @Override
                    public void onSuccessResponse(String result) {
                        response=result;
                        try {
                            json = new JSONObject(response);
                            items = new JSONArray();
                            // The offers array is read from the "GPHOFF" key.
                            items = new JSONArray(json.getString("GPHOFF"));
                        } catch(JSONException e) {
                            try{
                                if(e.getMessage().toString().replace("\n"," ").toString().contains("دخول غير مصرح")){
                                    redirectToLogin();
                                }else{
                                    showToast( "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }catch(Exception es){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"+es.getMessage().toString());
                                return;
                            }
                        }catch(Exception e){
                            showToast("Exception Error :\n Convert Data Error  : \n---_"
                                    +e.getMessage()+"_msg---");

                            try {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }catch(Exception ex){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            // loop through All Record
                            success = items.length();
                            // The same parse-then-swap pattern applies: the list view changes only
                            // after all records parse.
                            ArrayList<MobileOffers> parsedOffers = new ArrayList<>();
                            for (int i = 0; i < items.length(); i++) {
                                item = items.getJSONObject(i);
                                MobileOffers offer=new MobileOffers();
                                // The offer fields come from offer_id, offer_name, eff_date and
                                // exp_date. Phone number, service and mobileType are copied from
                                // the activity when the reply is parsed, so they reflect any edits
                                // made after the request was sent.
                                offer.setOfferID(item.getString("offer_id"));
                                offer.setOfferName(item.getString("offer_name"));
                                offer.setEffDate(item.getString("eff_date"));
                                offer.setExpDate(item.getString("exp_date"));
                                offer.setPhoneNumber(phoneNumber);
                                offer.setServiceType(serviceType);
                                offer.setServiceName(serviceName);
                                offer.setMobileType(mobileType);
                                parsedOffers.add(offer);
                            }
                            offers = parsedOffers;
                            offersAdapter = new MobileOffersList(context, offers);
                            offersList.setAdapter(offersAdapter);
                            // pId is reset so later bodies do not carry an ID from an earlier
                            // reply.
                            pId =-1;
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            if(success>=0){
                                if(pId>0 || notes.toString().replace("\n"," ").toString().contains("بنجاح")) {
                                }

                            }


                        } catch (Exception ex) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                        }
                    }

                });
            }catch(Exception ex){
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(context);
            // The progress text tells the user that packages and offers are being fetched.
            pDialog.setMessage("جاري جلب الباقات والعروض...");
            pDialog.setCancelable(false);
            showProgress(context,"جاري جلب الباقات والعروض...",false);
        }

    }

    private class LoadJSONOffersNew extends AsyncTask<String, String, String>
    {
        String response=null;
        JSONObject json=null;
        @Override
        protected String doInBackground(String... params) {

            try {
                if(server==null)
                    server=new JSONClass(context);
            }catch(Exception ex){
                response="There's an error, that's all I know right now.. :\n"+ex.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {

            try {
                JSONObject object = new JSONObject();
                object.put("userID", MainActivity.user.getAccountID());
                object.put("pID", pId);
                object.put("code", code);
                object.put("serviceType", serviceType);
                object.put("serviceName", serviceName);
                object.put("mobileType", mobileType);
                // offersIDs carries offerIds, which starts as "-1". The reply is read from the
                // "GSOFF" key.
                object.put("offersIDs", offerIds);
                object.put("userInfo", MainActivity.user.getUserInfo());
                String url = AnApp.anwar + "GSOFF";

                server.AnServerData(Request.Method.POST, url, object, new JSONClass.VolleyCallback(){
                    @Override
                    public void onSuccessResponse(String result) {
                        response=result;
                        try {
                            json = new JSONObject(response);
                            items = new JSONArray();
                            items = new JSONArray(json.getString("GSOFF"));
                        } catch(JSONException e) {
                            try{
                                // Unlike the other tasks, this one searches the raw reply text for
                                // the unauthorised-access phrase, not the exception message.
                                if(response.contains("دخول غير مصرح")){
                                    redirectToLogin();
                                }else{
                                    showToast( "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }catch(Exception es){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"+es.getMessage().toString());
                                return;
                            }
                        }catch(Exception e){
                            showToast("Exception Error :\n Convert Data Error  : \n---_"
                                    +e.getMessage()+"_msg---");

                            try {

                                // The same phrase test runs for failures that are not JSON errors.
                                // If response is null, calling contains throws, and the inner
                                // catch closes the progress views.
                                if(response.contains("دخول غير مصرح")){
                                    redirectToLogin();
                                }else{
                                    showToast( "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }

                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }catch(Exception ex){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            // loop through All Record
                            success = items.length();
                            ArrayList<MobileOffersNew> parsedNewOffers = new ArrayList<>();
                            for (int i = 0; i < items.length(); i++) {
                                item = items.getJSONObject(i);
                                MobileOffersNew offer=new MobileOffersNew();
                                offer.setOfferID(item.getString("offID"));
                                offer.setOfferName(item.getString("offn"));
                                offer.setCardType(item.getString("ct"));
                                // mt is read as a long. sac depends on serviceType alone: "1" for
                                // 42102 and "0" for every other service.
                                offer.setMt( item.getLong("mt"));
                                offer.setServiceName(serviceName);
                                offer.setServiceType(serviceType);
                                offer.setPhoneNumber(phoneNumber);
                                offer.setSac(serviceType.equals("42102")?"1":"0");
                                parsedNewOffers.add(offer);
                            }
                            newOffers = parsedNewOffers;
                            newOffersAdapter = new MobilesOffersNewList(context, newOffers);
                            // This adapter replaces whatever LoadJSONOffers set, so offersList
                            // then shows MobileOffersNew rows.
                            offersList.setAdapter(newOffersAdapter);
                            pId=-1;
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            if(success>=0){
                                if(pId>0 || notes.toString().replace("\n"," ").toString().contains("بنجاح")) {
                                }

                            }


                        } catch (Exception ex) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                        }
                    }

                });
            }catch(Exception ex){
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(context);
            // The progress text names the service whose available offers are loading.
            pDialog.setMessage("جاري جلب العروض المتاحة " +serviceName+" ...");
            pDialog.setCancelable(false);
            showProgress(context,"جاري جلب العروض المتاحة " +serviceName+" ...",false);
        }

    }

    private class LoadJSONBalance extends AsyncTask<String, String, String>
    {
        String response=null;
        JSONObject json=null;
        @Override
        protected String doInBackground(String... params) {

            try {
                if(server==null)
                    server=new JSONClass(context);
            }catch(Exception ex){
                response="There's an error, that's all I know right now.. :\n"+ex.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {

            try {
                JSONObject object = new JSONObject();
                object.put("userID", MainActivity.user.getAccountID());
                // The balance request carries the phone number and current service but no amount.
                // The reply key is "QBM".
                object.put("pID", pId);
                object.put("code", code);
                object.put("serviceType", serviceType);
                object.put("serviceName", serviceName);
                object.put("phoneNumber", phoneNumber);
                object.put("userInfo", MainActivity.user.getUserInfo());
                String url = AnApp.anwar + "QBM";

                server.AnServerData(Request.Method.POST, url, object, new JSONClass.VolleyCallback(){
                    @Override
                    public void onSuccessResponse(String result) {
                        response=result;
                        try {
                            json = new JSONObject(response);
                            items = new JSONArray();
                            // A reply that cannot be parsed stops here, and neither offers nor
                            // class visibility are updated.
                            items = new JSONArray(json.getString("QBM"));
                        } catch(JSONException e) {
                            try{
                                if(e.getMessage().toString().replace("\n"," ").toString().contains("دخول غير مصرح")){
                                    redirectToLogin();
                                }else{
                                    showToast( "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }catch(Exception es){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"+es.getMessage().toString());
                                return;
                            }
                        }catch(Exception e){
                            showToast("Exception Error :\n Convert Data Error  : \n---_"
                                    +e.getMessage()+"_msg---");

                            try {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }catch(Exception ex){
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            // loop through All Record
                            success = items.length();
                            for (int i = 0; i < items.length(); i++) {
                                item = items.getJSONObject(i);
                                // As in the payment task, only the ID and notes of the last record
                                // are kept.
                                pId =item.getLong("ID");
                                notes =item.getString("notes");
                            }
                            // An unauthorised reply opens the login screen but does not return, so
                            // notes are still shown and loadOffers still runs afterwards.
                            if(notes.toString().toString().replace("\n"," ").toString().contains("دخول غير مصرح")){
                                redirectToLogin();
                            }
                            responseView.setText(notes);
                            // For 42103, the returned ID is stored as mobileType and sent with
                            // later requests. For other services the ID is dropped when pId is
                            // cleared.
                            if(serviceType.equals("42103"))
                                mobileType=pId;
                            pId =-1;
                            // The class spinner is shown for 42101 with mobileType 0 or 1, and for
                            // 42102 with mobileType 0, 1 or 2; every other combination hides it.
                            // So 42102 with mobileType 2 shows classes, while 42101 with
                            // mobileType 2, 42103 or a landline hides them.
                            if(((mobileType==1 ||mobileType==0) && (serviceType.equals("42101") || serviceType.equals("42102"))) ){
                                classLayout.setVisibility(View.VISIBLE);
                            }else if((mobileType==2) && serviceType.equals("42102")){
                                classLayout.setVisibility(View.VISIBLE);
                            }else{
                                classLayout.setVisibility(View.GONE);
                            }
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            if(success>=0){
                                if(pId>0 || notes.toString().replace("\n"," ").toString().contains("بنجاح")) {
                                }

                            }
                            // Always ends by calling loadOffers. That chains an offers request for
                            // a nine-digit 42103 number, and otherwise clears and hides the list.
                            loadOffers();
                        } catch (Exception ex) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            // A record missing ID or notes shows its message here, and offers are
                            // not loaded.
                            showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                        }
                    }

                });
            }catch(Exception ex){
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب رصيد المشترك...");
            pDialog.setCancelable(false);
            showProgress(context,"جاري جلب رصيد المشترك...",false);
        }

    }
    //MARK:End Server Section
    public void showProgress(Context cxt, String message, boolean cancelable) {
        // Builds a new dialog with no title bar from the progress layout on every call. cancelable
        // also controls dismissal by an outside touch, and every caller in this class passes
        // false.
        mDialog = new Dialog(cxt);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView text = (TextView) mDialog.findViewById(R.id.progress_text);
        text.setText(message);
        text.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }
    /**
     * Can be called repeatedly: it dismisses and clears mDialog only when one is held, so a second
     * call on an error path does nothing.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog before the activity's window is torn down by
        // super.onDestroy.
        hideProgress();
        super.onDestroy();
    }
    //MARK:Overriden Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set, and context assigned, before anything below, because every
        // helper inflates views or shows toasts through context.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_payment);
        context=this;
        try{
            // Refresh is on and search is off. This call also creates refreshButton, which is
            // given its listener a few lines below.
            setupSearchActionBar(true,false);
            // infoDialog starts with the payment title and can only be closed with its button.
            infoDialog= new AlertDialog.Builder(this).create();
            infoDialog.setCancelable(false);
            infoDialog.setTitle("معلومات التسديد");
            infoDialog.setIcon(R.mipmap.ic_launcher);
            // Both dialog buttons only close their dialog.
            infoDialog.setButton("موافق", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            errorDialog= new AlertDialog.Builder(this).create();
            errorDialog.setTitle("Error");
            errorDialog.setIcon(R.mipmap.ic_launcher);
            errorDialog.setButton("موافق", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            balanceView=(TextView)findViewById(R.id.txtBalance);
            responseView=(TextView)findViewById(R.id.txtResponse);
            serviceIcon=(ImageView)findViewById(R.id.imgService);
            // Refresh clears the form. loadOffers then finds serviceType -1, so it only hides the
            // offers list.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        resetForm();loadOffers();
                    }catch(Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });
            // Fetches the classes again for the current serviceType and mobileType, without
            // checking the number first.
            classesRefreshButton=(ImageView)findViewById(R.id.imgRClasses );
            classesRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadServiceClasses();
                }
            });
            phoneInput=(EditText)findViewById(R.id.eTxtCustomerPhone);
            amountInput=(EditText)findViewById(R.id.eTxtChargeAmount);
            codeInput=(EditText)findViewById(R.id.eTxtCode);codeInput.setVisibility(View.GONE);
            TextWatcher textWatcher=new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // This runs after every edit, including text set by the contact picker or by
                    // resetForm. Non-empty trimmed text is copied to phoneNumber and checked
                    // again; empty text only clears phoneNumber.
                    if(!phoneInput.getText().toString().trim().equals("")){

                        phoneNumber=phoneInput.getText().toString().trim();

                        onPhoneNumberChanged();

                    }else{
                        phoneNumber="";
                    }

                }
            };

            phoneInput.addTextChangedListener(textWatcher);

            phoneInput.requestFocus();
            classSpinner=(Spinner)findViewById(R.id.spinnerClasses);
            classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // serviceClasses must match the spinner's current adapter, because the
                    // position indexes straight into it. classId follows the selection at once.
                    selectedClass=serviceClasses.get(position);
                    classId=selectedClass.getID();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // With nothing selected, the charge button refuses to continue in class mode.
                    selectedClass=null;
                }
            });
            serviceLayout = (LinearLayout)findViewById(R.id.linearLayoutMobile);
            classLayout=(LinearLayout)findViewById(R.id.linearClass);
            phoneTypeGroup=(RadioGroup)findViewById(R.id.radioGroupPhone);
            mobileRadio=(RadioButton) findViewById(R.id.rbtnMobile);
            phoneRadio=(RadioButton)findViewById(R.id.rbtnPhone);
            internetRadio=(RadioButton) findViewById(R.id.rbtnInternet);
            phoneTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    Drawable draw=null;
                    // Choosing mobile resets the form and runs onPhoneNumberChanged on the now
                    // empty number, which leaves the generic mobile state.
                    if (mobileRadio.isChecked()) {
                        serviceType="-1";serviceName="الهاتف النقال";
                        resetForm();
                        serviceLayout.setBackgroundResource(R.color.colorLayout);
                        draw = getResources().getDrawable(R.drawable.bg_notify);
                        serviceIcon.setImageDrawable(draw);
                        onPhoneNumberChanged();
                    } else if (phoneRadio.isChecked()) {
                        // resetForm runs before serviceType is set, because resetForm puts
                        // serviceType back to -1.
                        resetForm();
                        serviceType="42106";serviceName="الهاتف الثابت";
                        serviceLayout.setBackgroundResource(R.color.colorLayout);
                        draw = getResources().getDrawable(R.drawable.teleyemen_icon_small);
                        serviceIcon.setImageDrawable(draw);
                    }else if (internetRadio.isChecked()){
                        resetForm();
                        serviceType="42105";serviceName="الإنترنت ADSL";
                        serviceLayout.setBackgroundResource(R.color.colorLayout);
                        draw = getResources().getDrawable(R.drawable.yemennet_icon_small);
                        serviceIcon.setImageDrawable(draw);
                    }
                }
            });
            prePaidRadio=(RadioButton) findViewById(R.id.rbtnPrePaid);
            postPaidRadio=(RadioButton) findViewById(R.id.rbtnPostPaid);
            mobileTypeGroup=(RadioGroup)findViewById(R.id.radioGroupMobileType);
            mobileTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Prepaid means class mode with mobileType 1; postpaid means a typed amount
                    // with mobileType 2. Neither choice reloads the class list.
                    if (prePaidRadio.isChecked()) {
                        classMode=true;
                        mobileType=1;
                        classLayout.setVisibility(View.VISIBLE);
                        amountInput.setVisibility(View.GONE);
                    } else if (postPaidRadio.isChecked()) {
                        mobileType=2;
                        classMode=false;
                        classLayout.setVisibility(View.GONE);
                        amountInput.setVisibility(View.VISIBLE);
                    }
                }
            });


            chargeButton=findViewById(R.id.btnChargeBalance);
            chargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // The device counts as online only when the mobile or Wi-Fi network
                        // reports CONNECTED. No other network type is checked.
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
                            online = true;
                        else
                            online = false;
                        if (!online) {
                            showToast("تأكد من إتصالك بالأنترنت");
                        } else {
                            //Check if number empty
                            if (phoneInput.getText().toString().trim().equals("") || phoneNumber.equals("")) {
                                // Both the field text and phoneNumber must be non-empty. The
                                // TextWatcher keeps the two in step.
                                showToast("قم بإدخال رقم هـاتف المشترك");
                                phoneInput.requestFocus();
                            } else {
                                //check if number length valid
                                if (phoneInput.getText().toString().length() < 9 && mobileRadio.isChecked()) {
                                    // The length checks use the untrimmed text: a mobile number
                                    // needs at least nine characters and other services at least
                                    // eight. For example, "7712345" in mobile mode stops here.
                                    showToast("يجب أن يتكون رقم الهاتف من تسع خانات");
                                    phoneInput.requestFocus();
                                } else {
                                    if (phoneInput.getText().toString().length() < 8 && !mobileRadio.isChecked()) {
                                        showToast("يجب أن يتكون رقم الهاتف من ثمان خانات");
                                        phoneInput.requestFocus();
                                    }else if (mobileRadio.isChecked() && serviceType.equals("-1")) {
                                        // A nine-digit mobile number with an unknown prefix still
                                        // has serviceType -1, so it is refused.
                                        showToast("عفواً ، رقم هـاتف المشترك الذي أدخلته غير صحيح");
                                        phoneInput.requestFocus();
                                    }else{
                                        // The typed amount is used only when its field is visible
                                        // and class mode is off. Otherwise the selected class
                                        // supplies both classId and amount.
                                        if(amountInput.getVisibility()==View.VISIBLE && !classMode)
                                        {
                                            // classId -1 marks the payment as amount-based in the
                                            // request body.
                                            classId=-1;
                                            if(amountInput.getText().toString().trim().equals("")){
                                                showToast("قم بإدخـال المبلغ المراد تسديده");
                                                amountInput.requestFocus();
                                                return;
                                            }
                                            // The amount is parsed as a double. Text that is not a
                                            // number throws, and the catch below shows it in
                                            // errorDialog.
                                            amount=Double.parseDouble(amountInput.getText().toString().trim());
                                            // After parsing, zero and negative values are refused
                                            // separately. For example, "1500" passes and becomes
                                            // 1500.0.
                                            if(amount==0){
                                                showToast("عفواً ، لا يمكن أن يكون المبلغ صفر");
                                                amountInput.requestFocus();
                                                return;
                                            }
                                            if(amount<0){
                                                showToast("عفواً ، لا يمكن أن يكون المبلغ بالسالب");
                                                amountInput.requestFocus();
                                                return;
                                            }
                                        }else{
                                            if(selectedClass==null) {
                                                showToast("عفواً ، قم بإختيـار الفئة");
                                                return;
                                            }
                                            // In class mode the class's stored amount is charged,
                                            // regardless of anything typed into the hidden amount
                                            // field.
                                            classId = selectedClass.getID();
                                            amount = selectedClass.getAmount();
                                        }

                                        infoDialog.setTitle("معلومات التسديد");
                                        // For landline and internet, serviceType, name, sac and
                                        // mobileType 0 are set here from the radio, and
                                        // phoneNumber is copied untrimmed from the field. For
                                        // mobile, these values come from onPhoneNumberChanged and
                                        // the balance reply.
                                        if(phoneRadio.isChecked()){
                                            serviceType="42106";
                                            mobileType=0;
                                            sac="0";
                                            serviceName="الهاتف الثابت";
                                            phoneNumber=phoneInput.getText().toString();
                                        }else if(internetRadio.isChecked()){
                                            serviceType="42105";
                                            mobileType=0;
                                            sac="0";
                                            serviceName="الإنترنت ADSL";
                                            phoneNumber=phoneInput.getText().toString();
                                        }
                                        // The confirmation shows the service, the number and the
                                        // formatted amount; for example, 1500 reads as "1,500".
                                        String message="هل تريد تسديد "+serviceName+"\n"+"رقم الهاتف : "+phoneNumber+"\nالمبلغ : "+formatAmount(amount)+
                                                "\nبالفعل ؟";
                                        // Opens a confirmation with option 1 and a visible Cancel
                                        // button, so OK starts LoadJSONPayment with the fields
                                        // just set.
                                        showConfirmDialog(message, true, 1);
                                    }
                                }
                            }
                        }
                    }catch(Exception ex){
                        // Exceptions here appear in errorDialog, while the balance button reports
                        // them with a toast.
                        errorDialog.setMessage(ex.getMessage());errorDialog.show();}
                }
            });

            balanceButton=findViewById(R.id.btnBalance);
            balanceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // Same connectivity and number checks as the charge button, but with no
                        // focus changes. It ends in a balance query instead of a confirmation.
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
                            online = true;
                        else
                            online = false;
                        if (!online) {
                            showToast("تأكد من إتصالك بالأنترنت");
                        } else {
                            //Check if number empty
                            if (phoneInput.getText().toString().trim().equals("") || phoneNumber.equals("")) {
                                showToast("قم بإدخال رقم هـاتف المشترك");
                            } else {
                                //check if number length valid
                                if (phoneInput.getText().toString().length() < 9 && mobileRadio.isChecked()) {
                                    showToast("يجب أن يتكون رقم الهاتف من تسع خانات");
                                } else {
                                    if (phoneInput.getText().toString().length() < 8 && !mobileRadio.isChecked()) {
                                        showToast("يجب أن يتكون رقم الهاتف من ثمان خانات");
                                    }else{

                                        if (mobileRadio.isChecked() && serviceType.equals("-1")) {
                                            showToast("عفواً ، رقم هـاتف المشترك الذي أدخلته غير صحيح");
                                        }else{
                                            //MARK:BalanceGeneration
                                            if(phoneRadio.isChecked()){
                                                // The landline and internet fields are set just
                                                // before the query, so LoadJSONBalance sends them.
                                                serviceType="42106";
                                                mobileType=0;
                                                sac="0";
                                                serviceName="الهاتف الثابت";
                                                phoneNumber=phoneInput.getText().toString();
                                            }else if(internetRadio.isChecked()){
                                                serviceType="42105";
                                                mobileType=0;
                                                sac="0";
                                                serviceName="الإنترنت ADSL";
                                                phoneNumber=phoneInput.getText().toString();
                                            }
                                            infoDialog.setTitle("معلومات الرصيد");
                                            // Unlike the automatic query, this one also runs for
                                            // 42101, 42102 and 42104, which lets the reply decide
                                            // whether the class spinner is shown.
                                            new LoadJSONBalance().execute("");
                                        }
                                    }
                                }
                            }
                        }
                    }catch(Exception ex){showToast(ex.getMessage());}
                }
            });
            // The starting state is the generic mobile look. The payType branch below may replace
            // it.
            serviceType="-1";serviceName="الهاتف النقال";serviceLayout.setBackgroundResource(R.color.colorLayout);
            Drawable draw = getResources().getDrawable(R.drawable.bg_notify);
            serviceIcon.setImageDrawable(draw);
            offersList=(ListView)findViewById(R.id.lstOffers);
            // Tapping a row stores its position in selectedOfferPosition.
            offersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    MobileOffers offer=(MobileOffers)parent.getAdapter().getItem(position);
                    selectedOfferPosition=position;
                }
            });
            // With payType 1 only mobile payments are offered. Otherwise landline is checked,
            // which fires the group listener registered above; that listener resets the form and
            // sets serviceType 42106, and the same values are then assigned again here.
            if(payType==1){
                mobileRadio.setVisibility(View.VISIBLE);
                phoneRadio.setVisibility(View.GONE);
                internetRadio.setVisibility(View.GONE);
            }else{
                mobileRadio.setVisibility(View.GONE);
                phoneRadio.setVisibility(View.VISIBLE);
                internetRadio.setVisibility(View.VISIBLE);
                phoneRadio.setChecked(true);
                serviceType="42106";serviceName="الهاتف الثابت";

            }
            contactButton=(ImageView)findViewById(R.id.imgContact);
            contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // A null ActivityQuick.lstContact shows a toast saying contacts access was
                        // not granted. Any list, even an empty one, opens the picker.
                        if (ActivityQuick.lstContact == null) {
                            showToast("لم تقم بمنح التطبيق صلاحية الوصول إلى جهات الإتصال لذلك لن تتمكن من عملية البحث عن رقم مشترك مسجل في بيانات جهات الإتصال الخاصة بك");
                        } else{
                            showContactPicker(phoneInput, "", ActivityQuick.lstContact);
                        }
                    }catch(Exception ex){showToast(ex.getMessage());}
                }
            });

        }catch(Exception ex){showToast(ex.getMessage());}
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only the framework's own state is saved. The transaction fields are plain fields and are
        // not written to either bundle.
        super.onSaveInstanceState(outState, outPersistentState);
    }
    //MARK:End

}
