/*
 * Turns CardAgentRpt objects into short rows showing a one-based number, the main title and the
 * subtitle, with the title colour chosen by the report's stop flag. It keeps the caller's list by
 * reference and uses positions as item ids. Like the other adapters, it catches any binding error,
 * shows it in a custom toast and still returns a view.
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

import java.util.ArrayList;

public class CardAgentCountAvailableList extends BaseAdapter {

    ArrayList<CardAgentRpt> reports;
    Context context;

    /**
     * Titles come back in list order, matching row positions.
     */
    public String[] GetSearchListName() {
        String[] mResult = new String[reports.size()];

        for (int i = 0; i < reports.size(); i++) {
            mResult[i] = reports.get(i).getMainTitle();
        }
        return mResult;
    }

    public CardAgentCountAvailableList(Context context, ArrayList<CardAgentRpt> CardAgentRpts) {
        this.context = context;
        reports = CardAgentRpts;
    }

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
        // The position itself is the id, so an item's id changes when rows before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        try {
            // Inflates only when no recycled row is supplied.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_card_agent_count_available, parent, false);
            }

            CardAgentRpt a = reports.get(i);
            TextView txtTheNumber = (TextView) view.findViewById(R.id.txtTheNumber);
            TextView txtMainTitle = (TextView) view.findViewById(R.id.txtMainTitle);
            TextView txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);

            txtTheNumber.setText((i + 1) + "");
            txtMainTitle.setText(a.getMainTitle());
            txtSubTitle.setText(a.getSubTitle());

            // Stopped reports get one title colour and all others another; both branches set it
            // because a recycled row may still carry the previous row's colour.
            if (a.IsStop()) {
                txtMainTitle.setTextColor(Color.parseColor("#D50000"));
            } else {
                txtMainTitle.setTextColor(Color.parseColor("#0277BD"));
            }

            return view;
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
        // Reached only after an exception; a blank View stands in when inflation failed, so the
        // list never gets null.
        return view != null ? view : new View(parent.getContext());
    }
}
