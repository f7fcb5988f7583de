/*
 * Shows one day of heart-rate readings as a line chart, with average, maximum and minimum figures
 * beside it. The user picks the day with the arrow buttons or the date picker; each choice updates
 * currentstartSelection and the date label, then loadSelectedData sends the day's start and end to
 * the server through an HttpTask. The ihttp callback passes the response body to showData, which
 * parses the summary and the per-reading entries, and xAxisDate/loadHourChart then draw them. The
 * fields startDateVal, ignoreVal, last_response and xBase carry state between the request, the
 * callback and the drawing. A Handler repeats today's load for refresh requests and is cleared
 * when the view is destroyed.
 */
package com.braveto.w22.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.github.mikephil.charting.utils.Utils;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.fragment.newreportui.MyMarkerView;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.XaxisFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every button and image click goes through onClick. The chart gesture and value callbacks only
 * log, except that the end of a gesture clears highlights. Casts in onClick assume the host
 * activity is a NewReportActivity.
 */
public class HRChartFragment extends Fragment implements OnChartGestureListener, OnChartValueSelectedListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Fixed y-axis bounds, in BPM. They are applied only when the chart's data set is first
     * created.
     */
    final static int HR_MIN = 40;
    final static int HR_MAX = 240;
    private LineChart mChart;
    private XAxis xAxis;
    private YAxis leftAxis;
    private String HrJson;
    /**
     * Start of the shown day, in epoch milliseconds. It begins as the current time, and the arrow
     * buttons and the date picker move it to a local midnight.
     */
    private long currentstartSelection = new Date().getTime();
    private ImageView datepickerImg;
    private DatePickerDialog datePickerDialog;
    private Button moreInfo, btn_measurenow, btn_share;
    private ImageButton imgLeftarrow;
    private ImageButton imgRightarrow;
    private TextView txtdateTimeSeletion;
    private AppCompatImageView img_pinch, img_pinch_small;
    /**
     * Summary texts filled by showData. Any value missing from the response becomes "--".
     */
    private String avgHrDouble, maxHrStr, minHrStr;
    private String upMeasuredate = "";
    private LinearLayout hrLinearlayout;

    private double upBrData = -1;
    private TextView txt_lastValue, txt_minimum_Value, txt_maximum_value, txt_tips_value;
    private int max = 0, min = 50;
    private float[] data = new float[24];
    private float[] dataFloatArray = new float[24];
    private Vector<Long> dateVectorList;
    private Vector<Float> BrVectorList;
    /**
     * Counts the auto-refresh runs in setAutoRefresh. It stops reposting once the count reaches 3.
     */
    int count;
    /**
     * Created in setAutoRefresh even when no refresh is requested, because onResume posts to it
     * and onDestroyView clears it.
     */
    private Handler handler;
    private boolean sameDay;
    private boolean isMaximum;
    private boolean isMinimum;
    private boolean refresh;
    /**
     * Holds the response's statusCode, or -1 when it is absent.
     */
    private int status;
    // Timestamp subtracted from x values before they are stored as floats.
    private long xBase;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        b.getString("data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heartrate, null, false);
        // The order matters. setAutoRefresh creates the handler, and setEndDateStr needs both the
        // label from initView and the dialog from initDatePicker.
        setAutoRefresh();
        initView(view);
        initDatePicker();
        setEndDateStr(new Date());
        return view;
    }

    /**
     * When the "refresh" argument is true, reloads today's data 3 s after creation. The runnable
     * reposts itself while count is below 3, so it runs at 3, 6, 9 and 12 s: four runs, with count
     * going from 0 to 4.
     */
    private void setAutoRefresh() {


        handler = new Handler();

        Bundle b = getArguments();
        if (b != null) {
            refresh = b.getBoolean("refresh");
            if (refresh)
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reloads only when the shown day is today or later. Its end at 23:59:59
                        // must be at or after today's midnight. ignoreCache is true, so a response
                        // identical to the last one is skipped.
                        if (selectedEndDate() >= setStartTodayDate())
                            LoadTodayData(true);

                        if (count < 3) {
                            handler.postDelayed(this, 3000);
                        }
                        count++;
                    }
                }, 3000);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chart must exist before any load, because showData and loadHourChart draw on mChart.
        initChart(view);
        LoadTodayData();
    }

    private void initView(View view) {
        hrLinearlayout = (LinearLayout) view.findViewById(R.id.hr_root);

        moreInfo = (Button) view.findViewById(R.id.btn_moreinfo_hr);
        btn_measurenow = (Button) view.findViewById(R.id.btn_measurenow_hr);
        btn_share = (Button) view.findViewById(R.id.btn_share_hr);
        imgLeftarrow = (ImageButton) view.findViewById(R.id.img_leftarrow_hr);
        imgRightarrow = (ImageButton) view.findViewById(R.id.img_rightarrow_hr);
        txtdateTimeSeletion = (TextView) view.findViewById(R.id.txt_date_time_hr);
        datepickerImg = (ImageView) view.findViewById(R.id.hr_datepicker);
        img_pinch = (AppCompatImageView) view.findViewById(R.id.img_pinch);
        img_pinch.setOnClickListener(this);
        img_pinch_small = (AppCompatImageView) view.findViewById(R.id.img_pinch_small);
        img_pinch_small.setOnClickListener(this);

        moreInfo.setOnClickListener(this);
        btn_measurenow.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        imgLeftarrow.setOnClickListener(this);
        imgRightarrow.setOnClickListener(this);
        datepickerImg.setOnClickListener(this);


        txt_lastValue = (TextView) view.findViewById(R.id.txt_lastValue_hr);
        txt_minimum_Value = (TextView) view.findViewById(R.id.txt_minimum_Value_hr);
        txt_maximum_value = (TextView) view.findViewById(R.id.txt_maximum_value_hr);
        txt_tips_value = (TextView) view.findViewById(R.id.txt_tips_value_hr);
    }

    private void initDatePicker() {
        // The dialog is built with a fixed date and then moved to today. Calendar.DATE is the day
        // of the month, which is what updateDate expects.
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.report_datepicker, this, 1990, 1, 1);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
    }

    @Override
    public void onClick(View v) {
        Date dt1, dt2;
        switch (v.getId()) {
            case R.id.btn_measurenow_hr:
                // Measuring starts only while GlobalData reports a connected device; otherwise the
                // tap does nothing.
                if (GlobalData.status_Connected) {
                    ((NewReportActivity) getActivity()).startMeasureHrInit();
                    ((NewReportActivity) getActivity()).startMeasureALLInit();
                    ((NewReportActivity) getActivity()).goToMeasureNow(getActivity(), 4);
                }
                break;
            case R.id.btn_moreinfo_hr:
                ((NewReportActivity) getActivity()).goTOMoreinfo(getActivity(), 1);
                break;
            case R.id.btn_share_hr:
                ((NewReportActivity) getActivity()).sharePicture(hrLinearlayout, getActivity());
                break;
            case R.id.hr_datepicker:
                datePickerDialog.show();
                break;
            case R.id.img_leftarrow_hr:
                incrementOrDecrement(false);
                break;
            case R.id.img_rightarrow_hr:
                dt1 = new Date(currentstartSelection);
                dt2 = new Date();
                // Moves forward only when the activity's day comparator returns 1 for today
                // against the shown day. Otherwise a toast blocks the step into a future day.
                if (((NewReportActivity) getActivity()).byDayComparator().compare(dt2, dt1) == 1) {
                    incrementOrDecrement(true);
                } else {
                    Toast.makeText(getActivity(), "You cannot select future DATE", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_pinch:
                // Both pinch images set the shared GlobalData flag and pass img_pinch to the
                // activity, which applies the visibility.
                GlobalData.isPinchVisible = false;
                ((NewReportActivity) getActivity()).setImageVisiblity(img_pinch);
                break;
            case R.id.img_pinch_small:
                GlobalData.isPinchVisible = true;
                ((NewReportActivity) getActivity()).setImageVisiblity(img_pinch);
                break;

        }
    }

    /**
     * Set the chart to defaults
     *
     * @param view
     */
    private void initChart(View view) {
        mChart = (LineChart) view.findViewById(R.id.hr_chart);

        mChart.setOnChartGestureListener(HRChartFragment.this);
        mChart.setOnChartValueSelectedListener(HRChartFragment.this);
        mChart.setDrawGridBackground(false);

        // no description text
        mChart.getDescription().setEnabled(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        mChart.setExtraRightOffset(40);

        mChart.setPinchZoom(true);

        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart

        xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);

        xAxis.enableGridDashedLine(10f, 10f, 0f);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        // With granularity 1, labels are spaced at least one x unit apart. x is in seconds here.
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);

        leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawZeroLine(false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // Placeholder formatter. loadHourChart replaces it after each load with one built from the
        // offset of that load's x values.
        mChart.getXAxis().setValueFormatter(new XaxisFormatter());
        // Shown until the first load finishes; xAxisDate replaces it when a day has no readings.
        mChart.setNoDataText(getString(R.string.loading_data));

    }

    /**
     * On an empty or null list the chart is cleared. That drops its data, so the next non-empty
     * load goes through the creation branch in loadHourChart and sets the styling and y bounds
     * again.
     */
    private void xAxisDate(ArrayList<Entry> yVals1) {
        if (yVals1 != null && yVals1.size() > 0) {
            loadHourChart(yVals1);
        } else {
            mChart.setNoDataText(getActivity().getString(R.string.no_data_for_date));
            mChart.clear();
        }
    }

    /**
     * Expects yVals1 to be non-empty and sorted by x, as showData leaves it. It shifts x so that
     * the first entry sits at 0. For example, JSON times 1000 and 400 give xBase 1000 and x values
     * 0 and -600. After sorting, refValue is -600, the entries become 0 and 600, and the formatter
     * gets 1000 + (-600) = 400.
     */
    private void loadHourChart(ArrayList<Entry> yVals1) {
        LineDataSet set1;

        // Normalize
        float refValue = yVals1.get(0).getX();
        for (int i = 0; i < yVals1.size(); i++) {
            Entry e = yVals1.get(i);
            e.setX(e.getX() - refValue);
            yVals1.set(i, e);
        }

        // A single point would give a zero-width axis, so the axis is widened by 3600 s on each
        // side. With two or more points the axis goes back to automatic bounds.
        if (yVals1.size() == 1) {
            mChart.getXAxis().setAxisMinimum(yVals1.get(0).getX() - 3600);
            mChart.getXAxis().setAxisMaximum(yVals1.get(0).getX() + 3600);
        } else {
            mChart.getXAxis().resetAxisMinimum();
            mChart.getXAxis().resetAxisMaximum();
        }

        // Reuses the existing data set so its styling stays. Only the entries are swapped, and
        // both the data and the chart are told that they changed.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();

        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(yVals1, "Heart Rate");
            set1.setValues(yVals1);

            set1.setDrawIcons(false);

            // draw dashed line
            set1.enableDashedLine(10f, 5f, 0f);

            // line thickness and point size
            set1.setColor(Color.WHITE);
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);

            // draw points as solid circles
            set1.setDrawCircleHole(false);

            // text size of values
            set1.setValueTextSize(9f);

            // draw selection line as dashed
            set1.enableDashedHighlightLine(10f, 5f, 0f);

            // set the filled area
            set1.setDrawFilled(true);

            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);
            set1.setDrawValues(false);

            if (Utils.getSDKInt() >= 18) {
                // drawables only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_red);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.WHITE);
            }

            set1.setAxisDependency(YAxis.AxisDependency.LEFT);


            // create a data object with the datasets
            LineData data = new LineData(set1);

            // The y range is fixed only here, when the data set is first built, so it stays at
            // 40–240 for later loads.
            YAxis yAxis = mChart.getAxisLeft();
            yAxis.setAxisMinimum(HR_MIN);
            yAxis.setAxisMaximum(HR_MAX);

            mChart.setData(data);

        }

        mChart.notifyDataSetChanged();
        mChart.invalidate();
        // The formatter is built with xBase + refValue. That is the total amount subtracted from
        // each x value, in seconds.
        mChart.getXAxis().setValueFormatter(new XaxisFormatter(xBase + (double) refValue));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Log.i("DATEPICKER", year + " " + monthOfYear + " " + dayOfMonth);
        Calendar cal = Calendar.getInstance();
        // Calendar.getInstance keeps the current milliseconds, so the chosen midnight is off by up
        // to a second. This does not change which day is accepted.
        cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

        // Picking today gives a midnight that is not after now, so it is accepted. Any later day
        // is refused with a toast and nothing else changes.
        if (cal.getTime().getTime() > new Date().getTime()) {

            UIToastUtil.setMRLongToast(getActivity(), getString(R.string.selected_date_not_allowed));
        } else {
            currentstartSelection = cal.getTime().getTime(); // for imageArrow click
            setEndDateStr(cal.getTime());
            incrementDecrementdata();
        }
    }

    private void LoadTodayData() {
        LoadTodayData(false);
    }

    private void LoadTodayData(boolean ignoreCache) {
        // Loads today from local midnight to 23:59:59. The ignoreCache flag becomes ignoreVal for
        // the response check.
        loadSelectedData(ignoreCache, setStartTodayDate(), setEndTodayDate());
    }

    private long setStartTodayDate() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Only seconds, minutes and hours are set. The milliseconds keep the current clock's value.
     */
    private long setEndTodayDate() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        return cal.getTimeInMillis();
    }

    /**
     * The label written here is read back by selectedEndDate. Both use the "dd MMM yyyy" pattern
     * in the default locale, so they must change together.
     */
    private void setEndDateStr(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String sInputDate = sdf.format(date);

        txtdateTimeSeletion.setText(sInputDate);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

    }

    /**
     * Parses the label to local midnight of that day, then moves it to 23:59:59.000. If parsing
     * fails, the calendar still holds the current time, and that is returned.
     */
    private long selectedEndDate() {
        String enddate = txtdateTimeSeletion.getText().toString();

        String myFormat = "dd MMM yyyy";
        SimpleDateFormat sdc = new SimpleDateFormat(myFormat, Locale.getDefault());

        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(sdc.parse(enddate));
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.HOUR_OF_DAY, 23);
        } catch (ParseException e) {
            Log.d("selectedStartDate", e.getMessage());
        }

        return cal.getTimeInMillis();
    }


    // Selected Date
    private void incrementDecrementdata() {
        Calendar cal = Calendar.getInstance();
        Date d = new Date();
        d.setTime(currentstartSelection);
        cal.setTime(d);
        currentstartSelection = cal.getTimeInMillis(); // for imageArrow click

        // Requests from currentstartSelection to the end of the labelled day. Callers set the
        // label first through setEndDateStr.
        loadSelectedData(false, currentstartSelection, selectedEndDate());

    }

    /**
     * Shifts the shown day by one calendar day and snaps it to midnight. For example, 15 Mar at
     * 14:30 with the left arrow becomes 14 Mar at 00:00. The label and then the data follow.
     */
    private void incrementOrDecrement(boolean bIncrement) {
        Calendar cal = Calendar.getInstance();
        Date d = new Date();
        d.setTime(currentstartSelection);
        cal.setTime(d);
        if (bIncrement)
            cal.add(Calendar.DATE, 1);
        else
            cal.add(Calendar.DATE, -1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        currentstartSelection = cal.getTimeInMillis(); // for imageArrow click
        setEndDateStr(cal.getTime());
        incrementDecrementdata();

    }


    /**
     * Copied from loadSelectedData's parameter for the HTTP callback. When true, a response equal
     * to last_response is dropped.
     */
    private boolean ignoreVal = false;
    private String last_response;


    /**
     * A start at or below zero shows the empty state straight away, without a request. Otherwise
     * the flag and the start are stored in fields, which the callback reads, so they always
     * describe the latest request.
     */
    private void loadSelectedData(boolean ignoreVal, long start_date, long end_date) {
        if (start_date <= 0 && isAdded()) {
            showData(null, start_date);
            return;
        }

        this.ignoreVal = ignoreVal;
        this.startDateVal = start_date;
        HttpTask taskHR = null;
        if ("php".equals("php")) {
            taskHR = new PHPHttpTask(getActivity(), HttpUtil.getPHPUrlWithAction(""), ihttp);
        } else
            taskHR = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findHrDayReportByGrouType.action"), ihttp);
        // The request body carries the start and end of the range, built by HttpUrlRequest.
        taskHR.add(HttpUrlRequest.getInstance().getMapForStartEnd(start_date, end_date));
        taskHR.exec();
    }

    private long startDateVal = -1;
    private HttpTask.IHTTP ihttp = new HttpTask.IHTTP() {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onResults(HttpServerResponse result) {
            // Error responses are dropped silently; the chart and the labels keep what they showed
            // before.
            if (result.hasError()) return;
            if (ignoreVal && !TextUtils.isEmpty(last_response) && last_response.equals(result.response()))
                return;

            // last_response is updated before the attachment check. So a body that arrives while
            // the fragment is detached still becomes the reference for skipping duplicates.
            last_response = result.response();
            if (!isAdded()) return;

            HrJson = result.response();
            Log.d("HR-Response", HrJson);
            showData(HrJson, startDateVal);

        }

    };

    /**
     * Builds the summary texts and the chart entries from the JSON. A parse exception is logged,
     * and any entries collected before it are still passed to xAxisDate. A null or empty response
     * shows "--" placeholders.
     */
    private void showData(String response, long startDate) {
        ArrayList<Entry> yVals1 = new ArrayList<>();


        if (!TextUtils.isEmpty(response)) {

            try {
                JSONObject full = JSONHelper.json(response);
                status = JSONHelper.getInt(full, "statusCode", -1);

                JSONObject summaryObj = JSONHelper.json(response, "summaryObj");
                // A null avgHr shows "--"; otherwise the value is shown as a whole number.
                if (summaryObj.isNull("avgHr"))
                    avgHrDouble = "--";
                else
                    avgHrDouble = Integer.toString(JSONHelper.getInt(summaryObj, "avgHr"));

                maxHrStr = JSONHelper.getString(summaryObj, "maxHr", "--");
                minHrStr = JSONHelper.getString(summaryObj, "minHr", "--");

                upMeasuredate = DateUtils.date(JSONHelper.getLong(summaryObj, "measureTimestamp", -1));
                JSONArray info = null;
                if ("php".equals("php"))
                    info = full.getJSONArray("data");
                else
                    info = full.getJSONArray("info");

                if (info.length() == 0) {
                    dataFloatArray = new float[24];
                }

                for (int i = 0; i < info.length(); i++) {
                    JSONObject p = info.getJSONObject(i);
                    double avgHr = JSONHelper.getDouble(p, "avgHr");
                    long measureTimestamp = JSONHelper.getLong(p, "measureTimestamp", -1);
                    if (i == 0) {
                        // Timestamps are multiplied by 1000 to milliseconds and turned back into
                        // seconds, so x is in seconds. xBase is the first JSON item's time. For
                        // example, readings at 1000 and 1600 become x values 0 and 600.
                        xBase = TimeUnit.MILLISECONDS.toSeconds(measureTimestamp * 1000);
                    }
                    Entry e = new Entry(TimeUnit.MILLISECONDS.toSeconds(measureTimestamp * 1000) - xBase, (float) avgHr);
                    yVals1.add(e);
                }

                // LineDataSet needs ascending x, and the JSON order is not relied on.
                Collections.sort(yVals1, new EntryXComparator());

            } catch (Exception e) {
                LoggingManager.getInstance().log("showData-HR " + e.getMessage());
            }
        }

        xAxisDate(yVals1);
        // Replays the line from left to right over 2500 ms, even when the chart was just cleared.
        mChart.animateX(2500);

        if (response == null || TextUtils.isEmpty(response))
        {
            txt_lastValue.setText("-- BPM");
            txt_maximum_value.setText("--");
            txt_minimum_Value.setText("--");

        } else {
            txt_lastValue.setText(avgHrDouble + " BPM");
            txt_maximum_value.setText(maxHrStr + "");
            txt_minimum_Value.setText(minHrStr + "");
        }

    }


    /**
     * The gesture callbacks below only write to the log, apart from gesture end. That one clears
     * highlights after anything but a single tap.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            mChart.highlightValues(null); // or highlightTouch(null) for callback to onNothingSelected(...)
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        Log.i("LongPress", "Chart longpressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.i("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i("SingleTap", "Chart single-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

    /**
     * Logs the selected entry and the visible and total chart ranges; the selection has no other
     * effect.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
        Log.i("LOWHIGH", "low: " + mChart.getLowestVisibleX() + ", high: " + mChart.getHighestVisibleX());
        Log.i("MIN MAX",
                "xmin: " + mChart.getXChartMin() + ", xmax: " + mChart.getXChartMax() + ", ymin: " + mChart.getYChartMin()
                        + ", ymax: " + mChart.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh_report is a one-shot flag on the application object. It is cleared before the
        // reload is posted, so a second resume does not reload again.
        if (MyApplication.getInstance().refresh_report) {
            MyApplication.getInstance().refresh_report = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LoadTodayData(true);

                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        // Drops all pending runnables, including the auto-refresh loop, so none of them touches
        // views after this point.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
