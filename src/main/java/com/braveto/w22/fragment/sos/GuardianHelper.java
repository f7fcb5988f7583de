/*
 * Checks health readings against the alarm limits the user saved and, when one falls outside them,
 * raises local notifications and sends alerts to emergency contacts and a server. Limits and
 * on/off switches are read from preferences as strings under the GUARDIAN_ keys, and guardianCheck
 * compares one value against the low/high pair picked by a flag. notifyCheck builds the alert text
 * first through getNotificationContent; a null result stops everything. Otherwise the notify-on-me
 * switch triggers per-reading notifications and the SOS switch triggers SMS plus a background HTTP
 * request. The static FLAG_NOTIFY counter is shared by all instances and raised before each
 * notification to give it a new id.
 */
package com.braveto.w22.fragment.sos;

import android.content.Context;
import android.util.Log;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.MeasureData;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.SendSMSManager;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UserInformationUtils;

import org.json.JSONObject;

/**
 * The listener callbacks here only log; the uploads shown call HttpUrlRequest on a plain thread
 * without passing this instance.
 */
public class GuardianHelper implements NetWorkAccessTools.RequestTaskListener<JSONObject> {

    /**
     * Needed for every preference read and string lookup, so it must be non-null before any check
     * method runs.
     */
    private Context context;

    public GuardianHelper(Context context) {
        this.context = context;
    }

    /**
     * Static and mutable, so all instances share it; each notification increments it first, so the
     * first id handed out is 1002.
     */
    public static int FLAG_NOTIFY = 1001;

    /**
     * Switches count as on only when stored as "1"; every read in this class defaults to "0".
     */
    public static final String SOS_Function = "GUARDIAN_SOS_FUNCTION";//是否开启紧急警报功能
    public static final String notifyOnMe = "GUARDIAN_NOTIFYONME";//是否开启通知自己
    public static final String notifyOnMeNew = "GUARDIAN_NOTIFYONME_NEW";//是否开启通知自己
    public static final String toMyFollowerOnWecare = "GUARDIAN_TOMYFOLLOWERONWECARE";//是否开启通知到WeCare

    /**
     * Each limit is stored as a decimal string, and a pair is applied only when both its low and
     * high strings are non-empty.
     */
    public static final String lowerValue_Systolic = "GUARDIAN_LOWERVALUE_SYSTOLIC";//收缩压低值
    public static final String higherValue_Systolic = "GUARDIAN_HIGHERVALUE_SYSTOLIC";//收缩压高值
    public static final String lowerValue_Dyastolic = "GUARDIAN_LOWERVALUE_DYASTOLIC";//舒张压低值
    public static final String higherValue_Dyastolic = "GUARDIAN_HIGHERVALUE_DYASTOLIC";//舒张压高值
    public static final String lowerValue_HeartRate = "GUARDIAN_LOWERVALUE_HEARTRATE";//心率低值
    public static final String higherValue_HeartRate = "GUARDIAN_HIGHERVALUE_HEARTRATE";//心率高值
    public static final String lowerValue_BreathRate = "GUARDIAN_LOWERVALUE_BREATHRATE";//呼吸率低值
    public static final String higherValue_BreathRate = "GUARDIAN_HIGHERVALUE_BREATHRATE";//呼吸率高值

    /**
     * Selectors for guardianCheck's switch; any other value leaves both limits empty, so the check
     * returns 0.
     */
    public static final int flag_Systolic = 2;//收缩压标志位
    public static final int flag_Dyastolic = 1;//舒张压标志位
    public static final int flag_HeartRate = 3;//心率标志位
    public static final int flag_BreathRate = 4;//呼吸率标志位

    /**
     * Three emergency contacts, each stored as a prefix and a number that are joined with no
     * separator before sending.
     */
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
    private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
    private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
    private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";
    /**
     * Request code that onRequestSuccess matches before logging the response.
     */
    private static final int SAVE_NOTIFY_TO_SERVER = 5;

