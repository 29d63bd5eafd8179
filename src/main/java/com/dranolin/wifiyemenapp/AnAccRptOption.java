/*
 * Carries report filter values: a report type, ids for document, currency, group and a pair of
 * accounts, paired date and amount fields, and display names for each. Ids start at -1 and rptType
 * at 1, and the constructor and ClearData set identical values, so clearing an instance restores
 * its initial state.
 */
package com.dranolin.wifiyemenapp;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AnAccRptOption {
    public int rptType = 1;
    public long ID = -1;
    public long theNumber = -1;
    public long docID = -1;
    public long curID = -1;
    public long accID = -1;
    public long accIDTo = -1;
    public long groupID = -1; // مجموعة الحسابات

    public String theDate = ""; // من
    public String theDate2 = ""; // إلي

    public String details = "";
    public String notes = "";
    public String accName = "";
    public String accNameTo = "";
    public String docName = "";
    public String currencyName = "";
    public String curSymbol = ""; // Symbol
    public String groupName = "";
    public double amount = 0;
    public double amountTo = 0;

    public AnAccRptOption() {
        rptType = 1;
        ID = -1;
        theNumber = -1;
        docID = -1;
        curID = -1;
        accID = -1;
        accIDTo = -1;
        theDate = "";
        theDate2 = "";
        details = "";
        notes = "";
        amount = 0;
        amountTo = 0;
        accName = "";
        accNameTo = "";
        docName = "";
        currencyName = "";
        curSymbol = "";
        groupID = -1;
        groupName = "";
    }

    public void ClearData() {
        rptType = 1;
        ID = -1;
        theNumber = -1;
        docID = -1;
        curID = -1;
        accID = -1;
        accIDTo = -1;
        theDate = "";
        theDate2 = "";
        details = "";
        notes = "";
        amount = 0;
        amountTo = 0;
        accName = "";
        accNameTo = "";
        docName = "";
        currencyName = "";
        curSymbol = "";
        groupID = -1;
        groupName = "";
    }

    /**
     * Uses US separators, groups thousands and keeps up to four decimals without trailing zeros,
     * so 1500 gives "1,500" and 3.25 gives "3.25".
     */
    public String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(d);
    }

}
