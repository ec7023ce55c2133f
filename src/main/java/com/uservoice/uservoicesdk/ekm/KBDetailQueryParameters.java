/*
 * Registers the keys of an article-detail request. Each key starts as null because getParameter
 * finds nothing yet, so it is left out of toString until setParameter gives it a value. APP_ID and
 * APP_PASSWORD keep the values the base constructor stored.
 */
package com.uservoice.uservoicesdk.ekm;

public class KBDetailQueryParameters extends QueryParameters {
    public KBDetailQueryParameters() {
        super.addParameter(QueryParameters.KB_NO, super.getParameter(QueryParameters.KB_NO));
        super.addParameter(QueryParameters.LANGUAGE, super.getParameter(QueryParameters.LANGUAGE));
        super.addParameter(QueryParameters.FIELD, super.getParameter(QueryParameters.FIELD));
        super.addParameter(QueryParameters.MEMBER_ID, super.getParameter(QueryParameters.MEMBER_ID));
        super.addParameter(QueryParameters.DEVICE_BRAND, super.getParameter(QueryParameters.DEVICE_BRAND));
        super.addParameter(QueryParameters.DEVICE_MODEL, super.getParameter(QueryParameters.DEVICE_MODEL));
        super.addParameter(QueryParameters.COUNTRY, super.getParameter(QueryParameters.COUNTRY));
        super.addParameter(QueryParameters.SERIAL_NUMBER, super.getParameter(QueryParameters.SERIAL_NUMBER));
    }
}
