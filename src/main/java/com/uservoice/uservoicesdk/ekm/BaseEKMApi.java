/*
 * Runs one HTTP POST on an AsyncTask and reports the parsed result through an EKMApiCallback.
 * invoke starts the task. On the worker thread, doInBackground may first replay a cached response
 * via publishProgress, then posts the query parameters as a form body and keeps the raw JSON. On
 * the main thread, onPostExecute has the subclass turn the JSON into T through
 * handleResponseJSONData. It then either calls onSuccess and saves the JSON to the cache, or
 * records an error code in the shared Response and calls onFail. Each instance can run only once,
 * since an AsyncTask can be executed once.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.cache.EKMCacheManager;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params are one Boolean for the cache flag, progress values carry a cached T, and the Boolean
 * result tells onPostExecute whether the request succeeded.
 */
public abstract class BaseEKMApi<T> extends AsyncTask<Boolean, T, Boolean> {

    private static final String TAG = "BaseEKMApi";

    // Set the timeout to 15 seconds for HttpURLConnection
    private static final int TIMEOUT_URL_CONNECTION_MILLISECONDS = 15 * 1000;
    // Set the timeout to 20 seconds for HttpURLConnection
    private static final int TIMEOUT_URL_READ_MILLISECONDS = 20 * 1000;

    /**
     * These fields are written on the worker thread and read in onPostExecute; AsyncTask runs
     * those two steps one after the other, so no locking is used.
     */
    Context mContext;

    // URL for this API.
    String mApiURL;

    // The base query parameter.
    QueryParameters mQueryParameters;

    // Original callback from application client.
    EKMApiCallback<T> mCallback;

    // Response wrapper.
    EKMApiCallback<T>.Response mApiCallbackResponse;

    // Keep the response data.
    JSONObject mJsonObject = null;

    // String representation of response data
    String mJsonString = null;

    /**
     * BaseEKMApi constructor.
     *
     * @param context
     * @param url               url for this API
     * @param queryParameters:  the base query parameters for this API, not null.
     * @param originalCallback: original callback for this API, not null.
     */
    public BaseEKMApi(Context context, String url, QueryParameters queryParameters, EKMApiCallback<T> originalCallback) {
        mContext = context;
        mApiURL = url;
        mQueryParameters = queryParameters;
        mCallback = originalCallback;
        // Response is an inner class and needs the callback instance, so a null callback fails
        // here with a NullPointerException. This one Response carries the error state for the
        // whole run.
        mApiCallbackResponse = mCallback.new Response();
    }

    /**
     * async-invoke this API.
     *
     * @param useCache flag for whether to use cache
     */
    public void invoke(boolean useCache) {
        if (useCache) {
            execute(true);
        } else {
            execute(false);
        }
    }

    /**
     * async-invoke this API. (by default, use cache)
     */
    public void invoke() {
        boolean useCache = true;
        invoke(useCache);
    }

    /**
     * Called on the worker thread for cached JSON and on the main thread for network JSON.
     * Returning null marks the data invalid: the network case then fails with INVALID_JSON_DATA
     * and nothing is cached, while the cache case is just skipped.
     */
    abstract T handleResponseJSONData(JSONObject json);

    /**
     * Get last response from cache if cache is enabled.
     */
    private void getCache() {
        // The cache key is the URL, "?" and the parameters' string form, e.g. URL "U" with
        // parameters "id=7" gives "U?id=7"; onPostExecute builds the same key when saving.
        StringBuilder build = new StringBuilder(mApiURL.toString()).append("?").append(mQueryParameters.toString());
        String contentUrl = build.toString();
        String jsonString = EKMCacheManager.get(mContext, contentUrl);
        if (jsonString != null) {
            try {
                JSONObject cacheJsonObject = new JSONObject(jsonString);
                T cacheReturnData = handleResponseJSONData(cacheJsonObject);
                if (cacheReturnData != null && mCallback != null) {
                    LogUtils.d(TAG, "Cache callback!");
                    // Hands the value to onProgressUpdate on the main thread, so the callback sees
                    // the cached result before the network result or the failure.
                    publishProgress(cacheReturnData);
                }
            } catch (JSONException e) {
                LogUtils.w(TAG, "Exception while parsing output", e);
            }
        }
    }

