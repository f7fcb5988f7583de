/*
 * A custom Android view that draws two vertical bars against a four-band scale, with a column of
 * four labels for each bar in which the label for the bar's current band is highlighted. Callers
 * pass raw values to setData, which only stores them and requests a redraw. onDraw then calls
 * dealWithData with the current height to turn each value into a bar-top y coordinate and a band
 * number, and draws the grid, axis titles, labels and bars from those shared fields. Touches
 * select one of 24 horizontal slots in the text array and trigger a redraw.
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

/**
 * Raw values live in datatemp1/2 and are converted again on every draw, because the pixel position
 * depends on getHeight(), which is only known at layout time.
 */
public class SleepDetailDataView_t extends View {

	/* data temp variable */
	private float datatemp1 = -1;
	/**
	 * -1 is the "no value" marker; dealWithData maps any negative value to the baseline and band
	 * -1, so no label is highlighted.
	 */
	private float datatemp2 = -1;
	/* the data to draw */
	private float datatrue1 = 45;
	/**
	 * The initial 45 is always overwritten by the dealWithData call at the start of onDraw.
	 */
	private float datatrue2 = 45;
	/**
	 * Has 25 slots, but onTouchEvent only writes indexes 0 to 23, leaving at most one of them set
	 * to 1.
	 */
	private int[] text = new int[24 + 1];
	/* paint object */
	private Paint paint;
	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private final int TRUE = 1;
	private static final int DEFAULT_BORDER_WIDTH = 1;
	/**
	 * Only the two-argument constructor fills these from XML attributes; the other constructors
	 * keep Java's default of 0 for both.
	 */
	private int mBorderColor;
	private float mBorderWidth;
	private int isheightNormal = -1;// which band the sleep duration falls into

	/**
	 * Same encoding as isheightNormal, but for the second value: 1 to 4 for a band, -1 for a
	 * negative input.
	 */
	private int islowNormal = -1;
	/**
	 * Eight labels: indexes 0 to 3 form the first column from top to bottom, and 4 to 7 form the
	 * second column in the same order.
	 */
	private String[] sleepStrMeasure;

	/* constructor one param */
	public SleepDetailDataView_t(Context context) {
		super(context);
		// All three constructors build the same label array, so onDraw can index it without a null
		// check whichever constructor inflated the view.
		sleepStrMeasure = new String[]{
				  getResources().getString(R.string.text_detail_sleep_measure1),
				  getResources().getString(R.string.text_detail_sleep_measure2),
				  getResources().getString(R.string.text_detail_sleep_measure3),
				  getResources().getString(R.string.text_detail_sleep_measure4),
				  getResources().getString(R.string.text_detail_sleep_measure5),
				  getResources().getString(R.string.text_detail_sleep_measure6),
				  getResources().getString(R.string.text_detail_sleep_measure7),
				  getResources().getString(R.string.text_detail_sleep_measure8) };

	}