    /**
     * 血压数据检测是否启动告警(启动返回1，否则返回0)
     */
    public int guardianCheckBP(String bpStrings) {
        // A null, empty or "0" string means there is no blood pressure reading, so no alarm.
        if (bpStrings == null || bpStrings.equals("") || bpStrings.equals("0")) {
            return 0;
        }
        // Expects "systolic/diastolic": "150/90" gives sys 150 and dias 90; a string with no '/'
        // makes ints[1] throw, and the catch returns 0.
        String[] ints = bpStrings.split("/");
        int dias = 0;
        int sys = 0;
        try {
            sys = Integer.parseInt(ints[0]);
            dias = Integer.parseInt(ints[1]);
            // Either side out of range is enough. With systolic limits 90..140, 150/80 returns 1
            // from the systolic check alone, and the diastolic check is skipped by short-circuit.
            if (1 == guardianCheck(sys, flag_Systolic) || 1 == guardianCheck(dias, flag_Dyastolic)) {
                return 1;
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }


    /**
     * 参数检测是否启动告警
     *
     * @return 启动告警返回1，否则返回0
     */
    public int guardianCheck(int value, int flag) {
        // Empty defaults mean an unset pair turns the check off instead of failing.
        String lValue = "";
        String hValue = "";
        switch (flag) {
            case flag_Systolic:
                lValue = PrefUtils.getString(context, lowerValue_Systolic, "");
                hValue = PrefUtils.getString(context, higherValue_Systolic, "");
                break;
            case flag_Dyastolic:
                lValue = PrefUtils.getString(context, lowerValue_Dyastolic, "");
                hValue = PrefUtils.getString(context, higherValue_Dyastolic, "");
                break;
            case flag_HeartRate:
                lValue = PrefUtils.getString(context, lowerValue_HeartRate, "");
                hValue = PrefUtils.getString(context, higherValue_HeartRate, "");
                break;
            case flag_BreathRate:
                lValue = PrefUtils.getString(context, lowerValue_BreathRate, "");
                hValue = PrefUtils.getString(context, higherValue_BreathRate, "");
                break;
        }

        if (!"".equals(lValue) && !"".equals(hValue)) {
            // Not guarded here: a non-numeric stored limit throws NumberFormatException to the
            // caller.
            int lowerValue = Integer.parseInt(lValue);
            int higherValue = Integer.parseInt(hValue);
            // Bounds are inclusive. With limits 60..100, values 60 and 100 return 0, while 59 and
            // 101 return 1.
            if (value > higherValue || value < lowerValue) {
                return 1;
            } else {
                return 0;
            }

        }
        return 0;

    }

    /**
     * The content is built first, so neither channel fires unless at least one reading breaks its
     * limits. Self notifications use their own per-reading texts, while SMS and server get the
     * combined content.
     */
    public void notifyCheck(String bpStrings, String hrStrings, String brStrings, MeasureData bpMeasureData, MeasureData hrMeasureData, MeasureData brMeasureData) {
        String content = getNotificationContent(bpStrings, hrStrings, brStrings);
        if (content == null) {
            return;
        }

        // 是否开启通知自己功能
        String notifyOnMeFlag = PrefUtils.getString(context, notifyOnMe, "0");
        if ("1".equals(notifyOnMeFlag)) {

            notifyCheckSelf(bpStrings, hrStrings, brStrings, bpMeasureData, hrMeasureData, brMeasureData);
        }
        // 是否开启紧急警报功能
        String sosFlag = PrefUtils.getString(context, SOS_Function, "0");
        if ("1".equals(sosFlag)) {

            notifyCheckSosAndFollowers(content);
        }
    }

    /**
     * Returns null when no reading breaks its limits. Otherwise, with BP 150/90 and HR 120 both
     * out of range, the result is content1 + " Name Surname: " + BP label + " 150/90 - " + HR
     * label + " 120. " + content2.
     */
    private String getNotificationContent(String bpStrings, String hrStrings, String brStrings) {
        String name = PrefUtils.getString(context, "USER_INFO_NAME", "");
        String surname = PrefUtils.getString(context, "USER_INFO_SURNAME", "");

        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.guardian_notify_measure_content1) + " " + name + " " + surname + ": ");
        boolean bpSendNotify = false;
        boolean hrSendNotify = false;
        boolean brSendNotify = false;
        // Blood pressure counts only when the global switch is on; otherwise bpSendNotify stays
        // false.
        if (GlobalData.ENABLE_BP) {
            if (bpStrings != null && !bpStrings.equals("") && !bpStrings.equals("0")) {
                String[] ints = bpStrings.split("/");
                // Unlike guardianCheckBP, parse errors here are not caught and propagate out of
                // notifyCheck.
                int sys = Integer.parseInt(ints[0]);
                int dias = Integer.parseInt(ints[1]);
                if (1 == guardianCheck(sys, flag_Systolic) || 1 == guardianCheck(dias, flag_Dyastolic)) {
                    bpSendNotify = true;
                    sb.append(context.getString(R.string.text_myreport_bp) + " " + bpStrings);
                }
            }
        }
        // hrStrings and brStrings must be integer strings, since null or "" throws
        // NumberFormatException; a value of 0 or below is treated as no reading and skips the
        // check.
        int hMeasure = Integer.parseInt(hrStrings);
        if (hMeasure > 0 && guardianCheck(hMeasure, flag_HeartRate) == 1) {
            hrSendNotify = true;
            if (bpSendNotify) {
                sb.append(" - ");
            }
            sb.append(context.getString(R.string.text_myreport_hr) + " " + hrStrings);
        }
        int bMeasure = Integer.parseInt(brStrings);
        if (bMeasure > 0 && guardianCheck(bMeasure, flag_BreathRate) == 1) {
            brSendNotify = true;
            // This separator depends on whether heart-rate or blood-pressure text was appended.
            if (hrSendNotify || bpSendNotify) {
                sb.append(" - ");
            }
            sb.append(context.getString(R.string.text_myreport_br1) + " " + brStrings);
        }
        // 是否需要发送通知
        boolean sendNotify = bpSendNotify || hrSendNotify || brSendNotify;
        if (!sendNotify) {
            return null;
        }

        sb.append(". ");
        // Copies the builder and then appends the closing text; the result is the same as
        // appending to sb directly.
        sb = new StringBuilder(sb).append(context.getString(R.string.guardian_notify_measure_content2));
        return sb.toString();
    }

