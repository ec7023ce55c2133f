/*
 * Holds integer resource IDs for the locale code and locale name arrays.
 */
package com.teltario.userfeedback;

public final class R$array {
    public static final int special_locale_codes = 0x7f100000;
    public static final int special_locale_names = 0x7f100001;
}
