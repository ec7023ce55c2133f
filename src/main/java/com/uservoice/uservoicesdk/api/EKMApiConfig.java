/*
 * Holds the five knowledge-base endpoint URLs as static strings, chosen by
 * UserVoice.IS_DEBUG_SERVER_USED. When the flag is true, the test-host HTTP URLs are used;
 * otherwise the production HTTPS URLs are used. The static block fills the strings when the class
 * is first loaded, and reload() repeats the choice against the current flag value.
 */
package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.UserVoice;

public class EKMApiConfig {

    /**
     * These start empty, and init(), run from the static block, replaces all five before any
     * outside read.
     */
    public static String GET_KB_LIST_API_URL     = "";
    public static String GET_KB_DETAIL_API_URL   = "";
    public static String RATE_KB_API_URL         = "";
    public static String GET_LANGUAGES_API_URL   = "";
    public static String GET_KEYWORDS_API_URL   = "";

    static{
        init();
    }

    private static void init(){
        if (UserVoice.IS_DEBUG_SERVER_USED) {
            GET_KB_LIST_API_URL     = "http://kb-test.example/AmaxAPI_TEST/api/kb_getlist";
            GET_KB_DETAIL_API_URL   = "http://kb-test.example/AmaxAPI_TEST/api/kb_getdetail";
            RATE_KB_API_URL         = "http://kb-test.example/AmaxAPI_TEST/api/kb_rating";
            GET_LANGUAGES_API_URL   = "http://kb-test.example/AmaxAPI_TEST/api/KB_QueryLanguageCode";
            GET_KEYWORDS_API_URL   = "http://kb-test.example/AmaxAPI_TEST/api/kb_getkeywordlist";
        }else{
            GET_KB_LIST_API_URL     = "https://kb-service.example/AmaxAPI/api/kb_getlist";
            GET_KB_DETAIL_API_URL   = "https://kb-service.example/AmaxAPI/api/kb_getdetail";
            RATE_KB_API_URL         = "https://kb-service.example/AmaxAPI/api/kb_rating";
            GET_LANGUAGES_API_URL   = "https://kb-service.example/AmaxAPI/api/KB_QueryLanguageCode";
            GET_KEYWORDS_API_URL   = "https://kb-service.example/AmaxAPI/api/kb_getkeywordlist";
        }
    }

    /**
     * Call this after changing UserVoice.IS_DEBUG_SERVER_USED; until then the fields keep the URLs
     * chosen at class load.
     */
    public static void reload(){
        init();
    }
}
