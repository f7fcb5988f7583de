/*
 * Shows one sleep report at a time (daily, weekly or monthly, chosen by the spinner) for a
 * selected date that the arrows or a date picker move. Each date or mode change goes through
 * setDate or onDateSelected, then updateDate for the label and loadChart for the data. loadChart
 * posts the request on a worker thread and hands the JSON reply back to the main thread. There
 * parseResponse runs the matching parse method, which fills shared fields (segment lists, per-day
 * arrays, second totals, isEmpty). It then shows only the matching chart view and fills the
 * summary text views, or dashes when the reply is empty. requestSerial makes sure that only the
 * newest request's reply is drawn.
 */
package com.braveto.w22.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.SleepDayCount;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.DatePickerFragment;
import com.braveto.w22.view.Month_SleepDataView;
import com.braveto.w22.view.SleepDataView;
import com.braveto.w22.view.Week_SleepDataView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance serves as the spinner listener, the click listener for every button and the
 * date picker callback; onClick dispatches on the view id.
 */
public class SleepNewChartFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, DatePickerFragment.IDateSelectedListener {
    /**
     * These mode values are compared in setDate, loadChart and parseResponse; loadChart also
     * derives the weekly flag from chartType == CHART_WEEKLY.
     */
    public static final int CHART_DAILY = 1;
    public static final int CHART_WEEKLY = 2;
    public static final int CHART_MONTHLY = 3;

    /**
     * Only onItemSelected changes chartType, so it always follows the spinner position.
     */
    private int chartType = CHART_DAILY;

    private TextView txtdateTimeSeletion;
    private SleepDataView mDaily_SleepDataView;
    private Month_SleepDataView mMonth_SleepDataView;
    private Week_SleepDataView mWeek_SleepDataView;
    private LinearLayout sleep_linearlayout;
    private Button moreInfo, btn_measurenow, btn_share, btn_sleep24;
    private ImageButton imgLeftarrow, imgRightarrow;
    private ImageView datepickerImg;

    private Button btn_sleep_list;

    private AppCompatSpinner mSpinner;

    private RelativeLayout layout_duration, layout_deepsleep, layout_lightsleep, layout_wakeup;
    private TextView tv_duration_hour, tv_duration_min;
    private TextView tv_deep_hour, tv_deep_min;
    private TextView tv_light_hour, tv_light_min;
    private TextView tv_wakeup_times;
    /**
     * Placeholder text read from resources in onCreateView; emptyView writes it to every summary
     * field, and the weekly and monthly modes write it to the wake-up count.
     */
    String hifen;

    private TextView sleepText;
    /**
     * selectedDate stays null until the first setDate call picks a start date. today is captured
     * once in onCreateView and is not refreshed, so later future-date checks compare against that
     * moment.
     */
    private Date selectedDate, today;

    /**
     * All of the daily reply's segments are stored in this list whatever their sleepType.
     * parseDailyJson clears and refills both lists, and the daily chart view receives both.
     */
    private List<SleepDayCount.SleepDeep> deepsleep = new ArrayList<SleepDayCount.SleepDeep>();
    private List<SleepDayCount.SleepWakeUp> wakeuptime = new ArrayList<SleepDayCount.SleepWakeUp>();
    /**
     * Holds the night's first start and last end as HH:mm strings, rebuilt on each daily parse.
     */
    private Vector<String> sleepTimes;
    /**
     * The daily reply's top-level deepsleep, lightsleep and wakeuptime values, kept as received;
     * parseResponse splits the two time strings on ':' for display.
     */
    private String upDeepSleepTime;
    private String upLightSleepTime;
    private String upSleepDuration;
    private int upWakeUpTimes;

    /**
     * Minutes of sleep per weekday slot as indexed by JsonUtil.dayForWeek; a fresh array is
     * allocated on each weekly parse.
     */
    private float data[] = new float[7];

    /**
     * These three totals are in seconds. hour() and minutes() split them for display, and the
     * monthly mode derives deep and light from the total.
     */
    private long total_sleep_duration;
    private long total_deep_sleep_duration;
    private long total_light_sleep_duration;

    /**
     * One slot per day of month, index day - 1, holding minutes of sleep; 31 slots cover the
     * longest month.
     */
    private float[] sleepSumData = new float[31];

