/*
 * Four public entry points differ only in duration and centring and all go through one private
 * show method. It builds the toast inside a Runnable, then runs it at once when already on the
 * main thread or posts it there through a static Handler bound to the main looper.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts that may be requested from any thread; they are shown on the main thread. The MR
 * variants show the message in the middle of the screen.
 */
public class UIToastUtil {

    /**
     * Created once, bound to the main looper, so Runnables posted from worker threads run on the
     * UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void setToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void setLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG, false);
    }

    public static void setMRToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, true);
    }

    public static void setMRLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG, true);
    }

    private static void show(final Context context, final String text, final int duration,
                             final boolean center) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        // On the main thread the toast is shown before this call returns; from any other thread it
        // waits its turn in the main queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
