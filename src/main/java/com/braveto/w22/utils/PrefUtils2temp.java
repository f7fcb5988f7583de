/*
 * Static accessors over the MesureData_Robin SharedPreferences file for boolean and String values,
 * plus clearing it. Each call loads the file into the static sp and saves synchronously with
 * commit(). Only getString tolerates a null context, by reading through the sp an earlier call
 * left. setString always loads from the context it is given.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils2temp {
    public static final String PREF_NAME = "MesureData_Robin";
    public static SharedPreferences sp;

    public static boolean getBoolean(Context cxt, String key, boolean defValue) {
        sp = cxt.getSharedPreferences(PREF_NAME, 0);
        return sp.getBoolean(key, defValue);
    }

    public static void setBoolean(Context cxt, String key, boolean value) {
        sp = cxt.getSharedPreferences(PREF_NAME, 0);
        sp.edit().putBoolean(key, value).commit();
    }

    public static String getString(Context cxt, String key, String defValue) {
        if(null != cxt)
            sp = cxt.getSharedPreferences(PREF_NAME, 0);

        return sp.getString(key, defValue);
    }

    public static void setString(Context cxt, String key, String value) {
        sp = cxt.getSharedPreferences(PREF_NAME, 0);
        sp.edit().putString(key, value).commit();
    }

    public static void removeAllSp(Context cxt) {
        sp = cxt.getSharedPreferences(PREF_NAME, 0);
        sp.edit().clear().commit();
    }
}
