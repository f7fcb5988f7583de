/*
 * Draws a seven-day line chart of two series, an upper and a lower one, on a 0–100 scale with
 * weekday labels along the bottom. setData stores the raw arrays and requests a redraw. Each
 * onDraw then calls dealWithData with the current view height to turn the raw values into y
 * positions in data_up_true and data_down_true. It then plots the grid lines, axis labels,
 * segments between neighbouring days and a dot per day. Before setData the arrays hold zeros, so
 * both series lie flat on the baseline.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.braveto.hekaplus.R;

/** 周 HRV数据 */
public class Week_HRV_DataView extends View {

    /** 该view的默认边框颜色 */
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    /** 该view的边框宽度 */
    private static final int DEFAULT_BORDER_WIDTH = 1;
    /**
     * Only the two-argument constructor fills these from styled attributes; the other constructors
     * leave color and width at 0.
     */
    private int mBorderColor;
    private float mBorderWidth;

    private Paint paint;
    /**
     * Raw values as handed to setData, one per day from Sunday to Saturday; they need at least
     * seven entries because dealWithData reads indexes 0 to 6.
     */
    private float[] data_up_temp = new float[7];
    private float[] data_down_temp = new float[7];
    /**
     * Pixel y positions recomputed from the raw arrays on every draw; a smaller value is higher on
     * screen.
     */
    private float[] data_up_true = new float[7];
    private float[] data_down_true = new float[7];

    /**
     * Index 0 colors the upper series and index 1 the lower one, for both segments and dots.
     */
    private final String color_two[] = { "#186EAB", "#48A136" };

    /** 星期标题 */
    private String[] weekStr = new String[] {
            getResources().getString(R.string.text_myreport_sunday),
            getResources().getString(R.string.text_myreport_monday),
            getResources().getString(R.string.text_myreport_tuesday),
            getResources().getString(R.string.text_myreport_wendesday),
            getResources().getString(R.string.text_myreport_thursday),
            getResources().getString(R.string.text_myreport_friday),
            getResources().getString(R.string.text_myreport_saturday) };

    public Week_HRV_DataView(Context context) {
        super(context);
    }

