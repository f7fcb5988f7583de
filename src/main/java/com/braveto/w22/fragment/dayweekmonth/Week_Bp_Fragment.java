/*
 * Shows one week of blood-pressure readings as a seven-day chart plus a box with the week's
 * highest and lowest high and low values. On creation the cached server reply is drawn at once,
 * then a request is sent, and its reply both replaces the cache and redraws the same views.
 * Parsing and drawing share the fragment's fields: a parse step fills the per-day arrays, the four
 * min/max strings and upDate, and the draw step that follows reads them. A second path, getData
 * with paresJson and upDateUi, reads a reply with different keys and time fields, and draws the
 * box animated for network data or static for cached data.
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
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.BPSquare;
import com.braveto.w22.view.BpWeekView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  我的报告 --血压-- 周
 *
 */
public class Week_Bp_Fragment extends Fragment {

    private android.widget.TextView tv_title_date;
    private android.widget.TextView tv_up_big_min;
    private android.widget.TextView tv_up_little_min;
    private android.widget.TextView tv_up_big_max;
    private android.widget.TextView tv_up_little_max;
    private com.braveto.w22.view.BpWeekView BpWeekView;
    private View view;
    private com.braveto.w22.view.BPSquare BPSquare;
    private String week_bp_json;
    private MyHandler handler;
    /**
     * Per-day high values, indexed 0..6 by the day index from JsonUtil.dayForWeek; days with no
     * reading stay 0.
     */
    private float[] dataUp = new float[7];
    /**
     * Per-day low values, indexed the same way as dataUp; always passed to BpWeekView before
     * dataUp.
     */
    private float[] dataDwon = new float[7];
    /**
     * Formatted time of the week's summary reading; for the title, its character at index 10 is
     * replaced and it is cut to 16 characters.
     */
    private String upDate;
    /**
     * The four summary strings start empty, so the box stays undrawn until a parse supplies all
     * four; they are all set to null together when any one comes back as the text "null".
     */
    private String upDataStrMaxSys = "";
    private String upDataStrMaxDia = "";
    private String upDataStrMinSys = "";
    private String upDataStrMinDia = "";
    private String date;
    private String measureDataStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be found before loadData, because showData draws into them straight from
        // the cache.
        view = inflater.inflate(R.layout.fragment_myreport_bp_week2, container, false);
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        tv_title_date = (TextView) view.findViewById(R.id.tv_bp_week_title_date);
        tv_up_big_min = (TextView) view.findViewById(R.id.bp_up_big_tv_min_week);
        tv_up_little_min = (TextView) view.findViewById(R.id.bp_up_little_tv_min_week);
        tv_up_big_max = (TextView) view.findViewById(R.id.bp_up_big_tv_max_week);
        tv_up_little_max = (TextView) view.findViewById(R.id.bp_up_little_tv_max_week);
        BpWeekView = (BpWeekView) view.findViewById(R.id.BpWeekView);
        BPSquare = (BPSquare) view.findViewById(R.id.BPSquare);
    }

    /**
     * Draws the cached reply first so the page has content before the network answers, then
     * fetches the week and redraws on success. An empty cache gives an empty string: showData
     * skips parsing it but still draws, so the chart shows zeros and the box is left out.
     */
    private void loadData() {
        week_bp_json = PrefUtils2MyReport.getString(getActivity(), "MyReport_BP_Week","");
        showData(week_bp_json);
        String uri = HttpUrlRequest.getInstance().getUriRead("findBpStatisticsByGroupType.action");
        HttpTask http = new HttpTask(uri,new HttpTask.IHTTP(){
            //构建一个请求获取周报数据
            @Override
            public void onPreExecute() {

            }
            //以上为准备请求方法
            @Override
            public void onResults(HttpServerResponse response) {
                // Error replies change neither the cache nor the views, so the cached week stays
                // on screen.
                if (response.hasError()) return;
                // Once the fragment is detached, getActivity() returns null, and both the cache
                // write and the view updates below need it attached.
                if(!isAdded()) return;
                //获取数据成功后要显示数据了

                week_bp_json = response.response();
                // Stored before drawing so the next creation of this fragment starts from this
                // reply.
                PrefUtils2MyReport.setString(getActivity(), "MyReport_BP_Week", week_bp_json);
                showData(week_bp_json);

            }
            //以上为获取数据后的内部操作
        });
        // The weekly range parameters come from HttpUrlRequest.getMapWeekly and must be added
        // before exec sends the request.
        http.add(HttpUrlRequest.getInstance().getMapWeekly());
        http.exec();
    }

    /**
     * Parses result into the shared fields and then draws them. Only a reply with statusCode 1 is
     * parsed. Any other status, or a parse failure caught below, keeps the fields' current values,
     * and these are still drawn as long as result is not null.
     */
    private void showData(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = JSONHelper.json(result);
                int status = JSONHelper.getInt(jsonObject, "statusCode", -1);
                if (status == 1) {
                    JSONObject stateObj = JSONHelper.json(result, "summaryObj");
                    // A missing measureTimestamp falls back to -1 before formatting.
                    upDate = DateUtils.date(JSONHelper.getLong(stateObj, "measureTimestamp", -1l));
                    JSONArray array = jsonObject.getJSONArray("info");
                    // each answer fills the week afresh, so days it lacks don't keep the cached or an earlier answer's values
                    dataUp = new float[7];
                    dataDwon = new float[7];
                    // Each info entry carries one reading as "high/low" text plus its time. For
                    // example, measureData "120/80" whose date maps to index 2 sets dataUp[2]=120
                    // and dataDwon[2]=80. An entry whose index falls outside 0..6 matches no j and
                    // is dropped, and a later entry for the same day overwrites an earlier one.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        measureDataStr = JSONHelper.getString(json, "measureData");
                        date = DateUtils.date(JSONHelper.getLong(json, "measureTimestamp", -1L));

                        String[] array2 = (measureDataStr.split("/"));
                        int dayForWeekUs = JsonUtil.dayForWeek(date);
                        for (int j = 0; j < 7; j++) {
                            if (dayForWeekUs == j) {
                                dataUp[j] = Float.parseFloat(array2[0]);
                                dataDwon[j] = Float.parseFloat(array2[1]);
                            }
                        }
                    }
                    JSONObject json = stateObj;
                    upDataStrMaxSys = JSONHelper.getString(json, "maxHighbp");
                    upDataStrMaxDia = JSONHelper.getString(json, "maxLowbp");
                    upDataStrMinSys = JSONHelper.getString(json, "minHighbp");
                    upDataStrMinDia = JSONHelper.getString(json, "minLowbp");
                    // If any one summary value is reported as "null", all four are cleared, so the
                    // box is drawn only from a complete set.
                    if (upDataStrMaxSys.equals("null") || upDataStrMaxDia.equals("null") || upDataStrMinSys.equals("null") || upDataStrMinDia.equals("null")) {
                        upDataStrMaxSys = null;
                        upDataStrMaxDia = null;
                        upDataStrMinSys = null;
                        upDataStrMinDia = null;
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * 动态曲线图
         */
        if (result != null) {
            // The chart is redrawn even when the summary box is not.
            BpWeekView.addValue(dataDwon, dataUp);
            /**
             * 扩展方块
             */
            if (upDataStrMaxSys != null && upDataStrMaxDia != null && upDataStrMinSys != null && upDataStrMinDia != null) {
                // Together with the null check above, the box needs all four values present,
                // non-empty and not exactly "0".
                if (!"".equals(upDataStrMaxSys) && !"".equals(upDataStrMaxDia) && !"".equals(upDataStrMinSys) && !"".equals(upDataStrMinDia)) {
                    if (!"0".equals(upDataStrMaxSys) && !"0".equals(upDataStrMaxDia) && !"0".equals(upDataStrMinSys) && !"0".equals(upDataStrMinDia)) {
                        /**
                         * 灰色动画
                         */
                        if (upDate != null) {
                            // upDate needs at least 16 characters here; the character at index 10
                            // becomes a space and everything after the 16th character is cut off.
                            StringBuffer sb = new StringBuffer(upDate);
                            sb.replace(10, 11, " ");
                            tv_title_date.setText("" + sb.substring(0, 16));
                        }

                        tv_up_big_min.setText("" + upDataStrMinSys);
                        tv_up_little_min.setText("" + upDataStrMinDia);
                        tv_up_big_max.setText("" + upDataStrMaxSys);
                        tv_up_little_max.setText("" + upDataStrMaxDia);

                        // The argument order is max low, max high, min low, min high. Each string
                        // must parse as a float, and here parseFloat runs outside the try above.
                        BPSquare.addDataAnimon(Float.parseFloat(upDataStrMaxDia),
                                Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia),
                                Float.parseFloat(upDataStrMinSys));
                    }
                }
            }
        }
    }

    /**
     * Loads by another path: draws the cache without animation, then fetches on a background
     * thread and redraws with animation when the handler receives 1001.
     */
    private void getData() {
        // The handler is created before the thread starts, because getDataFromNet2Show posts to
        // it.
        handler = new MyHandler(getActivity()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1001){
                    upDateUi(true);
                }
            }
        };
        week_bp_json = PrefUtils2MyReport.getString(getActivity(), "MyReport_BP_Week","");
        // An empty cache skips the first draw entirely, unlike loadData.
        if(!"".equals(week_bp_json)){
            upDateUi(false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        }).start();
    }
    /**
     * Runs on the background thread and stores the reply in week_bp_json, which upDateUi then
     * reads on the handler's thread. Message 1001 is sent before the cache is written; a null
     * reply does neither.
     */
    private void getDataFromNet2Show() {
        week_bp_json = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "", "0","findBpWeekMyreport.do");
        if(week_bp_json!=null){
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(getActivity(), "MyReport_BP_Week", week_bp_json);
        }
    }
    /**
     * With flag true the box is animated, with false it is drawn at once; in both cases the chart
     * is drawn first from whatever paresJson left in the arrays.
     */
    private void upDateUi(boolean flag) {
        if(week_bp_json!=null){
            paresJson(week_bp_json);
            /**
             * 动态曲线图
             */
            BpWeekView.addValue(dataDwon, dataUp);
            /**
             * 扩展方块
             */
            if (upDataStrMaxSys != null && upDataStrMaxDia != null && upDataStrMinSys != null && upDataStrMinDia != null) {
                if (!"".equals(upDataStrMaxSys) && !"".equals(upDataStrMaxDia) && !"".equals(upDataStrMinSys) && !"".equals(upDataStrMinDia)) {
                    if (!"0".equals(upDataStrMaxSys) && !"0".equals(upDataStrMaxDia) && !"0".equals(upDataStrMinSys) && !"0".equals(upDataStrMinDia)) {
                        /**
                         * 灰色动画
                         */
                            if (upDate != null) {
                                StringBuffer sb = new StringBuffer(upDate);
                                sb.replace(10, 11, " ");
                                tv_title_date.setText("" + sb.substring(0, 16));
                            }

                        tv_up_big_min.setText("" + upDataStrMinSys);
                        tv_up_little_min.setText("" + upDataStrMinDia);
                        tv_up_big_max.setText("" + upDataStrMaxSys);
                        tv_up_little_max.setText("" + upDataStrMaxDia);
                        if (flag) {
                            BPSquare.addDataAnimon(Float.parseFloat(upDataStrMaxDia),
                                    Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia),
                                    Float.parseFloat(upDataStrMinSys));
                        } else {
                            BPSquare.addDataStatic(Float.parseFloat(upDataStrMaxDia),
                                    Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia),
                                    Float.parseFloat(upDataStrMinSys));
                        }
                    }
                }
            }
        }
    }
    /**
     * Reads a reply with a top-level measuredate string, info entries with a date string, and
     * min/max values under minMaxBp with "Bp" keys. There is no statusCode check here, and an
     * exception stops the parse where it occurred, keeping whatever was set before it.
     */
    private void paresJson(String json) {
        try {
            JSONObject full = new JSONObject(json);
            upDate = full.getString("measuredate");
            JSONArray jsonArray = full.getJSONArray("info");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json2 = jsonArray.getJSONObject(i);
                measureDataStr = json2.getString("measureData");
                date = json2.getString("date");
                String[] array2 = (measureDataStr.split("/"));
                int dayForWeekUs = JsonUtil.dayForWeek(date);
                for (int j = 0; j < 7; j++) {
                    if (dayForWeekUs == j) {
                        dataUp[j] = Float.parseFloat(array2[0]);
                        dataDwon[j] = Float.parseFloat(array2[1]);
                    }
                }
            }
            JSONObject  json16 = full.getJSONObject("minMaxBp");
            upDataStrMaxSys = json16.getString("maxHighBp");
            upDataStrMaxDia = json16.getString("maxLowBp");
            upDataStrMinSys = json16.getString("minHighBp");
            upDataStrMinDia = json16.getString("minLowBp");
            if(upDataStrMaxSys.equals("null") || upDataStrMaxDia.equals("null") || upDataStrMinSys.equals("null") || upDataStrMinDia.equals("null")){
                upDataStrMaxSys = null;
                upDataStrMaxDia = null;
                upDataStrMinSys = null;
                upDataStrMinDia = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
