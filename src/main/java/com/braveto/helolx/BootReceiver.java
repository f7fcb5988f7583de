/*
 * Restarts the app's receivers on each broadcast, may start a Bluetooth LE scan, starts a daemon
 * service and binds the notification service if it is not running. A saved target triggers a scan
 * on every call; without one, a scan needs a login, no current connection and 60 s since the last
 * one.
 */
package com.braveto.helolx;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.braveto.w22.service.NotificationService;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PrefUtils;

/**
 * BootReceiver接收启动完成广播:
 * 1） 启动服务
 * 2)  绑定Gatt服务 After boot, scan ble
 */
public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = BootReceiver.class.getSimpleName();

    /**
     * Shared across calls: the first broadcast stores its time, so an untargeted scan first runs
     * 60 s later.
     */
    static long last_call_time = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "接收到开机完成的广播");
        LoggingManager.ble().log("BootReceiver 执行了");

        if (last_call_time == 0) {
            last_call_time = System.currentTimeMillis();
        }

        MyApplication myApplication = MyApplication.getInstance();
        myApplication.registerMyReceivers();

        // 有目标的搜索
        if (!PrefUtils.getString(myApplication, "Target", "").equals(""))
        {
            Log.i(TAG, "后台搜索蓝牙  initBleBack GO");
            if(checkBle())
            {
                if (myApplication.openBle(myApplication)) {
                    myApplication.scanLeDevice(myApplication, true);
                }
            }

        } else { // 无目标的搜索: 搜索附近所有的ble
            if(MyApplication.isLogin(MyApplication.getInstance()))
            {
                // Example: first call at 0 s; calls at 5 s and 10 s skip; the call at 60 s scans.
                if ((System.currentTimeMillis() - last_call_time >= 60000) &&
                        !GlobalData.status_Connected) {

                    if(checkBle())
                    {
                        if(myApplication.openBle(myApplication)){
                            myApplication.scanLeDevice(myApplication, true);
                        }
                    }

                    // Resets even if Bluetooth was off and no scan ran.
                    last_call_time = System.currentTimeMillis();
                }
            }
        }

        //启动守护服务
        initDeamon(context);

        //绑定Gatt服务
        if (!NotificationService.isNotificationRunning()) {
            MyApplication.getInstance().doBindService();
        }
    }

    private void initDeamon(Context context) {
        // setPackage limits this action to services in that one package.
        String action = "com.braveto.helolx.ble.DaemonServer";
        Intent daemon = new Intent(action);
        daemon.setPackage("com.braveto.hekaplus");
        context.startService(daemon);
    }

    /** 检测蓝牙状态 **/
    private boolean checkBle(){
        // No adapter means no Bluetooth hardware; that case or a disabled adapter skips the scan.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }

}
