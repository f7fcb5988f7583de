/*
 * Drives LeftMenuChildActivity, the report screen, against the StubServerRule server. Each test
 * signs in a new user, uploads readings at chosen times or stores cached report JSON with
 * PrefUtils2MyReport, opens the activity, picks a metric tab and a day, week or month tab, and
 * waits with StubServerRule.waitFor for a label to show the expected text. Chart contents are read
 * by reflection from the chart views' data arrays, indexed by hour, weekday or day of month minus
 * one. hourOf and yesterdayInAnotherHour place readings so that today's and yesterday's fall into
 * different hour slots.
 */
package com.braveto.w22.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.LeftMenuChildActivity;
import com.braveto.w22.utils.PrefUtils2MyReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/** "My report" opens on today's heart-rate report, computed by the server from the uploaded readings. */
@RunWith(RobolectricTestRunner.class)
public class MyNewReportFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void dayHeartRateReportShowsTheServersAverages() throws Exception {
        String user = StubServerRule.signIn();
        // A minute past thisHour, so the readings below, at thisHour itself and 30 s after it,
        // both stay within today's current hour.
        long now = StubServerRule.thisHour() + 60000; // readings within this hour of today
        StubServerRule.upload(user, "Heart Rate", "60", now - 60000);
        StubServerRule.upload(user, "Heart Rate", "80", now - 30000);

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        TextView avg = a.findViewById(R.id.average_title_text_tv2);
        // The server's average of 60 and 80 is 70, shown with a BPM suffix; waitFor covers the
        // report's asynchronous load.
        StubServerRule.waitFor(() -> "70 BPM".equals(avg.getText().toString()));
        assertEquals("80", ((TextView) a.findViewById(R.id.average_title_tv_max2)).getText().toString());
        assertEquals("60", ((TextView) a.findViewById(R.id.average_title_tv_min2)).getText().toString());
    }

    @Test
    public void previousDayHeartRateChartDrawsThatDaysHoursOnly() throws Exception {
        // Heart rate is the first metric tab, hence 0; its day chart keeps hourly values in
        // dataFloatArray.
        previousDayChartDrawsThatDaysHoursOnly("Heart Rate", "80", "60", 0,
                R.id.average_title_text_tv2, "80 BPM", "60 BPM", R.id.hrdayview, "dataFloatArray");
    }

    @Test
    public void dayBreathReportCoversTodayOnly() throws Exception {
        String user = StubServerRule.signIn();
        Calendar sunday = Calendar.getInstance();
        // Set to 00:01 before moving back, so the reading falls at the start of that day.
        sunday.set(Calendar.HOUR_OF_DAY, 0);
        sunday.set(Calendar.MINUTE, 1);
        // Moves to this week's Sunday: on a Thursday, DAY_OF_WEEK is 5 and SUNDAY is 1, so four
        // days back.
        sunday.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK));
        // On a Sunday the computed day is today, so no earlier reading is uploaded.
        if (sunday.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            // an earlier day of this week must stay out of the day report
            StubServerRule.upload(user, "Breath Rate", "10", sunday.getTimeInMillis());
        }
        // Today's only reading, one second into this hour.
        StubServerRule.upload(user, "Breath Rate", "20", StubServerRule.thisHour() + 1000);

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_br).performClick();
        // Waits until the day label holds digits, that is, until the report has loaded.
        StubServerRule.waitFor(() -> a.findViewById(R.id.tv_br_day_up_data) != null
                && ((TextView) a.findViewById(R.id.tv_br_day_up_data)).getText().toString().matches("\\d+"));
        assertEquals("20", ((TextView) a.findViewById(R.id.tv_br_day_up_data)).getText().toString());
        // A minimum of 20 rather than 10 shows the earlier day's reading stayed out.
        assertEquals("20", ((TextView) a.findViewById(R.id.br_report_MIN_value)).getText().toString());
    }

    @Test
    public void previousDayBreathChartDrawsThatDaysHoursOnly() throws Exception {
        previousDayChartDrawsThatDaysHoursOnly("Breath Rate", "20", "16", R.id.tv_datacount_tab_br,
                R.id.tv_br_day_up_data, "20", "16", R.id.BrDayView, "dataFloatArray");
    }

    /**
     * Today's reading and yesterday's (in another hour) of the type; the report's tab (0: the first), then the
     * previous-day arrow: the label shows yesterday's value and today's hour is empty on yesterday's chart.
     */
    private static void previousDayChartDrawsThatDaysHoursOnly(String type, String today, String yesterday, int tab,
            int label, String todayShown, String yesterdayShown, int chart, String field) throws Exception {
        String user = StubServerRule.signIn();
        // Today's reading a minute into this hour; yesterday's goes into another hour so the two
        // slots can be told apart on the chart.
        long now = StubServerRule.thisHour() + 60000; // a reading within this hour of today
        StubServerRule.upload(user, type, today, now);
        StubServerRule.upload(user, type, yesterday, yesterdayInAnotherHour(now));

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        // 0 means the metric is the first tab and needs no click.
        if (tab != 0) {
            a.findViewById(tab).performClick();
        }
        // Today's value must show first, so that the previous-day click acts on a loaded report.
        StubServerRule.waitFor(() -> a.findViewById(label) != null
                && todayShown.equals(((TextView) a.findViewById(label)).getText().toString()));
        a.findViewById(R.id.previous_date).performClick();
        StubServerRule.waitFor(() -> yesterdayShown.equals(((TextView) a.findViewById(label)).getText().toString()));
        // The chart's data array, read by reflection under the given field name, with one slot per
        // hour of the day.
        float[] drawn = ReflectionHelpers.getField(a.findViewById(chart), field);
        // Today's hour slot must be zero on yesterday's chart; yesterday's reading lies in another
        // hour.
        assertEquals(0f, drawn[hourOf(now)], 0);
    }

    /** The hour of the day of t. */
    private static int hourOf(long t) {
        // Calendar.getInstance uses the default time zone, so the hour is local time.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /** A time of the day before t, in another hour than t's (an hour earlier, or later just after midnight). */
    private static long yesterdayInAnotherHour(long t) {
        // Example: t at 14:01 gives 13:01 the day before (25 h back); t at 00:01 gives 01:01 the
        // day before (23 h back), since an hour earlier would be 23:01 two days back.
        return t - 86400000L + (hourOf(t) == 0 ? 3600000L : -3600000L);
    }

    @Test
    public void previousDayEcgReportCountsThatDayOnly() throws Exception {
        String user = StubServerRule.signIn();
        long now = StubServerRule.thisHour() + 60000; // readings within this hour of today
        // The normal ECG is exactly 24 h back, the abnormal one at the start of this hour.
        StubServerRule.upload(user, "ECG", "Normal", now - 86400000L);
        StubServerRule.upload(user, "ECG", "Abnormal", now - 60000);

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_ecg).performClick();
        // The count label ends in the count in parentheses, such as "Abnormal ECG (1)".
        StubServerRule.waitFor(() -> a.findViewById(R.id.tv_ecg_day_abnormalcnt) != null
                && ((TextView) a.findViewById(R.id.tv_ecg_day_abnormalcnt)).getText().toString().endsWith("(1)"));
        a.findViewById(R.id.previous_date).performClick();
        TextView normal = a.findViewById(R.id.tv_ecg_day_normalcnt);
        // Yesterday's view has loaded once its normal count reads (1).
        StubServerRule.waitFor(() -> normal.getText().toString().endsWith("(1)"));
        // On yesterday's view today's abnormal ECG no longer counts.
        assertEquals("Abnormal ECG (0)", ((TextView) a.findViewById(R.id.tv_ecg_day_abnormalcnt)).getText().toString());
    }

    @Test
    public void previousDayEcgChartDrawsThatDaysHoursOnly() throws Exception {
        String user = StubServerRule.signIn();
        long now = StubServerRule.thisHour() + 60000; // a reading within this hour of today
        // Today's abnormal ECG at this hour, yesterday's normal one in another hour.
        StubServerRule.upload(user, "ECG", "Abnormal", now);
        StubServerRule.upload(user, "ECG", "Normal", yesterdayInAnotherHour(now));

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_ecg).performClick();
        StubServerRule.waitFor(() -> a.findViewById(R.id.tv_ecg_day_abnormalcnt) != null
                && ((TextView) a.findViewById(R.id.tv_ecg_day_abnormalcnt)).getText().toString().endsWith("(1)"));
        a.findViewById(R.id.previous_date).performClick();
        TextView normal = a.findViewById(R.id.tv_ecg_day_normalcnt);
        StubServerRule.waitFor(() -> normal.getText().toString().endsWith("(1)"));
        // today's abnormal ECG is not drawn on yesterday's chart
        int[] abnormal = ReflectionHelpers.getField(a.findViewById(R.id.ECGDayView2), "dataLarge");
        // dataLarge holds counts per hour; today's hour slot must be zero.
        assertEquals(0, abnormal[hourOf(now)]);
    }

    @Test
    public void weekAndMonthEcgReportsDropTheCachedDays() throws Exception {
        // The new user has no ECG uploaded, so any count shown could only come from the cached
        // reports.
        StubServerRule.signIn(); // no ECG this week or month
        Context app = RuntimeEnvironment.getApplication();
        // the reports cached when last week and last month were shown: one abnormal ECG on today's weekday / day
        Calendar lastWeek = Calendar.getInstance();
        // A week back falls on today's weekday, so a leftover entry would land in today's slot.
        lastWeek.add(Calendar.DATE, -7);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        PrefUtils2MyReport.setString(app, "", oneAbnormalEcg(lastWeek));
        // The month cache holds one abnormal ECG a month ago, on today's day of month.
        PrefUtils2MyReport.setString(app, "MyReport_Ecg_Month", oneAbnormalEcg(lastMonth));

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_ecg).performClick();
        a.findViewById(R.id.tv_week).performClick();
        StubServerRule.waitFor(() -> a.findViewById(R.id.tv_ecg_week_abnormalcnt) != null
                && ((TextView) a.findViewById(R.id.tv_ecg_week_abnormalcnt)).getText().toString().endsWith("(0)"));
        // new int[7] is all zeros: every weekday slot is empty, so the cached day is gone.
        assertArrayEquals(new int[7], (int[]) ReflectionHelpers.getField(a.findViewById(R.id.ECGWeekView2), "dataLarge"));
        a.findViewById(R.id.tv_month).performClick();
        StubServerRule.waitFor(() -> a.findViewById(R.id.tv_ecg_month_abnormalcnt) != null
                && ((TextView) a.findViewById(R.id.tv_ecg_month_abnormalcnt)).getText().toString().endsWith("(0)"));
        // 31 zero slots, one for each possible day of the month.
        assertArrayEquals(new int[31], (int[]) ReflectionHelpers.getField(a.findViewById(R.id.ECGMonthView2), "dataLarge"));
    }

    /** A week or month ECG report as the server gives it, with one abnormal ECG on day. */
    private static String oneAbnormalEcg(Calendar day) {
        // The JSON timestamps are in seconds, hence the division by 1000.
        long t = day.getTimeInMillis() / 1000;
        // A minimal report: status 200, the newest ECG's time and one day's entry with one
        // abnormal and no normal ECG.
        return "{\"statusCode\":200,\"newestEcg\":{\"measuredateTimestamp\":" + t + "},\"info\":[{\"measuredateTimestamp\":"
                + t + ",\"abNormalCount\":1,\"normalCount\":0}]}";
    }

    @Test
    public void previousDayHrvReportShowsThatDayOnly() throws Exception {
        String user = StubServerRule.signIn();
        long now = StubServerRule.thisHour() + 60000; // within this hour of today
        // Both slots are worked out up front; by construction yesterday's is an hour away from
        // today's.
        int hour = hourOf(now);
        int yesterdaysHour = hourOf(yesterdayInAnotherHour(now));
        StubServerRule.upload(user, "Mood", "Excitement", now);
        StubServerRule.upload(user, "Mood", "Calm", yesterdayInAnotherHour(now));

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_hrv).performClick();
        // Waits for today's excited reading to show as 25 in today's hour slot.
        StubServerRule.waitFor(() -> a.findViewById(R.id.hrvDayView_mood) != null && mood(a)[hour] == 25f);
        a.findViewById(R.id.previous_date).performClick();
        // Calm shows as 75 in yesterday's hour slot once the previous day has loaded.
        StubServerRule.waitFor(() -> mood(a)[yesterdaysHour] == 75f); // calm
        // After moving back, today's hour slot is empty.
        assertEquals(0f, mood(a)[hour], 0);
    }

    /** The hourly mood levels the day HRV report draws. */
    private static float[] mood(LeftMenuChildActivity a) {
        // dataSmall of the mood day view, one float per hour.
        return ReflectionHelpers.getField(a.findViewById(R.id.hrvDayView_mood), "dataSmall");
    }

    @Test
    public void daySleepReportShowsLastNightsDurations() throws Exception {
        String user = StubServerRule.signIn();
        // The sleep segments are epoch seconds starting eight hours ago.
        long t = System.currentTimeMillis() / 1000 - 8 * 3600;
        // The sleep record is filed under today's date as yyyyMMdd.
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        // 1 h 10 min light, 40 min deep, one wake-up
        StubServerRule.uploadSleep(user, day, new long[]{t, t + 4200, 0}, new long[]{t + 4200, t + 6600, 1},
                new long[]{t + 6600, t + 6600, 2});

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_sleep).performClick();
        StubServerRule.waitFor(() -> a.findViewById(R.id.tv_day_child_Wakeupsdata_data) != null
                && "1".equals(((TextView) a.findViewById(R.id.tv_day_child_Wakeupsdata_data)).getText().toString()));
        // 4200 s light plus 2400 s deep is 6600 s, 110 min, shown as 01 hours and 50 minutes.
        assertEquals("01", ((TextView) a.findViewById(R.id.tv_duration_hour_day_sleepdata_hourdata)).getText().toString());
        assertEquals("50", ((TextView) a.findViewById(R.id.tv_duration_min_day_sleepdata_data)).getText().toString());
        // Deep runs from 4200 to 6600 s: 2400 s, 40 min.
        assertEquals("40", ((TextView) a.findViewById(R.id.tv_min_day_child_Deepdata_data)).getText().toString());
        // Light is 4200 s, 70 min, so the minute field shows the 10 beyond its hour.
        assertEquals("10", ((TextView) a.findViewById(R.id.tv_min_day_child_Lightdata_data)).getText().toString());
    }

    @Test
    public void monthSleepReportPreviousArrowShowsLastMonthsNight() throws Exception {
        LeftMenuChildActivity a = sleepMonthWithANightLastMonth();
        a.findViewById(R.id.previous_date).performClick();
        TextView wakeups = a.findViewById(R.id.tv_day_child_Wakeupsdata_data);
        // Waits on the wake-up count, which only last month's night has.
        StubServerRule.waitFor(() -> "1".equals(wakeups.getText().toString()));
        // Last month's night totals 110 min, so the minute field reads 50.
        assertEquals("50", ((TextView) a.findViewById(R.id.tv_duration_min_day_sleepdata_data)).getText().toString());
    }

    @Test
    public void monthSleepReportShowsThePickedDatesMonth() throws Exception {
        LeftMenuChildActivity a = sleepMonthWithANightLastMonth();
        a.findViewById(R.id.datepickerImg).performClick();
        // The date picker is the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Any date of last month selects that month; the 15th is the day the night was filed
        // under.
        picker.updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView wakeups = a.findViewById(R.id.tv_day_child_Wakeupsdata_data);
        StubServerRule.waitFor(() -> "1".equals(wakeups.getText().toString()));
    }

    /**
     * Signed in with a night of 1 h 50 min on the 15th of last month (one wake-up) and one of 1 h 10 min this month;
     * the sleep report is up on this month.
     */
    private static LeftMenuChildActivity sleepMonthWithANightLastMonth() throws Exception {
        String user = StubServerRule.signIn();
        // This month's night: one 4200 s light segment, 1 h 10 min, with no wake-up.
        long now = System.currentTimeMillis() / 1000 - 8 * 3600;
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        StubServerRule.uploadSleep(user, today, new long[]{now, now + 4200, 0});
        Calendar night = Calendar.getInstance();
        night.add(Calendar.MONTH, -1);
        // Setting the 15th after adding the month fixes the day, whatever day add left.
        night.set(Calendar.DAY_OF_MONTH, 15);
        long t = night.getTimeInMillis() / 1000;
        // The night is filed under its own date as yyyyMMdd.
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(night.getTime());
        StubServerRule.uploadSleep(user, day, new long[]{t, t + 4200, 0}, new long[]{t + 4200, t + 6600, 1},
                new long[]{t + 6600, t + 6600, 2});

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_sleep).performClick();
        a.findViewById(R.id.tv_month).performClick();
        // A minute field of 10 shows this month's 1 h 10 min night has loaded.
        StubServerRule.waitFor(() -> a.findViewById(R.id.tv_duration_min_day_sleepdata_data) != null
                && "10".equals(((TextView) a.findViewById(R.id.tv_duration_min_day_sleepdata_data)).getText().toString()));
        return a;
    }

    @Test
    public void sleepListShowsTheNights() throws Exception {
        String user = StubServerRule.signIn();
        long t = System.currentTimeMillis() / 1000 - 8 * 3600;
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        // One night of 4200 s light and 2400 s deep, with no wake-up segment.
        StubServerRule.uploadSleep(user, day, new long[]{t, t + 4200, 0}, new long[]{t + 4200, t + 6600, 1});

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_sleep).performClick();
        a.findViewById(R.id.rl_lista).performClick();
        StubServerRule.waitFor(() -> a.findViewById(R.id.tv_mylist_hr_avg) != null);
        // 4200 + 2400 s = 6600 s, listed as 1:50:00.
        assertEquals("1:50:00", ((TextView) a.findViewById(R.id.tv_mylist_hr_avg)).getText().toString());
    }

    @Test
    public void dayStepsReportShowsTheDaysSteps() throws Exception {
        String user = StubServerRule.signIn();
        Calendar c = Calendar.getInstance();
        // 00:01 today, so the second reading an hour later, at 01:01, also stays today.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 1);
        // running day totals: 500 by 0:01, 1200 by 1:01
        StubServerRule.upload(user, "Steps", "500", c.getTimeInMillis());
        StubServerRule.upload(user, "Steps", "1200", c.getTimeInMillis() + 3600000L);

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_step).performClick();
        // The day total must start with the later running total, 1200, not 500 + 1200.
        StubServerRule.waitFor(() -> a.findViewById(R.id.tv_myreport_day_stepstotal) != null
                && ((TextView) a.findViewById(R.id.tv_myreport_day_stepstotal)).getText().toString().startsWith("1200"));
    }

    @Test
    public void stepListShowsTheDaysSteps() throws Exception {
        String user = StubServerRule.signIn();
        // One reading a second into this hour of today.
        StubServerRule.upload(user, "Steps", "1200", StubServerRule.thisHour() + 1000);

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_step).performClick();
        a.findViewById(R.id.rl_lista).performClick();
        StubServerRule.waitFor(() -> a.findViewById(R.id.tv_mylist_hr_avg) != null);
        // The list row shows the day's steps in the field the layout names after heart rate.
        assertEquals("1200", ((TextView) a.findViewById(R.id.tv_mylist_hr_avg)).getText().toString());
    }

    @Test
    public void previousDayStepsReportIsTitledWithThatDay() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The day tab, one day back: yesterday.
        stepsReportTitledAfterPrevious(R.id.tv_day, R.id.tv_step_day_title_date, yesterday);
    }

    @Test
    public void previousWeekStepsReportIsTitledWithThatWeek() throws Exception {
        Calendar sunday = Calendar.getInstance();
        // Sunday of the current week by the default locale's week, then seven days earlier.
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        sunday.add(Calendar.DAY_OF_MONTH, -7);
        stepsReportTitledAfterPrevious(R.id.tv_week, R.id.tv_step_title_date_week, sunday);
    }

    @Test
    public void previousMonthStepsReportIsTitledWithThatMonth() throws Exception {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The first of this month, then one month back: the first of last month.
        first.add(Calendar.MONTH, -1);
        stepsReportTitledAfterPrevious(R.id.tv_month, R.id.tv_step_title_date_month, first);
    }

    @Test
    public void tapOnTodaysStepsColumnShowsItsSteps() throws Exception {
        String user = StubServerRule.signIn();
        // One reading today, which the week chart puts in today's column.
        StubServerRule.upload(user, "Steps", "1234", StubServerRule.thisHour() + 1000);
        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_step).performClick();
        a.findViewById(R.id.tv_week).performClick();
        StubServerRule.waitFor(() -> a.findViewById(R.id.tv_myreport_week_stepstotal) != null
                && "1234".equals(((TextView) a.findViewById(R.id.tv_myreport_week_stepstotal)).getText().toString()));
        View chart = a.findViewById(R.id.StepWeekView);
        ((View) chart.getParent().getParent()).scrollTo(0, chart.getTop()); // scrolled up to the chart
        chart.draw(new Canvas());
        // seven columns between 35 px from the chart's left and 10 px from its right; tap near the right edge of today's
        float spacX = (chart.getWidth() - 45) / 7f;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so columns go from 0 for Sunday to 6 for
        // Saturday.
        int column = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        int[] at = new int[2];
        chart.getLocationOnScreen(at);
        // 2 px left of the right edge of today's column, in screen coordinates: for Wednesday
        // (column 3) and 100 px columns, 35 + 400 − 2 = 433 px right of the chart's left.
        float x = at[0] + 35 + spacX * (column + 1) - 2;
        // The vertical middle of the chart.
        float y = at[1] + chart.getHeight() / 2f;
        // Sent through the activity so that the view tree routes it to the chart by its screen
        // position.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Canvas canvas = new Canvas();
        chart.draw(canvas);
        // The legacy canvas shadow records the texts drawn; the tapped column should now show its
        // step count.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        // The drawn texts go in the failure message.
        assertTrue(texts.toString(), texts.contains("1234"));
    }

    /** Opens the steps report on the period tab, steps one period back and waits for the title to show start. */
    private static void stepsReportTitledAfterPrevious(int tab, int title, Calendar start) throws Exception {
        StubServerRule.signIn();
        // Each title starts with a date as yyyy-MM-dd; the current period's starts with today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_step).performClick();
        a.findViewById(tab).performClick();
        // The current period must show first, so the previous click acts on a loaded report.
        StubServerRule.waitFor(() -> a.findViewById(title) != null
                && ((TextView) a.findViewById(title)).getText().toString().startsWith(today));
        a.findViewById(R.id.previous_date).performClick();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(start.getTime());
        // One period back, the title must start with that period's first day.
        StubServerRule.waitFor(() -> ((TextView) a.findViewById(title)).getText().toString().startsWith(day));
    }

    @Test
    public void dayBloodPressureReportShowsTheDaysRange() throws Exception {
        String user = StubServerRule.signIn();
        long now = StubServerRule.thisHour() + 60000; // readings within this hour of today
        StubServerRule.upload(user, "Blood Pressure", "118/76", now - 60000);
        // Two readings this hour: 118/76 at thisHour, 132/88 30 s later.
        StubServerRule.upload(user, "Blood Pressure", "132/88", now - 30000);

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_bp).performClick();
        StubServerRule.waitFor(() -> a.findViewById(R.id.bp_up_big_tv_max) != null
                && "132".equals(((TextView) a.findViewById(R.id.bp_up_big_tv_max)).getText().toString()));
        // The max labels show the higher reading, 132 over 88; the min labels the lower, 118 over
        // 76.
        assertEquals("88", ((TextView) a.findViewById(R.id.bp_up_little_tv_max)).getText().toString());
        assertEquals("118", ((TextView) a.findViewById(R.id.bp_up_big_tv_min)).getText().toString());
        assertEquals("76", ((TextView) a.findViewById(R.id.bp_up_little_tv_min)).getText().toString());
    }

    @Test
    public void previousDayBloodPressureChartDrawsThatDaysHoursOnly() throws Exception {
        // Blood pressure's day chart keeps its hourly values in dataSmall.
        previousDayChartDrawsThatDaysHoursOnly("Blood Pressure", "132/88", "118/76", R.id.tv_datacount_tab_bp,
                R.id.bp_up_big_tv_max, "132", "118", R.id.BpDayView, "dataSmall");
    }

    @Test
    public void weekHrvReportDropsTheCachedDays() throws Exception {
        // Week: one week back, slots by weekday, mood and energy both in dataSmall.
        hrvReportDropsTheCachedDay(R.id.tv_week, Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_WEEK, "MyReport_Mood_CACHE_WEEK",
                "MyReport_Fatigur_CACHE_WEEK", R.id.hrvWeekView_mood, R.id.hrvWeekView_energy, "dataSmall");
    }

    @Test
    public void monthHrvReportDropsTheCachedDays() throws Exception {
        // Month: one month back, slots by day of month, with energy in dataLarge.
        hrvReportDropsTheCachedDay(R.id.tv_month, Calendar.MONTH, Calendar.DAY_OF_MONTH, "MyReport_Mood_CACHE_MONTH",
                "MyReport_Fatigue_CACHE_MONTH", R.id.hrvMonthView_mood, R.id.hrvMonthView_energy, "dataLarge");
    }

    /**
     * The HRV reports cached a period ago hold three calm and three normal readings on the day before; today has an
     * excited and a very tired reading: once today is drawn on the period's tab, the cached day (slot) is empty.
     */
    private static void hrvReportDropsTheCachedDay(int tab, int period, int slot, String moodKey, String fatigueKey,
            int moodChart, int energyChart, String energyField) throws Exception {
        String user = StubServerRule.signIn();
        // Today's readings: an excited mood and a very tired fatigue, a second apart in this hour.
        StubServerRule.upload(user, "Mood", "Excitement", StubServerRule.thisHour() + 1000);
        StubServerRule.upload(user, "Fatigue", "Very tired", StubServerRule.thisHour() + 2000);
        Calendar cached = Calendar.getInstance();
        cached.add(period, -1);
        // One period back, then a day earlier: on Wednesday the 10th, a week back gives the
        // Tuesday before last, a month back the 9th of last month.
        cached.add(Calendar.DATE, -1);
        // The JSON timestamps are in seconds.
        long t = cached.getTimeInMillis() / 1000;
        // Three calm and three normal readings on the cached day; the same JSON is stored under
        // both the mood and the fatigue key.
        String report = "{\"statusCode\":200,\"newestMood\":{\"measuredateTimestamp\":" + t
                + ",\"measureData\":\"Calm\"},\"newestFatigue\":{\"measuredateTimestamp\":" + t
                + ",\"measureData\":\"Normal\"},\"info\":[{\"measuredateTimestamp\":" + t + ",\"calmCount\":3,"
                + "\"depressionCount\":0,\"excitementCount\":0,\"normalCount\":3,\"tiredCount\":0,\"veryTiredCount\":0}]}";
        PrefUtils2MyReport.setString(RuntimeEnvironment.getApplication(), moodKey, report);
        PrefUtils2MyReport.setString(RuntimeEnvironment.getApplication(), fatigueKey, report);

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        a.findViewById(R.id.tv_datacount_tab_hrv).performClick();
        a.findViewById(tab).performClick();
        // Index of today's slot: weekday or day of month minus one.
        int today = Calendar.getInstance().get(slot) - 1;
        // 25 in today's slot of both charts marks today's excited mood and very tired fatigue once
        // the live report is drawn.
        StubServerRule.waitFor(() -> a.findViewById(moodChart) != null
                && ((float[]) ReflectionHelpers.getField(a.findViewById(moodChart), "dataSmall"))[today] == 25f // excited
                && ((float[]) ReflectionHelpers.getField(a.findViewById(energyChart), energyField))[today] == 25f);
        // The cached day's slot, which is yesterday's weekday or yesterday's day of month.
        int day = cached.get(slot) - 1;
        // The cached day's slot must be empty in both charts.
        assertEquals(0f, ((float[]) ReflectionHelpers.getField(a.findViewById(moodChart), "dataSmall"))[day], 0);
        assertEquals(0f, ((float[]) ReflectionHelpers.getField(a.findViewById(energyChart), energyField))[day], 0);
    }

    @Test
    public void weekBloodPressureReportDropsTheCachedDays() throws Exception {
        reportDropsTheCachedDay(R.id.tv_datacount_tab_bp, R.id.tv_week, "Blood Pressure", "120/80", "MyReport_BP_Week",
                "\"maxHighbp\":140,\"maxLowbp\":90,\"minHighbp\":140,\"minLowbp\":90,\"measureData\":\"140/90\"",
                R.id.bp_up_big_tv_max_week, "120", R.id.BpWeekView, "dataLarge");
    }

    @Test
    public void monthBloodPressureReportDropsTheCachedDays() throws Exception {
        reportDropsTheCachedDay(R.id.tv_datacount_tab_bp, R.id.tv_month, "Blood Pressure", "120/80", "MyReport_BP_Month",
                "\"maxHighbp\":140,\"maxLowbp\":90,\"minHighbp\":140,\"minLowbp\":90,\"measureData\":\"140/90\"",
                R.id.bp_up_big_tv_max_month, "120", R.id.BpMonthView, "dataLarge");
    }

    @Test
    public void weekHeartRateReportDropsTheCachedDays() throws Exception {
        // Heart rate is the first tab, 0, so only the week tab is clicked.
        reportDropsTheCachedDay(0, R.id.tv_week, "Heart Rate", "80", "MyReport_Hr_Week",
                "\"avgHr\":90,\"maxHr\":90,\"minHr\":90", R.id.average_title_tv_week_max2, "80", R.id.hrweekday,
                "dataFloatArray");
    }

    @Test
    public void weekBreathReportDropsTheCachedDays() throws Exception {
        reportDropsTheCachedDay(R.id.tv_datacount_tab_br, R.id.tv_week, "Breath Rate", "16", "MyReport_BR_CACHE_WEEK",
                "\"avgBreath\":20,\"maxBreath\":20,\"minBreath\":20", R.id.tv_updata_br_week, "16", R.id.BrWeekView,
                "dataFloatArray");
    }

    /**
     * Today's reading of the type; the report cached a week or month (periodTab) ago holds fields for the day before:
     * once the label shows today's value on the metric's tab (0: the first), the chart's cached day is empty.
     */
    private static void reportDropsTheCachedDay(int tab, int periodTab, String type, String value, String cacheKey,
            String fields, int label, String shown, int chart, String field) throws Exception {
        String user = StubServerRule.signIn();
        StubServerRule.upload(user, type, value, StubServerRule.thisHour() + 1000);
        // Any period tab other than the week's is treated as the month.
        boolean week = periodTab == R.id.tv_week;
        Calendar cached = Calendar.getInstance();
        cached.add(week ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, -1);
        // One week or month back, then a day earlier, as in the HRV case.
        cached.add(Calendar.DATE, -1);
        long t = cached.getTimeInMillis() / 1000;
        // The cached report repeats the fields in its summary and in one info entry dated t.
        PrefUtils2MyReport.setString(RuntimeEnvironment.getApplication(), cacheKey, "{\"statusCode\":1,\"summaryObj\":{"
                + "\"measureTimestamp\":" + t + "," + fields + "},\"info\":[{\"measureTimestamp\":" + t + "," + fields + "}]}");

        LeftMenuChildActivity a = Robolectric.buildActivity(LeftMenuChildActivity.class).setup().get();
        if (tab != 0) {
            a.findViewById(tab).performClick();
        }
        // The period tab is clicked after the metric tab.
        a.findViewById(periodTab).performClick();
        // Today's value on the label shows the live report has replaced the cached one.
        StubServerRule.waitFor(() -> a.findViewById(label) != null
                && shown.equals(((TextView) a.findViewById(label)).getText().toString()));
        float[] drawn = ReflectionHelpers.getField(a.findViewById(chart), field);
        // Example: a cached day on a Tuesday gives DAY_OF_WEEK 3, index 2; for the month, the 9th
        // gives index 8.
        assertEquals(0f, drawn[cached.get(week ? Calendar.DAY_OF_WEEK : Calendar.DAY_OF_MONTH) - 1], 0);
    }
}
