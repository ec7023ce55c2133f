/*
 * Shows a list of knowledge-base articles for a topic and opens an article pager when one is
 * tapped. On each resume, setupUserVoice makes sure a client config is present, taken from
 * UserVoice or, when the backend id is 0, from the cache service. It then calls
 * setupKnowledgeBase, which fetches the topic's articles, may retry once with the secondary topic
 * id, and hands the result to portalAdapter. The fetched ListArticles is kept in tempListArticles,
 * saved and restored with the instance state, and reused instead of being fetched again. When a
 * load ends, switchLoadingAndListView shows the list or the empty view and hides the loading bar.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.FAQAdapter;
import com.uservoice.uservoicesdk.adapter.FAQAdapter.OnPortalItemClick;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.scrollable.CanScrollVerticallyDelegate;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.service.ClientConfigService;
import com.uservoice.uservoicesdk.service.ForumService;
import com.uservoice.uservoicesdk.util.LogUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FAQFragment extends UserVoiceBaseFragment implements
        CanScrollVerticallyDelegate {
    private static final String TAG = "FAQFragment";
    /**
     * Created by setupAdapter through getFAQAdapter and kept afterwards. It must exist before
     * setupEvent or any article callback runs, because both call it directly.
     */
    FAQAdapter portalAdapter;

    /*** Use to temporally store loaded articles.* */
    ListArticles tempListArticles;

    private ArticleService articleService;
    private ClientConfigService clientConfigService;
    private ForumService forumService;

    ClientConfig mClientConfig;
    /**
     * Read from the "backend_id" argument, or -1 when absent. Only the value 0 lets setupUserVoice
     * fall back to the client config cache.
     */
    private int mBackendId;

    private Forum tempForum;

    private RecyclerView portalList;

    private TextView mEmptyView;
    private View mLoadingBar;

    /**
     * Builds a fresh adapter on each call. setupAdapter calls it only while portalAdapter is null,
     * so an instance keeps its first adapter.
     */
    public FAQAdapter getFAQAdapter() {
        return new FAQAdapter(getActivity());
    }

    /**
     * Instantiates the given subclass through its no-arg constructor and passes backendId under
     * "backend_id". If reflection throws, it logs the error and returns a plain FAQFragment with
     * no arguments bundle.
     */
    public static FAQFragment getInstance(Class<? extends FAQFragment> clz, int backendId) {

        try {
            FAQFragment fragment = clz.newInstance();
            Bundle args = new Bundle();
            args.putInt("backend_id", backendId);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            FAQFragment fragment = new FAQFragment();
            LogUtils.e(TAG, "getInstance() - failed", e);
            return fragment;
        }

    }

    /**
     * Stores the article list, client config and backend id under the keys onRestoreInstanceState
     * reads back. A recreated fragment can then reuse the articles without a new request.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putParcelable(ListArticles.class.getName(), tempListArticles);
        outState.putParcelable(ClientConfig.class.getName(), mClientConfig);
        outState.putInt("backend_id", mBackendId);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        tempListArticles = savedInstanceState.getParcelable(ListArticles.class
                .getName());
        mClientConfig = savedInstanceState.getParcelable(ClientConfig.class
                .getName());
        mBackendId = savedInstanceState
                .getInt("backend_id");
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);
    }


    /**
     * Creates the services with the hosting activity and reads the backend id. getActivity() and
     * getArguments() must both be non-null when this runs.
     */
    @Override
    protected void init() {
        articleService = new ArticleService(getActivity());
        clientConfigService = new ClientConfigService(getActivity());
        forumService = new ForumService(getActivity());

        mBackendId = getArguments().getInt("backend_id", -1);

    }

    /**
     * Runs the config-and-articles load on every resume. Once tempListArticles is set, this only
     * refills the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupUserVoice();
    }

    /**
     * Setup client config...
     */
    private void setupUserVoice() {
        // Takes the global client config when none was restored. The cache is queried only when
        // the config is still missing and the backend id is exactly 0. Otherwise it goes straight
        // to the articles, even with no config, since that load reads only topic ids from
        // UserVoice.getConfig().
        if (mClientConfig == null) {
            mClientConfig = UserVoice.getClientConfig();
        }
        if (mClientConfig == null && mBackendId == 0) {
            clientConfigService
                    .getClientConfigFromCache(new Callback<ClientConfig>() {

                        @Override
                        public void failure(RetrofitError error) {
                            switchLoadingAndListView(false);
                            // failed to get Client key
                        }

                        @Override
                        public void success(ClientConfig arg0,
                                            Response arg1) {
                            if (arg0 != null) {
                                mClientConfig = arg0;
                                setupKnowledgeBase();
                            } else {
                                // A null config from the cache closes the screen instead of
                                // loading articles.
                                finish();
                            }
                        }
                    });
        } else {
            setupKnowledgeBase();
        }

    }

    /**
     * Load Articles for the configured topic-id
     * <p/>
     */
    final void setupKnowledgeBase() {
        // Starts from the primary topic id and allows one fallback to the secondary id.
        setupKnowledgeBase(UserVoice.getConfig().getTopicId(), true);
    }

    /**
     * Load Articles with specific topicId
     *
     * @param topicId                    target topic-id
     * @param trySecondaryTopIdIfEmpty	 pass <code>true</code> in case secondary topic-id should be used if no articles for given topic-id are found.
     *                                   For internal recursively calls only.
     */
    final void setupKnowledgeBase(final int topicId, final boolean trySecondaryTopIdIfEmpty) {
        // A topic id of -1 means no topic is set, and nothing is requested or shown.
        if (topicId != -1) {

            if (tempListArticles == null) {
                articleService.getArticlesListByTopicId(topicId, new Callback<ListArticles>() {
                    @Override
                    public void failure(RetrofitError error) {
                        switchLoadingAndListView(false);
                    }
                    @Override
                    public void success(ListArticles arg0, Response arg1) {
                        // A response counts as valid when there is no Response or its reason text
                        // is empty. For example, a valid response with 3 articles shows them. A
                        // response with a reason and 0 articles switches to the secondary topic
                        // id, if one is set and this is the first attempt; otherwise that empty
                        // list is shown.
                        final boolean isValidData = (arg1 == null || TextUtils.isEmpty(arg1.getReason()));
                        LogUtils.d(TAG, "Cache callback", isValidData);
                        if (arg0 != null) {
                            if (isValidData && arg0.getArticles().size() > 0 || !isValidData) { // ensure valid data
                                if (!isValidData && arg0.getArticles().size() <= 0 && // only if no article could be found
                                        trySecondaryTopIdIfEmpty && // and if not yet the fallback (secondary topic-id) was tried
                                        UserVoice.getConfig().getSecondaryTopicId() != -1) { // and if there is one set
                                    // The recursive call passes false, so at most one fallback
                                    // request is made. tempListArticles is still null at that
                                    // point, so that call does issue a request.
                                    LogUtils.d(TAG, "Load articles from secondary topic id...");
                                    // try to go with the secondary topic-id
                                    setupKnowledgeBase(UserVoice.getConfig().getSecondaryTopicId(), false);
                                } else {
                                    // we've got our data
                                    tempListArticles = arg0;
                                    portalAdapter.setArticleList(arg0.getArticles());
                                    switchLoadingAndListView(false);
                                }
                            }
                        } else {
                            // A response with no list object at all ends the screen.
                            finish();
                        }
                    }
                });
            } else {


                // On this reuse path no request is made. The loading bar is hidden and the stored
                // articles refill the adapter, while the empty view is left as it was.
                if (mLoadingBar != null) {
                    mLoadingBar.setVisibility(View.GONE);
                }
                portalAdapter.setArticleList(tempListArticles.getArticles());

            }

        }

    }

    @Override
    protected void setupView(View view) {
        portalList = (RecyclerView) findViewById(R.id.uv_portal_list);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mLoadingBar = findViewById(R.id.loading_bar);
        // RecyclerView lays out no rows without a layout manager, so one is set as soon as the
        // list is found.
        portalList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void setupAdapter() {

        if (portalAdapter == null) {
            portalAdapter = getFAQAdapter();
        }
        portalList.setAdapter(portalAdapter);
    }

    @Override
    protected void setupEvent() {
        portalAdapter
                .setListener(new FAQAdapter.OnPortalItemClick() {
                    @Override
                    public void OnArticleItemClick(Article article, int position) {
                        toArticleFragment(position, article);
                    }
                });
    }

    @Override
    protected int setupLayout() {
        return R.layout.uf_sdk_fragment_faq;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    /**
     * With showLoading false, the adapter's item count decides what is shown: 0 items gives the
     * empty view, anything more gives the list. The adapter must already be attached to
     * portalList.
     */
    public void switchLoadingAndListView(boolean showLoading) {
        if (showLoading) {
            mLoadingBar.setVisibility(View.VISIBLE);
            portalList.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mLoadingBar.setVisibility(View.GONE);
            if (portalList.getAdapter().getItemCount() > 0) {
                portalList.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            } else {
                portalList.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Opens the pager over the whole stored list at the tapped position. Before any list is
     * stored, a tap does nothing.
     */
    final void toArticleFragment(int position, Article article) {
        if (tempListArticles != null) {
            FixedArticlePagerFragment.startArticlePagerFragment(
                    getActivity(),
                    R.id.container,
                    tempListArticles.getArticles(),
                    position);
        }
    }

    /**
     * Replaces the container's content with a new instance, tagged with the subclass name, without
     * adding it to the back stack.
     */
    public static void startFAQFragment(FragmentActivity activity, Class<? extends FAQFragment> clazz, int container, int backedId) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(container, getInstance(clazz, backedId), clazz.getName()).commit();
    }

    /**
     * Reports false until setupView has found the list.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return portalList != null
                ? portalList.canScrollVertically(direction) : false;
    }

}
