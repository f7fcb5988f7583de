/*
 * Shows one month of blood pressure. loadData renders the JSON cached under MyReport_BP_Month,
 * then requests findBpStatisticsByGroupType.action with the monthly parameters; while the fragment
 * is attached, each successful answer is cached and rendered again. showData, for statusCode 1,
 * rebuilds two per-day arrays from the "/"-separated measureData values and reads four summary
 * extremes. The chart then gets both arrays, while the date, the four texts and BPSquare are
 * filled only when all four extremes are usable. getData and its helpers form a second path: it
 * fetches on a plain thread, returns through a handler message, reads a different JSON shape in
 * paresJson, and draws BPSquare animated for network data and static for cached data.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.braveto.w22.view.BPSquare;
import com.braveto.w22.view.BpMonthView;

import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Month_Bp_Fragment extends Fragment   {

	private BpMonthView BpMonthView;
	/**
	 * Per-day values, with day d at index d-1: dataUp takes the part of measureData before "/",
	 * and dataDwon the part after it. showData swaps in fresh arrays, but paresJson writes into
	 * the existing ones, so days missing from its JSON keep older values.
	 */
	private float[] dataUp = new float[31];
	private float[] dataDwon = new float[31];
	private View view;
	private MyHandler handler;
	private String week_bp_json;
	/**
	 * Loop scratch holding the last info item read; nothing reads these after parsing.
	 */
	private String date;
	private String measureDataStr;
	private BPSquare BPSquare;
	private TextView tv_title_date, tv_up_big_min, tv_up_little_min,
			tv_up_big_max, tv_up_little_max;

	private String upDate;
	/**
	 * The four extremes start as "" and are set to null together when any of them reads "null".
	 * The display needs all four to be non-null, non-empty and not "0", so a single unusable value
	 * hides them all.
	 */
	private String upDataStrMaxSys = "";
	private String upDataStrMaxDia = "";
	private String upDataStrMinSys = "";
	private String upDataStrMinDia = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_myreport_bp_month2, container, false);
		initView(view);
		loadData();
		return view;
	}

	private void initView(View view) {
		tv_title_date = (TextView) view.findViewById(R.id.tv_bp_month_titledate);
		tv_up_big_min = (TextView) view.findViewById(R.id.bp_up_big_tv_min_month);
		tv_up_little_min = (TextView) view.findViewById(R.id.bp_up_little_tv_min_month);
		tv_up_big_max = (TextView) view.findViewById(R.id.bp_up_big_tv_max_month);
		tv_up_little_max = (TextView) view.findViewById(R.id.bp_up_little_tv_max_month);
		BpMonthView = (BpMonthView) view.findViewById(R.id.BpMonthView);
		BPSquare = (BPSquare) view.findViewById(R.id.BPSquare);
	}
	private void loadData() {
		// With no cache the default "" skips parsing; the chart still gets the current arrays, and
		// the summary block is skipped because the extremes start as "".
		week_bp_json=PrefUtils2MyReport.getString(getActivity(), "MyReport_BP_Month", "");
		showData(week_bp_json);
		String url = HttpUrlRequest.getInstance().getUriRead("findBpStatisticsByGroupType.action");
		HttpTask httpTaskPut = new HttpTask(url, new HttpTask.IHTTP() {
			@Override
			public void onResults(HttpServerResponse response) {
				if (response.hasError())
					return;
				// Once the fragment is detached, getActivity() is null, and the preference write
				// needs it, so late answers are dropped.
				if (!isAdded()) {
					return;
				}
				week_bp_json = response.response();
				PrefUtils2MyReport.setString(getActivity(), "MyReport_BP_Month", week_bp_json);
				showData(week_bp_json);
			}
			@Override
			public void onPreExecute() {
			}
		});
		httpTaskPut.add(HttpUrlRequest.getInstance().getMapMonthly());
		httpTaskPut.exec();
	}
	private void showData(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObj = JSONHelper.json(json);
				int statusCode = JSONHelper.getInt(jsonObj, "statusCode", -1);
				// Any other statusCode, or none (-1), parses nothing, and the display below
				// redraws the previous values.
				if (statusCode == 1) {
					JSONObject summaryObj = JSONHelper.json(json, "summaryObj");
					long measureTimestamp = JSONHelper.getLong(summaryObj, "measureTimestamp", -1L);
					upDate = DateUtils.date(measureTimestamp);
					JSONArray array = jsonObj.getJSONArray("info");
					// each answer fills the month afresh, so days it lacks don't keep the cached or an earlier answer's values
					dataUp = new float[31];
					dataDwon = new float[31];
					for (int i = 0; i < array.length(); i++) {
						JSONObject subObj = array.getJSONObject(i);
						measureDataStr = JSONHelper.getString(subObj, "measureData");
						long subMeasureTimestamp = JSONHelper.getLong(subObj, "measureTimestamp", -1L);
						date = DateUtils.date(subMeasureTimestamp);
						String[] split = measureDataStr.split("/");
						// Characters 8-9 give the day, so "31" becomes index 30. An item without
						// "/" makes split[1] throw into the catch after the arrays were already
						// replaced, so later days stay 0 and the extremes are not read.
						int i1 = Integer.parseInt(date.substring(8, 10)) - 1;
						dataUp[i1] = Float.parseFloat(split[0]);
						dataDwon[i1] = Float.parseFloat(split[1]);
					}
					upDataStrMaxSys = JSONHelper.getString(summaryObj, "maxHighbp");
					upDataStrMaxDia = JSONHelper.getString(summaryObj, "maxLowbp");
					upDataStrMinSys = JSONHelper.getString(summaryObj, "minHighbp");
					upDataStrMinDia = JSONHelper.getString(summaryObj, "minLowbp");
					if (upDataStrMaxSys.equals("null")
							|| upDataStrMaxDia.equals("null")
							|| upDataStrMinSys.equals("null")
							|| upDataStrMinDia.equals("null")) {
						upDataStrMaxSys = null;
						upDataStrMaxDia = null;
						upDataStrMinSys = null;
						upDataStrMinDia = null;
					}
				}
			} catch (Exception e) {
			}
		}
		if (json!=null) {
			// addValue takes the array from after the "/" first.
			BpMonthView.addValue(dataDwon, dataUp);
			if (upDataStrMaxSys != null && upDataStrMaxDia != null
					&& upDataStrMinSys != null && upDataStrMinDia != null
					&& !"".equals(upDataStrMaxSys)
					&& !"".equals(upDataStrMaxDia)
					&& !"".equals(upDataStrMinSys)
					&& !"".equals(upDataStrMinDia)
					&& !"0".equals(upDataStrMaxSys)
					&& !"0".equals(upDataStrMaxDia)
					&& !"0".equals(upDataStrMinSys)
					&& !"0".equals(upDataStrMinDia)) {
				// Index 10 becomes a space and 16 characters are kept, so yyyy-MM-ddTHH:mm:ss
				// becomes yyyy-MM-dd HH:mm; shorter text throws here, outside any try.
				if (upDate != null) {
					StringBuffer sb = new StringBuffer(upDate);
					sb.replace(10, 11, " ");
					tv_title_date.setText("" + sb.substring(0, 16));
				}
				tv_up_big_min.setText(upDataStrMinSys);
				tv_up_little_min.setText(upDataStrMinDia);
				tv_up_big_max.setText(upDataStrMaxSys);
				tv_up_little_max.setText(upDataStrMaxDia);
				// Argument order is max low, max high, min low, min high; each extreme must be
				// numeric text, since parseFloat throws otherwise and nothing catches it.
				BPSquare.addDataStatic(Float.parseFloat(upDataStrMaxDia),
						Float.parseFloat(upDataStrMaxSys),
						Float.parseFloat(upDataStrMinDia),
						Float.parseFloat(upDataStrMinSys));
			}
		}
	}
	/**
	 * The handler exists before the thread starts because getDataFromNet2Show posts to it. Cached
	 * JSON is drawn statically at once when present, and the network answer arrives as message
	 * 1001 and is drawn animated.
	 */
	private void getData() {
		handler = new MyHandler(getActivity()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					upDateUi(true);
					break;
				default:
					break;
				}
			}
		};
		week_bp_json=PrefUtils2MyReport.getString(getActivity(), "MyReport_BP_Month", "");
		if (!"".equals(week_bp_json)) {
			upDateUi(false);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		}).start();
	}
	private void getDataFromNet2Show() {
		if ("php".equals("php")){
			// The headers carry the default zone's raw offset and daylight-saving amount in
			// milliseconds: a UTC+1 zone that observes an hour of DST sends "3600000" for both.
			String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
			TimeZone tz = TimeZone.getDefault();
			long timeZone = tz.getRawOffset(); //时区
			long timeZoneDST = tz.getDSTSavings(); //夏令时与否
			Map<String, String> mapBody = NetWorkAccessTools.getParameterMap(new String[]{"userId", "page",},
					userId, "0");
			Map<String, String> mapHeader = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"},
					String.valueOf(timeZone), String.valueOf(timeZoneDST));
			// Runs on the worker thread and blocks; the body holds the stored userId and page "0".
			week_bp_json = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.
					getPHPUrlWithAction("UbYL1E5FeZEJGzLJ2+QTv4H2LmHo6oFd=="), mapBody, mapHeader);
		} else {
			week_bp_json = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "",
							"0", "findBpMonthMyreport.do");
		}
		// A null answer posts nothing and keeps the cache; otherwise the handler is notified
		// before the answer is cached.
		if (week_bp_json != null) {
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(getActivity(), "MyReport_BP_Month", week_bp_json);
		}
	}
	/**
	 * animon picks BPSquare's animated drawing instead of the static one; the chart and text steps
	 * match the display part of showData.
	 */
	private void upDateUi(boolean animon) {
		if (week_bp_json != null) {
			paresJson(week_bp_json);
			BpMonthView.addValue(dataDwon, dataUp);
			if (upDataStrMaxSys != null && upDataStrMaxDia != null
					&& upDataStrMinSys != null && upDataStrMinDia != null
					&& !"".equals(upDataStrMaxSys)
					&& !"".equals(upDataStrMaxDia)
					&& !"".equals(upDataStrMinSys)
					&& !"".equals(upDataStrMinDia)
					&& !"0".equals(upDataStrMaxSys)
					&& !"0".equals(upDataStrMaxDia)
					&& !"0".equals(upDataStrMinSys)
					&& !"0".equals(upDataStrMinDia)) {
				if (upDate != null) {
					StringBuffer sb = new StringBuffer(upDate);
					sb.replace(10, 11, " ");
					tv_title_date.setText("" + sb.substring(0, 16));
				}
				tv_up_big_min.setText(upDataStrMinSys);
				tv_up_little_min.setText(upDataStrMinDia);
				tv_up_big_max.setText(upDataStrMaxSys);
				tv_up_little_max.setText(upDataStrMaxDia);
				if (animon) {
					BPSquare.addDataAnimon(Float.parseFloat(upDataStrMaxDia),
							Float.parseFloat(upDataStrMaxSys),
							Float.parseFloat(upDataStrMinDia),
							Float.parseFloat(upDataStrMinSys));
				} else {
					BPSquare.addDataStatic(Float.parseFloat(upDataStrMaxDia),
							Float.parseFloat(upDataStrMaxSys),
							Float.parseFloat(upDataStrMinDia),
							Float.parseFloat(upDataStrMinSys));
				}

			}
		}
	}

	/**
	 * Reads measuredate, info items with date and measureData, and minMaxBp, whose keys spell Bp
	 * with a capital B, unlike the summaryObj keys in showData. A missing key throws into the
	 * catch, so upDate may change while the arrays or extremes do not.
	 */
	private void paresJson(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			upDate = jsonObj.getString("measuredate");
			JSONArray array = jsonObj.getJSONArray("info");
			for (int i = 0; i < array.length(); i++) {
				JSONObject subObj = array.getJSONObject(i);
				measureDataStr = subObj.getString("measureData");
				date = subObj.getString("date");
				String[] split = measureDataStr.split("/");
				int i1 = Integer.parseInt(date.substring(8, 10)) - 1;
				dataUp[i1] = Float.parseFloat(split[0]);
				dataDwon[i1] = Float.parseFloat(split[1]);
			}
			JSONObject jsonObject = jsonObj.getJSONObject("minMaxBp");
			upDataStrMaxSys = jsonObject.getString("maxHighBp");
			upDataStrMaxDia = jsonObject.getString("maxLowBp");
			upDataStrMinSys = jsonObject.getString("minHighBp");
			upDataStrMinDia = jsonObject.getString("minLowBp");
			if (upDataStrMaxSys.equals("null") || upDataStrMaxDia.equals("null")
					|| upDataStrMinSys.equals("null") || upDataStrMinDia.equals("null")) {
				upDataStrMaxSys = null;
				upDataStrMaxDia = null;
				upDataStrMinSys = null;
				upDataStrMinDia = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
