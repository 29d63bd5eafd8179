/*
 * Holds one account group's id, name and notes; ID -1 with empty strings marks an unset group,
 * which ClearData restores.
 */
package com.dranolin.wifiyemenapp;

public class AnAccGroup {
    public long ID = -1;
    public String groupName = "";
    public String notes = "";


    public AnAccGroup() {
        ID = -1;
        groupName = "";
        notes = "";
    }

    public void ClearData() {
        ID = -1;
        groupName = "";
        notes = "";
    }

}
