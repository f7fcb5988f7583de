package com.braveto.w22.view.picker.wheelpicker.picker;

import android.app.Activity;

/**
 * Option picker over a range of whole numbers, e.g. heights from 30 to 300.
 */
public class NumberPicker extends OptionPicker {

    public NumberPicker(Activity activity) {
        super(activity);
    }

    /**
     * Options start..end, both included.
     */
    public void setRange(int start, int end) {
        options.clear();
        for (int i = start; i <= end; i++) {
            options.add(String.valueOf(i));
        }
    }

    /**
     * Selects the option equal to number; a number outside the range selects the first option.
     * Call after setRange.
     */
    public void setSelectedItem(int number) {
        selectedIndex = Math.max(0, options.indexOf(String.valueOf(number)));
    }
}
