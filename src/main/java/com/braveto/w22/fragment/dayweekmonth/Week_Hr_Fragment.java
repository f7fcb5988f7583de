/*
 * Shows one week of heart rate: the weekly average, maximum and minimum, the newest measurement
 * time, a per-day bar chart and a progress view. loadData draws the cached JSON at once, then an
 * HttpTask fetches the week and, if the fragment is still attached, caches the answer and draws
 * again through showData. showData parses the answer into fields and then updates the views, and a
 * tap on a day in the week view passes that position to the progress view.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.HrProgressView;
import com.braveto.w22.view.HrWeekView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于显示每周的心率数据
 *一周的最大心率、最小心率、平均心率以及每天的心率图。
 */
public class Week_Hr_Fragment extends Fragment {

	private View view;
	//显示一周平均心率
	private TextView tv_avg ,tv_date,tv_max,tv_min;
	private HrWeekView hrweekday;
	private HrProgressView  hrProgress;
	//最大和最小心率值
	private String minHrStr;
	private double maxHrStr;
	private double avgHrDouble  ;
	private float[] dataFloatArray = new float[8];
	//最新的测量日期
	private String upMeasureDate = "";
	private String weekHrJson;
	private MyHandler handler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_week2, container, false);
		initView(view);
		// initView runs first because loadData calls showData at once, and showData writes into
		// the views.
		loadData();
		return view;

	}

	/**
	 * 初始化控件
	 * @param view 用于获取控件相关信息
	 */
	private void initView(View view) {
		hrProgress = (HrProgressView)view.findViewById(R.id.hrProgress);
		hrweekday = (HrWeekView) view.findViewById(R.id.hrweekday);
		hrweekday.setSelectListener(new HrWeekView.OnSelectListener() {
			@Override
			public void onSelect(int position) {
				hrProgress.addValue(position);
			}
		});
		tv_date = (TextView) view.findViewById(R.id.tv_hr_week_itemtitledate);
		tv_avg = (TextView)view.findViewById(R.id.average_title_text_tv2);
		tv_max = (TextView)view.findViewById(R.id.average_title_tv_week_max2);
		tv_min = (TextView)view.findViewById(R.id.average_title_tv_week_min2);
		tv_min = (TextView)view.findViewById(R.id.average_title_tv_week_min2);
	}
	/**
	 * Kept across showData calls: empty text leaves it at its previous value, 0 at first, and 0
	 * counts as having data.
	 */
	private int status ;

	private void loadData() {
		weekHrJson = PrefUtils2MyReport.getString(getActivity(),"MyReport_Hr_Week","");
		showData(weekHrJson);
		HttpTask mTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findHrDayReportByGrouType.action"),
				new HttpTask.IHTTP(){
					@Override
					public void onPreExecute() {
					}
					//利用匿名内部类实现IHTTP 数据回调
					@Override
					public void onResults(HttpServerResponse response) {
						if(response.hasError()){
							return;
						}
						// Stops when the fragment is detached, because the steps after this use
						// getActivity and, inside showData, getResources.
						if (!isAdded()) {
							return;
						}
						weekHrJson = response.response();
						// 请求成功后存储缓存
						PrefUtils2MyReport.setString(getActivity(),
								"MyReport_Hr_Week",
								weekHrJson);
						showData(weekHrJson);
					}
				});
		mTask.add(HttpUrlRequest.getInstance().getMapWeekly());
		mTask.exec();

	}

	private void showData(String result){
		// An empty text skips parsing, and the fields keep their earlier values for the drawing
		// below.
		if(!TextUtils.isEmpty(result)){
			// 解析出错时忽略
			try{
				JSONObject obj = JSONHelper.json(result);
				// 状态码 2：没有数据 -1:没有状态码
				status = JSONHelper.getInt(obj, "statusCode", -1);
				//判断是否获得数据
				if (status != -1 && status != 2) {
					//一周平均 最大 最小
					JSONObject summaryObj = JSONHelper.json(result, "summaryObj");
					avgHrDouble = JSONHelper.getDouble(summaryObj, "avgHr");
					maxHrStr = JSONHelper.getDouble(summaryObj, "maxHr");
					minHrStr = JSONHelper.getString(summaryObj, "minHr");
					upMeasureDate = DateUtils.date(JSONHelper.getLong(summaryObj, "measureTimestamp", -1));
					//每天的平均心率
					JSONArray array = obj.getJSONArray("info");
					// each answer fills the week afresh, so days it lacks don't keep the cached or an earlier answer's values
					dataFloatArray = new float[8];
					for(int i = 0; i < array.length(); i++){
						JSONObject item= array.getJSONObject(i);
						//平均心率
						double avgHr = JSONHelper.getDouble(item, "avgHr");
						// 日期时间
						String date = DateUtils.date(JSONHelper.getLong(item, "measureTimestamp", -1));
						if (!TextUtils.isEmpty(date)) {
							// The value from dayForWeek indexes the 8-slot array directly.
							int weekday = JsonUtil.dayForWeek(date);
							Log.d("WeekdayForWeek",weekday+"");
							dataFloatArray[weekday] = (float) avgHr;
						}
					}
				}

			}catch (Exception e){

			}
		}

		// The toast appears only when weekHrJson is null; status 2 leaves the views untouched.
		// With an empty first cache, status is still 0, so the else branch draws the zero
		// defaults.
		if (weekHrJson == null || status == 2) {
			if(status != 2&&getActivity()!=null){
				Toast.makeText(getActivity(),
						getResources().getString(R.string.text_myreport_getDatafail),
						Toast.LENGTH_LONG).show();}
			}else {
				//画一周+点击的时候更新使用
				hrweekday.addValue(dataFloatArray);
				// 设置平均心率
				int avgHrInt = (int) avgHrDouble;
				// The cast truncates, e.g. 72.8 becomes 72.
				tv_avg.setText(avgHrInt + " BPM");
				// 设置最大心率
				int maxHrInt = (int) maxHrStr;
				tv_max.setText(maxHrInt+"");
				// 设置最小心率
				tv_min.setText(minHrStr+"");

				if (upMeasureDate != null && !upMeasureDate.equals("") && !upMeasureDate.equals("null")) {
					StringBuffer date = new StringBuffer(upMeasureDate);
					// Replaces the eleventh character with a space and keeps the first 16; both
					// calls throw on shorter text.
					date.replace(10, 11, " ");
					tv_date.setText(""+date.substring(0, 16));
				}

				// Walks back from the last slot to slot 1, so the progress view shows the latest
				// day that has a value and slot 0 is never checked; e.g. values in slots 2 and 5
				// show the rate from slot 5.
				for (int i = dataFloatArray.length - 1; i > 0; i--) {
					//如果值大于0，说明有数据
					if (dataFloatArray[i] > 0f) {
						hrProgress.addValue((int)dataFloatArray[i]);
						//退出
						return ;
					}
				}
			}

	}


}
