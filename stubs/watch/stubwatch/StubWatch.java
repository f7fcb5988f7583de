// Stand-in for the wristwatch (a Bluetooth LE device), driven through Robolectric's Bluetooth shadows.
package stubwatch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A watch that shows up in the app's LE scan under a name and MAC, offers the GATT services the
 * app names, and answers each command frame written to it with the packets the app parses.
 *
 * Use: create it, let the app scan (MyApplication.scanLeDevice), call {@link #advertise()}, and
 * idle the main looper; the app then connects and discovers. Replies are posted to the main
 * looper, so idle it after each command. Measurement values are the public fields below.
 * A packet goes out only while the app has turned on the notifications of its characteristic.
 * A measurement streams its values and waves each second while it runs (see {@link #track}),
 * so let the looper's clock run (ShadowLooper.idleFor) while the app measures.
 */
public class StubWatch {

    public static final String SERVICE = "0aabcdef-1111-2222-0000-facebeadaaaa";
    public static final String PLAN_SERVICE = "1aabcdef-1111-2222-0000-facebeadaaaa";
    public static final String OTA_SERVICE = "2aabcdef-1111-2222-0000-facebeadaaaa";
    public static final String UD_SERVICE = "eca95120-f940-11e4-9ed0-0002a5d5c51b";
    public static final String UD_CHAR = "c1c8a4a0-f941-11e4-a534-0002a5d5c51b";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Characteristic facebead-ffff-eeee-NNNN-facebeadaaaa. */
    public static String chr(int n) {
        return String.format("facebead-ffff-eeee-%04x-facebeadaaaa", n);
    }

    // Values the watch reports; a run may change them before the command.
    public boolean bindAccepted = true;
    public int battery = 80;
    public int firmware = 5130;
    public int hr = 72;
    public int sys = 120;
    public int dia = 80;
    public int br = 16;
    public int spo2 = 97;
    public int uv = 3;
    /** ECG result: 0 normal, 1 abnormal. */
    public int ecg = 0;
    /** 0 depression, 1 calm, 2 excitement, 3 invalid. */
    public int mood = 1;
    /** 0 normal, 1 tired, 2 very tired, 3 invalid. */
    public int fatigue = 0;
    public int steps = 1234;
    public int ppgQuality = 2;
    /** Human-detect value sent while the hand is on (HAND) or off (LEAVE_HAND). */
    public boolean handOn = true;
    public String handValue = "0A0B0C0D";
    /** Samples of one pulse-wave / ECG / oxygen packet (5, 5 and 4 little-endian int32). */
    public int[] wave = {1000, 1100, 1200, 1100, 1000};
    /** Packets of each wave stream sent per measurement. */
    public int wavePackets = 3;

    /** Stored records {type, local seconds, value}; sent after the clock is set, then cleared. */
    public final List<int[]> offlineRecords = new ArrayList<int[]>();
    /** Stored sleep records {type 1 light / 2 deep / 3 turn-over, local seconds, minutes}. */
    public final List<int[]> sleepRecords = new ArrayList<int[]>();

    /** Every frame the app wrote, in order (commands, OTA frames and OTA data). */
    public final List<byte[]> received = new ArrayList<byte[]>();
    /** Last blood-pressure reference the app sent {sys, dia}, last LED setting {led1, led2}. */
    public int[] standardBp;
    public int[] led;
    public int otaBytes;

    private final String name;
    private final String mac;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<UUID> notifying = new HashSet<UUID>();
    /** Measurements running: command and payload, answered again each second while they run. */
    private final Map<Integer, byte[]> measuring = new LinkedHashMap<Integer, byte[]>();
    private final Runnable stream = new Runnable() {
        @Override
        public void run() {
            Map<Integer, byte[]> now;
            synchronized (measuring) {
                now = new LinkedHashMap<Integer, byte[]>(measuring);
            }
            for (Map.Entry<Integer, byte[]> m : now.entrySet()) {
                if (notifyingAny(m.getKey())) {
                    answer(m.getKey(), m.getValue());
                } else {
                    synchronized (measuring) {
                        measuring.remove(m.getKey());
                    }
                }
            }
            if (!now.isEmpty()) {
                handler.postDelayed(this, 1000);
            }
        }
    };
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int otaVersion;
    private long otaSum;

    public StubWatch(String name, String mac) {
        this.name = name;
        this.mac = mac;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter sa = Shadow.extract(adapter);
        sa.setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice sd = Shadow.extract(device);
        sd.setName(name);
        sd.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt g) {
                attach(g);
            }
        });
    }

    public BluetoothDevice device() {
        return device;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /** Whether the app has turned on notifications of characteristic facebead-…-NNNN. */
    public boolean isNotifying(int n) {
        return notifying.contains(UUID.fromString(chr(n)));
    }

    /** Shows up in every LE scan running now. */
    public void advertise() {
        ShadowBluetoothAdapter sa = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(sa.getLeScanCallbacks())) {
            cb.onLeScan(device, -50, new byte[0]);
        }
    }

    /** The SOS key on the watch. */
    public void pressSos() {
        frame(2, 0x99);
    }

    /** The watch goes out of range. */
    public void goAway() {
        final BluetoothGatt g = gatt;
        gatt = null;
        notifying.clear();
        stopMeasuring();
        if (g != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ShadowBluetoothGatt sg = Shadow.extract(g);
                    sg.notifyDisconnection(mac);
                }
            });
        }
    }

    private void attach(final BluetoothGatt g) {
        gatt = g;
        notifying.clear();
        stopMeasuring();
        final ShadowBluetoothGatt sg = Shadow.extract(g);
        BluetoothGattService main = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int n = 1; n <= 6; n++) {
            BluetoothGattCharacteristic ch = characteristic(chr(n));
            main.addCharacteristic(ch);
            sg.allowCharacteristicNotification(ch);
        }
        BluetoothGattService plan = new BluetoothGattService(UUID.fromString(PLAN_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        plan.addCharacteristic(characteristic(chr(0x20)));
        BluetoothGattService ota = new BluetoothGattService(UUID.fromString(OTA_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ota.addCharacteristic(characteristic(chr(0x100)));
        BluetoothGattService ud = new BluetoothGattService(UUID.fromString(UD_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ud.addCharacteristic(characteristic(UD_CHAR));
        sg.addDiscoverableService(main);
        sg.addDiscoverableService(plan);
        sg.addDiscoverableService(ota);
        sg.addDiscoverableService(ud);
        app = sg.getGattCallback();
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gt, int status, int newState) {
                app.onConnectionStateChange(gt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gt, int status) {
                app.onServicesDiscovered(gt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gt, BluetoothGattDescriptor d, int status) {
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    notifying.remove(d.getCharacteristic().getUuid());
                } else {
                    notifying.add(d.getCharacteristic().getUuid());
                }
                app.onDescriptorWrite(gt, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gt, BluetoothGattCharacteristic ch, int status) {
                byte[] data = ch.getValue().clone();
                app.onCharacteristicWrite(gt, ch, status);
                written(ch.getUuid().toString(), data);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                sg.notifyConnection(mac);
            }
        });
    }

    private static BluetoothGattCharacteristic characteristic(String uuid) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return ch;
    }

    // ------------------------------------------------------------------ commands

    private void written(String chr, byte[] f) {
        received.add(f);
        if (chr.equals(UD_CHAR)) {
            otaBytes += f.length;
            for (byte b : f) {
                otaSum += b & 0xFF;
            }
            return;
        }
        if (f.length < 10 || f[0] != 0x12 || f[1] != 0x34) {
            return;
        }
        int cmd = f[3] & 0xFF;
        byte[] p = f[2] == 0x0B ? Arrays.copyOfRange(f, 5, 5 + (f[4] & 0xFF)) : new byte[0];
        track(cmd, p);
        answer(cmd, p);
    }

    /**
     * A measurement (heart rate, blood pressure, pulse wave, ECG, breath, mood, UV, oxygen, the run's live values)
     * runs until the app stops it, starts another one or turns off the notifications of all the characteristics
     * its packets go out on; the pulse wave runs along with the measurement it comes with.
     */
    private void track(int cmd, byte[] p) {
        boolean live = cmd >= 0x02 && cmd <= 0x08 || cmd == 0x0C || cmd == 0x1C && p[0] == 1;
        synchronized (measuring) {
            if (cmd == 0x0A || cmd == 0x1C || live && cmd != 0x03) {
                measuring.clear();
            }
            if (live) {
                measuring.put(cmd, p);
                handler.removeCallbacks(stream);
                handler.postDelayed(stream, 1000);
            }
        }
    }

    private void stopMeasuring() {
        synchronized (measuring) {
            measuring.clear();
        }
        handler.removeCallbacks(stream);
    }

    /** Whether the app listens on any characteristic the measurement's packets go out on (see answer). */
    private boolean notifyingAny(int cmd) {
        int[] on;
        switch (cmd) {
            case 0x03: on = new int[]{5, 2, 4}; break;
            case 0x04: on = new int[]{4, 2}; break;
            case 0x06: on = new int[]{3}; break;
            case 0x07: on = new int[]{1}; break;
            case 0x08: on = new int[]{6, 2}; break;
            default: on = new int[]{2}; break;
        }
        for (int n : on) {
            if (isNotifying(n)) {
                return true;
            }
        }
        return false;
    }

    private void answer(int cmd, byte[] p) {
        switch (cmd) {
            case 0x02: if (handOn) frame(2, 0x84, hr); break; // off the hand: no heart rate
            case 0x0C: frame(2, 0x85, sys, dia); break;
            case 0x03: // a pulse-wave run (alone, the all-in-one check) also gives HR, BP and, to an ECG listener, the ECG
                waves(5, 5);
                if (handOn) frame(2, 0x84, hr);
                frame(2, 0x85, sys, dia);
                waves(4, 5);
                frame(2, 0x87, ecg);
                break;
            case 0x04: waves(4, 5); frame(2, 0x87, ecg); break;
            case 0x05: frame(2, 0x88, br); break;
            case 0x06: frame(3, 0x89, mood); frame(3, 0x8A, fatigue); break;
            case 0x07: frame(1, 0x8B, uv); break;
            case 0x08:
                waves(6, 4);
                frame(2, 0x8D, ppgQuality);
                frame(2, 0x8E, le(localSeconds()));
                frame(2, 0x8C, spo2);
                break;
            case 0x09: frame(2, 0x8F, record(1, localSeconds(), steps)); break;
            case 0x0B: frame(2, 0x82, battery); break;
            case 0x0F: goAway(); break;
            case 0x10: frame(2, 0x83, le(firmware)); break;
            case 0x11:
                frame(2, 0x83, le(firmware));
                for (int[] r : offlineRecords) {
                    frame(2, 0x8F, record(r[0], r[1], r[2]));
                }
                for (int[] r : sleepRecords) {
                    frame(2, 0x90, record(r[0], r[1], r[2]));
                }
                offlineRecords.clear();
                sleepRecords.clear();
                break;
            case 0x13:
                if (p[0] == 1) {
                    frame(2, 0x81, bindAccepted ? 1 : 0);
                } else {
                    goAway(); // refused: the watch drops the link
                }
                break;
            case 0x14: standardBp = new int[]{p[0] & 0xFF, p[1] & 0xFF}; break;
            case 0x19: led = new int[]{p[0] & 0xFF, p[1] & 0xFF}; frame(2, 0x96); break;
            case 0x1B:
                int mode = p[0];
                if (mode == 2) {
                    int[] v = new int[4];
                    for (int i = 0; i < 4; i++) {
                        v[i] = Integer.parseInt(handValue.substring(2 * i, 2 * i + 2), 16);
                    }
                    frame(1, handOn ? 0x91 : 0x92, v);
                } else if (mode == 3 || mode == 4) {
                    frame(1, 0x93);
                }
                break;
            case 0x1C:
                if (p[0] == 1) {
                    frame(2, 0x97, hr);
                    frame(2, 0x98, le(steps));
                }
                break;
            case 0x15:
                otaVersion = (p[0] & 0xFF) | (p[1] & 0xFF) << 8 | (p[2] & 0xFF) << 16 | (p[3] & 0xFF) << 24;
                otaBytes = 0;
                otaSum = 0;
                break;
            case 0x16:
                long sum = (p[0] & 0xFF) | (p[1] & 0xFF) << 8 | (p[2] & 0xFF) << 16 | (long) (p[3] & 0xFF) << 24;
                frame(2, 0x9A, 0, 300 & 0xFF, 300 >> 8);
                if (sum == (otaSum & 0xFFFFFFFFL)) {
                    firmware = otaVersion;
                    frame(2, 0x9A, 1);
                } else {
                    frame(2, 0x9A, 2);
                }
                break;
            default:
                break;
        }
    }

    private void waves(int chr, int samples) {
        for (int k = 0; k < wavePackets; k++) {
            byte[] v = new byte[samples * 4];
            for (int i = 0; i < samples; i++) {
                int[] b = le(wave[i % wave.length]);
                for (int j = 0; j < 4; j++) {
                    v[4 * i + j] = (byte) b[j];
                }
            }
            send(chr, v);
        }
    }

    private static int[] record(int type, long seconds, int value) {
        int[] r = new int[9];
        r[0] = type;
        int[] t = le(seconds);
        int[] v = le(value);
        System.arraycopy(t, 0, r, 1, 4);
        System.arraycopy(v, 0, r, 5, 4);
        return r;
    }

    private static int[] le(long v) {
        return new int[]{(int) (v & 0xFF), (int) (v >> 8 & 0xFF), (int) (v >> 16 & 0xFF), (int) (v >> 24 & 0xFF)};
    }

    /** The watch keeps local time. */
    public static long localSeconds() {
        long now = System.currentTimeMillis();
        return (now + java.util.TimeZone.getDefault().getOffset(now)) / 1000;
    }

    /** Sends "12 34 0B cmd len payload checksum×4 43 21" on characteristic facebead-…-000N. */
    private void frame(int chr, int cmd, int... payload) {
        byte[] f = new byte[payload.length + 11];
        f[0] = 0x12;
        f[1] = 0x34;
        f[2] = 0x0B;
        f[3] = (byte) cmd;
        f[4] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[5 + i] = (byte) payload[i];
        }
        int n = 5 + payload.length;
        int sum = 0;
        for (int i = 2; i < n; i++) {
            sum += f[i] & 0xFF;
        }
        for (int i = 0; i < 4; i++) {
            f[n + i] = (byte) (sum >> (8 * i));
        }
        f[n + 4] = 0x43;
        f[n + 5] = 0x21;
        send(chr, f);
    }

    private void send(int chr, final byte[] value) {
        final BluetoothGatt g = gatt;
        if (g == null) {
            return;
        }
        final BluetoothGattCharacteristic ch = g.getService(UUID.fromString(SERVICE)).getCharacteristic(UUID.fromString(chr(chr)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt == g && notifying.contains(ch.getUuid())) {
                    ch.setValue(value);
                    app.onCharacteristicChanged(g, ch, value);
                }
            }
        });
    }
}
