package com.braveto.w22.utils;

/**
 * Heart-rate readings the band reports when it has no real pulse (no skin contact, sensor error)
 * lie outside what a person can have, so they are refused before being stored or shown.
 */
public class BlackListMeasurements {

    private static final int HR_MIN = 30;
    private static final int HR_MAX = 220;

    public static boolean isValidHR(int hr) {
        return hr >= HR_MIN && hr <= HR_MAX;
    }

    /**
     * Text that is not a whole number, such as "" or "--", is not a valid reading; valid text is
     * what the caller then reads with Integer.parseInt, so it is not trimmed.
     */
    public static boolean isValidHR(String hr) {
        if (hr == null) {
            return false;
        }
        try {
            return isValidHR(Integer.parseInt(hr));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
