/*
 * Shows one day's sleep breakdown: total, deep and light sleep as hours and minutes, the wake-up
 * count, and a chart view. onCreateView builds the views, then fills them from the host activity's
 * intent, reading either the user's own values or a friend's values depending on the isFriendData
 * extra. The minute values held in sleepLightFloat and sleepDeepFloat are also what the share
 * button forwards to ShareActivity. Other helpers can instead fill those fields by totalling
 * records from the local database, or from a per-day map held by other screens, using timestamp
 * day-window checks.
 */
package com.braveto.w22.fragment.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.utils.Constant;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.view.SleepDetailDataView_t;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DetailSleepFragment extends Fragment {

    private View view;
    private TextView tv_date, tv_duration_hour, tv_duration_min, tv_deep_hour, tv_deep_min, tv_light_hour, tv_light_min, tv_wakeup;
    private TextView ig_share;

    /**
     * Title, shared data string and display date copied from the intent extras; datacount is only
     * read by getData.
     */
    private String title;
    private String datacount;
    private String datadate;
    private String dataday; //  天
    private SleepDetailDataView_t mSleepDetailDataView;
    /**
     * Minutes of light sleep for the shown day, together with sleepDeepFloat; written by the
     * intent readers, initSleepData or the database total, and read when sharing.
     */
    private volatile float sleepLightFloat = 0; // 浅睡眠 分
    private volatile float sleepDeepFloat = 0;  // 深睡眠 分
    /**
     * Wake-up count; the database path counts matching turn-over records.
     */
    private long wakeUpTimes = 0; // 醒来次数
    /**
     * These measuretype strings select which database records are queried as turn-overs, light
     * sleep or deep sleep.
     */
    private static final String TurnOver = "TURN OVER";
    private static final String SleepLight = "SLEEP LIGHT";
    private static final String SleepDeep = "SLEEP DEEP";
    /**
     * Static, so it is shared by every instance and overwritten each time the stored user id is
     * parsed.
     */
    public static int USER_ID;
    private DBManager dbManager;
    private TextView detail_info_tv;

    private boolean isFriendDetail = false;
    /**
     * Friend values are only set by getFriendData and are then copied into the shared minute
     * fields.
     */
    private float friendSleepLight = 0;
    private float friendSleepDeep = 0;
    private int friendWakeUp = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database manager is only used by the database helpers, not by the intent-driven
        // paths taken here.
        dbManager = new DBManager(getActivity());
        view = inflater.inflate(R.layout.detail_sleep_fragment, container, false);
        // Views must be bound before either loader runs, because both write straight into the text
        // fields and chart.
        initView(view);

        // A missing extra defaults to false, so the user's own data path is the default.
        if (!getActivity().getIntent().getBooleanExtra("isFriendData", false)) {
            getData();
        } else {
            getFriendData();
        }

        return view;
    }

    /**
     * 获取传递过来的 睡眠信息（朋友圈）
     */
    private void getFriendData() {
        Intent intent = getActivity().getIntent();
        title = intent.getStringExtra("title");
        datadate = intent.getStringExtra("date");
        friendSleepDeep = intent.getFloatExtra("sleepDeep", 0);
        friendSleepLight = intent.getFloatExtra("sleepLight", 0);
        friendWakeUp = intent.getIntExtra("wakeUpTime", 0);
        // Copied into the shared fields so the share button sends the friend's minutes as well.
        sleepDeepFloat = friendSleepDeep;
        sleepLightFloat = friendSleepLight;

        // String concatenation shows a missing date extra as the text "null" rather than throwing.
        tv_date.setText("" + datadate);
        // The chart receives the total minutes first and the deep minutes second.
        mSleepDetailDataView.setData(friendSleepLight + friendSleepDeep, friendSleepDeep);
        long longLt = (long) friendSleepLight;
        long avgLong = (long) friendSleepDeep;
        // Casting to long drops fractions separately, so parts may not add up: light 0.6 and deep
        // 0.6 give a total of 1 minute while each part shows 0.
        long allLong = (long) (friendSleepLight + friendSleepDeep);
        // 绑定  小时 / 分钟 数值
        tv_duration_hour.setText("" + TimeUtils.unitFormat(allLong / 60));
        tv_duration_min.setText("" + TimeUtils.unitFormat(allLong % 60));
        tv_deep_hour.setText("" + TimeUtils.unitFormat(avgLong / 60));
        tv_deep_min.setText("" + TimeUtils.unitFormat(avgLong % 60));
        tv_light_hour.setText("" + TimeUtils.unitFormat(longLt / 60));
        tv_light_min.setText("" + TimeUtils.unitFormat(longLt % 60));
        tv_wakeup.setText("" + friendWakeUp);
    }

    /**
     * 初始化控件
     *
     * @param view 根绑定
     */
    private void initView(View view) {
        tv_date = (TextView) view.findViewById(R.id.tv_sleep_detail_title_date);
        mSleepDetailDataView = (SleepDetailDataView_t) view.findViewById(R.id.dataview_sleep_day_detail); // 自定义控件
        // 数据显示
        tv_duration_hour = (TextView) view.findViewById(R.id.tv_detail_special_sleepdata_hourdata1);
        tv_duration_min = (TextView) view.findViewById(R.id.tv_detail_cloud_sleepdata_data);
        tv_deep_hour = (TextView) view.findViewById(R.id.tv_detail_special_Deepdata_hourdata);
        tv_deep_min = (TextView) view.findViewById(R.id.tv_detail_special_Deepdata_data);
        tv_light_hour = (TextView) view.findViewById(R.id.tv_detail_special_Lightdata_hourdata);
        tv_light_min = (TextView) view.findViewById(R.id.tv_detail_special_Lightdata_data);

        detail_info_tv = (TextView) view.findViewById(R.id.detail_info_tv);
        detail_info_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Hlep_MyReport_Activity.class);
                // Opens the help screen with help_flag 7.
                intent.putExtra("help_flag", 7);
                startActivity(intent);
            }
        });

        tv_wakeup = (TextView) view.findViewById(R.id.tv_detail_special_Wakeupsdata_data);
        ig_share = (TextView) view.findViewById(R.id.tv_sleep_day_detail_share);
        ig_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                // Sends flag 8 with the current minute values read at click time, so whichever
                // loader ran last decides what is shared.
                intent.putExtra("flag", 8);
                intent.putExtra("data", datacount);
                intent.putExtra("sleepLight", sleepLightFloat);
                intent.putExtra("sleepDeep", sleepDeepFloat);
                intent.putExtra("date", datadate);
                // Started from the activity, so the result with request code 8 arrives in the host
                // activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, 8);
            }
        });
    }

    private void initMainDataFromDB() {
        // The stored id must be a decimal number; the empty default makes Integer.parseInt throw
        // NumberFormatException.
        String userIdStrFromSleep = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("userIdStrFromSleep", userIdStrFromSleep);
        USER_ID = Integer.parseInt(userIdStrFromSleep);
        List<Person> listLight = new ArrayList<Person>();
        List<Person> listDeep = new ArrayList<Person>();
        if (dbManager != null) {
            listLight = dbManager.queryFromType(USER_ID + "", SleepLight);
            listDeep = dbManager.queryFromType(USER_ID + "", SleepDeep);
            List<Person> list = dbManager.queryFromType(USER_ID + "", TurnOver); // 醒来次数的计算
            // Matching values are added to the current totals without resetting them first, so
            // running this twice counts every record twice.
            for (int p = 0; p < listLight.size(); p++) {
                int timeFlagLight = compareTheTime1(listLight.get(p).measuredate);
                if (timeFlagLight == 1) {
                    String time = listLight.get(p).measureData;
                    // measureData must be a numeric string, or Float.parseFloat throws
                    // NumberFormatException.
                    float measureData = Float.parseFloat(time);
                    sleepLightFloat += measureData;
                    Log.i("ZAB", sleepLightFloat + "\u5a23\u8fa9\u6f6f");
                }
            }
            for (int p = 0; p < listDeep.size(); p++) {
                int timeFlagDeep = compareTheTime1(listDeep.get(p).measuredate);
                if (timeFlagDeep == 1) {
                    String time = listDeep.get(p).measureData;
                    float measureData = Float.parseFloat(time);
                    sleepDeepFloat += measureData;
                    Log.i("ZAB", sleepDeepFloat + "\u5a23\u8fa9\u6f6f");
                }
            }
            // Each turn-over record inside the day window counts as one wake-up.
            long times = 0;
            for (int i = 0; i < list.size(); i++) {
                String measuredate = list.get(i).measuredate;
                int timeFlag = compareTheTime1(measuredate);
                Log.i("compareTheTime", "" + timeFlag);
                if (timeFlag == 1) {
                    times++;
                    // wakeUpTimes is only assigned when a record matches, so with no matches it
                    // keeps its earlier value.
                    wakeUpTimes = times;
                }
            }
        }
    }

    /**
     * Returns 1 when dataStr falls between 23:59:59 on the day before dataday and 23:59:59 on
     * dataday, both ends included, 0 outside that window, and -1 if either string fails to parse.
     * For day D, a record at 08:00 on D gives 1 and one at 22:00 on the day before gives 0.
     */
    private int compareTheTime1(String dataStr) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // dataday must be in yyyy-MM-dd form; parsing it yields midnight at the start of that
            // day.
            Date date = sdf1.parse(dataday);
            Date endDate = new Date(date.getTime());
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(endDate);
            calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
            calendarEnd.set(Calendar.MINUTE, 59);
            calendarEnd.set(Calendar.SECOND, 59);
            // The formatted window bounds are only used for logging.
            String todayStr = sdf.format(calendarEnd.getTime());

            // 86400000 ms is 24 hours, so this moves back to the previous calendar day before its
            // clock is set to 23:59:59.
            Date yestoday = new Date(date.getTime() - 86400000);
            Calendar calendarYesteday = Calendar.getInstance();
            calendarYesteday.setTime(yestoday);
            calendarYesteday.set(Calendar.HOUR_OF_DAY, 23);
            calendarYesteday.set(Calendar.MINUTE, 59);
            calendarYesteday.set(Calendar.SECOND, 59);
            String yestodayStr = sdf.format(calendarYesteday.getTime());

            Log.e("sqs----today----", "" + todayStr);
            Log.e("sqs----yestoday----", "" + yestodayStr);
            Date begin = sdf.parse(dataStr);
            if (begin.getTime() <= calendarEnd.getTime().getTime() && begin.getTime() >= calendarYesteday.getTime().getTime()) {
                return 1;
            } else {
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 例：2016-01-18 23:07:10
     * 与 dataday 同月同日时，晚于前一天20点返回1；
     * 否则晚于当天20点返回1；其余返回0，解析失败返回-1
     *
     * @return
     */
    private int compareTheTime(String dataStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Indices 5–7 and 8–10 are the MM and dd parts of a yyyy-MM-dd string; both strings
            // need at least 10 characters, and StringIndexOutOfBoundsException is not caught here.
            String month = dataStr.substring(5, 7);
            String day = dataStr.substring(8, 10);
            if (month.equals(dataday.substring(5, 7)) && day.equals(dataday.substring(8, 10))) {
                Date begin = sdf.parse(dataStr);
                // Cutoff is 20:00:00 on the day before the record's own date.
                Date yestoday = new Date(begin.getTime() - 86400000);
                Calendar calendarYesteday = Calendar.getInstance();
                calendarYesteday.setTime(yestoday);
                calendarYesteday.set(Calendar.HOUR_OF_DAY, 20);
                calendarYesteday.set(Calendar.MINUTE, 0);
                calendarYesteday.set(Calendar.SECOND, 0);

                Log.e("----yesteday----", "" + sdf.format(calendarYesteday.getTime()));
                Log.e("----dataStr----", "" + dataStr);
                if (begin.getTime() > calendarYesteday.getTime().getTime()) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                // In this branch the cutoff is 20:00:00 on the record's own date.
                Date begin = sdf.parse(dataStr);
                Date endDate = new Date(begin.getTime());
                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTime(endDate);
                calendarEnd.set(Calendar.HOUR_OF_DAY, 20);
                calendarEnd.set(Calendar.MINUTE, 0);
                calendarEnd.set(Calendar.SECOND, 0);

                Log.e("----yesteday1----", "" + sdf.format(calendarEnd.getTime()));
                Log.e("----dataStr1----", "" + dataStr);
                if (begin.getTime() > calendarEnd.getTime().getTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * Static form of compareTheTime1 that takes the day as a parameter, with the same window and
     * return values: 1 inside, 0 outside, -1 on a parse failure.
     */
    public static int compareTheTime2(String dataStr, String dataday) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf1.parse(dataday);
            Date endDate = new Date(date.getTime());
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(endDate);
            calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
            calendarEnd.set(Calendar.MINUTE, 59);
            calendarEnd.set(Calendar.SECOND, 59);
            String todayStr = sdf.format(calendarEnd.getTime());

            Date yestoday = new Date(date.getTime() - 86400000);
            Calendar calendarYesteday = Calendar.getInstance();
            calendarYesteday.setTime(yestoday);
            calendarYesteday.set(Calendar.HOUR_OF_DAY, 23);
            calendarYesteday.set(Calendar.MINUTE, 59);
            calendarYesteday.set(Calendar.SECOND, 59);
            String yestodayStr = sdf.format(calendarYesteday.getTime());

            Log.e("sqs----today----", "" + todayStr);
            Log.e("sqs----yestoday----", "" + yestodayStr);
            Date begin = sdf.parse(dataStr);
            if (begin.getTime() <= calendarEnd.getTime().getTime() && begin.getTime() >= calendarYesteday.getTime().getTime()) {
                return 1;
            } else {
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @SuppressLint("UseValueOf")
    public void initSleepData(String dataday) {
        // Unless the MyMesureFragment flag is set, the map is read from NewMainContentFramgment;
        // both remaining branches make the same call.
        HashMap<String, HashMap<String, Integer>> map = null;
        if (MyMesureFragment.fromMyMesureFragment) {
            map = MyMesureFragment.getDateSleepMap();
        } else if (NewMainContentFramgment.fromNewMainContentFramment) {
            map = NewMainContentFramgment.getDateSleepMap();
        } else {
            map = NewMainContentFramgment.getDateSleepMap();
        }

        if (map != null) {
            HashMap<String, Integer> tempMap = map.get(dataday);
            // A day that is missing or has an empty map leaves all three fields unchanged.
            if (tempMap != null && tempMap.size() > 0) {
                // The Integer values are unboxed, so each of the three keys must be present in a
                // non-empty day map or a NullPointerException is thrown.
                this.sleepDeepFloat = tempMap.get(Constant.DEEPSLEEP);
                this.sleepLightFloat = tempMap.get(Constant.LIGHTSLEEP);
                this.wakeUpTimes = tempMap.get(Constant.WEKUP);
            }
        }
    }

    /**
     * Parses the stored user id the same way as initMainDataFromDB, then adds a single deep-sleep
     * Person record with fixed values through DBManager.add.
     */
    private void setSleepData2DB() {
        String userIdStrFromSleep = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("userIdStrFromSleep", userIdStrFromSleep);
        USER_ID = Integer.parseInt(userIdStrFromSleep);
        if (dbManager != null) {
            List<Person> list = new ArrayList<Person>();
            Person person = new Person();
            person.userid = USER_ID;
            person.measuredate = "2016-07-18 19:20:12";
            person.measureData = "13";
            person.measuretype = SleepDeep;
            list.add(person);
            dbManager.add(list);
        }
    }

    /**
     * 获取传递过来的 睡眠信息（不包括朋友圈）
     */
    private void getData() {
        Intent intent = getActivity().getIntent();
        title = intent.getStringExtra("title");
        datacount = intent.getStringExtra("data");
        datadate = intent.getStringExtra("date");
        // The senders put the minutes as floats and the wake-ups as an int (MainContentFragment).
        sleepDeepFloat = intent.getFloatExtra("sleepDeep", 0);
        sleepLightFloat = intent.getFloatExtra("sleepLight", 0);
        // A missing extra leaves the count at 0; an int extra is widened into the long field.
        wakeUpTimes = intent.getIntExtra("wakeUpTime", 0);

        tv_date.setText("" + datadate);
        // Uses the same chart call and hour/minute split as the friend path, but on the shared
        // fields directly.
        mSleepDetailDataView.setData(sleepLightFloat + sleepDeepFloat, sleepDeepFloat);
        long longLt = (long) sleepLightFloat;
        long avgLong = (long) sleepDeepFloat;
        long allLong = (long) (sleepLightFloat + sleepDeepFloat);
        // 绑定  小时 / 分钟 数值
        tv_duration_hour.setText("" + TimeUtils.unitFormat(allLong / 60)); // 总睡眠时长HOUR
        tv_duration_min.setText("" + TimeUtils.unitFormat(allLong % 60)); // 总睡眠时长MINUTE
        tv_deep_hour.setText("" + TimeUtils.unitFormat(avgLong / 60)); // 深睡眠时长HOUR
        tv_deep_min.setText("" + TimeUtils.unitFormat(avgLong % 60)); // 深睡眠时长MINUTE
        tv_light_hour.setText("" + TimeUtils.unitFormat(longLt / 60)); // 浅睡眠时长HOUR
        tv_light_min.setText("" + TimeUtils.unitFormat(longLt % 60)); // 浅睡眠时长MINUTE
        tv_wakeup.setText("" + wakeUpTimes); // 醒来次数
    }
}
