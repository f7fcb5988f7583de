package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.braveto.hekaplus.R;

/**
 * Shown after a failed skin calibration when the user says the band may not sit right: how to wear
 * it, then a new measurement. The button reports RESULT_OK to the target fragment under its
 * request code; a target must be set before showing. The dialog cannot be cancelled, so the
 * calibration always goes on.
 */
public class SkinCalibrationCheck extends DialogFragment implements View.OnClickListener {

    private final int titleRes;
    private final int messageRes;

    public SkinCalibrationCheck() {
        this(R.string.skin_check_fit_title_own2, R.string.skin_check_fit_message_own2);
    }

    SkinCalibrationCheck(int titleRes, int messageRes) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        setCancelable(false);
    }

    /**
     * If the state is already saved, super.show throws IllegalStateException; the dialog is then
     * added with a commit that allows state loss.
     */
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
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.6f;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_skin_calibration_check_own, container, false);
        ((TextView) view.findViewById(R.id.tv_skin_check_title)).setText(titleRes);
        ((TextView) view.findViewById(R.id.tv_skin_check_message)).setText(messageRes);
        AppCompatButton btn_ok = (AppCompatButton) view.findViewById(R.id.btn_skin_check_ok);
        btn_ok.setOnClickListener(this);
        setDialogPosition();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_skin_check_ok) {
            Fragment target = getTargetFragment();
            if (getActivity() != null && target != null) {
                Intent intent = getActivity().getIntent();
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        }
    }

    private void setDialogPosition() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
    }
}
