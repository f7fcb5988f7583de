/*
 * Shows the current month's ECG results: counts of normal and abnormal readings for each day, the
 * month totals and the date of the newest reading. On creation it first draws any JSON cached
 * under MyReport_Ecg_Month. A background thread then posts the month's range and time-zone offset,
 * caches the answer and sends message 1001, so the handler redraws on its own thread. The shared
 * ecgJson field carries each answer to updateUi, which reads statusCode first and skips drawing
 * when it is 2. parseJson fills two 31-slot arrays indexed by day of month minus one.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.view.ECGMonthView2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * ECG
 * */
public class Month_ECG_Fragment extends Fragment {

	private View view;
	private MyHandler handler;
	/**
	 * The statusCode of the last JSON read by paresStatus; it keeps its previous value when that
	 * read fails.
	 */
	private int status;
	private ECGMonthView2 ecgMonthView2;
	private Resources resources;

	/**
	 * Holds the latest answer, cached or fetched; the network thread writes it and updateUi reads
	 * it.
	 */
	private String ecgJson;

	/**
	 * Slot i holds the count for day i+1 of the month, so 31 slots cover any month.
	 */
	private int[] abnormalCount = new int[31];// 电疑异常
	private int[] normalCount = new int[31];// 电疑正常
	private TextView tv_ecg_month_normalcnt;// 电疑正常，次数
	private TextView tv_ecg_month_abnormalcnt;// 电疑异常，次数
	private TextView tv_title_date;// 标题日期

	/**
	 * Month totals, which parseJson rebuilds from zero on every parse.
	 */
	private int abnormalCountSum = 0;
	private int normalCountSum = 0;

