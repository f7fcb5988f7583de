/*
 * Draws a 24-slot bar chart of values on a 0 to 50 scale, with a dashed vertical axis, y-axis
 * labels and three hour labels along the bottom. setData stores the values and requests a redraw.
 * onDraw turns each value into a bar top through dealWithData and then paints the bars and labels.
 * Touching a slot raises that slot's flag in text, and the next draw prints that bar's value above
 * it. onDraw and onTouchEvent both start the slots at x = 70 and divide the view width minus 80
 * into 25 slots.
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

public class BreathRateDataView extends View {


    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private float[] databoo = new float[]{360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431,364,360};
    /**
     * Values last passed to setData; onDraw reads them both for the bar heights and for the
     * printed value labels.
     */
    private float[] datatemp = new float[24];
    /**
     * Bar top y-coordinates filled by dealWithData, one per slot.
     */
    private float[] datatrue = new float[24];
    /**
     * Per-slot flags; a slot whose entry equals TRUE (1) gets its value printed above its bar on
     * the next draw.
     */
    private int[] text = new int[25];
    private Paint paint;

    /**
     * Set only by the two-argument constructor; the other constructors leave both fields at zero.
     */
    private int mBorderColor;
    private float mBorderWidth;

    public BreathRateDataView(Context context) {
        super(context);
    }

    public BreathRateDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the border color and width from the MainCensusView styleable; recycle sits in
        // finally so the TypedArray is released even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0,
                0);

        try {
            mBorderColor = a.getColor(R.styleable.MainCensusView_borderColor, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(R.styleable.MainCensusView_borderWidth, DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }
    }

    public BreathRateDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setData(float[] data){
        // Keeps a reference to the caller's array; the conversion to bar heights happens in
        // onDraw, not here.
        datatemp = data;
        invalidate();
    }

    /**
     * Maps each value to a bar top where height - 50 is the bar bottom and 0 is the top of the
     * scale, writing datatrue by index for each entry of data. Example: a height of 250 and a
     * value of 25 give 200 * (1 - 25/50) = 100.
     */
    public void dealWithData(float[] data,float height) {
        for (int i = 0; i < data.length; i++)
            if (data[i] == 0) {
                // A zero value puts the top at the bottom line, so no bar shows; this is the same
                // result the general formula gives.
                datatrue[i] = (height - 50);
            } else if (data[i] > 50) {
                // Values above 50 are clamped to the very top of the view.
                datatrue[i] = 0;
            } else {
                datatrue[i] = (height - 50) * (1 - data[i] / 50);
                Log.i("datatrue[i]",""+datatrue[i]);
                Log.i("data[i]",""+data[i]);
            }
    }
    private final int TRUE = 1;
    @SuppressLint({"DrawAllocation"})
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // A new Paint is built on each draw, which the DrawAllocation suppression covers.
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
        paint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
        paint.setStrokeWidth(mBorderWidth);     // set the paint block size
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        float height = getHeight();
        float width = getWidth()-10;
        // Bar tops are recomputed against the current height on every draw, so they follow size
        // changes.
        dealWithData(datatemp,height);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);

        Path path = new Path();
        // The axis runs from the top of the view down to 40 px above the bottom, at x = 45.
        path.moveTo(45, 0);
        path.lineTo(45, height - 40);
        DashPathEffect effects = new DashPathEffect(new float[]{5,5, 5, 5}, 1);

        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        // Slot width: for a 580 px view, width is 570 and each slot is (570 - 70) / 25 = 20 px.
        // Bar j then spans from 70 + 20j to 70 + 20(j+1) - 15, a 5 px bar followed by a 15 px gap.
        float temp2 = (width-70)/25;

        for (int j = 0; j < 25; j++) {
            paint.setColor(Color.parseColor("#D31C68"));
            paint.setStyle(Paint.Style.FILL);
            // The 25th slot (j = 24) gets no bar, so only 24 bars are drawn.
            if (j>23);
            else canvas.drawRect(70 + temp2 * j,datatrue[j] ,70+temp2*(j+1)-15,height-50,paint);

            paint.setColor(Color.parseColor("#79797C"));
            if (text[j]==TRUE){
                // The value is cast to int, which truncates it, and drawn 7 px above the bar top
                // near the right end of its slot.
                canvas.drawText(""+(int)datatemp[j],70+temp2*(j+1)-35,datatrue[j]-7,paint);
            }

            if (j==0)
                {
                    canvas.drawText("00:00",40 ,height -15,paint);
                    canvas.drawText("0", 25, height - 45, paint);
                    // The 10 to 40 labels sit at fifths of height - 25, while the 50 label is
                    // fixed at y = 20.
                    float labelHeight = height - 25;
                    canvas.drawText("10", 14, 4 * labelHeight / 5, paint);
                    canvas.drawText("20", 14, 3 * labelHeight / 5, paint);
                    canvas.drawText("30", 14, 2 * labelHeight / 5, paint);
                    canvas.drawText("40", 14, labelHeight / 5, paint);
                    canvas.drawText("50", 14, 20, paint);
                }
            else if (j== 11){
                // The 12:00 and 23:00 labels start at the left edge of slots 11 and 22.
                canvas.drawText("12:00",70+ temp2*j ,height -15,paint);
            }else if (j== 22){
                canvas.drawText("23:00",70+ temp2*j ,height -15,paint);
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This uses the same geometry as onDraw. Bar i is selected when x lies within its slot,
        // from 70 + temp * i to 70 + temp * (i + 1). Selecting a bar clears every other flag.
        float temp = (getWidth()-10-70)/25f;
        // The touch x is truncated to an int before it is compared with the slot edges.
        int x = (int) event.getX();
        // Only the 24 bar slots are tested, so a touch outside them leaves every flag as it was.
        for(int i=0;i<24;i++){
            if (x>=70+temp*i&&x<70+temp*(i+1)) {
                text[i] = 1;
                for (int j=0;j<24;j++){
                    if (i==j);
                    else text[j] = 0;
                }
                    if (Looper.getMainLooper() == Looper.myLooper()) {//UI线程
                        invalidate();
                    } else {//在子线程中
                        postInvalidate();
                    }
                }
        }

        // A base View that is not clickable returns false here, so only the first down event of a
        // gesture reaches this method.
        return super.onTouchEvent(event);
    }

    private int dp2px(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    private int sp2px(int spValue) {
        // Uses scaledDensity, which also includes the user's font-size setting.
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }


}
