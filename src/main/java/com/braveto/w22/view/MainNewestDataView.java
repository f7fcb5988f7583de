/*
 * Draws an eight-cell panel of labelled readings and turns taps on it into cell positions for a
 * listener. The panel has two rows of three cells and a bottom row of two wider cells, and each
 * cell gets a background image, a title, a time string and one or two value lines. On each draw,
 * onDraw takes the value and time arrays from static fields of MainContentFragment and lets
 * dealWithData turn entry 6 into a band label. For each cell index 0–7 it then calls insertImage
 * for the bitmap and dealWithTextSize to shrink every string to its slot. The blood-pressure
 * cell's content depends on GlobalData.ENABLE_BP. onTouchEvent checks where an up event lands on
 * its own grid and passes a position from 1 to 8 to the OnClickListener given to
 * setOnClickListener.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.fragment.MainContentFragment;

import java.text.DecimalFormat;

public class MainNewestDataView extends View {
    private String[] data;
    private String[] date;
    private String date_test = "21/10|07:32";
    /**
     * Time strings, one per cell index 0–7; onDraw replaces this default with
     * MainContentFragment.mainNewestArrayTime, and that array needs at least eight entries.
     */
    private String[] time_test = new String[]{"00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00",
            "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00"};
    /**
     * Value strings used by onDraw: indices 0 and 1 fill the two halves of cell 1, 2 fills cell 0,
     * 3 cell 2, 4 cell 3, 5 cell 4, 6 cell 5, 8 cell 6 and 9 cell 7, so at least ten entries are
     * needed; onDraw replaces this default with the fragment's array by reference.
     */
    private String[] data_test = new String[]{"124", "74", "85", "35", "Calm", "High",
            "Sufficient", "07:45", "12000", "988"};

    private Paint paint;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private final String[] color_two = new String[]{"#B40A0A", "#0A71B4"};
    /**
     * Cell titles in drawing order, one per cell index 0–7; this field initializer runs after the
     * View superclass constructor, so getResources() already has a context here.
     */
    private String[] title = new String[]{getResources().getString(R.string.main_Heartrate), getResources().getString(R.string.main_Bloodpressures), getResources().getString(R.string.main_Breathrate), getResources()
            .getString(R.string.main_Mood), getResources().getString(R.string.measurefatigue), getResources().getString(R.string.measuresleep), getResources().getString(R.string.main_activity_eight_trangle_step), getResources().getString(R.string.mainclick_utils_distancetext)};
    private OnClickListener listener;
    /**
     * Color and width from the XML attributes; only the two-argument constructor sets them, and
     * the other constructors leave both at zero.
     */
    private int mBorderColor;
    private float mBorderWidth;
    private long endTime = 0;
    /**
     * Time of the last ACTION_DOWN; ACTION_UP compares against it to tell a press longer than 10
     * ms from a shorter one.
     */
    private long startTime = 0;
    /**
     * Value that onTouchEvent returns; true after DOWN, so the view keeps receiving the MOVE and
     * UP of the same gesture.
     */
    private boolean isclick = false;
    private boolean isFriendHaveBP = true;

    public MainNewestDataView(Context context) {
        super(context);
    }

    public MainNewestDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the MainCensusView styleable is read as a color and index 1 as a dimension,
        // so the order of its attributes must match; missing values fall back to red and 1.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = a.getColor(
                    0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(
                    1, DEFAULT_BORDER_WIDTH);
        } finally {
            // The TypedArray goes back to its pool even if a read throws.
            a.recycle();
        }
    }

    public MainNewestDataView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores both arrays and schedules a redraw; onDraw reads its values from
     * MainContentFragment's static arrays, so the redraw shows whatever those hold.
     */
    public void setData(String[] data, String[] date) {
        this.data = data;
        this.date = date;
        invalidate();
    }

    /**
     * Replaces data_test[6] with one of four labels, picked by its numeric value: below 60, 60 to
     * below 120, 120 to below 180, and 180 or more; for example "95" becomes the measure7 label.
     * Null, "--", text that does not parse and negative numbers leave the entry as it was.
     */
    private void dealWithData() {
        String measuSleepStr =  data_test[6];
        float measuSleep = -1F;
        if(measuSleepStr != null){
            if(!"--".equals(data_test[6])){
                try{
                    measuSleep = Float.parseFloat(data_test[6]);
                } catch(NumberFormatException e){

                }
            }
        }
        // data_test is the fragment's array, so this write also changes
        // MainContentFragment.mainNewestArrayListString; a later draw parses the label again, and
        // if that fails the value stays -1 and the label is kept.
        if(measuSleep >= 0 && measuSleep < 60){
            data_test[6] = getResources().getString(R.string.text_detail_sleep_measure8);
        }else if(measuSleep >= 60 && measuSleep < 120){
            data_test[6] = getResources().getString(R.string.text_detail_sleep_measure7);
        }else if(measuSleep >= 120 && measuSleep < 180){
            data_test[6] = getResources().getString(R.string.text_detail_sleep_measure6);
        }else if(measuSleep >= 180){
            data_test[6] = getResources().getString(R.string.text_detail_sleep_measure5);
        }
    }

    /**
     * Returns the largest whole text size from 60 down to 10 at which str is narrower than ww
     * minus 10 and its ascent plus descent is less than hh minus 5; if no size fits, it returns
     * 10.
     */
    private int dealWithTextSize(Paint temp, String str, float ww, float hh) {
        float realWidth = ww;
        float realHeight = hh;
        int range = 10;
        int flag = -1;
        // Each try sets the size on the given paint, so on return the paint holds the returned
        // size when one fit, or 10 when the loop ran out.
        for (int i = 60; i >= range; i--) {
            temp.setTextSize(i);
            float testWidth = temp.measureText(str);
            float testHeight = Math.abs(temp.ascent()) + Math.abs(temp.descent());
            if (testWidth < (realWidth - 10) && testHeight < (realHeight - 5)) {
                flag = i;
                break;
            }
        }
        // flag is still -1 only when no size fit, and this turns that case into the minimum of 10.
        if (flag < range) {
            flag = range;
        }
        return flag;
    }

    /**
     * @param canvas：画布
     * @param rectF:图片要变成的形状
     * @param temmmp：画笔
     * @param flag:图片ID
     * @Description: 在指定区域插入一个图片
     */
    private void insertImage(Canvas canvas, RectF rectF, Paint temmmp, int flag) {
        // A new bitmap is decoded from resources on every call, so each onDraw decodes eight
        // images; onDraw passes only indices 0–7, and each of them picks a bitmap.
        Bitmap temp = null;
        switch (flag) {
            case 0:
                temp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_heart_rate_01);
                break;
            case 1:
                // With blood pressure turned off, cell 1 gets a different image, and onDraw draws
                // no title, time or values over it.
                if(!GlobalData.ENABLE_BP){
                    temp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_helo);
                }else{
                    temp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_blood_pressure_01);
                }
                break;
            case 2:
                temp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_breath_rate_01);
                break;
            case 3:
                temp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_mood_01);
                break;
            case 4:
                temp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_energy_01);
                break;
            case 5:
                temp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_seep_01);
                break;
            case 6:
                temp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_step_01);
                break;
            case 7:
                temp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_distance_01);
                break;
            default:
                ;
        }

        // A null source rectangle scales the whole bitmap into rectF.
        canvas.drawBitmap(temp, null, rectF, temmmp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i;
        // The arrays are taken by reference from MainContentFragment on every draw, so they must
        // be filled before the view first draws; dealWithData then rewrites entry 6 in place.
        data_test = MainContentFragment.mainNewestArrayListString;
        time_test = MainContentFragment.mainNewestArrayTime;
        dealWithData();
        paint = new Paint();
        paint.setColor(mBorderColor);
        //设置连接处的样式
        paint.setStrokeJoin(Paint.Join.ROUND);
        //设置边缘的样式
        paint.setStrokeCap(Paint.Cap.ROUND);
        //设置画笔的宽度
        paint.setStrokeWidth(mBorderWidth);
        //抗锯齿
        paint.setAntiAlias(true);
        paint.setTextSize(20);

        float circleHeight = getHeight();
        float circleWidth = getWidth();

        // Three columns with 10-pixel gaps fill the width minus 2; the rows start at y 20 with
        // 10-pixel gaps, and the bottom row ends 10 pixels above the view's bottom edge. A 1080 ×
        // 960 view gives cellWidth 352.67 and cellHeight 300.
        float cellWidth = (getWidth() - 22F) / 3;
        float cellHeight = (circleHeight - 60) / 3;
        // getWidth() is an int, so (getWidth() - 20) / 2 is whole-number division before the float
        // conversion; a width of 1081 gives 530, not 530.5.
        float cellWidth_small = (getWidth() - 20) / 2;
        // Distance of a value line above the cell's middle line and of its label below it;
        // cellHeight 300 gives about 34.74.
        float textSize = (float) (cellHeight * (2.2) / 19);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Each pass draws the cell's image, then its title and time, then its values.
        for (i = 0; i < 8; i++) {
            if (i < 6) {
                paint.setColor(Color.parseColor("#206852"));
                if (i >= 3) {
                    // Second row: for i = 3, 4 and 5, the left edge is (i % 3) columns plus gaps
                    // and the right edge is (i - 2) columns; with the sizes above, cell 4 spans x
                    // 362.67 to 715.33 and y 330 to 630.
                    insertImage(canvas, new RectF(i % 3 * cellWidth + (i % 3) * 10, cellHeight + 20 + 10, (i - 2) * cellWidth + (i % 3) * 10, cellHeight * 2 + 20 + 10), paint, i);
                } else {
                    // First row, top at 20: with cellWidth 352.67, cell 1 spans x 362.67 to 715.33
                    // and y 20 to 320.
                    insertImage(canvas, new RectF(i * cellWidth + i * 10, 20, (i + 1) * cellWidth + i * 10, cellHeight + 20), paint, i);
                }
            } else {
                paint.setColor(Color.parseColor("#1A465E"));
                // The bottom row uses half-width cells; in a 1080 × 960 view, cell 6 spans x 0 to
                // 530 and cell 7 x 540 to 1070, both at y 640 to 950.
                insertImage(canvas, new RectF((i - 6) * cellWidth_small + (i - 6) * 10, cellHeight * 2 + 40, (i - 5) * cellWidth_small + (i - 6) * 10, cellHeight * 3 + 40 + 10), paint, i);
            }
            paint.setColor(Color.parseColor("#FFFFFF"));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize((float) 22);
            // The title is fitted to a slot cellHeight / 6 tall and the time string to one
            // cellHeight / 7 tall.
            int mCurrentTextSize = dealWithTextSize(paint, title[i], cellWidth, cellHeight / 6);
            paint.setTextSize(mCurrentTextSize);
            int mCurrentTextSizeTime = dealWithTextSize(paint, time_test[i], cellWidth, cellHeight / 7);

            if (i < 6) {
                if (i < 3) {
                    // With blood pressure turned off, cell 1 gets no title or time.
                    if(i == 1 && !GlobalData.ENABLE_BP){//不显示血压
                    }else{
                        // Cell 0 shows time_test[1] and cell 1 shows time_test[0]; every other
                        // cell shows the time at its own index.
                        if(i == 0){
                            String activityTime = title[i];
                            float x = (cellWidth/2 + 2+(cellWidth+10)*i);
                            float yActivity = 30;
                            canvas.drawText(activityTime,x,yActivity+30,paint);
                            paint.setTextSize((float)18);
                            paint.setTextSize(mCurrentTextSizeTime);
                            canvas.drawText(time_test[i+1],x,cellHeight,paint);
                        }else if(i==1){
                            String activityTime = title[i];
                            float x = (cellWidth/2 + 2+(cellWidth+10)*i);
                            float yActivity = 30;
                            canvas.drawText(activityTime,x,yActivity+30,paint);
                            paint.setTextSize((float)18);
                            paint.setTextSize(mCurrentTextSizeTime);
                            canvas.drawText(time_test[i-1],x,cellHeight,paint);
                        }else{
                            String activityTime = title[i];
                            // Text is centered, so x is the column's middle plus 2; for i = 2 and
                            // cellWidth 352.67, x = 176.33 + 2 + 725.33 = 903.67. The title's
                            // baseline is 60 and the time's is cellHeight.
                            float x = (cellWidth/2 + 2+(cellWidth+10)*i);
                            float yActivity = 30;
                            canvas.drawText(activityTime,x,yActivity+30,paint);
                            paint.setTextSize((float)18);
                            paint.setTextSize(mCurrentTextSizeTime);
                            canvas.drawText(time_test[i],x,cellHeight,paint);
                        }
                    }
                } else {
                    String activityTime = title[i];
                    // The second row reuses the column formula with i - 3; the title's baseline is
                    // cellHeight + 70 and the time's is 2 * cellHeight + 20, so 370 and 620 for
                    // cellHeight 300.
                    float x = (cellWidth / 2 + 2 + (cellWidth + 10) * (i - 3));
                    float yActivity = cellHeight + 30 + 10;
                    canvas.drawText(activityTime, x, yActivity + 30, paint);
                    paint.setTextSize((float) 18);
                    paint.setTextSize(mCurrentTextSizeTime);
                    canvas.drawText(time_test[i], x, (yActivity + cellHeight - 20), paint);
                }
            } else {
                String activityTime = title[i];
                // Bottom-row center: a quarter of (width - 12) plus 2, moved right by half of
                // (width - 22) plus 10 for cell 7; a width of 1080 gives 269 and 808.
                float x = (getWidth() - 12F) / 2 / 2 + 2 + (getWidth() - 22F) / 2 * (i - 6) + (i - 6) * 10;
                float yActivity = cellHeight * 2 + 30 + 10 + 10;
                canvas.drawText(activityTime, x, yActivity + 30, paint);
                paint.setTextSize((float) 20);
                paint.setTextSize(mCurrentTextSizeTime);
                canvas.drawText(time_test[i], (getWidth() - 12F) / 2 / 2 + 2 + (getWidth() - 22F) / 2 * (i - 6) + (i - 6) * 10, (yActivity + cellHeight - 20), paint);
            }
            // Values are drawn bold; cases 3 and 4, and case 1 with blood pressure turned off, end
            // still bold, so the next cell's title is drawn bold.
            paint.setTextSize((float) 32);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            switch (i) {
                case 0:
                    // Value slots are cellHeight / 3 tall; cell 0's value sits on the middle line
                    // plus 40 minus textSize, 150 + 40 − 34.74 = 155.26 for cellHeight 300, and
                    // its label sits at 224.74.
                    int mCurrentTextSizeFour = dealWithTextSize(paint, data_test[2], cellWidth, cellHeight / 3);
                    paint.setTextSize(mCurrentTextSizeFour);
                    canvas.drawText("" + data_test[2], (cellWidth / 2 + 2 + 10), (cellHeight / 2 + 40) - textSize, paint);
                    paint.setTextSize((float) 22);
                    paint.setTypeface(Typeface.DEFAULT);
                    int mCurrentTextSizeOne = dealWithTextSize(paint, getResources().getString(R.string.main_activity_eight_trangle_hr), cellWidth, cellHeight / 6);
                    paint.setTextSize((float) mCurrentTextSizeOne);
                    canvas.drawText(getResources().getString(R.string.main_activity_eight_trangle_hr), (cellWidth / 2 + 2 + 10), (cellHeight / 2 + 40) + textSize, paint);
                    break;
                case 1:
                    if(GlobalData.ENABLE_BP){
                        // Both numbers share one cell, so they are fitted to half the width and
                        // both use the size fitted for data_test[0]; they are centered near a
                        // quarter and three quarters of cell 1, x 442.83 and 619.17 for cellWidth
                        // 352.67.
                        int mCurrentTextSizeFive = dealWithTextSize(paint, data_test[0], cellWidth / 2, cellHeight / 3);
                        paint.setTextSize(mCurrentTextSizeFive);
                        canvas.drawText("" + data_test[0], (5 * cellWidth / 4 + 2), (cellHeight / 2 + 40) - textSize, paint);
                        canvas.drawText("" + data_test[1], (7 * cellWidth / 4 + 2), (cellHeight / 2 + 40) - textSize, paint);
                        paint.setTextSize((float) 22);
                        paint.setTypeface(Typeface.DEFAULT);
                        int mCurrentTextSizeTwo = dealWithTextSize(paint, getResources().getString(R.string.bp_new_systolic), cellWidth, cellHeight / 6);
                        paint.setTextSize((float) mCurrentTextSizeTwo);
                        canvas.drawText(getResources().getString(R.string.bp_new_systolic), (5 * cellWidth / 4 + 2), (cellHeight / 2 + 40) + textSize, paint);
                        int mCurrentTextSizeThree = dealWithTextSize(paint, getResources().getString(R.string.bp_new_diastolic), cellWidth, cellHeight / 6);
                        paint.setTextSize((float) mCurrentTextSizeThree);
                        canvas.drawText(getResources().getString(R.string.bp_new_diastolic), (7 * cellWidth / 4 + 2), (cellHeight / 2 + 40) + textSize, paint);
                    }
                    break;
                case 2:
                    int mCurrentTextSizeSeven = dealWithTextSize(paint, data_test[3], cellWidth, cellHeight / 3);
                    paint.setTextSize(mCurrentTextSizeSeven);
                    canvas.drawText("" + data_test[3], (5 * cellWidth / 2 + 2 + 10 + 10), (cellHeight / 2 + 40) - textSize, paint);
                    paint.setTextSize((float) 22);
                    paint.setTypeface(Typeface.DEFAULT);
                    int mCurrentTextSizeSix = dealWithTextSize(paint, getResources().getString(R.string.main_activity_eight_trangle_br), cellWidth, cellHeight / 6);
                    paint.setTextSize((float) mCurrentTextSizeSix);
                    canvas.drawText(getResources().getString(R.string.main_activity_eight_trangle_br), (5 * cellWidth / 2 + 2 + 10), (cellHeight / 2 + 40) + textSize, paint);
                    break;
                case 3:
                    // The mood and energy cells show only the mapped value, with no label line, on
                    // a baseline 50 below the second row's middle line.
                    String newStringData3 = dealWithMoodAndEnergy(data_test[4]);
                    int mCurrentTextSizeTwelve = dealWithTextSize(paint, newStringData3, cellWidth, cellHeight / 3);
                    paint.setTextSize(mCurrentTextSizeTwelve);
                    canvas.drawText("" + newStringData3, (cellWidth / 2 + 2), (cellHeight * 3 / 2 + 40 + 10), paint);
                    break;
                case 4:
                    String newStringData4 = dealWithMoodAndEnergy(data_test[5]);
                    int mCurrentTextSizeFourteen = dealWithTextSize(paint, newStringData4, cellWidth, cellHeight / 3);
                    paint.setTextSize(mCurrentTextSizeFourteen);
                    canvas.drawText("" + newStringData4, (cellWidth * 3 / 2 + 2 + 10), (cellHeight * 3 / 2 + 40 + 10), paint);
                    break;
                case 5:
                    int mCurrentTextSizeTen = dealWithTextSize(paint, data_test[6], cellWidth, cellHeight / 3);
                    paint.setTextSize(mCurrentTextSizeTen);
                    canvas.drawText("" + data_test[6], (5 * cellWidth / 2 + 2 + 10 + 10), (cellHeight * 3 / 2 + 40) - textSize + 10, paint);
                    paint.setTextSize((float) 22);
                    paint.setTypeface(Typeface.DEFAULT);
                    int mCurrentTextSizeEight = dealWithTextSize(paint, getResources().getString(R.string.main_activity_eight_trangle_sleep), cellWidth, cellHeight / 6);
                    paint.setTextSize((float) mCurrentTextSizeEight);
                    // The label starts with the first five characters of
                    // MainContentFragment.mesureDate, so that string needs at least five
                    // characters or subSequence throws.
                    canvas.drawText(MainContentFragment.mesureDate.subSequence(0, 5) + getResources().getString(R.string.main_activity_eight_trangle_sleep), (5 * cellWidth / 2 + 2 + 10 + 10), (cellHeight * 3 / 2 + 40) + textSize + 10, paint);
                    break;
                case 6:
                    int mCurrentTextSizeNineteen = dealWithTextSize(paint, data_test[8], cellWidth, cellHeight / 3);
                    paint.setTextSize(mCurrentTextSizeNineteen);
                    canvas.drawText("" + data_test[8], ((getWidth() - 12F) / 4 + 2), (5 * cellHeight / 2 + 40) - textSize + 10 + 10, paint);
                    paint.setTextSize((float) 22);
                    paint.setTypeface(Typeface.DEFAULT);
                    int mCurrentTextSizeTwenty = dealWithTextSize(paint, getResources().getString(R.string.main_activity_eight_trangle_steps), cellWidth, cellHeight / 6);
                    paint.setTextSize((float) mCurrentTextSizeTwenty);
                    canvas.drawText(getResources().getString(R.string.main_activity_eight_trangle_steps), ((getWidth() - 12F) / 4 + 2), (5 * cellHeight / 2 + 40) + textSize + 10 + 10, paint);
                    break;
                case 7:
                    paint.setTextSize((float) 36);
                    // A null distance draws nothing here; "--" is drawn as it is with the metre
                    // label; any other string must parse as a number.
                    if(data_test[9] != null) {
                        int mCurrentTextSizeTwentyOne = dealWithTextSize(paint, data_test[9], cellWidth / 2, cellHeight / 3);
                        paint.setTextSize(mCurrentTextSizeTwentyOne);
                        if (!"--".equals(data_test[9])) {
                            Log.d("sqs", "传过来的计步:" + data_test[9]);
                            // The split is at 1000. Below it, the whole number is shown with the
                            // metre label, and under it value / 1000 × 0.621 × 5280 as a whole
                            // number with the foot label, so 800 gives 800 and 2623. From 1000 up,
                            // both lines use one decimal: 1500 gives 1.5 with the km label and 1.5
                            // × 0.621 = 0.9 with the miles label.
                            int tempMin = (int) Float.parseFloat(data_test[9]);
                            double tempKm = (Float.parseFloat(data_test[9]) / 1000 * 0.621);
                            double tempM = (tempKm * 5280);
                            if (tempMin < 1000) {
                                // A number's x is (width − 12) × 11/16 + 50 and its unit's x is
                                // (width − 12) × 13/16 + 65, so each pair sits side by side on one
                                // baseline; a width of 1080 gives 784.25 and 932.75.
                                canvas.drawText("" + tempMin, ((getWidth() - 12F) * 11 / 16 +40+10), (5 * cellHeight / 2 + 40) - textSize + 10 + 10, paint);
                                paint.setTextSize((float) 22);
                                paint.setTypeface(Typeface.DEFAULT);
                                int mCurrentTextSizeTwentyTwo = dealWithTextSize(paint, getResources().getString(R.string.mainclick_utils_mtext), cellWidth, cellHeight / 6);
                                paint.setTextSize((float) mCurrentTextSizeTwentyTwo);
                                canvas.drawText(getResources().getString(R.string.mainclick_utils_mtext), ((getWidth() - 12F) * 13 / 16+40+10+15), (5 * cellHeight / 2 + 40) - textSize + 10 + 10, paint);
                                paint.setTypeface(Typeface.DEFAULT_BOLD);
                                String tempMstr = "" + (int) tempM;
                                int mCurrentTextSizeTwentyThree = dealWithTextSize(paint, tempMstr, cellWidth / 2, cellHeight / 3);
                                paint.setTextSize(mCurrentTextSizeTwentyThree);
                                canvas.drawText("" + tempMstr, ((getWidth() - 12F) * 11 / 16 +40+10), (5 * cellHeight / 2 + 40) + textSize + 10 + 10, paint);
                                paint.setTextSize((float) 22);
                                paint.setTypeface(Typeface.DEFAULT);
                                int mCurrentTextSizeTwentyFour = dealWithTextSize(paint, getResources().getString(R.string.mainclick_utils_foot), cellWidth, cellHeight / 6);
                                paint.setTextSize((float) mCurrentTextSizeTwentyFour);
                                canvas.drawText(getResources().getString(R.string.mainclick_utils_foot), ((getWidth() - 12F) * 13 / 16+40+10+15), (5 * cellHeight / 2 + 40) + textSize + 10 + 10, paint);
                            } else {
                                // DecimalFormat rounds half-even by default and uses the default
                                // locale's symbols, so the decimal separator can be a comma.
                                DecimalFormat df = new DecimalFormat("0.0");//格式化
                                String tempKmStr = df.format((tempMin / 1000f));
                                Log.d("sqs", tempKmStr+":　公里数据");
                                int mCurrentTextSizeTwentyThree = dealWithTextSize(paint, tempKmStr, cellWidth / 2, cellHeight / 3);
                                paint.setTextSize(mCurrentTextSizeTwentyThree);
                                if (tempKmStr != null) {
                                    canvas.drawText("" + tempKmStr, ((getWidth() - 12F) * 11 / 16 +40+10), (5 * cellHeight / 2 + 40) - textSize + 10 + 10, paint);
                                }
                                paint.setTextSize((float) 22);
                                paint.setTypeface(Typeface.DEFAULT);
                                int mCurrentTextSizeTwentyWo = dealWithTextSize(paint, getResources().getString(R.string.mainclick_utils_kmtext), cellWidth, cellHeight / 6);
                                paint.setTextSize((float) mCurrentTextSizeTwentyWo);
                                canvas.drawText(getResources().getString(R.string.mainclick_utils_kmtext), ((getWidth() - 12F) * 13 / 16+40+10+15), (5 * cellHeight / 2 + 40) - textSize + 10 + 10, paint);
                                paint.setTypeface(Typeface.DEFAULT_BOLD);
                                String tempKmTomstr = df.format(tempKm);
                                int mCurrentTextSizeTwentyFour = dealWithTextSize(paint, tempKmTomstr, cellWidth / 2, cellHeight / 3);
                                paint.setTextSize(mCurrentTextSizeTwentyFour);
                                canvas.drawText("" + tempKmTomstr, ((getWidth() - 12F) * 11 / 16 +40+10), (5 * cellHeight / 2 + 40) + textSize + 10 + 10, paint);
                                paint.setTextSize((float) 22);
                                paint.setTypeface(Typeface.DEFAULT);
                                int mCurrentTextSizeTwentyFive = dealWithTextSize(paint, getResources().getString(R.string.mainclick_utils_miles), cellWidth, cellHeight / 6);
                                paint.setTextSize((float) mCurrentTextSizeTwentyFive);
                                canvas.drawText(getResources().getString(R.string.mainclick_utils_miles), ((getWidth() - 12F) * 13 / 16+40+10+15), (5 * cellHeight / 2 + 40) + textSize + 10 + 10, paint);
                            }
                        } else {
                            // The "--" placeholder is centered at three quarters of (width − 12)
                            // plus 12, 813 for a width of 1080, with the metre label on the line
                            // below.
                            canvas.drawText("" + data_test[9], ((getWidth() - 12F) * 3 / 4 + 10 + 2), (5 * cellHeight / 2 + 40) - textSize + 10 + 10, paint);
                            paint.setTextSize((float) 22);
                            paint.setTypeface(Typeface.DEFAULT);
                            canvas.drawText(getResources().getString(R.string.mainclick_utils_mtext), ((getWidth() - 12F) * 3 / 4 + 10 + 2), (5 * cellHeight / 2 + 40) + textSize + 10 + 10, paint);
                        }
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Maps each of six str_ resource strings to its main_ counterpart. The checks run one after
     * another on the value as already replaced, and a string that matches none, or null, comes
     * back unchanged.
     */
    private String dealWithMoodAndEnergy(String data) {
        String newData = data;
        if (getResources().getString(R.string.str_Depression).equals(newData)) {
            newData = getResources().getString(R.string.main_Depression);
        }
        if (getResources().getString(R.string.str_Calm).equals(newData)) {
            newData = getResources().getString(R.string.main_Calm);
        }
        if (getResources().getString(R.string.str_Normal).equals(newData)) {
            newData = getResources().getString(R.string.main_Normal);
        }
        if (getResources().getString(R.string.str_Excitement).equals(newData)) {
            newData = getResources().getString(R.string.main_Excitement);
        }
        if (getResources().getString(R.string.str_Tired).equals(newData)) {
            newData = getResources().getString(R.string.main_Tired);
        }
        if (getResources().getString(R.string.str_Verytired).equals(newData)) {
            newData = getResources().getString(R.string.main_Verytired);
        }
        return newData;
    }

    /**
     * Receives positions 1 to 8, row by row from left to right, so a position is the drawing index
     * plus one.
     */
    public interface OnClickListener {
        void onClick(int position);
    }

    /**
     * Overloads View's setOnClickListener with this view's own listener type; only onTouchEvent
     * calls the listener.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event brings its own coordinates, so only those of the ACTION_UP decide which
        // region is hit.
        float mx = event.getX();
        float my = event.getY();
        Log.d("sqs", "进入MainNewest点击事件.");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true from ACTION_DOWN is what makes the view receive the MOVE and UP
                // of the gesture.
                isclick = true;
                startTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                System.out.println("执行顺序move");
                isclick = true;
                break;
            case MotionEvent.ACTION_UP:
                Log.d("sqs", "响应MainNewest UP抬起抬起！事件.");
                endTime = System.currentTimeMillis();
                // A press of 10 ms or less, measured from the last DOWN, sets isclick to false and
                // reports nothing.
                if (endTime - startTime > 10) {
                    isclick = true;
                    // Hit regions use their own grid, not onDraw's: columns (width − 20) / 3 wide
                    // from x 5 and rows (height − 20) / 3 tall from y 30, with 10-pixel gaps. In
                    // whole-number arithmetic, a 1080 × 960 view gives region 1 as x 5–358 and y
                    // 30–343. The bounds are strict and the gaps keep regions apart, so one UP
                    // reports at most one position.
                    if (mx > 5 && mx < 5 + (getWidth() - 20) / 3 && my > 30 && my < 30 + (getHeight() - 20) / 3) {
                        if (listener != null) {
                            listener.onClick(1);
                        }
                        Log.d("sqs", "点击在第一块区域.");
                    }
                    if (mx > 5 + (getWidth() - 20) / 3 + 10 && mx < 5 + (getWidth() - 20) * 2 / 3 + 10 && my > 30 && my < 30 + (getHeight() - 20) / 3) {
                        if (listener != null) {
                            listener.onClick(2);
                        }
                        Log.d("sqs", "点击在第二块区域.");
                    }
                    if (mx > 5 + (getWidth() - 20) * 2 / 3 + 10 + 10 && mx < 5 + (getWidth() - 20) * 3 / 3 + 10 + 10 && my > 30 && my < 30 + (getHeight() - 20) / 3) {
                        if (listener != null) {
                            listener.onClick(3);
                        }
                        Log.d("sqs", "点击在第三块区域.");
                    }

                    if (mx > 5 && mx < 5 + (getWidth() - 20) / 3 && my > 30 + (getHeight() - 20) / 3 + 10 && my < 30 + (getHeight() - 20) * 2 / 3 + 10) {
                        if (listener != null) {
                            listener.onClick(4);
                        }
                        Log.d("sqs", "点击在第四块区域.");
                    }
                    if (mx > 5 + (getWidth() - 20) / 3 + 10 && mx < 5 + (getWidth() - 20) * 2 / 3 + 10 && my > 30 + (getHeight() - 20) / 3 + 10 && my < 30 + (getHeight() - 20) * 2 / 3 + 10) {
                        if (listener != null) {
                            listener.onClick(5);
                        }
                        Log.d("sqs", "点击在第五块区域.");
                    }
                    if (mx > 5 + (getWidth() - 20) * 2 / 3 + 10 + 10 && mx < 5 + (getWidth() - 20) * 3 / 3 + 10 + 10 && my > 30 + (getHeight() - 20) / 3 + 10 && my < 30 + (getHeight() - 20) * 2 / 3 + 10) {
                        if (listener != null) {
                            listener.onClick(6);
                        }
                        Log.d("sqs", "点击在第六块区域.");
                    }

                    // Bottom-row regions are half of (width − 20) wide, so x 5–535 and 545–1075 at
                    // y 676–990 for a 1080 × 960 view.
                    if (mx > 5 && mx < 5 + (getWidth() - 20) / 2 && my > 30 + (getHeight() - 20) * 2 / 3 + 10 + 10 && my < 30 + (getHeight() - 20) * 3 / 3 + 10 + 10) {
                        if (listener != null) {
                            listener.onClick(7);
                        }
                        Log.d("sqs", "点击在第七块区域.");
                    }
                    if (mx > 5 + (getWidth() - 20) / 2 + 10 && mx < 5 + (getWidth() - 20) * 2 / 2 + 10 && my > 30 + (getHeight() - 20) * 2 / 3 + 10 + 10 && my < 30 + (getHeight() - 20) * 3 / 3 + 10 + 10) {
                        if (listener != null) {
                            listener.onClick(8);
                        }
                        Log.d("sqs", "点击在第八块区域.");
                    }
                } else {
                    isclick = false;
                }
                System.out.println("执行顺序up");
                break;
        }
        // Actions other than DOWN, MOVE and UP, such as ACTION_CANCEL, change nothing and return
        // the value left by the previous event.
        return isclick;
    }
}
