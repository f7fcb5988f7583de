/*
 * Draws a month chart of 30 bars on a 0 to 50 scale with axis labels, and lets a tap choose one
 * bar whose value is written above it. setData stores the values and requests a redraw; each
 * onDraw converts them to bar tops through dealWithData using the current height, then paints the
 * dashed axis, the bars and the labels. The text flags set in onTouchEvent decide which value
 * label onDraw writes.
 */
package com.braveto.w22.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;

public class Month_BRDataView extends View {

	private Paint paint;
	private float[] databoo = { 360f, 415f, 474f, 476f, 442, 440f, 360f, 380f,
			395f, 394f, 476f, 392f, 500f, 490f, 410f, 445f,
			434f, 476f, 422f, 510f, 410f, 352f, 431f, 364f, 360f };
	private float[] datatemp = new float[30];
	private float[] datatrue = new float[30];
	private int[] text = new int[31];
	private final int TRUE = 1;

	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private static final int DEFAULT_BORDER_WIDTH = 1;
	private int mBorderColor;
	private float mBorderWidth;

	public Month_BRDataView(final Context context) {
		super(context);

	}

	/**
	 * Only this constructor reads the border color and width attributes; the other two leave
	 * mBorderColor and mBorderWidth at 0.
	 */
	public Month_BRDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = ta.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = ta.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			ta.recycle();
		}
	}

	public Month_BRDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(float[] data) {
		datatemp = data;
		invalidate();
	}

	/**
	 * Maps each value to the y of its bar top, with the baseline at h - 50: values above 50 are
	 * clamped to y 25, others scale linearly, so with h 450 a value of 25 gives (1 - 0.5) * 400 =
	 * 200 and a value of 0 gives 400, a bar of zero height.
	 */
	public void dealWithData(float[] data, float h) {
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				datatrue[i] = h - 50;
			}
			if ((data[i]) > 50) {
				datatrue[i] = 25;
			} else {

				datatrue[i] = (1 - (data[i] / 50)) * (h - 50);
				Log.i("datatrue[i]", datatrue[i] + "");
				Log.i("data[i]", data[i] + "");
			}
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint = new Paint();
		paint.setColor(mBorderColor);
		// 设置线条交汇点的样式
		paint.setStrokeJoin(Paint.Join.ROUND);
		// 设置线条端点的样式
		paint.setStrokeCap(Paint.Cap.ROUND);
		// 设置线条的宽度
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		paint.setTextSize(20);

		float h = getHeight();
		// The plot starts at x 70 and 10 px are kept on the right, leaving 31 equal slots; with
		// width 700 each slot is 20 px.
		float gap = (getWidth() - 10 - 70f) / 31f;

		dealWithData(datatemp, h);
		// 设置空心
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path mPath = new Path();
		mPath.moveTo(50, 0);
		mPath.lineTo(50, h - 40);
		DashPathEffect effects = new DashPathEffect(
				new float[] { 5, 5, 5, 5, }, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(mPath, paint);
		for (int i = 0; i < 31; i++) {// 设置实心
			paint.setColor(Color.parseColor("#D31C68"));
			paint.setStyle(Paint.Style.FILL);
			// Each bar fills its slot minus 15 px on the right, so with a 20 px gap bar 0 spans x
			// 70 to 75 and reaches from its top down to the baseline h - 50.
			if (i < 30) {
				canvas.drawRect(70 + gap * i, datatrue[i], 70 + gap * (i + 1)
						- 15f, h - 50, paint);
			}
			paint.setColor(Color.parseColor("#79797C"));
			if (text[i] == TRUE) {
			// The value is truncated to an integer and drawn 35 px left of the slot's end and 7 px
			// above the bar top.
			canvas.drawText((int) datatemp[i]+"", 70 + gap * (i + 1)
							- 35f, datatrue[i] - 7, paint);
				}
			if (i == 0) {
				canvas.drawText(1 + "", 70, h - 15, paint);
				canvas.drawText(0 + "", 25, h - 45, paint);
				float axis = h - 25;
				canvas.drawText(10 + "", 14, 4 * axis / 5, paint);
				canvas.drawText(20 + "", 14, 3 * axis / 5, paint);
				canvas.drawText(30 + "", 14, 2 * axis / 5, paint);
				canvas.drawText(40 + "", 14, axis / 5, paint);
				canvas.drawText(50 + "", 14, 20, paint);
			} else if (i == 14) {
				canvas.drawText(15 + "", 70 + gap * i, h - 15, paint);
			} else if (i == 29) {
				canvas.drawText(31 + "", 70 + gap * i, h - 15, paint);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap within the slot of bar i, from 70 + gap * i to 70 + gap * (i + 1), as laid out
		// in onDraw, selects bar i and clears the other flags.
		float gap = (getWidth() - 10 - 70f) / 31f;
		int ex = (int) (event.getX());
		for (int i = 0; i < 30; i++) {
			if (ex >= 70 + gap * i
					&& ex < 70 + gap * (i + 1)) {
				text[i] = TRUE;
				for (int j = 0; j < 30; j++) {
					if (i != j) {
						text[j] = 0;
					}
				}
				// invalidate may only be called on the UI thread; postInvalidate queues the redraw
				// from any other thread.
				if (Looper.getMainLooper() == Looper.myLooper()) {
					invalidate();

				} else {
					postInvalidate();
				}
			}

		}
		return super.onTouchEvent(event);
	}

	private int dp(int value) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) (value * density + 0.5f);
	}

	private int sp(int value) {

		float density = getContext().getResources().getDisplayMetrics().scaledDensity;

		return (int) (value * density + 0.5f);
	}
}
