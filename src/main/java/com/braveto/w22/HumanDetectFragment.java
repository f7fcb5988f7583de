/*
 * Walks the user through a three-step hand-detection calibration over Bluetooth LE, with one
 * LinearLayout per step. Each of the first two buttons shows a modal spinner and, on a worker
 * thread, writes two openHumanDetect commands. The device answers with broadcasts that the
 * registered receiver handles. A LEAVE_HAND or HAND reading is sent back as a follow-up command
 * only while the matching flag is armed, and SUCCESS moves to the next layout and clears that
 * flag. The third button records the calibration in preferences, turns notifications off and
 * replaces this screen with another fragment.
 */
package com.braveto.w22;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.fragment.MySettingsFragment;
import com.braveto.w22.utils.LongShowToast;
import com.braveto.w22.utils.PrefUtils;

/**
 * The spinner is a static Dialog, so every instance of this fragment shares it and it outlives
 * each view.
 */
public class HumanDetectFragment extends Fragment implements View.OnClickListener {
    /**
     * Exactly one of these is visible at a time, and setLayout keeps that rule.
     */
    LinearLayout layout1, layout2, layout3;
    Button next_1, next_2, next_3;
    private final static String TAG = "HumanDetectFragment";

    /**
     * Casts the host to MainActivity, so this fragment only works when attached to that activity.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).updateMeasurementTitle(getString(R.string.settings_title_human_detect_calibrations));
        View root = inflater.inflate(R.layout.fragment_human_detect, null);
        // Enables notifications on this characteristic so the device's calibration broadcasts
        // reach the receiver. The matching calls with false on Finish and in onDestroy turn them
        // off, so keep the UUID pair identical in all places.
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0001-facebeadaaaa", true);
        // The receiver is registered here, so it is live only once the view exists; onDestroy
        // unregisters it.
        intView(root);
        // Missing arguments or a missing key leave isDirect false. The value is also copied into
        // MainActivity's static flag so the activity can read it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            isDirect = arguments.getBoolean("isDirect", false);
        }
        MainActivity.isDirectCalib = isDirect;
        return root;
    }

    private void intView(View root) {
        layout1 = (LinearLayout) root.findViewById(R.id.layout_1);
        layout2 = (LinearLayout) root.findViewById(R.id.layout_2);
        layout3 = (LinearLayout) root.findViewById(R.id.layout_3);

        next_1 = (Button) root.findViewById(R.id.next_1);
        next_2 = (Button) root.findViewById(R.id.next_2);
        next_3 = (Button) root.findViewById(R.id.next_3);

        next_1.setOnClickListener(this);
        next_2.setOnClickListener(this);
        next_3.setOnClickListener(this);
        // Every calibration starts on step one, whatever step a previous visit ended on.
        setLayout(layout1);
        //注册广播接收者
        getActivity().registerReceiver(hamanDetectReceiver, hamanDetectIntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in intView. Without it the receiver would keep getting
        // broadcasts after the fragment is destroyed.
        getActivity().unregisterReceiver(hamanDetectReceiver);
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0001-facebeadaaaa", false);
        // After the static reference is cleared, disProgredDialog does nothing until
        // progressDialog(Context) creates a new dialog.
        disProgredDialog();
        progressDialog = null;
    }

    //切换布局
    private void setLayout(LinearLayout layout) {
        // A layout that matches no branch, for example null, leaves every visibility unchanged.
        if (layout == layout1) {
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
            layout1.setVisibility(View.VISIBLE);
        } else if (layout == layout2) {
            layout3.setVisibility(View.GONE);
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
        } else if (layout == layout3) {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.VISIBLE);
        }

    }

    //蓝牙返回数据
    private final BroadcastReceiver hamanDetectReceiver = new BroadcastReceiver() {
        // The flags checked here are set by onClick, and that is how each broadcast is tied to the
        // step the user started.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The reading arrives as a string extra keyed by the action name itself. It is stored
            // even when no step is armed, but it is sent back as mode 3 only while hand_btn is 2.
            if ("com.braveto.w22.ble.BluetoothLeService.ACTION_HUMAN_DETECT_HAND".equals(action)) {
                hand = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_HUMAN_DETECT_HAND");
                if (hand_btn == 2) {
                    WriteToDevice.openHumanDetect(getContext(), 3, hand, "00000000");
                }
            } else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_HUMAN_DETECT_SUCCESS".equals(action)) {
                Log.d(TAG, "SUCCESS: ");
                disProgredDialog();
                // Both flags are checked separately. With leave_hand_btn 1 and hand_btn 0, SUCCESS
                // moves from step one to step two and disarms step one.
                if (leave_hand_btn == 1) {
                    setLayout(layout2);
                    leave_hand_btn = 0;
                }
                if (hand_btn == 2) {
                    setLayout(layout3);
                    hand_btn = 0;
                }

            } else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_HUMAN_DETECT_FAIL".equals(action)) {
                // A failure keeps the current layout, so the user can press the same button again.
                // Both flags are cleared, so later readings are ignored until a button arms one
                // again.
                disProgredDialog();
                LongShowToast.makeText(context, context.getString(R.string.calibration_fails), 3000).show();
                if (leave_hand_btn == 1) {
                    leave_hand_btn = 0;
                }
                if (hand_btn == 2) {
                    hand_btn = 0;
                }
            } else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_HUMAN_DETECT_LEAVE_HAND".equals(action)) {
                // Mirrors the HAND branch: the value is always stored, but it is sent back as mode
                // 4, with "00000000" in the hand slot, only while leave_hand_btn is 1.
                leaveHand = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_HUMAN_DETECT_LEAVE_HAND");
                if (leave_hand_btn == 1) {
                    WriteToDevice.openHumanDetect(getContext(), 4, "00000000", leaveHand);
                }
            }
        }
    };

    //注册广播接收者过滤条件
    private IntentFilter hamanDetectIntentFilter() {
        // Lists the same four actions that onReceive tests, so an action added to one must also be
        // added to the other.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_HUMAN_DETECT_HAND");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_HUMAN_DETECT_SUCCESS");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_HUMAN_DETECT_FAIL");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_HUMAN_DETECT_LEAVE_HAND");
        return intentFilter;
    }

    //手离开表
    int leave_hand_btn = 0;
    //手在表上
    int hand_btn = 0;
    //离开表
    String leaveHand = "";
    /**
     * Reading from the HAND broadcast. next_2 resets it to "" and its worker thread checks it
     * after the wait.
     */
    String hand = "";
    /**
     * Set once from the arguments in onCreateView and read again when Finish is pressed.
     */
    private boolean isDirect = false;
    LinkBleDevice linkDevice;

