/*
 * Shows a swipeable pager of FAQ articles whose list, read and viewed flags, and paging state live
 * in a shared LoadArticlesWorkFragment. On each resume, loadContent copies that fragment's list
 * into mArticleList and registers mLoadMoreCallback. It then either asks for the first page or
 * applies the starting position at once; later load results come back through the callback, which
 * copies the list again and refreshes the adapter. Selecting a page reports the read, marks the
 * article viewed once, tells a listening activity, and asks for more articles near the end.
 * onPause unregisters the callback and the next onResume registers it again.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.CommonUtils;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreArticlePagerFragment extends UserVoiceBaseFragment {
	private static final String TAG = "MoreArticlePagerFragment";
	private static final String POSITION = "position";
	private ViewPager mViewPager;
	private ArticlePagerAdapter mArticlePagerAdapter;

	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	/**
	 * How many pages from the end of the list trigger loading more; with 20 articles, selecting
	 * position 16 (16 > 20 - 5) calls requestLoadMore unless the work fragment reports the end.
	 */
	private static final int LOAD_MORE_PAGE = 5;
	int mPosition;
	/**
	 * Set once loadMoreComplete has applied the starting page, so later load results never move
	 * the pager back to mPosition.
	 */
	private boolean mIsPoistionInit;
	LoadArticlesWorkFragment mWorkFragment;

	List<Article> mArticleList = new ArrayList<Article>();
	/**
	 * On success the whole list is copied again from the work fragment rather than from the given
	 * model; a failure leaves the current pages as they are.
	 */
	EKMApiCallback<ListArticles> mLoadMoreCallback = new EKMApiCallback<ListArticles>() {

		@Override
		public void onSuccess(ListArticles model) {
			setArticles(mWorkFragment.getArticleList());
			loadMoreComplete();
		}

		@Override
		public void onFail(Response response) {
		}
	};

	class ArticlePagerAdapter extends FragmentStatePagerAdapter {

		public ArticlePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a read listener bound to its own article and backed by mWorkFragment;
			// with no work fragment, isRead answers false and setRead has no effect.
			final Article article = mArticleList.get(position);
			ArticleFragment fragment = ArticleFragment.getInstance(article,
					UserVoice.ArticleType.FAQ);
			fragment.setReadListener(new ArticleFragment.ReadListener() {

				@Override
				public void setRead() {
					if (mWorkFragment != null) {
						mWorkFragment.setRead(article);
					}
				}

				@Override
				public boolean isRead() {
					boolean isRead = mWorkFragment != null ? mWorkFragment
							.isRead(article) : false;
					return isRead;
				}
			});
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			final Article article = mArticleList.get(position);
			return article.getTitle();
		}

		@Override
		public int getItemPosition(Object object) {
			// Called by notifyDataSetChanged for each live page: a page keeps its fragment at the
			// article's new index, or is dropped with POSITION_NONE if indexOf (which uses equals)
			// no longer finds the article.
			ArticleFragment fragment = (ArticleFragment) object;
			Article article = fragment.getArticle();
			int index = mArticleList.indexOf(article);
			if (index < 0) {
				return POSITION_NONE;
			}
			return index;
		}

		@Override
		public int getCount() {
			return mArticleList.size();
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			super.restoreState(arg0, arg1);
		}
	}

	/**
	 * The start index travels in the arguments under POSITION and is read back in onCreate.
	 */
	public static MoreArticlePagerFragment getInstance(int index) {
		MoreArticlePagerFragment fragment = new MoreArticlePagerFragment();
		Bundle args = new Bundle();
		args.putInt(POSITION, index);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Replaces whatever is in container id and adds the transaction to the back stack under the
	 * class name, so Back returns to the previous fragment.
	 */
	public static void startArticlePagerFragment(FragmentActivity activity, int id, int index) {
		activity.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
						R.anim.activity_close_enter,
						R.anim.activity_close_exit)
				.replace(id, getInstance(index), MoreArticlePagerFragment.class.getName())
				.addToBackStack(MoreArticlePagerFragment.class.getName()).commit();
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		mPosition = getArguments().getInt(POSITION);
		mWorkFragment = LoadArticlesWorkFragment.getFragment(getActivity(), UserVoice.getConfig().getAppCatalogName());
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// Stores the selected page under the same key the arguments use.
		state.putInt(POSITION, mPosition);
	}

	@Override
	public void onRestoreInstanceState(Bundle state) {
		mPosition = state.getInt(POSITION);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is recopied and the callback registered again each
		// time the fragment comes back.
		loadContent();
	}

	@Override
	public void onPause() {
		// Unregistered here to pair with the registration in loadContent.
		mWorkFragment.unregisterCallback(mLoadMoreCallback);
		super.onPause();
	}

	@Override
	protected void reset() {
		if (mOnPageChangeListener != null)
			mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
	}

	@Override
	protected int setupLayout() {
		return R.layout.uv_fragment_article_pager;
	}
	@Override
	protected boolean enableEventBus() {
		return false;
	}

	@Override
	protected void init() {

	}

	@Override
	protected void setupView(View view) {
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	protected void setupAdapter() {
		// Child fragment manager, so the article pages are nested inside this fragment.
		mArticlePagerAdapter = new ArticlePagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mArticlePagerAdapter);
	}

	@Override
	protected void setupEvent() {
		mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The read is reported to the service on every selection, including reselecting a
				// page already seen.
				final Article article = mArticleList.get(position);
				ArticleService articleService = new ArticleService(getActivity());
				articleService.reportArticleRead(article.getId(),
						article.getLanguageCode(),
						new EKMApiCallback<Article>() {
					@Override
					public void onSuccess(Article model) {
						LogUtils.d(TAG, "Success report article read", model.getId());
					}

					@Override
					public void onFail(Response response) {
						LogUtils.w(TAG, "Failed to report article read!");
					}
				});
				
				
				// if view has been read, do not report again.
				if (!mWorkFragment.isViewed(article)) {
					mWorkFragment.setViewed(article);
					//标示已读
					UserVoice.markArticleRead(getApplicationContext(), article.getTopic().getName(),
							article.getId(), true);
				}

				FragmentActivity activity = getActivity();
				// notify the host activity if it listens for article selection
				if (activity != null && activity instanceof OnArticleSelectedListener) {
					((OnArticleSelectedListener) activity).onArticleSelected(
							article.getTitle(), article.getId());
				}

				// Example: with 10 articles, selecting position 6 gives 6 > 5, so more are
				// requested unless the list is at its end.
				mPosition = position;
				// load more when close to the end of the list
				if (position > (mArticleList.size() - LOAD_MORE_PAGE) &&
						!mWorkFragment.isEnd()) {
					mWorkFragment.requestLoadMore();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		};

		mViewPager.addOnPageChangeListener(mOnPageChangeListener);
	}

	private void loadContent() {
		// With an empty list, the first page is requested and its result reaches loadMoreComplete
		// through mLoadMoreCallback; otherwise the start position is applied now.
		setArticles(mWorkFragment.getArticleList());
		mWorkFragment.registerCallback(mLoadMoreCallback);
		if (mArticleList.size() <= 0) {
			mWorkFragment.requestLoadMore();
		} else {
			loadMoreComplete();
		}
	}

	/**
	 * Acts only once per instance; the flag is set even when the list is still empty, so an empty
	 * first result means no start position is applied later. An out-of-range position falls back
	 * to the first page: mPosition 7 with 5 articles becomes 0.
	 */
	final void loadMoreComplete() {
		if (!mIsPoistionInit) {
			if (!CommonUtils.isCollectionEmpty(mArticleList)) {
				if (mPosition >= mArticleList.size()) {
					mPosition = 0;
				}
				// selecting the current item again fires no callback, so report the first page directly
				if (mPosition == 0) {
					mOnPageChangeListener.onPageSelected(mPosition);
				}
				 mViewPager.setCurrentItem(mPosition);
			}
			mIsPoistionInit = true;
		}
	}

	final void setArticles(List<Article> articles) {
		// The list is replaced in place because the adapter reads this same instance;
		// notifyDataSetChanged then checks each live page through getItemPosition.
		mArticleList.clear();
		mArticleList.addAll(articles);
		mArticlePagerAdapter.notifyDataSetChanged();
	}


	/**
	 * An activity implementing this gets the title and id of every selected article.
	 */
	public static interface OnArticleSelectedListener {
		public void onArticleSelected(String title, String articleId);
	}
}
