/*
 * Stand-in for Google Tag Manager's ContainerHolder: not served. Holds the empty container.
 */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {

    private final Container container = new Container();

    /**
     * Always succeeds here; the real holder's status can report a failed or timed-out load.
     */
    @Override
    public Status getStatus() {
        return new Status(true);
    }

    public Container getContainer() {
        return container;
    }
}
