/*
 * Tests GuardianHelper.notifyCheck against a guardian range written into preferences before each
 * case. The range is heart rate 50–120 and breath rate 6–20, with notify-on-me and the SOS
 * function switched on and one SOS contact, +44 7911123456. Each case passes readings as strings.
 * It counts notifications through the shadow NotificationManager and reads the last text through
 * the shadow SmsManager, whose record is cleared first so one case's text cannot satisfy another.
 */
package com.braveto.w22.fragment.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.telephony.SmsManager;

import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UserInformationUtils;

import java.util.HashMap;
import java.util.Map;

import com.braveto.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Readings against the guardian range saved by the guardian screen: the user is told and the SOS contact gets a text. */
@RunWith(RobolectricTestRunner.class)
public class GuardianHelperTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void range() {
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        PrefUtils.setString(c, "User_Info_UserId", "10001");
        PrefUtils.setString(c, GuardianHelper.lowerValue_HeartRate, "50");
        PrefUtils.setString(c, GuardianHelper.higherValue_HeartRate, "120");
        PrefUtils.setString(c, GuardianHelper.lowerValue_BreathRate, "6");
        PrefUtils.setString(c, GuardianHelper.higherValue_BreathRate, "20");
        PrefUtils.setString(c, GuardianHelper.notifyOnMe, "1");
        PrefUtils.setString(c, GuardianHelper.SOS_Function, "1");
        PrefUtils.setString(c, "User_info_sos_prefix1", "+44");
        PrefUtils.setString(c, "User_info_sos_number1", "7911123456");
    }

    private int notices() {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void outOfRangeHeartRateTellsUserAndTextsContactWithTheUsersName() throws Exception {
        String me = StubServerRule.phoneUser("0039", "3471110040", "Nino");
        // Posting personal_info with a surname gives the user the surname Rota, so the text must
        // carry the full name Nino Rota.
        Map<String, String> surname = new HashMap<>();
        surname.put("action", "personal_info");
        surname.put("UserIDHelo", me);
        surname.put("surname", "Rota");
        RestHelper.getInstance().postCall(c, HttpUtil.resolve(""), surname);
        StubServerRule.loggedIn(me);
        // the home screen fetches the profile at start
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the stored profile, which supplies the name in the text, is present.
        StubServerRule.waitFor(() -> UserInformationUtils.getUserInfoFromSP(c) != null);

        // 121 is one above the upper bound of 120, so one notification and one text to the contact
        // are expected.
        new GuardianHelper(c).notifyCheck("0", "121", "15", null, null, null);
        assertEquals(1, notices());
        assertEquals("+447911123456", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        // The text is passed as the assertion message so that a failure shows what was sent.
        assertTrue(text, text.contains("Nino Rota") && text.contains("121"));
    }

    @Test
    public void boundsAndMissingReadingsRaiseNothing() {
        // 120 equals the upper bound and is not out of range. Neither this call nor the next may
        // raise anything.
        new GuardianHelper(c).notifyCheck("0", "120", "0", null, null, null);
        // A heart rate of 0 counts as a missing reading, and 6 sits on the lower bound.
        new GuardianHelper(c).notifyCheck("0", "0", "6", null, null, null);
        assertEquals(0, notices());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    /** An empty blood pressure is no reading: the heart rate beside it still raises the alarm. */
    @Test
    public void emptyBloodPressureIsNoReading() {
        // The global flag is saved here and restored in finally, so other cases see its original
        // value.
        boolean bp = GlobalData.ENABLE_BP;
        GlobalData.ENABLE_BP = true;
        try {
            // With blood pressure enabled, the empty first argument is examined, and 121 must
            // still raise the one notification.
            new GuardianHelper(c).notifyCheck("", "121", "15", null, null, null);
        } finally {
            GlobalData.ENABLE_BP = bp;
        }
        assertEquals(1, notices());
    }
}
