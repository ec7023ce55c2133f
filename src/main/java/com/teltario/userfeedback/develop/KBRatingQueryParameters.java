/*
 * Parameter set for the rating request: knowledge-base number, language, score, member id, device
 * brand and country, seeded from SharedPreferences into one lazily created shared instance.
 */
package com.teltario.userfeedback.develop;

import android.content.Context;

public class KBRatingQueryParameters extends QueryParameters {
    private static KBRatingQueryParameters mInstance = null;

    private static final String KB_NO               = "KB_NO";
    private static final String LANGUAGE            = "Language";
    private static final String SCORE               = "Score";
    private static final String MEMBER_ID           = "Member_Id";
    private static final String DEVICE_BRAND        = "Device_Brand";
    private static final String COUNTRY             = "Country";

    /**
     * Later calls return the first instance and ignore their context.
     */
    public static KBRatingQueryParameters getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new KBRatingQueryParameters(context);
        }
        return mInstance;
    }

    /**
     * Values are read as strings, so Score is sent exactly as typed, with no numeric check.
     */
    private KBRatingQueryParameters(Context context) {
        super(context);

        setParameter(KB_NO, getPreferedValue(KB_NO));
        setParameter(LANGUAGE, getPreferedValue(LANGUAGE));
        setParameter(SCORE, getPreferedValue(SCORE));
        setParameter(MEMBER_ID, getPreferedValue(MEMBER_ID));
        setParameter(DEVICE_BRAND, getPreferedValue(DEVICE_BRAND));
        setParameter(COUNTRY, getPreferedValue(COUNTRY));
    }
}
