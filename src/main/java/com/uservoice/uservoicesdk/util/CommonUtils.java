/*
 * Static helpers used across the SDK: one reused short toast, a null-tolerant empty check,
 * case-insensitive checks and removal on string lists, splitting delimited text, a check that an
 * intent resolves to an activity, and comparison of dotted version names. The two toast methods
 * share one static Toast; every other method is stateless.
 */
package com.uservoice.uservoicesdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * Created by the first showShortToast call with that call's context and reused after that, so
     * a new message replaces the text of the visible toast instead of queuing another one; the
     * context passed to later calls is not used.
     */
    private static Toast mToast = null;

    public static void showShortToast(Context context, int strResId) {
        if (mToast == null) {
            mToast = Toast.makeText(context, strResId, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            mToast.setText(strResId);
            mToast.show();
        }
    }

    public static void showShortToast(Context context, String content) {
        if (mToast == null) {
            mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            mToast.setText(content);
            mToast.show();
        }
    }

    public static boolean isCollectionEmpty(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Stops at the first case-insensitive match; a null target never matches, but the list and its
     * items must be non-null.
     */
    public static boolean containsIgnoreCase(List<String> container, String target) {
        boolean result = false;
        for (String item : container) {
            if (item.equalsIgnoreCase(target)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static void removeIgnoreCase(List<String> list, String value) {
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // would throw ConcurrentModificationException.
        List<String> needRemoveList = new ArrayList<String>();
        for (String item : list) {
            if (item.equalsIgnoreCase(value)) {
                needRemoveList.add(item);
            }
        }
        list.removeAll(needRemoveList);
    }

    public static List<String> splitAndTrimString(String string, String separator) {
        List<String> result = new ArrayList<>();
        String[] strs;
        if (!TextUtils.isEmpty(string)) {
            // The separator is a regular expression and trailing empty pieces are dropped, so "a,
            // b ,c," split on "," gives [a, b, c]; a null or empty input gives an empty list.
            strs = string.split(separator);
            for (String str : strs) {
                result.add(str.trim());
            }
        }
        return result;
    }

    public static boolean isActivityFound(final Context context, final Intent intent) {
        PackageManager pm = context.getPackageManager();
        // A null or empty result means no installed activity can handle the intent.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        return !isCollectionEmpty(list);
    }

    /**
     * @param versionName1
     * @param versionName2
     * @return 1 -> versionName1 > versionName2, -1 -> versionName1 < versionName2; 0 -> versionName1 == versionName2
     * Example: compareVersionNames("6.3.1-rc", "6.3.1") -> 1
     */
    public static int compareVersionNames(String versionName1, String versionName2) {
        // Returned when a segment within the common length is not a plain integer, so "6.3.1-rc"
        // against "6.3.1" reaches the catch on "1-rc" and gives 1.
        int result = 1;
        int finalResult = 0;
        String[] version1Array = versionName1.split("\\.");
        int length1 = version1Array.length;
        String[] version2Array = versionName2.split("\\.");
        int length2 = version2Array.length;
        int commonLength = Math.min(length1, length2);
        try {
            for (int i = 0; i < commonLength; i++) {
                int tmp1 = Integer.valueOf(version1Array[i]);
                int tmp2 = Integer.valueOf(version2Array[i]);
                if (tmp1 < tmp2) {
                    finalResult = -1;
                    break;
                } else if (tmp1 > tmp2) {
                    finalResult = 1;
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "compareVersionNames() - failed for (", versionName1 , ", ", versionName2, ")");
            return result;
        }

        // When the common segments are equal, the name with more segments is greater, so "1.2"
        // against "1.2.0" gives -1 even though the extra segment is zero.
        if (finalResult == 0 && length1 != length2) {
            finalResult = length1 > length2 ? 1 : -1;
        }
        return finalResult;
    }
}
