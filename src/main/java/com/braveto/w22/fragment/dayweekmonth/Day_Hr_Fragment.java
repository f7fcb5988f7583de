/*
 * Shows one day of heart rate as an hourly chart, an average, maximum and minimum summary, a
 * header time and an inner ring value. onCreateView reads endDate from the arguments and binds the
 * views. loadData then draws the cached JSON at once and requests the day report; a successful
 * reply replaces the cache and is drawn again through showData. loadSelectedData requests another
 * day without touching the cache and passes its start stamp so the header shows that time.
 * showData parses into fields that persist between calls, so a reply that is empty or skipped
 * leaves the earlier values in place.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.HrDataView;
import com.braveto.w22.view.HrDayView;
import com.braveto.w22.view.HrProgressView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function: Myhr 天fragment  MyReport Day HeartRate
 */
public class Day_Hr_Fragment extends Fragment {
    private View view;
    private HrDataView mHrDataView;
    private HrDayView mHrDayView; //控件
    private HrProgressView mHrProgressView; //最内层圆环，显示值

    private TextView tv_date, tv_average_title, tv_average_title_max, tv_average_title_min; //日期，当天平均值等View

    /**
     * Hourly averages indexed by hour of day 0–23; showData swaps in a zeroed array for each
     * parsed reply, so hours absent from the reply read as 0.
     */
    private float dataFloatArray[] = new float[24]; //设置默认数据个数

    private MyHandler handler;

    private String hrJsonStr; //Json字符串数据

    private double avgHrDouble; //平均心率

    private String minHrStr, maxHrStr;

    private String upMeasuredate = "";

    private String ss;

    /**
     * Reference stamp from the fragment arguments, handed to getMapForEndDate for the first
     * request; it stays -1 until onCreateView runs.
     */
    private long endDate = -1;

    /**
     * statusCode of the last parsed reply; -1 and 2 skip parsing, and 2 also skips both drawing
     * and the failure toast.
     */
    private int status;

    private int statusCode = -1;

    private String measuredateStr;//查询的日期

    /**
     * fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 布局view
        view = inflater.inflate(R.layout.fragment_myreport_hr_day2, container,
                false);
        // getArguments() must not be null here, so the host has to supply arguments carrying an
        // endDate long.
        endDate = getArguments().getLong("endDate");
        initView(view);
        loadData(); //进入 Fragment页面时，就执行加载数据
        return view;
    }


    /**
     * 得到控件对象
     *
     * @param view
     */
    private void initView(View view) {
        // 1,绘制HR 表格
        mHrDayView = (HrDayView) view.findViewById(R.id.hrdayview);

        // 2,当前平均HR 值 ，最内层的
        mHrProgressView = (HrProgressView) view.findViewById(R.id.hrProgress);

        // 日期
        tv_date = (TextView) view.findViewById(R.id.tv_childenhr_itemtitledate);
        tv_average_title = (TextView) view.findViewById(R.id.average_title_text_tv2);
        tv_average_title_max = (TextView) view.findViewById(R.id.average_title_tv_max2);
        tv_average_title_min = (TextView) view.findViewById(R.id.average_title_tv_min2);

        tv_date.setTypeface(MyApplication.sRegular);
        tv_average_title.setTypeface(MyApplication.sBold);
        tv_average_title_max.setTypeface(MyApplication.sBold);
        tv_average_title_min.setTypeface(MyApplication.sBold);
        ((TextView) view.findViewById(R.id.average_title_tv)).setTypeface(MyApplication.sRegular);
        ((TextView) view.findViewById(R.id.average_title_tv_max)).setTypeface(MyApplication.sRegular);
        ((TextView) view.findViewById(R.id.hr_day_min)).setTypeface(MyApplication.sRegular);
        ((TextView) view.findViewById(R.id.hr_day_uint_1)).setTypeface(MyApplication.sBold);
        ((TextView) view.findViewById(R.id.hr_day_uint_2)).setTypeface(MyApplication.sBold);

        //接口, 点击表格，获取对应的值
        mHrDayView.setSelectListener(new HrDayView.OnSelectListener() {
            @Override
            public void onSelect(int value) {
                final int progressvalue = value;
                mHrProgressView.addValue(progressvalue);
            }
        });

    }

