/*
 * Receives PushClient's register check and turns it into GCM registration. Both callbacks stop
 * early on devices matched by the Util device check when a package test fails. Otherwise they show
 * a Play Services update notification when one is required, then start or join the registration
 * task stored on PushManager. onError compares the app's own package with one fixed name, while
 * onResult compares it with the package name passed in.
 */
package com.teltario.push;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.teltario.push.config.RegisterCallback;
import com.teltario.push.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

final class PushCallback implements RegisterCallback{

    private PushManager manager;
    private Activity activity;
    private GcmRegisterTask.Listener callback;

    PushCallback(PushManager manager, Activity activity, GcmRegisterTask.Listener callback){
        this.manager = manager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onError() {
        if (Util.isAsusDevice() && !"com.teltario.userfeedback".equals(this.manager.context.getPackageName())) {
            Log.d(PushManager.TAG, "ignore register.");
            return;
        }
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.manager.context);
        // Registration goes on whatever the availability result is. Only the update-required code
        // raises a notification.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                GooglePlayServicesUtil.showErrorNotification(resultCode, this.manager.context);
            }
        }

        Log.d(PushManager.TAG, "registerInBackground");
        // A new task is created only when none exists or the last one has finished. While one is
        // pending or running, the callback is added to that task's listeners instead, so this code
        // never starts a second concurrent task.
        if (this.manager.registerTask == null || this.manager.registerTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.manager.registerTask = new GcmRegisterTask(this.manager.context, this.manager.parseApi);
            this.manager.registerTask.addListener(this.callback);
            this.manager.registerTask.executeOnExecutor(PushManager.executorService, new Void[0]);
        } else {
            this.manager.registerTask.addListener(this.callback);
        }
    }

    @Override
    public final void onResult(String packageName) {
        // packageName must not be null when the device check passes, because equals is called on
        // it.
        if (Util.isAsusDevice() && !packageName.equals(manager.context.getPackageName())){
            Log.d(PushManager.TAG, "ignore register.");
            return;
        }

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.manager.context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                GooglePlayServicesUtil.showErrorNotification(resultCode, this.manager.context);
            }
        }

        Log.d(PushManager.TAG, "registerInBackground");
        if (this.manager.registerTask == null || this.manager.registerTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.manager.registerTask = new GcmRegisterTask(this.manager.context, this.manager.parseApi);
            this.manager.registerTask.addListener(this.callback);
            this.manager.registerTask.executeOnExecutor(PushManager.executorService, new Void[0]);
        } else {
            this.manager.registerTask.addListener(this.callback);
        }
    }
}
