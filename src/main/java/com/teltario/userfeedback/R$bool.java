/*
 * Holds integer resource IDs for two boolean resources, both with ga-prefixed names.
 */
package com.teltario.userfeedback;

public final class R$bool {
    public static final int ga_autoActivityTracking = 0x7f0f0000;
    public static final int ga_reportUncaughtExceptions = 0x7f0f0001;
}
