/*
 * Shows one day's step readings for the stored user as an hourly bar chart, with total steps,
 * distance and calories. onCreateView sets the host activity's title, registers a receiver for the
 * step-saved broadcast, builds the views and chart, and then calls getData. getData reads the
 * launching intent's extras and either loads that day's records from DBManager or, for friend
 * data, writes the single reading into its hour slot. When the broadcast arrives, the receiver
 * stores its extras and posts message 1 to a handler, which reloads the newest stored record and
 * recomputes the summary on the main thread. Both paths share dataStepArray and the date and count
 * fields, and showStepsChart reuses the chart's existing data set once one exists.
 */
package com.braveto.w22.fragment.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.MeasureNowActivity;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.newreportui.MyMarkerView;
import com.braveto.w22.utils.BarAxisFormatter;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.StepsPojo;
import com.braveto.w22.utils.TimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Registered as the chart's value-selection listener in initChart, but both callbacks are empty,
 * so selecting a bar runs no code here.
 */
public class DetailStepFragment extends Fragment implements OnChartValueSelectedListener {

    private String title;
    /**
     * Step count as a string, from the intent's "data" extra or the broadcast; empty and "--" mean
     * no reading. It is also sent to ShareActivity.
     */
    private String datacount;
    /**
     * Date label from the intent's "date" extra. The friend path reads the hour from characters 6
     * to 8, and getDataFromLeft rebuilds it as "weekday dd /HH:mm".
     */
    private String datadate = null;
    /**
     * Day in "yyyy-MM-dd" form, compared against the first 10 characters of each stored measure
     * date.
     */
    private String dataday;
    private TextView ig_share;
    private TextView tv_distance_text;
    private TextView tv_distance;
    private TextView tv_distance_text_mile;
    private TextView tv_distance_text_mile1;
    private TextView tv_calorie;
    private TextView tv_up_data;
    private TextView tv_date;
    private AppCompatTextView tvDate;
    private AppCompatTextView tvTime;
    private View view;
    /**
     * Public and static, and overwritten from preferences on every database load.
     */
    public static int USER_ID;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Extras of the last STEPSAVE_SUCCESS broadcast. initMainDataFromDB2 may replace
     * dataSource_byBd with the count of the newest stored record.
     */
    private String dataType_byBd;
    private String dataDate_byBd;
    private String dataSource_byBd;
    private float dataStep;
    /**
     * One slot per hour of day, 0 to 23. It is not cleared between loads, but only the hours
     * marked in a load's own timestamp array become bars.
     */
    private float[] dataStepArray = new float[24];
    /**
     * The broadcast date split on spaces: [0] is the date and [1] the time. It is set in
     * initMainDataFromDB2 and read afterwards by getDataFromLeft.
     */
    private String[] splits;
    public static final String BROADCAST_RECEIVER_TAG = "STEPSAVE_SUCCESS";
    /**
     * Static, so it outlives this instance. It is set to 1 when opened from the dashboard and
     * reset after the date and time labels are filled.
     */
    private static int flag;
    /**
     * Read from the host intent's "isFriendData" extra. It selects between the database path and
     * the single-reading path in getData.
     */
    private boolean isFriendMain;

    private DBManager dbManager;


