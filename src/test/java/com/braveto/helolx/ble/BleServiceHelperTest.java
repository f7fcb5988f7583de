package com.braveto.helolx.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        StubWatch w = StubServerRule.boundWatch();
        w.firmware = 5000;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BleServiceHelper.heartPackage(main);
        shadowOf(Looper.getMainLooper()).idle();
        // the check runs at most every 30 s per process; an earlier test may have run one
        java.lang.reflect.Field last = BleServiceHelper.class.getDeclaredField("last_update_check_time");
        last.setAccessible(true);
        last.setLong(null, 0);

        // setting the clock (as binding does) brings the watch's firmware version, which MainActivity checks
        WriteToDevice.UpdateNewTime(main);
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
