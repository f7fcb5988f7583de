package com.braveto.w22.fragment.wecare;

import static com.braveto.testing.StubServerRule.follow;
import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.php;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.Child;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WeCareFriendDateFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** WeCare → the followed friend's row → their shared measurements → remove the friend. */
    @Test
    public void showsFriendsDataAndRemovesFriend() throws Exception {
        String me = phoneUser("0039", "3471110011", "Olga");
        String friend = phoneUser("0039", "3471110012", "Piero");
        follow(me, friend);
        JSONObject hr = new JSONObject().put("time", System.currentTimeMillis() - 3600000).put("cmd", "Heart Rate").put("value", "72")
                .put("rating", "0").put("mac", "").put("latitude", "0").put("longitude", "0").put("quality", 2).put("extra", "");
        php("userId", friend, "data", new JSONArray().put(hr).toString(), "extra", "");
        loggedIn(me);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_leftmenu_wecare).performClick();
        waitFor(() -> a.findViewById(R.id.lv_wecare_following) != null
                && ((ListView) a.findViewById(R.id.lv_wecare_following)).getAdapter() != null);
        ListView following = a.findViewById(R.id.lv_wecare_following);
        following.performItemClick(null, 0, 0);

        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout) instanceof WeCareFriendDateFragment);
        waitFor(() -> a.findViewById(R.id.iphone_tree_view1) != null
                && ((ExpandableListView) a.findViewById(R.id.iphone_tree_view1)).getExpandableListAdapter() != null);
        ExpandableListView days = a.findViewById(R.id.iphone_tree_view1);
        Child reading = (Child) days.getExpandableListAdapter().getChild(0, 0);
        assertEquals("Heart Rate", reading.getMeasureType());
        assertEquals("72", reading.getName());
        a.findViewById(R.id.iv_battery_wecare).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout) instanceof WeCareMainFragment);
        assertEquals(0, php("userId", me, "pageNumber", "", "pageSize", "20").getJSONArray("info").length());
    }
}
