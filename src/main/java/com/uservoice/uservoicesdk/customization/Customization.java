package com.uservoice.uservoicesdk.customization;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.uservoice.uservoicesdk.encourageus.EncourageUsUtils;

/**
 * The SDK inside other apps: the support app (this app) takes the SDK's links, and other hosts promote it.
 */
public class Customization {
    public static final String ASUS_SUPPORT_PACKAGE = "com.teltario.userfeedback";

    public static boolean isAsusSupportInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ASUS_SUPPORT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The banner promotes the support app in hosts on devices that do not have it.
     */
    public static boolean hasToShowAsusSupportBannerImage(Activity activity) {
        return !ASUS_SUPPORT_PACKAGE.equals(activity.getPackageName()) && !isAsusSupportInstalled(activity);
    }

    public static void launchGooglePlayOrAsusPlayAsusSupportPage(Activity activity) {
        EncourageUsUtils.encourageus(activity, ASUS_SUPPORT_PACKAGE, false, false);
    }
}
