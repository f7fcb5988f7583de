/*
 * Static entry points that pass a context to ContentMainOperator, either to send the first SOS
 * request and return its result, or to log and send load data to the server.
 */
package com.braveto.w22.helper;

import android.content.Context;
import android.util.Log;

import com.braveto.w22.operator.ContentMainOperator;

public class ContentMainHelper {
    private static final String TAG = ContentMainHelper.class.getSimpleName();

    public static boolean sendSosRequest(final Context context) {
        return ContentMainOperator.sendFirstSosRequest(context);
    }

    public static void sendLoadDataToServer(final Context context) {
        Log.i(TAG,"sendLoadDataToServer");
        ContentMainOperator.sendLoadDataToServer(context);
    }
}
