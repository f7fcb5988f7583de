package com.braveto.w22.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main thread, whichever thread creates it. The context names the owner
 * (callers pass their Activity, or null).
 */
public class MyHandler extends Handler {

    public MyHandler(Context context) {
        super(Looper.getMainLooper());
    }
}
