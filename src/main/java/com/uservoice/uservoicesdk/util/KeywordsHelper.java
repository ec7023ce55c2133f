/*
 * Caches search keywords for each catalog and language in the private "keywords" preferences file,
 * as one string per catalog-language key with entries joined by "_,_", newest first, without exact
 * duplicates and capped at 50. syncKeywordsFromServer fetches keywords through ArticleService and
 * passes them one at a time to saveKeywords. The getSavedKeywords overloads read the list back,
 * and one of them filters it by a substring.
 */
package com.uservoice.uservoicesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;

import java.util.ArrayList;
import java.util.Arrays;

public class KeywordsHelper {
    static final String TAG = KeywordsHelper.class.getSimpleName();
    private static final String PREF_FILE_KEYWORDS = "keywords";
    private static final String PREF_KEY_CATALOG_KEYWORDS_PREFIX = "keywords";
    private static final String PREF_KEYWORDS_SEPARATE = "_,_";
    private static final int MAX_KEYWORDS_COUNT = 50;

    /**
     * Gets the server's keywords in their original order, only after they have been cached and
     * only when the list is non-empty.
     */
    public interface KeywordsUpdateCallback {
        void onCallback(String[] sortedKeywords);
    }

    public static void syncKeywordsFromServer(Context context, final String catalog, final String language) {
        syncKeywordsFromServer(context, catalog, language, null);
    }

    public static void syncKeywordsFromServer(final Context context, final String catalog, final String language, final KeywordsUpdateCallback callback) {
        ArticleService articleService = new ArticleService(context);
        articleService.getKeywords(catalog, language, null, null, new EKMApiCallback<String[]>() {

            @Override
            public void onSuccess(String[] keywords) {
                LogUtils.d(TAG, "Get keywords", Arrays.toString(keywords));
                if (keywords.length != 0) {
                    // to keep order in local cache, reverse the keywords
                    for (int i = keywords.length - 1; i >= 0; i--) {
                        // Each saveKeywords call puts its keyword at the front, so saving c, b and
                        // then a for server keywords [a, b, c] stores "a_,_b_,_c". Each call reads
                        // the preferences again; apply updates the in-memory copy at once, so the
                        // next read sees the previous write.
                        saveKeywords(context, catalog, language, keywords[i]);
                    }

                    if (callback != null) {
                        callback.onCallback(keywords);
                    }
                }
            }

            // Failures are ignored, so the cache keeps its previous content and the callback is
            // not called.
            @Override
            public void onFail(Response response) {
            }
        });

    }

    public static ArrayList<String> getSavedKeywords(Context context, String catalog, String language) {
        String key = getCatalogKeywordsPrefKey(catalog, language);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_KEYWORDS, Context.MODE_PRIVATE);
        String catalogKeywords = sharedPreferences.getString(key, null);
        ArrayList<String> keywordList;
        if (catalogKeywords == null) {
            keywordList = new ArrayList<>();
        } else {
            // split treats the separator as a regex, and it has no special characters here; a
            // stored empty string reads back as one empty entry, and a keyword that contains the
            // separator reads back as several entries.
            String[] arr = catalogKeywords.split(PREF_KEYWORDS_SEPARATE);
            keywordList = new ArrayList<>(Arrays.asList(arr));
        }
        return keywordList;
    }

    public static ArrayList<String> getSavedKeywords(Context context, String catalog, String language, String query) {
        ArrayList<String> keywordList;
        if (TextUtils.isEmpty(query)) {
            keywordList = getSavedKeywords(context, catalog, language);
        } else {
            // Matching is case-insensitive substring containment, so query "Wi" keeps "Wifi setup"
            // and "Bluetooth wifi"; empty entries are skipped here but not in the unfiltered
            // overload.
            query = query.toLowerCase();
            String key = getCatalogKeywordsPrefKey(catalog, language);
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_KEYWORDS, Context.MODE_PRIVATE);
            String catalogKeywords = sharedPreferences.getString(key, null);
            if (catalogKeywords == null) {
                keywordList = new ArrayList<>();
            } else {
                String[] allKeywords = catalogKeywords.split(PREF_KEYWORDS_SEPARATE);
                keywordList = new ArrayList<>();
                for (int i = 0; i < allKeywords.length; i++) {
                    if (!TextUtils.isEmpty(allKeywords[i]) && allKeywords[i].toLowerCase().contains(query)) {
                        keywordList.add(allKeywords[i]);
                    }
                }
            }
        }
        return keywordList;
    }

    public static void saveKeywords(Context context, String catalog, String language, String keywords) {
        ArrayList<String> old = getSavedKeywords(context, catalog, language);
        // The new keyword goes first, and the loop keeps only the first occurrence of each
        // exact-case value and adds nothing past 50. With [x, y] stored, saving y gives [y, x],
        // and the oldest entries fall off.
        old.add(0, keywords);
        ArrayList<String> newest = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (String keyword : old) {
            if (!newest.contains(keyword) && newest.size() < MAX_KEYWORDS_COUNT) {
                newest.add(keyword);
                if (!TextUtils.isEmpty(sb.toString())) {
                    sb.append(PREF_KEYWORDS_SEPARATE);
                }
                sb.append(keyword);
            }
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_KEYWORDS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String key = getCatalogKeywordsPrefKey(catalog, language);
        editor.putString(key, sb.toString());
        editor.apply();
    }

    /**
     * An empty catalog becomes "global" and an empty language becomes "nolanguage", and both are
     * lowercased, so a null catalog with language "EN" maps to "keywords_global_en" and keys
     * ignore case.
     */
    private static String getCatalogKeywordsPrefKey(String catalog, String language) {
        StringBuilder sb = new StringBuilder();
        sb.append(PREF_KEY_CATALOG_KEYWORDS_PREFIX);
        if (TextUtils.isEmpty(catalog)) {
            catalog = "global";
        }
        sb.append("_").append(catalog.toLowerCase());
        if (TextUtils.isEmpty(language)) {
            language = "nolanguage";
        }
        sb.append("_").append(language.toLowerCase());
        return sb.toString();
    }
}
