/*
 * Shows the account list for this screen and lets the user search, add, edit and delete accounts
 * through the database adapter held in ActivityAnAccMain.anAccDBAdapter. onCreate builds a custom
 * action bar with a back button, a refresh button and a search toggle, then wires the list, the
 * add button and the search box, and loads the data. A row click or the add button fills
 * selectedAccount and opens showAccountDialog, whose buttons write to the database and then call
 * loadAccounts to refresh the list, the record count, the search suggestions and the groups. The
 * listeners share the selection, group and dialog fields, so the order in which those fields are
 * assigned matters.
 */
package com.dranolin.wifiyemenapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

/**
 * View references and the current selection are kept in fields, so the listeners created in
 * onCreate, setupActionBar and showAccountDialog all read and write the same state.
 */
public class ActivityAnAccData extends AppCompatActivity {
    private ShimmerFrameLayout mShimmerViewContainer;
    Context context;
    ActionBar actionBar;
    /**
     * Starts false, so the first tap on the search button opens the search input.
     */
    Boolean searchOpen = false;
    ImageView backButton, refreshButton, searchButton;
    AutoCompleteTextView searchInput;
    TextView titleText, countText;
    ListView accountList;
    /**
     * This list is replaced as a whole by each loadAccounts call. It stays null until the first
     * load.
     */
    ArrayList<AnAccData> accounts;
    /**
     * This list is filled last in loadAccounts. The spinner adapter is built over it, so a spinner
     * position is also an index into this list.
     */
    ArrayList<AnAccItem> groups;
    AnAccDataList accountAdapter;
    public static AnAccDBAdapter db;
    /**
     * This is either a fresh object from the add button or a list element from a row click, and
     * the dialog prefills its fields from it.
     */
    AnAccData selectedAccount;
    int selectedPosition;
    AnAccItemList groupAdapter;
    /**
     * Set from the spinner, and null when nothing is selected. Every dialog button rejects a null
     * group.
     */
    AnAccItem selectedGroup;
    ImageView addButton;


    // Select Data From List
    String selectedName = "";
    /**
     * Read from resources in onCreate and shown as the action bar title.
     */
    String screenTitle = "";
    /**
     * The picked suggestion text is matched against accName, two spaces and tellNo for each
     * account in turn, and the first match wins. For example, "Ali  777" matches an account with
     * accName "Ali" and tellNo "777". If nothing matches, the list position is left unchanged.
     */
    private AdapterView.OnItemClickListener
            autCLickedName = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position here is in the filtered dropdown, not in accounts, so the index is
            // found by comparing the text instead.
            selectedName = parent.getItemAtPosition(position).toString();

