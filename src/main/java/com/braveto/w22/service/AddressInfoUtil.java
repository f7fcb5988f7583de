/*
 * Static helpers that find the device position and turn it into an address. getLocation serialises
 * a Locate with Gson, posts it to the Google geolocation API, then reverse-geocodes the returned
 * coordinates and returns a status map. getAddressInfo instead takes the last known fix from the
 * network or GPS provider, caches it in static fields and registers a listener.
 * updateWithNewLocation(Context) reads that cached fix, so it returns null until getAddressInfo
 * has found one; the overload with explicit coordinates calls the platform Geocoder directly.
 */
package com.braveto.w22.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.braveto.getLocation.GetLocationInfo;
import com.braveto.getLocation.Locate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfoUtil {
	private static final String TAG = AddressInfoUtil.class.getName();
	private static LocationManager locationManager;
	private static String locationProvider;
	private static Location location = null;
	private static String address = "";
	/**
	 * Registered by getAddressInfo and removed by onDestroy. Every callback is empty, so incoming
	 * fixes never change the cached location.
	 */
	static LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};
	private static double latitude;
	private static double longitude;

	/**
	 * Only reports whether the GPS provider is enabled; no settings screen is opened.
	 */
	public static boolean openGPSSettings(Context context) {
		LocationManager alm = (LocationManager) context.getSystemService(
				Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Log.i(TAG, "open success");
			return true;
		}
		return false;
	}

	public static Map<String, String> getLocation(Context context) {
		GetLocationInfo getLocationInfo = new GetLocationInfo(context);
		Locate locate = getLocationInfo.getLocate();
		// With no Locate available, null is returned before any network call.
		if (locate == null)
			return null;
		Gson gson = new Gson();
		String json1 = gson.toJson(locate);
		return getLocat(json1);
	}

	/**
	 * On HTTP 200, returns status "ok" with lat and lng as strings and the reverse-geocoded
	 * address, or "" if that lookup failed. Any other code gives status "exception" with data
	 * "Server Error". Anything thrown gives "Internet Error" plus the errorMessage and
	 * errorToString entries.
	 */
	private static Map<String, String> getLocat(String json1) {
		String uri = "https://www.googleapis.com/geolocation/v1/geolocate?key=YOUR_API_KEY";
		HttpPost httpRequest = new HttpPost(uri);
		httpRequest.setHeader("Content-Type", "application/json");

		System.out.println("HttpAsynctask start...");
		Log.d("lys", "获取谷歌定位信息HttpAsynctask start...");
		Map<String, String> data = new HashMap<String, String>();
		// 采用apache Http请求方式
		try {
			Log.i("lys", "json1 = " + json1);
			StringEntity se = new StringEntity(json1);
			httpRequest.setEntity(se);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			Log.e("lys", "httpClient" + httpClient.hashCode());
			// Limits connection setup to 5000 ms.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			HttpResponse httpResponse = httpClient
					.execute(httpRequest);
			Log.e("lys",
					"RESULTCODE = "
							+ httpResponse.getStatusLine().getStatusCode());
			Log.i("lys", "httpClient = " + httpClient.toString());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {// 分析返回值

				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.d("lys", "RESULT = " + result);
				JSONObject resultObject = new JSONObject(result);
				// A response without a "location" object throws JSONException, which lands in the
				// "Internet Error" result.
				JSONObject locationobj = resultObject.getJSONObject("location");
				String address = getAddressInfoMaster(
						locationobj.getString("lat"),
						locationobj.getString("lng"));
				if (address != null) {
					data.put("address", address);
				} else {
					data.put("address", "");
				}
				data.put("status", "ok");
				data.put("lat", locationobj.getString("lat"));
				data.put("lng", locationobj.getString("lng"));
				return data;
			} else {
				Log.i("httpResponse.getStatusLine().getStatusCode()=",
						httpResponse.getStatusLine().getStatusCode() + "");
				System.out.println(EntityUtils.toString(httpResponse
						.getEntity()));
				data.put("status", "exception");
				data.put("data", "Server Error");
				return data;
			}
		} catch (Exception e) {
			data.put("status", "exception");
			data.put("data", "Internet Error");
			data.put("errorMessage", "ERROR IS:" + e.getMessage());
			data.put("errorToString", "ERROR IS:" + e.toString());
			e.printStackTrace();
			return data;
		}
	}

	/**
	 * The strings go through Double.valueOf, so non-numeric input throws and yields null; "22.50"
	 * is sent as "22.5". language=en requests English addresses whatever the device country logged
	 * above.
	 */
	private static String getAddressInfoMaster(String lat, String lng) {
		Log.d("sqs",
				"当前手机语言国家为:!" + Locale.getDefault().getCountry()
                    );
		String strUrl = String
				.format("http://maps.google.com/maps/api/geocode/json?language=en&sensor=true&latlng=%1$s,%2$s",
						Double.valueOf(lat), Double.valueOf(lng));
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			// The read timeout is 5000 ms, and the finally block disconnects on both success and
			// failure.
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			byte[] data = readInputStream(conn.getInputStream());
			// new String(data) decodes the body with the platform default charset.
			String address = phraseGoogleData(new String(data));
			return address;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Returns the first result's formatted_address only when status is "OK". Any other status, an
	 * empty results array or malformed JSON gives null.
	 */
	private static String phraseGoogleData(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String status = jsonObject.getString("status");
			if ("OK".equals(status)) {
				JSONArray resultArray = jsonObject.getJSONArray("results");
				JSONObject result = resultArray.getJSONObject(0);
				if (result != null) {
					String address = result.getString("formatted_address");
					return address;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes it; the whole body
	 * is held in memory.
	 */
	private static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Checks GPS first, so null comes back when GPS is off even if network positioning is
	 * available.
	 */
	public static String getAddressInfo(Context context) {

		if(!openGPSSettings(context)) {
			return null;
		}
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 获取所有可用的位置提供器
		List<String> providers = locationManager.getProviders(true);
		// The network provider is preferred over GPS when both are enabled.
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			// 如果是网络定位
			locationProvider = LocationManager.NETWORK_PROVIDER;
			Log.i(TAG, "NETWORK");
		} else if (providers.contains(LocationManager.GPS_PROVIDER)) {
			// 如果是GPS定位
			locationProvider = LocationManager.GPS_PROVIDER;
			Log.i(TAG, "GPS ");
		} else {
			Log.i(TAG, "no GPS AND NETWORK");
			return null;
		}
		// 获取Location
		location = locationManager
				.getLastKnownLocation(locationProvider);

		if (location != null) {
			// 不为空,返回经纬度
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// Asks for updates every 3000 ms or 1 m, and only when a cached fix already exists.
			locationManager.requestLocationUpdates(locationProvider, 3000, 1,
					locationListener);

			return (latitude + "/" + longitude);
		} else {
			return null;
		}

	}

	/**
	 * Unregisters the shared static listener, but only after some getAddressInfo call has set
	 * locationManager.
	 */
	protected void onDestroy() {
		// 反注册LocationListener对象
		if (locationManager != null) {
		    locationManager.removeUpdates(locationListener);
		}
	}

	public static String updateWithNewLocation(Context context,double latitude,double longitude) {
		String addressStr = null;
		Geocoder gc = new Geocoder(context, Locale.getDefault());
		try {
			// Requests at most one result and keeps only its first address line. An empty list or
			// an IOException leaves the result null.
			List<Address> addresses = gc.getFromLocation(latitude, longitude, 1);
			StringBuilder sb = new StringBuilder();
			if(addresses.size()>0) {
				sb.append(addresses.get(0).getAddressLine(0));
				addressStr = sb.toString();
				Log.i("addressStr", addressStr);


			}


		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return addressStr;
	}

	/**
	 * Works only from the fix cached by getAddressInfo.
	 */
	public static String updateWithNewLocation(Context context) {
		if(location==null) {
			return null;
		}
		String addressStr = null;
		double latitude = location.getLatitude();

		double lat1 = location.getLatitude();
		double lng1 = location.getLongitude();
		Geocoder gc = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> addresses = gc.getFromLocation(lat1, lng1, 1);
			StringBuilder sb = new StringBuilder();
			if(addresses.size()>0) {
				sb.append(addresses.get(0).getAddressLine(0));
				addressStr = sb.toString();
				Log.i("addressStr", addressStr);


			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return addressStr;
	}
}
