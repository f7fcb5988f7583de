/*
 * Shows mood and energy levels from a measurement, passed in through the fragment arguments.
 * onCreateView binds the views and click handlers through initView. onViewCreated then reads the
 * "data", "data_energy", "date" and "dateday" arguments and maps the mood and energy text to
 * levels of 25, 50 or 75 through dealWithMood and dealWithEnergy. It feeds those levels to the
 * mood graph and the fatigue view. The continue button depends on the host: MainActivity gets a
 * fresh main content fragment swapped in, MeasureNowActivity opens the report screen, and any
 * other host has the button hidden.
 */
package com.braveto.w22.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.braveto.w22.view.HrvGraphFatigueView;
import com.braveto.w22.view.HrvGraphMoodView;

/**
 * 描述：情绪状态
 */
public class DetailMEFragment extends Fragment {
    private View view;
    private TextView tv_date;
    private TextView tv_up_data;
    private HrvGraphMoodView graphMood;
    private HrvGraphFatigueView fatigueView;
    private String hrvStr;
    private String hrvStrEnergy;
    /**
     * Mood level written by dealWithMood: 25, 50 or 75, with 50 when the text is not recognised.
     */
    private float hrvValue;
    /**
     * Energy level written by dealWithEnergy: 25, 50 or 75, with 25 when the text is not
     * recognised.
     */
    private float hrvValueEnergy;
    private String datadate;
    private String datacount;
    private String dataEnergy;
    private TextView ig_share;
    private TextView detail_info_tv;
    private AppCompatButton btnContinueMeasurement;
    /**
     * Set to 1 in initView when the host is MeasureNowActivity and left at 0 otherwise; it picks
     * the continue button's action.
     */
    public int flag = 0;
    Bundle bundle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.detail_me_fragment, container, false);
        // Only views and listeners are set up here; the data is filled in later, in onViewCreated.
        initView(view);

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
        graphMood = (HrvGraphMoodView) view.findViewById(R.id.hrvGraphMood);
        ig_share = (TextView) view.findViewById(R.id.tv_mood_day_detail_share2);
        ig_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                // The share handler reads datacount and datadate when it is clicked, so it sends
                // the values stored by onViewCreated; 5 is used both as the flag extra and as the
                // request code.
                intent.putExtra("flag", 5);
                intent.putExtra("data", datacount);
                intent.putExtra("date", datadate);
                getActivity().startActivityForResult(intent, 5);
            }
        });
        btnContinueMeasurement = (AppCompatButton)view.findViewById(R.id.btnContinueMeasurement);
        fatigueView= (HrvGraphFatigueView) view.findViewById(R.id.hrvGraphFatigueView);
        // The host type is checked once, when the view is built.
        if (getActivity() instanceof MeasureNowActivity) {
            flag = 1;
        }
        btnContinueMeasurement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With flag 0 the host is not MeasureNowActivity. GlobalData.isMain is set, then
                // switchFragment swaps in the main content, which has an effect only for a
                // MainActivity host.
                if (flag == 0) {
                    GlobalData.isMain = true;
                NewMainContentFramgment mainFragment = new NewMainContentFramgment();
                switchFragment(mainFragment,"",true);
                } else {
                    Intent intent = new Intent(getActivity(), NewReportActivity.class);
                    intent.putExtra("DASHBOARD_MOODTREND",true);
                    intent.putExtra("REFRESH_IN_BG", true);
                    // CLEAR_TOP means that if NewReportActivity is already in the task, the
                    // activities above it are closed and it is brought forward rather than stacked
                    // again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);

                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button is hidden for hosts other than MainActivity and MeasureNowActivity, because
        // switchFragment handles only those two.
        if (!(getActivity() instanceof MainActivity) && !(getActivity() instanceof MeasureNowActivity)) {
            btnContinueMeasurement.setVisibility(View.GONE);
        }
        // getArguments() must be non-null and must carry "data" and "data_energy", because both
        // dealWith methods call equals on them; a missing string throws a NullPointerException.
        bundle = getArguments();
        datacount = bundle.getString("data");
        dataEnergy = bundle.getString("data_energy");
        datadate = bundle.getString("date");
        String dateDay = bundle.getString("dateday");
        tv_date.setText(dateDay);
        // Both mappings must run before the views are fed, since they write hrvValue and
        // hrvValueEnergy. For example, data equal to the main_Calm text gives hrvValue 50, so
        // graphMood receives 50.
        dealWithMood(datacount);
        dealWithEnergy(dataEnergy);
        fatigueView.setData(hrvValueEnergy);
        // The int cast loses nothing here, because every level is a whole number.
        graphMood.addValue((int) hrvValue);
    }

    /**
     * Reads the record from the host activity's intent extras instead of the arguments, and also
     * writes the mood label to tv_up_data.
     */
    private void getData() {
        Intent intent = getActivity().getIntent();
        datacount = intent.getStringExtra("data");
        datadate = intent.getStringExtra("date");
        tv_date.setText(datadate);
        dealWithMood(datacount);
        graphMood.addValue((int) hrvValue);
        tv_up_data.setText(hrvStr);
    }

    /**
     * 情绪状态数据处理
     **/
    private void dealWithMood(String datacount) {
        // Matching uses the localised main_ display strings, so the caller must pass exactly the
        // same resource text for the current locale.
        if (datacount.equals(getResources().getString(R.string.main_Depression))) {
            hrvStr = getResources().getString(R.string.main_Depression);
            hrvValue = 25.0f;
        } else if (datacount.equals(getResources().getString(R.string.main_Calm))) {
            hrvStr = getResources().getString(R.string.main_Calm);
            hrvValue = 50.0f;
        } else if (datacount.equals(getResources().getString(R.string.main_Excitement))) {
            hrvStr = getResources().getString(R.string.main_Excitement);
            hrvValue = 75.0f;
        } else {
            // Unrecognised mood text gives an empty label and the middle level, 50.
            hrvStr = "";
            hrvValue = 50.0f;
        }
    }

    /**
     * Hands the fragment to the host's switchConent. Only MainActivity receives the back-stack
     * flag, tag is not passed on, and nothing happens when the fragment is detached or hosted
     * elsewhere.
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
    /**
     * Maps the energy text: Normal gives 25, Tired 50 and Very tired 75. Anything else gives an
     * empty label and 25, the same level as Normal.
     */
    private void dealWithEnergy(String energy) {
            if(energy.equals(getResources().getString(R.string.main_Normal))) {
                hrvStrEnergy = getResources().getString(R.string.main_Normal);
                hrvValueEnergy = 25.0f;
            } else if(energy.equals(getResources().getString(R.string.main_Tired))) {
                hrvStrEnergy = getResources().getString(R.string.main_Tired);
                hrvValueEnergy = 50.0f;
            } else if(energy.equals(getResources().getString(R.string.main_Verytired))) {
                hrvStrEnergy = getResources().getString(R.string.main_Verytired);
                hrvValueEnergy = 75.0f;
            } else {
                hrvStrEnergy = "";
                hrvValueEnergy = 25.0f;
            }
    }
}
