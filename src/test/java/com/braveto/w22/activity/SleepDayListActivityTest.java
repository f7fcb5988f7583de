/*
 * Uploads one night of sleep for the signed-in user to the stub server, opens the day list for
 * today's yyyyMMdd key and waits for the server's answer to fill the screen. Each uploaded segment
 * is an array of start seconds, end seconds and type. The assertions check the summed hours, the
 * deep part, the wake-up count and the list rows.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One day's sleep events, as the server groups the watch's uploaded sleep. */
@RunWith(RobolectricTestRunner.class)
public class SleepDayListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheNightsTotalsAndEvents() throws Exception {
        String user = StubServerRule.signIn();
        // Epoch seconds eight hours back, so the night lies before now: light t..t+3600 is 3600 s
        // and deep t+3600..t+5400 is 1800 s, together 5400 s, shown below as "01h 30m".
        long t = System.currentTimeMillis() / 1000 - 8 * 3600;
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // 1 h light, 30 min deep, a wake-up (types: 0 light, 1 deep, 2 wake-up)
        StubServerRule.uploadSleep(user, day, new long[]{t, t + 3600, 0}, new long[]{t + 3600, t + 5400, 1},
                new long[]{t + 5400, t + 5400, 2});

        SleepDayListActivity a = Robolectric.buildActivity(SleepDayListActivity.class,
                new Intent().putExtra("startGroupIndex", day)).setup().get();
        TextView total = a.findViewById(R.id.total_hour);
        // The totals arrive asynchronously, so the test polls until the text is filled; reading it
        // at once would give an empty string.
        StubServerRule.waitFor(() -> total.getText().length() > 0);
        assertEquals("01h 30m", total.getText().toString());
        assertEquals("Deep sleep 00h 30m", ((TextView) a.findViewById(R.id.deep_sleep_hour)).getText().toString());
        assertEquals("Wake-ups 1", ((TextView) a.findViewById(R.id.wakeup_time)).getText().toString());
        // The three uploaded segments come back as a single list row.
        assertEquals(1, ((ListView) a.findViewById(R.id.listvw)).getAdapter().getCount());
    }
}
