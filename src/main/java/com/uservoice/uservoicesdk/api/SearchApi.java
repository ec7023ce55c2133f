/*
 * Retrofit searches of the site by text: instant answers, optionally narrowed by forum and topic
 * ids, and suggestions one page at a time.
 */
package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.ListInstantAnswers;
import com.uservoice.uservoicesdk.bean.ListSuggestions;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SearchApi {

    // SearchFragment hands over the forum and topic ids in the page and per-page places
    @GET("/api/v1/instant_answers/search.json")
    void searchInstantAnswers(@Query("query") String query, @Query("forum_id") int forumId,
            @Query("topic_id") int topicId, Callback<ListInstantAnswers> callback);

    /**
     * Sends only the query, with no forum or topic narrowing.
     */
    @GET("/api/v1/instant_answers/search.json")
    void searchInstantAnswers(@Query("query") String query, Callback<ListInstantAnswers> callback);

    /**
     * Null page or per-page values are left out of the request.
     */
    @GET("/api/v1/suggestions/search.json")
    void searchSuggestions(@Query("query") String query, @Query("page") Integer page,
            @Query("per_page") Integer perPage, Callback<ListSuggestions> callback);
}
