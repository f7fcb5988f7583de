package com.braveto.w22.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;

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
import org.robolectric.shadows.ShadowSmsManager;

import stubwatch.StubWatch;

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

    /** J11: the SOS key on the watch texts the SOS contacts with the phone's location. */
    @Test
    public void theWatchsSosKeyTextsTheContactsWhereThePhoneIs() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StubServerRule.signIn();
        PrefUtils.setString(app, "User_info_sos_prefix1", "+39");
        PrefUtils.setString(app, "User_info_sos_number1", "3331234567");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5);
        here.setLongitude(9.25);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        StubWatch w = StubServerRule.boundWatch();

        w.pressSos();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        long end = System.currentTimeMillis() + 10000;
        while (sms.getLastSentTextMessageParams() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("+393331234567", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms.getLastSentTextMessageParams().getText().contains("45.5,9.25"));
    }
}
