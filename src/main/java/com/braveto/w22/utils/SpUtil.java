package com.braveto.w22.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small prefs file of its own for the state of pending WeCare requests (the id of the request
 * on screen, "idid"). removeAllSp clears only this file, never the user's data in PrefUtils.
 */
public class SpUtil {

    private static final String PREF_NAME = "SpUtil";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREF_NAME, 0);
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).commit();
    }

    public static void removeAllSp(Context context) {
        sp(context).edit().clear().commit();
    }
}
