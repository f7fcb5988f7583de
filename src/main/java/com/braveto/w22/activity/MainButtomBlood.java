/*
 * Runs a blood pressure measurement over BLE for about forty seconds and records the result.
 * onStart registers the receiver, binds the views, sends the start command and launches a
 * one-second countdown plus a pulsing animation on the hand image. The receiver decodes each
 * broadcast reading into the two text views and keeps the raw hex strings. When the countdown
 * reaches zero, the handler turns off notifications, stores and uploads the last pair, and
 * finishes. Timer ticks and animation ends reach the views only through handler messages.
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
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 测量血压
 */
public class MainButtomBlood extends Activity implements View.OnClickListener{
	private ImageView iv_mage, iv_back;
	private TextView tv_systolic, tv_diastilic, tv_time_bp;
	private boolean isMeasuring = false;
	private TimerTask task = null;
	private String bpminData = "", bpmaxData = "";
	private Timer timer = null;
	private ScaleAnimation Scalein = null;
	private ScaleAnimation Scaleout = null;
	/**
	 * Countdown in seconds. The timer takes one off each second.
	 */
	private int recLen = 40;
	private ArrayList<Long> datalist = new ArrayList<Long>();
	public ArrayList<Long> bpmindata = new ArrayList<Long>();
	public ArrayList<Long> bpmaxdata = new ArrayList<Long>();
	private String upString;
	private DBManager dbManager;
	private String title;


