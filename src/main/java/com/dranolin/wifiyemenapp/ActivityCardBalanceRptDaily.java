package com.dranolin.wifiyemenapp;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class ActivityCardBalanceRptDaily extends android.support.v7.app.AppCompatActivity {


	public static com.dranolin.wifiyemenapp.CardAgentRpt cardAgentRpt;
	android.widget.ImageView searchButton;
	android.widget.ImageView refreshButton;


	private Dialog mDialog;

	private com.facebook.shimmer.ShimmerFrameLayout mShimmerViewContainer;
	long code = -1;
	long pointId = -1;
	private android.app.ProgressDialog pDialog;


	org.json.JSONArray jsonRows;

	org.json.JSONObject currentItem;
	com.dranolin.wifiyemenapp.JSONClass server;
	private int success = 0;

	java.util.ArrayList<com.dranolin.wifiyemenapp.CardAgentRpt> rows;

	android.support.v7.app.ActionBar actionBar;
	String title = "";
	android.content.Context context;

	android.widget.AutoCompleteTextView searchInput;
	Boolean searching = false;
	android.widget.TextView titleText;
	android.widget.TextView countText;
	android.widget.ImageView backButton;
	android.app.AlertDialog alertDialog = null;
	android.widget.ListView listView;
	com.dranolin.wifiyemenapp.CardAgentRptList adapter;

	boolean loading;


	public static String currencyName = "";
	public static int rptNo = 0;
	public static String date1, date2;

	void setupActionBar(Boolean irefreshVisible, Boolean isearchVisible) {
		try {

			actionBar = getSupportActionBar();


			try {
				actionBar = getSupportActionBar();
			} catch (Exception ex) {
			}
			actionBar.setDisplayShowCustomEnabled(true);
			android.view.LayoutInflater inflator = (android.view.LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			android.view.View v = inflator.inflate(R.layout.an_actionbar_search, null);
			titleText = v.findViewById(R.id.txtTitle);
			titleText.setText(title);
			searchInput = v.findViewById(R.id.eTxtSearch);
			backButton = v.findViewById(R.id.imgB);
			refreshButton = v.findViewById(R.id.imgR);
			searchButton = v.findViewById(R.id.imgSearch);
			// The same action bar layout serves several screens, and each flag shows or hides its
			// button.
			refreshButton.setVisibility(irefreshVisible ? android.view.View.VISIBLE : android.view.View.GONE);
			searchButton.setVisibility(isearchVisible ? android.view.View.VISIBLE : android.view.View.GONE);
			int clColor = context.getResources().getColor(R.color.white);
			backButton.setColorFilter(clColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
			searchButton.setColorFilter(clColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
			refreshButton.setColorFilter(clColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
			searchButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View view) {
					// The search button toggles between the title and the search input, and its
					// icon changes to match.
					searching = !searching;
					if (searching) {
						searchButton.setImageResource(R.drawable.canecled);
						titleText.setVisibility(android.view.View.GONE);
						searchInput.setVisibility(android.view.View.VISIBLE);
						searchInput.requestFocus();
					} else {
						searchButton.setImageResource(R.drawable.search_icon);
						titleText.setVisibility(android.view.View.VISIBLE);
						searchInput.setVisibility(android.view.View.GONE);
					}
				}
			});
			actionBar.setCustomView(v);
		} catch (Exception ex) {
			showToast(ex.getMessage());
		}
	}

	void showAlertDialog(String msg) {
		try {

			android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
					context);
			android.view.LayoutInflater inflater = android.view.LayoutInflater.from(context);
			android.view.View mView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
			TextView txtMessage = mView.findViewById(R.id.txtMessage);
			Button btnOK = mView.findViewById(R.id.btnOK);
			android.widget.ImageView sendImage = mView.findViewById(R.id.imgSend);
			sendImage.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View view) {
					try {

						final String appPackageName = context.getPackageName();
						android.content.Intent sendIntent = new android.content.Intent();
						sendIntent.setAction(android.content.Intent.ACTION_SEND);
						// Shares the message, prefixed with the app name, through the system
						// chooser.
						sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + msg);
						sendIntent.setType("text/plain");
						context.startActivity(android.content.Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
					} catch (Exception ex) {
						showToast(ex.getMessage());
					}
				}
			});
			btnOK.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View view) {
					// Cancels whichever dialog was shown last, since alertDialog is reassigned on
					// every call.
					alertDialog.cancel();
				}
			});
			txtMessage.setText(msg);
			alertDialogBuilder.setView(mView);
			alertDialog = alertDialogBuilder.create();
			// Only the OK button closes the dialog.
			alertDialog.setCancelable(false);

			alertDialog.show();
		} catch (Exception ex) {

		}
	}

	void loadData() {
		try {
			new LoadJSONData().execute("");
		} catch (Exception ex) {
			showToast(ex.getMessage());
		}
	}

	void showToast(String msg) {
		try {
			android.view.LayoutInflater inflater = android.view.LayoutInflater.from(context);
			android.view.View mView = inflater.inflate(R.layout.activity_anwar_toast, null);
			TextView txtToastMsg = mView.findViewById(R.id.txtToastMsg);
			txtToastMsg.setText(msg);
			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setView(mView);
			toast.show();
		} catch (Exception ex) {
			// Falls back to a plain toast if the custom layout can't be shown.
			android.widget.Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), android.widget.Toast.LENGTH_LONG).show();
		}
	}

	void redirectToLogin() {
		try {

			showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
			android.content.Intent loginIntent = new android.content.Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
			// Scene transition animations need API 21, so older devices start login without them.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
				startActivity(loginIntent);
			else {
				android.app.Activity activity = this;
				startActivity(loginIntent,
						android.app.ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
				overridePendingTransition(R.anim.slide_from_right,
						R.anim.slide_to_left);
			}
		} catch (Exception ex) {
			showToast(ex.getMessage());
		}
	}


	public void hideProgress() {
		// mDialog is cleared after it is dismissed, so calling this a second time leaves the
		// dialog alone.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		this.listView.setVisibility(android.view.View.VISIBLE);
		this.mShimmerViewContainer.stopShimmerAnimation();
		this.mShimmerViewContainer.setVisibility(android.view.View.GONE);
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_balance_rpt_daily);
		try {

			context = this;
			// Requires cardAgentRpt to be set before this activity starts; if it is null the
			// exception lands in the catch below and only a toast is shown. The title reads
			// "مبيعـات <monthNo> <monthName>-<year>".
			title = "مبيعـات " + cardAgentRpt.getMonthNo() + " " + cardAgentRpt.getMonthName() + "-" + cardAgentRpt.getYear();
			// Must run before the listeners below, because it assigns backButton, refreshButton
			// and searchInput.
			setupActionBar(true, false);
			mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
			backButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View view) {
					finish();
				}
			});
			refreshButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View view) {
					try {
						loadData();
					} catch (Exception ex) {
						showToast(ex.getMessage());
					}
				}
			});
			searchInput.setThreshold(1);

			listView = findViewById(R.id.lstVData);
			countText = findViewById(R.id.txtCountRecords);
			listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(android.widget.AdapterView<?> adapterView, android.view.View view, int selected, long id) {
					try {
						// Positions map straight into rows because the adapter is built from that
						// same list.
						com.dranolin.wifiyemenapp.CardAgentRpt selRow = (com.dranolin.wifiyemenapp.CardAgentRpt) rows.get(selected);
						android.content.Intent editSCIntent = new android.content.Intent("com.dranolin.wifiyemenapp.ACTIVITYCARDBALANCERPTDAILYSELLPOINT");
						// The selected row is handed over through a static field, so it has to be
						// assigned before startActivity.
						com.dranolin.wifiyemenapp.ActivityCardBalanceRptSellPoint.cardAgentRpt = selRow;
						startActivity(editSCIntent);
					} catch (Exception ex) {
						showAlertDialog(ex.getMessage());
					}
				}
			});
			// listView and countText must already be found here: execute() runs onPreExecute, and
			// so showProgress, on this thread before returning. Data loads only when no rows are
			// held yet.
			if (rows == null) {
				loadData();
			}
		} catch (Exception ex) {
			showToast(ex.getMessage());

		}

	}

	public void showProgress(Context cntxt, String msg, boolean cancelable) {
		this.listView.setVisibility(android.view.View.GONE);
		this.mShimmerViewContainer.setVisibility(android.view.View.VISIBLE);
		this.mShimmerViewContainer.startShimmerAnimation();
		mDialog = new Dialog(cntxt);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);;
		mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

		TextView txtMsg = mDialog.findViewById(R.id.progress_text);
		txtMsg.setText(msg);
		txtMsg.setVisibility(android.view.View.VISIBLE);
		mDialog.setCancelable(cancelable);
		mDialog.setCanceledOnTouchOutside(cancelable);
		mDialog.show();
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		super.onDestroy();
	}


	/**
	 * Background Async Task that requests the daily sales report rows from the server
	 */
	private class LoadJSONData extends android.os.AsyncTask<String, String, String> {
		JSONObject response = null;

		/**
		 * Only the request helper is built off the UI thread; the request itself is sent from
		 * onPostExecute, and the response is handled in the callback.
		 */
		@Override
		protected String doInBackground(String... args) {
			try {
				server = new com.dranolin.wifiyemenapp.JSONClass(context);
			} catch (Exception ex) {
				errorMessage = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
			}
			return errorMessage;
		}
		String errorMessage = null;

		/**
		 * Sends the report request and fills the list from the response
		 **/
		@Override
		protected void onPostExecute(String msg) {
			try {
				org.json.JSONObject jsonRptRequest = new org.json.JSONObject();
				jsonRptRequest.put("userID", "" + MainActivity.user.getAccountID());
				jsonRptRequest.put("pID", pointId);
				jsonRptRequest.put("code", code);
				jsonRptRequest.put("userInfo", MainActivity.user.getUserInfo() + "");
				jsonRptRequest.put("year", cardAgentRpt.getYear());
				jsonRptRequest.put("month", cardAgentRpt.getMonthNo());
				jsonRptRequest.put("monthName", cardAgentRpt.getMonthName());

				// The report key names both the endpoint and the field in the response that holds
				// the rows.
				final String url = AnApp.anwar + "" + "GWACSRPTD";
				server.AnServerData(com.android.volley.Request.Method.POST, url, jsonRptRequest, new com.dranolin.wifiyemenapp.JSONClass.VolleyCallback() {
					@Override
					public void onSuccessResponse(String result) {
						// errorMessage holds the raw response text from here on, so the login and
						// message checks below look at what the server sent.
						errorMessage = result;

						try {
							try {
								response = new org.json.JSONObject(errorMessage);
								jsonRows = new org.json.JSONArray();
								// The rows arrive as a JSON array encoded inside a string field,
								// so it is read as a string and parsed a second time.
								jsonRows = new org.json.JSONArray(response.getString("GWACSRPTD"));
							} catch (org.json.JSONException exJ) {
								// A response that isn't the expected JSON but contains the
								// server's unauthorized-access text sends the user back to login.
								// Any other text is shown, unless it contains MainActivity.url.
								if (errorMessage.contains("دخول غير مصرح")) {
									hideProgress();
									redirectToLogin();
								} else {
									showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (errorMessage.toString().contains(MainActivity.url) ? "" : "\n" + errorMessage));
								}

								if (pDialog.isShowing())
									pDialog.dismiss();
								hideProgress();
								// On every failure path the count shows 0 and the progress views
								// are hidden.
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
							java.util.ArrayList<com.dranolin.wifiyemenapp.CardAgentRpt> newRows = new java.util.ArrayList<>();
							for (int i = 0; i < jsonRows.length(); i++) {
								// Each row needs the keys d, dn, cs, ts, csh and tsh. A missing
								// key throws, and the outer catch reports it as an onPostExecute
								// error.
								currentItem = jsonRows.getJSONObject(i);
								com.dranolin.wifiyemenapp.CardAgentRpt stud = new com.dranolin.wifiyemenapp.CardAgentRpt();
								// Month and year come from the selected month rather than from the
								// row. The row's date becomes its main title, and its day name
								// becomes the subtitle.
								stud.setMonthNo(cardAgentRpt.getMonthNo());
								stud.setMonthName(cardAgentRpt.getMonthName());
								stud.setYear(cardAgentRpt.getYear());
								stud.setTheDate(currentItem.getString("d"));
								stud.setDayName(currentItem.getString("dn"));
								stud.setMainTitle(stud.getTheDate());
								stud.setSubTitle(stud.getDayName());
								stud.setSellCount((double) currentItem.getDouble("cs"));

								stud.setSellTotal(currentItem.getDouble("ts"));
								stud.setShipingCount((double) currentItem.getDouble("csh"));
								stud.setShipingTotal(currentItem.getDouble("tsh"));
								newRows.add(stud);
							}
							// The count shown is the number of rows returned; an empty array shows
							// 0 and an empty list.
							success = jsonRows.length();
							countText.setText(success + "");
							if (rows != null) {
								rows = null;
							}

							rows = newRows;

							adapter = new com.dranolin.wifiyemenapp.CardAgentRptList(context, rows);
							// updating listview
							listView.setAdapter(adapter);
							// Selecting the position one less than the count scrolls the list to
							// its last row.
							listView.setSelection(adapter.getCount() - 1);
							listView.setVisibility(android.view.View.VISIBLE);
							hideProgress();
							if (errorMessage.contains("دخول غير مصرح")) {
								redirectToLogin();
							} else {
								if (pDialog.isShowing())
									pDialog.dismiss();
								int selRow = success;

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
				if (pDialog.isShowing())
					pDialog.dismiss();
				countText.setText("0");
				showToast(msg != null ? msg : "" + ex.getMessage());

				hideProgress();
			} finally {
				// This runs when onPostExecute returns, whether or not the response callback has
				// run yet.
				loading = false;
			}
		}

		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			String msg = "جاري جلب بيانات الوكلاء...";
			pDialog = new android.app.ProgressDialog(context);
			pDialog.setMessage(msg);
			pDialog.setCancelable(false);
			// Swaps the list for the shimmer placeholder and opens a dialog that can't be
			// cancelled; hideProgress undoes both steps.
			showProgress(context, "جاري جلب بيانات " + title + "...", false);
		}
	}
}
