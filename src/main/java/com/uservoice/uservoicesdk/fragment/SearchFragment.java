/*
 * Runs an in-app search of help content. A query submitted in the action-bar SearchView is passed
 * by `search()` to `SearchService`, together with forum and topic ids, and this fragment receives
 * the reply as the Retrofit callback. `success` applies a reply only when its query equals
 * `tempQuery`, the last submitted query, so late replies for older queries are dropped. Accepted
 * results live in both `currentListInstantAnswers` and the adapter. They are saved and restored
 * with the instance state, along with the query text. A single action-bar tab shows the article
 * count, and tapping a row opens an article or a forum screen.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnActionExpandListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.SearchView.OnSuggestionListener;
import android.widget.Toast;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.SearchAdapter;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.ListInstantAnswers;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.service.SearchService;

import java.lang.reflect.Method;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchFragment extends UserVoiceBaseFragment implements Callback<ListInstantAnswers> {

    public enum SearchType {
        Article
    }

    private ListView searchListView;
    private View emptyHint;
    private SearchService searchService;
    private Tab articlesTab;

    SearchView searchView;
    ClientConfig clientConfig;
    SearchType searchType;
    SearchAdapter searchAdapter;
    /**
     * Last accepted result list, set by `success` or by restored state. `setupAdapter` and tab
     * selection reuse it, so they stay null-safe when no search has finished.
     */
    ListInstantAnswers currentListInstantAnswers;

    /**
     * Query that the next reply must match. It is set on submit, on restore and on row click, and
     * `setupSearchView` puts it back into the field.
     */
    String tempQuery;
    /**
     * Set to true when a row click opens another fragment, and reset to false by `init`.
     */
    boolean startFragment;

    private View progressBar;

    /**
     * The type is stored by ordinal, and `init` turns it back with `values()[ordinal]`, so
     * reordering `SearchType` changes how existing arguments are read.
     */
    public static SearchFragment getInstance(ClientConfig config, SearchType type) {
        final SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(SearchType.class.getName(), type.ordinal());
        args.putParcelable(ClientConfig.class.getName(), config);
        fragment.setArguments(args);
        return fragment;
    }

    public static void startSearchFragment(FragmentActivity activity, int containerViewId, ClientConfig config, SearchType type) {
        SearchFragment fragment = getInstance(config, type);
        // The fragment is added to the back stack under its class name, so the `popBackStack` on
        // search-view collapse returns to the previous screen.
        activity.getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment, SearchFragment.class.getName()).addToBackStack(SearchFragment.class.getName()).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (searchAdapter != null) {
            outState.putParcelable(ListInstantAnswers.class.getName(), searchAdapter.getListInstantAnswers());
        }
        if (searchView != null && searchView.getQuery() != null) {
            outState.putString(SearchView.class.getName(), searchView.getQuery().toString());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // These fields are only read later: `setupAdapter` uses the list and `setupSearchView`
        // uses the query, so restore must happen before those run.
        currentListInstantAnswers = savedInstanceState.getParcelable(ListInstantAnswers.class.getName());
        tempQuery = savedInstanceState.getString(SearchView.class.getName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.uv_menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.uv_action_search);
        // The view is expanded before the listener is attached, so the initial expansion does not
        // reach it. Collapsing the search field leaves this screen through `popBackStack`.
        menuItem.expandActionView();
        menuItem.setOnActionExpandListener(new OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                popBackStack();
                return false;
            }
        });
        setupSearchView((SearchView) menuItem.getActionView());
    }

    protected void onNewIntent(Intent intent) {
        // Verify the action and get the query
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            // An empty query, or a menu that has not been created yet (`searchView` is null),
            // makes the intent a no-op. `setQuery(..., true)` submits the query, which runs
            // `onQueryTextSubmit`.
            if (!TextUtils.isEmpty(query) && searchView != null) {
                searchView.setQuery(query, true);
            }
        }
    }

    private void setupSearchView(SearchView searchView) {
        this.searchView = searchView;

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Binds the field to the activity's searchable configuration, which is where the
        // suggestion adapter read by `getSuggestion` comes from.
        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        LayoutParams searchViewParams = searchView.getLayoutParams();
        if (searchViewParams != null) {
            searchViewParams.width = LayoutParams.MATCH_PARENT;
        }

        // The `false` flag restores the text without submitting it, so recreation does not send a
        // new request.
        if (!TextUtils.isEmpty(tempQuery)) {
            this.searchView.setQuery(tempQuery, false);
        }

        GAManager.SEARCH.click(getActivity(), UserVoice.getConfig() != null ?
            UserVoice.getConfig().getAppId() : "UnKnown");

        this.searchView.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // This query also shows the SDK version in a toast; the normal search below still
                // runs.
                if (TextUtils.equals(query.toLowerCase(), "sdk version")) {
                    Toast.makeText(UserVoice.getContext(), UserVoice.getVersion(), Toast.LENGTH_LONG).show();
                }

                GAManager.SEARCH.search(getActivity(), UserVoice.getConfig() != null ?
                        UserVoice.getConfig().getAppId() : "UnKnown", query);
                // `tempQuery` must be set before `search()`, or the matching check in `success`
                // would drop this reply. The counter and the list are cleared while the request is
                // in flight.
                tempQuery = query;
                updateTabCouter(0, 0, 0);
                searchAdapter.clear();
                search(query);
                hideKeyboard();
                SearchFragment.this.searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        this.searchView.setOnSuggestionListener(new OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Submits the chosen suggestion as a query. Returning false leaves the
                // SearchView's default suggestion handling in place.
                SearchFragment.this.searchView.setQuery(getSuggestion(position), true);
                return false;
            }
        });
    }

    @Override
    protected void init() {
        clientConfig = getArguments().getParcelable(ClientConfig.class.getName());
        // Reads the ordinal written by `getInstance`; an ordinal outside the enum would throw
        // here.
        searchType = SearchType.values()[getArguments().getInt(SearchType.class.getName())];
        startFragment = false;
        searchService = new SearchService(getActivity());
        setHasOptionsMenu(true);
        setupTab();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Embedded tabs can come back after a configuration change, so they are forced off again.
        forceTabs();
    }

    /**
     * Setup tab header in action bar.
     */
    private void setupTab() {
        ActionBar actionBar = getActivity().getActionBar();
        // `updateTabCouter` only relabels the tab while this navigation mode is active.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        TabListener tabListener = new TabListener() {
            @Override
            public void onTabUnselected(Tab tab, FragmentTransaction ft) {
                // Do Nothing
            }

            @Override
            public void onTabSelected(Tab tab, FragmentTransaction ft) {
                // The tag set in `newTab()` carries the `SearchType`. The adapter is refilled from
                // the stored results, with no new request.
                searchType = (SearchType) tab.getTag();
                if (currentListInstantAnswers != null && searchAdapter != null) {
                    searchAdapter.refresh(searchType, currentListInstantAnswers);
                }
            }

            @Override
            public void onTabReselected(Tab tab, FragmentTransaction ft) {
                // Do Nothing
            }
        };

        articlesTab = actionBar.newTab().setText(getString(R.string.uf_sdk_faq)).setTabListener(tabListener).setTag(SearchType.Article);
        actionBar.addTab(articlesTab);
        forceTabs();
    }

    /**
     * Turns off embedded tabs in the action bar through reflection; called again on configuration change.
     */
    public void forceTabs() {
        try {
            ActionBar actionBar = getActivity().getActionBar();
            // Calls a non-public method by reflection. Any failure, such as the method not
            // existing on this action-bar class, is swallowed, so the tabs may stay embedded.
            Method setHasEmbeddedTabsMethod = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            setHasEmbeddedTabsMethod.setAccessible(true);
            setHasEmbeddedTabsMethod.invoke(actionBar, false);
        } catch (Exception e) {
            // Do Nothing
        }
    }

    @Override
    protected void setupView(View contentView) {
        searchListView = (ListView) findViewById(R.id.uv_searchListView);
        emptyHint = findViewById(android.R.id.empty);
        // The ListView shows `emptyHint` whenever the adapter has no rows.
        searchListView.setEmptyView(emptyHint);
        progressBar = findViewById(android.R.id.progress);
    }

    @Override
    protected void setupAdapter() {
        // After restore, the stored results fill the adapter directly and the tab count is updated
        // without a network call.
        if (currentListInstantAnswers != null) {
            searchAdapter = new SearchAdapter(getActivity(), currentListInstantAnswers);
            updateTabCouter(currentListInstantAnswers);
        } else {
            searchAdapter = new SearchAdapter(getActivity());
        }

        searchListView.setAdapter(searchAdapter);
    }

    @Override
    protected void setupEvent() {
        searchListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Object selectedItem = searchAdapter.getItem(position);
                // The query is saved so that `setupSearchView` can put it back when the user
                // returns from the opened screen.
                tempQuery = searchView.getQuery().toString();  // Save current query.
                if (selectedItem instanceof Article) {
                    ArticleFragment.startArticleFragment(getActivity(), R.id.container, 0, (Article) selectedItem, clientConfig);
                    startFragment = true;
                } else if (selectedItem instanceof Suggestion) {
                    final Suggestion selectedSuggestion = (Suggestion) selectedItem;
                    // A suggestion opens only when both its topic and its forum are present;
                    // otherwise the click does nothing.
                    if (selectedSuggestion.getTopic() != null && selectedSuggestion.getTopic().getForum() != null) {
                        CommentFragment.startForumFragment(selectedSuggestion.getTopic().getForum(), selectedSuggestion, getActivity(), R.id.container);
                        startFragment = true;
                    }
                }
            }
        });
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_search;
    }

    @Override
    protected boolean enableEventBus() {
        return true;
    }

    final void search(final String query) {
        // An empty query sends nothing and just hides the progress bar.
        if (!TextUtils.isEmpty(query)) {
            showProgressBar(true);
            // The global config's forum id wins. If the global config is missing or gives -1, the
            // id falls back to `clientConfig`'s forum. For example, with no global config and a
            // forum id of 42 in `clientConfig`, the request uses forum 42 and topic -1.
            int forumId = UserVoice.getConfig() != null ? UserVoice.getConfig().getForumId() : -1;
            if (forumId == -1 && clientConfig != null) {
                forumId = clientConfig.getForum().getId();
            }
            searchService.searchInstantAnswers(query, forumId, UserVoice.getConfig() != null ?
                    UserVoice.getConfig().getTopicId() : -1, this);
        } else {
            showProgressBar(false);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // On failure only the spinner is hidden. The list stays as it was cleared on submit, and
        // the tab count stays at 0.
        showProgressBar(false);
    }

    @Override
    public void success(ListInstantAnswers listInstantAnswers, Response response) {
        // Drops stale replies. If "a" is submitted and then "ab", a reply for "a" that arrives
        // later fails this check and is ignored, but the spinner is still hidden below.
        if (listInstantAnswers.getQuery().equals(tempQuery)) {
            currentListInstantAnswers = listInstantAnswers;
            searchAdapter.refresh(searchType, listInstantAnswers);
            updateTabCouter(listInstantAnswers);
        }

        showProgressBar(false);
    }

    /**
     * Update tab text in action bar.
     */
    private void updateTabCouter(final ListInstantAnswers listInstantAnswers) {
        // With 3 articles and 2 suggestions this passes (5, 3, 2). The label uses only the
        // articles count, 3.
        updateTabCouter(listInstantAnswers.getArticles().size() + listInstantAnswers.getSuggestions().size(), listInstantAnswers.getArticles().size(), listInstantAnswers.getSuggestions().size());
    }

    /**
     * Update the articles tab text with the articles counter.
     */
    final void updateTabCouter(final int allCounter, final int articlesCounter, final int ideasCounter) {
        // Skips the update when the fragment is detached, the tab was never created, or the action
        // bar has left tab mode.
        if (getActivity() != null && articlesTab != null
                && getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
            // For the example above, the label becomes the FAQ string followed by " (3)".
            articlesTab.setText(String.format("%s (%d)", getString(R.string.uf_sdk_faq), articlesCounter));
        }
    }

    private void showProgressBar(boolean progress) {
        if (progress) {
            progressBar.setVisibility(View.VISIBLE);
            // The empty hint is hidden while loading so that "no results" does not flash before
            // the reply arrives.
            emptyHint.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void saveQuery(String query) {
        // Records the query in the recent-suggestions provider with this authority, which must
        // match the provider the searchable configuration uses.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(), "com.uservoice.uservoicesdk.provider.SearchSuggestionProvider",
                1);
        suggestions.saveRecentQuery(query, null);
    }

    final String getSuggestion(int position) {
        // Reads the row at `position` from the SearchView's suggestion cursor and returns its
        // primary text column.
        Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
        return cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
    }
}
