/*
 * Sets up the process when Android creates it, then serves as a static hub. onCreate stores the
 * instance, reads the plug-in flags, loads the fonts, starts the daemon service and creates the
 * watch link, in that order. After registerMyReceivers, connectivity changes and the daemon's tick
 * reach netReceiver, which refreshes the cached network flag and sends queued offline data through
 * uploadPending. Static fields carry state between this class, LoadDataReceiver and LinkBleDevice,
 * for example RE_UPLOAD_DURATION and scanFailureCount. The notification helpers each record the
 * text in the app's notification list, then post it on one channel, and tapping the notification
 * opens MainActivity.
 */
package com.braveto.helolx;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import com.braveto.hekaplus.R;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.MeasureData;
import com.braveto.w22.db.NotificationDBHelper;
import com.braveto.w22.helper.ContentMainHelper;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.service.NotificationService;
import com.braveto.w22.service.SyncService;
import com.braveto.w22.service.UpDataIntentServer;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.NotificationHelper;
import com.braveto.w22.utils.NotificationModel;
import com.braveto.w22.utils.PHPHttpTask;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;
import com.braveto.w22.utils.UserInformationUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyApplication extends Application {

    /**
     * Set in onCreate. getAppContext and the static notification helpers dereference it, so they
     * throw NullPointerException if called before the Application exists.
     */
    public static MyApplication mApplication;

    public static Typeface sRegular;
    public static Typeface sBold;
    public static Typeface sLight;
    public static Typeface sItalic;

    public static boolean isNewUser = false;
    /** 0: free user, 1: VIP user. */
    public static int Application_Vip = 0;
    /** Set to 1/2 by LoadDataReceiver when offline data is queued for upload. */
    public static int RE_UPLOAD_DURATION = 0;
    public static int RE_UPLOAD_DURATION_MANUAL = 0;

    // Watch link
    public static LinkBleDevice linkDevice;
    public static BluetoothAdapter mBluetoothAdapter;
    /** Watches found by the current scan. */
    public static List<BluetoothDevice> mList_Devices = new ArrayList<BluetoothDevice>();
    /**
     * Read and updated by LinkBleDevice's scan timeout. Each timeout with a bound watch counts one
     * failure unless ignoreScanning is set, the third brings the not-found popup, and a connect
     * sets the count back to 0.
     */
    public boolean ignoreScanning = false;
    public int scanFailureCount = 0;
    public long last_scan_process_time = 0;

    public Handler mainThreadHandler;
    public Handler scheduledMeasureHandler;
    public boolean lifestyleservice = false;
    public boolean refresh_report = false;

    /**
     * volatile because netReceiver writes it on the main thread while isNetConn may be read from
     * any thread.
     */
    private static volatile boolean netConn = false;
    private static final String CHANNEL_ID = NotificationService.CHANNEL_ID;

    /**
     * Guards both directions: unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    private boolean receiversRegistered = false;
    private boolean serviceBound = false;
    private final LoadDataReceiver loadDataReceiver = new LoadDataReceiver();

    public static MyApplication getInstance() {
        return mApplication;
    }

    public static Context getAppContext() {
        return mApplication.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: getInstance, getAppContext and the notification helpers go through this
        // field, and LinkBleDevice.getInstance below prefers it over the context passed in.
        mApplication = this;
        mainThreadHandler = new Handler(Looper.getMainLooper());
        scheduledMeasureHandler = new Handler(Looper.getMainLooper());
        // The all-in-one plug-in carries blood pressure and ECG too, as in PluginManagerFragment.
        GlobalData.ENABLE_BP = PrefUtils2Plugin.getBoolean(this, "bp_plugin", false) || PrefUtils2Plugin.getBoolean(this, "hc_plugin", false);
        GlobalData.ENABLE_ECG = PrefUtils2Plugin.getBoolean(this, "ecg_plugin", false) || PrefUtils2Plugin.getBoolean(this, "hc_plugin", false);

        sRegular = Typeface.createFromAsset(getAssets(), "fonts/NeoSansPro-Regular_0.ttf");
        sBold = Typeface.createFromAsset(getAssets(), "fonts/NeoSansPro-Bold.ttf");
        sLight = Typeface.createFromAsset(getAssets(), "fonts/NeoSansPro-Light.ttf");
        sItalic = Typeface.createFromAsset(getAssets(), "fonts/NeoSansPro-Italic.ttf");

        // Seeds the cached flag so isNetConn has a value before the first connectivity broadcast
        // arrives.
        netConn = isConnected();
        // The daemon, as after a boot: its ticks look for the watch again and send what waits.
        Intent daemon = new Intent("com.braveto.helolx.ble.DaemonServer");
        // setPackage limits the implicit action to this app's own service. From API 21
        // startService rejects an implicit intent without it.
        daemon.setPackage(getPackageName());
        startService(daemon);
        // Null on devices without Bluetooth. LinkBleDevice.scan and isBleEnabled read this field,
        // so it must be set before any scan.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Creating the link registers its app receiver, which then lives for the rest of the
        // process.
        linkDevice = LinkBleDevice.getInstance(this);
    }

    // ------------------------------------------------------------------ login and network

    /** Logged in once the login path has stored the server user id. */
    public static boolean isLogin(Context context) {
        // A missing id and an empty one both count as logged out.
        return !PrefUtils.getString(context, "User_Info_UserId_Helo", "").equals("");
    }

    public static boolean isNetConn() {
        return netConn;
    }

    public static void setNetConn(boolean conn) {
        netConn = conn;
    }

    /** True when the phone has a connected network. */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the phone counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showToast(final String text) {
        // Posting to the main looper lets callers on any thread show a toast.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getLocationOnLogin(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lookup runs on its own thread. A missing location permission surfaces as
                // SecurityException and is ignored.
                try {
                    new GetLatAndLng(context).getLatAndLng();
                } catch (SecurityException e) {
                    // no location permission
                }
            }
        }).start();
    }

    // ------------------------------------------------------------------ receivers and service

    /** The network changing, or the daemon's minute tick: sends what waits. */
    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cached flag is refreshed on every broadcast, the daemon tick included, before
            // deciding what to send.
            setNetConn(isConnected());
            // Only a real connectivity change also inspects the stores directly; a daemon tick
            // goes by the flags alone.
            uploadPending(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()));
        }
    };

    /**
     * While the network is there: uploads LoadDataReceiver's stores when its flags say new data was
     * queued (on a network change also what the stores still hold), starts the lifestyle upload when
     * its rows are complete, and resyncs after new sleep once the watch data has gone up.
     */
    private void uploadPending(boolean networkChanged) {
        if (!isConnected()) {
            return;
        }
        // && binds tighter than ||, so data is sent when the flag is set, or on a network change
        // while scheduled data is stored. The flag is cleared before sending, so a later tick
        // sends again only if LoadDataReceiver raises it again.
        if (RE_UPLOAD_DURATION != 0 || networkChanged && LoadDataReceiver.hasScheduledData(this)) {
            RE_UPLOAD_DURATION = 0;
            ContentMainHelper.sendLoadDataToServer(this);
        }
        if (RE_UPLOAD_DURATION_MANUAL != 0 || networkChanged
                && (LoadDataReceiver.hasManualData(this) || LoadDataReceiver.hasManualFileData(this))) {
            RE_UPLOAD_DURATION_MANUAL = 0;
            sendManualData();
            sendManualFileData();
        }
        // While lifestyleservice is true, no second start is made.
        if (!lifestyleservice && UpDataIntentServer.hasLifestyleData(this)) {
            startService(new Intent(this, UpDataIntentServer.class));
        }
        // The resync waits for a call in which no scheduled data remains, that is, after the watch
        // data has gone up. Clearing the flag first keeps later ticks from starting another
        // resync.
        if (LoadDataReceiver.isResyncData(this) && !LoadDataReceiver.hasScheduledData(this)) {
            LoadDataReceiver.setReSyncData(this, false);
            SyncService.getInstance().resync(this, false);
        }
    }

    /** Measurements taken while offline go up as the measure screens send them online, 500 at a time. */
    private void sendManualData() {
        String json;
        try {
            // On a read error nothing is sent, and the flag stays cleared until LoadDataReceiver
            // raises it or a network change finds data.
            json = LoadDataReceiver.getManualDataJsonString(this);
        } catch (IOException e) {
            return;
        }
        // This is checked after the read. If the store still reports data, the flag is raised
        // again so the next netReceiver call sends the following batch.
        if (LoadDataReceiver.hasManualData(this)) {
            RE_UPLOAD_DURATION_MANUAL = 1;
        }
        // A null json means there is nothing to send this time.
        if (json != null) {
            HttpTask task = new PHPHttpTask(this, HttpUtil.getPHPUrlWithAction(""), null);
            // The values follow the names in order: the local user id under userId, the batch
            // under data, and AppUtil's manual extra under extra.
            task.add(NetWorkAccessTools.getParameterMap(new String[]{"userId", "data", "extra"},
                    UserInformationUtils.getUserIDLocal(this), json, AppUtil.getManualExtra(this)));
            task.exec();
        }
    }

    /** Each queued file upload goes to its URL with its parameters and files; the store is cleared on success. */
    private void sendManualFileData() {
        com.alibaba.fastjson.JSONArray entries = LoadDataReceiver.getFileManualDataJsonString(this);
        // A null array gives no iterations.
        for (int i = 0; entries != null && i < entries.size(); i++) {
            com.alibaba.fastjson.JSONObject entry = entries.getJSONObject(i);
            // Each entry's data is itself a JSON string; its keys become the plain form
            // parameters, with each value taken as a string.
            com.alibaba.fastjson.JSONObject data = JSON.parseObject(entry.getString("data"));
            Map<String, String> params = new HashMap<String, String>();
            for (String key : data.keySet()) {
                params.put(key, data.getString(key));
            }
            Map<String, File> files = new HashMap<String, File>();
            // Up to two files are attached, each under its own field name and only when its path
            // is non-empty. An entry with neither path posts parameters only.
            if (!TextUtils.isEmpty(entry.getString("fileName"))) {
                files.put(entry.getString("fieldName"), new File(entry.getString("fileName")));
            }
            if (!TextUtils.isEmpty(entry.getString("fileName1"))) {
                files.put(entry.getString("fieldName1"), new File(entry.getString("fileName1")));
            }
            // One request is issued per entry without waiting for the earlier ones to finish; only
            // onRequestSuccess acts on the result.
            NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(entry.getString("url"), params, files, 0,
                    new NetWorkAccessTools.RequestTaskListener<JSONObject>() {
                        @Override
                        public void onRequestStart(int requestCode) {
                        }

                        @Override
                        public void onRequestLoading(int requestCode, long current, long total) {
                        }

                        @Override
                        public void onRequestSuccess(JSONObject result, int requestCode) {
                            LoadDataReceiver.clearFileManualDataJsonString(MyApplication.this);
                        }

                        @Override
                        public void onRequestFail(int requestCode) {
                        }

                        @Override
                        public void onRequestFinish() {
                        }
                    });
        }
    }

    /** Registers LoadDataReceiver and the network watcher; repeated calls do nothing. */
    public synchronized void registerMyReceivers() {
        // Without this flag a second call would register both receivers again.
        if (receiversRegistered) {
            return;
        }
        IntentFilter load = new IntentFilter();
        load.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA");
        load.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP");
        load.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_SLEEP_NEW");
        load.addAction(LoadDataReceiver.ACTION_FIX_SLEEP_INDEX);
        // Two of these actions, ACTION_GATT_LOAD_DATA and ACTION_GATT_LOAD_DATA_SLEEP, are what
        // LinkBleDevice broadcasts for watch frames 8F and 90. Watch data only reaches
        // LoadDataReceiver while this registration holds.
        registerReceiver(loadDataReceiver, load);
        IntentFilter net = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The daemon's tick. netReceiver treats it as not being a connectivity change.
        net.addAction("com.braveto.DaemonServer");
        registerReceiver(netReceiver, net);
        receiversRegistered = true;
    }

    public synchronized void unRegister() {
        if (!receiversRegistered) {
            return;
        }
        unregisterReceiver(loadDataReceiver);
        unregisterReceiver(netReceiver);
        receiversRegistered = false;
    }

    private final ServiceConnection notificationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag lets the next doBindService bind again. Nothing is needed on
            // connect, since this class reaches NotificationService only through its static
            // methods.
            serviceBound = false;
        }
    };

    /** Binds NotificationService, which shows the link state as a foreground notification. */
    public void doBindService() {
        if (!serviceBound) {
            // bindService returns false when the service cannot be bound; the flag then stays
            // false and a later call tries again.
            serviceBound = bindService(new Intent(this, NotificationService.class), notificationConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void doUnbindService() {
        if (serviceBound) {
            // The flag keeps a second call from unbinding a connection that is no longer bound,
            // which would throw.
            unbindService(notificationConnection);
            serviceBound = false;
        }
    }

    public void updateNotification() {
        NotificationService.updateNotification();
    }

    // ------------------------------------------------------------------ watch link

    /** True when the phone has Bluetooth LE, so the app wants Bluetooth on. */
    public static boolean isBleEnabled(Context context) {
        // False on devices without Bluetooth (null adapter) and on those without LE support.
        return mBluetoothAdapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** True when Bluetooth is on, so a scan may start (no enable request can be made from here). */
    public boolean openBle(Context context) {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public static void scanLeDevice(Context context, boolean start) {
        // Works with the caller's context even before onCreate has set linkDevice, whereas
        // stopScanLeDevice relies on that field.
        LinkBleDevice.getInstance(context).scan(start);
    }

    public static void stopScanLeDevice() {
        linkDevice.scan(false);
    }

    /**
     * A watch connected while no screen could ask (Target empty) asks for binding now; a stored
     * link to a watch that is not connected is forgotten.
     */
    public void checkIfBlePairedWithApp() {
        String target = PrefUtils.getString(this, "Target", "");
        if (GlobalData.status_Connected && target.equals("")) {
            LinkBleDevice.sendStatus(this, "com.braveto.w22.SHOW_BIND_DIALOG");
        } else if (!GlobalData.status_Connected && !GlobalData.status_Connecting) {
            // With the link neither up nor being made there is no connected watch to remember, so
            // both stored values are emptied. While connecting, they are kept.
            PrefUtils.setString(this, "connected_ble_mac_address", "");
            PrefUtils.setString(this, "connected_ble_device_type", "");
        }
    }

    /** Back to the initial scan state: no scan, no scan failures. The link stays for the callers' last commands. */
    public void reset() {
        ignoreScanning = false;
        scanFailureCount = 0;
        mList_Devices.clear();
        linkDevice.scan(false);
    }

    // ------------------------------------------------------------------ notifications

    /**
     * Shows a notification and records it in the app's notification list.
     *
     * @param number count shown on the notification
     * @param id     notification id
     * @param type   NotificationModel.TYPE_*
     */
    public static void Notification(String ticker, String title, String text, int number, int id, int type) {
        // The text is stored in the notification list before the notification is posted.
        NotificationDBHelper.getInstance().insertNotifications(text, type);
        NotificationCompat.Builder builder = builder(title, text).setTicker(ticker).setNumber(number);
        manager().notify(id, builder.build());
    }

    public static void NotificationSOS(String name, String lng) {
        // Worded as PopSosDialog words it: the name, the alert and the time it came in.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // The time is the moment the alert is posted, formatted in the device's default locale.
        String text = name + " " + mApplication.getString(R.string.sos_sms_activate) + " " + time + ".";
        NotificationDBHelper.getInstance().insertNotifications(text, NotificationModel.TYPE_SOS);
        // The type doubles as the notification id, so a new SOS replaces one still on screen.
        // Notificationa does the same with TYPE_WE_CARE.
        manager().notify(NotificationModel.TYPE_SOS, builder(mApplication.getString(R.string.app_name), text).build());
    }

    public static void NotificationGuardian(String text, int notifyId, MeasureData measureData) {
        NotificationGuardian(text, notifyId, measureData, 0);
    }

    public static void NotificationGuardian(String text, int notifyId, MeasureData measureData, int flag) {
        NotificationDBHelper.getInstance().insertNotifications(text, NotificationModel.TYPE_GUARDIAN);
        manager().notify(notifyId, builder(mApplication.getString(R.string.app_name), text).build());
    }

    public static void Notificationa(String friendName) {
        NotificationDBHelper.getInstance().insertNotifications(friendName, NotificationModel.TYPE_WE_CARE);
        manager().notify(NotificationModel.TYPE_WE_CARE, builder(mApplication.getString(R.string.string_wecare), friendName).build());
    }

    private static NotificationManager manager() {
        NotificationManager nm = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created lazily on API 26 and later, the first time any helper posts.
        // Earlier versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mApplication.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return nm;
    }

    private static NotificationCompat.Builder builder(String title, String text) {
        // FLAG_IMMUTABLE only exists from API 23, and from API 31 a PendingIntent must state its
        // mutability.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that opens MainActivity.
        PendingIntent open = PendingIntent.getActivity(mApplication, 0, new Intent(mApplication, MainActivity.class), flags);
        // With auto-cancel set, tapping a notification also removes it.
        return new NotificationCompat.Builder(mApplication, CHANNEL_ID)
                .setSmallIcon(NotificationHelper.getIcon(R.drawable.app_icon, R.drawable.ic_noti_app_icon))
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true);
    }
}
