/*
 * Plain holder for one offer's fields, set one at a time through setters. Every String starts
 * empty and mt starts at -1, so a field never set reads as empty or -1 rather than null.
 */
package com.dranolin.wifiyemenapp.MobilePayment;

public class MobileOffersNew {

    /**
     * The setters store what they are given unchecked, so a null passed in comes back from the
     * getter as null.
     */
    private String offerID = "",offerName = "";
    private String cardType = "";
    private String serviceType = "";
    private String serviceName = "";
    private String phoneNumber = "";
    private String sac = "";
    private long mt = -1;

    public String getCardType() {
        return cardType;
    }

    public long getMt() {
        return mt;
    }

    public String getOfferID() {
        return offerID;
    }

    public String getOfferName() {
        return offerName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSac() {
        return sac;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setMt(long mt) {
        this.mt = mt;
    }

    public void setOfferID(String offerID) {
        this.offerID = offerID;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSac(String sac) {
        this.sac = sac;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
}
