package com.teltario.push;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.d;
import android.support.v4.view.aw;
import android.util.Log;

import com.teltario.push.config.RegisterCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

final class PushCallback implements RegisterCallback{

    private PushManager manager;
    private Activity activity;
    private aw callback;

    PushCallback(PushManager manager, Activity activity, aw callback){
        this.manager = manager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onReady() {
        if (d.isAsusDevice() && !"com.teltario.userfeedback".equals(this.manager.context.getPackageName())) {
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
        Context c = this.manager.context;
        if (this.manager.registerTask == null || this.manager.registerTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.manager.registerTask = new GcmRegisterTask(c, this.manager.parseApi);
            this.manager.registerTask.addListener(this.callback);
            GcmRegisterTask g = this.manager.registerTask;
            g.executeOnExecutor(PushManager.executorService, new Void[0]);
        } else {
            this.manager.registerTask.addListener(this.callback);
        }
    }

    @Override
    public final void onPackageChecked(String packageName) {
        if (d.isAsusDevice() && !packageName.equals(manager.context.getPackageName())){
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
        Context c = this.manager.context;
        if (this.manager.registerTask == null || this.manager.registerTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.manager.registerTask = new GcmRegisterTask(c, this.manager.parseApi);
            this.manager.registerTask.addListener(this.callback);
            GcmRegisterTask g = this.manager.registerTask;
            g.executeOnExecutor(PushManager.executorService, new Void[0]);
        } else {
            this.manager.registerTask.addListener(this.callback);
        }
    }
}
