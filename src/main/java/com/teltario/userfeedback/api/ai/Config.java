/*
 * Holds the api.ai endpoint and maps the chat language to a LanguageConfig, choosing between the
 * two configurations fixed in the API_AI_LANGUAGE enum.
 */
package com.teltario.userfeedback.api.ai;

import android.content.Context;

import com.teltario.userfeedback.AiChatActivity;
import com.uservoice.uservoicesdk.util.LogUtils;

public class Config {
    private static final String TAG = Config.class.getSimpleName();

    /** The api.ai service the chat asks. */
    public static String API_AI_URL = "https://api.api.ai/v1/";

    public enum API_AI_LANGUAGE {
        ENGLISH(new LanguageConfig("en", "YOUR_ENGLISH_ACCESS_TOKEN")),
        CHINESE(new LanguageConfig("zh-TW", "YOUR_CHINESE_ACCESS_TOKEN"));

        private LanguageConfig mLanguageConfig;

        API_AI_LANGUAGE(LanguageConfig languageConfig) {
            mLanguageConfig = languageConfig;
        }

        public LanguageConfig getLanguageConfig() {
            return mLanguageConfig;
        }
    }

    /**
     * Only CHINESE selects the Chinese configuration; every other value, null included, falls back
     * to English. The instance returned is the one held by the enum constant, so repeated calls
     * for a language get the same object.
     */
    public static LanguageConfig getLanguageConfig(Context context, AiChatActivity.CHAT_LANGUAGE language) {
        LanguageConfig config;
        if (language == AiChatActivity.CHAT_LANGUAGE.CHINESE) {
            LogUtils.v(TAG, "Return CHINESE LanguageConfig.");
            config = API_AI_LANGUAGE.CHINESE.getLanguageConfig();
        } else {
            LogUtils.v(TAG, "Return ENGLISH LanguageConfig.");
            config = API_AI_LANGUAGE.ENGLISH.getLanguageConfig();
        }
        return config;
    }

}
