package com.braveto.w22.fragment;

import com.braveto.hekaplus.R;

/**
 * Shown after a failed skin calibration when the user asks for the sensor settings: how to clear
 * the sensor, then a new measurement, as SkinCalibrationCheck.
 */
public class SkinCalibrationCheckAgain extends SkinCalibrationCheck {

    public SkinCalibrationCheckAgain() {
        super(R.string.skin_check_sensor_title_own2, R.string.skin_check_sensor_message_own2);
    }
}
