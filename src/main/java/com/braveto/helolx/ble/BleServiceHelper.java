/*
 * Static helpers for the Bluetooth link: they check or request that the adapter be on, look up
 * newer device firmware on a server, read and cache the phone's Bluetooth MAC, send broadcasts and
 * read a network interface MAC. Shared state lives in GlobalData: the wanted adapter state, the
 * connected device name, battery level and connection flag. The firmware check is throttled by the
 * static last_update_check_time. When no update is started, it switches on human detection on the
 * device. getMac and getSelfBlueMac share the MAC cached under the "bindMax" preference, which the
 * first call fills.
 */
package com.braveto.helolx.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.StatusCodeBean;
import com.braveto.w22.constant.VerisonInfo;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.BroadcastHelper;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UpdataFirmware;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;
import java.util.TimeZone;

import net.vidageek.mirror.dsl.Mirror;

public class BleServiceHelper {
    private static final String TAG = "BleServiceHelper";

    /**
     * Records the wanted state in GlobalData.isEnabled, then returns false only when enabling is
     * wanted and the adapter is off; with enable false it returns true whatever the adapter state.
     */
    public static boolean isBleEnabled(boolean enable, BluetoothAdapter mBluetoothAdapter) {
        GlobalData.isEnabled = enable;
        if (enable && !mBluetoothAdapter.isEnabled()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same test as isBleEnabled, but when the adapter is off it asks the system to enable it with
     * request code 1 and sets GlobalData.isRequest; the user's answer reaches the activity's
     * onActivityResult, so false here means the request is pending.
     */
    public static boolean openBle(Activity activity, boolean enable, BluetoothAdapter mBluetoothAdapter) {
        Log.i(TAG, "GlobalData.isEnabled = " + GlobalData.isEnabled + "" + enable + " mBluetoothAdapter.isEnabled() = " + mBluetoothAdapter.isEnabled());
        GlobalData.isEnabled = enable;

        if (enable && !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableIntent, 1);
            GlobalData.isRequest = true;
            return false;
        } else {
            return true;
        }
    }



    /**
     * Time in milliseconds of the last check that was not throttled; 0 until the first one, and
     * shared by every caller in the process.
     */
    private static long last_update_check_time = 0l;
    /**
     * Same check with throttling switched on.
     */
    public static int checkfirmwareUpdata(final Context context, int t) {
        return checkfirmwareUpdata(context, t, true);
    }
    /**
     * Returns 0 when throttled and 2501 when the battery is below 30. Otherwise it returns
     * checkUpdateInfo's value when an offer is handed to UpdataFirmware, and -1 when no offer is
     * handed on (no response, status not an offer, or a suppressed 5148).
     */
    public static int checkfirmwareUpdata(final Context context, int t, boolean check_time_out) {

        int codeType = 0;
        final int fversion = t;
        Log.d(TAG, "82 当前固件版本 version = " + fversion);
        // Example: a check at 0 s is recorded, a call at 20 s returns 0 and one at 31 s runs and
        // resets the time. The time is stored before the request, so a failed request also blocks
        // retries for 30 s; with check_time_out false the field is neither read nor written.
        if(check_time_out){
            if(last_update_check_time > 0){
                long current_time = System.currentTimeMillis();
                 long default_time_gap = 30*1000l;
                if(current_time - last_update_check_time < default_time_gap){
                    return 0;
                }
            }
            last_update_check_time = System.currentTimeMillis();
        }
        int result = -1;

        LoggingManager.ble().log("Current firmware "+GlobalData.GET_BLE_NAME+"  "+t);
        boolean isForceUpdate = false;

        /**
         * App type codes sent to the update server:
         2: HeloHL01
         100: HelolX / HeloLX
         101: HeloHL02
         102: HeloLX+
         */

        if(GlobalData.GET_BLE_NAME.equals("HelolX")||GlobalData.GET_BLE_NAME.equals("HeloLX")) {
            // Any other device name leaves codeType at 0, and that 0 is sent to the server.
            codeType = 100;
        }else if (GlobalData.GET_BLE_NAME.equals("HeloHL02")) {
            codeType = 101;
        }else if (GlobalData.GET_BLE_NAME.equals("HeloHL01")) {
            codeType = 2;
        }else if(GlobalData.GET_BLE_NAME.equals("HeloLX+")) {
            codeType = 102;
            // Version 5148 is queried as 5144; an offered 5148 is then not installed again
            Log.v("LX+_update","" + t);
            if(t == 5148){
                t = 5144;
                isForceUpdate = true;
            }
        }


        Map<String, Object> data = null;
        if ("php".equals("php")) {
            // Unless HttpUtil.isChinaDev() is true, the query is a POST to the PHP endpoint;
            // otherwise queryVersionUpdataAction is used with the same version and codeType.
            if (!HttpUtil.isChinaDev()) { //  PHP

                try {
                    final String[] output = new String[1];
                    final int ver = t;
                    final int codeTypePhp = codeType;
                    // The request runs on a worker thread while this thread waits in join, so the
                    // method stays synchronous for its caller. The one-element array carries the
                    // response out of the anonymous class, which can only capture final locals.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Both values are in milliseconds; for example UTC+8 without daylight
                            // saving sends "28800000" and "0" as the time-zone headers.
                            TimeZone tz = TimeZone.getDefault();
                            long timezone = tz.getRawOffset();
                            long timedst = tz.getDSTSavings();

                            Map<String, String> paramsHttp = NetWorkAccessTools.getParameterMap((new String[]{"versionCode", "appType"}), "" + ver, "" + codeTypePhp);
                            Map<String, String> paramsTimes = NetWorkAccessTools.getParameterMap((new String[]{"time-zone", "time-dst"}), String.valueOf(timezone), String.valueOf(timedst));

                            output[0] = RestHelper.getInstance().postCallWithHeader(context, HttpUtil.getPHPUrlWithAction(""), paramsHttp, paramsTimes);

                            LoggingManager.getFirmInstance().log("url -> " + HttpUtil.getPHPUrlWithAction(""));
                            LoggingManager.getFirmInstance().log("params -> " + Integer.toString(ver) + "  " + Integer.toString(codeTypePhp));
                            LoggingManager.getFlowInstance().log("API params -> " + Integer.toString(ver) + "  " + Integer.toString(codeTypePhp));
                        }
                    });
                    thread.start();
                    thread.join();

                    // A null response leaves data null. Any exception, including an interrupt
                    // during join, is swallowed, so result stays -1.
                    if (output[0] != null) {
                        data = HttpUrlRequest.getInstance().getSingleObjectResolutionForApp(context, (String) output[0], com.braveto.w22.constant.VerisonInfo.class);
                        try {
                            LoggingManager.getFirmInstance().log("response -> " + output[0]);
                            LoggingManager.getFlowInstance().log("API response -> " + output[0]);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                data = HttpUrlRequest.getInstance().queryVersionUpdataAction(context, t, 123456789, codeType, "getFirmwarepath.do");
            }
        } else {
            data = HttpUrlRequest.getInstance().queryVersionUpdataAction(context, t, 123456789, codeType, "getFirmwarepath.do");
        }
        if (null != data) {
            int status = (Integer) data.get("statusCode");
            VerisonInfo newVersionbean = (VerisonInfo) data.get("data");
            // VERSION_NOT_LASTEST and plain 200 are both treated as an offer of newer firmware.
            if (status == StatusCodeBean.VERSION_NOT_LASTEST || status == 200) {
                String versionUrl = newVersionbean.getFilepath();
                String versionname = newVersionbean.getVersionName();
                int versionCode = newVersionbean.getVersionCode();

                // Example: a device on 5148 was queried as 5144 with isForceUpdate set; an offer
                // of 5148 gives need_update false, while an offer of 5150, or any offer for
                // another device, gives true.
                boolean need_update = (isForceUpdate && versionCode == 5148)?false:true;

                LoggingManager.ble().log("version available"+"    "+versionCode);

                if (need_update) {
                    String updateInfo = newVersionbean.getDescription();
                    int forceFlag = newVersionbean.getUpdateFlag();
                    Log.d(TAG, "versionUrl = " + versionUrl + " versionname = " + versionname + ":" + versionCode);
                    UpdataFirmware updataFirmware = UpdataFirmware.newInstance(context);
                    // The battery test comes before the flag and preference handling and returns
                    // at once, so a low battery also skips the human-detect step below.
                    if(GlobalData.POWER_BATTERY<30){
                        return 2501;
                    }
                     else if (forceFlag == 1) {
                        PrefUtils.setBoolean(context, "notify", true);
                        result = updataFirmware.checkUpdateInfo(versionUrl, versionname, versionCode, updateInfo, codeType, forceFlag);
                    } else {
                        PrefUtils.setBoolean(context, "notify", true);
                        result = updataFirmware.checkUpdateInfo(versionUrl, versionname, versionCode, updateInfo, codeType);
                    }
                }
            } else {
                if (status == StatusCodeBean.VERISON_IS_LASTEST) {
                    LoggingManager.ble().log("Firmware is up to date");
                }
            }
        }
        // When no update was started and the firmware is at least 5124, notifications are enabled
        // on a device characteristic and human detection is opened. t is the remapped value, so
        // 5148 is compared as 5144 and still passes.
        if (-1 == result) {
            if(t >= 5124){
                Log.d(TAG, "进入人手间南侧");
                MyApplication.linkDevice.setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0001-facebeadaaaa",true);
                WriteToDevice.openHumanDetect(context, 0, "00000000","00000000");
            }
        }
        Log.e(TAG, "checkfirmwareUpdata: --->" + result);
        return result;
    }



    /**
     * Returns the cached or looked-up Bluetooth MAC as six bytes, or null when the MAC is null or
     * empty. For example "AA:BB:CC:DD:EE:FF" gives 0xAA…0xFF, so 0xAA is stored as the signed byte
     * -86. The string must have at least six colon-separated hex fields.
     */
    public static byte[] getSelfBlueMac(Context context){
        byte[] bytes = null;
         String mac = "";
            // Only an empty cache triggers a lookup. API 26 and up and below 23 read the adapter
            // directly, while 23 to 25 go through reflection. The result is stored so that later
            // calls and getMac reuse it.
            if (PrefUtils.getString(context, "bindMax", "").equals("")) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mac = BluetoothAdapter.getDefaultAdapter().getAddress();
                    } else {
                        mac = getBtAddressViaReflection();
                    }
                } else {
                    mac = BluetoothAdapter.getDefaultAdapter().getAddress();
                }
                PrefUtils.setString(context, "bindMax", mac);
            } else {
                mac = PrefUtils.getString(context, "bindMax", "");
            }
           if(mac != null && !mac.equals("")){
               String[] strs = mac.split(":");
                bytes = new byte[]{
                       (byte) Integer.parseInt(strs[0] ,16), (byte) Integer.parseInt(strs[1] ,16), (byte) Integer.parseInt(strs[2] ,16),
                       (byte) Integer.parseInt(strs[3] ,16), (byte) Integer.parseInt(strs[4] ,16), (byte) Integer.parseInt(strs[5] ,16)
                };
            }
        return bytes;
    }

    /**
     * Same lookup and caching as getSelfBlueMac, returning the text form; the reflection path can
     * yield null.
     */
    public static String getMac(Context context) {
        String mac = "";
        if (PrefUtils.getString(context, "bindMax", "").equals("")) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mac = BluetoothAdapter.getDefaultAdapter().getAddress();
                } else {
                    mac = getBtAddressViaReflection();
                }
            } else {
                mac = BluetoothAdapter.getDefaultAdapter().getAddress();
            }
            PrefUtils.setString(context, "bindMax", mac);
        } else {
            mac = PrefUtils.getString(context, "bindMax", "");
        }
        return mac;
    }



    /**
     * The boolean, long and int overloads use the action string as the extra's key too, so
     * receivers read the value back under the action name.
     */
    public static void sendBroadcast(Context context, String action, boolean value) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(action, value);
        BroadcastHelper.sendBroadcast(context, intent);
    }
    public static void sendBroadcast(Context context, String action, long value) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(action, value);
        BroadcastHelper.sendBroadcast(context, intent);
    }
    public static void sendBroadcast(Context context, String action, int value) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(action, value);
        BroadcastHelper.sendBroadcast(context, intent);
    }
    /**
     * Only this overload sets the package, which limits delivery to receivers in this app's own
     * package.
     */
    public static void sendBroadcast(Context context, String action) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(action);
        Log.d(TAG, " 147 发送状态变化信息广播broadcastUpdate.\n147 动作是: action = " + action);
        intent.setPackage(context.getPackageName());
        BroadcastHelper.sendBroadcast(context, intent);
    }
    /**
     * The string goes under the fixed key "DeviceName" rather than under the action.
     */
    public static void sendBroadcast(Context context, String action, String extra_data) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(action);
        intent.putExtra("DeviceName", extra_data);
        Log.d("ZABQQ", "147 发送状态变化信息广播 broadcastUpdate.\n147 动作是: action = " +action);
        BroadcastHelper.sendBroadcast(context, intent);
    }

    /**
     * While connected it broadcasts the heartbeat action; otherwise it shows a not-connected
     * toast, and does nothing when context is null.
     */
    public static void heartPackage(Context context) {

        if (GlobalData.status_Connected) {
            sendBroadcast(context, "com.braveto.w22.BLE_HEART_PACKAGE");
        } else {
            if(context != null){
                UIToastUtil.setToast(context, context.getResources().getString(R.string.ble_connect_status_ble_nolinkble));
            }
        }
    }

    /**
     * Resolves the first non-loopback, non-link-local address, finds its interface and returns
     * that interface's hardware address as lowercase hex without separators. Any exception leaves
     * "OFF_LINE".
     */
    public static String getLocalMacAddressFromIp(Context context) {
        String macAddress = "OFF_LINE";
        try {
            InetAddress ip = InetAddress.getByName(getLocalIpAddress());
            NetworkInterface network = NetworkInterface.getByInetAddress(ip);

            byte[] mac = network.getHardwareAddress();

            macAddress = byte2hex(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return macAddress;
    }
    /**
     * Returns the first match in enumeration order, which may be IPv4 or IPv6, or null when
     * nothing matches or enumeration throws.
     */
    private static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.isLinkLocalAddress()) {

                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.i(TAG, "WifiPreference IpAddress = " + ex.toString());
        }
        return null;
    }


    /**
     * Masking with 0xFF stops sign extension, so 0xFF becomes "ff" and not "ffffffff"; single
     * digits are padded, e.g. {0x0A, 0xFF} gives "0aff".
     */
    private static String byte2hex(byte[] buffer) {
        String h = "";

        for (int i = 0; i < buffer.length; i++) {
            String temp = Integer.toHexString(buffer[i] & 0xFF);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            h = h + temp;

        }

        return h;

    }
    /**
     * Uses the Mirror library to read the adapter's hidden mService field and call its getAddress
     * method. It returns null when the field is null or the result is not a String.
     */
    private static String getBtAddressViaReflection() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Object bluetoothManagerService = new Mirror().on(bluetoothAdapter)
                .get().field("mService");
        if (bluetoothManagerService == null) {
            Log.w("tattatat", "couldn't find bluetoothManagerService");
            return null;
        }
        Object address = new Mirror().on(bluetoothManagerService).invoke()
                .method("getAddress").withoutArgs();
        if (address != null && address instanceof String) {
            Log.w("tattatat",
                    "using reflection to get the BT MAC address: " + address);
            return (String) address;
        } else {
            return null;
        }
    }

}
