/*
 * Mutable record of one card's id, number, password and display flags.
 */
package com.dranolin.wifiyemenapp;

public class CardInfo {
    public long cardID = -1;
    public boolean isDone = false;
    public boolean chkDelete;
    public CardInfo cardInfo;
    public String cardNo = "";
    public String cardPass = "";
}
