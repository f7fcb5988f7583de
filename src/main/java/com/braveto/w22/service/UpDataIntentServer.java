/*
 * Builds one lifestyle snapshot for the locally stored user and uploads it. It reads the profile,
 * then the newest batch of locally stored records with their shared timestamp, then today's steps
 * and today's sleep. These are serialized as a one-element JSON array and posted through a
 * PHPHttpTask. On a successful response that batch is deleted, and if another batch remains the
 * handler runs itself again, so stored batches are sent one per round. hasLifestyleData applies
 * the same timestamp and record-count gates without uploading.
 */
package com.braveto.w22.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.NewEntity;
import com.braveto.w22.constant.NewOutLineEntity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.DateFormatTool;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.UserInformationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * As an IntentService, queued intents are handled one at a time on a worker thread, and
 * onHandleIntent runs there.
 */
public class UpDataIntentServer extends IntentService {


    protected static final String TAG = "UpDataIntentServer";

    public UpDataIntentServer() {
        super("UpDataIntentServer");
    }


    @Override
    protected void onHandleIntent(final Intent intent1) {

        // The shared lifestyleservice flag is true while a pass runs; every return path below sets
        // it back to false.
        MyApplication.getInstance().lifestyleservice = true;

        final Context context = getApplicationContext();
        long userId, standardTime;
        String userIDLocal = UserInformationUtils.getUserIDLocal(context);
        UserInformationUtils.UserInfo myArchive = UserInformationUtils.getUserInfoFromSP(context);
        // The id must be checked before Long.valueOf below, which throws NumberFormatException on
        // an empty string.
        if (userIDLocal == null || userIDLocal.equals("") || myArchive == null) {
            MyApplication.getInstance().lifestyleservice = false;
            return;
        }

        LoggingManager.lifestyle().log(TAG);

        userId = Long.valueOf(userIDLocal);
        String ageStr, nickname;
        int sex, age;
        int weight, height, active, bpm, bpmAv, step;
        int standardStepCountSum;


        // Only the exact string "M" maps to 1; any other gender, including null, maps to 0.
        sex = myArchive.getGender() != null && myArchive.getGender().equals("M") ? 1 : 0;
        nickname = myArchive.getSurName();

        ageStr = myArchive.getBirthday();
        age = 0;

        // A birthday of five characters or fewer, or the all-zero placeholder, leaves age at 0.
        if (ageStr != null && ageStr.length() > 5 && !ageStr.equals("0000-00-00")) {
            age = DateUtils.calculateAge(new Date(DateFormatTool.getSpecialTime(ageStr)));

        }


        Log.e(TAG, "userid= " + userId + "/sex=" + sex + "/nickname=" + nickname + "/ageStr=" + ageStr);


        standardTime = NewDBHelper.getInstance(context).getMaxTime(userId, 1);
        Log.d(TAG, "standardTime=" + standardTime);

        // A returned time of 0 is treated as no pending batch, so nothing is uploaded.
        if (standardTime == 0) {//没有数据不用进入更新流程
            MyApplication.getInstance().lifestyleservice = false;
            return;
        }


        List<NewEntity> listBase = NewDBHelper.getInstance(context).getTaskData(userId, standardTime);

        Log.d(TAG, "listBase:" + listBase.toString());

        // A batch needs at least five records, one for each of the codes 1 to 5 read below, before
        // it is uploaded.
        if (listBase.size() < 5) {
            MyApplication.getInstance().lifestyleservice = false;

            LoggingManager.lifestyle().log("listBase.size() < 5");
            return;
        }
        weight = 0;
        height = 0;
        active = 0;
        bpm = 0;
        bpmAv = 0;
        standardStepCountSum = 0;
        // Each code fills its own value and a code with no record leaves it at 0. If a code
        // repeats, the later record wins, and values are truncated by the int cast. Code 1
        // supplies both weight (value) and height (backup).
        for (int i = 0; i < listBase.size(); i++) {
            NewEntity tOutLine = listBase.get(i);
            if (tOutLine.getCmd() == 1) {
                weight = (int) tOutLine.getValue();
                height = (int) tOutLine.getBackup();
            }
            if (tOutLine.getCmd() == 2) {
                active = (int) tOutLine.getValue();
            }
            if (tOutLine.getCmd() == 3) {
                bpm = (int) tOutLine.getValue();
            }
            if (tOutLine.getCmd() == 4) {
                bpmAv = (int) tOutLine.getValue();
            }
            if (tOutLine.getCmd() == 5) {
                standardStepCountSum = (int) tOutLine.getValue();
            }
        }

        // standardTime is turned into a date string and parsed back, and that result is what the
        // step query receives.
        step = (int) NewDBHelper.getInstance(context).getNewStep(userId, DateFormatTool.getSpecialTime(DateFormatTool.times2DateS(standardTime + "")));

        Log.d(TAG, "今天的最新计步:" + step);

        // Index 0 is used as deep sleep and index 1 as light sleep, and their sum is the total
        // duration.
        long[] todaySleep = getTodaySleep();
        long deepSleep = todaySleep[0];
        long lightSleep = todaySleep[1];
        long sleepDuration = deepSleep + lightSleep;
        LoggingManager.lifestyle().log("deepSleep = " + deepSleep + "   lightSleep = " + lightSleep + "  sleepDuration = " + sleepDuration);

        Gson gson = new Gson();
        // Worked example: with deepSleep 1800 and lightSleep 3600 the entity gets 90 total and 30
        // deep, while the last argument carries the raw 1800.
        List<NewOutLineEntity> newOutLines = new ArrayList<NewOutLineEntity>();
        // time is sent in seconds, sleep durations divided by 60
        NewOutLineEntity newOutLine = new NewOutLineEntity(userId, standardTime / 1000, sex, age, nickname, weight, height, active, bpm, bpmAv, standardStepCountSum, step, (int) (sleepDuration / 60), (int) (deepSleep / 60), (int) deepSleep);
        newOutLines.add(newOutLine);
        String json = gson.toJson(newOutLines);

        LoggingManager.lifestyle().log(json);

        Log.e(TAG, "json==" + json);
        final Map<String, String> map = NetWorkAccessTools.getParameterMap(new String[]{"info"}, json);
        final Map<String, String> lifeStyleInfo = map;
        LoggingManager.getLifestyleIndex().log("lifeStyleInfo update :" + lifeStyleInfo);
        String url;
        if ("php".equals("php")) {
            url = HttpUtil.getPHPUrlWithAction("");
            LoggingManager.getLifestyleIndex().log("url :  " + url);
        } else {
            url = HttpUtil.getURLWithActionNameWrite("lifeStyle/saveLifeStyleInfos.action");
        }


        // On an error the batch is only logged and stays stored for a later pass. On success its
        // rows are deleted before the next batch is looked up.
        HttpTask task = new PHPHttpTask(MyApplication.getInstance(), url, new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResults(HttpServerResponse results) {

                if (results.hasError()) {
                    // 上传失败
                    LoggingManager.getLifestyleIndex().log("lifeStyleInfo update fail " + results.response());
                } else {
                    // 上传成功
                    LoggingManager.getLifestyleIndex().log("lifeStyleInfo update success " + results.response());
                    NewDBHelper.getInstance(context).delete(userId, standardTime);
                    LoggingManager.getLifestyleIndex().log("lifeStyleInfo update success");

                    // These locals shadow the outer standardTime and listBase. The re-entered
                    // onHandleIntent repeats all gates itself, including the five-record check.
                    long standardTime = NewDBHelper.getInstance(context).getMaxTime(userId, 1);
                    List<NewEntity> listBase = NewDBHelper.getInstance(context).getTaskData(userId, standardTime);
                    if (standardTime != 0) {
                        LoggingManager.getLifestyleIndex().log("lifeStyle listBase--->" + standardTime + "--standardTime---" + listBase);
                        onHandleIntent(intent1);    //同步没上传的数据
                    }


                }

            }
        });
        if ("php".equals("php")) {
            task.add("data", json);
        } else {
            task.add("data", json);
        }
        // The flag is reset right after exec, without waiting for onResults.
        task.exec();
        MyApplication.getInstance().lifestyleservice = false;
        return;

    }

    /**
     * 获取今天的睡眠时间
     */
    public static long[] getTodaySleep() {
        String userID = UserInformationUtils.getUserIDLocal(MyApplication.getInstance());
        DBManager dbManager = new DBManager(MyApplication.getInstance());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date is formatted in the device's default time zone, and that date string is the
        // key for the sleep query.
        String currentDate = simpleDateFormat.format(Calendar.getInstance().getTime());
        // This reads sleep for the locally stored user id, not for the userId passed through
        // onHandleIntent.
        return dbManager.getSleep(userID, currentDate);
    }


    public static boolean hasLifestyleData(Context context) {
        String userIDLocal = UserInformationUtils.getUserIDLocal(context);
        // TextUtils.isEmpty covers both null and "". Unlike onHandleIntent, no stored profile is
        // required here.
        if (TextUtils.isEmpty(userIDLocal)) {
            return false;
        } else {
            long userID = Long.valueOf(userIDLocal);
            long standardTime = NewDBHelper.getInstance(context).getMaxTime(userID, 1);
            if (standardTime == 0) {//没有数据不用进入更新流程
                LoggingManager.getLifestyleIndex().log("hasLifestyleData false");
                return false;
            }
            List<NewEntity> listBase = NewDBHelper.getInstance(context).getTaskData(userID, standardTime);
            if (listBase.size() < 5) {
                LoggingManager.getLifestyleIndex().log("hasLifestyleData false");
                return false;
            }
            LoggingManager.getLifestyleIndex().log("hasLifestyleData true");
            return true;

        }
    }

    /**
     * Holds one sleep period's total and deep duration, each value scaled by 60,000 in
     * dealWithSleep.
     */
    private class sleepCell {

        private long sleepSum;

        private long sleepDeep;

        public sleepCell(long sleepSum, long sleepDeep) {
            setSleepSum(sleepSum);
            setSleepDeep(sleepDeep);
        }

        public long getSleepSum() {
            return sleepSum;
        }

        public void setSleepSum(long sleepSum) {
            this.sleepSum = sleepSum;
        }

        public long getSleepDeep() {
            return sleepDeep;
        }

        public void setSleepDeep(long sleepDeep) {
            this.sleepDeep = sleepDeep;
        }
    }

    /**
     * Walks the records in list order and splits them into periods. Records of code 9 add nothing
     * to the total, and only code 7 adds to deep. Example: code 7 value 30 at 0h, code 8 value 60
     * at 1h and code 7 value 20 at 12h give two periods, (5,400,000, 1,800,000) and then
     * (1,200,000, 1,200,000).
     */
    private sleepCell dealWithSleep(List<NewEntity> newdataList) {

        List<sleepCell> mData = new ArrayList<>();
        // An empty list skips the loop and leads to the zero cell returned below.
        if (newdataList.size() > 0) {

            long sleepSum = 0;
            long sleepDeep = 0;
            long lastSleepTimestamp = 0;

            for (int i = 0; i < newdataList.size(); i++) {
                NewEntity newData = newdataList.get(i);
                long currentSleepTimestamp = newData.getTime();

                // a gap of 10 hours or more starts a new sleep period
                if (lastSleepTimestamp != 0 && currentSleepTimestamp >= lastSleepTimestamp + (10 * 60 * 60 * 1000)) {
                    // The gap is measured from the previous record, not from the start of the
                    // period, so records spaced under ten hours apart chain into one period.
                    mData.add(0, new sleepCell(sleepSum, sleepDeep));
                    sleepSum = 0;
                    sleepDeep = 0;
                    sleepSum += newData.getCmd() == 9 ? 0 : newData.getValue() * 60 * 1000;
                    sleepDeep += newData.getCmd() == 7 ? newData.getValue() * 60 * 1000 : 0;

                    // The final record has no later record to close its period, so the period is
                    // stored here.
                    if (newdataList.size() - 1 == i) {
                        //add sleep data to mData
                        mData.add(0, new sleepCell(sleepSum, sleepDeep));
                    }
                } else {
                    sleepSum += newData.getCmd() == 9 ? 0 : newData.getValue() * 60 * 1000;
                    sleepDeep += newData.getCmd() == 7 ? newData.getValue() * 60 * 1000 : 0;
                    if (newdataList.size() == 1 || newdataList.size() - 1 == i) {
                        //add sleep data to mData
                        mData.add(0, new sleepCell(sleepSum, sleepDeep));
                    }

                }
                // Updated after both branches, so the next gap test always compares against the
                // record just processed.
                lastSleepTimestamp = currentSleepTimestamp;
            }
        }
        // Each period is inserted at index 0, so get(0) is the last period in list order, which in
        // the example above is the second one.
        return mData.isEmpty() ? new sleepCell(0, 0) : mData.get(0);
    }

}
