/*
 * Holds the application context taken from the given context, plus an optional Retrofit error
 * handler that subclasses pass on when building API clients; the handler stays null until set.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;

import retrofit.ErrorHandler;

abstract public class BaseService {

    private Context context;
    private ErrorHandler errorHandler;

    public BaseService(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    protected Context getContext() {
        return context;
    }

    protected ErrorHandler getErrorHandler() {
        return errorHandler;
    }
}
