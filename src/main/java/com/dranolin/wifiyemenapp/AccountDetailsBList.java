/*
 * Adapts a list of AccountDetailsB into statement rows and picks each row's style from its docName
 * and note. The styles are a currency separator, rows keyed by fixed docName labels (backgrounds
 * txt_border_table_total or txt_border_table_balance), and ordinary entries. getTotalCredit and
 * getTotalDebit sum the MC columns over every row except the two exact summary labels and store
 * the sums in fields. getBalance then subtracts those fields, so it is only current after both
 * totals have been computed. The list is held by reference, so the caller's later changes are seen
 * by the next getCount or getView call.
 */
package com.dranolin.wifiyemenapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AccountDetailsBList extends BaseAdapter {

    ArrayList<AccountDetailsB> docs;

    /**
     * Cached results: each total is overwritten only by its own getter, and balance only by
     * getBalance.
     */
    private double totalDebit, totalCredit, balance;

    /**
     * The context argument is not kept; getView inflates with the parent's context instead.
     */
    public AccountDetailsBList(Context context, ArrayList<AccountDetailsB> Docs) {
        docs = Docs;
    }

    /**
     * Locale.US fixes comma grouping and a dot decimal separator whatever the device locale. The
     * pattern keeps up to four decimals and drops trailing zeros, so 1234.5 becomes "1,234.5" and
     * 2.000049 becomes "2".
     */
    String formatAmount(double amount) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(amount);
    }
    /**
     * Uses whatever totalCredit and totalDebit the last getTotalCredit and getTotalDebit calls
     * left behind; before either runs, both are 0 and so is the balance. Example: MC credits 500
     * and MC debits 320 give 180.
     */
    public double getBalance() {
        balance=totalCredit-totalDebit;
        return balance;
    }

    @Override
    public int getCount() {
        return docs.size();
    }

    @Override
    public Object getItem(int position) {
        return docs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's own ID serves as the item id, so rows built with the no-argument constructor
        // all report -1.
        return docs.get(position).getID();
    }

    /**
     * The field is reset before the null check, so a null list also leaves totalCredit at 0 for
     * getBalance. Only docNames exactly equal to the two labels are skipped; every other row adds
     * its MCCredit.
     */
    public double getTotalCredit() {
        totalCredit = 0;
        if (docs == null) return 0;
        for (int i = 0; i < docs.size(); i++) {
            AccountDetailsB doc = docs.get(i);
            if (doc.getDocName().equals("إجمالي") ||
                    doc.getDocName().equals("رصيد نهائي") )
                continue;
            totalCredit += doc.getMCCredit();
        }

        return totalCredit;
    }

    /**
     * Mirrors getTotalCredit over MCDebit with the same two exclusions; call both before
     * getBalance.
     */
    public double getTotalDebit() {
        totalDebit = 0;
        if (docs == null) return 0;

        for (int i = 0; i < docs.size(); i++) {
            AccountDetailsB doc = docs.get(i);
            if (doc.getDocName().equals("إجمالي") ||
                    doc.getDocName().equals("رصيد نهائي"))
                continue;
            totalDebit += doc.getMCDebit();
        }
        return totalDebit;
    }

    /**
     * A new row view is inflated on every call and convertView is ignored. As a result, visibility
     * and text-size changes made for one summary row never carry over to another position.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View bdView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_account_details_b, parent, false);
        LinearLayout lyrAccountDetails=(LinearLayout)bdView.findViewById(R.id.lyrAccountDetails);
        AccountDetailsB doc = docs.get(position);
        TextView txtNo = (TextView) bdView.findViewById(R.id.txtENo);
        TextView txtDocName= (TextView) bdView.findViewById(R.id.txtDocName);
        TextView txtTheDate = (TextView) bdView.findViewById(R.id.txtTheDate);
        TextView txtCurrencyName= (TextView) bdView.findViewById(R.id.txtECurrencyName);
        TextView txtDebit = (TextView) bdView.findViewById(R.id.txtDebit);
        TextView txtCredit = (TextView) bdView.findViewById(R.id.txtCredit);
        TextView txtMCDebit = (TextView) bdView.findViewById(R.id.txtMCDebit);
        TextView txtMCCredit = (TextView) bdView.findViewById(R.id.txtMCCredit);
        TextView txtNotes  = (TextView) bdView.findViewById(R.id.txtENotes);
        // Rows are numbered from 1 by list position, not by ID.
        txtNo.setText("" + (position + 1));
        txtDocName.setText(doc.getDocName());
        txtTheDate.setText(doc.getTheDate());
        txtCurrencyName.setText(doc.getCurrencyName());
        txtDebit.setText(formatAmount(doc.getDebit()));
        txtCredit.setText(formatAmount(doc.getCredit()));
        txtMCDebit.setText(formatAmount(doc.getMCDebit()));
        txtMCCredit.setText(formatAmount(doc.getMCCredit()));
        int txtColor;
        // A row with an empty docName, whose note contains the statement label followed by this
        // row's currency name, is drawn as a section separator. Its number, amounts and currency
        // are blanked and the note is drawn in #FFFFFF. This test runs first, so such a row never
        // reaches the label branches below.
        if(doc.getNote().contains("كشف حساب "+doc.getCurrencyName())
            && doc.getDocName().equals(""))
        {
            lyrAccountDetails.setBackgroundResource(R.drawable.lst_separator);
            txtNo.setText("");
            txtDebit.setText("");
            txtCredit.setText("");
            txtCurrencyName.setText("");
            txtNotes.setTextSize(14);
            txtColor=Color.parseColor("#FFFFFF");

        }// end if
        else if (doc.getDocName().equals("إجمالي")) {
            // The background call is wrapped so that an exception from it leaves the row with its
            // default background instead of failing getView.
            try {
                lyrAccountDetails.setBackgroundResource(R.drawable.txt_border_table_total);
            } catch (Exception e) {
            }
            txtDocName.setText("");
            txtNotes.setTextSize(13);

            // Note color follows the sign of credit minus debit: #11b800 when credit is larger,
            // #D50000 when debit is larger, and #000000 when they are equal. txtColor repeats the
            // same choice and is applied again after the branches.
            txtNotes.setTextColor(doc.getCredit() > doc.getDebit() ?
                    Color.parseColor("#11b800")
                    : doc.getCredit() < doc.getDebit() ?
                    Color.parseColor("#D50000") : Color.parseColor("#000000"));
            txtColor=doc.getCredit() > doc.getDebit() ? Color.parseColor("#11b800") : doc.getCredit() < doc.getDebit() ? Color.parseColor("#D50000") : Color.parseColor("#000000");
        } else if (doc.getDocName().contains("رصيد نهائي")) {
            try {
                lyrAccountDetails.setBackgroundResource(R.drawable.txt_border_table_balance);
            } catch (Exception e) {
            }
            txtNo.setText("");
            txtCurrencyName.setText("");
            txtDocName.setText("");
            txtTheDate.setVisibility(View.GONE);
            txtDocName.setVisibility(View.GONE);
            txtNotes.setTextSize(14);
            txtNotes.setTextColor(Color.parseColor("#"+"000000"));
            if (doc.getCredit()-doc.getDebit() > 0) {
                txtDebit.setText("");
                txtDebit.setVisibility(View.GONE);
                txtCredit.setTextSize(13);
                txtColor= Color.parseColor("#"+"11b800");
            } else if (doc.getCredit()-doc.getDebit() < 0) {
                txtCredit.setVisibility(View.GONE);
                txtCredit.setText("");
                txtDebit.setTextSize(13);
                txtColor=Color.parseColor("#"+"D50000");
            }
            else txtColor=Color.parseColor("#"+"000000");

        } else if (doc.getDocName().contains("رصيد سابق")) {
            try {
                lyrAccountDetails.setBackgroundResource(R.drawable.txt_border_table_total);
            } catch (Exception e) {
            }

            txtNo.setText("");
            txtCurrencyName.setText("");
            txtDocName.setText("");
            txtTheDate.setVisibility(View.GONE);
            txtDocName.setVisibility(View.GONE);
            txtNotes.setTextSize(14);
            txtNotes.setTextColor(Color.parseColor("#"+ "000000"));
            if (doc.getCredit()-doc.getDebit() > 0) {
                txtDebit.setText("");
                txtDebit.setVisibility(View.GONE);
                txtCredit.setTextSize(13);
                txtColor= Color.parseColor("#"+"11b800");

            }
            else if (doc.getCredit()-doc.getDebit() < 0) {
                txtCredit.setVisibility(View.GONE);
                txtCredit.setText("");
                txtDebit.setTextSize(13);
                txtColor=Color.parseColor( "#"+"D50000");
            }
            else txtColor=Color.parseColor("#"+"000000");
        }
        else {

            // Ordinary entries set every column visible and reset the text sizes, so this branch
            // does not depend on state left by another branch.
            try {
                lyrAccountDetails.setBackgroundResource(R.drawable.txt_border_table);
            } catch (Exception e) {
            }
            txtDebit.setVisibility(View.VISIBLE);
            txtCredit.setVisibility(View.VISIBLE);
            txtTheDate.setVisibility(View.VISIBLE);
            txtDocName.setVisibility(View.VISIBLE);
            txtDebit.setTextSize(11);
            txtCredit.setTextSize(11);
            txtNotes.setTextSize(13);
            txtColor=Color.parseColor("#"+"000000");
        }// end else
        // Applied after the branches so the branch's chosen color is the one the note finally
        // shows.
        txtNotes.setTextColor(txtColor);
        txtNotes.setText(doc.getNote());
        return bdView;
    }
}
