/*
 * Shows one day of sleep details for the day selected in ChildMainClickDataActivity, whose static
 * fields supply the title date and the day string. onCreateView starts a thread that requests
 * "getSleep.do" through HttpUrlRequest and parses the answer into SleepDayCount. It then posts a
 * Runnable to titleDuration_tv, so the labels are set on the UI thread. The first record's
 * "hours:minutes" strings for total, deep and light sleep are split into hour and minute labels,
 * and its wake-up count is shown as well.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.constant.SleepDayCount;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.view.SleepDataView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：首页孩子睡眠SleepFragment
 */
public class MySleepChildenFragment extends Fragment {

    //展示的日期
    private TextView titledate_tv;
    //睡眠总时长
    private TextView titleDuration_tv;
    //总sleep
    private TextView Duration_min_tv,Duration_hours_tv;
    //深睡眠
    private TextView Deep_min_tv,Deep_hour_tv;
    //浅睡眠
    private TextView Light_min_tv,Light_hour_tv;
    //醒来次数
    private TextView WakeUpTime_tv;
    //sleep折线图
    private SleepDataView mSleepDataView;

    /**
     * First ten characters of the selected day, passed as the day parameter of the request.
     */
    private String dataday;

    /**
     * These lists start empty and are replaced by the parsed lists inside the posted Runnable.
     */
    private List<SleepDayCount.SleepAll> sleepAll=new ArrayList<SleepDayCount.SleepAll>();
    private List<SleepDayCount.SleepDeep> deepsleep=new ArrayList<SleepDayCount.SleepDeep>();
    private List<SleepDayCount.SleepWakeUp> wakeuptime=new ArrayList<SleepDayCount.SleepWakeUp>();

    /**
     * Scratch array reused for each split; index 0 is the hour part and index 1 the minute part.
     */
    private String[] hourMinSecondArray = new String[3];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mainchilren_sleep, null);
        initUI(view);
        // The request runs off the UI thread; views are touched only inside the Runnable that
        // getData posts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
        return view;
    }

    private void initUI(View view) {
        mSleepDataView = (SleepDataView) view.findViewById(R.id.sleepDataView_oneday);
        titledate_tv = (TextView) view.findViewById(R.id.tv_childensleep_itemtitledate);
        titledate_tv.setText(ChildMainClickDataActivity.datadate + "");
        titleDuration_tv = (TextView) view.findViewById(R.id.tv_childensleep_itemtitledata);
        Duration_min_tv = (TextView) view.findViewById(R.id.tv_child_sleepdata_data);
        Duration_hours_tv = (TextView) view.findViewById(R.id.tv_child_sleepdata_hourdata);
        Deep_min_tv = (TextView) view.findViewById(R.id.tv_child_Deepdata_data);
        Deep_hour_tv = (TextView) view.findViewById(R.id.tv_child_Deepdata_hourdata);
        Light_min_tv = (TextView) view.findViewById(R.id.tv_child_Lightdata_data);
        Light_hour_tv = (TextView) view.findViewById(R.id.tv_child_Lightdata_hourdata);
        WakeUpTime_tv = (TextView) view.findViewById(R.id.tv_child_Wakeupsdata_data);
    }
    //获取详情
    private void getData() {

        // A null or empty day means no request is made and the labels keep their layout text.
        // substring(0,10) requires the day string to have at least ten characters.
        if(!("".equals(ChildMainClickDataActivity.dataday))&&ChildMainClickDataActivity.dataday!=null){

            dataday = ChildMainClickDataActivity.dataday.substring(0,10);
            String dataJson = HttpUrlRequest.getInstance().queryMainStepsDataUp(getActivity(),"1",dataday,"getSleep.do");
            // 解析
            final SleepDayCount fromJson = JsonUtil.parseOneDay(dataJson,SleepDayCount.class);
            // A failed request gives no answer to parse; the views stay empty.
            if (fromJson == null) return;

            titleDuration_tv.post(new Runnable() {
                @Override
                public void run() {
            sleepAll = fromJson.getData();
            deepsleep = fromJson.getDeepsleep();
            wakeuptime = fromJson.getWakeuptime();

            // Only the first record of the day's data list is shown, and a day without records
            // leaves the views empty; deepsleep and wakeuptime are stored but not displayed here.
            if (sleepAll.isEmpty()) return;
            // The first record's total is shown whole in titleDuration_tv before being split into
            // parts.
            String measureData = sleepAll.get(0).getMeasureData();

            titleDuration_tv.setText(measureData);

            // Each time string must contain a colon. For "7:45", index 0 gives "7" for the hours
            // label and index 1 gives "45" for the minutes label; any further parts are ignored.
            hourMinSecondArray = measureData.split(":");
            Duration_min_tv.setText(hourMinSecondArray[1]);
            Duration_hours_tv.setText(hourMinSecondArray[0]);

            hourMinSecondArray = sleepAll.get(0).getDeepSleepTime().split(":");
            Deep_min_tv.setText(hourMinSecondArray[1]);
            Deep_hour_tv.setText(hourMinSecondArray[0]);

            hourMinSecondArray = sleepAll.get(0).getLightSleepTime().split(":");
            Light_min_tv.setText(hourMinSecondArray[1]);
            Light_hour_tv.setText(hourMinSecondArray[0]);

            // The wake-up count is an int, shown as plain text.
            int wakeupTimes = sleepAll.get(0).getWakeupTimes();
            WakeUpTime_tv.setText(wakeupTimes+"");
                }
            });
        }

    }

}
