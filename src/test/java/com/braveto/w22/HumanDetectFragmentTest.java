package com.braveto.w22;

import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubwatch.StubWatch;

/** An LX+ watch that was never calibrated opens the human-detect wizard after connecting. */
@RunWith(RobolectricTestRunner.class)
public class HumanDetectFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("FRAGTAG");
    }

    /** Settings → human detect on a connected LX+ watch: hand off, hand on, finish stores the calibration. */
    @Test
    public void wizardCalibratesOffAndOnTheHand() throws Exception {
        StubServerRule.loggedIn(StubServerRule.signIn());
        PrefUtils.setString(app, "version_firmware", "5130");
        PrefUtils.setString(app, "skin_calibration_mac", StubServerRule.MAC);
        MainActivity.isHumanDetect_direct = false; // as in a fresh process (the other test leaves it set)
        StubWatch w = StubServerRule.boundWatch("HeloLX+");
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_leftmenu_setting).performClick();
        waitFor(() -> a.findViewById(R.id.layout_setting_human_detect_calibration) != null);
        a.findViewById(R.id.layout_setting_human_detect_calibration).performClick();
        waitFor(() -> shown(a) instanceof HumanDetectFragment);
        final View v = shown(a).getView();
        // step 1 shows its own button only
        assertTrue(v.findViewById(R.id.next_1).isShown());
        assertFalse(v.findViewById(R.id.next_2).isShown());
        assertFalse(v.findViewById(R.id.next_3).isShown());

        w.handOn = false;
        v.findViewById(R.id.next_1).performClick();
        waitFor(() -> v.findViewById(R.id.layout_2).getVisibility() == View.VISIBLE);
        w.handOn = true;
        v.findViewById(R.id.next_2).performClick();
        waitFor(() -> v.findViewById(R.id.layout_3).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.next_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PrefUtils.getBoolean(app, "skin_calibration_finished", false));
        assertTrue(shown(a) instanceof com.braveto.w22.fragment.MySettingsFragment);
    }

    /** A connected LX+ watch never calibrated in this app (firmware known, none newer at the server) opens the wizard itself. */
    @Test
    public void uncalibratedWatchOpensTheWizardAfterConnecting() throws Exception {
        StubServerRule.loggedIn(StubServerRule.signIn());
        PrefUtils.setString(app, "version_firmware", "5130");
        com.braveto.helolx.GlobalData.FIRM_DIALOG_PROCESS = false; // as in a fresh process (a firmware dialog elsewhere leaves it set)
        StubServerRule.boundWatch("HeloLX+");
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(a) instanceof HumanDetectFragment);
    }
}
