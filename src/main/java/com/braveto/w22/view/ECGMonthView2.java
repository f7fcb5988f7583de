/*
 * Draws a month chart with two rows of daily markers across 31 day columns and shows the value of
 * a tapped marker. addValue swaps in two int arrays and requests a redraw. onDraw runs initXY,
 * which computes the plot bounds and column spacing, then drawData, which uses them to draw a
 * marker for each day valued 1 or more and rebuilds circleListA and circleListB with one entry per
 * day. A tap runs judgePosion against those lists, records the day index and invalidates, and the
 * next drawData prints that value once.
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
 * @des 双线心电图
 */
public class ECGMonthView2 extends View {

    private Paint paint;

    /**
     * Measured width and height in pixels, set in onMeasure and used by initXY to place the right
     * and bottom plot edges.
     */
    private int X_axis;
    private int Y_axis;

    /**
     * Plot rectangle edges in pixels, recomputed by initXY on every draw before drawData reads
     * them.
     */
    private int baseStarY;
    private int baseEndY;
    private int baseStarX;
    private int baseEndX;
    /**
     * Pixel gap between the eight horizontal bands and between day columns; spacX also sets the
     * half-column hit width in judgePosion.
     */
    private float spacY;
    private float spacX;
    /**
     * Margin in dp; dip2px converts it before each use.
     */
    private int margin = 10;
    private String[] Xnum;
    private String[] Ynum;
    /**
     * One-shot flags: judgePosion sets them, and drawData draws the value label and clears them,
     * so a label lasts only one draw.
     */
    private boolean isTouchA = false;
    private boolean isTouchB = false;
    /**
     * Day index of the tapped marker in each row, shared by the data array and the circle list.
     */
    private int posionA = 0;
    private int posionB = 0;
    /**
     * Default arrays of zeros draw no markers until addValue supplies data.
     */
    private int[] dataLarge = new int[31];
    private int[] dataSmall = new int[31];
    /**
     * One entry per day, with null for days without a marker, so a list index equals a day index.
     */
    private ArrayList<Circle> circleListA = new ArrayList<>();
    private ArrayList<Circle> circleListB = new ArrayList<>();
    private int color_gray = Color.parseColor("#bebfc2");
    /**
     * When true, drawData links consecutive markers of each row; it starts false.
     */
    private boolean isLined = false;

    public ECGMonthView2(Context context) {
        super(context);
        init();
    }

    public ECGMonthView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ECGMonthView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Each array must hold at least 31 entries, because drawData reads indices 0 through 30.
     * Resetting the lists and flags drops any old label and hit targets, and postInvalidate allows
     * a call from any thread.
     */
    public void addValue(int[] dataLarge, int[] dataSmall) {
        this.dataLarge = dataLarge;
        this.dataSmall = dataSmall;
        circleListB.clear();
        circleListA.clear();
        isTouchA = false;
        isTouchB = false;
        postInvalidate();
    }

    /**
     * 初始化画笔
     */
    private void init() {
        paint = new Paint();
        // Day labels for the 31 columns; initXY prints every third one.
        Xnum = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
                "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
        // One label per grid row; only indices 0, 4 and 8 are drawn.
        Ynum = new String[]{"   ", "", "   ", "", "   ", "", "  ", "", " "};
    }

    /**
     * 测量比例
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //这里只测量了模式是wrap_content的情况，当模式是fill_parent和确定大小size的情况直接取默认值即可
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // An exact width is kept, a wrap-content bound is capped at 720 px, and an unspecified
        // spec gives 0.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                widthSize = Math.min(720, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                widthSize = 0;
                break;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Exact and at-most heights are both used as given; only an unspecified spec gives 0.
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                break;
            case MeasureSpec.UNSPECIFIED:
                heightSize = 0;
                break;
        }
        X_axis = widthSize;
        Y_axis = heightSize;
        setMeasuredDimension(widthSize, heightSize);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20.0f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // initXY must run first, because drawData uses the bounds and spacX it computes.
        initXY(canvas);
        drawData(canvas);

    }


    public interface OnSelectListener {
        void onSelect(int position);
    }

    private OnSelectListener listener;


    /**
     * 初始化XY 轴
     */
    private void initXY(Canvas canvas) {

        // At density 2 the margin is 20 px, giving left 44, top 30, right width minus 20 and
        // bottom height minus 40.
        baseStarX = (int) (dip2px(margin) * 2.5f) - 6;
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (dip2px(margin) * 1.5);
        baseEndY = Y_axis - dip2px(margin) * 2;

        paint.setColor(Color.rgb(233, 140, 115));
        paint.setStyle(Paint.Style.FILL);
        // The upper half holds the dataLarge row and the lower half holds the dataSmall row, each
        // with its own fill color.
        canvas.drawRect(baseStarX, baseStarY, baseEndX, baseStarY + (baseEndY - baseStarY) / 2f, paint);

        paint.setColor(Color.rgb(164, 221, 104));
        canvas.drawRect(baseStarX, baseStarY + (baseEndY - baseStarY) / 2f, baseEndX, baseEndY, paint);


        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);

        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseEndX, baseStarY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
        canvas.drawLine(baseEndX, baseStarY, baseEndX, baseEndY, paint);

