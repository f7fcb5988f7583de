/*
 * Draws a horizontal gauge: a rainbow bitmap centred in the view, six text labels centred on six
 * equal bands, five boundary numbers under the inner band edges, and a semi-transparent black
 * marker line for the value passed to addValue. addValue stores the value and requests a redraw.
 * onMeasure records the width and height that onDraw uses to centre the bitmap. The marker
 * position is piecewise linear: the bands span 0–50, 50–60, 60–100, 100–110, 110–120 and 120–200,
 * so the same step in value moves the marker by different distances in different bands.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

public class UvProgressView extends View {
    private Bitmap srcBit;
    private Paint paint;
    private String[] str;
    private String[] num;
    /**
     * Width and height saved by onMeasure; onDraw uses X_axis to find the bitmap's left edge,
     * (X_axis - width) / 2.
     */
    private int X_axis;
    private int Y_axis;
    /**
     * Any negative value means no reading yet, and onDraw then returns before drawing the marker.
     */
    private int value = -1;

    public UvProgressView(Context context) {
        super(context);
        init();
    }

    public UvProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UvProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void addValue(int value) {
        this.value = value;
        // postInvalidate only queues a redraw on the UI thread, so this method may be called from
        // any thread.
        postInvalidate();
    }

    /**
     * 初始化
     */
    private void init() {
        srcBit = BitmapFactory.decodeResource(getResources(), R.drawable.report_rainbow);
        paint = new Paint();
        // One label per band and one number per inner boundary; onDraw splits the bitmap into six
        // bands, so these arrays must keep lengths six and five.
        str = new String[]{"abnormal", "slow", "normal", "faster", "too fast", "abnormal"};
        num = new String[]{"50", "60", "100", "110", "120"};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is read. EXACTLY keeps the given width, AT_MOST ignores the offered
        // size and asks for 1080 px, and both fix the height at 130 px; UNSPECIFIED gives 0 x 0.
        int mWidth = 0;
        int mHeight = 0;
        int modeX = MeasureSpec.getMode(widthMeasureSpec);
        int sizeX = MeasureSpec.getSize(widthMeasureSpec);
        if (modeX == MeasureSpec.EXACTLY) {
            mWidth = sizeX;
            mHeight = 130;
        } else {
            if (modeX == MeasureSpec.AT_MOST) {
                mWidth = 1080;
                mHeight = 130;
            } else {
                mWidth = 0;
                mHeight = 0;
            }
        }
        X_axis = mWidth;
        Y_axis = mHeight;
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(MyApplication.sRegular);
        int width = srcBit.getWidth();
        int height = srcBit.getHeight();
        // The source skips the bitmap's top 10 rows, and the destination also starts at y 10, so
        // the strip is drawn unscaled; a 600 px bitmap in a 1080 px view lands at x 240 to 840.
        Rect src = new Rect(0, 10, width, height);
        RectF des = new RectF((X_axis - width) / 2, 10, (X_axis - width) / 2 + width, height);
        canvas.drawBitmap(srcBit, src, des, paint);
        // Integer division, so a bitmap 604 px wide gives bands of 100 px and leaves 4 px at the
        // right end outside every band.
        int cut = width / 6;
        for (int i = 0; i < str.length; i++) {
            float floatx = paint.measureText(str[i]);// 得到总体长度
            float floaty = paint.descent() - paint.ascent();// 得到总体高度
            // Each label is centred on its band: band left edge plus half a band, minus half the
            // text width.
            canvas.drawText(str[i], (X_axis - width) / 2 + cut * i + cut / 2
                    - floatx / 2, height / 2 + floaty / 2, paint);
        }
        paint.setTextSize(25);
        for (int i = 0; i < num.length; i++) {
            float floatx = paint.measureText(num[i]);// 得到总体长度
            float floaty = paint.descent() - paint.ascent();// 得到总体高度
            // Number i sits on the boundary after band i, so "60" is centred on left + 2 * cut.
            canvas.drawText(num[i], (X_axis - width) / 2 + cut * (i + 1)
                    - floatx / 2, height + floaty + 10, paint);
        }
        paint.setStrokeWidth(8);
        paint.setColor(Color.BLACK);
        paint.setAlpha(128);
        if (value < 0) {
            return;
        } else if (value <= 50) {
            // The float cast comes before the divisions so the fraction survives; value 30 gives t
            // = 30 / 50 * cut = 0.6 * cut.
            float t = (float) value * 1 / 50 * cut;
            canvas.drawLine((X_axis - width) / 2 + t, 5, (X_axis - width) / 2 + t, height + 5, paint);
        } else if (value <= 60) {
            float t = (float) (value - 50) * 1 / 10 * cut;
            canvas.drawLine((X_axis - width) / 2 + cut + t, 5, (X_axis - width) / 2 + cut + t, height + 5, paint);
        } else if (value <= 100) {
            // Value 80 gives t = 20 / 40 * cut = 0.5 * cut, so the marker is drawn at left + 2.5 *
            // cut.
            float t = (float) (value - 60) * 1 / 40 * cut;
            canvas.drawLine((X_axis - width) / 2 + cut * 2 + t, 5, (X_axis - width) / 2 + cut * 2 + t, height + 5, paint);
        } else if (value <= 110) {
            float t = (float) (value - 100) * 1 / 10 * cut;
            canvas.drawLine((X_axis - width) / 2 + cut * 3 + t, 5, (X_axis - width) / 2 + cut * 3 + t, height + 5, paint);
        } else if (value <= 120) {
            float t = (float) (value - 110) * 1 / 10 * cut;
            canvas.drawLine((X_axis - width) / 2 + cut * 4 + t, 5, (X_axis - width) / 2 + cut * 4 + t, height + 5, paint);
        } else if (value <= 200) {
            float t = (float) (value - 120) * 1 / 80 * cut;
            canvas.drawLine((X_axis - width) / 2 + cut * 5 + t, 5, (X_axis - width) / 2 + cut * 5 + t, height + 5, paint);
        } else {
            // Values above 200 pin the marker to the bitmap's right edge.
            canvas.drawLine((X_axis - width) / 2 + width, 5, (X_axis - width) / 2 + width, height + 5, paint);
        }
        // Clears the marker's colour, alpha and stroke width from the shared paint; the
        // negative-value return above exits before reaching this line.
        paint.reset();
    }
}
