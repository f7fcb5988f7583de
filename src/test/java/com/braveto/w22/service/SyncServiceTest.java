/*
 * Covers SyncService pulling readings from the stub server into the local DBManager timeline, what
 * happens when a later reply is bad, and two checks on the helodata.db store. The sync tests sign
 * in and seed the server through StubServerRule.upload or a direct postCall. They then call resync
 * and poll the local table until rows appear. Because one test changes the default time zone,
 * tearDown restores the zone saved at construction.
 */
package com.braveto.w22.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.braveto.testing.StubServerRule;
import com.braveto.w22.db.DBHelper;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.TimeUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * A resync brings the last three days, from local midnight on, into the timeline; run in a zone
     * where it is afternoon now, so a window that starts at noon misses the early reading.
     */
    @Test
    public void resyncBringsThreeDaysFromMidnightIntoTheTimeline() throws Exception {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks an offset that makes local time about 15:00. For UTC hour 3 it gives
        // (15-3+36)%24-12 = -12, which is GMT-12:00; for UTC hour 20 it gives -5, which is
        // GMT-05:00. The +36 keeps the operand positive, so the offset stays between -12 and +11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utcHour + 36) % 24 - 12)));
        Application app = RuntimeEnvironment.getApplication();
        final String user = StubServerRule.signIn();
        // Three days back at 01:00 local time, before noon, so the reading falls inside the window
        // only if the window begins at midnight.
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
        // resync is also expected to leave GET_MAIN_DATA_KEY at 1.
        assertEquals(1, PrefUtils.getInt(app, "GET_MAIN_DATA_KEY", 0));
    }

    /** Sleep: each night comes down as deep and light minutes. */
    @Test
    public void resyncBringsTheNightsAsDeepAndLightMinutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String user = StubServerRule.signIn();
        // b is twenty hours back, and both segments share the group index TimeUtils derives from
        // it, so they form one night: 1800 s of sleepType 1 and 3600 s of sleepType 0, expected as
        // 30 deep and 60 light minutes.
        long b = System.currentTimeMillis() / 1000 - 20 * 3600;
        String night = TimeUtils.groupIndex(b * 1000);
        JSONArray segs = new JSONArray()
                .put(new JSONObject().put("beginSleepTimestamp", b).put("endSleepTimestamp", b + 1800)
                        .put("sleepType", 1).put("groupIndex", night))
                .put(new JSONObject().put("beginSleepTimestamp", b + 1800).put("endSleepTimestamp", b + 5400)
                        .put("sleepType", 0).put("groupIndex", night));
        Map<String, String> p = new HashMap<>();
        p.put("userId", user);
        p.put("data", new JSONArray().put(new JSONObject().put("cmd", "Sleep").put("sleepDetailNewVos", segs)).toString());
        RestHelper.getInstance().postCall(app, HttpUtil.getPHPUrlWithAction(""), p);

        SyncService.getInstance().resync(app, false);

        final DBManager db = new DBManager(app);
        StubServerRule.waitFor(() -> !db.queryFromType(user, "SLEEP LIGHT").isEmpty());
        assertEquals("30", db.queryFromType(user, "SLEEP DEEP").get(0).measureData);
        assertEquals("60", db.queryFromType(user, "SLEEP LIGHT").get(0).measureData);
    }

    /** A later sync that the server answers with no JSON or with an error status keeps what an earlier sync stored. */
    @Test
    public void aFailedSyncKeepsTheStoredReadings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String user = StubServerRule.signIn();
        StubServerRule.upload(user, "Heart Rate", "66", System.currentTimeMillis());
        // The first sync runs against the stub server and stores 66 before the server address is
        // changed.
        startSync(app);
        final String[] reply = new String[1];
        // Port 0 lets the system pick a free port, and every reply goes out with status 200, so
        // the failure lies only in the body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        // From here on the syncs reach this server through the server_url setting.
        PrefUtils.setString(app, "server_url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        // Non-JSON text first, then JSON with status 500; each answer doubles as the assertion
        // message, so a failure names the reply that caused it.
        for (String answer : new String[]{"Bad Gateway", "{\"statusCode\":500}"}) {
            reply[0] = answer;
            startSync(app);
            assertEquals(answer, "66", new DBManager(app).queryFromType(user, "Heart Rate").get(0).measureData);
        }
        failing.stop(0);
    }

    /** Runs one sync on this thread, as the thread resync starts does. */
    private static void startSync(Context context) {
        // Calls the startSync instance method by name through ReflectionHelpers, so renaming it or
        // changing its parameter breaks this helper only at run time.
        ReflectionHelpers.callInstanceMethod(SyncService.getInstance(), "startSync", ClassParameter.from(Context.class, context));
    }

    /** A version 2 store whose person table already has the quality column still opens after the update. */
    @Test
    public void aVersionTwoStoreWithQualityStillOpens() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the version 2 person table with quality already present; the upgrade to version 3
        // has to cope with that column existing, and reading version 3 shows the open succeeded.
        SQLiteDatabase old = app.openOrCreateDatabase("helodata.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE IF NOT EXISTS person(_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, measuretype VARCHAR, measuredate VARCHAR, measureData VARCHAR,macaddr VARCHAR, quality VARCHAR)");
        old.setVersion(2);
        old.close();
        assertEquals(3, new DBHelper(app).getWritableDatabase().getVersion());
    }

    /** An evening reading keeps its 24-hour time in the full date the timeline hands to the detail page. */
    @Test
    public void anEveningReadingKeepsItsHourInTheFullDate() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        // 21:05:07 would come back as 09:05:07 under a 12-hour pattern, so this checks that the
        // hour survives.
        db.add(Collections.singletonList(new Person(7, "2026-12-17 21:05:07", "Heart Rate", "72", "", "2")));
        assertEquals("2026-12-17 21:05:07", db.querybyDate("7", "2026-12-17").get(0).getDateFull());
    }
}
