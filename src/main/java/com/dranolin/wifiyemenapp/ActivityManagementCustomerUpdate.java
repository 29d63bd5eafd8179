/*
 * Lets a user edit one customer or sell point record that another screen has placed in the static
 * customer field, and save it to a server. onCreate fills the form from that record, and it fills
 * the group spinner from the static lst, or through LoadJSONDataGroup when lst is still null. The
 * save button checks the input and writes it back into customer, then runs LoadJSONUpdate, which
 * posts the record and shows the server's notes. The saving flag stops a second save from starting
 * while one is under way, and the group refresh skips its reload while it is set. Progress is
 * shown through mDialog, which showProgress and hideProgress create and clear.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in instance fields so that the anonymous listeners and the two AsyncTask inner
 * classes can share it. The fields lst, adapterList and customer are static and are shared with
 * the screens that start this one.
 */
public class ActivityManagementCustomerUpdate extends AppCompatActivity {
    Spinner groupSpinner;

    RadioGroup statusRadioGroup;
    RadioButton activeRadio;
    RadioButton stopRadio;
    EditText reasonStopEdit;

    /**
     * Index 0 is always a blank Group placed ahead of the server's groups. Spinner positions
     * therefore map straight to list indexes, and onItemSelected can call lst.get(i) directly.
     */
    public static ArrayList<Group> lst;
    public static GroupList adapterList;
    ImageView groupRefreshImage;
    Button addUserButton;
    Button saveButton;
    Button balanceButton;

    /**
     * The request helper. LoadJSONDataGroup always replaces it with a new instance, while
     * LoadJSONUpdate creates one only when it is still null.
     */
    JSONClass serverJson;

    JSONObject groupJson;
    JSONArray groupsArray;

    ActionBar actionBar;
    TextView titleText;
    ImageView backImage;
    ImageView refreshImage;
    ImageView searchImage;
    AutoCompleteTextView searchEdit;

    Context context;

    TextView customerNameText;
    TextView tellNoText;

    Group selectedGroup;

    private ProgressDialog pDialog;
    private Dialog mDialog;

    ImageView statusImage;
    ImageView stopImage;

    TextView userActiveText;
    TextView activeTimeText;

    TextView userStopText;
    TextView stopTimeText;
    /**
     * Holds the trimmed stop reason with spaces turned into '+', or a fixed placeholder when the
     * box is empty. It is sent as stopReason.
     */
    String stopReason = "";
    /**
     * Re-entry guard for saving. It is set when a save click passes the first check, and it is
     * cleared on every early return, in the click's catch, and in the finally of
     * LoadJSONUpdate.onPostExecute.
     */
    boolean saving = false;
    boolean hasConnection = false;

    EditText amountEdit;
    EditText customerNameEdit;
    TextView balanceText;
    TextView enterTimeText;


    /**
     * Must be set by the caller before this activity starts. A null value makes onCreate throw at
     * its first use, and the outer catch then skips the rest of the setup.
     */
    public static Customer customer;
    /**
     * Sent as "code" in both requests. Nothing in this class changes it from -1.
     */
    long code = -1;
    /**
     * Sent as "pID". It starts at -1 and is overwritten with the ID of the last element of each
     * update reply.
     */
    long customerServerId = -1;

    /**
     * Length of the last parsed reply array. LoadJSONUpdate shows the notes dialog only when it is
     * positive.
     */
    private int success = 0;

    /**
     * Notes from the last element of the update reply. It is reset to "" before each parse.
     */
    String notes = "";
    String pageTitle = "";
    /**
     * Toggled by the search icon. It picks which of the title or the search box is shown.
     */
    Boolean searchVisible = false;
    /**
     * Kept in a field so that the OK button's listener, which is created before the dialog exists,
     * can cancel it later.
     */
    AlertDialog messageDialog = null;


    /**
     * Uses Locale.US so that the grouping sign is always ',' and the decimal sign is always '.',
     * which lets the save path remove commas and call Double.parseDouble on the result.
     */
    String formatAmount(double amount) {
        DecimalFormat largeFormat;
        largeFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        // The pattern groups digits by three and keeps at most four decimals. For example,
        // 1234567.891 becomes "1,234,567.891" and 1500 becomes "1,500".
        largeFormat.applyPattern("#,###.####");
        return largeFormat.format(amount);

    }

