/*
 * Second stage of the package-name lookup: passes the configured name to the original callback, or
 * this app's package name when the config value is null or empty.
 */
package com.teltario.push.config;

import android.text.TextUtils;

final class PackageNameCallback implements RegisterCallback {

    private AllowPackageCallback allowCallback;

    PackageNameCallback(AllowPackageCallback allowCallback) {
        this.allowCallback = allowCallback;
    }

    @Override
    public final void onError() {
        allowCallback.callback.onError();
    }

    @Override
    public final void onResult(String data) {
        if (TextUtils.isEmpty(data)) {
            allowCallback.callback.onResult(allowCallback.client.context.getPackageName());
        } else {
            allowCallback.callback.onResult(data);
        }
    }
}
