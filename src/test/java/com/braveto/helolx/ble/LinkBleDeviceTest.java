/*
 * Drives the app's watch link against a StubWatch under Robolectric. Each test first resets the
 * link and its global state through StubServerRule.watch or boundWatch. It then lets the watch
 * advertise and runs the main looper so the connection callbacks and broadcasts land before the
 * asserts. The tests cover binding through MainActivity's dialog, refusing that dialog, HR and BP
 * replies arriving as broadcasts, and commands sent while there is no link.
 */
package com.braveto.helolx.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.braveto.helolx.GlobalData;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubwatch.StubWatch;

/** The watch link against the watch stand-in: connecting, binding, a measurement reply, no link. */
@RunWith(RobolectricTestRunner.class)
public class LinkBleDeviceTest {

    /**
     * Before each test the rule points the app's server_url preference at the shared local server.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a receiver on the application for the given actions and returns a list that fills
     * with each matching action, in arrival order.
     */
    private List<String> record(String... actions) {
        final List<String> seen = new ArrayList<String>();
        IntentFilter f = new IntentFilter();
        for (String a : actions) {
            f.addAction(a);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                seen.add(i.getAction());
            }
        }, f);
        return seen;
    }

    @Test
    public void mainActivityFindsTheWatchAndTheBindDialogBindsIt() {
        StubWatch w = StubServerRule.watch();
        List<String> seen = record("com.braveto.w22.ACTION_GATT_CONNING", "com.braveto.w22.SHOW_BIND_DIALOG",
                "com.braveto.w22.ACTION_GATTS_CONN_SUCCES");
        // setup() takes the activity through create, start and resume; no Target preference is set
        // yet, so the advertised watch is not bound and the app asks through the dialog fragment
        // tagged "dialog".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        w.advertise();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(GlobalData.status_Connected);
        assertEquals(StubServerRule.MAC, GlobalData.TOP_MAC);
        assertEquals("HeloLX", GlobalData.GET_BLE_NAME);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        // Yes in the bind dialog stores the watch's MAC under the Target preference, which is
        // checked below.
        dialog.getDialog().findViewById(com.braveto.hekaplus.R.id.tv_dialog_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(StubServerRule.MAC, PrefUtils.getString(app, "Target", ""));
        assertTrue(seen.contains("com.braveto.w22.ACTION_GATTS_CONN_SUCCES"));
        // Connecting is announced before the bind dialog and the success broadcast, so it must be
        // the first action recorded.
        assertEquals("com.braveto.w22.ACTION_GATT_CONNING", seen.get(0));
        assertTrue(seen.contains("com.braveto.w22.SHOW_BIND_DIALOG"));
    }

    @Test
    public void noInTheBindDialogReachesTheWatch() {
        StubWatch w = StubServerRule.watch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        w.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getDialog().findViewById(com.braveto.hekaplus.R.id.tv_dialog_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // w.received holds the frames the watch was sent; the check passes if any one of them
        // matches, whatever its position.
        assertTrue(w.received.stream().anyMatch(f -> f[3] == 0x13 && f[5] == 0)); // the refusal
        // After the refusal the watch is disconnected and nothing is stored, so Target falls back
        // to the default "".
        assertFalse(w.isConnected());
        assertEquals("", PrefUtils.getString(app, "Target", ""));
    }

    @Test
    public void measurementRepliesReachTheirScreensBroadcastsInTheReadersFormat() {
        // boundWatch has already scanned, advertised and idled, so the link is up before the
        // receiver is registered.
        StubWatch w = StubServerRule.boundWatch();
        final List<String> values = new ArrayList<String>();
        IntentFilter f = new IntentFilter("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
        f.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Each broadcast carries its value as a string extra keyed by its own action name.
                values.add(i.getStringExtra(i.getAction()));
            }
        }, f);
        w.hr = 75;
        w.sys = 131;
        w.dia = 82;

        // Both commands return 1 while a link exists; measureBp is even handed a null Context.
        assertEquals(1, WriteToDevice.measureHr(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, WriteToDevice.measureBp(null));
        shadowOf(Looper.getMainLooper()).idle();

        // HR arrives in decimal, while the BP reply gives systolic and diastolic as two hex bytes:
        // 131 is 0x83 and 82 is 0x52, which makes "83 52".
        assertEquals(java.util.Arrays.asList("75", "83 52"), values);
    }

    @Test
    public void commandsWithoutALinkReturnMinusOne() {
        // The link is reset but the watch never advertises, so no connection exists; the calls
        // return -1, or false for the step measurement.
        StubServerRule.watch();

        assertEquals(-1, WriteToDevice.measureHr(null));
        assertEquals(-1, WriteToDevice.UpdateNewTime(app));
        assertEquals(false, WriteToDevice.dynamicStepsHeartRateMeasure(app, 1));
    }
}
