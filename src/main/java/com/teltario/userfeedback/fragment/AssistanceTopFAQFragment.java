package com.teltario.userfeedback.fragment;

import android.os.Bundle;

import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.QueryParameters;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The Assistance screen's first tab: the knowledge base's top FAQs.
 */
public class AssistanceTopFAQFragment extends BaseTopFAQFragment {

    public static AssistanceTopFAQFragment create() {
        return new AssistanceTopFAQFragment();
    }

    public static AssistanceTopFAQFragment create(String articleId) {
        AssistanceTopFAQFragment fragment = new AssistanceTopFAQFragment();
        Bundle args = new Bundle();
        args.putString(AssistancePagerFragment.KEY_ARTICLE_ID, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadPage(int page, EKMApiCallback<ListArticles> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(QueryParameters.DISPLAY, QueryParameters.DISPLAY_TOPFAQ);
        params.put(QueryParameters.SORT, QueryParameters.ARTICLES_SORT_PRIORITY);
        params.put(QueryParameters.PAGE, page);
        params.put(QueryParameters.PER_PAGE, 20);
        new ArticleService(getActivity()).getArticlesList(QueryParameters.ARTICLE_CATALOGS_ALL, "2,3,4,5,7,9,10,17",
                Utils.getLanguageTag(UserFeedbackUtil.getSavedLocale(getActivity())), params, callback);
    }

    @Override
    protected String getPreferenceKey4BadgeCount(String articleId) {
        return "read_article_for_badge_count_" + articleId;
    }

    @Override
    protected String getPreferenceKey4TotalBadgeCount() {
        return "total_unread_assistance_article";
    }

    @Override
    protected String getPreferenceName4BadgeCount() {
        return "asus.preference.faq_assistance";
    }

    @Override
    public void onRated() {
        MyApplication.sendEvent("Rating", "Click", "From Assistance", null);
    }
}
