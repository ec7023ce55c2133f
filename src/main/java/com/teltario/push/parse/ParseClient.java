/*
 * Talks to the Parse REST API over HttpURLConnection and gathers the device description sent with
 * each call. The three request methods share one shape: a POST with a JSON content type, the app
 * id and client key from the manifest, and a body of caller fields plus fillDeviceInfo output. A
 * response of 200 or 201 counts as success, and any other status throws an IOException that
 * carries the error body. fillDeviceInfo may make its own request for the country, so each call
 * can reach the network twice.
 */
package com.teltario.push.parse;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.teltario.push.country.CountryLookup;
import com.teltario.push.util.ManifestUtil;
import com.teltario.push.util.SharedPreferencesUtil;
import com.teltario.push.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseClient implements InstallationApi {

    /**
     * These endpoints are static fields read at request time, so every request uses whatever value
     * they hold at that moment.
     */
    public static String INSTALLATIONS_URL = "https://api.parse.com/1/installations";
    public static String APP_OPENED_URL = "https://api.parse.com/1/events/AppOpened";
    public static String COUNTRY_URL = "http://ip-api.com/json";

    private String appId;
    private String clientKey;
    private String TAG = ParseClient.class.getName();

    public ParseClient(Context context) {
        this.appId = ManifestUtil.getApplicationData(context, "PARSE_APP_ID");
        this.clientKey = ManifestUtil.getApplicationData(context, "PARSE_CLIENT_ID");
        // The sender id's value is not kept. The lookup is made only so that a missing key fails
        // while the client is being built.
        ManifestUtil.getApplicationData(context, "GCM_SENDER_ID");
    }

    public final void trackAppOpened(Context context, String pushHash) throws Exception {
        // This is the id cached by GcmRegisterTask, and it may be null before any registration has
        // succeeded.
        String installationId = SharedPreferencesUtil.getInstallationId(context);

        URL url = new URL(APP_OPENED_URL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("X-Parse-Application-Id", this.appId);
        conn.setRequestProperty("X-Parse-Client-Key", this.clientKey);
        conn.setRequestProperty("X-Parse-Installation-Id", installationId);
        conn.connect();

        JSONObject json = new JSONObject();
        json.put("push_hash", pushHash);
        fillDeviceInfo(context, json);

        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
        wr.write(json.toString().getBytes("UTF-8"));
        wr.flush();
        wr.close();

        int responseCode = conn.getResponseCode();
        StringBuilder sb = new StringBuilder();
        // On success the body is read line by line with the line breaks dropped, and it is used
        // only for the log.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } else {
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "utf-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            conn.disconnect();
            throw new IOException(sb.toString());
        }
        Log.d(TAG, "Send Analytics Success:" + sb.toString());
        conn.disconnect();
    }

    @Override
    public final String createInstallation(Context context, String deviceToken) throws Exception {
        /* Generate random installationId */
        String installationId = UUID.randomUUID().toString();

        // The installation id is made on the device as a random UUID and sent with the token. It
        // is returned only after a 200 or 201, so a caller never caches an id that the server
        // rejected.
        URL url = new URL(INSTALLATIONS_URL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("X-Parse-Application-Id", this.appId);
        conn.setRequestProperty("X-Parse-Client-Key", this.clientKey);
        conn.connect();

        JSONObject json = new JSONObject();
        json.put("deviceToken", deviceToken);
        json.put("installationId", installationId);
        fillDeviceInfo(context, json);

        DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
        printout.write(json.toString().getBytes("UTF-8"));
        printout.flush();
        printout.close();
        Log.d(TAG, "Send Data:" + json.toString());

        int responseCode = conn.getResponseCode();
        StringBuilder sb = new StringBuilder();
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } else {
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "utf-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            conn.disconnect();

            throw new IOException(sb.toString());
        }

        conn.disconnect();
        return installationId;
    }

    @Override
    public final boolean updateInstallation(Context context, String installationId, String deviceToken) throws Exception {
        // Refreshes an installation by posting the same fields as createInstallation, using the
        // cached id instead of a new one. It returns true on 200 or 201 and throws on any other
        // status, so it never returns false.
        URL url = new URL(INSTALLATIONS_URL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("X-Parse-Application-Id", this.appId);
        conn.setRequestProperty("X-Parse-Client-Key", this.clientKey);
        conn.connect();

        JSONObject json = new JSONObject();
        json.put("deviceToken", deviceToken);
        json.put("installationId", installationId);
        fillDeviceInfo(context, json);

        DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
        printout.write(json.toString().getBytes("UTF-8"));
        printout.flush();
        printout.close();

        int responseCode = conn.getResponseCode();
        StringBuilder sb = new StringBuilder();
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } else {
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "utf-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            conn.disconnect();
            throw new IOException(sb.toString());
        }
        conn.disconnect();
        return true;
    }

    /**
     * Adds the device description to json and returns the same object. Any field whose value is
     * null is dropped, because JSONObject.put with null removes the key. Examples are lang for an
     * empty locale language, a missing IMEI, or a time zone without a region.
     */
    private JSONObject fillDeviceInfo(Context context, JSONObject json) throws JSONException {
        String gcmSenderId;
        try {
            // A missing sender id is rethrown with a message that points at the manifest.
            gcmSenderId = ManifestUtil.getApplicationData(context, "GCM_SENDER_ID");
        } catch (Resources.NotFoundException e) {
            throw new Resources.NotFoundException("Please add meta data in AndroidManifest.xml.");
        }

        json.put("deviceType", "android");
        json.put("pushType", "gcm");
        json.put("GCMSenderId", gcmSenderId);
        // A language saved by PushManager.startRegistration takes priority. Otherwise the default
        // locale becomes language_COUNTRY with legacy codes mapped, so language in with country ID
        // gives id_ID, and a locale without a country gives only the language.
        String lang = SharedPreferencesUtil.getLanguage(context);
        if (TextUtils.isEmpty(lang)) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if (TextUtils.isEmpty(language)) {
                lang = null;
            } else {
                if (language.equals("iw"))
                    language = "he"; // Hebrew
                if (language.equals("in"))
                    language = "id"; // Indonesian
                if (language.equals("ji"))
                    language = "yi"; // Yiddish

                if (!TextUtils.isEmpty(country)) {
                    lang = String.format(Locale.US, "%s_%s", language, country);
                } else {
                    lang = language;
                }
            }
        }
        json.put("lang", lang);
        // The variable lang is reused for the country. The saved value wins; otherwise the IP
        // lookup is used, which itself can fall back to CountryLookup.
        lang = SharedPreferencesUtil.getCountry(context);
        if (TextUtils.isEmpty(lang)) {
            lang = ParseClient.getCountryCodeFromIP();
        }
        json.put("country", lang);
        json.put("model", Build.MODEL);
        json.put("rom_version", Build.DISPLAY);
        // Size is taken from the default display's pixel metrics, so a 1080 by 1920 screen is sent
        // as 1080x1920 and also as two separate numbers.
        Point screenSize = getScreenSize(context);
        json.put("screenSize", screenSize.x + "x" + screenSize.y);
        json.put("screenWidth", getScreenSize(context).x);
        json.put("screenHeight", getScreenSize(context).y);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        // The diagonal is computed per axis as pixels over dpi. For example, 1080 px at 400 dpi is
        // 2.7 in, 1920 px at 400 dpi is 4.8 in, and sqrt(2.7² + 4.8²) ≈ 5.51, which is sent
        // rounded to 6.
        float widthInches = width / xdpi;
        float heightInches = height / ydpi;
        double inches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        json.put("screenInches", (int) Math.round(inches));

        json.put("serialNumber", Build.SERIAL);
        // The SDK version code and name are constants written here and are not read from the
        // build.
        json.put("sdkVersionCode", 1240);
        json.put("sdkVersionName", "1.2.4");
        json.put("appVersionCode", getAppVersionCode(context));

        json.put("betaUser", SharedPreferencesUtil.isBetaMode(context));
        json.put("asusDevice", Util.isAsusDevice());

        // localeIdentifier always comes from the device locale, never from the saved language, and
        // uses a hyphen. For example, iw with IL becomes he-IL, while lang above would be he_IL.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (TextUtils.isEmpty(language)) {
            language = null;
        } else {
            if (language.equals("iw"))
                language = "he"; // Hebrew
            if (language.equals("in"))
                language = "id"; // Indonesian
            if (language.equals("ji"))
                language = "yi"; // Yiddish

            if (!TextUtils.isEmpty(country)) {
                language = String.format(Locale.US, "%s-%s", language, country);
            }
        }
        json.put("localeIdentifier", language);

        TimeZone timeZone = TimeZone.getDefault();
        String id = timeZone.getID();
        // Only region-style ids with a slash after the first character, or exactly GMT, are sent.
        // Ids such as UTC or GMT+02:00 give null, so the key is dropped.
        json.put("timeZone", (id.indexOf('/') > 0 || id.equals("GMT")) ? id : null);

        // Without the phone-state permission, getDeviceId throws SecurityException and getImei
        // returns null, so the key is left out.
        json.put("IMEI", getImei(context));

        // If the package cannot be found, appIdentifier, appName and appVersion are all left out
        // and the rest of the payload is still sent.
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            String appVersion = packageInfo.versionName;
            String appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            json.put("appIdentifier", packageName);
            json.put("appName", appName);
            json.put("appVersion", appVersion);
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return json;
    }

    private static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        Point size = new Point();
        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;
        return size;

    }

    /**
     * Returns 0 when the package lookup fails.
     */
    private static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Reads only the first line of the lookup response and parses it as a JSON object. A network
     * or JSON error, or a reply without countryCode, falls through to CountryLookup. The call
     * blocks, which adds a second request to every ParseClient POST whose country is not saved.
     */
    private static String getCountryCodeFromIP() {
        URL url;
        try {
            url = new URL(COUNTRY_URL);
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                String line = reader.readLine();
                reader.close();
                JSONObject obj = (new JSONObject(line));
                if (obj.has("countryCode")) {
                    return obj.getString("countryCode");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Fall back to the local lookup when the online lookup gave no country code
        return (new CountryLookup()).getCountryCode();
    }

    @SuppressWarnings("MissingPermission")
    private static String getImei(Context context) {
        String ret = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ret = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
        }

        return ret;
    }
}