    /**
     * 加载数据
     */
    private void loadData() {

        //先从缓存中 获取数据：
        hrJsonStr = PrefUtils2MyReport.getString(getActivity(), "MyReport_Hr_Day", "");
        // Drawing the cached reply first fills the screen before the network answers; with nothing
        // cached, parsing is skipped and the default values are drawn.
        showData(hrJsonStr);


        HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findHrDayReportByGrouType.action"), new HttpTask.IHTTP() {
            @Override
            public void onResults(final HttpServerResponse rs) {
                if (rs.hasError()) {
                    return;
                }

                if (!isAdded()) {
                    return;//防止在切换 activity 的时候 , 取结果 ,fragment 已经detach ;
                }

                hrJsonStr = rs.response();
                // Only this default-day request refreshes the cache; loadSelectedData leaves it
                // alone, so reopening the screen starts from the default day.
                PrefUtils2MyReport.setString(getActivity(), "MyReport_Hr_Day", hrJsonStr);
                showData(hrJsonStr);

            }

            @Override
            public void onPreExecute() {
            }
        });
        httpTask.add(HttpUrlRequest.getInstance().getMapForEndDate(endDate));
        httpTask.exec();
    }

    private void showData(String hrJsonStr) {
        showData(hrJsonStr ,0);
    }

    private void showData(String hrJsonStr , long stamp) {
        //开始解析 ：
        if(! TextUtils.isEmpty(hrJsonStr)) {
            try {
                JSONObject jsonObj = JSONHelper.json(hrJsonStr);
                status = JSONHelper.getInt(jsonObj, "statusCode", -1);

                // Status -1 (missing statusCode) and 2 skip parsing; any other code is expected to
                // carry summaryObj and info.
                if (status != -1 && status != 2) {
                    // 判断是否能拿到数据  summaryObj
                    JSONObject jsonSummary = JSONHelper.json(hrJsonStr, "summaryObj");
                    // These summary fields are written only here, so when parsing is skipped the
                    // previous reply's values are drawn again below.
                    avgHrDouble = JSONHelper.getDouble(jsonSummary, "avgHr");
                    maxHrStr = JSONHelper.getString(jsonSummary, "maxHr");
                    minHrStr = JSONHelper.getString(jsonSummary, "minHr");

                    long t = JSONHelper.getLong(jsonSummary, "measureTimestamp", -1);
                    upMeasuredate = DateUtils.date(t);  // 2008-8-8 20:08:08


                    JSONArray jsonArray = jsonObj.getJSONArray("info");
                    // the day's hours replace those of the day shown before
                    dataFloatArray = new float[24];
                    for (int i = 0; i < jsonArray.length(); i++) {

                        //获取下1个数组  ：
                        JSONObject jsonObjChild = jsonArray.getJSONObject(i);

                        //获取数据：
                        double value = JSONHelper.getDouble(jsonObjChild, "avgHr");   //历史平均 数据
                        long measuredate = JSONHelper.getLong(jsonObjChild, "measureTimestamp", -1);
                        measuredateStr = DateUtils.date(measuredate);

                        //确保时间 非空：
                        if (!TextUtils.isEmpty(measuredateStr)) {
                            // Characters 11–12 of the formatted time are read as the hour, so an
                            // entry measured at 14:30 lands in slot 14; a string laid out
                            // differently throws, and the catch stops filling the remaining
                            // entries.
                            int mHeartMeasuredateIndex = Integer.parseInt(measuredateStr.substring(11, 13));
                            dataFloatArray[mHeartMeasuredateIndex] = (float) value; //获取对应 小时的 数据
                        }
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        // A nonzero stamp comes from loadSelectedData in milliseconds; dividing by 1000 puts it in
        // the unit of the measureTimestamp passed to DateUtils.date above, and it overrides the
        // header time parsed from the reply.
        if(stamp != 0){
            upMeasuredate = DateUtils.date(stamp /1000);  // 2008-8-8 20:08:08
        }


        // Drawing needs a non-null string and a status other than 2; a null string with any other
        // status shows the failure toast instead.
        if (hrJsonStr != null && status != 2) {

            mHrDayView.addValue(dataFloatArray); //开始绘制 mHrDayView

            //平均心率：
            int bpm = 0;
            // The average is shown only once maxHr has been read; the cast truncates, so 72.9 is
            // shown as 72 BPM.
            if (maxHrStr != null) {
                bpm = (int) avgHrDouble;
            }
            tv_average_title.setText(bpm + " BPM");
            tv_average_title_max.setText("" + maxHrStr);
            tv_average_title_min.setText("" + minHrStr);


            // 获取toDay Measuredate ... 时间
            if (upMeasuredate != null && !upMeasuredate.equals("")
                    && !upMeasuredate.equals("null")) {
                StringBuffer sb = new StringBuffer(upMeasuredate);
                // 日期与时间之间用空格分隔
                sb.replace(10, 11, " ");
                // The first 16 characters keep the date with hours and minutes and drop the
                // seconds.
                tv_date.setText("" + sb.substring(0, 16));
            }


            // Walks from hour 23 down to hour 1, setting the ring to 0 for each empty hour, then
            // to the first nonzero hour found, where it stops; the ring ends on the latest hour
            // with data. Hour 0 is not examined, and with all hours empty the ring ends at 0.
            for (int i = dataFloatArray.length - 1; i > 0; i--) {
                if (dataFloatArray[i] > 0) {
                    mHrProgressView.addValue((int) dataFloatArray[i]);
                    break;
                }else{
                    mHrProgressView.addValue(0);
                }
            }
        }else if (status != 2 ) {
            if(getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_getDatafail), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Requests the daily report for startDate through getMapDaily and draws it with startDate as
     * the header stamp, reading and writing no cache. It needs the views bound in onCreateView.
     */
    public void loadSelectedData(final long startDate) {
        HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findHrDayReportByGrouType.action"), new HttpTask.IHTTP() {
            @Override
            public void onResults(final HttpServerResponse rs) {
                if (rs.hasError()) {
                    return;
                }

                if (!isAdded()) {
                    return;//防止在切换 activity 的时候 , 取结果 ,fragment 已经detach ;
                }

                hrJsonStr = rs.response();
                showData(hrJsonStr , startDate);

            }

            @Override
            public void onPreExecute() {
            }
        });

        httpTask.add(HttpUrlRequest.getInstance().getMapDaily(startDate));
        httpTask.exec();
    }

}
