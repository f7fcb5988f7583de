/*
 * Shows one day of fatigue and mood: two gauges for the newest answers, two hourly charts and a
 * header time. onCreateView sets dateObj from the endDate argument, binds the views with initial
 * gauge values, creates a main-thread handler and starts a background thread that fetches the mood
 * and fatigue JSON. Each non-null reply posts message 1001, and upDateUi parses both strings. Each
 * hour's answer counts become the level of its most frequent answer through sortLevel or
 * sortLevelMood. loadSelectedData repeats the fetch for a picked day and sets custom_date so the
 * headers show that day.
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
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.view.HrvDayView;
import com.braveto.w22.view.HrvGraphFatigueView;
import com.braveto.w22.view.HrvGraphMoodView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: HRV今天 MyReport Day HRV Score(Fatigue , Mood)
 */
public class Day_Hrv_Fragment extends Fragment {
    private static final String TAG = Day_Hrv_Fragment.class.toString();
    private View view;
    // 界面控件
    private HrvDayView hrvDayView_energy, hrvDayView_mood;
    // 疲劳度
    private HrvGraphFatigueView hrvDayFatigue;
    // 心情曲线
    private HrvGraphMoodView hrvDayMood;

    /**
     * Written on the background thread and read by upDateUi on the handler's thread after message
     * 1001.
     */
    private String hrvDayJsonFatigue, hrvDayJsonMood;

    private TextView tv_titleDate;

    // HRV 数据：
    private int FRM_Normal[] = new int[24];
    /**
     * Per-hour answer counts (index = hour 0–23) for the three fatigue answers, FRM_Normal
     * included, summed from the info entries and recreated on each fatigue parse.
     */
    private int FRM_Tired[] = new int[24];
    private int FRM_VeryTired[] = new int[24];

    /**
     * Per-hour counts for the three mood answers, filled the same way from the mood reply.
     */
    private int Mood_Calm[] = new int[24];
    private int Mood_Excitement[] = new int[24];
    private int Mood_Depression[] = new int[24];

    /**
     * Hourly series drawn in the charts: each hour holds the level of its most frequent answer
     * (25, 50 or 75), or 0 when that hour has no answers.
     */
    private float mHRVin24HoursEnergy[] = new float[24]; //ArousalFatigue

    private float mHRVin24HoursMood[] = new float[24]; //ValenceMood

    // 空数据
    private float mHRVin24HoursEnergy1[] = new float[24]; //ArousalFatigue
    /**
     * Recreated as zeros on each parse and never filled, so an all-zero series is passed beside
     * each filled one.
     */
    private float mHRVin24HoursMood1[] = new float[24]; //ValenceMood

    private MyHandler handler;

    /**
     * Gauge values from the newest answers; they start at 0 and keep their last value when
     * measureData matches none of the known answers.
     */
    private int upFatigue = 0;
    private int upMood = 0;

    private String upDateStrMood = "";
    private String upDateStrFatigue = "";
    private String upDataM = null;

    /**
     * Shared by both replies: paresStatus overwrites it just before each check, and a failed read
     * keeps the previous value.
     */
    private int status = -1;


    /**
     * Day being shown; onCreateView sets it from endDate and loadSelectedData from the picked
     * stamp, and String2DateStart/End derive the request range from it.
     */
    Date dateObj = new Date();

    /**
     * Once loadSelectedData sets this, headers show dateObj's time instead of the newest reading's
     * time.
     */
    boolean custom_date ;
    private long endDate = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 布局view
        view = inflater.inflate(R.layout.fragment_myreport_hrv_day2, container, false);

        Bundle arguments = getArguments();
        endDate = (arguments == null ? new Bundle() : arguments).getLong("endDate");
        dateObj = new Date();
        dateObj.setTime(endDate);
        initView(view);
        getData();

