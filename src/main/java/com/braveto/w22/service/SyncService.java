/*
 * Pulls the stored user's recent measurements from the server on a background thread, turns the
 * JSON reply into MainDataList rows and replaces that user's rows in two local stores. Callers use
 * resync, which may skip the fetch, or sync, which starts a thread that runs startSync. startSync
 * posts the request, and parseJson20170802 fills the shared listAlls field. saveNewDataDB then
 * writes sleep and step rows to NewDBHelper and calls saveData2DB, which writes each row as a
 * Person. Only after both saves is a Refresh broadcast posted and listAlls cleared.
 */
package com.braveto.w22.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.NewEntity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.http.HttpPostClient;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.BroadcastHelper;
import com.braveto.w22.utils.DateFormatTool;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService {
	private static final String TAG = "SyncService";

	/**
	 * Preference key holding the wall-clock milliseconds of the last sync whose reply parsed into
	 * a list; failed fetches do not update it.
	 */
	private static final String LAST_SYNC_TIME = "last_sync_time";

	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static SyncService instance = null;

	/**
	 * Written by parseJson20170802, read by saveData2DB through the field rather than a parameter,
	 * and cleared by startSync; null after a parse failure or a rejected status code.
	 */
	private CopyOnWriteArrayList<MainDataList> listAlls;

	private SyncService() {
		// 同步数据
		super();
	}

	public static SyncService getInstance() {
		if (instance == null) {
			instance = new SyncService();
		}
		return instance;
	}

	/**
	 * Same as resync(context, true), so the two-hour interval check applies.
	 */
	public void resync(final Context context) {
		resync(context, true);
	}

	public void resync(final Context context, boolean check_interval) {
		boolean sync = true;
		if(check_interval) {
			long last_sync_time = PrefUtils.getLong(context, LAST_SYNC_TIME, -1);
			// The limit is 2 * 3600 * 1000 = 7,200,000 ms; the default -1 means no sync has been
			// recorded, so the first call always syncs.
			if(last_sync_time != -1 && System.currentTimeMillis() - last_sync_time < 2 * 3600 * 1000) {
				sync = false;
			}
		}
		if(sync) {
			sync(context);
		}
	}

	/**
	 * Each call starts a new thread; the is_loading flag in startSync turns later calls into
	 * no-ops while a run is active.
	 */
	public synchronized void sync(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				startSync(context);
			}
		}).start();
	}

	/**
	 * Set at the start of startSync and reset on each normal return path.
	 */
	boolean is_loading = false;
	
	private synchronized void startSync(Context context) {
		LoggingManager.getSyncInstance().log("StartSync " + is_loading);
		if(is_loading){
			return;
		}

		is_loading = true;
		String store_userID = PrefUtils.getString(context, "User_Info_UserId", "");
		// With no stored user id there is nothing to request, so the flag is cleared before
		// returning.
		if(TextUtils.isEmpty(store_userID)) {
			is_loading = false;
			return;
		}
		// The stored id must be a decimal integer string for parseInt.
		GlobalData.USER_ID = Integer.parseInt(store_userID);
		TimeZone tz = TimeZone.getDefault();
		long time_zone = tz.getRawOffset();  // 获取时区偏移从1970.1.1.0.0.0开始
		int time_dst = tz.getDSTSavings();   // 获取当前夏令时绝对偏移量
		LoggingManager.getSyncInstance().log("StartSync");
		time_zone += time_dst;

		String result = "";
		if("php".equals("php")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", store_userID);
			Calendar cal = Calendar.getInstance();
			// Timestamps are sent in seconds, not milliseconds.
			params.put("endTimestamp", Long.toString(cal.getTimeInMillis()/1000));
			// The start is three days before now at local midnight; for example, a call at 15:30
			// on day D asks for 00:00:00 on day D-3 up to 15:30 on day D.
			cal.add(Calendar.DAY_OF_MONTH, -3);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			params.put("begingTimestamp", Long.toString(cal.getTimeInMillis()/1000));// 开始时间
			result = RestHelper.getInstance().postCall(MyApplication.getInstance(),
					HttpUtil.getPHPUrlWithAction(""), params);

		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", store_userID);
			params.put("time_zone", String.valueOf(time_zone));
			params.put("time_dst", String.valueOf(time_dst));
			result = HttpPostClient.postRequest1(HttpUrlRequest.getInstance().getUriReadWeCare((GlobalData.FEATURE_SLEEP_NEW_24_H?"user/findNewMeasureDataByUserIdAndTimestamp.action":"user/findMeasureDataByUserIdAndTimestamp.action")).toString(), params);
		}

		Log.v("server_data", result);
		if(!TextUtils.isEmpty(result)) {
			// 支持 新的数据格式
			parseJson20170802(result);

			// When parsing failed, nothing is saved and LAST_SYNC_TIME stays unchanged, so the
			// next resync tries again.
			if (listAlls != null) {
				PrefUtils.setInt(MyApplication.getInstance(), "GET_MAIN_DATA_KEY", 1);
				saveNewDataDB(listAlls);
				// The broadcast goes through the main-thread handler because this code runs on the
				// worker thread.
				MyApplication.getInstance().mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("Refresh");
						BroadcastHelper.sendBroadcast(MyApplication.getInstance(), intent);
					}
				});
				// Clearing must come after saveNewDataDB, since saveData2DB reads listAlls
				// directly.
				listAlls.clear();
				PrefUtils.setLong(context, LAST_SYNC_TIME, System.currentTimeMillis());
			} else {
				LoggingManager.getSyncInstance().log("No data in main data!");
			}
		}
		is_loading = false;
	}

	private void parseJson20170802(String result) {
		try {
			JSONObject entityJson = new JSONObject(result);
			int status_code = entityJson.getInt("statusCode");
			// Status 1 and status 200 are both treated as success.
			if (1 == status_code || status_code == 200) {
				String[] name_measure_list = new String[]{"hrList","bpList","stepsList","fatigueList",
						"moodList","breathList","ecgList","uvList","oxygenList"};
				String[] measure_type = new String[]{"Heart Rate","Blood Pressure","Steps","Fatigue",
						"Mood","Breath Rate","ECG","UV","Oxygen"};
				HashSet<String> count_set = new HashSet<>();
				listAlls = new CopyOnWriteArrayList<>();
					
				// name_measure_list and measure_type are parallel arrays, so index m maps each
				// JSON list to its stored type label.
				for (int m = 0; m < name_measure_list.length; m++) {
					// getJSONArray throws if any of the nine lists is absent, which sends the
					// whole parse to the catch and leaves listAlls null.
					JSONArray list = entityJson.getJSONArray(name_measure_list[m]);
					for (int i = 0; i < list.length(); i++) {
						JSONObject weCareEntity = list.getJSONObject(i);
						String time = TimeUtils.stamp2String(weCareEntity.getLong("measureTimestamp") * 1000);
						count_set.add(time.substring(0, 11));

						String value = weCareEntity.getString("measureData");
						MainDataList mainDataList;
						mainDataList = new MainDataList();
						mainDataList.setMeasureData(value);
						mainDataList.setMeasuredate(time);
						mainDataList.setMeasuretype(measure_type[m]);
						String quality = weCareEntity.getString("quality");
						// A JSON null quality comes back from getString as the text null and is
						// stored as 2.
						if (!quality.equals("null")) {
							mainDataList.setQuality(weCareEntity.getString("quality"));
						} else {
							mainDataList.setQuality("2");
						}
						listAlls.add(mainDataList);
					}
				}

				// Timestamps are corrected first so that the per-day grouping below uses the
				// adjusted values.
				JSONArray sleep_list = normalizeSleep(entityJson.getJSONArray("sleepList"));
				Map<String, long[]> map_srcdata_sleep = new HashMap<String, long[]>();
				for (int i = 0; i < sleep_list.length(); i++) {
					JSONObject weCareEntity = sleep_list.getJSONObject(i);
					long time = weCareEntity.getLong("measureTimestamp");
					String deep_sleep_time = weCareEntity.getString("deepSleepTime");  
					String[] key = deep_sleep_time.split(":");
					// Durations arrive as H:M:S, for example 01:30:15 becomes 3600 + 1800 + 15 =
					// 5415 seconds.
					int deep_sleep_time_seconds = Integer.parseInt(key[0])*60*60 + Integer.parseInt(key[1])*60 + Integer.parseInt(key[2]);
					String light_sleep_time = weCareEntity.getString("lightSleepTime");  
					key = light_sleep_time.split(":");
					int light_sleep_time_seconds = Integer.parseInt(key[0])*60*60 + Integer.parseInt(key[1])*60 + Integer.parseInt(key[2]);
					int wakeup_time = weCareEntity.getInt("wakeupTimes");	
					
					String date_str = TimeUtils.stampToString(time * 1000);
					String date_str2 = date_str.substring(0,10);
					Log.v("sleep_object", time + "    " + date_str2 + "   " + date_str + "   " + weCareEntity.toString());

					// Entries whose formatted time shares the same first ten characters are
					// merged. Deep, light and wakeup values are summed, and the timestamp of the
					// last entry processed is kept.
					long[] data_object = map_srcdata_sleep.get(date_str2);
					if(data_object == null) {
						map_srcdata_sleep.put(date_str2, new long[]{time, deep_sleep_time_seconds, light_sleep_time_seconds, wakeup_time}); 
					} else {
						map_srcdata_sleep.put(date_str2, 
								new long[]{time, (int)(deep_sleep_time_seconds + data_object[1]), 
									(int)(light_sleep_time_seconds + data_object[2]), 
									(int)(wakeup_time + data_object[3])});
					}
				}

				String[] key = new String[0];
				key = map_srcdata_sleep.keySet().toArray(key);
				// Each merged day yields three rows, for deep sleep, light sleep and turn over,
				// all dated by the kept timestamp. None of them gets a quality, so saveData2DB
				// supplies one.
				for(int i = 0; i < key.length; i++) {
					long[] data_object = map_srcdata_sleep.get(key[i]);

					MainDataList sleepDeepInfo = new MainDataList();
					sleepDeepInfo.setMeasureData(turnSecLong2Str(data_object[1]));
					String person_time = TimeUtils.stampToString(data_object[0] * 1000);
					Log.v("main_data", person_time);
					sleepDeepInfo.setMeasuredate(person_time);
					sleepDeepInfo.setMeasuretype("SLEEP DEEP");
					listAlls.add(sleepDeepInfo);
	
					MainDataList sleepLightInfo = new MainDataList();
					sleepLightInfo.setMeasureData(turnSecLong2Str(data_object[2]));
					sleepLightInfo.setMeasuretype("SLEEP LIGHT");
					sleepLightInfo.setMeasuredate(person_time);
					listAlls.add(sleepLightInfo);
	
					MainDataList sleepTurnOverInfo = new MainDataList();
					sleepTurnOverInfo.setMeasureData(String.valueOf(data_object[3]));
					sleepTurnOverInfo.setMeasuretype("TURN OVER");
					sleepTurnOverInfo.setMeasuredate(person_time);
					listAlls.add(sleepTurnOverInfo);
				}
			} else {
				// Null tells startSync to skip saving and to leave the sync time unchanged.
				listAlls = null;
				LoggingManager.getSyncInstance().log("Exception statusCode = " + status_code + " in 3 days data fetch, no data!");
			}
		} catch (JSONException e) {
			listAlls = null;
			LoggingManager.getSyncInstance().log("Parse Json Exception in 3 days data fetch!");
			LoggingManager.getSyncInstance().log(e);
		}
	}

	// groupIndex 与时间戳不一致时，按 groupIndex 修正 measureTimestamp
	public static JSONArray normalizeSleep(JSONArray sleep_list) {
		// Entries are changed in place and the same array is returned. An exception stops the loop
		// silently, so entries before the failing one stay corrected and later ones stay as they
		// were.
		try {
			int i = 0;
			for (; i < sleep_list.length(); i++) {
				JSONObject weCareEntity = sleep_list.getJSONObject(i);
				long time = weCareEntity.getLong("measureTimestamp");
				String group_index = weCareEntity.getString("groupIndex");
				time = time * 1000L;
				// measureTimestamp is rebuilt only when TimeUtils.groupIndex of the millisecond
				// time differs from the entry's groupIndex, by combining groupIndex with the time
				// part TimeUtils.getTime gives for that timestamp.
				if(!group_index.equals(TimeUtils.groupIndex(time))){
					LoggingManager.sleep().log(weCareEntity.toString());
					time = TimeUtils.getTime(group_index + " " + TimeUtils.getTime(time));
					weCareEntity.remove("measureTimestamp");
					weCareEntity.put("measureTimestamp", time);
					LoggingManager.sleep().log("new Time = " + time);
					LoggingManager.sleep().log(weCareEntity.toString());
				}
			}
		} catch (Exception e) {
		}
		return sleep_list;
	}

	/**
	 * @brief turn long second into String
	 */
	private String turnSecLong2Str(long seconds) {
		// Whole hours are removed, then whole minutes, and each part is zero-padded to two digits;
		// for example 5415 gives hh=1, leaving 1815, then mm=30, leaving 15, so the result is
		// 01:30:15.
		int hh = (int)(seconds / 3600);
		seconds -= hh * 3600;
		int mm = (int)(seconds / 60);
		seconds -= mm * 60;
		return (hh >= 10 ? String.valueOf(hh):"0" + hh) + ":" + 
			(mm >= 10 ? String.valueOf(mm):"0" + mm) + ":" + 
			(seconds >= 10 ? String.valueOf(seconds):"0" + seconds);
	}

	/**
	 * Every NewDBHelper row for the current user is deleted before inserting, so the store ends up
	 * holding only this fetch's sleep and step rows; other measure types are not written here.
	 */
	private void saveNewDataDB(final CopyOnWriteArrayList<MainDataList> listAlls) {
		// 首先删除老数据
		NewDBHelper.getInstance(MyApplication.mApplication).deleteDB(GlobalData.USER_ID);

		CopyOnWriteArrayList<MainDataList> mainorder = new CopyOnWriteArrayList<MainDataList>();
		mainorder.addAll(listAlls);
		Iterator<MainDataList> iterator1 = mainorder.iterator();

		NewDBHelper mNewDbHelper = NewDBHelper.getInstance(MyApplication.mApplication);
		NewEntity newEntity;

		while (iterator1.hasNext()) {
			MainDataList d = iterator1.next();
			Log.i("0x3E", "data==" + d.measuretype + "saveData = " + d.measuredate + " shuju --> " + d.measureData);

			long n = 0;
			if (d.measuretype.equals("SLEEP LIGHT")) {
				long date = DateFormatTool.getDateTime(d.getMeasuredate());

				if (d.measureData.contains(":")) {
					String[] key = d.measureData.split(":");
					// Only hours and minutes are kept, so 01:30:15 is stored as 90 and the seconds
					// are dropped.
					n = Integer.valueOf(key[0]) * 60 + Integer.valueOf(key[1]);
				}

				// The type codes used here are 8 for light sleep, 7 for deep sleep, 9 for turn
				// over and 6 for steps.
				newEntity = new NewEntity(GlobalData.USER_ID, 8, date, n, 0);
				Log.e(TAG, "SLEEP LIGHT........." + newEntity);
				mNewDbHelper.insert(newEntity);
			} else if (d.measuretype.equals("SLEEP DEEP")) {
				long date = DateFormatTool.getDateTime(d.getMeasuredate());

				if (d.measureData.contains(":")) {
					String[] key = d.measureData.split(":");
					n = Integer.valueOf(key[0]) * 60 + Integer.valueOf(key[1]);
				}

				newEntity = new NewEntity(GlobalData.USER_ID, 7, date, n, 0);
				Log.e(TAG, "SLEEP DEEP........." + newEntity);
				mNewDbHelper.insert(newEntity);
			} else if (d.measuretype.equals("TURN OVER")) {
				long date = DateFormatTool.getDateTime(d.getMeasuredate());
				n = date;

				newEntity = new NewEntity(GlobalData.USER_ID, 9, date, n, 0);
				Log.e(TAG, "TURN OVER........." + newEntity);
				mNewDbHelper.insert(newEntity);
			} else if (d.measuretype.equals("Steps")) {
				long date = DateFormatTool.getDateTime(d.getMeasuredate());

				// Steps values must be integer strings, or valueOf throws.
				n = Integer.valueOf(d.getMeasureData());
				newEntity = new NewEntity(GlobalData.USER_ID, 6, date, n, 0);
				Log.e(TAG, "Steps........" + newEntity);
				mNewDbHelper.insert(newEntity);
			}

			Log.d(TAG, "end --- save new data.........");
		}
		// saveData2DB is called last and reads the same listAlls contents through the field.
		saveData2DB();

	}

	/**
	 * Replaces the user's Person rows with one row per entry in listAlls that passes the checks
	 * below.
	 */
	private synchronized void saveData2DB() {
		List<MainDataList> ondays = new ArrayList<MainDataList>();
		// On the friend main page the list stays empty, so the user's old rows are deleted and
		// none are added.
		if (!GlobalData.isFriendMainPage) {
			ondays.addAll(listAlls);
			// Rows are added in the reverse of the parse order.
			Collections.reverse(ondays);
		}

		DBManager db = new DBManager(MyApplication.getInstance());
		db.deleteOldPerson(String.valueOf(GlobalData.USER_ID));
		ArrayList<Person> oneDays = new ArrayList<Person>();

		Person person;
		Iterator<MainDataList> iterator = ondays.iterator();
		while (iterator.hasNext()) {
			String n = "";
			MainDataList d = iterator.next();
			try {
				if (d.measuretype.equals("Sleep") && d.measureData.contains(":")) {
					Log.d("info", "sql   sleep---->" + d.measureData);
					String[] key = d.measureData.split(":");
					n = (Integer.valueOf(key[0]) * 60 + Integer.valueOf(key[1])) + "";

					// Sleep rows built by the parser have no quality, so they get 1 here; without
					// it the null-quality check below would drop them.
					if (d.getQuality() == null) {
						d.setQuality("1");
					}
				}
				if (d.measuretype.equals("SLEEP LIGHT") && d.measureData.contains(":")) {
					Log.d("info", "sql   sleep-LIGHT--->" + d.measureData);
					String[] key = d.measureData.split(":");
					n = (Integer.valueOf(key[0]) * 60 + Integer.valueOf(key[1])) + "";

					if (d.getQuality() == null) {
						d.setQuality("1");
					}
				}
				if (d.measuretype.equals("SLEEP DEEP") && d.measureData.contains(":")) {
					Log.d("info", "sql   sleep-DEEP--->" + d.measureData);
					String[] key = d.measureData.split(":");
					n = (Integer.valueOf(key[0]) * 60 + Integer.valueOf(key[1])) + "";

					if (d.getQuality() == null) {
						d.setQuality("1");
					}
				}
				if (d.measuretype.equals("TURN OVER")) {
					Log.i(TAG, "TURN OVER" + " 2");
					n = d.measureData;

					if (d.getQuality() == null) {
						d.setQuality("1");
					}
				}
				if (d.measuretype.equals("Steps")) {
					Log.i(TAG, "有" + "Steps" + " = " + d.measuredate + " shuju --> " + d.measureData);
				}
				if (d.measuretype.equals("Heart Rate")) {
					Log.i("sqs", "Heart Rate" + " 时间" + d.measuredate + " shuju --> " + d.measureData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Rows with an empty measureData or a null quality are skipped; rows from the nine
			// measure lists already carry a quality from the parse.
			if(d != null && d.getMeasuredate() != null && d.getMeasuretype() != null && !d.measureData.equals("") && d.getQuality() != null) {
				// When no sleep conversion applied, the raw measureData is stored unchanged, for
				// example a heart-rate value.
				if (n.equals("")) {
					n = d.getMeasureData();
				}
				person = new Person(GlobalData.USER_ID,
						d.getMeasuredate(),
						d.getMeasuretype(), n,
						PrefUtils.getString(MyApplication.getInstance(), "Target", ""), d.getQuality());
				oneDays.add(person);
			}

		}
		// All rows are handed over in a single add call after the loop.
		db.add(oneDays);

	}

}
