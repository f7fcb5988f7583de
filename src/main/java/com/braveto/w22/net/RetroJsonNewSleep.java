/*
 * Declares one Retrofit call that posts the same five form fields as
 * RetroJson.dashboardWeCareMeasure to a different action path, returning the raw body as a String.
 */
package com.braveto.w22.net;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RetroJsonNewSleep {

	@FormUrlEncoded
	@POST("findNewMeasureDataByUserIdAndTimestamp.action")
	Call<String> dashboardWeCareMeasure(@Field("userId") String userId,
																			@Field("time_zone") String timeZone,
																			@Field("time_dst") String timeDst,
																			@Field("queryType") String queryType,
																			@Field("friendsTableId") String friendsTableId
	);

}
