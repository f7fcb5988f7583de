/*
 * Dialog that lets the user pick a systolic and a diastolic value from two spinners and, on
 * confirmation, writes them to the connected device as a calibration reference. The spinner
 * listeners mirror each selection into string fields and a LinkedHashMap, and update() re-reads
 * both spinners before validation. A successful write stores the chosen spinner positions under
 * cali_high and cali_low, and initView reads them back the next time the dialog opens to preselect
 * the spinners. Results go to the caller through EditBPDialogListener, so
 * setDialogButtonClickListener and setParent must be called before the user presses a button or
 * Back.
 */
package com.braveto.w22.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.FontHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;

import java.util.LinkedHashMap;

public class NewBPDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditBPDialogListener bpDialogListener;
    private Spinner spinnerMeasureBpHigh, spinnerMeasureBpLow;
    /**
     * For each spinner, the text of the selected array item and its index as a string; the index
     * strings are what get saved to preferences.
     */
    private String strHigh = "", strLow = "", positionHigh = "", positionLow = "";
    private FragmentBpMeasure parent;
    /**
     * Holds the keys strHigh, positionHigh, strLow and positionLow, and is handed whole to
     * onFinishListBPDialog after a successful write.
     */
    private LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

    public NewBPDialogFragment() {
    }

    public void setParent(FragmentBpMeasure parent) {
        this.parent = parent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back does not close the dialog but calls parent.goHome(), so setParent must have been
        // called first or parent is null.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            // Override onBackPressed(). Perform the action and don't call super.onBackPressed().
            @Override
            public void onBackPressed() {

                parent.goHome();
            }
        };

        // requestFeature must run before setContentView, because Android refuses window features
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not dismiss, so the dialog ends only through its buttons or the Back
        // override.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_dialog_blood_pressure);
        initView(dialog);

        return dialog;
    }

    public void setDialogButtonClickListener(EditBPDialogListener bpDialogListener) {
        this.bpDialogListener = bpDialogListener;
    }

    private void initView(final Dialog dialog) {
        AppCompatTextView txtHeader1 = (AppCompatTextView) dialog.findViewById(R.id.txt_bp_header1);
        AppCompatTextView txtHeader2 = (AppCompatTextView) dialog.findViewById(R.id.txt_bp_header2);
        spinnerMeasureBpHigh = (Spinner) dialog.findViewById(R.id.spinner_measurebp_high);
        spinnerMeasureBpLow = (Spinner) dialog.findViewById(R.id.spinner_measurebp_low);

        Button btn_yes = (Button) dialog.findViewById(R.id.bt_yes);
        Button btn_no = (Button) dialog.findViewById(R.id.bt_no);
        btn_yes.setOnClickListener(this);
        btn_no.setOnClickListener(this);
        dialog.findViewById(R.id.bt_yes);

        FontHelper.setFont(MyApplication.sRegular, txtHeader1, txtHeader2);
        AppUtil.justify(txtHeader1);
        // The systolic value is stored under "cali_high" and used as a spinner position. A
        // non-numeric stored string throws NumberFormatException here.
        int calibrationSystolicData = Integer.parseInt(PrefUtils.getString(getActivity(), "cali_high", "-1"));

        // Clamps a stored position past the end of the array to the last item; -1 passes through
        // unchanged and is skipped below.
        int systolicPos = checkSpinnerBound(spinnerMeasureBpHigh, calibrationSystolicData);

        if (systolicPos != -1) {//-1 --for first ever launch
            spinnerMeasureBpHigh.setSelection(systolicPos, true);

        }

        spinnerMeasureBpHigh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentview, View v, int position, long id) {

                // Maps the spinner index to its text in R.array.high; that text is later parsed as
                // an integer, so the array items must be numeric.
                String[] stringArray_high = getResources().getStringArray(R.array.high);
                strHigh = stringArray_high[position];//这是高压
                linkedHashMap.put("strHigh", strHigh);
                positionHigh = position + "";
                linkedHashMap.put("positionHigh", positionHigh);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // cali_low holds a spinner position, not a reading; an empty value selects index 20 by
        // default, otherwise the stored index is clamped to the adapter size.
        positionLow = PrefUtils.getString(getActivity(), "cali_low", "");
        Log.e("info", "positionLow---->" + positionLow);
        linkedHashMap.put("positionLow", positionLow);
        if (positionLow.equals("")) {
            spinnerMeasureBpLow.setSelection(20, true);
        } else {
            int diaBPPos = checkSpinnerBound(spinnerMeasureBpLow, Integer.parseInt(positionLow));
            spinnerMeasureBpLow.setSelection(diaBPPos, true);
        }
        spinnerMeasureBpLow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentview, View v, int position, long id) {

                String[] stringArray_low = getResources().getStringArray(R.array.low);
                strLow = stringArray_low[position];//这是低压
                linkedHashMap.put("strLow", strLow);
                positionLow = position + "";
                linkedHashMap.put("positionLow", positionLow);
                Log.e("info", "positionLow-----" + positionLow);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_yes:
                yesButtonClicked();
                break;

            // No dismisses first, then reports false to the listener.
            case R.id.bt_no:
                dismiss();
                bpDialogListener.onFinishBPDialog(false);
                break;
        }
    }

    /**
     * Re-reads both spinners' current positions so strHigh and strLow match what is shown even if
     * no selection callback has run; without it they could still be empty and parseInt in
     * yesButtonClicked would throw.
     */
    private void update() {
        if (spinnerMeasureBpHigh != null) {
            String[] stringArray_high = getResources().getStringArray(R.array.high);
            int position = spinnerMeasureBpHigh.getSelectedItemPosition();
            strHigh = stringArray_high[position];
            linkedHashMap.put("strHigh", strHigh);
            positionHigh = position + "";
            linkedHashMap.put("positionHigh", positionHigh);
        }
        if (spinnerMeasureBpLow != null) {
            String[] stringArray_low = getResources().getStringArray(R.array.low);
            int position = spinnerMeasureBpLow.getSelectedItemPosition();
            strLow = stringArray_low[position];
            linkedHashMap.put("strLow", strLow);
            positionLow = position + "";
            linkedHashMap.put("positionLow", positionLow);
        }
    }

    /**
     * Clamps only the upper end: with 200 items, 250 becomes 199; negative values, and any value
     * when the adapter is empty, are returned as given.
     */
    private static int checkSpinnerBound(Spinner spinner, int position) {
        SpinnerAdapter adapter = spinner.getAdapter();
        int count = adapter.getCount();
        if (count > 0) {
            if (position >= count)
                position = count - 1;
        }
        return position;
    }

    /**
     * onFinishBPDialog(true) follows a successful device write and onFinishBPDialog(false) follows
     * No; onFinishListBPDialog receives the selection map after success, and onResultDialog(true)
     * fires when confirm is pressed while no device is connected.
     */
    public interface EditBPDialogListener {
        void onFinishBPDialog(boolean flag);

        void onFinishListBPDialog(LinkedHashMap<String, String> linkedHashMap);

        void onResultDialog(boolean isSuccess);
    }

    /**
     * Example: 120 over 80 passes; 80 over 120 fails because systolic must exceed diastolic, and 0
     * or 300 fail the exclusive bounds. A failed check only shows a toast and keeps the dialog
     * open.
     */
    private void yesButtonClicked() {
        update();
        int systolicData = Integer.parseInt(strHigh);
        int diastolicData = Integer.parseInt(strLow);

        Log.e("info", "传递到设备--->" + systolicData + diastolicData);
        if ((systolicData > 0 && systolicData < 300) && (diastolicData > 0 && diastolicData < 300) && (systolicData > diastolicData)) {
            //高压、底压的范围 0~300
            if (GlobalData.status_Connected) {
                // A return of 1 counts as success; any other value shows a failure toast and
                // closes the dialog without saving anything.
                int isSuccess = WriteToDevice.sendStandardBP(getActivity(), systolicData, diastolicData);
                if (isSuccess == 1) {
                    PrefUtils.setBoolean(MyApplication.getInstance(), "calibration_set", true);
                    PrefUtils.setString(MyApplication.getInstance(), "bp_measument_to_status", "TRUE");
                    System.out.println("PrefUtils.setString" + PrefUtils.getString(getActivity(), "bp_measument_to_status", ""));
                    // Positions are saved, not the readings themselves, matching how initView
                    // restores the spinners.
                    PrefUtils.setString(MyApplication.getInstance(), "cali_high", positionHigh);
                    PrefUtils.setString(MyApplication.getInstance(), "cali_low", positionLow);
                    // Blocks the calling thread for 200 ms before the listener is notified.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bpDialogListener.onFinishBPDialog(true);
                    bpDialogListener.onFinishListBPDialog(linkedHashMap);
                    dismiss();
                } else {
                    UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_calibration_failed));
                    dismiss();
                }
            } else {
                // Without a connection nothing is sent or saved and the dialog stays open; the
                // listener decides what to show.
                bpDialogListener.onResultDialog(true);
            }

        } else {
            UIToastUtil.setToast(getActivity(), getString(R.string.string_measure_bp_toast));
        }
    }
}
