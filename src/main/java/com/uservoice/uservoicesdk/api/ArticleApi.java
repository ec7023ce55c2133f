/*
 * Retrofit declarations for reading knowledge-base articles: all articles, one sorted page of
 * them, one article by id, or one page of a topic's articles. Each call is asynchronous and
 * answers through its Callback.
 */
package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ArticleApi {

    @GET("/api/v1/articles.json")
    void getArticlesList(Callback<ListArticles> callback);

    @GET("/api/v1/articles.json")
    void getArticlesList(@Query("page") int page, @Query("per_page") int perPage, @Query("sort") String sort,
            Callback<ListArticles> callback);

    @GET("/api/v1/articles/{id}.json")
    void getArticle(@Path("id") int id, Callback<Article> callback);

    /**
     * Page and per-page are boxed, so a null leaves that query parameter out of the request.
     */
    @GET("/api/v1/topics/{topic_id}/articles.json")
    void getArticlesListByTopicId(@Query("page") Integer page, @Query("per_page") Integer perPage,
            @Query("sort") String sort, @Path("topic_id") int topicId, Callback<ListArticles> callback);
}
