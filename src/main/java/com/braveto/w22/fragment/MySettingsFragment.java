/*
 * Shows the app settings screen inside MainActivity, with each row wired to onClick, which either
 * picks a fragment to swap in through MainActivity.switchConent or opens a dialog or toast. Screen
 * tracking relies on static flags in MainActivity and GlobalData, which each navigation branch
 * sets before switching. Most device actions first check GlobalData.status_Connected. Static
 * nested DialogFragments handle unpairing, resetting blood-pressure calibration and the device-off
 * command; because they have no outer instance, unBindDialogFragment navigates through the static
 * mactivity set in onAttach. Logout clears stored data, the database, scheduled jobs and the
 * Firebase instance id before opening LoginActivity.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.BleServiceHelper;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.HumanDetectFragment;
import com.braveto.w22.activity.LoginActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.service.NotificationService;
import com.braveto.w22.utils.BroadcastHelper;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.Logs;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.UIToastUtil;

import java.io.IOException;

/**
 * app设置界面
 */
@SuppressLint("ValidFragment")
public class MySettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Being static, this tag is also used by HeloOffDialogFragment's log.
     */
    private static final String TAG = "MySettingsFragment";
    private View bindDeviceLayout;
    private View stopDeviceLayout;
    private View aboutMeLayout;
    private View upDataLayout;
    private View plunginLayout;
    private View exitLoginLayout;
    /**
     * Passed as the title argument of switchFragment, which never reads it, and it stays empty.
     */
    private String title = "";
    private RelativeLayout rlWorldAccount, rlLedSetting;

    private RelativeLayout rlResetCalibration;

    private View mysetting_disclaimer;

    private View humanDetect;

    private View layout_register_your_wgn;
    /**
     * Created in onCreateView on the main thread, so posted runnables run on the UI looper.
     */
    Handler handler;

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
        // restore the sliding menu touch mode
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each navigation branch in onClick clears isMysetting before switching away, so coming
        // back to this screen must set it again here.
        MainActivity.isMysetting = true;
        GlobalData.isMainFragment = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) getActivity()).updateMeasurementTitle(getString(R.string.string_mysettings_main_titletext));
        // Must exist before the post below; the skin-calibration shortcut posts its switch through
        // it.
        handler = new Handler();
        View view = inflater.inflate(R.layout.fragment_leftmenu_settings_modifi, container, false);
        initUI(view);
        // disable sliding menu touch while settings are shown
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
        // When the caller passes skin_calibration_done as true, the screen jumps straight to
        // HumanDetectFragment. Posting the switch runs it on a later main-loop pass, after this
        // view has been built and returned.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean("skin_calibration_done", false)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HumanDetectFragment fr = new HumanDetectFragment();
                    GlobalData.isMain = false;
                    MainActivity.isMysetting = false;
                    MainActivity.isHumanDetect = true;
                    // isHumanDetect_direct marks that the detect screen was reached through this
                    // argument rather than a row click.
                    MainActivity.isHumanDetect_direct = true;
                    if (fr != null) {
                        switchFragment(fr, title, false);
                    }
                }
            });
        }

        return view;

    }

    /**
     * Looks up every row and registers this fragment as its click listener, so all taps reach
     * onClick, which dispatches by view id. Calling this before getArguments ensures all listeners
     * exist before any posted switch runs.
     */
    private void initUI(View contentView) {
        upDataLayout = contentView.findViewById(R.id.layout_setting_checkupdata);
        humanDetect = contentView.findViewById(R.id.layout_setting_human_detect_calibration);
        aboutMeLayout = contentView.findViewById(R.id.layout_setting_aboutdevice);
        exitLoginLayout = contentView.findViewById(R.id.layout_setting_exit);
        bindDeviceLayout = contentView.findViewById(R.id.layout_setting_binddevice);
        stopDeviceLayout = contentView.findViewById(R.id.layout_setting_unpair_device);
        rlResetCalibration = (RelativeLayout) contentView.findViewById(R.id.layout_reset_calibration);
        // Forced visible in code, whatever the layout declares.
        rlResetCalibration.setVisibility(View.VISIBLE);

        stopDeviceLayout.setOnClickListener(this);
        humanDetect.setOnClickListener(this);
        exitLoginLayout.setOnClickListener(this);
        aboutMeLayout.setOnClickListener(this);
        upDataLayout.setOnClickListener(this);
        bindDeviceLayout.setOnClickListener(this);
        rlResetCalibration.setOnClickListener(this);
        plunginLayout = contentView.findViewById(R.id.layout_setting_plugin);
        plunginLayout.setOnClickListener(this);
        rlWorldAccount = (RelativeLayout) contentView.findViewById(R.id.layout_setting_worldaccount);
        rlWorldAccount.setOnClickListener(this);
        rlLedSetting = (RelativeLayout) contentView.findViewById(R.id.layout_led_control);
        rlLedSetting.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // fg stays null for branches that only show a dialog or toast, so the switch at the end
        // runs only for navigation branches.
        Fragment fg = null;
        // Forwarded as switchConent's second argument; no branch changes it, so row clicks always
        // pass false.
        boolean bool = false;
        switch (v.getId()) {
            case R.id.layout_setting_checkupdata:
                fg = new CheckForUpdates();
                GlobalData.isMain = false;
                MainActivity.isMysetting = false;
                MainActivity.isCheckForUpdates = true;
                break;

            case R.id.layout_setting_aboutdevice:
                fg = new AboutMeFragment();
                GlobalData.isMain = false;
                MainActivity.isMysetting = false;
                MainActivity.isAboutHelo = true;
                break;
            case R.id.layout_setting_plugin:
                fg = new PluginManagerFragment();
                GlobalData.isMain = false;
                MainActivity.isMysetting = false;
                MainActivity.isPlungin = true;
                break;
            case R.id.layout_setting_exit:
                exit2Login();
                break;
            case R.id.layout_setting_unpair_device:
                new unBindDialogFragment().show(getActivity().getSupportFragmentManager(), "dialog");
                break;
            case R.id.layout_setting_binddevice:
                // With a device connected the device-off dialog opens; with none connected the tap
                // does nothing.
                if (GlobalData.status_Connected) {
                    new HeloOffDialogFragment()
                            .show(getActivity().getSupportFragmentManager(), "dialog");
                }
                break;
            case R.id.layout_setting_worldaccount:
                fg = new WorldAccountFragment();
                GlobalData.isMain = false;
                MainActivity.isMysetting = false;
                MainActivity.isCheckForUpdates = true;
                break;
            case R.id.layout_setting_human_detect_calibration:
                if (GlobalData.status_Connected) {
                    // The firmware version is stored as a decimal string and is empty when
                    // unknown; the unpair dialog also clears it. A stored value that is not a
                    // number makes parseInt throw NumberFormatException.
                    String version_firmware = PrefUtils.getString(getActivity(), "version_firmware", "");
                    // LX+ devices need firmware 5124 or above. For example, "5120" gives 5120 <
                    // 5124, so the user gets a toast and an update check, while "5124" opens
                    // HumanDetectFragment.
                    if (GlobalData.isLxPlus) {
                        if (version_firmware.equals("")) {
                            // firmware version unknown, nothing to open
                        } else if (Integer.parseInt(version_firmware) < 5124 && !version_firmware.equals("")) {
                            Log.d(TAG, "firmware version = " + version_firmware);
                            UIToastUtil.setLongToast(getActivity(), "Please update your DeviceLX+ Firmware to above 5124");
                            try {
                                // Blocks the UI thread for 3 milliseconds before the update check
                                // starts.
                                Thread.sleep(3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            BleServiceHelper.checkfirmwareUpdata(getActivity(), Integer.valueOf(version_firmware), false);
                        } else {
                            fg = new HumanDetectFragment();
                            GlobalData.isMain = false;
                            MainActivity.isMysetting = false;
                            MainActivity.isHumanDetect = true;
                        }
                    } else {
                        // Other devices need 5108 or above. For example, "5107" gives a toast and
                        // an update check, while "5108" opens LXSkinCalibrationFragment.
                        if (version_firmware.equals("")) {
                            // firmware version unknown, nothing to open
                        } else if (Integer.parseInt(version_firmware) < 5108 && !version_firmware.equals("")) {
                            Log.d(TAG, "firmware version = " + version_firmware);
                            UIToastUtil.setLongToast(getActivity(), "Please update your Device LX or Device Classic Firmware to above 5108");
                            try {
                                Thread.sleep(3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            BleServiceHelper.checkfirmwareUpdata(getActivity(), Integer.valueOf(version_firmware), false);
                        } else {
                            fg = new LXSkinCalibrationFragment();
                            GlobalData.isMain = false;
                            MainActivity.isMysetting = false;
                            MainActivity.isHumanDetect = true;
                        }
                    }
                } else {
                    UIToastUtil.setMRToast(getActivity(), "Please connect your Helo device");
                }
                break;
            case R.id.layout_reset_calibration:
                // Needs a live connection because BPDialogFragment sends a reset command to the
                // device.
                if (GlobalData.status_Connected) {
                    new BPDialogFragment().show(getActivity().getSupportFragmentManager(), "dialog");
                } else {
                    UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.ble_connect_status_ble_nolinkble));
                }
                break;
            case R.id.layout_led_control:
                if (GlobalData.status_Connected) {
                    // LED settings open only for devices that are not LX+; LX+ gets the
                    // led_no_support toast instead.
                    if (!GlobalData.isLxPlus) {
                        fg = new LedSettingFragment();
                        GlobalData.isMain = false;
                        MainActivity.isMysetting = false;
                        MainActivity.isCheckForUpdates = true;
                    } else {
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.led_no_support));
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
                }
                break;
            default:
                break;
        }
        // The single point where a chosen destination is handed to MainActivity.
        if (fg != null) {
            switchFragment(fg, null, bool);
        }
    }

    private void exit2Login() {
        // Only builds and shows the confirmation; all logout work runs in the positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.excited_title));
        builder.setMessage(getString(R.string.excited_hint));
        builder.setIcon(R.drawable.icon_maindata_fatigue);
        builder.setPositiveButton(getString(R.string.excited_sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The user id is read before PrefUtils.removeAllSp below wipes
                        // preferences. Reading it afterwards would return the empty default and
                        // skip the database cleanup.
                        MyApplication.getInstance().doUnbindService();
                        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                        // An empty id skips database deletion. A non-numeric id makes parseInt
                        // throw before anything is deleted.
                        if (!userIdStr.equals("")) {
                            Log.i(TAG, "userIdStr = " + userIdStr);
                            int userId = Integer.parseInt(userIdStr);
                            DBManager dbHelper = new DBManager(getActivity());
                            dbHelper.deleteOldPerson(userId + "");
                            dbHelper.closeDB();
                            NewDBHelper.getInstance(getActivity()).deleteDB();
                        }

                        // When connected, sends the unbind command, marks the connection down and
                        // refreshes the notification; otherwise it only stops any running scan.
                        if (GlobalData.status_Connected) {
                            WriteToDevice.unbindDevice(getActivity());
                            GlobalData.status_Connected = false;
                            NotificationService.updateNotification();
                        } else {
                            MyApplication.stopScanLeDevice();
                        }

                        MyApplication.getInstance().last_scan_process_time = -1;
                        PrefUtils.removeAllSp(getActivity());
                        PrefUtils2MyReport.removeAllSp(getActivity());
                        // JobScheduler exists only from API 21 (Lollipop), hence the guard.
                        // cancelAll cancels every job this app has scheduled.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ((JobScheduler) getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
                        }
                        // deleteInstanceId is a blocking call that must not run on the main
                        // thread, so it runs on its own thread; an IOException is only printed.
                        Thread resetTokenThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FirebaseInstanceId.getInstance().deleteInstanceId();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        resetTokenThread.start();
                        // finish only schedules the teardown, so getActivity() still returns the
                        // host for the Intent and startActivity below. When the host is destroyed,
                        // this fragment's onDestroy also runs.
                        getActivity().finish();
                        dialog.dismiss();
                        GlobalData.isFriendMainPage = false;
                        // Drops the cached lists held in GlobalData so the next login starts
                        // without the previous user's data.
                        GlobalData.GlobalData_list = null;
                        GlobalData.GlobalData_datedata = null;
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(
                getString(R.string.excited_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * 换内容界面
     *
     * @param fragment
     */
    @SuppressWarnings("unused")
    private void switchFragment(Fragment fragment, String title, Boolean bool) {
        // Returns silently when the fragment is detached. Only a MainActivity host can switch
        // content; any other host is ignored.
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchConent(fragment, bool);
        }
    }

    /**
     * Static twin of switchFragment for the static nested dialogs, which cannot call getActivity
     * on this fragment. It depends on mactivity still holding the attached MainActivity.
     */
    private static void switchFragment1(Fragment fragment, Boolean bool) {
        if (mactivity == null) {
            return;
        }
        if (mactivity instanceof MainActivity) {
            MainActivity fca = (MainActivity) mactivity;
            fca.switchConent(fragment, bool);
        }
    }

    /**
     * Set in onAttach and cleared in onDetach. It keeps the attached host so that static nested
     * classes can reach MainActivity.
     */
    public static Activity mactivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Overwrites any host stored by an earlier instance; the last fragment attached wins.
        mactivity = activity;
    }

    @Override
    public void onDetach() {
        // Cleared only when it still points to this fragment's own host, so a newer instance's
        // stored activity is not wiped when an older one detaches later.
        if (mactivity == getActivity()) {
            mactivity = null;
        }
        super.onDetach();
    }

    private void getBackKey() {
        MainActivity activity = (MainActivity) getActivity();
    }

    /**
     * 回退键
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reacting only to ACTION_DOWN swaps once per press instead of on both down and up.
            // Returning false leaves the key event unconsumed, so other handlers still receive it.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    Fragment fg = new MainContentFragment();
                    switchFragment(fg, title, true);
                }
            }
            return false;
        }
    };

    /**
     * Confirmation dialog for unpairing, opened from the unpair row whether or not a device is
     * connected.
     */
    public static class unBindDialogFragment extends DialogFragment {

        private ImageView imageView;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
            wl.windowAnimations = R.style.Animation_CustomDialog;
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_setting_unbind);
            imageView = (ImageView) dialog.findViewById(R.id.iv_unbinddevicedialog_top);
            imageView.setImageResource(R.drawable.shoubiao22);

            // On yes, the connected path first asks the device to unbind; the disconnected path
            // only stops the local BLE service. Both paths end by resetting state and going back
            // to the main content.
            dialog.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.isMysetting = false;
                    MainActivity activity = (MainActivity) getActivity();
                    if (GlobalData.status_Connected) {
                        LoggingManager.ble().log("unBindDialogFragment status_Connected");
                        // A result of 1 counts as success; the BLE service is stopped only then.
                        // Any other result shows a failure toast through MainActivity.mActivity,
                        // and only when that is not null.
                        int result = WriteToDevice.unbindDevice(MyApplication.mApplication);
                        Logs.v("MySettings", "MySettings unBindDialogFragment result " + result);
                        if (result == 1) {
                            MyApplication.linkDevice.unBindBleService(MyApplication.mApplication);
                            boolean isStoped = MyApplication.linkDevice.stopBleService(MyApplication.mApplication);
                            // Connection flags and stored pairing keys are cleared only if
                            // stopBleService reports the service stopped.
                            if (isStoped) {
                                GlobalData.status_Connected = false;
                                GlobalData.status_Connecting = false;
                                GlobalData.status_Scanning = false;
                                NotificationService.updateNotification();
                                activity.changeBatteryStatus(false);
                                GlobalData.GET_BLE_NAME = "";
                                // Clears the paired target, firmware version, MAC address and
                                // device type so the next pairing starts empty. Unlike the
                                // disconnected path, this path also resets the skin-calibration
                                // keys.
                                PrefUtils.setString(MyApplication.mApplication, "Target", "");
                                PrefUtils.setString(MyApplication.mApplication, "skin_calibration_mac", "");
                                PrefUtils.setBoolean(MyApplication.mApplication, "skin_calibration_finished", false);
                                PrefUtils.setString(MyApplication.mApplication, "lxpluspref", "");
                                PrefUtils.setString(MyApplication.mApplication, "version_firmware", "");
                                PrefUtils.setString(MyApplication.getInstance(), "connected_ble_mac_address", "");
                                PrefUtils.setString(MyApplication.getInstance(), "connected_ble_device_type", "");
                                MyApplication.getInstance().reset();
                                // The broadcast goes out only after the stored pairing keys are
                                // empty.
                                Blebroadcast("com.braveto.w22.BLE_RESEARCH", true);
                            }
                        } else {
                            if (MainActivity.mActivity != null) {
                                UIToastUtil.setToast(MainActivity.mActivity, MainActivity.mActivity.getResources().getString(R.string.ble_bind_unbind_failures));
                            }
                        }
                    } else {
                        LoggingManager.ble().log("unBindDialogFragment status_Connected else");
                        LinkBleDevice.getInstance(MyApplication.mApplication).unBindBleService(MyApplication.mApplication);
                        LinkBleDevice.getInstance(MyApplication.mApplication).stopBleService(MyApplication.mApplication);
                        GlobalData.status_Connected = false;
                        GlobalData.status_Connecting = false;
                        GlobalData.status_Scanning = false;
                        NotificationService.updateNotification();
                        GlobalData.GET_BLE_NAME = "";
                        activity.changeBatteryStatus(false);
                        PrefUtils.setString(getActivity(), "Target", "");
                        PrefUtils.setString(MyApplication.mApplication, "lxpluspref", "");
                        PrefUtils.setString(getActivity(), "version_firmware", "");
                        PrefUtils.setString(MyApplication.getInstance(), "connected_ble_mac_address", "");
                        PrefUtils.setString(MyApplication.getInstance(), "connected_ble_device_type", "");
                        MyApplication.getInstance().reset();
                        Blebroadcast("com.braveto.w22.BLE_RESEARCH", true);
                    }
                    // Runs after either path, even after a failed unbind write. isMain is set true
                    // before switching to NewMainContentFramgment through the static mactivity.
                    dismiss();
                    NewMainContentFramgment fr = new NewMainContentFramgment();
                    ((MainActivity) getActivity()).isShow();
                    GlobalData.isMain = true;
                    switchFragment1(fr, true);
                }

                // The same string serves as both the intent action and the boolean extra's key.
                private void Blebroadcast(String BLE_RESEARCH, boolean b) {
                    Intent intent = new Intent(BLE_RESEARCH);
                    intent.putExtra(BLE_RESEARCH, b);
                    BroadcastHelper.sendBroadcast(getActivity(), intent);
                }
            });
            dialog.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return dialog;
        }

    }

    /**
     * Dialog that confirms resetting blood-pressure calibration; it is opened only while
     * connected.
     */
    @SuppressLint("ValidFragment")
    public static class BPDialogFragment extends DialogFragment {
        /**
         * Fixed defaults that nothing in this class changes, so both parse cleanly below.
         */
        private String strHigh = "80";
        private String strLow = "50";
        private String positionHigh = "0";
        private String positionLow = "0";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
            wl.windowAnimations = R.style.Animation_CustomDialog;
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_reset_calibration);

            dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // writeBle and clearing calibration_set run before the range check, so they
                    // happen even if the check fails. With 80 and 50, the check holds: 0 < 80 <
                    // 300, 0 < 50 < 300 and 80 > 50. The two stored BP entries are then removed
                    // and the dialog closes.
                    int high = Integer.parseInt(strHigh);
                    int low = Integer.parseInt(strLow);
                    writeBle();
                    PrefUtils.setBoolean(MyApplication.getInstance(), "calibration_set", false);
                    if (high > 0 && high < 300 && low > 0 && low < 300 && high > low) {
                        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the keys
                        // are gone before the dialog is dismissed.
                        getActivity().getSharedPreferences(PrefUtils.PREF_NAME, 0).edit().remove("bp_measument_to_local").commit();
                        getActivity().getSharedPreferences(PrefUtils.PREF_NAME, 0).edit().remove("bp_measument_to_status").commit();
                        dismiss();
                        dismiss();
                    } else {
                        UIToastUtil.setToast(getActivity(), getString(R.string.string_measure_bp_toast));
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

        /**
         * Sends the reset command through WriteToDevice.bpReset and logs only its return value.
         */
        public void writeBle() {
            Log.d("ZABQQ", "指令");
            Log.d("ZABQQ", "" + WriteToDevice.bpReset(getActivity()));
        }
    }

    @SuppressLint("ValidFragment")
    public static class BindDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
            wl.windowAnimations = R.style.Animation_CustomDialog;
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.layout_dialog_unbind);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background
            // shows. The width is then set to MATCH_PARENT to stretch the dialog across the
            // screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;  //设置对话框位置
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置横向全屏
            dialogWindow.setAttributes(lp);

            dialog.findViewById(R.id.tv_bleunbinddialog_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    int i = WriteToDevice.letMeashineDown(getActivity());
                    Log.i("letMeashineDown", "" + i);
                    // The flags are set false right after the command returns, whatever its
                    // result. The notification and battery icon then read the now-false
                    // status_Connected.
                    GlobalData.isInitBle = false;
                    GlobalData.status_Connected = false;
                    GlobalData.isReconnect = false;
                    GlobalData.status_Connecting = false;
                    NotificationService.updateNotification();
                    ((MainActivity) getActivity()).changeBatteryStatus(GlobalData.status_Connected);
                }
            });
            dialog.findViewById(R.id.tv_bleunbinddialog_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            dialog.findViewById(R.id.btn_dialogunbind_close).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            return dialog;
        }
    }

    /**
     * Device-off confirmation, opened from the bind row only while a device is connected.
     */
    @SuppressLint("ValidFragment")
    public static class HeloOffDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
            wl.windowAnimations = R.style.Animation_CustomDialog;
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_helo_off);

            dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent with the application context. The result is only logged, and the flags
                    // below are cleared regardless of it. Unlike BindDialogFragment, this dialog
                    // also clears status_Scanning.
                    int result = WriteToDevice.letMeashineDown(MyApplication.mApplication);
                    Log.i(TAG, "letMeashineDown = " + result);
                    GlobalData.isInitBle = false;
                    GlobalData.status_Connected = false;
                    GlobalData.isReconnect = false;
                    GlobalData.status_Connecting = false;
                    GlobalData.status_Scanning = false;
                    NotificationService.updateNotification();
                    ((MainActivity) getActivity()).changeBatteryStatus(GlobalData.status_Connected);
                    // Dismissed last, after the battery update has used getActivity().
                    dismiss();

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
}
