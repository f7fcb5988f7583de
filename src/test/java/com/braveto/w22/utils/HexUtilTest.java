package com.braveto.w22.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The measure pages turn the watch's little-endian field "01 02 03 04 " into "04030201"
 * (s(9,11)+s(6,8)+s(3,5)+s(0,2)) and read it with getInt(bytes, false, 4).
 */
public class HexUtilTest {

    @Test
    public void reorderedWatchFieldReadsAsASignedBigEndianInt() {
        assertEquals(0x04030201, HexUtil.getInt(HexUtil.hexStringToBytes("04030201"), false, 4));
        // "FE FF FF FF " is an ECG sample of -2
        assertEquals(-2, HexUtil.getInt(HexUtil.hexStringToBytes("FFFFFFFE"), false, 4));
        assertEquals(255, HexUtil.getInt(HexUtil.hexStringToBytes("000000ff"), false, 4));
        assertEquals("04030201", HexUtil.bytesToHexString(HexUtil.hexStringToBytes("04030201")));
    }
}
