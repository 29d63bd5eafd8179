/*
 * List adapter over a CardInfo list. Each row shows the card number, an optional password line, a
 * delete checkbox, a done marker and, when isNewCard is false, a three-way state label and icon.
 * The checkbox and the delete icon change the shared list and then refresh through the static
 * cardInfoList. The delete icon also writes the new size to the static txtRecordCount, so both
 * statics must be set before rows are touched. isNewCard chooses between showing the delete icon
 * and showing the state display.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CardInfoList extends BaseAdapter {
    public static TextView txtRecordCount;
    public static CardInfoList cardInfoList;
    Context context;
    /**
     * The two-argument constructor keeps this at true. The three-argument one lets a caller switch
     * rows to the state display.
     */
    public boolean isNewCard = true;
    public boolean isCheck = false;
    ArrayList<CardInfo> cards;
    public CardInfoList(Context context, ArrayList<CardInfo> cards) {
        this.context = context;
        this.cards = cards;
    }
    public CardInfoList(Context context, ArrayList<CardInfo> cards, boolean isNewCard) {
        this.context = context;
        this.cards = cards;
        this.isNewCard = isNewCard;
    }
    /**
     * Returns each entry's cardNo in list order; the array has the same length as the list.
     */
    public String[] GetListName() {
        String[] cardNumbers = new String[cards.size()];
        for (int i = 0; i < cards.size(); i++) {
            cardNumbers[i] = cards.get(i).cardNo ;
        }
        return cardNumbers;
    }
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
        return cards.size();
    }
    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Cards keep the default cardID of -1 until one is set, so several rows can report the
        // same id.
        return cards.get(position).cardID;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            mView = layoutInflater.inflate(R.layout.list_card_info, parent, false);
        }
        final CardInfo cardInfo = cards.get(position);
        final TextView txtCardNo = (TextView) mView.findViewById(R.id.txtCardNo);
        final TextView txtTheNumber = mView.findViewById(R.id.txtTheNumber);
        final TextView txtCardPass = mView.findViewById(R.id.txtCardPass);
        final CheckBox chkDelete = mView.findViewById(R.id.chkDelete);
        final ImageView imgDelete = (ImageView) mView.findViewById(R.id.imgDelete);
        final ImageView imgDone = (ImageView) mView.findViewById(R.id.imgDone);
        final ImageView imgDisconnect_and_Mikrotik = (ImageView) mView.findViewById(R.id.imgMikrotik);
        final TextView txtCardState = (TextView) mView.findViewById(R.id.txtCardState);
        txtCardNo.setText("المستخدم : " + cardInfo.cardNo);
        txtTheNumber.setText((position + 1) + "");
        // The password line is left blank when cardPass is empty. cardPass must not be null,
        // because equals is called on it.
        txtCardPass.setText(!cardInfo.cardPass.equals("") ? ("كلمة السر : " + cardInfo.cardPass) : "");
        // The listener is replaced before setChecked, so on a recycled row the change fired by
        // setChecked is written to this position and not to the row's previous one. setChecked
        // fires only when the state actually changes, and then it writes the same value back and
        // refreshes.
        chkDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    cards.get(position).chkDelete = isChecked;
                    cardInfoList.notifyDataSetChanged();
                } catch (Exception ex) {
                    showToast(ex.getMessage());
                }
            }
        });
        chkDelete.setChecked(cardInfo.chkDelete);
        if (!isNewCard) {
            // Check in App and Mikrotik or App Only or Mikrotik Only
            txtCardState.setVisibility(View.VISIBLE);
            imgDisconnect_and_Mikrotik.setVisibility(View.VISIBLE);
            // cardID above 0 with a linked cardInfo picks the first label, and cardID above 0 with
            // none picks the second. Anything else, including the default -1, picks the third; for
            // example, cardID -1 with a linked cardInfo still gets the third.
            txtCardState.setText(cardInfo.cardInfo != null && cardInfo.cardID > 0 ? "في التطبيق + الميكروتيك" : (cardInfo.cardInfo == null && cardInfo.cardID > 0) ? "في التطبيق فقط" : "في الميكروتيك فقط");
            // The icon tests the same three cases in the same order as the label, so the two
            // always agree.
            imgDisconnect_and_Mikrotik.setImageResource(cardInfo.cardInfo != null && cardInfo.cardID > 0 ? R.drawable.mikrotik_android_icon : (cardInfo.cardInfo == null && cardInfo.cardID > 0 ? R.drawable.img_slid1 : R.drawable.mikrotik_icon));
        } else {
            txtCardState.setVisibility(View.GONE);
            imgDisconnect_and_Mikrotik.setVisibility(View.GONE);
        }
        imgDelete.setVisibility(isNewCard ? View.VISIBLE : View.GONE);
        // Visibility is set on every bind, so a recycled row doesn't show the previous card's
        // marker.
        imgDone.setVisibility(cardInfo.isDone ? View.VISIBLE : View.GONE);
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove works through equals, which CardInfo does not override, so the captured
                // entry is removed by reference even if positions have shifted since the row was
                // bound.
                cards.remove(cardInfo);
                cardInfoList.notifyDataSetChanged();
                // Shows the size after removal, so a list of 5 shows 4.
                txtRecordCount.setText(cards.size() + "");
            }
        });
        return mView;
    }

}
