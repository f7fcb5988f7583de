/*
 * Robolectric test of the app version check reached through the UI. It opens MainActivity's left
 * menu settings, then the check-for-updates screen, then the app check, waiting before each click
 * until the view is inflated. The shared stub server's newest release is 2018112901, so the screen
 * must show the up-to-date string followed by that code.
 */
package com.braveto.w22.fragment;

import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckForUpdatesTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Side menu → settings → check for updates → check the app → the server's newest release is the installed one. */
    @Test
    public void appIsUpToDate() throws Exception {
        loggedIn(phoneUser("0039", "3471110007", "Gino"));
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_leftmenu_setting).performClick();
        // The settings screen is added asynchronously, and findViewById returns null until it is
        // attached.
        waitFor(() -> a.findViewById(R.id.layout_setting_checkupdata) != null);
        a.findViewById(R.id.layout_setting_checkupdata).performClick();
        waitFor(() -> a.findViewById(R.id.btn_check_appversion) != null);
        a.findViewById(R.id.btn_check_appversion).performClick();
        // The version arrives from the server, so the test polls until the text is filled.
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_check_version_new_app)).getText().length() > 0);
        // A string plus an int concatenates, giving the up-to-date text immediately followed by
        // 2018112901.
        assertEquals(a.getString(R.string.str_updata_last) + 2018112901,
                ((TextView) a.findViewById(R.id.tv_check_version_new_app)).getText().toString());
    }
}
