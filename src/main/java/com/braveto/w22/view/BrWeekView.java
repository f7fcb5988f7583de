/*
 * Draws a week line chart of seven values, Sunday first, scaled from 0 to 50, and reports the
 * value of the day the user taps. addValue stores the data and requests a redraw. On each draw,
 * initXY lays out the axes, weekday labels and grid, and sets the column width. drawData then
 * plots a dot per positive day, joins the dots, and rebuilds circleList. judgePosion reads
 * circleList to map a tap's x to a day, and the redraw it triggers shows that day's value and
 * calls the listener.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

/**
 * 周数据折线图
 */
public class BrWeekView extends View {

    private Paint paint;
    private String[] Ynum;
    /**
     * Weekday names from string resources. Index 0 is Sunday, so data index 0 must also be Sunday.
     */
    private String[] Week;
    private int baseStarX;//X轴的起点x坐标
    private int baseStarY;//Y轴的起点y坐标
    private int baseEndX;//X轴的终点坐标
    private int baseEndY;//Y轴的终点坐标


    private int Y_axis; //视图高度
    private int X_axis;//视图宽度
    private float spacX;// 每格的宽度
    private float spacY;// 每格的高度
    private int margin = 10;// 边距（dp）
    private boolean isTouch = false; // 是否点击图标
    private int posion = 0;   // 点击位置
    /**
     * Starts as seven zeros, so a chart drawn before addValue is empty. addValue keeps the
     * caller's array itself, not a copy.
     */
    private float[] dataFloatArray=new float[7];//数据数组
    /**
     * Index of the last column drawn; days after the last positive value are left out.
     */
    private int inDex;

    public BrWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BrWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrWeekView(Context context) {
        super(context);
        init();
    }


    // 接受数据的ArrayList，save for position
    private ArrayList<Circle> circleList = new ArrayList<Circle>();

    //填充数据
    public void addValue(float[] floatValue) {

        // Stored by reference, so later edits by the caller show on the next draw.
        dataFloatArray=floatValue;
        circleList.clear();
        isTouch=false;

        // Takes the last index with a positive value. {2, 0, 4, 0, 0, 0, 0} gives 2; all zeros
        // gives length - 1; an empty array gives -1, so nothing is plotted.
        inDex=floatValue.length-1;
        for (int i=floatValue.length-1; i>=0; i--){
            if (floatValue[i]>0){
                inDex=i;
                break;
            }
        }

        // postInvalidate lets addValue be called from a non-UI thread.
        postInvalidate();
    }

    private void init() {
        paint = new Paint();
        Ynum = new String[]{"50", "", "30", "", "10", ""};
        // Resources are read once at construction, so the names follow the locale in effect then.
        Week = new String[]{getResources().getString(R.string.text_myreport_sunday), getResources().getString(R.string.text_myreport_monday), getResources().getString(R.string.text_myreport_tuesday),
                getResources().getString(R.string.text_myreport_wendesday), getResources().getString(R.string.text_myreport_thursday), getResources().getString(R.string.text_myreport_friday),
                getResources().getString(R.string.text_myreport_saturday)};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width cap in pixels, applied only when the parent gives an upper bound.
        int xpectedWidth = 720;
        int widthSize = 0;
        //父容器传过来的widthMeasureSpec分为两部分：一部分是mode值一部分是size值
        //其中用MeasureSpec.getMode(widthMeasureSpec)获取mode值
        //用MeasureSpec.getSize(widthMeasureSpec)获取size值
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        // Under UNSPECIFIED the width stays 0.
        switch (widthSpecMode) {
            case MeasureSpec.EXACTLY:
                widthSize = widthSpecSize;
                break;
            case MeasureSpec.AT_MOST:
                widthSize = Math.min(xpectedWidth, widthSpecSize);
                break;
        }

        int heightSize = 0;
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Height takes the full offered size for EXACTLY and AT_MOST, and 0 under UNSPECIFIED.
        switch (heightSpecMode) {
            case MeasureSpec.EXACTLY:
                heightSize = heightSpecSize;
                break;
            case MeasureSpec.AT_MOST:
                heightSize = heightSpecSize;
                break;
        }


        // Kept for initXY, which derives the plot bounds on every draw.
        X_axis = widthSize;
        Y_axis = heightSize;
        setMeasuredDimension(X_axis, Y_axis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // initXY overwrites the colour and text size, so only anti-aliasing and the stroke style
        // last.
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);//设置字体大小为20像素
        paint.setAntiAlias(true);//设置笔触抗锯齿功能为打开状态
        paint.setStyle(Style.STROKE);//设置画笔的样式为描边

        initXY(canvas);
        drawData(canvas);
    }


