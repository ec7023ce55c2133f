/*
 * Receives a single string config result, or an error when none is available.
 */
package com.teltario.push.config;

public interface RegisterCallback {
    void onResult(String data);

    void onError();
}
