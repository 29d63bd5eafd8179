/*
 * Shows the cards of one card type, merges them with the matching users read from a MikroTik
 * router, and deletes the cards the user marks from both the server and the router. onCreate
 * builds the action bar and the list, then loadData starts LoadJSONData, which posts to the
 * server, parses the returned cards into lst, and then starts LoadJSONDataMikCardUM or
 * LoadJSONDataMikCardHS, chosen by the card type's system type, to link or append router users.
 * The delete button gathers marked unsold cards, a confirm dialog starts LoadJSONDelete, and when
 * the server's answer allows it, LoadJSONDataMikDeleteUM removes the linked users through a router
 * script and reloads. The static cardType must be set before the activity starts, and the static
 * isEdited makes onStart reload.
 */
package com.dranolin.wifiyemenapp;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;

import me.legrange.mikrotik.ApiConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardAgentInfoCardInfo extends AppCompatActivity {
    Context context;
    /**
     * Set from outside before this activity starts and read in onCreate, in every request body and
     * in every router task. Its system type "UM" selects the user-manager commands; any other
     * value selects the hotspot commands. If it is null, onCreate throws while building the title,
     * and its catch shows only a toast, so the list never loads.
     */
    public static CardType cardType;
    /**
     * Created in onCreate when still null, and again in LoadJSONDelete's background step if
     * missing. Every server request of this class goes through it.
     */
    JSONClass jsonClient;
    /**
     * Each task creates a new one in onPreExecute and replaces the previous one. The error paths
     * dismiss it only when isShowing is true, while the visible spinner is mDialog, which
     * showProgress and hideProgress manage.
     */
    private ProgressDialog pDialog;
    /**
     * Holds the array from the last server response. The load callback and the delete callback
     * both overwrite it, so its contents depend on which response came last.
     */
    JSONArray jsonCards;
    /**
     * Scratch object shared by the parsing loops of the load, delete and router tasks. Each loop
     * overwrites it on every row, so no value survives between calls.
     */
    JSONObject currentJson;
    /**
     * Number of rows in the last server response. The load callback sets it to the card count, and
     * the delete callback compares it with zero to decide whether the router delete runs.
     */
    private int success = 0;
    /**
     * Message text of the last row in a delete response. It is reset to empty before each delete
     * response is parsed, so an empty array leaves it empty.
     */
    String notes = "";
    boolean refreshRequested = false;
    /**
     * Built in onCreate before setupActionBar, which copies it into the title view. It is also
     * reused in the progress text of each load.
     */
    String titleString = "";
    Boolean searchVisible = false;
    /**
     * Each call to showShareDialog or showConfirmDialog overwrites this field. Their buttons do
     * not use it: they cancel their own dialog through the view tag, so an older dialog still
     * closes correctly after a newer one has replaced this field.
     */
    AlertDialog alertDialog = null;
    TextView titleText;
    ActionBar actionBar;
    AutoCompleteTextView searchEdit;
    ImageView searchButton, backButton, refreshButton, deleteButton, addButton;
    /**
     * Public and static, so it can be set from other classes. loadData clears it. A successful
     * server delete or router delete sets it, and onStart reloads the list while it is true.
     */
    public static boolean isEdited;
    TextView countText;
    ListView listView;
    CheckBox selectAllCheck;
    /**
     * lst is replaced on every successful load and then extended by the router merge. lstDelete is
     * rebuilt by each delete click and holds only the marked cards that the merge linked to a
     * router user.
     */
    public ArrayList<CardInfo> lst, lstDelete;
    /**
     * Users of the card type's profile read from the router. The two router read tasks clear and
     * refill it on each load.
     */
    public ArrayList<CardInfo> lstMikro;
    /**
     * Recreated on each successful load around the new lst. It is also stored in
     * CardInfoList.cardInfoList, so code outside this class can reach the current adapter.
     */
    CardInfoList cardAdapter;
    String selectedName = "";
    /**
     * Count of marked cards that are not done, including router-only cards. It is set by the
     * delete click and sent as countChecked.
     */
    int checkedCount = 0;
    /**
     * Comma-separated IDs sent as IDs in the delete request. The delete click always starts it
     * with "-1", so it is never empty when a request is built.
     */
    String selectedIds = "";
    /**
     * Sent as code with every server request. Nothing in this class changes it from -1.
     */
    long code = -1;
    /**
     * Sent as pID with every server request. It starts at -1 and takes the ID of the last row of
     * each non-empty delete response.
     */
    long productId = -1;
    /**
     * Every username (user-manager) or name (hotspot) on the router, whatever its profile. Each
     * router read rebuilds it, and being public static it stays readable after this activity
     * closes.
     */
    public static HashSet<String> lstCardOld;

    /*
    The scripts required to implement a number of methods
     */
    public String BachScriptUserRemoveUser(String systemtType, String filter)
    {
        // Builds a script source that removes every user matching filter. The result
        // is wrapped in single quotes and braces so it can be passed as one source= value.
        // Example: for "UM" with filter username="a" || username="b" it returns '{[ /tool
        // user-manager user remove [find where ( username="a" || username="b"  ) ] ]}'. Any
        // systemtType other than "UM" targets hotspot users. filter is inserted as it is, so callers
        // escape the values inside it.
        String script = "";
        script += "'{";
        // equals is called on systemtType, so a null system type throws a NullPointerException
        // here. The callers pass cardType.getSystemType().
        if (systemtType.equals("UM"))
        {
            script += "[ /tool user-manager user remove [find where ( ";
            script += filter;
            script += "  ) ] ]";
        }
        else
        {
            script += "[ /ip hotspot user remove [find where ( ";
            script += filter;
            script += "  ) ] ]";
        }
        script += "}";

        script +=  "'";
        return script;
    }
    /*
    Escapes a value placed inside a double-quoted string of the script
     */
    private static String escapeScriptString(String value)
    {
        // Backslash, double quote and dollar get a backslash before them, so they stay literal
        // inside a double-quoted script string. A single quote, control characters below 0x20 and
        // DEL become a backslash plus two hex digits, so no raw single quote can end the '...'
        // wrapper that BachScriptUserRemoveUser puts around the source. Example: ab"c becomes
        // ab\"c, and it's becomes it\27s. A null value throws at length().
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '$')
                sb.append('\\').append(c);
            else if (c == '\'' || c < 0x20 || c == 0x7f)
                sb.append(String.format("\\%02X", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }
    /*
    ********************************************************************************************
    Launching custom ActionBar
     */
    void setupActionBar(Boolean refresh, Boolean search)
    {
        // getSupportActionBar returns null when the theme has no action bar; the
        // NullPointerException that follows is caught and shown as a toast. This method must run
        // before onCreate attaches listeners to backButton and refreshButton, because it is the
        // place that assigns them.
        try
        {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true); //enable it to display a
            //custom view in the action bar.
            LayoutInflater mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated without a parent, so its layout parameters come from
            // setCustomView on the action bar rather than from a container.
            View mCustomView =  mInflater.inflate(R.layout.an_actionbar_search, null);
            titleText = (TextView) mCustomView.findViewById(R.id.txtTitle);
            titleText.setText(titleString);
            searchEdit = (AutoCompleteTextView) mCustomView.findViewById(R.id.eTxtSearch);
            backButton =  (ImageView) mCustomView.findViewById(R.id.imgB);
            refreshButton =  (ImageView) mCustomView.findViewById(R.id.imgR);
            searchButton =  (ImageView) mCustomView.findViewById(R.id.imgSearch);
            // The flags only hide or show the buttons. The search button's listener is attached
            // below in every case, and onCreate attaches the refresh listener.
            refreshButton.setVisibility(refresh ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(search ? View.VISIBLE : View.GONE);
            //modify color
            int ImgeColor = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(ImgeColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(ImgeColor, PorterDuff.Mode.SRC_ATOP);
            refreshButton.setColorFilter(ImgeColor, PorterDuff.Mode.SRC_ATOP);
            //add click listners
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips between two states. Search mode hides the title and shows the
                    // focused search field with a cancel icon; normal mode restores the title and
                    // the search icon. The field's text is kept when it is hidden.
                    searchVisible = !searchVisible;
                    if (searchVisible){
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchEdit.setVisibility(View.VISIBLE);
                        searchEdit.requestFocus();
                    }
                    else{
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchEdit.setVisibility(View.GONE);
                    }
                }
            });
            actionBar.setCustomView(mCustomView);
        }
        catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    //**********************************************************************************************
    void showShareDialog(final String message)
    {
        // The dialog cannot be dismissed by back or by an outside touch; only OK closes it. The
        // share icon sends the app name and the message as plain text. OK cancels the dialog
        // stored in dialogView's tag, the one built with this view.
        try
        {
            //start an alert dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            //Get the layout inflater
            LayoutInflater inflater = LayoutInflater.from(context);
            //inflate the layout
            final View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog,null);
            //Pass the layout to dialog builder
            final TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtMessage);
            // The layout's cancel button is not looked up here, so it keeps whatever visibility
            // the layout gives it.
            final Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            ImageView imgCopy = (ImageView) dialogView.findViewById(R.id.imgSend);
            imgCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name, a newline, and the dialog's message.
                        String shareContent =  context.getString(R.string.app_name) + "\n" + message;//place here your message to share
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                        shareIntent.setType("text/plain");
                        // The chooser is started from context, which is this activity, so no
                        // new-task flag is needed.
                        context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));

                    }
                    catch(Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AlertDialog) dialogView.getTag()).cancel();
                }
            });
            //set the message
            txtMsg.setText(message);
            dialogBuilder.setView(dialogView);
            //create alert dialog
            alertDialog = dialogBuilder.create();
            // The tag is set after create and before show. Both button listeners read it only at
            // click time, so they always find the dialog that was built around this view.
            dialogView.setTag(alertDialog);
            //not cancelable by the user
            alertDialog.setCancelable(false);
            //show it
            alertDialog.show();
        }
        catch (Exception ex)
        {
        }
    }
    //**********************************************************************************************
    /*
     Custom confirm Dialog
     */
    void showConfirmDialog(final String message, boolean isCancel, final int action)
    {
        // isCancel shows or hides the cancel button. action picks what OK does: 1 starts
        // LoadJSONDelete and any other value shows an error toast. In both cases the dialog is
        // cancelled afterwards. The share icon works as it does in showShareDialog.
        try
        {
            //start an alert dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            //Get the layout inflater
            LayoutInflater inflater = LayoutInflater.from(context);
            //inflate the layout
            final View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog,null);
            //Pass the layout to dialog builder
            final TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtMessage);
            final Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            final Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
            if (!isCancel)
                btnCancel.setVisibility(View.GONE);
            else
                btnCancel.setVisibility(View.VISIBLE);
            ImageView imgCopy = (ImageView) dialogView.findViewById(R.id.imgSend);
            imgCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        String shareContent =  context.getString(R.string.app_name) + "\n" + message;//place here your message to share
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                        shareIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));

                    }
                    catch(Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AlertDialog) dialogView.getTag()).cancel();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // Code 1 is the value the delete button passes.
                        switch (action)
                        {
                            /*  delete confirmation */
                            case 1 :
                                // execute runs the task's onPreExecute at once on this thread, so
                                // the delete progress is already showing when the confirm dialog
                                // closes on the next line.
                                new LoadJSONDelete().execute("");
                                break;
                            default:
                                showToast("خيار خاطئ");
                        }
                        //cancel dialog
                        ((AlertDialog) dialogView.getTag()).cancel();
                    }
                    catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            //set the message
            txtMsg.setText(message);
            dialogBuilder.setView(dialogView);
            //create alert dialog
            alertDialog = dialogBuilder.create();
            dialogView.setTag(alertDialog);
            //not cancelable by the user
            alertDialog.setCancelable(false);
            //show it
            alertDialog.show();
        }
        catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    //**********************************************************************************************
    void loadData()
    {
        try
        {
            // Cleared before the task starts, so the onStart that follows onCreate's first load
            // does not start a second load.
            isEdited = false;
            new LoadJSONData().execute("");
        }
        catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    //**********************************************************************************************
    /*
    show custom toast
     */
    void showToast(String msg)
    {
        // Inflates a custom layout and shows it centred vertically for the long duration. If
        // inflation or display throws, a plain toast shows the error text instead. The plain
        // toast's own failure is not caught.
        try
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtMsg = (TextView) layout.findViewById(R.id.txtToastMsg);
            txtMsg.setText(msg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }
        catch (Exception exception) {
            Toast.makeText(context, "Show Toast Error :\n" + exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //**********************************************************************************************
    void redirectToLogin()
    {
        try
        {
            // The explanation toast is shown before the login screen opens. This activity is not
            // finished, so it stays in the back stack.
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            // The login screen is opened by an action string, not by a class.
            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // On Lollipop and later the start uses a scene-transition bundle and then replaces
                // the animation with the slide pair. Older versions get a plain start.
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ActivityCardAgentInfoCardInfo.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
            }
            else
                startActivity(intent);
        }
        catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    //**********************************************************************************************
    /*
     Progress Dialog
     */
    private Dialog mDialog;
    //**********************************************************************************************
    public void hideProgress() {
        // Setting the field to null makes repeated calls harmless. showProgress also checks it
        // before dismissing an older dialog.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy stops a progress dialog from outliving the activity's
        // window, which Android reports as a leaked window.
        hideProgress();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_agent_info_card_info);
        //to force the orientation portrait
        try {
            // Failures to lock the orientation are ignored, so the rest of onCreate still runs.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch (Exception exS)
        {
        }
        try
        {
            //**************************
            context = ActivityCardAgentInfoCardInfo.this;
            //**************************
            titleString = "كروت الباقة " + cardType.getCardType()+ " : " + (cardType.getSystemType().equals("UM") ? "يوزر مانجر" : "هوت سبوت");
            //**************************************************************************************************************************************
            //SetUp Action Bar
            //Initializing a new ActionBar
            setupActionBar(true,true);
            CardTypeList.isSell = true;
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // Only flips the flag. The reload itself is the loadData call that
                        // follows.
                        refreshRequested = !refreshRequested;
                        loadData();
                    }
                    catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            // A threshold of 1 makes suggestions appear after the first typed character. The
            // suggestion list is filled after each load.
            searchEdit.setThreshold(1); //will start working from first character
            searchEdit.setOnItemClickListener(autCLickedName); //to handle item clicks
            addButton = (ImageView) findViewById(R.id.imgAdd);
            deleteButton = (ImageView) findViewById(R.id.imgDelete);
            selectAllCheck = (CheckBox) findViewById(R.id.chkAll);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Intent intent = new Intent(context, ActivityCardAgentInfoCardInfoData.class);
                        // The target activity reads its card type from a static field, so the
                        // field is set before startActivity.
                        ActivityCardAgentInfoCardInfoData.cardType = cardType;
                        startActivity(intent);
                    }
                    catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            selectAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try
                    {
                        // Before the first load finishes lst is still null. size() then throws,
                        // and the catch shows the exception message instead of the empty-data
                        // toast.
                        if (lst.size() <= 0)
                        {
                            showToast("عفواً ، لا يوجد بيـانات");
                            return;
                        }
                        //***********************************************************
                        //force click event
                        cardAdapter.isCheck = false;
                        //***********************************************************
                        for (int i = 0; i < lst.size(); i++)
                            lst.get(i).chkDelete = isChecked;
                        // One notify after the loop redraws every row with its new mark.
                        cardAdapter.notifyDataSetChanged();
                    }
                    catch (Exception ex) {showToast(ex.getMessage());}
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        /*  loop throw the list  */
                        if (lst.size() <= 0)
                        {
                            showToast("عفواً ، لا يوجد بيـانات");
                            return;
                        }
                        // Example: marked cards with IDs 12 and 40 and a router-only card with ID
                        // -1 give selectedIds "-1,12,40" and checkedCount 3. lstDelete then holds
                        // those of the three whose cardInfo the router merge set.
                        selectedIds = "-1";
                        checkedCount = 0;
                        // lstDelete is reused across clicks and only cleared, so LoadJSONDelete
                        // reads the selection of the latest click.
                        if (lstDelete == null)
                            lstDelete = new ArrayList<CardInfo>();
                        else
                            lstDelete.clear();
                        for (int i = 0; i < lst.size(); i++)
                        {
                            if (lst.get(i).chkDelete)
                            {
                                // Cards marked done are unmarked and left out of the selection.
                                // The notify below redraws their boxes as unchecked.
                                if (lst.get(i).isDone)
                                    lst.get(i).chkDelete = false;
                                else
                                {
                                    checkedCount ++;
                                    // Router-only cards carry ID -1. They count toward
                                    // checkedCount and can enter lstDelete, but their IDs are not
                                    // sent to the server.
                                    if (lst.get(i).cardID > 0)
                                        selectedIds += "," + lst.get(i).cardID;
                                    // cardInfo is set only by the router merge, so only cards
                                    // matched to a router user, or appended from the router, can
                                    // be removed there.
                                    if (lst.get(i).cardInfo != null)
                                        lstDelete.add(lst.get(i));
                                }
                            }
                        }
                        cardAdapter.notifyDataSetChanged();
                        // When every marked card is done, or nothing is marked, the click ends
                        // here with a hint and no dialog.
                        if (checkedCount <= 0)
                        {
                            showToast("عفواً ، لم تقم بإختيـار أي كرت خاص بالباقة :\n" + cardType.getCardType() +
                                    "\nقم بتحديد الكروت التي لم يتم بيعها ، ثم قم بعملية الحذف");
                            return;
                        }
                        // The count is formatted by cardType.doubleToStringNoDecimal.
                        String msg = "هل تريد بالفعل حذف " + cardType.doubleToStringNoDecimal(checkedCount) + " كرت تابعة للباقة :\n"+cardType.getCardType() +
                                "\nبالفعل؟";
                        // Action code 1 makes the dialog's OK button start LoadJSONDelete.
                        showConfirmDialog(msg, true, 1);
                    }
                    catch (Exception ex) {showToast(ex.getMessage());}
                }
            });
            //********************************************************************************************
            listView = (ListView) findViewById(R.id.lstVData);
            // Shows the number of rows. Each load sets it to the server count, and the router
            // merge then sets it to lst.size().
            countText = (TextView) findViewById(R.id.txtCountRecords);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                }
            });
            //********************************************************************************************
            if (jsonClient == null)
                jsonClient = new JSONClass(context);
            // Must run after all the views above are assigned, because the load callback writes to
            // countText, listView, selectAllCheck and searchEdit.
            loadData();
        }
        catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }
    //**********************************************************************************************
    /*
     Auto Complete Text View Events
    */
    private AdapterView.OnItemClickListener autCLickedName = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //get the selected value from Adapter
            selectedName = parent.getItemAtPosition(position).toString();
            for (int i = 0; i < lst.size() ; i++)
            {
                if (selectedName.equals(lst.get(i).cardNo))
                {
                    listView.setItemsCanFocus(true);
                    listView.setSelection(i);
                    listView.setSelected(true);
                    break;
                }
            }
        }
    };
    //**********************************************************************************************
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }
    //**********************************************************************************************
    @Override
    protected void onStart() {
        super.onStart();
        try
        {
            // Runs on every return to the screen. It reloads only when isEdited has been set since
            // the last load.
            if (isEdited)
                loadData();
        }
        catch (Exception ex) {showToast(ex.getMessage());}
    }
    /**
     * Each call dismisses any earlier dialog before creating a new one and storing it in mDialog.
     */
    public void showProgress(Context ctx, String msg, boolean cancellable) {
        // The old dialog is dismissed before the new one replaces mDialog, so two spinners never
        // stay open at once.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(ctx);
        // Requesting no title must come before setContentView, or Android throws when the feature
        // is requested.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txt = (TextView) mDialog.findViewById(R.id.progress_text);
        txt.setText(msg);
        txt.setVisibility(View.VISIBLE);
        // Both cancel flags follow one parameter. Every call in this class passes false, so the
        // spinner closes only through hideProgress.
        mDialog.setCancelable(cancellable);
        mDialog.setCanceledOnTouchOutside(cancellable);
        mDialog.show();
    }
    //**********************************************************************************************
    private class LoadJSONData extends AsyncTask<String, String, String> {
        String result  = null;
        JSONObject response = null;

        @Override
        protected String doInBackground(String... args) {
            // The request is sent from onPostExecute through jsonClient with a callback, so this
            // step does no work and returns the still-null field.
            return  result;
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try
            {
                this.result = result;
                // The request identifies the account, the last product ID, code, and the card
                // type, and it includes the user info.
                JSONObject json = new JSONObject();
                json.put("userID", ""+MainActivity.user.getAccountID());
                json.put("pID" , productId);
                json.put("code" , code);
                json.put("typeID" , cardType.getID());
                json.put("userInfo" , ""+MainActivity.user.getUserInfo());
                // The endpoint is AnApp.anwar followed by GACTCI, and the callback below reads the
                // array under the same key.
                String url = AnApp.anwar + "GACTCI";
                jsonClient.AnServerData(Request.Method.POST, url, json, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        try {
                            LoadJSONData.this.result = result;
                            // The body must be a JSON object whose GACTCI value is a JSON array or
                            // a string holding one. Any other body throws a JSONException and is
                            // handled in the catch below.
                            response = new JSONObject(LoadJSONData.this.result);
                            jsonCards = new JSONArray();
                            jsonCards = new JSONArray(response.getString("GACTCI"));
                        }
                        catch (JSONException ex) {
                            try
                            {
                                // A body carrying the server's unauthorized text sends the user to
                                // login. Any other body is shown in the error toast, unless it
                                // contains MainActivity.url, in which case only the generic text
                                // appears.
                                if (LoadJSONData.this.result.contains("دخول غير مصرح"))
                                {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" +
                                            (LoadJSONData.this.result.toString().contains(MainActivity.url) ? "" : "\n" + LoadJSONData.this.result));
                                }
                                //Close the progress bar dialog
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                // A failed load shows a count of 0. lst and the list view keep the
                                // previous load's cards.
                                countText.setText("0");
                                return;
                            }
                            catch (Exception ex2)
                            {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex2.getMessage().toString());
                                return;
                            }
                        }
                        catch (Exception ex1)
                        {
                            try
                            {
                                //Close the progress bar dialog
                                showToast("Exception Error :\n Convert Data Error  : \n" + "---_"+ex1.getMessage()+"_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                countText.setText("0");
                                return;
                            }
                            catch (Exception ex2)
                            {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex2.getMessage().toString());
                                return;
                            }
                        }
                        /*  Cards loaded successfully */
                        try
                        {
                            // The cards are parsed into a new list first. If a card lacks one of
                            // its keys, the count, lst and the shown list stay as they were.
                            ArrayList<CardInfo> newCards = new ArrayList<CardInfo>();
                            // looping through all cards
                            for (int i = 0; i < jsonCards.length(); i++) {
                                // Each element needs the keys ID, un, p and isD. isD marks a card
                                // as done, and the delete click will not select done cards.
                                currentJson = jsonCards.getJSONObject(i);
                                CardInfo card = new CardInfo();
                                card.cardID = currentJson.getLong("ID");
                                card.cardNo = currentJson.getString("un");
                                card.cardPass = currentJson.getString("p");
                                card.isDone = currentJson.getBoolean("isD");
                                newCards.add(card);
                            }
                            //get the number of cards
                            success = jsonCards.length();
                            // The count shown is the server's row count. The router merge later
                            // replaces it with the merged total.
                            countText.setText("" + success);
                            lst = newCards;
                            // This runs after lst is replaced. If the box was checked, its listener
                            // only clears the marks of the new cards, which start unmarked.
                            selectAllCheck.setChecked(false);
                            // A new adapter is created around the new lst. The router merge later
                            // adds to that same list and calls notify on this adapter.
                            cardAdapter = new CardInfoList(context, lst, false);
                            CardInfoList.cardInfoList = cardAdapter;
                            listView.setAdapter(cardAdapter);
                            // Suggestions come from the adapter's GetListName. They reflect the
                            // cards known at this point, before router-only cards are appended.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                                                                    android.R.layout.simple_spinner_item, cardAdapter.GetListName());
                            //set the adapty to Auto Complete Text View
                            searchEdit.setAdapter(adapter);
                            searchEdit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchEdit.showDropDown();
                                }
                            });
                            // Scrolls to the last row. On an empty list this passes -1, which
                            // ListView handles without error.
                            listView.setSelection(cardAdapter.getCount() - 1);
                            hideProgress();
                            // Checked only after a successful parse: a valid array in a body that
                            // also contains the unauthorized text still leads to login.
                            if (LoadJSONData.this.result.contains("دخول غير مصرح"))
                            {
                                redirectToLogin();
                                return;
                            }
                            //Close the progress bar dialog
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            // An array length is never negative, so after any successful parse the
                            // router read starts, even when the server returned no cards.
                            if (success >= 0)
                            {
                                showToast("سيتم جلب كروت الباقة : " + cardType.getCardType() + " من الميكروتيك");
                                // "UM" reads user-manager users; any other system type reads
                                // hotspot users.
                                if (cardType.getSystemType().equals("UM"))
                                    new LoadJSONDataMikCardUM().execute("");
                                else
                                    new LoadJSONDataMikCardHS().execute("");
                            }
                        }
                        catch (Exception ex3)
                        {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex3.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                //Close the progress bar dialog
                if (pDialog.isShowing())
                    pDialog.dismiss();
                // Reached when building the request throws, for example when MainActivity.user or
                // cardType is null.
                countText.setText("0");
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
        @Override
        protected void onPreExecute() {
            //Create a progress bar dialog
            pDialog = new ProgressDialog(context);
            // The spinner that shows is mDialog, through showProgress below. hideProgress closes
            // it on each path of the callback.
            pDialog.setMessage("جاري جلب بيانات " + titleString + "...");
            pDialog.setCancelable(false);
            //Show the progress bar dialog
            showProgress(context, "جاري جلب بيانات " + titleString + "...", false);
        }
    }//******************************************************************************************************************
    private class LoadJSONDelete extends AsyncTask<String, String, String> {
        String result  = null;
        JSONObject response = null;

        @Override
        protected String doInBackground(String... args) {
            // Creating the client is the only background work. result stays null unless that
            // creation throws, and onPostExecute overwrites it with the server body in any case.
            try {
                if (jsonClient == null)
                    jsonClient = new JSONClass(context);
            }
            catch(Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return  result;
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try
            {
                this.result = result;
                // Besides the load fields, the delete request sends the card type name, the marked
                // count and the ID list built by the delete click.
                JSONObject json = new JSONObject();
                json.put("userID", ""+MainActivity.user.getAccountID());
                json.put("pID" , productId);
                json.put("code" , code);
                json.put("typeID" , cardType.getID());
                json.put("cardType" , cardType.getCardType());
                json.put("countChecked" , checkedCount);
                json.put("IDs" , selectedIds);
                json.put("userInfo" , ""+MainActivity.user.getUserInfo());
                // The endpoint is AnApp.anwar followed by DACTCI, and the callback below reads the
                // array under the same key.
                String url = AnApp.anwar + "DACTCI";
                jsonClient.AnServerData(Request.Method.POST, url, json, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        try {
                            LoadJSONDelete.this.result = result;
                            // The same parse contract as the load applies: the DACTCI value must
                            // be a JSON array or a string holding one.
                            response = new JSONObject(LoadJSONDelete.this.result);
                            jsonCards = new JSONArray();
                            jsonCards = new JSONArray(response.getString("DACTCI"));
                        }
                        catch (JSONException ex) {
                            try
                            {
                                if (LoadJSONDelete.this.result.contains("دخول غير مصرح"))
                                {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى\n" +
                                            (LoadJSONDelete.this.result.toString().contains(MainActivity.url) ? "" : "\n" + LoadJSONDelete.this.result));
                                }
                                //Close the progress bar dialog
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                return;
                            }
                            catch (Exception ex2)
                            {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex2.getMessage().toString());
                                return;
                            }
                        }
                        catch (Exception ex1)
                        {
                            try
                            {
                                //Close the progress bar dialog
                                showToast("Exception Error :\n Convert Data Error  : \n" + "---_"+ex1.getMessage()+"_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                return;
                            }
                            catch (Exception ex2)
                            {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + ex2.getMessage().toString());
                                return;
                            }
                        }
                        /*  Delete request answered */
                        try
                        {
                            // The row count decides below whether the router delete may run.
                            success = jsonCards.length();
                            notes = "";
                            // looping through the returned rows
                            for (int i = 0; i < jsonCards.length(); i++) {
                                currentJson = jsonCards.getJSONObject(i);
                                // Only the last row counts. Its ID becomes productId, which later
                                // load and delete requests send as pID, and its notes become the
                                // message shown below. An empty array leaves productId unchanged
                                // and notes empty.
                                productId = currentJson.getLong("ID");
                                notes = currentJson.getString("notes");
                            }
                            hideProgress();
                            if (LoadJSONDelete.this.result.contains("دخول غير مصرح"))
                            {
                                redirectToLogin();
                                return;
                            }
                            //Close the progress bar dialog
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            // The delete response decides the next step. No returned rows, or a
                            // stored ID of zero or less, ends here with notes shown in a dialog,
                            // and nothing is removed from the router. selectedIds is never empty
                            // here because the delete click starts it with "-1".
                            if ((success <= 0 || productId <= 0) && !selectedIds.equals(""))
                            {
                                showShareDialog(notes);
                                return;
                            }
                            // Reached only when at least one row came back and its ID is positive.
                            // The server's notes are shown as a toast.
                            showToast(notes);
                            isEdited = true;
                            // When no marked card is linked to a router user, nothing is removed
                            // from the router and the list reloads straight away. Otherwise the
                            // router task reloads after it finishes.
                            if (lstDelete.size() > 0)
                                new LoadJSONDataMikDeleteUM().execute("");
                            else
                                loadData();
                        }
                        catch (Exception ex3)
                        {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex3.getMessage().toString());
                            return;
                        }

                    }
                });
            } catch (Exception ex) {
                //Close the progress bar dialog
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
        @Override
        protected void onPreExecute() {
            //Create a progress bar dialog
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري حـذف " + cardType.doubleToStringNoDecimal(checkedCount) +" تابعة للباقة : " + cardType.getCardType() + "...");
            pDialog.setCancelable(false);
            //Show the progress bar dialog
            showProgress(context, "جاري حـذف " + cardType.doubleToStringNoDecimal(checkedCount) +" تابعة للباقة : " + cardType.getCardType() + "...", false);
        }
    }//******************************************************************************************************************
    private class LoadJSONDataMikCardUM extends AsyncTask<String, String, String> {
        List<Map<String, String>> rows = null;

        @Override
        protected String doInBackground(String... args) {
            String data = "";
            ApiConnection con = null;
            try{
                // Port is parsed from a string, so a non-numeric value throws here, and the
                // message is returned as the error text. 45000 is passed as the connection
                // timeout.
                con = ApiConnection.connect(SocketFactory.getDefault(), AnAppMikrotik.IP, Integer.parseInt(AnAppMikrotik.Port),45000);
                con.login(AnAppMikrotik.UserName,AnAppMikrotik.Password);
                if(con.isConnected())
                {
                    // This first query reads every user-manager user, whatever the profile. It is
                    // used only to fill lstCardOld.
                    rows = con.execute("/tool/user-manager/user/print");
                    //*************************************************************************************************************
                    if (lstCardOld == null)
                        lstCardOld = new HashSet<String>();
                    else
                        lstCardOld.clear();
                    // Adds each username to the set. Repeated usernames collapse into one entry,
                    // and a user without a password gets "" for cardPass.
                    for(int i=0; i<rows.size(); i++)
                    {
                        JSONObject currentJson = new JSONObject(rows.get(i));
                        CardInfo card = new CardInfo();
                        card.cardNo = currentJson.getString("username");
                        try { card.cardPass = currentJson.getString("password"); }
                        catch (Exception exPass) { card.cardPass = ""; }
                        lstCardOld.add(card.cardNo);
                    }
                    //*************************************************************************************************************
                    /*  profile list   */
                    rows = con.execute("/tool/user-manager/user/print where actual-profile=\""+cardType.getCardType()+"\"");

                    // The finally block closes the connection again and ignores any error from
                    // that second close.
                    con.close();
                }
                else
                    return "لم يتم الإتصال بالميكروتيك\nيرجى التأكد من العنوان أو المستخدم وكلمة السر";
            }
            catch(Exception e) {
                try
                {
                    data += "Exception Connect Mikrotik :\n" + e.getMessage();
                }
                catch (Exception exception)
                {
                }
            }
            finally {
                if (con != null)
                {
                    try { con.close(); }
                    catch (Exception exClose) { }
                }
            }
            // An empty string means success. Any other text is an error message, and onPostExecute
            // shows it.
            return data;
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                try {
                    // A non-empty result is an error message from doInBackground.
                    if (result != null && !result.equals(""))
                    {
                        hideProgress();
                        showShareDialog(result);
                        return;
                    }
                    //loop through the list to show name
                    if (lstMikro == null)
                        lstMikro = new ArrayList<CardInfo>();
                    else
                        lstMikro.clear();
                    // rows holds only the users of this card type's profile. A row without a
                    // username throws, and the catch below shows a toast, leaving lst as the
                    // server loaded it.
                    for(int i=0; i<rows.size(); i++)
                    {
                        currentJson = new JSONObject(rows.get(i));
                        CardInfo card = new CardInfo();
                        card.cardNo = currentJson.getString("username");
                        try { card.cardPass = currentJson.getString("password"); }
                        catch (Exception exPass) { card.cardPass = ""; }
                        lstMikro.add(card);
                    }
                    hideProgress();
                    //***************************************************************************************************************
                    for (int i = 0; i < lstMikro.size() ; i++)
                    {
                        boolean isFound = false;
                        for (int j = 0; j < lst.size(); j++)
                        {
                            if (lstMikro.get(i).cardNo.trim().equals(lst.get(j).cardNo.trim())
                                    && lstMikro.get(i).cardPass.trim().equals(lst.get(j).cardPass.trim()))
                            {
                                lst.get(j).cardInfo = lstMikro.get(i);
                                isFound = true;
                                break;
                            }
                        }
                        // An appended router-only card has ID -1, so the delete click can remove
                        // it from the router but never sends its ID to the server.
                        if (!isFound)
                        {
                            CardInfo card = new CardInfo();
                            card.cardID = -1;
                            card.cardNo = lstMikro.get(i).cardNo;
                            card.cardPass = lstMikro.get(i).cardPass;
                            card.cardInfo = lstMikro.get(i);
                            lst.add(card);
                        }
                    }
                    // The count now includes the appended router-only cards, and the adapter sees
                    // the new rows through the same lst.
                    countText.setText("" + lst.size());
                    cardAdapter.notifyDataSetChanged();
                }
                catch (Exception ex)
                {
                    //Close the progress bar dialog
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    hideProgress();
                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                }
            }catch (Throwable t) {
                throw t;
            }
        }
        @Override
        protected void onPreExecute() {
            //Create a progress bar dialog
            pDialog = new ProgressDialog(context);
            // This task shows no spinner of its own. LoadJSONData has already closed its spinner
            // and shown a toast before starting this read.
            pDialog.setMessage("جاري جلب تفاصيل باقات الميكروتيك ...");
            pDialog.setCancelable(false);
        }
    }//******************************************************************************************************************
    private class LoadJSONDataMikCardHS extends AsyncTask<String, String, String> {
        List<Map<String, String>> rows = null;

        @Override
        protected String doInBackground(String... args) {
            String data = "";
            ApiConnection con = null;
            try{
                con = ApiConnection.connect(SocketFactory.getDefault(), AnAppMikrotik.IP, Integer.parseInt(AnAppMikrotik.Port),45000);
                con.login(AnAppMikrotik.UserName,AnAppMikrotik.Password);
                if(con.isConnected())
                {
                    // Hotspot users are named by the key "name", not "username". Otherwise this
                    // read works as in LoadJSONDataMikCardUM.
                    rows = con.execute("/ip/hotspot/user/print");
                    //*************************************************************************************************************
                    if (lstCardOld == null)
                        lstCardOld = new HashSet<String>();
                    else
                        lstCardOld.clear();
                    for(int i=0; i<rows.size(); i++)
                    {
                        JSONObject currentJson = new JSONObject(rows.get(i));
                        CardInfo card = new CardInfo();
                        card.cardNo = currentJson.getString("name");
                        try { card.cardPass = currentJson.getString("password"); }
                        catch (Exception exPass) { card.cardPass = ""; }
                        lstCardOld.add(card.cardNo);
                    }
                    //*************************************************************************************************************
                    /*  profile list   */
                    rows = con.execute("/ip/hotspot/user/print where profile=\""+cardType.getCardType()+"\"");

                    con.close();
                }
                else
                    return "لم يتم الإتصال بالميكروتيك\nيرجى التأكد من العنوان أو المستخدم وكلمة السر";
            }
            catch(Exception e) {
                try
                {
                    data += "Exception Connect Mikrotik :\n" + e.getMessage();
                }
                catch (Exception exception)
                {
                }
            }
            finally {
                if (con != null)
                {
                    try { con.close(); }
                    catch (Exception exClose) { }
                }
            }
            return data;
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                try {
                    // A non-empty result is an error message from doInBackground.
                    if (result != null && !result.equals(""))
                    {
                        hideProgress();
                        showShareDialog(result);
                        return;
                    }
                    //loop through the list to show name
                    if (lstMikro == null)
                        lstMikro = new ArrayList<CardInfo>();
                    else
                        lstMikro.clear();
                    for(int i=0; i<rows.size(); i++)
                    {
                        currentJson = new JSONObject(rows.get(i));
                        CardInfo card = new CardInfo();
                        // A hotspot row without a name throws, and the catch below shows a toast
                        // while lst stays as the server loaded it.
                        card.cardNo = currentJson.getString("name");
                        try { card.cardPass = currentJson.getString("password"); }
                        catch (Exception exPass) { card.cardPass = ""; }
                        lstMikro.add(card);
                    }
                    hideProgress();
                    //***************************************************************************************************************
                    for (int i = 0; i < lstMikro.size() ; i++)
                    {
                        boolean isFound = false;
                        for (int j = 0; j < lst.size(); j++)
                        {
                            // The same match rule applies as in the user-manager merge: both the
                            // trimmed name and the trimmed password must be equal, and unmatched
                            // router users are appended with cardID -1.
                            if (lstMikro.get(i).cardNo.trim().equals(lst.get(j).cardNo.trim())
                                    && lstMikro.get(i).cardPass.trim().equals(lst.get(j).cardPass.trim()))
                            {
                                lst.get(j).cardInfo = lstMikro.get(i);
                                isFound = true;
                                break;
                            }
                        }
                        if (!isFound)
                        {
                            CardInfo card = new CardInfo();
                            card.cardID = -1;
                            card.cardNo = lstMikro.get(i).cardNo;
                            card.cardPass = lstMikro.get(i).cardPass;
                            card.cardInfo = lstMikro.get(i);
                            lst.add(card);
                        }
                    }
                    countText.setText("" + lst.size());
                    cardAdapter.notifyDataSetChanged();
                }
                catch (Exception ex)
                {
                    //Close the progress bar dialog
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    hideProgress();
                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                }
            }catch (Throwable t) {
                throw t;
            }
        }
        @Override
        protected void onPreExecute() {
            //Create a progress bar dialog
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب تفاصيل باقات الميكروتيك ...");
            pDialog.setCancelable(false);
        }
    }//******************************************************************************************************************
    private class LoadJSONDataMikDeleteUM extends AsyncTask<String, String, String> {
        String message  = null;
        String filter = "";
        List<Map<String, String>> rows = null;

        @Override
        protected String doInBackground(String... args) {
            String data = "";
            ApiConnection con = null;
            try{
                con = ApiConnection.connect(SocketFactory.getDefault(), AnAppMikrotik.IP, Integer.parseInt(AnAppMikrotik.Port),45000);
                // The timeout is raised to 120000 after connecting, so the later script commands
                // can run longer than the connection step allowed.
                con.setTimeout(120000);
                con.login(AnAppMikrotik.UserName,AnAppMikrotik.Password);
                if(con.isConnected())
                {
                    //build the filter matching all cards to delete
                    filter = "";
                    // lstDelete is non-empty here, because LoadJSONDelete starts this task only
                    // when its size is above zero. Example for "UM": cards a and b give
                    // username="a" || username="b". Any other system type uses name= instead.
                    if (cardType.getSystemType().equals("UM"))
                    {
                        filter += "username=\"" + escapeScriptString(lstDelete.get(0).cardNo) + "\"";
                        for (int n = 1; n < lstDelete.size(); n++)
                            filter += " || username=\"" + escapeScriptString(lstDelete.get(n).cardNo) + "\"";
                    }
                    else
                    {
                        filter += "name=\"" + escapeScriptString(lstDelete.get(0).cardNo) + "\"";
                        for (int n = 1; n < lstDelete.size(); n++)
                            filter += " || name=\"" + escapeScriptString(lstDelete.get(n).cardNo) + "\"";
                    }
                    // The filter becomes the body of one remove command that deletes every listed
                    // user in a single run, however many cards are selected.
                    String source = BachScriptUserRemoveUser(cardType.getSystemType(), filter);
                    //**********************************************************************************
                    //check if script already exists
                    String scriptName = "ScriptAly";
                    rows = con.execute("/system/script/print where name=" + scriptName);
                    if(rows!=null  && rows.size() > 0)
                    {
                        for(int i=0;i<rows.size();i++)
                        {
                            JSONObject currentJson = new JSONObject(rows.get(i));
                            String id = currentJson.getString(".id");
                        }
                    }
                    //**********************************************************************************
                    //remove if it's already exists
                    if(rows!=null  && rows.size() > 0)
                        rows = con.execute("/system/script/remove  numbers=" + scriptName);
                    //**********************************************************************************
                    //add script
                    rows = con.execute("/system/script/add name="+scriptName+ " source=" + source);
                    if(rows!=null  && rows.size() > 0)
                    {
                        for(int i=0;i<rows.size();i++)
                        {
                            JSONObject currentJson = new JSONObject(rows.get(i));
                        }
                    }
                    //**********************************************************************************
                    //run script
                    rows = con.execute("/system/script/run number=" + scriptName);
                    // The success text contains the word that onPostExecute tests for. An error
                    // caught before this line leaves only the error text in data.
                    data = "تم حـذف " + cardType.doubleToStringNoDecimal(lstDelete.size()) +" كرت تابع للباقة : " + cardType.getCardType() +
                            " من الميكروتيك بنجاح";
                    con.close();
                }
                else
                    return "لم يتم الإتصال بالميكروتيك\nيرجى التأكد من العنوان أو المستخدم وكلمة السر";
            }
            catch(Exception e) {
                try
                {
                    data += "\n Exception Mikrotik :\n" + e.getMessage();
                }
                catch (Exception ex)
                {
                    data += "\nThere's an error, that's all I know right now.. :\n" + ex.getMessage();
                }
            }
            finally {
                if (con != null)
                {
                    try { con.close(); }
                    catch (Exception exClose) { }
                }
            }
            return data;
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                this.message = result;
                hideProgress();
                // Success is detected by that word in the text. On success the list reloads; any
                // other text is shown in the share dialog, so it can be copied out.
                if (message.contains("بنجاح"))
                {
                    showToast(message);
                    isEdited = true;
                    loadData();
                }
                else
                    showShareDialog(message);
            }
            catch (Exception ex)
            {
                //Close the progress bar dialog
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }

        }
        @Override
        protected void onPreExecute() {
            //Create a progress bar dialog
            pDialog = new ProgressDialog(context);
            // The count in the message is the size of lstDelete: only linked cards, which can be
            // fewer than the checkedCount sent to the server.
            pDialog.setMessage("جاري حـذف : " + cardType.doubleToStringNoDecimal(lstDelete.size()) +" كرت تابع للباقة " + cardType.getCardType() + " من الميكروتيك...");
            pDialog.setCancelable(false);
            //Show the progress bar dialog
            showProgress(context, "جاري حـذف : " + cardType.doubleToStringNoDecimal(lstDelete.size()) +" كرت تابع للباقة " + cardType.getCardType() + " من الميكروتيك...", false);
        }
    }//******************************************************************************************************************

}
