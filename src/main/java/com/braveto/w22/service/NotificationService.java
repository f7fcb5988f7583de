/*
 * Keeps the app running in the foreground behind one ongoing notification whose text shows the
 * Bluetooth connection state, read from the GlobalData flags. onCreate first creates the channel
 * on Android O and up, then posts the notification through startForeground, then registers two
 * receivers that stay registered until onDestroy. Any code can call the static updateNotification,
 * which broadcasts ACTION_UPDATE_NOTIFICATION. The receiver then rebuilds the notification and
 * re-posts it under the same id, but only when the status text has changed. The static running
 * flag and isNotificationVisible let other code check whether the service is alive and whether its
 * notification is shown.
 */
package com.braveto.w22.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.downloader.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.LoginActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.BroadcastHelper;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.NotificationHelper;
import com.braveto.w22.utils.PrefUtils;

public class NotificationService extends Service {

    /**
     * These strings match the platform's screen on and screen off broadcast actions. The system
     * delivers those only to receivers registered at runtime, which is why onCreate registers
     * screenOnOffReceiver in code.
     */
    public static final String ACTION_PHONE_SCREEN_ON = "android.intent.action.SCREEN_ON";
    public static final String ACTION_PHONE_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
    private final IBinder mBinder = new LocalBinder();
    /**
     * Static, so it tells whether an instance of the service is between onCreate and onDestroy.
     * isNotificationRunning reads it without needing a service reference.
     */
    private static boolean running = false;
    /**
     * The same id is used for startForeground, for notify and as the PendingIntent request code.
     * An update therefore replaces the foreground notification instead of adding a second one, and
     * the pre-M branch of isNotificationVisible looks up this request code.
     */
    public static final int APP_NOTIFICATION = 1007;
    /**
     * Assigned in onCreate before createChannel runs, because createChannel dereferences it.
     */
    NotificationManager mNotificationManager;
    public static final String CHANNEL_ID = "admin_channel";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // LocalBinder hands back this instance itself, so a bound client in the same process can
        // call showNotification directly.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before startForeground below, because on Android O and up a
        // notification posted to a missing channel is not shown.
        if(AppUtil.isAndroidOOrHigher())
            createChannel();

        // Set before the notification is posted, so isNotificationRunning reports true as soon as
        // startForeground has run.
        running = true;
        showNotification();

        IntentFilter screenOnOff = new IntentFilter(ACTION_PHONE_SCREEN_ON);
        screenOnOff.addAction(ACTION_PHONE_SCREEN_OFF);
        // Each receiver registered here is unregistered in onDestroy. The two methods must stay
        // paired or the receiver leaks or the unregister call throws.
        registerReceiver(screenOnOffReceiver, screenOnOff);

        registerReceiver(updateNotificationReceiver, new IntentFilter(ACTION_UPDATE_NOTIFICATION));

        LoggingManager.getInstance().log("NotificationService onCreate");
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        // Creates the channel only the first time. If a channel with this id already exists it is
        // left untouched, and an app cannot raise an existing channel's importance anyway.
        if(mNotificationManager.getNotificationChannel(CHANNEL_ID) == null){
            CharSequence name = getText(R.string.app_name);
            // IMPORTANCE_LOW shows the notification without sound.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        LoggingManager.getInstance().log("NotificationService onStartCommand");

        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // runs again and re-posts the notification. The intent may be null on a restart, and this
        // method does not read it.
        return START_STICKY;
    }


    //////////////////////////////////////////////////////////////////////////////////////
    // Run as a foreground service to keep the app running
    //////////////////////////////////////////////////////////////////////////////////////

    public void showNotification() {
        // Passing false skips the unchanged-text checks, so a notification is always built here.
        // startForeground needs a non-null notification.
        startForeground(APP_NOTIFICATION, getNotification(false));
    }

    public static final String ACTION_UPDATE_NOTIFICATION = "update_heka_foreground_notification";

    /**
     * Runs on each ACTION_UPDATE_NOTIFICATION broadcast. A null from getNotification means the
     * text is unchanged or became empty, and the notification already posted is left as it is.
     */
    private BroadcastReceiver updateNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("NotificationService", "updateNotificationReceiver");
            Notification notification = getNotification(true);
            if(notification == null)
                return;

