/*
 * Draws a weekly chart of two series, with one column per weekday from Sunday to Saturday, over a
 * plot split into an upper band and a lower band of different colors. addValue stores two
 * seven-entry arrays and asks for a redraw. onDraw first lays out the frame, ticks and labels in
 * initXY, which sets the geometry fields baseStarX to baseEndY, spacX and spacY; drawData and
 * judgePosion then read those fields. drawData rebuilds circleListA and circleListB with one slot
 * per day, holding a Circle for each value of 1 or more and null otherwise. A touch picks a column
 * through judgePosion, which sets a flag and an index so the next draw prints that day's value
 * above its dot, for that one draw.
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

public class ECGWeekView2 extends View {

    /**
     * Measured pixel size set in onMeasure; initXY uses it to place the right and bottom plot
     * edges.
     */
    private int X_axis;// X轴总长度
    private int Y_axis;// Y轴总长度
    private int baseStarX; // X轴起点
    private int baseEndX; // X轴结束点
    private int baseStarY; // Y轴开始点
    private int baseEndY; // Y轴结束点
    /**
     * Measured in dp; every use passes through dip2px.
     */
    private int margin = 10;// 边距
    private String[] Xnum; // X轴上的刻度值
    private String[] Ynum;// Y轴上的刻度符号
    private float spacX;// X轴相邻两个单位的距离
    private float spacY;// Y轴相邻两个单位的距离

    private Paint paint;

    /**
     * Set by judgePosion when a touch lands in an A column; drawData prints the value at posionA
     * and clears the flag, so the label lasts a single redraw.
     */
    private boolean isTouchA = false;
    private boolean isTouchB = false;
    private int posionA = 0;
    private int posionB = 0;
    /**
     * drawData indexes these from 0 to 6, so arrays passed to addValue need at least seven entries
     * or drawing throws ArrayIndexOutOfBoundsException. A value below 1 means no dot for that day;
     * otherwise the value only sets the label text, not the dot's height.
     */
    private int[] dataLarge = new int[7];
    private int[] dataSmall = new int[7];

    /**
     * Rebuilt on every draw with exactly seven slots whose index equals the day, and null marks a
     * day without a dot. They are empty until the first draw, so touches before it match nothing.
     */
    private ArrayList<Circle> circleListA = new ArrayList<Circle>();
    private ArrayList<Circle> circleListB = new ArrayList<Circle>();

    private OnSelectListener listener;

    // if draw line
    private int color_gray = Color.parseColor("#bebfc2");
    /**
     * When true, drawData joins consecutive non-null dots of each series and bridges over null
     * days.
     */
    private boolean isLined = false;

    public ECGWeekView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ECGWeekView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ECGWeekView2(Context context) {
        super(context);
        init();
    }

    /**
     * Swaps in new series and redraws; postInvalidate lets this be called off the UI thread. Only
     * the array references are stored, so later writes into them show on the next draw.
     */
    public void addValue(int[] datas, int[] datasb) {
        this.dataLarge = datas;
        this.dataSmall = datasb;
        circleListB.clear();
        circleListA.clear();
        postInvalidate();
    }

    private void init() {
        paint = new Paint();
        Xnum = new String[]{getResources().getString(R.string.text_myreport_sunday),
                getResources().getString(R.string.text_myreport_monday), getResources().getString(R.string.text_myreport_tuesday),
                getResources().getString(R.string.text_myreport_wendesday), getResources().getString(R.string.text_myreport_thursday),
                getResources().getString(R.string.text_myreport_friday), getResources().getString(R.string.text_myreport_saturday)};
        // Nine entries, one per horizontal grid row, of which initXY prints only rows 0, 4 and 8.
        Ynum = new String[]{"   ", "", "   ", "", "   ", "", "  ", "", " "};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mdefaultWidth = 720;
        int measuredWidth = 0;
        int measuredHeight = 0;

        int mwidthsize = 0;
        int mheightsize = 0;
        int measuremode = 0;

        // An exact width spec is used as given, and AT_MOST is capped at 720 px; UNSPECIFIED
        // matches neither case and leaves the width 0.
        measuremode = MeasureSpec.getMode(widthMeasureSpec);// 在父控件的宽高中所占的测量模式是什么样的
        mwidthsize = MeasureSpec.getSize(widthMeasureSpec); // 得到宽度的值
        switch (measuremode) {
            case MeasureSpec.EXACTLY:
                measuredWidth = mwidthsize;
                break;
            case MeasureSpec.AT_MOST:
                measuredWidth = Math.min(mdefaultWidth, mwidthsize);
                break;
        }

        measuremode = MeasureSpec.getMode(heightMeasureSpec);// 在父控件的宽高中所占的测量模式是什么样的
        mheightsize = MeasureSpec.getSize(heightMeasureSpec); // 得到高度的值
        // Height takes the offered size in both EXACTLY and AT_MOST, so wrap_content fills the
        // parent's limit; UNSPECIFIED leaves 0.
        switch (measuremode) {
            case MeasureSpec.EXACTLY: // 当测量模式是精确值时,说明布局文件中使用的是具体值（比如50dp）或者是match_parent
                measuredHeight = mheightsize;
                break;
            case MeasureSpec.AT_MOST: // 当测量模式为最大值模式时,一般说明我们指定的是wrap_content
                measuredHeight = mheightsize;
                break;
        }
        X_axis = measuredWidth;
        Y_axis = measuredHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);// 去除锯齿
        paint.setStyle(Paint.Style.STROKE);// 空心

        initXY(canvas);// 初始化坐标系
        drawData(canvas);// 绘制数据

    }

    /**
     * 初始化坐标系
     *
     * @param canvas
     */
    private void initXY(Canvas canvas) {

        // Plot bounds in pixels. At density 2, dip2px(10) is 20, so the left edge is 20 × 2.5 − 6
        // = 44, the right is width − 20, the top is 30 and the bottom is height − 40. The left gap
        // holds the Y labels and the bottom gap holds the weekday names.
        baseStarX = (int) (dip2px(margin) * 2.5f) - 6;
        baseEndX = X_axis - dip2px(margin);

        baseStarY = (int) (dip2px(margin) * 1.5);
        baseEndY = Y_axis - dip2px(margin) * 2;

        paint.setColor(Color.rgb(233, 140, 115));
        paint.setStyle(Paint.Style.FILL);
        // The upper half of the plot is filled red-orange and the lower half green; drawData
        // places series A in the upper band and B in the lower.
        canvas.drawRect(baseStarX, baseStarY, baseEndX, baseStarY + (baseEndY - baseStarY) / 2f, paint);

        paint.setColor(Color.rgb(164, 221, 104));
        canvas.drawRect(baseStarX, baseStarY + (baseEndY - baseStarY) / 2f, baseEndX, baseEndY, paint);

        // 画XY轴--双实线
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));// 设置画笔录大小
        paint.setTypeface(MyApplication.sRegular);
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);// X轴--下
        canvas.drawLine(baseStarX, baseStarY, baseEndX, baseStarY, paint);// X轴--上
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);// Y轴--左
        canvas.drawLine(baseEndX, baseStarY, baseEndX, baseEndY, paint);// Y轴--右
        paint.setStrokeWidth(dip2px(1f));
        // 网格线画笔
        Paint dotPaint = new Paint();
        dotPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        dotPaint.setAntiAlias(true);
        dotPaint.setAlpha(128);
        dotPaint.setStyle(Paint.Style.STROKE);

        // 画X轴上的单位刻度
        spacX = (baseEndX - baseStarX) / 6.0f;// 6个单位分割等分的欧式距离
        // Seven columns span six intervals, so the first sits on the left edge and the last on the
        // right. With width 720 at density 2, spacX is (700 − 44) / 6 ≈ 109.3 px.
        for (int i = 0; i < 7; i++) {
            canvas.drawLine(baseStarX + i * spacX, baseEndY, baseStarX + i * spacX, baseEndY - 5, paint);
            // Each column also gets a near full-height grid line drawn with the half-transparent
            // dotPaint.
            canvas.drawLine(baseStarX + i * spacX, baseStarY, baseStarX + i * spacX, baseEndY - 5, dotPaint);

            // 刻度文字
            float text_height = paint.descent() - paint.ascent();
            float text_width = paint.measureText(Xnum[i]);// 测量文字长度
            // Labels are centered on their column, one text height plus half a margin below the
            // bottom axis.
            canvas.drawText(Xnum[i], baseStarX + i * spacX - text_width / 2, baseEndY + text_height + dip2px(margin) / 2, paint);
        }

        // 画Y轴上的单位刻度
        spacY = (baseEndY - baseStarY) / 8.0f;
        // spacY splits the height into eight rows, but only rows 0, 4 and 8 (top, middle and
        // bottom) get a grid line and a Ynum label, right-aligned half a margin left of the plot.
        for (int i = 0; i < 9; i++) {
            // 长线
            if (i == 0 || i == 4 || i == 8) {
                canvas.drawLine(baseStarX, baseStarY + i * spacY, baseEndX, baseStarY + i * spacY, dotPaint);
                // 刻度文字
                float text_height = paint.descent() - paint.ascent();
                float text_width = paint.measureText(Ynum[i]);// 测量文字长度

                canvas.drawText(Ynum[i], baseStarX - text_width - dip2px(margin) / 2, baseStarY + i * spacY + text_height / 2, paint);
            }
        }
    }

    /**
     * 绘制数据
     *
     * @param canvas
     */
    private void drawData(Canvas canvas) {
        // Clearing here keeps each list at exactly seven slots per draw, so the list index matches
        // the day index for judgePosion and the label lookups below.
        circleListA.clear();
        circleListB.clear();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(dip2px(2));

        // A
        for (int i = 0; i < 7; i++) {
            if (dataLarge[i] < 1) {
                circleListA.add(null);
            } else {
                // Every A dot sits at the same height, three quarters of the way up the plot, in
                // the middle of the upper band. With top 30 and bottom 360, y is 360 − 330 × 0.75
                // = 112.5.
                float y = baseEndY - (baseEndY - baseStarY) * 0.75f;
                float x = baseStarX + i * spacX;
                // The stored radius is the 3 dp fill, not the 4 dp ring, and the connecting lines
                // are trimmed by it.
                circleListA.add(new Circle(x, y, dip2px(3)));
                paint.setColor(Color.rgb(124, 174, 204));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dip2px(1));
                canvas.drawCircle(x, y, dip2px(4), paint);
                paint.setColor(Color.rgb(66, 92, 153));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, dip2px(3), paint);
            }
        }
        if (isLined) {
            // temp holds the index of the previous non-null dot, so a null day is bridged by one
            // line from the last dot to the next.
            int temp = -1;
            for (int i = 0; i < circleListA.size(); i++) {
                if (circleListA.get(i) != null) {
                    if (temp != -1) {
                        drawLineBetweenCirCLeDash(canvas, circleListA.get(temp).getX(), circleListA.get(temp).getY(), circleListA.get(temp).getR(),
                                circleListA.get(i).getX(), circleListA.get(i).getY(), circleListA.get(i).getR());
                    }
                    temp = i;
                }
            }
        }

        // B
        paint.setPathEffect(new PathEffect());
        for (int i = 0; i < 7; i++) {
            if (dataSmall[i] < 1) {
                circleListB.add(null);
            } else {
                // B dots sit a quarter of the way up, in the middle of the lower band.
                float y = baseEndY - (baseEndY - baseStarY) * 0.25f;
                float x = baseStarX + i * spacX;
                circleListB.add(new Circle(x, y, dip2px(3)));
                paint.setColor(Color.rgb(124, 174, 204));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dip2px(1));
                canvas.drawCircle(x, y, dip2px(4), paint);
                paint.setColor(Color.rgb(66, 92, 153));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, dip2px(3), paint);
            }
        }
        if (isLined) {
            int temp = -1;
            for (int i = 0; i < circleListB.size(); i++) {
                if (circleListB.get(i) != null) {
                    if (temp != -1) {
                        // The color -1 as an ARGB int is 0xFFFFFFFF, opaque white; this helper
                        // uses its own paint, so the shared one is not changed.
                        drawLineBetweenCirCLe(canvas, circleListB.get(temp).getX(), circleListB.get(temp).getY(), circleListB.get(temp).getR(),
                                circleListB.get(i).getX(), circleListB.get(i).getY(), circleListB.get(i).getR(), -1);
                    }
                    temp = i;
                }
            }
        }

        // reset clears the path effect, stroke width and style left by the drawing above before
        // the value labels are drawn.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(dip2px(8));// 设置画笔录大小
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);
        // The flag is cleared as soon as it is read, so the label shows only until the next
        // redraw. posionA indexes the list rebuilt above, and a null slot draws nothing.
        if (isTouchA) {
            paint.setStrokeWidth(dip2px(1));
            isTouchA = false;
            Circle mCircle = circleListA.get(posionA);
            float text_height = paint.descent() - paint.ascent();
            float text_width = paint.measureText(dataLarge[posionA] + "");// 测量文字长度
            if (mCircle != null) {
                canvas.drawText(dataLarge[posionA] + "", mCircle.getX() - text_width / 2, mCircle.getY() - text_height, paint);
            }
        }

        if (isTouchB) {
            paint.setStrokeWidth(dip2px(1));
            isTouchB = false;
            Circle mCircle = circleListB.get(posionB);
            float text_height = paint.descent() - paint.ascent();
            float text_width = paint.measureText(dataSmall[posionB] + "");// 测量文字长度
            if (mCircle != null) {
                canvas.drawText(dataSmall[posionB] + "", mCircle.getX() - text_width / 2, mCircle.getY() - text_height, paint);
            }
        }

    }

    /**
     * Draws the segment between two circle centers, trimmed so it starts and ends on each circle's
     * edge: each end moves inward by its radius along the unit direction. From (0,0) to (30,40)
     * with radii 3, the distance is 50, so the line runs from (1.8,2.4) to (28.2,37.6).
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1, float w1, float x2, float y2, float w2, int color) {
        Paint paint1 = new Paint(); // 线的样式
        paint1.setStrokeWidth(dip2px(2));
        paint1.setAntiAlias(true);
        paint1.setColor(color);
        float s = x2 - x1;
        float h = y2 - y1;
        double distance = Math.hypot(s, h);
        float p1X = x1 + (float) ((s * w1) / distance);
        float p1Y = y1 + (float) ((h * w1) / distance);
        float p2X = x2 - (float) ((s * w2) / distance);
        float p2Y = y2 - (float) ((h * w2) / distance);
        canvas.drawLine(p1X, p1Y, p2X, p2Y, paint1);
    }

    /**
     * Uses the same trimming as drawLineBetweenCirCLe, but draws a gray dashed path with the
     * shared paint and leaves its dash effect, width and color set for the caller.
     */
    private void drawLineBetweenCirCLeDash(Canvas canvas, float x1, float y1, float w1, float x2, float y2, float w2) {

        float s = x2 - x1;
        float h = y2 - y1;
        double distance = Math.hypot(s, h);
        Path linePath = new Path();
        PathEffect lineEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setStrokeWidth(dip2px(2));
        paint.setAntiAlias(true);
        paint.setColor(color_gray);
        float p1X = x1 + (float) ((s * w1) / distance);
        float p1Y = y1 + (float) ((h * w1) / distance);
        float p2X = x2 - (float) ((s * w2) / distance);
        float p2Y = y2 - (float) ((h * w2) / distance);
        linePath.moveTo(p1X, p1Y);
        linePath.lineTo(p2X, p2Y);
        paint.setPathEffect(lineEffect);
        canvas.drawPath(linePath, paint);
    }

    /**
     * Position and radius of one drawn dot, kept so touches and connecting lines can find it after
     * drawing.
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event selects a column, and the getRawY result is discarded. The
        // superclass result decides whether later events of the gesture are delivered here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            event.getRawY();
            judgePosion(x);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Compares the touch x with each dot's column, a band spacX wide centered on the dot, and
     * takes the first hit in each series. With spacX 109.3 and a dot at 153.3, touches from 98.7
     * to 208 select it. Both series share column positions, so one touch can select A and B
     * together. After a hit the list is cleared and invalidate is called, and the next draw
     * rebuilds the list before posionA is read.
     */
    private void judgePosion(float x) {

        if (!circleListA.isEmpty()) {
            for (int i = 0; i < circleListA.size(); i++) {
                Circle mCircle = circleListA.get(i);
                if (mCircle != null && x >= mCircle.getX() - spacX / 2 && x <= mCircle.getX() + spacX / 2) {
                    isTouchA = true;
                    posionA = i;
                    circleListA.clear();
                    invalidate();
                    break;
                }
            }
        }

        if (!circleListB.isEmpty()) {
            for (int i = 0; i < circleListB.size(); i++) {
                Circle mCircle = circleListB.get(i);
                if (mCircle != null && x >= mCircle.getX() - spacX / 2 && x <= mCircle.getX() + spacX / 2) {
                    isTouchB = true;
                    posionB = i;
                    circleListB.clear();
                    invalidate();
                    break;
                }
            }
        }
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }

    /**
     * 根据手机分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dip2px(float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 1.5 dp at density 2.75 is
        // 4.125, plus 0.5 is 4.625, which gives 4.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
