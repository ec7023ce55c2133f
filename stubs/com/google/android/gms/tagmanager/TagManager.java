/*
 * Stand-in for Google Tag Manager: not served. Every container it loads is empty, so the app uses its defaults.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

public class TagManager {

    private static final TagManager INSTANCE = new TagManager();

    public static TagManager getInstance(Context context) {
        return INSTANCE;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return new PendingResult<ContainerHolder>(new ContainerHolder());
    }
}
