/*
 * Holds one mobile offer as plain strings (ID, name, effective and expiry dates, service type and
 * name, phone number) plus a numeric mobile type, filled through the four-argument constructor or
 * the setters. The two date getters are not simple reads: each parses its stored text with a fixed
 * pattern and writes the reformatted result back into the field, so calling a getter can change
 * what later calls return. Text that does not parse is kept and returned unchanged.
 */
package com.dranolin.wifiyemenapp.MobilePayment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MobileOffers
{
    /**
     * Every string starts empty, so a getter returns null only if null was passed in through a
     * constructor or setter.
     */
    private String
            offerID = "",
            offerName = "",
            effDate = "",
            expDate = "",
            serviceType = "",
            serviceName = "",
            phoneNumber = "";

    /**
     * Stays -1 unless setMobileType is called, because neither constructor sets it.
     */
    long mobileType = -1;




    public MobileOffers()
    {
        //Default Constructor
    }

    /**
     * Sets only the offer ID, name and dates; the service fields, phone number and mobile type
     * keep their defaults.
     */
    public MobileOffers(String OfferID, String OfferName, String EffectiveDate, String ExpireDate)
    {
        this.offerID = OfferID;
        this.offerName = OfferName;
        this.effDate = EffectiveDate;
        this.expDate = ExpireDate;
    }


    public void setOfferID(String offerID)
    {
        this.offerID = offerID;
    }

    public void setOfferName(String offerName)
    {
        this.offerName = offerName;
    }

    public void setEffDate(String effDate)
    {
        this.effDate = effDate;
    }

    public void setExpDate(String expDate)
    {
        this.expDate = expDate;
    }

    public void setMobileType(long mobileType)
    {
        this.mobileType = mobileType;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public void setServiceType(String serviceType)
    {
        this.serviceType = serviceType;
    }


    public String getOfferID()
    {
        return this.offerID;
    }

    public String getOfferName()
    {
        return this.offerName;
    }

    public String getEffDate()
    {
        try
        {
            // A new formatter is built on each call; with the fixed US locale, digits and parsing
            // do not depend on the device's language.
            SimpleDateFormat simpDateInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date theDate = simpDateInput.parse(this.effDate);
            // Parsing reads only a leading match and is lenient by default, so trailing text is
            // dropped and out-of-range parts roll over before the normalized value overwrites the
            // field.
            this.effDate = simpDateInput.format(theDate);
        }catch(Exception e){
            // Any parse failure, including a null field, lands here and returns the stored text
            // untouched.
            return this.effDate;
        }
        return this.effDate;
    }

    public String getExpDate()
    {
        try
        {
            // Same parse, reformat and write-back as getEffDate, applied to the expiry field.
            SimpleDateFormat simpDateInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date theDate = simpDateInput.parse(this.expDate);
            this.expDate = simpDateInput.format(theDate);
        }catch(Exception e){
            return this.expDate;
        }
        return this.expDate;
    }


    public long getMobileType()
    {
        return this.mobileType;
    }

    public String getPhoneNumber()
    {
        return this.phoneNumber;
    }

    public String getServiceName()
    {
        return this.serviceName;
    }

    public String getServiceType()
    {
        return this.serviceType;
    }
}
