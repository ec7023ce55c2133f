package com.teltario.userfeedback.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.AppCatalog;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.QueryParameters;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Counts the ZenCare (CSC) top FAQs the Assistance screen has not listed yet, keeps the count and hands it to the
 * callback. A forced download waits for the network's answer; otherwise the first answer counts.
 */
public class CheckCSCTopTask extends AsyncTask<Integer, Void, Integer> {
    public static final String PREFERENCE_NAME = "asus.preference.faq_assistance";
    public static final String KEY_TOTAL_UNREAD = "total_unread_assistance_article";

    private final Context mContext;
    private final NoticesCallback mCallback;
    private final boolean mForceDownload;

    public CheckCSCTopTask(Context context, NoticesCallback callback, boolean forceDownload) {
        mContext = context.getApplicationContext();
        mCallback = callback;
        mForceDownload = forceDownload;
    }

    /**
     * The knowledge base's top FAQs, by priority.
     */
    public static void loadTopFAQ(Context context, int page, EKMApiCallback<ListArticles> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(QueryParameters.DISPLAY, QueryParameters.DISPLAY_TOPFAQ);
        params.put(QueryParameters.SORT, QueryParameters.ARTICLES_SORT_PRIORITY);
        params.put(QueryParameters.PAGE, page);
        params.put(QueryParameters.PER_PAGE, 20);
        new ArticleService(context).getArticlesList(QueryParameters.ARTICLE_CATALOGS_ALL, QueryParameters.ARTICLE_FIELDS_STANDARD,
                Utils.getLanguageTag(UserFeedbackUtil.getSavedLocale(context)), params, callback);
    }

    /** This task's top FAQs among all. */
    protected boolean isCounted(Article article) {
        return AppCatalog.isCSCCatalog(article.getTopic().getName());
    }

    protected String getPreferenceName() {
        return PREFERENCE_NAME;
    }

    protected String getTotalKey() {
        return KEY_TOTAL_UNREAD;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        final ListArticles[] top = new ListArticles[1];
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadTopFAQ(mContext, 1, new EKMApiCallback<ListArticles>() {
                    @Override
                    public void onSuccess(ListArticles result, boolean isCache) {
                        if (!mForceDownload || !isCache) {
                            onSuccess(result);
                        }
                    }

                    @Override
                    public void onSuccess(ListArticles result) {
                        if (done.getCount() > 0) {
                            top[0] = result;
                            done.countDown();
                        }
                    }

                    @Override
                    public void onFail(Response response) {
                        done.countDown();
                    }
                });
            }
        });
        try {
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
        if (top[0] == null || top[0].getArticles() == null) {
            return null;
        }
        SharedPreferences listed = mContext.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        Set<String> unread = new HashSet<>();
        List<Article> articles = top[0].getArticles();
        for (Article article : articles) {
            if (isCounted(article) && !listed.getBoolean("read_article_for_badge_count_" + article.getId(), false)) {
                unread.add(article.getId());
            }
        }
        return unread.size();
    }

    @Override
    protected void onPostExecute(Integer unread) {
        if (unread != null) {
            mContext.getSharedPreferences(CheckNewsTask.PREFERENCE, Context.MODE_PRIVATE).edit()
                    .putInt(getTotalKey(), unread).commit();
            if (mCallback != null) {
                mCallback.onNewArticlesCalcComplete(unread);
            }
        }
    }
}
