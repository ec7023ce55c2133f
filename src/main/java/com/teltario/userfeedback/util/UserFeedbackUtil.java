package com.teltario.userfeedback.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.uservoice.uservoicesdk.SystemProperties;

import java.util.Locale;

public class UserFeedbackUtil {

    private static final String PREFERENCE = "asus.preference.userfeedback";

    /**
     * China builds (CN sku) ask for the CTA network permission first.
     */
    public static boolean needToCheckCTA() {
        return SystemProperties.get("ro.build.asus.sku").toUpperCase(Locale.US).startsWith("CN");
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * Shows the unread news count on the launcher icon.
     */
    public static void showBadge(Context context) {
        int count = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getInt("total_unread_article", 0);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("badge_count", count);
        badge.putExtra("badge_count_package_name", context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            badge.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(badge);
    }
}
