/*
 * Holds a series of values and, on each draw, maps them to y pixels in datatrue before drawing a
 * dashed vertical axis at x 55. setData swaps in a new array and asks for a redraw. A touch
 * selects one of 24 slots along the width by setting its entry in text to 1 and clearing the rest,
 * then redraws.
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

public class BloodReanctDataView extends View {
	private Paint paint;

	private float[] databoo = { 360, 415, 474, 476, 442, 440, 360, 380, 395,
			394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352,
			431, 364, 360 };
	private float[] datatemp = new float[24];
	private float[] datatrue = new float[24];
	private static final int DEFAULT_BORDER_WIDTH = 1;
	private static final int DEFAULT_BORDER_COLOR = Color.RED;

	private int[] text = new int[25];
	private final int TRUE = 1;

	// 外框的顏色
	private int mBorderColor;
	// 外框的寬度
	private float mBorderWidth;

	public BloodReanctDataView(Context context) {
		super(context);
	}

	public BloodReanctDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 這個TypeArray是專用來保存attrs.xml檔案裡的屬性資訊用的
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);

		try {
			// index 0: border color, index 1: border width
			mBorderColor = a.getColor(0,
					DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(1,
					DEFAULT_BORDER_WIDTH);
		} finally {
			// 回收TypedArray intance
			a.recycle();
		}

	}

	public BloodReanctDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void setData(float[] temp) {
		datatemp = temp;
		invalidate();
	}

	/**
	 * Scales 0 to 3000 onto the plot height minus 50, with y = (1 - v/3000) * (height - 50). With
	 * height 350, a value of 1500 gives 150, and 0 goes to the baseline at height - 50. temp may
	 * hold at most 24 entries, the size of datatrue.
	 */
	public void dealWithData(float[] temp, float height) {
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == 0) {
				datatrue[i] = height - 50;
			} else {
				datatrue[i] = (float) ((1 - temp[i] / ((float) 3000)) * (height - 50));
				Log.i("datatrue[i]", (datatrue[i]) + "");
				Log.i("data[i]", "" + temp[i]);

			}
		}

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		paint.setTextSize(20);

		float height2 = getHeight();
		getWidth();
		dealWithData(datatemp, height2);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path = new Path();
		path.moveTo(55, 0);
		path.lineTo(55, getHeight() - 40);

		// A dash pattern of 5 on and 5 off, with phase 1, makes the axis dotted.
		DashPathEffect effects = new DashPathEffect(
				new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);

		paint.setColor(Color.parseColor("#F48F47"));
		paint.setStyle(Paint.Style.FILL);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// mark the slot under the touch point as selected
		int middle = (((getWidth() - dp2px(30))) / 25);
		int mX = (int) event.getX();
		for (int j = 0; j < 24; j++) {

			int radius = dp2px(15);
			int area = (radius) + middle * (j + 1);
			// The windows overlap, and each later match clears the earlier ones, so a touch at x
			// 90 ends with slot 1 selected.
			if (mX > area - dp2px(15) && mX < area + dp2px(15)) {
				text[j] = 1;

				for (int i = 0; i < 24; i++) {
					if (j != i) {
						text[i] = 0;
					}

				}
				// invalidate must be called on the UI thread; on any other thread, postInvalidate
				// queues the redraw instead.
				if (Looper.getMainLooper() == Looper.myLooper()) {

					invalidate();
				} else {
					postInvalidate();
				}

			}

		}

		return super.onTouchEvent(event);
	}

	/**
	 * Adds 0.5 before truncating, so the pixel count rounds to the nearest whole number.
	 */
	private int dp2px(int dp) {
		return (int) (getContext().getResources().getDisplayMetrics().density
				* dp + 0.5f);
	}

	private int sp2px(int sp) {
		return (int) (getContext().getResources().getDisplayMetrics().scaledDensity
				* sp + 0.5f);
	}
}
