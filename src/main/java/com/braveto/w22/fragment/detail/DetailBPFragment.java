/*
 * Shows one reading made of two values written as "first/second", with its date. onCreateView
 * inflates the layout, initView finds the views and wires the help, share and continue buttons,
 * and getData then fills the text views and the BpDetailDataView. When the host is MainActivity or
 * MeasureNowActivity, the reading comes from the fragment arguments. Any other host supplies it
 * through its own launching intent and gets the continue button hidden. The flag field is set in
 * initView before any click can happen, and it decides where continue leads.
 */
package com.braveto.w22.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.MeasureNowActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.activity.NewReportActivity;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.view.BpDetailDataView;

public class DetailBPFragment extends Fragment {
	private TextView tv_up_data;
	private TextView tv_date;
	private View view;
	private String title, datacount, datadate, dataday;
	private BpDetailDataView mBpDetailDataView;
	private TextView detail_info_tv;
	private AppCompatButton btnContinueMeasurement;
	private TextView ig_share;
	private ScrollView bp_scrollView;
	/**
	 * 0 means continue swaps the host back to the main content fragment. 1 is set in initView only
	 * when the host is MeasureNowActivity, and then continue opens NewReportActivity instead.
	 */
	public int flag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.detail_bp_fragment_new, container,
				false);
		// initView has to run first because getData writes into the views it finds and may hide
		// the continue button.
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		tv_date = (TextView) view.findViewById(R.id.tv_bp_day_detail_titledate);
		tv_up_data = (TextView) view.findViewById(R.id.tv_bp_day__detail_up_data);
		detail_info_tv = (TextView) view.findViewById(R.id.detail_info_tv);
		detail_info_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Hlep_MyReport_Activity.class);
				intent.putExtra("help_flag", 3);
				startActivity(intent);
			}
		});
		mBpDetailDataView = (BpDetailDataView) view.findViewById(R.id.dataview_bp_day_detail);
		ig_share = (TextView) view.findViewById(R.id.tv_bp_day_detail_share);
		ig_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				intent.putExtra("flag", 3);
				intent.putExtra("data", datacount);
				intent.putExtra("date", datadate);
				// Started from the activity rather than the fragment, so the result for request
				// code 3 reaches the host activity's onActivityResult. The code matches the "flag"
				// extra above.
				getActivity().startActivityForResult(intent, 3);
			}
		});
		btnContinueMeasurement = (AppCompatButton) view.findViewById(R.id.btnContinueMeasurement);
		if (getActivity() instanceof MeasureNowActivity) {
			flag = 1;
		}
		btnContinueMeasurement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == 0) {
					GlobalData.isMain = true;
					NewMainContentFramgment mMainContentFramgment = new NewMainContentFramgment();
					switchFragment(mMainContentFramgment, "", true);
				} else {
					Intent intent = new Intent(getActivity(), NewReportActivity.class);
					intent.putExtra("DASHBOARD_BPTREND", true);
					intent.putExtra("REFRESH_IN_BG", true);
					// With CLEAR_TOP, an instance of NewReportActivity already in the task is
					// reused and any activities above it are closed.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(intent);
				}
			}
		});


	}

	private void getData() {
		// Here getArguments must be non-null. "data" must hold at least one "/" and "date" at
		// least 11 characters, or the array index or the substring below throws.
		if (getActivity() instanceof MainActivity || getActivity() instanceof MeasureNowActivity) {
			Bundle b = getArguments();
			title = b.getString("title");
			datacount = b.getString("data");
			datadate = b.getString("date");
			dataday = b.getString("dateday");
			tv_date.setText("" + datadate);
			String[] sbp_dbp = datacount.split("/");
			// Keeps only the first two slash-separated parts, so "120/80/72" becomes "120/80".
			// This trimmed string is also what the share button sends.
			datacount = sbp_dbp[0] + "/" + sbp_dbp[1];
			tv_up_data.setText("" + datacount);
			String mi = datadate.substring(9, 11);
			String[] values = datacount.split("/");
			float sbp = 0;
			float dbp = 0;
			// "--" in either part marks a missing value. Both numbers then stay 0, so "--/80"
			// draws 0 and 0, not 0 and 80. Any other non-numeric part throws
			// NumberFormatException.
			if (!"--".equals(values[0]) && !"--".equals(values[1])) {
				sbp = Float.parseFloat(values[0]);
				dbp = Float.parseFloat(values[1]);
			}
			mBpDetailDataView.setData(sbp, dbp);
		} else {
			// These hosts show the reading on its own, with no in-place flow to continue.
			btnContinueMeasurement.setVisibility(View.GONE);
			Intent intent = getActivity().getIntent();
			title = intent.getStringExtra("title");
			datacount = intent.getStringExtra("data");
			datadate = intent.getStringExtra("date");
			dataday = intent.getStringExtra("dateday");
			tv_date.setText("" + datadate);

			String[] sbp_dbp = datacount.split("/");
			datacount = sbp_dbp[0] + "/" + sbp_dbp[1];
			tv_up_data.setText("" + datacount);
			String mi = datadate.substring(9, 11);
			String[] values = datacount.split("/");
			float sbp = 0;
			float dbp = 0;
			if (!"--".equals(values[0]) && !"--".equals(values[1])) {
				sbp = Float.parseFloat(values[0]);
				dbp = Float.parseFloat(values[1]);
			}
			mBpDetailDataView.setData(sbp, dbp);

		}
	}

	private void switchFragment(final Fragment fragment, String title,
								Boolean flag) {
		// Returns quietly when the fragment is detached, so a late click does nothing.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			// Only MainActivity receives the boolean; MeasureNowActivity's switchConent takes just
			// the fragment.
			mainActivity.switchConent(fragment, flag);
		}
		if (getActivity() instanceof MeasureNowActivity) {
			MeasureNowActivity measureNowActivity = (MeasureNowActivity) getActivity();
			measureNowActivity.switchConent(fragment);

		}

	}
}
