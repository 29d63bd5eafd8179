/*
 * A mutable record for one customer. It holds ids, name and phone, who entered, activated and
 * stopped the customer and when, a stop reason, an amount, a balance, stop and active flags, and
 * an optional logo bitmap. CustomerList reads these fields to total balances and to pick each
 * row's icon, colours and texts.
 */
package com.dranolin.wifiyemenapp;

import android.graphics.Bitmap;

public class Customer {
    /**
     * Ids start at -1. CustomerList treats customerTypeID 1 and 2 as built-in icon types, and
     * shows imgLogo for any other value, including -1.
     */
    private long ID, accountID, customerTypeID, groupID;
    private String customerName, tellNo, enterTime, userName, activeTime, userActive, stopTime, userStop, reasonStop;
    /**
     * The sign of balance matters: CustomerList counts a positive balance as credit and the
     * absolute value of a negative one as debit.
     */
    private double amountSlating, balance;
    private boolean isStop, isActive;
    /**
     * The constructor does not set this, so it stays null until setImgLogo is called.
     */
    private Bitmap imgLogo;

    /**
     * Only ids and strings get explicit defaults; both amounts stay 0.0 and both flags stay false.
     */
    public Customer() {
        this.ID = -1;
        this.accountID = -1;
        this.customerTypeID = -1;
        this.groupID = -1;
        this.customerName = "";
        this.tellNo = "";
        this.enterTime = "";
        this.userName = "";
        this.activeTime = "";
        this.userActive = "";
        this.stopTime = "";
        this.userStop = "";
        this.reasonStop = "";
    }

    public long getID() {
        return ID;
    }

    public long getAccountID() {
        return accountID;
    }

    public long getCustomerTypeID() {
        return customerTypeID;
    }

    public long getGroupID() {
        return groupID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getTellNo() {
        return tellNo;
    }

    public String getEnterTime() {
        return enterTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public String getUserActive() {
        return userActive;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getUserStop() {
        return userStop;
    }

    public String getReasonStop() {
        return reasonStop;
    }

    public double getAmountSlating() {
        return amountSlating;
    }

    public double getBalance() {
        return balance;
    }

    public boolean isStop() {
        return isStop;
    }

    public boolean isActive() {
        return isActive;
    }

    public Bitmap getImgLogo() {
        return imgLogo;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public void setCustomerTypeID(long customerTypeID) {
        this.customerTypeID = customerTypeID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setTellNo(String tellNo) {
        this.tellNo = tellNo;
    }

    public void setEnterTime(String enterTime) {
        this.enterTime = enterTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public void setUserActive(String userActive) {
        this.userActive = userActive;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setUserStop(String userStop) {
        this.userStop = userStop;
    }

    public void setReasonStop(String reasonStop) {
        this.reasonStop = reasonStop;
    }

    public void setAmountSlating(double amountSlating) {
        this.amountSlating = amountSlating;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Setting stop does not clear active. The two flags are independent, and both may be true at
     * once.
     */
    public void setStop(boolean stop) {
        isStop = stop;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setImgLogo(Bitmap imgLogo) {
        this.imgLogo = imgLogo;
    }
}
