/*
 * Checks that StepsHelper.dailyNotification stores a steps entry only for counts above 5000, and
 * only once, by counting TYPE_STEPS entries before and after each call.
 */
package com.braveto.w22.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.braveto.w22.db.NotificationDBHelper;

/** Each offline steps record calls dailyNotification: one "steps completed" entry a day, above 5000 steps. */
@RunWith(RobolectricTestRunner.class)
public class StepsHelperTest {

    @Test
    public void targetIsNotifiedOnceADayAboveFiveThousand() {
        // A baseline, so the test depends only on the change and not on entries already stored.
        int before = stepsEntries();
        // Exactly 5000 is not above the threshold.
        StepsHelper.dailyNotification(5000);
        assertEquals(before, stepsEntries());
        StepsHelper.dailyNotification(5001);
        assertEquals(before + 1, stepsEntries());
        // A second count over the threshold on the same day adds nothing.
        StepsHelper.dailyNotification(9000);
        assertEquals(before + 1, stepsEntries());
    }

    private static int stepsEntries() {
        int n = 0;
        for (NotificationModel m : NotificationDBHelper.getInstance().loadNotifications()) {
            if (m.type == NotificationModel.TYPE_STEPS) {
                n++;
            }
        }
        return n;
    }
}
