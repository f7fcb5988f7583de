/*
 * A scheduled job that keeps a bearer token in preferences current. onStartJob first asks
 * HttpNetworkAccess whether the stored token is valid and, if so, ends the job at once. Otherwise
 * a background thread posts to an authentication URL, reads the "token" field from the JSON reply,
 * and saves it with the time it was fetched.
 */
package com.braveto.w22.net;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.EncryDecryHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;

import org.json.JSONObject;

import java.util.Date;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScheduleJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        boolean istokenvalid = HttpNetworkAccess.isTokenValid(this, "ScheduleJobService");
        if (istokenvalid) {
            // On the valid-token path the job is reported finished with wantsReschedule set to
            // true, so the scheduler applies its reschedule policy.
            jobFinished(jobParameters, true);
            return true;
        }

        // Fetch a fresh bearer token in the background and store it with its timestamp
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoggingManager.getTokenInstance().log("Getting new token ScheduleJobService");
                String url = HttpCommonUtil.getAuthUrl();
                // The request path is appended to the base auth URL after being decrypted at
                // runtime.
                url += EncryDecryHelper.getInstance().decrypt("pJ+SsNOu9LzOWOUrxH0iDxCUlQj31x7cUScKD+nJFetsMeAt7tNqxFdkkImgKx+a");

                String postCall = RestHelper.getInstance().postCall(ScheduleJobService.this, url, null);
                JSONObject jsonObject = JSONHelper.json(postCall);
                String token = JSONHelper.getString(jsonObject, "token");

                // A missing or empty token leaves both stored preferences unchanged, but the job
                // still finishes below.
                if (!TextUtils.isEmpty(token)) {
                    PrefUtils.setString(ScheduleJobService.this, "bearer_token", token);
                    // Milliseconds are divided by 1000 to give seconds before formatting.
                    long currenttime = new Date().getTime() / 1000;
                    PrefUtils.setString(ScheduleJobService.this, "token_time", DateUtils.date(currenttime, "yyyyMMdd HH:mm:ss"));
                }
                // Passing false asks for no reschedule, whether or not a token was saved.
                jobFinished(jobParameters, false);
            }
        }).start();

        // Returning true tells the scheduler the work continues on the thread, which ends it with
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        // Returning true asks the scheduler to run the job again if it is stopped early.
        return true;
    }
}
