package com.braveto.w22.view.picker.wheelpicker.picker;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.view.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog with one wheel of options and an optional label beside it. OK reports the option
 * the wheel rests on through OnOptionPickListener; Cancel reports nothing.
 */
public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String option);
    }

    /** PickerView's row height; the wheel shows offset rows above and below the selected one. */
    private static final float WHEEL_ROW_HEIGHT_SP = 40;

    protected final Activity activity;
    protected final List<String> options = new ArrayList<String>();
    protected int selectedIndex;
    private int offset = 2;
    private String label;
    private OnOptionPickListener onOptionPickListener;

    protected OptionPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Number of options visible above and below the selected one.
     */
    public void setOffset(int offset) {
        this.offset = Math.max(1, offset);
    }

    /**
     * Text after the wheel, such as a unit.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.onOptionPickListener = listener;
    }

    public void show() {
        if (activity.isFinishing() || options.isEmpty()) {
            return;
        }
        final String[] picked = {options.get(Math.max(0, Math.min(selectedIndex, options.size() - 1)))};
        PickerView wheel = new PickerView(activity);
        wheel.setData(options, selectedIndex);
        wheel.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                picked[0] = text;
            }
        });
        final Dialog dialog = createDialog(activity, new Runnable() {
            @Override
            public void run() {
                if (onOptionPickListener != null) {
                    onOptionPickListener.onOptionPicked(picked[0]);
                }
            }
        });
        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.ll_picker_content);
        content.addView(wheel, new LinearLayout.LayoutParams(0, wheelHeight(activity, offset), 1));
        if (label != null && label.length() > 0) {
            TextView labelView = new TextView(activity);
            labelView.setText(label);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            content.addView(labelView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
    }

    static int wheelHeight(Activity activity, int offset) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, WHEEL_ROW_HEIGHT_SP * (2 * offset + 1),
                activity.getResources().getDisplayMetrics());
    }

    /**
     * The picker frame shared with DatePicker: a full-width dialog at the bottom of the screen
     * with Cancel and OK. onOk runs after the dialog is closed by OK.
     */
    static Dialog createDialog(Activity activity, final Runnable onOk) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(activity).inflate(R.layout.picker_dialog_own, null);
        dialog.setContentView(root);
        root.findViewById(R.id.tv_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.findViewById(R.id.tv_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onOk.run();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
