/*
 * Picks the parameter set for an endpoint by a substring match on its URL, tested in a fixed order
 * where the first match wins.
 */
package com.teltario.userfeedback.develop;

import android.content.Context;

public class QueryParametersFactory {
    public static QueryParameters getObject(Context context, String serverUrl) {
        if (serverUrl != null) {
            if (serverUrl.contains("kb_getlist")) {
                return KBListQueryParameters.getInstance(context);
            } else if (serverUrl.contains("kb_getdetail")) {
                return KBDetailQueryParameters.getInstance(context);
            } else if (serverUrl.contains("kb_rating")) {
                return KBRatingQueryParameters.getInstance(context);
            } else if (serverUrl.contains("keyword")) {
                return GetKeywordsQueryParameters.getInstance(context);
            }
        }
        // A null or unmatched URL gets a new empty set on each call, so nothing set on it carries
        // over to the next call.
        return new QueryParameters(context);
    }
}
