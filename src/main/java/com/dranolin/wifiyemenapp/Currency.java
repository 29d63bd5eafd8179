/*
 * A plain data holder for a price record between a source and a target currency. It stores the id
 * and name on each side, and a main price, a buy price and a sell price, each with a minimum and
 * maximum. It also keeps notes, entry and last-update times, and an update count. Every field is
 * private and reached through a getter and setter, none of which validates or converts.
 */
package com.dranolin.wifiyemenapp;

public class Currency {
    /**
     * ID, RV and both currency ids hold -1 when no value has been set.
     */
    private long ID, RV, sourceCurID, targetCurID;
    private String sourceCurName, targetCurName, notes, enterTime, lastUpdate;
    /**
     * Bounds are stored as given. Nothing here keeps a price inside its bounds or keeps a minimum
     * below its maximum.
     */
    private double exchangePrice, minPrice, maxPrice, buyPrice, minBuyPrice, maxBuyPrice, sellPrice, minSellPrice, maxSellPrice;
    private int countUpdate;

    /**
     * Sets ids to -1 and text fields to empty, while every price stays 0.0 and countUpdate stays 0
     * through Java's field defaults.
     */
    public Currency() {
        this.ID = -1;
        this.RV = -1;
        this.sourceCurID = -1;
        this.targetCurID = -1;
        this.sourceCurName = "";
        this.targetCurName = "";

        this.notes = "";
        this.enterTime = "";
        this.lastUpdate = "";

    }

    /**
     * The parameters interleave each currency's id and name (source id, source name, target id,
     * target name), unlike the field declarations. The prices follow in main, buy and sell groups,
     * each given as value, minimum, maximum. Swapping neighbouring doubles still compiles, so
     * callers must keep this order.
     */
    public Currency(long ID, long RV, long sourceCurID, String sourceCurName, long targetCurID, String targetCurName, double exchangePrice, double minPrice, double maxPrice, double buyPrice, double minBuyPrice, double maxBuyPrice, double sellPrice, double minSellPrice, double maxSellPrice, String notes, String enterTime, String lastUpdate, int countUpdate) {
        this.ID = ID;
        this.RV = RV;
        this.sourceCurID = sourceCurID;
        this.sourceCurName = sourceCurName;
        this.targetCurID = targetCurID;
        this.targetCurName = targetCurName;

        this.exchangePrice = exchangePrice;

        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.buyPrice = buyPrice;
        this.minBuyPrice = minBuyPrice;
        this.maxBuyPrice = maxBuyPrice;
        this.sellPrice = sellPrice;
        this.minSellPrice = minSellPrice;
        this.maxSellPrice = maxSellPrice;
        // Strings are stored as passed, so a null here stays null, unlike the empty defaults of
        // the other constructor.
        this.notes = notes;
        this.enterTime = enterTime;
        this.lastUpdate = lastUpdate;
        this.countUpdate = countUpdate;
    }

    public long getID() {
        return ID;
    }

    public long getRV() {
        return RV;
    }

    public long getSourceCurID() {
        return sourceCurID;
    }

    public String getSourceCurName() {
        return sourceCurName;
    }

    public long getTargetCurID() {
        return targetCurID;
    }

    public String getTargetCurName() {
        return targetCurName;
    }


    public double getExchangePrice() {
        return exchangePrice;
    }


    public double getMinPrice() {
        return minPrice;
    }


    public double getMaxPrice() {
        return maxPrice;
    }


    public double getBuyPrice() {
        return buyPrice;
    }


    public double getMinBuyPrice() {
        return minBuyPrice;
    }

    public double getMaxBuyPrice() {
        return maxBuyPrice;
    }


    public double getSellPrice() {
        return sellPrice;
    }


    public double getMinSellPrice() {
        return minSellPrice;
    }


    public double getMaxSellPrice() {
        return maxSellPrice;
    }


    public String getNotes() {
        return notes;
    }


    public String getEnterTime() {
        return enterTime;
    }


    public String getLastUpdate() {
        return lastUpdate;
    }


    public void setID(long ID) {
        this.ID = ID;
    }


    public void setRV(long RV) {
        this.RV = RV;
    }


    public void setSourceCurID(long sourceCurID) {
        this.sourceCurID = sourceCurID;
    }


    public void setSourceCurName(String sourceCurName) {
        this.sourceCurName = sourceCurName;
    }


    public void setTargetCurID(long targetCurID) {
        this.targetCurID = targetCurID;
    }


    public void setTargetCurName(String targetCurName) {
        this.targetCurName = targetCurName;
    }


    public void setExchangePrice(double exchangePrice) {
        this.exchangePrice = exchangePrice;
    }


    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }


    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }


    public void setBuyPrice(double buyPrice) {
        this.buyPrice = buyPrice;
    }


    public void setMinBuyPrice(double minBuyPrice) {
        this.minBuyPrice = minBuyPrice;
    }


    public void setMaxBuyPrice(double maxBuyPrice) {
        this.maxBuyPrice = maxBuyPrice;
    }


    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }


    public void setMinSellPrice(double minSellPrice) {
        this.minSellPrice = minSellPrice;
    }


    public void setMaxSellPrice(double maxSellPrice) {
        this.maxSellPrice = maxSellPrice;
    }


    public void setNotes(String notes) {
        this.notes = notes;
    }


    public void setEnterTime(String enterTime) {
        this.enterTime = enterTime;
    }


    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }


    /**
     * countUpdate changes only through this setter or the full constructor; nothing in this class
     * increments it.
     */
    public int getCountUpdate() {
        return countUpdate;
    }


    public void setCountUpdate(int countUpdate) {
        this.countUpdate = countUpdate;
    }


}