    /**
     * 初始化XY坐标轴，包括刻度、网格线和刻度文字
     */
    private void initXY(Canvas canvas) {

        // Left margin 25dp for the Y labels, bottom margin 20dp for the day names. At density 2 in
        // a 700×300 view, the plot spans x 50..680 and y 30..260.
        baseStarX = (int) (dip2px(margin) * 2.5f);
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (dip2px(margin) * 1.5);
        baseEndY = Y_axis - dip2px(margin) * 2;

        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));// 设置画笔宽度
        paint.setTextSize(dip2px(8f));// 设置文字大小

        paint.setTypeface(MyApplication.sRegular);// 设置字体类型


        //画X轴线
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);

        //画y轴线
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);

        // A 1dp stroke for the tick marks below.
        paint.setStrokeWidth(dip2px(1f));// 设置画笔宽度

        //画跟坐标轴平行的格子线
        //画格子线
        Paint paintChild = new Paint();
        paintChild.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paintChild.setAntiAlias(true);
        paintChild.setAlpha(128);
        paintChild.setStyle(Style.STROKE);
        // Six gaps fit seven columns, Sunday on the Y axis and Saturday at the right edge. At
        // 630px wide each column is 105px.
        spacX = (baseEndX - baseStarX) / 6f;
        for (int i = 0; i < 7; i++) {
            canvas.drawLine(baseStarX + spacX * i,baseEndY,baseStarX + spacX*i,baseEndY-5,paint);
            // A half-transparent vertical grid line from the top of the plot down to the tick.
            canvas.drawLine(baseStarX + spacX * i,baseStarY,baseStarX + spacX*i,baseEndY-5,paintChild);

            // 获取文字的高度
            float textHeight = paint.descent() - paint.ascent();
            // Every day is labelled, each name centred under its column.
            float textWidth = paint.measureText(Week[i]);

            // 绘制坐标轴刻度上字符
            canvas.drawText(Week[i], (baseStarX + i * spacX) - textWidth / 2, baseEndY + dip2px(margin) / 2 + textHeight, paint);

        }
        // Five gaps make six horizontal lines, one per Ynum entry. Each label is centred
        // vertically on its line.
        spacY = (baseEndY - baseStarY) / 5f;
        for (int i = 0; i < 6; i++) {
            canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX, baseStarY + spacY * i, paintChild);
            float textHeight = paint.descent() - paint.ascent();
            float textWidth = paint.measureText(Ynum[i]);

            // 绘制Y上坐标刻度上字符
            canvas.drawText(Ynum[i], baseStarX - textWidth - dip2px(margin) / 2, baseStarY + i * spacY + textHeight / 2, paint);

        }
    }

    /**
     * 画data线
     *
     * @param canvas 画布
     */
    private void drawData(Canvas canvas) {

        // Rebuilt on every draw, so positions follow the current data and size.
        circleList.clear();
        paint.setStyle(Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));

        paint.setStrokeWidth(dip2px(2f));


        for (int i = 0; i < inDex + 1; i++) {
            float pivo = dataFloatArray[i];

            // Values below 1 store null, keeping list indexes equal to day indexes for judgePosion
            // and the tap label.
            if (pivo<1){
                circleList.add(null);
                continue;
            }
            // Values above 50 are pinned to the top line.
            if (pivo > 50) {
                pivo = 50;
            }
            // Maps 0..50 to bottom..top. With the bounds above, 40 gives y = 260 − 0.8 × 230 = 76.
            float y = baseEndY - (pivo / 50) * (baseEndY - baseStarY);
            float x = baseStarX + (i * spacX);
            // Dots here have a 3dp radius and a 2dp stroke, larger than the month chart's.
            circleList.add(new Circle(x, y, dip2px(3f)));
            canvas.drawCircle(x, y, dip2px(3f), paint);
        }

        // j is the previous non-null dot, or -1 before the first one. Nulls are skipped, so the
        // line spans empty days.
        int j =-1;
        //根据圆圈的数组来画
        for (int i = 0; i < circleList.size(); i++) {
            Circle circle = circleList.get(i);

            if(circle==null){
                continue;
            }

            if (j !=-1) {
                // Joins each dot to the previous plotted one, even across skipped days.
                drawLineBetweenCirCLe(canvas,
                        circleList.get(j).getX(), circleList.get(j).getY(),
                        circleList.get(j).getR(),
                        circleList.get(i).getX(), circleList.get(i).getY(),
                        circleList.get(i).getR());
            }
            j = i;
        }


        //绘制选中点的数值
        if (isTouch) {
            // isTouch is reset here, so the label appears only on the draw that follows a tap.
            // posion always points at a non-null entry.
            paint.setStrokeWidth(dip2px(1f));
            isTouch = false;
            Circle c = circleList.get(posion);
            float textHeight = paint.descent() - paint.ascent();
            float textWidth = paint.measureText("" + (int) dataFloatArray[posion]);
            canvas.drawText("" + (int) dataFloatArray[posion], c.getX() - textWidth / 2, c.getY() - textHeight, paint);
            if (listener != null) {
                // Called from onDraw with the value truncated to an int.
                listener.onSelect((int) dataFloatArray[posion]);
            }
        }


    }


    /**
     * 沿两圆圆心连线，从第一个圆的边缘画到第二个圆的边缘
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2) {
        // A local Paint, so the shared paint's settings stay unchanged.
        Paint paint = new Paint();
        paint.setStrokeWidth(dip2px(1f));
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.graph_green));
        float cha_Y = y2 - y1;
        float cha_X = x2 - x1;

        // 在画的时候 需判断两圆的圆心 避免线画歪了
        double distance = Math.hypot((double) cha_X, (double) cha_Y);

        // Radius times the unit vector between the centres trims each end to the circle's edge.
        // For (0,0) to (105,0) with r = 6, the line runs from (6,0) to (99,0).
        float xspac1 = (float) (r1 * cha_X / distance);
        float xspac2 = (float) (r2 * cha_X / distance);
        float yspac1 = (float) (r1 * cha_Y / distance);
        float yspac2 = (float) (r2 * cha_Y / distance);

        canvas.drawLine(x1 + xspac1, y1 + yspac1,
                x2 - xspac2, y2 - yspac2, paint);


    }


    // 内部类，圆的数据结构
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
        int action = event.getAction();
        switch (action) {
            // Only the down event is used; just its x matters.
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                event.getY();
                judgePosion(x);
                break;
        }
        // Hit testing happens before the default handling.
        return super.onTouchEvent(event);
    }

    private void judgePosion(float x) {
        // Empty before the first draw and right after a tap, until the redraw.
        if (circleList.isEmpty()) {
            return;
        }
        for (int i = 0; i < circleList.size(); i++) {
            Circle circle = circleList.get(i);
            if(circle==null){
                continue;
            }
            // Each plotted day owns a band half a column wide on each side; the first match is
            // taken.
            if ((x >= circle.getX() - spacX / 2) && (x <= circle.getX() + spacX / 2)) {
                isTouch = true;
                posion = i;
                // Clearing ignores repeated taps until drawData rebuilds the list, which happens
                // before posion is read.
                circleList.clear();
                invalidate();
                // 防止点击一下进入全部循环的情况
                break;
            }
        }
    }

    private OnSelectListener listener;

    /**
     * Receives the tapped day's value.
     */
    public interface OnSelectListener {
        public void onSelect(int value);
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * dp to pixels, rounded to nearest. At density 3, 3dp gives 9.
     */
    private int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;

        return (int) (dipValue * scale + 0.5f);
    }

}
