/*
 * Draws a two-colour ring showing how two counts split, with a fixed text centred inside, and
 * animates the ring filling. A HandlerThread owned by the view runs MyHandler: message 2 turns
 * drawing on and message 1 advances both arc angles one step, and onDraw, addData and the handler
 * all lock the view. Each animated onDraw queues the next message 1, so drawing and stepping
 * alternate until both arcs reach their targets. addData computes the target split and restarts
 * the sequence after 300 ms. The thread is quit on detach and rebuilt on reattach.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;

/**
 * 日ECG
 */

public class ECGDayView extends View {
    /**
     * Degrees given to the gray arc; addData sets it to the smaller count's share of 360.
     */
    private float ang;//灰色份额所占角度
    private int humidity[] = new int[2];//湿度
    private int gray = Color.parseColor("#b1c2f0");
    private int white = Color.parseColor("#ffffff");
    private Paint paint;
    private Handler handler;
    private HandlerThread thread;
    private float runAngA;//灰色份额当前运行角度
    private float runAngB;//白色份额运行角度
    /**
     * Per-step increments for the gray and white arcs, each a sixtieth of its target, so both
     * reach their targets after about 60 steps.
     */
    private float intela, intelb;
    /**
     * False between addData and message 2, which hides the ring; written on the handler thread and
     * read in onDraw.
     */
    private boolean isEnable = false;
    private String msg;//圆弧中间的文本
    private Paint textpaint;
    private float textHeight, textWidth;

    public ECGDayView(Context context) {
        super(context);
        init();
    }

    public ECGDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        msg = getResources().getString(R.string.text_myreport_circle_button_text);

        thread = new HandlerThread("viewHandler");
        thread.start();
        // The Handler runs on the background looper, so handleMessage runs off the UI thread and
        // has to use postInvalidate.
        handler = new MyHandler(thread.getLooper());
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(30);
        textpaint = new Paint();
        textpaint.setAntiAlias(true);
        textpaint.setTextSize(35);
        textpaint.setStrokeWidth(3);
        textpaint.setColor(white);
        textpaint.setTypeface(MyApplication.sBold);

        // Text size is measured once here; onDraw uses it to centre msg.
        textWidth = textpaint.measureText(msg);
        textHeight = textpaint.descent() - textpaint.ascent();

        // Drawing is switched on 10 ms after construction.
        handler.sendEmptyMessageDelayed(2, 10);
    }

    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Locks the same monitor as the synchronized addData and onDraw, so a step never
            // interleaves with a data change or a draw.
            synchronized (ECGDayView.this) {
            switch (msg.what) {
                case 1:
                    if (isEnable) {
                        // Steps while either arc is short of its target; an increment of 0 (a
                        // share of 0 degrees) is left out so only the other arc moves, and once
                        // both are reached they snap to the exact targets, dropping float drift.
                        if (runAngA < ang || runAngB < 360 - ang) {
                            if (intela > 0 && intelb > 0) {
                                runAngA += intela;
                                runAngB += intelb;
                            } else if (intela > 0) {
                                runAngA += intela;
                            } else {
                                runAngB += intelb;
                            }
                            postInvalidate();
                        } else {
                            runAngA = ang;
                            runAngB = 360 - ang;
                            postInvalidate();
                        }
                    }
                    break;
                case 2:
                    isEnable = true;
                    postInvalidate();
                    break;
            }
            }
        }
    }

    public synchronized void addData(int[] data) {
        // Pending steps are dropped first, so an input that fails the checks below leaves the ring
        // stopped at its current angles.
        handler.removeMessages(1);
        handler.removeMessages(2);

        if (data.length != 2) {
            return;
        } else {
            humidity = data;
        }
        if (humidity[0] == 0 && humidity[1] == 0) {
            return;
        }
        // The gray share comes from the smaller count, whichever slot holds it: {30, 10} gives ang
        // = 10 / 40 * 360 = 90, intela 1.5 and intelb 4.5.
        if (humidity[0] == humidity[1]) {
            ang = 180f;
            intela = ang / 60;
            intelb = (360 - ang) / 60;
        } else if (humidity[0] > humidity[1]) {
            int di = humidity[0] + humidity[1];
            ang = 1.0f * humidity[1] / di * 360;
            intela = ang / 60;
            intelb = (360 - ang) / 60;
        } else {
            int di = humidity[0] + humidity[1];
            ang = 1.0f * humidity[0] / di * 360;
            intela = ang / 60;
            intelb = (360 - ang) / 60;
        }
        // Restart from zero with drawing off; message 2 after 300 ms turns it back on, and the
        // next draw starts the step loop.
        isEnable = false;
        runAngA = 0;
        runAngB = 0;

        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 300);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Construction already starts a thread, so a new one is made only after a detach has set
        // it to null.
        if (thread == null) {
            thread = new HandlerThread("viewHandler");
            thread.start();
            handler = new MyHandler(thread.getLooper());
            handler.sendEmptyMessageDelayed(2, 10);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Quitting stops the looper; handler keeps pointing at it until onAttachedToWindow
        // replaces both.
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }

    private int Y_axis;
    private int X_axis;//控件宽，高


    /**
     * 测得控件宽度和高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width uses an exact spec as given, caps an at-most spec at 720 px and gives 0 when
        // unspecified; height takes the spec size unless unspecified, and X_axis and Y_axis keep
        // the results for onDraw.
        int result = 0;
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
        int result2 = 0;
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

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int centerX = X_axis / 2;
        int centerY = Y_axis / 2;
        // The ring's diameter is 70% of the height and its stroke 40% of its radius: a 500 px tall
        // view gives i = 350 and a 70 px stroke.
        int i = (int) (Y_axis * 0.7);

        canvas.drawText(msg, centerX - textWidth / 2, centerY + textHeight / 2, textpaint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) ((i / 2) * 0.4));
        RectF rectF = new RectF();
        // The square box is centred on both axes; the stroke is drawn centred on this outline.
        rectF.left = (X_axis - i) / 2;
        rectF.right = X_axis - (X_axis - i) / 2;

        rectF.top = (Y_axis - i) / 2;
        rectF.bottom = Y_axis - (Y_axis - i) / 2;

        if (isEnable) {
            // While animating, gray sweeps clockwise from 0 (the right side) and white from ang,
            // each over its current run angle, and the next step is queued 5 ms later.
            if (runAngA < ang || runAngB < (360 - ang)) {
                paint.setColor(gray);
                canvas.drawArc(rectF, 0, runAngA, false, paint);
                paint.setColor(white);
                canvas.drawArc(rectF, ang, runAngB, false, paint);

                if (runAngA < 360 || runAngB < 360) {
                    handler.sendEmptyMessageDelayed(1, 5);
                } else {
                    isEnable = false;
                }
            } else {
                // Once finished, both arcs are drawn at full size, each extended by half a degree
                // so no gap shows where they meet.
                paint.setColor(gray);
                canvas.drawArc(rectF, 0, ang + 0.5f, false, paint);
                paint.setColor(white);
                canvas.drawArc(rectF, ang, 360 - ang + 0.5f, false, paint);
            }
        }
    }
}
