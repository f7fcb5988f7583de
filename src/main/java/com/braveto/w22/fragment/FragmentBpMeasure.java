/*
 * Runs a forty-second blood pressure measurement from a connected wearable, then shows the result
 * and stores it. On first use a calibration dialog (the nested BPDialogFragment) collects
 * reference values and sends them to the device. Otherwise the fragment registers a broadcast
 * receiver, adds a child PPG view and starts a one-second countdown chained through mHandler and
 * timetask. The receiver keeps the latest hex result in br, and when the countdown reaches zero
 * MeasureControl decodes it, compares it with the newest stored reading and shows the result
 * layout. Confirming saves PPG samples to a file and opens a rating dialog whose result triggers
 * the database insert, the upload or offline save, and navigation to the detail screen. The
 * countdown values and the measuring flag are static, so every instance of the fragment shares
 * them.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.braveto.w22.fragment.detail.DetailBPFragment;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.DateFormatTool;
import com.braveto.w22.utils.FontHelper;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HexUtil;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.PpgTimerInteractor;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process_ppg;
import com.braveto.w22.view.DemoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides handling clicks, the fragment receives three kinds of callbacks: the PPG timeout from
 * its child view, the responses of the upload task, and the request lifecycle from
 * NetWorkAccessTools.
 */
@SuppressLint("CutPasteId")
public class FragmentBpMeasure extends Fragment implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject>, PpgTimerInteractor, HttpTask.IHTTP {

	/**
	 * Argument keys for the Bundle handed to DetailBPFragment in onActivityResult.
	 */
	public static final String DATA = "data";
	public static final String TITLE = "title";
	public static final String DATE = "date";
	public static final String DAYDATE = "dateday";
	private TextView measure_fail_repeat;
	/**
	 * Decimal systolic and diastolic values decoded from br, or "--" after a failed countdown;
	 * they stay empty until the first decode.
	 */
	private String diastolicStr = "", systolicStr = "";
	/**
	 * Copied from the "KEY" argument in onCreateView; a missing key is turned into an empty string
	 * so later comparisons do not meet null.
	 */
	public static String flag_bp_measure = "";
	/**
	 * Static and volatile, so the flag is shared by every instance and read by the animation
	 * listeners; onDestroy copies it before resultState clears it.
	 */
	private static volatile boolean isMeasuring = false;
	private DemoView dv_measureBp;

	/**
	 * Filled by savePWData2File1 with the formatted save time; updataTheMeasure rebuilds the PPG
	 * file path from it, so the file must be written before the rating result arrives.
	 */
	private String saveFileTime;
	/**
	 * Reset to zero at each start and at the end of a measurement; timetask increments count once
	 * per tick.
	 */
	private static int count;
	private static int progressVal;
	private RelativeLayout rl_measure_fail_all_use;
	private FrameLayout ppg_lay;
	private LinearLayout sl_measure_bp;

	private long timerEnd = System.currentTimeMillis() + 40 * 1000;

	private PpgViewFragment ppgViewFragment;

	private final String PPG_TAG = "PPG";

	/**
	 * Raw hex result from the latest ACTION_MAIN_DATA_BP broadcast; an empty string means no
	 * reading has arrived yet, and the repeat paths clear it so an old value is not decoded again.
	 */
	private String br = "";
	int USER_ID;
	long dataresult;
	private String title;
	/**
	 * Request code checked by the NetWorkAccessTools callbacks at the end of the file.
	 */
	private static final int BPUPDATA = 8;
	/**
	 * Handler code that returns to the main screen after an upload finishes in MainActivity.
	 */
	private static final int GOBACKTOMAINACTIVITY = 9;
	/**
	 * Handler created with no looper argument, so it runs on the looper of the thread that builds
	 * the fragment. Code 7 finishes the measurement as if it had succeeded, code 2 is the
	 * per-second tick, and GOBACKTOMAINACTIVITY leaves the screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				resultState(true);
				break;
			case 2:
				// Pads single digits to two places, so 7 seconds left shows "07" while 12 shows
				// "12".
				txtTime.setText(truesecond >= 10 ? truesecond + "" : "0" + truesecond + "");
				// Either schedules the next tick or, at zero, decodes br and ends the measurement.
				MeasureControl(truesecond, br);
				// Progress counts up as the seconds count down; with 30 seconds left the bar is
				// set to 10.
				progressBar.setProgress(40 - truesecond);
				break;
			case GOBACKTOMAINACTIVITY:
				// Only MainActivity has these flags and the back navigation; in MeasureNowActivity
				// this message does nothing.
				if (getActivity() instanceof MainActivity) {
					MainActivity.isBp = false;
					GlobalData.isMain = true;
					((MainActivity) getActivity()).onBackPressed();
				}
				break;
			}
		}
	};

	/**
	 * Each noise broadcast appends an entry of the form "type:value," here; saveNoise writes them
	 * out.
	 */
	private List<String> noiseList = new ArrayList<String>();
	String[] data;
	private DBManager dbManager;
	private String upString;
	/**
	 * True when the arguments carry BP_MEASURENOW, which means the host is MeasureNowActivity;
	 * otherwise every activity cast in this class assumes MainActivity.
	 */
	private boolean isMeasureNow;
	private Date measureStartTime;
	private SimpleDateFormat sdf;
	private static int time_ppg;
	/**
	 * Seconds left in the countdown; 40 is the full length used by every start path.
	 */
	private static int truesecond = 40;
	private String datastr = "";
	private String strHigh = "";
	private String strLow = "";
	private Spinner spinnerMeasureBpHigh;
	private Spinner spinnerMeasureBpLow;
	/**
	 * Spinner indexes kept as strings; they are stored as cali_high and cali_low after a
	 * successful calibration.
	 */
	private String positionHigh = "";
	private String positionLow = "";
	/**
	 * Star rating returned by the rating dialog; it is truncated to an int when uploaded, so 3.5
	 * is sent as "3".
	 */
	private float starFlag = 0;
	private LinearLayout linTimeLay;
	private RelativeLayout allButtonsLay;
	private LinearLayout linLayBP;
	private AppCompatButton buttonCalibrate;
	private AppCompatButton buttonConfirmStore;
	private AppCompatButton btnRepeat;
	private AppCompatTextView txtPPG;
	private AppCompatTextView txtMeasurementStatus;
	private AppCompatTextView txtTimeDue;
	private AppCompatTextView txtMM;
	private AppCompatTextView txtMMVal;
	private AppCompatTextView txtSys;
	private AppCompatTextView txtSysVal;
	private AppCompatTextView txtDontShake;
	private AppCompatTextView txtPoor;
	private AppCompatTextView txtMedium;
	private AppCompatTextView txtGood;
	private AppCompatTextView txtTips;
	private AppCompatTextView txtTipsDetail;
	private AppCompatTextView txtBpDisclaimer;
	private ProgressBar progressBar;
	private AppCompatTextView txtTime;
	private LinearLayout dias_ll, sys_ll;
	private AppCompatImageView systolic_measure_compare;
	private AppCompatTextView systolic_measure_percent;
	private AppCompatImageView diastolic_measure_compare;
	private AppCompatTextView diastolic_measure_percent;
	/**
	 * -1 means no earlier reading was found, so no comparison arrow is shown for that value.
	 */
	private int lastSystolicMeasurement = -1;
	private int lastDiastolicMeasurement = -1;

