/*
 * Drives MainActivity's home screen under Robolectric for a signed-in phone user created through
 * StubServerRule. One test clicks each bottom tab and waits for the matching fragment to appear in
 * the content container, which the content helper reads. The other test enables the GPS provider
 * on the shadow LocationManager and broadcasts the providers-changed action. It then checks which
 * drawable the location icon was built from.
 */
package com.braveto.w22.activity;

import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.fragment.wecare.WeCareMainFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home: the bottom tabs switch the page; switching location on is noticed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHomeTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void bottomTabsSwitchThePage() throws Exception {
        // The user must exist and be marked signed in before the activity is built, because setup
        // runs the activity's creation with that state.
        loggedIn(phoneUser("0039", "3471110031", "Tina"));
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        a.findViewById(R.id.main_content_measure).performClick();
        // Polls instead of asserting at once, since a tab click may commit its fragment change
        // after the click returns.
        waitFor(() -> content(a) instanceof MyMesureFragment);

        a.findViewById(R.id.main_content_wrcare).performClick();
        waitFor(() -> content(a) instanceof WeCareMainFragment);

        a.findViewById(R.id.main_content_db).performClick();
        waitFor(() -> content(a) instanceof NewMainContentFramgment);
        // Back on the dashboard tab, the container itself must be on screen, not just hold the
        // fragment.
        assertTrue(a.findViewById(R.id.contentmain_framelayout).isShown());
    }

    @Test
    public void switchingLocationOnIsNoticed() throws Exception {
        loggedIn(phoneUser("0039", "3471110032", "Ugo"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // The shadow only records the provider state; the broadcast below is what tells the
        // activity.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        a.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Runs the receiver work the broadcast queued on the main looper before the icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = (ImageView) a.findViewById(R.id.mactivity_activity_second_title_icon_location);
        assertEquals(R.drawable.pin66, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Returns whatever fragment sits in the main content container, or null before one is added.
     */
    private static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
    }
}
