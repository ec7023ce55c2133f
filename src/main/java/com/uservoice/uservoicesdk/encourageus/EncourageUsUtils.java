/*
 * Opens an app's store page through the market: scheme and, if no app handles that, through the
 * store's web address. It can first log an analytics event.
 */
package com.uservoice.uservoicesdk.encourageus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.gtm.SimpleGA;

/**
 * "Rate us": opens the app's page in the store, in the browser when no store app takes it.
 */
public class EncourageUsUtils {

    public static void encourageus(Activity activity, String packageName, boolean useGA, boolean newStyle) {
        // The event is logged only when the caller asks and GAManager allows it; newStyle picks
        // its label.
        if (useGA && GAManager.isGAEnable()) {
            String label = newStyle ? "label_style_new" : "label_style_original";
            Log.d("EncourageUsUtils", "send ga {rate_us_dialog, action_rate_now, " + label + "}");
            SimpleGA.sendEvent(activity, "UA-00000000-0", "rate_us_dialog", "action_rate_now", label);
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
