package com.teltario.userfeedback.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Reads the latest version from Tag Manager and keeps it for the version badges.
 */
public class CheckNewVersionTask extends AsyncTask<Void, Void, GTMLatestVersionInfo> {
    static final String PREFERENCE = "asus.preference.userfeedback";
    static final String KEY_LATEST_VERSION_CODE = "latest_version_code";
    static final String KEY_LATEST_VERSION_NAME = "latest_version_name";
    static final String KEY_FORCE_UPDATE = "force_update";

    private final Context mContext;
    private final CheckVersionCallback mCallback;

    public CheckNewVersionTask(Context context, CheckVersionCallback callback) {
        this(context, callback, false);
    }

    public CheckNewVersionTask(Context context, CheckVersionCallback callback, boolean force) {
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    /**
     * The latest version comes from Tag Manager, which needs Play Services.
     */
    public static boolean isSupported(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    @Override
    protected GTMLatestVersionInfo doInBackground(Void... params) {
        return GTMUtils.getLatestVersion(mContext);
    }

    @Override
    protected void onPostExecute(GTMLatestVersionInfo latest) {
        if (latest != null) {
            SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
            editor.putInt(KEY_LATEST_VERSION_CODE, latest.versionCode);
            editor.putString(KEY_LATEST_VERSION_NAME, latest.versionName);
            editor.putBoolean(KEY_FORCE_UPDATE, latest.forceUpdate);
            editor.apply();
        }
        if (mCallback != null) {
            mCallback.onComplete();
        }
    }
}
