/*
 * Holds the form parameters for the keyword request: app credentials, language, catalog, paging
 * and a date range. One shared instance is created lazily, and each field is seeded from
 * SharedPreferences, so values entered earlier in the debug dialog come back.
 */
package com.teltario.userfeedback.develop;

import android.content.Context;

public class GetKeywordsQueryParameters extends QueryParameters {
    /**
     * Created by the first getInstance call; later calls ignore their context.
     */
    private static GetKeywordsQueryParameters mInstance = null;

    private static final String APP_ID              = "AppID";
    private static final String APP_PASSWORD        = "AppPassword";
    private static final String LANGUAGE            = "Language";
    private static final String APP_CATALOG         = "App_Catalog";
    private static final String PAGE                = "Page";
    private static final String PER_PAGE            = "Per_Page";
    private static final String START_DATE          = "StartDate";
    private static final String END_DATE            = "EndDate";

    public static GetKeywordsQueryParameters getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GetKeywordsQueryParameters(context);
        }
        return mInstance;
    }


    /**
     * Public, so separate instances can also be built; they share the same preference keys.
     */
    public GetKeywordsQueryParameters(Context context) {
        super(context);
        // A missing preference leaves the key in the map with a null value, so it still shows in
        // the dialog but is left out of the request body.
        setParameter(APP_ID, getPreferedValue(APP_ID));
        setParameter(APP_PASSWORD, getPreferedValue(APP_PASSWORD));
        setParameter(LANGUAGE, getPreferedValue(LANGUAGE));
        setParameter(APP_CATALOG, getPreferedValue(APP_CATALOG));

        setParameter(PAGE, getPreferedValue(PAGE));
        setParameter(PER_PAGE, getPreferedValue(PER_PAGE));
        setParameter(START_DATE, getPreferedValue(START_DATE));
        setParameter(END_DATE, getPreferedValue(END_DATE));
    }
}
