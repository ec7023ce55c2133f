/*
 * Sends this device's push token to the message backend as a JSON POST, together with the fields
 * AsusMessageRegisterFields builds and the package name, and turns the backend's answer code into
 * an HTTP-like status. register and update share post; update falls back to register when the
 * backend reports an unknown device.
 */
package com.teltario.push.backend;

import android.content.Context;
import android.util.Log;

import com.teltario.push.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message backend: registers this device's token with its fields, or updates them.
 */
public class AsusMessageBackend implements PushBackend {
    private static final String TAG = AsusMessageBackend.class.getName();

    // Address of the message backend; the code holds none, so this is a placeholder runs point elsewhere
    public static String BACKEND_URL = "https://push-backend.example/api/v1";

    @Override
    public int register(Context context, String token) {
        return post(context, "/register", token);
    }

    /**
     * An update of a device the backend does not know (0002) registers it anew.
     */
    @Override
    public int update(Context context, String token) {
        int status = post(context, "/update", token);
        // post returns 404 only for the backend's not-found answer code, not for an HTTP 404
        // status, so the retry hinges on the code in the body.
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            Log.d(TAG, "Device not found, register again");
            status = register(context, token);
        }
        return status;
    }

    /**
     * Returns the HTTP status when the answer code is the success code, 404 for the not-found
     * code, 400 for any other code, and -1 when sending, reading or parsing fails.
     */
    private int post(Context context, String path, String token) {
        HttpURLConnection conn = null;
        try {
            JSONObject fields = new AsusMessageRegisterFields(context).build();
            fields.put("token", token);
            fields.put("packageName", context.getPackageName());

            conn = (HttpURLConnection) new URL(BACKEND_URL + path).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(fields.toString().getBytes("UTF-8"));
            out.close();

            int status = conn.getResponseCode();
            // Answers of 400 and above come on the error stream; read throws on a missing stream,
            // which ends in -1.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            JSONObject response = new JSONObject(read(in));
            String code = response.optString(AsusMessageServerResponse.CODE);
            // Answers other than success are logged in every mode; successes are logged only in
            // debug mode.
            if (SharedPreferencesUtil.isDebugMode(context) || !AsusMessageServerResponse.Register.SUCCESSFUL.equals(code)) {
                Log.d(TAG, path + ": " + code + " " + response.optString(AsusMessageServerResponse.TEXT));
            }
            if (AsusMessageServerResponse.Update.DEVICE_ID_NOT_FOUND.equals(code)) {
                return HttpURLConnection.HTTP_NOT_FOUND;
            }
            // A success answer keeps the real HTTP status, so 200 or 201 pass through unchanged.
            return AsusMessageServerResponse.Register.SUCCESSFUL.equals(code) ? status : HttpURLConnection.HTTP_BAD_REQUEST;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Message backend failed: " + e.getMessage());
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 in 1 KB chunks and closes it.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no response body");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
