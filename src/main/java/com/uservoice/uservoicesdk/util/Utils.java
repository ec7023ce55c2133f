package com.uservoice.uservoicesdk.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Surface;
import android.widget.TextView;

import com.uservoice.uservoicesdk.SystemProperties;

import java.util.Locale;

public class Utils {

    /**
     * A colour whose channels are all light: white text or icons on it could not be read.
     */
    public static boolean isSimilarToWhite(int color) {
        return Color.red(color) > 0xe0 && Color.green(color) > 0xe0 && Color.blue(color) > 0xe0;
    }

    public static void setupWindowTranslucentStatus(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * China builds (CN sku) call Wi-Fi WLAN.
     */
    public static boolean isCNSku() {
        return SystemProperties.get("ro.build.asus.sku").toUpperCase(Locale.US).startsWith("CN");
    }

    public static String getQuantityString(TextView view, int id, int count) {
        return view.getContext().getResources().getQuantityString(id, count, count);
    }

    /**
     * The file path of a picked content or file Uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The BCP-47 tag of the language the app shows.
     */
    public static String getCurrentLanguageTag(Context context) {
        return context.getResources().getConfiguration().locale.toLanguageTag();
    }

    /**
     * The knowledge base's language code of a locale: "xx-yy".
     */
    public static String getLanguageTag(Locale locale) {
        return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.US);
    }

    public static void launchPermissionSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /**
     * The screen orientation as an ActivityInfo.SCREEN_ORIENTATION_* value, from the rotation and the configuration.
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean turned = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (portrait) {
            return turned ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return turned ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
