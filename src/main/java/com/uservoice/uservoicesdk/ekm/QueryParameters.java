/*
 * Holds the key/value parameters of one knowledge-base request and renders them as a URL query
 * string. The map starts with APP_ID and APP_PASSWORD. Subclass constructors register further keys
 * through addParameter, and callers can change only registered keys, through setParameter or
 * setParameters. A null value marks a key as known but unset, and toString leaves it out.
 */
package com.uservoice.uservoicesdk.ekm;

import android.net.Uri;

import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class QueryParameters {
    // Parameter keys
    public static final String APP_ID = "AppID";
    public static final String APP_PASSWORD = "AppPassword";
    public static final String APP_CATALOG = "App_Catalog";
    public static final String LANGUAGE = "Language";
    public static final String FIELD = "Field";
    public static final String PAGE = "Page";
    public static final String PER_PAGE = "Per_Page";
    public static final String DISPLAY = "Display"; //for KB list API
    public static final String SORT = "Sort"; //for KB list API
    public static final String QUERY = "Query"; //for KB list API
    public static final String START_DATE = "StartDate";
    public static final String END_DATE = "EndDate";
    public static final String KB_NO = "KB_NO";
    public static final String SCORE = "Score"; //for KB rating API
    public static final String MEMBER_ID = "Member_Id";
    public static final String DEVICE_BRAND = "Device_Brand";
    public static final String DEVICE_MODEL = "Device_Model";
    public static final String COUNTRY = "Country";
    public static final String SERIAL_NUMBER = "SN";
    public static final String STATUS = "Status"; //KB Status

    // Sort
    public static final String ARTICLES_SORT_NEWEST = "newest";
    public static final String ARTICLES_SORT_OLDEST = "oldest";
    public static final String ARTICLES_SORT_PRIORITY = "priority";

    public static final String DISPLAY_ALL = "All";
    public static final String DISPLAY_NEWS = "News";
    public static final String DISPLAY_TOPFAQ = "TopFAQ";

    // Status
    public static final String ARTICLE_STATUS_QUERY_PUBLISHED = "published";
    public static final String ARTICLE_STATUS_QUERY_UNPUBLISHED = "unpublished";
    public static final String ARTICLE_STATUS_QUERY_ALL = "all";

    // Field
    public static final String ARTICLE_FIELDS_KB_NO = "2";
    /**
     * Field lists are comma-joined codes, so this constant evaluates to "2,3,5,9,10,17"; each list
     * begins with the KB_NO code.
     */
    public static final String ARTICLE_FIELDS_BASIC = ARTICLE_FIELDS_KB_NO+","+"3"+","+"5"+","+"9"+","+"10"+","+"17";
    public static final String ARTICLE_FIELDS_STANDARD = ARTICLE_FIELDS_KB_NO+","+"3"+","+"4"+","+"5"+","+"7"+","+"9"+","+"10"+","+"17";
    public static final String ARTICLE_FIELDS_ADVANCED = ARTICLE_FIELDS_KB_NO+","+"3"+","+"4"+","+"5"+","+"7"+","+"9"+","+"10"+","+"14"+","+"15"+","+"16"+","+"17";

    // Article "Program" / "AppCatalog"(for load articles)
    public static final String ARTICLE_CATALOGS_ALL = "";

    public static final String ARTICLE_CATALOG_CSC_PREFIX = "CSC-";
    public static final String ARTICLE_CATALOG_ZENUI_PREFIX = "ZenUI-";

    private static final String TAG = "QueryParameters";
    /**
     * A key present with a null value is registered but unset; subclasses in this package write to
     * this map directly through addParameter.
     */
    Map<String, Object> mParameters = new HashMap<>();

    /**
     * Runs first in every subclass constructor, so these two keys exist before any subclass
     * registers its own.
     */
    QueryParameters(){
        addParameter(APP_ID, "YOUR_APP_ID");
        addParameter(APP_PASSWORD, "YOUR_APP_PASSWORD");
    }

    /**
     * Joins non-null entries as key=value pairs separated by &, encoding only the value with
     * Uri.encode. HashMap order is unspecified, so pairs can come out in any order: Page=1 and
     * Query="a b" give Page=1&Query=a%20b or the reverse.
     */
    public String toString(){
        StringBuilder queryString = new StringBuilder();
        for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
            if (entry.getValue() != null) {
                if (queryString.toString().length() > 0) {
                    queryString.append("&");
                }
                String key = entry.getKey().toString();
                String value = Uri.encode(entry.getValue().toString());
                queryString.append(key);
                queryString.append("=");
                queryString.append(value);
            }
        }
        return queryString.toString();
    }

    /**
     * Applies each non-null entry through setParameter, so a null value never clears an existing
     * one and unregistered keys are logged and dropped; a null map does nothing.
     */
    public void setParameters(Map<String, Object> parameters){
        if(parameters != null){
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                if (entry.getValue() != null) {
                    String key = entry.getKey().toString();
                    Object value = entry.getValue();
                    setParameter(key, value);
                }
            }
        }
    }

    /**
     * Registers the key whether or not it is known. A null value, or one whose toString is empty,
     * is stored as null, so the key exists but is left out of the query string.
     */
    void addParameter(String key, Object value){
        if (value == null || value.toString().isEmpty()) {
            mParameters.put(key, null);
        } else {
            mParameters.put(key, value);
        }
    }

    /**
     * Updates only keys that are already registered; an unknown key is logged and not added, so a
     * subclass must add every key it wants callers to set.
     */
    public void setParameter(String key, Object value){
        if(!mParameters.containsKey(key)){
            LogUtils.w(TAG, "Unable to set key", key);
        } else {
            if (value == null || value.toString().isEmpty()) {
                mParameters.put(key, null);
            } else {
                mParameters.put(key, value);
            }
        }
    }

    public Object getParameter(String key){
        return mParameters.get(key);
    }

    /**
     * Returns the live map, so changes made through it affect this object directly.
     */
    public Map<String, Object> getCurrentParameters(){
        return mParameters;
    }

    private void setParametersMap(Map<String, Object> parameters){
        this.mParameters = parameters;
    }

    /**
     * Creates an instance of the runtime class through its no-argument constructor, then swaps in
     * a shallow copy of this map: keys are copied, value objects are shared. Any failure, such as
     * a class without an accessible no-argument constructor, returns null.
     */
    public Object clone() {
        Object queryParameters = null;
        try{
            Class productClass = this.getClass();
            queryParameters = productClass.newInstance();
            QueryParameters cloneObj = (QueryParameters) queryParameters;
            cloneObj.setParametersMap((Map<String, Object>) ((HashMap) mParameters).clone());
        }catch (Exception e) {
            // cloning failed
            queryParameters = null;
        }
        return queryParameters;
    }
}
