/*
 * Drives the LX skin calibration flow through MainActivity against a StubWatch and the
 * StubServerRule server. connectedLx signs in, stores the firmware version, the calibration MAC
 * and an unfinished flag, then binds the watch; startMeasuring walks from the settings row to the
 * measurement screen. Each test then lets 41 s of looper time pass and checks which screen or
 * dialog appears and whether the finished flag was stored. The failing case takes away hand
 * contact to force the failed dialog, scans the frames the watch received, then restores contact
 * and measures again.
 */
package com.braveto.w22.fragment;

import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.PrefUtils;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubwatch.StubWatch;

/** Skin calibration on an LX (not LX+) watch, from the settings row. */
@RunWith(RobolectricTestRunner.class)
public class LXSkinCalibrationFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The Robolectric application, whose preferences the app under test reads and whose values
     * these tests set and check.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static Fragment shown(MainActivity a) {
        // The main content fragment, found by the tag the flow's screens are added under; null
        // until one is added.
        return a.getSupportFragmentManager().findFragmentByTag("FRAGTAG");
    }

    /** Opens settings → human detect → next on a connected LX watch; returns the activity in the 40 s measurement. */
    private MainActivity startMeasuring(StubWatch w) throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_leftmenu_setting).performClick();
        waitFor(() -> a.findViewById(R.id.layout_setting_human_detect_calibration) != null);
        a.findViewById(R.id.layout_setting_human_detect_calibration).performClick();
        waitFor(() -> shown(a) instanceof LXSkinCalibrationFragment);
        shown(a).getView().findViewById(R.id.next).performClick();
        waitFor(() -> shown(a) instanceof LXSkinCalibrationMeasurementFragment);
        return a;
    }

    private StubWatch connectedLx() throws Exception {
        StubServerRule.loggedIn(StubServerRule.signIn());
        // Firmware, target MAC and an unfinished flag are stored before the activity is built, so
        // they are in place when it starts; the final asserts expect the flag to go from false to
        // true.
        PrefUtils.setString(app, "version_firmware", "5110");
        PrefUtils.setString(app, "skin_calibration_mac", StubServerRule.MAC);
        PrefUtils.setBoolean(app, "skin_calibration_finished", false);
        return StubServerRule.boundWatch("HeloLX");
    }

    @Test
    public void heartRateFromTheWatchCompletesTheCalibration() throws Exception {
        final MainActivity a = startMeasuring(connectedLx());
        // 41 s of looper time runs past the 40 s measurement window, so its timer fires and the
        // result screen follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        waitFor(() -> shown(a) instanceof LXSkinCalibrationSuccessFragment);
        assertTrue(PrefUtils.getBoolean(app, "skin_calibration_finished", false));
    }

    /** No heart rate in 40 s → failed dialog; "no" turns air detection off on the watch, then the check dialog measures again. */
    @Test
    public void noHeartRateShowsTheFailedDialogAndItsRetry() throws Exception {
        StubWatch w = connectedLx();
        // Without hand contact the watch sends no heart rate, so the 40 s run ends in the failed
        // dialog.
        w.handOn = false;
        final MainActivity a = startMeasuring(w);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("CALIB_FAILED") != null);
        assertFalse(PrefUtils.getBoolean(app, "skin_calibration_finished", false));
        DialogFragment failed = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CALIB_FAILED");
        // Cleared so that only frames sent after the "no" click are scanned.
        w.received.clear();
        failed.getDialog().findViewById(R.id.btn_no).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("CALIB_CHECK_AGAIN") != null);
        boolean airOff = false;
        for (byte[] f : w.received) {
            // A frame at least six bytes long whose fourth byte is 0x1A and sixth byte is 0 counts
            // as the air-detection-off command; the length check keeps both indexes in range.
            airOff |= f.length > 5 && f[3] == 0x1A && f[5] == 0;
        }
        assertTrue(airOff);

        // Contact is restored before confirming, so the repeated measurement gets a heart rate and
        // can succeed.
        w.handOn = true;
        DialogFragment check = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CALIB_CHECK_AGAIN");
        check.getDialog().findViewById(R.id.btn_skin_check_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        waitFor(() -> shown(a) instanceof LXSkinCalibrationSuccessFragment);
        assertTrue(PrefUtils.getBoolean(app, "skin_calibration_finished", false));
    }
}
