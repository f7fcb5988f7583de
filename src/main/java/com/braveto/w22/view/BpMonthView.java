/*
 * Draws a month-long chart of two series of daily readings, one point per day on a 0–200 scale,
 * and shows the number of a point the user taps. addValue stores both arrays and finds the last
 * day with data, onMeasure records the view size, and onDraw first lays out the axes and grid
 * (initXY), then plots both series (drawData). drawData rebuilds circleListA and circleListB on
 * every draw; judgePosion reads them on touch to pick a day, sets a flag and redraws, and the next
 * drawData prints that day's value and clears the flag. The shared paint carries state between
 * these steps, so the order of its setup calls matters.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

/**
 * Monthly blood pressure chart: one point per day for the large and small values,
 * joined by a dashed and a solid line; tapping a point shows its value.
 */
public class BpMonthView extends View {

    private int margin = 10;
    private Paint paint;
    private String[] Xnum;
    private String[] Ynum;
    private int X_axis;
    private int Y_axis;
    private boolean isTouchA = false;
    private boolean isTouchB = false;
    private int posionA = 0;
    private int posionB = 0;
    private float spacX;
    private float spacY;
    private int baseStarX;
    private int baseEndX;
    private int baseStarY;
    private int baseEndY;
    /**
     * Index i holds day i+1; values below 1 count as no reading for that day.
     */
    private float[] dataLarge = new float[31];
    private float[] dataSmall = new float[31];
    /**
     * Rebuilt in drawData with one entry per drawn day, null where there is no reading, so a list
     * index is always the day index into dataLarge and dataSmall.
     */
    private ArrayList<Circle> circleListA = new ArrayList<BpMonthView.Circle>();
    private ArrayList<Circle> circleListB = new ArrayList<BpMonthView.Circle>();
    private OnSelectListener listener;
    /**
     * Last day index to plot, inclusive; set by addValue.
     */
    private int inDex;

    private int color_gray = Color.parseColor("#bebfc2");

    public BpMonthView(Context context) {
        super(context);
        init();
    }

    public BpMonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BpMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The arrays are stored by reference, not copied. inDex becomes the last index whose small
     * value is above 0, e.g. small = {120, 0, 80, 0, ...} gives 2; if none is above 0 it stays at
     * small.length - 1. Large must have at least inDex + 1 entries, because drawData reads both
     * arrays up to inDex.
     */
    public void addValue(float[] small, float[] large) {
        dataLarge = large;
        dataSmall = small;
        circleListB.clear();
        circleListA.clear();
        // Drop any pending tap so a label from the old data is not drawn over the new data.
        isTouchA = false;
        isTouchB = false;
        inDex = small.length - 1;
        for (int i = small.length - 1; i >= 0; i--) {
            if (small[i] > 0) {
                inDex = i;
                break;
            }
        }
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }

