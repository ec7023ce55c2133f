/*
 * Gson wrapper for a JSON object whose articles key holds the list; articles stays null when that
 * key is absent.
 */
package com.uservoice.uservoicesdk.bean;

import java.util.List;

public class ListArticles extends BaseModel {

    public static final Creator<ListArticles> CREATOR = creator(ListArticles.class);

    private List<Article> articles;

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }
}
