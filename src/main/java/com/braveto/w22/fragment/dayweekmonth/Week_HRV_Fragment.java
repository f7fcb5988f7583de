/*
 * Shows one week of HRV results as two gauges for the newest fatigue and mood readings and two
 * seven-day bar charts. getData first draws from the two JSON texts cached by PrefUtils2MyReport,
 * then a background thread queries the week, writes each answer back to the cache and sends
 * message 1001 so that upDateUi redraws. For each answer, upDateUi checks its statusCode with
 * paresStatus and parses it into per-weekday counts, and caculateMood or caculateFatigue reduce
 * those counts to one chart value per day with the help of sort. The count arrays, the chart
 * arrays, status and the newest values are fields shared by all these steps, so each parse has to
 * follow its own paresStatus call.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.view.HrvGraphFatigueView;
import com.braveto.w22.view.HrvGraphMoodView;
import com.braveto.w22.view.HrvWeekView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于显示每周的hrv数据，即精力图和心情图
 *
 */
public class Week_HRV_Fragment extends Fragment {
    private View view;
    private HrvGraphMoodView moodView;
    private HrvGraphFatigueView fatigueView;
    private HrvWeekView hrvWeekView_mood,hrvWeekView_energy;
    private TextView tv_title_date;
    // 这三个int数组就是从0~6 表示一周的7天，每天各精力类型的次数，用于下面的判断计算
    private int[] fatigueNormal = new int[7];
    private int[] fatigueTired = new int[7];
    private int[] fatigueVeryTired = new int[7];

    // 这三个int数组就是从0~6 表示一周的7天，每天各心情类型的次数
    private int[] moodCalm = new int[7];
    private int[] moodExcitement = new int[7];
    private int[] moodLow = new int[7];

    // 通过计算得出来的每天的精力类型 -- 注意这个是用来真实画图使用的
    private float[] fatigueTrueData = new float[7];
    // 通过计算得出来的每天的心情类型 -- 注意这个是用来真实画图使用的
    private float[] moodTrueData = new float[7];
    // 精力条形图的空值数据
    private float[] emptyEnergyData = new float[24];
    // 心情条形图的空值数据
    private float[] emptyMoodTrueData = new float[24];

    // 当天出现两个相同最大次数时使用的精力值
    private int[] priorFatigue = new int[7];
    // 当天出现两个相同最大次数时使用的心情值
    private int[] priorMood = new int[7];

    // 最新的精力值
    private float upFatigue = 0;
    // 最新的心情值
    private float upMood = 0;
    private String upDateStr = "";
    // 记录请求返回数据的状态，为2则表示没有数据
    private int status = 0;
    /**
     * Newest mood and fatigue measurement times as text from TimeUtils.stamp2String; upDateUi
     * shows the first 16 characters of the fatigue one, or of the mood one when the fatigue one is
     * empty.
     */
    private String upDateStrMood = "";
    private String upDateStrFatigue = "";

    /**
     * Last cached or downloaded JSON answers; the request thread overwrites them and upDateUi
     * reads them, and a null answer is skipped when drawing.
     */
    private String hrvWeekJsonFatigue = "";
    private String hrvWeekJsonMood = "";

