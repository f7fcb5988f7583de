package com.braveto.w22.utils;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the thread pool, so tasks run side by side instead of one after another.
 */
public class AsyncTaskHelper {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public static <P> void executeWithParams(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
