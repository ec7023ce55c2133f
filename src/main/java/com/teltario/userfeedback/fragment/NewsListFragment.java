/*
 * Shows news articles for a locale-specific topic in a RecyclerView and keeps each article's read
 * or new state in SharedPreferences. onCreate sets up UserVoice and resolves a primary topic ID
 * plus a fallback topic ID for Locale.US. onCreateView builds the list; the inner adapter either
 * reuses a list saved for the same locale or requests the articles. If the first topic returns no
 * articles from a non-cache response, the adapter retries once with the fallback topic.
 * switchLoadingAndListView switches between the loading view, the no-network message and the list.
 */
package com.teltario.userfeedback.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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

import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.R;
import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.encourageus.RecommandDialogFragment.OnRatedListener;
import com.uservoice.uservoicesdk.fragment.FixedArticlePagerFragment;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * onRated sends a rating analytics event marked as coming from the news list.
 */
public class NewsListFragment extends Fragment implements OnRatedListener {
	private static final String TAG = "NewsListFragment";

	private RecyclerView mRecyclerView;
	private View mLoadingView;
	private View mNoNetwork;
	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView.Adapter<MyAdapter.MyViewHolder> mAdapter;
	Context mContext;
	/**
	 * Last accepted ListArticles response; it is saved into the instance-state bundle and reused
	 * by MyAdapter when the locale has not changed.
	 */
	ListArticles tempListArticles;
	/**
	 * Country followed by language, e.g. "USen" for Locale.US (country "US", language "en"); a
	 * saved list is reused only when this equals the current locale string.
	 */
	String mTempLocale;
	int mTopicID;
	/**
	 * -1 means no fallback topic, and loadPage does nothing for topic ID -1.
	 */
	int mSecondaryTopicId = -1;
	/**
	 * Once true, every bind writes the article's read flag and hides its badge; nothing in this
	 * class sets it back to false.
	 */
	boolean mSetAllToRead = false;

	public static NewsListFragment create() {
		NewsListFragment fragment = new NewsListFragment();
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Stored here because onAttach runs before onCreate, which already uses mContext for topic
		// lookups and preferences.
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Config config = UserFeedbackUtil.getConfig(getActivity(), "NEWS", false,
				getActivity().getResources().getString(R.string.new_app_name2), "NEWS");
		UserVoice.init(config, getActivity());

		Configuration config_locale = getActivity().getResources().getConfiguration();
		Locale locale = config_locale.locale;
		// If a saved bundle exists, onRestoreInstanceState replaces this value in onCreateView
		// with the locale that was saved.
		mTempLocale = locale.getCountry() + locale.getLanguage();

		mTopicID = UserFeedbackUtil.getLocaledTopicID(mContext, R.integer.topic_id_NEWS);
		mSecondaryTopicId = UserFeedbackUtil.getLocaledTopicID(mContext, Locale.US, R.integer.topic_id_NEWS);

		setHasOptionsMenu(true);

		// Clear badge booked for this section.
		mContext.getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE)
				.edit().putInt("total_unread_article", 0).commit();
		// commit writes synchronously, so the zeroed unread count is stored before showBadge is
		// called.
		UserFeedbackUtil.showBadge(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_article_list_layout, container, false);

		// These views must be assigned before switchLoadingAndListView runs, because it changes
		// their visibility directly.
		mLoadingView = root.findViewById(R.id.loading);
		mNoNetwork = root.findViewById(R.id.no_network_msg);
		mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		// The loading view shows first; without a usable saved list it stays until the request
		// callback switches views.
		switchLoadingAndListView(true);

		if (savedInstanceState != null) {
			// Restoring must happen before MyAdapter is built, because its constructor reads
			// tempListArticles and mTempLocale to choose between the saved list and a fresh load.
			onRestoreInstanceState(savedInstanceState);
		}

