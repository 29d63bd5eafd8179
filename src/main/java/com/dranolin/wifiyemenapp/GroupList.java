/*
 * Adapts a list of Group objects for a list or spinner. getView and getDropDownView both build
 * each row from list_customer_group, showing the name, notes, a discount amount and an
 * icon-and-label pair for each permission flag. Each pair is hidden when its flag is off. getCount
 * reads the list passed to the constructor, and GetItemListName turns that same list into an array
 * of group names.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GroupList extends ArrayAdapter {
    ArrayList<Group> groups;
    public GroupList(Context context, int textViewResourceId, ArrayList<Group> _groups) {
        super(context, textViewResourceId,_groups);
        groups=_groups;
    }

    /**
     * Returns one name per group in list order, so array index i matches adapter position i; an
     * empty list gives an empty array.
     */
    public String[] GetItemListName(){
        String[] cNames=new String[groups.size()];
        for (int i=0;i<groups.size();i++){
            cNames[i]=groups.get(i).groupName;
        }
        return cNames;
    }

    /**
     * Locale.US gives comma grouping and a dot decimal. The pattern prints up to four decimals
     * without trailing zeros and rounds half-even. Example: 1234.56789 gives "1,234.5679" and 5.0
     * gives "5".
     */
    String formatNumber(double value){
        NumberFormat number = NumberFormat.getInstance(Locale.US);
        DecimalFormat decimalFormat = (DecimalFormat) number;
        decimalFormat.applyPattern("#,###.####");
        return decimalFormat.format(value);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    /**
     * Inflates a new row on every call without reusing convertView, so no visibility set for one
     * position carries over to another.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        try {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_customer_group, parent, false);

            Group item = groups.get(position);

            TextView txtGroupName = (TextView) view.findViewById(R.id.txtGroupName);
            TextView txtDiscount=(TextView) view.findViewById(R.id.txtDiscount);
            ImageView imgDiscount = view.findViewById(R.id.imgDiscount);
            ImageView imgIsDefault=view.findViewById(R.id.imgIsDefault);
            ImageView imgCanSell = view.findViewById(R.id.imgCanSell);
            TextView txtCanSell=(TextView) view.findViewById(R.id.txtCanSell);
            ImageView imgCanShiping = view.findViewById(R.id.imgCanShiping);
            TextView txtCanShiping=(TextView) view.findViewById(R.id.txtCanShiping);
            ImageView imgCanReceiveMoney=view.findViewById(R.id.imgCanReceiveMoney);
            TextView txtCanReceiveMoney=(TextView) view.findViewById(R.id.txtCanReceiveMoney);
            TextView txtNotes = (TextView) view.findViewById(R.id.txtNotes);

            txtGroupName.setText(item.groupName);
            if (item.isDefault == true) imgIsDefault.setVisibility(View.VISIBLE);
            else imgIsDefault.setVisibility(View.GONE);
            // Empty notes show nothing; otherwise an Arabic label is put before the text.
            txtNotes.setText(item.notes.equals("") ? "" : "ملاحظـات : " + item.notes);
            // Only a discount above 0 shows the amount and icon; 0 or a negative value clears the
            // text and hides the icon. Example: 2.5 shows "2.5".
            if(item.discount>0)
            {
                imgDiscount.setVisibility(View.VISIBLE);
                txtDiscount.setText(""+formatNumber(item.discount));
            }
            else
            {
                txtDiscount.setText("");
                imgDiscount.setVisibility(View.GONE);
            }

            // Each flag shows or hides its icon and label together. GONE, unlike INVISIBLE, frees
            // the space in the row.
            if (item.canSell == true) {
                txtCanSell.setVisibility(View.VISIBLE);
                imgCanSell.setVisibility(View.VISIBLE);
            } else {
                txtCanSell.setVisibility(View.GONE);
                imgCanSell.setVisibility(View.GONE);
            }
            if (item.canShiping == true) {
                txtCanShiping.setVisibility(View.VISIBLE);
                imgCanShiping.setVisibility(View.VISIBLE);
            } else {
                txtCanShiping.setVisibility(View.GONE);
                imgCanShiping.setVisibility(View.GONE);
            }
            if(item.canReceiveMoney==true)
            {
                txtCanReceiveMoney.setVisibility(View.VISIBLE);
                imgCanReceiveMoney.setVisibility(View.VISIBLE);
            }
            else
            {
                txtCanReceiveMoney.setVisibility(View.GONE);
                imgCanReceiveMoney.setVisibility(View.GONE);
            }
            return view;
        }catch (Exception ex){
            // Any exception during binding returns a fresh row instead of a view.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_customer_group, parent, false);
        }
    }

    /**
     * The spinner's dropdown rows and its closed view both come from getCustomView, so they look
     * the same.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
