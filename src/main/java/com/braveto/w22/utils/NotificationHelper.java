package com.braveto.w22.utils;

import android.os.Build;

/**
 * A Helper class to get an icon resource based on the API level.
 */
public class NotificationHelper {
    /**
     * Get an icon resource based on API level. On pre-Lollipop devices it will
     * return one icon resource and on Lollipop and above devices it will return
     * another icon resource.
     *
     * @param regularIconId    Icon used on pre-Lollipop devices.
     * @param silhouetteIconId Icon used on Lollipop and above.
     * @return The resource id that is correct for the API level of the device.
     */
    public static int getIcon(int regularIconId, int silhouetteIconId) {

        // If we have Lollipop and above, return the second icon,
        // otherwise return the first one.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                silhouetteIconId : regularIconId;
    }

}
