/*
 * Supplies the top-FAQ tab's pages and badge keys to BaseTopFAQFragment. Each page is fetched
 * through CheckCSCTopTask, narrowed to the articles whose topic name AppCatalog.isCSCCatalog
 * accepts, and then passed to the base class's callback. The unread-badge counts are kept in the
 * preference file and total key that CheckCSCTopTask names, so this tab and that task share the
 * same counts.
 */
package com.teltario.userfeedback.fragment;

import android.os.Bundle;

import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.util.CheckCSCTopTask;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.AppCatalog;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;

import java.util.Iterator;

/**
 * The Assistance screen's first tab: the knowledge base's ZenCare (CSC) top FAQs.
 */
public class AssistanceTopFAQFragment extends BaseTopFAQFragment {

    public static AssistanceTopFAQFragment create() {
        return new AssistanceTopFAQFragment();
    }

    public static AssistanceTopFAQFragment create(String articleId) {
        AssistanceTopFAQFragment fragment = new AssistanceTopFAQFragment();
        Bundle args = new Bundle();
        // The article id travels as a fragment argument under the pager's key, so it survives the
        // fragment being recreated.
        args.putString(AssistancePagerFragment.KEY_ARTICLE_ID, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadPage(int page, final EKMApiCallback<ListArticles> callback) {
        CheckCSCTopTask.loadTopFAQ(getActivity(), page, new EKMApiCallback<ListArticles>() {
            @Override
            public void onSuccess(ListArticles result) {
                // ZenCare's (CSC) top FAQs only
                Iterator<Article> articles = result.getArticles().iterator();
                // Removes through the iterator, which drops items mid-loop without a
                // ConcurrentModificationException; a page can end up shorter than fetched, or even
                // empty.
                while (articles.hasNext()) {
                    if (!AppCatalog.isCSCCatalog(articles.next().getTopic().getName())) {
                        articles.remove();
                    }
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFail(Response response) {
                callback.onFail(response);
            }
        });
    }

    @Override
    protected String getPreferenceKey4BadgeCount(String articleId) {
        // There is one key per article; for example, id 42 gives read_article_for_badge_count_42.
        return "read_article_for_badge_count_" + articleId;
    }

    @Override
    protected String getPreferenceKey4TotalBadgeCount() {
        return CheckCSCTopTask.KEY_TOTAL_UNREAD;
    }

    @Override
    protected String getPreferenceName4BadgeCount() {
        return CheckCSCTopTask.PREFERENCE_NAME;
    }

    @Override
    public void onRated() {
        MyApplication.sendEvent("Rating", "Click", "From Assistance", null);
    }
}
