/*
 * Shows the currency records kept by the database adapter held in ActivityAnAccMain.anAccDBAdapter
 * as a list, and lets the user add, edit and delete them through one shared dialog. onCreate
 * builds a custom action bar with a search field, then wires the list, add button and refresh
 * button, and loads the rows through refreshList. refreshList rebuilds both the list adapter and
 * the search suggestions from a fresh database read, and every successful add, save or delete
 * calls it again. The dialog handlers work on the shared selectedItem field, which the add button
 * or a list tap must set before showItemDialog runs.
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
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

public class ActivityAnAccCurrency extends AppCompatActivity {

    /**
     * Assigned to this at the start of onCreate; every helper inflates layouts and shows toasts
     * through it, so none of them can run before onCreate.
     */
    Context context;
    /**
     * Rows currently in the list; null until the first refreshList. List-tap positions index into
     * it because the list adapter is built from this same list.
     */
    ArrayList<AnAccItem> items;
    /**
     * Item the dialog reads and writes. After a list tap it is the same object stored in items, so
     * edits to it change that row's data directly.
     */
    AnAccItem selectedItem;
    public static AnAccDBAdapter db;//SQLite Database
    AnAccItemList itemAdapter;

    //UI Views
    ActionBar actionBar;
    String pageTitle ="";
    TextView titleText, countText;
    ImageView addImage, backImage, refreshImage, searchImage;
    AutoCompleteTextView searchView;
    /**
     * Tracks whether the action bar shows the search field (true) or the title (false); the search
     * icon's click flips it.
     */
    Boolean searchOpen = false;
    ListView listView;
    int selectedIndex;
    String selectedName = "";
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Jumps the list to the row whose title and content, joined by two spaces, equal the picked
     * suggestion. For example, title "USD" and content "Dollar" match the suggestion "USD
     * Dollar". If no row matches, the list position and selectedIndex stay unchanged.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedName = parent.getItemAtPosition(position).toString();
            for (int i = 0; i < items.size(); i++) {
                if (selectedName.equals(items.get(i).itemTitle+"  "+items.get(i).itemContent)) {
                    listView.setSelection(i);
                    selectedIndex = i;
                    break;
                }
            }
        }
    };
    /**
     * Shared by showMessageDialog and showItemDialog. OK and cancel handlers close whichever
     * dialog was created last through this field.
     */
    AlertDialog dialog = null;

    /**
     * Must run before onCreate wires refreshImage and searchView, because those fields are
     * assigned only here. Its own catch turns any failure into a toast, so those later uses in
     * onCreate can still fail and fall into onCreate's catch.
     */
    void setupActionBar(Boolean showRefresh, Boolean showSearch){
        try{
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v =  inflater.inflate(R.layout.an_actionbar_search, null);

            titleText = v.findViewById(R.id.txtTitle);
            titleText.setText(pageTitle);

            searchView = v.findViewById(R.id.eTxtSearch);

            backImage = v.findViewById(R.id.imgB);
            refreshImage = v.findViewById(R.id.imgR);
            searchImage = v.findViewById(R.id.imgSearch);

            refreshImage.setVisibility(showRefresh ? View.VISIBLE:View.GONE);
            searchImage.setVisibility(showSearch ? View.VISIBLE:View.GONE);

            // Tints the three icons with the white color resource; SRC_ATOP keeps each icon's
            // shape and replaces its color.
            int backgndColor = context.getResources().getColor(R.color.white);

            backImage.setColorFilter(backgndColor, PorterDuff.Mode.SRC_ATOP);
            searchImage.setColorFilter(backgndColor, PorterDuff.Mode.SRC_ATOP);
            refreshImage.setColorFilter(backgndColor, PorterDuff.Mode.SRC_ATOP);

            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchOpen = !searchOpen;
                    // While searching, the icon becomes the cancel image and the search field
                    // takes the title's place and gets focus. Closing swaps both back but leaves
                    // any typed text in the field.
                    if(searchOpen){
                        searchImage.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchView.setVisibility(View.VISIBLE);
                        searchView.requestFocus();
                    }
                    else {
                        searchImage.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);
                    }
                }
            });

            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            actionBar.setCustomView(v);

        }
        catch (Exception err){
            showToast(err.getMessage());
        }
    }

    /**
     * Shows a message that cannot be dismissed by back or an outside touch, so only OK closes it.
     * The send icon shares the app name and the message as plain text through a chooser. Any
     * failure while building the dialog is silently dropped.
     */
    void showMessageDialog(String message)
    {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView msgTxtV = dialogView.findViewById(R.id.txtMessage);
            Button btnOk = dialogView.findViewById(R.id.btnOK);
            ImageView imgSend = dialogView.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context
                                .getString(R.string.app_name) + " بواسطة" ));
                    }
                    catch (Exception err){
                        showToast(err.getMessage());
                    }
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            msgTxtV.setText(message);
            builder.setView(dialogView);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
        catch (Exception err){
        }
    }

    /**
     * Flag_Add 1 shows only Add, and any other value shows Save and Delete. The fields start from
     * selectedItem, so it must be non-null here; a null value makes the first access throw and the
     * empty catch drops it, so no dialog appears.
     */
    void showItemDialog(String title, final int Flag_Add){
        try {
            //add dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.activity_an_acc_dialog_currency, null);
            final EditText title_Etxt = (EditText) dialogView.findViewById(R.id.eTxtTitle);
            final EditText notes_Etxt = (EditText) dialogView.findViewById(R.id.eTxtNotes);
            title_Etxt.setText(selectedItem.itemTitle);
            notes_Etxt.setText(selectedItem.itemContent);
            Button add_btn = dialogView.findViewById(R.id.btnAdd);
            Button save_btn = dialogView.findViewById(R.id.btnSave);
            Button delete_btn = dialogView.findViewById(R.id.btnDelete);
            Button cancel_btn = dialogView.findViewById(R.id.btnCancel);
            if(Flag_Add == 1){
                add_btn.setVisibility(View.VISIBLE);
                save_btn.setVisibility(View.GONE);
                delete_btn.setVisibility(View.GONE);
            }
            else{
                add_btn.setVisibility(View.GONE);
                save_btn.setVisibility(View.VISIBLE);
                delete_btn.setVisibility(View.VISIBLE);
            }
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            add_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A title that is blank after trimming is refused, and the dialog stays
                        // open with focus on the title field.
                        if(title_Etxt.getText().toString().trim().equals("")){
                            showToast("عفواً قم بإدخـال إسم العملة");
                            title_Etxt.requestFocus();
                            return;
                        }

                        // Both values are stored trimmed; "  USD  " becomes "USD", and all-space
                        // notes become "".
                        selectedItem.itemTitle = title_Etxt.getText().toString().trim();
                        selectedItem.itemContent =notes_Etxt.getText().toString().trim().equals("")?"" :
                                notes_Etxt.getText().toString().trim();
                    }
                    catch (Exception err){
                        showToast("Add Error :\n" + err.getMessage());
                    }
                    try {
                        // An insert result of zero or below counts as failure, and the dialog
                        // stays open so the input can be retried.
                        if (ActivityAnAccMain.anAccDBAdapter.InsertCurrency(selectedItem) <= 0) {
                            showToast("حدث خطـأ غير متوقع عند عملية إضافة العملة ؛ يرجى المحاولة مرة أخرى");
                        }
                        else{
                            refreshList();
                            dialog.cancel();
                            // Cleared only after refreshList has replaced items with a fresh read,
                            // so the next add starts from empty fields.
                            selectedItem.ClearData();
                        }
                    }
                    catch (Exception err){
                        showToast("حدث خطـأ غير متوقع عند عملية الإضافة\n"+err.getMessage());
                    }
                }
            });
            save_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Kept so a failed or throwing update can put the previous values back.
                    // Because selectedItem is the list's own row object, this stops the row from
                    // showing edits that were never stored.
                    String oldTitle = selectedItem.itemTitle;
                    String oldContent = selectedItem.itemContent;
                    try {
                        if(title_Etxt.getText().toString().trim().equals("")){
                            showToast("عفواً قم بإدخـال إسم العملة");
                            title_Etxt.requestFocus();
                            return;
                        }
                        selectedItem.itemTitle = title_Etxt.getText().toString().trim();
                        selectedItem.itemContent =notes_Etxt.getText().toString().trim().equals("") ?"" :
                                notes_Etxt.getText().toString().trim();
                    }
                    catch (Exception err){
                        showToast("Update Error :\n" + err.getMessage());
                    }
                    try {
                        if (ActivityAnAccMain.anAccDBAdapter.UpdateCurrency(selectedItem)) {
                            showToast("تم تعديل بيانات العملة : "+ selectedItem.itemTitle + " بنجـاح");
                            refreshList();
                            dialog.cancel();
                            selectedItem.ClearData();
                        }
                        else{
                            selectedItem.itemTitle = oldTitle;
                            selectedItem.itemContent = oldContent;
                            showToast("حدث خطـأ غير متوقع عند عملية تعديل بيانات العملة ؛ يرجى المحاولة مرة أخرى");
                        }
                    }
                    catch (Exception err){
                        selectedItem.itemTitle = oldTitle;
                        selectedItem.itemContent = oldContent;
                        showToast("حدث خطـأ غير متوقع عند عملية التعديل\n"+err.getMessage());
                    }
                }
            });
            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Only the text box is checked for blank; the delete itself is keyed by
                        // selectedItem as loaded, not by the edited text.
                        if(title_Etxt.getText().toString().trim().equals("")){
                            showToast("عفواً قم بإدخـال إسم العملة");
                            title_Etxt.requestFocus();
                            return;
                        }
                    }
                    catch (Exception err){
                        showToast("Add Error :\n" + err.getMessage());
                    }
                    try {
                        if (ActivityAnAccMain.anAccDBAdapter.DeleteCurrency(selectedItem)) {
                            showToast("تم حـذف بيانات العملة : "+ selectedItem.itemTitle + " بنجـاح");
                            refreshList();
                            dialog.cancel();
                            selectedItem.ClearData();
                        }
                        else{
                            showToast("حدث خطـأ غير متوقع عند عملية حـذف بيانات العملة ؛ يرجى المحاولة مرة أخرى");
                        }
                    }
                    catch (Exception err){
                        showToast("حدث خطـأ غير متوقع عند عملية الحـذف\n"+err.getMessage());
                    }
                }
            });
            builder.setView(dialogView);
            dialog = builder.create();
            // Unlike the message dialog, this one can be closed by back or an outside touch as
            // well as by Cancel.
            dialog.setCancelable(true);
            dialog.show();
        }
        catch (Exception err){

        }
    }


    /**
     * Rebuilds everything from a new database read rather than patching the old adapter, so the
     * list, the count label and the search suggestions always come from the same items list.
     */
    void refreshList(){
        try{
            items = ActivityAnAccMain.anAccDBAdapter.GetCurrencyData();
            itemAdapter = new AnAccItemList(context, items);
            listView.setAdapter(itemAdapter);
            // Selecting the last index aims the list at its end so the newest row is in view.
            listView.setSelection(items.size() - 1);
            // The count label shows the number of rows, for example "12" for twelve currencies.
            countText.setText("" + items.size());
            // Suggestions come from the new list adapter, so they follow the latest rows. The
            // click listener is set again on each refresh and opens the full dropdown even before
            // anything is typed.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, itemAdapter.GetItemListName());
            searchView.setAdapter(adapter);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchView.showDropDown();
                }
            });
        }
        catch (Exception err){
            showToast(err.getMessage());
        }
    }

    /**
     * Shows messages in the custom toast layout, long and vertically centred. If inflating that
     * layout fails, it falls back to a plain system toast carrying the error text. Most catch
     * blocks in this class report through here.
     */
    void showToast(String message){
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView msgTxtV = dialogView.findViewById(R.id.txtToastMsg);
            msgTxtV.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(dialogView);
            toast.show();
        }
        catch (Exception err){
            Toast.makeText(context, "Show Toast Error :\n" + err.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_acc_currency);
        try {
            context = this;
            pageTitle = context.getString(R.string.anAccCurrency);
            // Passing true twice shows both the refresh and the search icons.
            setupActionBar(true, true);
            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);

            context.getResources().getColor(R.color.colorPrimary);

            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        refreshList();

                    } catch (Exception err) {
                        showToast(err.getMessage());
                    }
                }
            });

            // Unlike the action bar icons, the add button, list and count label come from the
            // activity's own layout.
            addImage = findViewById(R.id.imgAdd);
            addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Every add starts from a new object, so a row object taken from items
                        // after a list tap is untouched.
                        selectedItem = new AnAccItem();
                        showItemDialog("إضافة " + pageTitle, 1);
                    }
                    catch (Exception err){
                        showToast(err.getMessage());
                    }
                }
            });

            listView = findViewById(R.id.lstVData);
            countText = findViewById(R.id.txtCountRecords);
            // Suggestions begin after one typed character.
            searchView.setThreshold(1);
            searchView.setOnItemClickListener(autCLickedName);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        // Opens the dialog in edit mode for the tapped row. Errors go to the
                        // message dialog instead of a toast, so they stay on screen with a share
                        // option.
                        selectedItem = items.get(position);
                        showItemDialog("عرض "+pageTitle, 2);
                    }
                    catch (Exception err){
                        showMessageDialog(err.getMessage());
                    }
                }
            });

            // Loads only when nothing is loaded yet; on a fresh onCreate items is always null, so
            // the first load always happens here, after listView and countText are assigned.
            if(items ==null) {
                refreshList();
            }
        }
        catch (Exception err){
            showToast(err.getMessage());
        }
    }

}
