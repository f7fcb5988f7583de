/*
 * Drives MainActivity from the left-menu plan entry to the plan fragment, confirms the picker's
 * starting choice, then checks the last frame the stub watch received and that the picker closed.
 * Sign-in and watch binding happen before the activity is built, and each later step waits for the
 * UI the previous click produced.
 */
package com.braveto.w22.fragment;

import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubwatch.StubWatch;

@RunWith(RobolectricTestRunner.class)
public class MyPlanFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Left menu → health plan → pick → confirm: the plan's minutes go to the watch's plan characteristic and are kept. */
    @Test
    public void planMinutesGoToTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServerRule.loggedIn(StubServerRule.signIn());
        StubWatch w = StubServerRule.boundWatch();
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_leftmenu_plan).performClick();
        // The fragment appears asynchronously, so this polls until the tag holds a MyPlanFragment;
        // reading it earlier could give null or another fragment.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("FRAGTAG") instanceof MyPlanFragment);
        Fragment plan = a.getSupportFragmentManager().findFragmentByTag("FRAGTAG");
        plan.getView().findViewById(R.id.tvClickhere).performClick();
        // The latest popup is read right after the click that opened it, so it is that picker.
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        // Confirms whatever value the picker starts on; nothing is changed first.
        picker.getContentView().findViewById(R.id.btn_selectweight_success).performClick();
        // Runs queued main-looper work so the effects of the confirm click finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the newest frame is checked, and an empty list makes this throw.
        byte[] sent = w.received.get(w.received.size() - 1);
        // Compared as Arrays.toString text, so bytes show signed, as in -101.
        assertEquals("[18, 52, 11, 23, 1, 120, -101, 0, 0, 0, 67, 33]", Arrays.toString(sent));
        assertTrue(!picker.isShowing());
    }
}
