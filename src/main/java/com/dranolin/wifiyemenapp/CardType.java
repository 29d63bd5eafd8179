/*
 * Holds one card type's agent, price, count and display fields, and turns raw codes into Arabic
 * display labels as they are stored. setCardSize, setDays, setHourTime and setStatusID each
 * rewrite their input before saving it, so the getters return labels rather than the raw codes.
 * getCardLisence works the other way and adjusts its value on read. ClearData resets most fields
 * to their defaults so the object can be refilled.
 */
package com.dranolin.wifiyemenapp;

import android.graphics.Bitmap;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CardType {
    public CardTypeMikrotik cardTypeMikrotik;
    /**
     * IDs start at -1; ClearData puts agentAccountID and agentID back to -1 but never touches ID
     * or groupPriceID.
     */
    private long ID=-1;
    private long agentAccountID=-1;
    private long agentID=-1;
    private long groupPriceID=-1;
    private String agentName="";
    private String cardType="";
    private double costAmount;
    private double amount;
    private String days="";
    private String cardLisence="";
    private String cardSize="";
    private String hourTime="";
    private Bitmap imgLogo;
    private String systemType="UM";
    private boolean hideCardPass;
    private String cardUserPass="";
    private double countCard;
    private double total;
    private String userAdd="";
    private boolean isStop;
    private String stopReason="";
    private String notes="";
    private String statusID="";

    /**
     * Leaves ID, groupPriceID, cardLisence, systemType (default "UM"), hideCardPass, userAdd,
     * isStop, stopReason and notes unchanged, so those survive a reset.
     */
    public void ClearData()
    {
        agentAccountID=-1;
        agentID=-1;
        agentName="";
        cardType="";
        days="";
        cardSize="";
        hourTime="";
        costAmount=0;
        amount=0;
        imgLogo=null;
        cardUserPass="";
        countCard=0;
        total=0;
        statusID="";
    }

    /**
     * Locale.US fixes ',' as the grouping sign and '.' as the decimal sign whatever the device
     * locale is; the pattern keeps up to four decimals and drops trailing zeros, e.g. 1500.0 gives
     * "1,500" and 2.5 gives "2.5".
     */
    public String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(d);
    }
    public long getAgentAccountID() {
        return agentAccountID;
    }

    public long getAgentID() {
        return agentID;
    }

    public String getAgentName() {
        return agentName;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * The check ignores case, so "30" is returned as "30d", "30D" is returned unchanged, and an
     * empty value becomes "d".
     */
    public String getCardLisence() {
       String lowerCardLisence=cardLisence.toLowerCase();
        if(!lowerCardLisence.endsWith("d"))
            return cardLisence+"d";
        return cardLisence;
    }

    public String getCardSize() {
        return cardSize;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardUserPass() {
        return cardUserPass;
    }

    public double getCostAmount() {
        return costAmount;
    }

    public double getCountCard() {
        return countCard;
    }

    public String getDays() {
        return days;
    }

    public long getGroupPriceID() {
        return groupPriceID;
    }

    public String getHourTime() {
        return hourTime;
    }

    public long getID() {
        return ID;
    }

    public Bitmap getImgLogo() {
        return imgLogo;
    }

    public String getNotes() {
        return notes;
    }

    public String getStatusID() {
        return statusID;
    }

    public String getStopReason() {
        return stopReason;
    }

    public String getSystemType() {
        return systemType;
    }

    public double getTotal() {
        return total;
    }

    public String getUserAdd() {
        return userAdd;
    }

    public boolean isHideCardPass() {
        return hideCardPass;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setAgentAccountID(long agentAccountID) {
        this.agentAccountID = agentAccountID;
    }

    public void setAgentID(long agentID) {
        this.agentID = agentID;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCardLisence(String cardLisence) {
        this.cardLisence = cardLisence;
    }

    /**
     * The input must not be null, since equals is called on it; every 'm' and 'g' becomes a space
     * plus an Arabic unit word and every 'b' is removed, e.g. "500MB" becomes "500 " plus the
     * megabyte word.
     */
    public void setCardSize(String cardSize) {
        if(!cardSize.equals(""))
        { String chCardSize=cardSize.toLowerCase();
            chCardSize=chCardSize.replace("m"," "+"ميجا");
            chCardSize=chCardSize.replace("g"," "+"جيجا");
            chCardSize=chCardSize.replace("b","");
            this.cardSize=chCardSize;
        }
     else
     this.cardSize=cardSize;
}

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardUserPass(String cardUserPass) {
        this.cardUserPass = cardUserPass;
    }

    public void setCostAmount(double costAmount) {
        this.costAmount = costAmount;
    }

    public void setCountCard(double countCard) {
        this.countCard = countCard;
    }

    /**
     * Parses the value with each 'd' removed: 0 becomes the open label, and 1 and 2 get their own
     * words; from 3 up, a value with no lowercase 'd' becomes the number plus the day word. One
     * with a 'd' is rewritten in place, e.g. "7d" gives "7 أيام". contains("d") tests the original
     * casing, so "7D" takes the no-'d' branch and gives "7 يوم". Input that does not parse, such
     * as "1w", is caught silently.
     */
    public void setDays(String days) {
        if(!days.equals("")) {
            // Keeps the raw value when it is not a number of days
            String chDays = days;
            try
            {
             int dayCount=Integer.parseInt(days.toLowerCase().replace("d","").toString());
             if(dayCount==0)
              chDays="مفتوح";
             else if(dayCount==1)
                 chDays="يوم";
             else if(dayCount==2)
                 chDays="يومين";
             else if(dayCount<=10)
                 if(!days.contains("d"))
                     chDays=dayCount+" "+"يوم";
                 else
                 {
                     chDays= days.toLowerCase().replace("d"," أيام");
                     chDays=chDays.toString();
                 }
             else if(!days.contains("d"))
                 chDays=dayCount+" "+"يوم";
                else
                 {
                     chDays= days.toLowerCase().replace("d","يوم").toString();
                 }

            }
            catch (Exception ex)
            {

            }
            this.days=chDays;
        }
        else
            this.days=days;
    }

    public void setGroupPriceID(long groupPriceID) {
        this.groupPriceID = groupPriceID;
    }

    public void setHideCardPass(boolean hideCardPass) {
        this.hideCardPass = hideCardPass;
    }

    /**
     * Non-null input is required. "1h…" gets the singular hour word with no space ("1h" gives
     * "1ساعة"). "0", "0s" or an already open label becomes the open label. Anything else has each
     * 'h' replaced by a space and the plural word, e.g. "3h" gives "3 ساعات".
     */
    public void setHourTime(String hourTime) {
        if(hourTime.toLowerCase().startsWith("1h"))
         hourTime=hourTime.toLowerCase().replace("h","ساعة");
        else if(hourTime.toLowerCase().contains("مفتوح") || hourTime.toLowerCase().equals("0s") ||hourTime.toLowerCase().equals("0"))
         hourTime="مفتوح";
        else
         hourTime=hourTime.toLowerCase().replace("h"," ساعات");
        this.hourTime = hourTime;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public void setImgLogo(Bitmap imgLogo) {
        this.imgLogo = imgLogo;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Takes a numeric status but stores only its label; 1, 2 and 3 map to fixed labels, and any
     * other number, such as 0 or 4, stores the unknown-status label.
     */
    public void setStatusID(int status) {
        String chStatus="حالة غير معروفة";
        switch (status)
        { case 1:
           chStatus="معلقة";
           break;
          case 2:
              chStatus="فشلت";
              break;

            case 3:
                chStatus="تمت بنجاح";
                break;
        }
        this.statusID = chStatus;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public void setStopReason(String stopReason) {
        this.stopReason = stopReason;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setUserAdd(String userAdd) {
        this.userAdd = userAdd;
    }
}
