/*
 * Shows a single mood reading taken from the host activity's intent extras, not from the fragment
 * arguments. onCreateView binds the views and the help and share handlers in initView, then calls
 * getData. getData maps the mood text to a level of 25, 50 or 75, plots it on the mood graph and
 * shows its label.
 */
package com.braveto.w22.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.view.HrvGraphMoodView;

/**
 * 描述：情绪状态
 */
public class DetailMoodFragment extends Fragment {
    private View view;
    private TextView tv_date;
    private TextView tv_up_data;
    private HrvGraphMoodView graphMood;
    private String hrvStr;
    private float hrvValue;
    private String datadate;
    private String datacount;
    private TextView ig_share;
    private TextView detail_info_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.detail_mood_fragment_2, container, false);
        initView(view);
        // getData has to run after initView, because it writes to the views that initView binds.
        getData();

        return view;
    }

    /**
     * 初始化视图
     **/
    private void initView(View view) {
        tv_date = (TextView) view.findViewById(R.id.tv_mood_day_detail_titledate2);
        detail_info_tv = (TextView) view.findViewById(R.id.detail_info_tv2);
        detail_info_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Hlep_MyReport_Activity.class);
                intent.putExtra("help_flag", 5);
                startActivity(intent);
            }
        });
        tv_up_data = (TextView) view.findViewById(R.id.tv_mood_day_detail_up_data2);
        graphMood = (HrvGraphMoodView) view.findViewById(R.id.hrvGraphMood);
        ig_share = (TextView) view.findViewById(R.id.tv_mood_day_detail_share2);
        ig_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("flag", 5);
                intent.putExtra("data", datacount);
                intent.putExtra("date", datadate);
                getActivity().startActivityForResult(intent, 5);
            }
        });
    }

    /**获取数据**/
    private void getData() {
        // The values come from the activity's intent, so every instance of this fragment in one
        // activity shows the same record.
        Intent intent = getActivity().getIntent();
        datacount = intent.getStringExtra("data");
        datadate = intent.getStringExtra("date");
        tv_date.setText(datadate);
        dealWithMood(datacount);
        // The int cast loses nothing, because each level is a whole number.
        graphMood.addValue((int) hrvValue);
        tv_up_data.setText(hrvStr);
    }

    /**
     * 情绪状态数据处理
     **/
    private void dealWithMood(String datacount) {
        // The incoming text is matched against the str_ resources, but the label shown comes from
        // the matching main_ resource; for example, the str_Calm text gives the main_Calm label
        // and level 50.
        if (datacount.equals(getResources().getString(R.string.str_Depression))) {
            hrvStr = getResources().getString(R.string.main_Depression);
            hrvValue = 25.0f;
        } else if (datacount.equals(getResources().getString(R.string.str_Calm))) {
            hrvStr = getResources().getString(R.string.main_Calm);
            hrvValue = 50.0f;
        } else if (datacount.equals(getResources().getString(R.string.str_Excitement))) {
            hrvStr = getResources().getString(R.string.main_Excitement);
            hrvValue = 75.0f;
        } else {
            // Unrecognised or differently worded text gives an empty label and the middle level,
            // 50.
            hrvStr = "";
            hrvValue = 50.0f;
        }
    }
}
