/*
 * Plots two 24-point series as colored polylines with dots on a 0 to 200 scale, drawn over gray
 * vertical grid lines. setData stores the raw arrays and requests a redraw. onDraw then calls
 * dealWithData, which turns the values into y pixels in data_up_true and data_down_true, and draws
 * from those. Both arrays need at least 24 entries.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.braveto.hekaplus.R;

public class BloodDataView extends View {
	private Paint paint;
	
	private float[] data_up_temp = new float[24];
	private float[] data_down_temp = new float[24];
	private  float[] data_up_true = new float[24];
	private  float[] data_down_true = new float[24];
	private final String[] color_two = {"#B40A0A","#0A71B4"};
	private static final int DEFAULT_BORDER_WIDTH = 1;
	private static final int DEFAULT_BORDER_COLOR = Color.RED;

	// 外框的顏色
	private int mBorderColor;
	// 外框的寬度
	private float mBorderWidth;

	/**
	 * This constructor and the three-argument one skip the attributes, which leaves border color
	 * and stroke width at 0.
	 */
	public BloodDataView(Context context) {
		super(context);
	}

	public BloodDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 這個TypeArray是專用來保存attrs.xml檔案裡的屬性資訊用的
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			// index 0: border color, index 1: border width
			mBorderColor = a.getColor(0,
					DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(1,
					DEFAULT_BORDER_WIDTH);
		} finally {
			// 回收TypedArray intance
			a.recycle();
		}
	}

	public BloodDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Keeps the caller's arrays rather than copies, so later edits to them show on the next
	 * redraw.
	 */
	public void setData(float[] data_up_temp, float[] data_down_temp) {
		this.data_up_temp = data_up_temp;
		this.data_down_temp = data_down_temp;
		invalidate();
	}

	 /**
	  * Maps each value with y = (1 - v/200) * (height - 60), so 0 sits on the baseline and 200 at
	  * the top. With height 460, a value of 120 gives 160. A zero in either series puts both
	  * points of that slot on the baseline, and a value over 200 in either pins both at y 20.
	  */
	 public  void  dealWithData(float[] temp_up ,float[] data_down ,float height){
			 Log.i("data_up_true1",temp_up[15]+":"+ data_down[15]);
		 for(int i = 0 ;i<24;i++){
			 if(temp_up[i]==0||data_down[i]==0){
				 data_up_true[i] = height-60;
				 data_down_true[i] = height-60;
			 }else if(temp_up[i]>200||data_down[i]>200){
				 data_up_true[i] = 20;
				 data_down_true[i] = 20;
			 }
			 else{
				 data_up_true[i] = (float) (1-temp_up[i]/200.0)*(height-60);
				 data_down_true[i] = (float) (1-data_down[i]/200.0)*(height-60);
				 Log.i("data_up_true",data_up_true[i]+"");
			 }
		}
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		
		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);// 去除錯齒
	    paint.setTextSize(20);
		int padding = 10;
		float height2 = getHeight();
		// The plot starts at x 50, keeps 10 pixels spare on the right and is split into 25 steps
		// for 24 points. With a width of 560, mLen is 20 and point 11 sits at x 270.
		float width = getWidth()-padding-50;
		float mLen = (float) (width / 25);
		
	    dealWithData( data_up_temp,  data_down_temp, height2);
		for(int i = 0 ;i<24;i++){
			paint.setColor(Color.parseColor("#D3D3D3"));//設置軸的顏色
			canvas.drawLine(50+mLen*i, 20, 50+mLen*i, getHeight()-60, paint); 
			paint.setColor(getResources().getColor(R.color.color_gray_title));//设置字体颜色
			
			// The y-axis labels are drawn once, on the first pass. The x labels mark only points
			// 11 and 22, written as 12 and 23.
			if(i==0){
				canvas.drawText("0", padding+15, getHeight()-25, paint);
				canvas.drawText("50", padding+0, 3*(height2-25)/4, paint);
				canvas.drawText("100", padding-5, (height2-25)/2, paint);
				canvas.drawText("150", padding-5, (height2-25)/4, paint);
				canvas.drawText("200", padding-5, 25, paint);
			}else if(i==11){
				canvas.drawText("12", padding+50+mLen*i, getHeight()-25, paint);
			}else if(i==22){
				canvas.drawText("23", padding+50+mLen*i, getHeight()-25, paint);
			}
			// Each segment joins point i to i+1, so the last point gets only a dot and index 24 is
			// never read.
			if(i<23){
				  //画线  
				paint.setColor(Color.parseColor(color_two[0]));
				canvas.drawLine(50+mLen*i, data_up_true[i], 50+mLen*(i+1), data_up_true[i+1], paint);  
				paint.setColor(Color.parseColor(color_two[1]));
				canvas.drawLine(50+mLen*i, data_down_true[i],50+mLen*(i+1), data_down_true[i+1], paint);  
			}
			paint.setColor(Color.parseColor(color_two[0]));
			canvas.drawCircle(50+mLen*i, data_up_true[i], 4, paint); 
			paint.setColor(Color.parseColor(color_two[1]));
			canvas.drawCircle(50+mLen*i, data_down_true[i], 4, paint);  
			
		}
		
	}

}
