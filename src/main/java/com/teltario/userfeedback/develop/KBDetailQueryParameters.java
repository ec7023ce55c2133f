/*
 * Parameter set for the detail request: knowledge-base number, language and field, seeded from
 * SharedPreferences into one lazily created shared instance.
 */
package com.teltario.userfeedback.develop;

import android.content.Context;

public class KBDetailQueryParameters extends QueryParameters {
    private static KBDetailQueryParameters mInstance = null;

    private static final String KB_NO               = "KB_NO";
    private static final String LANGUAGE            = "Language";
    private static final String FIELD               = "Field";


    /**
     * Later calls return the first instance and ignore their context.
     */
    public static KBDetailQueryParameters getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new KBDetailQueryParameters(context);
        }
        return mInstance;
    }

    private KBDetailQueryParameters(Context context) {
        super(context);

        setParameter(KB_NO, getPreferedValue(KB_NO));
        setParameter(LANGUAGE, getPreferedValue(LANGUAGE));
        setParameter(FIELD, getPreferedValue(FIELD));
    }
}