    public Week_HRV_DataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index, 0 as the border color and 1 as the border width, falling
        // back to red and 1 px; recycle in finally releases the TypedArray even if reading throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.MainCensusView, 0, 0);

        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }
    }

    public Week_HRV_DataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the references are stored, so later changes to the same arrays show up on the next
     * draw, where the pixel positions are recomputed.
     */
    public void setData(float[] data_up_temp, float[] data_down_temp) {
        this.data_up_temp = data_up_temp;
        this.data_down_temp = data_down_temp;
        invalidate();
    }

    /**
     * Maps each of the seven values onto the band from y = 20 to y = height - 60: zero sits on the
     * baseline, above 100 pins to the top, otherwise y = (1 - v / 100) * (height - 60) raised to
     * at least 20. With height 300, v = 50 gives 0.5 * 240 = 120, and v = 95 gives 12, which
     * becomes 20.
     */
    public void dealWithData(float[] data_up, float[] data_down, float height) {
        for (int i = 0; i < 7; i++) {

            // Space kept below the plot for the weekday labels; the vertical grid lines in onDraw
            // end at the same height - 60.
            int zore_height = 60;
            if (data_up[i] == 0) {

                data_up_true[i] = height - zore_height;

            } else {
                if (data_up[i] > 100) {

                    // 最大值
                    data_up_true[i] = 20;

                } else {

                    data_up_true[i] = Math.max(20, (float) (1 - data_up[i] / 100) * (height - zore_height));

                    Log.i("######data_up_true", data_up_true[i] + "");

                }
            }

            if (data_down[i] == 0) {

                data_down_true[i] = height - zore_height;

            } else {
                if (data_down[i] > 100) {

                    // 最大值
                    data_down_true[i] = 20;
                } else {
                    data_down_true[i] = Math.max(20, (float) (1 - data_down[i] / 100) * (height - zore_height));
                }
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new Paint is built on each draw, so color changes made inside the day loop never carry
        // over between frames.
        paint = new Paint();
        /** 设置画笔颜色 */
        paint.setColor(mBorderColor);
        /** 结合处为园弧 */
        paint.setStrokeJoin(Paint.Join.ROUND);
        /** 设置画笔转弯的形状 */
        paint.setStrokeCap(Paint.Cap.ROUND);
        /** 设置画笔宽度 */
        paint.setStrokeWidth(mBorderWidth);
        /** 抗锯齿 */
        paint.setAntiAlias(true);
        /** 设置默认文本大小值 */
        paint.setTextSize(20);

        /** 获取页面的宽、高 */
        final float height = getHeight(); // 整个页面的高度

        final float width_top = 50;// 左侧流出的宽度

        // 50 px stays free on each side: with a 700 px wide view the content spans 600 px, step is
        // 100 and the seven day columns sit at x = 50, 150, ... 650.
        final float width_text = getWidth() - 50 - width_top;// 内容所占宽度

        /** 画斜线的步长 */
        int count = 6;// 7条竖线之间的6个间隔

        final float step = width_text / count;

        // Recomputed on every draw because the mapping depends on the current height, which can
        // change between layouts.
        dealWithData(data_up_temp, data_down_temp, height);

        for (int i = 0; i < 7; i++) {

            paint.setColor(Color.parseColor("#D3D3D3"));
            /** 画竖线 */
            canvas.drawLine(width_top + i * step, 20, width_top + i * step, ((height - 60)), paint);
            /** 设置值显示文本 */
            paint.setColor(Color.parseColor("#919191"));

            // Only the first column carries the y-axis labels 0 to 100 in steps of 25, drawn just
            // left of it.
            if (i == 0) {
                canvas.drawText(weekStr[0], width_top + i * step - 20, height - 15, paint);

                // 0 25 50 75 100
                int average = 25;

                canvas.drawText("0", width_top + i * step - 25, ((height - 45)), paint);

                canvas.drawText(average * 1 + "", width_top + i * step - 30,
                        ((height - 25) * 3 / 4), paint);
                canvas.drawText(average * 2 + "", width_top + i * step - 35,
                        ((height - 25) * 2 / 4), paint);

                canvas.drawText(average * 3 + "", width_top + i * step - 35,
                        ((height - 25) * 1 / 4), paint);

                canvas.drawText(average * 4 + "", width_top + i * step - 35, (25), paint);
            } else if (i == 1) {
                canvas.drawText(weekStr[1], width_top + i * step - 10, height - 15, paint);
            } else if (i == 2) {
                canvas.drawText(weekStr[2], width_top + i * step - 10, height - 15, paint);
            } else if (i == 3) {
                canvas.drawText(weekStr[3], width_top + i * step - 10, height - 15, paint);
            } else if (i == 4) {
                canvas.drawText(weekStr[4], width_top + i * step - 10, height - 15, paint);
            } else if (i == 5) {
                canvas.drawText(weekStr[5], width_top + i * step - 10, height - 15, paint);
            } else if (i == 6) {
                canvas.drawText(weekStr[6], width_top + i * step - 10, height - 15, paint);
            }

            int x = i;
            // Segments join day i to day i + 1, so Saturday gets only a dot.
            if (i < 6) {

                /** 画斜线 */
                paint.setColor(Color.parseColor(color_two[0]));// 画上方数据折线
                canvas.drawLine(width_top + x * step,
                        data_up_true[i],
                        width_top + (x + 1) * step,
                        data_up_true[i + 1], paint);

                paint.setColor(Color.parseColor(color_two[1]));// 画下方数据折线
                canvas.drawLine(width_top + x * step,
                        data_down_true[i],
                        width_top + (x + 1) * step,
                        data_down_true[i + 1], paint);
            }

            // Dots of radius 4 mark every day, including zero days sitting on the baseline.
            paint.setColor(Color.parseColor(color_two[0])); // 画上方数据点
            canvas.drawCircle(width_top + x * step, data_up_true[i], 4, paint);

            paint.setColor(Color.parseColor(color_two[1])); // 画下方数据点
            canvas.drawCircle(width_top + x * step, data_down_true[i], 4, paint);

        }

    }

}
