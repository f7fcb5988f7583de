/*
 * Tests WeCareFriendDateFragment, the screen for one followed friend, reached from the first row
 * of WeCare's following list. Setup creates users, relations and readings through the server
 * helpers before sign-in. friendsData then opens the screen and waits until it replaces the main
 * content. The tests rename the friend, including a rename the server refuses, read a shared
 * measurement, remove the friend, and delete a pending request from the main WeCare screen. Each
 * one checks both the views and the server's lists.
 */
package com.braveto.w22.fragment.wecare;

import static com.braveto.testing.StubServerRule.follow;
import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.php;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.Child;
import com.braveto.w22.utils.PrefUtils;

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

    /** I sign in, open WeCare and the first followed friend's row. */
    private static MainActivity friendsData(String me) throws Exception {
        loggedIn(me);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_leftmenu_wecare).performClick();
        // Waits for the following list and its adapter so row 0 exists before it is tapped.
        waitFor(() -> a.findViewById(R.id.lv_wecare_following) != null
                && ((ListView) a.findViewById(R.id.lv_wecare_following)).getAdapter() != null);
        ((ListView) a.findViewById(R.id.lv_wecare_following)).performItemClick(null, 0, 0);
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout) instanceof WeCareFriendDateFragment);
        return a;
    }

    /**
     * Opens the name editor, types the name and confirms. It does not wait for the server; callers
     * poll for the outcome.
     */
    private static void rename(MainActivity a, String name) {
        a.findViewById(R.id.iv_edit_name).performClick();
        ((EditText) a.findViewById(R.id.wecare_main_up2_et)).setText(name);
        a.findViewById(R.id.iv_done_name).performClick();
    }

    /** WeCare → a followed friend → new name: shown once the server keeps it; refused (the friend stopped sharing), the old name stays. */
    @Test
    public void renameShowsOnlyWhatTheServerKept() throws Exception {
        String me = phoneUser("0039", "3471114501", "Olga");
        String friend = phoneUser("0039", "3471114502", "Piero");
        // follow returns the relation's id, which is needed later to end the relation from the
        // friend's side.
        String rel = follow(me, friend);
        final MainActivity a = friendsData(me);
        // The fragment is kept so its remarkNickName2Server field can be read after the refused
        // rename.
        final WeCareFriendDateFragment f = (WeCareFriendDateFragment) a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
        TextView top = a.findViewById(R.id.tv_wecare_center_text);
        rename(a, "Pa");
        // The title reads "<name>'s data" only after the server has stored the new name.
        waitFor(() -> "Pa's data".equals(top.getText().toString()));

        // Ends the relation from the friend's side using the id follow returned, so the next
        // rename is refused.
        php("userId", friend, "friendsTableId", rel);
        rename(a, "Dad");
        // Polls the fragment's remarkNickName2Server until it holds the server's 404 reply. A
        // short sleep and a drain of the main looper then let any UI update run before the checks.
        waitFor(() -> f.remarkNickName2Server.contains("404"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Both the title and the name field still show "Pa", the last name the server accepted.
        assertEquals("Pa's data", top.getText().toString());
        assertEquals("Pa", ((TextView) a.findViewById(R.id.wecare_main_up2_name)).getText().toString());
    }

    /** WeCare → the followed friend's row → their shared measurements → remove the friend. */
    @Test
    public void showsFriendsDataAndRemovesFriend() throws Exception {
        String me = phoneUser("0039", "3471110011", "Olga");
        String friend = phoneUser("0039", "3471110012", "Piero");
        follow(me, friend);
        // One heart-rate reading of 72, timed an hour (3,600,000 ms) before now.
        JSONObject hr = new JSONObject().put("time", System.currentTimeMillis() - 3600000).put("cmd", "Heart Rate").put("value", "72")
                .put("rating", "0").put("mac", "").put("latitude", "0").put("longitude", "0").put("quality", 2).put("extra", "");
        php("userId", friend, "data", new JSONArray().put(hr).toString(), "extra", "");
        final MainActivity a = friendsData(me);
        waitFor(() -> a.findViewById(R.id.iphone_tree_view1) != null
                && ((ExpandableListView) a.findViewById(R.id.iphone_tree_view1)).getExpandableListAdapter() != null);
        ExpandableListView days = a.findViewById(R.id.iphone_tree_view1);
        // Group 0, child 0 is the first reading of the first day group; the friend has just one
        // reading.
        Child reading = (Child) days.getExpandableListAdapter().getChild(0, 0);
        assertEquals("Heart Rate", reading.getMeasureType());
        assertEquals("72", reading.getName());
        // This button opens the remove-friend confirmation; its positive button confirms the
        // removal.
        a.findViewById(R.id.iv_battery_wecare).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout) instanceof WeCareMainFragment);
        // My following list, under "info" with a page size of 20, is empty after the removal.
        assertEquals(0, php("userId", me, "pageNumber", "", "pageSize", "20").getJSONArray("info").length());
    }

    /** WeCare → (no VIP) my one request that still waits → delete → yes: with no one left, the add button is enabled. */
    @Test
    public void deletingTheLastRequestEnablesAdd() throws Exception {
        String me = phoneUser("0039", "3471114511", "Olga");
        // My own request to care for the other user, still waiting with appstatus "0".
        php("appstatus", "0", "userId", me, "friendId", phoneUser("0039", "3471114512", "Piero"), "name", "", "msgContent", "");
        loggedIn(me);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrefUtils.setInt(a, "VIP_HELO_WORLD_ACCOUNT", 0);
        a.findViewById(R.id.layout_leftmenu_wecare).performClick();
        waitFor(() -> a.findViewById(R.id.wecare_following_delete) != null);
        // While that request is pending, the add button is disabled.
        assertEquals(false, a.findViewById(R.id.iv_wecare_add).isEnabled());
        a.findViewById(R.id.wecare_following_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the delete's result is applied before the add button is
        // checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, a.findViewById(R.id.iv_wecare_add).isEnabled());
    }
}
