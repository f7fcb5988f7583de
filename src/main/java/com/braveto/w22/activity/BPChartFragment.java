/*
 * Shows one day of blood-pressure readings as a systolic and a diastolic line chart with min/max
 * labels, and lets the user move between days with arrow buttons or a date picker. Every day
 * change goes through loadsSelectedData, which stores ignoreVal and startDateVal in fields and
 * starts an HTTP task. The shared ihttp callback hands the response body to showData, which parses
 * the JSON, builds chart entries and calls setBpChart. The date label is shared state:
 * setEndDateStr writes it and selectedEndDate parses it back as the end of the range, so the label
 * must be set before a load. A Handler can poll today's data a few times and reloads on resume
 * when an application flag is set.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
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
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.XaxisFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives chart selection, click and date-set callbacks; onClick casts getActivity() to
 * NewReportActivity, so the fragment must be attached to that activity or those taps throw
 * ClassCastException.
 */
public class BPChartFragment extends Fragment implements OnChartValueSelectedListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private LineChart mChart;
    private LinearLayout bpLinearlayout;
    private TextView txtdateTimeSeletion, bp_up_day_tv_sys_min, bp_up_day_tv_dia_min, bp_up_day_tv_sys_max, bp_up_day_tv_dia_max;
    private Button btn_measurenow, moreInfo, btn_share;
    private ImageButton imgLeftarrow, imgRightarrow;
    private DatePickerDialog datePickerDialog;
    private ImageView datepickerImg;
    private Handler handler;
    /**
     * Read once from the "refresh" argument; only when true does setAutoRefresh schedule the
     * polling loop.
     */
    private boolean refresh;
    private AppCompatImageView img_pinch, img_pinch_small;
    private int mColors[] =
            {ColorTemplate.VORDIPLOM_COLORS[0],
                    ColorTemplate.VORDIPLOM_COLORS[1]};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters that a container would supply are not
        // applied to the root view.
        View views = inflater.inflate(R.layout.layout_bpchartfragment, null, false);
        setAutoRefresh();
        initView(views);
        // initView must run before setEndDateStr, which writes the date label, and initDatePicker
        // must run before it too, because setEndDateStr calls datePickerDialog.updateDate.
        initDatePicker();
        setEndDateStr(new Date());
        return views;
    }

    /**
     * Creates the Handler that onResume and onDestroyView also use, so it must run during
     * onCreateView before those callbacks.
     */
    private void setAutoRefresh() {

        handler = new Handler();

        final Bundle bundle = getArguments();
        if (bundle != null) {

            refresh = bundle.getBoolean("refresh");

            if (refresh) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The label's day ends at 23:59:59, so this holds only while the label
                        // shows today or a later day; on past days the poll skips the reload.
                        if (selectedEndDate() >= setStartTodayDate())
                            LoadTodayData(true);

                        // count starts at 0 and is checked before it is incremented, so the
                        // runnable reposts at counts 0, 1 and 2 and stops at 3: four runs, roughly
                        // 3, 6, 9 and 12 seconds after creation.
                        if (count < 3)
                            handler.postDelayed(this, 3000);

                        count++;
                    }
                }, 3000);
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initChart runs before the first load so that mChart exists when a response reaches
        // setBpChart.
        initChart(view);
        LoadTodayData();
        mChart.animateX(2500);

    }

    private void initView(View view) {
        bpLinearlayout = view.findViewById(R.id.bp_root);
        moreInfo = view.findViewById(R.id.bp_btn_moreinfo);
        btn_measurenow = view.findViewById(R.id.btn_measurenow_bp);
        btn_share = view.findViewById(R.id.btn_share_bp);
        imgLeftarrow = view.findViewById(R.id.img_leftarrow_bp);
        imgRightarrow = view.findViewById(R.id.img_rightarrow_bp);
        txtdateTimeSeletion = view.findViewById(R.id.txt_date_time_bp);
        datepickerImg = view.findViewById(R.id.bp_datepicker);
        img_pinch = view.findViewById(R.id.img_pinch);
        img_pinch.setOnClickListener(this);
        img_pinch_small = view.findViewById(R.id.img_pinch_small);
        img_pinch_small.setOnClickListener(this);

        moreInfo.setOnClickListener(this);
        btn_measurenow.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        imgLeftarrow.setOnClickListener(this);
        imgRightarrow.setOnClickListener(this);
        datepickerImg.setOnClickListener(this);
        bp_up_day_tv_sys_min = (TextView) view.findViewById(R.id
                .bp_up_big_tv_min);
        bp_up_day_tv_dia_min = (TextView) view.findViewById(R.id
                .bp_up_little_tv_min);
        bp_up_day_tv_sys_max = (TextView) view.findViewById(R.id
                .bp_up_big_tv_max);
        bp_up_day_tv_dia_max = (TextView) view.findViewById(R.id
                .bp_up_little_tv_max);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.img_pinch:
                // Both pinch images pass img_pinch to the activity; only the flag value written to
                // GlobalData differs between the two cases.
                GlobalData.isPinchVisible = false;
                ((NewReportActivity) getActivity()).setImageVisiblity(img_pinch);
                break;
            case R.id.img_pinch_small:
                GlobalData.isPinchVisible = true;
                ((NewReportActivity) getActivity()).setImageVisiblity(img_pinch);
                break;
            case R.id.btn_measurenow_bp:
                // When GlobalData.status_Connected is false the tap has no effect.
                if (GlobalData.status_Connected) {
                    ((NewReportActivity) getActivity()).goToMeasureNow(getActivity(), 1);
                }
                break;

            case R.id.bp_btn_moreinfo:

                ((NewReportActivity) getActivity()).goTOMoreinfo(getActivity(), 3);
                break;
            case R.id.btn_share_bp:

                ((NewReportActivity) getActivity()).sharePicture(bpLinearlayout, getActivity());
                break;
            case R.id.img_leftarrow_bp:
                incrementOrDecrement(false);
                break;
            case R.id.img_rightarrow_bp:
                // currentstartSelection is compared as a day rather than as a time of day.
                Date selectedDate = new Date(currentstartSelection);
                Date today = new Date();

                // Steps forward only when the activity's comparator returns exactly 1 for (today,
                // selected day); any other result shows the toast and keeps the current day.
                if (((NewReportActivity) getActivity()).byDayComparator().compare(today, selectedDate) == 1) {
                    incrementOrDecrement(true);
                } else {
                    Toast.makeText(getActivity(), "You cannot select future DATE", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.bp_datepicker:
                datePickerDialog.show();
                break;
        }

    }


    /**
     * The "dd MMM yyyy" text in the default locale is parsed back by selectedEndDate with the same
     * pattern, so the two formats must stay identical or the end of the range is lost.
     */
    private void setEndDateStr(Date endDate) {

        String dateStr = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(endDate);
        txtdateTimeSeletion.setText(dateStr);

        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        // Calendar.MONTH is zero-based, matching what DatePickerDialog.updateDate expects, so no
        // adjustment is needed.
        datePickerDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    private void initChart(View view) {
        mChart = view.findViewById(R.id.bp_chart);

        mChart.setOnChartValueSelectedListener(this);

        mChart.setDrawGridBackground(false);

        // no description text
        mChart.getDescription().setEnabled(false);

        mChart.setDrawBorders(false);

        mChart.getAxisLeft().setEnabled(true);
        mChart.getAxisLeft().setTextColor(Color.WHITE);
        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.getAxisRight().setDrawGridLines(false);

        mChart.getXAxis().setDrawAxisLine(true);
        mChart.getXAxis().setTextColor(Color.WHITE);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setDrawGridLines(true);



        // enable touch gestures
        mChart.setTouchEnabled(true);
        mChart.setExtraRightOffset(20f);

        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        // With pinch zoom off, the X and Y axes scale independently during a pinch gesture.
        mChart.setPinchZoom(false);
        // Shown until the first data arrives; setBpChart replaces it with the no-data text when a
        // day has no readings.
        mChart.setNoDataText(getString(R.string.loading_data));
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart



        Legend l = mChart.getLegend();

        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

    }

    /**
     * month is zero-based, as Calendar.set expects; the calendar keeps the current millisecond
     * value because only the fields up to seconds are set.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        Log.i("DATEPICKER", year + " " + month + " " + day);

        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, 0, 0, 0);
        Date date1 = cal.getTime();

        // Midnight of the chosen day is compared with now, so today is accepted and any later day
        // is rejected without changing the selection.
        if (date1.getTime() > new Date().getTime()) {
            UIToastUtil.setMRLongToast(getActivity(), getString(R.string.selected_date_not_allowed));
            return;
        }

        // Stored before setEndDateStr and incrementDecrementdata, which read this field and the
        // label to build the start and end of the range.
        currentstartSelection = cal.getTime().getTime();

        setEndDateStr(cal.getTime());

        incrementDecrementdata();
    }

    /**
     * Starts at the current time, not midnight; the arrow buttons normalise it to 00:00:00.000 of
     * the new day.
     */
    private long currentstartSelection = new Date().getTime();

    private void LoadTodayData() {
        LoadTodayData(false);
    }

    /**
     * ignoreVal true marks a silent refresh: ihttp then skips redrawing an unchanged response and
     * shows nothing on error.
     */
    private void LoadTodayData(boolean ignoreVal) {
        loadsSelectedData(ignoreVal, setStartTodayDate(), setEndTodayDate());
    }


    /**
     * For a current time of 14:32:10.500 this returns 00:00:00.000 of the same day.
     */
    private long setStartTodayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The millisecond field is left as is, so at 14:32:10.500 this returns 23:59:59.500 of today.
     */
    private long setEndTodayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        return calendar.getTimeInMillis();
    }

    /**
     * On a ParseException the set calls are skipped and the result is the current time, not the
     * end of the labelled day.
     */
    private long selectedEndDate() {
        String dateStr = txtdateTimeSeletion.getText().toString();

        SimpleDateFormat sdfjust_date = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdfjust_date.parse(dateStr));
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.HOUR_OF_DAY, 23);
        } catch (ParseException e) {
            Log.d("selectedStartDate", e.getMessage());
        }
        return cal.getTimeInMillis();
    }

    /**
     * The Calendar round trip leaves currentstartSelection unchanged; the range ends at 23:59:59
     * of whatever day the label shows, so callers set the label first.
     */
    private void incrementDecrementdata() {

        Calendar calendar = Calendar.getInstance();
        Date date1 = new Date();
        date1.setTime(currentstartSelection);
        calendar.setTime(date1);


        currentstartSelection = calendar.getTimeInMillis();

        loadsSelectedData(false, currentstartSelection, selectedEndDate());
    }

    /**
     * From any time on a given day, the left arrow yields 00:00:00.000 of the previous day and the
     * right arrow 00:00:00.000 of the next day.
     */
    private void incrementOrDecrement(boolean isIncrement) {
        Calendar cal = Calendar.getInstance();
        Date date1 = new Date();
        date1.setTime(currentstartSelection);
        cal.setTime(date1);

        if (isIncrement) {
            cal.add(Calendar.DATE, 1);
        } else {
            cal.add(Calendar.DATE, -1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        currentstartSelection = cal.getTimeInMillis();

        setEndDateStr(cal.getTime());
        incrementDecrementdata();
    }


    private void initDatePicker() {
        // The year, month and day passed to the constructor are overwritten right after by today's
        // date.
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.report_datepicker, this, 1990, 1, 1);

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        datePickerDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));


    }

    /**
     * Expects both lists sorted by x with the same x values, as showData builds them; if either
     * list is null or empty, the chart is cleared and shows the no-data text.
     */
    private void setBpChart(ArrayList<Entry> sysValues1, ArrayList<Entry> diaValues1) {

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        if (sysValues1 != null && diaValues1 != null && sysValues1.size() > 0 && diaValues1.size() > 0) {

            float XvalueSys = sysValues1.get(0).getX();
            float XvalueDia = diaValues1.get(0).getX();

            int rtn;
            if (XvalueSys < XvalueDia) {
                rtn = -1;
            } else if (XvalueSys == XvalueDia) {
                rtn = 0;
            } else {
                rtn = 1;
            }

            // both data sets are shifted by the first systolic x value
            dataSets.add(getLineDataSet(sysValues1, true, XvalueSys));
            // Both sets subtract the first systolic x, so the earliest point lands at x = 0.
            // Example: timestamps 5000 and 2000 give xBase 5000 and x values 0 and -3000; after
            // sorting, the offset is -3000 and the shifted x values become 3000 and 0.
            dataSets.add(getLineDataSet(diaValues1, false, XvalueSys));

            if (sysValues1.size() == 1) {
                // X values are in seconds, so a single reading gets an axis window of one hour on
                // each side of it.
                mChart.getXAxis().setAxisMinimum(sysValues1.get(0).getX() - 3600);
                mChart.getXAxis().setAxisMaximum(sysValues1.get(0).getX() + 3600);
            } else {
                mChart.getXAxis().resetAxisMinimum();
                mChart.getXAxis().resetAxisMaximum();
            }


            mChart.animateX(2500);

            LineData data = new LineData(dataSets);
            // The formatter base is xBase plus the shift; in the example above, 5000 + (-3000) =
            // 2000, and adding a shifted x back to it gives the reading's original timestamp in
            // seconds.
            mChart.getXAxis().setValueFormatter(new XaxisFormatter(xBase + (double) XvalueSys));

            mChart.setData(data);
            mChart.invalidate();

        } else {
            mChart.setNoDataText(getString(R.string.no_data_for_date));
            mChart.clear();
        }


    }

    /**
     * Changes each Entry's x in place, so the caller's list holds the shifted values afterwards;
     * calling this twice on the same list shifts it twice.
     */
    public LineDataSet getLineDataSet(ArrayList<Entry> values, boolean isSys, float offet) {

        for (int i = 0; i < values.size(); i++) {
            Entry e = values.get(i);
            e.setX(e.getX() - offet);
            values.set(i, e);
        }


        LineDataSet set1;

        if (isSys)
            set1 = new LineDataSet(values, getActivity().getString(R.string.guardian2_systolic));
        else
            set1 = new LineDataSet(values, getActivity().getString(R.string.guardian2_dyastolic));

        set1.setDrawValues(false);
        set1.setLineWidth(2.5f);
        set1.setCircleRadius(4f);

        // These calls override the line width of 2.5 and circle radius of 4 set just above.
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15.f);

        // Below API 18 a plain white fill is used instead of the drawable.
        if (Utils.getSDKInt() >= 18) {
            set1.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_red));
        } else {
            set1.setFillColor(Color.WHITE);
        }

        if (isSys) {
            set1.setColor(getActivity().getResources().getColor(R.color.graph_systolic));
            set1.setCircleColor(getActivity().getResources().getColor(R.color.graph_systolic));
        } else {
            set1.setColor(getActivity().getResources().getColor(R.color.graph_Diastolic));
            set1.setCircleColor(getActivity().getResources().getColor(R.color.graph_Diastolic));
        }
        return set1;

    }

    /**
     * startDateVal and endDateString are epoch milliseconds; the request's ignoreVal and start are
     * kept in fields because the ihttp callback has no other way to receive them.
     */
    public void loadsSelectedData(boolean ignoreVal, long startDateVal, long endDateString) {
        // A start of zero or less never reaches the network: the empty state is shown at once, but
        // only while the fragment is attached.
        if (startDateVal <= 0 && isAdded()) {
            showData("", startDateVal);
            return;
        }

        // A later call overwrites these fields, so a response to an earlier request is handled
        // with the later request's ignoreVal and start.
        this.ignoreVal = ignoreVal;
        this.startDateVal = startDateVal;
        HttpTask task;
        if ("php".equals("php")) {
            final String url = HttpUtil.getPHPUrlWithAction("j9QMLN0dzxFlvy10Wi2XPm+IZxTeADMHCOj4GBTdGac==");
            task = new PHPHttpTask(getActivity(), url, ihttp);
        } else {
            final String url = HttpUrlRequest.getInstance().getUriRead("findBpStatisticsByGroupType.action");
            task = new HttpTask(url, ihttp);
        }
        // The start and end are passed on unchanged in milliseconds; any unit conversion happens
        // inside getMapForStartEnd.
        task.add(HttpUrlRequest.getInstance().getMapForStartEnd(startDateVal, endDateString));
        task.exec();
    }


    /**
     * Sends start and end as epoch seconds, together with the device's raw UTC offset and DST
     * savings in milliseconds, and shows the result for startDate.
     */
    public void loadBPSelectedData(final long startDate, long endDate, String type) {

        // An empty string is sent as userId when no user id has been stored.
        String userId = PrefUtils.getString(MyApplication.getInstance(), "User_Info_UserId", "");

        String begin_time = userId;
        long end_time = endDate / 1000;
        long offset = startDate / 1000;

        TimeZone tz = TimeZone.getDefault();
        long offsetdst = tz.getRawOffset();
        long offPDST = tz.getDSTSavings();


        AndroidNetworking.get("https://api.example/api/public/index.php/findBpStatisticsByGroupType/params")

                .addQueryParameter("userId", begin_time)
                .addQueryParameter("begingTimestamp", String.valueOf(offset))
                .addQueryParameter("endTimestamp", String.valueOf(end_time))
                .addQueryParameter("time_zone", String.valueOf(offsetdst))
                .addQueryParameter("time_dst", String.valueOf(offPDST))
                .addQueryParameter("groupType", type)

                .setTag("BP_Report")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        // Print the server response
                        Log.d("Steps-Response", response.toString());

                        // A response that arrives after the fragment is detached is dropped before
                        // any view is touched.
                        if (!isAdded()) {
                            return;
                        }

                        getBpJsonData = response.toString();
                        Log.v("report_data", getBpJsonData);

                        showData(getBpJsonData, startDate);

                    }

                    @Override
                    public void onError(ANError error) {

                        // handle error
                        Log.d("onError", String.valueOf(error.getErrorBody()));
                        // On a network error, showData is given an empty response, which clears
                        // the chart and sets all four labels to dashes.
                        showData( "", startDate);
                    }

                });

    }


    /**
     * Holds the most recent response body from either loading path.
     */
    private String getBpJsonData;
    private String upDataStrMaxSys = "";
    private String upDataStrMaxDia = "";
    private String upDataStrMinSys = "";
    private String upDataStrMinDia = "";
    private String upDateStr = "";
    /**
     * 24-slot buffers that are replaced with zero-filled arrays whenever showData finds no
     * readings.
     */
    private float[] dataUp = new float[24];
    private float[] dataDwon = new float[24];

    /**
     * Counts auto-refresh runs; it is never reset, so polling happens only once per fragment
     * instance.
     */
    int count = 0;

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

        // The application-wide flag is cleared before the reload is posted, so each time the flag
        // is set it triggers only one silent refresh of today.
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
        // Drops pending polls and posted reloads so that none run against the destroyed views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("VAL SELECTED",
                "Value: " + e.getY() + ", xIndex: " + e.getX()
                        + ", DataSet index: " + h.getDataSetIndex());
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Settings of the latest loadsSelectedData call, read by ihttp when its response arrives.
     */
    private boolean ignoreVal = false;
    private long startDateVal = -1;

    /**
     * measureDataStr is overwritten for each array element, so after parsing it holds the last
     * reading's value.
     */
    private String measureDataStr, measuredateStr;

    /**
     * Body of the last successful response, used to detect repeats during silent refreshes.
     */
    private String last_response;
    // Timestamp subtracted from x values before they are stored as floats.
    private long xBase;

    private HttpTask.IHTTP ihttp = new HttpTask.IHTTP() {
        @Override
        public void onResults(HttpServerResponse response) {

            // During a silent refresh an error leaves the current chart in place; otherwise the
            // empty state is shown.
            if (response.hasError()) {
                if (isAdded() && !ignoreVal) {
                    showData("", startDateVal);
                }
                return;
            }

            // A silent refresh whose body matches the previous one returns early, so polling does
            // not restart the chart animation when nothing has changed.
            if (ignoreVal && !TextUtils.isEmpty(last_response) && last_response.equals(response.response())) {
                return;
            }

            // Recorded before the isAdded check, so a body received while detached still counts as
            // the last response.
            last_response = response.response();

            if (!isAdded()) {
                return;
            }

            getBpJsonData = response.response();
            showData(getBpJsonData, startDateVal);

        }

        @Override
        public void onPreExecute() {

        }
    };

    /**
     * The parameter shadows the field of the same name; it is used only to set upDateStr.
     */
    private void showData(String response, long currentstartSelection) {

        boolean noDataBool = true;
        // The summary values start as dashes so that a failed or partial parse never shows figures
        // from an earlier day.
        upDataStrMaxSys = upDataStrMaxDia = upDataStrMinSys = upDataStrMinDia = "--";

        if (!TextUtils.isEmpty(response)) {
            try {

                JSONObject root = JSONHelper.json(response);
                int statusCode = JSONHelper.getInt(root, "statusCode", -1);

                // Only status codes 1 and 200 are accepted; a missing statusCode reads as -1,
                // leaving noDataBool true and showing the empty state.
                if (statusCode == 1 || statusCode == 200) {

                    JSONObject summaryObj = JSONHelper.json(response, "summaryObj");
                    upDateStr = DateUtils.date(JSONHelper.getLong(summaryObj, "measureTimestamp", -1));

                    JSONArray jsonArr;
                    if ("php".equals("php")) {
                        jsonArr = root.getJSONArray("data");
                    } else {
                        jsonArr = root.getJSONArray("info");
                    }

                    // Any exception thrown before this line leaves noDataBool true and shows the
                    // empty state; an exception after it is swallowed and leaves the chart
                    // unchanged.
                    noDataBool = jsonArr.length() == 0;

                    ArrayList<Entry> values1Sys = new ArrayList<>();
                    ArrayList<Entry> values1Dia = new ArrayList<>();
                    Vector<Long> measureTimestampArray = new Vector<>();

                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject childObj = jsonArr.getJSONObject(i);
                        measureDataStr = JSONHelper.getString(childObj, "measureData");
                        long highPr = JSONHelper.getLong(childObj, "highbp");
                        long LowPr = JSONHelper.getLong(childObj, "lowbp");

                        long measureTimestamp = JSONHelper.getLong(childObj, "measureTimestamp");
                        measureTimestampArray.add(measureTimestamp);

                        // measureTimestamp is in seconds. Multiplying by 1000 and converting back
                        // gives the same number, so chart x is in seconds, counted from xBase.
                        long dateTime = measureTimestamp * 1000;

                        // xBase is the first element's timestamp, not the smallest one; earlier
                        // readings later in the array get negative x values, which the sort and
                        // setBpChart's shift then handle.
                        if (i == 0) {
                            xBase = TimeUnit.MILLISECONDS.toSeconds(dateTime);
                        }
                        long Xval = TimeUnit.MILLISECONDS.toSeconds(dateTime) - xBase;

                        values1Sys.add(new Entry(Xval, highPr));
                        values1Dia.add(new Entry(Xval, LowPr));

                    }

                    // The chart expects entries in ascending x order; sorting also places the
                    // smallest x first, which setBpChart relies on for its shift.
                    Collections.sort(values1Sys, new EntryXComparator());
                    Collections.sort(values1Dia, new EntryXComparator());

                    setBpChart(values1Sys, values1Dia);

                    upDataStrMaxSys = JSONHelper.getString(summaryObj, "maxHighbp", "--");
                    upDataStrMaxDia = JSONHelper.getString(summaryObj, "maxLowbp", "--");
                    upDataStrMinSys = JSONHelper.getString(summaryObj, "minHighbp", "--");
                    upDataStrMinDia = JSONHelper.getString(summaryObj, "minLowbp", "--");

                    Log.v("bp_report", "upDataStrMaxSys = " + upDataStrMaxSys);
                    Log.v("bp_report", "upDataStrMaxDia = " + upDataStrMaxDia);
                    Log.v("bp_report", "upDataStrMinSys = " + upDataStrMinSys);
                    Log.v("bp_report", "upDataStrMinDia = " + upDataStrMinDia);

                }
            } catch (Exception e) {

            }
        }

        // Covers an empty or unparsed response, a rejected status code and an empty data array.
        if (noDataBool) {

            dataUp = new float[24];
            dataDwon = new float[24];

            bp_up_day_tv_sys_min.setText("--");
            bp_up_day_tv_dia_min.setText("--");
            bp_up_day_tv_sys_max.setText("--");
            bp_up_day_tv_dia_max.setText("--");
            setBpChart(null, null);
        }

        // loadsSelectedData passes start values of zero or less here; -1 / 1000 is 0 in integer
        // division, so -1 also gives DateUtils.date(0), while a start of exactly 0 keeps the
        // earlier value.
        if (currentstartSelection != 0) {
            upDateStr = DateUtils.date(currentstartSelection / 1000);
        }

        // For a non-empty response these labels overwrite the dashes set above. They show the
        // values parsed from this response, or dashes when none were parsed.
        if (response != null && !TextUtils.isEmpty(response)) {
            bp_up_day_tv_sys_min.setText(upDataStrMinSys);
            bp_up_day_tv_dia_min.setText(upDataStrMinDia);
            bp_up_day_tv_sys_max.setText(upDataStrMaxSys);
            bp_up_day_tv_dia_max.setText(upDataStrMaxDia);

        }

    }


}
