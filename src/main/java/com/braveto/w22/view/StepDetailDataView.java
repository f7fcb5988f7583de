/*
 * Draws one vertical bar for a single value on a piecewise scale of six bands with edges 0, 50,
 * 60, 100, 120, 150 and 200, together with a grid, two columns of tick labels and six band names.
 * setData stores the value and invalidates. Each onDraw calls dealWithData to turn it into the
 * bar's top pixel (datatrue1) and a band index (isNormal), then draws with the band holding the
 * value shown in green. onTouchEvent records in text which of 24 slot positions was touched and
 * requests a redraw.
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

public class StepDetailDataView extends View {

	//Paint
	private Paint paint;


	private final int TRUE = 1;

	/**
	 * At -1, dealWithData changes nothing, so the bar top stays at the initial 45 px and no band
	 * name is highlighted.
	 */
	private float datatemp=-1;

	/**
	 * Pixel y of the bar top. It keeps its previous value whenever a new value falls outside [0,
	 * 200).
	 */
	private float datatrue1=45;

	/**
	 * Touch handling writes only indexes 0 to 23.
	 */
	private int []text = new int[25];
	/**
	 * 1 to 6 names the band of the current value and -1 means none. Like datatrue1, it keeps its
	 * previous value for out-of-range data.
	 */
	private int isNormal = -1;
	private String[] colorRect = {"#139F0B","#AA2CD8","#FF8901"};
	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private int mBorderColor;
	private static final int DEFAULT_BORDER_WIDTH = 1;
	private float mBorderWidth;
	/**
	 * Only the two-argument constructor reads attributes. Here mBorderColor stays 0, which is
	 * fully transparent, and mBorderWidth stays 0, a hairline stroke.
	 */
	public StepDetailDataView(Context context) {
		super(context);
	}

	public StepDetailDataView (Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		TypedArray arr = context.getTheme().obtainStyledAttributes(attributeSet,  R.styleable.MainCensusView, 0//no default style
				, 0//no default style
		);
		try {
			// 0 and 1 are positions within R.styleable.MainCensusView, so that array's order
			// decides which attribute is the colour and which the width. The fallbacks are red and
			// 1 px.
			mBorderColor = arr.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = arr.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			arr.recycle();
		}
	}

	public StepDetailDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}



	public void setData(float Data){
		datatemp = Data;
		this.invalidate();
	}

	/**
	 * Each band gets an equal sixth of (height-25) pixels whatever its width in value units, and
	 * the value is placed linearly inside its band. With height 325 the unit is 50, so a value of
	 * 80 in band 3 gives 150 + (1-20/40)*50 = 175. Values below 0 or at 200 and above match no
	 * branch.
	 */
	public void dealWithData(float data,float height){
        if(data >= 0 && data < 50){
        	Log.i("datatrue1datatrue1", "1");
        	datatrue1 = (float) (((height-25)*5/6.0f)+((1-data/50.0f)*((height-25)/6.0f)));
        	isNormal = 1;
        }
        else if(data >= 50 && data < 60){
        	Log.i("datatrue1datatrue1", "2");
        	datatrue1 = (float) (((height-25)*4/6.0f)+((1-(data-50)/10.0f)*((height-25)/6.0f)));
        	isNormal = 2;
        }
        else if(data >= 60 && data < 100){
        	Log.i("datatrue1datatrue1", "3");
        	datatrue1 = (float) (((height-25)*3/6.0f)+((1-(data-60)/40.0f)*((height-25)/6.0f)));
        	isNormal = 3;
        }
        else if(data >= 100 && data < 120){
        	Log.i("datatrue1datatrue1", "4");
        	datatrue1 = (float) (((height-25)*2/6.0f)+((1-(data-100)/20.0f)*((height-25)/6.0f)));
        	isNormal = 4;
        }
        else if(data >= 120 && data < 150){
        	Log.i("datatrue1datatrue1", "5");
        	datatrue1 = (float) (((height-25)*1/6.0f)+((1-(data-120)/30.0f)*((height-25)/6.0f)));
        	isNormal = 5;
        }
        else if(data >= 150 && data < 200){
        	Log.i("datatrue1datatrue1", "6");
        	// The top band starts at y=0, so with a 50 px unit a value of 150 maps to 50 and
        	// values near 200 approach 0.
        	datatrue1 = (float) (((height-25)*0/6.0f)+((1-(data-150)/50.0f)*((height-25)/6.0f)));
        	isNormal = 6;
        }
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint = new Paint();

		//设置边框颜色
		paint.setColor(mBorderColor);
		//设置圆角连接和圆形端点
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		//设置笔触宽度
		paint.setStrokeWidth(mBorderWidth);
		//是否抗锯齿
		paint.setAntiAlias(true);
		//设置字体的像素
		paint.setTextSize(20);

		// width minus 10 is split into thirds. The left grid runs from x=50 to 2*temp, and the bar
		// column runs from 2*temp+60 to width.
		float height = getHeight();
		float width = getWidth();
		width = width-10;
		float temp = width/3;

		//处理好数据
		dealWithData(datatemp,height);

		//画虚线
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path = new Path();
		path.moveTo(50f, 0f);
		path.lineTo(50f,height-30);
		// A dash pattern of 5 px on and 5 px off, starting 1 px into the pattern.
		DashPathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5},
				1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);

		//第二个
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path path1 = new Path();
		path1.moveTo(temp*2+60, 0f);
		path1.lineTo(temp*2+60,height-30);
		DashPathEffect effect = new DashPathEffect(new float[] { 5, 5, 5, 5},
				1);
		paint.setPathEffect(effect);
		canvas.drawPath(path1, paint);

		//网格线画笔
		paint = new Paint();

		paint.setColor(Color.parseColor("#D3D3D3"));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		//设置笔触宽度
		paint.setStrokeWidth(mBorderWidth);
		//是否抗锯齿
		paint.setAntiAlias(true);

		// Seven horizontal lines at 10 + i*temp1 span y=10 to height-35. With height 325, temp1 is
		// about 46.7.
		float temp1 = (height-45)/6;
		for(int i=0;i<7;i++){
			canvas.drawLine(50,i*temp1+10,2*temp,i*temp1+10,paint);
			canvas.drawLine(temp*2+60,i*temp1+10,width,i*temp1+10,paint);
		}

		//第一个柱子字体颜色
		paint.setTextSize(18);
		paint.setColor(Color.parseColor("#949599"));

		//画字体
		canvas.drawText(0+"", 20, height-25, paint);

		// These labels sit at the same (height-25)*k/6 positions that dealWithData uses as band
		// edges.
		canvas.drawText(50 + "", 15, (height-25)*5/6, paint);
		canvas.drawText(60 + "", 15, (height-25)*4/6,paint);
		canvas.drawText(100 + "", 5, (height-25)*3/6, paint);
		canvas.drawText(120 + "", 5, (height-25)*2/6, paint);
		canvas.drawText(150 + "", 5, (height-25)*1/6, paint);
		canvas.drawText(200 + "", 5, 20, paint);


		//第二个柱子字体颜色
		paint.setColor(Color.parseColor("#949599"));

		//画字体
		canvas.drawText(0+"", 40+2*temp, height-25, paint);

		canvas.drawText(50 + "", 30+2*temp, (height-25)*5/6, paint);
		canvas.drawText( 60 +"", 30+2*temp, (height-25)*4/6, paint);
		canvas.drawText(100 + "", 20+2*temp, (height-25)*3/6, paint);
		canvas.drawText(120 +"", 20+2*temp, (height-25)*2/6, paint);
		canvas.drawText(150 + "", 20+2*temp, (height-25)*1/6, paint);
		canvas.drawText(200 + "", 20+2*temp, 20, paint);

		// The names are centred at (80+2*temp)/2. Band k's name sits a quarter grid step above
		// line temp1*(7-k), so band 1 is drawn lowest.
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.CENTER);
		// isNormal标志当前值所在的区间，该区间文字高亮
		switch (isNormal){

			// Each case draws all six names in grey except the one for isNormal, which is green.
			// The default case (-1) draws no names.
			case 1:
				paint.setColor(Color.parseColor("#37A962"));
				canvas.drawText("abnormal too slow", (80+2*temp)/2, temp1*6-temp1/4, paint);
				paint.setColor(Color.parseColor("#D3D3D3"));
				canvas.drawText("slow", (80+2*temp)/2, temp1*5-temp1/4, paint);
				canvas.drawText("normal", (80+2*temp)/2, temp1*4-temp1/4, paint);
				canvas.drawText("fast", (80+2*temp)/2, temp1*3-temp1/4, paint);
				canvas.drawText("too fast", (80+2*temp)/2, temp1*2-temp1/4, paint);
				canvas.drawText("abnormal too fast", (80+2*temp)/2, temp1*1-temp1/4, paint);
				break;

			case 2:
				paint.setColor(Color.parseColor("#D3D3D3"));
				canvas.drawText("abnormal too slow", (80+2*temp)/2, temp1*6-temp1/4, paint);
				paint.setColor(Color.parseColor("#37A962"));
				canvas.drawText("slow", (80+2*temp)/2, temp1*5-temp1/4, paint);
				paint.setColor(Color.parseColor("#D3D3D3"));
				canvas.drawText("normal", (80+2*temp)/2, temp1*4-temp1/4, paint);
				canvas.drawText("fast", (80+2*temp)/2, temp1*3-temp1/4, paint);
				canvas.drawText("too fast", (80+2*temp)/2, temp1*2-temp1/4, paint);
				canvas.drawText("abnormal too fast", (80+2*temp)/2, temp1*1-temp1/4, paint);
				break;

			case 3:
				paint.setColor(Color.parseColor("#D3D3D3"));
				canvas.drawText("abnormal too slow", (80+2*temp)/2, temp1*6-temp1/4, paint);
				canvas.drawText("slow", (80+2*temp)/2, temp1*5-temp1/4, paint);
				paint.setColor(Color.parseColor("#37A962"));
				canvas.drawText("normal", (80+2*temp)/2, temp1*4-temp1/4, paint);
				paint.setColor(Color.parseColor("#D3D3D3"));
				canvas.drawText("fast", (80+2*temp)/2, temp1*3-temp1/4, paint);
				canvas.drawText("too fast", (80+2*temp)/2, temp1*2-temp1/4, paint);
				canvas.drawText("abnormal too fast", (80+2*temp)/2, temp1*1-temp1/4, paint);
				break;

			case 4:
				paint.setColor(Color.parseColor("#D3D3D3"));
				canvas.drawText("abnormal too slow", (80+2*temp)/2, temp1*6-temp1/4, paint);
				canvas.drawText("slow", (80+2*temp)/2, temp1*5-temp1/4, paint);
				canvas.drawText("normal", (80+2*temp)/2, temp1*4-temp1/4, paint);
				paint.setColor(Color.parseColor("#37A962"));
				canvas.drawText("fast", (80+2*temp)/2, temp1*3-temp1/4, paint);
				paint.setColor(Color.parseColor("#D3D3D3"));
				canvas.drawText("too fast", (80+2*temp)/2, temp1*2-temp1/4, paint);
				canvas.drawText("abnormal too fast", (80+2*temp)/2, temp1*1-temp1/4, paint);
				break;

			case 5:
				paint.setColor(Color.parseColor("#D3D3D3"));
				canvas.drawText("abnormal too slow", (80+2*temp)/2, temp1*6-temp1/4, paint);
				canvas.drawText("slow", (80+2*temp)/2, temp1*5-temp1/4, paint);
				canvas.drawText("normal", (80+2*temp)/2, temp1*4-temp1/4, paint);
				canvas.drawText("fast", (80+2*temp)/2, temp1*3-temp1/4, paint);
				paint.setColor(Color.parseColor("#37A962"));
				canvas.drawText("too fast", (80+2*temp)/2, temp1*2-temp1/4, paint);
				paint.setColor(Color.parseColor("#D3D3D3"));
				canvas.drawText("abnormal too fast", (80+2*temp)/2, temp1*1-temp1/4, paint);
				break;
			case 6:
				paint.setColor(Color.parseColor("#D3D3D3"));
				canvas.drawText("abnormal too slow", (80+2*temp)/2, temp1*6-temp1/4, paint);
				canvas.drawText("slow", (80+2*temp)/2, temp1*5-temp1/4, paint);
				canvas.drawText("normal", (80+2*temp)/2, temp1*4-temp1/4, paint);
				canvas.drawText("fast", (80+2*temp)/2, temp1*3-temp1/4, paint);
				canvas.drawText("too fast", (80+2*temp)/2, temp1*2-temp1/4, paint);
				paint.setColor(Color.parseColor("#37A962"));
				canvas.drawText("abnormal too fast", (80+2*temp)/2, temp1*1-temp1/4, paint);
				paint.setColor(Color.parseColor("#D3D3D3"));
				break;
			default:
				break;

		}

		paint.setColor(Color.parseColor("#37A962"));
		paint.setStyle(Paint.Style.FILL);

		// The bar is 60 px wide and its right edge is at temp2, inside the right column.
		float temp2 = 80+2*temp + temp/2;
		// Math.min keeps the top no lower than the grid bottom at 6*temp1+10, so a value that maps
		// below it gives a zero-height bar.
		canvas.drawRect(temp2-60, Math.min(datatrue1, 6*temp1+10), temp2, 6*temp1+10, paint);
	}

	@SuppressWarnings("deprecation")
	@Override 
	public boolean onTouchEvent(MotionEvent event) {

		// Slot i is centred at 15dp + (i+1)*perView with a ±15dp window. At width 1080 and density
		// 3, perView is 990/25 = 39 px while the window is ±45 px, so windows overlap. Every match
		// resets all other slots, so the last matching i ends up marked.
		int perView = (this.getWidth()-dp2px(30))/25;

		int x = (int) event.getX();

		for(int i = 0; i < 24;i++){
			if(x > dp2px(15) + (i+1)*perView-dp2px(15)  && x < dp2px(15) + (i+1)*perView+dp2px(15)  ){
				text[i] = 1;
				for(int j = 0; j < 24; j++){
					if(i==j){
						continue;
					}
					text[j] = 0;
				}
				// invalidate is called directly only on the main thread; other threads go through
				// postInvalidate.
				if(Looper.getMainLooper() == Looper.myLooper()){
					this.invalidate();
				}else{
					this.postInvalidate();
				}
			}
		}


		return super.onTouchEvent(event);
	}

	private int dp2px ( int dpValue) {  
		float scale=getContext().getResources().getDisplayMetrics().density;    
		return (int ) (dpValue * scale + 0.5f);  
	}  
	/**
	 * scaledDensity also includes the user's font-size setting, unlike the density used by dp2px.
	 */
	private int sp2px ( int spValue) {  

		float fontScale= getContext().getResources().getDisplayMetrics().scaledDensity;    
		return (int ) (spValue * fontScale + 0.5f);  
	}
}
