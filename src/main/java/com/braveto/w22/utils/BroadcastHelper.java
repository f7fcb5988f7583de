package com.braveto.w22.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the app's broadcasts to the app itself: to receivers registered in code and to those
 * in the manifest (an implicit broadcast would not reach the latter on Android 8+).
 */
public class BroadcastHelper {

    public static void sendBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