    @Override
    protected Boolean doInBackground(Boolean... useCache) {

        boolean result = true;

        // Only the first flag is read; invoke always passes exactly one.
        if (useCache[0]) {
            // Deliver cached response first
            getCache();
        }

        // reset json object
        mJsonObject = null;
        mJsonString = null;

        URL requestUrl = null;
        try {
            requestUrl = new URL(mApiURL);
        } catch (MalformedURLException e) {
            LogUtils.w(TAG, "MalformedURLException", e);
            // A bad URL fails before any network work, with code 2.
            mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.MALFORMED_URL_RESPONSE_CODE);
            mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.MALFORMED_URL_RESPONSE_MESSAGE);
            return false;
        }

        // The body is the parameters' string form in UTF-8, and its byte length, not its character
        // count, goes into Content-Length.
        byte[] postData = mQueryParameters.toString().getBytes(Charset.forName("UTF-8"));
        int postDataLength = postData.length;

        long startTime = System.currentTimeMillis();

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) requestUrl.openConnection();

            connection.setConnectTimeout(TIMEOUT_URL_CONNECTION_MILLISECONDS);
            connection.setReadTimeout(TIMEOUT_URL_READ_MILLISECONDS);

            // Specify that we want to send data, and are using HTTP POST
            connection.setDoOutput(true);
            // Redirects are not followed, so a 3xx reply fails the status check below with the
            // HTTP status as its code.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            connection.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(postData);
            wr.close();

            // Return the response code received
            int returnCode = connection.getResponseCode();
            // Real HTTP statuses share this code field with the internal codes 1 to 4, which are
            // all below any HTTP status.
            mApiCallbackResponse.setResponseCode(returnCode);

            if (returnCode != HttpURLConnection.HTTP_OK) {
                LogUtils.w(TAG, "Error HTTP response!");
                long endTime = System.currentTimeMillis();
                long spentTime = endTime - startTime;
                LogUtils.d(TAG, "Connection took " + spentTime + "ms!");
                mApiCallbackResponse.setResponseMessage(connection.getResponseMessage());
                return false;
            }

            InputStream inputStream = connection.getInputStream();

            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // Reads the body one character at a time through the buffer; an empty body leads to a
            // JSONException below.
            int ch = reader.read();
            StringBuilder builder = new StringBuilder();
            while (ch != -1) {
                builder.append((char) ch);
                ch = reader.read();
            }
            reader.close();
            mJsonString = builder.toString();
            // A body that is not a JSON object throws JSONException, which is reported as code 3.
            mJsonObject = new JSONObject(builder.toString());

            long endTime = System.currentTimeMillis();
            long spentTime = endTime - startTime;
            // Calls slower than 10 seconds are always logged; faster ones are logged only in
            // develop mode.
            if (spentTime > 10000 || UserVoice.isDevelopModeEnabled()) {
                LogUtils.d(TAG, "Connection took " + spentTime + "ms!");
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "Exception while connecting server", e);
            long endTime = System.currentTimeMillis();
            long spentTime = endTime - startTime;
            LogUtils.d(TAG, "Connection took " + spentTime + "ms!");
            // Covers the 15 s connect and 20 s read timeouts as well as other I/O failures, all
            // mapped to code 1.
            mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.HTTP_CONNECTION_ERROR_RESPONSE_CODE);
            mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.HTTP_CONNECTION_ERROR_RESPONSE_MESSAGE);
            return false;
        } catch (JSONException e) {
            LogUtils.w(TAG, "Exception while parsing output", e);
            mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.PARSE_JSON_ERROR_RESPONSE_CODE);
            mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.PARSE_JSON_ERROR_RESPONSE_MESSAGE);
            return false;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns inside the try.
                connection.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        LogUtils.v(TAG, "Data callback, success:", result);
        if (result) {
            // Pretty-prints the raw JSON for debugging only, which parses the body a second time
            // with Gson.
            if (UserVoice.isDevelopModeEnabled() && mJsonString != null) {
                Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
                JsonParser jp = new JsonParser();
                JsonElement je = jp.parse(mJsonString);
                LogUtils.v(TAG, gson.toJson(je));
            }

            if (mJsonObject != null) {
                T returnData = handleResponseJSONData(mJsonObject);

                if (returnData != null) {
                    // The callback runs before the cache is written, so an exception thrown by
                    // onSuccess skips the save.
                    mCallback.onSuccess(returnData);

                    // Save cache
                    StringBuilder build = new StringBuilder(mApiURL.toString()).append("?").append(mQueryParameters.toString());
                    String contentUrl = build.toString();
                    // Only JSON that handleResponseJSONData accepted is stored, so getCache later
                    // replays only data that once parsed into a non-null result.
                    EKMCacheManager.saveCache(mContext, contentUrl, mJsonString);
                } else {
                    mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_CODE);
                    mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_MESSAGE);

                    // Error handling callback
                    mCallback.onFail(mApiCallbackResponse);
                }
            } else {
                mApiCallbackResponse.setResponseCode(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_CODE);
                mApiCallbackResponse.setResponseMessage(EKMApiCallback.Response.INVALID_JSON_DATA_RESPONSE_MESSAGE);

                // Error handling callback
                mCallback.onFail(mApiCallbackResponse);
            }
        } else {
            LogUtils.w(TAG, "Error!", "Getting response failed!");
            // Error handling callback
            mCallback.onFail(mApiCallbackResponse);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(T... values) {
        // supposed to be a cache return.
        if (mCallback != null) {
            // Always passes isCache as true; values holds the single item sent by publishProgress.
            mCallback.onSuccess(values[0], true);
        }
        super.onProgressUpdate(values);
    }

    /**
     * Collects the whole stream in 4096-byte chunks and decodes it as UTF-8 only at the end, so
     * multibyte characters split across chunks stay intact. The stream is not closed here.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            stream.write(b, 0, n);
        }
        return stream.toString("UTF-8");
    }
}
