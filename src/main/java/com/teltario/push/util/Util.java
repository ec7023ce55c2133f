/*
 * Shared helpers for the push code. They read system properties through getprop, check device
 * provisioning and Play Services availability, and fetch a GCM token. They also convert JSON into
 * Bundles, lists and Intents, and test whether an Intent has a handler. parseIntent turns a pushed
 * JSON description into an Intent, using getParseJsonToBundle for its extras. Most failures become
 * a default, false, an empty result or null; only getSystemPropInfo and getGcmToken let their
 * declared exceptions through.
 */
package com.teltario.push.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    private static final String TAG = Util.class.getName();

    /**
     * Checks whether the product brand property is "asus".
     */
    public static boolean isAsusDevice() {

        // Lowercases the brand before comparing; a getprop IOException or an empty value leaves
        // the result false.
        boolean isAsusDevice = false;

        String vendor = "";
        try {
            vendor = getSystemPropInfo("ro.product.brand");
            if (!TextUtils.isEmpty(vendor) && vendor.toLowerCase().equals("asus")) {
                isAsusDevice = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isAsusDevice;
    }

    /* Check the device is provision complete or not
     * device_provision Is OS perform first time user guide.
     * @return true : Provision complete, false : Not ready.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isDeviceProvisioned(Context context) {
        // Below API 17 the literal key is read from Settings.Secure, and from API 17 on it is read
        // from Settings.Global. Only a stored value of exactly 1 gives true, and a missing setting
        // gives false.
        final String Settings_Global_DEVICE_PROVISIONED = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ? "device_provisioned"
                : Settings.Global.DEVICE_PROVISIONED;
        try {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                    ? Settings.Secure.getInt(context.getContentResolver(), Settings_Global_DEVICE_PROVISIONED)
                    : Settings.Global.getInt(context.getContentResolver(), Settings_Global_DEVICE_PROVISIONED)) == 1) {
                return true;
            }
            return false;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * Null and non-numeric text both make Integer.parseInt throw NumberFormatException, so both
     * give defaultValue. Example: "42" gives 42, while "4.2" gives the default.
     */
    public static int parseInteger(String value, int defaultValue) {
        int intValue = defaultValue;
        try {
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // just return default value.
        }
        return intValue;
    }

    /**
     * parse json to Bundle.
     */
    public static Bundle getParseJsonToBundle(String jsonText) {
        // Every value is stored as a String, because json.getString turns numbers, booleans and
        // nested objects or arrays into text. Malformed text fails in the constructor, so it
        // yields an empty Bundle.
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(jsonText);
            Iterator<String> nameItr = json.keys();
            while (nameItr.hasNext()) {
                String key = nameItr.next();
                String value = json.getString(key);
                bundle.putString(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * convert jsonArray to list.
     @return convert result
     */
    public static List<String> jsonArrayToList(JSONArray array) {
        // An element whose getString throws is skipped, and the remaining elements keep their
        // order.
        List<String> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            try {
                list.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Reads a system property through the getprop command.
     */
    public static String getSystemPropInfo(String key) throws IOException {
        // Only the first output line is kept. When there is no output at all, readLine returns
        // null, which becomes "".
        Process process = Runtime.getRuntime().exec("getprop " + key);
        InputStreamReader inStream = new InputStreamReader(process.getInputStream());
        BufferedReader buff = new BufferedReader(inStream);
        String result = buff.readLine();
        buff.close();
        process.destroy();
        if (TextUtils.isEmpty(result)) {
            result = "";
        }

        return result;
    }

    /**
     * Logs each key with its value's toString, showing null as an empty string; a null bundle logs
     * nothing.
     */
    public static void printBundleKeySet(String logHolder, Bundle bundle) {
        if (bundle != null) {
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                Object object = bundle.get(key);
                String info = object == null ? "" : object.toString();
                Log.d(logHolder, String.format("%s : %s", key, info));
            }
        }
    }

    /**
     * Builds the intent a push carries as JSON: action, class_name, data, extras and package_name, with promote and
     * promote_url as string extras.
     * @return the intent, or null for bad JSON
     */
    public static Intent parseIntent(Context context, String jsonText) {
        try {
            JSONObject json = new JSONObject(jsonText);
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(json.optString("action"))) {
                intent.setAction(json.getString("action"));
            }
            if (!TextUtils.isEmpty(json.optString("data"))) {
                intent.setData(Uri.parse(json.getString("data")));
            }
            String packageName = json.optString("package_name");
            if (!TextUtils.isEmpty(packageName)) {
                // With a package but no class_name, the intent is only restricted to that package;
                // with both, it targets that exact component. A class_name without package_name is
                // ignored.
                if (TextUtils.isEmpty(json.optString("class_name"))) {
                    intent.setPackage(packageName);
                } else {
                    intent.setClassName(packageName, json.getString("class_name"));
                }
            }
            // Extras pass through getParseJsonToBundle, so every extra arrives as a String.
            if (json.optJSONObject("extras") != null) {
                intent.putExtras(getParseJsonToBundle(json.getJSONObject("extras").toString()));
            }
            // Added after putExtras, so these override same-named keys coming from extras.
            for (String key : new String[] {"promote", "promote_url"}) {
                if (json.has(key)) {
                    intent.putExtra(key, json.getString(key));
                }
            }
            return intent;
        } catch (JSONException | NullPointerException e) {
            Log.w(TAG, "Bad intent JSON: " + jsonText);
            return null;
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts. Every other code is logged and returns false, and no
     * resolution dialog is shown.
     */
    public static boolean checkPlayServicesAvailable(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        } else {
            Log.w(TAG, "Google Play Services is unavailable, result code: " + result);
            return false;
        }
    }

    /**
     * Uses the manifest's GCM_SENDER_ID as the sender and "GCM" as the scope; exceptions from
     * InstanceID.getToken reach the caller.
     */
    public static String getGcmToken(Context context) throws Exception {
        String senderId = RegisterFieldsUtil.getGcmSenderId(context);
        return InstanceID.getInstance(context).getToken(senderId, "GCM", null);
    }

    /**
     * Checks if the expected intent can be handled.
     * @param context context
     * @param intent intent
     * @param type components: activity, service, broadcast
     * @return is the intent handled
     */
    public static boolean canHandleIntent(Context context, Intent intent, String type) {
        // A null context or intent returns false, and an unrecognized type falls back to the
        // activity query. Activities are matched with MATCH_DEFAULT_ONLY, so only those accepting
        // CATEGORY_DEFAULT count.
        if (context != null && intent != null) {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list;
            switch (type) {
                case "activity":
                    list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    break;
                case "broadcast":
                    list = pm.queryBroadcastReceivers(intent, 0);
                    break;
                case "service":
                    list = pm.queryIntentServices(intent, 0);
                    break;
                default:
                    list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            }
            return list != null && list.size() > 0;
        }
        return false;
    }
}
