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
 * Draws a bar chart view with two dashed columns, a grid, hour labels and status labels. It maps
 * the single dataValue to the height of one filled bar and to one of six highlighted level labels.
 */
public class SleepDetailDataView extends View
{

	private Paint paint;
 // Drawing paint

	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private static final int DEFAULT_BORDER_WIDTH = 1;
    private int mBorderColor ;
	private float mBorderWidth;
	/**
	 * Starts at -1, which falls outside every band in dealWithData, so sleepLevel and markerY keep
	 * their initial values until setData supplies a value in [0, 200).
	 */
	private float dataValue = -1;
	/**
	 * Top edge of the filled bar in pixels. dealWithData rewrites it on each draw, but only when
	 * the value lands in a band.
	 */
	private float markerY = 45;
	/**
	 * Flag value stored into po for the touch column that was hit last.
	 */
	private final int TRUE = 1;
    private int sleepLevel = -1;
	public SleepDetailDataView(Context context)
	{
		super(context);
	}

	/**
	 * Only stores the value and requests a redraw. The pixel mapping waits for onDraw because it
	 * needs the view's current height.
	 */
	public void setData(float dataValue)
	{
		this.dataValue = dataValue;
		invalidate();
	}

	public SleepDetailDataView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Reads the attributes by index 0 and 1 rather than by generated constant. recycle sits in
		// finally so the TypedArray is returned even if a read throws. The other two constructors
		// skip this, so mBorderColor and mBorderWidth stay at 0 there, and a 0 stroke width makes
		// Paint draw hairlines.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
		try
		{
			mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally
		{
			a.recycle();
		}
	}

	public SleepDetailDataView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Splits value into six bands (0-50, 50-60, 60-100, 100-120, 120-150, 150-200). Each band gets
	 * one sixth of (height - 25), and higher bands sit nearer the top. Adjacent bands meet at the
	 * same y at their shared edge, so the mapping is continuous. Example: height 325 gives rows of
	 * 50 px, and value 25 gives 250 + 50 * 0.5 = 275. A negative value, NaN or a value of 200 or
	 * more matches no branch and changes nothing.
	 */
	public void dealWithData(float value, float height)
	{
		if (value >= 0 && value < 50)
		{
			Log.i("datatrue1datatrue1", "1");
            sleepLevel =1;
			markerY = ((height - 25) * 5.0F / 6.0F) + ((height - 25) / 6.0F) * (1.0F - (value / 50.0F));
		} else if (value >= 50 && value < 60)
		{
			Log.i("datatrue1datatrue1", "2");
            sleepLevel =2;
			markerY = ((height - 25) * 4.0F / 6.0F) + ((height - 25) / 6.0F) * (1.0F - ((value - 50) / 10.0F));
		} else if (value >= 60 && value < 100)
		{
			Log.i("datatrue1datatrue1", "3");
            sleepLevel =3;
			markerY = ((height - 25) * 3.0F / 6.0F) + ((height - 25) / 6.0F) * (1.0F - ((value - 60) / 40.0F));
		} else if (value >= 100 && value < 120)
		{
			Log.i("datatrue1datatrue1", "4");
            sleepLevel =4;
			markerY = ((height - 25) * 2.0F / 6.0F) + ((height - 25) / 6.0F) * (1.0F - ((value - 100) / 20.0F));
		} else if (value >= 120 && value < 150)
		{
			Log.i("datatrue1datatrue1", "5");
            sleepLevel =5;
			markerY = ((height - 25) * 1.0F / 6.0F) + ((height - 25) / 6.0F) * (1.0F - ((value - 120) / 30.0F));
		} else if (value >= 150 && value < 200)
		{
			Log.i("datatrue1datatrue1", "6");
            sleepLevel =6;
			markerY = ((height - 25) * 0.0F / 6.0F) + ((height - 25) / 6.0F) * (1.0F - ((value - 150) / 50.0F));
		}
	}

	/**
	 * Holds one selection flag per touch column, written by onTouchEvent. Only indexes 0-23 are
	 * ever touched.
	 */
	private int[] po = new int[25];

