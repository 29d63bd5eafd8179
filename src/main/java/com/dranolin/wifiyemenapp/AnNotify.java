/*
 * Holds one notification's title, text, times, counters and shown flag, with ID -1 when unset.
 */
package com.dranolin.wifiyemenapp;

public class AnNotify {
    public long ID = -1;
    public long co=0;
    public long coSh=0;
    public long coR=0;
    public String title="";
    public String contentText="";
    public String shownTime="";
    public String enterTime="";
    public  boolean isShown=false;
}