    /**
     * Inflates a custom action bar view and stores its title, search box and icons in fields.
     * onCreate attaches the back listener to backImage after this call, so this method must run
     * first. A failure, such as a null support action bar, is only shown as a toast.
     */
    void setupActionBar(Boolean refreshBtnVisible, Boolean searchBtnVisible) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);

            titleText = (TextView) v.findViewById(R.id.txtTitle);
            titleText.setText(pageTitle);
            searchEdit = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backImage = v.findViewById(R.id.imgB);
            refreshImage = v.findViewById(R.id.imgR);
            searchImage = v.findViewById(R.id.imgSearch);
            if (refreshBtnVisible) {
                refreshImage.setVisibility(View.VISIBLE);
            } else {
                refreshImage.setVisibility(View.GONE);
            }
            if (searchBtnVisible) {
                searchImage.setVisibility(View.VISIBLE);
            } else {
                searchImage.setVisibility(View.GONE);
            }
            // Tints the back, search and refresh icons with the white colour resource. SRC_ATOP
            // keeps each icon's shape while replacing its colour.
            int iconColor = context.getResources().getColor(R.color.white);

            backImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            searchImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            refreshImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the mode. Search mode swaps in the cancel icon, hides the
                    // title and focuses the search box, and a second tap restores the title.
                    searchVisible = !searchVisible;
                    if (searchVisible) {
                        searchImage.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchEdit.setVisibility(View.VISIBLE);
                        searchEdit.requestFocus();
                    } else {
                        searchImage.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchEdit.setVisibility(View.GONE);
                    }

                }
            });
            actionBar.setCustomView(v);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Builds a dialog from a custom layout that shows message. The dialog cannot be dismissed by
     * back or an outside touch, so the OK button is the only way to close it. Any exception while
     * building it is ignored without a toast.
     */
    void showMessageDialog(final String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView msg = view.findViewById(R.id.txtMessage);
            Button btnOK = view.findViewById(R.id.btnOK);
            ImageView shareImage = view.findViewById(R.id.imgSend);
            shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name, a line break, and then the message. It
                        // is sent as text/plain through a chooser so that the user can pick the
                        // app that receives it.
                        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n"
                                + message);
                        intent.setType("text/plain");
                        context.startActivity(Intent.createChooser(intent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));

                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.cancel();
                }
            });
            msg.setText(message);
            builder.setView(view);
            messageDialog = builder.create();

            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Starts LoadJSONDataGroup. Its onPreExecute shows a progress dialog that cannot be cancelled,
     * and the reply handler closes that dialog on every path it reaches.
     */
    void loadGroups() {
        try {
            LoadJSONDataGroup groupTask = new LoadJSONDataGroup();
            groupTask.execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows a long, vertically centred toast with a custom layout. If building that toast fails, a
     * plain system toast reports the error instead.
     */
    void showToast(String message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView tv = v.findViewById(R.id.txtToastMsg);
            tv.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(v);
            toast.show();

        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the unauthorized notice and opens the login screen through an implicit intent action.
     * This screen is not finished by this method.
     */
    void goToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            // Scene transition options exist only from Lollipop. Older devices start the login
            // screen with no animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ActivityManagementCustomerUpdate.this).toBundle());
                ActivityManagementCustomerUpdate.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else
                startActivity(intent);

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Setting mDialog to null makes repeated calls harmless, so every error path can call this
     * without checking first.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Dismisses any open progress dialog before the window goes away, so that the dialog does not
     * outlive the activity.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    /**
     * Everything after setContentView sits in one try block. An exception, such as a null customer
     * or a missing view, stops the rest of the setup and only shows a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_customer_update);

        try {
            context = ActivityManagementCustomerUpdate.this;
            // ActivityManagementCustomerInfo.customerType "c" selects the customer management
            // title. Any other value selects the sell point title.
            if (ActivityManagementCustomerInfo.customerType.equals("c"))
                pageTitle = context.getString(R.string.customerManagement);
            else
                pageTitle = context.getString(R.string.sellPoint);
            // Both the refresh and search icons are hidden here, so the refresh listener attached
            // below stays unreachable unless this call changes.
            setupActionBar(false, false);
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            groupSpinner = findViewById(R.id.spGroup);
            groupRefreshImage = findViewById(R.id.imgRGroup);
            customerNameText = findViewById(R.id.txtCustomerName);
            tellNoText = findViewById(R.id.txtTellNo);
            statusImage = findViewById(R.id.imgStatus);
            stopImage = findViewById(R.id.imgStop);
            userActiveText = findViewById(R.id.txtUserActive);
            activeTimeText = findViewById(R.id.txtActiveTime);
            userStopText = findViewById(R.id.txtUserStop);
            stopTimeText = findViewById(R.id.txtStopTime);
            amountEdit = findViewById(R.id.txtAmount);
            customerNameEdit = findViewById(R.id.eTxtCustomerName);
            amountEdit.requestFocus();
            balanceText = findViewById(R.id.txtBalance);
            enterTimeText = findViewById(R.id.txtEnterTimeInfo);
            enterTimeText.setText(customer.getUserName() + " _ " + customer.getEnterTime());
            customerNameText.setTextColor(Color.parseColor("#3e3e3e"));
            // The amount is shown with grouping commas. The save handler removes those commas
            // before it parses the text.
            amountEdit.setText(formatAmount(customer.getAmountSlating()));
            double balance = customer.getBalance();
            // Zero is shown as "0" in dark grey. A positive balance gets one prefix and green, and
            // a negative balance gets another prefix and red with its absolute value. For example,
            // -2500 is shown in red as "2,500" after the prefix.
            if (balance == 0) {
                balanceText.setText("0");
                balanceText.setTextColor(Color.parseColor("#3e3e3e"));
            } else if (balance > 0) {
                balanceText.setText("له " + formatAmount(balance));
                balanceText.setTextColor(Color.parseColor("#00695C"));
            } else {
                balanceText.setText("عليه " + formatAmount(balance * -1));
                balanceText.setTextColor(Color.parseColor("#D50000"));
            }
            customerNameEdit.setText(customer.getCustomerName());
            customerNameText.setText(customer.getCustomerName());
            tellNoText.setText(customer.getTellNo());
            // Name colour priority: a stopped customer turns the name red. The active check below
            // runs afterwards, so a record that is both stopped and active ends up green.
            if (customer.isStop()) {
                userStopText.setText(customer.getUserStop());
                stopTimeText.setText(customer.getStopTime());
                stopImage.setVisibility(View.VISIBLE);
                customerNameText.setTextColor(Color.parseColor("#D50000"));

            } else {
                userStopText.setText("");
                stopTimeText.setText("");
                stopImage.setVisibility(View.GONE);
            }

            if (!customer.isActive()) {
                userActiveText.setText("");
                activeTimeText.setText("");
                statusImage.setVisibility(View.GONE);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.drawable.done_icon);
                statusImage.setImageDrawable(drawable);
                userActiveText.setText(customer.getUserActive());
                activeTimeText.setText(customer.getActiveTime());
                customerNameText.setTextColor(Color.parseColor("#00695C"));
            }
            reasonStopEdit = findViewById(R.id.eTxtReasonStop);

            statusRadioGroup = findViewById(R.id.radioGroup1);
            activeRadio = findViewById(R.id.rbtnActive);
            stopRadio = findViewById(R.id.rbtnStop);
            // The listener is attached before the radios are set, so the setChecked calls below
            // already show or hide the stop reason box. Active hides it, stop shows it, and if
            // neither is checked the box keeps its layout visibility.
            statusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    if (activeRadio.isChecked()) reasonStopEdit.setVisibility(View.GONE);
                    else if (stopRadio.isChecked())
                        reasonStopEdit.setVisibility(View.VISIBLE);
                }
            });
            reasonStopEdit.setText(customer.getReasonStop());
            // When both flags are true, stop is checked last and wins, because a RadioGroup keeps
            // only one button checked.
            activeRadio.setChecked(customer.isActive());
            stopRadio.setChecked(customer.isStop());

            addUserButton = findViewById(R.id.btnAddUser);
            saveButton = findViewById(R.id.btnSave);
            balanceButton = findViewById(R.id.btnBalance);
            addUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTUSER");
                        // The user screen reads its customer ID, title and user type from static
                        // fields, so these must be set before startActivity. userType is "c" for a
                        // customer and "s" for anything else.
                        ActivityManagementUser.customerID = customer.getID();
                        String userType = "c";
                        if (ActivityManagementCustomerInfo.customerType.equals("c")) {
                            ActivityManagementUser.title = "إدارة مستخدمين الموزع " + customer.getCustomerName();
                            userType = "c";
                        } else {
                            ActivityManagementUser.title = "إدارة مستخدمين نقطة البيع " + customer.getCustomerName();
                            userType = "s";
                        }
                        ActivityManagementUser.userType = userType;
                        startActivity(intent);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });

            // Redraws the labels, amount, balance, status and radios from the in-memory customer
            // object. It does not contact the server, and it leaves the editable name box
            // unchanged.
            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        customerNameText.setTextColor(Color.parseColor("#3e3e3e"));
                        amountEdit.setText(formatAmount(customer.getAmountSlating()));
                        double balance = customer.getBalance();
                        if (balance == 0) {
                            balanceText.setText("0");
                            balanceText.setTextColor(Color.parseColor("#3e3e3e"));
                        } else if (balance > 0) {
                            balanceText.setText("له " + formatAmount(balance));
                            balanceText.setTextColor(Color.parseColor("#00695C"));
                        } else {
                            balanceText.setText("عليه " + formatAmount(balance * -1));
                            balanceText.setTextColor(Color.parseColor("#D50000"));
                        }
                        customerNameText.setText(customer.getCustomerName());
                        tellNoText.setText(customer.getTellNo());
                        if (customer.isStop()) {
                            userStopText.setText(customer.getUserStop());
                            stopTimeText.setText(customer.getStopTime());
                            stopImage.setVisibility(View.VISIBLE);
                            customerNameText.setTextColor(Color.parseColor("#D50000"));

                        } else {
                            userStopText.setText("");
                            stopTimeText.setText("");
                            stopImage.setVisibility(View.GONE);
                        }

                        if (!customer.isActive()) {
                            userActiveText.setText("");
                            activeTimeText.setText("");
                            statusImage.setVisibility(View.GONE);
                        } else {
                            Drawable drawable = context.getResources().getDrawable(R.drawable.done_icon);
                            statusImage.setImageDrawable(drawable);
                            userActiveText.setText(customer.getUserActive());
                            activeTimeText.setText(customer.getActiveTime());
                            customerNameText.setTextColor(Color.parseColor("#00695C"));
                        }
                        activeRadio.setChecked(customer.isActive());
                        stopRadio.setChecked(customer.isStop());
                        reasonStopEdit.setText(customer.getReasonStop());
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Ignores taps while a save is running. Every check below that fails
                        // clears the flag before returning, so the user can try again.
                        if (saving) return;
                        saving = true;
                        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // Counts as online when either the mobile or the Wi-Fi network reports
                        // CONNECTED. Any other state stops the save with a toast.
                        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                            hasConnection = true;
                        } else {
                            hasConnection = false;
                        }
                        if (!hasConnection) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            saving = false;
                            return;
                        }
                        if (customerNameEdit.getText().toString().equals("")) {
                            showToast("عفواً قم بإدخـال إسم نقطة البيع");
                            saving = false;
                            customerNameEdit.requestFocus();

                            return;
                        }
                        // The trimmed name is written into the shared customer object before the
                        // remaining checks. A later failed check leaves the new name in memory
                        // even though nothing was sent.
                        customer.setCustomerName(customerNameEdit.getText().toString().trim().toString());
                        // The stop reason is required only while its box is visible, which means
                        // only while the stop radio is checked.
                        if (reasonStopEdit.getText().toString().trim().equals("") && reasonStopEdit.getVisibility() == View.VISIBLE) {
                            showToast("عفواً ، قم بإدخـال سبب التوقيف");
                            saving = false;
                            return;
                        }
                        // Spaces become '+'. For example, "no payment" is sent as "no+payment". An
                        // empty result is replaced by a fixed placeholder text.
                        stopReason = reasonStopEdit.getText().toString().trim().replace(" ", "+");
                        stopReason=stopReason.equals("")?"لايوجد":reasonStopEdit.getText().toString().trim().replace(" ", "+");
                        // An empty amount saves 0. Otherwise the commas added by formatAmount are
                        // removed, so "1,234.5" parses to 1234.5. Text that is not a number
                        // throws, and the outer catch clears saving and shows the error.
                        if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                            customer.setAmountSlating(0);
                        } else
                            customer.setAmountSlating(Double.parseDouble(amountEdit.getText().toString().trim().replace(",", "")));

                        // A group is required. Its ID is copied into customer, and from there into
                        // the request's groupID.
                        if (selectedGroup == null) {
                            showToast("عفواً قم بإختيـار المجموعة الخاصة بنقطة البيع " + customer.getCustomerName());
                            saving = false;
                            groupSpinner.requestFocus();
                            return;
                        }
                        customer.setGroupID(selectedGroup.ID);
                        // saving stays true from here until the finally block at the end of
                        // LoadJSONUpdate.onPostExecute.
                        LoadJSONUpdate updateTask = new LoadJSONUpdate();
                        updateTask.execute("");

                    } catch (Exception ex) {
                        saving = false;
                        showToast(ex.getMessage());
                    }

                }
            });
            balanceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYMANAGEMENTCUSTOMERBALANCEOPTION");
                        // The balance screen receives the same customer object through its static
                        // field.
                        ActivityManagementCustomerBalanceOption.customer = customer;
                        startActivity(intent);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            groupRefreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The group list is not reloaded while a save is in progress.
                        if (!saving)
                            loadGroups();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Because lst includes the blank entry at index 0, the spinner position is
                        // used directly as the list index.
                        selectedGroup = lst.get(i);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    try {
                        selectedGroup = null;
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                }
            });
            // A list loaded earlier is reused without a request. The loop picks the first group
            // whose ID matches the customer's group. For example, with IDs [blank, 3, 7] and a
            // group ID of 7, i is 2. When nothing matches, no selection is made here.
            if (lst != null) {
                adapterList = new GroupList(context, R.layout.list_customer_group, lst);
                groupSpinner.setAdapter(adapterList);
                for (int i = 0; i < lst.size(); i++) {
                    if (customer.getGroupID() == lst.get(i).ID) {
                        selectedGroup = lst.get(i);
                        groupSpinner.setSelection(i);
                        groupSpinner.setSelected(true);
                        break;
                    }
                }
            } else {
                // With no cached list, the groups are fetched. The matching group is then selected
                // in the reply handler.
                loadGroups();
            }

        } catch (Exception ex) {
            // This catch covers the whole setup. An exception part way through leaves later views
            // without data or listeners.
            showToast(ex.getMessage());
        }
    }


    /**
     * Only forwards to the superclass, so the form's values are not stored here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Replaces mDialog with a new dialog built from a custom layout. cancelable controls both the
     * back button and outside touches, and every caller in this class passes false.
     */
    public void showProgress(Context mContext, String message, boolean cancelable) {
        mDialog = new Dialog(mContext);
        // no title for the dialog
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView tv = (TextView) mDialog.findViewById(R.id.progress_text);
        tv.setText(message);
        tv.setVisibility(View.VISIBLE);

        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);

        mDialog.show();


    }

    /**
     * Fetches the group list. doInBackground only builds a new JSONClass, onPostExecute builds and
     * sends the POST to the "GCGI" endpoint, and the callback fills lst and the spinner.
     */
    private class LoadJSONDataGroup extends AsyncTask<String, String, String> {

        String result = null;
        JSONObject response = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Both branches end with a fresh JSONClass bound to the current context.
                if (serverJson == null) {

                    serverJson = new JSONClass(context);

                } else {
                    serverJson = null;
                    serverJson = new JSONClass(context);

                }


            } catch (Exception e) {
                // result stays null unless the constructor throws. It is handed to onPostExecute
                // as s.
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }


            return result;
        }

        /**
         * Runs on the main thread, which lets the callback below touch the spinner and dialogs
         * directly.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String s) {
            try {
                result = s;
                // The request body holds the account ID as text, pID, code, and the user info as
                // text.
                JSONObject obj = new JSONObject();
                obj.put("userID", "" + MainActivity.user.getAccountID());
                obj.put("pID", customerServerId);
                obj.put("code", code);
                obj.put("userInfo", MainActivity.user.getUserInfo() + "");

                // The endpoint is a base address from AnApp joined to the endpoint name.
                String serverUrl = AnApp.anwar + "GCGI";


                serverJson.AnServerData(Request.Method.POST, serverUrl, obj, new JSONClass.VolleyCallback() {

                    @Override
                    public void onSuccessResponse(String s) {

                        result = s;
                        try {
                            // The reply must be a JSON object whose "GCGI" value is a string that
                            // itself holds a JSON array. Any JSONException is taken to mean a
                            // server error or an auth failure.
                            response = new JSONObject(result);
                            groupsArray = new JSONArray();
                            String groupsText = response.getString("GCGI");
                            groupsArray = new JSONArray(groupsText);
                        } catch (JSONException e2) {
                            try {
                                hideProgress();
                                // The reply text is checked for the unauthorized marker, which
                                // leads to goToLogin. Otherwise the raw reply is appended to the
                                // toast unless it contains MainActivity.url.
                                if (result.contains("دخول غير مصرح")) {
                                    goToLogin();
                                } else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" + (!result.toString().contains(MainActivity.url) ? "\n" + result : ""));


                            } catch (Exception e) {
                                saving = false;
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            return;
                        } catch (Exception e1) {
                            try {
                                hideProgress();

                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e1.getMessage() + "_msg---");

                            } catch (Exception e) {
                                saving = false;
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            return;
                        }

                        try {
                            success = groupsArray.length();
                            // lst is static and shared by every instance of this screen, so
                            // onCreate can reuse an already loaded list without another request.
                            // It is replaced only once every group has been read.
                            ArrayList<Group> newGroups = new ArrayList<>();
                            // The blank group is always added first, so an empty array still
                            // yields a one-item list.
                            Group group0 = new Group();
                            newGroups.add(group0);
                            for (int x = 0; x < groupsArray.length(); x++) {
                                groupJson = groupsArray.getJSONObject(x);
                                Group group = new Group();
                                // Each element must have ID, g, d, s, sh, r and ds. A missing key
                                // throws into the catch below, and the old lst is then kept.
                                group.ID = groupJson.getLong("ID");
                                group.groupName = groupJson.getString("g");
                                group.isDefault = groupJson.getBoolean("d");
                                group.canSell = groupJson.getBoolean("s");
                                group.canShiping = groupJson.getBoolean("sh");
                                group.canReceiveMoney = groupJson.getBoolean("r");
                                group.discount = groupJson.getDouble("ds");
                                newGroups.add(group);
                            }
                            lst = newGroups;
                            adapterList = new GroupList(context, R.layout.list_customer_group, lst);
                            groupSpinner.setAdapter(adapterList);
                            // The progress dialog is closed before the marker check. The new list
                            // is installed even when the reply leads to the login screen.
                            hideProgress();
                            if (result.contains("دخول غير مصرح")) {
                                goToLogin();
                                return;
                            }
                            // Selects the customer's current group in the new list, using the same
                            // first-match rule as onCreate.
                            for (int i=0; i<lst.size();i++){
                                if(customer.getGroupID()==lst.get(i).ID) {
                                    selectedGroup = lst.get(i);
                                    groupSpinner.setSelection(i);
                                    groupSpinner.setSelected(true);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                            // Clears saving as well as the dialog, even though this task never
                            // sets saving.
                            saving = false;
                            hideProgress();

                            showToast("Error onPostExecute :\n" + e.getMessage().toString());

                        }

                    }
                });

            } catch (Exception e) {
                // Covers failures while building or sending the request. Such a failure never
                // reaches the callback.
                hideProgress();

                showToast("Error onPostExecute :\n" + e.getMessage().toString());

            }


        }

        /**
         * The progress dialog is not cancellable. It closes only through hideProgress on a reply
         * path or in onDestroy.
         */
        @Override
        protected void onPreExecute() {
            showProgress(context, "جاري جلب بيانات المجموعات...", false);


        }

    }

    /**
     * Saves the edited record. doInBackground creates JSONClass only when none exists yet,
     * onPostExecute posts the form to the "UCD" endpoint, and the callback reads the notes from
     * the reply.
     */
    private class LoadJSONUpdate extends AsyncTask<String, String, String> {

        String result = null;
        JSONObject response = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                if (serverJson == null) {

                    serverJson = new JSONClass(context);

                }


            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }


            return result;
        }

        /**
         * The finally block clears saving as soon as this method returns, whether the request was
         * handed off or building it threw.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                result = s;
                // isActive and isStop are read from the radios at send time as "1"/"0" strings.
                // The name, group and amount come from customer, where the save click stored them.
                JSONObject obj = new JSONObject();
                obj.put("userID", "" + MainActivity.user.getAccountID());
                obj.put("pID", customerServerId);
                obj.put("code", code);
                obj.put("ID", customer.getID());
                obj.put("groupID", customer.getGroupID());
                obj.put("customerName", customer.getCustomerName());
                obj.put("customerType", ActivityManagementCustomerInfo.customerType);
                obj.put("isActive", activeRadio.isChecked() ? "1" : "0");
                obj.put("isStop", stopRadio.isChecked() ? "1" : "0");
                obj.put("stopReason", stopReason);
                obj.put("amountSlating", customer.getAmountSlating());
                obj.put("userInfo", MainActivity.user.getUserInfo() + "");

                String serverUrl = AnApp.anwar + "UCD";


                serverJson.AnServerData(Request.Method.POST, serverUrl, obj, new JSONClass.VolleyCallback() {

                    @Override
                    public void onSuccessResponse(String s) {

                        result = s;
                        try {
                            // The "UCD" value must be a string that holds a JSON array. A parse
                            // failure leads to the login screen when the unauthorized marker is
                            // present, and to a retry toast otherwise.
                            response = new JSONObject(result);
                            groupsArray = new JSONArray();
                            String rowsText = response.getString("UCD");
                            groupsArray = new JSONArray(rowsText);
                        } catch (JSONException e2) {
                            try {
                                if (result.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    goToLogin();
                                } else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");

                                // pDialog is created in onPreExecute, so it is non-null whenever
                                // these isShowing checks run.
                                if (pDialog.isShowing())
                                    pDialog.dismiss();

                                hideProgress();
                            } catch (Exception e) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();

                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            return;
                        } catch (Exception e1) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e1.getMessage() + "_msg---");

                                if (pDialog.isShowing())
                                    pDialog.dismiss();

                                hideProgress();
                            } catch (Exception e) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();

                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            return;
                        }

                        try {
                            // Recorded before the loop so that the notes dialog below can tell an
                            // empty reply from one with rows.
                            success = groupsArray.length();

                            // Only the last element's ID and notes survive the loop. If the array
                            // is empty, notes stays "".
                            notes = "";
                            for (int x = 0; x < groupsArray.length(); x++) {
                                groupJson = groupsArray.getJSONObject(x);

                                customerServerId = groupJson.getLong("ID");
                                notes = groupJson.getString("notes");


                            }


                            // Line breaks are turned into spaces before the marker check. A marker
                            // split across lines, such as its words on two lines, still matches.
                            hideProgress();
                            if (notes.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {

                                goToLogin();
                                return;
                            }
                            // Closes pDialog in addition to mDialog, which hideProgress handled
                            // just above.
                            if (pDialog.isShowing())
                                pDialog.dismiss();

                            // The message dialog appears only when the reply has at least one
                            // element.
                            if (success > 0) {
                                showMessageDialog(notes);
                            }
                        } catch (Exception e) {
                            // Any failure while reading the rows, such as a missing ID or notes
                            // key, closes both dialogs and shows the error.
                            if (pDialog.isShowing())
                                pDialog.dismiss();

                            hideProgress();

                            showToast("Error onPostExecute :\n" + e.getMessage().toString());

                        }

                    }
                });

            } catch (Exception e) {
                // Reached when the body cannot be built or the send call throws, so no callback
                // will follow.
                if (pDialog.isShowing())
                    pDialog.dismiss();

                hideProgress();

                showToast("Error onPostExecute :\n" + e.getMessage().toString());

            } finally {
                saving = false;

            }


        }

        /**
         * pDialog is given a message and made non-cancellable, but the dialog that is actually
         * shown comes from showProgress.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            // Both messages name the record type from customerType ("c" for the customer label,
            // anything else for the sell point label) and the customer's name.
            pDialog.setMessage("جاري تعديل بيانات حساب " + (ActivityManagementCustomerInfo.customerType.equals("c") ? "الموزع" : "نقطة البيع") + " " + customer.getCustomerName() + " ...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري تعديل بيانات حساب " + (!ActivityManagementCustomerInfo.customerType.equals("c") ? "نقطة البيع" : "الموزع") + " " + customer.getCustomerName() + " ...", false);


        }

    }


}