    private void notifyCheckSosAndFollowers(String content) {
        // 获取紧急联系人号码及区号
        String number1 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, "");
        String number2 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, "");
        String number3 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, "");
        String prefix1 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, "");
        String prefix2 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, "");
        String prefix3 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, "");

        // Each contact is passed as prefix plus number even when both are empty.
        SendSMSManager.getInstance().sendGuardianMessage(prefix1 + number1, prefix2 + number2, prefix3 + number3, content);

        // Read on the calling thread and captured as final so the worker thread can use it.
        final String toMyFollowerOnWecareFlag = PrefUtils.getString(context, GuardianHelper.toMyFollowerOnWecare, "0");
        // The "GUARDIAN<" marker goes only on the server copy; the SMS gets the unmarked content.
        final String email = "GUARDIAN<" + content;
        final String emailTile = context.getResources().getString(R.string.email_guardian1_title);
        Log.d("sqs", "开始notifyHttpClient上传...");
        // The network call runs off the calling thread, and its result is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Passes "1" as the SOS argument because this path runs only when the SOS switch
                // is on, along with the WeCare follower flag read above.
                Log.d("sqs", "guardianSOSEmail" + HttpUrlRequest.getInstance().guardianSOSEmail(context, UserInformationUtils.getUserIDLocal(context), emailTile, email, "1", toMyFollowerOnWecareFlag, "sendMessageToGuardian.do"));
            }
        }).start();
    }

    /**
     * 通知自己
     */
    private void notifyCheckSelf(String bpStrings, String hrStrings, String brStrings, MeasureData bpMeasureData, MeasureData hrMeasureData, MeasureData brMeasureData) {
        // Raises a separate notification for each reading that breaks its limits, up to three,
        // each with its own id.
        String name = PrefUtils.getString(context, "USER_INFO_NAME", "");
        String surname = PrefUtils.getString(context, "USER_INFO_SURNAME", "");
        String perfixText = context.getString(R.string.guardian_notify_measure_content1) + " " + name + " " + surname + ": ";
        if (GlobalData.ENABLE_BP) {
            if (bpStrings != null && !bpStrings.equals("") && !bpStrings.equals("0")) {
                String[] ints = bpStrings.split("/");
                int sys = Integer.parseInt(ints[0]);
                int dias = Integer.parseInt(ints[1]);
                if (1 == guardianCheck(sys, flag_Systolic) || 1 == guardianCheck(dias, flag_Dyastolic)) {
                    // Incremented before use so that each notification gets a distinct id.
                    GuardianHelper.FLAG_NOTIFY++;
                    MyApplication.NotificationGuardian(perfixText + context.getString(R.string.text_myreport_bp) + " " + bpStrings + ". ", GuardianHelper.FLAG_NOTIFY, bpMeasureData, flag_BreathRate);
                }
            }
        }
        int hMeasure = Integer.parseInt(hrStrings);
        if (hMeasure > 0 && guardianCheck(hMeasure, flag_HeartRate) == 1) {

            GuardianHelper.FLAG_NOTIFY++;
            MyApplication.NotificationGuardian(perfixText + context.getString(R.string.text_myreport_hr) + " " + hrStrings + ". ", GuardianHelper.FLAG_NOTIFY, hrMeasureData, flag_Systolic);
        }
        int bMeasure = Integer.parseInt(brStrings);
        if (bMeasure > 0 && guardianCheck(bMeasure, flag_BreathRate) == 1) {

            GuardianHelper.FLAG_NOTIFY++;
            MyApplication.NotificationGuardian(perfixText + context.getString(R.string.text_myreport_br1) + " " + brStrings + ". ", GuardianHelper.FLAG_NOTIFY, brMeasureData, 3);
        }
    }

    @Override
    public void onRequestStart(int requestCode) {
        Log.d("sqs", "开始notify上传...");
    }

    @Override
    public void onRequestLoading(int requestCode, long totalBytes, long currentBytes) {

    }

    @Override
    public void onRequestSuccess(JSONObject data, int requestCode) {
        // Only code 5 logs the payload; other codes are ignored.
        if (requestCode == SAVE_NOTIFY_TO_SERVER) {
            Log.d("sqs", "notify上传成功:" + data.toString());
        }
    }

    @Override
    public void onRequestFail(int requestCode) {
        Log.d("sqs", "notify上传失败:" + requestCode);
    }

    @Override
    public void onRequestFinish() {

    }


    /**
     * Variant of notifyCheck that reads every switch up front and raises one combined self
     * notification instead of per-reading ones. Here bpStrings must be null, "0" or "sys/dias",
     * because an empty string reaches parseInt and throws.
     */
    public void notifyCheckObslete(String bpStrings, String hrStrings, String brStrings, MeasureData bpMeasureData) {
        String name = PrefUtils.getString(context, "USER_INFO_NAME", "");
        String surname = PrefUtils.getString(context, "USER_INFO_SURNAME", "");
        String notifyOnMeFlag = PrefUtils.getString(context, GuardianHelper.notifyOnMe, "0");
        String sosFlag = PrefUtils.getString(context, GuardianHelper.SOS_Function, "0");
        final String isCheck3 = PrefUtils.getString(context, GuardianHelper.toMyFollowerOnWecare, "0");
        String number1 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, "");
        String number2 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, "");
        String number3 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, "");
        String prefix1 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, "");
        String prefix2 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, "");
        String prefix3 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, "");

        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.guardian_notify_measure_content1) + " " + name + " " + surname + ": ");
        boolean bpSendNotify = false;
        boolean hrSendNotify = false;
        boolean brSendNotify = false;
        if (GlobalData.ENABLE_BP) {
            if (bpStrings != null && !bpStrings.equals("0")) {
                String[] ints = bpStrings.split("/");
                int sys = Integer.parseInt(ints[0]);
                int dias = Integer.parseInt(ints[1]);
                if (1 == guardianCheck(sys, flag_Systolic) || 1 == guardianCheck(dias, flag_Dyastolic)) {
                    bpSendNotify = true;
                    sb.append(context.getString(R.string.text_myreport_bp) + " " + bpStrings);
                } else {
                    sb.append("");
                }
            } else {
                sb.append("");
            }
        } else {
            sb.append("");
        }
        int hMeasure = Integer.parseInt(hrStrings);
        if (hMeasure > 0 && guardianCheck(hMeasure, flag_HeartRate) == 1) {
            hrSendNotify = true;
            if (bpSendNotify) {
                sb.append(" - ");
            }
            sb.append(context.getString(R.string.text_myreport_hr) + " " + hrStrings);
        } else {
            sb.append("");
        }
        int bMeasure = Integer.parseInt(brStrings);
        if (bMeasure > 0 && guardianCheck(bMeasure, flag_BreathRate) == 1) {
            brSendNotify = true;
            if (hrSendNotify) {
                sb.append(" - ");
            }
            sb.append(context.getString(R.string.text_myreport_br1) + " " + brStrings);
        } else {
            sb.append("");
        }
        boolean sendNotify = bpSendNotify || hrSendNotify || brSendNotify;
        if (!sendNotify) {
            return;
        }

        sb.append(". ");
        Log.d("ZABQQ", sb.toString());
        StringBuilder fullSb = new StringBuilder(sb).append(context.getString(R.string.guardian_notify_measure_content2));
        // The marker is added only to the server copy; the SMS below sends fullSb without it.
        final String content = "GUARDIAN<" + fullSb.toString();
        final String sos = sosFlag;
        if ("1".equals(notifyOnMeFlag) && !sb.toString().equals(context.getString(R.string.guardian_notify_measure_content1) + " " + name + " " + surname + ": ")) {

            GuardianHelper.FLAG_NOTIFY++;
            Log.d("ZAB", "定是测量发送通知给自己FLAG_NOTIFY = " + GuardianHelper.FLAG_NOTIFY);
            // One notification holds every breached reading, unlike notifyCheckSelf.
            MyApplication.NotificationGuardian(sb.toString(), GuardianHelper.FLAG_NOTIFY, bpMeasureData);
        }
        if ("1".equals(sosFlag) && !fullSb.equals(context.getString(R.string.guardian_notify_measure_content1) + " " + name + " " + surname + ": ")) {
            SendSMSManager.getInstance().sendGuardianMessage(prefix1 + number1, prefix2 + number2, prefix3 + number3, fullSb.toString());
        }
        // The upload starts whenever any reading breaks its limits, whatever the SOS switch says;
        // the switch value is forwarded as sos.
        final String emailTile = context.getResources().getString(R.string.email_guardian1_title);
        Log.d("sqs", "开始notifyHttpClient上传...");
        new Thread(new Runnable() {
            @Override
            public void run() {

                Log.d("sqs", "guardianSOSEmail" + HttpUrlRequest.getInstance().guardianSOSEmail(context, UserInformationUtils.getUserIDLocal(context), emailTile, content, sos, isCheck3, "sendMessageToGuardian.do"));
            }
        }).start();

    }

}
