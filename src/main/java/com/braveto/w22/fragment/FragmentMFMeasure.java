/*
 * Runs a 40-second mood and fatigue measurement on a connected BLE device, then shows, stores and
 * uploads the result. On creation it registers a receiver that fills mfm and mff from service
 * broadcasts and adds a PPG child view. It also starts a countdown: timetask decrements truesecond
 * every second, and the handler calls MeasureControl on each tick. When the count reaches zero,
 * MeasureControl either shows the failure panel or maps the two-digit codes to labels and compares
 * them with the previous stored readings. Pressing done opens a rating dialog, whose result
 * triggers the local save, the upload or offline queueing, and a switch to the detail screen.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.braveto.helolx.ble.BleServiceHelper;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.MeasureNowActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.OutLineEntity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.detail.DetailMEFragment;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.DateFormatTool;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as click listener for its buttons, as the PpgTimerInteractor of its PPG child and as the
 * HTTP callback for its uploads; isMeasuring and truesecond are static, so every instance shares
 * them.
 */
public class FragmentMFMeasure extends Fragment implements View.OnClickListener, PpgTimerInteractor, HttpTask.IHTTP {
	ProgressBar pb;
	AppCompatTextView tvStatus;
	AppCompatTextView tv_time,tvSeconds, tv_warnning, tv_mond, tv_fatigue;

	private TextView iv_repeat, iv_done;
	private AppCompatTextView mood_measure_percent,energy_measure_percent;
	private AppCompatImageView mood_measurement_compare,energy_measurement_compare;
	private RelativeLayout rl_measure_fail_all_use;
	private TextView measure_fail_repeat;
	private ScaleAnimation Scalein = null, Scaleout = null;

	/**
	 * Set from the "KEY" argument on creation and empty when that argument is absent or null; it
	 * is static, so readers see the value from the most recently created instance.
	 */
	public static String flag_mf_measure = "";
	private boolean isMeasureNow;
	int USER_ID;

	/**
	 * Raw two-digit mood and fatigue codes ("00" to "03") from the BLE broadcasts; they stay empty
	 * until a broadcast arrives and are cleared again in onActivityResult once the result is
	 * uploaded.
	 */
	private String mfm = "", mff = "";
	private String upString;
	private int starFlag = 0;

	public static final String DATA = "data";
	public static final String DAYDATE = "dateday";
	public static final String DATE = "date";
	public static final String TITLE = "title";
	private String title;

	private Date measureStartTime;
	/**
	 * Volatile because animation listeners, the onDestroy thread and the start logic all read it;
	 * it is true from initData until resultState, onPpgNotreceived or a failed start clears it.
	 */
	private static volatile boolean isMeasuring;

	/**
	 * Remaining countdown seconds; it is set back to 40 whenever a measurement ends or fails, and
	 * being static it carries over between instances.
	 */
	private static int truesecond = 40;

	private PpgViewFragment ppgViewFragment;

	private String PPG_TAG = "PPG_TAG";
	private DBManager dbManager;
	private SimpleDateFormat sdf;


	/**
	 * Last stored mood and energy levels (0 to 2), filled on a background thread by
	 * getLastMeasureData; -1 means there is no usable earlier reading and suppresses the
	 * comparison arrows and percentages.
	 */
	int previousMood = -1;
	int previousEnergy = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GlobalData.isMainFragment = false;

		View view = inflater.inflate(R.layout.mood_measurement, null);
		dbManager = new DBManager(getActivity().getApplicationContext());
		Bundle arguments = getArguments();
		// getString with a default still returns null when the key is present with a null value,
		// hence the extra null check.
		if (arguments != null) {
			flag_mf_measure = arguments.getString("KEY", "");
			if (flag_mf_measure == null) {
				flag_mf_measure = "";
			}
		}
		initUI(view);
		initData();
		// The MF_MEASURENOW flag decides the host. With the flag set, the activity is cast to
		// MeasureNowActivity. Otherwise it is cast to MainActivity, whose sliding menu touch mode
		// is set to 2 until onDestroy restores 1.
		if (getArguments() != null && getArguments().getBoolean("MF_MEASURENOW")) {
			isMeasureNow = getArguments().getBoolean("MF_MEASURENOW");
			((MeasureNowActivity) getActivity())
					.updateMeasurementTitle(getString(R.string.measuremoodfatigues));
		} else {
			MainActivity activity = (MainActivity) getActivity();
			activity.getSlidingMenu().setTouchModeAbove(2);
			activity.updateMeasurementTitle(getString(R.string.measuremoodfatigues));
		}

