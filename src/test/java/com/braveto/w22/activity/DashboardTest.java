package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J12: the home dashboard shows the newest reading of each metric of the last days, fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void dashboardShowsTheNewestReadingsFromTheServer() throws Exception {
        String user = StubServerRule.signIn();
        long now = System.currentTimeMillis();
        StubServerRule.upload(user, "Heart Rate", "64", now - 120000);
        StubServerRule.upload(user, "Heart Rate", "72", now - 60000);
        StubServerRule.upload(user, "Blood Pressure", "121/79", now - 60000);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView hr = a.findViewById(R.id.hr);
        StubServerRule.waitFor(() -> hr.getText().toString().matches("\\d+"));
        assertEquals("72", hr.getText().toString());
        // the code fills view "minbp" with the systolic value and "maxbp" with the diastolic one
        assertEquals("121", ((TextView) a.findViewById(R.id.minbp)).getText().toString());
        assertEquals("79", ((TextView) a.findViewById(R.id.maxbp)).getText().toString());
    }
}
