/*
 * Draws filled pie slices in two colours, starting from the left edge, sized in degrees by
 * humidity, with a white label centred in any slice wider than 45 degrees. setData replaces the
 * angle array and posts a redraw. start builds a two-second animation whose applyTransformation
 * writes each slice's visible sweep into mSweep and invalidates. onDraw places each slice at its
 * final start angle but draws only its current mSweep, so until an animation has run every sweep
 * is 0 and no slice shows. measureText turns a slice's mid-angle into the label position kept in
 * valueX and valueY.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 日ECG
 */

public class ECGDataView extends View {
    float[] mSweep = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Slice sizes in degrees, not fractions; onDraw takes one colour per entry from color, so
     * there can be at most two entries.
     */
    public float[] humidity = {180,180};
    // Canvas
    static Canvas sharedCanvas;
    private int centerX; // 中心点X
    private int centerY; // 中心点Y
    int valueX, valueY;
    private String[] str = {"",""};
    private mAnimation ani;

    private int preWidth;

    private int flag;
    public ECGDataView(Context context) {
        super(context);
    }

    public ECGDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RectF mBigOval;
    private Paint[] mPaints;
    private final String[] color = {"#FF833C","#1DE2A8"};

    private void initView() {
        ani = new mAnimation();
        ani.setDuration(2000);

    }

    public void setData(float[] data){

        this.humidity = data;

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        mPaints = new Paint[humidity.length];
        for (int i = 0; i < humidity.length; i++) {
            mPaints[i] = new Paint();
            mPaints[i].setAntiAlias(true);
            mPaints[i].setStyle(Paint.Style.FILL);
            mPaints[i].setColor(Color.parseColor(color[i]));
        }
        // The oval's diameter is the width minus 150 dp, centred horizontally with its top 10 dp
        // down; centerX and centerY mark its centre for measureText.
        int diamter = getWidth() - dp2px(150);

        centerX = getWidth() / 2;
        centerY = dp2px(10) + diamter / 2;

        preWidth = (getWidth() - dp2px(40)) / 4;


        /** 画扇形 */
        int Y = (getWidth() / 2);
        mBigOval = new RectF();
        mBigOval.top = dp2px(10);
        mBigOval.left = Y - diamter / 2;
        mBigOval.bottom = dp2px(10) + diamter;
        mBigOval.right = Y + diamter / 2;


        Rect rect = new Rect();
        // Canvas angles run clockwise from the right, so -180 starts the first slice at the left
        // edge.
        float mStart = -180.0f;
        for (int i = 0; i < humidity.length; i++) {
            // mSweep sets how much of the slice is drawn, but the next start adds the full
            // humidity value, so a growing slice grows from its final start angle rather than from
            // the end of the one before.
            canvas.drawArc(mBigOval, mStart, mSweep[i], true, mPaints[i]);

            if (humidity[i] > 45) {
                mPaints[i].setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                mPaints[i].setAntiAlias(true);
                mPaints[i].setColor(Color.WHITE);
                mPaints[i].setTextSize(sp2px(15));
                mPaints[i].getTextBounds(str[i], 0, str[i].length(), rect);
                // Adding 180 shifts the start into measureText's frame, where 0 is the left edge;
                // diamter / 3 is two thirds of the radius, which keeps the label inside the slice.
                measureText(180 + mStart, humidity[i], diamter / 3, i);
                // Subtracting half the text width and adding half the bounds height centres the
                // text on the computed point.
                canvas.drawText(str[i], valueX - mPaints[i].measureText(str[i]) / 2, valueY + rect.height() / 2, mPaints[i]);
            }
            mStart = mStart + humidity[i];

            mPaints[i] = new Paint();
            mPaints[i].setAntiAlias(true);
            mPaints[i].setStyle(Paint.Style.FILL);
            mPaints[i].setColor(Color.parseColor(color[i]));



            mPaints[i].setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            mPaints[i].setAntiAlias(true);
            mPaints[i].setColor(Color.parseColor("#000000"));
            mPaints[i].getTextBounds(str[i], 0, str[i].length(), rect);
            mPaints[i].setTextSize(sp2px(15));
        }

    }

    /**
     * 计算锁画的文字的坐标
     *
     * @param rotateAngle 扇形 的角度
     * @param sweep       占的比例角度
     * @param radius      半径
     */
    private void measureText(float rotateAngle, float sweep, int radius, int i) {
        // This is the slice's midpoint. With slices of 120 and 240 degrees, the first midpoint is
        // 60, so the label lands at centerX - 0.5r, centerY - 0.87r: up and to the left.
        float angle = rotateAngle + sweep / (float) 2;
        // abs strips the sign from each trig term and the branch supplies it by quarter: below 90
        // goes left and up, 90 to 180 right and up, 180 to 270 right and down, and the rest left
        // and down.
        if (angle < 90) {
            valueX = (int) (centerX - Math.abs(radius * Math.cos(angle / 180
                    * Math.PI)));
            valueY = (int) (centerY - Math.abs(radius * Math.sin(angle / 180
                    * Math.PI)));
        } else if (angle >= 90 && angle < 180) {
            valueX = centerX + (int) Math.abs(radius
                    * Math.cos((180 - angle) / 180 * Math.PI));
            valueY = centerY - (int) Math.abs(radius
                    * Math.sin((180 - angle) / 180 * Math.PI));
        } else if (angle > 180 && angle < 270) {
            valueX = centerX + (int) Math.abs(radius
                    * Math.cos((angle - 180) / 180 * Math.PI));
            valueY = centerY + (int) Math.abs(radius
                    * Math.sin((angle - 180) / 180 * Math.PI));

        } else {
            valueX = centerX - (int) Math.abs(radius
                    * Math.cos((360 - angle) / 180 * Math.PI));
            valueY = centerY + (int) Math.abs(radius
                    * Math.sin((360 - angle) / 180 * Math.PI));
        }

    }

    /**
     * scaledDensity makes text follow the user's font size setting; rounding is half up, as in
     * dp2px.
     */
    private int sp2px(int spValue) {
        final float fontScale = this.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    private int dp2px(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A new animation is built on each call; flag picks its effect in applyTransformation: 2 grows
     * the slices, 1 hides them, any other value shows them whole.
     */
    public void start(int flag) {
        initView();
        this.startAnimation(ani);
        this.flag = flag;
    }

    class mAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // With flag 2 each sweep is humidity times progress, so {120, 240} at 0.5 gives sweeps
            // of 60 and 120; at progress 1 the else branch sets the full values.
            if (interpolatedTime < 1 && flag == 2) {
                for (int i = 0; i < humidity.length; i++) {
                    mSweep[i] = humidity[i] * interpolatedTime;
                }
            } else {
                if (flag == 1) {
                    for (int i = 0; i < humidity.length; i++) {
                        mSweep[i] = 0f;
                    }
                } else {
                    for (int i = 0; i < humidity.length; i++) {
                        mSweep[i] = humidity[i];
                    }
                }
            }
            invalidate();
        }
    }

}
