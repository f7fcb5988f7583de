/*
 * Exercises the guardian screen against the stub server. Two phone users are registered and linked
 * by follow, and an SOS contact row is stored for the logged-in user before MainActivity starts.
 * The test picks the one follower as guardian in the follower dialog, chooses entry 10 of the
 * higher heart-rate spinner and saves. It then checks the preferences and two server queries: the
 * saved threshold and the follower row's isGuardian flag. picker scans all fragments for the
 * dialog, and saved returns the first data row or an empty object.
 */
package com.braveto.w22.fragment.sos;

import static com.braveto.testing.StubServerRule.follow;
import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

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

@RunWith(RobolectricTestRunner.class)
public class FragmentGuardian_newTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context c = RuntimeEnvironment.getApplication();

    /** Side menu → guardian → higher heart rate, notify me, a WeCare follower as guardian → saved locally and on the server. */
    @Test
    public void savesThresholdsAndGuardianFollower() throws Exception {
        String me = phoneUser("0039", "3471110002", "Me");
        String friend = phoneUser("0039", "3471110003", "Bruno");
        // Links the two users so that exactly one follower row is expected in the picker.
        follow(friend, me);
        loggedIn(me);
        // the server sends the thresholds back on the SOS contacts' rows
        StubServerRule.php("userId", me, "sosUserName", "bea", "prefix", "0039", "sosPhoneNumber", "3339998887",
                "country", "Italy", "email", "", "isHelo", "0");
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_leftmenu_guardian2).performClick();
        waitFor(() -> a.findViewById(R.id.spinner_hr_higher) != null);
        final FragmentGuardian_new g = (FragmentGuardian_new) a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
        // the follower list has come when the picker shows a row
        a.findViewById(R.id.chk_txt).performClick();
        // The dialog is added later, so both the fragment and its dialog are polled.
        waitFor(() -> picker(a) != null && picker(a).getDialog() != null);
        ListView rows = picker(a).getDialog().findViewById(R.id.lv_guardian_follower);
        assertEquals(1, rows.getCount());
        // A row view for position 0 is built from the adapter, and its checkbox is ticked before
        // confirming.
        CheckBox check = rows.getAdapter().getView(0, null, rows).findViewById(R.id.cb_guardian_follower);
        check.setChecked(true);
        picker(a).getDialog().findViewById(R.id.tv_guardian_confirm).performClick();

        ((Spinner) a.findViewById(R.id.spinner_hr_higher)).setSelection(10);
        // The expected value comes from the same string array the spinner shows, so index 10 must
        // exist in hrhigher.
        String high = c.getResources().getStringArray(R.array.hrhigher)[10];
        a.findViewById(R.id.tv_guardian_upgrade).performClick();

        // The threshold is stored as the array string, and the notify-to-followers choice is
        // stored as "1".
        assertEquals(high, PrefUtils.getString(c, "GUARDIAN_HIGHERVALUE_HEARTRATE", null));
        assertEquals("1", PrefUtils.getString(c, "GUARDIAN_TOMYFOLLOWERONWECARE", null));
        // The server key is heartHighter. Its value is compared with the array string parsed as an
        // integer.
        waitFor(() -> saved(me).optInt("heartHighter") == Integer.parseInt(high));
        // Polls the paged follower query until the first row's isGuardian becomes 1.
        waitFor(() -> StubServerRule.php("userId", me, "pageNumber", "", "pageSize", "10")
                .getJSONArray("data").getJSONObject(0).getInt("isGuardian") == 1);
    }

    private static DialogFragment picker(MainActivity a) {
        // Returns the first GuardianFollowerList among all fragments, or null when none is
        // attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof GuardianFollowerList) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** The guardian settings the server keeps for the user (sent back with the SOS list). */
    private JSONObject saved(String user) throws Exception {
        // A GET on the PHP action URL with the user id appended. r is parsed twice: once to test
        // for a first row and once to return it.
        String r = RestHelper.getInstance().getCall(c, HttpUtil.getPHPUrlWithAction("") + "/" + user);
        // A missing first row yields an empty object, so optInt in the caller reads 0 and the wait
        // keeps polling.
        return new JSONObject(r).getJSONArray("data").optJSONObject(0) == null ? new JSONObject()
                : new JSONObject(r).getJSONArray("data").getJSONObject(0);
    }
}
