package com.teltario.userfeedback.util;

/**
 * The app's latest version as Tag Manager's "LatestVersionInfo" gives it.
 */
public class GTMLatestVersionInfo {
    public final String versionName;
    public final int versionCode;
    public final boolean forceUpdate;

    public GTMLatestVersionInfo(String versionName, int versionCode, boolean forceUpdate) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.forceUpdate = forceUpdate;
    }
}
