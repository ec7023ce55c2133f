/*
 * Builds static lookup tables of launcher activities so an app can be opened by its label. prepare
 * starts a background scan that maps lowercase labels, in the current locale and in English, to
 * package/activity strings, and records English-to-local label pairs. startActivityByName and
 * getLocaleLableIfExist read those maps later. Because loading is asynchronous, lookups made
 * before a scan finishes see partial or empty maps. Each locale is scanned once per process,
 * tracked in mSupportedLocale.
 */
package com.teltario.userfeedback.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper class to manage installed apps.
 */
public class InstalledAppsHelper {
    private static final String TAG = InstalledAppsHelper.class.getSimpleName();

    /**
     * Maps a lowercase label to "package/activity"; when two activities share a label, the one put
     * last wins.
     */
    private static Map<String, String> mInstalledApps = new ConcurrentHashMap<>();
    /**
     * Maps an English label to the label in the loaded locale, both lowercase.
     */
    private static Map<String, String> mLocaleLabelMapping = new ConcurrentHashMap<>();
    /**
     * Holds the locales whose scan has completed; each background scan checks it first and returns
     * early.
     */
    private static Set<Locale> mSupportedLocale = ConcurrentHashMap.newKeySet();

    /**
     * Asynchronously load apps that can be launched to be a map.
     * The keys are lowercase app labels in the current system language and in English,
     * and the value will represent as package_name/activity_name.
     *
     * It will also keep a mapping from English labels to labels in the current system language.
     */
    public static void prepare(Context context) {
        // Only a NullPointerException raised while starting the load is caught here; the scan
        // itself runs later on a background thread.
        try {
            loadAppsLocaleLabels(context);
        } catch (NullPointerException e) {
            LogUtils.w(TAG, e);
        }
    }

    private Context mContext;
    public InstalledAppsHelper(Context context) {
        // Each construction schedules a scan, which returns at once if the current locale is
        // already recorded.
        prepare(context);
        mContext = context;
    }

    private static void loadAppsLocaleLabels(Context context) {
        final Configuration config = context.getResources().getConfiguration();
        loadAppsLocaleLabels(context, config.locale);
    }

    private static void loadAppsLocaleLabels(final Context context, final Locale locale) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected synchronized Void doInBackground(Void ...params) {

                if (mSupportedLocale.contains(locale)) {
                    LogUtils.v(TAG, "Already loaded", locale, "apps labels.");
                    return null;
                }

                PackageManager packageManager = context.getPackageManager();

                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                // Asks for every activity that can appear in the launcher.
                List<ResolveInfo> resInfos = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);
                for (ResolveInfo resolveInfo : resInfos) {

                    String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                    String activityName = resolveInfo.activityInfo.name;
                    // Stored as package/activity so startActivityByName can split it back into a
                    // component.
                    String activityInfo = new StringBuilder(packageName).append("/").append(activityName).toString();

                    try {
                        String activityLabel = null;
                        // For any locale object other than the Locale.ENGLISH constant, the label
                        // loadLabel gives under the current configuration is stored lowercase.
                        if (locale != Locale.ENGLISH) {
                            activityLabel = resolveInfo.activityInfo.loadLabel(packageManager).toString().toLowerCase();
                            mInstalledApps.put(activityLabel, activityInfo);
                        }

                        String englishLabel;
                        // An activity with no label resource (labelRes 0) gets no English entry
                        // and no mapping, though its localized label above is already stored.
                        if (resolveInfo.activityInfo.labelRes != 0) {
                            // Load the English label by temporarily switching the target package's resources to English.
                            Context targetContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                            Resources targetResource = targetContext.getResources();
                            Configuration targetConfig = targetResource.getConfiguration();
                            // The target package's current locale is saved so its resources can be
                            // put back after the English string is read.
                            final Locale originalSystemLocal = targetConfig.locale;

                            targetConfig.locale = Locale.ENGLISH;
                            targetResource.updateConfiguration(targetConfig, null);
                            englishLabel = targetResource.getString(resolveInfo.activityInfo.labelRes).toLowerCase();

                            targetConfig.locale = originalSystemLocal;
                            targetResource.updateConfiguration(targetConfig, null);

                            mInstalledApps.put(englishLabel, activityInfo);
                        } else {
                            continue;
                        }

                        // A mapping needs both labels, so for Locale.ENGLISH, where activityLabel
                        // stays null, none is added.
                        if (!TextUtils.isEmpty(englishLabel) && !TextUtils.isEmpty(activityLabel)) {
                            mLocaleLabelMapping.put(englishLabel.toLowerCase(), activityLabel);
                        }
                    } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                        // A package removed during the scan or a missing label string skips only
                        // that activity.
                        continue;
                    }
                }

                // English is marked loaded as well, since English labels were just gathered for
                // every activity with a label resource.
                mSupportedLocale.add(locale);
                mSupportedLocale.add(Locale.ENGLISH);
                return null;
            }
        }.execute();
    }

    public void startActivityByName(final String name) throws ActivityNotFoundException {
        // A null or empty name returns quietly instead of throwing.
        if (TextUtils.isEmpty(name)) return;

        String searchName = name.toLowerCase();
        String activity = mInstalledApps.get(searchName);
        LogUtils.v(TAG, "Find activity info", activity);
        // A value such as "a.b/a.b.Main" splits into package a.b and class a.b.Main for the
        // ComponentName.
        if (activity != null && activity.contains("/")) {
            String info[] = activity.split("/");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(info[0], info[1]));
            mContext.startActivity(intent);
        } else {
            // Unknown labels, including any looked up before the background scan finishes, throw
            // to the caller.
            throw new ActivityNotFoundException(searchName + " not found!");
        }
    }

    /**
     * Function to get Corresponding System App Label ( English to Locale Language ).
     */
    public static String getLocaleLableIfExist(String currentLanguageLabel) {
        // Lowercases the input before lookup. If "camera" maps to a localized label, "Camera"
        // returns that label, while an unmapped label comes back lowercased and an empty one comes
        // back empty.
        if (!TextUtils.isEmpty(currentLanguageLabel)) currentLanguageLabel = currentLanguageLabel.toLowerCase();
        String localeLvale = mLocaleLabelMapping.get(currentLanguageLabel);
        return !TextUtils.isEmpty(localeLvale) ? localeLvale : currentLanguageLabel;
    }


}
