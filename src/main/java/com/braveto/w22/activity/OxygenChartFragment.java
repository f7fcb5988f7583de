/*
 * Shows one day of readings from a server as a line chart with a fixed 80 to 100 y-axis, plus
 * last, minimum and maximum summary values. The selected day is kept as text in the date label.
 * The arrow buttons or the date picker set it, and it is parsed back to get the end of the day.
 * Each change calls loadSelectedData, which sends a request through PHPHttpTask; its callback
 * ihttp passes the JSON to showData, which builds entries with small relative x values that
 * loadHourChart draws. An optional handler loop and an app-wide flag checked in onResume reload
 * today's data, skipping responses identical to the previous one.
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
 * Registers itself as listener for chart gestures, value selection, view clicks and the date
 * picker, so every user action arrives in one of the methods below.
 */
public class OxygenChartFragment extends Fragment implements OnChartGestureListener,
        OnChartValueSelectedListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private LineChart mChart;
    private LinearLayout oxygenLinearlayout;
    private Button moreInfo,btn_share,btn_measurenow;
    private ImageButton imgLeftarrow,imgRightarrow;
    /* The oxygen range maximum percentage*/
    static final int OX_MAX = 100;
    /* The oxygen range minimum percentage*/
    static final int OX_MIN = 80;
    private YAxis leftAxis;
    private XAxis xAxis;
    private Vector<Long> dateVectorList;
    private Vector<Float> BrVectorList;
    private TextView txtdateTimeSeletion;
    private ImageView datepickerImg;
    private DatePickerDialog datePickerDialog;
    private AppCompatImageView img_pinch,img_pinch_small;
    private Handler rHandler;


    /**
     * Start of the selected day in milliseconds. It begins as the current moment, and
     * incrementOrDecrement moves it to midnight. The right-arrow check reads it, while request end
     * times come from the date label instead.
     */
    private long currentstartSelection = new Date().getTime();


    private String upMeasuredate = "";
    private double upBrData = -1;
    private TextView txt_lastValue,minOxyValue,maxOxyValue;
    private TextView txt_tips_value;
    /**
     * Summary texts, each "--" until a response supplies them; showData writes them into the three
     * summary labels.
     */
    private String oxygenValue = "--", minoxygenValue = "--", maxoxygenValue = "--";
    private String OxygenJsonStr;
    /**
     * Read from the "refresh" argument; when true, setAutoRefresh starts the polling loop.
     */
    private boolean refresh;
    // Timestamp subtracted from x values before they are stored as floats.
    private long xBase;
    /**
     * Number of auto-refresh runs so far; the loop reposts itself only while this is below 3, so
     * it runs four times in all.
     */
    int count;

    /**
     * Callback for every request from loadSelectedData. It reads the shared fields ignore and
     * last_response, so the ignore flag of the most recent request applies to whichever response
     * arrives next.
     */
    HttpTask.IHTTP ihttp = new HttpTask.IHTTP() {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onResults(HttpServerResponse res) {
            if (res.hasError()) {
                return;
            }
            // With ignore set, a response identical to the previous one is dropped, so polling
            // redraws and replays the chart animation only when the data changed.
            if (ignore && !TextUtils.isEmpty(last_response) && last_response.equals(res.response())) {
                return;
            }

            // Stored before the isAdded check, so a response that arrives while detached still
            // counts as the last one and an identical later poll is skipped.
            last_response = res.response();

            // Drawing is skipped when detached, because showData needs the activity for strings
            // and drawables.
            if(!isAdded()){
                return;
            }
            OxygenJsonStr = res.response();
            Log.d("BR-Response", OxygenJsonStr);
            showData(OxygenJsonStr);
        }
    };

    private String last_response;
    private boolean ignore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null){
            args.getString("data");
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so no layout params from the container are applied to the root
        // view.
        View rootView = inflater.inflate(R.layout.fragment_oxygenchart,null,false);

        // The order matters: setEndDateStr writes into the label from initView and the dialog from
        // initDatePicker, and the label must hold today before onViewCreated loads data, because
        // the request end time is parsed from it.
        setAutoRefresh();
        initView(rootView);
        initDatePicker();
        Date current = new Date();
        setEndDateStr(current);

        return rootView;
    }

    /**
     * Polls only when the "refresh" argument is true. The first run comes 3 s after creation, then
     * another every 3 s, so runs land at about 3, 6, 9 and 12 s.
     */
    private void setAutoRefresh(){
        rHandler = new Handler();
        Bundle args = getArguments();
        if(args!=null){
            refresh = args.getBoolean("refresh");
            if(refresh){
                rHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // selectedEndDate is 23:59:59 of the labeled day, so this holds while
                        // today is shown and fails for any earlier day the user moved to; ignore
                        // is true so unchanged responses are dropped.
                        if(selectedEndDate() >= setStartTodayDate())
                            LoadTodayData(true);
                        // Trace: count 0, 1 and 2 each repost, and at count 3 the loop stops after
                        // its fourth run.
                        if(count<3){
                            rHandler.postDelayed(this, 3000);
                        }
                        count++;
                    }
                }, 3000);
            }

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chart is configured before the first load because showData and loadHourChart write
        // into mChart.
        initChart(view);
        LoadTodayData();
    }

    private void initView(View view) {
        oxygenLinearlayout = (LinearLayout) view.findViewById(R.id.oxygen_linearlayout);
        moreInfo = (Button) view.findViewById(R.id.btn_moreinfo_oxygen);
        btn_measurenow = (Button) view.findViewById(R.id.btn_measurenow_oxygen);
        btn_share = (Button) view.findViewById(R.id.btn_share_oxygen);
        imgLeftarrow = (ImageButton) view.findViewById(R.id.img_leftarrow_oxygen);
        imgRightarrow = (ImageButton) view.findViewById(R.id.img_rightarrow_oxygen);
        txtdateTimeSeletion = (TextView) view.findViewById(R.id.txt_date_time_oxygen);
        datepickerImg = (ImageView) view.findViewById(R.id.oxygen_datepicker);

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

        txt_lastValue = (TextView) view.findViewById(R.id.txt_lastValue_oxygen);
        txt_tips_value = (TextView) view.findViewById(R.id.txt_tips_value);
        minOxyValue = (TextView) view.findViewById(R.id.txt_minimum_Value_oxygen);
        maxOxyValue = (TextView) view.findViewById(R.id.txt_maximum_value_oxygen);
    }

    private void initDatePicker(){
        // The 1990 start date is replaced at once by today; Calendar.MONTH is zero-based, which is
        // what DatePickerDialog expects.
        datePickerDialog =  new DatePickerDialog(getActivity(), R.style.report_datepicker,this,1990,1,1);
        Calendar current = Calendar.getInstance();
        current.setTime(new Date());
        datePickerDialog.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DATE));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_moreinfo_oxygen:
                ((NewReportActivity) getActivity()).goTOMoreinfo(getActivity(),8);
                break;
            // Does nothing when no device is connected; when connected but isLxPlus is false it
            // only shows a toast.
            case R.id.btn_measurenow_oxygen:
                if(GlobalData.status_Connected){
                    if(GlobalData.isLxPlus){
                        ((NewReportActivity) getActivity()).startOxygenMeasure();
                        ((NewReportActivity) getActivity()).goToMeasureNow(getActivity(),7);
                    }else{
                        UIToastUtil.setToast(getActivity(),getResources().getString(R.string.pls_connect_lx_plus));
                    }
                }
                break;
            case R.id.btn_share_oxygen:
                ((NewReportActivity) getActivity()).sharePicture(oxygenLinearlayout,getActivity());
                break;
            // Moving back one day has no lower bound.
            case R.id.img_leftarrow_oxygen:
                incrementOrDecrement(false);
                break;
            case R.id.img_rightarrow_oxygen:
                Date startDate_ = new Date(currentstartSelection);
                Date current = new Date();
                // Moves forward only when the activity's day comparator returns 1 for now against
                // the selected day; any other result shows the toast instead.
                if(((NewReportActivity) getActivity()).byDayComparator().compare(current,startDate_)==1){
                    incrementOrDecrement(true);
                }else{
                    Toast.makeText(getActivity(), "You cannot select future DATE", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.oxygen_datepicker:
                datePickerDialog.show();
                break;
            // Both pinch hints set the shared GlobalData.isPinchVisible flag and then let the
            // activity update the hint image.
            case R.id.img_pinch:
                GlobalData.isPinchVisible = false;
                ((NewReportActivity) getActivity()).setImageVisiblity(img_pinch);
                break;
            case R.id.img_pinch_small:
                GlobalData.isPinchVisible = true;
                ((NewReportActivity) getActivity()).setImageVisiblity(img_pinch);
                break;
        }
    }


    private void initChart(View view) {
        mChart = (LineChart) view.findViewById(R.id.oxygen_chart);

        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);

        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setExtraRightOffset(40f);
        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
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
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        mChart.getAxisRight().setEnabled(false);

        // Shown until the first data arrives; xAxisDate replaces it with the no-data text when a
        // day has no readings.
        mChart.setNoDataText(getString(R.string.loading_data));

        // Placeholder formatter; loadHourChart replaces it with one built from the base timestamp
        // of the shown data.
        mChart.getXAxis().setValueFormatter(new XaxisFormatter());

    }


    private void xAxisDate(ArrayList<Entry> dateVectorList) {

        // An empty day clears the chart so the previous day's line is not left on screen.
        if (dateVectorList == null || dateVectorList.size() <= 0) {
            mChart.setNoDataText(getActivity().getString(R.string.no_data_for_date));
            mChart.clear();
        } else {
            loadHourChart(dateVectorList);
        }
    }


    private void loadHourChart(ArrayList<Entry> entries) {

        // Entries arrive sorted by x, so the first holds the smallest offset; it is negative when
        // the response did not list the earliest reading first.
        float axisMin = entries.get(0).getX();
         /*HOUR CHART XAXIS FORMATTER START*/
        ArrayList<Entry> xAxis=new ArrayList<>();
        // shift entries so that the first one starts at zero
        for(int i=0;i<entries.size();i++) {
            Entry entry = entries.get(i);
            // Example: readings at 1000, 1600 and 400 s in that order give xBase 1000 and offsets
            // 0, 600 and -600. After sorting, axisMin is -600, the shifted values are 0, 600 and
            // 1200, and the formatter base xBase + axisMin is 400, the earliest reading.
            entry.setX(entry.getX() - axisMin);
            entries.set(i, entry);
        }
        // A single point has no span for the axis to fit, so 3600 units, one hour of the
        // second-based x values, are added on each side. With more points, bounds fixed by an
        // earlier single-point day must be reset or they would stay.
        if(entries.size()==1) {
            mChart.getXAxis().setAxisMinimum(entries.get(0).getX() - (1*60*60));
            mChart.getXAxis().setAxisMaximum(entries.get(0).getX()+ (1*60*60));
        }else{
            mChart.getXAxis().resetAxisMinimum();
            mChart.getXAxis().resetAxisMaximum();
        }

        LineDataSet set1;

        // create a dataset and give it a type
        set1 = new LineDataSet(entries, "Oxygen");
        set1.setValues(entries);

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
        // Below API 18 a solid white fill is used instead of the gradient drawable.
        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_red);

            set1.setFillDrawable(drawable);
        } else {
            set1.setFillColor(Color.WHITE);
        }
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        // create a data object with the data sets
        LineData data = new LineData(set1);
        mChart.setData(data);

        YAxis yaxix = mChart.getAxisLeft();
        // The y range is fixed to OX_MIN..OX_MAX, so readings outside 80 to 100 lie beyond the
        // visible axis range.
        yaxix.setAxisMinimum(OX_MIN);
        yaxix.setAxisMaximum(OX_MAX);

        // notifyDataSetChanged recalculates axis bounds from the new data before invalidate
        // redraws.
        mChart.notifyDataSetChanged();
        mChart.invalidate();

        // The formatter gets the absolute timestamp of x = 0 so labels can add it back to each
        // relative x. It is set after invalidate and takes effect on the next draw, such as the
        // animation showData starts right after.
        mChart.getXAxis().setValueFormatter(new XaxisFormatter(xBase + (double) axisMin));

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Log.i("DATEPICKER",year+" "+month+" "+dayOfMonth);
        Calendar selected = Calendar.getInstance();
        // Midnight of the chosen day; month is zero-based as Calendar expects, and the millisecond
        // field keeps its current value because set does not clear it.
        selected.set(year,month,dayOfMonth,0,0,0);
        Date start = selected.getTime();


        // Only a day after today is rejected, since today's midnight is never later than now.
        if (start.getTime() > ((new Date()).getTime())) {
            UIToastUtil.setMRLongToast(getActivity(),getString(R.string.selected_date_not_allowed));
            return;
        } else {
            // The label must be updated before incrementDecrementdata loads, because the request
            // end time is parsed from it.
            currentstartSelection = start.getTime();
            setEndDateStr(start);
            incrementDecrementdata();
        }
    }

    /**
     * Loads without ignoring repeated responses, so the first load always draws.
     */
    private void LoadTodayData(){
        LoadTodayData(false);
    }

    /**
     * The range runs from today's midnight to the end of the day shown in the label; while the
     * label shows today this covers the whole of today.
     */
    private void LoadTodayData(boolean ignore){
        loadSelectedData(ignore, setStartTodayDate(), selectedEndDate());
    }


    /**
     * Returns midnight of the current day in local time, in milliseconds; no field is changed.
     */
    private long setStartTodayDate() {
        Calendar date = Calendar.getInstance();
        date.setTime(new Date());
        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.SECOND, 00);
        date.set(Calendar.MINUTE, 00);
        date.set(Calendar.HOUR_OF_DAY, 00);

        return date.getTimeInMillis();
    }

    private long setEndTodayDate() {
        Calendar date = Calendar.getInstance();
        date.setTime(new Date());
        date.set(Calendar.SECOND, 59);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.HOUR_OF_DAY, 23);

        return date.getTimeInMillis();
    }


    /**
     * Writes the day as "dd MMM yyyy" in the default locale. selectedEndDate parses this text, so
     * both must keep the same pattern and locale. The picker is also moved to this day so it opens
     * there next time.
     */
    private void setEndDateStr(Date start) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String startdate = sdf.format(start);
        txtdateTimeSeletion.setText(startdate);

        Calendar date = Calendar.getInstance();
        date.setTime(start);
        datePickerDialog.updateDate(date.get(Calendar.YEAR),date.get(Calendar.MONTH),date.get(Calendar.DATE));
    }

    /**
     * Parses the label and sets 23:59:59. The parsed date has zero milliseconds, so the result is
     * 23:59:59.000. If parsing fails, the catch only logs and the current moment is returned.
     */
    private long selectedEndDate() {
        String startTime = txtdateTimeSeletion.getText().toString();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Calendar endDate = Calendar.getInstance();
        try {
            String dateString = startTime;
            Date date = formatter.parse(dateString);
            endDate.setTime(date);
            endDate.set(Calendar.SECOND, 59);
            endDate.set(Calendar.MINUTE, 59);
            endDate.set(Calendar.HOUR_OF_DAY, 23);
        } catch (ParseException e) {
            Log.d("selectedStartDate", e.getMessage());
        }
        return endDate.getTimeInMillis();
    }

    /**
     * Passes the same instant through Date and Calendar, leaving currentstartSelection unchanged.
     * It then requests data from that instant to the end of the labeled day, with ignore false.
     */
    private void incrementDecrementdata() {
        Calendar startDate = Calendar.getInstance();
        Date start = new Date();
        start.setTime(currentstartSelection);
        startDate.setTime(start);
        currentstartSelection = startDate.getTimeInMillis();
        loadSelectedData(false, currentstartSelection, selectedEndDate());
    }

    /**
     * Steps one calendar day and snaps to midnight; Calendar.add handles month and year rollover,
     * e.g. 1 March minus one day gives the last day of February.
     */
    private void incrementOrDecrement(boolean isPlus) {
        Calendar startDate = Calendar.getInstance();
        Date start = new Date();
        start.setTime(currentstartSelection);
        startDate.setTime(start);
        if (isPlus){
            startDate.add(Calendar.DATE, 1);
        } else {
            startDate.add(Calendar.DATE, -1);
        }
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        currentstartSelection = startDate.getTimeInMillis();
        // Label first, then load, because incrementDecrementdata reads the end time from the
        // label.
        setEndDateStr(startDate.getTime());
        incrementDecrementdata();
    }

    private long selectedStartDate() {
        String startTime = txtdateTimeSeletion.getText().toString();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Calendar startdate = Calendar.getInstance();
        try {
            String stDt = startTime;
            Date date = formatter.parse(stDt);
            startdate.setTime(date);
            startdate.set(Calendar.MILLISECOND, 0);
            startdate.set(Calendar.SECOND, 00);
            startdate.set(Calendar.MINUTE, 00);
            startdate.set(Calendar.HOUR_OF_DAY, 00);
        } catch (ParseException e) {
            Log.d("selectedStartDate", e.getMessage());
        }
        return startdate.getTimeInMillis();
    }


    /**
     * A start of zero or less with the fragment attached clears the chart and summary instead of
     * requesting. When detached, the request is still sent and ihttp drops the result.
     */
    private void loadSelectedData(boolean ignore,long start,long end){
        if((start<=0) && (isAdded())){
            showData(null);
            return;
        }

        HttpTask httpTask;
        // Stored in the shared field that ihttp reads, so it governs how the next arriving
        // response is compared.
        this.ignore = ignore;
        // apiType is always "php", so the PHPHttpTask branch is taken on every call.
        String apiType = "php";
        if ("php".equals(apiType)) {
            String url = HttpUtil.getPHPUrlWithAction("");
            httpTask = new PHPHttpTask(getActivity(), url,ihttp );
        } else {
            String url = HttpUrlRequest.getInstance().getOxygenUri();
            httpTask = new HttpTask(url, ihttp);
        }

        if ("php".equals(apiType)) {
            httpTask.add(HttpUrlRequest.getInstance().getUVOxygenMap(start,false,end));
        } else {
            httpTask.add(HttpUrlRequest.getInstance().getUVOxygenMap(start,false,end));
        }
        httpTask.exec();
    }



    /**
     * A null or empty response leaves entries empty, so the chart shows the no-data text.
     */
    private void showData(String response){

        ArrayList<Entry> entries = new ArrayList<>();
        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject obj = JSONHelper.json(response);
                // summaryObj supplies the last, minimum and maximum values; a missing key falls
                // back to "--" through the defaults passed here.
                final JSONObject summery_obj = JSONHelper.json(response, "summaryObj");

                long measureTime = JSONHelper.getLong(summery_obj, "measureTimestamp", -1);
                upMeasuredate = DateUtils.date(measureTime);
                oxygenValue = JSONHelper.getString(summery_obj, "measureValue", "--");
                minoxygenValue = JSONHelper.getString(summery_obj, "minValue", "--");
                maxoxygenValue = JSONHelper.getString(summery_obj, "maxValue", "--");

                JSONArray info = obj.getJSONArray("info");
                int sizeNew = info.length();
                for (int index = 0; index < info.length(); index++) {
                    JSONObject jsonObject = info.getJSONObject(index);

                    long measureDate = JSONHelper.getLong(jsonObject, "measureTimestamp", -1);
                    double value = JSONHelper.getDouble(jsonObject, "data_value");
                    if (index == 0) {
                        // measureDate*1000 converted back to seconds equals measureDate, so x
                        // values are in the server's timestamp units. The first listed reading
                        // becomes the base, so float x values hold small offsets instead of large
                        // epoch values that float cannot hold to the second.
                        xBase = TimeUnit.MILLISECONDS.toSeconds(measureDate*1000);
                    }
                    entries.add(new Entry(TimeUnit.MILLISECONDS.toSeconds(measureDate*1000) - xBase, (float) value));
                }
                // Sorting is needed because the chart expects ascending x order and loadHourChart
                // takes the first entry as the minimum.
                Collections.sort(entries, new EntryXComparator());
            } catch (Exception e) {
                // A parse failure resets only the last value; entries added before it are still
                // drawn, and minimum and maximum keep whatever they already held.
                Log.e("Oxygen-showData", e.getMessage());
                oxygenValue = "--";
            }
        }

        xAxisDate(entries);
        // Replays a 2.5 s left-to-right animation on every call, including when the chart was just
        // cleared.
        mChart.animateX(2500);

        // Only a null response, as from loadSelectedData's start check, resets all three summary
        // labels to "--".
        if(response!=null){
            txt_lastValue.setText(oxygenValue);
            minOxyValue.setText(minoxygenValue);
            maxOxyValue.setText(maxoxygenValue);
        }else{
            txt_lastValue.setText("--");
            minOxyValue.setText("--");
            maxOxyValue.setText("--");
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

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Only logs the selection and the visible and total axis ranges; the marker view set in
        // initChart shows the value to the user.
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
        // refresh_report is an app-wide flag, cleared first so a later resume does not reload
        // again. The reload is posted so it runs after onResume returns, and it passes ignore true
        // so an unchanged response is not redrawn.
        if (MyApplication.getInstance().refresh_report) {
            MyApplication.getInstance().refresh_report = false;
            rHandler.post(new Runnable() {
                @Override
                public void run() {
                    LoadTodayData(true);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Removes every pending runnable, stopping the polling loop and any posted resume reload,
        // which would otherwise call into the chart and labels of a destroyed view.
        rHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
