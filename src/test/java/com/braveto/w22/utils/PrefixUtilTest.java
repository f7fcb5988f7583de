package com.braveto.w22.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The country prefix shown on the PIN screen and saved with the profile: "0086" is stored as "86". */
@RunWith(RobolectricTestRunner.class)
public class PrefixUtilTest {

    @Test
    public void leadingZerosOfTheCountryPrefixAreDropped() {
        assertEquals("86", PrefixUtil.formatPrefix("0086"));
        assertEquals("1", PrefixUtil.formatPrefix("1"));
        assertEquals("", PrefixUtil.formatPrefix("000"));
        assertNull(PrefixUtil.formatPrefix(null));
    }
}
