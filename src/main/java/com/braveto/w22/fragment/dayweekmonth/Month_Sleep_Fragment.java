/*
 * Shows one month of sleep data: a cached report is drawn on creation, then a background thread
 * posts the user id, a month offset and the device time zone to the server. A non-empty reply
 * posts message 1001 to a handler that runs showUi, and the reply is cached unless its status is
 * 2. showUi reads the status, then paresJson fills the summary fields from data[0] and per-day
 * minutes from "info" before the text views and Month_SleepDataView are updated. The reply is
 * shared through the sleepMonthJson field, which the network thread writes and showUi reads.
 * loadSelectedData changes the month offset and fetches again.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.content.Context;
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
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.Month_SleepDataView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Month_Sleep_Fragment extends Fragment{
    /**
     * Last status read by getStatusCode; it keeps its earlier value when the JSON is empty or
     * fails to parse.
     */
    private int statusCode;
    private View view;
    private TextView tv_date,tv_up_duration_min,tv_up_duration_hour;
    private TextView tv_up_deep_hour,tv_up_deep_min;
    private TextView tv_up_light_hour,tv_up_light_min;
    private Month_SleepDataView mMonth_SleepDataView;
    private TextView tv_up_times;

    /**
     * Sleep minutes per day of the month, at index day minus one; days missing from a reply stay
     * 0.
     */
    private float[] sleepSumData = new float[31];
    /**
     * Summary of the month from data[0]; the durations are hour:minute strings.
     */
    private String upStartSleepTime,upStopSleepTime,upMeasureDuration,deepSleepTime,lightSleepTime;
    private int wakeUptimes;
    private MyHandler handler;
    /**
     * Set by paresJson and passed to the chart together with the per-day minutes.
     */
    private boolean y_axis_24_hour_forma;


    /**
     * Scratch values for the info entry currently being parsed.
     */
    private String startSleepTime,measureData,stopSleepTime;
    private String sleepMonthJson="";
    private Context appContext;
    /**
     * Months back from this month; 0 until loadSelectedData picks another month.
     */
    private String page = "0";
    public Month_Sleep_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_myreport_sleep_month2, container, false);
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        mMonth_SleepDataView = (Month_SleepDataView) view.findViewById(R.id.sleepDataView_myreport_month);
        tv_date = (TextView) view.findViewById(R.id.tv_sleep_myreport_day_date);
        tv_up_duration_hour = (TextView) view.findViewById(R.id.tv_duration_hour_day_sleepdata_hourdata);
        tv_up_duration_min = (TextView) view.findViewById(R.id.tv_duration_min_day_sleepdata_data);
        tv_up_deep_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Deepdata_hourdata);
        tv_up_deep_min = (TextView) view.findViewById(R.id.tv_min_day_child_Deepdata_data);
        tv_up_light_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Lightdata_hourdata);
        tv_up_light_min = (TextView) view.findViewById(R.id.tv_min_day_child_Lightdata_data);
        tv_up_times = (TextView) view.findViewById(R.id.tv_day_child_Wakeupsdata_data);

    }

    private void getData() {
        // Used by the background thread when it writes the cache.
        appContext = getActivity().getApplicationContext();
        // Message 1001 redraws from sleepMonthJson; other messages are ignored.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        showUi();
                        break;

                    default:
                        break;
                }
            }
        };

        sleepMonthJson = PrefUtils2MyReport.getString(getActivity(),"MyReport_SLEEP_CACHE_MONTH", "");
        Log.d("sleepMonthJson1", "" + sleepMonthJson);
        // With no cache, the screen stays empty until the network reply arrives.
        if ("".equals(sleepMonthJson)) {
        } else {
            showUi();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {

                getDataFromNet2Show();

            }
        }).start();
    }

    private void getDataFromNet2Show() {
        if("php".equals("php")){
            String userId = PrefUtils.getString(getActivity(), "User_Info_UserId","");
            TimeZone tz = TimeZone.getDefault();
            // Raw UTC offset and DST savings, both in milliseconds, sent as request headers.
            long time_zone = tz.getRawOffset();
            long time_dst = tz.getDSTSavings();
            Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[]{"userId","page"},userId,page);
            Map<String, String> headerMap = NetWorkAccessTools.getParameterMap(new String[]{"time-zone","time-dst"},String.valueOf(time_zone),String.valueOf(time_dst));
            sleepMonthJson =  RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction("16Kgjt2OhCQO0+4XJ29JDlLE9IUibbm4=="),parameterMap,headerMap);
        } else {
            sleepMonthJson = HttpUrlRequest
                    .getInstance()
                    .getEcgWeekData(getActivity(), "",page,"getMonthSleepMyreport.do");
        }


        Log.d("sleepMonthJson", "" + sleepMonthJson);
        // A null or empty reply keeps the old cache and display. Any other reply replaces the cache
        // unless its status is 2.
        if(!TextUtils.isEmpty(sleepMonthJson)){
            // The redraw is queued before the status is read and the cache is written.
            handler.sendEmptyMessage(1001);
            getStatusCode();
            if(statusCode != 2){
                PrefUtils2MyReport.setString(appContext, "MyReport_SLEEP_CACHE_MONTH", sleepMonthJson);
            }
        }
    }

    /**
     * Shows the month of time (ms): the request's page is the number of months between it and
     * this month, as in SleepChartFragment.
     */
    public void loadSelectedData(final long time) {
        Calendar today = Calendar.getInstance();
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(time);
        // Whole months between today and the selected time. For example, today in month index 2
        // and a time in month index 10 of the year before gives 1*12 + 2 - 10 = 4.
        page = String.valueOf((today.get(Calendar.YEAR) - selected.get(Calendar.YEAR)) * 12
                + today.get(Calendar.MONTH) - selected.get(Calendar.MONTH));
        new Thread(new Runnable() {

            @Override
            public void run() {

                getDataFromNet2Show();

            }
        }).start();
    }

    private void showUi() {
        getStatusCode();
        // A status of 2 leaves the current display unchanged.
        if(sleepMonthJson!=null&&statusCode != 2){
                    paresJson(sleepMonthJson);
                    mMonth_SleepDataView.addValue(sleepSumData,y_axis_24_hour_forma);
                    if(upStopSleepTime!=null){
                        // The first 10 characters of the summary stop time are shown as the date.
                        String date = upStopSleepTime.substring(0,10);
                        tv_date.setText(date+"");
                    }
                    if(upMeasureDuration!=null){
                        // Splits "H:MM" on the colon; "7:30" gives hour "7" and minute "30".
                        String[] duration = upMeasureDuration.split(":");
                        tv_up_duration_hour.setText(""+duration[0]);
                        tv_up_duration_min.setText(""+duration[1]);
                    }
                    if(deepSleepTime!=null){
                        // Fixed positions expect "hh:mm"; "01:45" shows "01" and "45".
                        tv_up_deep_hour.setText(""+deepSleepTime.subSequence(0, 2));
                        tv_up_deep_min.setText(""+deepSleepTime.subSequence(3, 5));
                    }
                    if(lightSleepTime!=null){
                        tv_up_light_hour.setText(""+lightSleepTime.subSequence(0, 2));
                        tv_up_light_min.setText(""+lightSleepTime.subSequence(3, 5));
                    }
                    tv_up_times.setText(""+wakeUptimes);
        }


    }

    private void paresJson(String date) {

        JSONArray array = null;
        try {
            JSONObject object = new JSONObject(date);
            JSONArray data = object.getJSONArray("data");
            // The first element of "data" holds the month summary, and each element of "info"
            // holds one night.
            JSONObject dataObject = data.getJSONObject(0);
            upMeasureDuration = dataObject.getString("measureData");
            upStartSleepTime = dataObject.getString("startSleepTime");
            upStopSleepTime = dataObject.getString("stopSleepTime");
            wakeUptimes=dataObject.getInt("wakeupTimes");
            deepSleepTime=dataObject.getString("deepSleepTime");
            lightSleepTime=dataObject.getString("lightSleepTime");

            array = object.getJSONArray("info");
            // Cleared before each parse so nights from an earlier month don't remain.
            Arrays.fill(sleepSumData, 0);
            y_axis_24_hour_forma=false;
            JSONObject childObject;
            for (int i = 0; i < array.length(); i++) {
                childObject = array.getJSONObject(i);
                measureData = childObject.getString("measureData");
                startSleepTime = childObject.getString("startSleepTime");
                stopSleepTime = childObject.getString("stopSleepTime");

                String[] split = measureData.split(":");
                int hour = Integer.parseInt(split[0]);
                int min = Integer.parseInt(split[1]);
                // Any night longer than 12:00 switches the chart to a 24-hour axis. The flag is
                // reset before each parse.
                if((hour==12&&min>0)||(hour>12)){
                    y_axis_24_hour_forma=true;
                }
                // Night length in minutes; "7:30" gives 450.
                int duration = hour*60 + min;
                // Characters 8 and 9 of the stop time give the day of month, so a night that ends
                // on day 3 goes to index 2; a later entry with the same day overwrites it.
                String nub = stopSleepTime.substring(8, 10);
                int dateInt = Integer.parseInt(nub);
                sleepSumData[dateInt-1]=duration;
                Log.d("dataUp[dateInt]", sleepSumData[dateInt-1] + "****");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Reads statusCode from the current reply. A missing key or bad JSON throws JSONException,
     * which is caught and leaves the old value.
     */
    private void getStatusCode() {
        if(sleepMonthJson!=null&&!"".equals(sleepMonthJson)){
            try {
                JSONObject dataObject = new JSONObject(sleepMonthJson);
                statusCode = dataObject.getInt("statusCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
