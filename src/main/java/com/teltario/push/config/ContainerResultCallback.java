/*
 * Receives the loaded config container, stores it in the shared singleton so later lookups can
 * read it directly, then notifies every queued ContainerCallback of success or failure.
 */
package com.teltario.push.config;


import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.teltario.push.util.ContainerHolderSingleton;

final class ContainerResultCallback implements ResultCallback<ContainerHolder> {
    private PushClient client;

    ContainerResultCallback(PushClient client) {
        this.client = client;
    }

    @Override
    public final void onResult(ContainerHolder holder) {

        //save to singleton
        ContainerHolderSingleton.setContainerHolder(holder);

        // The holder is stored even on a failed status, so later getValue calls see a non-null
        // holder and no longer queue.
        if (!holder.getStatus().isSuccess()) {
            for (ContainerCallback pending : client.containerCallbacks) {
                pending.onFailure();
            }
        } else {
            ContainerHolderSingleton.setContainerHolder(holder);
            //start pending callbacks
            for (ContainerCallback pending : client.containerCallbacks) {
                pending.onSuccess();
            }
        }
    }
}
