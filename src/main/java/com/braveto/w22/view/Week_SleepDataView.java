/*
 * Draws a week of sleep durations, given in minutes, as a pair of bars per day. The green bar is
 * scaled to 2880 minutes and the orange bar to 720 minutes, the latter matching the 0–12 hour axis
 * labels. setData stores the raw minutes and clears the empty state, setEmpty switches to all-zero
 * bars, and each onDraw turns the minutes into bar tops through dealWithData using the current
 * height. A touch near a day's bars selects it in text, and the next draw prints that day's
 * duration as hours and minutes above its green bar.
 */
package com.braveto.w22.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;

public class Week_SleepDataView extends View {
    /** 星期标题 */
    private String[] weekStr = new String[] {
            getResources().getString(R.string.text_myreport_sunday),
            getResources().getString(R.string.text_myreport_monday),
            getResources().getString(R.string.text_myreport_tuesday),
            getResources().getString(R.string.text_myreport_wendesday),
            getResources().getString(R.string.text_myreport_thursday),
            getResources().getString(R.string.text_myreport_friday),
            getResources().getString(R.string.text_myreport_saturday) };

    /** 该view的默认边框颜色 */
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    /** 该view的边框宽度 */
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private int mBorderColor;
    private float mBorderWidth;

    private Paint paint;
    private float[] databoo = { 360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500,
            490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360 };

    /**
     * Raw minutes per day as given to setData; at most seven entries, since dealWithData writes
     * one bar top per entry into seven-slot arrays.
     */
    private float[] datatemp = new float[7];

    /**
     * Bar top y positions recomputed on every draw; 0 minutes gives height - 50, the bar baseline,
     * which makes an empty bar.
     */
    private float[] datatrue = new float[7];

    private float[] datatrueDeep = new float[7];

    /**
     * Selection flags; onTouchEvent only sets entries 0 to 6, so entry 7 stays 0 and the eighth
     * pass of onDraw prints nothing.
     */
    private int[] text = new int[8];
    /**
     * When true, onDraw draws zero-height bars and no value text, whatever datatemp holds.
     */
    boolean isEmpty;

    private final int TRUE = 1;

    public Week_SleepDataView(Context context) {
        super(context);
    }

