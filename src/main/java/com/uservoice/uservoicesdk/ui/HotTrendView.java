/*
 * Builds a vertical block of tappable keyword chips: a heading when there are keywords, then up to
 * two rows (three when wide). Each row is a horizontal LinearLayout with a weight sum of 3 (4 when
 * wide). Keywords are taken in order from a copy of the list, and each chip is sized by a weight
 * of 1 for a short keyword or 2 for a long one. A chip's colour rank is the keyword's index in the
 * full list, and keywords that don't fit in the rows are not shown. updateHotTrend rebuilds
 * everything from a new list.
 */
package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;

public class HotTrendView extends LinearLayout implements View.OnTouchListener{
	private static final String TAG = HotTrendView.class.getSimpleName();
	/**
	 * Threshold on the keyword's encoded byte length: "android" is 7 bytes and short (weight 1);
	 * anything of 14 bytes or more is long (weight 2), and multi-byte characters count each byte.
	 */
	private static int SHORT_WORD_LENGTH = 14;
	private Context mContext;
	private OnClickListener mKeywordClickListener;
	private boolean mIsWideWidth;
	private ArrayList<String> mHotTrend;
	/**
	 * Weight sum of every row; the total width that addItem shares out among chips.
	 */
	private int mRowWeight = 3;

	public HotTrendView(Context context) {
		super(context);
		mContext = context;
	}

	public HotTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public HotTrendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public HotTrendView(Context context, boolean isWideWidth, ArrayList<String> hotTrend, OnClickListener keywordClickListener) {
		super(context);
		mContext = context;
		mIsWideWidth = isWideWidth;
		mKeywordClickListener = keywordClickListener;
		mHotTrend = hotTrend;

		init();
	}

	public void init() {
		LogUtils.d(TAG, "init");
		// default row weight is three, wide layouts use four
		if (mIsWideWidth) {
			mRowWeight = 4;
		}
		LogUtils.d(TAG, "mRowWeight ", mRowWeight);
		setOrientation(LinearLayout.VERTICAL);
		addRows();
		setOnTouchListener(this);
	}
	
	/**
	 * removeAllViews also drops the heading, which addRows adds back only if the new list is not
	 * empty.
	 */
	public void updateHotTrend(ArrayList<String> hotTrend) {
		LogUtils.v(TAG, "updateHotTrend");
		mHotTrend = hotTrend;
		removeAllViews();
		addRows();
	}

	private void addRows() {
		int rowCount = mIsWideWidth ? 3 : 2;
		
		if (mHotTrend.size() > 0) {
			TextView trendingSearchesTextView = new TextView(mContext);
			trendingSearchesTextView.setTextColor(Color.BLACK);
			trendingSearchesTextView.setText(R.string.trending_searches);
			trendingSearchesTextView.setTextSize(18);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, (int) (mContext.getResources().getDisplayMetrics().density * 10));
			addView(trendingSearchesTextView, layoutParams);
		}

		// A copy, so addItem can consume keywords from the front while mHotTrend stays whole for
		// the indexOf rank lookup.
		ArrayList<String> hotTrend = (ArrayList<String>) mHotTrend.clone();
		for (int i = 0; i < rowCount; i++) {
			if (hotTrend.size() == 0) {
				break;
			}
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			addItem(row, hotTrend);
			addView(row);
			invalidate();
		}
	}
	
    /**
     * Fade-in from transparent to opaque, with each child starting after half the duration of the
     * one before; durations over 500 ms run in order, shorter ones in random order.
     */
    protected LayoutAnimationController getAnimationController(int duration) {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        controller.setOrder(duration > 500 ? LayoutAnimationController.ORDER_NORMAL : LayoutAnimationController.ORDER_RANDOM);
        return controller;
    }

	/**
	 * Fills one row until its weight is used up or keywords run out. Example with weight 3 and
	 * keywords short, long, short: the first gets 1 (1 + 2 fits in 3). The long one gets the
	 * remaining 2 because the next short would make 3 > 2. The last keyword goes to the next row.
	 */
	private void addItem(LinearLayout row, ArrayList<String> hotTrend) {
		int remainingLayoutWeight = mRowWeight;
		row.setWeightSum(mRowWeight);
		while (remainingLayoutWeight > 0 && hotTrend.size() > 0) {
			int layoutWeight;
			// a lone keyword takes the rest of the row
			if (hotTrend.size() == 1) {
				layoutWeight = remainingLayoutWeight;
			} else {
				layoutWeight = getDefaultLayoutWeight(hotTrend.get(0));
				// if the next keyword does not fit beside this one, this one
				// fills the rest of the row
				if (getDefaultLayoutWeight(hotTrend.get(1)) + layoutWeight > remainingLayoutWeight) {
					layoutWeight = remainingLayoutWeight;
				}
			}
			String keyword = hotTrend.get(0);
			// indexOf finds the first match, so duplicate keywords share one rank and colour.
			int position = mHotTrend.indexOf(keyword);
			RoundedCornerTextView textView = new RoundedCornerTextView(mContext, keyword, position);
			textView.setOnClickListener(mKeywordClickListener);
			// Width 0 with a weight makes the chip's width come only from its weight share of the
			// row.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			layoutParams.weight = layoutWeight;
			row.addView(textView, layoutParams);
			remainingLayoutWeight -= layoutWeight;
			// update hottrend
			hotTrend.remove(0);
		}

	}

	private int getDefaultLayoutWeight(String keyword) {
		return (isKeywordShort(keyword)) ? 1 : 2;
	}

	private boolean isKeywordShort(String keyword) {
		return keyword.getBytes().length < SHORT_WORD_LENGTH;
	}

	private void setButtonColor() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Returning false never takes the touch from the chips, so their own touch and click handling
	 * still runs.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				hideIME();
				break;
			default:
				break;
		}
		return false;
	}

	private void hideIME() {
	}


	/**
	 * True when there is no list or it holds no keywords.
	 */
	public boolean isEmpty() {
		return mHotTrend == null || mHotTrend.size()<=0;
	}
}
