/*
 * Pairs a numeric ID with a display name; WifiNameList uses it as one row.
 */
package com.dranolin.wifiyemenapp;

public class WifiName
{
    private long ID = -1;
    private String wifiName = "";

    /**
     * The only constructor, so the -1 and empty defaults are always replaced by the given values.
     */
    public WifiName(long ID, String name)
    {
        this.ID = ID;
        this.wifiName = name;
    }

    public void setID(long ID)
    {
        this.ID = ID;
    }

    public long getID()
    {
        return this.ID;
    }

    public void setWifiName(String name)
    {
        this.wifiName = name;
    }

    public String getWifiName()
    {
        return this.wifiName;
    }
}
