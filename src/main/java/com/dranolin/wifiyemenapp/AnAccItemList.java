/*
 * Adapts a list of AnAccItem records to a ListView, filling each list_an_acc_item row with its
 * 1-based number, title and content. The constructor's context is not stored; rows are inflated
 * from the parent view's context.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AnAccItemList  extends BaseAdapter {
    ArrayList<AnAccItem> items;

    public AnAccItemList(Context context, ArrayList<AnAccItem> items) {

        this.items = items;
    }

    /**
     * Joins title and content with two spaces for each item; an empty list gives an empty array.
     */
    public String[] GetItemListName() {
        String[] s = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            s[i] = items.get(i).itemTitle + "  " + items.get(i).itemContent;
        }
        return s;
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
        // The row id is the item ID, not its position.
        return items.get(position).ID;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            // Reuses a recycled row and inflates only when convertView is null.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_an_acc_item, parent, false);
            }

            final AnAccItem item = items.get(position);

            TextView txtTheNumber = (TextView) convertView.findViewById(R.id.txtTheNumber);
            TextView txtItemTitle = (TextView) convertView.findViewById(R.id.txtItemTitle);
            TextView txtItemContent = (TextView) convertView.findViewById(R.id.txtItemContent);


            txtTheNumber.setText("" + (position + 1));
            txtItemTitle.setText(item.itemTitle);
            txtItemContent.setText(item.itemContent);

        } catch (Exception ex) {
            // On failure the row is still returned, or a blank View if none was inflated, so the
            // list never receives null.
            return convertView != null ? convertView : new View(parent.getContext());
        }
        return convertView;
    }
}
