/*
 * Defines how an EKM request reports back: onSuccess for results, a variant flagged for cached
 * data, and onFail carrying a Response. Response is a non-static inner class that holds a code and
 * a message. Code 0 means not set, 1 to 4 name failures detected by the request code itself, and
 * other values are HTTP statuses.
 */
package com.uservoice.uservoicesdk.ekm;

public abstract class EKMApiCallback<T> {

    /**
     * on success and callback with result
     *
     * @param result
     */
    public abstract void onSuccess(T result);

    /**
     * on success and callback with result for cache
     *
     * @param result
     * @param isCache
     */
    public void onSuccess(T result, boolean isCache) {
        // By default the cache flag is dropped, so a cached result reaches the same onSuccess as a
        // fresh one and can arrive twice in one run; override this to tell them apart.
        onSuccess(result);
    }

    /**
     * on error occurs
     *
     * @param errorCode
     */
    public abstract void onFail(EKMApiCallback<T>.Response errorCode);

    /**
     * Being non-static, it must be created through a callback instance, as in callback.new
     * Response().
     */
    public class Response {
        /**
         * Non class from JSON data specific value
         *
         */
        public final static int NA_RESPONSE_CODE = 0;
        public final static String NA_RESPONSE_MESSAGE = "";

        public final static int HTTP_CONNECTION_ERROR_RESPONSE_CODE = 1;
        public final static String HTTP_CONNECTION_ERROR_RESPONSE_MESSAGE = "HTTP connection failed!";

        public final static int MALFORMED_URL_RESPONSE_CODE = 2;
        public final static String MALFORMED_URL_RESPONSE_MESSAGE = "Malformed URL!";

        public final static int PARSE_JSON_ERROR_RESPONSE_CODE = 3;
        public final static String PARSE_JSON_ERROR_RESPONSE_MESSAGE = "Parse JSON error!";

        /**
         * class from JSON data specific value
         *
         */
        public final static int INVALID_JSON_DATA_RESPONSE_CODE = 4;
        public final static String INVALID_JSON_DATA_RESPONSE_MESSAGE = "Invalid JSON data!";

        private int mResponseCode;
        private String mResponseMessage;

        public Response() {
            // Starts as code 0 with an empty message until the request sets one.
            this.mResponseCode = NA_RESPONSE_CODE;
            this.mResponseMessage = NA_RESPONSE_MESSAGE;
        }

        public Response(int responseCode, String responseMessage) {
            this.mResponseCode = responseCode;
            this.mResponseMessage = responseMessage;
        }

        public void setResponseCode(int responseCode) {
            this.mResponseCode = responseCode;
        }

        public int getResponseCode() {
            return this.mResponseCode;
        }

        public void setResponseMessage(String responseMessage) {
            this.mResponseMessage = responseMessage;
        }

        public String getResponseMessage() {
            return this.mResponseMessage;
        }
    }
}
