/*
 * Draws a weekly chart of two series, each clamped to 0–100, on a seven-column, nine-row grid and
 * shows a value label for the column the user taps. Callers pass both arrays through addValue,
 * which keeps them by reference, finds the last day where the small series is positive, and asks
 * for a redraw. Each onDraw first lays out the axes, grid and labels in initXY, which sets the
 * plot bounds and spacing. drawData then uses those bounds to place the points. The circle lists
 * built during drawing are what the touch handler tests against, and the touch flags it sets are
 * used and cleared by the next draw.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class HrvWeekView extends View {

	private Paint paint;
	private int X_axis;
	private int Y_axis;
	private int baseStarX;
	private int baseStarY;
	private int baseEndX;
	private int baseEndY;
	/**
	 * Margin in dp; initXY multiplies it to get each inset of the plot area.
	 */
	private int margin = 10;
	private String[] Week;
	private String[] Ynum;
	/**
	 * Pixel gaps between grid rows and day columns, recomputed on every draw; judgePosion also
	 * uses spacX as the width of each tap target.
	 */
	private float spacY;
	private float spacX;
	/**
	 * Set by judgePosion and cleared by the next drawData, so a value label shows for one draw
	 * only.
	 */
	private boolean isTouchA = false;
	private boolean isTouchB = false;
	/**
	 * Index of the tapped point, valid for both circleListA and dataLarge (and the B list with
	 * dataSmall), because null placeholders keep list index equal to day index.
	 */
	private int posionA = 0;
	private int posionB = 0;
	private ShapeDrawable markerDrawable;
	private OnSelectListener listener;
	private float[] dataLarge = new float[7];
	private float[] dataSmall = new float[7];
	private ArrayList<Circle> circleListA = new ArrayList<>();
	private ArrayList<Circle> circleListB = new ArrayList<>();
	/**
	 * Last day index drawn for both series; it comes only from the small series.
	 */
	private int lastValueIndex;

	private int color_gray = Color.parseColor("#bebfc2");

	public HrvWeekView(Context context) {
		super(context);
		init();
	}

	public HrvWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HrvWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Resets touch state and scans backwards for the last positive small-series value: for
	 * {5,0,3,0,0,0,0} lastValueIndex becomes 2. If none is positive it stays at length-1, and an
	 * empty array gives -1, so nothing is plotted. postInvalidate lets this be called off the UI
	 * thread.
	 */
	public void addValue(float[] dataS, float[] dataL) {

		this.dataLarge = dataL;
		this.dataSmall = dataS;
		circleListB.clear();
		circleListA.clear();
		isTouchA = false;
		isTouchB = false;
		lastValueIndex = dataS.length - 1;
		for (int i = dataS.length - 1; i >= 0; i--) {
			if (dataS[i] > 0) {
				lastValueIndex = i;
				break;
			}
		}
		postInvalidate();

	}

	private void init() {
		paint = new Paint();
		Week = new String[] {
				getResources().getString(R.string.text_myreport_sunday),
				getResources().getString(R.string.text_myreport_monday),
				getResources().getString(R.string.text_myreport_tuesday),
				getResources().getString(R.string.text_myreport_wendesday),
				getResources().getString(R.string.text_myreport_thursday),
				getResources().getString(R.string.text_myreport_friday),
				getResources().getString(R.string.text_myreport_saturday) };
		Ynum = new String[] { "","","","","","","","","0" };

		// A diamond through the edge midpoints of an 8x8 box; PathShape scales it to whatever
		// bounds the drawable gets.
		Path markerShape = new Path();
		markerShape.moveTo(4, 0);
		markerShape.lineTo(0, 4);
		markerShape.lineTo(4, 8);
		markerShape.lineTo(8, 4);
		markerShape.close();

		markerDrawable = new ShapeDrawable(new PathShape(markerShape, 8, 8));
		Paint markerPaint = markerDrawable.getPaint();
		markerPaint.setColor(Color.WHITE);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(dip2px(1));

	}

	/**
	 * Width is the exact size, or at most 720 under AT_MOST, or 0 when unspecified. Height takes
	 * the given size unless unspecified, then 250. Both are kept for initXY.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int w;
		if (widthMode == MeasureSpec.EXACTLY) {
			w = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			w = Math.min(720, widthSize);
		} else {
			w = 0;
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int h;
		if (heightMode == MeasureSpec.EXACTLY) {
			h = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			h = heightSize;
		} else {
			h = 250;
		}

		X_axis = w;
		Y_axis = h;
		setMeasuredDimension(w, h);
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

	private void initXY(Canvas canvas) {
		// Insets are 2.5, 1, 1.5 and 2 margins. At density 2, dip2px(10) is 20, giving left 50,
		// top 30, right X_axis-20 and bottom Y_axis-40.
		baseStarX = (int) (dip2px(margin) * 2.5f);
		baseEndX = X_axis - dip2px(margin);
		baseStarY = (int) (dip2px(margin) * 1.5 );
		baseEndY = Y_axis - dip2px(margin) * 2;

		paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
		paint.setStrokeWidth(dip2px(1.5f));
		paint.setTextSize(dip2px(8));
		paint.setTypeface(MyApplication.sRegular);
		// 画X轴
		canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
		// 画Y轴
		canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
		paint.setStrokeWidth(dip2px(1));
		Paint paint3 = new Paint();
		paint3.setColor(getResources().getColor(R.color.wgn_link_pressed));
		paint3.setAntiAlias(true);
		paint3.setAlpha(128);
		paint3.setStyle(Paint.Style.STROKE);
		// Seven columns span six gaps, so Sunday sits on the Y axis and the last column on the
		// right edge.
		spacX = (baseEndX - baseStarX) / 6.0f;
		for (int i = 0; i < 7; i++) {
			canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX + spacX
					* i, baseEndY - 5, paint);
			canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX
					* i, baseEndY - 5, paint3);
			float fontHeight = paint.descent() - paint.ascent();
			float textWidth = paint.measureText(Week[i]);
			canvas.drawText(Week[i], (baseStarX + spacX * i - textWidth / 2),
					baseEndY + fontHeight + dip2px(margin) / 2, paint);
		}

		// Nine lines over eight gaps: row 0 is the top (value 100) and row 8 the X axis.
		spacY = (baseEndY - baseStarY) / 8.0f;
		for (int i = 0; i < 9; i++) {
			// 画表格
			canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX,
					baseStarY + spacY * i, paint3);
			// 写数字
			float fontHeight2 = paint.descent() - paint.ascent();
			float textWidth2 = paint.measureText(Ynum[i]);
			canvas.drawText(Ynum[i], baseStarX - textWidth2 - dip2px(margin)
					/ 2, baseStarY + spacY * i + fontHeight2 / 2, paint);

			Paint randomPaint = new Paint();

			// Filled dots mark rows 2, 4 and 6 left of the labels; their radius of 20 is raw
			// pixels, not dp.
			if (i == 2) {
				randomPaint.setARGB(255, 24, 96, 58);
				randomPaint.setAntiAlias(true);
				canvas.drawCircle(baseStarX - textWidth2 - dip2px(margin),
						baseStarY + spacY * i + fontHeight2 / 4, 20,
						randomPaint);
			}
			if (i == 4) {
				randomPaint.setARGB(255, 187, 176, 12);
				randomPaint.setAntiAlias(true);
				canvas.drawCircle(baseStarX - textWidth2 - dip2px(margin),
						baseStarY + spacY * i + fontHeight2 / 4, 20,
						randomPaint);
			}
			if (i == 6) {
				randomPaint.setARGB(255, 255, 0, 10);
				randomPaint.setAntiAlias(true);
				canvas.drawCircle(baseStarX - textWidth2 - dip2px(margin),
						baseStarY + spacY * i + fontHeight2 / 4, 20,
						randomPaint);
				randomPaint.reset();
			}
		}
	}

	/**
	 * The hit lists are rebuilt from scratch on every draw, so taps are tested against the
	 * positions of the latest frame.
	 */
	private void drawData(Canvas canvas) {
		float y0;
		float x0;
		circleListA.clear();
		circleListB.clear();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dip2px(2));

		for (int i = 0; i < lastValueIndex + 1; i++) {
			float value = dataLarge[i];
			// Values below 1 count as missing; the null placeholder keeps later points on their
			// own day index.
			if (value < 1) {
				circleListA.add(null);
				continue;
			}
			if (value > 100) {
				value = 100;
			}
			// Linear scale from bottom to top: value 50 with top 30 and bottom 460 gives y = 460 -
			// 0.5*430 = 245.
			y0 = baseEndY - (value / 100) * (baseEndY - baseStarY);
			x0 = baseStarX + (spacX * i);

			circleListA.add(new Circle(x0, y0, dip2px(3)));

			// 画圆
			paint.setColor(getResources().getColor(R.color.graph_green_light));
			canvas.drawCircle(x0, y0, dip2px(3), paint);
		}

		// 画线
		int previous = -1;
		// Each present point is joined to the previous present one, so a gap is bridged: points on
		// days 0 and 2 get one direct line.
		for (int i = 0; i < circleListA.size(); i++) {

			if (circleListA.get(i) == null) {
				continue;
			}

			if (previous == -1) {
				previous = i;
				continue;
			}

			drawLineBetweenCirCLe(canvas, circleListA.get(previous).getX(), circleListA.get(previous).getY(),
					circleListA.get(previous).getR(), circleListA.get(i).getX(), circleListA.get(i).getY(),
					circleListA.get(i).getR(), getResources().getColor(R.color.graph_green_light));

			previous = i;
		}
		// Clears any path effect left on the shared paint so the next circles are drawn solid.
		paint.setPathEffect(new PathEffect());
		for (int i = 0; i < lastValueIndex + 1; i++) {
			float value = dataSmall[i];
			if (value < 1) {
				circleListB.add(null);
				continue;
			}
			if (value > 100) {
				value = 100;
			}
			y0 = baseEndY - (value / 100) * (baseEndY - baseStarY);
			x0 = baseStarX + (spacX * i);

			circleListB.add(new Circle(x0, y0, dip2px(3)));

			// 画圆
			paint.setColor(getResources().getColor(R.color.graph_green));
			canvas.drawCircle(x0, y0, dip2px(3), paint);
			// The marker box is a fixed 16 raw pixels around the point, not scaled by density.
			markerDrawable.setBounds((int) x0 - 8, (int) y0 - 8, (int) x0 + 8, (int) y0 + 8);
			markerDrawable.draw(canvas);
		}

		// 画线
		int previous1 = -1;
		for (int i = 0; i < circleListB.size(); i++) {

			if (circleListB.get(i) == null) {
				continue;
			}

			if (previous1 == -1) {
				previous1 = i;
				continue;
			}

			drawLineBetweenCirCLe(canvas, circleListB.get(previous1).getX(), circleListB.get(previous1).getY(),
					circleListB.get(previous1).getR(), circleListB.get(i).getX(), circleListB.get(i).getY(),
					circleListB.get(i).getR(), getResources().getColor(R.color.graph_green));

			previous1 = i;
		}
		// Resets the shared paint so the label text does not inherit stroke width or path effect
		// from the point drawing.
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.graph_green));
		paint.setTextSize(dip2px(8));
		paint.setAntiAlias(true);
		paint.setTypeface(MyApplication.sRegular);
		// The label sits one font height above the tapped point; clearing the flag here means a
		// redraw without a new tap drops it.
		if (isTouchA) {
			paint.setStrokeWidth(dip2px(1));
			isTouchA = false;
			Circle c = circleListA.get(posionA);
			float fontHeight = paint.descent() - paint.ascent();
			float textWidth = paint.measureText("" + (int) dataLarge[posionA]);
			canvas.drawText("" + (int) dataLarge[posionA], c.getX() - textWidth / 2, c.getY() - fontHeight, paint);

		}
		if (isTouchB) {
			paint.setStrokeWidth(dip2px(1));
			isTouchB = false;
			Circle c = circleListB.get(posionB);
			float fontHeight = paint.descent() - paint.ascent();
			float textWidth = paint.measureText("" + (int) dataSmall[posionB]);
			canvas.drawText("" + (int) dataSmall[posionB], c.getX() - textWidth / 2, c.getY() - fontHeight, paint);
		}
	}

	/**
	 * Trims each end by its circle's radius along the line's direction so the segment touches the
	 * circle edges. From (0,0) to (30,40) with r=3, the distance is 50 and the offsets are
	 * (1.8,2.4), so the line runs from (1.8,2.4) to (28.2,37.6). A fresh Paint leaves the shared
	 * one untouched.
	 */
	private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2,
			int color) {
		Paint p = new Paint();

		p.setStrokeWidth(dip2px(2));
		p.setAntiAlias(true);
		p.setColor(color);

		float dx = x2 - x1;
		float dy = y2 - y1;
		double distance = Math.hypot(dx, dy);

		float newX1 = (float) (dx * r1 / distance);
		float newY1 = (float) (dy * r1 / distance);

		float newX2 = (float) (dx * r2 / distance);
		float newY2 = (float) (dy * r2 / distance);

		canvas.drawLine(x1 + newX1, y1 + newY1, x2 - newX2, y2 - newY2, p);
	}

	/**
	 * Same trimming as drawLineBetweenCirCLe, but it draws through the shared paint and leaves the
	 * dash effect and gray colour set on it.
	 */
	private void drawLineBetweenCirCLeDash(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2) {

		float dx = x2 - x1;
		float dy = y2 - y1;
		double distance = Math.hypot(dx, dy);

		float newX1 = (float) (dx * r1 / distance);
		float newY1 = (float) (dy * r1 / distance);

		float newX2 = (float) (dx * r2 / distance);
		float newY2 = (float) (dy * r2 / distance);

		Path mPath = new Path();
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);

		paint.setStrokeWidth(dip2px(2));
		paint.setAntiAlias(true);
		paint.setColor(color_gray);

		mPath.moveTo(x1 + newX1, y1 + newY1);
		mPath.lineTo(x2 - newX2, y2 - newY2);

		paint.setPathEffect(effects);
		canvas.drawPath(mPath, paint);
	}

	/**
	 * Only the x of a press is used; the result of super is returned, so the event is handled as
	 * View normally would.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			event.getRawY();
			judgePosion(x);
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Each point owns a band one column wide centred on it. A tap can select one point in each
	 * series. Clearing the list after a hit ends that loop at once, and the next draw rebuilds the
	 * list.
	 */
	private void judgePosion(float x) {
		if (!circleListA.isEmpty()) {
			for (int i = 0; i < circleListA.size(); i++) {
				Circle c = circleListA.get(i);
				if (c == null) {
					continue;
				}
				if (x >= c.getX() - spacX / 2 && x <= c.getX() + spacX / 2) {
					isTouchA = true;
					posionA = i;
					circleListA.clear();
					invalidate();
				}
			}
		}
		if (!circleListB.isEmpty()) {
			for (int i = 0; i < circleListB.size(); i++) {
				Circle c = circleListB.get(i);
				if (c == null) {
					continue;
				}
				if (x >= c.getX() - spacX / 2 && x <= c.getX() + spacX / 2) {
					isTouchB = true;
					posionB = i;
					circleListB.clear();
					invalidate();
				}
			}
		}

	}

	public void setSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	public interface OnSelectListener {
		void onSelect(int position);
	}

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

	/**
	 * Rounds to the nearest pixel: 1.5 dp at density 3 gives (int)(4.5 + 0.5) = 5.
	 */
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
