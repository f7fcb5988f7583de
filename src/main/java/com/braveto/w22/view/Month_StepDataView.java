/*
 * Draws a month bar chart of up to 31 daily values with a y scale that adapts to the largest
 * value. setData stores the array and invalidates. Each onDraw then recomputes the bar tops
 * through dealWithData, which takes its rounded scale from dynamicScale, and draws a dashed axis,
 * a green bar per slot, five scale labels and the day labels 1, 15 and 31. Touches choose one slot
 * and mark it in text, so the next draw writes that day's value above its bar. onDraw and
 * onTouchEvent both use slot x = 80 + i * (width - 80) / 31, so the two must change together.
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
import android.graphics.PathEffect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;

/**
 * 月步数柱状图
 */
public class Month_StepDataView extends View {

    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private Paint paint;
    //注册所有自定义属性
    private int mBorderColor;
    /**
     * Only the two-argument constructor reads the attributes. With the other constructors
     * mBorderWidth stays 0, which Android draws as a hairline on the dashed axis.
     */
    private float mBorderWidth;
    private float[] datatemp = new float[31];

    private float[] databoo = {360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476
            , 422, 510, 410, 352, 431, 364, 360};
    /**
     * Top y of each day's bar, filled by dealWithData; the index matches datatemp.
     */
    private float[] datatrue = new float[31];
    /**
     * Selection flag per day; after a touch only one slot holds TRUE, and that day's value is
     * printed.
     */
    private int[] text = new int[31];
    private final int TRUE = 1;

    public Month_StepDataView(Context context) {
        super(context);

    }

