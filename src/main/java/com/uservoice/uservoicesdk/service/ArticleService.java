package com.uservoice.uservoicesdk.service;

import android.content.Context;

import com.uservoice.uservoicesdk.api.ArticleApi;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ArticleService extends BaseService {

    public static boolean sUseCF = true;

    private ArticleApi articleApi;
    private ArticleApi chcheArticleApi;
    private ArticleApi noCFArticleApi;
    private ArticleApi noCFCacheArticleApi;

    public ArticleService(Context context) {
        super(context);
    }

    public void getArticlesList(int page, int perPage, String sort, Callback<ListArticles> callback) {
        getService().getArticlesList(page, perPage, sort, callback);
        getCacheService().getArticlesList(page, perPage, sort, callback);
    }

    public void getArticlesList(Callback<ListArticles> callback) {
        getService().getArticlesList(callback);
        getCacheService().getArticlesList(callback);
    }

    public void getArticle(String site, String key, String secret, int id, Callback<Article> callback) {
        getService(site, key, secret).getArticle(id, callback);
    }

    public void getArticle(int id, Callback<Article> callback) {
        getService().getArticle(id, callback);
    }

    public void getArticleNetworkFirst(final String site, final String key, final String secret, final int id,
            final Callback<Article> callback) {
        Callback<Article> networkFirstCallback = new Callback<Article>() {
            @Override
            public void success(Article article, Response response) {
                callback.success(article, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                getCacheService(site, key, secret).getArticle(id, callback);
            }
        };
        getService(site, key, secret).getArticle(id, networkFirstCallback);
    }

    public void getArticleNetworkFirst(final int id, final Callback<Article> callback) {
        Callback<Article> networkFirstCallback = new Callback<Article>() {
            @Override
            public void success(Article article, Response response) {
                callback.success(article, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                getCacheService().getArticle(id, callback);
            }
        };
        getService().getArticle(id, networkFirstCallback);
    }

    public void getArticlesListByTopicId(int topicId, Callback<ListArticles> callback) {
        getService().getArticlesListByTopicId(null, 50, "ordered", topicId, callback);
        getCacheService().getArticlesListByTopicId(null, 50, "ordered", topicId, callback);
    }

    public void getArticlesListByTopicId(int page, int perPage, int topicId, Callback<ListArticles> callback) {
        getService().getArticlesListByTopicId(page, perPage, null, topicId, callback);
        getCacheService().getArticlesListByTopicId(page, perPage, null, topicId, callback);
    }

    public void getArticlesListByTopicId(int page, int topicId, Callback<ListArticles> callback) {
        getService().getArticlesListByTopicId(page, null, "ordered", topicId, callback);
        getCacheService().getArticlesListByTopicId(page, null, "ordered", topicId, callback);
    }

    public void getArticlesListByTopicId(int page, int perPage, String sort, int topicId,
            Callback<ListArticles> callback) {
        getArticlesListByTopicId(page, perPage, sort, topicId, callback, true);
    }

    public void getArticlesListByTopicId(String site, String key, String secret, int page, int perPage, String sort,
            int topicId, Callback<ListArticles> callback) {
        getArticlesListByTopicId(site, key, secret, page, perPage, sort, topicId, callback, true);
    }

    public void getArticlesListByTopicId(int page, int perPage, String sort, int topicId,
            Callback<ListArticles> callback, boolean useCF) {
        if (useCF) {
            getService().getArticlesListByTopicId(page, perPage, sort, topicId, callback);
            getCacheService().getArticlesListByTopicId(page, perPage, sort, topicId, callback);
        } else {
            getNoCFService().getArticlesListByTopicId(page, perPage, sort, topicId, callback);
            getNoCFCacheService().getArticlesListByTopicId(page, perPage, sort, topicId, callback);
        }
    }

    public void getArticlesListByTopicId(String site, String key, String secret, int page, int perPage, String sort,
            int topicId, Callback<ListArticles> callback, boolean useCF) {
        if (useCF) {
            getService(site, key, secret).getArticlesListByTopicId(page, perPage, sort, topicId, callback);
            getCacheService(site, key, secret).getArticlesListByTopicId(page, perPage, sort, topicId, callback);
        } else {
            getNoCFService(site, key, secret).getArticlesListByTopicId(page, perPage, sort, topicId, callback);
            getNoCFCacheService(site, key, secret).getArticlesListByTopicId(page, perPage, sort, topicId, callback);
        }
    }

    public void getArticlesListByTopicIdNetworkFirst(int page, int perPage, String sort, int topicId,
            Callback<ListArticles> callback) {
        getArticlesListByTopicIdNetworkFirst(page, perPage, sort, topicId, callback, true);
    }

    public void getArticlesListByTopicIdNetworkFirst(final int page, final int perPage, final String sort,
            final int topicId, final Callback<ListArticles> callback, final boolean cf) {
        Callback<ListArticles> networkFirstCallback = new Callback<ListArticles>() {
            @Override
            public void success(ListArticles articles, Response response) {
                callback.success(articles, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (cf) {
                    getCacheService().getArticlesListByTopicId(page, perPage, sort, topicId, callback);
                } else {
                    getNoCFCacheService().getArticlesListByTopicId(page, perPage, sort, topicId, callback);
                }
            }
        };
        if (cf) {
            getService().getArticlesListByTopicId(page, perPage, sort, topicId, networkFirstCallback);
        } else {
            getNoCFService().getArticlesListByTopicId(page, perPage, sort, topicId, networkFirstCallback);
        }
    }

    public void getArticlesListByTopicIdNetworkFirst(String site, String key, String secret, int page, int perPage,
            String sort, int topicId, Callback<ListArticles> callback) {
        getArticlesListByTopicIdNetworkFirst(site, key, secret, page, perPage, sort, topicId, callback, true);
    }

    public void getArticlesListByTopicIdNetworkFirst(final String site, final String key, final String secret,
            final int page, final int perPage, final String sort, final int topicId,
            final Callback<ListArticles> callback, final boolean cf) {
        Callback<ListArticles> networkFirstCallback = new Callback<ListArticles>() {
            @Override
            public void success(ListArticles articles, Response response) {
                callback.success(articles, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (cf) {
                    getCacheService(site, key, secret).getArticlesListByTopicId(page, perPage, sort, topicId, callback);
                } else {
                    getNoCFCacheService(site, key, secret).getArticlesListByTopicId(page, perPage, sort, topicId,
                        callback);
                }
            }
        };
        if (cf) {
            getService(site, key, secret).getArticlesListByTopicId(page, perPage, sort, topicId, networkFirstCallback);
        } else {
            getNoCFService(site, key, secret).getArticlesListByTopicId(page, perPage, sort, topicId,
                networkFirstCallback);
        }
    }

    public void getArticlesListByTopicIdFromCache(int page, int perPage, String sort, int topicId,
            Callback<ListArticles> callback) {
        //NW call is still made but the response is ignored
        Callback<ListArticles> networkCallback = new Callback<ListArticles>() {
            @Override
            public void success(ListArticles listArticles, Response response) {
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        };
        getService().getArticlesListByTopicId(page, perPage, sort, topicId, networkCallback);
        getCacheService().getArticlesListByTopicId(page, perPage, sort, topicId, callback);
    }

    private ArticleApi getService() {
        if (!sUseCF) {
            return getNoCFService();
        } else {
            if (articleApi == null) {
                articleApi = ServiceGenerator.createService(getContext(), false, ArticleApi.class, getErrorHandler());
            }
            return articleApi;
        }
    }

    private ArticleApi getNoCFService() {
        if (noCFArticleApi == null) {
            noCFArticleApi = ServiceGenerator.createNoCFService(getContext(), false, ArticleApi.class,
                getErrorHandler());
        }
        return noCFArticleApi;
    }

    final ArticleApi getCacheService() {
        if (!sUseCF) {
            return getNoCFCacheService();
        } else {
            if (chcheArticleApi == null) {
                chcheArticleApi = ServiceGenerator.createService(getContext(), true, ArticleApi.class,
                    getErrorHandler());
            }
            return chcheArticleApi;
        }
    }

    final ArticleApi getNoCFCacheService() {
        if (noCFCacheArticleApi == null) {
            noCFCacheArticleApi = ServiceGenerator.createNoCFService(getContext(), true, ArticleApi.class,
                getErrorHandler());
        }
        return noCFCacheArticleApi;
    }

    private ArticleApi getService(String site, String key, String secret) {
        if (!sUseCF) {
            return getNoCFService(site, key, secret);
        } else {
            return ServiceGenerator.createService(getContext(), site, key, secret, false, ArticleApi.class, getErrorHandler());
        }
    }

    private ArticleApi getNoCFService(String site, String key, String secret) {
        return ServiceGenerator
        .createNoCFService(getContext(), site, key, secret, false, ArticleApi.class, getErrorHandler());
    }

    final ArticleApi getCacheService(String site, String key, String secret) {
        if (!sUseCF) {
            return getNoCFCacheService(site, key, secret);
        } else {
            return ServiceGenerator.createService(getContext(), site, key, secret, true, ArticleApi.class,
                getErrorHandler());
        }
    }

    final ArticleApi getNoCFCacheService(String site, String key, String secret) {
        return ServiceGenerator
        .createNoCFService(getContext(), site, key, secret, true, ArticleApi.class, getErrorHandler());
    }
}
