/*
 * Keeps the ten most recent search queries in the private "recent_queries" preferences file under
 * a single key, in the same "_,_"-joined, newest-first format without exact duplicates as the
 * keyword cache. saveRecentQuery reads the current list through getSavedRecentQueries, rebuilds it
 * with the new query and writes it back.
 */
package com.uservoice.uservoicesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class RecentQueriesHelper {
    private static final String TAG = RecentQueriesHelper.class.getSimpleName();
    private static final String PREF_FILE_RECENT_QYERIES = "recent_queries";
    private static final String PREF_KEY_RECENT_QYERIES = "queries";
    private static final String PREF_RECENT_QYERIES_SEPARATE = "_,_";
    private static final int MAX_QUERIES_COUNT = 10;

    public static ArrayList<String> getSavedRecentQueries(Context context) {
        ArrayList<String> queryList;
        // A null context gives an empty list rather than failing, which lets saveRecentQuery run
        // its rebuild before it skips the write.
        if (context == null) {
            queryList = new ArrayList<>();
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_RECENT_QYERIES, Context.MODE_PRIVATE);
            String recentQueries = sharedPreferences.getString(PREF_KEY_RECENT_QYERIES, null);
            if (recentQueries == null) {
                queryList = new ArrayList<>();
            } else {
                String arr[] = recentQueries.split(PREF_RECENT_QYERIES_SEPARATE);
                queryList = new ArrayList<>(Arrays.asList(arr));
            }
        }

        return queryList;
    }

    public static void saveRecentQuery(Context context, String query) {
        LogUtils.v(TAG, "saveRecentQuery", query);
        ArrayList<String> old = getSavedRecentQueries(context);
        // A repeated query moves to the front: with [a, b] stored, saving b gives [b, a]. Beyond
        // ten entries the oldest are dropped.
        old.add(0, query);
        ArrayList<String> newest = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (String queryItem : old) {
            if (!newest.contains(queryItem) && newest.size() < MAX_QUERIES_COUNT) {
                newest.add(queryItem);
                if (!TextUtils.isEmpty(sb.toString())) {
                    sb.append(PREF_RECENT_QYERIES_SEPARATE);
                }
                sb.append(queryItem);
            }
        }
        // Without a context nothing is saved, so the call has no lasting effect.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_RECENT_QYERIES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_KEY_RECENT_QYERIES, sb.toString());
            editor.apply();
        }
    }

}
