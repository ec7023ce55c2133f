/*
 * An OAuth token and its secret, read from the oauth_token and oauth_token_secret keys or built
 * directly. Neither changes once the object is made.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

public class Token {

    @SerializedName("oauth_token")
    private String oauthToken;
    @SerializedName("oauth_token_secret")
    private String oauthTokenSecret;

    public Token(String oauthToken, String oauthTokenSecret) {
        this.oauthToken = oauthToken;
        this.oauthTokenSecret = oauthTokenSecret;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }
}
