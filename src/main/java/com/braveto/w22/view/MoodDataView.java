/*
 * Draws 24 red bars, one per hour slot, against a fixed full scale of 3000, with hour labels at
 * 00:00, 11:00 and 22:00. setData stores the array and invalidates. onDraw then recomputes the bar
 * tops from the current height through dealWithData and draws each bar from its top down to the
 * baseline at height - 60.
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

/**
 * 自定义柱状图
 */
public class MoodDataView extends View {

    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private Paint paint;
    //注册所有自定义属性
    private int mBorderColor;
    private float mBorderWidth;
    /**
     * The zero default lets a draw before setData show empty bars, since dealWithData maps zeros
     * to the baseline.
     */
    private float[] datatemp=new float[24];
    private float[] databoo={360,415,474,476, 442,440,360,380
            ,395,394,476,392,500,490,410,445,434,476
            ,422,510,410,352,431,364};
    private float[] datatrue=new float[24];

    public MoodDataView(Context context) {
        super(context);

    }
    public MoodDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int defStyleAttr =0;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MainCensusView, defStyleAttr, 0);
        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);

        } finally {
            a.recycle();
        }


    }

    public MoodDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(float[] datatemp) {
        // Bar tops are not computed here but on the next draw, against the height at that time.
        this.datatemp = datatemp;
        invalidate();
    }


    public void dealWithData(float[] data,float height){

        for(int i=0;i<data.length;i++){
            if(data[i]==0){
                // Zero maps to the baseline, which gives an empty bar. Otherwise the top is linear
                // in the value: height 660 and value 1500 give (1 - 0.5) * 600 = 300, and a value
                // above 3000 gives a negative y, above the view's top edge.
                datatrue[i]= height-60;
            }else{
                datatrue[i]= (1-data[i]/3000)*(height-60);
                Log.i("datatrue[i]",""+datatrue[i]);
            Log.i("data[i]",""+data[i]);
            }

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint=new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        float height =getHeight();
        float width=getWidth()-10; //适配part

            // Entries past the passed array's length are not rewritten and keep the tops from an
            // earlier draw.
            dealWithData(datatemp,height);

            // The width after the 35 px left inset is split into 25 slots, one more than the
            // number of bars, so the last slot stays empty; each bar leaves 15 px at the right of
            // its slot.
            float space=(width-35)/25;
            for(int i=0;i<25;i++){
                paint.setColor(Color.parseColor("#EA4335"));
                paint.setStyle(Paint.Style.FILL);//填充  x  y  画布
                if(i<24) {
                    canvas.drawRect(35+i*space, datatrue[i], 35 + (i + 1) * space - 15, height - 60, paint);//红色
                }

                //x轴坐标
                 if(i==0)
                    canvas.drawText("00:00",15,height-15,paint);
                else if(i==11)
                    canvas.drawText("11:00",35+i*space,height-15,paint);
                else if(i==22)
                    canvas.drawText("22:00",35+i*space,height-15,paint);


            }

    }

}