        return view;
    }

    /**
     * 得到控件对象
     *
     * @param view
     */
    private void initView(View view) {

        hrvDayView_energy = (HrvDayView) view.findViewById(R.id.hrvDayView_energy);

        hrvDayView_mood = (HrvDayView) view.findViewById(R.id.hrvDayView_mood);

        hrvDayFatigue = (HrvGraphFatigueView) view.findViewById(R.id.hrvDayFatigue);

        // Draws the fatigue gauge with upFatigue still 0 until data arrives; upDateUi redraws with
        // the same constant arguments.
        hrvDayFatigue.setData(upFatigue, 2, 20, 4, 20, 5, 16);

        hrvDayMood = (HrvGraphMoodView) view.findViewById(R.id.hrvDayMood);

        // 初始化心情值
        hrvDayMood.addValue(upMood, 2, 12, 8, 5, 10, 2, 2, 2);


        tv_titleDate = (TextView) view.findViewById(R.id.tv_hrvday_titledate);

    }

    /**
     * 从网络服务器获取数据
     */
    private void getData() {

        // Created before the thread starts, because getDataFromNet2Show posts to it; message 1001
        // runs upDateUi on the handler's thread.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1001) {
                    upDateUi(true);
                }

            }
        };

        // 开启线程获取网络数据 + 接结果,更新UI界面
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        }).start();
    }

    /**
     * 异步
     */
    private void getDataFromNet2Show() {
        getDataFromNet2Show(0);
    }


    private void getDataFromNet2Show(long stamp) {

        List<BasicNameValuePair> mList = new ArrayList<BasicNameValuePair>();

        String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");

        long startDate;
        // Stamp 0 means the default day, whose range starts at String2DateStart(dateObj); a picked
        // stamp in milliseconds is divided by 1000 to become the start. The end always comes from
        // dateObj, which loadSelectedData has moved to the same stamp.
        if(stamp == 0){
            startDate = TimeUtils.String2DateStart(dateObj);
        }else{
            startDate = stamp / 1000;
        }
        long endDate = TimeUtils.String2DateEnd(dateObj);

        String groupType = "hour";
        // 请求参数 ： uerId , beginTimeStamp , eindTimeStamp , groupType
        TimeZone timeZone = TimeZone.getDefault();
        // The raw offset in milliseconds leaves out daylight saving, and time_dst is always sent
        // as 0.
        long time_zone = timeZone.getRawOffset();
        long time_dst = 0;

        mList.add(new BasicNameValuePair("groupType", groupType));
        mList.add(new BasicNameValuePair("userId", userId));
        mList.add(new BasicNameValuePair("begingTimestamp", "" + startDate));
        mList.add(new BasicNameValuePair("endTimestamp", "" + endDate));
        mList.add(new BasicNameValuePair("time_zone", "" + time_zone));
        mList.add(new BasicNameValuePair("time_dst", "" + time_dst));


        String UAT_OR_PHP = "php";
        if (UAT_OR_PHP.equals("php")) {
            // Both replies come from the same POST with the same parameter map.
            Map<String, String> map = NetWorkAccessTools.getParameterMap(new String[]{"userId",
                            "begingTimestamp", "endTimestamp", "time_zone", "time_dst", "groupType"},
                    userId, "" + startDate, "" + endDate, "" + time_zone, "" + time_dst, groupType);
            hrvDayJsonMood = RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), map);

            hrvDayJsonFatigue = RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), map);

        } else {

            //开始接收数据...
            hrvDayJsonMood = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(), mList, "findMoodStatisticsByGroupType.action");

            hrvDayJsonFatigue = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(), mList, "findFatigueStatisticsByGroupType.action");


        }


        // Each non-null reply posts 1001, so when both arrive upDateUi runs twice, parsing both
        // strings each time. Caching happens only for stamp 0, so a picked day never replaces the
        // default day's cached replies.
        if (hrvDayJsonMood != null) {
            handler.sendEmptyMessage(1001);
            if(stamp == 0) {
                PrefUtils2MyReport.setString(getActivity(), "MyReport_Mood_CACHE_DAY", hrvDayJsonMood);
            }
        }
        if (hrvDayJsonFatigue != null) {
            handler.sendEmptyMessage(1001);

            if(stamp == 0) {
                PrefUtils2MyReport.setString(getActivity(), "MyReport_Fatigue_CACHE_DAY", hrvDayJsonFatigue);
            }
        }

    }

    /**
     * 有网络数据后 , 取结果,更新UI界面
     */
    private void upDateUi(boolean is_onCreateView) {

        paresStatus(hrvDayJsonMood);
        if (null != hrvDayJsonMood && status != 2) {
            paresJsonMood(hrvDayJsonMood);
            hrvDayMood.addValue(upMood, 2, 12, 8, 5, 10, 2, 2, 2);
        }

        paresStatus(hrvDayJsonFatigue);
        if (null != hrvDayJsonFatigue && status != 2) {
            paresJsonFatigue(hrvDayJsonFatigue);
            hrvDayFatigue.setData(upFatigue, 2, 20, 4, 20, 5, 16);
        }
        // Fatigue's header time is preferred over mood's; substring(0, 16) keeps the date with
        // hours and minutes.
        if (upDateStrFatigue != null && !upDateStrFatigue.equals("")) {
            tv_titleDate.setText(upDateStrFatigue.substring(0, 16));
        } else if (upDateStrMood != null && !upDateStrMood.equals("")) {
            tv_titleDate.setText(upDateStrMood.substring(0, 16));
        } else {
            tv_titleDate.setText("");
        }
        hrvDayView_energy.addValue(mHRVin24HoursEnergy1, mHRVin24HoursEnergy);

        hrvDayView_mood.addValue(mHRVin24HoursMood, mHRVin24HoursMood1);

    }


    /**
     * An exception stops parsing where it occurs, but caculateMood still runs on whatever arrays
     * are current. A failure before the reset below therefore re-derives the previous series.
     */
    private void paresJsonMood(String hrvDayJSON) {

        try {
            JSONObject o = new JSONObject(hrvDayJSON);

            JSONObject obj = o.getJSONObject("newestMood");
            // Server timestamps are multiplied by 1000 before formatting, as dateObj.getTime()
            // milliseconds are in the other branch; with a picked day the header shows dateObj
            // instead.
            if (!custom_date) {
                upDateStrMood = TimeUtils.stamp2String(obj.getLong("measuredateTimestamp") * 1000);
            }else{
                upDateStrMood = TimeUtils.stamp2String(dateObj.getTime());
            }

            String str = obj.getString("measureData");//Valence Mood
            Log.e("into" , "----->"+str);
            // Calm maps to 50, Depression to 25 and Excitement to 75; any other text leaves upMood
            // unchanged.
            if ("Calm".equals(str)) {
                upMood = 50;
            } else if ("Depression".equals(str)) {
                upMood = 25;
            } else if ("Excitement".equals(str)) {
                upMood = 75;
            }

            JSONArray jsonArray = o.getJSONArray("info");

            // each answer is counted afresh, so an earlier day's hours are not added to this one
            Mood_Excitement = new int[24];
            Mood_Calm = new int[24];
            Mood_Depression = new int[24];
            mHRVin24HoursMood =  new float[24];
            mHRVin24HoursMood1 = new float[24];

            if(jsonArray.length() == 0){
                if(hrvDayMood != null)
                    hrvDayMood.is_empty = true;

            }else{
                if(hrvDayMood != null)
                    hrvDayMood.is_empty = false;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                long measuredateTimestamp = object.getLong("measuredateTimestamp") * 1000;
                String timestampStr = TimeUtils.stamp2String(measuredateTimestamp);
                // Characters 11–12 of the formatted time give the hour, so a reading at 09:40 adds
                // to slot 9; several entries in one hour are summed.
                int index = Integer.parseInt(timestampStr.substring(11, 13));

                int calmCount = object.getInt("calmCount");
                Mood_Calm[index] += calmCount;
                int depressionCount = object.getInt("depressionCount");
                Mood_Depression[index] += depressionCount;
                int excitementCount = object.getInt("excitementCount");
                Mood_Excitement[index] += excitementCount;

            }

        } catch (Exception e) {
            e.printStackTrace();

            LoggingManager.getInstance().log(e);

        }

        caculateMood();

    }

    /**
     * Follows paresJsonMood for fatigue: newestFatigue drives the gauge and header, info fills the
     * per-hour counts, and caculateFatigue runs even after an exception.
     */
    private void paresJsonFatigue(String hrvDayJSON) {
        try {
            JSONObject o = new JSONObject(hrvDayJSON);
            JSONObject obj = o.getJSONObject("newestFatigue");
            if (!custom_date) {
                upDateStrFatigue = TimeUtils.stamp2String(obj.getLong
                        ("measuredateTimestamp") * 1000);
            } else {
                upDateStrFatigue = TimeUtils.stamp2String(dateObj.getTime());
            }
            String str = obj.getString("measureData"); //Arousal fatigue
            // The gauge gets Tired 50, Normal 25 and Very tired 75; other text leaves upFatigue
            // unchanged.
            if ("Tired".equals(str)) {
                upFatigue = 50;
            } else if ("Normal".equals(str)) {
                upFatigue = 25;
            } else if ("Very tired".equals(str)) {
                upFatigue = 75;
            }

            JSONArray jsonArray = o.getJSONArray("info");

            // each answer is counted afresh, so an earlier day's hours are not added to this one
            FRM_Normal = new int[24];
            FRM_Tired = new int[24];
            FRM_VeryTired = new int[24];
            mHRVin24HoursEnergy = new float[24];
            mHRVin24HoursEnergy1 = new float[24];

            if(jsonArray.length() == 0){
                if(hrvDayFatigue != null)
                    hrvDayFatigue.is_empty = true;

            }else{
                if(hrvDayFatigue != null)
                    hrvDayFatigue.is_empty = false;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                long measuredateTimestamp = object.getLong("measuredateTimestamp") * 1000;
                String timestampStr = TimeUtils.stamp2String(measuredateTimestamp);
                int index = Integer.parseInt(timestampStr.substring(11, 13));

                int normalCount = object.getInt("normalCount");
                FRM_Normal[index] += normalCount;
                int tiredCount = object.getInt("tiredCount");
                FRM_Tired[index] += tiredCount;
                int veryTiredCount = object.getInt("veryTiredCount");
                FRM_VeryTired[index] += veryTiredCount;

            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggingManager.getInstance().log(e);
        }
        caculateFatigue();
    }

    /**
     * 取三种中次数最多的一种,返回其图形数值
     *
     * @param tiredCount
     * @param normalCount
     * @param veryTiredCount
     * @return
     */
    private int sortLevel(int tiredCount, int normalCount, int veryTiredCount) {
        //获取最大值
        StructHrv mTired = new StructHrv();
        // Sorting by descending count returns the level of the most frequent answer.
        // Collections.sort is stable, so ties go to the earlier entry: Tired, then Normal, then
        // Very tired. For example, counts of tired 2, normal 5 and very tired 1 give 75.
        StructHrv mNormal = new StructHrv();
        StructHrv mVeryTired = new StructHrv();

        mTired.level = 50; //Tired
        mTired.count = tiredCount;

        mNormal.level = 75; //Normal
        mNormal.count = normalCount;

        mVeryTired.level = 25; //VeryTired
        mVeryTired.count = veryTiredCount;

        List<StructHrv> mlist = new ArrayList<StructHrv>();
        mlist.add(mTired);
        mlist.add(mNormal);
        mlist.add(mVeryTired);

        Collections.sort(mlist, new Comparator<StructHrv>() {
            @Override
            public int compare(StructHrv lhs, StructHrv rhs) {
                return rhs.count.compareTo(lhs.count);
            }
        });
        return mlist.get(0).level;

    }

    /**
     * 取三种中次数最多的一种,返回其图形数值
     *
     * @param calmCount
     * @param depressionCount
     * @param excitementCount
     * @return
     */
    private int sortLevelMood(int calmCount, int depressionCount, int excitementCount) {
        //获取最大值
        StructHrv mCalm = new StructHrv();
        // The ranking is the same as in sortLevel, with ties going to Calm, then Depression, then
        // Excitement; calm 1, depression 3 and excitement 3 give 50.
        StructHrv mDepre = new StructHrv();
        StructHrv mExcite = new StructHrv();


        mCalm.level = 75; //Calm
        mCalm.count = calmCount;

        mDepre.level = 50; //Depression
        mDepre.count = depressionCount;

        mExcite.level = 25; //Excitement
        mExcite.count = excitementCount;

        List<StructHrv> mlist = new ArrayList<StructHrv>();
        mlist.add(mCalm);
        mlist.add(mDepre);
        mlist.add(mExcite);

        Collections.sort(mlist, new Comparator<StructHrv>() {
            @Override
            public int compare(StructHrv lhs, StructHrv rhs) {
                return rhs.count.compareTo(lhs.count);
            }
        });
        return mlist.get(0).level;

    }

    /**
     * FRM 数据转换
     */
    private void caculateFatigue() {
        // Hours with no answers keep 0 and show as empty; every other hour gets the level of its
        // most frequent answer.
        for (int i = 0; i < 24; i++) {
            if (FRM_Tired[i] != 0 || FRM_Normal[i] != 0 || FRM_VeryTired[i] != 0) {
                mHRVin24HoursEnergy[i] = sortLevel(FRM_Tired[i], FRM_Normal[i], FRM_VeryTired[i]);
            }
        }
    }

    /**
     * Mood 数据转换
     */
    private void caculateMood() {
        for (int i = 0; i < 24; i++) {
            if (Mood_Calm[i] != 0 || Mood_Depression[i] != 0 || Mood_Excitement[i] != 0) {
                mHRVin24HoursMood[i] = sortLevelMood(Mood_Calm[i], Mood_Depression[i], Mood_Excitement[i]);
            }
        }
    }

    /**
     * 解析 json 数据的状态码 status
     *
     * @param json JSON 字符串
     */
    private void paresStatus(String json) {
        // Failures are swallowed, a null json included, and status keeps its previous value.
        try {
            JSONObject o = new JSONObject(json);
            status = o.getInt("statusCode");
        } catch (Exception ignored) {
        }
    }


    /**
     * hrv score 控制类
     */
    private static class StructHrv {
        int level;
        /**
         * Boxed so the comparators can call compareTo; it is set from an int before sorting.
         */
        Integer count;

        public StructHrv() {
        }
    }

    /**
     * Switches to a picked day: custom_date stays true for later parses, and dateObj moves to
     * startDate so the range end and headers follow it. The fetch posts to the handler created in
     * getData, so onCreateView must have run first.
     */
    public void loadSelectedData(final long startDate){

        custom_date = true;
        dateObj.setTime(startDate);
        // 开启线程获取网络数据 + 接结果,更新UI界面
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show(startDate);
            }
        }).start();
    }

}
