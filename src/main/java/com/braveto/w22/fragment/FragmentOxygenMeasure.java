/*
 * Runs a 40-second blood-oxygen measurement screen. A Handler drives a one-second countdown that
 * fills a progress bar, while a broadcast receiver collects oxygen readings that arrive as intent
 * extras. When the countdown reaches zero, the last non-zero reading is shown only if it is at
 * least 90, compared with the previous value read from the database. Otherwise a failure panel
 * appears, and in both cases device notifications are switched off. Confirming opens a rating
 * dialog; its result stores the value in the database and preferences, uploads it or queues it
 * offline, and switches to a detail screen. The countdown counters and the measuring flag are
 * static, so every instance of this fragment shares them.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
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
import com.braveto.w22.fragment.detail.DetailOxygenFragment;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.DateFormatTool;
import com.braveto.w22.utils.FontHelper;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Handles button clicks, gets the PPG-timeout callback through PpgTimerInteractor and gets upload
 * results through HttpTask.IHTTP.
 */
public class FragmentOxygenMeasure extends Fragment implements View.OnClickListener, PpgTimerInteractor, HttpTask.IHTTP {

	public static final String TITLE = "title";
	public static final String DATA = "data";
	public static final String DATE = "date";
	public static final String DAYDATE = "dateday";
	/**
	 * Request code passed to the rating dialog through setTargetFragment; onActivityResult only
	 * acts on results carrying this code.
	 */
	public static final int DIALOG_FRAGMENT = 0x2711;
	/**
	 * Static, so it keeps the "KEY" argument of the most recently created instance.
	 */
	public static String flag_oxygen_measure = "";
	/** ppg 时间戳 */
	private Vector<Long> ppgTimeStampList = null;
	/** ppg quality */
	private Vector<Integer> ppgQualityList = null;
	/**
	 * Latest raw reading from the receiver; an empty string means no reading has arrived in the
	 * current run.
	 */
	private String oxygen = "";
	/** 测量状态 */
	private volatile static boolean isMeasuring;
	private ProgressBar oxygen_progressBar;
	private RelativeLayout rl_measure_fail_all_use;
	private LinearLayout oxygenation_main_layout, oxygen_beforeMeasure, oxygen_afterMeasure;
	private RelativeLayout allButtonsLay;
	private AppCompatButton buttonConfirmStore, buttonRepeat;
	private String title;
	private ScaleAnimation Scalein = null;
	private ScaleAnimation Scaleout = null;
	/** 评分 用户选择后的评分 默认为0 */
	private int starFlag = 0;
	private int userId;
	/** 初始值 为40 */
	private static int truesecond = 40;
	/** 初始值为0 */
	private static int progressVal;
	/**
	 * Ticks elapsed in the current run. Like the static remaining-seconds and progress values, it
	 * is shared across instances and reset to its start value by initCounter.
	 */
	private static int count;
	/**
	 * 进度条最大值
	 */
	private final float mSeriesMax = (float) 50;
	boolean mUpdateListeners = true;
	private String upString;
	/** 测量时间 */
	private AppCompatTextView txtTime;
	/** Remaining Time */
	private AppCompatTextView txtTimeDue;
	/** 建议测量时间 */
	private AppCompatTextView txtTipsDetail;
	/** Don't Move */
	private AppCompatTextView txtDontShake;
	/** Oxygen 测量值 */
	private AppCompatTextView txt_oxygen_measuredValue;
	private AppCompatTextView txt_MeasurementStatus_o2;
	private AppCompatTextView measure_percent;
	private String PPG_TAG = "PPG_TAG";
	private PpgViewFragment ppgViewFragment;
	private AppCompatImageView measurement_compare;
	private AppCompatImageView img_DontShake;
	private TextView measure_fail_repeat;