	/**
	 * Allocates a fresh Paint and Path objects on every frame, which the lint suppression allows.
	 * The grid is laid out from the live height and width, so it follows resizes.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		paint.setTextSize(20);
		float height = this.getHeight();
		// Keeps a 10 px right margin. width1 is a third of what is left, and 2 * width1 marks
		// where the left segment ends.
		float width = this.getWidth() - 10;

		float width1 = width / 3;
		// Recomputes markerY against the current height before anything that reads it is drawn.
		dealWithData(dataValue, height);
		// Draw Border line
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path1 = new Path();
		// Dashed separator at x = 50, stopping 30 px above the bottom. The dash pattern is 5 on, 5
		// off, with phase 1.
		path1.moveTo(50, 0);
		path1.lineTo(50, height - 30);
		DashPathEffect effects1 = new DashPathEffect(new float[]
		{ 5, 5, 5, 5 }, 1);

		paint.setPathEffect(effects1);

		canvas.drawPath(path1, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path2 = new Path();
		path2.moveTo(width1 * 2 + 60, 0);
		path2.lineTo(width1 * 2 + 60, height - 30);
		DashPathEffect effects2 = new DashPathEffect(new float[]
		{ 5, 5, 5, 5 }, 1);

		paint.setPathEffect(effects2);

		canvas.drawPath(path2, paint);

		// Divides the height minus 45 into four rows. The lines below sit at 10 + middle * i for i
		// = 0..4, so the bottom line is at middle * 4 + 10, which is height - 35. Example: height
		// 325 gives middle 70 and lines at 10, 80, 150, 220, 290.
		float middle = (height - 45) / 4;

		// Draw gray horizontal line segments
		paint = new Paint();
		paint.setColor(Color.parseColor("#D3D3D3"));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);

		int l = 5;
		for (int i = 0; i < l; i++)
		{
			canvas.drawLine(50, 10 + middle * i, width1 * 2, 10 + middle * i, paint);
			canvas.drawLine(width1 * 2 + 60, 10 + middle * i, width, 10 + middle * i, paint);

		}

		// Drawing hour labels

		paint.setTextSize(18);
		paint.setColor(Color.parseColor("#949599"));
		// Hour labels are spaced by quarters of height - 25, not by the grid rows, so they sit
		// near but not exactly on the lines.
		canvas.drawText("0h", 20, height - 25, paint);
		canvas.drawText("4h", 15, (height - 25) * 3 / 4, paint);
		canvas.drawText("7h", 15, (height - 25) * 2 / 4, paint);
		canvas.drawText("9h", 15, (height - 25) * 1 / 4, paint);
		canvas.drawText("12h", 5, 20, paint);

		paint.setColor(Color.parseColor("#949599"));
		canvas.drawText("0h", width1 * 2 + 40, height - 25, paint);
		canvas.drawText("4h", width1 * 2 + 30, (height - 25) * 3 / 4, paint);
		canvas.drawText("7h", width1 * 2 + 30, (height - 25) * 2 / 4, paint);
		canvas.drawText("9h", width1 * 2 + 30, (height - 25) * 1 / 4, paint);
		canvas.drawText("12h", width1 * 2 + 20, 20, paint);

		// Drawing text

		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor("#0E3083"));

		paint.setColor(Color.parseColor("#D3D3D3"));

		// All four labels are centred at x = (2 * width1 + 80) / 2, a quarter row above each grid
		// line. With middle 70 the lowest is at y = 262.5.
		canvas.drawText("Extreme lack of sleep", (width1 * 2 + 80) / 2, middle * 4 - middle / 4, paint);
		canvas.drawText("Lack of sleep", (width1 * 2 + 80) / 2, middle * 3 - middle / 4, paint);
		canvas.drawText("Normal", (width1 * 2 + 80) / 2, middle * 2 - middle / 4, paint);
		canvas.drawText("Sleep too much", (width1 * 2 + 80) / 2, middle * 1 - middle / 4, paint);

		// A sleepLevel of -1 matches no case, so none of these labels is drawn until dataValue
		// falls in a band. The six level labels share the grid's height in six rows, so the
		// lowest sits above the bottom grid line.
		float level = (height - 45) / 6;
		// Each case repaints all six labels and switches the paint to the dark colour only for the
		// label matching sleepLevel.
		switch (sleepLevel)
		{
		case 1:
			paint.setColor(Color.parseColor("#0E3083"));
			canvas.drawText("abnormal too slow", (width1 * 2 + 80) / 2, level * 6 - level / 4, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("slow", (width1 * 2 + 80) / 2, level * 5 - level / 4, paint);
			canvas.drawText("normal", (width1 * 2 + 80) / 2, level * 4 - level / 4, paint);
			canvas.drawText("fast", (width1 * 2 + 80) / 2, level * 3 - level / 4, paint);
			canvas.drawText("too fast", (width1 * 2 + 80) / 2, level * 2 - level / 4, paint);
			canvas.drawText("abnormal too fast", (width1 * 2 + 80) / 2, level * 1 - level / 4, paint);
			break;
		case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("abnormal too slow", (width1 * 2 + 80) / 2, level * 6 - level / 4, paint);
			paint.setColor(Color.parseColor("#0E3083"));
			canvas.drawText("slow", (width1 * 2 + 80) / 2, level * 5 - level / 4, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("normal", (width1 * 2 + 80) / 2, level * 4 - level / 4, paint);
			canvas.drawText("fast", (width1 * 2 + 80) / 2, level * 3 - level / 4, paint);
			canvas.drawText("too fast", (width1 * 2 + 80) / 2, level * 2 - level / 4, paint);
			canvas.drawText("abnormal too fast", (width1 * 2 + 80) / 2, level * 1 - level / 4, paint);
			break;
		case 3:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("abnormal too slow", (width1 * 2 + 80) / 2, level * 6 - level / 4, paint);
			canvas.drawText("slow", (width1 * 2 + 80) / 2, level * 5 - level / 4, paint);
			paint.setColor(Color.parseColor("#0E3083"));
			canvas.drawText("normal", (width1 * 2 + 80) / 2, level * 4 - level / 4, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("fast", (width1 * 2 + 80) / 2, level * 3 - level / 4, paint);
			canvas.drawText("too fast", (width1 * 2 + 80) / 2, level * 2 - level / 4, paint);
			canvas.drawText("abnormal too fast", (width1 * 2 + 80) / 2, level * 1 - level / 4, paint);
			break;
		case 4:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("abnormal too slow", (width1 * 2 + 80) / 2, level * 6 - level / 4, paint);
			canvas.drawText("slow", (width1 * 2 + 80) / 2, level * 5 - level / 4, paint);
			canvas.drawText("normal", (width1 * 2 + 80) / 2, level * 4 - level / 4, paint);
			paint.setColor(Color.parseColor("#0E3083"));
			canvas.drawText("fast", (width1 * 2 + 80) / 2, level * 3 - level / 4, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("too fast", (width1 * 2 + 80) / 2, level * 2 - level / 4, paint);
			canvas.drawText("abnormal too fast", (width1 * 2 + 80) / 2, level * 1 - level / 4, paint);
			break;
		case 5:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("abnormal too slow", (width1 * 2 + 80) / 2, level * 6 - level / 4, paint);
			canvas.drawText("slow", (width1 * 2 + 80) / 2, level * 5 - level / 4, paint);
			canvas.drawText("normal", (width1 * 2 + 80) / 2, level * 4 - level / 4, paint);
			canvas.drawText("fast", (width1 * 2 + 80) / 2, level * 3 - level / 4, paint);
			paint.setColor(Color.parseColor("#0E3083"));
			canvas.drawText("too fast", (width1 * 2 + 80) / 2, level * 2 - level / 4, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("abnormal too fast", (width1 * 2 + 80) / 2, level * 1 - level / 4, paint);
			break;
		case 6:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText("abnormal too slow", (width1 * 2 + 80) / 2, level * 6 - level / 4, paint);
			canvas.drawText("slow", (width1 * 2 + 80) / 2, level * 5 - level / 4, paint);
			canvas.drawText("normal", (width1 * 2 + 80) / 2, level * 4 - level / 4, paint);
			canvas.drawText("fast", (width1 * 2 + 80) / 2, level * 3 - level / 4, paint);
			canvas.drawText("too fast", (width1 * 2 + 80) / 2, level * 2 - level / 4, paint);
			paint.setColor(Color.parseColor("#0E3083"));
			canvas.drawText("abnormal too fast", (width1 * 2 + 80) / 2, level * 1 - level / 4, paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;

		}

        paint.setColor(Color.parseColor("#0E3083"));
		paint.setStyle(Paint.Style.FILL);
		 // Draws a 60 px wide bar whose right edge is 2 * width1 + 80 + width1 / 2 and whose
		 // bottom is the bottom grid line. Math.min stops the top from going below the bottom,
		 // because markerY is scaled on height - 25 while the bar ends at height - 35. Example:
		 // with height 325, value 25 gives markerY 275 and a 15 px bar, while value 0 gives
		 // markerY 300, clamped to 290, so the bar has no height.
		 canvas.drawRect(((width1 * 2 + 80) + (width1 / 2)) - 60,Math.min(markerY, middle * 4 + 10), ((width1 * 2 + 80) + (width1 / 2)), middle * 4 + 10, paint) ;
		

	}

	/**
	 * Splits the width minus 30 dp into 25 columns and tests x against a ±15 dp zone around column
	 * i + 1 for i = 0..23. Zones overlap when a column is narrower than 30 dp, and then the last
	 * matching i wins because each match clears the others. Example: at density 2 and width 1000,
	 * pointWidth is 37, so x = 80 hits both i = 0 (37..97) and i = 1 (74..134), and po[1] is kept.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int pixelWidth = getWidth() - dp2px(30);
		int minLeft = dp2px(15);
		int pointWidth = (int) (pixelWidth / 25);
		int ImageWidth = dp2px(15);

		int x = (int) event.getX();

		for (int i = 0; i < 24; i++)
		{

			if (x > pointWidth * (i + 1) - ImageWidth + minLeft && x < pointWidth * (i + 1) + ImageWidth + minLeft)
			{
				po[i] = TRUE;
				for (int j = 0; j < 24; j++)
				{
					if (i != j)
					{
						po[j] = 0;
					}
				}
				// invalidate may only run on the main thread, while postInvalidate queues the
				// redraw from any thread.
				if (Looper.getMainLooper() == Looper.myLooper())
				{
					invalidate();
				} else
				{
					postInvalidate();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * dp to pixel length
	 */
	private int dp2px(int dpValue)
	{
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive input. Example:
		// 15 dp at density 2.625 is 39.375 + 0.5, giving 39.
		float scale = this.getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * sp to pixel length
	 */
	private int sp2px(int spValue)
	{
		// scaledDensity includes the user's font size setting, so the same sp value grows when the
		// system font is enlarged.
		float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
