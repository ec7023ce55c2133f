package com.teltario.userfeedback.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.teltario.userfeedback.LocaleInfo;
import com.teltario.userfeedback.R;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.ekm.QueryParameters;
import com.uservoice.uservoicesdk.util.CommonUtils;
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
        Resources res = context.getResources();
        return LocaleInfo.toTitleCase(LocaleInfo.getDisplayName(locale, res.getStringArray(R.array.special_locale_codes),
                res.getStringArray(R.array.special_locale_names)));
    }

    /**
     * The launcher names the app ZenFone Care on a phone, ZenPad Care on a pad: the launcher entry of the one is
     * enabled, the other's disabled; once, or again when forced (after an update).
     */
    public static void checkForceAppNameChange(Context context, boolean force) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        if (!force && pref.getBoolean("app_name_checked", false)) {
            return;
        }
        boolean phone = hasVoice();
        setLauncherEnabled(context, "com.teltario.userfeedback.ZenFoneCare", phone);
        setLauncherEnabled(context, "com.teltario.userfeedback.ZenPadCare", !phone);
        pref.edit().putBoolean("app_name_checked", true).commit();
    }

    private static void setLauncherEnabled(Context context, String alias, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), alias),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static Locale getLastCheckedLocale(Context context) {
        String value = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString("last_checked_locale", "");
        return value.isEmpty() ? null : Locale.forLanguageTag(value);
    }

    public static void setLastCheckedLocale(Context context, Locale locale) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString("last_checked_locale", locale.toLanguageTag()).commit();
    }

    public static boolean areSameLocale(Locale one, Locale other) {
        return one == null ? other == null : one.equals(other);
    }

    /**
     * The version badge of About (and of the menu that holds it): a newer version is out that the user has not
     * seen there yet.
     */
    public static boolean shouldShowVersionBadgeForAbout(Context context) {
        return shouldShowVersionBadgeForUpdate(context) && latestVersion(context) != lastViewed(context, "about");
    }

    public static boolean shouldShowVersionBadgeForMenu(Context context) {
        return shouldShowVersionBadgeForUpdate(context) && latestVersion(context) != lastViewed(context, "menu");
    }

    public static void setLastViewedVersionBadgeForAbout(Context context) {
        setLastViewed(context, "about");
    }

    public static void setLastViewedVersionBadgeForMenu(Context context) {
        setLastViewed(context, "menu");
    }

    private static int latestVersion(Context context) {
        return context.getSharedPreferences(CheckNewVersionTask.PREFERENCE, Context.MODE_PRIVATE)
                .getInt(CheckNewVersionTask.KEY_LATEST_VERSION_CODE, 0);
    }

    private static int lastViewed(Context context, String where) {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getInt(where + "_viewed_version_code", 0);
    }

    private static void setLastViewed(Context context, String where) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
                .putInt(where + "_viewed_version_code", latestVersion(context)).commit();
    }

    /**
     * A newer version than the installed one is out (CheckNewVersionTask keeps the latest).
     */
    public static boolean shouldShowVersionBadgeForUpdate(Context context) {
        try {
            return latestVersion(context) > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The device can make calls (a phone, not a pad): the platform's config_voice_capable.
     */
    public static boolean hasVoice() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("config_voice_capable", "bool", "android");
        return id == 0 || system.getBoolean(id);
    }

    public static boolean hasHandleActivities(Context context, Intent intent, int flags) {
        return CommonUtils.isActivityFound(context, intent);
    }

    public static boolean hasfeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    /**
     * The app's page in the store, or null when no store app takes it.
     */
    public static Intent getPlayStoreIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        return CommonUtils.isActivityFound(activity, intent) ? intent : null;
    }

    public static String generateZenUICatalogName(String name) {
        return QueryParameters.ARTICLE_CATALOG_ZENUI_PREFIX + name;
    }

    /**
     * The UserVoice config of a section: the topic of its integer resource topic_id_<name>, whether it offers
     * Contact us, its title and the app id it reports under.
     */
    public static Config getConfig(Context context, String name, boolean showContactUs, String title, String appId) {
        Config config = new Config();
        int topic = context.getResources().getIdentifier("topic_id_" + name, "integer", context.getPackageName());
        if (topic != 0) {
            config.setTopicId(getLocaledTopicID(context, topic));
        }
        config.setShowContactUs(showContactUs);
        config.setAppTitle(title);
        config.setAppId(appId);
        return config;
    }

    /**
     * The config the chat hands the SDK's screens (contact us, cross search): the app's own.
     */
    public static Config getNewConfigInterface(Context context) {
        return getConfig(context, context.getPackageName().replace('.', '_'), true, null, context.getPackageName());
    }

    /**
     * The same, with the section's knowledge-base catalog.
     */
    public static Config getZenUIConfigInterface(Context context, String name, String catalog, boolean showContactUs,
            String title, String appId) {
        Config config = getConfig(context, name, showContactUs, title, appId);
        config.setAppCatalogName(catalog);
        return config;
    }

    /**
     * A topic id resource as the app's language has it (topics differ by language).
     */
    public static int getLocaledTopicID(Context context, int resId) {
        return getLocaledTopicID(context, getSavedLocale(context), resId);
    }

    public static int getLocaledTopicID(Context context, Locale locale, int resId) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getInteger(resId);
    }

    public static String getZenMotion(Context context) {
        return context.getString(R.string.zen_motion_title);
    }

    /**
     * Opens the portal (FAQ, messages, contact us) of an app: its topic_id_<package> topic, its knowledge-base
     * catalog, its title (empty: the app's own).
     */
    public static void launchPortal(Context context, String packageName, boolean showContactUs, String title,
            String catalog) {
        UserVoice.init(getZenUIConfigInterface(context, packageName.replace('.', '_'), catalog, showContactUs,
                TextUtils.isEmpty(title) ? null : title, packageName), context);
        context.startActivity(UserVoice.portalIntent(context, PortalActivity.PORTAL));
    }
}
