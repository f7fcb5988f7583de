package com.braveto.w22.utils;

import android.support.annotation.NonNull;

/**
 * One step reading: a running total and its time. Sorting puts readings in time order, oldest
 * first.
 */
public class StepsPojo implements Comparable<StepsPojo> {

    private int steps;
    private long timeStamp;

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public int compareTo(@NonNull StepsPojo another) {
        return timeStamp < another.timeStamp ? -1 : (timeStamp == another.timeStamp ? 0 : 1);
    }
}
