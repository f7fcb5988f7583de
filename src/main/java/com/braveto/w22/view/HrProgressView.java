/*
 * Draws a bitmap scale centred in the view, with six zone names over it, five threshold numbers
 * under the inner zone borders, and a translucent black marker at the value from addValue. Each
 * zone is a sixth of the bitmap width and maps its own range linearly: 0–50, 50–60, 60–100,
 * 100–110, 110–120 and 120–200.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

public class HrProgressView extends View {
	private Paint paint;
	private Bitmap srcBit;
	/**
	 * It is -1 until addValue is called, and any negative value draws no marker.
	 */
	private int value = -1;
	private int X_axis, Y_axis;
	private String[] str;
	private String[] num;

	public HrProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HrProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HrProgressView(Context context) {
		super(context);
		init();
	}

	public void addValue(int value) {
		this.value = value;
		postInvalidate();
	}

	private void init() {
		srcBit = BitmapFactory.decodeResource(getResources(),
				R.drawable.report_rainbow);
		paint = new Paint();
		str = new String[] { "abnormal", "slow", "normal", "faster", "too fast",
				"abnormal" };
		num = new String[] { "50", "60", "100", "110", "120" };
	}

	/**
	 * Height is fixed at 130 px whatever the spec. Width is the exact size or at most 1080 px, and
	 * an unspecified width makes both dimensions 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		// 高度固定，宽度模式未指定时为0
		int height = 130;
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			width = size;
		} else if (mode == MeasureSpec.AT_MOST) {
			width = Math.min(1080, size);
		} else {
			height = 0;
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
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(MyApplication.sRegular);
		int bitWidth = srcBit.getWidth();
		int bitHeight = srcBit.getHeight();
		// Skips the bitmap's top 10 rows and draws the rest unscaled from y 10 to bitHeight, with
		// the left edge at (X_axis - bitWidth) / 2.
		Rect srcRect = new Rect(0, 10, bitWidth, bitHeight);
		RectF destRect = new RectF((X_axis - bitWidth) / 2, 10, (X_axis
				- bitWidth)
				/ 2 + bitWidth, bitHeight);
		canvas.drawBitmap(srcBit, srcRect, destRect, paint);
		// 绘制文字（第一排）
		int spacX = bitWidth / 6;
		// spacX is bitWidth / 6 truncated to whole pixels; each name is centred in its sixth and
		// around the bitmap's vertical middle.
		for (int i = 0; i < str.length; i++) {
			float textwidth = paint.measureText(str[i]);
			float fontHeight = paint.descent() - paint.ascent();
			canvas.drawText(str[i],
					(X_axis - bitWidth) / 2 + i * spacX + spacX / 2 - textwidth
							/ 2, bitHeight / 2 + fontHeight / 2, paint);
		}

		// 绘制文字（第二排）
		paint.setTextSize(25f);
		// The numbers sit at 1 to 5 times spacX, the same borders the marker mapping below uses.
		for (int i = 0; i < num.length; i++) {
			float textwidth = paint.measureText(num[i]);
			float fontHeight = paint.descent() - paint.ascent();
			canvas.drawText(num[i],
					(X_axis - bitWidth) / 2 + spacX * (i + 1) - textwidth / 2,
					fontHeight + bitHeight + 10, paint);
		}
		// 绘制线
		paint.setStrokeWidth(8);
		paint.setColor(Color.BLACK);
		paint.setAlpha(128);
		if (value < 0) {
			return;
		}
		// Example: bitWidth 600 gives spacX 100, and 80 falls in 60–100, so the marker sits 2 *
		// 100 + 20 / 40 * 100 = 250 px right of the bitmap's left edge. Exactly 200 lands at 6 *
		// spacX; anything above 200 is pinned to bitWidth.
		if (value <= 50) {
			canvas.drawLine((X_axis - bitWidth) / 2 + (value * 1.0f / 50)
					* spacX, 5, (X_axis - bitWidth) / 2 + (value * 1.0f / 50)
					* spacX, bitHeight + 5, paint);
		} else if (value <= 60) {
			canvas.drawLine(
					(X_axis - bitWidth) / 2 + spacX + ((value - 50) * 1.0f / 10)
							* spacX, 5, (X_axis - bitWidth) / 2 + spacX
							+ ((value - 50) * 1.0f / 10) * spacX, bitHeight
							+ 5, paint);
		} else if (value <= 100) {
			canvas.drawLine((X_axis - bitWidth) / 2 + 2 * spacX
					+ ((value - 60) * 1.0f / 40) * spacX, 5, (X_axis - bitWidth)
					/ 2 + 2 * spacX + ((value - 60) * 1.0f / 40) * spacX,
					bitHeight + 5, paint);
		} else if (value <= 110) {
			canvas.drawLine(
					(X_axis - bitWidth) / 2 + 3 * spacX
							+ ((value - 100) * 1.0f / 10) * spacX, 5,
					(X_axis - bitWidth) / 2 + 3 * spacX
							+ ((value - 100) * 1.0f / 10) * spacX, bitHeight
							+ 5, paint);
		} else if (value <= 120) {
			canvas.drawLine((X_axis - bitWidth) / 2 + 4 * spacX
					+ ((value - 110) * 1.0f / 10) * spacX, 5, (X_axis - bitWidth)
					/ 2 + 4 * spacX + ((value - 110) * 1.0f / 10) * spacX,
					bitHeight + 5, paint);
		} else if (value <= 200) {
			canvas.drawLine((X_axis - bitWidth) / 2 + 5 * spacX
					+ ((value - 120) * 1.0f / 80) * spacX, 5, (X_axis - bitWidth)
					/ 2 + 5 * spacX + ((value - 120) * 1.0f / 80) * spacX,
					bitHeight + 5, paint);
		} else {
			canvas.drawLine((X_axis - bitWidth) / 2 + bitWidth, 5,
					(X_axis - bitWidth) / 2 + bitWidth, bitHeight + 5, paint);
		}
		// Reached only when a marker was drawn; onDraw sets up the paint again before its next
		// use.
		paint.reset();
	}

}
