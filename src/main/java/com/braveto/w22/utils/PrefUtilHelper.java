package com.braveto.w22.utils;

import android.content.Context;

public class PrefUtilHelper{
    /**
     * Reads the bearer_token string from PrefUtils storage, giving an empty string when the key is
     * absent.
     */
    public static String getBearerToken(Context context){
        return PrefUtils.getString(context,"bearer_token","");  // token
    }
}
