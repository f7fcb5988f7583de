package com.braveto.w22.utils;

import android.content.Context;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.db.NotificationDBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's daily step target is more than 5000 steps (the dashboard rows show steps5000 up to
 * 5000 and stepscompleted above it).
 */
public class StepsHelper {

    private static final int DAILY_STEPS_TARGET = 5000;
    private static final String KEY_NOTIFIED_DATE = "STEPS_TARGET_NOTIFIED_DATE";

    /**
     * Called with each new step count of today. The first count of a day above the target adds
     * one steps entry to the notification list; later counts of the same day add nothing.
     */
    public static void dailyNotification(int steps) {
        if (steps <= DAILY_STEPS_TARGET) {
            return;
        }
        Context context = MyApplication.getInstance();
        if (context == null) {
            return;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        if (today.equals(PrefUtils.getString(context, KEY_NOTIFIED_DATE, ""))) {
            return;
        }
        PrefUtils.setString(context, KEY_NOTIFIED_DATE, today);
        NotificationDBHelper.getInstance().insertNotifications(
                context.getString(R.string.stepscompleted), NotificationModel.TYPE_STEPS);
    }
}
