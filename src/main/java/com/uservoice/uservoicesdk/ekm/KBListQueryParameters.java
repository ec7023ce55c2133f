/*
 * Registers every key the article-list request accepts, each with the value getParameter returns
 * at that moment: the base constructor's values for APP_ID and APP_PASSWORD, and null for the
 * rest. The null entries are left out of toString, but they let setParameter fill them later, for
 * example SORT with ARTICLES_SORT_NEWEST or FIELD with ARTICLE_FIELDS_BASIC.
 */
package com.uservoice.uservoicesdk.ekm;

public class KBListQueryParameters extends QueryParameters {
    public KBListQueryParameters() {
        super.addParameter(QueryParameters.APP_ID, super.getParameter(QueryParameters.APP_ID));
        super.addParameter(QueryParameters.APP_PASSWORD, super.getParameter(QueryParameters.APP_PASSWORD));
        super.addParameter(QueryParameters.APP_CATALOG, super.getParameter(QueryParameters.APP_CATALOG));
        super.addParameter(QueryParameters.LANGUAGE, super.getParameter(QueryParameters.LANGUAGE));
        super.addParameter(QueryParameters.FIELD, super.getParameter(QueryParameters.FIELD));

        super.addParameter(QueryParameters.PAGE, super.getParameter(QueryParameters.PAGE));
        super.addParameter(QueryParameters.PER_PAGE, super.getParameter(QueryParameters.PER_PAGE));

        // Among the request types here, only this one registers DISPLAY, SORT, STATUS and QUERY,
        // so setting them on another request type is refused with a warning.
        super.addParameter(QueryParameters.DISPLAY, super.getParameter(QueryParameters.DISPLAY));
        super.addParameter(QueryParameters.SORT, super.getParameter(QueryParameters.SORT));
        super.addParameter(QueryParameters.STATUS, super.getParameter(QueryParameters.STATUS));
        super.addParameter(QueryParameters.QUERY, super.getParameter(QueryParameters.QUERY));

        super.addParameter(QueryParameters.START_DATE, super.getParameter(QueryParameters.START_DATE));
        super.addParameter(QueryParameters.END_DATE, super.getParameter(QueryParameters.END_DATE));
    }
}
