/*
 * Shows one day's sleep summary: the hours and minutes of total, deep and light sleep, the date,
 * the wake-up count, and a chart of deep-sleep spans and wake-ups. On creation it binds the views,
 * draws any JSON cached in preferences, then fetches fresh JSON on a background thread. When the
 * reply passes the status check, it posts message 1001 to a handler, which re-parses the shared
 * sleepJson field and refreshes the views, and it overwrites the cache. loadSelectedData runs the
 * same fetch for a chosen time and writes to the same cache key.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.constant.SleepDayCount;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.SleepDataView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Day_Sleep_Fragment extends Fragment
{


    /**
     * Raw JSON shared by the background fetch, which writes it, and initView1, which reads it
     * after message 1001 arrives.
     */
    private String sleepJson;

    //after json parsed
    private List<SleepDayCount.SleepAll> sleepAll = new ArrayList<>();//data
    /**
     * Filled by phraseJson and handed to mSleepDataView. Both lists are cleared at the start of
     * every parse.
     */
    private List<SleepDayCount.SleepDeep> deepsleep = new ArrayList<>();//deepsleep
    private List<SleepDayCount.SleepWakeUp> wakeuptime = new ArrayList<>();//wakeuptime

    private String[] start2End = new String[2];//第一次入睡时间和最后一次清醒时间，用于画图

    private String upSleepDuration;//睡眠总时长，上面显示的
    private String upDeepSleepTime;//深睡时长，上面显示的
    private String upLightSleepTime;//浅睡时长，上面显示的
    private int upWakeUpTimes = 0;//清醒次数，上面显示的
    private String upDate = "--";//日期

    //View
    private SleepDataView mSleepDataView;
    private TextView tv_date;
    private TextView tv_duration_hour;
    private TextView tv_duration_min;
    private TextView tv_light_hour;
    private TextView tv_light_min;
    private TextView tv_deep_hour;
    private TextView tv_deep_min;
    private TextView tv_wakeup_times;
    private View view;


    private MyHandler handler;
    /**
     * Last statusCode read by paresStatus. It starts at -1, so text that never parses as JSON
     * still passes the "status != 2" checks.
     */
    private int status = -1;


    Date dateObj = new Date();

    public Day_Sleep_Fragment()
    {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        view = inflater.inflate(R.layout.fragment_myreport_sleep_day2, container, false);
        initView(view);
        getData();
        return view;
    }

    private void initView(View view)
    {
        mSleepDataView = (SleepDataView) view.findViewById(R.id.sleepDataView_myreport_day);
        tv_date = (TextView) view.findViewById(R.id.tv_sleep_myreport_day_date);
        tv_duration_hour = (TextView) view.findViewById(R.id.tv_duration_hour_day_sleepdata_hourdata);
        tv_duration_min = (TextView) view.findViewById(R.id.tv_duration_min_day_sleepdata_data);
        tv_light_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Lightdata_hourdata);
        tv_light_min = (TextView) view.findViewById(R.id.tv_min_day_child_Lightdata_data);
        tv_deep_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Deepdata_hourdata);
        tv_deep_min = (TextView) view.findViewById(R.id.tv_min_day_child_Deepdata_data);
        tv_wakeup_times = (TextView) view.findViewById(R.id.tv_day_child_Wakeupsdata_data);


    }

    private void getData()
    {

        // The handler is created here, before the fetch thread starts, so getDataFromNet2Show can
        // always post 1001 to it.
        handler = new MyHandler(getActivity())
        {
            @Override
            public void handleMessage(Message msg)
            {
                int flag = msg.what;
                switch (flag)
                {
                    case 1001:
                        initView1();
                        break;
                    default:
                        break;
                }
            }
        };


        //读取缓存
        sleepJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_SLEEP_CACHE_DAY", "");

        // An empty string means nothing is cached. In that case the views keep their layout
        // defaults until the network reply is handled.
        if (!"".equals(sleepJson))
        {
            initView1();
        }


        // The request runs off the calling thread. The views are only updated later, through the
        // handler message.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                getDataFromNet2Show();
            }
        }).start();
    }

    /**
     * Fetches with no selected time. The reply goes to the handler only when it is non-null and
     * its statusCode is not 2.
     */
    private void getDataFromNet2Show()
    {
        sleepJson = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "0", "getDaySleepMyreport.do");
        Log.d("ZAB", "myreport 睡眠数据访问:" + sleepJson);
        paresStatus(sleepJson);
        if (null != sleepJson && status != 2)
        {

            handler.sendEmptyMessage(1001);
            // The cache is written after the message is posted. The next onCreateView shows this
            // reply before its own fetch finishes.
            PrefUtils2MyReport.setString(getActivity(), "MyReport_SLEEP_CACHE_DAY", sleepJson);
        }

    }

    /**
     * Same flow as the overload above, but it passes the selected time and true to the request. A
     * successful reply for any chosen day replaces the single cached entry.
     */
    private void getDataFromNet2Show(long selectedTime)
    {
        sleepJson = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "0", "getDaySleepMyreport.do", selectedTime, true);
        Log.d("ZAB", "myreport 睡眠数据访问:" + sleepJson);
        paresStatus(sleepJson);
        if (null != sleepJson && status != 2)
        {

            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(getActivity(), "MyReport_SLEEP_CACHE_DAY", sleepJson);
        }

    }


    private void initView1()
    {
        // The status is checked again because sleepJson may have come from the cache and never
        // passed through the fetch path's check.
        paresStatus(sleepJson);
        if (null != sleepJson && status != 2)
        {
            phraseJson(sleepJson);
            // start2End is assigned only after the deepsleep array is read. A parse that throws
            // earlier leaves the bounds from a previous parse in place.
            if (start2End[0] != null && start2End[1] != null)//如果没有数据，不画图
            {
                mSleepDataView.setData(deepsleep, wakeuptime, start2End);
            }
            tv_date.setText("" + upDate);
            if (null != upSleepDuration)
            {
                // Expects "HH:MM" text: "07:45" gives hour "07" and minute "45". A value shorter
                // than five characters makes substring throw. After a reset the defaults "00:00"
                // show as "00" and "00".
                tv_duration_hour.setText("" + upSleepDuration.substring(0, 2));
                tv_duration_min.setText("" + upSleepDuration.substring(3, 5));
            }
            if (null != upDeepSleepTime)
            {
                tv_deep_hour.setText("" + upDeepSleepTime.substring(0, 2));
                tv_deep_min.setText("" + upDeepSleepTime.substring(3, 5));
            }
            if (null != upLightSleepTime)
            {
                tv_light_hour.setText("" + upLightSleepTime.substring(0, 2));
                tv_light_min.setText("" + upLightSleepTime.substring(3, 5));
            }
            tv_wakeup_times.setText("" + upWakeUpTimes);
        }
    }


    // 解析失败时保留之前的状态
    private void paresStatus(String jsonString)
    {
        // Any exception, including unparsable or null input, is swallowed, and status keeps its
        // previous value.
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(jsonString);
            status = jsonObject.getInt("statusCode");
        } catch (Exception e)
        {
        }
    }

    private void phraseJson(String sleepJson)
    {

        String startSleepTime = null;
        String stopSleepTime = null;

        try
        {
            // Cleared first so each parse replaces the lists and values instead of keeping the
            // previous day's entries.
            deepsleep.clear();
            wakeuptime.clear();
            upDate = "--";
            // These defaults stay on screen when a later getJSONArray or getString throws, because
            // the catch below only logs.
            upSleepDuration = upDeepSleepTime = upLightSleepTime = "00:00";
            upWakeUpTimes = 0;

            JSONObject jsonObject = new JSONObject(sleepJson);
            //data json
            JSONArray sleepJsonArray = jsonObject.getJSONArray("data");
            // Only index 0 is read. An empty "data" array makes getJSONObject(0) throw, and the
            // defaults set above are kept.
            if (null != sleepJsonArray)
            {
                //只取第一条数据
                JSONObject dataJsonObject = sleepJsonArray.getJSONObject(0);

                upDeepSleepTime = dataJsonObject.getString("deepSleepTime");
                upLightSleepTime = dataJsonObject.getString("lightSleepTime");
                upSleepDuration = dataJsonObject.getString("measureData");
                upWakeUpTimes = dataJsonObject.getInt("wakeupTimes");
                startSleepTime = dataJsonObject.getString("startSleepTime");
                stopSleepTime = dataJsonObject.getString("stopSleepTime");

                if (startSleepTime != null)
                {
                    // Takes the first ten characters of stopSleepTime, for example "2017-11-27
                    // 07:30:00" becomes "2017-11-27". A shorter string throws.
                    upDate = stopSleepTime.substring(0, 10);//日期，如2017-11-27
                }
            }


            //deepsleep json
            JSONArray deepsleepJsonArray = jsonObject.getJSONArray("deepsleep");
            if (null != deepsleepJsonArray)
            {


                for (int i = 0; i < deepsleepJsonArray.length(); i++)
                {
                    JSONObject dataJsonObject = deepsleepJsonArray.getJSONObject(i);
                    int type = dataJsonObject.getInt("type");
                    // Entries with any other type are skipped. They reach neither the chart nor
                    // the count of deep-sleep spans.
                    if (type == 1)//只取类型为1的数据
                    {
                        String startdeepsleep = dataJsonObject.getString("startdeepsleep");
                        String stopdeepsleep = dataJsonObject.getString("stopdeepsleep");

                        SleepDayCount sleepDayCount = new SleepDayCount();
                        SleepDayCount.SleepDeep sleepDeep = sleepDayCount.new SleepDeep();
                        sleepDeep.setStartdeepsleep(startdeepsleep);
                        sleepDeep.setStopdeepsleep(stopdeepsleep);
                        deepsleep.add(sleepDeep);
                    }
                }

                // The chart bounds come from the "data" entry's start and stop times. They stay
                // null if "data" had no entry to read.
                start2End[0] = startSleepTime;
                start2End[1] = stopSleepTime;
            }

            //wakeuptime json
            JSONArray wakeuptimeJsonArray = jsonObject.getJSONArray("wakeuptime");
            if (null != wakeuptimeJsonArray)
            {
                // Every wake-up entry is kept in array order. No type filter is applied here,
                // unlike the deepsleep loop.
                for (int i = 0; i < wakeuptimeJsonArray.length(); i++)
                {
                    JSONObject jsonObject4 = wakeuptimeJsonArray.getJSONObject(i);
                    String wakeuptime1 = jsonObject4.getString("wakeuptime");

                    SleepDayCount sleepDayCount = new SleepDayCount();
                    SleepDayCount.SleepWakeUp sleepWakeUp = sleepDayCount.new SleepWakeUp();
                    sleepWakeUp.setWakeuptime(wakeuptime1);
                    wakeuptime.add(sleepWakeUp);
                }

            }
        } catch (JSONException e)
        {
            // The exception is only printed, so whatever was parsed before the failure is still
            // shown by initView1.
            e.printStackTrace();
        }
    }

    /**
     * Can be called at any time after onCreateView has built the handler. The reply is delivered
     * through the same 1001 message as the first load.
     */
    public void loadSelectedData(final long selectedTime)
    {
        // dateObj is updated on the calling thread before the fetch starts.
        dateObj.setTime(selectedTime);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                getDataFromNet2Show(selectedTime);
            }
        }).start();
    }
}
