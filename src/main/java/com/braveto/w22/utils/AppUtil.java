package com.braveto.w22.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;

import com.braveto.helolx.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App, device and number helpers.
 */
public class AppUtil {

    private static final String KEY_LOGGED_VERSION = "logger_app_version";

    /**
     * "extra" of a measurement the user started in the app.
     */
    public static String getManualExtra(Context context) {
        return getExtra(context, "manual");
    }

    /**
     * "extra" of a measurement the watch took on its schedule.
     */
    public static String getScheduledExtra(Context context) {
        return getExtra(context, "scheduled");
    }

    /**
     * JSON text: how the measurement was started, the watch (MAC) and this app's version.
     */
    private static String getExtra(Context context, String source) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("source", source);
            extra.put("mac", PrefUtils.getString(context, "Target", ""));
            extra.put("appVersion", getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extra.toString();
    }

    /**
     * Header "device_info": maker, model and Android version of this phone.
     */
    public static String deviceInfo() {
        return getDeviceName() + "; " + getAndroidVersion();
    }

    /**
     * versionName of the installed app ("" when unknown).
     */
    public static String getVersion() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * versionCode of the installed app as text ("" when unknown).
     */
    public static String getAppversionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * The version stored by the last setVersion ("" before the first).
     */
    public static String getAppversion() {
        return PrefUtils.getString(MyApplication.getInstance(), KEY_LOGGED_VERSION, "");
    }

    public static void setVersion(String version) {
        PrefUtils.setString(MyApplication.getInstance(), KEY_LOGGED_VERSION, version);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getdateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Integer value of a measurement text ("72", "72.6" -> 72); 0 when it is not a number.
     */
    public static int parse(String value) {
        return (int) parseLong(value);
    }

    /**
     * Whole-number value of a measurement text ("90", "90.5" -> 90); 0 when it is not a number.
     */
    public static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Justifies the text between the margins (Android 8+; older versions keep it as is).
     */
    public static void justify(AppCompatTextView textView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    public static int dptopxl(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    private static PackageInfo getPackageInfo() {
        Context context = MyApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
