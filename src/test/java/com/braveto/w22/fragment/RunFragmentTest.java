/*
 * Drives the run session. A signed-in user with a stub watch opens the play row, then clicks
 * start, pause, resume and stop while the watch's heart rate and step count change between clicks.
 * The helpers click and text act on the field f, which must hold the RunFragment before they are
 * used. click also idles the main looper so each click's effects are visible. The test ends by
 * saving in the stop dialog and polling the stub server for the stored step count.
 */
package com.braveto.w22.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubwatch.StubWatch;

/** The run session opened from the left menu's play row: live heart rate and steps from the watch, then saved. */
@RunWith(RobolectricTestRunner.class)
public class RunFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private Fragment f;

    private void click(int id) {
        f.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void startPauseResumeStopAndSave() throws Exception {
        String user = StubServerRule.signIn();
        StubWatch w = StubServerRule.watch();
        // These are the values the stub watch reports. The step count at start becomes the
        // baseline.
        w.hr = 88;
        w.steps = 1000;
        MainActivity main = StubServerRule.startedWith(w).get();
        main.findViewById(R.id.layout_leftmenu_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        f = main.getSupportFragmentManager().findFragmentByTag("FRAGTAG");
        assertTrue(f instanceof RunFragment);

        click(R.id.start);
        assertTrue(GlobalData.isDynamic);
        // The live heart rate 88 appears in this text view.
        assertEquals("88", text(R.id.tv_detail_steps_kll_day1));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.tv_detail_steps_kll_day1).getVisibility());
        assertEquals("0", text(R.id.tv_detail_stepstotal)); // the first count is the baseline

        click(R.id.pause);
        assertFalse(GlobalData.isDynamic);
        // Changed while paused, so on resume the screen shows 1150 − 1000 = 150 steps.
        w.steps = 1150;
        click(R.id.pause); // resume
        assertEquals("150", text(R.id.tv_detail_stepstotal));
        assertEquals("114", text(R.id.tv_detail_steps_distance)); // 150 * 0.762 m

        click(R.id.stop);
        assertFalse(GlobalData.isDynamic);
        // Stopping shows a dialog fragment tagged dialog that holds the save button.
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        d.getDialog().findViewById(R.id.tv_dialog_save).performClick();
        // Saving happens in the background, so the server's Steps values are polled until one
        // exists. The first value must be the 150 session steps.
        StubServerRule.waitFor(() -> !StubServerRule.server().values(user, "Steps").isEmpty());
        assertEquals("150", StubServerRule.server().values(user, "Steps").get(0));
    }
}
