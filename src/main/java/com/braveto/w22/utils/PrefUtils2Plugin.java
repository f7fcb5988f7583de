/*
 * Static accessors over the plugin SharedPreferences file for boolean and String values, plus
 * clearing it. Each call loads the file from the context into this class's own static sp and saves
 * writes synchronously with commit(). The String getter and setter skip the load when given a null
 * context, so they act on the sp an earlier call left.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.content.SharedPreferences;

//保存一些可能的String
public class PrefUtils2Plugin {
    public static final String PREF_NAME = "plugin";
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
