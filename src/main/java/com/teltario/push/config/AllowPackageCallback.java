/*
 * Turns a boolean config flag into a package name for the wrapped callback, fetching a second
 * config value when the flag is true.
 */
package com.teltario.push.config;

final class AllowPackageCallback implements RegisterCallback {

    final PushClient client;
    final RegisterCallback callback;

    AllowPackageCallback(PushClient client, RegisterCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onError() {
        callback.onError();
    }

    @Override
    public final void onResult(String data) {
        // Boolean.valueOf yields false for null or any text other than "true" (case ignored), so
        // those cases report this app's package name.
        if (Boolean.valueOf(data)) {
            client.getValue("allow_register_package_name", new PackageNameCallback(this));
        } else {
            callback.onResult(client.context.getPackageName());
        }
    }
}
