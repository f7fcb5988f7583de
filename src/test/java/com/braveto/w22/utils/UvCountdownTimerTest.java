/*
 * Drives a UvCountdownTimer through Robolectric's ShadowCountDownTimer, firing onFinish by hand
 * under each UV mode pref, and checks whether the timer started itself again.
 */
package com.braveto.w22.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCountDownTimer;

import android.support.v4.app.FragmentActivity;

import com.braveto.helolx.MyApplication;

/** The dashboard's UV timer asks again every 10 s while the UV mode is "Automatic", and stops in "Manual". */
@RunWith(RobolectricTestRunner.class)
public class UvCountdownTimerTest {

    @Test
    public void restartsOnlyInAutomaticMode() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        UvCountdownTimer timer = new UvCountdownTimer(activity);
        ShadowCountDownTimer shadow = shadowOf(timer);

        PrefUtils.setString(MyApplication.getInstance(), "UVMeasurementType", "Automatic");
        timer.start();
        // cancel clears the shadow's started flag, so a true hasStarted afterwards can only come
        // from onFinish starting the timer again.
        timer.cancel();
        // Calls onFinish at once instead of waiting out the countdown.
        shadow.invokeFinish();
        assertTrue(shadow.hasStarted());

        // The mode is read when onFinish runs, so changing the pref here is enough to change the
        // outcome.
        PrefUtils.setString(MyApplication.getInstance(), "UVMeasurementType", "Manual");
        timer.cancel();
        shadow.invokeFinish();
        assertFalse(shadow.hasStarted());
    }
}
