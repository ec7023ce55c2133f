/*
 * Process-wide entry point for remote config: the constructor starts loading a tag manager
 * container, and getValue either answers from the loaded container or queues a
 * PendingConfigCallback until ContainerResultCallback fires. Lookups for the update interval and
 * the master-register flag both go through getValue. The flag lookup is chained through
 * AllowPackageCallback and PackageNameCallback so the caller finally receives a package name.
 */
package com.teltario.push.config;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.teltario.push.util.ContainerHolderSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PushClient {

    private static PushClient instance;

    Context context;
    /**
     * Lookups waiting for the container; ContainerResultCallback walks this list once loading
     * finishes.
     */
    final List<ContainerCallback> containerCallbacks = new ArrayList<>();

    public static PushClient getInstance(Context context) {
        if (instance == null) {
            synchronized (PushClient.class) {
                if (instance == null) {
                    instance = new PushClient(context);
                }
            }
        }
        return instance;
    }

    private PushClient(Context context) {
        this.context = context;

        TagManager tagManager = TagManager.getInstance(this.context);
        tagManager.setVerboseLoggingEnabled(false);
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault("GTM-XXXXXX", 0);
        // If no result arrives within 10 seconds, the callback gets a holder with a non-success
        // status, which fails every queued lookup.
        pending.setResultCallback(new ContainerResultCallback(this), 10, TimeUnit.SECONDS);
    }

    /**
     * A null callback makes this a no-op. With no holder yet the request is queued; a holder
     * without a container fails at once; otherwise the key's string is returned synchronously on
     * the calling thread.
     */
    final void getValue(String key, RegisterCallback callback) {
        if (callback != null) {
            ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
            if (containerHolder == null) {
                containerCallbacks.add(new PendingConfigCallback(this, callback, key));
            } else if (containerHolder.getContainer() == null) {
                callback.onError();
            } else {
                callback.onResult(containerHolder.getContainer().getString(key));
            }
        }
    }

    public final void getUpdateInterval(RegisterCallback callback) {
        getValue("update_interval_day", callback);
    }

    public final void checkMasterRegister(RegisterCallback callback) {
        // The flag's string result is passed to AllowPackageCallback, which decides whether a
        // second lookup is needed.
        getValue("enable_master_register", new AllowPackageCallback(this, callback));
    }
}
