/*
 * Draws a 24-hour chart of two series, dataLarge and dataSmall, as dots on a grid, joins each dot
 * to the previous non-empty dot of its series, and shows a dot's value after a tap. addValue
 * stores the arrays, finds the last hour to plot and asks for a redraw. onMeasure records the view
 * size in X_axis and Y_axis, and onDraw runs initXY before drawData, since the plot bounds and
 * spacing that drawData uses are set in initXY. drawData rebuilds circleListA and circleListB on
 * every pass. judgePosion hit-tests taps against those lists and sets isTouchA/isTouchB and
 * posionA/posionB, which the next drawData reads and then clears.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class HrvDayView extends View {

    /**
     * Callback for a selected hour index; setSelectListener only stores it.
     */
    public interface OnSelectListener {
        public void onSelect(int p);
    }

    private Paint paint;
    private int X_axis;                // 此坐标系的宽度
    private int Y_axis;                // 此坐标系的高度
    /**
     * Pixel bounds of the plot area, recomputed by initXY on every draw from the measured size and
     * margin.
     */
    private int baseStarX;
    private int baseEndX;
    private int baseStarY;
    private int baseEndY;
    /**
     * In dp; every use goes through dip2px.
     */
    private int margin = 10;
    private String[] Xnum;            //X轴上的数值(0~23h)
    private String[] Ynum ;            //Y轴上的数值
    private float spacX;            //X轴间距
    private float spacY;            //Y轴间距

    /**
     * Diamond outline drawn over each plotted dataSmall point.
     */
    private ShapeDrawable marker;
    /**
     * Set by judgePosion and cleared by drawData once the label is drawn, so a selection lasts one
     * redraw.
     */
    private boolean isTouchA = false;
    private boolean isTouchB = false;
    private int posionA = 0;        //点A序号
    private int posionB = 0;        //点B序号

    /**
     * Defaults of 24 zeros mean a draw before addValue adds only a null entry for hour 0 and plots
     * no dot.
     */
    private float[] dataLarge = new float[24];        //第一组数值
    private float[] dataSmall = new float[24];        //第二组数值
    /**
     * One entry per hour from 0 to inDex, with null where the value is below 1, so a list index is
     * always the hour.
     */
    private ArrayList<Circle> circleListA = new ArrayList<>();
    private ArrayList<Circle> circleListB = new ArrayList<>();
    private int color_gray = Color.parseColor("#bebfc2");
    private OnSelectListener listener;
    /**
     * Last hour plotted; both series are drawn for hours 0 through inDex.
     */
    private int inDex;


    public HrvDayView(Context context) {
        super(context);
        init();
    }


    public HrvDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public HrvDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Keeps the passed arrays by reference. dataLarge must have at least inDex+1 entries, because
     * drawData reads it up to that index.
     */
    public void addValue(float[] dataSmall, float[] dataLarge) {

        this.dataLarge = dataLarge;
        this.dataSmall = dataSmall;
        circleListB.clear();
        circleListA.clear();

        // Scans dataSmall from the end for the last positive value; for [5, 0, 7, 0] inDex becomes
        // 2, and if no value is positive it stays at the last index.
        int inDex = dataSmall.length-1;
        for (int i = dataSmall.length-1; i >=0; i--) {
            if (dataSmall[i]>0){
                inDex = i;
                break;
            }
        }
        this.inDex = inDex;
        // postInvalidate can be called from a thread other than the UI thread.
        postInvalidate();
    }

    private void init() {
        // 创建画笔
        paint = new Paint();
        Xnum = new String[]{"0", "1", "2", "3", "4", "5", "6", "7",
                "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
                "19", "20", "21", "22", "23"};
        // Nine labels for the nine grid rows from the top; only the bottom row, on the X axis,
        // shows "0".
        Ynum = new String[] {"", "", "", "", "", "", "", "", "0" };

        // Diamond in an 8x8 box through top, left, bottom and right midpoints; PathShape scales it
        // to the bounds set in drawData.
        Path mark_path = new Path();
        mark_path.moveTo(4, 0);
        mark_path.lineTo(0, 4);
        mark_path.lineTo(4, 8);
        mark_path.lineTo(8, 4);
        mark_path.close();
        ShapeDrawable mark = new ShapeDrawable(new PathShape(mark_path, 8, 8));
        Paint markPaint = mark.getPaint();
        markPaint.setColor(Color.WHITE);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(dip2px(1));
        this.marker = mark;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY keeps the given width, AT_MOST caps it at 720 px (AT_MOST 1080 gives 720), and
        // UNSPECIFIED gives 0.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
        } else if (widthMode == MeasureSpec.AT_MOST) {
            int maxWidth = 720;
            widthSize = (maxWidth > widthSize) ? widthSize : maxWidth;
        } else {
            widthSize = 0;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Height falls back to 250 px only when unspecified; AT_MOST uses the full offered height.
        if (heightMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.AT_MOST) {
            heightSize = 250;
        }
        // initXY lays out against these, so both stay 0 until the first measure.
        X_axis = widthSize;
        Y_axis = heightSize;
        setMeasuredDimension(widthSize, heightSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // initXY must run first: it sets baseStar/End and spacX, which drawData uses for every
        // point.
        initXY(canvas);
        drawData(canvas);
    }


    /**
     * 画坐标系数据
     *
     * @param canvas
     */
    private void initXY(Canvas canvas) {
        // With density 2 the margin is 20 px: baseStarX 50, baseStarY 30, baseEndX X_axis-20,
        // baseEndY Y_axis-40, leaving room for labels on the left and below.
        baseStarX = (int) (dip2px(margin) * 2.5f);
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (dip2px(margin) * 1.5);
        baseEndY = Y_axis - dip2px(margin) * 2;
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);
        // 画X轴
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        // 画Y轴
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
        paint.setStrokeWidth(dip2px(1));

        // A separate half-transparent paint for grid lines, so the axes keep full alpha.
        Paint gried = new Paint();
        gried.setColor(getResources().getColor(R.color.wgn_link_pressed));
        gried.setAntiAlias(true);
        gried.setAlpha(128);
        gried.setStyle(Paint.Style.STROKE);

        /**
         * X轴刻度
         */
        spacX = (baseEndX - baseStarX) / 23f;
        // spacX is the width over 23 steps, so hour 0 sits on the Y axis and hour 23 on baseEndX.
        // Each hour gets a 5 px tick and a full-height grid line, and only hours 0, 3, …, 21 get a
        // centred label.
        for (int i = 0; i < 24; i++) {
            canvas.drawLine(baseStarX + i * spacX, baseEndY, baseStarX + i * spacX, baseEndY - 5,paint);
            canvas.drawLine(baseStarX + i * spacX,baseStarY,baseStarX+ i*spacX, baseEndY- 5,gried);
            if(i%3==0){//每三个选一个刻度
                float hight = this.paint.descent() - this.paint.ascent();
                float width = this.paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i], baseStarX + i * spacX - width / 2,
                        baseEndY + hight + dip2px(margin) / 2, paint);
            }
        }
        /***
         * Y轴刻度
         */
        spacY = (baseEndY - baseStarY) / 8f;
        // Nine lines spacY apart split the height into eight rows; labels end half a margin left
        // of the axis and are shifted down half a text height.
        for (int i = 0; i < 9; i++) {
            canvas.drawLine(baseStarX, baseStarY + i * spacY, baseEndX,
                    baseStarY + i * spacY, gried);
            float hight = this.paint.descent() - this.paint.ascent();
            float width = this.paint.measureText(Ynum[i]);
            canvas.drawText(Ynum[i], baseStarX - width - dip2px(margin) / 2,
                    baseStarY + i * spacY + hight / 2, paint);
            Log.e("info","i%2------"+Ynum[i]);

            // At rows 2, 4 and 6 a filled circle of radius 20 px, each in its own ARGB colour, is
            // drawn left of the axis.
            Paint paint = new Paint();
            if(i==2){
                paint.setARGB(0xff, 0x18, 0x60, 0x3a);
                paint.setAntiAlias(true);
                canvas.drawCircle(baseStarX - width - dip2px(margin),baseStarY + i * spacY + hight / 4,20,paint);
            }
            if(i==4){
                paint.setARGB(0xff, 0xbb, 0xb0, 0x0c);
                paint.setAntiAlias(true);
                canvas.drawCircle(baseStarX - width - dip2px(margin),baseStarY + i * spacY + hight / 4,20,paint);
            }
            if(i==6){
                paint.setARGB(0xff, 0xff, 0x00, 0x0a);
                paint.setAntiAlias(true);
                canvas.drawCircle(baseStarX - width - dip2px(margin),baseStarY + i * spacY + hight / 4,20,paint);
                paint.reset();
            }
        }
    }

    /**
     * 画数据及线
     *
     * @param canvas
     */
    private void drawData(Canvas canvas) {
        // Cleared so the lists hold only this frame's points, which judgePosion will hit-test.
        circleListA.clear();
        circleListB.clear();
        //第一组数据
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(2));

        // Values below 1 become null; values above 100 are clamped. 0..100 maps linearly from
        // baseEndY up to baseStarY, so with a 200 px plot a value of 50 lands 100 px above the X
        // axis.
        for (int i = 0; i < inDex+1; i++) {
            float valueA = dataLarge[i];
            if(valueA<1){
                circleListA.add(null);
            }else{
                if (valueA > 100) {
                    valueA = 100;
                }
                float y = baseEndY - valueA / 100 * (baseEndY - baseStarY);
                float x = baseStarX +i* spacX;
                circleListA.add(new Circle(x, y, dip2px(3)));
                paint.setColor(getResources().getColor(R.color.graph_green_light));
                canvas.drawCircle(x, y, dip2px(3), paint);// 画点
            }
        }

        // circlePo holds the last non-null index, so a line spans gaps: with dots at hours 1 and 4
        // only, one line joins 1 to 4.
        int circlePo = -1;
        for (int i = 0; i < circleListA.size(); i++) {
            Circle circle = circleListA.get(i);
            if (null != circle) {
                if (circlePo != -1) {
                    Circle lastCircle = circleListA.get(circlePo);
                    drawLineBetweenCirCLe(canvas, lastCircle.getX(), lastCircle.getY(), lastCircle.getR(),
                            circle.getX(), circle.getY(), circle.getR(), getResources().getColor(R.color.graph_green_light));
                }
                circlePo = i;
            }
        }

        paint.setPathEffect(new PathEffect());
        // 第二组数据
        for (int i = 0; i < inDex+1; i++) {
            float valueB = dataSmall[i];
            if(valueB<1){
                circleListB.add(null);
            }else{
                if (valueB > 100) {
                    valueB = 100;
                }
                float y = baseEndY - valueB / 100 * (baseEndY - baseStarY);
                float x = baseStarX + i * spacX;
                circleListB.add(new Circle(x, y, dip2px(3)));
                paint.setColor(getResources().getColor(R.color.graph_green));
                canvas.drawCircle(x, y, dip2px(3), paint);// 画点
                // A 16 px box centred on the point, in raw pixels, not dp.
                marker.setBounds((int) x - 8, (int) y - 8, (int) x + 8,
                        (int) y + 8);
                marker.draw(canvas);
            }
        }
        int po = -1;
        for (int i = 0; i < circleListB.size(); i++) {
            Circle circle = circleListB.get(i);
            if (null != circle) {
                if (po != -1) {
                    Circle lastCircle = circleListB.get(po);
                    drawLineBetweenCirCLe(canvas, lastCircle.getX(), lastCircle.getY(), lastCircle.getR(),
                            circle.getX(), circle.getY(), circle.getR(),getResources().getColor(R.color.graph_green));
                }
                po = i;
            }
        }
        // Reset clears the stroke setup from plotting before the paint is set up for label text.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setTextSize(dip2px(8));
         /**
         * 把选择点的刻度写到图上
         */
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);
        // Drops the selection when the tapped hour has no point in this frame's list, so the get
        // below finds a Circle.
        if (isTouchA && (posionA >= circleListA.size() || circleListA.get(posionA) == null)) {
            isTouchA = false;
        }
        // The label is the value truncated to an int, centred on the dot one text height above it.
        if (isTouchA) {
            paint.setStrokeWidth(dip2px(1));
            isTouchA = false;
            Circle circle = circleListA.get(posionA);
            float hight = this.paint.descent() - this.paint.ascent();
            float width = this.paint.measureText("" + (int) dataLarge[posionA]);
            canvas.drawText("" + (int) dataLarge[posionA], circle.getX() - width
                    / 2, circle.getY() - hight, paint);// (x,y)
        }
        if (isTouchB && (posionB >= circleListB.size() || circleListB.get(posionB) == null)) {
            isTouchB = false;
        }
        if (isTouchB) {
            paint.setStrokeWidth(dip2px(1));
            isTouchB = false;
            Circle circle = circleListB.get(posionB);
            float hight = this.paint.descent() - this.paint.ascent();
            float width = this.paint.measureText("" + (int) dataSmall[posionB]);
            canvas.drawText("" + (int) dataSmall[posionB], circle.getX() - width
                    / 2, circle.getY() - hight, paint);// (x,y)
        }
    }

    /**
     * 用一条直线把两个圆连接起来
     *
     * @param canvas
     * @param x1     始,长宽一样,计算x,y起始点
     * @param y1
     * @param r1
     * @param x2     末,长宽一样,计算x,y终止点
     * @param y2
     * @param r2
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1,
                                       float r1, float x2, float y2, float r2,int color) {
        // Moves both ends inward by each radius along the segment, so the line meets the circle
        // edges. Example: (0,0) to (30,40) with r 3: length 50, start (1.8,2.4), end (28.2,37.6).
        Paint paint = new Paint();
        paint.setStrokeWidth(dip2px(2));
        paint.setAntiAlias(true);
        paint.setColor(color);
        float width = x2 - x1;
        float height = y2 - y1;
        float linex1 = 0;
        float liney1 = 0;
        float linex2 = 0;
        float liney2 = 0;
        double chan = Math.hypot(width, height);
        linex1 = x1 + (float) (width * r1 / chan);
        liney1 = y1 + (float) (r1 * height / chan);
        linex2 = x2 - (float) (width * r2 / chan);
        liney2 = y2 - (float) (height * r2 / chan);
        canvas.drawLine(linex1, liney1, linex2, liney2, paint);
    }

    /**
     * 用一条虚线把两个圆连接起来
     *
     * @param canvas
     * @param x1     始,长宽一样,计算x,y起始点
     * @param y1
     * @param r1
     * @param x2     末,长宽一样,计算x,y终止点
     * @param y2
     * @param r2
     */
    private void drawLineBetweenCirCLeDash(Canvas canvas, float x1, float y1,
                                           float r1, float x2, float y2, float r2) {
        // Same endpoint shortening as the solid version, then a 5-on/5-off dash in color_gray
        // drawn with the shared paint. The dash effect stays set on that paint afterwards.
        float width = x2 - x1;
        float height = y2 - y1;
        float linex1 = 0;
        float liney1 = 0;
        float linex2 = 0;
        float liney2 = 0;
        double chan = Math.hypot(width, height);
        linex1 = x1 + (float) (width * r1 / chan);
        liney1 = y1 + (float) (r1 * height / chan);
        linex2 = x2 - (float) (width * r2 / chan);
        liney2 = y2 - (float) (height * r2 / chan);
        Path path = new Path();
        DashPathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 },
                1);
        paint.setStrokeWidth(dip2px(2));
        paint.setAntiAlias(true);
        paint.setColor(color_gray);
        path.moveTo(linex1, liney1);
        path.lineTo(linex2, liney2);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is hit-tested, using the x in view coordinates; the return value is the
        // superclass result.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float rawX = event.getX();
                float rawY = event.getRawY();
                judgePosion(rawX);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * For each series, the first non-null point whose x is within half a spacX selects that hour;
     * with spacX 30 and a dot at x 80, taps from 65 to 95 match. The series are tested separately,
     * so one tap can select both.
     */
    private void judgePosion(float rawX) {
        if (!circleListA.isEmpty()) {
            for (int i = 0; i < circleListA.size(); i++) {
                Circle a = circleListA.get(i);
                if (null != a) {
                    if (rawX >= (a.getX() - spacX / 2)
                            && rawX <= (a.getX() + spacX / 2)) {
                        isTouchA = true;
                        posionA = i;
                        // Cleared after a hit; drawData refills it during the redraw invalidate
                        // requests.
                        circleListA.clear();
                        invalidate();
                        break;
                    }
                }
            }
        }
        if (!circleListB.isEmpty()) {
            for (int i = 0; i < circleListB.size(); i++) {
                Circle b = circleListB.get(i);
                if (null != b) {
                    if (rawX >= (b.getX() - spacX / 2)
                            && rawX <= (b.getX() + spacX / 2)) {
                        isTouchB = true;
                        posionB = i;
                        circleListB.clear();
                        invalidate();
                        break;
                    }
                }
            }
        }

    }
    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Centre and radius of one plotted dot; all fields are set only in the constructor.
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
     * 把dip转换成像素pix
     *
     * @param dpValue
     * @return
     */
    private int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds to nearest: density 2.75 and 10 dp give 27.5 + 0.5 =
        // 28 px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
