package com.teltario.userfeedback.api.ai;

/**
 * One chat language of api.ai: its language code and the agent's client access token.
 */
public class LanguageConfig {
    private final String mLanguageCode;
    private final String mAccessToken;

    public LanguageConfig(String languageCode, String accessToken) {
        mLanguageCode = languageCode;
        mAccessToken = accessToken;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
