/*
 * Draws a 24-point chart of two series against a 0 to 100 scale, with hour labels under the x
 * axis. setData swaps in the two source arrays and invalidates. Each onDraw builds a fresh paint
 * and calls dealWithData to turn the values into y pixel positions held in the two *_true arrays.
 * It then draws the grid, the labels, the segments between neighbouring points and a dot at each
 * point. Both source arrays must hold at least 24 values.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.braveto.hekaplus.R;

public class HRVDataView extends View {
	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private static final int DEFAULT_BORDER_WIDTH = 1;

	private Paint paint;

	private int mBorderColor;
	private float mBorderWidth;

	/**
	 * Start as 24 zeros, so a draw before setData puts every point on the baseline.
	 */
	private float data_up_temp[] = new float[24];// 存放上升部分y的值
	private float data_down_temp[] = new float[24];// 存放下降部分的y值
	private float data_up_true[] = new float[24];
	private float data_down_true[] = new float[24];

	private final String[] color_two = { "#186EAB", "#48A136" };

	public HRVDataView(Context context) {
		super(context);
	}

	public HRVDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);

		try {
			// Attribute index 0 gives the stroke colour and index 1 the stroke width; the array is
			// recycled even if a read throws.
			mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			a.recycle();
		}
	}

	public HRVDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(float[] data_up, float[] data_down) {
		data_up_temp = data_up;
		data_down_temp = data_down;
		invalidate();
	}

	/**
	 * Maps each value to a y pixel, with 0 at the bottom line h-60 and 100 at y 0: with h = 460, a
	 * value of 50 gives (1-0.5)*400 = 200. An exact 0 goes to the baseline, and anything above 100
	 * is pinned to y 20, the top of the grid lines.
	 */
	public void dealWithData(float[] data_up_temp, float[] data_down_temp,
			float h) {
		for (int i = 0; i < 24; i++) {
			if (data_up_temp[i] == 0) {
				data_up_true[i] = (h - 60);
			} else if (data_up_temp[i] > 100) {
				data_up_true[i] = (20);
			} else {
				data_up_true[i] = (1 - data_up_temp[i] / 100) * (h - 60);
				Log.i("######data_up_true", data_up_true[i] + "");
			}
			if (data_down_temp[i] == 0) {
				data_down_true[i] = (h - 60);
			} else if (data_down_temp[i] > 100) {
				data_down_true[i] = (20);
			} else {
				data_down_true[i] = (1 - data_down_temp[i] / 100) * (h - 60);
			}
		}
	}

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
		float h = getHeight();//获取总的布局高度
		// Slot spacing: the x of hour i is 50 + i*w; with a width of 560, w is 20 and hour 23 sits
		// at 510.
		float w = (getWidth() - 10 - 50f) / 25;//总的布局宽度减去60后除以25
		dealWithData(data_up_temp, data_down_temp, h);
		for (int i = 0; i < 24; i++) {
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawLine(50 + i * w, 20, 50 + i * w, h - 60, paint);//画每一个竖线
			paint.setColor(Color.parseColor("#919191"));
			if (i == 0) {
				canvas.drawText("00:00", 25, h - 15, paint);//画出X轴0点
				canvas.drawText("0", 25, h - 40, paint);//画出Y轴0点
				float yKedu = h - 35;
				canvas.drawText("25", 15, 3 * yKedu / 4, paint);
				canvas.drawText("50", 15, yKedu / 2, paint);
				canvas.drawText("75", 15, yKedu / 4, paint);
				canvas.drawText("100", 5, 25, paint);
			} else if (i == 11) {
				canvas.drawText("12:00", 60 + i * w, h - 15, paint);
			} else if (i == 22) {
				canvas.drawText("23:00", 60 + i * w, h - 15, paint);
			}

			// 开始画一条新的线，及颜色
			if (i < 23) {
				paint.setColor(Color.parseColor(color_two[0]));
				canvas.drawLine(50 + i * w, data_up_true[i], 50 + (i + 1) * w,
						data_up_true[i + 1], paint);
				paint.setColor(Color.parseColor(color_two[1]));
				canvas.drawLine(50 + i * w, data_down_true[i], 50 + (i + 1) * w,
						data_down_true[i + 1], paint);
			}

			paint.setColor(Color.parseColor(color_two[0]));
			canvas.drawCircle(50 + i * w, data_up_true[i], 4, paint);
			paint.setColor(Color.parseColor(color_two[1]));
			canvas.drawCircle(50 + i * w, data_down_true[i], 4, paint);
		}
	}

}
