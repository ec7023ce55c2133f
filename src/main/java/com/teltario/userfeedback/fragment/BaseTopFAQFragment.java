/*
 * Shows a ranked list of top FAQ articles in a RecyclerView and opens an article pager when a card
 * is tapped. Subclasses supply the page fetch and the preference names and keys. onCreate reads an
 * optional "article_id" argument and zeroes the total badge count. The first onCreateView builds
 * the adapter, whose constructor starts the fetch. The success callback removes duplicate ids,
 * flags each article in preferences and sorts the list. It then either opens that article once or
 * refreshes the list. switchLoadingAndListView chooses between the loading, no-network and list
 * views from the loading flag and the adapter's item count.
 */
package com.teltario.userfeedback.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.userfeedback.R;
import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.QueryParameters;
import com.uservoice.uservoicesdk.encourageus.RecommandDialogFragment;
import com.uservoice.uservoicesdk.fragment.FixedArticlePagerFragment;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseTopFAQFragment extends Fragment implements RecommandDialogFragment.OnRatedListener{
    /**
     * Log tag used by switchLoadingAndListView.
     */
    private static final String TAG = BaseTopFAQFragment.class.getSimpleName();
    private View mLoadingView;
    private View mNoNetwork;
    private RecyclerView mRecyclerView;
    /**
     * Kept across view recreation: onCreateView reuses a non-null adapter, so returning to this
     * fragment shows the loaded data without fetching again.
     */
    private RecyclerView.Adapter<MyAdapter.MyViewHolder> mAdapter;
    /**
     * The adapter only ever asks for page 1 and expects onSuccess or onFail on the given callback.
     */
    protected abstract void loadPage(int page, EKMApiCallback<ListArticles> callback);
    /**
     * Called once per fetched article in the success callback to build the key of the boolean flag
     * written for that article id.
     */
    protected abstract String getPreferenceKey4BadgeCount(String articleId);
    protected abstract String getPreferenceKey4TotalBadgeCount();
    protected abstract String getPreferenceName4BadgeCount();
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Whether the deep-linked article id has already been handled; set once it is processed, and
     * set on restored state so recreation does not reopen the pager.
     */
    boolean mConsumed;
    /**
     * Empty string when the fragment has no arguments, which turns deep-link handling off.
     */
    String mAppIndexingArticleId;
    /**
     * Set in onAttach; onCreate and every adapter callback read it, so it must be assigned before
     * them.
     */
    Context mContext;
    /**
     * Once true, every bind also marks its article read and hides its badge.
     */
    boolean mSetAllToRead = false;

    public BaseTopFAQFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        mAppIndexingArticleId = arg != null ? arg.getString("article_id") : "";
        // A saved state means the fragment is being recreated, so the deep link counts as already
        // handled.
        if(savedInstanceState == null)
            mConsumed = false;
        else
            mConsumed = true;

        // commit() writes synchronously, so the zero is stored in the fixed preference file before
        // showBadge runs.
        mContext.getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE).edit().
            putInt(getPreferenceKey4TotalBadgeCount(), 0).commit();
        UserFeedbackUtil.showBadge(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup tempView = (ViewGroup) inflater.inflate(
                 R.layout.fragment_topfaq, container, false);
        mLoadingView = tempView.findViewById(R.id.loading_view);
        mNoNetwork = tempView.findViewById(R.id.no_network);
        mRecyclerView = (RecyclerView)tempView.findViewById(R.id.topfaq_recyclerview);
        // Fixed size lets the list skip relayout when only item contents change.
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        if (mAdapter == null) {
            switchLoadingAndListView(true);
            mAdapter = new MyAdapter();
        } else {
            switchLoadingAndListView(false);
        }
        mRecyclerView.setAdapter(mAdapter);

        return tempView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_topfaq, menu);
        Intent i = UserFeedbackUtil.getPlayStoreIntent(getActivity());
        // A null Play Store intent means there is nothing to open, so the encourage-us item is
        // removed.
        if (i == null) {
            menu.removeItem(R.id.action_encourageus);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_encourageus) {
            UserVoice.showEncourageUsDialog(mContext, getActivity().getFragmentManager(), mContext.getPackageName());
            return true;
        } else if(id == R.id.action_search) {
            // Search re-initialises the SDK with a NEWS configuration and catalog before launching
            // the cross search.
            String catalog = UserFeedbackUtil.generateZenUICatalogName("NEWS");
            UserVoice.init(UserFeedbackUtil.getZenUIConfigInterface(mContext, "NEWS", catalog, false,
                    getResources().getString(R.string.header_news), "NEWS"), mContext);
            UserVoice.launchCrossSearch(mContext, 0);
            return true;
        }  else if (id == R.id.action_set_all_read) {
            ((MyAdapter) mAdapter).setAllToRead();
            mAdapter.notifyDataSetChanged();
            mSetAllToRead = true;
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        /**
         * Replaced as a whole list on success; loadArticle only appends to it.
         */
        List<Article> myDataset = new ArrayList<Article>();
        /**
         * Explicit handle on the enclosing fragment, used by the callbacks and binds.
         */
        final BaseTopFAQFragment fragment;

        /**
         * Holds the views of one FAQ card.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public View mCardView;
            public ImageView mNewBadge;
            public TextView mTitle;
            public TextView mMessage;

            public MyViewHolder(View v) {
                super(v);
                // The cast requires the view with id cardview to be a CardView.
                mCardView = v.findViewById(R.id.cardview);
                ((CardView) mCardView).setUseCompatPadding(true);
                // The title is shown in the view with id date.
                mTitle = (TextView) v.findViewById(R.id.date);
                mMessage = (TextView) v.findViewById(R.id.message);
                mNewBadge = (ImageView)v.findViewById(R.id.new_badge);
            }
        }

        public MyAdapter() {
            this.fragment = BaseTopFAQFragment.this;
            // Starting the load here means creating the adapter is what triggers the network
            // request.
            loadData();
        }

        public void loadData() {
            EKMApiCallback<ListArticles> callback = new EKMApiCallback<ListArticles>() {
                @Override
                public void onFail(Response response) {
                    Activity activity = fragment.getActivity();
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.switchLoadingAndListView(false);
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(ListArticles aListArticle) {
                    // A null result changes nothing, so the views keep whatever they last showed.
                    if(aListArticle != null) {
                        final List<Article> list = aListArticle.getArticles();
                        SharedPreferences.Editor editor = fragment.mContext.getSharedPreferences(getPreferenceName4BadgeCount(), Context.MODE_PRIVATE).edit();
                        // Keyed by article id so duplicates collapse. A repeated id keeps its
                        // first position but takes the later article, e.g. ids A1, B, A2 become
                        // [A2, B].
                        LinkedHashMap<String, Article> aMap = new LinkedHashMap<>();
                        for(Article aArticle : list) {
                            aMap.put(aArticle.getId(), aArticle);
                            // Writes a true flag per article id into the subclass's preference
                            // file, committing each write.
                            editor.putBoolean(getPreferenceKey4BadgeCount(aArticle.getId()), true).commit();
                        }
                        myDataset = new ArrayList<>(aMap.values());
                        // Orders by ascending priority. Ties go newest first, with articles
                        // lacking a date placed after dated ones. E.g. priorities 2 and 1 put the
                        // 1 first. Equal priority with left dated January and right March gives
                        // March.compareTo(January) > 0, so March comes first. Right null with left
                        // dated gives -1, so left stays first.
                        Collections.sort(myDataset, new Comparator<Article>() {
                            @Override
                            public int compare(Article left, Article right) {
                                int result = left.getTopFAQPriority() - right.getTopFAQPriority();
                                if(0 == result) {
                                    Date leftTime = left.getCreatedAt();
                                    Date rightTime = right.getCreatedAt();
                                    if(rightTime == null)
                                        result = (leftTime == null) ? 0 : -1;
                                    else if(leftTime == null)
                                        result = 1;
                                    else
                                        result = rightTime.compareTo(leftTime);
                                }

                                return result;
                            }
                        });

                        // The deep link is handled only once: mConsumed is set before opening,
                        // whether or not the id is in the list. Both branches return before the
                        // adapter is notified and before the loading view is switched.
                        if(!TextUtils.isEmpty(mAppIndexingArticleId) && !mConsumed) {
                            int selectedPosition = -1;
                            int position = 0;
                            for(Article a: myDataset) {
                                if(mAppIndexingArticleId.equals(a.getId())) {
                                    selectedPosition = position;
                                    break;
                                }
                                position++;
                            }
                            mConsumed = true;
                            if(selectedPosition != -1) {
                                // Found in the list: the pager opens on the sorted dataset at the
                                // article's index.
                                FixedArticlePagerFragment.startArticlePagerFragment(fragment.getActivity(),
                                        R.id.container, myDataset, selectedPosition);
                                return;
                            } else {
                                // Not in the list: the article is fetched on its own and appended.
                                loadArticle(mAppIndexingArticleId);
                                return;
                            }
                        }

                        // Notify first, because the switch decides between list and no-network
                        // from getItemCount.
                        MyAdapter.this.notifyDataSetChanged();
                        fragment.switchLoadingAndListView(false);
                    }
                }
            };
            loadPage(1, callback);
        }

        final void loadArticle(String articleId) {
            // A detached fragment has no activity to build the service or run UI work, so nothing
            // is requested.
            if(fragment.getActivity() == null)
                return;
            ArticleService articleService = new ArticleService(fragment.getActivity());

            EKMApiCallback<com.uservoice.uservoicesdk.bean.Article> callback = new EKMApiCallback<com.uservoice.uservoicesdk.bean.Article>() {
                @Override
                public void onFail(Response response) {
                    Activity activity = fragment.getActivity();
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.switchLoadingAndListView(false);
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(final Article aArticle) {
                    Activity activity = fragment.getActivity();
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An article with no answer HTML is not shown; the loading view is
                                // hidden instead. With an empty list that shows the no-network
                                // view.
                                if(aArticle == null || aArticle.getAnswerHTML() == null) {
                                    fragment.switchLoadingAndListView(false);
                                } else {
                                    // The fetched article goes to the end of the list and the
                                    // pager opens on that last index, e.g. a list of 5 opens at
                                    // index 5.
                                    myDataset.add(aArticle);
                                    FixedArticlePagerFragment.startArticlePagerFragment(fragment.getActivity(),
                                            R.id.container, myDataset, myDataset.size() - 1);
                                }
                            }
                        });
                    }
                }
            };
            // Requests the article with the standard field set and the language tag of the saved
            // locale.
            articleService.getArticleAndReportRead(articleId, QueryParameters.ARTICLE_FIELDS_STANDARD,
                    Utils.getLanguageTag(UserFeedbackUtil.getSavedLocale(fragment.getActivity())), callback);
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_topfaq, parent, false);
            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder,
                                     final int position) {
            // The message line is always hidden; only the title and the new badge vary.
            Article article = myDataset.get(position);
            holder.mTitle.setText(article.getTitle());
            holder.mMessage.setVisibility(View.GONE);
            // While the set-all flag is on, each bind also records the article as read under its
            // topic name. Otherwise the badge shows only for articles the SDK reports as unread.
            if(fragment.mSetAllToRead) {
                UserVoice.markArticleRead(fragment.mContext, article.getTopic().getName(), article.getId(), true);
                holder.mNewBadge.setVisibility(View.INVISIBLE);
            } else {
                if(UserVoice.isArticleRead(fragment.mContext, article.getTopic().getName(), article.getId()))
                    holder.mNewBadge.setVisibility(View.INVISIBLE);
                else
                    holder.mNewBadge.setVisibility(View.VISIBLE);
            }
            // The bind-time position is captured, and the pager receives the whole dataset opened
            // at that index.
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FixedArticlePagerFragment.startArticlePagerFragment(fragment.getActivity(),
                            R.id.container, myDataset, position);
                }
            });
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            return myDataset.size();
        }

        /**
         * Marks every article currently in the dataset read, then rebinds all rows.
         */
        public void setAllToRead() {
            for(int i = 0; i < myDataset.size(); i++) {
                Article article = myDataset.get(i);
                UserVoice.markArticleRead(fragment.mContext, article.getTopic().getName(), article.getId(), true);
            }
            MyAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds rows so badges match current read state; mAdapter must already exist, i.e.
     * onCreateView has run.
     */
    public void onFragmentResume() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Loading, or no adapter yet, shows only the loading view. Otherwise the list shows when it
     * has items and the no-network view when it is empty. The views must already be inflated.
     */
    public void switchLoadingAndListView(boolean isLoading) {
        LogUtils.v(TAG, "switchLoadingAndListView", isLoading);
        if (!isLoading && mAdapter != null) {
            mLoadingView.setVisibility(View.INVISIBLE);
            if(mAdapter.getItemCount() > 0) {
                mNoNetwork.setVisibility(View.INVISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mNoNetwork.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            }
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mNoNetwork.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
    }
}
