/*
 * Checks that a queued sleep regrouping is sent to the server when LoadDataReceiver receives
 * ACTION_FIX_SLEEP_INDEX. A night segment is first posted under one group index, and a new index
 * for the same time range is queued with addTimestamp. The broadcast then has to move that segment
 * on the server and clear the queue kept in preferences.
 */
package com.braveto.w22.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.braveto.helolx.MyApplication;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FixSleepIndexTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The queued regrouping ranges go to the server, which moves the night's segments; the queue is emptied. */
    @Test
    public void queuedRangesRegroupTheNightAtTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String user = StubServerRule.signIn();
        // b is eight hours back, and the segment covers b to b+1800, the same range queued below,
        // so the queued range matches this segment on the server.
        long b = System.currentTimeMillis() / 1000 - 8 * 3600;
        JSONObject seg = new JSONObject().put("beginSleepTimestamp", b).put("endSleepTimestamp", b + 1800)
                .put("sleepType", 1).put("groupIndex", "20261210");
        Map<String, String> p = new HashMap<>();
        p.put("userId", user);
        p.put("data", new JSONArray().put(new JSONObject().put("cmd", "Sleep")
                .put("sleepDetailNewVos", new JSONArray().put(seg))).toString());
        RestHelper.getInstance().postCall(app, HttpUtil.getPHPUrlWithAction(""), p);
        LoadDataReceiver.addTimestamp(b, b + 1800, "20261211");
        // the static address was fixed when HttpUtil was first loaded, perhaps before this test's server setting
        HttpUtil.URL_ADJUST_INDEX = HttpUtil.getPHPUrlWithAction("");

        // Receivers are registered before the broadcast is sent, and the main looper is idled so
        // that Robolectric actually delivers it.
        MyApplication.getInstance().registerMyReceivers();
        app.sendBroadcast(new Intent(LoadDataReceiver.ACTION_FIX_SLEEP_INDEX));
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The server must list exactly one group for the user, the new index, so the old one is
        // gone and nothing was duplicated.
        StubServerRule.waitFor(() -> StubServerRule.server().sleepGroups(user).equals(Collections.singletonList("20261211")));
        // The default x tells an absent key apart from a queue that was emptied to the empty
        // string.
        assertEquals("", PrefUtils.getString(app, "group_index_timestamp_data", "x"));
    }
}
