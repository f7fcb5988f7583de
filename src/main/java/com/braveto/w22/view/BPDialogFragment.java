/*
 * Shows a dialog without a title bar where the user picks a high and a low value from two
 * spinners. The spinner listeners keep the latest choice and its position in fields, and the
 * confirm handler reads those fields. On confirm the pair is validated, sent through WriteToDevice
 * and saved to preferences together with the positions. Cancel only dismisses.
 */
package com.braveto.w22.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.braveto.hekaplus.R;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;

public class BPDialogFragment extends DialogFragment {
    private static final String TAG = BPDialogFragment.class.getSimpleName();

    private Spinner spinnerMeasureBpHigh, spinnerMeasureBpLow;
    /**
     * These defaults apply if a spinner never reports a selection; 80 over 50 passes the confirm
     * check.
     */
    private String strHigh = "80", strLow = "50";
    private String positionHigh = "0", positionLow = "0";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        WindowManager.LayoutParams mParams = dialog.getWindow().getAttributes();
        mParams.windowAnimations = R.style.Animation_CustomDialog;
        // Window features must be requested before setContentView, so this order is required.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_blood_pressure);
        spinnerMeasureBpHigh = (Spinner) dialog.findViewById(R.id.spinner_measurebp_high);
        spinnerMeasureBpHigh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes R.array.high directly, so the spinner's entries must follow
                // that array's order.
                String[] strHightArray = getResources().getStringArray(R.array.high);
                strHigh = strHightArray[position];
                positionHigh = "" + position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerMeasureBpLow = (Spinner) dialog.findViewById(R.id.spinner_measurebp_low);
        spinnerMeasureBpLow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is the same lookup as for the high spinner, against R.array.low.
                String[] strLowArray = getResources().getStringArray(R.array.low);
                strLow = strLowArray[position];
                positionLow = "" + position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // parseInt throws NumberFormatException if the chosen entry is not a plain
                // integer.
                int intHigh = Integer.parseInt(strHigh);
                int intLow = Integer.parseInt(strLow);
                // Both values must lie in 1..299 and high must exceed low. For example, 120/80
                // passes, while 80/80 shows the toast and leaves the dialog open.
                if (intHigh > 0 && intHigh < 300 && intLow > 0 && intLow < 300 && intHigh > intLow) {
                    WriteToDevice.sendStandardBP(getActivity(), intHigh, intLow);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.isActive();

                    Log.i(TAG, "strHigh = " + strHigh + "  strLow = " + strLow);
                    // The value is stored as high#low#highPosition#lowPosition, e.g. 120#80#3#2,
                    // so one string holds both the values and the spinner positions.
                    PrefUtils.setString(getActivity(), "bp_measument_to_local", strHigh + "#"
                            + strLow + "#" + positionHigh + "#" + positionLow);
                    dismiss();
                } else {
                    UIToastUtil.setToast(getActivity(),
                            getString(R.string.string_measure_bp_toast));
                }
            }
        });
        dialog.findViewById(R.id.bt_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