		return view;

	}

	private void initUI(View view) {
		pb = (ProgressBar) view.findViewById(R.id.pb);
		tvStatus = (AppCompatTextView) view.findViewById(R.id.tvStatus);
		tvStatus.setText(getActivity().getResources().getString(R.string.measurement_progress));
		rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
		mood_measurement_compare = (AppCompatImageView) view.findViewById(R.id.mood_measurement_compare);
		energy_measurement_compare = (AppCompatImageView) view.findViewById(R.id.energy_measurement_compare);
		mood_measure_percent = (AppCompatTextView) view.findViewById(R.id.mood_measure_percent);
		energy_measure_percent = (AppCompatTextView) view.findViewById(R.id.energy_measure_percent);
		measure_fail_repeat = (TextView) view.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);
		tv_time = (AppCompatTextView) view.findViewById(R.id.mf_measure_time);
		tvSeconds = (AppCompatTextView) view.findViewById(R.id.tvSeconds);
		tv_warnning = (AppCompatTextView) view.findViewById(R.id.mf_measure_warnning);
		tv_mond = (AppCompatTextView) view.findViewById(R.id.mf_measure_mood_title_data);
		tv_fatigue = (AppCompatTextView) view.findViewById(R.id.mf_measure_fatigue_title_data);
		iv_done = (TextView) view.findViewById(R.id.mf_measure_dong);
		iv_repeat = (TextView) view.findViewById(R.id.mf_measure_repeat);
		iv_done.setOnClickListener(this);
		iv_repeat.setOnClickListener(this);
		iv_done.setVisibility(View.GONE);
		iv_repeat.setVisibility(View.GONE);
		tv_mond.setVisibility(View.GONE);
		tv_fatigue.setVisibility(View.GONE);
		iv_repeat.setVisibility(View.GONE);
		iv_done.setVisibility(View.GONE);
		tv_warnning.setVisibility(View.VISIBLE);

		// The two animations post messages 5 and 6 to mHandler when they end; resultState cancels
		// both.
		Scalein = scaleinInit(5);
		Scaleout = scaleoutInit(6);
	}

	/**
	 * Order matters: the PPG child is added before initMesureState, which forces the pending
	 * transaction through before looking the child up. isMeasuring is set true before the timer
	 * starts, so the first measurement counts as already running.
	 */
	private void initData() {
		sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
		measureStartTime = new Date();
		upString = getString(R.string.measuremoodfatigue);
		getLastMeasureData();
		getChildFragmentManager().beginTransaction().add(R.id.ppg_lay, new PpgViewFragment(), PPG_TAG).commit();
		// commit is asynchronous, so this lookup can return null; startPpgTimeChecker calls
		// executePendingTransactions before its own lookup.
		ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
		// The receiver is registered here and unregistered in onDestroy, so each created view
		// pairs with exactly one unregister.
		getActivity().registerReceiver(mfReceiver, makeGattUpdateIntentFilter());
		isMeasuring = true;
		initMesureState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Works only when GlobalData reports a connected device. It resets the start time and the PPG
	 * view, broadcasts the connect-success action, and writes the MF and PW commands only if no
	 * measurement is marked as running. It returns true only when the MF command returned 1, while
	 * isMeasuring needs both commands to return 1. While isMeasuring is still true, or when
	 * disconnected, it returns false and the caller shows the failure toast.
	 */
	private boolean startMeasureBr() {

		if (GlobalData.status_Connected) {
			measureStartTime = new Date();
			ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
			if (ppgViewFragment != null) {
				ppgViewFragment.resetData();
			}

			BleServiceHelper.sendBroadcast(getActivity(),
					"com.braveto.w22.ACTION_GATTS_CONN_SUCCES", true);

			if (!isMeasuring) {
				int res1 = WriteToDevice.measureMF(getActivity());
				int res2 = WriteToDevice.measurePW(getActivity());

				if (res1 == 1 && res2 == 1) {
					isMeasuring = true;
				} else {
					isMeasuring = false;
				}
				return res1 == 1;
			}
		}
		return false;

	}

	/**
	 * Resets the result views and starts the first countdown. timetask is removed first so that
	 * only one one-second tick chain exists, since each tick posts the next one.
	 */
	private void initMesureState() {
		iv_done.setVisibility(View.GONE);
		iv_repeat.setVisibility(View.GONE);
		tv_mond.setVisibility(View.GONE);
		tv_fatigue.setVisibility(View.GONE);
		iv_repeat.setVisibility(View.GONE);
		iv_done.setVisibility(View.GONE);
		tv_warnning.setVisibility(View.VISIBLE);
		tv_time.setText("40");
		tv_time.setTextSize(40);
		mHandler.removeCallbacks(timetask);
		mHandler.sendEmptyMessage(5);
		mHandler.postDelayed(timetask, 1000);
		startPpgTimeChecker();
	}

	/**
	 * Repeat path. A successful start hides the comparison and result views and restarts the
	 * countdown like initMesureState, without restarting the PPG timer. A failed start sends
	 * message 7, which runs resultState, and shows a toast.
	 */
	private void mesureState() {

		if (startMeasureBr()) {
			energy_measure_percent.setVisibility(View.GONE);
			energy_measurement_compare.setVisibility(View.GONE);
			mood_measure_percent.setVisibility(View.GONE);
			mood_measurement_compare.setVisibility(View.GONE);
			iv_done.setVisibility(View.GONE);
			iv_repeat.setVisibility(View.GONE);
			tv_mond.setVisibility(View.GONE);
			tv_fatigue.setVisibility(View.GONE);
			iv_repeat.setVisibility(View.GONE);
			iv_done.setVisibility(View.GONE);
			tv_warnning.setVisibility(View.VISIBLE);
			tv_time.setText("40");
			tv_time.setTextSize(40);


				mHandler.removeCallbacks(timetask);
				mHandler.sendEmptyMessage(5);
				mHandler.postDelayed(timetask, 1000);

		} else {
			mHandler.sendEmptyMessage(7);
			UIToastUtil.setToast(getActivity(), getActivity().getString(R.string.str_measurementfailed));
		}

	}

	/**
	 * Ends the measurement state: it clears isMeasuring and removes queued animation messages and
	 * the pending tick, so the countdown stops. It then shows done and repeat with the result
	 * labels and resets truesecond to 40 for the next run.
	 */
	private void resultState() {

		isMeasuring = false;
		mHandler.removeMessages(5);
		mHandler.removeMessages(6);
		mHandler.removeCallbacks(timetask);

		Scalein.cancel();
		Scaleout.cancel();

		iv_repeat.setVisibility(View.VISIBLE);
		iv_done.setVisibility(View.VISIBLE);
		tvSeconds.setVisibility(View.GONE);
		iv_done.setVisibility(View.VISIBLE);
		iv_repeat.setVisibility(View.VISIBLE);
		tv_mond.setVisibility(View.VISIBLE);
		tv_fatigue.setVisibility(View.VISIBLE);
		tv_warnning.setVisibility(View.GONE);
		truesecond = 40;
		// Called with false for the same service and characteristic identifiers that
		// MeasureControl and onDestroy use.
		LinkBleDevice.getInstance(getActivity())
				.setNotifCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0003-facebeadaaaa", false);
	}

	/**
	 * Called once per tick with the remaining seconds and the latest codes. Above zero it only
	 * schedules the next tick; at zero or below it evaluates the result and finishes with
	 * resultState.
	 */
	private void MeasureControl(int sec, String mf_mood, String mf_fatigue) {

		if (sec <= 0) {
			LinkBleDevice.getInstance(getActivity())
					.setNotifCharacteristic(
							"0aabcdef-1111-2222-0000-facebeadaaaa",
							"facebead-ffff-eeee-0003-facebeadaaaa", false);
			String str_mf_mood = "", str_mf_fatigue = "";

				// A mood or fatigue code still missing when time runs out counts as a failed
				// measurement: both labels show "--" and the failure panel appears.
				if (mf_mood.equals("") || mf_fatigue.equals("")) {

                    tv_mond.setText("--");
					tv_fatigue.setText("--");
					if(getActivity()!=null) {
						Resources resource=getActivity().getResources();
						rl_measure_fail_all_use.setVisibility(View.VISIBLE);
					}

				} else {
					tvStatus.setText(getString(R.string.measurement_completed));
					// "03" marks an invalid reading
					if(mf_mood.equals("03")||mf_fatigue.equals("03")){
                        tv_mond.setText("--");
                        tv_fatigue.setText("--");
						pb.setProgress(0);
						rl_measure_fail_all_use.setVisibility(View.VISIBLE);
					}else {
                        // The codes parse to level numbers, so for example "02" becomes 2.
                        int mood = Integer.parseInt(mf_mood);
                        int energy = Integer.parseInt(mf_fatigue);
                        // The comparison is shown only when both earlier levels are known. For
                        // example, previous energy 0 and current 2 gives (2 - 0) * 50 = 100, an up
                        // arrow and "100%". Previous 2 and current 1 gives -50, a down arrow and
                        // "50%", because the minus sign is stripped. Equal levels show an up arrow
                        // and "0%".
                        if(previousEnergy !=-1 && previousMood !=-1) {
                            if (energy >= previousEnergy) {
                                energy_measurement_compare.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.up_arrow_blue));
                                energy_measurement_compare.setVisibility(View.VISIBLE);
                            } else {
                                energy_measurement_compare.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.down_arrow_blue));
                                energy_measurement_compare.setVisibility(View.VISIBLE);
                            }
                            int energyCompare = (energy - previousEnergy) * 50;
                            String energyRes = Integer.toString(energyCompare).replace("-", "");
                            energy_measure_percent.setText(energyRes + "%");
                            if (mood >= previousMood) {
                                mood_measurement_compare.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.up_arrow_blue));
                                mood_measurement_compare.setVisibility(View.VISIBLE);
                            } else {
                                mood_measurement_compare.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.down_arrow_blue));
                                mood_measurement_compare.setVisibility(View.VISIBLE);
                            }
                            int moodCompare = (mood - previousMood) * 50;
                            String moodRes = Integer.toString(moodCompare).replace("-", "");
                            mood_measure_percent.setText(moodRes + "%");
                            energy_measure_percent.setVisibility(View.VISIBLE);
                            mood_measure_percent.setVisibility(View.VISIBLE);
                        }
						// The label updates below need the activity's resources, so they run only
						// while the fragment is attached.
						if(getActivity()!=null){
							Resources resource=getActivity().getResources();
                            tv_time.setTextSize(25);
							tv_time.setTextColor(resource.getColor(R.color.limegreen));

							// Maps the codes to localized labels; a code outside "00" to "02"
							// leaves the label empty.
							if (mf_mood.equals("00")) {
								str_mf_mood = resource.getString(R.string.main_Depression);
							} else if (mf_mood.equals("01")) {
								str_mf_mood = resource.getString(R.string.main_Calm);
							} else if (mf_mood.equals("02")) {
								str_mf_mood = resource.getString(R.string.main_Excitement);
							}
							if (mf_fatigue.equals("00")) {
								str_mf_fatigue = resource.getString(R.string.main_Normal);
							} else if (mf_fatigue.equals("01")) {
								str_mf_fatigue = resource.getString(R.string.main_Tired);
							} else if (mf_fatigue.equals("02")) {
								str_mf_fatigue = resource.getString(R.string.main_Verytired);
							}

							tv_mond.setText(str_mf_mood);
                            tv_time.setText("OK");
							tv_fatigue.setText(str_mf_fatigue);

							pb.getProgressDrawable().setColorFilter(
									getActivity().getResources().getColor(R.color.limegreen),
									PorterDuff.Mode.SRC_IN);

							// Looks the child up again rather than trusting the field, then stamps
							// the PPG view with the start time in the 12-hour dd/MM/yyyy hh:mm:ss
							// a pattern.
							ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);

							if (ppgViewFragment != null) {
								ppgViewFragment.updateTime(sdf.format(measureStartTime));
								ppgViewFragment.updatePPGArrow();
							}


						}
					}

				}
				resultState();

		} else {
			// Each tick schedules the next, so the countdown stops as soon as a tick reaches zero
			// or the pending callback is removed.
			mHandler.postDelayed(timetask, 1000);
		}
	}


	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment. Message 2 is the countdown tick, 7 forces the end state, and 5 and 6 from the
	 * animations need no action.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:

				// Progress counts up while the seconds count down: 39 seconds left gives progress
				// 1, and 0 left gives 40.
				pb.setProgress(40 - truesecond);
				// Pads single digits with a leading zero, so 7 shows as "07".
				tv_time.setText(new StringBuilder().append(truesecond>= 10 ? truesecond : "0" + truesecond).append("").toString());
				MeasureControl(truesecond, mfm, mff);
				break;

			case 5:
				break;
			case 6:
				break;
			case 7:

				resultState();
				break;

			}
		}
	};

	/**
	 * Runs one second after being posted. It decrements the shared counter before the handler
	 * reads it, so the first tick shows 39.
	 */
	private Runnable timetask = new Runnable() {
		@Override
		public void run() {
			truesecond--;
			mHandler.sendEmptyMessage(2);
		}
	};

	/* Receives the mood and fatigue results from the BLE service */
	private final BroadcastReceiver mfReceiver = new BroadcastReceiver() {

		// Stores the latest code from each broadcast into mfm or mff, with later broadcasts
		// overwriting earlier ones; the extra key is the same string as the action.
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_MOOD".equals(action)) {
				mfm = intent
						.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_MOOD");
			}else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_FATIGUE"
					.equals(action)) {
				mff = intent
						.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_FATIGUE");

			}

		}
	};

	/**
	 * Matches only the two result actions that mfReceiver handles.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_MOOD");
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_FATIGUE");
		return intentFilter;
	}

	/**
	 * Uploads mood and fatigue as separate records typed "Mood" and "Fatigue", skipping a value
	 * equal to the localized invalid string.
	 */
	public void updataMeasureCheckMethod(String mf_mood, String mf_fatigue) {

		if (mf_mood != "" && !mf_mood.equals(getActivity().getString(R.string.str_Invalid))) {
			updataTheMeasure(mf_mood, "Mood");
		}
		if (mf_fatigue != "" && !mf_fatigue.equals(getActivity().getString(R.string.str_Invalid))) {
			updataTheMeasure(mf_fatigue, "Fatigue");
		}
	}

	/**
	 * Saves one result row locally, then uploads it on a background thread when the app reports a
	 * connection, or otherwise queues it as offline data. Finally it caches the result as the
	 * latest entry of its type in preferences. When no user id is stored, it only logs.
	 */
	protected void updataTheMeasure(final String datarerult,
			final String datatype) {
		final String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());
		String str = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
		ArrayList<Person> list = new ArrayList<Person>();
		String USER_ID_str=PrefUtils.getString(getActivity(),"User_Info_UserId","");
		Log.i("","userIdStr = " + USER_ID_str);
		if (!USER_ID_str.equals("")){
			USER_ID = Integer.parseInt(USER_ID_str);
			list.add(new Person(USER_ID,str,datatype,
					datarerult, PrefUtils.getString(getActivity(), "Target", ""),String.valueOf(PrefUtils.getInt(getActivity(),"ppg-quality",2))));
			dbManager.add(list);

			new Thread(new Runnable() {

				@Override
				public void run() {

					if (MyApplication.getInstance().isConnected()) {

						HttpTask task;

						// The condition compares two equal literals, so the PHP task is the one
						// built.
						if ("php".equals("php")) {
							task = new PHPHttpTask(getActivity(),
									HttpUtil.getPHPUrlWithAction(""), FragmentMFMeasure.this);
						} else {
							task = new HttpTask(
									HttpUtil.getURLWithActionNameWrite("bleOffData.do"), FragmentMFMeasure.this);
						}

						// Each upload carries one reading: timestamp, type, value, star rating
						// from the dialog, device address from the "Target" preference, location,
						// extra info and PPG quality (default 2).
						Map<String, Object> data=new HashMap<>();
						data.put("time",System.currentTimeMillis());
						data.put("cmd",datatype);
						data.put("value",datarerult);
						data.put("rating",String.valueOf(starFlag));
						data.put("mac", PrefUtils.getString(getActivity(), "Target", ""));
						data.put("latitude",latAndLngFromSp[0]);
						data.put("longitude",latAndLngFromSp[1]);
						data.put("extra",AppUtil.getManualExtra(getActivity()));
						data.put("quality",PrefUtils.getInt(getActivity(), "ppg-quality", 2));

						List<Map<String,Object>> dataList=new ArrayList<>();
						dataList.add(data);
						// The payload is a JSON array holding this single map, sent as the "data"
						// parameter alongside "userId" and "extra".
						JSONArray array = new JSONArray(dataList);
						String json= array.toString();

						task.add(NetWorkAccessTools
								.getParameterMap(new String[]{"php".equals("php")?"userId":"userID", "data","extra"},
										UserInformationUtils.getUserIDLocal(getActivity()), json,AppUtil.getManualExtra(getActivity())));
						task.exec();
					} else {
						// The offline path parses the stored latitude and longitude as doubles, so
						// both must be numeric strings at this point.
						ArrayList<OutLineEntity> list2 = new ArrayList<OutLineEntity>();
						OutLineEntity ole1 = new OutLineEntity(datatype,
								datarerult, System.currentTimeMillis(),PrefUtils.getString(
								getActivity(), "Target", ""), Double.parseDouble(latAndLngFromSp[0]),
								Double.parseDouble(latAndLngFromSp[1]));
						list2.add(ole1);
						LoadDataReceiver.updateOfflineDataJson(
								getActivity(), list2);
					}
				}

			}).start();

			// The cached entry is written only when the type equals one of the localized measure
			// type strings, and each type is stored under two keys.
			if (datatype.equals(getString(R.string.str_Measuremood))) {
				MainDataList item = new MainDataList();
				item.setMeasureData(datarerult);
				item.setMeasuretype(getString(R.string.str_Measuremood));
				item.setMeasuredate(str);
				PrefUtils2SaveObj.setObject(getActivity(), "maindata12", item);
				PrefUtils2SaveObj.setObject(getActivity(), "measuremood", item);
				PrefUtils2SaveObj.setBoolean(getActivity(), "", true);
			} else if (datatype.equals(getString(R.string.str_Measurefatigue))) {
				MainDataList item = new MainDataList();
				item.setMeasureData(datarerult);
				item.setMeasuretype(getString(R.string.str_Measurefatigue));
				item.setMeasuredate(str);
				PrefUtils2SaveObj.setObject(getActivity(), "maindata18", item);
				PrefUtils2SaveObj.setObject(getActivity(), "measurefatigue", item);
				PrefUtils2SaveObj.setBoolean(getActivity(), "", true);
			}
		}else{
			Log.e("","USER_ID =上传数据失败 ");
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onDestroy() {

		// Captured before resultState clears isMeasuring, so the background thread still knows
		// whether a stop command must be sent.
		final boolean wasMeasuring = isMeasuring;
		resultState();
        ppgViewFragment=null;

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
                        "facebead-ffff-eeee-0003-facebeadaaaa", false);
        // Balances the registration made in initData.
        getActivity().unregisterReceiver(mfReceiver);

        // Restores the sliding menu touch mode that onCreateView changed when MainActivity is the
        // host.
        if (!isMeasureNow) {
			((MainActivity) getActivity()).getSlidingMenu()
					.setTouchModeAbove(1);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Repeat resets the status text, colours and progress drawable, then restarts the
            // measurement if connected; otherwise message 7 puts the screen back into the end
            // state.
            case R.id.mf_measure_repeat:

                tvStatus.setText(getActivity().getResources().getString(R.string.measurement_progress));
                tv_time.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvSeconds.setVisibility(View.VISIBLE);
                pb.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.circular_progress_bar));

                if (GlobalData.status_Connected){
                    mesureState();
                } else {
                    mHandler.sendEmptyMessage(7);
                }

                break;

            case R.id.mf_measure_dong:

                iv_done.startAnimation(scaleImage());

                // A stored mood code means there is a result to save, so the rating dialog is
                // shown with request code 10001 and its answer arrives in onActivityResult.
                // Without a mood code, the user goes back to the main content.
                if (!mfm.equals("")) {
                    RateStarDialogFragment fs = new RateStarDialogFragment();
                    fs.setTargetFragment(this, 10001);
                    fs.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    MainActivity.isHr = false;
                    GlobalData.isMain = true;
                    switchFragment(new NewMainContentFramgment(), title, true);
                }

                break;

            // Hides the failure panel and retries in the same way as the repeat button.
            case R.id.measure_fail_repeat:

                rl_measure_fail_all_use.setVisibility(View.GONE);

                tvSeconds.setVisibility(View.VISIBLE);
                iv_repeat.startAnimation(scaleImage());
                if (GlobalData.status_Connected) {

                    mesureState();
                } else {
                    mHandler.sendEmptyMessage(7);
                }


                break;

        }

    }

	/**
	 * Handles the rating dialog. It records the star count if confirmed and maps the codes to
	 * English labels for the upload. It then clears the codes so a second done press goes home,
	 * uploads, and opens the detail screen with the displayed labels. The upload and navigation
	 * also run when the dialog is cancelled, using the earlier starFlag.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10001) {

			if (resultCode == Activity.RESULT_OK) {
				// The rating arrives as a float and is truncated, so 3.5 becomes 3.
				starFlag = (int) data.getFloatExtra(
						"RATE_STAR_ONACTIVITY_RESULT", 0);
				Log.d("sqs", "starFlag 星星" + starFlag);
			}

			String mf = "", mf1 = "";

			if (!mfm.equals("")) {
				if (mfm.equals("00")) {
					mf = "Depression";
				} else if (mfm.equals("01")) {
					mf = "Calm";
				} else if (mfm.equals("02")) {
					mf = "Excitement";
				}else if (mfm.equals("03")){
					mf="Invalid";
				}
				mfm = "";
			}
			if (!mff.equals("")) {

				if (mff.equals("00")) {
					mf1 = "Normal";
				} else if (mff.equals("01")) {
					mf1 = "Tired";
				} else if (mff.equals("02")) {
					mf1 = "Very tired";
				}
				else if (mff.equals("03")){
					mf1="Invalid";
				}
				mff = "";
			}
			updataMeasureCheckMethod(mf, mf1);

			if (isMeasureNow) {
				MyApplication.getInstance().refresh_report = true;
			}

			if (getActivity() instanceof MainActivity) {
				MainActivity.isMF = true;
				GlobalData.isMain = false;
			}

			Fragment fragment = new DetailMEFragment();
			Bundle bundle = new Bundle();
			bundle.putString("title", "Mood");
			bundle.putString("data", tv_mond.getText()
					.toString());
			bundle.putString("data_energy", tv_fatigue.getText()
					.toString());
			bundle.putString("date", DateFormatTool.getDate());
			bundle.putString("dateday",
					DateFormatTool.getDayDate());
			fragment.setArguments(bundle);
			switchFragment(fragment, "Mood", false);
		}
	}

	/**
	 * Forwards to whichever host activity is attached; isMain is passed only to MainActivity, and
	 * a detached fragment does nothing.
	 */
	private void switchFragment(Fragment fragment, String title, Boolean isMain) {

		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).switchConent(fragment, isMain);
		}

		if (getActivity() instanceof MeasureNowActivity) {
			((MeasureNowActivity) getActivity()).switchConent(fragment);
		}
	}

	/**
	 * Shrinks from 1.5x to 0.2x about the centre over one second and keeps the end frame. When it
	 * ends, it posts msg while a measurement runs and otherwise drops any queued msg.
	 */
	private ScaleAnimation scaleinInit(final int msg) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 0.2f, 1.5f,
				0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (isMeasuring) {
					mHandler.sendEmptyMessage(msg);
				} else {
					mHandler.removeMessages(msg);
				}
			}
		});
		return scaleAnimation;
	}

	/**
	 * Counterpart of scaleinInit that grows from 0.2x to 1.5x, with the same end handling.
	 */
	private ScaleAnimation scaleoutInit(final int msg) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 1.5f, 0.2f,
				1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (isMeasuring) {
					mHandler.sendEmptyMessage(msg);
				} else {
					mHandler.removeMessages(msg);
				}
			}
		});
		return scaleAnimation;
	}

	/**
	 * Short press feedback for a tapped button: scales to 80% over 300 ms and does not keep the
	 * end frame.
	 */
	private ScaleAnimation scaleImage() {

		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.8f, 1, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(300);
		return scaleAnimation;

	}

	/**
	 * Flushes the add made in initData so the child can be found, then starts its timer; this
	 * fragment is the PpgTimerInteractor that receives onPpgNotreceived.
	 */
	private void startPpgTimeChecker() {
		getChildFragmentManager().executePendingTransactions();
		ppgViewFragment = (PpgViewFragment) getChildFragmentManager().findFragmentByTag(PPG_TAG);
		ppgViewFragment.startTimer(false);

	}

	/**
	 * Callback for missing PPG data: it stops the device, halts the countdown, resets it to 40 and
	 * shows the failure panel. It is ignored once the fragment is detached.
	 */
	@Override
	public void onPpgNotreceived() {
		if (getActivity() != null) {
			WriteToDevice.stopMeasuring(getActivity());
			isMeasuring = false;
			mHandler.removeCallbacks(timetask);
			truesecond = 40;
			rl_measure_fail_all_use.setVisibility(View.VISIBLE);
			pb.setProgress(0);
		}
	}


	/**
	 * Reads the first stored mood and fatigue records of the current user on a background thread
	 * and converts their labels to levels for the comparison in MeasureControl. A comparison made
	 * before this thread finishes still sees -1.
	 */
	private void getLastMeasureData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Person> list = dbManager.queryFromOneType("" + GlobalData.USER_ID, getString(R.string.str_Measuremood), 0);
                if (list != null && list.size() > 0 && !list.isEmpty() && list.get(0) != null) {
                    previousMood = getMoodInt(list.get(0).measureData);
                }
                List<Person> listEnergy = dbManager.queryFromOneType("" + GlobalData.USER_ID, getString(R.string.str_Measurefatigue), 0);
                if (listEnergy != null && listEnergy.size() > 0 && !listEnergy.isEmpty() && listEnergy.get(0) != null) {
                    previousEnergy=getFatigueInt(listEnergy.get(0).measureData);
                }
            }
        }).start();

    }

    /**
     * Converts a stored fatigue label to its level; any other text returns -1, which disables the
     * comparison.
     */
    private int getFatigueInt(String str){

        switch (str) {
            case "Normal":
                return 0;
            case "Tired":
                return 1;
            case "Very_Tired":
                return 2;
            default:
                return -1;
        }
    }
    /**
     * Converts a stored mood label to its level 0 to 2, or -1 for any other text.
     */
    private int getMoodInt(String str){

        switch (str) {
            case "Depression":
                return 0;
            case "Calm":
                return 1;
            case "Excitement":
                return 2;

            default:
                return -1;
        }
    }

	@Override
	public void onPreExecute() {

	}

	/**
	 * Treats a status code of 1 or 200 as success and sends message 1001 to the handler; any other
	 * code sends 1002.
	 */
	@Override
	public void onResults(HttpServerResponse response) {

		Log.d("MF POST Response", response.response());

		int statusCode = JsonUtil.parseHttpStatusCode(getActivity(),
				response.response());

		Log.d("parseHttpStatusCode", String.valueOf(statusCode));

		if (statusCode != 1 && statusCode != 200) {
			mHandler.sendEmptyMessage(1002);
		} else {
			mHandler.sendEmptyMessage(1001);
		}
	}
}
