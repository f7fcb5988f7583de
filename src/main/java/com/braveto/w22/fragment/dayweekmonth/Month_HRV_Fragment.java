/*
 * Shows the current month's HRV results as two charts, energy (fatigue) and mood, each with a
 * value for each day and a gauge for the newest reading. Cached JSON under the two month keys is
 * drawn first. A background thread then fetches both answers, caches each non-null one and posts
 * message 1001, so upDateUi runs on the handler's thread. Parsing adds up counts per category for
 * each day in 31-slot arrays. caculateFatigue and caculateMood then reduce each day to 25, 50 or
 * 75 by its leading category. The title shows the newest fatigue time, or the newest mood time if
 * there is no fatigue time.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.view.HrvGraphFatigueView;
import com.braveto.w22.view.HrvGraphMoodView;
import com.braveto.w22.view.HrvMonthView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 月--hrv
 *
 */
public class Month_HRV_Fragment extends Fragment{

	private View view;
	private  com.braveto.w22.utils.MyHandler handler;
	private HrvMonthView hrvMonthView_energy;// 精力
	private HrvMonthView hrvMonthView_mood;// 心情
	
	private HrvGraphFatigueView fatigueView;
	private HrvGraphMoodView moodView;

	private TextView tv_title_date;// 标题日期

	private int[] fatigueNormal = new int[31];//每天的 精力normal
	private int[] fatigueTired = new int[31];//每天的 精力Tired
	private int[] fatigueVeryTired = new int[31];//每天的 精力VeryTired
	
	private int[] moodCalm = new int[31];//每天的 心情Calm
	private int[] moodExcitement = new int[31];//每天的 心情Excitement
	private int[] moodLow = new int[31];//每天的 心情Depression

	/**
	 * Chart value for each day; it stays 0 for a day with no counts.
	 */
	private float[] fatigueTrueData = new float[31];//每天 精力的百分比
	private float[] moodTrueData = new float[31];//每天 心情的百分比
	
	/**
	 * All-zero 24-slot series passed beside the real data to each month chart.
	 */
	private float[] emptyEnergyData = new float[24];
	private float[] emptyMoodTrueData = new float[24];
	
	/**
	 * Read when two categories tie for a day; no shown code writes them, so they stay 0.
	 */
	private int[] priorFatigue = new int[31];
	private int[] priorMood = new int[31];
	
	/**
	 * Shared by both answers; upDateUi refreshes it right before each check.
	 */
	private int status;
	
	/**
	 * Gauge positions for the newest reading (25, 50 or 75); 0 until a parse sets them.
	 */
	private float upFatigue = 0;
	private float upMood = 0;
	/**
	 * Raw answers; an empty string means nothing is cached.
	 */
	private String monthHrvJsonMood = "", monthHrvJsonFatigue = "";
	private String upDateStrMood = "", upDateStrFatigue = "";// 精力 心情 日期
	private String upDataM;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hrv_month2,container, false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		hrvMonthView_energy = (HrvMonthView) view
				.findViewById(R.id.hrvMonthView_energy);
		hrvMonthView_mood = (HrvMonthView) view
				.findViewById(R.id.hrvMonthView_mood);
		this.tv_title_date = (TextView) view
				.findViewById(R.id.tv_month_hrv_itemtitledate);
		
		fatigueView = (HrvGraphFatigueView) view.findViewById(R.id.hrvMonthFatigue);
		// Gauges start at 0 until data arrives; upDateUi reuses the same fixed arguments.
		fatigueView.setData(upFatigue, 2, 20, 4, 20, 5, 16);
		moodView = (HrvGraphMoodView) view.findViewById(R.id.hrvMonthMood);
		moodView.addValue(upMood, 2, 12, 8, 5, 10, 2, 2, 2);
		
