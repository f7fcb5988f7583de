/*
 * Tests the WeCare add-user flow: find a user by country prefix and phone number, then send a
 * request to care for them. Both tests go through askToCareForDario, which drives the search
 * screen from the side menu, checks the found name and taps add. It returns without waiting, so
 * each test then waits for its own outcome. Each test also checks the other user's follower list
 * on the server: a new request shows there as waiting, and a repeat leaves an accepted relation
 * untouched.
 */
package com.braveto.w22.fragment.wecare;

import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.php;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeCareAddUserFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Side menu → WeCare → add → find a user by country and number → ask to care for them → they see the request. */
    @Test
    public void findsUserByPhoneAndAsksToCare() throws Exception {
        String me = phoneUser("0039", "3471110004", "Carla");
        // The friend is registered under the 0044 prefix, which the search only matches once the
        // country spinner has set that prefix.
        String friend = phoneUser("0044", "7911123457", "Dario");
        loggedIn(me);
        final MainActivity a = askToCareForDario("7911123457");

        // After a successful request the app returns to WeCareMainFragment. The test waits for
        // that before querying the server.
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout) instanceof WeCareMainFragment);
        JSONArray followers = php("userId", friend, "pageNumber", "", "pageSize", "10").getJSONArray("data");
        assertEquals(1, followers.length());
        // The server row carries userId as a number, so the id string from phoneUser is parsed
        // before comparing.
        assertEquals(Integer.parseInt(me), followers.getJSONObject(0).getInt("userId"));
        // A fresh request is stored with appstatus "0", that is, still waiting for the friend.
        assertEquals("0", followers.getJSONObject(0).getString("appstatus"));
    }

    /** Asking again to care for someone who accepted: the app says so and the relation stays accepted. */
    @Test
    public void askingAgainForAnAcceptedUserSaysAlreadyFollowed() throws Exception {
        String me = phoneUser("0039", "3471110281", "Carla");
        String friend = phoneUser("0044", "7911122801", "Dario");
        // The relation already exists and is accepted ("1" below), so the add must be turned down.
        StubServerRule.follow(me, friend);
        loggedIn(me);
        final MainActivity a = askToCareForDario("7911122801");

        waitFor(() -> a.getString(R.string.wecare_error_two).equals(ShadowToast.getTextOfLatestToast()));
        JSONArray followers = php("userId", friend, "pageNumber", "", "pageSize", "10").getJSONArray("data");
        // Still exactly one row: the repeated request added no duplicate and did not reset the
        // status.
        assertEquals(1, followers.length());
        assertEquals("1", followers.getJSONObject(0).getString("appstatus"));
    }

    /** Side menu → WeCare → add → find Dario by country and UK number → tap to ask to care for him. */
    private static MainActivity askToCareForDario(String number) throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_leftmenu_wecare).performClick();
        waitFor(() -> a.findViewById(R.id.iv_wecare_add) != null);
        a.findViewById(R.id.iv_wecare_add).performClick();
        waitFor(() -> a.findViewById(R.id.tv_wecare_adduserfragment_findfrends) != null);
        Spinner country = a.findViewById(R.id.et_wecare_adduserfragment_choosecountry);
        // There is no break, so if several items start with "United Kingdom", the last one is
        // selected.
        for (int i = 0; i < country.getCount(); i++) {
            if (country.getItemAtPosition(i).toString().startsWith("United Kingdom")) {
                country.setSelection(i);
            }
        }
        // The number is typed only after the prefix field shows 0044, so the search uses the
        // chosen country.
        waitFor(() -> "0044".equals(((TextView) a.findViewById(R.id.et_wecare_adduserfragment_prefix)).getText().toString()));
        ((EditText) a.findViewById(R.id.et_wecare_adduserfragment_searchfrendsbyphone)).setText(number);
        a.findViewById(R.id.tv_wecare_adduserfragment_findfrends).performClick();
        // The result layout becomes visible only after the search answer has arrived.
        waitFor(() -> a.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
        assertEquals("Dario", ((TextView) a.findViewById(R.id.tv_wecare_addfrends_name)).getText().toString());

        a.findViewById(R.id.iv_wecare_adduser).performClick();
        return a;
    }
}
