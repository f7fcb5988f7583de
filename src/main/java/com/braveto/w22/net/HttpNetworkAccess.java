/*
 * Wraps the app's HTTP helpers: connectivity checks, a blocking POST, background GET and POST
 * requests whose results reach a RequestTaskListener, and bearer-token upkeep. A token refresh
 * stores the token and its fetch time in preferences. isTokenValid later reads that time to decide
 * whether a new fetch is needed, and postReq and postReqSameThread copy the stored token into each
 * request pair. A successful refresh also schedules a periodic job on API 21 and above. Token
 * results come back through the static handler, not directly from the worker thread.
 */
package com.braveto.w22.net;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.HttpAccessPair;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.EncryDecryHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpNetworkAccess {
	public static final String RESPONSE_STATUS_CODE = "statusCode";
	public static final String RESPONSE_DATA = "info";
	public static final String RESPONSE_CONTENT = "content";
	public static final String RESPONSE_DATA_APPUP = "data";


	/**
	 * Both availability checks ignore the context and return the flag kept by the application
	 * class instead of querying the system.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return MyApplication.isNetConn();
	}

	public static boolean isNetworkAvailableIntime(Context context) {
		return MyApplication.isNetConn();
	}

	/**
	 * Asks ConnectivityManager for every network and returns true as soon as one is CONNECTED. A
	 * null context, a missing service or an empty list all give false.
	 */
	public static boolean isSystemNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		} else {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn == null) {
				return false;
			} else {
				NetworkInfo[] netInfoPak = conn.getAllNetworkInfo();
				boolean is = false;
				if (netInfoPak != null && netInfoPak.length > 0) {
					for (int j = 0; j < netInfoPak.length; ++j) {
						if (netInfoPak[j].getState() ==
								NetworkInfo.State.CONNECTED) {
							is = true;
							Log.i("HttpNetworkAccess", "hx: WifiGPRS4G_Available=" +
									is + " & " + netInfoPak[j]);
							return is;
						}
					}
				}
				Log.i("HttpNetworkAccess", "hx: WifiGPRS4G_Available=" + is);
				return is;
			}
		}
	}

	/**
	 * Runs the request on an HttpAsynctask and blocks the calling thread in get() until it
	 * finishes. Returns the "data" entry only when "status" is "success". Any other status, or any
	 * exception while waiting or reading the map (a null map included), gives null.
	 */
	public static String getPostRequest(Context context, String URL, List<NameValuePair> teamlist) {
		HttpAccessPair httpAPair = new HttpAccessPair();
		httpAPair.setUrl(URL);
		httpAPair.setPairList(teamlist);
		HttpAsynctask httpArequest = new HttpAsynctask();
		Map<String, String> map;

		String ret;
		try {
			map = httpArequest.execute(
					new HttpAccessPair[]{
							httpAPair
					}).get();

			if (map.get("status").equals("success")) {
				ret = map.get("data");
				return ret;
			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}

	/**
	 * Delivers getBearerToken results: what 0 calls onRequestFail and what 1 calls
	 * onRequestSuccess with an empty JSONObject, both with the fixed request code 124578. It is
	 * built with no Looper argument, so it runs on the Looper of the thread that initialises this
	 * class.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The listener travels with the message, so each caller hears its own result.
			NetWorkAccessTools.RequestTaskListener<JSONObject> listener = (NetWorkAccessTools.RequestTaskListener<JSONObject>) msg.obj;
			switch (msg.what) {
				case 0:
					if (listener != null) {
						listener.onRequestFail(124578);
					}
					break;
				case 1:
					if (listener != null) {
						listener.onRequestSuccess(new JSONObject(), 124578);
					}
					break;
			}
		}
	};

	/**
	 * Calls onRequestStart at once on the caller's thread, then answers through the handler. If
	 * the stored token is under four hours old, success is posted immediately; otherwise a new
	 * token is fetched on a new thread. source is only logged.
	 */
	public static void getBearerToken(final Context context, final String source, final NetWorkAccessTools.RequestTaskListener<JSONObject> listener) {
		if (listener != null) {
			listener.onRequestStart(124578);
		}

		if (isTokenValid(context, source)) {
			handler.obtainMessage(1, listener).sendToTarget();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LoggingManager.getTokenInstance().log("Getting new token " + source);
					// The endpoint is the auth base URL plus a path held encrypted, and the POST
					// sends no parameters.
					String authurl = HttpCommonUtil.getAuthUrl() +
							EncryDecryHelper.getInstance().decrypt("pJ+SsNOu9LzOWOUrxH0iDxCUlQj31x7cUScKD+nJFetsMeAt7tNqxFdkkImgKx+a");
					String responseString = RestHelper.getInstance().postCall(context, authurl, null);
					JSONObject jsonObject = JSONHelper.json(responseString);
					String token = JSONHelper.getString(jsonObject, "token");
					// Token and fetch time are saved only for a non-empty token. The time is
					// formatted from the current time in seconds with the same "yyyyMMdd HH:mm:ss"
					// pattern that isTokenValid parses.
					if (!TextUtils.isEmpty(token)) {
						PrefUtils.setString(context, "bearer_token", token);
						PrefUtils.setString(context, "token_time", DateUtils.date(new Date().getTime() / 1000, "yyyyMMdd HH:mm:ss"));
						if (Build.VERSION.SDK_INT >= 21) {
							setScheduleCheck(context);
						}
					}
					// Success depends on the "token" key being present, not on its value, so an
					// empty token still reports success while leaving the stored token as it was.
					// A null JSON object reports failure.
					if (jsonObject != null && jsonObject.has("token")) {
						handler.obtainMessage(1, listener).sendToTarget();
					} else {
						handler.obtainMessage(0, listener).sendToTarget();
					}
				}
			}).start();
		}
	}

	private static Object setScheduleCheck;

	/**
	 * Schedules job 149 to run ScheduleJobService every 1000*60*60*5 ms = 5 hours, on any network
	 * (type 1). It schedules only when the app has no pending jobs at all, so repeated refreshes
	 * don't register it again, and a pending job with another id also stops it. The log line is
	 * written only when schedule returns a positive result.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static void setScheduleCheck(Context context) {
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		ComponentName serviceName = new ComponentName(context.getPackageName(), ScheduleJobService.class.getName());
		JobInfo jobInfo = new JobInfo.Builder(149,
				serviceName).setPeriodic(1000 * 60 * 60 * 5).setRequiredNetworkType(1).build();
		if (jobScheduler.getAllPendingJobs().size() == 0) {
			int state = jobScheduler.schedule(jobInfo);
			if (state > 0) {
				Log.i("JOBSER","job set " + state);
			}
		}
	}

	/**
	 * Treats the token as valid when a fetch time is stored, parses to a value above zero, and
	 * lies less than 14400 * 1000 ms = 4 hours before now. For example, a token fetched at 10:00
	 * passes until just before 14:00. An empty time, or one that parses to zero or less, gives
	 * false, and neither the token nor source is inspected.
	 */
	public static boolean isTokenValid(Context context, String source) {
		String token_time = PrefUtils.getString(context, "token_time", "");
		if (!TextUtils.isEmpty(token_time)) {
			long date;
			if ((date = DateUtils.getDate(token_time,
					"yyyyMMdd HH:mm:ss")) > 0
					&& System.currentTimeMillis() - date < 14400 * 1000) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Flattens the map into name-value pairs; a null key or value throws NullPointerException from
	 * toString. It then attaches the stored bearer token (an empty string when none is stored) and
	 * starts a POST HttpPostAsyncTask that reports to listener with requestcode.
	 */
	public static void postReq(Context context, String url,
							   Map<String, String> parametersMap, int requestcode,
							   NetWorkAccessTools.RequestTaskListener<JSONObject> listener) {
		HttpAccessPair pair = new HttpAccessPair();
		pair.setUrl(url);
		List<NameValuePair> valuePairList = new ArrayList<>();
		for (Map.Entry<String, String> par : parametersMap.entrySet()) {
			valuePairList.add(new BasicNameValuePair(par.getKey().toString(), par.getValue().toString()));
		}
		pair.setPairList(valuePairList);
		pair.setBearerToken(PrefUtils.getString(context, "bearer_token", ""));
		AsyncTaskHelper.executeWithParams(new HttpPostAsyncTask(
				listener, requestcode, true), pair);
	}

	/**
	 * Starts a GET with no parameters and no bearer token on the pair, reporting to listener with
	 * requestCode.
	 */
	public static void getReq(String url, int requestCode, NetWorkAccessTools.RequestTaskListener<JSONObject> listener) {
		HttpAccessPair pair = new HttpAccessPair();
		pair.setUrl(url);
		AsyncTaskHelper.executeWithParams(new HttpPostAsyncTask(
				listener, requestCode, false), pair);
	}

	/**
	 * Builds the same pair as postReq but runs a listener-less POST task and blocks the calling
	 * thread in get() until it completes. Returns the body on success and an empty string on
	 * failure or interruption; interruption and execution errors are only printed.
	 */
	public static String postReqSameThread(Context context, String url,
										   Map<String, String> parametersMap) {
		HttpAccessPair pair = new HttpAccessPair();
		pair.setUrl(url);
		List<NameValuePair> valuePairList = new ArrayList<>();
		for (Map.Entry<String, String> par : parametersMap.entrySet()) {
			valuePairList.add(new BasicNameValuePair(par.getKey().toString(), par.getValue().toString()));
		}
		pair.setPairList(valuePairList);
		pair.setBearerToken(PrefUtils.getString(context, "bearer_token", ""));
		HttpPostAsyncTask httpPostAsyncTask = new HttpPostAsyncTask(true);

		Map<String, String> dataMap;
		String data = "";
		try {
			dataMap = httpPostAsyncTask.execute(new HttpAccessPair[]{
					pair
			}).get();

			if (dataMap != null) {
				if (dataMap.get("status").equals("success")) {
					data = dataMap.get("data");
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Formats the current UTC time as hour, then day of month, e.g. 14:30 on the 3rd gives
	 * "14-03".
	 */
	public static String getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"HH-dd");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date();
		return formatter.format(date);
	}
}