    /**
     * Created in getData before the request thread starts, because that thread sends message 1001
     * through it.
     */
    private MyHandler handler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hrv_week2, container, false);
        // initView has to run before getData, because a non-empty cache makes getData call
        // upDateUi at once, and upDateUi draws into these views.
        initView(view);
        getData();
        return view;
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        hrvWeekView_energy = (HrvWeekView) view.findViewById(R.id.hrvWeekView_energy);
        hrvWeekView_mood = (HrvWeekView) view.findViewById(R.id.hrvWeekView_mood);
        tv_title_date = (TextView)view.findViewById(R.id.tv_week_hrv_itemtitledate);

        fatigueView = (HrvGraphFatigueView) view.findViewById(R.id.hrvWeekFatigue);
        // Both gauges start at 0 until an answer is parsed; upDateUi passes the same remaining
        // arguments again with the parsed values.
        fatigueView.setData(upFatigue, 2, 20, 4, 20, 5, 16);
        moodView = (HrvGraphMoodView) view.findViewById(R.id.hrvWeekMood);
        moodView.addValue(upMood, 2, 12, 8, 5, 10, 2, 2, 2);
    }

    private void getData(){
        handler = new MyHandler(getActivity()){
            @Override
            public void handleMessage(Message msg) {
                // Only message 1001 is handled, and each one redraws from both JSON fields as they
                // stand.
                if(msg.what == 1001){
                    upDateUi(true);
                }
            }
        };

        hrvWeekJsonFatigue = PrefUtils2MyReport.getString(getActivity(),
                "MyReport_Fatigur_CACHE_WEEK","");
        hrvWeekJsonMood = PrefUtils2MyReport.getString(getActivity(),
                "MyReport_Mood_CACHE_WEEK","");
        // One non-empty cache is enough to draw; the empty one is still passed on, where its parse
        // fails and its values stay as they were.
        if (!"".equals(hrvWeekJsonMood) || !"".equals(hrvWeekJsonFatigue)) {
            upDateUi(false);
        }

        // The request runs off the calling thread, and its results reach the views only through
        // message 1001.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        }).start();
    }

    private void getDataFromNet2Show() {
        List<NameValuePair> datas = new ArrayList<NameValuePair>();
        String strUserId = PrefUtils.getString(getActivity(),
                "User_Info_UserId", "");
        long startTime = TimeUtils.String2Stamp_Thisweek();
        long endTime = TimeUtils.String2Stamp_Thisweek_end();
        // getRawOffset gives the zone's standard offset in milliseconds without daylight saving,
        // e.g. 3600000 for UTC+1; time_dst is sent as 0 next to it.
        long localTimeZone = TimeZone.getDefault().getRawOffset();

        datas.add(new BasicNameValuePair("groupType", "day"));
        datas.add(new BasicNameValuePair("userId", strUserId));
        datas.add(new BasicNameValuePair("begingTimestamp", String
                .valueOf(startTime)));
        datas.add(new BasicNameValuePair("endTimestamp", String
                .valueOf(endTime)));
        datas.add(new BasicNameValuePair("time_zone", String.valueOf(localTimeZone)));
        datas.add(new BasicNameValuePair("time_dst", String.valueOf(0)));
        if ("php".equals("php")) {
            // The names and the values after them are listed in matching order, userId first and
            // groupType last; keep both lists aligned when adding a parameter.
            Map<String, String> map = NetWorkAccessTools
                    .getParameterMap(new String[]{"userId",
                                    "begingTimestamp", "endTimestamp", "time_zone", "time_dst"
                                    , "groupType"}, strUserId,
                            String.valueOf(startTime),
                            String.valueOf(endTime), String.valueOf(localTimeZone),
                            String.valueOf(0), "day"
                    );

            hrvWeekJsonMood = RestHelper.getInstance().postCall(getActivity(),
                    HttpUtil.getPHPUrlWithAction(""), map);
            hrvWeekJsonFatigue = RestHelper.getInstance().postCall(getActivity(),
                    HttpUtil.getPHPUrlWithAction(""), map);
        } else {
            hrvWeekJsonMood = HttpUrlRequest
                    .getInstance()
                    .queryAllFriendsData1(
                            getActivity(),
                            datas,
                            "findMoodStatisticsByGroupType.action");
            hrvWeekJsonFatigue = HttpUrlRequest
                    .getInstance()
                    .queryAllFriendsData1(
                            getActivity(),
                            datas,
                            "findFatigueStatisticsByGroupType.action");
        }

        // Each non-null answer sends its own message, so one request round can redraw twice; the
        // message goes out before the cache write.
        if(hrvWeekJsonMood != null){
            handler.sendEmptyMessage(1001);
            // 存储好缓存数据
            PrefUtils2MyReport.setString(getActivity(),
                    "MyReport_Mood_CACHE_WEEK", hrvWeekJsonMood);
        }

        if(hrvWeekJsonFatigue != null){
            handler.sendEmptyMessage(1001);
            // 存储好缓存数据
            PrefUtils2MyReport.setString(getActivity(),
                    "MyReport_Fatigur_CACHE_WEEK", hrvWeekJsonFatigue);
        }
    }
    /**
     * 画ui
     */
    private void upDateUi(boolean fromNet){
        // 判断是否请求到了数据
        paresStatus(hrvWeekJsonMood);

        // 先画心情
        if (hrvWeekJsonMood != null && status!=2) {
            // paresJsonMood sets upMood and moodTrueData, which the gauge here and the bar chart
            // at the end then draw.
            paresJsonMood(hrvWeekJsonMood);
            moodView.addValue(upMood, 2, 12, 8, 5, 10, 2, 2, 2);
        }

        // 再画精力
        paresStatus(hrvWeekJsonFatigue);
        // If the fatigue text does not parse, status still holds the mood answer's code, so a mood
        // answer of 2 also skips this block.
        if (hrvWeekJsonFatigue != null && status!=2) {
            paresJsonFatigue(hrvWeekJsonFatigue);
            fatigueView.setData(upFatigue, 2, 20, 4, 20, 5, 16);
        }

        // The fatigue time takes precedence over the mood time; substring throws unless the text
        // has at least 16 characters.
        if(upDateStrFatigue != null && !upDateStrFatigue.equals("")){
            tv_title_date.setText(upDateStrFatigue.substring(0,16));
        }else if(upDateStrMood != null && !upDateStrMood.equals("")){
            tv_title_date.setText(upDateStrMood.substring(0,16));
        }else{
            tv_title_date.setText("");
        }

        // 画心情和精力条形图
        hrvWeekView_mood.addValue(moodTrueData, emptyMoodTrueData);
        // The empty arrays are never written, so each stays 24 zeros.
        hrvWeekView_energy.addValue(fatigueTrueData, emptyEnergyData);
    }

    /**
     * {"measureData":"Calm","measuredateTimestamp":1471539600}
     * "info":[{"excitementCount":0,"measuredateTimestamp":1471018800,"totalCount":5,"calmCount":1,"depressionCount":4},{"excitementCount":0,"measuredateTimestamp":1471105200,"totalCount":6,"calmCount":4,"depressionCount":2},{"excitementCount":0,"measuredateTimestamp":1471191600,"totalCount":5,"calmCount":2,"depressionCount":3},{"excitementCount":0,"measuredateTimestamp":1471278000,"totalCount":7,"calmCount":1,"depressionCount":6},{"excitementCount":0,"measuredateTimestamp":1471364400,"totalCount":6,"calmCount":2,"depressionCount":4},{"excitementCount":0,"measuredateTimestamp":1471450800,"totalCount":6,"calmCount":3,"depressionCount":3},{"excitementCount":0,"measuredateTimestamp":1471537200,"totalCount":3,"calmCount":3,"depressionCount":0}]
     * @param moodJson
     */
    private void paresJsonMood(String moodJson) {
        try {
            JSONObject obj = new JSONObject(moodJson);
            JSONObject newest = obj.getJSONObject("newestMood");
            // The server sends seconds; multiplying by 1000 gives milliseconds, e.g. 1471539600
            // becomes 1471539600000.
            long lastTimes = newest.getLong("measuredateTimestamp") * 1000;
            //最新测量时间
            upDateStrMood = TimeUtils.stamp2String(lastTimes);
            String lastestData = newest.getString("measureData");
            // Any other measureData value leaves upMood at its previous value.
            if ("Calm".equals(lastestData)) {
                upMood = 50f;
            } else if ("Depression".equals(lastestData)) {
                upMood = 25f;
            } else if ("Excitement".equals(lastestData)) {
                upMood = 75f;
            }

            JSONArray array = obj.getJSONArray("info");
            // each answer is counted afresh, so the cached or an earlier answer's days are not added to this one
            moodCalm = new int[7];
            moodExcitement = new int[7];
            moodLow = new int[7];
            moodTrueData = new float[7];
            // Entries are bucketed by the weekday of their timestamp in the device's time zone, 0
            // for Sunday up to 6 for Saturday, and two entries on the same weekday add up.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                long time = item.getLong("measuredateTimestamp") * 1000;
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                //星期天  1  星期一  2 星期二3  星期三  4 星期四 5  星期五6   星期6 7
                int weekDay = Integer.parseInt(String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1));
                int calmCount = item.getInt("calmCount");
                moodCalm[weekDay] += calmCount;
                int depressionCount = item.getInt("depressionCount");
                moodLow[weekDay] += depressionCount;
                int excitementCount = item.getInt("excitementCount");
                moodExcitement[weekDay] += excitementCount;
            }

            caculateFatigue();

        } catch (Exception e) {
            // A malformed answer is logged and otherwise ignored; caculateMood below still runs on
            // whatever counts the arrays hold at that point.
            e.printStackTrace();
            LoggingManager.getInstance().log(e);

        }

        caculateMood();
    }

    /**
     * {"measureData":"Tired","measuredateTimestamp":1471605600}]
     * "info":[{"measuredateTimestamp":1471018800,"veryTiredCount":1,"normalCount":3,"totalCount":5,"tiredCount":1},{"measuredateTimestamp":1471105200,"veryTiredCount":3,"normalCount":3,"totalCount":6,"tiredCount":0},{"measuredateTimestamp":1471191600,"veryTiredCount":1,"normalCount":3,"totalCount":5,"tiredCount":1},{"measuredateTimestamp":1471278000,"veryTiredCount":6,"normalCount":1,"totalCount":7,"tiredCount":0},{"measuredateTimestamp":1471364400,"veryTiredCount":2,"normalCount":3,"totalCount":6,"tiredCount":1},{"measuredateTimestamp":1471450800,"veryTiredCount":0,"normalCount":4,"totalCount":6,"tiredCount":2},{"measuredateTimestamp":1471537200,"veryTiredCount":0,"normalCount":3,"totalCount":3,"tiredCount":0}]}
     * @param mFatigueJson
     */
    private void paresJsonFatigue(String mFatigueJson) {
        try {
            JSONObject obj = new JSONObject(mFatigueJson);
            JSONObject newest = obj.getJSONObject("newestFatigue");
            // Seconds from the server become milliseconds for stamp2String and Calendar.
            long lastTimes = newest.getLong("measuredateTimestamp") * 1000;
            //最新测量时间
            upDateStrFatigue = TimeUtils.stamp2String(lastTimes);
            String lastestData = newest.getString("measureData");
            // Any other measureData value, including a different spelling or case, leaves
            // upFatigue unchanged.
            if ("Tired".equals(lastestData)) {
                upFatigue =  50f;
            } else if ("Normal".equals(lastestData)) {
                upFatigue =  25f;
            } else if ("Very tired".equals(lastestData)) {
                upFatigue =  75f;
            }

            JSONArray array = obj.getJSONArray("info");
            // each answer is counted afresh, so the cached or an earlier answer's days are not added to this one
            fatigueNormal = new int[7];
            fatigueTired = new int[7];
            fatigueVeryTired = new int[7];
            fatigueTrueData = new float[7];
            // Counts are summed per weekday index, Sunday 0 to Saturday 6, just as for mood.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                long time = item.getLong("measuredateTimestamp") * 1000;
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                //星期天  1  星期一  2 星期二3  星期三  4 星期四 5  星期五6   星期6 7
                int weekDay = Integer.parseInt(String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1));
                int normalCount = item.getInt("normalCount");
                fatigueNormal[weekDay] += normalCount;
                int tiredCount = item.getInt("tiredCount");
                fatigueTired[weekDay] += tiredCount;
                int veryTiredCount = item.getInt("veryTiredCount");
                fatigueVeryTired[weekDay] += veryTiredCount;
            }
        } catch (Exception e) {
            // On a parse failure the error is logged and caculateFatigue still runs on the counts
            // as they stand.
            e.printStackTrace();
            LoggingManager.getInstance().log(e);
        }

        caculateFatigue();
    }

    /**
     * 在三个数字中找出最大的两个数字的索引
     *
     * @param arr 用于计算
     * @return 最大数字的索引和第二大数字的索引
     */
    private int[] sort(int[] arr) {
        int[] result = new int[2];
        // Starting at -1 lets a count of 0 win, so both result slots point at real indexes; only
        // the first three elements are read.
        int maxValue = -1;
        for (int i = 0; i < 3; i++) {
            // Strict greater-than keeps the lower index on ties, e.g. {3, 3, 1} gives [0, 1],
            // which the callers then see as a tie.
            if (arr[i] > maxValue) {
                maxValue = arr[i];
                result[0] = i;
            }
        }

        // The second pass skips the winner to find the runner-up, e.g. {1, 4, 2} gives [1, 2].
        maxValue = -1;
        for (int i = 0; i < 3; i++) {
            if (i != result[0]) {
                if (arr[i] > maxValue) {
                    maxValue = arr[i];
                    result[1] = i;
                }
            }
        }
        return result;
    }

    /**
     * 通过测量到的结果计算每天的精力类型
     * 1、如果当天没有数据就不改变该天的值
     * 2、如果当天出现两个相同的最大次数就取priorFatigue中该天的值
     * 3、否则取出现次数最多的精力类型画图
     */
    private void caculateFatigue() {
        int[] groupValue = new int[3];
        for (int i = 0; i < 7; i++) {
            groupValue[0] = fatigueNormal[i];
            groupValue[1] = fatigueTired[i];
            groupValue[2] = fatigueVeryTired[i];

            int[] results = sort(groupValue);
            // A day whose largest count is 0 had no readings and keeps its value, which is 0 after
            // a fresh parse.
            if (groupValue[results[0]] > 0) {
                // Equal top counts take priorFatigue for the day; nothing in this class writes
                // priorFatigue, so that value is 0.
                if (groupValue[results[0]] == groupValue[results[1]]) {
                    fatigueTrueData[i] = priorFatigue[i];
                } else {
                    // Normal maps to 75, tired to 50 and very tired to 25; e.g. counts of 3
                    // normal, 1 tired and 1 very tired give 75.
                    if (results[0] == 0) {
                        fatigueTrueData[i] = 75f;
                    } else if (results[0] == 1) {
                        fatigueTrueData[i] = 50f;
                    } else {
                        fatigueTrueData[i] = 25f;
                    }
                }
            }
        }
    }

    /**
     * 通过测量到的结果计算每天的心情类型
     * 1、如果当天没有数据就不改变该天的值
     * 2、如果当天出现两个相同的最大次数就取priorMood中该天的值
     * 3、否则取出现次数最多的心情类型画图
     */
    private void caculateMood() {
        int[] groupValue = new int[3];
        for (int i = 0; i < 7; i++) {
            // Index 0 is the depression count, 1 calm and 2 excitement, and the branches below
            // depend on this order.
            groupValue[0] = moodLow[i];
            groupValue[1] = moodCalm[i];
            groupValue[2] = moodExcitement[i];
            //Low,Calm,Excitement  计算最大的两个值
            int[] results = sort(groupValue);
            //results[0]出现最多 ，results[1]第二多
            if (groupValue[results[0]] > 0) {
                // A tie for the top count takes priorMood for the day, which nothing here writes,
                // so it is 0.
                if (groupValue[results[0]] == groupValue[results[1]]) {
                    moodTrueData[i] = (float) priorMood[i];
                } else {
                    // Depression gives 50, calm 75 and excitement 25; e.g. a day with 4
                    // depression, 1 calm and 0 excitement gives 50.
                    if (results[0] == 0) {
                        moodTrueData[i] = 50f;
                    } else if (results[0] == 1) {
                        moodTrueData[i] = 75f;
                    } else {
                        moodTrueData[i] = 25f;
                    }
                }
            }
        }
    }

    /**
     * 解析返回数据中的状态码statusCode，解析失败时保留原来的状态
     * @param result
     */
    private void paresStatus(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // Text that does not parse or lacks statusCode leaves status unchanged, so the check
            // after it sees the earlier answer's code, or 0 at first.
            status = obj.getInt("statusCode");
        } catch (Exception e) {}
    }
}
