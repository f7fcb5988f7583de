/*
 * Draws a scale bitmap centred horizontally, writes three band labels over it, and marks a 0 to
 * 100 value with a half-transparent black vertical bar. addValue only stores the number and
 * requests a redraw; the starting value of -1 means no bar is drawn until a non-negative value
 * arrives.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

public class HrvProgressMoodView extends View {
    private Paint paint;
    private int value=-1;
    private String[] notes;
    private int X_axis;
    private int Y_axis;
    private Bitmap srcBit;

    public HrvProgressMoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    public HrvProgressMoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HrvProgressMoodView(Context context) {
        super(context);
        init();
    }

    public void addValue(int i){
        value=i;
        postInvalidate();
    }

    private void init() {
        srcBit = BitmapFactory.decodeResource(getResources(), R.drawable.report_hrv1);
        paint = new Paint();
        notes = new String[]{"low (25)","calm (50)","excitement (75)"};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width=0;
        if(widthMode==MeasureSpec.EXACTLY){
            width = widthSize;
        }else if(widthMode==MeasureSpec.AT_MOST){
            width = 1080;
        }
        // the height follows the width mode: fixed unless the width is unspecified
        int height = 0;
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            height = 130;
        }
        X_axis=width;
        Y_axis=height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(MyApplication.sRegular);

        int w = srcBit.getWidth();
        int h =srcBit.getHeight();

        // The bitmap keeps its natural size, centred horizontally with integer division and placed
        // 10 px below the top.
        RectF rf = new RectF((X_axis-w)/2, 10, (X_axis-w)/2 + w, h+10);
        canvas.drawBitmap(srcBit, null, rf, paint);
        // The bitmap is split into three equal bands and each label is centred in its band: with w
        // = 600, spx = 200 and the second label centres 300 px into the bitmap.
        int spx = w/3;
        for (int i = 0; i < notes.length; i++) {
            float width = paint.measureText(notes[i]);
            float height = paint.descent() - paint.ascent();
            canvas.drawText(notes[i], (X_axis-w)/2 +i*spx + spx/2 - width/2, h/2 + 10 + height/2, paint);
        }
        paint.setStrokeWidth(8);
        paint.setColor(Color.BLACK);
        paint.setAlpha(128);
        if(value<0)return;
        // The bar sits w * value / 100 from the bitmap's left edge, so 50 on a 600 px bitmap gives
        // 300; values are not clamped, and the bar runs from 5 px above the bitmap to 5 px below
        // it.
        float x = (X_axis-w)/2 +(w*value)/100f;
        canvas.drawLine(x, 5, x, h+15, paint);
        paint.reset();
    }
}
