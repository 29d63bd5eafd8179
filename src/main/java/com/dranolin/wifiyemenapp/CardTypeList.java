/*
 * Backs a list of card types for one agent: each row shows either a sell or a charge button,
 * chosen by the static isSell flag, and runs the purchase flow that button starts. A sell click
 * checks connectivity, asks for confirmation through showOptionalDialog, then runs
 * LoadJSONSellCard. A charge click opens showCodeDialog, which reads a customer number and runs
 * LoadJSONShiping. Both tasks post the card type and user details to the server through JSONClass,
 * parse the returned array, show its notes and subtract the cost from agent balances held in
 * static fields of other activities. The handlers and tasks share instance fields, so a row click
 * must set index and cardType before any task runs.
 */
package com.dranolin.wifiyemenapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardTypeList extends BaseAdapter
{
    Context context;
    ArrayList<CardType> cardTypes;
    /**
     * Shared by rendering and the purchase flow. getView overwrites it for every row it draws, so
     * the click handlers and tasks re-read cardTypes.get(index) instead of trusting its current
     * value.
     */
    private CardType cardType;

    private Dialog mDialog;
    JSONClass jsonClass;
    boolean connected =false;
    /**
     * cardId is sent as pID and replaced by the last ID in each parsed response. The code dialog's
     * cancel button resets it to -1. Nothing in this class assigns code after its initial -1.
     */
    long code=-1,cardId=-1;
    /**
     * customerNo is filled from the code dialog just before LoadJSONShiping starts. notes holds
     * the text of the last response entry and is shown to the user.
     */
    String notes="",customerNo="";
    /**
     * Length of the last parsed response array. A value above zero is one of the two conditions
     * for updating balances.
     */
    private int success = 0;
    /**
     * Position of the row whose button was clicked last. It stays -1 until a click, and both tasks
     * index cardTypes with it.
     */
    private int index = -1;
    /**
     * messageDialog is shared by showMessageDialog and showOptionalDialog, so each of their
     * buttons cancels whichever of those dialogs was created last. codeDialog holds at most one
     * open charge dialog.
     */
    AlertDialog messageDialog=null, codeDialog = null;
    JSONArray resultArray;
    JSONObject currentObject;

    /**
     * Static, so it is shared by every instance of this adapter. getView reads it each time a row
     * is drawn, so rows already on screen keep their old button until they are redrawn.
     */
    public static boolean isSell = true;
    //ShowToast
    void showToast(String message){
        // Inflates a custom toast layout with the message centered vertically. If that fails, a
        // plain system toast shows the error text instead.
        try{
            View layout = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast,null);
            TextView anwarToastTxtToastMsg = (TextView) layout.findViewById(R.id.txtToastMsg);
            anwarToastTxtToastMsg.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toast.setView(layout);
            toast.show();
        }catch (Exception e)
        {
            Toast.makeText(context,"Show Toast Error :\n"+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    //dialog
    void showMessageDialog(final String message) {

        // Builds a one-button dialog from the shared alert layout with the cancel button hidden.
        // The send icon passes the app name and the message to the system share chooser.
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMessageBody = (TextView) view.findViewById(R.id.txtMessage);
            Button btnOk = (Button) view.findViewById(R.id.btnOK);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            btnCancel.setVisibility(View.GONE);

            ImageView imgSend = (ImageView) view.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.cancel();
                }
            });
            txtMessageBody.setText(message);
            dialog.setView(view);
            messageDialog = dialog.create();
            // The dialog is not cancelable, so it closes only through the OK button.
            messageDialog.setCancelable(false);
            messageDialog.show();

        } catch (Exception ed) {
            // If the dialog cannot be built, the same message is still shown as a toast.
            showToast(message);
        }
    }

    /**
     * isNo shows or hides the cancel button. action chooses what OK does: 1 starts
     * LoadJSONSellCard, and any other value only shows an error toast.
     */
    void showOptionalDialog(final String message, final boolean isNo, final int action) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMessageBody = (TextView) view.findViewById(R.id.txtMessage);
            Button btnOk = (Button) view.findViewById(R.id.btnOK);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            if (!isNo) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
            }
            ImageView imgSend = (ImageView) view.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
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
                    messageDialog.cancel();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        switch (action) {
                            case 1: new LoadJSONSellCard().execute("");break;
                            default:  showToast("خيار خاطئ");break;
                        }
                        // Runs after execute has returned. The result dialog is created only when
                        // the server response arrives, after this handler ends, so messageDialog
                        // here still refers to the confirmation dialog.
                        messageDialog.cancel();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            txtMessageBody.setText(message);
            dialog.setView(view);
            messageDialog = dialog.create();
            messageDialog.setCancelable(false);
            messageDialog.show();

        } catch (Exception ed) {
            showToast(ed.getMessage());
        }
    }

    void showCodeDialog(final String message) {
        try {
            // Closes any charge dialog that is still showing, so only one exists at a time and
            // codeDialog always points at the visible one.
            if (codeDialog != null) {
                if (codeDialog.isShowing()) {
                    codeDialog.cancel();
                }
            }
            codeDialog = null;
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.activity_anwar_code_active, null);

            TextView txtMessageBody = (TextView) view.findViewById(R.id.txtMessage);
            final EditText eTxtCodeSMS = (EditText) view.findViewById(R.id.eTxtCodeSMS );
            eTxtCodeSMS.setText("");
            eTxtCodeSMS.setHint("الرقم المميز");
            Button btnOk = (Button) view.findViewById(R.id.btnOK);
            btnOk.setText("شحن");
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

            ImageView imgSend = (ImageView) view.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString( R.string.app_name) + "\n" + message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString( R.string.app_name) + " بواسطة"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            // Cancelling clears cardId back to -1, so the next charge request starts without the
            // ID from an earlier response.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardId = -1;
                    codeDialog.cancel();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        ConnectivityManager cm =
                                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        // Counts as connected when either the mobile or the Wi-Fi network reports
                        // CONNECTED. Only the mobile lookup is checked for null.
                        if ((networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) ||
                                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                        } else {
                            connected = false;
                        }
                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                        } else {
                            // Blank or whitespace-only input is rejected. Input such as " 123 " is
                            // trimmed to "123" and then stored in customerNo.
                            if (eTxtCodeSMS.getText().toString().trim().equals("")){
                                showToast("قم بإدخـال الرقم المميز الخاص بالزبون");
                            } else {
                                customerNo=eTxtCodeSMS.getText().toString().trim().toString();
                                // The dialog stays open while the request runs. The response
                                // handler closes it on success, on parse failure and on
                                // unauthorized responses. Other parse failures leave it open, so
                                // the number can be sent again.
                                new LoadJSONShiping().execute("");
                            }
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            txtMessageBody.setText(message);
            dialog.setView(view);
            codeDialog = dialog.create();
            codeDialog.setCancelable(false);
            codeDialog.show();

        } catch (Exception ed) {
        }
    }
    /**
     * Builds plain strings for each card type: the type name, the amount with grouping commas
     * removed, and the currency word. For example, a type named Gold with amount 1500.0 gives the
     * amount text "1,500", which becomes "1500".
     */
    public String[] GetCardTypeListName() {
        String SimpleList[] = new String[cardTypes.size()];
        for (int i = 0; i < cardTypes.size(); i++) {
            SimpleList[i] = cardTypes.get(i).getCardType() + " " + formatAmount(cardTypes.get(i).getAmount()).replace(",","")+ " ريال";
        }
        return SimpleList;
    }

    /**
     * Formats with US symbols, grouping by thousands and at most four fraction digits, dropping
     * trailing zeros. 1500.0 gives "1,500", 2.5 gives "2.5", and 3.14159 gives "3.1416".
     */
    String formatAmount(double d) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        decimalFormat.applyPattern("#,###.####");
        return decimalFormat.format(d);
    }

    /**
     * Shows the notice, then starts the activity registered for the given action string. Both
     * API-level branches start the same intent.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");

            Intent intent = new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Keeps a reference to the caller's list, so later changes to that list appear in the rows
     * after notifyDataSetChanged.
     */
    public CardTypeList(Context context, ArrayList<CardType> cardTypes) {
        this.context = context;
        this.cardTypes = cardTypes;
    }

    @Override
    public int getCount() {
        return cardTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return cardTypes.get(position);
    }

    /**
     * Returns the card type's own ID instead of the position.
     */
    @Override
    public long getItemId(int i) {
        return cardTypes.get(i).getID();
    }

    /**
     * Reuses the recycled row view when there is one and inflates list_card_type otherwise. It
     * then fills the texts, logo and tint and sets fresh click listeners that capture this
     * position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        try {
            if(view == null){
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_card_type, parent, false);
            }
            // Assigns the shared field, so after a render pass it holds the last row drawn, not
            // the one the user will click.
            cardType = cardTypes.get(position);
            TextView txtCardType = (TextView) view.findViewById(R.id.txtCardType);
            TextView txtTheNumber = (TextView) view.findViewById(R.id.txtTheNumber);
            TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
            TextView txtDays = (TextView) view.findViewById(R.id.txtDays);
            TextView txtSize = (TextView) view.findViewById(R.id.txtSize);
            TextView txtHour = (TextView) view.findViewById(R.id.txtHour);

            ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
            ImageView imgClock = (ImageView) view.findViewById(R.id.imgClock);
            imgClock.setColorFilter(this.context.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP
            );
            Button btnSell = (Button) view.findViewById(R.id.btnSell);
            Button btnShiping = (Button) view.findViewById(R.id.btnShiping);
            // Exactly one of the two action buttons is visible, depending on the static flag.
            if (isSell) {
                btnSell.setVisibility(View.VISIBLE);
                btnShiping.setVisibility(View.GONE);
            } else {
                btnSell.setVisibility(View.GONE);
                btnShiping.setVisibility(View.VISIBLE);
            }
            // Displays a 1-based row number, so position 0 shows "1".
            txtTheNumber.setText(""+(position+1));
            txtCardType.setText(cardType.getCardType());
            txtAmount.setText(formatAmount(cardType.getAmount()) +" ");
            txtDays.setText(cardType.getDays());
            txtSize.setText(cardType.getCardSize());
            txtHour.setText(cardType.getHourTime());

            // Falls back to the bundled background image when the card type has no bitmap or
            // setting it throws.
            try {
                    if(cardType.getImgLogo() == null) {
                       imgLogo.setImageResource(R.drawable.bg);
                    } else {
                        imgLogo.setImageBitmap(cardType.getImgLogo());
                    }
            }catch (Exception ex){
                imgLogo.setImageResource(R.drawable.bg);
            }
            // Re-reads the card type for this row and records index before anything else. The
            // confirmation dialog and the sell task both depend on those two fields.
            btnSell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        cardType = cardTypes.get(position);
                        index = position;

                        ConnectivityManager cm =
                                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if ((networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) ||
                                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                        } else {
                            connected = false;
                        }
                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                        } else {
                            // The confirmation shows the agent, the type, the card amount and the
                            // cost charged to the user, each formatted with formatAmount.
                            String confirmMessage = "رسالة تأكيد بيع كرت واي فاي " + cardType.getAgentName() + "\n"
                                    + cardType.getCardType()
                                    + "\n" + "قيمة الكرت :" + formatAmount((cardType.getAmount())) + " ريال" +
                                    "\n" + "التكلفة عليكم :" + formatAmount((cardType.getCostAmount())) + " ريال";
                            // Passing true shows a cancel button, and action 1 makes OK start
                            // LoadJSONSellCard.
                            showOptionalDialog(confirmMessage,true, 1);

                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });
            // Same checks as the sell button, but it opens the customer-number dialog instead of a
            // plain confirmation.
            btnShiping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        cardType = cardTypes.get(position);
                        index = position;

                        ConnectivityManager cm =
                                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if ((networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) ||
                                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                        } else {
                            connected = false;
                        }
                        if (!connected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                        } else {
                            String confirmMessage = "رسالة تأكيد شحن باقة واي فاي " + cardType.getAgentName() + "\n"
                                    + cardType.getCardType()
                                    + "\n" + "قيمة الباقة :" + formatAmount((cardType.getAmount())) + " ريال" +
                                    "\n" + "التكلفة عليكم :" + formatAmount((cardType.getCostAmount())) + " ريال";
                            // The charge request is sent only from the OK button of this dialog,
                            // once a customer number has been entered.
                            showCodeDialog(confirmMessage);

                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            showToast(e.getMessage());
            // Any failure while building the row shows a toast and returns the row as far as it
            // was built.
            return (view != null) ? view : new View(parent.getContext());
        }
        return view;
    }

    /**
     * Nulls the field after dismissing, so a second call does nothing.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Shows a title-less progress dialog with the given text. Both tasks pass false for
     * cancelable, so it stays until hideProgress runs.
     */
    public void showProgress(Context activity, String message, boolean cancelable) {
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView textView = (TextView) mDialog.findViewById(R.id.progress_text);
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * Charges a package to a customer. onPreExecute shows progress, doInBackground only makes sure
     * jsonClass exists, and onPostExecute builds the request and handles the response in a
     * callback.
     */
    private class LoadJSONShiping extends AsyncTask<String, String, String> {

        String response = null;
        JSONObject obj = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }
            } catch (Exception ex) {
                response = "There's an error, that's all I know right now.. :";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                this.response = result;
                cardType = cardTypes.get(index);
                // Captured so the balance deduction uses the cost of the type that was charged,
                // even if the shared cardType field changes before the response arrives.
                final CardType chargedType = cardType;
                JSONObject postParam = new JSONObject();
                // userID and userInfo are sent as strings. pID carries the current cardId, which
                // is -1 unless an earlier response set it.
                postParam.put("userID", ""+MainActivity.user.getAccountID());
                postParam.put("pID", cardId);
                postParam.put("code",code);
                postParam.put("agentID",cardType.getAgentID());
                postParam.put("agentAccountID",cardType.getAgentAccountID());
                postParam.put("agentName",cardType.getAgentName());
                postParam.put("custmoerNo",customerNo);
                postParam.put("cardTypeID",cardType.getID());
                postParam.put("cardTypeName",cardType.getCardType());
                postParam.put("userInfo", ""+MainActivity.user.getUserInfo());

                // The endpoint suffix matches the key read from the response at parse time.
                final String url = AnApp.anwar+"SCSH";

                jsonClass.AnServerData(
                        Request.Method.POST,
                        url ,
                        postParam,new JSONClass.VolleyCallback() {
                            @Override
                            public void onSuccessResponse(String result) {
                                response = result;
                                try {
                                    // Expects an object whose "SCSH" value is a string that holds
                                    // a JSON array. A response that is not valid JSON, or that
                                    // lacks the key, goes to the JSONException branch.
                                    obj = new JSONObject(response);
                                    resultArray = new JSONArray();
                                    resultArray = new JSONArray(obj.getString("SCSH"));
                                } catch (JSONException e) {
                                    // Non-JSON replies are matched against known phrases: one
                                    // leads to the login redirect, another is repeated as a toast,
                                    // and anything else shows a generic server error. The progress
                                    // dialog is hidden in every case.
                                    try {
                                        if(response.contains("دخول غير مصرح")){
                                            hideProgress();
                                            // On the login path the charge dialog is closed as
                                            // well, because the user is leaving this screen.
                                            codeDialog.cancel();
                                            redirectToLogin();
                                        }else{
                                            if(response.contains("لقد تم طلب تنفيذ العملية")){
                                                showToast("لقد تم طلب تنفيذ العملية");
                                            }else {
                                                showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                            }
                                        }
                                        hideProgress();
                                        return;
                                    }catch (Exception ex){
                                        hideProgress();
                                        codeDialog.cancel();
                                        showToast( "Error onPostExecute :\n" +ex.getMessage().toString() );
                                        return;
                                    }
                                }catch (Exception ex) {
                                    try {
                                        showToast("Exception Error :\n Convert Data Error  : \n---_"+ ex.getMessage()+"_msg---");
                                        hideProgress();
                                        return;
                                    } catch (Exception ex2) {
                                        hideProgress();
                                        codeDialog.cancel();
                                        showToast( "Error onPostExecute :\n" +ex2.getMessage().toString() );
                                        return;
                                    }
                                }
                                try{
                                    success = resultArray.length();
                                    notes = "";
                                    // Only the last element's values survive. With two entries,
                                    // cardId and notes come from the second. An empty array leaves
                                    // cardId as it was before the call and notes empty.
                                    for (int i = 0; i < resultArray.length(); i++) {
                                        currentObject = resultArray.getJSONObject(i);
                                        cardId = currentObject.getLong("ID");
                                        notes = currentObject.getString("notes");
                                    }
                                    // Both dialogs close before the result is shown, so the
                                    // message dialog is not covered by them.
                                    codeDialog.cancel();
                                    hideProgress();
                                    // Card checking starts only when the reply had entries and the
                                    // last ID is positive. For example, a single entry with ID 57
                                    // sets the service ID to 57 before StartCheckCard.
                                    if(success > 0 && cardId > 0) {
                                        MainActivity.cardService.ID = cardId;
                                        MainActivity.cardService.StartCheckCard();
                                    }
                                    // The notes are shown even for an empty array, where they stay
                                    // "".
                                    showMessageDialog(notes);

                                    // لنسمح بإظهار الرصيد الجديد
                                    if (success > 0) {
                                        if (cardId > 0) {

                                            // Subtracts the captured type's cost from the agent on
                                            // the charge screen, then copies that balance into the
                                            // matching agent in ActivityCardAgent.lst. For
                                            // example, a balance of 5000 and a cost of 1200 leave
                                            // 3800 in both places. The loop stops at the first
                                            // matching ID.
                                            ActivityCardTypeShiping.cardAgent.setBalance(ActivityCardTypeShiping.cardAgent.getBalance() - chargedType.getCostAmount());
                                            for (int i = 0; i < ActivityCardAgent.lst.size(); i++) {
                                                if (ActivityCardAgent.lst.get(i).getID() == ActivityCardTypeShiping.cardAgent.getID()) {
                                                    ActivityCardAgent.lst.get(i).setBalance(ActivityCardTypeShiping.cardAgent.getBalance());
                                                    ActivityCardAgent.customerList.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }
                                        if (notes.toString().replace("\n", " ").toString().contains("بنجاح")) {

                                        }
                                    }
                                } catch (Exception e) {
                                    hideProgress();
                                    codeDialog.cancel();
                                    showToast( "Error onPostExecute :\n" +e.getMessage().toString() );
                                    return;
                                }
                            }
                        });
            } catch (Exception exx) {
                hideProgress();
                showToast("Error onPostExecute :\n" + exx.getMessage().toString());
            }
        }

        /**
         * AsyncTask runs this on the thread that called execute, before doInBackground. The
         * progress text uses the shared cardType field set by the row click.
         */
        @Override
        protected void onPreExecute() {
            showProgress(context, "جاري عملية شحن " + cardType.getAgentName() + " للزبون...", false);
        }
    }

    /**
     * Sells a card. It has the same structure as LoadJSONShiping, but it sends no customer number,
     * uses the "SC" endpoint and key, has no charge dialog to close, does not start card checking,
     * and updates the balance of ActivityCardType.cardAgent.
     */
    private class LoadJSONSellCard extends AsyncTask<String, String, String> {

        String response = null;
        JSONObject obj = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }
            } catch (Exception ex) {
                response = "There's an error, that's all I know right now.. :";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                this.response = result;
                cardType = cardTypes.get(index);
                // Captured so the deduction later uses this type's cost even if the shared field
                // changes meanwhile.
                final CardType soldType = cardType;
                JSONObject postParam = new JSONObject();
                postParam.put("userID", ""+MainActivity.user.getAccountID());
                postParam.put("pID", cardId);
                postParam.put("code",code);
                postParam.put("agentID",cardType.getAgentID());
                postParam.put("agentAccountID",cardType.getAgentAccountID());
                postParam.put("agentName",cardType.getAgentName());
                postParam.put("cardTypeID",cardType.getID());
                postParam.put("cardTypeName",cardType.getCardType());
                postParam.put("userInfo", ""+MainActivity.user.getUserInfo());

                // The endpoint suffix matches the "SC" key read from the response.
                final String url = AnApp.anwar+"SC";

                jsonClass.AnServerData(
                        Request.Method.POST,
                        url ,
                        postParam,new JSONClass.VolleyCallback() {
                            @Override
                            public void onSuccessResponse(String result) {
                                response = result;
                                try {
                                    obj = new JSONObject(response);
                                    resultArray = new JSONArray();
                                    resultArray = new JSONArray(obj.getString("SC"));
                                } catch (JSONException e) {
                                    try {
                                        // On the unauthorized phrase, the progress dialog is
                                        // hidden and the app goes to login. Other non-JSON replies
                                        // end in a toast.
                                        if(response.contains("دخول غير مصرح")){
                                            hideProgress();
                                            redirectToLogin();
                                        }else{
                                            if(response.contains("لقد تم طلب تنفيذ العملية")){
                                                showToast("لقد تم طلب تنفيذ العملية");
                                            }else {
                                                showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                            }
                                        }
                                        hideProgress();
                                        return;
                                    }catch (Exception ex){
                                        hideProgress();
                                        showToast( "Error onPostExecute :\n" +ex.getMessage().toString() );
                                        return;
                                    }
                                }catch (Exception ex) {
                                    try {
                                        showToast("Exception Error :\n Convert Data Error  : \n---_"+ ex.getMessage()+"_msg---");
                                        hideProgress();
                                        return;
                                    } catch (Exception ex2) {
                                        hideProgress();
                                        showToast( "Error onPostExecute :\n" +ex2.getMessage().toString() );
                                        return;
                                    }
                                }
                                try{
                                    // A missing "ID" or "notes" in any entry throws and ends in
                                    // the error toast below. In that case, values already read
                                    // from earlier entries stay in cardId and notes.
                                    success = resultArray.length();
                                    notes = "";
                                    for (int i = 0; i < resultArray.length(); i++) {
                                        currentObject = resultArray.getJSONObject(i);
                                        cardId = currentObject.getLong("ID");
                                        notes = currentObject.getString("notes");
                                    }
                                    hideProgress();
                                    // Shows the notes of the last entry, or an empty message when
                                    // the array was empty.
                                    showMessageDialog(notes);

                                    // لنسمح بإظهار الرصيد الجديد
                                    if (success > 0) {
                                        if (cardId > 0) {

                                            // Deducts the sold type's cost from the selling
                                            // screen's agent and mirrors the new balance into the
                                            // first entry of ActivityCardAgent.lst with the same
                                            // ID, then refreshes that list.
                                            ActivityCardType.cardAgent.setBalance(ActivityCardType.cardAgent.getBalance() - soldType.getCostAmount());
                                            for (int i = 0; i < ActivityCardAgent.lst.size(); i++) {
                                                if (ActivityCardAgent.lst.get(i).getID() == ActivityCardType.cardAgent.getID()) {
                                                    ActivityCardAgent.lst.get(i).setBalance(ActivityCardType.cardAgent.getBalance());
                                                    ActivityCardAgent.customerList.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }
                                        if (notes.toString().replace("\n", " ").toString().contains("بنجاح")) {

                                        }
                                    }
                                } catch (Exception e) {
                                    hideProgress();
                                    showToast( "Error onPostExecute :\n" +e.getMessage().toString() );
                                    return;
                                }
                            }
                        });
            } catch (Exception exx) {
                hideProgress();
                showToast("Error onPostExecute :\n" + exx.getMessage().toString());
            }
        }

        /**
         * Runs before doInBackground on the thread that called execute, using the cardType the
         * sell click assigned.
         */
        @Override
        protected void onPreExecute() {
            showProgress(context, "جاري عملية بيع كرت " + cardType.getAgentName() + " للزبون...", false);
        }
    }
}