        paint.setStrokeWidth(dip2px(1.0f));
        float textWidth, textHeight;

        textHeight = paint.descent() - paint.ascent();

        Paint mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(128);
        mPaint.setStyle(Paint.Style.STROKE);

        // Thirty gaps put day 1 on the left edge and day 31 on the right; a 600 px wide plot gives
        // spacX 20.
        spacX = (baseEndX - baseStarX) / 30f;
        for (int i = 0; i < 31; i++) {
            // Draws an opaque tick above the bottom axis, then a half-alpha grid line from the top
            // down to the tick.
            canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX + spacX * i, baseEndY - 5, paint);

            canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX * i, baseEndY - 5, mPaint);
            // Labels days 1, 4, 7 and so on up to 31, centred on each column below the axis.
            if (i % 3 == 0) {

                textWidth = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i], baseStarX + i * spacX - textWidth / 2, baseEndY + textHeight + dip2px(margin) / 2, paint);

            }
        }


        spacY = (baseEndY - baseStarY) / 8f;
        for (int i = 0; i < 9; i++) {
            // Lines at rows 0, 4 and 8 mark the top, middle and bottom of the plot.
            if (i == 0 || i == 4 || i == 8) {
                canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX, baseStarY + spacY * i, mPaint);
                textHeight = paint.descent() - paint.ascent();
                textWidth = paint.measureText(Ynum[i]);
                canvas.drawText(Ynum[i], baseStarX - textWidth - dip2px(margin) / 2, baseStarY + i * spacY + (textHeight) / 2, paint);
            }
        }

    }

    /**
     * 画数据点
     */
    private void drawData(Canvas canvas) {
        // Cleared before rebuilding, so each list again holds exactly 31 entries in day order.
        circleListA.clear();
        circleListB.clear();
        float x, y;
        float textWidth, textHeight;
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(dip2px(2.0f));
        for (int i = 0; i < 31; i++) {
            // A value below 1 adds a null placeholder instead of a marker, which keeps later
            // indices aligned with days.
            if (dataLarge[i] < 1) {
                circleListA.add(null);
                continue;
            }
            // Every marker in this row sits three quarters up the plot, so a value only decides
            // whether a marker appears; the number itself shows only in the tap label.
            y = baseEndY - (baseEndY - baseStarY) * 0.75f;
            x = baseStarX + i * spacX;
            // Stores the 3 dp fill radius, where link lines start and stop.
            circleListA.add(new Circle(x, y, dip2px(3.0f)));

            paint.setColor(Color.rgb(124, 174, 204));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dip2px(1.0f));
            // Draws an outer 4 dp ring, then a filled 3 dp dot over it.
            canvas.drawCircle(x, y, dip2px(4.0f), paint);

            paint.setColor(Color.rgb(66, 92, 153));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, dip2px(3.0f), paint);
        }

        // lastIndex tracks the previous non-null marker so links skip empty days; markers on days
        // 0, 1 and 5 give links 0–1 and 1–5.
        int lastIndex = -1;
        if (isLined) {
            for (int i = 0; i < circleListA.size(); i++) {
                if (circleListA.get(i) == null) {
                    continue;
                }
                if (lastIndex != -1) {
                    drawLineBetweenCirCLeDash(canvas, circleListA.get(lastIndex).getX(), circleListA.get(lastIndex).getY(), circleListA.get(lastIndex).getR(),
                            circleListA.get(i).getX(), circleListA.get(i).getY(), circleListA.get(i).getR());

                }
                lastIndex = i;
            }
        }
        // drawLineBetweenCirCLeDash leaves a dash effect on the shared paint, and replacing it
        // here keeps the second row's rings solid.
        paint.setPathEffect(new PathEffect());
        for (int i = 0; i < 31; i++) {
            if (dataSmall[i] < 1) {
                circleListB.add(null);
                continue;
            }
            // The second row sits one quarter up, in the lower band.
            y = baseEndY - (baseEndY - baseStarY) * 0.25f;
            x = baseStarX + i * spacX;
            circleListB.add(new Circle(x, y, dip2px(3.0f)));
            paint.setColor(Color.rgb(124, 174, 204));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dip2px(1.0f));
            canvas.drawCircle(x, y, dip2px(4.0f), paint);

            paint.setColor(Color.rgb(66, 92, 153));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, dip2px(3.0f), paint);


        }

        lastIndex = -1;
        if (isLined) {
            for (int i = 0; i < circleListB.size(); i++) {
                if (circleListB.get(i) == null) {
                    continue;
                }
                if (lastIndex != -1) {
                    // A color of -1 is 0xFFFFFFFF, which is opaque white.
                    drawLineBetweenCirCLe(canvas, circleListB.get(lastIndex).getX(), circleListB.get(lastIndex).getY(), circleListB.get(lastIndex).getR(),
                            circleListB.get(i).getX(), circleListB.get(i).getY(), circleListB.get(i).getR(), -1);

                }
                lastIndex = i;
            }
        }
        // Reset clears the style, width and path effect left over from marker drawing before the
        // label text is set up.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(dip2px(8));
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);

        // judgePosion records only indices of non-null entries, and addValue clears the flag, so
        // the rebuilt entry here is a marker.
        if (isTouchA) {
            paint.setStrokeWidth(dip2px(1.0f));
            isTouchA = false;
            Circle circle = circleListA.get(posionA);

            textHeight = paint.descent() - paint.ascent();
            textWidth = paint.measureText(dataLarge[posionA] + "");
            // Centres the text on the marker, with its baseline one text height above the marker
            // centre.
            canvas.drawText(dataLarge[posionA] + "", circle.getX() - textWidth / 2, circle.getY() - textHeight, paint);

        }

        if (isTouchB) {

            paint.setStrokeWidth(dip2px(1.0f));
            isTouchB = false;
            Circle circle = circleListB.get(posionB);

            textHeight = paint.descent() - paint.ascent();
            textWidth = paint.measureText(dataSmall[posionB] + "");
            canvas.drawText(dataSmall[posionB] + "", circle.getX() - textWidth / 2, circle.getY() - textHeight, paint);
        }


    }

    /**
     * Marker centre and radius, used for link endpoints and for the x-range hit test.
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
     * Shortens the segment by each radius along the unit direction so it runs edge to edge. For
     * centres (0,0) and (30,40) with radius 3, dist is 50, so the line runs from (1.8,2.4) to
     * (28.2,37.6). It uses its own Paint and leaves the shared one alone.
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2, int color) {

        float dx = x2 - x1;
        float dy = y2 - y1;
        double dist = Math.hypot(dx, dy);


        Paint p = new Paint();
        p.setStrokeWidth(dip2px(2.0f));
        p.setAntiAlias(true);
        p.setColor(color);

        canvas.drawLine(x1 + (float) (dx * r1 / dist), y1 + (float) (dy * r1 / dist), x2 - (float) (dx * r2 / dist), y2 - (float) (dy * r2 / dist), p);
    }

    /**
     * Uses the same edge-to-edge endpoints as drawLineBetweenCirCLe, drawn as a gray dashed path
     * of 5 on and 5 off on the shared paint, which keeps the dash effect afterwards.
     */
    private void drawLineBetweenCirCLeDash(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2) {

        float dx = x2 - x1;
        float dy = y2 - y1;
        double dist = Math.hypot(dx, dy);

        Path dashPath = new Path();
        DashPathEffect dashEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);

        paint.setStrokeWidth(dip2px(2.0f));
        paint.setAntiAlias(true);
        paint.setColor(color_gray);

        dashPath.moveTo(x1 + (float) (dx * r1 / dist), y1 + (float) (dy * r1 / dist));
        dashPath.lineTo(x2 - (float) (dx * r2 / dist), y2 - (float) (dy * r2 / dist));

        paint.setPathEffect(dashEffect);
        canvas.drawPath(dashPath, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the initial press is handled, and hit testing uses x alone.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getRawY();
            judgePosion(x);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Because only x is compared, the rows are not told apart by height, so one tap can select the
     * same day in both rows. After a hit the list is cleared, so further taps find nothing until
     * drawData rebuilds it.
     */
    private void judgePosion(float x) {
        if (!circleListA.isEmpty()) {
            for (int i = 0; i < circleListA.size(); i++) {
                Circle circle = circleListA.get(i);
                if (circle == null) {
                    continue;
                }
                // With spacX 20, a marker at x 84 takes taps from 74 to 94.
                if (x >= circle.getX() - spacX / 2 && x <= circle.getX() + spacX / 2) {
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
                Circle circle = circleListB.get(i);
                if (circle == null) {
                    continue;
                }
                if (x >= circle.getX() - spacX / 2 && x <= circle.getX() + spacX / 2) {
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
     * Stores the callback, replacing any earlier one.
     */
    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Converts dp to whole pixels by adding 0.5 and truncating; 1.5 dp at density 2.75 gives 4.125
     * + 0.5, which becomes 4.
     */
    private int dip2px(float f) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (f * scale + 0.5f);
    }
}
