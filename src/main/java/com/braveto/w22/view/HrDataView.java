/*
 * Draws a 24-column line chart of the values in databoo on a 0 to 200 scale, and a tap can reveal
 * one column's number. setData swaps in a new array and a cutoff index dadenow. onDraw draws grid
 * lines and axis labels for every column, but points, segments and value labels only for columns
 * up to dadenow, and it pins values over 200 to the top edge. onTouchEvent maps the touch x to a
 * column, marks it in text, clears every other mark and redraws. Any array passed in must hold at
 * least 24 entries, since onDraw reads indices 0 through 23.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;

public class HrDataView extends View {

    public HrDataView(Context context) {
        super(context);
    }

    private int mBorderColor;

    private float mBorderWidth;

    /**
     * Value stored in text for the one selected column; unselected columns hold 0.
     */
    private final int TRUE = 1;

    /**
     * Shown until setData replaces it; only indices 0 to 23 are ever read.
     */
    private float  databoo[] = {360,415,474,476,442,440,360,380,395,394,476,392,500,490,410,445,434,476,422,510,410,352,431,364,360};

    private Paint paint;

    /**
     * Highest column index whose point and label are drawn. A segment from column i to i+1 needs i
     * < dadenow. With the field's default of 0, only column 0's point can appear.
     */
    private int dadenow;
    /**
     * Per-column selection flags written by onTouchEvent and read by onDraw to decide which value
     * label to print.
     */
    private int text[] = new int[25];

    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;

    public HrDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the MainCensusView attributes by position: index 0 is the border color (default
        // red) and index 1 the stroke width (default 1).
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MainCensusView, 0, 0);

        try {
            mBorderColor =a.getColor(0 , DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }
    }

    public HrDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Keeps the caller's array itself rather than a copy, so later writes to it appear on the next
     * draw.
     */
    public void setData(float[] databoo , int dadenow) {
        this.databoo  = databoo;
        this.dadenow = dadenow;
        invalidate();
    }

    public void setData(float[] databoo) {
        this.databoo  = databoo;
        // Index 23 is the last column, so every column is drawn.
        this.dadenow = 23;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        super.onDraw(canvas);

        paint = new Paint();

        paint.setColor(mBorderColor);

        paint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want

        paint.setStrokeCap(Paint.Cap.ROUND); // set the paint cap to round too

        paint.setStrokeWidth(mBorderWidth); // set the paint size

        paint.setAntiAlias(true); // set anti alias so it smooths

        paint.setTextSize(25);

        final float axisY = this.getHeight();
        // Columns start at x 50 and leave 10 px on the right. For example, a width of 780 gives
        // spaceX (780 - 60) / 24 = 30, placing column 23 at x 740.
        final float spaceX = (this.getWidth()-10-50)/(float)24;
        for (int i = 0 ; i < 24 ; i ++){
            paint.setColor(Color.parseColor("#D3D3D3"));
            canvas.drawLine(50 + spaceX*i, 30, 50 + spaceX*i, axisY - 60, paint);
            paint.setColor(getResources().getColor(R.color.color_gray_title));

            paint.setTextSize(25);
            // Only the first column draws the vertical scale, with labels at fractions of axisY -
            // 25 from the bottom up to y 25.
            if(i==0){
                canvas.drawText("0",15 + spaceX*i,axisY-25,paint);
                canvas.drawText("50",10 + spaceX*i,3*(axisY-25)/4,paint);
                canvas.drawText("100",5 + spaceX*i,(axisY-25)/2,paint);
                canvas.drawText("150",5 + spaceX*i,(axisY-25)/4,paint);
                canvas.drawText("200",5 + spaceX*i,25,paint);
            }
            else if( i ==11){
                canvas.drawText("12",60 + spaceX*i,axisY-15,paint);
            }
            else if( i ==22 ){
                canvas.drawText("23",60 + spaceX*i,axisY-15,paint);
            }

            // Values above 200 are drawn at the top edge: segments leave from y 25 and the circle
            // sits at y 30. These columns never get a value label.
            if (databoo[i]>200){
                if (i<23){
                    if(i<=dadenow){
                        paint.setTextSize(25);
                        float figure  = databoo[i];
                        paint.setColor(Color.parseColor("#9090F0"));
                        if (databoo[i+1]>200 && i<dadenow){
                            canvas.drawLine(50 + spaceX*i, 25, 50 + spaceX*(i+1), 25, paint);
                        }
                        else if (databoo[i+1]<=200 && i<dadenow)
                            canvas.drawLine(50 + spaceX*i, 25, 50 + spaceX*(i+1), (axisY - 60) - (float)databoo[i+1]*(axisY - 90)/200, paint);
                    }
                }
                paint.setColor(Color.BLUE);
                if (databoo[i]>0)
                if(i<=dadenow){

                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(50 + spaceX*i, 30, 6, paint);
                    paint.setStyle(Paint.Style.FILL);
               }
            }else {
                if (i<23){
                    if(i<=dadenow){
                        paint.setTextSize(20);
                        // A value is printed only for the column selected by a tap, and only in
                        // this branch for values up to 200.
                        if(databoo[i]>=0&& text[i]==TRUE){
                            paint.setColor(Color.parseColor("#9090F0"));
                            // A value v maps to y = (axisY - 60) - v * (axisY - 90) / 200. With a
                            // height of 390, 0 lands at 330, 200 at 30 and 100 at 180; the label
                            // sits 10 px above that.
                            canvas.drawText(String.valueOf((int)databoo[i]),35 + spaceX*i,(axisY-60-10)-(float) databoo[i]*(axisY - 90)/200,paint);
                        }
                        paint.setColor(Color.parseColor("#9090F0"));
                        if (databoo[i+1]>200&& i<dadenow){
                            canvas.drawLine(50 + spaceX*i, axisY - 60-(float) databoo[i]*(axisY - 90)/200, 50 + spaceX*(i+1), 25, paint);
                        }
                        else if (databoo[i+1]<=200&& i<dadenow)
                            canvas.drawLine(50 + spaceX*i, axisY - 60-(float) databoo[i]*(axisY - 90)/200, 50 + spaceX*(i+1), (axisY - 60) - (float)databoo[i+1]*(axisY - 90)/200, paint);
                    }
                }
                paint.setColor(Color.BLUE);
                // Values of 0 or less get no circle, though the segment from the previous column
                // still ends at their mapped y.
                if (databoo[i]>0)
                    if(i<=dadenow){

                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawCircle(50 + spaceX*i, (axisY - 60) - (float) databoo[i]*(axisY - 90)/200, 6, paint);
                        paint.setStyle(Paint.Style.FILL);
                    }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The hit zone of hour i spans half a column either side of its point, 50 + spaceX * i,
        // as onDraw places it.
        final float spaceX = (this.getWidth()-10-50)/(float)24;
        // The x position is truncated to whole pixels before the hit test.
        int touchX = (int) event.getX();

        for (int i = 0; i < 24; i++)
        {

            float touchLeft = 50 + spaceX * i - spaceX / 2;
            float touchRight = 50 + spaceX * i + spaceX / 2;
            // Both bounds are strict, so a touch exactly on the edge between two columns selects
            // neither.
            if (touchX > touchLeft && touchX < touchRight)
            {
                text[i] = TRUE;
                // Clearing every other flag keeps at most one value label on screen.
                for (int j = 0 ; j < 24 ; j++){
                    if (i != j)
                        text[j] = 0;
                }
                // invalidate is used on the main thread and postInvalidate from any other thread.
                if (Looper.getMainLooper() == Looper.myLooper())
                    invalidate();
                else
                    postInvalidate();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dp2px(int num) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (num * density + 0.5f);
    }

    /**
     * Uses scaledDensity, so the user's font-size setting affects the result as well as the screen
     * density.
     */
    private int sp2px(int num) {
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (num * density + 0.5f);
    }
}
