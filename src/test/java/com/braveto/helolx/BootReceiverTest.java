/*
 * Robolectric tests of the app's background watch handling against a stub server and a stub watch.
 * One test sends the boot broadcast and checks that the app registers its receivers, scans, binds
 * the status service and starts a daemon. That daemon schedules an alarm aimed back at
 * BootReceiver. The other test opens the dashboard and takes the watch out of range, firing the
 * daemon's alarm by hand. It checks that the not-found popup appears and that the watch is
 * reconnected once it advertises again.
 */
package com.braveto.helolx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.fragment.DeviceStatusHeader;
import com.braveto.w22.utils.PrefUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import stubwatch.StubWatch;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /**
     * Runs the stub server around each test.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void tearDown() {
        // Resets the shared application object so flags set in one test do not leak into the next.
        MyApplication.getInstance().reset();
    }

    /** Boot → receivers registered, watch scan, status service bound, daemon whose alarm brings the receiver back. */
    @Test
    public void bootStartsScanDaemonAndStatusService() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts from a reset application state before the boot broadcast.
        MyApplication.getInstance().reset();
        // Stores a watch address under the "Target" key.
        PrefUtils.setString(app, "Target", "AA:BB:CC:DD:EE:FF");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).clearStartedServices(); // the daemon the app's own start asked for

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receivers and any work they posted before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // A registered receiver for this action shows that boot registered the app's receivers.
        assertFalse(shadowOf(app).getReceiversForIntent(
                new Intent("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA")).isEmpty());
        assertTrue(GlobalData.status_Scanning);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // Since the started-service list was cleared before the broadcast, this is the service
        // that boot started.
        Intent daemon = shadowOf(app).getNextStartedService();
        assertEquals(DaemonServer.class.getName(),
                app.getPackageManager().resolveService(daemon, 0).serviceInfo.name);
        // Only creating the service makes it schedule the alarm read below.
        Robolectric.buildService(DaemonServer.class, daemon).create();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm's PendingIntent is unwrapped to the intent it would deliver.
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BootReceiver.class.getName(), tick.getComponent().getClassName());
        assertEquals("com.example.clock", tick.getAction());
    }

    /**
     * After a normal start, the dashboard open: the watch away for 45 s brings the not-found popup, and the daemon keeps
     * scanning; back, the watch is found and reconnected, the popup goes and the header names the watch.
     */
    @Test
    public void afterANormalStartTheDaemonFindsTheWatchAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing clears the started services here, so this is the daemon requested by the app's
        // own start.
        Intent daemon = shadowOf(app).getNextStartedService();
        assertEquals(DaemonServer.class.getName(), app.getPackageManager().resolveService(daemon, 0).serviceInfo.name);
        // Signs in on the stub server and stores that login in the app.
        StubServerRule.loggedIn(StubServerRule.signIn());
        // Marks skin calibration as finished.
        PrefUtils.setBoolean(app, "skin_calibration_finished", true);
        StubWatch w = StubServerRule.watch();
        MainActivity main = StubServerRule.startedWith(w).get();
        assertEquals("Device LX", deviceName(main));
        Robolectric.buildService(DaemonServer.class, daemon).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));

        // The watch stops advertising and drops its connection.
        w.goAway();
        boolean popup = false;
        // Nine rounds of 5 s (s = 0, 5, ..., 40) cover the 45 s away. Each round advances the
        // clock and fires the daemon's next alarm by hand.
        for (int s = 0; s < 45; s += 5) { // the daemon's alarm, every 5 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            // The |= keeps a popup seen in any round, even if a later round no longer shows it.
            popup |= main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MainActivity.PairedDeviceNotFoundFragment;
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The watch advertises again; the idle after it lets the scan find it and reconnect.
        w.advertise();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(popup);
        assertTrue(w.isConnected());
        assertTrue(GlobalData.status_Connected);
        // The popup has been taken down after reconnection.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertFalse(MyApplication.getInstance().ignoreScanning); // the popup's reset: it may come again
        assertEquals("Device LX", deviceName(main));
    }

    /** The watch's name in the header of the dashboard now shown. */
    private static String deviceName(MainActivity main) {
        View header = null;
        // Scans the fragments inside the dashboard's content fragment. If more than one
        // DeviceStatusHeader is present, the last one wins.
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout).getChildFragmentManager().getFragments()) {
            header = f instanceof DeviceStatusHeader ? f.getView() : header;
        }
        return ((TextView) header.findViewById(R.id.device_name)).getText().toString();
    }
}
