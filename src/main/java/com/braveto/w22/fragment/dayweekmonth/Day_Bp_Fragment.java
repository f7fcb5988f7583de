/*
 * Shows one day of blood-pressure readings: a chart with 24 slots of two values each, the day's
 * minimum and maximum pairs in four text views, and a square view fed the same four numbers. On
 * creation it first draws the JSON cached under "MyReport_Bp_Day", then requests
 * findBpStatisticsByGroupType.action; if the fragment is still added, it caches the reply and
 * redraws. loadSelectedData asks the same action for a picked day and draws the reply without
 * caching it. Both paths run through showData, which parses into the shared fields dataUp,
 * dataDwon and the four upDataStr strings and then pushes them to the views, so initView must run
 * before any showData call.
 */
package com.braveto.w22.fragment.dayweekmonth;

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
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.BPSquare;
import com.braveto.w22.view.BooldPressureSquare;
import com.braveto.w22.view.BpDayView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日显示血压控件
 */
public class Day_Bp_Fragment extends Fragment {
    private View view;

    private BpDayView BpDayView;

    //回调数据
    private String measureDataStr;
    private String measuredateStr;
    private int statusCode;
    /**
     * One value per slot 0 to 23. For a measureData of "80/120", dataDwon gets 80 and dataUp gets
     * 120. Slots with no reading stay 0.
     */
    private float[] dataUp = new float[24];
    private float[] dataDwon = new float[24];

    //更新上、下布局
    private String upDateStr = "";
    /**
     * These four strings are "" before any data and after an empty day, and null when the server
     * sent "null" in any of them. showData fills the text views and the square only when all four
     * are neither of these and none is "0".
     */
    private String upDataStrMaxSys = "";
    private String upDataStrMaxDia = "";
    private String upDataStrMinSys = "";
    private String upDataStrMinDia = "";
    /**
     * Holds the last JSON handed to showData, whether it came from the cache or the network.
     */
    private String getBpJsonData;

    //标题头时间控件
    private TextView item_title_date_tv;

    //上部分
    private TextView bp_up_day_tv_sys_min, bp_up_day_tv_dia_min, bp_up_day_tv_sys_max, bp_up_day_tv_dia_max;

