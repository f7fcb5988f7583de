/*
 * Reports whether any Wi-Fi or mobile network is connected, scanning every network the system
 * lists.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The Class NetConnectUtil.
 */
public class NetConnectUtil {

    /**
     * Checks if is network available.
     *
     * @param context the context
     * @return true, if network present.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isWifiConn =false,isMobileConn=false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every entry is checked, so one connected Wi-Fi or mobile network is enough; types with
        // other names are ignored, and names match regardless of case.
        NetworkInfo[] connectiveNetInfoArr = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo connectiveNetInfo : connectiveNetInfoArr) {
            if (connectiveNetInfo.getTypeName().equalsIgnoreCase("WIFI") && connectiveNetInfo.isConnected())
                isWifiConn = true;
            if (connectiveNetInfo.getTypeName().equalsIgnoreCase("MOBILE") && connectiveNetInfo.isConnected())
                isMobileConn = true;
        }



        return isWifiConn||isMobileConn;
    }

}
