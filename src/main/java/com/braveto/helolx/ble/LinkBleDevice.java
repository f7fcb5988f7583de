/*
 * Keeps the process's single link to the watch. scan looks for the bound watch (pref Target) or
 * any known watch name, and connect opens GATT. Connection callbacks are handled on the main
 * thread: linkUp runs once the watch's service is found, and linkLost tears the link down and
 * scans again for a bound watch. Writes and notification switches share one queue that keeps a
 * single GATT operation in flight, starting the next on the write callback or after a timeout.
 * Values the watch sends arrive on a Bluetooth callback thread, where packet turns frames and wave
 * streams into broadcasts that only this app receives; the link state itself lives in GlobalData
 * and the prefs.
 */
package com.braveto.helolx.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.helper.ContentMainHelper;
import com.braveto.w22.service.NotificationService;
import com.braveto.w22.utils.PrefUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The link to the watch over Bluetooth LE: scan, connect, discover, notifications, writes, and
 * the translation of the watch's packets into the broadcasts the screens and LoadDataReceiver read.
 *
 * Packets from the watch are either frames "12 34 | 0B | cmd | len | payload | checksum x4 | 43 21"
 * (0001 UV and human detect, 0003 mood/fatigue, 0002 all the others; dispatched by cmd) or raw
 * sample streams (0004 ECG wave, 0005 pulse wave, 0006 oxygen wave). Extras carry hex as
 * uppercase bytes each followed by a space.
 */
public class LinkBleDevice {
    private static final String TAG = "LinkBleDevice";

    /**
     * Looked up through characteristic(). linkUp turns on notifications for EVENT and CMD only.
     */
    public static final String SERVICE = "0aabcdef-1111-2222-0000-facebeadaaaa";
    public static final String CHAR_EVENT = "facebead-ffff-eeee-0001-facebeadaaaa";
    public static final String CHAR_CMD = "facebead-ffff-eeee-0002-facebeadaaaa";
    public static final String CHAR_MF = "facebead-ffff-eeee-0003-facebeadaaaa";
    public static final String CHAR_ECG = "facebead-ffff-eeee-0004-facebeadaaaa";
    public static final String CHAR_PW = "facebead-ffff-eeee-0005-facebeadaaaa";
    public static final String CHAR_OXYGEN = "facebead-ffff-eeee-0006-facebeadaaaa";
    /**
     * The standard Client Characteristic Configuration descriptor; writing it tells the watch to
     * start or stop sending notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Compared exactly, case included. With no watch bound, a scan connects to the first device
     * advertising one of these names.
     */
    private static final String[] WATCH_NAMES = {"seedmorn", "HeloHL01", "HeloHL02", "HelolX", "HeloLX", "HeloLX+"};
    /**
     * A scan lasts 10 s before scanTimeout ends it.
     */
    private static final long SCAN_PERIOD = 10000;
    private static final int SCAN_FAILURES_BEFORE_POPUP = 3;
    /**
     * An operation still waiting for its callback after 2 s is treated as lost, and the queue
     * moves on.
     */
    private static final long OP_TIMEOUT = 2000;
    /**
     * enqueue refuses once 32 operations are waiting, so writes fail instead of piling up while
     * the link stalls.
     */
    private static final int QUEUE_LIMIT = 32;

    private static final String W22 = "com.braveto.w22.";
    private static final String LE = "com.braveto.w22.ble.BluetoothLeService.";

    // Extra formats of the packet table
    private static final int RAW = 0;   // whole packet as hex
    private static final int DEC = 1;   // payload as a little-endian number, decimal string
    private static final int HEX = 2;   // first payload byte, two hex chars
    private static final int BP = 3;    // "SS DD"
    private static final int HEX4 = 4;  // four payload bytes, eight hex chars
    private static final int NONE = 5;  // no extra
    private static final int INT = 6;   // int extra
    private static final int LONG = 7;  // long extra

