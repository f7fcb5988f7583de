/*
 * Checks the limits for a user marked not VIP. Two SOS contact rows are stored on the stub server
 * before login, MainActivity starts, and the VIP preference is then set to 0. The SOS list must
 * show both rows but disable adding and show the upgrade prompt, with only the first contact in
 * the preference slots. The guardian screen must hide its settings, its upgrade button must start
 * a view intent, and the server must still hold no heart-rate threshold.
 */
package com.braveto.w22.fragment.sos;

import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.php;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user the server calls not-VIP keeps one SOS contact and no guardian settings. */
@RunWith(RobolectricTestRunner.class)
public class VipGateTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void nonVipGetsOneSosContactAndNoGuardianSettings() throws Exception {
        String me = phoneUser("0039", "3471110008", "Ivo");
        for (String n : new String[] {"Uno", "Due"}) {
            // Numbers are built from the name length, so Uno and Due, both three letters long, get
            // 347111003.
            php("userID", me, "sosUserName", n, "prefix", "+39", "sosPhoneNumber", "34711100" + n.length(), "country", "Italy",
                    "email", "", "isHelo", "0", "userIDHelo", "0");
        }
        loggedIn(me);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Written after the activity has started and before the SOS list opens. 0 marks the
        // account as not VIP.
        PrefUtils.setInt(c, "VIP_HELO_WORLD_ACCOUNT", 0);

        a.findViewById(R.id.layout_leftmenu_SoS).performClick();
        waitFor(() -> a.findViewById(R.id.lv_contact) != null && ((ListView) a.findViewById(R.id.lv_contact)).getCount() == 2);
        assertFalse(a.findViewById(R.id.iv_addContact).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_sos_upgrade).getVisibility());
        // Although two rows arrive, only slot 1 is filled, and slot 2 reads as the empty string.
        assertEquals("347111003", PrefUtils.getString(c, "User_info_sos_number1", null));
        assertEquals("", PrefUtils.getString(c, "User_info_sos_number2", null));

        a.findViewById(R.id.layout_leftmenu_guardian2).performClick();
        waitFor(() -> a.findViewById(R.id.tv_guardian_upgrade) != null);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_guardian_middle_all).getVisibility());
        a.findViewById(R.id.tv_guardian_upgrade).performClick();
        // Other activities may have been started earlier, so started intents are drained until the
        // first ACTION_VIEW one. If none is found, store is null and the next assertion fails.
        Intent store = shadowOf(a).getNextStartedActivity();
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The user's first server data row must lack heartHighter, showing that no threshold was
        // saved.
        String saved = RestHelper.getInstance().getCall(c, HttpUtil.getPHPUrlWithAction("") + "/" + me);
        assertFalse(new JSONObject(saved).getJSONArray("data").getJSONObject(0).has("heartHighter"));
    }
}
