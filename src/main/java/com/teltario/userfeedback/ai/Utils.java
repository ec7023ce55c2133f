/*
 * Stores two one-way flags in the ai_prefs preferences. Each reads true until its disable method
 * writes false, and nothing here sets it back to true.
 */
package com.teltario.userfeedback.ai;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {
    public static boolean showInitHint(Context context) {
        SharedPreferences settings = context.getSharedPreferences("ai_prefs", Context.MODE_PRIVATE);
        return settings.getBoolean("show_init_hint", true);
    }

    public static void disableInitHint(Context context) {
        SharedPreferences settings = context.getSharedPreferences("ai_prefs", Context.MODE_PRIVATE);
        settings.edit().putBoolean("show_init_hint", false).apply();
    }

    /**
     * Works like showInitHint, but on its own show_init_response key, so the two flags are turned
     * off independently.
     */
    public static boolean showInitResponse(Context context) {
        SharedPreferences settings = context.getSharedPreferences("ai_prefs", Context.MODE_PRIVATE);
        return settings.getBoolean("show_init_response", true);
    }

    public static void disableInitResponse(Context context) {
        SharedPreferences settings = context.getSharedPreferences("ai_prefs", Context.MODE_PRIVATE);
        settings.edit().putBoolean("show_init_response", false).apply();
    }
}
