package com.braveto.w22.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Battery optimisation (Doze, Android 6 and later) stops the app's background sync with the band,
 * so the user is asked to exempt the app.
 */
public class PowerSaverHelper {

    /**
     * Returns the intent that asks the user to exempt packageName from battery optimisation, or
     * null when there is nothing to ask: before Android 6, or when the app is already exempt and
     * alsoWhenWhiteListed is false. With alsoWhenWhiteListed true an exempt app gets the
     * optimisation settings list instead.
     */
    @SuppressLint("BatteryLife")
    public static Intent prepareIntentForWhiteListingOfBatteryOptimization(Context context, String packageName, boolean alsoWhenWhiteListed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return null;
        }
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            // The direct request needs the permission in the manifest; without it the user gets
            // the settings list and finds the app there.
            if (context.checkCallingOrSelfPermission(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                return new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            }
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            return intent;
        }
        if (alsoWhenWhiteListed) {
            return new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        return null;
    }
}
