/*
 * Draws nested zone rectangles on a six-by-six grid with axis labels, and plots two points, either
 * placed at once or eased in from the origin. addDataStatic and addDataAnimon post a waitTask to a
 * handler on a private HandlerThread. The task waits until onMeasure has sized the grid, maps the
 * raw values to pixel offsets, then asks for a redraw. In animated mode each onDraw queues a step,
 * and the handler advances the run counters and redraws until the points arrive. Fields written on
 * the handler thread are read by onDraw on the UI thread.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.braveto.helolx.MyApplication;

public class BPSquare extends View{
	private String[] Xnum;
	private String[] Ynum;
	private int Xwidth;
	private int Yheight;
	private Paint paint;
	/**
	 * Entries 0 to 3 fill the zones, 4 the first point and 5 the second.
	 */
	private String[] color={"#F48F47","#E6C72F","#7DBC53","#E2BB6E","#4a609c","#177c7d"};
	private float valueX;
	private float valueY;
	private int startX;
	private int stopX;
	private int startY;
	private int stopY;
	private float spaceX;
	private float spaceY;
	private int margin;
	private myHandler mhand;
	private waitTask task;
	private double rate;
	/**
	 * Current animated offset of the first point; each step adds one fiftieth of the target, so
	 * the point arrives after about 50 steps.
	 */
	private float runX;
	private float runY;
	private float intelX;
	private float intelY;
	private double rate1;
	private float runX1;
	private float runY1;
	private float intelX1;
	private float intelY1;
	
	private float valueX1;
	private float valueY1;
	
	private boolean isAnimon=false;
	private HandlerThread thread;
	/**
	 * All constructors call initData, which creates mhand and paint.
	 */
	public BPSquare(Context context) {
		super(context);
		initData();
	}
	public BPSquare(Context context,AttributeSet attrs){
		super(context,attrs);
		initData();
	}
	public BPSquare(Context context,AttributeSet attrs,int defStyleAttr){
		super(context,attrs,defStyleAttr);
		initData();
	}
	
	/**
	 * Removes any still-pending task so only the latest values get plotted; the new task runs 100
	 * ms later on the handler thread.
	 */
	public void addDataStatic(float hh,float hl,float lh,float ll){
		if(task != null) {
			mhand.removeCallbacks(task);
        }
		task=new waitTask(hh,hl,lh,ll);
		isAnimon=false;
		mhand.postDelayed(task, 100l);
	}
	
	public void addDataAnimon(float hh,float hl,float lh,float ll){
		if(task != null) {
			mhand.removeCallbacks(task);
        }
		task=new waitTask(hh,hl,lh,ll);
		isAnimon=true;
		mhand.postDelayed(task, 100l);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 int widthMode = MeasureSpec.getMode(widthMeasureSpec);  
	     int heightMode = MeasureSpec.getMode(heightMeasureSpec);  
	     int width = MeasureSpec.getSize(widthMeasureSpec);  
	     int height = MeasureSpec.getSize(heightMeasureSpec);  
	     if(MeasureSpec.EXACTLY==widthMode){
	    	 // Height is three quarters of the width, e.g. 600 wide gives 450 high.
	    	 height = (int) (width*0.75);
	     }else if(MeasureSpec.AT_MOST==heightMode){
	    	 width=600;
	    	 height = (int) (width*0.75);
	     }else{
	    	 // A zero size leaves spaceX and spaceY at 0, so a pending waitTask keeps waiting.
	    	 width=0;
	    	 height=0;
	     }
	     Xwidth = width;
	     Yheight = height;
	     margin=this.dip2px(5);
	     // The origin sits at the bottom-left, 4 margins in and 3 up. Because y grows downward,
	     // startY is the bottom edge and stopY is the top.
	     startX=margin*4;
	     stopX=Xwidth-margin*2;
	     startY=Yheight-margin*3;
	     stopY=margin*2;
	     // The grid has six equal columns and rows; e.g. width 600 at density 2 gives margin 10,
	     // startX 40, stopX 580 and spaceX 90.
	     spaceX=(stopX-startX)/6f;
	     spaceY=(startY-stopY)/6f;
	     setMeasuredDimension(width, height); 
	}
	
	private void initData(){
		thread=new HandlerThread("myHandler_bpsq");
		thread.start();
		mhand=new myHandler(thread.getLooper());
		paint=new Paint();
		Xnum=new String[]{"","60","80","90","300"};
		Ynum=new String[]{"0","90","120","140","300"};
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// initData already made a thread, so this runs only after a detach; it restarts the thread
		// and re-posts the last task so its values are recomputed.
		if(thread==null){
			thread=new HandlerThread("myHandler_bpsq");
			thread.start();
			mhand=new myHandler(thread.getLooper());
			if(task!=null){
				mhand.post(task);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(thread!=null){
			// Quitting the looper drops any queued task and animation steps.
			thread.quit();
			thread=null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStrokeWidth(this.dip2px(1));// 设置画笔宽度
		paint.setColor(Color.WHITE); 	
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true); // 打开抗锯齿  
		paint.setTextSize(this.dip2px(8));
		paint.setAlpha(128);
		paint.setTypeface(MyApplication.sRegular);
		
		Paint bianxian=new Paint();
		bianxian.setStrokeWidth(this.dip2px(1));// 设置画笔宽度
		bianxian.setColor(Color.WHITE); 	
		bianxian.setStrokeJoin(Paint.Join.ROUND);
		bianxian.setStrokeCap(Paint.Cap.ROUND);
		bianxian.setAntiAlias(true); // 打开抗锯齿  
		bianxian.setTextSize(this.dip2px(8));
		bianxian.setAlpha(128);
		bianxian.setTypeface(MyApplication.sRegular);
		for(int i=0;i<3;i++){
			// Text is measured with paint but drawn with bianxian, which has the same size and
			// typeface. Y labels are right-aligned 5 px left of the axis and centred on their
			// line; X labels are centred under the axis.
			float xTextWidth = paint.measureText(Ynum[i]);
			float xTextHeight = paint.descent() - paint.ascent();
			canvas.drawText(Ynum[i], startX - xTextWidth - 5, startY-2*i*spaceY + xTextHeight/2, bianxian);
			float yTextWidth = paint.measureText(Xnum[i]);
			float yTextHeight = paint.descent() - paint.ascent();
			canvas.drawText(Xnum[i], startX+2*i*spaceX - yTextWidth/2,startY + yTextHeight,bianxian);
		}
		for(int i=3;i<5;i++){
			float xTextWidth = paint.measureText(Ynum[i]);
			float xTextHeight = paint.descent() - paint.ascent();
			canvas.drawText(Ynum[i], startX - xTextWidth - 5, startY-(i+2)*spaceY + xTextHeight/2, bianxian);
			float yTextWidth = paint.measureText(Xnum[i]);
			float yTextHeight = paint.descent() - paint.ascent();
			canvas.drawText(Xnum[i], startX+(i+2)*spaceX - yTextWidth/2,startY + yTextHeight,bianxian);
		}
		
		paint.setStyle(Style.FILL_AND_STROKE);
		Rect rec =new Rect(startX,stopY,stopX,startY);
		/**
		 * 矩形绘制
		 */
		for(int i=0;i<3;i++){
			rec.top=(int) (stopY+i*spaceY);
			rec.right=(int) (stopX-i*spaceX);
			paint.setColor(Color.parseColor(color[i]));
			canvas.drawRect(rec, paint);
		}
		rec.top=(int) (stopY+4*spaceY);
		rec.right=(int) (stopX-4*spaceX);
		paint.setColor(Color.parseColor(color[3]));
		canvas.drawRect(rec, paint);
		
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.WHITE); 
		paint.setAlpha(128);
		for(int i=0;i<3;i++){
			rec.top=(int) (stopY+i*spaceY);
			rec.right=(int) (stopX-i*spaceX);
			canvas.drawRect(rec, paint);
		}
		rec.top=(int) (stopY+4*spaceY);
		rec.right=(int) (stopX-4*spaceX);
		canvas.drawRect(rec, paint);
		
		if(isAnimon){
			paint.setColor(Color.parseColor(color[4]));
			if(runX<=valueX&&runY<=valueY&&(valueX!=0|valueY!=0)){
				paint.setStyle(Style.FILL);//设置填满 
		        // x advances linearly while rate = 1 - cos(progress * 90 degrees) eases y. For
		        // example, halfway across rate is 1 - sin 45 ≈ 0.29, so the dot is at 29% of its
		        // height.
		        rate=1-Math.sin(((90-(runX/valueX)*90)*Math.PI)/180);
				canvas.drawCircle(startX+runX, (float) (startY-valueY*rate), this.dip2px(5), paint);
				// Queues the next step for the handler, which advances the counters and redraws.
				mhand.sendEmptyMessageDelayed(1, 0l);
			}else{
				paint.setStyle(Style.FILL);//设置填满 
				// Once its run passes the target, or both targets are 0, the point is drawn at its
				// final place.
				canvas.drawCircle(startX+valueX, startY-valueY, this.dip2px(5), paint);	
			}
			
			paint.setColor(Color.parseColor(color[5]));
			if(runX1<=valueX1&&runY1<=valueY1&&(valueX1!=0|valueY1!=0)){
				paint.setStyle(Style.FILL);//设置填满 
		        rate1=1-Math.sin(((90-(runX1/valueX1)*90)*Math.PI)/180);
				canvas.drawCircle(startX+runX1, (float) (startY-valueY1*rate1), this.dip2px(5), paint);
				mhand.sendEmptyMessageDelayed(1, 0l);
			}else{
				paint.setStyle(Style.FILL);//设置填满 
				canvas.drawCircle(startX+valueX1, startY-valueY1, this.dip2px(5), paint);	
			}
		}else{
			paint.setColor(Color.parseColor(color[4]));
			paint.setStyle(Style.FILL);//设置填满 
			canvas.drawCircle(startX+valueX, startY-valueY, this.dip2px(5), paint);	
			paint.setColor(Color.parseColor(color[5]));
			paint.setStyle(Style.FILL);//设置填满 
			canvas.drawCircle(startX+valueX1, startY-valueY1, this.dip2px(5), paint);	
		}
	}
	
	
	
	private class myHandler extends Handler{
		public myHandler(Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Steps continue while any coordinate of either point is at or below its target;
				// postInvalidate is needed because this runs on the handler thread.
				if(runX<=valueX||runY<=valueY||runX1<=valueX1||runY1<=valueY1){
					runX+=intelX;
					runY+=intelY;
					runX1+=intelX1;
					runY1+=intelY1;
					postInvalidate();
				}
				
				break;

			case 2:
				postInvalidate();
				break;
			}
		}
		
		
	}
	
	private class waitTask implements Runnable{
		float x;
		float y;
		float x1;
		float y1;
		public waitTask(float x,float y,float x1,float y1){
			this.x=x;
			this.y=y;
			this.x1=x1;
			this.y1=y1;
		}
		@Override
		public void run() {
			// wait until onMeasure has laid out the grid
			if(spaceX==0||spaceY==0){
				mhand.postDelayed(this, 100l);
				return;
			}
			// Maps piecewise linearly onto the grid: 0..60 spans two columns, 60..80 two more,
			// 80..90 one, and 90..300 the last, with anything above clamped at six. For example, x
			// = 70 gives 3 * spaceX.
			if(x<=60){
				valueX=(x/60)*spaceX*2;
			}else if(x<=80){
				valueX=((x-60)/20)*spaceX*2+spaceX*2;
			}else if(x<=90){
				valueX=((x-80)/10)*spaceX+spaceX*4;
			}else if(x<=300){
				valueX=((x-90)/210)*spaceX+spaceX*5;
			}else{
				valueX=spaceX*6;
			}
			
			// Uses the same scheme with breakpoints 90, 120, 140 and 300; e.g. y = 130 gives 4.5 *
			// spaceY. x1 and y1 below are mapped the same way for the second point.
			if(y<=90){
				valueY=(y/90)*spaceY*2;
			}else if(y<=120){
				valueY=((y-90)/30)*spaceY*2+spaceY*2;
			}else if(y<=140){
				valueY=((y-120)/20)*spaceY+spaceY*4;
			}else if(y<=300){
				valueY=((y-140)/160)*spaceY+spaceY*5;
			}else{
				valueY=spaceY*6;
			}
			
			if(x1<=60){
				valueX1=(x1/60)*spaceX*2;
			}else if(x1<=80){
				valueX1=((x1-60)/20)*spaceX*2+spaceX*2;
			}else if(x1<=90){
				valueX1=((x1-80)/10)*spaceX+spaceX*4;
			}else if(x1<=300){
				valueX1=((x1-90)/210)*spaceX+spaceX*5;
			}else{
				valueX1=spaceX*6;
			}
			
			if(y1<=90){
				valueY1=(y1/90)*spaceY*2;
			}else if(y1<=120){
				valueY1=((y1-90)/30)*spaceY*2+spaceY*2;
			}else if(y1<=140){
				valueY1=((y1-120)/20)*spaceY+spaceY*4;
			}else if(y1<=300){
				valueY1=((y1-140)/160)*spaceY+spaceY*5;
			}else{
				valueY1=spaceY*6;
			}
			
			
			runX=0;
			runY=0;
			intelX=valueX/50f;
			intelY=valueY/50f;
			
			runX1=0;
			runY1=0;
			intelX1=valueX1/50f;
			intelY1=valueY1/50f;
			// Message 2 only triggers the first redraw; in animated mode onDraw then drives the
			// steps from the origin.
			mhand.sendEmptyMessage(2);
		}
	}
	

    private int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 5 dp at density 1.5 gives 8.
        return (int) (dpValue * scale + 0.5f);
    }
}