    public Week_SleepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.MainCensusView, 0, 0);

        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }
    }

    public Week_SleepDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(float[] data) {
        isEmpty = false;
        this.datatemp = data;
        invalidate();
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
        invalidate();
    }

    /**
     * Both tops share the band from y = 0 to y = height - 50 but use different full scales. With
     * height 250 and 360 minutes, the green top is (1 - 360 / 2880) * 200 = 175 and the orange top
     * is (1 - 360 / 720) * 200 = 100. Above 720 minutes the orange top turns negative and reaches
     * past the top of the view.
     */
    public void dealWithData(float[] data, float height) {
        for (int i = 0; i < data.length; i++) {
            // Gives the same result the formula would for zero; the branch only skips the logging.
            if (data[i] == 0) {
                datatrue[i] = height - 50;
                datatrueDeep[i] = height - 50;

            } else {
                datatrue[i] = (float) (1 - data[i] / 2880) * (height - 50);
                datatrueDeep[i] = (float) (1 - data[i] / 720) * (height - 50);

                Log.i("datatrue[i]", datatrue[i] + "");
                Log.i("data[i]", data[i] + "");
            }

        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        paint = new Paint();
        /** 设置画笔颜色 */
        paint.setColor(mBorderColor);
        /** 结合处为园弧 */
        paint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
        /** 设置画笔转弯的形状 */
        paint.setStrokeCap(Paint.Cap.ROUND); // set the paint cap to round too
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);// 抗锯齿
        paint.setTextSize(20);
        /** 获取页面的宽、高 */
        final float height = getHeight(); // 整个页面的高度
        // With an 830 px view, width is 820 and step 100; day i's green bar spans x = 100 * (i +
        // 1) + 20 to + 30, and its orange bar takes the next 10 px, so Sunday's pair covers 120 to
        // 140.
        final float width = getWidth() - 10; // 内容所占宽度

        dealWithData(isEmpty ? new float[7] : datatemp, height);

        /** 柱状图的步长 */
        float step = (float) (width - 20) / 8;

        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(Color.parseColor("#ffffff"));

        /** 画左侧虚线 */
        Path p = new Path();
        // A white dashed vertical line at x = step - 25 serves as the y axis, running from y = 20
        // down to the bar baseline.
        p.moveTo(step - 5 * 5, 20);
        p.lineTo(step - 5 * 5, height - 50);
        DashPathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(p, paint);

        /** 画柱状图 */

        for (int i = 0; i < 8; i++) {

            /** 设置柱状图颜色 */
            paint.setColor(getResources().getColor(R.color.sleep_green));
            paint.setStyle(Paint.Style.FILL);
            if (i < 7) {
                canvas.drawRect(i * step + step + 20, datatrue[i], i * step + step + 5 * 2 + 20,
                        height - 50, paint);

            }

            paint.setColor(getResources().getColor(R.color.sleep_orange));
            paint.setStyle(Paint.Style.FILL);

            if (i < 7) {
                canvas.drawRect(i * step + step + 5 * 2 + 20, datatrueDeep[i], i * step + step + 10
                        * 2 + 20, height - 50, paint);
            }

            // The duration is written as hours and minutes, e.g. 450 minutes as 7h 30m, at the
            // day's label x and 7 px above the green top, in the orange color still set on the
            // paint.
            if (text[i] == TRUE) {
                if (!isEmpty && datatemp[i] != 0) {
                    canvas.drawText((int) datatemp[i] / 60 + "h" + " " + (int) datatemp[i] % 60
                            + "m", i * step + step + 20 - 20, datatrue[i] - 7, paint);
                }

            }

            /** 设置值显示文本 */

            if (i == 0) {
                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawText(weekStr[0], i * step + step + 20 - 20, height - 15, paint);

                // The labels 0 to 12 are hours, matching the 720-minute full scale of the orange
                // bars.
                canvas.drawText("0", 15 * 2, height - 45, paint);

                canvas.drawText("3", 15 * 2, (height - 25) * 3 / 4, paint);

                canvas.drawText("6", 15 * 2, (height - 25) * 2 / 4, paint);

                canvas.drawText("9", 15 * 2, (height - 25) * 1 / 4, paint);
                canvas.drawText("12", 25, 40, paint);
            } else if (i == 1) {
                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawText(weekStr[1], i * step + step + 20 - 20, height - 15, paint);
            } else if (i == 2) {
                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawText(weekStr[2], i * step + step + 20 - 20, height - 15, paint);
            } else if (i == 3) {
                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawText(weekStr[3], i * step + step + 20 - 20, height - 15, paint);
            } else if (i == 4) {
                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawText(weekStr[4], i * step + step + 20 - 20, height - 15, paint);
            } else if (i == 5) {
                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawText(weekStr[5], i * step + step + 20 - 20, height - 15, paint);
            } else if (i == 6) {
                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawText(weekStr[6], i * step + step + 20 - 20, height - 15, paint);
            }

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Integer column width for hit testing: with an 830 px view at density 2, width is (830 -
        // 60) / 8 = 96, and day 0 responds to x between 96 and 156, around its bars at 120 to 140.
        int width = (getWidth() - dp2px(30)) / 8;
        int x = (int) event.getX();
        for (int i = 0; i < 7; i++) {

            if (x > width * (i + 1) + dp2px(15) - dp2px(15)
                    && x < width * (i + 1) + dp2px(15) + dp2px(15)) {

                // A hit selects this day and clears the other six; if windows overlap, the later
                // day in the loop wins.
                text[i] = TRUE;
                for (int j = 0; j < 7; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }

                }

                // Redraws directly on the UI thread and posts the redraw from any other thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }

            }

        }

        return super.onTouchEvent(event);
    }

    /**
     * Rounds dp to the nearest whole pixel, e.g. 30 dp at density 2 gives 60.
     */
    private int dp2px(int values) {
        final float scale = getContext().getResources().getDisplayMetrics().density;

        return (int) (values * scale + 0.5f);
    }

    private int sp2px(int values) {
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (values * scale + 0.5f);
    }

}
