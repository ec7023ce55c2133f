/*
 * Registers the device for push by fetching a GCM token for the manifest's sender id, then
 * creating or refreshing an installation through an InstallationApi, with the token and
 * installation id cached in shared preferences. The static register method does the work on the
 * calling thread. The AsyncTask wrapper runs it in the background and absorbs its failure.
 * PushCallback launches these tasks on PushManager's single-thread executor.
 */
package com.teltario.push;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.push.parse.InstallationApi;
import com.teltario.push.util.ManifestUtil;
import com.teltario.push.util.SharedPreferencesUtil;
import com.google.android.gms.iid.InstanceID;

import java.util.ArrayList;
import java.util.List;

public class GcmRegisterTask extends AsyncTask<Void, Void, Void> {

    /**
     * Listens to a registration; PushManager.register hands over none.
     */
    public interface Listener {
    }
    private static final String TAG = GcmRegisterTask.class.getName();

    private Context context;

    private List<Listener> listeners;

    private InstallationApi parseApi;

    @Override
    protected Void doInBackground(Void... params) {
        return runRegistration();
    }

    public GcmRegisterTask(Context context, InstallationApi parseApi) {
        this.context = context;
        this.listeners = new ArrayList<Listener>();
        this.parseApi = parseApi;
    }

    /**
     * Add a callback listener.
     *
     * @param listener listener
     */
    public final void addListener(Listener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * Register GCM in a background thread.
     */
    private Void runRegistration() {
        // Every exception from register is caught here, so a failed attempt still ends the task
        // normally, after register has cleared the cached installation id.
        try {
            register(this.parseApi, this.context);
            if (this.listeners != null) {
                for (Listener l : this.listeners) {

                }
            }
        } catch (Exception e) {
            if (this.listeners != null) {
                for (Listener l : this.listeners) {

                }
            }
        }
        return null;
    }

    /**
     * Register GCM and Parse in foreground thread.
     */
    public static void register(InstallationApi parseApi, Context context) throws Exception {
        try {
            String senderId = ManifestUtil.getApplicationData(context, "GCM_SENDER_ID");
            // getToken blocks on the network, so register has to run off the main thread.
            String token = InstanceID.getInstance(context).getToken(senderId, "GCM", null);

            String cachedInstallationId = SharedPreferencesUtil.getInstallationId(context);
            String cachedDeviceToken = SharedPreferencesUtil.getGcmTokenCache(context);

            // The update path needs a cached installation id and a token equal to the cached one
            // (TextUtils.equals also treats two nulls as equal). A new token, or an id cleared by
            // an earlier failure, leads to a fresh installation.
            if (!TextUtils.isEmpty(cachedInstallationId) && TextUtils.equals(token, cachedDeviceToken)) {
                boolean needUpdate = SharedPreferencesUtil.isParseNeedUpdate(context);
                if (needUpdate) {
                    Log.d(TAG, "Update info");
                    parseApi.updateInstallation(context, cachedInstallationId, token);
                    // The flag is cleared only after updateInstallation returns. If that call
                    // throws, the catch clears the installation id, so the next run creates a new
                    // installation.
                    SharedPreferencesUtil.setParseNeedUpdate(context, false);
                } else {
                    Log.d(TAG, "No Need Update info");
                }
            } else {
                String installationId = parseApi.createInstallation(context, token);
                // Token and id are cached together and only for a non-null id, so the equality
                // test above matches only after a successful create.
                if (installationId != null) {
                    Log.d(TAG, "Register done");
                    SharedPreferencesUtil.setGcmTokenCache(context, token);
                    SharedPreferencesUtil.setInstallationId(context, installationId);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "OnRegisterFail:" + e.getMessage());
            e.printStackTrace();
            // Clearing the id forces the create path on the next attempt before the exception goes
            // back to the caller.
            SharedPreferencesUtil.setInstallationId(context, null);
            throw e;
        }
    }
}
