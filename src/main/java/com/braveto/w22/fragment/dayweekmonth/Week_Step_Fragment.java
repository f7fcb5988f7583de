/*
 * Shows a week of step data: a seven-slot chart of steps per weekday, the step total, an estimated
 * calorie count, and the distance in metres or kilometres plus miles. onCreateView binds the views
 * and calls loadData. loadData posts to a server action on a background thread with time-zone
 * parameters and hands the answer to showData on the UI thread. loadSelectedData does the same for
 * a chosen time. A second path, getData to getDataFromNet2Show to upDateUi and parseJson, goes
 * through a cache and a handler and reads a differently shaped answer. Both paths share the data,
 * status, distance, total and calorie fields.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.StepWeekView;
import com.braveto.w22.view.Week_StepDataView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Week_Step_Fragment extends Fragment {
    private StepWeekView StepWeekView;
    private View view;
    private TextView tv_step_total;
    private TextView tv_step_distance;
    private TextView tv_step_caluli;
    private TextView tv_step_day_date;
    private String date;
    /**
     * Steps per weekday slot. Each parse replaces it with a new zeroed array, so days absent from
     * the answer show 0.
     */
    private float[] data = new float[7];
    private String measuredate;
    /**
     * Metres as read from the answer; 1000 is where the display switches from metres to
     * kilometres.
     */
    private double distance;
    private String stepTotal;
    private String stepWeekJson = null;
    private MyHandler handler;
    /**
     * Sum of each day's steps, each truncated to int; e.g. 3200.7 and 4500 give 7700.
     */
    private int stepTot;
    private int calorie;
    private TextView tv_distance_text;
    private TextView tv_distance_text_mile;
    /**
     * Boxed statusCode, null until an answer is parsed; only 1 lets the views be updated.
     */
    private Integer status;
    private TextView tv_distance_text_mile1;
    private float[] temps = new float[7];

    private Week_StepDataView mWeek_StepDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_myreport_steps_week2,
                container, false);
        initView(view);
        // loadData shows the default week; loadSelectedData replaces it when another time is
        // chosen.
        loadData();
        return view;

    }


    private void initView(View v) {
        mWeek_StepDataView = (Week_StepDataView) v.findViewById(R.id.dataview_steps_myreport_week);
        StepWeekView = (StepWeekView) v.findViewById(R.id.StepWeekView);
        tv_step_total = (TextView) v.findViewById(R.id.tv_myreport_week_stepstotal);
        tv_step_distance = (TextView) v.findViewById(R.id.tv_myreport_week_steps_distance);
        tv_step_caluli = (TextView) v.findViewById(R.id.tv_myreport_steps_kll_week);
        tv_step_day_date = (TextView) v.findViewById(R.id.tv_step_title_date_week);
        tv_distance_text = (TextView) v.findViewById(R.id.tv_child_rangedata_text_week);
        tv_distance_text_mile = (TextView) v.findViewById(R.id.tv_myreport_week_steps_distance_mile_data);
        tv_distance_text_mile1 = (TextView) v.findViewById(R.id.tv_myreport_week_steps_distance_mile);


    }


    /**
     * Blocking network work runs on a new thread, and the result returns to the UI thread for
     * drawing.
     */
    private void loadData() {
        if ("php".equals("php")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Raw offset and DST savings are both in milliseconds; e.g. a UTC+8 zone
                    // without DST sends "28800000" and "0".
                    TimeZone tz = TimeZone.getDefault();
                    long timeZone = tz.getRawOffset();
                    long dstTime = tz.getDSTSavings();
                    Map<String, String> parameterWeeklyPhp = HttpUrlRequest.getInstance().getMapWeeklyPhp();
                    Map<String, String> parameterTimeZone = NetWorkAccessTools.getParameterMap(new String[]{
                                    "time-zone", "time-dst"},
                            String.valueOf(timeZone), String.valueOf(dstTime));
                    // The action text is passed unchanged to HttpUtil.getPHPUrlWithAction, and the
                    // result is the address posted to.
                    String suburl = HttpUtil.getPHPUrlWithAction("sHOmSovHoxVh3iFquuTcDucqzksbZFTlB/T/GnmTOWU=");
                    final String str = RestHelper.getInstance().postCallWithHeader(getActivity(), suburl, parameterWeeklyPhp, parameterTimeZone);
                    // Checked after the blocking call: if the fragment was detached meanwhile, the
                    // answer is dropped and no views are touched.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Views may only be changed on the UI thread, so showData is posted there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showData(str);
                        }
                    });
                }
            }).start();
        } else {
            HttpTask ht = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findStepStatisticsByGroupType.action"), new HttpTask.IHTTP() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onResults(HttpServerResponse result) {
                    if (result.hasError()) {
                        return;
                    }
                    // isAdded guards getActivity and the views once the fragment has been removed.
                    if (!isAdded()) {
                        return;
                    }
                    stepWeekJson = result.response();
                    Log.v("report_data", stepWeekJson);
                    PrefUtils2MyReport.setString(getActivity(), "MyReport_STEP_CACHE_WEEK", stepWeekJson);
                    showData(stepWeekJson);
                }
            });
            ht.add(HttpUrlRequest.getInstance().getMapWeekly());
            ht.exec();

        }

    }

    /***
     * @param deltaTime 选中的时间（毫秒）
     */
    public void loadSelectedData(final long deltaTime) {
        if ("php".equals("php")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TimeZone tz = TimeZone.getDefault();
                    long timeZone = tz.getRawOffset();
                    long dstTime = tz.getDSTSavings();
                    // Same request as loadData, but the parameter map is built from the selected
                    // time, and showData receives that time for the date label.
                    HashMap<String, String> parameterWeeklyPhp = HttpUrlRequest.getInstance().getMapWeeklyPhp(deltaTime);
                    Map<String, String> parameterTimeZone = NetWorkAccessTools.getParameterMap(new String[]{
                                    "time-zone", "time-dst"},
                            String.valueOf(timeZone), String.valueOf(dstTime));
                    String suburl = HttpUtil.getPHPUrlWithAction("sHOmSovHoxVh3iFquuTcDucqzksbZFTlB/T/GnmTOWU=");
                    final String str = RestHelper.getInstance().postCallWithHeader(getActivity(), suburl,
                            parameterWeeklyPhp, parameterTimeZone);
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showData(str, deltaTime);
                        }
                    });
                }
            }).start();
        } else {
            HttpTask ht = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findStepStatisticsByGroupType.action"),
                    new HttpTask.IHTTP() {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onResults(HttpServerResponse result) {
                            if (result.hasError()) {
                                return;
                            }
                            if (!isAdded()) {
                                return;
                            }
                            stepWeekJson = result.response();
                            Log.v("report_data", "" + deltaTime);
                            Log.v("report_data", stepWeekJson);
                            PrefUtils2MyReport.setString(getActivity(), "MyReport_STEP_CACHE_WEEK", stepWeekJson);
                            showData(stepWeekJson, deltaTime);
                        }
                    });
            ht.add(HttpUrlRequest.getInstance().getMapWeekly(deltaTime));
            ht.exec();

        }

    }

    /**
     * 0 means no selected time, so showData labels the week with the current time.
     */
    private void showData(String result) {
        showData(result, 0);
    }

    /**
     * Parses summaryObj for distance and step, and info for one measureData and measureTimestamp
     * per day. It then draws the result only when statusCode is 1. currentTime is in ms; 0 stands
     * for now.
     */
    private void showData(String result, long currentTime) {
        if (!TextUtils.isEmpty(result)) {
            // A new array each call, so StepWeekView never receives one that is being refilled.
            data = new float[7];
            boolean isFirstData = false;
            try {

                JSONObject object = JSONHelper.json(result);
                // -1 is the fallback for a missing code; any value other than 1 skips both parsing
                // and the view update.
                status = JSONHelper.getInt(object, "statusCode", -1);
                if (status == 1) {
                    JSONObject summaryObj = JSONHelper.json(result, "summaryObj");
                    if (currentTime != 0) {
                        // Times here are in ms and divided by 1000 for DateUtils.date;
                        // measureTimestamp below is passed without division.
                        measuredate = DateUtils.date(currentTime / 1000L);
                    } else {
                        measuredate = DateUtils.date(System.currentTimeMillis() / 1000L);
                    }
                    distance = JSONHelper.getDouble(summaryObj, "distance");
                    stepTotal = JSONHelper.getString(summaryObj, "step");
                    JSONArray jsonArray = object.getJSONArray("info");
                    // An empty info list marks the week as having no data; the totals are zeroed
                    // after parsing, which overrides summaryObj's distance.
                    if (jsonArray.length() == 0) {
                        isFirstData = true;
                    }
                    // The inner catch keeps what was read before a failure: slots and stepTot
                    // filled so far stay set, and calorie keeps its earlier value.
                    try {
                        stepTot = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String ste = JSONHelper.getString(jsonObject, "measureData");
                            date = DateUtils.date(JSONHelper.getLong(jsonObject, "measureTimestamp"));
                            // An index outside 0..6 throws into the inner catch. Two entries on
                            // one weekday both add to stepTot, while the slot keeps the later one.
                            int dayForWeek = JsonUtil.dayForWeek(date);
                            Log.d("dayForWeek", dayForWeek + "");
                            float step = Float.parseFloat(ste);
                            stepTot += (int) step;
                            data[dayForWeek] = step;
                        }
                        // 卡路里估算：步数*4.5*1.75/4/2*75/30/60
                        calorie = (int) ((stepTot * 4.5) * 1.75 / 4 / 2 * 75 / 1800);
                        } catch (Exception e) {
                    }

                }

            } catch (Exception e) {
            }

            if (isFirstData) {// info 为空时清零
                data = new float[7];
                distance = 0;
                stepTot = 0;
                calorie = 0;

            }
        }

        // Views change only for status 1. status is checked only when result is non-empty, so an
        // empty answer leaves the screen as it was.
        if (!TextUtils.isEmpty(result) && status.equals(1)) {
            StepWeekView.addValue(data);
            // measuredate needs at least 16 characters; the title shows its first 16.
            tv_step_day_date.setText(measuredate.substring(0, 16) + "");
            tv_step_total.setText(stepTot + "");
            //如果小于1000米 显示 米
            tv_step_caluli.setText(calorie + " ");
            // 0.621 converts kilometres to miles.
            final double miles = distance / 1000 * 0.621;
            if (distance < 1000) {
                // Below 1000 the double is shown as is, e.g. 800 as "800.0 ". The mile field gets
                // 800/1000*0.621*5280 = 2623 after truncation.
                tv_step_distance.setText(distance + " ");
                int mile = (int) (miles * 5280);
                String mileText = mile + "";
                tv_distance_text_mile.setText(mileText + "");
            } else {
                // E.g. 2500 gives "2.5", and 2.5*0.621 = 1.5525 miles is shown as "1.6".
                String kiloMeter = new DecimalFormat("0.0").format((double) distance / (double) 1000);
                // getResources needs an attached fragment, so the unit labels are set only while
                // there is an activity.
                if (getActivity() != null) {
                    tv_distance_text.setText("" + getResources().getString(R.string.mainclick_utils_kmtext));
                }
                tv_step_distance.setText("" + kiloMeter);
                String mile = new DecimalFormat("0.0").format(miles);
                if (getActivity() != null) {
                    tv_distance_text_mile1.setText("" + getResources().getString(R.string.mainclick_utils_miles));
                }
                tv_distance_text_mile.setText("" + mile);

            }
        }

    }


    /**
     * Cache-first path. The handler must exist before the thread posts 1001. A cached answer is
     * drawn at once, then getDataFromNet2Show refreshes it.
     */
    private void getData() {
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1001) {
                    upDateUi();
                }
            }
        };


        stepWeekJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_STEP_CACHE_WEEK", "");
        Log.d("stepWeekJson",stepWeekJson + "********");

        if (!"".equals(stepWeekJson)) {
            upDateUi();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        }).start();
    }


    /**
     * Blocking; it runs on the thread started by getData. It requests page "0" for the stored user
     * id, with the same time-zone parameters as loadData.
     */
    private void getDataFromNet2Show() {
        if ("php".equals("php")) {
            String UserId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
            TimeZone tz = TimeZone.getDefault();
            long timeZone = tz.getRawOffset();
            long dstTime = tz.getDSTSavings();
            Map<String, String> parameterStep = NetWorkAccessTools.getParameterMap(new String[]{
                            "userId", "page"},
                    UserId, String.valueOf(0));
            Map<String, String> parameterTimeZone = NetWorkAccessTools.getParameterMap(new String[]{
                            "time-zone", "time-dst"},
                    String.valueOf(timeZone), String.valueOf(dstTime));
            String PHPUrlWithAction = HttpUtil.getPHPUrlWithAction("75LvAUyKFJ65JAGKZYoC9IH2LmHo6oFd==");
            stepWeekJson = RestHelper.getInstance().postCallWithHeader(getActivity(), PHPUrlWithAction, parameterStep, parameterTimeZone);
        } else
            stepWeekJson = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "", String.valueOf(0)
                    , "getWeekStepMyreport.do");
        Log.d("stepWeekJson",stepWeekJson + "......");

        // A null answer is neither shown nor cached, but stepWeekJson is left null, so a later
        // upDateUi does nothing.
        if (stepWeekJson != null) {
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(getActivity(), "MyReport_STEP_CACHE_WEEK", stepWeekJson);

        }

    }


    /**
     * Draws the same way as showData, but from the fields parseJson reads. Here measuredate comes
     * from the answer, not from a selected time.
     */
    private void upDateUi() {
        if (stepWeekJson != null) {
            parseJson(stepWeekJson);
            Log.d("stepWeekJson","" + stepWeekJson);
            if (status.equals(1)) {

                StepWeekView.addValue(data);
                tv_step_day_date.setText(measuredate.substring(0, 16) + "");
                tv_step_total.setText(stepTot + "");
                //如果小于1000米 显示 米
                tv_step_caluli.setText(calorie + " ");
                final double miles = distance / 1000 * 0.621;
                if (distance < 1000) {
                    tv_step_distance.setText(distance + " ");
                    int mile = (int) (miles * 5280);
                    String mileText = mile + "";
                    tv_distance_text_mile.setText(mileText + "");
                } else {
                    String kiloMeter = new DecimalFormat("0.0").format((double) distance / (double) 1000);
                    if (getActivity() != null) {
                        tv_distance_text.setText("" + getResources().getString(R.string.mainclick_utils_kmtext));
                    }
                    tv_step_distance.setText("" + kiloMeter);
                    String mile = new DecimalFormat("0.0").format(miles);
                    if (getActivity() != null) {
                        tv_distance_text_mile1.setText("" + getResources().getString(R.string.mainclick_utils_miles));
                    }
                    tv_distance_text_mile.setText("" + mile);

                }

            }

        }
    }

    /**
     * Reads a flat answer: statusCode, distance, stepsInTotal, measuredate, and an info list whose
     * entries give measureData and a date string. org.json getters throw on a missing key, so any
     * gap ends parsing with the fields read so far; a missing statusCode leaves status as it was.
     */
    private void parseJson(String result) {
         data = new float[7];
        boolean isFirstData = false;// info 为空时为 true
        try {

            JSONObject object = new JSONObject(result);
            status = object.getInt("statusCode");
            if (status == 1) {
                distance = object.getDouble("distance");
                stepTotal = object.getString("stepsInTotal");
                measuredate = object.getString("measuredate");
                Log.d("measuredate", measuredate + "");
                JSONArray jsonArray = object.getJSONArray("info");
                if (jsonArray.length() == 0) {
                    isFirstData = true;
                }
                stepTot = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String ste = jsonObject.getString("measureData");
                    Log.d("measureData", ste + "");
                    date = jsonObject.getString("date");
                    int dayForWeek = JsonUtil.dayForWeek(date);
                    Log.d("dayForWeek", dayForWeek + "");
                    float step = Float.parseFloat(ste);
                    // Each entry adds its truncated steps; two entries on one weekday both count
                    // toward stepTot, while the slot keeps the later one.
                    stepTot += (int) step;
                    data[dayForWeek] = step;
                }
                // 卡路里估算：步数*4.5*1.75/4/2*75/30/60
                calorie = (int) ((stepTot * 4.5) * 1.75 / 4 / 2 * 75 / 1800);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the catch, so an empty info list zeroes the totals even though distance was
        // read.
        if (isFirstData) {// info 为空时清零
            data = new float[7];
            distance = 0;
            stepTot = 0;
            calorie = 0;

        }
    }
}
