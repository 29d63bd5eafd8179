/*
 * Holds one customer group's name, notes, permission flags and discount as public fields for
 * GroupList to draw. The constructor resets it to an unselected state with ID -1 and a fixed
 * Arabic placeholder name.
 */
package com.dranolin.wifiyemenapp;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Group {
    public long ID=-1;
    public String groupName="";
    public String notes="";
    public boolean isDefault=false;
    public boolean canSell=false;
    public boolean canShiping=false;
    public boolean canReceiveMoney;
    public double discount=0;


    public Group(){
        groupName = "غير محدد";
        ID = -1;
        isDefault = false;
        canSell = false;
        canShiping = false;
        canReceiveMoney=false;
        discount=0;
    }


    /**
     * Repeats the constructor's reset so one object can be reused; notes keeps its current value.
     */
    public void ClearData(){
        groupName = "غير محدد";
        ID = -1;
        isDefault = false;
        canSell = false;
        canShiping = false;
        canReceiveMoney=false;
        discount=0;
    }
    /**
     * Formats with US separators and at most four decimals, e.g. 1234.5 gives "1,234.5".
     */
    String formatNumber(double dblint){
        NumberFormat number = NumberFormat.getInstance(Locale.US);
        DecimalFormat decimalFormat = (DecimalFormat) number;
        decimalFormat.applyPattern("#,###.####");
        return decimalFormat.format(dblint);
    }
}
