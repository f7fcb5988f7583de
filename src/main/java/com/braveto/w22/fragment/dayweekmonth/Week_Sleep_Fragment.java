/*
 * Shows a week of sleep data: the answer for the chosen week fills a seven-slot chart of sleep
 * minutes per weekday and labels for date, total, deep and light sleep and wake-ups. onCreateView
 * binds the views, then getData shows any cached answer and starts a background fetch. The fetch
 * stores the raw text in sleepWeekJson, caches it and posts message 1001, whose handler calls
 * showUi. loadSelectedData sets page to the number of weeks back and fetches again through the
 * same path. showUi calls getStatusCode and then paresJson, which fill the shared fields that
 * showUi then displays.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.Week_SleepDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class Week_Sleep_Fragment extends Fragment {

    /**
     * Deep and light sleep durations from data[0], read by showUi as fixed-position text:
     * characters 0-1 are the hours and 3-4 the minutes.
     */
    private String lightSleepTime;
    private String deepSleepTime;
    private TextView tv_up_light_min;
    private TextView tv_up_light_hour;
    private TextView tv_up_times;
    private TextView tv_up_deep_min;

    private TextView tv_up_deep_hour;
    private TextView tv_up_duration_min;
    private TextView tv_up_duration_hour;
    /**
     * Summary values from data[0]. The first 10 characters of upStopSleepTime become the date
     * label, and upMeasureDuration is split on ':' into hours and minutes.
     */
    private String upStartSleepTime;
    private String upStopSleepTime;
    private String upMeasureDuration;
    private Week_SleepDataView mWeek_SleepDataView;


    /**
     * Sleep minutes per weekday, passed to Week_SleepDataView. The slot index comes from
     * JsonUtil.dayForWeek, so it must fall in 0..6.
     */
    private float[] data = new float[7];
    /**
     * Raw values of the info entry being parsed, overwritten on each loop pass.
     */
    private String measureData;
    private String startSleepTime;
    private String stopSleepTime;
    private TextView tv_date;
    private View view;
    /**
     * Latest raw answer, written by the network thread and read by showUi. It holds the cached
     * copy until the request returns, and becomes null if the request yields null.
     */
    private String sleepWeekJson = "";
    private MyHandler handler;
    /**
     * Last statusCode parsed; it keeps its previous value when the text is empty or cannot be
     * parsed.
     */
    private int statusCode;
    private int wakeUptimes;
    /**
     * Weeks back from this week; 0 until loadSelectedData picks another week.
     */
    private String page = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_myreport_sleep_week2,
                container, false);
        // initView must run before getData, because getData can call showUi at once from the cache
        // and showUi writes to these views.
        initView(view);
        getData();

        return view;
    }


    private void initView(View v) {
        mWeek_SleepDataView = (Week_SleepDataView) v.findViewById(R.id.sleepDataView_myreport_week);
        tv_date = (TextView) v.findViewById(R.id.tv_sleep_myreport_week_date);
        tv_up_duration_hour = (TextView) v.findViewById(R.id.tv_duration_hour_day_sleepdata_hourdata);
        tv_up_duration_min = (TextView) v.findViewById(R.id.tv_duration_min_day_sleepdata_data);
        tv_up_deep_hour = (TextView) v.findViewById(R.id.tv_hour_day_child_Deepdata_hourdata);
        tv_up_deep_min = (TextView) v.findViewById(R.id.tv_min_day_child_Deepdata_data);
        tv_up_light_min = (TextView) v.findViewById(R.id.tv_min_day_child_Lightdata_data);
        tv_up_light_hour = (TextView) v.findViewById(R.id.tv_hour_day_child_Lightdata_hourdata);
        tv_up_times = (TextView) v.findViewById(R.id.tv_day_child_Wakeupsdata_data);


    }

    /**
     * Status 2 or a null answer leaves the views unchanged. A field that was never parsed stays
     * null and its label is skipped, while the wake-up count is always shown, 0 before any parse.
     */
    private void showUi() {
        getStatusCode();
        if (sleepWeekJson == null || statusCode == 2) {

        } else {
            paresJson(sleepWeekJson);


            // data is passed even if parsing threw partway, so the chart can still show values
            // from an earlier answer.
            mWeek_SleepDataView.setData(data);
            //日期
            if (null != upStopSleepTime) {
                String date = upStopSleepTime.substring(0, 10);
                tv_date.setText("" + date);
            }
            //持续时间
            if (null != upMeasureDuration) {
                // E.g. "7:05" gives "7" and "05"; the text must contain ':' or split[1] throws.
                String[] split = upMeasureDuration.split(":");
                tv_up_duration_hour.setText("" + split[0]);
                tv_up_duration_min.setText("" + split[1]);

            }
            //深睡时间
            if (null != deepSleepTime) {
                // Positional slicing: "07:45" gives "07" and "45", so the value needs at least
                // five characters.
                tv_up_deep_hour.setText("" + deepSleepTime.subSequence(0, 2));
                tv_up_deep_min.setText("" + deepSleepTime.subSequence(3, 5));

            }
            //浅睡时间
            if (null != lightSleepTime) {
                tv_up_light_hour.setText("" + lightSleepTime.subSequence(0, 2));
                tv_up_light_min.setText("" + lightSleepTime.subSequence(3, 5));

            }
            //醒来次数
            tv_up_times.setText("" + wakeUptimes);

        }
    }

    /**
     * The handler is created before the thread starts because getDataFromNet2Show posts to it. Any
     * cached answer is shown at once, then the network refreshes it.
     */
    private void getData() {
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1001) {
                    showUi();
                }
            }

        };
        sleepWeekJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_SLEEP_CACHE_WEEK", "");
        Log.d("sleepWeekJson0","" + sleepWeekJson);
        // An empty cache means nothing was stored yet, so showUi waits for the network answer.
        if (!"".equals(sleepWeekJson)) {
            showUi();
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        }).start();
    }


    /**
     * Blocking; runs on a worker thread. It fetches the week given by page, asks the handler to
     * run showUi, and caches the raw text for the next getData.
     */
    private void getDataFromNet2Show() {

        FragmentActivity activity = getActivity();
        // The fragment may be detached by the time the thread runs; without an activity there is
        // nothing to request for or to show.
        if (activity == null) {
            return;
        }
        sleepWeekJson = HttpUrlRequest.getInstance().getEcgWeekData(activity, "", page
                , "getWeekSleepMyreport.do");
        Log.d("sleepWeekJson","" + sleepWeekJson);
        // A null answer sends no message and is not cached, though the field is left null.
        if (sleepWeekJson != null) {
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(activity, "MyReport_SLEEP_CACHE_WEEK", sleepWeekJson);
        }
    }

    /**
     * Shows the week of time (ms): the request's page is the number of weeks between it and this
     * week, as in SleepChartFragment.
     */
    public void loadSelectedData(final long time) {
        // Both calendars keep their time of day and only move to the first day of their week, so
        // the difference is whole weeks plus the time-of-day gap. E.g. a time two weeks back at
        // 22:00, read at 08:00, gives 14 days minus 14 hours, 1.92 weeks, rounded to 2. A future
        // time gives a negative page.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.DAY_OF_WEEK, today.getFirstDayOfWeek());
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(time);
        selected.set(Calendar.DAY_OF_WEEK, selected.getFirstDayOfWeek());
        page = String.valueOf(Math.round((today.getTimeInMillis() - selected.getTimeInMillis()) / (7 * 24 * 3600 * 1000f)));
        // Uses the handler made in getData, so onCreateView must have run first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        }).start();
    }

    /**
     * data[0] of "data" fills the summary fields. Each "info" entry sets one weekday slot to its
     * duration in minutes. The array is cleared first, so days missing from a newer answer
     * show zero. Any exception ends parsing, and fields set before it stay set.
     */
    private void paresJson(String sleepWeekJson) {

        try {
            JSONObject jsonObject = new JSONObject(sleepWeekJson);
            JSONArray data2 = jsonObject.getJSONArray("data");

            JSONObject jsonObject1 = data2.getJSONObject(0);

            upMeasureDuration = jsonObject1.getString("measureData");
            upStartSleepTime = jsonObject1.getString("startSleepTime");
            upStopSleepTime = jsonObject1.getString("stopSleepTime");
            wakeUptimes = jsonObject1.getInt("wakeupTimes");
            deepSleepTime = jsonObject1.getString("deepSleepTime");
            lightSleepTime = jsonObject1.getString("lightSleepTime");

            // data is cleared only after "info" is found, so an answer without it keeps the old
            // chart values.
            JSONArray info = jsonObject.getJSONArray("info");
            java.util.Arrays.fill(data, 0f);
            for (int i = 0; i < info.length(); i++) {
                JSONObject jsonObject2 = info.getJSONObject(i);
                measureData = jsonObject2.getString("measureData");
                startSleepTime = jsonObject2.getString("startSleepTime");
                stopSleepTime = jsonObject2.getString("stopSleepTime");
                // E.g. measureData "07:30" gives 7*60+30 = 450 minutes. A later entry for the same
                // weekday overwrites the earlier one.
                String[] split = measureData.split(":");
                int hours = Integer.parseInt(split[0]);
                int minutes = Integer.parseInt(split[1]);
                int totalTime = hours * 60 + minutes;
                // An index outside 0..6 throws and ends the loop, so later entries are not read
                // and their days stay zero.
                int dayForWeek = JsonUtil.dayForWeek(startSleepTime);
                data[dayForWeek] = totalTime;
                Log.d("data[dayForWeek]","" + data[dayForWeek]);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only statusCode is read here; an empty or unparsable text keeps the value from the previous
     * call.
     */
    private void getStatusCode() {

        if (null != sleepWeekJson && !"".equals(sleepWeekJson)) {
            try {
                JSONObject jsonObject = new JSONObject(sleepWeekJson);
                statusCode = jsonObject.getInt("statusCode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
