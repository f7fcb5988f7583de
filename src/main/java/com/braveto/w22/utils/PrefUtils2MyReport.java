/*
 * Static accessors over the MyReport_Count SharedPreferences file for boolean and String values,
 * plus clearing it. Each call loads the file into the static sp, and writes are saved
 * synchronously with commit(). The String getter and setter skip loading when the context is null
 * and reuse the sp left by an earlier call on this class.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils2MyReport {
    public static final String PREF_NAME = "MyReport_Count";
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
        if(null != cxt)
            sp = cxt.getSharedPreferences(PREF_NAME, 0);
        sp.edit().putString(key, value).commit();
    }

    public static void removeAllSp(Context cxt) {
        sp = cxt.getSharedPreferences(PREF_NAME, 0);
        sp.edit().clear().commit();
    }

}
