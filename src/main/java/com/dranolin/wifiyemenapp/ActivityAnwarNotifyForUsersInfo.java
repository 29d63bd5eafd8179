/*
 * Shows the notifications this user has sent, fetched from a server, as a list with a count and a
 * search box in a custom action bar. onCreate builds the action bar, wires the buttons, list and
 * search, and starts the first load. Each load runs a LoadJSONDataSendNotifyData task: it shows a
 * shimmer and a wait dialog, creates the shared JSONClass once, then posts the user's account
 * data. The response's "GSUAN" array becomes AnNotify rows that replace notifyList, the list
 * adapter and the search suggestions together. Tapping a row opens a dialog whose text can be
 * shared through the system share sheet.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAnwarNotifyForUsersInfo extends AppCompatActivity {

    public String userName = "";
    public String tellNo = "";
    public String userInfo = "";
    public static boolean isAllCustomer= true;

    Context context;
    public DBAdapter db;
    JSONClass jsonClass;
    /**
     * Rows now on screen; row taps and search picks index into it by position, so it is only
     * replaced together with notifyAdapter.
     */
    ArrayList<AnNotify> notifyList;
    boolean loading;
    JSONObject currentItem;
    JSONArray notifyArray;
    AnNotifyAgentList notifyAdapter;

    TextView titleView;
    TextView recordCountView;
    ImageView backButton , refreshButton , searchButton;
    ActionBar actionBar;
    AutoCompleteTextView searchInput;

    String selectedText = "";
    ListView listView;
    /**
     * Both go into every request as pID and code; nothing in this class changes them, so each
     * request sends -1 for both.
     */
    long code  = -1 , productId = -1;

    /**
     * Row count of the last load that parsed; it is shown in recordCountView.
     */
    private int success = 0;
    private ProgressDialog pDialog;
    private ShimmerFrameLayout mShimmerViewContainer;
    private Dialog mDialog;
    String lastMessage = "",title = "";
    Boolean searchOpen=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anwar_notify_for_users_info);
        try{
            context=this;
            title = context.getString(R.string.notifySendAgentInfo);
            // This must come before the listener setup below, because it is what assigns
            // backButton, refreshButton, searchButton and searchInput; title must already be set
            // because it is shown here.
            setupActionBar(true , true);
            mShimmerViewContainer = findViewById(R.id.shimmer_view_container);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        loadNotifications();
                    }catch (Exception ex){showToast(ex.getMessage());}
                }
            });

            listView = (ListView)findViewById(R.id.lstVData);
            recordCountView = (TextView)findViewById(R.id.txtCountRecords);

            // With a threshold of 1, typing one character is enough to open the suggestion list.
            searchInput.setThreshold(1);
            searchInput.setOnItemClickListener(autCLickedName);
            listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View view, int position, long id) {
                    try{
                        // The row's position indexes notifyList directly, which works because the
                        // shown adapter is always built from that same list.
                        AnNotify note = notifyList.get(position);
                        View promptView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
                        ShareClickListener share = new ShareClickListener();
                        share.activity = ActivityAnwarNotifyForUsersInfo.this;
                        // The dialog text has the entry time, title and content on their own
                        // lines, then three labelled counts: recipients, received and read, each
                        // formatted by the adapter.
                        share.shareText = note.enterTime + "\n" + note.title + "\n" + note.contentText
                                + "\nالمرسل إليهم : " + notifyAdapter.formatNumber(note.co)
                                + "\nالمستلمون : " + notifyAdapter.formatNumber(note.coSh)
                                + "\nالقارئون : " + notifyAdapter.formatNumber(note.coR);
                        CloseClickListener close = new CloseClickListener();
                        close.activity = ActivityAnwarNotifyForUsersInfo.this;
                        ((TextView) promptView.findViewById(R.id.txtMessage)).setText(share.shareText);
                        promptView.findViewById(R.id.imgSend).setOnClickListener(share);
                        promptView.findViewById(R.id.btnOK).setOnClickListener(close);
                        // With Cancel hidden and the dialog not cancelable, back presses and
                        // outside taps do nothing; only OK, through CloseClickListener, closes it.
                        promptView.findViewById(R.id.btnCancel).setVisibility(View.GONE);
                        alertDialog = new AlertDialog.Builder(context).setView(promptView).create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }catch (Exception ex){showToast(ex.getMessage());}
                }
            });

            // On a new instance the list is still null, so the first load starts here; later loads
            // come from the refresh button.
            if(notifyList==null)
            {
                loadNotifications();
            }
        }catch (Exception ex){
            showToast(ex.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try{
            // A new DBAdapter is made on each start, and GetLocalUserInfo fills its userName and
            // phoneNo for the copies below. If userName is null, equals throws, the catch shows
            // the message, and tellNo and userInfo stay unset.
            db = new DBAdapter(context);
            db.GetLocalUserInfo();
            userName = db.userName.equals("") ? "" :  db.userName;
            tellNo = db.phoneNo;
            // The expression is joined left to right as text because it starts with a String, so
            // each remainder is appended as a digit, not summed. A BOARD length of 12 appends 2,
            // and the finished value is always 16 characters.
            if (userInfo.equals("")){
                // Fixed prefix followed by one digit per build property (length mod 10)
                userInfo="700000000"+Build.BOARD.length()%10+
                        Build.BRAND.length()%10+
                        Build.CPU_ABI.length()%10+
                        Build.DEVICE.length()%10+
                        Build.MANUFACTURER.length()%10+
                        Build.MODEL.length()%10+
                        Build.PRODUCT.length()%10
                ;
            }
        }catch (Exception ex){showToast(ex.getMessage());}
    }

    /**
     * Inflates an_actionbar_search as the custom action bar view and keeps its title, search box
     * and three buttons in fields for the rest of the activity. refresh and search only decide
     * whether those two buttons are shown; any failure is reported by toast.
     */
    void setupActionBar(Boolean refresh , Boolean search ) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);

            titleView = (TextView) v.findViewById(R.id.txtTitle);
            titleView.setText(title);
            searchInput= (AutoCompleteTextView) v.findViewById(R.id.eTxtSearch);
            backButton= (ImageView) v.findViewById(R.id.imgB);
            refreshButton= (ImageView) v.findViewById(R.id.imgR);
            searchButton= (ImageView) v.findViewById(R.id.imgSearch);
            refreshButton.setVisibility(refresh== true ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(search==true ? View.VISIBLE : View.GONE);
            int color = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            // Each tap flips searchOpen: open swaps the title for the focused search box and shows
            // the cancel icon, and closed restores the title and the search icon. Typed text is
            // kept when the box is hidden.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchOpen=!searchOpen;
                    if(searchOpen)
                    {
                        searchButton.setImageResource(R.drawable.canecled );
                        titleView.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    }else
                    {
                        searchButton.setImageResource(R.drawable.search_icon );
                        titleView.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });

            actionBar.setCustomView(v);
        }catch (Exception ex){showToast(ex.getMessage());}
    }

    /**
     * Shows message in a custom centred toast layout for the long duration. If building that
     * fails, it falls back to a plain toast with the error text.
     */
    void showToast( String message )
    {
        try{
            LayoutInflater inflater =
                    LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView text = (TextView) layout.findViewById(R.id.txtToastMsg);
            text.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }catch (Exception ex){Toast.makeText(context , "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();}
    }

    /**
     * Moves the list to the first row whose title, two spaces and content equal the picked
     * suggestion; for title "A" and content "B" it matches "A  B". If no row matches, the list
     * does not move.
     */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
            selectedText = adapter.getItemAtPosition(position).toString();
            for(int i=0 ; i<notifyList.size() ; i++)
            {
                if(selectedText.equals(notifyList.get(i).title + "  " + notifyList.get(i).contentText ))
                {
                    listView.setSelection(i);
                    break;
                }

            }
        }
    };

    /**
     * Hides the list, starts the shimmer placeholder and shows a title-less dialog with message.
     * cancelable controls both back presses and outside taps.
     */
    public void showProgress(Context c, String message, boolean cancelable) {
        listView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        mDialog = new Dialog(c);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressText = (TextView) mDialog.findViewById(R.id.progress_text);
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Undoes showProgress. mDialog is set to null after dismissing, so a second call only resets
     * the list and shimmer views.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        listView.setVisibility(View.VISIBLE);
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Dismissing any open wait dialog here keeps it from staying attached to an activity that
        // is being destroyed.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Each call starts a fresh task, since an AsyncTask instance can be executed only once; the
     * empty argument is not read.
     */
    void loadNotifications() {
        try {
            new LoadJSONDataSendNotifyData().execute("");
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Runs one load. The background step only creates JSONClass; the request is built and sent
     * from onPostExecute on the main thread, and its callback fills the list.
     */
    private class LoadJSONDataSendNotifyData extends AsyncTask<String, String, String> {

        String errorMessage = null;
        private JSONObject responseObject = null;
        @Override
        protected void onPreExecute() {
            // pDialog is made here so the isShowing checks in every later branch have an object to
            // ask. The visible wait indicator comes from showProgress.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب الإشعارات المرسلة ...");
            pDialog.setCancelable(false);
            showProgress(context , "جاري جلب الإشعارات المرسلة ..." , false );
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                // The JSONClass is created on the first load and reused by later ones.
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }
            } catch (Exception ex) {
                errorMessage = "There's an error, that's all I know right now.. :\n" +ex.getMessage();
            }
            // Null means JSONClass was ready; otherwise the error text is handed to onPostExecute
            // as result.
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                MainActivity.db.GetLocalUserInfo();
                errorMessage = result;
                // If JSONClass could not be created, jsonClass is still null, and the request call
                // below throws into the outer catch, which sets the count to 0 and hides progress.
                JSONObject searchObj = new JSONObject();
                searchObj.put("userID", MainActivity.user.getAccountID());
                searchObj.put("pID",productId);
                searchObj.put("code",code);
                searchObj.put("userInfo" , MainActivity.user.getUserInfo());

                // The POST goes to AnApp.anwar followed by "GSUAN", and onSuccessResponse gets the
                // raw response text.
                jsonClass.AnServerData( Request.Method.POST, AnApp.anwar+"GSUAN", searchObj, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        errorMessage = result;
                        try {
                            responseObject = new JSONObject(errorMessage);
                            notifyArray = new JSONArray();
                            // getString returns the "GSUAN" value as text, whether the server sent
                            // an array or a string holding one, so it is parsed again here into an
                            // array.
                            notifyArray = new JSONArray(responseObject.getString("GSUAN"));

                        } catch (JSONException ex) {
                            try{
                                // A response that is not the expected JSON but contains the
                                // unauthorized-access phrase sends the user to login; any other
                                // text gives a retry message.
                                if ( errorMessage.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    // The raw response is appended to the message only when it
                                    // does not contain MainActivity.url.
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" +
                                            ((!errorMessage.toString().contains(MainActivity.url))
                                                    ? ("\n" + errorMessage)
                                                    : "")
                                    );
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                // After a parse failure the count shows 0, but notifyList and the
                                // adapter keep the previous rows; the return skips the rebuild
                                // below.
                                recordCountView.setText("0");
                                return;
                            }catch (Exception e){
                                if ( pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                                return;
                            }
                        } catch (Exception ex) {
                            try{
                                // Any other failure while reading the response gets the same
                                // clean-up as a JSON error: dismiss, hide progress, count 0, and
                                // the old rows stay.
                                showToast("Exception Error :\n Convert Data Error " + " : \n---_" + ex.getMessage() + "_msg---");
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                recordCountView.setText("0");
                                return;
                            }catch (Exception e){
                                if ( pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                                return;
                            }
                        }
                        try{
                            // A new list is filled on each load, so old rows never mix with new
                            // ones and the shown adapter's list never changes under it.
                            ArrayList<AnNotify> newNotifyList = new ArrayList<AnNotify>();
                            for (int i = 0; i < notifyArray.length(); i++) {
                                currentItem = notifyArray.getJSONObject(i);
                                AnNotify note = new AnNotify();
                                // Each item must have t, txt, eT, co, coSh and coR. A missing key
                                // or a non-numeric count throws, and the catch below hides
                                // progress and shows the error, with the list and count as they
                                // were.
                                note.title = currentItem.getString("t");
                                note.contentText = currentItem.getString("txt");
                                note.enterTime = currentItem.getString("eT");
                                note.co = currentItem.getLong("co");
                                note.coSh = currentItem.getLong("coSh");
                                note.coR = currentItem.getLong("coR");
                                newNotifyList.add(note);
                            }
                            // An empty array still reaches here and shows 0 with an empty list.
                            success = notifyArray.length();
                            recordCountView.setText(success + "");
                            // List, adapter and suggestions are swapped only after every item
                            // parsed, so a bad item leaves all three as they were.
                            notifyList = newNotifyList;
                            notifyAdapter = new AnNotifyAgentList(context , notifyList);
                            listView.setAdapter(notifyAdapter);
                            // Passing the last position, one less than the item count, scrolls
                            // to the last row.
                            listView.setSelection(notifyAdapter.getCount() - 1);
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, notifyAdapter.GetNotifyListName());
                            searchInput.setAdapter(adapter);
                            // Tapping the search box opens the full suggestion list even before
                            // anything is typed.
                            searchInput.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    searchInput.showDropDown();
                                }
                            });

                            hideProgress();
                            if ( lastMessage.toString().toString().replace("\n", " ").toString().contains("دخول غير مصرح")) {
                                redirectToLogin();
                                return ;
                            } else {
                                if ( pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                            if ( success >=0 ) {
                                lastMessage.toString().replace("\n", " ").toString().contains("بنجاح");
                            }

                        }catch (Exception ex){
                            if ( pDialog.isShowing()) {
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
                recordCountView.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            } finally {
                loading = false;
            }
        }

    }//End AsyncTaskData


    /**
     * Opens the login screen through the app's ACTIVITYLOGIN action; this activity is not
     * finished, so it stays under the login screen.
     */
    void redirectToLogin() {
        try{
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            startActivity(intent);
        }catch (Exception ex){showToast(ex.getMessage());}
    }
    /**
     * The dialog from the most recent row tap; each tap replaces it, and CloseClickListener closes
     * whichever dialog is stored here.
     */
    AlertDialog alertDialog = null;

    /**
     * Static listener that shares shareText as plain text; the caller must set activity and
     * shareText before it is clicked.
     */
    static class ShareClickListener implements View.OnClickListener {
        ActivityAnwarNotifyForUsersInfo activity;
        String shareText;
        @Override
        public void onClick(View view) {
            try{
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The app name is put on its own line above the row text, and the chooser title
                // uses the same name.
                intent.putExtra(Intent.EXTRA_TEXT, activity.context.getString(R.string.app_name) + "\n"+shareText );
                intent .setType("text/plain");
                activity.context.startActivity(Intent.createChooser(intent, "إرسال محتوى رسالة "+activity.context.getString(R.string.app_name)+" بواسطة"));
            }catch (Exception ex){activity.showToast(ex.getMessage());}
        }
    }

    /**
     * Static listener for the row dialog's OK button; its activity field must be set before use.
     */
    static class CloseClickListener implements View.OnClickListener {
        ActivityAnwarNotifyForUsersInfo activity;
        @Override
        public void onClick(View view) {
            // cancel acts on the activity's alertDialog field at click time, which is the dialog
            // this button belongs to as long as no newer row tap has replaced it.
            activity.alertDialog.cancel();
        }
    }
}
