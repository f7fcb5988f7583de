/*
 * Draws a month line chart of daily values on a fixed 0 to 200 scale and lets a tap select one
 * point. addValue stores the data and requests a redraw. Each onDraw lays out the plot box in
 * initXY, then plots, links and labels the points in drawData. A tap down runs judgePosion, which
 * sets posion and isTouch so that the next draw prints that value above its point and reports it
 * to the listener once.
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

public class HrMonthView extends View {
	private Paint paint;

	private int X_axis;
	private int Y_axis;

	private int baseStarX, baseStarY, baseEndX, baseEndY;
	private String[] Xnum;
	private String[] Ynum;
	private float spacX, spacY;
	private int margin = 10;

	private OnSelectListener listener;// 回调
	private boolean isTouch = false;
	// 选中的点
	private int posion = 0;
	// 传入的数据
	private float[] dataFloatArray = new float[32];
	private int inDex;
	// 点的集合
	private ArrayList<Circle> circleList = new ArrayList<Circle>();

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

	public HrMonthView(Context context) {
		super(context);
		init();
	}

	public HrMonthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HrMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * values must not be null. Any pending selection is dropped, and inDex becomes the last index
	 * above zero, so {70, 0, 80, 0, 0} plots only the first three days; an empty array gives -1
	 * and plots nothing.
	 */
	public void addValue(float[] values) {
		this.dataFloatArray = values;
		circleList.clear();
		isTouch = false;
		inDex = values.length - 1;
		for (int i = values.length - 1; i >= 0; i--) {
			if (values[i] > 0) {
				inDex = i;
				break;
			}
		}
		postInvalidate();
	}

	private void init() {
		paint = new Paint();
		Xnum = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
				"20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
				"30", "31" };
		Ynum = new String[] { "200", "", "150", "", "100", "", "50", "", "0" };
	}

	/**
	 * Width is the spec size under EXACTLY, capped at 720 px under AT_MOST, else 0; height is the
	 * spec size unless unspecified. initXY reads both back as X_axis and Y_axis.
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

	/**
	 * Insets of 2.5 margins left, 1 right, 1.5 top and 2 bottom leave room for the labels; at
	 * density 2 and 400 px height, baseStarY is 30 and baseEndY is 360.
	 */
	private void initXY(Canvas canvas) {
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

		paint.setStrokeWidth(2f);
		Paint p2 = new Paint();
		p2.setColor(getResources().getColor(R.color.wgn_link_pressed));
		p2.setAntiAlias(true);
		p2.setAlpha(128);
		p2.setStyle(Paint.Style.STROKE);
		// 每个平分的距离
		spacX = ((float) (baseEndX - baseStarX)) / 30;
		// X坐标
		for (int i = 0; i < 31; i++) {
			// Thirty gaps give 31 ticks, with day 1 at baseStarX and day 31 at baseEndX, each with
			// a faint full-height grid line drawn with p2.
			canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX + spacX
					* i, baseEndY - 5, paint);
			canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX
					* i, baseEndY - 5, p2);
			// Indices 0, 3, ..., 30 label days 1, 4, ..., 31.
			if (i % 3 == 0) {
				// 用来测定文字，居中画文字（X）
				float fontHeight = paint.descent() - paint.ascent();
				float textWidth = paint.measureText(Xnum[i]);
				canvas.drawText(Xnum[i], baseStarX + (i * spacX) - textWidth
						/ 2, baseEndY + fontHeight + dip2px(margin) / 2, paint);
			}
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
	 * Values below 1 become null gaps, and the rest are clamped to 200 and mapped linearly; with
	 * baseStarY 30 and baseEndY 360, a value of 100 lands at y 360 - 0.5 * 330 = 195. A value
	 * between 0 and 1 extends inDex yet is drawn as a gap.
	 */
	private void drawData(Canvas canvas) {
		circleList.clear();
		// 只画边框，要根据像素密度不同设置
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.graph_green));
		paint.setStrokeWidth(dip2px(1.5f));
		for (int i = 0; i < inDex +1; i++) {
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
				circleList.add(new Circle(x, y, dip2px(2f)));
				canvas.drawCircle(x, y, dip2px(2f), paint);
			}
		}
		int positon = -1;
		// Each point joins the previous non-null one, so the lines bridge over gaps.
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
		// Shown for one draw only. The label and the callback use the stored value truncated to
		// int, not the clamped one, so 230.6 prints 230 above a point drawn at 200; the callback
		// runs inside onDraw.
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
		// Each end moves inward by its circle's radius along the segment, so the line meets the
		// hollow circles' outlines instead of their centres.
		double len = Math.hypot(x2 - x, y2 - y);
		canvas.drawLine(x + (float) ((x2 - x) * r / len), y
				+ (float) ((y2 - y) * r / len),
				x2 - (float) ((x2 - x) * r2 / len),
				y2 - (float) ((y2 - y) * r2 / len), p);
	}

	// 手势判断是第几个点
	@Override
	public boolean onTouchEvent(MotionEvent event) {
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
			// Selects the first plotted point within spacX / 2 either side of the tap x.
			// circleList is then cleared and refilled by the redraw, and posion indexes the
			// rebuilt list.
			if (preX >= (c.getX() - spacX / 2)
					&& preX <= (c.getX() + spacX / 2)) {
				isTouch = true;
				posion = i;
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
		// Rounds to the nearest pixel: 1.5 dp at density 2.75 is 4.125 + 0.5, truncated to 4.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
