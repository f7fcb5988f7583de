/*
 * Renders a stored list of float samples as a multi-row black trace on a fixed 750×1500 page,
 * topped with centred user text and overlaid with a red 25-pixel grid. setData hands in the list
 * by reference and requests a redraw. onDraw then scales the list once in place, draws the text,
 * and plots 1400-sample rows through the GetPoint clamp before drawing the grid. The grid depends
 * on the largest trace y found while plotting, so plotting must come first, and that maximum is
 * kept in a field across draws.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.braveto.helolx.GlobalData;

import java.util.ArrayList;

public class EcgPdfView extends View {
    /**
     * Fixed page geometry passed to the drawing methods in place of the view's measured size.
     */
    int pageHeight = 1500;
    int pageWidth = 750;
    /**
     * Seeds the per-row offset in plotGraph; it is added before the division by 14, so it shifts
     * the trace by about 300/14 ≈ 21 px, not 300.
     */
    int TOP_MARGIN = 300;
    /**
     * maxY1 and maxY2 only ever grow, so a later, shorter trace still gets a grid sized to the
     * lowest point seen earlier.
     */
    float maxX1 = 0.0f, maxY1 = 0.0f, maxX2 = 0.0f, maxY2 = 0.0f;
    boolean normalized;
    ArrayList<Float> ecgdataallList2;

    public EcgPdfView(Context context) {

        super(context);
        invalidate();
    }

    public EcgPdfView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EcgPdfView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the caller's list itself, not a copy, so the in-place scaling in normalize changes
     * the caller's data too.
     */
    public void setData(ArrayList<Float> wanderValues) {
        ecgdataallList2 = wanderValues;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Must run before plotGraph so the trace uses the scaled values.
        normalize();
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(3);

        // The text is measured with length(), so GlobalData.userInfo must be non-null by the time
        // the view draws.
        drawTopText(canvas, pageWidth, GlobalData.userInfo);

        plotGraph(canvas,pageHeight,pageWidth);
        // Runs after plotGraph because the grid's bottom edge comes from maxY1, which plotting
        // updates.
        drawredlines(canvas,pageHeight,pageWidth);




    }

    /**
     * Centres the text at the fixed baseline y = 60: with width 750 and a 200 px wide string,
     * drawing starts at x = 375 - 100 = 275.
     */
    private void drawTopText(Canvas canvas, int width, String text) {
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(1.5f);
        textPaint.setTextSize(20);
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        canvas.drawText(text, (width / 2) - rect.width() / 2, 60, textPaint);
    }

    /**
     * Lists of 2 to 1399 samples pass the first size check but fail the second, so they draw
     * nothing and leave no entry for the else branch either.
     */
    private void plotGraph(Canvas canvas,int height, int width){


        // With the defaults this gives 1500/1400 ≈ 1.07 px per value unit and 750/1400 ≈ 0.54 px
        // per sample column.
        float scale1 = (float) height / 1400;
        float createRatio = (float) width / 1400;


        float startY=TOP_MARGIN+1;

        Paint paint2 = new Paint();
        paint2.setColor(Color.BLACK);
        paint2.setStrokeWidth(3);
        if (ecgdataallList2 != null && ecgdataallList2.size() > 1) {
            if (ecgdataallList2.size() >= 1400) {
                int i1 = 1400;
                int i2 = 1, t = 0;
                float t1 = 0.0f, t2 = 0.0f;
                boolean c = false;
                // c adds one partial row for a remainder: 3000 samples give 3000/1400 = 2 full
                // rows plus 1, so three passes.
                if (ecgdataallList2.size() % 1400 != 0)
                    c = true;
                else
                    c = false;

                for (int j = 0; j < (ecgdataallList2.size() / 1400) + ((c) ? 1 : 0); j++) {
                    // Every row but the last stops at i1 - 1; the last row runs to the end of the
                    // list instead.
                    if (j < (ecgdataallList2.size() / 1400) + ((c) ? 1 : 0) - 1) {
                        for (int i = i2; i < i1; i++) {
                            // Column within the row, used for x only, since GetPoint still reads
                            // by i. Index 1400 gives t = 0, which is bumped to 1 and so shares
                            // column 1 with index 1401.
                            t = (i % 1400);
                            if (t == 0) t = 1;

                            float x1 = t * createRatio;
                            float x2 = ((t + 1) * createRatio);

                            GetPoint getpoint = new GetPoint( t1,  t2,  i).invoke();
                            t1 = getpoint.getData1();
                            t2 = getpoint.getData2();

                            // Flips the value so higher values draw higher, adds the row offset,
                            // then divides everything by 14. Row 0 (startY 301): value 0 gives
                            // (1500 + 301)/14 ≈ 128.6, value 1400 gives 301/14 = 21.5.
                            float y1 = (height - ((t1) * scale1) + startY) / 14;
                            float y2 = (height - ((t2) * scale1) + startY) / 14;

                            if (maxY1 < y1) {
                                maxY1 = y1;
                            }
                            if (maxY2 < y2) {
                                maxY2 = y2;
                            }
                            canvas.drawLine(x1, y1, x2, y2, paint2);
                        }

                    }  else if(j == ((ecgdataallList2.size() / 1400) + ((c) ? 1 : 0) - 1 )){


                        // Draws from the start of the last row window to the end. i starts at 1
                        // or more, so index-1 in GetPoint stays in range.
                        for (int i = i2; i < ecgdataallList2.size(); i++) {
                            GetPoint getpoint = new GetPoint(t1, t2, i).invoke();
                            t1 = getpoint.getData1();
                            t2 = getpoint.getData2();

                            t = (i % 1400);
                            if (t == 0) t = 1;

                            float x1 = t * createRatio;
                            float x2 = ((t + 1) * createRatio);

                            float y1 = (height - ((t1) * scale1) + startY) / 14;
                            float y2 = (height - ((t2) * scale1) + startY) / 14;

                            if (maxY1 < y1) {
                                maxY1 = y1;
                            }
                            if (maxY2 < y2) {
                                maxY2 = y2;
                            }
                            canvas.drawLine(x1, y1, x2, y2, paint2);
                        }

                    }


                    // Row windows run 1..1399, then 1400..2799, then 2800..4199.
                    i1 = i1 + 1400;
                    i2 = i1 - 1400;


                    // After the division by 14 each row sits 3200/14 ≈ 228.6 px lower, so in row 1
                    // a value of 0 lands at 5001/14 ≈ 357.2.
                    startY += 3200;


                }

            }
        } else {
            // Reached only for a null list or one with fewer than two samples; the zero-length
            // line leaves the page visibly empty.
            canvas.drawLine(0, 0, 0, 0, paint2);
        }
    }

    private void drawredlines(Canvas canvas, int height, int width) {

        Paint paint4 = new Paint();
        paint4.setColor(Color.RED);
        paint4.setStrokeWidth(1);
        paint4.setStyle(Paint.Style.STROKE);

        // The grid reaches 125 px below the lowest trace point: if that point is at 128.6, m = 253
        // and horizontal lines sit at 100, 125, …, 250.
        int m=(int)maxY1+125;
        for(int a=100; a<=m ;a+=25){
            canvas.drawLine(0,a,width,a,paint4);
        }

        // Vertical lines cover the same 100..m band every 25 px across the page width.
        for(int a=0; a<width;a+=25){
            canvas.drawLine(a,100,a,m,paint4);
        }
    }


    /**
     * Divides each sample by 1.2 in place, at most once per view: the flag is set here and never
     * cleared, so a list given to setData later is drawn unscaled.
     */
    private void normalize() {

        if(normalized || ecgdataallList2 == null)return;

        normalized = true;
        int maxId = ecgdataallList2.size();
        for(int id=0;id<maxId;id++){
            float data = ecgdataallList2.get(id);
            data/=1.2f;
            ecgdataallList2.set(id,data);
        }
    }

    /**
     * Reads the samples at index - 1 and index and clamps each to 0..1400. The constructor values
     * are only fallbacks: a NaN sample fails every comparison and keeps the previous point's
     * value, which starts at 0.
     */
    private class GetPoint {
        private float data1;
        private float data2;
        private int index;

        public GetPoint(float data1, float data2, int index) {
            this.data1 = data1;
            this.data2 = data2;
            this.index = index;
        }

        public float getData1() {
            return data1;
        }

        public float getData2() {
            return data2;
        }

        public GetPoint invoke() {
            if (ecgdataallList2.get(index - 1) > 1400 || ecgdataallList2.get(index - 1) == 1400) {
                data1 = 1400;
            } else if (ecgdataallList2.get(index - 1) < 0 || ecgdataallList2.get(index - 1) == 0) {
                data1 = 0;
            } else if (ecgdataallList2.get(index - 1) > 0 && ecgdataallList2.get(index - 1) < 1400) {
                data1 = ecgdataallList2.get(index - 1);
            }


            if (ecgdataallList2.get(index) > 1400 || ecgdataallList2.get(index) == 1400) {
                data2 = 1400;
            } else if (ecgdataallList2.get(index) < 0 || ecgdataallList2.get(index) == 0) {
                data2 = 0;
            } else if (ecgdataallList2.get(index) > 0 && ecgdataallList2.get(index) < 1400) {
                data2 = ecgdataallList2.get(index);
            }
            return this;
        }
    }
}
