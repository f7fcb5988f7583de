package com.braveto.w22.utils;

import android.text.TextUtils;

public class PrefixUtil {
    /**
     * 去掉字符串前面的 0
     */
    public static String formatPrefix(String src) {
        // Null or empty input comes back unchanged. "00120" becomes "120", and "000" becomes an
        // empty string.
        if(!TextUtils.isEmpty(src)){
            while (src.length() > 0 && src.startsWith("0")){
                src = src.substring(1);
            }
        }
        return src;
    }
}
