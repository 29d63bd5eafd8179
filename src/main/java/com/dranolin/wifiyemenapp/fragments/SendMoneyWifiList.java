/*
 * Shows SendMoneyWifi entries as list_send_money_wifi rows, reading the list passed to the
 * constructor directly. getView fills date and details and labels the amount by sign: positive
 * amounts get one prefix in green, negative ones another prefix with the sign removed in red, and
 * zero stays plain in black. Items without a logo show the bg drawable.
 */
package com.dranolin.wifiyemenapp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranolin.wifiyemenapp.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SendMoneyWifiList extends BaseAdapter {
    private Context context;


    /**
     * The adapter keeps the caller's list itself, so getCount and getView see later changes to it.
     */
    ArrayList<SendMoneyWifi> wifis;

    // Constructor
    public SendMoneyWifiList(Context c, ArrayList<SendMoneyWifi> mywifis) {
        context = c;
        wifis = mywifis;
    }


    /**
     * Grouping by thousands with up to four decimals, e.g. 1234.5 gives "1,234.5". A negative
     * input keeps its minus sign, which is why getView negates negative amounts first.
     */
    String formatAmount(double amount) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(amount);
    }


    @Override
    public int getCount() {
        return wifis.size();
    }

    @Override
    public Object getItem(int position) {
        return wifis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // A new row is inflated on every call; convertView is never reused.
            View rowView = inflater.inflate(R.layout.list_send_money_wifi, parent, false);
            SendMoneyWifi item = wifis.get(position);

            TextView txtTheDate = (TextView) rowView.findViewById(R.id.txtTheDate);
            TextView txtAmount = (TextView) rowView.findViewById(R.id.txtAmount);
            TextView txtDetails = (TextView) rowView.findViewById(R.id.txtDetails);
            ImageView imgLogo = (ImageView) rowView.findViewById(R.id.imgLogo);

            // The inner try keeps a logo failure from discarding the text fields; the row still
            // gets bg.
            try {
                if (item.getImgLogo() == null)
                    imgLogo.setImageResource(R.drawable.bg);
                else
                    imgLogo.setImageBitmap(item.getImgLogo());
            } catch (Exception e) {
                imgLogo.setImageResource(R.drawable.bg);
            }


            txtTheDate.setText(item.getTheDate());
            txtDetails.setText(item.getDetails() );
            txtAmount.setTextColor( Color.parseColor("#000000"));
            // Example: -1500.0 takes the second branch, is negated to 1500.0 and shown after the
            // second prefix as "1,500 ".
            if (item.getAmount() > 0) {
                txtAmount.setTextColor( Color.parseColor("#11b800"));

                txtAmount.setText(  "لكم "+formatAmount(item.getAmount())+" ");
            } else if (item.getAmount() < 0) {
                txtAmount.setTextColor( Color.parseColor("#D50000"));

                txtAmount.setText(  "عليكم "+formatAmount( item.getAmount()*-1)+" ");

            } else {
                txtAmount.setTextColor( Color.parseColor("#000000"));

                txtAmount.setText( ""+formatAmount(item.getAmount())+" ");
            }

            return rowView;
        } catch (Exception ex) {
            // Any failure, such as a position outside the list, yields an empty row from the same
            // layout.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_send_money_wifi, parent, false);
        }
    }

}
