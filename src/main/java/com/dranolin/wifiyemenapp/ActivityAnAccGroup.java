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

/**
 * Screen listing account groups from ActivityAnAccMain.anAccDBAdapter, with add, view/edit and
 * delete through one dialog and search through the action bar.
 */
public class ActivityAnAccGroup extends AppCompatActivity {

    // General Vars
    public static AnAccDBAdapter db;
    Context context;
    // Toolbar
    ActionBar actionBar;
    TextView titleText;
    ImageView backImage;
    ImageView refreshImage;
    String screenTitle;
    // Toolbar Search Vars
    AutoCompleteTextView searchInput;
    ImageView searchImage;
    Boolean searchVisible;
    String selectedTitle="";
    // Data vars
    ListView listView;
    ImageView addImage;
    TextView countText;
    ArrayList<AnAccItem> items;
    AnAccItem selectedItem;
    int selectedIndex;
    AnAccItemList itemAdapter;
    //animation vars
    private ShimmerFrameLayout mShimmerViewContainer;

    AlertDialog dialog=null;

    /**
     * searchVisible is a Boolean wrapper, so it must start as false here; the search click handler
     * negates it with unboxing, and a null value would throw there.
     */
    public ActivityAnAccGroup() {
        screenTitle="";
        searchVisible=false;
    }

