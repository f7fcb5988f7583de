/*
 * Draws a seven-day line chart of two blood-pressure series, upper and lower, on a 0–200 scale,
 * with one vertical grid line per day. setData stores both arrays and requests a redraw. Each
 * onDraw passes them to dealWithData, which fills the shared data_up_true and data_down_true
 * arrays with pixel y positions. onDraw then draws the grid, scale and day labels, six segments
 * per series and a dot for each day. Border colour and width come from the MainCensusView
 * styleable only in the constructor that takes attributes; the other two constructors leave both
 * at zero.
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

public class Week_BloodDataView extends View {
   //绘制画笔
    private Paint paint;
    //图像边线图像颜色默认红色
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    //边线宽度默认为1
    private static final int DEFAULT_BORDER_WIDTH = 1;
    /**
     * Read from indices 0 and 1 of the styleable array; used for the label text and stroke width
     * in onDraw.
     */
    private int mBorderColor;
    private float mBorderWidth;
    //属性传过来的血压数组
    private float[] data_up_temp = new float[7];
    private float[] data_down_temp = new float[7];
    //真实的像素
    private float data_up_true[] = new float[7];
    private float data_down_true[] = new float[7];
    /**
     * The first colour is for the upper series and the second for the lower series, for both lines
     * and dots.
     */
    private final String[] color_two = {"#B40A0A", "#0A71B4"};
    /**
     * Resolved from string resources when the view is constructed, Sunday first, so day index 0 is
     * Sunday.
     */
    private String[] weekStr = {getResources().getString(R.string.text_myreport_sunday),
            getResources().getString(R.string.text_myreport_monday),
            getResources().getString(R.string.text_myreport_tuesday),
            getResources().getString(R.string.text_myreport_wendesday),
            getResources().getString(R.string.text_myreport_thursday),
            getResources().getString(R.string.text_myreport_friday),
            getResources().getString(R.string.text_myreport_saturday)};

    public Week_BloodDataView(Context context) {
        super(context);
    }

    public Week_BloodDataView(Context context, AttributeSet attrs) {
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
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }
    }

    public Week_BloodDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(float[] data_up, float[] data_down) {
        // Only the references are stored, so later changes the caller makes to these arrays show
        // on the next redraw.
        this.data_up_temp = data_up;
        this.data_down_temp = data_down;
        invalidate();
    }

    //处理数据 进行适配
    public void dealWithData(float[] data_up, float[] data_down, float height) {
        // Maps each reading to y = (1 - v / 200) * (height - 60); the bottom 60 px hold the axis
        // labels and day names. With height 360 and v 120 this gives 0.4 * 300 = 120.
        for (int i = 0; i < 7; i++) {
            //如果该天有数据则进行适配
            if (data_up[i] != 0 && data_down[i] != 0) {
                //如果舒张压或收缩压超过200 则直接设置为20
                if (data_up[i] > 200 || data_down[i] > 200) {
                    // If either reading is above 200, both points for that day are placed at y 20,
                    // the top of the grid lines.
                    data_up_true[i] = 20;
                    data_down_true[i] = 20;
                } else {
                    //height-上下方xy轴和需要显示的文字的空间
                    data_up_true[i] = (float) (1 - (data_up[i] / (double) 200)) * (height - 60);
                    data_down_true[i] = (float) (1 - (data_down[i] / (double) 200)) * (height - 60);
                    Log.i("data_up_true", data_up_true[i] + "");
                }

            } else {
                // A day is treated as empty when either reading is zero, and both points sit on
                // the baseline at height - 60.
                data_up_true[i] = height - 60;
                data_down_true[i] = height - 60;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new paint is made on each draw, starting from the border colour and width.
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        float getHeight = getHeight();
        float getWidth = getWidth();
        //X轴的长度
        float mAxis_x_width = getWidth - 50 - 50;
        //X轴每小段的标准宽度
        float float_x_length = mAxis_x_width / 6;
        //处理数据 获得真实的Y轴的值
        dealWithData(data_up_temp, data_down_temp, getHeight);
        // Day i is at x = 50 + i * (width - 100) / 6, so day 0 is on the left margin and day 6 is
        // at width - 50.
        for (int i = 0; i < 7; i++) {
            //画竖直网格线
            paint.setColor(Color.parseColor("#D3D3D3"));
            // Grid lines run from y 20 down to the plot baseline at height - 60.
            canvas.drawLine(50 + float_x_length * i, 20, 50 + float_x_length * i, getHeight - 60, paint);
            paint.setColor(mBorderColor);
            if (i == 0) {
                // The scale labels are drawn only once, with day 0. They sit at quarter steps of
                // height - 25, separate from the height - 60 span used for the data.
                canvas.drawText(weekStr[0], 30, getHeight - 15, paint);
                canvas.drawText("0", 25, getHeight - 45, paint);
                canvas.drawText("50", 20, 3 * (getHeight - 25) / 4, paint);
                canvas.drawText("100", 15, 2 * (getHeight - 25) / 4, paint);
                canvas.drawText("150", 15, 1 * (getHeight - 25) / 4, paint);
                canvas.drawText("200", 15, 25, paint);
            } else if (i == 1) {
                // Each day name starts 10 px left of its grid line.
                canvas.drawText(weekStr[1], 50 + float_x_length * i - 10, getHeight - 15, paint);
            } else if (i == 2) {
                canvas.drawText(weekStr[2], 50 + float_x_length * i - 10, getHeight - 15, paint);
            } else if (i == 3) {
                canvas.drawText(weekStr[3], 50 + float_x_length * i - 10, getHeight - 15, paint);
            } else if (i == 4) {
                canvas.drawText(weekStr[4], 50 + float_x_length * i - 10, getHeight - 15, paint);
            } else if (i == 5) {
                canvas.drawText(weekStr[5], 50 + float_x_length * i - 10, getHeight - 15, paint);
            } else if (i == 6) {
                canvas.drawText(weekStr[6], 50 + float_x_length * i - 10, getHeight - 15, paint);
            }
            //如果是前6天
            if (i < 6) {
                paint.setColor(Color.parseColor(color_two[0]));
                //画收缩压
                canvas.drawLine(50 + float_x_length * i, data_up_true[i], 50 + float_x_length * (i + 1), data_up_true[i + 1], paint);
                paint.setColor(Color.parseColor(color_two[1]));
                //画舒张压
                canvas.drawLine(50 + float_x_length * i, data_down_true[i], 50 + float_x_length * (i + 1), data_down_true[i + 1], paint);
            }
            paint.setColor(Color.parseColor(color_two[0]));
            // Every day gets a dot, so empty days show as dots on the baseline.
            canvas.drawCircle(50 + float_x_length * i, data_up_true[i], 4, paint);
            paint.setColor(Color.parseColor(color_two[1]));
            canvas.drawCircle(50 + float_x_length * i, data_down_true[i], 4, paint);
        }
    }
}
