/*
 * Robolectric tests that start the reading detail screen with the extras its callers put, then
 * check the value it shows, the share card it launches, the sleep durations, and that it survives
 * a server reply. Each test builds the activity with setup() so views are filled from the extras
 * before they are looked up. A share click is caught through the shadow's next started activity,
 * so the test can check the intent or build the share screen from it without launching it for
 * real.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One reading's detail page, opened from the timeline or the home list, and its share card. */
@RunWith(RobolectricTestRunner.class)
public class ChildMainClickDataActivityTest {

    @Test
    public void readingDetailShowsTheValueAndItsShareCard() {
        // the extras FragmentTimelineMeasure puts for a heart-rate row
        Intent intent = new Intent().putExtra("title", "Heart Rate").putExtra("date", "Thu, 17 Dec 2026")
                .putExtra("data", "72").putExtra("dateday", "2026-12-17").putExtra("measureDate", "2026-12-17 08:05:07");
        // setup() runs create, start and resume, so the value view already holds the "data" extra
        // when it is read.
        ChildMainClickDataActivity a = Robolectric.buildActivity(ChildMainClickDataActivity.class, intent).setup().get();
        assertEquals("72", ((TextView) a.findViewById(R.id.tv_hr_day__detail_up_data)).getText().toString());

        // A share click records the started intent on the shadow, and getNextStartedActivity hands
        // it back for checking.
        a.findViewById(R.id.tv_hr_day_detail_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Building ShareActivity from the captured intent proves the extras it carries are enough
        // to show the same value and date.
        ShareActivity card = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertEquals("72", ((TextView) card.findViewById(R.id.share_value)).getText().toString());
        assertEquals("Thu, 17 Dec 2026", ((TextView) card.findViewById(R.id.share_date)).getText().toString());
        // the picture shared is share_img alone: the reading it shares is drawn inside it
        View captured = card.findViewById(R.id.share_img);
        // findViewById searches only the subtree of share_img, so a null here means that view sits
        // outside the captured picture.
        for (int id : new int[] {R.id.share_style_ig, R.id.share_uint, R.id.share_value, R.id.share_date}) {
            assertNotNull(captured.findViewById(id));
        }
    }

    @Test
    public void ecgDetailFromTheHomeListSurvivesTheServersAnswer() throws Exception {
        // the extras MainContentFragment puts for an ECG row: no measureDate
        Intent intent = new Intent().putExtra("title", "ECG").putExtra("date", "Thu 17 / 08:05")
                .putExtra("data", "Normal").putExtra("dateday", "2026-12-17");
        // Points server_url at the stub server's port, so the detail's requests reach the local
        // stub.
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "server_url",
                "http://127.0.0.1:" + StubServerRule.server().port() + "/");
        // A CopyOnWriteArrayList lets worker threads add exceptions while the test thread later
        // reads the list.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is replaced so an exception on a background thread is recorded and
        // not lost; finally restores the previous one so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            Robolectric.buildActivity(ChildMainClickDataActivity.class, intent).setup();
            Thread.sleep(2000); // the server answers and the detail's workers read the answers
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with "[]" puts any recorded exceptions into the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void shareScreenClosedWithoutAResultKeepsTheDetailOpen() {
        Intent intent = new Intent().putExtra("title", "Heart Rate").putExtra("date", "Thu, 17 Dec 2026")
                .putExtra("data", "72").putExtra("dateday", "2026-12-17").putExtra("measureDate", "2026-12-17 08:05:07");
        ChildMainClickDataActivity a = Robolectric.buildActivity(ChildMainClickDataActivity.class, intent).setup().get();
        a.findViewById(R.id.tv_hr_day_detail_share).performClick();
        // receiveResult delivers RESULT_CANCELED with null data as if the share screen was closed,
        // and the detail must stay open.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
    }

    @Test
    public void ownSleepDetailShowsTheDurationsTheHomeListPuts() {
        // MainContentFragment puts the night's minutes as floats and the wake-ups as an int
        Intent intent = new Intent().putExtra("title", "Sleep").putExtra("date", "17/12|07:00").putExtra("isFriendData", false)
                .putExtra("sleepDeep", 90f).putExtra("sleepLight", 300f).putExtra("wakeUpTime", 2).putExtra("dateday", "2026-12-17");
        ChildMainClickDataActivity a = Robolectric.buildActivity(ChildMainClickDataActivity.class, intent).setup().get();
        // The total is 90 + 300 = 390 minutes, which is 6 whole hours, shown zero-padded as "06".
        assertEquals("06", ((TextView) a.findViewById(R.id.tv_detail_special_sleepdata_hourdata1)).getText().toString());
        // Deep sleep of 90 minutes gives 1 whole hour, "01", and light sleep of 300 minutes gives
        // 5 hours, "05".
        assertEquals("01", ((TextView) a.findViewById(R.id.tv_detail_special_Deepdata_hourdata)).getText().toString());
        assertEquals("05", ((TextView) a.findViewById(R.id.tv_detail_special_Lightdata_hourdata)).getText().toString());
        // The int wake-up count is shown as is, with no padding.
        assertEquals("2", ((TextView) a.findViewById(R.id.tv_detail_special_Wakeupsdata_data)).getText().toString());
    }

    @Test
    public void friendSleepShareCarriesTheFriendsMinutes() {
        // the home page puts a followed friend's night as floats, with isFriendData set
        Intent intent = new Intent().putExtra("title", "Sleep").putExtra("date", "17/12|07:00").putExtra("isFriendData", true)
                .putExtra("sleepDeep", 90f).putExtra("sleepLight", 300f).putExtra("wakeUpTime", 2).putExtra("dateday", "2026-12-17");
        ChildMainClickDataActivity a = Robolectric.buildActivity(ChildMainClickDataActivity.class, intent).setup().get();
        a.findViewById(R.id.tv_sleep_day_detail_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        // getFloatExtra returns the default 0 when the key is missing or holds another type, so an
        // extra put as int or dropped fails here; a delta of 0 demands the exact value.
        assertEquals(90f, share.getFloatExtra("sleepDeep", 0), 0);
        assertEquals(300f, share.getFloatExtra("sleepLight", 0), 0);
    }
}
