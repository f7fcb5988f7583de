/*
 * Declares Retrofit endpoints for ECG PDF lookup and upload, ECG video download and dashboard
 * measurement queries, each returning the raw response body as a String. Paths are relative, so
 * they resolve against the base URL the Retrofit instance is built with, and that instance needs a
 * converter for String. The three dashboard methods post form fields to the same action, and the
 * two WeCare variants send identical requests.
 */
package com.braveto.w22.net;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RetroJson {

	/**
	 * userID is sent as a query parameter on this GET.
	 */
	@GET("findEcgInfosOfPage/params?")
	Call<String> getPDFPath(@Query("userID") String userID);

	/**
	 * Sends userID and data as text parts next to the file part, which brings its own part name
	 * and headers.
	 */
	@Multipart
	@POST("bleOffData/params")
	Call<String> uploadPdf(@Part("userID") String userID,
	                       @Part("data") String value, @Part MultipartBody.Part file);

	//multipart data
	@Multipart
	@POST("helo/ecg/ecgVedioDownload.action")
	Call<String> getEcgVideo(
			@Part("userId") RequestBody userId,
			@Part("ecgId") RequestBody ecgId
	);

	/**
	 * Sends the same fields as dashboardMeasure plus queryType and friendsTableId; Retrofit leaves
	 * any null field out of the form.
	 */
	@FormUrlEncoded
	@POST("findMeasureDataByUserIdAndTimestamp.action")
	Call<String> dashboardWeCareMeasure(@Field("userId") String userId,
	                                    @Field("time_zone") String timeZone,
	                                    @Field("time_dst") String timeDst,
	                                    @Field("queryType") String queryType,
	                                    @Field("friendsTableId") String friendsTableId
	);
	//old sleep
	@FormUrlEncoded
	@POST("findMeasureDataByUserIdAndTimestamp.action")
	Call<String> dashboardWeCareMeasureNewSleep(@Field("userId") String userId,
																				@Field("time_zone") String timeZone,
																				@Field("time_dst") String timeDst,
																				@Field("queryType") String queryType,
																				@Field("friendsTableId") String friendsTableId
	);

	@FormUrlEncoded
	@POST("findMeasureDataByUserIdAndTimestamp.action")
	Call<String> dashboardMeasure(@Field("userId") String userId,
	                              @Field("time_zone") String timeZone,
	                              @Field("time_dst") String timeDst);

}
