/*
 * Presents a quick-services screen with a custom search action bar, three navigation tiles and a
 * balance line, and loads the phone's contacts into a static list shared with other screens.
 * onCreate wires the views, then asks for the contacts permission; the contacts are loaded either
 * at once or from onRequestPermissionsResult. onStart creates a placeholder CardAgent the first
 * time and starts a balance fetch. LoadJSONBalanceWifi shows a progress dialog, posts to the
 * server through JSONClass, and writes the returned balance and notes into static fields and the
 * title text. The loading flag, showProgress and hideProgress together keep a second balance
 * request from starting while one is shown.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranolin.wifiyemenapp.MobilePayment.ActivityMobilePayment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQuick extends AppCompatActivity {

    ActionBar        actionBar;
    ImageView        backImage;
    TextView         titleText;
    ImageView        rightImage;
    ImageView        searchImage;
    Cursor           cursor;
    AutoCompleteTextView searchInput;
    ImageView        quickServicesImage;
    ImageView        internetImage;
    TextView         quickTitleText;
    ImageView        mobilePaymentImage;
    String           contactName;
    String           contactNumber;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * both places must use the same value.
     */
    public static final int  RequestPermissionCode  = 1 ;
    /**
     * Sent as the "code" parameter of the balance request; nothing in this class assigns it, so it
     * stays -1.
     */
    long codeValue             = -1;
    /**
     * Sent as "pID" in each balance request and overwritten from the "ID" of the last item in each
     * response, so a later request carries the last ID the server returned.
     */
    long pId                   = -1;
    /**
     * Static, so it outlives this activity; onStart compares it with cardAgent's balance to decide
     * whether to rebuild the title.
     */
    public static        double balance             = 0;
    String notes                = "";
    public static CardAgent cardAgent;
    private int successCount = 0;
    JSONArray itemsArray;
    JSONObject         currentObject;
    public static         JSONClass          jsonClass;
    Context            context;
    public static         ArrayList<ContactInfo> lstContact;
    public static         ContactInfoList    contactInfoList;
    /**
     * Set by showProgress and cleared by hideProgress; the refresh icon's click handler returns
     * early while it is true.
     */
    boolean loading  = false;
    public static       String             balanceTitle  = "";
    String titleString = "";
    Boolean searchVisible = false;
    AlertDialog alertDialog = null;
    private Dialog mDialog;

    public void EnableRuntimePermission(){
        try {

            // With the permission already held, contacts are read right away; otherwise the result
            // arrives later in onRequestPermissionsResult, which reads them on a grant.
            if (ActivityCompat.checkSelfPermission(
                    ActivityQuick.this,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            {
                GetContactsIntoArrayList();
            } else {

                ActivityCompat.requestPermissions(ActivityQuick.this,new String[]{
                        Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
            }
        }catch (Exception e){
            showToast(e.getMessage());
        }
    }

    // Get all contact data into array list.
    public void GetContactsIntoArrayList(){

        // Runs the same phone-data query whether the permission was already held or has just been
        // granted.
        cursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                null);

        // The static list is cleared and refilled rather than replaced when it already exists, so
        // any holder of the same list object sees the new contents.
        if (lstContact == null){
            lstContact = new ArrayList<>();
        }
        else {
            lstContact.clear();
        }

        // Each row of the phone data table is one number, so a contact with several numbers gives
        // several rows; a repeated number is kept only once, under the first name seen.
        while (cursor.moveToNext())
        {

            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

            contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            // Strips spaces, parentheses, hyphens and every "+967" occurrence, not only a leading
            // one; for example "+967 (77) 123-4567" becomes "771234567".
            contactNumber = contactNumber
                    .replace(" ", "")
                    .replace("(", "")
                    .replace(")", "")
                    .replace("-", "")
                    .replace("+967", "")
                    .replace(" ", "")
                    .replace("(", "")
                    .replace(")", "");

            contactNumber = contactNumber.replace(" ", "").replace("(", "").replace(")", "");

            // Linear scan over the numbers already kept, so the cost grows with the square of the
            // row count; matching uses the cleaned number, so differently formatted copies of one
            // number collapse.
            boolean existNumber = false;
            for (int i=0;i<lstContact.size();i++){
                if (contactNumber.equals(lstContact.get(i).getNumber())){
                    existNumber = true;
                    break;
                }
            }

            if (existNumber == false){
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setName(contactName);
                contactInfo.setNumber(contactNumber);
                lstContact.add(contactInfo);
            }
        }
        // The adapter-like list is rebuilt over the refreshed contacts; it depends on context,
        // which onCreate sets before EnableRuntimePermission runs.
        contactInfoList = new ContactInfoList(context,lstContact);
        cursor.close();
    }

    /**
     * Must run after context and titleString are set, and before anything touches rightImage,
     * because this is where that view is inflated and assigned.
     */
    void setupSearchActionBar(Boolean imageRightVisible,Boolean searchImageVisible){


        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView) v.findViewById(R.id.txtTitle);
            titleText.setText(titleString);
            searchInput = (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backImage = (ImageView)v.findViewById(R.id.imgB);
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    finish();
                }
            });
            rightImage = (ImageView)v.findViewById(R.id.imgR);
            searchImage = (ImageView)v.findViewById(R.id.imgSearch);
            // The first flag shows or hides the refresh icon, the second the search icon; onCreate
            // passes true and false, so search starts hidden.
            rightImage.setVisibility(imageRightVisible == true ? View.VISIBLE : View.GONE);
            searchImage.setVisibility((searchImageVisible == true ? View.VISIBLE : View.GONE));
            int color = context.getResources().getColor(R.color.white);
            backImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            rightImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles between the title and the search box, swapping the icon so the same
                    // button both opens and closes search.
                    searchVisible = !searchVisible;
                    if(searchVisible){
                        searchImage.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    }
                    else{
                        searchImage.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }

                }
            });
            // Only reached if every lookup above succeeded; an exception leaves the default action
            // bar and shows a toast instead.
            actionBar.setCustomView(v);
        }
        catch (Exception e){
            showToast(e.getMessage());
        }

    }


    /**
     * Shows a long, vertically centred toast with a custom layout; if inflating that layout fails,
     * a plain toast with the error text is shown.
     */
    void showToast(String msg) {
        try{
            LayoutInflater inflater = LayoutInflater.from(context);
            View toastLayout = inflater.inflate(R.layout.activity_anwar_toast,null);
            TextView txtToastMsg = (TextView)toastLayout.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(msg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toast.setView(toastLayout);
            toast.show();
        }
        catch (Exception e){
            Toast.makeText(context,"Show Toast Error :\n" + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    void loadBalance(){
        try{
            // The empty string argument is ignored by doInBackground.
            new LoadJSONBalanceWifi().execute("");
        }
        catch (Exception e){
            showToast(e.getMessage());
        }
    }



    // handle unauthorized activity
    void handleUnauthorized(){
        // Dismisses any progress dialog and opens the login screen by its action string; this
        // activity is not finished, so it stays on the back stack.
        try{
            hideProgress();
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent loginIntent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            startActivity(loginIntent);
        }
        catch (Exception e){
            showToast(e.getMessage());
        }
    }


    // Hide progress dialog
    public void hideProgress() {
        loading = false;

        // Null check makes repeated calls harmless; the response callback calls this more than
        // once on some error paths.
        if(mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick);
        try {
            // context is set first because setupSearchActionBar and showToast both read it.
            context = this;

            titleString = context.getString(R.string.quickService);
            setupSearchActionBar(true,false);
            // Tint colour applied only to the internet tile, unlike the white tint the action bar
            // icons get.
            int color = context.getResources().getColor(R.color.colorPrimary);
            quickServicesImage = (ImageView) findViewById(R.id.imgQuickServices);
            quickServicesImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYQUICKSERVICE");
                        startActivity(intent);
                    }
                    catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });
            internetImage = (ImageView) findViewById(R.id.imgInternet);
            internetImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            internetImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        Intent intent = new Intent("com.dranolin.wifiyemenapp.mobile.ACTIVITYMOBILE");
                        // Both payment tiles open the same action string and differ only in the
                        // static payType written just before: 2 here, 1 for mobile payment; the
                        // target screen reads that static value.
                        ActivityMobilePayment.payType = 2;
                        startActivity(intent);
                    }
                    catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });


            mobilePaymentImage = (ImageView) findViewById(R.id.imgMobilePayment);
            mobilePaymentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        Intent intent = new Intent("com.dranolin.wifiyemenapp.mobile.ACTIVITYMOBILE");
                        ActivityMobilePayment.payType = 1;
                        startActivity(intent);
                    }
                    catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });



            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Ignores taps while a fetch is already showing its dialog; loadBalance
                        // itself does not check this flag.
                        if(loading)return;
                        loading = true;
                        loadBalance();
                    }
                    catch (Exception e){
                        showToast(e.getMessage());
                    }
                }
            });
            quickTitleText = (TextView) findViewById(R.id.quick_title);
            EnableRuntimePermission();
        }
        catch (Exception e){
            showToast(e.getMessage());
        }


    }

    // Handles the result of the contacts permission request.
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:

                // A denied or cancelled request (empty grantResults) drops the shared contact list
                // to null and explains that number search will not be available.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    GetContactsIntoArrayList();
                } else {
                    lstContact = null;
                    showToast("لقد ألغيت صلاحية الوصول لبيانات جهات الإتصال للتطبيق ؛ لن تستفيد من ميزة البحث عن رقم هاتف المشترك في عمليات شحن باقات كويكـ واي فاي وفي التسديدات");
                }
                break;
            default:
                break;
        }
    }



    @Override
    protected void onDestroy() {
        // Releases the static list built over this activity's context and dismisses any open
        // progress dialog before the window goes away.
        contactInfoList = null;
        hideProgress();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        try{

            // Only the first start in the process builds the placeholder agent and fetches the
            // balance; later starts reuse the static cardAgent.
            if(cardAgent == null) {
                cardAgent = new CardAgent();
                cardAgent.setID(-1);
                cardAgent.setAgentName("كويكـ واي فاي");
                cardAgent.setTradeName("كويكـ واي فاي");
                cardAgent.setImgLogo(null);
                cardAgent.setBalance(0);
                loadBalance();
            }

            // Skips the title when no balance has been loaded or when it matches the agent's
            // balance; for example balance 1500 with agent balance 1500 returns here.
            if(balance == 0 || balance == cardAgent.getBalance()){
                return;
            }

            // Sign picks the wording and the absolute value is shown; an agent balance of -300
            // yields the "عليكم" wording followed by doubleToStringNoDecimal(300).
            balanceTitle = "رصيدكم الحالي :\n" + ( cardAgent.getBalance()>0 ? "لكم" : "عليكم") + " " + cardAgent.doubleToStringNoDecimal(cardAgent.getBalance() < 0 ? (cardAgent.getBalance() * -1) : cardAgent.getBalance()) + " ";
            quickTitleText.setText(balanceTitle);

        }catch (Exception e){
            showToast(e.getMessage());
        }

    }

    /*** Show Progress Dialog Loading ***/
    public void showProgress(Context context, String message, boolean cancelable) {
        // cancelable only controls whether the dialog can be cancelled by back or an outside
        // touch.
        loading = true;

        // Each call makes a new dialog and overwrites mDialog, so only the latest one is dismissed
        // by hideProgress.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        TextView txtMessage= (TextView)mDialog.findViewById(R.id.progress_text);
        txtMessage.setText(message);
        txtMessage.setVisibility(View.VISIBLE);

        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);

        mDialog.show();
    }

    /**
     * doInBackground only makes sure the shared JSONClass exists; the request itself is started
     * from onPostExecute and its result handled in a callback.
     */
    private class LoadJSONBalanceWifi extends AsyncTask<String, String, String> {
        String responseText = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... strings) {
            try {

                // jsonClass is static, so it is created once and reused by later fetches and by
                // any other holder.
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }


            } catch (Exception e) {

                // On failure this text becomes the result, but onPostExecute builds and sends the
                // request regardless of it.
                responseText = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {


            try {
                this.responseText = result;

                // The endpoint name appended here is also the key the response array is read from
                // in the callback.
                String sURL = AnApp.anwar + "GWAQWB";
                JSONObject params = new JSONObject();
                // Reads the logged-in user from MainActivity's static field; if that is null, the
                // exception is caught below and shown as a toast.
                params.put("userID",MainActivity.user.getAccountID() + "");
                params.put("pID",pId);
                params.put("code",codeValue);
                params.put("userInfo",MainActivity.user.getUserInfo() + "");
                jsonClass.AnServerData(Request.Method.POST,sURL,params, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String response) {
                        responseText = response;
                        String responseKey = "GWAQWB";
                        try{

                            try {

                                // A body that is not JSON or lacks the key lands in the
                                // JSONException branch, which decides between the login screen and
                                // an error toast.
                                responseJson = new JSONObject(responseText);
                                itemsArray = new JSONArray();
                                itemsArray = new JSONArray(responseJson.getString(responseKey));
                            }
                            catch (JSONException e) {
                                try {


                                    // An unauthorized reply arrives as plain text, so it is found
                                    // by searching the raw body for that phrase.
                                    if (responseText.contains("دخول غير مصرح")) {
                                        hideProgress();
                                        handleUnauthorized();
                                    } else {
                                        // Appends the raw response to the toast unless it contains
                                        // MainActivity.url.
                                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (!responseText.toString().contains(MainActivity.url) ? "\n" + responseText : ""));
                                    }
                                    hideProgress();
                                    return;
                                }
                                catch (Exception ex){
                                    hideProgress();
                                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                                    return;
                                }
                            }
                            catch (Exception e){
                                showToast( "Exception Error :\n Convert Data Error  : \n---_" + e.getMessage()+"_msg---");
                                hideProgress();
                                return;
                            }

                            try {

                                successCount = itemsArray.length();



                                // Every item overwrites the same fields, so the last item wins;
                                // with IDs 5 then 7, pId ends as 7 and the balance shown is the
                                // second item's "b".
                                for (int i = 0;i<itemsArray.length();i++)
                                {

                                    currentObject = itemsArray.getJSONObject(i);

                                    pId = currentObject.getLong("ID");
                                    notes = currentObject.getString("notes");
                                    cardAgent.setBalance(currentObject.getDouble("b"));
                                    balanceTitle = notes;
                                    // Keeps the static balance equal to the agent's, so the next
                                    // onStart hits the early return and keeps this title.
                                    balance = cardAgent.getBalance();
                                }

                                hideProgress();
                                // Newlines become spaces before the search because the phrase
                                // contains spaces and could be split across lines in notes.
                                String sNotes = notes.toString().replace("\n"," ").toString();

                                if (sNotes.contains("دخول غير مصرح")){
                                    handleUnauthorized();
                                    return;
                                }

                                if (successCount >= 0) {

                                    // Shows the server's notes as the title text rather than the
                                    // formatted balance built in onStart.
                                    quickTitleText.setText(balanceTitle);


                                }
                            }
                            catch (Exception ex){
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }

                        }
                        catch (Exception e){
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }


                    }
                });

            } catch (Exception e) {
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, setting loading so the refresh button is
            // ignored until hideProgress.
            showProgress(context,"جاري جلب رصيدكم الحالي ...", false);
        }
    }

    /**
     * Shares the app name followed by text through the system chooser; activity and text must both
     * be set before a click, since activity supplies the context and the error toast.
     */
    static class ShareClickListener implements View.OnClickListener {

       ActivityQuick activity;
        String text;

        @Override
        public void onClick(View view) {
            try{

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.context.getString(R.string.app_name) + "\n" +  text);
                shareIntent.setType("text/plain");
                activity.context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + activity.context.getString(R.string.app_name) + " بواسطة"));
            }catch (Exception e){
                activity.showToast(e.getMessage());
            }
        }
    }

    /**
     * Cancels the dialog held in activity.alertDialog; activity must be set and that dialog
     * created before the click.
     */
    static class CancelClickListener implements View.OnClickListener {

        ActivityQuick activity;

        @Override
        public void onClick(View view) {

            activity.alertDialog.cancel();
        }
    }
}
