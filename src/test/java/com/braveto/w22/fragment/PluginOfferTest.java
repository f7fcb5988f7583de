/*
 * Uses Robolectric's shadow package manager to make the blood-pressure plug-in appear installed,
 * then drives MainActivity through the offer dialog, the side menu and the plug-in settings. The
 * helpers offer() and bloodRow() both read the field a, so each test must assign it before calling
 * them. Clicks that change fragments or dialogs are followed by idling the main looper so that the
 * assertions see the settled state.
 */
package com.braveto.w22.fragment;

import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.db.DBManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A newly installed companion plug-in is offered on the dashboard, opens its measurement, and is removed again. */
@RunWith(RobolectricTestRunner.class)
public class PluginOfferTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private MainActivity a;

    /**
     * Runs everything already queued on the main looper without advancing the clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dashboard's dialog offering the newly installed plug-ins. */
    private DialogFragment offer() {
        // Returns null until a fragment has been added under this exact tag.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("InstalledpluGinsDiaLog");
    }

    /** The side menu's plug-in group, closed and opened again (opening reads the stored plug-ins). */
    private View bloodRow() {
        // The first click closes the group and the second reopens it, so the returned row reflects
        // the plug-ins stored at this moment.
        a.findViewById(R.id.up_rl_plugin).performClick();
        a.findViewById(R.id.up_rl_plugin).performClick();
        return a.findViewById(R.id.layout_leftmenu_blood);
    }

    /** The plug-in table outlives the case (one database for the test JVM): the next case finds the plug-in new again. */
    @After
    public void forgetThePlugin() {
        // Deletes by package name. It runs after each case, even a failing one.
        new DBManager(RuntimeEnvironment.getApplication()).delete(GlobalData.PACKNAMEBP);
    }

    /** The blood-pressure plug-in's package on the phone. */
    private static void installBloodPressurePlugin() {
        // The name is set on both the package and its ApplicationInfo before the package is
        // installed on the shadow package manager.
        PackageInfo bp = new PackageInfo();
        bp.packageName = GlobalData.PACKNAMEBP;
        bp.applicationInfo = new ApplicationInfo();
        bp.applicationInfo.packageName = GlobalData.PACKNAMEBP;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bp);
    }

    @Test
    public void installedBloodPressurePluginIsOfferedAndRemoved() throws Exception {
        StubServerRule.loggedIn(StubServerRule.signIn());
        StubServerRule.boundWatch();
        installBloodPressurePlugin();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The dialog appears some time after setup, so the test polls until the fragment exists
        // and its dialog is showing.
        waitFor(() -> offer() != null && offer().getDialog() != null && offer().getDialog().isShowing());
        DialogFragment offer = offer();
        assertEquals(View.VISIBLE, offer.getDialog().findViewById(R.id.PressureIndicator).getVisibility());
        // Accepting the offer through this button must set the global flag that enables blood
        // pressure.
        offer.getDialog().findViewById(R.id.uninstalled).performClick();
        idle();
        assertTrue(GlobalData.ENABLE_BP);

        View blood = bloodRow();
        assertEquals(View.VISIBLE, blood.getVisibility());
        // Opening the row must put a FragmentBpMeasure into the content under the tag FRAGTAG.
        blood.performClick();
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("FRAGTAG") instanceof FragmentBpMeasure);

        a.findViewById(R.id.layout_leftmenu_setting).performClick();
        waitFor(() -> a.findViewById(R.id.layout_setting_plugin) != null);
        a.findViewById(R.id.layout_setting_plugin).performClick();
        idle();
        View plugins = a.getSupportFragmentManager().findFragmentByTag("FRAGTAG").getView();
        // Only the installed blood-pressure plug-in offers delete. The ECG entry stays hidden.
        assertEquals(View.VISIBLE, plugins.findViewById(R.id.ll_bp_delete).getVisibility());
        assertEquals(View.GONE, plugins.findViewById(R.id.ll_ecg_delete).getVisibility());
        plugins.findViewById(R.id.plugin_dele_bp_plugin).performClick();
        idle();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("bp")).getDialog().findViewById(R.id.bt_yes).performClick();
        idle();

        // After removal, the reopened group hides the blood row.
        assertEquals(View.GONE, bloodRow().getVisibility());
    }

    /** The offer of a newly installed plug-in, the screen recreated (e.g. rotated) while it is open: still the offer. */
    @Test
    public void theOfferStaysAnOfferWhenTheScreenIsRecreated() throws Exception {
        StubServerRule.loggedIn(StubServerRule.signIn());
        StubServerRule.boundWatch();
        installBloodPressurePlugin();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        waitFor(() -> offer() != null && offer().getDialog() != null && offer().getDialog().isShowing());

        // recreate() rebuilds the activity from saved state. a is reassigned so that offer()
        // searches the new fragment manager.
        a = c.recreate().get();
        idle();
        // The restored dialog must still carry the plugin_new title.
        assertEquals(a.getString(R.string.plugin_new),
                ((TextView) offer().getDialog().findViewById(R.id.plugin_title)).getText().toString());
    }
}