    public Month_StepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int defStyleAttr = 0;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MainCensusView, defStyleAttr, 0);
        try {
            // The attributes are read by position 0 and 1 in the MainCensusView styleable, so the
            // colour and border width depend on that attribute order.
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);

        } finally {
            a.recycle();
        }


    }

    public Month_StepDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(float[] datatemp) {
        // The array is kept as passed, and the bar tops are recomputed on the next draw rather
        // than here.
        this.datatemp = datatemp;
        invalidate();
    }


    public void dealWithData(float[] data, float height) {
        // The scale is kept in a field because onDraw also uses it for the y-axis labels.
        dynamicScaleInt = dynamicScale(data);

        for (int i = 0; i < data.length; i++) {
            // A zero day maps to the baseline, height - 50, which gives an empty bar. Other values
            // scale linearly: for example, height 550, scale 5000 and value 2500 give (1 - 0.5) *
            // 500 = 250.
            if (data[i] == 0) {
                datatrue[i] = height - 50;
            } else {
                datatrue[i] = (1 - data[i] / dynamicScaleInt) * (height - 50);
                Log.i("datatrue[i]***", i + ":" + datatrue[i]);
                Log.i("data[i]***", i + ":" + data[i]);
            }

        }

    }


    private Integer dynamicScaleInt = 0;

    /**
     * 根据最大值写动态刻度
     */
    private Integer dynamicScale(float[] data) {
        // Rounds the largest value, truncated to int, up to a multiple of the power of ten one
        // below its digit count. For example, 4321 has 4 digits, so the step is 1000 and the
        // result is 5000, while 5000 stays 5000 and 7 stays 7. An all-zero array gives 0, and
        // dealWithData then never divides, because every value takes the zero branch.
        Integer[] scale = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000};
        Integer max = 0;
        // 找出数组中最大值
        for (int i = 0; i < data.length; i++) {
            if ((int) data[i] > max) {
                max = (int) data[i];
            }
        }
        if (max % scale[String.valueOf(max).length() - 1] != 0) {
            max = (max / scale[String.valueOf(max).length() - 1] + 1) * scale[String.valueOf(max).length() - 1];
        } else if (max % scale[String.valueOf(max).length() - 1] == 0) {
            // This branch leaves max unchanged, since it is already a multiple of the step.
            max = max / scale[String.valueOf(max).length() - 1] * scale[String.valueOf(max).length() - 1];
        }

        return max;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        float height = getHeight();

        float width = getWidth() - 10; //适配part

        {
            // Bar tops depend on the current height, so they are recomputed on every draw.
            dealWithData(datatemp, height);


        }

        // Thirty-one equal slots start at x = 80, to the right of the y labels; each bar leaves a
        // 15 px gap at the right of its slot.
        float space = (width - 80) / 31;
        paint.setStyle(Paint.Style.STROKE);//非填充 x  y  线
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        // Dashed y axis at x = 70, from the top down to 40 px above the bottom.
        path.moveTo(70, 0);
        path.lineTo(70, height - 40);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        for (int i = 0; i < 31; i++) {
            paint.setColor(Color.parseColor("#37A962"));
            paint.setStyle(Paint.Style.FILL);
            // Only slots that have data get a bar.
            if (i < datatemp.length) {
                canvas.drawRect(80 + i * space, datatrue[i], 80 + (i + 1) * space - 15, height - 50, paint);//绿色
            }

            // The selected value is drawn near the right of its slot, 7 px above the bar top.
            if (text[i] == TRUE) {

//点击后才显示步数，解决数字重叠在一起
                canvas.drawText((int) datatemp[i] + "", 80 + (i + 1) * space - 20 - 15, datatrue[i] - 7, paint);


            }

            if (i == 0) {

                canvas.drawText(1 + "", 80 + 0 * space, height - 15, paint);
//依据步数最大值动态刻度线
                canvas.drawText(0 + "", 25, height - 45, paint);
                // Scale labels at fifths of dynamicScaleInt, using integer division, so a scale of
                // 5000 gives 1000, 2000, 3000, 4000 and 5000, placed at fifths of height - 25.
                canvas.drawText(dynamicScaleInt * 1 / 5 + "", 7, (height - 25) * 4 / 5, paint);
                canvas.drawText(dynamicScaleInt * 2 / 5 + "", 7, (height - 25) * 3 / 5, paint);
                canvas.drawText(dynamicScaleInt * 3 / 5 + "", 3, (height - 25) * 2 / 5, paint);
                canvas.drawText(dynamicScaleInt * 4 / 5 + "", 3, (height - 25) / 5, paint);
                canvas.drawText(dynamicScaleInt * 5 / 5 + "", 3, 20, paint);

            } else if (i == 14) {
                canvas.drawText((14 + 1) + "", 80 + i * space, height - 15, paint);
            } else if (i == 30) {
                canvas.drawText((30 + 1) + "", 80 + i * space, height - 15, paint);


            }

        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch action passes through here, not only the press, so dragging moves the
        // selection from slot to slot.
        int width = getWidth() - 10;
        // Tap slots match the drawn slots: they start at x = 80 and split the plot into 31 equal
        // slots, and each slot accepts x within its own slot.
        float itemWidth = (width - 80) / 31f;
        int x = (int) event.getX();


        //点击屏幕显示不同天的步数
        for (int i = 0; i < Math.min(31, datatemp.length); i++) {
            if (x >= 80 + itemWidth * i && x < 80 + itemWidth * (i + 1)) {
                // Only days that have data can be selected. Selecting a day clears the flags of
                // all other days.
                text[i] = TRUE;
                for (int j = 0; j < 31; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }
                // invalidate must be called on the UI thread, so postInvalidate is used from any
                // other thread.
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
     * Multiplies by the screen density and rounds to the nearest pixel by adding 0.5 before
     * truncating.
     */
    private int dp2px(int px) {
        int pxValue = (int) (getContext().getResources().getDisplayMetrics().density * px + 0.5f);

        return pxValue;

    }

    /**
     * Same rounding as dp2px, but with scaledDensity, which also follows the user's font size
     * setting.
     */
    private int sp2px(int px) {
        int spValue = (int) (getContext().getResources().getDisplayMetrics().scaledDensity * px + 0.5f);
        return spValue;

    }
}
