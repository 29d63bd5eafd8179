/*
 * Holds one account row with its group, currency, balance and last entries, plus a formatter for
 * display amounts. ID, theNumber and groupID of -1 with empty strings and a zero balance mark an
 * unset record, which ClearData restores.
 */
package com.dranolin.wifiyemenapp;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AnAccData {
    public long ID = -1;
    public long theNumber = -1; // ترتيب الحسابات
    public long groupID = -1;
    public String accName = "";
    public String tellNo = "";
    public String address = "";
    public String enterTime = "";
    public double balance = 0;
    public String groupName = "";
    public String curName = "";
    public String curSymbol = "";
    public String lastR = "";
    public String lastS = "";

    public AnAccData() {
        ID = -1;
        theNumber = -1;
        groupID = -1;
        accName = "";
        tellNo = "";
        address = "";
        enterTime = "";
        groupName = "";
        curName = "";
        balance = 0;
        lastR = "";
        lastS = "";
        curSymbol = "";
    }

    public void ClearData() {
        ID = -1;
        theNumber = -1;
        groupID = -1;
        accName = "";
        tellNo = "";
        address = "";
        enterTime = "";
        groupName = "";
        curName = "";
        balance = 0;
        lastR = "";
        lastS = "";
        curSymbol = "";
    }


    /**
     * Uses US separators, groups thousands and keeps up to four decimals without trailing zeros,
     * so 1234567.5 gives "1,234,567.5" and 2.0 gives "2".
     */
    public String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(d);
    }

}
