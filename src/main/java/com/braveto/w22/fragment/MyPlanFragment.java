/*
 * Lets the user pick a plan length in minutes, send it to the connected BLE device and keep it in
 * the "plantimedata" preferences under "timeplan". onCreateView reads the saved value (120 when
 * absent) into min and shows it in two labels. Tapping tvClickhere opens a popup with a
 * PickerView, but only while GlobalData.status_Connected is set. Scrolling the picker changes min
 * at once, and the confirm button posts SELECTOK to mHandler. The handler writes a 12-byte frame
 * carrying min and, on success, updates the labels and saves the value. Every dismissal of the
 * popup reloads min from preferences, so an unconfirmed pick is dropped.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class MyPlanFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = MyPlanFragment.class.getSimpleName();


    private Activity activity;
    //点击Sleep时间段
    private AppCompatTextView tvClickhere;
    //设置时间弹出内容
    private AppCompatTextView tvTimeInside;
    //计划时长文字
    private AppCompatTextView tvMinInText;
    // 弹出类
    private PopupWindow popupWindow;
    private ViewGroup viewGroup;
    /**
     * Both are templates whose "{0}" is replaced with min before they are shown.
     */
    private String plan_label, txtMinuteText;

    /**
     * Minute value shared by the picker, the handler and the labels; it may hold an unconfirmed
     * pick until the popup is dismissed. The initial 120 is overwritten in onCreateView by the
     * saved value.
     */
    private int min = 120;
    private MyHandler mHandler;
    /**
     * Message code the confirm button sends; handleMessage acts on no other code.
     */
    private static final int SELECTOK = 44;

    private LinkBleDevice instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
        GlobalData.isMain = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) this.getActivity()).updateMeasurementTitle(getString(R.string.health_plan));
        // Kept so the popup layout can later be inflated with this container's layout params
        // without being attached to it.
        viewGroup = container;
        View view = inflater.inflate(R.layout.fragment_leftmenu_myplan_new, container, false);

        instance = LinkBleDevice.getInstance(getActivity());
        activity = getActivity();
        plan_label = activity.getResources().getString(
                R.string.string_myplan_text2);
        txtMinuteText = activity.getResources().getString(
                R.string.min);
        initUI(view);
        initHandler();
        // Builds 700 entries: the seven values 30, 45, 60, 75, 90, 105 and 120, repeated 100
        // times, as the list handed to the picker.
        data = new ArrayList<String>();
        for (int j = 0; j < 100; j++) {
            for (int i = 30; i < 121; i += 15) {
                data.add(i + "");
            }
        }
        Log.i(TAG, "data = " + data);
        SharedPreferences sp = getActivity().getSharedPreferences("plantimedata", Context.MODE_PRIVATE);
        int timeplan = sp.getInt("timeplan", 120);
        Log.i(TAG, "timeplan = " + timeplan);
        // The saved value replaces the field default, so the labels show the last confirmed plan.
        this.min = timeplan;
        //设置默认值
        tvMinInText.setText(plan_label.replace("{0}", min + ""));
        tvTimeInside.setText(txtMinuteText.replace("{0}", min + ""));
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
        return view;
    }

    private void initHandler() {
        mHandler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == SELECTOK) {
                    // Bytes 0–4 and 7–11 are fixed, byte 5 carries min and byte 6 holds the low 8
                    // bits of the sum of bytes 2 to 5.
                    byte[] writeBytes = new byte[12];
                    writeBytes[0] = 0x12;
                    writeBytes[1] = 0x34;
                    writeBytes[2] = 0x0B;
                    writeBytes[3] = 0x17;
                    writeBytes[4] = 0x01;
                    // Picker values run from 30 to 120, so min fits in a signed byte without
                    // wrapping.
                    writeBytes[5] = (byte) min;
                    // Worked example for min = 120: 11 + 23 + 1 + 120 = 155, which as a Java byte
                    // is -101 (0x9B).
                    writeBytes[6] = (byte) (writeBytes[2] + writeBytes[3] + writeBytes[4] + writeBytes[5]);
                    writeBytes[7] = 0x00;
                    writeBytes[8] = 0x00;
                    writeBytes[9] = 0x00;
                    writeBytes[10] = 0x43;
                    writeBytes[11] = 0x21;
                    Log.i("min :", writeBytes[5] + "");
                    // The boolean result picks which toast is shown; only a true result updates
                    // the labels and saves min.
                    boolean isSuccess = instance.setDataWriteRXCharacteristic("1aabcdef-1111-2222-0000-facebeadaaaa",
                            "facebead-ffff-eeee-0020-facebeadaaaa", writeBytes);
                    if (isSuccess) {
                        //设置默认值
                        tvMinInText.setText(plan_label.replace("{0}", min + ""));
                        tvTimeInside.setText(txtMinuteText.replace("{0}", min + ""));

                        // The commit happens before the popup is dismissed below, so the dismiss
                        // listener reloads the value just saved. After a failed write it reloads
                        // the previous value instead, and the pick is lost.
                        SharedPreferences sp = getActivity().getSharedPreferences("plantimedata", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("timeplan", min);
                        editor.commit();
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_MyPlanFragment_ok));
                    } else {
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_MyPlanFragment_error));
                    }
                    // Nulling the field makes the next tap build a fresh popup instead of reusing
                    // this one.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            }
        };
    }

    private void initUI(View view) {
        tvClickhere = (AppCompatTextView) view.findViewById(R.id.tvClickhere);
        tvTimeInside = (AppCompatTextView) view.findViewById(R.id.tvTimeInside);
        tvMinInText = (AppCompatTextView) view.findViewById(R.id.tvMinInText); 

        tvClickhere.setOnClickListener(this);
    }

    /**
     * With no popup, a new one is built. With an existing one, it is only dismissed, and the
     * caller then shows that same instance again.
     */
    private void getweightPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            initWeightPopuptWindow();
        }
    }

    private SpannableString msp = null;

    /**
     * 选择计划时长的弹出框
     */
    protected void initWeightPopuptWindow() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View popupWindow_view = layoutInflater.inflate(
                R.layout.weight_pupwindow, viewGroup, false);

        // Focusable is true so the popup takes touch and key events; both dimensions match the
        // parent.
        popupWindow = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable dw = new ColorDrawable(0x90000000);

        popupWindow.setBackgroundDrawable(dw);

        Button btn_selectweight_success = (Button) popupWindow_view
                .findViewById(R.id.btn_selectweight_success);
        btn_selectweight_success.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming goes through mHandler instead of writing directly; the BLE write and
                // the label updates run in handleMessage.
                mHandler.sendEmptyMessage(SELECTOK);
            }
        });

        final PickerView pv = (PickerView) popupWindow_view
                .findViewById(R.id.weight_pv);
        try {
            // indexOf returns the first match, so the picker starts within the first block of
            // seven entries.
            pv.setData(data, data.indexOf(min + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        pv.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                try {
                    // Only the field changes here; nothing is sent or saved until the confirm
                    // button is pressed.
                    min = Integer.parseInt(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismiss, including after a successful confirm. It restores min to
                // the saved value (default 120) and moves the picker back to it.
                min = activity.getSharedPreferences("plantimedata", Context.MODE_PRIVATE).getInt("timeplan", 120);
                try {
                    pv.setData(data, data.indexOf(min + ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvClickhere:

                // The picker is offered only while the BLE link is flagged as connected; otherwise
                // a short toast is shown.
                if (GlobalData.status_Connected) {
                    getweightPopupWindow();
                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                } else {
                    Toast.makeText(
                            getActivity(),
                            activity.getResources().getString(
                                    R.string.ble_connect_status_ble_nolinkble),
                            Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }

    /**
     * Picker list filled in onCreateView; the popup that reads it is built only later, from a
     * click.
     */
    private List<String> data;

}
