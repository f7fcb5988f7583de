/*
 * Draws a waveform as a black polyline over a red grid, with an optional caption along the bottom
 * edge. setData supplies the samples, the sample count that spans the full width and the caption
 * flag, then requests a redraw. onDraw maps each sample from a 0..1200 range onto the view height
 * and joins neighbours. It then lays the grid over the trace and draws the caption from
 * GlobalData.pdfDate.
 */
package com.braveto.w22.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;

import java.util.ArrayList;

public class EcgDrawView extends View {

	private String[] Xnum;
	private String[] Ynum;
	private int baseStarX;
	private int baseEndX;
	private int baseStarY;
	private int baseEndY;
	private float spacX;
	private float spacY;
	private int Y_axis;
	private int X_axis;
	private Paint paint;
	private ArrayList<Float> dataList;
	private int mBorderColor;
	private float mBorderWidth;
	private int widthcom;
	private int flags = 0;
	private float heightpoint = 1200.0f;
	float scale = 1.0f;
	private int margin = 10;
	boolean drawBottom;
	;
	private static final String TAG = "EcgDrawView";

	public EcgDrawView(Context context) {
		super(context);
		this.dataList = new ArrayList<Float>();
	}

	/**
	 * Only this constructor reads styled attributes; the other two leave the border colour and
	 * width at 0. Attribute index 0 is read as a colour defaulting to 1, and index 1 as a
	 * dimension defaulting to 1.0. The TypedArray is recycled in finally even if a read throws.
	 */
	public EcgDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.MainCensusView,0,0);

		try {
			mBorderColor = a.getColor(0, 1);
			mBorderWidth = a.getDimension(1, 1.0f);
		} finally {
			a.recycle();
		}

		this.dataList = new ArrayList<Float>();
	}

	public EcgDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.dataList = new ArrayList<Float>();
	}

	/**
	 * The list is kept by reference, so later changes by the caller appear on the next draw. The
	 * last segment ends at x = size · width / widthcom, so it stays inside the view only while the
	 * list holds no more than widthcom samples.
	 */
	public void setData(ArrayList<Float> dataList, int widthcom, boolean drawBottom) {
		this.dataList = dataList;
		this.widthcom = widthcom;
		this.drawBottom=drawBottom;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int mWidth=0;
		int mHeight=0;

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		// EXACTLY uses the offered width, AT_MOST caps it at 720 px, and UNSPECIFIED leaves it 0.
		if (widthSpecMode == MeasureSpec.EXACTLY) {

			mWidth=widthSpecSize;
		} else if (widthSpecMode == MeasureSpec.AT_MOST) {

			mWidth = Math.min(720, widthSpecSize);
		}


		// Unlike width, an AT_MOST height takes the whole offered size with no cap; UNSPECIFIED
		// gives 0.
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		if (heightSpecMode == MeasureSpec.EXACTLY) {
			// must be this size
			mHeight=heightSpecSize;
		} else if (heightSpecMode == MeasureSpec.AT_MOST) {
			// can't be bigger than...
			mHeight = heightSpecSize;
		}

		X_axis = mWidth;
		Y_axis = mHeight;
		setMeasuredDimension(mWidth, mHeight);

	};

	public void setScale(float f)
	{
		scale=f;
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Maps the 0..1200 range onto the full height. For a 600 px view the scale is 0.5, so a
		// sample of 600 is drawn at y = 600 - 300 = 300, the middle.
		float yScreenScale = ((float)getHeight() / heightpoint);
		// Horizontal step per sample: a 1000 px view with widthcom 500 gives 2 px per segment.
		float xScreenScale = ((float)getWidth() / (float)widthcom);

		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3.0f);
		paint.setAntiAlias(true);

		float yourVal=0;
		float yourVal1=0;

		if (dataList != null) {
			if (dataList.size() > 1) {
				for (int i = 1; i < dataList.size(); i++) {
					// clamp the values into 0..1200
					if(dataList.get(i-1)>1200||dataList.get(i-1)==1200)
					{
						yourVal=1200;
					}
					else if(dataList.get(i-1)<0||dataList.get(i-1)==0){
						yourVal=0;
					}
					else	if(dataList.get(i-1)>0&&dataList.get(i-1)<1200)
					{
						yourVal=dataList.get(i-1);
					}

					// now second point
					if(dataList.get(i)>1200||dataList.get(i)==1200)
					{
						yourVal1=1200 ;
					}
					else if(dataList.get(i)<0||dataList.get(i)==0){
						yourVal1=0;
					}
					else	if(dataList.get(i)>0&&dataList.get(i)<1200)
					{
						yourVal1=dataList.get(i);
					}

					// Segment i runs from sample i-1 to sample i, starting one step in from the
					// left edge. For i = 1 it spans x = xScreenScale to 2 · xScreenScale. With
					// fewer than two samples nothing is traced.
					canvas.drawLine((i * xScreenScale), (getHeight() - (yourVal * yScreenScale)), ((i + 1) * xScreenScale), (getHeight() - (yourVal1 * yScreenScale)), paint);
				}
			}
		}


		// The grid is drawn after the trace, so its red lines lie on top of the waveform.
		drawredlines(canvas);
		if (drawBottom)
		{
			drawBottomText(canvas,GlobalData.pdfDate);
		}

	}

	private void drawredlines(Canvas canvas) {


		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(1.0f);
		paint.setStyle(Paint.Style.STROKE);

		int offset1=getWidth();
		// Horizontal lines every 10 px run on to 700 px past the bottom edge. Vertical lines every
		// 25 px span the full width.
		int offset2=getHeight()+700;
		int i=0;
		int j=0;

		while(j<offset2){
			canvas.drawLine(0, j, offset1, j, paint);
			j=j+10;
		}

		while(i<offset1){
			canvas.drawLine(i, 0, i, offset2, paint);
			i=i+25;
		}
	}
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void drawBottomText(Canvas canvas, String date) {
		Paint paint;
		Rect bounds;

		int width = getWidth();
		int height = getHeight();

		paint= new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1.5f);
		paint.setTextSize(20);
		bounds = new Rect();
		paint.getTextBounds(date, 0, date.length(), bounds);
		// The baseline sits on the bottom edge, one third of the way across, at a fixed 20 px text
		// size.
		canvas.drawText(date, width/3, height, paint);
	}
}
