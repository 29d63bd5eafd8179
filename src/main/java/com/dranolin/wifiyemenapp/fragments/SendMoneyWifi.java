/*
 * Holds one entry shown by SendMoneyWifiList: a date string, a signed amount, a details text and
 * an optional logo bitmap.
 */
package com.dranolin.wifiyemenapp.fragments;

import android.graphics.Bitmap;

public class SendMoneyWifi {
    String theDate="";
    double amount;
    String details="";
    private Bitmap imgLogo;

    /**
     * Restores the initial field values, so a reused instance shows a zero amount and the default
     * bg drawable in the list.
     */
    public void ClearData() {
        theDate="";
        amount=0;
        details="";
        imgLogo=null;
    }
    public double getAmount() {
        return amount;
    }

    public String getDetails() {
        return details;
    }

    public String getTheDate() {
        return theDate;
    }

    public Bitmap getImgLogo() {
        return imgLogo;
    }

    public void setImgLogo(Bitmap imgLogo) {
        this.imgLogo = imgLogo;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDetails(String details) {
        this.details = details;

    }

    public void setTheDate(String theDate) {
        this.theDate = theDate;
    }
}
