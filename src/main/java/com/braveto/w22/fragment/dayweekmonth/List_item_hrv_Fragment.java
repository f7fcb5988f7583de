/*
 * Inflates a fixed hrv report card; tapping hrv_konwaboutmore starts Hlep_MyReport_Activity with
 * help_flag 5.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.Hlep_MyReport_Activity;

public class List_item_hrv_Fragment extends Fragment implements View.OnClickListener {

    private View view;
    private TextView tv_konw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_list_hrv_item, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_konw = (TextView) view.findViewById(R.id.hrv_konwaboutmore);
        // The click handling is limited to this text view, and onClick matches it by id.
        tv_konw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hrv_konwaboutmore:
                Intent i = new Intent(getActivity(), Hlep_MyReport_Activity.class);
                // This card passes 5; the sibling item fragments use 1 to 4.
                i.putExtra("help_flag", 5);
                startActivity(i);
                break;

            default:
                break;
        }

    }
}
