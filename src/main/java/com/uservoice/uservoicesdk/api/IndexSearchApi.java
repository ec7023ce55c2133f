package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.ListArticles;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The index search service: finds the knowledge-base articles of a query across the FAQ sites.
 */
public interface IndexSearchApi {

    @GET("/search/articles.json")
    void searchArticle(@Query("query") String query, @Query("page") int page, @Query("per_page") int perPage,
            Callback<ListArticles> callback);
}