    /**
     * Builds the custom action bar and assigns the toolbar fields; it needs context to be set
     * first, and any failure is shown as a toast.
     */
    void setupActionBar(Boolean refreshVisible, Boolean searchActionVisible){
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            // اسم الشاشة الحالي العنوان
            titleText = (TextView) v.findViewById(R.id.txtTitle);
            titleText.setText(screenTitle);
            // حقل البحث The Auto Complete Search
            searchInput=(AutoCompleteTextView)v.findViewById(R.id.eTxtSearch);
            // زر العودة
            backImage=(ImageView)v.findViewById(R.id.imgB);
            // زر التحديث
            refreshImage=(ImageView)v.findViewById(R.id.imgR);
            // زر البحث
            searchImage=(ImageView)v.findViewById(R.id.imgSearch);
            // Both flags are unboxed here, so neither argument may be null; a null lands in the
            // catch and leaves the bar only partly set up.
            if (refreshVisible==true)
                refreshImage.setVisibility(View.VISIBLE);
            else
                refreshImage.setVisibility(View.GONE);
            if (searchActionVisible==true)
                searchImage.setVisibility(View.VISIBLE);
            else
                searchImage.setVisibility(View.GONE);
            // تغيير ألون الأيقونة إلى الأبيض =Colorize the icon to white .. they are black by default
            final int white = context.getResources().getColor(R.color.white);
            // SRC_ATOP paints white only where the icon has opaque pixels, so the icon shapes keep
            // their outlines.
            backImage.setColorFilter(white, PorterDuff.Mode.SRC_ATOP);
            searchImage.setColorFilter(white, PorterDuff.Mode.SRC_ATOP);
            refreshImage.setColorFilter(white, PorterDuff.Mode.SRC_ATOP);
            // خيار البحث الذكي الإظهار والإخفاء
            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchVisible=!searchVisible;
                    // The title and the search field swap visibility, so only one of them takes
                    // the bar at a time.
                    if(searchVisible){
                        // يتم الاستبال من أيقونة البحث إلى الأيقونة المغلقة المقابلة
                        searchImage.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        // التركيز على حقل البحث
                        searchInput.requestFocus();
                    }else{
                        // يتم الاستبال من أيقونة البحث المغلقة إلى الأيقونة البحث المقابلة
                        searchImage.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });
            // تحديد إجراء الزر " العودة "
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // العودة من حيث أتت
                    finish();
                }
            });
            // تعيين الشريط المخصص كشريط الإجراءات
            // set the Custom Toolbar As Our ActionBar Layout
            actionBar.setCustomView(v);
        } catch (Exception e) {showToast(e.getMessage());}
    }

    // Dialog For Showing A Message That Can Also Be Shared
    void showMessageDialog(String message){
        // Shows a message with an OK button and a send icon that passes the text to a share
        // chooser.
        try {
            // تحديد مخطط الحوار
            // Specify The Dialog Layout
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtMessage);
            Button okButton=(Button)dialogView.findViewById(R.id.btnOK);
            ImageView sendImg=(ImageView)dialogView.findViewById(R.id.imgSend);
            // تحديد إجراء العمل على زر الإرسال
            sendImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Send With Message
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent
                                .putExtra(
                                        Intent.EXTRA_TEXT,
                                        context.getString(R.string.app_name) + "" + "\n" + message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent,
                                (new StringBuilder())
                                        .append("إرسال محتوى رسالة ")
                                        .append(context
                                                .getString(R.string.app_name))
                                        .append(" بواسطة").toString()));
                    }catch (Exception e){showToast(e.getMessage());}
                }
            });
            // تحديد إجراء العمل على زر موافق
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hide The Dialog
                    dialog.cancel();
                }
            });
            // عرض محتوى الرسالة
            txtMsg.setText(message);
            // Show The Dialog
            dBuilder.setView(dialogView);
            // Every dialog is stored in the single dialog field, and the OK, Cancel, Add, Save and
            // Delete handlers read that field when clicked, so they close whichever dialog was
            // created most recently.
            dialog = dBuilder.create();
            // Not cancelable, so the back key and outside touches leave it open; only OK closes
            // it.
            dialog.setCancelable(false);
            dialog.show();
        }catch (Exception e){}
    }

    // مربع الحوار هذا يعرض التحرير وإضافة المجموعة مربع الحوار والتعديل
    // This Dialog For Add & Edit Group Dialog
    void showGroupDialog(String groupTitle, int resultCode){
        // resultCode 1 opens add mode with only Add visible; any other value opens view/edit mode
        // with Save and Delete. selectedItem must be non-null, because its fields fill the inputs
        // before any button is wired; otherwise no dialog is shown.
        try {
            // تحديد مخطط الحوار
            // Specify The Dialog Layout
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.activity_an_acc_dialog_group, null);
            // حقل عنوان المجموعة
            final EditText eTxtTitle=(EditText)dialogView.findViewById(R.id.eTxtTitle);
            // حقل الملاحظات
            final EditText eTxtNotes =(EditText)dialogView.findViewById(R.id.eTxtNotes);
            // عرض بيانات المجموعة
            // Set The Selected Group Data
            eTxtTitle.setText(selectedItem.itemTitle);
            eTxtNotes.setText(selectedItem.itemContent);
            // زر الإضافة
            final Button addButton=(Button)dialogView.findViewById(R.id.btnAdd);
            // حفظ التعديل زر
            final Button saveButton=(Button)dialogView.findViewById(R.id.btnSave);
            // زر الحذف
            final Button deleteButton=(Button)dialogView.findViewById(R.id.btnDelete);
            // Close And Never Save Data ، يتم استخدام زر الإغلاق وعدم حفظ البيانات
            final Button cancelButton=(Button)dialogView.findViewById(R.id.btnCancel);
            if (resultCode==1){
                addButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }else{
                addButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);

            }
            // تعامل مع إجراء زر الإلغاء
            // Handel The Action Of Cancel Button
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hide The Dialog
                    dialog.cancel();
                }
            });
            // تعيين إجراء الزر هذا لإضافة مجموعة
            // Set The Action of this Button to Add Group
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dataEmpty="";
                    try {
                        // A title made only of spaces counts as empty after trim, so the dialog
                        // stays open and focus returns to the title field.
                        if (eTxtTitle.getText().toString().trim().equals("")) {
                            showToast("عفواً قم بإدخـال إسم المجموعة");
                            eTxtTitle.requestFocus();
                            return;
                        } else {
                            selectedItem.itemTitle = eTxtTitle.getText().toString().trim();
                            // Notes are stored trimmed, and blank notes are stored as an empty
                            // string.
                            selectedItem.itemContent = eTxtNotes.getText().toString().trim().equals("") ? dataEmpty : eTxtNotes.getText().toString().trim();
                        }
                    }catch (Exception e){
                        showToast("Add Error :\n"+e.getMessage());
                    }
                    try {
                        // InsertGroup counts as successful only when it returns a value above
                        // zero; on success the list is reloaded before the dialog closes.
                        if (ActivityAnAccMain.anAccDBAdapter.InsertGroup(selectedItem) > 0) {
                            selectedItem.ClearData();
                            // Get New Group Data
                            loadGroups();
                            // Hide The Dialog
                            dialog.cancel();
                            selectedItem.ClearData();
                        } else {
                            showToast("حدث خطـأ غير متوقع عند عملية إضافة المجموعة ؛ يرجى المحاولة مرة أخرى");
                        }
                    }catch (Exception e){
                        showToast("حدث خطـأ غير متوقع عند عملية الإضافة\n"+e.getMessage());
                    }
                }
            });
            // تعيين إجراء هذا الزر لتحديث المجموعة
            // Set the Action of this Button to Update Group
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dataEmpty="";
                    String oldTitle = selectedItem.itemTitle;
                    String oldContent = selectedItem.itemContent;
                    try {
                        if (eTxtTitle.getText().toString().trim().equals("")) {
                            showToast("عفواً قم بإدخـال إسم المجموعة");
                            eTxtTitle.requestFocus();
                            return;
                        } else {
                            selectedItem.itemTitle = eTxtTitle.getText().toString().trim();
                            selectedItem.itemContent = eTxtNotes.getText().toString().trim().equals("") ? dataEmpty : eTxtNotes.getText().toString().trim();
                        }
                    }
                    catch (Exception e){
                        showToast("Update Error :\n"+e.getMessage());
                    }
                    try {
                        // UpdateGroup reports success as a boolean; the item sent already holds
                        // the trimmed field values set just above, and gets its old values back
                        // when the update fails.
                        if (ActivityAnAccMain.anAccDBAdapter.UpdateGroup(selectedItem)) {
                            showToast("تم تعديل بيانات المجموعة : " + selectedItem.itemTitle + " بنجـاح");
                            // Get New Group Data
                            loadGroups();
                            // الحوار إخفاء
                            // Hide The Dialog
                            dialog.cancel();
                            selectedItem.ClearData();
                        } else {
                            selectedItem.itemTitle = oldTitle;
                            selectedItem.itemContent = oldContent;
                            showToast("حدث خطـأ غير متوقع عند عملية تعديل بيانات المجموعة ؛ يرجى المحاولة مرة أخرى");
                        }
                    }catch (Exception e){
                        selectedItem.itemTitle = oldTitle;
                        selectedItem.itemContent = oldContent;
                        showToast("حدث خطـأ غير متوقع عند عملية التعديل\n"+e.getMessage());
                    }
                }
            });
            // Set the Action of this Button to Delete Group
            // تعيين إجراء الزر هذا لحذف المجموعة
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Delete requires the title field to be non-blank, but the record passed
                        // to DeleteGroup is selectedItem; text edited in the fields is not copied
                        // into it on this path.
                        if (eTxtTitle.getText().toString().trim().equals("")) {
                            showToast("عفواً قم بإدخـال إسم المجموعة");
                            eTxtTitle.requestFocus();
                            return;
                        }
                    }
                    catch (Exception e){
                        showToast("Add Error :\n"+e.getMessage());
                    }
                    try {
                        if (ActivityAnAccMain.anAccDBAdapter.DeleteGroup(selectedItem)) {
                            showToast("تم حـذف بيانات المجموعة : " + selectedItem.itemTitle + " بنجـاح");
                            // Get New Group Data
                            loadGroups();
                            // Hide The Dialog
                            dialog.cancel();
                            selectedItem.ClearData();
                        } else {
                            showToast("حدث خطـأ غير متوقع عند عملية حـذف بيانات المجموعة ؛ يرجى المحاولة مرة أخرى");
                        }
                    }catch (Exception e){
                        showToast("حدث خطـأ غير متوقع عند عملية الحـذف\n"+e.getMessage());
                    }
                }
            });
            // عرض مربع الحوار
            // Show The Dialog
            dBuilder.setView(dialogView);
            dialog = dBuilder.create();
            // Unlike the message dialog, this one also closes on back or an outside touch, without
            // saving.
            dialog.setCancelable(true);
            dialog.show();
        }catch (Exception e){}
    }


    // تحميل جميع مجموعات التطبيق
    void loadGroups(){
        // Reloads all groups from the database into the list, the record count and the search
        // suggestions.
        try {
            // Get All App Group Data
            items=ActivityAnAccMain.anAccDBAdapter.GetGroupData();
            // Each load replaces both items and the adapter, so positions from an earlier list
            // must not be reused after this call.
            itemAdapter=new AnAccItemList(context,items);
            listView.setAdapter(itemAdapter);
            // Asks for the last row; with 5 groups it passes 4, aiming the list at its end after a
            // reload.
            listView.setSelection(items.size() - 1);
            // The empty-string prefix makes this the CharSequence overload; passing the int alone
            // would call setText(int) and treat the count as a string resource id.
            countText.setText("" + items.size());
            // Set The Data
            ArrayAdapter searchAdapter = new ArrayAdapter(context,
                    android.R.layout.simple_spinner_item, itemAdapter.GetItemListName());
            // Set The Adapter
            searchInput.setAdapter(searchAdapter);
            // A tap on the search field opens the whole suggestion list without typing; typing
            // opens it after 1 character, as set in onCreate.
            searchInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchInput.showDropDown();
                }
            });
        }catch (Exception e){showToast(e.getMessage());}
    }
    // تحديد حدث ما عند النقر على العنصر المحدد في حقل توصية البحث
    // Set What Induction occurs when clicking on the selected item in the Search field recommendation
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // اسم العنصر المحدد
            // the Selected Item Name
            selectedTitle=parent.getItemAtPosition(position).toString();
            // Loop on Groups Indexes
            for (int i = 0; i <items.size() ; i++) {
                // Check If The Selected Name equals Group Title
                // التحقق من ما إذا كان اسم المحدد يساوي عنوان المجموعة
                if (selectedTitle.equals(items.get(i).itemTitle + "  " + items.get(i).itemContent)) {
                    // Then Skip To The Found Position
                    listView.setSelection(i);
                    selectedIndex = i;
                    break;
                }
            }
        }
    };

    // إظهار رسالة مخصصة
    // Show A Custom Toast Message
    void showToast(String message) {
        // The custom layout is shown long and centered vertically; if inflating it fails, a
        // standard toast reports the error instead.
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView textView = ((TextView) view.findViewById(R.id.txtToastMsg));
            textView.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
            // إظهار الاستعمال الأساسي في حالة فشل نموذج التوست
            // Show The Main Usage in Case of Toast Got Any Error
        } catch (Exception e) {Toast.makeText(context, "Show Toast Error :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set The Content View To Our Layout Screen
        setContentView(R.layout.activity_an_acc_group);
        // Order matters: context must be set before setupActionBar, which inflates with it, and
        // searchInput and refreshImage only exist once setupActionBar has run, so their listeners
        // come after it.
        try {
            context =ActivityAnAccGroup.this;
            // Get The Title Name
            screenTitle = context.getString(R.string.anAccGroup);
            // Build The ActionBar For This Screen
            setupActionBar(true, true);
            // Config Animation
            mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
            // إجراء حدث لتنشيط إيقونة التحديث
            // Set The Refresh Icon Action Event
            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // الحصول على بيانات المجموعة
                        // Get All Group Data
                        loadGroups();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            // View And Action The Add Button
            // تعيين حدث زر. عندما تقر على زر إضافة. يمكن تحديد اسم المجموعة وإضافة
            // Set The Event Button. When Click On the Add Button Can Set The Group Name & Add It
            addImage = (ImageView) findViewById(R.id.imgAdd);
            // Every add starts from a new selectedItem object, so a row object taken from items
            // after a list tap is untouched.
            addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // لإضافة مجموعة جديدة ؛ نحتاج إلى عنصر جديد فارغ لهذه البيانات
                        // To Add New Group ; We Need to New Empty Item For This Data
                        selectedItem = new AnAccItem();
                        // عرض مربع الحوار المخصص
                        // Show The Custom Dialog
                        showGroupDialog("إضافة "+screenTitle, 1);
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            listView = (ListView) findViewById(R.id.lstVData);
            countText = (TextView) findViewById(R.id.txtCountRecords);

            // Set the Search Threshold To 1 Char Only
            searchInput.setThreshold(1);
            // Event For Clicking on Search Item
            searchInput.setOnItemClickListener(autCLickedName);
            //When I select the item in the listview
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Get The Selected Item Data
                        selectedItem=items.get(position);
                        // Show The Dialog In View / Edit Mode
                        showGroupDialog("عرض "+screenTitle, 2);

                    } catch (Exception e) {
                        showMessageDialog(e.getMessage());
                    }
                }
            });
            // Load The Groups If Not Loaded Yet
            if (items == null) {
                loadGroups();
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

}
