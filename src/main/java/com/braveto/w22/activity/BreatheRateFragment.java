/*
 * Shows one day of breath-rate readings as a line chart with average, minimum and maximum labels,
 * and lets the user change the day with arrow buttons or a date picker. Each day change rewrites
 * the date label and picker, then loadSelectedData sends a start/end request. Its callback ihttp
 * passes the response to showData, which parses the entries, rebases their x values and hands them
 * to loadHourChart for drawing. The date label text also serves as state, because selectedEndDate
 * parses it back to get the end of the shown day. One Handler drives the optional auto-refresh and
 * the refresh on resume, and onDestroyView clears it.
 */
package com.braveto.w22.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.DashPathEffect;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chart screen for breath rate; it acts as its own chart gesture, value selection, click and
 * date-set listener, so every callback below reads and writes the shared fields of this one
 * instance.
 */
public class BreatheRateFragment extends Fragment implements
        OnChartGestureListener, OnChartValueSelectedListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private LineChart mChart;
    private XAxis xAxis;
    private YAxis leftAxis;
    private Button moreInfo, btn_measurenow, btn_share;
    private AppCompatImageView img_pinch;
    private AppCompatImageView img_pinch_small;
    private ImageButton imgLeftarrow, imgRightarrow;
    private TextView txtdateTimeSeletion;
    private ImageView datepickerImg;
    private DatePickerDialog datePickerDialog;
    /**
     * Start of the shown day in epoch milliseconds. It begins as the current instant; arrow
     * navigation moves it to local midnight and onDateSet sets it to the picked date. The
     * right-arrow check and incrementDecrementdata read it.
     */
    private long currentstartSelection = new Date().getTime();
    private String upMeasuredate = "";
    /**
     * Summary texts default to "--" and keep the last parsed values until showData parses a new
     * response.
     */
    private String upBrData = "--", max = "--", min = "--";
    private LinearLayout brLinearlayout;
    private TextView txt_lastValue, txt_minimum_Value,
            txt_maximum_value, txt_tips_value;
    private boolean isMaximum;
    private boolean isMinimum;
    private boolean sameDay;
    // Timestamp subtracted from x values before they are stored as floats.
    private long xBase;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getString("data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_breatherate, null, false);
        // Scheduled before the views exist; the first run comes 3 s later, by which time initView
        // and initChart have normally run.
        setAutoRefresh();
        initView(parent);
        initDatePicker();
        // Needs datePickerDialog from initDatePicker, so the order of these calls matters; it also
        // writes today's label, which selectedEndDate later parses.
        setEndDateStr(new Date());
        return parent;
    }

    private boolean refresh;
    private Handler handler;

    /**
     * Reads the "refresh" argument and, when it is true, reloads today's data every 3 s for a few
     * rounds; missing arguments leave refresh false and schedule nothing.
     */
    private void setAutoRefresh() {
        handler = new Handler();
        Bundle arguments = getArguments();
        if (arguments != null) {
            refresh = arguments.getBoolean("refresh");
            if (refresh) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Reloads only while the shown day's 23:59:59 is at or after today's
                        // midnight, that is, while today is shown; passing true lets an unchanged
                        // response be skipped.
                        if (selectedEndDate() >= setStartTodayDate())
                            LoadTodayData(true);
                        // count starts at 0 and is checked before the increment, so the runnable
                        // reposts at counts 0, 1 and 2 and stops after the fourth run, at about 12
                        // s.
                        if(count < 3) {
                            handler.postDelayed(this, 3000);
                        }
                        count++;
                    }
                }, 3000);
            }
        }
    }

    /**
     * Number of auto-refresh runs, shared by every repost of the same Runnable and never reset.
     */
    int count;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initChart(view);
        LoadTodayData();
    }

    private void initView(View parent) {
        brLinearlayout = (LinearLayout) parent.findViewById(R.id.br_linearlayout);
        moreInfo = (Button) parent.findViewById(R.id.btn_moreinfo);
        btn_measurenow = (Button) parent.findViewById(R.id.btn_measurenow_br);
        btn_share = (Button) parent.findViewById(R.id.btn_share_br);
        imgLeftarrow = (ImageButton) parent.findViewById(R.id.img_leftarrow);
        imgRightarrow = (ImageButton) parent.findViewById(R.id.img_rightarrow);
        txtdateTimeSeletion = (TextView) parent.findViewById(R.id.txt_date_time);
        datepickerImg = (ImageView) parent.findViewById(R.id.br_datepicker);
        img_pinch = (AppCompatImageView) parent.findViewById(R.id.img_pinch);
        img_pinch.setOnClickListener(this);
        img_pinch_small = (AppCompatImageView) parent.findViewById(R.id.img_pinch_small);
        img_pinch_small.setOnClickListener(this);
        moreInfo.setOnClickListener(this);
        btn_measurenow.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        imgLeftarrow.setOnClickListener(this);
        imgRightarrow.setOnClickListener(this);
        datepickerImg.setOnClickListener(this);

        txt_lastValue = (TextView) parent.findViewById(R.id.txt_lastValue);
        txt_minimum_Value = (TextView) parent.findViewById(R.id.txt_minimum_Value);
        txt_maximum_value = (TextView) parent.findViewById(R.id.txt_maximum_value);
        txt_tips_value = (TextView) parent.findViewById(R.id.txt_tips_value);
    }

    private void initDatePicker() {
        // Built with a fixed placeholder date and then moved to today, so the picker opens on the
        // current day.
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.report_datepicker, this, 1990, 1, 1);
        final Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(new Date());
        datePickerDialog.updateDate(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Routes every button in the layout; the activity-bound actions cast getActivity() to
     * NewReportActivity, so this fragment must be hosted by that activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_moreinfo:
                ((NewReportActivity) getActivity()).goTOMoreinfo(getActivity(), 4);
                break;
            case R.id.btn_measurenow_br:
                // Starting a measurement requires the global connected flag; otherwise the tap
                // does nothing.
                if(GlobalData.status_Connected) {
                    ((NewReportActivity) getActivity()).startMeasureBrInit();
                    ((NewReportActivity) getActivity()).startMeasureALLInit();
                    ((NewReportActivity) getActivity()).goToMeasureNow(getActivity(), 2);
                }
                break;
            case R.id.btn_share_br:
                ((NewReportActivity) getActivity()).sharePicture(brLinearlayout,getActivity());
                break;
            case R.id.img_leftarrow:
                incrementOrDecrement(false);
                break;
            case R.id.img_pinch:
                // The large and small pinch images flip the shared GlobalData flag in opposite
                // directions, then let the activity update the visibility of img_pinch.
                GlobalData.isPinchVisible = false;
                ((NewReportActivity) getActivity()).setImageVisiblity(img_pinch);
                break;
            case R.id.img_pinch_small:
                GlobalData.isPinchVisible = true;
                ((NewReportActivity) getActivity()).setImageVisiblity(img_pinch);
                break;
            case R.id.img_rightarrow:
                Date selectedDate = new Date(currentstartSelection);
                Date todayDate = new Date();
                // Moves forward only when the activity's day comparator returns 1 for today
                // against the shown day; any other result shows a toast instead.
                int isTodayDate = ((NewReportActivity) getActivity()).byDayComparator().compare(todayDate, selectedDate);
                if (isTodayDate == 1) {
                    incrementOrDecrement(true);
                } else {
                    Toast.makeText(getActivity(), "You cannot select future DATE", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.br_datepicker:
                datePickerDialog.show();
                break;
        }
    }

    /**
     * Sets up one white line chart on the left axis, with drag, scale, pinch zoom and a marker
     * view; the right axis is hidden.
     */
    private void initChart(View parent) {

        mChart = (LineChart) parent.findViewById(R.id.line_chart);
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);
        // enable touch gestures
        mChart.setTouchEnabled(true);
        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setExtraRightOffset(20f);
        mChart.setPinchZoom(true);
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart
        xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);

        leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        // This text shows until the first response arrives; xAxisDate replaces it with the no-data
        // text when a day has no entries.
        mChart.setNoDataText(getString(R.string.loading_data));
    }

    private float[] data = new float[24];

    /**
     * An empty or null list clears the chart so it shows the no-data text; any entries are passed
     * on to be drawn.
     */
    private void xAxisDate(ArrayList<Entry> values) {
        if (values != null && values.size() > 0) {
            loadHourChart(values);
        } else {
            mChart.setNoDataText(getActivity().getString(R.string.no_data_for_date));
            mChart.clear();
        }
    }

    /**
     * Shifts every x so the smallest becomes 0, then pins a one-point chart to ±3600 around that
     * point, or lets a larger set autoscale. The entries are changed in place.
     */
    private void loadHourChart(ArrayList<Entry> vals) {

        // Entries arrive sorted by x, so index 0 holds the minimum. Example: seconds 1000, 400,
        // 700 with xBase 1000 become -600, -300, 0, then 0, 300, 600 after this shift.
        final float value = vals.get(0).getX();
        for (int i = 0; i < vals.size(); i++) {
            Entry entry = vals.get(i);
            entry.setX(entry.getX() - value);
            vals.set(i, entry);
        }
        // A single entry gives the axis no span of its own, so the window is forced to 3600 units
        // on each side of it.
        if (vals.size() == 1) {
            mChart.getXAxis().setAxisMinimum(vals.get(0).getX() - 3600f);
            mChart.getXAxis().setAxisMaximum(vals.get(0).getX() + 3600);
        } else {
            mChart.getXAxis().resetAxisMinimum();
            mChart.getXAxis().resetAxisMaximum();
        }
        LineDataSet set1;

        // create a dataset and give it a type
        set1 = new LineDataSet(vals, "Breath Rate");
        set1.setValues(vals);
        set1.setDrawIcons(false);

        set1.enableDashedLine(10f, 5f, 0f);
        set1.enableDashedHighlightLine(10f, 5f, 0f);
        set1.setColor(Color.WHITE);
        set1.setCircleColor(Color.WHITE);
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15.f);
        set1.setDrawValues(false);

        // API 18 and up use the drawable gradient fill; older versions get a plain white fill.
        if (Utils.getSDKInt() >= 18) {

            set1.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_red));
        } else {
            set1.setFillColor(Color.WHITE);
        }
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        LineData data = new LineData(set1);

        // set data
        mChart.setData(data);
        mChart.notifyDataSetChanged();
        mChart.invalidate();
        // Adds both offsets back so labels show real times; in the example above the base is 1000
        // + (-600) = 400, the earliest reading.
        mChart.getXAxis().setValueFormatter(new XaxisFormatter(xBase + (double) value));
    }

    /**
     * Builds local midnight of the picked day and rejects days after now; today is allowed because
     * its midnight is never later than the current instant.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Log.i("DATEPICKER", year + " " + monthOfYear + " " + dayOfMonth);

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

        Date date = selectedDate.getTime();
        Date testDate = new Date();

        if (date.getTime() > testDate.getTime()) {
            UIToastUtil.setMRLongToast(getActivity(), getString(R.string.selected_date_not_allowed));
        } else {
            currentstartSelection = date.getTime();
            setEndDateStr(date);
            incrementDecrementdata();
        }

    }

    /**
     * Initial load for today, with duplicate suppression off so the first response is always
     * drawn.
     */
    private void LoadTodayData() {
        LoadTodayData(false);
    }

    /**
     * Loads from today's midnight to today's 23:59:59, whatever day is shown; ignoreVal is stored
     * for the response callback.
     */
    private void LoadTodayData(boolean ignoreVal) {
        long startTimeStamp = setStartTodayDate();
        long endTimeStamp = setEndTodayDate();
        loadSelectedData(ignoreVal, startTimeStamp, endTimeStamp);
    }

    /**
     * Local midnight of the current day in milliseconds.
     */
    private long setStartTodayDate() {
        Date startDate = new Date();
        Calendar startDateCal = Calendar.getInstance();
        startDateCal.setTime(startDate);
        startDateCal.set(Calendar.MILLISECOND, 0);
        startDateCal.set(Calendar.SECOND, 0);
        startDateCal.set(Calendar.MINUTE, 0);
        startDateCal.set(Calendar.HOUR_OF_DAY, 0);
        long startTimeStamp = startDateCal.getTimeInMillis();
        return startTimeStamp;
    }

    /**
     * 23:59:59 of the current day; milliseconds are left as they are in the current time.
     */
    private long setEndTodayDate() {
        Date endDate = new Date();
        Calendar endDateCal = Calendar.getInstance();
        endDateCal.setTime(endDate);
        endDateCal.set(Calendar.SECOND, 59);
        endDateCal.set(Calendar.MINUTE, 59);
        endDateCal.set(Calendar.HOUR_OF_DAY, 23);
        long endTimeStamp = endDateCal.getTimeInMillis();
        return endTimeStamp;
    }

    /**
     * Writes the day in the "dd MMM yyyy" default-locale format that selectedEndDate parses back,
     * and keeps the picker on the same day.
     */
    private void setEndDateStr(Date date) {
        String formatedDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
        txtdateTimeSeletion.setText(formatedDate);
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(date);
        datePickerDialog.updateDate(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Recovers the end of the shown day from the label text rather than from a field, so that text
     * must keep the format from setEndDateStr.
     */
    private long selectedEndDate() {
        String dateStr = txtdateTimeSeletion.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Calendar dateCalendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(dateStr);
            dateCalendar.setTime(date);
            dateCalendar.set(Calendar.SECOND, 59);
            dateCalendar.set(Calendar.MINUTE, 59);
            dateCalendar.set(Calendar.HOUR_OF_DAY, 23);

        } catch (ParseException e) {
            Log.d("selectedStartDate", e.getMessage());
        }
        // If parsing fails, the calendar is still at the current time, so the request ends now.
        return dateCalendar.getTimeInMillis();
    }

    /**
     * Requests from the stored start to 23:59:59 of the labelled day; the calendar round trip
     * leaves the timestamp unchanged.
     */
    private void incrementDecrementdata() {
        Calendar calendar = Calendar.getInstance();
        Date endDate = new Date();
        endDate.setTime(currentstartSelection);
        calendar.setTime(endDate);
        currentstartSelection = calendar.getTimeInMillis();
        loadSelectedData(false, currentstartSelection, selectedEndDate());
    }

    /**
     * Moves one day forward when val is true, otherwise one day back, then snaps to local
     * midnight. Example: 15 Mar 14:20 with val false becomes 14 Mar 00:00, and that day's label,
     * picker and data follow.
     */
    private void incrementOrDecrement(boolean val) {
        Calendar endDateCal = Calendar.getInstance();
        Date endDate = new Date();
        endDate.setTime(currentstartSelection);
        endDateCal.setTime(endDate);
        if (val) {
            endDateCal.add(Calendar.DATE, 1);
        } else {
            endDateCal.add(Calendar.DATE, -1);
        }
        endDateCal.set(Calendar.HOUR_OF_DAY, 0);
        endDateCal.set(Calendar.MINUTE, 0);
        endDateCal.set(Calendar.SECOND, 0);
        endDateCal.set(Calendar.MILLISECOND, 0);
        currentstartSelection = endDateCal.getTimeInMillis();
        Date date = endDateCal.getTime();
        setEndDateStr(date);
        incrementDecrementdata();
    }

    /**
     * Kept in fields because the shared ihttp callback receives no request arguments; a later
     * request overwrites both before an earlier one answers.
     */
    private boolean ignoreVal;
    private long startDateVal = -1;

    /**
     * Sends the start/end map for a positive start; otherwise it clears the chart and labels
     * through showData with no response.
     */
    private void loadSelectedData(boolean ignoreVal, final long startDate, long endDate) {
        if (startDate > 0 || !isAdded()) {
            this.ignoreVal = ignoreVal;
            startDateVal = startDate;
            HttpTask httpTask;
            if ("php".equals("php"))
                httpTask = new PHPHttpTask(getActivity(), HttpUtil.getPHPUrlWithAction(""), ihttp);
            else
                httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findBreathStatisticsByGroupType.action"), ihttp);
            // The start and end timestamps go to HttpUrlRequest to build the request parameters.
            httpTask.add(HttpUrlRequest.getInstance().getMapForStartEnd(startDate, endDate));
            httpTask.exec();
        } else {
            showData(null, startDate);
        }
    }

    /**
     * Shared result handler for every request from this fragment; error responses are dropped
     * without changing the chart or labels.
     */
    private HttpTask.IHTTP ihttp = new HttpTask.IHTTP() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onResults(HttpServerResponse results) {
            if (!results.hasError()) {
                // During auto or resume refreshes, a body equal to the last one is skipped, so the
                // chart does not animate again for unchanged data.
                if (ignoreVal && !TextUtils.isEmpty(last_response) && last_response.equals(results.response())) {
                    return;
                }
                // Stored before the isAdded check, so a response that arrives while detached still
                // counts for the next duplicate comparison.
                last_response = results.response();
                if (!isAdded()) {
                    return;
                }
                // Draws with the start recorded by the latest loadSelectedData call.
                brJson = results.response();
                Log.d("BR-Response", brJson);
                showData(brJson, startDateVal);
            }
        }
    };

    private String brJson;
    private String last_response;

    /**
     * Parses the summary values and the per-reading array into chart entries, then updates the
     * chart and the three labels. A null or empty response gives an empty list and therefore the
     * no-data chart.
     */
    private void showData(String response, long startDate) {
        ArrayList<Entry> brValues = new ArrayList<>();
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject resultJson = JSONHelper.json(response);
                JSONObject summaryJSON = JSONHelper.json(response, "summaryObj");
                upBrData = JSONHelper.getString(summaryJSON, "avgBreath", "--");
                upMeasuredate = DateUtils.date(JSONHelper.getLong(summaryJSON, "measureTimestamp", -1));
                max = JSONHelper.getString(summaryJSON, "maxBreath", "--");
                min = JSONHelper.getString(summaryJSON, "minBreath", "--");
                JSONArray jsonArray = null;
                if ("php".equals("php")) {
                    jsonArray = resultJson.getJSONArray("data");
                } else {
                    jsonArray = resultJson.getJSONArray("info");
                }
                if (jsonArray.length() == 0) {
                    data = new float[24];
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    long measureTimeStamp = JSONHelper.getLong(obj, "measureTimestamp", -1);
                    double avgBreath = JSONHelper.getDouble(obj, "avgBreath");
                    // The first reading sets xBase; multiplying by 1000 and converting back to
                    // seconds returns the same number, so timestamps are handled as seconds. For
                    // example 1,600,000,000 stays 1,600,000,000.
                    if (i == 0) {
                        xBase = TimeUnit.MILLISECONDS.toSeconds(measureTimeStamp * 1000L);
                    }
                    // Each x is stored relative to xBase, so the float holds a small offset
                    // instead of a full timestamp and loses less precision.
                    brValues.add(new Entry(TimeUnit.MILLISECONDS.toSeconds(measureTimeStamp * 1000L) - xBase, (float) avgBreath));
                }
                // The array order is not relied on; sorting by x makes the first entry the
                // earliest, which loadHourChart needs.
                Collections.sort(brValues, new EntryXComparator());
            } catch (Exception e) {
                Log.e("BR-fragment-showData", e.getMessage());
            }
        }

        // Runs even when parsing failed, so the chart always ends in either drawn data or the
        // no-data state.
        xAxisDate(brValues);
        mChart.animateX(2500);
        // Any non-null response shows the stored summary values; a null response, as from the
        // non-request path of loadSelectedData, resets all three labels to "--".
        if(response != null) {
            txt_lastValue.setText(upBrData);
            txt_minimum_Value.setText(min);
            txt_maximum_value.setText(max);
        } else {
            txt_lastValue.setText("--");
            txt_minimum_Value.setText("--");
            txt_maximum_value.setText("--");
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            mChart.highlightValues(null);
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
     * Only logs the picked entry and the visible and full axis ranges; the marker view shows the
     * value on the chart.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
        Log.i("LOWHIGH", "low: " + mChart.getLowestVisibleX() + ", high: " + mChart.getHighestVisibleX());
        Log.i("MIN MAX", "xmin: " + mChart.getXChartMin() + ", xmax: " + mChart.getXChartMax() + ", ymin: " + mChart.getYChartMin() + ", ymax: " + mChart.getYChartMax());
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

    /**
     * The application-level flag is consumed once here, so only the first resume after it is set
     * reloads today's data, with duplicate suppression on.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MyApplication.getInstance().refresh_report) {
            MyApplication.getInstance().refresh_report = false;
            // Posted instead of called directly, so the reload runs after onResume returns on the
            // main thread.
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
        // Removes the pending auto-refresh and resume runnables, so none of them touches the views
        // after they are gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
