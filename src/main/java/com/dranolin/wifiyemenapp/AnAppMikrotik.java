/*
 * Static connection settings, credentials and version values that any class in the app can read or
 * change.
 */
package com.dranolin.wifiyemenapp;

public class AnAppMikrotik {

    public static String Password = "YOUR_PASSWORD";
    public static String IP = "192.168.1.2";
    public static String Port = "8728";
    public static String CurrentVersion = "6";
    public static int NewVersion = 45;
    public static String UserManagerAdminName = "admin";
    public static String UserName = "apiuser";


}
