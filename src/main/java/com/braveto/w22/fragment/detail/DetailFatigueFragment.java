/*
 * Shows one fatigue reading. onCreateView binds the views, then getData reads the date and fatigue
 * label from the host activity's intent, dealWithEnergy turns the label into display text and a
 * gauge value, and the gauge and texts are filled in. The share and help buttons start other
 * activities with the reading attached.
 */
package com.braveto.w22.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.view.HrvGraphFatigueView;

public class DetailFatigueFragment extends Fragment {

    private String datadate;
    private String datacount;

    private TextView ig_share;
    private TextView tv_date, tv_up_data, detail_info_tv;
    private View view;
    private HrvGraphFatigueView fatigueView;
    /**
     * Gauge position set by dealWithEnergy: 25, 50 or 75.
     */
    private float hrvValue;
    private String hrvStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.detail_fatigue_fragment_2, container, false);
        initView(view);
        getData();
        return view;
    }
    private void initView(View v) {
        tv_date = (TextView) v.findViewById(R.id.tv_fatigue_day_detail_titledate2);
        tv_up_data = (TextView) v.findViewById(R.id.tv_fatigue_day_detail_up_data2);
        detail_info_tv = (TextView) v.findViewById(R.id.detail_info_tv2);
        detail_info_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Hlep_MyReport_Activity.class);
                intent.putExtra("help_flag", 5);// Fatigue help_flag=5
                startActivity(intent);
            }
        });
        fatigueView = (HrvGraphFatigueView) v.findViewById(R.id.hrvGraphFatigueView);
        ig_share = (TextView) v.findViewById(R.id.tv_fatigue_day_detail_share2);
        ig_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("flag",6); // Fatigue index
                intent.putExtra("data", datacount);
                intent.putExtra("date",datadate);
                // Started through the activity, so the activity's onActivityResult receives
                // request code 6.
                getActivity().startActivityForResult(intent,6);
            }
        });
    }

    private void getData() {
        Intent intent = getActivity().getIntent();
        // The data extra must be non-null, since dealWithEnergy calls equals on it.
        datacount = intent.getStringExtra("data");
        datadate = intent.getStringExtra("date");

        tv_date.setText(datadate + "");

        // datadate needs at least 11 characters, or substring throws
        // StringIndexOutOfBoundsException.
        Log.i("substring---------", datadate.substring(9, 11) + "");

        dealWithEnergy(datacount);
        fatigueView.setData(hrvValue);
        tv_up_data.setText(hrvStr);

    }

    /**
     * Compares the label with three localized string resources in turn. A label that matches none
     * of them shows empty text and uses 25, the same gauge value as Normal.
     */
    private void dealWithEnergy(String energy) {
        if (energy.equals(getResources().getString(R.string.str_Normal))) {
            this.hrvStr = getResources().getString(R.string.main_Normal);
            hrvValue = 25;
        }
        else if (energy.equals(getResources().getString(R.string.str_Tired))) {
            this.hrvStr = getResources().getString(R.string.main_Tired);
            hrvValue =50;
        }
        else if (energy.equals(getResources().getString(R.string.str_Verytired))) {
            this.hrvStr = getResources().getString(R.string.main_Verytired);
            hrvValue = 75;
        }
        else
        {
            this.hrvStr = "";
            hrvValue = 25;
        }
    }
}
