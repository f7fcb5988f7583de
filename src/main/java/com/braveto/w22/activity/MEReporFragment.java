/*
 * Inflates the report layout and hands the mood view and the energy view their enclosing
 * RelativeLayout through setParentLayout, then returns the root view.
 */
package com.braveto.w22.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.braveto.hekaplus.R;
import com.braveto.w22.view.MEEnergyView;
import com.braveto.w22.view.MEMoodView;

public class MEReporFragment extends Fragment {
    MEEnergyView meEnergyView;
    MEMoodView meMoodView;
    RelativeLayout layout_EnergyView,layout_mood;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout_ attributes on the inflated root are not applied; the
        // fragment manager attaches the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_me_report,null,false);
        layout_EnergyView = (RelativeLayout) view.findViewById(R.id.layout_energy_report);
        layout_mood = (RelativeLayout) view.findViewById(R.id.layout_mood_report);
        meMoodView = (MEMoodView) view.findViewById(R.id.me_report_moodview);
        // If an id is absent from fragment_me_report, findViewById returns null and this call
        // throws a NullPointerException.
        meMoodView.setParentLayout(layout_mood);
        meEnergyView = (MEEnergyView) view.findViewById(R.id.me_report_energyview);
        meEnergyView.setParentLayout(layout_EnergyView);
        return view;
    }
}