	private DBManager dbManager;
	private SimpleDateFormat sdf;
	private Date measureStartTime;
	/**
	 * Stays -1 until the background database query finds a stored reading; -1 turns off the
	 * up/down comparison.
	 */
	private int previousOxyMeasurement = -1;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * timer ticks and the UI changes they cause run on that thread.
	 */
	private Handler mhand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the remaining seconds with a leading zero below 10, e.g. 7 becomes "07", and
			// then decides whether to schedule the next tick.
			case 2:// 定时
				txtTime.setText(truesecond >= 10 ? truesecond + ""
						: ("0" + truesecond) + "");
				MeasureControl(
						truesecond,
						oxygen);
				break;
			// Sent by the start routines and the animation listeners; nothing is done for them
			// here.
			case 6:
			case 5:
				break;
			// Sent when the device is disconnected or a start fails; it only stops the run,
			// without touching the views.
			case 7:// 断开连接
				resultState();
				break;
			}
		}
	};
	/**
	 * One countdown tick. It does not reschedule itself; MeasureControl posts it again, so each
	 * tick leads to exactly one handler message.
	 */
	private Runnable timetask = new Runnable() {

		@Override
		public void run() {
			truesecond--;
			count++;

			// Percentage of the 40 ticks done, e.g. after 10 ticks 10/40*100 = 25, and after the
			// last tick it is 100.
			double temp = (count / 40d) * 100d;
			progressVal = (int) temp;
			oxygen_progressBar.setProgress(progressVal);

			mhand.sendEmptyMessage(2);

		}
	};

	private boolean isMeasureNow;
	/**
	 * Every reading received in the current run, in arrival order; startMeasureOxygen replaces it
	 * with a fresh vector for each run.
	 */
	private Vector<String> oxygenList = new Vector<String>();
	/**
	 * Value chosen as the result at the end of the countdown; it is cleared when a run restarts or
	 * after the value is uploaded.
	 */
	private String lastOxygenItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_oxygen_new, null);
		// Built before initData so the background query started after it has a database to read.
		dbManager = new DBManager(getActivity().getApplicationContext());
		Bundle bundle = getArguments();
		if (bundle != null) {
			flag_oxygen_measure = bundle.getString("KEY");
		}
		// Global flag that this screen is active; onDestroy clears it again.
		GlobalData.IS_OXYGEN_MEASURE = true;
		initNewUI(view);
		initData(view);
		// Must follow initData, which sets upString; the query uses it as the measurement type.
		getLastOxyMeasurementFromDB();
		GlobalData.isMainFragment = false;
		// In measure-now mode the host must be MeasureNowActivity, otherwise it is cast to
		// MainActivity and its sliding menu touch mode is set to 2 while measuring.
		if (getArguments() != null && getArguments().getBoolean("OXYGEN_MEASURENOW")) {
			isMeasureNow = getArguments().getBoolean("OXYGEN_MEASURENOW");
			((MeasureNowActivity) getActivity()).updateMeasurementTitle(getString(R.string.str_MeasureOxygen));
		} else {
			MainActivity mainfloatingactivity = (MainActivity) getActivity();
			mainfloatingactivity.getSlidingMenu().
					setTouchModeAbove(2);
			mainfloatingactivity.updateMeasurementTitle(getString(R.string.str_MeasureOxygen));
		}
		return view;
	}

	private void initNewUI(View view) {
		// Message codes 5 and 6 are what the animations' listeners send when they end while a run
		// is active.
		Scalein = scaleinInit(5);
		Scaleout = scaleoutInit(6);
		rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
		measure_fail_repeat = (TextView) view.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);

		oxygenation_main_layout = (LinearLayout) view.findViewById(R.id.oxygenation_main_layout);
		oxygen_beforeMeasure = (LinearLayout) view.findViewById(R.id.oxygen_beforemeasure);
		oxygen_afterMeasure = (LinearLayout) view.findViewById(R.id.oxygen_afterMeasure);
		measurement_compare = (AppCompatImageView) view.findViewById(R.id.measurement_compare);
		measure_percent = (AppCompatTextView) view.findViewById(R.id.measure_percent);
		allButtonsLay = (RelativeLayout) view.findViewById(R.id.allButtonsLay);
		allButtonsLay.setVisibility(View.GONE);
		txt_MeasurementStatus_o2 = (AppCompatTextView) view.findViewById(R.id.txt_MeasurementStatus_o2);

		txtTime = (AppCompatTextView) view.findViewById(R.id.oxy_txtTime);
		txtTimeDue = (AppCompatTextView) view.findViewById(R.id.oxy_txtTimeDue);

		txt_oxygen_measuredValue = (AppCompatTextView) view.findViewById(R.id.txt_oxygen_measuredValue);
		txtDontShake = (AppCompatTextView) view.findViewById(R.id.oxy_txtDontShake);
		img_DontShake = (AppCompatImageView) view.findViewById(R.id.img_DontShake);
		buttonConfirmStore = (AppCompatButton) view.findViewById(R.id.o2_buttonConfirmStore);
		buttonRepeat = (AppCompatButton) view.findViewById(R.id.o2_buttonRepeat);
		buttonConfirmStore.setOnClickListener(this);
		buttonRepeat.setOnClickListener(this);
		oxygen_progressBar = (ProgressBar) view.findViewById(R.id.oxygen_progressBar);
		FontHelper.setFont(MyApplication.sRegular, txt_oxygen_measuredValue );
	}

	private void initData(View view) {
		// Formats the start time that is shown on the PPG view once a measurement succeeds.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		measureStartTime = new Date();
		// commit() is asynchronous, so the lookup on the next line can return null;
		// startPpgTimeChecker runs the pending transactions before it looks the fragment up again.
		getChildFragmentManager().beginTransaction().add(R.id.ppg_lay, new PpgViewFragment(), PPG_TAG).commit();
		ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
		upString = getString(R.string.str_MeasureOxygen);
		getActivity().registerReceiver(OxygenReceiver,
				makeGattUpdateIntentFilter());
		// Sets the flag directly; this method writes no start command to the device before the
		// first countdown begins.
		isMeasuring = true;
		initMesureState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns true only when connected, no run is active and the device write reports 1. Because
	 * an active run makes it return false, a repeat started mid-countdown is reported as a
	 * failure.
	 */
	private boolean startMeasureOxygen() {
		if (GlobalData.status_Connected) {
			if (!isMeasuring) {
				int isStart = WriteToDevice.getOxygenMeasure(getActivity());
				if (isStart == 1) {
					isMeasuring = true;
					// Fresh containers per run, so readings from a previous run are not mixed into
					// the new result.
					ppgTimeStampList = new Vector<Long>();
					ppgQualityList = new Vector<Integer>();
					oxygenList = new Vector<String>();
				} else {
					isMeasuring = false;
				}
				return isStart == 1;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * First-run setup: resets the views and counters, starts the countdown one second later and
	 * arms the PPG timeout check.
	 */
	private void initMesureState() {

		beforeMeasurement();
		txtTime.setText("40");
		txtTime.setTextSize(40);
		// Removing any queued tick first keeps a single tick chain; two chains would count down
		// twice as fast.
		mhand.removeCallbacks(timetask);
		mhand.sendEmptyMessage(5);
		mhand.postDelayed(timetask, 1000);
		startPpgTimeChecker();
	}

	/**
	 * Switches to the in-progress layout and resets the bar to 0 in the primary colour; it also
	 * resets the counters through initCounter.
	 */
	private void beforeMeasurement() {
		oxygen_beforeMeasure.setVisibility(View.VISIBLE);
		oxygen_afterMeasure.setVisibility(View.GONE);
		txt_MeasurementStatus_o2.setText("Measurement In Progress..");
		allButtonsLay.setVisibility(View.GONE);
		txtDontShake.setVisibility(View.VISIBLE);
		img_DontShake.setVisibility(View.VISIBLE);
		oxygen_progressBar.setProgress(0);
		setProgressColor(oxygen_progressBar, false);
		txtTimeDue.setText("sec");
		initCounter();
	}

	/**
	 * Switches to the result layout with a full bar in the finished colour; the counters are reset
	 * again for the next run.
	 */
	private void afterMeasurement(){
		oxygen_beforeMeasure.setVisibility(View.GONE);
		oxygen_afterMeasure.setVisibility(View.VISIBLE);
		txt_MeasurementStatus_o2.setText(getString(R.string.measurement_completed));
		allButtonsLay.setVisibility(View.VISIBLE);
		txtDontShake.setVisibility(View.GONE);
		img_DontShake.setVisibility(View.GONE);
		setProgressColor(oxygen_progressBar, true);

		oxygen_progressBar.setProgress(100);
		initCounter();
	}

	/**
	 * Restarts a run for the repeat buttons. On success it hides the comparison, resets the PPG
	 * chart, clears the previous result and restarts the countdown. On failure it stops the run
	 * and shows a toast.
	 */
	private void mesureState() {
		Log.d("FragmentOxygenMeasure", "mesureState");
		if (startMeasureOxygen()) {
			measurement_compare.setVisibility(View.GONE);
			measure_percent.setVisibility(View.GONE);
			// Looked up again because the stored reference can be null if the child transaction
			// had not run when it was first fetched.
			ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
			if (ppgViewFragment != null) {
				ppgViewFragment.resetData();
			}
			oxygen = "";
			lastOxygenItem = "";
			beforeMeasurement();
			txtTime.setText("40");
			txtTime.setTextSize(40);
			mhand.removeCallbacks(timetask);
			mhand.sendEmptyMessage(5);
			mhand.postDelayed(timetask, 1000);
		} else {
			mhand.sendEmptyMessage(7);
			UIToastUtil.setToast(getActivity(), getResources().getString(
					R.string.str_measurementfailed));
		}
	}

	/**
	 * Ends the run: clears the flag, drops queued animation messages and the pending tick, cancels
	 * both animations and turns off notifications for two characteristics of one GATT service.
	 */
	private void resultState() {
		Log.d("FragmentOxygenMeasure", "resultState");
		isMeasuring = false;
		mhand.removeMessages(5);
		mhand.removeMessages(6);
		mhand.removeCallbacks(timetask);
		Scalein.cancel();
		Scaleout.cancel();
		LinkBleDevice.getInstance(getActivity())
				.setNotifCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0002-facebeadaaaa",
						false);
		LinkBleDevice.getInstance(getActivity())
				.setNotifCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0006-facebeadaaaa",
						false);
	}

	/** 初始化计时器 */
	private void initCounter() {
		// Start values for a run: 40 seconds left, no progress, no ticks.
		truesecond = 40;
		progressVal = 0;
		count = 0;
	}

	private void setProgressColor(ProgressBar progressBar, boolean isFinished) {
		if (isFinished) {
			// SRC_IN tints only the bar's drawn pixels: green for a finished run, the primary
			// colour while measuring.
			progressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.limegreen), PorterDuff.Mode.SRC_IN);
		} else {
			progressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
		}
	}

	/** 测量控制 */
	private void MeasureControl(int time, String oxygen) {
		// Called for every tick with the remaining seconds and the current raw reading; when no
		// Activity is attached, nothing is posted and the countdown stops.
		if (getActivity() != null) {
			// Reached on the 40th tick, when the remaining seconds drop to 0.
			if (time <= 0) {
				getLastOxygenValue();
				LinkBleDevice.getInstance(getActivity())
						.setNotifCharacteristic(
								"0aabcdef-1111-2222-0000-facebeadaaaa",
								"facebead-ffff-eeee-0002-facebeadaaaa",
								false);
				LinkBleDevice.getInstance(getActivity())
						.setNotifCharacteristic(
								"0aabcdef-1111-2222-0000-facebeadaaaa",
								"facebead-ffff-eeee-0006-facebeadaaaa",
								false);
				// An empty value means the receiver got nothing during the run, which is treated
				// as a failure.
				if (!oxygen.equals("")) {
					// Readings below 90 count as a failed run, e.g. 88 shows the failure panel
					// while 90 and above are displayed.
					if (Integer.parseInt(lastOxygenItem) < 90) {
						txt_MeasurementStatus_o2.setText("Measurement Failed...");
						txtTime.setText("Fail");
						txtTimeDue.setText("");
						txtDontShake.setVisibility(View.GONE);
						img_DontShake.setVisibility(View.GONE);
						rl_measure_fail_all_use.setVisibility(View.VISIBLE);
					} else {
						Log.d("MeasureControl", "oxygen=" + oxygen);
						if (getActivity() != null) {
							getActivity().getResources();
							txt_oxygen_measuredValue.setText(lastOxygenItem+"%");
							int calculation = 0;
							// Comparison with the stored value. An equal value shows the up arrow,
							// and the difference is multiplied by 10: 97 after 95 gives 20, and 94
							// after 96 gives -20.
							if (previousOxyMeasurement != -1) {
								if (Integer.parseInt(lastOxygenItem) >= previousOxyMeasurement) {
									measurement_compare.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.up_arrow_blue));
								} else {
									measurement_compare.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.down_arrow_blue));
								}
								 calculation = (Integer.parseInt(lastOxygenItem) - previousOxyMeasurement) * 10;
								// The minus sign is removed, so only the arrow shows the
								// direction, e.g. -20 is shown as "20%".
								measure_percent.setText(Integer.toString(calculation).replaceAll("-","") + "%");
								measurement_compare.setVisibility(View.VISIBLE);
								measure_percent.setVisibility(View.VISIBLE);
							}
							ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
							if (ppgViewFragment != null) {
								ppgViewFragment.updateTime(sdf.format(measureStartTime));
								ppgViewFragment.updatePPGArrow();
							}
							afterMeasurement();
						}
					}
				} else {
					if (getActivity() != null) {
						txt_MeasurementStatus_o2.setText("Measurement Failed...");
						txtTime.setText("Fail");
						txtTimeDue.setText("");
						txtDontShake.setVisibility(View.GONE);
						img_DontShake.setVisibility(View.GONE);
						rl_measure_fail_all_use.setVisibility(View.VISIBLE);
					}
				}
				// Runs for success and failure alike, so notifications are turned off and the flag
				// is cleared whatever the outcome.
				resultState();
				return;
			}
			// Schedules the next tick one second later, which keeps the countdown going until time
			// reaches 0.
			mhand.postDelayed(timetask, 1000);
		}
	}

	/** Picks the last non-zero received value, or the current value if none */
	private String getLastOxygenValue() {
		// Prefers the newest non-zero reading in the list; when the list is null or holds only
		// zeros, it falls back to the raw current value, which may itself be "0" or empty.
		if (oxygenList != null) {
			removeZeros(oxygenList);
			int size = oxygenList.size();
			if (size != 0) {
				lastOxygenItem = oxygenList.get(size - 1);
			} else {
				lastOxygenItem = oxygen;
			}
		} else {
			lastOxygenItem = oxygen;
		}
		return lastOxygenItem;
	}

	/**
	 * Removes every "0" entry from the given vector in place through its iterator and returns the
	 * same vector.
	 */
	private Vector<String>
	removeZeros(Vector<String> oxygenList) {
		for (Iterator iterator = oxygenList.iterator(); iterator.hasNext(); ) {
			String value = (String) iterator.next();
			if ("0".equals(value)) {
				iterator.remove();
			}
		}
		return oxygenList;
	}

	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		// The receiver handles only this action, whose extra of the same name carries the reading
		// as a string.
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN");
		return intentFilter;
	}

	/**
	 * Registered in initData and unregistered in onDestroy. Each non-null reading becomes the
	 * current value and is appended to the run's list.
	 */
	private final BroadcastReceiver OxygenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN".equals(action)) {
				oxygen = intent
						.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN");
				if (oxygen != null && oxygenList != null) {
					oxygenList.add(oxygen);
				}
			}
		}
	};

	/**
	 * 断线、去除广播
	 */
	@Override
	public void onDestroy() {
		// Captured before resultState clears the flag, so the stop command is sent only if a run
		// was active.
		final boolean wasMeasuring = isMeasuring;
		resultState();
		// The device stop command is written off the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (wasMeasuring) {
					WriteToDevice.stopMeasuring(getActivity());
				}
			}
		}).start();

		LinkBleDevice.getInstance(getActivity())
				.setNotifCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0002-facebeadaaaa",
						false);
		LinkBleDevice.getInstance(getActivity())
				.setNotifCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0006-facebeadaaaa",
						false);

		// Pairs with the registration made in initData.
		getActivity().unregisterReceiver(OxygenReceiver);
		// Outside measure-now mode the host is MainActivity, whose sliding menu gets touch mode 1
		// back after being set to 2 in onCreateView.
		if(!isMeasureNow){
			((MainActivity)getActivity()).getSlidingMenu()
					.setTouchModeAbove(1);
		}
		GlobalData.IS_OXYGEN_MEASURE = false;
		ppgViewFragment = null;
		oxygen_progressBar = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Repeat from the failure panel: hides the panel and restarts if connected; otherwise it
		// only stops the run.
		case R.id.measure_fail_repeat:
			rl_measure_fail_all_use.setVisibility(View.GONE);
			oxygenation_main_layout.setVisibility(View.VISIBLE);
			if (GlobalData.status_Connected) {
				mesureState();
				Log.e("BleService", "onClick: ==========" );
			} else {
				mhand.sendEmptyMessage(7);
			}
			break;
		case R.id.o2_buttonConfirmStore:
			// With a result present, the rating dialog opens and its outcome returns through
			// onActivityResult. With no result in measure-now mode nothing happens; otherwise the
			// main content screen is shown again.
			if (!oxygen.equals("")) {
				RateStarDialogFragment rateStarDialogFragment = new RateStarDialogFragment();
				rateStarDialogFragment.setTargetFragment(this, DIALOG_FRAGMENT);
				rateStarDialogFragment.show(getActivity().
						getSupportFragmentManager(), "");
			} else if (isMeasureNow) {
				// no action in measure-now mode
			} else {
				MainActivity.isOxygen = false;
				GlobalData.isMain = true;
				switchFragment(new NewMainContentFramgment(), title, true);
			}
			break;
		// Repeat from the result screen: hides a visible failure panel first, then restarts, or
		// only stops the run when disconnected.
		case R.id.o2_buttonRepeat:

			if (GlobalData.status_Connected) {
				if(rl_measure_fail_all_use.getVisibility() == View.VISIBLE){
					rl_measure_fail_all_use.setVisibility(View.GONE);
				}
				mesureState();
			} else {
				mhand.sendEmptyMessage(7);
			}

			break;

		}

	}

	/**
	 * Hands the new fragment to whichever host Activity is attached; it does nothing when
	 * detached. The text argument is not passed on.
	 */
	private void switchFragment(Fragment fragment, String text, Boolean
			isClearAll) {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity floatingactivity = (MainActivity) getActivity();
			floatingactivity.switchConent(fragment, isClearAll);
		}
		if (getActivity() instanceof MeasureNowActivity) {
			MeasureNowActivity measureNowActivity = (MeasureNowActivity)
					getActivity();
			measureNowActivity.switchConent(fragment);
		}
	}

	/**
	 * Shrinks from 1.5x to 0.2x around the centre over one second and keeps the end state. When it
	 * ends, its listener sends the given message during a run or removes it otherwise.
	 */
	private ScaleAnimation scaleinInit(final int msg) {
		ScaleAnimation scaleanimation = new ScaleAnimation(1.5f,
				0.2f, 1.5f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleanimation.setDuration(1000);
		scaleanimation.setFillAfter(true);
		scaleanimation.setAnimationListener(new
													Animation.AnimationListener() {
														@Override
														public void onAnimationStart(Animation animation) {
														}
														@Override
														public void onAnimationRepeat(Animation
																							  animation) {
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
		return scaleanimation;
	}

	/**
	 * Reverse of scaleinInit: grows from 0.2x to 1.5x with the same listener logic for its message
	 * code.
	 */
	private ScaleAnimation scaleoutInit(final int msg) {
		ScaleAnimation scaleanimation = new ScaleAnimation(0.2f,
				1.5f, 0.2f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleanimation.setDuration(1000);

		scaleanimation.setFillAfter(true);
		scaleanimation.setAnimationListener(new
													Animation.AnimationListener() {
														@Override
														public void onAnimationStart(Animation animation) {
														}
														@Override
														public void onAnimationRepeat(Animation
																							  animation) {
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
		return scaleanimation;

	}

	/**
	 * Short press-style scale from full size to 0.8x over 300 ms around the centre.
	 */
	private ScaleAnimation scaleImage() {
		ScaleAnimation scaleanimation = new ScaleAnimation(1f,
				0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleanimation.setDuration(300);
		return
				scaleanimation;
	}

	/**
	 * 处理评分结果，若取消或未评分则评分为0
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("sqs", "");
		// Only the rating dialog's request code is handled.
		if (requestCode == DIALOG_FRAGMENT) {

			if (resultCode == Activity.RESULT_OK) {
				// The rating arrives as a float and is truncated, e.g. 3.5 becomes 3. Without
				// RESULT_OK, starFlag keeps its current value.
				starFlag = (int) data.getFloatExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
				Log.d("sqs", "starFlag 星星" + starFlag);
			}

			// Removes the trailing "%" from the displayed value, e.g. "97%" becomes "97". A text
			// of one character or less is ignored, so no navigation happens.
			String value = txt_oxygen_measuredValue.getText().toString();
			if (value != null && !value.equals("") && value.length() > 1) {
				value = value.substring(0, value.length() - 1);
				// Clearing both values after the upload stops a second dialog result from storing
				// the same reading again.
				if (!oxygen.equals("")) {
					updateMeasure(lastOxygenItem);
					lastOxygenItem = "";
					oxygen = "";
				}
				if(isMeasureNow){
					MyApplication.getInstance().refresh_report = true;
				}
				if (getActivity() instanceof MainActivity) {
					MainActivity.isOxygen = true;
					GlobalData.isMain = false;
				}
				// Opens the detail screen with the displayed value and the current date strings,
				// without clearing the back stack.
				DetailOxygenFragment detailOxygenFragment = new DetailOxygenFragment();
				Bundle bundle = new Bundle();
				bundle.putString(TITLE, "Oxygenation");
				bundle.putString(DATA, value);
				bundle.putString(DATE, DateFormatTool.getDayDate());
				bundle.putString(DAYDATE, DateFormatTool.getDate());
				detailOxygenFragment.setArguments(bundle);
				this.switchFragment(detailOxygenFragment, "Oxygenation", false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPreExecute() {
	}

	/** 上传测量信息 */
	protected void updateMeasure(String dataValue) {
		// Stores and sends one reading. Nothing is stored when no user id is saved in preferences.
		String latAndLngFromSp[] = GetLatAndLng.getLatAndLngFromSp(getActivity());
		Log.d("sqs", "hr上传！lat:"
				+ latAndLngFromSp[0] + ":" + latAndLngFromSp[1]);
		System.out.println(dataValue + "");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String time = df.format(new Date(System.currentTimeMillis()));
		Log.i("aa", "time hr-->" + time);
		String toUserIdFile = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		Log.i("", "userIdStr = " + toUserIdFile);
		if (!toUserIdFile.equals("")) {
			// Throws NumberFormatException if the saved id is not numeric.
			userId = Integer.parseInt(toUserIdFile);
			ArrayList<Person> arrayList = new ArrayList<>();
			// Local row: user id, timestamp, type, value, device address from "Target", and the
			// saved PPG quality, which defaults to 2.
			arrayList.add(new Person(userId, time, upString, dataValue,
					PrefUtils.getString(getActivity(), "Target", ""), String.valueOf(PrefUtils.getInt(getActivity(),
					"ppg-quality", 2))));
			dbManager.add(arrayList);
			MainDataList mainDataList = new MainDataList();
			mainDataList.setMeasureData(dataValue);
			mainDataList.setMeasuretype(getString(R.string.str_MeasureOxygen));
			mainDataList.setMeasuredate(time);
			// The same summary object is saved under two keys, and a flag marking new data is set.
			PrefUtils2SaveObj.setObject(getActivity(), "maindata0", mainDataList);
			PrefUtils2SaveObj.setObject(getActivity(),
					"measureoxygen", mainDataList);
			// 修改 是否有最新的测量数据 标志
			PrefUtils2SaveObj.setBoolean(getActivity(), "", true);
			// When online the reading is posted now; otherwise it is queued as an offline entry.
			if (MyApplication.getInstance().isConnected()) {
				HttpTask httpTask = null;
				String postType = "php";
				if ("php".equals(postType)) {
					httpTask = new PHPHttpTask(getActivity(),
							HttpUtil.getPHPUrlWithAction(""), this);
				} else {
					httpTask = new HttpTask(
							HttpUtil.getURLWithActionNameWrite("bleOffData.do"),
							this);
				}
				// One upload record with the timestamp, type, parsed value, the rating chosen in
				// the dialog, device address, location, extra info and PPG quality.
				Map<String, Object> map = new HashMap<>();
				map.put("time", System.currentTimeMillis());
				map.put("cmd", upString);
				map.put("value", AppUtil.parse(dataValue));
				map.put("rating", String.valueOf(starFlag));
				map.put("mac", PrefUtils.getString(getActivity(), "Target", ""));
				map.put("latitude", latAndLngFromSp[0]);
				map.put("longitude", latAndLngFromSp[1]);
				map.put("extra", AppUtil.getManualExtra(getActivity()));
				map.put("quality", PrefUtils.getInt(getActivity(),
						"ppg-quality", 2));
				ArrayList<Map<String, Object>> dataList = new ArrayList<>();
				dataList.add(map);
				// The record is wrapped in a one-element JSON array and sent as the "data"
				// parameter along with the user id and extra info.
				JSONArray jsonArray = new JSONArray(dataList);
				String dataString = jsonArray.toString();
				String id = "php".equals(postType) ? "userId" : "userID";
				String str = "data";
				String str2 = "extra";
				httpTask.add(NetWorkAccessTools.getParameterMap(new String[]{id, str, str2}, UserInformationUtils.getUserIDLocal(getActivity()), dataString, AppUtil.getManualExtra(getActivity())));
				httpTask.exec();
			} else {
				// Offline entry for later upload. The location strings are parsed as doubles, so a
				// non-numeric value throws here.
				ArrayList<OutLineEntity> arrayList2 = new ArrayList<>();
				arrayList2.add(new OutLineEntity(upString, dataValue,
						System.currentTimeMillis(), PrefUtils.getString(getActivity(),
						"Target", ""), Double.parseDouble(latAndLngFromSp[0]), Double.parseDouble(latAndLngFromSp[1])));
				LoadDataReceiver.updateOfflineDataJson(getActivity(),
						arrayList2);
			}
			Log.d("", "str_MeasureUv" + getString(R.string.str_MeasureOxygen));
		} else {
			Log.e("", "USER_ID =上传数据失败 ");
		}
	}

	/**
	 * Maps the server's status code to message 1001 on success (1 or 200) or 1002 otherwise.
	 */
	@Override
	public void onResults(HttpServerResponse response)
	{
		int result = JsonUtil.parseHttpStatusCode(getActivity(),
				response.response());
		if (result == 1 || result == 200) {
			mhand.sendEmptyMessage(1001);
		} else {
			mhand.sendEmptyMessage(1002);
		}

	}

	/**
	 * Called when the PPG view's timer sees no signal. It stops the device, cancels the countdown
	 * and shows the failure panel with an empty bar.
	 */
	@Override
	public void onPpgNotreceived() {

		if (getActivity() != null) {
			WriteToDevice.stopMeasuring(getActivity());
			isMeasuring = false;
			mhand.removeCallbacks(timetask);
			truesecond = 40;
			rl_measure_fail_all_use.setVisibility(View.VISIBLE);
			oxygen_progressBar.setProgress(0);
		}
	}

	private void startPpgTimeChecker() {
		// Forces the child fragment added in initData to attach so the lookup below finds it.
		getChildFragmentManager().executePendingTransactions();
		ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
		//Start timer to check if PPG has been received
		ppgViewFragment.startTimer(true);
	}

	/** Get the previous oxygen measurement value for comparison */
	private void getLastOxyMeasurementFromDB() {
		// Runs the query off the calling thread, so previousOxyMeasurement may still be -1 when
		// the first result is shown if the query has not finished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (dbManager != null) {
					List<Person> personList = dbManager.queryFromOneType(GlobalData.USER_ID + "", upString, 0);
					if (personList != null && personList.size() > 0) {
						// Takes the first row returned for this user and type; a non-numeric
						// stored value throws on this thread.
						previousOxyMeasurement = Integer.parseInt(personList.get(0).measureData);
					}
				}
			}
		}).start();
	}

}
