/*
 * Retrofit calls for user sign-in. One fetches a request token; the other posts an email, a
 * display name and a request token to find or create the user. Both answer with a Token.
 */
package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.Token;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

public interface UserApi {

    @GET("/api/v1/oauth/request_token.json")
    void getRequestToken(Callback<Token> callback);

    @FormUrlEncoded
    @POST("/api/v1/users/find_or_create.json")
    void findOrCreateUser(@Field("user[email]") String email, @Field("user[display_name]") String name,
            @Field("request_token") String requestToken, Callback<Token> callback);
}
