/*
 * Robolectric tests for the ECG replay screen opened from the report list. The first uploads a
 * wave, reads its list row back through HttpUrlRequest, starts the screen with that row's fields,
 * and waits for the replay to finish the activity. The other tests check the help link and the
 * date title, the latter under a fixed locale and time zone. Each test calls onWifi before
 * building the activity.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.net.HttpUrlRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.TimeZone;

/** A stored ECG picked from the report list is downloaded from the server and played to its end. */
@RunWith(RobolectricTestRunner.class)
public class EcgListVideoRecActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void replaysTheEcgWaveDownloadedFromTheServer() throws Exception {
        StubServerRule.onWifi();
        String user = StubServerRule.signIn();
        StringBuilder wave = new StringBuilder();
        // Builds 200 comma-separated samples stepping by 50 through 20 levels, 2000, 2050 up to
        // 2950, then starting again.
        for (int i = 0; i < 200; i++) {
            wave.append(i == 0 ? "" : ",").append(2000 + (i % 20) * 50);
        }
        // The ECG timestamp is given in seconds, not milliseconds.
        StubServerRule.uploadEcg(user, "Normal", System.currentTimeMillis() / 1000, wave.toString());
        // the row the report's ECG list shows (Ecg_List_MyReport_Fragment reads info[]{measureData, measureTimestamp, id})
        JSONObject row = new JSONObject(HttpUrlRequest.getInstance().getEcgWeekData1(RuntimeEnvironment.getApplication(), "", "1",
                "findEcgInfosOfPage.action")).getJSONArray("info").getJSONObject(0);

        // The extras are the first row of page "1" of the list request, passed as strings under
        // the keys the replay screen reads.
        Intent intent = new Intent().putExtra("ecglist_item", row.getString("measureData"))
                .putExtra("ecglist_time", row.getString("measureTimestamp")).putExtra("ecglist_id", row.getString("id"));
        EcgListVideoRecActivity a = Robolectric.buildActivity(EcgListVideoRecActivity.class, intent).setup().get();
        // The result text comes straight from the "ecglist_item" extra.
        assertEquals("Normal", ((TextView) a.findViewById(R.id.tv_ecg_video_up_data)).getText().toString());
        // the replay closes the screen when the last samples have been drawn
        StubServerRule.waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
    }

    @Test
    public void infoOpensTheEcgHelpPage() {
        StubServerRule.onWifi();
        Intent intent = new Intent().putExtra("ecglist_item", "Normal").putExtra("ecglist_time", "1700000000")
                .putExtra("ecglist_id", "0");
        EcgListVideoRecActivity a = Robolectric.buildActivity(EcgListVideoRecActivity.class, intent).setup().get();
        a.findViewById(R.id.detail_info_tv).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Hlep_MyReport_Activity.class.getName(), help.getComponent().getClassName());
        // getIntExtra returns 0 when help_flag is missing, so only an explicit 2 passes.
        assertEquals(2, help.getIntExtra("help_flag", 0));
    }

    /** In English the short weekday has three letters: the title shows all three. */
    @Test
    public void titleShowsTheWholeWeekday() {
        StubServerRule.onWifi();
        // Locale and time zone are JVM-wide defaults, so they are saved here and restored in
        // finally to keep other tests unaffected.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Intent intent = new Intent().putExtra("ecglist_item", "Normal").putExtra("ecglist_time", "1700000000")
                    .putExtra("ecglist_id", "0");
            // The expected title has a leading space, the three-letter weekday, the day of month
            // followed by "/" and the 24-hour time.
            EcgListVideoRecActivity a = Robolectric.buildActivity(EcgListVideoRecActivity.class, intent).setup().get();
            // 1700000000 is Tuesday 14 November 2023, 22:13 UTC
            assertEquals(" Tue 14/ 22:13", ((TextView) a.findViewById(R.id.tv_ecg_video_titledate)).getText().toString());
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
