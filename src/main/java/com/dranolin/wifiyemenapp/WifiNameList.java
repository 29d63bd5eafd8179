/*
 * Feeds a list of WifiName objects to an Android list view, showing each as a row with its 1-based
 * position and its name. It keeps the list reference it is given, so changes to that list show up
 * after the view is refreshed. Row IDs come from each WifiName's own ID rather than its position.
 * Errors while binding a row are reported through a custom centered toast and do not stop the list
 * from drawing.
 */
package com.dranolin.wifiyemenapp;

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

public class WifiNameList extends BaseAdapter
{
    ArrayList<WifiName> wifiNames;
    Context context;

    public WifiNameList(Context ctx, ArrayList<WifiName> lst)
    {
        super();
        this.context = ctx;
        this.wifiNames = lst;
    }


    /**
     * Returns the names in list order, one array slot per entry; an empty list gives an empty
     * array.
     */
    public String[] GetListName()
    {
        String[] wifiList = new String[wifiNames.size()];
        for(int i = 0; i < wifiNames.size(); i++)
        {
            wifiList[i] = wifiNames.get(i).getWifiName();
        }
        return wifiList;
    }

    void showToast(String toastMsg)
    {
        try
        {
            // Inflated with no parent because the toast owns the view, not a layout hierarchy.
            View layout = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = (TextView)layout.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(toastMsg);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }catch(Exception e){
            // Falls back to a plain system toast that shows the error text when the custom layout
            // cannot be built.
            Toast.makeText(context, "Show Toast Error :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getCount()
    {
        return wifiNames.size();
    }

    @Override
    public Object getItem(int pos)
    {
        return wifiNames.get(pos);
    }

    @Override
    public long getItemId(int pos)
    {
        // The stored WifiName ID, not the position, so two entries with the same ID report the
        // same row ID.
        return wifiNames.get(pos).getID();
    }


    @Override
    public View getView(int pos, View view, ViewGroup parent)
    {
        try
        {
            // A recycled row is reused as is; only a missing row is inflated.
            if(view == null)
            {
                LayoutInflater li = LayoutInflater.from(parent.getContext());
                // attachToRoot is false because the list view adds the returned row itself.
                view = li.inflate(R.layout.list_agent_wifi_name, parent, false);
            }

            WifiName obj = wifiNames.get(pos);
            ImageView imgLogo = (ImageView)view.findViewById(R.id.imgLogo);

            TextView txtTheNumber = (TextView)view.findViewById(R.id.txtTheNumber);
            TextView txtWifiName = (TextView)view.findViewById(R.id.txtWifiName);

            // Positions start at 0, so the first row shows "1".
            txtTheNumber.setText("" + (pos + 1));
            txtWifiName.setText(obj.getWifiName());

            return view;
        }catch(Exception e){
            showToast(e.getMessage());
            // Never returns null: a recycled row is handed back as is, and otherwise an empty
            // View.
            return view != null ? view : new View(parent.getContext());
        }
    }
}
