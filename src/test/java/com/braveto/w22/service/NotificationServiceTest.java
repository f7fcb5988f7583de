/*
 * Checks the foreground notification NotificationService posts when it is created, and how the
 * static updateNotification refreshes it. The link state comes from static flags in GlobalData.
 * The test sets those flags before each step, and tearDown resets the connected flag so later
 * tests start disconnected.
 */
package com.braveto.w22.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @After
    public void tearDown() {
        GlobalData.status_Connected = false;
    }

    /** The foreground notification tells the link state (a tap signs in first) and follows it when the app asks for an update. */
    @Test
    public void foregroundNotificationFollowsTheLinkState() {
        Application app = RuntimeEnvironment.getApplication();
        // Not connected, not scanning and with Bluetooth on is the case expected to read
        // Disconnected.
        GlobalData.status_Connected = false;
        GlobalData.status_Scanning = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        assertEquals(NotificationService.APP_NOTIFICATION, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Disconnected", text(shadowOf(service).getLastForegroundNotification()));
        // The notification's PendingIntent is unwrapped through its shadow to check that a tap
        // opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent)
                .getSavedIntent().getComponent().getClassName());

        GlobalData.status_Connected = true;
        NotificationService.updateNotification();
        // The main looper is idled before the notification manager is read, so any update work
        // posted to the main thread has finished.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.ble_connect_status_connected),
                text(shadowOf(nm).getNotification(NotificationService.APP_NOTIFICATION)));
    }

    /**
     * String.valueOf turns a missing text into the string null, so a failed check shows up as an
     * assertion message instead of a NullPointerException.
     */
    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