	/* constructor for two params */
	public SleepDetailDataView_t(Context context, AttributeSet attrs) {
		super(context, attrs);

		 sleepStrMeasure = new String[]{
				  getResources().getString(R.string.text_detail_sleep_measure1),
				  getResources().getString(R.string.text_detail_sleep_measure2),
				  getResources().getString(R.string.text_detail_sleep_measure3),
				  getResources().getString(R.string.text_detail_sleep_measure4),
				  getResources().getString(R.string.text_detail_sleep_measure5),
				  getResources().getString(R.string.text_detail_sleep_measure6),
				  getResources().getString(R.string.text_detail_sleep_measure7),
				  getResources().getString(R.string.text_detail_sleep_measure8) };

		// Styleable index 0 is read as the border color and index 1 as the border width; recycle
		// runs in finally so the TypedArray is released even if a read throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			a.recycle();
		}
	}

	/* constructor for three params */
	public SleepDetailDataView_t(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sleepStrMeasure = new String[]{
				  getResources().getString(R.string.text_detail_sleep_measure1),
				  getResources().getString(R.string.text_detail_sleep_measure2),
				  getResources().getString(R.string.text_detail_sleep_measure3),
				  getResources().getString(R.string.text_detail_sleep_measure4),
				  getResources().getString(R.string.text_detail_sleep_measure5),
				  getResources().getString(R.string.text_detail_sleep_measure6),
				  getResources().getString(R.string.text_detail_sleep_measure7),
				  getResources().getString(R.string.text_detail_sleep_measure8) };

	}

	/* set the data to be draw */
	public void setData(float data1, float data2) {
		// Only stores the values; the conversion to pixels happens in onDraw via dealWithData.
		this.datatemp1 = data1;
		this.datatemp2 = data2;
		this.invalidate();
	}

	/* deal with the data */
	public void dealWithData(float data1, float data2, float height) {
		// The plot runs from y=0 down to a baseline at height-35 and is split into four quarters
		// of (height-35)/4 each. Each band of data1 fills one quarter, linearly within the band,
		// with larger values reaching higher. Example: with height 435, the plot is 400 and a
		// quarter is 100; data1=300 falls in band 2, so the top is (1-60/180)*100+200 = 266.7.
		// Values of 720 or more are clamped to y=11 in band 4.
		if (data1 >= 0 && data1 < 240) {
			Log.i("datatrue1datatrue1", "1");
			datatrue1 = (1.0f - data1 / 240) * ((height - 35) / 4) + (height - 35) * 3.0f / 4;
			isheightNormal = 1;
		} else if (data1 >= 240 && data1 < 420) {
			Log.i("datatrue1datatrue1", "2");
			datatrue1 = (1.0f - (data1 - 240) / 180) * ((height - 35) / 4) + (height - 35) * 2.0f / 4;
			isheightNormal = 2;
		} else if (data1 >= 420 && data1 < 540) {
			datatrue1 = (1.0f - (data1 - 420) / 120) * ((height - 35) / 4) + (height - 35) * 1.0f / 4;
			isheightNormal = 3;
		} else if (data1 >= 540 && data1 < 720) {
			datatrue1 = (1.0f - (data1 - 540) / 180) * ((height - 35) / 4);
			isheightNormal = 4;
		} else if (data1 < 0) {
			datatrue1 = height - 35;
			isheightNormal = -1;
		} else {
			datatrue1 = (float) (11);
			isheightNormal = 4;
		}
		// Same layout as data1, but with four equal bands 60 wide (0 to 240). Example: with height
		// 435, data2=90 gives (1-30/60)*100+200 = 250. Values of 240 or more are clamped to y=11
		// and band 4.
		if (data2 >= 0 && data2 < 60) {
			datatrue2 = (1.0f - data2 / 60) * ((height - 35) / 4) + (height - 35) * 3.0f / 4;
			islowNormal = 1;
		} else if (data2 >= 60 && data2 < 120) {
			datatrue2 = (1.0f - (data2 - 60) / 60) * ((height - 35) / 4) + (height - 35) * 2.0f / 4;
			islowNormal = 2;
		} else if (data2 >= 120 && data2 < 180) {
			datatrue2 = (1.0f - (data2 - 120) / 60) * ((height - 35) / 4) + (height - 35) * 1.0f / 4;
			islowNormal = 3;
		} else if (data2 >= 180 && data2 < 240) {
			datatrue2 = (1.0f - (data2 - 180) / 60) * ((height - 35) / 4);
			islowNormal = 4;
		} else if (data2 < 0) {
			datatrue2 = height - 35;
			islowNormal = -1;
		} else {
			datatrue2 = (float) (11);
			islowNormal = 4;
		}
	}

	/**
	 * Paint, Path and DashPathEffect objects are created on every draw, which is why the
	 * allocation lint warning is suppressed.
	 */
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

		float height = (float) getHeight();
		float width = getWidth();
		// The width is split into three equal columns after a 10px margin. Example: width 610
		// gives width_part 200, so the dashed verticals sit at x=40 and x=400.
		float width_part = (float) (width - 10) / 3;
		// This must run before the labels and bars are drawn, because both read the band numbers
		// and bar tops it sets.
		dealWithData(datatemp1, datatemp2, height);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY); // for y axis
		Path path = new Path();
		path.moveTo(40, 0);
		path.lineTo(40, height - 30);
		// Dashes are 5px on and 5px off, with a phase of 1.
		DashPathEffect dashPath = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(dashPath);
		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);// for y axis
		path = new Path();
		path.moveTo(width_part * 2, 0);
		path.lineTo(width_part * 2, height - 30);
		dashPath = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(dashPath);
		canvas.drawPath(path, paint);

		// Only used as h*6+10, which equals height-35, so the bars end on the same baseline that
		// dealWithData measures from.
		float h = (float) (height - 45) / 6;

		// draw up line first part
		paint = new Paint();
		int lineColor = Color.parseColor("#D3D3D3");
		paint.setColor(lineColor);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		// draw line
		canvas.drawLine(40, 10, width_part * 2, 10, paint);
		// Each grid row has a line at y=10, lines at (height-25)*k/4-10 for k=3,2,1, and a
		// baseline at height-35. With height 435, these give 297.5, 195, 92.5 and 400. The rows
		// are drawn in three horizontal segments: 40 to width_part+35, width_part+35 to
		// 2*width_part, and 2*width_part+40 to 3*width_part.
		canvas.drawLine(40, ((height - 25) * 3.0f / 4) - 10, width_part + 35, ((height - 25) * 3.0f / 4) - 10, paint);
		canvas.drawLine(40, ((height - 25) * 2.0f / 4) - 10, width_part + 35, ((height - 25) * 2.0f / 4) - 10, paint);
		canvas.drawLine(40, ((height - 25) * 1.0f / 4) - 10, width_part * 2, ((height - 25) * 1.0f / 4) - 10, paint);
		canvas.drawLine(40, ((height - 35) / 1) * 1.0f, width_part * 2, ((height - 35) / 1) * 1.0f, paint);
		canvas.drawLine(width_part + 35, 10, width_part * 2, 10, paint);
		canvas.drawLine(width_part + 35, ((height - 25) * 3.0f / 4) - 10, width_part * 2, ((height - 25) * 3.0f / 4) - 10, paint);
		canvas.drawLine(width_part + 35, ((height - 25) * 2.0f / 4) - 10, width_part * 2, ((height - 25) * 2.0f / 4) - 10, paint);
		canvas.drawLine(width_part + 35, ((height - 25) * 1.0f / 4) - 10, width_part * 2, ((height - 25) * 1.0f / 4) - 10, paint);
		canvas.drawLine(width_part + 35, ((height - 35) / 1) * 1.0f, width_part * 2, ((height - 35) / 1) * 1.0f, paint);
		canvas.drawLine(width_part * 2 + 40, 10, width_part * 3, 10, paint);
		canvas.drawLine(width_part * 2 + 40, ((height - 25) * 3.0f / 4) - 10, width_part * 3, ((height - 25) * 3.0f / 4) - 10, paint);
		canvas.drawLine(width_part * 2 + 40, ((height - 25) * 2.0f / 4) - 10, width_part * 3, ((height - 25) * 2.0f / 4) - 10, paint);
		canvas.drawLine(width_part * 2 + 40, ((height - 25) * 1.0f / 4) - 10, width_part * 3, ((height - 25) * 1.0f / 4) - 10, paint);
		canvas.drawLine(width_part * 2 + 40, ((height - 35) / 1) * 1.0f, width_part * 3, ((height - 35) / 1) * 1.0f, paint);

		int color = Color.parseColor("#333333");
		paint.setColor(color);
		// A darker vertical divider between the two label columns, running from the top grid line
		// to the baseline.
		canvas.drawLine(width_part + 20, 10, width_part + 20, ((height - 35) / 1) * 1.0f, paint);

		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.CENTER);
		color = Color.parseColor("#949599");
		paint.setColor(color);
		
		String text_detail_sleep_duration = getResources().getString(R.string.sleep_axis_duration);
		String text_detail_sleep_quality = getResources().getString(R.string.sleep_axis_quality);
		
		// Both titles are drawn centered because the alignment is CENTER. Example: with width_part
		// 200, duration_left is 235/2+17.5 = 135 and quality_left is (400-70)*0.75+70 = 317.5.
		float duration_left = (width_part + 35) / 2 + 17.5f;
		canvas.drawText(text_detail_sleep_duration, duration_left, height - 5, paint);
		float quality_left = (width_part * 2 - 70) * 3.0f / 4 + 70;
		canvas.drawText(text_detail_sleep_quality, quality_left, height - 5, paint);

		paint.setTextSize(25);
		paint.setTextAlign(Paint.Align.CENTER);
		// Labels start at size 25. Each label wider than duration_left restarts at 24 and steps
		// down by 1 until it fits, stopping at size 1. The size left after the loop is therefore
		// the one reached for the last label that overflowed at the size current then; a label
		// that already fits, or is empty, leaves the size unchanged. The quality labels are
		// checked against the same duration_left width.
		float len = 0;
		int i = 0;
		// shrink the text size until each label fits
		while (i < sleepStrMeasure.length) {
			len = paint.measureText(sleepStrMeasure[i]);
			int temp = 24;
			int tmp_i = 0;
			while (temp > tmp_i) {
				if (len > duration_left && len != 0) {
					paint.setTextSize(temp);
					temp--;
				} else {
					break;
				}
				len = paint.measureText(sleepStrMeasure[i]);
			}
			i++;
		}
		// isheightNormal is -1 for a missing value, which draws no labels, or else 1 to 4. Labels
		// go from the top row down, index 0 at the top, so band 1 (bottom quarter) highlights
		// index 3. Each row sits an eighth of the plot height above its quarter line.
		switch (isheightNormal) {
		case 1:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[0], duration_left, (height - 25) * 1.0f / 4 - (height - 35) / 8, paint);
			canvas.drawText(sleepStrMeasure[1], duration_left, (height - 25) * 2.0f / 4 - (height - 35) / 8, paint);
			canvas.drawText(sleepStrMeasure[2], duration_left, (height - 25) * 3.0f / 4 - (height - 35) / 8, paint);
			color = Color.parseColor("#1c5098");
			paint.setColor(color);
			canvas.drawText(sleepStrMeasure[3], duration_left, (height - 25) * 4.0f / 4 - (height - 35) / 8, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;
		case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[0], duration_left, (height - 25) * 1.0f / 4 - (height - 35) / 8, paint);
			canvas.drawText(sleepStrMeasure[1], duration_left, (height - 25) * 2.0f / 4 - (height - 35) / 8, paint);
			color = Color.parseColor("#1c5098");
			paint.setColor(color);
			canvas.drawText(sleepStrMeasure[2], duration_left, (height - 25) * 3.0f / 4 - (height - 35) / 8, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[3], duration_left, (height - 25) * 4.0f / 4 - (height - 35) / 8, paint);
			break;
		case 3:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[0], duration_left, (height - 25) * 1.0f / 4 - (height - 35) / 8, paint);
			color = Color.parseColor("#1c5098");
			paint.setColor(color);
			canvas.drawText(sleepStrMeasure[1], duration_left, (height - 25) * 2.0f / 4 - (height - 35) / 8, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[2], duration_left, (height - 25) * 3.0f / 4 - (height - 35) / 8, paint);
			canvas.drawText(sleepStrMeasure[3], duration_left, (height - 25) * 4.0f / 4 - (height - 35) / 8, paint);
			break;
		case 4:
			paint.setColor(Color.parseColor("#D3D3D3"));
			color = Color.parseColor("#1c5098");
			paint.setColor(color);
			canvas.drawText(sleepStrMeasure[0], duration_left, (height - 25) * 1.0f / 4 - (height - 35) / 8, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[1], duration_left, (height - 25) * 2.0f / 4 - (height - 35) / 8, paint);
			canvas.drawText(sleepStrMeasure[2], duration_left, (height - 25) * 3.0f / 4 - (height - 35) / 8, paint);
			canvas.drawText(sleepStrMeasure[3], duration_left, (height - 25) * 4.0f / 4 - (height - 35) / 8, paint);
			break;
		}
		// Second label column at quality_left, using the same row positions and highlight rule
		// with teal in place of blue: band 1 highlights index 7 and band 4 highlights index 4. For
		// -1, no quality labels are drawn. With height 435, the rows sit at 52.5, 155, 257.5 and
		// 360.
		switch (islowNormal) {
		case 1:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[4], quality_left, (height - 25) * 1.0f / 4 - (height - 35) / 8,
					paint);
			canvas.drawText(sleepStrMeasure[5], quality_left, (height - 25) * 2.0f / 4 - (height - 35) / 8,
					paint);
			canvas.drawText(sleepStrMeasure[6], quality_left, (height - 25) * 3.0f / 4 - (height - 35) / 8,
					paint);
			color = Color.parseColor("#00AA9D");
			paint.setColor(color);
			canvas.drawText(sleepStrMeasure[7], quality_left, (height - 25) * 4.0f / 4 - (height - 35) / 8,
					paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;
		case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[4], quality_left, (height - 25) * 1.0f / 4 - (height - 35) / 8,
					paint);
			canvas.drawText(sleepStrMeasure[5], quality_left, (height - 25) * 2.0f / 4 - (height - 35) / 8,
					paint);
			color = Color.parseColor("#00AA9D");
			paint.setColor(color);
			canvas.drawText(sleepStrMeasure[6], quality_left, (height - 25) * 3.0f / 4 - (height - 35) / 8,
					paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[7], quality_left, (height - 25) * 4.0f / 4 - (height - 35) / 8,
					paint);
			break;
		case 3:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[4], quality_left, (height - 25) * 1.0f / 4 - (height - 35) / 8,
					paint);
			color = Color.parseColor("#00AA9D");
			paint.setColor(color);
			canvas.drawText(sleepStrMeasure[5], quality_left, (height - 25) * 2.0f / 4 - (height - 35) / 8,
					paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[6], quality_left, (height - 25) * 3.0f / 4 - (height - 35) / 8,
					paint);
			canvas.drawText(sleepStrMeasure[7], quality_left, (height - 25) * 4.0f / 4 - (height - 35) / 8,
					paint);

			break;
		case 4:
			paint.setColor(Color.parseColor("#D3D3D3"));
			color = Color.parseColor("#00AA9D");
			paint.setColor(color);
			canvas.drawText(sleepStrMeasure[4], quality_left, (height - 25) * 1.0f / 4 - (height - 35) / 8,
					paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(sleepStrMeasure[5], quality_left, (height - 25) * 2.0f / 4 - (height - 35) / 8,
					paint);
			canvas.drawText(sleepStrMeasure[6], quality_left, (height - 25) * 3.0f / 4 - (height - 35) / 8,
					paint);
			canvas.drawText(sleepStrMeasure[7], quality_left, (height - 25) * 4.0f / 4 - (height - 35) / 8,
					paint);

			break;
		}
		// Both bars lie in the third column, each spanning two sevenths of width_part; with
		// width_part 200, the first spans x 458.6 to 515.7 and the second 535.7 to 592.9. Each top
		// comes from dealWithData and each bottom is the baseline, so a negative value gives a bar
		// of zero height.
		paint.setColor(Color.parseColor("#1c5098"));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(width_part * 2 + width_part / 7 + 30, datatrue1, width_part * 2 + (width_part * 3) / 7 + 30, h * 6 + 10, paint);
		
		paint.setColor(Color.parseColor("#00AA9D"));
		canvas.drawRect(width_part * 2 + (width_part * 3) / 7 + 50, datatrue2, width_part * 2 + (width_part * 5) / 7 + 50, h * 6 + 10, paint);
		Log.i("datatrue211111111111", datatrue2 + "");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The width minus 30dp is divided into 25 slots. Slot j (1 to 24) is hit when x lies
		// within 15dp of width*j, since the two dp2px(15) terms cancel. Example at density 1 with
		// a 1030px view: the slot width is 40, so x=95 falls inside 65 to 115 and marks text[1].
		// When zones overlap, each later match clears the earlier ones.
		int leftpadding = dp2px(30);
		int width = (getWidth() - leftpadding) / 25;
		int mNowX = (int) ev.getX();
		int j = 0;
		for (int i = 0; i < 24; i++) {
			j = i + 1;
			if (mNowX > dp2px(15) + width * j - dp2px(15)
					&& mNowX < dp2px(15) + width * j + dp2px(15)) {
				text[i] = 1;
				for (int t = 0; t < 24; t++) {
					if (i != t) {
						text[t] = 0;
					}
				}
				// invalidate may only be called on the UI thread, so other threads go through
				// postInvalidate.
				if (Looper.getMainLooper() == Looper.myLooper()) {
					invalidate();
				} else {
					postInvalidate();
				}
			}

		}
		// The super result is returned, so selecting a slot does not by itself claim the touch
		// stream.
		return super.onTouchEvent(ev);
	}

	private int dp2px(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel for positive input. Example:
		// 15dp at density 2.625 gives 39.375+0.5 = 39.875, which becomes 39.
		return (int) (dp * density + 0.5f);
	}

	private int sp2px(int sp) {
		// Uses scaledDensity, which includes the user's font scale, so text sizes follow the
		// system font setting where dp sizes do not.
		float density = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * density + 0.5f);
	}

}
