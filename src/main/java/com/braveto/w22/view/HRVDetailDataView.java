/*
 * Draws a summary of two values, each on a 0 to 75 scale cut into three bands. A vertical line
 * splits the left area into two label columns: one names the bands of the first value, the other
 * those of the second. In each column the band holding the value is filled and its label
 * highlighted, while the right area shows the two values as bars. setData stores the pair and
 * invalidates, and every onDraw first calls dealWithData to turn the values into bar tops and band
 * numbers. onTouchEvent, separately, marks one of 24 touch slots in text.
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

public class HRVDetailDataView extends View {
	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private static final int DEFAULT_BORDER_WIDTH = 1;

	private Paint paint;

	private int mBorderColor;
	private float mBorderWidth;

	/**
	 * -1 lies outside every band, so until setData runs both bars sit on the baseline and no band
	 * labels are drawn.
	 */
	private float datatemp1 = (float) -1;
	private float datatemp2 = (float) -1;
	private float datatrue1 = (float) 45;
	private float datatrue2 = (float) 45;

	/**
	 * After a matching touch only one entry holds TRUE; onTouchEvent uses just the first 24 of the
	 * 25 entries.
	 */
	private int text[] = new int[25];// 是否选中参数
	private final int TRUE = 1;// 选中

	/**
	 * 1, 2 and 3 stand for the lower, middle and upper band, and -1 for a value in none of them.
	 */
	private int isheightNormal = -1;// 上面部分的数据所处区间，用于高亮区域
	private int islowNormal = -1;// 下面部分的数据所处区间

	public HRVDetailDataView(Context context) {
		super(context);
	}

	public HRVDetailDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);

		try {
			mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = a
					.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			a.recycle();
		}
	}

	public HRVDetailDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(float temp1, float temp2) {
		datatemp1 = temp1;
		datatemp2 = temp2;
		invalidate();
	}

	/**
	 * Resets both flags, and both tops to the baseline h-25, first, so a value below 0 or above 75
	 * leaves no band and an empty bar. With h = 325 the drawing height is 300: a value of 10 gives
	 * 200 + 100*(1-10/25) = 260 in the lower third, and 40 gives 100 + 100*(1-15/25) = 140 in the
	 * middle third. Any value above 50 up to 75 is fixed at y 22, just under the top line.
	 */
	public void dealWithData(float datatemp1, float datatemp2, float h) {
		isheightNormal = -1;
		islowNormal = -1;
		datatrue1 = h - 25;
		datatrue2 = h - 25;
		// 处理上面的值
		if (datatemp1 >= 0 && datatemp1 <= 25) {
			Log.i("datatrue1datatrue1", "1");
			datatrue1 = (h - 25) * 2 / 3 + (h - 25) / 3
					* ((float) (1 - datatemp1 / 25));
			isheightNormal = 1;
		} else if (datatemp1 > 25 && datatemp1 <= 50) {
			Log.i("datatrue1datatrue1", "2");
			datatrue1 = (h - 25) * 1 / 3 + (h - 25) / 3
					* ((float) (1 - (datatemp1 - 25) / 25));
			isheightNormal = 2;
		} else if (datatemp1 > 50 && datatemp1 <= 75) {
			datatrue1 = 22;
			isheightNormal = 3;
		}
		// 处理下面的值
		if (datatemp2 >= 0 && datatemp2 <= 25) {
			datatrue2 = (h - 25) * 2 / 3 + (h - 25) / 3
					* ((float) (1 - datatemp2 / 25));
			islowNormal = 1;
		} else if (datatemp2 > 25 && datatemp2 <= 50) {
			datatrue2 = (h - 25) * 1 / 3 + (h - 25) / 3
					* ((float) (1 - (datatemp2 - 25) / 25));
			islowNormal = 2;
		} else if (datatemp2 > 50 && datatemp2 <= 75) {
			datatrue2 = 22;
			islowNormal = 3;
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
		float h = getHeight();
		// A third of the width less 10; the left area runs from x 50 to 2w and the bar area from
		// 2w+80 to 3w.
		float w = (getWidth() - 10) / 3f;
		dealWithData(datatemp1, datatemp2, h);

		// 绘制中间虚线
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path = new Path();
		path.moveTo(50, 0);
		path.lineTo(50, h - 30);
		// 设置画笔为虚线
		DashPathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 },
				1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path2 = new Path();
		path2.moveTo(60 + w * 2, 0);
		path2.lineTo(60 + w * 2, h - 30);
		// 设置画笔为虚线
		DashPathEffect effects2 = new DashPathEffect(new float[] { 5, 5, 5, 5 },
				1);
		paint.setPathEffect(effects2);
		canvas.drawPath(path2, paint);

		// A fresh paint drops the dash effect and stroke style set above, so the grid lines below
		// are solid.
		paint = new Paint();
		paint.setColor(Color.parseColor("#D3D3D3"));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);

		/********************** 分割线 ***********************/
		// 画左边4条线
		canvas.drawLine(50, 20, w * 2, 20, paint);
		canvas.drawLine(50, (h - 25) * 1 / 3, w * 2, (h - 25)
				* 1 / 3, paint);
		canvas.drawLine(50, (h - 25) * 2 / 3, w * 2, (h - 25)
				* 2 / 3, paint);
		canvas.drawLine(50, h - 25, w * 2, h - 25, paint);
		// 画右边4条线
		canvas.drawLine(50 + w * 2 + 30, 20, w * 3, 20, paint);
		canvas.drawLine(50 + w * 2 + 30, (h - 25) * 1 / 3, w * 3,
				(h - 25) * 1 / 3, paint);
		canvas.drawLine(50 + w * 2 + 30, (h - 25) * 2 / 3, w * 3,
				(h - 25) * 2 / 3, paint);
		canvas.drawLine(50 + w * 2 + 30, h - 25, w * 3, h - 25, paint);

		/********************** Y轴分割线 ***********************/
		paint.setColor(Color.parseColor("#333333"));
		// This line at w+40 splits the left area into the first value's label column and the
		// second value's.
		canvas.drawLine(w + 40, 10, w + 40, h - 25, paint);
		paint.setTextSize(18);
		paint.setColor(Color.parseColor("#949599"));
		canvas.drawText("0", 70 - 50, h - 25, paint);
		canvas.drawText("25", 55 - 50, (h - 25) * 2 / 3, paint);
		canvas.drawText("50", 55 - 50, (h - 25) * 1 / 3, paint);
		canvas.drawText("75", 55 - 50, 20, paint);

		paint.setColor(Color.parseColor("#949599"));
		canvas.drawText("0", w * 2 + 40, h - 25, paint);
		canvas.drawText("25", w * 2 + 20, (h - 25) * 2 / 3, paint);
		canvas.drawText("50", w * 2 + 20, (h - 25) * 1 / 3, paint);
		canvas.drawText("75", w * 2 + 20, 20, paint);

		paint.setTextSize(32);
		paint.setTextAlign(Paint.Align.CENTER);

		// Fills the band holding the first value and draws its label in the accent colour and the
		// other labels in grey; at -1 nothing is drawn, not even the grey labels.
		switch (isheightNormal) {
		case 1:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("very tired", (w + 40) / 2 + 20, 20 + (h - 25)
					/ 6, paint);
			canvas.drawText("tired", (w + 40) / 2 + 20,
					(h - 25) / 2, paint);
			paint.setColor(Color.parseColor("#ddebff"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(50 + 1, (h - 25) * 2 / 3 + 1, w + 40
					- 1, h - 26, paint);
			paint.setColor(Color.parseColor("#4191ff"));
			canvas.drawText("normal", (w + 40) / 2 + 20, (h - 25)
					* 6 / 7 - (h - 25) / 28, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;
		case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("very tired", (w + 40) / 2 + 20, 20 + (h - 25)
					/ 6, paint);
			paint.setColor(Color.parseColor("#ddebff"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(50 + 1, (h - 25) * 1 / 3 + 1, w + 40
					- 1, (h - 25) * 2 / 3, paint);
			paint.setColor(Color.parseColor("#4191ff"));
			canvas.drawText("tired", (w + 40) / 2 + 20, (h - 25) / 2,
					paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("normal", (w + 40) / 2 + 20, (h - 25)
					* 6 / 7 - (h - 25) / 28, paint);
			break;
		case 3:
			paint.setColor(Color.parseColor("#ddebff"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(50 + 1, 20 + 2, w + 40 - 1,
					(h - 25) * 1 / 3, paint);
			paint.setColor(Color.parseColor("#4191ff"));
			canvas.drawText("very tired", (w + 40) / 2 + 20, 20 + (h - 25)
					/ 6, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("tired", (w + 40) / 2 + 20,
					(h - 25) / 2, paint);
			canvas.drawText("normal", (w + 40) / 2 + 20, (h - 25)
					* 6 / 7 - (h - 25) / 28, paint);
			break;
		case -1:
			break;
		}

		switch (islowNormal) {
		case 1:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(
					"excitement",
					80 + (w * 2 - 80) * 3 / 4,
					20 + (h - 25) / 6,
					paint);
			canvas.drawText(
					"calm",
					80 + (w * 2 - 80) * 3 / 4,
					(h - 25) / 2, paint);
			paint.setColor(Color.parseColor("#d4f1d7"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(w + 40 + 1, (h - 25) * 2 / 3, w
					* 2, h - 26, paint);
			paint.setColor(Color.parseColor("#10af23"));
			canvas.drawText("depression", 80 + (w * 2 - 80)
					* 3 / 4, 20 + (h - 25) * 5 / 6, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;
		case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("excitement", 80
					+ (w * 2 - 80) * 3 / 4, 20
					+ (h - 25) / 6, paint);
			paint.setColor(Color.parseColor("#d4f1d7"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(w + 40 + 1, (h - 25) * 1 / 3, w
					* 2, (h - 25) * 2 / 3, paint);
			paint.setColor(Color.parseColor("#10af23"));
			canvas.drawText("calm",
					80 + (w * 2 - 80)
							* 3 / 4,
					(h - 25) / 2, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("depression", 80 + (w * 2 - 80)
					* 3 / 4, 20 + (h - 25) * 5 / 6, paint);
			break;
		case 3:
			paint.setColor(Color.parseColor("#d4f1d7"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(w + 40 + 1, 20 + 2, w * 2,
					(h - 25) * 1 / 3, paint);
			paint.setColor(Color.parseColor("#10af23"));
			canvas.drawText("excitement", 80
					+ (w * 2 - 80) * 3 / 4, 20
					+ (h - 25) / 6, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("calm",
					80 + (w * 2 - 80)
							* 3 / 4,
					(h - 25) / 2, paint);
			canvas.drawText("depression", 80 + (w * 2 - 80)
					* 3 / 4, 20 + (h - 25) * 5 / 6, paint);
			break;
		case -1:
			break;
		}

		paint.setColor(Color.parseColor("#4191ff"));
		paint.setStyle(Paint.Style.FILL);
		// Each bar rises from the baseline h-25 to the top computed in dealWithData. The first bar
		// spans from w/4 to w/2 past 2w+40, and the second from w/2 to 3w/4 past 2w+60.
		canvas.drawRect(w * 2 + w / 4 + 40, datatrue1,
				w * 2 + w / 2 + 40, h - 25, paint);

		paint.setColor(Color.parseColor("#10af23"));
		canvas.drawRect(w * 2 + w / 2 + 60, datatrue2,
				w * 2 + w * 3 / 4 + 60, h - 25, paint);
		Log.i("datatrue211111111111", datatrue2 + "");

	}

	/**
	 * Splits the width less 30dp into 25 parts of W and tests 24 slots. Because the two h terms
	 * cancel, slot i matches when x lies strictly between (i+1)*W and (i+1)*W + 30dp. With density
	 * 2 and a width of 1060 px, W is 40 and x = 130 matches slots 1 and 2; the later match wins
	 * and clears the rest.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int X = getWidth() - dp2px(30);
		int W = X / 25;
		int x = (int) event.getX();
		for (int i = 0; i < 24; i++) {
			int h = dp2px(15);
			int X0 = (i + 1) * W;
			if (x > X0 + h - dp2px(15) && x < X0 + dp2px(15) + h) {
				text[i] = TRUE;
				for (int j = 0; j < 24; j++) {
					if (i != j) {
						text[j] = 0;
					}
				}
				// invalidate must be called on the UI thread, so other threads use postInvalidate.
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
	 * Rounds to nearest by adding 0.5 before truncation; at density 2, 15dp gives 30.
	 */
	private int dp2px(int dp) {
		int pxValue = (int) (getContext().getResources().getDisplayMetrics().density
				* dp + 0.5f);
		return pxValue;
	}

	/**
	 * Same rounding as dp2px, but with the font scaling factor.
	 */
	private int sp2px(int sp) {
		int pxValue = (int) (getContext().getResources().getDisplayMetrics().scaledDensity
				* sp + 0.5f);
		return pxValue;
	}

}
