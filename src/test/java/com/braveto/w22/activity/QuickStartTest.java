/*
 * Swipes through the QuickStart pages with synthetic touches on the body layout and checks the
 * last page's buttons. Each round sends down, move and up events from x 400 to x 100 at y 100
 * within 20 ms, a right-to-left drag. It then idles the main looper so the page change runs before
 * the next swipe.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.braveto.hekaplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quick start swipes page by page to its last one, which offers start-now instead of skip. */
@RunWith(RobolectricTestRunner.class)
public class QuickStartTest {

    @Test
    public void swipesToTheLastPage() {
        QuickStart a = Robolectric.buildActivity(QuickStart.class).setup().get();
        View body = a.findViewById(R.id.bodylayout);
        // Four swipes move from the first page to the fifth.
        for (int page = 1; page < 5; page++) {
            long t = SystemClock.uptimeMillis();
            body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
            body.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 100, 0));
            body.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_startnow).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_linkwizard).getVisibility());
    }
}
