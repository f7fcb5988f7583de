/*
 * Shows three weekly charts of daily average heart rate. initView calls getData, which starts a
 * thread that posts userId, page 1 and time-zone headers, and then parses the reply into three
 * 8-slot arrays by weekday. The charts get their arrays through setData before that thread
 * finishes. After parsing, the thread posts a Runnable to the root view that invalidates the three
 * charts.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.Week_HrDataView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrMyReport_WeekFragment extends Fragment {

	private View view;

	private Week_HrDataView mWeek_HrDataView;

	// Sunday to Saturday, plus the entry after Saturday that Week_HrDataView reads when drawing
	private float[] data1 = new float[8];

	/**
	 * Second chart's values, laid out like data1.
	 */
	private float[] data2 = new float[8];

	/**
	 * Third chart's values, laid out like data1.
	 */
	private float[] data3 = new float[8];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_myreport_hr_week, container,
				false);
		initView(view);
        
		return view;
	}

	private void initView(View view) {

		// getData only starts a thread here, so the setData calls below run before parsing fills
		// the arrays.
		getData();

		mWeek_HrDataView = (Week_HrDataView) view
				.findViewById(R.id.myreport_dataview_hr1_week);

		mWeek_HrDataView.setData(data1);

		mWeek_HrDataView = (Week_HrDataView) view
				.findViewById(R.id.myreport_dataview_hr2_week);

		mWeek_HrDataView.setData(data2);

		mWeek_HrDataView = (Week_HrDataView) view
				.findViewById(R.id.myreport_dataview_hr3_week);

		mWeek_HrDataView.setData(data3);

	}
	
	private void getData() {
		
		String hr_data="";
		
	    if ("php".equals("php")) {
			
	    	try{
		    	// Both the request and the parse run on this thread; only the redraw is moved back
		    	// to the view.
		    	Thread thread=new Thread(new Runnable(){

					@Override
					public void run() {
						
						String userId =  PrefUtils.getString(getActivity(), "User_Info_UserId", "");
						TimeZone tz = TimeZone.getDefault();
						long timeZoneOffset = tz.getRawOffset();
						long timeZoneDstOffset = tz.getDSTSavings();

						//post请求
						Map<String, String>  dataMap= NetWorkAccessTools.getParameterMap(new String[] { "userId", "page" }, userId, "1");
						// Raw offset and DST saving from the default TimeZone, in milliseconds,
						// sent as headers so the weekly data matches local time.
						Map<String, String> headersMap = NetWorkAccessTools.getParameterMap(new String[] { "time-zone","time-dst" },String.valueOf(timeZoneOffset),String.valueOf(timeZoneDstOffset));
					    
						String responseBody = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), dataMap , headersMap);
						parseJsonData(responseBody);
						// Views can only be redrawn from the UI thread, so the invalidation is
						// posted through the root view.
						view.post(new Runnable() {
							@Override
							public void run() {
								view.findViewById(R.id.myreport_dataview_hr1_week).invalidate();
								view.findViewById(R.id.myreport_dataview_hr2_week).invalidate();
								view.findViewById(R.id.myreport_dataview_hr3_week).invalidate();
							}
						});
					    
					}
		    		
		    	});
		    	
                  thread.start();
                  
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
		    
		}else {
			
			hr_data = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "1", "getWeekHrMyreport.do");
            Log.e("info", "data---->"+ hr_data);
			parseJsonData(hr_data);
		}

	}

	/**
	 * Expects info to hold three arrays in chart order. Each entry's date is mapped to a weekday
	 * slot. An entry whose date cannot be parsed is skipped by the inner catch, while a JSON error
	 * ends the whole parse.
	 */
	private void parseJsonData(String hr_data) {
		try {

			JSONObject object = new JSONObject(hr_data);
			JSONArray data = object.getJSONArray("info");
			JSONArray array1 = data.getJSONArray(0);
			JSONArray array2 = data.getJSONArray(1);
			JSONArray array3 = data.getJSONArray(2);

			for (int i = 0; i < array1.length(); i++) {

				double avgHr = array1.getJSONObject(i).getDouble("avgHr");

				String date = array1.getJSONObject(i).getString("date");

				try {
					int day = dayForWeek(date);
					data1[day] = (float) (avgHr);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			for (int i = 0; i < array2.length(); i++) {

				double avgHr = array2.getJSONObject(i).getDouble("avgHr");

				String date = array2.getJSONObject(i).getString("date");

				try {
					int day = dayForWeek(date);

					data2[day] = (float) (avgHr);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			for (int i = 0; i < array3.length(); i++) {

				double avgHr = array3.getJSONObject(i).getDouble("avgHr");

				String date = array3.getJSONObject(i).getString("date");

				try {
					int day = dayForWeek(date);

					data3[day] = (float) (avgHr);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 gives 0–6, e.g.
	 * Wednesday 4 becomes slot 3, and the Sunday branch gives the same 0. The string is parsed
	 * with the default time zone and locale. A string that does not fit the pattern throws to the
	 * caller. Slot 7 is never produced here.
	 */
	public static int dayForWeek(String date) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(date));
		int dayForWeek = 0;
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			dayForWeek = 0;
		} else {
			dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		}
		return dayForWeek;
	}
}
