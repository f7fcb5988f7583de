/*
 * A Button that detects a held press. The first down event starts a background task that sleeps
 * for pressTime and then, on the UI thread, calls the listener only if the finger is still down
 * and canClick is still 1. Lifting or cancelling sets canClick to 10, which blocks the callback
 * until the task ends and resets the counter to 0.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

/**
 *
 * 长按Button
 */
public class LongTouchButton extends Button
{

    public static final String TAG = "LongTouchButton" ;
    private boolean clickDown = false;
    /**
     * Counts down events since the last task finished; because it must be exactly 1 when the sleep
     * ends, a second finger going down also blocks the callback.
     */
    private int canClick = 0;

    public LongTouchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            canClick ++;
            clickDown = true;
            if (canClick == 1 ){
                new LongTouchTask().execute();
            }
            Log.i(TAG, "action...down");
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) { // 当手指抬起的时候
            clickDown = false;
            canClick = 10;
            Log.i(TAG, "action...up");
        }
        return super.onTouchEvent(event);
    }

    class LongTouchTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "onPreExecute...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (clickDown) {
                Log.i(TAG, "thread sleep。。。");
                // pressTime stays 0 until setOnLongTouchListener is called, and then the sleep
                // returns at once; if the finger was already lifted before this ran, there is no
                // sleep and no callback.
                makeSleep(pressTime);
                publishProgress(0);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            clickDown = false;
            canClick = 0;
            Log.i(TAG, clickDown+"。。。"+canClick);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // With pressTime 500, a finger held for 800 ms fires here at about 500 ms; one lifted
            // at 300 ms has set canClick to 10 and clickDown false, so nothing fires.
            if (mListener != null && clickDown && canClick == 1) {
                mListener.onLongTouch();
            }
        }
    }

    private void makeSleep(int i) {
        try {
            Thread.sleep(i);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private LongTouchListener mListener;
    private int pressTime;

    public void setOnLongTouchListener(LongTouchListener l, int time) {
        this.mListener = l;
        pressTime = time;
    }

    public interface LongTouchListener {
        void onLongTouch();
    }

}