		mAdapter = new MyAdapter();
		mRecyclerView.setAdapter(mAdapter);
		Configuration config = getActivity().getResources().getConfiguration();
		Locale locale = config.locale;
		String locale_str = locale.getCountry() + locale.getLanguage();
		if (tempListArticles != null && locale_str.equals(mTempLocale)) {//A saved list for the same locale was restored, show it right away.
			switchLoadingAndListView(false);
		}
		return root;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_in_faq_list, menu);
		// Removes the rate-app item when no Play Store intent is available.
		boolean has_play_store = UserFeedbackUtil.getPlayStoreIntent(getActivity()) != null ? true : false;
		if (!has_play_store)
			menu.removeItem(R.id.menu_rateapp_from_news);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_cross_news_search:
			Config config = UserFeedbackUtil.getConfig(mContext, "NEWS", false,
					getResources().getString(R.string.new_app_name2), "NEWS");
			UserVoice.init(config, mContext);
			UserVoice.launchCrossSearch(mContext);
			break;
		case R.id.menu_rateapp_from_news:
			UserVoice.showEncourageUsDialog(mContext, getActivity().getFragmentManager(), mContext.getPackageName());
			break;
		case R.id.menu_set_to_read:
			((MyAdapter) mAdapter).setAllToRead();
			mAdapter.notifyDataSetChanged();
			mSetAllToRead = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// saving the instance of the list of articles when
		// the activity gets killed or finished then when the activity reopen
		// it
		// will still load the list
		super.onSaveInstanceState(savedInstanceState);
		// Stores null if no response has been accepted yet; a restored null then makes the adapter
		// load again.
		savedInstanceState.putParcelable(ListArticles.class.getName(), tempListArticles);
		Configuration config = getActivity().getResources().getConfiguration();
		Locale locale = config.locale;
		savedInstanceState.putString(Locale.class.getName(), locale.getCountry() + locale.getLanguage());
	}

	private void onRestoreInstanceState(Bundle savedInstanceState) {
		// Called only from onCreateView, and only when a bundle was passed.
		tempListArticles = savedInstanceState.getParcelable(ListArticles.class.getName());
		mTempLocale = savedInstanceState.getString(Locale.class.getName());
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

	public void onFragmentResume() {
		// Rebinds every row, so each badge re-reads its read flag from preferences.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Passing false shows the list only when the adapter exists and has items; otherwise it shows
	 * the no-network message, which also happens after a successful load that returned no
	 * articles.
	 */
	public void switchLoadingAndListView(boolean showLoading) {
		if (showLoading) {
			mLoadingView.setVisibility(View.VISIBLE);
			mNoNetwork.setVisibility(View.INVISIBLE);
			mRecyclerView.setVisibility(View.INVISIBLE);
		} else {
			mLoadingView.setVisibility(View.INVISIBLE);
			boolean has_content = (mAdapter != null && mAdapter.getItemCount() > 0) ? true : false;
			if (has_content) {
				mNoNetwork.setVisibility(View.INVISIBLE);
				mRecyclerView.setVisibility(View.VISIBLE);
			} else {
				mNoNetwork.setVisibility(View.VISIBLE);
				mRecyclerView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public RecyclerView.Adapter<MyAdapter.MyViewHolder> getAdapter() {
		return mAdapter;
	}

	@Override
	public void onRated() {
		MyApplication.sendEvent("Rating", "Click", "From News list", null);
	}

	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

		/**
		 * myDataset holds the rows in display order; mItemsList holds their IDs so each article ID
		 * is added only once.
		 */
		final List<Article> myDataset = new ArrayList<Article>();
		final List<String> mItemsList = new ArrayList<>();

		public MyAdapter() {
			Configuration config = NewsListFragment.this.getActivity().getResources().getConfiguration();
			Locale locale = config.locale;
			String locale_str = locale.getCountry() + locale.getLanguage();
			if (NewsListFragment.this.tempListArticles != null && locale_str.equals(NewsListFragment.this.mTempLocale)) {
				// Fills from the saved response without a request; since this runs inside the
				// constructor, the data is in place before setAdapter is called.
				myDataset.addAll(NewsListFragment.this.tempListArticles.getArticles());
				notifyDataSetChanged();
			} else {
				loadData();
			}
		}

		public void loadData() {
			loadPage(NewsListFragment.this.mTopicID, true);
		}

		/**
		 * Requests page 1 with up to 250 articles in "ordered" order. If topicId is -1 or the
		 * fragment has no activity, no request is made and the loading view stays visible.
		 */
		final void loadPage(int topicId, final boolean trySecondaryTopIdIfEmpty) {
			if (topicId != -1) {
				FragmentActivity activity = NewsListFragment.this.getActivity();
				if (activity != null) {
					new ArticleService(activity).getArticlesListByTopicId(1, 250,
							"ordered", topicId, new Callback<ListArticles>() {
						@Override
						public void failure(RetrofitError retrofitError) {
							// The activity is looked up again at callback time, because the
							// fragment may have been detached while the request was running.
							Activity activity = NewsListFragment.this.getActivity();
							if (activity != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										NewsListFragment.this.switchLoadingAndListView(false);
									}
								});
							}
						}

						@Override
						public void success(ListArticles response, Response responseHttp) {
							// A response counts as cached when responseHttp is null or has an
							// empty reason. A cached response with no articles is ignored, so the
							// loading view stays until another callback arrives.
							boolean callbackFromCache = responseHttp != null && !TextUtils.isEmpty(responseHttp.getReason())
									? false : true;
							LogUtils.d(TAG, "Cache callback", callbackFromCache);
							if (response != null && ((!callbackFromCache || response.getArticles().size() > 0))) {
								// Example: the locale topic returns 0 articles from a non-cache
								// response, so loadPage(fallback, false) runs. If that also
								// returns 0, the else branch stores the empty list and the
								// no-network message appears. The false flag prevents a second
								// retry.
								if (!callbackFromCache && response.getArticles().size() <= 0 && trySecondaryTopIdIfEmpty
										&& NewsListFragment.this.mSecondaryTopicId != -1) {
									//Got 0 articles from specified locale topic, try to get articles from en-US topic
									LogUtils.d(TAG, "Load articles from secondary topic id...");
									loadPage(NewsListFragment.this.mSecondaryTopicId, false);
								} else {
									// Becomes the list that onSaveInstanceState writes out.
									NewsListFragment.this.tempListArticles = response;
									List<Article> listArticles = response.getArticles();
									//add status(read or new) to shared preference
									Editor editor = NewsListFragment.this.mContext.getSharedPreferences(
											"asus.preference.faq_" + NewsListFragment.this.mTopicID,
											Context.MODE_PRIVATE).edit();
									//clear the list when refreshing the list
									myDataset.clear();
									// Both lists are cleared together so that deduplication starts
									// fresh on every accepted response.
									mItemsList.clear();
									for (Article article : listArticles) {
										String articleID = article.getId();
										// When an ID appears more than once, only its first
										// occurrence is kept.
										if (!mItemsList.contains(articleID)) {
											myDataset.add(article);
											mItemsList.add(articleID);
											// Writes the badge-count key, not the "read_article_"
											// key checked in onBindViewHolder, so the new badge is
											// unaffected. The preference file is named after
											// mTopicID even when the articles came from the
											// fallback topic.
											editor.putBoolean(
													"read_article_for_badge_count_" + articleID, true)
													.commit();
										}
									}
									notifyDataSetChanged();
									NewsListFragment.this.switchLoadingAndListView(false);
								}
							}
						}
					});
				}
			}
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_article_layout, parent, false);
			MyViewHolder vh = new MyViewHolder(item);
			return vh;
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder, final int position) {
			Article article = myDataset.get(position);
			holder.mTitle.setText(article.getTitle());
			Date createdAt = article.getCreatedAt();
			if (createdAt != null) {
				holder.mMessage.setVisibility(View.VISIBLE);
				// Uses the default locale's date format; a null date uses GONE, so the date row
				// takes no space.
				holder.mMessage.setText(DateFormat.getDateInstance().format(createdAt));
			} else {
				holder.mMessage.setVisibility(View.GONE);
			}
			SharedPreferences sharedPreferences = NewsListFragment.this.mContext.getSharedPreferences(
					"asus.preference.faq_" + NewsListFragment.this.mTopicID, Context.MODE_PRIVATE);
			//check this article is read or new
			if (NewsListFragment.this.mSetAllToRead) {
				// In all-read mode each bind saves the read flag, so the state persists for rows
				// that setAllToRead never saw.
				sharedPreferences.edit().putBoolean("read_article_" + article.getId(), true).commit();
				holder.mNewBadge.setVisibility(View.INVISIBLE);
			} else if (sharedPreferences.getBoolean("read_article_" + article.getId(), false)) {
				holder.mNewBadge.setVisibility(View.INVISIBLE);
			} else {
				holder.mNewBadge.setVisibility(View.VISIBLE);
			}

			holder.mCardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Marks the article read, then replaces the placeholder with a pager over the
					// whole dataset opened at this position. Adding it to the back stack lets Back
					// return to this list.
					holder.mNewBadge.setVisibility(View.INVISIBLE);
					// Uses the position captured at bind time and reads myDataset when the click
					// happens.
					sharedPreferences.edit().putBoolean("read_article_" + myDataset.get(position).getId(), true).commit();
					NewsListFragment.this.getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.feedback_fragment_placeholder,
									FixedArticlePagerFragment.getInstance(myDataset, position),
									FixedArticlePagerFragment.class.getName()).addToBackStack(FixedArticlePagerFragment.class.getName())
							.commit();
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

		public List<Article> getArticleList() {
			// Returns the adapter's live list, not a copy, so changes made by callers show up in
			// the adapter.
			return myDataset;
		}

		public void setAllToRead() {
			// Each article gets its own edit and commit; this method does not set mSetAllToRead
			// itself.
			SharedPreferences sharedPreferences = NewsListFragment.this.mContext.getSharedPreferences(
					"asus.preference.faq_" + NewsListFragment.this.mTopicID, Context.MODE_PRIVATE);
			Article article;
			for (int i = 0; i < myDataset.size(); i++) {
				article = myDataset.get(i);
				sharedPreferences.edit().putBoolean("read_article_" + article.getId(), true).commit();
			}
			notifyDataSetChanged();
		}

		public class MyViewHolder extends RecyclerView.ViewHolder {

			public View mCardView;
			public TextView mTitle;
			public TextView mMessage;
			public ImageView mNewBadge;

			public MyViewHolder(View view) {
				super(view);
				// The cast assumes the card_view element is a CardView; compat padding gives the
				// card the same inset across API levels.
				mCardView = view.findViewById(R.id.card_view);
				CardView cv = (CardView) mCardView;
				cv.setUseCompatPadding(true);
				mTitle = (TextView) view.findViewById(R.id.article_title);
				mMessage = (TextView) view.findViewById(R.id.article_date);
				mNewBadge = (ImageView) view.findViewById(R.id.article_first_time_read_badge);
			}
		}
	}
}
