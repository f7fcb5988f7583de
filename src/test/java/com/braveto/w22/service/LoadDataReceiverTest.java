/*
 * Exercises how records the stub watch held while unlinked reach the app. Each test loads records
 * into StubWatch and lets the bound watch connect through handOver. It then checks the NewDBHelper
 * table, the offline upload queue kept as JSON in preferences, and follow-up effects such as
 * frames sent back to the watch or a notification. setUp gives every test the same user id and
 * registers the app's receivers before the watch connects, since records are handled as they
 * arrive.
 */
package com.braveto.w22.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.braveto.helolx.MyApplication;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.fragment.sos.GuardianHelper;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.constant.NewEntity;
import com.braveto.w22.utils.PrefUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubwatch.StubWatch;

/** Records the watch keeps while unlinked: handed over after the clock is set, stored, checked against the guardian range. */
@RunWith(RobolectricTestRunner.class)
public class LoadDataReceiverTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private StubWatch w;

    @Before
    public void setUp() {
        PrefUtils.setString(app, "User_Info_UserId", "10001");
        MyApplication.getInstance().registerMyReceivers();
        w = StubServerRule.watch();
    }

    /**
     * Records must be added before startedWith, because the watch hands over what it holds when it
     * connects; called with no arguments, only records placed elsewhere, such as sleepRecords, are
     * sent.
     */
    private void handOver(int[]... records) {
        for (int[] r : records) {
            w.offlineRecords.add(r);
        }
        StubServerRule.startedWith(w); // the bound watch connects; binding sets its clock, then it hands its records over
    }

    @Test
    public void offlineRecordsAreStoredOnceEach() {
        // Ten minutes back in the watch's local seconds, with the second reading one minute later,
        // so both are recent and have distinct times.
        long t = StubWatch.localSeconds() - 600;
        handOver(new int[]{2, (int) t, 70}, new int[]{2, (int) t + 60, 80});

        List<Integer> hr = new ArrayList<Integer>();
        for (NewEntity e : NewDBHelper.getInstance(app).getALL()) {
            if (e.getCmd() == NewDBHelper.CMD_HR) {
                hr.add((int) e.getValue());
            }
        }
        // Only the last two heart rate rows are compared, so rows left by earlier tests don't
        // matter, while the order 70 then 80 must follow the records.
        assertEquals(java.util.Arrays.asList(70, 80), hr.subList(hr.size() - 2, hr.size()));
        // The queue must hold exactly these two entries, with their values as strings.
        JSONArray queued = JSON.parseArray(PrefUtils.getString(app, "offline_data_json_string", ""));
        assertEquals(2, queued.size());
        assertEquals("70", queued.getJSONObject(0).getString("value"));
        assertEquals("80", queued.getJSONObject(1).getString("value"));
        // a heart-rate record asks the watch for its steps 20 s later, once per burst
        w.received.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        int stepRequests = 0;
        for (byte[] f : w.received) {
            stepRequests += f[3] == 0x09 ? 1 : 0;
        }
        assertEquals(1, stepRequests);
    }

    @Test
    public void sleepRecordsAreStoredAndQueuedAsANight() {
        // One sleep record an hour back with value 45, expected to be stored as deep sleep and
        // queued as a Sleep entry with at least one segment.
        w.sleepRecords.add(new int[]{2, (int) StubWatch.localSeconds() - 3600, 45});
        handOver();

        List<NewEntity> all = NewDBHelper.getInstance(app).getALL();
        NewEntity last = all.get(all.size() - 1);
        assertEquals(NewDBHelper.CMD_SLEEP_DEEP, last.getCmd());
        assertEquals(45, last.getValue());
        JSONArray queued = JSON.parseArray(PrefUtils.getString(app, "offline_data_json_string", ""));
        assertEquals("Sleep", queued.getJSONObject(queued.size() - 1).getString("cmd"));
        assertTrue(queued.getJSONObject(queued.size() - 1).getJSONArray("sleepDetailNewVos").size() > 0);
    }

    @Test
    public void aHeartRateOutOfTheGuardianRangeNotifiesTheUser() {
        // The VIP flag, notifyOnMe and a 50 to 120 range must all be set; the record of 150 lies
        // above the upper bound, so a notification mentioning 150 is expected.
        PrefUtils.setInt(app, "VIP_HELO_WORLD_ACCOUNT", 1);
        PrefUtils.setString(app, GuardianHelper.notifyOnMe, "1");
        PrefUtils.setString(app, GuardianHelper.lowerValue_HeartRate, "50");
        PrefUtils.setString(app, GuardianHelper.higherValue_HeartRate, "120");
        handOver(new int[]{2, (int) StubWatch.localSeconds() - 60, 150});
        // Twenty-five seconds of main looper time lets delayed work run and post the notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));

        boolean alerted = false;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            // Any notification whose text contains 150 counts, and notifications without
            // EXTRA_TEXT are skipped.
            alerted |= text != null && text.toString().contains("150");
        }
        assertTrue(alerted);
    }
}
