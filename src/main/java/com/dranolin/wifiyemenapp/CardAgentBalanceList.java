/*
 * Turns a list of CardAgent objects into rows of a balance report: each row shows its position,
 * trade name, phone, logo, signed balance, and card, shipping and combined counts and totals. The
 * adapter keeps the caller's list by reference, so changes to it appear after
 * notifyDataSetChanged. getView binds one row at a time; on any exception it reports the message
 * through showToast's custom toast and still returns a view, so the list never receives null.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CardAgentBalanceList extends BaseAdapter {
    /**
     * The same list the caller passed in, not a copy; getView positions index straight into it.
     */
    ArrayList<CardAgent> agents;
    Context context;

    /**
     * Trade names come back in list order, so index k of the array matches row k.
     */
    public String[] GetAgentCardListName() {
        String[] names = new String[agents.size()];

        for (int i = 0; i < agents.size(); i++) {
            names[i] = agents.get(i).getTradeName();
        }
        return names;
    }

    public CardAgentBalanceList(Context context, ArrayList<CardAgent> cards) {
        this.context = context;
        agents = cards;
    }

    /**
     * US-locale pattern: commas every three digits and up to four decimals, e.g. 9876.54321 gives
     * "9,876.5432".
     */
    String formatNumber(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(d);
    }

    /**
     * Inflates the custom toast layout and shows the message centred vertically; if anything in
     * that fails, it falls back to a plain system toast carrying the error text instead.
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
        return agents.size();
    }

    @Override
    public Object getItem(int i) {
        return agents.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the agent's stored ID, which is -1 for agents whose ID was never set.
        return agents.get(i).getID();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        try {
            // Reuses the recycled row when the list supplies one; only a null convertView inflates
            // a new layout.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_card_agent_balance, parent, false);
            }

            CardAgent a = agents.get(i);
            ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
            TextView txtTheNumber = (TextView) view.findViewById(R.id.txtTheNumber);
            TextView txtTradName = (TextView) view.findViewById(R.id.txtTradName);
            TextView txtTellNo = (TextView) view.findViewById(R.id.txtTellNo);
            TextView txtBalance = (TextView) view.findViewById(R.id.txtBalance);
            TextView txtCount = (TextView) view.findViewById(R.id.txtCount);
            TextView txtTotal = (TextView) view.findViewById(R.id.txtTotal);
            TextView txtCountSh = (TextView) view.findViewById(R.id.txtCountSh);
            TextView txtTotalSh = (TextView) view.findViewById(R.id.txtTotalSh);
            TextView txtCountAll = (TextView) view.findViewById(R.id.txtCountAll);
            TextView txtTotalAll = (TextView) view.findViewById(R.id.txtTotalAll);

            txtCountSh.setText(formatNumber(a.getCountShiping()));
            txtTotalSh.setText(formatNumber(a.getTotalShiping()));
            // The combined columns add card and shipping values before formatting, e.g. 10 cards
            // and 3 shipments show "13".
            txtCountAll.setText(formatNumber(a.getCountCard() + a.getCountShiping()));
            txtTotalAll.setText(formatNumber(a.getTotal() + a.getTotalShiping()));

            // Row numbers are one-based.
            txtTheNumber.setText((i + 1) + "");
            txtTradName.setText(a.getTradeName());
            txtTellNo.setText(a.getTellNo());
            String msg;

            // The sign picks the prefix and text colour; a negative balance is multiplied by -1,
            // so -250 shows as "250" after its prefix with no minus sign.
            if (a.getBalance() > 0) {
                txtBalance.setTextColor(Color.parseColor("#00695C"));
                msg = "لكم " + formatNumber(a.getBalance()) + " ";
            } else if (a.getBalance() < 0) {
                txtBalance.setTextColor(Color.parseColor("#D50000"));
                msg = "عليكم " + formatNumber(a.getBalance() * -1.0) + " ";
            } else if (a.getBalance() == 0) {
                txtBalance.setTextColor(Color.parseColor("#000000"));
                msg = "صفر ";
            } else {
                // Reached only when the balance is NaN, since NaN fails all three comparisons; the
                // raw value is then formatted as is.
                txtBalance.setTextColor(Color.parseColor("#000000"));
                msg = formatNumber(a.getBalance()) + " ";
            }
            txtBalance.setText(msg);
            txtCount.setText(formatNumber(a.getCountCard()));
            txtTotal.setText(formatNumber(a.getTotal()));

            // A separate try keeps a bad bitmap from aborting the whole row: any failure here
            // falls back to the bg drawable.
            try {
                if (a.getImgLogo() == null) {
                    imgLogo.setImageResource(R.drawable.bg);
                } else {
                    imgLogo.setImageBitmap(a.getImgLogo());
                }
            } catch (Exception ex) {
                imgLogo.setImageResource(R.drawable.bg);
            }
            return view;
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
        // Reached only after an exception; returns the possibly half-bound row, or a blank View if
        // inflation itself failed, because getView must not return null.
        return view != null ? view : new View(parent.getContext());
    }
}
