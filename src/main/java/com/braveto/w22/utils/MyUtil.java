/*
 * Static helpers for push messaging and general app chores. Most methods pass straight through to
 * the JPush API: alias and tag registration, push and silence time windows, notification styles,
 * and local notifications. The rest read the app key and version, show toasts, check connectivity
 * and decode unicode escapes. The two nested builders keep their settings in fields and reach
 * JPush only when init or create runs, so every setter must be called before that final call.
 * Notification styles are registered under a numeric builder id, and local notifications refer to
 * a style by the same number.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import com.braveto.hekaplus.R;

import java.sql.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MyUtil {

    /**
     * Alias and tags go to JPush in a single call; the outcome is reported through callback rather
     * than returned.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.setAliasAndTags(context, alias, tags, callback);
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.setAlias(context, alias, callback);
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.setTags(context, tags, callback);
    }

    /**
     * Delegates to JPush, which returns the subset of tags it accepts; the input set is handed
     * over as is.
     */
    public static Set<String> filterValidTags(Set<String> tags) {
        return JPushInterface.filterValidTags(tags);
    }

    /**
     * The varargs days are copied into a set, so repeated day numbers collapse into one entry.
     * Calling with no days gives an empty set; it is null only when an explicit null array is
     * passed. JPush takes the day set before the hours, unlike this method's parameter order.
     */
    public static void setPushTime(Context context, int startT, int endT, Integer... days) {
        Set<Integer> daySet = null;
        if (days != null) {
            daySet = new HashSet<Integer>();
            for (int i = 0; i < days.length; i++) {
                daySet.add(days[i]);
            }
        }
        JPushInterface.setPushTime(context, daySet, startT, endT);
    }

    /**
     * Forwards the silence window as separate start and end hours and minutes, in that order.
     */
    public static void setSilenceTime(Context context, int startH, int startM, int endH, int endM) {
        JPushInterface.setSilenceTime(context, startH, startM, endH, endM);
    }

    /**
     * 自定义通知栏样式
     *
     * @param builderId          通知样式编号
     * @param layouId            通知布局
     * @param statusBarDrawable  状态栏图标
     * @param layoutIconDrawable 通知布局中的图标
     * @param flags              通知 flags
     * @param defaults           通知 defaults
     */
    public static void initCustomPushNotificationBuilder(Context context, int builderId, int layouId, int statusBarDrawable, int layoutIconDrawable, int flags, int... defaults) {
        // All settings are collected in a CustomNotificationBuilder and registered by init. Flags
        // of -1 leave the JPush builder's own flags untouched. The defaults are OR-ed together, so
        // Notification.DEFAULT_SOUND (1) with DEFAULT_VIBRATE (2) gives 3.
        CustomNotificationBuilder pb = new CustomNotificationBuilder(context);
        pb.setLayout(layouId);
        pb.setIconTip(statusBarDrawable);
        pb.setIconShow(layoutIconDrawable);
        // builderId is stored as number, which init uses as the id the style is registered under.
        pb.setNumber(builderId);
        pb.setFlags(flags);
        pb.setDefaults(defaults);
        pb.init();
    }


    /**
     * 使用指定布局和图标设置自定义通知栏样式
     */
    public static void customPushNotification(Context context, int builderId, int layoutId, int statusBarDrawable, int layoutIconDrawable) {
        // The three view ids are fixed, so the layout passed in is expected to hold views with
        // these ids for the icon, title and text.
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context, layoutId, R.id.custom_push_notification_icon,
                R.id.custom_push_notification_title,
                R.id.custom_push_notification_text);
        // Unlike CustomNotificationBuilder.init, both drawables are written unconditionally, with
        // no -1 check.
        builder.statusBarDrawable = statusBarDrawable;
        builder.layoutIconDrawable = layoutIconDrawable;
        JPushInterface.setPushNotificationBuilder(builderId, builder);
    }

    /**
     * Same registration as the overload above, but both the status bar icon and the layout icon
     * are the app logo.
     */
    public static void customPushNotification(Context context, int builderId, int layoutId) {
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context, layoutId, R.id.custom_push_notification_icon,
                R.id.custom_push_notification_title,
                R.id.custom_push_notification_text);
        builder.statusBarDrawable = R.drawable.icon_logo;
        builder.layoutIconDrawable = R.drawable.icon_logo;
        JPushInterface.setPushNotificationBuilder(builderId, builder);
    }

    public static void setLatestNotificationNumber(Context context, int num) {
        JPushInterface.setLatestNotificationNumber(context, num);
    }

    public static void showLocalNotification(Context context, long builderId, String title, String content,
                                             long notificationId, long broadcastTime) {
        // The setters only fill the wrapped JPushLocalNotification, and nothing reaches JPush
        // until create adds it, so create must stay last. broadcastTime uses the long overload.
        localNotificationBuilder lb = new localNotificationBuilder(context);

        lb.setBuilderId(builderId);
        lb.setContent(content);
        lb.setTitle(title);
        lb.setNotificationId(notificationId);
        lb.setBroadcastTime(broadcastTime);
        lb.create();
    }

    public static void clearAllNotifications(Context context) {
        JPushInterface.clearAllNotifications(context);
    }

    public static void clearNotificationById(Context context, int id) {
        JPushInterface.clearNotificationById(context, id);
    }

    /**
     * Returns true for null, for the empty string and for whitespace-only text, so " \t" counts as
     * empty. The null test must come first because length and trim would throw
     * NullPointerException on null.
     */
    static public boolean isEmpty(String s) {
        if (null == s)
            return true;
        if (s.length() == 0)
            return true;

        if (s.trim().length() == 0)
            return true;

        return false;
    }

    // 判断是否符合要求的 Tag 或 Alias
    static public boolean isValidTagAndAlias(String s) {
        // The class allows characters from U+4E00 to U+9FA5, ASCII digits and letters, underscore
        // and hyphen. Because of {0,} the empty string also matches, so a caller that needs a
        // non-empty value must check that separately, for example with isEmpty. The pattern is
        // compiled again on every call.
        Pattern p = Pattern.compile("^[\u4e00-\u9fa50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * Name of the application meta-data entry that getAppKey reads and setAppKey writes.
     */
    public static final String KEY_APP_KEY = "JPUSH_APPKEY";
    public static final String APP_KEY_PROD = "YOUR_JPUSH_APP_KEY_PROD";
    public static final String APP_KEY_DEV = "YOUR_JPUSH_APP_KEY_DEV";

    /**
     * appKey stays null when the package lookup fails or the application has no meta-data bundle.
     */
    public static String getAppKey(Context context) {

        String appKey = null;
        Bundle metaData = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),  PackageManager.GET_META_DATA);
            if (null != ai)
                metaData = ai.metaData;
            if (null != metaData) {
                appKey = metaData.getString(KEY_APP_KEY);
                // Only a value of exactly 24 characters is returned; a missing entry or a
                // 23-character value gives null.
                if ((null == appKey) || appKey.length() != 24) {
                    return null;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return appKey;
    }

    
    /**
     * Puts mAppKey into the metaData bundle of the ApplicationInfo fetched here, but only when
     * both the bundle and mAppKey are non-null. The method returns null on every path, so its
     * result carries no information.
     */
    public static String setAppKey(Context context,String mAppKey){

        ApplicationInfo appInfo = null;
        Bundle bundle = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),  PackageManager.GET_META_DATA);
            if(null != appInfo){
                bundle = appInfo.metaData;
                if((null != bundle) && (mAppKey != null)) {
                    bundle.putString(KEY_APP_KEY,mAppKey);
                }
            }
        }catch (PackageManager.NameNotFoundException e){

        }
        return null;
    }

    /**
     * Returns the package's versionName, or the text "Unknown" when the package lookup throws
     * NameNotFoundException.
     */
    public static String GetVersion(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    /**
     * @param toast   打印信息
     * @param context 当前activity
     */
    public static void showToast(final String toast, final Context context) {
        // The toast is posted to the main thread from a new thread so it can be called from any thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Toast needs a Looper on the thread that creates it, so it is made on the main
                // thread and this worker ends at once.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Only the currently active network is checked; getActiveNetworkInfo returns null when no
     * network is active, and that gives false.
     */
    public static boolean isConnected(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivity.getActiveNetworkInfo();

        if (null != info && info.isConnected()) {
            return true;
        }

        return false;
    }

    /*unicode转汉字*/
    public static String unicodeToUtf8(String theString) {
        // Text without a backslash-u sequence is returned unchanged and is not scanned, so other
        // escapes such as \t in it stay as written.
        if (!theString.contains("\\u"))
            return theString;

        char aChar;

        // Each escape turns at least two input chars into one output char, so the output never
        // outgrows the input and this buffer is always large enough.
        char[] out = new char[theString.length()];

        int outLength = 0;

        for (int i = 0; i < theString.length(); ) {

            aChar = theString.charAt(i++);

            // A backslash that is the last char has nothing after it, so it falls through to the
            // plain copy below and is kept.
            if (aChar == '\\' && i < theString.length()) {

                aChar = theString.charAt(i++);

                if (aChar == 'u') {

                    // Read the xxxx

                    int value = 0;

                    hexLoop:
                    for (int j = 0; j < 4 && i < theString.length(); j++) {

                        aChar = theString.charAt(i);

                        // 遇到新的转义符时停止，留给外层循环处理
                        if (aChar == '\\')
                            break;

                        // The char is consumed before the switch. A non-hex char that ends the
                        // escape is stepped back over, so the outer loop copies it.
                        i++;

                        switch (aChar) {

                            case '0':

                            case '1':

                            case '2':

                            case '3':

                            case '4':

                            case '5':

                            case '6':

                            case '7':

                            case '8':

                            case '9':

                                value = (value << 4) + aChar - '0';

                                break;

                            case 'a':

                            case 'b':

                            case 'c':

                            case 'd':

                            case 'e':

                            case 'f':

                                // A lowercase letter adds 10 plus its distance from 'a', so 'c'
                                // contributes 12; the uppercase branch below works the same way
                                // from 'A'.
                                value = (value << 4) + 10 + aChar - 'a';

                                break;

                            case 'A':

                            case 'B':

                            case 'C':

                            case 'D':

                            case 'E':

                            case 'F':

                                value = (value << 4) + 10 + aChar - 'A';

                                break;

                            default:

                                // 非十六进制字符结束读取
                                i--;
                                break hexLoop;

                        }

                    }

                    // The collected value becomes a single char, so one escape can produce at most
                    // U+FFFF.
                    out[outLength++] = (char) value;

                } else {

                    // Only t, r, n and f are translated. Any other escaped char, including a
                    // second backslash, is copied without its leading backslash, so "\x" becomes
                    // "x" and "\\" becomes "\".
                    if (aChar == 't')

                        aChar = '\t';

                    else if (aChar == 'r')

                        aChar = '\r';

                    else if (aChar == 'n')

                        aChar = '\n';

                    else if (aChar == 'f')

                        aChar = '\f';

                    out[outLength++] = aChar;

                }

            } else {

                out[outLength++] = aChar;

            }

        }

        return new String(out, 0, outLength);

    }

    /**
     * Holds notification style settings until init. A value of -1 in iconTipId, iconShowId or
     * notificationFlags, or 0 in notificationDefaults, means unset, and the JPush builder then
     * keeps its own value for that field.
     */
    public static class CustomNotificationBuilder {
        private int layoutId;
        private int iconTipId = -1;
        private int iconShowId = -1;
        /**
         * Builder id under which init registers the finished style.
         */
        private int number;
        private Context context;
        private int notificationFlags = -1;
        private int notificationDefaults = 0;

        public CustomNotificationBuilder(Context context) {
            this.context = context;
        }

        public CustomNotificationBuilder setNumber(int number) {
            this.number = number;
            return this;
        }

        public CustomNotificationBuilder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public CustomNotificationBuilder setIconTip(int id) {
            this.iconTipId = id;
            return this;
        }

        public CustomNotificationBuilder setIconShow(int id) {
            this.iconShowId = id;
            return this;
        }

        /**
         * 通知的 flags，例如 Notification.FLAG_AUTO_CANCEL；为 -1 时不设置
         *
         * @param flags
         * @return
         */
        public CustomNotificationBuilder setFlags(int flags) {
            this.notificationFlags = flags;
            return this;
        }

        /**
         * 通知的 defaults，多个值按位或合并，例如 Notification.DEFAULT_SOUND、Notification.DEFAULT_VIBRATE
         *
         * @param defaults
         * @return
         */
        public CustomNotificationBuilder setDefaults(int... defaults) {
            // Each call ORs more bits into the stored value and never clears any, so
            // setDefaults(1) followed by setDefaults(2) leaves 3.
            for (int i = 0; i < defaults.length; i++) {
                this.notificationDefaults = this.notificationDefaults | defaults[i];
            }
            return this;
        }

        /**
         * Builds a new CustomPushNotificationBuilder from the fixed view ids, copies over only the
         * fields that were set, then registers it with JPush under number.
         */
        public void init() {

            CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context, layoutId,
                    R.id.custom_push_notification_icon, R.id.custom_push_notification_title,
                    R.id.custom_push_notification_text);
            if (iconTipId != -1) {
                builder.statusBarDrawable = iconTipId;
            }
            if (iconShowId != -1) {
                builder.layoutIconDrawable = iconShowId;
            }
            if (notificationFlags != -1) {

                builder.notificationFlags = notificationFlags;
            }
            if (notificationDefaults != 0) {
                builder.notificationDefaults = notificationDefaults;
            }
            JPushInterface.setPushNotificationBuilder(number, builder);
        }

    }

    /**
     * Wraps one JPushLocalNotification that every setter fills in place; create hands that object
     * to JPush.
     */
    public static class localNotificationBuilder {
        private Context context;
        private JPushLocalNotification ln = new JPushLocalNotification();

        public localNotificationBuilder(Context context) {
            this.context = context;
        }

        public localNotificationBuilder setBuilderId(long id) {
            ln.setBuilderId(id);
            return this;
        }

        public localNotificationBuilder setTitle(String title) {
            ln.setTitle(title);
            return this;
        }

        public localNotificationBuilder setContent(String content) {
            ln.setContent(content);
            return this;
        }

        /**
         * The map is converted to a JSONObject and stored in its string form.
         */
        public localNotificationBuilder setExtras(Map<String, Object> map) {
            JSONObject json = new JSONObject(map);
            ln.setExtras(json.toString());
            return this;
        }

        public localNotificationBuilder setBroadcastTime(long time) {
            ln.setBroadcastTime(time);
            return this;
        }

        public localNotificationBuilder setBroadcastTime(Date date) {
            ln.setBroadcastTime(date);
            return this;
        }

        public localNotificationBuilder setBroadcastTime(int year, int month, int date, int hour, int minute, int second) {
            ln.setBroadcastTime(year, month, date, hour, minute, second);
            return this;
        }

        public localNotificationBuilder setNotificationId(long id) {
            ln.setNotificationId(id);
            return this;
        }

        public void create() {
            JPushInterface.addLocalNotification(context, ln);
        }
    }
}
