/*
 * Draws a 24-hour grid with a 0 to 200 vertical scale, plots the array passed to addValue as
 * circles joined by lines, and labels a tapped point with its value. addValue stores the array and
 * records in inDex the last index holding a positive value, so onDraw plots nothing after it.
 * onMeasure supplies the width and height that initXY turns into the plot edges and spacings used
 * by drawData and by the touch test. A press runs judgePosion, which records the tapped index and
 * sets isTouch. The redraw that follows prints that point's value, clears isTouch and passes the
 * value to the OnSelectListener.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class HrDayView extends View {
    private Paint paint;
    /**
     * Margin in dp; every use goes through dip2px.
     */
    private int margin = 10;
    private int baseStarX;
    private int baseEndX;
    private int baseStarY;
    private int baseEndY;
    private float spacX;
    private float spacY;
    private int X_axis;
    private int Y_axis;
    private String[] Xnum;
    private String[] Ynum;
    /**
     * Set by judgePosion and consumed by the next drawData call, so a tap labels exactly one
     * redraw.
     */
    private boolean isTouch = false;
    private int posion = 0;
    private float[] dataFloatArray = new float[24];
    /**
     * Rebuilt on every draw with one entry per index up to inDex, holding null where nothing was
     * plotted, so list positions match data indices.
     */
    private ArrayList<Circle> circleList = new ArrayList<>();
    private OnSelectListener listener;

    /**
     * Last index drawData plots.
     */
    private int inDex;

    public HrDayView(Context context) {
        super(context);
        init();
    }

    public HrDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HrDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void addValue(float[] values) {
        dataFloatArray = values;
        circleList.clear();
        isTouch = false;
        // This is the fallback when no entry is positive. For {0, 72, 80, 0, 0} the loop stops at
        // index 2, so trailing zeros are neither plotted nor hit-tested.
        inDex = dataFloatArray.length - 1;
        for (int i = dataFloatArray.length - 1 ; i >= 0 ; i --){
            if (dataFloatArray[i] > 0){
                inDex = i ;
                break;
            }
        }
        // postInvalidate lets addValue be called from a thread other than the UI thread.
        postInvalidate();


    }
    private void init() {
        paint = new Paint();
        Xnum = new String[]{"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23",};
        // There are nine labels from top to bottom, one per horizontal grid line, with blanks on
        // alternate lines.
        Ynum = new String[]{"200","","150","","100","","50","","0",};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        // Under AT_MOST the width is capped at 720 px.
        int defaultWidth = 720;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                width = size;
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min(defaultWidth, size);
                break;
            // UNSPECIFIED falls through to default, leaving that dimension at 0.
            case MeasureSpec.UNSPECIFIED:

            default:
                break;

        }
        mode = MeasureSpec.getMode(heightMeasureSpec);
        size = MeasureSpec.getSize(heightMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                height = size;
                break;
            case MeasureSpec.AT_MOST:
                // Under AT_MOST the height takes the whole offered size.
                height = size;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;

            default:
                break;
        }
        // Kept for initXY, which derives the plot edges from them on each draw.
        X_axis = width;
        Y_axis = height;
        setMeasuredDimension(width, height);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        initXY(canvas);
        drawData(canvas);
    }

    private void initXY(Canvas canvas) {
        // At density 2, dip2px(10) is 20, giving a left edge of 50, a right edge of X_axis - 20, a
        // top of 30 and a bottom of Y_axis - 40.
        baseStarX = (int) (2.5f * dip2px(margin));
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (1.5 * dip2px(margin));
        baseEndY = Y_axis - 2 * dip2px(margin);

        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);

        paint.setStrokeWidth(dip2px(1));
        Paint paint1 = new Paint();
        paint1.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint1.setAntiAlias(true);

        paint1.setAlpha(128);
        paint1.setStyle(Paint.Style.STROKE);

        // Dividing by 23 puts hour 0 on the left axis and hour 23 exactly at baseEndX.
        spacX = (baseEndX - baseStarX) / 23f;
        for (int i = 0; i < 24; i++) {
            canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX + spacX * i, baseEndY - 5, paint);
            //  画网格
            canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX * i, baseEndY - 5, paint1);
            // Only every third hour (0, 3, ... 21) gets a label, centered under its tick.
            if (i % 3 == 0) {
                float height = paint.descent() - paint.ascent();
                float textwidth = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i], baseStarX + spacX * i - textwidth / 2, baseEndY + height + (dip2px(margin) / 2), paint);
            }
        }

        // Eight intervals give nine grid lines, matching the nine entries of Ynum.
        spacY = (baseEndY - baseStarY) / 8f;
        for (int j = 0; j < 9; j++) {
            canvas.drawLine(baseStarX, baseStarY + spacY * j, baseEndX, baseStarY + spacY * j, paint1);
            float height = paint.descent() - paint.ascent();
            float textwidth = paint.measureText(Ynum[j]);
            // Labels are right-aligned half a margin left of the axis and vertically centered on
            // their grid line.
            canvas.drawText(Ynum[j], baseStarX - textwidth - dip2px(margin) / 2, baseStarY + spacY * j + height / 2, paint);
        }

    }

    private void drawData(Canvas canvas) {
        int r = 3;
        circleList.clear();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setStrokeWidth(dip2px(2));

        for (int i = 0; i < inDex+1; i++) {
            float num = dataFloatArray[i];
            // Values below 1 get a null placeholder instead of a circle, so later indices still
            // line up with the data.
            if (num < 1) {

                circleList.add(null);
            } else {
                float proportion = 0;
                float valueY = 0;
                float maxValue = 200f;

                // Values above 200 are clamped to the top of the plot.
                if (num > maxValue) {
                    num = maxValue;
                }
                // With Y_axis 440 at density 2, the plot spans y 30 to 400. A value of 100 gives
                // 100 / 200 * 370 = 185, so y = 215, which is the line labelled "100".
                proportion = num / maxValue * (baseEndY - baseStarY);
                valueY = baseEndY - proportion;

                float valueX = baseStarX + i * spacX;
                circleList.add(new Circle(valueX, valueY, dip2px(r)));
                canvas.drawCircle(valueX, valueY, dip2px(r), paint);
            }
        }
        // Each circle is joined to the previous non-null one, so a gap of skipped hours is bridged
        // by a single segment.
        int startCircleIndex = -1;
        for (int i = 0; i < circleList.size(); i++) {
            if (circleList.get(i) != null) {
                if (startCircleIndex != -1) {
                    drawLineBetweenCirCLe(canvas, circleList.get(startCircleIndex).getX(), circleList.get(startCircleIndex).getY(), circleList.get(startCircleIndex).getR(), circleList.get(i).getX(), circleList.get(i).getY(), circleList.get(i).getR());
                }
                startCircleIndex = i;
            }
        }

        if (isTouch) {
            paint.setStrokeWidth(dip2px(1));
            isTouch = false;
            // judgePosion only picks non-null entries, and the list was just rebuilt from the same
            // data, so this index refers to a drawn circle.
            Circle circle = circleList.get(posion);
            float height = paint.descent() - paint.ascent();
            float textwidth = paint.measureText((int) dataFloatArray[posion] + "");
            canvas.drawText((int)dataFloatArray[posion] + "", circle.getX() - textwidth / 2, circle.getY() - height, paint);
            if (listener != null) {
                // The listener is called from inside onDraw with the value truncated to an int,
                // once per tap.
                listener.onSelect((int) dataFloatArray[posion]);
            }
        }

    }

    /**
     * Moves each end of the segment in along the line by that circle's radius. For circles at
     * (0,0) and (30,40) with radius 6, z is 50, so the line runs from (3.6,4.8) to (26.4,35.2).
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float smallX, float smallY, float smallR, float largeX, float largeY, float largeR) {
        Paint paintLine = new Paint();
        paintLine.setStrokeWidth(dip2px(1));
        paintLine.setAntiAlias(true);
        paintLine.setColor(getResources().getColor(R.color.graph_green));

        float x = largeX - smallX;
        float y = largeY - smallY;
        double z = Math.hypot(x, y);
        float stopX = smallX;
        float stopY = smallY;
        float startX = largeX;
        float startY = largeY;

        // shorten the segment by each circle's radius so it touches the circle edges
        stopX += (float) (x * smallR / z);
        stopY += (float) (smallR * y / z);
        startX -= (float) (x * largeR / z);
        startY -= (float) (y * largeR / z);
        canvas.drawLine(stopX, stopY, startX, startY, paintLine);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //判断点击事件
        switch (event.getAction()) {
            // Only the initial press is hit-tested; moves and releases are ignored.
            case MotionEvent.ACTION_DOWN:
                float touchX = event.getX();
                float touchY = event.getRawY();
                judgePosion(touchX);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void judgePosion(float touchX) {
        // The list is empty before the first draw, so a touch then does nothing.
        if (circleList.isEmpty()) {
            return;
        }
        for (int i = 0; i < circleList.size(); i++) {
            Circle circle = circleList.get(i);
            if (circle == null) {
                continue;
            }
            // The hit zone spans half a column either side of the circle, with inclusive bounds.
            // On a shared edge the lower index wins because the loop returns at the first match.
            if (touchX >= circle.getX() - spacX / 2 && touchX <= circle.getX() + spacX / 2) {

                isTouch = true;
                posion = i;
                circleList.clear();
                invalidate();
                return;
            }
        }

    }

    /**
     * Holds the pixel center and radius of one plotted point for the duration of a single draw.
     */
    private class Circle {
        private float x;
        private float y;
        private float r;

        public Circle(float x, float y, float r) {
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

    /**
     * The listener receives the value of each tapped point when that point's label is drawn.
     */
    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelect(int value);
    }

    /**
     * Rounds to the nearest pixel. For example, 1.5 dp at density 2 gives 3 + 0.5, which truncates
     * to 3.
     */
    private int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
