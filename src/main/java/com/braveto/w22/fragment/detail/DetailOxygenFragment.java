/*
 * Shows a blood-oxygen percentage passed in through the fragment arguments. onCreateView binds the
 * views and the help, share and continue handlers in initView. onViewCreated then parses the
 * "data" argument as an integer, shows it with the date, and picks a green, yellow or red
 * indicator at the 95 and 90 thresholds. drawChart can render the same value as a single coloured
 * bar on a 0 to 100 scale, using MyValueFormatter for the label. The continue button behaves by
 * host as in the other detail screens: a main content swap for MainActivity, the report screen for
 * MeasureNowActivity, and hidden for any other host.
 */
package com.braveto.w22.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.MeasureNowActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.activity.NewReportActivity;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.fragment.newreportui.MyMarkerView;

import java.util.ArrayList;

/**
 * 描述：血氧详情
 */
public class DetailOxygenFragment extends Fragment {
    private View view;
    private TextView tv_date;
    private TextView tv_up_data;
    private TextView ig_share;
    private TextView detail_info_tv;
    private BarChart mChart;
    private String title;
    /**
     * Integer percentage parsed from the "data" argument; it drives both the indicator colour and
     * the bar colour.
     */
    private int datacount;
    private String datadate = "";
    private String dataday;
    private TextView tvValue;
    private AppCompatButton btnContinueMeasurement;
    Bundle bundle = null;
    /**
     * Set to 1 when the host is MeasureNowActivity and 0 otherwise; it picks the continue button's
     * action.
     */
    public int flag = 0;
    private ImageView ivImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.detail_oxygen_fragment_new_ui, container, false);
        initView(view);

        return view;
    }

    /**
     * 初始化视图
     **/
    private void initView(View view) {
        tv_date = (TextView) view.findViewById(R.id.tv_bp_day_detail_titledate);
        tv_up_data = (TextView) view.findViewById(R.id.tv_bp_day__detail_up_data);
        detail_info_tv = (TextView) view.findViewById(R.id.detail_info_tv);
        tvValue = (TextView) view.findViewById(R.id.tvValue);
        ivImage = (ImageView) view.findViewById(R.id.ivImage);

        detail_info_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Hlep_MyReport_Activity.class);
                // The help page receives 8, while the share screen below receives flag and request
                // code 9.
                intent.putExtra("help_flag", 8);
                startActivity(intent);
            }
        });
        ig_share = (TextView) view.findViewById(R.id.tv_bp_day_detail_share);
        ig_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("flag", 9);
                // The share handler reads from bundle when clicked, so it relies on onViewCreated
                // having stored the arguments by then.
                intent.putExtra("data", bundle.getString("data"));
                intent.putExtra("date", bundle.getString("date"));
                getActivity().startActivityForResult(intent, 9);

            }
        });

        btnContinueMeasurement = (AppCompatButton) view.findViewById(R.id.btnContinueMeasurement);
        if (getActivity() instanceof MeasureNowActivity) {
            flag = 1;
        }
        btnContinueMeasurement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag == 0) {
                    GlobalData.isMain = true;
                    NewMainContentFramgment mainFragment = new NewMainContentFramgment();
                    switchFragment(mainFragment, "", true);
                } else {
                    Intent intent = new Intent(getActivity(), NewReportActivity.class);
                    // The report screen is told to open on the oxygen trend and to refresh in the
                    // background.
                    intent.putExtra("DASHBOARD_OXYGENTREND", true);
                    intent.putExtra("REFRESH_IN_BG", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button is hidden for hosts that switchFragment does not handle.
        if (!(getActivity() instanceof MainActivity) && !(getActivity() instanceof MeasureNowActivity)) {
            btnContinueMeasurement.setVisibility(View.GONE);
        }
        bundle = getArguments();
        title = bundle.getString("title", "Oxygen");
        // parseInt accepts only integer text; a value such as "97.5", or a missing "data"
        // argument, throws a NumberFormatException.
        datacount = Integer.parseInt(bundle.getString("data"));
        // datadate receives the "data" string, and dataday receives the "date" string shown in the
        // header.
        datadate = bundle.getString("data");
        dataday = bundle.getString("date");
        tv_date.setText(dataday);
        tvValue.setText(datacount + "");
        // Thresholds: 96 gives green, 92 gives yellow and 89 gives red.
        if (datacount >= 95) {
            ivImage.setBackground(getContext().getResources().getDrawable(R.drawable.green));
        } else if (datacount >= 90 && datacount < 95) {
            ivImage.setBackground(getContext().getResources().getDrawable(R.drawable.yellow));

        } else {
            ivImage.setBackground(getContext().getResources().getDrawable(R.drawable.red));

        }

    }

    /**
     * Builds a single-bar chart from value with touch disabled; mChart must be assigned before
     * this is called.
     */
    private void drawChart(float value) {

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);
        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);

        XAxis xAxis = mChart.getXAxis();
        // The x range of 0 to 11, with the bar at x 6, keeps the one bar inside the axis with no
        // labels.
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(11);
        xAxis.setDrawLabels(false);

        mChart.getLegend().setEnabled(false);
        MyMarkerView mv = new MyMarkerView(getActivity(),R.layout.custom_marker_view);

        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart

        mChart.setTouchEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // The y axis is fixed at 0 to 100 with steps of 10, so the bar height reads as a
        // percentage.
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setAxisMaximum(100f);
        leftAxis.setGranularity(10f);

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        yVals1.add(new BarEntry(6, value));
        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisRight().setDrawAxisLine(true);

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "");

        set1.setDrawIcons(false);
        set1.setDrawValues(false);
       // Because datacount is an int, the test of 94 or less is the same as below 95, so the bar
       // colour agrees with the indicator drawable.
       if (datacount >= 95) {
           set1.setColor(ContextCompat.getColor(getActivity(), R.color.oxy_normal_green));
       } else if (datacount >= 90 && datacount <=94) {
           set1.setColor(ContextCompat.getColor(getActivity(), R.color.oxy_low_yellow));
       } else {
           set1.setColor(ContextCompat.getColor(getActivity(), R.color.oxy_very_low_red));

        }
            // This overrides the setDrawValues(false) above, so the value label is drawn through
            // MyValueFormatter.
            set1.setDrawValues(true);
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            // A width of 1 fills the whole unit slot around x 6.
            data.setBarWidth(1f);
            data.setValueFormatter(new MyValueFormatter());
            mChart.setData(data);
        // The chart recomputes from the new data and then redraws.
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }

    /**
     * Formats the bar label from the entry's y value; for example, 97.0 becomes "97.0", then "97"
     * after ".0" is removed, then "97%".
     */
    public class MyValueFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return String.valueOf(entry.getY()).replace(".0", "") + "%";

        }


    }

    /**
     * Hands the fragment to the host's switchConent. Only MainActivity receives the back-stack
     * flag, and nothing happens when the fragment is detached or hosted elsewhere.
     */
    private void switchFragment(Fragment fragment, String tag, Boolean isAddtoStack) {

        if (getActivity() == null)
            return;
        if (getActivity() instanceof MainActivity) {
            MainActivity ra = (MainActivity) getActivity();
            ra.switchConent(fragment, isAddtoStack);
        }
        if (getActivity() instanceof MeasureNowActivity) {
            MeasureNowActivity ra = (MeasureNowActivity) getActivity();
            ra.switchConent(fragment);
        }

    }
}
