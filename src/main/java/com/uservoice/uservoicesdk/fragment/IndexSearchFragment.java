/*
 * Runs a cross-search screen whose search field lives in the options menu. A submitted query
 * starts two requests at once: suggestions through SearchService, and articles through a Retrofit
 * IndexSearchApi built in init. Both results are merged into one shared ListInstantAnswers that
 * IndexSearchAdapter renders, and two completion flags let whichever callback finishes second hide
 * the progress bar. The client config, loaded in setupUserVoice, gates query submission. A query
 * passed in the start intent needs both that config and the search view made in
 * onCreateOptionsMenu, so runStartQuery is called from both paths. Results and query text survive
 * instance state, and tapping a result opens an article or forum fragment in the container.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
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
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.IndexSearchAdapter;
import com.uservoice.uservoicesdk.api.IndexSearchApi;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ArticleDeserializer;
import com.uservoice.uservoicesdk.bean.BaseModel;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.bean.ListInstantAnswers;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.service.ClientConfigService;
import com.uservoice.uservoicesdk.service.SearchService;

import java.lang.reflect.Method;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Deprecation warnings are suppressed because the screen is built on the android.app.ActionBar tab
 * navigation API.
 */
@SuppressWarnings("deprecation")
public class IndexSearchFragment extends UserVoiceBaseFragment{
    /**
     * Read only when init builds the RestAdapter, so a new value must be assigned before the
     * fragment initialises to take effect.
     */
    public static String INDEX_SEARCH_API_URL = "http://api.example";

    ListView searchListView;
    private View progressBar;
    private View emptyHint;
    SearchView searchView;
    /**
     * Holds the last submitted, clicked-from or restored query text, which setupSearchView puts
     * back into the search field without running it again.
     */
    String tempQuery;

    private ClientConfigService clientConfigService;

    ClientConfig mClientConfig;
    private IndexSearchApi mIndexSearchApi;

    private ActionBar.Tab allTab;
    private ActionBar.Tab articlesTab;
    private ActionBar.Tab ideasTab;

    /**
     * Starts as the value decoded from the arguments in init. It is replaced by the selected tab's
     * tag and passed to every adapter refresh.
     */
    SearchType searchType;

    IndexSearchAdapter searchAdapter;

    /**
     * Shared result holder that both search callbacks write into. It comes from saved state, or
     * setupAdapter creates it empty, so it is set before any search runs.
     */
    ListInstantAnswers currentListInstantAnswers;
    private SearchService searchService;
    boolean startFragment;

    /**
     * Both flags are cleared at the start of each search, and each callback sets its own flag only
     * after checking the other's, so just the later of the two replies hides the spinner.
     */
    boolean mIsSearchSuggestionCompleted;
    boolean mIsSearchArticleCompleted;

    public static enum SearchType {
        Article
    }

