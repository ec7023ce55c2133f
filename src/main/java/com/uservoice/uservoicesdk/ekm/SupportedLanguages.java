/*
 * Keeps one process-wide list of supported language codes, read from a comma-separated string in
 * shared preferences (or a built-in default) and refreshed from the server through ArticleService.
 * The first getInstance call creates the singleton, starts the server fetch and then loads
 * whatever string is stored at that point. A successful fetch stores the new string, replaces the
 * shared array and passes it to the one registered callback. The array and the callback are
 * static, so every caller sees the same values, and readers get a copy of the array.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;

/**
 * In the EKM usage, users may not want to see every languages. This could make the UI more adjust.
 * Here we provide some method to manage those supported languages configured in the server's account.
 */
public class SupportedLanguages {

    private static final String TAG = "SupportedLanguages";

    private static final String PREF_FILE_SUPPORTED_LANGUAGES = "supported_languages";
    private static final String PREF_KEY_SUPPORTED_LANGUAGES = "languages";

    private static SupportedLanguages mInstance = null;
    /**
     * Starts empty, so the count is 0 until a list is loaded. It is only ever replaced as a whole,
     * never changed in place, which is why the getters can hand out clones.
     */
    static String[] mSupportedLanguages = new String[0];

    public interface LanguagesUpdateCallback {
        void onCallback(String[] language);
    }

    /**
     * Only one callback is held. Passing a new one to getInstance replaces it, and passing null
     * keeps the previous one.
     */
    static LanguagesUpdateCallback mCallback;

    private SupportedLanguages() {
    }

    public static SupportedLanguages getInstance(final Context context) {
        return getInstance(context, null);
    }

    public static synchronized SupportedLanguages getInstance(final Context context, LanguagesUpdateCallback callback) {
        if (mInstance == null) {
            mInstance = new SupportedLanguages();
            // The preference read below does not wait for this fetch. A later successful fetch
            // overwrites mSupportedLanguages with the server value.
            syncServerData(context);
            SharedPreferences sp = context.getSharedPreferences(PREF_FILE_SUPPORTED_LANGUAGES, Context.MODE_PRIVATE);
            // "en-us,fr-fr,ja-jp,ro-ro,ru-ru,zh-cn,zh-tw" is the default list of supported languages.
            String supportedList = sp.getString(PREF_KEY_SUPPORTED_LANGUAGES, "en-us,fr-fr,ja-jp,ro-ro,ru-ru,zh-cn,zh-tw");
            // An empty stored string leaves the empty array, so the count stays 0. For example,
            // "en-us,fr-fr" becomes ["en-us", "fr-fr"]. split does not trim, so spaces after
            // commas stay part of the codes.
            if (!TextUtils.isEmpty(supportedList)) {
                mSupportedLanguages = supportedList.split(",");
            }
        }
        if (callback != null) {
            mCallback = callback;
        }
        return mInstance;
    }

    public int getSupportedLanguagesCount() {
        return mSupportedLanguages.length;
    }

    public String[] getSupportedLanguages() {
        // Returns a copy so callers cannot alter the shared array.
        return mSupportedLanguages.clone();
    }

    /**
     * Copies the input, so the caller's later edits do not leak in. A null argument throws.
     */
    void setSupportedLanguages(String[] languages) {
        mSupportedLanguages = languages.clone();
    }

    /**
     * Sync Server data, If never did.
     */
    public static void synServerDataIfNeverDid(Context context) {
        // The default used in getInstance is never written here, so an absent or empty key counts
        // as never synced. This method does not create the singleton.
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE_SUPPORTED_LANGUAGES, Context.MODE_PRIVATE);
        String langList = sp.getString(PREF_KEY_SUPPORTED_LANGUAGES, null);
        if (TextUtils.isEmpty(langList)) {
            syncServerData(context);
        }
    }

    private static void syncServerData(final Context context) {
        ArticleService articleService = new ArticleService(context);
        articleService.getSupportedLanguages(new EKMApiCallback<String>() {

            @Override
            public void onSuccess(String languageList) {
                LogUtils.d(TAG, "Success loading supported languages." + languageList);
                // An empty response keeps both the stored value and the array. The callback below
                // still runs with the current array.
                if (!TextUtils.isEmpty(languageList)) {
                    SharedPreferences sp = context.getSharedPreferences(PREF_FILE_SUPPORTED_LANGUAGES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(PREF_KEY_SUPPORTED_LANGUAGES, languageList);
                    // apply writes to disk asynchronously, but the in-memory array is updated at
                    // once.
                    editor.apply();
                    mSupportedLanguages = languageList.split(",");
                }
                if(mCallback!=null){
                    mCallback.onCallback(mSupportedLanguages);
                }
            }

            @Override
            public void onFail(Response response) {
                // A failure only logs. The array keeps its old value and the callback is not
                // called.
                LogUtils.w(TAG, "Failed to load the supported languages!", response.getResponseMessage());
            }
        });
    }
}
