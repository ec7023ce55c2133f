package com.teltario.userfeedback.util;

/**
 * The app's name for the SDK's AsyncTaskUtil: executeInParallel runs a task on the thread pool.
 */
public class AsyncTaskUtil extends com.uservoice.uservoicesdk.util.AsyncTaskUtil {
}
