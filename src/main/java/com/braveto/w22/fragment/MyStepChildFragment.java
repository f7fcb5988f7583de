/*
 * Shows one day's steps, distance, calories and an hourly step chart for the day selected in
 * ChildMainClickDataActivity. onCreateView calls getData directly, so the "getSteps.do" request
 * and its parsing run on the thread that creates the view. The totals are set from the parsed
 * StepsDayCount, and each hourly record is placed into a 24-slot array by the hour in its
 * measuredate. That array is handed to StepDataView. Two tip buttons switch between a tips panel
 * and the step details.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.constant.StepsDayCount;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.view.StepDataView;

import java.util.List;

/**
 * 类描述：StepFragment
 */

public class MyStepChildFragment extends Fragment implements View.OnClickListener{


    /**
     * Day totals copied from the parsed response and shown as text.
     */
    private int stepsIntotal,caloriesburned;
    private float distance;
    private String dataday;

    /**
     * One slot per hour of the day, index 0 to 23; a slot without a record stays 0.
     */
    private float[] dataSetHour = new float[24];
    private TextView tv_stepsIntotal, // 步数总和
            tv_distance, tv_caloriesburned,tv_tips1,tv_tips2;//卡路里
    private ScrollView sv_stepsView;
    private RelativeLayout rl_stepsscore,ll_Tips,rl_tips1,rl_tips2;
    private StepDataView stepDataView; // 绘制出一天内每小时中的步数的折现图
    private List<StepsDayCount.StepsData> info = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mainchilren_step, null);
        initUI(view);
        getData();
        return view;
    }

    private void initUI(View view) {
        TextView titledate_tv = (TextView) view.findViewById(R.id.tv_childenstep_itemtitledate);
        // The title date and the count text come straight from the activity's static fields.
        titledate_tv.setText(ChildMainClickDataActivity.datadate);

        TextView titleData_tv = (TextView) view.findViewById(R.id.tv_childenstep_itemtitledata);
        titleData_tv.setText(ChildMainClickDataActivity.datacount);

        this.stepDataView = (StepDataView) view.findViewById(R.id.dataview_steps);

        tv_stepsIntotal = (TextView) view.findViewById(R.id.tv_child_stepdata_data);
        tv_distance = (TextView) view.findViewById(R.id.tv_child_rangedata_data);
        tv_caloriesburned = (TextView) view.findViewById(R.id.tv_child_klldata_data);
        rl_tips1 = (RelativeLayout) view.findViewById(R.id.layout_childenstep_tipsclick);
        rl_tips2 = (RelativeLayout) view.findViewById(R.id.layout_childenstep_tipsclick2);
        rl_stepsscore = (RelativeLayout) view.findViewById(R.id.rl_stepscore);
        ll_Tips = (RelativeLayout) view.findViewById(R.id.rl_tips2);
        sv_stepsView = (ScrollView) view.findViewById(R.id.sv_stepsview);
        tv_tips1 = (TextView) view.findViewById(R.id.tv_tips1);
        tv_tips1.setText(R.string.MyStepChildFragment);
        rl_tips1.setOnClickListener(this);
        rl_tips2.setOnClickListener(this);

    }
    //获取详情
    private void getData() {
        // Same guard as the sleep screen: a null or empty day skips the request, and substring
        // needs at least ten characters.
        if(!("".equals(ChildMainClickDataActivity.dataday))&&ChildMainClickDataActivity.dataday!=null) {
            dataday = ChildMainClickDataActivity.dataday.substring(0,10);

            String dataJson = HttpUrlRequest.getInstance().queryMainStepsDataUp(getActivity(), "1", dataday, "getSteps.do");
            // 解析
            StepsDayCount fromJson = JsonUtil.parseOneDay(dataJson,StepsDayCount.class);
            Log.i("\ufffd\ufffd\ufffd\ufffd\u0373\ufffd\u01bc\u01b2\ufffd",fromJson.getCaloriesburned()+"");
            stepsIntotal = fromJson.getStepsInTotal();
            distance = fromJson.getDistance();
            caloriesburned = fromJson.getCaloriesburned();

            tv_stepsIntotal.setText(stepsIntotal+"");
            tv_distance.setText(distance+"");
            tv_caloriesburned.setText(caloriesburned+"");

            // Hourly records; a later record for the same hour overwrites the earlier slot value.
            info = fromJson.getInfo();

            for (int m = 0; m < info.size(); m++) {
                String measureData = info.get(m).getMeasureData();
                // Characters at index 11 and 12 are read as the hour, so a measuredate with "14"
                // there fills slot 14. measureData must parse as a float.
                int fromHour = Integer.parseInt(info.get(m).getMeasuredate().substring(11, 13));

                // Scans every slot and writes only the matching one, so an hour outside 0 to 23
                // writes nothing.
                for (int n = 0; n < dataSetHour.length; n++) {
                    if (n == fromHour) {
                        dataSetHour[n] = Float.parseFloat(measureData);
                        Log.i("\ufffd\ufffd\ufffd\ufffd\u0373\ufffd\u01bc\u01b2\ufffddataSetHour",dataSetHour[n]+"");
                    }
                }
            }
        }

        // The array is created with 24 slots when the fragment is built, so this test passes every
        // time. The chart is set even when no day was selected, and then shows all zeros.
        if (dataSetHour != null && dataSetHour.length != 0) {
            stepDataView.setData(dataSetHour);
        }

    }

    /**
     * 点击tip按钮显示不同布局
     */
    @Override
    public void onClick(View v) {
        // The two click targets mirror each other. The first hides the scroll view, score row and
        // first tip button, and shows the tips panel with the second button; the second restores
        // the original layout.
        switch (v.getId()) {
            case R.id.layout_childenstep_tipsclick:
                ll_Tips.setVisibility(View.VISIBLE);
                rl_tips2.setVisibility(View.VISIBLE);
                sv_stepsView.setVisibility(View.GONE);
                rl_tips1.setVisibility(View.GONE);
                rl_stepsscore.setVisibility(View.GONE);
                break;
            case R.id.layout_childenstep_tipsclick2:
                ll_Tips.setVisibility(View.GONE);
                rl_tips2.setVisibility(View.GONE);
                sv_stepsView.setVisibility(View.VISIBLE);
                rl_tips1.setVisibility(View.VISIBLE);
                rl_stepsscore.setVisibility(View.VISIBLE);
                break;
        }
    }
}
