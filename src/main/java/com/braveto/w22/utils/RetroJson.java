package com.braveto.w22.utils;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit service of the weekly sleep report (base: utils.RetrofitObject). Not the same as
 * net.RetroJson.
 */
public interface RetroJson {

    /**
     * Reply {"token": ...}.
     */
    @FormUrlEncoded
    @POST("getToken")
    Call<JsonObject> getToken(@Field("username") String username,
                              @Field("password") String password);

    /**
     * Reply WeeklyData: data{weekSummaryObj, weekDaysData[]}.
     */
    @GET("getWeeklyData")
    Call<WeeklyData> getWeeklyData(@Query("userID") String userID,
                                   @Query("startDate") String startDate,
                                   @Query("endDate") String endDate,
                                   @Query("type") String type,
                                   @Header("Authorization") String authorization);
}
