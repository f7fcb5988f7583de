/*
 * Shows one day of blood pressure readings as an hourly chart. The date and count titles come from
 * static fields of ChildMainClickDataActivity, so these must be set before the view is created. A
 * worker thread then fetches that day's records through getBp.do, splits each reading into two
 * numbers and stores them in 24 hourly slots. The arrays reach BloodDataView through post, so the
 * view is touched only on the UI thread.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.constant.BloodDayCount;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.view.BloodDataView;

import java.util.List;

public class MyBloodChildenFragment extends Fragment{
	private String dataday;
	private float dataSetHourStart[] = new float[24];
	private float dataSetHourEnd[] = new float[24];
	private BloodDataView bloodDataView;
	private TextView tv_titleDate;
	private TextView tv_titleData;
	private List<BloodDayCount.BloodInfo> info;
	
	public MyBloodChildenFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_mainchilren_blood, container, false);	
		initUI(view);
		new Thread(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		}).start();
		return view;
	}
	private void initUI(View view) {
		bloodDataView = (BloodDataView)view.findViewById(R.id.dataview_blood);
		tv_titleDate = (TextView)view.findViewById(R.id.tv_childenblood_itemtitledate);
		tv_titleDate.setText("" + ChildMainClickDataActivity.datadate );
		tv_titleData = (TextView)view.findViewById(R.id.tv_childenblood_itemtitledata);
		tv_titleData.setText("" +ChildMainClickDataActivity.datacount);
	}
	private void getData() {	
		// An empty dataday skips the fetch and leaves every slot at 0, yet the view is still given
		// the arrays below.
		if (!"".equals(ChildMainClickDataActivity.dataday )) {
			// Only the first ten characters are sent as the day.
			dataday = ChildMainClickDataActivity.dataday .substring(0, 10);
			String childenSteps = HttpUrlRequest.getInstance().queryMainStepsDataUp(getActivity(), "1", dataday, "getBp.do");
			BloodDayCount oneDayInfo = JsonUtil.parseOneDay(childenSteps, BloodDayCount.class);
			info = oneDayInfo.getInfo();

			for (int i = 0; i < info.size(); i++) {
				String measureData = info.get(i).getMeasureData();
				String measuredate = info.get(i).getMeasuredate();
				info.get(i).getMeasuretype();
				// systolic/diastolic pair, bucketed by the hour of the measurement
				String [] dataString = measureData.split("/");
				// Characters 11 and 12 give the hour, so a date whose 12th and 13th characters are
				// 08 lands in slot 8; a later record in the same hour overwrites an earlier one,
				// and an hour outside 0 to 23 matches no slot.
				String substring = measuredate.substring(11, 13);
				int timeCountMinute = Integer.parseInt(substring);
				for (int jj = 0; jj < dataSetHourStart.length; jj++) {
					if (timeCountMinute == jj) {
						dataSetHourStart[jj] = Float.parseFloat(dataString[0]);
						dataSetHourEnd[jj] = Float.parseFloat(dataString[1]);
					}
				}
			}
		}
		// Both arrays are fields of length 24 that are never reassigned, so this check always
		// passes.
		if (dataSetHourStart != null && dataSetHourStart.length != 0
				&& dataSetHourEnd != null && dataSetHourEnd.length != 0) {
			bloodDataView.post(new Runnable() {
				@Override
				public void run() {
					// End values are passed first and start values second.
					bloodDataView.setData(dataSetHourEnd, dataSetHourStart);
				}
			});
		}
	}
	
}