            LoggingManager.getInstance().log("updateNotificationReceiver");
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(APP_NOTIFICATION, notification);

        }

    };

    /**
     * The status text of the last notification built. It changes only when a notification is
     * actually built, never when an update is skipped.
     */
    public String last_status;
    private Notification getNotification(boolean isUpdate) {
        String staus;

        // The checks run in priority order: connected first, then scanning, then Bluetooth off,
        // then "Disconnected".
        if(GlobalData.status_Connected) {
            staus = getString(com.braveto.hekaplus.R.string.ble_connect_status_connected);
        } else if(GlobalData.status_Scanning) {
            // The scanning text depends on whether a "Target" preference is stored; see
            // getStatusText.
            staus = getStatusText();
        } else {
            if(!isBluetoothEnabled()) {
                staus = getString(com.braveto.hekaplus.R.string.ble_connect_status_ble_off);
            } else if(!GlobalData.status_Connected) {
                staus = "Disconnected";
            } else {
                staus = null;
            }
        }
        // Example: last_status "Disconnected" and a new text of "Disconnected" returns null, and
        // nothing is re-posted. When last_status is still empty, as on the first build, both
        // checks fail and a notification is always built.
        if(isUpdate) {
            // Skip the update when the status text has not changed or became empty
            if (!TextUtils.isEmpty(last_status) && !TextUtils.isEmpty(staus) && last_status.equals(staus))
            {
                LoggingManager.getInstance().log("last_status != null && staus != null");
                return null;
            }
            if (!TextUtils.isEmpty(last_status) && TextUtils.isEmpty(staus))
            {
                LoggingManager.getInstance().log("last_status != null && staus = null");
                return null;
            }
        }
        // Assigned only after the skip checks pass, so a skipped update keeps the previous text
        // for the next comparison.
        last_status = staus;

        PendingIntent contentIntent = null;
        String userId = "";
        // A tap opens MainActivity when a user id is stored under "User_Info_UserId_Helo", and
        // LoginActivity otherwise. Both use request code APP_NOTIFICATION.
        if(!(userId = PrefUtils.getString(this, "User_Info_UserId_Helo", "")).isEmpty()) {
            contentIntent = PendingIntent.getActivity(this, APP_NOTIFICATION,
                    new Intent(this, MainActivity.class),
                    0);
        } else {
            contentIntent = PendingIntent.getActivity(this, APP_NOTIFICATION,
                    new Intent(this, LoginActivity.class),
                    0);
        }
        // Ongoing, with auto-cancel off and alert-once on, so the user cannot swipe it away and
        // repeated updates do not alert again.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(NotificationHelper.getIcon(com.braveto.hekaplus.R.drawable.app_icon, com.braveto.hekaplus.R.drawable.ic_noti_app_icon))
                        .setContentTitle(getText(R.string.app_name))
                        .setContentText(staus)
                        .setContentIntent(contentIntent)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setShowWhen(false)
                        .setOnlyAlertOnce(true)
                        .setColor(ContextCompat.getColor(MyApplication.getInstance(), com.braveto.hekaplus.R.color.colorPrimary))
                        .setChannelId(CHANNEL_ID);
        Notification notification = mBuilder.build();
        // FLAG_NO_CLEAR also keeps the notification from being removed by a clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }


    /**
     * Reports whether a notification with id APP_NOTIFICATION is currently posted by this app.
     */
    public static boolean isNotificationVisible(Context context) {
        int id = APP_NOTIFICATION;
        boolean isActive = false;
        // getActiveNotifications is only available from Android M, so older releases take the
        // PendingIntent fallback.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for(StatusBarNotification sbn : mNotificationManager.getActiveNotifications()) {
                if(sbn.getId() == id) {
                    isActive = true;
                    break;
                }
            }
        } else {
            // FLAG_NO_CREATE makes getActivity return null instead of creating anything. So this
            // is true only if a matching PendingIntent for MainActivity with this request code
            // already exists.
            isActive = PendingIntent.getActivity(context, id,
                    new Intent(context, MainActivity.class),
                    PendingIntent.FLAG_NO_CREATE) != null;
        }
        return isActive;
    }



    @Override
    public void onDestroy() {
        // Cleared first, so isNotificationRunning reports false while teardown is still in
        // progress.
        running = false;
        unregisterReceiver(screenOnOffReceiver);
        unregisterReceiver(updateNotificationReceiver);

        LoggingManager.getInstance().log("NotificationService onDestroy");

        super.onDestroy();
    }

    public static boolean isNotificationRunning() {
        return running;
    }

    /**
     * Static, so callers need no service reference. The update only takes effect if the broadcast
     * reaches updateNotificationReceiver, which is registered only between onCreate and onDestroy.
     */
    public static void updateNotification() {
        Intent status = new Intent(ACTION_UPDATE_NOTIFICATION);
        BroadcastHelper.sendBroadcast(MyApplication.getInstance(), status);


    }

    public class LocalBinder extends Binder {
        public NotificationService getService() {
            return NotificationService.this;
        }
    }

    /**
     * Both screen events hand off to MyApplication.updateNotification. Any other action is
     * ignored.
     */
    private BroadcastReceiver screenOnOffReceiver  = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ACTION_PHONE_SCREEN_OFF)) {

                MyApplication.getInstance().updateNotification();

                LoggingManager.getInstance().log("ACTION_PHONE_SCREEN_OFF");
            } else if (intent.getAction().equals(
                    ACTION_PHONE_SCREEN_ON)) {

                MyApplication.getInstance().updateNotification();

                LoggingManager.getInstance().log("ACTION_PHONE_SCREEN_ON");
            }
        }
    };

    /**
     * A null default adapter, as on a device without Bluetooth, counts as disabled.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing or empty "Target" preference selects the generic search text; any stored value
     * selects the target-search text.
     */
    private String getStatusText() {
        if(TextUtils.isEmpty(PrefUtils.getString(getApplicationContext(), "Target", "")))
            return getString(com.braveto.hekaplus.R.string.ble_connect_status_search);
        else
            return getString(com.braveto.hekaplus.R.string.ble_connect_status_search_target);
    }
}
