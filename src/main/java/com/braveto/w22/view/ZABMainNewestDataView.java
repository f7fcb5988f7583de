/*
 * Draws five image tiles, three on a top row and two below, and turns a finished touch into a
 * region number from 1 to 8 passed to a registered listener. On every draw onDraw pulls two string
 * arrays from static fields of MainContentFragment and lets dealWithData replace the numeric entry
 * at index 6 with a descriptive string. It then lays out the tiles and has insertImage decode one
 * drawable per tile. onTouchEvent times each press from ACTION_DOWN to ACTION_UP and tests the
 * release point against fixed rectangles derived from the view size.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.fragment.MainContentFragment;

public class ZABMainNewestDataView extends View {
    private Paint paint;
    /**
     * Set only by the two-argument constructor from styled attribute index 0; the paint color is
     * replaced before any tile is drawn.
     */
    private int mBorderColor;
    private static final int DEFAULT_BORDER_COLOR = 0xffff0000;
    private float mBorderWidth;
    private static final int DEFAULT_BORDER_WIDTH = 0x01;
    private String[] data;
    private String[] date;
    private String date_test = "21/10"+ "|07:32";
    private String[] time_test ={"00/00|00:00", "00/00|00:00","00/00|00:00","00/00|00:00","00/00|00:00","00/00|00:00","00/00|00:00","00/00|00:00"};
    /**
     * Entry 6 is rewritten in place by dealWithData, and onDraw swaps this initial array for the
     * shared one from MainContentFragment on each draw.
     */
    private String[] data_test = {"124", "74", "85", "35", "Calm", "High", "Sufficient", "07:45", "12000","988"};//八格内容
    private final String[] color_two = {"#B40A0A", "#0A71B4"};//背景渐变色 --始结
    private String[] title = {getResources().getString(R.string.main_Heartrate), getResources().getString(R.string.main_Bloodpressures), getResources().getString(R.string.main_Breathrate), getResources().getString(R.string.main_Mood), getResources().getString(R.string.measurefatigue), getResources().getString(R.string.measuresleep), getResources().getString(R.string.main_activity_eight_trangle_step), getResources().getString(R.string.mainclick_utils_distancetext)};
    /**
     * Receives the region number from onTouchEvent; while it is null, touches are only logged.
     */
    private OnClickListener listener;
    /**
     * Millisecond timestamps of the last ACTION_DOWN and ACTION_UP, used to ignore presses of 10
     * ms or less.
     */
    private long endTime = 0;
    private long startTime = 0;
    /**
     * Return value of onTouchEvent; set on down and move, and cleared only by a release that comes
     * too soon.
     */
    private boolean isclick = false;
    private boolean isFriendHaveBP = true;

    public ZABMainNewestDataView(Context context) {
        super(context);

    }

    public ZABMainNewestDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indices 0 and 1 of the styleable give border color and width, and the
        // TypedArray is recycled in finally even if a read throws.
        TypedArray vals = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = vals.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = vals.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            vals.recycle();
        }
    }

    public ZABMainNewestDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setData(String[] data, String[] date) {
        this.data = data;
        this.date = date;
        invalidate();
    }

    /**
     * Turns a numeric entry 6 into one of four text buckets: below 60, from 60 up to 120, from 120
     * up to 180, and 180 or more. Example: "95" falls in the second bucket and becomes
     * text_detail_sleep_measure7. The write lands in the array onDraw took from
     * MainContentFragment, so the shared array keeps the text. On later draws that text fails to
     * parse and is left alone, as are "--", null and negative numbers.
     */
    private void dealWithData() {
        //state --sleep
        if (data_test[6] != null && !("--").equals(data_test[6])) {
            float sleepState = -1.0f;
            try {
                sleepState = Float.parseFloat(data_test[6]);
            } catch (NumberFormatException exception) {
                // not a number: keep -1 so the text stays unchanged
            }
            if (sleepState >= 0f && sleepState < 60.0f) {
                data_test[6] =
                        getResources().getString(R.string.text_detail_sleep_measure8);
            } else if (sleepState >= 60.0f && sleepState < 120.0f) {
                data_test[6] =
                        getResources().getString(R.string.text_detail_sleep_measure7);
            } else if (sleepState >= 120.0f && sleepState < 180.0f) {
                data_test[6] =
                        getResources().getString(R.string.text_detail_sleep_measure6);
            } else if (sleepState >= 180f) {
                data_test[6] =
                        getResources().getString(R.string.text_detail_sleep_measure5);
            }
        }
    }

    private int dealWithTextSize(Paint paint, String token, float item_w, float item_h) {
        int init_size = 60;
        int min_size = 10;
        float real_w = item_w - 10f;
        float real_h = item_h - 5f;
        for (int i = init_size; i >= min_size; i--) {
            paint.setTextSize(i);
            float text_w = paint.measureText(token);
            float text_h = Math.abs(paint.ascent()) + Math.abs(paint.descent());
            if (text_w < real_w && text_h < real_h) {
                return i;
            }
        }
        return min_size;
    }

    /**
     * Decodes the drawable for tile idx on every call and scales the whole bitmap into r, since no
     * source rectangle is given. Tile 1 shows one of two images depending on GlobalData.ENABLE_BP,
     * and indices 0 to 4 match the five tiles onDraw passes in.
     */
    private void insertImage(Canvas canvas, RectF r, Paint p, int idx) {
        Bitmap bmp = null;
        Resources res = getResources();
        switch (idx) {
            case 0:
                bmp = BitmapFactory.decodeResource(res, R.drawable.main_newest_heart_rate_01);
                break;
            case 1:
                if (!GlobalData.ENABLE_BP) {
                    bmp = BitmapFactory.decodeResource(res, R.drawable.main_newest_helo);
                } else {
                    bmp = BitmapFactory.decodeResource(res, R.drawable.main_newest_blood_pressure_01);
                }
                break;
            case 2:
                bmp = BitmapFactory.decodeResource(res, R.drawable.main_newest_breath_rate_01);
                break;
            case 3:
                bmp = BitmapFactory.decodeResource(res, R.drawable.main_newest_mood_01);
                break;
            case 4:
                bmp = BitmapFactory.decodeResource(res, R.drawable.main_newest_energy_01);
                break;
        }
        canvas.drawBitmap(bmp, null, r, p);
    }

    @Override
    protected void onDraw(Canvas canvas) {//从外向里开始
        super.onDraw(canvas);
        // Both arrays are taken by reference from static fields on each draw, so changes the
        // fragment makes show on the next invalidate.
        data_test = MainContentFragment.mainNewestArrayListString;
        time_test = MainContentFragment.mainNewestArrayTime;
        dealWithData();
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20f);

        float h = getHeight();//
        Log.d("ZABQQ", h + "heiht");
        float w = getWidth();
        // Tile size: three columns with two 10 px gaps across w - 22, and two rows sharing h -
        // 120. Example: w = 322 and h = 520 give tiles of 100 by 200.
        float unitWidth = (w - 22) / 3f;
        float unitHeight = (h - 120) / 2f;//大图高
        int ximg = (getWidth() - 20) / 2;
        paint.setStyle(Paint.Style.FILL);//画文字之间
        paint.setAntiAlias(true);

        for (int i = 0; i < 5; i++) {
            if (i < 5) {
                paint.setColor(Color.parseColor("#206852"));
                //Square --前三个在上排，其余在下排
                RectF rectF;
                int x;
                // Tiles 3 and 4 move to the second row at column i - 3, shifted down by one tile
                // height plus a 10 px gap; in the example, tile 4 spans x 110 to 210 and y 230 to
                // 430.
                if (i >= 3) {
                    x = i - 3;
                    rectF = new RectF(
                            x * 10 + unitWidth * x,
                            20 * 1 + unitHeight * 1 + 10,
                            x * 10 + unitWidth * (x + 1),
                            20 * 1 + unitHeight * 2 + 10);
                } else {
                    // A top-row tile starts at x * (unitWidth + 10), 20 px from the top; in the
                    // example, tile 1 spans x 110 to 210 and y 20 to 220.
                    x = i;
                    rectF = new RectF(x * 10 + unitWidth * x,
                            20 * 1,
                            x * 10 + unitWidth * (x + 1),
                            20 * 1 + unitHeight);
                }
                //画材质
                insertImage(canvas, rectF, paint, i);
            }
            if (i < 6 && i < 3) {//--前三
                if (i == 1) {
                    boolean bpEnabled = GlobalData.ENABLE_BP;
                }
            }
        }

    }

    private String dealWithMoodAndEnergy(String str) {
        String depres_value = getResources().getString(R.string.str_Depression);
        if (depres_value.equals(str)) {
            str = getResources().getString(R.string.main_Depression);
        }

        String calm_value = getResources().getString(R.string.str_Calm);
        if (calm_value.equals(str)) {
            str = getResources().getString(R.string.main_Calm);
        }

        String normal_value = getResources().getString(R.string.str_Normal);
        if (normal_value.equals(str)) {
            str = getResources().getString(R.string.main_Normal);
        }

        String excite_value = getResources().getString(R.string.str_Excitement);
        if (excite_value.equals(str)) {
            str = getResources().getString(R.string.main_Excitement);
        }

        String verytired_value = getResources().getString(R.string.str_Tired);
        if (verytired_value.equals(str)) {
            str = getResources().getString(R.string.main_Tired);

        }

        String tired_value = getResources().getString(R.string.str_Verytired);
        if (tired_value.equals(str)) {
            str = getResources().getString(R.string.main_Verytired);

        }

        return str;
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setZABOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives a region number from 1 to 8 from onTouchEvent, which is not the tile index onDraw
     * uses.
     */
    public interface OnClickListener {
        void onClick(int index);
    }

    /**
     * Returning true from ACTION_DOWN keeps the later move and up events coming to this view. On a
     * release more than 10 ms after the down, the point is tested against eight rectangles built
     * with integer arithmetic from W = width - 20 and H = height - 20. Regions 1 to 6 form a 3 by
     * 2 grid of W/3 by H/3 cells starting at y 30, and regions 7 and 8 split a third row into
     * halves. All bounds are exclusive and neighbouring ranges leave gaps, so at most one callback
     * fires.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Log.d("sqs", "进入MainNewest点击事件.");
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                System.out.println("执行顺序move");
                isclick = true;
                break;
            case MotionEvent.ACTION_DOWN:
                isclick = true;
                startTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                Log.d("sqs", "响应MainNewest UP抬起抬起！事件.");
                endTime = System.currentTimeMillis();
                if ((endTime - startTime) > 10) {
                    isclick = true;
                    // Example with a 320 by 320 view: W = H = 300, so region 1 is x 5 to 105 and y
                    // 30 to 130, region 2 starts at x 115, region 5 covers y 140 to 240, and
                    // regions 7 and 8 cover y 250 to 350 with x 5 to 155 and 165 to 315.
                    if (x > 5 && x < ((getWidth() - 20) / 3) + 5
                            && y > 30 && y < ((getHeight() - 20) / 3) + 30) {
                        if (this.listener != null) {
                            listener.onClick(1);
                        }
                        Log.d("sqs", "点击在第一块区域.");
                    }
                    if (x > ((getWidth() - 20) / 3) + 5 + 10 && x < ((getWidth() - 20) * 2 / 3) + 5 + 10
                            && y > 30 && y < ((getHeight() - 20) / 3) + 30) {
                        if (this.listener != null) {
                            listener.onClick(2);
                        }
                        Log.d("sqs", "点击在第二块区域.");
                    }
                    if (x > ((getWidth() - 20) * 2 / 3) + 5 + 10 + 10 && x < ((getWidth() - 20) * 3 / 3) + 5 + 10 + 10
                            && y > 30 && y < ((getHeight() - 20) / 3) + 30) {
                        if (this.listener != null) {
                            listener.onClick(3);
                        }
                        Log.d("sqs", "点击在第三块区域.");
                    }
                    if (x > 5 && x < ((getWidth() - 20) / 3) + 5
                            && y > (((getHeight() - 20) / 3) + 30 + 10) && y < ((getHeight() - 20) * 2 / 3) + 30 + 10) {
                        if (this.listener != null) {
                            listener.onClick(4);
                        }
                        Log.d("sqs", "点击在第四块区域.");
                    }
                    if (x > ((getWidth() - 20) / 3) + 5 + 10 && x < ((getWidth() - 20) * 2 / 3) + 5 + 10
                            && y > (((getHeight() - 20) / 3) + 30 + 10) && y < ((getHeight() - 20) * 2 / 3) + 30 + 10) {
                        if (this.listener != null) {
                            listener.onClick(5);
                        }
                        Log.d("sqs", "点击在第五块区域.");
                    }
                    if (x > ((getWidth() - 20) * 2 / 3) + 5 + 10 + 10 && x < ((getWidth() - 20) * 3 / 3) + 5 + 10 + 10
                            && y > (((getHeight() - 20) / 3) + 30 + 10) && y < ((getHeight() - 20) * 2 / 3) + 30 + 10) {
                        if (this.listener != null) {
                            listener.onClick(6);
                        }
                        Log.d("sqs", "点击在第六块区域.");
                    }
                    if (x > 5 && x < ((getWidth() - 20) / 2) + 5
                            && y > (((getHeight() - 20) * 2 / 3) + 30 + 10 + 10) && y < ((getHeight() - 20) * 3 / 3) + 30 + 10 + 10) {
                        if (this.listener != null) {
                            listener.onClick(7);
                        }
                        Log.d("sqs", "点击在第七块区域.");
                    }
                    if (x > ((getWidth() - 20) / 2) + 5 + 10 && x < ((getWidth() - 20) * 2 / 2) + 5 + 10
                            && y > (((getHeight() - 20) * 2 / 3) + 30 + 10 + 10) && y < ((getHeight() - 20) * 3 / 3) + 30 + 10 + 10) {
                        if (this.listener != null) {
                            listener.onClick(8);
                        }
                        Log.d("sqs", "点击在第八块区域.");
                    }
                } else {
                    // A release within 10 ms of the down counts as no click, so false is returned
                    // and no region is tested.
                    isclick = false;
                }
                System.out.println("执行顺序up");
                break;
        }
        // ACTION_CANCEL leaves isclick unchanged, so the previous value is returned.
        return isclick;
    }
}
