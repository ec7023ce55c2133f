/*
 * Sets up the application process by starting Sugar ORM and checking that both Parse metadata keys
 * exist in the manifest. If a lookup fails, start-up is aborted with a message that says where to
 * add the keys.
 */
package com.teltario.push;

import android.app.Application;
import android.content.res.Resources;

import com.orm.SugarContext;
import com.teltario.push.util.ManifestUtil;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PushApplication extends Application {

    public static final String PARSE_APP_ID = "PARSE_APP_ID";
    public static final String PARSE_CLIENT_ID = "PARSE_CLIENT_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
        try {
            //below for check meta data and throw exception
            ManifestUtil.getApplicationData(this, PARSE_APP_ID);
            ManifestUtil.getApplicationData(this, PARSE_CLIENT_ID);
        } catch (Resources.NotFoundException e) {
            throw new Resources.NotFoundException("Please add meta data in AndroidManifest.xml.");
        }
        GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so this teardown does not run on
        // real devices.
        SugarContext.terminate();
    }
}
