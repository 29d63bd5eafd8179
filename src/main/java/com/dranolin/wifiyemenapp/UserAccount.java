/*
 * Holds an account's name, email, phone number, info string, ID and balance. Its constructors each
 * fill a subset and leave the rest at their initial values. reset clears the account fields and
 * also nulls or replaces static lists and agents held by several activities and fragments, which
 * ties this class to them. getUserInfo is the one accessor that changes state.
 */
package com.dranolin.wifiyemenapp;

import com.dranolin.wifiyemenapp.fragments.FragmentQuickOffers;
import com.dranolin.wifiyemenapp.fragments.FragmentQuickSendMoney;
import com.dranolin.wifiyemenapp.fragments.FragmentSellCard;
import com.dranolin.wifiyemenapp.fragments.FragmentSendMoneyWifi;
import com.dranolin.wifiyemenapp.fragments.FragmentShiping;

public class UserAccount {

    private String uName = "";
    private String email = "";
    private String phoneNo = "";
    private String userInfo = "";
    /**
     * Starts at -1; the constructors that take an ID overwrite it.
     */
    private long accountID = -1;
    private double balance = 0;

    public UserAccount(){

        this.accountID = -1;
        this.uName = "";
        this.balance = 0;
        this.email = "";
        this.userInfo = "";
        this.phoneNo = "";
    }

    /**
     * Fields not passed keep their initializer values: empty strings and a balance of 0.
     */
    public UserAccount(String uName, long accountID) {

        this.uName = uName;
        this.accountID = accountID;
    }

    public UserAccount(String uName, long accountID, String email) {

        this.uName = uName;
        this.accountID = accountID;
        this.email = email;
    }

    public UserAccount(String uName,long accountID,String email,String userInfo) {

        this.uName = uName;
        this.accountID = accountID;
        this.email = email;
        this.userInfo = userInfo;

    }

    /**
     * Unlike the no-argument constructor, this leaves userInfo unchanged. It also drops the lists
     * the screens keep for the account in statics, so the next account's screens load their own.
     */
    void reset(){
        
        this.accountID = -1;
        this.uName = "";
        this.balance = 0;
        this.email = "";
        this.phoneNo = "";
        AnList.cardAgentList = null;
        AnList.cardAgentLogoList = null;
        ActivityCardAgent.customerList = null;
        ActivityCardAgentSendMoney.customerList = null;
        // Chained assignment, so all three statics become null.
        ActivityCardAgentGroupPricing.lstG = ActivityAnwarNotifyForUsers.lst = ActivityManagementCustomerUpdate.lst = null;
        // another agent than the one shown makes the tabs drop the lists they keep for it
        FragmentSellCard.cardAgent = FragmentShiping.cardAgent = FragmentSendMoneyWifi.cardAgent = new CardAgent();
        // One new CardAgent is shared by both quick fragments, and the line above gives the other
        // three one shared instance. A change made through one of those fields shows in every
        // field holding the same object.
        FragmentQuickOffers.cardAgent = FragmentQuickSendMoney.cardAgent = new CardAgent();
    }
    public long getAccountID() {
        return this.accountID;
    }

    public double getBalance() {
        return this.balance;
    }

    public String getEmail() {
        return this.email;
    }

    public String getPhoneNo() {
        return this.phoneNo;
    }

    public String getUserInfo() {
        // An empty value is replaced by "-1" and stored, so the first call changes the field: ""
        // becomes "-1", and later calls return "-1". A null set through setUserInfo throws here.
        if (this.userInfo.equals("")) this.userInfo = "-1";
        return this.userInfo;
    }

    public String getuName() {
        return this.uName;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }
}
