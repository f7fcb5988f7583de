/*
 * Help screen fragment that inflates the HRV help layout and fills its two ProgressHRV_DataView
 * widgets with fixed values, not with any stored or fetched data.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braveto.hekaplus.R;
import com.braveto.w22.view.ProgressHRV_DataView;

public class Help_Myreport_HRVFragment extends Fragment {
    private ProgressHRV_DataView mProgressHRV_DataView_blue, mProgressHRV_DataView_green;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_help_myreport_hrv,container, false);
        mProgressHRV_DataView_blue=(ProgressHRV_DataView)view.findViewById(R.id.dataview_hrv_day_blue_help);
        mProgressHRV_DataView_green=(ProgressHRV_DataView)view.findViewById(R.id.dataview_hrv_day_green_help);
        getData();
        return view;
    }

    private void getData() {
        // Runs from onCreateView only after both views have been looked up, since setData is
        // called on them directly. The arguments are constants: 200 with 1 and 150 with 2.
        mProgressHRV_DataView_blue.setData(200,1);
        mProgressHRV_DataView_green.setData(150, 2);
    }


}
