/*
 * Checks the bearer token kept by HttpNetworkAccess and its renewal through ScheduleJobService,
 * against the StubServerRule server. One test fetches a token and expects it stored, valid and
 * followed by a pending JobScheduler job with id 149 run by ScheduleJobService. The other seeds a
 * stale token and runs the job directly.
 */
package com.braveto.w22.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;

import com.braveto.testing.StubServerRule;
import com.braveto.w22.utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BearerTokenTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** A fetched token is stored as valid and its periodic refresh job is scheduled. */
    @Test
    public void fetchedTokenIsStoredAndItsRefreshScheduled() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        HttpNetworkAccess.getBearerToken(app, "test", null);

        // The fetch completes asynchronously, so the test polls until the job with id 149 is
        // pending before checking the stored token.
        StubServerRule.waitFor(() -> jobs.getPendingJob(149) != null);
        assertEquals(ScheduleJobService.class.getName(), jobs.getPendingJob(149).getService().getClassName());
        assertTrue(!PrefUtils.getString(app, "bearer_token", "").isEmpty());
        assertTrue(HttpNetworkAccess.isTokenValid(app, "test"));
    }

    /** The job renews a stale token and then tells the scheduler it is done. */
    @Test
    public void refreshJobRenewsAStaleTokenAndFinishes() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        PrefUtils.setString(app, "bearer_token", "old");
        // A token time far in the past makes the stored "old" token stale, so the job has to renew
        // it.
        PrefUtils.setString(app, "token_time", "20000101 00:00:00");
        final ScheduleJobService job = Robolectric.buildService(ScheduleJobService.class).create().get();

        // By the JobService contract, true means the work goes on in the background and the
        // service must later call jobFinished. The shadow's finished flag is polled for that.
        assertTrue(job.onStartJob(null));

        StubServerRule.waitFor(() -> shadowOf(job).getIsJobFinished());
        assertTrue(!"old".equals(PrefUtils.getString(app, "bearer_token", "old")));
        assertTrue(HttpNetworkAccess.isTokenValid(app, "test"));
    }
}
