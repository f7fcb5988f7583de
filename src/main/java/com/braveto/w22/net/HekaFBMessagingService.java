/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is forwarded to the server through
 * HttpCommonUtil when a user id is stored, and an incoming message is shown as a high-priority
 * status-bar notification. onMessageReceived drops a message whose id equals the previous one,
 * reads title and message from the data payload, and posts showWeCareNotification to the main
 * thread after 1500 ms. showWeCareNotification records the message in NotificationDBHelper and
 * builds the notification with a broadcast PendingIntent. On Android O and later it first calls
 * setupChannels, which relies on the notificationManager field set just before that call.
 */
package com.braveto.w22.net;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.db.NotificationDBHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.NotificationHelper;
import com.braveto.w22.utils.PrefUtils;

/**
 * Service class for receiving FCM messages
 */
public class HekaFBMessagingService extends FirebaseMessagingService {

    /**
     * Assigned in showWeCareNotification right before setupChannels reads it; it is null until the
     * first notification.
     */
    private NotificationManager notificationManager;


    private final String TAG = "Firebase_Heka";
    /**
     * Id of the last accepted message. Only the immediately preceding id is compared, so a repeat
     * that arrives after a different message is shown again.
     */
    String lastMessageId = "";

    @Override
    public void onNewToken(String token) {

        Log.i(TAG, "Token  " + token);


        // With no stored user id, the token is not sent anywhere here.
        String userId = PrefUtils.getString(HekaFBMessagingService.this, "User_Info_UserId", "");


        if (!userId.equals("")) {
            HttpCommonUtil.sendFcmToken(HekaFBMessagingService.this, token, userId);
        }

    }

    /**
     * Synchronized so the check and the update of lastMessageId happen together when deliveries
     * overlap.
     */
    @Override
    public synchronized void onMessageReceived(RemoteMessage remoteMessage) {

        Log.i(TAG, "onMessageReceived");

        if (remoteMessage != null && (remoteMessage.getData() != null || remoteMessage.getNotification() != null)) {


            if (!TextUtils.isEmpty(lastMessageId) && lastMessageId.equals(remoteMessage.getMessageId())) {
                LoggingManager.getFcmInstance().log("onMessageReceived ignoring same as last message " + remoteMessage.getMessageId());
                return;
            }

            lastMessageId = remoteMessage.getMessageId();

            LoggingManager.getFcmInstance().log("onMessageReceived " + remoteMessage.getMessageId());

            String userId = PrefUtils.getString(HekaFBMessagingService.this, "User_Info_UserId", "");

            // Messages that arrive while no user id is stored are logged above but never shown.
            if (!userId.equals("")) {

                final String title = remoteMessage.getData().get("title");

                final String message = remoteMessage.getData().get("message");

                // Display runs on the application's main-thread handler after a 1500 ms delay,
                // with title and message captured as finals for the Runnable.
                MyApplication.getInstance().mainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        showWeCareNotification(title, message);

                    }
                }, 1500);
            }


        }
    }


    /**
     * Show wecare message in the status bar.
     *
     * @param title   header text to show
     * @param message body text to show
     */
    private void showWeCareNotification(String title, String message) {


        // The message is stored with code 8 before the notification is built.
        NotificationDBHelper.getInstance()
                .insertNotifications(message, 8);


        Intent intent = new Intent();
        intent.setAction("action_wecare_show_ui");

        // Tapping the notification sends a broadcast with action action_wecare_show_ui. Request
        // code 1 with FLAG_UPDATE_CURRENT makes each new notification update the same
        // PendingIntent instead of adding another.
        PendingIntent contentIntent =
                PendingIntent.getBroadcast(MyApplication.getInstance(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        String CHANNEL_ID = "admin_channel";

        // A fixed id means each new notification replaces the one already shown rather than
        // stacking.
        int notificationId = 212;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyApplication.getInstance(), CHANNEL_ID)
                .setSmallIcon(NotificationHelper.getIcon(R.drawable.leftabar_we_care,R.drawable.ic_notif_we_care)) // notification icon
                .setContentTitle(title) // title for notification
                .setContentText(message)// message for notification
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.colorPrimary))
                .setContentIntent(contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager = mNotificationManager;
        // Notification channels exist only from Android O, so older versions skip setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setupChannels();

        mNotificationManager.notify(notificationId, mBuilder.build());

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels() {
        CharSequence adminChannelName = getString(R.string.notifications_admin_channel_name);
        String adminChannelDescription = getString(R.string.notifications_admin_channel_description);

        String adminChannelId = getString(R.string.notifications_admin_channel_id);

        NotificationChannel adminChannel;
        // High importance with red lights and vibration; the channel's name, description and id
        // come from string resources.
        adminChannel = new NotificationChannel(adminChannelId, adminChannelName, NotificationManager.IMPORTANCE_HIGH);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        if (notificationManager != null) {

            notificationManager.createNotificationChannel(adminChannel);
        }
    }


}
