/*
 * Shows one day of ECG results: normal and abnormal counts per hour in a chart, the day's totals
 * in two labels, and a title date. On creation, the day comes from the "endDate" argument
 * (milliseconds) into dateObj. A background thread then posts that day's start and end timestamps
 * and the time zone to the PHP endpoint. A non-null reply is stored in ecgJson, and message 1001
 * makes the handler run updateUi, which parses and draws it. loadSelectedData repeats the request
 * for another day. ecgJson, dateObj and the count fields are shared between the worker thread and
 * the handler, so intiHandler must run before getData.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.view.ECGDayView2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日 显示心电的布局
 */
public class Day_ECG_Fragment extends Fragment {
    private View view;
    private ECGDayView2 ecgDayView2;
    /**
     * One slot per hour 0 to 23. The two sums are the day's totals shown in the labels.
     */
    private int[] abnormalCount = new int[24];
    private int[] normalCount = new int[24];
    private int abnormalCountSum = 0;
    private int normalCountSum = 0;
    /**
     * The formatted title text, which stays null until the first successful parse, so the title is
     * left alone until then.
     */
    private String date = null;        //latest date
    private String ecgJson;
    private MyHandler handler;
    private TextView tv_ecg_day_normalcnt, tv_ecg_day_abnormalcnt, tv_title_date;
    private Resources resources;
    /**
     * The last parsed statusCode. A value of 2 suppresses drawing, and a failed parse keeps the
     * previous value, which starts at 0.
     */
    private int status;
    /**
     * Once loadSelectedData sets this, it stays true for the fragment's lifetime. Every later
     * title then comes from dateObj instead of the newest ECG.
     */
    boolean custom_date = false;//默认为false
    private long endDate = -1;
    Date dateObj = new Date();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_ecg_day4, container, false);
        Bundle args = getArguments();
        // The fragment must be created with an arguments bundle, or args is null here. A missing
        // "endDate" key reads as 0, which puts dateObj at the epoch.
        endDate = args.getLong("endDate");
        dateObj = new Date();
        dateObj.setTime(endDate);
        resources = getActivity().getResources();
        initView(view);
        // The handler must exist before getData starts the worker, because the worker sends
        // message 1001 to it.
        intiHandler();
        getData();
        return view;
    }

    private void intiHandler() {
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 1001:
                        updateUi();
                        break;

                }
            }
        };
    }

    private void initView(View view) {
        ecgDayView2 = (ECGDayView2) view.findViewById(R.id.ECGDayView2);
        tv_title_date = (TextView) view.findViewById(R.id.tv_ecg_day_titledate);
        tv_ecg_day_normalcnt = (TextView) view.findViewById(R.id.tv_ecg_day_normalcnt);
        tv_ecg_day_abnormalcnt = (TextView) view.findViewById(R.id.tv_ecg_day_abnormalcnt);
    }

