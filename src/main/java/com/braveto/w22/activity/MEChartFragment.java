/*
 * Shows one day's mood and energy summary for the signed-in user. onCreateView inflates the
 * layout, may schedule auto refreshes, wires the buttons and date picker, and writes today into
 * the date label; onViewCreated then loads today's data. getData installs a main-thread handler
 * and starts a worker thread that posts the requests, stores both JSON replies in fields and sends
 * message 1001, 1002 or 1003 back. upDateUi reduces each reply to hourly dominant levels, averages
 * them and hands the result to the two custom views. The date label is shared state: the arrows
 * and picker write it, and selectedEndDate parses it back to get the end of the query range.
 */
package com.braveto.w22.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.font.Regular;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MEBarDataset;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.MEEnergyView;
import com.braveto.w22.view.MEMoodView;

import java.text.DateFormat;
import java.text.DecimalFormat;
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
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, date-set and chart-selection listener; chart selection only logs.
 */
public class MEChartFragment extends Fragment implements OnChartValueSelectedListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Epoch milliseconds of the selected day's start. It holds the creation time, not midnight,
     * until an arrow or the picker sets it.
     */
    private long currentstartSelection = new Date().getTime();
    /**
     * Previous mood reply; ignore-mode loads compare against it to skip redundant UI updates.
     */
    private String last_response;
    private Button btn_measurenow, btn_share, moreInfo;
    private ImageButton imgLeftarrow, imgRightarrow;
    private TextView txtdateTimeSeletion;
    /**
     * Written by the worker thread and read on the main thread only after a handler message has
     * been posted.
     */
    private String hrvDayJsonMood,hrvDayJsonFatigue;
    /**
     * Replaced on every getData call; onResume posts through it, so getData must already have run,
     * which onViewCreated ensures.
     */
    private Handler handler;
    /**
     * Starts at -1; only paresStatus changes it, and a value of 2 makes upDateUi skip parsing and
     * show the empty state.
     */
    private int status = -1;
    private DatePickerDialog datePickerDialog;
    private ImageView datepickerImg;
    private LinearLayout meLinearlayout;
    private int upFatigue = 0;
    private int upMood = 0;
    /**
     * Per-hour counts, one slot per hour of the day, read by caculateFatigue and caculateMood.
     */
    private int[] fatigueNormal = new int[24];
    private int[] fatigueTired = new int[24];
    private int[] fatigueVeryTired = new int[24];
    private int[] moodCalm = new int[24];
    private int[] moodExcitement = new int[24];
    private int[] moodLow = new int[24];
    /**
     * Dominant level per hour; slots for hours without counts keep their previous value, 0 at
     * first.
     */
    private float[] fatigueTrueData = new float[24];
    private float[] moodTrueData = new float[24];
    /**
     * Taken from the "refresh" argument; when true, setAutoRefresh schedules the periodic reloads.
     */
    private boolean refresh;
    private Handler rHandler;
    int count; // number of auto refreshes done
    MEEnergyView meEnergyView;
    RelativeLayout layout_EnergyView, layout_mood;
    MEMoodView meMoodView;

    /**
     * Energy scale passed to MEEnergyView, from 25 up to 75 in steps of 25.
     */
    public static final int E_VALUE_ENERGETIC = 75;
    public static final int E_VALUE_LOW_ENERGETIC = 50;
    public static final int E_VALUE_TIRED = 25;


    /**
     * Mood scale passed to MEMoodView, using the same 25/50/75 steps as energy.
     */
    public static final int M_VALUE_CALM = 75;
    public static final int M_VALUE_LOW = 50;
    public static final int M_VALUE_ANXIOS = 25;

    /**
     * Chart entry lists, emptied at the start of each upDateUi.
     */
    ArrayList<BarEntry> fatiguelow = new ArrayList<>();
    ArrayList<BarEntry> fatiguemed = new ArrayList<>();
    ArrayList<BarEntry> fatiguehigh = new ArrayList<>();

    ArrayList<BarEntry> moodlow = new ArrayList<>();
    ArrayList<BarEntry> moodmedium = new ArrayList<>();
    ArrayList<BarEntry> moodhigh = new ArrayList<>();

    /**
     * Emptied at the start of each parse, before the reply's rows are read.
     */
    HashMap<Integer, BarEntry> moodMap = new HashMap<>(); // Map value mood
    HashMap<Integer, BarEntry> energyMap = new HashMap<>(); // Map value energy

    private int[] mColors = {
            ColorTemplate.VORDIPLOM_COLORS[0],
            ColorTemplate.VORDIPLOM_COLORS[1]
    };

    public MEChartFragment() {


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with no parent and attachToRoot false, so the fragment manager attaches the
        // returned view.
        View v = inflater.inflate(R.layout.fragment_me_report, null,false);
        // The auto-refresh runnable first fires after 3 s, by which time initView has run.
        // initDatePicker must come before setEndDateStr because setEndDateStr calls updateDate on
        // the dialog.
        setAutoRefresh();
        initView(v);
        initDatePicker();
        setEndDateStr(new Date());
        setLegend(v);
        return v;
    }


    /**
     * The view found by layoutId must be a Regular, or the cast throws ClassCastException.
     */
    private void setValue(View v, int layoutId, int value){
        ((Regular)v.findViewById(layoutId)).setText(String.valueOf(value));
    }

    /**
     * Trace: the runnable fires at 3, 6, 9 and 12 s. With count 0, 1 and 2 it reschedules itself;
     * with count 3 it stops, so four runs in total. Each run reloads only while the label's day
     * ends at or after today's midnight.
     */
    private void setAutoRefresh(){
        rHandler = new Handler();
        Bundle bundle = getArguments();//get parameters
        if(null !=bundle){
            refresh = bundle.getBoolean("refresh");
            if(refresh) {
                rHandler.postDelayed(new Runnable() {//reload every 3s
                    @Override
                    public void run() {
                        // Compares the label day's 23:59:59 with today's 00:00. Past days fail
                        // this test, so browsing back turns off the reloads.
                        if(selectedEndDate() >= setStartTodayDate())
                            LoadTodayData(true);//Get data.
                        if(count < 3) {
                            rHandler.postDelayed(this,3000);
                        }
                        count ++;
                    }
                },3000);
            }
        }


    }

    private void setLegend(View v) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load passes ignore=false, so the images are reset at once and the reply is
        // always applied.
        LoadTodayData();

    }


    private void initView(View v) {
        layout_EnergyView = (RelativeLayout) v.findViewById(R.id.layout_energy_report);
        layout_mood = (RelativeLayout) v.findViewById(R.id.layout_mood_report);
        meMoodView = (MEMoodView) v.findViewById(R.id.me_report_moodview);
        meMoodView.setParentLayout(layout_mood);
        meEnergyView = (MEEnergyView) v.findViewById(R.id.me_report_energyview);
        meEnergyView.setParentLayout(layout_EnergyView);
        meLinearlayout = (LinearLayout) v.findViewById(R.id.me_root);

        moreInfo = (Button) v.findViewById(R.id.btn_moreinfo_me);
        btn_measurenow = (Button) v.findViewById(R.id.btn_measurenow_me);
        btn_share = (Button) v.findViewById(R.id.btn_share_me);
        imgLeftarrow = (ImageButton) v.findViewById(R.id.img_leftarrow_me);
        imgRightarrow = (ImageButton) v.findViewById(R.id.img_rightarrow_me);
        txtdateTimeSeletion = (TextView) v.findViewById(R.id.txt_date_time_me);
        datepickerImg = (ImageView) v.findViewById(R.id.me_datepicker);

        moreInfo.setOnClickListener(this);
        btn_measurenow.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        imgLeftarrow.setOnClickListener(this);
        imgRightarrow.setOnClickListener(this);
        datepickerImg.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Each button registered in initView is handled here. Button cases cast the host activity
        // to NewReportActivity, so the fragment must be hosted by one.
        switch (v.getId()) {
            case R.id.img_pinch_small:
                GlobalData.isPinchVisible = true;
                break;
            case R.id.img_pinch:
                GlobalData.isPinchVisible = false;
                break;
            case R.id.btn_measurenow_me:
                // Measuring starts only while a device is connected; otherwise the tap does
                // nothing.
                if (GlobalData.status_Connected){
                    ((NewReportActivity)getActivity()).startMeasureMFInit();
                    ((NewReportActivity)getActivity()).startMeasureALLInit();
                    ((NewReportActivity)getActivity()).goToMeasureNow(getActivity(),5);
                }

                break;
            case R.id.btn_moreinfo_me:
                ((NewReportActivity)getActivity()).goTOMoreinfo(getActivity(),5);
                break;
            case R.id.btn_share_me:
                ((NewReportActivity)getActivity()).sharePicture(meLinearlayout,getActivity());
                break;
            case R.id.img_leftarrow_me:
                incrementOrDecrement(false);
                break;
            case R.id.img_rightarrow_me:
                // Advances only when the activity's by-day comparator returns exactly 1 for today
                // against the selected start. Any other result shows the toast.
                Date startDateSelected = new Date(currentstartSelection);
                Date selectedDate = new Date();
                int temp = ((NewReportActivity)getActivity()).byDayComparator().compare(selectedDate, startDateSelected);
                if (temp == 1) {
                    incrementOrDecrement(true);
                } else {
                    Toast.makeText(getActivity(), "You cannot select future DATE", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.me_datepicker:
                datePickerDialog.show();
                break;
            default:
                break;
        }
    }
    /**
     * The label uses the pattern "dd MMM yyyy" in the default locale. selectedEndDate parses the
     * label with the same pattern, so the two must stay identical. The picker is moved to the same
     * day.
     */
    private void setEndDateStr(Date date) {
        String endDateSelected = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
        txtdateTimeSeletion.setText(endDateSelected);
        Calendar cal_currentDate = Calendar.getInstance();
        cal_currentDate.setTime(date);
        int CURRENT_YEAR = cal_currentDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog.updateDate expects.
        int CURRENT_MONTH = cal_currentDate.get(Calendar.MONTH);
        int CURRENT_DATE = cal_currentDate.get(Calendar.DAY_OF_MONTH);

        datePickerDialog.updateDate(CURRENT_YEAR, CURRENT_MONTH, CURRENT_DATE);
    }
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Log.i("DATEPICKER", year + " " + monthOfYear + " " + dayOfMonth);
        Calendar gmtCalender = Calendar.getInstance();
        gmtCalender.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        Date curr_date = gmtCalender.getTime();

        // Today passes this test because its midnight is earlier than now; any later day is
        // rejected with a toast.
        if(curr_date.getTime() > (new Date().getTime())){
            UIToastUtil.setMRLongToast(getActivity(),getString(R.string.selected_date_not_allowed));
        }else {
            currentstartSelection = gmtCalender.getTime().getTime();
            setEndDateStr(gmtCalender.getTime());
            incrementDecrementdata();
        }
    }
    private void LoadTodayData() {
        LoadTodayData(false);
    }

    /**
     * The ignore=true path is used by auto refresh and onResume, where an unchanged reply causes
     * no UI change.
     */
    private void LoadTodayData(boolean ignore) {
        getData(ignore,setStartTodayDate(), setEndTodayDate());
    }

    /**
     * Local midnight of the current day.
     */
    private long setStartTodayDate() {
        Calendar startDay = Calendar.getInstance();
        Date date = new Date();
        startDay.setTime(date);

        startDay.set(Calendar.MILLISECOND, 0);
        startDay.set(Calendar.SECOND, 0);
        startDay.set(Calendar.MINUTE, 0);
        startDay.set(Calendar.HOUR_OF_DAY, 0);
        return startDay.getTimeInMillis();
    }

    /**
     * Today's 23:59:59 local time; milliseconds keep the current value.
     */
    private long setEndTodayDate() {
        Calendar endday = Calendar.getInstance();
        Date date = new Date();
        endday.setTime(date);
        endday.set(Calendar.SECOND, 59);
        endday.set(Calendar.MINUTE, 59);
        endday.set(Calendar.HOUR_OF_DAY, 23);
        return endday.getTimeInMillis();
    }

    /**
     * Returns 23:59:59 of the day shown in the label. If parsing fails, the calendar still holds
     * the current instant, so that value is returned instead.
     */
    private long selectedEndDate() {
        String mRPickerSelected = this.txtdateTimeSeletion.getText().toString();
        DateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Date dob = null;
        Calendar fcalendar = Calendar.getInstance();
        try {
            dob = formatter.parse(mRPickerSelected);
            fcalendar.setTime(dob);
            fcalendar.set(Calendar.SECOND, 59);
            fcalendar.set(Calendar.MINUTE, 59);
            fcalendar.set(Calendar.HOUR_OF_DAY, 23);
        } catch (ParseException e) {
            Log.d("selectedStartDate", e.getMessage());
        }
        return fcalendar.getTimeInMillis();
    }


    /**
     * The Calendar round trip leaves currentstartSelection unchanged. The range then runs from the
     * selected start to the label's day end, so callers must update the label first, as both do.
     */
    private void incrementDecrementdata() {
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        date.setTime(currentstartSelection);
        cal.setTime(date);
        currentstartSelection = cal.getTimeInMillis();
        getData(false,currentstartSelection,selectedEndDate());
    }
    /**
     * Calendar.add rolls over month and year boundaries, for example from the last day of a month
     * to the 1st of the next. The result is then set to midnight before the label and the data are
     * refreshed.
     */
    private void incrementOrDecrement(boolean isPlus) {
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        date.setTime(currentstartSelection);
        cal.setTime(date);
        if (isPlus) {
            cal.add(Calendar.DATE, 1);
        } else {
            cal.add(Calendar.DATE, -1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 00);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 00);
        cal.set(Calendar.MILLISECOND, 00);
        currentstartSelection = cal.getTimeInMillis();
        setEndDateStr(cal.getTime());
        incrementDecrementdata();
    }
    /**
     * The constructor's initial date is replaced straight away with today's date.
     */
    private void initDatePicker() {
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.report_datepicker, this, 1990, 1, 1);
        Calendar cal_currentDate = Calendar.getInstance();
        cal_currentDate.setTime(new Date());
        int CURRENT_YEAR = cal_currentDate.get(Calendar.YEAR);
        int CURRENT_MONTH = cal_currentDate.get(Calendar.MONTH);
        int CURRENT_DATE = cal_currentDate.get(Calendar.DAY_OF_MONTH);
        datePickerDialog.updateDate(CURRENT_YEAR, CURRENT_MONTH, CURRENT_DATE);
    }

    /**
     * Handler codes: 1001 parses and shows the data, 1002 shows the empty state, 1003 resets the
     * images. The isAdded checks keep late replies from touching the views of a detached fragment.
     */
    private void getData(final boolean ignore, final long starttime, final long endtime) {

        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message data) {
                switch (data.what) {
                    case 1001:
                        if (isAdded()) {
                            upDateUi(true);
                        }
                        break;
                    case 1002:
                        if (isAdded()) {
                            setEmtyGraph();
                        }
                        break;
                    case 1003:
                        energyImgReset();
                        moodImgReset();
                        break;
                    default:
                        break;
                }
            }
        };

        // A normal load resets the images immediately. An ignore load defers the reset to message
        // 1003, which is sent only when the reply has changed.
        if (!ignore) {
            energyImgReset();
            moodImgReset();
        }
        // Networking runs off the main thread; the result reaches the UI only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getSelectedMoodEnergyData(ignore,starttime,endtime);
            }
        }).start();


    }


    /**
     * Sends the range in epoch milliseconds together with the zone's raw offset and DST savings,
     * both in milliseconds, grouped by hour. In the "php" branch both posts use the same URL and
     * parameters.
     */
    private void getSelectedMoodEnergyData(boolean ignore,long begin, long end) {
        List<NameValuePair> mParamTags = new ArrayList<NameValuePair>();
        String userid = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        final TimeZone tz = TimeZone.getDefault();
        final long time_zone = tz.getRawOffset();
        final long time_dst = tz.getDSTSavings();
        mParamTags.add(new BasicNameValuePair("groupType", "hour"));
        mParamTags.add(new BasicNameValuePair("userId", userid));
        mParamTags.add(new BasicNameValuePair("begingTimestamp", String.valueOf(begin)));
        mParamTags.add(new BasicNameValuePair("endTimestamp", String.valueOf(end)));
        mParamTags.add(new BasicNameValuePair("time_zone", String.valueOf(time_zone)));
        mParamTags.add(new BasicNameValuePair("time_dst", String.valueOf(time_dst)));
        // the deployed connector is always PHP
        String connector="php";
        String DEPLOY_CONNECTOR = connector;
        if (DEPLOY_CONNECTOR.equals("php")) {
            String[] htags = {"userId", "begingTimestamp", "endTimestamp", "time_zone", "time_dst", "groupType"};
            Map<String, String> paramTags = NetWorkAccessTools.getParameterMap(htags,userid,String.valueOf(begin),String.valueOf(end),String.valueOf(time_zone),String.valueOf(time_dst),"hour");
            hrvDayJsonMood = RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), paramTags);
            hrvDayJsonFatigue = RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), paramTags);
        }else {
            hrvDayJsonMood = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(), mParamTags, "findMoodStatisticsByGroupType.action");
            hrvDayJsonFatigue = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(), mParamTags, "findFatigueStatisticsByGroupType.action");
        }
        // Only the mood string is compared. An unchanged, non-empty reply under ignore returns
        // without any message, so the views keep their current content.
        if (ignore && !TextUtils.isEmpty(last_response) && last_response.equals(hrvDayJsonMood)){
            return;
        }else {
            last_response = hrvDayJsonMood;
        }
        if (ignore) handler.sendEmptyMessage(1003);
        // The choice between showing data and the empty state depends on the fatigue string only;
        // null or empty selects 1002.
        if (!TextUtils.isEmpty(hrvDayJsonFatigue)) {
            handler.sendEmptyMessage(1001);
        } else {
            handler.sendEmptyMessage(1002);
        }

    }


    /**
     * -1 marks a reply that was not parsed. Either one left at -1 selects the empty state. The
     * parsers return 0, not -1, when the data array is empty or parsing fails early, so the views
     * then receive level 0.
     */
    private void upDateUi(boolean starUp) {
        moodlow.clear();
        moodmedium.clear();
        moodhigh.clear();
        fatiguelow.clear();
        fatiguemed.clear();
        fatiguehigh.clear();

        meMoodView.setVisibility(View.VISIBLE);
        meEnergyView.setVisibility(View.VISIBLE);
        int valMood = -1;
        int valEnery = -1;
        if (TextUtils.isEmpty(hrvDayJsonMood) || status == 2) {
        } else {
            valMood = parseJsonMood(hrvDayJsonMood);
        }

        if (TextUtils.isEmpty(hrvDayJsonFatigue) || status == 2) {
        } else {
            valEnery = parseJsonFatigue(hrvDayJsonFatigue);
        }


        if (valMood == -1 || valEnery == -1) {
            setEmtyGraph();
        } else {
            meEnergyView.setEnergyLevel(valEnery);
            meMoodView.setLevel(valMood);

        }
    }

    private void moodImgReset() {
    }
    private void energyImgReset() {
    }
    /**
     * Switches both custom views to their empty display.
     */
    private void setEmtyGraph() {
        meEnergyView.setEmpty();
        meMoodView.setEmpty();
    }

    private void setMoodEnergyGraph(ArrayList<BarEntry> entries1, ArrayList<BarEntry> entries2) {
    }

    /**
     * Active sets are drawn in the violet resource color and others in white. Value labels come
     * from MoodValueFormatter, so each bar shows its entry's data object rather than its y value.
     */
    public BarDataSet getBarDataSet(ArrayList<BarEntry> mychart,boolean isActive){
        MEBarDataset meBarDataset = new MEBarDataset(mychart, "");
        meBarDataset.setDrawValues(true);
        if (isActive)meBarDataset.setColors(new int[]{ContextCompat.getColor(getActivity(), R.color.me_violet)});
        else meBarDataset.setColors(new int[]{Color.WHITE});

        meBarDataset.setValueTextColor(Color.WHITE);
        meBarDataset.setFormLineWidth(22.5f);
        meBarDataset.setValueTextSize(7);
        meBarDataset.setFormSize(15.f);
        meBarDataset.setValueFormatter(new MoodValueFormatter());

        return meBarDataset;
    }

    /**
     * String.valueOf on an entry without attached data yields the text "null".
     */
    public class MoodValueFormatter implements IValueFormatter {
        private DecimalFormat mFormat;

        public MoodValueFormatter() {
            mFormat = new DecimalFormat("##");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return String.valueOf(entry.getData());
        }
    }


    /**
     * Reads "newestMood" through JSONHelper and the hourly rows from "data". Each row's three
     * counts are reduced by calculateMood to a single level, and sumMoodEnergyValues averages
     * those levels. An exception ends the loop, but the rows already added are still averaged.
     */
    private int parseJsonMood(String mood) {
        Vector<LinkedHashMap<String, Integer>> Vect = new Vector<LinkedHashMap<String, Integer>>();
        try {
            JSONObject obj = new JSONObject(mood);
            JSONObject newMood = JSONHelper.json(mood, "newestMood");

            if (newMood.has("measureData") && !newMood.isNull("measureData")) {

                String mes = newMood.getString("measureData");
                Log.e("into","----->"+mes);
                // Maps the newest measurement label onto the upMood field.
                if ("Calm".equals(mes)) {
                    upMood = M_VALUE_LOW;
                }else if ("Depression".equals(mes)) {
                    upMood = M_VALUE_ANXIOS;
                }else if ("Excitement".equals(mes)) {
                    upMood = M_VALUE_CALM;
                }
            }

            JSONArray array;
            String connector="php";
            String DEPLOY_CONNECTOR = connector;
            if (DEPLOY_CONNECTOR.equals("php")) {
                array = obj.getJSONArray("data");
            } else {
                array = obj.getJSONArray("info");
            }
            moodMap.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                long timeStamp = item.getLong("measuredateTimestamp");
                int countCalm = item.getInt("calmCount");
                int countDepression = item.getInt("depressionCount");
                int countExciteent = item.getInt("excitementCount");
                sortLevelMood(countCalm,countDepression,countExciteent);
                LinkedHashMap<String, Integer> levelMood = calculateMood(countCalm,countDepression,countExciteent);
                Vect.add(levelMood);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sumMoodEnergyValues(Vect,"Mood");
    }

    /**
     * Integer mean of one key across the rows, with 0 for no rows. Example: levels 75, 75 and 25
     * give 175 / 3 = 58. Each map must contain the key, or unboxing null throws; calculateMood and
     * calculateEnergy always put it.
     */
    private int sumMoodEnergyValues(Vector<LinkedHashMap<String, Integer>> vect, String feeling) {
        int total = 0;
        int res;
        if (vect.size()>0){
            res = vect.size();
            for (int i=0;i<vect.size();i++){
                total+=vect.get(i).get(feeling);
            }
            res = total/res;
        }else res =0;
        return res;

    }

    /**
     * Mirrors parseJsonMood, reading "newestFatigue" and the normal, tired and very tired counts
     * per row.
     */
    private int parseJsonFatigue(String fatigue) {
        Vector<LinkedHashMap<String, Integer>> Vect = new Vector<LinkedHashMap<String, Integer>>();
        try {
            JSONObject obj = new JSONObject(fatigue);
            JSONObject newFatigue = JSONHelper.json(fatigue, "newestFatigue");
            if (newFatigue.has("measureData") && !newFatigue.isNull("measureData")) {
                String fat = newFatigue.getString("measureData");
                // Maps the newest measurement label onto the upFatigue field.
                if ("Tired".equals(fat) ) {
                    upFatigue = E_VALUE_LOW_ENERGETIC;
                }else if ("Normal".equals(fat)) {
                    upFatigue = E_VALUE_TIRED;
                }else if ("Very tired".equals(fat)) {
                    upFatigue = E_VALUE_ENERGETIC;
                }
            }
            JSONArray array ;
            String connector="php";
            String DEPLOY_CONNECTOR = connector;
            if (DEPLOY_CONNECTOR.equals("php")) {
                array = obj.getJSONArray("data");
            } else {
                array = obj.getJSONArray("info");
            }
            energyMap.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                long timeStamp = item.getLong("measuredateTimestamp");
                int countNomal = item.getInt("normalCount");
                int countTired = item.getInt("tiredCount");
                int countVeryTired = item.getInt("veryTiredCount");
                sortLevel(countTired, countNomal, countVeryTired);
                LinkedHashMap<String, Integer> levelMood = calculateEnergy(countTired, countNomal, countVeryTired);
                Vect.add(levelMood);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sumMoodEnergyValues(Vect,"Energy");
    }

    /**
     * Returns the level of the largest count. Collections.sort is stable, so ties keep the
     * insertion order tired, normal, very tired. Example: counts 2, 5 and 5 put normal first and
     * return 75.
     */
    private int sortLevel(int fatigueTired, int fatigueNormal, int fatigueVeryTired) {
        StructHrv hrvTired = new StructHrv();
        StructHrv hrvNormal = new StructHrv();
        StructHrv hrvVeryTired = new StructHrv();

        hrvTired.level = E_VALUE_LOW_ENERGETIC;
        hrvTired.count = fatigueTired;

        hrvNormal.level = E_VALUE_ENERGETIC;
        hrvNormal.count = fatigueNormal;

        hrvVeryTired.level = E_VALUE_TIRED;
        hrvVeryTired.count = fatigueVeryTired;

        List<StructHrv> list = new ArrayList<StructHrv>();
        list.add(hrvTired);
        list.add(hrvNormal);
        list.add(hrvVeryTired);
        Collections.sort(list, new Comparator<StructHrv>() {
            @Override
            public int compare(StructHrv f1, StructHrv f2){
                // Comparing f2 to f1 sorts the list in descending order of count.
                return f2.count.compareTo(f1.count);

            }
        });
        // in here we have sorted result.
        return list.get(0).level;
    }

    /**
     * Same selection as sortLevel, for calm (75), lower (50) and excitement (25); ties favour
     * calm, then lower.
     */
    private int sortLevelMood(int calm, int Lower, int Excitement) {
        StructHrv hrvCalm = new StructHrv();
        StructHrv hrvLower = new StructHrv();
        StructHrv hrvExcitement = new StructHrv();

        hrvCalm.level = M_VALUE_CALM;
        hrvCalm.count = calm;

        hrvLower.level = M_VALUE_LOW;
        hrvLower.count = Lower;

        hrvExcitement.level = M_VALUE_ANXIOS;
        hrvExcitement.count = Excitement;

        List<StructHrv> list = new ArrayList<StructHrv>();
        list.add(hrvCalm);
        list.add(hrvLower);
        list.add(hrvExcitement);
        Collections.sort(list, new Comparator<StructHrv>() {
            @Override
            public int compare(StructHrv f1, StructHrv f2){
                return f2.count.compareTo(f1.count);

            }
        });
        // in here we have sorted result.
        return list.get(0).level;
    }

    /**
     * Fills fatigueTrueData for every hour with any non-zero count; hours where all counts are
     * zero are skipped.
     */
    private void caculateFatigue() {

        for (int i = 0; i < 24; i++) {
            if (fatigueTired[i] == 0 && fatigueNormal[i] == 0 && fatigueVeryTired[i] == 0) {
            } else {
                fatigueTrueData[i] = sortLevel(fatigueTired[i], fatigueNormal[i], fatigueVeryTired[i]);
            }
        }
    }

    /**
     * Same per-hour fill for moodTrueData, using sortLevelMood.
     */
    private void caculateMood() {

        for (int i = 0; i < 24; i++) {
            if (moodCalm[i] == 0 && moodLow[i] == 0 && moodExcitement[i] == 0) {
            } else {
                moodTrueData[i] = sortLevelMood(moodCalm[i], moodLow[i], moodExcitement[i]);
            }
        }
    }

    /**
     * Copies "statusCode" into status. Malformed input is logged and leaves status unchanged.
     */
    private void paresStatus(String code) {
        try {
            JSONObject obj = new JSONObject(code);
            status = obj.getInt("statusCode");
        } catch (Exception e) {
            LoggingManager.getInstance().log("MOOD-Energy-paresStatus" + e.getMessage());
        }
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
     * Consumes the application-wide refresh flag and reloads in ignore mode. The handler was
     * created by getData in onViewCreated, which runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(MyApplication.getInstance().refresh_report) {
            MyApplication.getInstance().refresh_report = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LoadTodayData(true);//Get data.
                }
            });
        }
    }

    /**
     * Cancels the pending auto refresh callbacks when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        rHandler.removeCallbacksAndMessages(null); //cancel the mission
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // Only logs the selection; nothing else changes.
        Log.i("VAL SELECTED",
                "Value: " + e.getY() + ", xIndex: " + e.getX()
                        + ", DataSet index: " + h.getDataSetIndex());
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * count is a boxed Integer so the comparators can call compareTo; plain ints are assigned to
     * it through autoboxing.
     */
    private static class StructHrv {
        int level;
        Integer count;
    }

    /**
     * parseJsonMood passes the calm, depression and excitement counts in that order. The largest
     * count selects 75, 50 or 25, and ties favour earlier arguments; for example, 4, 4, 1 gives
     * 75.
     */
    private LinkedHashMap<String, Integer> calculateMood(int fatigueNormal, int fatigueTired, int fatigueVeryTired) {
        LinkedHashMap<String, Integer> moodLevel = new LinkedHashMap<>();
        int max = Math.max(fatigueNormal,fatigueTired);
        max = Math.max(max,fatigueVeryTired);
        if (max==fatigueNormal)moodLevel.put("Mood", M_VALUE_CALM);
        else if (max==fatigueTired)moodLevel.put("Mood", M_VALUE_LOW);
        else moodLevel.put("Mood", M_VALUE_ANXIOS);

        return moodLevel;
    }

    /**
     * Tired selects 50, normal 75 and very tired 25, and ties favour tired, then normal; for
     * example, 3, 3, 0 gives 50.
     */
    private LinkedHashMap<String, Integer> calculateEnergy(int fatigueTired, int fatigueNormal, int fatigueVeryTired) {
        LinkedHashMap<String, Integer> energyLevel = new LinkedHashMap<>();
        int max = Math.max(fatigueTired,fatigueNormal);
        max = Math.max(max,fatigueVeryTired);
        if (max==fatigueTired)energyLevel.put("Energy", E_VALUE_LOW_ENERGETIC);
        else if (max==fatigueNormal)energyLevel.put("Energy", E_VALUE_ENERGETIC);
        else energyLevel.put("Energy", E_VALUE_TIRED);

        return energyLevel;
    }
}
