/*
 * Adapts a list of AnAccData accounts to a ListView using list_an_acc_account rows. Each row shows
 * a 1-based number, name, phone, group, entry time, currency symbol and the last two entries. The
 * balance is coloured by its sign: positive in the maxPrice colour, negative as its absolute value
 * in the minPrice colour, and zero as a fixed label in colorPrimaryDark. Any binding error is
 * rethrown unchecked.
 */
package com.dranolin.wifiyemenapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AnAccDataList  extends BaseAdapter {
    ArrayList<AnAccData> accounts;
    Context context;

    public AnAccDataList(Context context, ArrayList<AnAccData> accounts) {
        this.context = context;
        this.accounts = accounts;

    }
    /**
     * Builds one label per account by joining name and phone with two spaces; an empty list gives
     * an empty array.
     */
    public String[] GetItemListName() {
        String[] s = new String[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
            s[i] = accounts.get(i).accName + "  " + accounts.get(i).tellNo ;
        }
        return s;
    }


    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    /**
     * The row id is the account ID, not its position.
     */
    @Override
    public long getItemId(int position) {
        return accounts.get(position).ID;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            // Inflates a row only when there is no recycled one to reuse.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_an_acc_account, parent, false);
            }

            final AnAccData account = accounts.get(position);

            // Colours are read from the adapter's context on every bind.
            Resources res = this.context.getResources();
            int red = res.getColor(R.color.maxPrice);
            int green = res.getColor(R.color.minPrice);
            int primary = res.getColor(R.color.colorPrimaryDark);


            TextView txtTheNumber = (TextView) convertView.findViewById(R.id.txtTheNumber);
            TextView txtAccName = (TextView) convertView.findViewById(R.id.txtAccName);
            TextView txtTellNo = (TextView) convertView.findViewById(R.id.txtTellNo);
            TextView txtBalance = (TextView) convertView.findViewById(R.id.txtBalance);
            TextView txtCurSymbol = (TextView) convertView
                    .findViewById(R.id.txtCurSymbol);
            TextView txtAddress = (TextView) convertView
                    .findViewById(R.id.txtAddress);

            TextView txtEnterTime = (TextView) convertView
                    .findViewById(R.id.txtEnterTime);

            TextView txtLastR = (TextView) convertView.findViewById(R.id.txtLastR);

            TextView txtLastS = (TextView) convertView.findViewById(R.id.txtLastS);


            txtTheNumber.setText("" + (position + 1));
            txtAccName.setText(account.accName);
            txtTellNo.setText(account.tellNo);
            txtAddress.setText("المجموعة : " + account.groupName);



            txtEnterTime.setText(account.enterTime);

            // Each branch sets both text and colour, so a recycled row never keeps a stale colour.
            // For example, -250 is multiplied by -1 and shown as "250" with the debit prefix.
            if (account.balance > 0) {
                txtBalance.setTextColor(red);
                txtBalance.setText("له : " + account.doubleToStringNoDecimal(account.balance));
            } else if (account.balance < 0) {
                txtBalance.setTextColor(green);
                txtBalance.setText("عليه : " + account.doubleToStringNoDecimal(account.balance * -1));

            } else {
                txtBalance.setTextColor(primary);
                txtBalance.setText("رصيد صفري");
            }


            txtCurSymbol.setText(account.curSymbol);

            String s = account.lastR;
            // An empty or missing value is swapped for nine spaces.
            if (s == null || s.equals("")) s = "         ";
            txtLastR.setText(s);

            s = account.lastS;
            if (s == null || s.equals("")) s = "         ";
            txtLastS.setText(s);

        } catch (Exception ex) {
            // Unlike the other adapters here, a failure is rethrown wrapped in a RuntimeException
            // instead of returning a fallback view.
            throw new RuntimeException(ex);
        }
        return convertView;
    }



}
