package com.teltario.userfeedback.util;

import android.os.AsyncTask;

public class AsyncTaskUtil {

    @SafeVarargs
    public static <Params> void executeInParallel(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
