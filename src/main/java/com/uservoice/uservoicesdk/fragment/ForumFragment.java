/*
 * Shows a forum's suggestions in a paged, pull-to-refresh list, with a floating button for posting
 * a new idea. setupView wires the views and then calls setupUserVoice, which obtains a client
 * config (global or cached) and passes on to loadForum. loadForum fetches the forum and triggers
 * the first page through LoadMore. LoadMore works out the next page from the adapter's PageInfo,
 * and getSuggestions requests it. Each response goes through setupSuggestionAdapter, which clears
 * the adapter for a first page, appends the page and mirrors the adapter's pages into
 * tempListSuggestions. The forum, config and pages are saved with the instance state; a restored
 * forum is not fetched again.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.SuggestionAdapter;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.bean.PageInfo;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.event.PostComplete;
import com.uservoice.uservoicesdk.event.UserLogin;
import com.uservoice.uservoicesdk.scrollable.CanScrollVerticallyDelegate;
import com.uservoice.uservoicesdk.service.ClientConfigService;
import com.uservoice.uservoicesdk.service.ForumService;
import com.uservoice.uservoicesdk.ui.FloatingActionButton;
import com.uservoice.uservoicesdk.ui.UListView;
import com.uservoice.uservoicesdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForumFragment extends UserVoiceBaseFragment implements
        CanScrollVerticallyDelegate, Callback<ListSuggestions> {

    private View ForumLoadingBar;
    private SwipeRefreshLayout swipeContainer;
    SuggestionAdapter suggestionAdapter;
    UListView suggestionListView;

    /***
     * Use to temporally store loaded suggestions.
     ***/
    private List<ListSuggestions> tempListSuggestions;

    private FloatingActionButton floatingActionButton;


    /***
     * Use to temporally store selected forum.
     ***/
    Forum forum;


    private ForumService forumService;
    private ClientConfigService clientConfigService;

    ClientConfig mClientConfig;

    /**
     * Replaces the container with a new ForumFragment using open/close animations, and adds it to
     * the back stack so back returns to the previous screen.
     */
    public static void startForumFragment(Forum forum,
                                          ClientConfig clientConfig, FragmentActivity activity, int container) {
        int enterAnimation = R.anim.activity_open_enter;
        int exitAnimation = R.anim.activity_open_exit;
        int enterAnimationPop = R.anim.activity_close_enter;
        int exitAnimationPop = R.anim.activity_close_exit;
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnimation, exitAnimation, enterAnimationPop,
                        exitAnimationPop)
                .replace(container, getInstance(), ForumFragment.class.getName())
                .addToBackStack(ForumFragment.class.getName()).commit();
    }

    public static ForumFragment getInstance() {
        ForumFragment fragment = new ForumFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);
    }


    /**
     * Saves a copy of the adapter's current pages under the Suggestion class name.
     * onRestoreInstanceState reads that same key into tempListSuggestions.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putParcelable(Forum.class.getName(), forum);
        outState.putParcelable(ClientConfig.class.getName(), mClientConfig);
        if (suggestionAdapter != null) {
            outState.putParcelableArrayList(Suggestion.class.getName(),
                    new ArrayList<>(suggestionAdapter
                            .getListSuggestions()));
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        forum = savedInstanceState.getParcelable(Forum.class.getName());
        mClientConfig = savedInstanceState.getParcelable(ClientConfig.class.getName());
        tempListSuggestions = savedInstanceState
                .getParcelableArrayList(Suggestion.class.getName());
    }

    @Override
    protected void init() {
        forumService = new ForumService(getActivity());
        clientConfigService = new ClientConfigService(getActivity());
    }

    @Override
    protected void setupEvent() {

    }

    @Override
    protected void setupView(View view) {
        ForumLoadingBar = findViewById(R.id.ForumLoadingBar);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
// Setup the refresh indicator colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        suggestionListView = (UListView) findViewById(android.R.id.list);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.button_floating_action);


        final int actionBarColor = UserVoice.getConfig().getActionBarColor();
        floatingActionButton.setColorNormal(UserVoice.getConfig()
                .getActionBarColor());

        // Picks the icon resource by whether the action bar colour is close to white.
        if (Utils.isSimilarToWhite(actionBarColor)) {
            floatingActionButton.setImageResource(R.drawable.uv_ic_action_content_new_light);

        } else {
            floatingActionButton.setImageResource(R.drawable.uv_ic_action_content_new);
        }


        // The pressed colour flips the low 12 bits of the action bar colour. For example,
        // 0xFF2196F3 ^ 0x999 gives 0xFF219F6A: the blue byte and the low nibble of green change,
        // while alpha and red stay the same.
        floatingActionButton
                .setColorPressed(UserVoice.getConfig()
                        .getActionBarColor() ^ 0x999);
        floatingActionButton.attachToListView(suggestionListView);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored until the forum has loaded, since the post screen is given the
                // forum.
                if (forum != null) {
                    PostIdeaFragment.startPostIdeaFragment(forum,
                            getActivity(), R.id.container);
                }
            }
        });
        // Starts the config and forum load as the last step, after the swipe container and the
        // button it updates have been found.
        setupUserVoice();
    }

    @Override
    protected void setupAdapter() {
        // FORUM SUGGESTION
        if (tempListSuggestions == null) {
            // A new adapter is built on every call; restored pages, when present, seed it.
            suggestionAdapter = new SuggestionAdapter(getActivity());
        } else {
            suggestionAdapter = new SuggestionAdapter(getActivity(),
                    tempListSuggestions);
        }

        suggestionListView.setAdapter(suggestionAdapter);
    }

    /**
     * After a post, shows the refresh indicator, empties the adapter and asks for page 1 directly
     * rather than through LoadMore.
     */
    public void onEvent(PostComplete event) {
        swipeContainer.setRefreshing(true);
        suggestionAdapter.clear();
        getSuggestions(1);
    }

    /**
     * After a login, the list is emptied and LoadMore picks the page to fetch from whatever
     * PageInfo the adapter then holds.
     */
    public void onEvent(UserLogin event) {
        suggestionAdapter.clear();
        LoadMore();
    }

    /**
     * Setup client config...
     */
    private void setupUserVoice() {
        if (mClientConfig == null) {
            mClientConfig = UserVoice.getClientConfig();
        }
        if (mClientConfig != null) {
            loadForum();
        } else {

            // Posted to the handler, so the indicator is switched on after the current setup pass
            // returns rather than during it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    setLoadingBarVisible(true);
                }
            });
            clientConfigService
                    .getClientConfigFromCache(new Callback<ClientConfig>() {

                        @Override
                        public void failure(RetrofitError arg0) {
                            // failed to get Client key
                            setLoadingBarVisible(false);
                        }

                        @Override
                        public void success(ClientConfig arg0,
                                            Response arg1) {
                            if (arg0 != null) {
                                mClientConfig = arg0;
                                loadForum();
                            } else {
                                // A null config from the cache closes the screen.
                                finish();
                            }
                        }
                    });

        }
    }

    /**
     * Load Forum if not loaded yet and feedback is enabled
     * <p/>
     */
    final void loadForum() {

        // A forum that is already present is not fetched again; only the listeners are attached.
        // When feedback is disabled, nothing is loaded. mClientConfig must be non-null here.
        if (forum == null) {

            if (mClientConfig.isFeedbackEnabled()) {
                // A configured forum id takes precedence. The value -1 means the client config's
                // default forum is used instead.
                int forumId = UserVoice.getConfig().getForumId() == -1 ? mClientConfig
                        .getForum().getId() : UserVoice.getConfig().getForumId();
                forumService.getForum(forumId, new Callback<Forum>() {

                    @Override
                    public void success(Forum arg0, Response arg1) {
                        // A result that arrives while the fragment is not visible is dropped, and
                        // forum stays null.
                        if(isVisible()) {
                            forum = arg0;
                            setupForumEvents();
                            LoadMore();
                        }
                    }

                    @Override
                    public void failure(RetrofitError arg0) {
                        setLoadingBarVisible(false);
                    }
                });
            }
        } else {
            setupForumEvents();
        }

    }

    /**
     * Attaches the load-more, pull-to-refresh and item-click listeners. It is called only once a
     * forum exists, because each listener leads to a request or a screen that uses it.
     */
    protected void setupForumEvents() {

        suggestionListView
                .setOnLoadMoreListener(new UListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        LoadMore();
                    }
                });

        swipeContainer
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing the page info makes LoadMore request page 1.
                        // setupSuggestionAdapter then drops the old items before adding the
                        // response.
                        suggestionAdapter.clearCurrentPageInfo();
                        LoadMore();
                    }
                });
        suggestionListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Position 0 is ignored. Any other position opens the comment screen for
                        // that adapter item.
                        if (position != 0) {
                            if (suggestionAdapter != null) {
                                CommentFragment.startForumFragment(
                                        forum, suggestionAdapter.getItem(position),
                                        getActivity(), R.id.container);
                            }
                        }
                    }

                });
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_forum;
    }


    @Override
    protected boolean enableEventBus() {
        return true;
    }

    /**
     * With no page info, the incoming list is treated as a first page, so old items are cleared
     * before it is added; later pages are appended. The adapter's pages are then copied into
     * tempListSuggestions for saving.
     */
    final void setupSuggestionAdapter(ListSuggestions list) {
        if (suggestionAdapter.getCurrentPageInfo() == null) {
            suggestionAdapter.clear();
        }
        suggestionAdapter.add(list);
        tempListSuggestions = suggestionAdapter.getListSuggestions();
    }

    /**
     * Handles a result the same way as the callback inside getSuggestions: it stops the indicator
     * and ends the list's load-more state.
     */
    @Override
    public void failure(RetrofitError arg0) {
        setLoadingBarVisible(false);
        suggestionListView.onLoadMoreComplete();
    }

    @Override
    public void success(ListSuggestions arg0, Response arg1) {
        setLoadingBarVisible(false);
        setupSuggestionAdapter(arg0);
        suggestionListView.onLoadMoreComplete();
    }

    /**
     * Shows the indicator only for a first load. It requests 20 suggestions per page, sorted as
     * the subdomain specifies, and needs both forum and mClientConfig to be set.
     */
    private void getSuggestions(int page) {
        if (suggestionAdapter.getCurrentPageInfo() == null) {
            setLoadingBarVisible(true);
        }
        forumService.getForumSuggestions(page, 20,
                mClientConfig.getSubdomain().getSuggestionSort(),
                forum.getId(), new Callback<ListSuggestions>() {

                    @Override
                    public void failure(RetrofitError arg0) {
                        setLoadingBarVisible(false);
                        suggestionListView.onLoadMoreComplete();
                    }

                    @Override
                    public void success(ListSuggestions arg0, Response arg1) {
                        setLoadingBarVisible(false);
                        setupSuggestionAdapter(arg0);
                        suggestionListView.onLoadMoreComplete();
                    }
                });
    }

    /**
     * Uses the swipe container's refresh indicator as the loading state. Hiding it also makes the
     * floating button visible.
     */
    final void setLoadingBarVisible(boolean flag) {
        if (flag) {
            swipeContainer.setRefreshing(true);

        } else {
            swipeContainer.setRefreshing(false);
            floatingActionButton.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Fetches the next page only while records remain. For example, with 45 records on page 2 at
     * 20 per page, 45 > 40, so page 3 is requested; with 40 records nothing is fetched. With no
     * page info yet, page 1 is requested.
     */
    final void LoadMore() {
        if (suggestionAdapter.getCurrentPageInfo() != null) {
            PageInfo currentPageInfo = suggestionAdapter.getCurrentPageInfo();
            if (currentPageInfo.getTotal_records() > currentPageInfo
                    .getPage() * currentPageInfo.getPer_page()) {
                int nextpage = currentPageInfo.getPage() + 1;
                getSuggestions(nextpage);
            }
        } else {
            getSuggestions(1);
        }
    }

    /**
     * Reports false until setupView has found the list.
     */
    @Override
    public boolean canScrollVertically(int i) {
        return suggestionListView != null ? suggestionListView
                .canScrollVertically(i) : false;
    }

}
