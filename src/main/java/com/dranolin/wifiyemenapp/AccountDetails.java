/*
 * Holds one per-currency row of account totals: an amount and an mc-prefixed amount, each with its
 * own debit and credit values, plus an optional owning account id and name. AccountDetailsList
 * reads these through the getters, summing getMCDebit and getMCCredit for its totals and showing
 * currency, credit and debit on each row. The fields are package-private, so classes in this
 * package can also read them without the getters.
 */
package com.dranolin.wifiyemenapp;

public class AccountDetails {
    /**
     * An id or accountId of -1 marks an unset value; both the no-argument constructor and the
     * currency-only constructor use it.
     */
    long id, accountId;
    String currencyName, accountName;
    /**
     * debit and credit pair with amount, and mcDebit and mcCredit pair with mcAmount. No
     * constructor derives one from the other, so callers must pass values that agree.
     */
    double amount, mcAmount, debit, credit, mcDebit, mcCredit;

    /**
     * Strings start as the empty string rather than null, so they stay non-null until a setter or
     * another constructor stores null.
     */
    public AccountDetails() {
        id = -1;
        currencyName = "";
        amount = 0;
        mcAmount = 0;
        accountName = "";
        accountId = -1;
        debit = 0;
        credit = 0;
        mcDebit = 0;
        mcCredit = 0;
    }

    public AccountDetails(long id, String currencyName, double amount, double mcAmount
            , String accountName, long accountId, double debit, double credit
            , double mcDebit, double mcCredit) {
        this.id = id;
        this.currencyName = currencyName;
        this.amount = amount;
        this.mcAmount = mcAmount;
        this.accountName = accountName;
        this.accountId = accountId;
        this.debit = debit;
        this.credit = credit;
        this.mcDebit = mcDebit;
        this.mcCredit = mcCredit;
    }

    /**
     * Builds a summary row that belongs to no account: id and accountId are fixed at -1 and
     * accountName is empty.
     */
    public AccountDetails(String currencyName, double amount, double mcAmount
            , double debit, double credit
            , double mcDebit, double mcCredit) {
        this.id = -1;
        this.currencyName = currencyName;
        this.amount = amount;
        this.mcAmount = mcAmount;
        this.accountName = "";
        this.accountId = -1;
        this.debit = debit;
        this.credit = credit;
        this.mcDebit = mcDebit;
        this.mcCredit = mcCredit;
    }

    public long getAccID() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public double getAmount() {
        return amount;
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

    public long getID() {
        return id;
    }

    /**
     * AccountDetailsList sums the MC getters for its totals, while the plain debit and credit are
     * only displayed.
     */
    public double getMCCredit() {
        return mcCredit;
    }

    public double getMCDebit() {
        return mcDebit;
    }

    public double getMcAmount() {
        return mcAmount;
    }

    public void setAccID(long accountId) {
        this.accountId = accountId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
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

    public void setID(long id) {
        this.id = id;
    }

    public void setMCCredit(double mcCredit) {
        this.mcCredit = mcCredit;
    }

    public void setMCDebit(double mcDebit) {
        this.mcDebit = mcDebit;
    }

    public void setMcAmount(double mcAmount) {
        this.mcAmount = mcAmount;
    }
}
