/*
 * Turns CardAgentRpt objects into report rows that show the title, subtitle, sold and shipped
 * counts and totals, and the two combined sums. Each bind reads the report at the row position,
 * formats every figure with formatNumber, and colours the title by the stop flag. The caller's
 * list is kept by reference and positions serve as item ids; binding errors are shown through
 * showToast and a view is still returned.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CardAgentRptList extends BaseAdapter {

    ArrayList<CardAgentRpt> reports;
    Context context;

    /**
     * Titles come back in list order, matching row positions.
     */
    public String[] GetSearchListName() {
        String[] titles = new String[reports.size()];

        for (int i = 0; i < reports.size(); i++) {
            titles[i] = reports.get(i).getMainTitle();
        }
        return titles;
    }

    public CardAgentRptList(Context context, ArrayList<CardAgentRpt> CardAgentRpts) {
        this.context = context;
        reports = CardAgentRpts;
    }

    /**
     * US formatting with commas and up to four fractional digits rounded half-even, e.g. 1.23456
     * gives "1.2346" and 1500.0 gives "1,500".
     */
    String formatNumber(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(d);
    }

    /**
     * Custom centred toast first; if building it throws, a plain system toast shows the error
     * instead.
     */
    void showToast(String mssg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView text = (TextView) layout.findViewById(R.id.txtToastMsg);
            text.setText(mssg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int i) {
        return reports.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when rows are added or removed before it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        try {
            // Inflates only when the list supplies no recycled row.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_card_agent_rpt, parent, false);
            }

            CardAgentRpt report = reports.get(i);
            TextView txtTheNumber = (TextView) view.findViewById(R.id.txtTheNumber);
            TextView txtMainTitle = (TextView) view.findViewById(R.id.txtMainTitle);
            TextView txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);
            TextView txtCount = (TextView) view.findViewById(R.id.txtCount);
            TextView txtTotal = (TextView) view.findViewById(R.id.txtTotal);
            TextView txtCountSh = (TextView) view.findViewById(R.id.txtCountSh);
            TextView txtTotalSh = (TextView) view.findViewById(R.id.txtTotalSh);
            TextView txtCountAll = (TextView) view.findViewById(R.id.txtCountAll);
            TextView txtTotalAll = (TextView) view.findViewById(R.id.txtTotalAll);
            txtCount.setText(formatNumber(report.getSellCount()));
            txtTotal.setText(formatNumber(report.getSellTotal()));
            txtCountSh.setText(formatNumber(report.getShipingCount()));
            txtTotalSh.setText(formatNumber(report.getShipingTotal()));
            // Combined figures are summed before formatting, so rounding happens once: 2.5 sold
            // plus 1.5 shipped shows "4".
            double countAll = report.getSellCount() + report.getShipingCount();
            txtCountAll.setText(formatNumber(countAll));
            double totalAll = report.getSellTotal() + report.getShipingTotal();
            txtTotalAll.setText(formatNumber(totalAll));
            txtTheNumber.setText((i + 1) + "");
            txtMainTitle.setText(report.getMainTitle());
            txtSubTitle.setText(report.getSubTitle());

            // Both branches set the colour because a recycled row may still carry the previous
            // row's colour.
            if (report.IsStop()) {
                txtMainTitle.setTextColor(Color.parseColor("#D50000"));
            } else {
                txtMainTitle.setTextColor(Color.parseColor("#0277BD"));
            }

            return view;
        } catch (Exception ex) {
            // Shows the exception message; the row may be left partly filled.
            showToast(ex.getMessage());
        }
        // A blank View is returned if inflation itself failed, so the list never gets null.
        return view != null ? view : new View(parent.getContext());
    }
}
