/*
 * Shows the detail screen for a stress reading. onCreateView inflates the layout and then runs
 * getData, which reads the title, data, date and dateday extras from the host activity's intent.
 * It puts the date and data strings into the two text views and passes a fixed value pair to the
 * detail view.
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
import com.braveto.w22.view.HRVDetailDataView;

/**
 * 描述：HRV脑压力详情
 */
public class DetailHRVFragment extends Fragment {
    private View view;
    private TextView tv_date;
    private TextView tv_up_data;
    private HRVDetailDataView mHRVDetailDataView;
    private String title;
    private String datacount;
    private String datadate;
    private String dataday;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.detail_hrv_fragment, container, false);
        initView(view);
        getData();
        return view;
    }

    /**获取数据**/
    private void getData() {
        Intent intent = getActivity().getIntent();
        title = intent.getStringExtra("title");
        datacount = intent.getStringExtra("data");
        datadate = intent.getStringExtra("date");
        dataday = intent.getStringExtra("dateday");
        tv_date.setText(datadate);
        tv_up_data.setText(datacount);

        // The pair 25 and 75 is constant and does not depend on any of the extras read above.
        mHRVDetailDataView.setData(25,75);
    }

    /**初始化视图**/
    private void initView(View view) {
    }
}
