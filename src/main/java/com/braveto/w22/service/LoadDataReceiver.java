/*
 * Receives broadcasts that carry device records as whitespace-separated hex byte strings. It
 * decodes scheduled measurements and sleep records, stores them in local databases, and queues
 * them as JSON in preferences for later upload. onReceive picks a parser by action; the parsers
 * read fields at fixed character offsets, get each record's time from getDatadate, and pass values
 * to loadDeviceData, which writes a Person row and adds to the "offline_data_json_string" queue.
 * One static Handler runs one-second countdowns: a 20-second window after the last measurement
 * that ends in a guardian check and a refresh callback, and 3-second quiet windows that gate
 * notifications. Static getters hand the queues out in batches of at most 500 entries and clear
 * what they return. Sleep records also keep a "previous_sleep_data" list, which is used to regroup
 * sleep that crosses a day boundary.
 */
package com.braveto.w22.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.constant.MeasureData;
import com.braveto.w22.constant.NewEntity;
import com.braveto.w22.constant.NewSleep;
import com.braveto.w22.constant.OutLineEntity;
import com.braveto.w22.constant.OutLineFileEntity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.sos.GuardianHelper;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.AppendFile;
import com.braveto.w22.utils.BlackListMeasurements;
import com.braveto.w22.utils.BroadcastHelper;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.StepsHelper;
import com.braveto.w22.utils.TimeUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

//接受离线数据广播
public class LoadDataReceiver extends BroadcastReceiver {
    private static final String TAG = LoadDataReceiver.class.getSimpleName();
    /**
     * A new DBManager is assigned each time loadDeviceData or updateQuality runs, so the field
     * keeps no state from one record to the next.
     */
    private DBManager dbManager;
    /**
     * Static copy of the last Context passed to onReceive. updateDeviceDataJson,
     * updateDeviceDataJsonSleep, updatePPGQuality, the handler's guardian check and the
     * no-argument sleep-event getters all read preferences through it, so they rely on onReceive
     * having run first.
     */
    private static Context context;
    /**
     * One listener shared by every instance, because the field is static. The last call to
     * setOnRefreshMainDataListener wins, and the listener is told to refresh when the 20-second
     * guardian window closes.
     */
    private static RefreshMainData listener;
    /**
     * Re-read from preferences on every onReceive. The handler's guardian notification fires only
     * when this equals 1.
     */
    private static int vip;
    /**
     * Preference key for the flag that setReSyncData writes. Both sleep parsers set it to true for
     * every record they handle.
     */
    public static final String RE_SYNC_DATA = "re_sync_main_data";
    /**
     * The handler switches on these message codes and on GUARDIAN_TIME_TASK (2), so all three must
     * stay distinct.
     */
    private static final int SCHEDULE_DATA_MESSAGE = 0;
    private static final int SLEEP_DATA_MESSAGE = 1;
    /**
     * Formatted time of the latest heart-rate, breath-rate or blood-pressure record that
     * guardianCheck flagged; an empty string means none. When the guardian window closes, only
     * list entries with exactly this time are examined, and then the value is reset to empty.
     */
    private static String abnormalMeasureData = "";
    private static boolean isGuardianNotificationReady;
    /**
     * Notification gates. True lets the next scheduled record (or, in the old sleep parser, the
     * next sleep record) post a notification. A gate is set false after posting and becomes true
     * again only when its delay counter reaches zero.
     */
    private static boolean isScheduleDataNotificationReady = true;
    private static boolean isSleepDataNotificationReady = true;
    /**
     * Tick counts for the quiet windows. Each new record resets its counter to 3 and each tick of
     * the matching task subtracts one, so the gate reopens about three seconds after the last
     * record.
     */
    private static int scheduleDataDelay = 3;
    private static int sleepDataDelay = 3;

    /**
     * Seconds left in the guardian window. Each scheduled record resets it to 20, and so does the
     * closing of the window.
     */
    private static int truesecond = 20;

    /**
     * Heart-rate, breath-rate and blood-pressure readings gathered during the current guardian
     * window. A new empty list replaces it when the window closes.
     */
    private static List<MeasureData> measureDataList = new ArrayList<>();

    /**
     * Each tick subtracts one and then lets handleMessage decide whether to post another tick or
     * close the window. Because the decrement comes first, a countdown that starts at 20 closes on
     * the twentieth tick.
     */
    private static Runnable guardian_timetask = new Runnable() {
        @Override
        public void run() {
            truesecond--;
            handler.sendEmptyMessage(GUARDIAN_TIME_TASK);
        }
    };

    /**
     * Same tick pattern for the schedule notification gate: three ticks one second apart reopen
     * it, unless a new record removes and reposts the task first.
     */
    private static Runnable scheduleDataTask = new Runnable() {
        @Override
        public void run() {
            scheduleDataDelay--;
            handler.sendEmptyMessage(SCHEDULE_DATA_MESSAGE);
        }
    };


    /**
     * Tick for the old sleep parser's notification gate, shaped like scheduleDataTask.
     */
    private static Runnable sleepDataTask = new Runnable() {
        @Override
        public void run() {
            sleepDataDelay--;
            handler.sendEmptyMessage(SLEEP_DATA_MESSAGE);
        }
    };
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCHEDULE_DATA_MESSAGE: {
                    // While ticks remain, the next tick is posted one second later. At zero the
                    // schedule notification gate reopens.
                    if (scheduleDataDelay > 0) {
                        handler.postDelayed(scheduleDataTask, 1000);
                    } else {
                        isScheduleDataNotificationReady = true;
                    }
                    break;
                }
                case SLEEP_DATA_MESSAGE: {
                    if (sleepDataDelay > 0) {
                        handler.postDelayed(sleepDataTask, 1000);
                    } else {
                        isSleepDataNotificationReady = true;
                    }
                    break;
                }
                // The guardian window closes about 20 seconds after the last scheduled record. The
                // readings whose time matches the flagged timestamp are gathered here.
                case GUARDIAN_TIME_TASK: {
                    if (truesecond > 0) {
                        Log.d("sqs","truesecond大于0："+measureDataList.size());
                        handler.postDelayed(guardian_timetask, 1000);
                    } else {
                        Log.d("sqs","truesecond小于0："+truesecond);
                        // The values start as "0". If no list entry matches abnormalMeasureData,
                        // all three stay "0" and the condition below skips the notification.
                        String bp = "0";
                        String hr = "0";
                        String br = "0";
                        GuardianHelper guardianHelper = new GuardianHelper(context);
                        MeasureData sbp = null;
                        MeasureData shr = null;
                        MeasureData sbr = null;

                        if (measureDataList != null && measureDataList.size() != 0) {
                            for (int i = 0; i < measureDataList.size(); i++) {
                                // Only entries recorded at exactly the flagged time count, and a
                                // later entry of the same type overwrites an earlier one.
                                if (abnormalMeasureData.equals(measureDataList.get(i).getMeasureTime())) {
                                    if ("Heart Rate".equals(measureDataList.get(i).getMeasureType())) {
                                        hr = measureDataList.get(i).getMeasureData();
                                        shr = measureDataList.get(i);
                                    } else if ("Blood Pressure".equals(measureDataList.get(i).getMeasureType())) {
                                        bp = measureDataList.get(i).getMeasureData();
                                        sbp = measureDataList.get(i);
                                    } else if ("Breath Rate".equals(measureDataList.get(i).getMeasureType())) {
                                        br = measureDataList.get(i).getMeasureData();
                                        sbr = measureDataList.get(i);
                                    }
                                }
                            }
                            // The notification needs at least one value found and a VIP user.
                            // Example: a flagged "150/95" sets bp while hr and br stay "0"; the
                            // all-"0" test fails, so notifyCheck runs with null MeasureData for
                            // heart rate and breath rate.
                            if (!("".equals(bp) && "".equals(br) && "".equals(hr))
                                    && !("0".equals(bp) && "0".equals(br) && "0".equals(hr)) && vip == 1) {
                                guardianHelper.notifyCheck(bp, hr, br, sbp, shr, sbr);
                            }
                        }
                        // The window state is reset whether or not a notification went out, and
                        // then the listener is asked to refresh.
                        measureDataList = new ArrayList<>();
                        abnormalMeasureData = "";
                        truesecond = 20;
                        if (listener != null) {
                            listener.startRefreshData();
                        }
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Replays newline-separated raw sleep strings. It shows a toast with the line count, then
     * broadcasts each line using the sleep-load action and extra key, the same pair onReceive and
     * loadSleepData read. Example: a two-line input shows "Length = 2" and sends two broadcasts.
     */
    public static void testSleep(String input) {
        String[] arr = input.split("\n");
        MyApplication.getInstance().showToast("Length = " + arr.length);
        for (int i = 0; i < arr.length; i++) {
            String str = arr[i];
            Intent intent = new Intent("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP");
            intent.putExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP", str);
            BroadcastHelper.sendBroadcast(MyApplication.getInstance(), intent);

        }
    }

    public void setOnRefreshMainDataListener(RefreshMainData listener) {
        // The static field means this replaces any listener set through another receiver instance.
        LoadDataReceiver.listener = listener;
    }

    /**
     * Type labels. They become the dataType of Person rows and OutLineEntity entries, and
     * SleepLight, SleepDeep and TurnOver select the sleep branch in loadDeviceData.
     */
    public static final String Steps = "Steps";
    private static final String HeartRate = "Heart Rate";
    private static final String BreathRate = "Breath Rate";
    private static final String BloodPressure = "Blood Pressure";
    private static final String Calories = "Calories";
    private static final String Sleep = "Sleep";
    private static final String SleepDeep = "SLEEP DEEP";
    private static final String SleepLight = "SLEEP LIGHT";
    private static final String TurnOver = "TURN OVER";
    private static final String Mood = "Mood";
    private static final String Fatigue = "Fatigue";
    private static final String ECG = "ECG";
    /**
     * Scratch list for loadDeviceData. One entity is added, passed to updateDeviceDataJson and
     * cleared straight away, so the list is empty between calls.
     */
    private ArrayList<OutLineEntity> outLineEntities = new ArrayList<>();
    private static final int GUARDIAN_TIME_TASK = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The static context and VIP flag are refreshed before dispatching, because the handler
        // and the queue helpers read them later.
        LoadDataReceiver.context = context;
        //0：免费用户；1：VIP用户
        vip = PrefUtils.getInt(context, "VIP_HELO_WORLD_ACCOUNT", 0);
        // Sleep records go to the 24-hour parser when GlobalData.FEATURE_SLEEP_NEW_24_H is set.
        // Otherwise they go to the old parser, which uses a 3-second notification gate.
        if (intent.getAction().equals("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP")) {//睡眠的广播
            if (GlobalData.FEATURE_SLEEP_NEW_24_H) {
                loadSleepDataNew(context, intent);
            } else {
                loadSleepData(context, intent);
            }
        } else if (intent.getAction().equals("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA")) {
            Log.d("sqs", "接收到定时测量数据...");
            loadScheduleData(context, intent);
        } else if (intent.getAction().equals("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_SLEEP_NEW")) {
            // This action always uses loadSleepDataNew, whatever the feature flag says.
            loadSleepDataNew(context, intent);
        } else if (intent.getAction().equals(ACTION_FIX_SLEEP_INDEX)) {
            // Sends the group-index corrections that addTimestamp collected to the server as a raw
            // JSON body, then clears both that list and previous_sleep_data.
            String jsonData = PrefUtils.getString(context, "group_index_timestamp_data", "");
            LoggingManager.getInstance().log("ACTION_FIX_SLEEP_INDEX");
            // When nothing has been collected, no request is made.
            if (TextUtils.isEmpty(jsonData)) {
                LoggingManager.sleep().log("Sleep json empty");
                return;
            }

            JSONArray objects = JSON.parseArray(jsonData);
            LoggingManager.sleep().log(HttpUtil.URL_ADJUST_INDEX);
            LoggingManager.sleep().log(objects.toJSONString());
            HttpTask task = new HttpTask(HttpUtil.URL_ADJUST_INDEX, new HttpTask.IHTTP() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onResults(HttpServerResponse result) {
                    // The result is only logged; the clearing below does not depend on it.
                    String responseData = result.response();
                    int mstatus = result.mstatus;
                    LoggingManager.sleep().log(mstatus + "   " + responseData);
                }
            });
            task.setRawData(objects.toJSONString());
            task.setRequestType("application/json");
            task.exec();
            // Both preferences are cleared after exec() is called, whatever the response turns out
            // to be.
            PrefUtils.setString(context, "group_index_timestamp_data", "");
            PrefUtils.setString(context, "previous_sleep_data", "");
        }
    }

