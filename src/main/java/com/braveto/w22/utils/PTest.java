/*
 * Measures elapsed wall-clock time. Timing starts at construction or on start(), and end logs the
 * given message with the elapsed time at verbose level.
 */
package com.braveto.w22.utils;

import android.util.Log;

public class PTest {

    String TAG = "pa_test";

    private long startTime;
    private long endTime;

    public PTest() {
        start();
    }

    public void start(){
        startTime = System.currentTimeMillis();
    }

    public void end(String message){
        endTime = System.currentTimeMillis();
        Log.v(TAG, message + "   "+  diff());
    }

    private String diff(){
        long time = endTime - startTime;

        // Only gaps above 1000 ms switch to whole seconds, truncated: 2500 ms shows as "2 s",
        // while exactly 1000 ms shows as "1000 ms".
        return  time > 1000 ? time/1000 + " s" : time + " ms";
    }
}
