/*
 * Shows one day of step data: hourly step counts go to a 24-slot bar view, with total steps,
 * calories, and distance in kilometres or metres plus miles or feet. A cached reply is drawn
 * first. Then a request runs on a worker thread, and its reply is parsed and drawn on the UI
 * thread through showData. showData fills the shared fields test, stepTot, distance, calorie and
 * upDate before writing them to the views. loadSelectedData repeats this for a chosen date given
 * in milliseconds. getData, getDataFromNet2Show, upDateUi and paresJson form a second path that
 * goes through a message handler and reads a different reply layout.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.StepDataView;
import com.braveto.w22.view.StepDayView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//步数的每天的详情
public class Day_Step_Fragment extends Fragment {
	/**
	 * Step counts per hour of day, index 0 to 23. Each parse replaces it with a fresh zeroed
	 * array, so hours missing from the reply show as zero.
	 */
	private float[] test = new float[24];
	private MyHandler handler;
	/**
	 * Distance from the reply. The display code shows it raw below 1000 and divides it by 1000 for
	 * the kilometre figure.
	 */
	private double distance;
	/**
	 * Steps shown as the day total: showData keeps the largest hourly value, while paresJson adds
	 * the hourly values up.
	 */
	private int stepTot;
	private String stepDayJson;
	private String stepTotal;
	private String measuredate;
	private int calorie;
	private View view;
	private StepDataView mStepDataView;
	private TextView tv_step_total;
	private TextView tv_step_distance;
	private TextView tv_step_caluli;
	private StepDayView StepDayView;
	private TextView tv_step_day_date;
	/**
	 * Title date text. It stays null until a reply with statusCode 1 or a parsed measuredate
	 * arrives, and the views are only written once it is set.
	 */
	private String upDate;
	private TextView tv_distance_text;
	private TextView tv_distance_text_mile;
	private TextView tv_distance_text_mile1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_steps_day2, container, false);

		// Views must be looked up before loadData, which draws the cached reply straight away.
		initView(view);
		loadData();
		Log.d("***userIds111", "list userid give me :" + PrefUtils.getString(getActivity(), "User_Info_UserId", ""));
		return view;
	}

	private void initView(View view) {
		mStepDataView = (StepDataView) view.findViewById(R.id.dataview_steps_myreport_day);
		StepDayView = (StepDayView) view.findViewById(R.id.StepDayView);
		tv_step_total = (TextView) view.findViewById(R.id.tv_myreport_day_stepstotal);
		tv_step_distance = (TextView) view.findViewById(R.id.tv_myreport_day_steps_distance);

		tv_step_caluli = (TextView) view.findViewById(R.id.tv_myreport_steps_kll_day);
		tv_step_day_date = (TextView) view.findViewById(R.id.tv_step_day_title_date);
		tv_distance_text = (TextView) view.findViewById(R.id.tv_child_rangedata_text);
		tv_distance_text_mile = (TextView) view.findViewById(R.id.tv_myreport_day_steps_distance_mile_data);
		tv_distance_text_mile1 = (TextView) view.findViewById(R.id.tv_myreport_day_steps_distance_mile);

	}

	private void loadData() {
		// The cached reply is drawn first, so the screen has data before the request returns. An
		// empty cache leaves the views untouched while upDate is still null.
		stepDayJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_STEP_CACHE_DAY", "");
		showData(stepDayJson);
		if ("php".equals("php")) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					// The raw UTC offset and the daylight saving amount, both in milliseconds, are
					// sent in the time-zone and time-dst headers.
					TimeZone tz = TimeZone.getDefault();
					long timeZone = tz.getRawOffset();
					long timeDst = tz.getDSTSavings();

					Map<String, String> parameterMap;
					parameterMap = HttpUrlRequest.getInstance().getMapDailyPhp();
					Map<String, String> header = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"}, String.valueOf(timeZone), String.valueOf(timeDst));
					// This is a blocking network call, which is why it runs on its own thread. The
					// local name hides the field, so the field keeps the cached string.
					final String stepDayJson = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), parameterMap, header);
					// getActivity() returns null once the fragment is detached; the reply is then
					// dropped instead of touching views that are gone.
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					// Views may only be changed on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showData(stepDayJson);
						}
					});

				}
			}).start();
		} else {
			HttpTask http = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findStepStatisticsByGroupType.action"), new HttpTask.IHTTP() {
				@Override
				public void onPreExecute() {
				}

				@Override

				public void onResults(HttpServerResponse response) {
					if (response.hasError()) {
						return;
					}
					if (!isAdded()) {
						//如果当前Fragment没有被Activity添加
						return;
					}
					// Only this branch writes the reply back to the cache.
					stepDayJson = response.response();
					PrefUtils2MyReport.setString(getActivity(), "MyReport_STEP_CACHE_DAY", stepDayJson);
					showData(stepDayJson);
				}
			});
			http.add(HttpUrlRequest.getInstance().getMapDaily());
			http.exec();
		}
	}

	private void showData(String json) {
		showData(json, 0);
	}

	/**
	 * day is the selected date in milliseconds, or 0 for today. It only sets the title date; the
	 * step data comes from json.
	 */
	private void showData(String json, long day) {
		Log.e("ioo", json);
		// An empty string skips parsing but still redraws the fields from the previous parse
		// further down.
		if (!TextUtils.isEmpty(json)) {
			test = new float[24];
			boolean jsonError = false;
			try {
				List<Integer> MyReport_step = new ArrayList<>();
				JSONObject jo = JSONHelper.json(json);
				int statusCode=JSONHelper.getInt(jo,"statusCode",-1);
				// Any other statusCode leaves all fields as they were, so the last shown day is
				// drawn again.
				if(statusCode== 1){
					JSONObject totaljo = JSONHelper.json(json, "summaryObj");
					distance = JSONHelper.getDouble(totaljo, "distance");
					stepTotal = JSONHelper.getString(totaljo, "step");
					// DateUtils.date is given seconds here, hence the division by 1000.
					if (day != 0) {
						upDate = DateUtils.date(day / 1000);
					} else {
						upDate = DateUtils.date(System.currentTimeMillis() / 1000);
					}
					stepTot = 0;
					JSONArray array = jo.getJSONArray("info");
					// An empty info list zeroes the chart and the totals after the try block.
					if (array.length() == 0) {
						jsonError = true;
					}
					for (int index = 0; index < array.length(); index++) {
						// 获取每条数据的json对象
						JSONObject stepInfo = array.getJSONObject(index);
						Log.d("json", "showData: " + stepInfo);
						String stepCount = JSONHelper.getString(stepInfo, "measureData");
						// measureTimestamp is passed unchanged to DateUtils.date, so it is read as
						// seconds.
						measuredate = DateUtils.date(JSONHelper.getLong(stepInfo, "measureTimestamp"));

						int measureData = Integer.parseInt(stepCount);
						MyReport_step.add(measureData);
						if (MyReport_step != null) {
							// The total shown is the largest hourly value, not the sum: hours of
							// 300, 1200 and 800 give 1200.
							stepTot = Math.max(stepTot, measureData);
						}

						// Characters 11 and 12 of the formatted date are taken as the two-digit
						// hour and used as the index into test. A shorter string or an hour
						// outside 0 to 23 throws and leaves the loop through the catch, keeping
						// the hours already written.
						String hour = measuredate.substring(11, 13);

						measuredate = measuredate.substring(0, 10);

						int time = Integer.parseInt(hour);


						test[time] = measureData;
					}

					double R = 4.5;// 基础代谢(每斤每小时) 千卡/斤/时
					double W = 1.75;// 一般强度的活动量
					double E = R * W;// 日活动（每斤每日）千卡/斤/天
					double D = E / 4;// 日活动(每斤每小时)千卡/斤/时
					double S = 2;// 每日活动时间，2个小时
					// D / S = 7.875 / 4 / 2 = 0.984375, so 3600 steps give 3600 × 0.984375 × 75 /
					// 1800 = 147.65, which the cast cuts to 147.
					calorie = (int) (stepTot * (D / S) * 75 / 1800);// 卡
				}

			} catch (Exception e) {
				// 解析失败时不清零
			}
			if (jsonError) {
				test = new float[24];
				distance = 0;
				stepTot = 0;
				calorie = 0;
			}
		}
		if (json != null) {
			Log.d("stepDayJson", "" + stepDayJson);
			if (upDate != null) {
				Log.d("stepDate", "showData: " + upDate);
				// upDate must have at least 16 characters; the first 16 are shown.
				tv_step_day_date.setText("" + upDate.substring(0, 16));
				StepDayView.addValue(test);

				tv_step_total.setText(stepTot + " ");
				tv_step_caluli.setText(calorie + " ");

				// Miles are derived from kilometres at 0.621 miles per km.
				double miles = (distance / 1000) * 0.621;
				// Under 1000 the raw distance and the feet are shown: 800 gives 0.4968 miles, and
				// 5280 × 0.4968 = 2623 feet. A distance of 0 or less writes neither field, so both
				// keep their earlier text.
				if (distance > 0 && distance < 1000) {
					tv_step_distance.setText(distance + " ");
					int mileInt = (int) (5280 * miles);
					String mileStr = mileInt + "";
					tv_distance_text_mile.setText(mileStr + "");
				} else if (distance >= 1000) {
					// From 1000 up, the labels switch to km and miles with one decimal: 2500 gives
					// 2.5 km, and 2.5 × 0.621 = 1.5525 is shown as 1.6.
					DecimalFormat df = new DecimalFormat("0.0");//格式化小数
					String distanceStr = df.format((double) distance / 1000);//返回的是String类型的
					tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_kmtext) + "");
					tv_step_distance.setText(distanceStr + "");
					DecimalFormat df1 = new DecimalFormat("0.0");//格式化小数
					String miles1 = df1.format((double) miles);//返回的是String类型的
					tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_miles) + "");
					tv_distance_text_mile.setText("" + miles1);
				}
			}
		}
	}


	/**
	 * 处理数据
	 */
	private void getData() {
		// The handler must exist before the worker thread starts, because getDataFromNet2Show
		// sends message 1001 to it; that message runs upDateUi.
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1001:
						upDateUi();
						break;
				}
			}
		};
		stepDayJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_STEP_CACHE_DAY", "");
		// Cached data is drawn at once when present.
		if (!"".equals(stepDayJson)) {
			upDateUi();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		}).start();
	}

	/**
	 * 从网络中加载数据
	 */
	private void getDataFromNet2Show() {
		if ("php".equals("php")) {
			TimeZone tz = TimeZone.getDefault();
			long timeZone = tz.getRawOffset();
			long timeDst = tz.getDSTSavings();

			String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
			// This path sends only the stored userId as the request body.
			Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[]{"userId"}, userId);
			Map<String, String> header = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"}, String.valueOf(timeZone), String.valueOf(timeDst));
			stepDayJson = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), parameterMap, header);
		} else {
			stepDayJson = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "0", "getDayStepMyreport.do");
		}
		// upDateUi reads the field stepDayJson, which is assigned just above, so the message goes
		// out only after the reply is stored.
		handler.sendEmptyMessage(1001);
		PrefUtils2MyReport.setString(getActivity(), "MyReport_STEP_CACHE_DAY", stepDayJson);
	}

	/**
	 * 更新UI
	 */
	private void upDateUi() {

		// Drawing is skipped when the fragment is no longer attached.
		if (getActivity() != null && getActivity() != null) {
			if (stepDayJson != null) {
				Log.d("stepDayJson", "" + stepDayJson);
				// paresJson fills the same fields showData uses, and the same display steps
				// follow.
				paresJson(stepDayJson);
				if (upDate != null) {
					tv_step_day_date.setText("" + upDate.substring(0, 16));

					StepDayView.addValue(test);

					tv_step_total.setText(stepTot + " ");
					tv_step_caluli.setText(calorie + " ");

					double miles = (distance / 1000) * 0.621;
					if (distance > 0 && distance < 1000) {
						tv_step_distance.setText(distance + " ");

						int mileInt = (int) (5280 * miles);
						String mileStr = mileInt + "";
						tv_distance_text_mile.setText(mileStr + "");
					} else if (distance >= 1000) {
						/*美制单位转换：Distance (miles) = distance (km) * 0.621 */
						DecimalFormat df = new DecimalFormat("0.0");//格式化小数
						String distanceStr = df.format((double) distance / 1000);//返回的是String类型的
						tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_kmtext) + "");
						tv_step_distance.setText(distanceStr + "");
						DecimalFormat df1 = new DecimalFormat("0.0");//格式化小数
						String miles1 = df1.format((double) miles);//返回的是String类型的
						tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_miles) + "");
						tv_distance_text_mile.setText("" + miles1);
					}
				}
			}
		}
	}


	/**
	 * Parses the layout with top-level distance, stepsInTotal and measuredate keys and a
	 * measuredate string in each info entry. Unlike showData, the hourly values are summed into
	 * stepTot: 300, 1200 and 800 give 2300.
	 */
	private void paresJson(String json) {
		test = new float[24];
		boolean jsonError = false;
		try {
			JSONObject jo = new JSONObject(json);
			distance = jo.getDouble("distance");
			stepTotal = jo.getString("stepsInTotal");
			upDate = jo.getString("measuredate");
			stepTot = 0;
			JSONArray array = jo.getJSONArray("info");
			jsonError = array.length() == 0;

			for (int index = 0; index < array.length(); index++) {
				// 获取每条数据的json对象
				JSONObject stepInfo = array.getJSONObject(index);
				String stepCount = stepInfo.getString("measureData");
				measuredate = stepInfo.getString("measuredate");

				float measureData = Float.parseFloat(stepCount);
				// The float is added to an int, so the fraction is dropped at each step.
				stepTot += measureData;
				String hour = measuredate.substring(11, 13);

				measuredate = measuredate.substring(0, 10);

				int time = Integer.parseInt(hour);
				test[time] = measureData;
			}

			double R = 4.5;// 基础代谢(每斤每小时) 千卡/斤/时
			double W = 1.75;// 一般强度的活动量
			double E = R * W;// 日活动（每斤每日）千卡/斤/天
			double D = E / 4;// 日活动(每斤每小时)千卡/斤/时
			double S = 2;// 每日活动时间，2个小时
			calorie = (int) (stepTot * (D / S) * 75 / 1800);// 卡
		} catch (JSONException e) {
			// A missing key or a bad entry leaves whatever was assigned before the failure,
			// including the freshly zeroed test array.
			e.printStackTrace();
		}
		if (jsonError) {
			test = new float[24];
			distance = 0;
			stepTot = 0;
			calorie = 0;
		}
	}




	/**
	 * Public entry for showing a chosen date, given in milliseconds. It redraws the cache, then
	 * fetches that date and passes it on, so the title shows it instead of today.
	 */
	public void loadSelectedData(final long date) {

		stepDayJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_STEP_CACHE_DAY", "");
		showData(stepDayJson);
		if ("php".equals("php")) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					TimeZone tz = TimeZone.getDefault();
					long timeZone = tz.getRawOffset();
					long timeDst = tz.getDSTSavings();
					Map<String, String> parameterMap;
					// Same request as loadData, with the date added through getMapDailyPhp(date).
					parameterMap = HttpUrlRequest.getInstance().getMapDailyPhp(date);
					Map<String, String> header = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"}, String.valueOf(timeZone), String.valueOf(timeDst));
					final String stepDayJson = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), parameterMap, header);
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showData(stepDayJson, date);
						}
					});

				}
			}).start();
		} else {
			HttpTask http = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findStepStatisticsByGroupType.action"), new HttpTask.IHTTP() {
				@Override
				public void onPreExecute() {

				}

				@Override
				public void onResults(HttpServerResponse response) {
					if (response.hasError()) {
						return;
					}
					if (!isAdded()) {
						//如果当前Fragment没有被Activity添加
						return;
					}
					stepDayJson = response.response();
					Log.v("report_data", stepDayJson);
					PrefUtils2MyReport.setString(getActivity(), "MyReport_STEP_CACHE_DAY", stepDayJson);
					showData(stepDayJson, date);
				}
			});
			http.add(HttpUrlRequest.getInstance().getMapDaily(date));
			http.exec();
		}
	}

}
