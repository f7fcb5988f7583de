/*
 * Draws a one-week chart of two series on a 0–200 scale, one column per weekday starting with
 * Sunday, and labels a tapped column with its value. addValue stores both arrays, picks the last
 * column to plot and requests a redraw. onMeasure records the size, and onDraw then runs initXY,
 * which lays out the axes and sets the origin and spacing fields, followed by drawData, which maps
 * values to points with those fields and rebuilds the circle lists. A tap goes through
 * onTouchEvent to judgePosion, which finds the column in those lists, sets a one-shot flag and
 * index, and invalidates, so the next drawData paints the label and clears the flag. One Paint is
 * reconfigured step after step, so the order of its setter calls matters.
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

public class BpWeekView extends View {

    /**
     * Shared paint: onDraw, initXY, drawData and drawLineBetweenCirCLeDash each change it, and
     * every setting carries over to the next step until paint.reset() near the end of drawData.
     */
    private Paint paint;
    /**
     * Measured width and height saved by onMeasure; initXY derives the plot edges from them.
     */
    private int X_axis;
    private int Y_axis;
    // 边距
    private int margin = 10;
    private String[] Week;
    /**
     * One-shot flags: judgePosion sets them, and drawData draws the value label once and clears
     * them in the same pass.
     */
    private boolean isTouchA = false;
    private boolean isTouchB = false;
    /**
     * Column indexes into circleListA / circleListB, and equally into dataLarge / dataSmall,
     * because both lists hold one entry per column.
     */
    private int posionA = 0;
    private int posionB = 0;

    /**
     * Defaults hold seven zeros, one per weekday, so nothing is plotted before addValue.
     */
    private float[] dataLarge = new float[7];
    private float[] dataSmall = new float[7];
    private OnSelectListener listener;
    /**
     * Rebuilt by every drawData: index i is column i, with null where the value is below 1, so
     * indexes stay aligned with the data arrays.
     */
    private ArrayList<Circle> circleListA = new ArrayList<>();
    private ArrayList<Circle> circleListB = new ArrayList<>();
    private String[] Ynum;
    /**
     * Index of the last column to plot; it stays 0 until addValue sets it.
     */
    private int inDex;
    private int color_gray= Color.parseColor("#bebfc2");


    public BpWeekView(Context context) {
        super(context);
        init();
    }

    public BpWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BpWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 添加数值
     */
    public void addValue(float[] dataSmall, float[] dataLarge) {
        // Both arrays are kept by reference, not copied. dataLarge must have at least inDex + 1
        // entries, because drawData reads it up to the index found from dataSmall.
        this.dataLarge = dataLarge;
        this.dataSmall = dataSmall;
        circleListB.clear();
        circleListA.clear();
        isTouchA = false;
        isTouchB = false;
        // Scans dataSmall from the end for the last positive value, e.g. {0,5,0,7,0,0,0} gives 3,
        // so columns 4–6 are not visited. If no value is positive, the last index is kept and
        // every column is visited.
        inDex = dataSmall.length - 1;
        for (int i = dataSmall.length - 1; i >= 0; i--) {
            if (dataSmall[i] > 0) {
                inDex = i;
                break;
            }
        }
        // postInvalidate can be called off the UI thread; the redraw rebuilds the circle lists
        // from the new arrays.
        postInvalidate();
    }

    /**
     * 初始化画笔
     */
    private void init() {
        paint = new Paint();
        // Order matters: Week[j] labels column j, so column 0 is Sunday.
        Week = new String[]{getResources().getString(R.string.text_myreport_sunday), getResources().getString(R.string.text_myreport_monday), getResources().getString(R.string.text_myreport_tuesday),
                getResources().getString(R.string.text_myreport_wendesday), getResources().getString(R.string.text_myreport_thursday), getResources().getString(R.string.text_myreport_friday), getResources().getString(R.string.text_myreport_saturday)};
        // Nine horizontal grid lines from top to bottom, 25 units apart; only every second one
        // gets a label (200, 150, 100, 50, 0).
        Ynum = new String[]{"200", "", "150", "", "100", "", "50", "", "0"};
    }

    /**
     * EXACTLY uses the given size. AT_MOST caps the width at 720 px but keeps the full offered
     * height. UNSPECIFIED gives 0 in that dimension.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);//得到模式
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);//得到尺寸
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int width;//指定控件宽度
        int height;//指定控件高度
        if (widthMode == MeasureSpec.EXACTLY) {
            //如果match_parent  width = sizeWidth
            width = sizeWidth;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //wrap_content  width最大为720
            width = Math.min(720, sizeWidth);
        } else {
            width = 0;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = sizeHeight;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = sizeHeight;
        } else {
            height = 0;
        }
        // Stored for initXY, which reads them on each draw.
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
        // initXY must run first: drawData and judgePosion depend on the base coordinates and
        // spacing it sets.
        initXY(canvas);
        drawData(canvas);
    }

    //起点
    private int baseStarX;
    private int baseEndX;
    private int baseStarY;
    private int baseEndY;
    // X 轴上的距离间隔
    private float spacX;
    // Y轴上的距离
    private float spacY;

    /**
     * With density 3, dip2px(10) = 30, so the plot starts 75 px from the left and 45 px from the
     * top, and ends 30 px before the right edge and 60 px above the bottom, which leaves room for
     * the weekday labels.
     */
    private void initXY(Canvas canvas) {
        /** 画X和Y轴*/
        baseStarX = (int) (2.5f * dip2px(margin));
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (1.5f * dip2px(margin));
        baseEndY = Y_axis - dip2px(margin) * 2;

        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);
        //X轴
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        //Y轴
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
        paint.setStrokeWidth(dip2px(1));
        // Separate half-transparent paint for the grid, so the solid axis paint is left unchanged.
        Paint paint1 = new Paint();
        paint1.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint1.setAntiAlias(true);// 设置画笔的锯齿效果
        paint1.setAlpha(128);
        paint1.setStyle(Paint.Style.STROKE);

        /** 画X轴的距离, 文字*/
        spacX = (baseEndX - baseStarX) / 6f;
        // Seven columns span six gaps: for a 720 px width at density 3, spacX = (690 − 75) / 6 =
        // 102.5.
        for (int j = 0; j < 7; j++) {
            canvas.drawLine(baseStarX + spacX * j, baseEndY, baseStarX + spacX * j, baseEndY - 5, paint);
            // Vertical grid line through each column, from the top of the plot to just above the
            // tick.
            canvas.drawLine(baseStarX + spacX * j, baseStarY, baseStarX + spacX * j, baseEndY - 5, paint1);
            float fontHeight = paint.descent() - paint.ascent();
            float stringWidth = paint.measureText(Week[j]);
            // Text is centred horizontally on the column and placed one font height plus half a
            // margin below the X axis.
            canvas.drawText(Week[j], baseStarX + spacX * j - stringWidth / 2, baseEndY + fontHeight + dip2px(margin) / 2, paint);
        }

        /** 画Y轴的距离, 文字*/
        spacY = (baseEndY - baseStarY) / (9 - 1f);
        // Y轴的线
        for (int k = 0; k < 9; k++) {
            // spacY splits the plot height into 8 gaps, so row k sits at baseStarY + k·spacY with
            // label Ynum[k]; the label is right-aligned half a margin left of the Y axis and
            // shifted down half a font height.
            canvas.drawLine(baseStarX, baseStarY + spacY * k, baseEndX, baseStarY + spacY * k, paint1);
            float fontHeight = paint.descent() - paint.ascent();
            float stringWidth = paint.measureText(Ynum[k]);
            canvas.drawText(Ynum[k], baseStarX - stringWidth - dip2px(margin) / 2, baseStarY + spacY * k + fontHeight / 2, paint);
        }
    }

    /**
     * 先画圆点 再画连线
     */
    private void drawData(Canvas canvas) {

        // Lists are cleared and rebuilt on every draw so their positions match the current size
        // and data.
        circleListA.clear();
        /** 第一次 画圆点*/
        paint.setStyle(Paint.Style.STROKE);
        // The first series (dataLarge) is drawn as light-green circle outlines of radius 3 dp and
        // joined by dashed lines.
        paint.setStrokeWidth(dip2px(2));
        for (int i = 0; i < inDex + 1; i++) {
            float num = dataLarge[i];
            // Values below 1, including 0 and negatives, are left out; the null placeholder keeps
            // list index equal to column.
            if (num < 1) {
                circleListA.add(null);
                continue;
            }
            if (num > 200) {
                num = 200.0f;
            }
            // The value is clamped to 200 and scaled onto the plot height: with baseStarY 45 and
            // baseEndY 340 (range 295), 100 maps to 340 − 147.5 = 192.5.
            float startY = baseEndY - (num / 200.0f * (baseEndY - baseStarY));
            float startX = baseStarX + i * spacX;
            Circle circle = new Circle(startX, startY, dip2px(3));

            circleListA.add(circle);
            paint.setColor(getResources().getColor(R.color.graph_green_light));
            canvas.drawCircle(startX, startY, dip2px(3), paint);
        }
        // j is the index of the previous non-null circle, so lines bridge gaps: circles in columns
        // 0 and 3 with 1–2 empty are joined directly.
        int j = -1;
        for (int i = 0; i < circleListA.size(); i++) {
            if (circleListA.get(i) == null) {
                continue;
            }
            if (j != -1) {
                drawLineBetweenCirCLeDash(canvas, circleListA.get(j).getX(), circleListA.get(j).getY(),
                        circleListA.get(j).getR()
                        , circleListA.get(i).getX(), circleListA.get(i).getY(),
                        circleListA.get(i).getR());
            }
            j = i;
        }
        // The dashed-line helper leaves a DashPathEffect on the shared paint; replacing it with a
        // plain PathEffect makes the second series' circles solid.
        paint.setPathEffect(new PathEffect());
        circleListB.clear();
        /** 第二次 画圆点*/
        //有数值并且在画面内
        for (int i = 0; i < inDex + 1; i++) {
            // The second series (dataSmall) uses the same null, clamp and scale rules, drawn in
            // the darker green with solid connecting lines.
            float num = dataSmall[i];
            if (num < 1) {
                circleListB.add(null);
                continue;
            }
            if (num > 200) {
                num = 200.0f;
            }
            float startY = baseEndY - (num / 200.0f * (baseEndY - baseStarY));

            float startX = baseStarX + i * spacX;
            Circle circle = new Circle(startX, startY, dip2px(3));

            circleListB.add(circle);
            paint.setColor(getResources().getColor(R.color.graph_green));
            canvas.drawCircle(startX, startY, dip2px(3), paint);

        }
        // m plays the same role as j above: it pairs each circle with the previous non-null one.
        int m = -1;
        for (int i = 0; i < circleListB.size(); i++) {
            if (circleListB.get(i) == null) {
                continue;
            }
            if (m != -1) {
                drawLineBetweenCirCLe(canvas, circleListB.get(m).getX(), circleListB.get(m).getY(),
                        circleListB.get(m).getR()
                        , circleListB.get(i).getX(), circleListB.get(i).getY(),
                        circleListB.get(i).getR(), -1);
            }
            m = i;
        }

        // Reset drops the colour, stroke and path effect left over from plotting before the value
        // label is drawn.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setTextSize(dip2px(8));
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);

        if (isTouchA) {
            //画笔的宽度
            paint.setStrokeWidth(dip2px(1));
            // Cleared right away, so the label shows for this draw only; any later redraw without
            // a new tap removes it.
            isTouchA = false;
            // posionA was found among non-null entries, and the list has just been rebuilt from
            // the same data, so the entry at that index is a circle. The label is the value
            // truncated to int, centred above it by one text height.
            Circle startC = circleListA.get(posionA);
            //文字高度
            float textH = paint.descent() - paint.ascent();
            float textW = paint.measureText((int) dataLarge[posionA] + "");
            canvas.drawText((int) dataLarge[posionA] + "", startC.getX() - textW / 2, startC.getY() - textH, paint);
        }
        if (isTouchB) {
            //画笔的宽度
            paint.setStrokeWidth(dip2px(1));
            isTouchB = false;
            // Same one-shot label for the second series; both labels can appear after a single
            // tap.
            Circle startC = circleListB.get(posionB);
            //文字高度
            float textH = paint.descent() - paint.ascent();
            float textW = paint.measureText((int) dataSmall[posionB] + "");
            canvas.drawText((int) dataSmall[posionB] + "", startC.getX() - textW / 2, startC.getY() - textH, paint);
        }
    }

    /**
     * 圆心之间画直线
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1, float r1,
                                       float x2, float y2, float r2, int dashCount) {//获取两点之间的距离 然后画线
        // Builds a new Paint on each call, so the shared paint is not affected.
        Paint paintV = new Paint();
        paintV.setStrokeWidth(dip2px(2));
        paintV.setAntiAlias(true);// 设置画笔的锯齿效果
        paintV.setColor(getResources().getColor(R.color.graph_green));
        float xDiff = x2 - x1;
        float yDiff = y2 - y1;
        double cut = Math.hypot(xDiff, yDiff);
        // The segment is shortened by each radius along its direction so it touches the circle
        // edges: centres (0,0) and (30,40) with r = 9 give cut 50 and a segment from (5.4,7.2) to
        // (24.6,32.8).
        float startX = x1 + (float) (xDiff * r1 / cut);
        float startY = y1 + (float) (yDiff * r1 / cut);
        float stopX = x2 - (float) (xDiff * r2 / cut);
        float stopY = y2 - (float) (yDiff * r2 / cut);
        canvas.drawLine(startX, startY, stopX, stopY, paintV);
    }

    /**
     * 圆心之间画虚线
     */
    private void drawLineBetweenCirCLeDash(Canvas canvas, float x1, float y1, float r1,
                                           float x2, float y2, float r2) {//获取两点之间的距离 然后画线
        float xDiff = x2 - x1;
        float yDiff = y2 - y1;
        double cut = Math.hypot(xDiff, yDiff);
        Path path = new Path();
        // Dashes of 5 px on, 5 px off, starting 1 px into the pattern.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setStrokeWidth(dip2px(2));
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.graph_green_light));
        float startX = x1 + (float) (xDiff * r1 / cut);
        float startY = y1 + (float) (yDiff * r1 / cut);
        float stopX = x2 - (float) (xDiff * r2 / cut);
        float stopY = y2 - (float) (yDiff * r2 / cut);
        path.moveTo(startX, startY);
        path.lineTo(stopX, stopY);
        // The effect is set on the shared paint and stays there after this call.
        paint.setPathEffect(dashPathEffect);
        canvas.drawPath(path, paint);
    }

    /**
     * Centre and radius of a plotted point, kept so lines can be trimmed and taps matched to
     * columns.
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
     * Only ACTION_DOWN selects a column. The view-local X from getX is matched against the circle X
     * positions.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {//getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
        // Only ACTION_DOWN is handled here; the event is then passed on to View.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float ex = event.getX();
                event.getRawY();
                judgePosion(ex);
                break;
        }
        return super.onTouchEvent(event);
    }


    /**
     * A tap selects the column whose centre lies within half a column gap of ex, so for spacX
     * 102.5 a circle at x 280 accepts taps from 228.75 to 331.25. Empty (null) columns cannot be
     * selected.
     */
    private void judgePosion(float ex) {
        if (!circleListA.isEmpty()) {
            for (int i = 0; i < circleListA.size(); i++) {
                Circle circle = circleListA.get(i);
                if (circle == null) {
                    continue;
                }
                if (ex >= circle.getX() - spacX / 2 && ex <= circle.getX() + spacX / 2) {
                    isTouchA = true;
                    posionA = i;
                    // Clearing the list means no further tap is matched until the redraw rebuilds
                    // it.
                    circleListA.clear();
                    invalidate();
                    break;
                }
            }
        }
        // Checked on its own, so one tap can select the same column in both series and show two
        // labels.
        if (!circleListB.isEmpty()) {
            for (int i = 0; i < circleListB.size(); i++) {
                Circle circle = circleListB.get(i);
                if (circle == null) {
                    continue;
                }
                if (ex >= circle.getX() - spacX / 2 && ex <= circle.getX() + spacX / 2) {
                    isTouchB = true;
                    posionB = i;
                    circleListB.clear();
                    invalidate();
                    break;
                }
            }
        }
    }

    /**
     * Stored only; this class never calls onSelect.
     */
    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        public void onSelect(int result);
    }

    /**
     * Converts dp to whole pixels, rounding to nearest: 8 dp at density 2.75 is (int)(22.5) = 22.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
