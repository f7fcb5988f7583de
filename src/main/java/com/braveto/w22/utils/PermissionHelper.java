/*
 * Checks runtime permissions and, for one fixed list, asks the user for any that are missing.
 */
package com.braveto.w22.utils;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    public static boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PERMISSION_GRANTED;
    }

    /**
     * Returns true only when every permission in PERMISSIONS is granted. Otherwise it shows the
     * system request for the whole list and returns false; the answer arrives later in the
     * activity's permission-result callback, tagged with requestCode.
     */
    public static boolean hasPermission(Activity context, int requestCode) {
        if (!hasPermissions(context, PERMISSIONS)) {
            ActivityCompat.requestPermissions(context, PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    /**
     * A null context or a null array counts as granted, and an empty array also returns true. The
     * first denied permission ends the loop with false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Requested together by hasPermission, so changing this list changes what one call asks for.
     */
    static String[] PERMISSIONS = {
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.RECEIVE_SMS,
        Manifest.permission.SEND_SMS,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_NETWORK_STATE,
        Manifest.permission.BLUETOOTH
    };
}
