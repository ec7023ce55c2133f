/*
 * Gives each image mipmap a fixed int identifier; the four values are consecutive from 2130903040.
 */
package com.teltario.userfeedback;

public final class R$mipmap {
    public static final int app_icon_beta = 2130903040;
    public static final int app_icon_release = 2130903041;
    public static final int ic_push_notification_default = 2130903042;
    public static final int ud_sdk_none_image_icon = 2130903043;
}
