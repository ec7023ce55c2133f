package com.teltario.userfeedback.util;

import android.content.Context;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.ekm.AppCatalog;

/**
 * Counts the ZenUI top FAQs not listed yet, as CheckCSCTopTask does for ZenCare's.
 */
public class CheckZenUITopTask extends CheckCSCTopTask {
    public static final String PREFERENCE_NAME = "asus.preference.faq_zenui";
    public static final String KEY_TOTAL_UNREAD = "total_unread_zenui_article";

    public CheckZenUITopTask(Context context, NoticesCallback callback, boolean forceDownload) {
        super(context, callback, forceDownload);
    }

    @Override
    protected boolean isCounted(Article article) {
        return AppCatalog.isZenUICatalog(article.getTopic().getName());
    }

    @Override
    protected String getPreferenceName() {
        return PREFERENCE_NAME;
    }

    @Override
    protected String getTotalKey() {
        return KEY_TOTAL_UNREAD;
    }
}
