/*
 * Collects report filters (a date range, one account or an account pair, a currency, an amount
 * range and a document type) and hands them to ActivityAnAccRptProcess through the static
 * selectedItem, not through Intent extras. onCreate builds the custom action bar, date pickers,
 * autocomplete inputs and radio group, then loadAccounts fills the account and currency suggestion
 * lists from ActivityAnAccMain.anAccDBAdapter. The process and balance buttons run the same chain
 * of checks, stopping at the first empty or unknown field with a toast and focus on that field,
 * and each stores its own rptType before starting the next screen. Date state lives in two
 * year/month/day triples with 1-based months, written to the two date fields by the pickers and by
 * resetDates. Exceptions in setup and in the click handlers are caught and shown as a toast
 * instead of ending the screen.
 */
package com.dranolin.wifiyemenapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Its view fields are filled in onCreate, so any method that touches them only works after those
 * findViewById calls have run.
 */
public class ActivityAnAccRptOption extends AppCompatActivity {

    /**
     * Set to this early in onCreate and used for inflating, resources and intents throughout,
     * including by the nested listener classes through their activity field.
     */
    Context context;

    Button fromDateButton; // Date Picker Button
    Button toDateButton; // Date Picker Button
    RelativeLayout mainLayout;
    LinearLayout accountToLayout;
    EditText fromDateInput, toDateInput; // Date Picker Display View
    RadioButton radioTypeEx, radioTypeR, radioTypeS, radioAll;
    AutoCompleteTextView accountInput, accountToInput, currencyInput, searchInput;
    EditText amountInput, amountToInput;
    Button processButton, balanceButton;

    /**
     * Selected document type, set by the radio listener: 0 for the all button, 1 for R, 2 for S
     * and 3 for Ex. Both submit handlers read it, and only 3 makes them read the second account
     * field.
     */
    int reportType = 0; // All, Rec, Samp, Exc
    /**
     * Static, so it outlives this activity and can be reached from other screens. The submit
     * handlers reuse one instance, clearing it with ClearData before refilling it.
     */
    public static AnAccRptOption selectedItem;

    /**
     * Months here are 1-based (1 to 12) for display. DatePickerDialog works 0-based, so a one is
     * added or subtracted at each crossing between the two.
     */
    private int year, month, day, year2, month2, day2; // Date d/m/y
    private Calendar calendar;
    private DatePicker datePicker;
    /**
     * Fires when the from-date dialog confirms. It stores the pick in the first triple and
     * rewrites fromDateInput as year-month-day with two-digit padding; for example selectedMonth 2
     * and selectedDay 5 become month 3 and text ending in -03-05.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                    year = selectedYear;
                    // The picker month is 0-based, so adding one keeps the stored value in the 1
                    // to 12 range that resetDates also uses.
                    month = selectedMonth + 1;
                    day = selectedDay;

                    fromDateInput.setText(year + "-" + (month <= 9 ? ("0" + month) : month) +
                            "-" + (day <= 9 ? ("0" + day) : day));
                }
            };
    /**
     * Same as myDateListener but for the second triple and toDateInput. The two triples are
     * independent, so the range can span any number of days.
     */
    private DatePickerDialog.OnDateSetListener myDateListener2 = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                    year2 = selectedYear;
                    month2 = selectedMonth + 1;
                    day2 = selectedDay;

