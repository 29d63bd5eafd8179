/*
 * Adapter listing contacts with a row index, name and number. It can also build one "name number"
 * string per contact. Child views are cached in a ViewHolder stored as the row's tag. Each
 * position gets its own view type, so a recycled row is only offered back to the position it was
 * built for.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactInfoList extends BaseAdapter {
    private ArrayList<ContactInfo> contactModelArrayList;
    private Context context;

    public ContactInfoList(Context context, ArrayList<ContactInfo> contactModelArrayList) {
        this.context = context;
        this.contactModelArrayList = contactModelArrayList;
    }

    /**
     * Returns one entry per contact in list order, with name and number joined by a single space.
     * An empty list gives an empty array.
     */
    public String[] GetCustomerListName() {
        String[] names = new String[contactModelArrayList.size()];
        for (int i = 0; i < contactModelArrayList.size(); i++) {
            names[i] = contactModelArrayList.get(i).getName() + " " + contactModelArrayList.get(i).getNumber();
        }
        return names;
    }

    @Override
    public int getCount() {
        return contactModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0, so ids cannot tell contacts apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView rejects a view type count below 1, e.g. for an empty list
        return Math.max(1, getCount());
    }

    /**
     * The type equals the position: three contacts give types 0, 1 and 2, and a row built for
     * position 1 only comes back for position 1.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactInfoList.ViewHolder holder;
        if (convertView == null) {
            holder = new ContactInfoList.ViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the attach flag has no effect.
            convertView = vi.inflate(R.layout.list_contact, null, true);

            holder.indexText = (TextView) convertView.findViewById(R.id.txtTheNumber);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            holder.numberText = (TextView) convertView.findViewById(R.id.txtNumber);

            convertView.setTag(holder);
        } else {
            holder = (ContactInfoList.ViewHolder) convertView.getTag();
        }
        // Unlike the question adapters, the index here is zero-based, so the first contact shows
        // "0".
        holder.indexText.setText(position + "");
        holder.nameText.setText(contactModelArrayList.get(position).getName());
        holder.numberText.setText(contactModelArrayList.get(position).getNumber());


        return convertView;
    }


    private class ViewHolder {

        protected TextView indexText, nameText, numberText;
    }
}
