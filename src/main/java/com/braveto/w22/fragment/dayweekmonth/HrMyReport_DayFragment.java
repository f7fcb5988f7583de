/*
 * Shows three HrDataView charts of hourly average heart rate for one day. getData runs the request
 * on the calling thread inside onCreateView, parses the reply into three 24-slot arrays indexed by
 * hour, and passes each array to its chart. Hours without a record keep 0.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.view.HrDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrMyReport_DayFragment extends Fragment {

	private View view;
	private ScrollView mScrollView;
	/**
	 * One slot per hour, 0 to 23; an hour with no record stays 0.
	 */
	private float[] data1 = new float[24];
	private float[] data2 = new float[24];
	private float[] data3 = new float[24];
	private HrDataView mHrDataView1;
	private HrDataView mHrDataView2;
	private HrDataView mHrDataView3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_myreport_hr_day, container,
				false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {

		mScrollView = (ScrollView) view.findViewById(R.id.sv_dataview);
		mHrDataView1 = (HrDataView) view
				.findViewById(R.id.myreport_dataview_hr1);
		mHrDataView2 = (HrDataView) view
				.findViewById(R.id.myreport_dataview_hr2);
		mHrDataView3 = (HrDataView) view
				.findViewById(R.id.myreport_dataview_hr3);
	}

	/**
	 * Runs synchronously from onCreateView, so the view is returned only after the request
	 * finishes; the charts receive the arrays even when parsing failed, which leaves them zeroed
	 * or partly filled.
	 */
	private void getData() {
		
		String hr_data = HttpUrlRequest.getInstance().queryAllFriendsData(
				getActivity(), "1", "myreportHr.do");

		paresJsonData(hr_data);

		mHrDataView1.setData(data1);
		mHrDataView2.setData(data2);
		mHrDataView3.setData(data3);

	}

	private void paresJsonData(String hr_data) {
		try {

			// Expects info[1] to be an array of three arrays, taken in order for the first, second
			// and third chart.
			JSONArray data = new JSONObject(hr_data).getJSONArray("info")
					.getJSONArray(1);
			JSONArray array1 = data.getJSONArray(0);
			JSONArray array2 = data.getJSONArray(1);
			JSONArray array3 = data.getJSONArray(2);

			for (int i = 0; i < array1.length(); i++) {

				double avgHr = array1.getJSONObject(i).getDouble("avgHr");

				String date = array1.getJSONObject(i).getString("measuredate");

				// Characters 11–12 of measuredate are read as the hour; in a yyyy-MM-dd HH:mm:ss
				// string an entry at 14:xx lands in slot 14, and a later entry for the same hour
				// overwrites it.
				int hours = Integer.parseInt(date.substring(11, 13));

				data1[hours] = (float) (avgHr);

			}

			for (int i = 0; i < array2.length(); i++) {

				double avgHr = array2.getJSONObject(i).getDouble("avgHr");

				String date = array2.getJSONObject(i).getString("measuredate");

				int hours = Integer.parseInt(date.substring(11, 13));

				data2[hours] = (float) (avgHr);

			}

			for (int i = 0; i < array3.length(); i++) {

				double avgHr = array3.getJSONObject(i).getDouble("avgHr");

				String date = array3.getJSONObject(i).getString("measuredate");

				int hours = Integer.parseInt(date.substring(11, 13));

				data3[hours] = (float) (avgHr);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	
}