            for (int i = 0; i < accounts.size(); i++) {
                if (selectedName.equals(accounts.get(i).accName + "  " + accounts.get(i).tellNo)) {
                    selectedPosition = i;
                    // Scrolls the list so the matched row is shown.
                    accountList.setSelection(i);
                    break;
                }
            }

        }
    };

    /**
     * The message dialog and the account dialog both store their dialog here. Each button that
     * calls cancel closes whichever dialog was created last.
     */
    AlertDialog dialog = null;

    /**
     * The custom bar view is inflated and its views are stored in fields. The two flags remove the
     * refresh or search button with GONE, so it takes no space. Any exception only shows a toast,
     * which can leave those fields null.
     */
    void setupActionBar(Boolean isRefresh, Boolean isSearch)
    {
        try
        {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This is inflated without a parent because it becomes the action bar's custom view
            // below.
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView)v.findViewById(R.id.txtTitle);
            titleText.setText(screenTitle);
            searchInput = (AutoCompleteTextView)v.findViewById(R.id.eTxtSearch);
            backButton = (ImageView)v.findViewById(R.id.imgB);
            refreshButton = (ImageView) v.findViewById(R.id.imgR);
            searchButton = (ImageView) v.findViewById(R.id.imgSearch);
            refreshButton.setVisibility(isRefresh ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(isSearch ? View.VISIBLE : View.GONE);

            // One white tint is used for all three icons. SRC_ATOP keeps each icon's shape and
            // alpha and replaces its colour.
            int actionBarColor = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(actionBarColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(actionBarColor, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(actionBarColor, PorterDuff.Mode.SRC_ATOP);



            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the state. While the search is open, the icon changes to the
                    // cancel image and the input takes the title's place.
                    searchOpen = !searchOpen;
                    if(searchOpen){
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        // Focus lets typing start at once. Because the threshold is 1, one
                        // character is enough to show suggestions.
                        searchInput.requestFocus();
                    }else{
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this screen and returns to the previous one.
                    finish();
                }
            });

            // The view is attached only after all its listeners have been bound.
            actionBar.setCustomView(v);
        }catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }

    /**
     * A non-cancelable dialog shows the message. The send icon shares it and the OK button closes
     * it. Errors while building the dialog are swallowed without any message.
     */
    void showMessageDialog(String message)
    {
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
            View mView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog,null);
            TextView txtMessage = (TextView) mView.findViewById(R.id.txtMessage);
            Button btnOK = (Button)mView.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView)mView.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String sharedBody = context.getString(R.string.app_name);
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        // The shared body is the app name, a newline, then the message.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT,  sharedBody + "\n" +message);
                        sharingIntent.setType("text/plain");
                        // The chooser makes the user pick the target app each time. Its title
                        // includes the app name.
                        startActivity(Intent.createChooser(sharingIntent, "إرسال محتوى رسالة "+context.getString(R.string.app_name)+" بواسطة"));
                    }
                    catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            txtMessage.setText(message);

            mBuilder.setView(mView);
            dialog = mBuilder.create();
            // With cancelable off, the back key and outside taps do not close the dialog, so only
            // OK does.
            dialog.setCancelable(false);
            dialog.show();
        }
        catch (Exception ex)
        {
        }
    }


    /**
     * When isAdd is 1, only the Add button is shown. Any other value is edit mode, with Save and
     * Delete shown. Fields are prefilled from selectedAccount, so it and groups must be set before
     * this is called.
     */
    void showAccountDialog(String title, int isAdd)
    {
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
            View mView = LayoutInflater.from(context).inflate(R.layout.activity_an_acc_dialog_account,null);

            final EditText txtAccName = (EditText) mView.findViewById(R.id.eTxtAccName);
            final EditText txtTellNo = (EditText) mView.findViewById(R.id.eTxtTellNo);
            final EditText txtAddress = (EditText) mView.findViewById(R.id.eTxtAddress);
            txtAccName.setText(selectedAccount.accName);
            txtTellNo.setText(selectedAccount.tellNo);
            txtAddress.setText(selectedAccount.address);
            Button btnAdd = (Button)mView.findViewById(R.id.btnAdd);
            Button btnSave = (Button)mView.findViewById(R.id.btnSave);
            Button btnDelete = (Button)mView.findViewById(R.id.btnDelete);
            Spinner spnGroup = (Spinner)mView.findViewById(R.id.spGroup);
            Button btnCancel = (Button)mView.findViewById(R.id.btnCancel);

            // A new adapter over the current groups is made each time the dialog opens, so spinner
            // positions match the indices into groups.
            groupAdapter = new AnAccItemList(context,groups);
            spnGroup.setAdapter(groupAdapter);

            // In add mode this stays 0, which matches the groupID the add button took from
            // groups.get(0).
            int selectedGroupPos = 0;

            if(isAdd == 1)
            {
                btnAdd.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                selectedGroup = groups.get(0);
            }else
            {
                btnAdd.setVisibility(View.GONE);
                btnSave.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);

                // In edit mode, the account's own groupID is searched for whenever groups exist.
                // Otherwise the first group is preselected at position 0.
                if(!groups.isEmpty())
                {
                    selectedGroup = groups.get(0);

                    // Example: with group IDs [3, 5, 8] and an account groupID of 8, the loop
                    // stops at position 2. If no ID matches, position 0 is kept.
                    for(int i=0; i<groups.size(); i++)
                    {
                        if(groups.get(i).ID == selectedAccount.groupID)
                        {
                            selectedGroup = groups.get(i);
                            selectedGroupPos = i;
                            break;
                        }
                    }
                }
                else
                    selectedGroup = groups.get(0);

            }

            // Setting the position makes the spinner report a selection, which sets selectedGroup
            // to the same item again.
            spnGroup.setSelection(selectedGroupPos);
            spnGroup.setSelected(true);
            spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The position indexes groups directly because the adapter was built from
                        // that list.
                        selectedGroup = groups.get(position);
                    }
                    catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    try {
                        selectedGroup = null;
                    }
                    catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            //تسجيل
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Get Information
                    try
                    {
                        // The group is checked before the trimmed name. Each failure shows a toast
                        // and returns with the dialog still open.
                        if(selectedGroup == null)
                        {
                            showToast("عفواً قم بإختيار المجموعة");
                            return;
                        }

                        if(txtAccName.getText().toString().trim().equals(""))
                        {
                            showToast("عفواً قم بإدخـال إسم الحسـاب");
                            txtAccName.requestFocus();
                            return;
                        }

                        // The values are written into selectedAccount, which in add mode is the
                        // fresh object made by the add button.
                        selectedAccount.accName = txtAccName.getText().toString().trim();
                        // Both branches give the trimmed text, so an empty field is stored as "".
                        selectedAccount.tellNo = (txtTellNo.getText().toString().trim().equals(""))? "" : txtTellNo.getText().toString().trim();
                        selectedAccount.address = (!txtAddress.getText().toString().trim().equals(""))? txtAddress.getText().toString().trim() : "";
                    }
                    catch (Exception ex2)
                    {
                        // If reading the fields throws, a toast is shown and the insert below
                        // still runs with whatever the object already holds.
                        showToast("Add Error :\n" + ex2.getMessage() );
                    }


                    try {
                        // theNumber comes from getMaxAccNo in the add button. A returned id
                        // greater than 0 counts as success, and any other value leaves the dialog
                        // open with a toast.
                        long insertedID = ActivityAnAccMain.anAccDBAdapter.InsertAccount(selectedAccount.theNumber, selectedAccount.accName, selectedAccount.tellNo, selectedAccount.address, selectedGroup.ID);
                        if (insertedID > 0) {
                            // The object is cleared, the list and groups are reloaded, and then
                            // the dialog is closed.
                            selectedAccount.ClearData();
                            loadAccounts();
                            dialog.cancel();
                            selectedAccount.ClearData();
                        } else {
                           showToast("حدث خطـأ غير متوقع عند عملية إضافة الحساب ؛ قد يكون الإسم مكرراً ، يرجى المحاولة مرة أخرى");
                        }
                    }catch (Exception ex)
                    {
                        showToast("حدث خطـأ غير متوقع عند عملية الإضافة\n" + ex.getMessage());
                    }
                }
            });

            // Check if update
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The locals start from the stored values. If reading the fields throws, the
                    // update sends those old values.
                    String accName = selectedAccount.accName, tellNo = selectedAccount.tellNo, address = selectedAccount.address;

                    //Get Information
                    try
                    {
                        if(selectedGroup == null)
                        {
                            showToast("عفواً قم بإختيار المجموعة");
                            return;
                        }

                        if(txtAccName.getText().toString().trim().equals(""))
                        {
                            showToast("عفواً قم بإدخـال إسم الحسـاب");
                            txtAccName.requestFocus();
                            return;
                        }

                        accName = txtAccName.getText().toString().trim();
                        tellNo = (txtTellNo.getText().toString().trim().equals(""))? "" : txtTellNo.getText().toString().trim();
                        address = (!txtAddress.getText().toString().trim().equals(""))? txtAddress.getText().toString().trim() : "";
                    }
                    catch (Exception ex2)
                    {
                        showToast("Add Error :\n" + ex2.getMessage() );
                    }
                    try
                    {
                        // The update is keyed by selectedAccount.ID and returns true on success.
                        if(ActivityAnAccMain.anAccDBAdapter.UpdateAccount(selectedAccount.ID,accName, tellNo, address, selectedGroup.ID))
                        {
                            showToast("تم تعديل بيانات الحساب : " + accName + " بنجـاح");
                            selectedAccount.ClearData();
                            loadAccounts();
                            dialog.cancel();
                            selectedAccount.ClearData();
                        }
                        else
                        {
                            showToast("حدث خطـأ غير متوقع عند عملية تعديل بيانات الحساب ؛ قد يكون الإسم مكرراً ، يرجى المحاولة مرة أخرى");
                        }
                    }
                    catch (Exception ex3)
                    {
                        showToast("حدث خطـأ غير متوقع عند عملية التعديل\n" + ex3.getMessage());
                    }

                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // Delete applies the same group and name checks as Add and Save, even
                        // though it uses only the ID.
                        if(selectedGroup == null)
                        {
                            showToast("عفواً قم بإختيار المجموعة");
                            return;
                        }

                        if(txtAccName.getText().toString().trim().equals(""))
                        {
                            showToast("عفواً قم بإدخـال إسم الحسـاب");
                            txtAccName.requestFocus();
                            return;
                        }
                    }
                    catch (Exception ex2)
                    {
                        showToast("Add Error :\n" + ex2.getMessage() );
                    }
                    try
                    {
                        // Get Count of account constraints
                        long count = ActivityAnAccMain.anAccDBAdapter.GetCountAccountConstraint(selectedAccount.ID);
                        // Any linked entry blocks deletion. The count is shown without decimals,
                        // so a count of 3 shows as "3".
                        if(count > 0)
                        {
                            showToast("عفواً ، هناك "+ selectedAccount.doubleToStringNoDecimal(count) + " قيد مرتبطة بهذا الحساب\n" +
                                    "قم بحذف جميع القيود أو السندات المرتبطة بهذا الحساب لتتمكن من حذفه");
                        }
                        else {
                            if (ActivityAnAccMain.anAccDBAdapter.DeleteAccount(selectedAccount.ID)) {
                                // The toast reads accName before ClearData runs, so the name still
                                // appears in the message.
                                showToast("تم حـذف بيانات الحساب : " + selectedAccount.accName + " بنجـاح");
                                loadAccounts();
                                dialog.cancel();
                                selectedAccount.ClearData();
                            } else {
                                showToast("حدث خطـأ غير متوقع عند عملية حـذف بيانات الحساب ؛ يرجى المحاولة مرة أخرى");
                            }
                        }
                    }
                    catch (Exception ex4)
                    {
                        showToast("حدث خطـأ غير متوقع عند عملية الحـذف\n" + ex4.getMessage());
                    }

                }
            });

            mBuilder.setView(mView);
            dialog = mBuilder.create();
            // Unlike the message dialog, this one closes on back or an outside tap, and nothing is
            // saved.
            dialog.setCancelable(true);
            dialog.show();
        }
        catch (Exception ex)
        {
        }


    }
    /**
     * Fetches accounts, rebuilds the list adapter, the count and the search suggestions, then
     * fetches groups. onCreate, refresh and each successful add, save or delete call it. Any
     * exception only shows a toast.
     */
    void loadAccounts()
    {
        try
        {
            accounts = ActivityAnAccMain.anAccDBAdapter.GetAccountData();
            accountAdapter = new AnAccDataList(context, accounts);
            accountList.setAdapter(accountAdapter);
            // This asks for the last row, the end of the list. For example, it is 4 for 5
            // accounts and -1, which selects nothing, for an empty list.
            accountList.setSelection(accounts.size() - 1);
            // The count shows the number of loaded accounts, for example 5.
            countText.setText(String.valueOf(accounts.size()));
            // Add Dropdown Search
            ArrayAdapter<String> accountNameAdapter = new ArrayAdapter<String>
                    (context,android.R.layout.simple_spinner_item,accountAdapter.GetItemListName());
            // Suggestions come from the adapter's name list. The click handler autCLickedName must
            // match the same text format.
            searchInput.setAdapter(accountNameAdapter);
            // Tapping the field opens the suggestion popup without waiting for the one-character
            // threshold.
            searchInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchInput.showDropDown();
                }
            });
            // Because groups are fetched last, an earlier exception leaves groups unchanged, which
            // is null on the first load.
            groups = ActivityAnAccMain.anAccDBAdapter.GetGroupData();
        }
        catch (Exception ex)
        {
            showToast(ex.getMessage());
        }

    }
    /**
     * The message is shown in a custom layout with a long duration, centred vertically. If
     * building that fails, a plain toast shows the error text instead. It needs context, which
     * onCreate sets first.
     */
    void showToast(String mymessageLong)
    {

        try {
            View toastLayout = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast, null);
            TextView txtShowMsg = toastLayout.findViewById(R.id.txtToastMsg);
            txtShowMsg.setText(mymessageLong);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastLayout);
            toast.show();
        }
        catch (Exception ex)
        {
            Toast.makeText(context,"Show Toast Error :\n" + ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Order matters here: context, the action bar, the listeners, the list and count views, then
     * the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_acc_data);
        try
        {
            // Set first, because setupActionBar and showToast use it to inflate views and read
            // resources.
            context = this;
            screenTitle = context.getString(R.string.anAccData);
            // This must run before the lines below. It assigns refreshButton and searchInput,
            // which are used further down. If it fails, it only shows a toast, and the null
            // buttons then throw into the outer catch.
            setupActionBar(true,true);
            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);


            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // Refresh re-reads everything from the database through loadAccounts.
                        loadAccounts();
                    }
                    catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });


            addButton = (ImageView)findViewById(R.id.imgAdd);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // A fresh account object is created, so a list element opened earlier
                        // by a row click is left untouched.
                        selectedAccount = new AnAccData();

                        // Needs groups loaded and non-empty. An empty or null list throws here and
                        // shows a toast instead of opening the dialog.
                        selectedAccount.theNumber = ActivityAnAccMain.anAccDBAdapter.getMaxAccNo();
                        selectedAccount.groupID = groups.get(0).ID;

                        // Mode 1 opens the dialog with only the Add button.
                        showAccountDialog("إضافة "+ screenTitle, 1);
                    }catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });
            // accountList and countText must be set before loadAccounts runs at the end of
            // onCreate, because loadAccounts writes to both.
            accountList = (ListView)findViewById(R.id.lstVData);
            countText = (TextView)findViewById(R.id.txtCountRecords);





            // Suggestions start after the first typed character.
            searchInput.setThreshold(1);
            searchInput.setOnItemClickListener(autCLickedName);


            // A row click opens the dialog in edit mode (2). Errors here go to the message dialog
            // rather than a toast.
            accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try
                    {

                        // This is the list element itself, not a copy. Saving keeps the edited
                        // fields apart from it and passes them to the database update.
                        selectedAccount = accounts.get(position);
                        showAccountDialog("عرض " +screenTitle,2);
                    }catch (Exception ex)
                    {
                        showMessageDialog(ex.getMessage());
                    }
                }
            });


            // accounts is null on a newly created instance, so this first load runs each time
            // onCreate reaches it.
            if(accounts == null)
                loadAccounts();
        }

        catch (Exception ex)
        {
            showToast(ex.getMessage());
        }



    }
}
