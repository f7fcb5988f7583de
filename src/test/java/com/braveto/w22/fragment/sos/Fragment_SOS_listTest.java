/*
 * Covers adding SOS contacts through the side menu's SOS list and add form, on a success path and
 * a failure path. openAddForm starts a fresh MainActivity, waits for the list screen, opens the
 * add form, selects the country, fills name and number, and waits until the prefix label follows
 * the country. The success test expects the contact in the list and in numbered preference slots,
 * then removes it through the delete confirmation. The failure test points the server URL at a
 * closed port and expects a toast with nothing stored.
 */
package com.braveto.w22.fragment.sos;

import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

@RunWith(RobolectricTestRunner.class)
public class Fragment_SOS_listTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context c = RuntimeEnvironment.getApplication();

    private static Fragment content(MainActivity a) {
        // Returns the fragment now in the main content frame, used to tell which screen is shown.
        return a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
    }

    /** Side menu → SOS list → add: the form filled with a contact of that country, name and number. */
    private static MainActivity openAddForm(String country, String prefix, String name, String number) throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_leftmenu_SoS).performClick();
        // Polled until the text is non-empty, so the list screen has finished loading before the
        // add button is pressed.
        waitFor(() -> ((android.widget.TextView) a.findViewById(R.id.tv_addNumber_avaiable)).getText().length() > 0);
        a.findViewById(R.id.iv_addContact).performClick();
        waitFor(() -> content(a) instanceof Fragment_SOS_add && a.findViewById(R.id.sp_country) != null);
        Spinner countries = a.findViewById(R.id.sp_country);
        // Selects the matching country. With no match, the spinner keeps its default and the
        // prefix wait below is never satisfied.
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().equals(country)) {
                countries.setSelection(i);
            }
        }
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_phoneNumber)).setText(number);
        // The prefix label follows the chosen country, for example United Kingdom → +44, so the
        // form is returned only once it matches.
        waitFor(() -> prefix.equals(((android.widget.TextView) a.findViewById(R.id.tv_prefix)).getText().toString()));
        return a;
    }

    /** Side menu → SOS list → add a contact who uses the app (looked up by phone) → list and prefs; then delete it. */
    @Test
    public void addsAndDeletesContact() throws Exception {
        String me = phoneUser("0039", "3471110001", "Me");
        loggedIn(me);
        // guardian thresholds saved before any contact: the list still opens empty and says how many can be added
        StubServerRule.php("userId", me, "data", "{\"heartHighter\":131,\"isToMe\":1}");
        // Registering Anna makes the number belong to an app user, so the row's iv_iconsome_one
        // icon is expected to be visible.
        phoneUser("0044", "7911123456", "Anna");
        final MainActivity a = openAddForm("United Kingdom", "+44", "Anna", "7911123456");
        a.findViewById(R.id.bt_button).performClick();

        // Waits for the return to the list with exactly one row after the add request.
        waitFor(() -> content(a) instanceof Fragment_SOS_list && ((ListView) a.findViewById(R.id.lv_contact)).getCount() == 1);
        // Slot 1 stores number and prefix separately, and the row shows them joined as
        // +447911123456.
        assertEquals("7911123456", PrefUtils.getString(c, "User_info_sos_number1", null));
        assertEquals("+44", PrefUtils.getString(c, "User_info_sos_prefix1", null));
        ListView list = a.findViewById(R.id.lv_contact);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("+447911123456", ((android.widget.TextView) row.findViewById(R.id.tv_number)).getText().toString());
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.iv_iconsome_one).getVisibility());

        row.findViewById(R.id.iv_deleteContact).performClick();
        // The delete asks for confirmation in an AlertDialog, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((ListView) a.findViewById(R.id.lv_contact)).getCount() == 0);
        // The default here is null, so passing shows the slot was set to an empty string rather
        // than removed.
        assertEquals("", PrefUtils.getString(c, "User_info_sos_number1", null));
    }

    /** Error path: the server can't be reached while saving → failure toast, the save button works again, nothing stored. */
    @Test
    public void unreachableServerLeavesFormUsable() throws Exception {
        loggedIn(phoneUser("0039", "3471110018", "Yara"));
        final MainActivity a = openAddForm("Italy", "+39", "Zoe", "3471110019");
        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so the
        // save request cannot connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        // Changed after the form is open, so only the save request goes to the closed port.
        PrefUtils.setString(c, "server_url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        a.findViewById(R.id.bt_button).performClick();

        // The button being enabled again marks the end of the failed request.
        waitFor(() -> a.findViewById(R.id.bt_button).isEnabled());
        assertEquals(a.getString(R.string.sos_add_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // With "" as the default, both a missing slot and an emptied slot pass.
        assertEquals("", PrefUtils.getString(c, "User_info_sos_number1", ""));
    }
}
