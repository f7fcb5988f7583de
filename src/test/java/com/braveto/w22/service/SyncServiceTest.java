package com.braveto.w22.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.braveto.testing.StubServerRule;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.utils.PrefUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * J7: a resync brings the last three days, from local midnight on, into the timeline; run in a zone
     * where it is afternoon now, so a window that starts at noon misses the early reading.
     */
    @Test
    public void resyncBringsThreeDaysFromMidnightIntoTheTimeline() throws Exception {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utcHour + 36) % 24 - 12)));
        Application app = RuntimeEnvironment.getApplication();
        final String user = StubServerRule.signIn();
        Calendar early = Calendar.getInstance();
        early.add(Calendar.DAY_OF_MONTH, -3);
        early.set(Calendar.HOUR_OF_DAY, 1);
        early.set(Calendar.MINUTE, 0);
        StubServerRule.upload(user, "Heart Rate", "66", early.getTimeInMillis());

        SyncService.getInstance().resync(app, false);

        final DBManager db = new DBManager(app);
        StubServerRule.waitFor(() -> !db.queryFromType(user, "Heart Rate").isEmpty());
        List<Person> rows = db.queryFromType(user, "Heart Rate");
        assertEquals("66", rows.get(0).measureData);
        assertEquals(1, PrefUtils.getInt(app, "GET_MAIN_DATA_KEY", 0));
    }
}
