/*
 * Draws an hourly bar chart of up to 24 values on a grid of 24 columns and 8 rows, with the y-axis
 * top picked from a fixed ladder of maxima. onMeasure stores the size in X_axis and Y_axis. onDraw
 * first lays out axes, grid, labels and the chosen scale in initXY, then draws bars in drawData,
 * which records each column's left x and bar top in circleList. A press picks a column by x in
 * judgePosion, which sets posion and isTouch and redraws. The next draw labels that bar, reports
 * its value to the OnSelectListener and clears isTouch, so the label shows for one draw only.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class StepDayDetailView extends View {

	private int X_axis; // 宽度
	private int Y_axis; // 高度

	/**
	 * In dp; converted with dip2px wherever it is used.
	 */
	private int margin = 10; // 边界

	private int baseStarX;
	private int baseStarY;
	private int baseEndX;
	private int baseEndY;// 起始位置坐标
	private Paint paint;

	private String[] Xnum;// X轴刻度值
	private String[] Ynum;// Y轴刻度值
	/**
	 * Ladder of axis maxima tried in ascending order; initXY stores the chosen index in ScaleIndex
	 * for drawData.
	 */
	private int[] Scale;
	private int ScaleIndex;
	private float[] dataFloatArray = new float[24];
	/**
	 * Rebuilt by drawData on every draw, so its indices match dataFloatArray when judgePosion
	 * hit-tests it.
	 */
	private ArrayList<Circle> circleList = new ArrayList<>();
	private boolean isTouch = false;
	private float spacY, spacX;// 轴线间距
	private int posion = 0;
	private OnSelectListener listener; // 圆点点击

	public StepDayDetailView(Context context) {
		super(context);
		init();
	}

	public StepDayDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StepDayDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void addValue(float[] values) {
		// Clearing the list makes a press before the next draw select nothing.
		circleList.clear();
		this.dataFloatArray = values;
		invalidate();
	}

	private void init() {
		paint = new Paint();
		Xnum = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23" };
		Ynum = new String[] { "200", "", "150", "", "100", "", "50", "", "0" };
		Scale = new int[] { 400, 800, 1600, 2400, 4800, 9600, 144000, 288000, 576000, 1152000 };
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeX = 0, sizeY = 0;
		int wideSize = MeasureSpec.getSize(widthMeasureSpec);
		int wideModel = MeasureSpec.getMode(widthMeasureSpec);
		// EXACTLY gives a 4:3 size, for example 1000 x 750. AT_MOST uses 1080 x 810, or a 4:3
		// size within the given width if that is smaller. UNSPECIFIED measures 0 x 0.
		if (wideModel == MeasureSpec.EXACTLY) {
			sizeX = wideSize;
			sizeY = (int) (sizeX * 0.75);
		} else if (wideModel == MeasureSpec.AT_MOST) {
			sizeX = Math.min(1080, wideSize);
			sizeY = (int) (sizeX * 0.75);
		}
		X_axis = sizeX;
		Y_axis = sizeY;
		setMeasuredDimension(sizeX, sizeY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		initXY(canvas);
		drawData(canvas);
	}

	/**
	 * 初始化XY轴
	 */
	private void initXY(Canvas canvas) {
		// Plot bounds leave 35 dp on the left for y labels, 10 dp on the right, 15 dp at the top
		// and 20 dp at the bottom for x labels; grid, bars and hit tests all use them.
		baseStarX = (int) (dip2px(margin) * 3.5f); // 起始位置x坐标
		baseEndX = X_axis - dip2px(margin);// 结束位置x坐标
		baseStarY = (int) (dip2px(margin) * 1.5); // 起始位置y坐标
		baseEndY = Y_axis - dip2px(margin) * 2; // 结束位置y坐标

		paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
		paint.setStrokeWidth(dip2px(1.5f));
		paint.setTextSize(dip2px(8));
		paint.setTypeface(MyApplication.sRegular);
		canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);// 横向的X轴
		canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);// 竖向的Y轴
		paint.setStrokeWidth(dip2px(1));
		// 画网格线
		Paint brokenLinePaint = new Paint();
		brokenLinePaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
		brokenLinePaint.setAntiAlias(true);
		brokenLinePaint.setAlpha(128);
		brokenLinePaint.setStyle(Paint.Style.STROKE);
		spacX = (baseEndX - baseStarX) / 24f;
		for (int i = 0; i <= 24; i++) {
			canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX
					+ spacX * i, baseEndY, brokenLinePaint);
		}
		for (int i = 0; i < 24; i++) {
			// Only even hours are labelled, centered in their column, one text height plus 5 dp
			// below the x-axis.
			if (i % 2 == 0) {
				float textWigth = (paint.descent() - paint.ascent());
				float textlength = paint.measureText(Xnum[i]);
				canvas.drawText(Xnum[i], baseStarX + i * spacX + spacX / 2
						- textlength / 2, baseEndY + textWigth + dip2px(margin) / 2, paint);
			}
		}
		float maxValue = 0;
		for (int i = 0; i < dataFloatArray.length; i++) {
			if (dataFloatArray[i] > maxValue) {
				maxValue = dataFloatArray[i];
			}
		}
		ScaleIndex = 0;
		// Keeps the last rung that maxValue exceeds, then steps one up so the axis top is at least
		// maxValue. Example: 1000 exceeds 400 and 800, giving index 1 and then 2, so the top is
		// 1600. A maximum of 400 or less, including 0, stays at index 0. A maximum above every
		// rung stays at index 9.
		for (int j = 0; j < Scale.length; j++) {
			if (maxValue > Scale[j]) {
				ScaleIndex = j;
			}
		}
		if (ScaleIndex != Scale.length - 1) {
			if (maxValue != 0) {
				if (!(maxValue <= Scale[0])) {
					ScaleIndex += 1;
				}
			} else {
				ScaleIndex = 0;
			}
		}
		spacY = (baseEndY - baseStarY) / 8f;
		// Grid lines are an eighth of the top apart, and every other line is labelled. Example: a
		// top of 1600 gives 200 per line and labels 1600, 1200, 800, 400 and 0 from top down.
		float Numinterval = Scale[ScaleIndex] / 8f;
		for (int i = 0; i < 9; i++) {
			canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX, baseStarY + spacY * i, brokenLinePaint);
			if (i % 2 == 0) {
				float textWigth = (paint.descent() - paint.ascent());
				float textlength = paint.measureText("" + (int) (Numinterval * (8 - i)));
				canvas.drawText("" + (int) (Numinterval * (8 - i)), baseStarX - textlength - dip2px(margin) / 4, baseStarY + spacY * i + textWigth / 2, paint);
			}
		}
	}

	/**
	 * 绘制数据
	 */
	private void drawData(Canvas canvas) {
		circleList.clear();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dip2px(2));
		Paint graphPaint = new Paint();
		graphPaint.setColor(getResources().getColor(R.color.graph_green));
		graphPaint.setAntiAlias(true);
		graphPaint.setStyle(Paint.Style.STROKE);
		// Each bar is a stroke 0.6 of a column wide, drawn on the column's center line x + spacX /
		// 2.
		graphPaint.setStrokeWidth(spacX * 0.6f);

		for (int i = 0; i < dataFloatArray.length; i++) {
			float value = dataFloatArray[i];
			// Capping at the top rung limits a bar to the full plot height when the value exceeds
			// every rung.
			if (value > Scale[Scale.length - 1]) {
				value = Scale[Scale.length - 1];
			}
			// Example: value 800 on a top of 1600 puts y halfway between baseEndY and baseStarY.
			float y = baseEndY - (value / Scale[ScaleIndex]) * (baseEndY - baseStarY);
			float x = baseStarX + i * spacX;

			// The stored x is the column's left edge, not the bar center, which judgePosion relies
			// on.
			circleList.add(new Circle(x, y, dip2px(3)));
			canvas.drawLine(spacX / 2 + x, baseEndY, spacX / 2 + x, y, graphPaint);

		}
		// Resetting isTouch here means the label and the listener call happen only on the first
		// draw after a press.
		if (isTouch) {
			paint.setStrokeWidth(dip2px(1));
			isTouch = false;
			Circle c = circleList.get(posion);
			float textWigth = (paint.descent() - paint.ascent());
			float textlength = paint.measureText("" + (int) dataFloatArray[posion]);
			canvas.drawText("" + (int) dataFloatArray[posion], c.getX()
					- textlength / 2 + spacX / 2, c.getY() - textWigth, paint);
			if(listener!=null){
				listener.onSelect((int) dataFloatArray[posion]);
			}
		}
	}

	/**
	 * Joins two circle centers with a segment shortened by each radius along the line, so it meets
	 * both rims. Example: from (0, 0) radius 1 to (3, 4) radius 1, the length is 5, giving (0.6,
	 * 0.8) to (2.4, 3.2).
	 */
	private void drawLineBetweenCirCLe(Canvas canvas, float startx, float starty, float startr, float endx, float endy, float endr) {
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(dip2px(1));
		linePaint.setAntiAlias(true);
		linePaint.setColor(getResources().getColor(R.color.graph_green));

		// 三角形边长
		float width = endx - startx;
		float height = endy - starty;
		// 斜边长
		double length = Math.hypot(width, height);

		float realStartx = (float) (startx + width * startr / length);
		float realStarty = (float) (starty + height * startr / length);
		float realEndx = (float) (endx - width * endr / length);
		float realEndy = (float) (endy - height * endr / length);

		canvas.drawLine(realStartx, realStarty, realEndx, realEndy, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Only a press selects; moves and releases fall through to View's handling.
		case MotionEvent.ACTION_DOWN:
			float tempX = event.getX();
			float tempY = event.getY();
			judgePosion(tempX);
			break;

		}
		return super.onTouchEvent(event);
	}

	private void judgePosion(float tempX) {
		// Empty before the first draw and between a press and the next draw, so such a press does
		// nothing.
		if (circleList.isEmpty()) {
			return;
		}
		for (int i = 0; i < circleList.size(); i++) {
			Circle circle = circleList.get(i);
			// Accepts x within the column that starts at the stored left x. The first match
			// wins.
			if (tempX >= circle.getX() && tempX <= circle.getX() + spacX) {
				isTouch = true;
				posion = i;
				// Clearing blocks a second selection until drawData rebuilds the list on the
				// redraw requested next.
				circleList.clear();
				this.invalidate();
				break;
			}
		}
	}

	/**
	 * The listener runs from onDraw, on the first draw after a press, with the value truncated to
	 * int.
	 */
	public void setSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	public interface OnSelectListener {
		public void onSelect(int step);
	}

	/**
	 * 把dp转换为px
	 * 
	 * @param dpValue
	 * @return
	 */
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Example: density 1.5 and 1.5 dp give 2.25 + 0.5, which truncates to 2.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Hit data for one column: its left x, its bar's top y and a 3 dp radius.
	 */
	private class Circle {
		private float x;
		private float y;
		private float r;

		public Circle(float x, float y, float r) {
			super();
			this.x = x;
			this.y = y;
			this.r = r;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getR() {
			return r;
		}

	}
}
