/*
 * Fixed int identifiers for count-dependent plural strings.
 */
package com.teltario.userfeedback;

public final class R$plurals {
    /**
     * Values do not follow field order, and uf_sdk_topics holds the lowest, so never derive one
     * identifier from another.
     */
    public static final int uf_sdk_number_of_subscribers_format = 2131492865;
    public static final int uf_sdk_topics = 2131492864;
    public static final int uv_comments = 2131492866;
    public static final int uv_number_of_subscribers_format = 2131492869;
    public static final int uv_people = 2131492868;
    public static final int uv_subscribers = 2131492867;
}