    /**
     * 接收到的定时测量数据 跟手动测量始终保留最新的数据
     */
    private void loadScheduleData(Context context, Intent intent) {
        // Decodes one scheduled record. Byte 5 selects the type, bytes 6-9 hold the time and the
        // value starts at byte 10. Steps return early; every other type then feeds the guardian
        // list, restarts both countdowns and may post one notification. With no stored user id the
        // record is only logged.
        Log.d(TAG, "离线数据---各种00");
        String userIdStr = PrefUtils.getString(context, "User_Info_UserId", "");
        if (!userIdStr.equals("")) {
            int userId = Integer.parseInt(userIdStr);
            String loadData = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA");
            Log.i("0x3E", intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA"));
            Log.i("0x3E", "原始数据！LoadData = " + loadData);
            // Each byte takes three characters (two hex digits and a separator), so byte n starts
            // at character 3n. Characters 15-16 are therefore byte 5.
            String datatype = loadData.substring(15, 17);
            String measureType = "";
            String measureData = "";
            Log.i(TAG, "datatype = " + datatype + "///");
            // getDatadate may replace a time older than a week with the previous record's time.
            // Steps (type "01") are exempt.
            String datadate = getDatadate(loadData, datatype);
            SimpleDateFormat tempSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // 真实采集时间毫秒值
            long datadateL = 0;
            // If parsing fails, datadateL stays 0 and the database rows below get time 0.
            try {
                datadateL = tempSdf.parse(datadate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            GuardianHelper guardianHelper = new GuardianHelper(context);

            if (datatype.equals("01")) {//计步
                // Bytes 10-13 hold a little-endian 32-bit value, and reordering the four two-digit
                // groups puts the high byte first. Example: "E8 03 00 00" becomes "000003E8",
                // which is 1000 steps.
                String steps_hex = loadData.substring(30, 41);
                String steps_reverse = steps_hex.substring(9) + steps_hex.substring(6, 8) + steps_hex.substring(3, 5) + steps_hex.substring(0, 2);
                String count = Long.parseLong(steps_reverse, 16) + "";

                // 上次接收到的步数数据一致时不做任何数据存储和处理
                if (!count.equals(String.valueOf(getStepsToday(String.valueOf(userId))))) {
                    // getStepsToday returns -1 when neither preferences nor the database hold
                    // today's count for this user. A parsed count is never "-1", so the first step
                    // record of a day is always stored.
                    int steps = Integer.valueOf(count);
                    NewDBHelper.getInstance(context).insert(new NewEntity(userId, 6, datadateL, steps, 0));
                    loadDeviceData(Steps, datadate, count, context);
                    setTodaySteps(String.valueOf(userId), Integer.valueOf(count));
                    StepsHelper.dailyNotification(steps);
                }

                // The save broadcast goes out even when the count is unchanged. The return skips
                // the guardian list, both countdowns and the notification.
                sendStepSaveBroadcast(context, Steps, datadate, count);
                return;
            } else if (datatype.equals("02")) {//心率
                // Each heart-rate record also asks the device for steps 20 seconds later (one request per burst).
                getNewSteps(MyApplication.getInstance());
                measureType = HeartRate;

                String hr_hex = loadData.substring(30, 41);
                String hr_reverse = hr_hex.substring(9) + hr_hex.substring(6, 8) + hr_hex.substring(3, 5) + hr_hex.substring(0, 2);
                long lhr = Long.parseLong(hr_reverse, 16);
                measureData = lhr + "";
                int hr = Integer.valueOf(measureData);
                // A blacklisted heart rate is dropped and clears isLastHrValid, which causes the
                // next breath-rate record to be dropped as well. Returning here also leaves the
                // countdowns and the notification gate untouched.
                if (!BlackListMeasurements.isValidHR(hr)) {
                    isLastHrValid = false;
                    LoggingManager.getBlackInstance().log("Schedule HR value is in BlackList " + hr);
                    return;
                } else {
                    isLastHrValid = true;
                }
                Log.d("0x3E", "HR--------" + measureData);
                // 检测心率的异常
                if (guardianHelper.guardianCheck((int) lhr, 3) == 1) {
                    abnormalMeasureData = datadate;
                }
                NewDBHelper.getInstance(context).insert(new NewEntity(userId, 2, datadateL, hr, 0));
                loadDeviceData(HeartRate, datadate, measureData, context);
            } else if (datatype.equals("03")) {//卡路里
                measureType = Calories;

                // Calories are decoded but neither stored nor listed. Only measureType matters
                // later, and it keeps this record out of the notification.
                String calories_hex = loadData.substring(30, 41);
                String calories_reverse = calories_hex.substring(9) + calories_hex.substring(6, 8) + calories_hex.substring(3, 5) + calories_hex.substring(0, 2);
                long calories_temp = Long.parseLong(calories_reverse, 16);
                measureData = calories_temp + "";
            } else if (datatype.equals("04")) {//睡眠
                measureType = Sleep;

                // The value is decoded but not stored. measureType Sleep is not excluded below, so
                // this record can still post the scheduled-measurement notification.
                String sleep_hex = loadData.substring(30, 41);
                String sleep_reverse = sleep_hex.substring(9) + sleep_hex.substring(6, 8) + sleep_hex.substring(3, 5) + sleep_hex.substring(0, 2);
                measureData = Long.parseLong(sleep_reverse, 16) + "";
            } else if (datatype.equals("05")) {//情绪
                measureType = Mood;
                int mood = 0;

                // Only byte 10 is read. Codes other than 00-03 leave measureData empty, and both
                // "Invalid" and empty skip the insert.
                String mood_hex = loadData.substring(30, 32);
                if (mood_hex.equals("00")) {
                    measureData = "Depression";
                    mood = 0;
                } else if (mood_hex.equals("01")) {
                    measureData = "Calm";
                    mood = 1;
                } else if (mood_hex.equals("02")) {
                    measureData = "Excitement";
                    mood = 2;
                } else if (mood_hex.equals("03")) {
                    measureData = "Invalid";
                    mood = 3;
                }
                Log.d("0x3E", "mood--------" + mood_hex);
                if (!measureData.equals("Invalid") && !measureData.equals("")) {
                    NewDBHelper.getInstance(context).insert(new NewEntity(userId, 4, datadateL, mood, 0));
                    loadDeviceData(Mood, datadate, measureData, context);
                }
            } else if (datatype.equals("06")) {//疲劳
                measureType = Fatigue;
                int fatigue = 0;

                // Same one-byte mapping as mood: code 03 and unknown codes are not stored.
                String fatigue_hex = loadData.substring(30, 32);
                if (fatigue_hex.equals("00")) {//00~03 0：疲劳值正常、1：少许疲劳、2：很疲劳、3：数据无效；
                    measureData = "Normal";
                    fatigue = 0;
                } else if (fatigue_hex.equals("01")) {
                    measureData = "Tired";
                    fatigue = 1;
                } else if (fatigue_hex.equals("02")) {
                    measureData = "Very tired";
                    fatigue = 2;
                } else if (fatigue_hex.equals("03")) {
                    measureData = "Invalid";
                    fatigue = 3;
                }
                Log.d("0x3E", "fatigue-------" + fatigue_hex);
                if (!measureData.equals("Invalid") && !measureData.equals("")) {
                    NewDBHelper.getInstance(context).insert(new NewEntity(userId, 5, datadateL, fatigue, 0));
                    loadDeviceData(Fatigue, datadate, measureData, context);
                }
            } else if (datatype.equals("07")) {//呼吸
                measureType = BreathRate;

                String br_hex = loadData.substring(30, 41);
                // Only the first byte of the value is read, so breath rate ranges from 0 to 255.
                // Example: "12 00 00 00" gives 18.
                String br_reverse = br_hex.substring(0, 2);
                long lbr = Long.parseLong(br_reverse, 16);
                measureData = lbr + "";
                int br = Integer.valueOf(measureData);
                // Pairs with the heart-rate check. A breath rate that follows a blacklisted heart
                // rate is skipped once, and the flag is set back to true in both branches.
                if (!isLastHrValid) {
                    LoggingManager.getBlackInstance().log("Schedule BR value is in BlackList " + br + "  isLastHrValid " + isLastHrValid);
                    isLastHrValid = true;
                    return;
                } else {
                    isLastHrValid = true;
                }
                Log.d("0x3E", "br-------" + measureData);
                // 检测呼吸率的异常
                if (guardianHelper.guardianCheck((int) lbr, 4) == 1) {
                    abnormalMeasureData = datadate;
                }
                NewDBHelper.getInstance(context).insert(new NewEntity(userId, 3, datadateL, br, 0));
                loadDeviceData(BreathRate, datadate, measureData, context);
            } else if (datatype.equals("08")) {//血压
                // With blood pressure disabled, measureType stays empty. The record is then not
                // listed, but it still restarts the countdowns and can notify.
                if (GlobalData.ENABLE_BP) {
                    String bp_hex = loadData.substring(30, 41);
                    // Bytes 10 and 11 are read as two separate one-byte values. Example: "78 50"
                    // gives 120 and 80, stored as "120/80".
                    long lb = Long.parseLong(bp_hex.substring(0, 2), 16);
                    long lp = Long.parseLong(bp_hex.substring(3, 5), 16);
                    Log.d("sqs", "血压定时测量数据：a = " + lb + " b= " + lp + " 时间:" + datadate);
                    Log.d("0x3E", "bp------>：a = " + lb + " b= " + lp + " 时间:" + datadate);

                    int check1;
                    int check2;
                    int notifyId = 0;

                    String temp = "";
                    check1 = guardianHelper.guardianCheck((int) lb, 2);//收缩压  check1 为1 则表示血压异常，为 0 表示正常
                    check2 = guardianHelper.guardianCheck((int) lp, 1);//舒张压  check2 为1 则表示血压异常，为 0 表示正常
                    // If either value is out of range, the record's time is flagged for the
                    // guardian window.
                    notifyId = (check1 == 1 || check2 == 1) ? 1 : 0;
                    temp = lb + "/" + lp;
                    if (notifyId == 1) {
                        abnormalMeasureData = datadate;
                    }
                    // 当有血压数据时保存
                    if (lb > 0 && lp > 0) {
                        measureData = lb + "/" + lp;
                        NewDBHelper.getInstance(context).insert(new NewEntity(userId, 1, datadateL, lb, lp));
                        loadDeviceData(BloodPressure, datadate, measureData, context);
                    }
                    // This is set even when nothing was saved. measureData is still empty in that
                    // case, so the list step below skips the reading.
                    measureType = BloodPressure;
                }
            } else if (datatype.equals("09")) {//ECG
                if (GlobalData.ENABLE_ECG) {
                    measureType = ECG;
                    // ECG goes only through loadDeviceData, with no NewDBHelper row. Codes other
                    // than 00 and 01 are dropped.
                    String ecg_hex = loadData.substring(30, 32);
                    if (ecg_hex.equals("00")) {
                        measureData = "Normal";
                    } else if (ecg_hex.equals("01")) {
                        measureData = "Abnormal";
                    }

                    if (!measureData.equals("")) {
                        loadDeviceData(ECG, datadate, measureData, context);
                    }
                }
            } else if (datatype.equals("0B")) {//ppg质量
                LoggingManager.lifestyle().log("Parse ppg quality ");
                // A PPG quality record carries no measurement of its own; it rewrites quality
                // values that are already stored.
                parsePPGQuality(loadData);
            }

            // Only these three types feed the guardian window, and only when both a decoded value
            // and a time are present.
            if (BloodPressure.equals(measureType) || BreathRate.equals(measureType) || HeartRate.equals(measureType)) {
                if (!"".equals(measureData) && !"".equals(datadate)) {
                    MeasureData md = new MeasureData();
                    md.setMeasureType(measureType);
                    md.setMeasureData(measureData);
                    md.setMeasureTime(datadate);
                    measureDataList.add(md);
                    Log.d("sqs","measureDataList长度:"+measureDataList.size());
                }
            }

            // Every record that reaches this point restarts the 20-second guardian window and the
            // 3-second notification gate. A burst of records is therefore checked once and
            // notified once.
            handler.removeCallbacks(guardian_timetask);
            truesecond = 20;
            handler.postDelayed(guardian_timetask, 1000);

            handler.removeCallbacks(scheduleDataTask);
            scheduleDataDelay = 3;
            handler.postDelayed(scheduleDataTask, 1000);
            // flag为true时允许发起通知
            // 同一时间只关心测量数据
            if ((isScheduleDataNotificationReady) && !(measureType.equals(Steps) || measureType.equals(Calories))) {
                Log.d("sqs", "自动测量已经准备...");
                // The shared counter goes up by one for each posted notification and is passed to
                // MyApplication.Notification.
                GlobalData.notification_count_measures++;
                MyApplication.Notification(
                        context.getString(R.string.new_message_coming),
                        context.getString(com.downloader.R.string.app_name),
                        context.getString(R.string.notification_automatic_measurements),
                        GlobalData.notification_count_measures, 3, 13);
                isScheduleDataNotificationReady = false;
            }
        } else {
            Log.i(TAG, "userIdStr =为空 离线数据无效 ");
        }
    }

    /**
     * Returns today's date as yyyy-MM-dd in the default time zone and locale. getStepsToday
     * compares it with the stored date to detect a new day.
     */
    static String get_today_date() {
        Date currentDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dataDate = format.format(currentDate);
        return dataDate;
    }

    /**
     * Caches today's step count as one JSON object under "StepCountNew". A new user or a new day
     * overwrites the previous object.
     */
    public static void setTodaySteps(String userId, int count) {
        String today = get_today_date();
        JSONObject json = new JSONObject();
        JSONHelper.put(json, "date", today);
        JSONHelper.put(json, "user_id", userId);
        JSONHelper.put(json, "count", count);
        PrefUtils.setString(MyApplication.getInstance(), "StepCountNew", json.toString());
    }

    public static int getStepsToday(String userID) {
        // Returns today's cached count for this user. Otherwise it falls back to the first
        // database row for Steps on today's date, and returns -1 if neither exists. Example: a
        // cache dated yesterday yields -1 from the cache, so the database is queried.
        String today = get_today_date();
        JSONObject json = JSONHelper.json(PrefUtils.getString(MyApplication.getInstance(), "StepCountNew", new JSONObject().toString()));
        int count = -1;
        if (json.has("count")) {
            String date = JSONHelper.getString(json, "date", "");
            String user = JSONHelper.getString(json, "user_id", "");
            if (!userID.equals(user) || !date.equals(today)) {
                count = -1;
            } else {
                count = JSONHelper.getInt(json, "count");
            }
        }
        if (count == -1) {
            DBManager dbManager = new DBManager(MyApplication.getInstance());
            List<Person> persons = dbManager.getSteps(userID, Steps, today);
            if (persons.size() > 0) {
                count = Integer.parseInt(persons.get(0).measureData);
            }
        }
        return count;
    }

    /**
     * Action that onReceive handles by uploading the collected sleep group-index corrections.
     */
    public static final String ACTION_FIX_SLEEP_INDEX = "action_fix_sleep_index";

    /**
     * 解析睡眠数据
     */
    private void loadSleepDataNew(final Context context, final Intent intent) {
        Log.v(TAG, "睡眠测试广播LoadDataReceiver");
        Log.i(TAG, "睡眠测试广播LoadDataReceiver");
        // Handles one sleep record for the 24-hour feature. Light (01) and deep (02) records carry
        // a minute count in bytes 10-13; turnover (03) carries only a time. Each record is
        // inserted through NewDBHelper and passed with the raw string to loadDeviceData, which
        // builds the grouped sleep upload. Only turnover records notify, and when the feature flag
        // is on they do so at most once per 30 minutes.
        String userId = PrefUtils.getString(context, "User_Info_UserId", "");
        String sleep = "";
        if (!userId.equals("")) {
            final int userId_int = Integer.parseInt(userId);

            String loadData = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP");

            // Marks that a resync is wanted. The raw string is appended to a file on a separate
            // thread, so the file write runs off this thread.
            setReSyncData(context, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppendFile.saveSleepRawData(loadData);
                }
            }).start();

            Log.d("ZAB", "设备数据" + loadData);

            String sleep_datatype = loadData.substring(15, 17);
            String mSleepDate = "";
            Log.i(TAG, "sleep_datatype = " + sleep_datatype);
            // An empty type skips the one-week check in getDatadate, so sleep times are kept as
            // sent.
            String datadate = getDatadate(loadData, "");

            SimpleDateFormat tempSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // 真实采集时间毫秒值
            long datadateL = 0;
            try {
                datadateL = tempSdf.parse(datadate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (sleep_datatype.equals("01")) {// 浅度睡眠
                // Sleep data
                mSleepDate = SleepLight;
                String sleep_hexCountTime = loadData.substring(18, 29);
                String sleep_hex = loadData.substring(30, 41);
                long sleep_reverseCountTime = Long.parseLong(sleep_hexCountTime.substring(9)
                        + sleep_hexCountTime.substring(6, 8)
                        + sleep_hexCountTime.substring(3, 5)
                        + sleep_hexCountTime.substring(0, 2), 16);
                // Light-sleep minutes are read from bytes 10-13, little-endian. Example: "1E 00 00
                // 00" gives 30.
                long sleep_reverse = Long.parseLong(sleep_hex.substring(9)
                        + sleep_hex.substring(6, 8)
                        + sleep_hex.substring(3, 5)
                        + sleep_hex.substring(0, 2), 16);
                sleep = sleep_reverse + "";

                NewDBHelper.getInstance(context).insert(new NewEntity(userId_int, 8, datadateL, sleep_reverse, 0));
            } else if (sleep_datatype.equals("02")) {// 深度睡眠
                // Sleep data
                mSleepDate = SleepDeep;
                String sleep_hex = loadData.substring(30, 41);
                long sleep_reverse = Long.parseLong(sleep_hex.substring(9)
                        + sleep_hex.substring(6, 8)
                        + sleep_hex.substring(3, 5)
                        + sleep_hex.substring(0, 2), 16);
                sleep = sleep_reverse + "";
                Log.d(TAG, "离线数据--Sleepdeep=" + sleep);
                NewDBHelper.getInstance(context).insert(new NewEntity(userId_int, 7, datadateL, sleep_reverse, 0));
            } else if (sleep_datatype.equals("03")) {//翻转次数
                // Sleep data
                mSleepDate = TurnOver;
                String sleep_hexCountTime = loadData.substring(18, 29);
                long sleep_reverseCountTime = Long.parseLong(sleep_hexCountTime.substring(9)
                        + sleep_hexCountTime.substring(6, 8)
                        + sleep_hexCountTime.substring(3, 5)
                        + sleep_hexCountTime.substring(0, 2), 16);
                // A turnover stores its own time as the value, and the formatted time becomes the
                // logged value. loadDeviceData later replaces that value with "0" in the sleep
                // branch.
                NewDBHelper.getInstance(context).insert(new NewEntity(userId_int, 9, datadateL, datadateL, 0));
                sleep = datadate;
            }
            LoggingManager.getMeasurementsInstance().log("~~~~~~~~~~~~~~~~" + mSleepDate + "       " + datadate + "             " + sleep);
            loadDeviceData(loadData, mSleepDate, datadate, sleep, context);
            boolean notifyUser = false;
            // Only a turnover record can trigger the sleep notification.
            if (mSleepDate.equals(TurnOver)) {
                notifyUser = true;
            }

            if (notifyUser && GlobalData.FEATURE_SLEEP_NEW_24_H) {
                long time = PrefUtils.getLong(MyApplication.getInstance(), "sleep_notification_time", -1);
                // Throttle: a notification posted within the last 30 minutes (1,800,000 ms)
                // suppresses this one. A stored -1 means none has been recorded yet.
                if (time != -1 && (System.currentTimeMillis() - time) <= 30 * 60 * 1000) {
                    notifyUser = false;
                }
            }

            if (notifyUser) {
                GlobalData.notification_count_sleep++;
                GlobalData.isOnPause = true;
                MyApplication.Notification(
                        context.getString(R.string.new_message_coming),
                        context.getString(com.downloader.R.string.app_name),
                        context.getString(R.string.notification_sleep),
                        GlobalData.notification_count_sleep, 0, 6);
                isSleepDataNotificationReady = false;
                if (GlobalData.FEATURE_SLEEP_NEW_24_H) {
                    PrefUtils.setLong(MyApplication.getInstance(), "sleep_notification_time", System.currentTimeMillis());
                }
                GlobalData.isOnPause = false;
            }

        } else {
            Log.i(TAG, "userIdStr =为空 离线数据无效 ");
        }
    }

    /**
     * 获取睡眠数据
     */
    private void loadSleepDataNew1(final Context context, final Intent intent) {

        // Reads the ACTION_GATT_SLEEP_NEW extra and only logs its fields. The string is cut to 38
        // characters starting at index 9, and then the type byte and three four-byte groups are
        // read. Nothing is stored or returned.
        String temp = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_SLEEP_NEW");

        temp = temp.substring(9, 47);

        String type = temp.substring(0, 2);

        Log.d("sqs1", "睡眠类型: " + type);

        // Within the slice, byte k starts at character 3k. Each group is taken from high byte to
        // low, for example characters 12-13, 9-10, 6-7 and 3-4 for the first group.
        String id = temp.substring(12, 14) + temp.substring(9, 11) + temp.substring(6, 8) + temp.substring(3, 5);

        Log.d("sqs", "唯一标识: " + Long.parseLong(id, 16));

        String beginTime = temp.substring(24, 26) + temp.substring(21, 23) + temp.substring(18, 20) + temp.substring(15, 17);

        Log.d("sqs", "睡眠时间戳: " + Long.parseLong(beginTime, 16));

        String endTime = temp.substring(36, 38) + temp.substring(33, 35) + temp.substring(30, 32) + temp.substring(27, 29);
        Log.d("sqs", "睡眠时长: " + Long.parseLong(endTime, 16));
    }

    /**
     * 老的解析睡眠数据
     */
    private void loadSleepData(final Context context, final Intent intent) {
        Log.v(TAG, "睡眠测试广播LoadDataReceiver");
        Log.i(TAG, "睡眠测试广播LoadDataReceiver");
        // The old sleep path decodes like loadSleepDataNew, but it passes no raw string to
        // loadDeviceData. With FEATURE_SLEEP_NEW_24_H off, the record is stored as a plain offline
        // entry. Notifications use a 3-second quiet window instead of the 30-minute throttle.
        String userId = PrefUtils.getString(context, "User_Info_UserId", "");
        String sleep = "";
        if (!userId.equals("")) {
            final int userId_int = Integer.parseInt(userId);
            String loadData = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP");

            setReSyncData(context, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppendFile.saveSleepRawData(loadData);
                }
            }).start();
            Log.d("ZAB", "设备数据" + loadData);

            String sleep_datatype = loadData.substring(15, 17);
            String mSleepDate = "";
            Log.i(TAG, "sleep_datatype = " + sleep_datatype);
            // Like an empty string, null skips the one-week time check in getDatadate.
            String datadate = getDatadate(loadData, null);

            SimpleDateFormat tempSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // 真实采集时间毫秒值
            long datadateL = 0;
            try {
                datadateL = tempSdf.parse(datadate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (sleep_datatype.equals("01")) {// 浅度睡眠
                // Sleep data
                mSleepDate = SleepLight;
                String sleep_hexCountTime = loadData.substring(18, 29);
                String sleep_hex = loadData.substring(30, 41);
                long sleep_reverseCountTime = Long.parseLong(sleep_hexCountTime.substring(9)
                        + sleep_hexCountTime.substring(6, 8)
                        + sleep_hexCountTime.substring(3, 5)
                        + sleep_hexCountTime.substring(0, 2), 16);
                long sleep_reverse = Long.parseLong(sleep_hex.substring(9)
                        + sleep_hex.substring(6, 8)
                        + sleep_hex.substring(3, 5)
                        + sleep_hex.substring(0, 2), 16);
                sleep = sleep_reverse + "";

                Log.d(TAG, "离线数据--datacountTime=" + sleep_reverseCountTime);
                Log.d(TAG, "离线数据--SleepLight=" + sleep);
                NewDBHelper.getInstance(context).insert(new NewEntity(userId_int, 8, datadateL, sleep_reverse, 0));
            } else if (sleep_datatype.equals("02")) {// 深度睡眠
                // Sleep data
                mSleepDate = SleepDeep;
                String sleep_hex = loadData.substring(30, 41);
                long sleep_reverse = Long.parseLong(sleep_hex.substring(9)
                        + sleep_hex.substring(6, 8)
                        + sleep_hex.substring(3, 5)
                        + sleep_hex.substring(0, 2), 16);
                sleep = sleep_reverse + "";
                Log.d(TAG, "离线数据--Sleepdeep=" + sleep);
                NewDBHelper.getInstance(context).insert(new NewEntity(userId_int, 7, datadateL, sleep_reverse, 0));
            } else if (sleep_datatype.equals("03")) {//翻转次数
                // Sleep data
                mSleepDate = TurnOver;
                String sleep_hexCountTime = loadData.substring(18, 29);
                long sleep_reverseCountTime = Long.parseLong(sleep_hexCountTime.substring(9)
                        + sleep_hexCountTime.substring(6, 8)
                        + sleep_hexCountTime.substring(3, 5)
                        + sleep_hexCountTime.substring(0, 2), 16);
                NewDBHelper.getInstance(context).insert(new NewEntity(userId_int, 9, datadateL, datadateL, 0));
                sleep = datadate;
            }
            loadDeviceData(mSleepDate, datadate, sleep, context);

            // 通知之后需等待sleepDataDelay秒内没有新数据才允许再次通知
            if ((isSleepDataNotificationReady)) {
                GlobalData.notification_count_sleep++;
                MyApplication.Notification(
                        context.getString(R.string.new_message_coming),
                        context.getString(com.downloader.R.string.app_name),
                        context.getString(R.string.notification_sleep),
                        GlobalData.notification_count_sleep, 0, 6);
                isSleepDataNotificationReady = false;
            }
            // The countdown restarts on every record, so the gate reopens only after three seconds
            // without sleep records.
            handler.removeCallbacks(sleepDataTask);
            sleepDataDelay = 3;
            handler.postDelayed(sleepDataTask, 1000);
        } else {
            Log.i(TAG, "userIdStr =为空 离线数据无效 ");
        }
    }

    /**
     * Set false by a blacklisted heart rate so that the next breath rate is dropped. Being static,
     * it carries across broadcasts and receiver instances.
     */
    static boolean isLastHrValid;
    /**
     * Millisecond time of the last decoded record, used by getDatadate as the fallback for times
     * older than a week. It is 0 until the first record arrives.
     */
    static long lastDateTime;

    // 确保日期在有效的范围内，当无法判断数据的发生日期时，使用上一条数据的时间，没有时使用当前时间
    private String getDatadate(String loadData, String datatype) {
        // 解析data中的日期
        String datadate_hex = loadData.substring(18, 29);
        // Bytes 6-9 give a seconds value, read little-endian. Example: "00 E1 F5 05" becomes
        // "05F5E100", which is 100,000,000 seconds.
        String datadate_reverse = datadate_hex.substring(9)
                + datadate_hex.substring(6, 8)
                + datadate_hex.substring(3, 5)
                + datadate_hex.substring(0, 2);
        long timestamp = Long.parseLong(datadate_reverse, 16);
        // The value returned by TimeUtils.offSetTimeZone() is parsed as an integer, divided by
        // 1000 and subtracted from the seconds.
        timestamp = (timestamp - (Integer.parseInt(TimeUtils.offSetTimeZone()) / 1000));

        // 判断日期的有效性，超过一个星期的日期视为无效
        boolean isValidTimestamp = !TextUtils.isEmpty(datatype) && !datatype.equals("01");
        // A time older than a week is replaced by the previous record's time, or by the current
        // time when no record has been seen yet. lastDateTime is in milliseconds, so it is divided
        // by 1000.
        if (isValidTimestamp && isOlderDate(timestamp * 1000)) {
            if (lastDateTime == 0) {
                long currentTimeStamp = System.currentTimeMillis();
                lastDateTime = currentTimeStamp;
            }
            timestamp = lastDateTime / 1000;
        }

        // This update always runs. A stale record that follows a valid one inherits the valid
        // time, and a run of stale records all share that same time.
        lastDateTime = timestamp * 1000;
        return getFormatedDateTime("yyyy-MM-dd HH:mm:ss", timestamp);// 验证时间错乱后再进行格式化
    }


    /**
     * dateTime is in seconds; it is multiplied by 1000 before being formatted in the default time
     * zone.
     */
    public String getFormatedDateTime(String pattern, long dateTime) {
        Log.i("loadDeviceData dataDate", "" + dateTime);
        SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return sDateFormat.format(new java.sql.Date(dateTime * 1000));
    }

    /**
     * Decodes bytes 10-13 as a little-endian value and returns it as decimal text. Example: "10 27
     * 00 00" gives "10000".
     */
    private String getDataSource(String loadData) {
        String datasource_hex = loadData.substring(30, 41);
        String datasource_reverse = datasource_hex.substring(9)
                + datasource_hex.substring(6, 8)
                + datasource_hex.substring(3, 5)
                + datasource_hex.substring(0, 2);
        long mmData = Long.parseLong(datasource_reverse, 16);
        Log.i(TAG, "getDataSource = " + mmData);
        return mmData + "";
    }

    /**
     * Announces a processed step record with action STEPSAVE_SUCCESS. The count travels as
     * dataSource and is sent whether or not it changed.
     */
    private void sendStepSaveBroadcast(Context context, String dataType, String dataDate, String dataSource) {
        Intent intent = new Intent();
        intent.setAction("STEPSAVE_SUCCESS");
        intent.putExtra("dataType", dataType + "");
        intent.putExtra("dataDate", dataDate + "");
        intent.putExtra("dataSource", dataSource + "");
        BroadcastHelper.sendBroadcast(context, intent);
    }

    private void loadDeviceData(String dataType, String datadate, String dataSource, Context context) {
        // Variant without the raw record string, which the sleep branch uses only for logging.
        loadDeviceData(null, dataType, datadate, dataSource, context);
    }

    /**
     * @param loadData   设备原始数据
     * @param dataType   数据类型
     * @param datadate   数据时间
     * @param dataSource 数据值
     * @param context    上下文
     */
    private void loadDeviceData(String loadData, String dataType, String datadate, String dataSource, Context context) {

        // Persists one decoded value. Under the 24-hour feature, sleep types build a NewSleep
        // interval and regroup earlier sleep; every other type is stored only if its time is not
        // in the future. Any exception, including a datadate that does not parse, is caught and
        // only logged, so the record is dropped.
        try {
            Log.i(TAG, "datatype is " + dataType + " ,datasource is " + dataSource + " ,datadate is " + datadate);
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date currentTime = simpleDate.parse(datadate);
            // 真实采集时间毫秒值
            long offlineData = currentTime.getTime();
            String datadateL = offlineData + "";
            long currentUnixTime = System.currentTimeMillis();
            Log.i(TAG, "dataType is " + dataType + ",data is " + Long.parseLong(datadateL)
                    + ",datasource is " + Long.parseLong(currentUnixTime + ""));
            Log.i(TAG, "dataType is " + dataType + ",dataDate is " + datadate + ",datasource is " + dataSource);

            if ((dataType.equals(SleepLight) || dataType.equals(TurnOver) || dataType.equals(SleepDeep)) && GlobalData.FEATURE_SLEEP_NEW_24_H) {

                int sleepTimeInMinutes = 0;
                String sleepCode1024 = "";

                // Light and deep sleep carry minutes. A turnover is a zero-length event whose
                // value becomes "0".
                if (dataType.equals(SleepLight)) {
                    sleepCode1024 = "0";
                    sleepTimeInMinutes = Integer.parseInt(dataSource);
                } else if (dataType.equals(TurnOver)) {
                    sleepCode1024 = "2";
                    dataSource = "0";
                    sleepTimeInMinutes = 0;
                } else if (dataType.equals(SleepDeep)) {
                    sleepCode1024 = "1";
                    sleepTimeInMinutes = Integer.parseInt(dataSource);
                }

                SimpleDateFormat subDaySdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String subDayText = subDaySdf.format(currentTime);

                long beginTimestamp = Long.parseLong(datadateL) / 1000;
                // Example: a light-sleep record at 23:50 lasting 30 minutes ends at 00:20.
                // groupIndex, the end day as yyyyMMdd, is then the next day, while subDayText
                // holds the start day.
                long endTimestamp = beginTimestamp + (sleepTimeInMinutes * 60);

                String userId = PrefUtils.getString(context, "User_Info_UserId", "");
                if (!userId.equals("")) {
                    int userId_int = Integer.parseInt(userId);

                    dbManager = new DBManager(context);
                    ArrayList<Person> persons = new ArrayList<Person>();

                    persons.add(new Person(userId_int, datadate, dataType, dataSource,
                            PrefUtils.getString(context, "Target", "")));
                    dbManager.add(persons);


                    String groupIndex = subDaySdf.format(new Date(endTimestamp * 1000));

                    NewSleep sleepObject = new NewSleep(Sleep, offlineData, userId_int + "", groupIndex,
                            beginTimestamp + "", endTimestamp + "", sleepCode1024,
                            PrefUtils.getString(context, "Target", ""), 1);

                    // Appends the interval to the single Sleep entry in the upload queue.
                    updateDeviceDataJsonSleep(sleepObject, AppUtil.getScheduledExtra(context));

                    LoggingManager.sleep().log(groupIndex + " begin " + beginTimestamp + "  end " + endTimestamp);
                    // When earlier events include a wake-up (type "2"), this checks whether the
                    // new sleep starts within 30 minutes of the end of the first stored wake-up.
                    if (hasPreviousSleepEvents(MyApplication.getInstance())) {

                        NewSleep sleep = getWakeupEvent();


                        NewSleep newSleep = getFirstEvent();
                        NewSleep endSleep = getLastEvent();

                        // Seconds between the new start and the end of the wake-up. Example: a
                        // wake-up ended at 1,000,000 and light sleep starts at 1,000,900; 900 s is
                        // under 1,800 s, so if the group days differ the earlier events move to
                        // the new group.
                        long beginTimeDiff = (beginTimestamp - Long.parseLong(sleep.endSleepTimestamp));
                        boolean addWakeupEvent = true;

                        // 距上次醒来不足30分钟且属于不同分组时，把之前的睡眠并入新的分组
                        if (beginTimeDiff < (30 * 60)) {
                            Log.v("sleep_logs", "Time difference  " + " " + beginTimeDiff / 60 + " minutes");
                            addWakeupEvent = true;
                            if (groupIndex.equals(sleep.groupIndex)) {
                                addWakeupEvent = false;
                            }
                        } else {
                            addWakeupEvent = false;
                        }


                        // Every stored earlier event is recorded with the new groupIndex, for the
                        // correction sent on ACTION_FIX_SLEEP_INDEX. Events up to and including
                        // the first wake-up are then dropped.
                        if (addWakeupEvent) {
                            LoggingManager.sleep().log(" previousSleep.groupIndex  " + sleep.groupIndex
                                    + " new GroupIndex =" + groupIndex);

                            JSONArray checkJson = JSON.parseArray(PrefUtils.getString(context, "previous_sleep_data", ""));
                            for (int i = 0; i < checkJson.size(); i++) {
                                NewSleep currentSleep = NewSleep.toObject(checkJson.getJSONObject(i).toJSONString());
                                addTimestamp(Long.parseLong(currentSleep.beginSleepTimestamp), Long.parseLong(currentSleep.endSleepTimestamp), groupIndex);
                            }

                            removePreviousSleep(MyApplication.getInstance());

                            LoggingManager.sleep().log(loadData + "   " + sleepCode1024 + "  updated " +
                                    "  beginTime " + beginTimestamp + "      " + simpleDate.format(beginTimestamp * 1000) + "    " +
                                    "endTime " + endTimestamp + "   " + simpleDate.format(endTimestamp * 1000));
                            LoggingManager.sleep().log(" Added to update " +
                                    Long.parseLong(newSleep.beginSleepTimestamp) + "              "
                                    + Long.parseLong(endSleep.endSleepTimestamp) + "        " + groupIndex);
                        }
                    }

                    // A new turnover also trims the events through the first stored wake-up before
                    // it is appended itself.
                    if (hasPreviousSleepEvents(MyApplication.getInstance()) && sleepCode1024.equals("2")) {
                        removePreviousSleep(MyApplication.getInstance());
                    }
                    // Every sleep record is appended to previous_sleep_data, which the checks
                    // above read when the next record arrives.
                    updatePreviousSleep(MyApplication.getInstance(), sleepObject);

                } else {
                    Log.i(TAG, "userIdStr =为空 离线数据无效 ");
                }
                return;
            }


            // Records dated in the future are skipped; a time equal to now is kept.
            if (Long.parseLong(datadateL) <= Long.parseLong(currentUnixTime + "")) {

                String current_Target = PrefUtils.getString(context, "Target", "");

                String userId = PrefUtils.getString(context, "User_Info_UserId", "");
                String[] latlng = GetLatAndLng.getLatAndLngFromSp(context);
                // 1000.0 stands for a missing location and is used when the stored strings are
                // empty.
                Double latDou = 1000.0;
                Double lngDou = 1000.0;
                if (!"".equals(latlng[0]) && !"".equals(latlng[1])) {
                    latDou = Double.valueOf(latlng[0]);
                    lngDou = Double.valueOf(latlng[1]);
                }
                Log.i(TAG, "userIdStr = " + userId);
                if (!userId.equals("")) {
                    int userId_int = Integer.parseInt(userId);

                    dbManager = new DBManager(context);
                    ArrayList<Person> persons = new ArrayList<Person>();

                    persons.add(new Person(userId_int, datadate, dataType, dataSource,
                            PrefUtils.getString(context, "Target", "")));
                    dbManager.add(persons);

                    OutLineEntity out = new OutLineEntity(dataType, dataSource,
                            Long.parseLong(datadateL), current_Target, latDou, lngDou);
                    out.setExtra(AppUtil.getScheduledExtra(context));
                    // One entity per call goes to updateDeviceDataJson, and the scratch list is
                    // cleared right after.
                    outLineEntities.add(out);
                    updateDeviceDataJson(outLineEntities);
                    outLineEntities.clear();
                } else {
                    Log.i(TAG, "userIdStr =为空 离线数据无效 ");
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "outline_json_error");
        }
    }

    /**
     * Reads the queue, appends the new entries, sorts by "time" and writes the result back, then
     * sets RE_UPLOAD_DURATION to 1. Like the other static synchronized queue helpers, it locks on
     * the class, so their read-modify-write cycles do not interleave.
     */
    private static synchronized void updateDeviceDataJson(ArrayList<OutLineEntity> outLineEntities) {
        JSONArray mJsonArray = new JSONArray();
        String jsonArray = PrefUtils.getString(context, "offline_data_json_string", "");

        if (!TextUtils.isEmpty(jsonArray)) {
            mJsonArray = JSON.parseArray(jsonArray);
        }

        mJsonArray.addAll(outLineEntities);
        mJsonArray = sortJsonArrayByDate(mJsonArray);

        String latestJsonString = mJsonArray.toJSONString();
        PrefUtils.setString(context, "offline_data_json_string", latestJsonString);
        LoggingManager.lifestyle().log(latestJsonString);
        MyApplication.RE_UPLOAD_DURATION = 1;
    }

    /**
     * @param array 对json字符串进行排序，前后的顺序是升序的
     * @return 得到JSONArray按照时间进行排序
     */
    private static JSONArray sortJsonArrayByDate(JSONArray array) {
        // Copies the objects out and sorts them ascending by "time" with Collections.sort, which
        // is stable, so equal times keep their order. A new array is returned.
        List<com.alibaba.fastjson.JSONObject> jsonValues = new ArrayList<com.alibaba.fastjson.JSONObject>();
        JSONArray sortedJsonArray = new JSONArray();

        for (int i = 0; i < array.size(); i++) {
            jsonValues.add(array.getJSONObject(i));
        }
        Collections.sort(jsonValues, new Comparator<com.alibaba.fastjson.JSONObject>() {
            @Override
            public int compare(com.alibaba.fastjson.JSONObject da, com.alibaba.fastjson.JSONObject db) {
                return Long.compare(da.getLong("time"), db.getLong("time"));
            }
        });
        sortedJsonArray.addAll(jsonValues);
        return sortedJsonArray;
    }

    public static synchronized boolean hasScheduledData(Context context) {
        // True only when the stored text parses to a non-empty array. Any exception while parsing
        // or sizing gives false.
        String json = PrefUtils.getString(context, "offline_data_json_string", "");
        try {
            JSONArray array = JSONArray.parseArray(json);
            if (array.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * @param context
     * @return json
     * @throws IOException
     */
    public static synchronized String getDeviceDataJsonString(Context context) throws IOException {
        // Hands out queued entries and removes them from storage. With 500 or more entries, the
        // first 500 in stored order are returned and the rest are kept; for example, 620 entries
        // return 500 and leave 120. Otherwise everything is returned and the queue is cleared.
        // Both results pass through normalizeSleep, and a null parse returns null.
        String json = PrefUtils.getString(context, "offline_data_json_string", "");
        JSONArray arrays = JSONArray.parseArray(json);
        int length = 0;
        if (arrays != null) {
            // The loop only counts, so length equals arrays.size().
            for (int i = 0; i < arrays.size(); i++) {
                length++;
            }

            JSONArray finalArray = new JSONArray();
            if (length >= 500) {
                PrefUtils.setString(context, "offline_data_json_string", "");
                // Walking down from index 499 and inserting at the front keeps the batch in stored
                // order. Removing from the top down leaves the lower indices valid.
                for (int index = 499; index >= 0; index--) {
                    Object data = arrays.get(index);
                    arrays.remove(data);
                    finalArray.add(0, data);

                }

                LoggingManager.getInstance().log("Deleted after 25 data source " + arrays);
                JSONArray post = finalArray;
                String string = post.toString();
                // Whatever remains after the batch is written back.
                PrefUtils.setString(context, "offline_data_json_string", "" + arrays);
                finalArray = new JSONArray();
                Log.w("ZAB", "离线数据大于15条 ");
                return normalizeSleep(post);
            } else {
                PrefUtils.setString(context, "offline_data_json_string", "");
                Log.w("ZAB", "离线数据小于于15条 ");

                return normalizeSleep(arrays);
            }
        }
        Log.w("ZAB", "当前没有数据");
        return null;
    }


    public static synchronized void updateOfflineDataJson(Context context, ArrayList<OutLineEntity> outLineEntities) {
        // Manual-measurement queue: the same merge and sort as updateDeviceDataJson under its own
        // key, then RE_UPLOAD_DURATION_MANUAL is set to 1.
        JSONArray mJsonArray = new JSONArray();
        String jsonArray = PrefUtils.getString(context, "offline_manual_data_json_string", "");

        if (!TextUtils.isEmpty(jsonArray)) {
            mJsonArray = JSON.parseArray(jsonArray);
        }

        mJsonArray.addAll(outLineEntities);
        mJsonArray = sortJsonArrayByDate(mJsonArray);

        PrefUtils.setString(context, "offline_manual_data_json_string", mJsonArray.toJSONString());
        MyApplication.RE_UPLOAD_DURATION_MANUAL = 1;
    }

    public static synchronized boolean hasManualData(Context context) {
        // The same test as hasScheduledData, applied to the manual queue.
        String json = PrefUtils.getString(context, "offline_manual_data_json_string", "");
        try {
            JSONArray array = JSONArray.parseArray(json);
            if (array.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static synchronized String getManualDataJsonString(Context context) throws IOException {
        // Uses the same batching as getDeviceDataJsonString but returns raw JSON text without
        // normalizeSleep. A large queue returns its 500-entry batch; otherwise the stored string
        // is returned as read.
        String json = PrefUtils.getString(context, "offline_manual_data_json_string", "");
        JSONArray arrays = JSONArray.parseArray(json);
        int length = 0;
        if (arrays != null) {
            for (int i = 0; i < arrays.size(); i++) {
                length++;
            }

            JSONArray finalArray = new JSONArray();
            if (length >= 500) {
                PrefUtils.setString(context, "offline_manual_data_json_string", "");
                for (int index = 499; index >= 0; index--) {
                    Object data = arrays.get(index);
                    arrays.remove(data);
                    // Taken from index 499 down to 0 and put in front, so the oldest stays first.
                    finalArray.add(0, data);

                }
                LoggingManager.getInstance().log("Deleted after 25 data source " + arrays);
                JSONArray post = finalArray;
                String string = post.toString();
                PrefUtils.setString(context, "offline_manual_data_json_string", "" + arrays);
                finalArray = new JSONArray();
                Log.w("ZAB", "离线数据大于15条 ");
                return string;
            } else {
                PrefUtils.setString(context, "offline_manual_data_json_string", "");
                Log.w("ZAB", "离线数据小于于15条 ");

                return json;
            }
        }
        Log.w("ZAB", "当前没有数据");
        return null;
    }


    public static synchronized void updateOfflineFileDataJson(Context context, ArrayList<OutLineFileEntity> outLineEntities) {
        // File-entry queue: entries are appended without sorting, and RE_UPLOAD_DURATION_MANUAL is
        // set to 1.
        JSONArray mJsonArray = new JSONArray();
        String jsonArray = PrefUtils.getString(context, "offline_manual_file_data_json_string", "");

        if (!TextUtils.isEmpty(jsonArray)) {
            mJsonArray = JSON.parseArray(jsonArray);
        }

        mJsonArray.addAll(outLineEntities);
        PrefUtils.setString(context, "offline_manual_file_data_json_string", mJsonArray.toJSONString());
        MyApplication.RE_UPLOAD_DURATION_MANUAL = 1;
    }

    public static synchronized boolean hasManualFileData(Context context) {
        // Same non-empty test, applied to the file queue.
        String json = PrefUtils.getString(context, "offline_manual_file_data_json_string", "");
        try {
            JSONArray array = JSONArray.parseArray(json);
            if (array.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static JSONArray getFileManualDataJsonString(Context context) {
        // Returns the parsed file queue without clearing it; clearFileManualDataJsonString empties
        // it as a separate step.
        String json = PrefUtils.getString(context, "offline_manual_file_data_json_string", "");
        return JSONArray.parseArray(json);
    }

    public static void clearFileManualDataJsonString(Context context) {
        PrefUtils.setString(context, "offline_manual_file_data_json_string", "");
    }

    private void parsePPGQuality(String loadData) {
        Log.d(TAG, "parsePPGQuality: -----" + loadData);
        // With whitespace removed, each byte takes two characters, so characters 20-21 are byte
        // 10. The two digits are parsed as a decimal integer.
        loadData = loadData.replaceAll("\\s+", "");
        String hexQuality = loadData.substring(20, 22);
        int quality = Integer.parseInt(hexQuality + "");
        LoggingManager.lifestyle().log("Parse ppg quality " + quality);
        updateQuality(quality);
        // updateQuality clamps the value to 0, 1 or 2, and this call gets the same clamped value.
        updatePPGQuality(quality == 0 || quality == 1 ? quality : 2);
    }

    public void updateQuality(int quality) {
        if (quality != 0 && quality != 1) {
            // 其他值都标定为2
            quality = 2;
        }

        // The clamped quality is written through DBManager.updateQuality. Any exception is logged
        // and ignored.
        ContentValues cv = new ContentValues();
        try {
            cv.put("quality", quality);
            dbManager = new DBManager(MyApplication.getInstance());
            dbManager.updateQuality(cv);
        } catch (Exception e) {
            Log.d("shyam", e.toString());
        }
    }

    private static synchronized void updateDeviceDataJsonSleep(NewSleep sleepObject, String extra) {
        // Keeps all sleep intervals in one queue entry whose cmd is "Sleep". The first such entry
        // found receives the interval in its sleepDetailNewVos array; if none exists, one is
        // created with the interval's time and appended at the end. RE_UPLOAD_DURATION is then set
        // to 2.
        JSONArray mJsonArray = new JSONArray();
        String jsonArray = PrefUtils.getString(context, "offline_data_json_string", "");

        if (!TextUtils.isEmpty(jsonArray)) {
            mJsonArray = JSON.parseArray(jsonArray);
        }

        com.alibaba.fastjson.JSONObject sleepJsonObject = null;

        for (int i = 0; i < mJsonArray.size(); i++) {
            com.alibaba.fastjson.JSONObject object = mJsonArray.getJSONObject(i);
            if (object.containsKey("cmd")) {
                if ("Sleep".equals(object.getString("cmd"))) {
                    sleepJsonObject = object;
                    break;
                }
            }
        }

        JSONArray sleepJsonArray;
        // Creating sleep json
        if (sleepJsonObject == null) {
            sleepJsonObject = new com.alibaba.fastjson.JSONObject();
            sleepJsonArray = new JSONArray();

            sleepJsonObject.put("cmd", "Sleep");
            sleepJsonObject.put("time", sleepObject.getTime());
            sleepJsonObject.put("sleepDetailNewVos", sleepJsonArray);
            mJsonArray.add(sleepJsonObject);

        } else {
            sleepJsonArray = sleepJsonObject.getJSONArray("sleepDetailNewVos");
        }

        sleepJsonArray.add(sleepObject);

        String latestJsonString = mJsonArray.toJSONString();
        PrefUtils.setString(context, "offline_data_json_string", latestJsonString);
        MyApplication.RE_UPLOAD_DURATION = 2;
    }

    private static synchronized void updatePPGQuality(int quality) {
        // Rewrites the quality of every queued non-sleep entry whose quality is "2" to the new
        // value as a string. Example: quality 1 turns "2" into "1" and leaves "0" and "1"
        // untouched.
        JSONArray mJsonArray = new JSONArray();
        String jsonArray = PrefUtils.getString(context, "offline_data_json_string", "");

        if (!TextUtils.isEmpty(jsonArray)) {
            mJsonArray = JSON.parseArray(jsonArray);
        }
        LoggingManager.lifestyle().log("Updating ppg " + quality);

        for (int i = 0; i < mJsonArray.size(); i++) {
            com.alibaba.fastjson.JSONObject object = mJsonArray.getJSONObject(i);
            if (object.containsKey("cmd")) {
                if (!"Sleep".equals(object.getString("cmd"))) {
                    String hexQuality = "" + quality;
                    if (object.getString("quality").equals("2")) {
                        object.remove("quality");
                        object.put("quality", hexQuality);
                    }
                }
            }
        }
        String latestJsonString = mJsonArray.toJSONString();
        PrefUtils.setString(context, "offline_data_json_string", latestJsonString);
    }

    private static boolean hasPreviousSleepEvents(Context mContext) {
        // True only when previous_sleep_data is non-empty and holds a wake-up (type "2"). A list
        // with only light and deep events gives false.
        String preDataJson = PrefUtils.getString(mContext, "previous_sleep_data", "");
        if (TextUtils.isEmpty(preDataJson)) {
            return false;
        } else {
            if (hasWakeupEvent(preDataJson)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized void updatePreviousSleep(Context mContext, NewSleep newSleep) {
        // A null argument clears the list; any other event is appended.
        if (newSleep == null) {
            PrefUtils.setString(mContext, "previous_sleep_data", "");
            return;
        }
        String preDataJson = PrefUtils.getString(mContext, "previous_sleep_data", "");
        JSONArray array = new JSONArray();
        if (!TextUtils.isEmpty(preDataJson)) {
            array = JSON.parseArray(preDataJson);
        }

        array.add(newSleep);
        PrefUtils.setString(mContext, "previous_sleep_data", array.toJSONString());
    }

    private static synchronized void removePreviousSleep(Context mContext) {
        // Drops entries from the front through the first wake-up, inclusive; with no wake-up,
        // every entry goes. Example: [light, deep, wake, light] leaves [light]. A second parse of
        // the same JSON is trimmed, so the loop's indices do not shift.
        String preDataJson = PrefUtils.getString(mContext, "previous_sleep_data", "");
        JSONArray array = new JSONArray();
        JSONArray finalArray = new JSONArray();


        if (!TextUtils.isEmpty(preDataJson)) {
            array = JSON.parseArray(preDataJson);
            finalArray = JSON.parseArray(preDataJson);
        }

        int length = array.size();
        for (int i = 0; i < length; i++) {
            Object object = array.get(i);
            NewSleep newSleepObject = NewSleep.toObject(array.getJSONObject(i).toJSONString());
            finalArray.remove(object);
            if (newSleepObject.sleepType.equals("2")) {
                break;
            }
        }
        PrefUtils.setString(mContext, "previous_sleep_data", finalArray.toJSONString());
    }

    private static boolean hasWakeupEvent(String preDataJson) {
        NewSleep ward = getWakeupEvent(preDataJson);
        if (ward != null) {
            return true;
        }
        return false;
    }

    private static NewSleep getWakeupEvent() {
        // These three getters read previous_sleep_data through the static context.
        String preDataJson = PrefUtils.getString(context, "previous_sleep_data", "");
        return getWakeupEvent(preDataJson);
    }

    private static NewSleep getFirstEvent() {
        String preDataJson = PrefUtils.getString(context, "previous_sleep_data", "");
        return getFirstEvent(preDataJson);
    }

    private static NewSleep getLastEvent() {
        String preDataJson = PrefUtils.getString(context, "previous_sleep_data", "");
        return getLastEvent(preDataJson);
    }

    /**
     * 得到睡眠的一个结束点
     */
    private static NewSleep getWakeupEvent(String previousJson) {
        // Returns the first entry whose sleep type is "2", or null if there is none.
        JSONArray array = JSON.parseArray(previousJson);

        for (int i = 0; i < array.size(); i++) {
            NewSleep newSleepObject = NewSleep.toObject(array.getJSONObject(i).toJSONString());
            if (newSleepObject.sleepType.equals("2")) {
                return newSleepObject;
            }
        }
        return null;
    }

    /**
     * 得到第一个睡眠事件
     */
    private static NewSleep getFirstEvent(String previousJson) {
        // Assumes the list is non-empty. loadDeviceData calls it only after hasPreviousSleepEvents
        // has returned true.
        JSONArray array = JSON.parseArray(previousJson);
        NewSleep newSleepObject = NewSleep.toObject(array.getJSONObject(0).toJSONString());
        return newSleepObject;
    }

    /**
     * 得到最后一个睡眠事件
     */
    private static NewSleep getLastEvent(String previousJson) {
        // Same precondition as getFirstEvent: the entry returned is the last one in the list.
        JSONArray array = JSON.parseArray(previousJson);
        NewSleep newSleepObject = NewSleep.toObject(array.getJSONObject(array.size() - 1).toJSONString());
        return newSleepObject;
    }

    public static void addTimestamp(long beginTimestamp, long endTimetamp, String groupIndex) {
        // Appends one correction (begin, end, new groupIndex, current user id) to
        // group_index_timestamp_data. onReceive sends the whole list on ACTION_FIX_SLEEP_INDEX and
        // then clears it.
        Context context = MyApplication.getInstance();
        String timestampJson = PrefUtils.getString(context, "group_index_timestamp_data", "");
        JSONArray jsonArray = new JSONArray();
        if (!TextUtils.isEmpty(timestampJson)) {
            jsonArray = JSON.parseArray(timestampJson);
        }
        String userId = PrefUtils.getString(MyApplication.getInstance(), "User_Info_UserId", "");
        com.alibaba.fastjson.JSONObject timestampItem = new com.alibaba.fastjson.JSONObject();
        timestampItem.put("beginSleepTimestamp", beginTimestamp);
        timestampItem.put("endSleepTimestamp", endTimetamp);
        timestampItem.put("groupIndex", groupIndex);
        timestampItem.put("userId", userId);

        jsonArray.add(timestampItem);
        PrefUtils.setString(context, "group_index_timestamp_data", jsonArray.toJSONString());
    }

    public static String normalizeSleep(JSONArray sleepJsonObject) {
        // Prepares a batch for upload and modifies the array in place. With the feature off, the
        // text is returned unchanged. Otherwise the first "Sleep" entry loses its time, and each
        // interval in it loses cmd and time and gains the scheduled extra if it has none.
        if (!GlobalData.FEATURE_SLEEP_NEW_24_H) {
            return sleepJsonObject.toJSONString();
        }
        for (int i = 0; i < sleepJsonObject.size(); i++) {
            com.alibaba.fastjson.JSONObject array = sleepJsonObject.getJSONObject(i);
            if (!array.containsKey("cmd")) {
                continue;
            }

            if ("Sleep".equals(array.getString("cmd"))) {
                array.remove("time");
                JSONArray sleepArray = array.getJSONArray("sleepDetailNewVos");

                for (int j = 0; j < sleepArray.size(); j++) {
                    com.alibaba.fastjson.JSONObject mj = sleepArray.getJSONObject(j);
                    if (mj.containsKey("cmd")) {
                        mj.remove("cmd");
                    }
                    if (mj.containsKey("time")) {
                        mj.remove("time");
                    }
                    if (mj.containsKey("extra")) {
                        continue;
                    } else {
                        mj.put("extra", AppUtil.getScheduledExtra(MyApplication.getInstance()));
                    }
                }
                break;
            }

        }
        return sleepJsonObject.toJSONString();
    }

    public static boolean isOlderDate(long timestamp) {
        // The timestamp is in milliseconds. The product 604,800,000 fits in an int, and a time
        // exactly one week old does not count as older.
        long defaultTimestamp = 7 * 24 * 3600 * 1000; // older means that date is older than week
        long differences = System.currentTimeMillis() - timestamp;
        return differences > defaultTimestamp ? true : false;
    }

    public static void setReSyncData(Context context, boolean needSync) {
        PrefUtils.setBoolean(context, RE_SYNC_DATA, needSync);
    }

    public static boolean isResyncData(Context context) {
        // Returns false when the flag has never been set.
        return PrefUtils.getBoolean(context, RE_SYNC_DATA, false);
    }

    static public boolean getNewSteps(final Context context) {
        // removeCallbacksAndMessages(null) clears everything pending on the app's
        // scheduledMeasureHandler, not only earlier step requests. Only one request stays queued;
        // it runs 20,000 ms after the latest call, and the method always returns true.
        MyApplication.getInstance().scheduledMeasureHandler.removeCallbacksAndMessages(null);

        // 等待20秒后获取步数
        MyApplication.getInstance().scheduledMeasureHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggingManager.getHttpInstance().log("LoadDataReceiver getNewSteps ");
                WriteToDevice.getSteps(context);
            }
        }, 20000);
        return true;
    }

    /**
     * Implemented by whatever reloads data when a guardian window closes. Its only callback is
     * invoked from the handler.
     */
    public interface RefreshMainData {
        void startRefreshData();
    }
}
