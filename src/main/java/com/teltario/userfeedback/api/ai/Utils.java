/*
 * Logs a readable dump of an api.ai response: its id, the status code and error type, the resolved
 * query and action, the fulfillment's fields, the intent id and name, and each parameter as key:
 * value.
 */
package com.teltario.userfeedback.api.ai;

import ai.api.model.AIResponse;
import ai.api.model.Fulfillment;
import ai.api.model.Metadata;
import ai.api.model.Result;
import ai.api.model.Status;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * The response, its status and its result must be non-null, since they are used without
     * checks. A missing fulfillment, metadata or parameter map is just skipped.
     */
    public static void dump(AIResponse response) {
        LogUtils.v(TAG, "Dump AIResponse", response.getId());

        final Status status = response.getStatus();
        LogUtils.v(TAG, "Status code:", status.getCode());
        LogUtils.v(TAG, "Status type:", status.getErrorType());

        final Result result = response.getResult();
        LogUtils.v(TAG, "Resolved query:", result.getResolvedQuery());

        LogUtils.v(TAG, "Action:", result.getAction());

        final Fulfillment fulfillment = result.getFulfillment();
        if (fulfillment != null) {
            LogUtils.v(TAG, "Speech:", fulfillment.getSpeech());
            LogUtils.v(TAG, "Messages:", fulfillment.getMessages());
            LogUtils.v(TAG, "Source:", fulfillment.getSource());
            LogUtils.v(TAG, "Data:", fulfillment.getData());
            LogUtils.v(TAG, "DisplayText:", fulfillment.getDisplayText());
        }

        final Metadata metadata = result.getMetadata();
        if (metadata != null) {
            LogUtils.v(TAG, "Intent id:", metadata.getIntentId());
            LogUtils.v(TAG, "Intent name:", metadata.getIntentName());
        }

        final HashMap<String, JsonElement> params = result.getParameters();
        if (params != null && !params.isEmpty()) {
            LogUtils.v(TAG, "Parameters:");
            for (final Map.Entry<String, JsonElement> entry : params.entrySet()) {
                // Each parameter value must be non-null, because toString is called on it.
                // toString gives JSON text, so a key settings with the string value wifi logs as
                // settings: "wifi" with the quotes.
                LogUtils.v(TAG, String.format("%s: %s", entry.getKey(), entry.getValue().toString()));
            }
        }
    }
}
