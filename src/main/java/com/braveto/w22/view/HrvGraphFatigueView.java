/*
 * Draws a fatigue gauge: a level bitmap chosen from an energy value, a triangle marker and a white
 * line at that level's height, and three text labels on stretched background bitmaps to the right.
 * Callers pass the value and layout margins in dp through setData, which stores them in px and
 * invalidates. onMeasure keeps the chosen width in X_axis. onDraw picks one of three levels from
 * fixed thresholds and calls draw123, which centers the whole group horizontally in that width. In
 * show mode 2, onDraw replaces the font size and margins and scales the gauge bitmap to a third of
 * the width.
 */
package com.braveto.w22.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

/**
 * All bitmaps, strings and paints are loaded once in init, and each draw reads the layout fields
 * shared by setData, onMeasure and onDraw.
 */
public class HrvGraphFatigueView extends View {

    /**
     * When true, the triangle marker is not drawn; the gauge bitmap, level line and labels are
     * still drawn.
     */
    public boolean is_empty;
    /**
     * Energy thresholds set in init; onDraw compares only against limit2, limit3 and limit4.
     */
    private float limit1;
    private float limit2;
    private float limit3;
    private float limit4;
    private Paint paint;
    /**
     * 控件左上角
     */
    private int leftmargin1, leftmargin2;
    /**
     * Vertical offsets in px: topmargin1 is the top of the gauge bitmap, topmargin2 shifts the
     * marker, line and labels down from it, and topmargin3 shifts the label baselines further and
     * may be negative.
     */
    private int topmargin1, topmargin2, topmargin3;
    /**
     * Half of this (1 px) is subtracted from a level's y to place the line and the label anchors.
     */
    private int barHeight = 2;

    private Context context;
    /**
     * Width chosen in onMeasure; draw123 centers the group within it and show mode 2 scales the
     * gauge from it.
     */
    private int X_axis;

    private Paint linePaint;
    /**
     * Gauge bitmaps for levels 1, 2 and 3 respectively.
     */
    private Bitmap srcBit1, srcBit2, srcBit3;
    private Bitmap srcTrangle;
    /**
     * bitMapW/bitMapH are the gauge size after scaling, recomputed on each onDraw;
     * bitMapW2/bitMapH2 are the triangle's unscaled size.
     */
    private int bitMapW, bitMapH;
    private int bitMapW2, bitMapH2;
    /**
     * Whole area of the unscaled gauge bitmap, set once in init and used as the source, so the
     * full image is stretched into the scaled destination.
     */
    private Rect srcBitRect = new Rect();
    /**
     * Scratch destination rectangle reused for the gauge, triangle and label positions within one
     * draw123 call.
     */
    private RectF rectf = new RectF();
    // 当前的能量
    private float energy = 30;
    private Paint fontPaint;
    private int textHeight;
    private int textWidth;
    /**
     * 2 selects the compact layout in onDraw; any other value keeps scale 1 and the caller's
     * margins.
     */
    private int show_mode;
    private float scale = 1.0f;
    private String str1, str2, str3;

    public HrvGraphFatigueView(Context context) {

        this(context, null);
    }

