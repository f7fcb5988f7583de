/*
 * Runs a timed heart-rate measurement against a connected Bluetooth LE device and records the last
 * value it reports. onStart calls initData, which registers HrReceiver, writes a start command and
 * enables notifications, then schedules a one-second TimerTask. Each tick runs on the UI thread:
 * it decrements truesecond, redraws the countdown and posts message 2, and mhand then calls
 * MeasureControl. When the count reaches zero, MeasureControl stops the timer, turns notifications
 * off, saves and uploads any value held in hr, and finishes. Two scale animations restart each
 * other through handler messages 5 and 6, and onDestroy undoes the timer, notification and
 * receiver setup.
 */
package com.braveto.w22.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainButtomHr extends Activity implements View.OnClickListener {
	private TextView tv_time;
	private ImageView iv_back;
	private ImageView iv_large, iv_mid;
	/**
	 * Counts down one per timer tick, so the measurement ends 40 ticks (about 40 seconds) after
	 * the first tick fires.
	 */
	private int truesecond = 40; //测量时间倒数40秒
	private String title;
	/**
	 * Set only after the start command succeeds; it keeps a second onStart from scheduling the
	 * same TimerTask again, because a TimerTask can be scheduled only once.
	 */
	private boolean isMeasuring = false;
	private String upString; // 主界面上传的字符
	private DBManager dbManager;

	private ArrayList<Long> datalist = new ArrayList<Long>();

	/**
	 * Latest heart-rate string from HrReceiver; each broadcast overwrites it, and an empty string
	 * at the end means nothing arrived.
	 */
	private String hr = "";

	ScaleAnimation Scalein = null;
	ScaleAnimation Scaleout = null;

	long dataresult;

	Timer timer = new Timer();

	/**
	 * Runs on the main thread: 2 advances the countdown check, and 5 and 6 start the grow and
	 * shrink animations on iv_large.
	 */
	private Handler mhand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				MeasureControl(truesecond, hr);
				break;

			case 5:
				iv_large.startAnimation(Scaleout);
				break;

			case 6:
				iv_large.startAnimation(Scalein);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_buttom_hr);

		dbManager = new DBManager(this.getApplicationContext());
		tv_time = (TextView) findViewById(R.id.tv_hrtime);
		iv_large = (ImageView) findViewById(R.id.iv_hand_hrshallow2);
		iv_mid = (ImageView) findViewById(R.id.iv_hand_hrshallow);
		iv_back = (ImageView) findViewById(R.id.iv_measurehr_back);
		iv_back.setOnClickListener(this);
	}

	protected void MeasureControl(final int second, final String hr) {

		// Does nothing until the countdown is used up; at zero a cancelled java.util.Timer cannot
		// be rescheduled, so the activity ends rather than reusing it.
		if (second <= 0) {
			timer.cancel();
			timer.purge();

			LinkBleDevice.getInstance(MainButtomHr.this)
					.setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
							"facebead-ffff-eeee-0002-facebeadaaaa", false);
			// A non-empty value is stored and uploaded before finishing; with no value the screen
			// closes without recording anything.
			if (!hr.equals("")) {
				Log.d("\ufffd\ufffd\ufffd\ufffd", "hr=" + hr);
				updataTheMeasure(hr);
			} else {
				finish();
			}


			isMeasuring = false;
			finish();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		WriteToDevice.stopMeasuring(this);
		// Cancels the timer and its task so a pending tick cannot touch views after destruction,
		// then disables notifications and unregisters the receiver added in initData.
		if (timer != null) {
			timer.cancel();
			timer.purge();

			if (task != null) {
				task.cancel();
			}

		}

		LinkBleDevice.getInstance(MainButtomHr.this).setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa",
				false);
		unregisterReceiver(HrReceiver);
	}

	/**
	 * Scalein is given message 5 and Scaleout message 6, so when either ends it starts the other
	 * and the image keeps pulsing.
	 */
	private void initData() {
		Scalein = scaleinInit(5);
		Scaleout = scaleoutInit(6);
		this.registerReceiver(HrReceiver, makeGattUpdateIntentFilter());

		startMeasureHr();

		iv_large.startAnimation(Scalein);
		// Posting 5 at once makes the handler start Scaleout on iv_large soon after Scalein,
		// replacing it on the same view.
		mhand.sendEmptyMessage(5);
	}

	private void startMeasureHr() {
		// Any failure path (not connected, or the write returned false) closes the screen before
		// the timer is ever scheduled.
		if (GlobalData.status_Connected) {
			if (!isMeasuring) {

				boolean targetHeart = LinkBleDevice.getInstance(MainButtomHr.this).setDataWriteRXCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0002-facebeadaaaa",
						new byte[]{18, 52, 10, 2, 12, 0, 0, 0, 67, 33});

				if (targetHeart) {

					upString = getString(R.string.measurehr);

					LinkBleDevice.getInstance(MainButtomHr.this)
							.setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
									"facebead-ffff-eeee-0002-facebeadaaaa", true);

					isMeasuring = true;
					// First tick after 1000 ms, then one every 1000 ms until MeasureControl
					// cancels the timer.
					timer.schedule(task, 1000, 1000); // 定时器
				} else {
					finish();
				}

			}
		} else {
			finish();
		}

	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
		return intentFilter;
	}

	/**
	 * Filtered by makeGattUpdateIntentFilter to a single action; it only stores the string extra
	 * and leaves the timing to the timer.
	 */
	private final BroadcastReceiver HrReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR".equals(action)) {
				hr = intent
						.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");

			}
		}
	};

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// The timer thread must not touch views, so the tick body is moved to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// A lost connection finishes the screen, but this tick still updates the
					// countdown and posts message 2.
					if (!GlobalData.status_Connected) {
						finish();
					}
					truesecond = truesecond - 1;

					// Pads single digits with a zero: truesecond 9 shows "09'", and 15 shows
					// "15'".
					tv_time.setText("" + (truesecond < 10 ? "0" + truesecond : truesecond) + "'"); // 刷新界面

					mhand.sendEmptyMessage(2);
				}
			});

		}
	};

	/**
	 * Saves one Person row locally first, then uploads the same time, label and value on a worker
	 * thread. The local save does not depend on the network.
	 */
	@SuppressLint("SimpleDateFormat")
	protected void updataTheMeasure(final String dataresult) {

		System.out.println("" + dataresult);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 24小时制
		Date systemdate = new Date(System.currentTimeMillis());
		final String time = formatter.format(systemdate);

		ArrayList<Person> list = new ArrayList<Person>();
		Person person = new Person(GlobalData.USER_ID, time, upString, dataresult,
				PrefUtils.getString(this, "Target", ""));

		list.add(person);

		// Written before the network check, so the measurement is kept even when the device is
		// offline.
		dbManager.add(list);

		// The network call runs off the UI thread; its outcome is reported back to mhand as 1001
		// on success and 1002 otherwise.
		new Thread(new Runnable() {
			public void run() {
				if (HttpNetworkAccess.isNetworkAvailable(MainButtomHr.this)) {

					int result = HttpUrlRequest.getInstance().queryUserMainDataload(
							MainButtomHr.this, "" + GlobalData.USER_ID, time,
							MainButtomHr.this.upString, "" + dataresult, "add.do");

					// 上传成功
					if (result == 1) {
						if (result == 1) {

							mhand.sendEmptyMessage(1001);
						} else
						{
							mhand.sendEmptyMessage(1002);
						}
					}
				} else {
					mhand.sendEmptyMessage(1002);
				}
			}
		}).start();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Tells the device to stop, closes the screen, and still passes the event on to the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			WriteToDevice.stopMeasuring(this);
			finish();
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_measurehr_back) {
			finish();
		}
	}

	/**
	 * Shrinks from full size to nothing around the view centre over one second. Fill-after keeps
	 * the end state until the paired animation starts.
	 */
	private ScaleAnimation scaleinInit(final int msg) {

		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f,
				0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);

		scaleAnimation.setFillAfter(true);

		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mhand.sendEmptyMessage(msg);
			}
		});
		return scaleAnimation;
	}

	/**
	 * The mirror of scaleinInit: it grows from nothing to full size around the centre and posts
	 * its own message when done.
	 */
	private ScaleAnimation scaleoutInit(final int msg) {

		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);

		scaleAnimation.setFillAfter(true);

		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mhand.sendEmptyMessage(msg);
			}
		});
		return scaleAnimation;
	}
}
