/*
 * Maps animation names to integer resource IDs, pairing enter and exit IDs for activity open,
 * close and scale transitions.
 */
package com.teltario.userfeedback;

public final class R$anim {
    public static final int activity_close_enter = 0x7f050000;
    public static final int activity_close_exit = 0x7f050001;
    public static final int activity_open_enter = 0x7f050002;
    public static final int activity_open_exit = 0x7f050003;
    public static final int scalexy_enter = 0x7f050004;
    public static final int scalexy_exit = 0x7f050005;
}
