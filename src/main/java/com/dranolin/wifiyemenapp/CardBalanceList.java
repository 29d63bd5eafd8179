/*
 * List adapter that shows one row per CardType: its 1-based position, card type name, formatted
 * count and total, hour text and logo. The ListView calls getCount, getItem, getItemId and
 * getView. getView fills a recycled or freshly inflated row and stores the bound entry in
 * selectedCard, so that field holds the entry of the last row drawn rather than a user choice.
 * Errors while binding are reported through showToast, which has its own plain-toast fallback. The
 * nested static listeners share text or cancel the adapter's dialog, and reach context, dialog and
 * sending through an owner reference that must be set before a click.
 */
package com.dranolin.wifiyemenapp;

import android.content.Intent;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CardBalanceList extends BaseAdapter {
    Context context;
    /**
     * Cleared by the Send listeners once the share chooser has started or the dialog has been
     * cancelled.
     */
    boolean sending;
    ArrayList<CardType> cardTypes;
    CardType selectedCard;
    private int success = 0;
    /**
     * Stays null until something assigns it, and the close listeners call cancel on it. A click
     * before then throws; only SafeCloseClickListener catches that and toasts it.
     */
    AlertDialog dialog = null;
    public CardBalanceList(Context context, ArrayList<CardType> cardTypes) {
        this.context = context;
        this.cardTypes = cardTypes;
    }
    /**
     * Index i of the result holds the name of adapter position i. An empty list gives an empty
     * array.
     */
    public String[] GetCardTypeListName() {
        String[] names = new String[cardTypes.size()];
        for (int i = 0; i < cardTypes.size(); i++) {
            names[i] = cardTypes.get(i).getCardType();
        }
        return names;
    }
    /**
     * Locale.US keeps comma grouping and a dot decimal whatever the device locale. At most four
     * fraction digits are kept and trailing zeros are dropped, so 1234567.5 gives 1,234,567.5 and
     * 2000.0 gives 2,000.
     */
    String formatNumber(double number)
    {
        DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        numberFormat.applyPattern("#,###.####");

        return numberFormat.format(number);
    }
    /**
     * If inflating or showing the custom toast fails, a standard long toast reports that error
     * instead, so str itself is not shown in that case.
     */
    void showToast(String str) {
        try {
            LayoutInflater myInflater = LayoutInflater.from(context);
            View toastLayout = myInflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtMsg = toastLayout.findViewById(R.id.txtToastMsg);
            txtMsg.setText(str);
            Toast mytoast = new Toast(context);
            mytoast.setDuration(Toast.LENGTH_LONG);
            mytoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            mytoast.setView(toastLayout);
            mytoast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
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

    /**
     * The id comes from the CardType itself rather than from the position, so it stays with the
     * entry if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return cardTypes.get(position).getID();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            View mView = convertView;
            // Inflate only when the ListView offers no recycled row. A reused row already contains
            // every child looked up below.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                mView = layoutInflater.inflate(R.layout.list_card_balance, parent, false);
            }
            selectedCard = cardTypes.get(position);
            final TextView txtCardType = (TextView) mView.findViewById(R.id.txtCardType);
            final TextView txtTheNumber = mView.findViewById(R.id.txtTheNumber);
            final TextView txtCount = mView.findViewById(R.id.txtCount);
            final TextView txtTotal = mView.findViewById(R.id.txtTotal);
            final TextView txtHour = (TextView) mView.findViewById(R.id.txtHour);
            final ImageView imgLogo = (ImageView) mView.findViewById(R.id.imgLogo);

            txtCount.setText( formatNumber( selectedCard.getCountCard()));
            txtTotal.setText( formatNumber( selectedCard.getTotal()));
            ImageView imgClock = (ImageView) mView.findViewById(R.id.imgClock);
            // The tint is applied on every bind, so new and recycled rows look the same.
            imgClock.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            // Row numbers are 1-based: position 0 shows 1.
            txtTheNumber.setText((position + 1) + "");
            txtCardType.setText(selectedCard.getCardType());
            txtHour.setText(selectedCard.getHourTime());
            // A null bitmap, or any failure setting it, falls back to the bg drawable, so a
            // recycled row never keeps the previous entry's logo.
            try {
                if (selectedCard.getImgLogo() == null)
                    imgLogo.setImageResource(R.drawable.bg);
                else imgLogo.setImageBitmap(selectedCard.getImgLogo());
            } catch (Exception ex) {
                imgLogo.setImageResource(R.drawable.bg);
            }
            return mView;
        } catch (Exception ex) {
            showToast(ex.getMessage());
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_card_balance, parent, false);
        }
    }

    /**
     * Sends the app name, a newline and text as plain text through the system chooser. Both text
     * and owner must be assigned before the click.
     */
    static class ShareClickListener implements View.OnClickListener {
        String text;
        CardBalanceList owner;

        @Override
        public void onClick(View v) {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, owner.context.getString(R.string.app_name) + "\n" + text);
                shareIntent.setType("text/plain");
                owner.context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + owner.context.getString(R.string.app_name) + " بواسطة"));
            } catch (Exception ex) {
                owner.showToast(ex.getMessage());
            }
        }
    }

    static class CloseClickListener implements View.OnClickListener {
        CardBalanceList owner;

        @Override
        public void onClick(View v) {
            owner.dialog.cancel();
        }
    }

    /**
     * Shares the same way as ShareClickListener but then clears owner.sending. If startActivity
     * throws, sending keeps its value and the error is toasted.
     */
    static class SendShareClickListener implements View.OnClickListener {
        String text;
        CardBalanceList owner;

        @Override
        public void onClick(View v) {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, owner.context.getString(R.string.app_name) + "\n" + text);
                shareIntent.setType("text/plain");
                owner.context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + owner.context.getString(R.string.app_name) + " بواسطة"));
                owner.sending = false;
            } catch (Exception ex) {
                owner.showToast(ex.getMessage());
            }
        }
    }

    /**
     * cancel runs first, so a null dialog throws before sending is cleared.
     */
    static class SendCloseClickListener implements View.OnClickListener {
        CardBalanceList owner;

        @Override
        public void onClick(View v) {
            owner.dialog.cancel();
            owner.sending = false;
        }
    }

    /**
     * Like CloseClickListener, but a failed cancel, such as on a null dialog, is caught and
     * reported with showToast.
     */
    static class SafeCloseClickListener implements View.OnClickListener {
        CardBalanceList owner;

        @Override
        public void onClick(View v) {
            try {
                owner.dialog.cancel();
            } catch (Exception ex) {
                owner.showToast(ex.getMessage());
            }
        }
    }
}
