/*
 * Follows the UV "measure now" path end to end. A watch from StubServerRule reports UV 6, and
 * NewReportActivity's UV trend opens MeasureNowActivity. That screen shows the reading, and
 * confirming stores it until the server holds that value for the signed-in user.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubwatch.StubWatch;

/** "Measure now" on the UV report: the UV screen in MeasureNowActivity shows the watch's UV index and uploads it. */
@RunWith(RobolectricTestRunner.class)
public class MeasureNowActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void uvMeasuredNowReachesTheScreenAndTheServer() throws Exception {
        String user = StubServerRule.signIn();
        StubWatch w = StubServerRule.boundWatch("HeloLX+");
        // This is the value the watch reports when measured; the screen and the server are both
        // checked against it as the text "6".
        w.uv = 6;
        NewReportActivity report = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_UVTREND", true)).setup().get();
        report.findViewById(R.id.btn_measurenow_uv).performClick();
        // Robolectric only records the intent the report started, so the measure screen is built
        // from that intent here.
        MeasureNowActivity now = Robolectric.buildActivity(MeasureNowActivity.class,
                shadowOf(report).getNextStartedActivity()).setup().get();
        // Advances the main looper's clock by 21 s, so tasks posted with delays up to then run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));

        Fragment uv = now.getSupportFragmentManager().findFragmentById(R.id.measure_framelayout);
        assertEquals("6", ((TextView) uv.getView().findViewById(R.id.lastmeasurement_value)).getText().toString());
        uv.getView().findViewById(R.id.uv_buttonConfirmStore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If confirming opens the star rating dialog, its confirm button is pressed too; with no
        // such dialog the loop does nothing.
        for (Fragment d : now.getSupportFragmentManager().getFragments()) {
            if (d instanceof RateStarDialogFragment) {
                ((DialogFragment) d).getDialog().findViewById(R.id.tv_rate_star_confirm).performClick();
            }
        }
        // The upload runs off the main thread, so the server is polled until its UV list for this
        // user is not empty.
        StubServerRule.waitFor(() -> !StubServerRule.server().values(user, "UV").isEmpty());
        assertEquals("6", StubServerRule.server().values(user, "UV").get(0));
    }
}
