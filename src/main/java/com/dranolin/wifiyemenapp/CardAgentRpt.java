/*
 * Holds one report row: a main title and subtitle, a stop flag, date and customer details, and
 * sold and shipped counts and totals. The report adapters read the titles and stop flag for
 * display and add the sell and shipping figures into combined columns. ClearData resets only the
 * titles and the four figures, so the date, customer, account and type fields carry over when an
 * instance is reused.
 */
package com.dranolin.wifiyemenapp;

public class CardAgentRpt {
    /**
     * Numbers start at zero and strings empty, so a row with nothing set still shows blank titles
     * and 0 in every figure.
     */
    private int monthNo = 0;
    private int year = 0;
    /**
     * -1 marks a report with no account set.
     */
    private long accountID = -1;
    /**
     * Read through IsStop; both report adapters pick the main title's colour from it.
     */
    private boolean isStop = false;
    private String mainTitle = "";
    private String subTitle = "";
    private String monthName = "";
    private String theDate = "";
    private String dayName = "";
    private String customerName = "";
    private String tellNo = "";
    private String cardType = "";
    private String sysType = "";
    /**
     * Counts are doubles like the totals, so the adapters' formatting can show up to four
     * fractional digits for either.
     */
    private double sellCount = 0.0;
    private double sellTotal = 0.0;
    private double shipingCount = 0.0;
    private double shipingTotal = 0.0;

    /**
     * Leaves monthNo, year, accountID, isStop and every date, customer, phone and type string
     * unchanged.
     */
    public void ClearData()
    {
        mainTitle = "";
        subTitle = "";
        sellCount = 0.0;
        sellTotal = 0.0;
        shipingCount = 0.0;
        shipingTotal = 0.0;
    }

    public double getSellCount() {
        return sellCount;
    }

    public double getSellTotal() {
        return sellTotal;
    }

    public double getShipingCount() {
        return shipingCount;
    }

    public double getShipingTotal() {
        return shipingTotal;
    }

    public int getMonthNo() {
        return monthNo;
    }

    public int getYear() {
        return year;
    }

    public long getAccountID() {
        return accountID;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDayName() {
        return dayName;
    }

    public String getMonthName() {
        return monthName;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSysType() {
        return sysType;
    }

    public String getTellNo() {
        return tellNo;
    }

    public String getTheDate() {
        return theDate;
    }

    public void setShipingCount(double shipingCount) {
        this.shipingCount = shipingCount;
    }

    public void setShipingTotal(double shipingTotal) {
        this.shipingTotal = shipingTotal;
    }

    public void setMonthNo(int monthNo) {
        this.monthNo = monthNo;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public void setSellCount(double count) {
        this.sellCount = count;
    }

    public void setSellTotal(double sellTotal) {
        this.sellTotal = sellTotal;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }

    public void setTellNo(String tellNo) {
        this.tellNo = tellNo;
    }

    public void setTheDate(String theDate) {
        this.theDate = theDate;
    }

    /**
     * Getter for isStop; its capitalised name differs from the setter setStop, and the adapters
     * call it by this name.
     */
    public boolean IsStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }
}
