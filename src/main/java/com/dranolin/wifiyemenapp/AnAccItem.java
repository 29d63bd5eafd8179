/*
 * Holds a titled text item with its id; ID -1 with empty strings marks an unset item, which
 * ClearData restores.
 */
package com.dranolin.wifiyemenapp;

public class AnAccItem {
    public long ID = -1;
    public String itemTitle = "";
    public String itemContent = "";

    public AnAccItem() {
        ID = -1;
        itemTitle = "";
        itemContent = "";

    }

    public void ClearData() {
        ID = -1;
        itemTitle = "";
        itemContent = "";
    }
}
