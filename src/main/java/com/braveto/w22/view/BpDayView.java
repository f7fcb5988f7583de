/*
 * Draws a 24-hour chart of two value series as circles on a grid scaled from 0 to 200, and shows a
 * point's value as text when the user taps near its column. addValue stores both arrays, finds how
 * many hours to plot and requests a redraw. onMeasure records the view size, which onDraw uses
 * first in initXY to lay out axes, labels and spacings, then in drawData to place points with
 * those spacings. drawData rebuilds the circle lists on each pass; onTouchEvent reads them through
 * judgePosition to pick an hour index and set a flag that the next drawData consumes once.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class BpDayView extends View {

    //Pixel
    private int xAxis;//X Axis Length
    private int yAxis;//Y Axis Length
    /**
     * In dp, converted through dp() wherever it is used; at density 1 this gives 10 px.
     */
    private int margin=10;

    //Touch at
    private boolean isTouchedA =false;
    private boolean isTouchedB =false;
    //last index with data
    private int lastIndex;
    //select index
    private int selectedIndexA = 0;
    private int selectedIndexB = 0;
    //original Data
    private float[]dataLarge=new float[24];
    private float[]dataSmall=new float[24];
    //X- axis label
    private String[]xLabels;
    //Y- axis label
    private String[]yLabels;
    //circle
    private ArrayList<Circle> circlesA = new ArrayList<>();
    private ArrayList<Circle> circlesB = new ArrayList<>();

    /**
     * Plot bounds in pixels, set in initXY on each draw: Star is the left or top edge and End the
     * right or bottom edge.
     */
    private int baseStarX,baseEndX,baseStarY,baseEndY;

    private int colorGray = Color.parseColor("#bebfc2");
    //xSpacing--ySpacing
    private float spacingX,spacingY;

    private Paint paint;
    private OnSelectListener listener;


    public interface OnSelectListener {
        void onSelect(int position);
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public BpDayView(Context context) {
        super(context);
        init();

    }

    public BpDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public BpDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    /**
     * The first argument fills dataSmall, drawn as the solid series, and the second fills
     * dataLarge, drawn as the dashed series. Any earlier tap selection is dropped.
     */
    public void addValue(float[] sbp,float[]dbp){
        this.dataLarge=dbp;
        this.dataSmall=sbp;
        circlesB.clear();
        circlesA.clear();
        isTouchedA = false;
        isTouchedB = false;
        // If no dataSmall value is positive, the loop ends without a break and every index is
        // plotted. Example: if only hours 0 to 9 are positive, lastIndex is 9 and hours 10 to 23
        // of both series are skipped.
        lastIndex = dataSmall.length - 1;
        for(int i=dataSmall.length-1;i>=0;i--){
            if(dataSmall[i]>0){
                lastIndex=i;
                break;
            }
        }
        postInvalidate();
    }


    private  void init(){
        paint = new Paint();
        xLabels = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
                "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
        // Nine labels for nine horizontal grid lines, from 200 at the top to 0 at the bottom; the
        // blank entries leave every second line unlabelled.
        yLabels = new String[]{"200", "", "150", "", "100", "", "50", "", "0"};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int xSize, ySize;
        int xMode = MeasureSpec.getMode(widthMeasureSpec);
        xSize = MeasureSpec.getSize(widthMeasureSpec);
        // With wrap_content the width is capped at 720 px. An UNSPECIFIED width or height becomes
        // 0, which collapses the plot.
        if (xMode == MeasureSpec.AT_MOST) {
            xSize = Math.min(720, xSize);
        } else if (xMode != MeasureSpec.EXACTLY) {
            xSize = 0;
        }
        int yMode = MeasureSpec.getMode(heightMeasureSpec);
        ySize = MeasureSpec.getSize(heightMeasureSpec);
        if (yMode != MeasureSpec.EXACTLY && yMode != MeasureSpec.AT_MOST) {
            ySize = 0;
        }
        //remember the chart size
        xAxis = xSize;
        yAxis = ySize;
        setMeasuredDimension(xSize, ySize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        //coordinate
        initXY(canvas);
        // The axes must be laid out first, because drawData needs the spacingX and bounds that
        // initXY sets.
        drawData(canvas);

    }


    private void initXY(Canvas canvas) {
        //leave room on the left for the y labels
        baseStarX = (int) (2.5f * dp(margin));

        // Example at density 1 with a width of 720: baseStarX is 25 and baseEndX is 710, so
        // spacingX below is 685 / 23, about 29.8 px.
        baseEndX = xAxis - dp(margin);

        baseStarY = (int) (1.5 * dp(margin));
        //leave room at the bottom for the x labels
        baseEndY = yAxis - 2 * dp(margin);

        //-----------------------x/y axis label and line-----------------------
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dp(1.5f));//width of axis line
        paint.setTextSize(dp(8f));//text size of label
        paint.setTypeface(MyApplication.sRegular);

        //-----------------------start coordinate-----------------------
        //rule the X axis and the Y axis
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);

        //thinner stroke for the ticks
        paint.setStrokeWidth(dp(1f));
        //grid area
        Paint pFrame = new Paint();
        pFrame.setColor(getResources().getColor(R.color.wgn_link_pressed));
        pFrame.setAntiAlias(true);
        pFrame.setAlpha(128);
        pFrame.setStyle(Paint.Style.STROKE);//stroke


        //calculate the x spacing---24 hours
        spacingX = ((baseEndX - baseStarX) / 23f);


        for (int i = 0; i < 24; i++) {
            //tick on the x axis
            canvas.drawLine(baseStarX + spacingX * i, baseEndY, baseStarX + spacingX * i, baseEndY - 5, paint);
            //vertical grid line
            canvas.drawLine(baseStarX + spacingX * i, baseStarY, baseStarX + spacingX * i, baseEndY - 5, pFrame);

            // Labels 0, 3, 6 and so on through 21 are centred under their ticks by subtracting
            // half the text width.
            if (i % 3 == 0) {//label every third hour
                float textHeight = (paint.descent() - paint.ascent());
                float textWidth = paint.measureText(xLabels[i]);//the length of the value
                //draw the text
                canvas.drawText(xLabels[i], baseStarX + (i * spacingX) - (textWidth / 2),
                        baseEndY + textHeight + dp(margin) / 2, paint);
            }
        }

        //and the y axis 9 strips

        // calculate y spacing
        spacingY = (baseEndY - baseStarY) / 8f;

        for (int i = 0; i < 9; i++) {
            //horizontal grid line
            canvas.drawLine(baseStarX, baseStarY + i * spacingY, baseEndX, baseStarY + i * spacingY, pFrame);
            float textHeight = (paint.descent() - paint.ascent());
            float textWidth = paint.measureText(yLabels[i]);//the length of the value
            // Right-aligned a half margin left of the axis, and shifted down by half the text
            // height so it sits roughly centred on the grid line.
            canvas.drawText(yLabels[i], baseStarX - textWidth - dp(margin) / 2,
                    baseStarY + i * spacingY + textHeight / 2, paint);

        }
    }

    private void drawData(Canvas canvas) {

        // Cleared here and refilled below, so judgePosition always tests the positions from the
        // latest draw.
        circlesA.clear();
        circlesB.clear();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(2f));
        for (int i = 0; i < lastIndex + 1; i++) {

            float data=dataLarge[i];
            // Values below 1 count as missing and leave a gap. Values above 200 are drawn at the
            // top edge, but the tap label still prints the raw value.
            if(data<1 ){
                circlesA.add(null);
                continue;
            }else if(data>200){
                data = 200;
            }
            // Maps 0 to baseEndY and 200 to baseStarY. Example: with baseStarY 15 and baseEndY
            // 180, a value of 100 lands at 180 - 0.5 * 165 = 97.5.
            float y = (baseEndY - (data / 200f) * (baseEndY - baseStarY));
            float x = baseStarX + i * spacingX;


            circlesA.add(new Circle(x, y, dp(3f)));
            //draw the point circle
            paint.setColor(getResources().getColor(R.color.graph_green_light));
            canvas.drawCircle(x, y, dp(3f), paint);
        }

        // Index of the previous non-null circle, so a dashed segment spans any gap of missing
        // hours and joins the nearest points on either side.
        int circleAIndex = -1;
        for (int i = 0; i < circlesA.size(); i++) {
            if(circlesA.get(i) == null){
                continue;
            }
            if (circleAIndex != -1) {
                drawLineBetweenCirCLeDash(canvas, circlesA.get(circleAIndex).getX(), circlesA.get(circleAIndex).getY(), circlesA.get(circleAIndex).getRadius(), circlesA.get(i).getX(), circlesA.get(i).getY(), circlesA.get(i).getRadius());
            }
            circleAIndex = i;
        }
        // Replaces the dash effect left on the shared paint by drawLineBetweenCirCLeDash, so the
        // second series' circles draw solid.
        paint.setPathEffect(new PathEffect());



        for (int i = 0; i < lastIndex+1; i++) {
            float data=dataSmall[i];
            if(data<1 ){
                circlesB.add(null);
                continue;
            }else if(data>200){
                data = 200;
            }
        float    y = (baseEndY - (data / 200f) * (baseEndY - baseStarY));
        float    x = baseStarX + i * spacingX;
            circlesB.add(new Circle(x, y, dp(3f)));
            //draw the point circle
            paint.setColor(getResources().getColor(R.color.graph_green));
            canvas.drawCircle(x, y, dp(3f), paint);
        }
        // Same gap-skipping join as above, but with solid lines from drawLineBetweenCirCLe.
        int circleBIndex = -1;
        for (int i = 0; i < circlesB.size(); i++) {
            if(circlesB.get(i) == null){
                continue;
            }

            if (circleBIndex != -1) {
                drawLineBetweenCirCLe(canvas, circlesB.get(circleBIndex).getX(), circlesB.get(circleBIndex).getY(), circlesB.get(circleBIndex).getRadius(), circlesB.get(i).getX(), circlesB.get(i).getY(), circlesB.get(i).getRadius(), -1);
            }
            circleBIndex = i;
        }


        // Clears the stroke width and path effect left by the drawing above before the paint is
        // set up for the value labels.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setTextSize(dp(8f));//text size of label
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);

        //when touched
        if (isTouchedA) {
            paint.setStrokeWidth(dp(1f));
            isTouchedA = false;
            // selectedIndexA came from the list judgePosition cleared, but the list was rebuilt
            // above from the same data, so the index points to a non-null circle again.
            Circle circle = circlesA.get(selectedIndexA);//the selected circle
            float textHeight = (paint.descent() - paint.ascent());
            float textWidth = paint.measureText("" + (int) dataLarge[selectedIndexA]);//the length of the value
            // Centred horizontally on the point and raised one text height above it.
            canvas.drawText((int) dataLarge[selectedIndexA] + "", circle.getX() - textWidth / 2, circle.getY() - textHeight, paint);
        }

        if (isTouchedB) {
            paint.setStrokeWidth(dp(1f));
            isTouchedB = false;
            Circle circle = circlesB.get(selectedIndexB);//the selected circle
            float textHeight = (paint.descent() - paint.ascent());
            float textWidth = paint.measureText("" + (int) dataSmall[selectedIndexB]);//the length of the value
            canvas.drawText((int) dataSmall[selectedIndexB] + "", circle.getX() - textWidth / 2, circle.getY() - textHeight, paint);

        }


    }

    private void drawLineBetweenCirCLe(Canvas canvas, float firCircleX, float firCircleY, float
            firCircleRadius, float secCircleX, float secCircleY, float secCircleRadius, int i) {
        Paint pFrame = new Paint();
        pFrame.setStrokeWidth(dp(1f));//width of line
        pFrame.setAntiAlias(true);
        pFrame.setColor(getResources().getColor(R.color.graph_green));
        // The endpoints are moved inward along the line by each radius, so the segment starts and
        // ends on the circle outlines rather than at their centres.
        float xLength = secCircleX - firCircleX;
        float yLength = secCircleY - firCircleY;

        double lineLength = Math.hypot(xLength, yLength);
        float firNewCircleX = firCircleX + (float) (xLength * firCircleRadius / lineLength);
        float firNewCircleY = firCircleY + (float) (yLength * firCircleRadius / lineLength);

        float secNewCircleX = secCircleX - (float) (xLength * secCircleRadius / lineLength);
        float secNewCircleY = secCircleY - (float) (yLength * secCircleRadius / lineLength);

        canvas.drawLine(firNewCircleX, firNewCircleY, secNewCircleX, secNewCircleY, pFrame);


    }

    private void drawLineBetweenCirCLeDash(Canvas canvas, float firCircleX, float firCircleY, float
            firCircleRadius, float secCircleX, float secCircleY, float secCircleRadius) {
        float xLength = secCircleX - firCircleX;
        float yLength = secCircleY - firCircleY;
        double lineLength = Math.hypot(xLength, yLength);
        float firNewCircleX = firCircleX + (float) (xLength * firCircleRadius / lineLength);
        float firNewCircleY = firCircleY + (float) (yLength * firCircleRadius / lineLength);

        float secNewCircleX = secCircleX - (float) (xLength * secCircleRadius / lineLength);
        float secNewCircleY = secCircleY - (float) (yLength * secCircleRadius / lineLength);

        Path path = new Path();
        // Dashes and gaps of 5 px each; the effect is left on the shared paint, which drawData
        // resets afterwards.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setStrokeWidth(dp(2f));
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.graph_green_light));
        path.moveTo(firNewCircleX, firNewCircleY);
        path.lineTo(secNewCircleX, secNewCircleY);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

    }


    /**
     * Immutable pixel centre and radius of one plotted point, kept so taps can be matched to
     * hours.
     */
    private class Circle {

        private float x;
        private float y;
        private float radius;

        public Circle(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getRadius() {
            return radius;
        }

    }


    //detect
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Only the press position is handled; the x coordinate alone decides the hour.
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                event.getRawY();
                judgePosition(x);
                break;
        }
        return super.onTouchEvent(event);
    }

    //check the position
    private void judgePosition(float x) {
        if (!circlesA.isEmpty()) {
            for (int i = 0; i < circlesA.size(); i++) {
                Circle circle = circlesA.get(i);
                if(circle == null){
                    continue;
                }
                // A point claims the band half a spacing to either side of it, so a tap anywhere
                // in an hour's column selects it. Example: with spacingX 29.8 and a point at x
                // 100, taps from 85.1 to 114.9 match.
                if (x >= circle.getX() - spacingX / 2 && x <= circle.getX() + spacingX / 2) {
                    isTouchedA = true;
                    selectedIndexA = i;
                    // Emptying the list blocks further matches until the redraw rebuilds it, and
                    // the redraw then shows the label.
                    circlesA.clear();
                    invalidate();
                    break;
                }

            }
        }

        // Tested independently of the first series, so one tap can select a point in each series
        // and both labels appear.
        if (!circlesB.isEmpty()) {
            for (int i = 0; i < circlesB.size(); i++) {
                Circle circle = circlesB.get(i);
                if(circle == null){
                    continue;
                }
                if (x >= circle.getX() - spacingX / 2 && x <= circle.getX() + spacingX / 2) {
                    isTouchedB = true;
                    selectedIndexB = i;
                    circlesB.clear();

                    invalidate();

                    break;
                }

            }
        }
    }

    private int dp(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel. Example: 1.5 dp at density 2
        // becomes 3.5, which truncates to 3 px.
        int pxValue = (int) (dpValue * scale + 0.5f);
        return pxValue;
    }


}
