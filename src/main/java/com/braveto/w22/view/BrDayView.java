/*
 * Draws a one-day chart of one series on a 0–50 scale with 24 hourly columns, labelling every
 * third hour, and reports the value of a tapped column. addValue stores the data, finds the last
 * column to plot and requests a redraw. onDraw runs initXY, which sets the origin and spacing
 * fields, and then drawData, which plots points with those fields and rebuilds the circle list. A
 * tap matched by judgePosion sets a one-shot flag and index; the next drawData draws that value
 * above its point and passes it, truncated to int, to the OnSelectListener if one is set.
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

public class BrDayView extends View {

    /**
     * Shared paint whose settings carry over from onDraw through initXY into drawData.
     */
    private Paint paint;
    private int X_axis;
    private int Y_axis;
    // 边距
    private int margin = 10;
    private String[] Xnum;
    private boolean isTouch = false;
    private int posion = 0;

    /**
     * Defaults to 24 zeros, one per hour, so nothing is plotted before addValue.
     */
    private float[] dataFloatArray = new float[24];
    private OnSelectListener listener;
    /**
     * Rebuilt on each draw: index i is hour column i, null where the value is below 1.
     */
    private ArrayList<Circle> circleList = new ArrayList<>();
    private String[] Ynum;
    /**
     * Last column to plot; stays 0 until addValue sets it.
     */
    private int inDex;


    public BrDayView(Context context) {
        super(context);
        init();
    }

    public BrDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 添加数值
     */
    public void addValue(float[] dataFloatArray) {
        // The array is kept by reference and is expected to have one value per hour column.
        this.dataFloatArray = dataFloatArray;
        circleList.clear();
        isTouch = false;
        // Last index holding a positive value, e.g. values only at hours 2 and 9 give 9; if none
        // is positive, the last index is kept.
        inDex = dataFloatArray.length - 1;
        for (int i = dataFloatArray.length - 1; i >= 0; i--) {
            if (dataFloatArray[i] > 0) {
                inDex = i;
                break;
            }
        }
        postInvalidate();
    }

    /**
     * 初始化画笔
     */
    private void init() {
        paint = new Paint();
        // Xnum[j] labels column j, hours 0 to 23.
        Xnum = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
        // Six grid rows top to bottom at 50, 40, 30, 20, 10, 0; only 50, 30 and 10 are labelled.
        Ynum = new String[]{"50", "", "30", "", "10", ""};
    }

    /**
     * Width is capped at 720 px under AT_MOST; height takes the full offered size; UNSPECIFIED
     * gives 0.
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
        // initXY must come first because drawData and judgePosion read the base coordinates and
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

    private void initXY(Canvas canvas) {
        /** 画X和Y轴*/
        baseStarX = (int) (2.5f * dip2px(margin));
        // Same margins as the other edges: at density 3, left 75 px, top 45 px, right edge minus
        // 30, bottom minus 60.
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
        // Half-transparent copy for grid lines, so the axis paint keeps its full colour.
        Paint paint1 = new Paint();
        paint1.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint1.setAntiAlias(true);// 设置画笔的锯齿效果
        paint1.setAlpha(128);
        paint1.setStyle(Paint.Style.STROKE);

        /** 画X轴的距离, 文字*/
        spacX = (baseEndX - baseStarX) / 23f;
        // 24 columns span 23 gaps: for a 720 px width at density 3, spacX = 615 / 23 ≈ 26.7.
        for (int j = 0; j < 24; j++) {
            canvas.drawLine(baseStarX + spacX * j, baseEndY, baseStarX + spacX * j, baseEndY - 5, paint);
            canvas.drawLine(baseStarX + spacX * j, baseStarY, baseStarX + spacX * j, baseEndY - 5, paint1);
            // Only hours 0, 3, 6 … 21 get text so the narrow columns do not crowd their labels.
            if (j % 3 == 0) {
                float fontHeight = paint.descent() - paint.ascent();
                float stringWidth = paint.measureText(Xnum[j]);
                canvas.drawText(Xnum[j], baseStarX + spacX * j - stringWidth / 2, baseEndY + fontHeight + dip2px(margin) / 2, paint);
            }
        }

        /** 画Y轴的距离, 文字*/
        spacY = (baseEndY - baseStarY) / (6 - 1f);
        // Y轴的线
        for (int k = 0; k < 6; k++) {
            // spacY divides the height into 5 gaps; each row's label is right-aligned left of the
            // axis and centred on the line.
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

        // Positions are recomputed every draw so they follow the current size and data.
        circleList.clear();
        /** 第一次 画圆点*/
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setStrokeWidth(dip2px(2));
        for (int i = 0; i < inDex + 1; i++) {
            float num = dataFloatArray[i];
            // Values below 1 are skipped; the null keeps list index equal to hour.
            if (num < 1) {
                circleList.add(null);
                continue;
            }
            if (num > 50) {
                num = 50.0f;
            }
            // Clamped to 50 and scaled: with baseStarY 45 and baseEndY 345, 20 maps to 345 − 120 =
            // 225.
            float startY = baseEndY - (num / 50.0f * (baseEndY - baseStarY));
            float startX = baseStarX + i * spacX;
            Circle circle = new Circle(startX, startY, dip2px(3));

            circleList.add(circle);
            canvas.drawCircle(startX, startY, dip2px(3), paint);
        }
        // j tracks the previous non-null circle, so a line spans over empty hours.
        int j = -1;
        for (int i = 0; i < circleList.size(); i++) {
            if (circleList.get(i) == null) {
                continue;
            }
            if (j != -1) {
                drawLineBetweenCirCLe(canvas, circleList.get(j).getX(), circleList.get(j).getY(),
                        circleList.get(j).getR()
                        , circleList.get(i).getX(), circleList.get(i).getY(),
                        circleList.get(i).getR());
            }
            j = i;
        }

        // posion comes from a non-null entry, and the list was just rebuilt from the same data, so
        // get(posion) returns a circle.
        if (isTouch) {
            //画笔的宽度
            paint.setStrokeWidth(dip2px(1));
            // Cleared in the same draw, so the label and the callback happen once per tap.
            isTouch = false;
            Circle startC = circleList.get(posion);
            //文字高度
            float textH = paint.descent() - paint.ascent();
            float textW = paint.measureText((int) dataFloatArray[posion] + "");
            canvas.drawText((int) dataFloatArray[posion] + "", startC.getX() - textW / 2, startC.getY() - textH, paint);
            // Fires during onDraw, so any redraw the listener triggers runs after this one.
            if (listener != null) {
                listener.onSelect((int) dataFloatArray[posion]);
            }
        }
    }

    /**
     * 圆心之间画直线
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1, float r1,
                                       float x2, float y2, float r2) {//获取两点之间的距离 然后画线
        // Own Paint per call so the shared paint's state is left as it is.
        Paint paintV = new Paint();
        paintV.setStrokeWidth(dip2px(1));
        paintV.setAntiAlias(true);// 设置画笔的锯齿效果
        paintV.setColor(getResources().getColor(R.color.graph_green));
        float xDiff = x2 - x1;
        float yDiff = y2 - y1;
        double cut = Math.hypot(xDiff, yDiff);
        // Ends are pulled in by each radius along the segment so the line meets the circle edges
        // instead of the centres.
        float startX = x1 + (float) (xDiff * r1 / cut);
        float startY = y1 + (float) (yDiff * r1 / cut);
        float stopX = x2 - (float) (xDiff * r2 / cut);
        float stopY = y2 - (float) (yDiff * r2 / cut);
        canvas.drawLine(startX, startY, stopX, stopY, paintV);
    }

    /**
     * Centre and radius of a plotted point, used for trimming lines and for tap matching.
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
    public boolean onTouchEvent(MotionEvent event) {//getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
        // Only ACTION_DOWN selects a column; the event then goes to View's default handling.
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
     * Matches the tap to a circle within half a column gap either side, e.g. ±13.35 px when spacX
     * is 26.7. Empty hours cannot be selected.
     */
    private void judgePosion(float ex) {
        if (!circleList.isEmpty()) {
            for (int i = 0; i < circleList.size(); i++) {
                Circle circle = circleList.get(i);
                if (circle == null) {
                    continue;
                }
                if (ex >= circle.getX() - spacX / 2 && ex <= circle.getX() + spacX / 2) {
                    isTouch = true;
                    posion = i;
                    // Emptying the list blocks further matches until the redraw refills it.
                    circleList.clear();
                    invalidate();
                    break;
                }
            }
        }
    }


    /**
     * The listener gets the tapped value from drawData; passing null turns the callback off.
     */
    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        public void onSelect(int result);
    }

    /**
     * dp to pixels rounded to nearest, e.g. 10 dp at density 1.5 gives 15.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
