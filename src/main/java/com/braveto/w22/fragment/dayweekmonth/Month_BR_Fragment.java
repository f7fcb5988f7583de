/*
 * Shows one month of breath readings. onCreateView binds the views, then loadData renders any JSON
 * cached under MyReport_BR_CACHE_MONTH and requests fresh data; while the fragment is attached,
 * each successful answer is cached and rendered again. showData turns statusCode, summaryObj and
 * info into the per-day array and the summary fields, then pushes the array to the chart and fills
 * the date, latest value, min and max texts. getData, getDataFromNet2Show, upDateUi and paresJson
 * form a second path: it fetches on a plain thread, hands the result back through a handler
 * message, and reads a different JSON shape whose min and max it works out itself. Both paths
 * share the data array and the summary fields.
 */
package com.braveto.w22.fragment.dayweekmonth;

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
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PHPHttpTaskWithHeader;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.BrMonthView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class Month_BR_Fragment extends Fragment {

	private BrMonthView BrMonthView;
	/**
	 * One slot per day of the month: day d goes into index d-1, so day 31 lands in index 30. showData
	 * clears all slots before filling the days present in a response; paresJson only overwrites the
	 * days present.
	 */
	private float[] data = new float[31];
	private View view;
	private String brMonthJson;
	private TextView tv_date, tv_updata, tv_min, tv_max;
	/**
	 * Stays empty until a response supplies a date; the display step takes its first 16 characters
	 * after changing index 10.
	 */
	private String upMeasuredate = "";
	/**
	 * -1 means no latest value yet, and the display step leaves tv_updata untouched while it
	 * holds.
	 */
	private double upBrData = -1;
	private MyHandler handler;
	/**
	 * max 0 and min 50 mean nothing is known yet: the display steps print "--" while a field still
	 * holds that value, and paresJson resets both to these before scanning.
	 */
	private int max=0; 
    private int min=50;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_br_month2, container, false);
		// initView must run before loadData, because showData writes to the chart and text views
		// at once with the cached JSON.
		initView(view);
		loadData();
		return view;
	}

	private void initView(View view) {
		BrMonthView = (BrMonthView) view.findViewById(R.id.BrMonthView);
		tv_date = (TextView) view.findViewById(R.id.tv_month_br_itemtitledate);
		tv_updata=(TextView) view.findViewById(R.id.tv_updata);
		tv_min=(TextView) view.findViewById(R.id.br_report_MIN_value);
		tv_max=(TextView) view.findViewById(R.id.br_report_MAX_value);
	}
	private void loadData() {

		// With no cache the default "" skips parsing, but the display part of showData still runs
		// because "" is not null: the chart gets the current array, and min and max show "--".
		brMonthJson=PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_MONTH", "");
		showData(brMonthJson);
		if ("php".equals("php")){
			String url = HttpUrlRequest.getInstance().getUriRead("7yF4Kty5N1fx9Rt90r0tHkcpkfvsXJUcZ3e9k8+X6Xo=");
			HttpTask httpTaskPut = new PHPHttpTaskWithHeader(getActivity(), url, new HttpTask.IHTTP() {
				@Override
				public void onResults(HttpServerResponse response) {
					if (response.hasError())
						return;
					// Once the fragment is detached, getActivity() returns null, and the
					// preference write and showData's views need it, so late answers are dropped.
					if (!isAdded()) {
						return;
					}
					brMonthJson = response.response();
					// Saved before drawing so the next onCreateView starts from this answer.
					PrefUtils2MyReport.setString(getActivity(),
							"MyReport_BR_CACHE_MONTH", brMonthJson);
					showData(brMonthJson);
				}
				@Override
				public void onPreExecute() {
				}
			});
			httpTaskPut.add(HttpUrlRequest.getInstance().getMapWeeklyPhp());
			httpTaskPut.exec();
		} else {
			String url = HttpUrlRequest.getInstance().getUriRead("findBreathStatisticsByGroupType.action");
			HttpTask httpTaskPut = new HttpTask(url, new HttpTask.IHTTP() {
				@Override
				public void onResults(HttpServerResponse response) {
					if (response.hasError())
						return;
					if (!isAdded()) {
						return;
					}
					brMonthJson = response.response();
					PrefUtils2MyReport.setString(getActivity(),
							"MyReport_BR_CACHE_MONTH", brMonthJson);
					showData(brMonthJson);
				}
				@Override
				public void onPreExecute() {
				}
			});
			httpTaskPut.add(HttpUrlRequest.getInstance().getMapMonthly());
			httpTaskPut.exec();
		}
	}
	private void showData(String json){
		if (!TextUtils.isEmpty(json)) {
			// Any exception in here is swallowed: fields set before the failure keep their new
			// values, the rest keep the previous answer's, and the display part below still runs.
			try {
				JSONObject jsonObj = JSONHelper.json(json);
				int statusCode = JSONHelper.getInt(jsonObj, "statusCode", -1);
				// A missing statusCode (default -1) or a 2 parses nothing, so the display below
				// repeats the previous values.
				if (statusCode == -1 || statusCode == 2) {
				} else {
					//获取近一月摘要
					JSONObject summaryObj = JSONHelper.json(json,"summaryObj");
					double avgBreath = JSONHelper.getDouble(summaryObj, "avgBreath");
					upBrData = avgBreath;
					long measureTimestamp = JSONHelper.getLong(summaryObj, "measureTimestamp", -1L);
					upMeasuredate = DateUtils.date(measureTimestamp);

					max = JSONHelper.getInt(summaryObj, "maxBreath");
					min = JSONHelper.getInt(summaryObj,"minBreath");

					JSONArray array = jsonObj.getJSONArray("info");
					Arrays.fill(data, 0f);
					for (int i = 0; i < array.length(); i++) {
						JSONObject subObj = array.getJSONObject(i);
						long subMeasureTimestamp = JSONHelper.getLong(subObj, "measureTimestamp", -1L);
						String date = DateUtils.date(subMeasureTimestamp);
						double breathAvg = JSONHelper.getDouble(subObj, "avgBreath");
						if (!TextUtils.isEmpty(date)) {
							// Characters 8-9 of the formatted date are read as the day of the
							// month, so "07" puts the value in slot 6.
							int i1 = Integer.parseInt(date.substring(8, 10));
							data[i1 - 1] = (float) breathAvg;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		if (json != null) {
			BrMonthView.addValue(data);
			if (upMeasuredate==null||upMeasuredate.equals("")||upMeasuredate.equals("null")) {

			} else {
				// Index 10 is swapped for a space and the first 16 characters are kept, so text
				// laid out as yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd HH:mm; shorter text makes
				// substring throw, and this line is outside the try.
				StringBuffer sb = new StringBuffer(upMeasuredate);
				sb.replace(10, 11, " ");
				tv_date.setText("" + sb.substring(0, 16));
			}
			if (upBrData!=-1) {
				// The cast drops the fraction, so 17.8 is shown as 17.
				tv_updata.setText("" + (int)upBrData);
			}
			if (min==50) {
				tv_min.setText("--");
			}else {
				tv_min.setText(""+min);
			}

			if (max==0) {
				tv_max.setText("--");
			}else if (max!=0) {
				tv_max.setText(""+max);

			}

		}
	}
	
	/**
	 * The handler is created before the thread starts because getDataFromNet2Show posts to it; the
	 * cached JSON is drawn first only when it is non-empty.
	 */
	private void getData() {
		handler = new MyHandler(getActivity()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					upDateUi();
					break;

				default:
					break;
				}
			}
		};
		brMonthJson=PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_MONTH", "");
		if (!"".equals(brMonthJson)) {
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
	 * Runs on the worker thread and blocks on the request. A null result posts nothing and leaves
	 * the cache as it was; otherwise message 1001 makes the handler call upDateUi, and the new
	 * JSON is cached after that message is sent.
	 */
	private void getDataFromNet2Show() {
		brMonthJson = HttpUrlRequest.getInstance()
				.getEcgWeekData(getActivity(), "",
						"0","getMonthBreath.do");
		Log.d("brMonthJson",""+brMonthJson);
		if (brMonthJson != null) {
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_MONTH", brMonthJson);
		}
	}

	private void upDateUi() {
		if (brMonthJson != null) {
			paresJson(brMonthJson);
			BrMonthView.addValue(data);
			if (upMeasuredate==null||upMeasuredate.equals("")||upMeasuredate.equals("null")) {
				
			} else {
				StringBuffer sb = new StringBuffer(upMeasuredate);
				sb.replace(10, 11, " ");
				tv_date.setText("" + sb.substring(0, 16));
			}
			if (upBrData!=-1) {
				tv_updata.setText("" + (int)upBrData);
			}
			if (min==50) {
				tv_min.setText("--");
			}else {
				tv_min.setText(""+min);
			}
			
			if (max==0) {
				tv_max.setText("--");
			}else if (max!=0) {
				tv_max.setText(""+max);
				
			}
		}

	}

	/**
	 * Expects breath, measuredate and info, where each info item has date, avgBr, minBr and maxBr;
	 * a missing key throws into the catch, and only the fields set before it have changed.
	 */
	private void paresJson(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			upBrData = jsonObj.getDouble("breath");
			upMeasuredate = jsonObj.getString("measuredate");
			JSONArray array = jsonObj.getJSONArray("info");
			max = 0;
			min = 50;
			for (int i = 0; i < array.length(); i++) {
				JSONObject subObj = array.getJSONObject(i);
				String date = subObj.getString("date");
				double avgBr = subObj.getDouble("avgBr");
				double minBr = subObj.getDouble("minBr");
				double maxBr = subObj.getDouble("maxBr");
				int i1=Integer.parseInt(date.substring(8, 10));
				data[i1 - 1] = (float) avgBr;
				// Zero or negative minima are skipped, and values are truncated after the
				// comparison: minBr 12.7, 0 and 15 give min 12, and maxBr 20 and 23.9 give max 23.
				if (minBr<min&&minBr>0) {
					min=(int)minBr;
				}
				if (maxBr>max) {
					max=(int)maxBr;
				}
			
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
