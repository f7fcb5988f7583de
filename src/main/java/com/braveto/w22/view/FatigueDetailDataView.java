/*
 * Draws a fatigue reading as a highlighted band on a three-band chart scaled 0/25/50/75, plus a
 * filled bar in a narrower right-hand column. setData stores the reading and requests a redraw.
 * onDraw passes it, with the view height, to dealWithData, which picks the band and the bar's top
 * edge; it then draws dashed dividers, grid lines, labels, the band and the bar in that order.
 * Touches along the width select one of 24 slots in the text array and trigger a redraw from
 * whichever thread delivered the event.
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

public class FatigueDetailDataView extends View {
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private final int TRUE = 1;
    /**
     * Read from the MainCensusView style only in the two-argument constructor; the other
     * constructors leave both at 0. The colour is replaced before anything is drawn, and a stroke
     * width of 0 draws hairlines.
     */
    private int mBorderColor;
    private float mBorderWidth;
    /**
     * -1 lies outside every range in dealWithData, so until setData is called no band is
     * highlighted and the bar keeps its 45 px top.
     */
    private float datatemp1 = -1;
    private float datatemp2 = -1;
    private Paint paint;
    /**
     * datatrue1 is the bar's top y in pixels and keeps its previous value whenever the reading
     * falls outside 0..75.
     */
    private float datatrue1 = 45, datatrue2 = 45;
    private int[] text = new int[25];
    /**
     * Field initializers run after super(context) in each constructor, so getResources() is usable
     * here. The three labels belong to the top, middle and bottom bands in that order.
     */
    private String fatigueStrMeasure[] = {getResources().getString(R.string.text_detail_fatigue_measure1),
            getResources().getString(R.string.text_detail_fatigue_measure2),
            getResources().getString(R.string.text_detail_fatigue_measure3)};
    private int isheightNormal = -1;//-1 未认值

    public FatigueDetailDataView(Context context) {
        super(context);
    }

    public FatigueDetailDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0,
                0);

        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }

    }

    public FatigueDetailDataView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    public void setData(float f) {
        datatemp1 = f;
        invalidate();
    }

    /**
     * Maps reading x to a pixel y on a plot whose 0 line is at height y - 25. With y = 325 (span
     * 300): x = 0 gives 300, x = 25 gives 200, x = 40 gives 100 + 100·0.6 = 140, and x = 50 gives
     * 100. So 0..50 is linear and meets the 25 and 50 grid lines, while 50..75 snaps to 22, just
     * below the top line at 20. Outside 0..75 neither field changes.
     */
    public void dealWithData(float x, float y) {
        if (x >= 0 && x <= 25) {
            Log.i("datatrue1datatrue1", "1");
            datatrue1 = (y - 25) * 2 / 3 + (y - 25) / 3 * (1 - (x) / 25);
            isheightNormal = 1;
        } else if (x > 25 && x <= 50) {
            Log.i("datatrue1datatrue1", "2");
            datatrue1 = (y - 25) * 1 / 3 + (y - 25) / 3 * (1 - (x - 25) / 25);
            isheightNormal = 2;
        } else if (x > 50 && x <= 75) {
            datatrue1 = 22;
            isheightNormal = 3;
        }


    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        // mWidth is a third of the width less 10 px; the main chart spans x 50..2·mWidth and the
        // bar column 2·mWidth + 80..3·mWidth. With width 610, mWidth = 200, giving 50..400 and
        // 480..600.
        float mHeight = getHeight();
        float mWidth = (getWidth() - 10) / (float) 3;
        // Recomputed on every draw because the bar's top depends on the current height.
        dealWithData(datatemp1, mHeight);


        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path1 = new Path();
        path1.moveTo(50, 0);
        path1.lineTo(50, mHeight - 30);
        // Dashes are 5 px on and 5 px off, starting 1 px into the pattern; each divider stops 30
        // px above the bottom edge.
        DashPathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effect);

        canvas.drawPath(path1, paint);


        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path = new Path();
        path.moveTo(mWidth * 2 + 60, 0);
        path.lineTo(mWidth * 2 + 60, mHeight - 30);
        DashPathEffect effect1 = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effect1);
        canvas.drawPath(path, paint);
        paint = new Paint();
        paint.setColor(Color.parseColor("#D3D3D3"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        //横里的线
        canvas.drawLine(50, 20, mWidth * 2, 20, paint);
        canvas.drawLine(50, (mHeight - 25) * 1 / (float) 3, mWidth * 2, (mHeight - 25) * 1 / (float) 3, paint);
        canvas.drawLine(50, (mHeight - 25) * 2 / (float) 3, mWidth * 2, (mHeight - 25) * 2 / (float) 3, paint);
        canvas.drawLine(50, mHeight - 25, mWidth * 2, mHeight - 25, paint);
        //横里的线
        canvas.drawLine(mWidth * 2 + 80, 20, mWidth * 3, 20, paint);
        canvas.drawLine(mWidth * 2 + 80, (mHeight - 25) * 1 / (float) 3, mWidth * 3, (mHeight - 25) * 1 / (float) 3, paint);
        canvas.drawLine(mWidth * 2 + 80, (mHeight - 25) * 2 / (float) 3, mWidth * 3, (mHeight - 25) * 2 / (float) 3, paint);
        canvas.drawLine(mWidth * 2 + 80, mHeight - 25, mWidth * 3, mHeight - 25, paint);
        paint.setTextSize(18);
        paint.setColor(Color.parseColor("#949599"));
        // Labels share the grid lines' y values; the one-digit "0" is indented more than the
        // two-digit values.
        canvas.drawText("0", 20, mHeight - 25, paint);
        canvas.drawText("25", 5, (mHeight - 25) * 2 / (float) 3, paint);
        canvas.drawText("50", 5, (mHeight - 25) * 1 / (float) 3, paint);
        canvas.drawText("75", 5, 20, paint);
        paint.setColor(Color.parseColor("#949599"));
        canvas.drawText("0", mWidth * 2 + 40, mHeight - 25, paint);
        canvas.drawText("25", mWidth * 2 + 20, (mHeight - 25) * 2 / (float) 3, paint);
        canvas.drawText("50", mWidth * 2 + 20, (mHeight - 25) * 1 / (float) 3, paint);
        canvas.drawText("75", mWidth * 2 + 20, 20, paint);
        //正中间绘制方块 核心逻辑

        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
        // Fills the reading's band and draws its label in the accent colour, with the other two
        // labels in grey. Case 1 (0..25) is the bottom band, 2 (25..50) the middle and 3 (50..75)
        // the top; the -1 default matches no case, so no labels or band are drawn.
        switch (isheightNormal) {//绘制主区域颜色变化
            case 1:
                paint.setColor(Color.parseColor("#D3D3D3"));
                // Labels are centred at x = mWidth + 40, the middle of 80..2·mWidth. Their y
                // values are 20 + span/6, span/2 and span·23/28, for example 70, 150 and about 246
                // for a 300 px span.
                canvas.drawText(fatigueStrMeasure[0], 80 + (mWidth * 2 - 80) / 2, 20 + (mHeight - 25) * 1 / 6, paint);
                canvas.drawText(fatigueStrMeasure[1], 80 + (mWidth * 2 - 80) / 2, (mHeight - 25) * 1 / 2, paint);
                paint.setColor(Color.parseColor("#F1D4EC"));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(52, (mHeight - 25) * 2 / (float) 3 + 1, mWidth * 2, mHeight - 25 - 1, paint);
                paint.setColor(Color.parseColor("#E72D92"));
                canvas.drawText(fatigueStrMeasure[2], 80 + (mWidth * 2 - 80) / 2, (mHeight - 25) * 6 / 7 - (mHeight - 25) / 28, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                break;
            case 2:
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(fatigueStrMeasure[0], 80 + (mWidth * 2 - 80) / 2, 20 + (mHeight - 25) * 1 / 6, paint);
                paint.setColor(Color.parseColor("#F1D4EC"));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(52, (mHeight - 25) * 1 / (float) 3 + 1, mWidth * 2, (mHeight - 25) * 2 / (float) 3 + 1, paint);
                paint.setColor(Color.parseColor("#E72D92"));
                canvas.drawText(fatigueStrMeasure[1], 80 + (mWidth * 2 - 80) / 2, (mHeight - 25) * 1 / 2, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(fatigueStrMeasure[2], 80 + (mWidth * 2 - 80) / 2, (mHeight - 25) * 6 / 7 - (mHeight - 25) / 28, paint);
                break;

            case 3:
                paint.setColor(Color.parseColor("#F1D4EC"));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(51, 22, mWidth * 2, (mHeight - 25) * 1 / (float) 3, paint);
                paint.setColor(Color.parseColor("#E72D92"));
                canvas.drawText(fatigueStrMeasure[0], 80 + (mWidth * 2 - 80) / 2, 20 + (mHeight - 25) * 1 / 6, paint);
                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(fatigueStrMeasure[1], 80 + (mWidth * 2 - 80) / 2, (mHeight - 25) * 1 / 2, paint);
                canvas.drawText(fatigueStrMeasure[2], 80 + (mWidth * 2 - 80) / 2, (mHeight - 25) * 6 / 7 - (mHeight - 25) / 28, paint);

                break;
        }
        paint.setColor(Color.parseColor("#E72D92"));

        paint.setStyle(Paint.Style.FILL);//实心


        // The bar runs from the converted reading down to the 0 line and spans x 2.5·mWidth + 20
        // to 2.75·mWidth + 20, which is 520..570 for mWidth 200.
        canvas.drawRect(mWidth * 2 + mWidth / 2 + 20, datatrue1, mWidth * 2 + mWidth * 3 / 4 + 20, mHeight - 25, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Splits the width less 30 dp into 25 steps; slot i is centred at 15 dp + (i + 1)·step and
        // is hit within ±15 dp of that centre.
        int mWidth = (getWidth() - dp2px(30)) / 25;
        int postionX = (int) event.getX();
        // Ranges can overlap, and the later slot wins. At density 2 with width 1060 px the step is
        // 40, so slot 0 covers 40..100 and slot 1 covers 80..140. A touch at 95 therefore ends
        // with text[1] set and text[0] cleared.
        for (int i = 0; i < 24; i++) {
            if (postionX > dp2px(15) + mWidth * (i + 1) - dp2px(15) && postionX < dp2px(15) + mWidth * (i + 1) + dp2px(15)) {
                text[i] = TRUE;
                for (int j = 0; j < 24; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }
                // invalidate must be called on the UI thread; postInvalidate queues the redraw
                // from any other thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        // Returns the base View result, which is false for a non-clickable view, in which case
        // later events of the same gesture are not delivered here.
        return super.onTouchEvent(event);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 15 dp at density 2.75 is 41.25,
     * giving 41.
     */
    private int dp2px(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * Same rounding as dp2px, but scaledDensity also includes the user's font-size setting.
     */
    private int sp2px(int sp) {
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5f);
    }
}
