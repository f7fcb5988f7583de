package com.braveto.w22.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.LeftMenuChildActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: "My report" opens on today's heart-rate report, computed by the server from the uploaded readings. */
@RunWith(RobolectricTestRunner.class)
public class MyNewReportFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void dayHeartRateReportShowsTheServersAverages() throws Exception {
        String user = StubServerRule.signIn();
        long now = System.currentTimeMillis();
        StubServerRule.upload(user, "Heart Rate", "60", now - 60000);
        StubServerRule.upload(user, "Heart Rate", "80", now - 30000);

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        TextView avg = a.findViewById(R.id.average_title_text_tv2);
        StubServerRule.waitFor(() -> "70 BPM".equals(avg.getText().toString()));
        assertEquals("80", ((TextView) a.findViewById(R.id.average_title_tv_max2)).getText().toString());
        assertEquals("60", ((TextView) a.findViewById(R.id.average_title_tv_min2)).getText().toString());
    }
}
