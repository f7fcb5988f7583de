/*
 * Settings screen that checks for newer app and device firmware versions and hands any update it
 * finds to an update manager. Each button press shows a blocking progress dialog and starts a
 * background thread that queries the server and stores the parsed reply in a field. The thread
 * then sends a local broadcast, and the receiver registered in onCreateView closes the dialog and
 * passes that field to subUpApp or subUpFirm on the main thread. The firmware check goes ahead
 * only when a device is connected, its battery is at least 30 and a firmware version has been
 * saved locally; the device name picks the type code sent with the request. onDestroy unregisters
 * the receiver, resets the update-check flag and restores the sliding menu's touch mode.
 */
package com.braveto.w22.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.StatusCodeBean;
import com.braveto.w22.constant.VerisonInfo;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UpdataFirmware;
import com.braveto.w22.utils.UpdateAppManager;
import com.braveto.w22.view.LongTouchButton;

import java.util.Map;
import java.util.TimeZone;

/**
 * Serves as the click listener for both check buttons itself, so onClick dispatches on the view
 * id.
 */
public class CheckForUpdates extends Fragment implements View.OnClickListener,View.OnLongClickListener {
    private static final String TAG = "CheckForUpdates";
    protected ProgressDialog pd;
    /**
     * Passed as a request argument to queryVersionUpdataAction in the firmware query.
     */
    private final static int FirmwareCODE = 123456789;// 发送请求标记码
    private Button bt_checkapp;
    private LongTouchButton bt_checkfirmware;
    private TextView tv_version_judge_app;
    private TextView tv_new_version_app;
    private TextView tv_old_version_app;
    private TextView tv_version_judge_firmware;
    private TextView tv_new_version_firmware;
    private TextView tv_old_version_firmware;
    private UpdateAppManager updateManager;
    private UpdataFirmware upfirmwareManager;
    /**
     * Firmware version parsed from preferences in checkVersion_FirmwareUpdata; it stays -1 until a
     * check has parsed one, and subUpFirm shows it as the installed version.
     */
    private int firmwareVersion = -1;
    private Context context;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Device type code from the last firmware check, set on the worker thread before its broadcast
     * so subUpFirm can pass it to the firmware manager.
     */
    private int appType = 0 ;
    /**
     * Own package info, read on each app check and reused by subUpApp to show the installed
     * version code.
     */
    private PackageInfo info = null;
    /**
     * Written by the firmware worker thread and read by the receiver after the upfirm broadcast;
     * when it is null, subUpFirm reports a failure.
     */
    protected Map<String, Object> resultOffirm;
    /**
     * Same pattern for the app check, filled before the upapp broadcast.
     */
    protected Map<String, Object> resultOfApp;
    /**
     * True when an installed firmware version of 5148 was sent to the server as 5143; subUpFirm
     * then treats a reply of 5148 as already current.
     */
    boolean is_5148;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivity) getActivity()).updateMeasurementTitle(getString(R.string.setting_checkforupdates_title));

        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_settings_checkforupdates, container, false);

        bt_checkapp = (Button) view.findViewById(R.id.btn_check_appversion);
        bt_checkfirmware = (LongTouchButton) view.findViewById(R.id.btn_check_firmware);

        tv_version_judge_app = (TextView) view.findViewById(R.id.tv_check_version_app);
        tv_new_version_app = (TextView) view.findViewById(R.id.tv_check_version_new_app);
        tv_old_version_app = (TextView) view.findViewById(R.id.tv_check_version_old_app);

        tv_version_judge_firmware = (TextView) view.findViewById(R.id.tv_check_version_firmware);
        tv_new_version_firmware = (TextView) view.findViewById(R.id.tv_check_version_new_firmware);
        tv_old_version_firmware = (TextView) view.findViewById(R.id.tv_check_version_old_firmware);

        // Both buttons route to onClick, which picks the check to run by view id.
        bt_checkapp.setOnClickListener(this);
        bt_checkfirmware.setOnClickListener(this);

        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);

        // The activity is kept as the context for string lookups in the result handlers, which run
        // after the worker threads finish.
        context = getActivity();
        // The worker threads send on this same instance and the receiver listens on it, so results
        // stay inside the process.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.braveto.w22.fragment.upfirm");
        filter.addAction("com.braveto.w22.fragment.upapp");
        // Local broadcasts are delivered on the main thread, which is what lets the handlers touch
        // views and the dialog.
        localBroadcastManager.registerReceiver(recevie, filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag that the firmware button sets to 1.
        GlobalData.ISCHECKFORUPDATES = 0;
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
        // Pairs with the registration in onCreateView; broadcasts from a thread that is still
        // running after this point are no longer delivered here.
        localBroadcastManager.unregisterReceiver(recevie);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_appversion:
                checkVersion_AppUpdata();
                break;
            case R.id.btn_check_firmware:
                // The flag is raised before the checks below, so it stays 1 even when the check
                // stops early for no connection or low battery.
                GlobalData.ISCHECKFORUPDATES = 1;
                checkVersion_FirmwareUpdata();
                break;
            default:
                break;
        }
    }

    // 检测app版本
    private void checkVersion_AppUpdata() {
        PackageManager manager = getActivity().getPackageManager();

        try {
            // Reads this app's own package info to get the installed versionCode that is sent to
            // the server.
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "OldVersionCore = " + info.versionCode);
        // The dialog cannot be cancelled, so it stays up until the receiver closes it after the
        // thread's broadcast.
        showProgress();

        // The network call runs off the main thread; its result comes back only through
        // resultOfApp and the broadcast below.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if ("php".equals("php")) {
                    // 获取当前时区偏移量
                    TimeZone defaultTimeZone = TimeZone.getDefault();
                    // The raw offset and the DST saving are both in milliseconds; for example, a
                    // zone eight hours ahead of UTC with no daylight time yields 28800000 and 0.
                    long gmtOffset = defaultTimeZone.getRawOffset();// 获取默认时区偏移量
                    long offset = defaultTimeZone.getDSTSavings();// 获取夏令时偏移量
                    // 包装参数
                    Map<String, String> param = NetWorkAccessTools
                            .getParameterMap(
                                    new String[]{"versionCode", "appType"},
                                    info.versionCode + "",
                                    "9");
                    // The time-zone offsets go as headers, next to parameters that carry the
                    // installed version code and the fixed app type 9.
                    Map<String, String> header = NetWorkAccessTools
                            .getParameterMap(
                                    new String[]{"time-zone", "time-dst"},
                                    String.valueOf(gmtOffset), String.valueOf(offset));

                    String phpResult = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), param, header);
                    // When the reply is null, resultOfApp is not reassigned and keeps the value
                    // from any earlier check, or null on the first one.
                    if (phpResult != null)
                        resultOfApp = HttpUrlRequest.getInstance().getSingleObjectResolutionForApp(getActivity(), phpResult, VerisonInfo.class);
                } else {
                    resultOfApp = HttpUrlRequest.getInstance().queryVersionUpdataAPPAction(getActivity(), info.versionCode, 9, "getAppUpdatepath.do");
                }

                // The broadcast is sent whether or not the request produced a result, so the
                // receiver closes the dialog in both cases.
                Intent broadCast2 = new Intent();
                broadCast2.setAction("com.braveto.w22.fragment.upapp");
                localBroadcastManager.sendBroadcast(broadCast2);

            }
        }).start();
    }

    //返回app更新信息
    private void subUpApp(Map<String, Object> resultOfApp) {
        if (resultOfApp != null) {
            // The status is unboxed from Integer, so the map must hold an Integer under
            // statusCode.
            int statusCode = (Integer) resultOfApp.get("statusCode");
            VerisonInfo versionInfo = (VerisonInfo) resultOfApp.get("data");

            // Either the named constant or a plain 200 means a newer version exists; its
            // versionCode and the installed one are shown before the update manager takes over.
            if (statusCode == StatusCodeBean.VERSION_NOT_LASTEST || statusCode == 200)//有新版本
            {
                tv_version_judge_app.setText(context.getString(R.string.str_updata_app));
                tv_new_version_app.setText(context.getString(R.string.str_updata_last) + versionInfo.getVersionCode());
                tv_old_version_app.setText(context.getString(R.string.str_updata_installed) + info.versionCode);

                String DownloadUrl = versionInfo.getFilepath();
                String VersionName = versionInfo.getVersionName();
                int UpFlag = versionInfo.getUpdateFlag();

                Log.i(TAG, "url = " + DownloadUrl);

                updateManager = new UpdateAppManager(getActivity());

                // An update flag of 1 selects the overload that also takes the flag; any other
                // value uses the two-argument call.
                if (UpFlag == 1)
                    updateManager.checkUpdateInfo(DownloadUrl, VersionName, UpFlag);
                else
                    updateManager.checkUpdateInfo(DownloadUrl, VersionName);

            } else if (statusCode == StatusCodeBean.VERISON_IS_LASTEST || statusCode == 400)//无新版本
            {
                // In the up-to-date case the installed version code is shown as both latest and
                // installed. Any other status code falls through with no message, since the
                // receiver has already closed the dialog.
                closeProgress();
                UIToastUtil.setToast(getActivity(), getString(R.string.updateappmanager_text_updata_new));
                tv_version_judge_app.setText(context.getString(R.string.str_updata_app));
                tv_new_version_app.setText(context.getString(R.string.str_updata_last) + info.versionCode);
                tv_old_version_app.setText(context.getString(R.string.str_updata_installed) + info.versionCode);
            }

        } else {
            closeProgress();
            // A null map means the request or its parsing produced nothing.
            UIToastUtil.setToast(getActivity(), context.getString(R.string.get_info_of_the_new_app_failed));
        }
    }

    // 检测固件版本
    private void checkVersion_FirmwareUpdata() {
        // 判断是否连接设备
        if (GlobalData.status_Connected) {
            // 判断剩余电量
            if (GlobalData.POWER_BATTERY >= 30) {
                // 读取本地保存的固件版本
                String firmwareUp = PrefUtils.getString(getActivity(), "version_firmware", "");
                Log.i(TAG, "checkfirmwareUpdata = "+firmwareUp);
                // With no saved version yet, this press does not query the server; it writes to
                // the device through UpdateNewTime instead, and a return of -1 is shown as the
                // not-connected message.
                if (firmwareUp.equals("")) {
                    if(WriteToDevice.UpdateNewTime(getActivity()) == -1)
                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.ble_connect_status_ble_nolinkble));
                } else {
                    // Integer.valueOf throws NumberFormatException if the saved string is not a
                    // decimal integer.
                    firmwareVersion = Integer.valueOf(firmwareUp);
                    Log.d(TAG, "version_firmware = " + firmwareVersion);
                    showProgress();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Works on a local copy so that the 5148-to-5143 substitution affects
                            // only the request, not the version shown later.
                            int bleVersion = firmwareVersion;
                            int getbleType = 0;
                            // Reset on every check so that an earlier run cannot leave it set.
                            is_5148 = false;
                            // The device name picks the type code sent to the server: 100, 101, 2
                            // or 102, and 0 for any other name.
                            if (GlobalData.GET_BLE_NAME.equals("HelolX") || GlobalData.GET_BLE_NAME.equals("HeloLX")) {
                                getbleType = 100;
                            } else if (GlobalData.GET_BLE_NAME.equals("HeloHL02")) {
                                getbleType = 101;
                            } else if (GlobalData.GET_BLE_NAME.equals("HeloHL01")) {
                                getbleType = 2;
                            } else if (GlobalData.GET_BLE_NAME.equals("HeloLX+")) {
                                getbleType = 102;
                                // For type 102 only, version 5148 is sent as 5143 and the
                                // substitution is remembered in is_5148.
                                if (bleVersion == 5148) {
                                    is_5148 = true;
                                    bleVersion = 5143;
                                }
                            }

                            if ("php".equals("php")) {
                                // isChinaDev picks the request form: either the query helper with
                                // FirmwareCODE, or the same time-zone header post the app check
                                // uses, with the firmware version and type code as parameters.
                                if (HttpUtil.isChinaDev()) {
                                    resultOffirm = HttpUrlRequest.getInstance().queryVersionUpdataAction(getActivity(), bleVersion, FirmwareCODE, getbleType, "getFirmwarepath.do");
                                } else {
                                    // 获取当前时区偏移量
                                    TimeZone defaultTimeZone = TimeZone.getDefault();
                                    long gmtOffset = defaultTimeZone.getRawOffset();// 获取默认时区偏移量
                                    long offset = defaultTimeZone.getDSTSavings();// 获取夏令时偏移量
                                    // 包装参数
                                    Map<String, String> param = NetWorkAccessTools
                                            .getParameterMap(
                                                    new String[]{"versionCode", "appType"},
                                                    bleVersion + "",
                                                    getbleType + "");
                                    Map<String, String> header = NetWorkAccessTools
                                            .getParameterMap(
                                                    new String[]{"time-zone", "time-dst"},
                                                    String.valueOf(gmtOffset), String.valueOf(offset));

                                    String phpResult = RestHelper.getInstance().postCallWithHeader(context, HttpUtil.getPHPUrlWithAction(""), param, header);
                                    // When the reply is null, resultOffirm is not reassigned.
                                    if (phpResult != null)
                                        resultOffirm = HttpUrlRequest.getInstance().getSingleObjectResolutionForApp(context, phpResult, VerisonInfo.class);
                                }
                            } else {
                                resultOffirm = HttpUrlRequest.getInstance().queryVersionUpdataAction(getActivity(), bleVersion, FirmwareCODE, getbleType, "getFirmwarepath.do");
                            }

                            // Stored before the broadcast so that subUpFirm reads the type code of
                            // this check.
                            appType = getbleType;

                            Intent broadCast = new Intent();
                            broadCast.setAction("com.braveto.w22.fragment.upfirm");
                            // Sent in every outcome of the request, and that is what closes the
                            // dialog.
                            localBroadcastManager.sendBroadcast(broadCast);
                        }
                    }).start();
                }
            } else {
                UIToastUtil.setToast(getActivity(), context.getString(R.string.ble_connect_status_ble_nocharge));
            }
        } else {
            UIToastUtil.setToast(getActivity(), context.getString(R.string.ble_connect_status_ble_nolinkble));
        }
    }

    //返回固件信息
    private void subUpFirm(Map<String, Object> resultOffirm) {
        if (resultOffirm != null) {

            // Status decoding matches subUpApp, except that unknown codes here show the failure
            // message.
            int statusCode = (Integer) resultOffirm.get("statusCode");
            VerisonInfo firmvareInfo = (VerisonInfo) resultOffirm.get("data");
            if (statusCode == StatusCodeBean.VERSION_NOT_LASTEST || statusCode == 200)//有新版本
            {
                tv_version_judge_firmware.setText(context.getString(R.string.str_updata_firmware));
                tv_new_version_firmware.setText(context.getString(R.string.str_updata_last) + firmvareInfo.getVersionCode());
                // The installed value is the parsed firmwareVersion, not the substituted 5143.
                tv_old_version_firmware.setText(context.getString(R.string.str_updata_installed) + firmwareVersion);

                String DownloadUrl = firmvareInfo.getFilepath();
                String VersionName = firmvareInfo.getVersionName();
                int VersionCode = firmvareInfo.getVersionCode();

                // Example: an installed 5148 was sent as 5143; if the server answers 5148, the
                // device already has that version, so the up-to-date display is shown instead of
                // an update offer.
                if (is_5148 && VersionCode == 5148) {
                    closeProgress();
                    UIToastUtil.setToast(getActivity(), context.getString(R.string.updateappmanager_text_updata_new));
                    tv_version_judge_firmware.setText(context.getString(R.string.str_updata_firmware));
                    tv_new_version_firmware.setText(context.getString(R.string.str_updata_last) + firmwareVersion);
                    tv_old_version_firmware.setText(context.getString(R.string.str_updata_installed) + firmwareVersion);
                } else {

                    String Message = firmvareInfo.getDescription();
                    int UpFlag = firmvareInfo.getUpdateFlag();

                    Log.d(TAG, "VersionUrl = " + DownloadUrl + " VersionName = " + VersionName);

                    // A manager is obtained from UpdataFirmware.newInstance on each offer; appType
                    // passes the device type, and a flag of 1 selects the overload that also takes
                    // the flag.
                    upfirmwareManager = UpdataFirmware.newInstance(getActivity());

                    if (UpFlag == 1)
                        upfirmwareManager.checkUpdateInfo(DownloadUrl, VersionName, VersionCode, Message, appType, UpFlag);
                    else
                        upfirmwareManager.checkUpdateInfo(DownloadUrl, VersionName, VersionCode, Message, appType);
                }
            } else if (statusCode == StatusCodeBean.VERISON_IS_LASTEST || statusCode == 400) {
                // 取消进度条
                closeProgress();
                UIToastUtil.setToast(getActivity(), context.getString(R.string.updateappmanager_text_updata_new));
                tv_version_judge_firmware.setText(context.getString(R.string.str_updata_firmware));
                tv_new_version_firmware.setText(context.getString(R.string.str_updata_last) + firmwareVersion);
                // Shows the local version as both latest and installed, as the app path does.
                tv_old_version_firmware.setText(context.getString(R.string.str_updata_installed) + firmwareVersion);
            } else {
                // 取消进度条
                closeProgress();
                UIToastUtil.setToast(getActivity(), context.getString(R.string.get_info_of_the_new_firmware_failed));
            }
        } else {
            // 取消进度条
            closeProgress();
            UIToastUtil.setToast(getActivity(), context.getString(R.string.get_info_of_the_new_firmware_failed));
        }
    }

    /**
     * Builds a filter that matches the firmware success and fault actions of the BLE service.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.FIRM_SUCCESS");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.FIRM_FAULT");
        return intentFilter;
    }

    // -------------------------------显示等待框----------------------------

    private void showProgress() {
        Log.i(TAG, "打开等待弹窗");
        // A new dialog is created on every call, and closeProgress dismisses whichever dialog pd
        // holds.
        pd = new ProgressDialog(getActivity());
        pd.setTitle(getString(R.string.loading));
        pd.setMessage(getString(R.string.text_text_dialog_registration));
        // The dialog cannot be cancelled and shows no progress amount, since the wait ends only
        // when the result broadcast arrives.
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    private void closeProgress() {
        // The null check makes repeated calls harmless: the receiver closes the dialog, and the
        // result handlers may then call this again.
        if (pd != null) {
            Log.i(TAG, "关闭等待弹窗");
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Log.i("进入长按响应11111","");
        // Returning false reports the long press as not consumed, so normal handling continues.
        return false;
    }

    /**
     * Handles the two result actions registered in onCreateView; each one closes the dialog first
     * and then processes the result its worker thread stored.
     */
    BroadcastReceiver recevie = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.braveto.w22.fragment.upfirm")) {
                Log.i(TAG, "收到网络请求后的广播");
                closeProgress();
                subUpFirm(resultOffirm);

            } else if (action.equals("com.braveto.w22.fragment.upapp")) {
                Log.i(TAG, "收到网络请求后的广播");
                closeProgress();
                subUpApp(resultOfApp);
            }
        }
    };
}
