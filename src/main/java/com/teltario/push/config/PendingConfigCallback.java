/*
 * Deferred config lookup queued by PushClient while no container holder exists; once the container
 * arrives it reads its key and reports the value, or reports an error on failure.
 */
package com.teltario.push.config;


import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.teltario.push.util.ContainerHolderSingleton;

final class PendingConfigCallback implements ContainerCallback {

    private RegisterCallback callback;
    private String key;

    PendingConfigCallback(PushClient client, RegisterCallback callback, String key) {
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final void onFailure() {
        callback.onError();
    }

    @Override
    public final void onSuccess() {
        // The holder comes from the singleton, which ContainerResultCallback fills before calling
        // onSuccess.
        ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
        Container container = containerHolder.getContainer();

        callback.onResult(container.getString(key));
    }
}
