/*
 * Mirrors a ViewPager as a row of dot views. setViewPager rebuilds the dots from the adapter's
 * page count and registers this layout as a page-change listener, and onPageSelected then repaints
 * every dot. Only page selection matters here; the scroll callbacks do nothing.
 */
package com.teltario.userfeedback.mainpage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A dot per page of the pager, the current one highlighted; no dots for a single page.
 */
public class PagerIndicatorLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int DOT_DP = 8;

    private ViewPager mViewPager;

    public PagerIndicatorLayout(Context context) {
        super(context);
    }

    public PagerIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called again whenever the pages change. */
    public void setViewPager(ViewPager viewPager) {
        // Unhooks the previous pager first, so no listener stays on an old pager, and passing the
        // same pager again does not register it twice.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        removeAllViews();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Converts 8 dp to pixels, truncated: density 2.0 gives 16 px dots with 8 px margins on
        // each side, and density 1.5 gives 12 px dots with 6 px margins.
        int size = (int) (DOT_DP * getResources().getDisplayMetrics().density);
        // The count > 1 test leaves the layout empty for zero or one page.
        for (int i = 0; count > 1 && i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets a fresh drawable, because one shared drawable would hold a single
            // color for all of them. A position outside the dots leaves every dot light gray.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.DKGRAY : Color.LTGRAY);
            getChildAt(i).setBackground(dot);
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
