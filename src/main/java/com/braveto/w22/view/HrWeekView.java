/*
 * Draws a seven-day line chart on a fixed 0 to 200 scale, one column per weekday label, and lets a
 * tap select one point. addValue keeps the array but ignores its final element, then requests a
 * redraw. Each onDraw lays out the plot box and grid in initXY, then draws, links and optionally
 * labels the points in drawData. A tap down sets posion and isTouch through judgePosion, and the
 * redraw it triggers shows that value above its point and hands it to the listener once.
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

/**
 * 这个类放置的是折线图 画布的宽度也是自适应模式的
 */
public class HrWeekView extends View {
	private Paint paint;

	private int X_axis, Y_axis;

	private int baseStarX, baseStarY, baseEndX, baseEndY;
	private String[] Week;
	private String[] Ynum;
	private float spacX, spacY;
	private int margin = 10;

	private OnSelectListener listener;// 回调
	private boolean isTouch = false;
	// 选中的点
	private int posion = 0;
	// 传入的数据
	private float[] dataFloatArray = new float[8];
	/**
	 * It is 0 before addValue runs, and in that state the default all-zero array plots nothing.
	 */
	private int inDex;
	// 点的集合
	private ArrayList<Circle> circleList = new ArrayList<Circle>();

	/**
	 * Records where each point was drawn, so segments can be trimmed to its outline and taps
	 * matched to it. A null entry in circleList keeps list indices equal to data indices.
	 */
	private class Circle {
		private float x;
		private float y;
		private float r;

		public Circle(float x, float y, float r) {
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

	public HrWeekView(Context context) {
		super(context);
		init();
	}

	public HrWeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HrWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * values must not be null. The search starts at the second-to-last element, so an
	 * eight-element array plots at most indices 0 to 6. For {0, 90, 85, 0, 0, 0, 0, 50}, inDex is
	 * 2 and the chart stops at the Tuesday column.
	 */
	public void addValue(float[] values) {
		this.dataFloatArray = values;
		circleList.clear();
		isTouch = false;
		inDex = values.length - 2;// 一周有7天，数组最后一个元素不参与绘制
		for (int i = values.length - 2; i >= 0; i--) {
			if (values[i] > 0) {
				inDex = i;
				break;
			}
		}
		postInvalidate();
	}

	private void init() {
		paint = new Paint();
		Ynum = new String[] { "200", "", "150", "", "100", "", "50", "", "0" };
		// Index 0 is Sunday, so data index i is plotted at the column for Week[i].
		Week = new String[] {getResources().getString(R.string.text_myreport_sunday),
							getResources().getString(R.string.text_myreport_monday),
				getResources().getString(R.string.text_myreport_tuesday),
				getResources().getString(R.string.text_myreport_wendesday),
				getResources().getString(R.string.text_myreport_thursday),
				getResources().getString(R.string.text_myreport_friday),
				getResources().getString(R.string.text_myreport_saturday)};
	}

	/**
	 * Width is the exact size, limited to 720 px under AT_MOST, or 0 if unspecified. Height is the
	 * spec size unless unspecified, and initXY uses both as the drawing size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			width = size;
		} else if (mode == MeasureSpec.AT_MOST) {
			width = Math.min(720, size);
		}
		int height = 0;
		int modeH = MeasureSpec.getMode(heightMeasureSpec);
		int sizeH = MeasureSpec.getSize(heightMeasureSpec);
		if (modeH == MeasureSpec.EXACTLY || modeH == MeasureSpec.AT_MOST) {
			height = sizeH;
		}
		X_axis = width;
		Y_axis = height;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.WHITE);
		paint.setTextSize(20f);
		paint.setAntiAlias(true);
		// 只画边框
		paint.setStyle(Paint.Style.STROKE);
		initXY(canvas);
		drawData(canvas);
	}

	private void initXY(Canvas canvas) {
		// At density 3 one margin is 30 px, so a 1080 px wide view plots from x 75 (2.5 margins)
		// to 1050 (1 margin).
		baseStarX = (int) (dip2px(margin) * 2.5f);
		baseEndX = X_axis - dip2px(margin);
		baseStarY = (int) (dip2px(margin) * 1.5);
		baseEndY = Y_axis - dip2px(margin) * 2;
		paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
		paint.setStrokeWidth(dip2px(1.5f));
		paint.setTextSize(dip2px(8f));
		paint.setTypeface(MyApplication.sRegular);
		canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
		canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);

		paint.setStrokeWidth(dip2px(1f));
		Paint p2 = new Paint();
		p2.setColor(getResources().getColor(R.color.wgn_link_pressed));
		p2.setAntiAlias(true);
		p2.setAlpha(128);
		p2.setStyle(Paint.Style.STROKE);
		// Six gaps give seven columns. In the example above spacX is 975 / 6 = 162.5 px, which is
		// also the width of each tap zone.
		spacX = ((float) (baseEndX - baseStarX)) / 6;
		// X坐标
		for (int i = 0; i < 7; i++) {
			canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX + spacX
					* i, baseEndY - 5, paint);
			canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX
					* i, baseEndY - 5, p2);
			// 用来测定文字，居中画文字（X）
			float fontHeight = paint.descent() - paint.ascent();
			float textWidth = paint.measureText(Week[i]);
			canvas.drawText(Week[i], baseStarX + (i * spacX) - textWidth
					/ 2, baseEndY + dip2px(margin) / 2 + fontHeight, paint);
		}
		// Y坐标
		// 每一份的长度
		spacY = ((float) (baseEndY - baseStarY)) / 8;
		for (int i = 0; i < 9; i++) {
			canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX,
					baseStarY + spacY * i, p2);
			// 用来测定文字，居中画文字（Y）
			float fontHeight = paint.descent() - paint.ascent();
			float textWidth = paint.measureText(Ynum[i]);
			canvas.drawText(Ynum[i],
					baseStarX - textWidth - dip2px(margin) / 2, baseStarY
							+ spacY * i + fontHeight / 2, paint);
		}

	}

	/**
	 * Each value of 1 or more is drawn as a 3 dp hollow circle, clamped to 200 before mapping with
	 * y = baseEndY - value / 200 * (baseEndY - baseStarY). Values below 1, including fractions
	 * that extended inDex in addValue, become null gaps.
	 */
	private void drawData(Canvas canvas) {
		circleList.clear();
		// 只画边框，要根据像素密度不同设置
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.graph_green));
		paint.setStrokeWidth(dip2px(2f));
		for (int i = 0; i < inDex + 1; i++) {
			// 画点
			float y = 0;
			float value = dataFloatArray[i];
			if (value < 1) {
				circleList.add(null);
			} else {
				if (value > 200) {
					value = 200;
				}
				y = (baseEndY - (value / 200)
						* (baseEndY - baseStarY));
				float x = baseStarX + (spacX * i);
				circleList.add(new Circle(x, y, dip2px(3f)));
				canvas.drawCircle(x, y, dip2px(3f), paint);
			}
		}
		int positon = -1;
		// positon holds the last non-null index seen, so each point joins the previous drawn one
		// across any gaps.
		for (int i = 0; i < circleList.size(); i++) {
			if (circleList.get(i) != null) {
				if (positon != -1) {
					drawLineBetweenCirCLe(canvas, circleList.get(positon)
							.getX(), circleList.get(positon).getY(),
							circleList.get(positon).getR(), circleList.get(i)
									.getX(), circleList.get(i).getY(),
							circleList.get(i).getR());
				}
				positon = i;
			}
		}
		// Clearing isTouch limits the label and the callback to the first draw after a tap. The
		// number shown and reported is the stored value cast to int, not the clamped one.
		if (isTouch) {
			paint.setStrokeWidth(dip2px(1f));
			isTouch = false;
			Circle c = circleList.get(posion);
			float fontHeight = paint.descent() - paint.ascent();
			float textWidth = paint
					.measureText(((int) dataFloatArray[posion]) + "");
			// 居中画文字
			canvas.drawText(((int) dataFloatArray[posion]) + "",
					c.getX() - textWidth / 2, c.getY() - fontHeight, paint);
			if (listener != null) {
				listener.onSelect((int) dataFloatArray[posion]);
			}
		}

	}

