/*
 * Turns a list of CardType items into rows built from the list_card_wifi layout, for both the
 * collapsed view and the drop-down list. The constructor stores the same list it passes to
 * ArrayAdapter, and getCount and getCustomView read that field directly. Both view callbacks
 * delegate to getCustomView, which fills the type, days, hours, size and a formatted amount, and
 * shows a default drawable where the item has no logo.
 */
package com.dranolin.wifiyemenapp.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranolin.wifiyemenapp.CardType;
import com.dranolin.wifiyemenapp.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CardTypeListArray extends ArrayAdapter {
    ArrayList<CardType> cardTypes;

    public CardTypeListArray(Context context, int resource, ArrayList<CardType> list) {
        super(context, resource, list);
        cardTypes = list;
    }
/**
 * Builds a new formatter on each call with US separators, thousands grouped and at most four
 * decimals, dropping trailing zeros: 1234567.5 gives "1,234,567.5" and 1000.0 gives "1,000".
 */
String formatAmount(double amount)
{
    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    formatter.applyPattern("#,###.####");
    return formatter.format(amount);
}
    /**
     * Counts the stored field, which is the same list object handed to super in the constructor.
     */
    @Override
    public int getCount() {
        return cardTypes.size();
    }

    /**
     * Drop-down rows use the same layout and binding as the collapsed view.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new row on every call and does not reuse convertView. Any exception returns a
     * fresh row.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        try {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View rowView = inflater.inflate(R.layout.list_card_wifi, parent, false);
            CardType item = cardTypes.get(position);

            TextView txtCardType = (TextView) rowView.findViewById(R.id.txtCardType);
            TextView txtAmount = (TextView) rowView.findViewById(R.id.txtAmount);
            TextView txtDays = (TextView) rowView.findViewById(R.id.txtDays);
            TextView txtSize = (TextView) rowView.findViewById(R.id.txtSize);
            TextView txtHour = (TextView) rowView.findViewById(R.id.txtHour);
            ImageView imgLogo = (ImageView) rowView.findViewById(R.id.imgLogo);

            // The inner try means a logo failure falls back to the bg drawable while the text
            // fields below are still filled.
            try {
                if (item.getImgLogo() == null)
                    imgLogo.setImageResource(R.drawable.bg);
                else
                    imgLogo.setImageBitmap(item.getImgLogo());
            } catch (Exception e) {
                imgLogo.setImageResource(R.drawable.bg);
            }


            txtCardType.setText(item.getCardType());
            txtDays.setText(item.getDays());
            txtHour.setText(item.getHourTime());
            txtSize.setText(item.getCardSize());
            // A space is appended after the formatted amount, so 2500.0 shows as "2,500 ".
            txtAmount.setText(formatAmount(item.getAmount()) + " ");
            return rowView;
        } catch (Exception ex)
        {
            // The fallback row is a freshly inflated layout with none of the item's values set.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_card_wifi, parent, false);
        }
    }
}