// =============================获取网络数据=======================================

    private void getData() {

        ecgJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_Ecg_Day", "");

        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        }).start();
    }

    //日 点击日曆發起當天獲取心電數據的请求
    public void loadSelectedData(final long startDate) {
        // dateObj is changed before the thread starts, so the worker requests the picked day.
        dateObj.setTime(startDate);
        custom_date=true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show(startDate);
            }
        }).start();

    }

    private void getDataFromNet2Show() {
        getDataFromNet2Show(0);
    }
    private void getDataFromNet2Show(long StartDate) {
        List nameValuePairs = new ArrayList<>();
        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        // the day of dateObj (today, or the day picked through loadSelectedData)
        long begingTimestamp = TimeUtils.String2DateStart(dateObj);//开始时间
        long endTimestamp = TimeUtils.String2DateEnd(dateObj);
        TimeZone tz = TimeZone.getDefault();
        // TimeZone.getDSTSavings gives the zone's saving amount whether or not it is in effect
        // now. For a zone one hour ahead with a one-hour saving, time_zone is sent as 7200000 and
        // time_dst as 3600000.
        long timezone = tz.getRawOffset();
        long timeDst = tz.getDSTSavings();
        nameValuePairs.add(new BasicNameValuePair("groupType", "hour"));
        nameValuePairs.add(new BasicNameValuePair("userId", userIdStr));
        nameValuePairs.add(new BasicNameValuePair("begingTimestamp", String.valueOf(begingTimestamp)));
        nameValuePairs.add(new BasicNameValuePair("endTimestamp", String.valueOf(endTimestamp)));
        nameValuePairs.add(new BasicNameValuePair("time_zone", String.valueOf(timezone + timeDst)));
        nameValuePairs.add(new BasicNameValuePair("time_dst", String.valueOf(timeDst)));
        if ("php".equals("php")) {
            // The values follow the same order as the names array, so the two must be kept aligned
            // when a parameter is added.
            Map<String, String> parme = NetWorkAccessTools.getParameterMap(new String[]{"userId",
                    "begingTimestamp", "endTimestamp", "time_zone", "time_dst", "groupType"}, userIdStr, String
                    .valueOf
                    (begingTimestamp), String.valueOf(endTimestamp), String.valueOf(timezone + timeDst), String
                    .valueOf
                            (timeDst), "hour");
            ecgJson = RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), parme);
        } else {
             ecgJson = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(), nameValuePairs, "findEcgStatisticsByGroupType.action");
        }
        Log.v("lpy", "ecgJson = " + ecgJson);
        // A null reply sends no message, so the screen keeps the last drawn day.
        if (ecgJson != null) {
            handler.sendEmptyMessage(1001);
        }
    }


    private void updateUi() {
        // Status is read before parsing, so a reply with statusCode 2 changes neither the counts
        // nor the title.
        paresStatus(ecgJson);
        if (ecgJson != null && status != 2) {
            parseJson(ecgJson);
            if (date != null) {
                StringBuffer sb = new StringBuffer(date);
                // The character at index 10 becomes a space and the first 16 characters are shown,
                // so date must be at least 16 characters long.
                sb.replace(10, 11, " ");
                tv_title_date.setText(sb.substring(0, 16));
            }
            String nor = resources.getString(R.string.text_myreport_normalecg);
            String abn = resources.getString(R.string.text_myreport_abnormalecg);

            tv_ecg_day_normalcnt.setText(nor + " (" + normalCountSum + ")");
            tv_ecg_day_abnormalcnt.setText(abn + " (" + abnormalCountSum + ")");
            // The abnormal counts go first, matching the argument order of ECGDayView2.addValue.
            ecgDayView2.addValue(abnormalCount, normalCount);
        }

    }

    private void parseJson(String ecgJson) {
        if (ecgJson == null || "".equals(ecgJson))
            return;
        try {
            JSONObject jsonObject = new JSONObject(ecgJson);
            // A missing "newestEcg" throws before the arrays are reset, so the previous day's
            // counts stay and are redrawn by updateUi.
            JSONObject newestEcgJson = jsonObject.getJSONObject("newestEcg");
            if (!custom_date) {
                // The server timestamp is multiplied by 1000 to turn seconds into the milliseconds
                // stamp2String takes.
                date = TimeUtils.stamp2String(newestEcgJson.getLong("measuredateTimestamp") * 1000);
            } else {
                date = TimeUtils.stamp2String(dateObj.getTime());
            }
            JSONArray infoArray = jsonObject.getJSONArray("info");
            // the day's hours replace those of the day shown before
            abnormalCount = new int[24];
            normalCount = new int[24];
            abnormalCountSum = 0;
            normalCountSum = 0;
            for (int i = 0; i < infoArray.length(); i++) {
                JSONObject infoJson = infoArray.getJSONObject(i);
                // The hour is read from index 11 and 12 of the formatted time, and hours outside 0
                // to 23 are skipped. With two entries for hour 9 with normalCount 2 and 3, the
                // slot keeps 3 while normalCountSum grows by 5.
                int hour = Integer.parseInt(TimeUtils.stamp2String(infoJson.getLong("measuredateTimestamp") * 1000)
                        .substring
                                (11, 13));
                if (hour >= 0 && hour < 24) {
                    abnormalCount[hour] = infoJson.getInt("abNormalCount");
                    normalCount[hour] = infoJson.getInt("normalCount");
                    abnormalCountSum += abnormalCount[hour];
                    normalCountSum += normalCount[hour];
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void paresStatus(String ecgJson2) {
        try {
            JSONObject jsonObject = new JSONObject(ecgJson2);
            status = jsonObject.getInt("statusCode");
        } catch (Exception e) {

        }
    }
}
