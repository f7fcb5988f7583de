/*
 * Draws a month chart of one day-indexed series as two point-and-line plots over a 31-column,
 * 9-row grid. addValue stores the array, picks the y labels, finds the last positive entry and
 * requests a redraw. onMeasure records the view size, which initXY turns into axis bounds and
 * spacing on every draw. drawData then plots the points and fills circleList and circleListB with
 * their positions. A tap goes through judgePosion, which matches the touch x against those lists,
 * sets a flag and an index and invalidates, so the next drawData prints that point's value once
 * and reports it to the listener.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

/**
 * 月 睡眠柱图
 */
public class Month_SleepDataView extends View {
    /**
     * Axis bounds in pixels: baseStarX is the y axis's x, baseEndY the x axis's y, baseStarY the
     * top edge and baseEndX the right edge. initXY recomputes all of them from X_axis and Y_axis,
     * the measured width and height.
     */
    private int X_axis, Y_axis, baseStarX, baseEndX, baseStarY, baseEndY;//x坐标轴长度 Y坐标轴的长度
    private Paint paint, paint1;
    /**
     * Pixel distance between adjacent day columns and between adjacent gridlines. initXY sets
     * them, and drawData and touch hit-testing both reuse them.
     */
    private float spacX, spacY;
    private String[] Xnum, Ynum; //x y轴数据
    /**
     * Given in dp and passed through dip2px, so at density 2 it becomes 20 px.
     */
    private int margin = 10; //上下左右的空白
    /**
     * Set by judgePosion on a tap and cleared by the drawData pass that draws the label, so the
     * value text disappears on the next redraw unless another tap sets it again.
     */
    private boolean isTouchA = false;
    private boolean isTouchB = false;
    /**
     * Index of the tapped day in circleList and circleListB; read only while the matching flag is
     * set.
     */
    private int posionA = 0;
    private int posionB = 0;
    /**
     * The zero-filled defaults let drawData run before addValue without plotting anything.
     * addValue makes both fields refer to the same passed array.
     */
    private float[] dataFloatArray = new float[32]; //数据_A
    private float[] dataFloatArrayB = new float[32]; //数据_B
    /**
     * One entry per day from 0 to inDex, null where the day is not plotted, so the list index
     * always equals the day index for hit-testing and for the posionA and posionB lookups.
     */
    private ArrayList<Circle> circleList = new ArrayList<>();
    private ArrayList<Circle> circleListB = new ArrayList<>();
    /**
     * drawData loops from 0 to this index inclusive, so trailing zero days are neither plotted nor
     * tappable.
     */
    private int inDex;//以前的睡眠数据中的实意数据(有时会在最后面添加0)
    /**
     * Receives the raw value of a tapped point; its type is HrMonthView's listener interface, not
     * the one declared in this class.
     */
    private HrMonthView.OnSelectListener listener;

    /**
     * When true, the chart uses 24-hour labels with a full scale of 1440; otherwise it uses
     * 12-hour labels with 720. It stays false until addValue sets it.
     */
    private boolean y_axis_24_hour_forma;


    /**
     * Every constructor calls init while y_axis_24_hour_forma is still false, so a chart that has
     * not received addValue shows the 12-hour labels.
     */
    public Month_SleepDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Month_SleepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Month_SleepDataView(Context context) {
        super(context);
        init();
    }

    public interface OnSelectListener {
        public void onSelect(int HeartRateValue);
    }

    /**
     *
     * @param dataFloatArrayA 数据
     * @param y_axis_24_hour_forma 是否是24小时制
     */
    public void addValue(float[] dataFloatArrayA, boolean y_axis_24_hour_forma) {
        // The flag must be stored before init, because init picks Ynum from it; init also replaces
        // both Paint objects.
        this.y_axis_24_hour_forma=y_axis_24_hour_forma;
        init();
        // Both series read this one array: the green series plots value / 4 and the orange series
        // plots the raw value, both against the same full scale.
        this.dataFloatArray = dataFloatArrayA; //数据_A
        this.dataFloatArrayB = dataFloatArrayA; //数据_B
        circleList.clear();  //数据_A
        circleListB.clear();  //数据_B
        // Clearing the flags drops any pending value label left from the previous data.
        isTouchA = false;
        isTouchB = false;

        // Starting at the last index means an all-zero array keeps the full range but plots no
        // point. An empty array leaves inDex at -1, so drawData draws nothing.
        inDex = dataFloatArrayA.length - 1;
        for (int i = dataFloatArrayA.length - 1; i >= 0; i--) {
            if (dataFloatArrayA[i] > 0) {
                inDex = i;
                break;
            }
        }
        // postInvalidate lets addValue be called from a thread other than the UI thread.
        postInvalidate();
    }

