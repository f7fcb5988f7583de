package com.braveto.w22.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.PrefUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubwatch.StubWatch;

/** The dashboard's watch header follows the link and the watch's battery replies. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusHeaderTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Lets the app's clock run (its delayed battery requests) until the condition holds, 20 s of app time at most. */
    private static boolean within20s(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return c.call();
    }

    /** The header on the dashboard now shown (the app builds a new dashboard when the watch comes back). */
    private static View header(MainActivity a) {
        View header = null;
        for (Fragment f : a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout).getChildFragmentManager().getFragments()) {
            header = f instanceof DeviceStatusHeader ? f.getView() : header;
        }
        return header;
    }

    private static String status(MainActivity a) {
        return ((TextView) header(a).findViewById(R.id.conn_status)).getText().toString();
    }

    private static boolean battery(MainActivity a, int icon) {
        ImageView v = header(a).findViewById(R.id.ivBattery);
        return v.getVisibility() == View.VISIBLE && v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == icon;
    }

    @Test
    public void headerFollowsConnectionAndBattery() throws Exception {
        StubServerRule.loggedIn(StubServerRule.signIn());
        PrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "skin_calibration_finished", true); // else its screen comes first
        StubWatch w = StubServerRule.boundWatch("HeloLX");
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(within20s(() -> battery(a, R.drawable.battery_9)));
        assertEquals(a.getString(R.string.ble_connect_status_connected), status(a));
        assertEquals("Device LX", ((TextView) header(a).findViewById(R.id.device_name)).getText().toString());

        w.goAway();
        assertTrue(within20s(() -> header(a).findViewById(R.id.ivBattery).getVisibility() == View.INVISIBLE));
        assertEquals(a.getString(R.string.ble_connect_status_search_target), status(a));

        // Back in range at 15 %: the header asks again (heartbeat) until the level comes.
        w.battery = 15;
        w.advertise();
        assertTrue(within20s(() -> a.getString(R.string.ble_connect_status_connected).equals(status(a))
                && battery(a, R.drawable.battery_2)));
    }
}
