package com.braveto.helolx.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubwatch.StubWatch;

/** The firmware update: the server's newer version is downloaded and sent to the watch, which installs it. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceHelperTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aNewerFirmwareIsDownloadedAndInstalledOnTheWatch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServerRule.signIn();
        StubWatch w = StubServerRule.watch();
        w.firmware = 5000;
        // the bound watch connects; binding sets its clock, whose reply brings the firmware version (the battery comes 0.5 s later)
        ActivityController<MainActivity> main = StubServerRule.startedWith(w);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.pause().resume(); // back in the app, MainActivity checks the watch's version with the battery known
        shadowOf(Looper.getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.btnDownload).performClick();

        long end = System.currentTimeMillis() + 10000;
        while (w.firmware != 5100 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(5100, w.firmware);
        assertEquals(50, w.otaBytes);
    }
}
