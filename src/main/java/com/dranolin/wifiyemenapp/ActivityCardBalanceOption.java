/*
 * Shows a screen where the user picks a from-date and a to-date, then opens the card-balance
 * report for that range if the device is online. onCreate builds a custom action bar through
 * setupActionBar, wires the buttons, and fills both date fields with today's date. The date
 * buttons open managed DatePickerDialogs through showDialog and onCreateDialog, whose listeners
 * write the picked values back into the shared year/month/day fields and the text inputs. The show
 * button checks mobile or Wi-Fi connectivity, copies the report number and the two date strings
 * into static fields of ActivityCardBalance, and starts it through an intent action string.
 */
package com.dranolin.wifiyemenapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class ActivityCardBalanceOption extends AppCompatActivity {
    Button fromDateButton;
    EditText dateFromInput;
    Button toDateButton;
    EditText dateToInput;
    private DatePicker datePicker;
    private Calendar calendar;
    /**
     * From-date parts; month is kept 1-based (1 to 12), so any code that hands it back to a picker
     * must subtract one.
     */
    private int year, month, day;
    /**
     * To-date parts, kept in the same 1-based form as the from-date fields.
     */
    private int year2, month2, day2;

    Context context;
    TextView titleText; // عنوان الصفحة
    ImageView rightIcon;
    ImageView backIcon;
    AlertDialog errorDialog;
    ImageView searchIcon;
    ActionBar actionBar;
    Button showButton;
    Spinner currencySpinner ;
    /**
     * Report number handed to ActivityCardBalance; nothing in this screen changes it from 1.
     */
    int reportNo = 1;
    boolean isConnected = false;
    private ProgressDialog pDialog;
    private int success = 0;

    AutoCompleteTextView searchInput;
    /**
     * Reads the context and title fields, so onCreate must set both before calling this. It
     * inflates the custom bar layout and assigns titleText, searchInput, backIcon, rightIcon and
     * searchIcon, which onCreate then uses to attach listeners. Any exception is caught and shown
     * as a toast rather than ending the activity.
     */
    void setupActionBar(Boolean showRightIcon ,Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            try {
                actionBar = getSupportActionBar();
            }catch (Exception ex){}


            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.an_actionbar_search, null);

            titleText = (TextView) view.findViewById(R.id.txtTitle);
            titleText.setText(title);

            searchInput = (AutoCompleteTextView)view.findViewById(R.id.eTxtSearch);


             backIcon = (ImageView) view.findViewById(R.id.imgB);

            rightIcon= (ImageView) view.findViewById(R.id.imgR);
            searchIcon = (ImageView) view.findViewById(R.id.imgSearch);

            rightIcon.setVisibility(showRightIcon?View.VISIBLE:View.GONE);
            searchIcon.setVisibility(showSearch?View.VISIBLE:View.GONE);

            // White is applied with SRC_ATOP so each icon's shape is kept but drawn in that one
            // colour.
            int iconColor =context.getResources().getColor(R.color.white);
            backIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            searchIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            rightIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips search mode. When it turns on, the icon becomes a cancel
                    // image and the search box replaces the title and takes focus. The next tap
                    // reverses this.
                    searchMode=!searchMode;

                    if(searchMode){
                        searchIcon.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();

                    }else{
                        searchIcon.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });
            actionBar.setCustomView(view);
        }catch(Exception ex){   showToast(ex.getMessage());    }


    }
    void showToast(String error) {
        Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
    }

    /**
     * Receives the from-date picker result. The picker reports a 0-based month, so one is added
     * before it is stored.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view,
                                      int selectedYear, int selectedMonth, int selectedDay) {

                    year = selectedYear;
                    selectedMonth = selectedMonth+1;
                    month = selectedMonth ;
                    day = selectedDay ;
                // Pads month and day below 10 with a leading zero, so month 3 and day 7 become
                // "03" and "07". This gives a fixed year-MM-dd layout.
                dateFromInput.setText( year + "-" + (month <=9?"0"+month:month) + "-" +  (day <=9?"0"+day:day));

                }
            };

    /**
     * Same handling as the from-date listener, but it writes the to-date fields and the to-date
     * input.
     */
    private DatePickerDialog.OnDateSetListener myDateListener2 = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view,
                                      int selectedYear, int selectedMonth, int selectedDay) {

                    year2 = selectedYear;
                    selectedMonth = selectedMonth+1;
                    month2 = selectedMonth ;
                        day2 = selectedDay ;
                    dateToInput.setText( year2 + "-" + (month2 <=9?"0"+month2:month2) + "-" +  (day2 <=9?"0"+day2:day2));

                }
            };

    /**
     * Writes both stored dates into their inputs in the padded year-MM-dd form used by the picker
     * listeners.
     */
    void updateDateFields(){
        dateFromInput.setText( year + "-" + (month <=9?"0"+month:month) + "-" +  (day <=9?"0"+day:day));
        dateToInput.setText( year2 + "-" + (month2 <=9?"0"+month2:month2) + "-" +  (day2 <=9?"0"+day2:day2));
    }

    String title ="" ;

    Boolean searchMode = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_balance_option);

        // Created before the try block so that every catch below, including those in the click
        // listeners, has a dialog to show the error in.
        errorDialog = new AlertDialog.Builder(this).setMessage("").create();

        try{
            // context and title must be set before setupActionBar runs, because it reads both.
            context = this;

            title ="رصيد شبكتي";

            setupActionBar(false,false);
            // Attached only after setupActionBar, because that call is what assigns backIcon and
            // rightIcon.
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });



            currencySpinner = (Spinner) findViewById(R.id.spinnerCurOption);
            currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            dateFromInput = (EditText)findViewById(R.id.eTxtDate1);
            dateToInput = (EditText)findViewById(R.id.eTxtDate2);

            fromDateButton = (Button)findViewById(R.id.btnFrom);

            toDateButton = (Button)findViewById(R.id.btnTo);
          showButton = (Button)findViewById(R.id.btnShow);

            fromDateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Id 999 is matched in onCreateDialog to the from-date picker.
                        showDialog(999);
                    }catch(Exception ex){
                        errorDialog.setMessage(ex.getMessage().toString());
                        errorDialog.show();
                    }


                }
            });



            toDateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Id 888 is matched in onCreateDialog to the to-date picker.
                        showDialog(888);
                    }catch(Exception ex){
                        errorDialog.setMessage(ex.getMessage().toString());
                        errorDialog.show();
                    }


                }
            });


            showButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        // The device counts as online if either the mobile or the Wi-Fi network
                        // reports CONNECTED. A null NetworkInfo for a type counts as not
                        // connected.
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {

                            //we are connected to a network
                            isConnected = true;
                        }
                        else
                            isConnected = false;
                        if(isConnected == false){ showToast("تأكد من إتصالك بالإنترنت");return;}

                        // Values are handed over through static fields of ActivityCardBalance, set
                        // just before startActivity. The dates go as the exact text in the inputs,
                        // so any manual edit the user made is passed on unchanged.
                        Intent i = new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDBALANCE");
                        ActivityCardBalance.rptNo = reportNo ;
                        ActivityCardBalance.date1 = dateFromInput.getText().toString();
                        ActivityCardBalance.date2 = dateToInput.getText().toString();

                        startActivity(i);

                    }catch(Exception ex){
                        errorDialog.setMessage(ex.getMessage().toString());
                        errorDialog.show();
                    }


                }
            });



        }catch(Exception ex) {
            errorDialog.setMessage(ex.getMessage().toString());
            errorDialog.show();
        }



        try{
            // Runs after the views are bound, because updateDateFields writes to both inputs. If
            // the earlier block failed before binding them, the resulting exception is caught here
            // and shown as a toast. Both ranges start on today, with the 0-based calendar month
            // converted to the 1-based form the fields use.
            calendar = Calendar.getInstance();
            year  = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            month = month + 1;
            day   = calendar.get(Calendar.DAY_OF_MONTH);
            year2  = year;
            month2 = month;
            day2   = day;

            updateDateFields();

        }catch (Exception ex){
            showToast(ex.getMessage());
        }

    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // The month fields hold a 1-based month, while DatePickerDialog expects 0-based, hence
        // month-1. Each id opens on its own date: 999 on the from-date, 888 on the to-date. Managed
        // dialogs are built only the first time an id is shown, so later openings reuse the same
        // dialog.
        if (id == 999)
            return new DatePickerDialog(this, myDateListener, year,
                    month-1, day);
        else  if (id == 888)
            return new DatePickerDialog(this, myDateListener2, year2,
                    month2-1, day2);
        // Any id other than 999 or 888 gets no dialog.
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

}
