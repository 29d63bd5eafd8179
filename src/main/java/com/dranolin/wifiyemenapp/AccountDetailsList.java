/*
 * Adapts a list of AccountDetails into per-currency rows showing a number, currency name, credit
 * and debit. getTotalCredit and getTotalDebit sum the MC columns of every item into fields that
 * getBalance subtracts, so both totals must be computed before getBalance means anything. Unlike
 * AccountDetailsBList, no rows are excluded from the sums and row views are reused.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AccountDetailsList extends BaseAdapter {

    /**
     * The initial empty list is always replaced by the constructor's argument.
     */
    ArrayList<AccountDetails> items = new ArrayList<>();

    private double totalDebit, totalCredit, balance;

    public AccountDetailsList(Context context, ArrayList<AccountDetails> Items) {
        items = Items;
    }

    String formatAmount(double amount) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(amount);
    }
    /**
     * Returns credit minus debit from the cached totals; example: MC credits 1,000 and MC debits
     * 1,250 give -250.
     */
    public double getBalance() {
        balance=totalCredit-totalDebit;
        return balance;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getID();
    }

    /**
     * Sums MCCredit over all items and caches the result for getBalance; an empty or null list
     * gives 0.
     */
    public double getTotalCredit() {
        totalCredit = 0;
        if (items == null) return 0;
        for (int i = 0; i < items.size(); i++) {
            AccountDetails item = items.get(i);

            totalCredit += item.getMCCredit();
        }

        return totalCredit;
    }

    /**
     * Same as getTotalCredit but over MCDebit, feeding the debit side of getBalance.
     */
    public double getTotalDebit() {
        totalDebit = 0;
        if (items == null) return 0;

        for (int i = 0; i < items.size(); i++) {
            AccountDetails item = items.get(i);

            totalDebit += item.getMCDebit();
        }
        return totalDebit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is reused when offered; every text field is rewritten for each position, so
        // nothing from a previous item remains.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_account_details, parent, false);
        AccountDetails item = items.get(position);
        TextView txtNo = (TextView) convertView.findViewById(R.id.txtEDetailsNo);
        TextView txtCurrencyName = (TextView) convertView.findViewById(R.id.txtEDetailsCurName);
        TextView txtCredit = (TextView) convertView.findViewById(R.id.txtCreditEDetails);
        TextView txtDebit = (TextView) convertView.findViewById(R.id.txtDebitEDetails);

        txtNo.setText("" + (position + 1));
        txtCurrencyName.setText(item.getCurrencyName());
        txtCredit.setText(formatAmount(item.getCredit()));
        txtDebit.setText(formatAmount(item.getDebit()));

        return convertView;
    }
}
