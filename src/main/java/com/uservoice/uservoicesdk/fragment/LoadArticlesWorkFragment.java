/*
 * Retained, UI-less fragment that pages through a catalog's article list from the server, 20
 * articles per page. It keeps the merged, de-duplicated list plus read and viewed article ids
 * across activity recreation. getFragment finds it by a fixed tag or adds it, then re-initializes
 * it when its service is null or resets it when the catalog name or language has changed.
 * requestLoadMore asks for the next page only when no request is pending. Each response is stored
 * by page id, but only the response for the latest requested page rebuilds the list and goes to
 * every registered callback.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.SparseArray;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.QueryParameters;
import com.uservoice.uservoicesdk.service.ArticleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadArticlesWorkFragment extends Fragment {

    // tag of the retained fragment
    private static final String TAG = LoadArticlesWorkFragment.class.getSimpleName();
    private ArticleService mArticleService;
    private String mLanguage;
    private String mAppCatalogName;
    // Map means <pageid:Page number, ListArticles:EKM Articles List >
    SparseArray<ListArticles> mPageIdArticlesMap = new SparseArray<>();
    private List<Article> mArticleList = new ArrayList<Article>();
    private List<String> mReadArticleIdList = new ArrayList<String>();
    private List<String> mViewedArticleIdList = new ArrayList<String>();
    /**
     * Every registered callback receives each forwarded success or failure. registerCallback skips
     * duplicates.
     */
    List<EKMApiCallback<ListArticles>> mEKMCallbackList = new ArrayList<>();
    /**
     * True from loadMore until the response for the current page arrives. It keeps requestLoadMore
     * from sending a second request.
     */
    boolean mIsLoading;
    private boolean mIsEnd;
    /**
     * Id of the last requested page. 0 means nothing has been requested yet, so the first request
     * is page 1.
     */
    int mPageId = 0;
    private static final int PER_PAGE_SIZE = 20;

    public static LoadArticlesWorkFragment getFragment(Activity activity, String appCatalogueName) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        LoadArticlesWorkFragment fragment = (LoadArticlesWorkFragment) fragmentManager.findFragmentByTag(TAG);
        String language = ArticleService.assertLanguage(activity, null);
        // add if needed
        if (fragment == null) {
            fragment = new LoadArticlesWorkFragment(activity, appCatalogueName, language);
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
        } else {
            // check if need to re-init
            if (!fragment.isFragmentAvailable()) {
                // This branch covers an instance whose service is null, such as one built through
                // the no-argument constructor. init sets the service, catalog and language but
                // keeps any loaded data.
                fragment.init(activity, appCatalogueName, language);
            } else if (fragment.needToReset(appCatalogueName, language)) {
                // check if need to reset
                fragment.reset(appCatalogueName, language);
            }
        }
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment. Such an
     * instance has a null service until getFragment calls init.
     */
    public LoadArticlesWorkFragment() {
        // default constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    public LoadArticlesWorkFragment(Activity activity, String appCatalogName, String language) {
        init(activity, appCatalogName, language);
    }

    private void init(Activity activity, String appCatalogName, String language) {
        mArticleService = new ArticleService(activity);
        mAppCatalogName = appCatalogName;
        mLanguage = language;
    }

    private boolean isFragmentAvailable() {
        // check if is available, mArticleService is not null is available
        return mArticleService == null ? false : true;
    }

    /**
     * A null argument never asks for a reset, and && binds tighter than ||. With stored ("a",
     * "en"): ("b", "en") gives true, (null, "fr") gives true, and (null, null) gives false.
     */
    final boolean needToReset(String appCatalogName, String language) {
        return appCatalogName != null && !appCatalogName.equals(mAppCatalogName)
                || language != null && !language.equals(mLanguage);
    }

    /**
     * Also drops all registered callbacks, so observers must register again after a reset.
     */
    private void reset(String appCatalogName, String language) {
        mAppCatalogName = appCatalogName;
        mLanguage = language;
        mPageIdArticlesMap.clear();
        mEKMCallbackList.clear();
        mArticleList.clear();
        mReadArticleIdList.clear();
        mViewedArticleIdList.clear();
        mPageId = 0;
        mIsLoading = false;
        mIsEnd = false;
    }

    public List<Article> getArticleList() {
        // Returns the live list, which updateArticleList clears and refills in place.
        return mArticleList;
    }

    public void setRead(Article article) {
        // The same id can be added more than once; contains still answers correctly.
        mReadArticleIdList.add(article.getId());
    }

    public boolean isRead(Article article) {
        return mReadArticleIdList.contains(article.getId());
    }

    public void setViewed(Article article) {
        mViewedArticleIdList.add(article.getId());
    }

    public boolean isViewed(Article article) {
        return mViewedArticleIdList.contains(article.getId());
    }

    public void requestLoadMore() {
        if (!mIsLoading) {
            loadMore();
        }
    }

    public void registerCallback(EKMApiCallback<ListArticles> callback) {
        // add if not have
        if (!mEKMCallbackList.contains(callback)) {
            mEKMCallbackList.add(callback);
        }
    }

    public void unregisterCallback(EKMApiCallback<ListArticles> callback) {
        mEKMCallbackList.remove(callback);
    }

    public boolean isEnd() {
        return mIsEnd;
    }

    private void loadMore() {
        mIsLoading = true;
        // The page id is raised before the request and passed to the callback, so the response is
        // matched to the page it asked for.
        ++mPageId;
        Map<String, Object> mParamsMap = new HashMap<>();
        mParamsMap.put("Page", mPageId);
        mParamsMap.put("Per_Page", PER_PAGE_SIZE);
        mArticleService.getArticlesList(mAppCatalogName, QueryParameters.ARTICLE_FIELDS_STANDARD, mLanguage, mParamsMap,
                newLoadMoreCallback(mAppCatalogName, mLanguage, mPageId));
    }

    // use global instance checking to verify callback's validity
    private EKMApiCallback<ListArticles> newLoadMoreCallback(final String appCatalogName, final String language, final int pageId) {
        return new EKMApiCallback<ListArticles>() {
            @Override
            public void onSuccess(ListArticles listArticles) {
                // The captured catalog and language are compared with the current ones, so a
                // response from before a reset is dropped.
                if (needToReset(appCatalogName, language)) {
                    return;
                }

                // store the data
                mPageIdArticlesMap.put(pageId, listArticles);
                // Pages that are not the latest are still stored, but only the latest one rebuilds
                // the list, clears mIsLoading and notifies callbacks.
                if (mPageId == pageId) {
                    updateArticleList();
                    mIsLoading = false;
                    for (EKMApiCallback<ListArticles> callback : mEKMCallbackList) {
                        callback.onSuccess(listArticles);
                    }
                }
            }

            @Override
            public void onFail(Response response) {
                if (needToReset(appCatalogName, language)) {
                    return;
                }

                if (mPageId == pageId) {
                    mIsLoading = false;
                    // Steps back so the next request retries the same page. For example, if page 3
                    // fails, mPageId returns to 2 and the next loadMore asks for 3 again.
                    --mPageId;
                    for (EKMApiCallback<ListArticles> callback : mEKMCallbackList) {
                        callback.onFail(response);
                    }
                }
            }
        };
    }

    /**
     * Rebuilds the whole list from page 1 up to mPageId each time, so pages stored out of order
     * end up in page order.
     */
    final void updateArticleList() {
        mArticleList.clear();
        mIsEnd = false;

        for (int i = 1; i <= mPageId; ++i) {
            ListArticles listArticles = mPageIdArticlesMap.get(i);
            // A missing page, or one without articles, ends paging there and lowers mPageId to
            // that page.
            if (listArticles == null || listArticles.getArticles() == null) {
                // set the current largest page id, exit this loop
                mPageId = i;
                mIsEnd = true;
                return;
            }

            List<Article> items = listArticles.getArticles();
            addUniqueArticles(mArticleList, items);

            // For example, pages of 20, 20 and 7 articles give up to 47 articles, with mPageId 3
            // and mIsEnd true. A full last page leaves mIsEnd false, so the next request asks for
            // the following page.
            if (items.size() < PER_PAGE_SIZE) {
                // set the current largest page id, exit this loop
                mPageId = i;
                mIsEnd = true;
                return;
            }
        }
    }

    /**
     * Linear search per new article keeps the first copy of each id and preserves order.
     * Duplicates within the same new batch are also skipped, because each added article is checked
     * against later ones.
     */
    private void addUniqueArticles(List<Article> articles, List<Article> newArticles) {
        for (Article newArticle : newArticles) {
            String id = newArticle.getId();
            boolean isUni = true;
            for (Article articleExist : articles) {
                if (articleExist.getId().equals(id)) {
                    isUni = false;
                    break;
                }
            }
            if (isUni) {
                articles.add(newArticle);
            }
        }
    }

}
