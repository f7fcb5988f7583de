/*
 * Runs a timed glucose measurement screen. On view creation it asks the device to start measuring,
 * requests a level from an HTTP endpoint, and starts a one-second countdown that fills a progress
 * bar. When the countdown reaches zero, it switches to the result layout, stamps the current time,
 * shows the level on the meter and stops the device measurement. The flags is_measuring and
 * measurement_complete are shared by the UI thread, worker threads and the HTTP callback, so a
 * reply that arrives after completion still updates the result. The confirm and cancel buttons
 * both return to the main content fragment.
 */
package com.braveto.w22.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.http.HttpGetTask;
import com.braveto.w22.http.HttpPostListener;
import com.braveto.w22.utils.FontHelper;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.view.GlucoseMeter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class FragmentGlucoseMeasure extends Fragment implements View.OnClickListener {
	private String PPG_TAG = "PPG_TAG";

	LinearLayout layout_measurements, layout_measurement_complete;
	LayoutInflater inflater;
	TextView txt_measurements_in_progress, measurement_progress_time,
			lable_seconds, txtDontShake, txt_measurements_complete, date_time,
			txt_level, lbl_measurement_taken, daily_trend;
	ProgressBar progressBar;
	View view;
	Spinner spinner1, spinner2;
	Handler handler, glucose_handler;
	/**
	 * Length of the countdown in seconds; it also divides count when the progress percentage is
	 * computed.
	 */
	final static int MEASUREMENTS_TIME = 5;
	/**
	 * Seconds still to show. Each tick lowers it by one, and the tick that sees 0 finishes the
	 * measurement.
	 */
	int truesecond = MEASUREMENTS_TIME;
	/**
	 * count is the number of ticks so far; progressVal is count as a percentage of
	 * MEASUREMENTS_TIME.
	 */
	int progressVal = 0, count = 0;
	GlucoseMeter glucoseMeter;
	Button glucose_calibrate, glucose_confirm_store, glucose_cancel;
	String URL = HttpUtil.getURLWithActionNameRead("result");
	/**
	 * Set only when the device accepted the start request, and cleared by stopMeasuring, so a stop
	 * is sent only for a measurement that was actually started.
	 */
	private boolean is_measuring;
	private float glucose_level;
	/**
	 * Set when the countdown ends. The HTTP success callback reads it to decide whether the
	 * already-shown result must be redrawn with the new value.
	 */
	private volatile boolean measurement_complete;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_glucose_measurements, null);
		layout_measurements = (LinearLayout) rootView
				.findViewById(R.id.layout_measurements);
		layout_measurement_complete = (LinearLayout) rootView
				.findViewById(R.id.layout_measurement_complete);
		txt_measurements_in_progress = (TextView) rootView
				.findViewById(R.id.txt_measurements_in_progress);
		measurement_progress_time = (TextView) rootView
				.findViewById(R.id.measurement_progress_time);
		lable_seconds = (TextView) rootView.findViewById(R.id.lable_seconds);
		txtDontShake = (TextView) rootView.findViewById(R.id.txtDontShake);
		txt_measurements_complete = (TextView) rootView
				.findViewById(R.id.txt_measurements_complete);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.glucose_progressBar);
		
		GlobalData.isMainFragment = false;

		FontHelper.setFont(MyApplication.sRegular, txt_measurements_in_progress, lable_seconds, txtDontShake, txt_measurements_complete);
		FontHelper.setFont(MyApplication.sLight, measurement_progress_time);
		
		this.view = rootView;
		this.inflater = inflater;
		showLayout(layout_measurements);

		handler = new Handler();
		glucose_handler = new Handler();

		// Pads the seconds to two digits and adds an apostrophe, so 5 shows as "05'" before the
		// first tick.
		measurement_progress_time.setText(((truesecond>=10)?truesecond+"":"0"+truesecond)+"'");
		// Posting defers the device start until after onCreateView returns, because the handler
		// was created on the main thread and runs on its looper.
		glucose_handler.post(new Runnable() {
			@Override
			public void run() {
				startMeasureOxygen();
			}
		});
		
		// The request goes out before the countdown starts, and its reply may come before or after
		// completion; getMeasurements handles both orders.
		getMeasurements();
		
		// Paired with unregisterReceiver in onDestroyView, so the receiver lives exactly as long
		// as this view.
		getActivity().registerReceiver(receiver, makeGattUpdateIntentFilter());
		
		// The first tick runs one second from now; later ticks reschedule themselves from inside
		// progressListener.
		handler.postDelayed(progressListener, 1000);

		getArguments();
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;
			if (mainActivity != null) {
				mainActivity.setAppTitle(true,
						getString(R.string.glucose_measure_title));
				mainActivity.updateMeasurementTitle(getString(R.string.glucose_measure));
			}
		}
		
			 // This cast relies on the host being a MainActivity; the touch mode changes only when
			 // the fragment has no arguments.
			 if(getArguments() == null){
				 ((MainActivity)getActivity()).getSlidingMenu().setTouchModeAbove(2); } 
		 
		// Adds a PpgViewFragment into ppg_lay under PPG_TAG, as a child of this fragment.
		initMeasurements();

		// These views are assigned before any posted callback can use them, since those callbacks
		// run on the same looper only after onCreateView returns.
		date_time = (TextView) rootView.findViewById(R.id.date_time);
		txt_level = (TextView) rootView.findViewById(R.id.txt_level);
		lbl_measurement_taken = (TextView) rootView
				.findViewById(R.id.lbl_measurement_taken);
		daily_trend = (TextView) rootView.findViewById(R.id.daily_trend);
		glucoseMeter = (GlucoseMeter) rootView
				.findViewById(R.id.glucose_meter);
		spinner1 = (Spinner) rootView
				.findViewById(R.id.glucose_measurements_taken_1);
		spinner2 = (Spinner) rootView
				.findViewById(R.id.glucose_measurements_taken_2);
		glucose_calibrate = (Button) rootView
				.findViewById(R.id.glucose_calibrate);
		glucose_confirm_store = (Button) rootView
				.findViewById(R.id.glucose_confirm_store);
		glucose_cancel = (Button) rootView.findViewById(R.id.glucose_cancel);

		// All three buttons share this fragment as listener; onClick tells them apart by view id.
		glucose_calibrate.setOnClickListener(this);
		glucose_confirm_store.setOnClickListener(this);
		glucose_cancel.setOnClickListener(this);

		setupSpinner(inflater, R.array.glucose_measurements_taken_1, spinner1);
		setupSpinner(inflater, R.array.glucose_measurements_taken_2, spinner2);

		FontHelper.setFont(MyApplication.sLight, measurement_progress_time,
				date_time, lbl_measurement_taken);
		FontHelper.setFont(MyApplication.sRegular, txt_level, daily_trend);
		FontHelper.setFont(MyApplication.sBold, glucose_calibrate,
				glucose_confirm_store, glucose_cancel);

		return rootView;
	}
	
	/**
	 * Fetches the level shown at completion. glucose_level changes only when the reply has success
	 * 1. A parse error is reported, and the previous value (0 at first) stays. A reply arriving
	 * after completion updates the shown level.
	 */
	private void getMeasurements(){
		// Sends an empty parameter map to the URL built when the fragment was constructed.
		new HttpGetTask(URL, new HashMap<>(), new HttpPostListener() {
			
			@Override
			public void onSuccess(String result) {
				try{
					JSONObject data = new JSONObject(result);
					// A missing "success" or "value" key throws JSONException, which the catch
					// below reports as a toast.
					if(data.getInt("success")==1){
						glucose_level = (float) data.getDouble("value");
						MyApplication.getInstance().showToast(glucose_level+" ");
						// Before completion the value is only stored, and onMeasurementComplete
						// reads it when the countdown ends.
						if (measurement_complete) {
							glucose_handler.post(new Runnable() {
								@Override
								public void run() {
									// Skips the redraw if the view has been destroyed by the time
									// the posted runnable runs.
									if (getView() != null) {
										txt_level.setText(glucoseMeter.getLabel(glucose_level));
										glucoseMeter.setLevel(glucose_level);
									}
								}
							});
						}
					}
				}
				catch(Exception e){
					MyApplication.getInstance().showToast(e.toString());
				}
			}
			
			@Override
			public void onError(String message) {
				MyApplication.getInstance().showToast(message);
			}
		}).exec();
	}

	private void onMeasurementComplete() {
		showLayout(layout_measurement_complete);
		date_time.setText(getDate());

		// Set before glucose_level is read, so a reply that lands after this point triggers its
		// own redraw instead of being lost.
		measurement_complete = true;
		// Captured so the delayed meter calls below use the level as it was at completion.
		final float level = glucose_level;
		txt_level.setText(glucoseMeter.getLabel(level));

		// The meter is set after 200 ms. If setLevel returns false, it is tried once more 500 ms
		// later, and there are no further retries.
		glucose_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean leveled = glucoseMeter.setLevel(level);
				if (!leveled) {
					glucose_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							glucoseMeter.setLevel(level);
						}
					}, 500);
				}
			}
		}, 200);

		stopMeasuring();
	}

	/**
	 * Makes exactly one of the two layouts visible; any other view leaves both unchanged.
	 */
	private void showLayout(View v) {
		if (v == layout_measurements) {
			layout_measurement_complete.setVisibility(View.GONE);
			layout_measurements.setVisibility(View.VISIBLE);
		} else if (v == layout_measurement_complete) {
			layout_measurements.setVisibility(View.GONE);
			layout_measurement_complete.setVisibility(View.VISIBLE);
		}
	}

	private void setupSpinner(LayoutInflater inflater, int id, Spinner spinner) {
		String[] strings = getResources().getStringArray(id);
		SpinnerAdapter adapter = new SpinnerAdapter(inflater, getActivity(),
				R.layout.glucose_spinner_item_layout, strings);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.l1) {
			spinner1.performClick();
		} else if (v.getId() == R.id.l2) {
			spinner2.performClick();
		} else if (v.getId() == R.id.glucose_calibrate) {
		} else if (v.getId() == R.id.glucose_confirm_store) {
			// Confirm and cancel run the same steps: they clear the glucose flag, mark the main
			// screen as active and replace this fragment with a new NewMainContentFramgment.
			NewMainContentFramgment newFrag = new NewMainContentFramgment();
			MainActivity mMainActivity = (MainActivity)getActivity();
			mMainActivity.isShow();
			GlobalData.isMain = true;
			MainActivity.isGlucose = false;
			mMainActivity.switchConent(newFrag, true);
			mMainActivity.setAppTitle(false,"");
			
		} else if (v.getId() == R.id.glucose_cancel) {
			NewMainContentFramgment newFrag = new NewMainContentFramgment();
			MainActivity mMainActivity = (MainActivity)getActivity();
			mMainActivity.isShow();
			GlobalData.isMain = true;
			MainActivity.isGlucose = false;
			mMainActivity.switchConent(newFrag, true);
			mMainActivity.setAppTitle(false,"");
		}
	}

	// For row item
	class SpinnerAdapter extends ArrayAdapter<String> {

		LayoutInflater inflater;

		public SpinnerAdapter(LayoutInflater inflater, @NonNull Context context, int resource, String[] mm) {
			super(context, resource, mm);
			this.inflater = inflater;
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			// Reuses a recycled row when one is supplied and inflates the item layout only when
			// none is.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.glucose_spinner_item_layout, parent, false);
			TextView lbl_txt = (TextView) convertView.findViewById(R.id.lbl_txt);
			lbl_txt.setText(getItem(position));
			return convertView;
		}

		@Override
		public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.glucose_spinner_dropdown_item_layout, parent, false);
			TextView lbl_txt = (TextView) convertView.findViewById(R.id.lbl_txt);
			lbl_txt.setText(getItem(position));
			// Dropdown rows draw their text in opaque black (ARGB 0xFF000000), unlike the
			// collapsed view.
			lbl_txt.setTextColor(0xFF000000);
			return convertView;
		}
	}

	/**
	 * Runs once per second on handler. With MEASUREMENTS_TIME 5, the ticks show 05, 04, 03, 02,
	 * 01, 00, and the sixth tick completes the measurement with count 6.
	 */
	Runnable progressListener = new Runnable() {
		@Override
		public void run() {
			// Timer
			count++;
			// Integer percentage of elapsed ticks: count 1 gives 20 and count 5 gives 100. The
			// sixth tick computes 120.
			progressVal = (int) (((double) count / (double) MEASUREMENTS_TIME) * 100);
			progressBar.setProgress(progressVal);
			measurement_progress_time.setText(((truesecond >= 10) ? truesecond + "" : "0" + truesecond) + "'");
			if (truesecond == 0)
				onMeasurementComplete();
			else {
				truesecond--;
				// Rescheduling happens only while seconds remain, so the timer stops itself once
				// it completes.
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Drops any pending tick so progressListener cannot call onMeasurementComplete after the
		// view is gone.
		handler.removeCallbacksAndMessages(null);
		stopMeasuring();
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private String getDate() {
		// Two-digit day, full month name and 24-hour time, formatted in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM HH:mm");
		Date date = new Date();
		return sdf.format(date);
	}

	private void initMeasurements() {
		PpgViewFragment ppgViewFragment = new PpgViewFragment();
		getChildFragmentManager().beginTransaction()
				.add(R.id.ppg_lay, ppgViewFragment, PPG_TAG).commit();
	}

	private void stopMeasuring() {
		// Runs on a new thread, so the write to the device does not block the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (is_measuring) {
					WriteToDevice.stopMeasuring(getActivity());
				}
				// Cleared in every case, so once this thread has run, a later call sends no second
				// stop.
				is_measuring = false;
			}
		}).start();
	}

	/**
	 * Returns true only when a device is connected, no measurement is already running and the
	 * write returns 1. The caller in onCreateView ignores the result.
	 */
	private boolean startMeasureOxygen() {
		if (GlobalData.status_Connected) {
			// A call while already measuring returns false without sending anything.
			if (!is_measuring) {
				int success = WriteToDevice.getOxygenMeasure(getActivity());
				if (success == 1) {
					is_measuring = true;
				} else {
					is_measuring = false;
				}
				return (success == 1) ? true : false;
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Logs every received action under the Glucose_measure tag, then reads the extra named after
	 * that action. The timestamp and quality values default to -1 when absent.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.v("Glucose_measure", "  " + action);
			if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN".equals(action)) {
				String spo2 = intent
						.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN");
			} else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN_PPG_TIMESTAMP"
					.equals(action)) {
				long ppg_timestamp = intent
						.getLongExtra(
								"com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN_PPG_TIMESTAMP",
								-1);
			} else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN_PPG_QUALITY"
					.equals(action)) {
				int ppg_quality = intent
						.getIntExtra(
								"com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN_PPG_QUALITY",
								-1);
			} 
		}
	};

	/**
	 * Lists the three actions that the receiver compares against, so no other broadcast reaches
	 * it.
	 */
	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN");
		intentFilter
				.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN_PPG_TIMESTAMP");
		intentFilter
				.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_OXYGEN_PPG_QUALITY");
		return intentFilter;
	}
}
