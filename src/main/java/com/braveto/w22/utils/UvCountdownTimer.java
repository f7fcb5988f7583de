package com.braveto.w22.utils;

import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;

import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.WriteToDevice;

/**
 * Automatic UV mode of the dashboard: every 10 s asks the band for a UV reading, as the UV
 * measurement page does while it is open. The reading comes back as the ACTION_MAIN_DATA_UV
 * broadcast. The timer restarts itself while the mode stays "Automatic"; cancel() stops it.
 */
public class UvCountdownTimer extends CountDownTimer {

    private static final long INTERVAL_MS = 10 * 1000;
    private static final long TICK_MS = 1000;

    private final FragmentActivity activity;

    public UvCountdownTimer(FragmentActivity activity) {
        super(INTERVAL_MS, TICK_MS);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!"Automatic".equals(PrefUtils.getString(MyApplication.getInstance(), "UVMeasurementType", ""))) {
            return;
        }
        if (GlobalData.status_Connected) {
            WriteToDevice.getUvMeasure(activity);
        }
        start();
    }
}
