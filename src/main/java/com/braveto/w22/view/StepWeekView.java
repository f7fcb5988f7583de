/*
 * Draws a weekly bar chart of seven values, one per weekday starting with the Sunday string, and
 * shows the value of a tapped bar. onMeasure fixes a 4:3 size. Each onDraw runs initXY to lay out
 * the axes, grid, day names and a Y ceiling taken from Scale, then drawData to draw the bars and
 * record each column in circleList. On ACTION_DOWN, judgePosion finds the tapped column, stores
 * its index and invalidates, and the next drawData prints that value once. addValue hands in new
 * data and redraws.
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

public class StepWeekView extends View {
    private String[] Ynum;
    /**
     * Day names from string resources, Sunday first, so dataFloatArray[0] is drawn under the
     * Sunday label.
     */
    private String[] Week;
    /**
     * Ascending Y-axis ceilings; initXY picks the first one at or above the largest value, or the
     * last one.
     */
    private int[] Scale;
    private int X_axis, Y_axis;// 控件尺寸
    private int baseStarX, baseStarY;// 原点坐标
    private int baseEndX, baseEndY;  // 坐标结束时的坐标
    private float spacX;        //X轴上坐标点之间的间距
    private float spacY;        //Y轴上坐标点之间的间距
    private int margin = 10;       // 坐标点距边界的间距
    /**
     * Raised by a hit in judgePosion and lowered by drawData once the value is printed.
     */
    private boolean isTouch = false;
    /**
     * Tapped column, used by drawData as an index into both circleList and dataFloatArray.
     */
    private int posion = 0;
    /**
     * Chosen each draw in initXY; it is also the index of the divisor for bar heights in drawData.
     */
    private int ScaleIndex;
    /**
     * Seven zeros until addValue runs, so the first draw shows empty axes with a 400 ceiling.
     */
    private float[] dataFloatArray = new float[7];
    private Paint paint;


    /**
     * Per-column hit-test data, refilled by drawData and emptied by addValue and by a hit.
     */
    private ArrayList<Circle> circleList = new ArrayList<Circle>();

    /**
     * x is the column's left edge and y the top of its bar; judgePosion reads only x.
     */
    private class Circle {
        private float x, y, r;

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

    public StepWeekView(Context context) {
        super(context);
        init();
    }

    public StepWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StepWeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Stores the caller's array as is and empties the column list so taps wait for the redraw.
     * postInvalidate lets the call come from any thread. isTouch is not changed here.
     */
    public void addValue(float[] dataFloatArray) {
    	this.dataFloatArray=dataFloatArray;
    	circleList.clear();
        this.postInvalidate();
    }

    private void init() {
        paint = new Paint();
        Ynum = new String[]{"200", "", "150", "", "100", "", "50", "", "0"};
        Week = new String[]{getResources().getString(R.string.text_myreport_sunday), getResources().getString(R.string.text_myreport_monday), getResources().getString(R.string.text_myreport_tuesday),
                getResources().getString(R.string.text_myreport_wendesday), getResources().getString(R.string.text_myreport_thursday), getResources().getString(R.string.text_myreport_friday),
                getResources().getString(R.string.text_myreport_saturday)};
        Scale = new int[]{400, 800, 1600, 2400, 4800, 9600, 14400, 28800, 57600, 115200};
    }

    /**
     * Only the width spec is read. EXACTLY gives a 4:3 box, e.g. width 800 gives height 600.
     * AT_MOST uses a width of 1080 capped at its limit, with a 4:3 height. UNSPECIFIED leaves both at 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        int height = 0;
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
            height = (int) (width * 0.75);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            width = Math.min(1080, widthSpecSize);
            height = (int) (width * 0.75);
        }
        X_axis = width;
        Y_axis = height;
        setMeasuredDimension(width, height);
    }


    /**
     * initXY has to come first, because drawData relies on the bounds, spacX and ScaleIndex it
     * computes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20.0f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        initXY(canvas);
        drawData(canvas);
    }

    private void initXY(Canvas canvas) {
        // Plot inset in margins: 3.5 left, 1 right, 1.5 top and 2 bottom. At density 2 an 800 by
        // 600 view gives x from 70 to 780 and y from 30 to 560.
        baseStarX = (int) (dip2px(margin) * 3.5);
        baseEndX = (int) (X_axis - dip2px(margin));
        baseStarY = (int) (dip2px(margin) * 1.5);
        baseEndY = (int) (Y_axis - dip2px(margin) * 2);
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8f));
        paint.setTypeface(MyApplication.sRegular);
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
        paint.setStrokeWidth(dip2px(1.0f));
        Paint paint2 = new Paint();
        paint2.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint2.setAntiAlias(true);
        paint2.setAlpha(128);
        paint2.setStyle(Paint.Style.STROKE);
        //XY轴
        spacX = (baseEndX - baseStarX) / 7.0f;
        int i;
        for (i = 0; i <= 7; i++) {
            canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX * i, baseEndY, paint2);
        }
        for (i = 0; i < 7; i++) {
            float bottomY = paint.descent();  //文字最下边缘到baseline的距离
            float topY = paint.ascent();  //文字最上边缘到baseline的距离
            float fontTotalHeight = bottomY - topY;  //文字高度
            float width = paint.measureText(Week[i]);
            // Each day name is centered in its column rather than on a grid line, with its
            // baseline one text height plus half a margin under the X axis.
            canvas.drawText(Week[i], spacX * i + baseStarX + spacX / 2 - width / 2, baseEndY + fontTotalHeight + dip2px(margin) / 2, paint);
        }


        //找到数据中的最大值
        float temp_Max = 0;
        // The maximum starts at 0, so an array of only zeros or negative values leads to
        // ScaleIndex 0.
        for (int j = 0; j < dataFloatArray.length; j++) {
            if (dataFloatArray[j] > temp_Max) {
                temp_Max = dataFloatArray[j];
            }
        }
        ScaleIndex = 0;
        //将最大值与Scale数组中的值比较，得比它大的下一个值的位置
        for (int p = 0; p < Scale.length; p++) {
            // Ends at the last ceiling the maximum exceeds; for 1000 that is index 1 (800).
            if (temp_Max > Scale[p]) {
                ScaleIndex = p;
            }
        }
        // Moves to the next ceiling unless already at the end: 1000 goes from index 1 to 2, so the
        // axis tops at 1600. A maximum up to 400 stays at index 0, and one above 57600 lands on 9
        // (115200).
        if (ScaleIndex != Scale.length - 1) {
            if (temp_Max != 0) {
                if (temp_Max <= Scale[0]) {//值比最小的小的情况

                } else {//值比最小的大的情况
                    ScaleIndex += 1;
                }
            } else {//值全为0的情况
                ScaleIndex = 0;
            }
        }

        // Eight equal bands from top to bottom, drawn as nine lines.
        spacY = (float) ((baseEndY - baseStarY) / 8.0);
        //平均分8份，每段的间距
        float averageScale = (float) (Scale[ScaleIndex] / 8.0);
        for (i = 0; i < 9; i++) {
            canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX, baseStarY + spacY * i, paint2);

            // Even lines get a label, from the top: for 1600 they read 1600, 1200, 800, 400 and 0,
            // right-aligned a quarter margin left of the Y axis.
            if ((i) % 2 == 0) {
                float bottomY = paint.descent();   //文字最下边缘到baseline的距离
                float topY = paint.ascent();  //文字最上边缘到baseline的距离
                float fontTotalHeight = bottomY - topY;
                float width = paint.measureText("" + (int) ((8 - i) * averageScale));
                canvas.drawText("" + (int) ((8 - i) * averageScale), baseStarX - width - dip2px(margin) / 4, baseStarY + spacY * i + fontTotalHeight / 2, paint);
            }

        }
    }

    private void drawData(Canvas canvas) {
        // Cleared first so the list holds exactly one entry per value for this draw.
        circleList.clear();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(2f));

        Paint paint2ndsroke = new Paint();
        paint2ndsroke.setAntiAlias(true);
        paint2ndsroke.setStyle(Paint.Style.STROKE);
        // The stroke straddles the column center, so each bar covers the middle 60% of its column.
        paint2ndsroke.setStrokeWidth(spacX*0.6f);
        paint2ndsroke.setColor(getResources().getColor(R.color.graph_green));
        for (int i = 0; i < dataFloatArray.length; i++) {
            float temp;
            // Values are clamped to the top ceiling; below it they keep their own height, e.g. 800
            // on a 1600 axis is drawn halfway up.
            if (dataFloatArray[i] > Scale[Scale.length - 1]) {
                temp = Scale[Scale.length - 1];
            } else {
                temp = dataFloatArray[i];
            }

            float cx, cy;
            cy = baseEndY - temp / Scale[ScaleIndex] * (baseEndY - baseStarY);
            cx = baseStarX + i * spacX;
            // Every value gets an entry even when no bar is drawn, keeping list and data indices
            // equal.
            circleList.add(new Circle(cx, cy, dip2px(3)));
             if (temp < 1) {
                 // 值小于1时不画这条线
             } else
                 canvas.drawLine(cx+spacX/2, baseEndY, cx+spacX/2, cy, paint2ndsroke);
        }
        // One-shot label: isTouch is lowered here. The text is centered over the bar with its
        // baseline one text height above the bar top.
        if (isTouch) {
            paint.setStrokeWidth(dip2px(1f));
            isTouch = false;
            Circle circle = circleList.get(posion);
            float bottomY = paint.descent();
            float topY = paint.ascent();
            float fontTotalHeight = bottomY - topY;
            float width = paint.measureText("" + (int) dataFloatArray[posion]);
            // Values up to 0.9 print nothing; others print truncated, e.g. 57.9 as 57.
            if (dataFloatArray[posion]>0.9)
            canvas.drawText("" + (int) dataFloatArray[posion], circle.getX() - width / 2 + spacX/2, circle.getY() - fontTotalHeight, paint);

        }
    }

    // 在两点之间画线，起点缩进n，终点缩进m
    private void drawLineBetweenCirCLe(Canvas canvas, float Xn, float Yn, float n, float Xm, float Ym, float m) {
        Paint paint2ndsroke = new Paint();
        paint2ndsroke.setStrokeWidth(dip2px(2f));
        paint2ndsroke.setAntiAlias(true);
        paint2ndsroke.setColor(getResources().getColor(R.color.graph_green));
        // Pulls each end in along the line: from (10, 10) to (40, 50) the length is 50, so n = 10
        // and m = 5 give a line from (16, 18) to (37, 46).
        double len = Math.hypot(Xm - Xn, Ym - Yn);
        canvas.drawLine(Xn + (float) ((Xm - Xn) * n / len), Yn + (float) (n * (Ym - Yn) / len), Xm - (float) ((Xm - Xn) * m / len), Ym - (float) ((Ym - Yn) * m / len), paint2ndsroke);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit-tests only on ACTION_DOWN, with x relative to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getRawY();
            judgePosion(x);
        }
        return super.onTouchEvent(event);
    }

    /**
     * The list is empty before the first draw and after a hit until onDraw refills it, so taps in
     * that gap do nothing. A hit covers the whole column, from its left edge to its right edge, and
     * the first match wins.
     */
    private void judgePosion(float x) {
    	if(circleList.isEmpty())
    		return;
        for (int i = 0; i < circleList.size(); i++) {
            Circle circle = circleList.get(i);
            if (x >= circle.getX() && x <= circle.getX() + spacX) {
                isTouch = true;
                posion = i;
                circleList.clear();
                invalidate();
                break;
            }
        }
    }

    /**
     * Converts dp to pixels with rounding: 8 dp at density 1.5 gives 12 + 0.5, truncated to 12.
     */
    private int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
