/*
 * Sets the care-feedback API base URL and its Token once, at class load. The token is read from
 * the inherited Credentials store under CREDENTIAL.CSC.
 */
package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.Token;
import com.uservoice.uservoicesdk.credentials.Credentials;
import com.uservoice.uservoicesdk.credentials.Credentials.CREDENTIAL;

public class UserVoiceZenCareApiConfig extends Credentials{

    public static String API_URL;
    public static Token TOKEN;

    static{
        // This check runs before getToken, so the token lookup happens only after it.
        assertCredentialsInitialized();

        API_URL = "https://feedback-care.example";
        TOKEN = getToken(CREDENTIAL.CSC);
    }
}
