/*
 * Shows one article's title and HTML answer, either from an Article put in the arguments as a
 * parcelable or, when only an id is given, by loading it from the backend that the backend id
 * selects. init reads the parcelable, setupView finds the two views, and setupAdapter then shows
 * the article at once or starts the load. showArticle needs the views that setupView finds, so
 * setupAdapter has to run after setupView. Showing an article marks it read through the optional
 * ReadListener.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.api.UserVoiceZenCareApiConfig;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.QueryParameters;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One article: its title and HTML answer. Given an id, it loads the article from its backend (0 ZenUI, 1 ZenCare,
 * 2 the knowledge base).
 */
public class ArticleFragment extends UserVoiceBaseFragment {
    private static final String TAG = "ArticleFragment";
    /**
     * These argument keys serve the id-only path; BACKEND_ID is also read as an extra from the
     * starting activity's intent, where a missing extra gives 0.
     */
    private static final String ARTICLE_ID = "article_id";
    private static final String BACKEND_ID = "backend_id";

    /**
     * showArticle calls setRead only while isRead is false, so a host that keeps the flag is told
     * about each article once, even when it is shown again.
     */
    public interface ReadListener {
        void setRead();

        boolean isRead();
    }

    /**
     * Set in init from the arguments or by a finished load; setupAdapter uses a null value to tell
     * the id-only path from the passed-article path.
     */
    private Article mArticle;
    private ReadListener mReadListener;
    private TextView mTitle;
    private WebView mWebView;

    /**
     * Same as the two-argument form with the FAQ type.
     */
    public static ArticleFragment getInstance(Article article) {
        return getInstance(article, UserVoice.ArticleType.FAQ);
    }

    /**
     * The article is stored under its class name, which is the key that init reads it back from.
     */
    public static ArticleFragment getInstance(Article article, UserVoice.ArticleType type) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putParcelable(Article.class.getName(), article);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the article of this id, from the backend the activity was started for.
     */
    public static void startArticleFragment(FragmentActivity activity, int container, int articleId) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putInt(ARTICLE_ID, articleId);
        // The backend comes from the activity's intent, so an activity started without the extra
        // loads from backend 0.
        args.putInt(BACKEND_ID, activity.getIntent().getIntExtra(BACKEND_ID, 0));
        fragment.setArguments(args);
        // Not added to the back stack, so Back does not undo this replacement.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(container, fragment, ArticleFragment.class.getName()).commit();
    }

    public static void startArticleFragment(FragmentActivity activity, int container, int backendId, Article article,
            ClientConfig clientConfig) {
        // Uses open and close animations and adds the transaction to the back stack, so Back
        // returns to the fragment that the container showed before.
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter,
                        R.anim.activity_close_exit)
                .replace(container, getInstance(article), ArticleFragment.class.getName())
                .addToBackStack(ArticleFragment.class.getName()).commit();
    }

    public void setReadListener(ReadListener readListener) {
        mReadListener = readListener;
    }

    public Article getArticle() {
        return mArticle;
    }

    @Override
    protected void init() {
        // getParcelable gives null on the id-only path, where no article was put in the arguments.
        mArticle = getArguments().getParcelable(Article.class.getName());
    }

    @Override
    protected void setupView(View view) {
        mTitle = (TextView) findViewById(R.id.uv_article_title);
        mWebView = (WebView) findViewById(R.id.uv_webview);
    }

    @Override
    protected void setupAdapter() {
        // A passed article is shown at once; otherwise an id in the arguments starts a load, and
        // with neither the views stay empty.
        if (mArticle != null) {
            showArticle();
        } else if (getArguments().containsKey(ARTICLE_ID)) {
            loadArticle(getArguments().getInt(ARTICLE_ID), getArguments().getInt(BACKEND_ID));
        }
    }

    @Override
    protected void setupEvent() {
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_article;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    private void loadArticle(int articleId, int backendId) {
        // This is the shared result path of all three backends; the knowledge-base callback
        // forwards its article here with a null Response.
        final Callback<Article> callback = new Callback<Article>() {
            @Override
            public void success(Article article, Response response) {
                mArticle = article;
                // A load can finish after the view is gone; the article is then kept in mArticle
                // but not shown.
                if (getView() != null) {
                    showArticle();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed load is only logged, and the title and page stay empty.
                LogUtils.w(TAG, "Failed to load article", error.getMessage());
            }
        };
        ArticleService articleService = new ArticleService(getActivity());
        // Backend 2 also reports the read to the knowledge base and answers through its own
        // callback type.
        if (backendId == 2) {
            articleService.getArticleAndReportRead(String.valueOf(articleId), QueryParameters.ARTICLE_FIELDS_STANDARD, null,
                    new EKMApiCallback<Article>() {
                        @Override
                        public void onSuccess(Article article) {
                            callback.success(article, null);
                        }

                        @Override
                        public void onFail(Response response) {
                            LogUtils.w(TAG, "Failed to load article", response);
                        }
                    });
        } else if (backendId == 1) {
            // Backend 1 takes its URL and OAuth token pair from the ZenCare config, so that TOKEN
            // has to be set before this runs.
            articleService.getArticle(UserVoiceZenCareApiConfig.API_URL, UserVoiceZenCareApiConfig.TOKEN.getOauthToken(),
                    UserVoiceZenCareApiConfig.TOKEN.getOauthTokenSecret(), articleId, callback);
        } else {
            // Any other id, 0 included, uses the default client.
            articleService.getArticle(articleId, callback);
        }
    }

    private void showArticle() {
        mTitle.setText(mArticle.getTitle());
        // With a null base URL the WebView treats the page as about:blank content.
        mWebView.loadDataWithBaseURL(null, mArticle.getAnswerHTML(), "text/html", "UTF-8", null);
        if (mReadListener != null && !mReadListener.isRead()) {
            mReadListener.setRead();
        }
    }
}