    private void init() {
        paint = new Paint();
        Xnum = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17",
                "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
        Ynum = new String[]{"200", "", "150", "", "100", "", "50", "", "0"};

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With UNSPECIFIED width or height the value stays 0.
        if (widthMode == MeasureSpec.EXACTLY) {
            //results for exactly
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Capped at 720 px when the parent only gives an upper bound.
            width = Math.min(720, widthSize);
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            height = heightSize;
        }
        // Kept for initXY, which derives the plot edges from them on every draw.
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
        // Left inset is 2.5 margins to make room for the y labels, bottom inset is 2 margins for
        // the x labels; e.g. at density 2 the margin is 20 px, so the plot starts at x = 50 and
        // ends 20 px short of the right edge.
        baseStarX = (int) (dip2px(margin) * 2.5f);
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (1.5 * dip2px(margin));
        baseEndY = Y_axis - dip2px(margin) * 2;

        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);

        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);

        paint.setStrokeWidth(dip2px(1));


        Paint mPaintThree = new Paint();
        mPaintThree.setColor(getResources().getColor(R.color.wgn_link_pressed));
        mPaintThree.setAntiAlias(true); // 设置抗锯齿
        mPaintThree.setAlpha(0x80);

        mPaintThree.setStyle(Paint.Style.STROKE);

        //画x轴刻度
        spacX = (baseEndX - baseStarX) / 30f;
        for (int i = 0; i < Xnum.length; i++) {
            canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX + spacX * i, baseEndY - 5, paint);

            // Faint vertical grid line for each day, drawn with the half-transparent paint.
            canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX * i, baseEndY - 5, mPaintThree);
            // Labels only every third day: indices 0, 3, ..., 30 print 1, 4, ..., 31.
            if (i % 3 == 0) {
                float heith = paint.descent() - paint.ascent();
                float width = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i], baseStarX + spacX * i - width / 2, baseEndY + heith + dip2px(margin) / 2,
                        paint);
            }
        }

        //画y轴值
        spacY = (baseEndY - baseStarY) / 8f;
        for (int i = 0; i < Ynum.length; i++) {
            canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX, baseStarY + spacY * i, mPaintThree);
            float heith = paint.descent() - paint.ascent();
            float width = paint.measureText(Ynum[i]);
            canvas.drawText(Ynum[i], baseStarX - width - dip2px(margin) / 2, baseStarY + spacY * i + heith / 2, paint);
        }

    }

    private void drawData(Canvas canvas) {
        int width = dip2px(2f);
        circleListA.clear();
        circleListB.clear();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(1.5f));

        // Days after inDex are not drawn at all, not even as null entries.
        for (int i = 0; i < inDex + 1; i++) {
            if (dataLarge[i] < 1) {
                circleListA.add(null);
                continue;
            }
            float value = dataLarge[i];
            if (dataLarge[i] >= 200) {
                value = 200;
            }
            // Values are clamped to 200 and scaled linearly: with baseStarY = 30 and baseEndY =
            // 430, a value of 100 gives y = 430 - 0.5 * 400 = 230.
            float y = baseEndY - value / 200 * (baseEndY - baseStarY);
            float x = baseStarX + i * spacX;
            circleListA.add(new Circle(x, y, width));
            paint.setColor(getResources().getColor(R.color.graph_green_light));
            canvas.drawCircle(x, y, width, paint);
        }

        int pre = -1;
        // pre is the last day that had a reading, so a dashed line bridges the days with no
        // reading rather than stopping at them.
        for (int i = 0; i < circleListA.size(); i++) {
            Circle c = circleListA.get(i);
            if (c != null) {
                if (pre != -1) {
                    Circle c1 = circleListA.get(pre);
                    Circle c2 = circleListA.get(i);
                    drawLineBetweenCirCLeDash(canvas, c1.getX(), c1.getY(), c1.getR(), c2.getX(), c2.getY(), c2.getR());
                }
                pre = i;
            }
        }

        paint.setStrokeWidth(dip2px(1.5f));
        // drawLineBetweenCirCLeDash left a dash effect on the shared paint; this replaces it so
        // the second series draws solid circles.
        paint.setPathEffect(new PathEffect());
        for (int i = 0; i < inDex + 1; i++) {
            if (dataSmall[i] < 1) {
                circleListB.add(null);
                continue;
            }
            float value = dataSmall[i];
            if (dataSmall[i] > 200) {
                value = 200;
            }
            float y = baseEndY - value / 200 * (baseEndY - baseStarY);
            float x = baseStarX + i * spacX;
            circleListB.add(new Circle(x, y, width));
            paint.setColor(getResources().getColor(R.color.graph_green));
            canvas.drawCircle(x, y, width, paint);
        }

        int pre1 = -1;
        for (int i = 0; i < circleListB.size(); i++) {
            Circle c = circleListB.get(i);
            if (c != null) {
                if (pre1 != -1) {
                    Circle c1 = circleListB.get(pre1);
                    Circle c2 = circleListB.get(i);
                    drawLineBetweenCirCLe(canvas, c1.getX(), c1.getY(), c1.getR(), c2.getX(), c2.getY(), c2.getR(), -1);
                }
                pre1 = i;
            }
        }

        //画被点击的小球的值
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setTextSize(dip2px(8));
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);
        if (isTouchA) {
            paint.setStrokeWidth(dip2px(1f));
            // The flag is cleared here, so the label shows only on the draw right after the tap
            // and is gone on any later redraw.
            isTouchA = false;
            // posionA stays valid because the list was rebuilt above with the same day indices
            // that judgePosion used.
            Circle c = circleListA.get(posionA);
            float heith = paint.descent() - paint.ascent();
            float width1 = paint.measureText((int) dataLarge[posionA] + "");
            canvas.drawText((int) dataLarge[posionA] + "", c.getX() - width1 / 2, c.getY() - heith, paint);
        }
        if (isTouchB) {
            paint.setStrokeWidth(dip2px(1f));
            isTouchB = false;
            Circle c = circleListB.get(posionB);
            float heith = paint.descent() - paint.ascent();
            float width1 = paint.measureText((int) dataSmall[posionB] + "");
            canvas.drawText((int) dataSmall[posionB] + "", c.getX() - width1 / 2, c.getY() - heith, paint);
        }

    }

    //c1两个圆心间的线段
    private void drawLineBetweenCirCLe(Canvas canvas, float x, float y, float r, float x2, float y2, float r2, int i) {
        Paint paint = new Paint();
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.graph_green));
        float dx = x2 - x;
        float dy = y2 - y;
        double D = Math.hypot(dx, dy);
        float Sx = (float) (dx * r / D);
        float Sy = (float) (dy * r / D);
        float Ex = (float) (dx * r2 / D);
        float Ey = (float) (dy * r2 / D);

        canvas.drawLine(x + Sx, y + Sy, x2 - Ex, y2 - Ey, paint);
    }

    //虚线
    private void drawLineBetweenCirCLeDash(Canvas canvas, float x, float y, float r, float x2, float y2, float r2) {

        float dx = x2 - x;
        float dy = y2 - y;
        double D = Math.hypot(dx, dy);
        Path path = new Path();

        // Dashes of 5 px drawn and 5 px gap, starting 1 px into the pattern.
        DashPathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);

        paint.setStrokeWidth(dip2px(1.5f));
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.graph_green_light));
        path.moveTo(x + (float) (dx * r / D), y + (float) (dy * r / D));
        path.lineTo(x2 - (float) (dx * r2 / D), y2 - (float) (dy * r2 / D));
        paint.setPathEffect(effect);

        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // Only the x position matters: a tap picks a whole day column.
                event.getRawY();
                judgePosion(x);

                break;
        }
        return super.onTouchEvent(event);
    }

    //点击的X
    private void judgePosion(float X) {
        if (!circleListA.isEmpty()) {
            A:
            for (int i = 0; i < circleListA.size(); i++) {
                Circle c = circleListA.get(i);
                if (c != null) {
                    float x2 = c.getX();
                    if (X >= (x2 - spacX / 2) && X <= (x2 + spacX / 2)) {
                        isTouchA = true;
                        posionA = i;
                        circleListA.clear();
                        invalidate();
                        break A;
                    }
                }
            }
        }

        if (!circleListB.isEmpty()) {
            B:
            for (int i = 0; i < circleListB.size(); i++) {
                Circle c = circleListB.get(i);
                if (c != null) {
                    float x2 = c.getX();
                    if (X >= (x2 - spacX / 2) && X <= (x2 + spacX / 2)) {
                        isTouchB = true;
                        posionB = i;
                        circleListB.clear();
                        invalidate();
                        break B;
                    }
                }

            }
        }

    }

    //点击圆的data对象
    private class Circle {
        /**
         * Center and radius of one plotted point, kept so touches and connecting lines can find it
         * after drawing.
         */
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
     * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 + 0.5, truncated to 15.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Callback that receives an index when a point is selected.
     */
    public interface OnSelectListener {
        void onSelect(int positon);
    }

}
