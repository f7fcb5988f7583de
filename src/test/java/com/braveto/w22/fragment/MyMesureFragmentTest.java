/*
 * Checks the Measure tab's day list: a heart-rate reading uploaded a minute ago for a new user
 * must first reach the dashboard, then the tab's expandable list is waited on until its first
 * group has rows. That group is expanded by a click and its first row is built from the adapter to
 * read the value.
 */
package com.braveto.w22.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Measure tab lists the days of the stored readings; tapping a day opens its rows. */
@RunWith(RobolectricTestRunner.class)
public class MyMesureFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aDayOpensItsRows() throws Exception {
        String user = StubServerRule.signIn();
        StubServerRule.upload(user, "Heart Rate", "68", System.currentTimeMillis() - 60000);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView hr = a.findViewById(R.id.hr);
        // The dashboard showing 68 means the readings have loaded before the tab is opened.
        StubServerRule.waitFor(() -> "68".equals(hr.getText().toString()));

        a.findViewById(R.id.main_content_measure).performClick();
        // Waits both for the list view to exist and for its adapter to report rows in the first
        // day.
        StubServerRule.waitFor(() -> a.findViewById(R.id.iphone_tree_view) != null
                && ((ExpandableListView) a.findViewById(R.id.iphone_tree_view)).getExpandableListAdapter().getChildrenCount(0) > 0);
        ExpandableListView days = a.findViewById(R.id.iphone_tree_view);
        // Clicking the first group's view at position 0 opens that day.
        days.performItemClick(days.getChildAt(0), 0, 0);
        assertTrue(days.isGroupExpanded(0));
        // the day's first row, as the list asks its adapter for it when the row scrolls into view
        View row = days.getExpandableListAdapter().getChildView(0, 0, false, null, days);
        assertEquals("68", ((TextView) row.findViewById(R.id.item_maindata_measureresult)).getText().toString());
    }
}
