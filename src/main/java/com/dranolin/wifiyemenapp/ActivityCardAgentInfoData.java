/*
 * Shows a form for one card package and sends add, update and delete requests for it to the app
 * server and to the router. The caller sets the static isAdd, cardType and sysT before starting
 * the activity, and onCreate fills the form from cardType in edit mode. Each button validates the
 * fields, copies them into the shared cardType and opens a confirmation dialog. Confirming runs an
 * AsyncTask: server tasks post JSON through JSONClass and, on success, chain to a router task,
 * which talks to the router through ApiConnection and finishes the activity when its message
 * contains the success marker.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;

import me.legrange.mikrotik.ApiConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardAgentInfoData extends AppCompatActivity {
    /**
     * True puts the form in add mode: onCreate replaces cardType with a new CardType and shows
     * only the add button. LoadJSONAddData also checks it after a successful server insert to
     * decide whether to create the profile on the router as well. Being static, it must be set by
     * the launching screen before startActivity, since onCreate reads it.
     */
    public static boolean isAdd;
    /**
     * Package being shown, held by static reference so the launching screen can hand it in and the
     * card button can pass the same object on to ActivityCardAgentInfoCardInfo. An ID above zero
     * means the package exists in the app; a non-null cardTypeMikrotik means it exists on the
     * router. When isAdd is false it must be non-null before onCreate, because the edit branch
     * reads it without a check. The button handlers write form values into it before confirmation,
     * so a cancelled confirmation still leaves it changed.
     */
    public static CardType cardType;
    /**
     * System type code: UM, HS or O, written by the system type spinner from positions 0, 1 and 2,
     * and emptied when nothing is selected. It chooses the router command set, User Manager for UM
     * and hotspot for every other value, and is sent to the server as sysType. Being static, it
     * keeps its last value between openings of this screen.
     */
    public static String sysT = "";

    TextView titleView;
    EditText cardTypeInput;
    EditText amountInput;
    EditText dayInput;
    EditText cardSizeInput;
    EditText hourTimeInput;
    EditText stopReasonInput;
    EditText notesInput;

    Spinner sizeSpinner;
    Spinner sysTypeSpinner;
    Spinner sharedUsersSpinner;

    LinearLayout hsLayout;
    EditText rateUploadLimitInput;
    EditText rateDownloadLimitInput;
    Spinner rateUploadSpinner;
    Spinner rateDownloadSpinner;

    CheckBox stopCheck;
    CheckBox dayCheck;
    CheckBox sizeCheck;
    CheckBox hourCheck;
    CheckBox hideCardPassCheck;
    Button addButton;
    Button updateButton;
    Button deleteButton;
    Button groupPriceButton;
    Button cardButton;

    ArrayAdapter<String> sysTypeAdapter;
    ArrayAdapter<String> rateUnitAdapter;
    ArrayAdapter<String> sizeUnitAdapter;
    ArrayAdapter<String> sharedUsersAdapter;
    /**
     * Index 0 is MB; the size checkbox and the edit branch select positions by this order, so MB
     * must stay first.
     */
    String[] sizeUnits = {"MB", "GB"};
    /**
     * Index 0 is K and index 1 is M; the edit branch selects 0 for K and 1 for anything else, so
     * this order must hold.
     */
    String[] rateUnits = {"K", "M"};
    /**
     * Labels for the system type spinner; their positions 0, 1 and 2 map to the codes UM, HS and O
     * in its listener, so reordering them changes which code is stored and which router commands
     * run.
     */
    String[] sysTypeNames = {"يوزر مانجر", "هوت سبوت", "أخرى"};
    /**
     * Sent to the router as shared-users text exactly as written, for example
     * shared-users="unlimited". In edit mode the entry equal to the router's override_shared_users
     * is preselected by a loop in onCreate.
     */
    String[] sharedUsers = {"1", "2", "3", "4", "5", "10", "unlimited", "not used"};
    /**
     * Unit letters taken from the rate spinners, K or M; they are lower-cased when joined into the
     * hotspot rate-limit value.
     */
    String rateUploadUnit = "";
    String rateDownloadUnit = "";
    /**
     * MB or GB from the size spinner. It picks the byte multiplier for the User Manager
     * transfer-limit and is appended to cardSize in server requests, so 500 with MB is sent as
     * 500MB.
     */
    String sizeUnit = "";
    /**
     * Text of the selected sharedUsers entry, quoted into the router commands as shared-users or
     * override-shared-users.
     */
    String sharedUser = "";
    /**
     * Package name as loaded in onCreate, kept apart from cardType because the handlers overwrite
     * cardType's name; the update confirmation uses it to show the old name next to the new one.
     */
    String card_type = "";
    boolean isInternet = false;
    /**
     * Both are sent as code and pID in each server request. mID starts at -1 and is replaced by
     * the ID of each row in a server reply; a value above zero, or notes containing the success
     * marker, counts as success.
     */
    long code = -1, mID = -1;
    private int success = 0;
    /**
     * Message text from the last server reply row, shown as a toast on success or in an alert
     * dialog on failure.
     */
    String notes = "";
    String info = "";
    Boolean show = false;
    Boolean searchOpen = false;
    ImageView searchToggleImage;
    AutoCompleteTextView searchField;
    Context context;
    /**
     * Holds the most recent alert or confirmation dialog; the OK and cancel handlers close
     * whichever dialog this field refers to when they run.
     */
    AlertDialog alertDialog = null;
    private ProgressDialog pDialog;

    /**
     * Shows msg in the custom alert layout. setCancelable(false) blocks back and outside taps, so
     * only OK closes it. The send icon shares the text, prefixed by the app name, through the
     * system chooser. Any exception while building the dialog is dropped without a message, unlike
     * showConfirmDialog, which shows a toast.
     */
    void showAlertDialog(final String msg) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            Button btnOK = dialogView.findViewById(R.id.btnOK);
            ImageView imgSend = dialogView.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + msg);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            txtMessage.setText(msg);
            alertDialogBuilder.setView(dialogView);
            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the same layout as showAlertDialog, with the cancel button shown only when isCancel
     * is true. OK runs the operation named by action (1 add, 2 update, 3 delete) and then closes
     * the dialog; the started task reports its own outcome through progress dialogs and toasts.
     * Any other action value only shows a toast and closes the dialog.
     */
    void showConfirmDialog(final String msg, boolean isCancel, final int action) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            Button btnOK = dialogView.findViewById(R.id.btnOK);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            ImageView imgSend = dialogView.findViewById(R.id.imgSend);
            if (!isCancel)
                btnCancel.setVisibility(View.GONE);
            else
                btnCancel.setVisibility(View.VISIBLE);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + msg);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        switch (action) {
                            case 1: // add to the app
                                new LoadJSONAddData().execute("");
                                break;
                            case 2: // update in the app, or only on the Mikrotik when the card is not in the app
                                // On the app path the server update runs first and later chains to
                                // the router update on its own when cardTypeMikrotik is set. On
                                // the router-only path every sysT other than UM, including O,
                                // takes the hotspot task.
                                if (cardType.getID() > 0)
                                    new LoadJSONUpdate().execute("");
                                else if (sysT.equals("UM"))
                                    new LoadJSONDataMikUpdateUM().execute("");
                                else
                                    new LoadJSONDataMikUpdateHS().execute("");
                                break;
                            case 3: // delete from the app, or only from the Mikrotik when the card is not in the app
                                // Same split as the update case: the server delete chains to the
                                // router delete when a router copy exists, and the router-only
                                // path sends every sysT other than UM to the hotspot task.
                                if (cardType.getID() > 0)
                                    new LoadJSONDelete().execute("");
                                else if (sysT.equals("UM"))
                                    new LoadJSONDataMikDeleteUM().execute("");
                                else
                                    new LoadJSONDataMikDeleteHS().execute("");
                                break;
                            default:
                                showToast("خيار خاطئ");
                                break;
                        }
                        // execute calls onPreExecute synchronously, so the task's progress dialog
                        // is already open here; cancel closes only this confirmation.
                        alertDialog.cancel();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            txtMessage.setText(msg);
            alertDialogBuilder.setView(dialogView);
            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {
            this.showToast(ex.getMessage());
        }
    }

    /**
     * Called when a server reply contains the unauthorized marker. Starts ActivityLogin on top of
     * this screen without finishing it, so the form stays underneath.
     */
    void redirectToLogin() {
        try {
            this.showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent i = new Intent(context, ActivityLogin.class);
            startActivity(i);
        } catch (Exception ex) {
            this.showToast(ex.getMessage());
        }
    }

    /**
     * Long toast with the custom layout centered vertically. If inflating or showing it fails, a
     * standard toast carrying the failure text is shown instead of msg.
     */
    void showToast(String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflate the custom layout/view
            View customToastroot = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = customToastroot.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(msg);
            Toast customtoast = new Toast(context);
            customtoast.setDuration(Toast.LENGTH_LONG);
            customtoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            customtoast.setView(customToastroot);
            customtoast.show();
        } catch (Exception e) {
            Toast.makeText(context, "Show Toast Error :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Progress dialog opened by showProgress; null when none is open. The tasks open and close it
     * around each server or router step.
     */
    private Dialog mDialog;

    /**
     * Dismisses and clears mDialog, so repeated calls do nothing. Server tasks call it before
     * chaining to a router task, whose onPreExecute then opens a fresh dialog.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_info_data);
        try {
            // A failure to lock the orientation is ignored so the rest of the setup still runs.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
        }
        try {
            // Set first because every adapter, dialog and toast below uses it, including the toast
            // in the catch at the end of onCreate.
            context = this;
            titleView = findViewById(R.id.txtTitle);

            cardTypeInput = findViewById(R.id.eTxtCardType);
            amountInput = findViewById(R.id.eTxtAmount);
            dayInput = findViewById(R.id.eTxtDay);
            cardSizeInput = findViewById(R.id.eTxtCardSize);
            hourTimeInput = findViewById(R.id.eTxtHourTime);
            stopReasonInput = findViewById(R.id.eTxtStopReason);
            notesInput = findViewById(R.id.eTxtNotes);

            sizeSpinner = findViewById(R.id.spSize);
            sysTypeSpinner = findViewById(R.id.spSysType);
            sharedUsersSpinner = findViewById(R.id.spSharedUsers);
            hsLayout = findViewById(R.id.linearHS);

            // The rate-limit inputs in hsLayout apply only to hotspot profiles, so they are shown
            // only for HS. A set cardType decides from its system type; without one the static
            // sysT decides.
            if (cardType != null) {
                if (cardType.getSystemType().equals("HS"))
                    hsLayout.setVisibility(View.VISIBLE);
                else
                    hsLayout.setVisibility(View.GONE);
            } else if (sysT.equals("HS"))
                hsLayout.setVisibility(View.VISIBLE);
            else
                hsLayout.setVisibility(View.GONE);

            rateUploadLimitInput = findViewById(R.id.eTxtRateUploadLimit);
            rateDownloadLimitInput = findViewById(R.id.eTxtRateDownloadLimit);
            rateUploadSpinner = findViewById(R.id.spRateUpload);
            rateDownloadSpinner = findViewById(R.id.spRateDownload);

            sizeUnitAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, sizeUnits);
            sysTypeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, sysTypeNames);
            sharedUsersAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, sharedUsers);
            // Upload and download spinners share this single adapter, so both always list the same
            // units in the same order.
            rateUnitAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, rateUnits);
            rateUploadSpinner.setAdapter(rateUnitAdapter);
            rateDownloadSpinner.setAdapter(rateUnitAdapter);
            rateUploadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The unit is read back from the adapter, which holds the same K and M entries
                    // as rateUnits.
                    rateUploadUnit = rateUnitAdapter.getItem(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    rateUploadUnit = "";
                }
            });
            rateDownloadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    rateDownloadUnit = rateUnitAdapter.getItem(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    rateDownloadUnit = "";
                }
            });
            sizeSpinner.setAdapter(sizeUnitAdapter);
            sysTypeSpinner.setAdapter(sysTypeAdapter);
            sharedUsersSpinner.setAdapter(sharedUsersAdapter);

            sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stored in sizeUnit, which the validation requires to be non-empty before any
                    // save.
                    sizeUnit = sizeUnitAdapter.getItem(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    sizeUnit = "";
                }
            });
            sysTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Maps spinner position to the system code: 0 gives UM, 1 gives HS, anything
                    // else gives O. This static value chooses the router commands and is sent as
                    // sysType.
                    sysT = (position == 0) ? "UM" : (position == 1) ? "HS" : "O";
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    sysT = "";
                }
            });
            sharedUsersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The value is taken from the array by position, so the adapter and the array
                    // must keep the same order.
                    sharedUser = sharedUsers[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    sharedUser = "";
                }
            });
            // Preselects User Manager for UM and hotspot for every other value, including O and
            // empty. In edit mode the branch below sets the exact position from cardType
            // afterwards.
            sysTypeSpinner.setSelection((sysT.equals("UM")) ? 0 : 1);
            // Check Boxes
            stopCheck = findViewById(R.id.chkStop);
            dayCheck = findViewById(R.id.chkDay);
            sizeCheck = findViewById(R.id.chkSize);
            hourCheck = findViewById(R.id.chkHour);
            hideCardPassCheck = findViewById(R.id.chkHideCardPass);
            // Buttons
            addButton = findViewById(R.id.btnAdd);
            updateButton = findViewById(R.id.btnUpdate);
            deleteButton = findViewById(R.id.btnDelete);
            groupPriceButton = findViewById(R.id.btnGroupPrice);
            cardButton = findViewById(R.id.btnCard);

            stopCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The reason field is visible only while the package is marked stopped; the
                    // save handlers require a reason only in that state.
                    stopReasonInput.setVisibility((stopCheck.isChecked()) ? View.VISIBLE : View.GONE);
                }
            });
            dayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try {
                        // Checked means no day limit: the field is hidden and set to 0 so
                        // validation passes and the router gets validity=0d. Unchecking clears it,
                        // so a new value must be typed before saving.
                        dayInput.setVisibility((b) ? View.GONE : View.VISIBLE);
                        dayInput.setText((b) ? "0" : "");
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            sizeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try {
                        // Checked hides both the size and its unit and stores 0, giving
                        // transfer-limit=0 on User Manager. The unit spinner is reset to MB at
                        // index 0 in both states, so sizeUnit never ends up empty through this
                        // path.
                        cardSizeInput.setVisibility((b) ? View.GONE : View.VISIBLE);
                        sizeSpinner.setSelection(0);
                        sizeSpinner.setVisibility((!b) ? View.VISIBLE : View.GONE);
                        cardSizeInput.setText((b) ? "0" : "");
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            hourCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try {
                        // Checked stores 0 hours, sent as 0h to the router and the server;
                        // unchecking empties the field so validation asks for it again.
                        hourTimeInput.setVisibility((b) ? View.GONE : View.VISIBLE);
                        hourTimeInput.setText((b) ? "0" : "");
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // Add mode starts from a fresh CardType. Stop, update, delete, group price and card
            // buttons are hidden because there is no saved package for them to act on yet.
            if (isAdd) {
                cardType = new CardType();
                card_type = "";
                info = "إضافة باقة جديدة للتطبيق";
                titleView.setText(info);
                addButton.setVisibility(View.VISIBLE);
                stopCheck.setVisibility(View.GONE);
                stopReasonInput.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                groupPriceButton.setVisibility(View.GONE);
                cardButton.setVisibility(View.GONE);
            } else {
                card_type = cardType.getCardType();
                // For a package with no app ID but a router copy the router profile name is used;
                // otherwise the app name. The second title line says where it exists: both app and
                // router when the ID is above zero and cardTypeMikrotik is set, app only when
                // cardTypeMikrotik is null and the ID is above zero, router only in every other
                // case.
                String title = (cardType.getID() <= 0 && cardType.cardTypeMikrotik != null) ? cardType.cardTypeMikrotik.getName() : cardType.getCardType();
                title = "بيانات الباقة : " + title;
                title += "\n" + (cardType.cardTypeMikrotik != null && cardType.getID() > 0 ? "في التطبيق + الميكروتيك" : (cardType.cardTypeMikrotik == null && cardType.getID() > 0) ? "في التطبيق فقط" : "في الميكروتيك فقط");
                info = title;
                titleView.setText(info);
                if (cardType.cardTypeMikrotik != null) {
                    // Selects the shared-users entry equal to the router's override value. With no
                    // match the spinner stays at position 0, the value 1.
                    for (int i = 0; i < sharedUsers.length; i++) {
                        if (sharedUsers[i].equals(cardType.cardTypeMikrotik.getOverride_shared_users())) {
                            sharedUsersSpinner.setSelection(i);
                            sharedUsersSpinner.setSelected(true);
                            break;
                        }
                    }
                }
                // A package already in the app hides add; one with no app ID shows add with the
                // new label, which inserts it into the app through action 1.
                addButton.setVisibility((cardType.getID() > 0) ? View.GONE : View.VISIBLE);
                if (cardType.getID() <= 0) {
                    addButton.setText("إضافة للتطبيق");
                    addButton.setVisibility(View.VISIBLE);
                }
                stopCheck.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                groupPriceButton.setVisibility(View.VISIBLE);
                cardButton.setVisibility(View.VISIBLE);

                stopCheck.setChecked(cardType.isStop());
                cardTypeInput.setText(cardType.getCardType());
                // Strips the unit suffix to refill the numeric field, for example a licence of 30d
                // becomes 30; the save handlers append d again.
                dayInput.setText(cardType.getCardLisence().replace("d", ""));
                // Commas are removed from the formatted amount so the text parses with
                // Double.parseDouble when saved again.
                amountInput.setText(cardType.doubleToStringNoDecimal(cardType.getAmount()).replace(",", ""));
                // Keeps the text before the first space, so a size of 500 followed by a unit word
                // gives 500; the unit is recovered from the word test below.
                cardSizeInput.setText(cardType.getCardSize().split(" ")[0].toLowerCase().replace("MB", "").replace("GB", "").replace("TB", ""));
                if (cardType.getSystemType().equals("UM"))
                    sysTypeSpinner.setSelection(0);
                else if (cardType.getSystemType().equals("HS"))
                    sysTypeSpinner.setSelection(1);
                else
                    sysTypeSpinner.setSelection(2);
                // A stored size containing ميجا selects MB at index 0; any other text selects GB
                // at index 1.
                if (cardType.getCardSize().contains("ميجا"))
                    sizeSpinner.setSelection(0);
                else
                    sizeSpinner.setSelection(1);
                // The stored value مفتوح becomes 0; otherwise the first word with ساعة removed is
                // used, so 24 ساعة gives 24.
                hourTimeInput.setText((cardType.getHourTime().equals("مفتوح")) ? "0" : cardType.getHourTime().toLowerCase().split(" ")[0].replace("ساعة", ""));
                stopReasonInput.setText(cardType.getStopReason());
                notesInput.setText(cardType.getNotes());
                // Without a router copy there is no rate limit, so both limits show 0 and both
                // unit spinners show K at index 0.
                if (cardType.cardTypeMikrotik == null) {
                    rateUploadLimitInput.setText("0");
                    rateDownloadLimitInput.setText("0");
                    rateUploadSpinner.setSelection(0);
                    rateUploadSpinner.setSelected(true);
                    rateDownloadSpinner.setSelection(0);
                    rateDownloadSpinner.setSelected(true);
                } else {
                    // rate_limit is read as upload/download: 512K/2M gives 512 with K for upload
                    // and 2 with M for download. An empty value shows 0 for both limits and sets
                    // the units to the text 0, which selects M. A non-empty value without a slash
                    // makes split("/")[1] throw, which lands in the catch at the end of onCreate
                    // and skips the remaining setup, button listeners included.
                    String mrt = cardType.cardTypeMikrotik.getRate_limit();
                    rateUploadLimitInput.setText((mrt.equals("")) ? "0" : mrt.toUpperCase().split("/")[0].replace("K", "").replace("M", ""));
                    rateUploadUnit = (mrt.equals("")) ? "0" : mrt.toUpperCase().split("/")[0].contains("K") ? "K" : "M";
                    rateUploadSpinner.setSelection((rateUploadUnit.toUpperCase().equals("K")) ? 0 : 1);
                    rateUploadSpinner.setSelected(true);
                    rateDownloadLimitInput.setText((mrt.equals("")) ? "0" : mrt.toUpperCase().split("/")[1].replace("K", "").replace("M", ""));
                    rateDownloadUnit = (mrt.equals("")) ? "0" : mrt.toUpperCase().split("/")[1].contains("K") ? "K" : "M";
                    rateDownloadSpinner.setSelection((rateDownloadUnit.toUpperCase().equals("K")) ? 0 : 1);
                    rateDownloadSpinner.setSelected(true);
                }
            }
            // Runs in both modes; in add mode it reads the default of the newly created CardType.
            hideCardPassCheck.setChecked(cardType.isHideCardPass());
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Only mobile and Wi-Fi connections in the CONNECTED state count as
                        // online; with neither, the handler shows a toast and does nothing else.
                        // The same check opens every button handler.
                        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            isInternet = true;
                        } else {
                            isInternet = false;
                        }
                        if (isInternet) {
                            // Checks run in this order and stop at the first failure, which shows
                            // a toast and focuses the field. sysT and sizeUnit come from spinner
                            // listeners, so they are empty only when nothing is selected.
                            if (cardTypeInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال إسم الباقة");
                                cardTypeInput.requestFocus();
                                return;
                            }
                            if (sysT.equals("")) {
                                showToast("عفواً ، قم بإختيـار نوع نظام الباقة");
                                sysTypeSpinner.requestFocus();
                                return;
                            }
                            if (amountInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـاالسعر الرسمي للباقة");
                                amountInput.requestFocus();
                                return;
                            }
                            if (dayInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال صلاحية الأيام");
                                dayInput.requestFocus();
                                return;
                            }
                            if (cardSizeInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال حجم التحميل");
                                cardSizeInput.requestFocus();
                                return;
                            }
                            if (sizeUnit.equals("")) {
                                showToast("عفواً ، قم بإختيـار نوع حجم التحميل");
                                sizeSpinner.requestFocus();
                                return;
                            }
                            if (hourTimeInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال صلاحية ساعات الباقة");
                                hourTimeInput.requestFocus();
                                return;
                            }
                            // The stop reason is required only while stopped and is cleared
                            // otherwise, so an active package never keeps an old reason.
                            if (stopCheck.isChecked()) {
                                if (stopReasonInput.getText().toString().trim().isEmpty()) {
                                    showToast("عفواً ، قم بإدخـال سبب التوقيف");
                                    stopReasonInput.requestFocus();
                                    return;
                                } else
                                    cardType.setStopReason(stopReasonInput.getText().toString().trim());
                            } else
                                cardType.setStopReason("");
                            // Form values are copied into the shared cardType before confirmation,
                            // and LoadJSONAddData reads the name, amount, notes and hide flag from
                            // there. A non-numeric amount makes parseDouble throw, and the catch
                            // below shows its message. Cost amount is always set equal to the
                            // amount.
                            cardType.setCardType(cardTypeInput.getText().toString().trim());
                            cardType.setAmount(Double.parseDouble(amountInput.getText().toString().trim()));
                            cardType.setCostAmount(cardType.getAmount());
                            // Days are stored with a d suffix, so 30 becomes 30d, matching what
                            // onCreate strips when refilling the form.
                            cardType.setCardLisence(dayInput.getText().toString().trim() + "d");
                            cardType.setCardSize(cardSizeInput.getText().toString().trim());
                            cardType.setHourTime(hourTimeInput.getText().toString().trim());
                            cardType.setStop((stopCheck.isChecked()) ? true : false);
                            cardType.setHideCardPass(hideCardPassCheck.isChecked());
                            cardType.setNotes((notesInput.getText().toString().isEmpty()) ? "" : notesInput.getText().toString().trim());
                            // The confirmation lists name, amount, hours, size with unit and days.
                            // Amount is a double, so 1000 prints as 1000.0; size and days come
                            // from the inputs, so 500 with MB prints as 500MB.
                            String msg = "هل تريد إضافة الباقة :\n"
                                    + cardType.getCardType()
                                    + "\n" + cardType.getAmount() + " ر.ي" + "\n"
                                    + cardType.getHourTime() + " ساعة" + "\n"
                                    + cardSizeInput.getText().toString().trim() + sizeUnit + "\n"
                                    + dayInput.getText().toString().trim() + " يوم"
                                    + "\nبالفعل؟";
                            // Action 1 runs LoadJSONAddData once confirmed.
                            showConfirmDialog(msg, true, 1);
                        } else {
                            showToast("تأكد من إتصالك بالإنترنت");
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            isInternet = true;
                        } else {
                            isInternet = false;
                        }
                        if (isInternet) {
                            // Same validation and copy steps as the add handler; only the
                            // confirmation message and the action number differ.
                            if (cardTypeInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال إسم الباقة");
                                cardTypeInput.requestFocus();
                                return;
                            }
                            if (sysT.equals("")) {
                                showToast("عفواً ، قم بإختيـار نوع نظام الباقة");
                                sysTypeSpinner.requestFocus();
                                return;
                            }
                            if (amountInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـاالسعر الرسمي للباقة");
                                amountInput.requestFocus();
                                return;
                            }
                            if (dayInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال صلاحية الأيام");
                                dayInput.requestFocus();
                                return;
                            }
                            if (cardSizeInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال حجم التحميل");
                                cardSizeInput.requestFocus();
                                return;
                            }
                            if (sizeUnit.equals("")) {
                                showToast("عفواً ، قم بإختيـار نوع حجم التحميل");
                                sizeSpinner.requestFocus();
                                return;
                            }
                            if (hourTimeInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال صلاحية ساعات الباقة");
                                hourTimeInput.requestFocus();
                                return;
                            }
                            if (stopCheck.isChecked()) {
                                if (stopReasonInput.getText().toString().trim().isEmpty()) {
                                    showToast("عفواً ، قم بإدخـال سبب التوقيف");
                                    stopReasonInput.requestFocus();
                                    return;
                                } else
                                    cardType.setStopReason(stopReasonInput.getText().toString().trim());
                            } else
                                cardType.setStopReason("");
                            cardType.setCardType(cardTypeInput.getText().toString().trim());
                            cardType.setAmount(Double.parseDouble(amountInput.getText().toString().trim()));
                            cardType.setCostAmount(cardType.getAmount());
                            cardType.setCardLisence(dayInput.getText().toString().trim() + "d");
                            cardType.setCardSize(cardSizeInput.getText().toString().trim());
                            cardType.setHourTime(hourTimeInput.getText().toString().trim());
                            cardType.setStop((stopCheck.isChecked()) ? true : false);
                            cardType.setHideCardPass(hideCardPassCheck.isChecked());
                            cardType.setNotes((notesInput.getText().toString().isEmpty()) ? "" : notesInput.getText().toString().trim());
                            // card_type keeps the name loaded in onCreate, so a renamed package
                            // shows both names; an unchanged name adds no second line.
                            String msg = "هل تريد تعديل الباقة :\n"
                                    + card_type + "\n"
                                    + ((card_type.equals(cardType.getCardType())) ? "" : "الإسم الجديد : " + cardType.getCardType() + "\n")
                                    + cardType.getAmount() + " ر.ي" + "\n"
                                    + cardType.getHourTime() + " ساعة" + "\n"
                                    + cardSizeInput.getText().toString().trim() + sizeUnit + "\n"
                                    + dayInput.getText().toString().trim() + " يوم"
                                    + "\nبالفعل؟";

                            // Action 2 updates the app record when the ID is above zero, otherwise
                            // only the router copy.
                            showConfirmDialog(msg, true, 2);
                        } else {
                            showToast("تأكد من إتصالك بالإنترنت");
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            isInternet = true;
                        } else {
                            isInternet = false;
                        }
                        if (isInternet) {
                            // Delete runs the full form validation and copies the values into
                            // cardType too, so it is refused while any required field is empty.
                            if (cardTypeInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال إسم الباقة");
                                cardTypeInput.requestFocus();
                                return;
                            }
                            if (sysT.equals("")) {
                                showToast("عفواً ، قم بإختيـار نوع نظام الباقة");
                                sysTypeSpinner.requestFocus();
                                return;
                            }
                            if (amountInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـاالسعر الرسمي للباقة");
                                amountInput.requestFocus();
                                return;
                            }
                            if (dayInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال صلاحية الأيام");
                                dayInput.requestFocus();
                                return;
                            }
                            if (cardSizeInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال حجم التحميل");
                                cardSizeInput.requestFocus();
                                return;
                            }
                            if (sizeUnit.equals("")) {
                                showToast("عفواً ، قم بإختيـار نوع حجم التحميل");
                                sizeSpinner.requestFocus();
                                return;
                            }
                            if (hourTimeInput.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال صلاحية ساعات الباقة");
                                hourTimeInput.requestFocus();
                                return;
                            }
                            if (stopCheck.isChecked()) {
                                if (stopReasonInput.getText().toString().trim().isEmpty()) {
                                    showToast("عفواً ، قم بإدخـال سبب التوقيف");
                                    stopReasonInput.requestFocus();
                                    return;
                                } else
                                    cardType.setStopReason(stopReasonInput.getText().toString().trim());
                            } else
                                cardType.setStopReason("");
                            cardType.setCardType(cardTypeInput.getText().toString().trim());
                            cardType.setAmount(Double.parseDouble(amountInput.getText().toString().trim()));
                            cardType.setCostAmount(cardType.getAmount());
                            cardType.setCardLisence(dayInput.getText().toString().trim() + "d");
                            cardType.setCardSize(cardSizeInput.getText().toString().trim());
                            cardType.setHourTime(hourTimeInput.getText().toString().trim());
                            cardType.setStop((stopCheck.isChecked()) ? true : false);
                            cardType.setHideCardPass(hideCardPassCheck.isChecked());
                            cardType.setNotes((notesInput.getText().toString().isEmpty()) ? "" : notesInput.getText().toString().trim());
                            String msg = "هل تريد حذف الباقة :\n"
                                    + cardType.getCardType() + "\n"
                                    + cardType.getAmount() + " ر.ي" + "\n"
                                    + cardType.getHourTime() + " ساعة" + "\n"
                                    + cardSizeInput.getText().toString().trim() + sizeUnit + "\n"
                                    + dayInput.getText().toString().trim() + " يوم"
                                    + "\nبالفعل؟";
                            // Action 3 deletes from the app when the ID is above zero, otherwise
                            // only from the router.
                            showConfirmDialog(msg, true, 3);
                        } else {
                            showToast("تأكد من إتصالك بالإنترنت");
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            groupPriceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            isInternet = true;
                        } else {
                            isInternet = false;
                        }
                        if (isInternet) {
                            // The package ID reaches the next screen through a static field, so it
                            // is set before startActivity.
                            Intent i = new Intent(context, ActivityCardAgentGroupPricing.class);
                            ActivityCardAgentGroupPricing.cardTypeID = cardType.getID();
                            startActivity(i);
                        } else {
                            showToast("تأكد من إتصالك بالإنترنت");
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            cardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            isInternet = true;
                        } else {
                            isInternet = false;
                        }
                        if (isInternet) {
                            Intent i = new Intent(context, ActivityCardAgentInfoCardInfo.class);
                            // The same cardType object is handed over by static reference, so
                            // changes made to it there are visible here.
                            ActivityCardAgentInfoCardInfo.cardType = cardType;
                            startActivity(i);
                        } else {
                            showToast("تأكد من إتصالك بالإنترنت");
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    @Override
    protected void onDestroy() {
        // Closes any open progress dialog before the activity's window goes away, so no dialog
        // outlives it.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Opens a title-less dialog with the progress layout and message. It replaces mDialog without
     * closing an earlier one, so a chained task runs hideProgress before the next onPreExecute
     * calls this.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        mDialog = new Dialog(context);
        // no title for the dialog
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        TextView txt = (TextView) mDialog.findViewById(R.id.progress_text);
        txt.setText(message);
        txt.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Reply rows and the JSONClass helper shared by all server tasks. jClass is created by the
     * first task that needs it and reused by the ones after it.
     */
    JSONArray jItem;
    JSONObject jItemObj;
    JSONClass jClass;

    /**
     * Removes the package from the app server. doInBackground only makes sure jClass exists; the
     * request is built and sent from onPostExecute through JSONClass.AnServerData, whose callback
     * parses the reply. On success it continues with the router delete when a router copy exists.
     */
    private class LoadJSONDelete extends AsyncTask<String, String, String> {
        String errMsg = null;
        JSONObject jObj = null;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            //  Create object to Progress
            pDialog = new ProgressDialog(context);
            //	Message for Progress Dialog
            pDialog.setMessage("جاري حـذف الباقة : " + cardType.getCardType() + "...");
            // Setting if dialog is cancelable or not
            pDialog.setCancelable(false);
            // Start Show Progress Dialog
            showProgress(context, "جاري حـذف الباقة : " + cardType.getCardType() + "...", false);
        }

        /**
         * Runs off the main thread and returns errMsg, which stays null unless creating JSONClass
         * threw. That value reaches onPostExecute as jsonResult.
         */
        protected String doInBackground(String... args) {
            try {
                if (jClass == null) {
                    jClass = new JSONClass(context);
                }
                return errMsg;
            } catch (Exception ex) {
                errMsg = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return errMsg;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String jsonResult) {
            try {
                errMsg = jsonResult;
                // Request fields: account and user info from MainActivity.user, the last reply ID
                // as pID, code, and the package ID, name and system type. The endpoint name DWCT
                // is appended to AnApp.anwar and is also the key the reply rows are read from.
                JSONObject jobRequest = new JSONObject();
                jobRequest.put("userID", "" + MainActivity.user.getAccountID());
                jobRequest.put("pID", mID);
                jobRequest.put("code", code);
                jobRequest.put("ID", cardType.getID());
                jobRequest.put("cardType", cardType.getCardType());
                jobRequest.put("sysType", sysT);
                jobRequest.put("userInfo", "" + MainActivity.user.getUserInfo());
                String urlLink = AnApp.anwar + "DWCT";
                jClass.AnServerData(Request.Method.POST, urlLink, jobRequest, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        errMsg = result;
                        try {
                            // The reply must be a JSON object whose DWCT value, read as text,
                            // parses as a JSON array of rows with ID and notes. Any other reply,
                            // such as a plain error page, raises JSONException and goes to the
                            // branch below.
                            jObj = new JSONObject(errMsg);
                            jItem = new JSONArray();
                            jItem = new JSONArray(jObj.getString("DWCT"));
                        } catch (JSONException je) {
                            try {
                                // A non-JSON reply containing the unauthorized marker sends the
                                // user to login; any other shows a retry toast, appending the
                                // reply text unless it contains MainActivity.url. Both progress
                                // dialogs are then closed and the callback stops.
                                if (errMsg.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" + ((errMsg.toString().contains(MainActivity.url)) ? "" : "\n" + errMsg));
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                            } catch (Exception ex) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception ex) {
                            showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            return;
                        }
                        try {
                            // Each row overwrites mID and notes, so the last row decides the
                            // outcome. An empty array leaves the values from the previous request
                            // in place.
                            success = jItem.length();
                            // looping through all returned rows
                            for (int l = 0; l < jItem.length(); l++) {
                                jItemObj = jItem.getJSONObject(l);

                                mID = jItemObj.getLong("ID");
                                notes = jItemObj.getString("notes");
                            }
                            hideProgress();
                            // The unauthorized marker is checked again here because such a reply
                            // can also parse as JSON.
                            if (errMsg.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            // Dismiss the progress dialog
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // Failure means mID not above zero and notes without the success
                            // marker: notes are shown in a dialog and no router step runs.
                            // Otherwise ActivityCardAgentInfo.isEdited is set so the list screen
                            // knows its data changed.
                            if (mID <= 0 && !notes.toString().contains("بنجاح")) {
                                showAlertDialog(notes);
                                return;
                            } else {
                                showToast(notes);
                                ActivityCardAgentInfo.isEdited = true;
                            }
                            // Router removal runs only when a router copy exists; UM uses the User
                            // Manager task and every other sysT the hotspot one. Without a router
                            // copy the activity stays open after the app delete.
                            if (cardType.cardTypeMikrotik != null) {
                                if (sysT.equals("UM"))
                                    new LoadJSONDataMikDeleteUM().execute("");
                                else
                                    new LoadJSONDataMikDeleteHS().execute("");
                            }
                        } catch (Exception ex) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }

    /**
     * Same flow as LoadJSONDelete against the UWCT endpoint, but sends the full set of form
     * values. On success it chains to the router update when a router copy exists.
     */
    private class LoadJSONUpdate extends AsyncTask<String, String, String> {
        String errMsg = null;
        JSONObject jObj = null;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            //  Create object to Progress
            pDialog = new ProgressDialog(context);
            //	Message for Progress Dialog
            pDialog.setMessage("جاري تعديل الباقة : " + cardType.getCardType() + "...");
            // Setting if dialog is cancelable or not
            pDialog.setCancelable(false);
            // Start Show Progress Dialog
            showProgress(context, "جاري تعديل الباقة : " + cardType.getCardType() + "...", false);
        }

        protected String doInBackground(String... args) {
            try {
                if (jClass == null) {
                    jClass = new JSONClass(context);
                }
                return errMsg;
            } catch (Exception ex) {
                errMsg = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return errMsg;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String jsonResult) {
            try {
                errMsg = jsonResult;
                JSONObject jobRequest = new JSONObject();
                jobRequest.put("userID", "" + MainActivity.user.getAccountID());
                jobRequest.put("pID", mID);
                jobRequest.put("code", code);
                jobRequest.put("ID", cardType.getID());
                jobRequest.put("cardType", cardType.getCardType());
                jobRequest.put("sysType", sysT);
                // cardLisence, cardSize and hourTime are rebuilt from the inputs with their units:
                // 30 days, 500 with MB and 24 hours give 30d, 500MB and 24h. Of the server tasks
                // only this one sends the stop flag and reason.
                jobRequest.put("cardLisence", dayInput.getText().toString().trim() + "d");
                jobRequest.put("costAmount", cardType.getAmount());
                jobRequest.put("amount", cardType.getAmount());
                jobRequest.put("cardSize", cardSizeInput.getText().toString().trim() + sizeUnit);
                jobRequest.put("hourTime", hourTimeInput.getText().toString().trim() + "h");
                jobRequest.put("isStop", (cardType.isStop()));
                jobRequest.put("stopReason", cardType.getStopReason());
                jobRequest.put("notes", cardType.getNotes());
                jobRequest.put("hideCardPass", (cardType.isHideCardPass()));
                jobRequest.put("userInfo", "" + MainActivity.user.getUserInfo());
                String urlLink = AnApp.anwar + "UWCT";
                jClass.AnServerData(Request.Method.POST, urlLink, jobRequest, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        errMsg = result;
                        try {
                            jObj = new JSONObject(errMsg);
                            jItem = new JSONArray();
                            // Reply rows are read from the key matching the endpoint name, UWCT.
                            jItem = new JSONArray(jObj.getString("UWCT"));
                        } catch (JSONException je) {
                            try {
                                if (errMsg.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" + ((errMsg.toString().contains(MainActivity.url)) ? "" : "\n" + errMsg));
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                            } catch (Exception ex) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception ex) {
                            showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            return;
                        }
                        try {
                            success = jItem.length();
                            // looping through all returned rows
                            for (int l = 0; l < jItem.length(); l++) {
                                jItemObj = jItem.getJSONObject(l);

                                mID = jItemObj.getLong("ID");
                                notes = jItemObj.getString("notes");
                            }
                            hideProgress();
                            if (errMsg.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            // Dismiss the progress dialog
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // Same success rule as the delete task: a positive ID or notes
                            // containing the success marker.
                            if (mID <= 0 && !notes.toString().contains("بنجاح")) {
                                showAlertDialog(notes);
                                return;
                            } else {
                                showToast(notes);
                                ActivityCardAgentInfo.isEdited = true;
                            }
                            // The router copy is updated only when one exists; without it the
                            // activity stays open after the app update.
                            if (cardType.cardTypeMikrotik != null) {
                                if (sysT.equals("UM"))
                                    new LoadJSONDataMikUpdateUM().execute("");
                                else
                                    new LoadJSONDataMikUpdateHS().execute("");
                            }
                        } catch (Exception ex) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }

    /**
     * Inserts the package on the server through the IWCT endpoint with the same reply handling as
     * the other server tasks. No package ID is sent, since the record does not exist yet.
     */
    private class LoadJSONAddData extends AsyncTask<String, String, String> {
        String errMsg = null;
        JSONObject jObj = null;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            //  Create object to Progress
            pDialog = new ProgressDialog(context);
            //	Message for Progress Dialog
            pDialog.setMessage("جاري إضافة الباقة : " + cardType.getCardType() + "...");
            // Setting if dialog is cancelable or not
            pDialog.setCancelable(false);
            // Start Show Progress Dialog
            showProgress(context, "جاري إضافة الباقة : " + cardType.getCardType() + "...", false);
        }

        protected String doInBackground(String... args) {
            try {
                if (jClass == null) {
                    jClass = new JSONClass(context);
                }
                return errMsg;
            } catch (Exception ex) {
                errMsg = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return errMsg;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String jsonResult) {
            try {
                errMsg = jsonResult;
                // Fields come from cardType, filled by the add handler, and from the inputs with
                // their units appended; the stop flag and reason are not part of an insert.
                JSONObject jobRequest = new JSONObject();
                jobRequest.put("userID", "" + MainActivity.user.getAccountID());
                jobRequest.put("pID", mID);
                jobRequest.put("code", code);
                jobRequest.put("cardType", cardType.getCardType());
                jobRequest.put("sysType", sysT);
                jobRequest.put("cardLisence", dayInput.getText().toString().trim() + "d");
                jobRequest.put("costAmount", cardType.getAmount());
                jobRequest.put("amount", cardType.getAmount());
                jobRequest.put("cardSize", cardSizeInput.getText().toString().trim() + sizeUnit);
                jobRequest.put("hourTime", hourTimeInput.getText().toString().trim() + "h");
                jobRequest.put("notes", cardType.getNotes());
                jobRequest.put("hideCardPass", (cardType.isHideCardPass()));
                jobRequest.put("userInfo", "" + MainActivity.user.getUserInfo());
                String urlLink = AnApp.anwar + "IWCT";
                jClass.AnServerData(Request.Method.POST, urlLink, jobRequest, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        errMsg = result;
                        try {
                            jObj = new JSONObject(errMsg);
                            jItem = new JSONArray();
                            jItem = new JSONArray(jObj.getString("IWCT"));
                        } catch (JSONException je) {
                            try {
                                if (errMsg.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" + ((errMsg.toString().contains(MainActivity.url)) ? "" : "\n" + errMsg));
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                            } catch (Exception ex) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception ex) {
                            showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            return;
                        }
                        try {
                            success = jItem.length();
                            // looping through all returned rows
                            for (int l = 0; l < jItem.length(); l++) {
                                jItemObj = jItem.getJSONObject(l);

                                mID = jItemObj.getLong("ID");
                                notes = jItemObj.getString("notes");
                            }
                            hideProgress();
                            if (errMsg.contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return;
                            }
                            // Dismiss the progress dialog
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            if (mID <= 0 && !notes.toString().contains("بنجاح")) {
                                showAlertDialog(notes);
                                return;
                            } else {
                                showToast(notes);
                                ActivityCardAgentInfo.isEdited = true;
                            }
                            // The router profile is created only in add mode. Adding a router-only
                            // package into the app, where isAdd is false, leaves the router
                            // untouched and keeps the activity open.
                            if (isAdd) {
                                if (sysT.equals("UM"))
                                    new LoadJSONDataMikAddUM().execute("");
                                else
                                    new LoadJSONDataMikAddHS().execute("");
                            }
                        } catch (Exception ex) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }

    /**
     * Creates a hotspot user profile on the router. doInBackground returns a message string that
     * onPostExecute shows and checks for the success marker.
     */
    private class LoadJSONDataMikAddHS extends AsyncTask<String, String, String> {
        String errMsg = null;
        List<Map<String, String>> lines = null;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            //  Create object to Progress
            pDialog = new ProgressDialog(context);
            //	Message for Progress Dialog
            pDialog.setMessage("جاري إضافة الباقة : " + cardType.getCardType() + " في لميكروتيك...");
            // Setting if dialog is cancelable or not
            pDialog.setCancelable(false);
            // Start Show Progress Dialog
            showProgress(context, "جاري إضافة الباقة : " + cardType.getCardType() + " في لميكروتيك...", false);
        }

        protected String doInBackground(String... args) {
            String result = "";
            ApiConnection connection = null;
            try {
                // Settings come from AnAppMikrotik; a non-numeric Port throws
                // NumberFormatException, which ends in the catch below and returns only the
                // exception text.
                connection = ApiConnection.connect(SocketFactory.getDefault(), AnAppMikrotik.IP, Integer.parseInt(AnAppMikrotik.Port), 45000); // connect to router with a 45000 ms timeout
                connection.login(AnAppMikrotik.UserName, AnAppMikrotik.Password);// to login to router
                if (connection.isConnected()) {
                    Integer cSize = Integer.parseInt(cardSizeInput.getText().toString().trim());
                    // rate-limit is added only when both limits are non-empty and non-zero: 512
                    // with K and 2 with M give rate-limit=512k/2m. The name and shared-users
                    // values are quoted.
                    lines = connection.execute("/ip/hotspot/user/profile/add "
                            + " name=\"" + cardType.getCardType() + "\" " +
                            ((!rateUploadLimitInput.getText().toString().trim().equals("") && !rateDownloadLimitInput.getText().toString().trim().equals("") && !rateUploadLimitInput.getText().toString().trim().equals("0") && !rateDownloadLimitInput.getText().toString().trim().equals("0")) ? " rate-limit=" + rateUploadLimitInput.getText().toString().trim() + rateUploadUnit.toLowerCase() + "/" + rateDownloadLimitInput.getText().toString().trim() + rateDownloadUnit.toLowerCase() : "")
                            + " shared-users=\"" + sharedUser + "\""
                    );
                    // Set only after execute returns, so an exception from the router leaves
                    // result holding just the exception text and no success marker.
                    result = "تم إضافة الباقة الجديدة : " + cardType.getCardType() + " في الميكروتيك بنجاح";

                    for (Map<String, String> line : lines) {
                    }

                    connection.close();
                } else {
                    result = "لم يتم الإتصال بالميكروتيك\nيرجى التأكد من العنوان أو المستخدم وكلمة السر";
                }
            } catch (Exception ex) {
                try {
                    result += "\n Exception Mikrotik :\n" + ex.getMessage();
                } catch (Exception err) {
                    errMsg = "There's an error, that's all I know right now.. :\n" + err.getMessage();
                }
            } finally {
                // Closes the connection if the try block left it open after an exception; errors
                // while closing are ignored.
                try {
                    if (connection != null && connection.isConnected())
                        connection.close();
                } catch (Exception e) {
                }
            }
            return result;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String args) {
            try {
                // Closes the progress dialog, shows the message and finishes the activity only
                // when it contains the success marker, so a failure leaves the form open for
                // another try.
                errMsg = args;
                hideProgress();
                showToast(errMsg);
                if (errMsg.contains("بنجاح")) {
                    finish();
                }
            } catch (Exception ex) {
                // Dismiss the progress dialog
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }

    /**
     * Creates a User Manager profile and its limitation on the router and links the two, reporting
     * through a message string in the same way as the hotspot add task.
     */
    private class LoadJSONDataMikAddUM extends AsyncTask<String, String, String> {
        String errMsg = null;
        List<Map<String, String>> lines = null;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            //  Create object to Progress
            pDialog = new ProgressDialog(context);
            //	Message for Progress Dialog
            pDialog.setMessage("جاري إضافة الباقة : " + cardType.getCardType() + " في لميكروتيك...");
            // Setting if dialog is cancelable or not
            pDialog.setCancelable(false);
            // Start Show Progress Dialog
            showProgress(context, "جاري إضافة الباقة : " + cardType.getCardType() + " في لميكروتيك...", false);
        }

        protected String doInBackground(String... args) {
            String result = "";
            ApiConnection connection = null;
            try {
                connection = ApiConnection.connect(SocketFactory.getDefault(), AnAppMikrotik.IP, Integer.parseInt(AnAppMikrotik.Port), 45000); // connect to router with a 45000 ms timeout
                connection.login(AnAppMikrotik.UserName, AnAppMikrotik.Password);// to login to router
                if (connection.isConnected()) {
                    Integer cSize = Integer.parseInt(cardSizeInput.getText().toString().trim());
                    // Creates the profile first: validity from days (30 gives validity=30d), price
                    // as the double's text (1000.0), usage starting at logon, owned by
                    // AnAppMikrotik.UserManagerAdminName.
                    lines = connection.execute("/tool/user-manager/profile/add"
                            + " owner=" + AnAppMikrotik.UserManagerAdminName
                            + " name=\"" + cardType.getCardType() + "\"" +
                            " name-for-users=\"" + cardType.getCardType() + "\""
                            + " validity=" + dayInput.getText().toString().trim() + "d"
                            + " price=" + cardType.getAmount()
                            + " override-shared-users=\"" + sharedUser + "\""
                            + " starts-at=logon"
                    );
                    // transfer-limit is in bytes: 500 MB gives 500*1024*1024 = 524288000 and 5 GB
                    // gives 5*1024^3 = 5368709120. The 1024L keeps the product in long arithmetic;
                    // in int, 2 GB and above would overflow.
                    lines = connection.execute("/tool/user-manager/profile/limitation/add"
                            + " owner=" + AnAppMikrotik.UserManagerAdminName
                            + " name=\"" + cardType.getCardType() + "\"" +
                            " uptime-limit=" + hourTimeInput.getText().toString().trim() + "h"
                            + " transfer-limit=" + ((sizeUnit.toUpperCase().equals("MB")) ? cSize * 1024L * 1024 : cSize * 1024L * 1024 * 1024) + ""
                    );
                    // Links profile and limitation by name, so it runs after the two commands that
                    // create them.
                    lines = connection.execute("/tool/user-manager/profile/profile-limitation/add"
                            + " profile=\"" + cardType.getCardType() + "\""
                            + " limitation=\"" + cardType.getCardType() + "\""
                    );
                    result = "تم إضافة الباقة الجديدة : " + cardType.getCardType() + " في الميكروتيك بنجاح";

                    for (Map<String, String> line : lines) {
                    }

                    connection.close();
                } else {
                    result = "لم يتم الإتصال بالميكروتيك\nيرجى التأكد من العنوان أو المستخدم وكلمة السر";
                }
            } catch (Exception ex) {
                try {
                    // The exception text is appended to the empty result, so it carries no success
                    // marker and the activity stays open.
                    result += "\n Exception Mikrotik :\n" + ex.getMessage();
                } catch (Exception err) {
                    errMsg = "There's an error, that's all I know right now.. :\n" + err.getMessage();
                }
            } finally {
                try {
                    if (connection != null && connection.isConnected())
                        connection.close();
                } catch (Exception e) {
                }
            }
            return result;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String args) {
            try {
                errMsg = args;
                hideProgress();
                showToast(errMsg);
                if (errMsg.contains("بنجاح")) {
                    finish();
                }
            } catch (Exception ex) {
                // Dismiss the progress dialog
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }

    /**
     * Removes the hotspot profile using the router id held in cardTypeMikrotik. With no router
     * copy, reading that id throws and the exception text becomes the message.
     */
    private class LoadJSONDataMikDeleteHS extends AsyncTask<String, String, String> {
        String errMsg = null;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            //  Create object to Progress
            pDialog = new ProgressDialog(context);
            //	Message for Progress Dialog
            pDialog.setMessage("جاري حـذف الباقة : " + cardType.getCardType() + " من الميكروتيك...");
            // Setting if dialog is cancelable or not
            pDialog.setCancelable(false);
            // Start Show Progress Dialog
            showProgress(context, "جاري حـذف الباقة : " + cardType.getCardType() + " من الميكروتيك...", false);
        }

        protected String doInBackground(String... args) {
            String result = "";
            ApiConnection connection = null;
            try {
                connection = ApiConnection.connect(SocketFactory.getDefault(), AnAppMikrotik.IP, Integer.parseInt(AnAppMikrotik.Port), 45000); // connect to router with a 45000 ms timeout
                connection.login(AnAppMikrotik.UserName, AnAppMikrotik.Password);// to login to router
                if (connection.isConnected()) {
                    connection.execute("/ip/hotspot/user/profile/remove "
                            + " numbers=" + cardType.cardTypeMikrotik.getId() + ""
                    );
                    result = "تم حـذف بيانات الباقة : " + cardType.getCardType() + " من الميكروتيك بنجاح";

                    connection.close();
                } else {
                    result = "لم يتم الإتصال بالميكروتيك\nيرجى التأكد من العنوان أو المستخدم وكلمة السر";
                }
            } catch (Exception ex) {
                try {
                    // Replaces result with the exception text; it carries the success marker only
                    // if the exception message happens to contain it, so the form normally stays
                    // open.
                    result = "Exception Mikrotik :\n" + ex.getMessage();
                } catch (Exception err) {
                    errMsg = "There's an error, that's all I know right now.. :\n" + err.getMessage();
                }
            } finally {
                try {
                    if (connection != null && connection.isConnected())
                        connection.close();
                } catch (Exception e) {
                }
            }
            return result;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String args) {
            try {
                errMsg = args;
                hideProgress();
                showToast(errMsg);
                if (errMsg.contains("بنجاح")) {
                    finish();
                }
            } catch (Exception ex) {
                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                // Dismiss the progress dialog
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
            }
        }
    }

    /**
     * Removes a User Manager profile and its limitation from the router, each by its own id from
     * cardTypeMikrotik, and reports through a message string.
     */
    private class LoadJSONDataMikDeleteUM extends AsyncTask<String, String, String> {
        String errMsg = null;
        List<Map<String, String>> lines = null;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            //  Create object to Progress
            pDialog = new ProgressDialog(context);
            //	Message for Progress Dialog
            pDialog.setMessage("جاري حـذف الباقة : " + cardType.getCardType() + " من الميكروتيك...");
            // Setting if dialog is cancelable or not
            pDialog.setCancelable(false);
            // Start Show Progress Dialog
            showProgress(context, "جاري حـذف الباقة : " + cardType.getCardType() + " من الميكروتيك...", false);
        }

        protected String doInBackground(String... args) {
            String result = "";
            ApiConnection connection = null;
            try {
                connection = ApiConnection.connect(SocketFactory.getDefault(), AnAppMikrotik.IP, Integer.parseInt(AnAppMikrotik.Port), 45000); // connect to router with a 45000 ms timeout
                connection.login(AnAppMikrotik.UserName, AnAppMikrotik.Password);// to login to router
                if (connection.isConnected()) {
                    // The limitation is removed first, then the profile.
                    lines = connection.execute("/tool/user-manager/profile/limitation/remove"
                            + " numbers=" + cardType.cardTypeMikrotik.getId_Limitition() + ""
                    );
                    lines = connection.execute("/tool/user-manager/profile/remove"
                            + " numbers=" + cardType.cardTypeMikrotik.getId() + ""
                    );
                    result = "تم حـذف بيانات الباقة : " + cardType.getCardType() + " من الميكروتيك بنجاح";

                    // append the router's reply to the message
                    for (Map<String, String> line : lines) {
                        // Only the reply of the profile removal is appended, because each execute
                        // reassigns lines.
                        result += line.toString();
                    }

                    connection.close();
                } else {
                    result = "لم يتم الإتصال بالميكروتيك\nيرجى التأكد من العنوان أو المستخدم وكلمة السر";
                }
            } catch (Exception ex) {
                try {
                    result = "Exception Mikrotik :\n" + ex.getMessage();
                } catch (Exception err) {
                    errMsg = "There's an error, that's all I know right now.. :\n" + err.getMessage();
                }
            } finally {
                try {
                    if (connection != null && connection.isConnected())
                        connection.close();
                } catch (Exception e) {
                }
            }
            return result;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String args) {
            try {
                errMsg = args;
                hideProgress();
                showToast(errMsg);
                if (errMsg.contains("بنجاح")) {
                    finish();
                }
            } catch (Exception ex) {
                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                // Dismiss the progress dialog
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
            }
        }
    }

    /**
     * Updates an existing hotspot profile on the router with the form's shared users, rate limit
     * and name.
     */
    private class LoadJSONDataMikUpdateHS extends AsyncTask<String, String, String> {
        String errMsg = null;
        List<Map<String, String>> lines = null;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            //  Create object to Progress
            pDialog = new ProgressDialog(context);
            //	Message for Progress Dialog
            pDialog.setMessage("جاري تعديل الباقة : " + cardType.getCardType() + " في الميكروتيك...");
            // Setting if dialog is cancelable or not
            pDialog.setCancelable(false);
            // Start Show Progress Dialog
            showProgress(context, "جاري تعديل الباقة : " + cardType.getCardType() + " في الميكروتيك...", false);
        }

        protected String doInBackground(String... args) {
            String result = "";
            ApiConnection connection = null;
            try {
                connection = ApiConnection.connect(SocketFactory.getDefault(), AnAppMikrotik.IP, Integer.parseInt(AnAppMikrotik.Port), 45000); // connect to router with a 45000 ms timeout
                connection.login(AnAppMikrotik.UserName, AnAppMikrotik.Password);// to login to router
                if (connection.isConnected()) {
                    // the profile is updated directly by its router id
                    lines = connection.execute("/ip/hotspot/user/profile/set"
                            + " shared-users=\"" + sharedUser + "\""
                            + ((!rateUploadLimitInput.getText().toString().trim().equals("") && !rateDownloadLimitInput.getText().toString().trim().equals("") && !rateUploadLimitInput.getText().toString().trim().equals("0") && !rateDownloadLimitInput.getText().toString().trim().equals("0")) ? " rate-limit=" + rateUploadLimitInput.getText().toString().trim() + rateUploadUnit.toLowerCase() + "/" + rateDownloadLimitInput.getText().toString().trim() + rateDownloadUnit.toLowerCase() : "")
                            + " name=\"" + cardType.getCardType() + "\""
                            + " numbers=" + cardType.cardTypeMikrotik.getId() + ""
                    );
                    result = "تم تعديل بيانات الباقة في الميكروتيك بنجاح";
                    connection.close();
                } else {
                    result = "لم يتم الإتصال بالميكروتيك\nيرجى التأكد من العنوان أو المستخدم وكلمة السر";
                }
            } catch (Exception ex) {
                try {
                    // Appended to an empty result, since the success text is set only after
                    // execute returns.
                    result += "\nException Mikrotik :\n" + ex.getMessage();
                } catch (Exception err) {
                    errMsg = "\n There's an error, that's all I know right now.. :\n" + err.getMessage();
                }
            } finally {
                try {
                    if (connection != null && connection.isConnected())
                        connection.close();
                } catch (Exception e) {
                }
            }
            return result;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String args) {
            try {
                errMsg = args;
                hideProgress();
                showToast(errMsg);
                if (errMsg.contains("بنجاح")) {
                    finish();
                }
            } catch (Exception ex) {
                // Dismiss the progress dialog
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }

    /**
     * Updates an existing User Manager limitation and profile on the router from the form values.
     */
    private class LoadJSONDataMikUpdateUM extends AsyncTask<String, String, String> {
        String errMsg = null;
        List<Map<String, String>> lines = null;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            //  Create object to Progress
            pDialog = new ProgressDialog(context);
            //	Message for Progress Dialog
            pDialog.setMessage("جاري تعديل الباقة : " + cardType.getCardType() + " في الميكروتيك...");
            // Setting if dialog is cancelable or not
            pDialog.setCancelable(false);
            // Start Show Progress Dialog
            showProgress(context, "جاري تعديل الباقة : " + cardType.getCardType() + " في الميكروتيك...", false);
        }

        protected String doInBackground(String... args) {
            String result = "";
            ApiConnection connection = null;
            try {
                connection = ApiConnection.connect(SocketFactory.getDefault(), AnAppMikrotik.IP, Integer.parseInt(AnAppMikrotik.Port), 45000); // connect to router with a 45000 ms timeout
                connection.login(AnAppMikrotik.UserName, AnAppMikrotik.Password);// to login to router
                if (connection.isConnected()) {
                    Integer cSize = Integer.parseInt(cardSizeInput.getText().toString().trim());
                    // Updates the limitation chosen by numbers, renaming it to the form's name and
                    // applying hours and bytes computed as in the add task, so 500 MB gives
                    // 524288000.
                    lines = connection.execute("/tool/user-manager/profile/limitation/set "
                            + "name=\"" + cardTypeInput.getText().toString().trim().toString() + "\""
                            + " uptime-limit=" + hourTimeInput.getText().toString().trim() + "h"
                            + " transfer-limit=" + ((sizeUnit.toUpperCase().equals("MB")) ? cSize * 1024L * 1024 : cSize * 1024L * 1024 * 1024) + ""
                            + " numbers=" + cardType.cardTypeMikrotik.getId_Limitition() + ""
                    );
                    // Then updates the profile by its id with name, validity, price and shared
                    // users. The name comes straight from the input field, the same text the
                    // handler copied into cardType.
                    lines = connection.execute("/tool/user-manager/profile/set"
                            + " owner=" + AnAppMikrotik.UserManagerAdminName
                            + " name=\"" + cardTypeInput.getText().toString().trim().toString() + "\""
                            + "  validity=" + dayInput.getText().toString().trim() + "d"
                            + " price=" + cardType.getAmount()
                            + " override-shared-users=\"" + sharedUser + "\""
                            + " numbers=" + cardType.cardTypeMikrotik.getId() + ""
                    );
                    result = "تم تعديل بيانات الباقة : " + cardType.getCardType() + " في الميكروتيك بنجاح";

                    // append the router's reply to the message
                    for (Map<String, String> line : lines) {
                        // Only the profile command's reply remains in lines, so only it is
                        // appended.
                        result += line.toString();
                    }

                    connection.close();
                } else {
                    result = "لم يتم الإتصال بالميكروتيك\nيرجى التأكد من العنوان أو المستخدم وكلمة السر";
                }
            } catch (Exception ex) {
                try {
                    result = "Exception Mikrotik :\n" + ex.getMessage();
                } catch (Exception err) {
                    errMsg = "There's an error, that's all I know right now.. :\n" + err.getMessage();
                }
            } finally {
                try {
                    if (connection != null && connection.isConnected())
                        connection.close();
                } catch (Exception e) {
                }
            }
            return result;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(final String args) {
            try {
                // As in the other router tasks, only a message containing the success marker
                // finishes the activity.
                errMsg = args;
                hideProgress();
                showToast(errMsg);
                if (errMsg.contains("بنجاح")) {
                    finish();
                }
            } catch (Exception ex) {
                // Dismiss the progress dialog
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }
}
