/*
 * Gson data holder that pairs one week summary with a list of per-day records, mapped from the
 * JSON keys weekSummaryObj and weekDaysData. Both fields carry @Expose, so Gson keeps them even
 * when it is set to honour only exposed fields. weekDaysData stays null when the JSON lacks that
 * key.
 */
package com.braveto.w22.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeeklyDataObj {

    @SerializedName("weekSummaryObj")
    @Expose
    private WeekSummaryObj weekSummaryObj;

    @SerializedName("weekDaysData")
    @Expose
    private List<WeekDaysDatum> weekDaysData = null;

    public WeekSummaryObj getWeekSummaryObj() {
        return weekSummaryObj;
    }

    public void setWeekSummaryObj(WeekSummaryObj weekSummaryObj) {
        this.weekSummaryObj = weekSummaryObj;
    }

    public List<WeekDaysDatum> getWeekDaysData() {
        return weekDaysData;
    }

    public void setWeekDaysData(List<WeekDaysDatum> weekDaysData) {
        this.weekDaysData = weekDaysData;
    }

}
