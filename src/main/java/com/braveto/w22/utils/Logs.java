/*
 * Sends each message to logcat at the matching level and, while LOGS_ENABLE is true, appends it
 * without its tag to the ble() Logger, which writes only if that Logger is enabled.
 */
package com.braveto.w22.utils;

import android.util.Log;

public class Logs {
	public static boolean LOGS_ENABLE = true;
	
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
		log(msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		log(msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		log(msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		log(msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
		log(msg);
	}
	
	public static void log(String msg)
	{
		if (Logs.LOGS_ENABLE)
			LoggingManager.ble().log(msg);
	}
}
