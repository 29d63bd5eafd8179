/*
 * Binds a list of UserApp rows to list_user_app views for a ListView-style widget, reusing
 * recycled row views. Each call to getView resets every text, colour and icon, so a reused row
 * never shows another user's state. Amounts pass through formatAmount, and the signed balance
 * picks the prefix and colour. The name colour is decided in order: grey, then red when stopped,
 * then green when active.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.graphics.Color;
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

public class UserAppList extends BaseAdapter {
    ArrayList<UserApp> apps;
    Context context ;

    public UserAppList(Context context, ArrayList<UserApp> list){
        this.context = context;
        // The caller's list is held by reference, so later changes to it show after
        // notifyDataSetChanged.
        this.apps = list;
    }

    /**
     * US locale gives comma grouping and a dot, with up to four decimals and none for whole
     * numbers. For example, 1234.5 gives "1,234.5", 1000 gives "1,000", and 0.123456 rounds to
     * "0.1235".
     */
    String formatAmount(double amount) {

        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(amount);
    }
    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return apps.get(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup root) {

        View rowView;

        // Rows are recycled, which is why every view state below is set in both branches.
        if (convertView == null){
            rowView = LayoutInflater.from(root.getContext()).inflate(R.layout.list_user_app,root,false);

        }else{
            rowView = convertView;
        }

        UserApp viewUserApp = apps.get(position);

        TextView userAppName = (TextView)rowView.findViewById(R.id.txtUserName);
        TextView tellNo = (TextView)rowView.findViewById(R.id.txtTellNo);
        ImageView imgActive = (ImageView) rowView.findViewById(R.id.imgStatus);

        ImageView imgStop = (ImageView) rowView.findViewById(R.id.imgStop) ;

        TextView userActive = (TextView)rowView.findViewById(R.id.txtUserActive) ;
        TextView activeTime = (TextView)rowView.findViewById(R.id.txtActiveTime) ;

        TextView userStop = (TextView)rowView.findViewById(R.id.txtUserStop) ;
        TextView stopTime = (TextView)rowView.findViewById(R.id.txtStopTime) ;

        TextView amount = (TextView)rowView.findViewById(R.id.txtAmount) ;
        TextView balance = (TextView)rowView.findViewById(R.id.txtBalance) ;

        TextView enterTimeInfo = (TextView)rowView.findViewById(R.id.txtEnterTimeInfo) ;
        enterTimeInfo.setText(viewUserApp.getUserName() + " _ " +
                viewUserApp.getEnterTime());

        // Resetting to grey first keeps a recycled row from keeping the red or green of its
        // earlier user.
        userAppName.setTextColor(Color.parseColor("#3e3e3e"));
        amount.setText(formatAmount(viewUserApp.getAmountSlating()));

        double totalBalance = viewUserApp.getBalance();
        // An exact 0 shows "0" in grey. A positive balance gets one Arabic prefix in green; a
        // negative one gets another prefix in red.
        if (totalBalance ==0 ){

            balance.setText("0");
            balance.setTextColor(Color.parseColor("#3e3e3e"));

        } else {
            if (totalBalance > 0) {
                balance.setText("له " + formatAmount(totalBalance));
                balance.setTextColor(Color.parseColor("#00695C"));

            } else {
                // The value is negated, so -250 is shown as "250" after the prefix.
                balance.setText("عليه " + formatAmount(totalBalance * -1));
                balance.setTextColor(Color.parseColor("#D50000"));
            }//end else
        }

        // Admin rows get a suffix after the name.
        userAppName.setText(viewUserApp.getUserAppName() + (viewUserApp.isAdmin() ? 	" _ إداري" : ""));
        tellNo.setText(viewUserApp.getTellNo());

        // Both branches set the stop icon and its texts, so a recycled row does not keep a stop
        // mark.
        if (viewUserApp.isStop()){ // إيقاف
            userStop.setText(viewUserApp.getUserStop());
            stopTime.setText(viewUserApp.getStopTime());
            imgStop.setVisibility(View.VISIBLE);
            userAppName.setTextColor(Color.parseColor("#D50000"));
        } else {
            userStop.setText("");
            stopTime.setText("");
            imgStop.setVisibility(View.GONE);
        }
        // The active check runs after the stop check, so an active row turns the name green even
        // when it is also stopped.
        if (!viewUserApp.isActive()){ // انتظار إظهار
            userActive.setText("");
            activeTime.setText("");
            imgActive.setVisibility(View.GONE);
        } else { // تأكيد
            // The done icon is set again on every bind, even though recycled rows may already hold
            // it.
            imgActive.setImageDrawable(context.getResources().getDrawable(R.drawable.done_icon));
            imgActive.setVisibility(View.VISIBLE);
            userActive.setText(viewUserApp.getUserActive());
            activeTime.setText(viewUserApp.getActiveTime());

            userAppName.setTextColor(Color.parseColor("#00695C"));

        }

        return rowView;
    }
}
