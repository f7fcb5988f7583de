/*
 * Runs each left-menu measurement of MainActivity against a StubWatch and the StubServerRule
 * server. start binds a watch model and launches the activity, open taps a menu row and drains the
 * main looper, measure advances looper time past the run, and done confirms the result and the
 * star-rating dialog. Assertions then read the fragment's text views and, through atServer, the
 * newest value the server stored for the signed-in user. The fields w, main and user are filled by
 * setUp and start and shared by all helpers, so start must run before open, measure or done.
 */
package com.braveto.w22.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.utils.PrefUtils2Plugin;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stubwatch.StubWatch;

/** Each measurement opened from the left menu of MainActivity: the watch's value on screen and at the server. */
@RunWith(RobolectricTestRunner.class)
public class MeasureFragmentsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private String user;
    private StubWatch w;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // External storage reports as mounted for the whole test, before any activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test signs in a new user; atServer uses this id to query what the server stored.
        user = StubServerRule.signIn();
    }

    /** Signed in, the bound watch of that model connected, MainActivity started. */
    private void start(String model) {
        w = StubServerRule.boundWatch(model);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the start-up tasks so the watch link and the first screen are set before anything
        // is tapped.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the menu row and runs what it starts. On a device time passes between the tasks (the PPG watchdog skips
     * its first tick only then), so the clock moves a millisecond per task.
     */
    private Fragment open(int row) {
        main.findViewById(row).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the due tasks one at a time and moves the clock 1 ms before each; a plain idle
        // would run them all at the same instant.
        while (!looper.isIdle()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            looper.runOneTask();
        }
        // The opened screen's fragment, under the FRAGTAG tag; null if the row added none.
        return main.getSupportFragmentManager().findFragmentByTag("FRAGTAG");
    }

    /** Lets the measurement run for the given seconds while the watch streams its values. */
    private void measure(int seconds) {
        // idleFor runs every task due within the span, including the delayed ones the screen posts
        // while the watch streams.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Done, then the star rating's confirm. */
    private void done(Fragment f, int doneId) {
        f.getView().findViewById(doneId).performClick();
        idle();
        // The rating dialog is looked up among all fragments; if none is up, only the second idle
        // runs.
        for (Fragment d : main.getSupportFragmentManager().getFragments()) {
            if (d instanceof RateStarDialogFragment) {
                ((DialogFragment) d).getDialog().findViewById(R.id.tv_rate_star_confirm).performClick();
            }
        }
        idle();
    }

    /** The newest value the server keeps of the user's measurements of that type, once the upload is in. */
    private String atServer(String type) throws Exception {
        // Blocks until the upload lands, since it completes after done returns; the last of the
        // returned values is taken as the newest.
        StubServerRule.waitFor(() -> !StubServerRule.server().values(user, type).isEmpty());
        java.util.List<String> values = StubServerRule.server().values(user, type);
        return values.get(values.size() - 1);
    }

    @Test
    public void heartRate() throws Exception {
        start("HeloLX");
        w.hr = 77;
        Fragment f = open(R.id.layout_leftmenu_hr);
        assertTrue(f instanceof FragmentHrMeasure);
        // 41 s of looper time lets the run finish before the result is read.
        measure(41);

        assertEquals("77", text(f, R.id.hr_measure_circle_data));
        done(f, R.id.hr_measure_done);
        // The server holds the value as plain text, the same digits the screen shows.
        assertEquals("77", atServer("Heart Rate"));
    }

    @Test
    public void breathRate() throws Exception {
        start("HeloLX");
        w.br = 18;
        Fragment f = open(R.id.layout_leftmenu_breath);
        assertTrue(f instanceof FragmentBrMeasure);
        measure(41);

        assertEquals("18", text(f, R.id.br_measure_circle_data));
        done(f, R.id.br_measure_done);
        assertEquals("18", atServer("Breath Rate"));
    }

    @Test
    public void moodAndFatigue() throws Exception {
        start("HeloLX");
        w.mood = 2;
        w.fatigue = 1;
        Fragment f = open(R.id.layout_leftmenu_hrv);
        assertTrue(f instanceof FragmentMFMeasure);
        measure(41);

        // The screen is compared with string resources, the server value with fixed English names.
        assertEquals(app.getString(R.string.main_Excitement), text(f, R.id.mf_measure_mood_title_data));
        assertEquals(app.getString(R.string.main_Tired), text(f, R.id.mf_measure_fatigue_title_data));
        done(f, R.id.mf_measure_dong);
        assertEquals("Excitement", atServer("Mood"));
        assertEquals("Tired", atServer("Fatigue"));
    }

    /** The ECG result on screen, then its PDF and samples with the result at the server. */
    @Test
    public void ecg() throws Exception {
        start("HeloLX");
        // Set on the watch so its ECG result is the one the screen must show as abnormal.
        w.ecg = 1;
        Fragment f = open(R.id.layout_leftmenu_ecg);
        assertTrue(f instanceof FragmentEcgMeasure);
        measure(41);

        assertEquals(app.getString(R.string.str_Abnormal), text(f, R.id.ecg_measure_time));
        done(f, R.id.ecg_measure_done);
        assertEquals("Abnormal", atServer("ECG"));
        // Exactly one ecggraph*.pdf in the cache folder: the run writes a single PDF there.
        File[] made = app.getCacheDir().listFiles((d, n) -> n.startsWith("ecggraph") && n.endsWith(".pdf"));
        assertEquals(1, made.length);
        byte[] pdf = Files.readAllBytes(made[0].toPath());
        // ISO-8859-1 maps each byte to one char, so the header check works on binary content.
        assertTrue(new String(pdf, "ISO-8859-1").startsWith("%PDF-"));
        // The uploaded ecgPDF must equal the local file byte for byte.
        assertArrayEquals(pdf, StubServerRule.server().file(user, "ECG", "ecgPDF"));
        // The uploaded samples must be a run of comma-terminated integers, such as 12,340,56, with
        // nothing else.
        assertTrue(new String(StubServerRule.server().file(user, "ECG", "ecgVedio"), "UTF-8").matches("(\\d+,)+"));
    }

    /** Taps the PDF button and returns the bytes of the PDF the viewer is sent. */
    private byte[] viewPdf(Fragment f, int buttonId) throws Exception {
        Thread.sleep(1000); // the PDF's file name counts wall-clock seconds, which a run on the watch passes by far
        f.getView().findViewById(buttonId).performClick();
        // The viewer activity gets the file's location in the path extra; getNextStartedActivity
        // also takes that intent off the queue, so the repeat's call sees the next one.
        return Files.readAllBytes(new File(shadowOf(main).getNextStartedActivity().getStringExtra("path")).toPath());
    }

    /**
     * Opens the screen, measures and views the PDF, then repeats with another wave from the watch: the PDF viewed
     * after the repeat is drawn from the new wave, not the first run's file.
     */
    private void repeatShowsTheNewWaveInItsPdf(int menuItem, int seconds, int pdfButton, int repeatButton) throws Exception {
        start("HeloLX");
        Fragment f = open(menuItem);
        measure(seconds);
        byte[] first = viewPdf(f, pdfButton);

        // A new wave for the repeat, so a PDF still drawn from the first run's data would compare
        // equal and fail the test.
        w.wave = new int[]{3000, 500, 2600, 800, 3000};
        f.getView().findViewById(repeatButton).performClick();
        measure(seconds);
        // The PDF after the repeat must differ from the first run's.
        assertFalse(Arrays.equals(first, viewPdf(f, pdfButton)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ecgRepeatShowsTheNewWaveInItsPdf() throws Exception {
        repeatShowsTheNewWaveInItsPdf(R.id.layout_leftmenu_ecg, 41, R.id.pdf_img, R.id.ecg_measure_repeat);
    }

    /** The blood-pressure calibration dialog: 125/80 chosen and confirmed. */
    private void calibrate() {
        // The calibration dialog is the DialogFragment tagged "dialog"; spinner positions 25 and
        // 20 are those the asserts after calibrate expect to reach the watch as 125/80.
        android.app.Dialog calibration = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((android.widget.Spinner) calibration.findViewById(R.id.spinner_measurebp_high)).setSelection(25);
        ((android.widget.Spinner) calibration.findViewById(R.id.spinner_measurebp_low)).setSelection(20);
        // Lets the spinners' posted selection callbacks run before yes is clicked, so the chosen
        // values are the ones read.
        idle();
        calibration.findViewById(R.id.bt_yes).performClick();
    }

    @Test
    public void bloodPressureCalibratesFirst() throws Exception {
        start("HeloLX");
        w.sys = 131;
        w.dia = 82;
        Fragment f = open(R.id.layout_leftmenu_blood);
        assertTrue(f instanceof FragmentBpMeasure);
        calibrate();
        // The watch records the reference pressure it was sent by the calibration.
        assertEquals(125, w.standardBp[0]);
        assertEquals(80, w.standardBp[1]);
        measure(41);

        assertEquals("131", text(f, R.id.txtSys));
        assertEquals("82", text(f, R.id.txtMM));
        done(f, R.id.buttonConfirmStore);
        // Blood pressure reaches the server as one systolic/diastolic string.
        assertEquals("131/82", atServer("Blood Pressure"));
    }

    /** The all-in-one check (HC plug-in): after calibration only measurePW; HR, BP and ECG on screen and at the server. */
    @Test
    public void allInOne() throws Exception {
        // Turns on the hc_plugin preference before the activity starts, as the all-in-one check
        // needs it.
        PrefUtils2Plugin.setBoolean(app, "hc_plugin", true);
        start("HeloLX");
        w.hr = 66;
        w.sys = 128;
        w.dia = 84;
        Fragment f = open(R.id.layout_leftmenu_allin);
        assertTrue(f instanceof FragmentAllMeasure);
        calibrate();
        // 86 s of looper time lets the combined run finish.
        measure(86);

        assertEquals("66", text(f, R.id.tv_mainall_hr_show));
        assertEquals("128/84", text(f, R.id.tv_mainall_bp_show));
        // No ECG value is set on the watch here, and the check expects Normal on screen and at the
        // server.
        assertEquals("Normal", text(f, R.id.tv_mainall_ecg_show));
        done(f, R.id.iv_measureall_done);
        assertEquals("66", atServer("Heart Rate"));
        assertEquals("128/84", atServer("Blood Pressure"));
        assertEquals("Normal", atServer("ECG"));
        assertTrue(new String(StubServerRule.server().file(user, "ECG", "ecgPDF"), "ISO-8859-1").startsWith("%PDF-"));
        assertTrue(new String(StubServerRule.server().file(user, "ECG", "ecgVedio"), "UTF-8").matches("(\\d+,)+"));
        // The pulse-wave samples go up with the blood-pressure record as ppgVedio.
        assertTrue(new String(StubServerRule.server().file(user, "Blood Pressure", "ppgVedio"), "UTF-8").matches("(\\d+,)+"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void allInOneRepeatShowsTheNewWaveInItsPdf() throws Exception {
        PrefUtils2Plugin.setBoolean(app, "hc_plugin", true);
        // calibration_set true means no calibration dialog, so the check starts at once.
        com.braveto.w22.utils.PrefUtils.setBoolean(app, "calibration_set", true);
        repeatShowsTheNewWaveInItsPdf(R.id.layout_leftmenu_allin, 86, R.id.view_pdf, R.id.iv_measureall_repeat);
    }

    /** The pulse-wave file can't be written (a plain file stands where its folder goes): the pressure is saved all the same. */
    @Test
    public void allInOneSavesThePressureWhenThePulseWaveFileFails() throws Exception {
        PrefUtils2Plugin.setBoolean(app, "hc_plugin", true);
        com.braveto.w22.utils.PrefUtils.setBoolean(app, "calibration_set", true);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // A plain file named PWData takes the folder's place, so the pulse-wave folder can't be
        // made; assertTrue also checks that nothing was there before.
        assertTrue(new File(storage, "PWData").createNewFile());
        start("HeloLX");
        w.sys = 128;
        w.dia = 84;
        Fragment f = open(R.id.layout_leftmenu_allin);
        measure(86);

        done(f, R.id.iv_measureall_done);
        // The pressure is still uploaded although the pulse-wave write failed.
        assertEquals("128/84", atServer("Blood Pressure"));
    }

    /** Another menu row tapped while the measurement runs: the watch gets the stop command (12 34 0A 0A ...). */
    private void leavingMidwayStopsTheWatch(int row) throws Exception {
        start("HeloLX");
        open(row);
        // Ten seconds in, the measurement is still running when another row is opened.
        measure(10);
        // Cleared so that only frames sent while leaving are checked.
        w.received.clear();
        open(R.id.layout_leftmenu_setting);
        StubServerRule.waitFor(() -> {
            for (int i = 0; i < w.received.size(); i++) {
                // Bytes 2 and 3 both 0x0A mark the stop command named above; any such frame
                // passes.
                if (w.received.get(i)[2] == 0x0A && w.received.get(i)[3] == 0x0A) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void leavingHeartRateMidwayStopsTheWatch() throws Exception {
        leavingMidwayStopsTheWatch(R.id.layout_leftmenu_hr);
    }

    @Test
    public void leavingEcgMidwayStopsTheWatch() throws Exception {
        leavingMidwayStopsTheWatch(R.id.layout_leftmenu_ecg);
    }

    /** Calibrated before, so the all-in-one check starts at once. */
    @Test
    public void leavingAllInOneMidwayStopsTheWatch() throws Exception {
        PrefUtils2Plugin.setBoolean(app, "hc_plugin", true);
        com.braveto.w22.utils.PrefUtils.setBoolean(app, "calibration_set", true);
        leavingMidwayStopsTheWatch(R.id.layout_leftmenu_allin);
    }

    @Test
    public void oxygenOnAnLxPlus() throws Exception {
        start("HeloLX+");
        w.spo2 = 96;
        Fragment f = open(R.id.layout_leftmenu_oxygenation);
        assertTrue(f instanceof FragmentOxygenMeasure);
        measure(41);

        assertEquals("96%", text(f, R.id.txt_oxygen_measuredValue));
        done(f, R.id.o2_buttonConfirmStore);
        assertEquals("96", atServer("Oxygen"));
    }

    @Test
    public void stepsShowTheWatchsCount() {
        start("HeloLX");
        w.steps = 4321;
        // No measure step: the count is read as soon as the steps screen opens.
        Fragment f = open(R.id.layout_leftmenu_step_test);

        assertTrue(f instanceof com.braveto.w22.fragment.detail.DetailStepFragment);
        assertEquals("4321", text(f, R.id.tv_detail_stepstotal));
    }

    @Test
    public void withoutNetworkTheResultWaitsInTheOfflineStore() throws Exception {
        start("HeloLX");
        w.br = 21;
        Fragment f = open(R.id.layout_leftmenu_breath);
        measure(41);
        // The network is dropped after measuring and just before done, so only the upload meets no
        // connection.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        done(f, R.id.br_measure_done);

        // Polls the offline queue string with wall-clock sleeps for at most 10 s, then parses
        // whatever is stored.
        long end = System.currentTimeMillis() + 10000;
        String queued;
        while ((queued = com.braveto.w22.utils.PrefUtils.getString(app, "offline_manual_data_json_string", "")).isEmpty()
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        com.alibaba.fastjson.JSONArray a = com.alibaba.fastjson.JSON.parseArray(queued);
        // Exactly one queued entry, holding the breath value as a string.
        assertEquals(1, a.size());
        assertEquals("21", a.getJSONObject(0).getString("value"));
        // Nothing of it reached the server.
        assertTrue(StubServerRule.server().values(user, "Breath Rate").isEmpty());
    }
}
