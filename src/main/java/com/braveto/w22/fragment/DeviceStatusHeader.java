/*
 * Keeps a status header showing the connection text, the device's display name, and icons for
 * Bluetooth, GPS, battery level and UV. It reads the shared GlobalData flags when the view is
 * created and again on start. After that it follows a broadcast receiver, which is registered in
 * onCreateView and unregistered in onDestroyView, so those two calls must stay paired. Resume
 * rechecks the GPS provider and the Bluetooth adapter. Battery drawing relies on
 * GlobalData.POWER_BATTERY. While that value is still zero, the header asks for a heartbeat with a
 * growing delay and waits for a battery broadcast before it redraws.
 */
package com.braveto.w22.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.BleServiceHelper;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PrefUtils;

public class DeviceStatusHeader extends Fragment {

    /**
     * Multiplier for the delay before a heartbeat is re-requested. It starts at 1 (500 ms) and
     * grows by 3 each time a retry fires, so the delays run 500, 2000, 3500 ms. It goes back to 1
     * as soon as a positive level is seen.
     */
    private int batteryRetry = 1;
    AppCompatTextView tv_devices_name;
    TextView tv_show_status;
    Handler handler;
    AppCompatImageView shoubiao;
    AppCompatImageView ivBluetooth;
    AppCompatImageView ivGPS;
    AppCompatImageView ivBattery;
    AppCompatImageView ivUV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_status_header, container, false);

        // A no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so runnables posted from onStart can touch views; onStart needs this handler, which is
        // created here before it runs.
        handler = new Handler();
        tv_devices_name = (AppCompatTextView) view.findViewById(R.id.device_name);
        tv_devices_name.setTypeface(MyApplication.sLight);
        tv_show_status = (TextView) view.findViewById(R.id.conn_status);

        shoubiao = (AppCompatImageView) view.findViewById(R.id.shoubiao);
        ivBluetooth = (AppCompatImageView) view.findViewById(R.id.ivBluetooth);
        ivGPS = (AppCompatImageView) view.findViewById(R.id.ivGPS);
        ivUV = (AppCompatImageView) view.findViewById(R.id.ivUV);
        ivBattery = (AppCompatImageView) view.findViewById(R.id.ivBattery);

        // Flags are checked in the order connected, scanning, connecting. If none is set, the text
        // keeps its layout default; initBleStatus instead shows the off text in that case.
        if (GlobalData.status_Connected) {
            tv_show_status.setText(getString(R.string.ble_connect_status_connected));
            ivBattery.setVisibility(View.VISIBLE);
            changeBatteryStatus(GlobalData.status_Connected);
            // The calibration broadcast is sent only while the pref with the same key is false.
            // Once that pref is true, this step is skipped.
            if (!PrefUtils.getBoolean(getActivity(), "skin_calibration_done", false)) {
                Intent sendintent = new Intent("skin_calibration_done");
                getActivity().sendBroadcast(sendintent);
            }
        } else if (GlobalData.status_Scanning) {
            tv_show_status.setText(getStatusText());
        } else if (GlobalData.status_Connecting) {
            tv_show_status.setText(getString(R.string.ble_connect_status_connecting));
        }
        // The receiver is registered with the activity, and the registration lasts until
        // onDestroyView. Each view creation registers it once, which matches the single
        // unregister.
        getActivity().registerReceiver(Receiver, makeGattUpdateIntentFilter());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // call depends on the registration in onCreateView having run.
        getActivity().unregisterReceiver(Receiver);
        super.onDestroyView();
    }

    /**
     * A null adapter means the device has no Bluetooth, and then nothing changes. A disabled
     * adapter also replaces the status text with the disconnected message.
     */
    private void updateBTStatus() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                ivBluetooth.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pin22));
                tv_show_status.setText(getActivity().getString(R.string.helo_disconnected));
            } else {
                ivBluetooth.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.social25));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // GET_BLE_NAME must not be null, because updateDeviceName calls equals on it.
        updateDeviceName(GlobalData.GET_BLE_NAME);
        initBleStatus();

        // The flag is read when the runnable fires, 500 ms later, not at the moment onStart runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeBatteryStatus(GlobalData.status_Connected);
            }
        }, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver does not cover the time while the fragment is paused, so GPS and Bluetooth
        // state are read again here.
        checkLocProvider();
        updateBTStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void updateDeviceName(String devicesNames) {
        Log.d("ZABQQ", "devicesName" + devicesNames);

        // Comparisons are exact and case-sensitive. Both spellings and HeloHL02 map to "Device
        // LX", and unknown names fall back to "Device". A null name throws NullPointerException.
        if (devicesNames.equals("HelolX") || devicesNames.equals("HeloLX"))//设备名有两种一个是HelolX还有HeloLX
            tv_devices_name.setText("Device LX");
        else if (devicesNames.equals("HeloHL02")) {
            tv_devices_name.setText("Device LX");
        } else if (devicesNames.equals("HeloLX+")) {
            tv_devices_name.setText("Device LX+");
        } else if (devicesNames.equals("seedmorn") || devicesNames.equals("HeloHL01")) {
            tv_devices_name.setText("Device Classic");
        } else {
            tv_devices_name.setText("Device");
        }

        // setTextSize(float) uses sp units, so this is 18 sp. Colour and size are reapplied on
        // every call.
        tv_devices_name.setTextColor(Color.WHITE);
        tv_devices_name.setTextSize(18);

    }

    /**
     * With true, the level is drawn in bands of ten: 85 gives battery_9, 100 gives battery_10, and
     * 9 gives battery_1. A level above 100 matches no band, so the previous image stays, but the
     * icon is still made visible. With false, the stored level is cleared and the icon is hidden.
     */
    public void changeBatteryStatus(boolean isBatteryStatus) {
        LoggingManager.ble().log("changeBatteryStatus " + isBatteryStatus + "  POWER_BATTERY " + GlobalData.POWER_BATTERY);
        if (isBatteryStatus) {

            Log.e("ZABQQ", "电量 = " + GlobalData.POWER_BATTERY);

            if (GlobalData.POWER_BATTERY > 0) {
                batteryRetry = 1;
                if (GlobalData.POWER_BATTERY <= 100 && GlobalData.POWER_BATTERY >= 90)
                    ivBattery.setImageResource(R.drawable.battery_10);
                if (GlobalData.POWER_BATTERY < 90 && GlobalData.POWER_BATTERY >= 80)
                    ivBattery.setImageResource(R.drawable.battery_9);
                if (GlobalData.POWER_BATTERY < 80 && GlobalData.POWER_BATTERY >= 70)
                    ivBattery.setImageResource(R.drawable.battery_8);
                if (GlobalData.POWER_BATTERY < 70 && GlobalData.POWER_BATTERY >= 60)
                    ivBattery.setImageResource(R.drawable.battery_7);
                if (GlobalData.POWER_BATTERY < 60 && GlobalData.POWER_BATTERY >= 50)
                    ivBattery.setImageResource(R.drawable.battery_6);
                if (GlobalData.POWER_BATTERY < 50 && GlobalData.POWER_BATTERY >= 40)
                    ivBattery.setImageResource(R.drawable.battery_5);
                if (GlobalData.POWER_BATTERY < 40 && GlobalData.POWER_BATTERY >= 30)
                    ivBattery.setImageResource(R.drawable.battery_4);
                if (GlobalData.POWER_BATTERY < 30 && GlobalData.POWER_BATTERY >= 20)
                    ivBattery.setImageResource(R.drawable.battery_3);
                if (GlobalData.POWER_BATTERY < 20 && GlobalData.POWER_BATTERY >= 10)
                    ivBattery.setImageResource(R.drawable.battery_2);
                if (GlobalData.POWER_BATTERY < 10)
                    ivBattery.setImageResource(R.drawable.battery_1);
                ivBattery.setVisibility(View.VISIBLE);
            } else {

                // A level of zero or below takes this path. The delay is computed when the retry
                // is scheduled, and the increment happens when it fires. For example, the first
                // call waits 500 ms and leaves batteryRetry at 4, so the next call waits 2000 ms.
                // Nothing is redrawn here; the redraw comes when the battery broadcast arrives.
                // Each call made while the level is zero schedules its own heartbeat.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //电量为0表示还没得到电量的值，再发一次心跳包请求
                        batteryRetry += 3;
                        BleServiceHelper.sendBroadcast(MyApplication.mApplication, "com.braveto.w22.BLE_HEART_PACKAGE");
                    }
                }, batteryRetry * 500);
            }
        } else {
            // Resetting the shared level makes the next connection go through the retry path until
            // a fresh value arrives.
            GlobalData.POWER_BATTERY = 0;
            ivBattery.setVisibility(View.INVISIBLE);
        }
    }


    private void checkLocProvider() {
        LocationManager locationManager;
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider state drives the icon and is stored under the pref key "isEnabled".
        boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        onGpsStatusChanged(isEnabled);
        PrefUtils.setBoolean(getActivity(), "isEnabled", isEnabled);
    }

    private void onGpsStatusChanged(boolean isEnabled) {
        if (isEnabled) {
            ivGPS.setImageResource(R.drawable.pin66);
        } else {
            ivGPS.setImageResource(R.drawable.home_btn_location);
        }
    }

    /**
     * Unlike onCreateView, this shows the off text when no flag is set, leaves the text alone
     * while connecting, and does not touch the battery icon.
     */
    private void initBleStatus() {
        if (GlobalData.status_Connected) {
            tv_show_status.setText(getString(R.string.ble_connect_status_connected));
            if (!PrefUtils.getBoolean(getActivity(), "skin_calibration_done", false)) {
                Intent sendintent = new Intent("skin_calibration_done");
                getActivity().sendBroadcast(sendintent);
            }
        } else if (GlobalData.status_Scanning)
            tv_show_status.setText(getStatusText());
        else if (!GlobalData.status_Connecting) {
            tv_show_status.setText(getString(R.string.ble_connect_status_ble_off));
        }
    }

    /**
     * Only actions added here are delivered to Receiver. A new case in onReceive needs a matching
     * addAction to ever run.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.w22.ACTION_GATT_CONNING");
        intentFilter.addAction("com.braveto.w22.ACTION_GATTS_CONN_SUCCES");
        intentFilter.addAction("com.braveto.w22.ACTION_GATT_SEARCH");
        intentFilter.addAction("com.braveto.w22.ACTION_GATT_CLOSED");
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction("com.braveto.w22.devicename");

        intentFilter.addAction("com.braveto.w22.plugin.refrush");
        intentFilter.addAction("com.braveto.w22.CHANGE_BATTERY_STATUS");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.BUTTERY_POWER");

        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Receiver is registered without a handler, so onReceive runs on the main thread and can
     * update views directly. It dispatches on the action string.
     */
    private final BroadcastReceiver Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.braveto.w22.ACTION_GATTS_CONN_SUCCES".equals(action)) {

                // The exact name "HeloLX+" records LX+ status in both the "lxpluspref" pref and
                // GlobalData.isLxPlus. Any other name, including the other LX spellings, records
                // it as not LX+.
                if (GlobalData.GET_BLE_NAME.equals("HeloLX+")) {
                    PrefUtils.setString(getActivity(), "lxpluspref", "lx+");
                    GlobalData.isLxPlus = true;
                } else {
                    PrefUtils.setString(getActivity(), "lxpluspref", "notlx+");
                    GlobalData.isLxPlus = false;
                }
                tv_show_status.setText(getString(R.string.ble_connect_status_connected));
                ivBattery.setVisibility(View.VISIBLE);

                if (!PrefUtils.getBoolean(getActivity(), "skin_calibration_done", false)) {
                    Intent sendintent = new Intent("skin_calibration_done");
                    getActivity().sendBroadcast(sendintent);
                }

            } else if ("com.braveto.w22.ACTION_GATT_SEARCH".equals(action)) {
                // This uses the same Target check as getStatusText, but compares with equals,
                // which would throw if the stored value were null. The battery icon is hidden
                // while searching.
                if (PrefUtils.getString(getActivity(), "Target", "").equals("")) {
                    tv_show_status.setText(getStatusText());
                } else {
                    tv_show_status.setText(getString(R.string.ble_connect_status_search_target));
                }
                ivBattery.setVisibility(View.INVISIBLE);
            } else if ("com.braveto.w22.ACTION_GATT_CONNING".equals(action)) {
                tv_show_status.setText(getString(R.string.ble_connect_status_connecting));
            } else if ("com.braveto.w22.ACTION_GATT_CLOSED".equals(action)) {
                tv_show_status.setText(getString(R.string.ble_connect_status_ble_off));
            } else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                Log.d("ZABQQ", "GPS走");
                checkLocProvider();
            } else if ("com.braveto.w22.devicename".equals(action)) {
                // If the "DeviceName" extra is missing, the name is null, and updateDeviceName
                // then throws.
                String devicesNames = intent.getStringExtra("DeviceName");
                Log.d("ZABQQ", devicesNames + ">>>>>>>>>>>>>");
                updateDeviceName(devicesNames);
            } else if (action.equals("com.braveto.w22.CHANGE_BATTERY_STATUS") || action.equals("com.braveto.w22.BLE_SERVICE")
                    || action.equals("com.braveto.w22.DEVICE_DISCONN") || action.equals("com.braveto.w22.DEVICE_CONN")) {
                changeBatteryStatus(GlobalData.status_Connected);
            } else if (action.equals("com.braveto.w22.ble.BluetoothLeService.BUTTERY_POWER")) {
                // The battery-power broadcast takes the drawing path whatever the connected flag
                // says.
                changeBatteryStatus(true);
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The ERROR default for a missing extra matches no case. The transitional states
                // (turning on, turning off) are ignored, so only the final ON and OFF states
                // change the header.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        ivBluetooth.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.social25));
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        ivBluetooth.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.pin22));
                        tv_show_status.setText(getActivity().getString(R.string.helo_disconnected));
                        ivBattery.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    };

    /**
     * uvValue values 0 to 12 each pick one image. Any other value keeps the current image but
     * still shows the icon. The null check lets this run before onCreateView has bound ivUV, in
     * which case it does nothing.
     */
    public void changeUVStatus(boolean isopen, int uvValue) {
        if (isopen && ivUV != null) {

            if (uvValue == 0)
                ivUV.setImageResource(R.drawable.uv_auto_0);
            if (uvValue == 1)
                ivUV.setImageResource(R.drawable.uv_auto_1);
            if (uvValue == 2)
                ivUV.setImageResource(R.drawable.uv_auto_2);
            if (uvValue == 3)
                ivUV.setImageResource(R.drawable.uv_auto_3);
            if (uvValue == 4)
                ivUV.setImageResource(R.drawable.uv_auto_4);
            if (uvValue == 5)
                ivUV.setImageResource(R.drawable.uv_auto_5);
            if (uvValue == 6)
                ivUV.setImageResource(R.drawable.uv_auto_6);
            if (uvValue == 7)
                ivUV.setImageResource(R.drawable.uv_auto_7);
            if (uvValue == 8)
                ivUV.setImageResource(R.drawable.uv_auto_8);
            if (uvValue == 9)
                ivUV.setImageResource(R.drawable.uv_auto_9);
            if (uvValue == 10)
                ivUV.setImageResource(R.drawable.uv_auto_10);
            if (uvValue == 11)
                ivUV.setImageResource(R.drawable.uv_auto_11);
            if (uvValue == 12)
                ivUV.setImageResource(R.drawable.uv_auto_12);

            ivUV.setVisibility(View.VISIBLE);
        } else if (ivUV != null) {
            ivUV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty. An unset Target gives the generic search
     * text; a set Target gives the search-for-target text.
     */
    private String getStatusText() {
        if (TextUtils.isEmpty(PrefUtils.getString(getActivity(), "Target", ""))) {
            return getString(R.string.ble_connect_status_search);
        } else {
            return getString(R.string.ble_connect_status_search_target);
        }
    }
}
