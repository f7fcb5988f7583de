/*
 * Robolectric tests of the settings rows not covered elsewhere. Each test signs in, then calls
 * open with a row id: open starts MainActivity, opens settings from the left menu, taps the row
 * and returns the fragment tagged "FRAGTAG". open also sets a and c, which dialog and recreate
 * rely on, so it must run first. The tests drive LED levels to a StubWatch, read the about screen
 * from stored preferences, link and unlink a world account (also across a recreation), remove the
 * ECG plug-in and log out.
 */
package com.braveto.w22.fragment;

import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.LoginActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubwatch.StubWatch;

/** The rows of the settings screen (MainActivity → left menu → settings) not covered elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Application context used to read and write the preferences the screens share.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity a;
    /**
     * Kept so a test can recreate the same activity.
     */
    private ActivityController<MainActivity> c;

    /** Signed in, MainActivity started, settings opened, then the given row tapped. */
    private Fragment open(int row) throws Exception {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        a.findViewById(R.id.layout_leftmenu_setting).performClick();
        waitFor(() -> a.findViewById(row) != null);
        a.findViewById(row).performClick();
        // Runs the main looper so the fragment transaction commits before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag("FRAGTAG");
    }

    /**
     * Returns the first fragment that is an instance of type, or null if none is found; a type
     * that is not a DialogFragment fails at the cast.
     */
    private DialogFragment dialog(Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** LED: the night levels go to the watch packed as green|blue and 1|111|red, and are kept for the next visit. */
    @Test
    public void ledLevelsGoToTheWatch() throws Exception {
        StubServerRule.loggedIn(StubServerRule.signIn());
        StubWatch w = StubServerRule.boundWatch();
        Fragment f = open(R.id.layout_led_control);
        assertTrue(f instanceof LedSettingFragment);
        View v = f.getView();
        // Switches the screen to the night levels, so the seek bars below set night values.
        v.findViewById(R.id.ll_mysetting_head_right_night).performClick();
        ((SeekBar) v.findViewById(R.id.blue_seekbar)).setProgress(34);
        ((SeekBar) v.findViewById(R.id.green_seekbar)).setProgress(55);
        ((SeekBar) v.findViewById(R.id.red_seekbar)).setProgress(5);
        v.findViewById(R.id.my_setting_led_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Reading the packed form: 0x63 carries green 6 in its high nibble and blue 3 in its low
        // nibble; 0xF1 is the top bit, then 111, then red 1 in the low nibble.
        assertArrayEquals(new int[]{0x63, 0xF1}, w.led);
        // The stored night green is the raw seek bar progress, 55, not the packed value.
        assertEquals(55, PrefUtils.getInt(app, "MYSETTING_GREENPROGRESS_KEY_NIGHT", 0));
    }

    /** About shows the watch's firmware and address as the connection stored them. */
    @Test
    public void aboutShowsTheWatch() throws Exception {
        StubServerRule.loggedIn(StubServerRule.signIn());
        // Firmware and address are written the way the connection stores them, before the screen
        // reads them.
        PrefUtils.setString(app, "version_firmware", "5130");
        PrefUtils.setString(app, "Target", StubServerRule.MAC);
        Fragment f = open(R.id.layout_setting_aboutdevice);
        assertTrue(f instanceof AboutMeFragment);
        assertEquals("5130", ((TextView) f.getView().findViewById(R.id.tvfirmversion)).getText().toString());
        assertEquals(StubServerRule.MAC, ((TextView) f.getView().findViewById(R.id.tvMAC)).getText().toString());
    }

    /** Link a world account, then unlink it; the screen and the stored name follow the server's answers. */
    @Test
    public void worldAccountLinksAndUnlinks() throws Exception {
        StubServerRule.loggedIn(StubServerRule.signIn());
        Fragment f = open(R.id.layout_setting_worldaccount);
        assertTrue(f instanceof WorldAccountFragment);
        final View v = f.getView();
        ((EditText) v.findViewById(R.id.wgn_et_username)).setText("walter");
        ((EditText) v.findViewById(R.id.wgn_et_pwd)).setText("secret");
        v.findViewById(R.id.tv_wgn_link).performClick();
        // The link goes to the server asynchronously; the stored account name shows when it has
        // been accepted.
        waitFor(() -> "walter".equals(PrefUtils.getString(app, "LINKED_WGN_ACCOUNT", "")));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_wgn_unlink).getVisibility());

        v.findViewById(R.id.tv_wgn_unlink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The unlink password dialog is a DialogFragment, so it is found among the activity's
        // fragments.
        android.app.Dialog d = dialog(WorldAccountFragment.UnlinkDialog.class).getDialog();
        ((EditText) d.findViewById(R.id.et_unlink_pwd_confirm)).setText("secret");
        d.findViewById(R.id.tv_unlink_confirm).performClick();
        waitFor(() -> v.findViewById(R.id.tv_wgn_link).getVisibility() == View.VISIBLE);
        // The default "x" shows the stored name was set to an empty string rather than just
        // missing.
        assertEquals("", PrefUtils.getString(app, "LINKED_WGN_ACCOUNT", "x"));
    }

    /** Unlink asked, the screen recreated (e.g. rotated) while the password dialog is open, then confirmed: unlinked. */
    @Test
    public void unlinkConfirmedAfterTheScreenIsRecreated() throws Exception {
        StubServerRule.loggedIn(StubServerRule.signIn());
        Fragment f = open(R.id.layout_setting_worldaccount);
        ((EditText) f.getView().findViewById(R.id.wgn_et_username)).setText("walter");
        ((EditText) f.getView().findViewById(R.id.wgn_et_pwd)).setText("secret");
        f.getView().findViewById(R.id.tv_wgn_link).performClick();
        waitFor(() -> "walter".equals(PrefUtils.getString(app, "LINKED_WGN_ACCOUNT", "")));
        // Closes the success dialog shown after linking before asking to unlink.
        dialog(WorldAccountFragment.LinkSuccessDialog.class).getDialog().findViewById(R.id.tv_wgn_ok).performClick();
        f.getView().findViewById(R.id.tv_wgn_unlink).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys and rebuilds the activity, so a is replaced; the unlink dialog must
        // come back in the new fragment manager for dialog to find it.
        a = c.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = dialog(WorldAccountFragment.UnlinkDialog.class).getDialog();
        ((EditText) d.findViewById(R.id.et_unlink_pwd_confirm)).setText("secret");
        d.findViewById(R.id.tv_unlink_confirm).performClick();
        // f belongs to the destroyed activity, so success is checked through the stored name only.
        waitFor(() -> "".equals(PrefUtils.getString(app, "LINKED_WGN_ACCOUNT", "x")));
    }

    /** Removing the installed ECG plug-in (no health-care plug-in) clears its flag and turns ECG off. */
    @Test
    public void removingTheEcgPluginTurnsEcgOff() throws Exception {
        StubServerRule.loggedIn(StubServerRule.signIn());
        PrefUtils2Plugin.setBoolean(app, "ecg_plugin", true);
        // A static flag set here so the test can see the removal turn it off.
        GlobalData.ENABLE_ECG = true;
        Fragment f = open(R.id.layout_setting_plugin);
        assertTrue(f instanceof PluginManagerFragment);
        f.getView().findViewById(R.id.plugin_dele_ecg_plugin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ecg")).getDialog().findViewById(R.id.bt_yes).performClick();

        // The default of true in the read means false was written.
        assertFalse(PrefUtils2Plugin.getBoolean(app, "ecg_plugin", true));
        assertFalse(GlobalData.ENABLE_ECG);
        assertEquals(View.GONE, f.getView().findViewById(R.id.ll_ecg_delete).getVisibility());
    }

    /** Exit → confirm: the watch is told to unbind, the stored account is gone, the sign-in screen opens. */
    @Test
    public void logoutUnbindsAndForgetsTheAccount() throws Exception {
        StubServerRule.loggedIn(StubServerRule.signIn());
        StubWatch w = StubServerRule.boundWatch();
        open(R.id.layout_setting_exit);
        // The exit row opens a confirmation AlertDialog rather than a fragment.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        boolean unbound = false;
        for (byte[] cmd : w.received) {
            // Any command longer than three bytes with 0x0E at index 3 counts as the unbind; |=
            // keeps one match.
            unbound |= cmd.length > 3 && cmd[3] == 0x0E;
        }
        assertTrue(unbound);
        assertEquals("", PrefUtils.getString(app, "User_Info_UserId", ""));
        // The stored watch address is cleared along with the user id.
        assertEquals("", PrefUtils.getString(app, "Target", ""));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The main screen finishes, so it is not left under the sign-in screen.
        assertTrue(a.isFinishing());
    }
}
