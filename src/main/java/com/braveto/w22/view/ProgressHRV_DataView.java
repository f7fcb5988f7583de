/*
 * Draws a rounded gray track across the width, fills it from the left in proportion to the value
 * given to setData, and writes the value after the bar in the fill colour; onMeasure asks for
 * three text heights.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One HRV value as a horizontal bar on a 0 to MAX_VALUE scale, with the value at the bar's end.
 * type 1 draws it blue, type 2 green; any other type gray.
 */
public class ProgressHRV_DataView extends View {

    private static final int MAX_VALUE = 250;
    private static final int COLOR_BLUE = Color.rgb(0x3A, 0x8D, 0xDE);
    private static final int COLOR_GREEN = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int COLOR_TRACK = Color.rgb(0xE0, 0xE0, 0xE0);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int value;
    private int type;

    public ProgressHRV_DataView(Context context) {
        super(context);
        init();
    }

    public ProgressHRV_DataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressHRV_DataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setData(int value, int type) {
        // Clamped to the scale, e.g. 300 becomes 250 and -5 becomes 0.
        this.value = Math.max(0, Math.min(value, MAX_VALUE));
        this.type = type;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three times the 14 sp text size when the layout lets the view choose.
        int wanted = (int) (paint.getTextSize() * 3);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String label = String.valueOf(value);
        float textWidth = paint.measureText(label);
        float barHeight = paint.getTextSize();
        float left = getPaddingLeft();
        // The bar stops short of the label plus a half-bar gap; a view too narrow for both draws
        // nothing.
        float right = getWidth() - getPaddingRight() - textWidth - barHeight / 2;
        if (right <= left) {
            return;
        }
        float centerY = getHeight() / 2f;
        float radius = barHeight / 2;
        rect.set(left, centerY - radius, right, centerY + radius);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_TRACK);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // E.g. a bar from 0 to 500 px with value 125 fills to 250 px.
        float end = left + (right - left) * value / MAX_VALUE;
        int color = type == 1 ? COLOR_BLUE : (type == 2 ? COLOR_GREEN : Color.GRAY);
        paint.setColor(color);
        if (end > left) {
            // The fill is at least one bar height long so small values still show round ends;
            // value 0 draws no fill.
            rect.set(left, centerY - radius, Math.max(end, left + barHeight), centerY + radius);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        // The paint keeps its default left alignment and the fill colour, so the label starts half
        // a bar past the track, in the bar's colour.
        canvas.drawText(label, right + radius, centerY - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
