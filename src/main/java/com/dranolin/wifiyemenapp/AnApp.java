/*
 * Keeps the current API base address in the static field anwar.
 */
package com.dranolin.wifiyemenapp;

public class AnApp {
    public static String anwar = System.getProperty("wifiyemenapp.api", "http://203.0.113.10:8093/WifiApp.API/");
    private static int anSelected=0;
    // fallback API addresses, cycled by ChangeAnSetting()
    private static  String[] apiUrls={
            "http://203.0.113.10:8093/WifiApp.API/",
            "http://backup-api.example:8093/WifiApp.API/"

    };

    /**
     * Advances and wraps the index, so with two entries successive calls alternate, and the first
     * call picks the second entry.
     */
    public static void ChangeAnSetting() {

        anSelected++;
        if (anSelected>=apiUrls.length) anSelected=0;
            anwar=apiUrls[anSelected];
    }


}
