/*
 * Tests two paths through ContentMainHelper: sending queued offline watch readings to the server,
 * and the SOS request, which texts the stored SOS contact or broadcasts a failure. Readings are
 * queued by writing a JSON list to the offline_data_json_string preference, the store that
 * LoadDataReceiver.hasScheduledData reports on. The SOS tests grant location and SMS permissions
 * and plant a current GPS fix in the shadow LocationManager. Sent texts are read from the
 * ShadowSmsManagerParts shadow of the default SmsManager, and broadcasts from the application's
 * shadow.
 */
package com.braveto.w22.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;

import com.alibaba.fastjson.JSON;
import com.braveto.hekaplus.R;
import com.braveto.testing.ShadowSmsManagerParts;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.constant.OutLineEntity;
import com.braveto.w22.helper.ContentMainHelper;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSmsManager;

import stubwatch.StubWatch;

@RunWith(RobolectricTestRunner.class)
public class ContentMainOperatorTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The watch's queued readings (LoadDataReceiver's store) reach the server and leave the store. */
    @Test
    public void queuedWatchReadingsReachTheServer() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String user = StubServerRule.signIn();
        ArrayList<OutLineEntity> queued = new ArrayList<>();
        // One heart-rate reading of 72, taken a minute before now.
        queued.add(new OutLineEntity("Heart Rate", "72", System.currentTimeMillis() - 60000, "", 1000.0, 1000.0));
        PrefUtils.setString(app, "offline_data_json_string", JSON.toJSONString(queued));

        ContentMainHelper.sendLoadDataToServer(app);

        // Waits until the store is empty, then expects exactly one "Heart Rate" value, 72, stored
        // for this user.
        StubServerRule.waitFor(() -> !LoadDataReceiver.hasScheduledData(app));
        assertEquals(Collections.singletonList("72"), StubServerRule.server().values(user, "Heart Rate"));
    }

    /**
     * The SOS key on the watch texts the SOS contacts the user's name and the phone's location. The name has
     * letters outside GSM 7-bit, so the alert goes as UCS-2 in two parts, then the two map links.
     */
    @Test
    public void theWatchsSosKeyTextsTheContactsWhereThePhoneIs() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The name contains ł and ś, which the GSM 7-bit alphabet lacks, so the alert cannot be
        // sent as plain 7-bit text.
        final String name = "Małgorzata Wiśniewska";
        StubServerRule.loggedIn(StubServerRule.phoneUser("0048", "501110041", name));
        // The prefix and number are stored apart. Every text below must go to them joined: "+39" +
        // "3331234567" = "+393331234567".
        PrefUtils.setString(app, "User_info_sos_prefix1", "+39");
        PrefUtils.setString(app, "User_info_sos_number1", "3331234567");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5);
        here.setLongitude(9.25);
        // The fix is timed at the present moment, so it is a current last-known location.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        StubWatch w = StubServerRule.watch();
        StubServerRule.startedWith(w); // the app fetches the user's profile
        // The alert starts with the user's name, so the test waits until the fetched profile has
        // stored it before pressing SOS.
        StubServerRule.waitFor(() -> name.equals(PrefUtils.getString(app, "USER_INFO_NAME", "")));

        w.pressSos();

        final ShadowSmsManagerParts sms = Shadow.extract(SmsManager.getDefault());
        // Waits for at least four texts, then asserts that exactly four were sent by that point.
        StubServerRule.waitFor(() -> sms.getSentTextMessages().size() >= 4);
        List<String> texts = new ArrayList<>();
        for (ShadowSmsManager.TextSmsParams p : sms.getSentTextMessages()) {
            assertEquals("+393331234567", p.getDestinationAddress());
            texts.add(p.getText());
        }
        assertEquals(4, texts.size());
        // In a multipart SMS sent as UCS-2, each part holds at most 67 characters, so a first part
        // of 67 means the alert was split.
        assertEquals(67, texts.get(0).length());
        // Joining the two parts gives back the whole alert: name, two spaces, the activation text,
        // then the location text with a space on each side.
        String alert = texts.get(0) + texts.get(1);
        assertTrue(alert, alert.startsWith(name + "  " + app.getString(R.string.sos_sms_activate) + " "));
        assertTrue(alert, alert.endsWith(" " + app.getString(R.string.sos_sms_location) + " "));
        // Parts three and four are the two map links, and each ends with the planted coordinates.
        assertTrue(texts.get(2).endsWith("loc:45.5,9.25"));
        assertTrue(texts.get(3).endsWith("loc:45.5,9.25"));
    }

    /** An SOS with a GPS fix but no stored user id texts no one, and the app says so. */
    @Test
    public void sosWithoutAUserIdReportsFailure() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Only a contact number is stored, with no prefix and no user id.
        PrefUtils.setString(app, "User_info_sos_number1", "3331234567");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setTime(System.currentTimeMillis());
        // No coordinates are set, so the fix keeps Location's default latitude and longitude of 0.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ContentMainHelper.sendSosRequest(app);

        final List<String> results = new ArrayList<>();
        // The list is rebuilt on every poll, so it reflects the broadcasts sent so far. Polling
        // stops once any BLE_SOS_REQUEST_ broadcast appears.
        StubServerRule.waitFor(() -> {
            results.clear();
            for (android.content.Intent i : shadowOf(app).getBroadcastIntents()) {
                if (i.getAction().startsWith("com.braveto.w22.BLE_SOS_REQUEST_")) results.add(i.getAction());
            }
            return !results.isEmpty();
        });
        // Exactly one SOS broadcast was sent, and it is FAIL.
        assertEquals(Collections.singletonList("com.braveto.w22.BLE_SOS_REQUEST_FAIL"), results);
    }
}
