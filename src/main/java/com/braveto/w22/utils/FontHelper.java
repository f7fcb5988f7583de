package com.braveto.w22.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Static helpers that apply one typeface to several text views.
 */
public class FontHelper {

    /**
     * 设置字体样式style
     *
     * @param tf    字体样式
     * @param views 需要设置的TextView
     */
    public static void setFont(Typeface tf, TextView... views) {
        // Every view passed here must be non-null; there is no null check.
        for (TextView view : views) {
            view.setTypeface(tf);
        }
    }

    /**
     * 设置字体样式style
     *
     * @param tf    字体样式
     * @param view  Actitiy对象
     * @param views 需要设置的TextViewID
     */
    public static void setViewFont(Typeface tf, Activity view, Integer... views) {
        TextView tv;
        for (Integer tvId : views) {
            // Ids not found are skipped. An id that names a view other than a TextView throws
            // ClassCastException.
            tv = (TextView) view.findViewById(tvId);
            if (tv != null)
                tv.setTypeface(tf);
        }
    }

    /**
     * 设置字体样式style
     *
     * @param tf    字体样式
     * @param view  View对象
     * @param views 需要设置的TextViewID
     */
    public static void setViewFont(Typeface tf, View view, Integer... views) {
        TextView cv;
        for (Integer cvId : views) {
            // Same as the Activity overload, but searches under the given view.
            cv = (TextView) view.findViewById(cvId);
            if (cv != null)
                cv.setTypeface(tf);
        }
    }
}
