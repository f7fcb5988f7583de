/*
 * Lets the user choose red, green and blue LED levels for a day mode and a night mode, saves them
 * to preferences and sends them to the connected device. Tapping a tab header sets dayOrNight,
 * restyles both headers and loads that mode's saved levels into three seek bars, and moving a bar
 * updates the matching progress field. Save works only while GlobalData.status_Connected is set:
 * it stores the fields under the current mode's keys, rounds each to tenths, packs them into two
 * bytes and writes them through WriteToDevice. A receiver for "LED_CONTORLL_SUCCESS" is registered
 * in onCreateView and released in onDestroyView.
 */
package com.braveto.w22.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.TextViewUtil;
import com.braveto.w22.utils.UIToastUtil;

public class LedSettingFragment extends Fragment implements
		android.widget.SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	// 默认的进度值
	private int defualtLightPoint = 25;
	/**
	 * Current level of each colour, kept in step with the seek bars by onProgressChanged and
	 * reloaded from preferences on every tab switch.
	 */
	private int blueProgress = defualtLightPoint;
	private int greenProgress = defualtLightPoint;
	private int redProgress = defualtLightPoint;

	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * Registered on the activity in intentFilter; only the "LED_CONTORLL_SUCCESS" action is acted
	 * on, and it is passed to mHandler as SET_LED_SUCCESS_MSG.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("LED_CONTORLL_SUCCESS".equals(intent.getAction())) {
				mHandler.sendEmptyMessage(SET_LED_SUCCESS_MSG);
			}
		}
	}

	private static final int SET_LED_SUCCESS_MSG = 0X03E9;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SET_LED_SUCCESS_MSG) {
				getActivity();
			}
		}
	};

	/**
	 * One key set per mode: onClick writes to the set that matches dayOrNight, and each tab method
	 * reads from its own set.
	 */
	private static final String BLUEPROGRESS_KEY_DAY = "MYSETTING_BLUEPROGRESS_KEY_DAY";
	private static final String GREENPROGRESS_KEY_DAY = "MYSETTING_GREENPROGRESS_KEY_DAY";
	private static final String REDPROGRESS_KEY_DAY = "MYSETTING_REDPROGRESS_KEY_DAY";

	private static final String BLUEPROGRESS_KEY_NIGHT = "MYSETTING_BLUEPROGRESS_KEY_NIGHT";
	private static final String GREENPROGRESS_KEY_NIGHT = "MYSETTING_GREENPROGRESS_KEY_NIGHT";
	private static final String REDPROGRESS_KEY_NIGHT = "MYSETTING_REDPROGRESS_KEY_NIGHT";

	// 0代表白天, 1代表夜间
	private int dayOrNight = 0;

	private LinearLayout ll_mysetting_head_left_day;
	private LinearLayout ll_mysetting_head_right_night;

	private TextView tv_mysetting_content_change;
	private SeekBar blue_seekbar;
	private SeekBar red_seekbar;
	private SeekBar green_seekbar;
	private TextView my_setting_led_save;

	public LedSettingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_led_mysetting,
				container, false);

		initView(view);

		intentFilter();

		// Starts on the day tab so the bars and dayOrNight hold day values before any tap, which
		// needs initView to have run first; the sliding menu touch mode goes to 2 here and back to
		// 1 in onDestroy.
		onClickLeftDay();
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	private void intentFilter() {
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("LED_CONTORLL_SUCCESS");
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}

	private void initView(View view) {

		my_setting_led_save = (TextView) view
				.findViewById(R.id.my_setting_led_save);
		my_setting_led_save.setOnClickListener(this);

		ll_mysetting_head_left_day = (LinearLayout) view
				.findViewById(R.id.ll_mysetting_head_left_day);
		ll_mysetting_head_right_night = (LinearLayout) view
				.findViewById(R.id.ll_mysetting_head_right_night);

		ll_mysetting_head_left_day.setOnClickListener(this);
		ll_mysetting_head_right_night.setOnClickListener(this);

		tv_mysetting_content_change = (TextView) view
				.findViewById(R.id.tv_mysetting_content_change);

		blue_seekbar = (SeekBar) view.findViewById(R.id.blue_seekbar);
		blue_seekbar.setOnSeekBarChangeListener(this);

		red_seekbar = (SeekBar) view.findViewById(R.id.red_seekbar);
		red_seekbar.setOnSeekBarChangeListener(this);

		green_seekbar = (SeekBar) view.findViewById(R.id.green_seekbar);
		green_seekbar.setOnSeekBarChangeListener(this);
	}

	private void onClickLeftDay() {

		dayOrNight = 0;

		// The selected tab is white and the other grey; onClickRightNight swaps these two colours.
		ll_mysetting_head_left_day.setBackgroundColor(Color
				.parseColor("#FFFFFF"));
		ll_mysetting_head_right_night.setBackgroundColor(Color
				.parseColor("#9F9F9F"));

		// Two builders are made from the same string, one with a black colour span and one with a
		// typeface span over characters 0 to 14; copySpans moves the colour span onto the second,
		// so the final setText shows both styles.
		SpannableStringBuilder driverNumber = TextViewUtil
				.changeColorForText(getResources().getString(
						R.string.my_setting_led_day_time), 0, 14, Color
						.parseColor("#000000"));
		tv_mysetting_content_change.setText(driverNumber);

		SpannableStringBuilder driverType2 = TextViewUtil
				.changeTypefaceForText(getResources().getString(
						R.string.my_setting_led_day_time), 0, 14,
						2);
		copySpans(driverNumber, driverType2);
		tv_mysetting_content_change.setText(driverType2);

		// Missing keys fall back to defualtLightPoint, so a first visit shows 25 on every bar.
		blueProgress = PrefUtils.getInt(getActivity(),
				BLUEPROGRESS_KEY_DAY, defualtLightPoint);
		greenProgress = PrefUtils.getInt(getActivity(),
				GREENPROGRESS_KEY_DAY, defualtLightPoint);
		redProgress = PrefUtils.getInt(getActivity(),
				REDPROGRESS_KEY_DAY, defualtLightPoint);
		// setProgress can also fire onProgressChanged, which writes the same values back into the
		// fields.
		blue_seekbar.setProgress(blueProgress);
		green_seekbar.setProgress(greenProgress);
		red_seekbar.setProgress(redProgress);
	}

	private void onClickRightNight() {

		dayOrNight = 1;
		ll_mysetting_head_left_day.setBackgroundColor(Color
				.parseColor("#9F9F9F"));
		ll_mysetting_head_right_night.setBackgroundColor(Color
				.parseColor("#FFFFFF"));

		// Same styling as the day tab, but over characters 0 to 16 of the night string.
		SpannableStringBuilder driverNumber = TextViewUtil
				.changeColorForText(getResources().getString(
						R.string.my_setting_led_night_time), 0, 16, Color
						.parseColor("#000000"));
		tv_mysetting_content_change.setText(driverNumber);

		SpannableStringBuilder driverType2 = TextViewUtil
				.changeTypefaceForText(getResources().getString(
						R.string.my_setting_led_night_time), 0, 16,
						2);
		copySpans(driverNumber, driverType2);
		tv_mysetting_content_change.setText(driverType2);

		blueProgress = PrefUtils.getInt(getActivity(),
				BLUEPROGRESS_KEY_NIGHT, defualtLightPoint);
		greenProgress = PrefUtils.getInt(getActivity(),
				GREENPROGRESS_KEY_NIGHT, defualtLightPoint);
		redProgress = PrefUtils.getInt(getActivity(),
				REDPROGRESS_KEY_NIGHT, defualtLightPoint);
		blue_seekbar.setProgress(blueProgress);
		green_seekbar.setProgress(greenProgress);
		red_seekbar.setProgress(redProgress);
	}

	@Override
	public void onProgressChanged(SeekBar paramSeekBar, int progress,
			boolean paramBoolean) {
		// Bars are matched by reference, so a bar that is none of the three is ignored; the value
		// stays in memory only until save.
		if (blue_seekbar == paramSeekBar) {
			blueProgress = progress;
		}
		if (green_seekbar == paramSeekBar) {
			greenProgress = progress;
		}
		if (red_seekbar == paramSeekBar) {
			redProgress = progress;
		}
	}

	/**
	 * Re-applies each span of from at the same start, end and flags on to, so to must be at least
	 * as long as from; here both come from the same string.
	 */
	private void copySpans(SpannableStringBuilder from, SpannableStringBuilder to) {
		for (Object span : from.getSpans(0, from.length(), Object.class)) {
			to.setSpan(span, from.getSpanStart(span), from.getSpanEnd(span),
					from.getSpanFlags(span));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar paramSeekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar paramSeekBar) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_setting_led_save:
			// When no device is connected nothing is saved or sent, and the toast asking for a
			// connection is shown only if the fragment is still attached.
			if (GlobalData.status_Connected) {
				// The values are saved before the send, so they persist whatever the write
				// returns.
				if (dayOrNight == 0) {
					PrefUtils.setInt(getActivity(), BLUEPROGRESS_KEY_DAY,
							blueProgress);
					PrefUtils.setInt(getActivity(), GREENPROGRESS_KEY_DAY,
							greenProgress);
					PrefUtils.setInt(getActivity(), REDPROGRESS_KEY_DAY,
							redProgress);

				} else if (dayOrNight == 1) {
					PrefUtils.setInt(getActivity(), BLUEPROGRESS_KEY_NIGHT,
							blueProgress);
					PrefUtils.setInt(getActivity(), GREENPROGRESS_KEY_NIGHT,
							greenProgress);
					PrefUtils.setInt(getActivity(), REDPROGRESS_KEY_NIGHT,
							redProgress);
				}

				// 发到硬件上去
				int blueNow = roundingProgress(blueProgress);
				int greenNow = roundingProgress(greenProgress);
				int redNow = roundingProgress(redProgress);

				Log.d("sqs", "发指令前的没做过四舍五入的   红： = " + redProgress + ", 绿 = " + greenProgress + ", 蓝 = " + blueProgress);
				Log.d("sqs", "发指令前的做过四舍五入的   红： = " + redNow + ", 绿 = " + greenNow + ", 蓝 = " + blueNow);
				sendOrderToDevice(dayOrNight, blueNow, greenNow, redNow);
			} else {
				if (getActivity() != null) {
					UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
				}
			}

			break;
		case R.id.ll_mysetting_head_left_day:
			onClickLeftDay();
			break;
		case R.id.ll_mysetting_head_right_night:
			onClickRightNight();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps progress to tenths, rounding half up, with anything under 10 raised to 10 first: 3
	 * becomes 10 and returns 1, 24 returns 2, 25 gives remainder 5 so (25 + 10) / 10 = 3, and 95
	 * returns 10.
	 */
	private int roundingProgress(int progressTmp) {
		int progressNumber = 0;
		if (progressTmp < 10) {
			progressTmp = 10;
		}
		int add = progressTmp % 10;
		if (add < 5) {
			progressNumber = progressTmp / 10;
		} else {
			progressNumber = (progressTmp + 10) / 10;
		}
		return progressNumber;

	}

	/**
	 * Builds two binary strings and sends their integer values: led1 is green then blue at four
	 * bits each, and led2 is the mode digit, then 111, then red's four bits. With every bar at 25
	 * each level rounds to 3, which is 0011, so led1 = 00110011 = 51 (0x33), and led2 = 01110011 =
	 * 115 (0x73) by day or 11110011 = 243 at night.
	 */
	private void sendOrderToDevice(int dayOrNightt, int blueNow, int greenNow,
			int redNow) {

		String blueStr = Integer.toBinaryString(blueNow);
		String redStr = Integer.toBinaryString(redNow);
		String greenStr = Integer.toBinaryString(greenNow);

		blueStr = zeroFill(blueNow, blueStr);
		greenStr = zeroFill(greenNow, greenStr);
		redStr = zeroFill(redNow, redStr);

		String led1 = greenStr + blueStr;
		String led2 = dayOrNightt + "111" + redStr;

		Log.d("sqs", "led二进制组包为:" + led1 + " , bao 2 = " + led2);

		String value1 = (Integer.valueOf(led1, 2)).toString();
		String value2 = (Integer.valueOf(led2, 2)).toString();

		Log.d("sqs", "led value1 = " + value1);
		Log.d("sqs", "led value2 = " + value2);

		String hexString1 = Integer.toHexString(Integer.valueOf(led1, 2));
		String hexString2 = Integer.toHexString(Integer.valueOf(led2, 2));

		Log.d("sqs", "hexString1 = " + hexString1);
		Log.d("sqs", "hexString2 = " + hexString2);

		int value_1 = Integer.valueOf(led1, 2);
		int value_2 = Integer.valueOf(led2, 2);
		// A result of 1 shows the success toast, and any other value shows the failure string.
		int result = WriteToDevice.setLedLight(getActivity(), value_1, value_2);

		if (result == 1) {
			UIToastUtil.setToast(getActivity(), getResources()
					.getString(R.string.my_setting_led_set_light_success));
		} else {
			UIToastUtil.setToast(getActivity(), getResources()
					.getString(R.string.ssdk_oks_share_failed));
		}

		Log.d("sqs", "调整灯亮度指令发送=" + result);
	}

	/**
	 * Left-pads the binary text of now to four digits for values 0 to 7, so 3 turns 11 into 0011
	 * and 0 turns 0 into 0000; values of 8 and up are returned unchanged.
	 */
	private String zeroFill(int now, String nowStr) {

		if (now >= 4 && now < 8) {
			nowStr = "0" + nowStr;
		}

		if (now >= 2 && now < 4) {
			nowStr = "00" + nowStr;
		}

		if (now < 2) {
			nowStr = "000" + nowStr;
		}
		return nowStr;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// the receiver is registered in onCreateView, so release it with the view
		if (mBroadcastReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	/**
	 * Restores the touch mode that onCreateView set to 2; the cast means the host activity must be
	 * MainActivity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
	}

}
