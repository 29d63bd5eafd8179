/*
 * Mutable holder with public fields for one record: several numeric ids, text fields for dates,
 * names and notes, an amount and an isSend flag, plus a number formatter.
 */
package com.dranolin.wifiyemenapp;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AnAccConstraint {
    public long ID,theNumber,docID,curID,accID,accIDTo;
    public String theDate,details,notes,accName,accNameTo,docName,currencyName,curSymbol,enterTime;
    public double amount;
    public boolean isSend;
    //constructor
    public AnAccConstraint(){
        this.ID = -1;this.theNumber = -1;this.docID = -1;this.curID = -1;this.accID = -1;
        this.accIDTo = -1; this.theDate=""; this.details = "";this.notes = "";this.amount = 0;
        this.isSend = false; this.accName = "";this.accNameTo = "";this.docName = "";
        this.currencyName = "";this.curSymbol = "";this.enterTime = "";
    }

    /**
     * Restores the constructor's defaults (ids -1, strings empty, amount 0, isSend false), so one
     * instance can be reused.
     */
    public void ClearData(){
        this.ID = -1;this.theNumber = -1;this.docID = -1;this.curID = -1;this.accID = -1;
        this.accIDTo = -1; this.theDate="";this.details = "";this.notes = "";this.amount = 0;
        this.isSend = false; this.accName = "";this.accNameTo = "";this.docName = "";
        this.currencyName = "";this.curSymbol = "";this.enterTime = "";
    }
    /**
     * Formats with US separators and at most four decimals: 1234567.891 gives "1,234,567.891" and
     * 2.0 gives "2".
     */
    public String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(d);
    }
}
