package com.braveto.w22.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZipUtilTest {

    /** ECG samples packed for upload come back unchanged from the download side's unpacking. */
    @Test
    public void packedSamplesUnpackUnchanged() throws Exception {
        StringBuilder samples = new StringBuilder();
        for (int i = 0; i < 2800; i++) {
            samples.append(i % 7 == 0 ? -i : i * 3).append(',');
        }
        String text = samples.toString();
        assertEquals(text, ZipUtil.uncompress(ZipUtil.compress(text)));
    }
}
