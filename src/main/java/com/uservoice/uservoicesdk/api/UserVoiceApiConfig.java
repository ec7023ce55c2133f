package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.Token;

public class UserVoiceApiConfig {
    // consumer key and secret of the site; empty: the default client config hands them out as TOKEN
    public static String KEY = "";
    public static String SECRET = "";
    public static Token TOKEN;
}
