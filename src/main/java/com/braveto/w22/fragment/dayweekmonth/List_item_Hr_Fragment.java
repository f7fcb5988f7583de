/*
 * Shows one value passed in the fragment arguments as an average followed by " Bmp", and opens
 * Hlep_MyReport_Activity with help_flag 1 when hr_konwaboutmore is tapped.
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

public class List_item_Hr_Fragment extends Fragment implements View.OnClickListener {

    private View view;
    private TextView avg_tv, tv_konw_about_more;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载listview的条目布局
        view = inflater.inflate(R.layout.fragment_myreport_list_hr_item, container, false);
        // Must come before getData, which writes into avg_tv.
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {

        avg_tv = (TextView) view.findViewById(R.id.average_text_tv);
        tv_konw_about_more = (TextView) view.findViewById(R.id.hr_konwaboutmore);
        tv_konw_about_more.setOnClickListener(this);

    }

    private void getData() {
        Bundle bundle = getArguments();
        // With no arguments the text keeps its layout default. With arguments but no
        // "hr_list_item" key, Bundle.getString returns null and the text reads "null Bmp".
        if (bundle != null) {
            avg_tv.setText(bundle.getString("hr_list_item") + " Bmp");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hr_konwaboutmore:
                Intent i = new Intent(getActivity(), Hlep_MyReport_Activity.class);
                // Value 1 belongs to this card among the five item fragments.
                i.putExtra("help_flag", 1);
                startActivity(i);
                break;

            default:
                break;
        }
    }
}