		Log.e("info", "upMood--->" + upMood);
	}

	private void getData() {
		// 初始化数据
		{
			// Created before the cache draw and the thread, so the message posted later has a
			// receiver.
			handler = new MyHandler(getActivity()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1001:// 心情、精力数据
						upDateUi(true);
						break;
					default:
						break;
					}
				}
			};
			monthHrvJsonMood = PrefUtils2MyReport.getString(getActivity(),
					"MyReport_Mood_CACHE_MONTH", "");
			monthHrvJsonFatigue = PrefUtils2MyReport.getString(getActivity(),
					"MyReport_Fatigue_CACHE_MONTH", "");

			// The cache is drawn if either key is non-empty; an empty one fails to parse and is
			// logged, and its values stay unchanged.
			if (!"".equals(monthHrvJsonMood) || !"".equals(monthHrvJsonFatigue)) {
				upDateUi(false);
			}

			// 加载数据
			new Thread(new Runnable() {

				@Override
				public void run() {
					getDataFromNet2Show();
				}
			}).start();
		}

	}

	private void getDataFromNet2Show() {
		List<BasicNameValuePair> listReq = new ArrayList<BasicNameValuePair>();
		String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		long begintime = TimeUtils.String2Stamp_Thismonth();
		long endtime = TimeUtils.String2Stamp_Thismonth_end();
		TimeZone tz = TimeZone.getDefault();
		long deviation = tz.getRawOffset();
		// No DST amount is sent here, so time_zone carries the standard offset only.
		long daylightoffset = 0;
		
		listReq.add(new BasicNameValuePair("groupType", "day"));
		listReq.add(new BasicNameValuePair("userId", userId));
		listReq.add(new BasicNameValuePair("begingTimestamp", String
				.valueOf(begintime)));
		listReq.add(new BasicNameValuePair("endTimestamp", String
				.valueOf(endtime)));
		listReq.add(new BasicNameValuePair("time_zone", String.valueOf(deviation)));
		listReq.add(new BasicNameValuePair("time_dst", String.valueOf(daylightoffset)));

	    // The two literals are equal, so the RestHelper branch runs.
	    if("php".equals("php")){
	    	String[] keys = {"userId","begingTimestamp","endTimestamp","time_zone","time_dst","groupType"};
			Map<String, String> params = NetWorkAccessTools.getParameterMap(keys,
						userId, String.valueOf(begintime),
						String.valueOf(endtime), String.valueOf(deviation),
						String.valueOf(daylightoffset),"day");
			String URL = HttpUtil.getPHPUrlWithAction("");
		    // Both answers come from the same URL and parameters.
		    monthHrvJsonMood = RestHelper.getInstance().postCall(getActivity(), URL, params);
		    monthHrvJsonFatigue = RestHelper.getInstance().postCall(getActivity(), URL, params);
	    }else{
	    	//心情
			monthHrvJsonMood = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(),
					listReq, "findMoodStatisticsByGroupType.action");
			//精力
			monthHrvJsonFatigue = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(),
					listReq, "findFatigueStatisticsByGroupType.action");
	    }
		

		// Each non-null answer triggers a redraw and replaces its cache; when both are present two
		// 1001 messages are posted, and each one redraws both charts.
		if (monthHrvJsonMood != null) {
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(getActivity(),
					"MyReport_Mood_CACHE_MONTH", monthHrvJsonMood);
		}
		if (monthHrvJsonFatigue != null) {
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(getActivity(),
					"MyReport_Fatigue_CACHE_MONTH",
					monthHrvJsonFatigue);
		}

	}

	private void upDateUi(boolean isFlush) {
		
		// Because status is shared, each answer's code is read just before its own check; a failed
		// read leaves the previous answer's code in place.
		paresStatus(monthHrvJsonFatigue);
		if(monthHrvJsonFatigue != null && status != 2){//精力
			paresJsonFatigue(monthHrvJsonFatigue);
			fatigueView.setData(upFatigue, 2, 20, 4, 20, 5, 16);
		}
		paresStatus(monthHrvJsonMood);
		if(monthHrvJsonMood != null && status != 2){//心情
			paresJsonMood(monthHrvJsonMood);
			moodView.addValue(upMood, 2, 12, 8, 5, 10, 2, 2, 2);
		}
		
		// Fatigue time takes precedence over mood time; substring(0, 16) needs at least 16
		// characters.
		if(upDateStrFatigue != null && !upDateStrFatigue.equals("")){
			tv_title_date.setText(upDateStrFatigue.substring(0, 16));
		}else if(upDateStrMood != null && !upDateStrMood.equals("")){
			tv_title_date.setText(upDateStrMood.substring(0, 16));
		}else{
			tv_title_date.setText("");
		}
		
		// The energy chart takes its data as the second argument and the mood chart as the first,
		// each paired with a zero series.
		hrvMonthView_energy.addValue(emptyEnergyData ,fatigueTrueData);
		hrvMonthView_mood.addValue(moodTrueData, emptyMoodTrueData);
	}

	/**
	 * 解析心情数据，更新 moodTrueData
	 * @param json
	 */
	private void paresJsonMood(String json) {
		try {
			
			JSONObject obj = new JSONObject(json);
			JSONObject objNewest = obj.getJSONObject("newestMood");
			// Seconds are multiplied by 1000 to give ms.
			upDateStrMood = TimeUtils.stamp2String(objNewest.getLong("measuredateTimestamp") * 1000L);
			// today mood "measureData": "Depression",
			String today = objNewest.getString("measureData");
			// An unknown label leaves upMood at its previous value.
			if ("Calm".equals(today)) {
				upMood = 50f;
			} else if ("Depression".equals(today)) {
				upMood = 25f;
			} else if ("Excitement".equals(today)) {
				upMood = 75f;
			}
			
			JSONArray array = obj.getJSONArray("info");
			// each answer is counted afresh, so the cached or an earlier answer's days are not added to this one
			moodCalm = new int[31];
			moodExcitement = new int[31];
			moodLow = new int[31];
			moodTrueData = new float[31];
			for(int i = 0; i < array.length(); i++){
				JSONObject temp = array.getJSONObject(i);
				// The day of month comes from characters 8-9 of the formatted time, and day d goes
				// into slot d-1; a day of 0 is skipped.
				int daydate = Integer.parseInt(TimeUtils.stamp2String(temp.getLong("measuredateTimestamp") * 1000L).substring(8,10));
				if(daydate >0 ){
					daydate = daydate - 1;
					int calmCount = temp.getInt("calmCount");
					// Counts add, so two entries for the same day are summed.
					moodCalm[daydate] = moodCalm[daydate] + calmCount;
					
					int depressionCount = temp.getInt("depressionCount");
					moodLow[daydate] = moodLow[daydate] + depressionCount;
					
					int excitementCount = temp.getInt("excitementCount");
					moodExcitement[daydate] = moodExcitement[daydate] + excitementCount;
					// Recomputes all 31 days after each entry, so the result left after the last
					// entry counts.
					caculateMood();
				}
			}
		} catch (Exception e) {
			// Any error stops parsing; days read so far keep their counts.
			e.printStackTrace();
			LoggingManager.getInstance().log(e);
		}
		
	}

	/**
	 * 解析精力数据，更新 fatigueTrueData
	 * @param json
	 */
	private void paresJsonFatigue(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			
			JSONObject objNewest = obj.getJSONObject("newestFatigue");
			upDateStrFatigue = TimeUtils.stamp2String(objNewest.getLong("measuredateTimestamp") * 1000L);
			
			// today Fatigue "measureData": "Tired",
			String today = objNewest.getString("measureData");
			// Normal gives 25, Tired 50 and Very tired 75; an unknown label keeps the previous
			// value.
			if ("Tired".equals(today)) {
				upFatigue = 50f;
			} else if ("Normal".equals(today)) {
				upFatigue = 25f;
			} else if ("Very tired".equals(today)) {
				upFatigue = 75f;
			}
			
			JSONArray array = obj.getJSONArray("info");
			// each answer is counted afresh, so the cached or an earlier answer's days are not added to this one
			fatigueNormal = new int[31];
			fatigueTired = new int[31];
			fatigueVeryTired = new int[31];
			fatigueTrueData = new float[31];
			for(int i = 0; i < array.length(); i++){
				JSONObject temp = array.getJSONObject(i);
				// Day d of the month goes into slot d-1, and repeated days add up.
				int daydate = Integer.parseInt(TimeUtils.stamp2String(temp.getLong("measuredateTimestamp") * 1000L).substring(8,10));
				{
					int normalCount = temp.getInt("normalCount");
					fatigueNormal[daydate - 1] = fatigueNormal[daydate - 1] + normalCount;
					int tiredCount = temp.getInt("tiredCount");
					fatigueTired[daydate - 1] = fatigueTired[daydate - 1] + tiredCount;
					int veryTiredCount = temp.getInt("veryTiredCount");
					fatigueVeryTired[daydate - 1] = fatigueVeryTired[daydate - 1] + veryTiredCount;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			LoggingManager.getInstance().log(e);
		}
		// Runs even after a parse error, so the chart shows whatever counts were added up.
		caculateFatigue();
	}
	
	/**
	 * 返回三个值中最大和第二大的下标
	 * @param a1
	 * @return
	 */
	private int[] sort(int[] a1){
		// Returns the indexes of the largest and second largest of the first three values; on
		// equal values the lower index wins, because only a strictly larger value replaces max.
		// Example {3,5,5}: the first pass gives 1, the second skips 1 and gives 2, so the result
		// is {1,2}.
		int[] ret = new int[2];
		int j, max = -1;
		for (j = 0; j < 3; j++) {
			if ( a1[j] > max ) {
				max = a1[j];
				ret[0] = j;
			}
		}
		max = -1;
		for (j = 0; j < 3; j++) {
			if (j != ret[0]) {
				if ( a1[j] > max ) {
					max =  a1[j];
					ret[1] = j;
				}
			}
		}
		return ret;
	}

	/**
	 * 计算 fatigue
	 */
	private void caculateFatigue(){
		try {
			int[] f = new int[3];
			for(int i = 0; i < 31;i++ ){
				f[0] = fatigueNormal[i];
				f[1] = fatigueTired[i];
				f[2] = fatigueVeryTired[i];
				int[] ret = sort(f);
				// Days whose counts are all zero keep their value. A tie between the top two uses
				// priorFatigue; otherwise Normal leading gives 75, Tired 50 and Very tired 25,
				// e.g. {1,4,2} gives 50.
				if (f[ret[0]] > 0 ) {
					if (f[ret[0]] == f[ret[1]] ) {
						fatigueTrueData[i] = priorFatigue[i];
					} else if (ret[0] == 0) {
				    	fatigueTrueData[i] = 75f;
				    } else if (ret[0] == 1) {
				    	fatigueTrueData[i] = 50f;
				    } else {
				    	fatigueTrueData[i] = 25f;
				    }
				}
			}
		} catch (Exception e) {  
            LoggingManager.getInstance().log(e);  
       } 
		
	}
	/**
	 * 计算 心情
	 */
	private void caculateMood(){
		// Categories are ordered low, calm, excitement. A leading low gives 50, calm 75 and
		// excitement 25, e.g. {0,3,1} gives 75. On a tie the first day of the month gets 50 and
		// every other day gets 75.
		int[] f = new int[3];
		for(int i = 0; i < 31;i++ ){
			f[0] = moodLow[i];
			f[1] = moodCalm[i];
			f[2] = moodExcitement[i];
			int[] ret = sort(f);
			if (f[ret[0]] > 0 ) {
				if (f[ret[0]] == f[ret[1]] ) {
					moodTrueData[i] = priorMood[i];
					if (0 == i) {
						moodTrueData[i] = 50f;
					} else if (1 == i) {
						moodTrueData[i] = 75f;
					} else {
						moodTrueData[i] = 75f;
					}
				} else if (ret[0] == 0) {
			    	moodTrueData[i] = 50f;
			    } else if (ret[0] == 1) {
			    	moodTrueData[i] = 75f;
			    } else {
			    	moodTrueData[i] = 25f;
			    }
			}
			
		}
	}
	
	/**
	 * 解析数据状态
	 * @param json
	 */
	private void paresStatus(String json){
		// Exceptions are logged, and status keeps its last value.
		try {
			JSONObject o = new JSONObject(json);
			status = o.getInt("statusCode");
		} catch (Exception e) {
			LoggingManager.getInstance().log(e);
		}
	}
	
}
