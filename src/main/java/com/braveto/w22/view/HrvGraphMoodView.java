/*
 * Draws a three-column mood scale (low, calm, anxious) from bitmaps, with a label over each column
 * and an icon stretched behind each label, all inside a white outline. A triangle and a vertical
 * line then mark the column that the current value falls into. init loads the thresholds, bitmaps,
 * strings and paints once. addValue stores the value, mode and margins and requests a redraw.
 * onMeasure stores the width in X_axis, and onDraw positions every column from that width.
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
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

public class HrvGraphMoodView extends View {

    /**
     * -1 means no value yet; onDraw returns before drawing any marker while value is negative.
     */
    private float value=-1;
    private float  limit1;
    private float   limit2;
    private float   limit3;
    private float   limit4;
    private String strCalm;
    private String strAnxious;
    private Context context;
    /**
     * Vertical spacing in pixels, converted from dp by addValue or replaced by fixed values in
     * onDraw when show_mode is 2.
     */
    private int topmargin1;
    private int topmargin2;
    private int topmargin3;
    private int topmargin4;

    private int fonthmargin1;
    private int fonthmargin2;
    private int fonthmargin3;

    private Bitmap   srcBitLow;
    private Bitmap   srcBitCalm;
    private Bitmap   srcBitAnxious;
    private Bitmap srcTrangle;
    private RectF rectf = new RectF();
    private Rect   srcBitRect =new Rect();
    /**
     * Measured view width in pixels, set in onMeasure; column positions in onDraw are derived from
     * it.
     */
    private int   X_axis ;
    private Paint  paint;
    private Paint  fontPaint;
    private int textHeight;
    private int barwidth=2;
    private Paint linePaint;
    /**
     * When true, the marker triangle and line are skipped even though value is non-negative.
     */
    public boolean is_empty;
    /**
     * Stays 1.0 until a mode 2 draw sets it, and afterwards keeps that last value whatever the
     * mode.
     */
    private   float scale=1.0f;
    /**
     * Mode 2 switches onDraw to a compact layout (12sp text, fixed small margins) that overrides
     * the margins passed to addValue.
     */
    private int show_mode;
    private String strLow;

    public HrvGraphMoodView(Context context) {
        this(context, null);
    }

    public HrvGraphMoodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HrvGraphMoodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void addValue(float v){

        // Defaults: mode 1, top margins 25, 15, 10 and 20 dp, and font margins of 5 dp.
        addValue(v, 1, 25, 15, 10, 20, 5, 5, 5);
    }

    /**
     * Margins arrive in dp and are stored in pixels; postInvalidate lets this be called from a
     * non-UI thread.
     */
    public void addValue(float v, int mode, int tm1, int tm2, int tm3, int tm4, int fm1 , int fm2, int fm3){
        this.value = v;
        this.show_mode = mode;
        topmargin1=dp2px(tm1);
        topmargin2=dp2px(tm2);
        topmargin3=dp2px(tm3);
        topmargin4=dp2px(tm4);

        fonthmargin1=dp2px(fm1);
        fonthmargin2=dp2px(fm2);
        fonthmargin3=dp2px(fm3);

        postInvalidate();
    }

    private void init(Context context) {
        this.context=context;
        limit1=25;
        limit4=75;
        // The 25 to 75 range is cut into thirds: limit2 is 25 + 50/3 ≈ 41.67 and limit3 is 75 -
        // 50/3 ≈ 58.33.
        limit2=limit1+(limit4-limit1)/3;
        limit3=limit4-(limit4-limit1)/3;
        srcBitLow = BitmapFactory.decodeResource(getResources(), R.drawable.low);
        srcBitCalm= BitmapFactory.decodeResource(getResources(), R.drawable.calm);
        srcBitAnxious= BitmapFactory.decodeResource(getResources(), R.drawable.anxious);
        srcTrangle= BitmapFactory.decodeResource(getResources(), R.drawable.sanjiaoxing);
        strLow = getResources().getString(R.string.main_Depression) ;
        strCalm = getResources().getString(R.string.main_Calm);
        strAnxious = getResources().getString(R.string.main_Excitement);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle((Style.STROKE));

        fontPaint = new Paint();
        fontPaint.setColor(Color.WHITE);
        fontPaint.setAntiAlias(true);
        fontPaint.setStyle((Style.STROKE));
        fontPaint.setTextSize(sp2px(18));
        fontPaint.setTypeface(MyApplication.sRegular);
        textHeight = (int) (fontPaint.descent() - fontPaint.ascent());

        linePaint=new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);
        linePaint.setStyle((Style.STROKE));
        linePaint.setStrokeWidth(6);

    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 25dp at density 1.5 gives
     * 37.5 + 0.5 = 38.
     */
    private int dp2px(float dp) {
        dp = dp
                * getResources().getDisplayMetrics().density;
        return (int) (dp + 0.5f);
    }

    /**
     * scaledDensity also includes the user's font-size setting, so text tracks system font
     * scaling.
     */
    private int sp2px(int sp) {
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (scaledDensity * sp + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        // EXACTLY takes the given width and AT_MOST caps it at 720 px; UNSPECIFIED leaves width 0,
        // which collapses the layout.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(720, widthSize);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        // Height fills whatever is offered; under UNSPECIFIED it is 0.
        if (heightMode == MeasureSpec.EXACTLY
                || heightMode == MeasureSpec.AT_MOST) {
            height = heightSize;
        } else {
            height = 0;
        }
        // Kept because onDraw has no other record of the width it must divide among the columns.
        X_axis=width;
        setMeasuredDimension(width, height);
    }

    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The low bitmap's full size becomes the source rect that is also used for the calm and
        // anxious bitmaps, so those are sampled over the same dimensions.
        int w=srcBitLow.getWidth();
        int h=srcBitLow.getHeight();
        srcBitRect.left=0;
        srcBitRect.top=0;
        srcBitRect.right=w;
        srcBitRect.bottom=h;

        if (show_mode == 2){
            // Scales the columns so three fill the width exactly, e.g. X_axis 720 and bitmap width
            // 200 give scale 1.2 and columns 240 px wide.
            scale=(float)(X_axis)/(float)(w*3);
            fontPaint.setColor(Color.WHITE);
            fontPaint.setAntiAlias(true);
            fontPaint.setStyle((Style.STROKE));
            fontPaint.setTextSize(sp2px(12));
            fontPaint.setTypeface(MyApplication.sRegular);
            textHeight = (int) (fontPaint.descent() - fontPaint.ascent()); 
            
            this.topmargin1 = dp2px(12);
            this.topmargin2 = dp2px(8);
            this.topmargin3 = dp2px(5);
            this.topmargin4 = dp2px(10);
            
            this.fonthmargin1 = dp2px(2);
            this.fonthmargin2 = dp2px(2);
            this.fonthmargin3 = dp2px(2);
        }
        
        // Column size after scaling; when scale is 1.0 these are the low bitmap's own dimensions.
        int new_w= (int)(w*scale);
        int new_h= (int)(h*scale);

        //strLow 绘制
        int   x = (new_w - (int)fontPaint.measureText(strLow)) / 2;
        int   y = fonthmargin1;
        // text baseline shared by all three labels
        y=textHeight+topmargin1+topmargin2;
        // Each icon is decoded and resized on every draw, so it is as wide as its label plus 35%
        // and as tall as its label plus 20 px.
        Bitmap iconLow = BitmapFactory.decodeResource((getResources()), R.drawable.hrv_graph_verytired);
        iconLow = getResizedBitmap(iconLow, strLow);
        // The icon is centred on the column horizontally, and its centre sits a quarter of its
        // height above the text baseline.
        canvas.drawBitmap(iconLow, (new_w - barwidth) / 2 - iconLow.getWidth() / 2, y - iconLow.getHeight() / 2 - iconLow.getHeight() / 4, fontPaint);
        canvas.drawText(strLow, (new_w - barwidth) / 3 , y, fontPaint);//x,基准是文字底部

        // The middle column starts after an equal outer gap plus one column, e.g. X_axis 720 and
        // new_w 200 give (720-600)/2 + 200 = 260, so it spans 260 to 460 around the centre at 360.
        int calmx = (X_axis - new_w * 3) / 2 + new_w + (new_w - (int) fontPaint.measureText(strCalm)) / 2;
        x = calmx;

        Bitmap iconCalm = BitmapFactory.decodeResource((getResources()), R.drawable.hrv_graph_tired);
        iconCalm = getResizedBitmap(iconCalm, strCalm);
        canvas.drawBitmap(iconCalm, (X_axis - new_w * 3) / 2 + new_w  + (new_w - barwidth) / 2 - iconCalm.getWidth() / 2, y - iconCalm.getHeight() / 2 - iconCalm.getHeight() / 4, fontPaint);
        canvas.drawText(strCalm, (X_axis - new_w * 3) / 2 + new_w  + (new_w - barwidth) / 4, y, fontPaint);

        // The right column is flush with the right edge, starting at X_axis - new_w.
        x = X_axis - new_w + (new_w - (int) fontPaint.measureText(strAnxious)) / 2;
        Bitmap iconAn = BitmapFactory.decodeResource((getResources()), R.drawable.hrv_graph_normal);
        iconAn = getResizedBitmap(iconAn, strAnxious);
        canvas.drawBitmap(iconAn, X_axis - new_w   + (new_w - barwidth) / 2 - iconAn.getWidth() / 2, y - iconAn.getHeight() / 2 - iconAn.getHeight() / 4, fontPaint);
        canvas.drawText(strAnxious, X_axis - new_w  + (new_w - barwidth) / 6, y, fontPaint);

        rectf.left = 0;
        rectf.top = topmargin1;
        rectf.right = X_axis;
        // The outline runs from topmargin1 to topmargin4 below the column bitmaps, whose top is
        // the baseline plus topmargin3.
        rectf.bottom = topmargin1 + topmargin2 + topmargin3 + topmargin4 + textHeight + new_h;
        canvas.drawRect(rectf, paint);//xianshi  rectangle

        //low
        rectf.left = 0;
        // Columns start topmargin3 below the label baseline; only left and right change for the
        // next two columns.
        rectf.top = y + topmargin3;
        rectf.right = new_w;
        rectf.bottom = rectf.top + new_h;
        canvas.drawBitmap(srcBitLow, srcBitRect, rectf, paint);//tupain

        //calm
        rectf.left = (X_axis - new_w * 3) / 2 + new_w;
        rectf.right = rectf.left + new_w;
        canvas.drawBitmap(srcBitCalm, srcBitRect, rectf, paint);

        //anxious
        rectf.left = X_axis - new_w;
        rectf.right = rectf.left + new_w;
        canvas.drawBitmap(srcBitAnxious, srcBitRect, rectf, paint);

        w = srcTrangle.getWidth();
        h = srcTrangle.getHeight();
        srcBitRect.left = 0;
        srcBitRect.top = 0;
        srcBitRect.right = w;
        srcBitRect.bottom = h;
        // Same bottom as the outline, so the marker line spans the outline's full height.
        int b_h=topmargin1 + topmargin2 + topmargin3 + topmargin4 + textHeight + new_h;
        // Picks the column: values up to about 41.67 mark low, up to about 58.33 mark calm, and
        // anything above that marks anxious, e.g. 50 marks calm and 90 marks anxious.
        if(value<0){
            return;
        }else if(value<=limit2){
            rectf.left = (new_w - w) / 2;
            // The triangle is drawn at its natural size, resting on the outline's top edge and
            // centred over the column.
            rectf.top = topmargin1 - h;
            rectf.right = rectf.left + w;
            rectf.bottom = topmargin1;
            if(is_empty==false){
            canvas.drawBitmap(srcTrangle, srcBitRect, rectf, paint);//tupain triangle
            // The line is drawn at the column centre, shifted by barwidth/2 and 1 px, and its 6 px
            // stroke reaches from the outline top to its bottom.
            canvas.drawLine((new_w - barwidth) / 2+1,topmargin1,(new_w - barwidth) / 2+1,b_h,linePaint);
            }
        }else if(value<=limit3){
            rectf.left = (X_axis - new_w * 3) / 2 + new_w + (new_w - w) / 2;
            rectf.top = topmargin1 - h;
            rectf.right = rectf.left + w;
            rectf.bottom = topmargin1;
            if(is_empty==false){
                canvas.drawBitmap(srcTrangle, srcBitRect, rectf, paint);
                canvas.drawLine((X_axis - new_w * 3) / 2 + new_w+ (new_w - barwidth) / 2+1,topmargin1,(X_axis - new_w * 3) / 2 + new_w + (new_w - barwidth) / 2+1,b_h,linePaint);
            }
        }else if(value<=limit4){
            rectf.left = X_axis - new_w + (new_w - w) / 2;
            rectf.top = topmargin1 - h;
            rectf.right = rectf.left + w;
            rectf.bottom = topmargin1;
            if(is_empty==false){
                canvas.drawBitmap(srcTrangle, srcBitRect, rectf, paint);
                canvas.drawLine(X_axis - new_w  + (new_w - barwidth) / 2+1,topmargin1,(X_axis - new_w  + (new_w - barwidth) / 2+1),b_h,linePaint);
            }
        }else{
            rectf.left = X_axis - new_w + (new_w - w) / 2;
            rectf.top = topmargin1 - h;
            rectf.right = rectf.left + w;
            rectf.bottom = topmargin1;
            if(is_empty==false){
                canvas.drawBitmap(srcTrangle, srcBitRect, rectf, paint);
                canvas.drawLine(X_axis - new_w  + (new_w - barwidth) / 2+1,topmargin1,(X_axis - new_w  + (new_w - barwidth) / 2+1),b_h,linePaint);
            }
        }
    }
    /**
     * Padded text width, e.g. bounds 100 px wide give 100 + 35 = 135.
     */
    private int getTextWidth(String text) {
        Rect bounds = new Rect();
        fontPaint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        int extraWidth = percent(width, 35);
        return width + extraWidth;
    }

    /**
     * The label's bounding height plus a fixed 20 px, not converted for density.
     */
    private int getTexHeight(String text) {
        Rect bounds = new Rect();
        fontPaint.getTextBounds(text, 0, text.length(), bounds);
        int height = bounds.height();
        int extraHeight = 20;
        return height + extraHeight;
    }

    /**
     * Stretches the bitmap independently on each axis to the padded text size, with filtering off.
     */
    private Bitmap getResizedBitmap(Bitmap bm, String text) {
        int newWidth = getTextWidth(text);
        int newHeight = getTexHeight(text);

        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * The fraction is truncated toward zero, e.g. percent(37, 35) gives 12.95 and returns 12.
     */
    private int percent(int token, int percent) {
        float result = (token * (percent / 100f));
        return (int) result;
    }
}
