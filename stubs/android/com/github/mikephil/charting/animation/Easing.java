// Stand-in for MPAndroidChart's Easing, written from the app's callers.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseOutBack
    }
}
