/*
 * Fixed int identifiers for three raw resource files, numbered consecutively.
 */
package com.teltario.userfeedback;

public final class R$raw {
    public static final int gtm_analytics = 2131165184;
    public static final int gtm_default = 2131165185;
    public static final int ud_sdk_container_binary = 2131165186;
}
