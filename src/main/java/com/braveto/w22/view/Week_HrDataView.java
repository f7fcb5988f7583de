/*
 * Draws a week of heart-rate values as a line chart on a 0–200 scale, with one grid line and
 * weekday label per day and a hollow dot for each non-zero value. setData stores the values and
 * the index of the last day to plot (dadenow). onDraw plots only the days up to that index and
 * joins neighbouring days with segments. Values above 200 are pinned to the top of the chart.
 * onTouchEvent marks one day as selected in text, and the following draw prints that day's value
 * above its dot when it is 200 or less.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;

/** 周 心率数据 */
public class Week_HrDataView extends View {
    /**
     * Marker stored in text for the selected day; every other entry is 0.
     */
    private final int TRUE = 1;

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
    /**
     * Values per day; databoo[7] can also be read, because for Saturday the non-pinned branch
     * looks at the next value before testing i < dadenow.
     */
    private float[] databoo = { 360, 415, 474, 476, 442, 440, 360, 00 };
    /**
     * Selection flags indexed by day; onTouchEvent sets at most one of entries 0 to 6 to TRUE.
     */
    private int[] text = new int[8];

    /**
     * Index of the last day to plot; it starts at 0, so until setData is called only Sunday is
     * shown.
     */
    private int dadenow;

    public Week_HrDataView(Context context) {
        super(context);
    }

