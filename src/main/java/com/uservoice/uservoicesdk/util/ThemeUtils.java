/*
 * Themes an activity from the system setting and then styles its system bars to match.
 */
package com.uservoice.uservoicesdk.util;

import android.app.Activity;

import com.teltario.commonres.AsusResUtils;
import com.uservoice.uservoicesdk.R;

public class ThemeUtils {
    final static String TAG="ThemeUtils";

    public static void applyTheme(final Activity activity) {
        final int resThemeStyle = AsusResUtils.getAsusResThemeStyle(activity);
        activity.setTheme(resThemeStyle);
        // Passing true lets the custom style override attributes already set by the base theme, so
        // this must come after setTheme.
        activity.getTheme().applyStyle(R.style.AppCustTheme, true);

        AsusResUtils.setStatusBar(activity);
        AsusResUtils.setNavigationBar(activity);
    }
}