    /** Watch frame cmd -> action, extra key (null: the action), format. */
    private static final Object[][] PACKETS = {
            {0x84, LE + "ACTION_MAIN_DATA_HR", null, DEC},
            {0x85, LE + "ACTION_MAIN_DATA_BP", null, BP},
            {0x86, LE + "ACTION_GATT_BLOOD_PRESSURE_NOISE", null, RAW},
            {0x87, LE + "ACTION_MAIN_DATA_ECG", null, HEX},
            {0x88, LE + "ACTION_MAIN_DATA_BREATH", null, DEC},
            {0x89, LE + "ACTION_MAIN_DATA_MOOD", null, HEX},
            {0x8A, LE + "ACTION_MAIN_DATA_FATIGUE", null, HEX},
            {0x8B, LE + "ACTION_MAIN_DATA_UV", null, DEC},
            {0x8C, LE + "ACTION_MAIN_DATA_OXYGEN", null, DEC},
            {0x8D, LE + "ACTION_MAIN_DATA_OXYGEN_PPG_QUALITY", null, INT},
            {0x8E, LE + "ACTION_MAIN_DATA_OXYGEN_PPG_TIMESTAMP", null, LONG},
            {0x8F, LE + "ACTION_GATT_LOAD_DATA", null, RAW},
            {0x90, LE + "ACTION_GATT_LOAD_DATA_SLEEP", null, RAW},
            {0x91, LE + "ACTION_HUMAN_DETECT_HAND", null, HEX4},
            {0x92, LE + "ACTION_HUMAN_DETECT_LEAVE_HAND", null, HEX4},
            {0x93, LE + "ACTION_HUMAN_DETECT_SUCCESS", null, NONE},
            {0x94, LE + "ACTION_HUMAN_DETECT_FAIL", null, NONE},
            {0x95, LE + "ACTION_HUMAN_DETECT_NOTAG", null, NONE},
            {0x96, "LED_CONTORLL_SUCCESS", null, NONE},
            {0x97, "com.braveto.connector.DYNAMIC_HR_MEASUREMENT", "HR_MEASUREMENT", DEC},
            {0x98, "com.braveto.connector.DYNAMIC_STEPS_MEASUREMENT", "STEPS_MEASUREMENT", DEC},
    };
    /**
     * These commands are handled by dedicated methods in packet before the table is searched.
     */
    private static final int CMD_BIND = 0x81;
    private static final int CMD_BATTERY = 0x82;
    private static final int CMD_FIRMWARE = 0x83;
    private static final int CMD_SOS = 0x99;
    private static final int CMD_OTA = 0x9A;

    /**
     * Created once per process by getInstance.
     */
    private static LinkBleDevice instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile because it is set and cleared on the main thread but read by Op.start on whichever
     * thread pumps the queue, including the Bluetooth callback thread through done.
     */
    private volatile BluetoothGatt gatt;
    /**
     * True only between linkUp and close. characteristic() returns null otherwise, so every write
     * and notification switch fails.
     */
    private volatile boolean ready;
    private boolean scanning;
    private boolean otaShown;

    /**
     * Also touched from the Bluetooth callback thread, so the queue and busy, pumping and
     * busySince are changed only while holding its lock.
     */
    private final LinkedList<Op> queue = new LinkedList<Op>();
    /**
     * An operation has started and its callback has not come back yet.
     */
    private boolean busy;
    /**
     * A pump loop is running. Nested or concurrent pump calls return at once and leave the work to
     * that loop.
     */
    private boolean pumping;
    private long busySince;

    public static synchronized LinkBleDevice getInstance(Context ctx) {
        if (instance == null) {
            // The application context, when available, keeps the singleton from holding on to an
            // Activity.
            instance = new LinkBleDevice(MyApplication.getInstance() != null ? MyApplication.getInstance() : ctx.getApplicationContext());
        }
        return instance;
    }

