/*
 * Adapter that lists a line's offers with their start and end dates and three icons per row:
 * renew, and two pay-and-renew variants that differ only in the isDibited value sent. A click
 * copies the offer's details into shared fields and starts one of two AsyncTasks. doInBackground
 * only creates the JSONClass client, and onPostExecute, back on the UI thread, builds the JSON
 * body from those fields and the logged-in user and posts it. The reply is parsed into an array,
 * the last element's ID and notes are kept, the progress dialog closes and the notes appear in a
 * custom alert.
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

public class MobileOffersList extends BaseAdapter{
    Context context;
    ArrayList<MobileOffers> offers;
    /**
     * State shared by both tasks: itemId starts at -1 and is replaced by the ID of the last
     * element of each reply, so the next request sends it as pID. code is sent as code and is not
     * assigned anywhere in this class. mobileType and dibited are written only by the pay icons
     * and sent only by LoadJSONOffersRenewPay.
     */
    long code = -1,itemId = -1,mobileType = -1,dibited = 1;
    JSONArray offersArray;
    private Dialog mDialog;
    /**
     * Offer fields copied from the clicked row, while notes holds the last reply's notes. They are
     * read when onPostExecute builds the body, not at click time, so a click on another row before
     * then changes what the pending request sends.
     */
    String notes = "",serviceType = "",serviceName = "",phoneNumber = "",offerId = "",offerName = "";
    JSONObject currentItem;
    /**
     * pDialog is rebuilt in each onPreExecute. The progress dialog put on screen is mDialog,
     * opened by showProgress and closed by hideProgress.
     */
    private ProgressDialog pDialog;
    JSONClass serverClient;
    /**
     * Element count of the latest reply array.
     */
    private int success = 0;
    /**
     * alertDialog is replaced on every showAlert call, and each OK button cancels its own
     * dialog.
     */
    AlertDialog alertDialog = null,updateDialog;


    /**
     * Builds updateDialog once per adapter. It is not cancelable, so its single button, whose
     * listener does nothing more, is the only way to close it.
     */
    public MobileOffersList(Context context, ArrayList<MobileOffers> offers) {
        this.context = context;
        this.offers = offers;

        updateDialog = new AlertDialog.Builder(context).create();
        updateDialog.setCancelable(false);
        updateDialog.setTitle("معلومات التجديد");
        updateDialog.setIcon(R.mipmap.ic_launcher);
        updateDialog.setButton("موافق", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Shows the unauthorized notice, then starts the login screen through an implicit intent
     * action string, which resolves only if some activity declares that action. Any exception from
     * starting it is shown as a toast instead.
     */
    void redirectToLogin()
    {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");

            context.startActivity(new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN"));
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }
    /**
     * Displays msg in the custom alert layout, not cancelable, so only the OK button closes it.
     * The share icon sends the app name, a line break and msg as plain text through a chooser. Any
     * exception while building or showing the alert is caught here, and then no alert appears.
     */
    void showAlert(String msg)
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater li = LayoutInflater.from(context);
            final View dialogView = li.inflate(
                    R.layout.activity_anwar_alert_dialog, null);
            final TextView txtMsg = dialogView.findViewById(R.id.txtMessage);
            final Button btnOk = dialogView.findViewById(R.id.btnOK);
            final ImageView imgShare = dialogView.findViewById(R.id.imgSend);
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + msg);
                        share.setType("text/plain");

                        context.startActivity(Intent.createChooser(share, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ecc) {
                        showToast(ecc.getMessage());
                    }

                }
            });
            final AlertDialog shownDialog = builder.setView(dialogView).create();
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the dialog built by this showAlert call.
                    shownDialog.cancel();
                }
            });
            txtMsg.setText(msg);
            alertDialog = shownDialog;
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception ec)
        {

        }


    }
    /**
     * Shows msg in a custom layout, centered vertically for the long duration. If inflating or
     * showing fails, a standard toast with the exception message appears in its place.
     */
    void showToast(String msg)
    {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast,
                    null);
            ((TextView)layout.findViewById(R.id.txtToastMsg)).setText(msg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }catch (Exception ex)
        {
            Toast.makeText(context, "Show Toast Error :\n"+ex.getMessage(), Toast.LENGTH_LONG).show();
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
     * Every row reports the same id, -1.
     */
    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Binds one offer to a row, reusing convertView when the list passes one. The three click
     * listeners are set again on every call, replacing those from the row's previous offer, so a
     * recycled row always acts on the offer at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView txtOfferName,txtEffDate,txtExpDate;
        final ImageView imgRenew,imgRenewAndPay,imgRenewAndPay100;
        if(convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_mobile_offer,parent,false);
        }

        final MobileOffers offer = offers.get(position);
        txtOfferName = (TextView)convertView.findViewById(R.id.txtOfferName);
        txtEffDate = (TextView)convertView.findViewById(R.id.txtEffDate);
        txtExpDate = (TextView)convertView.findViewById(R.id.txtExpDate);
        imgRenew = (ImageView)convertView.findViewById(R.id.imgRenew);
        imgRenewAndPay = (ImageView)convertView.findViewById(R.id.imgRenewPay);
        imgRenewAndPay100 = (ImageView)convertView.findViewById(R.id.imgRenewPay100);

        txtOfferName.setText(offer.getOfferName());
        try {
            // Dates are expected as eight digits, year then month then day with no separators:
            // 12345678 becomes 1234-56-78. A shorter string makes substring throw, and the catch
            // then shows both raw strings, even if only the second one was short.
            txtEffDate.setText(offer.getEffDate().substring(0,4) + "-" + offer.getEffDate().substring(4,6) + "-" + offer.getEffDate().substring(6,8));
            txtExpDate.setText(offer.getExpDate().substring(0,4) + "-" + offer.getExpDate().substring(4,6) + "-" + offer.getExpDate().substring(6,8));
        }catch (Exception em)
        {
            txtEffDate.setText(offer.getEffDate());
            txtExpDate.setText(offer.getExpDate());
        }

        // Renew copies the offer's fields but leaves mobileType and dibited as the last pay click
        // set them. This task does not send them.
        imgRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    serviceType = offer.getServiceType();
                    serviceName = offer.getServiceName();
                    offerId =  offer.getOfferID();
                    offerName =  offer.getOfferName();
                    phoneNumber =  offer.getPhoneNumber();
                    new LoadJSONOffersRenew().execute("");
                }catch (Exception e)
                {
                    showToast(e.getMessage());
                }
            }
        });
        // Pay-and-renew with dibited 0. The next icon does the same but sends 1.
        imgRenewAndPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    serviceType = offer.getServiceType();
                    serviceName = offer.getServiceName();
                    offerId =  offer.getOfferID();
                    offerName =  offer.getOfferName();
                    phoneNumber =  offer.getPhoneNumber();
                    mobileType = offer.getMobileType();
                    dibited = 0;
                    new LoadJSONOffersRenewPay().execute("");
                }catch (Exception e)
                {
                    showToast(e.getMessage());
                }
            }
        });
        imgRenewAndPay100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    serviceType = offer.getServiceType();
                    serviceName = offer.getServiceName();
                    offerId =  offer.getOfferID();
                    offerName =  offer.getOfferName();
                    phoneNumber =  offer.getPhoneNumber();
                    mobileType = offer.getMobileType();
                    dibited = 1;
                    new LoadJSONOffersRenewPay().execute("");
                }catch (Exception e)
                {
                    showToast(e.getMessage());
                }
            }
        });
        return convertView;
    }
    /**
     * Renew request. doInBackground only makes sure the shared client exists, and request
     * building, posting and reply handling all happen in onPostExecute on the UI thread. The post
     * goes to AnApp.anwar plus ROFF, and the reply array is read from the key of the same name.
     */
    private class LoadJSONOffersRenew extends AsyncTask<String, String, String> {
        String error = null;
        JSONObject response = null;

        @Override
        protected String doInBackground(String... args) {
            try {
                // Created once, on first use, and shared by both task classes.
                if(serverClient == null)
                {
                    serverClient = new JSONClass(context);
                }
            } catch (Exception e) {
                // A failure here only fills the returned string. onPostExecute still runs, and
                // with serverClient null its request call throws into the outer catch.
                error = "There's an error, that's all I know right now.. :\n"+e.getMessage();
            }
            return error;
        }

        protected void onPostExecute(String resp) {
            try {

                JSONObject requestData = new JSONObject();
                // The body combines the account id and info of MainActivity.user with the fields
                // copied at click time. pID is -1 before any reply and afterwards the ID last read
                // from a reply.
                requestData.put("userID",MainActivity.user.getAccountID());
                requestData.put("pID", itemId);
                requestData.put("code",code);
                requestData.put("serviceType",serviceType);
                requestData.put("serviceName",serviceName);
                requestData.put("offer_id",offerId);
                requestData.put("offer_name",offerName);
                requestData.put("phoneNumber",phoneNumber);
                requestData.put("userInfo",MainActivity.user.getUserInfo());

                // The callback receives the raw reply text, and everything below runs inside it.
                serverClient.AnServerData(Request.Method.POST,AnApp.anwar + "ROFF" , requestData, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        error = result;
                        try {
                            // The reply must be a JSON object whose ROFF value parses as a JSON
                            // array. A non-JSON body or a missing key throws JSONException,
                            // handled next. Other exceptions fall to the general catch after it.
                            response = new JSONObject(error);
                            offersArray = new JSONArray();
                            offersArray = new JSONArray(response.getString("ROFF"));
                        } catch (JSONException js) {
                            try{
                                // A non-JSON reply containing this phrase is treated as an ended
                                // session and leads to redirectToLogin. Any other such reply gets
                                // the generic connection-error toast.
                                if(error.contains("دخول غير مصرح"))
                                {
                                    redirectToLogin();
                                }
                                else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }

                                if(pDialog.isShowing())
                                {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }catch (Exception commex)
                            {
                                if(pDialog.isShowing())
                                {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"  + commex.getMessage().toString());
                                return;
                            }



                        } catch (Exception e) {
                            try {
                                // Other failures, such as a null reply, end here, and on this path
                                // only mDialog is closed.
                                showToast("Exception Error :\n Convert Data Error  : \n---_"+e.getMessage()+"_msg---");

                                hideProgress();
                                return;
                            } catch (Exception commex) {
                                if(pDialog.isShowing())
                                {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"  + commex.getMessage().toString());
                                return;
                            }
                        }

                        try {
                            // The loop keeps only the last element: with two elements, itemId and
                            // notes come from the second. A missing ID or notes key throws into
                            // the catch below before any alert is shown.
                            success = offersArray.length();
                            notes = "";
                            for (int i = 0; i < offersArray.length(); i++) {
                                currentItem = offersArray.getJSONObject(i);
                                itemId = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");

                            }

                            if(pDialog.isShowing())
                            {
                                pDialog.dismiss();
                            }
                            hideProgress();

                            // Shown even when the array is empty. In that case notes is empty.
                            showAlert(notes);

                            if (success > 0) {
                                if (itemId < 0 || notes.toString().replace("\n", " ").toString().contains("بنجاح")) {

                                }
                                else {

                                }
                            } else {

                            }




                        } catch (Exception ece) {
                            if(pDialog.isShowing())
                            {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n"  + ece.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ecc) {


                if(pDialog.isShowing())
                {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n"  + ecc.getMessage().toString());
            }

        }


        /**
         * Runs on the UI thread before doInBackground, so the progress dialog is up before the
         * client is created. Passing false means neither back nor an outside touch closes it.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);

            pDialog.setMessage("جاري تجديد الباقة...");
            pDialog.setCancelable(false);
            showProgress(context,"جاري تجديد الباقة...",false);
        }
    }
    /**
     * Same flow as LoadJSONOffersRenew, but it posts to AnApp.anwar plus PROFF, reads the array
     * from that key and adds mobileType and isDibited to the body.
     */
    private class LoadJSONOffersRenewPay extends AsyncTask<String, String, String> {
        String error = null;
        JSONObject response = null;

        @Override
        protected String doInBackground(String... args) {
            try {
                if(serverClient == null)
                {
                    serverClient = new JSONClass(context);
                }
            } catch (Exception e) {
                error = "There's an error, that's all I know right now.. :\n"+e.getMessage();
            }
            return error;
        }

        protected void onPostExecute(String resp) {
            try {

                JSONObject requestData = new JSONObject();
                requestData.put("userID",MainActivity.user.getAccountID());
                requestData.put("pID", itemId);
                requestData.put("code",code);
                requestData.put("serviceType",serviceType);
                requestData.put("serviceName",serviceName);
                requestData.put("offer_id",offerId);
                requestData.put("offer_name",offerName);
                requestData.put("phoneNumber",phoneNumber);
                requestData.put("mobileType",mobileType);
                // 0 or 1, depending on which pay icon was clicked.
                requestData.put("isDibited",dibited);
                requestData.put("userInfo",MainActivity.user.getUserInfo());

                serverClient.AnServerData(Request.Method.POST,AnApp.anwar + "PROFF" , requestData, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        error = result;
                        try {
                            response = new JSONObject(error);
                            offersArray = new JSONArray();
                            offersArray = new JSONArray(response.getString("PROFF"));
                        } catch (JSONException js) {
                            try{
                                if(error.contains("دخول غير مصرح"))
                                {
                                    redirectToLogin();
                                }
                                else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }

                                if(pDialog.isShowing())
                                {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }catch (Exception commex)
                            {
                                if(pDialog.isShowing())
                                {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"  + commex.getMessage().toString());
                                return;
                            }



                        } catch (Exception e) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_"+e.getMessage()+"_msg---");

                                hideProgress();
                                return;
                            } catch (Exception commex) {
                                if(pDialog.isShowing())
                                {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                showToast("Error onPostExecute :\n"  + commex.getMessage().toString());
                                return;
                            }
                        }

                        try {
                            success = offersArray.length();
                            notes = "";
                            for (int i = 0; i < offersArray.length(); i++) {
                                currentItem = offersArray.getJSONObject(i);
                                itemId = currentItem.getLong("ID");
                                notes = currentItem.getString("notes");

                            }

                            if(pDialog.isShowing())
                            {
                                pDialog.dismiss();
                            }
                            hideProgress();

                            showAlert(notes);

                            if (success > 0) {
                                if (itemId < 0 || notes.toString().replace("\n", " ").toString().contains("بنجاح")) {

                                }
                                else {

                                }
                            } else {

                            }




                        } catch (Exception ece) {
                            if(pDialog.isShowing())
                            {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n"  + ece.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ecc) {


                if(pDialog.isShowing())
                {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n"  + ecc.getMessage().toString());
            }

        }


        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);

            pDialog.setMessage("جاري تسديد وتجديد الباقة...");
            pDialog.setCancelable(false);
            showProgress(context,"جاري تسديد وتجديد الباقة...",false);
        }
    }
    /**
     * Does nothing when no dialog is open. Clearing mDialog makes a second call a no-op.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    /**
     * Each call assigns a new untitled dialog with the progress layout to mDialog, so hideProgress
     * closes only the most recent one.
     */
    public void showProgress(Context context, String msg, boolean iscancelable) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        final TextView progressText = mDialog.findViewById(R.id.progress_text);
        progressText.setText(msg);
        progressText.setVisibility(TextView.VISIBLE);
        mDialog.setCancelable(iscancelable);
        mDialog.setCanceledOnTouchOutside(iscancelable);
        mDialog.show();
    }
}
