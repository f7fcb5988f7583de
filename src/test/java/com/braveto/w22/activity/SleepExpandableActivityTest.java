/*
 * Robolectric tests of the weekly sleep list against the stub server. Each test builds a range
 * from six days ago to today as yyyyMMdd, passes it as the startDate and endDate extras, and waits
 * for the result. One test uploads two nights and checks the first group's children and its total.
 * One uploads nothing and expects the no-data text. One cuts the network before the activity
 * starts and expects the loading dialog to be gone.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.testing.StubServerRule;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;

/** The weekly sleep list, one row per night the server holds for the week asked for. */
@RunWith(RobolectricTestRunner.class)
public class SleepExpandableActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void weekListsEachNightAndTheWeeksTotal() throws Exception {
        String user = StubServerRule.signIn();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        long now = System.currentTimeMillis();
        // Tonight's segments sum to 3600 + 1800 = 5400 s; the night before adds 7200 s, so the
        // week totals 12600 s, the "03h 30m" checked below.
        long t = now / 1000 - 8 * 3600;
        StubServerRule.uploadSleep(user, f.format(new Date(now)), new long[]{t, t + 3600, 0}, new long[]{t + 3600, t + 5400, 1});
        // The second night is shifted back one full day, in seconds, to match the previous day's
        // key, which is formatted from now minus 86400000 ms.
        t -= 86400;
        StubServerRule.uploadSleep(user, f.format(new Date(now - 86400000L)), new long[]{t, t + 7200, 0});

        // SleepNewChartFragment's weekly list button passes the range as yyyyMMdd
        Intent intent = new Intent().putExtra("startDate", f.format(new Date(now - 6 * 86400000L))).putExtra("endDate", f.format(new Date(now)));
        SleepExpandableActivity a = Robolectric.buildActivity(SleepExpandableActivity.class, intent).setup().get();
        ExpandableListView list = a.findViewById(R.id.sleepexpandableList);
        // The list only becomes visible once the server's reply is shown, so the adapter is read
        // after that.
        StubServerRule.waitFor(() -> list.getVisibility() == View.VISIBLE);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Both uploaded nights fall in the range, so the first group holds two children.
        assertEquals(2, adapter.getChildrenCount(0));
        // The header is built straight from the adapter, so its text can be read without laying
        // out the list.
        View header = adapter.getGroupView(0, true, null, list);
        assertEquals("03h 30m", ((TextView) header.findViewById(R.id.txt_timeavg)).getText().toString());
    }

    @Test
    public void weekWithoutSleepSaysSo() throws Exception {
        StubServerRule.signIn();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        long now = System.currentTimeMillis();
        Intent intent = new Intent().putExtra("startDate", f.format(new Date(now - 6 * 86400000L))).putExtra("endDate", f.format(new Date(now)));
        SleepExpandableActivity a = Robolectric.buildActivity(SleepExpandableActivity.class, intent).setup().get();
        TextView none = a.findViewById(R.id.no_data_txt);
        // The wait ends on either view, so a week that wrongly shows the list fails on the
        // assertion below instead of timing out.
        StubServerRule.waitFor(() -> none.getVisibility() == View.VISIBLE || a.findViewById(R.id.sleepexpandableList).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No sleep data for this week.", none.getText().toString());
    }

    @Test
    public void withoutNetworkTheLoadingDialogGoes() throws Exception {
        StubServerRule.signIn();
        Context app = RuntimeEnvironment.getApplication();
        // The application's receivers must be registered before the broadcast is sent, or the
        // connectivity change reaches no listener.
        MyApplication.getInstance().registerMyReceivers();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so the broadcast is delivered before the activity is built.
        shadowOf(Looper.getMainLooper()).idle();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        long now = System.currentTimeMillis();
        Intent intent = new Intent().putExtra("startDate", f.format(new Date(now - 6 * 86400000L))).putExtra("endDate", f.format(new Date(now)));
        Robolectric.buildActivity(SleepExpandableActivity.class, intent).setup();
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }
}
