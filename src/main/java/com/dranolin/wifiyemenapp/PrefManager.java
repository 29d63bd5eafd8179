/*
 * Stores one first-launch flag in a private SharedPreferences file. It reads the flag directly and
 * writes it through one editor kept for the object's life.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    SharedPreferences preferences;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared pref mode
    int mode = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "anwar-welcome";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public PrefManager(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(PREF_NAME, mode);
        editor = preferences.edit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install or cleared app data reads as a first launch until
        // false is stored.
        return preferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes to disk before returning.
        editor.commit();
    }
}
