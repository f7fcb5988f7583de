/*
 * Draws a seven-slot weekly breathing-rate chart together with the latest average, its time, and
 * the week's minimum and maximum. loadData first renders whatever JSON is cached under
 * MyReport_BR_CACHE_WEEK, then requests fresh data with HttpTask. On a successful reply, while the
 * fragment is still attached, it caches and renders that reply. showData parses one reply format
 * into the shared fields data, upBrData, upMeasuredate, min and max, then pushes them to the
 * views. getData, getDataFromNet2Show, upDateUi and paresJson form a second, handler-based path
 * that reads a different reply format into the same fields.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PHPHttpTaskWithHeader;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.BrWeekView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description： 我的页面呼吸率折线图 <br/>
 */

public class Week_BR_Fragment extends Fragment {

    private View view;
    //自定义的呼吸率折线图的View
    private BrWeekView BrWeekView;
    private TextView tv_updata;
    private TextView tv_date;
    private TextView tv_min;
    private TextView tv_max;
    /**
     * One average per weekday slot, indexed by JsonUtil.dayForWeek; both parsers write into it,
     * and BrWeekView.addValue receives this array.
     */
    private float[] data = new float[7];
    private String brweekJson;
    private String upMeasuredate = "";
    /**
     * -1 means no reading yet; in that case tv_updata keeps its layout text.
     */
    private double upBrData = -1;
    private MyHandler handler;
    /**
     * 0 for max and 50 for min are the no-data values that the display code turns into "--";
     * paresJson resets both to them before scanning.
     */
    private int max = 0;
    private int min = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_br_week2, container, false);

        initView(view);

        loadData();

        return view;
    }

    private void initView(View view) {
        //初始化折线图展示的View
        BrWeekView = (BrWeekView) view.findViewById(R.id.BrWeekView);

        //初始化上次测量的呼吸率
        tv_updata = (TextView) view.findViewById(R.id.tv_updata_br_week);
        ///初始化上次测量的日期
        tv_date = (TextView) view.findViewById(R.id.tv_myreport_br_week_titledate);

        //初始化MIN
        tv_min = (TextView) view.findViewById(R.id.br_report_MIN_value);
        //初始化MAX
        tv_max = (TextView) view.findViewById(R.id.br_report_MAX_value);
    }

    /**
     * The cached JSON is drawn at once, even when empty, so the views get their "--" placeholders
     * before any network reply.
     */
    private void loadData() {
        brweekJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_WEEK", "");
        //缓存數據
        showData(brweekJson);
        String url ="";
        if("php".equals("php")){
            url = HttpUrlRequest.getInstance().getUriRead( "7yF4Kty5N1fx9Rt90r0tHkcpkfvsXJUcZ3e9k8+X6Xo=");
            HttpTask httpTask =new PHPHttpTaskWithHeader(getActivity(), url,
                    new HttpTask.IHTTP() {

                        @Override
                        public void onResults(HttpServerResponse response) {
                            // An error reply leaves the cached rendering in place.
                            if(response.hasError()){
                                return ;
                            }

                            if (!isAdded() ) {
                                //如果创建页面没有添加到Activity上面就返回
                                return;
                            }

                            // Only a successful reply replaces the cache, so a failed request
                            // keeps the previous week available for the next load.
                            brweekJson = response.response();
                            PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_WEEK", brweekJson);
                            showData(brweekJson);
                        }



                        @Override
                        public void onPreExecute() {

                        }
                    });
            httpTask.add(HttpUrlRequest.getInstance().getMapWeeklyPhp());
            httpTask.exec();
        }else{
            url =    HttpUrlRequest.getInstance().getUriRead( "findBreathStatisticsByGroupType.action");
            HttpTask  httpTask = new HttpTask(url, new HttpTask.IHTTP() {

                @Override
                public void onResults(HttpServerResponse response) {
                    if(response.hasError()){
                        return ;
                    }

                    if (!isAdded() ) {
                        //如果创建页面没有添加到Activity上面就返回
                        return;
                    }

                    brweekJson = response.response();
                    PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_WEEK", brweekJson);
                    showData(brweekJson);
                }



                @Override
                public void onPreExecute() {

                }
            });
            httpTask.add(HttpUrlRequest.getInstance().getMapWeekly());
            httpTask.exec();
        }
    }

    /**
     * Parses the reply format that has statusCode, summaryObj and info, then redraws from the
     * fields whether or not parsing ran.
     */
    private void showData(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject json = JSONHelper.json(s);
                int statusCode = JSONHelper.getInt(json, "statusCode", -1);
                // A missing statusCode (-1) or statusCode 2 skips parsing, leaving the fields as
                // they were.
                if (statusCode != -1 && statusCode != 2){
                    //取数据
                    JSONObject summaryObj = JSONHelper.json(s, "summaryObj");
                    upBrData =  JSONHelper.getDouble(summaryObj, "avgBreath");
                    long longData = JSONHelper.getLong(summaryObj, "measureTimestamp",
                            -1);
                    upMeasuredate = DateUtils.date(longData);
                    max = JSONHelper.getInt(summaryObj,"maxBreath");
                    min = JSONHelper.getInt(summaryObj,"minBreath");

                    JSONArray info = json.getJSONArray("info");
                    // each answer fills the week afresh, so days it lacks don't keep the cached or an earlier answer's values
                    this.data = new float[7];
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject jsonObject = info.getJSONObject(i);
                        long longmaeasuredate = JSONHelper.getLong(jsonObject, "measureTimestamp", -1);
                        String measuredate = DateUtils.date(longmaeasuredate);
                        double data = JSONHelper.getDouble(jsonObject, "avgBreath");

                        if (!TextUtils.isEmpty(measuredate)) {
                            // Each info entry lands in the slot for its weekday, taken from the
                            // first 10 characters of the formatted date; two entries on the same
                            // weekday keep the later one.
                            int weekIndex = JsonUtil.dayForWeek(measuredate.substring(0, 10));
                            this.data[weekIndex] = (float) data;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        //展示至View上
        if (s != null) {
            // Runs for any non-null s, including the empty cache text, so the chart gets the
            // current array.
            BrWeekView.addValue(data);
            if (upMeasuredate != null && !upMeasuredate.equals("") && !upMeasuredate.equals("null")) {
                StringBuffer buffer = new StringBuffer(upMeasuredate);
                // Replaces the character at index 10 with a space and keeps 16 characters, so text
                // shaped yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd HH:mm; the text needs at least 16
                // characters, and this code is outside the try.
                buffer.replace(10, 11, " ");
                tv_date.setText(buffer.substring(0, 16));
            }

            if (upBrData != -1) {
                // The cast truncates, e.g. 17.8 shows as 17.
                tv_updata.setText("" + (int) upBrData);
            }
            // 50 and 0 are the initial min and max, so either one still at its start value shows
            // "--".
            if (min == 50) {
                tv_min.setText("--");
            }else {
                tv_min.setText(min + "");
            }
            if (max == 0) {
                tv_max.setText("--");
            }else {
                tv_max.setText(max + "");
            }
        }
    }

    /**
     * Creates the handler on the calling thread, shows any cached JSON through upDateUi, then
     * fetches on a worker thread; message 1001 makes the handler redraw from brweekJson.
     */
    private void getData() {
        /**
         * 子线程里面不能直接刷ＵＩ，只能传送消息的方式给主线程刷ＵＩ
         */
        handler = new MyHandler(getActivity()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1001){
                    upDateUi();
                }
            }
        };
        //先从本地缓存取数据，然后刷新网络获取最新数据
        brweekJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_WEEK", "");
        if (!"".equals(brweekJson)){
            upDateUi();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                //直接获取网络数据进行展示
                getDataFromNet2Show();
            }
        }).start();
    }

    private void getDataFromNet2Show() {
        // Blocking request; brweekJson is shared with the UI thread, which reads it when message
        // 1001 arrives.
        brweekJson = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "", "0", "getWeekBreath.do");
        if (brweekJson != null){
            // The message is sent before the cache write, so the redraw does not wait on storage.
            handler.sendEmptyMessage(1001);
            //写入本地缓存中
            PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_WEEK", brweekJson);
        }

    }

    /**
     * Uses the same display rules as showData, but parses with paresJson, which reads the breath,
     * measuredate and info format.
     */
    private void upDateUi(){
        if (brweekJson != null) {
            paresJson(brweekJson);
            BrWeekView.addValue(data);
            if (upMeasuredate != null && !upMeasuredate.equals("") && !upMeasuredate.equals("null")) {
                StringBuffer buffer = new StringBuffer(upMeasuredate);
                buffer.replace(10, 11, " ");
                tv_date.setText(buffer.substring(0, 16));
            }

            if (upBrData != -1) {
                tv_updata.setText("" + (int) upBrData);
            }
            if (min == 50){
                tv_min.setText("--");
            }else {
                tv_min.setText(min + "");
            }
            if (max == 0) {
                tv_max.setText("--");
            }else {
                tv_max.setText(max + "");
            }
        }
    }

    /**
     * Unlike showData, it does not clear data, so weekdays missing from the reply keep their
     * earlier values; min and max are recomputed from each entry's minBr and maxBr.
     */
    private void paresJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            upBrData = jsonObject.getDouble("breath");

            upMeasuredate = jsonObject.getString("measuredate");

            JSONArray jsonArray = jsonObject.getJSONArray("info");
            max = 0;
            min = 50;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                String date = jsonObject2.getString("date");
                double avgbr = jsonObject2.getDouble("avgBr");
                double minbr = jsonObject2.getDouble("minBr");
                double maxbr = jsonObject2.getDouble("maxBr");
                // 取date的前十位（日期部分）
                // 得到当天日期所属星期几
                int weekIndex = JsonUtil.dayForWeek(date.substring(0, 10));
                data[weekIndex] = (float) avgbr;

                // Minimums of zero or below are ignored, e.g. minBr values 14, 0 and 12 give min
                // 12.
                if (minbr < min && minbr > 0) {
                    min = (int) minbr;
                }
                if (maxbr > max ) {
                    max = (int) maxbr;
                }
            }

        } catch (Exception e) {
            // A missing key stops parsing here, leaving whatever fields were already set.
            e.printStackTrace();
        }
    }


}
