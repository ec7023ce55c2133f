/*
 * Reads configuration from a Tag Manager container to decide which package name push registration
 * should use. The first getInstance call starts one asynchronous container load, and its result is
 * stored in ContainerHolderSingleton. getData then either answers at once from that stored holder
 * or queues an OpenContainerCallback in mCallbacks, which the load result later notifies.
 * getAllowRegisterPackageName chains two getData lookups: the master-register flag first, then the
 * allowed package name. It falls back to the context's own package when the flag is not true or
 * the name is empty, and reports everything through the public Callback interface.
 */
package com.teltario.push.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GcmUtil {

    /**
     * Lookups queued before the container load completes. When the load result arrives, each one
     * gets onOpenFail if the status is not successful and onOpenFinish otherwise.
     */
    private final List<OpenContainerCallback> mCallbacks = new ArrayList<>();
    /**
     * Comes from the first getInstance call and is kept for the instance's lifetime; contexts
     * passed to later getInstance calls are ignored.
     */
    private Context mContext;

    /**
     * Connects the load result handled in setupTagManager with the lookups queued by getData.
     */
    private interface OpenContainerCallback {
        void onOpenFinish();

        void onOpenFail();
    }

    private static final String TAG = GcmUtil.class.getName();

    //GTM resource
    private static final String GTM_ID = "GTM-XXXXXX";
    /**
     * Container key whose string value names the package allowed to register; it is read only
     * after ENABLE_MASTER_REGISTER has read as true.
     */
    private static final String ALLOW_REGISTER_PACKAGE_NAME = "allow_register_package_name";
    /**
     * Container key read with Boolean.valueOf, so only the text "true" in any letter case enables
     * the allowed-package lookup; null, empty or any other text means disabled.
     */
    private static final String ENABLE_MASTER_REGISTER = "enable_master_register";
    /**
     * Passed with TimeUnit.SECONDS to setResultCallback, which bounds how long onResult waits; a
     * load that takes longer reaches onResult with a non-successful status and goes down the
     * onOpenFail path.
     */
    private static final long TIMEOUT_FOR_CONTAINER_OPEN_SECONDS = 10;

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile GcmUtil sInstance = null;

    private GcmUtil(Context context) {
        mContext = context;
        setupTagManager();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance, which would also start two container loads.
     */
    public static GcmUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GcmUtil.class) {
                if (sInstance == null) {
                    sInstance = new GcmUtil(context);
                }
            }
        }
        return sInstance;
    }

    private void setupTagManager() {
        TagManager tagManager = TagManager.getInstance(mContext);
        tagManager.setVerboseLoggingEnabled(false);
        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault(GTM_ID, 0);
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // The holder is stored before the status check, so it stays cached even after a
                // failed load; later getData calls then see a non-null holder and decide by
                // whether it has a container.
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                // A failed or timed-out load notifies onOpenFail on each queued lookup and returns
                // before the success loop runs.
                if (!containerHolder.getStatus().isSuccess()) {
                    for (OpenContainerCallback callback : mCallbacks) {
                        callback.onOpenFail();
                    }
                    return;
                }

                ContainerHolderSingleton.setContainerHolder(containerHolder);
                for (OpenContainerCallback callback : mCallbacks) {
                    callback.onOpenFinish();
                }
            }
        }, TIMEOUT_FOR_CONTAINER_OPEN_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * A null callback makes this call do nothing. Otherwise the answer is synchronous when a
     * holder is cached, or deferred through mCallbacks when it is not. For example, a call made
     * before the load finishes queues a listener; when the load later succeeds, that listener
     * reads dataKey from the newly cached holder's container.
     */
    private void getData(final String dataKey, final Callback callback) {
        if (callback != null) {
            // Check cache first:
            ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
            if (containerHolder == null) {
                // Not in cache, wait for response:
                mCallbacks.add(new OpenContainerCallback() {
                    @Override
                    public void onOpenFinish() {
                        Container container = ContainerHolderSingleton
                                .getContainerHolder().getContainer();
                        callback.onResult(container.getString(dataKey));
                    }

                    @Override
                    public void onOpenFail() {
                        callback.onFail();
                    }
                });
            } else if (containerHolder.getContainer() == null) {
                // Loaded without a container: the load failed
                callback.onFail();
            } else {
                // Holder and container are both present, so the value is delivered right away on
                // the caller's thread.
                callback.onResult(containerHolder.getContainer()
                        .getString(dataKey));
            }
        }
    }

    /**
     * If the flag reads true, the result is the ALLOW_REGISTER_PACKAGE_NAME value, or the app's
     * own package when that value is empty. For any other flag value, the own package is returned
     * without a second lookup, and a failure of either lookup goes to callback.onFail. Example: a
     * flag of "TRUE" with an empty name gives mContext.getPackageName().
     */
    public void getAllowRegisterPackageName(final Callback callback) {
        getData(ENABLE_MASTER_REGISTER, new Callback() {
            @Override
            public void onResult(String data) {
                if (Boolean.valueOf(data)) {
                    getData(ALLOW_REGISTER_PACKAGE_NAME, new Callback() {
                        @Override
                        public void onResult(String data) {
                            // TextUtils.isEmpty treats null as empty too, so a missing key also
                            // falls back to the context package.
                            if (TextUtils.isEmpty(data)) {
                                Log.w(TAG, "Allow register package name is empty, return context package");
                                callback.onResult(mContext.getPackageName());
                            } else {
                                Log.d(TAG, "Allow register package name: " + data);
                                callback.onResult(data);
                            }
                        }

                        @Override
                        public void onFail() {
                            Log.w(TAG, "Fail to get data - ALLOW_REGISTER_PACKAGE_NAME");
                            callback.onFail();
                        }
                    });
                } else {
                    Log.d(TAG, "Master register is disable, return context package");
                    callback.onResult(mContext.getPackageName());
                }
            }

            @Override
            public void onFail() {
                Log.w(TAG, "Fail to get data - ENABLE_MASTER_REGISTER");
                callback.onFail();
            }
        });
    }

    /**
     * Receives either the looked-up string or a failure signal from the lookups above.
     */
    public interface Callback {
        void onResult(String data);

        void onFail();
    }
}
