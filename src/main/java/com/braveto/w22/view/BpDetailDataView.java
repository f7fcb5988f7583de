/*
 * Draws two readings against a banded 0–300 scale: a left label column whose highlighted band
 * follows the first value, a right label column whose highlighted band follows the second, and two
 * filled bars on the far right whose tops show each value. setData stores the raw values and
 * requests a redraw. Each onDraw passes them, with the current height, to dealWithData, which
 * writes the bar tops and band categories into fields that the rest of onDraw reads, so it must
 * run before any drawing step. Taps are matched against 24 evenly spaced horizontal slots, one
 * slot is marked in the text array, and a redraw is requested.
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
import android.graphics.PathEffect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;

public class BpDetailDataView extends View {

	/**
	 * Rebuilt from scratch in each onDraw, so no paint state carries over between frames.
	 */
	private Paint paint;

	// 画布边框对应的颜色
	private int mBorderColor;
	// 画布边框的宽度
	private float mBorderWidth;

	/**
	 * At -1 no band in dealWithData matches, so no band labels are drawn and the bars are empty.
	 */
	private float datatemp1 = -1;
	private float datatemp2 = -1;
	/**
	 * Bar top in pixels; each bar spans from here down to its fixed baseline.
	 */
	private float datatrue1 = 45;
	private float datatrue2 = 45;

	/**
	 * One flag per touch slot; onTouchEvent sets the touched slot to 1 and the rest of the first
	 * 24 to 0, leaving index 24 unchanged.
	 */
	private int[] text = new int[25];

	/**
	 * Category value for the lowest band group in dealWithData; the other categories use the
	 * literals 2 to 4.
	 */
	private final int TRUE = 1;

	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	/**
	 * Fallbacks used only when the attribute is absent; the one- and three-argument constructors
	 * skip the attributes, leaving mBorderWidth at 0, which Paint draws as a hairline.
	 */
	private static final int DEFAULT_BORDER_WIDTH = 1;

	public BpDetailDataView(Context context) {
		super(context);
	}

	public BpDetailDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The styleable is read by position, so index 0 must be the colour attribute and index 1
		// the dimension; recycle sits in finally so the TypedArray is returned even if a read
		// throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = a.getColor(0,
					DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(
					1,
					DEFAULT_BORDER_WIDTH);
		} finally {
			a.recycle();
		}
	}

	public BpDetailDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only stores the values; the conversion to pixels waits until onDraw knows the view's height,
	 * so this may be called before layout.
	 */
	public void setData(float d1, float d2) {
		this.datatemp1 = d1;
		this.datatemp2 = d2;
		invalidate();
	}

	/**
	 * A field initializer runs right after the super constructor in every constructor, so the
	 * resources are read once per instance; index 0 labels the topmost region and index 3 the
	 * bottom one in both columns.
	 */
	private String[] bpStrMeasure = { 
			getResources().getString(R.string.text_detail_bp_measure1),
			getResources().getString(R.string.text_detail_bp_measure2),
			getResources().getString(R.string.text_detail_bp_measure3),
			getResources().getString(R.string.text_detail_bp_measure4) };

	// 把收缩压/舒张压数值换算成柱形顶部的纵坐标，并记录所在区间
	public void dealWithData(float data1, float data2, float hight) {

		// Each band is [low, high) and takes (hight-25)/7 pixels, interpolated linearly inside it.
		// Example: hight 375 gives 50 px per band, and 100 maps to (1 - 10/30) * 50 + 150 = 183.3.
		// Values below 0, at or above 300, or NaN match no band, so the bar is emptied and no
		// category is set.
		if (data1 >= 0 && data1 < 60) {
			Log.i("datatrue1datatrue1", "1");
			datatrue1 = (float) (1-(data1/60)) *((hight-25)/7)+(hight-25)*6/7;
			// Left-column categories: below 90 gives 1, 90–120 gives 2, 120–140 gives 3, 140–300
			// gives 4; e.g. 130 gives 3 and, at hight 375, a top of (1 - 10/20) * 50 + 100 = 125.
			isheightNormal = TRUE;
		} else if (data1 >= 60 && data1 < 80) {
			Log.i("datatrue1datatrue1", "2");
			datatrue1 = (float) (1-((data1-60)/20)) *((hight-25)/7)+(hight-25)*5/7;
			isheightNormal = TRUE;
		} else if (data1 >= 80 && data1 < 90) {
			datatrue1 = (float) (1-((data1-80)/10)) *((hight-25)/7)+(hight-25)*4/7;
			isheightNormal = TRUE;
		} else if (data1 >= 90 && data1 < 120) {
			datatrue1 = (float) (1-((data1-90)/30)) *((hight-25)/7)+(hight-25)*3/7;
			isheightNormal = 2;
		} else if (data1 >= 120 && data1 < 140) {
			datatrue1 = (float) (1-((data1-120)/20)) *((hight-25)/7)+(hight-25)*2/7;
			isheightNormal = 3;
		} else if (data1 >= 140 && data1 < 220) {
			datatrue1 = (float) (1-((data1-140)/80)) *((hight-25)/7)+(hight-25)*1/7;
			isheightNormal = 4;
		} else if (data1 >= 220 && data1 < 300) {
			// Top band has no offset: 220 maps one band height below the top edge and values near
			// 300 approach y = 0.
			datatrue1 = (float) (1-((data1-220)/80)) *((hight-25)/7);
			isheightNormal = 4;
		} else {
			// hight - 35 equals the bars' baseline in onDraw (10 + 6k), so an out-of-range value
			// gives a bar of zero height.
			datatrue1 = hight - 35;
			isheightNormal = -1;
		}
		if (data2 >= 0 && data2 < 60) {
			datatrue2 = (float) (1-(data2/60)) *((hight-25)/7)+(hight-25)*6/7;
			// Right-column categories are cut lower: below 60 gives 1, 60–80 gives 2, 80–90 gives
			// 3, 90–300 gives 4; e.g. 85 gives 3.
			islowNormal = TRUE;
		} else if (data2 >= 60 && data2 < 80) {
			datatrue2 = (float) (1-((data2-60)/20)) *((hight-25)/7)+(hight-25)*5/7;
			islowNormal = 2;
		} else if (data2 >= 80 && data2 < 90) {
			datatrue2 = (float) (1-((data2-80)/10)) *((hight-25)/7)+(hight-25)*4/7;
			islowNormal = 3;
		} else if (data2 >= 90 && data2 < 120) {
			datatrue2 = (float) (1-((data2-90)/30)) *((hight-25)/7)+(hight-25)*3/7;
			islowNormal = 4;
		} else if (data2 >= 120 && data2 < 140) {
			datatrue2 = (float)  (1-((data2-120)/20)) *((hight-25)/7)+(hight-25)*2/7;
			islowNormal = 4;
		} else if (data2 >= 140 && data2 < 220) {
			datatrue2 = (float)  (1-((data2-140)/80)) *((hight-25)/7)+(hight-25)*1/7;
			islowNormal = 4;
		} else if (data2 >= 220 && data2 < 300) {
			// Same formula as the other top band, written with explicit float casts; the added
			// term is always 0.
			datatrue2 = (float) (1 - (data2 - (float) 220) / (float) 80)
					* (hight - 25) / 7 + (float) 0 / 7 * (hight - 25);
			islowNormal = 4;
		} else {
			datatrue2 = hight - 35;
			islowNormal = -1;
		}
	}

	/**
	 * -1 while no reading in range is drawn; the switches in onDraw have no case for it.
	 */
	private int isheightNormal = -1;
	private int islowNormal = -1;
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND); // 设置外层轮廓
		paint.setStrokeCap(Paint.Cap.ROUND); // 端点形状
		paint.setStrokeWidth(mBorderWidth); // 画笔宽度
		paint.setAntiAlias(true);
		paint.setTextSize(20);
		// w drops a 10-pixel margin and w1 is a third of it; the left label column spans x 50 to
		// w1+40, the right one w1+40 to 2*w1, and the right scale and bars sit beyond 2*w1.
		float h = getHeight();
		float w = getWidth() - 10;
		float w1 = w/3;
		// Recomputed from the stored values on every frame, so a size change moves the bars and
		// bands with it.
		dealWithData(datatemp1, datatemp2, h);

		// 中间分割线
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		// Dashed vertical guides left of the label columns and right of the right-hand scale, each
		// with a 5 on, 5 off dash pattern.
		Path path2 = new Path();
		path2.moveTo(50, 0);
		path2.lineTo(50, h - 30);
		PathEffect effects2 = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects2);
		canvas.drawPath(path2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path3 = new Path();
		path3.moveTo(2* w1+60, 0);
		path3.lineTo(2*w1+60, h - 30);
		PathEffect effects3 = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects3);
		canvas.drawPath(path3, paint);
		
		// 画线
		float k = (float) (h - 45) / (float) 6;
		// A fresh Paint drops the dash effect set above, so the grid lines are solid.
		paint = new Paint();
		paint.setColor(Color.parseColor("#D3D3D3"));
		paint.setStrokeJoin(Paint.Join.ROUND); // 设置外层轮廓
		paint.setStrokeCap(Paint.Cap.ROUND); // 端点形状
		paint.setStrokeWidth(mBorderWidth); // 画笔宽度
		paint.setAntiAlias(true);
		// Grid: y = 10 spans both columns, the 2/7 and 3/7 lines only the left column, the 5/7 and
		// 6/7 lines only the right column, and 4/7 crosses both.
		canvas.drawLine(50, 10, 2*w1, 10, paint);
		canvas.drawLine(50, (float) (h - 25) * 2 / 7, w1+40,(float) (h - 25) * 2 / 7, paint);
		canvas.drawLine(50, (float) (h - 25) * 3 / 7, w1+40,(float) (h - 25) * 3 / 7, paint);
		canvas.drawLine(50, (float) (h - 25) * 4 / 7, 2* w1,(float) (h - 25) * 4 / 7, paint);
		canvas.drawLine(w1+40, (float) (h - 25) * 6 / 7, 2* w1,(float) (h - 25) * 6 / 7, paint);
		canvas.drawLine(w1+40, (float) (h - 25) * 5 / 7, 2* w1,(float) (h - 25) * 5 / 7, paint);
		canvas.drawLine(w1+40, (float) (h - 25) * 4 / 7, 2* w1,(float) (h - 25) * 4 / 7, paint);
		
		
		// 画线下面字
		paint.setColor(Color.parseColor("#333333"));
		// Vertical divider between the two label columns, from the top line down to the chart
		// bottom at h - 25.
		canvas.drawLine(w1+40, 10,w1+40, h - 25, paint);
		paint.setTextSize(18);
		paint.setColor(Color.parseColor("#949599"));
		// 左边刻度
		canvas.drawText("0", 20, h - 25, paint);
		canvas.drawText("60", 15, (float) (h - 25) * 6 / 7, paint);
		canvas.drawText("80", 15, (float) (h - 25) * 5 / 7, paint);
		canvas.drawText("90", 15, (float) (h - 25) * 4 / 7, paint);
		canvas.drawText("120", 5, (float) (h - 25) * 3 / 7, paint);
		canvas.drawText("140", 5, (float) (h - 25) * 2 / 7, paint);
		canvas.drawText("220", 5, (float) (h - 25) * 1 / 7, paint);
		canvas.drawText("300", 5,  20, paint);
		// 右边刻度
		paint.setColor(Color.parseColor("#949599"));
		canvas.drawText("0", 2*w1+40, h - 25, paint);

		canvas.drawText("60", 2*w1+30, (float) (h - 25) * 6 / 7, paint);
		canvas.drawText("80", 2*w1+30, (float) (h - 25) * 5 / 7, paint);
		canvas.drawText("90", 2*w1+30, (float) (h - 25) * 4 / 7, paint);

		canvas.drawText("120", 2*w1+20, (float) (h - 25) * 3 / 7, paint);
		canvas.drawText("140", 2*w1+20, (float) (h - 25) * 2 / 7, paint);
		canvas.drawText("220", 2*w1+20, (float) (h - 25) * 1 / 7, paint);
		canvas.drawText("300", 2*w1+20,  20, paint);

		// Centred alignment lets each label's x be its column's middle. In each case below, the
		// band matching the category is filled pale and its label drawn dark, the others light
		// grey. The FILL style set there stays on the paint for the bars.
		paint.setTextSize(32);
		paint.setTextAlign(Paint.Align.CENTER);
		switch (isheightNormal) {
		case 1:
			paint.setColor(Color.parseColor("#D3D3D3"));
			// Labels sit a quarter band ((h-25)/28) inside their region: below the top edge for
			// index 0, above the lower edge for the others; e.g. h 375 puts the index-1 baseline
			// at 150 - 12.5 = 137.5.
			canvas.drawText(bpStrMeasure[0], 20+(w1+40)/2,
					(float) (h - 25) * 1 / 7 +(h-25)/28, paint);
			canvas.drawText(bpStrMeasure[1], 20+(w1+40)/2,
					(float) (h - 25) * 3 / 7 -(h-25)/28, paint);
			canvas.drawText(bpStrMeasure[2], 20+(w1+40)/2,
					(float) (h - 25) * 4 / 7 -(h-25)/28, paint);

			paint.setColor(Color.parseColor("#F1D5ED"));
			paint.setStyle(Paint.Style.FILL);
			// Case 1 fills the whole region below 90, from the 4/7 line to the chart bottom, inset
			// by one pixel.
			canvas.drawRect(50 + 1, (float) (h - 25) * 4 / 7 + 1, w1 + 40
					- 1, h - 25 - 1, paint);
			paint.setColor(Color.parseColor("#B11096"));// 深紫色
			canvas.drawText(bpStrMeasure[3], 20+(w1+40)/2,
					(float) (h - 25) * 6 / 7 -(h-25)/28, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
		break;
		case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[0], 20+(w1+40)/2,
					(float) (h - 25) * 1 / 7 +(h-25)/28, paint);			
			canvas.drawText(bpStrMeasure[1], 20+(w1+40)/2,
					(float) (h - 25) * 3 / 7 -(h-25)/28, paint);
			paint.setColor(Color.parseColor("#F1D5ED"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(50 + 1, (float) (h - 25) * 3 / 7 + 1, w1 + 40
					- 1, (float) (h - 25) * 4 / 7, paint);
			paint.setColor(Color.parseColor("#B11096"));// 深紫色
			canvas.drawText(bpStrMeasure[2], 20+(w1+40)/2,
					(float) (h - 25) * 4 / 7 -(h-25)/28, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[3], 20+(w1+40)/2,
					(float) (h - 25) * 6 / 7 -(h-25)/28, paint);
		break;
		case 3:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[0], 20+(w1+40)/2,
					(float) (h - 25) * 1 / 7 +(h-25)/28, paint);
			paint.setColor(Color.parseColor("#F1D5ED"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(50 + 1, (float) (h - 25) * 2 / 7 + 1, w1 + 40
					- 1, (float) (h - 25) * 3 / 7, paint);
			paint.setColor(Color.parseColor("#B11096"));// 深紫色
			canvas.drawText(bpStrMeasure[1], 20+(w1+40)/2,
					(float) (h - 25) * 3 / 7 -(h-25)/28, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[2], 20+(w1+40)/2,
					(float) (h - 25) * 4 / 7 -(h-25)/28, paint);
			canvas.drawText(bpStrMeasure[3], 20+(w1+40)/2,
					(float) (h - 25) * 6 / 7 -(h-25)/28, paint);
		break;
		case 4:

			paint.setColor(Color.parseColor("#F1D5ED"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(50 + 1, 10 + 1, w1 + 40 - 1,
					(float) (h - 25) * 2 / 7, paint);
			paint.setColor(Color.parseColor("#B11096"));// 深紫色
			canvas.drawText(bpStrMeasure[0], (w1+40)/2 + 20,
					(float) (h - 25) * 1 / 7 +(h-25)/28, paint);

			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[1], (w1+40)/2 + 20,
					(float) (h - 25) * 3 / 7 -(h-25)/28, paint);
			canvas.drawText(bpStrMeasure[2], (w1+40)/2 + 20,
					(float) (h - 25) * 4 / 7 -(h-25)/28, paint);
			canvas.drawText(bpStrMeasure[3], (w1+40)/2 + 20,
					(float) (h - 25) * 6 / 7 -(h-25)/28, paint);
		break;
		}
		// Right column uses the same scheme: its regions are top to 4/7, 4/7–5/7, 5/7–6/7 and
		// 6/7–bottom, and labels are centred at 20 + 1.5 * w1, the column's exact middle.
		switch (islowNormal) {
		case 1:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[0], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 2 / 7 +(h-25)/28, paint);
			canvas.drawText(bpStrMeasure[1], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 5 / 7 -(h-25)/28, paint);
			canvas.drawText(bpStrMeasure[2], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 6 / 7 -(h-25)/28, paint);
			paint.setColor(Color.parseColor("#d6dfec"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(w1 + 40 + 1, (float) (h - 25) * 6 / 7 + 1,
					2* w1, h - 25 - 1, paint);
			paint.setColor(Color.parseColor("#1c5098"));// 深蓝色
			canvas.drawText(bpStrMeasure[3], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 7 / 7 -(h-25)/28, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
		break;
		case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[0], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 2 / 7 +(h-25)/28, paint);
			canvas.drawText(bpStrMeasure[1], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 5 / 7 -(h-25)/28, paint);
			
			paint.setColor(Color.parseColor("#d6dfec"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(w1 + 40 + 1, (float) (h - 25) * 5 / 7 + 1,
					2* w1, (float) (h - 25) * 6 / 7 + 1, paint);

			paint.setColor(Color.parseColor("#1c5098"));// 深蓝色
			canvas.drawText(bpStrMeasure[2], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 6 / 7 -(h-25)/28, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[3], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 7 / 7 -(h-25)/28, paint);
		break;
		case 3:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[0], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 2 / 7 +(h-25)/28, paint);
			paint.setColor(Color.parseColor("#d6dfec"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(w1 + 40 + 1, (float) (h - 25) * 4 / 7 + 1,
					2* w1, (float) (h - 25) * 5 / 7 + 1, paint);

			paint.setColor(Color.parseColor("#1c5098"));// 深蓝色
			canvas.drawText(bpStrMeasure[1], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 5 / 7 -(h-25)/28, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[2], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 6 / 7 -(h-25)/28, paint);
			canvas.drawText(bpStrMeasure[3], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 7 / 7 -(h-25)/28, paint);
		break;
		case 4:
			paint.setColor(Color.parseColor("#d6dfec"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(w1 + 40 + 1, 10 + 1, 2* w1,
					(float) (h - 25) * 4 / 7 + 1, paint);
			paint.setColor(Color.parseColor("#1c5098"));// 深蓝色
			canvas.drawText(bpStrMeasure[0], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 2 / 7 +(h-25)/28, paint);

			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(bpStrMeasure[1], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 5 / 7 -(h-25)/28, paint);
			canvas.drawText(bpStrMeasure[2], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 6 / 7 -(h-25)/28, paint);
			canvas.drawText(bpStrMeasure[3], 80+(2* w1-80)*3/4,
					(float) (h - 25) * 7 / 7 -(h-25)/28, paint);
		break;
		}

		// 画竖线

		paint.setColor(Color.parseColor("#B11096"));// 深紫色
		paint.setStyle(Paint.Style.FILL);
		// Bars share the baseline 10 + 6k = h - 35, with k = (h-45)/6, and rise to the tops from
		// dealWithData; e.g. h 375 gives baseline 340. The purple bar spans x 2.25*w1+40 to
		// 2.5*w1+40, the blue one 2.5*w1+60 to 2.75*w1+60.
		canvas.drawRect(2*w1+w1/4+40, datatrue1, 2*w1+w1/2+40,
				10 + 6 * k, paint);

		paint.setColor(Color.parseColor("#1c5098"));// 深蓝色
		canvas.drawRect(2*w1+w1/2+60, datatrue2, 2*w1+w1*3/4+60, 10 + 6 * k,
				paint);
		Log.i("datatrue211111111111", "" + datatrue2);

	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Slot i is centred at 15dp + (i+1) * dimension, and a tap strictly within 15dp either
		// side selects it. E.g. width 1000 at density 2: dimension = 940/25 = 37 by integer
		// division, and slot 0 is centred at 67 and hit for 37 < x < 97. Windows are wider than
		// the spacing, so neighbours overlap, and the last matching slot wins because each match
		// clears the others.
		int dimension = (getWidth() - dp2px(30)) / 25;
		int x = (int) event.getX();
		for (int i = 0; i < 24; i++) {
			int touch = dp2px(15);
			touch += dimension * (i + 1);
			if (x > touch - dp2px(15) && x < touch + dp2px(15)) {
				text[i] = 1;
				for (int j = 0; j < 24; j++) {
					if (i != j) {
						text[j] = 0;
					}
				}
				// invalidate must be called on the UI thread; postInvalidate queues the redraw
				// from any other thread.
				if (Looper.getMainLooper() == Looper.myLooper()) {
					invalidate();
				} else {
					postInvalidate();
				}
			}
		}
		// The event always goes on to View's default handling, so the return value does not depend
		// on a slot being hit.
		return super.onTouchEvent(event);

	}

	/**
	 * 将dp转化为px
	 */
	private int dp2px(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for non-negative input, e.g. 15dp at
		// density 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 将sp转化为px
	 */
	private int sp2px(int sp) {
		float scaledDensity = getContext().getResources()
				.getDisplayMetrics().scaledDensity;
		// Same rounding, but scaledDensity also includes the user's font scale, so the result
		// follows the text size setting.
		return (int) (sp * scaledDensity + 0.5f);
	}

}