    //点击校准按钮
    @Override
    public void onClick(View v) {
        // Step one arms leave_hand_btn with 1 and step two arms hand_btn with 2. The receiver
        // compares against these exact values.
        if (v.getId() == R.id.next_1) {
            progressDialog(getContext());
            leave_hand_btn = 1;
            leaveHand = "";
            // Sends mode 1, waits 800 ms, sends mode 2, then waits 3000 ms. If no LEAVE_HAND value
            // has arrived by then, it hides the spinner. leaveHand is reset to "" on each attempt.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        WriteToDevice.openHumanDetect(getContext(), 1, "00000000", "00000000");
                        Thread.sleep(800);
                        WriteToDevice.openHumanDetect(getContext(), 2, "00000000", "00000000");
                        Thread.sleep(3000);
                        // This check runs about 800 + 3000 ms after the click. An empty leaveHand
                        // means no reading arrived, so the spinner is dropped without a toast. If
                        // a reading did arrive, the spinner stays up for SUCCESS or FAIL to close.
                        if ("".equals(leaveHand)) {
                            disProgredDialog();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else if (v.getId() == R.id.next_2) {
            progressDialog(getContext());
            hand_btn = 2;
            hand = "";
            // Same timing as step one, but the timeout checks hand instead of leaveHand.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        WriteToDevice.openHumanDetect(getContext(), 1, "00000000", "00000000");
                        Thread.sleep(800);
                        WriteToDevice.openHumanDetect(getContext(), 2, "00000000", "00000000");
                        Thread.sleep(3000);
                        if ("".equals(hand)) {
                            disProgredDialog();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else if (v.getId() == R.id.next_3) {
            //点击完成
            //校准完成
            PrefUtils.setBoolean(MyApplication.mApplication, "skin_calibration_finished", true);
            // Both calibration keys are set to true together, along with the MAC saved below.
            PrefUtils.setBoolean(MyApplication.mApplication, "skin_calibration_done", true);
            // 保存校准的mac
            String target_mac = PrefUtils.getString(getActivity(), "Target", "");
            // Copies the stored "Target" value, or "" when none is saved, as the MAC this
            // calibration belongs to.
            PrefUtils.setString(MyApplication.mApplication, "skin_calibration_mac", target_mac);
            MainActivity.isHumanDetect = false;
            MainActivity mainActivity = (MainActivity) getActivity();
            // A direct entry recorded on MainActivity or the isDirect argument sends the user to
            // the main content. Both static flags are cleared first so a later visit starts fresh.
            // Otherwise the user goes back to the settings screen.
            if (MainActivity.isHumanDetect_direct || isDirect) {
                MainActivity.isHumanDetect_direct = false;
                MainActivity.isDirectCalib = false;
                mainActivity.switchConent(new NewMainContentFramgment(), true);

            } else {
                mainActivity.switchConent(new MySettingsFragment(), false);
            }
            //关闭通知
            LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0001-facebeadaaaa", false);
        }
    }

    //校准进度条
    public static Dialog progressDialog;

    /**
     * Each call replaces the static reference with a new Dialog. The back key can cancel it, but a
     * touch outside cannot.
     */
    public static void progressDialog(Context context) {
        progressDialog = new Dialog(context, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
    }

    //隐藏进度条
    public static void disProgredDialog() {
        // progressDialog is null until progressDialog(Context) has run, and after the screen is destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
