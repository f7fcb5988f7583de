/*
 * Checks NewReportActivity's trend screens against readings put on the server through
 * StubServerRule for a freshly signed-in user. Each test picks a screen with a DASHBOARD_* boolean
 * extra or with setFragment. It then polls a TextView or chart until the background fetch has
 * filled it. Expected figures are derived from the uploaded readings: averages, highs and lows
 * within one hour, running step totals, step distance at 0.7 m a step, and sleep span lengths. The
 * ECG tests also render the replay trace and the PDF view. stepsWeekWithThePreviousWeeksSteps
 * prepares the weekly steps screen that two tests build on.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.fragment.dayweekmonth.Help_Myreport_HrFragment;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.view.DemoView;
import com.braveto.w22.view.EcgPdfView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class NewReportActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void heartRateTrendShowsTodaysReadingsFromTheServer() throws Exception {
        String user = StubServerRule.signIn();
        long now = StubServerRule.thisHour() + 60000; // readings within this hour of today
        // Both readings fall in the same hour, so the expected average is (70 + 90) / 2 = 80, with
        // 90 high and 70 low.
        StubServerRule.upload(user, "Heart Rate", "70", now - 60000);
        StubServerRule.upload(user, "Heart Rate", "90", now - 30000);

        Intent intent = new Intent().putExtra("DASHBOARD_HRTREND", true);
        NewReportActivity a = Robolectric.buildActivity(NewReportActivity.class, intent).setup().get();
        TextView last = a.findViewById(R.id.txt_lastValue_hr);
        // The last-value text is taken as the sign that the fetch has landed, and the high and low
        // are read only after it.
        StubServerRule.waitFor(() -> last.getText().toString().equals("80 BPM"));
        assertEquals("90", ((TextView) a.findViewById(R.id.txt_maximum_value_hr)).getText().toString());
        assertEquals("70", ((TextView) a.findViewById(R.id.txt_minimum_Value_hr)).getText().toString());
        LineData data = ((LineChart) a.findViewById(R.id.hr_chart)).getData();
        // The chart's first entry carries the same average, 80.
        assertEquals(80f, ((LineDataSet) data.getDataSetByIndex(0)).getValues().get(0).getY(), 0.01);
    }

    @Test
    public void aDayWithoutReadingsShowsDashesNotZeros() throws Exception {
        StubServerRule.signIn();
        NewReportActivity a = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_HRTREND", true)).setup().get();
        TextView last = a.findViewById(R.id.txt_lastValue_hr);
        // Waits only for a text ending in BPM, so the assertion below decides between dashes and a
        // number.
        StubServerRule.waitFor(() -> last.getText().toString().endsWith("BPM"));
        assertEquals("-- BPM", last.getText().toString());
        assertEquals("--", ((TextView) a.findViewById(R.id.txt_maximum_value_hr)).getText().toString());
        assertEquals("--", ((TextView) a.findViewById(R.id.txt_minimum_Value_hr)).getText().toString());

        NewReportActivity uv = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_UVTREND", true)).setup().get();
        TextView uvMax = uv.findViewById(R.id.txt_lastValue_uv);
        // Any text at all counts as loaded; that text must then be dashes, not 0.
        StubServerRule.waitFor(() -> uvMax.getText().length() > 0);
        assertEquals("--", uvMax.getText().toString());
    }

    @Test
    public void bloodPressureTrendShowsTheDaysRangeFromTheServer() throws Exception {
        String user = StubServerRule.signIn();
        long now = StubServerRule.thisHour() + 60000; // readings within this hour of today
        // Expected range: systolic 132 high and 118 low, diastolic 88 high and 76 low.
        StubServerRule.upload(user, "Blood Pressure", "118/76", now - 60000);
        StubServerRule.upload(user, "Blood Pressure", "132/88", now - 30000);

        NewReportActivity a = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_BPTREND", true)).setup().get();
        TextView sysMax = a.findViewById(R.id.bp_up_big_tv_max);
        StubServerRule.waitFor(() -> "132".equals(sysMax.getText().toString()));
        assertEquals("88", ((TextView) a.findViewById(R.id.bp_up_little_tv_max)).getText().toString());
        assertEquals("118", ((TextView) a.findViewById(R.id.bp_up_big_tv_min)).getText().toString());
        assertEquals("76", ((TextView) a.findViewById(R.id.bp_up_little_tv_min)).getText().toString());
    }

    @Test
    public void stepsTrendCountsTheDaysStepsFromTheRunningTotals() throws Exception {
        String user = StubServerRule.signIn();
        long now = StubServerRule.thisHour() + 60000; // readings within this hour of today
        // the watch sends the day's running total
        StubServerRule.upload(user, "Steps", "500", now - 20000);
        StubServerRule.upload(user, "Steps", "1200", now - 10000);

        NewReportActivity a = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_STEPSTREND", true)).setup().get();
        TextView total = a.findViewById(R.id.tv_myreport_day_stepstotal);
        // Waits until the field holds only digits once surrounding spaces are trimmed.
        StubServerRule.waitFor(() -> total.getText().toString().trim().matches("\\d+"));
        // Readings are running totals, so the day's count is 1200, not 500 + 1200 = 1700.
        assertEquals("1200", total.getText().toString().trim());
    }

    @Test
    public void stepsWeekShowsTheDistanceOfTheStepsInKilometres() throws Exception {
        String user = StubServerRule.signIn();
        // A single reading of 6400 steps in this hour, inside the current week.
        StubServerRule.upload(user, "Steps", "6400", StubServerRule.thisHour() + 50000);

        NewReportActivity a = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_STEPSTREND", true)).setup().get();
        ((android.widget.Spinner) a.findViewById(R.id.report_selector)).setSelection(1); // Weekly
        TextView distance = a.findViewById(R.id.tv_myreport_day_steps_distance);
        StubServerRule.waitFor(() -> "4.5".equals(distance.getText().toString()));
        // 6400 steps of 0.7 m: 4480 m, shown as 4.5 km
        assertEquals(a.getString(R.string.mainclick_utils_kmtext),
                ((TextView) a.findViewById(R.id.tv_child_rangedata_text)).getText().toString());
    }

    @Test
    public void stepsWeekArrowsCountTheFirstDayOfTheWeekShown() throws Exception {
        // The helper leaves the current week on screen showing 700.0 from its 1000 steps; each
        // arrow then moves one week.
        NewReportActivity a = stepsWeekWithThePreviousWeeksSteps(java.util.Calendar.getInstance());
        TextView distance = a.findViewById(R.id.tv_myreport_day_steps_distance);
        // each tap waits until no earlier fetch is still out, so that no earlier reply lands after its own
        ThreadPoolExecutor fetches = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // One week back is the previous week, whose 6400 steps show as 4.5.
        a.findViewById(R.id.img_leftarrow_steps).performClick();
        StubServerRule.waitFor(() -> fetches.getActiveCount() == 0 && "4.5".equals(distance.getText().toString()));
        a.findViewById(R.id.img_leftarrow_steps).performClick();
        // Two weeks back there are no steps, which shows as dashes.
        StubServerRule.waitFor(() -> fetches.getActiveCount() == 0 && "--".equals(distance.getText().toString()));
        a.findViewById(R.id.img_rightarrow_steps).performClick();
        // Forward again returns to the previous week and its 4.5.
        StubServerRule.waitFor(() -> "4.5".equals(distance.getText().toString()));
    }

    @Test
    public void moodEnergyRefreshKeepsThePickedDay() throws Exception {
        String user = StubServerRule.signIn();
        // Mood and fatigue are stored in this hour, so today's chart has data.
        StubServerRule.upload(user, "Mood", "Calm", StubServerRule.thisHour() + 60000);
        StubServerRule.upload(user, "Fatigue", "Normal", StubServerRule.thisHour() + 60000);
        NewReportActivity a = Robolectric.buildActivity(NewReportActivity.class, new Intent()).setup().get();
        a.setFragment("MOOD", true, new MoodEnergyChartFragment()); // as after a measurement
        shadowOf(Looper.getMainLooper()).idle();
        LineChart chart = a.findViewById(R.id.me_chart);
        StubServerRule.waitFor(() -> chart.getData() != null);
        a.findViewById(R.id.img_leftarrow_me).performClick(); // yesterday: nothing measured
        // The empty day shows as a chart with no data at all.
        StubServerRule.waitFor(() -> chart.getData() == null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the first refresh
        Thread.sleep(1500); // time for a refresh request to be answered
        shadowOf(Looper.getMainLooper()).idle();
        // Still empty after the refresh; a refresh that went back to today would bring the stored
        // readings back.
        assertNull(chart.getData());
    }

    @Test
    public void moreInfoOpensTheMetricsHelpPage() {
        NewReportActivity a = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_HRTREND", true)).setup().get();
        // The heart rate screen must start help with help_flag 1; the default of 0 makes a missing
        // extra fail.
        a.findViewById(R.id.btn_moreinfo_hr).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(1, help.getIntExtra("help_flag", 0));
        // The help activity is built from the started intent, since Robolectric does not launch
        // it.
        Hlep_MyReport_Activity page = Robolectric.buildActivity(Hlep_MyReport_Activity.class, help).setup().get();
        assertEquals(Help_Myreport_HrFragment.class,
                page.getSupportFragmentManager().findFragmentById(R.id.item_myreport_help_framelayout).getClass());
    }

    @Test
    public void sleepTrendShowsLastNightAndItsWeekList() throws Exception {
        String user = StubServerRule.signIn();
        // Times are in seconds; the sleep begins eight hours before now.
        long t = System.currentTimeMillis() / 1000 - 8 * 3600;
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        // 1 h 10 min light, 40 min deep, one wake-up
        StubServerRule.uploadSleep(user, day, new long[]{t, t + 4200, 0}, new long[]{t + 4200, t + 6600, 1},
                new long[]{t + 6600, t + 6600, 2});

        // Expected values: deep 6600 - 4200 = 2400 s = 40 min, and total 4200 + 2400 = 6600 s =
        // 110 min, shown as 1 h and 50 min. The zero-length span gives the one wake-up.
        NewReportActivity a = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_SLEEPTREND", true)).setup().get();
        TextView deepMin = a.findViewById(R.id.tv_min_day_child_Deepdata_data);
        StubServerRule.waitFor(() -> "40".equals(deepMin.getText().toString()));
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_duration_hour_day_sleepdata_hourdata)).getText().toString());
        assertEquals("50", ((TextView) a.findViewById(R.id.tv_duration_min_day_sleepdata_data)).getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_day_child_Wakeupsdata_data)).getText().toString());

        // the 24 h list button opens the week of the day shown
        a.findViewById(R.id.btn_sleep24).performClick();
        Intent week = shadowOf(a).getNextStartedActivity();
        assertEquals(SleepExpandableActivity.class.getName(), week.getComponent().getClassName());
        // Both ends of the week are checked only by length, 8 characters each, so the test holds
        // on any day.
        assertEquals(8, week.getStringExtra("startDate").length());
        assertEquals(8, week.getStringExtra("endDate").length());
    }

    @Test
    public void breathOxygenAndUvTrendsShowTheServersFigures() throws Exception {
        String user = StubServerRule.signIn();
        long now = StubServerRule.thisHour() + 60000; // readings within this hour of today
        StubServerRule.upload(user, "Breath Rate", "14", now - 60000);
        StubServerRule.upload(user, "Breath Rate", "18", now - 30000);
        StubServerRule.upload(user, "Oxygen", "95", now - 60000);
        StubServerRule.upload(user, "Oxygen", "99", now - 30000);
        StubServerRule.upload(user, "UV", "3", now - 60000);
        StubServerRule.upload(user, "UV", "6", now - 30000);

        NewReportActivity br = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_BRTREND", true)).setup().get();
        TextView brAvg = br.findViewById(R.id.txt_lastValue);
        // Breath rate average (14 + 18) / 2 = 16, with 18 high and 14 low.
        StubServerRule.waitFor(() -> "16".equals(brAvg.getText().toString()));
        assertEquals("18", ((TextView) br.findViewById(R.id.txt_maximum_value)).getText().toString());
        assertEquals("14", ((TextView) br.findViewById(R.id.txt_minimum_Value)).getText().toString());

        NewReportActivity o2 = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_OXYGENTREND", true)).setup().get();
        TextView o2Avg = o2.findViewById(R.id.txt_lastValue_oxygen);
        // Oxygen average (95 + 99) / 2 = 97.
        StubServerRule.waitFor(() -> "97".equals(o2Avg.getText().toString()));
        assertEquals("99", ((TextView) o2.findViewById(R.id.txt_maximum_value_oxygen)).getText().toString());
        assertEquals("95", ((TextView) o2.findViewById(R.id.txt_minimum_Value_oxygen)).getText().toString());

        NewReportActivity uv = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_UVTREND", true)).setup().get();
        TextView uvMax = uv.findViewById(R.id.txt_lastValue_uv);
        // UV shows 6, the higher of 3 and 6.
        StubServerRule.waitFor(() -> "6".equals(uvMax.getText().toString()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ecgReplayDrawsItsTraceAndOffersDownloadOnceTheWaveIsReady() throws Exception {
        String user = StubServerRule.signIn();
        StringBuilder wave = new StringBuilder();
        for (int i = 0; i < 600; i++) { // the wave is scaled to the view after its first 250 samples
            // A sawtooth from 2000 up to 2950 in steps of 50, repeating every 20 samples, so the
            // trace has visible height.
            wave.append(i == 0 ? "" : ",").append(2000 + (i % 20) * 50);
        }
        // The timestamp is in seconds.
        StubServerRule.uploadEcg(user, "Normal", System.currentTimeMillis() / 1000, wave.toString());
        // the profile the home screen keeps; the replay writes it on the PDF
        UserInformationUtils.persistenceUserInfo(RuntimeEnvironment.getApplication(), new UserInformationUtils.UserInfo(
                "Ann", "Lee", "", "", "60", "170", "1990-01-01", "IT", "F", "", "KG", "CM", "R", "", "39"));

        NewReportActivity a = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_ECGTREND", true)).setup().get();
        ListView list = a.findViewById(R.id.ecg_listview);
        StubServerRule.waitFor(() -> list.getAdapter().getCount() > 1); // the row and the list's footer
        // Clicking the first row opens its replay; pending fragment transactions run first so the
        // replay's views exist when they are looked up.
        list.performItemClick(null, 0, 0);
        a.getSupportFragmentManager().executePendingTransactions();
        View download = a.findViewById(R.id.btnDownload);
        assertFalse(download.isShown()); // the wave is still on its way from the server

        View replay = a.findViewById(R.id.ivPlay);
        // Download and the play button both appear once the wave has arrived.
        StubServerRule.waitFor(() -> download.isShown() && replay.getVisibility() == View.VISIBLE);
        DemoView trace = a.findViewById(R.id.demoEcg);
        // The test runs in native graphics mode, so drawing into this bitmap produces real pixels
        // to count.
        Bitmap b = Bitmap.createBitmap(trace.getWidth(), trace.getHeight(), Bitmap.Config.ARGB_8888);
        trace.draw(new Canvas(b));
        int dark = 0; // the trace's pixels: the grid is yellow
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                // A pixel counts when it is nearly opaque and dark: alpha above 200 and red +
                // green + blue under 200, which yellow's high red and green exceed.
                dark += Color.alpha(p) > 200 && Color.red(p) + Color.green(p) + Color.blue(p) < 200 ? 1 : 0;
            }
        }
        // More than 100 such pixels means a trace was drawn, not only the grid.
        assertTrue("trace pixels: " + dark, dark > 100);
    }

    /** A replay refills the PDF's wave in the background: download and preview wait until it is whole again. */
    @Test
    public void ecgReplayHidesDownloadWhileTheWaveIsRefilled() throws Exception {
        String user = StubServerRule.signIn();
        StubServerRule.uploadEcg(user, "Normal", System.currentTimeMillis() / 1000, "2000,2050,2100,2050,2000,1950,1900,1950,2000,2050");
        // the profile and the user id the home screen keeps
        UserInformationUtils.persistenceUserInfo(RuntimeEnvironment.getApplication(), new UserInformationUtils.UserInfo(
                "Ann", "Lee", "", "", "60", "170", "1990-01-01", "IT", "F", "", "KG", "CM", "R", "", "39"));
        // signIn's id must be numeric for this parse to succeed.
        com.braveto.helolx.GlobalData.USER_ID = Integer.parseInt(user);
        NewReportActivity a = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_ECGTREND", true)).setup().get();
        ListView list = a.findViewById(R.id.ecg_listview);
        StubServerRule.waitFor(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(null, 0, 0);
        a.getSupportFragmentManager().executePendingTransactions();
        View download = a.findViewById(R.id.btnDownload);
        View replay = a.findViewById(R.id.ivPlay);
        StubServerRule.waitFor(() -> download.isShown() && replay.getVisibility() == View.VISIBLE);

        // Pressing replay starts the refill; download is hidden right after the click and shows
        // again only once the wave is whole.
        replay.performClick();
        assertFalse(download.isShown());
        StubServerRule.waitFor(download::isShown);
    }

    @Test
    public void ecgPdfTraceDrawsTwoFullRowsOnItsPage() {
        ArrayList<Float> wave = new ArrayList<>();
        for (int i = 0; i < 2800; i++) { // two rows of the PDF
            // Values from 500 to 690 in steps of 10, repeating every 20 samples.
            wave.add(500f + (i % 20) * 10);
        }
        EcgPdfView pdf = new EcgPdfView(RuntimeEnvironment.getApplication());
        pdf.setData(wave);
        float[] right = {0};
        int[] lines = {0};
        // This canvas draws nothing; it only counts black lines and records the furthest end x
        // among them.
        pdf.draw(new Canvas() {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                if (paint.getColor() == Color.BLACK) { // the trace: the grid is red
                    right[0] = Math.max(right[0], x2);
                    lines[0]++;
                }
            }
        });
        assertEquals(2799, lines[0]); // a segment from each sample to the next
        // The trace must reach past 700, close to the right edge, and may go no further than 751,
        // one unit beyond the 750 width.
        assertTrue("trace ends at x " + right[0], right[0] > 700 && right[0] <= 751); // the page is 750 wide
    }

    @Test
    public void stepsWeekShowsThePickedDatesWeek() throws Exception {
        // The helper moves this calendar to the previous week's first day, and it is reused here
        // to pick a date.
        java.util.Calendar lastWeek = java.util.Calendar.getInstance();
        NewReportActivity a = stepsWeekWithThePreviousWeeksSteps(lastWeek);
        TextView distance = a.findViewById(R.id.tv_myreport_day_steps_distance);
        a.findViewById(R.id.steps_datepicker).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        lastWeek.add(java.util.Calendar.DATE, 3); // a day in the middle of the previous week
        picker.updateDate(lastWeek.get(java.util.Calendar.YEAR), lastWeek.get(java.util.Calendar.MONTH),
                lastWeek.get(java.util.Calendar.DAY_OF_MONTH));
        // Confirming applies the picked date, and the week that contains it must show its 6400
        // steps as 4.5.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.waitFor(() -> "4.5".equals(distance.getText().toString()));
    }

    /**
     * 1000 steps this hour and 6400 on the morning of the previous week's first day (which lastWeek is set to); the
     * weekly steps report open on this week once it shows 700 m.
     */
    private static NewReportActivity stepsWeekWithThePreviousWeeksSteps(java.util.Calendar lastWeek) throws Exception {
        String user = StubServerRule.signIn();
        StubServerRule.upload(user, "Steps", "1000", StubServerRule.thisHour() + 60000);
        // Moves to the first day of the current week by locale, then back 7 days, at 10:00;
        // minutes and seconds keep the current time's values.
        lastWeek.set(java.util.Calendar.DAY_OF_WEEK, lastWeek.getFirstDayOfWeek());
        lastWeek.add(java.util.Calendar.DATE, -7);
        lastWeek.set(java.util.Calendar.HOUR_OF_DAY, 10);
        // This mutates the caller's calendar, which stepsWeekShowsThePickedDatesWeek relies on.
        StubServerRule.upload(user, "Steps", "6400", lastWeek.getTimeInMillis());

        NewReportActivity a = Robolectric.buildActivity(NewReportActivity.class,
                new Intent().putExtra("DASHBOARD_STEPSTREND", true)).setup().get();
        ((android.widget.Spinner) a.findViewById(R.id.report_selector)).setSelection(1); // Weekly
        TextView distance = a.findViewById(R.id.tv_myreport_day_steps_distance);
        // The fetches run on AsyncTask's shared pool; an active count of 0 means none is still
        // out, so an older reply cannot overwrite the text later.
        ThreadPoolExecutor fetches = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // 1000 steps × 0.7 m = 700 m, which this screen shows as "700.0".
        StubServerRule.waitFor(() -> fetches.getActiveCount() == 0 && "700.0".equals(distance.getText().toString()));
        return a;
    }
}
