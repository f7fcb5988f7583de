/*
 * Reverse-geocodes the device's last known position into a formatted address through the Google
 * geocoding web service, kept in a process-wide singleton. getAddressLocationStatus must run
 * first, because it stores the latitude and longitude that getAddressInfo formats into the request
 * URL. getAddressInfo performs the request on a new thread but joins it, so the caller blocks
 * until an address or null is ready. The shared result field carries the value from the worker and
 * JsonParse back to the caller.
 */
package com.braveto.w22.service;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.MessageFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfoManager {
	/**
	 * MessageFormat template: {0} takes the latitude and {1} the longitude.
	 */
	private String mapUriStr="http://maps.google.cn/maps/api/geocode/json?latlng={0},{1}&sensor=true";
	private HttpResponse httpResponse=null;
	private HttpEntity httpEntity=null;
	private double latitude;
	private double longitude;
	private String result;
	
    private static AddressInfoManager instance;
    public static AddressInfoManager getInstance(){
    	if(instance==null)
    	instance=new AddressInfoManager();
    	return instance;
    }

	//在後台線程獲取谷歌地址，並等待請求完成
	public String getAddressInfo(){
		result = null;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Passing plain strings keeps MessageFormat from applying its number formatting to
				// the coordinates. For example, 22.54321 stays "22.54321" rather than being
				// grouped or rounded.
				String uriStr = MessageFormat.format(
						mapUriStr, BigDecimal.valueOf(latitude).toPlainString(), BigDecimal.valueOf(longitude).toPlainString());
				HttpGet httpGet=new HttpGet(uriStr);
				HttpClient httpClient=new DefaultHttpClient();
				BufferedReader reader = null;
				try {
					httpResponse = httpClient.execute(httpGet);
					httpEntity=httpResponse.getEntity();
					reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));

					result ="";

					String line;

					while (null != (line = reader.readLine())) {
						result += line;
					}
					System.out.println("google:"+result);
					// Overwrites result with the first formatted_address, or with null on a JSON
					// error.
					JsonParse(result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
		try {
			// Blocks until the worker ends. On interrupt the flag is restored and whatever result
			// currently holds is returned.
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// An empty body and null both come back as null.
		if(result!=null && !"".equals(result)){
			return result;
		}else{
			return null;
		}
	}
	
	/**
	 * An empty "results" array makes getJSONObject(0) throw JSONException, which also sets result
	 * to null.
	 */
	public void JsonParse(String JsonString){
		try {
			JSONObject jsonObject=new JSONObject(JsonString);
			JSONArray jsonArray=jsonObject.getJSONArray("results");
			JSONObject jsonObject2 = jsonArray.getJSONObject(0);
			result=jsonObject2.getString("formatted_address");
		} catch (JSONException e) {
			result = null;
			e.printStackTrace();
		}

	}

	/**
	 * Picks the best enabled provider allowing no cost at medium accuracy, stores its last known
	 * fix in the fields, and returns "lat/lng", e.g. "22.5/113.9". It returns null when no
	 * provider qualifies, and also when there is no fix, because the resulting exception is
	 * caught.
	 */
	public String getAddressLocationStatus(Context mContext) {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		String provider;
		for (String provider1 : locationManager.getAllProviders()) {
		}
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(false);
		criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
		provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			Location ll = locationManager
					.getLastKnownLocation(provider);

			try {
				latitude = ll.getLatitude();
				longitude = ll.getLongitude();
				String address = latitude + "/" + longitude;
				return address;
			} catch (Exception e) {
			}
		}
		return null;
	}
}
