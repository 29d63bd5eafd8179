/*
 * Collects the details of a new customer or sell-point account, checks them on the device, and
 * posts them as JSON to a server endpoint. Which kind of account is created, and the wording used,
 * depends on ActivityManagementCustomerInfo.customerType: "c" picks one kind, any other value
 * picks the other. onCreate wires the views, and the add button handler copies the validated input
 * into member fields. It then starts LoadJSONAdd, whose onPostExecute builds the request from
 * those fields and handles the reply on the main thread. The reply's ID and notes are kept in
 * shared fields, and the notes are shown in a result dialog that can be shared.
 */
package com.dranolin.wifiyemenapp;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityManagementCustomer extends AppCompatActivity {
    /**
     * Set to this activity at the start of onCreate and used by every dialog, toast, intent and
     * task below, so none of them may run before onCreate.
     */
    Context context;
    TextView titleText;
    EditText customerNameEditText;
    EditText traderNameEditText;
    EditText amountEditText;
    EditText tellNoEditText;
    EditText addressEditText;
    AutoCompleteTextView cityEditText;
    AutoCompleteTextView areaEditText;
    EditText notesEditText;
    CheckBox isActiveCheckBox;
    Button addCustomerButton;
    Button addCardButton;
    /**
     * Form values copied from the views by the add button handler and read later by the tasks to
     * build the request body. tradeName, address and notes have their spaces replaced by '+'
     * before they are stored.
     */
    String customerName = "";
    String tradeName = "";
    String tellNo = "";
    String city = "";
    String area = "شخصي";
    String address = "";
    String notes = "";
    /**
     * 1 when the active checkbox is ticked, otherwise 0, and sent as an integer.
     */
    int isActive = 0;
    /**
     * Parsed from amountEditText, or 0.0 when that field is empty.
     */
    double amount;
    /**
     * Sent as "ID" by LoadJSONAddImgCards and reset to -1 after a reply there reports success.
     */
    long customerId = -1;
    boolean isConnected = false;
    /**
     * Created in each task's onPreExecute; the response handlers dismiss it only if it is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * The loading indicator built by showProgress. hideProgress dismisses it and sets it to null,
     * so a second hideProgress call does nothing.
     */
    private Dialog loadingDialog;
    /**
     * code and pointId are sent as "code" and "pID"; pointId starts at -1 and is overwritten with
     * the ID of the last item in each reply array.
     */
    long code = -1;
    long pointId = -1;
    /**
     * Item count of the most recent reply array; the result dialog appears only when this is above
     * zero.
     */
    private int successCount=0;
    /**
     * Notes of the last item in the most recent reply array, shown in the result dialog.
     */
    String resultNotes = "";
    /**
     * Created on first use in LoadJSONAdd.doInBackground and reused for later submissions.
     */
    JSONClass jsonClient;

    /**
     * Stores the picked city suggestion. The add handler reads city from the text box again, so
     * typed text and picked text are checked the same way.
     */
    private AdapterView.OnItemClickListener autCLickedCity = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            city = parent.getItemAtPosition(position).toString();
        }
    };

    /**
     * Stores the picked area suggestion; the add handler resets area to its default before each
     * request.
     */
    private AdapterView.OnItemClickListener autCLickedJob = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            area = parent.getItemAtPosition(position).toString();
        }

    };
    /**
     * Holds the latest result dialog so its OK button and CancelClickListener can close it; each
     * showShareDialog call replaces it.
     */
    AlertDialog alertDialog = null;

    /**
     * Shows msg in a non-cancelable dialog built from a custom layout. The send icon opens a share
     * chooser and OK closes the dialog. If anything fails while the dialog is being built, the
     * exception is swallowed and no dialog appears.
     */
    void showShareDialog(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            Button btnOK = (Button) view.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) view.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name, a newline, then msg; for msg "Done" it
                        // is "<app name>\nDone".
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
                public void onClick(View v) {
                    // Reads the field when clicked, so it closes whichever dialog the field holds
                    // at that time.
                    alertDialog.cancel();
                }
            });
            txtMessage.setText(msg);
            builder.setView(view);
            alertDialog = builder.create();
            // Back presses do not close the dialog; only the OK button does.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Shared by both tasks' response handlers and overwritten on every reply.
     */
    JSONObject currentItem;
    JSONArray customersArray;
    /**
     * Run after a reply reports success. The checkbox goes back to ticked so the next account
     * defaults to active. Member fields are left as they are because the next submit rewrites
     * them.
     */
    void clearFields() {
        customerNameEditText.setText("");
        amountEditText.setText("");
        tellNoEditText.setText("");
        cityEditText.setText("");
        areaEditText.setText("");
        addressEditText.setText("");
        notesEditText.setText("");
        isActiveCheckBox.setChecked(true);
        traderNameEditText.setText("");
    }

    /**
     * Shows msg for a long duration using a custom layout, centred vertically.
     */
    void showToast(String msg) {
        try {
            // Create the Object of LayoutInflater
            LayoutInflater inflater = LayoutInflater.from(context);
            // Get the Custom Toast XML Layout
            View layout = inflater.inflate(R.layout.activity_anwar_toast,
                    null);

            // Get the reference of the message TextView
            TextView text = (TextView) layout.findViewById(R.id.txtToastMsg);
            // Set a message in TextView
            text.setText(msg);

            // Create the custom Android Toast
            Toast toast = new Toast(context);

            // Set the Toast display duration
            toast.setDuration(Toast.LENGTH_LONG);

            // Center the Toast vertically
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

            // Set the custom Layout
            toast.setView(layout);

            // Show the Toast
            toast.show();
        } catch (Exception ex) {
            // Falls back to a plain system toast carrying the error message if the custom layout
            // cannot be inflated.
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the unauthorised-access message, then opens the login screen through an implicit
     * action string. On Lollipop and later it uses a scene transition plus slide animations. This
     * activity is not finished, so it stays on the back stack.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent act = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityManagementCustomer.this);
                startActivity(act, options.toBundle());
                ActivityManagementCustomer.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(act);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Safe to call repeatedly or when no loading dialog exists, because the field is checked and
     * then cleared.
     */
    public void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Dismisses the loading dialog before the activity's window goes away, so a request still
     * pending at destroy time does not leave a dialog attached to a dead window.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_customer);
        try {
            context = ActivityManagementCustomer.this;
            getSupportActionBar().setIcon(R.drawable.bg_notify);
            titleText = (TextView) findViewById(R.id.txtTitle);
            // customerType "c" selects the customerManagement string, and any other value selects
            // sellPoint, for both the title view and the window title.
            titleText.setText(ActivityManagementCustomerInfo.customerType.equals("c") ? context.getString(R.string.customerManagement) : context.getString(R.string.sellPoint));
            this.setTitle(ActivityManagementCustomerInfo.customerType.equals("c") ? context.getString(R.string.customerManagement) : context.getString(R.string.sellPoint));
            customerNameEditText = (EditText) findViewById(R.id.eTxtCustomerName);
            traderNameEditText = (EditText) findViewById(R.id.eTxtTraderName);
            tellNoEditText = (EditText) findViewById(R.id.eTxtTellNo);
            amountEditText = (EditText) findViewById(R.id.eTxtAmount);
            cityEditText = (AutoCompleteTextView) findViewById(R.id.eTxtCity);
            areaEditText = (AutoCompleteTextView) findViewById(R.id.eTxtArea);
            addressEditText = (EditText) findViewById(R.id.eTxtAddress);
            notesEditText = (EditText) findViewById(R.id.eTxtNotes);
            isActiveCheckBox = (CheckBox) findViewById(R.id.chkActive);
            customerNameEditText.requestFocus();

            // Suggestions come from the shared MainActivity.city and MainActivity.jobs arrays,
            // which must be filled before this screen opens.
            ArrayAdapter adapterCity = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, MainActivity.city);
            cityEditText.setAdapter(adapterCity);
            ArrayAdapter adapterJob = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, MainActivity.jobs);
            areaEditText.setAdapter(adapterJob);
            // A threshold of 1 shows suggestions after the first typed character.
            cityEditText.setThreshold(1);
            cityEditText.setOnItemClickListener(autCLickedCity);
            //When touch it  or click on it
            cityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // The focus flag is ignored, so the list opens both when focus arrives and
                    // when it leaves.
                    cityEditText.showDropDown();
                }
            });
            cityEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    cityEditText.showDropDown();
                    // Returning false lets the touch continue to the normal text-field handling,
                    // such as focus and cursor placement.
                    return false;
                }
            });
            areaEditText.setThreshold(1);// Will start working from first character
            areaEditText.setOnItemClickListener(autCLickedJob);
            //When touch it  or click on it
            areaEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    areaEditText.showDropDown();
                }
            });
            areaEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    areaEditText.showDropDown();
                    return false;
                }
            });

            addCardButton = (Button) findViewById(R.id.btnAddCard);
            addCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the card images screen by action string; if no activity matches,
                        // the exception message is shown as a toast.
                        Intent act = new Intent("com.dranolin.wifiyemenapp.ACTIVITYIMAGESCARD");
                        startActivity(act);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            addCustomerButton = (Button) findViewById(R.id.btnAddCustomer);
            addCustomerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The connection state is recomputed on every click, so a network that
                        // dropped since the last attempt is caught before any field is read.
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Either a connected mobile or a connected Wi-Fi network allows the
                        // submit.
                        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            isConnected = true;
                        } else {
                            isConnected = false;
                        }
                        if ((!isConnected)) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }

                        // Fields are checked in form order. Each failure shows a toast, focuses
                        // the offending field and returns without sending anything.
                        if (customerNameEditText.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإدخـال إسم حساب نقطة البيع");
                            customerNameEditText.requestFocus();
                            return;
                        } else {
                            customerName = customerNameEditText.getText().toString().trim();
                            // The name must split on single spaces into at least three parts. "Ali
                            // Ahmed" gives 2 and is rejected; "Ali Ahmed Saleh" gives 3 and
                            // passes. "Ali  Ahmed", with two spaces, also gives 3 because of the
                            // empty part between the spaces.
                            if (!(customerName.split(" ").length >= 3)) {
                                showToast("عفواُ ، قم بإدخال إسم حساب نقطة البيع الثلاثي");
                                customerNameEditText.requestFocus();
                                return;
                            } else {
                                // tradeName comes from the trader name field, or the customer name
                                // when that is empty, with spaces turned into '+', so "Ali Ahmed
                                // Saleh" becomes "Ali+Ahmed+Saleh".
                                tradeName = (traderNameEditText.getText().toString().trim().equals("") ? customerNameEditText : traderNameEditText).getText().toString().trim().replace(" ", "+");
                            }
                        }
                        //مبلغ الرصيد إفتراضي
                        if (amountEditText.getText().toString().trim().equals("")) {
                            // An empty amount is sent as 0.0.
                            amount = 0.00;
                        } else {
                            // Non-numeric text such as "12a" throws NumberFormatException, which
                            // the outer catch reports as a toast, so no request is sent.
                            amount = Double.parseDouble(amountEditText.getText().toString().trim());
                        }
                        isActive = (isActiveCheckBox.isChecked()) ? 1 : 0;
                        if (tellNoEditText.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإدخـال رقم الهاتف");
                            tellNoEditText.requestFocus();
                            return;
                        } else {
                            // All spaces are removed, so "777 123 456" becomes "777123456".
                            tellNo = tellNoEditText.getText().toString().trim().replace(" ", "");
                        }
                        // Rejected when the field is empty or when the shared city list is missing
                        // or empty, since there would be nothing to match against.
                        if (cityEditText.getText().toString().trim().toString().equals("") || MainActivity.city == null || MainActivity.city.length <= 0) {
                            showToast("قم بإختيار المحافظة");
                            cityEditText.requestFocus();
                            return;
                        } else {
                            city = cityEditText.getText().toString().trim().toString();
                            boolean isFound = false;
                            // Exact, case-sensitive comparison against every entry; text that
                            // differs from all entries, even by a trailing character, is rejected
                            // below.
                            for (int i = 0; i < MainActivity.city.length; i++) {
                                if (city.equals(MainActivity.city[i])) {
                                    isFound = true;
                                    break;
                                }
                            }
                            if (isFound) {
                                //تم إدخال المحافظة إجبارياً
                            } else {
                                showToast("عفواً ، المحافظة : " + city + " غير موجودة");
                                cityEditText.requestFocus();
                                return;
                            }

                        }
                        // area is set to its default value on every submit, so the request carries
                        // this value.
                        area = "شخصي";
                        if (addressEditText.getText().toString().trim().equals("")) {
                            showToast("عفواً ، قم بإدخـال المنطقة أو الحارة");
                            addressEditText.requestFocus();
                            return;
                        } else {
                            // An address is required; "Street 5" is stored as "Street+5".
                            address = addressEditText.getText().toString().trim().replace(" ", "+");
                        }
                        if (notesEditText.getText().toString().trim().equals("")) {
                            notes = "";
                        } else {
                            // Notes are optional; an empty field is sent as an empty string.
                            notes = notesEditText.getText().toString().trim().replace(" ", "+");
                        }
                        // Executing Async task
                        new LoadJSONAdd().execute("");

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Only the persistable-bundle overload is overridden, and it only delegates, so no form state
     * of its own is saved here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }


    /**
     * doInBackground only makes sure jsonClient exists. The request is built and sent from
     * onPostExecute on the main thread, and its reply arrives through JSONClass's callback.
     */
    private class LoadJSONAdd extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseObject = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                if (jsonClient == null) {
                    jsonClient = new JSONClass(context);
                }
            } catch (Exception ex) {
                // If construction fails, jsonClient stays null. The AnServerData call in
                // onPostExecute then throws, and its outer catch closes the dialogs and reports
                // the error.
                responseText = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return responseText;
        }

        @Override
        protected void onPreExecute() {
            // The two ternaries below test opposite conditions but pick the same wording for each
            // account type; showProgress shows the visible dialog.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("جاري إنشاء حساب " + ((ActivityManagementCustomerInfo.customerType.equals("c")) ? "موزع" : "نقطة بيع") + " جديد...");
            progressDialog.setCancelable(false);
          // Passing false means neither the back key nor an outside tap can close the loading
          // dialog while the request runs.
          showProgress(context,"جاري إنشاء حساب " + ((!ActivityManagementCustomerInfo.customerType.equals("c")) ? "نقطة بيع" : "موزع") + " جديد...",false);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                this.responseText = result;
                JSONObject jsonObject = new JSONObject();
                // The account ID is sent as a string by concatenation with "", while pID and code
                // are sent as numbers.
                jsonObject.put("userID", "" + MainActivity.user.getAccountID());
                // pID carries pointId, which is -1 until an earlier reply on this screen has set
                // it.
                jsonObject.put("pID", pointId);
                jsonObject.put("code", code);
                jsonObject.put("customerName", customerName);
                jsonObject.put("tradeName", tradeName);
                jsonObject.put("customerType", ActivityManagementCustomerInfo.customerType);
                jsonObject.put("amount", amount);
                jsonObject.put("isActive", isActive);
                jsonObject.put("tellNo", tellNo);
                jsonObject.put("city", city);
                jsonObject.put("area", area);
                jsonObject.put("address", address);
                jsonObject.put("notes", notes);
                // The card fields are sent with fixed placeholder values because no card data is
                // collected on this form.
                jsonObject.put("cardNo", "");
                jsonObject.put("cardType", "لايوجد");
                jsonObject.put("imgCard1", "null");
                jsonObject.put("imgCard2", "null");
                jsonObject.put("userInfo", "" + MainActivity.user.getUserInfo());
                // Endpoint name "AC"; the reply is expected to hold the result under the same key.
                String url = AnApp.anwar + "AC";

                // Response received from the server
                jsonClient.AnServerData(Request.Method.POST, url, jsonObject, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        responseText = result;
                        try {
                            try {
                                // The "AC" value is itself a string holding a JSON array, so it is
                                // read with getString and parsed a second time.
                                responseObject = new JSONObject(responseText);
                                customersArray = new JSONArray();
                                customersArray = new JSONArray(responseObject.getString("AC"));
                            } catch (JSONException e) {
                                // Do something with error response
                                if (responseText.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    // failed to connect server
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                // On a parse failure both dialogs are closed before returning,
                                // whether or not the login redirect ran.
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                                hideProgress();
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                                hideProgress();
                                return;
                            }
                            // The loop keeps only the last item. For a two-item reply, pointId and
                            // resultNotes come from the second item.
                            successCount=customersArray.length();
                            for (int i = 0; i < customersArray.length(); i++) {
                                currentItem = customersArray.getJSONObject(i);
                                pointId = currentItem.getLong("ID");
                                resultNotes=currentItem.getString("notes");
                            }
                            hideProgress();
                            // Checked again after a successful parse, in case a well-formed reply
                            // still carries the unauthorised-access phrase.
                            if (responseText.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                            if (successCount>0) {
                                showShareDialog(resultNotes);
                                // Newlines are turned into spaces before the success phrase is
                                // searched, and the form is cleared only when that phrase is found
                                // in the notes.
                                if (resultNotes.toString().replace("\n", " ").toString().contains("بنجاح")) {
                                    clearFields();
                                }
                            }
                        } catch (Exception ex) {
                            // Any error while reading items, such as a missing "ID" or "notes"
                            // key, closes both dialogs and shows the message.
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                // Covers failures while building the body or sending, including a null jsonClient
                // or MainActivity.user.
                if (progressDialog.isShowing()) progressDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }

    /**
     * Sends the account's ID through its own Volley queue instead of jsonClient. Its
     * doInBackground does no work, so the request is built and queued from onPostExecute. The
     * reply is read from "AddCustomerCardImgResult" the same way LoadJSONAdd reads "AC".
     */
    private class LoadJSONAddImgCards extends AsyncTask<String, String, String> {
        String responseText = null;

        @Override
        protected String doInBackground(String... params) {
            return responseText;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            // Any '+' in customerName is turned back into spaces for display.
            progressDialog.setMessage("جاري تسجيل بيانات " + ((!ActivityManagementCustomerInfo.customerType.equals("c")) ? "نقطة البيع" : "الموزع") + " " + customerName.replace("+", " ") + " ...");
            progressDialog.setCancelable(false);
            showProgress(context,"جاري تسجيل بيانات " + ((!ActivityManagementCustomerInfo.customerType.equals("c")) ? "نقطة البيع" : "الموزع") + " " + customerName.replace("+", " ") + " ...",false);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userID", "" + MainActivity.user.getAccountID());
                jsonObject.put("pID", pointId);
                jsonObject.put("code", code);
                jsonObject.put("customerName", customerName);
                // Spaces in the type are replaced by '+', the same encoding used for the other
                // text fields.
                jsonObject.put("customerType", "" + ActivityManagementCustomerInfo.customerType.replace(" ", "+"));
                jsonObject.put("ID", customerId);
                jsonObject.put("imgCard1", "null");
                jsonObject.put("imgCard2", "null");
                jsonObject.put("userInfo", "" + MainActivity.user.getUserInfo());

                String url = AnApp.anwar + "AddCustomerCardImg";

                // A new request queue is created for each run of this task.
                RequestQueue requestQueue = Volley.newRequestQueue(context);
                // The listener is untyped, so the response arrives as Object and is turned back
                // into text with toString before parsing.
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        try {
                            responseText = response.toString();
                            try {
                                JSONObject jObj = new JSONObject(responseText);
                                customersArray = new JSONArray();
                                customersArray = new JSONArray(jObj.getString("AddCustomerCardImgResult"));
                            } catch (JSONException e) {
                                // Do something with error response
                                if (responseText.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    // failed to connect server
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                                hideProgress();
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                                hideProgress();
                                return;
                            }
                            // As in LoadJSONAdd, only the last item's ID and notes are kept.
                            successCount=customersArray.length();
                            for (int i = 0; i < customersArray.length(); i++) {
                                currentItem = customersArray.getJSONObject(i);
                                pointId = currentItem.getLong("ID");
                                resultNotes=currentItem.getString("notes");
                            }
                            hideProgress();
                            if (responseText.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                            if (successCount>0) {
                                showShareDialog(resultNotes);
                                // Here the success phrase is searched in the whole response text
                                // rather than in resultNotes. The stored customerId is also
                                // cleared so the next run starts from -1.
                                if (responseText.replace("\n", " ").toString().contains("بنجاح")) {
                                    clearFields();
                                    customerId = -1;
                                }
                            }
                        } catch (Exception ex) {
                            hideProgress();
                            showToast(ex.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // network response may be missing (e.g. timeout or no connection)
                        byte[] htmlBodyBytes = error.networkResponse != null ? error.networkResponse.data : null;
                        hideProgress();
                        // The error body is decoded with the platform's default charset and shown
                        // together with any earlier response text.
                        showToast("VolleyError :\n" + error.getMessage() + "\n" + (htmlBodyBytes != null ? new String(htmlBodyBytes) : "") + "\nr:\n" + responseText);
                    }
                });
                requestQueue.add(jsonRequest);
            } catch (Exception ex) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            } finally {
                hideProgress();
            }
        }
    }

    /**
     * Builds a title-less Dialog from the progress layout, puts msg in progress_text and keeps it
     * in loadingDialog so hideProgress can close it. The cancelable flag governs both the back key
     * and outside taps.
     */
    public void showProgress(Context context, String msg, boolean cancelable) {
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        // Let's just set the message
        TextView progressText = (TextView) loadingDialog.findViewById(R.id.progress_text);
        progressText.setText(msg);
        progressText.setVisibility(View.VISIBLE);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        // Show the Dialog
        loadingDialog.show();
    }

    /**
     * Static, so it holds its activity through a field instead of an implicit outer reference, and
     * that field must be assigned before a click arrives. onClick first shows a result dialog with
     * "Cancel", which replaces alertDialog, and then cancels that same new dialog.
     */
    static class CancelClickListener implements  View.OnClickListener{
        ActivityManagementCustomer activity;

        @Override
        public void onClick(View v) {
            activity.showShareDialog("Cancel");
            activity.alertDialog.cancel();
        }
    }
}
