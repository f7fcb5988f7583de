package com.braveto.w22.utils;

/**
 * Shared constants: keys of the per-night sleep maps and the sleep-report token.
 */
public class Constant {

    public static final String DEEPSLEEP = "deepSleep";

    public static final String LIGHTSLEEP = "lightSleep";

    public static final String WEKUP = "wakeUp";

    public static final String SLEEPCONTENTTEMP = "sleepContentTemp";

    /**
     * Token of the weekly sleep report service, set after getToken answers.
     */
    public static String TOKEN = "";
}