    /**
     * Set by whichever parse method ran last and read right after it by parseResponse.
     */
    private boolean isEmpty;
    /**
     * Becomes true when any day in the monthly reply exceeds 12:00, and is passed to the month
     * chart with the data.
     */
    private boolean y_axis_24_hour_format;
    /**
     * Incremented for each request; only the reply to the latest request is shown.
     */
    private int requestSerial;
    /**
     * Full "yyyy-MM-dd HH:mm:ss" strings of the first segment's start and the last segment's end,
     * handed to the daily chart.
     */
    private String[] start2End = new String[2];

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and not attached; the fragment manager adds the returned view.
        View rootView = inflater.inflate(R.layout.fragment_sleepchart, null, false);
        hifen = getString(R.string.hifen);
        intiUI(rootView);

        // The weekly and monthly branches of setDate and checkSelectedDate compare against today,
        // so it must be set before any setDate call.
        today = new Date();

        return rootView;
    }

    private void intiUI(View view) {
        sleepTimes = new Vector<>();

        mDaily_SleepDataView = (SleepDataView) view.findViewById(R.id.sleep_chart_day);
        mWeek_SleepDataView = (Week_SleepDataView) view.findViewById(R.id.sleep_chart_week);
        mMonth_SleepDataView = (Month_SleepDataView) view.findViewById(R.id.sleep_chart_month);

        sleep_linearlayout = (LinearLayout) view.findViewById(R.id.sleep_linearlayout);
        moreInfo = (Button) view.findViewById(R.id.btn_moreinfo_sleep);
        btn_measurenow = (Button) view.findViewById(R.id.btn_measurenow_sleep);
        btn_share = (Button) view.findViewById(R.id.btn_share_sleep);
        btn_sleep24 = (Button) view.findViewById(R.id.btn_sleep24);
        imgLeftarrow = (ImageButton) view.findViewById(R.id.img_leftarrow_sleep);
        imgRightarrow = (ImageButton) view.findViewById(R.id.img_rightarrow_sleep);
        txtdateTimeSeletion = (TextView) view.findViewById(R.id.txt_date_time_sleep);
        datepickerImg = (ImageView) view.findViewById(R.id.sleep_datepicker);

        tv_duration_hour = (TextView) view.findViewById(R.id.tv_duration_hour_day_sleepdata_hourdata);
        tv_duration_min = (TextView) view.findViewById(R.id.tv_duration_min_day_sleepdata_data);
        tv_light_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Lightdata_hourdata);
        tv_light_min = (TextView) view.findViewById(R.id.tv_min_day_child_Lightdata_data);
        tv_deep_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Deepdata_hourdata);
        tv_deep_min = (TextView) view.findViewById(R.id.tv_min_day_child_Deepdata_data);
        tv_wakeup_times = (TextView) view.findViewById(R.id.tv_day_child_Wakeupsdata_data);
        mSpinner = (AppCompatSpinner) view.findViewById(R.id.sleep_report_selector);
        sleepText = (TextView) view.findViewById(R.id.sleepText);
        // Hidden at start; no other line in this class makes it visible.
        sleepText.setVisibility(View.INVISIBLE);

        layout_duration = (RelativeLayout) view.findViewById(R.id.layout_duration);
        layout_deepsleep = (RelativeLayout) view.findViewById(R.id.layout_deepsleep);
        layout_lightsleep = (RelativeLayout) view.findViewById(R.id.layout_lightsleep);
        layout_wakeup = (RelativeLayout) view.findViewById(R.id.layout_wakeup);

        btn_sleep_list = (Button) view.findViewById(R.id.btn_sleep_list);
        btn_sleep_list.setOnClickListener(this);

        // Position 0 is the daily mode. The adapter is only attached afterwards by initSpinner.
        mSpinner.setSelection(0);
        mSpinner.setOnItemSelectedListener(this);
        moreInfo.setOnClickListener(this);
        btn_measurenow.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_sleep24.setOnClickListener(this);
        imgLeftarrow.setOnClickListener(this);
        imgRightarrow.setOnClickListener(this);
        datepickerImg.setOnClickListener(this);
        initSpinner();
    }


    /**
     * The report_array entries must be ordered daily, weekly, monthly, because onItemSelected maps
     * positions 0, 1 and 2 to those modes. Without an attached activity no adapter is set.
     */
    private void initSpinner() {
        if (getActivity() != null) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.report_array, R.layout.steps_spinner_item);
            adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
            mSpinner.setAdapter(adapter);
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside 0–2 leave chartType unchanged. The list button is hidden for monthly
        // because the list branch of onClick only handles positions 0 and 1.
        switch (position) {
            case 0:
                btn_sleep_list.setVisibility(View.VISIBLE);
                chartType = CHART_DAILY;
                break;
            case 1:
                btn_sleep_list.setVisibility(View.VISIBLE);
                chartType = CHART_WEEKLY;
                break;
            case 2:
                btn_sleep_list.setVisibility(View.INVISIBLE);
                chartType = CHART_MONTHLY;
                break;
        }
        // Offset 0 reloads the current date in the new mode, or picks a start date when none is
        // selected yet.
        setDate();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_moreinfo_sleep:
                ((NewReportActivity) getActivity()).goTOMoreinfo(getActivity(), 7);
                break;

            case R.id.btn_share_sleep:
                ((NewReportActivity) getActivity()).sharePicture(sleep_linearlayout, getActivity());
                break;
            case R.id.btn_sleep24:
                Intent intent2 = new Intent(getActivity(), SleepExpandableActivity.class);
                // Always sends the Sunday-to-Saturday week containing selectedDate as yyyyMMdd
                // strings, whatever the current chart mode.
                intent2.putExtra("startDate", DateUtils.dateFormat(getGroupStartIndex(true, selectedDate), "yyyyMMdd"));
                intent2.putExtra("endDate", DateUtils.dateFormat(getGroupEndIndex(true, selectedDate), "yyyyMMdd"));
                startActivity(intent2);
                break;

            case R.id.btn_sleep_list:
                // Daily opens the day list for the selected day and weekly opens the expandable
                // list for its week. Monthly does nothing, since the button is hidden in that
                // mode.
                if (mSpinner.getSelectedItemPosition() == 0) {
                    Intent intent = new Intent(getActivity(), SleepDayListActivity.class);
                    intent.putExtra("startGroupIndex", DateUtils.dateFormat(selectedDate, "yyyyMMdd"));
                    startActivity(intent);
                } else if (mSpinner.getSelectedItemPosition() == 1) {
                    Intent intent = new Intent(getActivity(), SleepExpandableActivity.class);
                    intent.putExtra("startDate", DateUtils.dateFormat(getGroupStartIndex(true, selectedDate), "yyyyMMdd"));
                    intent.putExtra("endDate", DateUtils.dateFormat(getGroupEndIndex(true, selectedDate), "yyyyMMdd"));
                    Log.e("Dates--->", "Start-->" + DateUtils.dateFormat(getGroupStartIndex(true, selectedDate)).toString() + "End-->" + DateUtils.dateFormat(getGroupEndIndex(true, selectedDate)).toString());
                    startActivity(intent);
                }
                break;
            case R.id.img_leftarrow_sleep:
                view.setEnabled(false);
                // Moving back is never validated, so any past day, week or month can be reached.
                setDate(-1, false);
                view.setEnabled(true);
                break;
            case R.id.img_rightarrow_sleep:
                view.setEnabled(false);
                // Moving forward is validated, so the forward arrow cannot reach a day, week or
                // month that begins after today.
                setDate(1, true);
                view.setEnabled(true);
                break;
            case R.id.sleep_datepicker:
                DatePickerFragment mdiaDatePickerFragment = new DatePickerFragment();
                Bundle bundle = new Bundle();
                // The picker opens on today when nothing has been selected yet. The date is passed
                // in milliseconds under "prev_time".
                if (selectedDate == null) {
                    selectedDate = new Date();
                }
                bundle.putLong("prev_time", selectedDate.getTime());
                mdiaDatePickerFragment.setArguments(bundle);
                mdiaDatePickerFragment.show(getChildFragmentManager(), "datePicker");
                break;


        }

    }

    private void setDate() {
        setDate(0, false);
    }

    /**
     * offset counts days, weeks or months depending on chartType. When validate is true, a result
     * whose day, week or month starts in the future is refused: selectedDate, the label and the
     * chart stay as they were; a later day in the current week or month moves to today. When
     * selectedDate is null, offset is ignored and a starting date is chosen instead.
     */
    private void setDate(int offset, boolean validate) {
        // In daily mode the offset counts days, and the validation checks the new day itself.
        if(chartType == CHART_DAILY){
            if(selectedDate == null){
                selectedDate = new Date();
            }else{
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectedDate);
                cal.add(Calendar.DAY_OF_MONTH, offset);
                Date date = cal.getTime();
                if (validate && checkSelectedDate(date)) {
                    return;
                }
                selectedDate = date;
            }


        }else if(chartType == CHART_WEEKLY){
            if(selectedDate == null){
                // The first weekly date is midnight of today moved back by
                // DateUtils.getDaysInWeek() days.
                Date date = DateUtils.setTimeToMidnight(new Date());
                int totalDaysInWeek = DateUtils.getDaysInWeek();
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.DAY_OF_MONTH, (totalDaysInWeek * -1));
                selectedDate = DateUtils.setTimeToMidnight(cal.getTime());
            }else{
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectedDate);
                cal.add(Calendar.WEEK_OF_YEAR, offset);
                Date date = cal.getTime();
                // The check looks at the Sunday that starts the target week, so stepping into the
                // current week is accepted. For example, with today a Wednesday, stepping forward
                // from last Friday gives this Friday; its Sunday is not in the future, so the step
                // goes through and the next line clamps the Friday to today.
                if (validate && checkSelectedDate(getGroupStartIndex(true, date))) {
                    return;
                }
                // Clamps a later day inside the current week to today. Both the label and the
                // request range use the clamped date.
                selectedDate = date.after(today) ? today : date;
            }


        }else if(chartType == CHART_MONTHLY){
            if(selectedDate == null){
                selectedDate = new Date();
            }else{
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectedDate);
                cal.add(Calendar.MONTH, offset);
                Date date = cal.getTime();
                // The check looks at the first day of the target month, so stepping into the
                // current month is accepted and then clamped to today.
                if (validate && checkSelectedDate(getGroupStartIndex(false, date))) {
                    return;
                }
                selectedDate = date.after(today) ? today : date;
            }
        }
        // The label is updated first, then the chart. Both run even with offset 0, which is how a
        // mode change triggers a reload.
        updateDate();
        loadChart();
    }

    private void updateDate() {
        txtdateTimeSeletion.setText(DateUtils.reportDateFormat(selectedDate));
    }

    @Override
    public void onDateSelected(int year, int month, int day) {

    }

    @Override
    public void onDateSelected(Date date) {
        // A picked date is applied as is in every mode. Only dates on a later day than today are
        // refused; no clamping takes place.
        if (checkSelectedDate(date)) {
            return;
        }
        selectedDate = date;
        updateDate();
        loadChart();
    }

    private boolean checkSelectedDate(Date date) {
        // Returns true to reject a date. Any time on today's calendar day is accepted, even if
        // later than today's stored time, and a refused date also shows a toast.
        if(!DateUtils.isSameDay(date, today)){
            if(date.after(today)) {
                MyApplication.getInstance().showToast("You cannot select future date!");
                return true;
            }
        }
        return false;
    }

    private void loadChart() {
        loadChart(chartType, selectedDate);
    }

    private void loadChart(final int type, final Date date) {
        final HashMap<String, String> pairList = getBasicParams();
        // The request number is captured before the worker thread starts and compared on the main
        // thread, so a reply that arrives after a newer request has been made is dropped.
        final int requestId = ++requestSerial;

        final String apiName, actionName;
        // Daily sends one yyyyMMdd groupIndex. Weekly and monthly send the start and end of the
        // Sunday-to-Saturday week or the calendar month; for a Wednesday the range runs from the
        // Sunday three days earlier to the Saturday three days later.
        if (type == CHART_DAILY) {
            apiName = "getSleepDetailNews.action";
            actionName = "bRkXq0CE5PH6vAumJPlq8u2xEdT5rFU3";
            String groupIndex = getGroupIndex(date);
            pairList.put("groupIndex", groupIndex);
        } else {
            apiName = "getSleepReport.action";
            actionName = "bRkXq0CE5PE9PcBh7t2Wzg==";
            Date startDate = getGroupStartIndex(type == CHART_WEEKLY, date);
            Date endDate = getGroupEndIndex(type == CHART_WEEKLY, date);

            pairList.put("startGroupIndex", getGroupIndex(startDate));
            pairList.put("endGroupIndex", getGroupIndex(endDate));
        }

        if ("php".equals("php")){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // TimeZone gives the raw offset and the DST savings in milliseconds. They go
                    // into headers here, and getBasicParams also puts them into the parameters.
                    TimeZone t = TimeZone.getDefault();
                    final long offset = t.getRawOffset();
                    long timeDst = t.getDSTSavings();

                    Map<String, String> headerMap = NetWorkAccessTools.getParameterMap(new String[] {"time-zone", "time-dst"},String.valueOf(offset),String.valueOf(timeDst));
                    // A blocking call, which is why it runs off the main thread. A null reply is
                    // ignored and the screen keeps its previous content.
                    final String jsonStr = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(actionName), pairList, headerMap);
                    if (jsonStr != null) {
                        try {
                            final JSONObject jsonObject1 = new JSONObject(jsonStr);
                            int status_code = jsonObject1.getInt("statusCode");
                            // Only status 1 or 200 is drawn; any other status leaves the screen
                            // unchanged.
                            if (status_code == 1 || status_code == 200) {
                                // Views may only be changed on the main thread, so parsing and
                                // drawing are posted to its handler.
                                MyApplication.getInstance().mainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (requestId != requestSerial) return;
                                        parseResponse(type, jsonObject1);
                                    }
                                });
                            }
                        } catch (JSONException e1) {
                            // A reply that is not valid JSON or has no statusCode is only logged.
                            Log.d("getStatusCode", e1.getMessage());
                        }
                    }
                }
            }).start();
        }else{
            // This path sends the request through HttpTask, accepts only statusCode 1 and calls
            // parseResponse straight from the task callback.
            HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead(apiName),
                    new HttpTask.IHTTP() {
                        @Override
                        public void onResults(HttpServerResponse response) {
                            if (!response.hasError()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.response());
                                    if (jsonObject.getInt("statusCode") == 1) {
                                        parseResponse(type, jsonObject);
                                    }
                                } catch (JSONException e) {
                                    Log.d("getStatusCode", e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onPreExecute() {

                        }
                    });
            httpTask.add(pairList);
            httpTask.exec();
        }
    }

    private HashMap<String, String> getBasicParams(){
        // The userId is read from preferences and defaults to an empty string. The time zone
        // values are milliseconds written as decimal strings.
        String user_id = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        TimeZone t = TimeZone.getDefault();
        long offset = t.getRawOffset();
        long timeDst = t.getDSTSavings();
        HashMap<String, String> pairList = new HashMap<>();
        pairList.put("userId", user_id);
        pairList.put("time_zone", String.valueOf(offset));
        pairList.put("time_dst", String.valueOf(timeDst));
        return pairList;
    }


    /**
     * Formats the date in the default time zone as year, month and day digits, such as 0305 after
     * the year for the fifth of March.
     */
    private String getGroupIndex(Date date){
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date.getTime());
    }

    /**
     * Keeps the time of day. setFirstDayOfWeek(SUNDAY) makes getFirstDayOfWeek return 1, and
     * DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a Wednesday (4) moves back 3 days. The
     * monthly branch sets the day to the month's actual minimum, which is 1.
     */
    private Date getGroupStartIndex(boolean weekly, Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if(weekly){
            cal.setFirstDayOfWeek(Calendar.SUNDAY);
            cal.add(Calendar.DATE, -(cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek()));
        }else{
            int numDays = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
            cal.set(Calendar.DAY_OF_MONTH, numDays);
        }

        return cal.getTime();
    }
    /**
     * The monthly branch moves to the month's last day, so 28, 29, 30 or 31 depending on the
     * month. The weekly branch finds the Sunday the same way as getGroupStartIndex and then adds 6
     * days to reach Saturday.
     */
    private Date getGroupEndIndex(boolean weekly, Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if(!weekly){
            int numDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            cal.set(Calendar.DAY_OF_MONTH, numDays);
        }else{
            cal.setFirstDayOfWeek(Calendar.SUNDAY);
            cal.add(Calendar.DATE, -(cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek()));
            cal.add(Calendar.DATE, 6);

        }

        return cal.getTime();
    }

    /**
     * Each branch runs its parse method before it reads isEmpty, because the parse method sets it.
     * The chart view for the type is made visible even when the reply is empty.
     */
    private void parseResponse(int type, JSONObject jsonObject) {
        if (type == CHART_DAILY) {
            showHideSleepView(mDaily_SleepDataView);
            parseDailyJson(jsonObject);
            if (isEmpty) {
                // Only the daily view is reset when empty. The weekly and monthly views keep their
                // last data, but their text fields show dashes.
                mDaily_SleepDataView.reset();
                emptyView();
            } else {
                mDaily_SleepDataView.setData(deepsleep, wakeuptime, start2End);
                mDaily_SleepDataView.setUpSleepDuration("", null, upLightSleepTime);
                tv_duration_hour.setText(String.valueOf(hour(total_sleep_duration)));
                // Only the total duration's minutes are zero-padded. For example, 27000 seconds
                // shows 7 and 30.
                tv_duration_min.setText(String.format("%02d", minutes(total_sleep_duration)));
                if (upDeepSleepTime != null) {
                    // The fields are shown as received, so "2:15:00" shows 2 and 15. A value
                    // without a ':' would leave temp[1] out of range.
                    String[] temp = upDeepSleepTime.split(":");
                    tv_deep_hour.setText(temp[0]);
                    tv_deep_min.setText(temp[1]);
                }
                if (upLightSleepTime != null) {
                    String[] temp = upLightSleepTime.split(":");
                    tv_light_hour.setText(temp[0]);
                    tv_light_min.setText(temp[1]);
                }
                tv_wakeup_times.setText(String.valueOf(upWakeUpTimes));
            }

        } else if (type == CHART_WEEKLY) {
            showHideSleepView(mWeek_SleepDataView);
            parseWeeklyJson(jsonObject);
            if (isEmpty) {
                emptyView();
            } else {
                mWeek_SleepDataView.setData(data);
                // The weekly reply carries no wake-up count, so a dash is shown instead.
                tv_wakeup_times.setText(hifen);

                tv_duration_hour.setText(String.valueOf(hour(total_sleep_duration)));
                tv_duration_min.setText(String.format("%02d", minutes(total_sleep_duration)));
                tv_deep_hour.setText(String.valueOf(hour(total_deep_sleep_duration)));
                tv_deep_min.setText(String.valueOf(minutes(total_deep_sleep_duration)));
                tv_light_hour.setText(String.valueOf(hour(total_light_sleep_duration)));
                tv_light_min.setText(String.valueOf(minutes(total_light_sleep_duration)));
            }

        } else if (type == CHART_MONTHLY) {
            showHideSleepView(mMonth_SleepDataView);
            parseMonthlyJson(jsonObject);
            if (isEmpty) {
                emptyView();
            } else {
                // assume, deep = 25% of total sleep, light_sleep = rest of the portion
                float deepPortion = total_sleep_duration * 0.25F;
                // For example, a total of 28800 seconds (8 hours) gives 7200 seconds deep and
                // 21600 seconds light. The cast drops any fractional second.
                total_deep_sleep_duration = (long) deepPortion;
                total_light_sleep_duration = (long) (total_sleep_duration - deepPortion);

                mMonth_SleepDataView.addValue(sleepSumData, y_axis_24_hour_format);
                tv_wakeup_times.setText(hifen);

                tv_duration_hour.setText(String.valueOf(hour(total_sleep_duration)));
                tv_duration_min.setText(String.format("%02d", minutes(total_sleep_duration)));
                tv_deep_hour.setText(String.valueOf(hour(total_deep_sleep_duration)));
                tv_deep_min.setText(String.valueOf(minutes(total_deep_sleep_duration)));
                tv_light_hour.setText(String.valueOf(hour(total_light_sleep_duration)));
                tv_light_min.setText(String.valueOf(minutes(total_light_sleep_duration)));
            }
        }
    }

    private void emptyView() {
        tv_duration_hour.setText(hifen);
        tv_duration_min.setText(hifen);
        tv_deep_hour.setText(hifen);
        tv_deep_min.setText(hifen);
        tv_light_hour.setText(hifen);
        tv_light_min.setText(hifen);
        tv_wakeup_times.setText(hifen);
    }

    /**
     * parse daily json response
     *
     * @param jsonObject json response object
     */
    private void parseDailyJson(JSONObject jsonObject) {
        // The shared lists are emptied before parsing, so a failed reply leaves them empty.
        deepsleep.clear();
        wakeuptime.clear();
        sleepTimes.clear();
        String start_time = null, end_time = null;

        total_sleep_duration = 0;//reset

        isEmpty = false;
        try {
            // org.json throws JSONException when "data" is missing. The catch below then marks the
            // reply empty.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray != null && jsonArray.length() != 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject item = jsonArray.getJSONObject(index);
                    final int type = item.getInt("sleepType");
                    // Both timestamps are rendered as "yyyy-MM-dd HH:mm:ss" strings, and later
                    // steps depend on that layout.
                    String startS = DateUtils.dateString(item.getLong("beginSleepTimestamp"), "yyyy-MM-dd HH:mm:ss");
                    String stopT = DateUtils.dateString(item.getLong("endSleepTimestamp"), "yyyy-MM-dd HH:mm:ss");

                    SleepDayCount count = new SleepDayCount();
                    SleepDayCount.SleepDeep initdeep = count.new SleepDeep();
                    initdeep.setStartdeepsleep(startS);
                    initdeep.setStopdeepsleep(stopT);
                    initdeep.type = type;
                    deepsleep.add(initdeep);
                    // The first element's start and the last element's end become the night's
                    // bounds, so the array is taken to be in time order.
                    if (index == 0) {
                        start_time = startS;
                    }
                    if (index == jsonArray.length() - 1) {
                        end_time = stopT;
                    }
                }

                // These top-level fields are read with getInt and getString, which throw if a
                // field is absent. That marks the whole day as empty.
                upWakeUpTimes = jsonObject.getInt("wakeuptime");
                upDeepSleepTime = jsonObject.getString("deepsleep");
                upLightSleepTime = jsonObject.getString("lightsleep");

                // The total is deep plus light sleep in seconds, not the span between start_time
                // and end_time.
                total_sleep_duration = calculate_duration(upDeepSleepTime) + calculate_duration(upLightSleepTime);

                // Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are the HH:mm part; for example, "…
                // 23:15:00" gives "23:15".
                sleepTimes.add(start_time.substring(11, 16));
                sleepTimes.add(end_time.substring(11, 16));

                start2End[0] = start_time;
                start2End[1] = end_time;
                // With a non-empty array both strings are set, so this is true only when
                // DateUtils.dateString returned empty text.
                if(TextUtils.isEmpty(start_time) && TextUtils.isEmpty(end_time)){
                    // no need to show the graph
                    isEmpty = true;
                }

            } else {
                isEmpty = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isEmpty = true;
        }
    }

    /**
     * parse weekly json response
     *
     * @param jsonObject json response object
     */
    private void parseWeeklyJson(JSONObject jsonObject) {
        total_sleep_duration = 0;//reset
        total_deep_sleep_duration = 0;//reset
        total_light_sleep_duration = 0;//reset
        // A fresh array means weekdays with no entry in the reply stay at 0.
        data = new float[7];

        isEmpty = false;
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray.length() == 0) {
                isEmpty = true;

            } else {
                String measureData, date;
                for (int index = 0; index < jsonArray.length(); index++) {
                    jsonObject = jsonArray.getJSONObject(index);
                    measureData = jsonObject.getString("measureData");
                    date = jsonObject.getString("date");
                    // measureData is "h:mm:ss". The total keeps its seconds, but the chart uses
                    // only hours and minutes; "7:45:30" adds 27930 seconds and charts 465 minutes.
                    total_sleep_duration += calculate_duration(measureData);
                    // JSONHelper.getString is used for these optional fields, and
                    // calculate_duration turns an empty value into 0.
                    total_deep_sleep_duration += calculate_duration(JSONHelper.getString(jsonObject, "deepSleepTimestamp"));
                    total_light_sleep_duration += calculate_duration(JSONHelper.getString(jsonObject, "lightSleepTimestamp"));

                    String[] durationStr = measureData.split(":");
                    final int duration = (Integer.parseInt(durationStr[0]) * 60) + Integer.parseInt(durationStr[1]);
                    final int day_of_week = JsonUtil.dayForWeek(date);
                    // The slot must be 0–6. A later entry for the same weekday overwrites an
                    // earlier one.
                    data[day_of_week] = duration;
                    Log.d("data[dayForWeek]", "" + data[day_of_week]);
                }
            }
        } catch (Exception e) {
            // Any exception, such as an unparsable number or an index outside the array, marks the
            // whole week empty. Totals already summed stay in the fields but are not shown.
            e.printStackTrace();
            isEmpty = true;
        }

    }

    /**
     * parse monthly json response
     *
     * @param jsonObject json response object
     */
    private void parseMonthlyJson(JSONObject jsonObject) {
        total_sleep_duration = 0;//reset
        total_deep_sleep_duration = 0;//reset
        total_light_sleep_duration = 0;//reset
        // A fresh array leaves days with no entry at 0. The flag is reset so that only this reply
        // decides the axis range.
        sleepSumData = new float[31];
        y_axis_24_hour_format = false;
        isEmpty = false;
        final String KEY = "data";
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(KEY);
            // An empty array only sets the flag; the loop below then does nothing.
            if (jsonArray.length() == 0) isEmpty = true;
            for (int index = 0; index < jsonArray.length(); index++) {
                jsonObject = jsonArray.getJSONObject(index);

                String measureData = jsonObject.getString("measureData");
                String date = jsonObject.getString("date");

                total_sleep_duration += calculate_duration(measureData);

                String[] durationStr = measureData.split(":");
                int hour = Integer.parseInt(durationStr[0]);
                int minute = Integer.parseInt(durationStr[1]);

                // any duration above 12:00 switches the y axis to the 24-hour range
                if ((hour == 12 && minute > 0) || hour > 12) y_axis_24_hour_format = true;

                // total minute of sleep
                final int duration = (hour * 60) + minute;
                // JsonUtil.dayOfMonth is taken to be 1–31 because of the - 1 index. Any other
                // value throws, and the catch below marks the month empty.
                final int day_of_month = JsonUtil.dayOfMonth(date);
                sleepSumData[day_of_month - 1] = duration;
            }
        } catch (Exception e) {
            // Any exception marks the whole month empty, even after some days were stored.
            e.printStackTrace();
            isEmpty = true;
        }
    }

    /**
     * convert hours:minute:seconds to seconds
     *
     * @param time timestamp hours:minute:seconds
     * @return seconds
     */
    private static long calculate_duration(String time) {
        long total_second = 0;
        // Null or empty input counts as zero seconds.
        if(TextUtils.isEmpty(time)) return total_second;
        String[] temp = time.split(":");
        if (temp.length > 0) {
            // Expects "h:m:s". For example, "1:30:15" gives 3600 + 1800 + 15 = 5415 seconds. An
            // input with fewer fields throws out of the array, and so does a non-numeric part.
            total_second = ((Integer.parseInt(temp[0])) * 60 * 60) + ((Integer.parseInt(temp[1])) * 60) + (Integer.parseInt(temp[2]));
        }
        return total_second;
    }

    /**
     * hour from seconds
     *
     * @param second total second
     * @return total hours
     */
    private static int hour(long second) {
        // Integer division drops the remainder; 5415 seconds gives 1.
        return (int) (second / 3600);

    }

    /**
     * minutes only from seconds
     *
     * @param seconds total second
     * @return only minutes without hour value
     */
    private static int minutes(long seconds) {
        // Only the minutes left after whole hours count; 5415 % 3600 = 1815, and 1815 / 60 = 30.
        return (int) ((seconds % 3600) / 60);
    }

    /**
     * show hide sleep custom view
     *
     * @param v sleep view
     */
    private void showHideSleepView(View v) {
        // Matches by reference against the three chart fields. Any other view changes no
        // visibility.
        if (v == mDaily_SleepDataView) {
            mWeek_SleepDataView.setVisibility(View.GONE);
            mMonth_SleepDataView.setVisibility(View.GONE);
            mDaily_SleepDataView.setVisibility(View.VISIBLE);
        } else if (v == mWeek_SleepDataView) {
            mDaily_SleepDataView.setVisibility(View.GONE);
            mMonth_SleepDataView.setVisibility(View.GONE);
            mWeek_SleepDataView.setVisibility(View.VISIBLE);
        } else if (v == mMonth_SleepDataView) {
            mDaily_SleepDataView.setVisibility(View.GONE);
            mWeek_SleepDataView.setVisibility(View.GONE);
            mMonth_SleepDataView.setVisibility(View.VISIBLE);
        }
    }
}
