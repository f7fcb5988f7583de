/*
 * Plots two series of up to 24 points against 24 labelled columns, on a framed grid with nine
 * horizontal lines and three coloured markers on the left. addValue swaps in both arrays and finds
 * the last column to draw. onDraw first runs initXY, which sets the margins and column spacing,
 * and then drawData, which places points from those values, so the two must run in that order.
 * Values from 1 to 100 are scaled to the plot height, values below 1 leave a gap, and each drawn
 * point is joined to the previous drawn point of the same series. A touch-down selects the column
 * under the finger, and the next draw prints that point's value once.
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

public class EcgPdfDrawView extends View {

    private int X_axis;
    private int Y_axis;
    private String[] Xnum;
    private String[] Ynum;
    private int margin = 10; //dp
    private int baseStarX;
    private int baseEndX;
    private int baseStarY;
    private int baseEndY;
    private float spacX;
    private float spacY;
    private int inDex;// 最后有采样点的索引
    private Paint paint;
    /**
     * One-shot flags: judgePosion sets them and stores the hit column in posionA/posionB, and
     * drawData clears each one after drawing its value label.
     */
    private boolean isTouchA = false;
    private boolean isTouchB = false;
    private int posionA = 0;
    private int posionB = 0;
    /**
     * Both start as 24 zeros until addValue replaces them; drawData reads indices 0..inDex of
     * both.
     */
    private float[] dataLarge = new float[24];
    private float[] dataSmall = new float[24];
    /**
     * Rebuilt on every draw with one entry per column up to inDex, null where the value is below
     * 1, so list index equals column index; judgePosion hit-tests against these lists.
     */
    private ArrayList<Circle> circleListA = new ArrayList<Circle>();
    private ArrayList<Circle> circleListB = new ArrayList<Circle>();
    private int color_gray = Color.parseColor("#bebfc2");
    private OnSelectListener listener;
    /**
     * A white 1 dp diamond outline, stamped over each point of the dataSmall series.
     */
    private ShapeDrawable ms;

    public EcgPdfDrawView(Context context) {
        super(context);
        init();
    }

    public EcgPdfDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EcgPdfDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    /**
     * tx becomes dataSmall and ty becomes dataLarge. inDex is the last index whose tx value is
     * positive, so trailing non-positive tx values are not drawn in either series: tx = {40, 55,
     * 0, 0} gives 1, and with no positive value it stays tx.length - 1. ty therefore needs at
     * least inDex + 1 entries. Pending touch selections are dropped, and postInvalidate allows the
     * call from a non-UI thread.
     */
    public synchronized void addValue(float[] tx, float[] ty) {

        dataLarge = ty;
        dataSmall = tx;

        circleListB.clear();
        circleListA.clear();
        isTouchA = false;
        isTouchB = false;

        inDex = tx.length - 1;
        for (int i = tx.length - 1; i >= 0; i--) {
            if (tx[i] > 0) {
                inDex = i;
                break;
            }
        }

        this.postInvalidate();
    }

    private void init() {
        paint = new Paint();
        Xnum = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
                "20", "21", "22", "23"};
        // Nine labels for the nine horizontal lines, top to bottom; only the bottom line, index 8,
        // shows text.
        Ynum = new String[]{"", "", "", "", "", "", "", "", "0"};

        // Outlines a diamond in an 8×8 box. PathShape scales it to the bounds that drawData sets,
        // 16×16 px around each point.
        Path mpath = new Path();
        mpath.moveTo(4, 0);
        mpath.lineTo(0, 4);
        mpath.lineTo(4, 8);
        mpath.lineTo(8, 4);
        mpath.close();
        ms = new ShapeDrawable(new PathShape(mpath, 8, 8));
        Paint paint = ms.getPaint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(1));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = 0;
        int mHeight = 0;

        // 获取宽度
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthSpecMode == MeasureSpec.EXACTLY) {// match_parent , accurate
            mWidth = widthSpecSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {// wrap_content
            mWidth = Math.min(720, widthSpecSize);
        }

        // 获取高度
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both EXACTLY and AT_MOST take the full offered height; only UNSPECIFIED falls back to
        // 250 px.
        if (heightSpecMode == MeasureSpec.EXACTLY || heightSpecMode == MeasureSpec.AT_MOST) {
            mHeight = heightSpecSize;
        } else {
            mHeight = 250;
        }

        X_axis = mWidth;
        Y_axis = mHeight;

        setMeasuredDimension(mWidth, mHeight);

    }

    ;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        // 抗锯齿
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        initXY(canvas);

        synchronized (this) {
            drawData(canvas);
        }
    }

    /**
     * 初始化坐标轴X Y
     */
    private void initXY(Canvas canvas) {
        // Frame margins are 2.5, 1, 1.5 and 2 times margin dp on the left, right, top and bottom.
        // At density 2 margin is 20 px, so a 600×300 view gives x 50..580 and y 30..260.
        baseStarX = (int) (dip2px(margin) * 2.5);
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (dip2px(margin) * 1.5);
        baseEndY = Y_axis - dip2px(margin) * 2;

        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);

        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);

        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);

        paint.setStrokeWidth(dip2px(1));
        Paint xLinePaint = new Paint();
        xLinePaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        xLinePaint.setAntiAlias(true);
        xLinePaint.setAlpha(128);
        xLinePaint.setStyle(Paint.Style.STROKE);

        // Dividing by 23 puts column 0 on the left axis and column 23 on the right edge; in the
        // example above spacX = 530 / 23 ≈ 23.04 px.
        spacX = ((float) (baseEndX - baseStarX)) / 23;
        for (int i = 0; i < 24; i++)// X轴文字
        {
            canvas.drawLine(baseStarX + i * spacX, baseEndY, baseStarX + i
                            * spacX, baseEndY - 5, paint);
            canvas.drawLine(baseStarX + i * spacX, baseStarY, baseStarX + i
                    * spacX, baseEndY - 5, xLinePaint);

            // 刻度
            if (i % 3 == 0) {
                // Labels go on columns 0, 3, 6 … 21, centred under the tick and one font height
                // plus half a margin below the axis.
                float fontHeight = paint.descent() - paint.ascent();
                float fontWidth = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i],
                        baseStarX + i * spacX - fontWidth / 2, baseEndY
                                + fontHeight + dip2px(margin) / 2, paint);
            }
        }

        // Eight equal bands give nine lines; for y 30..260 each band is 28.75 px.
        spacY = ((float) (baseEndY - baseStarY)) / 8;
        for (int i = 0; i < 9; i++)// Y轴文字
        {
            canvas.drawLine(baseStarX, baseStarY + i * spacY, baseEndX,
                    baseStarY + i * spacY, xLinePaint);

            float fontHeight = paint.descent() - paint.ascent();
            float fontWidth = paint.measureText(Ynum[i]);
            canvas.drawText(Ynum[i], baseStarX - fontWidth
                            - dip2px(margin) / 2, baseStarY + i * spacY + fontHeight / 2,
                    paint);

            Log.e("info", "i%2------" + Ynum[i]);

            Paint circlePaint = new Paint();
            if (i == 2) {
                circlePaint.setARGB(255, 24, 96, 58);
                circlePaint.setAntiAlias(true);
                canvas.drawCircle(baseStarX - fontWidth - dip2px(margin),
                        baseStarY + i * spacY + fontHeight / 4, 20, circlePaint);
            }

            if (i == 4) {
                circlePaint.setARGB(255, 187, 176, 12);
                circlePaint.setAntiAlias(true);
                canvas.drawCircle(baseStarX - fontWidth - dip2px(margin),
                        baseStarY + i * spacY + fontHeight / 4, 20, circlePaint);
            }

            if (i == 6) {
                circlePaint.setARGB(255, 255, 0, 10);
                circlePaint.setAntiAlias(true);
                canvas.drawCircle(baseStarX - fontWidth - dip2px(margin),
                        baseStarY + i * spacY + fontHeight / 4, 20, circlePaint);
                circlePaint.reset();
            }
        }

    }

    private void drawData(Canvas canvas) {

        circleListA.clear();
        circleListB.clear();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(2));

        Circle cc1 = null;

        for (int i = 0; i < inDex + 1; i++) {

            float xy = dataLarge[i];
            // Values below 1 count as missing and add a null, which keeps the list aligned with
            // the columns. Values above 100 are clamped and then mapped linearly: with y 30..260,
            // 50 lands at 260 - 0.5 · 230 = 145, and 150 lands at the top, 30.
            if (!(xy < 1)) {
                if (xy > 100)
                    xy = 100;
                float y = baseEndY - ((xy / 100) * (baseEndY - baseStarY));
                // Same x formula as the ticks, so each point sits on its column line.
                float x = baseStarX + 1 * i * spacX;

                cc1 = new Circle(x, y, dip2px(3));
                circleListA.add(cc1);

                paint.setColor(getResources().getColor(R.color.graph_green_light));
                canvas.drawCircle(x, y, dip2px(3), paint);
            } else {
                cc1 = null;
                circleListA.add(cc1);

            }
        }

        // start tracks the last non-null point, and a null does not reset it, so gaps are bridged.
        // Points at columns 0 and 3, with 1 and 2 missing, are joined by one line from 0 to 3.
        int start = -1;
        int end = -1;
        for (int i = 0; i < circleListA.size(); ++i) {

            Circle cc = circleListA.get(i);
            if (cc != null) {
                if (start == -1) {
                    start = i;
                } else {
                    end = i;
                    drawLineBetweenCirCLe(canvas, circleListA.get(start).getX(),
                            circleListA.get(start).getY(), circleListA.get(start).getR(), circleListA.get(end).getX(),
                            circleListA.get(end).getY(), circleListA.get(end).getR(), getResources()
                                    .getColor(R.color.graph_green_light));

                    start = i;
                }
            }
        }

        paint.setPathEffect(new PathEffect());
        for (int i = 0; i < inDex + 1; i++) {

            float xy = dataSmall[i];
            if (!(xy < 1)) {
                if (xy > 100)
                    xy = 100;
                float y = baseEndY - ((xy / 100) * (baseEndY - baseStarY));
                float x = baseStarX + 1 * i * spacX;

                cc1 = new Circle(x, y, dip2px(3));
                circleListB.add(cc1);
                paint.setColor(getResources().getColor(R.color.graph_green));
                canvas.drawCircle(x, y, dip2px(3), paint);
                // The diamond bounds are a fixed 16 px, while the circle radius scales as 3 dp.
                ms.setBounds((int) x - 8, (int) y - 8, (int) x + 8, (int) y + 8);
                ms.draw(canvas);

            } else {
                cc1 = null;
                circleListB.add(cc1);
            }
        }

        start = -1;
        end = -1;
        for (int i = 0; i < circleListB.size(); ++i) {

            Circle cc = circleListB.get(i);
            if (cc != null) {
                if (start == -1) {
                    start = i;
                } else {
                    end = i;
                    drawLineBetweenCirCLe(canvas, circleListB.get(start).getX(),
                            circleListB.get(start).getY(), circleListB.get(start).getR(), circleListB.get(end).getX(),
                            circleListB.get(end).getY(), circleListB.get(end).getR(), getResources()
                                    .getColor(R.color.graph_green));
                    start = i;
                }
            }
        }

        // Clears the stroke width and path effect left over from the series before the value
        // labels are drawn.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setTextSize(dip2px(8));
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);

        // The flag is cleared here, so the label appears on this draw only. The text is the raw,
        // unclamped value truncated to an int, centred on the point and raised one font height
        // above it.
        if (isTouchA) {
            paint.setStrokeWidth(dip2px(1));

            isTouchA = false;
            Circle c = circleListA.get(posionA);

            float fontHeight = paint.descent() - paint.ascent();
            float fontWidth = paint.measureText((int) dataLarge[posionA] + "");
            canvas.drawText((int) dataLarge[posionA] + "", c.getX() - fontWidth / 2,
                    c.getY() - fontHeight, paint);
        }

        if (isTouchB) {
            paint.setStrokeWidth(dip2px(1));
            isTouchB = false;
            Circle c = circleListB.get(posionB);

            float fontHeight = paint.descent() - paint.ascent();
            float fontWidth = paint.measureText((int) dataSmall[posionB] + "");
            canvas.drawText((int) dataSmall[posionB] + "", c.getX() - fontWidth / 2,
                    c.getY() - fontHeight, paint);
        }

    }

    /**
     * Centre and radius of one plotted point, fixed at construction.
     */
    private class Circle {
        private float x;
        private float y;
        private float r;

        public Circle(float x, float y, float r) {
            super();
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
     * Trims the segment to the circle edges by moving each end along the centre line by its
     * radius: (0,0) r 3 to (10,0) r 3 gives dis 10 and a line from (3,0) to (7,0). It uses its own
     * Paint, so the shared one is untouched.
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1,
                                      float r1, float x2, float y2, float r2, int color) {

        Paint paint = new Paint();
        paint.setStrokeWidth(dip2px(2));
        paint.setAntiAlias(true);
        paint.setColor(color);

        double dis = Math.hypot(x2 - x1, y2 - y1);

        float xn = x1 + (float) ((float) (x2 - x1) * r1 / dis);
        float yn = y1 + (float) ((float) (y2 - y1) * r1 / dis);

        float xn1 = x2 - (float) ((float) (x2 - x1) * r2 / dis);
        float yn1 = y2 - (float) ((float) (y2 - y1) * r2 / dis);
        canvas.drawLine(xn, yn, xn1, yn1, paint);

    }

    /**
     * Same trimming, but stroked in gray as 5 px dashes with 5 px gaps through the shared paint,
     * which keeps the dash effect afterwards.
     */
    private void drawLineBetweenCirCLeDash(Canvas canvas, float x1, float y1,
                                          float r1, float x2, float y2, float r2) {

        double dis = Math.hypot(x2 - x1, y2 - y1);

        float xn = x1 + (float) ((float) (x2 - x1) * r1 / dis);
        float yn = y1 + (float) ((float) (y2 - y1) * r1 / dis);

        float xn1 = x2 - (float) ((float) (x2 - x1) * r2 / dis);
        float yn1 = y2 - (float) ((float) (y2 - y1) * r2 / dis);

        Path mpath = new Path();
        DashPathEffect pe = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setStrokeWidth(dip2px(2));
        paint.setAntiAlias(true);
        paint.setColor(color_gray);

        mpath.moveTo(xn, yn);
        mpath.lineTo(xn1, yn1);
        paint.setPathEffect(pe);

        canvas.drawPath(mpath, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event is acted on, and only its x.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            event.getRawY();
            judgePosion(x);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 根据触摸位置判断点在数组中的那个位置
     *
     * @param x
     */
    private synchronized void judgePosion(float x) {
        // A hit is any non-null point within half a column of x. With baseStarX 50 and spacX 20, x
        // = 75 hits column 1 at 70, whose range is 60..80. Series A and B are tested
        // independently, so one touch can select both. The matched list stays empty until the next
        // draw rebuilds it, so further touches before then find nothing in that series.
        if (!circleListA.isEmpty()) {
            for (int i = 0; i < circleListA.size(); i++) {
                Circle c = circleListA.get(i);
                if (c != null) {
                    if (x >= (c.getX() - spacX / 2) && x <= (c.getX() + spacX / 2)) {
                        isTouchA = true;
                        posionA = i;
                        circleListA.clear();
                        this.invalidate();
                        break;
                    }
                }
            }
        }

        if (circleListB.isEmpty()) {
            return;
        }
        for (int i = 0; i < circleListB.size(); i++) {
            Circle c = circleListB.get(i);
            if (c != null) {
                if (x >= (c.getX() - spacX / 2) && x <= (c.getX() + spacX / 2)) {
                    isTouchB = true;
                    posionB = i;
                    circleListB.clear();
                    this.invalidate();
                    return;
                }
            }
        }
    }

    public interface OnSelectListener {
        void onSelect(int index);
    }

    /**
     * 设置点击监听
     *
     * @param listener
     */
    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Rounds half up by adding 0.5 before truncating: at density 1.5, 3 dp gives 4.5 + 0.5 = 5 px.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