	private AppCompatImageView img_DontShake;
	/**
	 * 主线程更新计时器
	 */
	private Runnable timetask = new Runnable() {

		@Override
		public void run() {
			truesecond--;
			count++;
			mHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * The input holds four two-character hex bytes at offsets 0, 3, 6 and 9 (one separator
	 * character between them). They are joined in reverse order, so bytes "01","02","03","04"
	 * become "04030201", and the result is converted through HexUtil and returned as a float.
	 */
	protected float parsePwdata(String temp_data) {
		String value_data_pw = "";

		value_data_pw = temp_data.substring(9, 11) + temp_data.substring(6, 8) + temp_data.substring(3, 5) + temp_data.substring(0, 2);

		Log.d("sqs", "hex:  " + value_data_pw);

		byte[] a = HexUtil.hexStringToBytes(value_data_pw);
		Log.d("sqs", "PPG+bytesToString:  " + HexUtil.bytesToHexString(a));

		int ppgpw = HexUtil.getInt(a, false, 4);

		Log.d("sqs", "PPG+bytesToInt" + ppgpw);

		return ppgpw;
	}

	/**
	 * 动画缩小效果
	 */
	private ScaleAnimation scaleinInit(final int what) {
		ScaleAnimation sai = null;
		sai = new ScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sai.setDuration(1000);
		// 设置保持动画最后的状态
		sai.setFillAfter(true);
		// 设置动画的监听
		sai.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 如果测量，则开始下一个状态
				if (isMeasuring) {
					mHandler.sendEmptyMessage(what);
				} else {
					// 测量完毕，则不循环啦
					mHandler.removeMessages(what);
				}
			}
		});
		return sai;
	}

	/**
	 * 动画放大效果
	 */
	private ScaleAnimation scaleoutInit(final int what) {
		ScaleAnimation sao = null;
		sao = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sao.setDuration(1000);
		// 设置保持动画最后的状态
		sao.setFillAfter(true);
		// 设置动画的监听
		sao.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 如果测量，则开始下一个状态
				if (isMeasuring) {
					mHandler.sendEmptyMessage(what);
				} else {
					mHandler.removeMessages(what);
				}
			}
		});
		return sao;
	}

	private ScaleAnimation Scalein = null;
	private ScaleAnimation Scaleout = null;


	/**
	 * A 300 ms press effect down to 80 percent; fill-after is not set, so the view returns to full
	 * size when it ends.
	 */
	private ScaleAnimation scaleImage() {
		ScaleAnimation sa = null;
		sa = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(300);
		return sa;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GlobalData.isMainFragment = false;
		View root = inflater.inflate(R.layout.layout_heka_bp_measure, null);
		dbManager = new DBManager(getActivity().getApplicationContext());
		Bundle bundle = getArguments(); // 接收数据
		if (bundle != null) {
			flag_bp_measure = bundle.getString("KEY");
			if (flag_bp_measure == null) {
				flag_bp_measure = "";
			}
		}
		initUI(root);
		return root;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		if (getArguments() != null && getArguments().getBoolean("BP_MEASURENOW")) {
			// The cast below throws if BP_MEASURENOW is set while the host is not
			// MeasureNowActivity; the else branch likewise requires MainActivity.
			isMeasureNow = getArguments().getBoolean("BP_MEASURENOW"); // 判断是否需要进入测量状态
			((MeasureNowActivity) getActivity()).updateMeasurementTitle(getString(R.string.bp_trend_measurement));
		} else {
			MainActivity mainActivity = (MainActivity) getActivity();
			// Touch mode 2 on the sliding menu stays in force for the whole measurement; onDestroy
			// sets it back to 1.
			mainActivity.getSlidingMenu().setTouchModeAbove(2);
			mainActivity.updateMeasurementTitle(getString(R.string.bp_trend_measurement));
		}
	}

	@SuppressLint("CutPasteId")
	private void initUI(View root) {
		data_process_ppg = new Data_Process_ppg();
		rl_measure_fail_all_use = (RelativeLayout) root.findViewById(R.id.rl_measure_fail_all_use);
		measure_fail_repeat = (TextView) root.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);

		sl_measure_bp = (LinearLayout) root.findViewById(R.id.sl_measure_bp);
		ppg_lay = (FrameLayout) root.findViewById(R.id.ppg_lay);
		// 图片放大缩小
		Scalein = scaleinInit(5);
		Scaleout = scaleoutInit(6);
		linTimeLay = root.findViewById(R.id.linTimeLay);
		linLayBP = root.findViewById(R.id.linLayBP);
		linLayBP.setVisibility(View.GONE); // 默认结果页面不可见
		allButtonsLay = root.findViewById(R.id.allButtonsLay);
		allButtonsLay.setVisibility(View.GONE); // 默认按钮不可见
		txtPPG = root.findViewById(R.id.txtPPG);
		txtMeasurementStatus = root.findViewById(R.id.txtMeasurementStatus);
		txtTime = root.findViewById(R.id.txtTime);
		txtTimeDue = root.findViewById(R.id.txtTimeDue);
		txtMM = root.findViewById(R.id.txtMM);
		txtMMVal = root.findViewById(R.id.txtMMVal);
		txtSys = root.findViewById(R.id.txtSys);
		txtSysVal = root.findViewById(R.id.txtSysVal);
		txtDontShake = root.findViewById(R.id.txtDontShake);
		txtPoor = root.findViewById(R.id.txtPoor);
		txtMedium = root.findViewById(R.id.txtMedium);
		txtGood = root.findViewById(R.id.txtGood);
		txtTips = root.findViewById(R.id.txtTips);
		txtTipsDetail = root.findViewById(R.id.txtTipsDetail);
		buttonCalibrate = root.findViewById(R.id.buttonCalibrate);
		buttonConfirmStore = root.findViewById(R.id.buttonConfirmStore);
		btnRepeat = root.findViewById(R.id.btnRepeat);
		buttonCalibrate.setOnClickListener(this);
		buttonConfirmStore.setOnClickListener(this);
		btnRepeat.setOnClickListener(this);
		progressBar = root.findViewById(R.id.progressBar);
		dv_measureBp = (DemoView) root.findViewById(R.id.dv_measureBp);
		txtBpDisclaimer = root.findViewById(R.id.txtBpLegalDisclaimer);
		dias_ll = root.findViewById(R.id.dias_ll);
		sys_ll = root.findViewById(R.id.sys_ll);
		systolic_measure_compare = root.findViewById(R.id.systolic_measure_compare);
		systolic_measure_percent  = root.findViewById(R.id.systolic_measure_percent);
		diastolic_measure_compare = root.findViewById(R.id.diastolic_measure_compare);
		diastolic_measure_percent  = root.findViewById(R.id.diastolic_measure_percent);
		// Loads the previous reading now so MeasureControl can compare against it when the
		// countdown ends.
		getLastMeasurement();
		img_DontShake = root.findViewById(R.id.img_DontShake);

	}

	/**
	 * Shows both comparison rows, even when only one earlier value exists, and picks an up arrow
	 * for an increase or equal value and a down arrow for a decrease.
	 */
	private void updateDiffPerUi(boolean isIncrease, AppCompatTextView diff, AppCompatImageView img, String val) {
		sys_ll.setVisibility(View.VISIBLE);
		dias_ll.setVisibility(View.VISIBLE);
		if (isIncrease) {
			img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.up_arrow_blue));
		} else {
			img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.down_arrow_blue));
		}
		diff.setText(val);
	}

	/**
	 * Takes the first record returned for type "Blood Pressure" and splits its "sys/dia" text, so
	 * "120/80" gives 120 and 80. If the query returns nothing, both values stay -1.
	 */
	private void getLastMeasurement(){
		List<Person> bp_last_10_measurements ; //查询血压历史记录
		bp_last_10_measurements = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Blood Pressure", 0);
		if (bp_last_10_measurements != null && bp_last_10_measurements.size() > 0) {
			String[] bpValues = bp_last_10_measurements.get(0).measureData.split("/");
			lastSystolicMeasurement = Integer.parseInt(bpValues[0]);
			lastDiastolicMeasurement =  Integer.parseInt(bpValues[1]);
		}
	}

	private void initData() {
		// Twelve-hour format with an AM/PM marker; it stamps the PPG view with the start time once
		// a result is decoded.
		sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a",Locale.getDefault());
		measureStartTime = new Date();
		upString = getString(R.string.str_Measureblood);

		// Without a stored calibration the dialog opens and the measurement starts only from its
		// confirm button; with one, measuring starts immediately.
		if (!PrefUtils.getBoolean(MyApplication.getInstance(), "calibration_set", false)) {
			showCalibrationDialog();
		} else {
			initialiseMeasurement();
		}

	}

	/**
	 * Shows NewBPDialogFragment instead of the calibration dialog and clears the same first-run
	 * flag.
	 */
	private void showintialbpdialogCalibration() {
		NewBPDialogFragment BP_Dialog = new NewBPDialogFragment();
		BP_Dialog.setParent(this);
		BP_Dialog.show(getActivity().getSupportFragmentManager(), "dialog");
		PrefUtils.setBoolean(MyApplication.getInstance(), "BPfirstTimeRun", false);
	}

	/**
	 * Sends a measure command, blocks the calling thread for half a second, then sends stop before
	 * showing the calibration dialog; the dialog reference is kept for goHome.
	 */
	private void showCalibrationDialog() {
		WriteToDevice.measureBp(getActivity());
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		WriteToDevice.stopMeasuring(getActivity());
		bpdialog = new BPDialogFragment();
		bpdialog.setParent(this);
		bpdialog.show(getActivity().getSupportFragmentManager(), "dialog");
		PrefUtils.setBoolean(MyApplication.getInstance(), "BPfirstTimeRun", false);
	}

	private BPDialogFragment bpdialog;

	/**
	 * The receiver and the PPG child must be in place before initMesureState, which looks the
	 * child up and starts its timer. The countdown starts before the device commands are sent, so
	 * it runs even when sending fails. A result of -1 only shows the connection toast from
	 * startMeasureBpInit and leaves isMeasuring unchanged.
	 */
	private void initialiseMeasurement() {
		getActivity().registerReceiver(BrReceiver, makeGattUpdateIntentFilter());
		addPPGlay();

		initMesureState();

		int result = startMeasureBpInit();
		if (result == 0) {
			isMeasuring = true;
			sys_ll.setVisibility(View.GONE);
			dias_ll.setVisibility(View.GONE);
		} else if (result == -2) {
			UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_measurementfailed));
			isMeasuring = false;
		}

	}

	/**
	 * Both the blood pressure and the pulse wave commands must return 1 for success; either
	 * failing gives -2.
	 */
	public int startMeasureBpInit() {
		int result1;
		int result2;
		if (GlobalData.status_Connected) {
			result1 = WriteToDevice.measureBp(getActivity());
			result2 = WriteToDevice.measurePW(getActivity());
			// 最后返回开始测量的结果，0为成功，-1为蓝牙没有连接，-2为发送命令失败
			return result1 == 1 && result2 == 1 ? 0 : -2;
		}
		UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
		return -1;
	}

	private Data_Process_ppg data_process_ppg;

	/**
	 * Adds the PPG view only if no child with that tag exists, so repeated starts reuse one
	 * instance. The commit is asynchronous, which is why startPpgTimeChecker flushes pending
	 * transactions.
	 */
	private void addPPGlay() {
		ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag("PPG");
		if (ppgViewFragment == null) {
			getChildFragmentManager().beginTransaction().add(R.id.ppg_lay, new PpgViewFragment(), "PPG").commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("sqs", "");
		if (requestCode == 10001) {
			if (resultCode == Activity.RESULT_OK) {
				starFlag = data.getFloatExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
				Log.d("sqs", "starFlag 星星" + starFlag); // 星星结果
			}
			// br不为空，进行数据解析
			if (!br.equals("")) {
				if (!"".equals(systolicStr) && !"".equals(diastolicStr) && getActivity() != null) {
					updataTheMeasure(systolicStr + "/" + diastolicStr);
				}
				br = "";
			}
			if (getActivity() instanceof MainActivity) {
				// isBp set to true here makes onRequestFinish return to the main screen once the
				// upload finishes.
				MainActivity.isBp = true;
				GlobalData.isMain = false;
			}if (isMeasureNow) {
				MyApplication.getInstance().refresh_report = true;
			}
			// The detail screen gets the displayed values as "sys/dia", for example "128/84",
			// together with the day and date strings from DateFormatTool.
			Fragment detailbpfragment = new DetailBPFragment();
			Bundle bri = new Bundle();
			bri.putString(TITLE, "Oxygenation");
			bri.putString(DATA, txtSys.getText().toString()+"/"+ txtMM.getText().toString());
			bri.putString(DATE, DateFormatTool.getDayDate());
			bri.putString(DAYDATE, DateFormatTool.getDate());
			detailbpfragment.setArguments(bri);
			switchFragment(detailbpfragment, "Oxygenation", false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Start path used on the first measurement: it resets the counters and the result layout,
	 * enables notifications on a device characteristic, and starts both the countdown and the PPG
	 * watchdog.
	 */
	private void initMesureState() {
		Log.d("FragmentBpMeasure", "\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\u05f4\u032c \ufffd\ufffd\ufffd\ufffd\u05f4\u032c \ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u02b1");
		linLayBP.setVisibility(View.GONE);
		allButtonsLay.setVisibility(View.GONE);
		txtDontShake.setVisibility(View.VISIBLE);
		truesecond = 40;
		progressVal = 0;
		count = 0;
		txtTime.setText("40");
		txtTime.setTextSize(40);
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0005-facebeadaaaa", true);

		// Removing any pending tick first keeps a single tick chain alive; the first tick fires
		// one second later.
		mHandler.removeCallbacks(timetask);
		mHandler.sendEmptyMessage(5);
		mHandler.postDelayed(timetask, 1000);
		startPpgTimeChecker();
	}

	/**
	 * Sends the start commands only when connected and not already measuring. If a measurement is
	 * running it returns false, which mesureState treats as a failure.
	 */
	private boolean startMeasureBr() {
		boolean isStartMeasure = false;
		int result1 = 0;
		int result2 = 0;
		if (GlobalData.status_Connected) {
			if (!isMeasuring) // 非测量状态 才开始测量
			{
				result1 = WriteToDevice.measureBp(getActivity());
				result2 = WriteToDevice.measurePW(getActivity());
				Log.d("ZABQQ", "result" + result1 + "measurePW" + result2);
				if (result1 == 1 && result2 == 1) {
					isMeasuring = true;
				} else {
					isMeasuring = false;
				}
				isStartMeasure = result1 == 1 && result2 == 1 ? true : false;
			}
		}
		return isStartMeasure;
	}

	/**
	 * Restart path for the repeat buttons and the calibration dialog. On success it resets the PPG
	 * child and the countdown; on failure it jumps to the result layout through message 7 and
	 * shows a toast.
	 */
	private void mesureState() {
		Log.d("ZABQQ", "zzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
		if (startMeasureBr()) {
			sys_ll.setVisibility(View.GONE);
			dias_ll.setVisibility(View.GONE);
			measureStartTime = new Date();
			Log.d("ZABQQ", ">>>>>>>>>>>");
			isMeasuring = true;
			ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag("PPG");
			if (ppgViewFragment != null) {
				ppgViewFragment.resetData();
				ppgViewFragment.bpLegalTextMakeVisibile();
				ppgViewFragment.bpTipsMakeInVisibile();
			}

			linTimeLay.setVisibility(View.VISIBLE);
			linLayBP.setVisibility(View.GONE);
			allButtonsLay.setVisibility(View.GONE);
			txtDontShake.setVisibility(View.VISIBLE);
			truesecond = 40;
			progressVal = 0;
			count = 0;
			txtTime.setText("40");
			txtTime.setTextSize(40);
			mHandler.removeCallbacks(timetask);
			mHandler.sendEmptyMessage(5);
			mHandler.postDelayed(timetask, 1000);
		} else {
			// Message 7 calls resultState(true), which shows the result area and the buttons so
			// the user can try again.
			mHandler.sendEmptyMessage(7);
			UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
		}
	}

	/**
	 * 重置测量状态
	 * 
	 * @param isSuccess
	 */
	private void resultState(Boolean isSuccess) {
		isMeasuring = false;
		mHandler.removeMessages(5);
		mHandler.removeMessages(6);
		mHandler.removeCallbacks(timetask);
		Scalein.cancel();
		Scaleout.cancel();
		txtDontShake.setVisibility(View.GONE);
		linLayBP.setVisibility(View.VISIBLE);
		allButtonsLay.setVisibility(View.VISIBLE);
		if(getActivity() != null && getActivity().getResources() != null)
		txtMeasurementStatus.setText(getActivity().getResources().getString(R.string.measureblood));
		progressBar.setProgress(100);
		if (getActivity() != null) {
			Resources resource = getActivity().getResources();
			progressBar.getProgressDrawable().setColorFilter(resource.getColor(R.color.limegreen), PorterDuff.Mode.SRC_IN);
		}
		if (isSuccess) {
			String bpMeasureState = PrefUtils.getString(getActivity(), "bp_measument_to_status", "");
			System.out.println(" BP_MEASUMENT_TO_STATUS" + bpMeasureState);
			TextUtils.isEmpty(PrefUtils.getString(getActivity(), "bp_measument_to_local", ""));
		} else {
			System.out.println(" BP_MEASUMENT" + isSuccess);
		}
		truesecond = 0;
		progressVal = 0;
		count = 0;
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);
	}

	/**
	 * Called on each tick with the seconds left and the current br. Above zero it schedules the
	 * next tick; at zero it decodes br, updates the result views and calls resultState.
	 */
	private void MeasureControl(int counts, String dara) {
		if (counts <= 0) {
			LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
					"facebead-ffff-eeee-0002-facebeadaaaa", false);
			boolean bpMeasurementStatus = false;
			System.out.println("XXXXX" + dara);
			if (!dara.equals("")) {
				Log.d("\ufffd\ufffd\ufffd\ufffd", "br=" + dara);

				// br holds systolic in its first two hex characters and diastolic from index 3
				// onward: "78 50" gives systolic 0x78 = 120 and diastolic 0x50 = 80. A br with
				// fewer than four characters or non-hex text makes parseInt throw.
				int diastolic = Integer.parseInt(dara.substring(3), 16);
				int systolic = Integer.parseInt(dara.substring(0, 2), 16);
				// A zero value in either field leaves the status false without showing the failure
				// layout; resultState still ends the measurement.
				if (diastolic > 0 && systolic > 0) {
					diastolicStr = diastolic + "";
					systolicStr = systolic + "";
					linTimeLay.setVisibility(View.GONE);
					if (lastSystolicMeasurement != -1) {
						// The difference is shown without its sign, followed by "%", with the
						// arrow giving the direction. With a last value of 120, a reading of 128
						// shows "8%" with an up arrow and 115 shows "5%" with a down arrow.
						boolean isSystolicIncrease =  systolic >= lastSystolicMeasurement ? true : false;
						int systolicDifference = systolic - lastSystolicMeasurement;
						updateDiffPerUi(isSystolicIncrease, systolic_measure_percent, systolic_measure_compare, Integer.toString(systolicDifference).replace("-","") + "%");
					}
					if (lastDiastolicMeasurement != -1) {
						boolean isDiastolicIncrease =  diastolic >= lastDiastolicMeasurement ? true : false;
						int diastolicPercentage = diastolic - lastDiastolicMeasurement;
						updateDiffPerUi(isDiastolicIncrease, diastolic_measure_percent, diastolic_measure_compare, Integer.toString(diastolicPercentage).replace("-","") + "%");
					}
					bpMeasurementStatus = true;
					// Global flag that the calibration dialog's cancel button reads to decide
					// whether to leave the screen.
					GlobalData.BPMeasurementCompleted = true;
					if (getActivity() != null) {
						Resources resource = getActivity().getResources();
						ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag("PPG");
						if (ppgViewFragment != null) {
							ppgViewFragment.updateTime(sdf.format(measureStartTime));
							ppgViewFragment.updatePPGArrow();
							ppgViewFragment.bpLegalTextMakeInVisibile();
						}

						txtMM.setText(diastolicStr);
						txtSys.setText(systolicStr);
					}
				}
			} else {
				// No broadcast arrived during the countdown: the values become "--", the text
				// views show 0 and the failure layout replaces the measurement view.
				Log.d("\ufffd\ufffd\ufffd\ufffd", "br=" + dara); // 未获取到数据
				bpMeasurementStatus = false;
				GlobalData.BPMeasurementCompleted = false;
				diastolicStr = "--";
				systolicStr = "--";
				txtMM.setText("0");
				txtSys.setText("0");

				if (getActivity() != null) {
					Resources resource = getActivity().getResources();
					rl_measure_fail_all_use.setVisibility(View.VISIBLE);
					sl_measure_bp.setVisibility(View.GONE);
				}
			}
			resultState(bpMeasurementStatus);

		} else {
			mHandler.postDelayed(timetask, 1000);
		}
	}

	/**
	 * 血压相关广播的过滤器
	 * 
	 * @return
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_BLOOD_PRESSURE_NOISE");
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG");
		return intentFilter;
	}

	/**
	 * 接受设备发过来的广播数据
	 */
	private final BroadcastReceiver BrReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP".equals(action)) { // 血压数据
				br = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
			} else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_BLOOD_PRESSURE_NOISE".equals(action)) { // 血压噪音数据
				Log.d("sqs", "成功收到bp噪声广播开始判断");
				// This local variable hides the br field, so noise broadcasts never change the
				// stored result.
				String br = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_BLOOD_PRESSURE_NOISE"); // 噪音数据
				parseNoiseData(br);
			}
		}
	};

	/**
	 * Refreshed from preferences at the top of every click; when both are non-empty they replace
	 * the spinner positions.
	 */
	private String heights = "";
	private String lows = "";

	/**
	 * 处理噪音数据
	 */
	private long parseNoiseData(String br) {
		long max;
		String hex_noise = br.substring(15, 30);
		String noise_type = hex_noise.substring(0, 2);
		Log.d("sqs", "此次noise类型是" + noise_type);
		String noise_filter = hex_noise.substring(12, 14) + hex_noise.substring(9, 11) + hex_noise.substring(6, 8) + hex_noise.substring(3, 5);
		max = Integer.parseInt(noise_filter, 16);
		Log.d("sqs", "此次noise差值是" + max);
		String temp = noise_type + ":" + max + ",";
		noiseList.add(temp);
		return max;
	}

	@SuppressLint("SimpleDateFormat")
	protected void updataTheMeasure(String max) {
		System.out.println("" + max);

		String localTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));

		String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		Log.i("", "userIdStr = " + userIdStr);
		if (!userIdStr.equals("")) {
			USER_ID = Integer.parseInt(userIdStr);
			ArrayList<Person> list = new ArrayList<Person>();
			// The row records the time, the measure label, the value, the saved device address and
			// the PPG quality, which defaults to 2.
			list.add(new Person(USER_ID, localTimeStr, upString, max, PrefUtils.getString(getActivity(), "Target", ""),String.valueOf(PrefUtils.getInt(getActivity(), "ppg-quality",2))));
			// 将更新的数据 存放到数据库中
			dbManager.add(list);
			System.out.println("XXXX" + PrefUtils.getString(getActivity(), "Target", ""));
			// 更新首页数据
			MainDataList mainDataList = new MainDataList();
			mainDataList.setMeasureData(max);
			mainDataList.setMeasuretype(getString(R.string.str_Measureblood));
			mainDataList.setMeasuredate(localTimeStr);
			// The same summary object is saved under "maindata3" and under an empty key, and the
			// "measureblood" flag marks that a reading exists.
			PrefUtils2SaveObj.setObject(getActivity(), "maindata3", mainDataList);
			PrefUtils2SaveObj.setObject(getActivity(), "", mainDataList);
			PrefUtils2SaveObj.setBoolean(getActivity(), "measureblood", true);

			// The path is built from saveFileTime, which the confirm button set when it wrote the
			// PPG file.
			String pwStr = Environment.getExternalStorageDirectory() + "/PWData/pw" + saveFileTime + ".txt";
			postPWData2Server(localTimeStr, upString, max, pwStr);
		} else {
			Log.e("", "USER_ID =上传数据失败 ");
		}
	}

	/**
	 * 上传血压数据，无网络时保存为离线数据
	 * 
	 * @param timestamp
	 * @param value
	 * @param filepath
	 */
	private void postPWData2Server(String timestamp, String cmd2, String value, String filepath) {
		String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());

		if (MyApplication.getInstance().isConnected()) {
			HttpTask task = null;
			if ("php".equals("php")) {
				task = new PHPHttpTask(getActivity(), HttpUtil.getPHPUrlWithAction(""), this);
			} else {
				task = new HttpTask(HttpUtil.getURLWithActionNameWrite("bleOffData.do"), this);
			}
			Map<String, Object> rawMap = new HashMap<String, Object>();
			// The upload payload is a one-element JSON array; its time is the current epoch
			// milliseconds, not the timestamp argument.
			rawMap.put("time", System.currentTimeMillis());
			rawMap.put("cmd", upString);
			rawMap.put("value", value);
			rawMap.put("rating", String.valueOf((int)starFlag));
			rawMap.put("mac", PrefUtils.getString(getActivity(), "Target", ""));
			rawMap.put("latitude", latAndLngFromSp[0]);
			rawMap.put("longitude", latAndLngFromSp[1]);
			rawMap.put("quality", PrefUtils.getInt(getActivity(),"ppg-quality",2));

			rawMap.put("extra", AppUtil.getManualExtra(getActivity()));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			list.add(rawMap);
			JSONArray jsonarray = new JSONArray(list); // 将Map集合转为json数组格式
			String jsonStr = jsonarray.toString(); // 转为String类型
			task.add(NetWorkAccessTools.getParameterMap(new String[] { "php".equals("php") ? "userId" : "userID", "data", "extra" },
					UserInformationUtils.getUserIDLocal(getActivity()), jsonStr,
					AppUtil.getManualExtra(getActivity())));
			task.exec();
		} else {
			// 离线时保存数据
			ArrayList<OutLineEntity> bpList = new ArrayList<OutLineEntity>();
			// Offline entries parse the stored latitude and longitude as doubles, so non-numeric
			// stored values throw here.
			bpList.add(new OutLineEntity(cmd2, value, System.currentTimeMillis(), PrefUtils.getString(getActivity(), "Target", ""), Double.parseDouble(latAndLngFromSp[0]),
					Double.parseDouble(latAndLngFromSp[1])));

			LoadDataReceiver.updateOfflineDataJson(getActivity(), bpList);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy(){
		final boolean wasMeasuring = isMeasuring;
		resultState(true);
		ppgViewFragment = null;
		GlobalData.BPMeasurementCompleted = false;
		Log.i("onDestroy", "no");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 如果测量，则发送重置的命令，结束测量，否则不发送
				if (wasMeasuring) {
					WriteToDevice.stopMeasuring(getActivity());
				}
			}
		}).start();
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);
		// Both registration paths run only while calibration_set is true (the dialog sets it
		// before registering), so the same preference decides whether the receiver is
		// unregistered.
		if (PrefUtils.getBoolean(MyApplication.getInstance(), "calibration_set", false)) {
			getActivity().unregisterReceiver(BrReceiver);
		}
		// Restores the sliding-menu touch mode that onViewCreated changed for MainActivity.
		if (!isMeasureNow) {
			((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		heights = PrefUtils.getString(getActivity(), "BLESERVICE_HEIGHT", "");
		lows = PrefUtils.getString(getActivity(), "BLESERVICE_LOW", "");
		Log.e("info", "=============" + heights + "==========" + lows);
		switch (v.getId()) {
		// Repeat from the failure screen: hides the failure layout, discards any old result,
		// resets the bar colour and progress, then restarts or, when disconnected, shows the
		// result state.
		case R.id.measure_fail_repeat:
			rl_measure_fail_all_use.setVisibility(View.GONE);
			sl_measure_bp.setVisibility(View.VISIBLE);
			if (!br.equals("")) {
				br = "";
			}
			if (getActivity() != null) {
				Resources resource = getActivity().getResources();
				progressBar.getProgressDrawable().setColorFilter(resource.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
				progressBar.setProgress(0);
			}
			if (GlobalData.status_Connected) {
				mesureState();
			} else {
				mHandler.sendEmptyMessage(7);
			}
			break;
		// Repeat from the result screen; the bar colour is reset only after mesureState has run.
		case R.id.btnRepeat:
			if (!br.equals("")) {
				br = "";
			}
			if (GlobalData.status_Connected) {
				mesureState();
				if (getActivity() != null) {
					Resources resource = getActivity().getResources();
					progressBar.getProgressDrawable().setColorFilter(resource.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
				}
			} else {
				mHandler.sendEmptyMessage(7);
			}
			break;
		case R.id.bp_measure_repeat:
			if (!br.equals("")) {
				br = "";
			}
			if (GlobalData.status_Connected) {
				mesureState();
			} else {
				mHandler.sendEmptyMessage(7);
			}
			break;
		case R.id.bp_measure_calibrate:
		// Loads the stored calibration string "sys#dia#high#low", default "120#80#20#15", so
		// strHigh becomes "120" and strLow "80". The spinner positions are set from the split and
		// then replaced below by cali_high and cali_low or by the saved BLE values, and the
		// calibration dialog opens.
		case R.id.buttonCalibrate:
			if (getActivity() != null) {
				Resources resource = getActivity().getResources();
				progressBar.getProgressDrawable().setColorFilter(resource.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
			}
			// 校准
			datastr = PrefUtils.getString(getActivity(), "bp_measument_to_local", "120#80#20#15");
			if(!datastr.isEmpty()){
				data = datastr.split("#");
				strHigh = data[0];
				strLow = data[1];
				if(heights.equals("") || lows.equals("")){
					positionHigh = data[2];
					positionLow = data [3];
				}
				else
				{
					positionHigh = heights;
					positionLow = lows;
				}
			}else {
				strHigh = "120";
				strLow = "80";
				positionHigh = "20";
				positionLow = "15";
			}
			if(heights.equals("") || lows.equals("")){
				positionHigh = PrefUtils.getString(getActivity(), "cali_high", "20");
				positionLow = PrefUtils.getString(getActivity(), "cali_low", "15");
			}else {
				positionHigh = heights;
				positionLow = lows;
			}
			Log.e("info","889--positionLow----->"+positionLow);
			bpdialog = new BPDialogFragment();
			bpdialog.setParent(this);
			bpdialog.show(getActivity().getSupportFragmentManager(), "dialog");
			break;
		// If a calibration or an earlier confirm already set the status to "TRUE", the current
		// values are stored as the calibration string. Otherwise a valid br becomes the first
		// stored calibration, with default positions 20 and 15.
		case R.id.buttonConfirmStore:
			datastr = PrefUtils.getString(getActivity(), "bp_measument_to_status", "");
			System.out.println("bp_measure_done1=" + datastr);
			Log.e("info", lows+"--");
			if (datastr.equals("TRUE")) { // 校准后测量

				if (!TextUtils.isEmpty(strHigh) && !TextUtils.isEmpty(strLow)) {
					System.out.println("3");
					if(heights.equals("") || lows.equals("")){
						PrefUtils.setString(getActivity(), "bp_measument_to_local", strHigh + "#" + strLow + "#" + positionHigh + "#" + positionLow);
					}else {
						PrefUtils.setString(getActivity(), "bp_measument_to_local", strHigh + "#" + strLow + "#" + heights + "#" + lows);
					}

				} else {
					System.out.println("4");
				}
				System.out.println("2");
			} else { // 未提前校准

				// 测量成功后保存到内存中
				if (!br.equals("")) {
					Log.d("\ufffd\ufffd\ufffd\ufffd", "br=" + br);

					int diastolic = Integer.parseInt(br.substring(3), 16);
					int systolic = Integer.parseInt(br.substring(0, 2), 16);
					if (diastolic > 0 && systolic > 0) {
						diastolicStr = diastolic + "";
						systolicStr = systolic + "";
						// 默认血压20~15
						PrefUtils.setString(getActivity(), "bp_measument_to_status", "TRUE"); // 将测量成功的状态保存到内存
						PrefUtils.setString(getActivity(), "bp_measument_to_local", systolicStr + "#" + diastolicStr + "#" + "20" + "#" + "15"); // 将保存成功的血压保存到内存中
					} else {
						// Clearing br here skips the rating dialog and sends the user to the main
						// content instead.
						br = "";
					}
				}
			}

			// The PPG file must be written before the rating dialog because updataTheMeasure later
			// builds its path from saveFileTime.
			ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag("PPG");

			if(ppgViewFragment != null) {
				savePWData2File1(ppgViewFragment.getPpgArrayString());
			}

			List<String> list = noiseList;
			// A non-empty br leads to the rating dialog, whose result in onActivityResult stores
			// and uploads the reading; otherwise the screen returns to the main content.
			if (!br.equals("")) {
				// 评分
				RateStarDialogFragment startdialog = new RateStarDialogFragment();
				startdialog.setTargetFragment(this, 10001);
				startdialog.show(getActivity().getSupportFragmentManager(), "");
			} else {
				MainActivity.isBp = false;
				GlobalData.isMain = true;
				switchFragment(new NewMainContentFramgment(), title, true);
			}
			break;
		}
	}

	/**
	 * Joins every noise entry into one string and writes it to a time-stamped file under
	 * BPNoiseData on external storage, creating the folder if needed. An empty list writes
	 * nothing, and any exception is logged while the stream is still closed in finally.
	 */
	private void saveNoise() {
		String noiseStr;

		SimpleDateFormat TimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		final String localTimeStr = TimeFormat.format(new Date(System.currentTimeMillis()));
		FileOutputStream out = null;
		try {
			// 如果噪音集合不为空 则将噪音保存一下
			if (noiseList != null && noiseList.size() != 0) {
				noiseStr = null;
				for (int i = 0; i < noiseList.size(); i++) {
					noiseStr = noiseStr + noiseList.get(i);
				}
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BPNoiseData");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BPNoiseData", "bpNoise" + localTimeStr + ".txt");
				out = new FileOutputStream(file);
				out.write(noiseStr.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void savePWData2File1(String ppgDataString) {
		SimpleDateFormat TimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		saveFileTime = TimeFormat.format(new Date(System.currentTimeMillis()));
		FileOutputStream out = null;
		if (ppgDataString != null) {
			try {
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PWData");
				if (!dir.exists()) {
					dir.mkdirs();

				}
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PWData", "pw" + saveFileTime + ".txt");
				out = new FileOutputStream(file);
				out.write(ppgDataString.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Does nothing once the fragment is detached. isBack is passed only to MainActivity, and
	 * MeasureNowActivity gets the fragment alone.
	 */
	private void switchFragment(Fragment fragment, String title, Boolean isBack) {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).switchConent(fragment, isBack);
		}

		if (getActivity() instanceof MeasureNowActivity) {
			((MeasureNowActivity) getActivity()).switchConent(fragment);

		}
	}

	@Override
	public void onResults(HttpServerResponse jsonObject) {
		Log.d("UV POST Response", jsonObject.response());

		final int parseHttpStatusCode = JsonUtil.parseHttpStatusCode(getActivity(), jsonObject.response());
		Log.d("parseHttpStatusCode", String.valueOf(parseHttpStatusCode));
		if (parseHttpStatusCode == 1 || parseHttpStatusCode == 200) {
			mHandler.sendEmptyMessage(1001);
		} else {
			mHandler.sendEmptyMessage(1002);
		}
	}

	/**
	 * Used by the calibration dialog's confirm path, which calls mesureState right after to send
	 * the commands and start the countdown.
	 */
	private void initialiseFromDialog() {

		getActivity().registerReceiver(BrReceiver, makeGattUpdateIntentFilter());
		addPPGlay();
	}

	@Override
	public void onPpgNotreceived() {
		if (getActivity() != null) {
			WriteToDevice.stopMeasuring(getActivity());
			isMeasuring = false;
			mHandler.removeCallbacks(timetask);
			truesecond = 40;
			rl_measure_fail_all_use.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
		}

	}

	private void startPpgTimeChecker() {
		// addPPGlay's commit is asynchronous, so without this flush the lookup below can return
		// null before the child has been added.
		getChildFragmentManager().executePendingTransactions(); // it is necessary to init the fragement
		ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag("PPG");
		ppgViewFragment.startTimer(false);
	}

	@SuppressLint("ValidFragment")
	public static class BPDialogFragment extends DialogFragment {

		FragmentBpMeasure parent;

		public BPDialogFragment() {

		}

		public void setParent(FragmentBpMeasure parent) {
			this.parent = parent;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The back key leaves the measurement screen through goHome instead of only closing
			// the dialog.
			Dialog dialog = new Dialog(getActivity(), getTheme()) {

				@Override
				public void onBackPressed() { // 物理返回键回到首页
					parent.goHome();
				}

			};
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_dialog_blood_pressure);
			AppCompatTextView txtExt = (AppCompatTextView)dialog.findViewById(R.id.txt_bp_header1);
			AppCompatTextView txtExt2 = (AppCompatTextView)dialog.findViewById(R.id.txt_bp_header2);
			FontHelper.setFont(MyApplication.sRegular,txtExt,txtExt2);
			AppUtil.justify(txtExt);

			txtExt.setMovementMethod(new ScrollingMovementMethod());

			// The spinners are stored on the parent so update() can read their final positions
			// when confirm is pressed.
			parent.spinnerMeasureBpHigh = (Spinner) dialog.findViewById(R.id.spinner_measurebp_high);
			parent.spinnerMeasureBpLow = (Spinner) dialog.findViewById(R.id.spinner_measurebp_low);

			// A missing cali_high gives -1, which checkSpinnerBound returns unchanged and the
			// check below skips; a saved index past the end is clamped, so 35 with 30 entries
			// becomes 29.
			int byteDataHigh = checkSpinnerBound(parent.spinnerMeasureBpHigh, Integer.parseInt(PrefUtils.getString(getActivity(),"cali_high","-1")));
			if (byteDataHigh != -1) {
				parent.spinnerMeasureBpHigh.setSelection(byteDataHigh, true);
			}
			parent.spinnerMeasureBpHigh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
					String[] str = getResources().getStringArray(R.array.high);
					parent.strHigh = str[position];
					parent.positionHigh = position + "";
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});

			// With no saved low position the low spinner starts at index 20.
			parent.positionLow = PrefUtils.getString(getActivity(), "cali_low", "");
			Log.e("info","positionLow---->"+parent.positionLow);
			if (!parent.positionLow.equals("")) {
				int byteDataLow = checkSpinnerBound(parent.spinnerMeasureBpLow, Integer.parseInt(parent.positionLow));
				parent.spinnerMeasureBpLow.setSelection(byteDataLow, true);
			}else {
				parent.spinnerMeasureBpLow.setSelection(20, true);
			}

			parent.spinnerMeasureBpLow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
					String[] str = getResources().getStringArray(R.array.low);
					parent.strLow = str[position];
					parent.positionLow = position + "";
					Log.e("info","positionLow-----"+parent.positionLow);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});

			dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// update() reads the current selections, so the values are set even if the
					// selection listeners did not fire.
					update();

					int high = Integer.parseInt(parent.strHigh);
					int low = Integer.parseInt(parent.strLow);
					Log.e("info","传递到设备--->"+high+low);
					// Accepts only 0 < value < 300 with systolic above diastolic: 120 and 80 pass,
					// while 80 and 120 or 0 and 60 show the range toast.
					if (high > 0 && high < 300 && low > 0 && low < 300 && high > low) {
						if (GlobalData.status_Connected) {
							// The calibration preferences are saved only after the device accepts
							// the reference values.
							if (WriteToDevice.sendStandardBP(getActivity(), high, low) == 1) {
								PrefUtils.setBoolean(MyApplication.getInstance(), "calibration_set", true);
								PrefUtils.setString(MyApplication.getInstance(),
										"bp_measument_to_status", "TRUE");
								System.out.println("PrefUtils.setString" + PrefUtils.getString(getActivity(),"bp_measument_to_status", ""));
								PrefUtils.setString(MyApplication.getInstance(), "cali_high", parent.positionHigh);
								PrefUtils.setString(MyApplication.getInstance(), "cali_low", parent.positionLow);

								if (!parent.br.equals("")) {
									parent.br = "";
								}
								// Blocks the UI thread for 200 ms before the receiver is
								// registered and the measurement starts.
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								dismiss();
								parent.initialiseFromDialog();
								parent.mesureState();
							} else {
								UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_calibration_failed));
								dismiss();

							}
						} else {
							// When disconnected, message 7 moves the parent straight to the result
							// state.
							parent.mHandler.sendEmptyMessage(7);
						}

					} else {
						UIToastUtil.setToast(getActivity(), getString(R.string.string_measure_bp_toast));
					}

				}
			});

			dialog.findViewById(R.id.bt_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the selections; the user leaves the screen unless a calibration is
					// stored and a measurement has completed.
					parent.strHigh = "";
					parent.strLow = "";
					parent.positionHigh = "";
					parent.positionLow = "";
					if(!PrefUtils.getBoolean(MyApplication.getInstance(), "calibration_set", false) || !GlobalData.BPMeasurementCompleted){
						dismiss();
						parent.goHome();
					}else{
						dismiss();
					}

				}
			});
			return dialog;
		}

		/**
		 * Maps each spinner position to its string in the high or low array; confirm then parses
		 * those strings as integers, so the arrays must hold numbers.
		 */
		private void update() {
			if (parent.spinnerMeasureBpHigh != null) {
				String[] str = getResources().getStringArray(R.array.high);
				int position = parent.spinnerMeasureBpHigh.getSelectedItemPosition();
				parent.strHigh = str[position];
				parent.positionHigh = position + "";
			}
			if (parent.spinnerMeasureBpLow != null) {
				String[] str = getResources().getStringArray(R.array.low);
				int position = parent.spinnerMeasureBpLow.getSelectedItemPosition();
				parent.strLow = str[position];
				parent.positionLow = position + "";
			}
		}
	}

	/**
	 * Clamps only the upper end to the last adapter index. Negative values and empty adapters
	 * return the input unchanged.
	 */
	private static int checkSpinnerBound(Spinner spinner, int byteData) {
		int ret = byteData;
		int maxBound = spinner.getAdapter().getCount();
		if (maxBound > 0 && byteData >= maxBound) {
			ret = maxBound - 1;
		}
		return ret;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onRequestStart(int requestCode) {
		if (requestCode == BPUPDATA) {
			Log.d("sqs", "开始bp原始数据上传...");
		}

	}

	@Override
	public void onRequestLoading(int requestCode, long current, long total) {
	}

	@Override
	public void onRequestSuccess(JSONObject jsonObject, int requestCode) {

		if (requestCode == BPUPDATA) {
			Log.d("sqs1", "bp原始数据上传成功" + jsonObject.toString());
		}

	}

	@Override
	public void onRequestFail(int requestCode) {
		if (requestCode == BPUPDATA) {
			Log.d("sqs1", "bp原始数据上传失败");
		}
	}

	@Override
	public void onRequestFinish() {
		if (MainActivity.isBp) {
			mHandler.sendEmptyMessage(GOBACKTOMAINACTIVITY);
		}
	}

	/**
	 * Dismisses the dialog kept in bpdialog, so one must have been shown first. It then goes home
	 * in MainActivity or backs out of MeasureNowActivity.
	 */
	public void goHome() {
		bpdialog.dismiss();
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity)activity).moveHome();
		} else if(activity instanceof MeasureNowActivity){
			MeasureNowActivity measureNowActivity = (MeasureNowActivity) activity;
			measureNowActivity.onBackPressed();
		}

	}

}