	/**
	 * Formatted time of the newest reading; it stays null until a parse reaches it.
	 */
	private String date = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_ecg_month4,
				container, false);
		// Resources must be set before getData, because a cached answer is drawn at once and
		// updateUi reads its strings.
		this.resources = getActivity().getResources();
		initView(view);
		// The handler has to exist before the thread starts, so that sendEmptyMessage has a
		// target.
		intiHandler();
		getData();
		return view;
	}

	private void intiHandler() {
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:// 电疑数据
					updateUi();
					break;
				default:
					break;
				}
			}
		};
	}

	private void initView(View view) {
		ecgMonthView2 = (ECGMonthView2) view.findViewById(R.id.ECGMonthView2);
		this.tv_title_date = (TextView) view
				.findViewById(R.id.tv_ecg_month_titledate);
		tv_ecg_month_normalcnt = (TextView) view
				.findViewById(R.id.tv_ecg_month_normalcnt);
		tv_ecg_month_abnormalcnt = (TextView) view
				.findViewById(R.id.tv_ecg_month_abnormalcnt);
	}

	private void getData() {
		// An empty default means nothing has been cached yet, so the first draw is skipped.
		ecgJson = PrefUtils2MyReport.getString(getActivity(),
				"MyReport_Ecg_Month", "");
		if (!"".equals(ecgJson)) {
			updateUi();
		}

		// The request runs off the main thread, and its result comes back through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		}).start();
	}

	private void getDataFromNet2Show() {
		List<BasicNameValuePair> listReq = new ArrayList<BasicNameValuePair>();

		String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		long begintime = TimeUtils.String2Stamp_Thismonth();
		long endtime = TimeUtils.String2Stamp_Thismonth_end();
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset is the zone's standard offset in ms and getDSTSavings is the zone's
		// daylight amount. Their sum is sent as time_zone, e.g. 3600000 + 3600000 = 7200000 for a
		// zone one hour ahead that uses a one-hour DST.
		long deviation = tz.getRawOffset();
		long daylightoffset = tz.getDSTSavings();
		listReq.add(new BasicNameValuePair("groupType", "day"));
		
		listReq.add(new BasicNameValuePair("userId", userId));
		listReq.add(new BasicNameValuePair("begingTimestamp", String
				.valueOf(begintime)));
		listReq.add(new BasicNameValuePair("endTimestamp", String
				.valueOf(endtime)));
		listReq.add(new BasicNameValuePair("time_zone", String
				.valueOf(deviation + daylightoffset)));
		listReq.add(new BasicNameValuePair("time_dst", String
				.valueOf(daylightoffset)));
		
	    // The two literals are equal, so the parameters go through RestHelper to the PHP URL.
	    if("php".equals("php")){
	    	// Keys pair by position with the values passed after them.
	    	String[] keys = {"userId","begingTimestamp","endTimestamp","time_zone","time_dst","groupType"};
			Map<String, String> params = NetWorkAccessTools.getParameterMap(keys,
						userId, String.valueOf(begintime),
						String.valueOf(endtime), String.valueOf(deviation + daylightoffset),
						String.valueOf(daylightoffset),"day");
			String URL = HttpUtil.getPHPUrlWithAction("");
		    ecgJson = RestHelper.getInstance().postCall(getActivity(), URL, params);
	    }else{
	    	ecgJson = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(), listReq, "findEcgStatisticsByGroupType.action");
	    }

		// A null answer leaves both the screen and the cache as they were.
		if (ecgJson != null) {
			handler.sendEmptyMessage(1001);
			// 保存到本地
			PrefUtils2MyReport.setString(getActivity(),
					"MyReport_Ecg_Month", ecgJson);
		}
	}

	private void updateUi() {
		paresStatus(ecgJson);
		// An answer with statusCode 2 is not drawn, and the previous display stays.
		if (ecgJson != null && status != 2) {
			parseJson(ecgJson);

			if (null != date) {
				// Replaces character index 10 with a space and keeps the first 16 characters; the
				// text must be at least 16 long or substring throws.
				StringBuffer tmp = new StringBuffer(date);
				tmp.replace(10, 11, " ");
				tv_title_date.setText(tmp.substring(0, 16));
			}
			String tv_ecg_normal = resources
					.getString(R.string.text_myreport_normalecg);
			String tv_ecg_abnormal = resources
					.getString(R.string.text_myreport_abnormalecg);

			tv_ecg_month_normalcnt.setText(tv_ecg_normal + " ("
					+ normalCountSum + ")");
			tv_ecg_month_abnormalcnt.setText(tv_ecg_abnormal + " ("
					+ abnormalCountSum + ")");
			ecgMonthView2.addValue(abnormalCount, normalCount);
		}

	}

	/**
	 * 解析 json
	 * @param json
	 */
	private void parseJson(String json) {
		try {
			if(json != null && !"".equals(json)){
				JSONObject obj = new JSONObject(json);
				
				// 最近一次 测量的日期
				JSONObject objNew = obj.getJSONObject("newestEcg");
				// The timestamp is in seconds, so multiplying by 1000 gives the ms that TimeUtils
				// takes.
				date = TimeUtils.stamp2String(objNew.getLong("measuredateTimestamp") * 1000L);
				
				JSONArray array = obj.getJSONArray("info");
				// Resetting here means a second parse (the cache, then the network) starts fresh
				// instead of adding to the first.
				abnormalCountSum = 0;
				normalCountSum = 0;
				abnormalCount = new int[31];
				normalCount = new int[31];
				for (int i = 0; i < array.length(); i++) {
					JSONObject temp = array.getJSONObject(i);
					String timeTamp = TimeUtils.stamp2String(temp.getLong("measuredateTimestamp") * 1000L);
					// Characters 8-9 of the formatted time are read as the day of month, e.g. "15"
					// gives slot 14; values outside 1-31 are skipped.
					int day = Integer.parseInt(timeTamp.substring(8, 10)) - 1;
					if(day >= 0 && day < 31){
						abnormalCount[day] = temp.getInt("abNormalCount");
						normalCount[day] = temp.getInt("normalCount");
						// Sums add every entry as it is read.
						abnormalCountSum += abnormalCount[day];
						normalCountSum += normalCount[day];
					}
				}
			}

		} catch (JSONException e) {
			// A JSON error stops the loop; days filled before it keep their counts.
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析数据状态
	 * @param json
	 */
	private void paresStatus(String json){
		// Any exception (malformed text, missing key) is swallowed, and status keeps its last
		// value.
		try {
			JSONObject o = new JSONObject(json);
			status = o.getInt("statusCode");
		} catch (Exception e) {
		}
	}
}
