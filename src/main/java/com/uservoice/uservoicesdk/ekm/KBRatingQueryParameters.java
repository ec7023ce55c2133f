/*
 * Registers the keys of a rating request: six keys added as null, on top of APP_ID and
 * APP_PASSWORD from the base constructor. The constructor is private, so only code inside this
 * class can create an instance.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

public class KBRatingQueryParameters extends QueryParameters {
    private KBRatingQueryParameters(Context context) {
        super.addParameter(QueryParameters.KB_NO, super.getParameter(QueryParameters.KB_NO));
        super.addParameter(QueryParameters.LANGUAGE, super.getParameter(QueryParameters.LANGUAGE));
        super.addParameter(QueryParameters.SCORE, super.getParameter(QueryParameters.SCORE));
        super.addParameter(QueryParameters.MEMBER_ID, super.getParameter(QueryParameters.MEMBER_ID));
        super.addParameter(QueryParameters.DEVICE_BRAND, super.getParameter(QueryParameters.DEVICE_BRAND));
        super.addParameter(QueryParameters.COUNTRY, super.getParameter(QueryParameters.COUNTRY));
    }
}
