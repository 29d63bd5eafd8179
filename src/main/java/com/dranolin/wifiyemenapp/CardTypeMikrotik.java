/*
 * Mutable bean of string fields describing a card type as defined on the MikroTik side. Every
 * field starts as an empty string and has a plain getter and setter, so a getter returns null only
 * if a setter stored null.
 */
package com.dranolin.wifiyemenapp;

public class CardTypeMikrotik {
    /**
     * Identifiers, limits and price are all kept as text; nothing here parses or checks them.
     */
    private String id="";
    private String id_Limitition="";
    private String name="";
    private String transfer_limit="";
    private String uptime_limit="";
    private String name_for_users="";
    private String price="";
    private String override_shared_users="";
    private String validity="";
    /**
     * CardTypeInfoList.getView reads this as an "up/down" pair such as "2m/4m" for the arrow
     * display. It shows nothing when the value lacks a slash.
     */
    private String rate_limit="";

    public String getId() {
        return id;
    }

    public String getId_Limitition() {
        return id_Limitition;
    }

    public String getName() {
        return name;
    }

    public String getName_for_users() {
        return name_for_users;
    }

    public String getOverride_shared_users() {
        return override_shared_users;
    }

    public String getPrice() {
        return price;
    }

    public String getRate_limit() {
        return rate_limit;
    }

    public String getTransfer_limit() {
        return transfer_limit;
    }

    public String getUptime_limit() {
        return uptime_limit;
    }

    public String getValidity() {
        return validity;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId_Limitition(String id_Limitition) {
        this.id_Limitition = id_Limitition;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_for_users(String name_for_users) {
        this.name_for_users = name_for_users;
    }

    public void setOverride_shared_users(String override_shared_users) {
        this.override_shared_users = override_shared_users;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRate_limit(String rate_limit) {
        this.rate_limit = rate_limit;
    }

    public void setTransfer_limit(String transfer_limit) {
        this.transfer_limit = transfer_limit;
    }

    public void setUptime_limit(String uptime_limit) {
        this.uptime_limit = uptime_limit;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}
