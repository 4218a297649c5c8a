/*
 * Stores whether the app is being launched for the first time, as one boolean in a private
 * shared-preferences file. isFirstTimeLaunch reads true until setFirstTimeLaunch writes a value.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {


    // Shared preferences file name
    private static final String PREF_NAME = "MyPreference";

    // All Shared Preferences Keys

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;



    // Constructor
    public PrefManager(Context context) {
        this._context = context;
        pref = this._context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously before returning.
        editor.commit();

    }

    public boolean isFirstTimeLaunch() {

        // Defaults to true when the key was never written, so a fresh install counts as a first
        // launch.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }




}
