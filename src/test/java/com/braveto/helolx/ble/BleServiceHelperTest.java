package com.braveto.helolx.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubwatch.StubWatch;

/**
 * The firmware update: offered once at each link-up, the server's newer version is downloaded and sent to the watch,
 * which installs it; the dialog then closes, and the installed version is not offered.
 */
@RunWith(RobolectricTestRunner.class)
public class BleServiceHelperTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aNewerFirmwareIsOfferedOnceAtEachLinkUpAndNotAfterItsInstall() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServerRule.signIn();
        StubWatch w = StubServerRule.watch();
        w.firmware = 5000;
        // the bound watch, without skin calibration, connects: the link asks its battery and version before the bind
        StubServerRule.startedWith(w);
        assertEquals(1, offers().size());
        offers().get(0).findViewById(R.id.btnLater).performClick();

        // away, and back after the 30 s between checks (on the wall clock the check reads): one offer again
        w.goAway();
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(BleServiceHelper.class, "last_update_check_time", System.currentTimeMillis() - 35000);
        w.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, offers().size());
        offers().get(0).findViewById(R.id.btnDownload).performClick();

        long end = System.currentTimeMillis() + 10000;
        while (w.firmware != 5100 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(5100, w.firmware);
        assertEquals(50, w.otaBytes);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        View done = progress.findViewById(R.id.bt_firmware_upgrade_complete);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals(0, offers().size()); // the dialog's Yes checks the installed version
    }

    /** The firmware offers on the screen now. */
    private static List<Dialog> offers() {
        List<Dialog> shown = new ArrayList<Dialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btnDownload) != null) {
                shown.add(d);
            }
        }
        return shown;
    }
}
