/*
 * Backs a list of mobile offers and lets the user activate one by posting it to the server.
 * getView binds each row and wires two buttons that copy the row's offer into shared adapter
 * fields, set isDibited to 0 or 1, and start LoadJSONOffersRenew. That task shows a waiting dialog
 * and creates the JSONClass on its worker thread if needed. On the UI thread it then builds the
 * request from those fields and posts it to the ANOFF endpoint. The callback reads the returned
 * ANOFF array, stores the last ID and notes, closes the waiting dialog and shows either the notes
 * or an error toast.
 */
package com.dranolin.wifiyemenapp.MobilePayment;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranolin.wifiyemenapp.AnApp;
import com.dranolin.wifiyemenapp.JSONClass;
import com.dranolin.wifiyemenapp.MainActivity;
import com.dranolin.wifiyemenapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter instance holds the request state for all rows, so the values sent are whatever the
 * most recent tap stored.
 */
public class MobilesOffersNewList extends BaseAdapter {
    Context context;
    ArrayList<MobileOffersNew> offers;
    private ProgressDialog pDialog;

    JSONArray offersArray;
    JSONObject currentOffer;
    JSONClass serverData;

    /**
     * pId starts at -1 and is overwritten by each successful response, so the first request sends
     * -1 and later requests send the ID from the previous response; isDibited starts at 1 and is
     * then set by whichever row button was tapped.
     */
    long code=-1, pId =-1, mobileType =-1,isDibited=1;
    /**
     * sac decides what the request's sac field carries: "0" stays "0", and any other value is
     * replaced by offerID.
     */
    String notes = "",  sac = "-1";
    String serviceType="", serviceName="", phoneNumber="", offerID="", offerName="";
    /**
     * Holds the length of the last response array; any value above zero counts as a result.
     */
    private int success = 0;
    /**
     * The waiting dialog that is actually shown; showProgress sets it and hideProgress dismisses
     * and clears it.
     */
    private Dialog mDialog;
    AlertDialog alertDialog=null, infoDialog;

