package com.uservoice.uservoicesdk.ekm;

import com.uservoice.uservoicesdk.util.LogUtils;

/**
 * A decorator. This wrapper can be used for call object and handle callback by subclass.
 */
public abstract class EKMApiCallbackInterceptor<T> extends EKMApiCallback<T> {

    private static final String TAG = EKMApiCallbackInterceptor.class.getSimpleName();

    EKMApiCallback<T> mOriginalCallback = null;

    /**
     * Constructor for interceptor wrapper.
     *
     * @param callback: another {@link EKMApiCallback} to interface.
     */
    public EKMApiCallbackInterceptor(EKMApiCallback<T> callback) {
        mOriginalCallback = callback;
    }

    /**
     * These are final, so subclasses override the intercept methods instead. Every callback passes
     * through one of them.
     */
    @Override
    public final void onSuccess(T result) {
        interceptOnSuccess(result);
    }

    @Override
    public final void onSuccess(T result, boolean isCache) {
        // Cached results go to their own hook so a subclass can handle them apart from fresh ones.
        if (isCache) {
            interceptCacheCallbackOnSuccess(result);
        } else {
            interceptOnSuccess(result);
        }
    }

    @Override
    public final void onFail(EKMApiCallback<T>.Response response) {
        interceptOnFail(response);
    }

    /**
     * Intercept native onSuccess Callback and do the logic in subclass.
     *
     * @param result
     */
    public void interceptOnSuccess(T result) {
        LogUtils.v(TAG, "interceptOnSuccess");
        // Without an original callback, results and failures are dropped.
        if (mOriginalCallback != null) {
            mOriginalCallback.onSuccess(result);
        }
    }

    /**
     * Intercept cache callback of onSuccess and do the logic in subclass.
     *
     * @param result
     */
    public void interceptCacheCallbackOnSuccess(T result) {
        LogUtils.v(TAG, "interceptCacheCallbackOnSuccess");
        if (mOriginalCallback != null) {
            // Keeps the cache flag when forwarding.
            mOriginalCallback.onSuccess(result, true);
        }
    }

    /**
     * Intercept native onFail callback and do the logic in subclass.
     *
     * @param response
     */
    public void interceptOnFail(EKMApiCallback<T>.Response response) {
        LogUtils.v(TAG, "interceptOnFail");
        if (mOriginalCallback != null) {
            mOriginalCallback.onFail(response);
        }
    }

}
