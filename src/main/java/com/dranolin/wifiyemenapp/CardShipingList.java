/*
 * Adapts a list of CardType records to list rows, binding each record's type, amount, days, size,
 * time, user fields, logo and coloured status, and gives each row a send icon that opens a dialog
 * with a shareable summary. The rows use the shared helpers showDialog, showToast and
 * formatAmount. The dialog field holds the most recently created dialog, which the static listener
 * classes cancel, and only the Busy listeners clear the busy flag.
 */
package com.dranolin.wifiyemenapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CardShipingList extends BaseAdapter
{
    Context context;
    /**
     * Stored by reference; getCount, getItem, getItemId and getView read it directly by position.
     */
    ArrayList<CardType> cardTypes;
    /**
     * Overwritten on every getView call, so after binding it points at whichever row was bound
     * last, not at a clicked row.
     */
    CardType selectedCard;
    boolean busy;
    private int success = 0;

    public CardShipingList(Context context, ArrayList<CardType> cardTypes)
    {
        this.context = context;
        this.cardTypes = cardTypes;
    }

    /**
     * Gives one label per card, type and user pass joined by a space, in list order; an empty list
     * gives an empty array.
     */
    public String[] GetCardTypeListName()
    {
        String names[] = new String[cardTypes.size()];
        for (int i=0;i<cardTypes.size();i++)
            names[i] = cardTypes.get(i).getCardType()
                    + " "+ cardTypes.get(i).getCardUserPass();
        return names;
    }

    String formatAmount(double amount){
        // US locale with grouping and up to four fraction digits, with no forced decimals:
        // 1234567.5 gives 1,234,567.5 and 1500 gives 1,500.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(amount);
    }

    void showToast(final String message){
        try{
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
            View promptView = layoutInflaterAndroid.inflate(R.layout.activity_anwar_toast, null);
            TextView errorTextview = (TextView)promptView.findViewById(R.id.txtToastMsg);
            errorTextview.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(promptView);
            toast.show();
        }catch (Exception ex){
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage()
                    , Toast.LENGTH_LONG).show();
        }
    }

    AlertDialog dialog = null;
    /**
     * hasCancel only toggles the cancel button's visibility; OK and cancel both just cancel the
     * dialog, and with setCancelable(false) back or outside touch cannot close it.
     */
    void showDialog(final String message, boolean hasCancel) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this.context);
            View promptView = layoutInflaterAndroid.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = (TextView) promptView.findViewById(R.id.txtMessage);
            Button btnOK = (Button) promptView.findViewById(R.id.btnOK);
            Button btnCancel = (Button) promptView.findViewById(R.id.btnCancel);
            ImageView imgSend = (ImageView) promptView.findViewById(R.id.imgSend);

            if (!hasCancel)
                btnCancel.setVisibility(View.GONE);
            else
                btnCancel.setVisibility(View.VISIBLE);

            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, (context.getString(R.string.app_name)
                                + "\n" + message));
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " +
                                context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception anex) {
                        showToast(anex.getMessage());
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            txtMessage.setText(message);
            dialogBuilder.setView(promptView);
            dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
        }catch (Exception ex){}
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
        // Row ids are the records' own IDs, not their positions.
        return cardTypes.get(position).getID();
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        try {
            // A recycled row is reused as is; every view looked up below is set again, so no value
            // from the previous record stays visible.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.list_card_shiping, parent, false);
            }
            selectedCard = cardTypes.get(position);
            TextView txtCardType = (TextView) v.findViewById(R.id.txtCardType);
            TextView txtTheNumber = (TextView) v.findViewById(R.id.txtTheNumber);
            TextView txtAmount = (TextView) v.findViewById(R.id.txtAmount);
            TextView txtDays = (TextView) v.findViewById(R.id.txtDays);
            TextView txtSize = (TextView) v.findViewById(R.id.txtSize);
            TextView txtHour = (TextView) v.findViewById(R.id.txtHour);
            TextView txtUserAdd = (TextView) v.findViewById(R.id.txtUserAdd);
            TextView txtUserPass = (TextView) v.findViewById(R.id.txtUserPasss);
            TextView txtStatus = (TextView) v.findViewById(R.id.txtStatus);
            ImageView imgLogo = (ImageView) v.findViewById(R.id.imgLogo);
            txtUserAdd.setText(selectedCard.getUserAdd());
            txtUserPass.setText(selectedCard.getCardUserPass());

            ImageView clock = (ImageView) v.findViewById(R.id.imgClock);
            clock.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDark)
                    , PorterDuff.Mode.SRC_ATOP);

            txtStatus.setText(selectedCard.getStatusID());
            // An exact match against three fixed status labels picks teal, red or yellow, and any
            // other label, even one with extra spaces, gets dark grey; a null status makes equals
            // throw, which sends the row to the outer catch.
            txtStatus.setTextColor(
                    selectedCard.getStatusID().equals("تمت بنجاح") ? Color.parseColor("#00695C")
                    : selectedCard.getStatusID().equals("فشلت") ? Color.parseColor("#D50000")
                    : selectedCard.getStatusID().equals("معلقة") ? Color.parseColor("#ebd835")
                    :Color.parseColor("#3e3e3e"));

            ImageView imgSend = (ImageView) v.findViewById(R.id.imgSend);
            // Row numbers start at 1: position 0 shows 1.
            txtTheNumber.setText((position + 1) + "");
            txtCardType.setText(selectedCard.getCardType());
            txtAmount.setText(formatAmount(selectedCard.getAmount())+" ريال");
            txtDays.setText(selectedCard.getDays());
            txtSize.setText(selectedCard.getCardSize());
            txtHour.setText(selectedCard.getHourTime());
            try {
                // A missing logo, or one that fails to load, falls back to the bg drawable.
                if (selectedCard.getImgLogo() == null)
                    imgLogo.setImageResource(R.drawable.bg);
                else
                    imgLogo.setImageBitmap(selectedCard.getImgLogo());
            } catch (Exception ex){
                imgLogo.setImageResource(R.drawable.bg);
            }

            // The listener reads the record again from the captured position, because by click
            // time selectedCard points at a later bound row.
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        selectedCard = cardTypes.get(position);
                        // The summary lists agent, card type, amount in the row's format, user
                        // pass and status, one per line; the dialog shows it with a cancel button,
                        // and its send icon shares it.
                        String message = selectedCard.getAgentName()
                                + "\nشحن كرت : " + selectedCard.getCardType()
                                + "\nقيمة الكرت :" + formatAmount(selectedCard.getAmount()) + " ريال"
                                + "\nالرقم المميز : " + selectedCard.getCardUserPass()
                                + "\nالحالة : " + selectedCard.getStatusID();
                        showDialog(message, true);
                    }catch (Exception ex){showToast(ex.getMessage());}
                }
            });
        }catch (Exception ex){
            showToast(ex.getMessage());
            // Any error while binding shows a toast and returns the row as far as it was bound.
            return v;
        }
        return v;
    }

    /**
     * Shares message with the app name as first line; owner and message must be assigned before a
     * click.
     */
    static class ShareClickListener implements View.OnClickListener {
        String message;
        CardShipingList owner;

        @Override
        public void onClick(View v) {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, owner.context.getString(R.string.app_name) + "\n" + message);
                sendIntent.setType("text/plain");
                owner.context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + owner.context.getString(R.string.app_name) + " بواسطة"));
            } catch (Exception e) {
                owner.showToast(e.getMessage());
            }
        }
    }

    /**
     * Cancels owner.dialog, so showDialog must have run first.
     */
    static class CloseClickListener implements View.OnClickListener {
        CardShipingList owner;

        @Override
        public void onClick(View v) {
            owner.dialog.cancel();
        }
    }

    /**
     * Works like ShareClickListener but clears owner.busy once the chooser has started; if
     * starting it throws, busy stays set.
     */
    static class BusyShareClickListener implements View.OnClickListener {
        String message;
        CardShipingList owner;

        @Override
        public void onClick(View v) {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, owner.context.getString(R.string.app_name) + "\n" + message);
                sendIntent.setType("text/plain");
                owner.context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + owner.context.getString(R.string.app_name) + " بواسطة"));
                owner.busy = false;
            } catch (Exception e) {
                owner.showToast(e.getMessage());
            }
        }
    }

    /**
     * Cancels the dialog and then clears busy; if cancel throws, busy is not cleared.
     */
    static class BusyCloseClickListener implements View.OnClickListener {
        CardShipingList owner;

        @Override
        public void onClick(View v) {
            owner.dialog.cancel();
            owner.busy = false;
        }
    }

    /**
     * Same as CloseClickListener, except that a failure, such as no dialog shown yet, becomes a
     * toast instead of an exception.
     */
    static class SafeCloseClickListener implements View.OnClickListener {
        CardShipingList owner;

        @Override
        public void onClick(View v) {
            try {
                owner.dialog.cancel();
            } catch (Exception e) {
                owner.showToast(e.getMessage());
            }
        }
    }
}
