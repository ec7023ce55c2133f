/*
 * Fetches one topic by id and hands back its JSON untyped, as a JsonElement.
 */
package com.uservoice.uservoicesdk.api;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface TopicApi {

    @GET("/api/v1/topics/{id}.json")
    void getTopicById(@Path("id") int id, Callback<JsonElement> callback);
}
