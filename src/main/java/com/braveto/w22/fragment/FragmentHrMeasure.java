/*
 * Runs a 40-second heart-rate measurement screen against a connected BLE band. It starts a
 * countdown once its view exists, keeps the latest reading from a broadcast, and at zero shows
 * either a failure panel or the value with a comparison to the last stored reading. A one-second
 * Runnable decrements a static counter and posts to a Handler, which updates the progress ring and
 * calls MeasureControl; MeasureControl reschedules the Runnable until the count reaches zero and
 * then calls resultState. The static isMeasuring flag and the hr string are shared by the
 * receiver, the countdown, the click handlers and teardown. After Done and the star-rating dialog,
 * the reading is stored locally, uploaded or queued offline, and a detail fragment is shown; the
 * receiver registered in initData is unregistered in onDestroy, which also stops the device if a
 * run was active.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.MeasureNowActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.OutLineEntity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.detail.DetailHRFragment;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.BlackListMeasurements;
import com.braveto.w22.utils.DateFormatTool;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.PpgTimerInteractor;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

@SuppressLint("ResourceAsColor")
public class FragmentHrMeasure extends Fragment implements View.OnClickListener, PpgTimerInteractor, HttpTask.IHTTP {
    /**
     * Set from the "KEY" argument in onCreateView. It is static, so the last value survives across
     * instances, and a missing key becomes "" rather than null.
     */
    public static String flag_hr_measure = "";
    public static final String TITLE = "title";
    public static final String DATA = "data";
    public static final String DAYDATE = "dateday";
    public static final String DATE = "date";
    /**
     * Request code passed to the rating dialog through setTargetFragment; onActivityResult acts
     * only when a result comes back with this code.
     */
    public static final int DIALOG_FRAGMENT = 10001;
    private DBManager dbManager;
    private String title;
    private RelativeLayout rl_measure_fail_all_use;
    private TextView measure_fail_repeat;
    private AppCompatTextView measure_percent;
    /* 计时秒数 */
    private static int truesecond = 40;
    /* 是否正在测量 */
    private static volatile boolean isMeasuring = false;
    private ProgressBar pb;
    /* 重测 */
    private TextView iv_repeat;
    /* 完成 */
    private TextView iv_done;
    /* 时间 */
    AppCompatTextView tv_time;
    AppCompatTextView tv_data;
    AppCompatTextView tv_uint;
    /* 测量中 */
    AppCompatTextView tv_warn;
    AppCompatTextView tvSeconds;
    AppCompatTextView tvStatus;

    AppCompatImageView measurement_compare;

    private ArrayList<Long> datalist = new ArrayList<Long>();
    /**
     * Latest reading delivered by HrReceiver, with "" meaning no reading. mesureState clears it
     * before each repeat run, MeasureControl validates it at zero, and onActivityResult uploads
     * and clears it.
     */
    private String hr = "";
    private ScaleAnimation Scalein = null;
    private ScaleAnimation Scaleout = null;
    private long dataresult;
    String measurementDate;
    String measurementData;
    String measurementDayDate;
    String measurementName;
    int USER_ID;
    private String upString;
    /**
     * Rating from the star dialog, truncated to int and sent as "rating" in the upload; it stays 0
     * if the dialog is never confirmed.
     */
    private int starFlag = 0;
    /**
     * True when the "HR_MEASURENOW" argument is set, meaning a MeasureNowActivity host; it decides
     * which activity casts and which teardown steps apply.
     */
    private boolean isMeasureNow;
    private PpgViewFragment ppgViewFragment;
    /**
     * -1 means no earlier heart-rate record was found. getLastMeasurement fills it on a worker
     * thread, and MeasureControl reads it on the UI thread to draw the arrow and the difference.
     */
    private int lastHrMeasurement = -1;
    /**
     * Formats measureStartTime for the PPG view after a successful run; the repeat button resets
     * the start time.
     */
    private SimpleDateFormat sdf;
    private Date measureStartTime;
    /**
     * Tag that ties the child PpgViewFragment added in initData to every later findFragmentByTag
     * lookup.
     */
    private String PPG_TAG = "PPG_TAG";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GlobalData.isMainFragment = false;
        View view = inflater.inflate(R.layout.hr_measurement, null);
        dbManager = new DBManager(getActivity().getApplicationContext());
        Bundle bd = getArguments();
        if (bd != null) {
            // Arguments are optional; without a bundle, flag_hr_measure keeps its previous static
            // value.
            flag_hr_measure = bd.getString("KEY");
            if (flag_hr_measure == null) {
                flag_hr_measure = "";
            }
        }
        initUi(view);
        GlobalData.isMainFragment = false;
        // The host is chosen by the "HR_MEASURENOW" flag. True means a MeasureNowActivity, and
        // anything else is cast to MainActivity, so this fragment must sit in one of those two.
        if (getArguments() != null && getArguments().getBoolean("HR_MEASURENOW")) {
            isMeasureNow = getArguments().getBoolean("HR_MEASURENOW");
            ((MeasureNowActivity) getActivity()).updateMeasurementTitle(getString(R.string.mesure_HeartRate));
        } else {
            MainActivity activity = (MainActivity) getActivity();
            activity.getSlidingMenu().setTouchModeAbove(2);
            activity.updateMeasurementTitle(getString(R.string.mesure_HeartRate));
        }
        // Runs on a worker thread. If it has not finished when the result arrives,
        // lastHrMeasurement is still -1 and no comparison is drawn.
        getLastMeasurement();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first measurement starts here, after the view hierarchy and the R.id.ppg_lay
        // container exist.
        initData();
    }

    private void getLastMeasurement() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (dbManager != null) {
                    // The first row of the "Heart Rate" query for the global user is taken as the
                    // previous reading. Its measureData must be an integer string, or parseInt
                    // throws on this thread.
                    List<Person> list = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Heart Rate", 0);
                    if (list != null && list.size() > 0) {
                        lastHrMeasurement = Integer.parseInt(list.get(0).measureData);
                    }
                }
            }
        }).start();
    }

    private void initUi(View view) {
        pb = (ProgressBar) view.findViewById(R.id.pb);
        rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
        measure_percent = (AppCompatTextView) view.findViewById(R.id.measure_percent);
        measure_fail_repeat = (TextView) view.findViewById(R.id.measure_fail_repeat);
        measure_fail_repeat.setOnClickListener(this);
        measurement_compare = (AppCompatImageView) view.findViewById(R.id.measurement_compare);


        tvStatus = (AppCompatTextView) view.findViewById(R.id.tvStatus);
        tvStatus.setText(getString(R.string.measurement_progress));
        // 计时
        tv_time = (AppCompatTextView) view.findViewById(R.id.hr_measure_time);
        // 测量中warnning文字
        tv_warn = (AppCompatTextView) view.findViewById(R.id.hr_measure_warnning_text);
        // 测量结果
        tv_data = (AppCompatTextView) view.findViewById(R.id.hr_measure_circle_data);
        // 单位
        tv_uint = (AppCompatTextView) view.findViewById(R.id.hr_measure_circle_uint);

        tvSeconds = (AppCompatTextView) view.findViewById(R.id.tvSeconds);


        // 测量结果-完成
        iv_done = (TextView) view.findViewById(R.id.hr_measure_done);
        // 测量结果-重测
        iv_repeat = (TextView) view.findViewById(R.id.hr_measure_repeat);
        iv_done.setOnClickListener(this);
        // 测量结果-重测
        iv_repeat.setOnClickListener(this);

        Scalein = scaleinInit(5);
        Scaleout = scaleoutInit(6);
    }

    private void initData() {
        // Uses a 12-hour clock with an AM/PM marker in the default locale; it only labels the PPG
        // view on success.
        sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault());
        measureStartTime = new Date();
        // commit() is asynchronous, so the lookup on the next line can return null.
        // startPpgTimeChecker runs executePendingTransactions before it relies on the lookup.
        getChildFragmentManager().beginTransaction().add(R.id.ppg_lay, new PpgViewFragment(), PPG_TAG).commit();
        ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
        upString = getString(R.string.str_Measurehr);
        // Paired with unregisterReceiver in onDestroy. From here on, each heart-rate broadcast
        // overwrites hr.
        getActivity().registerReceiver(HrReceiver, makeGattUpdateIntentFilter());
        // The first run marks itself as measuring directly and goes straight to the countdown. The
        // device commands in startMeasureHr are sent only from the repeat paths.
        isMeasuring = true;
        initMesureState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends the heart-rate and PW start commands and returns true only when both return 1. It does
     * nothing and returns false when the band is not connected or a measurement is already flagged
     * as running.
     */
    private boolean startMeasureHr() {
        boolean res = false;
        if (GlobalData.status_Connected) {
            // resultState and onPpgNotreceived clear this flag, which is what lets a repeat get
            // past the guard.
            if (!isMeasuring) {
                int ret = WriteToDevice.measureHr(getActivity());
                int ret0 = WriteToDevice.measurePW(getActivity());
                if (ret == 1 && ret0 == 1) {
                    isMeasuring = true;
                } else {
                    isMeasuring = false;
                }
                if (ret == 1 && ret0 == 1) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Resets the screen to its measuring look and starts the countdown. truesecond is not reset
     * here; it relies on its initial 40 or on an earlier reset.
     */
    private void initMesureState() {
        Log.d("", "");
        // 测量中
        tv_data.setVisibility(View.GONE);
        tv_uint.setVisibility(View.GONE);
        iv_done.setVisibility(View.GONE);
        iv_repeat.setVisibility(View.GONE);
        tv_warn.setVisibility(View.VISIBLE);
        /* 变化时间 */
        tv_time.setText("40");
        tv_time.setTextSize(40);
        // Removing any pending tick first stops two chains from running at once, which would drop
        // the count by two each second.
        mhand.removeCallbacks(timetask);
        // Message 5 matches a case in mhand that does nothing.
        mhand.sendEmptyMessage(5);
        mhand.postDelayed(timetask, 1000);

        startPpgTimeChecker();
    }

    private void startPpgTimeChecker() {
        // Forces the child add committed in initData to complete, so findFragmentByTag returns the
        // PpgViewFragment instead of null before startTimer is called on it.
        getChildFragmentManager().executePendingTransactions();
        ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
        ppgViewFragment.startTimer(false);
    }

    /**
     * Repeat path. It clears the previous reading so a stale value cannot pass as the new result.
     * It then either resets the UI and countdown or, if the start commands failed, falls back to
     * the result state.
     */
    private void mesureState() {
        Log.d("FragmentHrMeasure", "");
        hr = "";
        if (startMeasureHr()) {
            // 测量中
            measurement_compare.setVisibility(View.GONE);
            measure_percent.setVisibility(View.GONE);
            // Re-fetched by tag because onDestroy clears the field; the null check covers a child
            // that is not attached.
            ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
            if (ppgViewFragment != null) {
                ppgViewFragment.resetData();
            }
            tv_data.setVisibility(View.GONE);
            tv_uint.setVisibility(View.GONE);
            iv_done.setVisibility(View.GONE);
            iv_repeat.setVisibility(View.GONE);
            tv_warn.setVisibility(View.VISIBLE);
            /* 变化时间 */
            tv_time.setText("40");
            tv_time.setTextSize(40);
            mhand.removeCallbacks(timetask);

            mhand.sendEmptyMessage(5);
            mhand.postDelayed(timetask, 1000);
        } else {
            // 如果连接了手环 但没有发送测量指令成功 则测量失败
            mhand.sendEmptyMessage(7);
            // Message 7 runs resultState with hr empty, so only the reset buttons appear alongside
            // this toast.
            UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_measurementfailed));
        }
    }

    /**
     * Ends a measurement. It clears the flag, drops queued animation messages and the pending
     * tick, cancels both pulse animations, shows the value and buttons, resets the counter to 40
     * for the next run and turns the band notification off. It is called at every countdown end,
     * on start failure and from onDestroy.
     */
    private void resultState() {
        Log.d("FragmentHrMeasure", "");
        isMeasuring = false;
        mhand.removeMessages(5);
        mhand.removeMessages(6);
        /* 取消runnable */
        mhand.removeCallbacks(timetask);
        /* 取消动画 */
        Scalein.cancel();
        Scaleout.cancel();
        /* 测量结束 */
        /* 显示测量结果 */
        tv_warn.setVisibility(View.GONE);
        tv_data.setVisibility(View.VISIBLE);
        tv_uint.setVisibility(View.VISIBLE);
        tvSeconds.setVisibility(View.GONE);
        iv_done.setVisibility(View.VISIBLE);
        iv_repeat.setVisibility(View.VISIBLE);
        // 重置等待时间
        truesecond = 40;
        // Uses the same characteristic pair and disable flag as MeasureControl and onDestroy, so
        // each teardown path switches the notification off.
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa",
                false);
    }

    /**
     * i is the remaining seconds. Above zero it schedules the next tick one second later, so
     * timetask and this method together form the countdown loop. At zero it decides the result.
     */
    private void MeasureControl(int i, String hr) {
        if (getActivity() != null) {
            // 如果计时小于等于0 则停止测量 显示结果 否则继续计时
            if (i <= 0) {
                LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                        "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa",
                        false);
                // 如果获取测量数据失败 则显示失败 否则显示数据
                if (hr.equals("") || !BlackListMeasurements.isValidHR(hr)) {
                    LoggingManager.getBlackInstance().log("Manual HR value is in BlackList " + hr);
                    if (getActivity() != null) {
                        Resources resources = getActivity().getResources();
                        tv_time.setText(resources.getString(R.string.str_failed));
                        tv_time.setTextSize(50);
                        rl_measure_fail_all_use.setVisibility(View.VISIBLE);
                        pb.setProgress(0);
                    }
                } else {
                    // parseInt requires hr to be a plain integer string.
                    int hrValue = Integer.parseInt(hr);
                    tv_data.setText(hr);
                    tvStatus.setText(getString(R.string.measurement_completed));
                    if (getActivity() != null) {
                        Resources resources = getActivity().getResources();
                        pb.getProgressDrawable().setColorFilter(resources.getColor(R.color.limegreen), PorterDuff.Mode.SRC_IN);
                        tv_time.setVisibility(View.GONE);
                        tvSeconds.setVisibility(View.GONE);
                        tv_data.setTextColor(resources.getColor(R.color.limegreen));
                        tv_uint.setTextColor(resources.getColor(R.color.limegreen));
                        // The comparison is shown only when an earlier reading was loaded; an
                        // equal value counts as up.
                        if (lastHrMeasurement != -1) {
                            if (hrValue >= lastHrMeasurement) {
                                measurement_compare.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.up_arrow_blue));
                            } else {
                                measurement_compare.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.down_arrow_blue));
                            }
                            // The text is the absolute difference of the two readings with "%"
                            // appended. For example, last 72 and now 65 give -7, shown as "7%"
                            // with the down arrow.
                            int percentage = hrValue - lastHrMeasurement;
                            measure_percent.setText(Integer.toString(percentage).replaceAll("-", "") + "%");
                            measurement_compare.setVisibility(View.VISIBLE);
                            measure_percent.setVisibility(View.VISIBLE);
                        }
                        ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
                        if (ppgViewFragment != null) {
                            ppgViewFragment.updateTime(sdf.format(measureStartTime));
                            ppgViewFragment.updatePPGArrow();
                        }
                    }
                }
                // 显示测量结果
                resultState();
            } else {
                // 每秒更新一次UI
                mhand.postDelayed(timetask, 1000);
            }
        }
    }

    /**
     * Only this action is registered, and HrReceiver reads the reading from an extra that has the
     * same name as the action.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
        return intentFilter;
    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * fragment. Codes: 2 is a countdown tick, 7 shows the result state, 5 and 6 do nothing, and
     * any other code, including 1001 and 1002, matches no case.
     */
    private Handler mhand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // truesecond starts at 40 and is decremented before this message, so the first
                    // tick shows progress 1 and "39". Values below 10 are zero-padded, so 9
                    // becomes "09", and at 0 the progress reaches 40 and MeasureControl finishes.
                    pb.setProgress(40 - truesecond);
                    tv_time.setText(truesecond >= 10 ? truesecond + "" : "0" + truesecond
                            + "");
                    // Passes the current hr, so the value judged is the last broadcast received
                    // before this tick.
                    MeasureControl(truesecond, hr);
                    break;
                case 5:
                case 6:
                    break;
                case 7:
                    resultState();
                    break;
            }
        }
    };

    /**
     * One countdown step: it decrements the static truesecond and hands off to mhand.
     * MeasureControl reschedules it, not the Runnable itself, and removeCallbacks stops it by
     * cancelling the pending post.
     */
    private Runnable timetask = new Runnable() {
        @Override
        public void run() {
            truesecond--;
            mhand.sendEmptyMessage(2);
        }
    };
    /**
     * Keeps only the latest value; each matching broadcast overwrites hr on the main thread.
     */
    private final BroadcastReceiver HrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR".equals(action)) {
                hr = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
            }
        }

    };

    /**
     * Saves one reading and needs a non-empty "User_Info_UserId" preference. It writes a Person
     * row and the latest-reading objects on the calling thread, then uploads on a worker thread
     * or, without a connection, queues the reading offline. Upload results arrive in onResults.
     */
    protected void updataTheMeasure(String hr2) {
        String[] latAndLng = GetLatAndLng.getLatAndLngFromSp(getActivity());
        Log.d("sqs", "hr上传！" + "lat:" + latAndLng[0] + ":" + latAndLng[1]);
        System.out.println("" + hr2);
        // Local timestamp for the database row and the main-data model, separate from the
        // millisecond time sent in the upload.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long time = System.currentTimeMillis();
        String newtime = format.format(new Date(time));
        Log.i("aa", "time hr-->" + newtime);
        String USER_ID2 = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("", "userIdStr = " + USER_ID2);
        if (!USER_ID2.equals("")) {
            // Throws NumberFormatException if the stored id is not an integer.
            USER_ID = Integer.parseInt(USER_ID2);
            ArrayList<Person> list = new ArrayList<>();
            // The last field is the stored "ppg-quality" integer as text, 2 when unset.
            list.add(new Person(USER_ID, newtime, upString, hr2, PrefUtils.getString(getActivity(), "Target", ""), String.valueOf(PrefUtils.getInt(getActivity(), "ppg-quality",
                    2))));
            dbManager.add(list);
            MainDataList dmodel = new MainDataList();
            dmodel.setMeasureData(hr2);
            dmodel.setMeasuretype(getString(R.string.str_Measurehr));
            dmodel.setMeasuredate(newtime);
            // Both keys receive the same model.
            PrefUtils2SaveObj.setObject(getActivity(), "maindata0", dmodel);
            PrefUtils2SaveObj.setObject(getActivity(), "measurehr", dmodel);
            PrefUtils2SaveObj.setBoolean(getActivity(), "", true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Connectivity is checked on the worker thread at upload time, not when the
                    // measurement ended.
                    if (MyApplication.getInstance().isConnected()) {


                        HttpTask httpTask;
                        // The comparison of two equal literals always selects PHPHttpTask here,
                        // and likewise the "userId" key below.
                        if ("php".equals("php")) {
                            httpTask = new PHPHttpTask(getActivity(), HttpUtil.getPHPUrlWithAction(""), FragmentHrMeasure.this);
                        } else {
                            httpTask = new HttpTask(HttpUtil.getURLWithActionNameWrite("bleOffData.do"), FragmentHrMeasure.this);
                        }
                        // The payload is a JSON array holding one object. "value" goes through
                        // AppUtil.parse, and "time" is the upload time in milliseconds.
                        Map<String, Object> ppgDatas = new HashMap<String, Object>();
                        ppgDatas.put("time", System.currentTimeMillis());
                        ppgDatas.put("cmd", upString);
                        ppgDatas.put("value", AppUtil.parse(hr2));
                        ppgDatas.put("rating", String.valueOf(starFlag));
                        ppgDatas.put("mac", PrefUtils.getString(getActivity(), "Target", ""));

                        ppgDatas.put("latitude", latAndLng[0]);
                        ppgDatas.put("longitude", latAndLng[1]);
                        ppgDatas.put("quality", PrefUtils.getInt(getActivity(), "ppg-quality", 2));
                        ppgDatas.put("extra", AppUtil.getManualExtra(getActivity()));
                        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                        data.add(ppgDatas);
                        JSONArray aa = new JSONArray(data);
                        String json = aa.toString();
                        String userId = "php".equals("php") ? "userId" : "userID";
                        // Names and values pair by position: userId gets the local user id, "data"
                        // the JSON text and "z" the manual extra.
                        httpTask.add(NetWorkAccessTools.getParameterMap(new String[]{userId, "data", "z"}, (UserInformationUtils.getUserIDLocal(getActivity())), json, AppUtil.getManualExtra(getActivity())));
                        httpTask.exec();
                    } else {
                        // Message 1002 has no case in mhand, so nothing visible happens here; the
                        // reading is queued below.
                        mhand.sendEmptyMessage(1002);

                        ArrayList<OutLineEntity> outlinelist = new ArrayList<OutLineEntity>();
                        // The latitude and longitude strings must parse as doubles, or the worker
                        // thread throws before queuing.
                        outlinelist.add(new OutLineEntity(upString, hr2, System.currentTimeMillis(), PrefUtils.getString(getActivity(), "Target", ""), Double.parseDouble(latAndLng[0]),
                                Double.parseDouble(latAndLng[1])));
                        LoadDataReceiver.updateOfflineDataJson(getActivity(), outlinelist);
                    }
                }
            }).start();
            Log.d("", "" + getString(R.string.str_Measurehr));
        } else {
            Log.e("", "USER_ID =上传数据失败 ");
        }
    }

    /**
     * Return point of the rating dialog. Whether or not a rating was confirmed, a pending reading
     * is uploaded once and cleared, and the screen moves on to DetailHRFragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("sqs", "");
        if (requestCode == DIALOG_FRAGMENT) {
            if (resultCode == getActivity().RESULT_OK) {
                // The float rating is truncated, so 3.5 becomes 3.
                starFlag = (int) data.getFloatExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
                Log.d("sqs",
                        "starFlag 星星" + starFlag);
            }

            // Clearing hr after the upload keeps a later result from sending the same reading
            // twice.
            if (!hr.equals("")) {
                updataTheMeasure(hr);
                hr = "";
            }
            if (isMeasureNow) {
                MyApplication.getInstance().refresh_report = true;//刷新报告
            }
            if (getActivity() instanceof MainActivity) {
                MainActivity.isHr = true;
                GlobalData.isMain = false;
            }
            Fragment fmagent = new DetailHRFragment();
            Bundle bundle = new Bundle();
            bundle.putString(TITLE, "Heart Rate");
            // The detail screen receives the text currently shown in tv_data.
            bundle.putString(DATA, tv_data.getText().toString());
            bundle.putString(DATE, DateFormatTool.getDayDate());
            bundle.putString(DAYDATE, DateFormatTool.getDate());

            fmagent.setArguments(bundle);
            switchFragment(fmagent, "Heart Rate", false);

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Captured before resultState sets isMeasuring to false; without this copy the stop
        // command would never be sent.
        final boolean wasMeasuring = isMeasuring;
        resultState();
        // The stop command runs off the main thread, and getActivity() inside it is read when the
        // thread runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (wasMeasuring)
                    WriteToDevice.stopMeasuring(getActivity());
            }
        }).start();
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa",
                false);
        // Matches the registration in initData; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(HrReceiver);
        // Only the MainActivity path changed the sliding-menu mode in onCreateView, so only that
        // path restores it.
        if (!isMeasureNow) {
            ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
        }
        ppgViewFragment = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Resets the start time, status text and ring drawable, which replaces the green
            // filter left by a success. It then restarts through mesureState, or shows the result
            // state if the band is disconnected.
            case R.id.hr_measure_repeat:
                // 重新测量
                measureStartTime = new Date();
                tvStatus.setText(getString(R.string.measurement_progress));
                tv_time.setVisibility(View.VISIBLE);
                tvSeconds.setVisibility(View.VISIBLE);
                pb.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.circular_progress_bar));
                if (GlobalData.status_Connected) {
                    mesureState();
                } else {
                    mhand.sendEmptyMessage(7);
                }
                break;
            case R.id.hr_measure_done:
                // With a reading, Done opens the rating dialog, whose result arrives in
                // onActivityResult. With no reading, it returns to the main content with needPop
                // true.
                iv_done.startAnimation(scaleImage());
                if (!hr.equals("")) {

                    RateStarDialogFragment rateFragment = new RateStarDialogFragment();
                    rateFragment.setTargetFragment(this, DIALOG_FRAGMENT);
                    rateFragment.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    MainActivity.isHr = false;
                    GlobalData.isMain = true;
                    switchFragment(new NewMainContentFramgment(), title, true);
                }
                break;
            // Hides the failure panel shown by MeasureControl or onPpgNotreceived, then restarts
            // the same way as the repeat button.
            case R.id.measure_fail_repeat:
                rl_measure_fail_all_use.setVisibility(View.GONE);
                iv_repeat.startAnimation(scaleImage());
                tvSeconds.setVisibility(View.VISIBLE);
                if (GlobalData.status_Connected) {
                    mesureState();
                } else {
                    mhand.sendEmptyMessage(7);
                }
                break;
        }


    }

    /**
     * Dispatches to whichever host activity is attached, and only MainActivity receives needPop. A
     * detached fragment or any other host makes this a no-op.
     */
    private void switchFragment(Fragment fragment, String title, Boolean needPop) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchConent(fragment, needPop);
        }

        if (getActivity() instanceof MeasureNowActivity) {
            MeasureNowActivity fca = (MeasureNowActivity) getActivity();
            fca.switchConent(fragment);
        }

    }

    /**
     * Shrinks from 1.5x to 0.2x around the view centre over one second and keeps the end state.
     * When it ends, it posts msg while measuring and otherwise removes any pending msg; the msg
     * values 5 and 6 are ignored by mhand.
     */
    private ScaleAnimation scaleinInit(final int msg) {
        ScaleAnimation mscaleAnimation = new ScaleAnimation(1.5f, 0.2f, 1.5f,
                0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mscaleAnimation.setDuration(1000);
        mscaleAnimation.setFillAfter(true);
        mscaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isMeasuring) {
                    mhand.sendEmptyMessage(msg);
                } else {
                    mhand.removeMessages(msg);

                }
            }
        });
        return mscaleAnimation;
    }

    /**
     * Mirror of scaleinInit that grows from 0.2x to 1.5x, with the same end-of-animation rule.
     */
    private ScaleAnimation scaleoutInit(final int msg) {
        ScaleAnimation mscaleAnimation = new ScaleAnimation(0.2f, 1.5f, 0.2f,
                1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mscaleAnimation.setDuration(1000);
        mscaleAnimation.setFillAfter(true);
        mscaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isMeasuring) {
                    mhand.sendEmptyMessage(msg);
                } else {
                    mhand.removeMessages(msg);

                }
            }
        });
        return mscaleAnimation;
    }

    /**
     * 按钮点击动画
     */
    private ScaleAnimation scaleImage() {
        // A 300 ms shrink to 80% around the centre that is not kept after it ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f,
                0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        return scaleAnimation;
    }

    /**
     * Failure path of the PpgTimerInteractor timer. It stops the device, clears the flag, cancels
     * and resets the countdown to 40 and shows the failure panel. It does not call resultState, so
     * Done and Repeat stay hidden and the panel's own repeat button restarts.
     */
    @Override
    public void onPpgNotreceived() {
        if (getActivity() != null) {
            WriteToDevice.stopMeasuring(getActivity());
            isMeasuring = false;
            mhand.removeCallbacks(timetask);
            truesecond = 40;
            rl_measure_fail_all_use.setVisibility(View.VISIBLE);
            pb.setProgress(0);
        }
    }

    @Override
    public void onPreExecute() {

    }

    /**
     * Status 1 or 200 counts as success and posts 1001; anything else posts 1002. Neither code
     * matches a case in mhand.
     */
    @Override
    public void onResults(HttpServerResponse hsr) {
        Log.d("UV POST Response", hsr.response());
        int parseHttpStatusCode = JsonUtil.parseHttpStatusCode(getActivity(),
                hsr.response());
        Log.d("parseHttpStatusCode", String.valueOf(parseHttpStatusCode));
        if (parseHttpStatusCode == 1 || parseHttpStatusCode == 200) {
            mhand.sendEmptyMessage(1001);
        } else {
            mhand.sendEmptyMessage(1002);
        }
    }
}
