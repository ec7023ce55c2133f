/*
 * Reads remotely configured values from the Tag Manager container kept by ContainerHolderSingleton
 * and turns them into typed results. Every getter goes through getGTMStringValues, which returns
 * null while no holder or no container is available, so callers fall back to a default. The
 * feature-flag methods look up a key ending in the device model first, then the plain key, then
 * the caller's default. The Context argument is passed along but never read by the lookup itself.
 */
package com.teltario.userfeedback.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.teltario.push.util.ContainerHolderSingleton;
import com.uservoice.uservoicesdk.util.CommonUtils;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GTMUtils {
    private static final String TAG = GTMUtils.class.getSimpleName();

    private static final String GTM_KEY_ENABLE_LIVECHAT = "EnableLiveChat";
    private static final String GTM_KEY_ENABLE_DEVICE_EXAMINE = "EnableDeviceExamine";
    private static final String GTM_KEY_DISABLED_SMMI_TEST_ITEMS = "DisabledSmmiTestItems";
    private static final String GTM_KEY_DISABLED_LOG_REPORT = "DisabledLogReport";

    /**
     * Get the value of "LatestVersionInfo" and covert it to the object.
     *
     * @param context - The context.
     * @return The object.
     */
    public static GTMLatestVersionInfo getLatestVersion(Context context) {
        // Stays null when the key is absent or the container is unavailable, and also when any of
        // the three fields is missing or has the wrong type, because the JSONException is caught.
        // For example, {"VersionName":"1.2","VersionCode":12} without ForceUpdate yields null.
        GTMLatestVersionInfo result = null;
        String jsonString = getGTMStringValues(context, "LatestVersionInfo");
        LogUtils.d(TAG, "JSON Data", jsonString);

        if (null != jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String vN = jsonObject.getString("VersionName");
                int vC = jsonObject.getInt("VersionCode");
                boolean forceUpdate = jsonObject.getBoolean("ForceUpdate");

                result = new GTMLatestVersionInfo(vN, vC, forceUpdate);
            } catch (JSONException e) {
                LogUtils.w(TAG, "Unable to covert JSON data!");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A value can only be read once the singleton holds a loaded container; until then both null
     * checks lead to a null return.
     */
    public static String getGTMStringValues(Context context, String key) {
        String value = null;
        ContainerHolder containerHolder = ContainerHolderSingleton.getContainerHolder();
        if (containerHolder == null) {
            LogUtils.w(TAG, "Failed to get container holder!");
        } else {
            Container container = containerHolder.getContainer();
            if (container == null) {
                LogUtils.d(TAG, "Failed to get container!");
            } else {
                value = container.getString(key);
            }
        }

        return value;
    }

    /**
     * Builds a per-device key. For example, key "EnableLiveChat" on a device whose Build.MODEL is
     * "X1" becomes "EnableLiveChat_X1".
     */
    public static String getGTMStringValuesByModel(Context context, String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("_").append(Build.MODEL);
        return getGTMStringValues(context, sb.toString());
    }

    /**
     * Returns def when the value is missing, since Integer.parseInt(null) throws
     * NumberFormatException, or when it is not a decimal integer. Zero and negative values are
     * returned as read.
     */
    public static int getGTMIntegerValue(Context context, String key, int def) {
        int value = def;
        try {
            value = Integer.parseInt(getGTMStringValues(context, key));
        } catch (NumberFormatException e) { }
        return value;
    }

    /**
     * Same as getGTMIntegerValue but also rejects non-positive numbers: "5" gives 5, while "0" or
     * "-3" give def.
     */
    public static int getGTMPositiveValue(Context context, String key, int def) {
        int value = def;
        try {
            value = Integer.parseInt(getGTMStringValues(context, key));
            if (value <= 0) {
                value = def;
            }
        } catch (NumberFormatException e) { }
        return value;
    }

    /**
     * The model-specific value wins over the generic one, and def is used only when both are empty
     * or absent. Any non-empty text other than "true" (case ignored) parses to false, so "yes"
     * turns live chat off rather than falling back to def.
     */
    public static boolean isLiveChatEnabled(Context context, boolean def) {
        String value;
        value = GTMUtils.getGTMStringValuesByModel(context, GTMUtils.GTM_KEY_ENABLE_LIVECHAT);
        LogUtils.d(TAG, "isLiveChatEnabled() - from model: ", value);
        if (TextUtils.isEmpty(value)) {
            value = GTMUtils.getGTMStringValues(context, GTMUtils.GTM_KEY_ENABLE_LIVECHAT);
            LogUtils.d(TAG, "isLiveChatEnabled() - default: ", value);
        }
        return !TextUtils.isEmpty(value) ? Boolean.parseBoolean(value) : def;
    }

    /**
     * Same lookup order and parsing as isLiveChatEnabled, so a non-empty value that is not "true"
     * disables the check instead of returning def.
     */
    public static boolean isDeviceExamineEnabled(Context context, boolean def) {
        String value;
        value = GTMUtils.getGTMStringValuesByModel(context, GTMUtils.GTM_KEY_ENABLE_DEVICE_EXAMINE);
        LogUtils.d(TAG, "isDeviceExamineEnabled() - from model: ", value);
        if (TextUtils.isEmpty(value)) {
            value = GTMUtils.getGTMStringValues(context, GTMUtils.GTM_KEY_ENABLE_DEVICE_EXAMINE);
            LogUtils.d(TAG, "isDeviceExamineEnabled() - default: ", value);
        }
        return !TextUtils.isEmpty(value) ? Boolean.parseBoolean(value) : def;
    }

    /**
     * A non-empty value is split on commas and trimmed by CommonUtils. def is returned only when
     * both the model key and the plain key are empty.
     */
    public static List<String> getDisabledSmmiTestItems(Context context, List<String> def) {
        String value;
        value = GTMUtils.getGTMStringValuesByModel(context, GTMUtils.GTM_KEY_DISABLED_SMMI_TEST_ITEMS);
        LogUtils.d(TAG, "getDisabledSmmiTestItems() - from model: ", value);
        if (TextUtils.isEmpty(value)) {
            value = GTMUtils.getGTMStringValues(context, GTMUtils.GTM_KEY_DISABLED_SMMI_TEST_ITEMS);
            LogUtils.d(TAG, "getDisabledSmmiTestItems() - default: ", value);
        }
        return !TextUtils.isEmpty(value) ? CommonUtils.splitAndTrimString(value, ",") : def;
    }

    /**
     * Takes no caller default. When both lookups are empty it parses the fixed "false", so log
     * reporting stays enabled unless the container says "true". Progress is logged with Log.v
     * under the "LogToolService" tag rather than through LogUtils.
     */
    public static boolean isLogReportDisabled(Context context) {
        String value;
        boolean result;
        String defaultValue = "false";

        value = GTMUtils.getGTMStringValuesByModel(context, GTMUtils.GTM_KEY_DISABLED_LOG_REPORT);
        Log.v("LogToolService", "isLogReportDisabled() - from model: " + value);
        if (TextUtils.isEmpty(value)) {
            value = GTMUtils.getGTMStringValues(context, GTMUtils.GTM_KEY_DISABLED_LOG_REPORT);
            Log.v("LogToolService", "isLogReportDisabled() - default: " + value);

            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
                Log.v("LogToolService", "isLogReportDisabled() - from the manual setup: " + defaultValue);
            }
        }

        result = Boolean.parseBoolean(value);
        return result;
    }
}
