package com.braveto.w22.constant;

/**
 * Status codes of the version checks. Callers also accept the PHP API's 200 (newer version
 * available) and 400 (up to date).
 */
public class StatusCodeBean {

    /**
     * A newer version is available; the answer carries its VerisonInfo.
     */
    public static final int VERSION_NOT_LASTEST = 1;

    /**
     * The installed version is the newest.
     */
    public static final int VERISON_IS_LASTEST = 2;
}
