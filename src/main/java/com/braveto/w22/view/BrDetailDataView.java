/*
 * Draws a respiration-rate gauge on two 0–50 scales split at 12, 15, 25, 30 and 37. The left panel
 * draws six category labels and colours the one for the current band blue. The right panel draws a
 * filled blue bar whose top edge follows the value. setData stores the value and requests a
 * redraw. onDraw calls dealWithData with the current view height, which converts the value into a
 * band number and a bar-top y coordinate before anything is painted. Touches are mapped to one of
 * 24 horizontal slots recorded in text.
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
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;

public class BrDetailDataView extends View {
    private Paint paint;
    /**
     * Value to plot. The initial -1 lies outside every band, so dealWithData leaves the state
     * unchanged, no label is highlighted and the bar keeps its starting top.
     */
    private float datatemp = -1;
    /**
     * Y pixel of the bar's top edge, written by dealWithData on each draw. Out-of-range values
     * keep the previous result, which is 45 before any valid value.
     */
    private float datatrue1 = 45;
    /**
     * One flag per touch slot. onTouchEvent leaves at most one of indices 0–23 equal to TRUE;
     * index 24 is never written.
     */
    private int[] text = new int[25];
    private final int TRUE = 0x00000001;//正常
    /**
     * Band number 1–6 set by dealWithData; band n highlights brMeasureStr[n-1]. The initial -1
     * matches no switch case, so no label text is drawn.
     */
    private int isNormal = -1;//呼吸类型
    /**
     * Six category labels in band order: index 0 is drawn on the bottom row (0–12) and index 5 on
     * the top row (37–50).
     */
    private String[] brMeasureStr;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;

    private int mBorderColor;
    /**
     * Only the two-argument constructor sets this. Otherwise it stays 0, which Paint draws as a
     * hairline.
     */
    private float mBorderWidth;

    public BrDetailDataView(Context context) {
        super(context);
        brMeasureStr = new String[]{
                getResources().getString(R.string.text_detail_br_measure1),
                getResources().getString(R.string.text_detail_br_measure2),
                getResources().getString(R.string.text_detail_br_measure3),
                getResources().getString(R.string.text_detail_br_measure4),
                getResources().getString(R.string.text_detail_br_measure5),
                getResources().getString(R.string.text_detail_br_measure6),
        };
    }

    public BrDetailDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brMeasureStr = new String[]{
                getResources().getString(R.string.text_detail_br_measure1),
                getResources().getString(R.string.text_detail_br_measure2),
                getResources().getString(R.string.text_detail_br_measure3),
                getResources().getString(R.string.text_detail_br_measure4),
                getResources().getString(R.string.text_detail_br_measure5),
                getResources().getString(R.string.text_detail_br_measure6),
        };
        // Reads styleable indices 0 and 1 as a colour and a dimension. Missing attributes fall
        // back to red and 1 px.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            // Recycled in finally so the TypedArray is released even if a getter throws.
            a.recycle();
        }
    }

    public BrDetailDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        brMeasureStr = new String[]{
                getResources().getString(R.string.text_detail_br_measure1),
                getResources().getString(R.string.text_detail_br_measure2),
                getResources().getString(R.string.text_detail_br_measure3),
                getResources().getString(R.string.text_detail_br_measure4),
                getResources().getString(R.string.text_detail_br_measure5),
                getResources().getString(R.string.text_detail_br_measure6),
        };
    }

    /**
     * Only stores the value; the band and bar height are derived later in onDraw, once the height
     * is known.
     */
    public void setData(float datatemp) {
        this.datatemp = datatemp;
        invalidate();
    }

    /**
     * Maps the value to a y coordinate on a scale where y = h-25 is 0 and y = 0 is 50. Each of the
     * six bands takes (h-25)/6 pixels and the value is interpolated linearly inside its band. For
     * example, with h = 325 and value 20, the band is [15,25), so y = 300*3/6 + 50*(1 - 5/10) =
     * 175 and isNormal = 3.
     */
    public void dealWithData(float datatemp, float h) {
        if (datatemp >= 0 && datatemp < 12) {
            datatrue1 = (h - 25) * 5 / 6 + 1 * (h - 25) / 6 * (1f - datatemp / 12f);
            isNormal = 1;
        } else if (datatemp >= 12 && datatemp < 15) {
            datatrue1 = (h - 25) * 4 / 6 + 1 * (h - 25) / 6 * (1f - (datatemp - 12f) / 3f);
            isNormal = 2;
        } else if (datatemp >= 15 && datatemp < 25) {
            datatrue1 = (h - 25) * 3 / 6 + 1 * (h - 25) / 6 * (1f - (datatemp - 15f) / 10f);
            isNormal = 3;
        } else if (datatemp >= 25 && datatemp < 30) {
            datatrue1 = (h - 25) * 2 / 6 + 1 * (h - 25) / 6 * (1f - (datatemp - 25f) / 5f);
            isNormal = 4;
        } else if (datatemp >= 30 && datatemp < 37) {
            datatrue1 = (h - 25) * 1 / 6 + 1 * (h - 25) / 6 * (1f - (datatemp - 30f) / 7f);
            isNormal = 5;
        } else if (datatemp >= 37 && datatemp < 50) {
            // Upper bound is exclusive, so 50 and above, like negatives, update nothing.
            datatrue1 = (h - 25) * 0 / 6 + 1 * (h - 25) / 6 * (1f - (datatemp - 37f) / 13f);
            isNormal = 6;
        }
    }

    /**
     * Paints in order: dashed vertical dividers, grey grid, scale numbers, category labels, then
     * the bar on top.
     */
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


        // Width loses 10 px as a right margin. The two thirds go to the label panel and the rest
        // to the bar panel; with width 600, width_up is about 196.7.
        float height_byte = this.getHeight();
        float width_byte = this.getWidth() - 10;
        //虚线的长和宽
        float width_up = width_byte / 3;
        float width_down = width_byte / 3;
        float x;

        // Must run before the switch and the bar, which read isNormal and datatrue1 computed
        // against this height.
        dealWithData(datatemp, height_byte);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);

        Path path = new Path();
        // 表格的左边虚线
        path.moveTo(50, 0);
        path.lineTo(50, height_byte - 30);
        // 5 px dashes with 5 px gaps, phase 1.
        PathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effect);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path1 = new Path();

        // 表格的中间虚线
        x = width_up * 2 + 60;
        path1.moveTo(x, 0);
        path1.lineTo(x, height_byte - 30);
        PathEffect effect1 = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effect1);
        canvas.drawPath(path1, paint);

        // Grid row spacing: seven lines from y = 10 to y = h-35, which is a slightly different
        // span from the (h-25)/6 scale used by labels and the bar. With h = 325 it is about 46.7.
        float flotage = (height_byte - 45) / 6;


        // A new Paint is created so the dash effect does not carry over to the solid grid lines.
        paint = new Paint();
        paint.setColor(Color.parseColor("#D3D3D3"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        // 表格横线
        for (int i = 0; i < 7; i++) {
            // Each row is drawn twice, once in each panel, leaving a 60 px gap for the middle
            // divider.
            canvas.drawLine(50, 10 + flotage * i, width_up * 2, 10 + flotage * i, paint);
            canvas.drawLine(width_up * 2 + 60, 10 + flotage * i, width_byte, 10 + flotage * i, paint);
        }
        // 表格左边数值
        paint.setTextSize(18);
        paint.setColor(Color.parseColor("#949599"));
        canvas.drawText("0", 20, height_byte - 25, paint);
        // Numbers sit on the (h-25)/6 boundaries that dealWithData uses, so a value of 12 puts the
        // bar top level with the "12" label.
        canvas.drawText("12", 15, (height_byte - 25) * 5 / 6, paint);
        canvas.drawText("15", 15, (height_byte - 25) * 4 / 6, paint);
        canvas.drawText("25", 5, (height_byte - 25) * 3 / 6, paint);
        canvas.drawText("30", 5, (height_byte - 25) * 2 / 6, paint);
        canvas.drawText("37", 5, (height_byte - 25) / 6, paint);
        canvas.drawText("50", 5, 20, paint);
        // 表格右边数值
        paint.setColor(Color.parseColor("#949599"));
        canvas.drawText("0", width_up * 2 + 40, height_byte - 25, paint);
        canvas.drawText("12", width_up * 2 + 30, (height_byte - 25) * 5 / 6, paint);
        canvas.drawText("15", width_up * 2 + 30, (height_byte - 25) * 4 / 6, paint);
        canvas.drawText("25", width_up * 2 + 20, (height_byte - 25) * 3 / 6, paint);
        canvas.drawText("30", width_up * 2 + 20, (height_byte - 25) * 2 / 6, paint);
        canvas.drawText("37", width_up * 2 + 20, (height_byte - 25) / 6, paint);
        canvas.drawText("50", width_up * 2 + 20, 20, paint);

        // 呼吸类型
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.CENTER);
        // All six labels are always drawn grey except the current band's label, which is blue;
        // label k sits a quarter row above grid row k.
        switch (isNormal) {
            case 1:
                paint.setColor(Color.parseColor("#2582E1"));
                // Centred horizontally at (2*width_up + 80)/2, i.e. about 236.7 px when width is
                // 600.
                canvas.drawText(brMeasureStr[0], (width_up * 2 + 80) / 2f, flotage * 6 - flotage / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[1], (width_up * 2 + 80) / 2f, flotage * 5 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[2], (width_up * 2 + 80) / 2f, flotage * 4 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[3], (width_up * 2 + 80) / 2f, flotage * 3 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[4], (width_up * 2 + 80) / 2f, flotage * 2 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[5], (width_up * 2 + 80) / 2f, flotage * 1 - flotage / 4, paint);
                break;
            case 2:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[0], (width_up * 2 + 80) / 2f, flotage * 6 - flotage / 4, paint);
                paint.setColor(Color.parseColor("#2582E1"));
                canvas.drawText(brMeasureStr[1], (width_up * 2 + 80) / 2f, flotage * 5 - flotage / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[2], (width_up * 2 + 80) / 2f, flotage * 4 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[3], (width_up * 2 + 80) / 2f, flotage * 3 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[4], (width_up * 2 + 80) / 2f, flotage * 2 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[5], (width_up * 2 + 80) / 2f, flotage * 1 - flotage / 4, paint);
                break;
            case 3:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[0], (width_up * 2 + 80) / 2f, flotage * 6 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[1], (width_up * 2 + 80) / 2f, flotage * 5 - flotage / 4, paint);
                paint.setColor(Color.parseColor("#2582E1"));
                canvas.drawText(brMeasureStr[2], (width_up * 2 + 80) / 2f, flotage * 4 - flotage / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[3], (width_up * 2 + 80) / 2f, flotage * 3 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[4], (width_up * 2 + 80) / 2f, flotage * 2 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[5], (width_up * 2 + 80) / 2f, flotage * 1 - flotage / 4, paint);
                break;
            case 4:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[0], (width_up * 2 + 80) / 2f, flotage * 6 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[1], (width_up * 2 + 80) / 2f, flotage * 5 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[2], (width_up * 2 + 80) / 2f, flotage * 4 - flotage / 4, paint);
                paint.setColor(Color.parseColor("#2582E1"));
                canvas.drawText(brMeasureStr[3], (width_up * 2 + 80) / 2f, flotage * 3 - flotage / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[4], (width_up * 2 + 80) / 2f, flotage * 2 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[5], (width_up * 2 + 80) / 2f, flotage * 1 - flotage / 4, paint);
                break;
            case 5:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[0], (width_up * 2 + 80) / 2f, flotage * 6 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[1], (width_up * 2 + 80) / 2f, flotage * 5 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[2], (width_up * 2 + 80) / 2f, flotage * 4 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[3], (width_up * 2 + 80) / 2f, flotage * 3 - flotage / 4, paint);
                paint.setColor(Color.parseColor("#2582E1"));
                canvas.drawText(brMeasureStr[4], (width_up * 2 + 80) / 2f, flotage * 2 - flotage / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[5], (width_up * 2 + 80) / 2f, flotage * 1 - flotage / 4, paint);
                break;
            case 6:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(brMeasureStr[0], (width_up * 2 + 80) / 2f, flotage * 6 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[1], (width_up * 2 + 80) / 2f, flotage * 5 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[2], (width_up * 2 + 80) / 2f, flotage * 4 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[3], (width_up * 2 + 80) / 2f, flotage * 3 - flotage / 4, paint);
                canvas.drawText(brMeasureStr[4], (width_up * 2 + 80) / 2f, flotage * 2 - flotage / 4, paint);
                paint.setColor(Color.parseColor("#2582E1"));
                canvas.drawText(brMeasureStr[5], (width_up * 2 + 80) / 2f, flotage * 1 - flotage / 4, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                break;
        }
        // The bar runs from the clamped top down to the bottom grid line, 60 px wide, ending at
        // the middle of the right panel.
        paint.setColor(Color.parseColor("#2582E1"));
        paint.setStyle(Paint.Style.FILL);
        x = width_up * 2 + 80 + width_down / 2;
        // Clamping the top to flotage*6+10 gives zero height near 0. For example, with h = 325, a
        // value of 0 gives datatrue1 = 300 but the bottom is 290, so nothing fills.
        canvas.drawRect(x - 60, Math.min(datatrue1, flotage * 6 + 10), x, flotage * 6 + 10, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Splits the width minus 30 dp into 25 integer columns. Slot i accepts x strictly between
        // data*(i+1) and that plus 30 dp.
        int temp = this.getWidth() - dp2px(30);

        int data = temp / 25;
        int x = (int) event.getX();
        for (int i = 0; i < 24; i++) {
            int scale = dp2px(15);
            // The windows overlap when a column is narrower than 30 dp. When x hits several slots,
            // the later match clears the earlier ones, so the highest matching index stays set.
            if (x > (data * (i + 1) + scale) - dp2px(15) && x < (data * (i + 1) + scale) + dp2px(15)) {
                text[i] = TRUE;
                for (int y = 0; y < 24; y++) {
                    if (i != y) {
                        text[y] = 0;
                    }
                }
                // invalidate is allowed only on the UI thread; postInvalidate schedules the redraw
                // from any thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }

            }
        }
        // For a non-clickable View the base class returns false, so the rest of the gesture after
        // the down event is not delivered here.
        return super.onTouchEvent(event);

    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     */
    private int dp2px(int dpValue) {
        final float scale = getContext().getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 15 dp at density 2.625 gives
        // 39.375 + 0.5, which truncates to 39.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    private int sp2px(int spValue) {
        final float fontScale = getContext().getResources()
                .getDisplayMetrics().scaledDensity;
        // scaledDensity also includes the user's font-size setting, so the result grows with
        // system text scaling.
        return (int) (spValue * fontScale + 0.5f);
    }
}
