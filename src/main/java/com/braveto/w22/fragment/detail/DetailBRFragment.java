/*
 * Shows one single-value reading and its date. onCreateView inflates the layout, initView finds
 * the views and wires the help, share and continue buttons, and getData then fills the text views
 * and the BrDetailDataView. When the host is MainActivity or MeasureNowActivity, the values come
 * from the fragment arguments. Any other host supplies them through its launching intent and gets
 * the continue button hidden. The flag field, set in initView, decides whether continue returns to
 * the main content or opens the report.
 */
package com.braveto.w22.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.MeasureNowActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.activity.NewReportActivity;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.view.BrDetailDataView;

public class DetailBRFragment extends Fragment {
	private TextView  tv_date;
	private TextView  tv_up_data;
	private View view;
	private String title, datacount, datadate, dataday;
	private BrDetailDataView mBrDetailDataView;
	private TextView detail_info_tv;
	private AppCompatButton btnContinueMeasurement;
	private TextView ig_share;
	/**
	 * Stays 0 unless the host is MeasureNowActivity, in which case initView sets it to 1 and
	 * continue opens NewReportActivity.
	 */
	public int flag=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.detail_br_fragment_new, container, false);
		initView(view);
		// Must follow initView, which finds the views getData writes to.
		getData();
		return view;
	}

	private void initView(View view) {
		tv_date = (TextView) view.findViewById(R.id.tv_br_day_detail_titledate);
		detail_info_tv = (TextView)view.findViewById(R.id.detail_info_tv);
		detail_info_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), Hlep_MyReport_Activity.class);
				intent.putExtra("help_flag",4);
				startActivity(intent);
			}
		});
		tv_up_data = (TextView) view.findViewById(R.id.tv_br_day__detail_up_data);
		mBrDetailDataView = (BrDetailDataView) view.findViewById(R.id.dataview_br_day_detail);
		ig_share = (TextView) view.findViewById(R.id.tv_br_day_detail_share);
		ig_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				intent.putExtra("flag", 4);
				intent.putExtra("data", datacount);
				intent.putExtra("date", datadate);
				// The activity, not the fragment, receives the result for request code 4, which
				// matches the "flag" extra.
				getActivity().startActivityForResult(intent, 4);
			}
		});
		btnContinueMeasurement = (AppCompatButton) view.findViewById(R.id.btnContinueMeasurement);
		if (getActivity() instanceof MeasureNowActivity) {
			flag=1;
		}
		btnContinueMeasurement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag==0) {
					GlobalData.isMain = true;
					NewMainContentFramgment mMainContentFramgment = new NewMainContentFramgment();
					switchFragment(mMainContentFramgment, "", true);
				} else {
					Intent intent = new Intent(getActivity(), NewReportActivity.class);
					intent.putExtra("DASHBOARD_BRTREND",true);
					intent.putExtra("REFRESH_IN_BG", true);
					// CLEAR_TOP reuses an existing NewReportActivity in the task and closes what
					// sits above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(intent);
				}
			}
		});

	}

	private void getData() {
		// getArguments must be non-null for these hosts, and "data" is expected to be a single
		// number or "--".
		if( getActivity() instanceof MainActivity || getActivity() instanceof MeasureNowActivity) {
			Bundle b = getArguments();
			title = b.getString("title");
			datacount = b.getString("data");
			datadate = b.getString("date");
			dataday = b.getString("dateday");
			tv_date.setText(""+datadate);
			tv_up_data.setText("" + datacount);
			float value = 0;
			// "--" leaves the value at 0. Anything else is parsed, so "16" gives 16.0, while a
			// non-numeric string throws NumberFormatException.
			if (!"--".equals(datacount)) {
				value = Float.parseFloat(datacount);
			}
			mBrDetailDataView.setData(value);
		}else{
			// Standalone hosts have no in-place flow to continue, so the button is removed from
			// layout.
			btnContinueMeasurement.setVisibility(View.GONE);
			Intent intent = getActivity().getIntent();
			title = intent.getStringExtra("title");
			datacount = intent.getStringExtra("data");
			datadate = intent.getStringExtra("date");
			dataday = intent.getStringExtra("dateday");
			tv_date.setText(""+datadate);
			tv_up_data.setText("" + datacount);
			float value = 0;
			if (!"--".equals(datacount)) {
				value = Float.parseFloat(datacount);
			}
			mBrDetailDataView.setData(value);

		}
	}


	private void switchFragment(final Fragment fragment, String title,
			Boolean flag) {
		// A detached fragment has no host to switch, so the click is ignored.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			// Only MainActivity takes the boolean argument.
			mainActivity.switchConent(fragment,flag);
		}
		if (getActivity() instanceof MeasureNowActivity) {
			MeasureNowActivity measureNowActivity = (MeasureNowActivity) getActivity();
			measureNowActivity.switchConent(fragment);

		}

	}
}
