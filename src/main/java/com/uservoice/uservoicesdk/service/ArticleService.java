/*
 * Fetches knowledge-base articles, article lists, keywords and supported languages, and reports
 * article reads and ratings, through two families of calls. The EKM calls build a query-parameter
 * object from catalog, fields and a language resolved by assertLanguage. Detail and rating calls
 * also get device details from putDevice. Each then hands the object to an EKMApi request that
 * runs it and reports to an EKMApiCallback. The Retrofit calls use ArticleApi clients: the default
 * pair, a network client and one built with the cache flag set, is created lazily and reused,
 * while the site/key/secret forms build fresh clients on each call. The static sUseCF switch, read
 * on every client lookup, can redirect the CF lookups to their NoCF counterparts.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.api.ArticleApi;
import com.uservoice.uservoicesdk.api.EKMApiConfig;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKBDetail;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKBList;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKeywords;
import com.uservoice.uservoicesdk.ekm.EKMApiGetLanguages;
import com.uservoice.uservoicesdk.ekm.EKMApiRateKB;
import com.uservoice.uservoicesdk.ekm.GetKeywordsQueryParameters;
import com.uservoice.uservoicesdk.ekm.GetLanguagesQueryParameters;
import com.uservoice.uservoicesdk.ekm.KBDetailQueryParameters;
import com.uservoice.uservoicesdk.ekm.KBListQueryParameters;
import com.uservoice.uservoicesdk.ekm.QueryParameters;
import com.uservoice.uservoicesdk.ekm.RateKBQueryParameters;
import com.uservoice.uservoicesdk.ekm.SupportedLanguages;
import com.uservoice.uservoicesdk.util.Utils;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ArticleService extends BaseService {

    /**
     * Static and mutable, so every instance shares it. Every CF getter reads it on each call,
     * including the site/key/secret forms, and returns the NoCF client when it is false. Clients
     * already stored in fields are kept, so setting it back to true later reuses them.
     */
    public static boolean sUseCF = true;

    /**
     * Returned by assertLanguage when the caller gives no language and the device tag is not in
     * the supported list.
     */
    private static final String DEFAULT_LANGUAGE = "en-us";

    /**
     * Default-site clients. Each is created by its getter on first use and then reused by this
     * instance. The two cache fields hold clients built with the cache flag set to true.
     */
    private ArticleApi articleApi;
    private ArticleApi cacheArticleApi;
    private ArticleApi noCFArticleApi;
    private ArticleApi noCFCacheArticleApi;

    public ArticleService(Context context) {
        super(context);
    }

    /**
     * The given language, else the device's as "xx-yy" when the knowledge base supports it, else English.
     */
    public static String assertLanguage(Context context, String language) {
        // TextUtils.isEmpty treats null and "" alike, so both fall through to the device language.
        // Any other caller value is returned unchecked, even one missing from the supported list.
        if (!TextUtils.isEmpty(language)) {
            return language;
        }
        String deviceLanguage = Utils.getLanguageTag(context.getResources().getConfiguration().locale);
        String[] supported = SupportedLanguages.getInstance(context).getSupportedLanguages();
        // contains compares with String.equals, so the match is exact and case-sensitive. For
        // example, a device tag "fr-fr" is returned if the list holds "fr-fr", but a list holding
        // only "fr-FR" yields "en-us".
        return Arrays.asList(supported).contains(deviceLanguage) ? deviceLanguage : DEFAULT_LANGUAGE;
    }

    /**
     * The extra params map is added after the catalog, fields and resolved-language entries. The
     * request runs through invoke() with no cache argument, unlike the detail and rating calls.
     */
    public void getArticlesList(String catalog, String fields, String language, Map<String, Object> params,
            EKMApiCallback<ListArticles> callback) {
        KBListQueryParameters queryParameters = new KBListQueryParameters();
        queryParameters.setParameter(QueryParameters.APP_CATALOG, catalog);
        queryParameters.setParameter(QueryParameters.FIELD, fields);
        queryParameters.setParameter(QueryParameters.LANGUAGE, assertLanguage(getContext(), language));
        queryParameters.setParameters(params);
        new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, queryParameters, callback).invoke();
    }

    /**
     * Convenience form that passes useCache as true.
     */
    public void getArticleAndReportRead(String kbNo, String fields, String language, EKMApiCallback<Article> callback) {
        getArticleAndReportRead(kbNo, fields, language, callback, true);
    }

    /**
     * Gets an article; the server counts it as read by this device.
     */
    public void getArticleAndReportRead(String kbNo, String fields, String language, EKMApiCallback<Article> callback,
            boolean useCache) {
        KBDetailQueryParameters queryParameters = new KBDetailQueryParameters();
        queryParameters.setParameter(QueryParameters.KB_NO, kbNo);
        queryParameters.setParameter(QueryParameters.FIELD, fields);
        queryParameters.setParameter(QueryParameters.LANGUAGE, assertLanguage(getContext(), language));
        // Device brand, model, country and serial are attached only to detail and rating requests,
        // not to list or keyword queries.
        putDevice(queryParameters);
        // useCache is passed straight through; reportArticleRead passes false.
        new EKMApiGetKBDetail(getContext(), EKMApiConfig.GET_KB_DETAIL_API_URL, queryParameters, callback)
                .invoke(useCache);
    }

    /**
     * Reuses the detail request for its read-counting effect. It asks only for the KB number field
     * and passes useCache as false.
     */
    public void reportArticleRead(String kbNo, String language, EKMApiCallback<Article> callback) {
        getArticleAndReportRead(kbNo, QueryParameters.ARTICLE_FIELDS_KB_NO, language, callback, false);
    }

    /**
     * score is sent as given, with no range check here. Device details are attached as for a
     * detail request, and invoke(false) is used.
     */
    public void rateArticle(String kbNo, String language, int score, EKMApiCallback<Boolean> callback) {
        RateKBQueryParameters queryParameters = new RateKBQueryParameters();
        queryParameters.setParameter(QueryParameters.KB_NO, kbNo);
        queryParameters.setParameter(QueryParameters.LANGUAGE, assertLanguage(getContext(), language));
        queryParameters.setParameter(QueryParameters.SCORE, score);
        putDevice(queryParameters);
        new EKMApiRateKB(getContext(), EKMApiConfig.RATE_KB_API_URL, queryParameters, callback).invoke(false);
    }

    /**
     * Unlike the other EKM calls, language goes in as given without assertLanguage, so null or
     * empty is not replaced by a device or default tag. The two dates are passed through unchanged
     * too.
     */
    public void getKeywords(String catalog, String language, String startDate, String endDate,
            EKMApiCallback<String[]> callback) {
        GetKeywordsQueryParameters queryParameters = new GetKeywordsQueryParameters();
        queryParameters.setParameter(QueryParameters.APP_CATALOG, catalog);
        queryParameters.setParameter(QueryParameters.LANGUAGE, language);
        queryParameters.setParameter(QueryParameters.START_DATE, startDate);
        queryParameters.setParameter(QueryParameters.END_DATE, endDate);
        new EKMApiGetKeywords(getContext(), EKMApiConfig.GET_KEYWORDS_API_URL, queryParameters, callback).invoke();
    }

    public void getSupportedLanguages(EKMApiCallback<String> callback) {
        new EKMApiGetLanguages(getContext(), EKMApiConfig.GET_LANGUAGES_API_URL, new GetLanguagesQueryParameters(),
                callback).invoke(false);
    }

    /**
     * Locale.getCountry returns an empty string when the default locale has no country, so COUNTRY
     * can be sent as "".
     */
    private void putDevice(QueryParameters queryParameters) {
        queryParameters.setParameter(QueryParameters.DEVICE_BRAND, Build.BRAND);
        queryParameters.setParameter(QueryParameters.DEVICE_MODEL, Build.MODEL);
        queryParameters.setParameter(QueryParameters.COUNTRY, Locale.getDefault().getCountry());
        queryParameters.setParameter(QueryParameters.SERIAL_NUMBER, Build.SERIAL);
    }

    /**
     * The same request goes through both the network client and the cache-flag client with one
     * shared callback. The callback can therefore be called once per client, in whichever order
     * the two responses arrive.
     */
    public void getArticlesList(int page, int perPage, String sort, Callback<ListArticles> callback) {
        getService().getArticlesList(page, perPage, sort, callback);
        getCacheService().getArticlesList(page, perPage, sort, callback);
    }

    /**
     * Same two-client pattern as above, sent without page, size or sort arguments.
     */
    public void getArticlesList(Callback<ListArticles> callback) {
        getService().getArticlesList(callback);
        getCacheService().getArticlesList(callback);
    }

    /**
     * Network only: builds a fresh client for the given site, key and secret, and sends nothing
     * through a cache-flag client.
     */
    public void getArticle(String site, String key, String secret, int id, Callback<Article> callback) {
        getService(site, key, secret).getArticle(id, callback);
    }

    public void getArticle(int id, Callback<Article> callback) {
        getService().getArticle(id, callback);
    }

    public void getArticleNetworkFirst(final String site, final String key, final String secret, final int id,
            final Callback<Article> callback) {
        // A success is forwarded unchanged. On failure the error is dropped and the same request
        // goes to a cache-flag client for the same site, which is another freshly built client,
        // with the caller's callback. The caller therefore gets one outcome: that second client's
        // result or its error.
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
        // Same network-first flow on the default clients. The fallback reuses the stored
        // cache-flag client instead of building a new one.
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
        // Page is sent as null, page size is fixed at 50 and sort is "ordered"; both clients get
        // the request.
        getService().getArticlesListByTopicId(null, 50, "ordered", topicId, callback);
        getCacheService().getArticlesListByTopicId(null, 50, "ordered", topicId, callback);
    }

    public void getArticlesListByTopicId(int page, int perPage, int topicId, Callback<ListArticles> callback) {
        // sort is sent as null here, while page and size come from the caller.
        getService().getArticlesListByTopicId(page, perPage, null, topicId, callback);
        getCacheService().getArticlesListByTopicId(page, perPage, null, topicId, callback);
    }

    public void getArticlesListByTopicId(int page, int topicId, Callback<ListArticles> callback) {
        // perPage is sent as null and sort is fixed at "ordered".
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

    /**
     * useCF true still goes through getService and getCacheService, which return NoCF clients
     * anyway when sUseCF is false. Only false forces the NoCF pair regardless of sUseCF.
     */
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

    /**
     * Same choice as the default-site overload, but every call builds two fresh clients and stores
     * neither.
     */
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

    /**
     * cf picks the client family for both the first request and the failure fallback, so the
     * fallback stays in the same family as the network call. As above, true still defers to
     * sUseCF.
     */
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

    /**
     * Site-specific form of the flow above. The first request builds a fresh client, and a failure
     * builds another for the fallback.
     */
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
        // Only this request reaches the caller's callback, so the caller is called once, with the
        // cache-flag client's result or error.
        getCacheService().getArticlesListByTopicId(page, perPage, sort, topicId, callback);
    }

    /**
     * When sUseCF is false the NoCF client is returned, and articleApi is neither created nor
     * changed. Otherwise articleApi is built on first use and reused.
     */
    private ArticleApi getService() {
        if (!sUseCF) {
            return getNoCFService();
        } else {
            if (articleApi == null) {
                // getErrorHandler() is read only here, when the client is first built. A handler
                // set later through setErrorHandler does not reach an already stored client.
                articleApi = ServiceGenerator.createService(getContext(), false, ArticleApi.class, getErrorHandler());
            }
            return articleApi;
        }
    }

    /**
     * Not gated by sUseCF, so callers that ask for NoCF get it even when the switch is on.
     */
    private ArticleApi getNoCFService() {
        if (noCFArticleApi == null) {
            noCFArticleApi = ServiceGenerator.createNoCFService(getContext(), false, ArticleApi.class,
                getErrorHandler());
        }
        return noCFArticleApi;
    }

    /**
     * Same lazy pattern as getService, but with the cache flag set to true. It falls back to the
     * NoCF cache client when sUseCF is false.
     */
    final ArticleApi getCacheService() {
        if (!sUseCF) {
            return getNoCFCacheService();
        } else {
            if (cacheArticleApi == null) {
                cacheArticleApi = ServiceGenerator.createService(getContext(), true, ArticleApi.class,
                    getErrorHandler());
            }
            return cacheArticleApi;
        }
    }

    final ArticleApi getNoCFCacheService() {
        if (noCFCacheArticleApi == null) {
            noCFCacheArticleApi = ServiceGenerator.createNoCFService(getContext(), true, ArticleApi.class,
                getErrorHandler());
        }
        return noCFCacheArticleApi;
    }

    /**
     * Nothing is stored: each call builds a new client for the given site, key and secret, chosen
     * by sUseCF as in the no-argument getters.
     */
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
