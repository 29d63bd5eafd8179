/*
 * Serves a list of CardType objects to an adapter-backed view, one list_card_agent_group_pricing
 * row per entry. It also builds matching "name amount currency" strings in the same index order.
 * The constructor keeps the caller's list itself, not a copy, so every method reads that same
 * list; it must be non-null before getCount or getView runs. Row text comes from CardType getters,
 * so days, hour and size appear as the labels those setters produced.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CardTypeInfoGroupPricingList extends BaseAdapter {
    ArrayList<CardType> cardTypes;

    public CardTypeInfoGroupPricingList(Context cnt, ArrayList<CardType> cardTypes) {
        this.cardTypes = cardTypes;
    }
    /**
     * Element i matches adapter position i. Commas are stripped after formatting, so an amount of
     * 1500 appears as "1500" followed by the currency word.
     */
    public String[] GetCardTypeListName()
    {
        String[] cardTypeDatasArr=new String[this.cardTypes.size()];
        for (int i=0;i<this.cardTypes.size();i++)
        {
            cardTypeDatasArr[i]=cardTypes.get(i).getCardType()+" "+formatAmount(cardTypes.get(i).getAmount()).replace(",","")+" ريال";
        }
        return cardTypeDatasArr;
    }
    /**
     * Uses the same US-locale pattern as CardType.doubleToStringNoDecimal, so list rows and
     * CardType show numbers in one format.
     */
    String formatAmount(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(d);
    }
    @Override
    public int getCount() {
        return cardTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return cardTypes.get(i);
    }

    @Override
    public long getItemId(int i) {

        return cardTypes.get(i).getID();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            // Inflate the view only once.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_card_agent_group_pricing, viewGroup, false);
            }

            //Initialize variables and call visuals.
            CardType cardType = cardTypes.get(i);
            TextView txtIndex = (TextView) view.findViewById(R.id.txtTheNumber);
            TextView txtCardType = (TextView) view.findViewById(R.id.txtCardType);
            TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
            TextView txtCostAmount = (TextView) view.findViewById(R.id.txtCostAmount);
            TextView txtDays = (TextView) view.findViewById(R.id.txtDays);
            TextView txtSize = (TextView) view.findViewById(R.id.txtSize);
            TextView txtHour = (TextView) view.findViewById(R.id.txtHour);
            ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);

            //Show data of the ticket on the card.
            txtIndex.setText(i + 1 + "");
            // Both paths set the bg drawable, so the row never shows the card type's imgLogo
            // bitmap.
            try {
                imgLogo.setImageResource(R.drawable.bg);
            } catch (Exception ex) {
                imgLogo.setImageResource(R.drawable.bg);
            }
            txtCardType.setText(cardType.getCardType());
            txtDays.setText(cardType.getDays());

            txtHour.setText(cardType.getHourTime());
            txtSize.setText(cardType.getCardSize());
            // The trailing space is appended after the formatted amount; the cost below is
            // formatted the same way.
            txtAmount.setText(formatAmount(cardType.getAmount()) + " ");
            txtCostAmount.setText(formatAmount(cardType.getCostAmount()) + " ");
            return view;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }


}
