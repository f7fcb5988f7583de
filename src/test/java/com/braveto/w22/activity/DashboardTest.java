/*
 * Tests that MainActivity's home dashboard and timeline show readings a signed-in user uploaded to
 * the stub server. Each test signs in, uploads readings stamped shortly before now, builds the
 * activity and polls with waitFor, since the fetch completes after setup returns. The second test
 * then opens the timeline from the left menu, finds the heart-rate row and clicks it, checking the
 * detail intent's extras.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home dashboard shows the newest reading of each metric of the last days, fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void dashboardShowsTheNewestReadingsFromTheServer() throws Exception {
        String user = StubServerRule.signIn();
        long now = System.currentTimeMillis();
        // Two heart-rate readings, 64 two minutes ago and 72 one minute ago: the dashboard must
        // show the newer one, 72.
        StubServerRule.upload(user, "Heart Rate", "64", now - 120000);
        StubServerRule.upload(user, "Heart Rate", "72", now - 60000);
        StubServerRule.upload(user, "Blood Pressure", "121/79", now - 60000);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView hr = a.findViewById(R.id.hr);
        // Waits until the text is only digits, so the assertions run after the fetch has filled
        // the view.
        StubServerRule.waitFor(() -> hr.getText().toString().matches("\\d+"));
        assertEquals("72", hr.getText().toString());
        // the code fills view "minbp" with the systolic value and "maxbp" with the diastolic one
        assertEquals("121", ((TextView) a.findViewById(R.id.minbp)).getText().toString());
        assertEquals("79", ((TextView) a.findViewById(R.id.maxbp)).getText().toString());
    }

    @Test
    public void timelineListsTheReadingsTheDashboardFetchedAndOpensTheirDetail() throws Exception {
        String user = StubServerRule.signIn();
        StubServerRule.upload(user, "Heart Rate", "66", System.currentTimeMillis() - 60000);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView hr = a.findViewById(R.id.hr);
        // Waiting for the exact value makes sure the reading is stored before the timeline reads
        // it.
        StubServerRule.waitFor(() -> "66".equals(hr.getText().toString()));

        // left menu: Timeline (the readings the dashboard stored from the server)
        a.findViewById(R.id.layout_leftmenu_timeline).performClick();
        // The list view is looked up only once the timeline is shown, so the test waits until it
        // exists.
        StubServerRule.waitFor(() -> a.findViewById(R.id.expandableList) != null);
        ExpandableListView list = a.findViewById(R.id.expandableList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        list.expandGroup(0);
        int hrRow = -1;
        View row = null;
        // Scans the children of group 0 for the row tagged "hr"; the loop stops at the first
        // match, leaving row as that child's view.
        for (int i = 0; i < adapter.getChildrenCount(0) && hrRow < 0; i++) {
            row = adapter.getChildView(0, i, false, null, list);
            if ("hr".equals(((TextView) row.findViewById(R.id.tvTag)).getText().toString())) {
                hrRow = i;
            }
        }
        // In the flat position space the group header is 0 and its children follow, so child i of
        // expanded group 0 is at 1 + i.
        list.performItemClick(row, 1 + hrRow, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ChildMainClickDataActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Heart Rate", detail.getStringExtra("title"));
        assertEquals("66", detail.getStringExtra("data"));
    }
}
