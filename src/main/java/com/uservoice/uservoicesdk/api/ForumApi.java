/*
 * Retrofit calls for a feedback forum: read the forum and a page of its suggestions, post a
 * suggestion with or without a category, read and post comments on a suggestion, and set a
 * subscription to it. The POSTs are form-encoded, and their bracketed field names nest values
 * under suggestion or comment.
 */
package com.uservoice.uservoicesdk.api;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.ListSuggestions;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ForumApi {

    @GET("/api/v1/forums/{forum_id}.json")
    void getForum(@Path("forum_id") int forumId, Callback<Forum> callback);

    /**
     * Sort and filter are passed through as given; forum_id fills the path, and the rest become
     * query parameters.
     */
    @GET("/api/v1/forums/{forum_id}/suggestions.json")
    void getForumSuggestions(@Query("page") int page, @Query("per_page") int perPage, @Query("sort") String sort,
            @Query("filter") String filter, @Path("forum_id") int forumId, Callback<ListSuggestions> callback);

    @FormUrlEncoded
    @POST("/api/v1/forums/{forum_id}/suggestions.json")
    void newSuggestion(@Path("forum_id") int forumId, @Field("suggestion[category_id]") int categoryId,
            @Field("suggestion[title]") String title, @Field("suggestion[text]") String text,
            Callback<JsonElement> callback);

    /**
     * Uses the same endpoint as the overload above but sends no category_id field at all.
     */
    @FormUrlEncoded
    @POST("/api/v1/forums/{forum_id}/suggestions.json")
    void newSuggestion(@Path("forum_id") int forumId, @Field("suggestion[title]") String title,
            @Field("suggestion[text]") String text, Callback<JsonElement> callback);

    @GET("/api/v1/forums/{forum_id}/suggestions/{suggestion_id}/comments.json")
    void getComment(@Path("forum_id") int forumId, @Path("suggestion_id") Integer suggestionId,
            @Query("sort") String sort, @Query("page") int page, @Query("per_page") int perPage,
            Callback<ListComments> callback);

    @FormUrlEncoded
    @POST("/api/v1/forums/{forum_id}/suggestions/{suggestion_id}/comments.json")
    void createComment(@Path("forum_id") int forumId, @Path("suggestion_id") int suggestionId,
            @Field("comment[text]") String text, Callback<JsonElement> callback);

    /**
     * The subscribe flag is sent as a true or false form field to the suggestion's watch endpoint,
     * and the reply is left as raw JSON.
     */
    @FormUrlEncoded
    @POST("/api/v1/forums/{forum_id}/suggestions/{suggestion_id}/watch.json")
    void subscribeSuggestion(@Path("forum_id") int forumId, @Path("suggestion_id") int suggestionId,
            @Field("subscribe") boolean subscribe, Callback<JsonElement> callback);
}
