/*
 * Holds string constants for reading a server reply: the field names code and text, and result
 * codes grouped by operation into register, update and track. The same values repeat across
 * groups, for example "0000" for success in all three, so a code is read against the operation
 * that produced it.
 */
package com.teltario.push.backend;

public class AsusMessageServerResponse {
    public static final String CODE = "code";
    public static final String TEXT = "text";

    public interface Register {
        public static final String SUCCESSFUL = "0000";

        /**
         * The only negative code; the others are four-digit strings compared as text, not numbers.
         */
        public static final String APP_ID_OR_KEY_ERROR = "-1";

        public static final String UNKNOWN_ERROR = "0001";

        public static final String DEVICE_ID_IS_NULL = "0003";

        public static final String FIELDS_ERROR = "0007";
    }

    public interface Update {
        /**
         * {@link #SUCCESSFUL} means operation is successful
         */
        public static final String SUCCESSFUL = "0000";

        public static final String APP_ID_OR_KEY_ERROR = "-1";

        public static final String UNKNOWN_ERROR = "0001";

        /**
         * Update and Track define DEVICE_ID_NOT_FOUND, while Register does not.
         */
        public static final String DEVICE_ID_NOT_FOUND = "0002";

        public static final String DEVICE_ID_IS_NULL = "0003";

        /**
         * FIELDS_ERROR appears for Register and Update but not for Track.
         */
        public static final String FIELDS_ERROR = "0007";
    }


    public interface Track {
        /**
         * {@link #SUCCESSFUL} means operation is successful
         */
        public static final String SUCCESSFUL = "0000";

        public static final String APP_ID_OR_KEY_ERROR = "-1";

        public static final String UNKNOWN_ERROR = "0001";

        public static final String DEVICE_ID_NOT_FOUND = "0002";

        public static final String DEVICE_ID_IS_NULL = "0003";

    }

}
