/*
 * Runs a combined 85-second measurement of pulse wave, blood pressure, heart rate and ECG from a
 * Bluetooth LE device, then stores and uploads the results. A broadcast receiver takes sample
 * packets and results from the BLE service, parses and filters them, and hands them to a Handler
 * that redraws the chart. A one-second Runnable counts down the same Handler: at 45 s left the
 * screen switches to the finger prompt, at 40 s ECG notifications are enabled, and a 40-second
 * CountDownTimer checks every 3 s that ECG packets still arrive. Measurement starts only after a
 * blood-pressure calibration has succeeded, either from an earlier run or from the nested dialog.
 * When the user finishes, a rating dialog's result leads to writing raw text files, database rows,
 * a PDF and uploads, or to offline queueing when there is no network.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.EcgPdfVwAct2;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.MeasureNowActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.constant.OutLineFileEntity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.ECGPDFHelper;
import com.braveto.w22.utils.FontHelper;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HexUtil;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process_ppg;
import com.braveto.w22.view.DemoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared mutable state ties the parts together: the receiver, the Handler, the calibration dialog
 * and the network callbacks all read and write the fields below, and all of them run on the main
 * thread except the stop command sent from onDestroy. Network callbacks arrive through
 * RequestTaskListener with the request codes ECGUPDATA or BPUPDATA.
 */
public class FragmentAllMeasure extends Fragment implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {
    private static final String TAG = FragmentAllMeasure.class.getSimpleName();

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //心电，大数字
    private TextView allmesure_desc2;
    private LinearLayout allmesure_desc3;
    private TextView allmesure_desc1;
    private DemoView dvMeasureAll;// 心电自定义view
    private ImageView ivBpAnimation;// 血压扫描线
    private ImageView ivInProgress;// 测量前
    private LinearLayout llOutProgress;// 测量完成后
    private AnimationDrawable animationDrawable;// 血压扫描动画
    private TextView tvMeasureAllHr;// 心率大数字
    private TextView tvMeasureAllEcg;// 心电大数字
    private TextView tvMeasureAllBp;// 血压大数字
    private TextView tvMeasureAllCountDown;// 倒计时
    private TextView tvOk;// 倒计时完成后的测量成功还是失败提示
    private TextView tvHint;// 数字下面的提示
    private TextView ivMeasureAllRepeat;// 重新开始按钮
    private TextView ivMeasureAllDone;// 完成按钮
    private String upString2 = null;
    /**
     * Blood pressure formatted as "systolic/diastolic", for example "120/80", set by the BP
     * broadcast and stored as the value of the blood-pressure database row.
     */
    private String bpdata = null;
    /**
     * Raw ECG samples, newest packet first. Each later packet inserts five values at index 0, so
     * indices 0 to 4 always hold the latest packet, which the filter reads.
     */
    private ArrayList<Float> ecgDataAllList = new ArrayList<Float>();
    /**
     * Filtered ECG samples that are drawn on the chart and rendered into the PDF, also newest
     * first.
     */
    private ArrayList<Float> ecgDataAllList2 = new ArrayList<Float>();
    /**
     * Raw pulse-wave samples, newest first. Handler message 1 clears this list, which stops pulse
     * redraws once ECG packets arrive.
     */
    private ArrayList<Float> pwdataAllList = new ArrayList<Float>();
    /**
     * Filtered pulse-wave samples that are drawn while raw pulse data is present.
     */
    private ArrayList<Float> pwdataAllList2 = new ArrayList<Float>();
    /**
     * One comma-separated line per ECG packet, newest at index 0. Only index 0 is read, to append
     * it to dataStrArray1.
     */
    private List<String> ecgDataSaveStr = new ArrayList<>();
    private List<String> pwDataSaveStr = new ArrayList<>();
    //判断ecg 和 pw 是否为空
    private CountDownTimer countDownTimer;
    /**
     * Raw text of the latest ECG packet since the last watchdog check. An empty value at check
     * time means no packet arrived in the last 3 s.
     */
    private String checkEcgGraphData = "";
    private RelativeLayout rl_measure_fail_all_use;
    private TextView measure_fail_repeat;

    /**
     * Static, so the value read from the "KEY" argument outlives this fragment instance and is
     * shared by every instance.
     */
    public static String flag_all_measure = "";
    private Data_Process_ppg data_process_ppg;// 脉搏波的一些算法
    private Data_Process data_process_ecg;// 心电一些算法
    /**
     * Static call counter passed to Wave_Show on each pulse packet. It is never reset here, so it
     * keeps counting across repeats and across fragment instances.
     */
    private static int time_ppg = 0;// 脉搏波算法调用次数
    /**
     * Static call counter passed to the ECG Wave_Show, kept across repeats the same way as
     * time_ppg.
     */
    private static int ecg_time = 0;// 心电算法调用次数
    // 保存数据使用
    private String dataStrArray1 = null;// 心电的原始数据
    private String dataStrArray2 = null;// 脉搏的原始数据

    /**
     * Seconds left in the run, decremented once per second by timetask. Handler message 2 checks
     * it against 45, 40 and 0 to switch phases.
     */
    private int recLen = MEASUREMENT_DURATION;// 总共的时间
    /**
     * The 85 seconds split into a 45-second pulse and blood-pressure phase followed by a 40-second
     * ECG phase.
     */
    static final int MEASUREMENT_DURATION = 85;//心电脉搏血压一起测量的时间 45+40
    /**
     * Length of the ECG phase, which matches the 40 s still left when ECG starts, so the watchdog
     * ends together with the countdown.
     */
    static final int ECG_DURATION = 40;// 心电测量时间

    private String bpminData = "";
    private String bpmaxData = "";
    /**
     * Raw two-field hexadecimal string from the BP broadcast. It is set back to null when either
     * value parses to zero or less, which marks the run as failed.
     */
    private String bp = null;// 血压值
    private String hr = null;// 心率值
    /**
     * Holds "Normal" or "Abnormal" after the mapping in the receiver, or the raw code for other
     * values. Any non-null value counts as an ECG result in the success checks.
     */
    private String ecgDataNormal = null;// 心电是否正常
    /**
     * True between the start of a countdown and its end at zero. onDestroy reads it to decide
     * whether to send the stop command.
     */
    private boolean isMeasuring = false;// 是否在测量
    private boolean isActivity = true;// 是否程序在前台
    int USER_ID;// 从share获取的USER_ID
    private boolean isUnregister = false;
    private static final int ECGUPDATA = 100001;// 上传心电数据
    private static final int GOBACKTOMAINACTIVITY = 100002;
    private static final int BPUPDATA = 100003;// 上传脉搏数据

    /**
     * Rating from the star dialog, truncated to an int in onActivityResult and sent as "rating" in
     * every upload.
     */
    private int starFlag = 0;// 星星测评等级

    private DBManager dbManager;
    private Spinner spinnerMeasureBpHigh;
    private Spinner spinnerMeasureBpLow;
    /**
     * Array string chosen in the calibration dialog's high spinner. It must parse as an int when
     * the yes button is pressed.
     */
    private String strHigh = "";
    private String strLow = "";
    /**
     * Spinner index kept as a string and saved to the "cali_high" preference after a successful
     * calibration, so the dialog preselects it next time.
     */
    private String positionHigh = "";
    private String positionLow = "";

