package com.braveto.helolx.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubwatch.StubWatch;

/** The firmware update: offered on link-up, the server's newer version is downloaded and sent to the watch, which installs it; the dialog then closes. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceHelperTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aNewerFirmwareIsOfferedOnLinkUpAndInstalledOnTheWatch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServerRule.signIn();
        StubWatch w = StubServerRule.watch();
        w.firmware = 5000;
        // the bound watch connects; the link asks its battery, then binding sets its clock, whose reply brings the version
        StubServerRule.startedWith(w);
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.btnDownload).performClick();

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
        assertFalse(progress.isShowing());
    }
}
