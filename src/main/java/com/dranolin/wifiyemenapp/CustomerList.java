/*
 * Adapter for the customer list that also totals balances. The constructor walks the given list
 * once, splitting each balance into credit or debit and summing the signed total. The getters
 * return those sums, which are not recomputed if the shared list changes later. Each row shows the
 * type icon, name, phone, amount, signed balance, and stop and activation details. The name colour
 * is decided by balance, then stop, then activation.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

public class CustomerList extends BaseAdapter {
    ArrayList<Customer> customers;
    Context context;
    /**
     * totalCredit sums positive balances, totalDebit sums the sizes of negative ones, and
     * totalBalance sums all balances signed. totalBalance equals totalCredit minus totalDebit up
     * to floating-point rounding.
     */
    private double totalCredit, totalDebit, totalBalance;

    public CustomerList(Context context, ArrayList<Customer> result) {
        this.context = context;
        this.customers = result;
        totalCredit = 0;
        totalDebit = 0;
        totalBalance = 0;
        double balance;
        // Balances 100, -40 and 0 give credit 100, debit 40 and total 60; an empty list leaves all
        // three at 0.
        for (int i = 0; i < customers.size(); i++) {
            Customer customer = customers.get(i);
            balance = customer.getBalance();
            totalDebit += (balance < 0 ? balance * -1 : 0);
            totalCredit += (balance > 0 ? balance : 0);
            totalBalance += balance;
        }

    }

    /**
     * Returns one string per customer in list order, with name and phone joined by two spaces.
     */
    public String[] GetCustomerListName() {
        String[] names = new String[customers.size()];
        for (int i = 0; i < customers.size(); i++) {
            names[i] = customers.get(i).getCustomerName() + "  " + customers.get(i).getTellNo();
        }
        return names;
    }

    /**
     * Groups thousands and keeps up to four decimals, so 1500 shows as "1,500" and 1234.56789 as
     * "1,234.5679".
     */
    public String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(d);
    }

    @Override
    public int getCount() {
        return customers.size();

    }


    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return customers.get(position).getID();
    }

    public double getTotalBalance() {
        return totalBalance;
    }

    public double getTotalCredit() {
        return totalCredit;
    }

    public double getTotalDebit() {
        return totalDebit;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {

            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.list_customer, parent, false);

        }


        final Customer customer = customers.get(position);
        final TextView txtCustomerName = (TextView) v.findViewById(R.id.txtCustomerName);
        final TextView txtTellNo = (TextView) v.findViewById(R.id.txtTellNo);
        final ImageView imgStatus = (ImageView) v.findViewById(R.id.imgStatus);
        final ImageView imgStop = (ImageView) v.findViewById(R.id.imgStop);
        final TextView txtUserActive = (TextView) v.findViewById(R.id.txtUserActive);
        final TextView txtActiveTime = (TextView) v.findViewById(R.id.txtActiveTime);
        final TextView txtUserStop = (TextView) v.findViewById(R.id.txtUserStop);
        final TextView txtStopTime = (TextView) v.findViewById(R.id.txtStopTime);
        final TextView txtAmount = (TextView) v.findViewById(R.id.txtAmount);
        final TextView txtBalance = (TextView) v.findViewById(R.id.txtBalance);
        final TextView txtEnterTimeInfo = (TextView) v.findViewById(R.id.txtEnterTimeInfo);
        final ImageView imgCustomerType = (ImageView) v.findViewById(R.id.imgCustomerType);
        int color = context.getResources().getColor(R.color.colorPrimaryDark);

        // Resets the icon to visible first, because a reused row may have hidden it for an earlier
        // customer.
        imgCustomerType.setVisibility(View.VISIBLE);

        if (customer.getCustomerTypeID()
                == 1) {
            imgCustomerType.setImageResource(R.drawable.customer_icon);
        } else if (customer.getCustomerTypeID() == 2) {
            imgCustomerType.setImageResource(R.drawable.sell_point);
        } else {
            // Types other than 1 and 2 show the customer's own logo. If setting it throws, the
            // icon is hidden instead.
            try {
                imgCustomerType.setImageBitmap(customer.getImgLogo());
            } catch (Exception ex) {
                imgCustomerType.setVisibility(View.GONE);
            }
        }
        // SRC_ATOP paints the colour over the icon's opaque pixels, so built-in icons and logos
        // both come out in colorPrimaryDark.
        imgCustomerType.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        txtEnterTimeInfo.setText(customer.getUserName() + " _ " + customer.getEnterTime());

        txtCustomerName.setTextColor(Color.parseColor("#3e3e3e"));
        txtAmount.setText(doubleToStringNoDecimal(customer.getAmountSlating()));
        // A zero balance shows "0" in grey. A positive balance shows one prefix and the amount in
        // #00695C. A negative balance shows the other prefix with the sign dropped, so -250.5
        // shows "250.5" in #D50000. The name takes the same colour.
        double bal = customer.getBalance();
        if (bal == 0) {
            txtBalance.setText("0");
            txtBalance.setTextColor(Color.parseColor("#3e3e3e"));
            txtCustomerName.setTextColor(Color.parseColor("#3e3e3e"));

        } else {
            if (bal > 0) {
                txtBalance.setText("له " + doubleToStringNoDecimal(bal));
                txtBalance.setTextColor(Color.parseColor("#00695C"));
                txtCustomerName.setTextColor(Color.parseColor("#00695C"));
            } else {
                txtBalance.setText("عليه " + doubleToStringNoDecimal(bal * -1));
                txtBalance.setTextColor(Color.parseColor("#D50000"));
                txtCustomerName.setTextColor(Color.parseColor("#D50000"));
            }


        }
        txtCustomerName.setText(customer.getCustomerName());
        txtTellNo.setText(customer.getTellNo());

        // A stopped customer's name turns #D50000, overriding the balance colour. The else branch
        // empties the texts so a reused row keeps no stale stop details.
        if (customer.isStop()) {
            txtUserStop.setText(customer.getUserStop());
            txtStopTime.setText(customer.getStopTime());
            imgStop.setVisibility(View.VISIBLE);
            txtCustomerName.setTextColor(Color.parseColor("#D50000"));
        } else {
            txtUserStop.setText("");
            txtStopTime.setText("");
            imgStop.setVisibility(View.GONE);
        }
        // Activation is applied last, so an active customer's name is #00695C even when the
        // customer is stopped or in debt.
        if (!customer.isActive()) {
            txtUserActive.setText("");
            txtActiveTime.setText("");
            imgStatus.setVisibility(View.GONE);
        } else {
            imgStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.done_icon));
            imgStatus.setVisibility(View.VISIBLE);
            txtUserActive.setText(customer.getUserActive());
            txtActiveTime.setText(customer.getActiveTime());
            txtCustomerName.setTextColor(Color.parseColor("#00695C"));
        }
        return v;
    }
}
