/*
 * Robolectric tests of the upload queues that wait for the network, run against a stub server.
 * Each test queues data, typically while the network is faked offline, then brings the network
 * back or sends a minute tick. It waits until the stub server holds the data and checks the local
 * queue is empty. offlineWhile fakes the connectivity loss and return through system broadcasts.
 * tick stands in for the daemon's relayed minute tick, and each tick test creates a DaemonServer
 * first.
 */
package com.braveto.helolx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.braveto.testing.StubServerRule;
import com.braveto.w22.constant.NewEntity;
import com.braveto.w22.constant.OutLineEntity;
import com.braveto.w22.constant.OutLineFileEntity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubwatch.StubWatch;

/** What waits for the network (LoadDataReceiver's stores, lifestyle rows, a resync) goes when MyApplication says so. */
@RunWith(RobolectricTestRunner.class)
public class PendingUploadTest {

    /**
     * Runs the stub server around each test.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private String user;

    @Before
    public void setUp() throws Exception {
        user = StubServerRule.signIn();
        // Registers the app's receivers so the connectivity and tick broadcasts sent below reach
        // them.
        MyApplication.getInstance().registerMyReceivers();
    }

    /** The network goes and comes back, as the system tells it. */
    private void offlineWhile(Runnable queue) {
        // The current network is saved so it can be restored as the same object afterwards.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is what the app's receivers read as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        queue.run();
        // Lets the offline broadcast and the queued writes settle before the network returns, so
        // the return broadcast finds the data queued.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(online);
        // This second broadcast, now with a network, is what sets off the uploads.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The system's minute tick, relayed by the app's daemon. */
    private void tick() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Manual store: a measurement queued while offline goes up when the network comes back. */
    @Test
    public void aMeasurementQueuedOfflineGoesUpWhenTheNetworkComesBack() throws Exception {
        // Queues one breath-rate value "21" while offline.
        offlineWhile(() -> LoadDataReceiver.updateOfflineDataJson(app, new ArrayList<>(Collections.singletonList(
                new OutLineEntity("Breath Rate", "21", System.currentTimeMillis(), "", 1000.0, 1000.0)))));

        // Waits for the first value to arrive, then checks that exactly one did, with the expected
        // value.
        StubServerRule.waitFor(() -> !StubServerRule.server().values(user, "Breath Rate").isEmpty());
        assertEquals(Collections.singletonList("21"), StubServerRule.server().values(user, "Breath Rate"));
        assertFalse(LoadDataReceiver.hasManualData(app));
    }

    /** Manual store: a long offline spell goes up 500 at a time, oldest first; the rest on the next tick. */
    @Test
    public void aLongOfflineSpellGoesUpFiveHundredAtATime() throws Exception {
        // Starting an hour back keeps all 501 timestamps, one second apart, in the past.
        final long t = System.currentTimeMillis() - 3600000;
        offlineWhile(() -> {
            ArrayList<OutLineEntity> m = new ArrayList<>();
            // Values 0 to 500, so the first value on the server shows which end of the queue went
            // first.
            for (int i = 0; i < 501; i++) {
                m.add(new OutLineEntity("Breath Rate", String.valueOf(i), t + i * 1000L, "", 1000.0, 1000.0));
            }
            LoadDataReceiver.updateOfflineDataJson(app, m);
        });

        // Only the first batch of 500 arrives when the network returns; value "500" is still
        // queued.
        StubServerRule.waitFor(() -> StubServerRule.server().values(user, "Breath Rate").size() == 500);
        assertEquals("0", StubServerRule.server().values(user, "Breath Rate").get(0));
        // A DaemonServer is created before the tick, as the test's tick stands in for one relayed
        // by the daemon.
        Robolectric.buildService(DaemonServer.class).create();
        tick();
        // The tick sends the remaining single value, making 501.
        StubServerRule.waitFor(() -> StubServerRule.server().values(user, "Breath Rate").size() == 501);
        assertFalse(LoadDataReceiver.hasManualData(app));
    }

    /** File store: an ECG queued offline goes up with its waveform file when the network comes back. */
    @Test
    public void anEcgQueuedOfflineGoesUpWithItsFile() throws Exception {
        final File wave = new File(app.getCacheDir(), "ecg.txt");
        FileWriter out = new FileWriter(wave);
        out.write("1,2,3");
        out.close();
        // Seconds, matching the time field in the data JSON below.
        final long time = System.currentTimeMillis() / 1000;
        final Map<String, String> p = new HashMap<>();
        p.put("userId", user);
        p.put("data", "[{\"time\":" + time + ",\"cmd\":\"ECG\",\"value\":\"75\"}]");
        p.put("extra", "");
        offlineWhile(() -> LoadDataReceiver.updateOfflineFileDataJson(app, new ArrayList<>(Collections.singletonList(
                new OutLineFileEntity(p, wave.getPath(), "ecgVedio", HttpUtil.getPHPUrlWithAction(""))))));

        StubServerRule.waitFor(() -> !StubServerRule.server().values(user, "ECG").isEmpty());
        Map<String, String> q = new HashMap<>();
        q.put("userId", user);
        q.put("timestamp", String.valueOf(time));
        // Looks up the stored ECG by its timestamp to get its id.
        String id = new JSONObject(RestHelper.getInstance().postCall(app, HttpUtil.getPHPUrlWithAction(""), q))
                .getJSONObject("data").getString("id");
        // Then asks again by ecgId in place of the timestamp, which should return the uploaded
        // waveform file's contents.
        q.remove("timestamp");
        q.put("ecgId", id);
        assertEquals("1,2,3", RestHelper.getInstance().postCall(app, HttpUtil.getPHPUrlWithAction(""), q));
        // The file queue empties after the upload.
        StubServerRule.waitFor(() -> !LoadDataReceiver.hasManualFileData(app));
    }

    /** Scheduled store: what the watch handed over goes up on the daemon's next tick while online. */
    @Test
    public void watchRecordsGoUpOnTheNextTick() throws Exception {
        StubWatch w = StubServerRule.watch();
        Robolectric.buildService(DaemonServer.class).create();
        // Ten minutes before the watch's local clock; the second record is one minute later.
        long t = StubWatch.localSeconds() - 600;
        w.offlineRecords.add(new int[]{2, (int) t, 70});
        w.offlineRecords.add(new int[]{2, (int) t + 60, 80});
        // The connected watch hands its records to the app, which stores them for the next
        // scheduled upload.
        StubServerRule.startedWith(w); // the bound watch connects; binding sets its clock, then it hands its records over

        tick();

        StubServerRule.waitFor(() -> !LoadDataReceiver.hasScheduledData(app));
        // Both heart-rate values arrive, in record order.
        assertEquals(Arrays.asList("70", "80"), StubServerRule.server().values(user, "Heart Rate"));
    }

    /** Complete lifestyle rows go up once the network is back. */
    @Test
    public void lifestyleRowsGoUpWhenTheNetworkComesBack() throws Exception {
        UserInformationUtils.persistenceUserInfo(app, new UserInformationUtils.UserInfo("Ann", "Lee", "", "", "60",
                "170", "1990-01-01", "IT", "F", "", "KG", "CM", "R", "", "39"));
        final int uid = Integer.parseInt(user);
        // Rounds down to a whole minute: 125000 ms becomes 120000.
        final long time = System.currentTimeMillis() / 60000 * 60000;
        // Cleared so the next started service is the one the network's return asks for.
        shadowOf(app).clearStartedServices();
        // The five rows share one user and one time, and the test expects them to reach the server
        // as a single lifestyle entry.
        offlineWhile(() -> {
            NewDBHelper db = NewDBHelper.getInstance(app);
            db.insert(new NewEntity(uid, NewDBHelper.CMD_BLOOD, time, 120, 80));
            db.insert(new NewEntity(uid, NewDBHelper.CMD_HR, time, 70, 0));
            db.insert(new NewEntity(uid, NewDBHelper.CMD_BR, time, 16, 0));
            db.insert(new NewEntity(uid, NewDBHelper.CMD_MOOD, time, 1, 0));
            db.insert(new NewEntity(uid, NewDBHelper.CMD_FATIGUE, time, 2, 0));
        });

        Intent started = shadowOf(app).getNextStartedService();
        // The upload service is created and given one start command by hand.
        Robolectric.buildService(com.braveto.w22.service.UpDataIntentServer.class, started).create().startCommand(0, 1);
        StubServerRule.waitFor(() -> StubServerRule.server().lifestyle(user).size() == 1);
        // The heart-rate row's value 70 appears as hrValue.
        assertEquals(70, new JSONObject(StubServerRule.server().lifestyle(user).get(0)).getInt("hrValue"));
    }

    /** A night from the watch goes up first; only the tick after that brings the last days down from the server. */
    @Test
    public void aNightFromTheWatchGoesUpThenTheTimelineResyncs() throws Exception {
        // A heart rate an hour old exists only on the server; it should reach the local database
        // only through the resync.
        StubServerRule.upload(user, "Heart Rate", "66", System.currentTimeMillis() - 3600000);
        StubWatch w = StubServerRule.watch();
        Robolectric.buildService(DaemonServer.class).create();
        // A sleep record an hour before the watch's local time.
        w.sleepRecords.add(new int[]{2, (int) StubWatch.localSeconds() - 3600, 45});
        StubServerRule.startedWith(w);

        // First tick: the night goes up and the resync flag is set, but nothing comes down yet.
        tick();
        StubServerRule.waitFor(() -> !LoadDataReceiver.hasScheduledData(app));
        assertFalse(StubServerRule.server().sleepGroups(user).isEmpty());
        assertTrue(LoadDataReceiver.isResyncData(app));
        // Second tick: the resync downloads the server's recent data.
        tick();

        final DBManager db = new DBManager(app);
        StubServerRule.waitFor(() -> !db.queryFromType(user, "Heart Rate").isEmpty());
        // The server-only value "66" is now in the local database, and the resync flag is cleared.
        assertEquals("66", db.queryFromType(user, "Heart Rate").get(0).measureData);
        assertFalse(LoadDataReceiver.isResyncData(app));
    }
}