                    toDateInput.setText(year2 + "-" + (month2 <= 9 ? ("0" + month2) : month2)
                            + "-" + (day2 <= 9 ? ("0" + day2) : day2));
                }
            };

    /**
     * Icons inside the custom action-bar view, looked up in setupActionBar. They stay null if that
     * method fails before reaching them.
     */
    ImageView backButton;
    ImageView reloadButton;
    ImageView searchButton;
    String searchQuery;
    TextView titleText;
    /**
     * Flipped by the search icon; true while the search field replaces the title.
     */
    Boolean searchOpen = false;

    /**
     * Filled by loadAccounts. The submit handlers resolve typed names against these lists, so a
     * name only passes once they are loaded.
     */
    ArrayList<AnAccData> accounts;
    ArrayList<AnAccItem> currencies;
    /**
     * Name arrays built from accounts and currencies in the same order, so index i in each array
     * matches index i in its source list. They back the autocomplete adapters.
     */
    String[] accountNames, currencyNames;

    /**
     * Created in onCreate and reused to show exceptions raised while opening a date picker.
     */
    AlertDialog errorDialog;
    /**
     * Action-bar title text. setupActionBar shows it once, and applyReportType replaces it for
     * each report type.
     */
    String title = "";
    ActionBar actionBar;
    RadioGroup typeGroup;

    // Action bar
    void setupActionBar(Boolean reloadButt, Boolean searchButt) {
        // Inflates a custom action-bar view with a title, a search field and back, reload and
        // search icons. The flags only toggle visibility, so reloadButton and searchButton are
        // assigned either way and callers can attach listeners once this returns.
        try {
            // getSupportActionBar returns null when the theme has no action bar. The resulting
            // exception lands in the catch and is shown as a toast, leaving titleText, searchInput
            // and the icons unset for later code.
            actionBar = getSupportActionBar();

            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent; setCustomView at the end attaches it to the bar.
            View customView = inflater.inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView) customView.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchInput = (AutoCompleteTextView) customView.findViewById(R.id.eTxtSearch);
            backButton = (ImageView) customView.findViewById(R.id.imgB);
            reloadButton = (ImageView) customView.findViewById(R.id.imgR);
            searchButton = (ImageView) customView.findViewById(R.id.imgSearch);
            // GONE rather than INVISIBLE, so a hidden icon takes no space in the bar.
            reloadButton.setVisibility(reloadButt ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(searchButt ? View.VISIBLE : View.GONE);

            // The same white is applied to each icon with SRC_ATOP, so each icon keeps its shape
            // but is drawn in that colour.
            int colorWhite = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(colorWhite, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(colorWhite, PorterDuff.Mode.SRC_ATOP);
            reloadButton.setColorFilter(colorWhite, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click flips the state. Opening swaps the title for the search field and
                    // focuses it; closing restores the title and hides the field without clearing
                    // its text.
                    searchOpen = !searchOpen;
                    if (searchOpen) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    }
                    else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes only this screen. selectedItem keeps its values because it is static.
                    finish();
                }
            });

            // Attached last, after all listeners are set. setDisplayShowCustomEnabled(true) above
            // is what lets the bar display it.
            actionBar.setCustomView(customView);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Shows a long, vertically centred toast using a custom layout. If inflating or showing it
     * fails, it falls back to a plain toast prefixed with an error label, so failures while
     * reporting an error still reach the screen.
     */
    void showToast(String textMsg) {
        try {
            // Both this path and the fallback need context already set, which onCreate does near
            // its start.
            LayoutInflater toastInflater = LayoutInflater.from(context);
            View toastView = toastInflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = (TextView) toastView.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(textMsg);
            // A Toast built with new and setView shows the inflated layout instead of the default
            // text style.
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastView);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(context, "Show Toast Error :\n" + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the filter inputs and the shared selectedItem, and puts both dates back to today. It
     * creates selectedItem on first use so ClearData has a target. It has no catch of its own, so
     * a failure here reaches the caller's catch.
     */
    void resetForm() {
        if (selectedItem == null)
            selectedItem = new AnAccRptOption();
        // Needs accountInput, accountToInput and both amount fields already found. onCreate only
        // reaches this through loadAccounts, which runs after those lookups.
        accountInput.setText("");
        accountToInput.setText("");
        amountInput.setText("");
        amountInput.setText("");
        amountToInput.setText("");
        // currencyInput is not touched here; loadAccounts sets it right after calling this method.
        selectedItem.ClearData();
        resetDates();
        // Focus goes back to the first field the submit handlers check.
        accountInput.requestFocus();
    }

    /**
     * Recolours the main layout and retitles the action bar for the chosen type. Only the final
     * branch shows the second account row, which matches the submit handlers reading
     * accountToInput only when reportType is 3. Any value other than 0, 1 or 2 takes that final
     * branch.
     */
    void applyReportType(int rptType) {
        try {
            // Background Colors + Title
            Resources res = context.getResources();
            // All four colours are read on every call even though only one is used.
            // Resources.getColor(int) resolves each one without a theme.
            int mainBack = res.getColor(R.color.colorPrimaryDark),
                    recBack = res.getColor(R.color.colorR),
                    sampBack = res.getColor(R.color.y),
                    exBack = res.getColor(R.color.mtnColor);
            if (rptType == 0) {
                // Type 0 uses a fixed title string, while the other types take theirs from string
                // resources.
                title = "كافة المستندات";
                mainLayout.setBackgroundColor(mainBack);
                accountToLayout.setVisibility(View.GONE);
            }
            else if (rptType == 1) {
                title = context.getString(R.string.anAccR);
                mainLayout.setBackgroundColor(recBack);
                accountToLayout.setVisibility(View.GONE);
            }
            else if (rptType == 2) {
                title = context.getString(R.string.anAccS);
                mainLayout.setBackgroundColor(sampBack);
                accountToLayout.setVisibility(View.GONE);
            }
            else {
                title = context.getString(R.string.anAccEx);
                mainLayout.setBackgroundColor(exBack);
                accountToLayout.setVisibility(View.VISIBLE);
            }
            // titleText comes from setupActionBar. If that method failed, titleText is null and
            // this line throws into the catch below.
            titleText.setText(title);

        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Reloads the account and currency lists from the database and rebinds the three autocomplete
     * fields. It first resets the form, then pre-fills both account fields with the first account
     * and the currency field with the first currency.
     */
    void loadAccounts() {
        try {
            resetForm();
            // If the account list is empty, get(0) below throws. The catch shows a toast, while
            // accounts already points at the new list and the previously bound adapters stay in
            // place.
            accounts = ActivityAnAccMain.anAccDBAdapter.GetAccountDataRpt();
            // Pre-filling means a first submit can pass the name checks without any typing,
            // because the first entry's name always matches itself in the lookup loops.
            accountInput.setText(accounts.get(0).accName);
            accountToInput.setText(accounts.get(0).accName);
            currencies = ActivityAnAccMain.anAccDBAdapter.GetCurrencyDataRpt();
            currencyInput.setText(currencies.get(0).itemTitle);

            // Sized from the fresh lists, so the fill loops below cover every entry exactly once.
            accountNames = new String[accounts.size()];
            currencyNames = new String[currencies.size()];

            for (int i = 0; i < accounts.size(); i++) {
                accountNames[i] = accounts.get(i).accName;
            }

            // One adapter backs both account fields, so they always offer the same names.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, accountNames);

            accountInput.setAdapter(adapter);
            // Replaces the click listener set in onCreate with the same behaviour: a tap shows the
            // whole list, not only after typing.
            accountInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    accountInput.showDropDown();
                }
            });
            accountToInput.setAdapter(adapter);
            accountToInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    accountToInput.showDropDown();
                }
            });

            // Fills the currency names in list order, so position i in the dropdown is
            // currencies.get(i).
            for (int i = 0; i < currencies.size(); i++) {
                currencyNames[i] = currencies.get(i).itemTitle;
            }
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, currencyNames);

            // The currency field gets its own adapter over currencyNames, separate from the
            // account adapter.
            currencyInput.setAdapter(adapter2);
            currencyInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currencyInput.showDropDown();
                }
            });

        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Sets both date triples to the current day from the device calendar and writes them to the
     * fields, so the default range is a single day.
     */
    void resetDates() {
        try{
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based; the increment on the next line brings it into the 1-based
            // convention used by the listeners and updateDateFields.
            month = calendar.get(Calendar.MONTH);
            month = month + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);

            // Copying the from-date makes the to-date start on the same day.
            year2 = year;
            month2 = month;
            day2 = day;
            updateDateFields();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Formats both triples as year-month-day, padding months and days below 10 with a zero; month
     * 7 and day 9 give -07-09. Years are written as they are. It has no catch, so if the date
     * fields are not found yet the exception goes to the caller.
     */
    void updateDateFields() {
        fromDateInput.setText(year + "-" + (month <= 9 ? ("0" + month) : month) +
                "-" + (day <= 9 ? ("0" + day) : day));
        toDateInput.setText(year2 + "-" + (month2 <= 9 ? ("0" + month2) : month2)
                + "-" + (day2 <= 9 ? ("0" + day2) : day2));
    }

    /**
     * Builds the date pickers requested through showDialog: 999 for the from date and 888 for the
     * to date. Each opens on its stored date with the month turned back to 0-based, for example a
     * stored month of 3 passes 2. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework calls this only the first time each id is shown and reuses that dialog
        // afterward. Later opens therefore start from the picker's own last state rather than from
        // the current field values.
        if (id == 999)
            return new DatePickerDialog(this, myDateListener, year, month - 1, day);
        if (id == 888)
            return new DatePickerDialog(this, myDateListener2, year2, month2 - 1, day2);
        return null;
    }

    /**
     * Sets up the screen in a fixed order. First the content view and error dialog, then the
     * action bar, date controls, submit buttons, inputs and radio group, and loadAccounts last.
     * The order matters: resetDates needs the date fields, and loadAccounts, through resetForm,
     * needs the account and amount fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_acc_rpt_option);
        // Built before the try so the date-button handlers can always show it.
        errorDialog = new AlertDialog.Builder(this).create();

        try{

            // Initialization
            context = this;
            // Starting title. applyReportType replaces it once a type is chosen.
            title = "خيـارات عرض تقارير دفتر حساباتي";
            // Shows reload and hides search. This must run before reloadButton is given a listener
            // and before searchInput is configured below.
            setupActionBar(true, false);
            context.getResources().getColor(R.color.colorPrimary);

            // Reload resets the dates and then reloads the lists. loadAccounts resets the form,
            // and with it the dates, a second time. A failure in either step is shown as a toast.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        resetDates();
                        loadAccounts();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // Date picker buttons
            fromDateButton = (Button) findViewById(R.id.btnFrom);
            // showDialog passes the id to onCreateDialog; 999 matches its from-date branch.
            fromDateButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            try {
                                showDialog(999);
                            }
                            catch(Exception e) {
                                errorDialog.setMessage(e.getMessage().toString());
                                errorDialog.show();
                            }
                        }
                    });

            toDateButton = (Button) findViewById(R.id.btnTo);
            toDateButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            try {
                                // 888 matches the to-date branch of onCreateDialog.
                                showDialog(888);
                            }
                            catch(Exception e) {
                                errorDialog.setMessage(e.getMessage().toString());
                                errorDialog.show();
                            }
                        }
                    });

            // Both date fields must be found before resetDates writes into them on the next lines.
            fromDateInput = (EditText) findViewById(R.id.eTxtDate1);
            toDateInput = (EditText) findViewById(R.id.eTxtDate2);
            // Fills both date fields with today.
            resetDates();

            // Process Button
            processButton = (Button) findViewById(R.id.btnProcess);
            balanceButton = (Button) findViewById(R.id.btnBalance);
            // Checks every filter in field order and stops at the first problem with a toast and
            // focus on that field, leaving selectedItem partly filled. On success it fills
            // selectedItem from the form and starts ActivityAnAccRptProcess. A non-numeric amount
            // makes Double.parseDouble throw; the catch shows it as a toast and no activity
            // starts.
            processButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Reuses the shared instance when there is one, clearing it first so
                        // nothing carries over from an earlier submit.
                        if (selectedItem == null)
                            selectedItem = new AnAccRptOption();
                        else selectedItem.ClearData();
                        // Date From
                        if (fromDateInput.getText().toString().trim().equals("")) {
                            // Only an empty date is rejected. Any other text, in any format, is
                            // stored as typed.
                            showToast("عفواً ، قم بإدخـال التاريخ");
                            fromDateInput.requestFocus();
                            return;
                        }
                        else selectedItem.theDate = fromDateInput.getText().toString().trim();

                        // Date To
                        if (toDateInput.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإدخـال التاريخ");
                            toDateInput.requestFocus();
                            return;
                        }
                        else selectedItem.theDate2 = toDateInput.getText().toString().trim();

                        // Account From
                        if (accountInput.getText().toString().trim().equals("")) {
                            // An empty account name is rejected before the lookup runs.
                            showToast("عفواً ، قم بإختيـار إسم الحساب");
                            accountInput.requestFocus();
                            return;
                        }
                        else selectedItem.accName = accountInput.getText().toString().trim();
                        // The trimmed name must match exactly and case matters. The loop stops at
                        // the first hit, so duplicate names always resolve to the earliest ID in
                        // the list.
                        Boolean accFrom = false;
                        // If loadAccounts never filled accounts, this throws and the catch shows
                        // the message.
                        for (int i = 0; i < accounts.size(); i++) {
                            if (selectedItem.accName.equals(accounts.get(i).accName.toString())) {
                                selectedItem.accID = accounts.get(i).ID;
                                accFrom = true;
                                break;
                            }
                        }
                        if (!accFrom) {
                            showToast("عفواً ، الحساب " + selectedItem.accName +
                                    " ليس موجود في القائمة");
                            accountInput.requestFocus();
                            return;
                        }

                        // AccTo : Extract
                        if (reportType == 3) {
                            // Only the extract type reads the second account, and it is checked
                            // the same way as the first: not empty, then an exact name match.
                            if (accountToInput.getText().toString().trim().equals("")) {
                                showToast("عفواً ، قم بإختيـار إسم الحساب");
                                accountToInput.requestFocus();
                                return;
                            }
                            else selectedItem.accNameTo = accountToInput.getText().
                                    toString().trim();
                            Boolean accTo = false;
                            for (int i = 0; i < accounts.size(); i++) {
                                if (selectedItem.accNameTo.equals(accounts.get(i).accName.toString())) {
                                    selectedItem.accIDTo = accounts.get(i).ID;
                                    accTo = true;
                                    break;
                                }
                            }
                            if (!accTo) {
                                showToast("عفواً ، الحساب" + selectedItem.accNameTo +
                                        " ليس موجود في القائمة");
                                accountToInput.requestFocus();
                                return;
                            }
                        }
                        else {
                            // For the other types the range collapses to one account, so the
                            // to-fields copy the from-fields.
                            selectedItem.accIDTo = selectedItem.accID;
                            selectedItem.accNameTo = selectedItem.accName;
                        }

                        // Currency
                        if (currencyInput.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإختيـار العملة");
                            currencyInput.requestFocus();
                            return;
                        }
                        else selectedItem.currencyName = currencyInput.getText().toString().trim();
                        // Matched on the currency title. The matching entry also supplies the ID
                        // and, from itemContent, the symbol.
                        Boolean currencyFound = false;
                        for (int i = 0; i < currencies.size(); i++) {
                            if (selectedItem.currencyName.equals(currencies.get(i).itemTitle.
                                    toString())) {
                                selectedItem.curID = currencies.get(i).ID;
                                selectedItem.curSymbol = currencies.get(i).itemContent;
                                currencyFound = true;
                                break;
                            }
                        }
                        if (!currencyFound) {
                            showToast("عفواً ، العملة" + selectedItem.currencyName +
                                    " ليست موجوده في القائمة");
                            currencyInput.requestFocus();
                            return;
                        }

                        // Amount From + Amount To
                        selectedItem.amount = Double.parseDouble(
                                amountInput.getText().toString().trim().equals("") ? "0" :
                                        amountInput.getText().toString().trim());
                        // A blank amount field counts as 0. For example, a blank from-field and
                        // 250 in the to-field give amount 0 and amountTo 250. Text that
                        // parseDouble rejects ends the handler in the catch.
                        selectedItem.amountTo = Double.parseDouble(!(amountToInput.getText().
                                toString().trim().equals("")) ? amountToInput.getText().
                                toString().trim() : "0");
                        // Notes get a fixed text, and docID repeats the report type.
                        selectedItem.notes = "عمليات الحساب";
                        selectedItem.docID = reportType;

                        // Doc info
                        if (reportType == 0) { // All
                            // Type 0 fills the same document name, number and details as type 1.
                            selectedItem.docName = context.getString(R.string.anAccR);
                            // theNumber comes from a different database query for each type:
                            // getMaxNR for 0 and 1, getMaxNP for 2 and getMaxConstrinat for 3.
                            selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxNR();
                            selectedItem.details = "إلى حـ / " + selectedItem.accName ;
                        }
                        else if (reportType == 1) { // Receceipt
                            selectedItem.docName = context.getString(R.string.anAccR);
                            selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxNR();
                            selectedItem.details = "إلى حـ / " + selectedItem.accName ;
                        }
                        else if (reportType == 2) { // Sample
                            selectedItem.docName = context.getString(R.string.anAccS);
                            selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxNP();
                            // The sample type labels the account with a different prefix from the
                            // receipt type.
                            selectedItem.details = "من حـ / " + selectedItem.accName ;
                        }
                        else if (reportType == 3) {
                            selectedItem.docName = context.getString(R.string.anAccEx);
                            selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxConstrinat();
                            // Extract details show both accounts on two lines, from-account first.
                            selectedItem.details = "من حـ / " + selectedItem.accName + "\n" +
                                    "إلى حـ / " + selectedItem.accNameTo ;
                        }

                        // Start AnAccRptProcess Activity
                        selectedItem.rptType = 1;
                        // The process button stores rptType 1 just before this. The Intent itself
                        // carries no extras, so the form's choices travel only in the static
                        // selectedItem.
                        Intent intent = new Intent(context, ActivityAnAccRptProcess.class);
                        startActivity(intent);

                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // Balance
            balanceButton.setOnClickListener(new View.OnClickListener() {
                // Runs the same checks and fills the same fields as the process handler, then sets
                // rptType to 2 before starting ActivityAnAccRptProcess. When reportType is not 3,
                // this handler has no else branch for the second account, so accIDTo and accNameTo
                // keep whatever ClearData left in them.
                @Override
                public void onClick(View view) {
                    try {
                        // Same reuse-and-clear step as in the process handler.
                        if (selectedItem == null)
                            selectedItem = new AnAccRptOption();
                        else selectedItem.ClearData();
                        // Date From
                        if (fromDateInput.getText().toString().trim().equals("")) {
                            // Only emptiness is checked here as well; the text is stored as typed.
                            showToast("عفواً ، قم بإدخـال التاريخ");
                            fromDateInput.requestFocus();
                            return;
                        }
                        else selectedItem.theDate = fromDateInput.getText().toString().trim();

                        // Date To
                        if (toDateInput.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإدخـال التاريخ");
                            toDateInput.requestFocus();
                            return;
                        }
                        else selectedItem.theDate2 = toDateInput.getText().toString().trim();

                        // Account From
                        if (accountInput.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإختيـار إسم الحساب");
                            accountInput.requestFocus();
                            return;
                        }
                        else selectedItem.accName = accountInput.getText().toString().trim();
                        // Exact-match lookup; the first account with the typed name supplies the
                        // ID.
                        Boolean accFrom = false;
                        for (int i = 0; i < accounts.size(); i++) {
                            if (selectedItem.accName.equals(accounts.get(i).accName.toString())) {
                                selectedItem.accID = accounts.get(i).ID;
                                accFrom = true;
                                break;
                            }
                        }
                        if (!accFrom) {
                            showToast("عفواً ، الحساب " + selectedItem.accName +
                                    " ليس موجود في القائمة");
                            accountInput.requestFocus();
                            return;
                        }

                        // AccTo : Extract
                        if (reportType == 3) {
                            // The second account is read only for the extract type.
                            if (accountToInput.getText().toString().trim().equals("")) {
                                showToast("عفواً ، قم بإختيـار إسم الحساب");
                                accountToInput.requestFocus();
                                return;
                            }
                            else selectedItem.accNameTo = accountToInput.getText().
                                    toString().trim();
                            Boolean accTo = false;
                            for (int i = 0; i < accounts.size(); i++) {
                                if (selectedItem.accNameTo.equals(accounts.get(i).accName.toString())) {
                                    selectedItem.accIDTo = accounts.get(i).ID;
                                    accTo = true;
                                    break;
                                }
                            }
                            if (!accTo) {
                                showToast("عفواً ، الحساب" + selectedItem.accNameTo +
                                        " ليس موجود في القائمة");
                                accountToInput.requestFocus();
                                return;
                            }
                        }

                        // Currency
                        if (currencyInput.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإختيـار العملة");
                            currencyInput.requestFocus();
                            return;
                        }
                        else selectedItem.currencyName = currencyInput.getText().toString().trim();
                        Boolean currencyFound = false;
                        // Currency lookup by exact title. The ID and symbol come from the same
                        // matching entry.
                        for (int i = 0; i < currencies.size(); i++) {
                            if (selectedItem.currencyName.equals(currencies.get(i).itemTitle.
                                    toString())) {
                                selectedItem.curID = currencies.get(i).ID;
                                selectedItem.curSymbol = currencies.get(i).itemContent;
                                currencyFound = true;
                                break;
                            }
                        }
                        if (!currencyFound) {
                            showToast("عفواً ، العملة" + selectedItem.currencyName +
                                    " ليست موجوده في القائمة");
                            currencyInput.requestFocus();
                            return;
                        }

                        // Amount From + Amount To
                        selectedItem.amount = Double.parseDouble(
                                amountInput.getText().toString().trim().equals("") ? "0" :
                                        amountInput.getText().toString().trim());
                        // Blank amounts become 0 here too, and non-numeric text throws into the
                        // catch.
                        selectedItem.amountTo = Double.parseDouble(!(amountToInput.getText().
                                toString().trim().equals("")) ? amountToInput.getText().
                                toString().trim() : "0");
                        selectedItem.notes = "عمليات الحساب";
                        selectedItem.docID = reportType;

                        // Doc info
                        if (reportType == 0) { // All
                            selectedItem.docName = context.getString(R.string.anAccR);
                            // Document number and text are chosen by the same per-type rules as in
                            // the process handler.
                            selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxNR();
                            selectedItem.details = "إلى حـ / " + selectedItem.accName ;
                        }
                        else if (reportType == 1) { // Receceipt
                            selectedItem.docName = context.getString(R.string.anAccR);
                            selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxNR();
                            selectedItem.details = "إلى حـ / " + selectedItem.accName ;
                        }
                        else if (reportType == 2) { // Sample
                            selectedItem.docName = context.getString(R.string.anAccS);
                            selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxNP();
                            selectedItem.details = "من حـ / " + selectedItem.accName ;
                        }
                        else if (reportType == 3) { // Extract
                            selectedItem.docName = context.getString(R.string.anAccEx);
                            selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxConstrinat();
                            selectedItem.details = "من حـ / " + selectedItem.accName + "\n" +
                                    "إلى حـ / " + selectedItem.accNameTo ;
                        }

                        // Start AnACcRptProcess Activity
                        selectedItem.rptType = 2;
                        // rptType 2 is set just before this and sets this request apart from the
                        // process button's 1.
                        Intent intent = new Intent(context, ActivityAnAccRptProcess.class);
                        startActivity(intent);

                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            // Found only at this point, after the buttons are wired. applyReportType needs these
            // fields, and it runs only from the radio listener set up below.
            mainLayout = (RelativeLayout) findViewById(R.id.linearMain);
            accountToLayout = (LinearLayout) findViewById(R.id.linearAccTo);

            // Find Your Account From Name TextView
            accountInput = (AutoCompleteTextView) findViewById(R.id.eTxtAccName);
            // Threshold 1 starts suggestions from the first typed character. The click listener
            // opens the whole list on a tap, even with nothing typed, once an adapter is bound.
            accountInput.setThreshold(1);
            accountInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    accountInput.showDropDown();
                }
            });
            // Initial focus goes to the first field the submit handlers check.
            accountInput.requestFocus();

            accountToInput = (AutoCompleteTextView) findViewById(R.id.eTxtAccNameTo);
            accountToInput.setThreshold(1);
            accountToInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    accountToInput.showDropDown();
                }
            });

            currencyInput = (AutoCompleteTextView) findViewById(R.id.eTxtCurrency);
            // Same threshold and tap-to-open behaviour as the account fields.
            currencyInput.setThreshold(1);
            currencyInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currencyInput.showDropDown();
                }
            });

            amountInput = (EditText) findViewById(R.id.eTxtAmount);
            amountToInput = (EditText) findViewById(R.id.eTxtAmountTo);

            // searchInput belongs to the action-bar view built in setupActionBar, so it exists
            // here only if that setup succeeded.
            searchInput.setThreshold(1); //will start working from first character
            searchInput.setOnItemClickListener(autCLickedName); //to handle item click events

            typeGroup = (RadioGroup) findViewById(R.id.radioGroup1);
            radioAll = (RadioButton) findViewById(R.id.rbtnAll);
            radioTypeR = (RadioButton) findViewById(R.id.rbtnR);
            radioTypeS = (RadioButton) findViewById(R.id.rbtnS);
            radioTypeEx  = (RadioButton) findViewById(R.id.rbtnEx);
            typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Reads the buttons rather than the checked id, testing all, R, S and Ex in
                    // that order. If none is checked, reportType keeps its old value, but the
                    // colours and title are still reapplied.
                    if (radioAll.isChecked())
                        reportType = 0;
                    else if (radioTypeR.isChecked())
                        reportType = 1;
                    else if (radioTypeS.isChecked())
                        reportType = 2;
                    else if (radioTypeEx.isChecked())
                        reportType = 3;
                    applyReportType(reportType);
                }
            });

            // Runs last because it needs every input found above. It resets the form before
            // filling the lists.
            loadAccounts();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Stores the text of the picked search suggestion in searchQuery. getItemAtPosition returns
     * the adapter's item, turned into a string here.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // item within adapter
            searchQuery = adapterView.getItemAtPosition(position).toString();
        }
    };

    /**
     * Shared by the nested listener classes, which cancel it. It must be created before any of
     * their clicks.
     */
    AlertDialog optionsDialog = null;

    /**
     * Share action: sends the app name and shareText as plain text through the system chooser.
     * activity must be set before a click, because both the share attempt and its error toast go
     * through it.
     */
    static class ShareTextClickListener implements View.OnClickListener {
        ActivityAnAccRptOption activity;
        String shareText;

        @Override
        public void onClick(View view) {
            try {
                Context context = activity.context;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The app name comes first, on its own line, followed by shareText.
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                        + "\n" + shareText);
                shareIntent.setType("text/plain");
                // createChooser makes the system show an app picker with a title that includes the
                // app name, instead of opening a default handler.
                context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " +
                        context.getString(R.string.app_name) + " بواسطة"));
            } catch (Exception e) {
                activity.showToast(e.getMessage());
            }
        }
    }

    /**
     * Cancels the shared options dialog. There is no catch here, so activity and its optionsDialog
     * must both be non-null when the click arrives.
     */
    static class CancelOptionsClickListener implements View.OnClickListener {
        ActivityAnAccRptOption activity;

        @Override
        public void onClick(View view) {
            activity.optionsDialog.cancel();
        }
    }

    /**
     * choice 1 closes the options dialog without a message; any other value shows a fixed toast
     * first. The dialog is cancelled either way, and an exception from a null dialog is caught and
     * shown as a toast.
     */
    static class ChoiceClickListener implements View.OnClickListener {
        ActivityAnAccRptOption activity;
        int choice;

        @Override
        public void onClick(View view) {
            try {
                if (choice != 1)
                    activity.showToast("خيار خاطئ");
                activity.optionsDialog.cancel();
            } catch (Exception e) {
                activity.showToast(e.getMessage());
            }
        }
    }
}
