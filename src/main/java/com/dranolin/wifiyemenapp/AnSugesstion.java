/*
 * Data holder for one suggestion: an ID starting at -1 and seven text fields starting empty.
 */
package com.dranolin.wifiyemenapp;

public class AnSugesstion {
    public long ID = -1;
    public String title="";
    public String message="";
    public String notes="";
    public String timeSend="";
    public String timeShown="";
    public String timeResponse="";
    public String responseDetails="";

    public AnSugesstion()
    {
        title = "";message = ""; notes = ""; timeSend="";
        timeShown="";timeResponse="";responseDetails ="";
    }
    /**
     * Empties the seven text fields but leaves ID unchanged.
     */
    public void ClearData(){
        title = "";
        message = "";
        notes = "";
        timeSend = "";
        timeShown = "";
        timeResponse = "";
        responseDetails = "";
    }
}
