// Stand-in for MPAndroidChart's ColorTemplate, written from the app's callers.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * The app takes the first two colours of this palette; any light colours will do.
 */
public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(170, 220, 170), Color.rgb(250, 240, 160)
    };
}
