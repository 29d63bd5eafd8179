package com.dranolin.wifiyemenapp;

/**
 * One news row from GNS: title ("t") and details ("d").
 */
public class UserNews {
    private String title;
    private String details;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
