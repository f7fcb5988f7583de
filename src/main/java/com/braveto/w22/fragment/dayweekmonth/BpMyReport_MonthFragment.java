/*
 * Shows a month-report screen with a test button. A click serializes the static ECG sample array
 * from ECG_MeasureCount to JSON and runs it through ZipUtil.compress. It then sends the JSON
 * string through HttpUrlRequest to the add.do action, with fixed ids, a fixed timestamp string and
 * the ECG type.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.ECG_MeasureCount;
import com.braveto.w22.utils.JsonUtilDeserialize;
import com.braveto.w22.utils.ZipUtil;

import java.io.IOException;

public class BpMyReport_MonthFragment extends Fragment implements
		View.OnClickListener {
	private Button btn;
	private float[] testData;
	private View view;
	private ECG_MeasureCount mECG_MeasureCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_bp_month, container,
				false);
		btn = (Button) view.findViewById(R.id.test_btn);
		btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_btn:
			postJsonData2Server();
			break;
		default:
			break;
		}
	}

	private void postJsonData2Server() {
		testData = ECG_MeasureCount.data;
		// With no sample array, nothing is serialized or sent.
		if (testData != null) {
			String jsonArray = JsonUtilDeserialize.serialize(testData);
			try {
				ZipUtil.compress(jsonArray);
				HttpUrlRequest.getInstance().postECG2Server2(getActivity(),
						"1", "1", "2014-05-10 22:06:44", "ECG", jsonArray,
						"add.do");
			} catch (IOException e) {
				// An IOException is only printed; if compress throws, the post is not made.
				e.printStackTrace();
			}
		}
	}

}
