// Stand-in for JPush's JPushInterface: no push service; calls do nothing, the intent action and extra names are distinct strings.
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION_CHANGE";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.RICHPUSH_CALLBACK";

    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_RICHPUSH_FILE_PATH = "cn.jpush.android.RICHPUSH_FILE_PATH";
    public static final String EXTRA_RICHPUSH_HTML_PATH = "cn.jpush.android.RICHPUSH_HTML_PATH";
    public static final String EXTRA_RICHPUSH_HTML_RES = "cn.jpush.android.RICHPUSH_HTML_RES";

    private JPushInterface() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** No registration takes place. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    /** The service never runs here. */
    public static boolean isPushStopped(Context context) {
        return true;
    }

    public static void reportNotificationOpened(Context context, String msgId) {
    }

    /** The callback is never called: nothing is registered. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
    }

    /**
     * The callback is never called, unlike JPush, which reports a result code to it.
     */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
    }

    public static Set<String> filterValidTags(Set<String> tags) {
        // Returns the set as given, unlike JPush, which drops invalid tags.
        return tags;
    }

    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
    }

    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
    }

    public static void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
    }

    public static void clearAllNotifications(Context context) {
    }

    public static void clearNotificationById(Context context, int notificationId) {
    }
}
