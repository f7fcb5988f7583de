/*
 * Shows one day's mood and energy as two half-ring pie charts, with arrows and a date picker to
 * move between days. After the views, charts, date label and picker are set up, today's data is
 * loaded, and day changes reload through the same getData path. getData starts a background thread
 * that calls two server endpoints and stores both JSON replies under a lock, then posts message
 * 1001, 1002 or 1003 to a handler. The handler's messages either parse and draw the charts through
 * upDateUi or clear them through setEmtyGraph. Parsing reduces each hourly record to a level of
 * 25, 50 or 75 and averages them, then sets shared flag fields that later choose the slice colors,
 * so the value step must run before the color step. An optional "refresh" argument reloads today
 * four times at 3-second intervals.
 */
package com.braveto.w22.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click and date-set listener, so one onClick switch serves every button
 * and onDateSet receives the picker result.
 */
public class MESemiPieChartFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Counts auto-refresh runs; the runnable posts itself again only while this is below 3.
     */
    int count;
    /**
     * The mood and fatigue replies from the latest fetch; written on the worker thread and read in
     * upDateUi, always as a pair under the fragment's lock.
     */
    private String hrvDayJsonMood;
    private String hrvDayJsonFatigue;
    /**
     * Mood reply of the previous fetch, compared on auto refresh to skip redrawing unchanged data.
     */
    private String last_response;
    private PieChart mChart1, mChart2;

    /**
     * Color arrays are applied in slice order; the three-color sets serve charts with three
     * labeled slices, and the two-entry *B arrays pair the value slice's color with #058095 for
     * the remainder slice.
     */
    public static final int[] MALC_COLORS = {rgb("#e74c3c"), rgb("#f1c40f"), rgb("#2ecc71")};
    public static final int[] MAL_COLORS = {rgb("#e74c3c"), rgb("#f1c40f")};
    public static final int[] MAC_COLORS = {rgb("#e74c3c"), rgb("#2ecc71")};
    public static final int[] MLC_COLORS = {rgb("#f1c40f"), rgb("#2ecc71")};
    public static final int[] MA_COLOR = {rgb("#e74c3c")};
    public static final int[] ML_COLOR = {rgb("#FFF500")};
    public static final int[] MC_COLOR = {rgb("#2ecc71")};
    public static final int[] MAB_COLOR = {rgb("#e74c3c"), rgb("#058095")};
    public static final int[] MLB_COLOR = {rgb("#FFF500"), rgb("#058095")};
    public static final int[] MCB_COLOR = {rgb("#2ecc71"), rgb("#058095")};
    public static final int[] MB_COLOR = {rgb("#058095")};


    /**
     * Mood flags set by setMoodValues or setMoodEnergyGraph and read by setMoodPieChartData to
     * pick colors and by setNewMoodEnergyGraph to compute isEmpty.
     */
    private boolean isMAnxious = false;
    private boolean isMoodFull = false;
    private boolean isEnergyFull = false;
    /**
     * One field shared by both charts; setPieDataSet reads it to decide whether slice values are
     * drawn.
     */
    private boolean isEmpty = false;
    private boolean isMLow = false;
    private boolean isMCalm = false;

    /**
     * Energy counterparts of the mood flags, read by setEnergyPieChartData.
     */
    private boolean isFVeryTired = false;
    private boolean isFLowEnergetic = false;
    private boolean isFEnergetic = false;


    private LinearLayout meLinearlayout;
    private TextView textMood, textFatigue;
    private Button moreInfo;
    private Button btn_measurenow;
    private Button btn_share;

    private ImageButton imgLeftarrow;
    private ImageButton imgRightarrow;

    private TextView txtdateTimeSeletion;
    private ImageView datepickerImg;
    private DatePickerDialog datePickerDialog;

    private AppCompatImageView energy_low, energy_energtic, energy_verytired;
    private AppCompatImageView mood_low, mood_anx, mood_calm;

    private Handler handler;
    private boolean refresh;

    /**
     * Start of the selected day in epoch milliseconds; it starts as the creation instant, and only
     * arrow steps truncate it to midnight.
     */
    private long currentstartSelection = new Date().getTime();

    private String moodStatus, energyStatus;
    /**
     * upDateUi skips parsing when this equals 2; it starts at -1.
     */
    private int status = -1;

    /**
     * Set from the newest measurement in the reply to 25, 50 or 75, and left unchanged for any
     * other measureData string.
     */
    private int upFatigue = 0;
    private int upMood = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_piechart, null, false);
        setAutoRefresh();
        // initView and initDatePicker must run before setEndDateStr, which writes to both the date
        // label and the picker dialog.
        initView(view);
        initDatePicker();
        setEndDateStr(new Date());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both calls run the same setup; its helpers act on the mChart1 and mChart2 fields, so the
        // top chart's margin and both charts' sizes are set on each call.
        initPieChart1(mChart1);
        initPieChart1(mChart2);

        // The initial load always covers today, matching the label that onCreateView set.
        LoadTodayData();
    }

    private Handler rHandler = new Handler();

    /**
     * Only when the arguments carry refresh=true: the first run is 3 s after creation, and each
     * run reposts while count is below 3. That gives four loads of today in total, at counts 0, 1,
     * 2 and 3.
     */
    private void setAutoRefresh() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            refresh = bundle.getBoolean("refresh");
            if (refresh) {
                rHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadTodayData(true);
                        if (count < 3) {
                            rHandler.postDelayed(this, 3000);
                        }
                        count++;
                    }
                }, 3000);
            }
        }

    }

    private void initView(View view) {
        mChart1 = (PieChart) view.findViewById(R.id.me_chart1);
        mChart2 = (PieChart) view.findViewById(R.id.me_chart2);
        mChart1.setNoDataText("");
        mChart2.setNoDataText("");

        meLinearlayout = (LinearLayout) view.findViewById(R.id.me_root);

        textMood = (TextView) view.findViewById(R.id.textMood);
        textFatigue = (TextView) view.findViewById(R.id.textFatigue);

        textMood.setVisibility(View.INVISIBLE);
        textFatigue.setVisibility(View.INVISIBLE);

        moreInfo = (Button) view.findViewById(R.id.btn_moreinfo_me);

        btn_measurenow = (Button) view.findViewById(R.id.btn_measurenow_me);

        btn_share = (Button) view.findViewById(R.id.btn_share_me);

        imgLeftarrow = (ImageButton) view.findViewById(R.id.img_leftarrow_me);

        imgRightarrow = (ImageButton) view.findViewById(R.id.img_rightarrow_me);
        txtdateTimeSeletion = (TextView) view.findViewById(R.id.txt_date_time_me);
        datepickerImg = (ImageView) view.findViewById(R.id.me_datepicker);

        moreInfo.setOnClickListener(this);
        btn_measurenow.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        imgLeftarrow.setOnClickListener(this);
        imgRightarrow.setOnClickListener(this);
        datepickerImg.setOnClickListener(this);

        energy_energtic = (AppCompatImageView) view.findViewById(R.id.img_rightarrow_energy_energtic);
        energy_low = (AppCompatImageView) view.findViewById(R.id.img_rightarrow_energy_low);
        energy_verytired = (AppCompatImageView) view.findViewById(R.id.img_rightarrow_energy_verytired);

        mood_anx = (AppCompatImageView) view.findViewById(R.id.img_rightarrow_mood_anx);
        mood_calm = (AppCompatImageView) view.findViewById(R.id.img_rightarrow_mood_calm);
        mood_low = (AppCompatImageView) view.findViewById(R.id.img_rightarrow_mood_low);

    }

    /**
     * The parameter shadows the field only for the lines in this method; moveOffScreen and
     * setCustomPieChartValues still use the fields.
     */
    private void initPieChart1(PieChart mChart1) {
        moveOffScreen();

        mChart1.setUsePercentValues(false);
        mChart1.getDescription().setEnabled(false);
        mChart1.setDrawHoleEnabled(true);
        mChart1.setHoleColor(getResources().getColor(android.R.color.transparent));
        mChart1.setTransparentCircleColor(getResources().getColor(android.R.color.transparent));
        mChart1.setTransparentCircleAlpha(110);

        mChart1.setDrawCenterText(false);


        mChart1.setRotationEnabled(false);
        mChart1.setHighlightPerTapEnabled(true);

        // half pie: draw only the upper 180 degrees
        mChart1.setMaxAngle(180f);
        mChart1.setRotationAngle(180f);
        mChart1.setCenterTextOffset(0, -20);

        Legend l = mChart1.getLegend();
        l.setEnabled(false);

        setCustomPieChartValues();

    }

    private void setCustomPieChartValues() {
        // Hole radii are percentages of the pie radius, so the top chart's ring is thinner (80%)
        // than the bottom one (70%).
        mChart1.setHoleRadius(80f);
        mChart1.setTransparentCircleRadius(21f);
        mChart1.setEntryLabelTextSize(12f);

        mChart2.setHoleRadius(70f);
        mChart2.setTransparentCircleRadius(10f);
        mChart2.setEntryLabelTextSize(10f);
    }

    private void moveOffScreen() {
        // Pushes the chart's bottom edge below its container by half of 80% of the display height
        // so only the upper half-ring shows; e.g. a 1920 px display gives 1536, then a margin of
        // -768.
        int height = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.8);
        // The cast requires the chart to sit in a RelativeLayout; any other parent's params would
        // throw ClassCastException.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) mChart1.getLayoutParams();
        rlParams.setMargins(0, 0, 0, -height / 2);
        mChart1.setLayoutParams(rlParams);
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
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Drops pending auto-refresh runnables so none runs after the views are gone.
        rHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //measure now button
            case R.id.btn_measurenow_me:
                // Measurement starts only while a device is connected; the three activity calls
                // run in this order, and the host activity must be a NewReportActivity.
                if (GlobalData.status_Connected) {
                    ((NewReportActivity) getActivity()).startMeasureMFInit();
                    ((NewReportActivity) getActivity()).startMeasureALLInit();
                    ((NewReportActivity) getActivity()).goToMeasureNow(getActivity(), 5);
                }
                break;
            //more info button
            case R.id.btn_moreinfo_me:
                ((NewReportActivity) getActivity()).goTOMoreinfo(getActivity(), 5);
                break;
            //share button
            case R.id.btn_share_me:
                ((NewReportActivity) getActivity()).sharePicture(meLinearlayout,
                        getActivity());
                break;
            //left arrow button
            case R.id.img_leftarrow_me:
                incrementOrDecrement(false);
                break;
            //right arrow button
            case R.id.img_rightarrow_me:
                // Compares today with the selected day using the activity's day comparator. Moving
                // forward is allowed only when it returns exactly 1, otherwise a toast appears.
                Date currentStartDate = new Date(currentstartSelection);
                Date selectedStart = new Date();

                int status = ((NewReportActivity) getActivity())
                        .byDayComparator().compare(selectedStart,
                                currentStartDate);
                if (status == 1) {
                    incrementOrDecrement(true);
                } else {
                    Toast.makeText(getActivity(),
                            "You cannot select future DATE",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.me_datepicker:
                datePickerDialog.show();
                break;

        }

    }

    /**
     * Today is the window from local midnight to 23:59:59 of the current day.
     */
    private void LoadTodayData() {
        LoadTodayData(false);
    }

    private void LoadTodayData(boolean isRefresh) {
        getData(isRefresh, setStartTodayDate(), setEndTodayDate());
    }

    /**
     * The label text is later parsed back by selectedEndDate, so it must keep the same "dd MMM
     * yyyy" pattern and the default locale.
     */
    private void setEndDateStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        txtdateTimeSeletion.setText(sdf.format(date));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar months are 0-based, which is the form updateDate expects, so the picker opens
        // on the shown day.
        datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private long setStartTodayDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Truncates now to 00:00:00.000 local time.
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        return cal.getTimeInMillis();
    }

    private long setEndTodayDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Milliseconds are not reset, so the end keeps the current instant's millisecond value,
        // e.g. 23:59:59.437.
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        return cal.getTimeInMillis();
    }


    private long selectedEndDate() {
        // Derives the end of the fetch window from the shown label instead of from
        // currentstartSelection, so setEndDateStr must run before this is read.
        String startDate = txtdateTimeSeletion.getText().toString();
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf2.parse(startDate));
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
        } catch (ParseException e) {
            Log.d("selectedStartDate", e.getMessage());
        }
        return calendar.getTimeInMillis();
    }


    private void incrementDecrementdata() {
        // The Calendar round trip leaves currentstartSelection unchanged; the fetch then runs from
        // it to 23:59:59 of the labelled day.
        Calendar cal = Calendar.getInstance();
        Date currentDate = new Date();
        currentDate.setTime(currentstartSelection);
        cal.setTime(currentDate);
        currentstartSelection = cal.getTimeInMillis();
        // Cancels any pending auto refresh so a later today-load cannot overwrite the day just
        // chosen.
        rHandler.removeCallbacksAndMessages(null);
        getData(false, currentstartSelection, selectedEndDate());
    }

    private void incrementOrDecrement(boolean isIncrement) {
        Calendar cal = Calendar.getInstance();
        Date currentDate = new Date();
        currentDate.setTime(currentstartSelection);
        cal.setTime(currentDate);
        if (isIncrement) {
            // One step moves a single calendar day; e.g. a selection of 5 Mar 00:00 becomes 4 Mar
            // 00:00 going left and 6 Mar 00:00 going right.
            cal.add(Calendar.DATE, 1);
        } else {
            cal.add(Calendar.DATE, -1);
        }
        // Truncating to midnight makes the first step correct even though the initial selection is
        // the creation instant, not midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        currentstartSelection = cal.getTimeInMillis();
        // The label is updated first because incrementDecrementdata reads the end time from it.
        setEndDateStr(cal.getTime());
        incrementDecrementdata();
    }

    private void initDatePicker() {
        // The 1990 placeholder date is replaced at once by today's date.
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.report_datepicker, this, 1990, 1, 1);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void getData(final boolean isAutoRefresh, final long startTime, final long endTime) {
        // A new handler replaces the field on every call, and the worker thread reads the field
        // when it sends its messages.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                // 1001 parses and draws, 1002 clears the charts, and 1003 hides the six status
                // icons. Drawing and clearing are skipped when the fragment is no longer added.
                switch (msg.what) {
                    case 1001:
                        if (isAdded()) upDateUi(true);
                        break;
                    case 1002:
                        if (isAdded()) setEmtyGraph();
                        break;
                    case 1003:
                        energyImgReset();
                        moodImgReset();
                        break;
                }
            }
        };
        // A manual load hides the icons at once; an auto refresh defers this to message 1003 so
        // unchanged data causes no flicker.
        if (!isAutoRefresh) {
            energyImgReset();
            moodImgReset();
        }
        // The network calls run off the calling thread; results return only through the handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getSelectedMoodEnergyData(isAutoRefresh, startTime, endTime);
            }
        }).start();
    }

    private void getSelectedMoodEnergyData(boolean isAutoRefresh, long startTime, long endTime) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Reads the stored user id, with an empty string when none is stored; the same parameter
        // list is sent to both endpoints, asking for hourly groups over the window.
        String userId = PrefUtils.getString(getActivity(),
                "User_Info_UserId", "");
        TimeZone tz = TimeZone.getDefault();
        // Both values are in milliseconds: the zone's standard offset and its DST amount, which is
        // sent whether or not DST is in effect.
        long time_zone = tz.getRawOffset();
        long time_dst = tz.getDSTSavings();

        nameValuePairs.add(new BasicNameValuePair("groupType", "hour"));
        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        nameValuePairs.add(new BasicNameValuePair("begingTimestamp", String.valueOf(startTime)));
        nameValuePairs.add(new BasicNameValuePair("endTimestamp", String.valueOf(endTime)));
        nameValuePairs.add(new BasicNameValuePair("time_zone", String.valueOf(time_zone)));
        nameValuePairs.add(new BasicNameValuePair("time_dst", String.valueOf(time_dst)));

        // The mood and fatigue requests run one after the other on this worker thread.
        String moodJson = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(), nameValuePairs, "findMoodStatisticsByGroupType.action");

        String fatigueJson = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(), nameValuePairs, "findFatigueStatisticsByGroupType.action");

        // Storing both replies under the lock lets upDateUi always read a matching mood and
        // fatigue pair.
        synchronized (this) {
            hrvDayJsonMood = moodJson;
            hrvDayJsonFatigue = fatigueJson;
        }

        // on auto refresh, skip the UI update when nothing changed
        if (isAutoRefresh && !TextUtils.isEmpty(last_response) && last_response.equals(moodJson)) {
            return;
        } else {
            last_response = moodJson;
        }

        // The icon reset is sent only after the change check, so an unchanged auto refresh leaves
        // the current view untouched.
        if (isAutoRefresh) handler.sendEmptyMessage(1003);

        // Only the fatigue reply decides between drawing and clearing; an empty mood reply with a
        // non-empty fatigue reply still reaches upDateUi, which then clears.
        if (!TextUtils.isEmpty(fatigueJson)) {
            handler.sendEmptyMessage(1001);
        } else {
            handler.sendEmptyMessage(1002);
        }
    }

    private void energyImgReset() {
        energy_low.setVisibility(View.INVISIBLE);
        energy_energtic.setVisibility(View.INVISIBLE);
        energy_verytired.setVisibility(View.INVISIBLE);
    }

    private void moodImgReset() {
        mood_anx.setVisibility(View.INVISIBLE);
        mood_low.setVisibility(View.INVISIBLE);
        mood_calm.setVisibility(View.INVISIBLE);
    }

    /**
     * The "no data" text goes only on the top chart, so an empty day shows one message rather than
     * two.
     */
    private void setEmtyGraph() {
        textMood.setVisibility(View.INVISIBLE);
        textFatigue.setVisibility(View.INVISIBLE);
        mChart1.setNoDataText(getString(R.string.no_data_for_date));
        mChart1.clear();
        mChart2.setNoDataText("");
        mChart2.clear();
        energy_energtic.setVisibility(View.INVISIBLE);
        energy_verytired.setVisibility(View.INVISIBLE);
        energy_low.setVisibility(View.INVISIBLE);

        mood_anx.setVisibility(View.INVISIBLE);
        mood_calm.setVisibility(View.INVISIBLE);
        mood_low.setVisibility(View.INVISIBLE);
    }

    /**
     * Each set*Values branch adds at least one entry, so the clear path is taken only when a reply
     * is empty or status is 2.
     */
    private void upDateUi(boolean isSetEmtyGraph) {
        ArrayList<PieEntry> moodEntries = null;
        ArrayList<PieEntry> energyEntries = null;

        // These six lists are emptied on every redraw so totals from an earlier day cannot carry
        // over.
        moodlow.clear();
        moodmedium.clear();
        moodhigh.clear();
        fatiguelow.clear();
        fatiguemed.clear();
        fatiguehigh.clear();
        String moodJson;
        String fatigueJson;
        synchronized (this) {
            moodJson = hrvDayJsonMood;
            fatigueJson = hrvDayJsonFatigue;
        }
        // Mood is parsed before fatigue, and both set their flags before setNewMoodEnergyGraph
        // reads them.
        if (!TextUtils.isEmpty(moodJson) && status != 2) {
            moodEntries = parseJsonMood(moodJson);
        }
        if (!TextUtils.isEmpty(fatigueJson) && status != 2) {
            energyEntries = parseJsonFatigue(fatigueJson);
        }
        if (moodEntries != null && energyEntries != null && moodEntries.size() > 0 && energyEntries.size() > 0) {
            setNewMoodEnergyGraph(moodEntries, energyEntries);
        } else {
            setEmtyGraph();
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Log.i("DATEPICKER", year + " " + month + " " + day);
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, month, day, 0, 0, 0);
        if (selectedDate.getTime().getTime() > new Date().getTime()) {
            UIToastUtil.setMRLongToast(getActivity(), getString(R.string.selected_date_not_allowed));
        } else {
            // The label is set before the fetch because the end time is parsed from it.
            currentstartSelection = selectedDate.getTime().getTime();
            setEndDateStr(selectedDate.getTime());
            incrementDecrementdata();
        }
    }

    /**
     * Each hourly record becomes a level (75 calm, 50 depression, 25 excitement). The levels are
     * averaged, and the average is turned into slices and flags.
     */
    private ArrayList<PieEntry> parseJsonMood(String response) {
        String toMyMood = "";
        Vector<LinkedHashMap<String, Integer>> linkedHashMaps = new Vector<>();
        try {
            JSONObject object1 = new JSONObject(response);
            JSONObject newestMood = object1.getJSONObject("newestMood");
            toMyMood = newestMood.getString("measureData");
            Log.e("into","----->"+toMyMood);
            if ("Calm".equals(toMyMood)){
                upMood = 50;
            }else if ("Depression".equals(toMyMood)){
                upMood = 25;
            }else if ("Excitement".equals(toMyMood)){
                upMood = 75;
            }
            JSONArray jsonArray = object1.getJSONArray("info");
            moodMap.clear();
            // Each element of "info" must carry the three count fields; a missing one throws and
            // ends the loop.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                object.getLong("measuredateTimestamp");

                int calmCount = object.getInt("calmCount");
                int depressionCount = object.getInt("depressionCount");
                int excitementCount = object.getInt("excitementCount");

                sortLevelMood(calmCount, depressionCount, excitementCount);

                LinkedHashMap<String, Integer> stringIntegerLinkedHashMap = calculateMood(calmCount, depressionCount, excitementCount);
                linkedHashMaps.add(stringIntegerLinkedHashMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: levels 75, 50 and 50 average to 175/3 = 58, which setMoodValues puts in the
        // 51–74 branch.
        int newMood = sumMoodEnergyValues(linkedHashMaps, "Mood");
        return setMoodValues(newMood);
    }

    /**
     * Same flow as parseJsonMood, but the levels are 50 for tired, 75 for normal and 25 for very
     * tired.
     */
    private ArrayList<PieEntry> parseJsonFatigue(String response) {
        String toMyEnergy = "";
        Vector<LinkedHashMap<String, Integer>> linkedHashMaps = new Vector<>();
        try {
            JSONObject object1 = new JSONObject(response);
            JSONObject newestFatigue = object1.getJSONObject("newestFatigue");

            toMyEnergy = newestFatigue.getString("measureData");
            if ("Tired".equals(toMyEnergy)){
                upFatigue = 50;
            }else if ("Normal".equals(toMyEnergy)){
                upFatigue = 25;
            }else if ("Very tired".equals(toMyEnergy)){
                upFatigue = 75;
            }
            JSONArray jsonArray = object1.getJSONArray("info");
            energyMap.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                object.getLong("measuredateTimestamp");

                int normalCount = object.getInt("normalCount");
                int tiredCount = object.getInt("tiredCount");
                int veryTiredCount = object.getInt("veryTiredCount");

                sortLevel(tiredCount, normalCount, veryTiredCount);
                LinkedHashMap<String, Integer> stringIntegerLinkedHashMap = calculateEnergy(tiredCount, normalCount, veryTiredCount);
                linkedHashMaps.add(stringIntegerLinkedHashMap);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int newEnergy = sumMoodEnergyValues(linkedHashMaps, "Energy");
        return setEnergyValues(newEnergy);
    }

    /**
     * Slices always total 75, the value plus the remainder, so the ring's fill is proportional to
     * the value. A non-empty average is between 25 and 75; 0 means no record was parsed.
     */
    private ArrayList<PieEntry> setEnergyValues(int value) {
        ArrayList<PieEntry> entries = new ArrayList<>();

        // With no data, one 75 slice fills the ring and every energy flag is cleared, so the color
        // step falls to MB_COLOR.
        if ((value == 0)) {
            entries.add(new PieEntry(75 - value, ""));
            energyStatus = "TYPE_VERYTIRED";
            isFVeryTired = false;
            isFLowEnergetic = false;
            isFEnergetic = false;
            isEnergyFull = false;
            isEmpty = true;
            energy_energtic.setVisibility(View.INVISIBLE);
        } else if ((value <= 25)) {
            entries.add(new PieEntry(value, ""));
            entries.add(new PieEntry(75 - value, ""));
            energyStatus = "TYPE_VERYTIRED";
            isFVeryTired = false;
            isFLowEnergetic = false;
            isFEnergetic = true;
            isEnergyFull = false;
            isEmpty = false;
            energy_energtic.setVisibility(View.VISIBLE);
        } else if ((value >= 26 && value <= 50)) {
            entries.add(new PieEntry(value, ""));
            entries.add(new PieEntry(75 - value, ""));
            energyStatus = "TYPE_TIRED";
            isFVeryTired = false;
            isFLowEnergetic = true;
            isFEnergetic = false;
            isEnergyFull = false;
            isEmpty = false;
            energy_low.setVisibility(View.VISIBLE);
        } else if ((value == 75)) {
            entries.add(new PieEntry(value, ""));
            energyStatus = "TYPE_NORMAL";
            isFVeryTired = false;
            isFLowEnergetic = false;
            isFEnergetic = false;
            isEnergyFull = true;
            isEmpty = false;
            energy_verytired.setVisibility(View.VISIBLE);
        } else {
            entries.add(new PieEntry(value, ""));
            entries.add(new PieEntry(75 - value, ""));
            energyStatus = "TYPE_NORMAL";
            isFVeryTired = true;
            isFLowEnergetic = false;
            isFEnergetic = false;
            isEnergyFull = false;
            isEmpty = false;
            energy_verytired.setVisibility(View.VISIBLE);
        }
        return entries;
    }

    /**
     * Mirrors setEnergyValues with the mood flags and icons; 75 sets isMoodFull, which the color
     * step maps to MC_COLOR.
     */
    private ArrayList<PieEntry> setMoodValues(int value) {
        ArrayList<PieEntry> entries = new ArrayList<>();

        if ((value == 0)) {
            entries.add(new PieEntry(75 - value, ""));
            moodStatus = "TYPE_Depression";
            isMAnxious = false;
            isMLow = false;
            isMCalm = false;
            isMoodFull = false;
            isEmpty = true;
            mood_anx.setVisibility(View.INVISIBLE);
        } else if ((value <= 25)) {
            entries.add(new PieEntry(value, ""));
            entries.add(new PieEntry(75 - value, ""));
            moodStatus = "TYPE_Depression";
            isMAnxious = true;
            isMLow = false;
            isMCalm = false;
            isMoodFull = false;
            mood_anx.setVisibility(View.VISIBLE);
            isEmpty = false;
        } else if ((value >= 26 && value <= 50)) {
            entries.add(new PieEntry(value, ""));
            entries.add(new PieEntry(75 - value, ""));
            moodStatus = "TYPE_LOW";
            isMAnxious = false;
            isMLow = true;
            isMCalm = false;
            isMoodFull = false;
            mood_low.setVisibility(View.VISIBLE);
            isEmpty = false;
        } else if ((value == 75)) {
            entries.add(new PieEntry(value, ""));
            moodStatus = "TYPE_CALM";
            isMAnxious = false;
            isMLow = false;
            isMCalm = false;
            isMoodFull = true;
            mood_calm.setVisibility(View.VISIBLE);
            isEmpty = false;
        } else {
            entries.add(new PieEntry(value, ""));
            entries.add(new PieEntry(75 - value, ""));
            moodStatus = "TYPE_CALM";
            isMAnxious = false;
            isMLow = false;
            isMCalm = true;
            isMoodFull = false;
            mood_calm.setVisibility(View.VISIBLE);
            isEmpty = false;
        }
        return entries;
    }

    // average of the given key over all entries
    private int sumMoodEnergyValues(Vector<LinkedHashMap<String, Integer>> linkedHashMapList, String type) {
        int count = 0;
        if (linkedHashMapList.size() > 0) {
            int itemCount = linkedHashMapList.size();
            for (int j = 0; j < linkedHashMapList.size(); j++) {
                count += linkedHashMapList.get(j).get(type);
            }
            return count / itemCount;
        } else
            return count;
    }

    /**
     * Ties favour calm, then depression, because the calm check comes first. For example, calm 3,
     * depression 3 and excitement 1 give 75, while calm 2, depression 5 and excitement 1 give 50.
     */
    private LinkedHashMap<String, Integer> calculateMood(int calm, int depression, int excitement) {
        int max = 0;
        LinkedHashMap<String, Integer> positiveEntries = new LinkedHashMap<>();
        if (calm >= depression) {
            max = calm;
        } else {
            max = depression;
        }
        if (max >= excitement) {
            max = max;
        } else {
            max = excitement;
        }
        if (max == calm) { // calm
            positiveEntries.put("Mood", 75);
        } else if (max == depression) { //low
            positiveEntries.put("Mood", 50);
        } else {
            positiveEntries.put("Mood", 25);
        }
        return positiveEntries;
    }

    /**
     * The tired check comes first, so a tie between tired and normal gives 50. For example, tired
     * 3, normal 3 and very tired 1 give 50, while all zeros also give 50.
     */
    private LinkedHashMap<String, Integer> calculateEnergy(int tired, int normal, int veryTired) {
        int max = 0;
        LinkedHashMap<String, Integer> positiveEntries = new LinkedHashMap<>();
        if (normal >= tired) {
            max = normal;
        } else {
            max = tired;
        }
        if (max >= veryTired) {
            max = max;
        } else {
            max = veryTired;
        }
        if (max == tired) {
            positiveEntries.put("Energy", 50);
        } else if (max == normal) {
            positiveEntries.put("Energy", 75);
        } else {
            positiveEntries.put("Energy", 25);
        }
        return positiveEntries;
    }


    /**
     * Sorts the three levels by count, highest first, and returns the winner's level; for counts
     * tired 1, normal 4 and very tired 2 it returns 75.
     */
    private int sortLevel(int tired, int normal, int veryTired) {
        StructHrv hrv1 = new StructHrv();
        StructHrv hrv2 = new StructHrv();
        StructHrv hrv3 = new StructHrv();
        hrv1.level = 50;
        hrv1.count = tired;

        hrv2.level = 75;
        hrv2.count = normal;

        hrv3.level = 25;
        hrv3.count = veryTired;

        List<StructHrv> listContent = new ArrayList<StructHrv>();
        listContent.add(hrv1);
        listContent.add(hrv2);
        listContent.add(hrv3);

        Comparator<StructHrv> eventComparator = new Comparator<StructHrv>() {
            public int compare(StructHrv e1, StructHrv e2) {
                // Swapping the arguments gives descending order; the counts come from int values,
                // so compareTo never sees null.
                return e2.count.compareTo(e1.count);
            }
        };


        // Collections.sort is stable, so tied counts keep the list order of tired, normal, very
        // tired.
        Collections.sort(listContent, eventComparator);

        return listContent.get(0).level;
    }

    private int sortLevelMood(int calm, int depression, int excitement) {
        StructHrv hrv1 = new StructHrv();
        StructHrv hrv2 = new StructHrv();
        StructHrv hrv3 = new StructHrv();
        hrv1.level = 75;
        hrv1.count = calm;

        hrv2.level = 50;
        hrv2.count = depression;

        hrv3.level = 25;
        hrv3.count = excitement;

        List<StructHrv> listContent = new ArrayList<StructHrv>();
        listContent.add(hrv1);
        listContent.add(hrv2);
        listContent.add(hrv3);

        Comparator<StructHrv> eventComparator = new Comparator<StructHrv>() {
            public int compare(StructHrv e1, StructHrv e2) {
                return e2.count.compareTo(e1.count);
            }
        };


        Collections.sort(listContent, eventComparator);

        return listContent.get(0).level;
    }


    /**
     * Cleared at the start of each parse; the sum*Values methods read them as maps keyed 0 to
     * size-1.
     */
    HashMap<Integer, Integer> moodMap = new HashMap<>();
    HashMap<Integer, Integer> energyMap = new HashMap<>();

    /**
     * Per-level buckets summed by aggergateMoodFatigue; upDateUi empties them before each parse.
     */
    ArrayList<Integer> fatiguelow = new ArrayList<>();
    ArrayList<Integer> fatiguemed = new ArrayList<>();
    ArrayList<Integer> fatiguehigh = new ArrayList<>();
    ArrayList<Integer> moodlow = new ArrayList<>();
    ArrayList<Integer> moodmedium = new ArrayList<>();
    ArrayList<Integer> moodhigh = new ArrayList<>();

    /**
     * Keys must run without gaps from 0 to size-1; a missing key makes get return null and equals
     * throw. Values other than 25, 50 or 75 are skipped.
     */
    private void sumMoodValues(HashMap<Integer, Integer> valueMap) {
        for (int i = 0; i < valueMap.size(); i++) {
            if (valueMap.get(i).equals(Integer.parseInt("25"))) {
                moodlow.add(25);
            } else if (valueMap.get(i).equals(Integer.parseInt("50"))) {
                moodmedium.add(50);
            } else if (valueMap.get(i).equals(Integer.parseInt("75"))) {
                moodhigh.add(75);
            }
        }
    }

    private void sumEnergyValues(HashMap<Integer, Integer> valueMap) {

        for (int i = 0; i < valueMap.size(); i++) {
            if (valueMap.get(i).equals(Integer.parseInt("25"))) {
                fatiguelow.add(25);
            } else if (valueMap.get(i).equals(Integer.parseInt("50"))) {
                fatiguemed.add(50);
            } else if (valueMap.get(i).equals(Integer.parseInt("75"))) {
                fatiguehigh.add(75);
            }
        }
    }

    /**
     * Energy is drawn on the top chart and mood on the bottom. isEmpty is recomputed from each
     * chart's own flags right before that chart is drawn.
     */
    private void setNewMoodEnergyGraph(ArrayList<PieEntry> moodEntries, ArrayList<PieEntry> energyEntries) {
        // This is true only in the no-data branch of setEnergyValues, which clears all four energy
        // flags.
        isEmpty = !isFVeryTired && !isFLowEnergetic && !isFEnergetic && !isEnergyFull;
        PieDataSet dataSet2 = setEnergyPieChartData(energyEntries);
        setPieDataSet(dataSet2, mChart1);

        isEmpty = !isMAnxious && !isMLow && !isMCalm && !isMoodFull;
        PieDataSet dataSet1 = setMoodPieChartData(moodEntries);
        setPieDataSet(dataSet1, mChart2);
        textMood.setVisibility(View.VISIBLE);
        textFatigue.setVisibility(View.VISIBLE);
    }

    /**
     * Builds up to three labeled slices per chart from the bucket totals and sets each flag by
     * whether its bucket is non-zero. It clears the lists passed in, and draws mood on mChart1 and
     * energy on mChart2.
     */
    private void setMoodEnergyGraph(ArrayList<PieEntry> moodEntries, ArrayList<PieEntry> energyEntries) {
        moodEntries.clear();
        energyEntries.clear();
        ArrayList<PieEntry> moodEntries2 = new ArrayList<>();
        ArrayList<PieEntry> energyEntries2 = new ArrayList<>();

        int moodLowCount = aggergateMoodFatigue(moodlow);
        int moodMedCount = aggergateMoodFatigue(moodmedium);
        int moodHighCount = aggergateMoodFatigue(moodhigh);
        int fatigueLowCount = aggergateMoodFatigue(fatiguelow);
        int fatigueMedCount = aggergateMoodFatigue(fatiguemed);
        int fatigueHighCount = aggergateMoodFatigue(fatiguehigh);

        // Example: buckets of 50, 0 and 150 give slices "Anxious" 50 and "Calm" 150, with
        // isMAnxious and isMCalm set, which selects MAC_COLORS.
        if (moodLowCount > 0) {
            moodEntries2.add(new PieEntry(moodLowCount, "Anxious"));
            isMAnxious = true;
        } else {
            isMAnxious = false;
        }
        if (moodMedCount > 0) {
            moodEntries2.add(new PieEntry(moodMedCount, "Low"));
            isMLow = true;
        } else {
            isMLow = false;
        }
        if (moodHighCount > 0) {
            moodEntries2.add(new PieEntry(moodHighCount, "Calm"));
            isMCalm = true;
        } else {
            isMCalm = false;
        }

        if (fatigueLowCount > 0) {
            energyEntries2.add(new PieEntry(fatigueLowCount, "Very Tired"));
            isFVeryTired = true;
        } else {
            isFVeryTired = false;
        }

        if (fatigueMedCount > 0) {
            energyEntries2.add(new PieEntry(fatigueMedCount, "Low Energetic"));
            isFLowEnergetic = true;
        } else {
            isFLowEnergetic = false;
        }

        if (fatigueHighCount > 0) {
            energyEntries2.add(new PieEntry(fatigueHighCount, "Energetic"));
            isFEnergetic = true;
        } else {
            isFEnergetic = false;
        }

        textMood.setVisibility(View.VISIBLE);
        textFatigue.setVisibility(View.VISIBLE);
        // Text views are shown before drawing; isEmpty is not recomputed here, so the value from
        // the last set step applies.
        PieDataSet dataSet2 = setEnergyPieChartData(energyEntries2);
        setPieDataSet(dataSet2, mChart2);

        PieDataSet dataSet1 = setMoodPieChartData(moodEntries2);
        setPieDataSet(dataSet1, mChart1);
    }

    /**
     * Sums the bucket, so [25, 25, 25] gives 75; an empty list gives 0.
     */
    private int aggergateMoodFatigue(ArrayList<Integer> arrayList) {
        int count = 0;
        if (arrayList.size() > 0) {
            for (int numb : arrayList) {
                count = count + numb;
            }
            return count;
        } else
            return 0;
    }

    /**
     * Pairs of flags take two-color sets, and a single flag takes its value color plus the
     * remainder color. The checks run in order, so the first matching combination wins.
     */
    private PieDataSet setMoodPieChartData(ArrayList<PieEntry> moodEntries) {
        PieDataSet dataSet1 = new PieDataSet(moodEntries, "");
        dataSet1.setSliceSpace(3f);
        dataSet1.setSelectionShift(5f);
        if (isMAnxious && isMLow && isMCalm) {
            dataSet1.setColors(MALC_COLORS);
        } else if (isMAnxious && isMLow) {
            dataSet1.setColors(MAL_COLORS);
        } else if (isMAnxious && isMCalm) {
            dataSet1.setColors(MAC_COLORS);
        } else if (isMLow && isMCalm) {
            dataSet1.setColors(MLC_COLORS);
        } else if (isMAnxious) {
            dataSet1.setColors(MAB_COLOR);
        } else if (isMLow) {
            dataSet1.setColors(MLB_COLOR);
        } else if (isMCalm) {
            dataSet1.setColors(MCB_COLOR);
        } else if (isMoodFull) {
            dataSet1.setColors(MC_COLOR);
        } else {
            dataSet1.setColors(MB_COLOR);
        }
        return dataSet1;
    }

    /**
     * Uses the same order of checks as the mood colors, with the energy flags; a full single slice
     * gets MA_COLOR.
     */
    private PieDataSet setEnergyPieChartData(ArrayList<PieEntry> energyEntries) {
        PieDataSet dataSet2 = new PieDataSet(energyEntries, "");
        dataSet2.setSliceSpace(3f);
        dataSet2.setSelectionShift(5f);
        if (isFVeryTired && isFLowEnergetic && isFEnergetic) {
            dataSet2.setColors(MALC_COLORS);
        } else if (isFVeryTired && isFLowEnergetic) {
            dataSet2.setColors(MAL_COLORS);
        } else if (isFVeryTired && isFEnergetic) {
            dataSet2.setColors(MAC_COLORS);
        } else if (isFLowEnergetic && isFEnergetic) {
            dataSet2.setColors(MLC_COLORS);
        } else if (isFVeryTired) {
            dataSet2.setColors(MAB_COLOR);
        } else if (isFLowEnergetic) {
            dataSet2.setColors(MLB_COLOR);
        } else if (isFEnergetic) {
            dataSet2.setColors(MCB_COLOR);
        } else if (isEnergyFull) {
            dataSet2.setColors(MA_COLOR);
        } else {
            dataSet2.setColors(MB_COLOR);
        }
        return dataSet2;
    }

    private void setPieDataSet(PieDataSet dataSet1, PieChart chart) {
        // Each call builds fresh PieData, so the chart's previous data is replaced, not merged.
        PieData data1 = new PieData(dataSet1);
        data1.setValueTextSize(12f);
        data1.setValueTextColor(Color.WHITE);
        // isEmpty is one field for both charts; setNewMoodEnergyGraph sets it for each chart
        // before drawing it.
        if (isEmpty) {
            data1.setDrawValues(false);
        } else {
            data1.setDrawValues(true);
        }
        chart.setData(data1);
        chart.invalidate();
        // invalidate draws the new data, and the 1400 ms Y animation then replays the fill from
        // the start.
        chart.animateY(1400, Easing.EasingOption.EaseOutBack);

    }


    /**
     * count is a boxed Integer so the comparators can call compareTo on it.
     */
    private static class StructHrv {
        Integer count;
        int level;
    }

    /**
     * Parses the hex digits after "#" in base 16 and takes the low three bytes, so "#2ecc71" gives
     * r 46, g 204 and b 113. Any alpha byte in an 8-digit string is dropped by the masks.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }


}
