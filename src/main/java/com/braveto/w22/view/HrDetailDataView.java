/*
 * Draws a banded value chart on a canvas: two dashed vertical axes, seven gridlines, two columns
 * of tick labels from 0 to 200, six band labels with the band holding the current value in a
 * highlight color, and a filled bar whose top marks the value. setData stores the value and
 * requests a redraw. onDraw then calls dealWithData with the view's current height, so the band
 * and the bar top are recomputed on every draw and follow size changes. Touch input maps the x
 * coordinate to one of 24 slots, marks that slot in an int array and requests a redraw.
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

public class HrDetailDataView extends View {

	/**
	 * Fills the six band labels from string resources, index 0 for the lowest band and 5 for the
	 * highest; this constructor reads no XML attributes.
	 */
	public HrDetailDataView(Context context) {
		super(context);
		hrMeasureStr = new String[] { getResources().getString(
				R.string.text_detail_br_measure1), getResources().getString(
				R.string.text_detail_br_measure2), getResources().getString(
				R.string.text_detail_br_measure3), getResources().getString(
				R.string.text_detail_br_measure4), getResources().getString(
				R.string.text_detail_br_measure5), getResources().getString(
				R.string.text_detail_br_measure6) };
		isNormal = -1;

	}

	/**
	 * Used when inflated from XML: besides the labels, it reads border color and border width from
	 * the styled attributes, falling back to opaque red and 1 px.
	 */
	public HrDetailDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hrMeasureStr = new String[] { getResources().getString(
				R.string.text_detail_br_measure1), getResources().getString(
				R.string.text_detail_br_measure2), getResources().getString(
				R.string.text_detail_br_measure3), getResources().getString(
				R.string.text_detail_br_measure4), getResources().getString(
				R.string.text_detail_br_measure5), getResources().getString(
				R.string.text_detail_br_measure6) };
		isNormal = -1;
		// The indices 0 and 1 read below are positions within the MainCensusView styleable array,
		// so they depend on the order of the attributes declared there.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);

			mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);

		} finally {
			// A TypedArray must be recycled after use; the finally block does it even if reading a
			// value throws.
			a.recycle();
		}
	}

	/**
	 * Like the one-argument form, this reads nothing from attrs or defStyle.
	 */
	public HrDetailDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hrMeasureStr = new String[] { getResources().getString(
				R.string.text_detail_br_measure1), getResources().getString(
				R.string.text_detail_br_measure2), getResources().getString(
				R.string.text_detail_br_measure3), getResources().getString(
				R.string.text_detail_br_measure4), getResources().getString(
				R.string.text_detail_br_measure5), getResources().getString(
				R.string.text_detail_br_measure6) };
		isNormal = -1;

	}

	private static final int DEFAULT_BORDER_COLOR = 0xFFFF0000;

	private static final int DEFAULT_BORDER_WIDTH = 1;

	private int mBorderColor;

	private float mBorderWidth;

	private Paint paint;
	/**
	 * Value last passed to setData; the initial -1 lies outside every band, so nothing is
	 * highlighted and the bar is empty until data arrives.
	 */
	private float datatemp = -1;
	/**
	 * Top y of the bar, set by dealWithData at each draw; onDraw always calls dealWithData before
	 * reading it, so this 45 is overwritten first.
	 */
	private float datatrue1 = 45;
	private String[] hrMeasureStr;
	/**
	 * Band number 1 to 6, bottom to top, that holds the value, or -1 when it fits none; onDraw's
	 * switch picks the highlighted label from it.
	 */
	private int isNormal = -1;

	/**
	 * The value is mapped to a band only during the next onDraw, because the mapping needs the
	 * view's height.
	 */
	public void setData(float data) {
		this.datatemp = data;
		invalidate();
	}

	/**
	 * 根据心率值计算柱状图顶部的位置和所在区间
	 */

	public void dealWithData(float data, float screenhigth) {

		// Each band takes one sixth of (height - 25), with 0–50 at the bottom and 150–200 at the
		// top, and the value is placed linearly inside its band. For height 325 the span is 300
		// and a band is 50: a value of 75 is in band 3, giving 150 + 50 * (1 - 15/40) = 181.25 as
		// the bar's top y. Values below 0 or at or above 200 match no band, so the bar is emptied
		// and no band is highlighted.
		if (data >= 0 && data < 50) {
			Log.i("datatrue1datatrue1", "1");
			float temp = (screenhigth - 25) / 6;
			datatrue1 = (float) ((screenhigth - 25) * 5 / 6 + (temp * (1 - (data / 50))));
			isNormal = 1;
		} else if (data >= 50 && data < 60) {
			Log.i("datatrue1datatrue1", "2");
			float temp = (screenhigth - 25) / 6;
			datatrue1 = (float) ((screenhigth - 25) * 4 / 6 + (temp * (1 - ((data - 50) / 10))));

			isNormal = 2;
		} else if (data >= 60 && data < 100) {
			Log.i("datatrue1datatrue1", "3");
			float temp = (screenhigth - 25) / 6;
			datatrue1 = (float) ((screenhigth - 25) * 3 / 6 + (temp * (1 - ((data - 60) / 40))));
			isNormal = 3;
		} else if (data >= 100 && data < 120) {
			Log.i("datatrue1datatrue1", "4");
			float temp = (screenhigth - 25) / 6;
			datatrue1 = (float) ((screenhigth - 25) * 2 / 6 + (temp * (1 - ((data - 100) / 20))));
			isNormal = 4;
		} else if (data >= 120 && data < 150) {
			Log.i("datatrue1datatrue1", "5");
			float temp = (screenhigth - 25) / 6;
			datatrue1 = (float) ((screenhigth - 25) * 1 / 6 + (temp * (1 - ((data - 120) / 30))));
			isNormal = 5;
		} else if (data >= 150 && data < 200) {
			Log.i("datatrue1datatrue1", "6");
			float temp = (screenhigth - 25) / 6;
			datatrue1 = (float) ((screenhigth - 25) * 0 / 6 + (temp * (1 - ((data - 150) / 50))));
			isNormal = 6;
		} else {
			// onDraw's bar bottom is 6 * ((h - 45) / 6) + 10 = h - 35, so setting the top to the
			// same y gives a rectangle of zero height.
			datatrue1 = screenhigth - 35;
			isNormal = -1;
		}

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// A new Paint on each draw resets style, path effect and alignment left from the previous
		// draw.
		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND); // 设置线条连接处为圆角
		paint.setStrokeCap(Paint.Cap.ROUND); // 设置线冒样式，有圆头与方头
		paint.setStrokeWidth(mBorderWidth); // 设置画笔粗细
		paint.setAntiAlias(true); // 消除锯齿
		paint.setTextSize(20);
		// The width less 10 is split into thirds: gridlines and the left labels use the first two
		// thirds, and the bar sits in the last third.
		float screenhigth = getHeight();
		float screenWidth = getWidth() - 10;
		float widthdevide = screenWidth / 3;
		// Must run before the labels and bar are drawn, since both read the isNormal and datatrue1
		// values set here.
		dealWithData(datatemp, screenhigth);

		// 画竖线
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		// 创建一个空的Path对象
		Path path1 = new Path();
		// Left axis at x = 50, ending 30 px above the bottom, dashed with 5 px dashes and gaps and
		// a phase of 1.
		path1.moveTo(50, 0);
		path1.lineTo(50, screenhigth - 30);
		DashPathEffect pathEffect = new DashPathEffect(new float[] { 5, 5,
				5, 5 }, 1);
		paint.setPathEffect(pathEffect);
		canvas.drawPath(path1, paint);
		// 画竖线
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		// 创建一个空的Path对象
		Path path2 = new Path();
		// Right axis, 60 px past where the left-hand gridline segments end.
		path2.moveTo(widthdevide * 2 + 60, 0);
		path2.lineTo(widthdevide * 2 + 60, screenhigth - 30);
		DashPathEffect pathEffect2 = new DashPathEffect(new float[] { 5,
				5, 5, 5 }, 1);
		paint.setPathEffect(pathEffect2);
		canvas.drawPath(path2, paint);

		/***********************************************************************************************************/
		// 画横线
		float temp = (screenhigth - 45) / 6;
		// A fresh Paint, so the dash effect set for the axes does not carry over into the
		// gridlines.
		paint = new Paint();
		paint.setColor(Color.parseColor("#D3D3D3"));
		paint.setStrokeJoin(Paint.Join.ROUND); // 设置线条连接处为圆角
		paint.setStrokeCap(Paint.Cap.ROUND); // 设置线冒样式，有圆头与方头
		paint.setStrokeWidth(mBorderWidth); // 设置画笔粗细
		paint.setAntiAlias(true); // 消除锯齿

		// Seven lines at y = 10 + i * (h - 45) / 6; for height 325 the step is about 46.67, so
		// they run from 10 down to 290, the bar's bottom. Each row has a left segment and a right
		// one, separated by the gap that holds the right axis.
		for (int i = 0; i < 7; i++) {
			canvas.drawLine(50, temp * i + 10, widthdevide * 2,
					(temp * i + 10), paint);
			canvas.drawLine(widthdevide * 2 + 60, (temp * i + 10),
					screenWidth, (temp * i + 10), paint);
		}
		// 画横线
		/************************************************************************************************************/
		// 文字部分
		paint.setTextSize(18);
		paint.setColor(Color.parseColor("#949599"));
		// Tick labels sit at (h - 25) * k / 6 for k = 5 down to 1, the band boundaries
		// dealWithData uses, with 0 near the bottom and 200 at a fixed y of 20; for height 325 the
		// 100 label is at y 150. Wider numbers start further left.
		canvas.drawText("0", 20, screenhigth - 25, paint);
		canvas.drawText("50", 15, (float) ((screenhigth - 25) * 5 / 6),
				paint);
		canvas.drawText("60", 15, (float) ((screenhigth - 25) * 4 / 6),
				paint);
		canvas.drawText("100", 5, (float) ((screenhigth - 25) * 3 / 6),
				paint);
		canvas.drawText("120", 5, (float) ((screenhigth - 25) * 2 / 6),
				paint);
		canvas.drawText("150", 5, (float) ((screenhigth - 25) * 1 / 6),
				paint);
		canvas.drawText("200", 5, 20, paint);

		/************************************************************************************************************/

		paint.setColor(Color.parseColor("#949599"));
		// The same tick labels are repeated beside the right axis, each offset left of it by an
		// amount that grows with its digit count.
		canvas.drawText("0", widthdevide * 2 + 40, screenhigth - 25, paint);
		canvas.drawText("50", widthdevide * 2 + 30, (float) ((screenhigth - 25) * 5 / 6),
				paint);
		canvas.drawText("60", widthdevide * 2 + 30, (float) ((screenhigth - 25) * 4 / 6),
				paint);
		canvas.drawText("100", widthdevide * 2 + 20, (float) ((screenhigth - 25) * 3 / 6),
				paint);
		canvas.drawText("120", widthdevide * 2 + 20, (float) ((screenhigth - 25) * 2 / 6),
				paint);
		canvas.drawText("150", widthdevide * 2 + 20, (float) ((screenhigth - 25) * 1 / 6),
				paint);
		canvas.drawText("200", widthdevide * 2 + 20, 20, paint);
		// Band labels are centered on x = (2 * widthdevide + 80) / 2 and sit a quarter step above
		// gridline k, with index 0 by the bottom line and index 5 by the top; for height 325 label
		// 0 is at about 280 - 11.67 = 268.3.
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.CENTER);
		/* 正常偏低偏高判断，有值的时候判断并赋颜色 */
		switch (isNormal) {
		// Each case draws all six labels, using the highlight color only for index isNormal - 1
		// and the dimmed grey for the rest.
		case 1:
			paint.setColor(Color.parseColor("#CE070C"));
			canvas.drawText(hrMeasureStr[0], (widthdevide * 2 + 80) / 2, temp * 6
					- temp / 4, paint);

			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(hrMeasureStr[1], (widthdevide * 2 + 80) / 2, temp * 5
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[2], (widthdevide * 2 + 80) / 2, temp * 4
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[3], (widthdevide * 2 + 80) / 2, temp * 3
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[4], (widthdevide * 2 + 80) / 2, temp * 2
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[5], (widthdevide * 2 + 80) / 2, temp * 1
					- temp / 4, paint);
			break;

		case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(hrMeasureStr[0], (widthdevide * 2 + 80) / 2, temp * 6
					- temp / 4, paint);
			paint.setColor(Color.parseColor("#CE070C"));
			canvas.drawText(hrMeasureStr[1], (widthdevide * 2 + 80) / 2, temp * 5
					- temp / 4, paint);

			paint.setColor(Color.parseColor("#D3D3D3"));

			canvas.drawText(hrMeasureStr[2], (widthdevide * 2 + 80) / 2, temp * 4
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[3], (widthdevide * 2 + 80) / 2, temp * 3
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[4], (widthdevide * 2 + 80) / 2, temp * 2
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[5], (widthdevide * 2 + 80) / 2, temp * 1
					- temp / 4, paint);
			break;
		case 3:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(hrMeasureStr[0], (widthdevide * 2 + 80) / 2, temp * 6
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[1], (widthdevide * 2 + 80) / 2, temp * 5
					- temp / 4, paint);

			paint.setColor(Color.parseColor("#CE070C"));

			canvas.drawText(hrMeasureStr[2], (widthdevide * 2 + 80) / 2, temp * 4
					- temp / 4, paint);

			paint.setColor(Color.parseColor("#D3D3D3"));

			canvas.drawText(hrMeasureStr[3], (widthdevide * 2 + 80) / 2, temp * 3
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[4], (widthdevide * 2 + 80) / 2, temp * 2
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[5], (widthdevide * 2 + 80) / 2, temp * 1
					- temp / 4, paint);
			break;
		case 4:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(hrMeasureStr[0], (widthdevide * 2 + 80) / 2, temp * 6
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[1], (widthdevide * 2 + 80) / 2, temp * 5
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[2], (widthdevide * 2 + 80) / 2, temp * 4
					- temp / 4, paint);
			paint.setColor(Color.parseColor("#CE070C"));
			canvas.drawText(hrMeasureStr[3], (widthdevide * 2 + 80) / 2, temp * 3
					- temp / 4, paint);

			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(hrMeasureStr[4], (widthdevide * 2 + 80) / 2, temp * 2
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[5], (widthdevide * 2 + 80) / 2, temp * 1
					- temp / 4, paint);
			break;
		case 5:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(hrMeasureStr[0], (widthdevide * 2 + 80) / 2, temp * 6
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[1], (widthdevide * 2 + 80) / 2, temp * 5
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[2], (widthdevide * 2 + 80) / 2, temp * 4
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[3], (widthdevide * 2 + 80) / 2, temp * 3
					- temp / 4, paint);
			paint.setColor(Color.parseColor("#CE070C"));
			canvas.drawText(hrMeasureStr[4], (widthdevide * 2 + 80) / 2, temp * 2
					- temp / 4, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));

			canvas.drawText(hrMeasureStr[5], (widthdevide * 2 + 80) / 2, temp * 1
					- temp / 4, paint);
			break;
		case 6:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(hrMeasureStr[0], (widthdevide * 2 + 80) / 2, temp * 6
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[1], (widthdevide * 2 + 80) / 2, temp * 5
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[2], (widthdevide * 2 + 80) / 2, temp * 4
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[3], (widthdevide * 2 + 80) / 2, temp * 3
					- temp / 4, paint);
			canvas.drawText(hrMeasureStr[4], (widthdevide * 2 + 80) / 2, temp * 2
					- temp / 4, paint);

			paint.setColor(Color.parseColor("#CE070C"));
			canvas.drawText(hrMeasureStr[5], (widthdevide * 2 + 80) / 2, temp * 1
					- temp / 4, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;

		// When isNormal is -1, no band labels are drawn at all.
		default:
			break;
		}
		// The bar is 60 px wide with its right edge at 2.5 * widthdevide + 80 and runs from
		// datatrue1 down to the bottom gridline at h - 35; with width 610, widthdevide is 200 and
		// the bar spans x 520 to 580.
		paint.setColor(Color.parseColor("#CE070C"));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(2 * widthdevide + 80 + widthdevide / 2 - 60,
				datatrue1, 2 * widthdevide + 80 + widthdevide / 2,
				6 * temp + 10, paint);
	}

	/**
	 * One flag per touch slot; onTouchEvent writes only indices 0 to 23, setting the touched one
	 * to TRUE and zeroing the others.
	 */
	private int[] text = new int[25];

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The width less 30 dp is divided into 25 integer-width cells; slot i accepts x strictly
		// between cellWidth * (i + 1) and that plus 30 dp, since the two 15 dp terms cancel in the
		// lower bound.
		int cellWidth = (getWidth() - dp2px(30)) / 25;
		int toux = (int) event.getX();
		// Windows can overlap, and each match clears all other slots, so the last matching i wins.
		// For width 1080 at density 3, cellWidth is 990 / 25 = 39 and 15 dp is 45: x = 100 falls
		// in slot 0 (39 to 129) and slot 1 (78 to 168), leaving only text[1] set.
		for (int i = 0; i < 24; i++) {
			if (toux > cellWidth * (i + 1) + dp2px(15) - dp2px(15)
					&& toux < cellWidth * (i + 1) + dp2px(15) + dp2px(15)) {
				text[i] = TRUE;
				for (int j = 0; j < 24; j++) {
					if (i != j)
						text[j] = 0;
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
		// The return value is left to the default View handling rather than being decided here.
		return super.onTouchEvent(event);
	}

	private final int TRUE = 1;

	/**
	 * Scales by the font's scaled density and adds 0.5 before truncating, which rounds to the
	 * nearest pixel for positive values; 15 sp at 1.5 gives 23.
	 */
	private int sp2px(int spValue) {
		final float fontScale = getContext().getResources()
				.getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Same rounding with the plain display density: 15 dp at density 3 gives 45, and at 1.5 gives
	 * 23.
	 */
	private int dp2px(int spValue) {
		final float fontScale = getContext().getResources()
				.getDisplayMetrics().density;
		return (int) (spValue * fontScale + 0.5f);
	}
}
