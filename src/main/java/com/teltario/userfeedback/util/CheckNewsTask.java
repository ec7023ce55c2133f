package com.teltario.userfeedback.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.teltario.userfeedback.R;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Counts the news articles the news list has not shown yet, keeps the count as total_unread_article and hands it to
 * the callback. A forced download waits for the network's answer; otherwise the first answer counts.
 */
public class CheckNewsTask extends AsyncTask<Integer, Void, Integer> {
    private static final String TAG = CheckNewsTask.class.getSimpleName();
    static final String PREFERENCE = "asus.preference.userfeedback";
    static final String KEY_TOTAL_UNREAD = "total_unread_article";

    private final Context mContext;
    private final NoticesCallback mCallback;
    private final boolean mForceDownload;

    public CheckNewsTask(Context context, NoticesCallback callback, boolean forceDownload) {
        mContext = context.getApplicationContext();
        mCallback = callback;
        mForceDownload = forceDownload;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        int topicId = UserFeedbackUtil.getLocaledTopicID(mContext, R.integer.topic_id_NEWS);
        ListArticles news = load(topicId);
        if (news != null && news.getArticles() != null && news.getArticles().isEmpty()) {
            // as the news list: an empty local topic falls back to the en-US one, booked under the local one
            news = load(UserFeedbackUtil.getLocaledTopicID(mContext, Locale.US, R.integer.topic_id_NEWS));
        }
        if (news == null || news.getArticles() == null) {
            return null;
        }
        SharedPreferences shown = mContext.getSharedPreferences("asus.preference.faq_" + topicId, Context.MODE_PRIVATE);
        int unread = 0;
        for (Article article : news.getArticles()) {
            if (!shown.getBoolean("read_article_for_badge_count_" + article.getId(), false)) {
                unread++;
            }
        }
        return unread;
    }

    private ListArticles load(int topicId) {
        final ListArticles[] news = new ListArticles[1];
        final CountDownLatch done = new CountDownLatch(1);
        new ArticleService(mContext).getArticlesListByTopicId(1, 250, "ordered", topicId, new Callback<ListArticles>() {
            @Override
            public void success(ListArticles listArticles, Response response) {
                if (done.getCount() > 0 && (!mForceDownload || !TextUtils.isEmpty(response.getReason()))) {
                    news[0] = listArticles;
                    done.countDown();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtils.w(TAG, "Unable to get the news", error);
                done.countDown();
            }
        });
        try {
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
        return news[0];
    }

    @Override
    protected void onPostExecute(Integer unread) {
        if (unread != null) {
            mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
                    .putInt(KEY_TOTAL_UNREAD, unread).commit();
            if (mCallback != null) {
                mCallback.onNewArticlesCalcComplete(unread);
            }
        }
    }
}
