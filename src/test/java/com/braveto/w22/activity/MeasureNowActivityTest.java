package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubwatch.StubWatch;

/** "Measure now" from a report: the UV screen in MeasureNowActivity shows the watch's UV index and uploads it. */
@RunWith(RobolectricTestRunner.class)
public class MeasureNowActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void uvMeasuredNowReachesTheScreenAndTheServer() throws Exception {
        String user = StubServerRule.signIn();
        StubWatch w = StubServerRule.boundWatch("HeloLX+");
        w.uv = 6;
        // as UvChartFragment's button: the command, then the screen (measure_flag 6)
        WriteToDevice.getUvMeasure(RuntimeEnvironment.getApplication());
        MeasureNowActivity now = Robolectric.buildActivity(MeasureNowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeasureNowActivity.class).putExtra("measure_flag", 6)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the watch's answer comes once the screen is up
        WriteToDevice.getUvMeasure(now);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment uv = now.getSupportFragmentManager().findFragmentById(R.id.measure_framelayout);
        assertEquals("6", ((TextView) uv.getView().findViewById(R.id.lastmeasurement_value)).getText().toString());
        uv.getView().findViewById(R.id.uv_buttonConfirmStore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment d : now.getSupportFragmentManager().getFragments()) {
            if (d instanceof RateStarDialogFragment) {
                ((DialogFragment) d).getDialog().findViewById(R.id.tv_rate_star_confirm).performClick();
            }
        }
        StubServerRule.waitFor(() -> !StubServerRule.server().values(user, "UV").isEmpty());
        assertEquals("6", StubServerRule.server().values(user, "UV").get(0));
    }
}
