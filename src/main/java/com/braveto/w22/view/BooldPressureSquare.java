/*
 * Draws a zone chart of four nested colored rectangles in the bottom-left corner of two dashed
 * axes. The upper value runs from 0 to 300 on the y axis and the lower value from 0 to 300 on the
 * x axis, and a white dot marks the pair given to setData. Each onDraw passes the current pair to
 * dealWithData, which turns it into trueDataDown (x) and trueDataUp (y) on the same piecewise
 * scale as the zone edges and the labels.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.braveto.hekaplus.R;

public class BooldPressureSquare extends View {
	private Paint paint;
	private String[] color = new String[] { "#F48F47", "#E6C72F", "#7DBC53",
			"#427E5A" };

	private float dataTempUp = (float) 139.0;
	private float dataTempDown = (float) 87.0;

	private float trueDataUp;
	private float trueDataDown;

	private float dataUp;
	private float dataDown;

	private static final int DEFAULT_BORDER_WIDTH = 1;
	private static final int DEFAULT_BORDER_COLOR = Color.RED;

	// 外框的顏色
	private int mBorderColor;
	// 外框的寬度
	private float mBorderWidth;

	/**
	 * This is the only constructor, so the view must be created with an AttributeSet, as happens
	 * when it is inflated from layout XML.
	 */
	public BooldPressureSquare(Context context, AttributeSet attrs) {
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

	/**
	 * The upper value comes first, then the lower one. A pair of zeros hides the dot.
	 */
	public void setData(float temp, float temp2) {
		dataUp = temp;
		dataDown = temp2;
		invalidate();

	}

	/**
	 * Maps the upper value to y by cutting the height into sevenths (hT), with 90, 120, 140 and
	 * 300 at 5, 3, 2 and 1 hT from the top and each band scaled linearly. With height 350, hT is
	 * 50, so 130 lands halfway between 120 (150) and 140 (100), at 125. Zero or less goes to the
	 * bottom, and anything above 300 goes to hT.
	 */
	private void dealWithData(float dataUp, float dataDown, float width,
			float height) {
		if (dataUp <= 0) {
			trueDataUp = height;
		} else if (dataUp > 0 && dataUp <= 90) {
			float heightT = height / 7;
			trueDataUp = (float) ((1 - (dataUp / (float) 90))) * heightT * 2
					+ 5 * heightT;
		} else if (dataUp > 90 && dataUp <= 120) {
			float heightT = height / 7;
			trueDataUp = (float) ((1 - (dataUp - 90) / (float) 30)) * heightT
					* 2 + 3 * heightT;

		} else if (dataUp > 120 && dataUp <= 140) {
			float heightT = height / 7;
			trueDataUp = (float) ((1 - (dataUp - 120) / (float) 20)) * heightT
					+ 2 * heightT;
		} else if (dataUp > 140 && dataUp <= 300) {
			float heightT = height / 7;
			trueDataUp = (float) ((1 - (dataUp - 140) / (float) 160)) * heightT
					+ 1 * heightT;
		} else if (dataUp > 300) {
			trueDataUp = height / 7;
		}

		// Maps the lower value to x using width sevenths (wT) offset by 40, with 60, 80, 90 and
		// 300 at 2, 4, 5 and 6 wT. With width 350, a value of 85 gives 200 + 25 + 40 = 265. Values
		// above 300 match no branch and keep the previous x.
		if (dataDown <= 0) {
			trueDataDown = 40;
		} else if (dataDown > 0 && dataDown < 60) {
			float heightT = width / 7;
			trueDataDown = 2 * heightT * ((dataDown ) / 60) + 40;

		} else if (dataDown >= 60 && dataDown <= 80) {
			float heightT = width / 7;
			trueDataDown = 2 * heightT * ((dataDown - 60) / 20) + 2
					* heightT + 40;

		} else if (dataDown > 80 && dataDown <= 90) {
			float heightT = width / 7;
			trueDataDown = heightT * ((dataDown - 80) / 10) + 4 * heightT + 40;

		} else if (dataDown > 90 && dataDown <= 300) {
			float heightT = width / 7;
			trueDataDown = +heightT * ((dataDown - 90) / 210) + 5
					* heightT + 40;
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
		paint.setAntiAlias(true);// 去除錯齒
		paint.setTextSize(20);
		float height = getHeight();
		int width = (int) (getWidth() - 10);
		float width1 = getWidth() - 40;
		// Keeps 43 pixels at the bottom for the x axis and its labels, and 40 on the left for the
		// y axis. These sizes feed both the zones and dealWithData, so the dot lines up with the
		// zones.
		float height2 = getHeight() - 43;

		dealWithData(dataUp, dataDown, width1, height2);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path = new Path();
		path.moveTo(40, height - 40);
		path.lineTo(40, 0);

		DashPathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path2 = new Path();
		path2.moveTo(40, height - 40);
		path2.lineTo(width, height - 40);

		DashPathEffect effects2 = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects2);
		canvas.drawPath(path2, paint);

		// The zones are filled from largest to smallest, so each smaller one paints over the one
		// before it. Reversing the order would hide the inner zones.
		paint.setColor(Color.parseColor(color[0]));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(43, height2 / 7 * 1, width1 / 7 * 6 + 40, height2,
				paint);

		paint.setColor(Color.parseColor(color[1]));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(43, height2 / 7 * 2, width1 / 7 * 5 + 40, height2,
				paint);
		paint.setColor(Color.parseColor(color[2]));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(43, height2 / 7 * 3, width1 / 7 * 4 + 40, height2,
				paint);
		paint.setColor(Color.parseColor(color[3]));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(43, height2 / 7 * 5, width1 / 7 * 2 + 40, height2,
				paint);
		paint.setColor(Color.DKGRAY);
		Path path3 = new Path(); // 創建一個路徑
		paint.setTextSize(15);
		canvas.drawText("0", 25, height - 38, paint);
		canvas.drawText("90", 17, (height2 / 7 * 5) + 3, paint);
		canvas.drawText("120", 12, (height2 / 7 * 3) + 3, paint);
		canvas.drawText("140", 12, (height2 / 7 * 2) + 3, paint);
		canvas.drawText("300", 12, (height2 / 7 * 1) + 3, paint);

		paint.setColor(Color.DKGRAY);
		Path path4 = new Path(); // 創建一個路徑
		paint.setTextSize(15);
		canvas.drawText("60", (width1 / 7 * 2 + 40) - 3, height - 20, paint);
		canvas.drawText("80", (width1 / 7 * 4 + 40) - 3, height - 20, paint);
		canvas.drawText("90", (width1 / 7 * 5 + 40) - 3, height - 20, paint);
		canvas.drawText("300", (width1 / 7 * 6 + 40) - 3, height - 20, paint);
		// The dot is skipped only when both values are 0. If just one of them is zero, the dot is
		// still drawn, at the edge of the plot.
		if (dataUp == 0 && dataDown == 0) {

		} else {
			paint.setColor(Color.WHITE);
			Log.i("trueDataDown", trueDataDown + ":" + "trueDataDown" + ":"
					+ trueDataUp + ":" + "trueDataUp");
			canvas.drawCircle(trueDataDown, trueDataUp, 9, paint);
		}
	}

}
