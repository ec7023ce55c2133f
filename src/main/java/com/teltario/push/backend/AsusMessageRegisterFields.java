/*
 * Builds the JSON body that describes this device and app for push registration. getFieldsMap
 * gathers every value, build copies each entry into a JSONObject through putJSONObject, logs the
 * result in debug mode, and then checks it with containNecessaryValues. If serial, language or
 * country is missing or empty, build returns an empty JSONObject instead of the partial one, so a
 * caller receives either the full field set or no fields at all. Field names come from the private
 * KEY interface.
 */
package com.teltario.push.backend;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.push.util.RegisterFieldsUtil;
import com.teltario.push.util.SharedPreferencesUtil;
import com.teltario.push.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Packing device information
 */
public class AsusMessageRegisterFields {
    private final static String TAG = AsusMessageRegisterFields.class.getName();

    /**
     * Keys that must hold a non-empty string for build to return any fields; the other fields may
     * be missing without effect.
     */
    private String[] NECESSARY_KEY = {KEY.SERIAL_NUMBER, KEY.LANG, KEY.COUNTRY};


    private Context mContext;

    public AsusMessageRegisterFields(Context context) {
        this.mContext = context;
    }

    /**
     * @return JSONObject by device information, or an empty JSONObject if necessary key is empty
     */
    public JSONObject build() {
        // HashMap iteration order is unspecified, so the key order in the resulting JSON is not
        // fixed.
        HashMap<String, Object> fieldsMap = getFieldsMap();
        JSONObject fieldsJSONObject = new JSONObject();
        for (String key : fieldsMap.keySet()) {
            // putJSONObject returns the same instance it was given, so this reassignment keeps one
            // object growing across the loop; a field whose put fails is simply left out.
            fieldsJSONObject = putJSONObject(fieldsJSONObject, key, fieldsMap.get(key));
        }

        // The log runs before the necessary-value check, so a payload that is about to be rejected
        // is still printed in debug mode.
        if (SharedPreferencesUtil.isDebugMode(mContext)) {
            Log.d(TAG, fieldsJSONObject.toString());
        }

        // Returning a new empty object, not null, means a caller can tell a rejected payload only
        // by its lack of fields.
        if(!containNecessaryValues(fieldsJSONObject)) {
            return new JSONObject();
        }
        return fieldsJSONObject;
    }


    /**
     * @return HashMap contains all fields getting from device.
     */
    private HashMap<String, Object> getFieldsMap() {
        HashMap<String, Object> fieldsMap = new HashMap<>();
        fieldsMap.put(KEY.GCM_SENDER_ID, RegisterFieldsUtil.getGcmSenderId(mContext));
        fieldsMap.put(KEY.APP_DISPLAY_NAME, RegisterFieldsUtil.getAppDisplayName(mContext));
        fieldsMap.put(KEY.APP_VERSION, RegisterFieldsUtil.getAppVersion(mContext));
        fieldsMap.put(KEY.APP_VERSION_CODE, RegisterFieldsUtil.getAppVersionCode(mContext));
        fieldsMap.put(KEY.BETA_USER, RegisterFieldsUtil.isBetaUser(mContext));
        fieldsMap.put(KEY.MODEL, Build.MODEL);
        fieldsMap.put(KEY.TIMEZONE, RegisterFieldsUtil.getTimezone());
        fieldsMap.put(KEY.SERIAL_NUMBER, Build.SERIAL);
        fieldsMap.put(KEY.IMEI, RegisterFieldsUtil.getIMEI(mContext));
        fieldsMap.put(KEY.LANG, RegisterFieldsUtil.getLang(mContext));
        fieldsMap.put(KEY.COUNTRY, RegisterFieldsUtil.getCountry(mContext));
        // The SDK version name and code are fixed values sent with every payload.
        fieldsMap.put(KEY.SDK_VERSION_NAME, "4.0.0");
        fieldsMap.put(KEY.SDK_VERSION_CODE, 4000);
        fieldsMap.put(KEY.ROM_VERSION, RegisterFieldsUtil.getRomVersion());
        fieldsMap.put(KEY.ASUS_DEVICE, Util.isAsusDevice());
        fieldsMap.put(KEY.BRAND, RegisterFieldsUtil.getBrand());
        fieldsMap.put(KEY.ANDROID_VERSION, Build.VERSION.SDK_INT);
        return fieldsMap;
    }


    /**
     * @param fieldsJSONObject all fields get from device in JSONObject
     * @return check if fieldsJSONObject containing necessary values
     */
    private boolean containNecessaryValues(JSONObject fieldsJSONObject) {
        try {
            for (String keyItem : NECESSARY_KEY) {
                // With org.json, putting a null value removes the key, so a null language or
                // country makes get throw JSONException and the method returns false;
                // TextUtils.isEmpty also rejects an empty string.
                if (TextUtils.isEmpty((String)fieldsJSONObject.get(keyItem))) {
                    return false;
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "Catch JSONException while checking necessary values", e);
            return false;
        }
        return true;
    }

    /**
     * @return a original JSONObject contains all fields of device information containing
     *         original object and with new field inserted.
     */
    private JSONObject putJSONObject(JSONObject jsonObject, String keyValue, Object valueValue) {
        // This is an alias, not a copy: the caller's object is changed in place and handed back.
        JSONObject returnObject = jsonObject;
        try {
            returnObject.put(keyValue, valueValue);
        } catch (JSONException e) {
            // JSONObject.put throws for a null key or a non-finite number such as NaN; the pair is
            // logged and the object is returned without it.
            Log.d(TAG, String.format("KEY: %s ; VALUE: %s", keyValue, valueValue));
            Log.w(TAG, "Catch JSONException while putting object, return original JSONObject", e);
        }
        return returnObject;
    }


    /**
     * JSON field names sent to the server; SERIAL_NUMBER alone starts with a capital letter, so
     * the server must match that exact spelling.
     */
    private interface KEY {
        String GCM_SENDER_ID = "gcmSenderId";
        String APP_DISPLAY_NAME = "appDisplayName";
        String APP_VERSION = "appVersion";
        String APP_VERSION_CODE = "appVersionCode";
        String BETA_USER = "betaUser";
        String MODEL = "model";
        String TIMEZONE = "timeZone";
        String SERIAL_NUMBER = "Serial";
        String IMEI = "imei";
        String LANG = "lang";
        String COUNTRY = "country";
        String SDK_VERSION_NAME = "sdkVersionName";
        String SDK_VERSION_CODE = "sdkVersionCode";
        String ROM_VERSION = "romVersion";
        String ASUS_DEVICE = "asusDevice";
        String BRAND = "brand";
        String ANDROID_VERSION = "androidVersion";
    }

}
