/*
 * Checks that UpDataIntentServer sends the five lifestyle readings stored in NewDBHelper for each
 * time to the stub server, then removes them. The user profile is persisted first. Two times one
 * minute apart each get blood pressure, heart rate, breathing, mood and fatigue rows, and the
 * service is then created and started once.
 */
package com.braveto.w22.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.braveto.testing.StubServerRule;
import com.braveto.w22.constant.NewEntity;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.utils.UserInformationUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpDataIntentServerTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The five readings of each time go up as one lifestyle entry, newest first, and leave the table once the server took them. */
    @Test
    public void lifestyleReadingsGoUpAndLeaveTheTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String user = StubServerRule.signIn();
        UserInformationUtils.persistenceUserInfo(app, new UserInformationUtils.UserInfo("Ann", "Lee", "", "", "60",
                "170", "1990-01-01", "IT", "F", "", "KG", "CM", "R", "", "39"));
        final int uid = Integer.parseInt(user);
        // Rounded down to a whole minute, so 1,000,059,999 ms becomes 1,000,020,000 and the
        // expected measureTimestamp t/1000 is exact.
        final long t = System.currentTimeMillis() / 60000 * 60000;
        final NewDBHelper db = NewDBHelper.getInstance(app);
        for (long time : new long[]{t - 60000, t}) {
            db.insert(new NewEntity(uid, NewDBHelper.CMD_BLOOD, time, 120, 80));
            db.insert(new NewEntity(uid, NewDBHelper.CMD_HR, time, 70, 0));
            db.insert(new NewEntity(uid, NewDBHelper.CMD_BR, time, 16, 0));
            db.insert(new NewEntity(uid, NewDBHelper.CMD_MOOD, time, 1, 0));
            db.insert(new NewEntity(uid, NewDBHelper.CMD_FATIGUE, time, 2, 0));
        }

        // startCommand(0, 1) performs the start the system would make, with startId 1.
        Robolectric.buildService(UpDataIntentServer.class, new Intent(app, UpDataIntentServer.class)).create().startCommand(0, 1);

        StubServerRule.waitFor(() -> StubServerRule.server().lifestyle(user).size() == 2);
        JSONObject sent = new JSONObject(StubServerRule.server().lifestyle(user).get(0));
        // The first entry carries t, not t-60000, so the newest time comes first; sysValue and
        // hrValue come from the blood and heart rate rows of that time.
        assertEquals(t / 1000, sent.getLong("measureTimestamp"));
        assertEquals(120, sent.getInt("sysValue"));
        assertEquals(70, sent.getInt("hrValue"));
        // A getMaxTime of 0 for blood is taken to mean no such rows are left for the user.
        StubServerRule.waitFor(() -> db.getMaxTime(uid, NewDBHelper.CMD_BLOOD) == 0);
    }
}
