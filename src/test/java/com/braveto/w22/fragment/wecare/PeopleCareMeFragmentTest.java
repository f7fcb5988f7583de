/*
 * Drives the follower tab of WeCare end to end under Robolectric, against the server that the
 * StubServerRule rule provides to each test. Each test sets up users and relations through the
 * rule's helpers, signs in, builds MainActivity, opens WeCare from the side menu and switches to
 * the follower tab. It then acts through list rows and dialogs and checks the result both on
 * screen and in the server's follower list. Dialogs are found by walking the fragment tree under
 * the main content container. Two tests point the stored server_url at a refused port or a second
 * local server to reach failure paths.
 */
package com.braveto.w22.fragment.wecare;

import static com.braveto.testing.StubServerRule.follow;
import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.php;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.FollowerAdapter;
import com.braveto.w22.constant.FollowerInfo.FrendsInfo;
import com.braveto.w22.utils.AddFragmentDialog;
import com.braveto.w22.utils.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeopleCareMeFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Returns the AddFragmentDialog opened by tapping a follower row, or null if none is attached.
     * It searches two levels down: the children of each child fragment of the main content
     * fragment. Callers poll for both the fragment and its getDialog(), because the Dialog object
     * is needed to reach the check boxes and buttons.
     */
    private static DialogFragment shareDialog(MainActivity a) {
        Fragment main = a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            for (Fragment g : f.getChildFragmentManager().getFragments()) {
                if (g instanceof AddFragmentDialog) {
                    return (DialogFragment) g;
                }
            }
        }
        return null;
    }

    /**
     * Looks only one level down, among the main content fragment's direct children. It returns
     * null once the remarks dialog is dismissed, and renamesAFollower relies on that to assert the
     * dialog closed.
     */
    private static DialogFragment remarksDialog(MainActivity a) {
        Fragment main = a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof FollowerAdapter.ModifyRemarksDialogFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** The follower follows me; I sign in and open WeCare → who cares for me. */
    private static MainActivity followersOf(String me, String follower) throws Exception {
        // The relation is created on the server before sign-in, so the follower list's first load
        // already contains it.
        follow(follower, me);
        return followersTab(me);
    }

    /**
     * Leaves the list still loading; callers wait for the ListView's adapter before touching rows.
     */
    private static MainActivity followersTab(String me) throws Exception {
        loggedIn(me);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_leftmenu_wecare).performClick();
        // The follower radio button is looked up only after waitFor sees it, since it is absent
        // until the WeCare screen has been shown.
        waitFor(() -> a.findViewById(R.id.rb_wecare_follower) != null);
        a.findViewById(R.id.rb_wecare_follower).performClick();
        return a;
    }

    /** WeCare → who cares for me → a follower's row → stop sharing heart rate → the server keeps the new choice. */
    @Test
    public void changesWhatAFollowerSees() throws Exception {
        String me = phoneUser("0039", "3471110013", "Rita");
        final MainActivity a = followersOf(me, phoneUser("0039", "3471110014", "Sara"));
        // Waits for both the ListView and its adapter, so that performItemClick on position 0 has
        // a row to act on.
        waitFor(() -> a.findViewById(R.id.lv_wecare_follower) != null
                && ((ListView) a.findViewById(R.id.lv_wecare_follower)).getAdapter() != null);
        ((ListView) a.findViewById(R.id.lv_wecare_follower)).performItemClick(null, 0, 0);
        waitFor(() -> shareDialog(a) != null && shareDialog(a).getDialog() != null);
        Dialog d = shareDialog(a).getDialog();
        ((CheckBox) d.findViewById(R.id.cb_herat_rate)).setChecked(false);
        // Only the heart-rate box is cleared before accepting, so the assertion below can show
        // that steps sharing is left as it was.
        d.findViewById(R.id.tv_accept).performClick();

        // Polls the server's follower list until the first row's careHeartRate reads "0". The test
        // passes only once the choice is stored, not merely shown.
        waitFor(() -> "0".equals(php("userId", me, "pageNumber", "", "pageSize", "10").getJSONArray("data").getJSONObject(0).getString("careHeartRate")));
        JSONObject row = php("userId", me, "pageNumber", "", "pageSize", "10").getJSONArray("data").getJSONObject(0);
        // Steps sharing stays "1", so the change touched one field and not the whole row.
        assertEquals("1", row.getString("careSteps"));
    }

    /** WeCare → who cares for me → long-press a follower's name → a new name → the dialog closes, the row and the server keep it. */
    @Test
    public void renamesAFollower() throws Exception {
        String me = phoneUser("0039", "3471113801", "Rita");
        final MainActivity a = followersOf(me, phoneUser("0039", "3471113802", "Sara"));
        waitFor(() -> a.findViewById(R.id.tv_wecare_follower_frends_name) != null);
        // A long press on the follower's name, not a tap on the row, opens the remarks dialog.
        a.findViewById(R.id.tv_wecare_follower_frends_name).performLongClick();
        waitFor(() -> remarksDialog(a) != null && remarksDialog(a).getDialog() != null);
        Dialog d = remarksDialog(a).getDialog();
        ((EditText) d.findViewById(R.id.modifi_remark)).setText("Mum");
        d.findViewById(R.id.tv_yes_modefy).performClick();

        // Waits for the server to store the new remark before checking the UI. By then the dialog
        // must be gone and the row must show "Mum" without a reload.
        waitFor(() -> "Mum".equals(php("userId", me, "pageNumber", "", "pageSize", "10").getJSONArray("data").getJSONObject(0).getString("followerRemarks")));
        assertNull(remarksDialog(a));
        assertEquals("Mum", ((TextView) a.findViewById(R.id.tv_wecare_follower_frends_name)).getText().toString());
    }

    /** WeCare → who cares for me → a waiting request → accept: marked accepted only once the server has kept it. */
    @Test
    public void acceptMarksTheRequestOnlyWhenTheServerKeptIt() throws Exception {
        String me = phoneUser("0039", "3471115001", "Rita");
        // Makes the other user's request to care for me with appstatus "0", so the row starts out
        // waiting rather than accepted.
        php("appstatus", "0", "userId", phoneUser("0039", "3471115002", "Sara"), "friendId", me, "name", "", "msgContent", "");
        final MainActivity a = followersTab(me);
        waitFor(() -> a.findViewById(R.id.lv_wecare_follower) != null
                && ((ListView) a.findViewById(R.id.lv_wecare_follower)).getAdapter() != null);
        ListView list = a.findViewById(R.id.lv_wecare_follower);
        // The real server URL is saved so it can be restored for the second accept.
        String url = PrefUtils.getString(a, "server_url", "");
        // Binding port 0 takes a free port, and closing it at once leaves a local port with
        // nothing listening, so the first accept cannot reach any server.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        PrefUtils.setString(a, "server_url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        accept(a, list);
        // A failed request gives no event to wait for. The test sleeps half a second and drains
        // the main looper so any callback has run before asserting the row is still "0".
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", ((FrendsInfo) list.getAdapter().getItem(0)).getAppstatus());

        // With the real URL restored, the same accept must now move the row to "1".
        PrefUtils.setString(a, "server_url", url);
        accept(a, list);
        waitFor(() -> "1".equals(((FrendsInfo) list.getAdapter().getItem(0)).getAppstatus()));
    }

    /**
     * Taps row 0, waits for its share dialog and accepts without changing any check box.
     */
    private static void accept(MainActivity a, ListView list) throws Exception {
        list.performItemClick(null, 0, 0);
        waitFor(() -> shareDialog(a) != null && shareDialog(a).getDialog() != null);
        shareDialog(a).getDialog().findViewById(R.id.tv_accept).performClick();
    }

    /** WeCare → who cares for me → back to whom I care for: the list left behind is let go. */
    @Test
    public void leavingTheFollowerTabLetsItsListGo() throws Exception {
        String me = phoneUser("0039", "3471115011", "Rita");
        final MainActivity a = followersOf(me, phoneUser("0039", "3471115012", "Sara"));
        waitFor(() -> a.findViewById(R.id.lv_wecare_follower) != null
                && ((ListView) a.findViewById(R.id.lv_wecare_follower)).getAdapter() != null);
        Fragment main = a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
        // A WeakReference lets the tab's fragment be collected, because the test itself keeps no
        // strong reference to it. The fl_wecare_following container holds the
        // PeopleCareMeFragment, as the cast in the last test shows.
        WeakReference<Fragment> tab = new WeakReference<>(
                main.getChildFragmentManager().findFragmentById(R.id.fl_wecare_following));
        // Switching to the following tab, then idling the main looper, lets the fragment
        // transaction that replaces the follower tab run.
        a.findViewById(R.id.rb_wecare_following).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // System.gc() is only a request, so it is retried up to 20 times, 50 ms apart. That is
        // about one second at most, and the loop stops early once the reference clears.
        for (int i = 0; i < 20 && tab.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(tab.get());
    }

    /** WeCare → who cares for me → to the list's end, and the server's next page has no data list: "load more failed", no crash. */
    @Test
    public void loadMoreWithoutADataListSaysItFailed() throws Exception {
        String me = phoneUser("0039", "3471115021", "Rita");
        final MainActivity a = followersOf(me, phoneUser("0039", "3471115022", "Sara"));
        waitFor(() -> a.findViewById(R.id.lv_wecare_follower) != null
                && ((ListView) a.findViewById(R.id.lv_wecare_follower)).getAdapter() != null);
        // A second local HttpServer on a free port answers every path with HTTP 200 and a JSON
        // body that has statusCode but no data field.
        HttpServer noData = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noData.createContext("/", exchange -> {
            byte[] body = "{\"statusCode\":200}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noData.start();
        // The first page was already loaded from the stub server. Only the load-more request goes
        // to this server.
        PrefUtils.setString(a, "server_url", "http://127.0.0.1:" + noData.getAddress().getPort() + "/");
        // what the list calls once it comes to rest at its last row
        Fragment main = a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
        ((PeopleCareMeFragment) main.getChildFragmentManager().findFragmentById(R.id.fl_wecare_following)).onLoadMore();
        // The finally block stops the extra server even when waitFor fails; stop(0) closes it
        // without waiting for open exchanges.
        try {
            waitFor(() -> a.getString(R.string.text_myreport_loadmore_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            noData.stop(0);
        }
    }
}
