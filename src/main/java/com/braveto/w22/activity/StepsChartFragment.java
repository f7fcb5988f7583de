/*
 * Shows a user's step counts as a bar chart for one day (hourly bars), one week or one month
 * (daily bars), along with step total, distance and calories. The date text view is the single
 * record of the selected date. The arrow buttons, the date picker and the period spinner all
 * rewrite it, and the range methods parse it back into start and end timestamps. loadSelectedData
 * posts that range and the static groupType to the server on a background task. showData parses
 * the JSON reply, fills the summary views and hands bar entries and their timestamps to
 * showStepsChart, so views and chart must already be bound when a reply arrives.
 */
package com.braveto.w22.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.fragment.newreportui.MyMarkerView;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.BarAxisFormatter;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.StepsPojo;
import com.braveto.w22.utils.UIToastUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class StepsChartFragment extends Fragment implements OnChartValueSelectedListener, View.OnClickListener, DatePickerDialog.OnDateSetListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Runs the optional auto-refresh loop; onDestroyView removes its pending callbacks.
     */
    private Handler rHandler;
    /**
     * Read from the "refresh" argument; when true, auto-refresh is scheduled.
     */
    private boolean refresh;
    /**
     * Number of auto-refresh runs so far; it caps the loop at four runs.
     */
    int count;
    private String stepTotal;
    /**
     * Static, so every instance of this fragment shares it. "hour" selects the differencing path
     * in showData and "day" the per-day path, and the value is sent to the server unchanged.
     */
    private static String groupType = "hour";
    /**
     * Step total shown. In hourly mode it is recomputed from the differenced readings; otherwise
     * it comes from the reply's summary.
     */
    private int stepTot;
    /**
     * Distance fed to the meter/kilometer display, which switches to kilometers at 1000.
     */
    private double distance;
    private int calorie;
    /**
     * upDate must be non-empty for showData to write the summary views; a bad status code clears
     * it.
     */
    private String upDate, measuredate;
    private ImageButton imgLeftarrow, imgRightarrow;
    private TextView txtdateTimeSeletion;
    private LinearLayout steps_linearlayout;
    private DatePickerDialog datePickerDialog;
    private ImageView datepickerImg;
    private String last_response;
    /**
     * Millisecond instant of the current selection; the navigation and range methods rewrite it.
     */
    private long currentstartSelection = new Date().getTime();
    /**
     * Start of the displayed week, set by calculateStartEnd and the arrows and used as the weekly
     * query start.
     */
    private Date currentstartWeek = new Date();
    /**
     * Start of the displayed month, used as the monthly query start.
     */
    private Date currentstartMonth = new Date();
    /**
     * onItemSelected sets isDay, isWeekly and isMonthly so that exactly one is true, and they pick
     * the range logic everywhere. isFirstTime makes only the first daily load start at today's
     * midnight.
     */
    private boolean isFirstTime = true, isDay = false, isWeekly = false, isMonthly = false;
    private Button moreInfo, btn_measurenow, btn_share;
    private float[] test = new float[24];
    private BarChart mChart;
    /**
     * Its selected position also picks the x-axis label style in showStepsChart.
     */
    private AppCompatSpinner mSpinner;
    private AppCompatImageView img_pinch, img_pinch_small;
    /**
     * Summary text views. The mile views hold the imperial figure and its unit label, and
     * tv_distance_text holds the metric unit.
     */
    private TextView tv_step_total, tv_step_distance, tv_step_caluli, tv_distance_text,tv_distance_text_mile,tv_distance_text_mile1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stepschart, null, false);
        // The refresh runnable is only posted with a delay, so the views bound below exist before
        // it first runs.
        setAutoRefresh();
        intiUI(v);
        // The dialog must exist before setEndDateStr, which pushes the date into it.
        initDatePicker();
        // Seeds the date text with today; every later range calculation parses this text. Nothing
        // is loaded here: loading starts from onItemSelected or the auto-refresh runnable.
        setEndDateStr(new Date());
        return v;
    }

    /**
     * Schedules up to four reloads when the "refresh" argument is true. The first runs after 3 s,
     * and each run reposts itself while count is below 3, so runs happen at 3, 6, 9 and 12 s and
     * count ends at 4. Each run calls loadSelectedStepData(true), which passes the pulling flag
     * only on the first daily load.
     */
    private void setAutoRefresh() {
        rHandler = new Handler();
        Bundle bundle = getArguments();
        if (bundle != null) {
            refresh = bundle.getBoolean("refresh");
            if (refresh) {
                rHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSelectedStepData(true);
                        // Reposting this same runnable keeps one chain per fragment. count is
                        // incremented after the check, so the check sees 0, 1, 2 and 3.
                        if (count < 3) rHandler.postDelayed(this, 3000);
                        count++;
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chart is bound here, after onCreateView; showData and showStepsChart both write to
        // mChart.
        initChart(view);
        initSpinner();
        // Animates both axes over 3000 ms.
        mChart.animateXY(3000, 3000);
    }

    /**
     * Builds the dialog with fixed initial values, then moves it to today's year, zero-based month
     * and day, the same form onDateSet receives back.
     */
    private void initDatePicker() {
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.report_datepicker, this, 1990, 1, 1);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Fills the period spinner from R.array.report_array. onItemSelected matches the chosen item's
     * text against the daily, weekly and monthly strings, so those array entries must equal those
     * string resources exactly. Nothing is set while the fragment has no activity.
     */
    private void initSpinner() {
        if (getActivity() != null) {
            ArrayAdapter<CharSequence> mAdapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.report_array, R.layout.steps_spinner_item);
            mAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
            mSpinner.setAdapter(mAdapter);
        }
    }

    /**
     * Every branch that reaches the host casts getActivity() to NewReportActivity, so the fragment
     * works only inside that activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_measurenow_steps:
                // Measuring needs the connected flag. With it, goToMeasureNow runs only when
                // startMeasureStep returns true; otherwise a failure toast is shown.
                if (GlobalData.status_Connected) {
                    if (((NewReportActivity) getActivity()).startMeasureStep()) {
                        ((NewReportActivity) getActivity()).goToMeasureNow(getActivity(), 10);
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }

                break;
            case R.id.btn_moreinfo_steps:
                ((NewReportActivity) getActivity()).goTOMoreinfo(getActivity(), 6);
                break;
            case R.id.btn_share_steps:
                ((NewReportActivity) getActivity()).sharePicture(steps_linearlayout, getActivity());
                break;
            case R.id.img_leftarrow_steps:
                decrement();
                break;
            // Both pinch images flip GlobalData.isPinchVisible and pass img_pinch to the activity,
            // which decides what to show.
            case R.id.img_pinch:
                GlobalData.isPinchVisible = false;
                ((NewReportActivity) getActivity()).setImageVisiblity(img_pinch);
                break;
            case R.id.img_pinch_small:
                GlobalData.isPinchVisible = true;
                ((NewReportActivity) getActivity()).setImageVisiblity(img_pinch);
                break;
            case R.id.img_rightarrow_steps:
                // Compares today with the displayed day's midnight. increment runs only when the
                // activity's comparator returns exactly 1; any other result shows the toast
                // instead.
                Date date = new Date(selectedDayStartDate());
                Date todayDate = new Date();
                int value = ((NewReportActivity) getActivity()).byDayComparator().compare(todayDate, date);
                if (value == 1) {
                    increment();
                } else
                    Toast.makeText(getActivity(), "You cannot select future DATE", Toast.LENGTH_SHORT).show();
                break;
            case R.id.steps_datepicker:
                datePickerDialog.show();

                break;

        }

    }


    /**
     * Binds views and routes every click to onClick.
     */
    private void intiUI(View v) {
        steps_linearlayout = (LinearLayout) v.findViewById(R.id.steps_linearlayout);
        moreInfo = (Button) v.findViewById(R.id.btn_moreinfo_steps);
        btn_measurenow = (Button) v.findViewById(R.id.btn_measurenow_steps);
        btn_share = (Button) v.findViewById(R.id.btn_share_steps);
        imgLeftarrow = (ImageButton) v.findViewById(R.id.img_leftarrow_steps);
        imgRightarrow = (ImageButton) v.findViewById(R.id.img_rightarrow_steps);
        txtdateTimeSeletion = (TextView) v.findViewById(R.id.txt_date_time_steps);
        datepickerImg = (ImageView) v.findViewById(R.id.steps_datepicker);
        img_pinch = (AppCompatImageView) v.findViewById(R.id.img_pinch);
        img_pinch.setOnClickListener(this);
        img_pinch_small = (AppCompatImageView) v.findViewById(R.id.img_pinch_small);
        img_pinch_small.setOnClickListener(this);

        mSpinner = (AppCompatSpinner) v.findViewById(R.id.report_selector);
        // Preselects index 1 before the listener is attached; the adapter itself is set later in
        // initSpinner.
        mSpinner.setSelection(1);
        mSpinner.setOnItemSelectedListener(this);


        moreInfo.setOnClickListener(this);
        btn_measurenow.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        imgLeftarrow.setOnClickListener(this);
        imgRightarrow.setOnClickListener(this);
        datepickerImg.setOnClickListener(this);


        tv_step_total = (TextView) v.findViewById(R.id.tv_myreport_day_stepstotal);
        tv_step_distance = (TextView) v.findViewById(R.id.tv_myreport_day_steps_distance);
        tv_step_caluli = (TextView) v.findViewById(R.id.tv_myreport_steps_kll_day);
        tv_distance_text = (TextView) v.findViewById(R.id.tv_child_rangedata_text);

        tv_distance_text_mile = (TextView) v.findViewById(R.id.tv_myreport_day_steps_distance_mile_data);
        tv_distance_text_mile1 = (TextView) v.findViewById(R.id.tv_myreport_day_steps_distance_mile);

    }

    /**
     * Configures the bar chart once: white axis text, no right axis, a left axis starting at 0,
     * and a MyMarkerView for tapped bars. Granularity 1 gives each bar index at most one label.
     */
    private void initChart(View view) {
        mChart = (BarChart) view.findViewById(R.id.steps_chart);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(false);
        mChart.getDescription().setEnabled(false);
        mChart.setMaxVisibleValueCount(60);
        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);

        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Pins the axis bottom at 0 whatever the data holds.
        leftAxis.setAxisMinimum(0f);

        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.getAxisRight().setDrawGridLines(false);

        mChart.setDrawValueAboveBar(false);

        mChart.setNoDataText("No Data Available on this Date.");


        Legend l = mChart.getLegend();
        // The legend is disabled, so the styling below shows only if it is enabled again.
        mChart.getLegend().setEnabled(false);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        // Replaces the no-data text set above, so the loading text shows until showData swaps in
        // the no-data message.
        mChart.setNoDataText(getString(R.string.loading_data));
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int i1, int i2) {
        Log.i("DATEPICKER", "" + year + " " + i1 + " " + i2);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, i1, i2, 0, 0, 0);
        Date selDate = calendar.getTime();
        long selecteddate = selDate.getTime();
        long todayDate = new Date().getTime();
        // A future date is rejected with a toast, and the selection is left unchanged.
        if (selecteddate > todayDate) {
            UIToastUtil.setMRLongToast(getActivity(), getString(R.string.selected_date_not_allowed));
            return;
        }
        // Updates the selection, rewrites the date text, recomputes the week or month start, then
        // reloads. This order matters because calculateStartEnd parses the text that setEndDateStr
        // writes.
        currentstartSelection = calendar.getTime().getTime();
        setEndDateStr(calendar.getTime());
        calculateStartEnd();
        incrementDecrementdata();

    }

    /**
     * Today's local midnight in milliseconds; used as the start of the very first daily load.
     */
    private long setStartTodayDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        return cal.getTimeInMillis();
    }

    private long setEndTodayDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        return cal.getTimeInMillis();
    }

    /**
     * Ends the given day at 23:59:59, then extends it. Weekly adds 6 days, so a week starting on
     * day 1 ends on day 7. Monthly moves to the month's last day, which is day 30 in a 30-day
     * month. The result is also stored in currentstartSelection.
     */
    private long setEndDateTime(Date datetime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(datetime);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.HOUR_OF_DAY, 23);

        if (isWeekly) {
            cal.add(Calendar.DATE, 6);
        } else if (isMonthly) {
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        currentstartSelection = cal.getTimeInMillis();
        return cal.getTimeInMillis();
    }

    /**
     * Writes the date as "dd MMM yyyy" in the default locale and syncs the picker. The
     * selected*Date methods parse this exact text back, so the pattern and locale here must match
     * theirs.
     */
    private void setEndDateStr(Date datetime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String t = simpleDateFormat.format(datetime);
        txtdateTimeSeletion.setText(t);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(datetime);
        datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Parses the displayed date and returns its 23:59:59 instant. If parsing fails, the Calendar
     * still holds the current time, so the current instant is returned.
     */
    private long selectedEndDate() {
        String start = txtdateTimeSeletion.getText().toString();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            Date date = format.parse(start);
            cal.setTime(date);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.HOUR_OF_DAY, 23);

        } catch (ParseException e) {
            Log.d("selectedStartDate", e.getMessage());
        }
        return cal.getTimeInMillis();
    }

    /**
     * Same parse, but returns the displayed day's 00:00:00. It gives the week and month snapping
     * in the arrows their base date and the daily query start.
     */
    private long selectedDayStartDate() {
        String start = txtdateTimeSeletion.getText().toString();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            Date date = format.parse(start);
            cal.setTime(date);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
        } catch (ParseException e) {
            Log.d("selectedStartDate", e.getMessage());
        }
        return cal.getTimeInMillis();
    }

    /**
     * Returns the displayed day's 23:59:59; it ends every daily load after the first.
     */
    private long selectedDayEndDate() {
        String start = txtdateTimeSeletion.getText().toString();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            Date date = format.parse(start);
            cal.setTime(date);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.HOUR_OF_DAY, 23);

        } catch (ParseException e) {
            Log.d("selectedStartDate", e.getMessage());
        }
        return cal.getTimeInMillis();
    }

    /**
     * Reloads the current mode's range. The Calendar round trip leaves currentstartSelection at
     * its existing value.
     */
    private void incrementDecrementdata() {
        Calendar cal = Calendar.getInstance();
        Date currentTime = new Date();
        currentTime.setTime(currentstartSelection);
        cal.setTime(currentTime);
        currentstartSelection = cal.getTimeInMillis();
        loadSelectedStepData();
    }

    private void loadSelectedStepData() {
        loadSelectedStepData(false);
    }

    /**
     * Chooses the query range from the mode flags and groupType. Daily: the first call runs from
     * today's midnight to the end of the displayed day, and later calls cover the displayed day.
     * Weekly and monthly: from the stored week or month start to the end given by setEndDateTime.
     * While all flags are false, as before any spinner selection, nothing is loaded.
     */
    private void loadSelectedStepData(boolean isPulling) {
        if (groupType.equals("hour") && isDay) {
            if (isFirstTime) {
                loadSelectedData(isPulling, setStartTodayDate(), selectedEndDate());
                // Cleared after the first daily call, so the today-start range is used once per
                // fragment instance.
                isFirstTime = false;
            } else {
                loadSelectedData(false, selectedDayStartDate(), selectedDayEndDate());
            }

        } else if (groupType.equals("day") && isWeekly)
            loadSelectedData(false, currentstartWeek.getTime(), setEndDateTime(new Date(currentstartWeek.getTime())));
        else if (groupType.equals("day") && isMonthly)
            loadSelectedData(false, currentstartMonth.getTime(), setEndDateTime(new Date(currentstartMonth.getTime())));
    }

    /**
     * Steps back one period from the displayed date and reloads. Daily goes to midnight of the
     * previous day. Weekly snaps to the locale's first day of the week, then goes 7 days back.
     * Monthly snaps to day 1, then one month back, so day 15 of a month becomes day 1 of the month
     * before. The new date is written to the text view, which the following reload reads.
     */
    private void decrement() {

        if (isDay) {
            Calendar cal = Calendar.getInstance();
            Date currentTime = new Date();
            currentTime.setTime(selectedEndDate());
            cal.setTime(currentTime);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            currentstartSelection = cal.getTimeInMillis();

            setEndDateStr(cal.getTime());

        } else if (isWeekly) {
            Calendar cal = Calendar.getInstance();
            Date currentTime = new Date();
            currentTime.setTime(selectedDayStartDate());
            cal.setTime(currentTime);
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

            cal.add(Calendar.DATE, -7);
            currentstartWeek = cal.getTime();
            currentstartSelection = cal.getTimeInMillis();
            setEndDateStr(currentstartWeek);
        } else if (isMonthly) {
            Calendar cal = Calendar.getInstance();
            Date currentTime = new Date();
            currentTime.setTime(selectedDayStartDate());
            cal.setTime(currentTime);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
            cal.add(Calendar.MONTH, -1);
            currentstartMonth = cal.getTime();
            currentstartSelection = cal.getTimeInMillis();
            setEndDateStr(currentstartMonth);
        }
        incrementDecrementdata();
    }

    /**
     * Mirror of decrement, moving one day, week or month forward. onClick calls this only after
     * the comparator test on today's date.
     */
    private void increment() {
        if (isDay) {
            Calendar cal = Calendar.getInstance();
            Date currentTime = new Date();
            currentTime.setTime(selectedEndDate());
            cal.setTime(currentTime);

            cal.add(Calendar.DAY_OF_MONTH, +1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            currentstartSelection = cal.getTimeInMillis();
            setEndDateStr(cal.getTime());

        } else if (isWeekly) {
            Calendar cal = Calendar.getInstance();
            Date currentTime = new Date();
            currentTime.setTime(selectedDayStartDate());
            cal.setTime(currentTime);
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

            cal.add(Calendar.DATE, 7);
            currentstartWeek = cal.getTime();
            currentstartSelection = cal.getTime().getTime();
            setEndDateStr(currentstartWeek);
        } else if (isMonthly) {
            Calendar cal = Calendar.getInstance();
            Date currentTime = new Date();
            currentTime.setTime(selectedDayStartDate());
            cal.setTime(currentTime);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
            cal.add(Calendar.MONTH, 1);

            currentstartMonth = cal.getTime();
            currentstartSelection = cal.getTime().getTime();
            setEndDateStr(currentstartMonth);
        }
        incrementDecrementdata();
    }


    public void loadSelectedData(final boolean isPulling, final long start, final long end) {

        // When start is not positive and the fragment is attached, the request is skipped and
        // showData(null) clears the display.
        if ((start <= 0) && isAdded()) {
            showData(null);
            return;
        }
        if ("php".equals("php")) {
            AsyncTaskHelper.execute(new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    // The zone's raw offset and DST savings go into request headers in
                    // milliseconds. The range is sent in seconds, so a start of 86,400,000 ms
                    // becomes "86400".
                    TimeZone timeZone = TimeZone.getDefault();
                    long offSet = timeZone.getRawOffset();
                    long dstOffSet = timeZone.getDSTSavings();
                    // An empty string is used when no user id is stored, and the request is still
                    // sent.
                    String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                    Map<String, String> mapArg = NetWorkAccessTools.getParameterMap(
                            new String[]{"userId", "groupType", "begingTimestamp", "endTimestamp"},
                            userId, groupType, String.valueOf(start / 1000L), String.valueOf(end / 1000L)
                    );


                    Map<String, String> headerMap = NetWorkAccessTools.getParameterMap(
                            new String[]{"time-zone",
                                    "time-dst"},
                            String.valueOf(offSet), String.valueOf(dstOffSet));
                    // Runs on the background thread; onPostExecute then passes the reply string to
                    // showData on the main thread.
                    return RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), mapArg,headerMap);

                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    showData(s);
                }
            });

        } else {
            Date startDate = new Date(start);
            Date enddate = new Date(end);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            simpleDateFormat.format(startDate);
            simpleDateFormat.format(enddate);
            HttpTask step_dayTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findStepStatisticsByGroupType.action"), new HttpTask.IHTTP() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onResults(HttpServerResponse result) {
                    if (result.hasError())
                        return;

                    if (isPulling && (!TextUtils.isEmpty(last_response) && last_response.equals(result.response())))
                        return;
                    last_response = result.response();
                    if (!isAdded()) return;
                    String response = result.response();
                    Log.v("report_data", response);
                    showData(response);

                }
            });
            step_dayTask.add(HttpUrlRequest.getInstance().getMapForStartEnd(start, end, groupType));
            step_dayTask.exec();
        }
    }

    private void showData(String stepsJasonData) {
        showData(stepsJasonData, 0);

    }

    /**
     * Parses one reply and updates the summary and chart. Each of these clears the chart and
     * summary: a status code other than 1 or 200, an empty data array, a parse error, or null or
     * empty input. A datevalue of 0 stamps upDate with the current time.
     */
    private void showData(String stepsJasonData, long datevalue) {


        boolean invalidCaloriceData = false;
        if (!TextUtils.isEmpty(stepsJasonData)) {
            Log.e("ioo", stepsJasonData);
            this.test = new float[24];
            try {
                JSONObject jsonobj = JSONHelper.json(stepsJasonData);
                int statusCode = JSONHelper.getInt(jsonobj, "statusCode", -1);
                // statusCode defaults to -1 when absent, which counts as a failure.
                if (!(statusCode == 1 || statusCode == 200)) {
                    this.upDate = "";
                    invalidCaloriceData = true;
                    // A failed status clears the chart, sets the no-data text and dashes the
                    // summary right away.
                    mChart.setNoDataText("No Data Available on this Date.");
                    mChart.clear();
                    clearText();
                } else {
                    JSONObject jsnobj = JSONHelper.json(stepsJasonData, "summaryObj");
                    // Summary values; in hourly mode, stepTot and distance are recomputed below
                    // from the data array.
                    this.distance = JSONHelper.getDouble(jsnobj, "distance");
                    this.stepTot = JSONHelper.getInt(jsnobj, "step");
                    if (datevalue != 0) {
                        this.upDate = DateUtils.date(datevalue / 1000);
                    } else {
                        this.upDate = DateUtils.date(System.currentTimeMillis() / 1000);
                    }
                    // getJSONArray throws when "data" is missing, and the catch turns that into no
                    // data.
                    JSONArray jArrayDataList = jsonobj.getJSONArray("data");
                    if (jArrayDataList.length() == 0)
                        invalidCaloriceData = true;
                    else
                        invalidCaloriceData = false;
                    ArrayList<BarEntry> yVals1 = new ArrayList<>();
                    Vector<Long> xAxisValue = new Vector<>();

                    // Daily bars: the array is walked from its end, so the last JSON element
                    // becomes bar 0. Each bar's height is measureData parsed as a float, with the
                    // raw string kept as the entry's data. A non-numeric value throws and lands in
                    // the catch.
                    if (!groupType.equals("hour")) {
                        int counter = 0;
                        for (int i = jArrayDataList.length() - 1; i >= 0; i--) {
                            JSONObject jsonObject = jArrayDataList.getJSONObject(i);
                            Log.d("json", "showData: " + jsonObject);
                            String dayData = JSONHelper.getString(jsonObject, "measureData");
                            long day_Timestamp = JSONHelper.getLong(jsonObject, "measureTimestamp");
                            yVals1.add(new BarEntry(counter, Float.parseFloat(dayData), dayData));
                            // Timestamps are kept in bar order, so BarAxisFormatter can pair bar i
                            // with xAxisValue i.
                            xAxisValue.add(day_Timestamp);
                            counter++;
                        }
                        // Calories from the step total. For 1000 steps: 4.5×1000×1.75/4 = 1968.75,
                        // halved to 984.375, times 75 over 1800 gives 41.02, truncated to 41.
                        double cal = (4.5 * stepTot * 1.75) / 4.0;
                        double dist = cal / 2.0;
                        double fcal = (dist * 75.0) / 1800.0;
                        calorie = (int) fcal;
                    } else {
                        JSONArray jArrayDataList1 = new JSONArray();
                        ArrayList<StepsPojo> arrayList = new ArrayList<>();
                        for (int i = 0; i < jArrayDataList.length(); i++) {
                            JSONObject childJSONArray = jArrayDataList.getJSONObject(i);
                            StepsPojo stepsPojo = new StepsPojo();
                            stepsPojo.setSteps(childJSONArray.getInt("step"));
                            stepsPojo.setTimeStamp(childJSONArray.getLong("measureTimestamp"));
                            arrayList.add(stepsPojo);
                        }
                        // Sorted with StepsPojo's own ordering before differencing.
                        Collections.sort(arrayList);
                        // readings are running totals: chart the change between consecutive readings
                        ArrayList<StepsPojo> difStepsArray = new ArrayList<>();
                        // Readings 100, 250, 400 become bars 100, 150, 150 with stepTot 400. The
                        // first reading is kept as is, and Math.abs turns a drop such as 400 to 50
                        // into 350.
                        for (int i = 0; i < arrayList.size(); i++) {
                            StepsPojo stepsPojo = arrayList.get(i);
                            if (i == 0) {
                                difStepsArray.add(stepsPojo);
                            } else {
                                StepsPojo prevStepObj = arrayList.get(i - 1);
                                int difference = Math.abs(stepsPojo.getSteps() - prevStepObj.getSteps());
                                StepsPojo stepsPojo1 = new StepsPojo();
                                stepsPojo1.setTimeStamp(stepsPojo.getTimeStamp());
                                stepsPojo1.setSteps(difference);
                                difStepsArray.add(stepsPojo1);
                            }
                        }

                        // The summary step total is replaced here by the sum of the differences.
                        stepTot = 0;
                        int counter = 0;
                        for (StepsPojo step : difStepsArray) {
                            int stpMeasure = step.getSteps();
                            stepTot += stpMeasure;
                            yVals1.add(new BarEntry(counter, stpMeasure, stpMeasure));
                            xAxisValue.add(step.getTimeStamp());
                            counter++;
                        }

                        double cal = (4.5 * stepTot * 1.75) / 4.0;
                        double dist = cal / 2.0;
                        double fcal = (dist * 75.0) / 1800.0;
                        calorie = (int) fcal;
                        // Distance is 0.762 per step, so 400 steps give 304.8.
                        distance = (double) (stepTot * 0.762);
                    }
                    // Runs even for an empty array; the invalid branch below then clears the
                    // chart.
                    showStepsChart(yVals1, xAxisValue);
                }

            } catch (Exception e) {

                // Any exception, such as a missing "step" field in a reading, is logged and
                // treated as no data.
                LoggingManager.getInstance().log(e.getMessage());
                invalidCaloriceData = true;
            }
            // Zeroes the totals, so values from an earlier reply are not shown later.
            if (invalidCaloriceData) {
                this.test = new float[24];

                distance = 0;
                stepTot = 0;
                calorie = 0;

                mChart.setNoDataText("No Data Available on this Date.");
                mChart.clear();
                clearText();
            }
        }
        // Stops here when detached, since the text views and getResources need an attached
        // fragment.
        if (getActivity() == null || !isAdded())
            return;

        if (stepsJasonData != null && !invalidCaloriceData) {
            Log.d("stepDayJson", "" + stepsJasonData);
            DecimalFormat df = new DecimalFormat("0.0");
            if (upDate != null && !upDate.isEmpty()) {
                Log.d("stepDate", "showData: " + upDate);

                tv_step_total.setText(stepTot + " ");
                tv_step_caluli.setText(calorie + " ");

                // Kilometers to miles: 304.8 gives 0.189 miles, shown as 999.4 feet (×5280) in the
                // meter branch.
                double mile = distance / 1000 * 0.621;


                // Below 1000 the distance is shown in meters with one decimal. At 1000 or more it
                // is shown in kilometers, so 2500 shows "2.5" km and "1.6" miles. A negative
                // distance matches neither branch and leaves the views as they were.
                if (distance >= 0 && distance < 1000) {//meter
                    String txtdist = df.format(distance);
                    tv_step_distance.setText(txtdist);
                    txtdist = df.format(mile * 5280);
                    tv_distance_text.setText("" + getResources().getString(R.string.mainclick_utils_mtext));

                    tv_distance_text_mile.setText("" + txtdist);
                    tv_distance_text_mile1.setText("" + getResources().getString(R.string.mainclick_utils_foot));

                } else if (distance >= 1000) {//km
                    DecimalFormat df1 = new DecimalFormat("0.0");
                    String txtdist = df1.format(distance / 1000);
                    tv_distance_text.setText("" + getResources().getString(R.string.mainclick_utils_kmtext));
                    tv_step_distance.setText("" + txtdist);


                    txtdist = df1.format(mile);
                    tv_distance_text_mile1.setText("" + getResources().getString(R.string.mainclick_utils_miles));

                    tv_distance_text_mile.setText("" + txtdist);

                }

            }

        }
        // Null or empty input, from the start <= 0 path or an empty reply, clears the chart and
        // summary.
        if (stepsJasonData == null || stepsJasonData.isEmpty()) {
            mChart.setNoDataText("No Data Available on this Date.");
            mChart.notifyDataSetChanged();
            mChart.invalidate();

            mChart.setNoDataText("No Data Available on this Date.");
            mChart.clear();
            clearText();

        }
    }

    /**
     * Resets the four value views to "--"; the unit labels keep their text.
     */
    private void clearText() {
        tv_step_distance.setText("--");
        tv_step_total.setText("--");
        tv_step_caluli.setText("--");

        tv_distance_text_mile.setText("--");

    }

    /**
     * The x-axis formatter gets the timestamps and the spinner position, so labels follow the
     * current period. If the chart already has a data set, its values are swapped in place.
     * Otherwise, the first time or after mChart.clear(), a new white data set with no drawn values
     * is created.
     */
    private void showStepsChart(ArrayList<BarEntry> entryArrayList, Vector<Long> xAxisValue) {
        mChart.getXAxis().setValueFormatter(new BarAxisFormatter(xAxisValue, mSpinner.getSelectedItemPosition()));
        ArrayList<BarEntry> values = entryArrayList;

        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            BarDataSet dataSet = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            dataSet.setValues(values);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } else {
            // "Steps" is only the data set's label, since the legend is off.
            BarDataSet dataSet = new BarDataSet(values, "Steps");
            dataSet.setDrawIcons(false);
            dataSet.setColors(Color.WHITE);
            dataSet.setDrawValues(false);
            dataSet.setValues(values);
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(dataSet);
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueFormatter(new MyValueFormatter());
            mChart.setData(data);
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        }

    }

    /**
     * Formats a bar's value as a whole number without grouping, so 1234.6 shows as "1235". It
     * applies only when value drawing is on, and showStepsChart turns it off.
     */
    public class MyValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("####");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(entry.getY());

        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    /**
     * Before switching mode, the date text is parsed with the Date(String) constructor. A future
     * date resets the text to today, and a parse failure is logged and ignored. The item text is
     * then matched against the three string resources to set groupType and one mode flag,
     * recompute the week or month start and reload. An item matching none of them changes nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        getSelectedGravity(mSpinner);
        String text = adapterView.getItemAtPosition(position).toString();

        try {

            String currentselected = txtdateTimeSeletion.getText().toString();
            Date currentDate = new Date(currentselected);
            Date date = new Date();
            boolean isFuture = currentDate.compareTo(date) > 0;
            if (isFuture) {
                setEndDateStr(new Date());
            }

        } catch (Exception ec) {
            Log.d("jordan", ec.toString());
        }
        if (text.equals(getString(R.string.report_daily))) {
            groupType = "hour";
            isDay = true;
            isWeekly = false;
            isMonthly = false;
            calculateStartEnd();
            loadSelectedStepData();
        } else if (text.equals(getString(R.string.report_weekly))) {
            groupType = "day";
            isWeekly = true;
            isDay = false;
            isMonthly = false;
            calculateStartEnd();
            loadSelectedStepData();
        } else if (text.equals(getString(R.string.report_monthly))) {
            groupType = "day";
            isMonthly = true;
            isDay = false;
            isWeekly = false;
            calculateStartEnd();
            loadSelectedStepData();
        }
    }

    /**
     * Derives the period start from the date text. Weekly snaps to the locale's first day of the
     * week and monthly to day 1. A parse failure prints the trace and leaves both starts
     * unchanged. In daily mode, the parsed date goes into currentstartWeek.
     */
    private void calculateStartEnd() {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        String dateStr = txtdateTimeSeletion.getText().toString();
        Date inDate = null;
        try {
            inDate = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        Calendar c2 = Calendar.getInstance();
        c2.setTime(inDate);
        if (isDay) {
            currentstartWeek = c2.getTime();
        } else if (isWeekly) {
            c2.set(Calendar.DAY_OF_WEEK, c2.getFirstDayOfWeek());
            c2.set(Calendar.HOUR, 0);
            c2.set(Calendar.MINUTE, 0);
            c2.set(Calendar.SECOND, 0);

            currentstartWeek = c2.getTime();
        } else if (isMonthly) {
            c2.set(Calendar.DAY_OF_MONTH, 1);
            c2.set(Calendar.HOUR, 0);
            c2.set(Calendar.MINUTE, 0);
            c2.set(Calendar.SECOND, 0);

            currentstartMonth = c2.getTime();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Maps spinner positions 0 to 3 to TOP, BOTTOM, LEFT and RIGHT, and any other position to TOP.
     */
    private int getSelectedGravity(AppCompatSpinner button) {
        int gravity;
        switch (button.getSelectedItemPosition()) {
            case 0:
                gravity = Gravity.TOP;
                break;
            case 1:
                gravity = Gravity.BOTTOM;
                break;
            case 2:
                gravity = Gravity.LEFT;
                break;
            case 3:
                gravity = Gravity.RIGHT;
                break;
            default:
                gravity = Gravity.TOP;
        }
        return gravity;
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops pending auto-refresh runs, so none reaches the chart or text views after the view
        // is gone.
        rHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
