/*
 * Runs one 40-second ECG measurement on a connected Bluetooth LE device, plots the filtered
 * waveform live, and after the user rates the result stores it, writes the samples and a PDF
 * report to files, and uploads them or queues them when offline. A broadcast receiver collects the
 * result code and five-sample packets into newest-first lists. Each packet passes through the
 * Data_Process filters into the list the chart draws. A one-second Runnable and Handler message 2
 * drive the countdown, while a separate three-second Runnable fails the run when packets stop
 * arriving. The countdown seconds and the measuring flag are static, so every instance of this
 * fragment shares them.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.EcgPdfVwAct2;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.MeasureNowActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.activity.NewReportActivity;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.OutLineFileEntity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.ECGPDFHelper;
import com.braveto.w22.utils.FontHelper;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HexUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.ZipUtil;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process;
import com.braveto.w22.utils.ecgAlgorithm.alg_ecg;
import com.braveto.w22.utils.ecgAlgorithm.ecg_return;
import com.braveto.w22.view.DemoView;
import com.braveto.w22.view.EcgPdfView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button on the screen and receives the network callbacks for
 * the upload made with request code ECGUPDATA.
 */
public class FragmentEcgMeasure extends Fragment implements View.OnClickListener,
        NetWorkAccessTools.RequestTaskListener<JSONObject> {
    /**
     * Request code passed with the upload post and checked in onRequestSuccess and onRequestFail.
     */
    private static final int ECGUPDATA = 100001;
    /**
     * Handler message that replaces this screen with the main content fragment. It is sent when
     * external storage is unavailable and after a finished request while MainActivity.isEcg is
     * true.
     */
    private static final int GOBACKTOMAINACTIVITY = 100002;
    /**
     * Handler message that shows a toast saying the ECG recording was not saved.
     */
    private static final int NOTINTERNETCONNECT = 100003;
    /**
     * Static copy of the "KEY" argument, set to "" when the argument is missing, so it holds the
     * value from the most recently created instance.
     */
    public static String flag_all_measure = "";
    int USER_ID;//用户id
    private String title;//标题
    private TextView iv_done;//按钮
    private TextView iv_repeat;//按钮
    private ImageView iv_animation;//动画
    private ProgressBar pb;//进度条
    private TextView user_info_date;//活体征检测报告
    private TextView health_report_txt;//活体征检测报告
    private DemoView demoView;//图形控件
    private LinearLayout ll_ecg_measure_screen;//主界面整体控制
    private RelativeLayout rl_button;//按钮布局
    private AppCompatTextView tv_time;//时间控件
    private AppCompatButton btnshare;//分享
    private AppCompatButton pdf_img;//pdf图片
    private LinearLayout ecgpdfvw;//pdallviewcontainer
    private EcgPdfView pdf_vw;//pdf
    LinearLayoutCompat rl_warnning;//警告显示
    private RelativeLayout rl_measure_fail_all_use;//测试失败整体界面
    private AppCompatButton measure_fail_repeat;//测试失败重测

    /**
     * Packet counter incremented in listToEcgAlg2 and handed to Wave_Show; no shown method resets
     * it between runs.
     */
    private int time = 0;
    int i = 0;
    private ScaleAnimation Scalein = null;//缩小动画
    private ScaleAnimation Scaleout = null;//放大动画

    private AppCompatTextView tvStatus;//状态：正在测量，测量成功显示
    private String ecg = "";//测量的数据
    /**
     * Static and volatile because the animation listeners and the thread started in onDestroy read
     * it. startMeasureBr sends no new start command while it is true.
     */
    private static volatile boolean isMeasuring;//测量状态：正在测量还是完成测量
    /**
     * Seconds left in the countdown, decremented by timetask and reset to TOTAL_TIME by
     * resultState and the watchdog. Because it is static, a new instance starts from whatever
     * value the previous one left.
     */
    private static int truesecond = 40;//真实时间
    /**
     * Raw samples with the newest at index 0, so the five head entries are always the fields of
     * the last packet received.
     */
    private ArrayList<Float> ecgdataallList = new ArrayList<Float>();
    /**
     * Filtered samples drawn by the chart, newest first during the run and reversed to oldest
     * first once the countdown ends.
     */
    private ArrayList<Float> ecgdataallList2 = new ArrayList<Float>();
    /**
     * Ticks every three seconds over one minute and cancels itself when a tick finds that no
     * packet arrived since the previous tick.
     */
    private CountDownTimer countDownTimer;
    /**
     * Comma-joined text of each packet after the first, newest first; only the head entry is ever
     * appended to dataStrArray1.
     */
    private List<String> ecgdataSaveStr = new ArrayList<String>();

    /**
     * Holds the file-writing Task so onDestroy can cancel it.
     */
    private FutureTask<Integer> futureTask;
    private String saveFileTime;
    /**
     * Text file written by saveEcgData2File1. Its path is uploaded as the ecgVedio part, so the
     * Task must run before updataTheMeasure.
     */
    private File saveFile1;
    /**
     * Grows by one packet's text per packet, e.g. "10,20,30,40,50,60,70,...", and stays null until
     * the second packet of a run.
     */
    private String dataStrArray1 = null;//存放final测量数据数组用来保存信息作为ecg图像使用
    private Data_Process data_process;

    /**
     * Star rating from the dialog, truncated to an int and sent as the rating field.
     */
    private int starFlag = 0;
    private alg_ecg ecgAlg;
    /**
     * PDF report in the cache directory. mesureState sets it to null so a new run produces a new
     * file.
     */
    File tempFile;
    private RelativeLayout ecg_pdf_share;
    private String ecgRawTitle = null;
    private String ecgRawContent = null;
    private DBManager dbManager;
    Handler handler;
    private boolean isMeasureNow;
    private UserInformationUtils.UserInfo userInfoFromSP;
    /**
     * Arrival time of the last packet; the watchdog compares it with the clock.
     */
    private long ecgReceivedTime;
    /**
     * Last raw packet string, emptied at each timer tick so the next tick can tell whether a new
     * packet arrived.
     */
    private String checkEcgGraphData = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The timer runs 60000 ms and ticks every 30 * 100 = 3000 ms. A tick reporting 59 whole
        // seconds left is skipped; every other tick calls checkEcgEmpty.
        countDownTimer = new CountDownTimer(60000, 30 * 100) {
            @Override
            public void onTick(long l) {
                if (l / 1000 == (60 - 1)) {

                } else {
                    checkEcgEmpty();
                }
            }

            @Override
            public void onFinish() {
            }
        };
        handler = new Handler();
        GlobalData.isMainFragment = false;
        if (getArguments() != null) {
            flag_all_measure = getArguments().getString("KEY");
            if (flag_all_measure == null) {
                flag_all_measure = "";
            }
        }
        View view = inflater.inflate(R.layout.ecg_measurement, container, false);
        dbManager = new DBManager(getActivity().getApplicationContext());
        userInfoFromSP = UserInformationUtils.getUserInfoFromSP(getActivity());
        // Order matters: initHandler must come first because initData calls initMesureState, which
        // posts to mHandler and writes to views that initUI looks up.
        initHandler();//初始化Handler
        initUI(view);//初始化界面
        initData();//初始化数据
        data_process = new Data_Process();
        //设置头部
        if (getArguments() != null && getArguments().getBoolean("ECG_MEASURENOW")) {
            isMeasureNow = getArguments().getBoolean("ECG_MEASURENOW");
            MeasureNowActivity activity = (MeasureNowActivity) getActivity();
            activity.updateMeasurementTitle(getString(R.string.ecg_trend_measurement));
        } else {//缺省值
            MainActivity activity = (MainActivity) getActivity();
            // Changes the sliding menu's touch mode for the measurement; onDestroy sets it back to
            // 1 when the host is MainActivity.
            activity.getSlidingMenu().setTouchModeAbove(2);
            activity.updateMeasurementTitle(getString(R.string.ecg_trend_measurement));
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
        ecgRawTitle = fmt.format(new Date(System.currentTimeMillis()));
        return view;
    }

    /**
     * An empty value means no packet arrived since the last tick, so the timer stops. Otherwise
     * the value is cleared so the next tick tests the following three seconds.
     */
    private void checkEcgEmpty() {
        if (checkEcgGraphData.equals("")) {

            countDownTimer.cancel();
        } else {
            checkEcgGraphData = "";
        }
    }

    /**
     * initialization Handler
     */
    private void initHandler() {
        // Every UI change in the measurement flow goes through this main-thread Handler, keyed by
        // the message's what code.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                        // Redraws the chart with the filtered list after every packet.
                        demoView.setData(ecgdataallList2, 600);
                        break;
                    case GOBACKTOMAINACTIVITY:
                        MainActivity.isEcg = false;
                        GlobalData.isMain = true;
                        NewMainContentFramgment fragment1 = new NewMainContentFramgment();
                        switchFragment(fragment1, title, true);
                        break;
                    case NOTINTERNETCONNECT:
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.ecg_movie_not_save));
                        break;
                    case 2:
                        // Progress is the number of seconds elapsed; with 37 seconds left the bar
                        // is at 40 - 37 = 3.
                        pb.setProgress(TOTAL_TIME - truesecond);
                        // Pads single digits, so 7 seconds shows as "07'" and 12 seconds as "12'".
                        if(truesecond>=10){
                            tv_time.setText(truesecond + "\'");
                        }else{
                            tv_time.setText("0" + truesecond + "\'");}

                        // MeasureControl either ends the run or reposts timetask, which keeps the
                        // one-second loop going.
                        MeasureControl(truesecond, ecg);
                        break;
                    case 6://开始动画


                        // The end of Scaleout posts 6, which restarts Scalein here, so the icon
                        // pulses while isMeasuring stays true.
                        iv_animation.startAnimation(Scalein);

                        break;

                    case 7://测量失败，或者时间到，显示界面

                        // Sent when starting or restarting fails, so the result buttons appear
                        // without a measurement.
                        resultState();

                        break;

                }
            }
        };
    }

    /**
     * 初始化界面
     *
     * @param view
     */
    private void initUI(View view) {
        pb = (ProgressBar) view.findViewById(R.id.pb);
        pb.setProgress(0);
        ecgpdfvw = (LinearLayout) view.findViewById(R.id.ecgpdfvw);//pdf view base
        pdf_vw = (EcgPdfView) view.findViewById(R.id.pdf_vw);
        ecg_pdf_share = (RelativeLayout) view.findViewById(R.id.ecg_pdf_share);
        health_report_txt = (TextView) view.findViewById(R.id.health_report_txt);
        user_info_date = (TextView) view.findViewById(R.id.user_info_date);
        btnshare = (AppCompatButton) view.findViewById(R.id.btnshare);
        btnshare.setOnClickListener(this);
        pdf_img = (AppCompatButton) view.findViewById(R.id.pdf_img);
        pdf_img.setOnClickListener(this);
        tvStatus = (AppCompatTextView) view.findViewById(R.id.tvStatus);
        tvStatus.setText(getString(R.string.measurement_progress));

        rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
        measure_fail_repeat = (AppCompatButton) view.findViewById(R.id.measure_fail_repeat);

        AppCompatTextView txtHeader1 = (AppCompatTextView)view.findViewById(R.id.txt_header1);
        AppCompatTextView txtHeader2 = (AppCompatTextView)view.findViewById(R.id.txt_header2);
        AppCompatTextView txtHeader3 = (AppCompatTextView)view.findViewById(R.id.txt_header3);

        FontHelper.setViewFont(MyApplication.sRegular, view, R.id.txt_header1,R.id.txt_header2,R.id.txt_header3);

        measure_fail_repeat.setOnClickListener(this);

        tv_time = (AppCompatTextView) view.findViewById(R.id.ecg_measure_time);
        iv_done = (TextView) view.findViewById(R.id.ecg_measure_done);
        iv_repeat = (TextView) view.findViewById(R.id.ecg_measure_repeat);
        rl_warnning = (LinearLayoutCompat) view.findViewById(R.id.layout_ecg_show_warnning);
        rl_button = (RelativeLayout) view.findViewById(R.id.layout_ecg_img_buttom);
        iv_done.setOnClickListener(this);
        iv_repeat.setOnClickListener(this);
        demoView = (DemoView) view.findViewById(R.id.ecg_measure_view1);
        demoView.setGridSize(4, 6, 40, 50);
        rl_warnning.setVisibility(View.VISIBLE);
        rl_button.setVisibility(View.GONE);

        // The arguments are the message codes each animation posts to mHandler when it ends.
        Scalein = scaleinInit(5);
        Scaleout = scaleoutInit(6);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        upString = getString(R.string.str_Measureecg);
        // The receiver stays registered for the fragment's whole life and is unregistered in
        // onDestroy.
        getActivity().registerReceiver(ecgReceiver, makeGattUpdateIntentFilter());
        // The first run is marked active here without startMeasureBr, so this method sends no
        // start command for it.
        isMeasuring = true;
        initMesureState();

    }

    private void getEcg() {
        if (GlobalData.status_Connected) {
            byte[] data = new byte[]{};
            boolean flag = false;
            int i = 0;
            while (!flag && ++i <= 5000) {
                //写操作—请求心电波形
                flag = LinkBleDevice.getInstance(getActivity().getParent()).setDataWriteRXCharacteristic(
                        "0aabcdef-1111-2222-0000-facebeadaaaa",
                        "facebead-ffff-eeee-0002-facebeadaaaa",
                        data);
            }
            if (flag) {
                LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                        "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0004-facebeadaaaa", true);
                LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                        "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", true);
            } else {
                Log.i("aaa", "bb");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 开启ecg测量
     */
    private boolean startMeasureBr() {
        // Returns true only when the device is connected, no run is marked active and
        // WriteToDevice.measureECG returns 1. In that case the tick timer starts and the run is
        // marked active.
        if (GlobalData.status_Connected) {
            if (isMeasuring == false) {
                int result = WriteToDevice.measureECG(getActivity());
                // Any result other than 1 counts as failure and leaves isMeasuring false.
                if (result == 1) {
                    countDownTimer.start();
                    isMeasuring = true;
                } else {
                    isMeasuring = false;
                }
                return result == 1 ? true : false;
            }
        }
        return false;
    }

    /**
     * 初始化测量状态
     */
    private void initMesureState() {
        Log.d("","\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\u05f4\u032c");
        // Resets the display and starts the countdown and watchdog for the first run, without
        // replacing the sample buffers.
        tv_time.setText(TOTAL_TIME + "\'");
        tv_time.setTextSize(40);

        rl_warnning.setVisibility(View.VISIBLE);
        demoView.setVisibility(View.VISIBLE);

        rl_button.setVisibility(View.GONE);
        // Removing timetask first keeps a single one-second chain; two queued copies would
        // decrement truesecond twice per second.
        mHandler.removeCallbacks(timetask);
        mHandler.postDelayed(timetask, 1000);
        // Resetting the packet clock now gives the device three seconds before the watchdog first
        // checks.
        ecgReceivedTime = System.currentTimeMillis();

        handler.postDelayed(runnable, 3000);
        countDownTimer.start();
    }

    /**
     * ecg测量开始
     */
    private void mesureState() {
        Log.d("","measurement state for start");
        ecg = "";
            // On success the buffers are replaced with new lists instead of being cleared, so
            // references taken earlier, such as GlobalData.ecgList, keep the old samples.
            if(startMeasureBr()) {
                ecgdataallList = new ArrayList<Float>();
                ecgdataallList2 = new ArrayList<Float>();
                // Clearing tempFile makes the next PDF request build a new report for this run.
                tempFile = null;
                ecgdataSaveStr = new ArrayList<String>();
                dataStrArray1 = null;

                tv_time.setText(TOTAL_TIME + "\'");
                tv_time.setTextSize(40);

                rl_warnning.setVisibility(View.VISIBLE);
                demoView.setVisibility(View.VISIBLE);

                rl_button.setVisibility(View.GONE);
                mHandler.removeCallbacks(timetask);
                mHandler.postDelayed(timetask, 1000);
                ecgReceivedTime = System.currentTimeMillis();

                // Drops any pending watchdog before posting a fresh one, so only one watchdog
                // chain runs.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(runnable, 3000);

            }else {
             // Message 7 runs resultState, which shows the result buttons so the user can try
             // again.
             mHandler.sendEmptyMessage(7);
                UIToastUtil.setToast(getActivity(),getActivity().getResources().getString(R.string.str_measurementfailed));
             }
    }

    /**
     * Length of one run in seconds; message 2 computes progress as TOTAL_TIME minus truesecond.
     */
    private static final int TOTAL_TIME = 40;

    /**
     * ecg测量结束
     */
    private void resultState() {
        Log.d("","measure result for end");
        isMeasuring = false;
        // Stops the one-second countdown loop; the watchdog on handler is left as it is.
        mHandler.removeCallbacks(timetask);

        rl_warnning.setVisibility(View.GONE);
        rl_button.setVisibility(View.VISIBLE);
        iv_done.setVisibility(View.VISIBLE);
        iv_repeat.setVisibility(View.VISIBLE);
        // Resets the countdown so the next run, and any next instance, starts at 40.
        truesecond = TOTAL_TIME;
        // Turns off both device notifications for the run's data.
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0004-facebeadaaaa", false);
        Log.v("ecg_data", Arrays.toString(ecgdataallList.toArray())); //心电原始数据
        Log.v("ecg_data", Arrays.toString(ecgdataallList2.toArray())); //算法后的数据
    }

    /**
     * 心电数据控制
     *
     * @param timesecond
     * @param ecg
     */
    private void MeasureControl(int timesecond, String ecg) {

        // The run ends at zero. The receiver keeps the device's result code in ecg, and an empty
        // value means the device sent none.
        if (timesecond <= 0) {   //return waveform and result

            LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                    "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
            if (!ecg.equals("")) {
                tvStatus.setText(getString(R.string.measurement_completed));//测量完成
                //数据翻转
                Collections.reverse(ecgdataallList2);
                Log.d("ecg", "ecg=" + ecg);

                //设置进度条颜色
                pb.getProgressDrawable()
                        .setColorFilter(
                                getActivity().getResources().getColor(R.color.limegreen),
                                PorterDuff.Mode.SRC_IN);

                //根据测量得到的状态设定进度条中心数字的颜色
                if (ecg.equals("00")) {
                    tv_time.setText(getActivity().getString(R.string.str_Normal));
                    if (getActivity() != null) {
                        Resources resources = getActivity().getResources();
                        tv_time.setTextSize(25);
                        tv_time.setTextColor(resources.getColor(R.color.limegreen));
                    }
                } else if (ecg.equals("01")) {
                    tv_time.setText(getActivity().getString(R.string.str_Abnormal));
                    if (getActivity() != null) {
                        Resources resources = getActivity().getResources();
                        tv_time.setTextSize(25);
                        tv_time.setTextColor(resources.getColor(R.color.limegreen));
                    }
                }
            } else {
                //没有检测到数据则提示
                if(getActivity()!=null) {
                    Resources resources = getActivity().getResources();
                    tv_time.setText(resources.getString(R.string.str_failed));
                    tv_time.setTextSize(25);
                    rl_measure_fail_all_use.setVisibility(View.VISIBLE);
                }
            }
            // resultState also resets truesecond to 40 after the final values are shown.
            resultState();
        } else {
            // 继续倒计时
            mHandler.postDelayed(timetask, 1000);
        }
    }

    /**
     * Watchdog first posted three seconds after a run starts, from initMesureState or mesureState.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // A gap of 3000 ms or more since the last packet fails the run. The failure panel
            // shows, all pending mHandler work including the countdown loop is dropped, and the
            // device is told to stop if a run was active.
            if (System.currentTimeMillis() - ecgReceivedTime >= 3000) {
                // 3秒内没有收到心电数据，测量失败
                Resources resources = getActivity().getResources();
                tv_time.setText(resources.getString(R.string.str_failed));
                tv_time.setTextSize(50);
                rl_measure_fail_all_use.setVisibility(View.VISIBLE);
                mHandler.removeCallbacksAndMessages(null);
                if (isMeasuring) {
                    isMeasuring = false;
                    //结束ecg测量
                    WriteToDevice.stopMeasuring(getActivity());
                }
                truesecond = TOTAL_TIME;
                // Afterwards the timer text shows the full 40 seconds again.
                tv_time.setText(((truesecond >= 10) ? truesecond : "0" + truesecond) + "\'");
            } else {
                // The check repeats every three seconds while more than three seconds remain; once
                // truesecond is 3 or less it stops rescheduling itself.
                if (truesecond > 3) {
                    handler.postDelayed(this, 3000);
                }
            }
        }
    };

    /**
     * 数据上传服务器
     *
     * @param str
     * @throws IOException
     */
    @SuppressLint("SimpleDateFormat")
    protected void updataTheMeasure(String str) throws IOException {
        // Stores a rated result: a Person row in the database, then, when sample text exists, the
        // compressed samples, the PDF, the upload or offline queue entry, and two preference
        // snapshots for the main screen.
        System.out.println("" + str);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long currentTime = System.currentTimeMillis();
        Date now = new Date(currentTime);
        String str_resf = formatter.format(now);
        String ecgDate = str_resf;
        saveFileTime = str_resf;
        // An empty user id saves nothing and only logs. A non-numeric id makes parseInt throw
        // NumberFormatException.
        String cardMACString = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("", "userIdStr = " + cardMACString);
        if (!cardMACString.equals("")) {
            USER_ID = Integer.parseInt(cardMACString);
            ArrayList<Person> persons = new ArrayList<>();
            persons.add(new Person(USER_ID, ecgDate, upString, str, PrefUtils.getString(
                    getActivity(), "Target", "")));
            dbManager.add(persons);
            /*共用部分（数据保存）*/
            if (dataStrArray1 != null) {
                try {

                    // The result is kept in the compress field; if compression fails the previous
                    // value stays.
                    compress = ZipUtil.compress(dataStrArray1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Without mounted external storage no PDF is made and nothing is uploaded; the
                // screen returns to the main content instead.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    createPdf();

                    //如果当前为联网，直接上传，如果当前为断网，保存到本地的sharedperf
                    ecgFileUp2Server(ecgDate, upString, str + "", saveFile1.toString(), tempFile.getAbsolutePath(), currentTime);
                } else {
                    mHandler.sendEmptyMessage(GOBACKTOMAINACTIVITY);
                }
                MainDataList data = new MainDataList();
                data.setMeasureData(str);
                data.setMeasuretype(getString(R.string.str_Measureecg));
                data.setMeasuredate(ecgDate);

                // The same record is stored under two preference keys.
                PrefUtils2SaveObj.setObject(getActivity(), "maindata15", data);
                PrefUtils2SaveObj.setObject(getActivity(), "measureecg", data);
                PrefUtils2SaveObj.setBoolean(getActivity(), "", true);
            } else {
                Toast.makeText(getActivity(), getString(R.string.text_toast_loginnocnn), Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e("", "USER_ID =上传数据失败 ");
        }
    }


    /**
     * 注册广播：数据收集
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // Each action carries its payload in an extra whose key is the action string itself.
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA");
        return intentFilter;
    }

    private final BroadcastReceiver ecgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG".equals(action)) {
                // Result codes are accepted only once fewer than 30 seconds remain, that is after
                // the first 10 seconds of the 40-second run; earlier codes are dropped.
                if (truesecond < 30) {
                    ecg = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG");
                }
            } else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA".equals(action)) {
                // The packet is read as five 11-character sample fields starting at 0, 12, 24, 36
                // and 48. Each field holds four two-digit hex bytes split by single characters.
                String data = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA");
                checkEcgGraphData=data;
                // 每包5个心电数据点，新数据插入到list的开头
                if (data != null) {
                    parseEcgdata(data.substring(0, 11));
                    ecgReceivedTime = System.currentTimeMillis();
                    // On the first packet the fields are appended last to first. On later packets
                    // each field is inserted at index 0 in order. Either way the head holds the
                    // newest packet reversed: samples 10,20,30,40,50 give a head of
                    // [50,40,30,20,10].
                    if (ecgdataallList.size() == 0) {
                        ecgdataallList.add(parseEcgdata(data.substring(48)));
                        ecgdataallList.add(parseEcgdata(data.substring(36, 47)));
                        ecgdataallList.add(parseEcgdata(data.substring(24, 35)));
                        ecgdataallList.add(parseEcgdata(data.substring(12, 23)));
                        ecgdataallList.add(parseEcgdata(data.substring(0, 11)));
                        listToEcgAlg2();
                    } else {
                        ecgdataallList.add(0, parseEcgdata(data.substring(0, 11)));
                        ecgdataallList.add(0, parseEcgdata(data.substring(12, 23)));
                        ecgdataallList.add(0, parseEcgdata(data.substring(24, 35)));
                        ecgdataallList.add(0, parseEcgdata(data.substring(36, 47)));
                        ecgdataallList.add(0, parseEcgdata(data.substring(48)));

                        listToEcgAlg2();

                        // Reading indices 4 down to 0 restores packet order, so that packet is
                        // saved as "10,20,30,40,50,", with each value truncated to an int.
                        String string0 = String.valueOf((int) ecgdataallList.get(0).floatValue());
                        String string1 = String.valueOf((int) ecgdataallList.get(1).floatValue());
                        String string2 = String.valueOf((int) ecgdataallList.get(2).floatValue());
                        String string3 = String.valueOf((int) ecgdataallList.get(3).floatValue());
                        String string4 = String.valueOf((int) ecgdataallList.get(4).floatValue());
                        ecgdataSaveStr.add(0, new StringBuilder().append(string4).append(",").append(string3).append(",").append(string2).append(",").append(string1).append(",").append(string0).append(",").toString());
                    }
                    // Only the newest saved entry is appended, so the text grows by exactly one
                    // packet per call.
                    if (ecgdataSaveStr.size() != 0) {
                        dataStrArray1 = (dataStrArray1 == null ? "" : dataStrArray1) + ecgdataSaveStr.get(0);
                    }

                    mHandler.sendEmptyMessage(1);
                }
            }
        }
    };

    /**
     * One countdown step, posted with a one-second delay and reposted by MeasureControl until
     * truesecond reaches 0.
     */
    private Runnable timetask = new Runnable() {
        public void run() {
            truesecond--;
            mHandler.sendEmptyMessage(2);
        }
    };


    private Handler mHandler;


    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Captured before resultState, which clears isMeasuring.
        final boolean wasMeasuring = isMeasuring;
        resultState();
        handler.removeCallbacksAndMessages(null);
        // The stop command and the timer cancel run on a separate thread, and only when a run was
        // active.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (wasMeasuring) {
                    WriteToDevice.stopMeasuring(getActivity());
                    countDownTimer.cancel();
                }

            }
        }).start();

        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
        // Matches the registration made in initData.
        getActivity().unregisterReceiver(ecgReceiver);
        if (futureTask != null) {
            futureTask.cancel(true);
        }
        // Restores the touch mode changed in onCreateView, only for the MainActivity host.
        if (!isMeasureNow) {
            MainActivity activity = (MainActivity) getActivity();
            activity.getSlidingMenu().setTouchModeAbove(1);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.pdf_img://查看

                StringBuilder sb = new StringBuilder();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                Date date = new Date();

                // Builds a header of the form "Name:x Sex:y Height: <height><unit> Weight:
                // <weight><unit> " from the stored profile, skipping fields that are null.
                if (userInfoFromSP.getName() != null) {
                    sb.append("Name:" + userInfoFromSP.getName());
                    sb.append(" ");
                }
                if (userInfoFromSP.getGender() != null) {
                    sb.append("Sex:" + userInfoFromSP.getGender());
                    sb.append(" ");
                }
                if (userInfoFromSP.getHeight() != null) {
                    sb.append("Height: " + userInfoFromSP.getHeight());
                    sb.append("");
                    sb.append(userInfoFromSP.getUmHeight());
                    sb.append(" ");
                }


                if (userInfoFromSP.getWeight() != null) {
                    sb.append("Weight: " + userInfoFromSP.getWeight());
                    sb.append("");
                    sb.append(userInfoFromSP.getUmWeight());
                    sb.append(" ");
                }
                GlobalData.pdfDate = "";
                GlobalData.userInfo = sb.toString();

                // The header, date line and filtered samples are also published through
                // GlobalData.
                GlobalData.pdfDate = "Gain:10mm/mV Walking speed:25mm/s Date: " + DateFormat
                        .format("yyyy-MM-dd hh:mm:ss", date).toString();
                GlobalData.ecgList = ecgdataallList2;
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                SimpleDateFormat fmt = new SimpleDateFormat("ddMMyyyyHHmmss");
                File cacheDir = getActivity().getCacheDir();
                // Reuses this run's file when one is set; otherwise a new cache file named with a
                // ddMMyyyyHHmmss stamp is chosen.
                if (tempFile == null)
                    tempFile = new File(cacheDir.getAbsolutePath() + File.separator + "ecggraph" + fmt.format(now.getTime()) + ".pdf");
                // The PDF is generated only when the file is missing, so a second tap opens the
                // same report.
                if (!tempFile.exists()) {
                    ECGPDFHelper.createPdf(System.currentTimeMillis(), sb.toString(), tempFile, ecgdataallList2.toArray(new Float[]{}));
                }
                Intent intent1 = new Intent(getActivity(), EcgPdfVwAct2.class);
                intent1.putExtra("path", tempFile.getAbsolutePath());
                startActivity(intent1);
                break;
            case R.id.ecg_measure_done://心电测量结束--主界面

                changeTextToGreen();

                iv_done.startAnimation(scaleImage());

                // With a result code the rating dialog opens and its answer comes back to
                // onActivityResult with request code 10001. Without a code the screen goes
                // straight back to the main content.
                if (!ecg.equals("")) {

                    RateStarDialogFragment rateStarDialogFragment = new RateStarDialogFragment();
                    rateStarDialogFragment.setTargetFragment(this, 10001);
                    rateStarDialogFragment.show(getActivity().getSupportFragmentManager(), "");

                } else {

                    MainActivity.isEcg = false;
                    GlobalData.isMain = true;
                    NewMainContentFramgment fragment = new NewMainContentFramgment();
                    switchFragment(fragment, title, true);
                }
                break;
            case R.id.ecg_measure_repeat://心电波形——再次检测
                // A fresh Data_Process resets the filter state for the new run.
                data_process = new Data_Process();
                changeTextToBlue();
                tvStatus.setText(getString(R.string.measurement_progress));
                pb.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.circular_progress_bar));
                rl_button.setVisibility(View.GONE);
                if (GlobalData.status_Connected) {
                    // Emptying the chart before mesureState shows a blank graph while the new run
                    // starts.
                    ecgdataallList2 = new ArrayList<Float>();
                    demoView.setData(ecgdataallList2, 600);
                    mesureState();
                } else {
                    mHandler.sendEmptyMessage(7);
                }

                break;
            case R.id.measure_fail_repeat:
                changeTextToBlue();
                rl_measure_fail_all_use.setVisibility(View.GONE);
                iv_repeat.startAnimation(scaleImage());
                if (GlobalData.status_Connected) {
                    mesureState();
                } else {
                    mHandler.sendEmptyMessage(7);
                }
                break;

            case R.id.btnshare:
                // Sharing goes through whichever host activity type onCreateView cast to.
                if (isMeasureNow) {
                    MeasureNowActivity activity = (MeasureNowActivity) getActivity();
                    activity.sharePicture(ecg_pdf_share, getActivity());
                } else {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.sharePicture(ecg_pdf_share);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                // The rating arrives as a float and is truncated, so 4.5 stars becomes 4.
                starFlag = (int) data.getFloatExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
                Log.d("sqs", "starFlag 星星" + starFlag);
            }
            if (ecgdataallList != null) {
                Log.i("开始ecg存入数据", ecgdataallList + "");
                // The Task writes the sample file on another thread, but get() blocks here until
                // it finishes, so saveFile1 is set before updataTheMeasure reads it.
                Task task = new Task();
                futureTask = new FutureTask<>(task);
                new Thread(futureTask).start();

                try {
                    Integer i = futureTask.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                boolean isDone = futureTask.isDone();
                // "00" uploads "Normal", "01" uploads "Abnormal", and any other non-empty code
                // uploads an empty string. ecg is then cleared so the result is stored only once.
                if (!ecg.equals("") && isDone) {
                    String str = "";
                    if (ecg.equals("00")) {
                        str = "Normal";
                    } else if (ecg.equals("01")) {
                        str = "Abnormal";
                    }
                    try {
                        updataTheMeasure(str);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    ecg = "";
                }
                // From the measure-now host the report activity opens as a new task with the stack
                // above it cleared.
                if (isMeasureNow) {
                    Intent intent = new Intent(getActivity(), NewReportActivity.class);
                    intent.putExtra("DASHBOARD_ECGTREND", true);
                    intent.putExtra("REFRESH_IN_BG", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
            }

            // A cancelled dialog returns to the main content with GUARDIAN_FLAG_CANCEL1 set; any
            // other result returns without that flag.
            if (resultCode == Activity.RESULT_CANCELED) {
                MainActivity.isEcg = false;
                GlobalData.isMain = true;
                NewMainContentFramgment fragment1 = new NewMainContentFramgment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
                fragment1.setArguments(bundle);
                switchFragment(fragment1, title, true);
            } else {
                MainActivity.isEcg = false;
                GlobalData.isMain = true;
                NewMainContentFramgment fragment1 = new NewMainContentFramgment();
                switchFragment(fragment1, title, true);
            }
        }
    }


    private void switchFragment(Fragment fragment, String title, Boolean needaddtobackstack) {
        // Does nothing when the fragment is detached or the host is not a MainActivity, for
        // example a MeasureNowActivity.
        if (getActivity() == null) return;
        if (getActivity() instanceof MainActivity) {
            MainActivity act = (MainActivity) getActivity();
            act.switchConent(fragment, needaddtobackstack);
        }
    }


    private ScaleAnimation scaleinInit(final int msg) {
        // Shrinks from 1.5x to 0.2x about the centre over one second and keeps the end size. On
        // end it posts msg while measuring; otherwise it removes any pending msg and stops the
        // icon's animation.
        ScaleAnimation animation = new ScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isMeasuring == true) {
                    mHandler.sendEmptyMessage(msg);
                } else {
                    mHandler.removeMessages(msg);
                    iv_animation.clearAnimation();
                }
            }
        });
        return animation;
    }

    private ScaleAnimation scaleoutInit(final int msg) {
        // Grows from 0.2x to 1.5x about the centre over one second, with the same end behaviour as
        // scaleinInit.
        ScaleAnimation animation = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isMeasuring == true) {
                    mHandler.sendEmptyMessage(msg);
                } else {
                    mHandler.removeMessages(msg);
                    iv_animation.clearAnimation();
                }
            }
        });
        return animation;
    }

    private ScaleAnimation scaleImage() {
        // A 300 ms press effect down to 80% size; because fill-after is not set, the view returns
        // to full size afterwards.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        return animation;
    }

    /**
     * Takes one field such as "01 02 03 04", reorders its bytes last to first into "04030201", and
     * converts them with HexUtil.getInt. Any exception, such as a field shorter than 11
     * characters, yields 0.
     */
    protected float parseEcgdata(String ecgdata) {
        float result = 0;
        try {
            // 四个十六进制字节按小端序重排
            String data = ecgdata.substring(9, 11) + ecgdata.substring(6, 8)
                    + ecgdata.substring(3, 5) + ecgdata.substring(0, 2);
            byte[] bytes = HexUtil.hexStringToBytes(data);
            HexUtil.bytesToHexString(bytes);
            result = HexUtil.getInt(bytes, false, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Callable run by the FutureTask in onActivityResult; it writes the sample file and always
     * returns 0.
     */
    class Task implements Callable<Integer> {
        public Task() {
        }

        @Override
        public Integer call() throws Exception {
            saveEcgData2File1(ecgdataallList);
            return 0;
        }
    }

    /**
     * Compressed sample text produced in updataTheMeasure.
     */
    private String compress = "";

    /**
     * 存入本地文件
     *
     * @param data
     */
    private void saveEcgData2File1(ArrayList<Float> data) {
        // Writes dataStrArray1 to ECGData/a<yyyy-MM-dd HH:mm:ss>.txt under external storage, and
        // writes nothing when no sample text exists.
        Log.i("存入ecg数据时完成" + "-1-----", "");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long currentTime = System.currentTimeMillis();
        Date now = new Date(currentTime);
        String str_resf = formatter.format(now);
        saveFileTime = str_resf;
        Log.i("存入ecg数据时完成" + "0----", "");
        FileOutputStream fos = null;
        try {
            if (dataStrArray1 != null) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                Log.i("存入ecg数据时完成" + "1----", "");
                String path1 = sdCardDir.getAbsolutePath() + "/ECGData";
                File dir = new File(path1);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // saveFile1 is set before the stream opens, so it names the file even if the write
                // then fails.
                this.saveFile1 = new File(path1, "a" + str_resf + ".txt");
                Log.i("-------" + "存入ecg数据时完成" + "2-----", "");
                fos = new FileOutputStream(this.saveFile1);
                Log.i("存入ecg数据时完成" + "3-----", "");
                fos.write(dataStrArray1.getBytes());
                Log.i("存入ecg数据时完成" + "-----", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("存入ecg数据时发生异常！" + "----", "");
        } finally {
            // Closes the stream whether or not the write succeeded; exceptions are only logged.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //数据和图像均存入服务器

    private void ecgFileUp2Server(String ecgDate, String tag, String result, String ecgVedioPath, String ecgPDFPath, long timeInMillis) {
        String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());
        Map<String, Object> params = new HashMap<String, Object>();
        // The record holds the time in whole seconds (1500 ms becomes 1), the command name,
        // result, rating, stored device mac, location and extra data.
        params.put("time", timeInMillis / 1000);
        params.put("cmd", upString);
        params.put("value", result);
        params.put("rating", String.valueOf(starFlag));
        params.put("mac", PrefUtils.getString(getActivity(), "Target", ""));
        params.put("latitude", latAndLngFromSp[0]);
        params.put("longitude", latAndLngFromSp[1]);
        params.put("extra", AppUtil.getManualExtra(getActivity()));

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(params);
        // The single record is wrapped in a JSON array and sent as the data parameter.
        JSONArray jsonArray = new JSONArray(list);
        String JSONArray = jsonArray.toString();

        // The condition compares two equal literals, so the key is always "userId".
        String key = "php".equals("php") ? "userId" : "userID";
        Map<String, String> stringMap = NetWorkAccessTools.getParameterMap(
                new String[]{key, "data", "extra"},
                UserInformationUtils.getUserIDLocal(getActivity()),
                JSONArray, AppUtil.getManualExtra(getActivity()));

        // Online, the text file and PDF are posted as the ecgVedio and ecgPDF parts with
        // ECGUPDATA. Offline, the same parameters, paths and URL go to LoadDataReceiver as one
        // offline entity.
        if (MyApplication.getInstance().isConnected()) {
            Map<String, File> fileMap = new HashMap<String, File>();
            fileMap.put("ecgVedio", new File(ecgVedioPath));
            fileMap.put("ecgPDF", new File(ecgPDFPath));
            NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
                    HttpUtil.getPHPUrlWithAction(""), stringMap, fileMap, ECGUPDATA, FragmentEcgMeasure.this);
        } else {

            final ArrayList<OutLineFileEntity> outLineFileEntityList = new ArrayList<>();
            outLineFileEntityList.add(new OutLineFileEntity(stringMap, ecgVedioPath, "ecgVedio", ecgPDFPath, "ecgPDF",
                    HttpUtil.getPHPUrlWithAction("")));
            LoadDataReceiver.updateOfflineFileDataJson(getActivity(), outLineFileEntityList);
        }
    }

    @Override
    public void onRequestStart(int requestCode) {

    }

    @Override
    public void onRequestLoading(int requestCode, long current, long total) {

    }

    @Override
    public void onRequestSuccess(JSONObject result, int requestCode) {

        if (requestCode == ECGUPDATA) {
            Log.d("sqs", "ECG原始数据上传成功！" + result.toString());
        }
    }


    @Override
    public void onRequestFail(int requestCode) {
        if (requestCode == ECGUPDATA) {
            Log.d("sqs", "");
        }
    }

    @Override
    public void onRequestFinish() {
        // After any request finishes, the screen returns to the main content if MainActivity.isEcg
        // is still true.
        if (MainActivity.isEcg) {
            mHandler.sendEmptyMessage(GOBACKTOMAINACTIVITY);
        }
    }

    /**
     * Command name, set from R.string.str_Measureecg in initData and used for the database row and
     * the cmd field.
     */
    private String upString;//上传名称


    private int listToEcgAlg(ArrayList<Float> ecgdatalist) {
        // 将最新的5个数据逐个送入算法，结果插入显示列表的开头
        ArrayList<Float> midLevel = new ArrayList<>();
        for (int j = 4; j >= 0; j--) {
            float fvalue = ecgdatalist.get(j);
            int intValue = (int) fvalue;
            ecg_return esum = ecgAlg.Alg_ecg(intValue);
            int num = esum.getNum();
            if (num != 0) {
                float[] value = esum.getValue();
                for (int k = 0; k < num; k++) {
                    midLevel.add(0, value[k]);
                }
            }
        }

        for (int k = midLevel.size() - 1; k >= 0; k--) {
            ecgdataallList2.add(0, midLevel.get(k));
        }
        return 0;
    }

    private void listToEcgAlg2() {
        // 每5个数据为一组进行滤波处理，处理后的数据插入显示列表的开头
        if (ecgdataallList == null || ecgdataallList.size() == 0) return;
        // Counts packets for Wave_Show; each call handles exactly one packet.
        time++;
        Log.d("sqs", "time ==== " + time);
        final int NUM = 5;
        int[] data = new int[NUM];
        // The five head entries are the newest packet in reverse field order, so data[0] is its
        // last field.
        for (int i = 0; i < NUM; i++) {
            data[i] = (int) ecgdataallList.get(i).floatValue();
        }
        // The three stages run in order: filters, then Hpass_Filter, then Wave_Show, each fed with
        // the output of the previous stage.
        int[] filter = data_process.filters(NUM, data);
        filter = data_process.Hpass_Filter(NUM, filter);
        Log.d("sqs", "hpass_Filter" + filter[2]);
        filter = data_process.Wave_Show(NUM, filter, time);
        Log.d("sqs", "wave_Show" + filter[2]);
        // Inserting each output at index 0 leaves the head as [filter[4], filter[3], filter[2],
        // filter[1], filter[0]].
        for (int i = 0; i < NUM; i++) {
            ecgdataallList2.add(0, (float) filter[i]);
        }

    }


    private void changeTextToBlue() {
        // Sets the centre text to the primary colour for a new run.
        if (getActivity() != null) {
            Resources resources = getActivity().getResources();
            tv_time.setTextSize(25);
            tv_time.setTextColor(resources.getColor(R.color.colorPrimary));
        }
    }

    private void changeTextToGreen() {
        // Sets the centre text to green for a finished run.
        if (getActivity() != null) {
            Resources resources = getActivity().getResources();
            tv_time.setTextSize(25);
            tv_time.setTextColor(resources.getColor(R.color.limegreen));
        }
    }

    public boolean canMoveBack() {
        // When the PDF container is showing it is hidden and false is returned, so one back step
        // closes only the view; otherwise returns true.
        if (ecgpdfvw.getVisibility() == View.VISIBLE) {
            ecgpdfvw.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Builds the same header and GlobalData values as the view-PDF click, but always picks a new
     * cache file name. Generation is skipped only if a file with that same second's stamp already
     * exists.
     */
    private void createPdf() {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        if (userInfoFromSP.getName() != null) {
            sb.append("Name:" + userInfoFromSP.getName());
            sb.append(" ");
        }
        if (userInfoFromSP.getGender() != null) {
            sb.append("Sex:" + userInfoFromSP.getGender());
            sb.append(" ");
        }
        if (userInfoFromSP.getHeight() != null) {
            sb.append("Height: " + userInfoFromSP.getHeight());
            sb.append("");
            sb.append(userInfoFromSP.getUmHeight());
            sb.append(" ");
        }


        if (userInfoFromSP.getWeight() != null) {
            sb.append("Weight: " + userInfoFromSP.getWeight());
            sb.append("");
            sb.append(userInfoFromSP.getUmWeight());
            sb.append(" ");
        }
        GlobalData.pdfDate = "";
        GlobalData.userInfo = sb.toString();

        GlobalData.pdfDate = "Gain:10mm/mV Walking speed:25mm/s Date: " + DateFormat
                .format("yyyy-MM-dd hh:mm:ss", date).toString();
        GlobalData.ecgList = ecgdataallList2;
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat fmt = new SimpleDateFormat("ddMMyyyyHHmmss");
        File cacheDir = getActivity().getCacheDir();
        tempFile = new File(cacheDir.getAbsolutePath() + File.separator + "ecggraph" + fmt.format(now.getTime()) + ".pdf");
        if (!tempFile.exists()) {
            ECGPDFHelper.createPdf(System.currentTimeMillis(), sb.toString(), tempFile, ecgdataallList2.toArray(new Float[]{}));
        }

    }
}
