/*
 * Tracks which menu items changed since they were last acknowledged by comparing version integers
 * from resources with values stored in the "asus.preference.userfeedback" shared preferences. Each
 * menu type constant is an index into both resource tables, so the table order must follow the
 * constants. shouldShowBadge is true while the stored version differs from the resource version.
 * putVersionById and putMenuVersion store the current version, after which shouldShowBadge returns
 * false until the resource value changes.
 */
package com.teltario.userfeedback.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltario.userfeedback.R;

public class MenuHelper {

    /** Enum of menu type */
    public static final int MENU_TYPE_SETTINGS       = 0x00;
    public static final int MENU_TYPE_FEEDBACK       = 0x01;
    public static final int MENU_TYPE_ENCOURAGE      = 0x02;
    public static final int MENU_TYPE_HELP_US        = 0x03;
    public static final int MENU_TYPE_INSTANT_UPDATE = 0x04;
    public static final int MENU_TYPE_CONTACTS       = 0x05;
    public static final int MENU_TYPE_ABOUT          = 0x06;
    /**
     * Upper bound for valid ids 0 through 6; it must equal the length of both tables below or a
     * lookup would go past the end.
     */
    private static final int MENU_TYPE_COUNT         = 0x07;

    /* Version Resource ID table */
    private static final int[] VERSION_RES_ID_TABLE = {
        R.integer.settings_version,
        R.integer.feedback_version,
        R.integer.encourage_version,
        R.integer.help_us_version,
        R.integer.instant_update_version,
        R.integer.contacts_version,
        R.integer.about_version };

    /* Title Resource ID table */
    private static final int[] TITLE_RES_ID_TABLE = {
        R.string.general_settings_title,
        R.string.menu_item_send_feedback,
        R.string.title_menu_encourage,
        R.string.help_us_title_in_menu,
        R.string.check_for_update_menu_title,
        R.string.contacts_menu_title,
        R.string.app_about_menu_title };

    /* Get the version of menu item by id */
    private static int getMenuItemVersionById(Context context, int id) {
        // An id outside 0..6 yields -1 instead of indexing past VERSION_RES_ID_TABLE.
        int version = -1;
        if (id >= MENU_TYPE_SETTINGS && id < MENU_TYPE_COUNT) {
            version = context.getResources().getInteger(VERSION_RES_ID_TABLE[id]);
        }
        return version;
    }

    /* Get the title of menu item by id */
    public static String getMenuItemTitleById(Context context, int id) {
        // An id outside 0..6 returns null rather than a title.
        String title= null;
        if (id >= MENU_TYPE_SETTINGS && id < MENU_TYPE_COUNT) {
            title = context.getResources().getString(TITLE_RES_ID_TABLE[id]);
        }
        return title;
    }

    /**
     * Type 2, for example, uses the key "menu_item_version_of_type_2". With nothing stored the
     * cached value reads as 0, so the badge shows unless the resource version is 0. An invalid id
     * compares -1 against that 0 and also shows the badge.
     */
    public static boolean shouldShowBadge(Context context, int itemID) {
        String key= "menu_item_version_of_type_"+itemID;

        return !checkVersionByKey(context,getMenuItemVersionById(context, itemID),key);
    }

    /**
     * Same check for the menu as a whole, comparing R.integer.version_name against the value under
     * "menu_version".
     */
    public static boolean shouldShowBadge(Context context) {

        return !checkVersionByKey(context,
                context.getResources().getInteger(R.integer.version_name), "menu_version");
    }

    private static boolean checkVersionByKey(Context context, int version, String key) {
        boolean result = false;
        SharedPreferences prefer = context
                .getSharedPreferences("asus.preference.userfeedback",
                        Context.MODE_PRIVATE);
        // A missing key reads as 0.
        int cacheVersion = prefer.getInt(key, 0);
        result =  (cacheVersion == version);
        return result;
    }

    public static void putVersionById(Context context, int id) {
        String key= "menu_item_version_of_type_"+id;
        SharedPreferences prefer = context
                .getSharedPreferences("asus.preference.userfeedback",
                        Context.MODE_PRIVATE);
        int version = getMenuItemVersionById(context, id);
        // For an invalid id this stores -1, the same value shouldShowBadge compares against, so
        // that badge clears as well. commit() writes synchronously.
        prefer.edit().putInt(key, version).commit();
    }

    public static void putMenuVersion(Context context) {
        SharedPreferences prefer = context
                .getSharedPreferences("asus.preference.userfeedback",
                        Context.MODE_PRIVATE);
        int version = context.getResources().getInteger(R.integer.version_name);
        prefer.edit().putInt("menu_version", version).commit();
    }
}
