/*
 * Runs one HTTP POST off the main thread and hands the resulting HttpServerResponse to an IHTTP
 * callback on the main thread. Callers build the task, add form parameters or set a raw body with
 * its content type, then call exec(). Every setter must run before exec(), because doInBackground
 * reads the fields. The result passed to the callback is never null: missing responses are
 * replaced with error responses.
 */
package com.braveto.w22.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.braveto.w22.http.HttpPostClient;
import com.braveto.w22.http.HttpServerResponse;

import java.util.HashMap;
import java.util.Map;

public class HttpTask extends AsyncTask<Void, Void, HttpServerResponse> {

	private String url;
	private HashMap<String, String> map;

	public boolean print;
	private IHTTP delegate;

	public String description;
	private String contentType;
	/**
	 * When non-empty, this body is sent instead of the form map, and the map is ignored.
	 */
	private String rawData;
	
	public interface IHTTP {
		void onResults(HttpServerResponse response);
		void onPreExecute();
	}

	public HttpTask(String url, IHTTP callback) {
		this.url = url;
		this.delegate = callback;
		this.map = new HashMap<>();
	}
	
	public void setRawData(String data) {
		this.rawData = data;
	}
	
	public void setRequestType(String requestType) {
		this.contentType = requestType;
	}

	public void add(String key, String value) {
		map.put(key, value);
	}

	public void add(String key, long value) {
		map.put(key, String.valueOf(value));
	}

	public void add(HashMap<String, String> map) {
		for(String key : map.keySet()) {
			this.map.put(key, map.get(key));
		}
	}
	
	/**
	 * Copies entries into this task's map; a key that is already present takes the new value.
	 */
	public void add(Map<String, String> map) {
		for(String key : map.keySet()) {
			this.map.put(key, map.get(key));
		}
	}
	
	public void stat() {
		exec();
	}

	public void exec() {
		AsyncTaskHelper.execute(this);
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(delegate!=null) {
			delegate.onPreExecute();
		}
	}
	
	@Override
	protected HttpServerResponse doInBackground(Void... params) {
		HttpServerResponse response;
		// An empty raw body means a form post of the map; otherwise the raw body is sent with
		// contentType.
		if(TextUtils.isEmpty(rawData)) {
			response = HttpPostClient.postRequest(url, map);
		} else {
			response = HttpPostClient.postRequest(url, rawData, contentType);
		}

		if (response == null) {
			// A null result is replaced, so the logging and the callback below always get an
			// object.
			response = new HttpServerResponse(true);
		}
		
		// URL, request body and response are logged on every call, whatever the print flag says.
		LoggingManager.getHttpInstance().log(url);
		LoggingManager.getHttpInstance().log(TextUtils.isEmpty(rawData) ? PHPHttpTask.convert(map) : rawData);
		LoggingManager.getHttpInstance().log(response.response());
	
		if(print) {
			response.print();
		}
		return response;
	}

	/**
	 * Logs only when print is true, and uses the description argument rather than the description
	 * field.
	 */
	public void print(String description) {
		if(print) {
			String parameters = map.toString();
			if(!TextUtils.isEmpty(description)) {
				Log.v("Heka", description);
			}
			Log.v("Heka", url);
			Log.v("Heka", parameters);
		}
	}
	
	@Override
	protected void onPostExecute(HttpServerResponse response) {
		super.onPostExecute(response);
		// A null result here is turned into a response marked as a connection error, so the
		// delegate can check that flag.
		if(response == null) {
			response = new HttpServerResponse();
			response.setConnectionError(true);
		}
		if (delegate!=null) {
			delegate.onResults(response);
		} 
	}
}
