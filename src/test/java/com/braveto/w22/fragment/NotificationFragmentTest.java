/*
 * Drives the notification list end to end under Robolectric. A logged-in user opens the list from
 * the side menu, and a Firebase message is handed straight to the messaging service. The test then
 * checks both the status-bar notification and the new list row. Clicking the row's cross must
 * bring the database count back to the value taken before the message.
 */
package com.braveto.w22.fragment;

import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.db.NotificationDBHelper;
import com.braveto.w22.net.HekaFBMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** An FCM message while the notification list is open → status-bar notice and a new row; its cross deletes it. */
    @Test
    public void messageLandsInNotificationList() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        loggedIn(phoneUser("0039", "3471110009", "Lia"));
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_leftmenu_notifications).performClick();
        waitFor(() -> a.findViewById(android.R.id.list) != null);
        final ListView list = a.findViewById(android.R.id.list);
        // The baseline comes from the database rather than zero, so the later checks hold whatever
        // rows already exist.
        final int before = NotificationDBHelper.getInstance().loadNotifications().size();

        Map<String, String> data = new HashMap<>();
        data.put("title", "WeCare");
        data.put("message", "Mara accepted your request");
        // The service is built by Robolectric and called directly, so no Firebase delivery takes
        // part. The data map carries only the title and message keys.
        Robolectric.buildService(HekaFBMessagingService.class).create().get().onMessageReceived(new RemoteMessage("m1", data));
        // Advances the main looper's clock by 1.6 seconds so that delayed work posted by the
        // service runs before the list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Polls until the adapter shows exactly one row more than the baseline.
        waitFor(() -> list.getAdapter().getCount() == before + 1);
        // The status-bar notice is looked up by id 212, and its android.text extra must hold the
        // message body.
        assertEquals("Mara accepted your request", shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(212).extras.getString("android.text"));
        // Position 0 must be the fresh message. startsWith allows more text after the body in the
        // row's content view.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.content)).getText().toString().startsWith("Mara accepted your request"));

        // The deletion is checked against the database, not the adapter.
        row.findViewById(R.id.cross).performClick();
        assertEquals(before, NotificationDBHelper.getInstance().loadNotifications().size());
    }
}
