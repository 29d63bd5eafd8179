/*
 * Shows a daily breakdown of card sales and shipping for one month, taking that month from the
 * static cardAgentRpt, which must be set before the activity starts. onCreate builds a custom
 * action bar, wires the back and refresh buttons, and calls loadData. loadData runs LoadJSONData.
 * Its onPreExecute shows the shimmer placeholder and a progress dialog, doInBackground only
 * creates the JSONClass, and onPostExecute posts the report request. The response callback turns
 * the returned array into CardAgentRpt rows, binds them to the list and updates the count. Tapping
 * a row hands that row to ActivityCardBalanceRptSellPoint through its static field and opens it by
 * action name.
 */
package com.dranolin.wifiyemenapp;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardBalanceRptDaily extends AppCompatActivity {


	/**
	 * Read in onCreate for the title and in every request and parsed row; if it is null, the
	 * exception is caught in onCreate and shown as a toast, and the action bar is never built.
	 */
	public static CardAgentRpt cardAgentRpt;
	ImageView searchButton;
	ImageView refreshButton;


	private Dialog mDialog;

	private ShimmerFrameLayout mShimmerViewContainer;
	/**
	 * Nothing in this class changes code or pointId, so every request sends -1 for both the code
	 * and pID keys.
	 */
	long code = -1;
	long pointId = -1;
	private ProgressDialog pDialog;


	JSONArray jsonRows;

	JSONObject currentItem;
	JSONClass server;
	/**
	 * Holds the element count of the last array parsed without error, and is also shown in
	 * countText.
	 */
	private int success = 0;

	/**
	 * Stays null until the first successful parse; item clicks index straight into it, which is
	 * valid because the adapter is built from this same list.
	 */
	ArrayList<CardAgentRpt> rows;

	ActionBar actionBar;
	String title = "";
	Context context;

	AutoCompleteTextView searchInput;
	Boolean searching = false;
	TextView titleText;
	TextView countText;
	ImageView backButton;
	AlertDialog alertDialog = null;
	ListView listView;
	CardAgentRptList adapter;

	boolean loading;


	public static String currencyName = "";
	public static int rptNo = 0;
	public static String date1, date2;

	/**
	 * Inflates the custom action bar view and stores its title, search input and buttons in
	 * fields. onCreate uses backButton, refreshButton and searchInput right after this call, so it
	 * has to run first. Any failure is shown as a toast and leaves those fields null.
	 */
	void setupActionBar(Boolean irefreshVisible, Boolean isearchVisible) {
		try {

			actionBar = getSupportActionBar();


			try {
				actionBar = getSupportActionBar();
			} catch (Exception ex) {
			}
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.an_actionbar_search, null);
			titleText = v.findViewById(R.id.txtTitle);
			titleText.setText(title);
			searchInput = v.findViewById(R.id.eTxtSearch);
			backButton = v.findViewById(R.id.imgB);
			refreshButton = v.findViewById(R.id.imgR);
			searchButton = v.findViewById(R.id.imgSearch);
			refreshButton.setVisibility(irefreshVisible ? View.VISIBLE : View.GONE);
			searchButton.setVisibility(isearchVisible ? View.VISIBLE : View.GONE);
			int clColor = context.getResources().getColor(R.color.white);
			backButton.setColorFilter(clColor, PorterDuff.Mode.SRC_ATOP);
			searchButton.setColorFilter(clColor, PorterDuff.Mode.SRC_ATOP);
			refreshButton.setColorFilter(clColor, PorterDuff.Mode.SRC_ATOP);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The first tap swaps the title for a focused search input and shows the
					// cancel icon; the second tap restores the title and the search icon.
					searching = !searching;
					if (searching) {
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
			actionBar.setCustomView(v);
		} catch (Exception ex) {
			showToast(ex.getMessage());
		}
	}

	/**
	 * Builds a dialog that the back key cannot dismiss. OK closes it through the alertDialog
	 * field, which holds the most recently created dialog. The send icon shares the app name plus
	 * the message through a chooser. Any exception while building the dialog is ignored.
	 */
	void showAlertDialog(String msg) {
		try {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);
			LayoutInflater inflater = LayoutInflater.from(context);
			View mView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
			TextView txtMessage = mView.findViewById(R.id.txtMessage);
			Button btnOK = mView.findViewById(R.id.btnOK);
			ImageView sendImage = mView.findViewById(R.id.imgSend);
			sendImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {

						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + msg);
						sendIntent.setType("text/plain");
						context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
					} catch (Exception ex) {
						showToast(ex.getMessage());
					}
				}
			});
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alertDialog.cancel();
				}
			});
			txtMessage.setText(msg);
			alertDialogBuilder.setView(mView);
			alertDialog = alertDialogBuilder.create();
			alertDialog.setCancelable(false);

			alertDialog.show();
		} catch (Exception ex) {

		}
	}

	void loadData() {
		try {
			// An AsyncTask instance can execute only once, so every load or refresh creates a new
			// one.
			new LoadJSONData().execute("");
		} catch (Exception ex) {
			showToast(ex.getMessage());
		}
	}

	/**
	 * Shows a long, vertically centred toast with a custom layout; if inflating fails, it falls
	 * back to a plain toast that includes the error text.
	 */
	void showToast(String msg) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			View mView = inflater.inflate(R.layout.activity_anwar_toast, null);
			TextView txtToastMsg = mView.findViewById(R.id.txtToastMsg);
			txtToastMsg.setText(msg);
			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setView(mView);
			toast.show();
		} catch (Exception ex) {
			Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	void redirectToLogin() {
		try {

			showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
			// The login screen is started by action string. This activity is not finished, so it
			// stays on the back stack.
			Intent loginIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				startActivity(loginIntent);
			else {
				startActivity(loginIntent,
						ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
				overridePendingTransition(R.anim.slide_from_right,
						R.anim.slide_to_left);
			}
		} catch (Exception ex) {
			showToast(ex.getMessage());
		}
	}


	/**
	 * Nulling mDialog after dismissing means a second call, such as from onDestroy after a load,
	 * does not dismiss it again. This method also brings the list back and stops the shimmer.
	 */
	public void hideProgress() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		this.listView.setVisibility(View.VISIBLE);
		this.mShimmerViewContainer.stopShimmerAnimation();
		this.mShimmerViewContainer.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_balance_rpt_daily);
		try {

			context = this;
			// The title is the prefix, the month number, a space, the month name, a hyphen and the
			// year, so month 3 gives the form prefix 3 name-year.
			title = "مبيعـات " + cardAgentRpt.getMonthNo() + " " + cardAgentRpt.getMonthName() + "-" + cardAgentRpt.getYear();
			// Refresh is shown and search is hidden; backButton and refreshButton exist only after
			// this call.
			setupActionBar(true, false);
			mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						loadData();
					} catch (Exception ex) {
						showToast(ex.getMessage());
					}
				}
			});
			// Suggestions appear after a single typed character.
			searchInput.setThreshold(1);

			listView = findViewById(R.id.lstVData);
			countText = findViewById(R.id.txtCountRecords);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int selected, long id) {
					try {
						CardAgentRpt selRow = rows.get(selected);
						Intent sellPointIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDBALANCERPTDAILYSELLPOINT");
						// The selected row is passed through a static field rather than intent
						// extras, so it must be assigned before startActivity.
						ActivityCardBalanceRptSellPoint.cardAgentRpt = selRow;
						startActivity(sellPointIntent);
					} catch (Exception ex) {
						showAlertDialog(ex.getMessage());
					}
				}
			});
			// rows is still null when a new instance reaches this point, so the first load starts
			// here; later loads come from the refresh button.
			if (rows == null) {
				loadData();
			}
		} catch (Exception ex) {
			showToast(ex.getMessage());

		}

	}

	/**
	 * Hides the list behind the shimmer and shows a titleless dialog with msg; cancelable controls
	 * both the back key and touches outside the dialog.
	 */
	public void showProgress(Context cntxt, String msg, boolean cancelable) {
		this.listView.setVisibility(View.GONE);
		this.mShimmerViewContainer.setVisibility(View.VISIBLE);
		this.mShimmerViewContainer.startShimmerAnimation();
		mDialog = new Dialog(cntxt);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);;
		mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

		TextView txtMsg = mDialog.findViewById(R.id.progress_text);
		txtMsg.setText(msg);
		txtMsg.setVisibility(View.VISIBLE);
		mDialog.setCancelable(cancelable);
		mDialog.setCanceledOnTouchOutside(cancelable);
		mDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Dismissing the progress dialog before the activity is torn down keeps it from outliving
		// its window.
		hideProgress();
		super.onDestroy();
	}


	/**
	 * Background Async Task that requests the daily sales report rows from the server
	 */
	private class LoadJSONData extends AsyncTask<String, String, String> {
		JSONObject response = null;

		@Override
		protected String doInBackground(String... args) {
			try {
				server = new JSONClass(context);
			} catch (Exception ex) {
				errorMessage = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
			}
			return errorMessage;
		}
		/**
		 * Holds the constructor error first; the response callback later overwrites it with the
		 * raw server body.
		 */
		String errorMessage = null;

		/**
		 * Sends the report request and fills the list from the response
		 **/
		@Override
		protected void onPostExecute(String msg) {
			try {
				JSONObject jsonRptRequest = new JSONObject();
				jsonRptRequest.put("userID", "" + MainActivity.user.getAccountID());
				jsonRptRequest.put("pID", pointId);
				jsonRptRequest.put("code", code);
				jsonRptRequest.put("userInfo", MainActivity.user.getUserInfo() + "");
				jsonRptRequest.put("year", cardAgentRpt.getYear());
				jsonRptRequest.put("month", cardAgentRpt.getMonthNo());
				jsonRptRequest.put("monthName", cardAgentRpt.getMonthName());

				// The endpoint name is also the key under which the response carries the row
				// array.
				final String url = AnApp.anwar + "" + "GWACSRPTD";
				server.AnServerData(Request.Method.POST, url, jsonRptRequest, new JSONClass.VolleyCallback() {
					@Override
					public void onSuccessResponse(String result) {
						errorMessage = result;

						try {
							try {
								response = new JSONObject(errorMessage);
								jsonRows = new JSONArray();
								// The value under the key is read as a string and parsed again
								// into an array.
								jsonRows = new JSONArray(response.getString("GWACSRPTD"));
							} catch (JSONException exJ) {
								// A body that is not JSON counts as a failure. If it contains the
								// unauthorized phrase, the user is sent to login. Otherwise a
								// toast is shown, with the body appended unless it contains
								// MainActivity.url.
								if (errorMessage.contains("دخول غير مصرح")) {
									hideProgress();
									redirectToLogin();
								} else {
									showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (errorMessage.toString().contains(MainActivity.url) ? "" : "\n" + errorMessage));
								}

								if (pDialog.isShowing())
									pDialog.dismiss();
								hideProgress();
								countText.setText("0");
								return;
							} catch (Exception ex) {
								showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
								if (pDialog.isShowing())
									pDialog.dismiss();
								hideProgress();
								countText.setText("0");
								return;
							}
							ArrayList<CardAgentRpt> newRows = new ArrayList<>();
							// Each element supplies d, dn, cs, ts, csh and tsh, while month and
							// year are copied from the parent report. A missing key throws to the
							// outer catch, so rows from an earlier load stay bound.
							for (int i = 0; i < jsonRows.length(); i++) {
								currentItem = jsonRows.getJSONObject(i);
								CardAgentRpt row = new CardAgentRpt();
								row.setMonthNo(cardAgentRpt.getMonthNo());
								row.setMonthName(cardAgentRpt.getMonthName());
								row.setYear(cardAgentRpt.getYear());
								row.setTheDate(currentItem.getString("d"));
								row.setDayName(currentItem.getString("dn"));
								row.setMainTitle(row.getTheDate());
								row.setSubTitle(row.getDayName());
								row.setSellCount(currentItem.getDouble("cs"));

								row.setSellTotal(currentItem.getDouble("ts"));
								row.setShipingCount(currentItem.getDouble("csh"));
								row.setShipingTotal(currentItem.getDouble("tsh"));
								newRows.add(row);
							}
							// An empty array gives 0 rows, a count of "0" and an empty list.
							success = jsonRows.length();
							countText.setText(success + "");
							if (rows != null) {
								rows = null;
							}

							rows = newRows;

							// A new adapter is built on every load, so the list always shows
							// exactly the rows just parsed.
							adapter = new CardAgentRptList(context, rows);
							// updating listview
							listView.setAdapter(adapter);
							// Selecting the position one less than the count scrolls the list to
							// its last row.
							listView.setSelection(adapter.getCount() - 1);
							listView.setVisibility(View.VISIBLE);
							hideProgress();
							// This check runs even after valid JSON, so a body that parsed but
							// carries the unauthorized phrase still redirects after the rows are
							// shown.
							if (errorMessage.contains("دخول غير مصرح")) {
								redirectToLogin();
							} else {
								if (pDialog.isShowing())
									pDialog.dismiss();
							}

						} catch (Exception ex) {
							if (pDialog.isShowing())
								pDialog.dismiss();
							hideProgress();
							showToast("Error onPostExecute :\n" + ex.getMessage().toString());
						}
					}
				});
			} catch (Exception ex) {
				// This catches failures while building or sending the request. If JSONClass
				// creation failed, server is null, the call above throws, and msg from
				// doInBackground is shown in place of the new exception's text.
				if (pDialog.isShowing())
					pDialog.dismiss();
				countText.setText("0");
				showToast(msg != null ? msg : "" + ex.getMessage());

				hideProgress();
			} finally {
				// loading is cleared as soon as AnServerData returns, which can be before
				// onSuccessResponse runs.
				loading = false;
			}
		}

		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			// pDialog is created here so the isShowing checks in the callbacks never meet null;
			// the progress the user sees comes from showProgress.
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("جاري جلب بيانات الوكلاء...");
			pDialog.setCancelable(false);
			showProgress(context, "جاري جلب بيانات " + title + "...", false);
		}
	}
}
