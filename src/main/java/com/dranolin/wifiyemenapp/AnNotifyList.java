/*
 * Adapter that turns a list of AnNotify records into list rows showing a 1-based number, the entry
 * time and title, the content text and, for records marked as shown, a shown icon with the shown
 * time. Each bind refills the recycled row and replaces the copy button's listener, which puts the
 * digits of the content text on the clipboard and confirms through showToast. Item ids come from
 * each record's ID field, and GetNotifyListName builds one text line per record in list order.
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

import java.util.ArrayList;

public class AnNotifyList extends BaseAdapter
{
        Context context;
    /**
     * Held by reference, so later changes to the caller's list reach getCount, getItem and getView
     * directly.
     */
    ArrayList<AnNotify> notifications;

        public AnNotifyList(Context context, ArrayList<AnNotify> i)
        {
            this.context = context;
            notifications = i;
        }

    /**
     * One entry per record, title and content text joined by two spaces; an empty list gives an
     * empty array.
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
     * Shows the custom toast layout for the long duration, vertically centered; any failure falls
     * back to a standard toast with the error message.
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
            // Uses the record's own ID rather than its position, so the id stays with the record
            // when the list is reordered.
            return notifications.get(position).ID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Inflate only when there is no recycled row to reuse; a reused row keeps the old
                // record's contents until they are overwritten below.
                if (convertView == null)
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_an_notify, parent, false);

                final AnNotify notification = notifications.get(position);


                TextView txtTheNumber = (TextView) convertView.findViewById(R.id.txtTheNumber);
               TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
               TextView txtContentText = (TextView) convertView.findViewById(R.id.txtContentText);
               ImageView imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
               ImageView imgShown = (ImageView) convertView.findViewById(R.id.imgShown);
               TextView txtShowTime = (TextView) convertView.findViewById(R.id.txtShowTime);
               ImageView imgCopy = (ImageView) convertView.findViewById(R.id.imgCopy);

                // The display number is 1-based: position 0 shows 1.
                txtTheNumber.setText(""+(position+1));

                // Both branches set visibility and text because a recycled row may carry another
                // record's shown state; without the else branch an unshown record could display a
                // stale time.
                if(notification.isShown){
                    imgShown.setVisibility(View.VISIBLE);
                    txtShowTime.setVisibility(View.VISIBLE);
                    // Each space becomes a line break, so a value holding one space appears on two
                    // lines.
                    txtShowTime.setText(notification.shownTime.replace(" ","\n"));
                }else{
                    imgShown.setVisibility(View.GONE);
                    txtShowTime.setVisibility(View.GONE);
                    txtShowTime.setText("");
                }

                try {
                    imgLogo.setImageResource(R.drawable.bg);
                }catch (Exception ee)
                {
                    imgLogo.setImageResource(R.drawable.bg);
                }

             txtTitle.setText(notification.enterTime+"\n"+notification.title);
             txtContentText.setText(notification.contentText);

                // A new listener per bind captures this row's record; e.g. content text "Card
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
                // Any failure while binding a row is passed on with its original cause.
                throw new RuntimeException(ex);
            }
        }

    }
