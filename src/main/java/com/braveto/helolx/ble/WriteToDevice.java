package com.braveto.helolx.ble;

import android.content.Context;

import com.braveto.w22.utils.TimeUtils;

/**
 * Commands to the watch. Each writes the frame "12 34 | type | cmd | [len | payload] | checksum x4 | 43 21"
 * (type 0A without payload, 0B with; checksum = little-endian sum of the bytes from type on) to
 * characteristic 0002, after turning on the notifications its replies arrive on (0002 always). Returns 1 when
 * written, -1 when no watch is linked or the write is refused. The Context may be null.
 */
public class WriteToDevice {

    private static final String SERVICE = LinkBleDevice.SERVICE;

    public static int measureHr(Context context) {
        return measure(0x02);
    }

    public static int measureBp(Context context) {
        return measure(0x0C);
    }

    public static int measurePW(Context context) {
        return measure(0x03, LinkBleDevice.CHAR_PW);
    }

    public static int measureECG(Context context) {
        return measure(0x04, LinkBleDevice.CHAR_ECG);
    }

    public static int measureBr(Context context) {
        return measure(0x05);
    }

    public static int measureMF(Context context) {
        return measure(0x06, LinkBleDevice.CHAR_MF);
    }

    public static int getUvMeasure(Context context) {
        return measure(0x07, LinkBleDevice.CHAR_EVENT);
    }

    public static int getOxygenMeasure(Context context) {
        return measure(0x08, LinkBleDevice.CHAR_OXYGEN);
    }

    /** The steps come back as an offline record of type 01. */
    public static int getSteps(Context context) {
        return measure(0x09);
    }

    public static int stopMeasuring(Context context) {
        return send(0x0A, 0x0A);
    }

    public static int bpReset(Context context) {
        return send(0x0A, 0x0D);
    }

    public static int unbindDevice(Context context) {
        return send(0x0A, 0x0E);
    }

    public static int letMeashineDown(Context context) {
        return send(0x0A, 0x0F);
    }

    /** Sets the watch clock; the watch answers with its firmware version, then its stored records. */
    public static int UpdateNewTime(Context context) {
        return send(0x0B, 0x11, localSeconds());
    }

    public static int sendReviseAutoTime(Context context) {
        return send(0x0B, 0x12, localSeconds());
    }

    /** 0x01 accepts the watch's bind request, 0x00 refuses it. */
    public static int ackForBindRequest(Context context, int ok) {
        return send(0x0B, 0x13, (byte) ok);
    }

    public static int sendStandardBP(Context context, int sys, int dia) {
        return send(0x0B, 0x14, (byte) sys, (byte) dia);
    }

    public static int setLedLight(Context context, int led1, int led2) {
        return send(0x0B, 0x19, (byte) led1, (byte) led2);
    }

    public static int airDetectionSwitch(Context context, int on) {
        return send(0x0B, 0x1A, (byte) on);
    }

    /** mode 1/2 start a step, 3/4 write back the hand / leave-hand value (8 hex chars each), 0 ends. */
    public static int openHumanDetect(Context context, int mode, String hand, String leaveHand) {
        byte[] p = new byte[9];
        p[0] = (byte) mode;
        for (int i = 0; i < 4; i++) {
            p[1 + i] = (byte) Integer.parseInt(hand.substring(2 * i, 2 * i + 2), 16);
            p[5 + i] = (byte) Integer.parseInt(leaveHand.substring(2 * i, 2 * i + 2), 16);
        }
        return command(0x0B, 0x1B, new String[]{LinkBleDevice.CHAR_EVENT}, p);
    }

    public static boolean dynamicStepsHeartRateMeasure(Context context, int on) {
        return send(0x0B, 0x1C, (byte) on) == 1;
    }

    private static int measure(int cmd, String... notify) {
        return command(0x0A, cmd, notify);
    }

    static int send(int type, int cmd, byte... payload) {
        return command(type, cmd, new String[0], payload);
    }

    /**
     * Turns on the notifications of the command channel (0002, where the replies and the watch's
     * events arrive) and of the given characteristics, then writes the frame.
     */
    private static int command(int type, int cmd, String[] notify, byte... payload) {
        LinkBleDevice link = LinkBleDevice.getInstance(null);
        if (!link.setNotifCharacteristic(SERVICE, LinkBleDevice.CHAR_CMD, true)) {
            return -1;
        }
        for (String chr : notify) {
            link.setNotifCharacteristic(SERVICE, chr, true);
        }
        return link.write(SERVICE, LinkBleDevice.CHAR_CMD, frame(type, cmd, payload)) ? 1 : -1;
    }

    static byte[] frame(int type, int cmd, byte... payload) {
        int n = type == 0x0B ? 5 + payload.length : 4;
        byte[] f = new byte[n + 6];
        f[0] = 0x12;
        f[1] = 0x34;
        f[2] = (byte) type;
        f[3] = (byte) cmd;
        if (type == 0x0B) {
            f[4] = (byte) payload.length;
            System.arraycopy(payload, 0, f, 5, payload.length);
        }
        int sum = 0;
        for (int i = 2; i < n; i++) {
            sum += f[i] & 0xFF;
        }
        for (int i = 0; i < 4; i++) {
            f[n + i] = (byte) (sum >> (8 * i));
        }
        f[n + 4] = 0x43;
        f[n + 5] = 0x21;
        return f;
    }

    /**
     * Local time in seconds, little-endian: the watch keeps local time, with the offset that
     * LoadDataReceiver takes off its records again (TimeUtils.offSetTimeZone).
     */
    private static byte[] localSeconds() {
        long s = System.currentTimeMillis() / 1000 + Integer.parseInt(TimeUtils.offSetTimeZone()) / 1000;
        return new byte[]{(byte) s, (byte) (s >> 8), (byte) (s >> 16), (byte) (s >> 24)};
    }
}