    public HrvGraphFatigueView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public HrvGraphFatigueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains to this one, so init runs once per view.
        init(context);


    }

    public void setData(float value) {

        // Defaults are show mode 1 and margins of 40, 8, 40, 10 and -2 dp.
        setData(value, 1, 40, 8, 40, 10, -2);
        invalidate();
    }

    /**
     * left1 offsets the centered group, left2 is the gap between the triangle and the labels, and
     * top1 to top3 fill topmargin1 to topmargin3.
     */
    public void setData(float value, int show_mode, int left1, int left2, int top1, int top2, int top3) {
        energy = value;
        this.show_mode = show_mode;
        leftmargin1 = dp2px(left1);
        leftmargin2 = dp2px(left2);
        topmargin1 = dp2px(top1);
        topmargin2 = dp2px(top2);
        topmargin3 = dp2px(top3);
        invalidate();
    }

    private void init(Context context) {
        this.context = context;
        limit1 = 25;
        limit4 = 75;
        // With 25 and 75 the span is 50, so limit2 = 25 + 16.67 ≈ 41.67 and limit3 = 75 - 16.67 ≈
        // 58.33.
        limit2 = limit1 + (limit4 - limit1) / 3;
        limit3 = limit4 - (limit4 - limit1) / 3;

        srcBit1 = BitmapFactory.decodeResource(getResources(), R.drawable.dainci3);
        srcBit2 = BitmapFactory.decodeResource(getResources(), R.drawable.dainci2);
        srcBit3 = BitmapFactory.decodeResource(getResources(), R.drawable.dainci1);
        srcTrangle = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sanjiao);
        str1 = getResources().getString(R.string.main_Normal);
        str2 = getResources().getString(R.string.main_Tired);
        str3 = getResources().getString(R.string.main_Verytired);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);

        fontPaint = new Paint();
        fontPaint.setColor(Color.WHITE);
        fontPaint.setAntiAlias(true);
        fontPaint.setStyle(Paint.Style.STROKE);
        fontPaint.setTextSize(sp2px(18));
        fontPaint.setTypeface(MyApplication.sRegular);
        Log.e("info", "" + fontPaint.getXfermode());

        // Line height of the label font from ascent to descent; recomputed in onDraw when show
        // mode 2 changes the text size.
        textHeight = (int) (fontPaint.descent() - fontPaint.ascent());

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6);
        // Unscaled gauge size here; onDraw overwrites bitMapW/bitMapH with scaled values before
        // each draw.
        bitMapW = srcBit1.getWidth();
        bitMapH = srcBit1.getHeight();

        bitMapW2 = srcTrangle.getWidth();
        bitMapH2 = srcTrangle.getHeight();
        srcBitRect.left = 0;
        srcBitRect.top = 0;
        srcBitRect.right = bitMapW;
        srcBitRect.bottom = bitMapH;

    }

    /**
     * Width under AT_MOST is capped at 720 px and falls through to EXACTLY, which keeps the given
     * size; UNSPECIFIED gives 0. Height keeps the given size except under UNSPECIFIED, where it is
     * 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mySize;
        int height = 0;
        int mode;
        mode = MeasureSpec.getMode(widthMeasureSpec);

        mySize = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                mySize = Math.min(720, mySize);
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
                mySize = 0;
        }
        X_axis = mySize;

        mode = MeasureSpec.getMode(heightMeasureSpec);

        int mAllHeight = MeasureSpec.getSize(heightMeasureSpec);

        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                height = mAllHeight;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = 0;
                break;
        }
        setMeasuredDimension(mySize, height);
    }

    String tag = "MyTag";

    /**
     * index1 selects the level: 1 uses srcBit1, 2 uses srcBit2, anything else srcBit3. index2 of
     * 1, 3 or 5 places the marker and line at index2/6 of the gauge height. The three labels are
     * always drawn at 1/6, 3/6 and 5/6, whatever the level.
     */
    private synchronized void draw123(Canvas canvas, int index1) {
        Bitmap srcBit = srcBit3;
        // 锚点
        int index2 = 0;
        String text = str3;
        if (index1 == 1) {
            srcBit = srcBit1;
            index2 = 1;
            text = str1;

        } else if (index1 == 2) {
            index2 = 3;
            srcBit = srcBit2;
            text = str2;
        } else {
            index2 = 5;
        }

        // Only the first label's width is measured; it reserves room for the label column when
        // centering.
        textWidth = (int) fontPaint.measureText(str1);

        //bitmap和trangle位置
        int bt = (X_axis - bitMapW - bitMapW - bitMapW2 - leftmargin2 - textWidth) / 2;
        // bt is half the space left after two gauge widths, the triangle, the gap and the label;
        // e.g. X_axis 720, gauge 200, triangle 20, gap 22, text 80 gives (720-400-20-22-80)/2 =
        // 141.
        rectf.left = leftmargin1 + bt;
        rectf.top = topmargin1;
        rectf.right = rectf.left + bitMapW;
        rectf.bottom = rectf.top + bitMapH;
        canvas.drawBitmap(srcBit, srcBitRect, rectf, paint);

        rectf.left = leftmargin1 + bitMapW + bt;
        // The triangle is vertically centered on the level's y: with bitMapH 300 and index2 3,
        // that y is 150 px below topmargin1 + topmargin2.
        rectf.top = topmargin1 + topmargin2 + bitMapH * index2 / 6 - bitMapH2 / 2;
        rectf.right = rectf.left + bitMapW2;
        rectf.bottom = rectf.top + bitMapH2;
        if (!is_empty) {
            canvas.drawBitmap(srcTrangle, null, rectf, paint);
        }

        // 线
        float startX = leftmargin1 + bt;
        float stopX = leftmargin1 + bt + bitMapW;
        // Same level y as the marker, less half of barHeight.
        float nowY = topmargin1 + topmargin2 + bitMapH * index2 / 6 - barHeight / 2;
        canvas.drawLine(startX, nowY, stopX, nowY, linePaint);

        //text及文本框位置大小
        rectf.left = rectf.left + bitMapW2 + leftmargin2;
        rectf.top = topmargin1 + topmargin2 + bitMapH * 1 / 6 + textHeight / 2 + topmargin3;

        //bitmap和trangle位置
        int bt2 = X_axis - bitMapW - bitMapW - bitMapW2 - leftmargin2 - textWidth;
        bt2 = bt2 / 2;
        rectf.left = leftmargin1 + bt2;
        rectf.top = topmargin1;
        rectf.right = rectf.left + bitMapW;
        rectf.bottom = rectf.top + bitMapH;

        canvas.drawBitmap(srcBit, srcBitRect, rectf, paint);
        canvas.drawLine(startX, nowY, stopX, nowY, linePaint);
        rectf.left = leftmargin1 + bitMapW + bt2;
        rectf.top = topmargin1 + topmargin2 + bitMapH * 1 / 6 - bitMapH2 / 2;
        rectf.right = rectf.left + bitMapW2;
        rectf.bottom = rectf.top + bitMapH2;
        // Anchor y of the first label, at 1/6 of the gauge height; its background is centered
        // around it.
        float nowY2 = topmargin1 + topmargin2 + bitMapH * 1 / 6 - barHeight / 2;
        //文本框位置大小
        rectf.left = rectf.left + bitMapW2 + leftmargin2;
        // The label column starts after the triangle plus the leftmargin2 gap; the baseline sits
        // half a text height below the anchor, plus topmargin3.
        rectf.top = topmargin1 + topmargin2 + bitMapH * 1 / 6 + textHeight / 2 + topmargin3;

        //缩放图片
        Bitmap resizedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hrv_graph_tired);
        // The background is stretched horizontally to the label width plus 15 px; its height is
        // kept.
        resizedBitmap = getResizedBitmap(resizedBitmap, getTextWidth(str1));

        Rect srcBitRect1 = new Rect();
        RectF rectFF = new RectF();
        rectFF.left = rectf.left;
        rectFF.top = nowY2 - resizedBitmap.getHeight() / 2;
        rectFF.right = rectf.left + resizedBitmap.getWidth();
        // The background runs from half its height above the anchor to half its height below the
        // baseline.
        rectFF.bottom = rectf.top + resizedBitmap.getHeight() / 2;
        srcBitRect1.left = 0;
        srcBitRect1.top = 0;
        srcBitRect1.right = resizedBitmap.getWidth();
        srcBitRect1.bottom = resizedBitmap.getHeight();
        // This works out to textHeight/2 + topmargin3 + 1 + twice the halved background height,
        // and is reused for the other two labels, so all three backgrounds share it.
        float rect_height = rectFF.bottom - rectFF.top;
        drawTextWithBitmap(canvas, resizedBitmap, srcBitRect1, rectFF, str1, rectf, rect_height, fontPaint);


        /**************************************中********************************************************* */

        rectf.top = topmargin1 + topmargin2 + bitMapH * 3 / 6 + textHeight / 2
                + topmargin3;
        // 缩放图片
        resizedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hrv_graph_verytired);
        resizedBitmap = getResizedBitmap(resizedBitmap, getTextWidth(str2));

        rectFF.left = rectf.left;
        // drawTextWithBitmap places backgrounds from their bottom and rect_height, so this top
        // value does not change what is drawn.
        rectFF.top = rectFF.top + topmargin1 + topmargin2 + topmargin3 + topmargin3;
        rectFF.right = rectf.left + resizedBitmap.getWidth();
        rectFF.bottom = rectf.top + resizedBitmap.getHeight() / 2;
        srcBitRect1.left = 0;
        srcBitRect1.top = 0;
        srcBitRect1.right = resizedBitmap.getWidth();
        srcBitRect1.bottom = resizedBitmap.getHeight();

        drawTextWithBitmap(canvas, resizedBitmap, srcBitRect1, rectFF, str2, rectf, rect_height, fontPaint);


        // Third label's baseline, at 5/6 of the gauge height.
        rectf.top = topmargin1 + topmargin2 + bitMapH * 5 / 6 + textHeight / 2
                + topmargin3;
        // 缩放图片
        resizedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hrv_graph_normal);
        resizedBitmap = getResizedBitmap(resizedBitmap, getTextWidth(str3));

        rectFF.top = rectFF.top + topmargin1 + topmargin2 + topmargin3;

        rectFF.left = rectf.left;
        rectFF.right = rectf.left + resizedBitmap.getWidth();
        rectFF.bottom = rectf.top + resizedBitmap.getHeight() / 2;
        srcBitRect1.left = 0;
        srcBitRect1.top = 0;
        srcBitRect1.right = resizedBitmap.getWidth();
        srcBitRect1.bottom = resizedBitmap.getHeight();

        drawTextWithBitmap(canvas, resizedBitmap, srcBitRect1, rectFF, str3, rectf, rect_height, fontPaint);


    }

    //计算要绘制的字符串长度
    private int getTextWidth(String str) {
        // The extra 15 px lets the background extend past the text; with the 10 px text inset, 5
        // px remain on the right.
        int textWidth = (int) fontPaint.measureText(str) + 15;
        return textWidth;
    }

    //根据想要的宽高画出 Bitmap
    private Bitmap getResizedBitmap(Bitmap resizedBitmap, int widthh) {
        int width = resizedBitmap.getWidth();
        int height = resizedBitmap.getHeight();
        // scaleHeight is always 1, so only the width changes: a 100 px wide bitmap with widthh 115
        // is scaled by 1.15 in x.
        float scaleHeight = ((float) height) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(((float) widthh) / width, scaleHeight);
        // Builds a new bitmap from the whole source through the matrix, without filtering.
        resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }


    //根据画出的bitmap 绘制文本内容
    private void drawTextWithBitmap(Canvas canvas, Bitmap resizedBitmap, Rect srcBitRect1, RectF rectFF, String str,
                                    RectF rectf, float rect_height, Paint fontPaint) {
        // Only rectFF.bottom is used vertically: the picture spans rect_height upward from it.
        float bl = rectFF.bottom - rect_height;
        float br = rect_height + bl;
        RectF pictureRect = new RectF(rectFF.left, bl, rectFF.right, br);
        canvas.drawBitmap(resizedBitmap, srcBitRect1, pictureRect, fontPaint);
        // Text starts 10 px inside the background's left edge, on the baseline passed in
        // rectf.top.
        canvas.drawText(str, rectFF.left + 10, rectf.top, fontPaint);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Compact mode fits three gauge widths into X_axis, e.g. X_axis 720 and a 120 px gauge
        // give scale 2.0 and a 240 px gauge. The font size and margins set here stay in the fields
        // and override those from setData.
        if (show_mode == 2) {
            scale = ((float) X_axis) / (((float) srcBit1.getWidth()) * 3);
            fontPaint.setColor(Color.WHITE);
            fontPaint.setAntiAlias(true);
            fontPaint.setStyle(Paint.Style.STROKE);
            fontPaint.setTextSize(sp2px(12));
            fontPaint.setTypeface(MyApplication.sRegular);

            textHeight = (int) (fontPaint.descent() - fontPaint.ascent());

            leftmargin1 = dp2px(20);
            leftmargin2 = dp2px(4);
            topmargin1 = dp2px(20);
            topmargin2 = dp2px(5);
            topmargin3 = dp2px(-1);
        } else {
            // Other modes draw the gauge at its decoded pixel size.
            scale = 1.0f;
        }

        bitMapW = (int) ((float) srcBit1.getWidth() * scale);
        bitMapH = (int) ((float) srcBit1.getHeight() * scale);

        // A negative energy draws nothing.
        if (energy < 0) {

            return;
        }
        // Level 1 covers values up to about 41.67, including the default of 30; level 2 covers up
        // to about 58.33.
        if (energy <= limit2) {
            // 1
            draw123(canvas, 1);

        } else if (energy <= limit3) {
            // 2
            draw123(canvas, 2);
        } else if (energy <= limit4) {
            // 3
            draw123(canvas, 3);
        } else {
            // Values above limit4 also use level 3.
            draw123(canvas, 3);
        }
    }

    /**
     * 把DP转换成px，根据手机的分辨率转换
     */
    private int dp2px(int dp) {
        // Rounds by adding 0.5 before truncating: density 2.75 and 40 dp give 110.5, so 110.
        // Negative inputs truncate toward zero: -2 dp at density 3 gives -5.5, so -5.
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 把sp转换成px，根据手机的分辨率转换
     */
    private int sp2px(int sp) {
        // Uses scaledDensity, so the result also follows the user's font-size setting; rounding
        // matches dp2px.
        return (int) (getContext().getResources().getDisplayMetrics().scaledDensity * sp + 0.5f);
    }
}
