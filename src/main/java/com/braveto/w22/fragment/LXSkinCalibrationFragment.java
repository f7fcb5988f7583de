/*
 * Shows the first screen of the skin calibration flow and hands off to the measurement screen.
 * When the view is built it sets the host activity's title, reads the "isDirect" argument and
 * copies it into the static MainActivity.isDirectCalib. Tapping the next button builds an
 * LXSkinCalibrationMeasurementFragment carrying the same flag and asks MainActivity to swap it in.
 * The other lifecycle overrides only call through to the superclass.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.MainActivity;

public class LXSkinCalibrationFragment extends Fragment implements View.OnClickListener {

    Button next;

    /**
     * Stays false when no arguments were supplied, and is forwarded unchanged to the measurement
     * screen.
     */
    boolean isDirect = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((MainActivity) getActivity()).updateMeasurementTitle(getString(R.string.settings_title_human_detect_calibrations));

        View view = inflater.inflate(R.layout.lx_skin_calibration, null);

        next = view.findViewById(R.id.next);
        next.setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            isDirect = args.getBoolean("isDirect", false);
            MainActivity.isDirectCalib = isDirect;
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == next) {
            Fragment fragment = new LXSkinCalibrationMeasurementFragment();
            Bundle args = new Bundle();
            args.putBoolean("isDirect", isDirect);
            fragment.setArguments(args);
            // The switch happens only when the host is a MainActivity; otherwise the click has no
            // effect.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).switchConent((fragment), false);
            }
        }
    }
}
