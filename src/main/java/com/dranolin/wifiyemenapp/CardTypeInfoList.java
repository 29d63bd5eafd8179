/*
 * List adapter that binds each CardType to a row showing its name, amount, days, size, rate limit
 * and hours, and whether the type exists in the app, in MikroTik or in both. It also owns the
 * screen's dialogs: a message dialog, a progress dialog and custom toasts. The inner
 * LoadJSONDelete task creates the server helper in the background. On the UI thread it then posts
 * the card type at index, together with selectedId and selectedCode, to the "SC" endpoint. A reply
 * with items shows the notes and, for a positive ID, lowers the balance of
 * ActivityCardType.cardAgent. Callers must set index, selectedId and selectedCode before starting
 * the task.
 */
package com.dranolin.wifiyemenapp;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardTypeInfoList extends BaseAdapter {
    Context context;
    /**
     * Shared by getView and LoadJSONDelete: getView overwrites it with every row it binds, and
     * onPostExecute resets it from index.
     */
    private CardType cardType;
    ArrayList<CardType> cardTypes;
    /**
     * server is created on the first task run and reused by later tasks; currentItem holds the
     * reply item read last.
     */
    JSONObject currentItem;  JSONClass server;public static boolean isSell=true;
    /**
     * Text of the last reply item, shown in the message dialog after each reply; it is reset to
     * empty before parsing.
     */
    String  notes="";
    /**
     * Number of items in the last reply; only a positive count allows the balance update.
     */
    private int success = 0;
    /**
     * index starts at -1 and must be a valid cardTypes position before LoadJSONDelete runs.
     * alertDialog is the last dialog built by showMessageDialog, which the listener classes cancel
     * through their owner field.
     */
    private int index=-1; AlertDialog alertDialog=null;
    /**
     * Progress dialog; it is null whenever hideProgress has cleared it.
     */
    private Dialog  mDialog;

    public CardTypeInfoList(Context context, ArrayList<CardType> cardTypes) {
        this.context = context;
        this.cardTypes = cardTypes; 
    }


/**
 * Builds one label per card type, in list order: the name, the amount with grouping commas
 * removed, then a currency suffix. For example, 1500.5 formats as "1,500.5" and becomes "1500.5".
 */
public String[] GetCardTypeListName(){
    String[] list=new String[cardTypes.size()];
for (int i=0;i<cardTypes.size();i++){
list[i]=cardTypes.get(i).getCardType()+" "+formatAmount(cardTypes.get(i).getAmount()).replace(",","")+" ريال";
}
return list;
}
    /**
     * Uses US separators, thousands grouping and up to four decimals, dropping trailing zeros:
     * 1234.5 gives "1,234.5", 2.0 gives "2" and 0.123456 gives "0.1235".
     */
    String formatAmount(double value) {
        DecimalFormat df =
                (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("#,###.####");
        return df.format(value);
    }
    /**
     * Toasts a fixed message, then starts whichever activity answers the login action string. Any
     * failure to start it is shown as a toast.
     */
    void showLoginRequired() {
        try{
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent=new Intent("com.dranolin.wifiyemenapp.ACTIVITYLOGIN");
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? context : context).startActivity(intent);
        }catch(Exception e){showToast(e.getMessage());}
    }
    /**
     * The dialog is stored in alertDialog, which the listener classes cancel. On any exception
     * the message is shown as a toast instead.
     */
    void showMessageDialog(final String message) {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from( context );
            final View view = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMessage=(TextView) view.findViewById(R.id.txtMessage);
            // Cancel is hidden and the dialog is not cancelable, so OK is the only way to close
            // it.
            Button btnOK=(Button) view.findViewById(R.id.btnOK); Button btnCancel=(Button) view.findViewById(R.id.btnCancel);  btnCancel.setVisibility(View.GONE);
            // The share icon hands the same message to ShareListener, which opens a share chooser.
            ImageView imgSend=(ImageView) view.findViewById(R.id.imgSend); ShareListener shareListener=new ShareListener();shareListener.message=message;shareListener.owner=this; imgSend.setOnClickListener(shareListener);
             CloseDialogListener l= new CloseDialogListener();
            l.owner=this;
            btnOK.setOnClickListener(l);

            txtMessage.setText(message);
            builder.setView(view);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch(Exception e){ showToast(message); }
    }

    /**
     * Shows Msg for the long duration in a custom layout centred vertically. If inflating or
     * showing fails, it falls back to a stock toast that carries the exception text.
     */
    void showToast(String Msg) {
        try{
            LayoutInflater inflater = LayoutInflater.from( context );
            final View view = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView textMsg=(TextView) view.findViewById(R.id.txtToastMsg); 
            textMsg.setText(Msg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
        }catch (Exception ex){
            Toast.makeText( context,"Show Toast Error :\n"+ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getCount() {
        return cardTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return cardTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // May be 0 or negative for types known only in MikroTik, as the state text in getView
        // reads such IDs.
        return cardTypes.get(position).getID();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        try{
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_card_type_info, parent, false);
            }else{view=convertView;}
            // Also stored in the shared field, which the task's onPreExecute reads later.
            cardType = cardTypes.get(position);
     final TextView txtCardType=(TextView) view.findViewById(R.id.txtCardType); final  TextView txtTheNumber=(TextView) view.findViewById(R.id.txtTheNumber); final  TextView txtAmount=(TextView) view.findViewById(R.id.txtAmount); final  TextView txtDays=(TextView) view.findViewById(R.id.txtDays); final  TextView txtSize=(TextView) view.findViewById(R.id.txtSize); final  TextView txtRateLimit=(TextView) view.findViewById(R.id.txtRateLimit); final  TextView txtHourTime=(TextView) view.findViewById(R.id.txtHour); final   ImageView imgLogo=(ImageView) view.findViewById(R.id.imgLogo); final   ImageView imgDelete=(ImageView) view.findViewById(R.id.imgDelete);final   ImageView imgHide=(ImageView) view.findViewById(R.id.imgHide); final   ImageView imgMikrotik=(ImageView) view.findViewById(R.id.imgMikrotik); final   TextView txtCardState=(TextView) view.findViewById(R.id.txtCardState);
                 imgHide.setVisibility((cardType.isHideCardPass())?View.VISIBLE:View.GONE);   ImageView imgClock=(ImageView) view.findViewById(R.id.imgClock);
                 Resources res = context.getResources();
                 // Three-way state: MikroTik data with a positive ID means both places; no
                 // MikroTik data with a positive ID means the app only. Any ID of 0 or below means
                 // MikroTik only, whatever cardTypeMikrotik holds.
                 imgClock.setColorFilter(res.getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);    txtCardState.setText((cardType.cardTypeMikrotik!=null && cardType.getID()>0 )? "في التطبيق + الميكروتيك":((cardType.cardTypeMikrotik==null && cardType.getID()>0)?"في التطبيق فقط":"في الميكروتيك فقط"));

                // The icon follows the same three-way rule; the row number is the position plus
                // one.
                imgMikrotik.setImageResource((cardType.cardTypeMikrotik!=null && cardType.getID()>0 )? R.drawable.mikrotik_android_icon:((cardType.cardTypeMikrotik==null && cardType.getID()>0)?R.drawable.img_slid1:R.drawable.mikrotik_icon));  txtTheNumber.setText((position+1)+"");
                // Stopped types draw their name and amount in the minPrice colour.
                int txtColor=(cardType.isStop())?res.getColor(R.color.minPrice):res.getColor(R.color.colorPrimaryDark);
                // RateLimit is empty when the type has no MikroTik data, which leaves the rate
                // text blank.
                txtCardType.setTextColor(txtColor);txtAmount.setTextColor(txtColor);txtCardType.setText(cardType.getCardType());txtAmount.setText( formatAmount( cardType.getAmount())+" ");txtDays.setText(cardType.getDays()); final String RateLimit =(cardType.cardTypeMikrotik!=null)?cardType.cardTypeMikrotik.getRate_limit():"";
              txtSize.setText(cardType.getCardSize());   String plus = "   ▲ "; String minus = "   ▼ ";
                // Shown only for system type "HS" with a non-empty limit in "up/down" form, e.g.
                // "2m/4m" gives "▲ 2M ▼ 4M". A value without "/" shows nothing.
                txtRateLimit.setText(((cardType.getSystemType().equals("HS") && !RateLimit.equals("") && RateLimit.contains("/") ) ? (plus + RateLimit.split("/")[0] + minus + RateLimit.split("/")[1]):"").toUpperCase());
                txtHourTime.setText(cardType.getHourTime());  
             imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                       final String Confirm="هل تريد بالفعل حذف بيانات الباقة :\n"+cardType.getCardType()+"\nبالفعل؟";
                    }catch (Exception ex){
                        showToast(ex.getMessage());
                    } }
                }); try{
                // A missing logo, or any error while setting it, falls back to the bg drawable.
                if(cardType.getImgLogo()==null){imgLogo.setImageResource(R.drawable.bg);}else{
                 imgLogo.setImageBitmap(cardType.getImgLogo()); }
                }catch(Exception e){imgLogo.setImageResource(R.drawable.bg); }
        }    catch (Exception e) {
            showToast(e.getMessage());
            // After any binding failure the error is toasted and the partly bound row is returned.
            return (view != null) ? view : new View(parent.getContext());
        }
        return view;
    }

     /**
      * onPreExecute shows a progress dialog that cannot be cancelled, doInBackground only prepares
      * server, and onPostExecute builds and sends the request. The reply callback hides the
      * progress on each path it handles.
      */
     class LoadJSONDelete extends AsyncTask<String, String, String> {
        /**
         * errorMessage first holds the background result and then the raw reply text; response
         * holds the parsed reply.
         */
        String errorMessage=null;JSONObject response=null;  
 
        @Override
        protected void onPreExecute() {
            // The agent name comes from the shared cardType as it stands when the task starts.
            showProgress(context,"جاري عملية بيع كرت "+cardType.getAgentName()+" للزبون...",false);   
        }

        @Override
        protected String doInBackground(String... args) {
            try{
                    // Returns null on success, or a generic message if creating server throws.
                    if(server==null) {server = new JSONClass(context); }
            } catch (Exception e) {
                errorMessage = "There's an error, that's all I know right now.. :";
            }
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String backgroundError) {
            try {
                // backgroundError is null when the background step succeeded. cardType is reloaded
                // here from index, not from the last bound row.
                errorMessage = backgroundError;   cardType=cardTypes.get(index);
                // The body carries the account and user info from MainActivity.user, the pending
                // selectedId and selectedCode, and the agent and type fields of the card type at
                // index.
                JSONObject data = new JSONObject();
                data.put("userID",""+MainActivity.user.getAccountID());
                data.put("pID",selectedId);
                data.put("code",selectedCode);
                data.put("agentID",cardType.getAgentID());
                data.put("agentAccountID",cardType.getAgentAccountID());
                data.put("agentName",cardType.getAgentName());
                data.put("cardTypeID",cardType.getID());
                data.put("cardTypeName",cardType.getCardType());
                data.put("userInfo",""+MainActivity.user.getUserInfo());

                // POSTs to the base address followed by "SC"; the reply is handled in
                // onSuccessResponse.
                server.AnServerData(Request.Method.POST, AnApp.anwar +"SC", data, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                         try {
                             errorMessage=result;
                            try{
                                // The reply must be a JSON object whose "SC" member is a JSON
                                // array string. If parsing fails, the raw text is checked for the
                                // unauthorized phrase, which leads to login; otherwise a fixed
                                // toast is shown.
                                response = new JSONObject(errorMessage);
                                itemsArray = new JSONArray();
                                itemsArray = new JSONArray(response.getString("SC"));
                            }catch (JSONException e) {
                                if(errorMessage.contains("دخول غير مصرح") ){hideProgress();showLoginRequired(); }
                                else {showToast((errorMessage.contains("لقد تم طلب تنفيذ العملية") ? "لقد تم طلب تنفيذ العملية" : "حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"));}
                                 hideProgress(); return;
                            }
                                catch (Exception e) { showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                hideProgress();return;
                            }

             // An empty array skips the balance change below, as does selectedId <= 0.
             success = itemsArray.length(); notes="";
              // With several items, the last item's ID and notes win. An empty array keeps the
              // ID from the previous request and leaves notes empty.
              for (int i = 0; i < itemsArray.length(); i++) {
                  currentItem = itemsArray.getJSONObject(i);
                   selectedId = currentItem.getLong("ID");
                   notes = currentItem.getString("notes");
              } hideProgress(); showMessageDialog(notes);
               // The card type's cost is subtracted locally, e.g. balance 1000 and cost 250 leave
               // 750. The new value is copied into the first ActivityCardAgent.lst entry with the
               // same ID, and that list's adapter is refreshed.
               if (success > 0) { if(selectedId>0) {
                       ActivityCardType.cardAgent.setBalance(ActivityCardType.cardAgent.getBalance() - cardType.getCostAmount());
                       for (int i = 0; i < ActivityCardAgent.lst.size(); i++) { if (ActivityCardAgent.lst.get(i).getID() == ActivityCardType.cardAgent.getID()) {
                           ActivityCardAgent.lst.get(i).setBalance(ActivityCardType.cardAgent.getBalance());  ActivityCardAgent.customerList.notifyDataSetChanged(); break;
                       }
                    }
                }
                   if( notes.toString().replace("\n", " ").toString().contains("بنجاح")){  }
                }  
                        } catch (Exception e) {  hideProgress();
                        showToast("Error onPostExecute :\n"+e.getMessage().toString());
                     } 
                     }
                }); 
            } catch (Exception e) {  hideProgress();
                showToast("Error onPostExecute :\n"+e.getMessage().toString());
            }
        }
    }
    
     
    /**
     * Does nothing when no progress dialog is held; clearing mDialog makes a repeated call a
     * no-op.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Replaces mDialog each time, so each call should be paired with hideProgress, which dismisses
     * only the latest dialog.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txtProgress = (TextView) mDialog.findViewById(R.id.progress_text); txtProgress.setText(message);  txtProgress.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable); mDialog.setCanceledOnTouchOutside(cancelable); mDialog.show(); 
    }

  /**
   * Both values start at -1 and are sent as pID and code. The reply overwrites selectedId with the
   * ID of the last item, and itemsArray holds the last parsed reply array.
   */
  long selectedCode=-1;  long  selectedId = -1;JSONArray itemsArray; 
    
}
