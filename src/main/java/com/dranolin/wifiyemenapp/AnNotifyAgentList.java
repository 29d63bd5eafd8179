/*
 * Adapter that feeds a list view from a list of AnNotify records, one row per record, showing a
 * 1-based number, the entry time and title, the content text, and the three values co, coSh and
 * coR formatted with grouping. Rows reuse recycled views, and each bind sets every field again and
 * attaches a new copy-button listener, so the button acts on the record now at that position. The
 * copy button puts the digits of the content text on the system clipboard and confirms through
 * showToast, which draws a custom centered toast. GetNotifyListName gives one plain text line per
 * record, in list order.
 */
package com.dranolin.wifiyemenapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

public class AnNotifyAgentList extends BaseAdapter
{
        Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list appear once the view is told
     * the data changed; getCount and getItem read it directly.
     */
    ArrayList<AnNotify> notifications;

        public AnNotifyAgentList(Context context, ArrayList<AnNotify> notifications)
        {
            this.context = context;
            this.notifications = notifications;
        }

    /**
     * One entry per record in list order, with the title and content text joined by two spaces; an
     * empty list yields an empty array.
     */
    public String[] GetNotifyListName()
       {
           String[] result = new String[notifications.size()];
           for(int i=0;i < notifications.size();i++){
               result[i] = notifications.get(i).title + "  " + notifications.get(i).contentText;
           }

           return result;
       }

    /**
     * US symbols keep the grouping mark a comma and the decimal mark a point whatever the device
     * locale, with at most four fractional digits, e.g. 1234567.891234 becomes 1,234,567.8912.
     */
    String formatNumber(double value)
       {
           DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
           formatter.applyPattern("#,###.####");
           return formatter.format(value);
       }
    /**
     * Inflates the custom toast layout without a parent and shows it for the long duration,
     * vertically centered; if any step throws, it falls back to a standard toast carrying the
     * error text.
     */
    void showToast(String msg){
        try {
            LayoutInflater li = LayoutInflater.from(context);
            View toastlayout = li.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = (TextView) toastlayout.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(msg);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastlayout);
            toast.show();
        }catch (Exception ex)
        {Toast.makeText(context, "Show Toast Error :\n"+ex.getMessage(), Toast.LENGTH_LONG).show();}
    }

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Object getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so a record's id changes when earlier records are
            // inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Inflate only when no recycled row is offered; a reused row still holds the
                // previous record's text and listener, which is why every field below is set
                // again.
                if (convertView == null)
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_an_notify_agent, parent, false);

                final AnNotify notification = notifications.get(position);


                TextView txtTheNumber = (TextView) convertView.findViewById(R.id.txtTheNumber);
               TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
               TextView txtContentText = (TextView) convertView.findViewById(R.id.txtContentText);
               ImageView imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
                TextView txtCo = (TextView) convertView.findViewById(R.id.txtCo);
                TextView txtCoSh = (TextView) convertView.findViewById(R.id.txtCoSh);
                TextView txtCoR = (TextView) convertView.findViewById(R.id.txtCoR);
               ImageView imgCopy = (ImageView) convertView.findViewById(R.id.imgCopy);

                // The shown number is 1-based: position 0 displays 1.
                txtTheNumber.setText(""+(position+1));

                try {
                    imgLogo.setImageResource(R.drawable.bg);
                }catch (Exception ee)
                {
                    imgLogo.setImageResource(R.drawable.bg);
                }

             txtTitle.setText(notification.enterTime+"\n"+notification.title);
             txtContentText.setText(notification.contentText);

                txtCo.setText(formatNumber(notification.co));
                txtCoSh.setText(formatNumber(notification.coSh));
                txtCoR.setText(formatNumber(notification.coR));

                // A new listener on each bind captures this row's record; e.g. content text "Card
                // 12-34 ab" puts "1234" on the clipboard.
                imgCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // copy only the digits of the notification text
                            String numbers = notification.contentText.replaceAll("[^0-9]", "");
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", numbers);
                            clipboard.setPrimaryClip(clip);

                            showToast("تم النسخ");
                        }catch (Exception ex){
                            showToast(ex.getMessage());
                        }
                    }
                });

                return convertView;
            } catch (Exception ex) {
                // Any failure while binding a row is rethrown with the original error as its cause.
                throw new RuntimeException(ex);
            }
        }

    }