    private void init() {
        paint = new Paint();
        paint1 = new Paint();
        // Day labels 1 to 31, indexed by column; initXY prints every third one.
        Xnum = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13",
                "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28",
                "29", "30", "31"};

        // Nine labels, one per horizontal gridline from top to bottom. The empty strings leave
        // alternate lines unlabelled, so each labelled step is a quarter of the full scale.
        if(y_axis_24_hour_forma){

            Ynum = new String[]{"24", "", "18", "", "12", "", "6", "", "0"};
        }else{
            Ynum = new String[]{"12", "", "9", "", "6", "", "3", "", "0"};
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;   //定义一个宽的测量大小
        int heightSize; //定义一个高的测量大小
        int width;
        int height;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);//获取宽的模式
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);//获取高的模式
        widthSize = MeasureSpec.getSize(widthMeasureSpec);//获取宽的尺寸
        heightSize = MeasureSpec.getSize(heightMeasureSpec);//获取高的尺寸

        // Width is the exact size, at most 720 px under AT_MOST, or 0 when unspecified.
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size 具体尺寸
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than... 最大尺寸
            width = Math.min(720, widthSize);
        } else {
            //Be whatever you want 其它未指定
            width = 0;
        }
        // Unlike width, height takes the full offered size under AT_MOST, so a wrap_content height
        // fills whatever space the parent allows.
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = heightSize;
        } else {
            height = 0;
        }


        // initXY reads these sizes on each draw to place the axes.
        X_axis = width;
        Y_axis = height;
        //其实还需要处理paddingLeft，paddingRight，paddingTop，paddingBottom, scrollValue
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint1.setColor(Color.BLUE);
        // initXY must run first, because it sets baseStarX, baseEndY, spacX and spacY, which
        // drawData uses to place the points.
        initXY(canvas);
        drawData(canvas);

    }


    //初始化坐标轴数据
    private void initXY(Canvas canvas) {

        // With a 10 dp margin at density 2, dip2px(10) is 20. That gives a 50 px left inset for
        // the y labels, 20 px on the right, 30 px at the top and 40 px at the bottom for the day
        // labels.
        baseStarX = (int) (dip2px(margin) * 2.5f);
        baseEndX = X_axis - dip2px(margin);

        baseStarY = (int) (dip2px(margin) * 1.5);
        baseEndY = Y_axis - dip2px(margin) * 2;
        //x y轴   baseEndY是X轴  baseStarX是Y轴

        //坐标轴
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);

        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);//x坐标线
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);//y坐标线

        paint.setStrokeWidth(dip2px(1.0f));
        Paint pictureChatPaint = new Paint();
        pictureChatPaint.setColor(Color.WHITE);
        pictureChatPaint.setAntiAlias(true);
        pictureChatPaint.setAlpha(128);//0不显示  255全部显示
        pictureChatPaint.setStyle(Paint.Style.STROKE);
        //x轴等份划竖线和写数据
        spacX = (baseEndX - baseStarX) / 30.0f;
        for (int i = 0; i < 31; i++) {
            //x轴表格线
            canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX + spacX * i, baseEndY - 5, paint);
           //表格内部
            canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX * i, baseEndY - 5, pictureChatPaint);
            //三天显示一个x轴文字
            if (i % 3 == 0) {
                // i steps through 0, 3, ..., 30, so days 1, 4, ..., 31 are labelled. Each label is
                // centred on its column by half the text width and placed below the axis.
                float height = paint.descent() - paint.ascent();
                float width = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i], baseStarX + i * spacX - width / 2, baseEndY + height + dip2px(margin) / 2, paint);
            }

        }
        // Eight intervals give nine gridlines from baseStarY to baseEndY, one per entry of Ynum.
        spacY = (baseEndY - baseStarY) / 8.0f;
        //y轴等份划横线和写数据
        for (int i = 0; i < 9; i++) {
            //横线
            canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX, baseStarY + spacY * i, pictureChatPaint);
         //   Y轴上的数字
            float height = paint.descent() - paint.ascent();
            float width = paint.measureText(Ynum[i]);
            // Each label is right-aligned half a margin left of the y axis and shifted down by
            // half the text height so it sits on its line.
            canvas.drawText(Ynum[i], baseStarX - width - dip2px(margin) / 2, baseStarY + i * spacY + height / 2, paint);
        }

    }


    //画数据点
    private void drawData(Canvas canvas) {
        // The lists are rebuilt every frame, so hit-testing always uses the positions drawn last.
        circleList.clear();  //数据_A
        circleListB.clear();  //数据_B
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setColor(getResources().getColor(R.color.sleep_green));//绿色
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(dip2px(1.5f));
        paint1.setColor(getResources().getColor(R.color.sleep_orange));//橘色

        // Full-scale value: a plotted value equal to max reaches baseStarY, and anything larger is
        // clamped there.
        int max= max();
        for (int i = 0; i < inDex + 1; i++) {
            // Green series: the raw value divided by 4. A result under 1 (a raw value under 4)
            // counts as no data and adds a null, so the list stays aligned with the day indexes.
            float f = dataFloatArray[i] * 1.0f/4;
            if (f < 1)
            {
                circleList.add(null);
                continue;
            }
            if (f > max)
                f = max;
            float x = baseStarX + i * spacX;// 控制点的横坐标
            // Linear mapping from 0 at baseEndY to max at baseStarY. For example, in 24-hour mode
            // a raw 2880 gives f = 720, half of 1440, so the point sits midway between the axes.
            float y = baseEndY - (baseEndY - baseStarY) * (f / max);// 控制点的纵坐标
            circleList.add(new Circle(x, y, dip2px(2.5f)));
            canvas.drawCircle(x, y, dip2px(2.5f), paint);
        }

        // flag holds the index of the last plotted point, -1 before the first. Each point is
        // joined to the previous non-null one, so gaps left by null days are bridged.
        int flag = -1;

        for (int i = 0; i < circleList.size(); i++) {
            if (circleList.get(i) != null) {
                if (flag != -1) {
                    drawLineBetweenCirCLe(canvas, circleList.get(flag).getX(), circleList.get(flag).getY(), circleList.get(flag).getR(),
                            circleList.get(i).getX(), circleList.get(i).getY(), circleList.get(i).getR());
                }
                flag = i;
            }

        }
//画橘色 折线数据源
        for (int i = 0; i < inDex + 1; i++) {

            // Orange series: the raw value, unscaled, with the same threshold of 1, the same clamp
            // and the same mapping, so every raw value of max or more sits on the top line.
            float temp = dataFloatArrayB[i] ;Log.e("info","temp1--->"+temp);
            if (temp < 1)
            {
                circleListB.add(null);
                continue;
            }
            if (temp > max)
                temp = max;
            float x = baseStarX + i * spacX;// 控制点的横坐标
            float y = baseEndY - (baseEndY - baseStarY) * (temp / max);// 控制点的纵坐标
            circleListB.add(new Circle(x, y, dip2px(2.5f)));

            canvas.drawCircle(x, y, dip2px(2.5f), paint1);
        }

        flag = -1;

        for (int i = 0; i < circleListB.size(); i++) {
            if (circleListB.get(i) != null) {
                if (flag != -1) {
                    drawLineBetweenCirCLeB(canvas, circleListB.get(flag).getX(), circleListB.get(flag).getY(), circleListB.get(flag).getR(),
                            circleListB.get(i).getX(), circleListB.get(i).getY(), circleListB.get(i).getR(), getResources().getColor(R.color.sleep_orange));
                }
                flag = i;
            }

        }

        //划线显示
        if (isTouchA) {
            // The flag is cleared here, so the label and the listener call happen once per tap.
            // The green label shows the raw value as hours and minutes, for example 450 becomes "7
            // : 30".
            paint.setStrokeWidth(dip2px(1.0f));
            isTouchA = false;
            // posionA came from a non-null entry, and the list was just rebuilt from the same
            // data, so that entry is non-null again.
            Circle circle = circleList.get(posionA);
            float height = paint.descent() - paint.ascent();
            float width = paint.measureText(((int) dataFloatArray[posionA]) + "");
            canvas.drawText((int)dataFloatArray[posionA] / 60 + " : " +(int)dataFloatArray[posionA] % 60, circle.getX() - width / 2, circle.getY() - height, paint);

            if (listener != null)
                listener.onSelect((int) dataFloatArray[posionA]);
        }

        if (isTouchB) {
            paint.setStrokeWidth(dip2px(1.0f));
            isTouchB = false;

            Circle circle = circleListB.get(posionB);
            float height = paint.descent() - paint.ascent();
            float width = paint.measureText(((int) dataFloatArrayB[posionB]) + "");
            // The value is multiplied by 0.25, truncated and then split into hours and minutes,
            // e.g. 1800 → 450 → "7 : 30".
            canvas.drawText((int)(dataFloatArrayB[posionB]*0.25f) / 60 + " : " +(int)(dataFloatArrayB[posionB]*0.25f) % 60, circle.getX() - width / 2, circle.getY() - height, paint);

            // The listener gets the raw array value, not the quartered one shown. A tap that hits
            // both series calls it twice, first for green and then for orange.
            if (listener != null)
                listener.onSelect((int) dataFloatArrayB[posionB]);
        }

    }

    //绿色画线
    private void drawLineBetweenCirCLe(Canvas canvas, float circleX, float circleY, float circleR, float circleXB, float circleYB, float circleRB) {
        // A new green paint is built on every call, dashed as 5 px on and 5 px off.
        Paint pictureChatPaint = new Paint();
        pictureChatPaint.setStrokeWidth(dip2px(1.0f));
        pictureChatPaint.setAntiAlias(true);
        pictureChatPaint.setColor(getResources().getColor(R.color.sleep_green));
        PathEffect effects = new DashPathEffect(new float[]{5, 5}, 0);
        pictureChatPaint.setPathEffect(effects);
        pictureChatPaint.setStyle(Paint.Style.STROKE);

        // Each end of the segment is pulled in by that circle's radius along the line direction,
        // so the line touches the circle outlines rather than their centres. For example, from
        // (0,0) to (30,40) with radius 5 the length is 50 and the offset is (3,4), so the line
        // runs from (3,4) to (27,36).
        float X_L = circleXB - circleX;
        float Y_L = circleYB - circleY;
        double XY_L = Math.hypot(X_L, Y_L);

        float X = (float) (X_L * circleR / XY_L);
        float Y = (float) (Y_L * circleR / XY_L);

        float X1 = (float) (X_L * circleRB / XY_L);
        float Y1 = (float) (Y_L * circleRB / XY_L);
        canvas.drawLine(circleX + X, circleY + Y, circleXB - X1, circleYB - Y1, pictureChatPaint);

    }

    //橘色画线
    private void drawLineBetweenCirCLeB(Canvas canvas, float circleX, float circleY, float circleR, float circleXB, float circleYB, float circleRB, int code) {
        // Same end-trimming geometry as drawLineBetweenCirCLe, but drawn with a solid orange
        // stroke.
        Paint pictureChatPaint = new Paint();
        pictureChatPaint.setStrokeWidth(dip2px(1.0f));
        pictureChatPaint.setAntiAlias(true);
        pictureChatPaint.setColor(getResources().getColor(R.color.sleep_orange));

        float X_L = circleXB - circleX;
        float Y_L = circleYB - circleY;
        double XY_L = Math.hypot(X_L, Y_L);

        float X = (float) (X_L * circleR / XY_L);
        float Y = (float) (Y_L * circleR / XY_L);

        float X1 = (float) (X_L * circleRB / XY_L);
        float Y1 = (float) (Y_L * circleRB / XY_L);
        canvas.drawLine(circleX + X, circleY + Y, circleXB - X1, circleYB - Y1, pictureChatPaint);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = 0;
        float y = 0;
        // Only the press is handled, and only its x matters, because the tap picks a day column.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
            judgePosion(x);

        }
        return super.onTouchEvent(event);
    }

    //判定触击点
    private void judgePosion(float x) {
        // A tap hits a circle when x is within half a column of its centre, so the whole column
        // width around each plotted day counts, and the first hit wins.
        if (!circleList.isEmpty()) {
            for (int i = 0; i < circleList.size(); i++) {
                Circle circle = circleList.get(i);
                if (circle != null && x >= circle.getX() - spacX / 2 && x <= circle.getX() + spacX / 2) {
                    isTouchA = true;
                    posionA = i;
                    circleList.clear();
                    invalidate();
                    break;
                }
            }
        }
        // The orange list is checked even after a green hit. Both series share the same x
        // positions, so one tap can set both flags.
        if (!circleListB.isEmpty()) {
            for (int i = 0; i < circleListB.size(); i++) {
                Circle circle = circleListB.get(i);
                if (circle != null && x >= circle.getX() - spacX / 2 && x <= circle.getX() + spacX / 2) {
                    isTouchB = true;
                    posionB = i;
                    circleListB.clear();
                    invalidate();
                    return;
                }
            }
        }

    }

    //设置监听
    public void setSelectListener(HrMonthView.OnSelectListener listener) {
        this.listener = listener;
    }




    /**
     * Centre and radius of one plotted point, kept so the connecting lines and touch hit-testing
     * reuse the positions computed in drawData.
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
    /**
     * Converts dp to px and rounds to the nearest pixel by adding 0.5 before truncating; for
     * example, 2.5 dp at density 3 gives 7.5 + 0.5 = 8 px.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Full-scale value of the vertical axis: 1440 in 24-hour mode, where the top label is 24, and
     * 720 otherwise, where it is 12; either way that is 60 units per labelled hour.
     */
    private int max(){
      return   y_axis_24_hour_forma?1440:720;
    }
}
