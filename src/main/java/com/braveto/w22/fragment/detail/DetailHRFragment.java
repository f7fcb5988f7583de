/*
 * Shows one heart-rate reading and a continue button whose action depends on the host activity.
 * When MainActivity or MeasureNowActivity hosts it, the reading comes from fragment arguments;
 * with any other host it comes from the activity's intent and the button is hidden. In
 * MeasureNowActivity the button opens NewReportActivity; in MainActivity it swaps in the main
 * content fragment.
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
import com.braveto.w22.view.HrDataView;
import com.braveto.w22.view.HrDetailDataView;

public class DetailHRFragment extends Fragment {
    private String datacount;
    private String datadate;
    private String title;
    private TextView ig_share;
    private HrDataView mHrDataView;
    private String dataday;
    private TextView tv_date, tv_up_data, detail_info_tv;
    private View view;
    private AppCompatButton btnContinueMeasurement;
    /**
     * Set to 1 in initView when MeasureNowActivity is the host; it chooses what the continue
     * button does.
     */
    public int flag = 0;
    private HrDetailDataView mHrDetailDataView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.detail_hr_fragment_new, container, false);
        initView(view);
        getData();
        return view;
    }

    private void initView(View v) {
        detail_info_tv = (TextView) v.findViewById(R.id.detail_info_tv);
        detail_info_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Hlep_MyReport_Activity.class);
                intent.putExtra("help_flag", 1);// hr help_flag=1
                startActivity(intent);
            }
        });
        tv_date = (TextView) v.findViewById(R.id.tv_hr_day_detail_titledate);
        tv_up_data = (TextView) v.findViewById(R.id.tv_hr_day__detail_up_data);

        mHrDetailDataView = (HrDetailDataView) v.findViewById(R.id.dataview_hr_day_detail);

        ig_share = (TextView) v.findViewById(R.id.tv_hr_day_detail_share);
        btnContinueMeasurement = (AppCompatButton) v.findViewById(R.id.btnContinueMeasurement);
        if (getActivity() instanceof MeasureNowActivity) {
            flag = 1;
        }

        btnContinueMeasurement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag == 0) {
                    // isMain is set before the switch; switchFragment does nothing unless the host
                    // is MainActivity.
                    GlobalData.isMain = true;
                    NewMainContentFramgment fragment = new NewMainContentFramgment();
                    switchFragment(fragment, "", true);
                } else {
                    Intent intentTrend = new Intent(getActivity(), NewReportActivity.class);
                    intentTrend.putExtra("DASHBOARD_HRTREND", true);
                    intentTrend.putExtra("REFRESH_IN_BG", true);
                    // With CLEAR_TOP, if a NewReportActivity is already in the task, the
                    // activities above it are closed and it receives this intent instead of a new
                    // copy being stacked.
                    intentTrend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intentTrend);
                }
            }
        });
        ig_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("data", datacount);
                intent.putExtra("date", datadate);
                // Request code 1 goes to the activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 1);
            }
        });
    }

    private void getData() {
        // In this branch the caller must have set arguments; otherwise getArguments returns null
        // and the next line throws.
        if ((getActivity() instanceof MainActivity) || (getActivity() instanceof MeasureNowActivity)) {
            Bundle bundle = getArguments();
            title = bundle.getString("title");
            datacount = bundle.getString("data");
            datadate = bundle.getString("date");
            dataday = bundle.getString("dateday");

            tv_date.setText(datadate + "");
            tv_up_data.setText(datacount + "");
            float dataCountTemp = 0;
            // "--" marks no reading and draws 0. Any other value must parse as a float, so "72"
            // gives 72.0, while null or non-numeric text throws.
            if (!"--".equals(datacount)) dataCountTemp = Float.parseFloat(datacount);
            mHrDetailDataView.setData(dataCountTemp);
        } else {
            // With any other host the button is hidden, so its click handler cannot be reached
            // from here.
            btnContinueMeasurement.setVisibility(View.GONE);
            Intent intent = getActivity().getIntent();
            title = intent.getStringExtra("title");
            datacount = intent.getStringExtra("data");
            datadate = intent.getStringExtra("date");
            dataday = intent.getStringExtra("dateday");
            tv_date.setText(datadate + "");
            tv_up_data.setText(datacount + "");
            float dataCountTemp = 0;
            if (!"--".equals(datacount)) dataCountTemp = Float.parseFloat(datacount);
            mHrDetailDataView.setData(dataCountTemp);
        }
    }

    /**
     * Returns when the fragment is detached; only a MainActivity host performs the switch, and any
     * other host ignores the call.
     */
    private void switchFragment(Fragment fragment, String title, Boolean sideBar) {
        if (getActivity() == null) return;

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchConent(fragment, sideBar);
        }
    }
}
