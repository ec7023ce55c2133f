/*
 * Named wrappers for the SDK's analytics events. Each is sent through SimpleGA with one tracker id
 * and a fixed category and action.
 */
package com.uservoice.uservoicesdk.ga;

import android.app.Activity;
import android.content.Context;

import com.uservoice.uservoicesdk.gtm.SimpleGA;

/**
 * The SDK's Google Analytics events, sent through SimpleGA.
 */
public class GAManager {
    private static final String TRACKER_ID = "UA-00000000-0";

    public static boolean isGAEnable() {
        // Always true, so callers that check it always send.
        return true;
    }

    public static void sendSupportFAQGA(Context context) {
        // The label is the host app's package name, which keeps events from different hosts apart.
        SimpleGA.sendEvent(context, TRACKER_ID, "support_faq", "action_rated", context.getPackageName());
    }

    public static class SEARCH {
        public static void click(Context context, String label) {
            SimpleGA.sendEvent(context, TRACKER_ID, "search", "action_click_search", label);
        }

        public static void search(Context context, String label, String query) {
            // The query becomes part of the action: query "wifi" gives action_search_wifi.
            SimpleGA.sendEvent(context, TRACKER_ID, "search", "action_search_" + query, label);
        }
    }

    /**
     * Events for the banner that promotes the support app, labelled with the host's package name.
     */
    public static class ASUSSupportPromotion {
        public static void show(Activity activity) {
            SimpleGA.sendEvent(activity, TRACKER_ID, "asus_support_promotion", "action_show_banner", activity.getPackageName());
        }

        public static void click(Context context) {
            SimpleGA.sendEvent(context, TRACKER_ID, "asus_support_promotion", "action_click_banner", context.getPackageName());
        }
    }
}
