/*
 * Holds an app user's profile, password string and optional logo bitmap; ID -1, empty strings and
 * a null logo mark an unset user, which ClearData restores.
 */
package com.dranolin.wifiyemenapp;

import android.graphics.Bitmap;

public class AnAccUserApp {
    public long ID = -1;
    public String userName = "";
    public String address = "";
    public String tellNo = "";
    public String password = "";
    public Bitmap logo;

    public AnAccUserApp() {
        ID = -1;
        userName = "";
        address = "";
        tellNo = "";
        password = "";
        logo = null;
    }

    public void ClearData() {
        ID = -1;
        userName = "";
        address = "";
        tellNo = "";
        password = "";
        logo = null;
    }

}
