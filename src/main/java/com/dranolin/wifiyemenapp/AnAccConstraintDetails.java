/*
 * Mutable holder for one row linked to another record through parentID; the constructor and
 * ClearData both set ids to -1, amount to 0 and strings to empty.
 */
package com.dranolin.wifiyemenapp;

public class AnAccConstraintDetails {
    public long ID,parentID,accID;
    public String notes,accName;
    public double amount;
    //constructor
    public AnAccConstraintDetails(){
        this.ID = -1;this.parentID = -1;this.accID = -1;this.amount = 0;this.notes = "";this.accName = "";
    }

    public void ClearData(){
        this.ID = -1;this.parentID = -1;this.accID = -1;this.amount = 0;this.notes = "";this.accName = "";
    }
}
