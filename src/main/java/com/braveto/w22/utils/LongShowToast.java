/*
 * Shows a toast-style view for a set time by adding it straight to the WindowManager with toast
 * window parameters. makeText stores the text in a static field and returns an instance with its
 * duration set. show posts mShow to the handler and, for a positive duration, posts mHide after
 * that many milliseconds. handleShow swaps the pending view for an inflated toast_layout holding
 * the latest makeText text and adds it to the window; handleHide removes it.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;

public class LongShowToast {

	/**
	 * Durations in milliseconds, used as the delay before mHide runs.
	 */
	public static final int LENGTH_SHORT = 2000;
	public static final int LENGTH_LONG = 3500;

	private final Handler mHandler;
	{
		// new Handler() binds to the Looper of the thread that builds the instance, so show and
		// hide work runs on that thread.
		mHandler = new Handler();
	}

	private int mDuration = LENGTH_SHORT;
	private int mGravity = Gravity.CENTER;
	private int mX;
	private int mY;
	private float mHorizontalMargin;
	private float mVerticalMargin;
	/**
	 * mView is the view currently in the window and mNextView the one the next show will use;
	 * handleShow compares the two.
	 */
	private View mView;
	private View mNextView;

	private WindowManager mWM;
	private Context mContext;

	private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	/**
	 * Static fields: setView always uses the text from the most recent makeText call, for every
	 * instance.
	 */
	private static String textdemo;
	private static Context context;
	public static LongShowToast makeText(Context context, CharSequence text, int duration) {
		textdemo =text.toString();
		LongShowToast.context = context;
		LongShowToast result = new LongShowToast(context);

		LinearLayout l = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.RED);
		tv.setGravity(Gravity.CENTER);
		// The text view is half the screen width wide and a tenth of it tall: on a 1080 px wide
		// screen that is 540 by 108 px.
		l.addView(tv,context.getResources().getDisplayMetrics().widthPixels/2 ,context.getResources().getDisplayMetrics().widthPixels/10);
		
		result.mNextView = l;
		result.mDuration = duration;
		return result;
	}

	public void setView(String text) {
		// Inflated with no parent, so the window LayoutParams in mParams set its size.
		mNextView = LayoutInflater.from(mContext).inflate(R.layout.toast_layout, null);
		((TextView) mNextView.findViewById(R.id.text_view)).setText(text);
	}

	public View getView() {
		return mNextView;
	}

	public LongShowToast(Context context) {
		mContext = context;
		init(context);
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setMargin(float horizontalMargin, float verticalMargin) {
		mHorizontalMargin = horizontalMargin;
		mVerticalMargin = verticalMargin;
	}

	public float getHorizontalMargin() {
		return mHorizontalMargin;
	}

	public float getVerticalMargin() {
		return mVerticalMargin;
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		mGravity = gravity;
		mX = xOffset;
		mY = yOffset;
	}

	public int getGravity() {
		return mGravity;
	}

	public int getXOffset() {
		return mX;
	}

	public int getYOffset() {
		return mY;
	}

	public void show() {
		mHandler.post(mShow);

		// A duration of zero or less schedules no hide, so the view stays until hide() is called.
		if (mDuration > 0) {
			mHandler.postDelayed(mHide, mDuration);
		}
	}

	public void hide() {
		mHandler.post(mHide);
	}

	private void init(Context context) {
		WindowManager.LayoutParams params = mParams;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// While shown, the window keeps the screen on, never takes focus and lets touches pass
		// through to what lies below.
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = android.R.style.Animation_Toast;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.setTitle("Toast");

		mWM = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
	}

	private final Runnable mShow = new Runnable() {
		public void run() {
			handleShow();
		}
	};

	private final Runnable mHide = new Runnable() {
		public void run() {
			handleHide();
		}
	};

	private void handleShow() {
		// Does nothing when mView already equals mNextView, so a second show without a hide in
		// between is ignored; once hide clears mView, the next show inflates a new view.
		if (mView != mNextView) {
			handleHide();
			setView(textdemo);
			mView = mNextView;

			final int gravity = mGravity;
			mParams.gravity = gravity;
			// FILL gravity gives the window full weight on that axis.
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
				mParams.horizontalWeight = 1.0f;
			}
			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
				mParams.verticalWeight = 1.0f;
			}
			mParams.x = mX;
			mParams.y = mY;
			mParams.verticalMargin = mVerticalMargin;
			mParams.horizontalMargin = mHorizontalMargin;
			// A view still attached is removed first so it is not added twice.
			if (mView.getParent() != null) {
				mWM.removeView(mView);
			}
			mWM.addView(mView, mParams);
		}
	}

	/**
	 * Removes the view only if it is attached, then clears mView so the next show rebuilds it.
	 */
	private void handleHide() {
		if (mView != null) {
			if (mView.getParent() != null) {
				mWM.removeView(mView);
			}
			mView = null;
		}
	}
}
