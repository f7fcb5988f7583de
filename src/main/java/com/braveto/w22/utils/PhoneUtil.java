/*
 * Finds an identifier for the device by trying the telephony device id first, then the Bluetooth
 * adapter address, then the Wi-Fi MAC address.
 */
package com.braveto.w22.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneUtil {

    public static String getDeviceID(Context context){
        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Any exception here, such as a missing phone-state permission, is ignored and leaves
            // the id empty, so the fallbacks run.
            deviceId = tm.getDeviceId();
        } catch (Exception e){

        }

        // fall back to the Bluetooth address, then to the Wi-Fi MAC address
        if(TextUtils.isEmpty(deviceId)){
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                deviceId = adapter.getAddress();
            }
        }

        if(TextUtils.isEmpty(deviceId)){
            WifiManager manager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
            WifiInfo info = manager.getConnectionInfo();
            // No further fallback follows, so whatever this returns, empty or null included,
            // becomes the result.
            deviceId = info.getMacAddress();
        }
        return deviceId;
    }

}
