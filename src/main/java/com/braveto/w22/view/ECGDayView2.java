/*
 * Draws a 24-hour chart of two hourly series over a two-colour background and prints the value of
 * a tapped hour. addValue stores two arrays and requests a redraw. onDraw first runs initXY, which
 * lays out the frame and sets the column spacing, then drawData puts a dot at each hour whose
 * value is 1 or more and records the dot positions in two lists. A touch-down is matched against
 * those lists by judgePosion, which sets a flag and an hour index. The next drawData prints the
 * value above that dot and clears the flag, so the label lasts for one redraw only.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class ECGDayView2 extends View {
	
	private Paint paint;
	/**
	 * Measured width and height in pixels, set by onMeasure and used by initXY to place the plot
	 * rectangle.
	 */
	private int X_axis, Y_axis;
	private String Xnum[], Ynum[];
	private int margin = 10;
	/**
	 * Pixel bounds of the plot area, recomputed on every draw from the view size and dp margins.
	 */
	private int baseStarX, baseEndX, baseStarY, baseEndY;
	/**
	 * Pixel distance between adjacent hour columns and between the nine horizontal rows, set in
	 * initXY and reused by drawData and the touch hit test.
	 */
	private float spacX, spacY;

	private OnSelectListener listener;
	
	/**
	 * Set by a touch that lands on a dot and cleared by the draw that prints its value, so each
	 * tap shows the label for exactly one redraw.
	 */
	private boolean isTouchA = false;
	private boolean isTouchB = false;
	
	private int posionA = 0;
	private int posionB = 0;
	
	/**
	 * Hourly values indexed 0 to 23; drawData reads all 24 entries, so replacement arrays need at
	 * least that length.
	 */
	private int dataLarge[] = new int[24];
	private int dataSmall[] = new int[24];
	
	/**
	 * One entry per hour, index equal to the hour, holding null where that hour has no dot;
	 * rebuilt on every draw and read by the touch hit test.
	 */
	private ArrayList<Circle> circleListA = new ArrayList<ECGDayView2.Circle>();
	private ArrayList<Circle> circleListB = new ArrayList<ECGDayView2.Circle>();
	private int color_gray = Color.parseColor("#bebfc2");
	
	/**
	 * When true, drawData joins consecutive dots of each series, skipping empty hours: series A
	 * with a grey dashed line, series B with a solid one.
	 */
	private boolean isLined = false;

	
	public ECGDayView2(Context context) {
		super(context);
		init();
	}

	public ECGDayView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			float x = event.getX();
			float y = event.getRawY(); 
			judgePosion(x);
		}
		return super.onTouchEvent(event);
	}

	public ECGDayView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
        int height = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // With wrap_content the width is capped at 720 px; UNSPECIFIED leaves it 0.
        switch (widthMode) {
            /**
             * mode为AT_MOST，对应于布局文件中wrap_content
             */
            case MeasureSpec.AT_MOST:
                width = Math.min(720, widthSize);
                break;
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        int hightMode=MeasureSpec.getMode(heightMeasureSpec);
        int hightSize=MeasureSpec.getSize(heightMeasureSpec);
        switch (hightMode){
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                height = hightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        X_axis=width;
        Y_axis=height;
        setMeasuredDimension(X_axis, Y_axis);
	}
	
	/**
	 * Stores the arrays themselves, not copies. Clearing the touch flags stops a label from an
	 * earlier data set being drawn at the same index. postInvalidate allows calling this off the
	 * UI thread.
	 */
	public void addValue(int[] dataL, int[] dataS){
		this.dataLarge = dataL;
		this.dataSmall = dataS;
		circleListB.clear();
		circleListA.clear();
		isTouchA = false;
		isTouchB = false;
		postInvalidate();
	}
	

	private void init() {
		paint = new Paint();
		Xnum = new String[] { "0", "1", "2", "3", "4", "5", "6", "7","8",
				"9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
				"19", "20","21","22","23"};
		Ynum = new String[] { "   ", "", "   ", "", "   ", "", "  "
				, "", " "};

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.WHITE); // 设置绘图颜色
		paint.setTextSize(20.0f); // 设置字体大小
		paint.setAntiAlias(true); // 去除锯齿
		paint.setStyle(Style.STROKE);
		initXY(canvas);
		drawData(canvas);
	}
	
	private void initXY(Canvas canvas){
		
		// Example at density 2: dip2px(10) is 20, so the left edge is (int)(50) - 6 = 44, the top
		// is 30, the right is width - 20 and the bottom is height - 40, which leaves room for the
		// Y labels on the left and the X labels below.
		baseStarX = (int)(dip2px(margin) * 2.5f) - 6;
		baseEndX = X_axis - dip2px(margin);
		baseStarY = (int)(dip2px(margin) * 1.5);
		baseEndY = Y_axis - dip2px(margin) * 2;
		paint.setColor(Color.rgb(233, 140, 115));
		paint.setStyle(Style.FILL);
		// The upper half is filled with one colour and the lower half with another, split at the
		// midpoint that the middle grid line at row 4 also marks.
		canvas.drawRect(baseStarX, baseStarY, baseEndX, baseStarY + (baseEndY - baseStarY) / 2f, paint);
		paint.setColor(Color.rgb(164, 221, 104));
		canvas.drawRect(baseStarX, baseStarY + (baseEndY - baseStarY) / 2f, baseEndX, baseEndY, paint);
		paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
		paint.setStrokeWidth(dip2px(1.5f));
		paint.setTextSize(dip2px(8));
		paint.setTypeface(MyApplication.sRegular);
		 // 边框
		 canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);//水平底线
		 canvas.drawLine(baseStarX, baseStarY, baseEndX, baseStarY, paint);
		 canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
		 canvas.drawLine(baseEndX, baseStarY, baseEndX, baseEndY, paint);
		paint.setStrokeWidth(dip2px(1f));

		// 半透明网格线画笔
		Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setAntiAlias(true);
        paint.setAlpha(128);
        paint.setStyle(Style.STROKE);
		// Dividing by 23 places hour 0 on the left border and hour 23 on the right border; with a
		// 656 px span each column is about 28.5 px.
		spacX = (baseEndX - baseStarX) / 23f;
		for(int i = 0; i < 24; i++){
			canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX + spacX * i, baseEndY - 5, this.paint);
			canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX * i, baseEndY - 5, paint);
			// Only every third hour is labelled (0, 3, ... 21), each label centred on its column
			// under the bottom border.
			if(i % (3) == 0){
				float height = (this.paint.descent() - this.paint.ascent()); // 计算字高
				float width = this.paint.measureText(Xnum[i]);
				canvas.drawText(Xnum[i], baseStarX + spacX * i - (width / 2f), baseEndY
						+ height + dip2px(margin) / 2, this.paint);
			}
			
		}

		// The height is divided into eight rows, but only rows 0, 4 and 8 (top, middle and bottom)
		// get a line and a label.
		spacY = (baseEndY - baseStarY) / 8f;
		for(int i = 0; i < 9; i++){
			if(i == 0 || i == 4  || i == 8){
				canvas.drawLine(baseStarX ,baseStarY + spacY * i, baseEndX, baseStarY + spacY * i, paint);
				float height = (this.paint.descent() - this.paint.ascent()); // 计算字高
				float width = this.paint.measureText(Ynum[i]);
				canvas.drawText(Ynum[i], baseStarX - width - dip2px(margin) / 2 , baseStarY + spacY * i + height / 2f, this.paint);

			}
		}
	}
	
	private void drawData(Canvas canvas){
		circleListA.clear();
		circleListB.clear();
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setStrokeWidth(dip2px(2));
		for(int i = 0; i < 24; i++){
			// Only whether a value is at least 1 matters for placement; every dot of this series
			// sits at the same height, 75% up the plot, and the number itself appears only when
			// tapped.
			if(dataLarge[i] < 1){
				circleListA.add(null);
			}else{
				float height = (baseEndY - baseStarY) * 0.75f; 
				float positionY =  baseEndY - height;
				float positionX = baseStarX + i * spacX;
				Circle circle = new Circle(positionX, positionY, dip2px(3));
				circleListA.add(circle);
				paint.setColor(Color.rgb(124, 174, 204));
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(dip2px(1));
				canvas.drawCircle(positionX, positionY, dip2px(4), paint);
				paint.setColor(Color.rgb(66, 92, 153));
				paint.setStyle(Style.FILL);
				canvas.drawCircle(positionX, positionY, dip2px(3), paint);
			
			}
		}
		
		if(isLined){
			int postion = -1;
			for(int i = 0; i < circleListA.size(); i++){
				if(circleListA.get(i) ==  null){
					continue;
				}
				if(postion != -1){
					drawLineBetweenCirCLeDash(canvas, circleListA.get(postion).getX(), circleListA.get(postion).getY(), 
							circleListA.get(postion).getR(), circleListA.get(i).getX(), circleListA.get(i).getY(), circleListA.get(i).getR());
				}
				postion = i;
			}
		}
		
		
		
		// The dashed connector sets its dash effect on the shared paint, so it is replaced here
		// before series B is drawn.
		paint.setPathEffect(new PathEffect());
		for(int i = 0; i < 24; i++){
			if(dataSmall[i] < 1){
				circleListB.add(null);
			}else{
				// Series B dots always sit 25% up the plot, in the lower band.
				float height = (baseEndY - baseStarY) * 0.25f; 
				float positionY =  baseEndY - height;
				float positionX = baseStarX + i * spacX;
				Circle circle = new Circle(positionX, positionY, dip2px(3));
				circleListB.add(circle);
				paint.setColor(Color.rgb(124, 174, 204));
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(dip2px(1));
				canvas.drawCircle(positionX, positionY, dip2px(4), paint);	
				paint.setColor(Color.rgb(66, 92, 153));
				paint.setStyle(Style.FILL);
				canvas.drawCircle(positionX, positionY, dip2px(3), paint);
			}
		}
		
		if(isLined){
			int postion = -1;
			for(int i = 0; i < circleListB.size(); i++){
				if(circleListB.get(i) ==  null){
					continue;
				}
	
				if(postion != -1){
					// A colour of -1 is 0xFFFFFFFF, opaque white.
					drawLineBetweenCirCLe(canvas, circleListB.get(postion).getX(), circleListB.get(postion).getY(), 
							circleListB.get(postion).getR(), circleListB.get(i).getX(), circleListB.get(i).getY(), circleListB.get(i).getR(),-1);
				}
				postion = i;
			}
		}
		
		
		// The paint is reset so the stroke widths, styles and path effects left by the dots and
		// connectors don't change the value labels.
		paint.reset();
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setTextSize(dip2px(8));
		paint.setAntiAlias(true);
		paint.setTypeface(MyApplication.sRegular);
		if(isTouchA){
			paint.setStrokeWidth(dip2px(1));
			isTouchA = false;
			// posionA was chosen from a non-null entry, and the list was just rebuilt from the
			// same data, so this entry is a dot; the text is drawn one font height above its
			// centre.
			Circle circle = circleListA.get(posionA);
			   float fontHeight = (paint.descent() - paint.ascent()); // 计算字高
			   float fontWidth = 0;
			   fontWidth = paint.measureText(dataLarge[posionA] + "");
			   canvas.drawText(dataLarge[posionA] + "", circle.getX() - (fontWidth / 2f), 
					   circle.getY() - fontHeight, paint);
			}
		if(isTouchB){
			paint.setStrokeWidth(dip2px(1));
			isTouchB = false;
			Circle circle = circleListB.get(posionB);
			   float fontHeight = (paint.descent() - paint.ascent()); // 计算字高
			   float fontWidth = 0;
			   fontWidth = paint.measureText(dataSmall[posionB] + "");
			   canvas.drawText(dataSmall[posionB] + "", circle.getX() - (fontWidth / 2f), 
					   circle.getY() - fontHeight, paint);
		}
			
	 }
	
	/**
	 * Shortens the segment between two centres so it starts and ends on the circle edges. Example:
	 * centres (0,0) and (30,40) with radius 3 each give c = 50 and a line from (1.8,2.4) to
	 * (28.2,37.6).
	 */
	private void drawLineBetweenCirCLe(Canvas canvas, float midX, float midY,
			float rx, float x, float y, float radius,int color) {
		Paint pnt = new Paint();
		pnt.setStrokeWidth(dip2px(2));//画笔宽度
		pnt.setAntiAlias(true);
		pnt.setColor(color); 
		float a = x - midX;
		float b = y - midY;
		double c = Math.hypot(a, b);
		float _x2 = (float) (a * (radius) / c);
		float _y2 = (float) (b * (radius) / c);
		float _x1 = (float) (a * rx / c);
		float _y1 = (float) (b * rx / c);
		float x2 = x - _x2;
		float y2 = y - _y2;
		float x1 = midX + _x1;
		float y1 = midY + _y1;
		canvas.drawLine(x1, y1, x2, y2, pnt);
	}

	/**
	 * Uses the same edge-to-edge trimming as drawLineBetweenCirCLe but draws on the shared paint
	 * with 5 px dashes and gaps, and leaves that dash effect on the paint.
	 */
	private void drawLineBetweenCirCLeDash(Canvas canvas, float rx, float ry,
			float r1, float ax, float ay, float r2) {

		float dx = ax - rx, dy = ay - ry;
		double c = Math.hypot(dx, dy);
		float start_x = rx + (float) (dx * r1 / c), start_y = ry + (float) (dy * r1 / c);  
        float end_x = ax - (float) (dx * r2 / c), end_y = ay - (float) (dy * r2 / c);
        Path dashPath = new Path();
        PathEffect effect = new DashPathEffect(new float[]{5,5,5,5}, 1);
        paint.setStrokeWidth(dip2px(2));//画笔宽度
        paint.setAntiAlias(true);
        paint.setColor(color_gray); 
        dashPath.moveTo(start_x, start_y);  
        dashPath.lineTo(end_x, end_y); 
        paint.setPathEffect(effect);
        canvas.drawPath(dashPath, paint);
	}
	
	/**
	 * Centre and radius of a drawn dot. The stored radius is the 3 dp inner fill, so connectors
	 * end at the filled dot, inside the 4 dp outline ring.
	 */
	private class Circle{
		private float x, y, r;
		
		
		public Circle(float x2, float y2, float d) {
			this.x = x2;
			this.y = y2;
			this.r = d;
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
	 * Each series is tested on its own, so one tap can select a dot in both. A dot catches touches
	 * within half a column of its centre: with spacX 30, a dot at x = 100 catches 85 to 115. The
	 * loop stops at the first hit, so at a shared boundary the lower hour wins. Before the first
	 * draw both lists are empty and nothing is selected.
	 */
	private void judgePosion(float touchX){
		if(!circleListA.isEmpty()){
			for(int i = 0; i < circleListA.size(); i++){
				Circle circle = circleListA.get(i);
				if(circle == null){
					continue;
				}
				
				if(touchX >= circle.getX() - spacX/2 && touchX <= circle.getX() + spacX/2){
					isTouchA = true;
					posionA = i;
					// Clearing the list doesn't lose data, because drawData rebuilds both lists
					// from the arrays on the redraw that invalidate requests.
					circleListA.clear();
					invalidate();
					break;
				}
			}
		}

		if(!circleListB.isEmpty()){
			for(int i = 0; i < circleListB.size(); i++){
				Circle circle = circleListB.get(i);
				if(circle == null){
					continue;
				}
				
				if(touchX >= circle.getX() - spacX/2 && touchX <= circle.getX() + spacX/2){
					isTouchB = true;
					posionB = i;
					circleListB.clear();
					invalidate();
					break;
				}
			}
		}
		
	}
	
	public void setSelectListener(OnSelectListener listener){
		this.listener = listener;
	}
	
	
	
	/**
	 * Converts dp to pixels, rounding to the nearest pixel: 1.5 dp at density 2 becomes (int)(3.5)
	 * = 3.
	 */
	private int dip2px(float dipValue) { 
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f); 

}
	
	public interface OnSelectListener{
		void onSelect(int postion);
	}
	
}
