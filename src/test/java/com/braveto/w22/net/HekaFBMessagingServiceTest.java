/*
 * Tests HekaFBMessagingService's two entry points, onNewToken and onMessageReceived, each called
 * on a service built and created by Robolectric. A new push token must be saved under fcm_token
 * and registered for the signed-in user at the stub server. A data message titled WeCare must post
 * notification 212 on an existing channel and add a row to the notification database.
 */
package com.braveto.w22.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.braveto.testing.StubServerRule;
import com.braveto.w22.db.NotificationDBHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.NotificationModel;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HekaFBMessagingServiceTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** A new push token of a signed-in user is registered at the server and remembered. */
    @Test
    public void newTokenIsRegisteredAtTheServer() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String user = StubServerRule.signIn();
        // The token is built from the user id, so it can be matched to that user at the server.
        final String token = "token-" + user;

        Robolectric.buildService(HekaFBMessagingService.class).create().get().onNewToken(token);

        // Waits until the token is saved locally, then checks that the server holds the same token
        // for this user.
        StubServerRule.waitFor(() -> token.equals(PrefUtils.getString(app, "fcm_token", "")));
        assertEquals(token, StubServerRule.server().pushToken(user));
    }

    /** A WeCare message is kept in the notification list and alerts on a channel that exists. */
    @Test
    public void weCareMessageIsListedAndAlerts() {
        Application app = RuntimeEnvironment.getApplication();
        // A user id is stored before the message arrives.
        PrefUtils.setString(app, "User_Info_UserId", "10001");
        Map<String, String> data = new HashMap<>();
        data.put("title", "WeCare");
        data.put("message", "Ann measured her heart rate");

        Robolectric.buildService(HekaFBMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("m-1", data));
        // Advances the main looper by 1.5 s of simulated time, so work posted with a delay runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(212);
        assertEquals("Ann measured her heart rate", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // On Android 8 and later a notification posted to a channel that does not exist is not
        // shown, so the channel must have been created.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        List<NotificationModel> list = NotificationDBHelper.getInstance().loadNotifications();
        // The newest stored row carries the message text and type 8.
        assertEquals("Ann measured her heart rate", list.get(0).content);
        assertEquals(8, list.get(0).type);
    }
}
