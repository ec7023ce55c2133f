/*
 * Stand-in for Google Play Services' Status: not served, only the members the app calls.
 */
package com.google.android.gms.common.api;

public class Status {

    private final boolean success;

    /**
     * Success is a plain flag here; the real Status takes a status code and derives isSuccess from
     * it.
     */
    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
