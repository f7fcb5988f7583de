/*
 * Draws a 31-day chart of two series on a 0 to 100 scale, each day as a dot joined to the next by
 * a line, over grey grid lines with grey axis labels. setData keeps the caller's arrays and
 * requests a redraw. onDraw rescales them into data_up_true and data_down_true through
 * dealWithData for the current height, then draws from those arrays. Both input arrays need at
 * least 31 entries.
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

public class Month_HRVDataView extends View {
    // Default
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private static final int DEFAULT_BORDER_COLOR = 0xFFFF0000;
    private int mBorderColor;
    /**
     * mBorderWidth is the stroke width of every line drawn; only the two-argument constructor
     * reads it from attributes, and the other constructors leave it at 0.
     */
    private float mBorderWidth;
    private float[] data_up_temp = new float[31];//原始的数据点
    private float[] data_down_temp = new float[31];
    private float[] data_up_true = new float[31];//显示在界面上的数据点
    private float[] data_down_true = new float[31];

    private Paint paint;
    /**
     * First colour for the upper series, second for the lower.
     */
    private final String[] color_two = new String[]{"#186EAB", "#48A136"};


    public Month_HRVDataView(Context context) {
        super(context);
    }

    public Month_HRVDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MainCensusView,
                0, 0);

        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);

        } finally {
            a.recycle();
        }
    }

    public Month_HRVDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //外部通过此接口将数据传进来
    public void setData(float[] data_up_temp, float[] data_down_temp) {
        // Stored by reference; the view redraws from whatever the arrays hold at draw time.
        this.data_up_temp = data_up_temp;
        this.data_down_temp = data_down_temp;
        invalidate();
    }

    //刻度最大值是100  最小值是0  最小值时控件高下面的距离是60
    public void dealWithData(float[] data_up_temp, float[] data_down_temp, float view_hight) {
        for (int num = 0; num < 31; num++) {
            // A zero in either series drops both points for that day to the baseline at view_hight
            // - 60.
            if (data_up_temp[num] == 0 || data_down_temp[num] == 0) {
                data_up_true[num] = view_hight - 60;
                data_down_true[num] = view_hight - 60;
            } else if (data_up_temp[num] > 100 || data_down_temp[num] > 100) {
                // A value above 100 in either series pins both points at y = 20.
                data_up_true[num] = 20;
                data_down_true[num] = 20;
            } else {
                // Linear map, 0 at the baseline and 100 at the top edge: for height 360 and a
                // value of 40, (1 - 0.4) * 300 = 180.
                data_up_true[num] = (float) (1.0 - data_up_temp[num] / 100.0) * (view_hight - 60);
                data_down_true[num] = (float) (1.0 - data_down_temp[num] / 100.0) * (view_hight - 60);
                Log.i("data_up_true", String.valueOf(data_up_true[num]));
            }
        }
    }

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
        float view_hight = getHeight();
        float text_width = 10;
        // Day spacing after a 60 px left margin and a 10 px right margin: a 720 px wide view gives
        // 650 / 31 ≈ 20.97 px.
        float one_num_width = (getWidth() - text_width - 60) / (31);//左边60px供画刻度
        // Runs before the loop so the pixel positions match the current height, which can change
        // between draws.
        dealWithData(data_up_temp, data_down_temp, view_hight);
        for (int i = 0; i < 31; i++) {
            //画刻度线
            paint.setColor(Color.parseColor("#D3D3D3"));
            canvas.drawLine(60 + i * one_num_width, 20, 60 + i * one_num_width, view_hight - 60, paint);
            paint.setColor(Color.parseColor("#919191"));
            //画横坐标
            if (i == 0) {
                canvas.drawText("1", 50, view_hight - 15, paint);
                canvas.drawText("0", 25, view_hight - 45, paint);
                canvas.drawText("25", 20, 3 * (view_hight - 25) / 4, paint);
                canvas.drawText("50", 15, 2 * (view_hight - 25) / 4, paint);
                canvas.drawText("75", 15, (view_hight - 25) / 4, paint);
                canvas.drawText("100", 15, 25, paint);
            } else if (i == 14) {
                canvas.drawText("15", 60 + i * one_num_width, view_hight - 15, paint);
            } else if (i == 30) {
                canvas.drawText("31", 60 + i * one_num_width, view_hight - 15, paint);
            }

            //画点和线
            if (i < 30) {
                paint.setColor(Color.parseColor(color_two[0]));
                canvas.drawLine(60 + i * one_num_width, data_up_true[i], 60 + (i + 1) * one_num_width, data_up_true[i + 1], paint);
                paint.setColor(Color.parseColor(color_two[1]));
                canvas.drawLine(60 + i * one_num_width, data_down_true[i], 60 + (i + 1) * one_num_width, data_down_true[i + 1], paint);
            }
            // Dots come after the segments of the same day, so they sit on top of the line ends.
            paint.setColor(Color.parseColor(color_two[0]));
            canvas.drawCircle(60 + i * one_num_width, data_up_true[i], 4, paint);
            paint.setColor(Color.parseColor(color_two[1]));
            canvas.drawCircle(60 + i * one_num_width, data_down_true[i], 4, paint);
        }

    }
}
