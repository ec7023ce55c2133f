package com.teltario.userfeedback.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.uservoice.uservoicesdk.util.Utils;

import java.util.Locale;

public class UserFeedbackUtil {

    private static final String PREFERENCE = "asus.preference.userfeedback";

    /**
     * China builds (CN sku) ask for the CTA network permission first.
     */
    public static boolean needToCheckCTA() {
        return Utils.isCNSku();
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

    /**
     * The language the user picked (locale_language_country_variant, "lang:country:variant"), else the system's.
     */
    public static Locale getSavedLocale(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String value = pref.getString("locale_language_country_variant", "");
        if (pref.getBoolean("locale_use_system", true) || value.isEmpty()) {
            return context.getResources().getConfiguration().locale;
        }
        String[] parts = (value + "::").split(":", -1);
        return new Locale(parts[0], parts[1], parts[2]);
    }

    public static String getLocaleName(Context context, Locale locale) {
        String name = locale.getDisplayName(locale);
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * A newer version than the installed one is out (CheckNewVersionTask keeps the latest).
     */
    public static boolean shouldShowVersionBadgeForUpdate(Context context) {
        int latest = context.getSharedPreferences(CheckNewVersionTask.PREFERENCE, Context.MODE_PRIVATE)
                .getInt(CheckNewVersionTask.KEY_LATEST_VERSION_CODE, 0);
        try {
            return latest > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