    /**
     * The type is stored as its ordinal under the enum's class name, and init decodes it through
     * values(), so the key and constant order must match on both sides.
     */
    public static IndexSearchFragment getInstance(final SearchType searchType) {
        final IndexSearchFragment fragment = new IndexSearchFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(SearchType.class.getName(), searchType.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces the given container with a new search fragment of the given type.
     */
    public static void startSearchFragment(FragmentActivity activity, int container, final SearchType searchType) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(container, IndexSearchFragment.getInstance(searchType),
                        IndexSearchFragment.class.getName()).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saves the adapter's results and the query text. onRestoreInstanceState reads them back,
        // and setupAdapter and setupSearchView apply them.
        if (searchAdapter != null) {
            bundle.putParcelable(ListInstantAnswers.class.getName(), searchAdapter.getListInstantAnswers());
        }
        if (searchView != null && searchView.getQuery() != null) {
            bundle.putString(SearchView.class.getName(), searchView.getQuery().toString());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // Either value may be null when nothing was saved. setupAdapter then creates an empty
        // holder, and setupSearchView leaves the field blank.
        currentListInstantAnswers = bundle.getParcelable(ListInstantAnswers.class.getName());
        tempQuery = bundle.getString(SearchView.class.getName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.uv_menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.uv_action_search);

        // Expansion is requested before the listener is attached, so the false returned by
        // onMenuItemActionExpand cannot veto it. A later collapse pops the back stack and so
        // leaves the search screen.
        menuItem.expandActionView();

        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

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

    @Override
    protected void onNewIntent(Intent intent) {
        // Only ACTION_SEARCH intents carry a query. setQuery with submit set to true sends it
        // through onQueryTextSubmit, which ignores it until the config is loaded.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query) && searchView != null) {
                searchView.setQuery(query, true);
            }
        }
    }

    /**
     * A search started with a query (UserVoice.launchCrossSearch) runs it once, when the search view and the config
     * are both there.
     */
    private void runStartQuery() {
        if (searchView != null && mClientConfig != null && getActivity() != null) {
            onNewIntent(getActivity().getIntent());
            // Removing the extra makes any later runStartQuery call read an empty query and do
            // nothing, so the start query is submitted at most once.
            getActivity().getIntent().removeExtra(SearchManager.QUERY);
        }
    }

    private void setupSearchView(SearchView searchView){
        this.searchView = searchView;
        GAManager.SEARCH.click(getActivity(), "crosssearch");
        // Binds the view to the host activity's searchable configuration, which supplies the
        // suggestions adapter that getSuggestion reads.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        this.searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));

        LayoutParams searchLayoutParams = searchView.getLayoutParams();
        if(searchLayoutParams != null){
            searchLayoutParams.width = LayoutParams.MATCH_PARENT;
        }

        // A restored query is only shown (submit is false) and focus is cleared so the keyboard
        // stays closed. The restored list supplies the results instead of a new request.
        if (!TextUtils.isEmpty(tempQuery)) {
            this.searchView.setQuery(tempQuery, false);
            this.searchView.clearFocus();
        }

        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Before the config arrives, returning false leaves the submission to the
                // SearchView's default handling.
                if(mClientConfig != null){
                    // The "sdk version" query, in any case, shows the SDK version in a toast and
                    // still goes on to search for it.
                    if (TextUtils.equals(query.toLowerCase(), "sdk version")) {
                        Toast.makeText(UserVoice.getContext(), UserVoice.getVersion(),
                                Toast.LENGTH_LONG).show();
                    }

                    GAManager.SEARCH.search(getActivity(), "crosssearch", query);
                    tempQuery = query;
                    // Tab counters drop to zero while the new results are loading.
                    updateTabCouter(0, 0, 0);

                    // With rows on screen, the list is first scrolled to the top, and the clear
                    // and search are posted to run after that selection takes effect. An empty
                    // list searches at once.
                    if (searchAdapter.getCount() > 0) {
                        searchListView.setSelectionAfterHeaderView();
                        searchListView.post(new Runnable() {
                            @Override
                            public void run() {
                                searchAdapter.clear();
                                search(query);
                            }
                        });
                    } else {
                        search(query);
                    }

                    hideKeyboard();
                    IndexSearchFragment.this.searchView.clearFocus();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        this.searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Clicking a suggestion copies its text into the field and submits it, which runs
                // the same path as typing a query.
                String sug = getSuggestion(position);
                IndexSearchFragment.this.searchView.setQuery(sug, true);
                return false;
            }
        });
        // Covers the case where the config was already present when the menu was built.
        runStartQuery();

    }

    @Override
    protected void init(){
        clientConfigService = new ClientConfigService(getActivity());

        setupUserVoice();

        // The arguments must come from getInstance; a fragment created any other way has no
        // arguments to decode here.
        searchType = SearchType.values()[getArguments().getInt(SearchType.class.getName())];
        startFragment = false;
        searchService = new SearchService(getActivity());

        setHasOptionsMenu(true);

        GsonBuilder gBuilder = new GsonBuilder();
        gBuilder.registerTypeAdapter(Article.class, new ArticleDeserializer());
        gBuilder.setDateFormat(BaseModel.DATE_FORMAT);
        // Article JSON is parsed by Gson with ArticleDeserializer and BaseModel's date format, and
        // FULL logging writes whole requests and responses to the log.
        mIndexSearchApi = new RestAdapter.Builder().setLogLevel(LogLevel.FULL).
                setConverter(new GsonConverter(gBuilder.create())).
                setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade requestFacade) {
                // The header joins the language to the locale variant, falling back to the country
                // when the variant is empty. For example, language "en", country "US" and no
                // variant give "en_US".
                String country = Locale.getDefault().getVariant();
                if (TextUtils.isEmpty(country)) {
                    country = Locale.getDefault().getCountry();
                }
                requestFacade.addHeader("Accept-Language", Locale.getDefault().getLanguage() + "_" + country);
            }
        }).
                setEndpoint(INDEX_SEARCH_API_URL).build().create(IndexSearchApi.class);
        // Tab setup comes last; adding the first tab selects it and sets searchType from the tab's
        // tag.
        setupTab();
    }

    private void setupUserVoice(){
        // Keeps a config that is already loaded, otherwise takes the SDK's current one. The cached
        // config then replaces it: a null result finishes the screen, and a failure leaves the
        // current value in place.
        if(mClientConfig == null){
            mClientConfig = UserVoice.getClientConfig();
        }
        clientConfigService.getClientConfigFromCache(new Callback<ClientConfig>() {
            @Override
            public void success(ClientConfig clientConfig, Response response) {
                if (clientConfig != null) {
                    mClientConfig = clientConfig;
                    runStartQuery();
                } else {
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation can re-embed the tabs in the action bar, so the hidden setting is applied
        // again.
        forceTabs();
    }

    private void setupTab(){
        // Adding the first tab in tab mode selects it at once. onTabSelected then runs before
        // setupAdapter, so its refresh is skipped because searchAdapter is still null.
        final ActionBar actionBar = getActivity().getActionBar();
        // tabs
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabUnselected(Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(Tab tab, FragmentTransaction ft) {
                searchType = (SearchType) tab.getTag();
                if(currentListInstantAnswers != null && searchAdapter != null){
                    searchAdapter.refresh(searchType, currentListInstantAnswers);
                }
            }

            @Override
            public void onTabReselected(Tab tab, FragmentTransaction ft) {
            }
        };
        articlesTab = actionBar.newTab()
                .setText(getString(R.string.uf_sdk_faq))
                .setTabListener(tabListener)
                .setTag(SearchType.Article);
        actionBar.addTab(articlesTab);

        forceTabs();
    }

    /**
     * Calls the action bar's hidden setHasEmbeddedTabs(false) by reflection to keep the tabs in
     * their own row rather than inside the bar.
     */
    public void forceTabs() {
        try {
            ActionBar actionBar = getActivity().getActionBar();
            Method setHasEmbeddedTabsMethod = actionBar.getClass()
                    .getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            setHasEmbeddedTabsMethod.setAccessible(true);
            setHasEmbeddedTabsMethod.invoke(actionBar, false);
        } catch (Exception e) {
            // ignored when the action bar has no such hidden method
        }
    }

    @Override
    protected void setupView(View view){
        // The list, the empty hint and the progress view found here are the three views that
        // showProgressBar switches between.
        searchListView = (ListView) findViewById(R.id.uv_searchListView);
        emptyHint = findViewById(android.R.id.empty);
        progressBar = findViewById(android.R.id.progress);
    }

    @Override
    protected void setupAdapter(){
        // Restored results are shown and counted at once. Otherwise an empty holder is created so
        // the search callbacks always have a list to fill. Hiding the progress bar then shows the
        // empty hint while there are no rows.
        if(currentListInstantAnswers != null){
            searchAdapter = new IndexSearchAdapter(getActivity(), currentListInstantAnswers);
            updateTabCouter(currentListInstantAnswers);
        } else {
            currentListInstantAnswers = new ListInstantAnswers();
            searchAdapter = new IndexSearchAdapter(getActivity(), currentListInstantAnswers);
        }
        searchListView.setAdapter(searchAdapter);
        showProgressBar(false);
    }

    @Override
    protected void setupEvent(){
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Object item = searchAdapter.getItem(position);
                // The current text is kept in tempQuery so setupSearchView can put it back when
                // the menu is rebuilt.
                tempQuery = searchView.getQuery().toString();
                if (item instanceof Article) {
                    ArticleFragment.startArticleFragment(getActivity(), R.id.container, 0, (Article) item, mClientConfig);
                    startFragment = true;
                } else if (item instanceof Suggestion){
                    Suggestion s = (Suggestion) item;
                    // Suggestions with no topic or forum open nothing when clicked.
                    if(s.getTopic() != null && s.getTopic().getForum() != null){
                        CommentFragment.startForumFragment(s.getTopic().getForum(), s, getActivity(), R.id.container);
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

    final void search(String query) {
        // An empty query starts no request and only leaves the progress state.
        if (!TextUtils.isEmpty(query)) {
            showProgressBar(true);
            mIsSearchSuggestionCompleted = false;
            mIsSearchArticleCompleted = false;

            // Each success replaces only its own part of the shared holder, so the other request's
            // results remain and the adapter shows both.
            searchService.searchSuggestions(query, 1, 50, new Callback<ListSuggestions>() {
                @Override
                public void success(ListSuggestions listSuggestions, Response response) {
                    if (currentListInstantAnswers == null) {
                        currentListInstantAnswers =  searchAdapter.getListInstantAnswers();
                    }
                    currentListInstantAnswers.setSuggestions(listSuggestions.getSuggestions());
                    searchAdapter.refresh(searchType, currentListInstantAnswers);
                    updateTabCouter(currentListInstantAnswers);
                    // For example, if articles arrive first, their callback sees this flag still
                    // false and keeps the spinner. This callback then sees the article flag set
                    // and hides it. Failures set the flags too, so one failed request cannot leave
                    // the spinner showing.
                    if (mIsSearchArticleCompleted) {
                        showProgressBar(false);
                    }
                    mIsSearchSuggestionCompleted = true;
                }

                @Override
                public void failure(RetrofitError error) {
                    if (mIsSearchArticleCompleted) {
                        showProgressBar(false);
                    }
                    mIsSearchSuggestionCompleted = true;
                }
            });

            mIndexSearchApi.searchArticle(query, 1, 50, new Callback<ListArticles>() {
                @Override
                public void success(ListArticles listArticles, Response response) {
                    if (currentListInstantAnswers == null) {
                        currentListInstantAnswers = searchAdapter.getListInstantAnswers();
                    }
                    currentListInstantAnswers.setArticles(listArticles.getArticles());
                    searchAdapter.refresh(searchType, currentListInstantAnswers);
                    updateTabCouter(currentListInstantAnswers);
                    if (mIsSearchSuggestionCompleted) {
                        showProgressBar(false);
                    }
                    mIsSearchArticleCompleted = true;
                }

                @Override
                public void failure(RetrofitError error) {
                    if (mIsSearchSuggestionCompleted) {
                        showProgressBar(false);
                    }
                    mIsSearchArticleCompleted = true;
                }
            });
        } else {
            showProgressBar(false);
        }
    }

    final void updateTabCouter(ListInstantAnswers listInstantAnswers) {
        // The all count is articles plus suggestions; for example, 3 articles and 5 suggestions
        // give 8, 3 and 5.
        updateTabCouter(listInstantAnswers.getArticles().size() + listInstantAnswers.getSuggestions().size(), listInstantAnswers.getArticles().size(), listInstantAnswers.getSuggestions().size());
    }

    /**
     * Nothing changes while detached, before setupTab has made the articles tab, or when the bar
     * is not in tab mode. Labels read as the title followed by the count in brackets.
     */
    final void updateTabCouter(int all, int articles, int ideas) {
        // only the articles tab is made (setupTab): the all and ideas tabs are counted when they exist
        if (getActivity() != null && articlesTab != null
                && getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
            if (allTab != null) allTab.setText(String.format("%s (%d)", getString(R.string.uv_all_results_filter), all));
            articlesTab.setText(String.format("%s (%d)", getString(R.string.uf_sdk_faq), articles));
            if (ideasTab != null) ideasTab.setText(String.format("%s (%d)", getString(R.string.uf_sdk_topic_text_heading), ideas));
        }
    }

    /**
     * Needs the views from setupView. Showing hides both the list and the hint. Hiding picks the
     * list when the adapter has rows and the empty hint otherwise, so a search with no results
     * shows the hint.
     */
    final void showProgressBar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            emptyHint.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            if (searchAdapter != null && searchAdapter.getCount() > 0) {
                searchListView.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.GONE);
            } else {
                searchListView.setVisibility(View.GONE);
                emptyHint.setVisibility(View.VISIBLE);
            }
        }
    }

    private void saveQuery(String query) {
        SearchRecentSuggestions searchRecentSuggestions = new SearchRecentSuggestions(getActivity(),
                "com.uservoice.uservoicesdk.provider.SearchSuggestionProvider",
                1);
        searchRecentSuggestions.saveRecentQuery(query, null);
    }

    /**
     * Takes the suggestions adapter's cursor at the clicked position and reads its primary text
     * column.
     */
    final String getSuggestion(int position) {
        final Cursor item = (Cursor)searchView.getSuggestionsAdapter().getItem(position);
        return item.getString(item.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
    }

    @Override
    protected boolean enableEventBus(){
        return true;
    }
}
