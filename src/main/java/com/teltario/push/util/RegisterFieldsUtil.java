/*
 * Collects device and app fields as strings for registration: language, country, timezone, app
 * name and version, brand, ROM version and a device identifier. Most getters catch their lookup
 * exceptions and return an empty string, or -1 for the version code, so callers get a value
 * instead of an exception. Language and country come first from values saved in
 * SharedPreferencesUtil. They fall back to the device locale or a network lookup only when those
 * saved values are empty.
 */
package com.teltario.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.push.bean.Country;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;

public class RegisterFieldsUtil {

    private static final String TAG = RegisterFieldsUtil.class.getName();

    private static final String BETAKEY_PACKAGE_NAME = "com.teltario.push.betakey";
    /**
     * Requested without following redirects; the country is taken from the Location header of the
     * temporary redirect it answers with.
     */
    public static String AMAX_CDN_URL = "https://pushsdk-cdn.example/Rel/App/PushSDK/cy/com.teltario.push";
    /**
     * Applied as the connect timeout in getCountryFromIP.
     */
    private static final int GET_COUNTRY_FROM_IP_TIMEOUT_MILLIS = 5 * 1000;

    /**
     * Reads GCM_SENDER_ID through ManifestUtil.getApplicationData; Util.getGcmToken passes the
     * result as the token's sender.
     */
    public static String getGcmSenderId(Context context) {
        return ManifestUtil.getApplicationData(context,
                "GCM_SENDER_ID");
    }

    /**
     * Returns the saved language if there is one. Otherwise it builds language_country from the
     * default locale, mapping the legacy codes iw, in and ji to he, id and yi. Example: language
     * "iw" with country "IL" gives "he_IL", and an empty language gives "".
     */
    public static String getLang(Context context) {
        // Language and country joined by '_', e.g. en_US, zh_TW
        String lang = SharedPreferencesUtil.getLanguage(context);

        if (TextUtils.isEmpty(lang)) {
            Locale local = Locale.getDefault();
            String language = local.getLanguage();
            String country = local.getCountry();

            if (TextUtils.isEmpty(language)) {
                return "";
            }

            if (language.equals("iw")) {
                language = "he";
            }
            if (language.equals("in")) {
                language = "id";
            }
            if (language.equals("ji")) {
                language = "yi";
            }

            if (!TextUtils.isEmpty(country)) {
                // Locale.US keeps the joined text independent of the device locale.
                language = String.format(Locale.US, "%s_%s", language, country);
            }
            lang = language;
        }

        return lang;
    }

    public static String getAppDisplayName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String display_name = "";
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
            display_name = packageManager
                    .getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return display_name;
    }

    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info;
        String versionNumber = "";
        try {
            info = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionNumber = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionNumber;
    }

    public static int getAppVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info;
        // -1 is what callers see when the package lookup fails.
        int versionCode = -1;
        try {
            info = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * A device counts as a beta user only when the BETAKEY_PACKAGE_NAME package is installed; a
     * NameNotFoundException is the only way the result becomes false.
     */
    public static boolean isBetaUser(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean isBetaUser = true;
        try {
            packageManager.getPackageInfo(BETAKEY_PACKAGE_NAME,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isBetaUser = false;
        }

        return isBetaUser;
    }

    /**
     * Returns the default zone id only when it has a '/' after its first character or is exactly
     * "GMT". Example: "Asia/Taipei" is returned as is, while "UTC" or "GMT+08:00" give "".
     */
    public static String getTimezone() {
        String timeZoneName = TimeZone.getDefault().getID();
        String zoneName = "";

        // Country/City style
        int zonePos = timeZoneName.indexOf('/');
        if (zonePos > 0) {
            zoneName = timeZoneName;
        }

        // GMT
        if (timeZoneName.equals("GMT")) {
            zoneName = timeZoneName;
        }

        return zoneName;
    }

    /**
     * A saved country wins; otherwise getCountryFromIP makes a network request on the calling
     * thread.
     */
    public static String getCountry(Context context) {
        String countryCode = SharedPreferencesUtil.getCountry(context);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getCountryFromIP();
        }
        return countryCode;
    }

    private static String getCountryFromIP() {
        String code = "";
        HttpURLConnection conn = null;
        try {
            URL dlcdn = new URL(AMAX_CDN_URL);
            conn = (HttpURLConnection) dlcdn.openConnection();
            conn.setInstanceFollowRedirects(false);   // Disable
            conn.setConnectTimeout(GET_COUNTRY_FROM_IP_TIMEOUT_MILLIS);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                URL location = new URL(conn.getHeaderField("Location"));
                String[] segments = location.toString().replaceAll("https://", "").split("/");
                // Country code is read from a fixed path segment of the redirect location
                code = segments[5];
                Log.d(TAG, "Get country from ip, code: " + code);
            }
        } catch(Exception e) {
            Log.w(TAG, "Can't get country from IP, error: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (TextUtils.isEmpty(code)) {
            code = new Country().getCountryCode();
        }
        return code;
    }

    /**
     * An IOException from running getprop yields "".
     */
    public static String getBrand() {
        String brand = "";
        try {
            brand = Util.getSystemPropInfo("ro.product.brand");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return brand;
    }

    /**
     * Returns "" when getDeviceId throws SecurityException; a null result from getDeviceId is
     * passed through unchanged.
     */
    public static String getIMEI(Context context) {
        String IMEI = "";
        try {
            TelephonyManager m_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = m_telephonyManager.getDeviceId();
        } catch (SecurityException se) {

        }
        return IMEI;
    }

    /**
     * Truncates Build.DISPLAY to at most 64 characters and turns an empty or null value into "".
     */
    public static String getRomVersion() {
        String romVersion = Build.DISPLAY;
        if (!TextUtils.isEmpty(romVersion)) {
            if (romVersion.length() > 64) {
                romVersion = romVersion.substring(0, 64);
            }
        } else {
            romVersion = "";
        }

        return romVersion;
    }
}