    public MobilesOffersNewList(Context context, ArrayList<MobileOffersNew> offers) {
        this.context = context;
        this.offers = offers;

        // Built once with a non-cancelable title and icon; its OK handler has an empty body, so
        // pressing it only closes the dialog.
        infoDialog = new AlertDialog.Builder(context).create();
        infoDialog.setCancelable(false);
        infoDialog.setTitle("معلومات تفعيل الباقة");
        infoDialog.setIcon(R.mipmap.ic_launcher);
        infoDialog.setButton("موافق", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Used when the server reply is not JSON and contains the unauthorized-access text; starts the
     * login screen through an implicit intent action, and any failure to start it is reported as a
     * toast.
     */
    void openLogin(){
        try{
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent =new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            context.startActivity(intent);
        }catch (Exception ex){
            showToast(ex.getMessage());
        }
    }
    void showMessageDialog(final String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View mView = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);

            final TextView txtMessage = (TextView) mView.findViewById(R.id.txtMessage);

            Button btnOK = (Button) mView.findViewById(R.id.btnOK);
            ImageView imgSend = (ImageView) mView.findViewById(R.id.imgSend);
            // The send icon shares the app name and the message as plain text through a system
            // chooser.
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            final AlertDialog shownDialog = builder.setView(mView).create();
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the dialog built by this call.
                    shownDialog.cancel();
                }
            });

            txtMessage.setText(message);

            // Each new call replaces the field; each OK closes its own dialog.
            alertDialog = shownDialog;
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Shows msg in a custom layout, centered vertically, for the long duration; if inflating or
     * showing fails, it falls back to a standard toast carrying the exception message.
     */
    void showToast(String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View toastLayout = inflater.inflate(R.layout.activity_anwar_toast, null);

            TextView txtToastMsg = (TextView) toastLayout.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(msg);


            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastLayout);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        return offers.get(position);
    }

    /**
     * Every row reports -1, so item IDs do not distinguish offers.
     */
    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled: a new view is inflated only when the list supplies none.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_mobile_offer_new, parent, false);
        }

        final MobileOffersNew offer = offers.get(position);

        TextView txtOfferName = (TextView) convertView.findViewById(R.id.txtOfferName);
        TextView txtCardType = (TextView) convertView.findViewById(R.id.txtCardType);
        ImageView imgAddOffer = (ImageView) convertView.findViewById(R.id.imgAddOffer);
        ImageView imgAddOffer100 = (ImageView) convertView.findViewById(R.id.imgAddOffer100);

        txtOfferName.setText(offer.getOfferName());
        String cardType=offer.getCardType();
        // mt 1 appends the prepaid label, 2 the billing label, and any other value the unspecified
        // label; for example, a card type with mt 3 shows that type followed by the unspecified
        // label.
        if (offer.getMt() ==1)
            txtCardType.setText(cardType + " دفع مسبق");
        else if (offer.getMt() ==2)
            txtCardType.setText(cardType + " فوترة");
        else
            txtCardType.setText(cardType + " غير محدد");



        // Listeners are set again on every bind, so a recycled row captures the offer at its
        // current position rather than the one it showed before.
        imgAddOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    serviceType=offer.getServiceType();
                    serviceName=offer.getServiceName();
                    offerID=offer.getOfferID();
                    offerName=offer.getOfferName();
                    phoneNumber=offer.getPhoneNumber();;
                    sac=offer.getSac();
                    mobileType=offer.getMt();
                    // This button sends isDibited 0 and the other button sends 1; otherwise both
                    // do the same work.
                    isDibited=0;
                    // The fields just set are read later in onPostExecute, so a tap on another row
                    // before then changes what this request sends.
                    new LoadJSONOffersRenew().execute("");

                } catch (Exception ex) {
                    showToast(ex.getMessage());
                }
            }
        });
        imgAddOffer100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    serviceType=offer.getServiceType();
                    serviceName=offer.getServiceName();
                    offerID=offer.getOfferID();
                    offerName=offer.getOfferName();
                    phoneNumber=offer.getPhoneNumber();;
                    sac=offer.getSac();
                    mobileType=offer.getMt();
                    isDibited=1;
                    new LoadJSONOffersRenew().execute("");

                } catch (Exception ex) {
                    showToast(ex.getMessage());
                }
            }
        });


        return convertView;

    }

    /**
     * Hide Waiting progress dialog
     */
    public void hideProgress() {
        // Clearing the reference makes a second call do nothing.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Show Waiting progress dialog
     */
    public void showProgress(Context context, String message,
                             boolean isCancelable) {
        // Each call creates a fresh dialog and replaces the field; cancelability applies both to
        // the back key and to touches outside.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txt = (TextView) mDialog.findViewById(R.id.progress_text);
        txt.setText(message);
        txt.setVisibility(View.VISIBLE);
        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(isCancelable);
        mDialog.show();
    }

    /**
     * Runs the activation request: onPreExecute shows progress, doInBackground only prepares the
     * shared JSONClass, and onPostExecute sends the request, whose reply arrives later through a
     * callback.
     */
    private class LoadJSONOffersRenew extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject responseJson = null;

        @Override
        protected String doInBackground(String... args) {
            try {
                // Created once per adapter and reused by later taps.
                if (serverData == null)
                    serverData = new JSONClass(context);
            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            try {



                // Built on the UI thread from the adapter fields as they stand when this runs.
                JSONObject content = new JSONObject();
                content.put("userID", MainActivity.user.getAccountID());
                content.put("pID", pId);
                content.put("code", code);
                // Example: sac "0" sends "0"; sac "7" with offerID "15" sends "15".
                content.put("sac", sac.toString().equals("0")?"0":offerID);
                content.put("serviceType", serviceType);
                content.put("serviceName", serviceName);
                content.put("offer_id", offerID);
                content.put("offer_name", offerName);
                content.put("phoneNumber", phoneNumber);
                content.put("mobileType", mobileType);
                content.put("isDibited", isDibited);
                content.put("userInfo", MainActivity.user.getUserInfo());


                // The endpoint name is also the key of the array expected in the reply.
                final String url = AnApp.anwar + "ANOFF";


                serverData.AnServerData(Request.Method.POST, url, content, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {

                        try {
                            // Kept on the task so the JSONException handler can search the raw
                            // text.
                            LoadJSONOffersRenew.this.result = result;
                            responseJson = new JSONObject(LoadJSONOffersRenew.this.result);
                            offersArray=new JSONArray();
                            // A reply without an ANOFF key, or whose value is not a JSON array,
                            // throws JSONException, which is handled below.
                            offersArray = new JSONArray(responseJson.getString("ANOFF"));


                        } catch (JSONException e1) {
                            try {
                                // A non-JSON reply containing the unauthorized-access phrase sends
                                // the user to login; any other parse failure shows a generic retry
                                // message.
                                if (LoadJSONOffersRenew.this.result.contains("دخول غير مصرح"))
                                    openLogin();
                                else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");

                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();

                            } catch (Exception e) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            // Returning here skips the processing of offersArray below.
                            return;
                        } catch (Exception e2) {
                            try {
                                // Other failures show the exception text and close only the custom
                                // waiting dialog.
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e2.getMessage() + "_msg---");
                                hideProgress();

                            } catch (Exception e) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());
                            }
                            return;
                        }

                        try {
                            // The element count; for example, a reply array with two objects gives
                            // 2.
                            success = offersArray.length();
                            notes = "";
                            // Only the last array element's ID and notes survive the loop. An
                            // empty array leaves pId holding whatever it had before, which is -1
                            // before any response, and notes empty.
                            for (int i = 0; i < offersArray.length(); i++) {
                                currentOffer = offersArray.getJSONObject(i);
                                pId = currentOffer.getLong("ID");
                                notes = currentOffer.getString("notes");
                            }

                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            // With at least one element, the server's notes are shown in a dialog;
                            // an empty array yields a retry toast instead.
                            if (success > 0)
                                showMessageDialog(notes);
                            else
                                showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");

                            if (success > 0) {
                                if (pId > 0 && (notes.toString().replace("\n", " ").toString().contains("بنجاح"))) {


                                }
                            }

                        } catch (Exception e) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }

                    }
                });


            } catch (Exception e) {

                // Reached when building or posting the request throws; both dialogs are closed
                // before the error is shown.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();


                showToast("Error onPostExecute :\n" + e.getMessage().toString());

            }

        }

        @Override
        protected void onPreExecute() {
            // pDialog is configured but not shown here; the visible waiting dialog comes from
            // showProgress, while the later isShowing checks read this instance.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تفعيل الباقة...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري تفعيل الباقة...", false);

        }

    }


}
