/*
 * Edits per-group card-type prices: it loads groups, card types and one group's price list from a
 * remote service, and adds, updates or deletes a group's price for a card type. Each request is an
 * AsyncTask whose onPreExecute shows a progress overlay and whose onPostExecute posts a JSON body
 * through serverClient and handles the reply in a callback. Choosing a group runs loadPrices, and
 * a finished price load fetches card types when none are cached. Buttons and tasks read the
 * current choice from selectedGroup, selectedCardType and selectedPrice; groups and card types
 * live in static fields.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranolin.wifiyemenapp.fragments.CardTypeListArray;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardAgentGroupPricing extends AppCompatActivity {
    /**
     * Scratch slots written by every task callback: each reply replaces resultArray with the array
     * under that endpoint's key, and the loops walk it through currentItem, so their contents
     * belong to whichever reply was parsed last.
     */
    JSONObject currentItem;
    JSONArray resultArray;
    ActionBar actionBar;
    TextView titleText;
    ImageView backIcon, reloadIcon, searchIcon;
    AutoCompleteTextView searchInput;
    Context context;
    Spinner groupSpinner;
    ImageView groupRefreshIcon;
    /**
     * The progress overlay: showProgress creates mDialog and shows the shimmer placeholder in
     * place of the price list, and hideProgress dismisses the dialog, nulls mDialog and restores
     * the list, so calling hideProgress twice does no harm.
     */
    private Dialog mDialog;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Group picked in groupSpinner, set by its listener, by the restore loops in onCreate and the
     * group task, or to the first group when no groupID is remembered. Every request that names a
     * group reads it, and LoadJSONData's onPreExecute dereferences it, so while it is null
     * loadPrices ends in a toast.
     */
    Group selectedGroup;

    /**
     * Card type picked in cardTypeSpinner; add sends its ID and name, while update and delete only
     * require it to be non-null and send selectedPrice's card type instead.
     */
    CardType selectedCardType;

    EditText costAmountText;
    /**
     * Created in the onPreExecute of the add, update, delete and price-load tasks; their reply
     * handlers dismiss it only when isShowing reports it on screen. The group and card-type tasks
     * do not touch it.
     */
    private ProgressDialog pDialog;
    EditText amountText;
    /**
     * Only add or the update and delete pair is visible at once: loadPrices shows add alone, and a
     * tapped price row shows update and delete instead.
     */
    Button addButton;
    Button updateButton;
    Button deleteButton;
    ListView priceList;
    /**
     * Shows the number of price rows; the price and card-type loads set it to 0 when their
     * requests fail.
     */
    TextView countText;
    CardTypeInfoGroupPricingList groupPricingAdapter;
    /**
     * The price row being edited, taken from priceItems when a row is tapped; null means add mode.
     * loadPrices, onCreate and the card-type load reset it to null, and the add button puts a
     * fresh CardType here to carry the typed amounts.
     */
    CardType selectedPrice;
    /**
     * Rows of the current group's price list, rebuilt by LoadJSONData; a tapped row's position
     * indexes this list, and the search matcher walks it in the same order.
     */
    ArrayList<CardType> priceItems;
    /**
     * Gate read by the group and card-type refresh icons; the group task's error paths set it to
     * false.
     */
    boolean isLoading = false;
    /**
     * Last string picked from the search drop-down, kept after autCLickedName returns.
     */
    String selectedText = "";
    /**
     * Posts every request through AnServerData. It is created at the end of onCreate and replaced
     * by a new instance in each group and card-type load, while the add, update and delete tasks
     * only create one if it is missing and LoadJSONData uses it as it is.
     */
    JSONClass serverClient;
    boolean isConnected = false;
    /**
     * Both go into every request body, code as "code" and lastId as "pID". This class never
     * assigns code, and lastId only changes from add, update and delete replies: after an update
     * reply whose last item has ID 12, the next price load sends pID 12.
     */
    long code = -1, lastId = -1;
    /**
     * Item count of the latest reply array, set by every task; the price load also shows it in
     * countText.
     */
    private int success = 0;
    /**
     * Notes text of the last item in the latest add, update or delete reply, or the generic error
     * text when that reply array is empty.
     */
    String notes = "";
    boolean isToggled = false;
    /**
     * True only while the price-row click handler runs, then reset in its finally block; the
     * card-type listener copies the amounts from selectedPrice when it sees this set.
     */
    boolean isEditing = false;
    String title = "";
    Boolean isSearchOpen = false;
    /**
     * Static IDs of the group and card type to reselect after their lists are rebuilt; the
     * card-type and group loads treat zero or below as nothing remembered. This class reads them
     * but never assigns them.
     */
    public static long cardTypeID = -1, groupID = -1;
    /**
     * Static adapters, rebuilt whenever their lists are replaced or rebound to a spinner.
     */
    public static GroupList adapterGList;
    public static CardTypeListArray adapterTList;
    /**
     * Static so the group list outlives this instance: onCreate shows it at once when it is set
     * instead of fetching, and LoadJSONDataGroup replaces it with a new list each time it
     * succeeds.
     */
    public static ArrayList<Group> lstG;
    // CardType Spinner
    static Spinner cardTypeSpinner;
    /**
     * Static card-type list. While it is null a finished price load fetches it, otherwise the
     * price load rebinds it to a fresh adapter; the spinner listener and the row-click handler
     * index into it by position and by ID.
     */
    public static ArrayList<CardType> lstCardType;
    static ImageView cardRefreshIcon;


    /**
     * Scrolls the price list to the row whose label matches the picked suggestion. The label is
     * the card type, a space and the amount formatted without decimals with commas removed, so it
     * matches only when GetCardTypeListName builds its strings the same way. For example, if
     * doubleToStringNoDecimal gives "1,500" for card type "A", the key is "A 1500". The first
     * match wins, and no match leaves the list where it is.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            selectedText = parent.getItemAtPosition(position).toString();
            for (int i = 0; i < priceItems.size(); i++) {
                if (selectedText.equals(priceItems.get(i).getCardType() + " " + priceItems.get(i).doubleToStringNoDecimal(priceItems.get(i).getAmount()).replace(",", ""))) {
                    // These calls mark and scroll to the row only; selectedPrice is not set, so
                    // the form and buttons stay as they were.
                    priceList.setItemsCanFocus(true);
                    priceList.setSelection(i);
                    priceList.setSelected(true);
                    break;
                }
            }

        }
    };

    // AlertDialog object
    AlertDialog alertDialog = null;

    /**
     * Replaces the action bar with a custom search layout and stores its views in fields that
     * onCreate wires afterwards, so it must run before those listeners are set. isReload and
     * isSearch show or hide the reload and search icons; any failure is only shown as a toast and
     * can leave some of those view fields null.
     */
    void setupSearchBar(Boolean isReload, Boolean isSearch) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView) v.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchInput = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backIcon = (ImageView) v.findViewById(R.id.imgB);
            reloadIcon = (ImageView) v.findViewById(R.id.imgR);
            searchIcon = (ImageView) v.findViewById(R.id.imgSearch);
            reloadIcon.setVisibility(isReload ? View.VISIBLE : View.GONE);
            searchIcon.setVisibility(isSearch ? View.VISIBLE : View.GONE);
            // All three icons are tinted with the white colour resource using SRC_ATOP, which
            // keeps each icon's shape and replaces its colour.
            int color = context.getResources().getColor(R.color.white);
            backIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            reloadIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // Toggles between title and search field: opening swaps in the close icon, hides the
            // title and focuses the input, and closing restores the search icon and the title.
            // Hiding the field does not clear its text.
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isSearchOpen = !isSearchOpen;
                    if (isSearchOpen) {
                        searchIcon.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    } else {
                        searchIcon.setImageResource(R.drawable.search_icon);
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
     * Shows msg in a non-cancellable dialog whose OK button closes it and whose send icon opens a
     * share chooser. The dialog is stored in alertDialog, replacing any earlier one there, and
     * errors while building it are dropped without a message.
     */
    void showShareDialog(final String msg) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            View v = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView theMsg = v.findViewById(R.id.txtMessage);
            Button okB = v.findViewById(R.id.btnOK);
            ImageView imgSend = v.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Plain-text share body: the app name, a newline, then msg, the same body
                        // that showConfirmDialog's send icon builds.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + msg);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            okB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            theMsg.setText(msg);
            alertDialogBuilder.setView(v);
            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Asks to confirm an update or delete. isShare only decides whether the cancel button is
     * visible; the send icon is wired either way. OK runs the task chosen by selectedMenu and then
     * closes the dialog, cancel closes it without a request, and because it is not cancellable,
     * back presses and outside taps do not dismiss it.
     */
    void showConfirmDialog(final String msg, boolean isShare, final int selectedMenu) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            View v = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView theMsg = v.findViewById(R.id.txtMessage);
            Button okB = v.findViewById(R.id.btnOK);
            Button cancelB = v.findViewById(R.id.btnCancel);
            if (!isShare) {
                cancelB.setVisibility(View.GONE);
            } else {
                cancelB.setVisibility(View.VISIBLE);
            }
            ImageView imgSend = v.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            cancelB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            okB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // 1 starts the update task and 2 the delete task, matching the values the
                        // update and delete buttons pass; any other value only shows a toast. The
                        // task's onPreExecute runs inside execute, before this dialog closes.
                        switch (selectedMenu) {
                            case 1:
                                new LoadJSONUpdate().execute("");
                                break;
                            case 2:
                                new LoadJSONDelete().execute("");
                                break;
                            default:
                                showToast("خيار خاطئ");
                        }
                        alertDialog.cancel();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            theMsg.setText(msg);
            alertDialogBuilder.setView(v);
            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Returns true only when the platform reports info for that network type and its state is
     * CONNECTED; a null result for a missing network type counts as not connected.
     */
    private boolean isNetworkConnected(ConnectivityManager connectionManager, int networkType) {
        NetworkInfo info = connectionManager.getNetworkInfo(networkType);
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Starts LoadJSONDataCard; an exception thrown while starting, including one from its
     * onPreExecute, becomes a toast.
     */
    void loadCardTypes() {
        try {
            new LoadJSONDataCard().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows msg for the long duration, centred vertically, using the app's own toast layout. If
     * inflating or showing that fails, it falls back to a standard toast carrying the error
     * message.
     */
    void showToast(String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView msgText = (TextView) v.findViewById(R.id.txtToastMsg);
            msgText.setText(msg);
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
     * Switches the form back to add mode, with no selected row and only the add button visible,
     * and starts LoadJSONData for selectedGroup. Successful add, update and delete replies, the
     * reload icon and group selections all come through here.
     */
    void loadPrices() {
        try {
            selectedPrice = null;
            addButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            new LoadJSONData().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Starts LoadJSONDataGroup; a failure while starting becomes a toast.
     */
    void loadGroups() {
        try {
            new LoadJSONDataGroup().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows a toast and opens the login screen by its action string. On API 21 and later it passes
     * a scene transition bundle and slide animations; this activity is not finished, so it stays
     * in the back stack.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent,
                        ActivityOptions.makeSceneTransitionAnimation(ActivityCardAgentGroupPricing.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_to_left);
            } else {
                startActivity(intent);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Builds the form and wires its controls, then either reuses the static group list or fetches
     * groups. Order matters: setupSearchBar must run before the back, reload and search listeners
     * are set, and the spinner listeners are attached before the group adapter is set so that its
     * selection reaches loadPrices. Any exception along the way is shown as a toast and skips the
     * rest of the setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_group_pricing);
        try {
            context = this;
            titleText = findViewById(R.id.txtTitle);
            title = context.getString(R.string.groupPricing);
            setupSearchBar(true, true);
            // Sets the static isSell flag on CardTypeList to true; it stays set after this
            // activity closes.
            CardTypeList.isSell = true;
            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Reload flips isToggled and reloads the price list for the current group, which also
            // drops any row selection.
            reloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        isToggled = !isToggled;
                        loadPrices();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            // Suggestions appear after one typed character; picking one runs autCLickedName.
            searchInput.setThreshold(1);
            searchInput.setOnItemClickListener(autCLickedName);
            costAmountText = findViewById(R.id.eTxtCostAmount);
            amountText = findViewById(R.id.eTxtAmount);
            addButton = findViewById(R.id.btnAdd);
            updateButton = findViewById(R.id.btnUpdate);
            deleteButton = findViewById(R.id.btnDelete);
            // Add flow: check connectivity, require both amount fields, store the parsed amounts
            // in selectedPrice, then require a group and a card type before starting LoadJSONAdd.
            // Each failed check shows a toast and moves focus to the field concerned; non-numeric
            // text makes parseDouble throw, and its message becomes the toast.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Online means the mobile or Wi-Fi network reports CONNECTED; no other
                        // network type is checked here.
                        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((isNetworkConnected(connectionManager, ConnectivityManager.TYPE_MOBILE) ||
                                isNetworkConnected(connectionManager, ConnectivityManager.TYPE_WIFI))) {
                            isConnected = true;
                        } else {
                            isConnected = false;
                        }
                        if (!isConnected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                        } else {
                            if (costAmountText.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال السعر لنقطة البيع");
                                costAmountText.requestFocus();
                            } else if (amountText.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال السعر للزبون");
                                amountText.requestFocus();
                            } else {
                                // In add mode there is no selected row, so a blank CardType is
                                // made just to carry the typed amounts into LoadJSONAdd.
                                if (selectedPrice == null) {
                                    selectedPrice = new CardType();
                                }
                                // The amounts are written before the group and card checks, so
                                // they stay in selectedPrice even when one of those checks stops
                                // the request.
                                selectedPrice.setCostAmount(Double.parseDouble(costAmountText.getText().toString().trim()));
                                selectedPrice.setAmount(Double.parseDouble(amountText.getText().toString().trim()));
                                if (selectedGroup == null) {
                                    showToast("عفواً ، قم بإختيـار المجموعة");
                                    groupSpinner.requestFocus();
                                } else if (selectedCardType == null) {
                                    showToast("عفواً ، قم بإختيـار الباقة");
                                    cardTypeSpinner.requestFocus();
                                } else {
                                    new LoadJSONAdd().execute("");

                                }
                            }
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            // Update flow: the same connectivity and amount checks as add, but it needs a tapped
            // row in selectedPrice and asks for confirmation through showConfirmDialog with menu 1
            // instead of starting the task directly.
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((isNetworkConnected(connectionManager, ConnectivityManager.TYPE_MOBILE) ||
                                isNetworkConnected(connectionManager, ConnectivityManager.TYPE_WIFI))) {
                            isConnected = true;
                        } else {
                            isConnected = false;
                        }
                        if (!isConnected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                        } else {
                            if (costAmountText.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال السعر لنقطة البيع");
                                costAmountText.requestFocus();
                            } else if (amountText.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال السعر للزبون");
                                amountText.requestFocus();
                            } else {
                                if (selectedPrice == null) {
                                    showToast("عفواً ، قم بإختيـار التسعيرة من أسفل الشاشة");
                                } else {
                                    // These setters change the tapped row's own object in
                                    // priceItems, which is the object LoadJSONUpdate then sends.
                                    selectedPrice.setCostAmount(Double.parseDouble(costAmountText.getText().toString().trim()));
                                    selectedPrice.setAmount(Double.parseDouble(amountText.getText().toString().trim()));
                                    if (selectedGroup == null) {
                                        showToast("عفواً ، قم بإختيـار المجموعة");
                                        groupSpinner.requestFocus();
                                    } else if (selectedCardType == null) {
                                        showToast("عفواً ، قم بإختيـار الباقة");
                                        cardTypeSpinner.requestFocus();
                                    } else {
                                        // The message names selectedPrice's card type, the same
                                        // one the update sends; the card-type spinner choice only
                                        // has to be non-null.
                                        String theMsg = "هل تريد تعديل تسعيرة الباقة :\n" + selectedPrice.getCardType()
                                                + "\nللمجموعة :" + selectedGroup.groupName
                                                + "\nبالفعل ؟";
                                        showConfirmDialog(theMsg, true, 1);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            // Delete flow: the same checks as update, confirmed with menu 2. The delete body
            // carries no amounts, yet both amount fields must still hold numbers for the
            // confirmation to appear.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((isNetworkConnected(connectionManager, ConnectivityManager.TYPE_MOBILE) ||
                                isNetworkConnected(connectionManager, ConnectivityManager.TYPE_WIFI))) {
                            isConnected = true;
                        } else {
                            isConnected = false;
                        }
                        if (!isConnected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                        } else {
                            if (costAmountText.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال السعر لنقطة البيع");
                                costAmountText.requestFocus();
                            } else if (amountText.getText().toString().trim().isEmpty()) {
                                showToast("عفواً ، قم بإدخـال السعر للزبون");
                                amountText.requestFocus();
                            } else {
                                if (selectedPrice == null) {
                                    showToast("عفواً ، قم بإختيـار التسعيرة من أسفل الشاشة");
                                } else {
                                    selectedPrice.setCostAmount(Double.parseDouble(costAmountText.getText().toString().trim()));
                                    selectedPrice.setAmount(Double.parseDouble(amountText.getText().toString().trim()));
                                    if (selectedGroup == null) {
                                        showToast("عفواً ، قم بإختيـار المجموعة");
                                        groupSpinner.requestFocus();
                                    } else if (selectedCardType == null) {
                                        showToast("عفواً ، قم بإختيـار الباقة");
                                        cardTypeSpinner.requestFocus();
                                    } else {
                                        String theMsg = "هل تريد حـذف تسعيرة الباقة :\n" + selectedPrice.getCardType()
                                                + "\nللمجموعة :" + selectedGroup.groupName
                                                + "\nليتم إخفائها من مستخدمين المجموعة بالفعل ؟";
                                        showConfirmDialog(theMsg, true, 2);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            priceList = (ListView) findViewById(R.id.lstVData);
            countText = (TextView) findViewById(R.id.txtCountRecords);
            groupSpinner = findViewById(R.id.spGroup);
            groupRefreshIcon = findViewById(R.id.imgRGroup);
            groupRefreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // This reloads the group list, and with it the prices of the selected
                        // group, only while isLoading is false.
                        if (!isLoading) {
                            loadGroups();
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            // Stores the chosen group and reloads its prices. Rebinding the group adapter,
            // restoring a remembered group and a user choice all lead here, so changing groups
            // refreshes the price list.
            groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    try {
                        selectedGroup = lstG.get(position);
                        loadPrices();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    try {
                        selectedGroup = null;
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }

            });
            cardRefreshIcon = findViewById(R.id.imgRCard);
            // Both refresh icons take the primary colour through the same SRC_ATOP tint the
            // action-bar icons use.
            int col = context.getResources().getColor(R.color.colorPrimary);
            cardRefreshIcon.setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
            groupRefreshIcon.setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
            // Refreshes card types only while isLoading is false; this does not reload the price
            // list.
            cardRefreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!isLoading) {
                            loadCardTypes();
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            cardTypeSpinner = findViewById(R.id.spCardType);
            // Stores the chosen card type. In add mode (selectedPrice null) it copies the card
            // type's default cost and amount into the fields, so picking a card pre-fills its
            // prices; while a row click is running it copies that row's prices instead, and
            // otherwise it leaves the fields alone.
            cardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    selectedCardType = lstCardType.get(position);
                    if (!isEditing) {
                        if (selectedPrice == null) {
                            // With a cost of 1500 and doubleToStringNoDecimal returning "1,500",
                            // the field gets "1500", which parseDouble in the button handlers
                            // accepts.
                            costAmountText.setText("" + selectedCardType.doubleToStringNoDecimal(selectedCardType.getCostAmount()).replace(",", ""));
                            amountText.setText(selectedCardType.doubleToStringNoDecimal(selectedCardType.getAmount()).replace(",", "") + "");
                        }
                    } else {
                        costAmountText.setText("" + selectedPrice.doubleToStringNoDecimal(selectedPrice.getCostAmount()).replace(",", ""));
                        amountText.setText(selectedPrice.doubleToStringNoDecimal(selectedPrice.getAmount()).replace(",", "") + "");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    selectedCardType = null;
                }

            });
            // A group list left in the static field by an earlier instance is shown at once, and
            // the remembered groupID is selected when found; otherwise groups are fetched. Without
            // a match the spinner keeps its own default selection.
            if (lstG != null) {
                adapterGList = new GroupList(context, R.layout.list_customer_group, lstG);
                groupSpinner.setAdapter(adapterGList);
                for (int i = 0; i < lstG.size(); i++) {
                    if (groupID == lstG.get(i).ID) {
                        selectedGroup = lstG.get(i);
                        groupSpinner.setSelection(i);
                        groupSpinner.setSelected(true);
                        break;
                    }
                }
            } else {
                loadGroups();
            }
            // Tapping a row enters edit mode: it stores the row in selectedPrice, swaps add for
            // update and delete, and selects the card type whose ID equals the row's ID, the same
            // ID that update and delete send as cardTypeID. The amount fields are then filled from
            // the row, and because selectedPrice is now set, the card-type listener does not
            // overwrite them with defaults.
            priceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        selectedPrice = priceItems.get(position);
                        isEditing = true;
                        addButton.setVisibility(View.GONE);
                        updateButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        // If no card type matches, the buttons are still switched but the amount
                        // fields keep their previous text.
                        for (int i = 0; i < lstCardType.size(); i++) {
                            if (lstCardType.get(i).getID() == selectedPrice.getID()) {
                                cardTypeSpinner.setSelection(i);
                                costAmountText.setText("" + selectedPrice.doubleToStringNoDecimal(selectedPrice.getCostAmount()).replace(",", ""));
                                amountText.setText("" + selectedPrice.doubleToStringNoDecimal(selectedPrice.getAmount()).replace(",", ""));
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        // A failure here, such as lstCardType not yet loaded, is shown in the
                        // shareable dialog rather than as a toast.
                        showShareDialog(ex.getMessage());
                    } finally {
                        // Cleared even on failure, so isEditing is true only while this handler
                        // runs.
                        isEditing = false;
                    }
                }
            });

            // Created here if still missing; the group and card-type loads replace it anyway, but
            // LoadJSONData relies on it already existing.
            if (serverClient == null) {
                serverClient = new JSONClass(context);
            }
            // The screen starts in add mode with no row selected.
            selectedPrice = null;
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * The platform calls this two-argument overload only for activities declared to persist across
     * reboots; it adds nothing beyond the superclass.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
        // call superclass to save any view hierarchy
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity is about to become visible.
    }

    /**
     * Covers the screen while a request runs: the price list is hidden behind the shimmer
     * placeholder and a dialog shows title. Each call builds a new Dialog and stores it in
     * mDialog; isCancelable sets both back-button and outside-touch cancelling, and every caller
     * in this class passes false.
     */
    public void showProgress(Context mContext, String title, boolean isCancelable) {
        // Progress bar dialog
        priceList.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressText = (TextView) mDialog.findViewById(R.id.progress_text);
        progressText.setText(title);
        progressText.setVisibility(View.VISIBLE);
        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(isCancelable);
        mDialog.show();

    }

    /**
     * Undoes showProgress: dismisses and forgets the dialog if one is stored, shows the list again
     * and stops the shimmer. Reply handlers may call it more than once for the same request, which
     * the null check allows.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        priceList.setVisibility(View.VISIBLE);
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    /**
     * Dismisses any progress dialog before the activity goes, since a dialog still attached to a
     * destroyed activity's window would leak it.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    /**
     * Sends the edited prices of selectedPrice for selectedGroup to UWCTGP. doInBackground only
     * makes sure serverClient exists; the request itself is posted from onPostExecute, and the
     * reply callback parses the UWCTGP array, records lastId and notes, and reloads prices on
     * success.
     */
    private class LoadJSONUpdate extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseJson = null;

        /**
         * Runs on the background thread and returns null unless creating the client throws, in
         * which case the error text becomes onPostExecute's result.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                if (serverClient == null) {
                    serverClient = new JSONClass(context);
                }
            } catch (Exception ex) {
                responseText = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }

            return responseText;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            // Body fields: ID is the group price row (gtID from the price load) and cardTypeID is
            // the row's own ID, with groupName and cardType sent alongside. The account ID and
            // userInfo are sent as strings by appending an empty string.
            try {
                responseText = result;
                JSONObject j = new JSONObject();
                j.put("userID", MainActivity.user.getAccountID() + "");
                j.put("pID", lastId);
                j.put("code", code);
                j.put("ID", selectedPrice.getGroupPriceID());
                j.put("groupID", selectedGroup.ID);
                j.put("groupName", selectedGroup.groupName);
                j.put("cardTypeID", selectedPrice.getID());
                j.put("cardType", selectedPrice.getCardType());
                j.put("costAmount", selectedPrice.getCostAmount());
                j.put("amount", selectedPrice.getAmount());
                j.put("userInfo", MainActivity.user.getUserInfo() + "");
                // The target is AnApp.anwar with the endpoint name appended, sent as a POST; the
                // callback gets the reply text.
                serverClient.AnServerData(Request.Method.POST, AnApp.anwar + "UWCTGP", j, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        responseText = result;
                        try {
                            // A valid reply is a JSON object whose UWCTGP member, read as text,
                            // parses as a JSON array.
                            responseJson = new JSONObject(responseText);
                            resultArray = new JSONArray();
                            resultArray = new JSONArray(responseJson.getString("UWCTGP"));
                        } catch (JSONException e) {
                            try {
                                // Unparseable reply: if it contains the same phrase as
                                // redirectToLogin's toast, the user is sent to login; otherwise
                                // the generic error text is shown. Both progress displays are then
                                // closed and the handler returns without touching lastId or notes.
                                if (responseText.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    // The raw reply is appended after a blank line unless it
                                    // contains MainActivity.url: an HTML error page without that
                                    // address is shown in full, while one containing it shows only
                                    // the generic text.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + "\n" + (!responseText.toString().contains(MainActivity.url) ? "\n" + responseText : ""));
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
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :" + "\n"
                                        + " Convert Data Error  : " + "\n"
                                        + "---_" + e.getMessage() + "_msg---");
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
                        }
                        try {
                            success = resultArray.length();
                            // Only the last element counts, because its ID and notes overwrite
                            // lastId and notes. For example, [{"ID":12,"notes":"x"}] gives lastId
                            // 12. An empty array leaves lastId as the previous request set it and
                            // counts as a rejection with the generic error text.
                            long replyId = -1;
                            notes = "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى";
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);
                                lastId = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");
                                replyId = lastId;
                            }

                            // The overlay is hidden before the checks, so it closes on every
                            // outcome that reaches here; the login phrase is still searched for in
                            // the whole reply text even though it parsed.
                            hideProgress();
                            if (responseText.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            } else {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                // A non-positive ID in this reply is treated as a rejection, and
                                // its notes appear in the shareable dialog. A positive ID, or notes
                                // containing the success word, shows the notes and reloads the
                                // list. Both can happen when that ID is non-positive and the notes
                                // contain the success word.
                                if (replyId <= 0) {
                                    showShareDialog(notes);
                                }
                                if (replyId > 0 || notes.toString().contains("بنجاح")) {
                                    showToast(notes);
                                    loadPrices();
                                }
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

        /**
         * Runs on the UI thread inside execute, before the request; it dereferences selectedPrice
         * and selectedGroup, which the update button checked before asking for confirmation.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تعديل تسعيرة " + " الباقة " + selectedPrice.getCardType() + " للمجموعة : " + selectedGroup.groupName + "...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري تعديل تسعيرة " + " الباقة " + selectedPrice.getCardType() + " للمجموعة : " + selectedGroup.groupName + "...", false);
        }

    }

    /**
     * Posts a new group price to IWCTGP: the card type comes from the spinner choice and the
     * amounts from selectedPrice. Reply handling matches LoadJSONUpdate but reads the IWCTGP
     * array, and a success reload returns the form to add mode.
     */
    private class LoadJSONAdd extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                if (serverClient == null) {
                    serverClient = new JSONClass(context);
                }
            } catch (Exception ex) {
                responseText = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }

            return responseText;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                responseText = result;
                JSONObject j = new JSONObject();
                j.put("userID", MainActivity.user.getAccountID() + "");
                j.put("pID", lastId);
                j.put("code", code);
                // groupID and groupName come from selectedGroup; unlike update and delete, no ID
                // field is sent.
                j.put("groupID", selectedGroup.ID);
                j.put("groupName", selectedGroup.groupName);
                j.put("cardTypeID", selectedCardType.getID());
                j.put("cardType", selectedCardType.getCardType());
                // prices entered by the user, not the card type's defaults
                j.put("costAmount", selectedPrice.getCostAmount());
                j.put("amount", selectedPrice.getAmount());
                j.put("userInfo", MainActivity.user.getUserInfo() + "");
                serverClient.AnServerData(Request.Method.POST, AnApp.anwar + "IWCTGP", j, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        responseText = result;
                        try {
                            responseJson = new JSONObject(responseText);
                            resultArray = new JSONArray();
                            resultArray = new JSONArray(responseJson.getString("IWCTGP"));
                        } catch (JSONException e) {
                            try {
                                if (responseText.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + "\n" + (!responseText.toString().contains(MainActivity.url) ? "\n" + responseText : ""));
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
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :" + "\n"
                                        + " Convert Data Error  : " + "\n"
                                        + "---_" + e.getMessage() + "_msg---");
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
                        }
                        try {
                            success = resultArray.length();
                            // As in the update task, an empty array counts as a rejection.
                            long replyId = -1;
                            notes = "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى";
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);
                                lastId = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");
                                replyId = lastId;
                            }

                            hideProgress();
                            if (responseText.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            } else {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                if (replyId <= 0) {
                                    showShareDialog(notes);
                                }
                                if (replyId > 0 || notes.toString().contains("بنجاح")) {
                                    showToast(notes);
                                    loadPrices();
                                }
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

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري إضافة تسعيرة " + " الباقة " + selectedCardType.getCardType() + " للمجموعة : " + selectedGroup.groupName + "...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري إضافة تسعيرة " + " الباقة " + selectedCardType.getCardType() + " للمجموعة : " + selectedGroup.groupName + "...", false);
        }

    }

    /**
     * Asks DWCTGP to remove selectedPrice's group price for selectedGroup, identified by the row's
     * gtID and card type ID. Reply handling matches LoadJSONUpdate but reads the DWCTGP array.
     */
    private class LoadJSONDelete extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                if (serverClient == null) {
                    serverClient = new JSONClass(context);
                }
            } catch (Exception ex) {
                responseText = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }

            return responseText;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                responseText = result;
                JSONObject j = new JSONObject();
                j.put("userID", MainActivity.user.getAccountID() + "");
                j.put("pID", lastId);
                j.put("code", code);
                // ID is the group price row and cardTypeID the row's own ID; no amounts are sent.
                j.put("ID", selectedPrice.getGroupPriceID());
                j.put("groupID", selectedGroup.ID);
                j.put("groupName", selectedGroup.groupName);
                j.put("cardTypeID", selectedPrice.getID());
                j.put("cardType", selectedPrice.getCardType());
                j.put("userInfo", MainActivity.user.getUserInfo() + "");
                serverClient.AnServerData(Request.Method.POST, AnApp.anwar + "DWCTGP", j, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        responseText = result;
                        try {
                            responseJson = new JSONObject(responseText);
                            resultArray = new JSONArray();
                            resultArray = new JSONArray(responseJson.getString("DWCTGP"));
                        } catch (JSONException e) {
                            try {
                                if (responseText.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + "\n" + (!responseText.toString().contains(MainActivity.url) ? "\n" + responseText : ""));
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
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :" + "\n"
                                        + " Convert Data Error  : " + "\n"
                                        + "---_" + e.getMessage() + "_msg---");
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
                        }
                        try {
                            success = resultArray.length();
                            // As in the update task, an empty array counts as a rejection.
                            long replyId = -1;
                            notes = "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى";
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);
                                lastId = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");
                                replyId = lastId;
                            }

                            hideProgress();
                            if (responseText.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            } else {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                if (replyId <= 0) {
                                    showShareDialog(notes);
                                }
                                if (replyId > 0 || notes.toString().contains("بنجاح")) {
                                    showToast(notes);

                                    loadPrices();
                                }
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

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري حـذف تسعيرة " + " الباقة " + selectedPrice.getCardType() + " للمجموعة : " + selectedGroup.groupName + "...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري حـذف تسعيرة " + " الباقة " + selectedPrice.getCardType() + " للمجموعة : " + selectedGroup.groupName + "...", false);
        }

    }

    /**
     * Fetches card types from GACTDI, rebuilds the static lstCardType and the card-type spinner
     * from them, and reselects the remembered cardTypeID. It runs from the card refresh icon and
     * from a price load that finds lstCardType still null.
     */
    private class LoadJSONDataCard extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Each card-type load starts with a new JSONClass, dropping the previous one.
                if (serverClient == null) {
                    serverClient = new JSONClass(context);
                } else {
                    serverClient = null;
                    serverClient = new JSONClass(context);
                }
            } catch (Exception ex) {
                responseText = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }

            return responseText;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                responseText = result;
                JSONObject j = new JSONObject();
                // This request only identifies the user; nothing about the selected group is sent.
                j.put("userID", MainActivity.user.getAccountID() + "");
                j.put("pID", lastId);
                j.put("code", code);
                j.put("userInfo", MainActivity.user.getUserInfo() + "");
                serverClient.AnServerData(Request.Method.POST, AnApp.anwar + "GACTDI", j, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        responseText = result;
                        try {
                            responseJson = new JSONObject(responseText);
                            resultArray = new JSONArray();
                            resultArray = new JSONArray(responseJson.getString("GACTDI"));
                        } catch (JSONException e) {
                            // Unlike the edit tasks, this handler hides the overlay first and
                            // resets countText to 0 on failure; it does not touch pDialog, which
                            // this task's onPreExecute does not create.
                            try {
                                hideProgress();
                                if (responseText.contains("دخول غير مصرح")) {
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + "\n" + (!responseText.toString().contains(MainActivity.url) ? "\n" + responseText : ""));
                                }
                                countText.setText("" + 0);
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception e) {
                            try {
                                hideProgress();
                                showToast("Exception Error :" + "\n"
                                        + " Convert Data Error  : " + "\n"
                                        + "---_" + e.getMessage() + "_msg---");
                                countText.setText("" + 0);
                            } catch (Exception ex) {
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        }
                        try {
                            success = resultArray.length();
                            ArrayList<CardType> newCardTypes = new ArrayList<CardType>();
                            // Clearing selectedPrice sends the card-type listener into add mode,
                            // so the next card selection pre-fills default prices; the add, update
                            // and delete buttons are left as they were.
                            selectedPrice = null;
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);

                                // Reply keys: ID, t into setCardType, s into setCardSize, h into
                                // setHourTime, d into setDays, and cost and amt for the two
                                // prices. A missing key throws and ends in the error toast,
                                // keeping the old lstCardType because it is only replaced after
                                // the loop.
                                CardType temp = new CardType();
                                temp.setID(currentItem.getLong("ID"));
                                temp.setCardType(currentItem.getString("t"));
                                temp.setCardSize(currentItem.getString("s"));
                                temp.setHourTime(currentItem.getString("h"));
                                temp.setDays(currentItem.getString("d"));
                                temp.setCostAmount(currentItem.getDouble("cost"));
                                temp.setAmount(currentItem.getDouble("amt"));

                                newCardTypes.add(temp);
                            }
                            // Setting a new adapter resets the spinner, and its selection listener
                            // then stores the card type at the selected position.
                            lstCardType = newCardTypes;
                            adapterTList = new CardTypeListArray(context, R.layout.list_card_wifi, lstCardType);
                            cardTypeSpinner.setAdapter(adapterTList);

                            hideProgress();
                            if (responseText.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            } else {
                                // Reselects the remembered card type when its ID is in the new
                                // list: cardTypeID 7 found at index 2 selects index 2. Without a
                                // match the spinner keeps its default selection.
                                if (cardTypeID > 0) {
                                    for (int i = 0; i < lstCardType.size(); i++) {
                                        if (cardTypeID == lstCardType.get(i).getID()) {
                                            selectedCardType = lstCardType.get(i);
                                            cardTypeSpinner.setSelection(i);
                                            cardTypeSpinner.setSelected(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });


            } catch (Exception ex) {
                // A failure while building the request also resets countText to 0 and closes the
                // overlay.
                countText.setText("" + 0);
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress(context, "جاري جلب بيانات الباقات ...", false);
        }

    }

    /**
     * Fetches groups from GCGI, rebuilds the static lstG and the group spinner, and picks the
     * remembered groupID, or the first group when none is remembered. The spinner's listener then
     * loads that group's prices.
     */
    private class LoadJSONDataGroup extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                if (serverClient == null) {
                    serverClient = new JSONClass(context);
                } else {
                    // The same fresh-client step as the card-type load.
                    serverClient = null;
                    serverClient = new JSONClass(context);
                }
            } catch (Exception ex) {
                responseText = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }

            return responseText;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                responseText = result;
                JSONObject j = new JSONObject();
                j.put("userID", MainActivity.user.getAccountID() + "");
                j.put("pID", lastId);
                j.put("code", code);
                j.put("userInfo", MainActivity.user.getUserInfo() + "");
                serverClient.AnServerData(Request.Method.POST, AnApp.anwar + "GCGI", j, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        responseText = result;
                        try {
                            responseJson = new JSONObject(responseText);
                            resultArray = new JSONArray();
                            resultArray = new JSONArray(responseJson.getString("GCGI"));
                        } catch (JSONException e) {
                            try {
                                hideProgress();
                                if (responseText.contains("دخول غير مصرح")) {
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + "\n" + (!responseText.toString().contains(MainActivity.url) ? "\n" + responseText : ""));
                                }
                            } catch (Exception ex) {
                                // The error paths of this task reset isLoading to false before
                                // hiding the overlay.
                                isLoading = false;
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception e) {
                            try {
                                hideProgress();
                                showToast("Exception Error :" + "\n"
                                        + " Convert Data Error  : " + "\n"
                                        + "---_" + e.getMessage() + "_msg---");
                            } catch (Exception ex) {
                                isLoading = false;
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        }
                        try {
                            success = resultArray.length();
                            ArrayList<Group> newGroups = new ArrayList<Group>();
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);
                                // Reply keys: ID, g into groupName, the flags d, s, sh and r into
                                // isDefault, canSell, canShiping and canReceiveMoney, and ds into
                                // discount. getBoolean also accepts the strings "true" and
                                // "false".
                                Group temp = new Group();
                                temp.ID = currentItem.getLong("ID");
                                temp.groupName = (currentItem.getString("g"));
                                temp.isDefault = currentItem.getBoolean("d");
                                temp.canSell = currentItem.getBoolean("s");
                                temp.canShiping = currentItem.getBoolean("sh");
                                temp.canReceiveMoney = currentItem.getBoolean("r");
                                temp.discount = currentItem.getDouble("ds");

                                newGroups.add(temp);
                            }
                            // The list is swapped only after every item parsed, so a bad item
                            // leaves the previous lstG in place.
                            lstG = newGroups;
                            adapterGList = new GroupList(context, R.layout.list_customer_group, lstG);
                            groupSpinner.setAdapter(adapterGList);

                            hideProgress();
                            if (responseText.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            } else {
                                // A groupID above 0 selects its group when found; otherwise
                                // selectedGroup becomes the first group, which throws on an empty
                                // list and ends in the error toast.
                                if (groupID > 0) {
                                    for (int i = 0; i < lstG.size(); i++) {
                                        if (groupID == lstG.get(i).ID) {
                                            selectedGroup = lstG.get(i);
                                            groupSpinner.setSelection(i);
                                            groupSpinner.setSelected(true);
                                            break;
                                        }
                                    }
                                } else {
                                    selectedGroup = lstG.get(0);
                                }
                                if (success >= 0 || lastId > 0) {

                                }
                            }
                        } catch (Exception ex) {
                            isLoading = false;
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });


            } catch (Exception ex) {
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress(context, "جاري جلب بيانات المجموعات...", false);

        }
    }

    /**
     * Loads selectedGroup's prices from GWCTGPD into priceItems, the list view, the search
     * suggestions and the row count, then makes sure card types are available. Unlike the other
     * tasks it does not create serverClient, so it relies on onCreate or an earlier load having
     * done so.
     */
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... params) {
            return responseText;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(String result) {
            try {
                responseText = result;
                JSONObject j = new JSONObject();
                j.put("userID", MainActivity.user.getAccountID() + "");
                j.put("pID", lastId);
                j.put("code", code);
                // Only the group ID tells the service which price list to return.
                j.put("groupID", selectedGroup.ID);
                j.put("userInfo", MainActivity.user.getUserInfo() + "");
                serverClient.AnServerData(Request.Method.POST, AnApp.anwar + "GWCTGPD", j, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        responseText = result;
                        try {
                            responseJson = new JSONObject(responseText);
                            resultArray = new JSONArray();
                            resultArray = new JSONArray(responseJson.getString("GWCTGPD"));
                        } catch (JSONException e) {
                            try {
                                if (responseText.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + "\n" + (!responseText.toString().contains(MainActivity.url) ? "\n" + responseText : ""));
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                countText.setText("" + 0);
                            } catch (Exception ex) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :" + "\n"
                                        + " Convert Data Error  : " + "\n"
                                        + "---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                countText.setText("" + 0);
                            } catch (Exception ex) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        }
                        try {
                            ArrayList<CardType> newPrices = new ArrayList<CardType>();
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);

                                // Each row keeps two IDs: gtID as the group price row, sent back
                                // as ID by update and delete, and ID, matched against card types
                                // and sent as cardTypeID. isS and sr go into the stop flag and its
                                // reason, and n into notes.
                                CardType temp = new CardType();
                                temp.setGroupPriceID(currentItem.getLong("gtID"));
                                temp.setID(currentItem.getLong("ID"));
                                temp.setCardType(currentItem.getString("t"));
                                temp.setSystemType(currentItem.getString("sysT"));

                                temp.setStop(currentItem.getBoolean("isS"));
                                temp.setStopReason(currentItem.getString("sr"));
                                temp.setNotes(currentItem.getString("n"));
                                temp.setCardSize(currentItem.getString("s"));
                                temp.setHourTime(currentItem.getString("h"));
                                temp.setDays(currentItem.getString("d"));
                                // The licence value is the days text with every "d" removed and
                                // the listed word turned into "0", so "30d" becomes "30".
                                temp.setCardLisence(currentItem.getString("d").replace("d", "").replace("مفتوح", "0"));
                                temp.setCostAmount(currentItem.getDouble("cost"));
                                temp.setAmount(currentItem.getDouble("amt"));
                                temp.setAgentName("");

                                newPrices.add(temp);
                            }
                            // Set after the loop, so countText changes only when all rows parsed;
                            // a failing item leaves the old list and count on screen.
                            success = resultArray.length();
                            countText.setText("" + success);
                            priceItems = newPrices;


                            groupPricingAdapter = new CardTypeInfoGroupPricingList(context, priceItems);
                            priceList.setAdapter(groupPricingAdapter);

                            // The suggestions come from the new adapter, so they follow the
                            // freshly loaded rows; tapping the field opens the drop-down without
                            // typing.
                            ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, groupPricingAdapter.GetCardTypeListName());
                            searchInput.setAdapter(adapter);
                            searchInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchInput.showDropDown();
                                }
                            });

                            // Selecting position getCount() - 1 scrolls the list to its end.
                            priceList.setSelection(groupPricingAdapter.getCount() - 1);

                            hideProgress();
                            if (responseText.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            } else {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                if (success >= 0 || lastId > 0 || notes.toString().replace("\n", " ").toString().contains("بنجاح")) {
                                }
                                // The first price load with no cached card types fetches them;
                                // later loads rebind the static list to a new adapter and reselect
                                // cardTypeID. Both paths reset the card spinner, whose listener
                                // then runs with selectedPrice null and pre-fills the selected
                                // card's default prices.
                                if (lstCardType == null) {
                                    loadCardTypes();
                                } else {
                                    adapterTList = new CardTypeListArray(context, R.layout.list_card_wifi, lstCardType);
                                    cardTypeSpinner.setAdapter(adapterTList);
                                    if (cardTypeID > 0) {
                                        for (int i = 0; i < lstCardType.size(); i++) {
                                            if (cardTypeID == lstCardType.get(i).getID()) {
                                                selectedCardType = lstCardType.get(i);
                                                cardTypeSpinner.setSelection(i);
                                                cardTypeSpinner.setSelected(true);
                                                break;
                                            }
                                        }
                                    }
                                }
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
                countText.setText("" + 0);
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

        /**
         * Needs selectedGroup to be non-null; when it is null the exception leaves execute and
         * loadPrices shows it as a toast.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب تسعيرات المجموعة " + selectedGroup.groupName + "...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري جلب تسعيرات المجموعة " + selectedGroup.groupName + "...", false);
        }
    }

}
