/*
 * Draws one series of daily values on a 0 to 200 scale as a polyline with hollow dots, and prints
 * a day's value only after that day is tapped. setData stores the array, sets dadenow to 31 and
 * redraws. onDraw reads databoo, dadenow and the text flags, while onTouchEvent sets one text flag
 * and redraws. The left margin and day spacing are computed the same way in onDraw and
 * onTouchEvent, so a tap lands on the slot under the finger only while both formulas stay equal.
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

public class Month_HrDataView extends View {
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private static final int DEFAULT_BORDER_COLOR = 0xFFFF0000;
    private int mBorderColor;
    private float mBorderWidth;
    /**
     * Holds 32 slots: onDraw reads databoo[i + 1] for i up to 30, so an array passed to setData
     * needs at least 32 entries.
     */
    private float[] databoo = new float[32];
    private Paint paint;
    /**
     * Last index drawn. It is 0 until setData runs, so before that only index 0 can get a dot or
     * label and no lines are drawn.
     */
    private int dadenow;
    /**
     * One flag per slot; a slot equal to TRUE gets its value printed above its dot. All start at
     * 0.
     */
    private int[] text = new int[32];
    private final int TRUE = 1;

    public Month_HrDataView(Context context) {
        super(context);
    }

    public Month_HrDataView(Context context, AttributeSet attrs) {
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

    public Month_HrDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(float[] data) {
        databoo = data;
        dadenow = 31;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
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
        // getWidth() / 31 is integer division: a 720 px wide view gives 23 + 20 = 43 px of left
        // margin.
        float x = getWidth() / 31 + 20;//左边留给刻度的宽度

        // With that margin, (720 - 10 - 43) / 31 ≈ 21.52 px per day.
        float one_num_width = (getWidth() - text_width - x) / (31);

        for (int i = 0; i < 31; i++) {
            //画刻度线
            paint.setColor(Color.parseColor("#D3D3D3"));
            canvas.drawLine(x + i * one_num_width, 30, x + i * one_num_width, view_hight - 60, paint);
            paint.setColor(getResources().getColor(R.color.color_gray_title));
            paint.setTextSize(20);
            //画横坐标
            if (i == 0) {
                canvas.drawText("1", x-10, view_hight - 15, paint);
                canvas.drawText("0", x-40, view_hight - 60, paint);
                canvas.drawText("50", x-40, 3 * (view_hight - 25) / 4, paint);
                canvas.drawText("100", x-40, (view_hight - 25) / 2, paint);
                canvas.drawText("150", x-40, (view_hight - 25) / 4, paint);
                canvas.drawText("200", x-40, 25, paint);
            } else if (i == 14) {
                canvas.drawText("15", x + i * one_num_width-10, view_hight - 15, paint);
            } else if (i == 30) {
                canvas.drawText("31", x + i * one_num_width-10, view_hight - 15, paint);
            }
            // Values above 200 are clipped: their dot is pinned at y = 30, and lines to or from
            // them end at y = 25.
            if (databoo[i] > 200) {
                if (i < 31) {
                    if (i <= dadenow) {
                        float tempjs = 25;
                        paint.setTextSize(30);
                        //画线
                        paint.setColor(Color.parseColor("#9090F0"));
                        if (databoo[i + 1] > 200 && i < dadenow) {
                            canvas.drawLine(x + i * one_num_width, tempjs, x + (i + 1) * one_num_width, tempjs, paint);
                        } else if (databoo[i + 1] <= 200 && i < dadenow) {
                            // In-range values map as view_hight - 60 - v * (view_hight - 90) /
                            // 200, so 0 sits at the baseline and 200 at y = 30; for height 360 and
                            // v = 100 that is 300 - 135 = 165.
                            canvas.drawLine(x + i * one_num_width, tempjs, x + (i + 1) * one_num_width, view_hight - 60 - (databoo[i + 1] * (view_hight - 90) / 200), paint);
                        }
                    }
                }
                //画点
                paint.setColor(Color.BLUE);
                // Only values above 0 get a dot; lines are still drawn through zero days down to
                // the baseline.
                if (databoo[i] > 0 && i <= dadenow) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x + i * one_num_width, 30, 6, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            } else {
                if (i < 31) {
                    if (i <= dadenow) {
                        paint.setTextSize(25);
                        if (databoo[i] >= 0) {
                            // The value is printed 10 px above its dot, truncated to an int.
                            if (text[i] == TRUE) {
                                canvas.drawText(String.valueOf((int) (databoo[i])), x + i * one_num_width - 15, view_hight - 70 - (databoo[i] * (view_hight - 90) / 200), paint);
                            }
                        }
                        //画线
                        paint.setColor(Color.parseColor("#9090F0"));
                        if (databoo[i + 1] > 200 && i < dadenow) {
                            canvas.drawLine(x + i * one_num_width, view_hight - 60 - (databoo[i] * (view_hight - 90) / 200), x + (i + 1) * one_num_width, 25, paint);
                        } else if (databoo[i + 1] <= 200 && i < dadenow) {
                            canvas.drawLine(x + i * one_num_width, view_hight - 60 - (databoo[i] * (view_hight - 90) / 200), x + (i + 1) * one_num_width, view_hight - 60 - (databoo[i + 1] * (view_hight - 90) / 200), paint);
                        }
                    }
                }
                //画点
                paint.setColor(Color.BLUE);
                if (databoo[i] > 0 && i <= dadenow) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x + i * one_num_width, view_hight - 60 - (databoo[i] * (view_hight - 90) / 200), 6, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same left margin and day spacing as onDraw.
        float left = getWidth() / 31 + 20;
        float width = (getWidth() - 10 - left) / 31;
        // x is cut to a whole pixel before the window test; in the 720 px case a tap at x = 100
        // falls in 96.8 to 118.3 and selects slot 3.
        int x = (int) event.getX();
        for (int i = 0; i < 30; i++) {
            // The hit window is one day wide, centred on the drawn point of slot i. A hit selects
            // slot i and clears the other slots from 0 to 29. Only slots 0 to 29 can be selected.
            if (x >= left + i * width - width / 2 && x < left + i * width + width / 2) {
                text[i] = TRUE;
                for (int k = 0; k < 30; k++) {
                    if (i != k) {
                        text[k] = 0;
                    }
                }
                // invalidate must run on the UI thread; postInvalidate queues the redraw there
                // when called from another thread.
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
     * Rounds dp to the nearest pixel using the display density, so 10 dp at density 2.0 gives 20
     * px.
     */
    private int dp2px(int dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Same rounding with scaledDensity, which also follows the user's font scale.
     */
    private int sp2px(int sp) {
        return (int) (getContext().getResources().getDisplayMetrics().scaledDensity * sp + 0.5f);
    }
}
