/*
 * Draws a waveform over two yellow grids, a fine one with 1 mm spacing and a coarse one with 5 mm
 * spacing, both drawn by GridHelper. setData supplies the sample list and triggers a redraw.
 * setReportEcg chooses how many samples fit across the width, 524 or 640. Each sample value is
 * scaled so that 0 to 1200 spans the view from bottom to top, and consecutive samples are joined
 * by straight segments.
 */
package com.braveto.w22.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.w22.utils.GridHelper;

import java.util.ArrayList;

public class DemoView extends View {

    private static final String TAG = "DemoView";

    boolean isReportEcg;
    private Paint paint;

    public int TOTAL_VERTICAL_GRIDS = 4;
    public int TOTAL_HORIZONTAL_GRIDS = 10;
    public int TOTAL_VERTICAL_SMALL_GRIDS = TOTAL_VERTICAL_GRIDS*5;
    public int  TOTAL_HORIZONTAL_SMALL_GRIDS = TOTAL_HORIZONTAL_GRIDS*5;

    private int mBorderColor;
    private float mBorderWidth;
    int counter = 0;
    private ArrayList<Float> dataList = new ArrayList<>();

    public DemoView(Context context) {
        super(context);
        dataList = new ArrayList<>();
    }

    public DemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0,
                0);

        try {
            // If the attribute is absent the color falls back to the int value 1. The trace width
            // is fixed at 2.5 px regardless of the attributes.
            mBorderColor = a.getColor(R.styleable.MainCensusView_borderColor, 1);
            mBorderWidth = 2.5f;
        } finally {
            a.recycle();
        }
        dataList = new ArrayList<>();
    }

    public DemoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dataList = new ArrayList<>();
    }

    public void setData(ArrayList<Float> data,int count) {
        // Keeps a reference to the caller's list, so changes the caller makes later show up on the
        // next redraw.
        this.dataList = data;
        invalidate();
    }

    public void setReportEcg(boolean reportEcg) {
        // This does not invalidate, so the new mode takes effect on the next draw.
        isReportEcg = reportEcg;
    }

    public void setGridSize(int verssticalGrids,int horiontalGrids,int verssticalSmallGrid,int horiontalSmallGrid){

        // Each call replaces the four grid counts and requests a redraw.
        TOTAL_VERTICAL_GRIDS = verssticalGrids;
        TOTAL_HORIZONTAL_GRIDS = horiontalGrids;
        TOTAL_VERTICAL_SMALL_GRIDS = verssticalSmallGrid;
        TOTAL_HORIZONTAL_SMALL_GRIDS = horiontalSmallGrid;
        invalidate();


    }
    @SuppressLint({"DrawAllocation"})
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeWidth(mBorderWidth);     // set the paint block size
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        Paint datPaint = new Paint();
        datPaint.setColor(Color.YELLOW);
        datPaint.setStrokeWidth(1);     // set the paint block size
        datPaint.setAntiAlias(true);
        datPaint.setStyle(Paint.Style.STROKE);
        datPaint.setAntiAlias(true);

        Paint datPaintSmall = new Paint();
        datPaintSmall.setColor(Color.YELLOW);
        datPaintSmall.setStrokeWidth(0.3f);     // set the paint block size
        datPaintSmall.setAntiAlias(true);
        datPaintSmall.setStyle(Paint.Style.STROKE);
        datPaintSmall.setAntiAlias(true);

        float height = this.getHeight();
        float width = this.getWidth();

        // The mm unit is converted to pixels using the display metrics.
        float smlDistUtil = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,5, getResources().getDisplayMetrics());
        float smallDotSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,1, getResources().getDisplayMetrics());

        // The fine grid is drawn first, so the thicker 5 mm lines sit on top of it.
        GridHelper.drawGrids(canvas,height,width,smallDotSize,datPaintSmall);
        GridHelper.drawGrids(canvas, height,width, smlDistUtil,datPaint);
        // At least two samples are needed to form a segment.
        if (dataList!=null && dataList.size() > 1) {

            float xPointDistance = 0;
            int maxDataLen = 0;
            if(isReportEcg){
                // Example: on a 1048 px wide view in report mode, samples are 2 px apart. Samples
                // past index 524 fall beyond the right edge.
                maxDataLen = 524;
                xPointDistance = (float)getWidth()/maxDataLen;
            }else {
                maxDataLen = 640;
                xPointDistance = (float)getWidth()/maxDataLen;
            }

            for (int i = 0; i < dataList.size() - 1; i++) {
                // Values are truncated to int and then plotted at height - v / 1200 * height. For
                // example, a height of 600 and v = 300 give y = 450.
                int ySta = (int) ((float) dataList.get(i));
                int yEnd = (int) ((float) dataList.get(i + 1));
                float start = xPointDistance * i;
                float end = xPointDistance * (i + 1);
                //画线
                canvas.drawLine(start, height - ySta / 1.0f / 1200 * height, end, height - yEnd / 1.0f / 1200 * height, paint);
            }
        }else {
            // With fewer than two samples, only a zero-length line is drawn, so just the grids
            // show.
            canvas.drawLine(0,0, 0, 0, paint);
        }
    }

}
