package com.teltario.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class ManifestUtil {

    /**
     * Reads a meta-data value of the application.
     * @throws Resources.NotFoundException when the manifest does not hold it
     */
    public static String getApplicationData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the not-found answer
        }
        throw new Resources.NotFoundException("No meta data " + key + " in AndroidManifest.xml");
    }
}
