/*
 * Runs a 40-second skin calibration measurement over BLE, then opens a success screen or a set of
 * retry dialogs. Once the activity exists, it registers a heart-rate broadcast receiver and sends
 * the heart-rate and PW commands. If both commands succeed, it starts a countdown that drives a
 * progress bar and a percentage text. When the countdown ends, a received heart-rate string marks
 * calibration as done and opens LXSkinCalibrationSuccessFragment; if none arrived, a failure
 * dialog appears whose results lead to more dialogs and a fresh measurement. onDestroy undoes the
 * receiver, timer, notifications and measuring state.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;

public class LXSkinCalibrationMeasurementFragment extends Fragment{

	/**
	 * Sets a 40,000 ms countdown with 1,000 ms ticks. onTick and onFinish hard-code the matching
	 * 40 steps, so changing this value alone would skew the progress.
	 */
	private final int totalSec = 40 * 1000;
	private final int intervalSec = 1000;

	AppCompatTextView seconds_txt;
	ProgressBar pb;
	private boolean  isMeasuring = false;

	/**
	 * Stays empty until a heart-rate broadcast arrives; onFinish treats an empty value as a failed
	 * calibration.
	 */
	private String hr = "";

	private final int CALIB_FAILED = 101;
	private final int CHECK_AGAIN = 102;
	private final int SENSOR_SETINGS = 103;

	/**
	 * Becomes true on any dialog result, so the success screen shows its description only after a
	 * retry path.
	 */
	private boolean isSuccessDescNeeded = false;
	boolean isDirect = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lx_skin_calibration_measurement, null);

		pb = view.findViewById(R.id.pb);
		seconds_txt = view.findViewById(R.id.seconds_txt);

		Bundle args = getArguments();
		if (args != null) {
			isDirect = args.getBoolean("isDirect", false);
			MainActivity.isDirectCalib = isDirect;
		}

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Context context = getActivity();
		// The receiver is registered here and unregistered in onDestroy, so these two calls must
		// stay paired.
		context.registerReceiver(HrReceiver, makeGattUpdateIntentFilter());

		seconds_txt.setText("0%");

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		boolean measure = startMeasureHr();

		if (measure) {
			countDownTimer.start();
		} else {
			UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_measurementfailed));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling keeps onFinish from running after destruction. The stop command goes to the
		// device only while a measurement is still flagged as running.
		countDownTimer.cancel();
		if (isMeasuring) {
			WriteToDevice.stopMeasuring(getActivity());
		}
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
		Context context = getActivity();
		context.unregisterReceiver(HrReceiver);
	}

	CountDownTimer countDownTimer = new CountDownTimer(totalSec, intervalSec) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Turns the remaining time into elapsed seconds. For example, 30,000 ms left gives 40
			// - 30 = 10 seconds and 10 * 100 / 40 = 25%. The bar is driven in seconds and reaches
			// 40 in onFinish.
			long seconds = 40 - (millisUntilFinished/1000);
			long percentage = (seconds * 100) / 40;
			pb.setProgress((int)seconds);
			seconds_txt.setText(Long.toString(percentage) + "%");
		}

		@Override
		public void onFinish() {

			// Notifications are turned off and isMeasuring is cleared here, so onDestroy will not
			// send another stop command.
			LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
			isMeasuring = false;

			pb.setProgress(40);
			seconds_txt.setText("100%");
			// Any non-empty heart-rate string counts as success. An empty one opens a
			// non-cancelable failure dialog that reports back to this fragment.
			if (hr.equals("")) {
				SkinCalibrationFailedDialog fragment = new SkinCalibrationFailedDialog();
				fragment.setCancelable(false);
				fragment.setTargetFragment(LXSkinCalibrationMeasurementFragment.this, CALIB_FAILED);
				fragment.show(getActivity().getSupportFragmentManager(), "CALIB_FAILED");
			} else {
				// Records completion, and stores the string saved under the "Target" preference as
				// skin_calibration_mac.
				PrefUtils.setBoolean(MyApplication.mApplication, "skin_calibration_finished", true);
				PrefUtils.setBoolean(MyApplication.mApplication, "skin_calibration_done", true);
				String targetDevice = PrefUtils.getString(getActivity(), "Target", "");
				PrefUtils.setString(MyApplication.mApplication, "skin_calibration_mac", targetDevice);

				Fragment fragment = new LXSkinCalibrationSuccessFragment();
				Bundle args = new Bundle();
				args.putBoolean("isDesc",isSuccessDescNeeded);
				args.putBoolean("isDirect",isDirect);
				fragment.setArguments(args);

				if (getActivity() instanceof MainActivity) {
					// The static flag is cleared before the switch, while the success screen still
					// receives isDirect through its arguments.
					MainActivity.isDirectCalib = false;
					((MainActivity) getActivity()).switchConent(fragment, false);
				}
			}

		}
	};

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
	 * Returns true only when the device is connected, no measurement is running, and both
	 * measureHr and measurePW return 1; notifications are enabled only in that case. A measurement
	 * already in progress also yields false, which callers report as a failed measurement.
	 */
	private boolean startMeasureHr() {
		boolean status = false;
		if (GlobalData.status_Connected) {
			if (!isMeasuring) {
				int retry = WriteToDevice.measureHr(getActivity());
				int retry2 = WriteToDevice.measurePW(getActivity());
				if (retry == 1 && (retry2 == 1)) {
					LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", true);
					isMeasuring = true;
				} else {
					isMeasuring = false;
				}
				status = (retry == 1 && (retry2 == 1));
			}
		}
		return status;
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
		return intentFilter;
	}

	public void checkAgain() {
		SkinCalibrationCheck fragment = new SkinCalibrationCheck();
		fragment.setTargetFragment(LXSkinCalibrationMeasurementFragment.this, CHECK_AGAIN);
		fragment.show(getActivity().getSupportFragmentManager(), "CALIB_CHECK_AGAIN");
	}

	public void sensorSettings() {
		SkinCalibrationCheckAgain fragment = new SkinCalibrationCheckAgain();
		fragment.setTargetFragment(LXSkinCalibrationMeasurementFragment.this, SENSOR_SETINGS);
		fragment.show(getActivity().getSupportFragmentManager(), "CALIB_SENSOR_SETTING");
	}

	/**
	 * Repeats the start-and-countdown step of onActivityCreated after a retry dialog returns,
	 * reusing the receiver that is already registered.
	 */
	public void measure() {
		boolean measure = startMeasureHr();

		if (measure) {
			countDownTimer.start();
		} else {
			UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_measurementfailed));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is set before the isAdded check, so any result, even one ignored here, makes the
		// later success screen show its description.
		isSuccessDescNeeded = true;
		if (!isAdded())
			return;
		switch (requestCode) {
			case CALIB_FAILED: {
				// From the failure dialog, cancel leads to the check dialog and OK leads to the
				// sensor-settings dialog; other codes do nothing.
				switch (resultCode) {
					case Activity.RESULT_CANCELED:
						checkAgain();
						break;
					case Activity.RESULT_OK:
						sensorSettings();
						break;
					default:
						break;
				}
			}
			break;
			// Both follow-up dialogs restart the measurement whatever their result code.
			case CHECK_AGAIN: {
				measure();
			}
			break;
			case SENSOR_SETINGS: {
				measure();
			}
			break;
			default:
				break;
		}
	}
}
