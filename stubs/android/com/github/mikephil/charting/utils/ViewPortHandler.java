// Stand-in for MPAndroidChart's ViewPortHandler, written from the app's callers.
package com.github.mikephil.charting.utils;

/**
 * Only a parameter type of IValueFormatter; nothing of it is called.
 */
public class ViewPortHandler {
}
