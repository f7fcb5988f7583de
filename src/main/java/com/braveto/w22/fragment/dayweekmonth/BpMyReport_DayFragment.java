/*
 * Shows a day report of blood pressure readings in three BloodDataView charts, each fed a pair of
 * 24-slot arrays indexed by hour of day. onCreateView inflates the layout and looks up the views,
 * then starts a worker thread. That thread fetches the report over HTTP, parses it into the six
 * arrays and posts a UI-thread task that hands each pair to its chart. The arrays are filled in
 * place, so each chart receives 24 values, with 0 in any hour that has no reading.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.view.BloodDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpMyReport_DayFragment extends Fragment {
	private View view;
	private ScrollView mScrollView;
	private BloodDataView mBloodDataView1;
	private BloodDataView mBloodDataView2;
	private BloodDataView mBloodDataView3;
	/**
	 * Upper and lower series for the first chart, where slot i holds the last reading parsed for
	 * hour i; the 2 and 3 pairs play the same role for the other two charts.
	 */
	private float[] dataUp1 = new float[24];
	private float[] dataDown1 = new float[24];
	private float[] dataUp2 = new float[24];
	private float[] dataDown2 = new float[24];
	private float[] dataUp3 = new float[24];
	private float[] dataDown3 = new float[24];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_bp_day, container,
				false);
		initView(view);
		// The HTTP request runs off the main thread, so getData must not touch the views directly.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		}).start();
		return view;
	}

	private void initView(View v) {
		mScrollView = (ScrollView) v.findViewById(R.id.sv_dataview);
		mBloodDataView1 = (BloodDataView) v.findViewById(R.id.dataview_blood1);
		mBloodDataView2 = (BloodDataView) v.findViewById(R.id.dataview_blood2);
		mBloodDataView3 = (BloodDataView) v.findViewById(R.id.dataview_blood3);
	}

	private void getData() {
		String jsonData = HttpUrlRequest.getInstance().queryAllFriendsData(
				getActivity(), "1", "myrepotBp.do");
		// A null or empty response skips parsing, but the charts are still updated and show all
		// zeros.
		if (jsonData != null && !"".equals(jsonData)) {
			Log.i("bpJsonData", "" + jsonData);
			paresJsonData(jsonData);
		}
		// setData runs inside post so the chart views change on the UI thread, after parsing on
		// this worker thread has finished.
		mBloodDataView1.post(new Runnable() {
			@Override
			public void run() {
		mBloodDataView1.setData(dataUp1, dataDown1);
		mBloodDataView2.setData(dataUp2, dataDown2);
		mBloodDataView3.setData(dataUp3, dataDown3);
			}
		});

	}

	private void paresJsonData(String jsonData) {
		try {
			JSONObject obj = new JSONObject(jsonData);
			// info must hold three arrays, one per chart in order; a JSONException anywhere stops
			// parsing at that point and keeps what was already written.
			JSONArray jsonArray = obj.getJSONArray("info");
			JSONArray jsonArray1 = jsonArray.getJSONArray(0);
			JSONArray jsonArray2 = jsonArray.getJSONArray(1);
			JSONArray jsonArray3 = jsonArray.getJSONArray(2);
			for (int i = 0; i < jsonArray1.length(); i++) {
				JSONObject object = jsonArray1.getJSONObject(i);
				String bpData = object.getString("measureData");
				String bpMeasuredate = object.getString("measuredate");
				String bpType = object.getString("measuretype");
				// measureData is split on '/': for "80/120", bp[0] is 80 and goes to the lower
				// series, and bp[1] is 120 and goes to the upper one.
				String[] bp = bpData.split("/");
				// Characters 11 and 12 of measuredate are taken as the hour, so for a value shaped
				// yyyy-MM-dd HH:mm:ss with HH of 09 the index is 9. The hour must be 00 to 23 to
				// fit the 24 slots, and a later reading in the same hour overwrites an earlier
				// one.
				int index = Integer.parseInt(bpMeasuredate.substring(11, 13));
				dataUp1[index] = Float.parseFloat(bp[1]);
				dataDown1[index] = Float.parseFloat(bp[0]);
			}
			
			for (int i = 0; i < jsonArray2.length(); i++) {
				JSONObject object = jsonArray2.getJSONObject(i);
				String bpData = object.getString("measureData");
				String bpMeasuredate = object.getString("measuredate");
				String bpType = object.getString("measuretype");
				String[] bp = bpData.split("/");
				int index = Integer.parseInt(bpMeasuredate.substring(11, 13));
				dataUp2[index] = Float.parseFloat(bp[1]);
				dataDown2[index] = Float.parseFloat(bp[0]);
			}

			for (int i = 0; i < jsonArray3.length(); i++) {
				JSONObject object = jsonArray3.getJSONObject(i);
				String bpData = object.getString("measureData");
				String bpMeasuredate = object.getString("measuredate");
				String bpType = object.getString("measuretype");
				String time = bpMeasuredate.substring(11, 13);
				String[] bp = bpData.split("/");
				int index = Integer.parseInt(time);
				dataUp3[index] = Float.parseFloat(bp[1]);
				dataDown3[index] = Float.parseFloat(bp[0]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