    private TextView detail_info_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks globally that a detail screen, not the main fragment, is showing.
        GlobalData.isMainFragment = false;
        Bundle arguments = getArguments();
        FragmentActivity activity = getActivity();
        if (arguments != null) {
            // flag_all_measure is static, so the "KEY" argument stays visible to other code after
            // this fragment goes away.
            flag_all_measure = arguments.getString("KEY");
        }
        // Precondition: when this argument is true the host must be MeasureNowActivity, or the
        // cast throws ClassCastException.
        if (getArguments() != null && getArguments().getBoolean("STEPS_MEASURENOW")) {
            isMeasureNow = getArguments().getBoolean("STEPS_MEASURENOW");
            ((MeasureNowActivity) getActivity()).updateMeasurementTitle(getString(R.string.steps_main));
        }
        // The dashboard flag is consumed, reset to false, so only this creation sees it. Otherwise
        // the title goes to whichever host type matches, and the last branch assumes MainActivity.
        if (GlobalData.isDashboardMeasuremntStep) {
            flag = 1;
            GlobalData.isDashboardMeasuremntStep = false;
            ((ChildMainClickDataActivity) getActivity()).updateMeasurementTitle(getString(R.string.steps_main));
        } else if (activity instanceof MeasureNowActivity) {
            ((MeasureNowActivity) getActivity()).updateMeasurementTitle(getString(R.string.steps_main));
        } else if (activity instanceof ChildMainClickDataActivity) {
            ((ChildMainClickDataActivity) getActivity()).updateMeasurementTitle(getString(R.string.steps_main));
        } else {
            ((MainActivity) getActivity()).updateMeasurementTitle(getString(R.string.steps_main));
        }

        // Must exist before getData, whose database loads use it.
        dbManager = new DBManager(getActivity());

        view = inflater.inflate(R.layout.detail_step_fragment_new, container, false);

        // Order matters: views and chart must be set up before getData, which writes the labels
        // and calls showStepsChart on mChart.
        intentFilter();
        initView(view);
        initChart(view);
        // Animates both axes over 3000 ms.
        mChart.animateXY(3000, 3000);
        // Read before getData, because getData chooses its loading path from it.
        isFriendMain = getActivity().getIntent().getBooleanExtra("isFriendData", false);
        getData();
        return view;
    }

    private BarChart mChart;


    private void initView(View view) {
        tv_date = (TextView) view.findViewById(R.id.tv_step_detail_title_date);
        tvDate = (AppCompatTextView) view.findViewById(R.id.tvDate);
        tvTime = (AppCompatTextView) view.findViewById(R.id.tvTime);
        tv_up_data = (TextView) view.findViewById(R.id.tv_detail_stepstotal);
        tv_distance = (TextView) view.findViewById(R.id.tv_detail_steps_distance);
        tv_calorie = (TextView) view.findViewById(R.id.tv_detail_steps_kll_day);
        tv_distance_text = (TextView) view.findViewById(R.id.tv_detail_rangedata_text);
        tv_distance_text_mile = (TextView) view.findViewById(R.id.tv_detail_steps_distance_mile_data);
        tv_distance_text_mile1 = (TextView) view.findViewById(R.id.tv_detail_steps_distance_mile);

        detail_info_tv = (TextView) view.findViewById(R.id.detail_info_tv);
        detail_info_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent7 = new Intent(getActivity(), Hlep_MyReport_Activity.class);
                // Help code 6 selects the help page this fragment opens.
                intent7.putExtra("help_flag",6);
                startActivity(intent7);
            }
        });

        ig_share = (TextView) view.findViewById(R.id.tv_step_day_detail_share);
        ig_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent7 = new Intent(getActivity(), ShareActivity.class);
                // Code 7 is passed as the share flag and as the request code. The result goes to
                // the host activity's onActivityResult, not to this fragment.
                intent7.putExtra("flag", 7);
                intent7.putExtra("data", datacount);
                intent7.putExtra("date", datadate);
                getActivity().startActivityForResult(intent7, 7);
            }
        });
    }


    private void initChart(View view) {
        mChart = (BarChart) view.findViewById(R.id.steps_chart);
        mChart.setOnChartValueSelectedListener(this);

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(false);

        mChart.getDescription().setEnabled(false);

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        mChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);

        // The marker view draws over a bar when the chart highlights it.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);

