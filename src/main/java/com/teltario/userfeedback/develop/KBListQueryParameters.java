/*
 * Parameter set for the list request: credentials, catalog, language, field, paging, display,
 * sort, status, a free-text query and a date range. One shared instance is built lazily, and its
 * constructor copies each saved preference into the map under the same key, so both the dialog and
 * the request body start from the last values entered.
 */
package com.teltario.userfeedback.develop;

import android.content.Context;

public class KBListQueryParameters extends QueryParameters {
    private static KBListQueryParameters mInstance = null;

    /**
     * Each constant is both the form field name sent to the server and the SharedPreferences key.
     */
    private static final String APP_ID              = "AppID";
    private static final String APP_PASSWORD        = "AppPassword";
    private static final String APP_CATALOG         = "App_Catalog";
    private static final String LANGUAGE            = "Language";
    private static final String FIELD               = "Field";
    private static final String PAGE                = "Page";
    private static final String PER_PAGE            = "Per_Page";
    private static final String DISPLAY             = "Display";
    private static final String SORT                = "Sort";
    private static final String STATUS              = "Status";
    private static final String QUERY               = "Query";
    private static final String START_DATE          = "StartDate";
    private static final String END_DATE            = "EndDate";

    public static KBListQueryParameters getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new KBListQueryParameters(context);
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to get one. Keys with no saved value stay in the map
     * as null and are omitted by toString.
     */
    private KBListQueryParameters(Context context) {
        super(context);

        setParameter(APP_ID, getPreferedValue(APP_ID));
        setParameter(APP_PASSWORD, getPreferedValue(APP_PASSWORD));
        setParameter(APP_CATALOG, getPreferedValue(APP_CATALOG));
        setParameter(LANGUAGE, getPreferedValue(LANGUAGE));
        setParameter(FIELD, getPreferedValue(FIELD));
        setParameter(PAGE, getPreferedValue(PAGE));
        setParameter(PER_PAGE, getPreferedValue(PER_PAGE));
        setParameter(DISPLAY, getPreferedValue(DISPLAY));
        setParameter(SORT, getPreferedValue(SORT));
        setParameter(STATUS, getPreferedValue(STATUS));
        setParameter(QUERY, getPreferedValue(QUERY));
        setParameter(START_DATE, getPreferedValue(START_DATE));
        setParameter(END_DATE, getPreferedValue(END_DATE));
    }
}
