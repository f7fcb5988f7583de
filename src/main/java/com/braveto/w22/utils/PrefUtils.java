/*
 * Static accessors over the UserData_Robin SharedPreferences file for boolean, String, int and
 * long values, plus clearing it. Each call loads the file from the given context into the shared
 * static sp, and writes are saved synchronously with commit(). The String, int and long getters
 * skip that load when the context is null and read through whatever sp an earlier call left.
 * setString falls back to the application instance instead.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.braveto.helolx.MyApplication;

public class PrefUtils {
    public static final String PREF_NAME = "UserData_Robin";
    /**
     * Holds the file handle from the most recent call; null-context getters depend on it.
     */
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
        if (null != cxt)
            sp = cxt.getSharedPreferences(PREF_NAME, 0);

        return sp.getString(key, defValue);
    }

    public static void setString(Context cxt, String key, String value) {
        if (null == cxt){
            sp = MyApplication.getInstance().getSharedPreferences(PREF_NAME, 0);
        }else{
            sp = cxt.getSharedPreferences(PREF_NAME, 0);
        }

        sp.edit().putString(key, value).commit();
    }

    public static int getInt(Context cxt, String key, int defValue) {
        if (null != cxt) {
            sp = cxt.getSharedPreferences(PREF_NAME, 0);
        }
        return sp.getInt(key, defValue);
    }

    /**
     * With a null context nothing is stored; setLong behaves the same way.
     */
    public static void setInt(Context cxt, String key, int value) {
        if (null != cxt) {
            sp = cxt.getSharedPreferences(PREF_NAME, 0);
            sp.edit().putInt(key, value).commit();
        }
    }

    public static long getLong(Context cxt, String key, long defValue) {
        if (null != cxt) {
            sp = cxt.getSharedPreferences(PREF_NAME, 0);
        }
        return sp.getLong(key, defValue);
    }

    public static void setLong(Context cxt, String key, long value) {
        if (null != cxt) {
            sp = cxt.getSharedPreferences(PREF_NAME, 0);
            sp.edit().putLong(key, value).commit();
        }
    }

    /**
     * Removes every key in UserData_Robin, including the bearer_token that PrefUtilHelper reads.
     */
    public static void removeAllSp(Context cxt) {
        sp = cxt.getSharedPreferences(PREF_NAME, 0);
        sp.edit().clear().commit();
    }

}
