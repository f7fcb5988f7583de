/*
 * Draws a seven-day bar chart on a 0–50 scale, with a dashed vertical reference line, scale labels
 * and day names, and shows a bar's value as text once the user touches near it. setData stores the
 * readings and requests a redraw. Each onDraw rescales them through dealWithData into the shared
 * datatrue array of bar tops, then draws. onTouchEvent records the touched day in the text flag
 * array, clears the other days and redraws. Border colour and width come from the MainCensusView
 * styleable only in the constructor that takes attributes.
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

public class Week_BreathRateDataView extends View {
    private Paint paint;
    //图像边线图像颜色默认红色
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    //边线宽度默认为1
    private static final int DEFAULT_BORDER_WIDTH = 1;
    // 可编辑的属性的值
    private int mBorderColor;
    private float mBorderWidth;
    private float databoo[] = {360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360};
    /**
     * Raw readings, day 0 first; also printed as the label over a selected bar.
     */
    private float datatemp[] = new float[7];
    /**
     * Bar top y per day in pixels; it has seven slots, so setData must supply at most seven
     * readings, because dealWithData writes one slot per input entry.
     */
    private float datatrue[] = new float[7];
    /**
     * Per-day flags marking whose value is printed. onTouchEvent sets at most one of slots 0 to 6,
     * and slot 7 stays 0.
     */
    private int text[] = new int[8];
    private final int TRUE = 1;
    /**
     * Resolved from string resources when the view is constructed, Sunday first.
     */
    private String[] weekStr = {getResources().getString(R.string.text_myreport_sunday),
            getResources().getString(R.string.text_myreport_monday),
            getResources().getString(R.string.text_myreport_tuesday),
            getResources().getString(R.string.text_myreport_wendesday),
            getResources().getString(R.string.text_myreport_thursday),
            getResources().getString(R.string.text_myreport_friday),
            getResources().getString(R.string.text_myreport_saturday)};

    public Week_BreathRateDataView(Context context) {
        super(context);
    }

    public Week_BreathRateDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MainCensusView,
                0, 0
        );
        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }
    }

    public Week_BreathRateDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(float[] data) {
        // Stores the caller's array itself; later changes to it show on the next redraw.
        this.datatemp = data;
        invalidate();
    }

    /**
     * Converts readings to bar tops within a plot of height - 50 px. Zero means no reading and
     * puts the top on the baseline, so the bar has no height. Values over 50 are clipped to y 0.
     * Other values use (1 - v / 50) * (height - 50), so height 250 and v 20 give 0.6 * 200 = 120.
     */
    public void dealWithData(float[] data, float height) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                datatrue[i] = height - 50;
            } else if (data[i] > 50) {
                datatrue[i] = 0;
            } else {
                datatrue[i] = (float) ((1 - (data[i] / (double) 50)) * (height - 50));
                Log.i("getHeight", "" + height);
                Log.i("data[i]1111", "" + data[i]);
                Log.i("datatrue[i]", "" + datatrue[i]);
            }

        }
    }

    /**
     * Suppresses the lint warning about allocation in onDraw; a Paint, a Path and a DashPathEffect
     * are created on every pass.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        // The dashed line is drawn this many pixels left of the first day's slot boundary.
        float pointer_width = 25;
        float getHeight = getHeight();
        float getWidth = getWidth();
        //X轴的长度
        float mAxis_x_width = getWidth - 10 - 20;
        // The width minus 30 px is split into eight slots: slot 0 holds the scale labels and
        // dashed line, and slots 1 to 7 hold the days. A width of 830 gives 100 px per slot.
        float float_x_length = mAxis_x_width / 8;
        dealWithData(datatemp, getHeight);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        path.moveTo(float_x_length - pointer_width, 0);
        path.lineTo(float_x_length - pointer_width, getHeight - 50);
        // Dashes of 5 px with 5 px gaps; the effect stays set on the paint for the rest of this
        // pass.
        DashPathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effect);
        canvas.drawPath(path, paint);
        // The loop reaches index 7 only for the flag check, and that flag is never set, so the
        // last pass draws nothing.
        for (int i = 0; i < 8; i++) {
            paint.setColor(Color.parseColor("#D31C68"));
            paint.setStyle(Paint.Style.FILL);
            // Each bar is 15 px wide, starts at 20 + (i + 1) * slot, and runs from its top down to
            // the baseline at height - 50.
            if (i < 7)
                canvas.drawRect(20 + float_x_length * (1 + i), datatrue[i], 20 + float_x_length * (1 + i) + 15,
                        getHeight - 50, paint);
            paint.setColor(Color.parseColor("#79797C"));
            if (text[i] == TRUE) {
                // The value is cut to an int and drawn 7 px above the bar's top.
                canvas.drawText("" + (int) datatemp[i], float_x_length * (i + 1) + 20 - 5, datatrue[i] - 7, paint);
            }

            if (i == 0) {
                // Each day name starts at (i + 1) * slot, 20 px left of its bar.
                canvas.drawText(weekStr[0], float_x_length * (i + 1) + 20 - 20, getHeight - 15, paint);
                // Scale labels sit at fifth steps of height - 25 and are drawn once, with day 0.
                canvas.drawText("0", 30, getHeight - 45, paint);
                canvas.drawText("10", 25, 4 * (getHeight - 25) / 5, paint);
                canvas.drawText("20", 25, 3 * (getHeight - 25) / 5, paint);
                canvas.drawText("30", 25, 2 * (getHeight - 25) / 5, paint);
                canvas.drawText("40", 25, 1 * (getHeight - 25) / 5, paint);
                canvas.drawText("50", 25, 20, paint);

            } else if (i == 1) {
                canvas.drawText(weekStr[1], float_x_length * (i + 1) + 20 - 20, getHeight - 15, paint);
            } else if (i == 2) {
                canvas.drawText(weekStr[2], float_x_length * (i + 1) + 20 - 20, getHeight - 15, paint);
            } else if (i == 3) {
                canvas.drawText(weekStr[3], float_x_length * (i + 1) + 20 - 20, getHeight - 15, paint);
            } else if (i == 4) {
                canvas.drawText(weekStr[4], float_x_length * (i + 1) + 20 - 20, getHeight - 15, paint);
            } else if (i == 5) {
                canvas.drawText(weekStr[5], float_x_length * (i + 1) + 20 - 20, getHeight - 15, paint);
            } else if (i == 6) {
                canvas.drawText(weekStr[6], float_x_length * (i + 1) + 20 - 20, getHeight - 15, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit testing uses dp: the width minus 30 dp is split into eight slots, and day i is hit
        // when x lies within 15 dp of 15 dp + (i + 1) * slot. At density 1 and width 830, day 0
        // covers 100 < x < 130. Drawing uses the same layout in pixels.
        int itemWidth = (getWidth() - dp2px(30)) / 8;//单位宽度
        int x = (int) event.getX();
        for (int i = 0; i < 7; i++) {
            if (x > dp2px(15) + (i + 1) * itemWidth - dp2px(15) && x < dp2px(15) + (i + 1) * itemWidth + dp2px(15)) {
                text[i] = TRUE;
                for (int j = 0; j < 7; j++) {
                    if (i != j)
                        text[j] = 0;
                }
                // invalidate is called directly on the main thread; other threads go through
                // postInvalidate.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        // Returns the result of View's own handling; if that is false for the down event, the rest
        // of the gesture is not delivered here.
        return super.onTouchEvent(event);
    }

    private int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; 15 dp at density 2.75 gives
        // 41.25 + 0.5, truncated to 41.
        return (int) (dp * density + 0.5F);
    }

    private int sp2px(int sp) {
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5F);
    }
}
