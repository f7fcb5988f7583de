package com.braveto.w22.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the weekly sleep report response (Gson through Retrofit); the report is under "data".
 */
public class WeeklyData {

    @SerializedName("data")
    @Expose
    private WeeklyDataObj data;

    public WeeklyDataObj getData() {
        return data;
    }
}
