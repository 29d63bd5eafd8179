/*
 * Holds one agent's account data for the list adapters: identity and contact strings, an optional
 * logo bitmap, and a balance plus card and shipping counts and totals. The adapters show the
 * balance by its sign and add card and shipping figures into combined columns. Every field starts
 * at a sentinel (-1 ids, empty strings, zeros, no logo), and ClearData puts most of them back so
 * one instance can be reused between loads.
 */
package com.dranolin.wifiyemenapp;

import android.graphics.Bitmap;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CardAgent {

    /**
     * -1 marks an agent whose ID was never set; CardAgentList.getItemId and
     * CardAgentBalanceList.getItemId return this value as the row id.
     */
    private long ID = -1;
    private long accountID = -1;
    private String agentName = "";
    private String tradeName = "";
    private String tellNo = "";
    private String wifiName = "";

    /**
     * Resets every field except accountID and wifiName, which keep their last values, so
     * setAccountID and setWifiName must be called again if the object is reused for another agent.
     */
    public void ClearData()
    {
        ID = -1;
        agentName = "";
        tradeName = "";
        tellNo = "";
        imgLogo = null;
        balance = 0;
        countCard = 0;
        countShiping = 0;
        total = 0;
        totalShiping = 0;
    }

    /**
     * Uses US separators whatever the device locale: commas every three integer digits, at most
     * four fraction digits, no trailing zeros; for example 1234567.5 gives "1,234,567.5" and 2.0
     * gives "2".
     */
    public String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(d);
    }

    /**
     * Null means no logo; the adapters then show the bg drawable.
     */
    private Bitmap imgLogo;

    /**
     * Package-private rather than private like the fields above, so classes in this package can
     * also read and write them directly.
     */
    double balance = 0;
    double countCard = 0;
    double countShiping = 0;
    double total = 0;
    double totalShiping = 0;

    public long getID() {
        return ID;
    }

    public long getAccountID() {
        return accountID;
    }

    public double getCountCard() {
        return countCard;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getTradeName() {
        return tradeName;
    }

    public String getWifiName() {
        return wifiName;
    }

    public double getCountShiping() {
        return countShiping;
    }

    public double getBalance() {
        return balance;
    }

    public void setCountShiping(double countShiping) {
        this.countShiping = countShiping;
    }

    public void setTellNo(String tellNo) {
        this.tellNo = tellNo;
    }

    public void setCountCard(double countCard) {
        this.countCard = countCard;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public String getTellNo() {
        return tellNo;
    }

    public Bitmap getImgLogo() {
        return imgLogo;
    }

    public void setImgLogo(Bitmap imgLogo) {
        this.imgLogo = imgLogo;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotalShiping() {
        return totalShiping;
    }

    public void setTotalShiping(double totalShiping) {
        this.totalShiping = totalShiping;
    }
}
