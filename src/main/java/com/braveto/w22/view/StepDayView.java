/*
 * Draws a bar chart of 24 slots labelled 0 to 23, with a y scale picked from a fixed ladder so the
 * largest value fits. addValue stores the array and requests a redraw. onMeasure caches the size
 * in X_axis/Y_axis, and onDraw uses it: initXY lays out the axes, grid and scale, then drawData
 * draws the bars and rebuilds circleList. A touch down finds the slot under the finger through
 * circleList and sets isTouch and posion, so the next draw prints that slot's value above its bar
 * once.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class StepDayView extends View{

	private Paint paint;
	/** 图表X轴和Y轴 实际的像素 */
	private int X_axis, Y_axis;
	/** 文字以及边框离点的距离 */
	private int margin = 10;
	
	/**
	 * Set by judgePosion and reset by the next drawData, so a value label appears for one draw
	 * only.
	 */
	private boolean isTouch = false;
	/**
	 * Index into both circleList and dataFloatArray; it is read only while isTouch is true.
	 */
	private int posion = 0;
	/** 数据数组 */
	private float[] dataFloatArray = new float[24];
	/** 横坐标下面的数字 */
	private String[] Xnum;
	/** 纵坐标的设定的数字 */
	private String[] Ynum;
	/** 纵坐标的分段 */
	private int[] Scale;
	/** 纵坐标选中的分段 */
	private int ScaleIndex;
	/** 经过计算后的X,Y */
	private int baseStarX, baseEndX, baseStarY, baseEndY;
	/** 横纵坐标每一格的像素长度 */
	private float spacX, spacY;
	/** 点的集合 */
	private ArrayList<Circle> circleList = new ArrayList<Circle>();
	
	/**
	 * As an ARGB int, -1 is 0xFFFFFFFF, opaque white.
	 */
	private int deColor = -1;
	public StepDayView(Context context) {
		super(context);
		init();
	}

	public StepDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StepDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The caller's array is kept as is, and each element becomes one slot at index*spacX.
	 * postInvalidate lets this be called off the UI thread.
	 */
	public void addValue(float[] floatArray){
		this.dataFloatArray = floatArray;
		circleList.clear();
		this.postInvalidate();
	}
	
	private void init(){
		paint = new Paint();
		Xnum = new String[]{"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
		Ynum = new String[]{"200","","150","","100","","50","","0"};
		// The y-axis top is always one entry of this ladder, chosen in initXY.
		Scale = new int[]{400,800,1600,2400,4800,9600,144000,288000,576000,1152000};
	}

	/**
	 * 根据测量值来设置view的大小.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wdthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);

		int height = 0;
		switch (wdthMode) {
		case MeasureSpec.EXACTLY:
			// EXACTLY keeps the given width with a 4:3 height, e.g. 800 wide gives 600 high.
			height = (int) (width * 0.75);
			break;
		case MeasureSpec.AT_MOST:
			// AT_MOST asks for 1080 px, or the offered width if smaller, in the same 4:3 shape.
			width = Math.min(1080, width);
			height = (int) (width * 0.75);
			break;
		// Any other mode leaves height at 0 and sets width to 0, so the view measures as empty.
		default:
			width = 0;
			break;
		}
		// Cached here because initXY lays out the chart from these sizes instead of
		// getWidth/getHeight.
		this.X_axis = width;
		this.Y_axis = height;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(deColor);
		paint.setTextSize(20);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// initXY must run first: it sets the base bounds, spacX, spacY and ScaleIndex that
		// drawData reads.
		initXY(canvas);
		drawData(canvas);
	}

	private void initXY(Canvas canvas) {
		/**确定起始点坐标*/
		baseStarX = (int) (dip2px(margin)*3.5f);
		baseEndX = X_axis - dip2px(margin);
		baseStarY = (int) (dip2px(margin)*1.5);
		baseEndY = Y_axis - (dip2px(margin) * 2);

		paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
		paint.setStrokeWidth(this.dip2px(1.5f));
		paint.setTextSize(this.dip2px(8f));
		paint.setTypeface(MyApplication.sRegular);
		//纵坐标和横坐标轴
		canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
		canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
		
		paint.setStrokeWidth(this.dip2px(1f));
		Paint linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        linePaint.setAntiAlias(true);
        linePaint.setAlpha(128);
        linePaint.setStyle(Paint.Style.STROKE);
        
		/**初始化X轴的刻度*/
		/**确定好每格所占坐标*/
		spacX = (baseEndX - baseStarX) / 24f;
		for (int i = 0; i <= 24; i++) {
			canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX*i, baseEndY, linePaint);
		}
		/**左到右的刻度值*/
		for (int i = 0; i < 24; i++) {
			// Only even slots get a label, centred horizontally in their column.
			if(i%2 == 0){
				String str = Xnum[i];
				float numHeight = paint.descent() - paint.ascent();
				float numWidth = paint.measureText(str);
				canvas.drawText(Xnum[i], baseStarX + spacX * i + spacX / 2 - numWidth / 2, baseEndY + numHeight   + (dip2px(margin) / 2), paint);
			}
		}
		
		/**初始化Y轴的刻度*/
		/**获取最大值*/
		float maxPoint = 0;
		for (int i = 0; i < dataFloatArray.length; i++) {
			if (dataFloatArray[i] > maxPoint){
				maxPoint = dataFloatArray[i];
			}
		}
		
		/**选择纵坐标分段，最大值不超于1152000*/
		ScaleIndex = 0;
		for (int i = 0; i < Scale.length; i++) {
			if(maxPoint > Scale[i]){
				ScaleIndex = i;
			}
		}
		if(ScaleIndex != (Scale.length - 1)){
			if(maxPoint == 0){
				ScaleIndex = 0;
			}else{
				if (maxPoint <= Scale[0]){
					ScaleIndex = 0;
				} else{
					ScaleIndex ++;
				}
			}
		}
		
		/**确定好每格所占坐标*/
		spacY = (baseEndY - baseStarY) / 8f;
		float stepNum = Scale[ScaleIndex] / 8f;
		for (int i = 0; i < 9; i++) {
			canvas.drawLine(baseStarX, baseStarY + spacY *i, baseEndX, baseStarY + spacY *i, linePaint);
			if(i%2 == 0){
				float numHeight = paint.descent() - paint.ascent();
				float numWidth = paint.measureText((int)(stepNum * (8-i))+"");
				// The baseline is shifted down by half the text height to centre each label on its
				// grid line.
				canvas.drawText((int)(stepNum * (8-i))+"", baseStarX - numWidth - dip2px(margin) / 4, baseStarY +spacY*i  + numHeight /2 , paint);
			}
		}
	}

	private void drawData(Canvas canvas) {
		// 数据集合 清空
		circleList.clear();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(this.dip2px(2f));
        
        Paint bigPaint = new Paint();
        bigPaint.setAntiAlias(true);
        bigPaint.setStyle(Paint.Style.STROKE);
        bigPaint.setStrokeWidth(spacX*0.6f);
        bigPaint.setColor(getResources().getColor(R.color.graph_green));
		float x,y;
		for (int i = 0; i < dataFloatArray.length; i ++) {
			float value = dataFloatArray[i];
			// The clamp only has an effect when ScaleIndex is the last entry, because otherwise
			// every value is already at or below the chosen top.
			if(value > Scale[Scale.length - 1]){
				value = Scale[Scale.length - 1];
			}
			x = baseStarX + i*spacX;
			// Linear from the bottom: a value of 800 on a 1600 top lands halfway between baseEndY
			// and baseStarY.
			y = baseEndY - value / Scale[ScaleIndex] * (baseEndY - baseStarY) ;
			circleList.add(new Circle(x, y, dip2px(3f)));
			// Values under 1 draw no bar, but their Circle is still added so list indices match
			// data indices.
			if (value >= 1.0f){
			   // The bar sits at the column centre, and its stroke width is 60% of the column
			   // width.
			   canvas.drawLine(x+spacX/2, baseEndY,x+spacX/2, y, bigPaint); 
			}
		}
		// Clearing the flag here means any later redraw, such as one from addValue, shows no
		// label.
		if(isTouch){
			paint.setStrokeWidth(this.dip2px(1f));
			isTouch = false;
			Circle circle = circleList.get(posion);
			float numHeight = paint.descent() - paint.ascent();
			float numWidth = paint.measureText((int)dataFloatArray[posion]+"");
			if(dataFloatArray[posion] >= 0.9){
				canvas.drawText((int)dataFloatArray[posion]+"", circle.getX() - numWidth / 2 + spacX /2, circle.getY() - numHeight , paint);
			}
		}
	}
	
	/**
	 * 画两个圆之间的线
	 * @param canvas
	 * @param startX
	 * @param startY
	 * @param r1
	 * @param endX
	 * @param endY
	 * @param r2
	 */
	private void drawLineBetweenCirCLe(Canvas canvas, float startX, float startY, float r1, float endX, float endY, float r2){
        // Trims the segment by r1 at the start and r2 at the end along its own direction, so it
        // runs from circle edge to circle edge rather than centre to centre.
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(dip2px(1f));
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.graph_green));
        float xx = endX - startX;
        float yy = endY - startY;
        double len = Math.hypot(xx, yy);
        
        canvas.drawLine(startX+(float)(xx*r1/len), startY+(float)(r1*yy/len), endX-(float)(xx*r2/len), endY-(float)(yy*r2/len), linePaint);    
        
    }
	
	 @SuppressWarnings("deprecation")
	 @Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// Only ACTION_DOWN is handled. Unless the view is clickable, super.onTouchEvent returns
		// false, and later events of the gesture are not delivered here.
		int action = paramMotionEvent.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				float x1 = paramMotionEvent.getX();
				paramMotionEvent.getRawY();
				judgePosion(x1);
				break;
		}
        return super.onTouchEvent(paramMotionEvent);
    }
	 
	 /**
	  * Takes the first slot whose span contains x and triggers one labelled redraw. A miss
	  * changes nothing.
	  */
	 private void judgePosion(float x){
	    	// Before the first draw the list is empty, so taps are ignored.
	    	if (circleList.isEmpty()){
	    		return;
	    	}
		 	for (int i = 0; i < circleList.size(); i++) {
	    		Circle circle = circleList.get(i);
	    		// A slot spans [x, x+spacX]. Neighbours share a boundary, and the lower index wins
	    		// because the loop breaks on the first match.
	    		if (x >= circle.getX() && x <= (circle.getX()+spacX)) {
	    			isTouch = true;
	    			posion = i;
	    			// Clearing the list means a second tap before the redraw finds nothing;
	    			// drawData refills it.
	    			circleList.clear();
	    			invalidate();
	    			break;
	    		}
	    	}
	 }
	
	/**
	 * Rounds to the nearest pixel, e.g. 1.5dp at density 2.75 is 4.125 + 0.5, which gives 4.
	 */
	private int dip2px ( float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;  
	      return (int)(dpValue * scale + 0.5f); 
	   }
	
	private class Circle {
		private float x, y, r;
		public Circle (float x, float y, float r) {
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
