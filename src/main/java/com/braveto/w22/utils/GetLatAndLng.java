/*
 * Produces a latitude/longitude pair as strings. getLatAndLng uses the GPS provider's last known
 * fix if it is at most an hour old, and otherwise falls back to AddressInfoUtil.getLocation.
 * Either way, the pair goes through MarsAdreess.transFormLatLngChinaOfMars, the converted values
 * overwrite the map entries, and they are saved to preferences, where getLatAndLngFromSp reads
 * them back. Separately, startGPSListener registers a GPS listener that removes itself after its
 * first fix or when the provider reports a status other than available.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.braveto.w22.service.AddressInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**获取经纬度的类
 * */
public class GetLatAndLng {
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, one hour; a last known GPS fix older than this is treated as
	 * absent.
	 */
	private static final int DELTA_TIME = 1000 * 60 * 60;
	private static final String KEY_LNG = "lng";
	private static final String KEY_LAT = "lat";
	
	/**
	 * Preference keys that hold the last converted coordinates; getLatAndLng writes them and
	 * getLatAndLngFromSp reads them.
	 */
	public static final String KEY_SP_LAT_EVERY_MIN = "KEY_SP_LAT_EVERY_MIN";
	public static final String KEY_SP_LNG_EVERY_MIN = "KEY_SP_LNG_EVERY_MIN";

	private LocationManager locationManager;
	private GPSListener gps_listener;

	private Context context;
	private static final int post_TIME = 15 * 60 * 1000;
	private static final String TAG = "GetLatAndLng.class";	
	
	private static long delayTime;

	public GetLatAndLng(Context context) {
		this.context = context;
	}

	/**
	 * Returns without registering if the GPS provider is off, leaving gps_listener null; otherwise
	 * it asks for updates at least 5 * 60 * 1000 = 300,000 ms apart with no minimum distance.
	 */
	public void startGPSListener(Context context) {
		Log.d("lys", "开始启动gps监听");
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Log.d("lys", "gps没打开啊啊啊");
			return;
		}

		gps_listener = new GPSListener();
		locationManager.requestLocationUpdates(
				android.location.LocationManager.GPS_PROVIDER, 5 * 60 * 1000,
				0, gps_listener);
	}

	/**
	 * Acts only when both fields are set, then clears them, so a second call or a late callback
	 * does nothing.
	 */
	public void removeGPSListener() {
		Log.d("lys", "开始移除gps监听");
		if (gps_listener != null && locationManager != null) {
			locationManager.removeUpdates(gps_listener);
			locationManager = null;
			gps_listener = null;
		}
	}

	private class GPSListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {

			StringBuilder builder = new StringBuilder();

			Log.i("lys", "--->>精确度：" + location.getAccuracy());
			Log.i(TAG, "--->>移动的速度：" + location.getSpeed());
			Log.i("lys", "--->>纬度：" + location.getLatitude());
			Log.i("lys", "--->>经度：" + location.getLongitude());
			Log.i(TAG, "--->>海拔：" + location.getAltitude());

			builder.append("weidu:" + location.getLatitude() + "\n")
					.append("jingdu:" + location.getLongitude() + "\n");

			// Unregistering here limits each startGPSListener call to a single delivered fix.
			removeGPSListener();

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			Log.d("lys", "gps位置提供者发生改变： " + "provider = " + provider
					+ ", status = " + status + ", extras = "
					+ extras.toString());
			// OUT_OF_SERVICE or TEMPORARILY_UNAVAILABLE both stop listening; a later fix needs a
			// new startGPSListener call.
			if (status != LocationProvider.AVAILABLE) {
				// 如果status不是可用状态，将监听移除
				removeGPSListener();
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("lys", "位置提供者可用..");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d("lys", "位置提供者不可用");
		}
	}

	public Map<String, String> getLatAndLng() {
		Map<String, String> data = getGpsLocation(context);
		// Null here means there is no GPS fix, or the last one is more than an hour old.
		if (data == null) {
			// GPS不可用时改用网络定位
			data = AddressInfoUtil.getLocation(context);
			if (data != null) {
				String lng = data.get("lng");
				String lat = data.get("lat");
				if (lat != null && lng != null) {
					// The returned array carries latitude at index 0 and longitude at index 1, as
					// both branches read it.
					double[] transFormPointLatLngChinaOfMars = MarsAdreess
							.transFormLatLngChinaOfMars(Double.valueOf(lat),
									Double.valueOf(lng));
					String lysLat = transFormPointLatLngChinaOfMars[0] + "";
					String lysLng = transFormPointLatLngChinaOfMars[1] + "";
					// Like the GPS branch, lat and lng are replaced in place with the converted values.
					data.put(KEY_LAT, lysLat);
					data.put(KEY_LNG, lysLng);
					PrefUtils.setString(context, KEY_SP_LAT_EVERY_MIN,
							lysLat);
					PrefUtils.setString(
							context,
							KEY_SP_LNG_EVERY_MIN,
							lysLng);
				}
			}
		} else {//经纬度
			if (data != null) {
				String lng = data.get(KEY_LNG);
				String lat = data.get(KEY_LAT);
				if (lat != null && lng != null) {
					double[] transFormPointLatLngChinaOfMars = MarsAdreess
							.transFormLatLngChinaOfMars(Double.valueOf(lat),
									Double.valueOf(lng));
					String lysLat = transFormPointLatLngChinaOfMars[0] + "";
					String lysLng = transFormPointLatLngChinaOfMars[1] + "";
					data.put(KEY_LAT, transFormPointLatLngChinaOfMars[0] + "");
					data.put(KEY_LNG, transFormPointLatLngChinaOfMars[1] + "");
					PrefUtils.setString(context, KEY_SP_LAT_EVERY_MIN, lysLat);
					PrefUtils.setString(context, KEY_SP_LNG_EVERY_MIN,
							lysLng);
				}
			}
		}
		// Null when both sources fail; if lat or lng is missing, the map comes back unconverted
		// and preferences stay untouched.
		return data;
	}

	/**
	 * Reads only the cached last fix and never waits for a new one; a fix 59 minutes old is kept,
	 * one 61 minutes old gives null.
	 */
	private static Map<String, String> getGpsLocation(Context context) {

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager
				.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
		if (location != null) {
			if (System.currentTimeMillis() - location.getTime() > DELTA_TIME) {
				return null;
			}

			Map<String, String> data = new HashMap<String, String>();
			data.put("status", "ok");
			data.put(KEY_LAT, String.valueOf(location.getLatitude()));
			data.put(KEY_LNG, String.valueOf(location.getLongitude()));
			return data;
		} else
			return null;
	}

	/**
	 * 获取上次定位的经纬度
	 * 
	 * @param context
	 * @return
	 */
	public static String[] getLatAndLngFromSp(Context context) {
		// result[0] is latitude and result[1] longitude; "1000" is returned when nothing was
		// saved, a value outside both valid coordinate ranges.
		String[] result = new String[2];
		result[0] = PrefUtils.getString(context, KEY_SP_LAT_EVERY_MIN, "1000");
		result[1] = PrefUtils.getString(context, KEY_SP_LNG_EVERY_MIN, "1000");
		return result;
	}

}
