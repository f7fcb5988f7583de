/*
 * Draws a result panel for one measured value: two dashed vertical dividers, a light gray midline,
 * two text labels, and one orange bar whose top depends on the range the value falls in. setData
 * stores the value and redraws. onDraw calls dealWithData, which turns the value into the bar's
 * top y and the isNormal state that chooses which label is highlighted. onTouchEvent maps the
 * touch x onto one of 24 slots and marks that slot in text, apart from the drawing.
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

/**
 * 心电测量结果的柱状指示图
 */
public class EcgDetailDataView extends View {

    //画笔
    private Paint paint;
    //边框颜色
    private int mBorderColor;
    //边框大小
    private float mBorderWidth;
    /**
     * Starts at -1, outside both ranges in dealWithData, so until setData gives a value from 0 to
     * 200 no label is drawn and the bar top stays at 45.
     */
    private float datatemp = -1;//心率
    private float datatrue1 = 45;

    //默认大小
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private int[] text = new int[25];

    public EcgDetailDataView(Context context) {
        super(context);
    }

    public EcgDetailDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads attributes, with index 0 read as the border color and index
        // 1 as the border width; the other constructors leave both fields at 0. recycle runs in
        // finally, so the array is released even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }

    }

    public EcgDetailDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(float tempdata) {
        datatemp = tempdata;
        invalidate();
    }

    /**
     * Values from 0 to 100 put the bar top at the midline, (height − 20) / 2, with state 1. Values
     * above 100 up to 200 put it at 20 px, a taller bar, with state 2. Anything else, including
     * negatives and values over 200, leaves both unchanged. At height 220, a value in the lower
     * range draws a bar from y 100 to 200.
     */
    public void dealWithData(float temp, float view_height) {

        if (temp >= 0 && temp <= 100) {
            Log.i("datatrue1datatrue1", "1");
            datatrue1 = (view_height - 20) / 2;
            isNormal = 1;
        } else if (temp > 100 && temp <= 200) {
            datatrue1 = 20;
            isNormal = 2;
        }

    }

    //判断是否是正常状态
    private final int TRUE = 1;
    //是否在正常范围内[0,100]
    private int isNormal = -1;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new paint is made on each draw, so no style carries over from the previous frame.
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);

        float view_height = (float) getHeight();//界面长度
        // Ten pixels are kept off the right edge and the rest is split in thirds; part_width × 2
        // is where the right column starts.
        float view_width = getWidth() - 10;
        // 处理数据-长度
        float part_width = view_width / 3.0f;

        // 处理数据
        dealWithData(datatemp, view_height);

        // 1、画两条竖直虚线
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path framePath = new Path();
        // The dividers run from the top to 30 px above the bottom, one at x 50 and the other at 2
        // × part_width + 60.
        framePath.moveTo(50, 0);
        framePath.lineTo(50, view_height - 30);
        DashPathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effect);
        canvas.drawPath(framePath, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path framePath2 = new Path();
        framePath2.moveTo(part_width * 2 + 60, 0);
        framePath2.lineTo(part_width * 2 + 60, view_height - 30);
        DashPathEffect effect2 = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effect2);
        canvas.drawPath(framePath2, paint);

        paint = new Paint();
        paint.setColor(Color.parseColor("#D3D3D3"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        canvas.drawLine(50, (view_height - 20) / 2, part_width * 2, (view_height - 20) / 2, paint);
        canvas.drawLine(part_width * 2 + 60, (view_height - 20) / 2, view_width, (view_height - 20) / 2, paint);

        // 添加心率标识文字
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
        // State 1 draws the upper label gray and the lower one orange, and state 2 swaps those
        // colors. Any other state draws no label. Both labels are centered at x (2 × part_width +
        // 80) / 2.
        switch (isNormal) {
            case TRUE:
                //在正常范围内
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(getResources().getString(R.string.text_detail_ecg_measure1), (part_width * 2 + 80) / 2,
                        (view_height - 20) / 4, paint);
                paint.setColor(Color.parseColor("#FF833C"));
                canvas.drawText(getResources().getString(R.string.text_detail_br_measure3), (part_width * 2 + 80) / 2,
                        (view_height - 20) * 3 / 4, paint);
                break;
            case 2:
                //不在正常范围内
                paint.setColor(Color.parseColor("#FF833C"));
                canvas.drawText(getResources().getString(R.string.text_detail_ecg_measure1), (part_width * 2 + 80) / 2,
                        (view_height - 20) / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(getResources().getString(R.string.text_detail_br_measure3), (part_width * 2 + 80) / 2,
                        (view_height - 20) * 3 / 4, paint);

                break;
        }

        paint.setColor(Color.parseColor("#FF833C"));
        paint.setStyle(Paint.Style.FILL);
        // The bar is 60 px wide, ends at 80 + 2.5 × part_width, and reaches down to 20 px above
        // the bottom. With width 610, part_width is 200, so the bar spans x 520 to 580.
        float barRight = 80 + part_width * 2 + part_width / 2;
        canvas.drawRect(barRight - 60, datatrue1, barRight, view_height - 20, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Splits the width minus 30 dp into 25 slots. The ±15 dp terms cancel, so slot i is hit
        // for x strictly between (i+1) × temp and (i+1) × temp + 30 dp. With width 1000 px at
        // density 2, temp is 37 and slot 0 covers 37 to 97. Windows wider than a slot overlap, and
        // because each hit zeroes the others, the last matching slot stays marked.
        int temp = (getWidth() - dp2px(30)) / 25;
        int i_;
        int x = (int) event.getX();
        for (int i = 0; i < 24; i++) {
            i_ = i + 1;
            if (x > i_ * temp - dp2px(15) + dp2px(15) && x < i_ * temp + dp2px(15) + dp2px(15)) {
                text[i] = 1;
                for (int j = 0; j < 24; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }
                // invalidate must run on the UI thread; on any other thread, postInvalidate queues
                // the redraw.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    // 非主线程使用这个方法
                    postInvalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 根据手机分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dp2px(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    private int sp2px(int spValue) {
        // Same rounding as dp2px, but scaledDensity also follows the user's font size setting.
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

}
