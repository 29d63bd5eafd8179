/*
 * Holds one currency's id, name and symbol; ID -1 with empty strings marks an unset record, which
 * ClearData restores.
 */
package com.dranolin.wifiyemenapp;

public class AnAccCurrency {
    public long ID = -1;
    public String curName = "";
    public String curSymbol = "";

    public AnAccCurrency() {
        ID = -1;
        curName = "";
        curSymbol = "";
    }

    public void ClearData() {
        ID = -1;
        curName = "";
        curSymbol = "";
    }
}
