/*
 * Walks the sign-in screens the way a user does, with HTTP calls to the server run by
 * StubServerRule. The next helper waits for an activity to start another and builds that one from
 * the recorded intent through start. Each step is therefore a click, a call to next and the new
 * screen. login fills the phone login form, and waitFor pumps the main looper while replies arrive
 * on other threads. Results are checked on screen, in prefs through PrefUtils, and on the server
 * through get, which sends the same form-field queries the app does.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.fragment.MyMainLeftFragment;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;

/** Sign-in as the user goes through it, against the server stand-in over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void grantManifestPermissions() throws Exception {
        // Grants every permission the manifest requests, so the screens' permission checks pass
        // instead of asking.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void newUserSignsInWithPhoneAndPinAndReachesHomeWithProfileOnServer() throws Exception {
        Activity welcome = start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        // Welcome leads to the login screen, and the filled form there leads to the PIN screen.
        Activity pin = next(login(next(welcome, LoginActivity.class), "3331000001"), RegistrationConfirmPINWithPhone.class);
        ((TextView) pin.findViewById(R.id.wew)).setText(StubServerRule.server().lastPin("00393331000001"));
        // The PIN typed above is the one the server last issued for prefix and number together,
        // "0039" + "3331000001".
        pin.findViewById(R.id.regist_confirm_bt).performClick();
        Activity policy = next(pin, UserPolicy.class);
        policy.findViewById(R.id.btnNext).performClick();
        Activity terms = next(policy, UserPolicyAccept.class);
        terms.findViewById(R.id.btnAccept).performClick();
        Activity quickStart = next(terms, QuickStart.class);
        quickStart.findViewById(R.id.tv_startnow).performClick();
        Activity wgn = next(quickStart, WGNActivity.class);
        // Going back from the world-account step continues to the profile form.
        wgn.findViewById(R.id.top_menu_back_tv).performClick();
        Activity profile = next(wgn, RegistrationPersonalInfoActivity.class);
        // The profile form arrives holding the number entered at login.
        assertEquals("3331000001", ((TextView) profile.findViewById(R.id.regist_personal_info_et_phone)).getText().toString());
        ((TextView) profile.findViewById(R.id.regist_info_et_name)).setText("anna");
        ((TextView) profile.findViewById(R.id.regist_info_et_suname)).setText("rossi");
        ((TextView) profile.findViewById(R.id.regist_personal_info_et_email)).setText("anna@example.org");
        ((TextView) profile.findViewById(R.id.regist_personal_info_tv_birthday)).setText("1990-03-07");
        // Picks the kg weight option and the regi_info_height_m option before the values are
        // typed.
        profile.findViewById(R.id.regi_info_weight_kg_rb).performClick();
        profile.findViewById(R.id.regi_info_height_m).performClick();
        ((TextView) profile.findViewById(R.id.regist_info_et_weight)).setText("68");
        ((TextView) profile.findViewById(R.id.regist_personal_info_et_height)).setText("178");
        profile.findViewById(R.id.regist_commit).performClick();
        MainActivity main = next(profile, MainActivity.class);
        assertHome(main);

        String userId = PrefUtils.getString(main, "User_Info_UserId_Helo", "");
        // Reads the profile back from the server using the user id the app saved at sign-in.
        JSONObject stored = new JSONObject(get("action=get_profile&UserIDHelo=" + userId));
        assertEquals("anna", stored.getString("name"));
        assertEquals("68", stored.getString("weight"));
        assertEquals("178", stored.getString("height"));
        // The server holds the prefix without its leading zeros: "0039" becomes "39".
        assertEquals("39", stored.getString("intPhonePrefix"));
        assertEquals("3331000001", stored.getString("phoneNumber"));
    }

    @Test
    public void existingUserStartGoesHomeThroughSilentReLogin() throws Exception {
        // Registers and confirms this device's number over HTTP, so the app finds an account that
        // already exists.
        String deviceId = PhoneUtil.getDeviceID(RuntimeEnvironment.getApplication());
        get("action=regist_helo&deviceid=" + deviceId + "&prefix=0039&number=3331000002");
        String userId = new JSONObject(get("action=confirm_reg_helo&deviceid=" + deviceId + "&pin="
                + StubServerRule.server().lastPin("00393331000002"))).getString("UserIDHelo");
        get("userId=" + userId + "&tcFlag=1");
        // These three prefs are what the welcome screen finds after an earlier sign-in.
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "User_Info_UserId_Helo", userId);
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "User_Info_UserId", userId);
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "USER_LOGIN_ACCOUNT", "00393331000002");
        // Seeds the SOS contact and the guardian heart rate limits that the re-login must copy
        // into the prefs.
        StubServerRule.php("userId", userId, "sosUserName", "bea", "prefix", "0039", "sosPhoneNumber", "3339998887",
                "country", "Italy", "email", "", "isHelo", "0");
        StubServerRule.php("userId", userId, "data", "{\"heartHighter\":131,\"heartLower\":41,\"isToMe\":1}");

        Activity welcome = start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        // Welcome goes straight to home, with no login screen in between.
        assertHome(next(welcome, MainActivity.class));
        // the login also loads the SOS contacts and guardian thresholds into the prefs
        waitFor(() -> "3339998887".equals(PrefUtils.getString(RuntimeEnvironment.getApplication(), "User_info_sos_number1", ""))
                && "131".equals(PrefUtils.getString(RuntimeEnvironment.getApplication(), "GUARDIAN_HIGHERVALUE_HEARTRATE", "")));
        assertEquals("41", PrefUtils.getString(RuntimeEnvironment.getApplication(), "GUARDIAN_LOWERVALUE_HEARTRATE", ""));
        assertEquals("0039", PrefUtils.getString(RuntimeEnvironment.getApplication(), "User_info_sos_prefix1", ""));
    }

    @Test
    public void existingUserWhoseReLoginCannotReachTheServerIsSentToLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.setString(app, "User_Info_UserId_Helo", "10001");
        PrefUtils.setString(app, "User_Info_UserId", "10001");
        PrefUtils.setString(app, "USER_LOGIN_ACCOUNT", "00393331000002");
        PrefUtils.setLong(app, "version_check_time", System.currentTimeMillis());
        // Binding port 0 takes a free port; closing it at the end of the block leaves a URL where
        // nothing listens, so requests are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            PrefUtils.setString(app, "server_url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        // The failed re-login must lead to the login screen.
        next(start(new Intent(app, WelcomeActivity.class)), LoginActivity.class);
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        Activity welcome = start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        Activity pin = next(login(next(welcome, LoginActivity.class), "3331000003"), RegistrationConfirmPINWithPhone.class);
        // Picks a PIN that differs from the issued one: 111111 if the issued one is 000000,
        // otherwise 000000.
        String right = StubServerRule.server().lastPin("00393331000003");
        ((TextView) pin.findViewById(R.id.wew)).setText(right.equals("000000") ? "111111" : "000000");
        pin.findViewById(R.id.regist_confirm_bt).performClick();
        // The refusal shows as a toast with the wrong-PIN text, and no next screen is started.
        waitFor(() -> pin.getString(R.string.reg_reget_pin_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(pin).getNextStartedActivity());
    }

    @Test
    public void pinResentOnThePinScreenConfirms() throws Exception {
        Activity welcome = start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        Activity pin = next(login(next(welcome, LoginActivity.class), "3331000004"), RegistrationConfirmPINWithPhone.class);
        // Clears earlier dialogs, so the latest dialog can only be one the resend opened.
        ShadowDialog.reset();
        pin.findViewById(R.id.regist_reget_pin_tv).performClick();
        // Waits for a showing dialog with an OK button; lastPin below then returns the resent PIN.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ((TextView) pin.findViewById(R.id.wew)).setText(StubServerRule.server().lastPin("00393331000004"));
        pin.findViewById(R.id.regist_confirm_bt).performClick();
        next(pin, UserPolicy.class);
    }

    /** The other sign-in screen: an Italian number asks a PIN for that number's own account, and its PIN confirms. */
    @Test
    public void phoneSignInOnTheOtherLoginScreenUsesTheNumberEntered() throws Exception {
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivityNew.class));
        Spinner country = (Spinner) login.findViewById(R.id.countrySpinner);
        for (int i = 0; i < country.getCount(); i++) {
            // There is no break, so the last entry that matches is the one selected.
            if (country.getItemAtPosition(i).toString().contains("Italy")) {
                country.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) login.findViewById(R.id.registration_accountss)).setText("3331000006");
        login.findViewById(R.id.get_pin_bt).performClick();
        // This screen sends the number in "+39" form, so its PIN is looked up under
        // "+393331000006", not the "0039" form.
        Activity pin = next(login, RegistrationConfirmPINWithPhone.class);
        ((TextView) pin.findViewById(R.id.wew)).setText(StubServerRule.server().lastPin("+393331000006"));
        pin.findViewById(R.id.regist_confirm_bt).performClick();
        next(pin, UserPolicy.class);
    }

    /** The profile form (as the sign-in opens it) sent with the name left empty → it asks for the name and sends nothing. */
    @Test
    public void profileWithoutNameIsNotSent() throws Exception {
        // Creates the account on the server with an empty name and stores its id as the signed-in
        // user the form will update.
        String userId = StubServerRule.phoneUser("0039", "3331000007", "");
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "User_Info_UserId_Helo", userId);
        Activity profile = start(new Intent(RuntimeEnvironment.getApplication(), RegistrationPersonalInfoActivity.class)
                .putExtra("countryName", "Italy").putExtra("prefix", "0039").putExtra("phone", "3331000007").putExtra("email", ""));
        ((TextView) profile.findViewById(R.id.regist_info_et_suname)).setText("rossi");
        ((TextView) profile.findViewById(R.id.regist_personal_info_et_email)).setText("anna@example.org");
        ((TextView) profile.findViewById(R.id.regist_personal_info_tv_birthday)).setText("1990-03-07");
        ((TextView) profile.findViewById(R.id.regist_info_et_weight)).setText("68");
        ((TextView) profile.findViewById(R.id.regist_personal_info_et_height)).setText("178");
        profile.findViewById(R.id.regist_commit).performClick();
        // The form puts the name-required text as an error on the empty name field.
        assertEquals(profile.getString(R.string.reg_reget_name_cannt_null),
                String.valueOf(((TextView) profile.findViewById(R.id.regist_info_et_name)).getError()));
        // The server's weight is still empty, so nothing was sent; optString gives "" for a
        // missing key as well.
        assertEquals("", new JSONObject(get("action=get_profile&UserIDHelo=" + userId)).optString("weight"));
    }

    /** Fills the login screen with an Italian phone number and asks for the PIN. */
    /** The world-account step of sign-up, the screen recreated (e.g. rotated): the account still links. */
    @Test
    public void worldAccountStepLinksAfterTheScreenIsRecreated() throws Exception {
        // The id from signIn is marked signed in before the world-account screen is built.
        StubServerRule.loggedIn(StubServerRule.signIn());
        ActivityController<WGNActivity> c = Robolectric.buildActivity(WGNActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one from saved state; the fields are
        // filled on that new instance.
        WGNActivity wgn = c.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) wgn.findViewById(R.id.wgn_et_username)).setText("walter");
        ((TextView) wgn.findViewById(R.id.wgn_et_pwd)).setText("secret");
        wgn.findViewById(R.id.tv_wgn_link).performClick();
        // Linking ends with the username saved in prefs under LINKED_WGN_ACCOUNT.
        waitFor(() -> "walter".equals(PrefUtils.getString(wgn, "LINKED_WGN_ACCOUNT", "")));
    }

    /**
     * Selects the last country entry whose label contains Italy, then idles so the spinner's
     * selection listener runs. It types the number into both fields, ticks both boxes and asks for
     * a PIN. It returns the same activity so that next can follow from it.
     */
    private static Activity login(Activity login, String number) throws Exception {
        Spinner country = (Spinner) login.findViewById(R.id.select_country);
        for (int i = 0; i < country.getCount(); i++) {
            if (country.getItemAtPosition(i).toString().contains("Italy")) {
                country.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) login.findViewById(R.id.registration_account)).setText(number);
        ((TextView) login.findViewById(R.id.registration_account_Confirm)).setText(number);
        ((CheckBox) login.findViewById(R.id.checkBox_1)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.checkBox_2)).setChecked(true);
        login.findViewById(R.id.get_pin_bt).performClick();
        return login;
    }

    private static void assertHome(MainActivity main) {
        // Idles first so pending fragment transactions are committed before the dashboard in the
        // content frame and the side menu in menu_frame are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout) instanceof NewMainContentFramgment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MyMainLeftFragment);
    }

    private static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's explicit component, so an intent without one fails
        // here.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Waits (main looper run, HTTP replies on other threads) until the activity starts one of the given class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it found; getNextStartedActivity takes the
        // intent off the queue, so it is read only once.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The intent's text serves as the failure message; a null component compares as null and
        // fails.
        assertEquals(started[0].toString(), type.getName(), started[0].getComponent() == null ? null : started[0].getComponent().getClassName());
        return type.cast(start(started[0]));
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Allows up to 10 s of real time, checking every 20 ms. Each round also advances the main
        // looper by 100 ms, so delayed posts run while HTTP threads answer.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** A request to the server stand-in, as the app's account service calls go (form fields). */
    private static String get(String query) throws Exception {
        // Queries go to the local port that StubServerRule reports.
        URL url = new URL("http://127.0.0.1:" + StubServerRule.server().port() + "/?" + query);
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body a single token; an empty body makes next
            // throw.
            return s.useDelimiter("\\A").next();
        }
    }
}
