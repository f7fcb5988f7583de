/*
 * Draws a long series of values as stacked rows of line segments over a red axis frame with a
 * translucent 24-by-8 grid. setData supplies the list and the number of sample steps that span the
 * width, then invalidates. onDraw calls initXY for the frame, copies the list in reverse into
 * dataList2, and draws it in rows of 1400 samples, each row lower than the one before. GetPoint
 * clamps each pair of neighbouring samples into 0..1200 before they become y positions. initXY
 * uses the X_axis and Y_axis sizes that onMeasure stores, so a measure pass must run before
 * drawing.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class DemoViewTest extends View {
    private static final String TAG = "DemoViewTest";

    private Paint paint;

    /**
     * Reversed working copy of dataList, filled at the start of each onDraw and cleared at its end
     * so repeated draws do not pile up samples; GetPoint reads from it.
     */
    private ArrayList<Float> dataList2 = new ArrayList<>();

    /**
     * file_border_color and file_border_width means that view`s file_border color
     * and file_border width
     */
    private int mBorderColor;
    private float mBorderWidth;

    private int Y_axis;
    private int X_axis;
    private ArrayList<Float> dataList;

    private int flags = 0;

    private int baseEndY;
    private int baseEndX;
    private int baseStarY;
    private int baseStarX;
    private float spacX;
    private float spacY;

    private int widthcom;
    /**
     * Sample range mapped to the full view height before the row compression in onDraw: 1200 sits
     * at the top and 0 at the bottom.
     */
    private float heightpoint = 1200;
    float scale = 1f;
    int pointIndex = 0;
    private int margin = 10;
    /**
     * 24 labels, so initXY draws 24 vertical grid lines with 23 equal gaps between them.
     */
    String[] Xnum = { "0", "1",   "2", "3","4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20","21","22","23"};
    String[] Ynum = new String[30];

    public DemoViewTest(Context context) {
        super(context);
        dataList = new ArrayList<>();
    }

    public DemoViewTest(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor reads the border color and width, from attribute indexes 0 and 1
        // of the styleable; the other constructors leave both at 0 for the data line.
        TypedArray file_border = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MainCensusView, 0, 0);

        try {
            mBorderColor = file_border.getColor(0, 0);
            mBorderWidth = file_border.getDimension(1, 0f);
        } finally {
            // Recycled in finally so the TypedArray is released even if a getter throws.
            file_border.recycle();
        }

        dataList = new ArrayList<>();
    }

    public DemoViewTest(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dataList = new ArrayList<>();
    }

    /**
     * The list is kept by reference, not copied here; widthcom is the number of sample steps that
     * fill the width, so it must be nonzero for onDraw's horizontal scale to be finite.
     */
    public void setData(ArrayList<Float> dataList,int widthcom) {
        this.dataList = dataList;
        this.widthcom = widthcom;
        invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initXY(canvas);
        // Copies from the last index down to 1, so index 0 is left out: [a, b, c, d] becomes [d,
        // c, b].
        for (int i = dataList.size()-1; i >0 ; i--) {
            dataList2.add(dataList.get(i));
        }
        Log.w(TAG, "onDraw: -----------》 dataList.size()  " +dataList.size()+ "          "+dataList.size()/1400 + "   -  ");
        // level turns a 0..1200 sample into pixels of height and levelx turns a sample step into
        // pixels of width; in a 600 px tall view a sample of 600 gives 600 - 600 * 0.5 = 300.
        float  level = ((float) this.getHeight()/heightpoint);
        float  levelx = ((float) this.getWidth()/widthcom);
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        // Segments are drawn only when at least 1400 samples remain after the copy; with 2 to 1399
        // only the frame shows, and with fewer than two a zero-length line is drawn.
        if (dataList2 != null && dataList2.size()>1) {
            if (dataList2.size() >= 1400){
                // Row count is the number of full 1400-sample chunks plus one for any remainder:
                // 3000 samples give 2 + 1 = 3 rows.
                int i1 = dataList2.size() % 1400;
                int ie = 0;
                if (i1 != 0){
                    ie = 1;
                }
                int j = 1;
                int  k = 1400;
                // Offset added before the divide by 14; it grows by 1900 per row, so each row
                // lands about 1900 / 14 = 135.7 px below the previous one.
                int  pointlength = 1;
                float data2 = 0f;
                float data1 = 0;
                for (int i = 0; i < dataList2.size()/1400+ie; i++) {
                    float x1_ = 0;
                    float x2_ = 0;
                    float y1_ = 0;
                    float y2_ = 0;
                    // Full chunks walk m from j to k-1: 1..1399, then 1400..2799, and so on. The
                    // last chunk runs from j to the end.
                    if (i < dataList2.size()/1400+ie -1){
                        for (int m = j; m < k; m++) {
                            // f restarts x at the left for each row, and 0 is turned into 1, so at
                            // m = 1400 and m = 1401 both segments start at x = levelx.
                            int f = m%1400;
                            if (f == 0) {
                                f = 1;
                            }
                             x1_ = f *levelx;
                             x2_ = (f+1) *levelx;

                            // The previous data1 and data2 are passed in, so a NaN sample, which
                            // fails every clamp test, keeps the last value drawn.
                            GetPoint getPoint = new GetPoint(data1, data2,m).invoke();
                            data1 = getPoint.getData1();
                            data2 = getPoint.getData2();
                             y1_ = (this.getHeight() - data1 * level);
                             y2_ = (this.getHeight() - data2 * level);

                            // Dividing by 14 squeezes the row's 0..height range into one
                            // fourteenth of the view; a y of 600 in the first row is drawn at (600
                            // + 1) / 14, about 42.9.
                            canvas.drawLine(x1_,(y1_+pointlength)/14f,x2_,(y2_+pointlength)/14f, paint);
                        }
                    }else if (i == dataList2.size()/1400 + ie -1){
                        // The last row draws from j through the final sample, whether or not it
                        // holds a full 1400.
                        for (int m = j; m < dataList2.size(); m++) {
                            GetPoint getPoint = new GetPoint(data1, data2,m).invoke();
                            data1 = getPoint.getData1();
                            data2 = getPoint.getData2();
                            int f = m%1400;
                            if (f == 0) {
                                f = 1;
                            }
                             x1_ = f *levelx;
                             x2_ = (f+1) *levelx;
                             y1_ = (this.getHeight() - data1 * level);
                             y2_ = (this.getHeight() - data2 * level);
                            canvas.drawLine(x1_,(y1_+pointlength)/14f,x2_,(y2_+pointlength)/14f, paint);
                        }
                    }
                     // Advance the window: rows cover m = 1..1399, 1400..2799 and so on, with no
                     // index shared between rows.
                     j = k;
                     k += 1400;
                    pointlength += 1900;
                }
            }

        }else{
            canvas.drawLine(0, 0,0,0,paint);
        }
        dataList2.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width uses an exact spec as given, caps an at-most spec at 720 px (at-most 1080 gives
        // 720), and gives 0 when unspecified; height takes the spec size unless it is unspecified.
        int result=0;
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (specModeWidth == MeasureSpec.EXACTLY) {
            result = specSizeWidth;
        } else if (specModeWidth == MeasureSpec.AT_MOST) {
            int maxWidth = 720;
            result = Math.min(maxWidth, specSizeWidth);
        } else {
            result = 0;
        }
        int result2=0;
        specModeWidth = MeasureSpec.getMode(heightMeasureSpec);
        specSizeWidth = MeasureSpec.getSize(heightMeasureSpec);
        if (specModeWidth == MeasureSpec.EXACTLY || specModeWidth == MeasureSpec.AT_MOST) {
            result2 = specSizeWidth;
        } else {
            result2 = 0;
        }
        X_axis = result;
        Y_axis = result2;

        setMeasuredDimension(result, result2);
    }




    private void initXY(Canvas canvas) {
        for (int i = 0; i < Ynum.length; i++) {
            Ynum[i]="";
        }
        // The plot box is inset by 2.5 margins on the left, 1 on the right, 1.5 on top and 2 at
        // the bottom; at density 3 the left inset is 30 * 2.5 = 75 px.
        baseStarX = (int)(dip2px(margin) * 2.5f);
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (dip2px(margin) * 1.5);
        baseEndY = Y_axis - dip2px(margin) * 2;
        //基准线
        paint=new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);

        // The x axis runs along the bottom of the box and the y axis along its left edge.
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
        paint.setStrokeWidth(dip2px(1.0f));
        //横坐标
        Paint paint2=new Paint();
        paint2.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint2.setAntiAlias(true);
        paint2.setAlpha(128);
        paint2.setStyle(Paint.Style.STROKE);

        // Dividing by length minus one puts the first tick on the y axis and the last on the box's
        // right edge.
        spacX = (baseEndX - baseStarX) / (Xnum.length - 1f);
        for (int i = 0; i < Xnum.length; i++) {
            // Each step draws a 5 px red tick above the x axis and a half-alpha grid line from the
            // top of the box down to that tick.
            canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX
                    + spacX * i, baseEndY - 5, paint);
            canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX
                    + spacX * i, baseEndY - 5, paint2);
        }
        // Eight gaps give nine horizontal grid lines, the first at the top of the box and the last
        // on the x axis.
        spacY = (baseEndY - baseStarY) / 8f;
        for (int i = 0; i < 9; i++) {
            canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX,
                    baseStarY + spacY * i, paint2);
            int h = (int) (paint.descent() - paint.ascent());
            float w = paint.measureText(Ynum[i]);
        }
    }
    /**
     * Reads the samples at index - 1 and index in dataList2, so index must be at least 1; onDraw's
     * rows start at m = 1 or later, which keeps index - 1 in range.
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
            // Clamps to 0..1200: 1200 or more gives 1200, 0 or less gives 0, and values strictly
            // between are kept, so 1500 becomes 1200 and -3 becomes 0; a NaN passes the first two
            // tests, fails the third and leaves data1 as passed in.
            if (!(dataList2.get(index - 1) > 1200) && dataList2.get(index - 1) != 1200) {
                if (!(dataList2.get(index - 1) < 0) && dataList2.get(index - 1) != 0) {
                    if (dataList2.get(index - 1) > 0 && dataList2.get(index - 1) < 1200) {
                        data1 = dataList2.get(index - 1);
                    }
                }else {
                    data1 = 0;
                }
            } else {
                data1 = 1200;
            }

            if (!(dataList2.get(index) > 1200) && dataList2.get(index) != 1200) {
                if (!(dataList2.get(index) < 0) && dataList2.get(index) != 0) {
                    if (dataList2.get(index) > 0 && dataList2.get(index) < 1200) {
                        data2 = dataList2.get(index);
                    }
                }else {
                    data2 = 0;
                }
            } else {
                data2 = 1200;
            }
            return this;
        }
    }
    /**
     * Converts dp to px, rounding half up: 1.5 dp at density 3 gives (int)(4.5 + 0.5) = 5.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
