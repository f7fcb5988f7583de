// Stand-in for JPush's CustomPushNotificationBuilder: holds a notification style; nothing is shown from it.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

    public int statusBarDrawable;
    public int layoutIconDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
    }
}
