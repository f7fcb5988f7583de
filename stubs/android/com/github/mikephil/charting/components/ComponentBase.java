// Stand-in for MPAndroidChart's ComponentBase, written from the app's callers.
package com.github.mikephil.charting.components;

/**
 * Common base of axes, legend and description.
 */
public abstract class ComponentBase {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
