/*
 * Lets the user enter, list and edit accounting vouchers of three types (1, 2 and 3, matching
 * receiptRadio, paymentRadio and exchangeRadio), stored through the database adapter held
 * statically by ActivityAnAccMain. onCreate looks up the views and wires the listeners, then calls
 * loadData, which refills the voucher list, its count and search suggestions, and the account and
 * currency suggestion lists. Tapping a list row copies it into the static selectedItem and fills
 * the form. The add icon validates the form and inserts a voucher row plus its detail rows. The
 * save icon goes through a confirm dialog to updateConstraint, which validates the same way and
 * rewrites the voucher and its details. documentType, set by the radio group, picks the title,
 * background colour, whether the second account field shows, the detail signs and which counter
 * supplies the voucher number.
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityAnAccConstraint extends AppCompatActivity {

    /**
     * Static, so it is shared with other code through the class. Depending on what was last done,
     * it holds either a copy of a row from the list or an emptied item.
     */
    public static AnAccConstraint selectedItem;

    /**
     * Set to this activity at the start of onCreate's try block; every inflation, string lookup
     * and toast in the class goes through it.
     */
    Context context;
    /**
     * Text of the custom action bar title; applyDocumentType replaces it with the string resource
     * for the chosen type and writes it to titleText.
     */
    String title = "";
    ActionBar actionBar;
    TextView titleText;

    //region Image
    ImageView backImage, searchImage, refreshImage;
    ImageView addImage, saveImage;
    //endregion
    ArrayList<AnAccData> accounts;
    /**
     * Filled by loadData together with accounts. The add handler and updateConstraint look typed
     * names up in these lists by exact string match to get IDs, so both lists must be loaded
     * before either runs.
     */
    ArrayList<AnAccItem> currencies;
    /**
     * Voucher rows shown in dataListView, replaced on every loadData. Positions in this list match
     * list view positions, which the row click and the search listener rely on. It stays null
     * until the first loadData, and onCreate uses that null as its cue to load.
     */
    ArrayList<AnAccConstraint> constraints;

    /**
     * Rebuilt by each loadData and also published through the static
     * AnAccConstraintList.constraintList.
     */
    AnAccConstraintList constraintAdapter;

    /**
     * Rebuilt by loadData in the same order as accounts and currencies, and used only as the
     * source arrays of the suggestion adapters.
     */
    String[] accountNames, currencyNames;
    AutoCompleteTextView accountNameText, accountToText, currencyText, searchText;
    /**
     * Flipped by each tap on the search icon; true while the search box replaces the title.
     */
    Boolean searchVisible = false;
    EditText amountText, notesText;

    ListView dataListView;


    TextView countText;
    LinearLayout accountToLayout;
    /**
     * Last string picked from the search drop-down. A row matches it when the row's details, a
     * space and its notes together equal it exactly.
     */
    String selectedText = "";

    /**
     * Starts at 1, matching the type-1 title set in onCreate. The radio listener changes it, and
     * the add handler and updateConstraint read it to choose the counter, labels and detail signs.
     */
    int documentType = 1;

    /**
     * -1 means no search pick has been made. autCLickedName sets it and nothing here sets it back,
     * so a later loadData scrolls to the last picked index instead of the last row.
     */
    int selectedIndex = -1;

    //region Radio group
    RadioGroup typeRadioGroup;
    /**
     * onCheckedChanged tests these three in order to decide documentType.
     */
    RadioButton receiptRadio, paymentRadio, exchangeRadio;
    //endregion

    RelativeLayout mainLayout;

    //region ActionBar
    void setupActionBar(Boolean showRefreshImage, Boolean showSearchImage) {
        // Inflates the search action-bar layout, looks up its title, search box and icons, and
        // installs it as the custom view. It must run before any code that touches titleText,
        // searchText, refreshImage or searchImage, because those fields are assigned only here. If
        // getSupportActionBar returns null, the next call throws, the toast shows the message and
        // those fields stay null.
        try {

            actionBar = this.getSupportActionBar();
            // Custom display must be enabled, or the view set by setCustomView at the end is not
            // drawn.
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is passed, so the view is attached only when setCustomView installs it.
            View view = inflater.inflate(R.layout.an_actionbar_search,
                    null);

            titleText = (TextView) view.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchText = (AutoCompleteTextView) view.findViewById(R.id.eTxtSearch);

            backImage = (ImageView) view.findViewById(R.id.imgB);
            refreshImage = (ImageView) view.findViewById(R.id.imgR);
            searchImage = (ImageView) view.findViewById(R.id.imgSearch);

            // onCreate passes true and false, so the refresh icon shows and the search icon is
            // hidden.
            refreshImage.setVisibility(showRefreshImage ? View.VISIBLE : View.GONE);
            searchImage.setVisibility(showSearchImage ? View.VISIBLE : View.GONE);

            // One colour, white, is applied to all three icons. SRC_ATOP paints it only over each
            // icon's opaque pixels, so the shapes stay and only their colour changes.
            int colorFilter = context.getResources().getColor(R.color.white);
            backImage.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
            searchImage.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
            refreshImage.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);

            //region ImageSearch - OnClick
            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap flips the state, so taps alternate between opening and closing the
                    // search box.
                    searchVisible = !searchVisible;

                    if (searchVisible) {

                        // While the box is open, the icon shows the cancel drawable so that the
                        // next tap reads as close.
                        searchImage.setImageResource(R.drawable.canecled);

                        titleText.setVisibility(View.GONE);
                        searchText.setVisibility(View.VISIBLE);

                        // Focus moves to the box so typing starts there right away.
                        searchText.requestFocus();


                    } else {
                        searchImage.setImageResource(R.drawable.search_icon);

                        titleText.setVisibility(View.VISIBLE);
                        // Closing hides the box but leaves its text and any selectedIndex it
                        // produced in place.
                        searchText.setVisibility(View.GONE);
                    }
                }
            });
            //endregion
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ends the activity. The static selectedItem is not cleared here, and as a
                    // static field it keeps its value while the process lives.
                    finish();

                }
            });

            // Installed last, after all listeners are wired, so the bar never shows a half-built
            // view.
            actionBar.setCustomView(view);

        } catch (Exception Ex) {
            showToast(Ex.getMessage());
        }

    }
    //endregion

    void showToast(String Str) {
        // Shows Str in a long, vertically centred toast inflated from a custom layout. If building
        // that toast throws, it falls back to a plain toast with an error prefix. Most validation
        // messages and caught exceptions in the class end up here.
        try {

            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);

            TextView txt = (TextView) layout.findViewById(R.id.txtToastMsg);
            txt.setText(Str);

            // A Toast built with new and given a view through setView, not through makeText, so
            // the custom layout is what appears.
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);

            toast.show();

        } catch (Exception Ex) {
            Toast.makeText(context, "Show Toast Error :\n" + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //region Confirm dialog
    AlertDialog confirmDialog = null;

    /**
     * Builds and shows a confirm dialog that cannot be dismissed by back or outside touch.
     * IsCancel decides whether the cancel button appears, and Opr decides what OK does: 1 runs
     * updateConstraint, and any other value shows an error toast. The dialog is kept in
     * confirmDialog so the button listeners, which run later, can close it.
     */
    void showConfirmDialog(final String Msg, boolean IsCancel, final int Opr) {
        try {
            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(context);
            LayoutInflater confirmInflater = LayoutInflater.from(context);
            View viewDialog = confirmInflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView msgText = (TextView) viewDialog.findViewById(R.id.txtMessage);
            Button yesButton = (Button) viewDialog.findViewById(R.id.btnOK);
            Button noButton = (Button) viewDialog.findViewById(R.id.btnCancel);

            // With IsCancel false, the OK button is the only way to close the dialog, since the
            // send icon leaves it open.
            if (!IsCancel) {
                noButton.setVisibility(View.GONE);

            } else {

                noButton.setVisibility(View.VISIBLE);
            }

            ImageView sendImg = (ImageView) viewDialog.findViewById(R.id.imgSend);

            // The send icon shares the app name and Msg as plain text through a system chooser;
            // the dialog stays open underneath.
            sendImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra
                                (Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n"
                                        + Msg);

                        shareIntent.setType("text/plain");

                        // context is this activity, so the chooser can be started from it without
                        // adding a new-task flag.
                        context.startActivity(Intent.createChooser
                                (shareIntent, "إرسال محتوى رسالة "
                                        + context.getString
                                        (R.string.app_name) + " بواسطة"));

                    } catch (Exception Ex) {
                        showToast(Ex.getMessage());
                    }

                }

            });


            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // confirmDialog is read when the button is tapped; by then it has been
                    // assigned a few lines below.
                    confirmDialog.cancel();
                }
            });

            yesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // Opr is final, so the listener uses the value passed to this call.
                        switch (Opr) {

                            case 1: {
                                updateConstraint();
                                break;

                            }

                            default:
                                showToast("خيار خاطئ");
                                break;
                        }

                        // Reached whether updateConstraint accepted or refused the form, because
                        // updateConstraint catches its own exceptions and returns normally. Only a
                        // throw from the switch itself skips closing the dialog.
                        confirmDialog.cancel();

                    } catch (Exception Ex) {
                        showToast(Ex.getMessage());
                    }
                }
            });

            msgText.setText(Msg);

            confirmBuilder.setView(viewDialog);
            confirmDialog = confirmBuilder.create();
            // Not cancelable, so back and outside touches do not close it; only the buttons do.
            confirmDialog.setCancelable(false);
            confirmDialog.show();

        } catch (Exception Ex) {
            showToast(Ex.getMessage());
        }

    }
    //endregion


    //region Clear form
    void clearForm() {

        // Clears the fields but not the type radios, documentType or currencyText; loadData resets
        // currencyText to the first currency afterwards. selectedItem is never a list row itself,
        // so ClearData leaves the rows untouched.
        if (selectedItem == null) {
            // Created on first use so that ClearData below always has an object to reset.
            selectedItem = new AnAccConstraint();
        }

        accountNameText.setText("");
        accountToText.setText("");
        amountText.setText("");
        amountText.setText("");
        notesText.setText("");

        // Resets whatever selectedItem holds; after a row click that is the copy made in the click
        // handler.
        selectedItem.ClearData();

        // Puts today's date back into dateFromText, so a cleared form always starts dated today.
        setTodayDate();
        // Focus returns to the first account field, ready for the next entry.
        accountNameText.requestFocus();
    }
    //endregion

    //region Show hide from items
    void applyDocumentType(int Type) {
        // Applies the look for a type without changing documentType; the radio listener sets that
        // first. Types 1 and 2 hide the second-account row and differ only in title and background
        // colour. Any other value, not just 3, shows that row and uses the third title and colour.
        try {
            Resources res = context.getResources();
            int rColor = res.getColor(R.color.colorR);
            int sColor = res.getColor(R.color.y);
            int exColor =res.getColor(R.color.mtnColor);
            if (Type == 1) {
                title = context.getString(R.string.anAccR);
                mainLayout.setBackgroundColor(rColor);
                accountToLayout.setVisibility(View.GONE);
            } else if (Type == 2) {
                title = context.getString(R.string.anAccS);
                mainLayout.setBackgroundColor(sColor);
                accountToLayout.setVisibility(View.GONE);
            } else {
                title = context.getString(R.string.anAccEx);
                mainLayout.setBackgroundColor(exColor);
                accountToLayout.setVisibility(View.VISIBLE);
            }

            // titleText comes from setupActionBar. If that setup failed, this throws and the catch
            // reports it after the colour and row visibility have already changed.
            titleText.setText(title);

        } catch (Exception Ex) {
            showToast(Ex.getMessage());
        }
    }

    //endregion

    void loadData() {
        // Refreshes everything read from the database: the voucher list and its count, the search
        // suggestions, and the account and currency suggestions. It starts with clearForm and
        // switches the icons back to add mode, so any row that was being edited is dropped.
        try {

            clearForm();

            addImage.setVisibility(View.VISIBLE);
            saveImage.setVisibility(View.GONE);

            // Relies on the static adapter on ActivityAnAccMain already existing; if it is null,
            // the call throws and the catch shows the message.
            constraints = ActivityAnAccMain.anAccDBAdapter.GetConstraintData();

            constraintAdapter = new AnAccConstraintList(context, constraints);
            // The new adapter is also stored in the static field, so code reaching it through
            // AnAccConstraintList sees the list just loaded.
            AnAccConstraintList.constraintList = constraintAdapter;

            dataListView.setAdapter(constraintAdapter);

            // When rows exist and no search entry has been picked, this passes the last index; 12
            // rows give 11. Otherwise it passes selectedIndex, which is still -1 when nothing was
            // picked.
            dataListView.setSelection(constraints.size() > 0 && selectedIndex < 0 ? constraints.size() - 1 : selectedIndex);

            // Concatenating an empty string turns the int into text, so 12 rows show as "12".
            countText.setText(constraints.size() + "");

            //region Setup searching
            ArrayAdapter<String> anAccDataAdapter = new ArrayAdapter<String>
                    (context, android.R.layout.simple_spinner_item
                            , constraintAdapter.GetItemListName());

            searchText.setAdapter(anAccDataAdapter);
            searchText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    searchText.showDropDown();
                }
            });

            //endregion

            accounts = ActivityAnAccMain.anAccDBAdapter.GetAccountData();
            currencies = ActivityAnAccMain.anAccDBAdapter.GetCurrencyData();

            // Runs after clearForm, which leaves currencyText alone, so the first currency becomes
            // the default for each new entry. An empty currency list throws here, and the catch
            // then skips building the account and currency suggestions for this load.
            currencyText.setText(currencies.get(0).itemTitle);

            // Sized to the lists just read, so every index filled by the loops below exists.
            accountNames = new String[accounts.size()];
            currencyNames = new String[currencies.size()];

            for (int i = 0; i < accounts.size(); i++) {
                accountNames[i] = accounts.get(i).accName;
            }

            // One adapter instance feeds both account fields, so they offer the same names in the
            // same order.
            anAccDataAdapter = new ArrayAdapter<String>
                    (context, android.R.layout.simple_spinner_item, accountNames);

            accountNameText.setAdapter(anAccDataAdapter);
            // These click listeners replace the ones set in onCreate with the same behaviour: a
            // tap opens the full drop-down.
            accountNameText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    accountNameText.showDropDown();
                }
            });

            accountToText.setAdapter(anAccDataAdapter);
            accountToText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    accountToText.showDropDown();
                }
            });


            for (int i = 0; i < currencies.size(); i++) {
                currencyNames[i] = currencies.get(i).itemTitle;
            }

            anAccDataAdapter = new ArrayAdapter<String>
                    (context, android.R.layout.simple_spinner_item, currencyNames);

            // Currency names come from itemTitle, the same field the add handler and
            // updateConstraint match the typed currency against.
            currencyText.setAdapter(anAccDataAdapter);
            currencyText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    currencyText.showDropDown();

                }
            });


        } catch (Exception Ex) {
            showToast(Ex.getMessage());
        }

    }

    //region DatePicker

    private int year = 0, month = 0, day = 0, year2, month2, day2;
    private DatePicker datePicker;
    private Calendar calendar;

    void setTodayDate() {

        // Sets both date triples to today and writes the first one into dateFromText. It reads the
        // current time again on every call, so each refresh or form clear moves the date to the
        // current day.
        try {
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);


            // Calendar.MONTH counts from 0, so adding 1 stores months as 1 to 12; for example,
            // March comes back as 2 and is stored as 3. onCreateDialog subtracts 1 again and the
            // listeners add it back.
            month = month + 1;

            day = calendar.get(Calendar.DAY_OF_MONTH);

            // The second triple starts equal to the first; only myDateListener2 changes it
            // afterwards.
            year2 = year;
            month2 = month;
            day2 = day;


            // Uses dateFromText, so onCreate assigns that field before it first calls this method.
            updateDateText();
        } catch (Exception Ex) {
            showToast(Ex.getMessage());
        }
    }

    /**
     * Activity.showDialog calls this only the first time an id is shown and reuses that dialog
     * afterwards. Each picker's date fields therefore seed only its first opening.
     */
    protected Dialog onCreateDialog(int id) {
        // 999 is the id fromButton requests. The picker takes a zero-based month, so the stored
        // 1-based month is lowered by 1.
        if (id == 999)
            return new DatePickerDialog(this, myDateListener, year, month - 1, day);

        // The other id builds a picker from the second triple and reports through myDateListener2.
        if (id == 888)
            return new DatePickerDialog(this, myDateListener2, year2, month2 - 1, day2);
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog
            .OnDateSetListener() {
        // The picker reports a zero-based Month, stored as 1-based. The text is year-month-day
        // with month and day padded to two digits, so Month 2 becomes month 3, shown as 03, and
        // day 7 shows as 07.
        public void onDateSet(DatePicker datePickerWidget, int Year, int Month, int
                day) {

            year = Year;
            month = Month + 1;
            // The parameter named day hides the field, so the field is reached through
            // ActivityAnAccConstraint.this.
            ActivityAnAccConstraint.this.day = day;

            // Show selected date
            dateFromText.setText(new StringBuilder().append(year)
                    .append("-").append(month <= 9 ? "0" + month : month).append("-").append(day <= 9 ? "0" + day : day));

        }
    };

    private DatePickerDialog.OnDateSetListener myDateListener2 = new DatePickerDialog
            .OnDateSetListener() {
        // Same conversion and format as myDateListener, but it writes the second triple and
        // dateToText.
        public void onDateSet(DatePicker datePickerWidget, int Year, int Month, int
                day) {

            year2 = Year;
            month2 = Month + 1;
            day2 = day;

            // Show selected date
            dateToText.setText(new StringBuilder().append(year2).append("-")
                    .append(month2 <= 9 ? "0" + month2 : month2).append("-").append(day2 <= 9 ? "0" + day2 :
                            day2));
        }
    };

    /**
     * Formats the first triple exactly as myDateListener does; any value from 1 to 9 gets a
     * leading zero.
     */
    void updateDateText() {
        dateFromText.setText(new StringBuilder().append(year)
                .append("-").append(month <= 9 ? "0" + month : month).append("-").append(day <= 9 ? "0" + day : day));
    }


    Button fromButton;
    EditText dateFromText, dateToText;
    /**
     * Created in onCreate and used only to show the message when opening the date picker throws.
     */
    AlertDialog alertDialog;
    //endregion

    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {

        // Runs when a search suggestion is picked. It scans the rows in order and stores the index
        // of the first row whose details, a space and its notes equal the picked text. It only
        // records the index, and the list scrolls to it on the next loadData. If no row matches,
        // selectedIndex keeps its previous value.
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            selectedText = parent.getItemAtPosition(position).toString();

            for (int i = 0; i < constraints.size(); i++) {
                if (selectedText.equals(constraints.get(i).details + " " + constraints.get(i).notes)) {
                    selectedIndex = i;
                    break;
                }

            }
        }
    };

    void updateConstraint() {
        // Validates the form in a fixed order: picked row, date, account, second account for type
        // 3, amount, then currency. At the first problem it shows a toast, focuses that field and
        // returns. Otherwise it rewrites the voucher under the same ID and replaces its detail
        // rows. Exceptions are caught and shown as toasts, so callers such as the confirm dialog
        // always get control back.
        try {

            // Only an item whose ID is above zero gets past this check, which is meant to mean a
            // row was picked from the list.
            if (ActivityAnAccConstraint.selectedItem == null || ActivityAnAccConstraint.selectedItem.ID <= 0) {
                showToast("عفواً ، قم بإختيار السند من أسفل الشاشة");
                return;
            }

            if (dateFromText.getText().toString().trim().equals("")) {
                showToast("عفواً ، قم بإدخـال التاريخ");
                dateFromText.requestFocus();
                return;
            }

            ActivityAnAccConstraint.selectedItem.theDate = dateFromText.getText().toString().trim();

            if (accountNameText.getText().toString().trim().equals("")) {
                showToast("عفواً ، قم بإختيـار إسم الحساب");
                accountNameText.requestFocus();
                return;
            }

            ActivityAnAccConstraint.selectedItem.accName = accountNameText.getText().toString().trim();


            // The typed name, trimmed, must equal an account name exactly, including case. With
            // duplicate names, the first match in list order supplies accID.
            boolean found = false;
            for (int i = 0; i < accounts.size(); i++) {
                if (ActivityAnAccConstraint.selectedItem.accName.equals(accounts.get(i).accName.toString())) {
                    found = true;
                    ActivityAnAccConstraint.selectedItem.accID = accounts.get(i).ID;
                    break;
                }
            }

            if (!found) {
                showToast("عفواً ، الحساب "
                        + ActivityAnAccConstraint.selectedItem.accName
                        + " ليس موجود في القائمة");
                accountNameText.requestFocus();
                return;
            }

            // Only type 3 reads the second account. For types 1 and 2, accIDTo keeps the value
            // copied from the row and is passed to UpdateConstraint as it is.
            if (documentType == 3) {

                if (accountToText.getText().toString().trim().equals("")) {
                    showToast("عفواً ، قم بإختيـار إسم الحساب");
                    accountToText.requestFocus();
                    return;
                }

                ActivityAnAccConstraint.selectedItem.accNameTo = accountToText.getText().toString().trim();


                found = false;
                for (int i = 0; i < accounts.size(); i++) {
                    if (ActivityAnAccConstraint.selectedItem.accNameTo.equals(accounts.get(i).accName.toString())) {
                        found = true;
                        ActivityAnAccConstraint.selectedItem.accIDTo = accounts.get(i).ID;
                        break;
                    }
                }

                if (!found) {
                    showToast("عفواً ، الحساب"
                            + ActivityAnAccConstraint.selectedItem.accNameTo
                            + " ليس موجود في القائمة");
                    accountToText.requestFocus();
                    return;
                }


            }

            // Only emptiness is checked here. A non-numeric amount fails later in
            // Double.parseDouble, the outer catch shows the exception message, and the fields
            // written before that point stay on selectedItem.
            if (amountText.getText().toString().trim().equals("")) {
                showToast("عفواً ، قم بإدخـال المبلغ");
                amountText.requestFocus();
                return;
            }

            if (currencyText.getText().toString().trim().equals("")) {
                showToast("عفواً ، قم بإختيـار العملة");
                currencyText.requestFocus();
                return;
            }


            // A matching currency also supplies curSymbol, which the detail texts below print
            // after the amount.
            ActivityAnAccConstraint.selectedItem.currencyName = currencyText.getText().toString().trim();
            found = false;
            for (int i = 0; i < currencies.size(); i++) {
                if (ActivityAnAccConstraint.selectedItem.currencyName.equals(currencies.get(i).itemTitle.toString())) {
                    ActivityAnAccConstraint.selectedItem.curID = currencies.get(i).ID;
                    ActivityAnAccConstraint.selectedItem.curSymbol = currencies.get(i).itemContent;
                    found = true;
                    break;
                }
            }

            if (!found) {
                showToast("عفواً ، العملة" + ActivityAnAccConstraint.selectedItem.currencyName + " ليست موجوده في القائمة");
                currencyText.requestFocus();
                return;
            }


            // For example, "1500" becomes 1500.0. Text with a comma or letters throws here.
            ActivityAnAccConstraint.selectedItem.amount = Double.parseDouble(amountText.getText().toString().trim());
            String notesString = "";
            // notesString keeps the user's own note apart, because selectedItem.notes is
            // overwritten below with each detail row's generated text.
            if (notesText.getText().toString().trim().equals("")) {
                ActivityAnAccConstraint.selectedItem.notes = "";

            } else {
                notesString = notesText.getText().toString().trim();
                ActivityAnAccConstraint.selectedItem.notes = notesString;
            }

            // docID takes documentType, and each branch sets the type's name from resources and a
            // details text made of fixed account labels and names. Type 3 puts both labelled names
            // on two lines joined by a newline.
            ActivityAnAccConstraint.selectedItem.docID = documentType;
            if (documentType == 1) {

                ActivityAnAccConstraint.selectedItem.docName = context.getString(R.string.anAccR);
                ActivityAnAccConstraint.selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxNR();
                ActivityAnAccConstraint.selectedItem.details = "إلى حـ / " + ActivityAnAccConstraint.selectedItem.accName;
            } else if (documentType == 2) {

                ActivityAnAccConstraint.selectedItem.docName = context.getString(R.string.anAccS);
                ActivityAnAccConstraint.selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxNP();
                ActivityAnAccConstraint.selectedItem.details = "من حـ / " + ActivityAnAccConstraint.selectedItem.accName;

            } else {

                ActivityAnAccConstraint.selectedItem.docName = context.getString(R.string.anAccEx);
                ActivityAnAccConstraint.selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxConstrinat();
                ActivityAnAccConstraint.selectedItem.details = "من حـ / " + ActivityAnAccConstraint.selectedItem.accName + "\n" + "إلى حـ / " + ActivityAnAccConstraint.selectedItem.accNameTo;

            }

            // Reads the same counter again, since docID equals documentType here, and this second
            // value is the one saved. For an edit, the row's previous number is therefore replaced
            // by the counter's current value.
            ActivityAnAccConstraint.selectedItem.theNumber = ActivityAnAccConstraint.selectedItem.docID == 1 ? ActivityAnAccMain.anAccDBAdapter.getMaxNR() : ActivityAnAccConstraint.selectedItem.docID == 2 ? ActivityAnAccMain.anAccDBAdapter.getMaxNP() : ActivityAnAccMain.anAccDBAdapter.getMaxConstrinat();

            try {
                // The voucher keeps its ID; every other column is written from selectedItem.
                boolean updated = ActivityAnAccMain.anAccDBAdapter.UpdateConstraint(ActivityAnAccConstraint.selectedItem.ID
                        , ActivityAnAccConstraint.selectedItem.theNumber
                        , ActivityAnAccConstraint.selectedItem.theDate
                        , ActivityAnAccConstraint.selectedItem.docID
                        , ActivityAnAccConstraint.selectedItem.amount
                        , ActivityAnAccConstraint.selectedItem.curID
                        , ActivityAnAccConstraint.selectedItem.accID
                        , ActivityAnAccConstraint.selectedItem.accIDTo
                        , ActivityAnAccConstraint.selectedItem.details
                        , ActivityAnAccConstraint.selectedItem.notes);

                // old details are removed before the new ones are written
                ActivityAnAccMain.anAccDBAdapter.DeleteConstraintDetails(ActivityAnAccConstraint.selectedItem.ID);

                if (updated) {

                    // New detail rows are keyed to the same voucher ID whose old details were just
                    // deleted.
                    long constraintID = ActivityAnAccConstraint.selectedItem.ID;
                    // Sign rules: type 1 writes one detail of +amount on accID, and type 2 writes
                    // one of -amount. Type 3 writes -amount on accID and +amount on accIDTo, so an
                    // amount of 500 gives -500 and +500, which sum to zero.
                    if (documentType == 1) {

                        // Each detail text is a fixed label, the amount through
                        // doubleToStringNoDecimal, the currency symbol and, only when the user
                        // typed a note, a label followed by that note.
                        selectedItem.notes = "لكم "
                                + selectedItem.doubleToStringNoDecimal(selectedItem.amount)
                                + " " + selectedItem.curSymbol
                                + (notesString.equals("") ? "" : " " + "مقابل" + " " + notesString);
                        ActivityAnAccMain.anAccDBAdapter.InsertConstraintDetails(constraintID, selectedItem.accID, selectedItem.amount, selectedItem.notes);
                    } else if (documentType == 2) {
                        selectedItem.notes = "عليكم "
                                + selectedItem.doubleToStringNoDecimal(selectedItem.amount)
                                + " " + selectedItem.curSymbol
                                + (notesString.equals("") ? "" : " " + "مقابل" + " " + notesString);
                        ActivityAnAccMain.anAccDBAdapter.InsertConstraintDetails(constraintID, selectedItem.accID, -1 * selectedItem.amount, selectedItem.notes);
                    } else {
                        selectedItem.notes = "عليكم "
                                + selectedItem.doubleToStringNoDecimal(selectedItem.amount)
                                + " " + selectedItem.curSymbol + "إلى حـ / " + selectedItem.accNameTo
                                + (notesString.equals("") ? "" : " " + "مقابل" + " " + notesString);
                        ActivityAnAccMain.anAccDBAdapter.InsertConstraintDetails(constraintID, selectedItem.accID, -1 * selectedItem.amount, selectedItem.notes);

                        selectedItem.notes = "لكم "
                                + selectedItem.doubleToStringNoDecimal(selectedItem.amount)
                                + " " + selectedItem.curSymbol + "من حـ / " + selectedItem.accName
                                + (notesString.equals("") ? "" : " " + "مقابل" + " " + notesString);
                        ActivityAnAccMain.anAccDBAdapter.InsertConstraintDetails(constraintID, selectedItem.accIDTo, selectedItem.amount, selectedItem.notes);

                    }

                    // Reports the type name and the number just saved.
                    showToast("تم تعديل سند "
                            + selectedItem.docName + " "
                            + "رقم " + selectedItem.theNumber + " بنجـاح");

                    // loadData reloads the list and returns the form to add mode. clearForm then
                    // runs again, leaving the fields empty and the date set to today.
                    loadData();
                    clearForm();

                } else {
                    // Reached when UpdateConstraint returns false; the details were already
                    // deleted before this check.
                    showToast("حدث خطـأ غير متوقع ؛ لم تتم عملية تعديل " + ActivityAnAccConstraint.selectedItem.docName);
                }
            } catch (Exception Ex) {
                showToast(Ex.getMessage());
            }


        } catch (Exception Ex) {
            showToast(Ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the layout, builds the action bar, looks up the views and installs the listeners,
        // then loads data only when constraints is still null. The order matters: context before
        // setupActionBar, setupActionBar before the refresh listener and searchText setup,
        // dateFromText before setTodayDate, and every view before loadData at the end.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_acc_constraint);
        // Built before the try block so the date button's catch can use it even if later setup
        // fails.
        alertDialog = new AlertDialog.Builder(this).create();

        try {

            context = this;

            // The first title is the type-1 title, matching documentType's starting value of 1.
            title = context.getString(R.string.anAccR);
            setupActionBar(true, false);

            refreshImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // loadData also resets the date through clearForm, so both calls end with
                        // today's date showing.
                        setTodayDate();
                        loadData();
                    } catch (Exception Ex) {
                        showToast(Ex.getMessage());
                    }
                }
            });

            fromButton = (Button) findViewById(R.id.btnFrom);

            fromButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // Goes through onCreateDialog with id 999, which builds the picker for
                        // dateFromText.
                        showDialog(999);
                    } catch (Exception Ex) {
                        // Errors opening the picker are shown in the plain alert dialog rather
                        // than through showToast.
                        alertDialog.setMessage(Ex.getMessage().toString());
                        alertDialog.show();
                    }
                }
            });

            dateFromText = (EditText) findViewById(R.id.eTxtDate1);

            // dateFromText was assigned just above, which updateDateText needs.
            setTodayDate();

            addImage = (ImageView) findViewById(R.id.imgAdd);
            saveImage = (ImageView) findViewById(R.id.imgSave);


            addImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // Adding starts from an emptied selectedItem. When it holds the copy made
                        // by a row click, ClearData resets only that copy, so the listed row is
                        // not changed. The checks that follow are the same as in updateConstraint,
                        // without the picked-row check.
                        if (ActivityAnAccConstraint.selectedItem == null) {
                            ActivityAnAccConstraint.selectedItem = new AnAccConstraint();
                        } else {
                            ActivityAnAccConstraint.selectedItem.ClearData();

                        }

                        if (dateFromText.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإدخـال التاريخ");
                            dateFromText.requestFocus();
                            return;
                        }

                        ActivityAnAccConstraint.selectedItem.theDate = dateFromText.getText().toString().trim();

                        if (accountNameText.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإختيـار إسم الحساب");
                            accountNameText.requestFocus();
                            return;
                        }

                        ActivityAnAccConstraint.selectedItem.accName = accountNameText.getText().toString().trim();


                        boolean found = false;
                        for (int i = 0; i < accounts.size(); i++) {
                            if (ActivityAnAccConstraint.selectedItem.accName.equals(accounts.get(i).accName.toString())) {
                                found = true;
                                ActivityAnAccConstraint.selectedItem.accID = accounts.get(i).ID;
                                break;
                            }
                        }

                        if (!found) {
                            showToast("عفواً ، الحساب "
                                    + ActivityAnAccConstraint.selectedItem.accName
                                    + " ليس موجود في القائمة");
                            accountNameText.requestFocus();
                            return;
                        }

                        if (documentType == 3) {

                            if (accountToText.getText().toString().trim().equals("")) {
                                showToast("عفواً ، قم بإختيـار إسم الحساب");
                                accountToText.requestFocus();
                                return;
                            }

                            ActivityAnAccConstraint.selectedItem.accNameTo = accountToText.getText().toString().trim();


                            found = false;
                            for (int i = 0; i < accounts.size(); i++) {
                                if (ActivityAnAccConstraint.selectedItem.accNameTo.equals(accounts.get(i).accName.toString())) {
                                    found = true;
                                    ActivityAnAccConstraint.selectedItem.accIDTo = accounts.get(i).ID;
                                    break;
                                }
                            }

                            if (!found) {
                                showToast("عفواً ، الحساب"
                                        + ActivityAnAccConstraint.selectedItem.accNameTo
                                        + " ليس موجود في القائمة");
                                accountToText.requestFocus();
                                return;
                            }


                        }

                        if (amountText.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإدخـال المبلغ");
                            amountText.requestFocus();
                            return;
                        }

                        if (currencyText.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإختيـار العملة");
                            currencyText.requestFocus();
                            return;
                        }


                        ActivityAnAccConstraint.selectedItem.currencyName = currencyText.getText().toString().trim();
                        found = false;
                        for (int i = 0; i < currencies.size(); i++) {
                            if (ActivityAnAccConstraint.selectedItem.currencyName.equals(currencies.get(i).itemTitle.toString())) {
                                ActivityAnAccConstraint.selectedItem.curID = currencies.get(i).ID;
                                ActivityAnAccConstraint.selectedItem.curSymbol = currencies.get(i).itemContent;
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            showToast("عفواً ، العملة" + ActivityAnAccConstraint.selectedItem.currencyName + " ليست موجوده في القائمة");
                            currencyText.requestFocus();
                            return;
                        }


                        ActivityAnAccConstraint.selectedItem.amount = Double.parseDouble(amountText.getText().toString().trim());
                        String notesString = "";
                        if (notesText.getText().toString().trim().equals("")) {
                            ActivityAnAccConstraint.selectedItem.notes = "";

                        } else {
                            notesString = notesText.getText().toString().trim();
                            ActivityAnAccConstraint.selectedItem.notes = notesString;
                        }

                        ActivityAnAccConstraint.selectedItem.docID = documentType;
                        if (documentType == 1) {

                            ActivityAnAccConstraint.selectedItem.docName = context.getString(R.string.anAccR);
                            ActivityAnAccConstraint.selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxNR();
                            ActivityAnAccConstraint.selectedItem.details = "إلى حـ / " + ActivityAnAccConstraint.selectedItem.accName;
                        } else if (documentType == 2) {

                            ActivityAnAccConstraint.selectedItem.docName = context.getString(R.string.anAccS);
                            ActivityAnAccConstraint.selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxNP();
                            ActivityAnAccConstraint.selectedItem.details = "من حـ / " + ActivityAnAccConstraint.selectedItem.accName;

                        } else {

                            ActivityAnAccConstraint.selectedItem.docName = context.getString(R.string.anAccEx);
                            ActivityAnAccConstraint.selectedItem.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxConstrinat();
                            ActivityAnAccConstraint.selectedItem.details = "من حـ / " + ActivityAnAccConstraint.selectedItem.accName + "\n" + "إلى حـ / " + ActivityAnAccConstraint.selectedItem.accNameTo;

                        }

                        ActivityAnAccConstraint.selectedItem.theNumber = ActivityAnAccConstraint.selectedItem.docID == 1 ? ActivityAnAccMain.anAccDBAdapter.getMaxNR() : ActivityAnAccConstraint.selectedItem.docID == 2 ? ActivityAnAccMain.anAccDBAdapter.getMaxNP() : ActivityAnAccMain.anAccDBAdapter.getMaxConstrinat();

                        // A result above zero counts as success.
                        if (ActivityAnAccMain.anAccDBAdapter.InsertConstraint(ActivityAnAccConstraint.selectedItem.theNumber
                                , ActivityAnAccConstraint.selectedItem.theDate
                                , ActivityAnAccConstraint.selectedItem.docID
                                , ActivityAnAccConstraint.selectedItem.amount
                                , ActivityAnAccConstraint.selectedItem.curID
                                , ActivityAnAccConstraint.selectedItem.accID
                                , ActivityAnAccConstraint.selectedItem.accIDTo
                                , ActivityAnAccConstraint.selectedItem.details
                                , ActivityAnAccConstraint.selectedItem.notes) > 0) {

                            // The new voucher's ID is taken as the largest ID the adapter reports
                            // right after the insert, and the detail rows are keyed to it.
                            long constraintID = ActivityAnAccMain.anAccDBAdapter.getMaxConstrinatID();
                            // Same sign rules and detail texts as in updateConstraint.
                            if (documentType == 1) {

                                selectedItem.notes = "لكم "
                                        + selectedItem.doubleToStringNoDecimal(selectedItem.amount)
                                        + " " + selectedItem.curSymbol
                                        + (notesString.equals("") ? "" : " " + "مقابل" + " " + notesString);
                                ActivityAnAccMain.anAccDBAdapter.InsertConstraintDetails(constraintID, selectedItem.accID, selectedItem.amount, selectedItem.notes);
                            } else if (documentType == 2) {
                                selectedItem.notes = "عليكم "
                                        + selectedItem.doubleToStringNoDecimal(selectedItem.amount)
                                        + " " + selectedItem.curSymbol
                                        + (notesString.equals("") ? "" : " " + "مقابل" + " " + notesString);
                                ActivityAnAccMain.anAccDBAdapter.InsertConstraintDetails(constraintID, selectedItem.accID, -1 * selectedItem.amount, selectedItem.notes);
                            } else {
                                selectedItem.notes = "عليكم "
                                        + selectedItem.doubleToStringNoDecimal(selectedItem.amount)
                                        + " " + selectedItem.curSymbol + "إلى حـ / " + selectedItem.accNameTo
                                        + (notesString.equals("") ? "" : " " + "مقابل" + " " + notesString);
                                ActivityAnAccMain.anAccDBAdapter.InsertConstraintDetails(constraintID, selectedItem.accID, -1 * selectedItem.amount, selectedItem.notes);

                                selectedItem.notes = "لكم "
                                        + selectedItem.doubleToStringNoDecimal(selectedItem.amount)
                                        + " " + selectedItem.curSymbol + "من حـ / " + selectedItem.accName
                                        + (notesString.equals("") ? "" : " " + "مقابل" + " " + notesString);
                                ActivityAnAccMain.anAccDBAdapter.InsertConstraintDetails(constraintID, selectedItem.accIDTo, selectedItem.amount, selectedItem.notes);

                            }
                            // Unlike an edit, a successful add shows no toast; the refreshed list
                            // and count are the only feedback.
                            loadData();
                            clearForm();

                        } else {
                            showToast("حدث خطـأ غير متوقع ؛ لم تتم عملية إضافة " + ActivityAnAccConstraint.selectedItem.docName);
                        }
                    } catch (Exception Ex) {
                        showToast(Ex.getMessage());
                    }

                }
            });


            // The save icon is shown only after a row click. If selectedItem is null, building the
            // message throws and the catch shows a toast instead of the dialog.
            saveImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        String msgString = "هل تريد بالفعل تعديل بيانات سند "
                                + selectedItem.docName + " " + "رقم " + selectedItem.theNumber + " بالفعل ؟";

                        // The cancel button is shown, and Opr 1 makes OK run updateConstraint.
                        showConfirmDialog(msgString, true, 1);


                    } catch (Exception Ex) {
                        showToast(Ex.getMessage());
                    }
                }
            });

            // applyDocumentType colours this layout, so it must be found before any radio change
            // can fire.
            mainLayout = (RelativeLayout) findViewById(R.id.linearMain);

            accountToLayout = (LinearLayout) findViewById(R.id.linearAccTo);
            //region Setup account name autoComplete
            accountNameText = (AutoCompleteTextView) findViewById(R.id.eTxtAccName);
            // A threshold of 1 starts suggestions after one typed character; a tap opens the full
            // list.
            accountNameText.setThreshold(1);
            accountNameText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    accountNameText.showDropDown();
                }
            });
            accountNameText.requestFocus();
            //endregion

            //region Setup target account autoComplete
            accountToText = (AutoCompleteTextView) findViewById(R.id.eTxtAccNameTo);
            accountToText.setThreshold(1);
            accountToText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    accountToText.showDropDown();
                }
            });
            //endregion

            //region setup currency text
            currencyText = (AutoCompleteTextView) findViewById(R.id.eTxtCurrency);
            currencyText.setThreshold(1);
            currencyText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    currencyText.showDropDown();
                }
            });
            //endregion

            amountText = (EditText) findViewById(R.id.eTxtAmount);
            notesText = (EditText) findViewById(R.id.etxtNotes);
            countText = (TextView) findViewById(R.id.txtCountRecords);


            // searchText comes from the view inflated by setupActionBar. If that setup failed,
            // this throws and the outer catch skips the rest of onCreate, including loadData.
            searchText.setThreshold(1);
            searchText.setOnItemClickListener(autCLickedName);


            typeRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
            receiptRadio = (RadioButton) findViewById(R.id.rbtnR);
            paymentRadio = (RadioButton) findViewById(R.id.rbtnS);
            exchangeRadio = (RadioButton) findViewById(R.id.rbtnEx);

            //region RadioGroup - OnCheckedChange
            typeRadioGroup.setOnCheckedChangeListener
                    (new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                            // Checks each radio instead of checkedId. If none is checked,
                            // documentType keeps its old value, but applyDocumentType still runs
                            // with it.
                            if (receiptRadio.isChecked()) {
                                documentType = 1;
                            } else if (paymentRadio.isChecked()) {
                                documentType = 2;
                            } else if (exchangeRadio.isChecked()) {
                                documentType = 3;
                            }
                            applyDocumentType(documentType);

                        }
                    });

            //endregion

            dataListView = (ListView) findViewById(R.id.lstVData);

            //region ListView - OnClick
            dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {

                        // Switches to edit mode: add is hidden and save is shown until the next
                        // loadData switches back.
                        addImage.setVisibility(View.GONE);
                        saveImage.setVisibility(View.VISIBLE);
                        // From here on selectedItem is a copy of the object held in constraints.
                        // updateConstraint writes each field onto the copy as that field's check
                        // passes, so a refused or failed edit leaves the row as stored.
                        AnAccConstraint row = constraints.get(position), item = new AnAccConstraint();
                        item.ID = row.ID; item.theNumber = row.theNumber; item.docID = row.docID; item.curID = row.curID;
                        item.accID = row.accID; item.accIDTo = row.accIDTo; item.theDate = row.theDate; item.details = row.details;
                        item.notes = row.notes; item.amount = row.amount; item.isSend = row.isSend; item.accName = row.accName;
                        item.accNameTo = row.accNameTo; item.docName = row.docName; item.currencyName = row.currencyName;
                        item.curSymbol = row.curSymbol; item.enterTime = row.enterTime;
                        ActivityAnAccConstraint.selectedItem = item;

                        dateFromText.setText(ActivityAnAccConstraint.selectedItem.theDate);

                        accountNameText.setText(ActivityAnAccConstraint.selectedItem.accName);
                        accountToText.setText(ActivityAnAccConstraint.selectedItem.accNameTo);
                        // Commas are stripped so the text parses back with Double.parseDouble; for
                        // example, "1,500" is shown as "1500".
                        amountText.setText(ActivityAnAccConstraint.selectedItem.doubleToStringNoDecimal(ActivityAnAccConstraint.selectedItem.amount).replace(",", ""));
                        currencyText.setText(ActivityAnAccConstraint.selectedItem.currencyName);
                        notesText.setText(ActivityAnAccConstraint.selectedItem.notes);

                        // Checking a radio fires the group listener, which sets documentType and
                        // applies the title, colour and second-account row. A docID outside 1 to 3
                        // leaves the previous radio and type in place.
                        switch ((int) ActivityAnAccConstraint.selectedItem.docID) {
                            case 1:
                                receiptRadio.setChecked(true);
                                break;
                            case 2:
                                paymentRadio.setChecked(true);
                                break;
                            case 3:
                                exchangeRadio.setChecked(true);
                                break;
                            default:
                                break;
                        }


                    } catch (Exception Ex) {
                        showToast(Ex.getMessage());
                    }
                }
            });
            //endregion
            if (constraints == null) {
                loadData();
            }


        } catch (Exception Ex) {
            showToast(Ex.getMessage());
        }
    }


}
