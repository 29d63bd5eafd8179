package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.annotation.SuppressLint;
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
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the customer accounts returned by the server. Tapping a row opens the transfer screen. The
 * data is handed over through static fields of ActivitySimpleTie, not through intent extras.
 */
public class ActivitySimpleTieAccount extends AppCompatActivity {
    private int success = 0;
    String responseText = "";
    ImageView backButton;
    ImageView refreshButton, addButton;
    AutoCompleteTextView searchInput;
    boolean loading;
    String selectedName = "";
    JSONObject currentRecord;
    String title = "";
    /**
     * Static, shared by all instances.
     */
    public static String customerType = "c";
    JSONArray records;
    Boolean searchVisible = false;
    private ProgressDialog pDialog;
    Context context;
    JSONClass serverClient;

    private Dialog mDialog;

    ListView customerListView;
    /**
     * Both default to -1 and go into every request as "code" and "pID".
     */
    long accountCode = -1, parentId = -1;
    public static CustomerList customerList;
    public static ArrayList<Customer> lst;
    private ShimmerFrameLayout mShimmerViewContainer;
    TextView titleText;
    ActionBar actionBar;
    TextView countText;

    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Get the selected Item from the input.
            selectedName = parent.getItemAtPosition(position).toString();

            // Index x is also the list view row, because the adapter built in onSuccessResponse
            // comes from this same lst in the same order.
            for (int x = 0; x < lst.size(); x++) {
                // if the selected item from the Drop down menu of the input equals the row item Text of the listview.
                if (selectedName.equals(lst.get(x).getCustomerName() + "  " + lst.get(x).getTellNo())) {
                    // set the selected item at this row position.
                    customerListView.setSelection(x);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tie_account);
        try {
            context = this;
            // set custom action bar to the Activity.
            title = context.getString(R.string.sendSimpleTie);
            // This must run before the listeners below, because backButton, refreshButton and
            // searchInput are only assigned inside it. If it fails, those stay null, and the catch
            // at the end of onCreate skips the rest of it, including loadData.
            setupActionBar(true, true);
            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);

            // when click on it, it closes the Activity.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // call loadData as Asyncronix method.
                        loadData();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            // Get the color of the skin.
            int color = context.getResources().getColor(R.color.colorPrimaryDark);

            // addButton comes from the activity layout, while the other buttons come from the
            // action bar view.
            addButton = findViewById(R.id.imgAdd);
            // Suggestions appear after the first typed character.
            searchInput.setThreshold(1);
            searchInput.setOnItemClickListener(autCLickedName);
            color = context.getResources().getColor(R.color.white);
            // change the color of the Image to white.
            addButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // intent of the transfer Activity.
                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYSIMPLETIE");
                        // Clearing customer and cardAgent and setting isCustomer to false make the
                        // transfer screen start without a preselected account or network.
                        ActivitySimpleTie.isCustomer = false;
                        ActivitySimpleTie.customer = null;
                        ActivitySimpleTie.cardAgent = null;
                        ActivitySimpleTie.title = "تحويل مبلغ إلى رقم حساب مستفيد ضمن الشبكة";

                        // start the transfer Activity.
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            customerListView = findViewById(R.id.lstVData);
            countText = findViewById(R.id.txtCountRecords);
            customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Get the customer object of the selescted item in the Listview.
                        Customer customer = lst.get(position);
                        // intent of the transfer Activity.
                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYSIMPLETIE");
                        // put customer object into the other Activity to use it.
                        ActivitySimpleTie.customer = customer;
                        // cardAgent is cleared so a value left by an earlier screen does not go
                        // along with a customer transfer.
                        ActivitySimpleTie.cardAgent = null;
                        ActivitySimpleTie.isCustomer = true;
                        // Type ID 1 selects one label; every other type ID selects the other.
                        ActivitySimpleTie.title = "تحويل مبلغ إلى حساب " +
                                (customer.getCustomerTypeID() == 1 ? "الموزع" : "نقطة البيع") +
                                " " + customer.getCustomerName();
                        // start the other Activity.
                        startActivity(intent);
                    } catch (Exception ex) {
                        showAlertDialog(ex.getMessage());
                    }
                }
            });

            // loadData of the customer.
            loadData();

        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    // Setup custom action bar to the activity and display the title.
    // customBack shows the refresh button.
    // customRefresh shows the search button.
    void setupActionBar(Boolean customBack, Boolean customRefresh) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            final View v = inflator.inflate(R.layout.an_actionbar_search, null);
            output:
            {
                titleText = v.findViewById(R.id.txtTitle);
                titleText.setText(title);
                // filter the text you type the Drop down menu.
                searchInput = v.findViewById(R.id.eTxtSearch);
                backButton = v.findViewById(R.id.imgB);
                refreshButton = v.findViewById(R.id.imgR);
                ImageView imgSearch = v.findViewById(R.id.imgSearch);
                refreshButton.setVisibility(customBack ? View.VISIBLE : View.GONE);
                imgSearch.setVisibility(customRefresh ? View.VISIBLE : View.GONE);
                int color = context.getResources().getColor(R.color.white);

                backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                imgSearch.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                refreshButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                // show the Drop - down menu cus it is Gone.
                imgSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips between showing the title and showing the search input.
                        searchVisible = !searchVisible;
                        if (searchVisible) {
                            imgSearch.setImageResource(R.drawable.canecled);
                            titleText.setVisibility(View.GONE);
                            searchInput.setVisibility(View.VISIBLE);
                            searchInput.requestFocus();
                        } else {
                            imgSearch.setImageResource(R.drawable.search_icon);
                            titleText.setVisibility(View.VISIBLE);
                            searchInput.setVisibility(View.GONE);
                        }
                    }
                });
            }
            actionBar.setCustomView(v);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Kept as a field so the OK listener can close it. A newer showAlertDialog call replaces it,
     * and OK then cancels the newest dialog.
     */
    AlertDialog alertDialog = null;

    // Alert dialog that contains a message from the Activities.
    void showAlertDialog(final String message) {
        try {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater lfInflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") final View layout = lfInflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            output:
            {
                final TextView txtMessage = layout.findViewById(R.id.txtMessage);
                final Button okButton = layout.findViewById(R.id.btnOK);
                ImageView imgSend = layout.findViewById(R.id.imgSend);
                // share the message text with another app.
                imgSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
                            shareIntent.setType("text/plain");
                            context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                        } catch (Exception ex) {
                            showToast(ex.getMessage());
                        }
                    }
                });
                // When Click on Ok button, Alert dialog will disapper.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
                // Set the massage to the text view
                txtMessage.setText(message);

                dialogBuilder.setView(layout);
            }
            alertDialog = dialogBuilder.create();

            // Not cancelable, so the OK button is the only way to close the alert.
            alertDialog.setCancelable(false);
            // show the alert dialog. and colose it after okButton clicked.
            alertDialog.show();
        } catch (Exception ex) {
        }

    }

    // load data from the server as async method.
    void loadData() {
        try {
            // call async class to show data after that.
            new LoadJSONData().execute("");
        } catch (Exception e) {
            // Show toast error if there's an error.
            showToast(e.getMessage());
        }
    }

    // show toast message that contains the error value to the user to let him can see or check the error that's occured to the eperator.
    void showToast(final String message) {
        try {
            LayoutInflater li = LayoutInflater.from(context);
            @SuppressLint("InflateParams") final View layout = li.inflate(R.layout.activity_anwar_toast, null);
            output:
            {
                TextView text = layout.findViewById(R.id.txtToastMsg);
                text.setText(message);
            }

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            // This falls back to a plain system toast if the custom layout cannot be inflated or
            // shown.
            Toast.makeText(context, "Show Toast Error :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    void goToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            // Scene transition animations need API 21 or higher; older devices start the login
            // screen without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(intent);
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    // Hide the progress dialog at the end of the request to return response from the server.
    public void hideProgress() {
        // The null check lets hideProgress run more than once per load. Some error paths call it
        // twice, e.g. the unauthorized-reply path in onSuccessResponse.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        customerListView.setVisibility(View.VISIBLE);
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }


    ////loading dialog start here.
    public void showProgress(Context context, String message, boolean cancelable) {
        customerListView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();

        // Each call creates a new dialog and overwrites mDialog. The list stays hidden behind the
        // shimmer until hideProgress runs.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        output:
        {
            TextView txt = (TextView) mDialog.findViewById(R.id.progress_text);
            txt.setText(message);
            txt.setVisibility(View.VISIBLE);

        }

        // With cancelable false, only hideProgress closes the dialog; neither back nor an outside
        // touch does.
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }
    ///loading dialog end here.

    private class LoadJSONData extends AsyncTask<String, String, String> {
        String errorMessage = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... params) {
            // The client is created once and reused by every later refresh of this activity
            // instance.
            try {
                // create the server client if it doesn't exist yet.
                if (serverClient == null)
                    serverClient = new JSONClass(context);

            } catch (Exception e) {
                // make the errorMessage the exception error.
                errorMessage = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return errorMessage;

        }

        @Override
        protected void onPostExecute(final String message) {
            try {
                errorMessage = message;

                JSONObject params = new JSONObject();
                // pID and code start at -1 and are sent as they are.
                params.put("userID", "" + MainActivity.user.getAccountID());
                params.put("pID", parentId);
                params.put("code", accountCode);
                // customerType is static, so a value set by another screen before this one opens
                // also decides the request and the loading text.
                params.put("customerType", customerType);
                params.put("userInfo", MainActivity.user.getUserInfo() + "");
                // doInBackground only prepares the client. The request itself is issued here, from
                // onPostExecute.
                serverClient.AnServerData(Request.Method.POST, AnApp.anwar + "GCP", params, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        errorMessage = result;

                        try {
                            responseJson = new JSONObject(errorMessage);
                            records = new JSONArray();
                            // The "GCP" value is read with getString and then parsed again. This
                            // accepts an array sent as a JSON-encoded string, e.g.
                            // {"GCP":"[{...}]"}, as well as a plain array.
                            records = new JSONArray(responseJson.getString("GCP"));
                        } catch (JSONException j) {
                            try {
                                if (errorMessage.contains("دخول غير مصرح"))
                                {
                                    hideProgress();
                                    goToLogin();
                                }
                                else {
                                    // The raw response is appended to the toast only when it does
                                    // not contain MainActivity.url. Responses that contain the
                                    // server address show just the generic message.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (errorMessage.toString().contains(MainActivity.url) ? "" : "\n" + errorMessage));

                                }
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                countText.setText("0");
                            } catch (Exception ex) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            // Returning here skips the rebuild below, so lst and both adapters
                            // keep the contents of the previous load.
                            return;
                        } catch (Exception ex) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                countText.setText("0");
                            } catch (Exception ex2) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex2.getMessage().toString());
                            }
                            return;
                        }

                        try {
                            ArrayList<Customer> parsed = new ArrayList<>();

                            // Every key is read with a strict getter. A record missing any field
                            // throws and lands in the catch below. lst keeps the previous
                            // load, the adapters are not rebuilt, and the count stays as it was.
                            for (int i = 0; i < records.length(); i++) {

                                // make the current object the object in the index value of the records array.
                                currentRecord = records.getJSONObject(i);

                                // Customer object filled from the record.
                                Customer customer = new Customer();

                                customer.setID(currentRecord.getLong("ID"));
                                customer.setCustomerTypeID(currentRecord.getLong("ct"));
                                customer.setAccountID(currentRecord.getLong("acc"));
                                customer.setCustomerTypeID(currentRecord.getLong("ct"));
                                customer.setCustomerName(currentRecord.getString("cn"));
                                customer.setTellNo(currentRecord.getString("tel"));
                                customer.setAmountSlating(currentRecord.getDouble("am"));
                                customer.setUserName(currentRecord.getString("un"));
                                customer.setEnterTime(currentRecord.getString("eT"));
                                customer.setActive(currentRecord.getBoolean("isA"));
                                customer.setActiveTime(currentRecord.getString("acT"));
                                customer.setUserActive(currentRecord.getString("uA"));
                                customer.setStop(currentRecord.getBoolean("isS"));
                                customer.setStopTime(currentRecord.getString("sT"));
                                customer.setUserStop(currentRecord.getString("uS"));
                                customer.setBalance(currentRecord.getDouble("b"));
                                customer.setReasonStop(currentRecord.getString("rs"));
                                // add each boject to the list.
                                parsed.add(customer);
                            }

                            // show the number of records.

                            success = records.length();
                            // The count comes from the raw array length once every record is
                            // parsed.
                            countText.setText("" + success);

                            // lst is static and is cleared in place rather than replaced, so the
                            // same list object survives across refreshes and activity instances.
                            if (lst == null)
                                // initiate new array list.
                                lst = new ArrayList<>();
                            else
                                // clear the old values from array list.
                                lst.clear();
                            lst.addAll(parsed);

                            customerList = new CustomerList(context, lst);

                            customerListView.setAdapter(customerList);
                            // Drop - down menu values adapter.
                            searchInput.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, customerList.GetCustomerListName()));

                            // when the text of the Dropgown menu click then show the Drop down layout.
                            searchInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchInput.showDropDown();
                                }
                            });

                            // show the last item on the Listview.
                            customerListView.setSelection(customerList.getCount() - 1);

                            // loading finished here.
                            hideProgress();

                            if (responseText.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                goToLogin();
                            }
                            else {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();

                                // check if the message success or not.
                                if (success >= 0) {
                                    responseText.toString().replace("\n", " ").toString().contains("بنجاح");
                                }
                            }

                        } catch (Exception ex) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }

                    }
                });
            } catch (Exception e) {
                // if there's an error or error exception.
                if (pDialog.isShowing())
                    pDialog.dismiss();

                countText.setText("0");
                // show the loading dialog is stoped.
                hideProgress();
                // show the error message.
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            } finally {
                // loading is reset as soon as onPostExecute returns, whether or not an exception
                // was caught.
                loading = false;
            }
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so pDialog is non-null in
            // every later path of this task.
            pDialog = new ProgressDialog(context);
            // Set text message, cancelable and start the loading dialog.
            pDialog.setMessage("جاري جلب حسابات " + (customerType.equals("c") ? "الموزعين" : "نقاط البيع") + "...");
            pDialog.setCancelable(false);
            // The loading text follows customerType: "c" selects one wording, any other value
            // selects the other.
            showProgress(context, "جاري جلب حسابات " + (!customerType.equals("c") ? "نقاط البيع" : "الموزعين") + "...", false);
        }
    }
}