    private BooldPressureSquare mBooldPressureSquare;
    private BPSquare BPSquare;
    private MyHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_bp_day2, container, false);
        initView(view);
        loadData();
        return view;
    }


    private void initView(View view) {
        BpDayView = (BpDayView) view.findViewById(R.id.BpDayView);
        item_title_date_tv = (TextView) view.findViewById(R.id.tv_bp_day_itemtitledate);

        bp_up_day_tv_sys_min = (TextView) view.findViewById(R.id.bp_up_big_tv_min);
        bp_up_day_tv_dia_min = (TextView) view.findViewById(R.id.bp_up_little_tv_min);
        bp_up_day_tv_sys_max = (TextView) view.findViewById(R.id.bp_up_big_tv_max);
        bp_up_day_tv_dia_max = (TextView) view.findViewById(R.id.bp_up_little_tv_max);

        BPSquare = (BPSquare) view.findViewById(R.id.BPSquare);
        mBooldPressureSquare = (BooldPressureSquare) view.findViewById(R.id.bp_day_zheng_view);
    }

    private void loadData() {
        // The "" default means a first run hands an empty string to showData, which skips parsing
        // and draws the all-zero chart.
        getBpJsonData = PrefUtils2MyReport.getString(getActivity(), "MyReport_Bp_Day", "");
        showData(getBpJsonData);

        final HttpTask t = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findBpStatisticsByGroupType.action"),
                new HttpTask.IHTTP() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onResults(HttpServerResponse response) {
                        // On an error reply nothing changes, so the cached drawing from the start
                        // of loadData stays on screen.
                        if (response.hasError()) {
                            return;
                        }
                        // After detach, getActivity() returns null and the views are no longer
                        // shown, so a late reply is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        getBpJsonData = response.response();
                        // The reply is stored before it is drawn, so the next onCreateView starts
                        // from this reply instead of an empty chart.
                        PrefUtils2MyReport.setString(getActivity(), "MyReport_Bp_Day", getBpJsonData);
                        showData(getBpJsonData);
                    }
                });

        t.add(HttpUrlRequest.getInstance().getMapDaily());
        t.exec();
    }

    private void showData(String dataJson) {
        showData(dataJson, 0);
    }


    /**
     * date is a picked day in milliseconds, and 0 means no day was picked. The parse fills the
     * fields first, the empty-day branch then clears them, and only then are the views updated
     * from whatever the fields hold.
     */
    private void showData(String dataJson, long date) {
        // set only when a successful response carries an empty "info" list
        boolean noData = false;
        // An empty string skips parsing, so the fields keep their current values and are drawn
        // again below.
        if (!TextUtils.isEmpty(dataJson)) {
            JSONArray jsonArray = null;
            try {
                JSONObject json = JSONHelper.json(dataJson);
                int statusCode = JSONHelper.getInt(json, "statusCode", -1);
                // A missing statusCode gives -1. Any value other than 1 leaves every field as it
                // was, so the previous day is redrawn.
                if (statusCode == 1) {
                    StringBuilder sBuilder = new StringBuilder();
                    JSONObject summaryObj = JSONHelper.json(dataJson, "summaryObj");
                    JSONObject jsonObject;

                    long measureTimestamp = JSONHelper.getLong(summaryObj, "measureTimestamp", -1);
                    // The summary timestamp becomes the title text, but only when the summary
                    // values later pass every check.
                    upDateStr = DateUtils.date(measureTimestamp);

                    jsonArray = json.getJSONArray("info");
                    // This is the only place noData can become true: a status of 1 with an empty
                    // "info" list.
                    noData = jsonArray.length() == 0;
                    // the day's hours replace those of the day shown before
                    dataUp = new float[24];
                    dataDwon = new float[24];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        measureDataStr = JSONHelper.getString(jsonObject, "measureData");
                        sBuilder.append(measureDataStr).append(" , ");
                        measureTimestamp = JSONHelper.getLong(jsonObject, "measureTimestamp", -1);
                        measuredateStr = DateUtils.date(measureTimestamp);
                        // measureData must hold two integers separated by "/". A value without "/"
                        // throws at str4[1], the catch below ends the parse, and the remaining
                        // entries are skipped.
                        String[] str4 = measureDataStr.split("/");
                        // The two characters at index 11 and 12 of the formatted time pick the
                        // slot. The k loop writes only for 0 to 23, so any other number is
                        // dropped. A later entry with the same slot overwrites an earlier one.
                        int month = Integer.parseInt(measuredateStr.substring(11, 13));
                        for (int k = 0; k < 24; k++) {
                            if (month == k) {
                                dataUp[k] = Integer.parseInt(str4[1]);
                                dataDwon[k] = Integer.parseInt(str4[0]);
                            }
                        }
                    }

                    upDataStrMaxSys = JSONHelper.getString(summaryObj, "maxHighbp");
                    upDataStrMaxDia = JSONHelper.getString(summaryObj, "maxLowbp");
                    upDataStrMinSys = JSONHelper.getString(summaryObj, "minHighbp");
                    upDataStrMinDia = JSONHelper.getString(summaryObj, "minLowbp");
                    // A literal "null" in any one field voids all four, so the summary is shown
                    // only as a complete set.
                    if (upDataStrMaxSys.equals("null") || upDataStrMaxDia.equals("null") || upDataStrMinSys.equals("null") || upDataStrMinDia.equals("null")) {
                        upDataStrMaxSys = null;
                        upDataStrMaxDia = null;
                        upDataStrMinSys = null;
                        upDataStrMinDia = null;
                    }
                    Log.v("bp_report", "upDataStrMaxSys = " + upDataStrMaxSys);
                    Log.v("bp_report", "upDataStrMaxDia = " + upDataStrMaxDia);
                    Log.v("bp_report", "upDataStrMinSys = " + upDataStrMinSys);
                    Log.v("bp_report", "upDataStrMinDia = " + upDataStrMinDia);
                    Log.v("bp_report", sBuilder.toString());
                }
            } catch (Exception e) {
            }
        }
        // An empty day blanks the four text views, zeroes the chart arrays and animates the square
        // to zero. The empty strings then fail the check further down, so nothing else overwrites
        // this.
        if (noData) {
            upDataStrMaxSys = "";
            upDataStrMaxDia = "";
            upDataStrMinSys = "";
            upDataStrMinDia = "";

            dataUp = new float[24];
            dataDwon = new float[24];

            bp_up_day_tv_sys_min.setText(upDataStrMinSys);
            bp_up_day_tv_dia_min.setText(upDataStrMinDia);
            bp_up_day_tv_sys_max.setText(upDataStrMaxSys);
            bp_up_day_tv_dia_max.setText(upDataStrMaxDia);
            if (BPSquare != null) {
                BPSquare.addDataAnimon(0, 0, 0, 0);
            }
        }
        // The picked milliseconds are divided by 1000 because DateUtils.date here receives the
        // same unit as the timestamps read from the JSON. The character at index 10 becomes a
        // space and the first 16 characters are shown, so the formatted string must be at least 16
        // characters long.
        if(date!=0){
            upDateStr = DateUtils.date(date/1000);
            StringBuffer sb = new StringBuffer(upDateStr);
            sb.replace(10, 11, " ");
            item_title_date_tv.setText("" + sb.substring(0, 16));
        }
        // The chart is redrawn for any non-null input, including "", which draws whatever the
        // arrays hold.
        if (dataJson != null) {
            BpDayView.addValue(dataUp, dataDwon);
            if (upDataStrMaxSys != null && upDataStrMaxDia != null && upDataStrMinSys != null && upDataStrMinDia != null && !"".equals(upDataStrMaxSys) && !"".equals(upDataStrMaxDia) && !"".equals(upDataStrMinSys) && !"".equals(upDataStrMinDia)) {
                Log.e("sqs", upDataStrMaxSys + "-" + upDataStrMaxDia + "-" + upDataStrMinSys + "-" + upDataStrMinDia);
                // A "0" in any field counts as no reading and leaves the text views and the square
                // untouched. When the check passes, the title is overwritten with the summary
                // timestamp, replacing any picked date set above.
                if (!"0".equals(upDataStrMaxSys) && !"0".equals(upDataStrMaxDia) && !"0".equals(upDataStrMinSys) && !"0".equals(upDataStrMinDia)) {
                    StringBuffer sb = new StringBuffer(upDateStr);
                    sb.replace(10, 11, " ");
                    item_title_date_tv.setText("" + sb.substring(0, 16));

                    bp_up_day_tv_sys_min.setText(upDataStrMinSys);
                    bp_up_day_tv_dia_min.setText(upDataStrMinDia);
                    bp_up_day_tv_sys_max.setText(upDataStrMaxSys);
                    bp_up_day_tv_dia_max.setText(upDataStrMaxDia);
                    // The argument order is max diastolic, max systolic, min diastolic, min
                    // systolic. Float.parseFloat throws on a non-numeric string, and nothing here
                    // catches it.
                    BPSquare.addDataAnimon(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                }
            }
        }
    }


    // ============  从网络获取数据 =============
    private void getData() {
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 1001:
                        upDateUi(true);
                        break;
                }
            }
        };
        getBpJsonData = PrefUtils2MyReport.getString(getActivity(), "MyReport_Bp_Day", "");
        if (!"".equals(getBpJsonData)) {
            upDateUi(false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet();
            }
        }).start();


    }

    private void getDataFromNet() {
        getBpJsonData = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "", "myrepotBp.do");
        if (getBpJsonData != null) {
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(getActivity(), "MyReport_Bp_Day", getBpJsonData);
        }
    }


    private void upDateUi(boolean aninmon) {
        if (getBpJsonData != null) {
            Log.e("sqs", getBpJsonData + "");
            parseJsonData(getBpJsonData);
            BpDayView.addValue(dataUp, dataDwon);
            if (upDataStrMaxSys != null && upDataStrMaxDia != null && upDataStrMinSys != null && upDataStrMinDia != null && !"".equals(upDataStrMaxSys) && !"".equals(upDataStrMaxDia) && !"".equals(upDataStrMinSys) && !"".equals(upDataStrMinDia)) {
                Log.e("sqs", upDataStrMaxSys + "-" + upDataStrMaxDia + "-" + upDataStrMinSys + "-" + upDataStrMinDia);
                if (!"0".equals(upDataStrMaxSys) && !"0".equals(upDataStrMaxDia) && !"0".equals(upDataStrMinSys) && !"0".equals(upDataStrMinDia)) {

                    StringBuffer sb = new StringBuffer(upDateStr);
                    sb.replace(10, 11, " ");
                    item_title_date_tv.setText("" + sb.substring(0, 16));

                    bp_up_day_tv_sys_min.setText(upDataStrMinSys);
                    bp_up_day_tv_dia_min.setText(upDataStrMinDia);
                    bp_up_day_tv_sys_max.setText(upDataStrMaxSys);
                    bp_up_day_tv_dia_max.setText(upDataStrMaxDia);
                    if (aninmon) {
                        BPSquare.addDataAnimon(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                    } else {
                        BPSquare.addDataStatic(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                    }

                }
            }

        }
    }


    private void parseJsonData(String jdata) {
        try {

            JSONObject jsonObject = new JSONObject(jdata);
            statusCode = jsonObject.getInt("statusCode");
            if (statusCode == 1) {
                upDateStr = jsonObject.getString("measuredate");

                JSONArray jsonArray = jsonObject.getJSONArray("info");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsobj1 = jsonArray.getJSONObject(i);
                    measureDataStr = jsobj1.getString("measureData");
                    measuredateStr = jsobj1.getString("measuredate");
                    String[] str4 = measureDataStr.split("/");

                    int month = Integer.parseInt(measuredateStr.substring(11, 13));
                    for (int k = 0; k < 24; k++) {
                        if (month == k) {
                            dataUp[k] = Integer.parseInt(str4[1]);
                            dataDwon[k] = Integer.parseInt(str4[0]);
                        }
                    }
                }
                //最大/最小的静态值
                JSONObject jsonObj2 = jsonObject.getJSONObject("minMaxBp");
                upDataStrMaxSys = jsonObj2.getString("maxHighBp");
                upDataStrMaxDia = jsonObj2.getString("maxLowBp");
                upDataStrMinSys = jsonObj2.getString("minHighBp");
                upDataStrMinDia = jsonObj2.getString("minLowBp");
                if (upDataStrMaxSys.equals("null") || upDataStrMaxDia.equals("null") || upDataStrMinSys.equals("null") || upDataStrMinDia.equals("null")) {
                    upDataStrMaxSys = null;
                    upDataStrMaxDia = null;
                    upDataStrMinSys = null;
                    upDataStrMinDia = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //日 点击日曆发起獲取數據的请求
    public void loadSelectedData(final long startDate) {

        // The reply is not written to "MyReport_Bp_Day", so a picked day never replaces the cached
        // default day.
        final HttpTask t = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findBpStatisticsByGroupType.action"),
                new HttpTask.IHTTP() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onResults(HttpServerResponse response) {
                        if (response.hasError()) {
                            return;
                        }
                        if (!isAdded()) {
                            return;
                        }
                        getBpJsonData = response.response();
                        // startDate is passed through so the title shows the picked day even when
                        // the summary is not drawn.
                        showData(getBpJsonData,startDate);
                    }
                });

        t.add(HttpUrlRequest.getInstance().getMapDaily(startDate));
        t.exec();

    }
}
