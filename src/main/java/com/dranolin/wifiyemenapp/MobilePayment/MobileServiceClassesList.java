/*
 * ArrayAdapter that shows each service class's name next to its amount, formatted with US
 * grouping. getView and getDropDownView both go through getCustomView, so the closed view and the
 * drop-down rows look the same. The row count comes from the list passed to the constructor.
 */
package com.dranolin.wifiyemenapp.MobilePayment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranolin.wifiyemenapp.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MobileServiceClassesList extends ArrayAdapter {
    ArrayList<MobileServiceClasses> classes;
    public MobileServiceClassesList(Context context, int resource,  ArrayList<MobileServiceClasses> items) {
        super(context, resource, items);
        classes = items;
    }
    /**
     * Uses comma grouping and at most four decimals, with no trailing zeros: 1234567.891234 gives
     * 1,234,567.8912 and 5.0 gives 5. Locale.US keeps these separators whatever the device locale.
     */
    String formatAmount(double amount) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        formatter.applyPattern("#,##0.####");
        return formatter.format(amount);
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position,convertView,parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position,convertView,parent);
    }
    /**
     * Inflates a fresh row on every call, without reusing convertView. Any error makes it return
     * the row as far as it was built.
     */
    public View getCustomView(int position, View convertView,	ViewGroup parent) {
        TextView txtClassName,txtAmount;
        try{

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_mobile_service_classes,parent,false);

            MobileServiceClasses serviceClass = classes.get(position);
            txtClassName = (TextView)convertView.findViewById(R.id.txtClassName);
            txtAmount = (TextView)convertView.findViewById(R.id.txtAmount);
            txtClassName.setText(serviceClass.getClassName());
            txtAmount.setText(formatAmount(serviceClass.getAmount()));

        }catch(Exception e){
            // If inflate itself threw, convertView is still the caller's view, or null. In that
            // case an empty View is returned, so the list never receives null from this path.
            return convertView != null ? convertView : new View(parent.getContext());
        }
        return convertView;
    }
}
