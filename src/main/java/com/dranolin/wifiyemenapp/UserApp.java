/*
 * Holds one row's data for UserAppList: ID, names, phone number, entry, activation and stop
 * details, two amounts, and active, stop and admin flags. Each field has a plain getter and setter
 * with no validation. The adapter reads these values to fill text, colours and icons, so their
 * defaults decide what an unfilled row shows.
 */
package com.dranolin.wifiyemenapp;

public class UserApp {

    private long ID;
    private String userAppName;
    private String tellNo;
    private String enterTime;
    /**
     * UserAppList formats this with up to four decimals; no unit or scale is applied here.
     */
    private double amountSlating;
    /**
     * Its sign decides how UserAppList shows it: 0 is plain, a positive value is green, and a
     * negative value is shown as its absolute value in red.
     */
    private double balance;
    private String userName ;
    /**
     * isActive and isStop are independent and may both be true. The adapter then colours the name
     * green, because it applies active after stop.
     */
    private boolean isActive;
    private String activeTime;
    private String userActive;
    private boolean isStop;
    private String stopTime ;
    private String userStop ;
    private String reasonStop;
    private boolean isAdmin;

    /**
     * Every String field starts as "" rather than null, so the adapter's concatenations show empty
     * text. amountSlating, balance and the three flags keep Java's defaults of 0 and false.
     */
    public UserApp(){
        this.ID =-1;
        this.userAppName = "";
        this.tellNo = "";
        this.enterTime = "";
        this.userName = "";

        this.activeTime = "";
        this.userActive = "";

        this.stopTime = "";
        this.userStop = "";
        this.reasonStop = "";

    }

    public String getActiveTime() {
        return activeTime;
    }

    public double getAmountSlating() {
        return amountSlating;
    }

    public double getBalance() {
        return balance;
    }

    public String getEnterTime() {
        return enterTime;
    }

    /**
     * UserAppList returns this as the item ID, so an unset row reports -1.
     */
    public long getID() {
        return ID;
    }

    public String getReasonStop() {
        return reasonStop;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getTellNo() {
        return tellNo;
    }

    public String getUserActive() {
        return userActive;
    }

    public String getUserAppName() {
        return userAppName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserStop() {
        return userStop;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setAmountSlating(double amountSlating) {
        this.amountSlating = amountSlating;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setEnterTime(String enterTime) {
        this.enterTime = enterTime;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public void setReasonStop(String reasonStop) {
        this.reasonStop = reasonStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setTellNo(String tellNo) {
        this.tellNo = tellNo;
    }

    public void setUserActive(String userActive) {
        this.userActive = userActive;
    }

    public void setUserAppName(String userAppName) {
        this.userAppName = userAppName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserStop(String userStop) {
        this.userStop = userStop;
    }
}//end of UserApp ...............................................
