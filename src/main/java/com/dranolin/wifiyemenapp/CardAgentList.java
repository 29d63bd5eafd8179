/*
 * Turns a list of CardAgent objects into searchable rows showing number, trade name, phone, an
 * optional signed balance and a logo. getCount, getItem and getView all read lst; the filter
 * searches a saved snapshot, mOriginalValues, and publishResults replaces lst with the result and
 * notifies the view. Clearing the search text restores the snapshot list object itself, so lst and
 * mOriginalValues then refer to the same list. hideBalance only switches the balance text's
 * visibility; the text is still built on every bind.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CardAgentList extends BaseAdapter implements Filterable {
    /**
     * Reassigned by publishResults, so a reference taken before filtering may no longer be the
     * list on screen.
     */
    public ArrayList<CardAgent> lst;
    Context context;
    /**
     * When true, getView sets the balance view to GONE, so its space collapses as well.
     */
    boolean hideBalance = false;

    public String[] GetAgentCardListName() {
        String[] mResult = new String[lst.size()];

        for (int i = 0; i < lst.size(); i++) {
            mResult[i] = lst.get(i).getTradeName();
        }
        return mResult;
    }

    public CardAgentList(Context context, ArrayList<CardAgent> cards) {
        this.context = context;
        lst = cards;
        // Copy taken now, so later searches run over the list as it was at construction; agents
        // added to cards afterwards are not searched.
        mOriginalValues = new ArrayList<CardAgent>(lst);
        hideBalance = false;
    }

    /**
     * Leaves mOriginalValues null. The first filter run then copies lst as its
     * source.
     */
    public CardAgentList(Context context, ArrayList<CardAgent> cards, boolean hideBalance) {
        this.context = context;
        lst = cards;
        this.hideBalance = hideBalance;
    }

    String formatNumber(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(d);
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

    /**
     * Holds the last filter result; publishResults points lst at this same list.
     */
    public ArrayList<CardAgent> mDisplayedValues;
    /**
     * Unfiltered source for every search; created lazily in performFiltering when the
     * three-argument constructor left it null.
     */
    private ArrayList<CardAgent> mOriginalValues;

    @Override
    public int getCount() {
        return lst.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                mDisplayedValues = (ArrayList<CardAgent>) results.values;
                lst = mDisplayedValues;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values
                ArrayList<CardAgent> FilteredData = new ArrayList<CardAgent>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<CardAgent>(lst); // saves the original data in mOriginalValues
                }

                // Null or empty text returns the snapshot list object itself, not a copy.
                if (constraint == null || constraint.length() == 0) { // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Lowercasing uses the device's default locale, on both the query and the
                    // names.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        // Matches against the trade name and agent name joined by a space, so a
                        // query can span both: trade "Net" and agent "Ali" give "net ali", which
                        // the query "t a" matches.
                        CharSequence Filtereable = mOriginalValues.get(i).getTradeName() + " " + mOriginalValues.get(i).getAgentName();
                        if (Filtereable.toString().toLowerCase().startsWith(constraint.toString())
                                || Filtereable.toString().toLowerCase().contains(constraint)) {
                            FilteredData.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredData.size();
                    results.values = FilteredData;
                }
                return results;
            }
        };
    }

    @Override
    public Object getItem(int i) {
        return lst.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row id is the agent ID, -1 when it was never set.
        return lst.get(i).getID();
    }

    @Override
    public View getView(int i, View vConvertView, ViewGroup vParent) {
        try {
            if (vConvertView == null) {
                vConvertView = LayoutInflater.from(vParent.getContext())
                        .inflate(R.layout.list_card_agent, vParent, false);
            }

            CardAgent a = lst.get(i);
            ImageView imgLogo = (ImageView) vConvertView.findViewById(R.id.imgLogo);
            TextView txtTheNumber = (TextView) vConvertView.findViewById(R.id.txtTheNumber);
            TextView txtTradName = (TextView) vConvertView.findViewById(R.id.txtTradName);
            TextView txtTellNo = (TextView) vConvertView.findViewById(R.id.txtTellNo);
            TextView txtBalance = (TextView) vConvertView.findViewById(R.id.txtBalance);

            txtTheNumber.setText((i + 1) + "");
            txtTradName.setText(a.getTradeName());
            txtTellNo.setText(a.getTellNo());
            String msg;

            // The sign picks prefix and colour; negative values are negated, so -250 shows as
            // "250" after its prefix. The last branch is reached only for NaN.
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
                txtBalance.setTextColor(Color.parseColor("#000000"));
                msg = formatNumber(a.getBalance()) + " ";
            }
            txtBalance.setText(msg);
            if (hideBalance) {
                txtBalance.setVisibility(View.GONE);
            } else {
                txtBalance.setVisibility(View.VISIBLE);
            }
            // Bitmap errors fall back to the bg drawable without failing the row.
            try {
                if (a.getImgLogo() == null) {
                    imgLogo.setImageResource(R.drawable.bg);
                } else {
                    imgLogo.setImageBitmap(a.getImgLogo());
                }
            } catch (Exception ex) {
                imgLogo.setImageResource(R.drawable.bg);
            }
            return vConvertView;
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
        // Reached only after an exception; returns the partly bound row, or a blank View if
        // inflation failed.
        return vConvertView != null ? vConvertView : new View(vParent.getContext());
    }
}
