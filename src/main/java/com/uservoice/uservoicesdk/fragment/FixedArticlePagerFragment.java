/*
 * Shows a fixed list of articles in a ViewPager, with one child ArticleFragment per page, starting
 * at a chosen position. getInstance packs the list and the start index into arguments, and init
 * reads them back and sizes two boolean arrays indexed like the list. One array holds read flags,
 * which ArticleFragment sets through a ReadListener; the other holds viewed flags, set on page
 * selection. Each page selection reports a read to the server, marks the article read through
 * UserVoice the first time it is viewed, and notifies a hosting activity that implements
 * OnArticleSelectedListener. The read flags go into saved state under "readList".
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FixedArticlePagerFragment extends UserVoiceBaseFragment {
    private static final String TAG = "FixedArticlePagerFragment";

    private static final String POSITION = "position";
    /**
     * Start page index from the arguments. It must lie within the list, because it is used
     * directly to index mListArticles.
     */
    private int position;
    private boolean[] mReadList;
    private boolean[] mViewedList;
    /**
     * Package-private. Its indexes match those of mReadList and mViewedList.
     */
    List<Article> mListArticles;

    private ViewPager viewPager;

    private PagerAdapter articlePagerAdapter;

    public interface OnArticleSelectedListener {
        public void onArticleSelected(String topicName, String articleId);
    }

    public static FixedArticlePagerFragment getInstance(List<Article> articles, int position) {
        FixedArticlePagerFragment fragment = new FixedArticlePagerFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        // Copied into an ArrayList because the Bundle stores a Parcelable ArrayList. Later changes
        // to the caller's list do not reach the fragment.
        args.putParcelableArrayList(Article.class.getName(), new ArrayList<>(articles));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the container content and adds the transaction to the back stack, so Back returns
     * to the previous fragment. The class name serves as both the tag and the back-stack name.
     */
    public static void startArticlePagerFragment(FragmentActivity activity, int containerId, List<Article> articles, int position) {
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                .replace(containerId, getInstance(articles, position), FixedArticlePagerFragment.class.getName())
                .addToBackStack(FixedArticlePagerFragment.class.getName()).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBooleanArray("readList", mReadList);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Because init allocates only when the array is null, a read-flag array restored here
        // before init is kept.
        mReadList = savedInstanceState.getBooleanArray("readList");
    }

    @Override
    protected void init() {
        position = getArguments().getInt(POSITION);
        mListArticles = getArguments().getParcelableArrayList(Article.class.getName());
        // The null checks keep arrays that already exist instead of clearing them when init runs
        // again.
        if (mReadList == null) {
            mReadList = new boolean[mListArticles.size()];
        }
        if (mViewedList == null) {
            mViewedList = new boolean[mListArticles.size()];
        }
    }

    @Override
    protected void setupView(View view) {
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void setupAdapter() {
        // The child fragment manager makes the page fragments belong to this fragment.
        // FragmentStatePagerAdapter drops off-screen page fragments and keeps their saved state.
        articlePagerAdapter = new ArticlePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(articlePagerAdapter);
    }

    @Override
    protected void setupEvent() {
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The server read report is sent on every selection, including returns to a page
                // already seen. markArticleRead below runs only once per page.
                ArticleService articleService = new ArticleService(getActivity());
                String articleId = mListArticles.get(position).getId();
                String language = mListArticles.get(position).getLanguageCode();
                articleService.reportArticleRead(articleId, language, new EKMApiCallback<Article>() {
                    @Override
                    public void onSuccess(Article article) {
                        LogUtils.d(TAG, "Success report article read", article.getId());
                    }

                    @Override
                    public void onFail(Response response) {
                        LogUtils.w(TAG, "Failed to report article read!");
                    }
                });

                // The viewed flag limits markArticleRead to the first selection of each position
                // in this fragment instance. The call needs a non-null topic.
                if (!isViewed(position)) {
                    setView(position, true);
                    UserVoice.markArticleRead(getApplicationContext(), mListArticles.get(position).getTopic().getName(), mListArticles.get(position).getId(), true);
                }
                FragmentActivity activity = getActivity();
                // instanceof is already false for null, so the null check adds nothing to the
                // result.
                if (activity != null && activity instanceof OnArticleSelectedListener) {
                    ((OnArticleSelectedListener) activity).onArticleSelected(mListArticles.get(position).getTitle(), mListArticles.get(position).getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.setOnPageChangeListener(onPageChangeListener);

        // ViewPager does not report onPageSelected when setCurrentItem targets the page that is
        // already current, which is 0 right after the adapter is set. So page 0 is reported by
        // hand. For position 3, setCurrentItem changes the page and the listener fires itself.
        if (position == 0) {
            onPageChangeListener.onPageSelected(position);
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    protected boolean enableEventBus() {
        // This fragment does not use the base class event bus.
        return false;
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_article_pager;
    }

    public void setRead(int position, boolean isRead) {
        // There is no bounds check. The position must be below the article count.
        mReadList[position] = isRead;
    }

    public boolean isRead(int position) {
        return mReadList[position];
    }

    public void setView(int position, boolean isViewed) {
        mViewedList[position] = isViewed;
    }

    public boolean isViewed(int position) {
        return mViewedList[position];
    }

    class ArticlePagerAdapter extends FragmentStatePagerAdapter {
        public ArticlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // The final position is captured by the listener, so each page reads and sets its own
            // flag even after the adapter recreates the fragment.
            ArticleFragment articleFragment = ArticleFragment.getInstance(mListArticles.get(position));
            articleFragment.setReadListener(new ArticleFragment.ReadListener() {
                @Override
                public void setRead() {
                    FixedArticlePagerFragment.this.setRead(position, true);
                }

                @Override
                public boolean isRead() {
                    return FixedArticlePagerFragment.this.isRead(position);
                }
            });
            return articleFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mListArticles.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return mListArticles.size();
        }
    }

}
