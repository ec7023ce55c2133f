package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.N;
import android.support.v4.app.s;
import android.support.v4.app.z;
import android.support.v4.view.G;
import android.support.v4.view.ViewPager;
import android.support.v4.view.av;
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

    private static final String POSITION = "position";
    private int position;
    private boolean[] mReadList;
    private boolean[] mViewedList;
    List<Article> mListArticles;

    private ViewPager viewPager;

    private G articlePagerAdapter;

    public interface OnArticleSelectedListener {
        public void onArticleSelected(String topicName, String articleId);
    }

    public static FixedArticlePagerFragment getInstance(List<Article> articles, int position) {
        FixedArticlePagerFragment fragment = new FixedArticlePagerFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putParcelableArrayList(Article.class.getName(), new ArrayList<>(articles));
        fragment.setArguments(args);
        return fragment;
    }

    public static void startArticlePagerFragment(s activity, int containerId, List<Article> articles, int position) {
        activity.getSupportFragmentManager().k()
                .b(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                .b(containerId, getInstance(articles, position), FixedArticlePagerFragment.class.getName())
                .b(FixedArticlePagerFragment.class.getName()).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBooleanArray("readList", mReadList);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mReadList = savedInstanceState.getBooleanArray("readList");
    }

    @Override
    protected void init() {
        position = getArguments().getInt(POSITION);
        mListArticles = getArguments().getParcelableArrayList(Article.class.getName());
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
        articlePagerAdapter = new ArticlePagerAdapter(this, getChildFragmentManager());
        viewPager.a(articlePagerAdapter);
    }

    @Override
    protected void setupEvent() {
        av onPageChangeListener = new av() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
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

                if (!isViewed(position)) {
                    setView(position, true);
                    UserVoice.markArticleRead(getApplicationContext(), mListArticles.get(position).getTopic().getName(), mListArticles.get(position).getId(), true);
                }
                s activity = getActivity();
                if (activity != null && activity instanceof OnArticleSelectedListener) {
                    ((OnArticleSelectedListener) activity).onArticleSelected(mListArticles.get(position).getTitle(), mListArticles.get(position).getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.setOnPageChangeListener(onPageChangeListener);

        if (position == 0) {
            onPageChangeListener.onPageSelected(position);
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_article_pager;
    }

    public void setRead(int position, boolean isRead) {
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

    class ArticlePagerAdapter extends N {
        private final FixedArticlePagerFragment fragment;

        public ArticlePagerAdapter(FixedArticlePagerFragment fragment, z fm) {
            super(fm);
            this.fragment = fragment;
        }

        @Override
        public Fragment getItem(final int position) {
            ArticleFragment articleFragment = ArticleFragment.getInstance(mListArticles.get(position));
            articleFragment.setReadListener(new ArticleFragment.ReadListener() {
                @Override
                public void setRead() {
                    fragment.setRead(position, true);
                }

                @Override
                public boolean isRead() {
                    return fragment.isRead(position);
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
            return fragment.mListArticles.size();
        }
    }

}
