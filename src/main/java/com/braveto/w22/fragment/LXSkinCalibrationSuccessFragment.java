/*
 * Shows the last screen of the skin calibration flow and returns home. The "isDesc" argument
 * decides whether the description panel is visible. The end button asks MainActivity to move home
 * and then clears its static isDirectCalib and isHumanDetect_direct flags.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.MainActivity;

public class LXSkinCalibrationSuccessFragment extends Fragment implements View.OnClickListener {

    AppCompatButton end;
    Boolean isDesc = false;
    RelativeLayout desc;
    boolean isDirect = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lx_skin_calibration_completed, null);

        Bundle bundle = this.getArguments();
        // The measurement screen sets isDesc to true only after one of its dialogs returned a
        // result, so the description appears only after a retry path.
        isDesc = bundle.getBoolean("isDesc");
        end = view.findViewById(R.id.end);
        desc = view.findViewById(R.id.desc);
        if(isDesc)
            desc.setVisibility(View.VISIBLE);
        else
            desc.setVisibility(View.GONE);
        end.setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            isDirect = args.getBoolean("isDirect", false);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only a MainActivity host reacts to the click, and the flags are cleared after
        // moveHome(false) is called.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).moveHome(false);
            MainActivity.isDirectCalib = false;
            MainActivity.isHumanDetect_direct = false;
        }
    }
}
