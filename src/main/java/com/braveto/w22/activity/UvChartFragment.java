/*
 * Displays one day's UV readings on a line chart, with arrows and a date picker to change the day,
 * plus buttons that hand off to the hosting NewReportActivity. The selected day is kept twice: as
 * milliseconds in currentstartSelection and as the formatted text of txtdateTimeSeletion. The
 * request range is parsed back from that text, so setEndDateStr must run before any load.
 * loadSelectedData fetches the range, showData parses the JSON into entries relative to xBase, and
 * loadHourChart shifts and draws them. Views and the picker are set up in onCreateView, the chart
 * in onViewCreated, which also starts the first load; an optional auto-refresh repeats it.
 */
package com.braveto.w22.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.fragment.newreportui.MyMarkerView;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.LoggingManager;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class UvChartFragment extends Fragment implements OnChartGestureListener,
        OnChartValueSelectedListener,View.OnClickListener, DatePickerDialog.OnDateSetListener{
    private YAxis leftAxis;
    private LineChart mChart;
    private String uvJson;

    private TextView txt_lastValue,txt_tips_value,txtdateTimeSeletion;
    private Button btn_measurenow,moreInfo,btn_share;
    private ImageButton imgLeftarrow,imgRightarrow;
    /**
     * Milliseconds of the selected day; starts at the creation instant and is normalized to
     * midnight only after an arrow press or a picked date.
     */
    private long currentstartSelection = new Date().getTime();
    private DatePickerDialog datePickerDialog;
    private ImageView datepickerImg;
    private XAxis xAxis;
    private LinearLayout uvLinearlayout;

    private String upMeasuredate = "";
    private int max = 0,min = 50,status;
    private Handler rHandler;
    /**
     * Label text for the latest reading; keeps its previous value, initially "--", when a response
     * carries no summary.
     */
    private String uvMeasureValue = "--";
    private boolean refresh;
    /**
     * Body of the last successful response, compared against later auto-refresh responses to skip
     * identical redraws.
     */
    private String last_response;
    // Timestamp subtracted from x values before they are stored as floats.
    private long xBase;
    /**
     * Number of auto-refresh runs so far; it is read before being incremented, so the run that
     * sees 3 is the last one.
     */
    int count;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        String data = bundle.getString("data");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uv_chart, null, false);
        // Safe to schedule before initView because the first run fires 3 s later, after the views
        // exist.
        setAutoRefresh();
        initView(view);
        // The picker must exist before setEndDateStr, which updates it, and initView must have set
        // the label that setEndDateStr writes.
        initDatePicker();
        setEndDateStr(new Date());
        return  view;
    }

    /**
     * With "refresh" set, the shown day's data reloads 3 s after creation and then every 3 s. The run with
     * count 3 does not repost, so there are four loads in total, at 3, 6, 9 and 12 s.
     */
    private void setAutoRefresh() {
        rHandler = new Handler();
        Bundle bundle = getArguments();
        if (bundle != null) {
            refresh = bundle.getBoolean("refresh");
            if (refresh) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Passing true makes onResults skip redrawing when the response matches
                        // the previous one.
                        LoadTodayData(true);

                        if (count < 3) {
                            rHandler.postDelayed(this, 3000);
                        }

                        count++;
                    }
                };
                rHandler.postDelayed(runnable, 3000);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initChart(view);
        LoadTodayData();
    }
    private void initView(View view) {
        uvLinearlayout = (LinearLayout) view.findViewById(R.id.uv_root);

        moreInfo = (Button) view.findViewById(R.id.btn_moreinfo_uv);
        btn_measurenow = (Button) view.findViewById(R.id.btn_measurenow_uv);
        btn_share = (Button) view.findViewById(R.id.btn_share_uv);

        imgLeftarrow = (ImageButton) view.findViewById(R.id.img_leftarrow_uv);
        imgRightarrow = (ImageButton) view.findViewById(R.id.img_rightarrow_uv);
        txtdateTimeSeletion = (TextView) view.findViewById(R.id.txt_date_time_uv);
        datepickerImg = (ImageView) view.findViewById(R.id.uv_datepicker);

        moreInfo.setOnClickListener(this);
        btn_measurenow.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        imgLeftarrow.setOnClickListener(this);
        imgRightarrow.setOnClickListener(this);
        datepickerImg.setOnClickListener(this);

        txt_lastValue = (TextView) view.findViewById(R.id.txt_lastValue_uv);
        txt_tips_value = (TextView) view.findViewById(R.id.txt_tips_value_uv);

    }
    private void initDatePicker() {
        // The initial 1990 date is replaced at once by today's date below.
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.report_datepicker,this, 1990, 1, 1);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_moreinfo_uv:
                ((NewReportActivity) getActivity()).goTOMoreinfo(getActivity(), 9);
                break;
            case R.id.btn_measurenow_uv:
                // Measuring is only started when GlobalData reports a connected device; otherwise
                // the tap does nothing.
                if (GlobalData.status_Connected) {
                    ((NewReportActivity) getActivity()).startUVMeasure();
                    ((NewReportActivity) getActivity()).goToMeasureNow(getActivity(),6);
                }
                break;
            case R.id.btn_share_uv:
                ((NewReportActivity) getActivity()).sharePicture(uvLinearlayout, getActivity());
                break;
            case R.id.img_leftarrow_uv:
                incrementOrDecrement(false);
                break;
            case R.id.img_rightarrow_uv:
                Date selectedDate = new Date(currentstartSelection);
                Date todayDate = new Date();
                // Moves forward only when the host's day comparator returns 1 for (today,
                // selected), so the chart never steps past today.
                if (((NewReportActivity)getActivity()).byDayComparator().compare(todayDate, selectedDate)==1) {
                    incrementOrDecrement(true);
                } else {
                    Toast.makeText(getActivity(),"You cannot select future DATE",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.uv_datepicker:
                datePickerDialog.show();
                break;
        }
    }

    private void initChart(View view){

        mChart = (LineChart) view.findViewById(R.id.uv_chart);
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        // no description text
        mChart.getDescription().setEnabled(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);
        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setExtraRightOffset(40.0f);
        mChart.setPinchZoom(true);

        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        // Set the marker to the chart
        mv.setChartView(mChart);
        mChart.setMarker(mv);

        xAxis = mChart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setCenterAxisLabels(true);

        leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setAxisMinimum(0f);

        mChart.getAxisRight().setEnabled(false);
        mChart.getXAxis().setValueFormatter(new XaxisFormatter());
        mChart.setNoDataText(getString(R.string.loading_data));

    }
    /**
     * Builds 24 entries at x = 0..23 with random values in [3, maxValue + 3), since Math.random()
     * is in [0, 1).
     */
    private void xAxisHours(float maxValue){
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            float val = (float) (Math.random() * maxValue) + 3.f;
            values.add(new Entry(i, val, getResources().getDrawable(R.drawable.star)));
        }
        loadHourChart(values);
    }

    private void xAxisDate(ArrayList<Entry> uvValues){
        // This guard keeps loadHourChart, which reads element 0, from receiving an empty list;
        // with no data the chart is cleared and shows the no-data text.
        if(uvValues != null && uvValues.size() > 0){
            loadHourChart(uvValues);
        }else{
            mChart.setNoDataText(getString(R.string.no_data_for_date));
            mChart.clear();
        }
    }
    /**
     * Expects a non-empty list sorted by x. The entries are changed in place, and the first x plus
     * xBase becomes the offset handed to XaxisFormatter. For example, x values 1000, 1600 and 4600
     * become 0, 600 and 3600, with offset 1000.
     */
    private void loadHourChart(ArrayList<Entry> tempValues) {

        // x values are shifted so that the first entry sits at zero
        float value = tempValues.get(0).getX();
        ArrayList<Entry> values = new ArrayList<>();

        for(int i=0;i<tempValues.size();i++){
            Entry current = tempValues.get(i);
            current.setX(current.getX() - value);
            tempValues.set(i, current);
        }

        if(tempValues.size() == 1) {
            // x values are in seconds, so a lone point gets a fixed window of one hour on each
            // side instead of a zero-width axis.
            mChart.getXAxis().setAxisMinimum(tempValues.get(0).getX() - (60 * 60));
            mChart.getXAxis().setAxisMaximum(tempValues.get(0).getX() + (60 * 60));
        }else {
            // With two or more points the axis range is left to the chart to compute from the
            // data.
            mChart.getXAxis().resetAxisMinimum();
            mChart.getXAxis().resetAxisMaximum();
        }
        LineDataSet set1;
        set1 = new LineDataSet(tempValues, "UV");
        set1.setValues(tempValues);

        set1.setDrawIcons(false);

        // draw dashed line around the selected line
        set1.enableDashedLine(10f, 5f, 0f);

        // black lines and points
        set1.setColor(Color.BLACK);
        set1.setCircleColor(Color.BLACK);

        // line thickness and point size
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);

        // draw points as solid circles
        set1.setDrawCircleHole(false);

        // text size of values
        set1.setValueTextSize(9f);
        set1.setDrawValues(false);
        // indicates the selected point
        set1.enableDashedHighlightLine(10f, 5f, 0f);

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        // create a data object with the data set
        LineData data = new LineData(set1);

        // set data
        mChart.setData(data);
        mChart.notifyDataSetChanged();
        mChart.invalidate();
        // The formatter receives the absolute timestamp of shifted x = 0, widened to double so
        // that adding xBase keeps the large value exact.
        mChart.getXAxis().setValueFormatter(new XaxisFormatter(xBase + (double) value));
    }

    @Override
    public void onDateSet(DatePicker datePicker, int selectedyear, int selectedmonth, int selectedday) {

        Log.i("DATEPICKER", selectedyear+" "+selectedmonth+" "+selectedday);
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance keeps the current milliseconds, so the picked day starts a fraction
        // of a second after midnight; today always passes the check below, tomorrow never does.
        calendar.set(selectedyear, selectedmonth, selectedday, 00, 00, 00);
        Date selectedDate = calendar.getTime();

        if(selectedDate.getTime() > new Date().getTime()){
            UIToastUtil.setMRLongToast(getActivity(), getString(R.string.selected_date_not_allowed));
            return;
        }
        // Both the millisecond field and the label are updated, because loads read the label, not
        // this field.
        currentstartSelection = selectedDate.getTime();
        setEndDateStr(selectedDate);
        incrementDecrementdata();
    }

    private void LoadTodayData(){
        LoadTodayData(false);
    }

    private void LoadTodayData(boolean showProgressBar ){
        loadSelectedData(showProgressBar, selectedStartDate(), selectedEndDate());
    }

    private long setStartTodayDate(){
        Calendar todayStartMorning = Calendar.getInstance();
        todayStartMorning.setTime(new Date());
        todayStartMorning.set(Calendar.MILLISECOND, 00);
        todayStartMorning.set(Calendar.SECOND, 00);
        todayStartMorning.set(Calendar.MINUTE, 00);
        todayStartMorning.set(Calendar.HOUR_OF_DAY, 00);

        return todayStartMorning.getTimeInMillis();
    }
    /**
     * Only hour, minute and second are set, so the result carries the current milliseconds, e.g.
     * 23:59:59 plus whatever millisecond the call ran at.
     */
    private long setEndTodayDate(){
        Calendar todayStartMorning = Calendar.getInstance();
        todayStartMorning.setTime(new Date());
        todayStartMorning.set(Calendar.SECOND, 59);
        todayStartMorning.set(Calendar.MINUTE, 59);
        todayStartMorning.set(Calendar.HOUR_OF_DAY, 23);

        return todayStartMorning.getTimeInMillis();

    }

    /**
     * The label is the source of truth for the request range; selectedStartDate and
     * selectedEndDate parse it back with the same pattern and default locale, so formatting and
     * parsing must stay in sync.
     */
    private void setEndDateStr(Date selectedDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd MMM yyyy", Locale.getDefault());
        String dateStr = sdf.format(selectedDate);
        txtdateTimeSeletion.setText(dateStr);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        // Keeps the date picker opening on the day currently shown.
        datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    }
    private long selectedStartDate() {
        String dateStr = txtdateTimeSeletion.getText().toString();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        java.util.Calendar todayStartMorning = Calendar.getInstance();
        try {
            // A parse failure is only logged and the calendar keeps the current instant, so the
            // range then starts now instead of at midnight.
            Date date = format.parse(dateStr);
            todayStartMorning.setTime(date);
            todayStartMorning.set(Calendar.MILLISECOND, 00);
            todayStartMorning.set(Calendar.SECOND, 00);
            todayStartMorning.set(Calendar.MINUTE, 00);
            todayStartMorning.set(Calendar.HOUR_OF_DAY, 00);
        } catch (ParseException ex) {
            Log.d("selectedStartDate", ex.getMessage());
        }

        return todayStartMorning.getTimeInMillis();
    }

    private long selectedEndDate(){
        String dateStr = txtdateTimeSeletion.getText().toString();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        java.util.Calendar todayStartMorning = Calendar.getInstance();
        try {
            // Parsing "dd MMM yyyy" yields midnight with zero milliseconds, so the end becomes
            // exactly 23:59:59.000 of the same day.
            Date date = format.parse(dateStr);
            todayStartMorning.setTime(date);
            todayStartMorning.set(Calendar.SECOND, 59);
            todayStartMorning.set(Calendar.MINUTE, 59);
            todayStartMorning.set(Calendar.HOUR_OF_DAY, 23);
        } catch (ParseException ex) {
            Log.d("selectedStartDate", ex.getMessage());
        }

        return todayStartMorning.getTimeInMillis();

    }

    /**
     * The calendar round trip leaves currentstartSelection unchanged; the load itself uses the
     * label's day with the refresh flag off, so the result is always redrawn.
     */
    private void incrementDecrementdata(){
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setTime(currentstartSelection);
        calendar.setTime(date);
        currentstartSelection = calendar.getTimeInMillis();
        loadSelectedData(false, selectedStartDate(), selectedEndDate());
    }
    private void incrementOrDecrement(boolean increment) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setTime(currentstartSelection);
        calendar.setTime(date);

        if(increment) {
            // Adding to DAY_OF_MONTH rolls over month and year, e.g. the last day of a month plus
            // one becomes the first day of the next.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        else {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Normalizing to midnight keeps later arrow presses aligned to whole days regardless of
        // the time stored before.
        calendar.set(Calendar.HOUR_OF_DAY,00);
        calendar.set(Calendar.MINUTE,00);
        calendar.set(Calendar.SECOND,00);
        calendar.set(Calendar.MILLISECOND,00);
        currentstartSelection = calendar.getTimeInMillis();
        setEndDateStr(calendar.getTime());
        incrementDecrementdata();
    }

    private void loadSelectedData(final boolean showProgressDailog, long utc1, long utc2) {

        final HttpTask task = new HttpTask(HttpUrlRequest.getInstance().getUVUri(), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse response) {
                // Error responses are dropped silently, leaving the chart and labels as they were.
                if(response.hasError()){
                    return;
                }

                // skip redrawing when an auto-refresh returns the same data
                if (showProgressDailog && !TextUtils.isEmpty(last_response) && last_response.equals(response.response())) {
                    return;
                }

                // Recorded before the isAdded check, so a response arriving after detach still
                // counts as the last one seen.
                last_response = response.response();

                // Prevents touching views and resources once the fragment is no longer attached to
                // its activity.
                if (!isAdded()){
                    return;
                }

                uvJson = response.response();
                Log.d("HR-Response", uvJson);
                showData(uvJson);
            }
        });

        task.add(HttpUrlRequest.getInstance().getUVOxygenMap(utc1,false,utc2));
        task.exec();

    }

    private void showData(String response){
        // Entries built before a parsing exception are still passed to xAxisDate below, and the
        // sort is skipped if the exception comes before it.
        double tempValue = 0;
        long tempStamp = 0;
        long tempTime = 0;
        ArrayList<Entry> uvValues = new ArrayList<>();

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObj = JSONHelper.json(response);
                // Defaults to -1 when "success" is missing; -1 and 2 both leave the list empty,
                // which clears the chart.
                status = JSONHelper.getInt(jsonObj, "success", -1);
                if(status == -1 || status == 2){
                }else {
                    JSONObject summaryObj = JSONHelper.json(response, "summaryObj");
                    uvMeasureValue = JSONHelper.getString(summaryObj, "measureValue","--");
                    upMeasuredate = DateUtils.date(JSONHelper.getLong(summaryObj, "measureTimestamp", -1));
                    JSONArray infoObj = jsonObj.getJSONArray("info");
                    for (int i = 0; i < infoObj.length(); i++) {
                        JSONObject item = infoObj.getJSONObject(i);
                        tempValue = JSONHelper.getDouble(item, "value");
                        tempStamp = JSONHelper.getLong(item, "measureTimestamp", -1);
                        // Converting seconds to milliseconds and back returns the same number, so
                        // measureTimestamp is used as seconds.
                        tempTime = TimeUnit.MILLISECONDS.toSeconds(tempStamp * 1000);
                        if (i == 0) {
                            // The first item, not the earliest, sets the base, so other x values
                            // may be negative until sorting and the shift in loadHourChart.
                            xBase = tempTime;
                        }
                        uvValues.add(new Entry(tempTime - xBase, (float) tempValue));
                    }
                    // Sorting is needed because the chart expects ascending x. Timestamps 5000,
                    // 2000 and 8000 give x 0, -3000 and 3000 with xBase 5000; after sorting,
                    // loadHourChart shifts them to 0, 3000 and 6000 and uses offset 5000 + (-3000)
                    // = 2000, the earliest timestamp.
                    Collections.sort(uvValues, new EntryXComparator());
                }
            } catch (Exception ex) {
                LoggingManager.getInstance().log("showData-UV " + ex.getMessage());
            }
        }
        xAxisDate(uvValues);
        mChart.animateX(2500);
        // The toast branch can only run when response is null, since any status of 2 fails the
        // inner check.
        if(response != null && status != 2) {
            txt_lastValue.setText(uvMeasureValue);
        }else {
            if (status != 2 && getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_getDatafail), Toast.LENGTH_LONG).show();
            }
        }

        // Clears the first-run flag after the first displayed response.
        if(PrefUtils.getBoolean(getActivity(),"firstTimeRun",true)){
            PrefUtils.setBoolean(getActivity(),"firstTimeRun",false);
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
        if(lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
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

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView () {
        // Removing all callbacks stops a pending auto-refresh from loading data and touching the
        // chart after its view is gone.
        rHandler.removeCallbacksAndMessages(null);
        super.onDestroyView ();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
