/*
 * Lets the user pick options for one customer's balance report and then opens
 * ActivityManagementCustomerBalance to show it. The options are total, details for a currency, or
 * details for all, plus a from/to date range and a with-balance flag. The caller must set the
 * static customer field before this screen starts. onCreate builds a custom action bar, wires all
 * listeners and fills both date fields with today's date. Date pickers open through showDialog ids
 * 999 and 888, and their listeners write the chosen date back into the fields. Pressing show first
 * checks for mobile or Wi-Fi connectivity. It then copies the choices into the target activity's
 * static fields before starting it by intent action.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class ActivityManagementCustomerBalanceOption extends AppCompatActivity {
	TextView titleText;
	ImageView backButton, refreshButton, searchButton;
	AutoCompleteTextView searchInput;
	ActionBar actionBar;
	Context context;
	RadioGroup reportTypeGroup;
	RadioButton totalOption,detailsOption,detailsAllOption;
	/**
	 * Must be assigned by the launching code before this activity starts, because onCreate reads
	 * its name for the title and the show button forwards it unchanged to the report screen.
	 */
	public static Customer customer;
	Spinner currencySpinner;
	Button fromDateButton,toDateButton,showButton;
	LinearLayout currencyLayout,dateLayout;
	CheckBox withBalanceCheckBox;
	
	AlertDialog errorDialog;
	
	/**
	 * Inflates the search-style action bar layout and fills it with the title field. It needs
	 * context and title to be set first, which is why onCreate assigns both before calling it. Any
	 * failure is reported as a toast, leaving the default action bar.
	 */
	void setupActionBar(Boolean showRefresh, Boolean showSearch) {
		try {
			actionBar = this.getSupportActionBar();
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = mInflater.inflate(
					R.layout.an_actionbar_search, null);
			titleText = (TextView) customView.findViewById(R.id.txtTitle);
			titleText.setText(title);
			searchInput = (AutoCompleteTextView) customView
					.findViewById(R.id.eTxtSearch);
			backButton = (ImageView) customView.findViewById(R.id.imgB);
			
			refreshButton = (ImageView) customView.findViewById(R.id.imgR);
			searchButton = (ImageView) customView.findViewById(R.id.imgSearch);

			// onCreate passes true and false here, so this screen shows the refresh icon and hides
			// the search icon.
			refreshButton.setVisibility((showRefresh)?View.VISIBLE:View.GONE);
			searchButton.setVisibility((showSearch)?View.VISIBLE:View.GONE);
			int color = context.getResources().getColor(R.color.white);
			backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);			
			searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			refreshButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Each press flips searchMode and swaps the title text for the search input or
					// back, changing the icon to match.
					searchMode = !searchMode;
					if (searchMode) {

						searchButton.setImageResource(R.drawable.canecled);
						titleText.setVisibility(View.GONE);
						searchInput.setVisibility(View.VISIBLE);
						searchInput.requestFocus();
					} else {
						searchButton.setImageResource(R.drawable.search_icon);
						titleText.setVisibility(View.VISIBLE);
						searchInput.setVisibility(View.GONE);

					}
				}
			});
			actionBar.setCustomView(customView);

		} catch (Exception ex) {
			showToast(ex.getMessage());
		}

	}

	
	/**
	 * Uses the base context and the long duration, so messages stay visible while the activity is
	 * finishing or busy.
	 */
	void showToast(String message)
	{
		Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
	}
			

	EditText fromDateInput,toDateInput;
	/**
	 * Months are stored 1-based (1 to 12) for display, unlike Calendar and DatePicker, which count
	 * from 0. That is why conversions appear wherever a picker is created or reports back.
	 */
	private int year, month, day;
	private int year2, month2, day2;
	private DatePicker datePicker;
	private Calendar calendar;
	private ProgressDialog pDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_management_customer_balance_option);
		// Created before the try block so every catch below, including those in listeners, can
		// show its message in this dialog.
		errorDialog = new AlertDialog.Builder(this).create();
		try
		{
		context = this;
		
		// Must precede setupActionBar, which copies title into the action bar text. A null
		// customer throws here and ends in the catch below.
		title = context.getString(R.string.userEntriesOption) + " _ " + customer.getCustomerName();
		setupActionBar(true,false);
	
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			refreshButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						
						refreshRequested = true;

						
					}catch(Exception Ex)
					{
						errorDialog.setMessage(Ex.getMessage().toString());
						errorDialog.show();
					}
				}
			});
			
			
			withBalanceCheckBox = (CheckBox) findViewById(R.id.chkWithBalance);
			
			currencySpinner = (Spinner)findViewById(R.id.spinnerCurOption);
			currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			    }
			    
			    @Override
			    public void onNothingSelected(AdapterView<?> parentView) {
			    }
			    
			});

		dateLayout = (LinearLayout)findViewById(R.id.linearDate);
			// reportNo starts at 3, so the date row stays visible on entry unless the field was
			// set to the total report.
			if(reportNo == 1)
				dateLayout.setVisibility(View.GONE);
			
			currencyLayout = (LinearLayout)findViewById(R.id.LinearCur);
			
			fromDateInput = (EditText) findViewById(R.id.eTxtDate1);
			
			toDateInput = (EditText) findViewById(R.id.eTxtDate2);
			
			fromDateInput.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
					
			            showDialog(999);

					}catch(Exception Ex)
					{
						errorDialog.setMessage(Ex.getMessage().toString());
						errorDialog.show();
					}
				}
			});
		
			toDateInput.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
					
			            showDialog(888);
					}catch(Exception Ex)
					{
						errorDialog.setMessage(Ex.getMessage().toString());
						errorDialog.show();
					}
				}
			});
		
			
			reportTypeGroup = (RadioGroup) findViewById(R.id.radioGroup1);
			totalOption = (RadioButton) findViewById(R.id.rbtnTotal);
			detailsOption = (RadioButton) findViewById(R.id.rbtnDetails);
			detailsAllOption = (RadioButton) findViewById(R.id.rbtnDetailsAll);
			
			// When this permission is set, only the total option remains visible, hiding both
			// detailed report choices.
			if(MainActivity.permissions.isPer7())
			{
				detailsAllOption.setVisibility(View.GONE);
				detailsOption.setVisibility(View.GONE);
			}else
			{
				detailsAllOption.setVisibility(View.VISIBLE);
				detailsOption.setVisibility(View.VISIBLE);
			}
		
			// Maps the checked button to reportNo and to which inputs are shown. Total (1) hides
			// date, currency and balance flag. Details (2) shows all three. Details-all (3) shows
			// date and flag but hides currency. With no button checked, nothing changes.
			reportTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(totalOption.isChecked())
					{
						reportNo = 1;
						dateLayout.setVisibility(View.GONE);
						currencyLayout.setVisibility(View.GONE);
						withBalanceCheckBox.setVisibility(View.GONE);
						
					}
					else if(detailsOption.isChecked())
					{
						reportNo = 2;
						dateLayout.setVisibility(View.VISIBLE);
						currencyLayout.setVisibility(View.VISIBLE);
						withBalanceCheckBox.setVisibility(View.VISIBLE);
						
					}
					else if(detailsAllOption.isChecked())
					{
						reportNo = 3;
						dateLayout.setVisibility(View.VISIBLE);
						currencyLayout.setVisibility(View.GONE);
						withBalanceCheckBox.setVisibility(View.VISIBLE);
						
					}
					else
						return;
					
				}
			});
			
			fromDateButton = (Button) findViewById(R.id.btnFrom);
			toDateButton = (Button) findViewById(R.id.btnTo);
			showButton = (Button) findViewById(R.id.btnShow);
		
			fromDateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
					
			            showDialog(999);

					}catch(Exception Ex)
					{
						errorDialog.setMessage(Ex.getMessage().toString());
						errorDialog.show();
					}
				}
			});
			
			toDateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
					
			            showDialog(888);
					}catch(Exception Ex)
					{
						errorDialog.setMessage(Ex.getMessage().toString());
						errorDialog.show();
					}
				}
			});

			
			showButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						
						// Each press re-reads connectivity, so networkAvailable reflects the state
						// at the moment show is tapped.
						ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
						
						// A connection on either mobile data or Wi-Fi counts as online.
						if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
							  //we are connected to a network
							networkAvailable = true;
						}
						else
							networkAvailable = false;
						//check network connection
						if(!networkAvailable)
						{
							{
								// Returns after the toast, so no report screen opens and no static
								// fields are changed while offline.
								showToast("تأكد من إتصالك بالإنترنت");
								return;
							}
						}

						// The target reads its static fields, so they are all set before
						// startActivity. Dates go as the field text in year-month-day form.
						// Currency is always sent as -1 with an empty name, whatever the spinner
						// holds.
						Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTCUSTOMERBALANCE");
						ActivityManagementCustomerBalance.customer = customer;
						ActivityManagementCustomerBalance.rptNo = reportNo;
						ActivityManagementCustomerBalance.date1 = fromDateInput.getText().toString();
						ActivityManagementCustomerBalance.date2 = toDateInput.getText().toString();
						ActivityManagementCustomerBalance.withBalance = withBalanceCheckBox.isChecked();
						ActivityManagementCustomerBalance.currencyID = -1;
						ActivityManagementCustomerBalance.currencyName = "";
						startActivity(intent);
					}catch(Exception Ex)
					{
						errorDialog.setMessage(Ex.getMessage().toString());
						errorDialog.show();
					}
				}
			});

		}catch(Exception ex)
		{
			errorDialog.setMessage(ex.getMessage().toString());
			errorDialog.show();
		}
		
		try
		{
		
		// Both dates start as today; a failure here only toasts, leaving the earlier setup in
		// place.
		calendar = Calendar.getInstance();
		
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		// Converts Calendar's 0-based month to the 1-based form kept in month: a Calendar value of
		// 2 is stored as 3 and shown as "03".
		month++;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
		year2 = year;
		month2 = month;
		day2 = day;

		// Relies on the date fields found in the first try block; if that block failed early, this
		// throws and only a toast appears.
		updateDateFields();
		}catch(Exception ex)
		{
			showToast(ex.getMessage());
		}

		

		

	}
   	String title = "";
	 Boolean searchMode = false;
	// 999 opens the from-date picker, 888 the to-date picker
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// With the managed showDialog mechanism this runs only on the first showing of each id,
		// and later showings reuse the same picker. month-1 turns the stored 1-based month back
		// into the picker's 0-based one. Unknown ids get null.
		if (id == 999) {
			return new DatePickerDialog(this,
					myDateListener, year, month-1, day);
		}

		if (id == 888) {
			return new DatePickerDialog(this,
					myDateListener2, year2, month2-1, day2);
		}

		return null;
	}
	
	/**
	 * Pads month and day below 10 with a leading zero: month 7 and day 5 give "07" and "05", so
	 * the text reads year-07-05.
	 */
	void updateDateFields()
	{
		fromDateInput.setText(new StringBuilder().append(year).append("-")
				.append((month <= 9)?("0" + month):month).append("-").append((day <= 9)?("0" + day):day));
		
		
		toDateInput.setText(new StringBuilder().append(year2).append("-")
				.append((month2 <= 9)?("0" + month2):month2).append("-").append((day2<= 9)?("0" + day2):day2));
		
		
	}
	
	/**
	 * Stores the picked from-date, adding one to the picker's 0-based month, and rewrites only the
	 * from field with the same padding as updateDateFields.
	 */
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker picker, 
				int selectedYear, int selectedMonth, int selectedDay) {
			
			year = selectedYear;
			month = selectedMonth+1;
			day = selectedDay;
			
				
			    fromDateInput.setText(new StringBuilder().append(year).append("-")
						.append((month <= 9)?("0" + month):month).append("-").append((day <= 9)?("0" + day):day));
				
		}
	};

	/**
	 * Same as the from-date listener but updates year2, month2, day2 and the to field.
	 */
	private DatePickerDialog.OnDateSetListener myDateListener2 = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker picker, 
				int selectedYear, int selectedMonth, int selectedDay) {
			
			year2 = selectedYear;
			month2 = selectedMonth+1;
			day2 = selectedDay;
			
    		
    	    toDateInput.setText(new StringBuilder().append(year2).append("-")
					.append((month2 <= 9)?("0" + month2):month2).append("-").append((day2 <= 9)?("0" + day2):day2));
				
		}
	};

	/**
	 * 1 is total, 2 details, 3 details-all. The default 3 is what show sends if the radio
	 * selection never changes.
	 */
	private int reportNo = 3;

	/**
	 * Safe to call when no dialog is open. Clearing the reference makes repeated calls do nothing.
	 */
	public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private Dialog mDialog;

    /**
     * Builds a new title-less dialog from the progress layout on each call. The cancelable flag
     * governs both the back key and touches outside the dialog.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
    	mDialog = new Dialog(context);
    	mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressText = (TextView) mDialog.findViewById(R.id.progress_text);
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

	/**
	 * Only delegates to the framework, so no extra state is saved and all report choices reset to
	 * defaults if the activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState,
			PersistableBundle outPersistentState) {
		super.onSaveInstanceState(savedInstanceState, outPersistentState);
	}
	
	private int success = 0;
	boolean refreshRequested;
	/**
	 * Overwritten on every show press before it is tested, so its initial false never affects the
	 * check.
	 */
	boolean networkAvailable = false;
}
