package com.braveto.w22.utils;

/**
 * Conversions between hex text and bytes for the watch data. The watch sends little-endian
 * values; the callers reorder the byte pairs first ("01 02 03 04" -> "04030201") and then read
 * the bytes big-endian with getInt(bytes, false, 4).
 */
public class HexUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * "04030201" -> {0x04, 0x03, 0x02, 0x01}. Letters may be upper or lower case; an odd last
     * digit is ignored.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new NumberFormatException("not hex: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * {0x04, 0x0A} -> "040A" (upper case, no separators).
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * The integer in the first length bytes (at most 4). With littleEndian false, bytes[0] is
     * the most significant byte; with true, bytes[length - 1] is. Four bytes give a signed int,
     * fewer bytes an unsigned value.
     */
    public static int getInt(byte[] bytes, boolean littleEndian, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            int index = littleEndian ? length - 1 - i : i;
            value = (value << 8) | (bytes[index] & 0xFF);
        }
        return value;
    }
}
