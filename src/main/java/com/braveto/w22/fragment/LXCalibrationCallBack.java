/*
 * Declares three calibration actions: measure, check again, and sensor settings.
 */
package com.braveto.w22.fragment;

public interface LXCalibrationCallBack {
    void measure();

    void checkAgain();

    void sensorSettings();
}
