/*
 * Robolectric tests that drive the app's push receiver end to end. Each test signs a user in
 * against StubServerRule's stub server, builds MainActivity, delivers a push message as a
 * broadcast, and then checks what appears on screen, in the notification table or on the server.
 * The push helper is the only way messages enter, so every test relies on the receiver being
 * registered for that action in the app package. Care requests travel as JSON with a msgType, SOS
 * alerts as slash-separated text, and firmware releases as JSON whose aps field is itself a JSON
 * string.
 */
package com.braveto.w22.receiver;

import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.php;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.PopSosDialog;
import com.braveto.w22.db.NotificationDBHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.WecareDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context c = RuntimeEnvironment.getApplication();

    private void push(String message) {
        // setPackage limits delivery to this app's own receivers, and the message string rides in
        // EXTRA_MESSAGE the way the JPush SDK hands it over, so each test builds the raw payload
        // itself.
        c.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(c.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
    }

    private static WecareDialog request(MainActivity a) {
        // Returns the first WecareDialog among the activity's fragments, or null while none has
        // been added, which is what lets the waitFor conditions poll it.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof WecareDialog) {
                return (WecareDialog) f;
            }
        }
        return null;
    }

    /** A care request arrives by push while the app is open → dialog → accept sharing heart rate → the server relation is accepted, the user stays signed in. */
    @Test
    public void acceptsCareRequestFromPush() throws Exception {
        String me = phoneUser("0039", "3471110005", "Elena");
        String asker = phoneUser("0039", "3471110006", "Franco");
        // Creates the pending relation on the server with appstatus 0 from asker to me; its
        // friendsTableId is the id the push below must carry so that accepting updates this row.
        String rel = php("appstatus", "0", "userId", asker, "friendId", me, "name", "Elena", "msgContent", "Franco").getString("friendsTableId");
        loggedIn(me);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // msgType 1 with an info array of id and name is the payload shape that opens the care
        // request, and the id is put as a number, hence Long.parseLong.
        push(new JSONObject().put("msgType", 1).put("info", new org.json.JSONArray()
                .put(new JSONObject().put("id", Long.parseLong(rel)).put("name", "Franco"))).toString());
        // Both checks are needed because the fragment can be present before its dialog exists, and
        // getDialog returns null until the dialog is created.
        waitFor(() -> request(a) != null && request(a).getDialog() != null);
        Dialog d = request(a).getDialog();
        ((CheckBox) d.findViewById(R.id.cb_herat_rate)).setChecked(true);
        d.findViewById(R.id.tv_accept).performClick();

        // The condition reads the first follower of me and looks for appstatus 1, so the
        // assertions below only run after the accept reached the server.
        waitFor(() -> "1".equals(php("userId", me, "pageNumber", "", "pageSize", "10").getJSONArray("data").getJSONObject(0).getString("appstatus")));
        JSONObject follower = php("userId", me, "pageNumber", "", "pageSize", "10").getJSONArray("data").getJSONObject(0);
        // Only the heart rate box was ticked, so heart rate sharing is expected as 1 and steps
        // stay 0.
        assertEquals("1", follower.getString("careHeartRate"));
        assertEquals("0", follower.getString("careSteps"));
        // The stored user id must still be me, which shows the accept flow left the user signed
        // in.
        assertEquals(me, PrefUtils.getString(c, "User_Info_UserId", ""));
    }

    /** A friend's SOS by push → a notification, a row in the notification table and the SOS dialog on the open app. */
    @Test
    public void sosMessageNotifiesAndShowsDialog() throws Exception {
        loggedIn(phoneUser("0039", "3471110016", "Vera"));
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        int before = NotificationDBHelper.getInstance().loadNotifications().size();
        // SOS text is the name followed by two coordinates, split on slashes; the name is what the
        // dialog and the notification row are checked for.
        push("SOS/Zeno/9.19/45.46");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopSosDialog);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_username_sos)).getText().toString().contains("Zeno"));
        // Counting against before keeps the check valid when earlier rows exist, and the get(0)
        // check expects the new row first in the list.
        assertEquals(before + 1, NotificationDBHelper.getInstance().loadNotifications().size());
        assertTrue(NotificationDBHelper.getInstance().loadNotifications().get(0).content.startsWith("Zeno"));
    }

    /** A firmware release by push while the watch is connected and charged → the firmware update dialog. */
    @Test
    public void firmwarePushOffersTheUpdate() throws Exception {
        loggedIn(phoneUser("0039", "3471119218", "Ugo"));
        StubServerRule.boundWatch();
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.braveto.helolx.ble.BleServiceHelper.heartPackage(a);
        // The push is sent only once GlobalData.POWER_BATTERY reads 80, so the charged condition
        // already holds when the firmware message arrives.
        waitFor(() -> com.braveto.helolx.GlobalData.POWER_BATTERY == 80);
        // aps is put as a JSON string rather than an object, and filePath points at the stub
        // server's own port.
        push(new JSONObject().put("msg", "firmware update").put("aps", new JSONObject().put("versionCode", 5200)
                .put("filePath", "http://127.0.0.1:" + StubServerRule.server().port() + "/files/firmware-100-5100.bin")
                .put("versionName", "5200").put("MD5", "e4533360af50a086d3dec70231442d2d").toString()).toString());
        // The dialog is recognized by its btnDownload view, because ShadowDialog only hands back
        // the latest dialog, whatever kind it is.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnDownload) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
