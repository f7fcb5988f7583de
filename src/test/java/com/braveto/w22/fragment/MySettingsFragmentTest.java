/*
 * Drives MainActivity to the settings screen, opens the reset dialog, answers yes, and checks that
 * three stored preferences were cleared. The test seeds those preferences and signs in before
 * building the activity. It sets the shared connection flag only around the clicks.
 */
package com.braveto.w22.fragment;

import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.braveto.hekaplus.R;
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

@RunWith(RobolectricTestRunner.class)
public class MySettingsFragmentTest {

    /**
     * JUnit builds a new test object per test, so each test gets its own rule.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Scans the activity's fragments for the reset dialog; returning null until it is added lets
     * waitFor keep polling.
     */
    private static DialogFragment resetDialog(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MySettingsFragment.BPDialogFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** Settings → reset BP calibration → yes: the stored calibration the BP screen saved is forgotten. */
    @Test
    public void resetForgetsStoredCalibration() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        loggedIn(phoneUser("0039", "3471110017", "Walter"));
        // These three non-default values let the checks below tell whether the reset cleared them.
        PrefUtils.setString(c, "bp_measument_to_local", "120#80#5#3");
        PrefUtils.setString(c, "bp_measument_to_status", "TRUE");
        PrefUtils.setBoolean(c, "calibration_set", true);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_leftmenu_setting).performClick();
        waitFor(() -> a.findViewById(R.id.layout_reset_calibration) != null);
        // GlobalData.status_Connected is static, so the finally block puts it back to false and it
        // cannot leak into other tests in the same run.
        GlobalData.status_Connected = true;
        try {
            a.findViewById(R.id.layout_reset_calibration).performClick();
            // The dialog fragment is added before its Dialog exists, so both are checked before
            // reaching into its views.
            waitFor(() -> resetDialog(a) != null && resetDialog(a).getDialog() != null);
            resetDialog(a).getDialog().findViewById(R.id.bt_yes).performClick();
        } finally {
            GlobalData.status_Connected = false;
        }
        // The default is true, so a missing key fails too; the key must be stored as false.
        assertFalse(PrefUtils.getBoolean(c, "calibration_set", true));
        // The default is "", so this passes whether the key was removed or set to empty.
        assertEquals("", PrefUtils.getString(c, "bp_measument_to_local", ""));
        assertEquals("", PrefUtils.getString(c, "bp_measument_to_status", ""));
    }
}
