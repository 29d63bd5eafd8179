/*
 * Holds one line of an account statement: document name, date, currency, note, and an amount plus
 * an MC amount, each split into debit and credit. AccountDetailsBList draws each instance as a row
 * and sums getMCDebit and getMCCredit for its totals, skipping rows whose docName is one of its
 * two summary labels. The short constructor derives the debit/credit split from the sign of each
 * amount. The long constructor and the setters store whatever they are given, so nothing keeps the
 * split in step with the amounts after construction.
 */
package com.dranolin.wifiyemenapp;

public class AccountDetailsB {
    /**
     * AccountDetailsBList returns this value as the row's item id.
     */
    private long ID;
    private double Amount, MCAmount, debit, credit,MCDebit,MCCredit;
    private String docName ,theDate,currencyName,note ;

    /**
     * Strings start empty, not null, because AccountDetailsBList calls equals and contains on
     * docName and note. In that adapter, a row with an empty docName and a matching note is drawn
     * as a separator.
     */
    public AccountDetailsB() {
        ID = -1;
        docName = "";
        theDate = "";
        currencyName = "";
        note = "";
        Amount = 0;
        MCAmount = 0;
        debit = 0;
        credit = 0;
        MCDebit = 0;
        MCCredit = 0;
    }

    /**
     * Takes the split exactly as given; nothing checks that credit minus debit equals amount,
     * which the short constructor does guarantee.
     */
    public AccountDetailsB(long id, String docName, String theDate
            , String currencyName, String note, double amount, double mcAmount
            , double debit, double credit
            , double mcDebit, double mcCredit) {
        this.ID = id;
        this.docName = docName;
        this.theDate = theDate;
        this.currencyName=currencyName;
        this.note = note;
        this.Amount = amount;
        this.MCAmount = mcAmount;
        this.debit = debit;
        this.credit = credit;
        this.MCDebit = mcDebit ;
        this.MCCredit = mcCredit ;
    }

    /**
     * The float amounts widen to double when stored, so any float rounding is kept. The sign
     * decides the split: a negative value goes to debit as its absolute value, and zero or a
     * positive value goes to credit. Example: Amount -250 gives debit 250 and credit 0; MCAmount
     * 40 gives MCDebit 0 and MCCredit 40; an amount of 0 gives 0 on both sides.
     */
    public AccountDetailsB(String docName, String theDate, String currencyName
            ,float Amount,float MCAmount, String note) {

        this.docName = docName;
        this.theDate = theDate;
        this.currencyName = currencyName;
        this.Amount = Amount;
        this.MCAmount = MCAmount;
        if(Amount<0) {
            debit=-1*Amount;
            credit=0;
        }
        else {
            debit=0;
            credit=Amount;
        }
        if(MCAmount<0) {
            MCDebit=-1*MCAmount;
            MCCredit=0;
        }
        else {
            MCDebit=0;
            MCCredit=MCAmount;
        }

        this.note = note;

    }

    public double getAmount() {
        return Amount;
    }

    public double getCredit() {
        return credit;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public double getDebit() {
        return debit;
    }

    public String getDocName() {
        return docName;
    }

    public long getID() {
        return ID;
    }

    public double getMCAmount() {
        return MCAmount;
    }

    public double getMCCredit() {
        return MCCredit;
    }

    public double getMCDebit() {
        return MCDebit;
    }

    public String getNote() {
        return note;
    }

    public String getTheDate() {
        return theDate;
    }

    /**
     * Changing an amount does not recompute debit or credit; set those separately to keep the
     * split consistent.
     */
    public void setAmount(double amount) {
        Amount = amount;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setDebit(double debit) {
        this.debit = debit;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public void setMCAmount(double MCAmount) {
        this.MCAmount = MCAmount;
    }

    public void setMCCredit(double MCCredit) {
        this.MCCredit = MCCredit;
    }

    public void setMCDebit(double MCDebit) {
        this.MCDebit = MCDebit;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTheDate(String theDate) {
        this.theDate = theDate;
    }
}
