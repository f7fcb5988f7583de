/*
 * Asks the user a yes/no question after skin calibration fails, and sends the answer both to the
 * target fragment and to the device. Yes reports RESULT_OK with request code 101 and writes 1
 * through WriteToDevice.airDetectionSwitch; No reports RESULT_CANCELED and writes 0. Both then
 * dismiss the dialog. The caller has to set a target fragment before showing it, since onClick
 * calls getTargetFragment without a check.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.braveto.hekaplus.R;
import com.braveto.helolx.ble.WriteToDevice;

public class SkinCalibrationFailedDialog extends DialogFragment implements View.OnClickListener {

    private AppCompatButton btn_no, btn_yes;

    public SkinCalibrationFailedDialog() {

    }

    public static SkinCalibrationFailedDialog newInstance() {
        return new SkinCalibrationFailedDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and the platform dialog theme; the width and dimming are set later in
        // setDialogPosition and onStart.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();

        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Darkens the screen behind the dialog by 60 percent.
        windowParams.dimAmount = 0.6f;
        window.setAttributes(windowParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skindetect, container, false);

        initView(view);

        setDialogPosition();

        return view;
    }

    private void initView(View view) {
        btn_yes = (AppCompatButton) view.findViewById(R.id.btn_yes);
        btn_no = (AppCompatButton) view.findViewById(R.id.btn_no);
        btn_yes.setOnClickListener(this);
        btn_no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no:
                Intent intent1 = null;
                if (getActivity() != null) {
                    // The activity's own launch intent is passed as the result data.
                    intent1 = getActivity().getIntent();
                    getTargetFragment().onActivityResult(101, Activity.RESULT_CANCELED, intent1);
                    WriteToDevice.airDetectionSwitch(getActivity(), 0);

                }
                // Runs even when the activity is detached, in which case neither the result nor
                // the device write happens.
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                break;
            case R.id.btn_yes:
                Intent intent2 = null;
                if (getActivity() != null) {
                    intent2 = getActivity().getIntent();
                    getTargetFragment().onActivityResult(101, Activity.RESULT_OK, intent2);
                    WriteToDevice.airDetectionSwitch(getActivity(), 1);
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }

                break;
        }
    }

    /**
     * Stretches the window to full width and centers it, and asks for the soft keyboard to stay
     * visible.
     */
    private void setDialogPosition() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
