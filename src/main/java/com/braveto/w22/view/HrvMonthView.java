/*
 * Draws a month chart of two value series on a 31-column grid, with one dot per day and lines
 * joining consecutive plotted dots, and labels the value of a tapped day. addValue stores both
 * arrays, finds the last positive entry of the small series and requests a redraw. onDraw runs
 * initXY for axes, grid and bounds, then drawData, which rebuilds the dot lists and plots both
 * series. A tap is matched against those lists to set a one-shot flag and index, and the following
 * drawData prints that day's value above its dot.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class HrvMonthView extends View {

    /**
     * Measured width and height saved by onMeasure; initXY derives the plotting bounds from them,
     * so a draw needs a prior measure.
     */
    private int X_axis;
    private int Y_axis;
    private int margin = 10;
    private Paint paint;
    /**
     * Pixel bounds of the plotting area, recomputed in initXY on every draw; y grows downward, so
     * baseEndY is the zero line and baseStarY the 100 line.
     */
    private int baseStarX;
    private int baseEndX;
    private int baseStarY;
    private int baseEndY;

    /**
     * One-shot selection flags: judgePosion sets them and drawData clears them right after drawing
     * the label, so a label lasts only until the next redraw.
     */
    private boolean isTouchA = false;
    private boolean isTouchB = false;
    private int posionA = 0;
    private int posionB = 0;

    private String[] Xnum;
    private String[] Ynum;
    /**
     * Values indexed by day minus one; drawData plots dataLarge over its whole length but
     * dataSmall only through inDex.
     */
    private float[] dataLarge = new float[31];
    private float[] dataSmall = new float[31];
    /**
     * Dot positions rebuilt by drawData with a null for each day below 1, so a list index always
     * equals the data index; judgePosion hit-tests against these lists.
     */
    private ArrayList<Circle> circleListA = new ArrayList<Circle>();
    private ArrayList<Circle> circleListB = new ArrayList<Circle>();
    private float spacX;
    private float spacY;
    private ShapeDrawable diamondMarker;
    private OnSelectListener listener;
    /**
     * Last index of dataSmall holding a positive value, found by addValue.
     */
    private int inDex;
    private int color_gray = Color.parseColor("#bebfc2");
    String TAG = "into";
    public HrvMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HrvMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HrvMonthView(Context context) {
        super(context);
        init();
    }

    /**
     * Replaces both series and drops any pending selection. Example: small = {5, 0, 8, 0, 0} is
     * scanned from index 4 down, index 2 is the first positive, so inDex = 2 and only days 1 to 3
     * of the small series are plotted.
     */
    public void addValue(float[] small, float[] big) {
        dataLarge = big;
        dataSmall = small;
        circleListB.clear();
        circleListA.clear();
        isTouchA = false;
        isTouchB = false;
        // Default kept when no entry is positive; an empty array leaves -1, so drawData plots no
        // small points.
        inDex=small.length-1;
        for (int i =small.length-1 ; i >=0 ; i--) {
            if (small[i]>0){
                Log.i(TAG, "addValue: "+ i);
                inDex = i;
               break;
            }
        }
        postInvalidate();
    }

    private void init() {
        paint = new Paint();
        Xnum = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
        Ynum = new String[]{"", "", "", "", "", "", "", "", "0"};
        // The diamond is a closed path through the midpoints of an 8x8 box; PathShape scales it to
        // whatever bounds drawData sets, drawn as a white 1dp outline.
        Path path = new Path();
        path.moveTo(4, 0);
        path.lineTo(0, 4);
        path.lineTo(4, 8);
        path.lineTo(8, 4);
        path.close();

        diamondMarker = new ShapeDrawable(new PathShape(path, 8, 8));
        Paint p = diamondMarker.getPaint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(dip2px(1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(720, widthSize);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 250;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = heightSize;
        }
        X_axis = width;
        Y_axis = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // initXY must come first because it sets the bounds and spacX that drawData uses for every
        // point.
        initXY(canvas);
        drawData(canvas);
    }

    private void initXY(Canvas canvas) {
        // The left margin of 2.5 margins leaves room for Y labels and the colored discs, the
        // bottom one for X labels; at density 2, dip2px(10) = 20, so baseStarX = 50 and baseEndY =
        // Y_axis - 40.
        baseStarX = (int) (dip2px(margin) * 2.5f);
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (dip2px(margin) * 1.5);
        baseEndY = Y_axis - dip2px(margin) * 2;
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
        paint.setStrokeWidth(dip2px(1));
        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.wgn_link_pressed));
        p.setAntiAlias(true);
        p.setAlpha(128);
        p.setStyle(Paint.Style.STROKE);
        // Thirty intervals put day 1 on the Y axis and day 31 on baseEndX; a 600 px plotting width
        // gives spacX = 20.
        spacX = (baseEndX - baseStarX) / 30f;
        for (int i = 0; i < 31; i++) {
            canvas.drawLine(baseStarX + (spacX * i), baseEndY, baseStarX + (spacX * i), baseEndY - 5, paint);
            canvas.drawLine(baseStarX + (spacX * i), baseStarY, baseStarX + (spacX * i), baseEndY - 5, p);
            // Only every third day is labelled: 1, 4, 7 up to 31.
            if(i%3==0){
                float height = paint.descent() - paint.ascent();
                float w = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i], baseStarX + (i * spacX) - w/2,baseEndY + height +  dip2px(margin)/2,paint);
            }
        }
        // Eight intervals give nine lines from the top (value 100) down to the zero line, 12.5
        // units apart.
        spacY = (baseEndY - baseStarY) / 8f;
        for (int i = 0; i < 9; i++) {
            canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX, baseStarY + spacY * i, p);
            float height = paint.descent() - paint.ascent();
            float w = paint.measureText(Ynum[i]);
            canvas.drawText(Ynum[i], baseStarX-w-dip2px(margin)/2, baseStarY + spacY * i+height/2, paint);
            Paint p1 = new Paint();
            if(i==2){
                p1.setARGB(255, 24, 96, 58);
                p1.setAntiAlias(true);
                canvas.drawCircle((baseStarX-w-dip2px(margin)), baseStarY + spacY * i+height/4, 20,p1);
            }
            if(i==4){
                p1.setARGB(255, 187, 176, 12);
                p1.setAntiAlias(true);
                canvas.drawCircle((baseStarX-w-dip2px(margin)), baseStarY + spacY * i+height/4, 20,p1);
            }
            if(i==6){
                p1.setARGB(255, 255, 0, 10);
                p1.setAntiAlias(true);
                canvas.drawCircle((baseStarX-w-dip2px(margin)), baseStarY + i*spacY+height/4, 20,p1);
                p1.reset();
            }
        }
    }

    /**
     * Each value maps to y = baseEndY - min(value, 100)/100 times the plot height; values below 1
     * leave a gap. Example: value 40 with baseStarY 30 and baseEndY 230 gives y = 230 - 0.4 * 200
     * = 150.
     */
    private void drawData(Canvas canvas) {
        // Lists are rebuilt from scratch each draw so their indexes stay aligned with the data
        // arrays.
        circleListA.clear();
        circleListB.clear();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(1.5f));
        for (int i = 0; i < dataLarge.length; i++) {
            float value = dataLarge[i];
            if (value < 1) {
                circleListA.add(null);
                continue;
            }else{
                if (value > 100){
                    value = 100;
                }
                float radio = value / 100;
                float Yaxis = baseEndY - radio * (baseEndY - baseStarY);
                float Xaxis = baseStarX + i * spacX;
                // The stored radius, not the drawn 3dp one, is what drawLineBetweenCirCLe trims
                // from each line end.
                circleListA.add(new Circle(Xaxis, Yaxis, dip2px(2)));
                paint.setColor(getResources().getColor(R.color.graph_green_light));
                canvas.drawCircle(Xaxis, Yaxis, dip2px(3), paint);
            }
        }
        int lastPosion = -1;
        for (int i = 0; i < circleListA.size(); i++) {
            if (circleListA.get(i) == null) {
                continue;
            } else {
                if (lastPosion != -1) {
                    drawLineBetweenCirCLe(canvas, circleListA.get(lastPosion).getX(), circleListA.get(lastPosion).getY(), circleListA.get(lastPosion).getR(),
                            circleListA.get(i).getX(), circleListA.get(i).getY(), circleListA.get(i).getR(),getResources().getColor(R.color.graph_green_light));
                }
                lastPosion = i;
            }
        }
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setPathEffect(new PathEffect());
        // Runs through inDex only, so circleListB holds inDex + 1 entries and days after the last
        // positive small value get no dot.
        for (int i = 0; i < inDex+1; i++) {
            float value = dataSmall[i];
            if (value <1) {
                circleListB.add(null);
                continue;
            }else{
                if (value > 100){
                    value = 100;
                }
                float radio = value / 100;
                float Yaxis = baseEndY - radio * (baseEndY - baseStarY);
                float Xaxis = baseStarX + i * spacX;
                circleListB.add(new Circle(Xaxis, Yaxis, dip2px(3)));
                paint.setColor(getResources().getColor(R.color.graph_green));
                canvas.drawCircle(Xaxis, Yaxis, dip2px(3), paint);
                // A 16 px square centred on the dot, so the 8-unit diamond path is drawn at twice
                // its size.
                diamondMarker.setBounds((int) Xaxis - 8, (int) Yaxis - 8, (int) Xaxis + 8, (int) Yaxis + 8);
                diamondMarker.draw(canvas);
            }
        }
        lastPosion = -1;
        for (int i = 0; i < circleListB.size(); i++) {
            if (circleListB.get(i) == null) {
                continue;
            } else {
                if (lastPosion != -1) {
                    drawLineBetweenCirCLe(canvas, circleListB.get(lastPosion).getX(), circleListB.get(lastPosion).getY(), circleListB.get(lastPosion).getR(),
                            circleListB.get(i).getX(), circleListB.get(i).getY(), circleListB.get(i).getR(),getResources().getColor(R.color.graph_green));
                }
                lastPosion = i;
            }
        }
        // Reset drops the stroke state of the plot passes before the label paint is set up.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setTextSize(dip2px(8));
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);
        Circle c;
        // The value is truncated to an int, centred horizontally on the dot and raised one text
        // height above its centre.
        if (isTouchA) {
            paint.setStrokeWidth(dip2px(1));
            isTouchA = false;
            // judgePosion only selects non-null entries, and the list was just rebuilt the same
            // way from the same data, so this entry is a dot again.
            c = circleListA.get(posionA);
            float height = paint.descent() - paint.ascent();
            float w = paint.measureText(""+(int)dataLarge[posionA]);
            canvas.drawText(""+(int)dataLarge[posionA], c.getX()-w/2, c.getY()-height, paint);
        }
        if (isTouchB) {
            paint.setStrokeWidth(dip2px(1));
            isTouchB = false;
            c = circleListB.get(posionB);
            float height = paint.descent() - paint.ascent();
            float w = paint.measureText(""+(int)dataSmall[posionB]);
            canvas.drawText(""+(int)dataSmall[posionB], c.getX()-w/2, c.getY()-height, paint);
        }
    }

    /**
     * Moves each end inward by its circle's radius along the line so the segment meets the circle
     * edges. Example: a = (0, 0) r 2, b = (30, 40) r 3 gives distance 50, start (1.2, 1.6) and end
     * (28.2, 37.6).
     */
    private void drawLineBetweenCirCLe(Canvas canvas,
                                       float aX, float aY, float aR,
                                       float bX, float bY, float bR,int color) {
        Paint p = new Paint();
        p.setStrokeWidth(dip2px(1.5f));
        p.setAntiAlias(true);
        p.setColor(color);
        float xSpace = bX - aX;
        float ySpace = bY - aY;
        double distance = Math.hypot((double) xSpace, (double) ySpace);
        float asX = aX + (float) ((xSpace * aR) / distance);
        float asY = aY + (float) ((ySpace * aR) / distance);

        float efX = bX - (float) ((xSpace * bR) / distance);
        float efY = bY - (float) ((ySpace * bR) / distance);
        canvas.drawLine(asX, asY, efX, efY, p);
    }
    /**
     * Same end trimming as above, but drawn as a gray dashed path through the shared paint, whose
     * stroke width, color and dash effect stay set for later draws until reset.
     */
    private void drawLineBetweenCirCLeDash(Canvas canvas,
                                           float aX, float aY, float aR,
                                           float bX, float bY, float bR) {
        float xSpace = bX - aX;
        float ySpace = bY - aY;
        double distance = Math.hypot(xSpace, ySpace);
        Path path = new Path();
        DashPathEffect pathEffect = new DashPathEffect(new float[]{5f, 5f, 5f, 5f}, 1f);
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setAntiAlias(true);
        paint.setColor(color_gray);
        path.moveTo(aX + (float) ((xSpace * aR) / distance), aY + (float) ((ySpace * aR) / distance));
        path.lineTo(bX - (float) ((xSpace * bR) / distance), bY - (float) ((ySpace * bR) / distance));
        paint.setPathEffect(pathEffect);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getRawY();
                judgePosion(x);
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A tap hits the first dot whose column band, spacX wide and centred on the dot, contains x:
     * with spacX 20 and a dot at x 90 the band is 80 to 100. Both series are tested separately, so
     * one tap can select a day in each. Clearing a list after a hit means a second tap before the
     * redraw finds nothing; onDraw rebuilds the list anyway.
     */
    private void judgePosion(float x) {
        if (!circleListA.isEmpty()) {
            for (int i = 0; i < circleListA.size(); i++) {
                Circle circle = circleListA.get(i);
                if (circle == null) {
                    continue;
                } else {
                    if (x >= circle.getX() - spacX / 2 && x <= circle.getX() + spacX / 2) {
                        isTouchA = true;
                        posionA = i;
                        circleListA.clear();
                        invalidate();
                        break;
                    }
                }
            }
        }
        if (!circleListB.isEmpty()) {
            for (int i = 0; i < circleListB.size(); i++) {
                Circle circle = circleListB.get(i);
                if (circle == null) {
                    continue;
                } else {
                    if (x >= circle.getX() - spacX / 2 && x <= circle.getX() + spacX / 2) {
                        isTouchB = true;
                        posionB = i;
                        circleListB.clear();
                        invalidate();
                        return;
                    }
                }
            }
        }

    }

    /**
     * Centre and radius of a plotted dot, used for line trimming and hit tests.
     */
    private class Circle {
        private float x;
        private float y;
        private float r;

        public Circle(float x, float y, float r) {
            this.x = x;
            this.y = y;
            this.r = r;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getR() {
            return r;
        }
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        public void onSelect(int position);
    }

    /**
     * Scales dp by display density and rounds to the nearest pixel: 1.5dp at density 3 gives 4.5 +
     * 0.5, so 5 px.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
