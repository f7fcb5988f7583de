package com.braveto.w22.service;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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

	//異步獲取谷歌地址
	public String getAddressInfo(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uriStr = MessageFormat.format(
						mapUriStr, latitude, longitude);
				HttpGet httpGet=new HttpGet(uriStr);
				HttpClient httpClient=new DefaultHttpClient();
				try {
					httpResponse = httpClient.execute(httpGet);
					httpEntity=httpResponse.getEntity();
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));

					result ="";

					String line;

					while (null != (line = reader.readLine())) {
						result += line;
					}
					System.out.println("google:"+result);
					JsonParse(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		if(result!=""){
			return result;
		}else{
			return null;
		}
	}
	
	public void JsonParse(String JsonString){
		try {
			JSONObject jsonObject=new JSONObject(JsonString);
			JSONArray jsonArray=jsonObject.getJSONArray("results");
			JSONObject jsonObject2 = jsonArray.getJSONObject(0);
			result=jsonObject2.getString("formatted_address");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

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
