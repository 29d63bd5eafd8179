/*
 * Holds one service class: an ID, a display name and an amount. ID starts at -1 and className
 * empty, while amount is 0.0 until set.
 */
package com.dranolin.wifiyemenapp.MobilePayment;

public class MobileServiceClasses {

    private long ID = -1;
    private double amount;
    private String className = "";

    public double getAmount() {
        return amount;
    }

    public String getClassName() {
        return className;
    }

    public long getID() {
        return ID;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setID(long ID) {
        this.ID = ID;
    }
}
