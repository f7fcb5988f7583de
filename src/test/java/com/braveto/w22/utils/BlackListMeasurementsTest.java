package com.braveto.w22.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Heart rates without a pulse are refused; a valid text is one FragmentHrMeasure can Integer.parseInt. */
public class BlackListMeasurementsTest {

    @Test
    public void onlyHumanHeartRatesPass() {
        assertTrue(BlackListMeasurements.isValidHR(72));
        assertTrue(BlackListMeasurements.isValidHR("72"));
        assertFalse(BlackListMeasurements.isValidHR(0));
        assertFalse(BlackListMeasurements.isValidHR(255));
        assertFalse(BlackListMeasurements.isValidHR("0"));
        assertFalse(BlackListMeasurements.isValidHR("--"));
        assertFalse(BlackListMeasurements.isValidHR(" 72"));
    }
}