	// 画点连接起来的线
	private void drawLineBetweenCirCLe(Canvas canvas, float x, float y,
			float r, float x2, float y2, float r2) {
		Paint p = new Paint();
		p.setStrokeWidth(dip2px(1f));
		p.setAntiAlias(true);
		p.setColor(getResources().getColor(R.color.graph_green));
		// len is the distance between centres; moving each end inward by its radius along the unit
		// direction keeps the 1 dp line out of the circles.
		double len = Math.hypot(x2 - x, y2 - y);
		canvas.drawLine(x + (float) ((x2 - x) * r / len), y
				+ (float) ((y2 - y) * r / len),
				x2 - (float) ((x2 - x) * r2 / len),
				y2 - (float) ((y2 - y) * r2 / len), p);
	}

	// 手势判断是第几个点
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is checked, and only its x, so a tap at any height in a column selects
		// that day.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float preX = event.getX();
			float preY = event.getY();
			judgePosion(preX);
		}
		return super.onTouchEvent(event);
	}

	private void judgePosion(float preX) {
		// 解决空指针异常
		if (circleList.isEmpty()) {
			return;
		}
		for (int i = 0; i < circleList.size(); i++) {
			// 解决空指针异常
			Circle c = circleList.get(i);
			if (c == null) {
				// 当数组有自定义的值，而值传入的数据为空时，则不在里面画点画线
				continue;
			}
			// At the shared edge of two neighbouring zones, the lower index wins because the loop
			// stops at the first match.
			if (preX >= (c.getX() - spacX / 2)
					&& preX <= (c.getX() + spacX / 2)) {
				isTouch = true;
				posion = i;
				// Cleared before invalidate; drawData refills it on the redraw, and posion then
				// indexes the rebuilt list.
				circleList.clear();
				invalidate();
				break;
			}
		}
	}

	// 设置回调接口
	public interface OnSelectListener {
		public void onSelect(int str);
	}

	public void setSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	// 定义Dip转换Px方法,根据不同像素密度自适应
	private int dip2px(float dpValue) {
		// Adds 0.5 before truncating, to round to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
