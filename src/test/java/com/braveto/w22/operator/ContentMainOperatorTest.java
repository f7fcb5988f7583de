package com.braveto.w22.operator;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.constant.OutLineEntity;
import com.braveto.w22.helper.ContentMainHelper;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentMainOperatorTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** J6: the watch's queued readings (LoadDataReceiver's store) reach the server and leave the store. */
    @Test
    public void queuedWatchReadingsReachTheServer() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String user = StubServerRule.signIn();
        ArrayList<OutLineEntity> queued = new ArrayList<>();
        queued.add(new OutLineEntity("Heart Rate", "72", System.currentTimeMillis() - 60000, "", 1000.0, 1000.0));
        PrefUtils.setString(app, "offline_data_json_string", JSON.toJSONString(queued));

        ContentMainHelper.sendLoadDataToServer(app);

        StubServerRule.waitFor(() -> !LoadDataReceiver.hasScheduledData(app));
        assertEquals(Collections.singletonList("72"), StubServerRule.server().values(user, "Heart Rate"));
    }
}