    /**
     * Dispatches on the intent action. The five branches match the five actions added by
     * makeGattUpdateIntentFilter, and each branch handles one kind of device data.
     */
    private final BroadcastReceiver Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // 获取脉搏波
            if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW".equals(action)) {
                // The packet holds five 11-character fields at offsets 0, 12, 24, 36 and 48, with
                // a one-character gap between them. Each field goes through parsePwdata.
                String pwData = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
                if (pwData != null) {
                    if (pwdataAllList == null) {
                        pwdataAllList.add(parsePwdata(pwData.substring(48)));
                        pwdataAllList.add(parsePwdata(pwData.substring(36, 47)));
                        pwdataAllList.add(parsePwdata(pwData.substring(24, 35)));
                        pwdataAllList.add(parsePwdata(pwData.substring(12, 23)));
                        pwdataAllList.add(parsePwdata(pwData.substring(0, 11)));
                        float p1 = pwdataAllList.get(0);
                        float p2 = pwdataAllList.get(1);
                        float p3 = pwdataAllList.get(2);
                        float p4 = pwdataAllList.get(3);
                        float p5 = pwdataAllList.get(4);

                        String strP1 = String.valueOf((int) p1);
                        String strP2 = String.valueOf((int) p2);
                        String strP3 = String.valueOf((int) p3);
                        String strP4 = String.valueOf((int) p4);
                        String strP5 = String.valueOf((int) p5);

                        pwDataSaveStr.add(0, strP1 + "," + strP2 + "," + strP3 + "," + strP4 + "," + strP5 + ",");
                    } else {
                        Log.i(TAG, parseEcgdata(pwData.substring(0, 11)) + " " + parseEcgdata(pwData.substring(12, 23)) + " " + parseEcgdata(pwData.substring(24, 35)) + " " + parseEcgdata(pwData.substring(36, 47)) + " " + parseEcgdata(pwData.substring(48)));
                        // Inserting fields 0 to 4 each at index 0 leaves the list as field4,
                        // field3, field2, field1, field0 followed by older data. The filter below
                        // therefore reads the newest packet in reversed order.
                        pwdataAllList.add(0, parsePwdata(pwData.substring(0, 11)));
                        pwdataAllList.add(0, parsePwdata(pwData.substring(12, 23)));
                        pwdataAllList.add(0, parsePwdata(pwData.substring(24, 35)));
                        pwdataAllList.add(0, parsePwdata(pwData.substring(36, 47)));
                        pwdataAllList.add(0, parsePwdata(pwData.substring(48)));
                        // 脉搏波算法
                        listToAlgOfPPG();
                        // p1 to p5 are list indices 0 to 4, that is fields 4 to 0. Joining them as
                        // p5 to p1 writes the saved line back in packet order, for example
                        // "10,20,30,40,50," for fields 10 to 50.
                        float p1 = pwdataAllList.get(0);
                        float p2 = pwdataAllList.get(1);
                        float p3 = pwdataAllList.get(2);
                        float p4 = pwdataAllList.get(3);
                        float p5 = pwdataAllList.get(4);

                        String strP1 = String.valueOf((int) p1);
                        String strP2 = String.valueOf((int) p2);
                        String strP3 = String.valueOf((int) p3);
                        String strP4 = String.valueOf((int) p4);
                        String strP5 = String.valueOf((int) p5);
                        pwDataSaveStr.add(0, strP5 + "," + strP4 + "," + strP3 + "," + strP2 + "," + strP1 + ",");
                    }
                    // Appends only the newest line, so dataStrArray2 ends up as all pulse lines in
                    // arrival order. A null start is treated as an empty string.
                    if (pwDataSaveStr.size() != 0) {
                        dataStrArray2 = (dataStrArray2 == null ? "" : dataStrArray2) + pwDataSaveStr.get(0);
                    }
                    // Message 3 redraws the filtered pulse list on the chart.
                    mhandler.sendEmptyMessage(3);
                }
            }
            // 获取心率值
            else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR".equals(action)) {
                // The heart rate string is shown as sent. Any non-null value counts toward a
                // successful measurement.
                hr = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
                Log.d(TAG, "测试hr = " + hr);
                if (hr != null) {
                    tvMeasureAllHr.setText(hr);
                }
            }
            // 获取心电测量结果
            else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG".equals(action)) {
                // Classifications arriving while more than 60 s remain are dropped. From 60 s
                // down, the latest one overwrites ecgDataNormal.
                if (recLen > 60) {
                    return;
                }
                ecgDataNormal = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG");
                Log.i(TAG, "ecgDataNormal = " + ecgDataNormal);
                if (ecgDataNormal != null) {
                    // Code "00" maps to Normal and "01" to Abnormal. Any other code stays as the
                    // raw string, and the big number is then left unchanged.
                    if (ecgDataNormal.equals("00")) {
                        ecgDataNormal = "Normal";
                        tvMeasureAllEcg.setText(ecgDataNormal);
                    } else if (ecgDataNormal.equals("01")) {
                        ecgDataNormal = "Abnormal";
                        tvMeasureAllEcg.setText(ecgDataNormal);
                    }
                }
            }
            // 获取心电原始数据
            else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA".equals(action)) {
                String ecgAllData = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA");
                // Marks that a packet arrived, for checkEcgEmpty. A null extra also lands here and
                // then fails the next check.
                checkEcgGraphData = ecgAllData;
                float e1;
                if (ecgAllData != null) {
                    // The first packet is stored in the same newest-first order as later ones, but
                    // it is neither filtered nor turned into a save line. Filtering starts with
                    // the second packet.
                    if (ecgDataAllList.size() == 0) {
                        ecgDataAllList.add(parseEcgdata(ecgAllData.substring(48)));
                        ecgDataAllList.add(parseEcgdata(ecgAllData.substring(36, 47)));
                        ecgDataAllList.add(parseEcgdata(ecgAllData.substring(24, 35)));
                        ecgDataAllList.add(parseEcgdata(ecgAllData.substring(12, 23)));
                        ecgDataAllList.add(parseEcgdata(ecgAllData.substring(0, 11)));
                    } else {
                        Log.d(TAG, "" + parseEcgdata(ecgAllData.substring(0, 11)));
                        // Same index-0 insertion as the pulse branch, so indices 0 to 4 hold
                        // fields 4 to 0, and str5 to str1 rebuild the packet order in the saved
                        // line.
                        ecgDataAllList.add(0, parseEcgdata(ecgAllData.substring(0, 11)));
                        ecgDataAllList.add(0, parseEcgdata(ecgAllData.substring(12, 23)));
                        ecgDataAllList.add(0, parseEcgdata(ecgAllData.substring(24, 35)));
                        ecgDataAllList.add(0, parseEcgdata(ecgAllData.substring(36, 47)));
                        ecgDataAllList.add(0, parseEcgdata(ecgAllData.substring(48)));
                        // 心电算法
                        listToEcgAlg2();
                        e1 = ecgDataAllList.get(0);
                        float e2 = ecgDataAllList.get(1);
                        float e3 = ecgDataAllList.get(2);
                        float e4 = ecgDataAllList.get(3);
                        float e5 = ecgDataAllList.get(4);

                        String str1 = String.valueOf((int) e1);
                        String str2 = String.valueOf((int) e2);
                        String str3 = String.valueOf((int) e3);
                        String str4 = String.valueOf((int) e4);
                        String str5 = String.valueOf((int) e5);
                        ecgDataSaveStr.add(0, str5 + "," + str4 + "," + str3 + "," + str2 + "," + str1 + ",");
                    }
                    if (ecgDataSaveStr.size() != 0) {
                        dataStrArray1 = (dataStrArray1 == null ? "" : dataStrArray1) + ecgDataSaveStr.get(0);
                    }
                    // Message 1 clears the raw pulse list and draws the filtered ECG list.
                    mhandler.sendEmptyMessage(1);
                }
            }
            // 获取血压测量结果
            else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP".equals(action)) {
                bp = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
                Log.d(TAG, "测试bp = " + bp);
                if (bp != null) {
                    // The first two characters are the systolic value in hex and everything from
                    // index 3 on is the diastolic. For example "78 50" gives 0x78 = 120 and 0x50 =
                    // 80, shown as "120/80".
                    int bph = Integer.valueOf(bp.substring(0, 2), 16);
                    int bpl = Integer.valueOf(bp.substring(3), 16);
                    if (bph > 0 && bpl > 0) {
                        tvMeasureAllBp.setText(bph + "" + "/" + bpl);
                        bpdata = bph + "" + "/" + bpl;
                        Log.i(TAG, "测试bp = " + bp);
                    } else {
                        bp = null;
                    }
                }
            }
        }
    };

    /**
     * Built in initHandler. It serves the one-second countdown, chart redraws and the return to
     * the home screen.
     */
    private MyHandler mhandler;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).updateMeasurementTitle(getString(R.string.plugin_hc_title_text));
        // View setup and Handler creation must happen before onViewCreated, because
        // initMeasureStatus and the receiver use both.
        View v = inflater.inflate(R.layout.main_buttom_all_fragment_night, container, false);
        dbManager = new DBManager(getActivity());
        Bundle bundle = this.getArguments();//从里获取标记
        if (bundle != null) {
            // A missing "KEY" argument is stored as an empty string, so later reads never see null
            // from here.
            flag_all_measure = bundle.getString("KEY");
            if (flag_all_measure == null) flag_all_measure = "";
        }
        GlobalData.isMainFragment = false;
        // New filter objects per fragment. The ECG one is replaced again on a failure repeat to
        // start its filtering afresh.
        data_process_ppg = new Data_Process_ppg();// 脉搏算法
        data_process_ecg = new Data_Process();
        intiView(v);
        initHandler();
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(0x2);

        // Runs for ECG_DURATION seconds and ticks every 3 s. Ticks whose remaining whole seconds
        // equal 39 are skipped, so the first check normally comes about 3 s after start, once
        // packets have had time to arrive.
        countDownTimer = new CountDownTimer(ECG_DURATION * 1000, 3000) {
            @Override
            public void onTick(long l) {
                if (l / 1000 != ECG_DURATION - 1) {
                    checkEcgEmpty();
                }

            }

            @Override
            public void onFinish() {
            }
        };
        return v;
    }
    /**
     * Requires at least one ECG packet between consecutive ticks. With none, it shows the failure
     * overlay and stops further checks. Otherwise it clears the marker so the next tick needs a
     * fresh packet.
     */
    private void checkEcgEmpty() {
        if (checkEcgGraphData.equals("")) {
            rl_measure_fail_all_use.setVisibility(View.VISIBLE);
            countDownTimer.cancel();
        } else {
            checkEcgGraphData = "";
        }

    }


    // 窗口初始化
    public void intiView(View v) {

        // The failure overlay shares its repeat handler with onClick's measure_fail_repeat case,
        // which resets all buffers before starting again.
        rl_measure_fail_all_use = (RelativeLayout) v.findViewById(R.id.rl_measure_fail_all_use);
        measure_fail_repeat = (TextView) v.findViewById(R.id.measure_fail_repeat);
        measure_fail_repeat.setOnClickListener(this);
        allmesure_desc3 = (LinearLayout) v.findViewById(R.id.allmesure_desc3);
        allmesure_desc2 = (TextView) v.findViewById(R.id.allmesure_desc2);
        allmesure_desc1 = (TextView) v.findViewById(R.id.allmesure_desc1);
        ivMeasureAllRepeat = (TextView) v.findViewById(R.id.iv_measureall_repeat);// 刷新
        ivMeasureAllDone = (TextView) v.findViewById(R.id.iv_measureall_done);// 完成
        tvMeasureAllHr = (TextView) v.findViewById(R.id.tv_mainall_hr_show);// 心率大数字
        tvMeasureAllEcg = (TextView) v.findViewById(R.id.tv_mainall_ecg_show);// 心电大数字
        tvMeasureAllBp = (TextView) v.findViewById(R.id.tv_mainall_bp_show);// 血压大数字
        tvMeasureAllCountDown = (TextView) v.findViewById(R.id.tv_measureall_count_down);// 倒计时
        ivBpAnimation = (ImageView) v.findViewById(R.id.iv_measureall_lineanim);// 血压扫描线
        dvMeasureAll = (DemoView) v.findViewById(R.id.dv_measureall);// 心电图表
        // The chart grid must be set before any setData call from the Handler.
        dvMeasureAll.setGridSize(6, 6, 40, 50);// 设置网格大小
        // The scan-line image's drawable must be an AnimationDrawable, or this cast throws when
        // the view is created.
        animationDrawable = (AnimationDrawable) ivBpAnimation.getDrawable();
        ivInProgress = (ImageView) v.findViewById(R.id.iv_in_progress);//测量前
        llOutProgress = (LinearLayout) v.findViewById(R.id.ll_out_progress);//测量后
        tvOk = (TextView) v.findViewById(R.id.tv_ok);
        tvHint = (TextView) v.findViewById(R.id.tv_xxx);//数字下面得提示
        viewPdf = (AppCompatButton) v.findViewById(R.id.view_pdf);

        ivMeasureAllDone.setOnClickListener(this);// 完成
        ivMeasureAllRepeat.setOnClickListener(this);// 刷新
        viewPdf.setOnClickListener(this);// 查看PDF
    }

    /**
     * Message 1 redraws ECG, message 2 is the one-second countdown step, message 3 redraws pulse,
     * and GOBACKTOMAINACTIVITY swaps in the main content fragment. Other codes match no case.
     */
    private void initHandler() {
        // 更新图表
        mhandler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (pwdataAllList.size() != 0) {
                            pwdataAllList.clear();
                        }
                        dvMeasureAll.setData(ecgDataAllList2, 600);
                        break;
                    case 2:
                        // Pads single digits, so 7 seconds shows as 07' and 12 seconds as 12'.
                        tvMeasureAllCountDown.setText((recLen >= 10 ? recLen : ("0" + recLen)) + "'");
                        // At zero the run ends. The animation stops, the result panel replaces the
                        // progress views, and two notification characteristics are switched off.
                        // No new tick is posted in this branch, so the countdown stops.
                        if (recLen <= 0) { // 时间到
                            animationDrawable.stop(); // 停止动画
                            isMeasuring = false; // 没有测量中
                            ivInProgress.setVisibility(View.INVISIBLE);
                            llOutProgress.setVisibility(View.VISIBLE);
                            tvMeasureAllCountDown.setVisibility(View.INVISIBLE);
                            tvOk.setVisibility(View.VISIBLE);
                            if (getActivity() != null) {
                                Resources resource = getActivity().getResources();
                                // Success needs all three of blood pressure, heart rate and ECG
                                // classification. A missing value shows the failed text and the
                                // repeat overlay.
                                if (bp != null && hr != null && ecgDataNormal != null) {
                                    tvOk.setText(resource.getString(R.string.str_measurementok));
                                    tvOk.setTextSize(50);
                                    tvOk.setTextColor(resource.getColor(R.color.time_color_ok));
                                } else {
                                    tvOk.setText(resource.getString(R.string.str_failed));
                                    tvOk.setTextSize(50);
                                    tvOk.setTextColor(resource.getColor(R.color.time_color));
                                    rl_measure_fail_all_use.setVisibility(View.VISIBLE);
                                }
                            }
                            allmesure_desc2.setVisibility(View.INVISIBLE);
                            allmesure_desc3.setVisibility(View.INVISIBLE);
                            allmesure_desc1.setVisibility(View.INVISIBLE);
                            tvHint.setVisibility(View.VISIBLE);
                            ivMeasureAllDone.setVisibility(View.VISIBLE);
                            ivMeasureAllRepeat.setVisibility(View.VISIBLE);
                            LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0004-facebeadaaaa", false);
                            LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
                        } else {
                            // At 45 s left, the pulse and blood-pressure phase ends. The prompt
                            // switches to the finger image and the chart is cleared for ECG.
                            if (recLen == MEASUREMENT_DURATION - 40) {//45
                                Log.d("ZABQQ", "》》》》》》");
                                UIToastUtil.setToast(getActivity(), getString(R.string.measure_all_toast_middle));
                                ivInProgress.setImageResource(R.drawable.finger);
                                dvMeasureAll.setData(null, 0);// 去掉原先数据
                            }
                            // At 40 s left, ECG starts. One characteristic's notifications are
                            // turned off, and getEcg starts the watchdog and enables the two ECG
                            // characteristics.
                            if (recLen == MEASUREMENT_DURATION - 45) {//40
                                Log.d("ZABQQ", "》》60》》》");
                                dvMeasureAll.setVisibility(View.VISIBLE);
                                LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0005-facebeadaaaa", false);
                                getEcg();
                            }
                            // Removing before posting keeps a single pending tick. Without it, two
                            // queued runnables would make the countdown run twice as fast.
                            mhandler.removeCallbacks(timetask);
                            mhandler.postDelayed(timetask, 1000);
                        }
                        // The pulse chart is only redrawn while raw pulse data remains. Once ECG
                        // packets arrive, message 1 clears that list and the ECG drawing takes
                        // over.
                        if (pwdataAllList.size() != 0 && pwdataAllList != null) {
                            dvMeasureAll.setData(pwdataAllList2, 600);
                        }
                        break;
                    case 3:
                        if (pwdataAllList.size() != 0 && pwdataAllList != null) {
                            dvMeasureAll.setData(pwdataAllList2, 600);
                        }
                        break;
                    case GOBACKTOMAINACTIVITY:// 这边直接回到主页
                        MainActivity.isALLINONE = false;
                        // Sent from onRequestFinish while MainActivity.isALLINONE is true.
                        MainContentFragment fragment = new MainContentFragment();
                        switchFragment(fragment, "", true);
                        break;
                }
            }
        };
    }

    // 根据固件版本检查数据范围
    private boolean judgmentAorB(float data) {
        // Reads the stored firmware version. Only versions above 2026 get the range test, and
        // every other version accepts any value.
        String hwVersion = PrefUtils.getString(getActivity(), "version_firmware", "");
        if (hwVersion != null) {
            if (Integer.parseInt(hwVersion) > 2026) {
                // Scales the raw value and accepts results strictly between 0 and 1200. For
                // example 3000 gives (3000+5000)/8 = 1000, which passes, while -5000 gives 0,
                // which fails.
                float measurement = (data + 5000) / 8;
                if (measurement < 1200 && measurement > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private void initData() {
        initMeasureStatus();
    }

    /**
     * Starts the watchdog even without a connection, so an offline device fails the run after
     * about 3 s. The notifications are only enabled when the empty write succeeds.
     */
    private void getEcg() {
        countDownTimer.start();
        if (GlobalData.status_Connected) {
            if (LinkBleDevice.getInstance(getActivity()).setDataWriteRXCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", new byte[]{})) {
                LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0004-facebeadaaaa", true);
                LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", true);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A saved calibration starts at once. Otherwise the calibration dialog must succeed first,
        // and its yes button calls initialiseMeasurement.
        if (PrefUtils.getBoolean(MyApplication.getInstance(), "calibration_set", false)) {
            initialiseMeasurement();
        } else {
            if (isMeasuring) {
                WriteToDevice.stopMeasuring(getActivity());
                isMeasuring = false;
            }
            // The dialog gets a direct reference to this fragment through setParent and writes its
            // spinner fields and selections back into it.
            bpdialog = new BPDialogFragment();
            bpdialog.setParent(this);
            bpdialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    private void initialiseMeasurement() {
        // The receiver must be registered before the countdown starts, or early packets are lost.
        // onDestroy unregisters only while calibration_set is true, and that flag is true on both
        // paths that reach here.
        getActivity().registerReceiver(Receiver, makeGattUpdateIntentFilter());
        initData();
    }

    // 启动测量前初始化
    private void initMeasureStatus() {
        // Resets the screen to its in-progress state, sets recLen to 85 and schedules the first
        // tick one second out. The BP and HR text is reset to dashes, but the ECG text is not.
        ivInProgress.setVisibility(View.VISIBLE);//测量前显示可以测量
        llOutProgress.setVisibility(View.INVISIBLE);//测量完成后得显示得一堆东西
        tvOk.setVisibility(View.INVISIBLE);
        tvMeasureAllCountDown.setVisibility(View.VISIBLE);
        allmesure_desc2.setVisibility(View.VISIBLE);
        allmesure_desc3.setVisibility(View.VISIBLE);
        allmesure_desc1.setVisibility(View.VISIBLE);
        tvHint.setVisibility(View.INVISIBLE);
        ivMeasureAllDone.setVisibility(View.INVISIBLE);
        ivMeasureAllRepeat.setVisibility(View.INVISIBLE);
        tvMeasureAllHr.setText("--");
        tvMeasureAllBp.setText("--/--");
        animationDrawable.start();
        isMeasuring = true;
        recLen = MEASUREMENT_DURATION;
        mhandler.removeCallbacks(timetask);
        mhandler.postDelayed(timetask, 1000);
    }

    // 系统计时器
    private Runnable timetask = new Runnable() {
        @Override
        public void run() {
            recLen--;
            mhandler.sendEmptyMessage(2);
        }
    };

    // 发送开始测量命令
    private void getPulseWare() {
        // A positive return from the device write means the measurement command was accepted.
        // Otherwise a toast is shown and no countdown starts.
        int ret = WriteToDevice.measurePW(getActivity());
        if (ret > 0) {
            // Dropping the cached PDF makes the next PDF view render the new recording instead of
            // reopening the old file.
            tempFile = null;
            ivInProgress.setVisibility(View.VISIBLE);//测量前显示可以测量
            llOutProgress.setVisibility(View.INVISIBLE);//测量完成后得显示得一堆东西
            tvOk.setVisibility(View.INVISIBLE);
            tvMeasureAllCountDown.setVisibility(View.VISIBLE);
            allmesure_desc2.setVisibility(View.VISIBLE);
            allmesure_desc3.setVisibility(View.VISIBLE);
            allmesure_desc1.setVisibility(View.VISIBLE);
            tvHint.setVisibility(View.INVISIBLE);
            ivMeasureAllDone.setVisibility(View.INVISIBLE);
            ivMeasureAllRepeat.setVisibility(View.INVISIBLE);
            tvMeasureAllHr.setText("--");
            tvMeasureAllBp.setText("--/--");
            animationDrawable.start();
            isMeasuring = true;
            recLen = MEASUREMENT_DURATION;
            mhandler.removeCallbacks(timetask);
            mhandler.postDelayed(timetask, 1000);
        } else {
            UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_measurementfailed));
        }
    }

    // 解析脉搏波数据
    protected float parsePwdata(String s) {
        String string = s.substring(9, 11) + s.substring(6, 8) + s.substring(3, 5) + s.substring(0, 2);
        byte[] pwData = HexUtil.hexStringToBytes(string);
        Log.d("sqs", "PPG+bytesToString:  " + HexUtil.bytesToHexString(pwData));
        int pwvalue = HexUtil.getInt(pwData, false, 4);
        Log.d("sqs", "PPG+bytesToInt" + pwvalue);
        return pwvalue;
    }

    // 解析心电数据
    protected float parseEcgdata(String dataStr2) {
        // Reverses the four hex bytes the same way and keeps the low 32 bits of the value. So "10
        // 00 00 00" becomes 16, and "FF FF FF FF" becomes -1 through the int overflow.
        String s = dataStr2.substring(9, 11) + dataStr2.substring(6, 8) + dataStr2.substring(3, 5) + dataStr2.substring(0, 2);
        BigInteger big = new BigInteger(String.valueOf(s), 16);
        return (float) big.intValue();
    }

    // 蓝牙广播管理器
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
        return intentFilter;
    }

    // 存储并上传测量数据
    protected void updataTheMeasure(long result, String type) {
        Log.i(TAG, "dataresult = " + result);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long timeMillis = System.currentTimeMillis();
        String format = sdf.format(new Date(timeMillis));
        Log.i(TAG, "allin --》time = " + format);
        String userIDStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("", "userIdStr = " + userIDStr);
        if (!userIDStr.equals("")) {
            // The saved user id must be numeric for this parse to succeed.
            USER_ID = Integer.parseInt(userIDStr);
            String hr_value = getResources().getString(R.string.str_Measurehr);
            String bp_value = getResources().getString(R.string.str_Measureblood);
            String ecg_value = getResources().getString(R.string.str_Measureecg);

            // 存到数据库
            String[] localAndGlobalLatLng = GetLatAndLng.getLatAndLngFromSp(getActivity());
            Person persons;
            if (type.equals(hr_value)) {
                ArrayList<Person> pws = new ArrayList<Person>();
                persons = new Person(USER_ID, format, type, hr, PrefUtils.getString(getActivity(), "Target", ""));
                pws.add(persons);
                dbManager.add(pws);

                // One record: time in seconds, label, value, rating, device id, location and
                // extra. It is wrapped in a one-element JSON array as the "data" parameter.
                Map<String, Object> sportHealthMap = new HashMap<>();
                sportHealthMap.put("time", timeMillis / 1000);//秒
                sportHealthMap.put("cmd", hr_value);// 心率
                sportHealthMap.put("value", hr);
                sportHealthMap.put("rating", String.valueOf(starFlag));
                sportHealthMap.put("mac", PrefUtils.getString(getActivity(), "Target", ""));
                sportHealthMap.put("latitude", localAndGlobalLatLng[0]);
                sportHealthMap.put("longitude", localAndGlobalLatLng[1]);
                sportHealthMap.put("extra", AppUtil.getManualExtra(getActivity()));
                ArrayList<Map<String, Object>> sportHealthList = new ArrayList<>();
                sportHealthList.add(sportHealthMap);
                JSONArray sportHealthJsonArray = new JSONArray(sportHealthList);
                String sportHealthJson = sportHealthJsonArray.toString();
                // The "php" comparison is always true, so the key is "userId" and the PHP endpoint
                // is used. The same holds in each upload method below.
                String[] keys = new String[]{"php".equals("php") ? "userId" : "userID", "data", "extra"};
                String userId = UserInformationUtils.getUserIDLocal(getActivity());
                Map<String, String> map = NetWorkAccessTools.getParameterMap(keys, userId, sportHealthJson, AppUtil.getManualExtra(getActivity()));
                if (MyApplication.getInstance().isConnected()) {
                    HttpTask httpTask = new PHPHttpTask(getActivity(), "php".equals("php") ? HttpUtil.getPHPUrlWithAction("") : HttpUtil.getURLWithActionNameWrite("bleOffData.do"), new HttpTask.IHTTP() {
                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onResults(HttpServerResponse httpServerResponse) {

                        }
                    });
                    httpTask.add(map);
                    httpTask.exec();
                } else {
                    ArrayList<OutLineFileEntity> list = new ArrayList<>();
                    OutLineFileEntity outLineFileEntity = new OutLineFileEntity(map, null, null, ("php".equals("php") ? HttpUtil.getPHPUrlWithAction("") : HttpUtil.getURLWithActionNameWrite("bleOffData.do")));
                    list.add(outLineFileEntity);
                    LoadDataReceiver.updateOfflineFileDataJson(getActivity(), list);
                }
            } else if (type.equals(bp_value)) {
                ArrayList<Person> pws = new ArrayList<Person>();
                persons = new Person(USER_ID, format, type, bpdata, PrefUtils.getString(getActivity(), "Target", ""));
                pws.add(persons);
                dbManager.add(pws);
                // Uploads the pulse text file recorded by savePWData2File1 together with the
                // blood-pressure value.
                pwdFileUp2Server(format, type, bpdata, String.valueOf(pwdFile), timeMillis);
            } else if (type.equals(ecg_value)) {
                ArrayList<Person> pws = new ArrayList<Person>();
                persons = new Person(USER_ID, format, type, ecgDataNormal, PrefUtils.getString(getActivity(), "Target", ""));
                pws.add(persons);
                dbManager.add(pws);
                Log.i(TAG, "persons = " + persons.toString());
                String EcgFileStr = String.valueOf(ecgFile);
                // createPdf must run first, because it sets tempFile, whose path the next line
                // passes as the PDF attachment.
                createPdf();
                ecgFileUp2Server(format, type, "" + ecgDataNormal, EcgFileStr, tempFile.getAbsolutePath(), timeMillis);
            }
        } else {
            Log.e("", "USER_ID =上传数据失败 ");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read by the progress dialog helpers, which do nothing unless this is true.
        isActivity = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending tick is removed so that no message 2 reaches views of a destroyed fragment.
        animationDrawable.stop();
        mhandler.removeCallbacks(timetask);
        // The flag is captured before being cleared, so the background thread still knows whether
        // to send the stop command without blocking the main thread.
        final boolean wasMeasuring = isMeasuring;
        new Thread(new Runnable() { // 不阻塞
            @Override
            public void run() {
                if (wasMeasuring) WriteToDevice.stopMeasuring(getActivity());
            }
        }).start();
        isMeasuring = false;
        if (PrefUtils.getBoolean(MyApplication.getInstance(), "calibration_set", false)) {
            // Unregisters under the same flag that guards registration in onViewCreated. The
            // dialog sets the flag before registering, so both paths match.
            getActivity().unregisterReceiver(Receiver);
        }
        // Turns off all three notification characteristics that getEcg and the countdown enable.
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0004-facebeadaaaa", false);
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0005-facebeadaaaa", false);
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(0x1);
        // Stops the ECG watchdog so that no later tick touches the overlay of a destroyed view.
        countDownTimer.cancel();

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 10001 is the target request code given to the rating dialog in onClick. Any other code
        // is ignored here.
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                // The rating is sent as a float and truncated, so 3.5 becomes 3.
                starFlag = (int) data.getFloatExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
                Log.d("sqs", "starFlag 星星" + starFlag);
            }
            if (ecgDataAllList != null && pwDataSaveStr != null) {
                Log.i("开始ecg存入数据-------------", "" + ecgDataAllList);
                // run() is called directly, so both files are written on this thread and ecgFile
                // and pwdFile are set before updataTheMeasure reads them below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveEcgData2File1(ecgDataAllList);
                        savePWData2File1(pwdataAllList);
                        mhandler.sendEmptyMessage(1001);
                    }
                }).run(); // the files are uploaded just below
            } else {
                Log.i("ecg无数据-------------", "" + ecgDataAllList);
            }
            // Data is saved only when all three results exist. The ECG row is written only for
            // Normal or Abnormal, and the numeric arguments 10 and 1 are only logged.
            if (hr != null && ecgDataNormal != null && bp != null) {
                if (hr != null) {// 存储心率数据
                    String hrName = getResources().getString(R.string.str_Measurehr);
                    updataTheMeasure(Long.valueOf(hr), hrName);
                    Log.i(TAG, "hr = " + hr);
                }
                Log.i(TAG, "ecgDataNormal = " + ecgDataNormal);
                if (ecgDataNormal != null) {// 存储心电数据
                    String ecgName = getResources().getString(R.string.str_Measureecg);
                    if (ecgDataNormal.equals("Normal")) {
                        updataTheMeasure(10, ecgName);
                    } else if (ecgDataNormal.equals("Abnormal")) {
                        updataTheMeasure(10, ecgName);
                    }
                }
                if (bp != null) {// 存储血压数据
                    String bpName = getResources().getString(R.string.str_Measureblood);
                    updataTheMeasure(1, bpName);
                    Log.i(TAG, "测试bp = " + bp);
                }
            }

            // Either way the flow returns to the main content fragment. A cancelled rating also
            // passes GUARDIAN_FLAG_CANCEL1 as true.
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    MainActivity.isALLINONE = false;
                    GlobalData.isMain = true;
                    NewMainContentFramgment newMainContentFramgment = new NewMainContentFramgment();
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
                    newMainContentFramgment.setArguments(mBundle);
                    switchFragment(newMainContentFramgment, "", true);
                    break;
                default:
                    MainActivity.isALLINONE = false;
                    GlobalData.isMain = true;
                    switchFragment(new NewMainContentFramgment(), "", true);
                    break;
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_measureall_done:
                // With complete results, the rating dialog opens and its answer returns through
                // onActivityResult, which saves and uploads. Without them, the flow goes straight
                // home and saves nothing.
                if (hr != null && ecgDataNormal != null && bp != null) {
                    DialogFragment smartToolsFragment = new RateStarDialogFragment();
                    smartToolsFragment.setTargetFragment(this, 10001);
                    smartToolsFragment.show(getActivity().getSupportFragmentManager(), "");
                } else {//点击完成，但是没有数据，就跳转到首页
                    GlobalData.isMain = true;
                    MainActivity.isALLINONE = false;
                    switchFragment(new NewMainContentFramgment(), "", true);
                }
                break;
            case R.id.iv_measureall_repeat: {
                // New lists are created instead of clearing the old ones, so GlobalData.ecgList,
                // which was set by an earlier PDF view, keeps pointing at the previous recording.
                ecgDataAllList = new ArrayList<Float>();
                ecgDataAllList2 = new ArrayList<Float>();
                pwdataAllList = new ArrayList<Float>();
                pwdataAllList2 = new ArrayList<Float>();
                ecgDataSaveStr = new ArrayList<>();
                pwDataSaveStr = new ArrayList<>();
                dataStrArray1 = null;
                dataStrArray2 = null;
                ecgDataNormal = null;
                bp = null;
                hr = null;
                tvMeasureAllEcg.setText(getString(R.string.measure_none));
                ivInProgress.setImageResource(R.drawable.xiaoshou);
                // A repeat only restarts when the device is connected. recLen is set here and
                // again inside getPulseWare.
                if (GlobalData.status_Connected) {
                    recLen = MEASUREMENT_DURATION;
                    getPulseWare();
                }
            }
            break;
            case R.id.measure_fail_repeat: {
                ecgDataAllList = new ArrayList<Float>();
                ecgDataAllList2 = new ArrayList<Float>();
                pwdataAllList = new ArrayList<Float>();
                pwdataAllList2 = new ArrayList<Float>();
                ecgDataSaveStr = new ArrayList<>();
                pwDataSaveStr = new ArrayList<>();
                dataStrArray1 = null;
                dataStrArray2 = null;
                // Unlike the done-screen repeat, this path also replaces the ECG filter object and
                // hides the failure overlay. The pulse filter object and the static counters are
                // kept.
                data_process_ecg = new Data_Process();
                rl_measure_fail_all_use.setVisibility(View.GONE);
                ecgDataNormal = null;
                bp = null;
                hr = null;
                tvMeasureAllEcg.setText(getString(R.string.measure_none));
                ivInProgress.setImageResource(R.drawable.xiaoshou);
                if (GlobalData.status_Connected) {
                    recLen = MEASUREMENT_DURATION;
                    getPulseWare();
                }
            }
            break;
            case R.id.view_pdf: {
                // Builds the header from whichever profile fields are non-null. Height and weight
                // are followed directly by their units.
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = new Date();
                UserInformationUtils.UserInfo userInfo = UserInformationUtils.getUserInfoFromSP(getActivity());
                if (userInfo.getName() != null) {
                    sb.append("Name:" + userInfo.getName());
                    sb.append(" ");
                }
                if (userInfo.getGender() != null) {
                    sb.append("Sex:" + userInfo.getGender());
                    sb.append(" ");
                }
                if (userInfo.getHeight() != null) {
                    sb.append("Height: " + userInfo.getHeight());
                    sb.append("");
                    sb.append(userInfo.getUmHeight());
                    sb.append(" ");
                }
                if (userInfo.getWeight() != null) {
                    sb.append("Weight: " + userInfo.getWeight());
                    sb.append("");
                    sb.append(userInfo.getUmWeight());
                    sb.append(" ");
                }
                GlobalData.pdfDate = "";
                GlobalData.userInfo = sb.toString();
                // The date uses the 12-hour "hh" pattern, so afternoon times print without a
                // marker.
                GlobalData.pdfDate = "Gain:" + 10 + "mm/mV" + " Walking speed:" + 25 + "mm/s" + " Date: " + DateFormat.format("yyyy-MM-dd hh:mm:ss", date).toString();
                GlobalData.ecgList = ecgDataAllList2;
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmmss");
                File cacheDir = getActivity().getCacheDir();
                // Reuses the cached file while it is set, so repeated taps open the same PDF.
                // Otherwise a new name is built, for example ecggraph + ddMMyyyyHHmmss + .pdf in
                // the cache directory.
                tempFile = tempFile == null ? new File(cacheDir.getAbsolutePath() + File.separator + "ecggraph" + format.format(cal.getTime()) + ".pdf") : tempFile;
                // The file is rendered only when it does not exist yet, so a cached PDF is never
                // redrawn with newer samples.
                if (!tempFile.exists()) {
                    ECGPDFHelper.createPdf(System.currentTimeMillis(), sb.toString(), tempFile, ecgDataAllList2.toArray(new Float[0]));
                }
                Intent intent = new Intent(getActivity(), EcgPdfVwAct2.class);
                intent.putExtra("path", tempFile.getAbsolutePath());
                startActivity(intent);
            }
            break;
        }
    }

    /*
     * 切换碎片 Fragment 的切换
     */
    private void switchFragment(Fragment toFragment, String tag, Boolean addToStack) {
        // Does nothing once the fragment is detached, or when hosted by any activity other than
        // MainActivity.
        if (getActivity() == null) return;
        if (getActivity() instanceof MainActivity) {// 主界面的切换选项
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchConent(toFragment, addToStack);
        }
    }

    // 脉搏波数据存储到 PWData/pw<时间>.txt
    private void savePWData2File1(ArrayList<Float> data) {
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        FileOutputStream fos = null;
        try {
            // With no pulse lines recorded, no file is created and pwdFile keeps its previous
            // value.
            if (dataStrArray2 != null) {
                String pw_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PWData";
                File folder = new File(pw_path);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(pw_path, "pw" + dateTime + ".txt");
                fos = new FileOutputStream(file);
                byte[] bytes = dataStrArray2.getBytes();
                fos.write(bytes);
                pwdFile = file;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 心电数据存储到 ECGData/a<时间>.txt
    private void saveEcgData2File1(ArrayList<Float> data) {
        Log.i("存入ecg数据时完成-1", "");
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        FileOutputStream fos = null;
        try {
            if (dataStrArray1 != null) {
                String ecg_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ECGData";
                File folder = new File(ecg_path);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(ecg_path, "a" + dateTime + ".txt");
                fos = new FileOutputStream(file);
                byte[] bytes = dataStrArray1.getBytes();
                fos.write(bytes);
                ecgFile = file;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ProgressDialog progressDialog = null;

    /**
     * Shows a non-cancellable saving dialog only while isActivity is true and the fragment is
     * attached.
     */
    private void showProgressDialog() {
        if (isActivity) {
            if (getActivity() != null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("Saving Datas");
                progressDialog.setMessage("Saving...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    /**
     * Dismisses only under the same conditions as showProgressDialog and only when a dialog was
     * created.
     */
    private void dismissProgressDialog() {
        if (isActivity) {
            if (getActivity() != null) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Sends one ECG record with two file parts, the raw text under "ecgVedio" and the PDF under
     * "ecgPDF", and results come back to this fragment as ECGUPDATA. Offline, both paths and part
     * names are queued for a later send.
     */
    private void ecgFileUp2Server(String measureDate, String measureType, String measureData, String EcgFileStr, String string, long timeMillis) {

        String[] localAndGlobalLatLng = GetLatAndLng.getLatAndLngFromSp(getActivity());

        Map<String, Object> sportHealthMap = new HashMap<>();
        sportHealthMap.put("time", timeMillis / 1000);//秒
        sportHealthMap.put("cmd", measureType);
        sportHealthMap.put("value", measureData);
        sportHealthMap.put("rating", String.valueOf(starFlag));
        sportHealthMap.put("mac", PrefUtils.getString(getActivity(), "Target", ""));
        sportHealthMap.put("latitude", localAndGlobalLatLng[0]);
        sportHealthMap.put("longitude", localAndGlobalLatLng[1]);
        sportHealthMap.put("extra", AppUtil.getManualExtra(getActivity()));
        ArrayList<Map<String, Object>> sportHealthList = new ArrayList<>();
        sportHealthList.add(sportHealthMap);
        JSONArray sportHealthJsonArray = new JSONArray(sportHealthList);
        String sportHealthJson = sportHealthJsonArray.toString();
        String[] keys2 = new String[]{"php".equals("php") ? "userId" : "userID", "data", "extra"};
        String userId = UserInformationUtils.getUserIDLocal(getActivity());
        Map<String, String> map2 = NetWorkAccessTools.getParameterMap(keys2, userId, sportHealthJson, AppUtil.getManualExtra(getActivity()));

        if (MyApplication.getInstance().isConnected()) {
            Map<String, File> files = new HashMap<>();
            files.put("ecgVedio", new File(EcgFileStr));
            files.put("ecgPDF", new File(string));
            LoggingManager.getHttpInstance().log("ecgVedio   "+ EcgFileStr);
            LoggingManager.getHttpInstance().log("ecgPDF   "+ string);
            NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest("php".equals("php") ? HttpUtil.getPHPUrlWithAction("") : "https://health-api.example/api/public/index.php/bleOffData/params", map2, files, ECGUPDATA, this);
        } else {
            ArrayList<OutLineFileEntity> list = new ArrayList<>();
            OutLineFileEntity outLineFileEntity;
            list.add(outLineFileEntity = new OutLineFileEntity(map2, EcgFileStr, "ecgVedio", string, "ecgPDF", "php".equals("php") ? HttpUtil.getPHPUrlWithAction("") : "https://health-api.example/api/public/index.php/bleOffData/params"));
            LoadDataReceiver.updateOfflineFileDataJson(getActivity(),list);
        }
    }

    /**
     * Sends the blood-pressure record with the pulse text file under "ppgVedio". It uses the
     * ECGUPDATA request code, so success is logged under the ECG branch.
     */
    private void pwdFileUp2Server(String measureDate, String measureType, String measureData, String EcgFileStr, long timeMillis) {

        String[] localAndGlobalLatLng = GetLatAndLng.getLatAndLngFromSp(getActivity());
        Map<String, Object> sportHealthMap = new HashMap<>();
        sportHealthMap.put("time", timeMillis / 1000);//秒
        sportHealthMap.put("cmd", measureType);
        sportHealthMap.put("value", measureData);
        sportHealthMap.put("rating", String.valueOf(starFlag));
        sportHealthMap.put("mac", PrefUtils.getString(getActivity(), "Target", ""));
        sportHealthMap.put("latitude", localAndGlobalLatLng[0]);
        sportHealthMap.put("longitude", localAndGlobalLatLng[1]);
        sportHealthMap.put("extra", AppUtil.getManualExtra(getActivity()));
        ArrayList<Map<String, Object>> sportHealthList = new ArrayList<>();
        sportHealthList.add(sportHealthMap);
        JSONArray sportHealthJsonArray = new JSONArray(sportHealthList);
        String sportHealthJson = sportHealthJsonArray.toString();
        String[] keys2 = new String[]{"php".equals("php") ? "userId" : "userID", "data", "extra"};
        String userId = UserInformationUtils.getUserIDLocal(getActivity());
        Map<String, String> map2 = NetWorkAccessTools.getParameterMap(keys2, userId, sportHealthJson, AppUtil.getManualExtra(getActivity()));

        if (MyApplication.getInstance().isConnected()) {
            Map<String, File> files = new HashMap<>();
            files.put("ppgVedio", new File(EcgFileStr));
            NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest("php".equals("php") ? HttpUtil.getPHPUrlWithAction("") : "https://health-api.example/api/public/index.php/bleOffData/params", map2, files, ECGUPDATA, this);
        } else {
            ArrayList<OutLineFileEntity> list = new ArrayList<>();
            list.add(new OutLineFileEntity(map2, EcgFileStr, "ppgVedio", "php".equals("php") ? HttpUtil.getPHPUrlWithAction("") : "https://health-api.example/api/public/index.php/bleOffData/params"));
            LoadDataReceiver.updateOfflineFileDataJson(getActivity(),list);
        }
    }

    // 脉搏数据上传
    private void postPWData2Server(String measureDate, String measureType, String measureData, String EcgFileStr, long timeMillis) {
        String[] localAndGlobalLatLng = GetLatAndLng.getLatAndLngFromSp(getActivity());
        Map<String, Object> sportHealthMap = new HashMap<>();
        sportHealthMap.put("time", timeMillis / 1000);//秒
        sportHealthMap.put("cmd", measureType);
        sportHealthMap.put("value", measureData);
        sportHealthMap.put("rating", String.valueOf(starFlag));
        sportHealthMap.put("mac", PrefUtils.getString(getActivity(), "Target", ""));
        sportHealthMap.put("latitude", localAndGlobalLatLng[0]);
        sportHealthMap.put("longitude", localAndGlobalLatLng[1]);
        sportHealthMap.put("extra", AppUtil.getManualExtra(getActivity()));
        ArrayList<Map<String, Object>> sportHealthList = new ArrayList<>();
        sportHealthList.add(sportHealthMap);
        JSONArray sportHealthJsonArray = new JSONArray(sportHealthList);
        String sportHealthJson = sportHealthJsonArray.toString();
        String[] keys2 = new String[]{"php".equals("php") ? "userId" : "userID", "data", "extra"};
        String userId = UserInformationUtils.getUserIDLocal(getActivity());
        Map<String, String> map2 = NetWorkAccessTools.getParameterMap(keys2, userId, sportHealthJson, AppUtil.getManualExtra(getActivity()));

        if (MyApplication.getInstance().isConnected()) {
            Map<String, File> files = new HashMap<>();
            files.put("ppgVedio", new File(EcgFileStr));
            LoggingManager.getHttpInstance().log("ppgVedio "+EcgFileStr);
            NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest("php".equals("php") ? HttpUtil.getPHPUrlWithAction("") : HttpUtil.getURLWithActionNameWrite("bleOffData.do"), map2, files, BPUPDATA, this);
        } else {
            ArrayList<OutLineFileEntity> list = new ArrayList<>();
            list.add(new OutLineFileEntity(map2, EcgFileStr, "ppgVedio", "php".equals("php") ? HttpUtil.getPHPUrlWithAction("") : HttpUtil.getURLWithActionNameWrite("bleOffData.do")));
            LoadDataReceiver.updateOfflineFileDataJson(getActivity(),list);
        }
    }

    // 脉搏文件上传自定义http
    private void postPWData2Server1(String measureDate, String measureType, String measureData, String EcgFileStr) {
        String[] localAndGlobalLatLng = GetLatAndLng.getLatAndLngFromSp(getActivity());
        String[] keys = new String[]{"userID", "measuredate", "measuretype", "measureData", "rating", "latitude", "longitude", "extra"};
        final Map<String, String> map = NetWorkAccessTools.getParameterMap(keys, UserInformationUtils.getUserIDLocal(getActivity()), measureDate, measureType, measureData, starFlag+"", localAndGlobalLatLng[0], localAndGlobalLatLng[1], AppUtil.getManualExtra(getActivity()));
        if (MyApplication.getInstance().isConnected()) {
            Map<String, File> map2 = new HashMap<>();
            map2.put("ppgVedio", new File(EcgFileStr));
            if ("php".equals("php")) {
                NetWorkAccessTools netWorkAccessTools = NetWorkAccessTools.initNetWorkAccessTools(getActivity());
                netWorkAccessTools.postRequest(HttpUtil.getPHPUrlWithAction(""), map, map2, BPUPDATA, this);
            } else {
                NetWorkAccessTools netWorkAccessTools = NetWorkAccessTools.initNetWorkAccessTools(getActivity());
                netWorkAccessTools.postRequest(HttpUtil.getURLWithActionNameWrite("add.do"), map, map2, BPUPDATA, this);
            }
        } else {
            ArrayList<OutLineFileEntity> list = new ArrayList<>();
            String apiImage = "php".equals("php") ? HttpUtil.getPHPUrlWithAction("") : HttpUtil.getURLWithActionNameWrite("add.do");
            list.add(new OutLineFileEntity(map, EcgFileStr, "ppgVedio", apiImage));
            LoadDataReceiver.updateOfflineFileDataJson(getActivity(),list);
        }
    }

    @Override
    public void onRequestLoading(int requestCode, long arg1, long arg2) {

    }

    @Override
    public void onRequestStart(int requestCode) {

    }

    @Override
    public void onRequestSuccess(JSONObject result, int requestCode) {
        // Success is only logged. The result must not be null, because toString is called on it.
        if (requestCode == ECGUPDATA) {
            Log.d("sqs", "ECG原始数据上传成功！" + result.toString());

        } else if (requestCode == BPUPDATA) {
            Log.d("sqs", "BP原始数据上传成功！" + result.toString());

        }
    }

    @Override
    public void onRequestFail(int requestCode) {
        if (requestCode == ECGUPDATA) {
            Log.d("sqs", "");

        } else if (requestCode == BPUPDATA) {
            Log.d("sqs", "");

        }

    }

    @Override
    public void onRequestFinish() {
        // Navigation back to the main screen happens only while MainActivity.isALLINONE is still
        // true when a request finishes.
        if (MainActivity.isALLINONE) mhandler.sendEmptyMessage(GOBACKTOMAINACTIVITY);
    }

    /**
     * Runs the newest five raw pulse values through drift removal, high-pass filtering, smoothing
     * and Wave_Show with the call count, then adds the output to the drawn list.
     */
    private void listToAlgOfPPG() {
        int[] pw_data = new int[5];
        if (pwdataAllList != null) {
            if (pwdataAllList.size() != 0) {
                time_ppg++;
                Log.d("sqs", "time_ppg ==== " + time_ppg);
                for (int i = 0; i < 5; i++) {
                    // The float is unboxed and truncated to int, so 123.0 becomes 123, and the
                    // filters work on whole numbers.
                    pw_data[i] = ((int) (float) (pwdataAllList.get(i)));
                }
                //漂移去除
                int[] wave_Show_data = Data_Process_ppg.Remove_Drift(5, pw_data);
                Log.d("sqs", "remove_Drift" + wave_Show_data[2]);
                //高通滤波
                wave_Show_data = data_process_ppg.Hpass_Filter(5, wave_Show_data);
                Log.d("sqs", "hpass_Filter" + wave_Show_data[2]);
                //平滑滤波
                wave_Show_data = data_process_ppg.Smooth_Data(5, wave_Show_data);
                //绘图数据回写
                wave_Show_data = data_process_ppg.Wave_Show(5, wave_Show_data, time_ppg);
                Log.d("sqs", "wave_Show" + wave_Show_data[2]);
                //绘制数据
                for (int i = 0; i < 5; i++) {
                    // Each output inserted at index 0 reverses the block again, so indices 0 to 4
                    // of the drawn list hold outputs 4 to 0.
                    pwdataAllList2.add(0, (float) wave_Show_data[i]);
                }

            }
        }
    }

    /**
     * ECG counterpart of listToAlgOfPPG. It filters, high-pass filters and applies Wave_Show to
     * the newest five raw values, with no drift or smoothing step, and inserts the results newest
     * first.
     */
    private void listToEcgAlg2() {
        int[] ecg_data2 = new int[5];
        if (ecgDataAllList != null) {
            if (ecgDataAllList.size() != 0) {
                ecg_time++;
                Log.d("sqs", "time ==== " + ecg_time);
                for (int i = 0; i < 5; i++) {
                    // Reads indices 0 to 4, which the receiver has just filled with the latest
                    // packet. The list must hold at least five values here.
                    ecg_data2[i] = (int) (float) ecgDataAllList.get(i);
                }
                // 滤波
                int[] wave_Show_data = data_process_ecg.filters(5, ecg_data2);
                //高通滤波
                wave_Show_data = data_process_ecg.Hpass_Filter(5, wave_Show_data);
                Log.d("sqs", "hpass_Filter" + wave_Show_data[2]);
                //绘图数据回写
                wave_Show_data = data_process_ecg.Wave_Show(5, wave_Show_data, ecg_time);
                Log.d("sqs", "wave_Show" + wave_Show_data[2]);
                //绘制数据
                for (int i = 0; i < 5; i++) {
                    ecgDataAllList2.add(0, (float) wave_Show_data[i]);
                }

            }
        }
    }

    // 防止选择位置超出适配器范围
    private static int checkSpinnerBound(Spinner spinner, int selection) {
        // Clamps an index above the adapter's range to the last item, so 15 with 10 items becomes
        // 9. Negative values and empty adapters pass through unchanged. The adapter must already
        // be set on the spinner.
        int count = spinner.getAdapter().getCount();
        if (count > 0)
            if (selection >= count)
                selection = count - 1;
        return selection;
    }

    /*
     * 血压校准
     */
    @SuppressLint("ValidFragment")
    public static class BPDialogFragment extends DialogFragment {

        FragmentAllMeasure parent;

        public void setParent(FragmentAllMeasure parent) {
            this.parent = parent;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), getTheme()) {
                @Override
                public void onBackPressed() {
                    // Back press leaves the measurement screen entirely through the host's goHome.
                    parent.goHome();
                }
            };

            dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_dialog_blood_pressure);

            AppCompatTextView labelHighBloodPressure = (AppCompatTextView) dialog.findViewById(R.id.txt_bp_header1);
            AppCompatTextView labelLowBloodPressure = (AppCompatTextView) dialog.findViewById(R.id.txt_bp_header2);
            FontHelper.setFont(MyApplication.sRegular, labelHighBloodPressure, labelLowBloodPressure);
            AppUtil.justify(labelHighBloodPressure);
            // 设置血压高值
            parent.spinnerMeasureBpHigh = (Spinner) dialog.findViewById(R.id.spinner_measurebp_high);

            // The "-1" default means nothing was saved. The clamp leaves it at -1, so no
            // preselection is made.
            int selectionHigh = checkSpinnerBound(parent.spinnerMeasureBpHigh, Integer.parseInt(PrefUtils.getString(getActivity(), "cali_high", "-1")));
            if (selectionHigh != -1)
                parent.spinnerMeasureBpHigh.setSelection(selectionHigh, true);
            parent.spinnerMeasureBpHigh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Maps the chosen index to its string in the high array and keeps both the
                    // value and the index on the parent.
                    String[] high = getResources().getStringArray(R.array.high);
                    parent.strHigh = high[position];
                    parent.positionHigh = position + "";
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // 设置血压低值
            parent.spinnerMeasureBpLow = (Spinner) dialog.findViewById(R.id.spinner_measurebp_low);
            // A saved index is clamped and selected. Without one, index 20 is preselected.
            parent.positionLow = PrefUtils.getString(getActivity(), "cali_low", "");
            Log.e("info", "positionLow---->" + parent.positionLow);

            if (!parent.positionLow.equals("")) {
                int selectionLow = checkSpinnerBound(parent.spinnerMeasureBpLow, Integer.parseInt(parent.positionLow));
                parent.spinnerMeasureBpLow.setSelection(selectionLow, true);
            } else {
                parent.spinnerMeasureBpLow.setSelection(20, true);
            }
            parent.spinnerMeasureBpLow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    String[] low = getResources().getStringArray(R.array.low);
                    parent.strLow = low[position];
                    parent.positionLow = position + "";
                    Log.e("info", "positionLow-----" + parent.positionLow);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            // 校准按钮
            dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the spinners' current selections first, so strHigh and strLow are
                    // filled even if no selection callback has run yet.
                    update();
                    int h_position = Integer.parseInt(parent.strHigh);
                    int l_position = Integer.parseInt(parent.strLow);
                    Log.e("info", "传递到设备--->" + h_position + l_position);

                    // Both values must lie between 1 and 299 with systolic above diastolic. For
                    // example 120 over 80 passes, while 80 over 120 only shows a toast.
                    if (h_position > 0 && h_position < 300 && l_position > 0 && l_position < 300 && h_position > l_position) {
                        if (GlobalData.status_Connected) {
                            // A return of 1 means the device accepted the reference pressure. Only
                            // then are the calibration flag and the chosen spinner indices saved,
                            // and the measurement started.
                            int ret = WriteToDevice.sendStandardBP(getActivity(), h_position, l_position);
                            if (ret == 1) {
                                PrefUtils.setBoolean(MyApplication.getInstance(), "calibration_set", true);
                                PrefUtils.setString(MyApplication.getInstance(), "bp_measument_to_status", "TRUE");
                                System.out.println("PrefUtils.setString" + PrefUtils.getString(getActivity(), "bp_measument_to_status", ""));
                                PrefUtils.setString(MyApplication.getInstance(), "cali_high", parent.positionHigh);
                                PrefUtils.setString(MyApplication.getInstance(), "cali_low", parent.positionLow);
                                try {
                                    // Waits 200 ms on the main thread between the device write and
                                    // starting the measurement.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                dismiss();
                                parent.initialiseMeasurement();
                            } else {
                                UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_calibration_failed));
                                dismiss();
                            }
                        } else {
                            parent.mhandler.sendEmptyMessage(7);
                        }
                    } else {
                        UIToastUtil.setToast(getActivity(), getString(R.string.string_measure_bp_toast));
                    }
                }
            });
            // 取消按钮
            dialog.findViewById(R.id.bt_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the selections so that no stale choice carries over to a later
                    // dialog.
                    parent.strHigh = "";
                    parent.strLow = "";
                    parent.positionHigh = "";
                    parent.positionLow = "";
                    // The screen stays open only when a calibration exists and
                    // GlobalData.BPMeasurementCompleted is set. Otherwise cancelling leaves
                    // through goHome.
                    if (PrefUtils.getBoolean(MyApplication.getInstance(), "calibration_set", false) && GlobalData.BPMeasurementCompleted) {
                        dismiss();
                    } else {
                        dismiss();// 不校准就不能进行测量，进入主界面
                        parent.goHome();
                    }

                }
            });

            return dialog;
        }

        /**
         * Copies the spinners' current positions and their array strings into the parent. A
         * spinner that was never bound leaves its fields as they were.
         */
        private void update() {
            String[] high;
            String[] low;
            int position;
            if (parent.spinnerMeasureBpHigh != null) {
                high = getResources().getStringArray(R.array.high);
                position = parent.spinnerMeasureBpHigh.getSelectedItemPosition();
                parent.strHigh = high[position];
                parent.positionHigh = position + "";
            }

            if (parent.spinnerMeasureBpLow != null) {
                low = getResources().getStringArray(R.array.low);
                position = parent.spinnerMeasureBpLow.getSelectedItemPosition();
                parent.strLow = low[position];
                parent.positionLow = position + "";
            }

        }
    }

    BPDialogFragment bpdialog;

    public void goHome() {
        // bpdialog is only assigned in onViewCreated's uncalibrated branch, so this must be called
        // only after that dialog was created.
        bpdialog.dismiss();
        FragmentActivity activity = getActivity();
        // A MainActivity host moves to its home screen and a MeasureNowActivity host goes back.
        // Other hosts only lose the dialog.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).moveHome(false);
        } else if (activity instanceof MeasureNowActivity) {
            ((MeasureNowActivity) activity).onBackPressed();
        }
    }

    AppCompatButton viewPdf;
    /**
     * PDF file of the current recording, shared by the view button, createPdf and the ECG upload.
     * getPulseWare sets it to null to force a new file.
     */
    File tempFile;

    /**
     * Builds the same header and file as the view_pdf button, but always with a fresh timestamped
     * name. Each ECG upload therefore renders the current samples, unless a file with the same
     * second-level name already exists.
     */
    private void createPdf() {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        UserInformationUtils.UserInfo userInfo = UserInformationUtils.getUserInfoFromSP(getActivity());
        if (userInfo.getName() != null) {
            sb.append("Name:" + userInfo.getName());
            sb.append(" ");
        }
        if (userInfo.getGender() != null) {
            sb.append("Sex:" + userInfo.getGender());
            sb.append(" ");
        }
        if (userInfo.getHeight() != null) {
            sb.append("Height: " + userInfo.getHeight());
            sb.append("");
            sb.append(userInfo.getUmHeight());
            sb.append(" ");
        }
        if (userInfo.getWeight() != null) {
            sb.append("Weight: " + userInfo.getWeight());
            sb.append("");
            sb.append(userInfo.getUmWeight());
            sb.append(" ");
        }
        GlobalData.pdfDate = "";
        GlobalData.userInfo = sb.toString();
        GlobalData.pdfDate = "Gain:" + 10 + "mm/mV" + " Walking speed:" + 25 + "mm/s" + " Date: " + DateFormat.format("yyyy-MM-dd hh:mm:ss", date).toString();
        // The PDF viewer reads this shared list, which is the same object as ecgDataAllList2, not
        // a copy taken here.
        GlobalData.ecgList = ecgDataAllList2;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmmss");
        File cacheDir = getActivity().getCacheDir();
        tempFile = new File(cacheDir.getAbsolutePath() + File.separator + "ecggraph" + format.format(cal.getTime()) + ".pdf");
        if (!tempFile.exists()) {
            ECGPDFHelper.createPdf(System.currentTimeMillis(), sb.toString(), tempFile, ecgDataAllList2.toArray(new Float[0]));
        }
    }

    /**
     * Set by savePWData2File1 and read as a path by updataTheMeasure for the blood-pressure
     * upload.
     */
    File pwdFile;
    /**
     * Set by saveEcgData2File1 and read as a path by updataTheMeasure for the ECG upload.
     */
    File ecgFile;
}