	/**
	 * Created on the main thread, so its messages run there. Message 1 is a countdown tick, 5
	 * starts the grow animation and 6 starts the shrink animation. Other codes, such as the upload
	 * results 1001 and 1002, go to default and are ignored.
	 */
	private Handler mhand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Pads single digits: 9 shows as "09'" and 12 as "12'".
				tv_time_bp.setText((recLen >= 10 ? recLen : "0" + recLen) + "'");
				Log.i("222", recLen+"");
				if (recLen <= 0) {
					timer.cancel();
					timer.purge();
					LinkBleDevice.getInstance(MainButtomBlood.this).setNotifCharacteristic(
							"0aabcdef-1111-2222-0000-facebeadaaaa",
							"facebead-ffff-eeee-0002-facebeadaaaa", false);
					if (bpminData != "" && bpmaxData != "") {
						// Both stored strings are hex, and the minimum comes first. For example,
						// min "50" and max "7A" give "80/122".
						final String dataint =Long.valueOf(bpminData, 16)+"/"+ Long.valueOf(bpmaxData, 16);
						updataTheMeasure(dataint);
					}
					isMeasuring = false;
					finish();
				}
				break;
			case 5:
				iv_mage.startAnimation(Scaleout);
				break;
			case 6:
			    iv_mage.startAnimation(Scalein);
			    break;
				default:
					break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_buttom_blood);
        dbManager = new DBManager(getApplicationContext());

	}
	@Override
	protected void onStart() {
		super.onStart();
        registerReceiver(BpReceiver, makeGattUpdateIntentFilter());
        initUI();
        // initData checks isMeasuring, so a restart during a measurement does not resend the start
        // command.
        initData();
        Scalein = scaleinInit(5);
       	Scaleout = scaleoutInit(6);
		iv_mage.startAnimation(Scalein);
        // Posting 5 right after starting the shrink begins the loop. Each animation's end posts
        // the message that starts the other one.
        mhand.sendEmptyMessage(5);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the device measurement, drops the receiver, cancels the timer and task, and turns
		// notifications off. This covers exits before the countdown ends.
		WriteToDevice.stopMeasuring(this);
		unregisterReceiver(BpReceiver);
		if (timer != null) {
			timer.cancel();
			timer.purge();
			if (task != null) {
				task.cancel();
			}
		}
		LinkBleDevice.getInstance(this).setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);
	}

	// 重写返回按键的监听
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 监听返回键
		int key = event.getKeyCode();
		switch (key) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
			default:
				break;
		}
		return super.dispatchKeyEvent(event);
	}

	@SuppressWarnings("static-access")
	private void initData() {
		title = getString(R.string.measureblood);
		if (GlobalData.status_Connected) {
			if (isMeasuring == false) {
				byte data[] = { 0x12, 0x34, 10, 12, 22, 0x00, 0x00, 0x00,
						0x43, 0x21 };
				// On a successful write, notifications are enabled on the same characteristic and
				// the countdown starts. On a failed write, or with no device connected, the
				// activity finishes at once.
				boolean tag = LinkBleDevice.getInstance(MainButtomBlood.this).setDataWriteRXCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0002-facebeadaaaa", data);
				if (tag == true) {
					upString = getString(R.string.measureblood);
					LinkBleDevice.getInstance(MainButtomBlood.this).setNotifCharacteristic(
							"0aabcdef-1111-2222-0000-facebeadaaaa",
							"facebead-ffff-eeee-0002-facebeadaaaa", true);
					isMeasuring = true;
					timer = new Timer();
					task = new TimerTask() {
						@Override
						public void run() {
							// Runs on the timer thread. After a lost connection, the tick still
							// decrements and posts.
							if (GlobalData.status_Connected == false) {
								finish();
							}
							recLen--;
							mhand.sendEmptyMessage(1);
						}
					};
					// The first tick comes after one second, then one each second.
					timer.schedule(task,1000,1000);
				} else {
					finish();
				}
			}
		} else {
			finish();
		}
	}



	private void initUI() {
		iv_mage = (ImageView) findViewById(R.id.iv_hand_shallow2);
		tv_systolic = (TextView) findViewById(R.id.textView1_2);
		tv_diastilic = (TextView) findViewById(R.id.textView2_2);
		tv_time_bp = (TextView) findViewById(R.id.time_bp);
		iv_back = (ImageView) findViewById(R.id.iv_measurebp_back);
		iv_back.setOnClickListener(this);
	}
	@SuppressLint("SimpleDateFormat")
	protected void updataTheMeasure(final String dataint) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final String date = sdf.format(new Date(System.currentTimeMillis()));// 获取当前日期时间
			Log.i("dataresult", dataint);
			Log.i("tag", "dataresult:"+dataint+"  "+date);

		ArrayList<Person> mylist = new ArrayList<Person>();
			// Builds one record from the user id, the timestamp, the measure title, the "min/max"
			// value and the "Target" preference (empty if unset). It is stored locally before the
			// upload.
			mylist.add(new Person(GlobalData.USER_ID, date, upString, dataint, PrefUtils.getString(MainButtomBlood.this, "Target", "")));
			dbManager.add(mylist);
		    new Thread(new Runnable() {

			@Override
			public void run() {
				// The upload runs off the main thread. A return of 1 posts 1001, and anything else
				// posts 1002.
				if (HttpUrlRequest.getInstance().queryUserMainDataload(MainButtomBlood.this, GlobalData.USER_ID + "", date, upString, dataint, "add.do") == 1) {
					mhand.sendEmptyMessage(1001);
				} else {
					// 网络请求错误
					mhand.sendEmptyMessage(1002);
				}
			}
		}).start();

	}
	// 接受测量血压的数据
	private final BroadcastReceiver BpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP".equals(action)) {
				final String datastar = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
				if (datastar != null) {
				    // The maximum is taken from the first two characters and the minimum from the
				    // fourth on, both in hex; the third character is skipped. For example, "7A,50"
				    // shows systolic 122 and diastolic 80.
				    bpminData = datastar.substring(3);
					bpmaxData = datastar.substring(0, 2);
					tv_diastilic.setText("" + Long.valueOf(bpminData, 16));
					tv_systolic.setText("" + Long.valueOf(bpmaxData, 16));
				}
			}
		}

	};

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
		return intentFilter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_measurebp_back:
			finish();
			break;
			default:
				break;
		}
	}

	private ScaleAnimation scaleinInit(final int msg) {
		// Shrinks from 2.5x to 0.2x around the view centre over one second. fillAfter holds the
		// last frame until the next animation starts.
		ScaleAnimation scaleAnimation = new ScaleAnimation(2.5f, 0.2f, 2.5f, 0.2f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(2L * 500);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posts the message that starts the opposite animation, so the pulse repeats until
				// the activity closes.
				mhand.sendEmptyMessage(msg);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		return scaleAnimation;
	}

	private ScaleAnimation scaleoutInit(final int msg) {
		// Mirrors scaleinInit, growing from 0.2x to 2.5x.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 2.5f, 0.2f, 2.5f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(2L * 500);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mhand.sendEmptyMessage(msg);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		return scaleAnimation;
	}
}
