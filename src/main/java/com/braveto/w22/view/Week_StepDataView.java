/*
 * Draws a weekly bar chart of seven values, Sunday first, with a dashed axis, Y labels in fifths
 * of a rounded maximum, and day names under the columns. setData stores the raw values. Each
 * onDraw pass runs dealWithData to turn them into bar tops against the scale from dynamicScale,
 * then paints bars and labels. A touch marks the column under the finger in the text flags and
 * requests a redraw, so only that column prints its value.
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

public class Week_StepDataView extends View {
    private Paint paint;
    /**
     * Read from styled attribute index 0 only in the two-argument constructor; the other
     * constructors leave it 0, and onDraw sets the paint to dark gray before anything is drawn.
     */
    private int mBorderColor;
    private static final int DEFAULT_BORDER_COLOR = 0xffff0000;
    private float mBorderWidth;
    private static final int DEFAULT_BORDER_WIDTH = 0x01;
    private float[] databoo = {360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360};
    /**
     * Raw values for the seven columns, Sunday first; setData replaces the whole array, and the
     * selected column prints its value as an integer above its bar.
     */
    private float[] datatemp = new float[7];
    /**
     * Top y coordinate of each bar, recomputed from datatemp on every draw by dealWithData.
     */
    private float[] datatrue = new float[7];
    /**
     * Per-column flag: the column whose entry equals TRUE gets its value printed, and onTouchEvent
     * keeps at most one of the first seven set.
     */
    private int[] text = new int[8];
    /**
     * Rounded axis maximum from dynamicScale, shared by dealWithData for bar heights and by onDraw
     * for the Y labels.
     */
    private Integer dynamicScaleInt = 0;
    /**
     * Day labels in column order, Sunday at index 0, matching the order the bars are drawn.
     */
    private String[] weekStr;

    public Week_StepDataView(Context context) {
        super(context);
        weekStr = new String[]{
                getResources().getString(R.string.text_myreport_sunday),
                getResources().getString(R.string.text_myreport_monday),
                getResources().getString(R.string.text_myreport_tuesday),
                getResources().getString(R.string.text_myreport_wendesday),
                getResources().getString(R.string.text_myreport_thursday),
                getResources().getString(R.string.text_myreport_friday),
                getResources().getString(R.string.text_myreport_saturday),
        };
    }

    public Week_StepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        weekStr = new String[]{
                getResources().getString(R.string.text_myreport_sunday),
                getResources().getString(R.string.text_myreport_monday),
                getResources().getString(R.string.text_myreport_tuesday),
                getResources().getString(R.string.text_myreport_wendesday),
                getResources().getString(R.string.text_myreport_thursday),
                getResources().getString(R.string.text_myreport_friday),
                getResources().getString(R.string.text_myreport_saturday),
        };
        // Attribute indices 0 and 1 of the styleable are read as border color and border width,
        // and the finally block makes sure the TypedArray is recycled even if a read throws.
        TypedArray vals = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = vals.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = vals.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            vals.recycle();
        }
    }

    public Week_StepDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        weekStr = new String[]{
                getResources().getString(R.string.text_myreport_sunday),
                getResources().getString(R.string.text_myreport_monday),
                getResources().getString(R.string.text_myreport_tuesday),
                getResources().getString(R.string.text_myreport_wendesday),
                getResources().getString(R.string.text_myreport_thursday),
                getResources().getString(R.string.text_myreport_friday),
                getResources().getString(R.string.text_myreport_saturday),
        };
    }

    /**
     * A null array keeps the previous values but still triggers a redraw; the array is kept by
     * reference, so the caller's later changes show on the next draw.
     */
    public void setData(float[] data) {
        if (data != null) {
            this.datatemp = data;
        }
        invalidate();
    }

    /**
     * Maps each value to a y coordinate in a plot area of height h - 50, where 0 is the top and h
     * - 50 the baseline. A zero value sits on the baseline, so its bar has no height; this also
     * avoids dividing by a scale of 0 when every value is 0. Example: h = 300, scale 500 and value
     * 360 give (1 - 0.72) * 250 = 70. data must hold no more entries than datatrue's seven.
     */
    public void dealWithData(float[] data, float h) {
        dynamicScaleInt = dynamicScale(data);
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                datatrue[i] = h - 25.0f - 25.0f;
            } else {
                datatrue[i] = (1 - data[i] / dynamicScaleInt) * (h - 25.0f - 25.0f);
                Log.i("datatrue[i]", datatrue[i] + "");
                Log.i("data[i]", data[i] + "");
            }
        }
    }

    /**
     * Used both as the value of a set flag in text and as the step from digit count to table index
     * in dynamicScale.
     */
    private final int TRUE = 1;

    /**
     * 动态刻度最大值
     */
    private Integer dynamicScale(float[] data) {
        // Rounds the largest value up to the next multiple of the power of ten one below its digit
        // count, so a 3-digit maximum rounds to hundreds and a 5-digit one to ten-thousands.
        // Example: max 476 has 3 digits and 476 % 100 = 76, so the result is (1 + 4) * 100 = 500;
        // 500 stays 500; 12000 gives 20000. The table covers maxima of up to eight digits.
        Integer[] dynamic = {1, 1 * 10, 1 * 100, 1 * 1000, 1 * 10000, 1 * 1000 * 100, 1 * 1000 * 1000, 1 * 1000 * 1000 * 10};
        Integer mDynamicScaleInt = 0;
        // Starts at 0, so negative values never raise the maximum, and an empty or all-zero array
        // yields a scale of 0.
        int stepMax = 0;
        for (int i = 0; i < data.length; i++) {
            if ((int) data[i] > stepMax) {
                stepMax = (int) data[i];
            }
        }
        mDynamicScaleInt = stepMax;
        String dynamicStr = String.valueOf(mDynamicScaleInt);//能被整除
        if (!((mDynamicScaleInt % dynamic[dynamicStr.length() - TRUE]) == 0)) {
            mDynamicScaleInt = (1 + mDynamicScaleInt / dynamic[dynamicStr.length() - TRUE]) * dynamic[dynamicStr.length() - TRUE];//动态（显示的）长度
        } else if ((mDynamicScaleInt % dynamic[dynamicStr.length() - TRUE]) == 0) {
            // Already a multiple, so dividing and multiplying back returns the same value.
            mDynamicScaleInt = (mDynamicScaleInt / dynamic[dynamicStr.length() - TRUE]) * dynamic[dynamicStr.length() - TRUE];//动态（显示的）长度
        }
        return mDynamicScaleInt;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {//从外向里开始画
        super.onDraw(canvas);
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);

        float h = getHeight();
        // Ten pixels are held back on the right, and the rest minus 20 is split into eight units,
        // one for the axis column and one per day.
        float w = getWidth() - 10;
        //绑定值进来
        dealWithData(datatemp, h);
        float unitWidth = (w - 20.0f) / 8f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        // Dashed vertical axis just left of the first bar, stopping 40 px above the bottom to
        // leave room for the day labels.
        path.moveTo(unitWidth - 15f, 0f);
        path.lineTo(unitWidth - 15f, h - 40f);
        //设置画笔风格 --虚线
        DashPathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effect);

        canvas.drawPath(path, paint);

        for (int i = 0; i < 8; i++) {
            paint.setColor(Color.parseColor("#37A962"));
            paint.setStyle(Paint.Style.FILL);//填充
            // Only the seven day columns get a bar: 15 px wide, starting at 20 + unitWidth * (i +
            // 1), running from its computed top down to the baseline at h - 50.
            if (i < 7) {
                //画竖直的柱形 --rect 画矩形
                canvas.drawRect(20.0f + unitWidth * (i + 1), datatrue[i], 20.0f + unitWidth * (i + 1) + 15f, h - 25.0f - 25.0f, paint);
            }
            // The value is printed 7 px above the bar top and 5 px left of the bar, only for the
            // column chosen by a touch.
            if (text[i] == TRUE) {
                //绘制数值
                canvas.drawText(("" + (int) datatemp[i]), unitWidth * (i + 1) + 20.0f - 5.0f, datatrue[i] - 7.0f, paint);
            }

            // The first pass also draws the Y labels: 0 near the baseline, then fifths of the
            // scale up to the full value near the top. Integer division truncates, so scale 500
            // gives 100, 200, 300, 400 and 500, and a scale of 0 prints 0 throughout.
            if (i == 0) {
                canvas.drawText(weekStr[0], 20f + unitWidth * (i + 1) - 20f, h - 15f, paint);//星期日
                //数值
                canvas.drawText("0", 30f, h - 45f, paint);
                canvas.drawText(dynamicScaleInt / 5 + "", 10f, (h - 25f) * 4 / 5f, paint);
                canvas.drawText(dynamicScaleInt * 2 / 5 + "", 10f, (h - 25f) * 3 / 5f, paint);
                canvas.drawText(dynamicScaleInt * 3 / 5 + "", 5f, (h - 25f) * 2 / 5f, paint);
                canvas.drawText(dynamicScaleInt * 4 / 5 + "", 5f, (h - 25f) * 1 / 5f, paint);
                canvas.drawText(dynamicScaleInt + "", 5f, 20f, paint);
            } else if (i == 1) {
                canvas.drawText(weekStr[1], 20f + unitWidth * (i + 1) - 20f, h - 15f, paint);//星期一
            } else if (i == 2) {
                canvas.drawText(weekStr[2], 20f + unitWidth * (i + 1) - 20f, h - 15f, paint);//星期二
            } else if (i == 3) {
                canvas.drawText(weekStr[3], 20f + unitWidth * (i + 1) - 20f, h - 15f, paint);//星期三
            } else if (i == 4) {
                canvas.drawText(weekStr[4], 20f + unitWidth * (i + 1) - 20f, h - 15f, paint);//星期四
            } else if (i == 5) {
                canvas.drawText(weekStr[5], 20f + unitWidth * (i + 1) - 20f, h - 15f, paint);//星期五
            } else if (i == 6) {
                canvas.drawText(weekStr[6], 20f + unitWidth * (i + 1) - 20f, h - 15f, paint);//星期六
            }

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit zones use dp-based margins: 30 dp come off the width before it is split into eight
        // units, and column i is centred at unitWidth * (i + 1) + 15 dp, reaching 15 dp to each
        // side with the bounds excluded.
        int unitWidth = (getWidth() - dp2px(30)) / 8;
        int touch_x = (int) event.getX();

        for (int i = 0; i < 7; i++) {
            int unit_x = unitWidth * (i + 1) + dp2px(15);
            if (touch_x > unit_x - dp2px(15) && touch_x < unit_x + dp2px(15)) {
                // The touched column becomes the only selected one; every other of the seven flags
                // is cleared, so only one value label shows.
                text[i] = 1;
                for (int j = 0; j < 7; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }
                //判断当前线程是否为主线程,是：直接刷新界面；不是：使用postInvalidate()方法写子线程刷新界面
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    // Redraws directly on the main thread; from any other thread postInvalidate
                    // queues the redraw instead.
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        // Only the horizontal position is checked, and every action type, moves included, can
        // change the selection; the return value comes from the base View handling.
        return super.onTouchEvent(event);
    }

    /**
     * Converts dp to pixels with the display density, adding 0.5 before truncating to round to
     * nearest: 15 dp at density 2.75 is 41.25 + 0.5, giving 41.
     */
    private int dp2px(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private int sp2px(int sp) {
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

}
