/*
 * Applies system bar styling to an activity and picks a theme style resource from a system
 * setting. The light-or-dark choice comes from the theme helper's night-mode check and drives both
 * the status bar icon flag and the navigation bar flag. The navigation bar color falls back to a
 * theme attribute read from the activity's own manifest theme.
 */
package com.teltario.commonres;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

public class AsusResUtils {

    @TargetApi(Build.VERSION_CODES.P)
    public static void setStatusBar(Activity activity) {
        setStatusBar(activity, AsusResTheme.isLightTheme(activity));
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setStatusBar(Activity activity, boolean lightMode) {
        try {
            View decor = activity.getWindow().getDecorView();
            int decorVisibility = decor.getSystemUiVisibility();
            // target is the masked value expected when nothing needs to change: the flag bit for
            // light mode, 0 for dark.
            int target = lightMode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
            // Skip the update if the flag is already in the wanted state.
            if ((decorVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == target) {
                return;
            }
            if (lightMode) {
                decorVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                decorVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(decorVisibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static void setNavigationBar(Activity activity, int color) {
        boolean lightTheme = AsusResTheme.isLightTheme(activity);
        int bgColor = 0;
        try {
            PackageManager pm = activity.getPackageManager();
            // info.theme is the activity's declared theme resource, which is where the navigation
            // bar background attribute is looked up.
            ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), 0);
            bgColor = AsusResTheme.getAttributeColorRes(activity, info.theme,
                    R.attr.asusresNavigationBarBgColor);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Drawing system bar backgrounds and clearing translucent navigation are needed for
        // setNavigationBarColor to take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decor = activity.getWindow().getDecorView();
        int decorVisibility = decor.getSystemUiVisibility();
        if (lightTheme) {
            decorVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            decorVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        // A color of 0 means "use the theme default"; if the theme attribute is also missing, the
        // color stays 0 and the current navigation bar color is left untouched.
        if (color == 0) {
            color = bgColor;
        }
        decor.setSystemUiVisibility(decorVisibility);
        if (color != 0) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static void setNavigationBar(Activity activity) {
        setNavigationBar(activity,0);
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static int getAsusResThemeStyle(Context context) {
        // Setting values 1, 2 and 99 select a style directly; any other value, including the
        // default 0 when the setting is absent, falls through to the device feature check.
        int type = Settings.System.getInt(context.getContentResolver(),
                "system_theme_type", 0);
        switch (type) {
            case 1:
                return R.style.AsusResTheme;
            case 2:
                return R.style.AsusResRogTheme;
            case 99:
                return R.style.AsusResTestingTheme;
            default:
                return isRogDevice(context) ?
                        R.style.AsusResRogTheme : R.style.AsusResTheme;
        }
    }

    private static boolean isRogDevice(Context context) {
        return context.getPackageManager().hasSystemFeature("asus.software.zenui.rog");
    }
}
