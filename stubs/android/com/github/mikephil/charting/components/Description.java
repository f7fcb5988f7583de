// Stand-in for MPAndroidChart's Description, written from the app's callers.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String mText = "";

    public void setText(String text) {
        mText = text;
    }
}
