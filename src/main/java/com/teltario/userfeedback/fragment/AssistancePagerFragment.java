/*
 * Hosts a two-page ViewPager with a tab strip. Page 0 shows top FAQs, opened at an article when an
 * article id is given, and page 1 shows the category list. The create factories store the start
 * page and article id as arguments, and onCreateView reads them. Screen events are sent when a
 * page is selected and once at creation for page 0, but never while needToCheckCTA is true. The
 * page listener is added in onCreateView and removed in onDestroyView.
 */
package com.teltario.userfeedback.fragment;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.R;
import com.teltario.userfeedback.util.UserFeedbackUtil;

public class AssistancePagerFragment extends Fragment {
    public static final String KEY_PAGE_IDX = "page_index";
    public static final String KEY_ARTICLE_ID = "article_id";

    /**
     * Becomes an empty string when there are no arguments, and null when the arguments lack the
     * key. TextUtils.isEmpty treats both as having no article.
     */
    String mArticleId;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    Context mContext;

    public static AssistancePagerFragment create() {
        return new AssistancePagerFragment();
    }

    public static AssistancePagerFragment create(int pageIndex) {
        AssistancePagerFragment aph = new AssistancePagerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE_IDX, pageIndex);
        aph.setArguments(args);
        return aph;
    }

    public static AssistancePagerFragment create(int pageNumber, String articleId) {
        AssistancePagerFragment osf = new AssistancePagerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE_IDX, pageNumber);
        args.putString(KEY_ARTICLE_ID, articleId);
        osf.setArguments(args);
        return osf;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.assistance_page, container, false);

        Bundle args = getArguments();
        mArticleId = args != null ? args.getString(KEY_ARTICLE_ID) : "";

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (!UserFeedbackUtil.needToCheckCTA()) {
                    if (position == 0)
                        MyApplication.sendScreen("Assistance Top FAQs list");
                    else
                        MyApplication.sendScreen("Assistance list");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mPager.addOnPageChangeListener(mOnPageChangeListener);
        // setCurrentItem(0) on a pager already at 0 does not fire onPageSelected, so the first
        // page's screen is sent here. A start index of 1 instead fires onPageSelected(1), which
        // sends "Assistance list".
        if (!UserFeedbackUtil.needToCheckCTA() && (args == null || args.getInt(KEY_PAGE_IDX, 0) == 0))
            MyApplication.sendScreen("Assistance Top FAQs list");


        PagerTabStrip pagerTabStrip = (PagerTabStrip) rootView.findViewById(R.id.pagerTabStrip);
        // A fully opaque colour is used for both the tab indicator and the titles, with text at 17
        // sp.
        int color = Color.argb(255, 255, 132, 0);
        pagerTabStrip.setTabIndicatorColor(color);
        pagerTabStrip.setTextColor(color);
        pagerTabStrip.setTextSize(COMPLEX_UNIT_SP, 17);
        int pageIndex = args != null ? args.getInt(KEY_PAGE_IDX, 0) : 0;
        // Runs after the listener is registered, so a non-zero start page is reported through
        // onPageSelected.
        mPager.setCurrentItem(pageIndex);
        return rootView;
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
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops a pager kept by this fragment from sending events for a destroyed
        // view.
        mPager.removeOnPageChangeListener(mOnPageChangeListener);
    }

    class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0, and any position other than 1, gives the top FAQ fragment. Since
            // getCount returns 2, only 0 and 1 are ever requested.
            if (position == 0)
                return TextUtils.isEmpty(mArticleId) ? AssistanceTopFAQFragment.create() : AssistanceTopFAQFragment.create(mArticleId);
            else if (position == 1)
                return AssistanceFragment.create();
            return TextUtils.isEmpty(mArticleId) ? AssistanceTopFAQFragment.create() : AssistanceTopFAQFragment.create(mArticleId);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from mContext, which is set in onAttach before the pager asks for them.
            if (position == 0) {
                return mContext.getResources().getString(R.string.assistance_menu_top_faq);
            } else if (position == 1) {
                return mContext.getResources().getString(R.string.all_phone_model);
            }
            return mContext.getResources().getString(R.string.all_phone_model);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