    private LinkBleDevice(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(W22 + "BLE_HEART_PACKAGE");
        filter.addAction(W22 + "BLE_RESEARCH");
        filter.addAction(W22 + "BLE_OPEN");
        filter.addAction(W22 + "BLE_ON_RESTART");
        // Never unregistered; the receiver lives as long as the singleton.
        context.registerReceiver(appReceiver, filter);
    }

    /** Answers the app's own requests: battery level, and scanning again. */
    private final BroadcastReceiver appReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if ((W22 + "BLE_HEART_PACKAGE").equals(intent.getAction())) {
                // The battery request linkUp also sends first; the watch answers with CMD_BATTERY.
                WriteToDevice.send(0x0A, 0x0B);
            } else {
                // The other three actions all mean scan again. scan ignores them while already
                // scanning or linked.
                scan(true);
            }
        }
    };

    // ------------------------------------------------------------------ scan and connect

    public void scan(boolean start) {
        BluetoothAdapter adapter = MyApplication.mBluetoothAdapter;
        if (!start) {
            stopScan();
            return;
        }
        // One scan at a time, none while a link exists or is being made, and none with Bluetooth
        // off or absent.
        if (scanning || gatt != null || adapter == null || !adapter.isEnabled()) {
            return;
        }
        scanning = true;
        GlobalData.status_Scanning = true;
        // The device list restarts with each scan, and the scan's start time is recorded.
        MyApplication.mList_Devices.clear();
        MyApplication.getInstance().last_scan_process_time = System.currentTimeMillis();
        sendStatus(context, W22 + "ACTION_GATT_SEARCH");
        NotificationService.updateNotification();
        adapter.startLeScan(scanCallback);
        // scanTimeout ends the scan after SCAN_PERIOD unless connect stops it first.
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
    }

    private void stopScan() {
        // The timeout is removed even when no scan runs, so a stop never leaves one pending to
        // fire later.
        handler.removeCallbacks(scanTimeout);
        if (scanning) {
            scanning = false;
            GlobalData.status_Scanning = false;
            if (MyApplication.mBluetoothAdapter != null) {
                MyApplication.mBluetoothAdapter.stopLeScan(scanCallback);
            }
        }
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            MyApplication app = MyApplication.getInstance();
            // Failures count only while a watch is bound and scanning is not ignored: three
            // consecutive timeouts with Target set raise the not-found popup.
            if (!PrefUtils.getString(context, "Target", "").equals("") && !app.ignoreScanning
                    && ++app.scanFailureCount >= SCAN_FAILURES_BEFORE_POPUP) {
                sendStatus(context, "action_paired_device_not_found");
            }
            sendStatus(context, W22 + "CLOSE_SEARCH_DIALOG");
            NotificationService.updateNotification();
        }
    };

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results arrive on a Bluetooth thread; posting keeps found and connect on the
            // main thread, where scan and stopScan run too.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    found(device);
                }
            });
        }
    };

    /** A watch is taken when it is the bound one (pref Target) or, with none bound, any watch. */
    private void found(BluetoothDevice device) {
        // Results posted before stopScan can still arrive afterwards; this drops them.
        if (!scanning) {
            return;
        }
        // Every device seen is listed once, whether or not it is a watch.
        if (!MyApplication.mList_Devices.contains(device)) {
            MyApplication.mList_Devices.add(device);
        }
        String target = PrefUtils.getString(context, "Target", "");
        // With no Target, a device named "HeloLX" matches but "helolx" does not. With Target
        // "aa:bb:…", the address is compared without regard to case.
        boolean match = target.equals("") ? Arrays.asList(WATCH_NAMES).contains(device.getName())
                : target.equalsIgnoreCase(device.getAddress());
        if (match) {
            connect(device);
        }
    }

    private void connect(BluetoothDevice device) {
        stopScan();
        MyApplication.getInstance().scanFailureCount = 0;
        if (!PrefUtils.getString(context, "Target", "").equals("")) {
            sendStatus(context, "action_paired_device_not_found_dismiss_popup");
        }
        GlobalData.status_Connecting = true;
        GlobalData.TOP_MAC = device.getAddress();
        GlobalData.GET_BLE_NAME = device.getName() == null ? "" : device.getName();
        sendStatus(context, W22 + "ACTION_GATT_CONNING");
        NotificationService.updateNotification();
        // autoConnect false makes a direct attempt, and the returned gatt becomes the current one
        // that the callbacks are checked against.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Callbacks from a gatt that has since been closed or replaced by a later
                    // connect are ignored.
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // The link is not up yet; linkUp waits for onServicesDiscovered.
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        linkLost();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    // A device without the watch's service is handled as a lost link, so it is
                    // closed and, with a watch bound, the scan starts again.
                    if (status != BluetoothGatt.GATT_SUCCESS || g.getService(UUID.fromString(SERVICE)) == null) {
                        linkLost();
                    } else {
                        linkUp();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            // Runs on the Bluetooth callback thread, so packet and its broadcasts run there too.
            // This older callback reads the value from the characteristic, while the overload
            // below receives it as a parameter.
            packet(ch.getUuid().toString(), ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            packet(ch.getUuid().toString(), value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            // Completion frees the queue whatever the status, so a failed write does not stall the
            // ones after it.
            done();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            done();
        }
    };

    /**
     * Connected and discovered: the link state is "connected" from here on (the bind dialog
     * needs it). An unknown watch asks the user to bind; the bound one is asked its firmware version, then binds
     * at once. The battery is asked first: the firmware offers, checked with the saved version, need the level.
     */
    private void linkUp() {
        // Set before the notification writes below, since characteristic() refuses while ready is
        // false.
        ready = true;
        GlobalData.status_Connecting = false;
        GlobalData.status_Connected = true;
        PrefUtils.setString(context, "connected_ble_mac_address", GlobalData.TOP_MAC);
        PrefUtils.setString(context, "connected_ble_device_type", GlobalData.GET_BLE_NAME);
        // The two descriptor writes and then the battery request run one after another, each
        // waiting for the previous callback.
        setNotifCharacteristic(SERVICE, CHAR_EVENT, true);
        setNotifCharacteristic(SERVICE, CHAR_CMD, true);
        WriteToDevice.send(0x0A, 0x0B);
        NotificationService.updateNotification();
        BleServiceHelper.sendBroadcast(context, W22 + "devicename", GlobalData.GET_BLE_NAME);
        if (PrefUtils.getString(context, "Target", "").equals("")) {
            // A paused app cannot show the dialog, so the request is flagged for later instead.
            if (GlobalData.isOnPause) {
                GlobalData.isOnBondRequest_OnPause = true;
            } else {
                sendStatus(context, W22 + "SHOW_BIND_DIALOG");
            }
        } else {
            WriteToDevice.send(0x0A, 0x10); // the version, answered before the bind
            sendStatus(context, W22 + "DEVICE_CONN");
        }
    }

    /** The watch went away or could not be reached: drop the link and look for the bound watch again. */
    private void linkLost() {
        // Closing first drops queued operations and the gatt before the loss is announced.
        close();
        GlobalData.status_Connected = false;
        GlobalData.status_Connecting = false;
        GlobalData.POWER_BATTERY = 0;
        sendStatus(context, W22 + "DEVICE_DISCONN");
        sendStatus(context, W22 + "CHANGE_BATTERY_STATUS");
        NotificationService.updateNotification();
        // Only a bound watch is searched for again; an unbound link just ends.
        if (!PrefUtils.getString(context, "Target", "").equals("")) {
            scan(true);
        }
    }

    private void close() {
        // Pending operations are dropped, and busy is cleared so the first operation of the next
        // link starts at once.
        synchronized (queue) {
            queue.clear();
            busy = false;
        }
        ready = false;
        if (gatt != null) {
            // Disconnect and then close release the client. Nulling the field makes late callbacks
            // fail the g != gatt check.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /** Drops the link without announcing it (the caller clears the link state). */
    public void disconnect() {
        // Unlike linkLost, this sends no broadcasts and starts no new scan.
        close();
        GlobalData.status_Connected = false;
        GlobalData.status_Connecting = false;
    }

    public void unBindBleService(Context ctx) {
        disconnect();
    }

    public boolean stopBleService(Context ctx) {
        stopScan();
        disconnect();
        return true;
    }

    // ------------------------------------------------------------------ GATT operations

    public boolean setNotifCharacteristic(String svc, String chr, boolean on) {
        BluetoothGattCharacteristic ch = characteristic(svc, chr);
        // Queued like a write, so the descriptor write waits its turn.
        return ch != null && enqueue(new Op(ch, null, on));
    }

    public boolean setDataWriteRXCharacteristic(String svc, String chr, byte[] data) {
        return write(svc, chr, data);
    }

    public boolean setDataWriteUDCharacteristic(String svc, String chr, byte[] data) {
        return write(svc, chr, data);
    }

    /** True when the write is queued (an empty write only checks the link). */
    boolean write(String svc, String chr, byte[] data) {
        BluetoothGattCharacteristic ch = characteristic(svc, chr);
        if (ch == null) {
            return false;
        }
        return data.length == 0 || enqueue(new Op(ch, data, false));
    }

    private BluetoothGattCharacteristic characteristic(String svc, String chr) {
        BluetoothGatt g = gatt;
        // gatt is read once into g, so a concurrent close cannot null it between the check and the
        // lookup.
        if (!ready || g == null) {
            return null;
        }
        BluetoothGattService service = g.getService(UUID.fromString(svc));
        return service == null ? null : service.getCharacteristic(UUID.fromString(chr));
    }

    /** One GATT operation; Android runs one at a time, the next starts on the callback. */
    private class Op {
        final BluetoothGattCharacteristic ch;
        final byte[] data;
        final boolean on;

        Op(BluetoothGattCharacteristic ch, byte[] data, boolean on) {
            this.ch = ch;
            this.data = data;
            this.on = on;
        }

        /**
         * Returns false when nothing was started, so pump clears busy and moves on rather than
         * waiting for a callback that will not come.
         */
        boolean start() {
            BluetoothGatt g = gatt;
            if (g == null) {
                return false;
            }
            if (data != null) {
                // The value is set on the shared characteristic object just before the write,
                // which sends it.
                ch.setValue(data);
                return g.writeCharacteristic(ch);
            }
            // The local switch only lets notifications through on the phone; the CCCD write below
            // tells the watch to send them.
            g.setCharacteristicNotification(ch, on);
            BluetoothGattDescriptor d = ch.getDescriptor(CCCD);
            if (d == null) {
                return false;
            }
            d.setValue(on ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return g.writeDescriptor(d);
        }
    }

    private boolean enqueue(Op op) {
        synchronized (queue) {
            // When the queue is full the operation is refused and the caller gets false.
            if (queue.size() >= QUEUE_LIMIT) {
                return false;
            }
            queue.add(op);
        }
        // Called outside the lock; when the link is idle this starts the new operation at once.
        pump();
        return true;
    }

    private void done() {
        synchronized (queue) {
            // Cleared under the lock so pump sees it and starts the next operation.
            busy = false;
        }
        pump();
    }

    private void pump() {
        synchronized (queue) {
            // Only one thread runs the loop below at a time.
            if (pumping) {
                return;
            }
            pumping = true;
        }
        while (true) {
            Op op;
            synchronized (queue) {
                // Stops while an operation has been in flight for less than OP_TIMEOUT, or when
                // nothing waits. An operation started at uptime 10 000 ms whose callback never
                // comes holds the queue until 12 000 ms; the first enqueue or done after that
                // starts the next one.
                if ((busy && SystemClock.uptimeMillis() - busySince < OP_TIMEOUT) || queue.isEmpty()) {
                    pumping = false;
                    return;
                }
                op = queue.poll();
                busy = true;
                busySince = SystemClock.uptimeMillis();
            }
            boolean started;
            try {
                // Called outside the lock, since it calls into the Bluetooth stack.
                started = op.start();
            } catch (RuntimeException e) {
                Log.w(TAG, "GATT operation failed", e);
                started = false;
            }
            // A failed start frees the slot, and the loop tries the next operation.
            if (!started) {
                synchronized (queue) {
                    busy = false;
                }
            }
        }
    }

    // ------------------------------------------------------------------ packets from the watch

    private void packet(String chr, byte[] v) {
        if (v == null) {
            return;
        }
        // Wave streams carry no frame. The whole value goes out as hex under an action named after
        // its characteristic, with the action also as the extra key.
        if (chr.equals(CHAR_ECG) || chr.equals(CHAR_PW) || chr.equals(CHAR_OXYGEN)) {
            String action = chr.equals(CHAR_ECG) ? "ACTION_MAIN_DATA_ECGALLDATA"
                    : chr.equals(CHAR_PW) ? "ACTION_MAIN_DATA_PW" : "ACTION_MAIN_DATA_OXYGEN_PPG_WAVE";
            send(LE + action, LE + action, hex(v));
            return;
        }
        // A frame needs at least 11 bytes, 5 of header and 6 of trailer, and must start with 12 34
        // and end with 43 21; anything else is dropped.
        if (v.length < 11 || v[0] != 0x12 || v[1] != 0x34 || v[v.length - 2] != 0x43 || v[v.length - 1] != 0x21) {
            return;
        }
        int cmd = v[3] & 0xFF;
        // The payload starts after the length byte and ends at the declared length or before the
        // six trailing bytes, whichever comes first. In a 14-byte frame, length 3 gives bytes 5 to
        // 7, and a declared 10 is cut to the same 3 bytes.
        byte[] p = Arrays.copyOfRange(v, 5, Math.min(5 + (v[4] & 0xFF), v.length - 6));
        switch (cmd) {
            case CMD_BIND:
                // An empty payload, or any first byte but 1, counts as refused.
                bindReply(p.length > 0 && p[0] == 1);
                return;
            case CMD_BATTERY:
                // The first payload byte, read unsigned, becomes the battery level.
                GlobalData.POWER_BATTERY = p[0] & 0xFF;
                sendStatus(context, LE + "BUTTERY_POWER");
                return;
            case CMD_FIRMWARE:
                // The version is read from up to four little-endian bytes.
                firmware((int) number(p));
                return;
            case CMD_SOS:
                sos();
                return;
            case CMD_OTA:
                ota(p);
                return;
        }
        // Linear search; the first row with this cmd is used.
        for (Object[] row : PACKETS) {
            if ((Integer) row[0] == cmd) {
                String action = (String) row[1];
                // A null key uses the action as the extra key; the two dynamic rows use their own
                // keys.
                String key = row[2] == null ? action : (String) row[2];
                Intent intent = new Intent(action);
                switch ((Integer) row[3]) {
                    // RAW sends the whole frame, header and trailer included.
                    case RAW: intent.putExtra(key, hex(v)); break;
                    // A payload of 48 gives "72", and 10 27 gives "10000".
                    case DEC: intent.putExtra(key, String.valueOf(number(p))); break;
                    case HEX: intent.putExtra(key, String.format("%02X", p[0])); break;
                    // A payload of 78 50 gives "78 50".
                    case BP: intent.putExtra(key, String.format("%02X %02X", p[0], p[1])); break;
                    case HEX4: intent.putExtra(key, String.format("%02X%02X%02X%02X", p[0], p[1], p[2], p[3])); break;
                    case INT: intent.putExtra(key, (int) number(p)); break;
                    case LONG: intent.putExtra(key, number(p)); break;
                    // NONE leaves the intent with its action only.
                    default: break;
                }
                broadcast(context, intent);
                return;
            }
        }
    }

    /** The watch's answer to ackForBindRequest reaches MainActivity's bond listener. */
    private void bindReply(final boolean ok) {
        // Posted to the main thread, since packet runs on the Bluetooth callback thread and the
        // listener belongs to MainActivity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.OnBondListener listener = MainActivity.iOnBondListener;
                if (listener != null) {
                    listener.onBond(ok);
                } else if (ok) {
                    sendStatus(context, W22 + "ACTION_GATTS_CONN_SUCCES");
                }
            }
        });
    }

    private void firmware(int version) {
        // The version is stored in GlobalData and the prefs before the broadcast, so its receivers
        // already see it. Any reported version also clears the updating state.
        GlobalData.VERSION_FIRM = version;
        GlobalData.isOnFirmwareUpdating = false;
        PrefUtils.setString(context, "version_firmware", String.valueOf(version));
        String action = "com.braveto.w22.service.BluetoothLeService.ACTION_DEVICE_FIRMVERSION";
        send(action, action, String.valueOf(version));
    }

    /** The watch's SOS key: the SOS request goes out on the main thread (its toasts need it); it announces its result. */
    private void sos() {
        sendStatus(context, W22 + "BLE_SOS");
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContentMainHelper.sendSosRequest(context);
            }
        });
    }

    /**
     * Install state after an OTA transfer: p[0] 0 = installing (p[1..2] progress 0-300), 1 = done, 2 = failed.
     * When done, the watch is asked its version, so the installed one is saved before the dialog's Yes checks again.
     */
    private void ota(byte[] p) {
        if (p[0] == 0) {
            GlobalData.isOnFirmwareUpdating = true;
            // Only the first progress packet of a transfer opens the dialog. otaShown is cleared
            // on success or failure, so the next transfer opens it again.
            if (!otaShown) {
                otaShown = true;
                sendStatus(context, W22 + "FIRMWARE_UPING_DIALOG");
            }
            Intent intent = new Intent(W22 + "FIRMWARE_UPING_PROGRESSBAR");
            // Bytes 1 and 2 are read little-endian: 00 2C 01 gives 300.
            intent.putExtra(W22 + "FIRMWARE_UPING_PROGRESSBAR", (int) number(Arrays.copyOfRange(p, 1, 3)));
            broadcast(context, intent);
        } else {
            otaShown = false;
            GlobalData.isOnFirmwareUpdating = false;
            if (p[0] == 1) {
                // After a successful install the watch is asked its version, which firmware then
                // stores.
                WriteToDevice.send(0x0A, 0x10);
            }
            sendStatus(context, W22 + (p[0] == 1 ? "FIRMWARE_UPDATE_SUCESS" : "FIRMWARE_UPDATE_FAILED"));
            sendStatus(context, W22 + "CLOSE_UPFIRMWARE_DIALOG");
        }
    }

    /** Little-endian unsigned number of up to four bytes. */
    private static long number(byte[] p) {
        long n = 0;
        // Goes from the highest index down, so p[0] ends up as the lowest byte: 2C 01 gives
        // 0x012C, which is 300. Bytes past the fourth are ignored, and an empty array gives 0.
        for (int i = Math.min(p.length, 4) - 1; i >= 0; i--) {
            n = (n << 8) | (p[i] & 0xFF);
        }
        return n;
    }

    /** "12 34 0B ... 43 21 ": uppercase hex, each byte followed by a space. */
    private static String hex(byte[] v) {
        StringBuilder sb = new StringBuilder();
        for (byte b : v) {
            // Bytes print unsigned, so (byte) 0xAB prints as "AB ", never as a negative number.
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    private void send(String action, String key, String value) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        broadcast(context, intent);
    }

    public static void sendStatus(Context ctx, String action) {
        broadcast(ctx, new Intent(action));
    }

    private static void broadcast(Context ctx, Intent intent) {
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }
}
