/*
 * Draws a bar chart of 24 values, with a dashed vertical guide, a y-axis scaled to a rounded-up
 * maximum, and hour labels under bars 0, 11 and 22. setData stores the values and requests a
 * redraw. Each onDraw then recomputes the scale with dynamicScale and the bar tops with
 * dealWithData, which fills datatrue for the drawing loop. A tap picks the bar whose horizontal
 * slot holds the touch x and sets its flag in text, so the next draw prints that bar's value above
 * it. The slot geometry in onDraw and onTouchEvent must stay identical for taps to hit the bar
 * shown.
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

public class StepDataView extends View {

    // color & width
    private int mBorderColor;
    /**
     * The two-argument constructor fills mBorderColor and mBorderWidth from styled attributes; the
     * other constructors leave both at 0.
     */
    private float mBorderWidth;

    // defaults
    private static final int DEFAULT_BORDER_COLOR = Color.RED;

    private static final int DEFAULT_BORDER_WIDTH = 1;
    private Paint paint;
    // static data;
    private float[] databoo = {360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360};
    /**
     * Holds the caller's array as given by setData; onDraw draws one bar per entry for 24 bars,
     * and its values label a tapped bar.
     */
    private float[] datatemp = new float[24];
    private float[] datatrue = new float[24]; // the y position of each bar's top
    private final int TRUE = 1; // true is display ,0 is false;
    /**
     * One flag per slot. onTouchEvent sets the tapped bar to TRUE and the rest of the first 24 to
     * 0, and onDraw prints a value only where the flag is TRUE.
     */
    private int[] text = new int[25];
    /**
     * Rounded maximum from the last draw, used both for bar heights and for the y-axis labels.
     */
    private Integer dynamicScaleInt = 0;

    public StepDataView(Context context) {
        super(context);
    }

    public StepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.MainCensusView, 0, 0);
        try {
            // Attributes are read by position, so the order of MainCensusView's entries decides
            // that index 0 is the color and index 1 is the width.
            mBorderColor = typedArray.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = typedArray.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            // release the TypedArray so that it can be reused.
            typedArray.recycle();
        }
    }

    public StepDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(float[] data) {
        // Keeps the caller's array itself, so later changes to it show on the next redraw;
        // invalidate schedules onDraw, which rescales.
        datatemp = data;
        invalidate();
    }

    /**
     * data and scale
     *
     * @param data
     */
    public void dealWithData(float[] data, float height) {
        dynamicScaleInt = dynamicScale(data);
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                datatrue[i] = height - 50;
            } else {
                // Bar top is the share of the scale above the value times the drawable height,
                // height - 50. Example: height 250, scale 500 and value 400 give (1 - 0.8) * 200 =
                // 40.
                datatrue[i] = (1 - data[i] / dynamicScaleInt) * (height - 50);
                Log.i("datatrue[i]", datatrue[i] + "");
                Log.i("data[i]", data[i] + "");
            }
        }
    }

    /**
     * scale
     *
     * @param data
     * @return
     */

    private Integer dynamicScale(float[] data) {
        Integer[] scale = new Integer[8];
        scale[0] = 1;
        scale[1] = 10;
        scale[2] = 100;
        scale[3] = 1000;
        scale[4] = 10000;
        scale[5] = 100000;
        scale[6] = 1000000;
        scale[7] = 10000000;
        Integer max = 0;
        for (int i = 0; i < data.length; i++) {
            if ((int) data[i] > max) {
                max = (int) data[i];
            }
        }
        String maxstr = String.valueOf(max);
        // Rounds max up to the next multiple of its leading place value, picked by digit count.
        // Example: 476 has 3 digits, so the unit is scale[2] = 100; 476 % 100 = 76 gives (4 + 1) *
        // 100 = 500, while 500 itself stays 500. Values are truncated to int first, and an
        // all-zero array gives 0.
        if (max % scale[maxstr.length() - 1] != 0) {
            max = ((max / scale[maxstr.length() - 1]) + 1) * scale[maxstr.length() - 1];
        } else if (max % scale[maxstr.length() - 1] == 0) {
            max = (max / scale[maxstr.length() - 1]) * scale[maxstr.length() - 1];
        }
        return max;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint on each draw; the border color set here is replaced by dark gray before
        // anything is drawn, but mBorderWidth stays as the dashed line's stroke width.
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        float height = this.getHeight();
        float width = this.getWidth() - 10;
        /**calc for the data*/
        dealWithData(datatemp, height);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path mpath = new Path();
        mpath.moveTo(55, 0);
        mpath.lineTo(55, height - 40);
        DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(mpath, paint);
        /**calc for the step*/
        float per = (width - 80) / 25;
        for (int i = 0; i < 25; i++) {
            paint.setColor(Color.parseColor("#37A962"));
            paint.setStyle(Paint.Style.FILL);
            // Slot 24 gets no bar because datatrue has 24 entries.
            if (i < 24)
                canvas.drawRect(80 + (per) * (i), datatrue[i], (per) * (i + 1) + 80 - 15, height - 50, paint);
            if (text[i] == TRUE) {
                canvas.drawText((int) datatemp[i] + "", (per) * (i + 1) + 80 - 35, datatrue[i] - 7, paint);
            }
            // axis labels
            if (i == 0) {
                canvas.drawText("00:00", 40, height - 15, paint);
                canvas.drawText("0", 25, height - 45, paint);
                float axisHeight = height - 25;
                // Tick labels are fifths of the scale placed at fifths of height - 25, using
                // integer division. Example: a scale of 500 gives 100, 200, 300 and 400, with 500
                // at the top.
                canvas.drawText((dynamicScaleInt / 5) + "", 10, 4 * axisHeight / 5, paint);
                canvas.drawText((dynamicScaleInt * 2 / 5) + "", 5,
                        3 * axisHeight / 5, paint);
                canvas.drawText((dynamicScaleInt * 3 / 5) + "", 5,
                        2 * axisHeight / 5, paint);
                canvas.drawText((dynamicScaleInt * 4 / 5) + "", 5,
                        axisHeight / 5, paint);
                canvas.drawText(dynamicScaleInt + "", 5, 20, paint);
            } else if (i == 11) {
                canvas.drawText("12:00", 80 + per * i, height - 15, paint);
            } else if (i == 22) {
                canvas.drawText("23:00", 80 + per * i, height - 15, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The tap window for bar i is its slot as onDraw draws it, from 80 + perwidth * i to
        // 80 + perwidth * (i + 1).
        float perwidth = (this.getWidth() - 10 - 80) / 25f;
        int eventX = (int) event.getX();
        // A touch outside every slot leaves the flags as they were; the action is not checked, so
        // a move also reselects.
        for (int i = 0; i < 24; i++) {
            if (eventX >= 80 + perwidth * i && eventX < 80 + perwidth * (i + 1)) {
                text[i] = TRUE;
                for (int m = 0; m < 24; m++) {
                    if (i != m)
                        text[m] = 0;
                }
                if (Looper.getMainLooper() == Looper.myLooper()) { // 判断是否在主线程
                    /**
                     * ui update
                     */
                    this.invalidate();
                } else {
                    // postInvalidate queues the redraw for the UI thread, the only thread where
                    // invalidate may be called.
                    postInvalidate();
                }
            }
        }
        // View's default handling returns false unless the view is clickable, and then later
        // events of the same gesture are not delivered here.
        return super.onTouchEvent(event);
    }

    private int dp2px(int dp) {
        final float scale = this.getContext().getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive input to the nearest pixel. Example:
        // density 1.5 and 3 dp give 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    private int sp2px(int sp) {
        final float scale = this.getContext().getResources()
                .getDisplayMetrics().scaledDensity;
        // scaledDensity also follows the user's font-size setting.
        return (int) (sp * scale + 0.5f);
    }
}
