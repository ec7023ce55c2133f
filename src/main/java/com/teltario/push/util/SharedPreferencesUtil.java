package com.teltario.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.push.messagemgr.bean.Message;

/**
 * Every key lives in the app's default shared preferences. Every write uses commit(), which blocks
 * the caller until the value is on disk.
 */
public class SharedPreferencesUtil {

    private static final String TAG = SharedPreferencesUtil.class.getName();

    public static final String EMPTY = "";
    private static final String GCM_TOKEN_CACHE = "gcm_token_cache";
    private static final String COUNTRY_KEY = "country_key";

    private static final String NEED_REFRESH_TOKEN = "need_refresh_token";
    private static final String NEED_UPDATE = "need_update";
    private static final String PARSE_NEED_UPDATE = "parse_need_update";
    private static final String PUSH_ENABLE_KEY = "push_enable_key";
    private static final String PUSH_LANGUAGE = "push_language";
    private static final String DEBUG_MODE = "debug_mode";
    private static final String ALWAYS_ERROR = "always_error";
    private static final String BETA_MODE = "beta_mode";
    private static final String INSTALLATION_ID = "installation_id";

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Local cache of the GCM token
    public static String getGcmTokenCache(Context context) {
        return getSharedPreferences(context).getString(GCM_TOKEN_CACHE,
                EMPTY);
    }

    public static void setGcmTokenCache(Context context, String token) {
        getSharedPreferences(context).edit()
                .putString(GCM_TOKEN_CACHE, token).commit();
    }

    public static String getCountry(Context context) {
        return getSharedPreferences(context).getString(COUNTRY_KEY, EMPTY);
    }

    public static void setCountry(Context context, String country) {
        getSharedPreferences(context).edit()
                .putString(COUNTRY_KEY, country).commit();
    }

    /**
     * Defaults to true, so a fresh install, or one after clear(), asks for a token refresh.
     */
    public static boolean isNeedRefreshToken(Context context) {
        return getSharedPreferences(context)
                .getBoolean(NEED_REFRESH_TOKEN, true);
    }

    public static void setNeedRefreshToken(Context context,
                                           boolean need) {
        getSharedPreferences(context).edit()
                .putBoolean(NEED_REFRESH_TOKEN, need).commit();
    }

    public static boolean isNeedUpdate(Context context) {
        return getSharedPreferences(context).getBoolean(NEED_UPDATE, false);
    }

    /**
     * Setting true raises both flags. Setting false clears only NEED_UPDATE, so the Parse flag has
     * to be cleared through setParseNeedUpdate.
     */
    public static void setNeedUpdate(Context context, boolean isNeedUpdate) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit().putBoolean(NEED_UPDATE, isNeedUpdate);
        if (isNeedUpdate) {
            // the Parse installation keeps a flag of its own: each registration clears only its own
            editor.putBoolean(PARSE_NEED_UPDATE, true);
        }
        editor.commit();
    }

    public static boolean isParseNeedUpdate(Context context) {
        return getSharedPreferences(context).getBoolean(PARSE_NEED_UPDATE, false);
    }

    public static void setParseNeedUpdate(Context context, boolean isNeedUpdate) {
        getSharedPreferences(context).edit()
                .putBoolean(PARSE_NEED_UPDATE, isNeedUpdate).commit();
    }

    public static boolean isPushEnable(Context context) {
        return isPushEnable(context, null);
    }

    public static void setPushEnable(Context context, boolean isEnable) {
        setPushEnable(context, null, isEnable);
    }

    /**
     * A null type or NONE uses the global key. Any other type uses its own key, "push_enable_key_"
     * plus the type name. Both default to true and are read separately: turning off the global
     * flag does not change what a per-type read returns.
     */
    public static boolean isPushEnable(Context context, Message.MessageType type) {
        if(type == null || type == Message.MessageType.NONE) {
            return getSharedPreferences(context).getBoolean(PUSH_ENABLE_KEY, true);
        }
        return getSharedPreferences(context).getBoolean(PUSH_ENABLE_KEY + "_" + type.toString(), true);
    }

    public static void setPushEnable(Context context, Message.MessageType type, boolean isEnable) {
        if(type == null || type == Message.MessageType.NONE) {
            getSharedPreferences(context).edit()
                    .putBoolean(PUSH_ENABLE_KEY, isEnable).commit();
        } else {
            getSharedPreferences(context).edit()
                    .putBoolean(PUSH_ENABLE_KEY + "_" + type.toString(), isEnable).commit();
        }
    }

    public static String getLanguage(Context context) {
        return getSharedPreferences(context).getString(PUSH_LANGUAGE, EMPTY);
    }

    /**
     * A null or empty value removes the key, so getLang goes back to deriving the language from
     * the device locale.
     */
    public static void setLanguage(Context context, String language) {

        if (TextUtils.isEmpty(language)) {
            getSharedPreferences(context).edit()
                    .remove(PUSH_LANGUAGE).commit();
        } else {
            getSharedPreferences(context).edit()
                    .putString(PUSH_LANGUAGE, language).commit();
        }
    }

    public static boolean isDebugMode(Context context) {
        return getSharedPreferences(context)
                .getBoolean(DEBUG_MODE, false);
    }

    public static void setDebugMode(Context context, boolean isDebug) {
        Log.d(TAG, "setDebugMode: " + isDebug);
        getSharedPreferences(context).edit()
                .putBoolean(DEBUG_MODE, isDebug).commit();
    }

    // Only honoured for beta users
    public static boolean isAlwaysError(Context ctx) {
        // The beta check runs first, so for other users the preference is never read and the
        // result is false.
        return RegisterFieldsUtil.isBetaUser(ctx) &&
                getSharedPreferences(ctx).getBoolean(ALWAYS_ERROR, false);
    }

    public static void setAlwaysError(Context context, boolean isAlwaysError) {
        Log.d(TAG, "setAlwaysError: " + isAlwaysError);
        getSharedPreferences(context).edit()
                .putBoolean(ALWAYS_ERROR, isAlwaysError).commit();
    }

    public static boolean isBetaMode(Context context) {
        return getSharedPreferences(context).getBoolean(BETA_MODE, false);
    }

    public static void setBetaMode(Context context, boolean isBeta) {
        getSharedPreferences(context).edit()
                .putBoolean(BETA_MODE, isBeta).commit();
    }

    // Parse installation id of this device
    public static String getInstallationId(Context context) {
        return getSharedPreferences(context).getString(INSTALLATION_ID, EMPTY);
    }

    public static void setInstallationId(Context context, String installationId) {
        getSharedPreferences(context).edit()
                .putString(INSTALLATION_ID, installationId).commit();
    }

    /**
     * Wipes the whole default preferences file, including keys not defined in this class.
     * Afterwards every getter returns its default.
     */
    public static void clear(Context context) {
        getSharedPreferences(context).edit().clear().commit();
    }
}
