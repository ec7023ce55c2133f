/*
 * Pulls the first custom payload out of an api.ai fulfillment and reads named sections of it as
 * JSON. The constructor keeps that payload. Each getter then reads one top-level key such as Hint,
 * Faqs or Settings, or a key inside Messages or Fallback. With no payload, or a payload that is
 * not a JSON object, most getters return an empty JsonObject or JsonArray instead of throwing;
 * getMessage returns null.
 */
package com.teltario.userfeedback.api.ai;

import ai.api.model.Fulfillment;
import ai.api.model.ResponseMessage;

import com.teltario.userfeedback.ai.BaseRichMessages;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.Random;

public class RichMessages extends BaseRichMessages {
    private static final String TAG = RichMessages.class.getSimpleName();

    /**
     * Null when the fulfillment had no payload message; every getter checks this first.
     */
    private JsonElement mPayload;

    /**
     * Any exception while walking the messages, including a null fulfillment or a null message
     * list, is logged and leaves mPayload null.
     */
    public RichMessages(Fulfillment fulfillment) {
        try {
            for (ResponseMessage message : fulfillment.getMessages()) {
                JsonElement payload = message instanceof ResponseMessage.ResponsePayload
                        ? ((ResponseMessage.ResponsePayload) message).getPayload() : null;
                // Only the first non-null payload is kept; later payload messages are ignored.
                if (payload != null) {
                    LogUtils.d(TAG, "Got payload!");
                    mPayload = payload;
                    break;
                }
            }
        } catch (IllegalStateException e) {
            LogUtils.w(TAG, e);
        } catch (Exception e) {
            LogUtils.w(TAG, e);
        }
    }

    public JsonElement getHints() {
        if (mPayload == null) {
            /* No payload */
            return new JsonArray();
        } else {
            try {
                // Returns null, not an empty array, when the payload object lacks Hint. A payload
                // that is not an object makes getAsJsonObject throw IllegalStateException, which
                // is caught below.
                return mPayload.getAsJsonObject().get("Hint");
            } catch (IllegalStateException e) {
                LogUtils.w(TAG, e);
            }
        }
        return new JsonArray();
    }

    public JsonElement getAiInfo() {
        if (mPayload == null) {
            /* No payload */
            return new JsonObject();
        } else {
            try {
                return mPayload.getAsJsonObject().get("AiInfo");
            } catch (IllegalStateException e) {
                LogUtils.w(TAG, e);
            }
        }
        return new JsonObject();
    }

    @Override
    public JsonElement getServicePointInfo() {
        if (mPayload == null) {
            /* No payload */
            return new JsonObject();
        } else {
            try {
                return mPayload.getAsJsonObject().get("ServicePoint");
            } catch (IllegalStateException e) {
                LogUtils.w(TAG, e);
            }
        }
        return new JsonObject();
    }

    @Override
    public JsonElement getFaqs() {
        if (mPayload == null) {
            /* No payload */
            return new JsonObject();
        } else {
            try {
                return mPayload.getAsJsonObject().get("Faqs");
            } catch (IllegalStateException e) {
                LogUtils.w(TAG, e);
            }
        }
        return new JsonObject();
    }

    @Override
    public JsonElement getApps() {
        if (mPayload == null) {
            /* No payload */
            return new JsonObject();
        } else {
            try {
                return mPayload.getAsJsonObject().get("App");
            } catch (IllegalStateException e) {
                LogUtils.w(TAG, e);
            }
        }
        return new JsonObject();
    }

    @Override
    public JsonElement getMessageSuccess() {
        // Success and Fail are both read through getMessage, so either can return null.
        return getMessage("Success");
    }

    @Override
    public JsonElement getMessageFail() {
        return getMessage("Fail");
    }

    @Override
    public JsonElement getMessage(String messageType) {
        JsonElement result = null;
        if (mPayload == null) {
            /* No payload */
            result = null;
        } else {
            try {
                JsonElement messages = mPayload.getAsJsonObject().get("Messages");
                // Messages must be an object. The entry for messageType may be an array, from
                // which one element is picked at random, or a primitive, which is returned as is.
                // Any other shape, an empty array or a missing key gives null. Example: for an
                // array of three, nextInt(3) picks index 0, 1 or 2.
                if (messages != null && messages.isJsonObject()) {
                    JsonElement message = messages.getAsJsonObject().get(messageType);
                    if (message != null && message.isJsonArray()) {
                        int size = message.getAsJsonArray().size();
                        if (size > 0) {
                            Random random = new Random();
                            result = message.getAsJsonArray().get(random.nextInt(size));
                        }
                    } else if (message != null && message.isJsonPrimitive()) {
                        result = message;
                    }
                }
            } catch (IllegalStateException e) {
                LogUtils.w(TAG, e);
            }
        }
        return result;
    }

    @Override
    public JsonElement getSettings() {
        if (mPayload == null) {
            /* No payload */
            return new JsonObject();
        } else {
            try {
                return mPayload.getAsJsonObject().get("Settings");
            } catch (IllegalStateException e) {
                LogUtils.w(TAG, e);
            }
        }
        return new JsonObject();
    }

    @Override
    public boolean isFallbackActionSearch() {
        boolean result = false;
        try {
            // When Action is missing, getFallback returns an empty JsonObject. Its getAsString
            // throws UnsupportedOperationException, so the result stays false. A primitive
            // compares its text with search, ignoring case.
            result = "search".equalsIgnoreCase(getFallbackAction().getAsString());
        } catch (UnsupportedOperationException e) {
            //Ignored
        }

        return result;
    }

    public JsonElement getFallbackAction() {
        return getFallback("Action");
    }

    @Override
    public JsonElement getFallbackTitle() {
        return getFallback("Title");
    }

    @Override
    public JsonElement getFallbackDescription() {
        return getFallback("Description");
    }

    /**
     * Returns an empty JsonObject when there is no payload, when Fallback is missing or not an
     * object, or when it lacks the requested key. In each of these cases callers get a non-null
     * element.
     */
    public JsonElement getFallback(String fallback) {
        if (mPayload == null) {
            /* No payload */
            return new JsonObject();
        } else {
            try {
                JsonElement fb = mPayload.getAsJsonObject().get("Fallback");
                if (fb != null && fb.isJsonObject() && fb.getAsJsonObject().has(fallback)) {
                    return fb.getAsJsonObject().get(fallback);
                }
            } catch (IllegalStateException e) {
                LogUtils.w(TAG, e);
            }
        }
        return new JsonObject();
    }
}