// Set the marker to the chart
        mv.setChartView(mChart);
        mChart.setMarker(mv);


        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(MyApplication.sLight);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps x labels on whole positions, which match the bar indices 0..n-1
        // given by the loaders.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTypeface(MyApplication.sLight);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // The y axis starts at 0 and leaves 15 percent headroom above the tallest bar.
        leftAxis.setSpaceTop(15);
        leftAxis.setAxisMinimum(0f);

        // All three variables refer to the same right-axis object, and it is disabled.
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis rightAxis1 = mChart.getAxisRight();
        rightAxis1.setDrawAxisLine(false);


        YAxis rightAxis2 = mChart.getAxisRight();
        rightAxis2.setDrawGridLines(false);

        mChart.setDrawValueAboveBar(false);

        // This text is replaced at the end of the method by the loading string, which is the one
        // that takes effect.
        mChart.setNoDataText("No Data Available on this Date.");

        Legend l = mChart.getLegend();

        l = mChart.getLegend();

        // The legend is disabled, so the style settings on l below are not drawn.
        mChart.getLegend().setEnabled(false);


        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        mChart.setNoDataText(getString(R.string.loading_data));
    }


    /**
     * Loads every "Steps" record for the user, keeps those dated dataday, and puts each into its
     * hour slot; a later record in the same hour overwrites an earlier one. Hours that have data
     * are then packed into consecutive bar indices.
     */
    private void initMainDataFromDB() {
        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("userIdStr", userIdStr);
        // Precondition: a numeric user id must be stored; an empty or non-numeric string throws
        // NumberFormatException.
        USER_ID = Integer.parseInt(userIdStr);

        ArrayList<BarEntry> values = new ArrayList<>();
        Vector<Long> xValue = new Vector<>();

        // Despite its name, it holds epoch seconds per hour for the x labels; 0 means that hour
        // has no record.
        long[] mYValueArray = new long[24]; //24 hour
        List<String> allMeasureDataList = new ArrayList<>();
        List<MainDataList> mainDataList = new ArrayList<>();

        List<Person> bpmAll;
        if (dbManager != null) {
            bpmAll = dbManager.queryFromType(USER_ID + "", "Steps");
            for (Person mpmMeasure : bpmAll) {
                MainDataList measureUseList = new MainDataList();
                measureUseList.setMeasureData(mpmMeasure.measureData);
                measureUseList.setMeasuredate(mpmMeasure.measuredate);
                measureUseList.setMeasuretype(mpmMeasure.measuretype);
                mainDataList.add(measureUseList);
                allMeasureDataList.add(mpmMeasure.measuredate);
            }
        }
        for (int i = 0; i < mainDataList.size(); i++) {
            // Expects measure dates as "yyyy-MM-dd HH:mm:ss": characters 0 to 10 give the day and
            // 11 to 13 the hour, so a time of 14:30:00 goes into slot 14.
            String main_Date = mainDataList.get(i).getMeasuredate().substring(0, 10);
            if (main_Date.equals(dataday)) {
                dataStep = Float.parseFloat(mainDataList.get(i).getMeasureData());

                String main_Date_S = mainDataList.get(i).getMeasuredate().substring(11, 13);
                String clickDateHour = datadate.substring(datadate.length() - 5, datadate.length() - 3);

                int index_is = Integer.parseInt(main_Date_S.trim());
                int clickDateHour_is = Integer.parseInt(clickDateHour.trim());
                dataStepArray[index_is] = dataStep;

                // DateUtils.dateToMillsec returns milliseconds, and dividing by 1000 stores
                // seconds.
                mYValueArray[index_is] = DateUtils.dateToMillsec(mainDataList.get(i).getMeasuredate(), "yyyy-MM-dd HH:mm:ss") / 1000;
            }
        }
        // Packs sparse hours into bars. For example, records at hours 8 and 14 give bars at x=0
        // and x=1, and xValue holds their two timestamps in the same order for BarAxisFormatter.
        int x = 0;
        for (int j = 0; j < mYValueArray.length; j++) {
            if (mYValueArray[j] != 0) {
                values.add(new BarEntry(x, dataStepArray[j], String.valueOf(dataStepArray[j])));

                xValue.add(mYValueArray[j]);
                x++;
            }
        }

        showStepsChart(values, xValue);
    }


    /**
     * Reads the launching intent's extras, fills the date labels, loads or places the chart data,
     * and computes the summary numbers.
     */
    private void getData() {

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            datacount = intent.getStringExtra("data");
            datadate = intent.getStringExtra("date");
            dataday = intent.getStringExtra("dateday");
            Log.i("sqs", dataday + "正常点进来dataday");
            Log.i("sqs", datadate + "正常点进来datadate");

            if (flag == 1) {
                // Needs a date with a space between date and time, or split[1] throws.
                if (datadate != null && !datadate.equals("")) {
                    String[] split = datadate.split(" ");
                    tvDate.setText(split[0]);
                    tvTime.setText(split[1]);
                    flag = 0;
                }

            }

            if (!isFriendMain) {
                initMainDataFromDB();
            }else {
                // Friend data is not in the local database. The hour comes from characters 6 to 8
                // of datadate, and the chart is not redrawn on this path.
                if (datadate != null && datacount != null && !"--".equals(datacount)) {
                    String hour = datadate.substring(6, 8);
                    dataStepArray[Integer.valueOf(hour)] = Float.valueOf(datacount);
                }
            }

            // Example for 1000 steps: calories (4.5*1000*1.75/4)/2*75/1800 = 41.0, shown as 41.
            // Distance is 762 m, under 1000, so it shows 762 and 762 m in feet, 2498.
            if (datacount != null && !"".equals(datacount) && !"--".equals(datacount)) {
                tv_up_data.setText(datacount + "");
                double dou = Float.parseFloat(datacount);
                int kll = (int) dou;
                double calories = (4.5 * kll * 1.75 / 4) / 2 * 75 / 1800;
                float distanceM = (float) (kll * 0.762);
                double distanceKm = distanceM / 1000f;
                double distanceMi = (distanceKm * 0.621);
                double distanceFt = (distanceKm * 0.621 * 5280);
                // From 1000 m upward, km and miles are shown to one decimal. For example, 2000
                // steps give 1524 m, shown as "1.5" km and "0.9" mi.
                if (!(distanceM < 1000)) {
                    DecimalFormat fnum3 = new DecimalFormat("0.0");
                    String s = fnum3.format(distanceKm);
                    tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_kmtext));
                    tv_distance.setText(s + "");
                    DecimalFormat fnum4 = new DecimalFormat("0.0");
                    String s2 = fnum4.format(distanceMi);
                    tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_miles));
                    tv_distance_text_mile.setText(s2 + "");
                } else {
                    tv_distance.setText(((int) distanceM) + "");
                    String s3 = ((int) distanceFt) + "";
                    tv_distance_text_mile.setText(s3 + "");
                }
                int calorieCount = (int) calories;
                tv_calorie.setText(calorieCount + "");
            }
        }
    }

    /**
     * The null check keeps the receiver from being registered twice. It is registered on the
     * activity, and onDestroy unregisters it.
     */
    private void intentFilter() {
        if (mBroadcastReceiver != null) {
            return;
        }
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BROADCAST_RECEIVER_TAG);
        getActivity().registerReceiver(mBroadcastReceiver, mIntentFilter);
    }


    public static String flag_all_measure = "";
    private boolean isMeasureNow;

    /**
     * Receives the step-saved broadcast on the main thread and defers the reload to the handler.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // store the saved step data and refresh the UI on the handler
            if (BROADCAST_RECEIVER_TAG.equals(intent.getAction())) {
                dataType_byBd = intent.getStringExtra("dataType");
                dataDate_byBd = intent.getStringExtra("dataDate");
                dataSource_byBd = intent.getStringExtra("dataSource");
                Log.i("ZABQQ", "dataType_byBd" + dataType_byBd);
                Log.i("ZABQQ", "dataDate_byBd" + dataDate_byBd);
                Log.i("ZABQQ", "dataSource_byBd" + dataSource_byBd);


                handler.sendEmptyMessage(1);


            }
        }


    }

    /**
     * Built on the thread that creates the fragment, so handleMessage runs there. The null check
     * skips the reload once the fragment is detached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (getActivity() == null) {
                    return;
                }
                getDataFromLeft();
            }
        }
    };

    /**
     * Redraws the chart from the newest stored record, then rebuilds the labels and summary from
     * the broadcast count. Exceptions in the summary are caught and printed, which can leave the
     * labels partly updated.
     */
    private void getDataFromLeft() {

        Log.i("ZABQQ", dataDate_byBd + "侧边栏进来dataday");
        Log.i("ZABQQ", dataSource_byBd + "侧边栏进来刷新datadate");
        // Monday-first weekday names. Indexing with week - 1 expects dayForWeek to return 1 to 7
        // in this same order.
        String[] weekString = new String[]{getString(R.string.text_myreport_monday), getString(R.string.text_myreport_tuesday), getString(R.string.text_myreport_wendesday),
                getString(R.string.text_myreport_thursday), getString(R.string.text_myreport_friday), getString(R.string.text_myreport_saturday), getString(R.string.text_myreport_sunday)};

        // Must run first: it sets splits and may replace dataSource_byBd with the stored count.
        initMainDataFromDB2();

        if (dataSource_byBd != null) {
            // With an empty count the chart has already been redrawn, but the summary labels stay
            // as they were.
            if ("".equals(dataSource_byBd)) {
                return;
            }
            try {
                int week = 0;
                week = TimeUtils.dayForWeek(splits[0]);
                datacount = dataSource_byBd;

                // Gives a string such as the weekday name, then " dd /HH:mm", using the
                // day-of-month digits and the first five characters of the time.
                datadate = weekString[week - 1] + " " + splits[0].substring(8, 10) + " /" + splits[1].substring(0, 5);
                tvDate.setText(splits[0]);
                tvTime.setText(splits[1].substring(0, 5));
                tv_up_data.setText(dataSource_byBd + "");
                // Integer.parseInt rejects non-integer counts; the exception falls into the catch
                // below.
                double dou = Integer.parseInt(dataSource_byBd);
                int kll = (int) dou;
                double calories = (4.5 * dou * 1.75 / 4) / 2 * 75 / 1800;
                float distanceM = (float) (dou * 0.762);
                double distanceKm = distanceM / 1000f;
                double distanceMi = (distanceKm * 0.621);
                double distanceFt = (distanceKm * 0.621 * 5280);
                if (!(distanceM < 1000)) {
                    DecimalFormat fnum3 = new DecimalFormat("0.0");
                    String s = fnum3.format(distanceKm);
                    tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_kmtext));
                    tv_distance.setText(s + "");
                    DecimalFormat fnum4 = new DecimalFormat("0.0");
                    String s2 = fnum4.format(distanceMi);
                    tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_miles));
                    tv_distance_text_mile.setText(s2 + "");
                } else {
                    tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_mtext));
                    tv_distance.setText(((int) distanceM) + "");
                    String s3 = ((int) distanceFt) + "";
                    tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_foot));
                    tv_distance_text_mile.setText(s3 + "");
                }
                int calorieCount = (int) calories;
                tv_calorie.setText(calorieCount + "");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Parses every stored "Steps" record into a StepsPojo, sorts them, and keeps only the last one
     * after sorting. It becomes a bar only if its day matches the broadcast date.
     */
    private void initMainDataFromDB2() {

        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("userIdStr", userIdStr);
        USER_ID = Integer.parseInt(userIdStr);
        // Precondition: the broadcast must carry a dataDate extra. The split gives an empty array
        // only for a string of spaces, and then an empty chart is drawn.
        splits = dataDate_byBd.split(" ");

        ArrayList<BarEntry> values = new ArrayList<>();
        Vector<Long> xValue = new Vector<>();

        long[] mYValueArray = new long[24]; //24 hour
        ArrayList<StepsPojo> mainDataList = new ArrayList<>();
        if (splits == null || splits.length == 0) {
            showStepsChart(values, xValue);
            return;
        }
        List<Person> allMeasureDataList = new ArrayList<>();

        List<MainDataList> mainDataList1 = new ArrayList<>();

        List<Person> bpmAll;
        if (dbManager != null) {
            bpmAll = dbManager.queryFromType(USER_ID + "", "Steps");
            for (Person mpmMeasure : bpmAll) {
                // A record whose count or date will not parse is skipped, not allowed to abort the
                // whole load.
                try {
                    StepsPojo stepsPojo = new StepsPojo();
                    stepsPojo.setSteps(Integer.parseInt(mpmMeasure.measureData));
                    stepsPojo.setTimeStamp(DateUtils.dateToMillsec(mpmMeasure.measuredate, "yyyy-MM-dd HH:mm:ss"));

                    mainDataList.add(stepsPojo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        Collections.sort(mainDataList);
        // only the latest record is shown
        if (mainDataList.size() > 0) {
            StepsPojo steps = mainDataList.get(mainDataList.size() - 1);
            MainDataList listByday = new MainDataList();
            listByday.setMeasuretype("Steps");
            listByday.setMeasureData(steps.getSteps() + "");
            // The timestamp is in milliseconds, so it is divided by 1000 before formatting back to
            // "yyyy-MM-dd HH:mm:ss".
            listByday.setMeasuredate(DateUtils.date((steps.getTimeStamp()) / 1000, "yyyy-MM-dd HH:mm:ss"));
            mainDataList1.add(listByday);
        }


        for (int i = 0; i < mainDataList1.size(); i++) {
            String main_Date = mainDataList1.get(i).getMeasuredate().substring(0, 10);
            if (main_Date.equals(splits[0])) {
                dataStep = Float.parseFloat(mainDataList1.get(i).getMeasureData());
                // Replaces the broadcast count with the stored one, truncated to an int, so the
                // summary matches the chart.
                dataSource_byBd = Integer.toString((int) dataStep);
                String main_Date_S = mainDataList1.get(i).getMeasuredate().substring(11, 13);
                // splits[1] must have at least two characters.
                String clickDateHour = splits[1].substring(0, 2);

                int index_is = Integer.parseInt(main_Date_S);
                int clickDateHour_is = Integer.parseInt(clickDateHour);
                dataStepArray[index_is] = dataStep;

                mYValueArray[index_is] = DateUtils.dateToMillsec(mainDataList1.get(i).getMeasuredate(), "yyyy-MM-dd HH:mm:ss") / 1000;
            }
        }

        int x = 0;
        for (int j = 0; j < mYValueArray.length; j++) {
            if (mYValueArray[j] != 0) {
                values.add(new BarEntry(x, dataStepArray[j], String.valueOf(dataStepArray[j])));

                xValue.add(mYValueArray[j]);
                x++;
            }
        }
        showStepsChart(values, xValue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in intentFilter; the receiver was registered on the
        // activity.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }


    /**
     * Installs a fresh x-axis formatter that maps bar index to timestamp. It then updates the
     * existing data set in place, or on first use builds one of white bars without value text.
     */
    private void showStepsChart(ArrayList<BarEntry> values, final Vector<Long> xValue) {

        mChart.getXAxis().setValueFormatter(new BarAxisFormatter(xValue, 0));

        BarDataSet set1;

        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } else {
            set1 = new BarDataSet(values, "Steps");
            set1.setDrawIcons(false);
            set1.setColors(new int[]{0xffffffff});
            set1.setDrawValues(false);
            set1.setValues(values);
            ArrayList<IBarDataSet> dataSets1 = new ArrayList<>();
            dataSets1.add(set1);
            BarData data = new BarData(dataSets1);
            data.setValueTextSize(10f);
            // Formats each entry's y as a whole number.
            data.setValueFormatter(new MyValueFormatter());
            mChart.setData(data);
            mChart.notifyDataSetChanged();
            mChart.invalidate();

        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * The "####" pattern prints no decimals and rounds half-even, so 1234.6 becomes "1235". It
     * formats entry.getY(), not the value parameter.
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
}