    public Week_HrDataView(Context context, AttributeSet attrs) {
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

    public Week_HrDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置数据
     * 
     * @param data
     */
    public void setData(float[] data, int datenow) {
        // Days after datenow get no dot or segment: datenow 3 plots Sunday to Wednesday, with
        // segments 0–1, 1–2 and 2–3.
        this.databoo = data;
        dadenow = datenow;
        invalidate();
    }

    /**
     * 设置数据
     * 
     * @param data
     */
    public void setData(float[] data) {
        this.databoo = data;
        // Plots the whole week, Sunday (0) to Saturday (6).
        dadenow = 6;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
        paint.setStrokeCap(Paint.Cap.ROUND); // set the paint cap to round too
        paint.setStrokeWidth(mBorderWidth); // set the width
        paint.setAntiAlias(true);// 抗锯齿
        paint.setTextSize(20);

        /** 获取页面的宽、高 */
        final float height = getHeight(); // 整个页面的高度
        // getWidth() / 7 is integer division before the float conversion; with a 700 px view
        // width_top is 90, the content width 600 and step about 85.7, so columns sit at 90, 175.7,
        // ... 604.3.
        final float width_top = getWidth() / 7 - 10;// 左侧流出的宽度
        final float width_text = getWidth() - 10 - width_top;// 内容所占宽度

        /** 画斜线的步长 */
        int count = 7;// 画7条线

        final float step = (float) width_text / count;

        /** 画竖线 */
        for (int i = 0; i < count; i++) {
            /** 设置画竖线颜色 */
            paint.setColor(Color.parseColor("#D3D3D3"));
            /** 画竖线 */
            canvas.drawLine(width_top + (i * step), 30, width_top + (i * step), ((height - 60)),
                    paint);

            /** 设置值显示文本 */
            paint.setColor(getResources().getColor(R.color.color_gray_title));
            // Reset on each pass because the previous day's value text switched the size to 30.
            paint.setTextSize(20);

            if (i == 0) {
                canvas.drawText(weekStr[0], width_top + (i * step) - 22, height - 15, paint);
                canvas.drawText("0", width_top + (i * step) - 30, ((height - 60)), paint);
                canvas.drawText("50", width_top + (i * step) - 30, ((height - 25) * 3 / 4),
                        paint);

                canvas.drawText("100", width_top + (i * step) - 40, ((height - 25) * 2 / 4),
                        paint);

                canvas.drawText("150", width_top + (i * step) - 40, ((height - 25) * 1 / 4),
                        paint);
                canvas.drawText("200", width_top + (i * step) - 40, 25, paint);
            } else if (i == 1) {
                canvas.drawText(weekStr[1], width_top + (i * step) - 22, height - 15, paint);
            } else if (i == 2) {
                canvas.drawText(weekStr[2], width_top + (i * step) - 22, height - 15, paint);
            } else if (i == 3) {
                canvas.drawText(weekStr[3], width_top + (i * step) - 22, height - 15, paint);
            } else if (i == 4) {
                canvas.drawText(weekStr[4], width_top + (i * step) - 22, height - 15, paint);
            } else if (i == 5) {
                canvas.drawText(weekStr[5], width_top + (i * step) - 22, height - 15, paint);
            } else if (i == 6) {
                canvas.drawText(weekStr[6], width_top + (i * step) - 22, height - 15, paint);
            }
            // Values above 200 are drawn at the top edge rather than on the scale: the dot at y =
            // 30 and segments at y = 25.
            if (databoo[i] > 200) {
                // i < count - 1 keeps databoo[i + 1] within Saturday, so for i == 6 no segment is
                // drawn here.
                if (i < (count - 1) && i <= dadenow) {
                    /** 更改 paint 属性 滴数字值大小数据 */
                    paint.setTextSize(30);
                    /** 当前值 */
                    float data_now = databoo[i];

                    /** 设置画斜线颜色 */
                    paint.setColor(Color.parseColor("#9090F0"));

                    /** 画斜线 */
                    if (databoo[i + 1] > 200 && i < dadenow) {
                        canvas.drawLine(width_top + (i * step), 25, width_top + (i + 1) * step, 25,
                                paint);

                    } else if (databoo[i + 1] <= 200 && i < dadenow) {
                        // Values map to y = height - 60 - v * (height - 90) / 200, so with height
                        // 300 a value of 0 lands at 240, 100 at 135 and 200 at 30.
                        canvas.drawLine(width_top + (i * step), 25, width_top + (i + 1) * step,
                                height - 60 - databoo[i + 1] * (height - 90) / 200, paint);

                    }
                }
                paint.setColor(Color.BLUE);

                if (databoo[i] > 0 && i <= dadenow) {
                    paint.setStyle(Paint.Style.STROKE);// 空心圆点
                    canvas.drawCircle(width_top + (i * step), 30, 6, paint);
                    paint.setStyle(Paint.Style.FILL);

                }
            } else {
                // i < 23 holds for all seven days, so only i <= dadenow limits this branch.
                if (i < 23 && i <= dadenow) {
                    /** 更改 paint 属性 滴数字值大小数据 */
                    paint.setTextSize(30);

                    // Only the day selected by a touch shows its number, 10 px above its dot;
                    // values above 200 never get a number.
                    if (databoo[i] >= 0 && text[i] == TRUE) {
                        paint.setColor(Color.parseColor("#9090F0"));
                        canvas.drawText(String.valueOf((int) databoo[i]), width_top + (i * step) - 15,
                                height - 70 - databoo[i] * (height - 90) / 200, paint);
                    }
                    /** 设置画斜线颜色 */
                    paint.setColor(Color.parseColor("#9090F0"));

                    if (databoo[i + 1] > 200 && i < dadenow) {
                        canvas.drawLine(width_top + (i * step), height - 60 - databoo[i]
                                * (height - 90) / 200, width_top + (i + 1) * step, 25, paint);

                    } else if (databoo[i + 1] <= 200 && i < dadenow) {
                        canvas.drawLine(width_top + (i * step), height - 60 - databoo[i]
                                * (height - 90) / 200, width_top + (i + 1) * step, height - 60
                                - databoo[i + 1] * (height - 90) / 200, paint);

                    }
                }

                paint.setColor(Color.BLUE);

                // Zero days get no dot, yet segments from and to them still reach the baseline at
                // height - 60.
                if (databoo[i] > 0 && i <= dadenow) {
                    paint.setStyle(Paint.Style.STROKE);// 空心圆点
                    canvas.drawCircle(width_top + (i * step),
                            height - 60 - databoo[i] * (height - 90) / 200, 6, paint);
                    paint.setStyle(Paint.Style.FILL);

                }

            }

        }
    }

    /**
     * Hit test: the columns use the same left margin and step as onDraw, and day i responds to x
     * within 15dp of its drawn column line. A hit selects that day and clears the other six,
     * while a miss leaves the selection as it was.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With a 700 px view at density 2, day 1's column is at about 175.7, so x from 146 to 205
        // selects it.
        final float width_top = getWidth() / 7 - 10;
        final float step = (getWidth() - 10 - width_top) / 7;
        int x = (int) event.getX();
        for (int i = 0; i < 7; i++) {

            // If windows overlap, as when 2 * dp2px(15) exceeds step, the later day in the loop
            // wins because its pass clears the others.
            if (x > width_top + (i * step) - dp2px(15)
                    && x < width_top + (i * step) + dp2px(15)) {

                text[i] = TRUE;
                for (int j = 0; j < 7; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }

                }

                // invalidate may only be called on the UI thread; postInvalidate queues the redraw
                // from any other thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }

            }

        }

        // The selection is already applied for whichever event reaches this method; the result of
        // super only decides whether the rest of the gesture keeps being delivered.
        return super.onTouchEvent(event);
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 2.625 gives 39.375 + 0.5, truncated to 39.
     */
    private int dp2px(int values) {
        final float scale = getContext().getResources().getDisplayMetrics().density;

        return (int) (values * scale + 0.5f);
    }

    /**
     * Same rounding but with scaledDensity, which also follows the user's font size setting.
     */
    private int sp2px(int values) {
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (values * scale + 0.5f);
    }

}
